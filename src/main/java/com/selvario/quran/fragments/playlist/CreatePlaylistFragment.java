/*
 * A dialog fragment that builds a playlist of ayat ranges, either as a new playlist or by editing
 * one passed in its arguments. onCreate reads the optional playlist and the transcription setting.
 * onViewCreated binds the views, fills both sura spinners and wires item removal, then initViews
 * wires the seekbars and buttons. Each range pairs a sura spinner with a seekbar whose progress is
 * the ayat number minus one. Add appends the current range to the list, and Save passes a Playlist
 * to the host through OnCreatePlaylistListener, then closes the dialog.
 */
package com.selvario.quran.fragments.playlist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.pojo.audio.Playlist;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * The host activity must implement OnCreatePlaylistListener, because onAttach throws otherwise;
 * create with one of the newInstance factories so the optional playlist travels in the arguments
 * bundle.
 */
public class CreatePlaylistFragment extends DialogFragment{

    /**
     * Set in onAttach and cleared in onDetach; while it is null, Save still dismisses the dialog
     * but reports nothing.
     */
    private OnCreatePlaylistListener mListener;

    /**
     * Read once in onCreate; it chooses transcription over translation for the ayat excerpts and
     * the spinner labels, including those inside SpinnerAdapter.
     */
    private boolean showTranscript;

    /**
     * Bundle key under which newInstance(Playlist) stores the Parceler-wrapped playlist and
     * onCreate reads it back.
     */
    private static final String ARG_PLAYLIST = "paramPlaylist";
    /**
     * Null means create mode; non-null means edit mode, where Save updates this same object in
     * place and reports it through onPlaylistModified.
     */
    private Playlist playlist = null;
    /**
     * Loaded in onViewCreated and shared by both spinner adapters, so the start and end choices
     * index the same sura list.
     */
    private Sura[] surasInfos;
    private SpinnerAdapter startSpinnerAdapter,endSpinnerAdapter;
    /**
     * Repeat count for the next item to be added; it starts at 1, and the plus and minus buttons
     * keep it between 0 and 100.
     */
    private int repeatCount;

    // ---------------------------------- views -------------------------------------

    private RecyclerView recyclerView;
    /**
     * Replaced in initViewsWhenEdit, so handlers must read this field at click time rather than
     * keep their own reference.
     */
    private RecyclerAdapter adapter;

    private Spinner startSpinner,endSpinner;
    /**
     * Progress is a zero-based ayat index within the selected sura; the max is the sura length
     * minus one, so ayat number = progress + 1.
     */
    private SeekBar startSeekbar,endSeekbar;
    private Button startPlusBtn,startMinusBtn,endPlusBtn,endMinusBtn,
            repeatPlusBtn,repeatMinusBtn,addPlaylistBtn,cancelBtn,saveBtn;
    /**
     * The excerpt views show the text of the ayat currently chosen on the matching seekbar.
     */
    private TextView repeatTxt,startTxt,endTxt,startExcerptTxt,endExcerptTxt;
    private EditText titleEdit;

    // ---------------------------------- methods -------------------------------------
    private void findViews(final View view){
        // Creates a first adapter over an empty list alongside the view lookups, so onViewCreated
        // can attach the empty view before any data exists.
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new RecyclerAdapter(R.layout.item_playlist_creation, new ArrayList<Playlist.PlaylistItem>());
        startSpinner = view.findViewById(R.id.startSpinner);
        endSpinner = view.findViewById(R.id.endSpinner);
        startSeekbar = view.findViewById(R.id.startSeekbar);
        startPlusBtn = view.findViewById(R.id.startPlusBtn);
        startMinusBtn = view.findViewById(R.id.startMinusBtn);
        endSeekbar = view.findViewById(R.id.endSeekbar);
        endPlusBtn = view.findViewById(R.id.endPlusBtn);
        endMinusBtn = view.findViewById(R.id.endMinusBtn);
        repeatPlusBtn = view.findViewById(R.id.repeatPlusBtn);
        repeatMinusBtn = view.findViewById(R.id.repeatMinusBtn);
        repeatTxt = view.findViewById(R.id.repeatTxt);
        startTxt = view.findViewById(R.id.startTxt);
        endTxt = view.findViewById(R.id.endTxt);
        addPlaylistBtn = view.findViewById(R.id.addPlaylistBtn);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        saveBtn = view.findViewById(R.id.saveBtn);
        titleEdit = view.findViewById(R.id.titleEdit);
        startExcerptTxt = view.findViewById(R.id.startExcerptTxt);
        endExcerptTxt = view.findViewById(R.id.endExcerptTxt);
    }

    /**
     * Must run after findViews and after the spinners have adapters, because the seekbar and
     * button handlers cast the selected spinner item to Sura.
     */
    private void initViews(){
        // The label uses a plurals resource, so the wording follows the count, for example one
        // time versus two times.
        repeatCount = 1;
        repeatTxt.setText(getActivity().getResources().getQuantityString(R.plurals.repeat_x_times,repeatCount,repeatCount));

        //------------------------------- seekbar start actions ------------------
        startSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are clamped; for sura number 9 the lowest allowed
                // progress is 1, so dragging to 0 snaps back to ayat 2. The snap-back triggers
                // this callback again with fromUser false, and that second call updates the
                // labels.
                if(fromUser){
                    Sura sura = (Sura) startSpinner.getSelectedItem();
                    int minProgress = sura.getNumSura()==9 ? 1 : 0 ;
                    if(progress < minProgress){
                        seekBar.setProgress(minProgress);
                        return;
                    }
                }
                // Shows the one-based ayat number, then looks up that ayat in the selected sura to
                // fill the excerpt. Example: progress 4 in sura 2 displays 5 and fetches ayat 2:5.
                startTxt.setText((progress+1)+"");
                final Sura sura = (Sura) startSpinner.getSelectedItem();
                final Ayat ayat = SuraHelper.getInstance(getContext()).getAyat(sura.getNumSura(),progress+1);
                if (showTranscript) {
                    startExcerptTxt.setText(SuraHelper.getInstance(getContext()).getAyatTranscription(ayat));
                } else {
                    startExcerptTxt.setText(Utils.htmlize(ayat.getTranslation()));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //------------------------------- seekbar end actions ------------------
        endSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the start seekbar handler for the end of the range, applying the same
                // sura 9 floor of progress 1.
                if(fromUser){
                    Sura sura = (Sura) endSpinner.getSelectedItem();
                    int minProgress = sura.getNumSura()==9 ? 1 : 0 ;
                    if(progress < minProgress){
                        seekBar.setProgress(minProgress);
                        return;
                    }
                }
                endTxt.setText((progress+1)+"");
                final Sura sura = (Sura) endSpinner.getSelectedItem();
                final Ayat ayat = SuraHelper.getInstance(getContext()).getAyat(sura.getNumSura(),progress+1);
                if (showTranscript) {
                    endExcerptTxt.setText(SuraHelper.getInstance(getContext()).getAyatTranscription(ayat));
                } else {
                    endExcerptTxt.setText(Utils.htmlize(ayat.getTranslation()));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //------------------------------- plus actions ------------------
        startPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the seekbar max, which equals the sura length minus one. setProgress
                // goes through the change listener, so the number and excerpt update without a
                // user drag.
                int progress = startSeekbar.getProgress();
                if(progress < startSeekbar.getMax()){
                    startSeekbar.setProgress(progress+1);
                }
            }
        });
        endPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = endSeekbar.getProgress();
                if(progress < endSeekbar.getMax()){
                    endSeekbar.setProgress(progress+1);
                }
            }
        });
        //------------------------------- minus actions ------------------
        startMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same floor as the drag handler, so for sura 9 the minus button stops at
                // ayat 2 and for other suras at ayat 1.
                int progress = startSeekbar.getProgress();
                Sura sura = (Sura) startSpinner.getSelectedItem();
                int minProgress = sura.getNumSura()==9 ? 1 : 0 ;
                if(progress > minProgress){
                    startSeekbar.setProgress(progress-1);
                }
            }
        });
        endMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = endSeekbar.getProgress();
                Sura sura = (Sura) endSpinner.getSelectedItem();
                int minProgress = sura.getNumSura()==9 ? 1 : 0 ;
                if(progress > minProgress){
                    endSeekbar.setProgress(progress-1);
                }
            }
        });
        //------------------------------- repeat actions ------------------
        repeatPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the count at 100; the label is rebuilt after each change because
                // getQuantityString picks its form from the new count.
                if(repeatCount < 100){
                    repeatCount++;
                    String text = getActivity().getResources().getQuantityString(R.plurals.repeat_x_times, repeatCount, repeatCount);
                    repeatTxt.setText(text);
                }
            }
        });

        repeatMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Allows the count to go down to 0, not 1.
                if(repeatCount > 0){
                    repeatCount--;
                    String text = getActivity().getResources().getQuantityString(R.plurals.repeat_x_times, repeatCount, repeatCount);
                    repeatTxt.setText(text);
                }

            }
        });
        //------------------------------- add and save actions ------------------
        addPlaylistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Adds only when the start lies at or before the end, as checked by noErrors;
                    // otherwise it shows a consistency toast and leaves the list unchanged.
                    if(noErrors()){
                        Sura startSura = (Sura) startSpinner.getSelectedItem();
                        Sura endSura = (Sura) endSpinner.getSelectedItem();
                        // Converts both seekbar positions back to one-based ayat numbers and
                        // stores the current repeat count with the range.
                        Playlist.PlaylistItem item = new Playlist.PlaylistItem(
                                new Ayat(startSura.getNumSura(), startSeekbar.getProgress()+1),
                                new Ayat(endSura.getNumSura(),endSeekbar.getProgress()+1),
                                repeatCount);
                        int size = adapter.getData().size();
                        // When the list is empty, a fresh list is installed through setNewData;
                        // otherwise the item is inserted at index size, which appends it at the
                        // end.
                        if (size == 0){
                            List<Playlist.PlaylistItem> playlistItems = new ArrayList<>();
                            playlistItems.add(item);
                            adapter.setNewData(playlistItems);
                        }else{
                            adapter.addData(size,item);
                        }
                        // Scrolls to the item that was just appended, the last index after the
                        // insert.
                        recyclerView.smoothScrollToPosition(adapter.getData().size()-1);
                    }else{
                        Toast.makeText(getContext(),R.string.playlist_check_consistency, Toast.LENGTH_LONG).show();
                    }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // A title made only of whitespace counts as missing; the untrimmed text is
                    // what gets stored on the playlist.
                    if(titleEdit.getText().toString().trim().equals("")){
                        Toast.makeText(getContext(),R.string.playlist_input_title,Toast.LENGTH_LONG).show();
                    }else{
                        // This consistency check looks at the current start and end selectors, not
                        // at the items already in the list.
                        if(!noErrors()){
                            Toast.makeText(getContext(),R.string.playlist_check_consistency,Toast.LENGTH_LONG).show();
                        }else{
                            if(mListener != null){
                                // Both branches wrap the adapter's list in a new ArrayList, so
                                // later changes to the adapter do not alter the list held by the
                                // playlist.
                                final List<Playlist.PlaylistItem> newPlaylist = adapter.getData() ;
                                if(playlist == null){
                                   // A new playlist gets a random colour; an edited one keeps its
                                   // existing colour and only its items and title change.
                                   final Playlist playlist = new Playlist(new ArrayList<>(newPlaylist));
                                   playlist.setTitle(titleEdit.getText().toString());
                                    playlist.setColor(Utils.generateRandomColor());
                                   mListener.onPlaylistCreated(playlist);
                                }else{
                                    playlist.setPlaylist(new ArrayList<>(newPlaylist));
                                    playlist.setTitle(titleEdit.getText().toString());
                                    mListener.onPlaylistModified(playlist);
                                }
                            }
                            // The dialog closes after a successful validation even when no
                            // listener is attached.
                            dismiss();
                        }
                    }


            }
        });
    }

    /**
     * Only valid once playlist is non-null. It builds a new adapter over a copy of the playlist's
     * items, so removals and additions don't touch the original list until Save.
     */
    private void initViewsWhenEdit(){
        titleEdit.setText(playlist.getTitle());
        adapter = new RecyclerAdapter(R.layout.item_playlist_creation,new ArrayList<>(playlist.getPlaylist()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns true when the start sura number is lower than the end sura number, or when they are
     * equal and the start progress is not past the end progress. Example: sura 2 ayat 10 to sura 2
     * ayat 5 gives 9 <= 4, which is false.
     */
    private boolean noErrors(){
        final Spinner startSpinner = this.startSpinner;
        final Spinner endSpinner = this.endSpinner;
        final Sura startSura = (Sura) startSpinner.getSelectedItem();
        final Sura endSura = (Sura) endSpinner.getSelectedItem();
        if(startSura.getNumSura() < endSura.getNumSura()){
            return true;
        }else if(startSura.getNumSura() == endSura.getNumSura() ){
            return startSeekbar.getProgress() <= endSeekbar.getProgress() ? true : false ;
        }else{
            return false ;
        }
    }



    /**
     * Inner class, so it can call the fragment's getString; each row shows one range and its
     * repeat count.
     */
    public class RecyclerAdapter extends BaseQuickAdapter<Playlist.PlaylistItem, BaseViewHolder> {

        public RecyclerAdapter(int layoutResId, @Nullable List<Playlist.PlaylistItem> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Playlist.PlaylistItem item) {
            // Formats the start and end as two sura and ayat lines with a downward arrow between
            // them.
            helper.setText(R.id.summaryTxt,
                    getString(R.string.sura_x_ayat_x, item.getAyatStart().getNumSura(), item.getAyatStart().getNumAyat())
                            + "\n\u21e9\n" +
                            getString(R.string.sura_x_ayat_x, item.getAyatEnd().getNumSura(), item.getAyatEnd().getNumAyat())
            );
            helper.setText(R.id.repeatTxt,"(x"+item.getRepeatCount()+")");
            // Registers the close icon so its taps reach onItemChildClick in onViewCreated, which
            // removes that row.
            helper.addOnClickListener(R.id.closeImg);
        }
    }


    public static CreatePlaylistFragment newInstance() {
        CreatePlaylistFragment fragment = new CreatePlaylistFragment();
        return fragment;
    }

    /**
     * The playlist is wrapped with Parceler and later unwrapped in onCreate; edits are made on
     * that unwrapped object.
     */
    public static CreatePlaylistFragment newInstance(Playlist playlist) {
        CreatePlaylistFragment fragment = new CreatePlaylistFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PLAYLIST, Parcels.wrap(playlist));
        fragment.setArguments(args);
        return fragment;
    }

    public CreatePlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnCreatePlaylistListener) {
            mListener = (OnCreatePlaylistListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCreatePlaylistListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlist = Parcels.unwrap(getArguments().getParcelable(ARG_PLAYLIST));
        }
        // Read here so the value is set before onViewCreated builds the spinner adapters and
        // seekbar listeners that use it.
        showTranscript = Utils.showTranscription(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            final Window window = dialog.getWindow();
            // Removes the dialog title bar; requestFeature has to happen before the dialog's
            // content is set, which is why it runs here and not in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_create_playlist, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);
        // The order matters here: findViews creates the first adapter, the empty view and spinner
        // adapters are attached next, then initViews wires the handlers, and edit mode swaps in
        // the playlist's adapter last.
        findViews(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Inflated against the RecyclerView's parent for layout params only, because attachToRoot
        // is false; the adapter shows it while its list is empty.
        View emptyView = LayoutInflater.from(getContext()).inflate(
                R.layout.empty_playlist, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the close icon is handled; the position comes from the adapter handed to
                // this callback, so it works with whichever adapter is currently attached.
                super.onItemChildClick(adapter, view, position);
                switch (view.getId()){
                    case R.id.closeImg:
                        adapter.remove(position);
                        break;
                }

            }
        });

        surasInfos = SuraHelper.getInstance(getContext()).loadSurasInfo();

        // Two separate adapter instances over the same sura array let each spinner keep its own
        // selection and views.
        startSpinnerAdapter = new SpinnerAdapter(getContext(),android.R.layout.simple_spinner_item,surasInfos);
        endSpinnerAdapter = new SpinnerAdapter(getContext(),android.R.layout.simple_spinner_item,surasInfos);

        startSpinner.setAdapter(startSpinnerAdapter);
        endSpinner.setAdapter(endSpinnerAdapter);

        //------------------------------- spinner start actions ------------------
        startSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new start sura resets the seekbar range to that sura's length and moves the
                // start to its first allowed ayat, ayat 2 for sura 9.
                final Sura sura = (Sura) startSpinner.getSelectedItem();
                int minProgress = sura.getNumSura()==9 ? 1 : 0;
                startSeekbar.setMax(sura.getSuraLen()-1);
                startSeekbar.setProgress(minProgress);
                // Recolours the collapsed spinner's displayed label for the current theme,
                // overriding the black text that getView sets.
                TextView text = (TextView) parent.getChildAt(0);
                text.setTextColor(Utils.isDarkTheme(getContext()) ? Color.WHITE : Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //------------------------------- spinner end actions ------------------
        endSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Sura sura = (Sura) endSpinner.getSelectedItem();
                int minProgress = sura.getNumSura()==9 ? 1 : 0;
                // A new end sura moves the end to the sura's last ayat. Example: a sura of 7 ayat
                // gives max 6 and progress 6, shown as ayat 7.
                endSeekbar.setMax(sura.getSuraLen()-1);
                endSeekbar.setProgress(sura.getSuraLen()-1);
                TextView text = (TextView) parent.getChildAt(0);
                text.setTextColor(Utils.isDarkTheme(getContext()) ? Color.WHITE : Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // initViews sets repeatCount to 1 and registers every button and seekbar handler.
        initViews();

        // This runs after every listener is set up and swaps in an adapter backed by a copy of
        // the playlist's item list. The add and save handlers read the adapter field at click
        // time, so they act on this copy.
        if(playlist != null)
            initViewsWhenEdit();

        // Takes focus for the list, so the title field does not get it when the dialog opens.
        recyclerView.requestFocus();
    }

    /**
     * Implemented by the host activity; exactly one of these is called per successful Save,
     * depending on whether the dialog was opened with a playlist.
     */
    public interface OnCreatePlaylistListener {
        void onPlaylistCreated(Playlist playlist);

        void onPlaylistModified(Playlist playlist);
    }

    /**
     * Holds its own filtered copy of the suras, and every count and lookup goes through that copy
     * instead of the ArrayAdapter's storage.
     */
    public class SpinnerAdapter extends ArrayAdapter<Sura>{

        private Context context;
        private List<Sura> values;

        public SpinnerAdapter(Context context, int textViewResourceId,
                              Sura[] values) {
            super(context, textViewResourceId, values);
            // Keeps the application context for creating the row TextViews, so the adapter does
            // not hold on to the activity.
            this.context = context.getApplicationContext();
            setValues(values);
        }

        @Override
        public int getCount(){
            // Counts the filtered list, so spinner positions index non-null suras only and may
            // differ from positions in the original array.
            return values.size();
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // A new white, padded TextView with black text is built for each dropdown row;
            // convertView is ignored, so nothing is recycled.
            Sura item = values.get(position);
            TextView view = new TextView(context);
            view.setTextColor(Color.BLACK);
            if(showTranscript){
                view.setText(item.getNumSura() + " - " + item.getTranscriptionName());
            }else{
                view.setText(item.getNumSura() + " - " + item.getArabicName());
            }
            view.setPadding(
                    Utils.dip2px(context,10),
                    Utils.dip2px(context,10),
                    Utils.dip2px(context,10),
                    Utils.dip2px(context,10)
                    );

            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        @Override
        public Sura getItem(int i){
             return values.get(i);
        }

        @Override
        public long getItemId(int i){
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The collapsed view is centred and unpadded; its label takes the same "number - name"
            // form as the dropdown rows.
            Sura item = values.get(position);
            TextView view = new TextView(context);
            view.setTextColor(Color.BLACK);
            if(showTranscript){
                view.setText(item.getNumSura() + " - " + item.getTranscriptionName());
            }else{
                view.setText(item.getNumSura() + " - " + item.getArabicName());
            }
            view.setGravity(Gravity.CENTER);
            return view;
        }

        public void setValues(Sura[] values){
            // Skips null entries so the spinners never offer or return a null Sura; the initial
            // capacity of 114 only sizes the list and does not limit it.
            List<Sura> list = new ArrayList<>(114);
            for(Sura s : values){
                if(s != null){
                    list.add(s);
                }
            }
            this.values = list;
            notifyDataSetChanged();
        }

    }

}
