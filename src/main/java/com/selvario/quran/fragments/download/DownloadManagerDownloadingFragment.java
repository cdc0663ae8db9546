/*
 * Progress panel for a running download: a progress bar with a percentage label, plus hide and
 * stop buttons whose clicks go to the host activity. The host must implement
 * OnDownloadManagerDownloadingListener and pushes progress in through updateProgress.
 */
package com.selvario.quran.fragments.download;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvario.quran.R;

public class DownloadManagerDownloadingFragment extends Fragment {

    private OnDownloadManagerDownloadingListener mListener;

    private ProgressBar progressBar;
    private TextView progressTxt;

    public DownloadManagerDownloadingFragment() {
        // Required empty public constructor
    }

    public static DownloadManagerDownloadingFragment newInstance() {
        DownloadManagerDownloadingFragment f = new DownloadManagerDownloadingFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener throws a RuntimeException.
        if (context instanceof OnDownloadManagerDownloadingListener) {
            mListener = (OnDownloadManagerDownloadingListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAyatHistoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download_manager_downloading, container, false);

        Button hideBtn = view.findViewById(R.id.download_audio_button_hide);
        Button stopBtn = view.findViewById(R.id.download_audio_button_stop);
        progressBar = view.findViewById(R.id.dl_progress_bar);
        progressTxt = view.findViewById(R.id.dl_progress_textview);

        hideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are dropped once onDetach has cleared the listener.
                if (mListener != null)
                    mListener.onHideBtnClicked();
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onStopBtnClicked();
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
     * Calls made before onCreateView has found the views are ignored. The format uses %% for a
     * literal percent sign, so 42 is shown as "42 %".
     */
    public void updateProgress(int progress) {
        if (progressBar != null && progressTxt != null) {
            progressBar.setProgress(progress);
            progressTxt.setText(String.format("%d %%", progress));
        }
    }

    /**
     * Implemented by the host; the fragment only reports the clicks and leaves hiding and stopping
     * to it.
     */
    public interface OnDownloadManagerDownloadingListener {
        void onHideBtnClicked();

        void onStopBtnClicked();
    }
}
