/*
 * Shows a title-less dialog with a progress bar and a percentage for the overall download. It
 * starts at the percentage passed to newInstance, read back from the arguments in onCreate and
 * drawn in onViewCreated. DownloadState events received by the @Subscribe method then update the
 * bar while a download is running. Hide only dismisses the dialog. Stop first asks the host
 * activity, which must implement OnDownloadingDialogListener, to stop the downloads and then
 * dismisses.
 */
package com.selvario.quran.fragments.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvario.quran.R;
import com.selvario.quran.services.DownloadService;

import org.greenrobot.eventbus.Subscribe;

public class DownloadingDialogFragment extends DialogFragment {
    /**
     * Bundle key for the starting percentage written by newInstance and read in onCreate.
     */
    private static final String ARG_INITIAL_PERCENT = "param1";

    private int initialPercentage;

    private OnDownloadingDialogListener mListener;
    private ProgressBar mProgressBar;
    private TextView progressTxt;

    public DownloadingDialogFragment() {
        // Required empty public constructor
    }

    public static DownloadingDialogFragment newInstance(int initialPercentage) {
        DownloadingDialogFragment fragment = new DownloadingDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INITIAL_PERCENT, initialPercentage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onViewCreated to have run, since it writes to the views it finds. Events that are not
     * downloading leave the last shown value in place.
     */
    public void displayDownloading(DownloadService.DownloadState event) {
        if (event.isDownloading()) {
            mProgressBar.setProgress(event.getTotalPercent());
            progressTxt.setText(event.getTotalPercent() + " %");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDownloadingDialogListener) {
            mListener = (OnDownloadingDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDownloadingDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialPercentage = getArguments().getInt(ARG_INITIAL_PERCENT);
        } else {
            initialPercentage = 0;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.popup_window_transparent);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloading_dialog, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * EventBus subscriber method; each received DownloadState is drawn through displayDownloading.
     */
    @Subscribe
    public void onDownloadStateEvent(DownloadService.DownloadState event) {
        displayDownloading(event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.dl_progress_bar);
        progressTxt = (TextView) view.findViewById(R.id.dl_progress_textview);
        String msg = initialPercentage + " %";
        mProgressBar.setProgress(initialPercentage);
        progressTxt.setText(msg);
        Button stopBtn = (Button) view.findViewById(R.id.download_audio_button_stop);
        Button hideBtn = (Button) view.findViewById(R.id.download_audio_button_hide);

        hideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadingDialogFragment.this.dismiss();
            }
        });

        // The host is told to stop only while still attached, since onDetach clears the listener;
        // the dialog is dismissed either way.
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onStopDownloads();
                DownloadingDialogFragment.this.dismiss();
            }
        });
    }

    public interface OnDownloadingDialogListener {

        void onStopDownloads();
    }
}
