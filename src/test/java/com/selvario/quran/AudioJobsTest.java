/*
 * Drives recitation scenarios end to end under Robolectric. Each test writes placeholder audio
 * files, opens the reader from the home screen, and then acts through the reader's buttons and
 * menus, the notification, the media session, the media-button receiver, the audio-focus listener
 * or the phone state. It checks results by waiting on the sticky AudioState that EventBus holds.
 * Robolectric starts no services by itself, so runSystem plays the system's part: it builds
 * AudioService for start requests and destroys it once the service stops itself. Time moves only
 * through idleFor, which advances the main looper and then gives the background thread a short
 * real pause.
 */
package com.selvario.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvario.quran.activities.CinemaModeActivity;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.utils.RemoteControlClientReceiver;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Recitation jobs from the app's start: the reader's audio bar, the ayat taps and menus,
 * the audio menu's dialogs, the service's notification, media session and phone-call handling.
 * Each placeholder audio file "plays" for one minute of the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestSupport.PlaybackParamsShadow.class)
public class AudioJobsTest {

    /**
     * Duration that setUp's media-info provider reports for every data source, so one
     * idleFor(AYAT_MILLIS) carries the playing ayat to its end and lets the next one start.
     */
    private static final int AYAT_MILLIS = 60_000;

    /**
     * Reassigned in every setUp, because each Robolectric test gets a fresh application.
     */
    private static Application app;
    /** The running AudioService as the system would hold it (null when none). */
    private static ServiceController<AudioService> service;
    /**
     * Incremented for each start request delivered to the service and never reset, so the ids keep
     * growing across the tests of one run.
     */
    private static int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        JobTestSupport.resetProcessState();
        // Every file, whatever its name or descriptor, is reported as lasting AYAT_MILLIS, so the
        // zero-filled placeholders play like real recordings.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(AYAT_MILLIS, 0));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        service = null;
        JobTestSupport.resetProcessState();
    }

    /**
     * Play starts at ayat 1, which becomes highlighted. The pause icon shows while playing. Next,
     * pause, resume and previous then move the state as asserted. Stop ends with the service gone
     * and no highlight, marked by -1. The second half restarts the recitation and deletes a later
     * file while it plays, so next hits a missing file.
     */
    @Test
    public void j16_audioBarPlaysSuraAyatByAyat_pauseResumeNextPrevStop() throws Exception {
        File dir = writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();

        main.findViewById(R.id.playButton).performClick();
        AudioState state = waitForState(s -> s.isPlaying && s.ayat == 1);
        assertEquals(1, state.sura);
        // The highlight follows the posted state on the main thread, so the looper is given some
        // time before it is checked.
        idleFor(300);
        assertEquals(1, highlightedAyat(main));
        assertEquals(R.drawable.ic_pause, drawableRes(main, R.id.playButton));

        idleFor(AYAT_MILLIS); // ayat 1 ends, ayat 2 follows
        waitForState(s -> s.isPlaying && s.ayat == 2);
        idleFor(300);
        assertEquals(2, highlightedAyat(main));

        main.findViewById(R.id.nextButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 3);
        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPaused && s.ayat == 3);
        assertEquals(R.drawable.ic_play_arrow, drawableRes(main, R.id.playButton));
        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 3);
        main.findViewById(R.id.prevButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 2);
        idleFor(500);

        main.findViewById(R.id.stopButton).performClick();
        waitForState(s -> s.audioComplete);
        idleFor(300);
        // Stop posts the completed state first and only then stops the service, so the test waits
        // for runSystem to destroy it rather than asserting at once.
        waitFor(() -> service == null); // stopped itself (after posting the final state)
        assertFalse(AudioService.isRunning);
        assertEquals(-1, highlightedAyat(main));

        // Next onto an ayat whose file has gone: a toast, and the recitation stops.
        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);
        new File(dir, "001001.mp3").delete(); // ayat 2
        main.findViewById(R.id.nextButton).performClick();
        waitForState(s -> s.audioComplete);
        // A missing file ends the recitation with a toast of the download dialog's title,
        // formatted with "1".
        assertEquals(String.format(app.getString(R.string.dl_dialog_title), "1"), ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(service.get()).isForegroundStopped()); // after posting the final state
    }

    /**
     * Every descriptor is mapped to one key, and the shadow player throws IOException for that
     * key. Any attempt to play therefore fails, and the service must leave foreground with a
     * completed state that is not playing.
     */
    @Test
    public void j16_anUnreadableFileStopsTheRecitation_ratherThanShowingItPlaying() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();
        DataSource.setFileDescriptorTransform((fd, offset) -> "unreadable"); // every file
        ShadowMediaPlayer.addException(DataSource.toDataSource("unreadable"), new IOException("unreadable"));

        main.findViewById(R.id.playButton).performClick();
        // The service may be built and stopped within the same wait, so the condition checks for a
        // non-null service before asking whether it left foreground.
        waitFor(() -> service != null && shadowOf(service.get()).isForegroundStopped());
        AudioState state = EventBus.getDefault().getStickyEvent(AudioState.class);
        assertTrue(state.audioComplete);
        assertFalse(state.isPlaying);
    }

    /**
     * The tests reach ayat n at adapter position 2n+2; for example, ayat 3 is position 8. The
     * header row of ayat n is 2n+1. The preference play_ayat_on_click_key decides whether a tap
     * keeps going after the tapped ayat.
     */
    @Test
    public void j17_tapOnAyatPlaysFromIt_orOnlyIt_andAyatMenuPlaysFromIt() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();

        // play_ayat_on_click_key on (default): from the tapped ayat on.
        JobTestSupport.tapRow(ayatList(main), 3 * 2 + 2);
        waitForState(s -> s.isPlaying && s.ayat == 3);
        idleFor(AYAT_MILLIS);
        waitForState(s -> s.isPlaying && s.ayat == 4);

        // Off: only the tapped ayat, then the recitation stops.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.play_ayat_on_click_key), false).commit();
        JobTestSupport.tapRow(ayatList(main), 6 * 2 + 2);
        waitForState(s -> s.isPlaying && s.ayat == 6);
        idleFor(AYAT_MILLIS);
        // With continuation off, the end of ayat 6 completes the recitation instead of moving to
        // ayat 7.
        waitForState(s -> s.audioComplete);
        idleFor(300);
        assertEquals(-1, highlightedAyat(main));

        // The ayat menu's play always continues.
        longPressRow(ayatList(main), 5 * 2 + 2);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.start_audio_menu_btn).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 5);
        idleFor(AYAT_MILLIS);
        waitForState(s -> s.isPlaying && s.ayat == 6);
    }

    /**
     * The indicator checks the sura's files on the device. One zero-length file turns it to the
     * missing icon, and the test asserts that this file is deleted. Rewriting the files and coming
     * back from sura 2 turns it to the present icon. Each state's button shows its own snackbar
     * message.
     */
    @Test
    public void j18_indicatorTellsWhetherTheSurasFilesAreOnTheDevice() throws Exception {
        File dir = writeAudio("Alafasy_64kbps", 1, 7);
        File broken = new File(dir, "001003.mp3");
        new FileOutputStream(broken).close(); // an empty (broken) download counts as missing
        MainActivity main = openReader(1).get();

        waitForIndicator(main, R.drawable.ic_audio_indic_missing);
        assertFalse(broken.exists());
        main.findViewById(R.id.audioIndicButton).performClick();
        assertEquals(app.getString(R.string.audio_red_button_msg), snackbarText(main));

        // Writing the files again puts back the deleted one, so all seven are present when the
        // pager returns to sura 1.
        writeAudio("Alafasy_64kbps", 1, 7);
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1); // swipe to sura 2: nothing downloaded
        waitForIndicator(main, R.drawable.ic_audio_indic_missing);
        pager.setCurrentItem(0);
        waitForIndicator(main, R.drawable.ic_audio_indic_present);
        main.findViewById(R.id.audioIndicButton).performClick();
        assertEquals(app.getString(R.string.audio_green_button_msg), snackbarText(main));
    }

    /**
     * Husary's files are written, but the default reciter is Alafasy, so the indicator starts as
     * missing. Picking Husary updates the label and the stored preference and shows the present
     * icon. The synthetic voice sorts first. Its key is the current translation file, and no audio
     * files exist for it, so the icon shows missing.
     */
    @Test
    public void j20_chosenReciterDrivesLabelAndIndicator_includingSyntheticVoice() throws Exception {
        writeAudio("Husary_64kbps", 1, 7);
        MainActivity main = openReader(1).get();
        TextView label = main.findViewById(R.id.reciterNameTxt);
        assertEquals("Mishary Rashid Alafasy", label.getText().toString());
        waitForIndicator(main, R.drawable.ic_audio_indic_missing);

        label.performClick();
        RecyclerView reciters = reciterList(main);
        JobTestSupport.tapRow(reciters, 1); // sorted by name, after the synthetic voice
        assertEquals("Mahmoud Khalil Al-Husary", label.getText().toString());
        assertEquals("Husary_64kbps", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.selected_reciter_key), null));
        waitForIndicator(main, R.drawable.ic_audio_indic_present);

        label.performClick();
        reciters = reciterList(main);
        Reciter voice = (Reciter) ((BaseQuickAdapter) reciters.getAdapter()).getItem(0);
        assertTrue(voice.isTTS());
        JobTestSupport.tapRow(reciters, 0);
        assertEquals(voice.getName(), label.getText().toString());
        assertEquals(TranslationHelper.getInstance(app).getCurrentTranslationFile(app),
                AudioHelper.getInstance(app).getSelectedReciter(app).getKey());
        waitForIndicator(main, R.drawable.ic_audio_indic_missing);
    }

    /**
     * Worked example: start 1:1 plus one gives 1:2, and end 1:7 minus four gives 1:3. Two
     * repeat-plus presses give three rounds, and one ayat-plus press plays each ayat twice. The
     * right indicator reads "round/rounds" over "play/plays". One round is 2, 2, 3, 3, or four
     * ayat lengths. So after the first play plus three more lengths, ayat 2 is playing in round 2.
     * Reopening the dialog shows the stored range and counts instead of the whole sura.
     */
    @Test
    public void j22_repeatDialogLoopsRangeWithBothCounts_andRemembersTheChoiceOfTheSura() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();

        View dialog = openRepeatDialog(main); // first open: the whole sura
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 1), text(dialog, R.id.startTxt));
        assertEquals(arabic(1, 1), text(dialog, R.id.startArabExcerptTxt));
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 7), text(dialog, R.id.endTxt));
        dialog.findViewById(R.id.startPlusBtn).performClick(); // 1:1 -> 1:2
        for (int i = 0; i < 4; i++) dialog.findViewById(R.id.endMinusBtn).performClick(); // 1:7 -> 1:3
        dialog.findViewById(R.id.repeatPlusBtn).performClick();
        dialog.findViewById(R.id.repeatPlusBtn).performClick(); // whole range x3
        dialog.findViewById(R.id.repeatPlusAyatBtn).performClick(); // each ayat x2
        dialog.findViewById(R.id.okBtn).performClick();

        waitForState(s -> s.isPlaying && s.isRepeating && s.ayat == 2);
        // The left indicator is built from the range and the round count, with the per-ayat count
        // on a second line.
        assertEquals(app.getString(R.string.repeat_from_ayat_x_to_ayat_y, 2, 3, 3) + "\nAyat (x2)",
                text(main, R.id.repeatIndicLeftTxt));
        assertEquals("1/3\n1/2", text(main, R.id.repeatIndicRightTxt));
        idleFor(AYAT_MILLIS);
        waitForState(s -> s.ayat == 2 && s.repeatEachAyatCurrent == 2);
        assertEquals("1/3\n2/2", text(main, R.id.repeatIndicRightTxt));
        idleFor(3 * AYAT_MILLIS); // 3, 3, then the second round
        waitForState(s -> s.isPlaying && s.ayat == 2 && s.repeatCurrent == 2);
        assertEquals("2/3\n1/2", text(main, R.id.repeatIndicRightTxt));

        dialog = openRepeatDialog(main);
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 2), text(dialog, R.id.startTxt));
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 3), text(dialog, R.id.endTxt));
        assertEquals(app.getResources().getQuantityString(R.plurals.repeat_whole_x_times, 3, 3), text(dialog, R.id.repeatTxt));
        assertEquals(app.getResources().getQuantityString(R.plurals.repeat_ayat_x_times, 2, 2), text(dialog, R.id.repeatAyatTxt));
    }

    /**
     * Pressing minus at the sura's first ayat and plus at its last leaves the range at 1:1 to 1:7.
     * The texts are read after a full draw, as the window would draw them.
     */
    @Test
    public void j22_repeatDialogsStepButtonsStopAtTheSurasEnds() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        View dialog = openRepeatDialog(openReader(1).get()); // 1:1 to 1:7
        dialog.findViewById(R.id.startMinusBtn).performClick();
        dialog.findViewById(R.id.endPlusBtn).performClick();
        dialog.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))); // as the window does
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 1), text(dialog, R.id.startTxt));
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 7), text(dialog, R.id.endTxt));
    }

    /**
     * The replay button on ayat 4's header row loops that ayat ten times, and one ayat length
     * moves the counter to 2/10. The repeat-sura menu item, once its dialog is confirmed, switches
     * to a count of 100 starting at ayat 1. Seven ayat lengths play the whole sura once, so the
     * sura starts again in round 2.
     */
    @Test
    public void j23_j24_replayButtonRepeatsAyatTenTimes_repeatSuraLoopsTheSura() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();

        tapChild(ayatList(main), 4 * 2 + 1, R.id.replayBtn); // the header row of ayat 4
        waitForState(s -> s.isPlaying && s.isRepeating && s.ayat == 4);
        assertEquals(app.getString(R.string.repeat_from_ayat_x_to_ayat_y, 4, 4, 10), text(main, R.id.repeatIndicLeftTxt));
        assertEquals("1/10", text(main, R.id.repeatIndicRightTxt));
        idleFor(AYAT_MILLIS);
        waitForState(s -> s.isPlaying && s.ayat == 4 && s.repeatCurrent == 2);
        assertEquals("2/10", text(main, R.id.repeatIndicRightTxt));

        audioMenu(main).findViewById(R.id.repeatSura_menu_btn).performClick();
        JobTestSupport.clickOk(latestDialog());
        waitForState(s -> s.isPlaying && s.repeatCount == 100 && s.ayat == 1);
        assertEquals("1/100", text(main, R.id.repeatIndicRightTxt));
        idleFor(7 * AYAT_MILLIS); // the seven ayats, then the sura again
        waitForState(s -> s.isPlaying && s.ayat == 1 && s.repeatCurrent == 2);
        assertEquals("2/100", text(main, R.id.repeatIndicRightTxt));
    }

    /**
     * The autoplay dialog's switch turns the indicator's tint green. Tapping ayat 7, the sura's
     * last, and letting it end starts sura 2 at ayat 0. The reader then swipes to sura 2's page,
     * pager item 1, and highlights ayat 0.
     */
    @Test
    public void j25_autoplayStartsTheNextSuraWhenOneEnds_andTheReaderFollows() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        writeAudio("Alafasy_64kbps", 2, 2);
        MainActivity main = openReader(1).get();

        ImageButton indicator = main.findViewById(R.id.autoPlayIndicButton);
        indicator.performClick();
        AlertDialog dialog = latestDialog();
        ((Switch) dialog.findViewById(R.id.switcher)).setChecked(true);
        JobTestSupport.clickOk(dialog);
        assertEquals(ContextCompat.getColor(app, R.color.green_teal),
                ((PorterDuffColorFilter) indicator.getColorFilter()).getColor());

        JobTestSupport.tapRow(ayatList(main), 7 * 2 + 2); // the sura's last ayat
        waitForState(s -> s.isPlaying && s.sura == 1 && s.ayat == 7);
        idleFor(AYAT_MILLIS);
        waitForState(s -> s.isPlaying && s.sura == 2 && s.ayat == 0);
        idleFor(500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, JobTestSupport.currentPage(main).getSura().getNumSura());
        assertEquals(0, highlightedAyat(main));
    }

    /**
     * The create listener collects every MediaPlayer the shadow builds, and the last one is the
     * player for the current ayat. A seek-bar progress of 15 leaves the running player at speed
     * 1.0. The player created for ayat 2 gets 1.5.
     */
    @Test
    public void j26_playbackSpeedAppliesFromTheNextAyat() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // A concurrent list lets the test read the players while more are still being added.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = openReader(1).get();
        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);
        MediaPlayer first = players.get(players.size() - 1);

        audioMenu(main).findViewById(R.id.playback_speed_menu_btn).performClick();
        AlertDialog dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(15);
        JobTestSupport.clickOk(dialog);
        assertEquals(1f, speedOf(first), 0f);

        idleFor(AYAT_MILLIS);
        waitForState(s -> s.isPlaying && s.ayat == 2);
        assertEquals(1.5f, speedOf(players.get(players.size() - 1)), 0f);
    }

    /**
     * Cinema mode opens only once a recitation has posted a state; before that, only an
     * explanation appears. It shows the playing ayat's reference and Arabic text and follows the
     * next ayat. Its controls pause, skip and enter picture-in-picture. Quitting finishes it and
     * reopens the reader highlighting the ayat that was playing.
     */
    @Test
    public void j28_cinemaModeFollowsThePlayingAyat_drivesTheService_asksPip_andQuitsToTheAyat() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();
        main.findViewById(R.id.cinemaModeTxt).performClick(); // nothing recited yet: an explanation only
        assertEquals(null, startedActivity(main, CinemaModeActivity.class));

        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);
        main.findViewById(R.id.cinemaModeTxt).performClick();
        Intent intent = startedActivity(main, CinemaModeActivity.class);
        CinemaModeActivity cinema = Robolectric.buildActivity(CinemaModeActivity.class, intent).setup().get();
        // The first opening asks what to display, and confirming with OK picks the Arabic text
        // asserted below.
        JobTestSupport.clickOk(latestDialog()); // first time: choose what to show, the Arabic text
        idleFor(500);
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 1), text(cinema.getWindow().getDecorView(), R.id.suraAyatTxt));
        assertEquals(arabic(1, 1), text(cinema.getWindow().getDecorView(), R.id.fullscreen_content));

        idleFor(AYAT_MILLIS);
        waitForState(s -> s.isPlaying && s.ayat == 2);
        idleFor(500);
        assertEquals(arabic(1, 2), text(cinema.getWindow().getDecorView(), R.id.fullscreen_content));

        cinema.findViewById(R.id.fullscreen_content).performClick(); // shows the controls
        idleFor(400);
        ViewGroup controls = cinema.findViewById(R.id.fullscreen_content_controls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The controls are addressed by child index: 1 is play/pause, 3 is next, 4 is
        // picture-in-picture and 5 is quit.
        controls.getChildAt(1).performClick(); // play/pause
        waitForState(s -> s.isPaused && s.ayat == 2);
        controls.getChildAt(3).performClick(); // next
        waitForState(s -> s.isPlaying && s.ayat == 3);
        controls.getChildAt(4).performClick(); // picture-in-picture
        assertTrue(cinema.isInPictureInPictureMode());

        controls.getChildAt(5).performClick(); // quit
        assertTrue(cinema.isFinishing());
        Intent back = startedActivity(cinema, MainActivity.class);
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idleFor(1500);
        assertEquals(3, highlightedAyat(reader));

        // With Arabic as the app language, a stored transcription choice gives the Arabic text in
        // its font, and leaving picture-in-picture keeps the display control hidden.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.lang_key), "ar")
                .putInt(app.getString(R.string.cinema_mode_display_key), 1).commit();
        // The same intent opens a second cinema activity, which now reads the Arabic language and
        // the stored display choice from preferences.
        cinema = Robolectric.buildActivity(CinemaModeActivity.class, intent).setup().get();
        assertEquals(com.selvario.quran.utils.Utils.getFaceFromName(app, "1.ttf"),
                ((TextView) cinema.findViewById(R.id.fullscreen_content)).getTypeface());
        cinema.onPictureInPictureModeChanged(false);
        assertEquals(View.GONE, cinema.findViewById(R.id.displayTxt).getVisibility());
    }

    /**
     * The foreground notification names the ayat and the reciter. Its action 0 toggles between
     * pause and play, action 1 stops and action 2 moves to the next ayat. Each notification() call
     * waits for the latest notification, so the titles reflect the state just reached. The session
     * commands, focus changes and final stops follow on the same service.
     */
    @Test
    public void j29_notificationAndMediaSessionControlThePlayback() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();
        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);

        Notification notification = notification();
        // The id is checked as the service passes it when starting foreground.
        assertEquals(120, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 1), notificationText(Notification.EXTRA_TEXT));
        assertEquals("Mishary Rashid Alafasy", notificationText(Notification.EXTRA_SUB_TEXT));
        assertEquals(app.getString(R.string.pause_audio), notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send(); // pause
        waitForState(s -> s.isPaused);
        assertEquals(app.getString(R.string.play_audio), notification().actions[0].title.toString());
        notification().actions[0].actionIntent.send(); // play
        waitForState(s -> s.isPlaying && s.ayat == 1);
        notification().actions[2].actionIntent.send(); // next
        waitForState(s -> s.isPlaying && s.ayat == 2);
        assertEquals(app.getString(R.string.sura_x_ayat_x, 1, 2), notificationText(Notification.EXTRA_TEXT));

        // The media session, as the system's controllers (lock screen, shade) call it.
        sessionCommand("onPause");
        waitForState(s -> s.isPaused && s.ayat == 2);
        sessionCommand("onPlay");
        waitForState(s -> s.isPlaying && s.ayat == 2);
        sessionCommand("onNext");
        waitForState(s -> s.isPlaying && s.ayat == 3);
        sessionCommand("onPrevious");
        waitForState(s -> s.isPlaying && s.ayat == 2);

        // Audio focus: only a permanent loss (another player took over) pauses.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(service.get().getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        // After a transient loss, a short idle shows that the state still says playing. A
        // permanent loss then pauses at the same ayat.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleFor(100);
        assertTrue(EventBus.getDefault().getStickyEvent(AudioState.class).isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitForState(s -> s.isPaused && s.ayat == 2);

        sessionCommand("onStop");
        waitForState(s -> s.audioComplete);
        // After onStop the service stops itself, and runSystem destroys it; playing again below
        // starts a new service for the notification's stop action.
        waitFor(() -> service == null);

        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);
        notification().actions[1].actionIntent.send(); // stop
        waitForState(s -> s.audioComplete);
        waitFor(() -> service == null);
    }

    /**
     * The PendingIntent is looked up with FLAG_NO_CREATE, so it is found only if the session
     * registered it. Its saved intent is then fed to the receiver with key events. One hook press
     * toggles pause and play, and two quick presses skip to the next ayat. A 1200 ms hold goes
     * back one ayat. Dedicated next, pause and stop keys act directly.
     */
    @Test
    public void j30_headsetAndMediaButtonsReachTheServiceThroughTheSessionsReceiver() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        MainActivity main = openReader(1).get();
        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);
        // The receiver the session gives the system for its media buttons.
        PendingIntent buttons = PendingIntent.getBroadcast(app, 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .setComponent(new ComponentName(app, RemoteControlClientReceiver.class)),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(buttons);
        Intent delivered = shadowOf(buttons).getSavedIntent();

        press(delivered, KeyEvent.KEYCODE_HEADSETHOOK, 100);
        waitForState(s -> s.isPaused && s.ayat == 1);
        // A one-second gap separates presses, so single presses are not joined into a double
        // press.
        idleFor(1000);
        press(delivered, KeyEvent.KEYCODE_HEADSETHOOK, 100);
        waitForState(s -> s.isPlaying && s.ayat == 1);
        idleFor(1000);
        press(delivered, KeyEvent.KEYCODE_HEADSETHOOK, 100); // a double press: next
        press(delivered, KeyEvent.KEYCODE_HEADSETHOOK, 100);
        waitForState(s -> s.isPlaying && s.ayat == 2);
        idleFor(1000);
        press(delivered, KeyEvent.KEYCODE_HEADSETHOOK, 1200); // a long press: previous
        waitForState(s -> s.isPlaying && s.ayat == 1);
        press(delivered, KeyEvent.KEYCODE_MEDIA_NEXT, 100);
        waitForState(s -> s.isPlaying && s.ayat == 2);
        press(delivered, KeyEvent.KEYCODE_MEDIA_PAUSE, 100);
        waitForState(s -> s.isPaused && s.ayat == 2);
        press(delivered, KeyEvent.KEYCODE_MEDIA_STOP, 100);
        waitForState(s -> s.audioComplete);
        waitFor(() -> service == null);
    }

    /**
     * Opening the reader triggers three prompts, one at a time: storage (denied), notifications
     * and phone state (both granted). No further prompt follows. While reciting, a ringing call
     * pauses playback, nothing moves while the call is off hook, and idle resumes. If the user
     * paused first, the end of a call does not resume.
     */
    @Test
    public void j31_readerAsksThePermissions_andACallPausesAndResumesTheRecitation() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        ActivityController<MainActivity> reader = openReader(1);
        MainActivity main = reader.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermissionPrompt(reader, false));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, answerPermissionPrompt(reader, true));
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermissionPrompt(reader, true));
        assertEquals(null, startedActivity(main, Activity.class)); // nothing more is asked

        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);
        ShadowTelephonyManager phone = shadowOf(service.get().getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitForState(s -> s.isPaused && s.ayat == 1);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // A whole ayat length passes during the call to show the paused state holds and no ayat
        // ends.
        idleFor(AYAT_MILLIS); // during the call nothing goes on
        assertTrue(EventBus.getDefault().getStickyEvent(AudioState.class).isPaused);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitForState(s -> s.isPlaying && s.ayat == 1);

        // Paused by the user, it stays paused after a call.
        main.findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPaused);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(100);
        assertTrue(EventBus.getDefault().getStickyEvent(AudioState.class).isPaused);
    }

    /**
     * The phone permission is denied at first. Starting the recitation asks for it again, and once
     * granted, a ringing call pauses the recitation on the running service.
     */
    @Test
    public void j31_phonePermissionGrantedWhileReciting_aCallThenPausesTheRecitation() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        ActivityController<MainActivity> reader = openReader(1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermissionPrompt(reader, false));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, answerPermissionPrompt(reader, true));
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermissionPrompt(reader, false));
        reader.get().findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);

        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermissionPrompt(reader, true)); // asked again
        shadowOf(service.get().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitForState(s -> s.isPaused && s.ayat == 1);
    }

    /**
     * Stopping the reader leaves the recitation playing by default. With audio_background_key set
     * to false, stopping the reader pauses it instead, and the service stays alive.
     */
    @Test
    public void j32_leavingTheReaderPausesOnlyWithBackgroundAudioOff() throws Exception {
        writeAudio("Alafasy_64kbps", 1, 7);
        ActivityController<MainActivity> reader = openReader(1);
        reader.get().findViewById(R.id.playButton).performClick();
        waitForState(s -> s.isPlaying && s.ayat == 1);

        reader.pause().stop();
        idleFor(100);
        assertTrue(EventBus.getDefault().getStickyEvent(AudioState.class).isPlaying);
        reader.start().resume();

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.audio_background_key), false).commit();
        reader.pause().stop();
        waitForState(s -> s.isPaused && s.ayat == 1);
        assertTrue(AudioService.isRunning);
    }

    // ------------------------------------------------------------------------------ helpers ----

    /** Launcher → home → taps the sura's row → the reader (kept as a controller for lifecycle). */
    private ActivityController<MainActivity> openReader(int numSura) {
        // Row i of the home list is sura i+1, so sura 1 is row 0.
        SuraListActivity home = JobTestSupport.startHome();
        JobTestSupport.tapRow(home.findViewById(R.id.recyclerView), numSura - 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the reader through create, start and resume with the tap's intent, and
        // idling afterwards lets the reader settle before the test acts on it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idleFor(1500);
        return controller;
    }

    /**
     * Does what the system does for the app's service requests: creates AudioService for the first
     * start request and delivers each request to it; destroys it once it has stopped itself.
     */
    private static void runSystem() {
        // A service that stopped itself is destroyed before new start requests are read, so a play
        // after a stop builds a fresh service instead of reusing a stopped one.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        Intent intent;
        // Every pending start request is drained; requests for other services are dropped, and
        // each AudioService request becomes an onStartCommand with the next id.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!AudioService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(AudioService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * The returned state is read again after waitFor's final idle, so it may be newer than the one
     * that matched.
     */
    private static AudioState waitForState(Predicate<AudioState> condition) {
        waitFor(() -> {
            AudioState s = EventBus.getDefault().getStickyEvent(AudioState.class);
            return s != null && condition.test(s);
        });
        return EventBus.getDefault().getStickyEvent(AudioState.class);
    }

    /** Commands run on EventBus's background thread: lets it work while the main looper turns and the system runs the service. */
    private static void waitFor(BooleanSupplier condition) {
        // runSystem runs before each check of the condition, so start and stop requests posted in
        // between are answered while waiting.
        JobTestSupport.waitFor(() -> {
            runSystem();
            return condition.getAsBoolean();
        });
        JobTestSupport.idle();
    }

    /**
     * Advances the main looper's clock by millis, running the tasks that fall due. The real sleep
     * then gives background work time to finish, idles again, and answers any service requests the
     * work posted.
     */
    private static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        pause(50);
        JobTestSupport.idle();
        runSystem();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of continuing early.
            throw new AssertionError(e);
        }
    }

    private static void waitForIndicator(MainActivity main, int drawable) {
        // Visibility is part of the condition, so a stale icon on a hidden button does not count.
        waitFor(() -> main.findViewById(R.id.audioIndicButton).getVisibility() == View.VISIBLE
                && drawableRes(main, R.id.audioIndicButton) == drawable);
    }

    private static String snackbarText(MainActivity main) {
        // The snackbar is shown through the looper, so the click needs a short idle before its
        // text exists.
        idleFor(100);
        return JobTestSupport.snackbarText(main);
    }

    /** The list of RecitersDialogFragment, shown by the reader. */
    private static RecyclerView reciterList(MainActivity main) {
        // Idling first commits the fragment transaction that shows the dialog; before that, the
        // tag lookup finds nothing.
        JobTestSupport.idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_reciters_dialog");
        return dialog.getView().findViewById(R.id.recyclerView);
    }

    /** The reader's audio menu (the CardPopup of the "more" button). */
    private static View audioMenu(MainActivity main) {
        main.findViewById(R.id.moreButton).performClick();
        // The menu is read from the latest popup window, so it must be opened just before use.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static AlertDialog latestDialog() {
        // The dialog is created through the looper, so idling comes before asking for the latest
        // one.
        JobTestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View openRepeatDialog(MainActivity main) {
        audioMenu(main).findViewById(R.id.repeatAyats_menu_btn).performClick();
        JobTestSupport.idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_repeat_dialog")).getView();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Idling first applies any pending text updates before the view is read.
        JobTestSupport.idle();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the child view (e.g. a row's button) at its place in the list as the window lays it out. */
    private static void tapChild(RecyclerView list, int adapterPosition, int childId) {
        // The list creates a view only for rows on screen, so the row is scrolled into place and
        // laid out before findViewByPosition is used; otherwise that lookup returns null.
        list.scrollToPosition(adapterPosition);
        idleFor(100);
        JobTestSupport.tapIn(list, list.getLayoutManager().findViewByPosition(adapterPosition).findViewById(childId));
    }

    private static float speedOf(MediaPlayer player) {
        return player.getPlaybackParams().getSpeed();
    }

    /** The service's notification (built just after the state that started the recitation is posted). */
    private static Notification notification() {
        // The service builds its notification after posting the state, so the call waits until one
        // exists rather than reading null.
        waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private static String notificationText(String key) {
        return notification().extras.getCharSequence(key).toString();
    }

    /** Calls the media session the way the system does for a controller's transport command. */
    private static void sessionCommand(String command) {
        // The service's session and the framework session's callback stub are private fields, read
        // by reflection. The named method is then called on the stub with a caller package and two
        // ints, as the system would call it, and idling lets the callback run.
        MediaSessionCompat session = ReflectionHelpers.getField(service.get(), "mMediaSessionCompat");
        Object fromSystem = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        ReflectionHelpers.callInstanceMethod(fromSystem, command,
                ReflectionHelpers.ClassParameter.from(String.class, "com.android.systemui"),
                ReflectionHelpers.ClassParameter.from(int.class, 1000),
                ReflectionHelpers.ClassParameter.from(int.class, 1000));
        JobTestSupport.idle();
    }

    /**
     * A button press (down, held, up) delivered to the media-button receiver as the system does.
     * The receiver times presses by their arrival, so the hold moves the clock by exactly its length
     * (the main looper, whose frames of an endless animation such as the paused play button's pulse
     * would move the clock on too, runs afterwards).
     */
    private static void press(Intent receiverIntent, int keyCode, long heldMillis) {
        long t = SystemClock.uptimeMillis();
        // The saved intent is copied for each event, so the key-event extras never land on the
        // intent the PendingIntent holds.
        new RemoteControlClientReceiver().onReceive(app, new Intent(receiverIntent)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0)));
        ShadowSystemClock.advanceBy(Duration.ofMillis(heldMillis));
        new RemoteControlClientReceiver().onReceive(app, new Intent(receiverIntent)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(t, t + heldMillis, KeyEvent.ACTION_UP, keyCode, 0)));
    }

    /**
     * The system's permission prompt for the reader's pending request: the user answers it, the
     * reader gets the result and is resumed. Returns the permission that was asked for.
     */
    private static String answerPermissionPrompt(ActivityController<MainActivity> reader, boolean grant) {
        // The permission prompt is the next activity the reader started, whatever its class.
        Intent prompt = startedActivity(reader.get(), Activity.class);
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) shadowOf(app).grantPermissions(names);
        // The result holds one entry, so this answers prompts that ask for a single permission, as
        // each assertion here expects.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Pausing and resuming around the result mimics the reader being covered by the prompt, so
        // any request queued for the resume runs as it would on a device.
        reader.pause();
        shadowOf(reader.get()).receiveResult(prompt, Activity.RESULT_OK, answer);
        reader.resume();
        idleFor(100);
        return names[0];
    }

    /** The next activity that {@code from} started of the given class (any class for Activity), or null. */
    private static Intent startedActivity(Activity from, Class<?> type) {
        Intent intent;
        // Started activities that do not match are drained and lost. When type is Activity, the
        // first one is returned even if its component is null.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            ComponentName target = intent.getComponent();
            if (type == Activity.class || target != null && type.getName().equals(target.getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String arabic(int sura, int ayat) {
        return SuraHelper.getInstance(app).getAyat(sura, ayat).getArabicUthmani();
    }

    private static RecyclerView ayatList(MainActivity main) {
        return JobTestSupport.currentPage(main).getView().findViewById(R.id.recyclerView);
    }

    private static int highlightedAyat(MainActivity main) {
        // Reads the adapter's private highlighted ayat; the tests expect -1 when no ayat is
        // highlighted.
        return ReflectionHelpers.getField(ayatList(main).getAdapter(), "selectedNumAyat");
    }

    private static int drawableRes(MainActivity main, int id) {
        // Compares by the resource id the drawable was created from, which Robolectric's shadow
        // records.
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A real long press (down, held past the long-press timeout, up) on a row as the window lays it out. */
    private static void longPressRow(RecyclerView list, int adapterPosition) {
        list.scrollToPosition(adapterPosition);
        idleFor(100);
        View row = list.getLayoutManager().findViewByPosition(adapterPosition);
        // The touch point is the row's centre in the list's coordinates, because the events go to
        // the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by a second, with the finger still down, lets the long-press
        // callback run before the up event arrives.
        idleFor(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        JobTestSupport.idle();
    }

    /** Placeholder recitation files (> 1000 bytes) SSS000.. in the reciter's default folder. */
    private File writeAudio(String reciterKey, int sura, int count) throws Exception {
        // Folder name and reciter key form the path under the app's external files directory;
        // writing again overwrites the same files.
        File dir = new File(app.getExternalFilesDir(null), "the_noble_quran/" + reciterKey);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Names are three digits of sura and three of index, with the index counting from 0.
            // For example, sura 1 with count 7 gives 001000.mp3 to 001006.mp3, each 2000 bytes.
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%03d%03d.mp3", sura, i)))) {
                out.write(new byte[2000]);
            }
        }
        return dir;
    }
}
