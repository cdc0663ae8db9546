/*
 * Robolectric tests drive the home screen (SuraListActivity) and the reader (MainActivity) through
 * user jobs: first-run setup and preference migration, opening the reader from list rows, the
 * last-read panel, the history dialog, the quote ticker, launcher extras and quick access. Each
 * test taps views, lets the main looper run for fixed spans, then checks the next started intent
 * or the reader's pager and highlighted row. The helpers must run in a set order: a tap records an
 * intent, openReader consumes it and builds the reader, and highlighted inspects that reader.
 * Preferences are read with keys resolved from string resources, so the tests use the app's own
 * keys.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.startHome;
import static com.selvario.quran.JobTestSupport.text;
import static com.selvario.quran.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andremion.floatingnavigationview.FloatingNavigationView;
import com.selvario.quran.activities.BookmarksActivity;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.PlaylistActivity;
import com.selvario.quran.activities.SplashActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.fragments.sura.SuraFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Jobs J01-J07 of the home screen, each driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Both fields point at the default preferences the app itself writes, so tests can seed and
     * check its state directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Running the reset at both ends means no test inherits preferences or process state from
     * another, whatever order JUnit runs them in.
     */
    @Before
    @After
    public void resetProcessState() {
        JobTestSupport.resetProcessState();
    }

    /**
     * The "fr" qualifier sets the device locale, which the first run is expected to store as the
     * chosen language.
     */
    @Test
    @Config(qualifiers = "fr")
    public void j01_startOpensHomeAfterFirstRunWorkDoneOnce() {
        startHome();
        assertFalse(prefs.getBoolean("isFirstRun", true));
        assertEquals("fr", prefs.getString(key(R.string.lang_key), null));
        // The installed-versions value is written asynchronously, so the test polls until it reads
        // "1-" rather than asserting at once.
        waitFor(() -> "1-".equals(prefs.getString(key(R.string.installed_versions_key), "")));

        // An update from an old version: no flag yet, an unknown language and a 0-based position.
        prefs.edit().remove("isFirstRun").putString(key(R.string.lang_key), "xx")
                .putInt(key(R.string.last_sura_key), 0).putInt(key(R.string.last_ayat_key), 4).commit();
        // onCreate runs twice to prove the migration happens once: sura 0 and ayat 4 must become 1
        // and 5, not 2 and 6. The unknown language "xx" must fall back to the default code.
        app.onCreate();
        app.onCreate();
        assertEquals(app.getString(R.string.default_lang_code), prefs.getString(key(R.string.lang_key), null));
        assertEquals(1, prefs.getInt(key(R.string.last_sura_key), -1));
        assertEquals(5, prefs.getInt(key(R.string.last_ayat_key), -1));
    }

    @Test
    public void j02_hizbRowOpensReaderAtItsAyat() {
        SuraListActivity home = startHome();
        home.findViewById(R.id.hizbBtn).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The hizb list has 60 rows. Row 1 is expected to open sura 2 at ayat 75, and the pager
        // item is sura - 1, so item 1.
        assertEquals(60, list.getAdapter().getItemCount());
        tapRow(list, 1);
        MainActivity reader = openReader(home).get();
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(highlighted(reader, 2, 75));
    }

    @Test
    public void j03_lastReadPanelReopensSavedPosition() {
        SuraListActivity home = startHome();
        // With no saved position, the last-read panel starts hidden.
        assertEquals(View.GONE, home.findViewById(R.id.lastSuraLinearLayout).getVisibility());
        home.findViewById(R.id.juzBtn).performClick();
        tapRow(home.findViewById(R.id.recyclerView), 1);
        // The reader goes through pause, stop and destroy, and the test expects its position (sura
        // 2, ayat 142, from juz row 1) to be saved by then for the next home screen to show.
        openReader(home).pause().stop().destroy();

        home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lastSuraLinearLayout).getVisibility());
        assertEquals(app.getString(R.string.sura_x_ayat_x, 2, 142), text(home.getWindow().getDecorView(), R.id.lastSuraTxt));
        home.findViewById(R.id.openLastSuraBtn).performClick();
        // The click starts the reader asynchronously, so the looper must run before the started
        // intent can be read.
        JobTestSupport.idle();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(2, reader.getIntExtra("numSura", 0));
        assertEquals(142, reader.getIntExtra("numAyat", 0));
    }

    @Test
    public void j04_historyListsRemovesAndOpensPlaces() {
        TimeZone zone = TimeZone.getDefault();
        // GMT+5 makes the stored instant show as "01:00" in the time column. The finally block
        // restores the JVM default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            long at = 1709582400000L; // 2024-03-05 01:00 at GMT+5
            // History entries are stored as sura&ayat&millis, each ended by "|". Here 36:1 is
            // seeded both as the last position and as the first history entry, followed by 18:10.
            prefs.edit().putInt(key(R.string.last_sura_key), 36).putInt(key(R.string.last_ayat_key), 1)
                    .putString(key(R.string.auto_bookmarks_ayats_key), "36&1&" + at + "|18&10&" + at + "|").commit();
            SuraListActivity home = startHome();
            home.findViewById(R.id.historyBtn).performClick();
            JobTestSupport.idle();
            DialogFragment history = (DialogFragment) home.getSupportFragmentManager()
                    .findFragmentByTag("AutoBookmarksHistoryFragment");
            RecyclerView list = (RecyclerView) history.getView();
            assertEquals(2, list.getAdapter().getItemCount());
            // Measuring and laying out the list at a fixed 1080x1920 creates its rows, so
            // findViewByPosition(0) returns a view.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View row = list.getLayoutManager().findViewByPosition(0);
            assertEquals(app.getString(R.string.sura_x_ayat_x, 36, 1), text(row, R.id.suraAyatTxt));
            // The expected date uses the default DateFormat in the same zone, so the check does
            // not depend on the locale's date pattern.
            assertEquals(DateFormat.getDateInstance().format(new Date(at)), text(row, R.id.dateTxt));
            assertEquals("01:00", text(row, R.id.timeTxt));

            // Closing row 0 (36:1) drops the count from 2 to 1 at once. The stored string checked
            // later must then hold only the 18:10 entry.
            JobTestSupport.tapIn(list, row.findViewById(R.id.closeBtn));
            assertEquals(1, list.getAdapter().getItemCount());

            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the removal animation ends
            JobTestSupport.tapRow(list, 0);
            Intent reader = shadowOf(home).getNextStartedActivity();
            assertEquals(18, reader.getIntExtra("numSura", 0));
            assertEquals(10, reader.getIntExtra("numAyat", 0));
            // Opening the remaining entry does not remove it from the stored history.
            assertEquals("18&10&" + at + "|", prefs.getString(key(R.string.auto_bookmarks_ayats_key), ""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void j05_tickerAndQuotesDialogOpenAyat() {
        SuraListActivity home = startHome();
        TextView ticker = home.findViewById(R.id.scrollingTextview);
        // The ticker text loads in the background, so the test waits for non-empty text and then
        // expects the reference for 2:286 in it.
        waitFor(() -> ticker.getText().length() > 0);
        assertTrue(ticker.getText().toString().contains(app.getString(R.string.sura_x_ayat_x, 2, 286)));

        home.findViewById(R.id.openQuotesBtn).performClick();
        JobTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView first = JobTestSupport.find(dialog.getWindow().getDecorView(), TextView.class, t -> t.getText().toString().contains("\ufd3e"));
        first.performClick();
        JobTestSupport.idle();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertTrue(first.getText().toString().contains("\ufd3e" + app.getString(R.string.sura_x_ayat_x,
                reader.getIntExtra("numSura", 0), reader.getIntExtra("numAyat", 0)) + "\ufd3f"));
    }

    @Test
    public void j05_quotesButtonBeforeTheTickerHasLoaded() {
        // Routing the io scheduler to a TestScheduler holds the ticker load until triggerActions
        // runs. This lets the test press the button while no quotes exist yet.
        TestScheduler io = new TestScheduler(); // holds the ticker's background load
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            SuraListActivity home = startHome();
            home.findViewById(R.id.openQuotesBtn).performClick(); // no ayats yet: nothing opens
            io.triggerActions();
            JobTestSupport.idle();
            // After the load runs and the looper idles, the same button must show a dialog.
            home.findViewById(R.id.openQuotesBtn).performClick();
            JobTestSupport.idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The reset in finally restores the real schedulers even if an assertion fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void j06_launcherExtrasOpenTheirScreens() {
        // An empty value serves for the flag extras. With no saved position, launch_last_sura is
        // expected to open sura 1 ayat 1.
        Intent reader = launchWith("launch_last_sura", "");
        assertEquals(1, reader.getIntExtra("numSura", 0));
        assertEquals(1, reader.getIntExtra("numAyat", 0));
        assertEquals(PlaylistActivity.class.getName(), launchWith("launch_playlist", "").getComponent().getClassName());
        assertEquals(BookmarksActivity.class.getName(), launchWith("launch_bookmarks", "").getComponent().getClassName());
        // open_ayat carries "sura:ayat", so "2:255" must give numSura 2 and numAyat 255.
        reader = launchWith("open_ayat", "2:255");
        assertEquals(MainActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("numSura", 0));
        assertEquals(255, reader.getIntExtra("numAyat", 0));
    }

    @Test
    public void j06_readerNewIntentOpensUrlAndAyat() {
        SuraListActivity home = startHome();
        // Row 112 of the default list is expected to open the reader on pager item 112.
        tapRow(home.findViewById(R.id.recyclerView), 112);
        ActivityController<MainActivity> reader = openReader(home);
        assertEquals(112, ((ViewPager) reader.get().findViewById(R.id.viewpager)).getCurrentItem());

        reader.newIntent(new Intent().putExtra("open_url", "example.org/news"));
        Intent browser = shadowOf(reader.get()).getNextStartedActivity();
        // Other activities may start first, so the loop drains started intents until the
        // ACTION_VIEW one.
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(reader.get()).getNextStartedActivity(); // skips permission requests
        }
        assertEquals("http://example.org/news", browser.getDataString());

        // An empty open_ayat with numSura 3 and numAyat 7 must move the pager to item 2 and select
        // 3:7. The 2000 ms idle lets the pager scroll and the selection settle.
        reader.newIntent(new Intent().putExtra("open_ayat", "").putExtra("numSura", 3).putExtra("numAyat", 7));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(2, ((ViewPager) reader.get().findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(highlighted(reader.get(), 3, 7));
    }

    @Test
    public void j07_quickAccessJumpsToAyat() {
        SuraListActivity home = startHome();
        FloatingNavigationView fab = home.findViewById(R.id.fab);
        fab.performClick();
        // The menu item is fired directly after the FAB opens its navigation view, which opens the
        // quick access dialog.
        fab.getMenu().performIdentifierAction(R.id.nav_quick_access, 0);
        JobTestSupport.idle();
        // From home, one sura press and three ayat presses are expected to open 2:3 (pager item
        // 1). From the reader, two and five presses are expected to land on 3:5. The dialog's
        // starting values differ between the two hosts.
        pick(home, 1, 3);
        MainActivity reader = openReader(home).get();
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(highlighted(reader, 2, 3));

        reader.findViewById(R.id.quickaccessQuickBtn).performClick();
        JobTestSupport.idle();
        pick(reader, 2, 5);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(highlighted(reader, 3, 5));
    }

    /** In the quick access dialog: presses sura + and ayat + the given times, then OK. */
    private static void pick(FragmentActivity host, int suraPlus, int ayatPlus) {
        // The dialog is found by its fragment tag, so it must already be shown, which the idle
        // after opening ensures.
        View dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("quick_access_dialog")).getView();
        for (int i = 0; i < suraPlus; i++) dialog.findViewById(R.id.startPlusBtn).performClick();
        for (int i = 0; i < ayatPlus; i++) dialog.findViewById(R.id.endPlusBtn).performClick();
        dialog.findViewById(R.id.okBtn).performClick();
        JobTestSupport.idle();
    }

    /** Launches the app with the extra and returns what the home screen started from it. */
    private Intent launchWith(String extra, String value) {
        // Each launch builds a fresh splash from the launcher intent with one extra. follow moves
        // on to the home screen it starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra(extra, value);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        SuraListActivity home = JobTestSupport.follow(splash, SuraListActivity.class);
        // 600 ms lets the home screen act on the extra. assertNotNull fails the test if nothing
        // was started.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Starts the reader that {@code from} asked for and lets it move to and select its ayat. */
    private ActivityController<MainActivity> openReader(Activity from) {
        // getNextStartedActivity consumes the intent, so each call must follow exactly one action
        // that starts the reader.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> reader = Robolectric.buildActivity(MainActivity.class, next).setup();
        // 2500 ms lets the reader scroll to its ayat and apply the selection before the checks.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        return reader;
    }

    /** Scrolls the row into the laid-out list, lets its load animation end, and taps its middle. */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The idle completes layout after the scroll and ends the row animation. Without it,
        // findViewByPosition can return null or a moving row.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View row = list.getLayoutManager().findViewByPosition(position);
        JobTestSupport.tapAt(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** Whether the reader shows the ayat's row with the selection background. */
    private static boolean highlighted(MainActivity reader, int sura, int ayat) {
        ViewPager pager = reader.findViewById(R.id.viewpager);
        // The adapter keeps one fragment per sura, indexed from 0, so sura 2 is fragments.get(1).
        SuraFragment fragment = ((MainActivity.PagerAdapter) pager.getAdapter()).fragments.get(sura - 1);
        // The ayat's adapter position is computed as ayat * 2 + 2. For example, ayat 75 binds row
        // 152.
        View row = JobTestSupport.bindRow(SuraFragment.getRecyclerViewOf(fragment), ayat * 2 + 2);
        // Only the selection background is a LayerDrawable, so the type check tells selected rows
        // from others.
        return row.findViewById(R.id.ayat_content_container).getBackground() instanceof LayerDrawable;
    }

    private String key(int id) {
        // Keys come from string resources rather than literals, so a renamed key in resources
        // stays in step with the tests.
        return app.getString(id);
    }
}
