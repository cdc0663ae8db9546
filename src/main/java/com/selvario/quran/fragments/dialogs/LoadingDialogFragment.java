/*
 * Shows a non-dismissable progress dialog with two message lines and a close button, and reports
 * close requests to the host activity. The two messages come in through the argument Bundle, are
 * read in onCreate and are written to the views in onViewCreated. They can be changed later with
 * updateMsg1 and updateMsg2. Back presses and the close image both call the host's
 * onCloseBtnClicked, but only the close image also dismisses the dialog.
 */
package com.selvario.quran.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvario.quran.R;

public class LoadingDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the two messages; newInstance writes them and onCreate reads them back.
     */
    private static final String ARG_MSG1 = "param2";

    private static final String ARG_MSG2 = "param3";

    private String msg1;
    private String msg2;

    private LoadingDialogListener mListener;
    private ImageButton closeBtn;
    private TextView msg1Txt;
    private TextView msg2Txt;

    public LoadingDialogFragment() {
        // Required empty public constructor
    }

    public static LoadingDialogFragment newInstance(String msg1, String msg2) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG1, msg1);
        args.putString(ARG_MSG2, msg2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Notifies the host as if the close button were pressed, without dismissing the dialog itself.
     */
    public void forceBtnClose() {
        if (mListener != null) {
            mListener.onCloseBtnClicked();
        }
    }

    /**
     * A host that does not implement LoadingDialogListener causes a ClassCastException with a
     * clearer message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (LoadingDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LoadingDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            msg1 = getArguments().getString(ARG_MSG1);
            msg2 = getArguments().getString(ARG_MSG2);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onBackPressed is overridden without calling super, so Back only notifies the listener
        // and leaves the dialog open.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {

                if (LoadingDialogFragment.this.mListener != null) {
                    LoadingDialogFragment.this.mListener.onCloseBtnClicked();
                }

            }
        };

        // The title feature must be requested before content is set, which is why it is done here
        // at dialog creation.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }



        return dialog;
    }

    /**
     * Touches outside the dialog are disabled, so it closes only through the close image or a
     * dismiss from code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_loading_dialog, container, false);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Views are looked up here, and the messages taken from the arguments are shown once the
     * layout exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeBtn = (ImageButton) view.findViewById(R.id.closeImg);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseBtnClicked();
                }
                dismiss();
            }
        });

        msg1Txt = (TextView) view.findViewById(R.id.msg1);
        msg2Txt = (TextView) view.findViewById(R.id.msg2);

        msg1Txt.setText(msg1);
        msg2Txt.setText(msg2);
    }

    /**
     * msg1Txt is used without a null check, so this must be called after onViewCreated.
     */
    public void updateMsg1(String msg1) {
        this.msg1 = msg1;
        msg1Txt.setText(msg1);
    }

    /**
     * Safe to call before the view exists: the value is stored, but it reaches the screen only if
     * the view is already created.
     */
    public void updateMsg2(String msg2) {
        this.msg2 = msg2;
        if (msg2Txt != null) {
            msg2Txt.setText(msg2);
        }
    }

    public interface LoadingDialogListener {
        public void onCloseBtnClicked();
    }

}
