/*
 * Lets the user pick a contiguous range of ayats from the array passed to newInstance, plus two
 * repeat counts, and hands the slice and the counts to the hosting context through
 * OnRepeatListener. Two Material sliders mark the start and end indices and keep start no greater
 * than end by narrowing each other's range. Two SeekBars with plus/minus buttons, which
 * auto-repeat on long press, set counts clamped to 1..MAX_REPEAT. Each confirmed choice is stored
 * in SharedPreferences as JSON, one slot per sura, and restoreState loads it back when the view is
 * created.
 */
package com.selvario.quran.fragments.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.google.android.material.slider.Slider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class RepeatDialogFragment extends DialogFragment {

    /**
     * Host callback, set in onAttach from the context and cleared in onDetach; the OK handler
     * calls it.
     */
    private RepeatDialogFragment.OnRepeatListener mListener;

    /**
     * Bundle key under which newInstance stores the ayat array and onCreate reads it back.
     */
    private static final String ARG_AYATS = "param1";

    public RepeatDialogFragment() {
    }

    /**
     * Working ayat array; every slider index and every saved start/end refers to a position in
     * this array, after onCreate's possible trimming of the first entry.
     */
    private Ayat[] ayats;

    private TextView repeatTxt;
    private TextView repeatAyatTxt;

    private Button okBtn;
    private Button cancelBtn;
    private Button startPlusBtn;
    private Button startMinusBtn;
    private Button endPlusBtn;
    private Button endMinusBtn;
    private Button repeatPlusBtn;
    private Button repeatMinusBtn;

    private Button repeatPlusAyatBtn;
    private Button repeatMinusAyatBtn;
    private Slider startSeekbar;
    private Slider endSeekbar;
    private TextView startTxt;
    private TextView endTxt;
    private SeekBar verticalSeekBar;
    private SeekBar ayatCountSeekbar;
    /**
     * Count shown with the repeat_whole_x_times plural; kept within 1..MAX_REPEAT by the seekbar
     * guard and by the plus/minus handlers.
     */
    private int repeatCount;
    /**
     * Count shown with the repeat_ayat_x_times plural, with the same 1..MAX_REPEAT bounds as
     * repeatCount.
     */
    private int repeatAyatCount;
    private TextView startExcerptTxt;
    private TextView endExcerptTxt;
    private TextView startArabExcerptTxt;
    private TextView endArabExcerptTxt;

    /**
     * Upper bound for both repeat counts and the max of both SeekBars.
     */
    private final int MAX_REPEAT = 100;

    private SharedPreferences prefs;

    /**
     * Read once in onCreate; updateExcerpts uses it to choose transcription or translation text.
     */
    private boolean showTranscript;

    /**
     * The array is put into the arguments bundle rather than a field, so onCreate can read it
     * again when the fragment is recreated.
     */
    public static RepeatDialogFragment newInstance(Ayat[] ayats) {
        RepeatDialogFragment fragment = new RepeatDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_App_Dialog_Repeat);
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_AYATS, ayats);
        fragment.setArguments(args);
        return fragment;
    }

    private void initFindViews(View view) {
        startTxt = view.findViewById(R.id.startTxt);
        startSeekbar = view.findViewById(R.id.startSeekbar);
        startPlusBtn = view.findViewById(R.id.startPlusBtn);
        startMinusBtn = view.findViewById(R.id.startMinusBtn);

        endTxt = view.findViewById(R.id.endTxt);
        endSeekbar = view.findViewById(R.id.endSeekbar);
        endPlusBtn = view.findViewById(R.id.endPlusBtn);
        endMinusBtn = view.findViewById(R.id.endMinusBtn);

        verticalSeekBar = view.findViewById(R.id.repeatSeek);
        repeatPlusBtn = view.findViewById(R.id.repeatPlusBtn);
        repeatMinusBtn = view.findViewById(R.id.repeatMinusBtn);
        repeatTxt = view.findViewById(R.id.repeatTxt);

        ayatCountSeekbar = view.findViewById(R.id.repeatAyatSeek);
        repeatPlusAyatBtn = view.findViewById(R.id.repeatPlusAyatBtn);
        repeatMinusAyatBtn = view.findViewById(R.id.repeatMinusAyatBtn);
        repeatAyatTxt = view.findViewById(R.id.repeatAyatTxt);

        startExcerptTxt = view.findViewById(R.id.startExcerptTxt);
        endExcerptTxt = view.findViewById(R.id.endExcerptTxt);
        startArabExcerptTxt = view.findViewById(R.id.startArabExcerptTxt);
        endArabExcerptTxt = view.findViewById(R.id.endArabExcerptTxt);

        cancelBtn = view.findViewById(R.id.cancelBtn);
        okBtn = view.findViewById(R.id.okBtn);

    }

    /**
     * Must run after initFindViews and before initBtns and restoreState: it sets both slider
     * ranges to 0..length-1 and installs the listeners that later setValue calls depend on to
     * refresh the labels and excerpts.
     */
    private void initSeekbars() {

        startSeekbar.setValueFrom(0);
        startSeekbar.setValueTo(ayats.length - 1);

        endSeekbar.setValueFrom(0);
        endSeekbar.setValueTo(ayats.length - 1);
        repeatAyatCount = 1;
        repeatCount = 1;

        // getQuantityString picks the plural form from the second argument and formats the third
        // into it.
        String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_whole_x_times, repeatCount, repeatCount);
        repeatTxt.setText(repeatString);

        String repeatAyatString = getActivity().getResources().getQuantityString(R.plurals.repeat_ayat_x_times, repeatCount, repeatCount);
        repeatAyatTxt.setText(repeatAyatString);

        verticalSeekBar.setMax(MAX_REPEAT);
        verticalSeekBar.setProgress(1);

        repeatAyatTxt.setText(repeatAyatString);
        ayatCountSeekbar.setMax(MAX_REPEAT);
        ayatCountSeekbar.setProgress(1);

        // Only user drags are handled, so the setProgress calls made by the buttons and by
        // restoreState do not feed back into this listener. Progress 0 fails the guard, so
        // dragging to 0 leaves repeatCount at its previous value.
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && progress >= 1 && progress <= MAX_REPEAT) {

                    repeatCount = progress;
                    String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_whole_x_times, repeatCount, repeatCount);
                    repeatTxt.setText(repeatString);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ayatCountSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && progress >= 1 && progress <= MAX_REPEAT) {
                    repeatAyatCount = progress;
                    String repeatAyatString = getActivity().getResources().getQuantityString(R.plurals.repeat_ayat_x_times, repeatAyatCount, repeatAyatCount);
                    repeatAyatTxt.setText(repeatAyatString);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Moving start to index i raises the end slider's lower bound to i, so end can never be
        // dragged below start. For example, with 10 ayats and start moved to 3, end's range
        // becomes 3..9. A value beyond the current end is ignored.
        startSeekbar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                int intValue = (int) value;
                if (ayats != null && intValue >= 0 && intValue < ayats.length) {
                    if (intValue <= ((int) endSeekbar.getValue())) {

                        startTxt.setText(getString(R.string.sura_x_ayat_x, ayats[intValue].getNumSura(), ayats[intValue].getNumAyat()));
                        endSeekbar.setValueFrom(intValue);
                        endSeekbar.setValueTo(ayats.length - 1);
                        updateExcerpts();

                    }
                }
            }
        });

        // Mirror of the start listener: moving end to index j caps the start slider's upper bound
        // at j, so start stays in 0..j.
        endSeekbar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                int intValue = (int) value;
                if (ayats != null && intValue >= 0 && intValue < ayats.length) {
                    if (intValue >= ((int) startSeekbar.getValue())) {
                        endTxt.setText(getString(R.string.sura_x_ayat_x, ayats[intValue].getNumSura(), ayats[intValue].getNumAyat()));
                        startSeekbar.setValueTo(intValue);
                        startSeekbar.setValueFrom(0);
                        updateExcerpts();

                    }
                }
            }
        });

        // Setting start first and then end makes each listener fire with start <= end, which fills
        // both labels and the excerpts. The end call also caps start's range at the last index.
        if (ayats != null && ayats.length > 0) {
            startSeekbar.setValue(0);
            endSeekbar.setValue(ayats.length - 1);
        }

        // Counts are reset after the setValue calls; restoreState may overwrite them afterwards.
        repeatAyatCount = 1;
        repeatCount = 1;

    }

    private void initBtns() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogAnimated();
            }
        });
        // Confirms the selection: the listener gets the inclusive slice, then the choice is saved
        // under the sura of the first ayat, then the dialog fades out.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int intStart = (int) startSeekbar.getValue();
                int intEnd = (int) endSeekbar.getValue();
                int repeatCount1 = repeatCount;
                // copyOfRange excludes its upper bound, hence end + 1. For example, start 2 and
                // end 5 pass indices 2 to 5, which is four ayats.
                mListener.onRepeatSelected(Arrays.copyOfRange(ayats, intStart, intEnd + 1), repeatCount1, repeatAyatCount);

                // Start and end are stored as indices into the working array, not as ayat numbers,
                // so restoreState must apply them to an array built the same way.
                saveState(new RepeatObject(ayats[0].getNumSura(), intStart, intEnd, repeatCount1, repeatAyatCount));
                dismissDialogAnimated();
            }
        });

        startPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping stays within the slider's current range, which the other slider's
                // listener may have narrowed.
                if (startSeekbar.getValue() + 1 <= startSeekbar.getValueTo())
                    startSeekbar.setValue(startSeekbar.getValue() + 1);
            }
        });

        startMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (startSeekbar.getValue() - 1 >= startSeekbar.getValueFrom())
                    startSeekbar.setValue(startSeekbar.getValue() - 1);
            }
        });

        endPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endSeekbar.getValue() + 1 <= endSeekbar.getValueTo())
                    endSeekbar.setValue(endSeekbar.getValue() + 1);
            }
        });

        endMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endSeekbar.getValue() - 1 >= endSeekbar.getValueFrom())
                    endSeekbar.setValue(endSeekbar.getValue() - 1);
            }
        });

        repeatPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button path updates the seekbar itself because the seekbar listener ignores
                // changes that are not made by the user.
                if (repeatCount < MAX_REPEAT) {
                    repeatCount++;
                    verticalSeekBar.setProgress(repeatCount);
                    String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_whole_x_times, repeatCount, repeatCount);
                    repeatTxt.setText(repeatString);
                }
            }
        });

        repeatMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeatCount > 1) {
                    repeatCount--;
                    verticalSeekBar.setProgress(repeatCount);
                    String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_whole_x_times, repeatCount, repeatCount);
                    repeatTxt.setText(repeatString);
                }
            }
        });

        // Holding the button starts a Timer that first fires after 50 ms and then every 100 ms.
        // Each tick adds one while the button is still pressed. The first tick that finds it
        // released cancels the timer, which ends the repeat.
        repeatPlusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        // The timer task runs on the Timer's background thread, so the view
                        // changes are posted to the main looper. The posted Runnable reads
                        // repeatCount when it runs, not when it was posted.
                        if (repeatPlusBtn.isPressed()) {
                            if (repeatCount < MAX_REPEAT) {
                                repeatCount++;
                                String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_whole_x_times, repeatCount, repeatCount);
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        repeatTxt.setText(repeatString);
                                        verticalSeekBar.setProgress(repeatCount);
                                    }
                                });
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                };
                timer.schedule(task, 50, 100);
                return true;
            }
        });

        // Same timed auto-repeat as the plus long press, counting down and stopping at 1.
        repeatMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        if (repeatMinusBtn.isPressed()) {
                            if (repeatCount > 1) {
                                repeatCount--;
                                String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_whole_x_times, repeatCount, repeatCount);
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        repeatTxt.setText(repeatString);
                                        verticalSeekBar.setProgress(repeatCount);
                                    }
                                });
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                };
                timer.schedule(task, 50, 100);
                return true;
            }
        });

        // Plus and minus for repeatAyatCount mirror the whole-range buttons, and their long
        // presses use the same 50/100 ms timer scheme.
        repeatPlusAyatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeatAyatCount < MAX_REPEAT) {
                    repeatAyatCount++;
                    ayatCountSeekbar.setProgress(repeatAyatCount);
                    String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_ayat_x_times, repeatAyatCount, repeatAyatCount);
                    repeatAyatTxt.setText(repeatString);
                }
            }
        });

        repeatMinusAyatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeatAyatCount > 1) {
                    repeatAyatCount--;
                    ayatCountSeekbar.setProgress(repeatAyatCount);

                    String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_ayat_x_times, repeatAyatCount, repeatAyatCount);
                    repeatAyatTxt.setText(repeatString);
                }
            }
        });

        repeatPlusAyatBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        if (repeatPlusAyatBtn.isPressed()) {
                            if (repeatAyatCount < MAX_REPEAT) {
                                repeatAyatCount++;
                                String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_ayat_x_times, repeatAyatCount, repeatAyatCount);
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        repeatAyatTxt.setText(repeatString);
                                        ayatCountSeekbar.setProgress(repeatAyatCount);
                                    }
                                });
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                };
                timer.schedule(task, 50, 100);
                return true;
            }
        });

        repeatMinusAyatBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        if (repeatMinusAyatBtn.isPressed()) {
                            if (repeatAyatCount > 1) {
                                repeatAyatCount--;
                                String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_ayat_x_times, repeatAyatCount, repeatAyatCount);

                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        repeatAyatTxt.setText(repeatString);
                                        ayatCountSeekbar.setProgress(repeatAyatCount);

                                    }
                                });
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                };
                timer.schedule(task, 50, 100);
                return true;
            }
        });

    }

    /**
     * The host context has to implement OnRepeatListener; otherwise the cast fails and a
     * ClassCastException with an explanatory message is thrown at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (RepeatDialogFragment.OnRepeatListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAyatHistoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getParcelableArray returns a Parcelable[], so the elements must actually be Ayat
            // instances for the arraycopy into Ayat[] to succeed.
            Parcelable[] parcels = getArguments().getParcelableArray(ARG_AYATS);
            ayats = new Ayat[parcels.length];
            // a Parcelable[] cannot be cast to Ayat[], so copy element by element
            System.arraycopy(parcels, 0, ayats, 0, parcels.length);
            if (ayats != null && ayats.length > 0) {
                int suraNum = ayats[0].getNumSura();
                // For suras 1 and 9 the first element of the passed array is dropped, so index 0
                // of the sliders is the array's second entry.
                if (suraNum == 1 || suraNum == 9) {
                    ayats = Arrays.copyOfRange(ayats, 1, ayats.length);
                }
            }
        }
        repeatAyatCount = 1;
        repeatCount = 1;
        // Both values depend on the context, which exists here because onAttach has already run.
        showTranscript = Utils.showTranscription(getContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat_dialog, container, false);
        initFindViews(view);

        // Any failure while loading the font is swallowed, and the two Arabic excerpt views keep
        // their default typeface.
        try {
            Typeface arabfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/1.ttf");
            endArabExcerptTxt.setTypeface(arabfont);
            startArabExcerptTxt.setTypeface(arabfont);
        } catch (Exception e) {
        }
        // Without ayats no listeners are installed, so every control in the inflated layout stays
        // inert.
        if (ayats != null) {
            initSeekbars();
            initBtns();
            restoreState();
        }

        return view;
    }

    /**
     * Shows the text of the ayats at the current start and end indices: transcription or htmlized
     * translation depending on showTranscript, with the Uthmani Arabic always shown. Out-of-range
     * indices leave the previous text in place.
     */
    private void updateExcerpts() {
        int intStart = (int) startSeekbar.getValue();
        int intEnd = (int) endSeekbar.getValue();

        if (ayats != null && intStart >= 0 && intStart < ayats.length && intEnd >= 0 && intEnd < ayats.length) {
            if (showTranscript) {
                startExcerptTxt.setText(SuraHelper.getInstance(getContext()).getAyatTranscription(ayats[intStart]));
            } else {
                startExcerptTxt.setText(Utils.htmlize(ayats[intStart].getTranslation()));
            }
            startArabExcerptTxt.setText(ayats[intStart].getArabicUthmani());

            if (showTranscript) {
                endExcerptTxt.setText(SuraHelper.getInstance(getContext()).getAyatTranscription(ayats[intEnd]));
            } else {
                endExcerptTxt.setText(Utils.htmlize(ayats[intEnd].getTranslation()));
            }

            endArabExcerptTxt.setText(ayats[intEnd].getArabicUthmani());

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives the selected slice (a copy of part of the working array), the whole-range count and
     * the per-ayat count.
     */
    public interface OnRepeatListener {
        void onRepeatSelected(Ayat[] ayats, int repeatCount, int repeatAyatCount);
    }

    /**
     * Fades the root view from opaque to transparent over 500 ms with accelerating speed. dismiss
     * is called only from onAnimationEnd, so the dialog closes after the fade and only if a view
     * was there to animate.
     */
    private void dismissDialogAnimated() {
        Animation animFadeOut = new AlphaAnimation(1.0f, 0.0f);
        animFadeOut.setInterpolator(new AccelerateInterpolator());
        animFadeOut.setDuration(500);

        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (getView() != null)
            getView().startAnimation(animFadeOut);

    }

    /**
     * Returns the per-sura slots. With nothing stored, it returns 114 empty (null) slots, one per
     * sura number 1..114. Otherwise Gson rebuilds the array from the saved JSON, whose length is
     * that of the array last saved.
     */
    private RepeatObject[] getSavedStates() {
        String objectsJson = prefs.getString("savedRepeatObjects", null);
        if (objectsJson == null) {
            // one slot per sura
            return new RepeatObject[114];
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<RepeatObject[]>() {
            }.getType();
            return gson.fromJson(objectsJson, type);
        }
    }

    /**
     * Reads, modifies and rewrites the whole array, so saving one sura keeps the others. Slot
     * index is numSura - 1, so sura 1 is slot 0 and sura 114 is slot 113. apply writes
     * asynchronously.
     */
    private void saveState(RepeatObject repeatObject) {
        RepeatObject[] cache = getSavedStates();
        cache[(repeatObject.numSura - 1)] = repeatObject;
        String json = new Gson().toJson(cache);
        prefs.edit().putString("savedRepeatObjects", json).apply();
    }

    private void restoreState() {
        // A null slot means nothing was saved for this sura, and the defaults from initSeekbars
        // remain.
        RepeatObject repeatObject = getSavedStates()[ayats[0].getNumSura() - 1];
        if (repeatObject != null) {
            repeatCount = repeatObject.repeatCount;
            repeatAyatCount = repeatObject.repeatAyatCount;
            // Start is set before end, and each slider listener accepts only a value on its own
            // side of the other slider. Restoring start 4 and end 8 works because end is still at
            // the last index when start is applied. A saved value rejected by its listener is
            // still set on the slider but does not update the labels.
            startSeekbar.setValue(repeatObject.start);
            endSeekbar.setValue(repeatObject.end);
            // Programmatic setProgress does not trigger the fromUser-only listeners, so the labels
            // are refreshed explicitly below.
            ayatCountSeekbar.setProgress(repeatObject.repeatAyatCount);
            verticalSeekBar.setProgress(repeatObject.repeatCount);

            String repeatString = getActivity().getResources().getQuantityString(R.plurals.repeat_whole_x_times, repeatCount, repeatCount);
            repeatTxt.setText(repeatString);

            String repeatAyatString = getActivity().getResources().getQuantityString(R.plurals.repeat_ayat_x_times, repeatAyatCount, repeatAyatCount);
            repeatAyatTxt.setText(repeatAyatString);
        }
    }

    /**
     * Saved choice for one sura. The fields are public and set only through the constructor, and
     * Gson serializes them by name. numSura is 1-based, and start and end are indices into the
     * working ayat array.
     */
    public static class RepeatObject {

        public int numSura;
        public int start;
        public int end;
        public int repeatCount;

        public int repeatAyatCount;

        public RepeatObject(int numSura, int start, int end, int repeatCount, int repeatAyatCount) {
            this.numSura = numSura;
            this.start = start;
            this.end = end;
            this.repeatCount = repeatCount;
            this.repeatAyatCount = repeatAyatCount;
        }

        @NonNull
        @Override
        public String toString() {
            return "RepeatObject{" +
                    "numSura=" + numSura +
                    ", start=" + start +
                    ", end=" + end +
                    ", repeatCount=" + repeatCount +
                    ", repeatAyatCount=" + repeatAyatCount +
                    '}';
        }
    }

}
