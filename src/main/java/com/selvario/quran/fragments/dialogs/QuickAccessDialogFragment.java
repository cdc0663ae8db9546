/*
 * Lets the user pick a sura and an ayat with seekbars and plus/minus buttons, shows a preview of
 * the chosen ayat, and returns it to the host. onCreate loads sura metadata and the transcription
 * preference. onCreateView looks up the views, then wires the seekbars and buttons. Sura seekbar
 * position p selects sura p+1; initAyatPart loads that sura's ayats into currentAyats and resets
 * the ayat seekbar. updateExcerpts then sets currentAyat, which the OK button passes to the host.
 */
package com.selvario.quran.fragments.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

public class QuickAccessDialogFragment extends DialogFragment {

    private TextView suraTxt;
    private SeekBar suraSeekbar;
    private Button suraPlusBtn;
    private Button suraMinusBtn;

    private TextView ayatTxt;
    private SeekBar ayatSeekbar;
    private Button ayatPlusBtn;
    private Button ayatMinusBtn;

    private TextView arabicExcerptTxt;
    private TextView transcriptExcerptTxt;

    private Button cancelBtn;
    private Button okBtn;

    /**
     * Sura metadata loaded once in onCreate; searched by sura number whenever the sura changes.
     */
    private Sura[] surasInfos;
    /**
     * Ayats of the selected sura; ayat seekbar positions are indexes into this array.
     */
    private Ayat[] currentAyats;
    /**
     * Last ayat shown by updateExcerpts, and the value OK hands to the host.
     */
    private Ayat currentAyat;

    private OnQuickAccessListener mListener;
    /**
     * Chooses between transcription and translation for the excerpt, and between transcribed and
     * Arabic names for the sura label.
     */
    private boolean showTranscript;

    public QuickAccessDialogFragment() {
        // Required empty public constructor
    }

    public static QuickAccessDialogFragment newInstance() {
        QuickAccessDialogFragment fragment = new QuickAccessDialogFragment();

        fragment.setStyle(QuickAccessDialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnQuickAccessListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnQuickAccessListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Metadata must be ready before onCreateView, because initSeekbars calls initAyatPart
        // immediately.
        surasInfos = SuraHelper.getInstance(getContext()).loadSurasInfo();
        showTranscript = Utils.showTranscription(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quickaccess_dialog, container, false);

        initFindviews(view);
        // If the font asset fails to load, the exception is swallowed and the Arabic excerpt keeps
        // its default typeface.
        try {
            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/1.ttf");
            arabicExcerptTxt.setTypeface(type);
        } catch (Exception e) {
        }
        initSeekbars();
        initBtns();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickAccessDialogFragment.this.dismiss();
            }
        });

        // currentAyat is already set, because initSeekbars runs initAyatPart and updateExcerpts
        // before this button can be tapped.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAyatSelected(currentAyat);
                QuickAccessDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Gives the lowest ayat seekbar position allowed: 1 for suras 1 and 9, and 0 for every other
     * sura.
     */
    private int getMinimumAyatProgress(int numSura) {
        if (numSura == 1 || numSura == 9) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Reads the ayat seekbar, turns any out-of-range position into 0, and refreshes the label and
     * the Arabic and transcription/translation excerpts.
     */
    private void updateExcerpts() {
        int progress = ayatSeekbar.getProgress();
        if (currentAyats == null || progress < 0 || progress >= currentAyats.length) {
            progress = 0;
        }

        // Nothing is shown and currentAyat is left unchanged when the sura has no ayats loaded.
        if (currentAyats == null || currentAyats.length == 0) {
            return;
        }

        currentAyat = currentAyats[progress];

        ayatTxt.setText(getString(R.string.ayat) + " " + currentAyat.getNumAyat());
        arabicExcerptTxt.setText(currentAyat.getArabicUthmani());
        if (showTranscript) {
            transcriptExcerptTxt.setText(SuraHelper.getInstance(getContext()).getAyatTranscription(currentAyat));
        } else {
            transcriptExcerptTxt.setText(Utils.htmlize(currentAyat.getTranslation()));
        }


    }

    /**
     * Sets the ranges, loads the first sura, then attaches listeners, so the initial load triggers
     * no callbacks.
     */
    private void initSeekbars() {

        // Positions 0 to 113 map to sura numbers 1 to 114 through the +1 in initAyatPart.
        suraSeekbar.setMax(113);
        suraSeekbar.setProgress(0);

        initAyatPart();

        suraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reload the ayats; programmatic changes from the plus/minus
                // buttons call initAyatPart themselves.
                if (fromUser) {
                    initAyatPart();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ayatSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The number written here is replaced right away by updateExcerpts with the "Ayat
                // N" form.
                if (fromUser && progress < currentAyats.length) {
                    ayatTxt.setText(String.valueOf(currentAyats[progress].getNumAyat()));
                    updateExcerpts();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        suraSeekbar.setProgress(0);
        // For sura 1 this places the ayat seekbar at position 1, the same as initAyatPart already
        // did.
        ayatSeekbar.setProgress(getMinimumAyatProgress(suraSeekbar.getProgress() + 1));


    }

    /**
     * Finds the selected sura by number, loads its ayats, updates the sura label and resets the
     * ayat seekbar to that sura's minimum.
     */
    private void initAyatPart() {

        int progress = suraSeekbar.getProgress() + 1;

        Sura currentSura = null;

        int index = -1;
        // Skips null entries and stops at the first entry whose number matches.
        for (int i = 0; i < surasInfos.length; i++) {
            currentSura = surasInfos[i];
            if (currentSura != null && currentSura.getNumSura() == progress) {
                index = i;
                break;
            }
        }

        // If no entry matches, the entry at index 1 is used.
        if (index == -1) {
            index = 1;
        }

        currentSura = surasInfos[index];
        currentAyats = SuraHelper.getInstance(getContext()).loadSuraLazy(currentSura.getNumSura()).getAyatsArray();

        if (showTranscript) {
            suraTxt.setText(currentSura.getNumSura() + "-" + currentSura.getTranscriptionName());
        } else {
            suraTxt.setText(currentSura.getNumSura() + "-" + currentSura.getArabicName());
        }

        int nbAyatMax = currentAyats.length;
        if (currentSura.getNumSura() == 1 || currentSura.getNumSura() == 9) {
            nbAyatMax = currentAyats.length;
        }
        // Max is length minus 1, so every position is a valid array index; a 7-ayat sura gives
        // positions 0 to 6.
        ayatSeekbar.setMax(nbAyatMax - 1);

        int ayatProgress = getMinimumAyatProgress(currentSura.getNumSura());
        ayatSeekbar.setProgress(ayatProgress);

        updateExcerpts();
    }

    private void initBtns() {
        // The sura buttons step one position within 0 to max and reload the ayats, since the
        // seekbar listener ignores changes that do not come from the user.
        suraPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = suraSeekbar.getProgress();
                if (progress < suraSeekbar.getMax()) {
                    progress++;
                    suraSeekbar.setProgress(progress);
                    initAyatPart();
                }
            }
        });
        suraMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = suraSeekbar.getProgress();
                if (progress > 0) {
                    progress--;
                    suraSeekbar.setProgress(progress);
                    initAyatPart();
                }
            }
        });

        // Steps forward one ayat, stopping at the seekbar max, and refreshes the preview.
        ayatPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = ayatSeekbar.getProgress();
                if (progress < ayatSeekbar.getMax()) {
                    progress++;
                    ayatSeekbar.setProgress(progress);
                    if (progress < currentAyats.length) {
                        ayatTxt.setText(String.valueOf(currentAyats[progress].getNumAyat()));
                        updateExcerpts();
                    }
                }
            }
        });

        // Steps back one ayat, but never below the current sura's minimum position from
        // getMinimumAyatProgress.
        ayatMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int progress = ayatSeekbar.getProgress();
                int progressSura = suraSeekbar.getProgress() + 1;

                Sura currentSura = null;

                // Repeats the lookup from initAyatPart to find the current sura, including the
                // fallback to index 1.
                int index = -1;
                for (int i = 0; i < surasInfos.length; i++) {
                    currentSura = surasInfos[i];
                    if (currentSura != null && currentSura.getNumSura() == progressSura) {
                        index = i;
                        break;
                    }
                }

                if (index == -1) {
                    index = 1;
                }

                currentSura = surasInfos[index];

                int minAyatProgress = getMinimumAyatProgress(currentSura.getNumSura());
                if (progress > minAyatProgress) {
                    progress--;
                    ayatSeekbar.setProgress(progress);
                    if (progress < currentAyats.length) {
                        ayatTxt.setText(String.valueOf(currentAyats[progress].getNumAyat()));
                        updateExcerpts();
                    }
                }
            }
        });

    }

    private void initFindviews(View view) {
        suraTxt = (TextView) view.findViewById(R.id.startTxt);
        suraSeekbar = (SeekBar) view.findViewById(R.id.startSeekbar);
        suraPlusBtn = (Button) view.findViewById(R.id.startPlusBtn);
        suraMinusBtn = (Button) view.findViewById(R.id.startMinusBtn);

        ayatTxt = (TextView) view.findViewById(R.id.endTxt);
        ayatSeekbar = (SeekBar) view.findViewById(R.id.endSeekbar);
        ayatPlusBtn = (Button) view.findViewById(R.id.endPlusBtn);
        ayatMinusBtn = (Button) view.findViewById(R.id.endMinusBtn);

        arabicExcerptTxt = (TextView) view.findViewById(R.id.startExcerptTxt);
        transcriptExcerptTxt = (TextView) view.findViewById(R.id.endExcerptTxt);

        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        okBtn = (Button) view.findViewById(R.id.okBtn);
    }

    public interface OnQuickAccessListener {
        public void onAyatSelected(Ayat currentAyat);
    }

}
