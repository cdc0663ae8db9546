/*
 * Robolectric tests that drive the reader screen through what a user does with it: paging through
 * suras, display settings, the fast-scroll column, the sura header sheet, the ayat popup menu, and
 * the sajda list. Each test opens MainActivity at a sura number with openReader and then reaches
 * rows through the row helper, which scrolls the current page's RecyclerView and idles the main
 * looper until the row is laid out. Gestures are built as hand-made MotionEvents dispatched to the
 * list, so long presses and drags go through the real touch handling rather than direct clicks.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.idleFor;
import static com.selvario.quran.JobTestSupport.openReader;
import static com.selvario.quran.JobTestSupport.pageList;
import static com.selvario.quran.JobTestSupport.tapIn;
import static com.selvario.quran.JobTestSupport.text;
import static com.selvario.quran.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.fragments.dialogs.SajdasFragment;
import com.selvario.quran.fragments.dialogs.SuraThemeRefBottomSheet;
import com.selvario.quran.fragments.sura.SuraFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reader jobs J08-J11 and J15: read a sura, sura information, the ayat menu, the sajda list. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /** Uthmani text of 1:2 as shipped in assets/quran-uthmani.txt. */
    private static final String FATIHA_2 = "ٱلْحَمْدُ لِلَّهِ رَبِّ ٱلْعَٰلَمِينَ";

    /**
     * Expected texts are looked up through this application's resources, so the assertions follow
     * the string resources rather than fixed wording.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetProcessState() {
        JobTestSupport.resetProcessState();
    }

    @Test
    public void j08_readSura_swipeablePagesWithTabsAndAyatTexts() {
        // Pager index is the sura number minus one: sura 1 is page 0, so 114 suras give 114 pages
        // and tab 113 is sura 114.
        MainActivity main = openReader(1);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(114, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(114, tabs.getTabCount());
        // The tab's custom view is not there at once, so waitFor polls until the last tab has one
        // before its two texts are read.
        waitFor(() -> tabs.getTabAt(113).getCustomView() != null);
        View lastTab = tabs.getTabAt(113).getCustomView();
        assertEquals("114 - An-Nas", text(lastTab, R.id.tab_transc));
        assertEquals("١١٤ - الناس", text(lastTab, R.id.tab_arab));

        RecyclerView list = pageList(main);
        // Adapter row 0 of a page is the sura header, which holds title, type and order.
        View header = row(list, 0);
        assertEquals("The Opening", text(header, R.id.surahTitleTxt));
        assertEquals(app.getString(R.string.meccan), text(header, R.id.surahTypeTxt));
        assertEquals("5", text(header, R.id.surahOrderTxt));
        // Ayat n: section header at adapter row 2n+1, content at 2n+2.
        assertEquals("﴾2﴿", text(row(list, 5), R.id.headerMidTxt));
        // By the rule below, row 6 is 2*2+2, the content row of ayat 2, and row 5 its section
        // header.
        View content = row(list, 6);
        assertEquals(FATIHA_2, text(content, R.id.arabicTxt));
        assertEquals("En_transcription", text(content, R.id.transcriptionTxt));
        assertEquals("En", text(content, R.id.translationTxt));

        // A tap on a tab swipes to that sura's page.
        tabs.getTabAt(1).view.performClick();
        // Idling lets the pager settle on the tapped page and lay out that page's list.
        JobTestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        // pageList is called again because the current page changed; the list fetched earlier
        // belongs to sura 1.
        assertEquals("The Cow", text(row(pageList(main), 0), R.id.surahTitleTxt));
        assertEquals(app.getString(R.string.madani), text(row(pageList(main), 0), R.id.surahTypeTxt));
    }

    @Test
    public void j08_displaySettings_simpleArabicWithoutTranscriptionOrTranslation() {
        // commit writes synchronously, so the three switched-off settings are in place before the
        // reader opens and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.quran_style_key), false)
                .putBoolean(app.getString(R.string.transcription_text_key), false)
                .putBoolean(app.getString(R.string.translation_text_key), false)
                .commit();
        MainActivity main = openReader(1);
        View content = row(pageList(main), 6);
        // With the quran style setting off, the Arabic differs from FATIHA_2, and only the Arabic
        // view stays visible.
        assertEquals("الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ", text(content, R.id.arabicTxt));
        assertEquals(View.GONE, content.findViewById(R.id.transcriptionTxt).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.translationTxt).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.arabicTxt).getVisibility());
    }

    @Test
    public void j08_fastScrollColumn_draggedAgainDuringItsFadeOut_staysShown() {
        MainActivity main = openReader(2);
        RecyclerView list = pageList(main);
        // The column is fetched from the current page before the drags, so the later check looks
        // at the same view.
        View column = SuraFragment.getFastScrollView(JobTestSupport.currentPage(main));
        drag(list, MotionEvent.ACTION_CANCEL); // shows the column; 1.5 s after the drag ends it fades out in 500 ms
        // The second drag is posted 1750 ms out, 250 ms into the 500 ms fade that starts 1500 ms
        // after the first drag ends; idling 3000 ms runs past both, so the column stays visible
        // only if the new drag cancelled the fade.
        new Handler(Looper.getMainLooper()).postDelayed(() -> drag(list, MotionEvent.ACTION_MOVE), 1500 + 250);
        idleFor(3000);
        assertEquals(View.VISIBLE, column.getVisibility());
    }

    @Test
    public void j09_tapSuraHeader_opensThemeAndTitleReference() {
        MainActivity main = openReader(2);
        RecyclerView list = pageList(main);
        // Tapping row 0, the header of sura 2, opens the theme and title sheet found below by its
        // type.
        tapIn(list, row(list, 0));

        SuraThemeRefBottomSheet sheet = findFragment(main, SuraThemeRefBottomSheet.class);
        assertNotNull(sheet);
        View view = sheet.requireView();
        assertEquals("2 - Al-Baqara", text(view, R.id.suraTitleTxt));
        assertEquals(app.getString(R.string.title_refers_sura_2), text(view, R.id.titleRefersTxt));
        assertEquals(app.getString(R.string.main_theme_sura_2), text(view, R.id.mainThemeTxt));
    }

    @Test
    public void j10_j11_longPressAyat_copyPutsAyatOnClipboard() {
        MainActivity main = openReader(1);
        RecyclerView list = pageList(main);
        // Row 6 is the content row of ayat 2 of sura 1.
        longPress(list, row(list, 6));

        // The menu is read from the latest popup window the shadow application recorded.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View menu = popup.getContentView();
        assertEquals(app.getString(R.string.add_to_bookmarks), text(menu, R.id.bksTxt));
        menu.findViewById(R.id.copy_menu_btn).performClick();
        // Idling lets the click copy to the clipboard, show the toast and close the popup before
        // the checks.
        JobTestSupport.idle();

        assertEquals(expectedAyatText(), clipboardText());
        assertEquals(app.getString(R.string.ayat_copied), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void j10_j11_moreButton_shareAndLinkOpenChooser() {
        MainActivity main = openReader(1);
        RecyclerView list = pageList(main);

        // moreBtn sits on row 5, the section header of ayat 2, and opens the ayat popup menu.
        tapIn(list, row(list, 5).findViewById(R.id.moreBtn));
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.share_menu_btn).performClick();
        assertEquals(expectedAyatText(), sharedText(main));

        // A fresh tap and a fresh popup are needed for the link, and menu is reassigned to the new
        // popup's content view.
        tapIn(list, row(list, 5).findViewById(R.id.moreBtn));
        menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.link_menu_btn).performClick();
        String link = sharedText(main);
        // The link text is passed as the failure message so a mismatch shows the whole text.
        assertTrue(link, link.startsWith(app.getString(R.string.sura_x_ayat_x, 1, 2) + " - الفاتحة\n\nEn\n\n"));
        assertTrue(link, link.endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void j15_sajdaList_opensTheProstrationAyat() {
        MainActivity main = openReader(1);
        shadowOf(main).clickMenuItem(R.id.action_sajda);
        JobTestSupport.idle();

        SajdasFragment sajdas = findFragment(main, SajdasFragment.class);
        RecyclerView rows = sajdas.requireView().findViewById(R.id.recyclerView);
        // Fifteen sajda rows: the first is 7:206, recommended, and the last, row 14, is 96:19,
        // obligatory.
        assertEquals(15, rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        assertEquals(app.getString(R.string.sura_x_ayat_x, 7, 206), text(first, R.id.sajdaSuraAyatTxt));
        assertEquals(app.getString(R.string.recommended), text(first, R.id.sajdaTypeTxt));
        View last = row(rows, 14);
        assertEquals(app.getString(R.string.sura_x_ayat_x, 96, 19), text(last, R.id.sajdaSuraAyatTxt));
        assertEquals(app.getString(R.string.obligatory), text(last, R.id.sajdaTypeTxt));

        JobTestSupport.tapRow(rows, 14);
        // Idling 500 ms lets the dialog close and the pager jump to the tapped sajda.
        idleFor(500);
        assertNull(findFragment(main, SajdasFragment.class));
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 95 is sura 96, the sura of the last sajda.
        assertEquals(95, pager.getCurrentItem());
        // 19*2+2 = 40 is the content row of ayat 19, which is highlighted with a LayerDrawable
        // background; ayat 18 at row 38 is not, so only the target ayat is marked.
        View selected = row(pageList(main), 19 * 2 + 2);
        assertTrue(selected.findViewById(R.id.ayat_content_container).getBackground() instanceof LayerDrawable);
        assertFalse((row(pageList(main), 18 * 2 + 2).findViewById(R.id.ayat_content_container).getBackground() instanceof LayerDrawable));
    }

    // ---- helpers ----

    private String expectedAyatText() {
        // Title, Arabic, transcription, translation and the sent-from line, separated by blank
        // lines; copy and share are both checked against this same text.
        return app.getString(R.string.sura_x_ayat_x, 1, 2) + "\n\n" + FATIHA_2 + "\n\nEn_transcription\n\nEn\n\n"
                + app.getString(R.string.sent_from_appname);
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // If nothing was copied, getPrimaryClip yields no clip and the chained call throws,
        // failing the test.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String sharedText(MainActivity main) {
        // getNextStartedActivity takes the intent off the recorded queue, so the share and the
        // link each read their own chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Scrolls the adapter position into view (the window lays the list out) and returns its row. */
    private static View row(RecyclerView list, int position) {
        // Idling before the scroll finishes any pending layout; idling after applies the scroll so
        // the row is bound, since findViewByPosition returns null for rows not laid out.
        JobTestSupport.idle();
        list.scrollToPosition(position);
        JobTestSupport.idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        return row;
    }

    private static <T extends Fragment> T findFragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type, or null, which the sajda test uses to
        // check that its dialog has closed.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Touch down, hold past the long-press timeout, release. */
    private static void longPress(RecyclerView list, View target) {
        float[] p = centerIn(list, target);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the target's centre in list coordinates.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Advancing the clock 1000 ms while the finger is down lets the long-press timeout fire
        // before the release.
        idleFor(1000);
        // The release keeps the same down time t so the framework treats it as the end of the same
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0], p[1], 0));
        JobTestSupport.idle();
    }

    /** Touch down, a move past the touch slop, then the given action (a cancel ends the drag). */
    private static void drag(RecyclerView list, int lastAction) {
        long t = SystemClock.uptimeMillis();
        // Fixed coordinates move the finger up 300 px then 100 px more, past the touch slop, so
        // the list takes the gesture as a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, lastAction, 500, 600, 0));
    }

    private static float[] centerIn(RecyclerView list, View target) {
        // The target's own bounds are shifted into the list's coordinates so the event lands on
        // the target; exactCenter gives float coordinates for MotionEvent.
        Rect r = new Rect(0, 0, target.getWidth(), target.getHeight());
        list.offsetDescendantRectToMyCoords(target, r);
        return new float[]{r.exactCenterX(), r.exactCenterY()};
    }
}
