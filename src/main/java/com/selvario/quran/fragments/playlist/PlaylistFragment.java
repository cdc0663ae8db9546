/*
 * Shows the saved audio playlists in a RecyclerView and keeps storage in step with the on-screen
 * list. onCreateView loads the list through PlaylistHelper and binds it with RecyclerAdapter.
 * Every add, delete or edit changes the adapter data first and then saves a copy of the whole
 * list. The host activity must implement OnPlaylistFragmentListener. It receives item taps and
 * edit requests, and for edits it hands the changed playlist back through saveEditPlaylist. The
 * stored view-type preference selects either a grid or a single-column list, and toggleView flips
 * it.
 */
package com.selvario.quran.fragments.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.pojo.audio.Playlist;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.PlaylistHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaylistFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so the click handlers check it for null before
     * calling it.
     */
    private OnPlaylistFragmentListener mListener;

    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; addPlaylist uses it without a null check, so it must only be called
     * once the view exists.
     */
    private RecyclerAdapter recyclerAdapter;


    /**
     * A view type of 0 gives a staggered grid with 3 columns on tablets and 2 otherwise. Any other
     * value gives a vertical single-column list.
     */
    private void initViewType(int viewType){
        int columnCount = Utils.isTablet(getContext()) ? 3 : 2;
        if (viewType == 0){
           // The second argument is the orientation; 1 is StaggeredGridLayoutManager.VERTICAL.
           recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount, 1));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    public PlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle so they survive re-creation; onCreate reads
     * them back.
     */
    public static PlaylistFragment newInstance(String param1, String param2){
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inserts the playlist, then saves a copy of the adapter's whole list so storage matches what
     * is shown.
     */
    public void addPlaylist(Playlist playlist){
        int pos = recyclerAdapter.getData().size();
        if (pos == 0){   // Empty list at the beginning
            List<Playlist> data = new ArrayList<>();
            data.add(playlist);
            recyclerAdapter.setNewData(data);
        } else {
            // A playlist carrying a list position (set by the edit flow) goes back to that slot;
            // otherwise it is appended. Example: with 4 items and posRecycler -1 it lands at index
            // 4.
            pos = (playlist.getPosRecycler() > -1) ? playlist.getPosRecycler() : pos;
            recyclerAdapter.addData(pos, playlist);
        }
        // Save playlists
        PlaylistHelper.getInstance(getContext()).savePlaylists(new ArrayList<>(recyclerAdapter.getData()));
    }

    /**
     * Fails fast if the host cannot receive the playlist callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assign context to the OnPlaylistFragmentListener
        if (context instanceof OnPlaylistFragmentListener) {
            mListener = (OnPlaylistFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAyatHistoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        // The adapter is rebuilt from storage on every view creation, so unsaved changes would be
        // lost here.
        List<Playlist> data = PlaylistHelper.getInstance(getContext()).getPlaylists();
        recyclerAdapter = new RecyclerAdapter(R.layout.fragment_playlist_item, data);
        recyclerAdapter.openLoadAnimation(5);

        recyclerView = view.findViewById(R.id.recyclerView);
        int viewType = Utils.getPlaylistViewType(getContext());
        initViewType(viewType);
        recyclerView.setAdapter(recyclerAdapter);
        // Child clicks arrive only for the view ids that convert registered with
        // addOnClickListener.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                switch (view.getId()) {
                    case R.id.deleteBtn: {
                        // Removes the row and then saves the remaining list.
                        recyclerAdapter.remove(position);
                        PlaylistHelper.getInstance(getContext()).savePlaylists(new ArrayList<>(recyclerAdapter.getData()));
                        break;
                    }
                    case R.id.editBtn: {
                        if (mListener != null) {
                            Playlist playlist = (Playlist) adapter.getItem(position);
                            // Records the row index so that saveEditPlaylist can later replace the
                            // playlist in the same slot.
                            playlist.setPosRecycler(position);
                            mListener.onPlaylistEdit(playlist);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicking on a playlist item
                if (mListener != null) {
                    // A tap on the whole row passes the playlist and its view to the host.
                    Playlist playlist = (Playlist) adapter.getItem(position);
                    mListener.onPlaylistSelected(playlist, view);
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

    /**
     * Replaces the old entry by removing it and re-adding it through addPlaylist at the same
     * index. Example: editing index 2 of 5 removes it (4 left), and addData(2, …) puts it back at
     * 2. If it was the only item, the list becomes empty and setNewData is used instead.
     */
    public void saveEditPlaylist(Playlist playlist) {
        if (recyclerAdapter != null) {
            // Remove the old playlist and add new one
            recyclerAdapter.remove(playlist.getPosRecycler());
            addPlaylist(playlist);
        }
    }

    /**
     * Reads the stored type and flips 0 to 1; any other value becomes 0. It applies the new
     * layout, saves it asynchronously with apply, and returns the new type.
     */
    public int toggleView(){
        int vt = (Utils.getPlaylistViewType(getContext()) == 0) ? 1 : 0;
        initViewType(vt);
        // Save to preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getString(R.string.playlist_view_type_key), vt);
        editor.apply();

        return vt;
    }

    public class RecyclerAdapter extends BaseQuickAdapter<Playlist, BaseViewHolder> {

        public RecyclerAdapter(int layoutResId, List<Playlist> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Playlist playlist) {
            // The summary has one line per item, such as "2:1 ➠ 2:5 (x3)".
            String key = "";
            ArrayList<Playlist.PlaylistItem> playlistItems = playlist.getPlaylist();
            for (Playlist.PlaylistItem item : playlistItems){
                String start = item.getAyatStart().getNumSura() + ":" + item.getAyatStart().getNumAyat();
                String end = item.getAyatEnd().getNumSura() + ":" + item.getAyatEnd().getNumAyat();
                key += start + " ➠ " + end + " (x" + item.getRepeatCount() + ")\n";
            }
            Calendar mCalendar = Calendar.getInstance();
            // GMT offset is 0 for UTC and -18,000,000 millisec for EST
            int offSet = mCalendar.getTimeZone().getOffset(mCalendar.getTimeInMillis());
            // We need to subtract the offSet from the current date
            // to build it for GMT time (if not using current day)
            Date mDate = new Date(playlist.getDateCreated() - offSet);
            // The current zone offset is subtracted before formatting. For example, at an offset
            // of +3,600,000 ms the displayed instant moves one hour earlier.
            DateFormat formatter = DateFormat.getDateInstance();
            mCalendar.setTime(mDate);
            String mDateView = formatter.format(mDate);
            // Registers deleteBtn and editBtn for child-click callbacks; without this,
            // onItemChildClick would never fire for them.
            helper.setBackgroundColor(R.id.container, playlist.getColor())
                    .setText(R.id.titleTxt, playlist.getTitle())
                    .setText(R.id.summaryTxt, key)
                    .setText(R.id.createdTxt, mDateView)
                    .addOnClickListener(R.id.deleteBtn)
                    .addOnClickListener(R.id.editBtn);

        }
    }

    /**
     * Implemented by the host activity, which is checked in onAttach.
     */
    public interface OnPlaylistFragmentListener {
        void onPlaylistSelected(Playlist playlist, View view);

        void onPlaylistEdit(Playlist playlist);
    }

}
