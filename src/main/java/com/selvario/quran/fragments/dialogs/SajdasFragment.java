/*
 * Lists sajda entries in an untitled dialog and reports a tapped one to the host as an Ayat built
 * from its sura and ayat numbers. SuraHelper supplies the array, which is wrapped in a list shared
 * by the adapter and the click handlers, so a clicked position maps straight back to its Sajda.
 * The host must implement OnSajdasFragmentListener, which is set in onAttach and cleared in
 * onDetach. The handlers read it through getListener and skip the call when it is null. A row
 * click notifies and dismisses; a child-view click notifies without dismissing.
 */
package com.selvario.quran.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvario.quran.QuranApplication;
import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sajda;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class SajdasFragment extends DialogFragment {

    private OnSajdasFragmentListener mListener;

    private RecyclerView mRecyclerView;

    public static SajdasFragment newInstance() {
        SajdasFragment fragment = new SajdasFragment();

        // Sets STYLE_NO_TITLE before the dialog is created; theme 0 selects the default theme for
        // that style.
        fragment.setStyle(SajdasFragment.STYLE_NO_TITLE, 0);

        return fragment;
    }

    public SajdasFragment() {
        // Required empty public constructor
    }

    /**
     * Throws unless the host implements OnSajdasFragmentListener, so the listener is set while the
     * fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSajdasFragmentListener) {
            mListener = (OnSajdasFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAyatHistoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds all the content here: header fonts, subtitle visibility by language, and the list
     * with its click handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sajdas, container, false);

        ((TextView) view.findViewById(R.id.sajdaSubtitleTxt)).setTypeface(Utils.getFace(getContext(), 4));
        ((TextView) view.findViewById(R.id.sajdaTitleTxt)).setTypeface(Utils.getFace(getContext(), 4));

        // The language preference falls back to the app's default language code when it is unset.
        String defaultLangCode = getString(R.string.default_lang_code);
        String langPref = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString(getContext().getString(R.string.lang_key), defaultLangCode);

        // hide the subtitle for these languages
        int visibility = langPref.equals("ar") || langPref.equals("in") || langPref.equals("ms")
                || langPref.equals("ur") || langPref.equals("fa") ?
                View.INVISIBLE : View.VISIBLE;

        // INVISIBLE rather than GONE keeps the subtitle's space in the layout, so the header
        // height stays the same across languages.
        view.findViewById(R.id.sajdaSubtitleTxt).setVisibility(visibility);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Sajda[] sajdaArray = SuraHelper.getInstance(getContext()).getSajdas();
        // Arrays.asList gives a fixed-size list view over the array. The same list backs the
        // adapter and the position lookups in the click handlers.
        List<Sajda> sajdas = Arrays.asList(sajdaArray);

        final SajdasAdapter adapter = new SajdasAdapter(R.layout.item_sajda_content, sajdas);

        mRecyclerView.setAdapter(adapter);

        // The touch listener on the RecyclerView delivers both row clicks and child-view clicks,
        // each with the adapter position.
        mRecyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {


            // Row click: converts the Sajda to an Ayat, notifies the host if it is attached, and
            // closes the dialog either way.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);

                Sajda sajda = sajdas.get(position);
                Ayat ayat = new Ayat(sajda.getNumSura(), sajda.getNumAyat());

                if (getListener(SajdasFragment.this) != null) {

                    getListener(SajdasFragment.this).onSajdaClicked(ayat);
                }

                dismiss();
            }

            // Child-view click: sends the same notification, but the dialog stays open and the
            // outcome is logged.
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                Sajda sajda = sajdas.get(position);
                Ayat ayat = new Ayat(sajda.getNumSura(), sajda.getNumAyat());

                if (getListener(SajdasFragment.this) != null) {

                    getListener(SajdasFragment.this).onSajdaClicked(ayat);

                    Utils.log("sajdas listener != null");
                } else {

                    Utils.log("sajdas listener == null");
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSajdasFragmentListener {
        void onSajdaClicked(Ayat ayat);
    }

    /**
     * Static accessor the anonymous click listener uses to read the fragment's current listener,
     * which is null after detach.
     */
    public static OnSajdasFragmentListener getListener(SajdasFragment fragment) {

        return fragment.mListener;
    }

    /**
     * Inner adapter, so convert can call the fragment's getString for the formatted sura and ayat
     * text.
     */
    public class SajdasAdapter extends BaseQuickAdapter<Sajda, BaseViewHolder> {

        public SajdasAdapter(int layoutResId, List<Sajda> data) {
            super(layoutResId, data);
        }

        /**
         * Obligatory entries get the obligatory label in red; the rest get the recommended label
         * in the primary colour. Each row also gets its index and a formatted sura/ayat line.
         */
        @Override
        public void convert(BaseViewHolder helper, Sajda item) {

            String sajdaTxt = getString(R.string.sura_x_ayat_x, item.getNumSura(), item.getNumAyat());

            int stringId = item.isObligatory() ? R.string.obligatory : R.string.recommended;
            int colorID = item.isObligatory() ? R.color.red : com.selvario.quran.R.color.colorPrimary;
            // Resolved through the application instance, so the lookup does not depend on the
            // fragment's own context.
            int color = ContextCompat.getColor(QuranApplication.getInstance(), colorID);

            helper.setText(R.id.sajdaIndexTxt, item.getIndex() + "")
                    .setText(R.id.sajdaTypeTxt, stringId)
                    .setText(R.id.sajdaSuraAyatTxt, sajdaTxt)
                    .setTextColor(R.id.sajdaTypeTxt, color);

        }


    }

}
