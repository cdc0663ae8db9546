/*
 * Robolectric tests that drive the playlist screens as a user would: open them from the home
 * screen, build and change playlists in the editor dialog, and play one through AudioService.
 * Playlist content is checked two ways: on screen, by binding each card and joining its title and
 * summary, and on disk, by reading the playlists JSON file as raw text. Playback progress comes
 * from the sticky AudioState on the default EventBus together with the reader's repeat bar.
 * Because service work finishes on later looper turns, the playback checks poll with waitFor and
 * advance the main looper's clock with idleFor rather than asserting at once.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.idleFor;
import static com.selvario.quran.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.andremion.floatingnavigationview.FloatingNavigationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.PlaylistActivity;
import com.selvario.quran.activities.SplashActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.AudioHelper;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Playlists: create, edit, delete and view them (J34), play one (J35). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestSupport.PlaybackParamsShadow.class)
public class PlaylistJobsTest {

    @Before
    public void setUp() {
        JobTestSupport.resetProcessState();
        // Every media source reports a 10000 ms duration and no preparation delay, so each ayat
        // plays for ten seconds of looper clock; the 1000 ms sampling loop and the 10000 ms per
        // play waits below rely on this length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // Resetting again after the test keeps its singletons, sticky events and service flags
        // from reaching the next test run in the same process.
        JobTestSupport.resetProcessState();
    }

    @Test
    public void j34_createEditDeleteAndViewPlaylists() throws Exception {
        PlaylistActivity playlists = openPlaylistsFromHome();
        RecyclerView cards = playlists.findViewById(R.id.recyclerView);
        // The playlists file sits in the app's resources folder; reading it as raw text shows that
        // each save reaches the disk and not only the adapter.
        File file = new File(Utils.getResourcesRep(playlists), "thenoblequran_playlists.json");

        // First run: the default playlists are written and shown.
        assertEquals(List.of("Al-Muawwidhatayn | 112:1 ➠ 114:6 (x3)", "Ayat al-Kursi | 2:255 ➠ 2:255 (x1)", "Al-Fatiha | 1:1 ➠ 1:7 (x1)"),
                cards(cards));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"title\":\"Ayat al-Kursi\""));
        assertTrue(cards.getLayoutManager() instanceof StaggeredGridLayoutManager);

        View form = openCreateForm(playlists);
        // Start at sura 4 and end at sura 2 puts the end before the start, so the add is refused
        // with a toast and the editor's range list stays empty.
        select(form, R.id.startSpinner, 3); // sura 4
        select(form, R.id.endSpinner, 1); // sura 2
        form.findViewById(R.id.addPlaylistBtn).performClick();
        assertEquals(playlists.getString(R.string.playlist_check_consistency), ShadowToast.getTextOfLatestToast());
        assertEquals(0, items(form));
        // Start and end are now both sura 2, so the range spans ayat 1 to 286; the plus buttons
        // move the start to ayat 2 and raise the repeat count from 1 to 2.
        select(form, R.id.startSpinner, 1); // sura 2, ayat 1
        form.findViewById(R.id.startPlusBtn).performClick(); // ayat 2
        form.findViewById(R.id.repeatPlusBtn).performClick();
        assertEquals("2", ((TextView) form.findViewById(R.id.startTxt)).getText().toString());
        assertEquals("286", ((TextView) form.findViewById(R.id.endTxt)).getText().toString());
        form.findViewById(R.id.addPlaylistBtn).performClick();
        // Index 0 on both spinners selects all of sura 1 (1:1 to 1:7); the raised repeat count
        // carries over, so this range also shows (x2).
        select(form, R.id.startSpinner, 0);
        select(form, R.id.endSpinner, 0);
        form.findViewById(R.id.addPlaylistBtn).performClick();
        assertEquals(2, items(form));
        form.findViewById(R.id.saveBtn).performClick();
        // Saving with an empty title is refused with a toast and no card is added.
        assertEquals(playlists.getString(R.string.playlist_input_title), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.titleEdit)).setText("Morning");
        form.findViewById(R.id.saveBtn).performClick();
        JobTestSupport.idle();
        // The new card follows the three defaults at index 3; cards() joins the two range lines
        // with ';'.
        assertEquals("Morning | 2:2 ➠ 2:286 (x2);1:1 ➠ 1:7 (x2)", cards(cards).get(3));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"title\":\"Morning\""));

        // The toggle replaces the staggered grid with a linear list; the restart further down
        // checks that this choice is kept.
        shadowOf(playlists).clickMenuItem(R.id.action_toggle_view);
        assertTrue(cards.getLayoutManager() instanceof LinearLayoutManager);

        // Cancel leaves the playlist as it was: an item removed in the editor stays.
        tapChild(cards, 3, R.id.editBtn);
        tapChild(form(playlists).findViewById(R.id.recyclerView), 0, R.id.closeImg);
        // Only the second range (1:1 to 1:7) is left in the editor's data before Cancel.
        assertEquals(1, items(form(playlists)));
        form(playlists).findViewById(R.id.cancelBtn).performClick();
        JobTestSupport.idle();
        assertEquals("Morning | 2:2 ➠ 2:286 (x2);1:1 ➠ 1:7 (x2)", cards(cards).get(3));

        // Reopening the editor fills the title from the saved playlist, and the test renames it.
        tapChild(cards, 3, R.id.editBtn);
        form = form(playlists);
        assertEquals("Morning", ((EditText) form.findViewById(R.id.titleEdit)).getText().toString());
        ((EditText) form.findViewById(R.id.titleEdit)).setText("Evening");
        form.findViewById(R.id.saveBtn).performClick();
        JobTestSupport.idle();
        // Deleting card 0 (Al-Muawwidhatayn) moves Evening from index 3 to index 2, which the
        // restart and the edit below use.
        tapChild(cards, 0, R.id.deleteBtn);

        // A restart reads the playlists file and the saved view type again.
        ActivityController<PlaylistActivity> restart = Robolectric.buildActivity(PlaylistActivity.class).setup();
        RecyclerView reread = restart.get().findViewById(R.id.recyclerView);
        assertEquals(List.of("Ayat al-Kursi | 2:255 ➠ 2:255 (x1)", "Al-Fatiha | 1:1 ➠ 1:7 (x1)",
                "Evening | 2:2 ➠ 2:286 (x2);1:1 ➠ 1:7 (x2)"), cards(reread));
        assertTrue(reread.getLayoutManager() instanceof LinearLayoutManager);

        // Leaving the app with the editor open: the system parcels the saved state and creates the screen from it.
        tapChild(reread, 2, R.id.editBtn);
        // The bundle is filled by saveInstanceState while the editor dialog is open.
        Bundle state = new Bundle();
        restart.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so readBundle starts at the first written byte; without it the read
        // would begin after the data.
        parcel.setDataPosition(0);
        // create() with the bundle read back from bytes gives the new activity copies rather than
        // the old objects, and its fragment manager restores the dialog under its tag.
        PlaylistActivity back = Robolectric.buildActivity(PlaylistActivity.class).create(parcel.readBundle(getClass().getClassLoader())).get();
        assertNotNull(back.getSupportFragmentManager().findFragmentByTag("create_playlist"));
    }

    @Test
    public void j34_editingAPlaylistAboveTheLast_showsItsRangesAndTheCardsAsSaved() throws Exception {
        PlaylistActivity playlists = openPlaylistsFromHome();
        RecyclerView cards = playlists.findViewById(R.id.recyclerView);

        // This card sits above the last one, so the editor is checked on a card that is not at the
        // end of the list.
        tapChild(cards, 1, R.id.editBtn); // Ayat al-Kursi: 2:255
        View form = form(playlists);
        // The loop index is the spinner position: 0 adds all of sura 1 (1:1 to 1:7) and 1 adds all
        // of sura 2 (2:1 to 2:286), after the card's existing 2:255.
        for (int sura = 0; sura < 2; sura++) { // then all of sura 1, all of sura 2
            select(form, R.id.startSpinner, sura);
            select(form, R.id.endSpinner, sura);
            form.findViewById(R.id.addPlaylistBtn).performClick();
        }
        RecyclerView ranges = form.findViewById(R.id.recyclerView);
        // Removes 2:255; the second of idle time lets the list settle before its children are
        // read.
        tapChild(ranges, 0, R.id.closeImg);
        idleFor(1000);
        List<String> shown = new ArrayList<>();
        // Reads the laid-out child views in screen order, not the adapter, so the test sees what
        // the list shows after the removal.
        for (int i = 0; i < ranges.getChildCount(); i++) shown.add(JobTestSupport.text(ranges.getChildAt(i), R.id.summaryTxt));
        assertEquals(List.of("Sura 1, ayat 1\n⇩\nSura 1, ayat 7", "Sura 2, ayat 1\n⇩\nSura 2, ayat 286"), shown);
        form.findViewById(R.id.saveBtn).performClick();
        JobTestSupport.idle();
        // The card keeps its title and its index and now lists the two remaining ranges in order.
        assertEquals("Ayat al-Kursi | 1:1 ➠ 1:7 (x1);2:1 ➠ 2:286 (x1)", cards(cards).get(1));
    }

    @Test
    public void j35_playlistFromTheHomeShortcutOpensTheReaderAndPlaysEachRange() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File resources = new File(Utils.getResourcesRep(app));
        resources.mkdirs();
        // Writes the file before any screen starts, so the app finds a single playlist, "Two":
        // 114:1 to 114:2 played twice, then 1:6 to 1:7 played once.
        Files.write(new File(resources, "thenoblequran_playlists.json").toPath(), ("{\"playlists\":[{\"title\":\"Two\",\"color\":-1,"
                + "\"currentPos\":0,\"dateCreated\":0,\"dateModified\":0,\"playlist\":["
                + "{\"ayatStart\":{\"numSura\":114,\"numAyat\":1},\"ayatEnd\":{\"numSura\":114,\"numAyat\":2},\"repeatCount\":2},"
                + "{\"ayatStart\":{\"numSura\":1,\"numAyat\":6},\"ayatEnd\":{\"numSura\":1,\"numAyat\":7},\"repeatCount\":1}]}]}").getBytes());
        // Each file holds 1500 zero bytes; playback length comes from the media info set in setUp,
        // not from the file contents.
        File audio = new File(AudioHelper.getInstance(app).getAudioRep(app));
        audio.mkdirs();
        for (String name : new String[]{"114000", "114001", "114002", "114003", "114004", "114005", "114006", "001005", "001006"}) {
            Files.write(new File(audio, name + ".mp3").toPath(), new byte[1500]);
        }

        // The launcher shortcut carries launch_playlist through the splash screen to the home screen.
        Intent shortcut = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("launch_playlist", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, shortcut).setup().get();
        SuraListActivity home = JobTestSupport.follow(splash, SuraListActivity.class);
        // After 600 ms the home screen has asked for the playlist screen; building it from that
        // exact request lets its result be handed back to home below.
        idleFor(600);
        Intent request = shadowOf(home).getNextStartedActivity();
        PlaylistActivity playlists = Robolectric.buildActivity(PlaylistActivity.class, request).setup().get();

        // Tapping the first card finishes the playlist screen and asks for AudioService;
        // Robolectric runs no started service by itself, so the test builds the service from the
        // recorded intent.
        JobTestSupport.tapRow(playlists.findViewById(R.id.recyclerView), 0);
        assertTrue(playlists.isFinishing());
        Intent start = shadowOf(playlists).getNextStartedService();
        assertEquals(AudioService.class.getName(), start.getComponent().getClassName());
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1);
        // Handing the playlist screen's result back makes home open the reader; peek leaves that
        // intent in place for follow to take.
        shadowOf(home).receiveResult(request, shadowOf(playlists).getResultCode(), shadowOf(playlists).getResultIntent());
        idleFor(2000);
        Intent open = shadowOf(home).peekNextStartedActivity();
        assertEquals(114, open.getIntExtra("numSura", 0));
        assertEquals(1, open.getIntExtra("numAyat", 0));
        MainActivity reader = JobTestSupport.follow(home, MainActivity.class);

        waitFor(() -> bar(reader).startsWith("Two"));
        // Pager pages are indexed from zero, so sura 114 is page 113.
        assertEquals(113, ((ViewPager) reader.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.repeatRl).getVisibility());
        // The left text is the title and current range, and the right text is the repetition
        // reached out of the range's count.
        assertEquals("Two\n114:1 ➠ 114:2 (x2) | 1/2", bar(reader));
        List<String> heard = new ArrayList<>();
        // Samples once per second of looper clock, for at most 80 s, and records a line only while
        // playing and only when it changes; six ten-second clips need about 60 s.
        for (int i = 0; i < 80 && !playedOut(); i++) {
            AudioState state = state();
            String now = state.sura + ":" + state.ayat + " " + bar(reader).replace('\n', ' ');
            if (state.isPlaying && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(now))) heard.add(now);
            idleFor(1000);
        }
        assertEquals(List.of("114:1 Two 114:1 ➠ 114:2 (x2) | 1/2", "114:2 Two 114:1 ➠ 114:2 (x2) | 1/2",
                "114:1 Two 114:1 ➠ 114:2 (x2) | 2/2", "114:2 Two 114:1 ➠ 114:2 (x2) | 2/2",
                "1:6 Two 1:6 ➠ 1:7 (x1) | 1/1", "1:7 Two 1:6 ➠ 1:7 (x1) | 1/1"), heard);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf()); // after posting the final state
        // Destroys the service as the system would once it stops itself, before the next run
        // starts a new one.
        service.destroy();

        // The reader's audio menu plays it too; a tap on an ayat (J17) or its replay button (J23) ends the playlist.
        ServiceController<AudioService> tapped = playFromReader(reader);
        JobTestSupport.tapRow(JobTestSupport.pageList(reader), 6 * 2 + 2); // 114:6, the sura's last ayat
        waitFor(() -> state().isPlaying && state().sura == 114 && state().ayat == 6);
        // With one 10 s play of 114:6, the recitation must end there instead of going on to the
        // playlist's 1:6.
        assertEndsWithoutThePlaylist(tapped, 1);
        ServiceController<AudioService> repeated = playFromReader(reader);
        RecyclerView list = JobTestSupport.pageList(reader);
        // Scrolls so the row holding 114:6's replay button is laid out before it is looked up.
        list.scrollToPosition(6 * 2 + 1);
        idleFor(100);
        JobTestSupport.tapIn(list, list.getLayoutManager().findViewByPosition(6 * 2 + 1).findViewById(R.id.replayBtn));
        waitFor(() -> state().isRepeating && state().sura == 114 && state().ayat == 6);
        // Replay repeats the ayat, so the wait covers ten ten-second plays before the end is
        // expected.
        assertEndsWithoutThePlaylist(repeated, 10);
    }

    /** Plays the playlist from the reader's audio menu; returns the service the system runs for it. */
    private static ServiceController<AudioService> playFromReader(MainActivity reader) {
        JobTestSupport.popupItem(reader, R.id.playlist_menu_btn);
        PlaylistActivity playlists = JobTestSupport.follow(reader, PlaylistActivity.class);
        JobTestSupport.tapRow(playlists.findViewById(R.id.recyclerView), 0);
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class,
                shadowOf(playlists).getNextStartedService()).create().startCommand(0, 1);
        // Also waits for the pager to reach page 113, so the caller's taps land on sura 114's
        // page.
        waitFor(() -> state() != null && state().isPlaying && state().sura == 114
                && ((ViewPager) reader.findViewById(R.id.viewpager)).getCurrentItem() == 113);
        return service;
    }

    /** After this many plays of the ayat, the recitation ends; the playlist's next range (1:6) does not follow. */
    private static void assertEndsWithoutThePlaylist(ServiceController<AudioService> service, int plays) {
        // Each idle covers one 10 s clip from setUp.
        for (int i = 0; i < plays; i++) idleFor(10000);
        // Stops waiting either when playback ends or when sura 1 starts, so the assertion that
        // follows does not have to wait out the whole bound.
        waitFor(() -> playedOut() || state().sura == 1);
        assertTrue(playedOut());
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private static AudioState state() {
        // Null until a state has been posted since the bus was reset.
        return EventBus.getDefault().getStickyEvent(AudioState.class);
    }

    private static boolean playedOut() {
        AudioState state = state();
        // Complete means the last posted state marks the audio as finished and the service's
        // running flag is cleared.
        return state != null && state.audioComplete && !AudioService.isRunning;
    }

    private static String bar(MainActivity reader) {
        // Gives text such as "Two\n114:1 ➠ 114:2 (x2) | 1/2"; the sampling loop turns the newline
        // into a space.
        return ((TextView) reader.findViewById(R.id.repeatIndicLeftTxt)).getText() + " | "
                + ((TextView) reader.findViewById(R.id.repeatIndicRightTxt)).getText();
    }

    private static PlaylistActivity openPlaylistsFromHome() {
        SuraListActivity home = JobTestSupport.startHome();
        FloatingNavigationView fab = home.findViewById(R.id.fab);
        // The click opens the floating menu before its playlist item is triggered.
        fab.performClick();
        fab.getMenu().performIdentifierAction(R.id.nav_playlist, 0);
        return JobTestSupport.follow(home, PlaylistActivity.class);
    }

    private static View openCreateForm(PlaylistActivity playlists) {
        shadowOf(playlists).clickMenuItem(R.id.action_create_playlist);
        JobTestSupport.idle();
        return form(playlists);
    }

    /** The view of the playlist editor on screen. */
    private static View form(PlaylistActivity playlists) {
        // The editor is the DialogFragment shown under this tag; its root view holds the form's
        // widgets.
        return ((DialogFragment) playlists.getSupportFragmentManager().findFragmentByTag("create_playlist")).getView();
    }

    private static void select(View form, int spinnerId, int position) {
        ((Spinner) form.findViewById(spinnerId)).setSelection(position);
        // Idling lets the posted selection handling run before the next step reads or changes the
        // form.
        JobTestSupport.idle();
    }

    private static int items(View form) {
        // Counts the ranges in the adapter's data, not the rows shown.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) form.findViewById(R.id.recyclerView)).getAdapter()).getData().size();
    }

    /** Title and ranges of each card, as shown. */
    private static List<String> cards(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds a fresh holder for each position, so cards outside the screen are read too.
            View card = JobTestSupport.bindRow(list, i);
            String summary = ((TextView) card.findViewById(R.id.summaryTxt)).getText().toString().trim();
            shown.add(((TextView) card.findViewById(R.id.titleTxt)).getText() + " | " + summary.replace('\n', ';'));
        }
        return shown;
    }

    /** Taps a button inside a card with a real touch. */
    private static void tapChild(RecyclerView list, int position, int childId) {
        // Lays the list out at 1080x1920 so findViewByPosition finds the card; unlike tapRow it
        // does not scroll, so the card must already be on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        JobTestSupport.tapIn(list, list.getLayoutManager().findViewByPosition(position).findViewById(childId));
    }
}
