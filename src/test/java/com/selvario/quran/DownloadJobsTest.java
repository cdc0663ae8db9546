/*
 * Robolectric tests for fetching sura audio: from the reciter's server, by synthetic voice, into a
 * chosen folder and from the download manager. Each test serves seven files for sura 1 from a
 * local content server, and gives every media file a fixed duration. Services are not started by
 * the system here. The tests take each intent an activity asked to start and run the service with
 * a ServiceController. Download progress is watched by registering StateSpy objects on the default
 * EventBus, and playback is seen through the sticky AudioState event.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.idleFor;
import static com.selvario.quran.JobTestSupport.snackbarText;
import static com.selvario.quran.JobTestSupport.text;
import static com.selvario.quran.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvario.quran.activities.DownloadManagerActivity;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.services.DownloadService;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Audio downloads (J19), synthetic voice (J21), audio folder (J27) and the download manager (J33). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestSupport.PlaybackParamsShadow.class)
public class DownloadJobsTest {

    /** Records what the screen shows each time a DownloadState reaches the main thread. */
    public static class StateSpy {
        /**
         * One entry per DownloadState event, recording whether a download was still running.
         */
        final List<Boolean> downloading = new ArrayList<>();
        /**
         * Runs after each entry is recorded, so the test can capture what the screen shows at that
         * moment.
         */
        final Runnable onEvent;

        StateSpy(Runnable onEvent) {
            this.onEvent = onEvent;
        }

        /**
         * Delivered on the main thread, so onEvent can read views.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(DownloadService.DownloadState state) {
            downloading.add(state.isDownloading());
            onEvent.run();
        }
    }

    /**
     * The server's folder lives here and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.resetProcessState();
        // The reciter's server folder holds sura 1 (remote names 001001..001007).
        File dir = new File(tmp.newFolder("content"), "data/Alafasy_64kbps");
        dir.mkdirs();
        for (int a = 1; a <= 7; a++) {
            // Remote file a is 2000 + a bytes long, so a saved file's length shows which remote
            // file it came from.
            Files.write(new File(dir, String.format("001%03d.mp3", a)).toPath(), new byte[2000 + a]);
        }
        server = ContentServer.start(tmp.getRoot().toPath().resolve("content").toFile(), 0);
        System.setProperty("content.server.base", server.getBaseUrl());
        // Every source reports a duration of 10000 ms with no preparation delay, so the player can
        // prepare any file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // The server is stopped before the process state is reset.
        server.stop();
        JobTestSupport.resetProcessState();
    }

    // ---------------------------------------------------------------- J19

    @Test
    public void j19_playMissingSuraDownloadsItWithProgressThenPlays() throws Exception {
        MainActivity reader = openReader();
        ImageView indicator = reader.findViewById(R.id.audioIndicButton);
        // The network is reported before play, so the download is not refused as unconnected.
        connect(reader);

        DialogFragment ask = pressPlayForDownloadDialog(reader);
        assertEquals("Sura Al-Fatiha: audio not downloaded", text(ask.getView(), R.id.download_audio_titleTxt));
        assertTrue(text(ask.getView(), R.id.download_audio_body1).contains("Mishary Rashid Alafasy"));

        // The array lets the spy's lambda see the service, which only exists once it has been
        // started below.
        DownloadService[] service = new DownloadService[1];
        List<String> screens = new ArrayList<>();
        spy(new StateSpy(() -> {
            // The foreground notification is read only once the service exists. Earlier events
            // show only the screen.
            Notification n = service[0] == null ? null : shadowOf(service[0]).getLastForegroundNotification();
            screens.add(reader.findViewById(R.id.dl_progress_framelayout).getVisibility() + " "
                    + text(reader.findViewById(android.R.id.content), R.id.dl_progress_textview)
                    + (n == null ? "" : " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }));
        ask.getView().findViewById(R.id.download_audio_button_ok).performClick();
        // Pressing OK only asks for the service, and it is run here.
        ServiceController<DownloadService> downloads = startService(reader, DownloadService.class);
        service[0] = downloads.get();
        idleFor(500);
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("fragment_downloading_dialog"));
        waitFor(() -> shadowOf(service[0]).isStoppedBySelf());
        downloads.destroy();

        String rep = AudioHelper.getInstance(reader).getAudioRep(reader);
        // The seven remote files 001001–001007 are saved as 001000–001006, one number lower.
        assertEquals(Arrays.asList("001000.mp3", "001001.mp3", "001002.mp3", "001003.mp3", "001004.mp3", "001005.mp3", "001006.mp3"),
                sorted(new File(rep).list()));
        // 001000.mp3 is 2001 bytes long, so it came from remote file 001001.
        assertEquals(2001, new File(rep, "001000.mp3").length());
        assertEquals(View.VISIBLE + " 0 % / Downloading: 0%", screens.get(0));
        // The seventh event reports 86 %, that is 6 of 7 files.
        assertEquals(View.VISIBLE + " 86 % / Downloading: 86%", screens.get(6));
        // The event after the last file hides the progress frame.
        assertTrue(screens.get(7).startsWith(View.GONE + " "));
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("fragment_downloading_dialog"));
        assertEquals(reader.getString(R.string.download_complete), snackbarText(reader));
        // The audio indicator switches to the "present" drawable after the download finishes.
        waitFor(() -> shadowOf(indicator.getDrawable()).getCreatedFromResId() == R.drawable.ic_audio_indic_present);

        // With the files present, play now starts AudioService instead of the download dialog.
        reader.findViewById(R.id.playButton).performClick();
        waitFor(() -> shadowOf(reader).peekNextStartedService() != null);
        ServiceController<AudioService> audio = startService(reader, AudioService.class);
        waitFor(() -> playing() != null);
        assertEquals(1, playing().sura);
        assertEquals(1, playing().ayat);
        audio.destroy();
    }

    @Test
    public void j19_withoutConnectionNothingStartsAndStopCancels() throws Exception {
        MainActivity reader = openReader();
        pressPlayForDownloadDialog(reader).getView().findViewById(R.id.download_audio_button_ok).performClick();
        // Without a reported network, OK only shows a Snackbar and starts no service.
        idleFor(600);
        assertEquals(reader.getString(R.string.not_connected), snackbarText(reader));
        assertNull(shadowOf(reader).peekNextStartedService());

        connect(reader);
        pressPlayForDownloadDialog(reader).getView().findViewById(R.id.download_audio_button_ok).performClick();
        ServiceController<DownloadService> downloads = startService(reader, DownloadService.class);
        StateSpy spy = spy(new StateSpy(() -> { }));
        idleFor(500);
        // The six workers take a file each; the seventh file waits for the first one to finish.
        runUntil(() -> spy.downloading.size() == 6);
        DialogFragment progress = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("fragment_downloading_dialog");
        progress.getView().findViewById(R.id.download_audio_button_stop).performClick();
        // The brief idle lets the stop reach the screen and the service.
        idleFor(100);

        assertEquals(reader.getString(R.string.download_canceled), snackbarText(reader));
        assertEquals(View.GONE, reader.findViewById(R.id.dl_progress_framelayout).getVisibility());
        assertTrue(shadowOf(downloads.get()).isStoppedBySelf());
        String rep = AudioHelper.getInstance(reader).getAudioRep(reader);
        // Sleeping and idling in turns lets any worker still running report, so the list below
        // holds every event that was sent.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idleFor(100);
        }
        // Six events report a running download, and the seventh reports that it ended.
        assertEquals(Arrays.asList(true, true, true, true, true, true, false), spy.downloading);
        // The seventh file was never fetched after the stop.
        assertFalse(new File(rep, "001006.mp3").exists());
        downloads.destroy();
    }

    // ---------------------------------------------------------------- J21

    @Test
    public void j21_syntheticVoiceTurnsTranslationIntoAudioAndPlaysIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The translation file is filled with the sample, so the voice has text to speak.
        String translation = TranslationHelper.getInstance(app).getCurrentTranslationFile(app);
        Files.copy(new File("stubs/content/example-user/svr/master/translations/en.sample.txt").toPath(),
                new File(app.getFilesDir(), translation).toPath());
        MainActivity reader = openReader();
        reader.findViewById(R.id.reciterNameTxt).performClick();
        idleFor(100);
        DialogFragment reciters = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("fragment_reciters_dialog");
        // The first reciter row is the synthetic voice, shown as "English".
        JobTestSupport.tapRow(reciters.getView().findViewById(R.id.recyclerView), 0);
        idleFor(500);
        assertEquals("English", ((TextView) reader.findViewById(R.id.reciterNameTxt)).getText().toString());
        connect(reader);

        pressPlayForDownloadDialog(reader).getView().findViewById(R.id.download_audio_button_ok).performClick();
        ServiceController<DownloadService> downloads = startService(reader, DownloadService.class);
        idleFor(500);
        ProgressDialog engineDialog = null;
        // The last ProgressDialog shown is the one waiting for the speech engine.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) engineDialog = (ProgressDialog) shown;
        }
        assertEquals(reader.getString(R.string.tts_start_engine), shadowOf(engineDialog).getMessage().toString());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech engine = shadowOf(tts);
        // The language must be available before init, so that the engine accepts English.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        // The shadow does not initialise by itself, so init success is reported here by hand.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idleFor(100);
        assertEquals("en", engine.getCurrentLanguage().getLanguage());
        assertFalse(engineDialog.isShowing());

        String rep = AudioHelper.getInstance(reader).getAudioRep(reader);
        // The translation of ayat 5 is written to 001004, one below the ayat number, as with
        // downloads.
        assertEquals(new File(rep, "001004.mp3"), engine.getLastSynthesizeToFile());
        assertEquals("You alone we worship, and You alone we ask for help.", engine.getLastSynthesizeToFileText());

        // The engine writes the audio of the utterances it was given, then reports each one done.
        UtteranceProgressListener listener = engine.getUtteranceProgressListener();
        for (int i = 0; i < 7; i++) {
            // Each round gives every file written so far 4000 bytes, then reports the last
            // utterance as done.
            for (File made : new File(rep).listFiles()) Files.write(made.toPath(), new byte[4000]);
            listener.onDone(engine.getLastSynthesizeToFile().getPath());
        }
        idleFor(100);
        assertEquals(new File(rep, "001006.mp3"), engine.getLastSynthesizeToFile());
        // All seven local files exist after the seven rounds.
        assertEquals(7, new File(rep).list().length);
        // The service stops itself once every utterance is done.
        assertTrue(shadowOf(downloads.get()).isStoppedBySelf());
        downloads.destroy();

        ImageView indicator = reader.findViewById(R.id.audioIndicButton);
        waitFor(() -> shadowOf(indicator.getDrawable()).getCreatedFromResId() == R.drawable.ic_audio_indic_present);
        reader.findViewById(R.id.playButton).performClick();
        waitFor(() -> shadowOf(reader).peekNextStartedService() != null);
        ServiceController<AudioService> audio = startService(reader, AudioService.class);
        waitFor(() -> playing() != null);
        assertEquals(1, playing().ayat);
        audio.destroy();
    }

    // ---------------------------------------------------------------- J27

    @Test
    public void j27_chosenAudioFolderReceivesNewDownloads() throws Exception {
        MainActivity reader = openReader();
        String defaultRep = AudioHelper.getInstance(reader).getRep(reader);

        // The audio menu's storage item and the options menu open the same browser.
        JobTestSupport.popupItem(reader, R.id.storage_menu_btn);
        DialogFragment browser = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("file_browser_fragment");
        browser.getView().findViewById(R.id.cancelBtn).performClick();
        idleFor(100);
        shadowOf(reader).clickMenuItem(R.id.action_settings);
        idleFor(100);
        // Both ways in show the same fragment tag.
        browser = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("file_browser_fragment");
        View view = browser.getView();
        RecyclerView rows = view.findViewById(R.id.recyclerView);
        // The browser opens at the current audio folder.
        assertEquals(defaultRep, text(view, R.id.fullPathTxt));

        view.findViewById(R.id.upBtn).performClick();
        String parent = new File(defaultRep).getParent();
        assertEquals(parent, text(view, R.id.fullPathTxt));

        AlertDialog create = openCreateFolder(view);
        // An empty name keeps the dialog open and makes the "not valid" text fully opaque.
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(create.isShowing());
        assertEquals(1f, create.findViewById(R.id.notValidTxt).getAlpha(), 0f);
        ((EditText) create.findViewById(R.id.input)).setText("recitations");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new name creates the folder. The same name a second time gets the "exists" toast.
        assertEquals(reader.getString(R.string.dir_created), ShadowToast.getTextOfLatestToast());
        create = openCreateFolder(view);
        ((EditText) create.findViewById(R.id.input)).setText("recitations");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(reader.getString(R.string.dir_exists), ShadowToast.getTextOfLatestToast());

        // Tapping a folder row enters that folder.
        JobTestSupport.tapRow(rows, rowOf(rows, "recitations"));
        String chosen = parent + File.separator + "recitations";
        assertEquals(chosen, text(view, R.id.fullPathTxt));
        view.findViewById(R.id.moreBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.default_dir_menu_btn).performClick();
        assertEquals(defaultRep, text(view, R.id.fullPathTxt));
        view.findViewById(R.id.upBtn).performClick();
        JobTestSupport.tapRow(rows, rowOf(rows, "recitations"));
        // OK takes the folder currently shown as the new audio folder.
        view.findViewById(R.id.okBtn).performClick();
        idleFor(100);
        assertEquals(chosen, AudioHelper.getInstance(reader).getRep(reader));

        connect(reader);
        pressPlayForDownloadDialog(reader).getView().findViewById(R.id.download_audio_button_ok).performClick();
        ServiceController<DownloadService> downloads = startService(reader, DownloadService.class);
        idleFor(500);
        waitFor(() -> shadowOf(downloads.get()).isStoppedBySelf());
        downloads.destroy();
        // The reciter's subfolder is created in the chosen folder, and it gets all seven files.
        assertEquals(7, new File(chosen, "Alafasy_64kbps").list().length);
        assertFalse(new File(defaultRep, "Alafasy_64kbps").exists());
    }

    // ---------------------------------------------------------------- J33

    @Test
    public void j33_managerScansFiltersDeletesAndDownloadsSuras() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File rep = new File(AudioHelper.getInstance(app).getAudioRep(app));
        rep.mkdirs();
        // Sura 114 gets seven files and shows 100 %. Sura 113 gets three, which shows 50 %, so it
        // needs six.
        for (int a = 0; a <= 6; a++) Files.write(new File(rep, String.format("114%03d.mp3", a)).toPath(), new byte[1500]);
        for (int a = 0; a <= 2; a++) Files.write(new File(rep, String.format("113%03d.mp3", a)).toPath(), new byte[1500]);

        DownloadManagerActivity manager = openManager(openReader());
        RecyclerView grid = manager.findViewById(R.id.recyclerView);
        // The grid has one cell per sura.
        assertEquals(114, grid.getAdapter().getItemCount());
        assertEquals("1 0 %", row(grid, 0));
        assertEquals("113 50 %", row(grid, 112));
        assertEquals("114 100 %", row(grid, 113));
        assertTrue(text(manager.findViewById(android.R.id.content), R.id.freeSpaceTxt).matches("Free space: \\d+ MB"));

        // Choice 2 keeps only incomplete suras, leaving just 113.
        filter(manager, 2); // incomplete
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("113 50 %", row(grid, 0));
        shadowOf(manager).clickMenuItem(R.id.select_all_setting);
        assertEquals(manager.getString(R.string.number_of_selected, 1), text(manager.findViewById(android.R.id.content), R.id.selectedNumberTxt));
        shadowOf(manager).clickMenuItem(R.id.delete_setting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScan(manager);
        // Deleting 113 leaves only the seven files of 114.
        assertEquals(7, rep.list().length); // only sura 114 is left
        // The filtered grid still shows 113, now at 0 %.
        assertEquals("113 0 %", row(grid, 0));

        filter(manager, 0); // all
        // The first cell, sura 1, is selected for download.
        JobTestSupport.tapRow(grid, 0);
        assertEquals(manager.getString(R.string.number_of_selected, 1), text(manager.findViewById(android.R.id.content), R.id.selectedNumberTxt));
        manager.findViewById(R.id.fab).performClick();
        idleFor(100);
        assertEquals(manager.getString(R.string.not_connected), snackbarText(manager));
        // The manager learns of the network from this broadcast, not from the network callbacks
        // that connect() uses.
        manager.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(100);
        manager.findViewById(R.id.fab).performClick();
        ServiceController<DownloadService> downloads = startService(manager, DownloadService.class);
        List<String> progress = new ArrayList<>();
        spy(new StateSpy(() -> {
            TextView shown = manager.findViewById(R.id.dl_progress_textview);
            // The progress text only exists while a download is shown, hence the null check.
            if (shown != null) progress.add(shown.getText().toString());
        }));
        idleFor(500);
        waitFor(() -> shadowOf(downloads.get()).isStoppedBySelf());
        downloads.destroy();
        waitForScan(manager);

        // Progress for k of 7 files is k×100/7 rounded up, for example 1/7 = 14.3 shows 15 %.
        assertEquals(Arrays.asList("0 %", "15 %", "29 %", "43 %", "58 %", "72 %", "86 %"), progress.subList(0, 7));
        // The progress panel is gone once the download ends.
        assertNull(manager.findViewById(R.id.download_audio_button_hide));
        // The grid is looked up again after the rescan rather than reusing the earlier view.
        RecyclerView rebuilt = manager.findViewById(R.id.recyclerView);
        assertEquals("1 100 %", row(rebuilt, 0));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void j33_stopEndsTheDownloadAndHideLeaves() throws Exception {
        DownloadManagerActivity manager = openManager(openReader());
        // The broadcast marks the manager as connected.
        manager.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JobTestSupport.tapRow(manager.findViewById(R.id.recyclerView), 0);
        manager.findViewById(R.id.fab).performClick();
        ServiceController<DownloadService> downloads = startService(manager, DownloadService.class);
        StateSpy spy = spy(new StateSpy(() -> { }));
        idleFor(500);
        // The test stops at the sixth event, while the seventh file is still waiting.
        runUntil(() -> spy.downloading.size() == 6);
        manager.findViewById(R.id.download_audio_button_stop).performClick();
        assertTrue(shadowOf(downloads.get()).isStoppedBySelf());
        downloads.destroy();
        waitForScan(manager);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.fab).getVisibility());
        // After the stop, the FAB and the filter spinner are usable again, and sura 1 stays
        // incomplete.
        assertTrue(manager.findViewById(R.id.spinner).isEnabled());
        assertFalse(row(manager.findViewById(R.id.recyclerView), 0).endsWith(" 100 %"));

        JobTestSupport.tapRow(manager.findViewById(R.id.recyclerView), 0);
        manager.findViewById(R.id.fab).performClick();
        ServiceController<DownloadService> again = startService(manager, DownloadService.class);
        idleFor(500);
        manager.findViewById(R.id.download_audio_button_hide).performClick();
        // Hide leaves the manager, while the download goes on until the service stops itself.
        assertTrue(manager.isFinishing());
        waitFor(() -> shadowOf(again.get()).isStoppedBySelf());
        again.destroy();
    }

    @Test
    public void j33_rotatedManagerShowsOneList() throws Exception {
        MainActivity reader = openReader();
        JobTestSupport.popupItem(reader, R.id.dlManager_menu_btn);
        ActivityController<DownloadManagerActivity> controller =
                Robolectric.buildActivity(DownloadManagerActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
        waitForScan(controller.get());
        DownloadManagerActivity manager = controller.recreate().get();
        waitForScan(manager);
        // After recreation, the container holds exactly one list fragment view.
        assertEquals(1, ((ViewGroup) manager.findViewById(R.id.fragmentContainer)).getChildCount());
    }

    // ---------------------------------------------------------------- steps

    private MainActivity openReader() {
        SuraListActivity home = JobTestSupport.startHome();
        // Row 0 opens sura 1. The idles let the list start the reader and the reader load its
        // pages.
        JobTestSupport.tapRow(home.findViewById(R.id.recyclerView), 0);
        idleFor(2000);
        MainActivity reader = JobTestSupport.follow(home, MainActivity.class);
        idleFor(1500);
        return reader;
    }

    private DownloadManagerActivity openManager(MainActivity reader) {
        JobTestSupport.popupItem(reader, R.id.dlManager_menu_btn);
        DownloadManagerActivity manager = JobTestSupport.follow(reader, DownloadManagerActivity.class);
        waitForScan(manager);
        return manager;
    }

    /** The system reports the network to the reader's callback. */
    private static void connect(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Every registered callback is told that the active network is available.
            callback.onAvailable(cm.getActiveNetwork());
        }
        idleFor(500);
    }

    private static DialogFragment pressPlayForDownloadDialog(MainActivity reader) {
        reader.findViewById(R.id.playButton).performClick();
        // The dialog may be shown after the click returns, so the test polls for it.
        waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("fragment_download_dialog") != null);
        return (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("fragment_download_dialog");
    }

    /** Does what the system does for the service the activity asked to start. */
    private static <T extends android.app.Service> ServiceController<T> startService(Activity from, Class<T> type) {
        // getNextStartedService removes the intent, so each request is consumed once.
        Intent intent = shadowOf(from).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private static AlertDialog openCreateFolder(View browser) {
        browser.findViewById(R.id.moreBtn).performClick();
        // The browser's more button opens a popup, and its create item shows the folder-name
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.create_dir_menu_btn).performClick();
        idleFor(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int rowOf(RecyclerView rows, String name) {
        // The browser's rows are File objects. A name that is not listed fails with the listed
        // names.
        List<?> dirs = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        for (int i = 0; i < dirs.size(); i++) {
            if (((File) dirs.get(i)).getName().equals(name)) return i;
        }
        throw new AssertionError(name + " not listed in " + dirs);
    }

    private static void filter(DownloadManagerActivity manager, int choice) {
        shadowOf(manager).clickMenuItem(R.id.filter_setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice is an index into the filter list: 0 is all, 2 is incomplete.
        dialog.getListView().setItemChecked(choice, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    /** Waits until the manager's scans of the 114 suras (run off the main thread) have reported. */
    private static void waitForScan(DownloadManagerActivity manager) {
        // The first idle lets the scans start. Then the test polls until the fragment can start a
        // task again, and idles once more for the grid to update.
        idleFor(500);
        waitFor(() -> DownloadManagerActivity.getFragment(manager).canLaunchTask());
        idleFor(100);
    }

    /** Sura number and percentage shown by a download manager grid cell. */
    private static String row(RecyclerView grid, int position) {
        // The cell is bound directly, so its number and percentage can be read.
        View cell = JobTestSupport.bindRow(grid, position);
        return text(cell, R.id.titleNumSura) + " " + text(cell, R.id.titlePercent);
    }

    private static AudioState playing() {
        AudioState state = EventBus.getDefault().getStickyEvent(AudioState.class);
        // A sticky state that is not playing counts as nothing playing.
        return state != null && state.isPlaying ? state : null;
    }

    private static <T> T spy(T spy) {
        // The spy stays registered on the default bus after the test.
        EventBus.getDefault().register(spy);
        return spy;
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        // A null comparator sorts the names in natural order.
        list.sort(null);
        return list;
    }

    /** Runs main-thread tasks one at a time, so that no download callback runs before the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // At most 200 tasks are run. The assertion after the loop fails if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.getAsBoolean());
    }
}
