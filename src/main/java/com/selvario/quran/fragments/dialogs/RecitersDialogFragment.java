/*
 * Shows the reciter list in a borderless dialog, with the stored reciter highlighted and scrolled
 * into view, and reports the chosen reciter to the host activity. The host must implement
 * OnRecitersDialogListener, or onAttach throws. onViewCreated builds a RecitersAdapter with the
 * starting index. The OK button and a row tap both go through confirmSelection to onOkClick, which
 * reads the adapter's selected index, notifies the listener if it is still attached, and
 * dismisses. The adapter's selectedPos is the shared state that decides which row is drawn
 * highlighted and which Reciter is returned.
 */
package com.selvario.quran.fragments.dialogs;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.ReciterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass that takes care of displaying all
 * available reciters
 */
public class RecitersDialogFragment extends DialogFragment {

    private RecyclerView mRecyclerView;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is null only while the
     * fragment is detached; onOkClick checks it before use.
     */
    private OnRecitersDialogListener mListener;

    /**
     * Creates the dialog with an empty arguments bundle; nothing is passed in, and the initial
     * selection is read from AudioHelper when the view is created.
     */
    public static RecitersDialogFragment newInstance() {
        RecitersDialogFragment fragment = new RecitersDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RecitersDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Resolves the adapter's current selectedPos to a Reciter through getItem and hands it to the
     * listener when one is attached. It then closes the dialog whether or not a listener was
     * there.
     */
    private void onOkClick(RecitersAdapter adapter) {

        Reciter selectedReciter = adapter.getSelectedReciter();

        if (null != mListener) {

            mListener.onReciterSelected(selectedReciter);
        }
        dismiss();
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnRecitersDialogListener, so the listener is set for the whole attached lifetime.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRecitersDialogListener) {
            mListener = (OnRecitersDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAyatHistoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * FEATURE_NO_TITLE must be requested before the dialog's content is set, so it is done here on
     * the fresh dialog. The transparent background lets the inflated layout supply its own frame.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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

        return inflater.inflate(R.layout.fragment_reciters_dialog, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference after detach means any later onOkClick skips the
        // notification and only dismisses.
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String tts = getContext().getString(R.string.tts_key);

        Reciter selectedReciter = AudioHelper.getInstance(getContext()).getSelectedReciter(getContext());

        final ArrayList<Reciter> reciters = ReciterHelper.getInstance(getContext()).getReciters();

        // This index is both highlighted and scrolled to. It stays 1 when no entry shares the
        // stored reciter's key. Example: a stored key that matches the third entry gives position
        // 2.
        int position = 1;
        //determine the position of the selected reciter
        for (int i = 0; i < reciters.size(); i++) {

            // Matching by key means the stored reciter does not have to be the same instance as
            // the list entry.
            if (selectedReciter.getKey().equals(reciters.get(i).getKey())) {

                position = i;
                break;
            }
        }

        Utils.log("selected reciter pos = " + position);
        Utils.log("selected reciter = " + selectedReciter.getName());

        // The adapter receives the reciter list and the starting index, which becomes its
        // selectedPos.
        final RecitersAdapter adapter = new RecitersAdapter(R.layout.reciters_dialog_item, reciters, position);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.isFirstOnly(true);//animate items only the first time they appear

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        // Brings the highlighted row into view on open, using the same index that was passed to
        // the adapter.
        mRecyclerView.scrollToPosition(position);
        mRecyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);

                // convert registers only the tts_settings view as a child click target, and that
                // view opens the system text-to-speech settings. Starting the activity can throw
                // when no activity handles that action, so the exception is logged instead.
                if (view.getId() == R.id.tts_settings) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.android.settings.TTS_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }catch(Exception ex) {
                        Utils.log("reciter setting exception: "+ex);
                    }
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter quickAdapter, View view, int position) {

                Utils.log("on a cliqu\u00e9 sur reciter");
                quickAdapter.notifyDataSetChanged();
                adapter.setSelectedPos(position);
                confirmSelection(RecitersDialogFragment.this, adapter);
            }
        });

        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection(RecitersDialogFragment.this, adapter);
            }
        });

        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Static bridge the anonymous listeners use to reach the private onOkClick on the given dialog
     * instance.
     */
    public static void confirmSelection(RecitersDialogFragment dia, RecitersAdapter recitersAdapter) {

        dia.onOkClick(recitersAdapter);
    }

    public interface OnRecitersDialogListener {
        void onReciterSelected(Reciter reciter);
    }

    /**
     * Inner adapter, so it can reach the fragment's context, resources and strings. selectedPos is
     * the row drawn highlighted and the one getSelectedReciter returns.
     */
    public class RecitersAdapter extends BaseQuickAdapter<Reciter, BaseViewHolder> {

        private int selectedPos;

        public RecitersAdapter(int layoutResId, List data, int defaultPos) {
            super(layoutResId, data);

            selectedPos = defaultPos;
        }

        /**
         * Shows the Arabic name unless transcription is enabled, in which case it shows getName.
         * TTS reciters get a localized synthetic-voice suffix in parentheses. It also registers
         * tts_settings for child clicks, which the touch listener in onViewCreated handles.
         */
        @Override
        public void convert(BaseViewHolder helper, Reciter item) {

            // additional header info for synthetic reciters
            String ttsSuffix = item.isTTS() ? String.format(" (%s)", getString(R.string.synthetic_voice)) : "";

            boolean showTranscription = Utils.showTranscription(RecitersDialogFragment.this.getContext());
            String reciterName = (!showTranscription ? item.getArabicName() : item.getName()) + ttsSuffix;

            helper.setText(R.id.reciterNameTxt, reciterName)
                    .addOnClickListener(R.id.tts_settings);
        }

        public int getSelectedPos() {
            return selectedPos;
        }

        public Reciter getSelectedReciter() {

            // selectedPos must be a valid index into the data, as it is when set from the initial
            // lookup or from a tapped row.
            return getItem(this.getSelectedPos());
        }

        public void setSelectedPos(int pos) {
            this.selectedPos = pos;
        }

        /**
         * Staggers the fade-in of the first five items by 150 ms each; for example, index 3 starts
         * after 450 ms. Items from index 5 on keep the delay the base class set.
         */
        @Override
        public void startAnim(Animator anim, int index) {
            super.startAnim(anim, index);
            if (index < 5) {
                anim.setStartDelay(index * 150);
            }
        }

        /**
         * Styling runs on every bind, after the base binding. Recycled views are therefore reset
         * to either the selected look or the normal look and never keep a stale highlight.
         */
        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Starts as white for the selected row; the unselected branch reassigns it to match
            // the theme.
            int whiteColorId = R.color.white;

            // hide TTS settings for non-Tts reciters
            boolean isTtsPosition = position < getData().size() && getData().get(position) != null && getData().get(position).isTTS();


            // The size and null checks keep positions beyond the data list from throwing; such
            // rows are treated as non-TTS. The flag is passed as the visibility of the settings
            // icon.
            holder.setGone(R.id.tts_settings, isTtsPosition);
            // Selected row: primary-colour background, a bold white name and, for TTS reciters, a
            // white-tinted settings icon.
            if (position == selectedPos) {

                holder.itemView.setBackgroundResource(R.color.colorPrimary);
                ((TextView) holder.itemView.findViewById(R.id.reciterNameTxt)).setTextColor(Color.WHITE);
                ((TextView) holder.itemView.findViewById(R.id.reciterNameTxt)).setTypeface(null, Typeface.BOLD);
                if (isTtsPosition) {
                    // tts image settings color
                    ImageView img = holder.itemView.findViewById(R.id.tts_settings);
                    int color = ContextCompat.getColor(RecitersDialogFragment.this.requireContext(), whiteColorId);
                    img.setColorFilter(color);
                }
            } else {
                // text color follows the theme
                whiteColorId = Utils.isDarkTheme(RecitersDialogFragment.this.getContext()) ? R.color.white : R.color.black;
                // Unselected row: transparent background, normal weight, and the theme-dependent
                // colour for both the name and the icon.
                holder.itemView.setBackgroundResource(R.color.transparent);
                ((TextView) holder.itemView.findViewById(R.id.reciterNameTxt)).setTextColor(RecitersDialogFragment.this.getResources().getColor(whiteColorId));
                ((TextView) holder.itemView.findViewById(R.id.reciterNameTxt)).setTypeface(null, Typeface.NORMAL);
                if (isTtsPosition) {
                    ImageView img = holder.itemView.findViewById(R.id.tts_settings);
                    img.setColorFilter(ContextCompat.getColor(RecitersDialogFragment.this.requireContext(), whiteColorId));
                }
            }

        }
    }

}
