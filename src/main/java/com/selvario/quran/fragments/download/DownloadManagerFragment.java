/*
 * Shows the surahs as a grid of cards, each with a download percentage, and lets the user filter
 * them by download state and pick some for download, reporting counts to the host activity through
 * OnDownloadManagerListener. launchTask starts two FileAvailableAsyncTask runs, one over surahs
 * 1–57 and one over 58–114. The per-surah results come back through updateProgressBars as a
 * SparseArray keyed by surah number. The adapter uses that map both to draw each card's percentage
 * and to apply the COMPLETE, PARTIAL and EMPTY filters; before it arrives, those filters produce
 * an empty list. Selection flags sit in an array parallel to the filtered list and are cleared on
 * every filter change.
 */
package com.selvario.quran.fragments.download;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.adapters.GridAutofitLayoutManager;
import com.selvario.quran.pojo.audio.AudioFile;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.asynctasks.FileAvailableAsyncTask;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DownloadManagerFragment extends Fragment {
    /**
     * Values accepted by filter(); only FILTER_ALL yields rows before audio availability data has
     * been delivered.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_COMPLETE = 1;
    public static final int FILTER_PARTIAL = 2;
    public static final int FILTER_EMPTY = 3;

    private RecyclerView recyclerView;

    private OnDownloadManagerListener listener;

    /**
     * Each task checks one half of the surahs; launchTask always assigns both fields together, and
     * canLaunchTask relies on that.
     */
    private FileAvailableAsyncTask task1;
    private AudioFile[] surasTask1;
    private FileAvailableAsyncTask task2;
    private AudioFile[] surasTask2;

    private int currentFilter;

    public DownloadManagerFragment() {
        // Required empty public constructor
    }

    /**
     * Rebuilds both AudioFile batches for the given reciter, 57 surahs each (1–57 and 58–114,
     * stored from index 0), then cancels any earlier tasks before launchTask replaces them.
     */
    private void initTasks(Reciter reciter) {
        surasTask1 = new AudioFile[57];
        for (int i = 1; i <= 57; i++)
            surasTask1[i - 1] = new AudioFile(reciter, i);

        surasTask2 = new AudioFile[57];
        for (int i = 58; i <= 114; i++)
            surasTask2[i - 58] = new AudioFile(reciter, i);

        if (task1 != null)
            task1.cancel(true);
        if (task2 != null)
            task2.cancel(true);
    }

    public static DownloadManagerFragment newInstance() {
        DownloadManagerFragment fragment = new DownloadManagerFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Allows a launch when no task has ever run or when both have reached FINISHED; if exactly one
     * field is set it refuses.
     */
    public boolean canLaunchTask() {
        if (task1 == null && task2 == null)
            return true;

        if (task1 == null || task2 == null)
            return false;

        return task1.getStatus() == AsyncTask.Status.FINISHED && task2.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Needs onCreateView to have run, since it reads the adapter from recyclerView. applyFilter
     * clears every selection, so the host is told zero are selected and given the new row count.
     */
    public void filter(int filter) {
        RecyclerAdapter adapter = ((RecyclerAdapter) recyclerView.getAdapter());
        adapter.applyFilter(filter);
        this.currentFilter = filter;
        if (listener != null) {
            listener.onUpdateNumberOfSelection(0);
            listener.onUpdateNumberOfDisplayedSuras(adapter.getItemCount());
        }

    }

    public int getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Returns an empty array until audio availability data has been delivered to the adapter.
     */
    public Ayat[] getMissingAyatsForSelection() {
        RecyclerAdapter adapter = ((RecyclerAdapter) recyclerView.getAdapter());
        return adapter.collectMissingAyats();
    }

    /**
     * Selection indices refer to the filtered list, so each flagged index is resolved through the
     * adapter's getItem rather than the full surah list.
     */
    public List<Sura> getSelectedSuras() {
        RecyclerAdapter adapter = ((RecyclerAdapter) recyclerView.getAdapter());
        boolean[] selection = adapter.getSelections();
        ArrayList<Sura> suras = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                suras.add(adapter.getItem(i));
            }
        }
        return suras;
    }
    /**
     * Does nothing but log while a previous pair of tasks is still running.
     */
    public void launchTask(Context context, Reciter reciter) {
        if (canLaunchTask()) {
            initTasks(reciter);
            task1 = new FileAvailableAsyncTask(context);
            task1.execute(surasTask1);
            Utils.log("task1 launched");

            task2 = new FileAvailableAsyncTask(context);
            task2.execute(surasTask2);
            Utils.log("task2 launched");
        } else {
            Utils.log("can't launch tasks");
        }
    }

    /**
     * The host activity must implement OnDownloadManagerListener; any other host makes attaching
     * throw a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDownloadManagerListener) {
            listener = (OnDownloadManagerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDownloadManagerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download_manager, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        Sura[] allSuras = SuraHelper.getInstance(getContext()).loadSurasInfo();
        List<Sura> allSurasList = new ArrayList<>(Arrays.asList(allSuras));
        // The info array is indexed by surah number elsewhere (surasInfo[numSura]), so dropping
        // element 0 leaves only the entries from index 1 on.
        allSurasList.remove(0);
        RecyclerAdapter adapter = new RecyclerAdapter(R.layout.item_dl_manager, allSurasList);
        adapter.openLoadAnimation();
        currentFilter = FILTER_ALL;

        // Target column width handed to GridAutofitLayoutManager, which picks the number of
        // columns from it.
        int mColumnWidth = 150;
        boolean isTablet = Utils.isTablet(getContext());
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getContext(), mColumnWidth));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // A tap flips that row's selection and sends the new total to the host.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                adapter.toggleSelection(position);
                DownloadManagerFragment.this.listener.onUpdateNumberOfSelection(adapter.countSelected());
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Stopping the fragment interrupts both availability checks; launchTask can start a new pair
     * later once canLaunchTask allows it.
     */
    @Override
    public void onStop() {
        super.onStop();
        Utils.log("cancelling all tasks");
        if (task1 != null)
            task1.cancel(true);

        if (task2 != null)
            task2.cancel(true);
    }

    /**
     * When selecting all, the count sent equals getItemCount because the selections array is
     * always sized to the filtered list.
     */
    public void setSelection(boolean isSelected) {
        if (recyclerView != null) {
            RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
            adapter.setAllSelected(isSelected);
            if (listener != null) {
                if (isSelected)
                    listener.onUpdateNumberOfSelection(adapter.getItemCount());
                else
                    listener.onUpdateNumberOfSelection(0);
            }
        }
    }


    /**
     * Expects a map keyed by surah number; the adapter looks up each row with
     * audioFiles.get(numSura).
     */
    public void updateProgressBars(SparseArray<AudioFile> audioFiles) {
        if (recyclerView != null) {
            RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
            adapter.setAudioFiles(audioFiles);
        }
    }
    public interface OnDownloadManagerListener {
        void onUpdateNumberOfSelection(int number);
        void onUpdateNumberOfDisplayedSuras(int number);
    }


    /**
     * Keeps initialData (every listed surah), filteredData (the rows on screen) and selections
     * (one flag per filtered row); getItemCount and getItem both read filteredData.
     */
    public class RecyclerAdapter extends BaseQuickAdapter<Sura, BaseViewHolder> {

        private ArrayList<Sura> filteredData;
        private List<Sura> initialData;
        private SparseArray<AudioFile> audioFiles;
        private boolean showTranscription;
        private Typeface arabicFace;
        private boolean[] selections;
        private Sura[] surasInfo;

        public RecyclerAdapter(int layoutResId, List data) {
            super(layoutResId, data);
            this.selections = new boolean[data.size()];
            for (int i = 0; i < selections.length; i++) {
                selections[i] = false;
            }
            this.audioFiles = null;
            // A second copy of the info array, indexed directly by surah number to read each
            // surah's length.
            surasInfo = SuraHelper.getInstance(DownloadManagerFragment.this.getContext()).loadSurasInfo();
            this.initialData = data;
            this.filteredData = new ArrayList<>(data);
            this.arabicFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/1.ttf");
            this.showTranscription = Utils.showTranscription(getActivity());
        }

        public void toggleSelection(int position) {
            // XOR with true flips the flag, then every row is redrawn.
            selections[position] ^= true;
            notifyDataSetChanged();
        }

        @Override
        public void convert(BaseViewHolder holder, Sura sura) {
            holder.setText(R.id.titleNumSura, sura.getNumSura() + "")
                    .setText(R.id.titleTranscript, sura.getTranscriptionName())
                    .setText(R.id.titleArabic, sura.getArabicName())
                    .setTypeface(R.id.titleArabic, arabicFace)
                    .setVisible(R.id.titleTranscript, showTranscription);
            // Stays 0 until audio data arrives. The expected file count is the surah length plus
            // one for every surah except 1 and 9. Example: length 286 gives 287; with 100 files
            // missing, 100 - (10000 / 287) = 100 - 34 = 66 by integer division. Null or empty
            // missing lists count as 100.
            int percent = 0;
            if (audioFiles != null) {
                AudioFile audioFile = audioFiles.get(sura.getNumSura());
                Ayat[] missingAyats = audioFile.getMissingAyats();
                Sura currentInfo = surasInfo[sura.getNumSura()];
                int nbAyats = currentInfo.getSuraLen();
                if (sura.getNumSura() != 1 && sura.getNumSura() != 9)
                    nbAyats += 1;
                if (missingAyats != null && missingAyats.length != 0) {
                    percent = (100 - ((missingAyats.length * 100) / nbAyats));
                } else {
                    percent = 100;
                }
            }
            ProgressBar progressBar = holder.getView(R.id.progressBar);
            progressBar.setProgress(percent);
            holder.setText(R.id.titlePercent, String.format("%d %%", percent));
        }

        /**
         * Every filter rebuilds from initialData and uses the same expected count as convert:
         * COMPLETE keeps surahs with no missing files, PARTIAL those missing some but fewer than
         * expected, EMPTY those missing at least the expected count. Only FILTER_ALL works without
         * audioFiles; the others then give an empty list.
         */
        public void applyFilter(int filter) {
            filteredData = new ArrayList<>();
            if (filter == FILTER_ALL)
                filteredData = new ArrayList<>(initialData);

            if (filter == FILTER_COMPLETE && audioFiles != null) {
                for (Sura sura : initialData) {
                    AudioFile audioFile = audioFiles.get(sura.getNumSura());
                    Ayat[] missingAyats = audioFile.getMissingAyats();
                    if (missingAyats == null || missingAyats.length == 0) {
                        filteredData.add(sura);
                        Utils.log("on ajoute sura " + sura.getNumSura());
                        if (missingAyats == null)
                            Utils.log("missing ayats == null");
                        else
                            Utils.log("missing ayats == " + missingAyats.length);
                    }
                }
            }

            if (filter == FILTER_PARTIAL && audioFiles != null) {
                for (Sura sura : initialData) {
                    Sura currentInfo = surasInfo[sura.getNumSura()];
                    int nbAyats = currentInfo.getSuraLen();
                    if (sura.getNumSura() != 1 && sura.getNumSura() != 9)
                        nbAyats += 1;
                    AudioFile audioFile = audioFiles.get(sura.getNumSura());
                    Ayat[] missingAyats = audioFile.getMissingAyats();
                    // Example: with 287 expected, 0 missing is complete, 1 to 286 missing is
                    // partial, and 287 or more is empty.
                    if (missingAyats != null && missingAyats.length > 0 && missingAyats.length < nbAyats)
                        filteredData.add(sura);
                }
            }

            if (filter == FILTER_EMPTY && audioFiles != null) {
                for (Sura sura : initialData) {
                    Sura currentInfo = surasInfo[sura.getNumSura()];
                    int nbAyats = currentInfo.getSuraLen();
                    if (sura.getNumSura() != 1 && sura.getNumSura() != 9)
                        nbAyats += 1;
                    AudioFile audioFile = audioFiles.get(sura.getNumSura());
                    Ayat[] missingAyats = audioFile.getMissingAyats();
                    if (missingAyats != null && missingAyats.length >= nbAyats)
                        filteredData.add(sura);
                }
            }

            this.setNewData(filteredData);
            // A fresh array sized to the new list keeps selection indices aligned with
            // filteredData; the old flags pointed at different rows.
            this.selections = new boolean[filteredData.size()];
            for (int i = 0; i < selections.length; i++) {
                selections[i] = false;
            }
            this.notifyDataSetChanged();
        }

        public Ayat[] collectMissingAyats() {
            ArrayList<Ayat> missingAyats = new ArrayList<>();
            // The size check skips collection whenever the flags and rows are not the same length.
            if (audioFiles != null && filteredData.size() == selections.length) {
                for (int i = 0; i < filteredData.size(); i++) {
                    if (selections[i]) {
                        Sura sura = filteredData.get(i);
                        AudioFile audioFile = audioFiles.get(sura.getNumSura());
                        if (audioFile.getMissingAyats() != null)
                            Collections.addAll(missingAyats, audioFile.getMissingAyats());
                    }
                }
            }

            return missingAyats.toArray(new Ayat[missingAyats.size()]);
        }

        public int countSelected() {
            int sum = 0;
            for (boolean v : selections)
                if (v)
                    sum++;
            return sum;
        }

        public boolean[] getSelections() {
            return selections;
        }

        /**
         * Replaces the availability map and redraws every row so percentages refresh.
         */
        public void setAudioFiles(SparseArray audioFiles) {
            this.audioFiles = audioFiles;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        public void setAllSelected(boolean isSelected) {
            for (int i = 0; i < selections.length; i++) {
                selections[i] = isSelected;
            }
            this.notifyDataSetChanged();
        }

        @Override
        public Sura getItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The check mark uses INVISIBLE rather than GONE, so card layout does not shift when
            // the selection changes.
            ImageView checkImg = (ImageView) holder.itemView.findViewById(R.id.checkImg);
            checkImg.setVisibility(selections[position] ? View.VISIBLE : View.INVISIBLE);
        }
    }


}
