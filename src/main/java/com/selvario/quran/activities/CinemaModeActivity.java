/*
 * Full-screen, landscape display of the ayah currently being recited, kept in step with the audio
 * service through EventBus. Each AudioState received while playing or paused loads the matching
 * Ayat, which refreshText renders as Arabic, transliteration or translation according to
 * displayType; a null state closes the screen and returns to MainActivity. The player buttons post
 * AudioCmd events back to the service. The hide/show methods share one Handler and the mVisible
 * flag to auto-hide the action bar, controls and system bars, each in two steps 300 ms apart.
 * Picture-in-picture and window-inset padding are set up only on API levels that support them.
 */
package com.selvario.quran.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PictureInPictureParams;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.Rational;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.selvario.arabictranscription.Transliteration;
import com.selvario.arabictranscription.mapping.Mapping;
import com.selvario.quran.R;
import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CinemaModeActivity extends AppCompatActivity {
    /**
     * Bottom player bar, made GONE by hide() and VISIBLE again by mShowPart2Runnable.
     */
    private View mControlsView;
    private TextView mContentTxt;
    private TextView mTitleTxt;
    /**
     * True while the controls are on screen; toggle() reads it to choose between hide() and
     * show().
     */
    private boolean mVisible;
    /**
     * Every delayed runnable goes through this one handler, so removeCallbacks can cancel a
     * pending hide or show step before the opposite one is posted.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            // Returning false leaves the touch unconsumed, so the view still handles its own
            // clicks.
            return false;
        }
    };
    private SharedPreferences prefs;
    /**
     * -1 means no display type has been chosen yet; changeFont and refreshText both treat it like
     * 0.
     */
    private int displayType = 0; //0:Arabic 1:Transcription, 2:Translation
    /**
     * Chooses Uthmani over simple Arabic script in refreshText; the stored preference defaults to
     * true.
     */
    private boolean isUthmaniStyle = false;
    private Transliteration transliterationTool;
    /**
     * Null when the chosen transcription style has no mapping; refreshText then shows the ayah's
     * stored transcription instead of transliterating.
     */
    private Mapping transcriptionMap;
    /**
     * Stays null until the first playing or paused AudioState arrives, so refreshText draws
     * nothing before then.
     */
    private Ayat currentAyat;
    private String lang;
    private EventBus bus = EventBus.getDefault();

    /**
     * Picks the content typeface from displayType and, for translations, from lang; a value
     * outside -1..2 leaves the current typeface in place.
     */
    private void changeFont() {
        switch (displayType) {
            case -1: //Display Pref unchanged
            case 0: //Arabic
                // Defaults to "1.ttf" when no Arabic font has been saved.
                String fileName = prefs.getString(getString(R.string.arabic_font_key), "1.ttf");
                Typeface face = Utils.getFaceFromName(CinemaModeActivity.this, fileName);
                mContentTxt.setTypeface(face);
                break;
            case 1: //Transcription
                Typeface transcriptionFont = Typeface.SERIF;
                mContentTxt.setTypeface(transcriptionFont);
                break;
            case 2: //Translation
                Typeface faceTrans= null;
                // Urdu translations reuse the saved Arabic font file; Bengali, Hindi and all other
                // languages take fixed faces from Utils.getFace.
                switch (lang) {
                    case "ur":
                        faceTrans = Utils.getFaceFromName(this,
                                prefs.getString(getString(R.string.arabic_font_key), "1.ttf"));
                        break;
                    case "bn":
                        faceTrans = Utils.getFace(this, 7);
                        break;
                    case "hi":
                        faceTrans = Utils.getFace(this, 5);
                        break;
                    default:
                        faceTrans = Utils.getFace(this, 1);
                        break;
                }
                mContentTxt.setTypeface(faceTrans);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Landscape is requested only when the device reports landscape support.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            // Any failure is logged only, and the activity continues in its default orientation.
            Utils.log("CinemaModeActivity onCreate exception: " + e);
        }

        //Set top bar color the default (running before setting content view)
        Utils.lollipopBarsTint(this);
        // The theme has to be set before setContentView so the inflated layout picks it up.
        Utils.establishTheme(this);
        setContentView(R.layout.activity_cinema_mode);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The layout starts with the controls showing; the delayedHide(100) posted in onPostCreate
        // then hides them.
        mVisible = true;
        mControlsView = findViewById(R.id.fullscreen_content_controls);
        mContentTxt = (TextView) findViewById(R.id.fullscreen_content);
        mTitleTxt = (TextView) findViewById(R.id.suraAyatTxt);
        // Set up the user interaction to manually show or hide the system UI.
        mContentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isUthmaniStyle = prefs.getBoolean(getString(R.string.quran_style_key), true);
        String transcriptionIndex = prefs.getString(getString(R.string.transcription_style_key), "0");
        // The style index is stored as a string, defaulting to "0", and parsed before the mapping
        // lookup.
        transcriptionMap = Utils.getTranscriptionMapping(Integer.parseInt(transcriptionIndex));
        transliterationTool = new Transliteration();
        if (transcriptionMap != null) {
            transliterationTool.setMapping(transcriptionMap);
        }
        lang = prefs.getString(getString(R.string.lang_key), getString(R.string.default_lang_code));
        // Read before the language overrides below; changeFont runs after them, so the font follows
        // the display type actually shown.
        displayType = prefs.getInt(getString(R.string.cinema_mode_display_key), -1);

        // For Arabic users only the Arabic text is shown, so the display selector is hidden and
        // the type is forced to 0.
        if (lang.equals("ar")) {
            findViewById(R.id.displayTxt).setVisibility(View.GONE);
            displayType = 0;
        }

        //Disable transcription if urdu and farsi
        if((lang.equals("ur") || lang.equals("fa")) && displayType == 1) {
            // Urdu and Farsi have no transcription view, so a saved transcription choice falls
            // back to Arabic.
            displayType = 0;
        }
        // Runs after the overrides above, so the font matches the type actually displayed.
        changeFont();

        //If current display type is not set, display the dialog
        if (displayType == -1) {
            // Only happens while nothing is saved; Cancel leaves the preference unset, so the
            // dialog appears again on the next launch.
            showDisplayDialog(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.pipButton).setOnClickListener(v -> {


                PictureInPictureParams.Builder pipParamsBuilder = new PictureInPictureParams.Builder();
                // The ratio is the decor view's current size, e.g. 1920 x 1080 gives 1920/1080,
                // which is 16:9.
                pipParamsBuilder.setAspectRatio(new Rational(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight())).build();
                enterPictureInPictureMode(pipParamsBuilder.build());
            });
        } else {
            findViewById(R.id.pipButton).setVisibility(View.GONE);
        }

        // Inset padding is applied only on API 30 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setupWindowInsets();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Hiding 100 ms after creation briefly shows the controls first.
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }

    /**
     * Shows a single-choice dialog of display types; pressing OK saves the choice and redraws at
     * once, while Cancel changes nothing.
     */
    public void showDisplayDialog(View view) {

        CharSequence choices[] = new CharSequence[]{getString(R.string.arabic_text), getString(R.string.transcription), getString(R.string.translation)};
        int checkedItem = 0;
        // Preselects the saved type, or Arabic when none is saved.
        checkedItem = prefs.getInt(getString(R.string.cinema_mode_display_key), 0);
        boolean removeTransliteration = false;
        //Disable transcription if urdu and farsi
        if (lang.equals("ur") || lang.equals("fa")) {
            choices = new CharSequence[]{getString(R.string.arabic_text), getString(R.string.translation)};
            removeTransliteration = true;
            // Without the transcription entry, stored type 2 (Translation) sits at list position
            // 1.
            if (checkedItem == 2) { //reassign the translation checkbox
                checkedItem = 1;
            }
        }

        int dialog_theme = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, dialog_theme);
        // Copied to an effectively final local so the anonymous listener can read it.
        boolean finalRemoveTransliteration = removeTransliteration;
        dialogBuilder.setTitle(R.string.display).setSingleChoiceItems(choices, checkedItem, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertDialog alertDialog = (AlertDialog) dialogInterface;
                        ListView listView = alertDialog.getListView();
                        int checkedItemPosition = listView.getCheckedItemPosition();
                        SharedPreferences.Editor editor = prefs.edit();
                        // Turns the list position back into a display type, e.g. an Urdu user
                        // picking "Translation" at position 1 stores 2.
                        if (finalRemoveTransliteration && (checkedItemPosition == 1)) {
                            checkedItemPosition = 2;
                        }
                        editor.putInt(getString(R.string.cinema_mode_display_key), checkedItemPosition);
                        editor.apply();
                        // Applies the new type immediately, so the font, text and hidden controls
                        // update without restarting.
                        refreshText(checkedItemPosition);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        dialogBuilder.create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity subscribes only while started; onResume catches up on anything missed by
        // reading the sticky AudioState.
        if (bus != null && !bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bus != null && bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioStateEvent(AudioState audioState) {
        // A null state, including having no sticky event in onResume, sends the user back to
        // MainActivity.
        if (audioState == null) {
            //Stop and close the app
            quitCinemaMode(null);
        } else {
            // Other states are ignored, so the last ayah stays on screen.
            if (audioState.isPlaying || audioState.isPaused) {
                currentAyat = SuraHelper.getInstance(this).getAyat(audioState.sura, audioState.ayat);
                refreshText();
                String ayatName = String.format(getString(R.string.sura_x_ayat_x), currentAyat.getNumSura(), currentAyat.getNumAyat());
                // Ayah number 0 is titled with the sura alone instead of the sura-and-ayah format.
                if (currentAyat.getNumAyat() == 0) {
                    ayatName = getString(R.string.sura) + " " + currentAyat.getNumSura();
                }
                mTitleTxt.setText(ayatName);
            }
        }
    }

    /**
     * Triggered when pause/play is clicked
     */
    public void playButtonClicked(View view) {
        // Reads the last posted state without waiting for a new event.
        AudioState audioState = bus.getStickyEvent(AudioState.class);
        if (audioState != null) {
            // Play or pause is sent only when the service is running and audio is playing or
            // paused; otherwise the tap only restarts the auto-hide timer.
            if ((audioState.isPaused || audioState.isPlaying) && AudioService.isRunning) {
                if (audioState.isPaused) {
                    AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_PLAY);
                    bus.post(audioCmd);
                } else {
                    AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_PAUSE);
                    bus.post(audioCmd);
                }
            }
        }
        // Restarts the 3 s auto-hide timer so the controls stay up while in use.
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    /**
     * Triggered when previous is clicked
     */
    public void prevButtonClicked(View view) {
        // Posted without checking the audio state; the service decides what to do with it.
        AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_PREV);
        bus.post(audioCmd);
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    /**
     * Triggered when stop is clicked
     */
    public void stopButtonClicked(View view) {
        AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_STOP);
        bus.post(audioCmd);
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    /**
     * Triggered when next is clicked
     */
    public void nextButtonClicked(View view) {
        AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_NEXT);
        bus.post(audioCmd);
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    /**
     * Opens MainActivity positioned at the current ayah and then closes this screen.
     */
    public void quitCinemaMode(View view) {
        Utils.log("quitCinemaMode ==> ");
        Intent bringForwardIntent = new Intent(this, MainActivity.class);
        if (currentAyat != null) {
            Utils.log(currentAyat.getNumSura() + " - " + currentAyat.getNumAyat());
            // The extras are added only once an ayah has been loaded; before that MainActivity
            // opens without a position.
            bringForwardIntent.putExtra("numSura", currentAyat.getNumSura());
            bringForwardIntent.putExtra("numAyat", currentAyat.getNumAyat());
        }
        ContextCompat.startActivity(this, bringForwardIntent, null);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up arrow goes to the declared parent activity instead of going through
            // quitCinemaMode, so no ayah position is passed.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the type, switches the font, redraws the text, then calls hide() to clear the display
     * dialog's effect on the controls.
     */
    public void refreshText(int newDisplayType) {
        displayType = newDisplayType;
        changeFont();
        refreshText();
        hide(); //Trigger refresh display
    }

    /**
     * Builds the text for the current ayah and displayType, then cross-fades it in; if there is no
     * ayah or the type is unknown, the view keeps its old text.
     */
    public void refreshText() {
        Spanned spanned = null;
        if (currentAyat != null) {
            switch (displayType) {
                // -1 falls through to the Arabic branch.
                case -1: //Display type unchanged
                case 0: //Arabic
                    String arabic = isUthmaniStyle ? currentAyat.getArabicUthmani() : currentAyat.getArabicSimple();
                    spanned = new SpannedString(arabic);
                    break;
                case 1: //Transcription
                    String transcription = currentAyat.getArabicSimple();
                    if (transcriptionMap != null) {
                        // Muqattaat letters in the simple Arabic text are swapped for their
                        // replacement value before transliteration, and only when a mapping
                        // exists.
                        String muqattat = SuraHelper.getInstance(this).isMuqattaat(currentAyat);
                        if (muqattat != null) {
                            String replacement = SuraHelper.getInstance(this).muqattaatReplacementValue(muqattat);
                            if (replacement != null) {
                                transcription = transcription.replace(muqattat, replacement);
                            }
                        }
                    }

                    if (transcriptionMap != null) {
                        spanned = new SpannedString(transliterationTool.transcript(transcription));
                    } else {
                        // With no mapping, the ayah's own transcription is shown and parsed as
                        // HTML.
                        spanned = Utils.htmlize(currentAyat.getTranscription());
                    }
                    break;
                case 2: //Translation
                    String translation = currentAyat.getTranslation();
                    spanned = new SpannedString(translation);
                    break;
            }
        }

        // Final copy so the animation listener can use it.
        final Spanned textToShow = spanned;
        if (textToShow != null) {
            // A 200 ms fade-out, then setting the text and a 200 ms fade-in, so each change takes
            // about 400 ms.
            ObjectAnimator hideAnim1 = ObjectAnimator.ofFloat(mContentTxt, "alpha", 1f, 0f);
            hideAnim1.setDuration(200);
            hideAnim1.start();
            hideAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mContentTxt.setText(textToShow);
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(mContentTxt, "alpha", 0f, 1f);
                    animation1.setDuration(200);
                    animation1.start();
                }
            });
        }
    }

    /**
     * Pads views so they are not drawn under the system bars when those bars appear.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private void setupWindowInsets() {
        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.fullscreen_content);

        if (controlsView != null) {
            // Only the bottom inset is applied to the controls, keeping the player bar above the
            // navigation bar; the other padding is left unchanged.
            controlsView.setOnApplyWindowInsetsListener((v, insets) -> {
                WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                Insets systemBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                // Apply the bottom system bar inset as padding to the view.
                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        systemBarInsets.bottom
                );
                // Return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                return insets;
            });
        }

        // The content text gets all four insets. Both listeners return the insets unchanged, so
        // child views still receive them.
        if (contentView != null) {
            contentView.setOnApplyWindowInsetsListener((v, insets) -> {
                WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                Insets systemBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                // Apply the system bar insets as padding to the view.
                v.setPadding(
                        systemBarInsets.left,
                        systemBarInsets.top,
                        systemBarInsets.right,
                        systemBarInsets.bottom
                );
                // Return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                return insets;
            });
        }
    }

    /**
     * Second step of show(): after UI_ANIMATION_DELAY it brings back the action bar and player
     * controls.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            mControlsView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Second step of hide(): after UI_ANIMATION_DELAY it sets immersive-sticky flags so the status
     * and navigation bars go away and only return briefly on a swipe.
     */
    @SuppressLint("InlinedApi")
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed removal of status and navigation bar
            mContentTxt.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    };

    /*
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private static final boolean AUTO_HIDE = true;
    /**
     * The controls auto-hide after 3000 ms; each half of show/hide is spaced 300 ms apart.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * Cancels any pending auto-hide before posting, so repeated taps push the deadline back
     * instead of queueing several hides.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Hides the action bar and controls at once and clears mVisible; the system bars follow in
     * mHidePart2Runnable.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mControlsView.setVisibility(View.GONE);
        mVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        // Cancelling a pending show step first stops the controls from reappearing after they have
        // been hidden.
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Lets delayedHide post and cancel one fixed runnable instance.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * A tap on the text hides visible controls right away; hidden controls come back and hide
     * again 3 s later.
     */
    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
        }
    }

    /**
     * Shows the system bars at once with a stable full-screen layout, then schedules the action
     * bar and controls to appear 300 ms later.
     */
    @SuppressLint("InlinedApi")
    private void show() {
        // Show the system bar
        mContentTxt.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        // Cancels a pending hide step first so the bars are not hidden again just after being
        // shown.
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }
    /**
     * In picture-in-picture only the ayah text stays visible; leaving it restores the top layout
     * and, except for Arabic, the display selector, matching onCreate.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        if (isInPictureInPictureMode) {
            // Hide other UI components
            findViewById(R.id.topLayout).setVisibility(View.GONE);
            findViewById(R.id.displayTxt).setVisibility(View.GONE);
        } else {
            // Show other UI components
            findViewById(R.id.topLayout).setVisibility(View.VISIBLE);
            if (!lang.equals("ar")) {
                findViewById(R.id.displayTxt).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws from the sticky AudioState each time the screen returns, because events posted while
     * stopped were not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        AudioState audioState = bus.getStickyEvent(AudioState.class);
        onAudioStateEvent(audioState);
    }
}
