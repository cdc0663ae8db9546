/*
 * Robolectric tests that drive the bookmark and search screens through their views. They cover
 * bookmarking an ayat from the reader, managing bookmarks (with saving to the bookmarks XML file
 * and reading it back) and searching the Quran text. Most tests first wait for the start-up load
 * to write the five default bookmarks, so the counts they check start from five. Simulated
 * restarts drop the helper singletons so the next screen reloads from disk. The private helpers
 * turn list rows into strings like "sura:ayat|note", so that whole lists can be compared in one
 * assertion.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.idleFor;
import static com.selvario.quran.JobTestSupport.openReader;
import static com.selvario.quran.JobTestSupport.pageList;
import static com.selvario.quran.JobTestSupport.snackbarText;
import static com.selvario.quran.JobTestSupport.tapIn;
import static com.selvario.quran.JobTestSupport.text;
import static com.selvario.quran.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andremion.floatingnavigationview.FloatingNavigationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvario.quran.activities.BookmarksActivity;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.fragments.bookmark.AddBookmarkDialogFragment;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;
import com.selvario.qurantranslations.translations.Translation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs J12-J14: bookmark an ayat from the reader, manage the bookmarks, search the text. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksSearchJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test is a fresh process: no sticky events, no helper singletons of an earlier test. */
    @Before
    @After
    public void freshProcess() {
        // Runs both before and after each test, so sticky events and singletons left by one test
        // never reach the next.
        JobTestSupport.resetProcessState();
    }

    @Test
    public void j12_bookmarkAyatFromReader_addDialogThenSavedStarShowsBookmark() {
        // The later count of six only holds once the five defaults are on disk, so the test waits
        // for them before opening the reader.
        awaitStartupBookmarks();
        MainActivity main = openReader(2);
        // Position 3 of the page list is the header of ayat 1, as the assertion on its middle text
        // shows.
        View header = row(pageList(main), 3);
        assertEquals("﴾1﴿", text(header, R.id.headerMidTxt));
        // The star is INVISIBLE rather than GONE while the ayat has no bookmark.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.favoriteBtn).getVisibility());

        tapIn(pageList(main), header.findViewById(R.id.moreBtn));
        // The "more" button opens a popup window, and its add-bookmark item starts
        // BookmarksActivity for this ayat.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_bookmarks_menu_btn).performClick();
        BookmarksActivity bookmarks = JobTestSupport.follow(main, BookmarksActivity.class);
        // The add dialog comes up by itself because the activity was started for a given sura and
        // ayat.
        View add = dialogView(bookmarks, "add_bookmark_fragment");
        assertEquals("Sura 2, ayat 1", text(add, R.id.noteTitleTxt));
        assertEquals("2-Al-Baqara", text(add, R.id.startTxt));
        ((EditText) add.findViewById(R.id.noteEditTxt)).setText("Start of the Cow");
        add.findViewById(R.id.okBtn).performClick();
        JobTestSupport.idle();
        // Five defaults plus the new bookmark make six.
        assertEquals("6 bookmarks", text(bookmarks.getWindow().getDecorView(), R.id.bookmarksCountTxt));
        // Saving first means the back press below finishes at once, instead of showing the "save
        // modifications" question.
        save(bookmarks);
        bookmarks.onBackPressed();
        // The reader only learns about the new bookmark through this result, which then shows the
        // star.
        returnResult(main, bookmarks);

        // The row is fetched again because the list may have rebound its views after the result.
        header = row(pageList(main), 3);
        assertEquals(View.VISIBLE, header.findViewById(R.id.favoriteBtn).getVisibility());

        // The star of a bookmarked ayat shows its bookmark instead of the add dialog.
        tapIn(pageList(main), header.findViewById(R.id.favoriteBtn));
        BookmarksActivity again = JobTestSupport.follow(main, BookmarksActivity.class);
        // A bookmarked ayat opens the list without an add dialog.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("add_bookmark_fragment"));
        // The new 2:1 sorts before the default 2:255, so it is row 0.
        assertEquals("Sura 2, ayat 1|Start of the Cow",
                rowTexts(again.findViewById(R.id.recyclerView), 0, R.id.suraAyatTxt, R.id.noteExcerptTxt));
    }

    @Test
    public void j12_addDialogForAnAyat_deviceRotates_dialogShownOnce() {
        awaitStartupBookmarks();
        Intent start = new Intent(app, BookmarksActivity.class).putExtra("numSura", 2).putExtra("numAyat", 1);
        // setup() takes the activity through create, start and resume, so the add dialog is shown
        // before the rotation.
        ActivityController<BookmarksActivity> bookmarks = Robolectric.buildActivity(BookmarksActivity.class, start).setup();
        // Recreating the activity plays a configuration change: the dialog fragment is restored,
        // and the test checks that it is not added a second time.
        bookmarks.recreate();
        JobTestSupport.idle();
        long dialogs = bookmarks.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddBookmarkDialogFragment).count();
        assertEquals(1, dialogs);
    }

    @Test
    public void j13_manageBookmarks_savedFileReadsBackAfterRestart_tapOpensReader() throws Exception {
        awaitStartupBookmarks();
        SuraListActivity home = JobTestSupport.startHome();
        BookmarksActivity bookmarks = openBookmarks(home);
        RecyclerView list = bookmarks.findViewById(R.id.recyclerView);
        assertEquals("5 bookmarks", text(bookmarks.getWindow().getDecorView(), R.id.bookmarksCountTxt));
        // Rows 0 and 4 are the first and last of the five defaults in sura/ayat order.
        assertEquals("Sura 2, ayat 255|Al-Baqara|Ayat al-Kursi",
                rowTexts(list, 0, R.id.suraAyatTxt, R.id.suraNameTxt, R.id.noteExcerptTxt));
        assertEquals("Sura 67, ayat 1|Al-Mulk|Al-Mulk",
                rowTexts(list, 4, R.id.suraAyatTxt, R.id.suraNameTxt, R.id.noteExcerptTxt));

        // Add 3:2 with the seekbar buttons of the FAB's dialog.
        bookmarks.findViewById(R.id.fab).performClick();
        JobTestSupport.idle();
        View add = dialogView(bookmarks, "add_bookmark_dialog");
        // The FAB dialog starts at 1:1. Two clicks on the start button move the sura from 1 to 3,
        // and one click on the end button moves the ayat from 1 to 2, giving 3:2.
        add.findViewById(R.id.startPlusBtn).performClick();
        add.findViewById(R.id.startPlusBtn).performClick();
        add.findViewById(R.id.endPlusBtn).performClick();
        assertEquals("Sura 3, ayat 2", text(add, R.id.noteTitleTxt));
        ((EditText) add.findViewById(R.id.noteEditTxt)).setText("Family of Imran");
        add.findViewById(R.id.okBtn).performClick();
        JobTestSupport.idle();
        // 3:2 falls between 2:255 and the rest, so it lands at row 1.
        assertEquals("Sura 3, ayat 2|Family of Imran", rowTexts(list, 1, R.id.suraAyatTxt, R.id.noteExcerptTxt));

        // Edit and share the note of 2:255.
        tapChild(list, 0, R.id.notepadBtn);
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("Ayat al-Kursi", text(note.getWindow().getDecorView(), R.id.noteEditTxt));
        ((EditText) note.findViewById(R.id.noteEditTxt)).setText("Throne verse");
        note.findViewById(R.id.shareBtn).performClick();
        // Sharing starts a chooser that wraps the real SEND intent. Its text is the title, a blank
        // line, the note, a blank line and the app's signature.
        Intent chooser = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Sura 2, ayat 255\n\nThrone verse\n\n" + app.getString(R.string.sent_from_appname),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        note.findViewById(R.id.okBtn).performClick();
        JobTestSupport.idle();

        // After the insert, row 2 holds 36:1. Deleting it brings six rows back to five.
        tapChild(list, 2, R.id.deleteBtn); // 36:1
        assertEquals("5 bookmarks", text(bookmarks.getWindow().getDecorView(), R.id.bookmarksCountTxt));

        shadowOf(bookmarks).clickMenuItem(R.id.action_sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice 2 sorts by modification time, so the note edited just before moves to the last
        // row.
        sort.getListView().setItemChecked(2, true); // by modification: the edited one comes last
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobTestSupport.idle();
        assertEquals("Sura 2, ayat 255|Throne verse", rowTexts(list, 4, R.id.suraAyatTxt, R.id.noteExcerptTxt));

        save(bookmarks);
        // The strings include both dates and are sorted, so the comparison after the restart does
        // not depend on the displayed order.
        List<String> saved = describe(list);
        assertEquals(Arrays.asList("2:255|Throne verse", "3:2|Family of Imran", "55:1|Ar-Rahman", "56:1|Al-Waqia",
                "67:1|Al-Mulk"), withoutDates(saved));

        // The app starts again: the list comes back from the saved file.
        forgetSingletons();
        home = JobTestSupport.startHome();
        bookmarks = openBookmarks(home);
        list = bookmarks.findViewById(R.id.recyclerView);
        // Whole strings, dates included, must match, so the dates survive the file round trip as
        // well.
        assertEquals(saved, describe(list));

        // Tapping the sura/ayat text finishes the list with RESULT_OK, and the caller then starts
        // the reader at that ayat.
        tapChild(list, 1, R.id.suraAyatTxt); // 3:2
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).getResultCode());
        returnResult(home, bookmarks);
        Intent reader = shadowOf(home).peekNextStartedActivity();
        assertEquals(3, reader.getIntExtra("numSura", -1));
        assertEquals(2, reader.getIntExtra("numAyat", -1));
        MainActivity main = JobTestSupport.follow(home, MainActivity.class);
        idleFor(1500);
        // Pages are indexed from zero by sura, so sura 3 is page 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * An unversioned file at the old place is moved, backed up and renumbered; a duplicate is refused;
     * an empty note shows the placeholder; back with changes asks, and Save writes the versioned file,
     * which reads back with the empty note and without renumbering again.
     */
    @Test
    public void j13_oldFileEmptyNoteDuplicateAndSaveOnBack() throws Exception {
        // An older version's file takes the place of the defaults.
        awaitStartupBookmarks();
        // Removing the current file and the stored XML version makes the next start look for data
        // in the older format.
        assertTrue(bookmarksFile().delete());
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.last_xml_version)).commit();
        forgetSingletons();
        // The file goes to the default folder, not the resources folder that bookmarksFile()
        // points at.
        File old = new File(Utils.getDefaultRep(app), "thenoblequran_bookmarks.xml");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), ("<?xml version='1.0' encoding='UTF-8' ?>\n"
                + "<favorite><surah>0</surah><ayat>3</ayat><note>a</note><date>5</date></favorite>\n"
                + "<favorite><surah>4</surah><ayat>7</ayat><note>b</note><date>6</date><modified>9</modified></favorite>\n")
                .getBytes(StandardCharsets.UTF_8));
        SuraListActivity home = JobTestSupport.startHome();
        BookmarksActivity bookmarks = openBookmarks(home);
        RecyclerView list = bookmarks.findViewById(R.id.recyclerView);
        // The old file numbered suras and ayat from zero. Surah 0 ayat 3 shows as 1:4, and surah 4
        // ayat 7 as 5:7.
        assertEquals(Arrays.asList("1:4|a", "5:7|b"), rows(list));
        File backup = new File(bookmarksFile().getParentFile(), "thenoblequran_bookmarks.xml_0.bak");
        // The backup still holds the zero-based content and is written in the background, hence
        // the polling.
        waitFor(() -> read(backup).contains("<surah>0</surah>"));

        bookmarks.findViewById(R.id.fab).performClick();
        JobTestSupport.idle();
        View add = dialogView(bookmarks, "add_bookmark_dialog");
        // Three clicks on the end button move the ayat from 1 to 4, giving 1:4, which already
        // exists.
        for (int i = 0; i < 3; i++) add.findViewById(R.id.endPlusBtn).performClick();
        assertEquals("Sura 1, ayat 4", text(add, R.id.noteTitleTxt));
        add.findViewById(R.id.okBtn).performClick();
        idleFor(300);
        assertEquals(app.getString(R.string.bookmark_exists), snackbarText(bookmarks));
        // The duplicate is refused, so the count stays at the two imported bookmarks.
        assertEquals("2 bookmarks", text(bookmarks.getWindow().getDecorView(), R.id.bookmarksCountTxt));

        bookmarks.findViewById(R.id.fab).performClick();
        JobTestSupport.idle();
        // Pressing OK on an untouched FAB dialog adds 1:1 with no note.
        dialogView(bookmarks, "add_bookmark_dialog").findViewById(R.id.okBtn).performClick(); // 1:1, empty note
        JobTestSupport.idle();
        // An empty note is shown as the " --- " placeholder, not as a blank.
        assertEquals(Arrays.asList("1:1| --- ", "1:4|a", "5:7|b"), rows(list));

        bookmarks.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.save_modifications_before_quitting),
                text(ask.getWindow().getDecorView(), android.R.id.message));
        // The positive button is Save, so the activity writes the file and finishes.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobTestSupport.idle();
        assertTrue(bookmarks.isFinishing());
        // Each saved entry carries the version attribute. Both the opening and the closing tags
        // are counted, so the wait ends only once all three entries are written.
        waitFor(() -> count(read(bookmarksFile()), "<favorite version=\"1.0\">") == 3
                && count(read(bookmarksFile()), "</favorite>") == 3);

        forgetSingletons();
        List<String> reread = new ArrayList<>();
        for (Bookmark b : BookmarkHelper.getInstance(app).getBookmarks(true)) reread.add(describe(b));
        // 1:4 keeps creation date 5, and since it had no modified date, modified equals creation.
        // 5:7 keeps 6 and 9. The values are not renumbered a second time.
        assertEquals(Arrays.asList("1:4|a|5|5", "5:7|b|6|9"), reread.subList(1, 3));
        // The new 1:1 has an empty note and a current date, so only its prefix is checked.
        assertTrue(reread.get(0).startsWith("1:1||"));
    }

    @Test
    public void j14_searchTranslation_countHighlightTapOpensReader_lastSearchComesBack() throws Exception {
        // The sample translation is copied in under the app's default translation file name, so
        // the translation search has text to read.
        try (OutputStream out = app.openFileOutput(app.getString(R.string.default_translation_file), 0)) {
            out.write(Files.readAllBytes(new File("stubs/content/example-user/svr/master/translations/en.sample.txt").toPath()));
        }
        SuraListActivity home = JobTestSupport.startHome();
        View dialog = openSearch(home);
        assertEquals(app.getString(R.string.search_translation), ((Spinner) dialog.findViewById(R.id.niceSpinner)).getSelectedItem());
        EditText query = dialog.findViewById(R.id.editText);
        query.setText("Merciful");
        // The keyboard's GO action starts the search, just as the search button does.
        query.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The search runs off the main thread, and the test waits until its progress bar is
        // hidden.
        awaitSearch(dialog);

        // 1:1 and 1:3, and the basmala (ayat 0) of the 112 other suras.
        assertEquals("Found: 114", text(dialog, R.id.foundTxt));
        RecyclerView results = dialog.findViewById(R.id.recyclerViewSearch);
        // Each result takes two rows, a header and the text: 114 × 2 = 228.
        assertEquals(228, results.getAdapter().getItemCount());
        assertEquals("﴾3﴿", text(row(results, 2), R.id.headerMidTxt));
        TextView translation = row(results, 3).findViewById(R.id.translationTxt);
        assertEquals("the most gracious, the most merciful,", translation.getText().toString());
        // The query "Merciful" highlights the lowercase "merciful", so matching ignores case.
        assertEquals("merciful", highlighted(translation));

        JobTestSupport.tapRow(results, 3);
        idleFor(500);
        Intent reader = shadowOf(home).peekNextStartedActivity();
        assertEquals(1, reader.getIntExtra("numSura", -1));
        assertEquals(3, reader.getIntExtra("numAyat", -1));
        MainActivity main = JobTestSupport.follow(home, MainActivity.class);
        idleFor(1500);
        // Sura 1 opens on page 0.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        dialog = openSearch(home);
        // Reopening the dialog restores the last query, its count and its results, without
        // searching again.
        assertEquals("Merciful", text(dialog, R.id.editText));
        assertEquals("Found: 114", text(dialog, R.id.foundTxt));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.foundTxt).getVisibility());
        assertEquals(228, ((RecyclerView) dialog.findViewById(R.id.recyclerViewSearch)).getAdapter().getItemCount());
    }

    @Test
    public void j14_searchArabicAndTransliteration_withAndWithoutDiacritics_emptyQuery() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.transcription_style_key), "2").commit(); // ALA-LC: "raḥmani"
        SuraListActivity home = JobTestSupport.startHome();
        View dialog = openSearch(home);
        Spinner type = dialog.findViewById(R.id.niceSpinner);
        EditText query = dialog.findViewById(R.id.editText);
        View noDiacritics = dialog.findViewById(R.id.checkbox);

        type.setSelection(0);
        query.setText("الرحمن");
        dialog.findViewById(R.id.searchImg).performClick();
        awaitSearch(dialog);
        // With diacritics compared, the bare query matches nothing, and the results container
        // stays hidden.
        assertEquals("Found: 0", text(dialog, R.id.foundTxt));
        assertEquals(View.GONE, dialog.findViewById(R.id.container).getVisibility());

        // The checkbox turns diacritics off, so the same query now matches the basmala of every
        // sura that has one, plus 1:1.
        noDiacritics.performClick();
        dialog.findViewById(R.id.searchImg).performClick();
        awaitSearch(dialog);
        assertEquals("Found: 114", text(dialog, R.id.foundTxt));
        RecyclerView results = dialog.findViewById(R.id.recyclerViewSearch);
        // Row 1 is the text row of the first result.
        TextView arabic = row(results, 1).findViewById(R.id.arabicTxt);
        assertEquals("بسم الله الرحمن الرحيم", arabic.getText().toString());
        // Only the matched word is highlighted, not the whole ayat.
        assertEquals("الرحمن", highlighted(arabic));

        type.setSelection(1); // no-diacritics still on: "rahman" finds "raḥmani"
        query.setText("rahman");
        dialog.findViewById(R.id.searchImg).performClick();
        awaitSearch(dialog);
        assertEquals("Found: 114", text(dialog, R.id.foundTxt));

        // A blank query starts no search; the shown result stays.
        query.setText("  ");
        dialog.findViewById(R.id.searchImg).performClick();
        // The progress bar is checked right after the click, before any idling, so a search that
        // was started would already be showing it.
        assertEquals(View.GONE, dialog.findViewById(R.id.smoothProgress).getVisibility());
        JobTestSupport.idle();
        assertEquals("Found: 114", text(dialog, R.id.foundTxt));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.container).getVisibility());

        // The keyboard's key, labelled by the dialog, sends the action id given with the label.
        query.setText("rahman");
        EditorInfo ime = new EditorInfo();
        // onCreateInputConnection fills ime.actionId with the dialog's own action id. Sending that
        // id must start a search, as the visible progress bar shows.
        query.onCreateInputConnection(ime).performEditorAction(ime.actionId);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.smoothProgress).getVisibility());
        // Waiting here lets the search end before the test finishes.
        awaitSearch(dialog);
    }

    // ---------------------------------------------------------------- steps

    private static void forgetSingletons() {
        // These four classes keep static instances. Clearing them is what lets a later screen
        // reread files and preferences.
        JobTestSupport.forgetSingletons(BookmarkHelper.class, SuraHelper.class, TranslationHelper.class, Translation.class);
    }

    private static BookmarksActivity openBookmarks(SuraListActivity home) {
        FloatingNavigationView fab = home.findViewById(R.id.fab);
        // The FAB opens the floating navigation, and its bookmarks item starts BookmarksActivity.
        fab.performClick();
        fab.getMenu().performIdentifierAction(R.id.nav_bookmarks, 0);
        return JobTestSupport.follow(home, BookmarksActivity.class);
    }

    private static View openSearch(SuraListActivity home) {
        FloatingNavigationView fab = home.findViewById(R.id.fab);
        fab.performClick();
        fab.getMenu().performIdentifierAction(R.id.nav_search, 0);
        // The search screen is a dialog fragment, so the test idles until it is attached before
        // looking it up.
        JobTestSupport.idle();
        return dialogView(home, "fragment_search_dialog");
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // If no fragment carries the tag, or it has no view yet, this throws and fails the test.
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished activity's own intent stands in as the request when the caller receives the
        // result.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idleFor(500);
    }

    /** Menu Save: the background save posts its message, shown as a Snackbar. */
    private void save(BookmarksActivity bookmarks) {
        shadowOf(bookmarks).clickMenuItem(R.id.action_save);
        String saved = app.getString(R.string.modifications_saved);
        // The save runs in the background, so the test polls until the Snackbar shows the saved
        // message.
        waitFor(() -> saved.equals(snackbarText(bookmarks)));
    }

    private static void awaitSearch(View dialog) {
        View progress = dialog.findViewById(R.id.smoothProgress);
        // A search is over once its progress bar is hidden again.
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** The application's start-up load (a background task) has written the default bookmarks. */
    private void awaitStartupBookmarks() {
        // The defaults hold five entries, so five closing tags mean the whole file is written.
        waitFor(() -> count(read(bookmarksFile()), "</favorite>") == 5);
    }

    private File bookmarksFile() {
        // The current file lives in the resources folder. The old-format test places its file in
        // the default folder instead.
        return new File(Utils.getResourcesRep(app), "thenoblequran_bookmarks.xml");
    }

    private static String read(File file) {
        try {
            // Any read failure, such as a file not written yet, gives "", so a polled condition is
            // simply false instead of throwing.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static int count(String text, String part) {
        // The split limit of -1 keeps trailing empty pieces, so pieces minus one equals the number
        // of matches. For example, "a</favorite>b</favorite>" splits into three pieces, giving 2.
        // The part is quoted, so it is matched literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @SuppressWarnings("unchecked")
    private static List<String> describe(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Bookmark b : (List<Bookmark>) ((BaseQuickAdapter) list.getAdapter()).getData()) out.add(describe(b));
        Collections.sort(out);
        return out;
    }

    private static String describe(Bookmark b) {
        // Builds "sura:ayat|note|creation|modified", for example "5:7|b|6|9".
        return b.getNumSura() + ":" + b.getNumAyat() + "|" + b.getNote() + "|" + b.getCreationDate() + "|" + b.getModifiedDate();
    }

    private static List<String> withoutDates(List<String> described) {
        List<String> out = new ArrayList<>();
        // The string is cut at the second '|', so "3:2|Family of Imran|10|20" becomes "3:2|Family
        // of Imran".
        for (String s : described) out.add(s.substring(0, s.indexOf('|', s.indexOf('|') + 1)));
        return out;
    }

    /** The rows as shown: "sura:ayat|note excerpt" in list order. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Everything except digits and commas is removed, so "Sura 3, ayat 2" becomes "3,2"
            // and splits into sura 3 and ayat 2.
            String[] sa = rowTexts(list, i, R.id.suraAyatTxt).replaceAll("[^0-9,]", "").split(",");
            out.add(sa[0] + ":" + sa[1] + "|" + rowTexts(list, i, R.id.noteExcerptTxt));
        }
        return out;
    }

    private static String rowTexts(RecyclerView list, int position, int... ids) {
        View row = row(list, position);
        StringBuilder out = new StringBuilder();
        // The texts are joined with '|' in the order of the ids given.
        for (int id : ids) out.append(out.length() > 0 ? "|" : "").append(text(row, id));
        return out.toString();
    }

    private static View row(RecyclerView list, int position) {
        // The list is laid out, scrolled, then laid out again, so that the target position has a
        // view before findViewByPosition is called.
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void layout(View v) {
        // The list is given a fixed 1080×1920 size so that it lays out its children.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static void tapChild(RecyclerView list, int position, int childId) {
        tapIn(list, row(list, position).findViewById(childId));
    }

    /** The text under the red highlight of a search result. */
    private static String highlighted(TextView view) {
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The result must carry exactly one foreground span, and it must be opaque red.
        assertEquals(1, spans.length);
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }
}
