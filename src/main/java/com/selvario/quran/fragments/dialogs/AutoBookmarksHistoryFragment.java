/*
 * Shows the saved auto-bookmark history in a list dialog and lets the user jump to an entry or
 * delete entries. onCreateView loads the history list from SuraHelper, binds it through
 * HistoryAdapter and registers one touch listener for both row taps and close-button taps. Tapping
 * a row hands its Ayat to the host activity and dismisses the dialog. Deleting a row sets a flag,
 * and onDismiss reads that flag to decide whether SuraHelper should persist the current history.
 */
package com.selvario.quran.fragments.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AutoBookmarksHistoryFragment extends DialogFragment {


    private OnAyatHistoryFragmentListener mListener;
    private RecyclerView mRecyclerView;
    /**
     * Set when the user removes a history row, so the history is saved once on dismiss rather than
     * on every deletion.
     */
    private boolean shouldSaveAutoBookmarkState = false;

    public AutoBookmarksHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory so the dialog is created without a title bar; the empty constructor alone
     * leaves the default style.
     */
    public static AutoBookmarksHistoryFragment newInstance() {
        AutoBookmarksHistoryFragment fragment = new AutoBookmarksHistoryFragment();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }


    /**
     * Attaching to a host that does not implement OnAyatHistoryFragmentListener fails immediately
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAyatHistoryFragmentListener) {
            mListener = (OnAyatHistoryFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAyatHistoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auto_bookmarks_history, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The same list is handed to the adapter and read by position in the click callbacks
        // below.
        final List<Ayat> history = SuraHelper.getInstance(getContext()).getAutoBookmarksHistory();
        final HistoryAdapter adapter = new HistoryAdapter(R.layout.item_ayat_history_content, history);


        mRecyclerView.setAdapter(adapter);
        // One listener handles both child clicks (the close button registered in convert) and
        // whole-row clicks.
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the close button deletes; other child views fall through with no effect.
                if (view.getId() == R.id.closeBtn) {
                    adapter.remove(position);
                    shouldSaveAutoBookmarkState = true;
                }
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                Ayat ayatHistory = history.get(position);
                if (mListener != null) {
                    mListener.onAyatHistoryCliked(ayatHistory);
                }
                dismiss();
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Ayat ayatHistory = history.get(position);
                if (mListener != null) {
                    mListener.onAyatHistoryCliked(ayatHistory);
                } else {
                    Utils.log("ayat history listener == null");
                }
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Saving happens only if at least one row was removed during this showing of the dialog.
        if (shouldSaveAutoBookmarkState) {
            SuraHelper.getInstance(getContext()).saveCurrentAutoBookmarkHistory();
            Utils.log("on enregistre l'\u00e9tat courant de l'auto bookmark");
        }
    }


    public interface OnAyatHistoryFragmentListener {
        public void onAyatHistoryCliked(Ayat ayat);
    }


    public class HistoryAdapter extends BaseQuickAdapter<Ayat, BaseViewHolder> {

        public HistoryAdapter(int layoutResId, @Nullable List<Ayat> data) {
            super(layoutResId, data);
        }

        /**
         * Binds one history row: a formatted sura/ayat label, plus date and time text when a saved
         * timestamp exists.
         */
        @Override
        public void convert(BaseViewHolder helper, Ayat item) {
            String suraAyatTxt = getString(R.string.sura_x_ayat_x, item.getNumSura(), item.getNumAyat());
            String timeTxt = "";
            String dateTxt = "";


            // A saved date of zero or less leaves both date and time empty.
            if (item.getSavedDate() > 0) {
                Calendar cal = Calendar.getInstance();
                Date date = new Date(item.getSavedDate());
                DateFormat format = DateFormat.getDateInstance();
                dateTxt = format.format(date);
                cal.setTimeInMillis(item.getSavedDate());
                timeTxt = "";
                // Hours and minutes are zero-padded by hand, so 9:05 becomes "09:05" and 14:30
                // stays "14:30".
                if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
                    timeTxt = "0";
                }
                timeTxt += cal.get(Calendar.HOUR_OF_DAY)+":";
                if (cal.get(Calendar.MINUTE) < 10) {
                    timeTxt += "0";
                }
                timeTxt += cal.get(Calendar.MINUTE);
            }


            // Registering closeBtn here is what routes its taps to onItemChildClick in the
            // fragment.
            helper.setText(R.id.suraAyatTxt, suraAyatTxt)
                    .setText(R.id.dateTxt, dateTxt)
                    .setText(R.id.timeTxt, timeTxt)
                    .addOnClickListener(R.id.closeBtn);

        }
    }
}
