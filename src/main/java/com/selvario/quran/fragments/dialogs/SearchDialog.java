/*
 * Shows a search dialog over suras. The user picks a search mode from a spinner and can tick a
 * whole-word box, then starts a SearchTask. The task fills a RecyclerView with two AyatSection
 * entries per matching ayat. The search terms, mode, result string, hit count and last clicked
 * position are saved in the default SharedPreferences, and restorePreviousValues rebuilds the
 * dialog from them each time its view is created. onAttach requires the host to implement
 * OnAyatClickListener, and onCreate must set sharedPreferences before onCreateView binds the views
 * and calls restorePreviousValues. Tapping a result passes its ayat to the host and dismisses the
 * dialog.
 */
package com.selvario.quran.fragments.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.adapters.SuraSearchAdapter;
import com.selvario.quran.pojo.adapters.AyatSection;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchDialog extends DialogFragment {

    /**
     * Holds the most recently started task so that onDetach and onDismiss can cancel it; it stays
     * null until the first non-blank search.
     */
    private SearchTask searchTask;
    private RecyclerView mRecyclerView;
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    private TextView foundTxt;
    private EditText editText;
    private ImageView clearSearch;
    private ImageView searchImg;
    private Spinner spinner;
    private int searchType;
    /**
     * Set to the host activity in onAttach and cleared in onDetach, so the click handler's null
     * check skips callbacks after detaching.
     */
    private OnAyatClickListener mListener;
    private SharedPreferences sharedPreferences;
    private CheckBox checkBox;

    public SearchDialog() {
    }


    /**
     * Uses the "searchType" argument key that onCreate reads back; STYLE_NO_TITLE with theme 0
     * keeps the default dialog theme but drops its title.
     */
    public static SearchDialog newInstance(int searchType) {
        SearchDialog fragment = new SearchDialog();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putInt("searchType", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs sharedPreferences and every view field already set, so it runs last in onCreateView.
     * The defaults it reads are empty terms, mode 2 and count -1.
     */
    private void restorePreviousValues() {
        String prevSearchTerms = sharedPreferences.getString(getString(R.string.search_terms_key), "");
        editText.setText(prevSearchTerms);
        int prevSearchType = sharedPreferences.getInt(getString(R.string.search_type_key), 2);
        // Mode 2, the third spinner entry, is also the default selection set in onCreateView, so a
        // first open looks the same either way.
        spinner.setSelection(prevSearchType, true);
        int prevSearchCount = sharedPreferences.getInt(getString(R.string.search_count_key), -1);
        // -1 is the value the clear button writes, meaning no search is on display; a saved count
        // of 0 still shows the found text.
        if (prevSearchCount > -1) {
            foundTxt.setText(getString(R.string.search_found, prevSearchCount));
            foundTxt.setVisibility(View.VISIBLE);
            clearSearch.setVisibility(View.VISIBLE);
        }

        String prevSearchResult = sharedPreferences.getString(getString(R.string.search_result_key), "");
        // An empty string means there is no saved result, either because nothing was searched yet
        // or because the result was cleared.
        if (prevSearchResult.length() > 0) {
            ArrayList<AyatSection> data = new ArrayList<>();
            Sura sura;
            // Parses the concatenation of ayatsStringFormat outputs that SearchTask.doInBackground
            // saved under the same key.
            ArrayList<Sura> suras = SuraHelper.getInstance(getContext()).surasFromString(prevSearchResult);
            for (Sura mSura : suras) {
                sura = mSura;
                // Steps i by two and uses i / 2 as the ayat index. For a sura with 3 ayats, i
                // takes 0, 2 and 4, giving indices 0, 1 and 2 and six entries: a true-flagged one
                // followed by a false-flagged one for each ayat.
                for (int i = 0; i < sura.ayatsSize() * 2; i += 2) {
                    AyatSection newArabicSection = new AyatSection(true, "", sura, i / 2);
                    AyatSection newEngSection = new AyatSection(false, "", sura, i / 2);
                    data.add(newArabicSection);
                    data.add(newEngSection);
                }
            }
            SuraSearchAdapter adapter = new SuraSearchAdapter(R.layout.item_ayat_content, R.layout.item_ayat_section_search, data, getActivity());
            mRecyclerView.setAdapter(adapter);
            frameLayout.setVisibility(View.VISIBLE);

            // items come in pairs; scroll to the first item of the clicked pair
            int position = sharedPreferences.getInt(getString(R.string.search_item_pos_key),0);
            // The saved position survives new searches, so it can exceed a smaller new result; the
            // check skips scrolling in that case.
            if (position < data.size()) {
                // A saved position of 5 scrolls to 4, while 4 stays 4; with nothing saved, the
                // default of 0 scrolls to the top.
                int scroll = position % 2 != 0 ? position -1 : position;
                mRecyclerView.scrollToPosition(scroll);
            }

        }
    }

    /**
     * Receives the clicked entry's ayat, or null when the adapter has no item at the clicked
     * position.
     */
    public interface OnAyatClickListener {
        void onSearchAyatClick(Ayat ayat);
    }


    /**
     * Hides the soft keyboard only when some view has focus and a window token. The task starts
     * only for a non-blank query, but the terms and mode are saved even when the query is blank.
     */
    private void search() {
        if (!(getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus().getWindowToken() == null)) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        String query = editText.getText().toString();
        if (query.trim().length() > 0) {
            searchTask = new SearchTask(getContext(), foundTxt, frameLayout, progressBar, mRecyclerView, searchImg, clearSearch);
            // Passes its parameters as strings: the raw query, the spinner index, and the checkbox
            // state as "true" or "false", matching the order doInBackground reads them.
            searchTask.execute(query, String.valueOf(spinner.getSelectedItemPosition()), String.valueOf(checkBox.isChecked()));
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.search_terms_key), query);
        editor.putInt(getString(R.string.search_type_key), spinner.getSelectedItemPosition());
        editor.apply();

    }


    /**
     * A static class holding only weak references, so a running task keeps neither the dialog's
     * views nor its context alive. onPreExecute resets the UI, doInBackground searches and builds
     * both the list and the string to save, and onPostExecute shows the result on the main thread.
     */
    public static class SearchTask extends AsyncTask<String, Integer, String> {

        private WeakReference<Context> contextRef;
        private WeakReference<TextView> foundTxtRef;
        private WeakReference<FrameLayout> frameLayoutRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<RecyclerView> mRecyclerViewRef;
        private WeakReference<ImageView> searchImgRef;
        private WeakReference<ImageView> closeSearchImgRef;

        /**
         * Both fields are written in onPreExecute and doInBackground and read in onPostExecute,
         * which AsyncTask runs in that order.
         */
        private ArrayList<AyatSection> mData;
        /**
         * The sum of ayatsSize over all matched suras; this is the number shown and saved as the
         * search count.
         */
        private int ayatsCount;

        public SearchTask(Context context, TextView foundTxt, FrameLayout frameLayout, ProgressBar progressBar, RecyclerView mRecyclerView, ImageView searchImg, ImageView closeSearchImg) {
            super();
            contextRef = new WeakReference<>(context);
            foundTxtRef = new WeakReference<>(foundTxt);
            frameLayoutRef = new WeakReference<>(frameLayout);
            progressBarRef = new WeakReference<>(progressBar);
            mRecyclerViewRef = new WeakReference<>(mRecyclerView);
            searchImgRef = new WeakReference<>(searchImg);
            closeSearchImgRef = new WeakReference<>(closeSearchImg);
        }


        @Override
        public String doInBackground(String... params) {
            String query = params[0];
            mData = new ArrayList<>();
            // Any value other than exactly "true" turns whole-word matching off.
            boolean isWholeWord = params[2].equals("true");
            // The second parameter is the spinner index 0 to 2, in the item order built in
            // onCreateView, and is passed as the search type.
            ArrayList<Sura> suras = SuraHelper.getInstance(contextRef.get()).searchWords(query, Integer.parseInt(params[1]), isWholeWord);
            String prevSearchResult = "";
            Sura sura;
            for (Sura aSura : suras) {
                sura = aSura;
                ayatsCount += sura.ayatsSize();
                // Builds the same string format that restorePreviousValues decodes with
                // surasFromString, so a reopened dialog shows this list again.
                prevSearchResult += SuraHelper.getInstance(contextRef.get()).ayatsStringFormat(sura);
                for (int i = 0; i < sura.ayatsSize() * 2; i += 2) {
                    AyatSection newArabicSection = new AyatSection(true, "", sura, i / 2);
                    AyatSection newEngSection = new AyatSection(false, "", sura, i / 2);
                    mData.add(newArabicSection);
                    mData.add(newEngSection);
                }
            }
            // If the context has been collected, the list is still built but the result string is
            // not saved.
            if (contextRef.get() != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).edit();
                editor.putString(contextRef.get().getString(R.string.search_result_key), prevSearchResult);
                editor.apply();
            }

            return "done";
        }

        @Override
        public void onPostExecute(String s) {
            // The found text appears even for zero hits, while the result container is shown only
            // when at least one ayat matched.
            if (foundTxtRef.get() != null) {
                foundTxtRef.get().setVisibility(View.VISIBLE);
            }
            if (ayatsCount > 0) {
                if (frameLayoutRef.get() != null) {
                    frameLayoutRef.get().setVisibility(View.VISIBLE);
                }
            }
            if (progressBarRef.get() != null) {
                progressBarRef.get().setVisibility(View.GONE);
            }
            foundTxtRef.get().setText(contextRef.get().getString(R.string.search_found, ayatsCount));

            // Saves the count so that restorePreviousValues can show the found text again without
            // re-searching.
            if (contextRef.get() != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).edit();
                editor.putInt(contextRef.get().getString(R.string.search_count_key), ayatsCount);
                editor.apply();
            }

            // Each search builds a new adapter that replaces any previous one, including the one
            // restorePreviousValues set.
            BaseQuickAdapter<AyatSection, BaseViewHolder> adapter = new SuraSearchAdapter(R.layout.item_ayat_content, R.layout.item_ayat_section_search, mData, contextRef.get());
            adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            adapter.isFirstOnly(false);
            if (mRecyclerViewRef.get() != null) {
                mRecyclerViewRef.get().setAdapter(adapter);
            }
            if (mRecyclerViewRef.get() != null) {
                mRecyclerViewRef.get().setVisibility(View.VISIBLE);
            }
            if (searchImgRef.get() != null) {
                searchImgRef.get().setVisibility(View.VISIBLE);
            }
            if (closeSearchImgRef.get() != null) {
                closeSearchImgRef.get().setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the main thread before doInBackground: it hides the old result and both icons,
         * shows the progress bar, and restarts the count at zero for the background sum.
         */
        @Override
        public void onPreExecute() {


            if (foundTxtRef.get() != null) {
                foundTxtRef.get().setVisibility(View.GONE);
            }
            if (frameLayoutRef.get() != null) {
                frameLayoutRef.get().setVisibility(View.GONE);
            }
            if (progressBarRef.get() != null) {
                progressBarRef.get().setVisibility(View.VISIBLE);
            }
            if (searchImgRef.get() != null) {
                searchImgRef.get().setVisibility(View.GONE);
            }
            if (closeSearchImgRef.get() != null) {
                closeSearchImgRef.get().setVisibility(View.GONE);
            }
            ayatsCount = 0;


        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException immediately when the host does not implement the callback,
        // instead of failing later on a click.
        if (context instanceof OnAyatClickListener) {
            mListener = (OnAyatClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAyatClickListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchType = this.getArguments().getInt("searchType");
        }
        // Uses the same default SharedPreferences that SearchTask opens through PreferenceManager,
        // so both share the string-resource keys.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_dialog, container, false);
        editText = view.findViewById(R.id.editText);
        spinner = view.findViewById(R.id.niceSpinner);
        searchImg = view.findViewById(R.id.searchImg);
        foundTxt = view.findViewById(R.id.foundTxt);
        checkBox = view.findViewById(R.id.checkbox);
        frameLayout = view.findViewById(R.id.container);
        progressBar = view.findViewById(R.id.smoothProgress);
        mRecyclerView = view.findViewById(R.id.recyclerViewSearch);
        clearSearch = view.findViewById(R.id.closeSearchResult);
        // Everything starts hidden, and restorePreviousValues shows the parts for which saved
        // state exists.
        progressBar.setVisibility(View.GONE);
        foundTxt.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        clearSearch.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Utils.log("item clicked");
                if (mListener != null) {
                    Utils.log("mListener != null");
                    // The position can be either entry of a pair. It is saved as is and rounded
                    // down to an even position when restoring.
                    AyatSection data = (AyatSection) adapter.getItem(position);
                    mListener.onSearchAyatClick(data != null ? data.getAyat() : null);
                    SearchDialog.this.dismiss();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(getString(R.string.search_item_pos_key),position);
                    editor.apply();
                }
            }
        });
        ImageView clearEdit = view.findViewById(R.id.clearEdit);
        // Clears only the input field; the saved terms and result stay until the clear-result
        // button is used.
        clearEdit.setOnClickListener(v -> SearchDialog.this.editText.setText(""));
        // Resets the saved count to -1 and the result and terms to empty, so the next open shows a
        // blank dialog. The saved mode is kept, and the current adapter stays attached but hidden.
        clearSearch.setOnClickListener((v) -> {
            frameLayout.setVisibility(View.GONE);
            foundTxt.setVisibility(View.GONE);
            clearSearch.setVisibility(View.GONE);
            editText.setText("");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(SearchDialog.this.getString(R.string.search_count_key), -1);
            editor.putString(SearchDialog.this.getString(R.string.search_result_key), "");
            editor.putString(SearchDialog.this.getString(R.string.search_terms_key), "");
            editor.apply();
        });
        foundTxt.setText(getString(R.string.search_found, 0));
        // Labels the keyboard's GO action, and the listener below starts a search only for that
        // action id.
        editText.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_GO);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        int textColor;
        // The order of these items defines the search-type index passed to searchWords: 0, 1 and
        // 2.
        LinkedList<String> items = new LinkedList<>(Arrays.asList(getString(R.string.search_arabic), getString(R.string.search_transcription), getString(R.string.search_translation)));
        // Holds a color resource id, not a color value, so it is resolved through
        // getResources().getColor when applied.
        if (Utils.isDarkTheme(getContext())) {
            textColor = R.color.white;
        } else {
            textColor = R.color.dark;
        }

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(
                getContext(), // Context
                android.R.layout.simple_spinner_item, // Layout
                items // Items
        );
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(2, true);


        // SpinnerAdapter.getView always draws black text, so the selected view is recolored to the
        // theme color after every selection.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                TextView selectedText = (TextView) arg0.getChildAt(0);
                selectedText.setTextColor(getResources().getColor(textColor));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Recolors the view selected by setSelection(2, true) once during setup, since that
        // selection happens before this listener is set.
        TextView spinTxt = (TextView) spinner.getSelectedView();
        spinTxt.setTextColor(getResources().getColor(textColor));

        restorePreviousValues();

        return view;
    }

    /**
     * Builds a new TextView on each call and ignores convertView. Drop-down rows are black on
     * white with 10dp padding, and the closed view is black, centered text that the spinner
     * listener recolors.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {
        private List<String> values;
        private Context context;

        public SpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            // Keeps the application context, so the rows it creates do not reference the dialog's
            // activity.
            this.context = context.getApplicationContext();
            this.values = objects;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public String getItem(int i) {
            return values.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setText(values.get(position));
            textView.setPadding(Utils.dip2px(context, 10), Utils.dip2px(context, 10), Utils.dip2px(context, 10), Utils.dip2px(context, 10));
            textView.setBackgroundColor(Color.WHITE);
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setText(values.get(position));
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // A cancelled AsyncTask does not run onPostExecute, so the views are not updated after
        // detaching. doInBackground has no isCancelled check, though, so the search and its saved
        // result still finish in the background.
        super.onDetach();
        mListener = null;
        if (searchTask != null) {
            searchTask.cancel(true);
            Utils.log("cancelling search task in onDetach");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Cancels on dismissal as well, including the dismiss from a result click, so a search
        // still running when the dialog closes does not touch its views.
        if (searchTask != null) {
            searchTask.cancel(true);
            Utils.log("cancelling search task in onDismiss");
        }
    }
}
