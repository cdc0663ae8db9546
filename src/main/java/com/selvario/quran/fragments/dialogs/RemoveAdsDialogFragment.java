/*
 * Shows a borderless remove-ads offer whose text is filled with a price string passed to
 * newInstance. The price travels through the arguments bundle, is read in onCreate and is
 * formatted into the price and body strings in onCreateView. Only the subscribe button calls the
 * host through OnRemoveAdsDialogListener before dismissing; cancel and close just dismiss.
 * onResume widens the window once it exists.
 */
package com.selvario.quran.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.selvario.quran.R;

import java.util.Objects;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RemoveAdsDialogFragment.OnRemoveAdsDialogListener} interface
 */
public class RemoveAdsDialogFragment extends DialogFragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same key for the price to
     * arrive.
     */
    private static final String PRICE_PARAM = "priceTagParam";

    private String priceTag;
    private OnRemoveAdsDialogListener mListener;

    /**
     * Keeping the price in the arguments lets it survive when the framework recreates the fragment
     * through the empty constructor.
     */
    public static RemoveAdsDialogFragment newInstance(String priceTag) {
        RemoveAdsDialogFragment fragment = new RemoveAdsDialogFragment();
        Bundle args = new Bundle();
        args.putString(PRICE_PARAM, priceTag);
        fragment.setArguments(args);
        return fragment;
    }

    public RemoveAdsDialogFragment() {
    }

    /**
     * The host activity must implement OnRemoveAdsDialogListener, or attaching throws, so
     * mListener is set while the fragment is attached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnRemoveAdsDialogListener) {
            mListener = (OnRemoveAdsDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRemoveAdsDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, priceTag stays null when the strings are formatted in onCreateView.
        if (getArguments() != null) {

            priceTag = getArguments().getString(PRICE_PARAM);
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_remove_ads_dialog, container, false);

        ((AppCompatTextView)view.findViewById(R.id.removeAdsPrice)).setText(getString(R.string.remove_ads_price, priceTag));
        ((AppCompatTextView)view.findViewById(R.id.removeAdsBody1)).setText(getString(R.string.remove_ads_body_1, priceTag));

        view.findViewById(R.id.removeAdsCancel).setOnClickListener(v -> {
            dismiss();
        });
        // The listener is notified before dismiss, while the fragment is still attached and
        // mListener is set.
        view.findViewById(R.id.removeAdsSubscribe).setOnClickListener(v -> {
            mListener.onAcceptedSubscription();
            dismiss();
        });
        view.findViewById(R.id.removeAdsClose).setOnClickListener(v -> {
            dismiss();
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // Runs here because getDialog() and its window already exist by onResume.
        super.onResume();

        // stretch the dialog to the full screen width
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnRemoveAdsDialogListener {

        void onAcceptedSubscription();
    }
}
