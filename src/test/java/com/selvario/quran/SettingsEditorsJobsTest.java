/*
 * Robolectric tests of the settings screen's editors. The first test opens the reader, opens
 * settings, changes the text size in a seek-bar dialog and the translation colour in a
 * colour-picker dialog, then returns and checks that the reader's rows are redrawn with the new
 * size and colour. The second seeds stored settings on a large screen with Arabic as the language,
 * then checks the editors' defaults and which colour editor is disabled. The third checks that a
 * recycled font row saves the font of its new position. Process state is reset before and after
 * every test.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.preference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.PreferencesActivity;
import com.selvario.quran.activities.SuraListActivity;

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

/** J41: the int editors of the settings screen (text sizes, spacing, colours). */
@RunWith(RobolectricTestRunner.class)
public class SettingsEditorsJobsTest {

    /**
     * Running the reset both before and after each test keeps state left by one test out of the
     * next.
     */
    @Before
    @After
    public void resetProcessState() {
        JobTestSupport.resetProcessState();
    }

    @Test
    public void j41_textSizeAndColourFromSettingsRedrawTheReader() {
        SuraListActivity home = JobTestSupport.startHome();
        JobTestSupport.tapRow(home.findViewById(R.id.recyclerView), 0);
        // The reader is built from the intent the home screen recorded when row 0 was tapped.
        ActivityController<MainActivity> readerController = start(home, MainActivity.class);
        MainActivity reader = readerController.get();
        // The default size is 6, the same value the seek bar shows below, so the translation
        // starts at 6 + 13 = 19 sp.
        assertEquals(sp(reader, 6 + 13), ayatView(reader, R.id.translationTxt).getTextSize(), 0.01f);

        reader.findViewById(R.id.prefsQuickBtn).performClick();
        // The reader pauses before settings is built and stops after it, the order the system uses
        // when one activity covers another, so restarting it later runs its normal return path.
        readerController.pause();
        ActivityController<PreferencesActivity> settingsController = start(reader, PreferencesActivity.class);
        readerController.stop();
        PreferencesActivity settings = settingsController.get();

        AlertDialog sizeDialog = openEditor(settings, R.string.text_size_key);
        // The always-true filter takes the first SeekBar found in the dialog's view tree.
        SeekBar seekBar = JobTestSupport.find(sizeDialog.getWindow().getDecorView(), SeekBar.class, v -> true);
        assertEquals(6, seekBar.getProgress());
        // With 12, the translation should become 12 + 13 = 25 sp and the Arabic text 12 + 20 = 32
        // sp.
        seekBar.setProgress(12);
        sizeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobTestSupport.idle();

        AlertDialog colourDialog = openEditor(settings, R.string.translation_text_color_key);
        ColorPicker picker = JobTestSupport.find(colourDialog.getWindow().getDecorView(), ColorPicker.class, v -> true);
        assertEquals(reader.getColor(R.color.translationColor), picker.getColor());
        picker.setColor(0xFF0000FF);
        // The expected value is read back from the picker rather than taken from the literal that
        // was set, so the later check compares like with like.
        int chosen = picker.getColor();
        colourDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobTestSupport.idle();
        // The text-size summary is checked only after both dialogs have been confirmed and the
        // main looper has run.
        assertEquals("12", preference(settings, R.string.text_size_key).getSummary());

        // Settings is finished and paused, then the reader is restarted and resumed before
        // settings stops and is destroyed, which is the order of a back navigation; the reader's
        // rows are read only after this.
        settings.finish();
        settingsController.pause();
        readerController.restart().resume();
        JobTestSupport.idle();
        settingsController.stop().destroy();

        TextView translation = ayatView(reader, R.id.translationTxt);
        assertEquals(sp(reader, 12 + 13), translation.getTextSize(), 0.01f);
        assertEquals(sp(reader, 12 + 20), ayatView(reader, R.id.arabicTxt).getTextSize(), 0.01f);
        // This guard shows the chosen colour differs from the default, so the next equality proves
        // that the setting was applied.
        assertNotEquals(reader.getColor(R.color.translationColor), chosen);
        assertEquals(chosen, translation.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "large")
    public void j41_editorsShowTheReadersDefaultsAndHideTranscriptionColourForArabic() {
        // commit() writes synchronously, so the values are stored before the settings activity
        // reads them during creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.text_size_key), 11)
                .putString(RuntimeEnvironment.getApplication().getString(R.string.lang_key), "ar").commit();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        // Tablet defaults (SuraAdapter): spacing 4; the Arabic size follows the stored text size.
        assertEquals("4", preference(settings, R.string.arabic_text_spacing_key).getSummary());
        // Only the text size (11) was stored, yet the Arabic size editor shows 11, which shows it
        // falls back to the stored text size.
        assertEquals("11", preference(settings, R.string.arabic_text_size_key).getSummary());
        // With the language set to "ar", the transcription colour editor is disabled while the
        // translation colour editor stays enabled.
        assertFalse(preference(settings, R.string.transcription_text_color_key).isEnabled());
        assertTrue(preference(settings, R.string.translation_text_color_key).isEnabled());
    }

    @Test
    public void j41_fontRowReusedForAnotherFontSavesThatFont() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView fontList = openEditor(settings, R.string.arabic_font_key).getListView();

        // The list hands the row it scrolled off (the first font's) back for the last font.
        View reused = fontList.getAdapter().getView(4, fontList.getAdapter().getView(0, null, fontList), fontList);
        // The row built for position 0 is passed back as the convertView for position 4, so the
        // adapter must rebind both the title and the click action to the fifth font.
        assertEquals("Nastaleeq", ((TextView) reused.findViewById(R.id.title)).getText().toString());
        reused.performClick();
        JobTestSupport.idle();
        // The empty default makes a missing key fail the equality instead of returning null.
        assertEquals("paknastaleeq.ttf", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.arabic_font_key), ""));
    }

    // ---------------------------------------------------------------------------------------------

    private static float sp(Activity activity, int sp) {
        // Converts sp to pixels with the activity's own display metrics, the same unit that
        // TextView.getTextSize() returns.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, activity.getResources().getDisplayMetrics());
    }

    /** Starts the activity that {@code from} asked for last, as the system does. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        // getNextStartedActivity() consumes the last recorded intent; checking its class name
        // catches a tap that opened the wrong screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        JobTestSupport.idle();
        return controller;
    }

    /** Taps the row of this preference on the settings screen; returns the dialog it opened. */
    private static AlertDialog openEditor(PreferencesActivity settings, int keyId) {
        JobTestSupport.clickPreference(settings, keyId);
        // The latest dialog is the one shown most recently; checking isShowing() confirms the tap
        // actually opened it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The reader's row view of this id for ayat 1 of the current page, bound as the list binds it. */
    private static TextView ayatView(MainActivity reader, int viewId) {
        // Row position 4 is bound, the position of ayat 1 under the ayat * 2 + 2 mapping used for
        // reader rows.
        RecyclerView list = JobTestSupport.currentPage(reader).getView().findViewById(R.id.recyclerView);
        return JobTestSupport.bindRow(list, 4).findViewById(viewId);
    }
}
