/*
 * Robolectric job tests for downloading and choosing translations, second translations,
 * transcription styles, tajweed colouring, and the effect of settings on the reader. Before each
 * test, a local ContentServer starts on a free port over a temporary folder, and its base URL is
 * published as the system property content.server.base; tests put a base64 JSON translation list
 * there before opening the reader. Navigation goes through start() and returnFrom(), which keep
 * each built ActivityController in a map. This lets covered activities be paused, stopped,
 * restarted and resumed in the system's order, and lets results be handed back. Background work is
 * awaited by polling with waitFor and waitForAlert.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.bindRow;
import static com.selvario.quran.JobTestSupport.clickOk;
import static com.selvario.quran.JobTestSupport.clickPreference;
import static com.selvario.quran.JobTestSupport.preference;
import static com.selvario.quran.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.PreferencesActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.activities.TranslationsActivity;
import com.selvario.quran.fragments.prefs.TranslationFileFragment;
import com.selvario.quran.pojo.preferences.TranslationFile;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.TajweedHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import contentserver.ContentServer;

/** Translations, transliteration, tajweed and settings (J36-J41). */
@RunWith(RobolectricTestRunner.class)
public class TranslationSettingsJobsTest {

    /**
     * The entry's filename "fr.test" appears on the device as fr.test.txt, the name the tests look
     * for in the files directory.
     */
    private static final String FR_ENTRY = "{\"url\":\"https://x.example/translations/fr.test.txt\",\"translator\":\"Testeur\",\"filename\":\"fr.test\"}";
    private static final String EN_ENTRY = "{\"url\":\"https://x.example/translations/en.test.txt\",\"translator\":\"Tester\",\"filename\":\"en.test\"}";
    /**
     * The same text is served as translations/fr.test.txt; its first line is what the reader must
     * show for ayat 1 after it is downloaded or written locally.
     */
    private static final String FR_TEXT = "1|1|Au nom de Dieu, test.\n1|2|Louange a Dieu, test.\n";

    /**
     * JUnit creates the folder for each test and deletes it afterwards, so served content never
     * carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File content;
    private ContentServer server;
    /**
     * Holds only controllers this class built, keyed by activity instance; activities made
     * elsewhere, such as the home screen or recreated ones, are absent and are handled separately.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        JobTestSupport.resetProcessState();
        content = folder.newFolder("content");
        write(content, "translations/fr.test.txt", FR_TEXT);
        // Port 0 lets the server pick any free port; the property below tells the app where to
        // find it.
        server = ContentServer.start(content, 0);
        System.setProperty("content.server.base", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Tests that stop the server restart it before finishing, so this stop always has a
        // running server.
        server.stop();
        JobTestSupport.resetProcessState();
    }

    @Test
    public void j36_downloadedTranslationReplacesTheReadersText() throws Exception {
        // The list must be written before openReader(true), because the home screen pulls it while
        // starting.
        serveList(FR_ENTRY);
        MainActivity reader = openReader(true);
        // "En" is the ayat 1 text of the translation present before any download.
        assertEquals("En", ayatText(reader, 1, R.id.translationTxt));

        reader.findViewById(R.id.translationTxt).performClick();
        TranslationsActivity translations = start(reader, TranslationsActivity.class).get();
        RecyclerView list = translationList(translations);
        View row = bindRow(list, 0);
        assertEquals("Français", ((TextView) row.findViewById(R.id.langTxt)).getText().toString());
        assertEquals("Testeur", ((TextView) row.findViewById(R.id.translatorTxt)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadImg).getVisibility());
        assertEquals(R.drawable.france, rowItem(list, 0).getFlagId());

        JobTestSupport.tapRow(list, 0);
        // The first alert confirms the download, and the second asks whether to use the new
        // translation.
        clickOk(waitForAlert(Utils.htmlize(translations.getString(R.string.download_translation_file, "Français", "Testeur")).toString()));
        clickOk(waitForAlert(translations.getString(R.string.use_translation_question)));
        waitFor(translations::isFinishing);
        // forResult is true because the translations screen was started for a result, which is
        // what makes the reader switch to French.
        reader = returnFrom(translations, reader, true);

        assertEquals("Au nom de Dieu, test.", ayatText(reader, 1, R.id.translationTxt));
        assertEquals("fr", Utils.getSelectedLang(reader));
    }

    @Test
    public void j36_failedDownloadShowsItsMessage() throws Exception {
        // No server list: the screen offers the app's built-in list (translations_available).
        MainActivity reader = openReader(false);
        reader.findViewById(R.id.translationTxt).performClick();
        TranslationsActivity translations = start(reader, TranslationsActivity.class).get();
        RecyclerView list = translationList(translations);
        // With no list on the server, the row count equals the built-in array.
        assertEquals(translations.getResources().getStringArray(R.array.translations_available).length, list.getAdapter().getItemCount());
        int german = rowOf(list, "de.bubenheim.txt");

        JobTestSupport.tapRow(list, german);
        clickOk(waitForAlert(Utils.htmlize(translations.getString(R.string.download_translation_file, "Deutsch", "bubenheim")).toString()));
        // The server is running but has no German file, so the download fails with the
        // server-error message.
        clickOk(waitForAlert("responseFromServerError"));

        // The second attempt runs with the server stopped, so the failure takes the not-connected
        // path instead.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
        JobTestSupport.tapRow(list, german);
        clickOk(waitForAlert(Utils.htmlize(translations.getString(R.string.download_translation_file, "Deutsch", "bubenheim")).toString()));
        waitForAlert(translations.getString(R.string.not_connected));
        // After the failed download, no partial file is left in the files directory.
        assertFalse(new File(translations.getFilesDir(), "de.bubenheim.txt").exists());
        // The server is restarted so that tearDown has a running server to stop.
        server = ContentServer.start(content, 0);
    }

    @Test
    public void j36_downloadEndingWhileAwayIsOfferedOnReturn() throws Exception {
        serveList(FR_ENTRY);
        MainActivity reader = openReader(true);
        reader.findViewById(R.id.translationTxt).performClick();
        ActivityController<TranslationsActivity> screen = start(reader, TranslationsActivity.class);
        TranslationsActivity translations = screen.get();
        JobTestSupport.tapRow(translationList(translations), 0);
        waitForAlert(Utils.htmlize(translations.getString(R.string.download_translation_file, "Français", "Testeur")).toString())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.pause().stop(); // the user leaves before the download ends
        File file = new File(translations.getFilesDir(), "fr.test.txt");
        // FR_TEXT is all ASCII, so its character count equals the byte length of the finished
        // file.
        waitFor(() -> file.length() == FR_TEXT.length());
        // The short sleep and the idle let the download finish its main-thread follow-up while the
        // screen is still stopped, so the question can appear only on return.
        Thread.sleep(200);
        JobTestSupport.idle();

        // The question about using the translation must show after restart and resume, even though
        // the download ended while the screen was stopped.
        screen.restart().resume();
        waitForAlert(translations.getString(R.string.use_translation_question));
    }

    @Test
    public void j36_turnedScreenShowsOneList() {
        MainActivity reader = openReader(false);
        reader.findViewById(R.id.translationTxt).performClick();
        // recreate() stands in for a screen rotation; a single child in the container shows that
        // the list fragment is not added a second time.
        TranslationsActivity translations = start(reader, TranslationsActivity.class).recreate().get();
        assertEquals(1, ((ViewGroup) translations.findViewById(R.id.fragmentContainer)).getChildCount());
    }

    @Test
    public void j37_newServerTranslationOfferedAtStart() {
        // What an earlier start stored; the server list now also has a new English translation.
        String earlier = list(FR_ENTRY);
        // The stored list has only the French entry and the server has French and English, so
        // English counts as new.
        prefs().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.last_base64_translations_key), earlier).commit();
        serveList(FR_ENTRY, EN_ENTRY);
        grantStorage();
        MainActivity reader = openReader(true);

        AlertDialog offer = waitForAlert(Utils.htmlize(reader.getString(R.string.one_new_translation_for_y_lang, "English")
                + "<br><br>" + reader.getString(R.string.open_translation_manager_question)).toString());
        // Declining the offer turns off further offers, which the test sees as the stored flag
        // becoming false.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JobTestSupport.idle();
        // The default of true makes a missing key fail the check.
        assertFalse(prefs().getBoolean(reader.getString(R.string.show_new_translations_available_dialog_key), true));
    }

    @Test
    @Config(qualifiers = "fr")
    public void j37_translationInUsersLanguageOfferedAtStart() {
        // A French device: the language is French, but the French default file isn't on the
        // device, so the English default is read.
        serveList(FR_ENTRY);
        grantStorage();
        MainActivity reader = openReader(true);
        assertEquals("fr", Utils.getSelectedLang(reader));

        AlertDialog offer = waitForAlert(Utils.htmlize(reader.getString(R.string.one_translation_available_in_x_language, "Français")
                + "<br><br>" + reader.getString(R.string.open_translation_manager_question)).toString());
        // Accepting opens the translations screen filtered to the device language, "fr".
        clickOk(offer);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(TranslationsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fr", next.getStringExtra("lang"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void j37_newTranslationOfTheSavedLanguageOpensThatLanguage() {
        // A French device reading in English: only English has a new translation.
        prefs().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.lang_key), "en")
                .putString(RuntimeEnvironment.getApplication().getString(R.string.last_base64_translations_key), list(FR_ENTRY)).commit();
        // The saved language is English, so the new English translation is offered even on a
        // French device.
        serveList(FR_ENTRY, EN_ENTRY);
        grantStorage();
        MainActivity reader = openReader(true);

        clickOk(waitForAlert(Utils.htmlize(reader.getString(R.string.one_new_translation_for_y_lang, "English")
                + "<br><br>" + reader.getString(R.string.open_translation_manager_question)).toString()));
        assertEquals("en", shadowOf(reader).getNextStartedActivity().getStringExtra("lang"));
    }

    @Test
    public void j38_secondTranslationFromSettingsThenNone() throws Exception {
        serveList(FR_ENTRY);
        // A file written straight into the files directory is treated as already downloaded, so no
        // download dialog appears.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "fr.test.txt").toPath(), FR_TEXT.getBytes(StandardCharsets.UTF_8));
        MainActivity reader = openReader(true);
        // null means the second-translation view, or one of its parents, is hidden.
        assertNull(ayatText(reader, 1, R.id.translation2Txt));

        reader = chooseSecondTranslation(reader, "fr.test.txt");
        assertEquals("En", ayatText(reader, 1, R.id.translationTxt));
        assertEquals("Au nom de Dieu, test.", ayatText(reader, 1, R.id.translation2Txt));

        // "-1" names the none row, which ends the second translation.
        reader = chooseSecondTranslation(reader, "-1");
        assertEquals("En", ayatText(reader, 1, R.id.translationTxt));
        assertNull(ayatText(reader, 1, R.id.translation2Txt));
    }

    @Test
    public void j38_secondTranslationDownloadedButNotUsedKeepsTheNoneRow() {
        serveList(FR_ENTRY);
        MainActivity reader = openReader(true);
        reader.findViewById(R.id.prefsQuickBtn).performClick();
        PreferencesActivity settings = start(reader, PreferencesActivity.class).get();
        clickPreference(settings, R.string.secondary_lang_key);
        TranslationsActivity translations = start(settings, TranslationsActivity.class).get();
        RecyclerView list = translationList(translations);
        JobTestSupport.tapRow(list, rowOf(list, "fr.test.txt"));
        clickOk(waitForAlert(Utils.htmlize(translations.getString(R.string.download_translation_file, "Français", "Testeur")).toString()));
        // The secondary-use question is declined, so the file is downloaded but not selected.
        waitForAlert(translations.getString(R.string.use_secondary_translation_question)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JobTestSupport.idle();

        // After a declined download, row 0 is still the none row ("-1").
        assertEquals("-1", rowItem(list, 0).getTranslationFileName());
    }

    @Test
    public void j39_eachTranscriptionStyleChangesTheLines() {
        MainActivity reader = openReader(false);
        String[] styles = reader.getResources().getStringArray(R.array.transcription_style_array);
        List<String> lines = new ArrayList<>();
        // Styles are chosen from last to first and each line is inserted at the front, so
        // lines.get(i) ends up holding the text for style i.
        for (int style = styles.length - 1; style >= 0; style--) {
            reader.findViewById(R.id.transcriptStyleTxt).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Selecting item style in the dialog list, then confirming, stores that index as a
            // string in the transcription style setting.
            dialog.getListView().performItemClick(null, style, style);
            clickOk(dialog);
            assertEquals(String.valueOf(style), prefs().getString(reader.getString(R.string.transcription_style_key), null));
            lines.add(0, ayatText(reader, 1, R.id.transcriptionTxt));
        }
        assertEquals("En_transcription", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("bismi"));
        // Five distinct lines show that the array has five styles and that each one changes the
        // text.
        assertEquals(lines.toString(), 5, new HashSet<>(lines).size());
    }

    @Test
    public void j40_tajweedColoursTheArabicText() {
        MainActivity reader = openReader(false);
        // With tajweed off, the Arabic text has no colour spans.
        assertEquals(0, spans(reader).length);

        DialogFragment tajweed = openTajweed(reader);
        ((Switch) tajweed.getView().findViewById(R.id.tajweedSwitch)).setChecked(true);
        tajweed.getView().findViewById(R.id.closeBtn).performClick();
        JobTestSupport.idle();
        // assets/tajweed2.txt: 1-1|0*1*a (rule a = colour index 1)
        ForegroundColorSpan[] spans = spans(reader);
        // One rule at one range gives exactly one span, coloured with rule colour index 1.
        assertEquals(1, spans.length);
        assertEquals(TajweedHelper.getRulesColor(reader)[1], spans[0].getForegroundColor());

        tajweed = openTajweed(reader);
        // Row 1 of the rule list is opened in the picker, the rule behind the existing span.
        JobTestSupport.tapRow(tajweed.getView().findViewById(R.id.recyclerView), 1);
        ColorPicker picker = tajweed.getView().findViewById(R.id.picker);
        picker.setColor(0xFF0000FF);
        int chosen = picker.getColor();
        tajweed.getView().findViewById(R.id.okBtn).performClick();
        tajweed.getView().findViewById(R.id.closeBtn).performClick();
        JobTestSupport.idle();
        // The new colour differs from the old one, so the next check proves that the span was
        // recoloured.
        assertNotEquals(spans[0].getForegroundColor(), chosen);
        assertEquals(chosen, spans(reader)[0].getForegroundColor());

        tajweed = openTajweed(reader);
        ((Switch) tajweed.getView().findViewById(R.id.tajweedSwitch)).setChecked(false);
        tajweed.getView().findViewById(R.id.closeBtn).performClick();
        JobTestSupport.idle();
        // Turning tajweed off removes every colour span.
        assertEquals(0, spans(reader).length);
    }

    @Test
    public void j41_settingsRedrawOrRecreateTheReader() {
        MainActivity reader = openReader(false);
        assertEquals("En", ayatText(reader, 1, R.id.translationTxt));

        reader.findViewById(R.id.prefsQuickBtn).performClick();
        PreferencesActivity settings = start(reader, PreferencesActivity.class).get();
        // Clicking this preference turns the translation text off; after returning, the reader
        // hides it.
        clickPreference(settings, R.string.translation_text_key);
        clickPreference(settings, R.string.arabic_font_key);
        // The font editor is a framework AlertDialog, not the AppCompat one imported by this
        // class.
        ListView fontList = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Font row 1 maps to "2.ttf", which is checked on the reader below.
        fontList.getAdapter().getView(1, null, fontList).performClick();
        JobTestSupport.idle();
        MainActivity sameReader = returnFrom(settings, reader, false);

        // These settings redraw the reader in place, so the same instance comes back.
        assertSame(reader, sameReader);
        assertNull(ayatText(reader, 1, R.id.translationTxt));
        assertSame(Utils.getFaceFromName(reader, "2.ttf"), ayatView(reader, 1, R.id.arabicTxt).getTypeface());

        reader.findViewById(R.id.prefsQuickBtn).performClick();
        settings = start(reader, PreferencesActivity.class).get();
        clickPreference(settings, R.string.dark_theme_key);
        android.app.AlertDialog themes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Theme item 1 selects the dark theme.
        themes.getListView().performItemClick(null, 1, 1);
        JobTestSupport.idle();
        // The theme change can recreate settings too, so the resumed settings instance is looked
        // up instead of reusing the old reference.
        MainActivity recreated = returnFrom(resumed(PreferencesActivity.class), reader, false);

        assertNotSame(reader, recreated);
        // Each theme's background is resolved from defaultBgColor and compared, because the
        // recreated reader's theme cannot be compared directly.
        assertEquals(background(new ContextThemeWrapper(recreated, R.style.DarkTheme)), background(recreated));
        assertNotEquals(background(new ContextThemeWrapper(recreated, R.style.LightTheme)), background(recreated));
    }

    @Test
    public void j41_languageFromSettingsReloadsTheReader() throws Exception {
        // With the German file already on the device, choosing it needs no download dialog.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "de.bubenheim.txt").toPath(),
                "1|1|Im Namen Allahs, test.\n".getBytes(StandardCharsets.UTF_8));
        MainActivity reader = openReader(false);

        reader.findViewById(R.id.prefsQuickBtn).performClick();
        PreferencesActivity settings = start(reader, PreferencesActivity.class).get();
        clickPreference(settings, R.string.lang_key);
        TranslationsActivity translations = start(settings, TranslationsActivity.class).get();
        RecyclerView list = translationList(translations);
        JobTestSupport.tapRow(list, rowOf(list, "de.bubenheim.txt"));
        waitFor(translations::isFinishing);
        settings = returnFrom(translations, settings, true);
        // The language summary shows the chosen language's display name.
        assertEquals("Deutsch", preference(settings, R.string.lang_key).getSummary());
        // A language change recreates the reader, so the resumed instance is returned and differs
        // from the old one.
        MainActivity recreated = returnFrom(settings, reader, false);

        assertNotSame(reader, recreated);
        assertEquals("Im Namen Allahs, test.", ayatText(recreated, 1, R.id.translationTxt));
    }

    // ---------------------------------------------------------------------------------------------

    private static SharedPreferences prefs() {
        // These are the same default preferences that the app reads.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        // Creates any subfolders in the path so nested served files can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String list(String... entries) {
        // Joins the entries into a JSON array and base64-encodes its UTF-8 bytes, the form the app
        // reads from the server and stores.
        return Base64.encodeToString(("[" + String.join(",", entries) + "]").getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /** The server's translation list (base64 JSON, the path the app asks for). */
    private void serveList(String... entries) {
        try {
            // Wraps any write failure in an AssertionError so callers need no throws clause.
            write(content, "example-user/svr/master/trans", list(entries));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** As on a device where the app holds storage access (API 28 and lower). */
    private static void grantStorage() {
        // Grants storage access on the application through its shadow, before the reader starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home screen (with the server lists pulled when asked), then the first sura in the reader. */
    private MainActivity openReader(boolean pullLists) {
        if (pullLists) {
            // The system's sticky connectivity broadcast, which the home screen answers by pulling
            // the server lists.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        SuraListActivity home = JobTestSupport.startHome();
        // The home screen pulls the lists in the background; this waits until the translation list
        // has been set.
        if (pullLists) waitFor(() -> TranslationHelper.AVAILABLE_TRANSLATIONS != null);
        JobTestSupport.tapRow(home.findViewById(R.id.recyclerView), 0);
        // The reader opens on the first sura from the intent recorded by the home screen's row
        // tap.
        return start(home, MainActivity.class).get();
    }

    /** Starts the activity that {@code from} asked for last, as the system does: {@code from} stops. */
    private <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        // getNextStartedActivity() consumes the recorded intent, so each start uses the latest
        // request once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The caller is paused before the new activity is set up and stopped after it, the order
        // the system uses; only callers this class built have a controller to do this.
        if (controllers.containsKey(from)) controllers.get(from).pause();
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        // The new controller is recorded so the activity can later be paused, stopped or
        // restarted.
        controllers.put(controller.get(), controller);
        if (controllers.containsKey(from)) controllers.get(from).stop();
        JobTestSupport.idle();
        return controller;
    }

    /**
     * Leaves {@code closing} (finished, or closed by back) for {@code to}, handing on its result
     * when it was started for one. Returns the resumed activity of {@code to}'s class, which may be
     * a recreated one.
     */
    private <T extends Activity> T returnFrom(Activity closing, T to, boolean forResult) {
        // Finishing first means that the later pause runs on a finishing activity, as it does
        // after a back press.
        closing.finish();
        if (controllers.containsKey(closing)) {
            controllers.get(closing).pause();
        } else {
            // Activities without a controller here, such as recreated ones, are paused through the
            // instrumentation.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(closing);
        }
        // The target must have been built by start(), because its controller is needed to restart
        // it.
        ActivityController<?> back = controllers.get(to).restart();
        if (forResult) {
            // The closing activity's result code and intent are delivered to the target between
            // restart and resume, which is when the system delivers results.
            shadowOf(to).receiveResult(closing.getIntent(), shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
        }
        back.resume();
        JobTestSupport.idle();
        // The resumed instance of the target's class is returned, which may be a new object made
        // by recreation.
        @SuppressWarnings("unchecked") T now = (T) resumed(to.getClass());
        return now;
    }

    /** The resumed activity of this class, e.g. the one that recreate() made. */
    private static <T extends Activity> T resumed(Class<T> type) {
        // Returns the first resumed instance of the class, or throws when there is none.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (type.isInstance(a)) return type.cast(a);
        }
        throw new AssertionError("no resumed " + type.getSimpleName());
    }

    /** Settings -> second translation -> the row of this file -> back to the reader. */
    private MainActivity chooseSecondTranslation(MainActivity reader, String fileName) {
        reader.findViewById(R.id.prefsQuickBtn).performClick();
        PreferencesActivity settings = start(reader, PreferencesActivity.class).get();
        clickPreference(settings, R.string.secondary_lang_key);
        TranslationsActivity translations = start(settings, TranslationsActivity.class).get();
        // The action bar title confirms the screen opened in second-translation mode.
        assertEquals(translations.getString(R.string.second_translation), translations.getSupportActionBar().getTitle());
        RecyclerView list = translationList(translations);
        JobTestSupport.tapRow(list, rowOf(list, fileName));
        waitFor(translations::isFinishing);
        // Settings receives the translations screen's result; then settings is closed back to the
        // reader.
        returnFrom(translations, settings, true);
        return returnFrom(resumed(PreferencesActivity.class), reader, false);
    }

    private static RecyclerView translationList(TranslationsActivity translations) {
        // The translation list is the first child of the fragment container.
        return (RecyclerView) ((ViewGroup) translations.findViewById(R.id.fragmentContainer)).getChildAt(0);
    }

    private static TranslationFile rowItem(RecyclerView list, int position) {
        return ((TranslationFileFragment.TranslationFileAdapter) list.getAdapter()).getItem(position);
    }

    private static int rowOf(RecyclerView list, String fileName) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A linear scan by file name that throws when no row matches.
            if (rowItem(list, i).getTranslationFileName().equals(fileName)) return i;
        }
        throw new AssertionError("no row " + fileName);
    }

    private static DialogFragment openTajweed(MainActivity reader) {
        reader.findViewById(R.id.tajweedTxt).performClick();
        JobTestSupport.idle();
        // The tajweed dialog fragment is found by the tag under which the reader shows it.
        return (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("fragment_tajweed_dialog");
    }

    private static ForegroundColorSpan[] spans(MainActivity reader) {
        CharSequence arabic = ayatView(reader, 1, R.id.arabicTxt).getText();
        // Plain text that is not Spanned yields an empty array, so a span count of 0 also covers
        // that case.
        return arabic instanceof Spanned ? ((Spanned) arabic).getSpans(0, arabic.length(), ForegroundColorSpan.class) : new ForegroundColorSpan[0];
    }

    private static int background(Context context) {
        TypedValue value = new TypedValue();
        // Resolving with references followed puts the final colour in value.data.
        context.getTheme().resolveAttribute(R.attr.defaultBgColor, value, true);
        return value.data;
    }

    /** The reader's row view of this id for the ayat of the current page, bound as the list binds it. */
    private static TextView ayatView(MainActivity reader, int ayat, int viewId) {
        // Ayat n is at row position n * 2 + 2; for example, ayat 1 is at position 4.
        View row = bindRow(JobTestSupport.currentPage(reader).getView().findViewById(R.id.recyclerView), ayat * 2 + 2);
        return row.findViewById(viewId);
    }

    /** The text of that view, or null when it (or a parent in the row) is hidden. */
    private static String ayatText(MainActivity reader, int ayat, int viewId) {
        TextView view = ayatView(reader, ayat, viewId);
        // Walks from the view up through its parents; any ancestor that is not VISIBLE makes the
        // text count as hidden.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return null;
        }
        return view.getText().toString();
    }

    /** Waits until an alert with this message shows (a loading dialog may lie over it). */
    private static AlertDialog waitForAlert(String message) {
        // A one-element array lets the lambda store the match, since lambdas cannot assign a local
        // variable.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.findViewById(android.R.id.message);
                // Every showing dialog is checked, so a loading dialog shown above the alert does
                // not hide the match; the last match found wins.
                if (d instanceof AlertDialog && d.isShowing() && text != null && message.equals(text.getText().toString())) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        }, () -> {
            StringBuilder shown = new StringBuilder("no alert \"" + message + "\"; showing:");
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                if (d.isShowing()) shown.append(" [").append(text != null ? text.getText() : d.getClass().getSimpleName()).append(']');
            }
            return shown.toString();
        });
        return found[0];
    }
}
