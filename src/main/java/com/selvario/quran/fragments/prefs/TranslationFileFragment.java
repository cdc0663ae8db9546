/*
 * Lists the available translation files in a RecyclerView and turns taps into listener calls: a
 * downloaded file becomes the selected row and is loaded, and a file not yet downloaded is handed
 * on for download. The arguments set by newInstance give a language code to scroll to and whether
 * the list picks the secondary translation. In secondary mode the list gains a leading "no
 * translation" entry and loses the file named ar.default.txt and the current primary file.
 * onCreateView builds the adapter, restores the highlighted row and scrolls. refreshTranslation
 * reloads the data later and relies on recyclerView having been set by onCreateView.
 */
package com.selvario.quran.fragments.prefs;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.pojo.preferences.TranslationFile;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.TranslationHelper;

import java.util.ArrayList;
import java.util.List;

public class TranslationFileFragment extends Fragment {

    private static final String ARG_SCROLL_LANG = "scroll_lang";

    /**
     * Key for the flag that switches the list into secondary-translation mode; it is stored in
     * showNoTranslation.
     */
    private static final String ARG_NO_LANG = "no_lang";
    /**
     * An empty or null value means no language scroll is done after the view is built.
     */
    private String scrollLang = "";
    private boolean showNoTranslation =false;

    private OnTranslationFileInterface listener;

    private RecyclerView recyclerView;

    public TranslationFileFragment() { }

    /**
     * Scans from the given start row to the end and plays a vertical scale-in on each row whose
     * language code matches, staggered by its distance from the start. For example, matches at 5,
     * 6 and 7 with a start of 5 get delays of 0, 200 and 400 ms. Rows with no laid-out view are
     * skipped.
     */
    private void animateRowForLang(String langCode, int scrollToRowIndex, List<TranslationFile> set) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        final int recyclerSize = set.size();
        for (int i = scrollToRowIndex; i < recyclerSize; ++i) {
            TranslationFile element = set.get(i);
            if (element.getLangCode().equals(langCode)) {
                View row = layoutManager.findViewByPosition(i);
                if (row != null) {
                    ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(row, "scaleY", 0f, 1f);
                    scaleAnim.setDuration(500);
                    scaleAnim.setStartDelay((i - scrollToRowIndex) * 200);
                    scaleAnim.start();
                }
            }
        }
    }

    /**
     * Shared by the row tap and the download-icon tap, so both behave the same way.
     */
    private void downloadClicked(TranslationFileAdapter translationFileAdapter, int position) {
        // determine if is downloaded and if not download
        TranslationFile translationFile = translationFileAdapter.getItem(position);
        // Guards against the adapter returning no item for the position.
        if (translationFile != null) {
            if (translationFile.isDownloaded()) {
                // The selection is updated before the listener check, so the highlight moves even
                // when no listener is set.
                translationFileAdapter.setSelectedIndex(position);
                if (listener != null) {
                    if (showNoTranslation) {
                        // In secondary mode a downloaded file is loaded as the secondary
                        // translation rather than replacing the primary.
                        listener.onLoadSecondaryTranslation(translationFile);
                    } else {
                        listener.onLoadTranslation(translationFile);
                    }
                }
            } else {
                if (listener != null) {
                    // Passes the mode flag so the receiver knows which slot the download is for.
                    listener.onDownloadTranslation(translationFile, showNoTranslation);
                }
            }

        }
    }

    /**
     * Builds a new list, so the caller's list order is untouched, but the TranslationFile objects
     * are shared, so their selected flags are changed in place.
     */
    private List<TranslationFile> getDataForSecondaryTranslation(List<TranslationFile> data){
        List<TranslationFile> secondaryTranslations = new ArrayList<>(data);

        // Placeholder entry that lets the user choose no secondary translation; it is inserted at
        // index 0.
        TranslationFile no_translation = new TranslationFile(
                R.drawable.ic_not_interested_black_24dp,
                getString(R.string.no_secondary_translation),
                "-1",
                "⎯⎯⎯⎯⎯⎯",
                "",
                "-1",
                true);
        secondaryTranslations.add(0,no_translation);
        // Removes only the first entry named ar.default.txt.
        for (int i =0;i< secondaryTranslations.size();i++){
            if (secondaryTranslations.get(i).getTranslationFileName().equals("ar.default.txt")){
                secondaryTranslations.remove(i);
                break;
            }
        }
        // Drops the file currently used as the primary translation, so it cannot also be chosen as
        // secondary.
        String current = TranslationHelper.getInstance(getContext()).getCurrentTranslationFile(getContext());
        for (int i =0;i< secondaryTranslations.size();i++){
            if (secondaryTranslations.get(i).getTranslationFileName().equals(current)){
                secondaryTranslations.remove(i);
                break;
            }
        }
        String saved = TranslationHelper.getInstance(getContext()).getSecondaryTranslationFile(getContext());
        // Overwrites the selected flag of every remaining entry, so only the saved secondary file
        // stays highlighted.
        for (TranslationFile file : secondaryTranslations) {
            file.setSelected(saved.equals(file.getTranslationFileName()));
        }
        return secondaryTranslations;
    }

    /**
     * Inner class, so each instance is tied to its enclosing fragment.
     */
    public class TranslationFileAdapter extends BaseQuickAdapter<TranslationFile, BaseViewHolder>{
        /**
         * -1 means no row is tracked as selected.
         */
        private int selectedIndex = -1;
        public TranslationFileAdapter(int layoutResId, List<TranslationFile> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TranslationFile item) {
            // The download icon shows only for files not yet downloaded, and the check mark only
            // for a selected file that is downloaded. addOnClickListener routes taps on the
            // download icon to onItemChildClick.
            helper.setImageResource(R.id.flagImg,item.getFlagId())
                    .setText(R.id.langTxt,item.getLangFull())
                    .setText(R.id.translatorTxt,item.getTranslatorName())
                    .setVisible(R.id.downloadImg,!item.isDownloaded())
                    .setVisible(R.id.checkedImg,item.isSelected() && item.isDownloaded())
                    .addOnClickListener(R.id.downloadImg);
            int color;
            // The highlight follows the selected flag alone, whether or not the file is
            // downloaded.
            if (item.isSelected()){
                color = R.color.primary_light;
            } else {
                color = R.color.transparent;
            }
            helper.itemView.setBackgroundResource(color);
        }

        /**
         * Clears the flag on the previously tracked row, then sets it on the new one. An
         * out-of-range index, such as -1, changes no flag but is still stored. Every row is
         * rebound afterwards so the highlight and check mark refresh.
         */
        public void setSelectedIndex(int selectedIndex) {

            if (this.selectedIndex >-1 && this.selectedIndex < getData().size()) {
                TranslationFile prevSelected = getItem(this.selectedIndex);
                prevSelected.setSelected(false);
            }

            if (selectedIndex > -1 && selectedIndex < getData().size()) {
                TranslationFile selected = getItem(selectedIndex);
                selected.setSelected(true);
            }
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }


    }
    /**
     * Stores the values in the arguments Bundle, which onCreate reads back.
     */
    public static TranslationFileFragment newInstance(String lang, boolean showNoTranslation) {
        TranslationFileFragment fragment = new TranslationFileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SCROLL_LANG, lang);
        args.putBoolean(ARG_NO_LANG, showNoTranslation);
        fragment.setArguments(args);
        return fragment;
    }

    private void scrollToLanguageCode(final String langCode) {
        if (recyclerView != null && langCode != null && !langCode.equals("")) {
            TranslationFileAdapter translationFileAdapter = (TranslationFileAdapter) recyclerView.getAdapter();
            if (translationFileAdapter != null) {
                List<TranslationFile> set = translationFileAdapter.getData();
                final int recyclerSize = set.size();
                for (int i = 0; i < recyclerSize; ++i) {
                    TranslationFile element = set.get(i);
                    if (element.getLangCode().equals(langCode)) {
                        // Scrolls so the match sits two rows below the top when possible. For
                        // example, a match at 5 scrolls to 3, and a match at 1 scrolls to 0.
                        final int scrollToRowIndex = i > 1 ? i - 2: 0;
                        recyclerView.getLayoutManager().scrollToPosition(scrollToRowIndex);
                        final int foundRowIndex = i;

                        // The 200 ms delay gives the scroll time to lay out the rows, so
                        // findViewByPosition can find the views to animate.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The animation starts at the matched row, not at the scroll
                                // target.
                                TranslationFileFragment.this.animateRowForLang(langCode, foundRowIndex, set);
                            }
                        }, 200);
                        // Only the first row with the language code triggers the scroll.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: no scroll and primary mode.
        if (getArguments() != null) {
            scrollLang = getArguments().getString(ARG_SCROLL_LANG);
            showNoTranslation = getArguments().getBoolean(ARG_NO_LANG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translation_file_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            recyclerView = (RecyclerView) view;
            // Phones get a single column; tablets get a three-column grid.
            if (!Utils.isTablet(getContext())) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else{
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
            }
            List<TranslationFile> translationFileList = TranslationHelper.getInstance(getContext()).getTranslationFiles(getContext());
            if (showNoTranslation){
                translationFileList = getDataForSecondaryTranslation(translationFileList);
            }
            TranslationFileAdapter translationFileAdapter = new TranslationFileAdapter(R.layout.fragment_translation_file,translationFileList);
            recyclerView.setAdapter(translationFileAdapter);
            // Both a tap on the row and a tap on its download icon go through downloadClicked.
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemChildClick(adapter, view, position);
                    downloadClicked(translationFileAdapter, position);
                }

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    downloadClicked(translationFileAdapter, position);
                }
            });
            // Dividers are added only in the linear phone layout, where the layout manager can be
            // cast to LinearLayoutManager.
            if (!Utils.isTablet(getContext())) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),linearLayoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
            // Tells the adapter about the first entry already flagged as selected, so a later
            // selection clears it, and scrolls it to two rows below the top.
            for (int i =0; i< translationFileList.size();i++) {
                if (translationFileList.get(i).isSelected()) {
                    translationFileAdapter.setSelectedIndex(i);
                    int selectedRow = i > 1 ? i - 2 : 0;
                    recyclerView.getLayoutManager().scrollToPosition(selectedRow);
                    break;
                }
            }
            // This runs after the selection scroll, so the language scroll overrides it.
            if (scrollLang != null && !scrollLang.equals("")){
                Utils.log("scrollLang = " + scrollLang);
                scrollToLanguageCode(scrollLang);
            }
        }
        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Requires onCreateView to have set recyclerView. It rebuilds the list the same way, and the
     * selected flags come from the fresh data.
     */
    public void refreshTranslation() {
        TranslationFileAdapter translationFileAdapter = (TranslationFileAdapter) recyclerView.getAdapter();
        if (translationFileAdapter != null) {
            List<TranslationFile> translationFileList = TranslationHelper.getInstance(getContext()).getTranslationFiles(getContext());
            if (showNoTranslation){
                translationFileList = getDataForSecondaryTranslation(translationFileList);
            }
            translationFileAdapter.setNewData(translationFileList);
        }
    }


    /**
     * Implemented by the host to load or download the chosen file.
     */
    public interface OnTranslationFileInterface {
        void onLoadTranslation(TranslationFile translationFile);
        void onLoadSecondaryTranslation(TranslationFile translationFile);
        void onDownloadTranslation(TranslationFile translationFile, boolean showNoTranslation);
    }

    /**
     * Until this is called, taps only move the highlight.
     */
    public void setListener(OnTranslationFileInterface listener) {
        this.listener = listener;
    }
}
