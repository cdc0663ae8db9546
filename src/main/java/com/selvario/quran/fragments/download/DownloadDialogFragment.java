/*
 * Confirmation dialog that asks whether to download a sura's audio for one reciter. newInstance
 * packs the sura number, sura name, reciter name and the ayats still missing into the arguments,
 * and onCreate unpacks them. onViewCreated then shows the title, the share already downloaded and
 * the reciter's name. Accepting passes the sura number and the missing ayats to the host
 * activity's listener and closes the dialog, while cancelling only closes it.
 */
package com.selvario.quran.fragments.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

public class DownloadDialogFragment extends DialogFragment {

    /**
     * Argument keys; newInstance and onCreate must use the same ones.
     */
    private static final String ARG_SURA_NAME = "param1";
    private static final String ARG_RECITER_NAME = "param2";
    private static final String ARG_SURA_NUM = "param3";
    private static final String ARG_MISSING_AYATS = "param4";


    private String suraName;
    private String reciterName;
    private int suraNum;
    /**
     * Ayats not yet on the device; their count drives the percentage shown, and the array is
     * passed back unchanged on accept.
     */
    private Ayat[] missingAyats;

    private OnDownloadDialogListener mListener;

    public DownloadDialogFragment() {
    }

    public static DownloadDialogFragment newInstance(int sn, String sName, String rn, Ayat[] aa) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SURA_NUM, sn);
        args.putString(ARG_SURA_NAME, sName);
        args.putString(ARG_RECITER_NAME, rn);
        args.putParcelableArray(ARG_MISSING_AYATS, aa);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnDownloadDialogListener or attaching throws.
        if (context instanceof OnDownloadDialogListener) {
            mListener = (OnDownloadDialogListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAyatHistoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            suraNum = getArguments().getInt(ARG_SURA_NUM);
            suraName = getArguments().getString(ARG_SURA_NAME);
            reciterName = getArguments().getString(ARG_RECITER_NAME);

            Parcelable[] parcelables = getArguments().getParcelableArray(ARG_MISSING_AYATS);

            // The array may come back typed as Parcelable[] rather than Ayat[], for example after
            // the arguments are restored from saved state, so it is then copied element by
            // element. Entries that are not Ayat are skipped and leave null slots at the end.
            if (parcelables instanceof Ayat[]) {
                missingAyats = (Ayat[]) parcelables;
            } else {
                missingAyats = new Ayat[parcelables.length];
                int i = 0;
                for (Parcelable parcelable : parcelables) {
                    if (parcelable instanceof Ayat) {
                        missingAyats[i] = (Ayat) parcelable;
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            // The title bar is removed here because requestFeature must be called before the
            // dialog's content view is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_dialog, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTxt = view.findViewById(R.id.download_audio_titleTxt);
        TextView subtitleTxt = view.findViewById(R.id.download_audio_subtitleTxt);
        TextView body1Txt = view.findViewById(R.id.download_audio_body1);

        // Calculate the percentage of ayats already downloaded
        int nbrAyats = SuraHelper.getInstance(getActivity()).getSuraLen(suraNum);

        // Every sura except 1 and 9 counts one more entry than getSuraLen reports.
        if (suraNum != 1 && suraNum != 9) nbrAyats++;

        // Integer division truncates the missing share. For sura 2 with 286 ayats counted as 287
        // and 100 missing, 100 * 100 / 287 = 34, so 66 is shown. With all 287 missing the result
        // is 100 - 100 = 0.
        int alreadyDownloaded = 100 - (missingAyats.length * 100 / nbrAyats);

        titleTxt.setText(getString(R.string.dl_dialog_title, suraName));
        // With nothing downloaded the subtitle is hidden; otherwise it pulses between full and
        // half opacity, 800 ms each way, without end.
        if (alreadyDownloaded == 0) {
            subtitleTxt.setVisibility(View.GONE);
        } else {
            String subtitle = getString(R.string.already_downloaded_subtitle, alreadyDownloaded);
            subtitleTxt.setText(subtitle);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
            alphaAnimation.setDuration(800);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            subtitleTxt.startAnimation(alphaAnimation);
        }

        // The reciter name is wrapped in bold and underline tags, and the formatted string goes
        // through Utils.htmlize before display.
        String body = getString(R.string.dl_dialog_body1, "<b><u>" + reciterName + "</u></b>");

        body1Txt.setText(Utils.htmlize(body));

        Button buttonOk = view.findViewById(R.id.download_audio_button_ok);
        Button buttonCancel = view.findViewById(R.id.download_audio_button_cancel);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener attached the OK button does nothing, not even dismiss.
                if (mListener != null) {
                    mListener.onDownloadSuraAccepted(suraNum, missingAyats);
                    dismiss();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Receives the sura number and the missing ayats when the user accepts.
     */
    public interface OnDownloadDialogListener {
        void onDownloadSuraAccepted(int sn, Ayat[] wa);
    }
}
