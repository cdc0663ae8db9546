/*
 * Shows one sura as a scrolling list and forwards user actions on it to the host activity, which
 * must implement OnAyatClickListener. setAdapter loads the sura by number and builds two list
 * entries per ayat under a header view, then sets up a column of ten jump buttons and the
 * ayat-count label. Handlers divide list positions by two before calling the listener, so the host
 * receives ayat indexes. selectAyat scrolls first and then posts the highlight, retrying while no
 * adapter is attached. The jump column fades in when a drag starts and fades out 1.5 seconds after
 * scrolling stops, unless another drag begins first.
 */
package com.selvario.quran.fragments.sura;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.adapters.SnappingLinearLayoutManager;
import com.selvario.quran.adapters.SuraAdapter;
import com.selvario.quran.pojo.adapters.AyatSection;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SuraFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SuraFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "numSura";
    /**
     * Keys for the two int arguments written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "selectedAyatNum";

    /**
     * Sura number taken from the arguments and used by every loadSuraLazy call; setNumSura can
     * replace it later.
     */
    private int numSura;
    private int selectedAyatNum;
    /**
     * Only stored and returned by its setter and getter; nothing else in this class reads it.
     */
    private Ayat[] missingAyatsAudio = null;

    /**
     * Set in onAttach and cleared in onDetach, which is why every click handler checks it for null
     * before calling it.
     */
    private OnAyatClickListener mListener;
    private Sura sura;

    private LinearLayout fastScrollLayout;
    private ScrollView fastScrollView;
    /**
     * True while a drag is under way; the delayed hide posted on idle checks it and skips the
     * fade-out if a new drag has begun.
     */
    private boolean cancelHideFastscroll;

    /**
     * Becomes true at the end of a setAdapter call that found its sura; it is never set back to
     * false.
     */
    public boolean adapterLoaded = false;

    private TextView surahLenTxt;

    private SharedPreferences prefs;

    /**
     * Shared view pool, applied only in onCreateView, so setPool must be called before the view is
     * created to take effect.
     */
    private RecyclerView.RecycledViewPool mPool;

    private RecyclerView mRecyclerView;

    public SuraFragment() {
        // Required empty public constructor
    }

    /**
     * Static accessors like these are how the anonymous listeners below reach the fragment's
     * private state.
     */
    public static OnAyatClickListener getListener(SuraFragment fragment) {
        return fragment.mListener;
    }

    public static void setFastScrollVisible(SuraFragment fragment, boolean b) {
        fragment.fastScrollVisibility(b);
    }

    public static boolean isCancelHideFastscroll(SuraFragment fragment) {
        return fragment.cancelHideFastscroll;
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setCancelHideFastscroll(SuraFragment fragment, boolean b) {
        fragment.cancelHideFastscroll = b;
        return b;
    }

    public static ScrollView getFastScrollView(SuraFragment fragment) {
        return fragment.fastScrollView;
    }

    /**
     * Despite its name, true fades the jump column out and then hides it, while false makes it
     * visible and fades it in.
     */
    private void fastScrollVisibility(boolean b) {
        ObjectAnimator anim;
        // Fade-out branch, from alpha 1 to 0.
        if(b) {
            // Already fully transparent, so starting another fade-out would only repeat work.
            if(fastScrollView.getAlpha() == 0) {
                return;
            }
            anim = ObjectAnimator.ofFloat(fastScrollView, "alpha", 1f, 0f);
            // With auto-cancel, starting a new alpha animator on the same view cancels any running
            // one, so a quick show after a hide interrupts the fade-out.
            anim.setAutoCancel(true);
            anim.addListener(new Animator.AnimatorListener() {
                // Per-animation flag so that an interrupted fade-out does not hide a column that a
                // later fade-in has just shown again.
                private boolean canceled;

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Sets GONE only after a full fade-out; a view left at alpha 0 but still
                    // VISIBLE would keep taking touches.
                    if (!canceled) {
                        getFastScrollView(SuraFragment.this).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    canceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        else {
            // Fade-in branch; returns early when the column is already fully opaque.
            if(fastScrollView.getAlpha() == 1) {
                return;
            }
            anim = ObjectAnimator.ofFloat(fastScrollView, "alpha", 0f, 1f);
            anim.setAutoCancel(true);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Sets VISIBLE as the fade starts, because a GONE view would not show the
                    // rising alpha.
                    getFastScrollView(SuraFragment.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // Both directions take 500 ms.
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param numSura current sura number.
     * @param selectedAyat the selected ayat to highlight.
     * @return A new instance of fragment SuraFragment.
     */
    public static SuraFragment newInstance(int numSura, int selectedAyat) {
        // The values go into the arguments Bundle, so they come back in onCreate when Android
        // recreates the fragment.
        SuraFragment fragment = new SuraFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, numSura);
        args.putInt(ARG_PARAM2, selectedAyat);
        fragment.setArguments(args);
        Utils.log("new instance of SuraFragment with sura: " + numSura);
        return fragment;
    }

    public static int getNumSuraOf(SuraFragment fragment) {
        return fragment.numSura;
    }

    /**
     * Builds the header row from the loaded sura and makes both the whole header and its more-info
     * button report the sura number to the listener; it needs sura to be set already.
     */
    private View getHeaderView(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, because the adapter places it as a header row.
        View view = inflater.inflate(R.layout.surah_header, null);
        if(view != null) {
            TextView surahTitleTxt = view.findViewById(R.id.surahTitleTxt);
            TextView surahTypeTxt = view.findViewById(R.id.surahTypeTxt);
            TextView revelationOrder = view.findViewById(R.id.surahOrderTxt);

            // Any type other than "MECCAN", including a differently cased value, shows the madani
            // label.
            String type = sura.getType().equals("MECCAN") ? getString(R.string.meccan) : getString(R.string.madani);

            surahTitleTxt.setText(sura.getTranslationName());
            surahTypeTxt.setText(type);
            revelationOrder.setText(sura.getRevelationOrder());

            Typeface customFont = Utils.getFace(getContext(), 4);
            surahTitleTxt.setTypeface(customFont);
            surahTypeTxt.setTypeface(customFont);
            revelationOrder.setTypeface(customFont);

            // The button is looked up and checked because a header layout might not contain it;
            // the whole header view is wired below either way.
            View moreInfoBtn = view.findViewById(R.id.moreInfoBtn);
            if (moreInfoBtn != null) {
                moreInfoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.log("we clicked on the header");
                        if (getListener(SuraFragment.this) != null) {
                            getListener(SuraFragment.this).onHeaderViewClicked(getNumSuraOf(SuraFragment.this));
                        }
                        else {
                            Utils.log("mListener == null on header view");
                        }
                    }
                });
            }

            // Tapping anywhere on the header reports the same event as the more-info button.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener(SuraFragment.this) != null) {
                        getListener(SuraFragment.this).onHeaderViewClicked(getNumSuraOf(SuraFragment.this));
                    }
                }
            });
        }
        return view;
    }

    public static RecyclerView getRecyclerViewOf(SuraFragment fragment){
        return fragment.mRecyclerView;
    }

    public static Sura getSuraOf(SuraFragment fragment){
        return fragment.sura;
    }

    /**
     * Builds a column of ten buttons that jump to points 10% apart through the sura, then starts
     * it hidden; it returns at once if no sura is loaded.
     */
    private void initFastScroll() {
        if(sura == null){
            return;
        }
        final int suraLen = sura.getSuraLen();
        final double itemTxt = Math.ceil(suraLen / 10);
        // Suras with fewer than 15 ayats get no jump column.
        if(suraLen < 15){
            fastScrollView.setVisibility(View.GONE);
        }
        else {
            int[] attrs = new int[] { R.attr.selectableItemBackground /* index 0 */};
            // Obtain the styled attributes.
            TypedArray ta = getContext().obtainStyledAttributes(attrs);
            // Get the resource.
            int selectedItemBackground = ta.getResourceId(0, 0);
            ta.recycle();

            // Buttons are built only when the column is empty, so later setAdapter calls reuse the
            // first set.
            if(fastScrollLayout.getChildCount() == 0) {
                for (int i = 1; i <= 10; i++) {
                    final int percent = 10 * i;
                    // Integer arithmetic: with 37 ayats, i = 3 gives 37 * 30 / 100 = 11, and i =
                    // 10 gives 37.
                    final int index = (int) (suraLen * percent / 100);
                    // When the sura has no ayat at one of these indexes, the whole column is
                    // hidden and building stops; buttons added before that stay in the layout.
                    if(sura.getAyat(index) == null){
                        fastScrollView.setVisibility(View.GONE);
                        cancelHideFastscroll = false;
                        return;
                    }

                    String ayatNumString = "" + sura.getAyat(index).getNumAyat();
                    SpannableString spanString = new SpannableString(ayatNumString);
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);

                    LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, Utils.dip2px(getActivity(), 5), 0, Utils.dip2px(getActivity(), 5));
                    TextView fastScrollItem = new TextView(getActivity());
                    fastScrollItem.setLayoutParams(params);
                    fastScrollItem.setText(spanString);
                    fastScrollItem.setPadding(0, Utils.dip2px(getActivity(), 8), 0, Utils.dip2px(getActivity(), 8));
                    fastScrollItem.setGravity(Gravity.CENTER);
                    fastScrollItem.setTextColor(Color.BLACK);
                    fastScrollItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    fastScrollItem.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    // A tap scrolls to the target ayat and then fades the column out.
                    fastScrollItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectAyat(index);
                            setFastScrollVisible(SuraFragment.this, true);
                        }
                    });
                    fastScrollItem.setBackgroundResource(selectedItemBackground);
                    fastScrollLayout.addView(fastScrollItem);
                }
            }
            // Starts the column faded out; it appears once the user drags the list.
            fastScrollVisibility(true);
        }
        cancelHideFastscroll = false;
    }

    /**
     * Entry point for the retry runnable, which cannot call the private three-argument selectAyat
     * directly.
     */
    public static void selectAyatWithRetries(SuraFragment fragment, final int numAyat, final int delay, final int retries){
        fragment.selectAyat(numAyat, delay, retries);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("SuraFragment onCreate");
        // Without arguments, numSura and selectedAyatNum keep their default value of 0.
        if (getArguments() != null) {
            numSura = getArguments().getInt(ARG_PARAM1);
            selectedAyatNum = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.log("SuraFragment onCreateView");
        View v = inflater.inflate(R.layout.fragment_sura, container, false);

        // Preferences must be set before setAdapter, which reads the layout choice from them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        int orientation = LinearLayoutManager.VERTICAL;

        // Vertical list with prefetching and recycling on detach; together with a 30-view cache
        // and fixed size, this cuts rebinding while scrolling long suras.
        SnappingLinearLayoutManager layoutManager = new SnappingLinearLayoutManager(getActivity(), orientation, false);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(30);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // The pool is used only if setPool ran before the view was created.
        if(mPool != null){
            mRecyclerView.setRecycledViewPool(mPool);
            Utils.log("using view pool :" + mPool + " for sura " + numSura);
        }

         ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // All views that setAdapter touches are bound before it is called on the next lines.
        fastScrollLayout = v.findViewById(R.id.fastScrollLayout);
        fastScrollView = v.findViewById(R.id.fastScrollView);

        surahLenTxt = v.findViewById(R.id.surahLength);
        setAdapter();
        // Every handler halves the reported position so that each pair of positions maps to one
        // ayat index, e.g. 6 and 7 both give 3.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                if(view.getId() == R.id.favoriteBtn){
                    if (getListener(SuraFragment.this) != null) {
                        getListener(SuraFragment.this).onFavoriteAyatClicked(position / 2);
                    }
                }
                else if(view.getId() == R.id.replayBtn){
                    if (getListener(SuraFragment.this) != null) {
                        // A tap on the replay button always asks for 10 repeats.
                        getListener(SuraFragment.this).onRepeatAyatClicked(position / 2, 10);
                    }
                }
                else if(view.getId() == R.id.moreBtn){
                    if (getListener(SuraFragment.this) != null) {
                        getListener(SuraFragment.this).onMoreMenuAyatClicked(view, position/2);
                    }
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter, view, position);
                if (getListener(SuraFragment.this) != null) {
                    getListener(SuraFragment.this).onAyatLongClicked(view, position/2);
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                if (getListener(SuraFragment.this) != null) {
                    getListener(SuraFragment.this).onAyatLongClicked(view, position/2);
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (getListener(SuraFragment.this) != null) {
                    getListener(SuraFragment.this).onAyatClicked(position/2);
                }
            }
        });

        // Shows and hides the jump column around scrolling, but only when Utils.isFastScroll
        // reports the feature is on.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(Utils.isFastScroll(getContext())) {
                    // A drag makes the column visible and sets the flag that blocks any pending
                    // hide.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        setFastScrollVisible(SuraFragment.this, false);
                        setCancelHideFastscroll(SuraFragment.this,true);
                    } else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        // On idle the flag is cleared and a fade-out is posted for 1.5 s later; a
                        // drag in that window sets the flag again and the posted hide does
                        // nothing.
                        setCancelHideFastscroll(SuraFragment.this, false);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isCancelHideFastscroll(SuraFragment.this)) {
                                    setFastScrollVisible(SuraFragment.this, true);
                                }
                            }
                        }, 1500);
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching throws.
        if (context instanceof OnAyatClickListener) {
            mListener = (OnAyatClickListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAyatHistoryFragmentListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here makes later clicks no-ops until the fragment is attached
        // again.
        mListener = null;
    }

    /**
     * Loads the sura, builds the list data, chooses a row layout, installs a new adapter with a
     * header, then builds the jump column and the length label. It returns null and leaves the
     * current adapter in place when the sura cannot be loaded. It needs mRecyclerView, prefs and
     * surahLenTxt from onCreateView.
     */
    private SuraAdapter setAdapter(){
        List<AyatSection> data = new ArrayList<>();
        // Also refreshes the sura field that the header, jump column and other methods read.
        sura = SuraHelper.getInstance(getActivity()).loadSuraLazy(numSura);
        if(sura == null) return null;
        // i steps by 2 and i / 2 is the ayat index, so each ayat gets a section entry (true)
        // followed by a content entry (false); 7 ayats give 14 entries.
        for(int i=0; i<sura.ayatsSize()*2; i+=2){
            AyatSection timesSection = new AyatSection(true,"", sura,i/2);
            AyatSection dataSection = new AyatSection(false, "", sura,i/2);
            data.add(timesSection);
            data.add(dataSection);
        }
        boolean isTablet = Utils.isTablet(getContext());
        // The forced-layout preference defaults to whether the device is a tablet; when true, the
        // horizontal content layout is used.
        int layoutRes = (prefs.getBoolean(getString(R.string.force_vertical_layout_key), isTablet)) ?
                R.layout.item_ayat_content_horizontal
                :
                R.layout.item_ayat_content;
        // When the language preference is "ar", the plain content layout wins over the
        // forced-layout preference.
        boolean isDefaultLang = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.lang_key), getString(R.string.default_lang_code)).equals("ar");
        if(isDefaultLang){
            layoutRes = R.layout.item_ayat_content;
        }

        SuraAdapter mAdapter = new SuraAdapter(layoutRes, R.layout.item_ayat_section, data, getActivity());
        // One header row comes before the ayat entries, which shifts every list position used in
        // selectAyat and getVisibleAyat.
        mAdapter.addHeaderView(getHeaderView());
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);

        // A failure while building the jump column only hides it, so the sura list still shows.
        try {
            initFastScroll();
        }
        catch (Exception e){
            Utils.log("initFastScroll exception: " + e);
            if(fastScrollView != null) {
                fastScrollView.setVisibility(View.GONE);
            }
        }

        // Placeholder text for when there is no sura; the label otherwise shows the ayat count.
        String suraLenTxt = "---";
        if(sura != null){
            suraLenTxt = getString(R.string.x_ayats, sura.getSuraLen());
        }

        surahLenTxt.setText(suraLenTxt);

        // Set only after the adapter is attached and the label is filled in.
        adapterLoaded = true;
        return mAdapter;
    }

    /**
     * Empties the shared pool if one was given; the pool itself stays attached.
     */
    public void clearPool(){
        if(mPool != null){
            mPool.clear();
        }
    }

    /**
     * Clears the highlight by selecting -1; when no adapter is attached yet and the fragment is
     * added, one is built first.
     */
    public void deselectAyats(){
        SuraAdapter adapter = null;
        if(mRecyclerView != null){
            adapter = (SuraAdapter) mRecyclerView.getAdapter();
        }

        if(adapter == null && isAdded()){
            adapter = setAdapter();
        }
        if (adapter != null) {
            adapter.setSelectedNumAyat(-1);
        }
    }

    /**
     * Returns whatever setMissingAyatsAudio last stored, null by default.
     */
    public Ayat[] getMissingAyatsAudio() {
        return missingAyatsAudio;
    }

    /**
     * Loads the sura on first use, so callers get a value even before the view was created.
     */
    public Sura getSura() {
        if(sura == null){
            sura = SuraHelper.getInstance(getActivity()).loadSuraLazy(numSura);
        }
        return sura;
    }

    /**
     * Returns the ayat of the top list entry, or null when there is no list, no matching entry, or
     * an error.
     */
    public Ayat getVisibleAyat(){
        if (mRecyclerView == null) {
            return null;
        }
        SuraAdapter suraAdapter = (SuraAdapter) mRecyclerView.getAdapter();
        if (suraAdapter == null) {
            suraAdapter = setAdapter();
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Falls back to a partly visible row when no row is fully on screen, for example when one
        // ayat is taller than the list.
        int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if(firstItemPosition == -1){
            firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        }

        if (suraAdapter != null && suraAdapter.getData() != null && firstItemPosition >= 0 && firstItemPosition < suraAdapter.getData().size()) {
            try {
                // The header count is subtracted to turn the list position into a data index; the
                // section and content entries of an ayat both point to the same ayat.
                AyatSection ayatSection = (AyatSection) suraAdapter.getItem(firstItemPosition - suraAdapter.getHeaderLayoutCount());
                if (ayatSection == null) {
                    return null;
                }
                return ayatSection.getAyat();
            } catch (Exception e) {
                Utils.log("getVisibleAyat error: " + e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Applies every display setting to the current adapter, then rebuilds the adapter and scrolls
     * back to where the user was.
     */
    public void refreshFragment(){
        SuraAdapter suraAdapter = (SuraAdapter) mRecyclerView.getAdapter();
        if(suraAdapter == null){
            suraAdapter = setAdapter();
        }
        if(suraAdapter != null) {
            suraAdapter.refreshArabicFont();
            suraAdapter.refreshVisibilities();
            suraAdapter.refreshTextSize();
            suraAdapter.refreshArabicSpacing();
            suraAdapter.refreshTxtColors();
            suraAdapter.refreshTranscriptionFont();
            suraAdapter.refreshQuranStyle();
            suraAdapter.refreshTranscriptionStyle();
        }
        // The visible ayat is read before setAdapter swaps the adapter, since the new adapter
        // starts at the top.
        Ayat lastVisibleAyat = getVisibleAyat();
        // A second adapter is built even when the refresh calls above already ran on the old one.
        setAdapter();
        if(lastVisibleAyat != null) {
            selectAyat(lastVisibleAyat.getNumAyat());
        }
        Utils.log("refreshFragment(numSura: " + numSura + ")");
    }

    /**
     * Reloads the sura and replaces the list data and header in the existing adapter instead of
     * creating a new one, so the view stays in place.
     */
    public void refreshLanguage(){
        List<AyatSection> mData = new ArrayList<>();
        sura = SuraHelper.getInstance(getActivity()).loadSuraLazy(numSura);
        if(sura == null) return;
        for(int i=0; i<sura.ayatsSize()*2; i+=2){
            AyatSection timesSection = new AyatSection(true,"", sura,i/2);
            AyatSection dataSection = new AyatSection(false, "", sura,i/2);
            mData.add(timesSection);
            mData.add(dataSection);

        }
        SuraAdapter mAdapter = (SuraAdapter) mRecyclerView.getAdapter();
        if (mAdapter == null) {
            mAdapter = setAdapter();
        }
        if (mAdapter != null) {
            // New data replaces the old while the adapter, layout and scroll listener stay in
            // place.
            mAdapter.setNewData(mData);
            // The header is rebuilt because its title and type text come from the reloaded sura
            // and current strings.
            mAdapter.removeAllHeaderView();
            View header = getHeaderView();
            if(header != null) {
                mAdapter.addHeaderView(header);
            }
        }
    }

    /**
     * Builds a new adapter so that a changed layout preference picks a new row layout.
     */
    public void refreshLayout(){
        setAdapter();
    }

    /**
     * Negative numbers are ignored; otherwise up to seven attempts are made, one every 200 ms,
     * about 1.4 s in all.
     */
    public void selectAyat(final int numAyat){
        if(numAyat > -1) {
            selectAyat(numAyat, 200, 6);
        }
    }

    /**
     * Scrolls first and then applies the highlight after the delay, calling itself through
     * selectAyatWithRetries with one retry fewer while no adapter is attached.
     */
    private void selectAyat(final int numAyat, final int delay, final int retries){
        Utils.log("select Ayat: numAyat = " + numAyat);
        // With one header row, ayat k takes positions 2k + 1 and 2k + 2, so pos + 2 is its content
        // row; for 3 that is 8, placed one fifth of the list height from the top.
        int pos = numAyat * 2;
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos + 2, mRecyclerView.getHeight() / 5);
        } else {
            mRecyclerView.getLayoutManager().scrollToPosition(pos + 2);
        }

        // the adapter may not be ready yet, so retry a few times
        Handler handler = new Handler();
        // Each retry scrolls again before posting the next check; once retries reach 0 the call
        // gives up quietly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SuraAdapter adapter = (SuraAdapter) getRecyclerViewOf(SuraFragment.this).getAdapter();
                if (adapter != null) {
                    Utils.log("selectAyat sura = " + getSuraOf(SuraFragment.this).getNumSura() + " numAyat = " + numAyat);
                    adapter.setSelectedNumAyat(numAyat);
                } else if(retries > 0){
                    // With retries at 6 the calls go 5, 4, 3, 2, 1, 0, so seven checks are made in
                    // total.
                    selectAyatWithRetries(SuraFragment.this, numAyat, delay, retries-1);
                }
            }
        }, delay);
    }

    /**
     * Only stored here; getMissingAyatsAudio returns it.
     */
    public void setMissingAyatsAudio(Ayat[] missingAyatsAudio) {
        this.missingAyatsAudio = missingAyatsAudio;
    }

    /**
     * Rebuilds the list for the new sura only while the fragment is added; otherwise the number is
     * used when the view is next created.
     */
    public void setNumSura(int numSura){
        this.numSura = numSura;
        if(isAdded()) {
            setAdapter();
        }
    }

    /**
     * Must be set before onCreateView to be applied; clearPool empties it later.
     */
    public void setPool(RecyclerView.RecycledViewPool mPool){
        this.mPool = mPool;
    }

    /**
     * Callbacks to the host activity; every position it receives is an ayat index, the list
     * position divided by two.
     */
    public interface OnAyatClickListener {
        void onAyatClicked(int position);

        void onRepeatAyatClicked(int position, int noRepeats);

        void onFavoriteAyatClicked(int position);

        void onHeaderViewClicked(int numSura);

        void onAyatLongClicked(View view, int position);

        void onMoreMenuAyatClicked(View view /*moreBtn view*/, int position);
    }
}
