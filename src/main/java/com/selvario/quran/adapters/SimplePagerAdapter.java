/*
 * Shows one scrolling list of verse parts per sura page in a ViewPager and plays their audio
 * through one MediaPlayer field that is released and rebuilt for every part. Each instantiated
 * page registers its ListView in hashListView by position, and playback, highlighting and position
 * queries all look up the list of currentSurah there. playAllParts starts a part and installs a
 * completion listener that calls playAllParts again. Continuous play, ayat-range repeats, sura
 * repeats, playlist entries and the move to the next sura all run as this chain of completions,
 * driven by shared fields and SharedPreferences keys. When a sura's audio is incomplete, a dialog
 * starts DownloadService, whose progress comes back through DownloadReceiver into the static
 * progress dialog. Quick-action menus and dialogs handle bookmarks, sharing, copying, deleting one
 * part's audio, repeat settings, the playlist and the reciter.
 */
package com.selvario.quran.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.selvario.quran.GlobalScope;
import com.selvario.quran.R;
import com.selvario.quran.downloader.AudioDownloader;
import com.selvario.quran.downloader.DownloadService;
import com.selvario.quran.downloader.QuranDownloader;
import com.selvario.quran.quickaction.ActionItem;
import com.selvario.quran.quickaction.QuickAction;
import com.selvario.quran.quickaction.QuickAction.OnActionItemClickListener;
import com.selvario.quran.utils.AyatPartV2;
import com.selvario.quran.utils.FileBrowserActivity;
import com.selvario.quran.utils.IndexableListView;
import com.selvario.quran.utils.RangeSeekBar;
import com.selvario.quran.utils.RangeSeekBar.RangeSeekBarListener;
import com.selvario.quran.utils.SavedState;
import com.selvario.quran.utils.Sura;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.nhaarman.listviewanimations.widget.DynamicListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SimplePagerAdapter extends PagerAdapter implements ContextualUndoAdapter.DeleteItemCallback {

    /**
     * Results of the audio checks in loadSuraExternalRes and loadAyatExternalRes. Every caller
     * only compares against AUDIO_OK, so any other result leads to the red indicator or to the
     * download path.
     */
    private final int NO_SDCARD = 0;
    private final int NO_AUDIO = 1;
    private final int AUDIO_NOT_COMPLETE = 2;
    private final int AUDIO_OK = 3;

    /**
     * Host activity. It builds every dialog, owns the window whose keep-screen-on flag follows
     * playback and download, and runs the indicator update on its UI thread.
     */
    private transient Activity context;
    private ArrayList<Sura> suras;
    /**
     * Zero-based index of the page whose list is used for playback and highlighting. suras.get
     * uses it directly, and the numbers shown to the user add 1.
     */
    private int currentSurah;
    /**
     * First visible part for the starting page. setSurah applies it only when the page being
     * created is currentSurah.
     */
    private int topAyat;
    private ImageView playBtn;
    private ImageView stopBtn;
    /**
     * Green when every audio part of currentSurah exists for the reciter, red otherwise.
     */
    private ImageView indicBtn;
    private TextView reciterIndicTxt;
    /**
     * Lists of the pages that currently exist, keyed by page position. setSurah adds them and
     * destroyItem removes them, so a lookup for a page outside the pager's live window returns
     * null; getTopAyat, setSelection and getCurrentAyat guard against that.
     */
    private SparseArray<ListView> hashListView;
    private HashMap<Integer, Integer> hashSurahNumber;
    private Typeface[] tabTypefaces;
    
    /**
     * Playlist of ayat ranges being played; dequeueRepeatList takes its entries one at a time. It
     * is set from repeatAdapterTmp when the repeat dialog is confirmed.
     */
    private RepeatAyatListAdapter repeatAdapter;
    /**
     * Playlist edited inside the repeat dialog, rebuilt empty each time the dialog opens. The add,
     * clear and swipe-delete actions all act on it.
     */
    private RepeatAyatListAdapter repeatAdapterTmp;

    // Audio files
    private ViewPager pager;
    /**
     * Replaced by a new instance in playAllParts and playPart before each part is prepared. The
     * stop methods release it without creating a new one, and each completion listener is attached
     * to whichever instance is current at that moment.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Stored value of the "reciters" preference. It selects the audio directory and file names and
     * changes only through the reciters dialog.
     */
    private String reciter;
    private SharedPreferences prefs;
    private TextView repeatIndic;
    private TextView repeatIndicTxt;
    /**
     * Pauses playback when the phone starts ringing. It receives call states only between
     * registerPhoneListener and unregisterPhoneListener.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Part whose row was last highlighted, kept so setSelection can clear its background before
     * highlighting the next row.
     */
    private int previousSelected;
    /**
     * Playback state: playing, paused, or both false when stopped. getSavedState, playBtnClicked
     * and the stop methods branch on this pair.
     */
    private boolean isPlaying = false;
    private boolean isPaused = false;
    /**
     * Bookmark list set from outside. The bookmark action creates it when it is null, appends to
     * it and saves the whole list.
     */
    private ArrayList<AyatPartV2> favorites;
    private GlobalScope globalScope;

    /**
     * State to resume, set by setSavedState. instantiateItem and playAllParts read it and set it
     * back to null, so it is applied once.
     */
    private SavedState savedState;

    // download
    private static ProgressDialog mProgressDialog;

    // repeat
    private Boolean repeatSura;
    /**
     * Extra passes over the sura, read from the "repeatSuraOcc" preference; the indicator shows
     * occ + 1 as the total.
     */
    private int repeatSuraOcc;
    /**
     * Number of finished sura passes in the current repeat run. Both stop methods reset it to 0.
     */
    private int repeatSuraCurr;
    /**
     * Whether the end of a sura moves the pager to the next sura and keeps playing. It is re-read
     * from preferences on each play tap.
     */
    private Boolean playAllSuras;
    /**
     * Boxed, like repeatSura and playAllSuras. The constructor's call to initRepeatAyatVars sets
     * all three to false through desactivateAllRepeat before playback code unboxes them in
     * conditions.
     */
    private Boolean repeatAyat;
    /**
     * Inclusive range of part indices replayed when repeatAyat is set. Playback starts at
     * repeatFromAyat and stops advancing after repeatToAyat.
     */
    private int repeatFromAyat;
    private int repeatToAyat;
    /**
     * Extra passes over the range, for a total of occ + 1. The value comes from the dialog, from
     * the "repeatAyatOcc" preference or from a playlist entry.
     */
    private int repeatAyatOcc;
    /**
     * Finished passes over the current range, carried from one part to the next through an
     * argument of playAllParts.
     */
    private int repeatAyatCurr;

    /**
     * Index of the part being played or last started. Prev and next step from it, and
     * getSavedState stores it while playing or paused.
     */
    private int currentPlayed;

    /**
     * Keeps the shared control widgets, reads the reciter preference and creates the first player.
     * The order at the end matters: initRepeatAyatVars needs globalScope and prefs. It also writes
     * false to the "repeatSura" and "repeatAyat" preferences, so each new adapter starts with ayat
     * and sura repetition off.
     */
    public SimplePagerAdapter(Activity context, ArrayList<Sura> suras, Typeface[] typefaces, int currentSurah, int topAyat, ImageView btnPlay, ImageView btnStop, ImageView btnIndic, TextView repeatIndic, TextView repeatIndicTxt, TextView reciterIndicTxt) {
        this.context = context;
        this.suras = suras;
        this.currentSurah = currentSurah;
        this.topAyat = topAyat;
        this.playBtn = btnPlay;
        this.stopBtn = btnStop;
        this.indicBtn = btnIndic;
        this.repeatIndic = repeatIndic;
        this.repeatIndicTxt = repeatIndicTxt;
        this.reciterIndicTxt = reciterIndicTxt;

        globalScope = new GlobalScope(context);
        previousSelected = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        reciter = prefs.getString("reciters", GlobalScope.DEFAULT_RECITER);
        tabTypefaces = typefaces;

        mediaPlayer = new MediaPlayer();
        hashListView = new SparseArray<ListView>();
        hashSurahNumber = new HashMap<Integer, Integer>();

        // Created here, but it only gets calls after registerPhoneListener. On ringing it pauses
        // the page currently shown.
        phoneStateListener = new PhoneStateListener() {
        	public void onCallStateChanged(int state, String incomingNumber) {
        		if (state == TelephonyManager.CALL_STATE_RINGING) {
        			pauseAudio(currentSurah);
        		}
        		super.onCallStateChanged(state, incomingNumber);
        	}
        };

        savedState = null;
        initRepeatAyatVars();
        // Replaces the static progress dialog so that it belongs to this activity.
        initProgressDialog();
    }

    /**
     * Must be set before a sura ends with playAllSuras on, because the completion listener moves
     * the pager through this reference.
     */
    public void setPager(ViewPager mPager) {
        pager = mPager;
    }

    /**
     * Builds the horizontal download dialog. Abort only sets DownloadService.stopDownload for the
     * service to see. Hide hides the dialog without dismissing it, so processOrientationChanged
     * and playAllParts can show it again while the download runs.
     */
    private void initProgressDialog() {
        // download
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage("");
        mProgressDialog.setTitle(" ");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dl_abort), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadService.stopDownload = true;
            }
        });

        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dl_hide_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hiding keeps the dialog instance for later. Clearing the flag lets the screen
                // sleep while the download continues.
                mProgressDialog.hide();
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged, so
     * all pages are destroyed and rebuilt through instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Captures playback for a later restore. The stored part is the playing part while playing or
     * paused, otherwise the first visible row. Reading the position and stopping are each wrapped
     * because the player may already be released. Stopping is a side effect: playback ends when
     * this is called, while isPlaying and isPaused keep their values.
     */
    public SavedState getSavedState() {

        int sura = currentSurah;

        int ayat;
        if (!isPlaying && !isPaused) {
            ayat = getTopAyat(sura);
        } else {
            ayat = currentPlayed;
        }

        int topAyat = getTopAyat(sura);

        int curr = 0;
        try {
            curr = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
        }

        try {
            mediaPlayer.stop();
        } catch (Exception e) {
        }

        SavedState saved = new SavedState(curr, ayat, sura, topAyat, isPlaying, isPaused);
        saved.setRepeatAyat(repeatAyat);
		saved.setRepeatFromAyat(repeatFromAyat);
		saved.setRepeatToAyat(repeatToAyat);
		saved.setRepeatAyatOcc(repeatAyatOcc);
		saved.setRepeatAyatCurr(repeatAyatCurr);
		
        return saved;
    }

    public void setSavedState(SavedState s) {
        savedState = s;
    }

    // Returns the number of pages to be displayed in the ViewPager.
    @Override
    public int getCount() {
        return suras.size();
    }
    
    /**
     * Starts call-state delivery to phoneStateListener; pair it with unregisterPhoneListener.
     * Nothing happens when the telephony service is unavailable.
     */
    public void registerPhoneListener() {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); 
		}
	}
    
    /**
     * LISTEN_NONE stops all delivery to the same listener instance.
     */
    public void unregisterPhoneListener() {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

    /**
     * Called when the shown page changes. The full audio scan runs on a background thread.
     * loadSuraExternalRes is synchronized, so scans for pages flipped quickly run one after
     * another. The repeat range is then reset for the new sura.
     */
    public void setCurrentPage(int position) {
        currentSurah = position;

        // change indic
        final int sura = position;
        Thread backgroundAudio = new Thread(new Runnable() {
            // checks the audio files in the background
            public void run() {
                final int res = loadSuraExternalRes(sura);

                // updates the indicator on the UI thread
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        // Skips the update when the user moved to another page before the scan
                        // finished, so a slow scan cannot color the indicator for a different
                        // sura.
                        if (sura != currentSurah) {
                            return;
                        }
                        if (res == AUDIO_OK) {
                            indicBtn.setImageResource(R.drawable.circle_green);
                        } else {
                            indicBtn.setImageResource(R.drawable.circle_red);
                        }
                    }
                });
            }
        });
        backgroundAudio.start();
        
        // Rebuilds the default range from the new sura's length and also clears the stored repeat
        // flags.
        initRepeatAyatVars();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setFavorites(ArrayList<AyatPartV2> fav) {
        favorites = fav;
    }

    public int getCurrentSurah() {
        return currentSurah;
    }

    /**
     * Uses currentPlayed only while playing; a paused or stopped adapter reports the first visible
     * row. If the current page's list is not instantiated, the lookup throws, the error is logged
     * and 0 is returned.
     */
    public int getCurrentAyat() {
        int top = 0;
        try {
            if (isPlaying()) {
                top = currentPlayed;
            } else {
                top = hashListView.get(currentSurah).getFirstVisiblePosition();
            }
        } catch (NullPointerException e) {
            Log.e("", "getCurrentAyat() error:" + e);
        }
        return top;
    }

    /**
     * Loads the reciter's audio index for the sura, then requires every part file from 0 to the
     * sura length inclusive. Example: a length of 7 checks parts 0 to 7, which is eight files. For
     * sura 0 or 8 the limit drops to 6, which is seven files. The first missing file ends the
     * scan.
     */
    private synchronized int loadSuraExternalRes(int sura) {
        globalScope.loadHashAudio(reciter, sura);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            int suraLen = Integer.parseInt(globalScope.getSurahLength(sura));

            // sura 8 and sura 0 have 1 audio part less.
            if (sura == 8 || sura == 0) {
                suraLen = suraLen - 1;
            }

            for (int i = 0; i <= suraLen; i++) {
                if (!globalScope.audioFileExists(sura, i)) {
                    return AUDIO_NOT_COMPLETE;
                }
            }
            return AUDIO_OK;
        } else {
            return NO_SDCARD;
        }
    }

    /**
     * Checks a single part. The file name is the formatted sura number, then the formatted part
     * number, then the audio extension, inside the reciter directory. Without mounted storage it
     * returns NO_SDCARD.
     */
    private int loadAyatExternalRes(int sura, int ayat) {
        int i = NO_SDCARD;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String fileName = globalScope.formatSuraNumber(sura) + globalScope.formatAyatNumber(ayat) + GlobalScope.AUDIO_EXTENSION;
            File f = new File(globalScope.getAudioRep(reciter) + fileName);
            if (!f.exists()) {
                i = AUDIO_NOT_COMPLETE;
            } else {
                i = AUDIO_OK;
            }
        } 

        return i;
    }

    /**
     * reciters_values and reciters_array are parallel arrays, so the index of the stored value
     * gives its display label. An unknown value is returned unchanged.
     */
    public String getReciterName() {
        String recitersEntries[] = context.getResources().getStringArray(R.array.reciters_array);
        String recitersValues[] = context.getResources().getStringArray(R.array.reciters_values);

        for (int i = 0; i < recitersValues.length; i++) {
            if (reciter.equals(recitersValues[i])) {
                return recitersEntries[i];
            }
        }
        return reciter;
    }

    /**
     * The sura argument is not used; setSelection always targets the list of currentSurah.
     */
    public void selectAyat(int sura, int ayat) {
        setSelection(ayat);
    }

    /**
     * Returns 0 when that page has no live list.
     */
    public int getTopAyat(int sura) {
        ListView lv = hashListView.get(sura);
        return (lv == null) ? 0 : lv.getFirstVisiblePosition();
    }

    /**
     * Refills every live list with the ayats globalScope now returns, keeping each adapter. addAll
     * exists from Honeycomb on; older versions add one item at a time.
     */
    public void changeLanguage() {
        int size = hashListView.size();
        for (int i = 0; i < size; i++) {
            int key = hashListView.keyAt(i);

            ArrayList<AyatPartV2> ayats = globalScope.getAyats(key);

            AyatsListAdapter adapter = (AyatsListAdapter) hashListView.get(key).getAdapter();
            adapter.clear();
            adapter.notifyDataSetChanged();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(ayats);
            } else {
                for (AyatPartV2 ayatPart : ayats) {
                    adapter.add(ayatPart);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the new typefaces for pages created later and pushes them into every live adapter.
     * Each adapter is flagged with setForceRefresh before notifying, so its rows are redrawn.
     */
    public void updateFaceType(Typeface[] tabTypes) {
        this.tabTypefaces = tabTypes;
        int size = hashListView.size();
        for (int i = 0; i < size; i++) {
            int key = hashListView.keyAt(i);
            AyatsListAdapter adapter = (AyatsListAdapter) hashListView.get(key).getAdapter();
            adapter.setTypeface(tabTypefaces);
            adapter.setForceRefresh(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Offers to download the current sura for the current reciter. OK calls launchDownload only
     * when no download is running and storage is mounted. It shows a no-storage alert when storage
     * is missing, and just closes the dialog when a download is already running.
     */
    public void showPluginDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.audio_plugin_dialog);

        TextView txt1 = (TextView) dialog.findViewById(R.id.audio_plugin_title);
        TextView txt2 = (TextView) dialog.findViewById(R.id.audio_plugin_body1);
        Button btnOk = (Button) dialog.findViewById(R.id.audio_plugin_button_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.audio_plugin_button_cancel);

        String reciter_name = globalScope.getReciterName(reciter);
        // The reciter name is shown bold and underlined through Html.fromHtml.
        String txtFormatted = String.format(context.getString(R.string.dl_audio1), "<b><u>" + reciter_name + "</b></u>");
        txt2.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);

        txt1.setText(Html.fromHtml(String.format(context.getString(R.string.dl_audio_title), globalScope.getSurahName(currentSurah))), TextView.BufferType.SPANNABLE);

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!DownloadService.isDownloading) {
                    Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if (isSDPresent) {
                        launchDownload();
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle(context.getString(R.string.no_sdcard));
                        alertDialog.setMessage(context.getString(R.string.no_sdcard_detected));
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.show();
                    }
                }
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Touches the player only while playing; a paused player is left as it is. Unlike
     * stopTemporaire it keeps the repeat indicators visible, but both repeat counters are always
     * reset.
     */
    public void stopAudio(int pos) {
        if (isPlaying) {
            playBtn.setImageResource(R.drawable.play);
            mediaPlayer.stop();
            mediaPlayer.release();
            isPlaying = false;
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        repeatAyatCurr = 0;
        repeatSuraCurr = 0;
    }

    /**
     * Has no effect unless playing. The player stays prepared, so playBtnClicked can resume it
     * with start.
     */
    public void pauseAudio(int pos) {
        if (isPlaying) {
            isPaused = true;
            isPlaying = false;
            mediaPlayer.pause();
            playBtn.setImageResource(R.drawable.play);
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Returns true if the value returned from instantiateItem(View, int) is the
    // same object as the view.
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * Builds one page. It inflates the list, attaches the long-press menu and fills the list
     * through setSurah. It then adds the page at index 0 of the pager and, when a saved state
     * names this page, replays that state.
     */
    @Override
    public Object instantiateItem(View container, final int position) {

        // Inflate the layout resource that'll be returned
        ViewPager viewPager = (ViewPager) container;

        View view = LayoutInflater.from(context).inflate(R.layout.pager, null);

        // Get a reference to the IndexableListView in the layout
        final IndexableListView listView = (IndexableListView) view.findViewById(R.id.listViewSura);
        listView.setSoundEffectsEnabled(false);

        // A long press opens a menu with five actions keyed by id: 0 bookmark, 1 share, 2 delete
        // this part's audio, 3 play from here, 4 copy. posi keeps the pressed row for the
        // callbacks.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                ActionItem bookmark = new ActionItem(0, context.getString(R.string.add_bookmarks), context.getResources().getDrawable(android.R.drawable.btn_star));
                ActionItem share = new ActionItem(1, context.getString(R.string.share), context.getResources().getDrawable(android.R.drawable.ic_menu_share));
                ActionItem delAyat = new ActionItem(2, context.getString(R.string.delete_ayat_audio), context.getResources().getDrawable(android.R.drawable.ic_menu_delete));
                ActionItem startFrom = new ActionItem(3, context.getString(R.string.start_audio), context.getResources().getDrawable(android.R.drawable.ic_media_play));
                ActionItem copy = new ActionItem(4, context.getString(R.string.copy), context.getResources().getDrawable(android.R.drawable.ic_menu_upload));

                final QuickAction quickAction = new QuickAction(context, 1);
                final int posi = position;

                quickAction.addActionItem(bookmark);
                quickAction.addActionItem(share);
                quickAction.addActionItem(delAyat);
                quickAction.addActionItem(startFrom);
                quickAction.addActionItem(copy);

                // on item click listener
                quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        switch (actionId) {

                        case 0:
                            // A bookmark stores only the sura, the part index and the creation
                            // time; its text fields are left empty.
                            AyatPartV2 ayat = new AyatPartV2("", "", "", currentSurah, posi, System.currentTimeMillis());
                            if (favorites == null) {
                                favorites = new ArrayList<>();
                            }
                            favorites.add(ayat);

                            globalScope.saveFavorite(favorites);
                            Toast.makeText(context, context.getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
                            break;

                        case 1:
                            AyatPartV2 ayatp = globalScope.getAyat(currentSurah, posi);
                            int sura = ayatp.getSurahNumber();
                            int ayatNum = posi;
                            // The transcription is HTML, so it is converted before the texts are
                            // joined; the three texts are separated by blank lines.
                            String txt = ayatp.getArabicPart() + "\n\n" + Html.fromHtml(ayatp.getTranscriptionPart()) + "\n\n" + ayatp.getTranslationPart();
                            // Sura numbers are shown 1-based. Example: index 1 and part 5 give
                            // sura 2, verse 5. For sura index 0 or 8 the verse is shifted by one,
                            // so part 0 of sura 0 is verse 1.
                            String txtTitle = context.getString(R.string.surah) + " " + (sura + 1) + " (" + globalScope.getSurahName(sura) + ")";
                            // add + 1 because verse 0 begin at 0
                            if (sura == 0 || sura == 8) {
                                ayatNum++;
                            }
                            txtTitle = txtTitle + " " + context.getString(R.string.verse) + " " + ayatNum;

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtTitle);
                            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_title)));
                            break;

                        // Reuses the audio plugin layout as a delete prompt, with the second body
                        // line hidden. When the part file is missing, only Cancel stays and the
                        // message turns red, showing the 1-based verse number.
                        case 2:
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.audio_plugin_dialog);

                            TextView txt1 = (TextView) dialog.findViewById(R.id.audio_plugin_title);
                            TextView txt2 = (TextView) dialog.findViewById(R.id.audio_plugin_body1);
                            TextView txt3 = (TextView) dialog.findViewById(R.id.audio_plugin_body2);
                            Button btnOk = (Button) dialog.findViewById(R.id.audio_plugin_button_ok);
                            Button btnCancel = (Button) dialog.findViewById(R.id.audio_plugin_button_cancel);

                            String reciter_name = globalScope.getReciterName(reciter);
                            String txtFormatted;
                            int ayatNumber = posi;
                            if (currentSurah == 0 || currentSurah == 8) {
                                ayatNumber++;
                            }

                            txt3.setVisibility(View.GONE);

                            if (globalScope.audioFileExists(currentSurah, posi)) {
                                txtFormatted = String.format(context.getString(R.string.delete_ayat_audio_body), "<b><u>" + reciter_name + "</b></u>");
                            } else {
                                txtFormatted = String.format(context.getString(R.string.delete_ayat_audio_no_audio), ayatNumber, "<b><u>" + reciter_name + "</b></u>");
                                btnOk.setVisibility(View.GONE);
                                txt2.setTextColor(Color.RED);
                            }

                            txt2.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
                            txt1.setText(Html.fromHtml(String.format(context.getString(R.string.delete_ayat_audio_title), globalScope.getSurahName(currentSurah), ayatNumber)), TextView.BufferType.SPANNABLE);

                            btnCancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            btnOk.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Deletes the file for the current reciter and reports success
                                    // or failure in a toast.
                                    boolean deleted = globalScope.deleteAudioFile(currentSurah, posi, reciter);

                                    String s;
                                    if (deleted) {
                                        s = context.getString(R.string.delete_ayat_audio_deleted);
                                    } else {
                                        s = context.getString(R.string.delete_ayat_audio_error);
                                    }
                                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();

                                }
                            });

                            dialog.show();
                            break;

                        // Here position is the long-press parameter, the same value as posi.
                        // Playback starts there with the full-sura audio check, so missing files
                        // lead to the download dialog instead.
                        case 3:
                            quickAction.dismiss();
                            playAllParts(position, true, 0, 0);
                            break;

                        case 4:

                            AyatPartV2 ayatPart = globalScope.getAyat(currentSurah, posi);
                            // The header is the app name followed by sura:verse, both 1-based.
                            // Example: sura index 8 and part 3 give 9:4; sura index 2 and part 3
                            // give 3:3.
                            String txtCopy = context.getString(R.string.app_name) + " " + (ayatPart.getSurahNumber() + 1) + ":" + (posi + ((currentSurah == 0 || currentSurah == 8) ? 1 : 0)) + "\n\n";
                            txtCopy += ayatPart.getArabicPart() + "\n\n" + Html.fromHtml(ayatPart.getTranscriptionPart()) + "\n\n" + ayatPart.getTranslationPart();

                            // Before Honeycomb only the text clipboard exists; later versions take
                            // a ClipData labelled for the app.
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(txtCopy);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData.newPlainText("Al-Quran", txtCopy);
                                clipboard.setPrimaryClip(clip);
                            }
                            break;
                        }
                    }
                });
                quickAction.show(view);
                return false;
            }
        });

        setSurah(position, listView);

        viewPager.addView(view, 0);

        // restore saved state
        if (savedState != null && savedState.getCurrentSurah() == position) {
            if (savedState.isPlaying()) {
                playBtn.performClick();
            } else {
                int currSu = savedState.getCurrentSurah();
                int topA = savedState.getTopAyat();
                if (savedState.isPaused()) {
                    playBtn.performClick();
                    playBtn.performClick();
                }
                selectAyat(currSu, topA);
                savedState = null;
            }
            // Makes later playback and highlight calls target this page.
            currentSurah = position;
        }

        return view;
    }

    /**
     * Toggles playback. A paused player resumes where it stopped and its row is highlighted again.
     * A stopped adapter starts a new chain at part 0, or at repeatFromAyat when an ayat range is
     * active. A playing one is paused. playAllSuras is re-read on each tap, so the dialog's choice
     * applies at the next sura change.
     */
    public void playBtnClicked() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        playAllSuras = prefs.getBoolean("playAllSuras", false);

        if (!isPlaying) {
            if (isPaused) {
                isPaused = false;
                isPlaying = true;
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mediaPlayer.start();
                playBtn.setImageResource(R.drawable.pause);
                setSelection(currentPlayed);
            } else {
            	int startAyat = 0;
            	if (repeatAyat) {
            		startAyat = repeatFromAyat;
            	}
                playAllParts(startAyat, true, 0, 0);
            }
        } else {
            isPaused = true;
            isPlaying = false;
            mediaPlayer.pause();
            playBtn.setImageResource(R.drawable.play);
            setSelection(currentPlayed);
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Stops playback and resets the repeat range to the sura default, which also writes false to
     * the stored repeat flags.
     */
    public void stopBtnClicked() {
    	stopTemporaire();
    	initRepeatAyatVars();
    }

    /**
     * Stops and releases the player if playing or paused and resets both repeat counters. Unlike
     * stopAudio it also hides the repeat indicators and always resets the play icon. The repeat
     * range itself is kept.
     */
    private void stopTemporaire() {
    	playBtn.setImageResource(R.drawable.play);
    	if (isPlaying || isPaused) {
            mediaPlayer.stop();
            mediaPlayer.release();
            isPlaying = false;
            isPaused = false;
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    	repeatAyatCurr = 0;
        repeatSuraCurr = 0;
    	repeatIndicTxt.setVisibility(View.GONE);
        repeatIndic.setVisibility(View.GONE);
	}

	/**
	 * stopTemporaire always leaves isPlaying false, so the call below always re-checks the sura's
	 * audio. A currentPlayed of 0 is raised to 1, so the previous part is 0 rather than -1.
	 */
	public void prevBtnClicked() {
        stopTemporaire();
        if (currentPlayed <= 0) {
            currentPlayed = 1;
        }
        playAllParts(currentPlayed - 1, !isPlaying, 0, 0);
    }

    /**
     * The part index is capped at the sura length minus one, so the next part is at most the sura
     * length. That is the last index the sura scan checks for suras other than 0 and 8. Example:
     * with length 7 and currentPlayed 7, part 7 plays again.
     */
    public void nextBtnClicked() {
        stopTemporaire();
        int len = Integer.parseInt(globalScope.getSurahLength(currentSurah));
        if (currentPlayed >= len) {
            currentPlayed = len - 1;
        }
        playAllParts(currentPlayed + 1, !isPlaying, 0, 0);
    }

    public void indicBtnClicked(View v) {
        processAudioOption(v);
    }

    /**
     * Registers the list under its page position and fills it from globalScope. When
     * "playFromAyatOnClick" is on, a row tap plays continuously from that part. Otherwise it plays
     * only that part and stops at its end.
     */
    private void setSurah(int position, IndexableListView listView) {
        hashListView.put(position, listView);

        // create ListAdapter
        ArrayList<AyatPartV2> ayats = globalScope.getAyats(position);
        AyatsListAdapter adapter = new AyatsListAdapter(context, R.layout.list_item, ayats);
        adapter.setTypeface(tabTypefaces);
        listView.setAdapter(adapter);

        listView.setFastScrollEnabled(true);
        listView.setScrollingCacheEnabled(false);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            	if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                }
                
                if (prefs.getBoolean("playFromAyatOnClick", false)) {
                	// Detached TextViews are created when the indicators are null, because
                	// playAllParts sets their visibility and text without checking.
                	if (repeatIndic == null) {
                		repeatIndic = new TextView(context);
                        repeatIndicTxt = new TextView(context);
                	}
                	playAllParts(position, true, 0, 0);
                } else {
                	playPart(position);
                	
                	// Set after playPart because playPart replaces mediaPlayer; a listener set
                	// earlier would stay on the released instance.
                	mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopTemporaire();
                        }
                    });
                }
            }
        });

        // The initial scroll position applies only to the page that was current when the adapter
        // was built.
        if (currentSurah == position) {
            selectAyat(currentSurah, topAyat);
        }
    }
    
    /**
     * Plays one part, and each following part through its completion listener. With
     * checkExternalRes true it scans the whole sura first; chained calls pass false to skip the
     * scan. The two counters arrive as arguments because stopTemporaire zeroes the fields. Missing
     * audio stops playback, then either offers the download or, while one is running, attaches to
     * it and shows its progress.
     */
    private void playAllParts(final int part, boolean checkExternalRes, int repeatSuraCurrent, int repeatAyatCurrent) {
        if (!checkExternalRes || loadSuraExternalRes(currentSurah) == AUDIO_OK) {

            if (isPlaying) {
                stopTemporaire();
            }

            // A pending saved state takes precedence over part: it supplies the part, the ayat
            // range, the range's pass count and its progress.
            if (this.savedState != null) {
                currentPlayed = savedState.getCurrentAyat();
                this.repeatFromAyat = savedState.getRepeatFromAyat();
        		this.repeatToAyat = savedState.getRepeatToAyat();
        		this.repeatAyatOcc = savedState.getRepeatAyatOcc();
        		this.repeatAyat = savedState.isRepeatAyat();
        		repeatAyatCurrent = savedState.getRepeatAyatCurr();
            } else {
                currentPlayed = part;
            }
            
            // Sura repeat settings are re-read from preferences for every part, so a change made
            // in the dialog applies from the next part on.
            repeatSura = prefs.getBoolean("repeatSura", false);
            repeatSuraOcc = prefs.getInt("repeatSuraOcc", 1);
            this.repeatSuraCurr = repeatSuraCurrent;
            this.repeatAyatCurr = repeatAyatCurrent;
            repeatIndic.setVisibility(View.VISIBLE);
            repeatIndicTxt.setVisibility(View.VISIBLE);
            // The range text is shifted by one only for sura 0. The counter shows finished passes
            // over the total, for example 1/3x during the second of three passes.
            if (repeatAyat) {
            	if (currentSurah == 0) {
            		repeatIndicTxt.setText(context.getString(R.string.repeat_ayat) + " (" + (repeatFromAyat + 1) + "→" + (repeatToAyat + 1) + ")");
                } else {
                	repeatIndicTxt.setText(context.getString(R.string.repeat_ayat) + " (" + (repeatFromAyat) + "→" + (repeatToAyat) + ")");
                }
            	repeatIndic.setText(repeatAyatCurrent + "/" + (repeatAyatOcc + 1) + "x");
            } else if (repeatSura) {
                repeatIndicTxt.setText(context.getString(R.string.repeat_sura));
                repeatIndic.setText(repeatSuraCurrent + "/" + (repeatSuraOcc + 1) + "x");
            } else {
                repeatIndicTxt.setVisibility(View.GONE);
                repeatIndic.setVisibility(View.GONE);
            }
            
            // State and highlight are set before preparing, so a failed prepare has to undo the
            // flag and the icon.
            playBtn.setImageResource(R.drawable.pause);
            isPlaying = true;
            isPaused = false;
            setSelection(currentPlayed);
            
            // prepare() is synchronous. An IOException is logged, the player is released and
            // playback is abandoned.
            try {
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                // The file name comes from getSelectAudioName for the part, reciter and sura,
                // appended to the reciter directory.
                mediaPlayer.setDataSource(globalScope.getAudioRep(reciter) + globalScope.getSelectAudioName(currentPlayed, reciter, currentSurah));
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                isPlaying = false;
                playBtn.setImageResource(R.drawable.play);
                return;
            }

            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The saved offset applies only to the first part after a restore.
            if (savedState != null) {
                mediaPlayer.seekTo(savedState.getAudioPosition());
                savedState = null;
            }

            mediaPlayer.start();

            // Each completion compares against one limit: the range end when an ayat range
            // repeats, otherwise the sura length. While currentPlayed is below it, the next part
            // plays. Example: a range of 2 to 4 plays 2, 3 and 4, then counts a pass.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                	int len;
                	if (repeatAyat) {
                		len = repeatToAyat;
                	} else {
                        len = Integer.parseInt(globalScope.getSurahLength(currentSurah));
                	}

                    // Chained call: no audio rescan, and the counters are passed on.
                    if (currentPlayed < len) {
                        playAllParts(currentPlayed + 1, false, SimplePagerAdapter.this.repeatSuraCurr, SimplePagerAdapter.this.repeatAyatCurr);
                    } else if (repeatAyat) {
                    	SimplePagerAdapter.this.repeatAyatCurr++;
                    	// The counter starts at the value passed in, 0 from a fresh start, and is
                    	// raised at the end of each pass. The range restarts while the counter is
                    	// at most repeatAyatOcc. With repeatAyatOcc = 2 the passes run with
                    	// counter 0, 1 and 2, and playback stops when it reaches 3. The next
                    	// playlist entry is then taken.
                    	if (SimplePagerAdapter.this.repeatAyatCurr <= repeatAyatOcc) {
                    		playAllParts(repeatFromAyat, false, SimplePagerAdapter.this.repeatSuraCurr, SimplePagerAdapter.this.repeatAyatCurr);
                        } else {
                            // The player is stopped before the next playlist entry is loaded,
                            // because dequeueRepeatList may start playback again.
                            stopTemporaire();
                            dequeueRepeatList();
                        }
                    } else if (repeatSura) {
                        SimplePagerAdapter.this.repeatSuraCurr++;
                        // Same counting as the ayat range. Each pass of the sura restarts at part
                        // 0, and the stop comes when the counter exceeds repeatSuraOcc.
                        if (SimplePagerAdapter.this.repeatSuraCurr <= repeatSuraOcc) {
                            playAllParts(0, false, SimplePagerAdapter.this.repeatSuraCurr, SimplePagerAdapter.this.repeatAyatCurr);
                        } else {
                            stopTemporaire();
                        }
                    } else {
                        // Plain end of a sura. With playAllSuras on and a later page available,
                        // currentSurah moves first, so the simulated play tap starts the next
                        // sura.
                        stopTemporaire();
                        if (playAllSuras && currentSurah < suras.size() - 1) {
                            pager.setCurrentItem(++currentSurah);
                            playBtn.performClick();
                        }
                    }
                }
            });
        } else {
            // Audio is incomplete: either offer the download or rejoin the download already
            // running.
            stopTemporaire();
            if (!DownloadService.isDownloading) {
                showPluginDialog();
            } else {
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // A new receiver replaces the service's current one, so progress updates reach
                // this adapter's dialog. The last bundle fills the dialog at once, and a progress
                // of 1000 means the download has already finished.
                DownloadService.setReceiver(new DownloadReceiver(new Handler()));
                Bundle resultData = DownloadService.getLastBundle();
                if (resultData != null) {
                    int progress = resultData.getInt("progress");
                    String filePos = resultData.getString("fileProgress");
                    mProgressDialog.setProgress(progress);
                    mProgressDialog.setTitle(filePos);

                    mProgressDialog.show();

                    if (progress == 1000) {
                        mProgressDialog.dismiss();
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Toast.makeText(context, R.string.download_complete, Toast.LENGTH_LONG).show();
                    }
                } else {
                    mProgressDialog.show();
                }
            }
        }
        
    }

    /**
     * Plays one part without installing a completion listener; the caller installs one. It refuses
     * while a download runs, checks only this part's file, and otherwise offers the download.
     */
    private void playPart(int part) {
        if (DownloadService.isDownloading) {
            stopTemporaire();
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Download in progress");
            alertDialog.setMessage("Already downloading through the Download Manager");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else if (loadAyatExternalRes(currentSurah, part) == AUDIO_OK) {
        	
        	if (isPlaying) {
                stopTemporaire();
            }

            currentPlayed = part;

            playBtn.setImageResource(R.drawable.pause);
            isPlaying = true;
            isPaused = false;
            setSelection(part);

            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(globalScope.getAudioRep(reciter) + globalScope.getSelectAudioName(part, reciter, currentSurah));
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                isPlaying = false;
                playBtn.setImageResource(R.drawable.play);
                return;
            }

            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mediaPlayer.start();
        } else {
            stopTemporaire();
            showPluginDialog();
        }
        
    }

    /**
     * Scrolls the current list so the part sits one sixth of the list height below the top, then
     * moves the highlight. Example: a list 600 px high puts the row 100 px down. Rows off screen
     * have no view, so their background is left alone. previousSelected is updated even when the
     * list is missing.
     */
    private void setSelection(int part) {

        if (hashListView.get(currentSurah) != null) {
            hashListView.get(currentSurah).requestFocusFromTouch();
            hashListView.get(currentSurah).requestFocus();
            hashListView.get(currentSurah).setSelectionFromTop(part, hashListView.get(currentSurah).getHeight() / 6);

            View previousView = getSelectedView(previousSelected);
            if (previousView != null) {
                previousView.setBackgroundColor(0x00000000);
            }

            View currentView = getSelectedView(part);
            if (currentView != null) {
                currentView.setBackgroundResource(R.drawable.pressed_gradient);
            }
        }
        previousSelected = part;
    }

    /**
     * Maps an adapter position to a child index among the visible rows. Example: first visible 10,
     * no headers and position 12 give child 2. Callers must first check that the current list
     * exists; positions off screen give null.
     */
    private View getSelectedView(int position) {

        int wanted = position;
        // This is the same as child #0
        int first = hashListView.get(currentSurah).getFirstVisiblePosition() - hashListView.get(currentSurah).getHeaderViewsCount();
        int wantedChild = wanted - first;

        if (wantedChild < 0 || wantedChild >= hashListView.get(currentSurah).getChildCount()) {
            Log.d("", "Unable to get view for desired position, because it's not being displayed on screen.");
            return null;
        }

        return hashListView.get(currentSurah).getChildAt(wantedChild);
    }


    /**
     * Dropping the list from the map makes later lookups for this page return null until the page
     * is rebuilt.
     */
    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
        hashListView.remove(position);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No pager state is kept; restoring goes through SavedState instead.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Inner class that receives progress information from download service
     */
    private class DownloadReceiver extends ResultReceiver {
        /**
         * new Handler() binds to the looper of the thread that creates the receiver, so results
         * are delivered on that thread.
         */
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Dispatches on the service's result code. Progress moves the bar, and 1000 means
         * finished: the dialog closes, screen-on is cleared, a toast is shown and the indicator is
         * rechecked. A new file resets the bar to 0 and shows its description. Lack of space is
         * shown in a toast. Lack of write permission closes the dialog and offers another
         * directory.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                int progress = resultData.getInt("progress");
                String filePos = resultData.getString("fileProgress");
                mProgressDialog.setProgress(progress);
                mProgressDialog.setTitle(filePos);
                if (progress == 1000) {
                    // Errors while closing the dialog are only logged, so the completion steps
                    // after it still run.
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        Log.e("", "OnReceiveResult of SUmplePagerAdapter: " + e);
                    }

                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(context, R.string.download_complete, Toast.LENGTH_LONG).show();
                    refreshIndicBtns();
                }
            }

            // file information
            if (resultCode == DownloadService.UPDATE_INFORMATION) {
                String information = resultData.getString("info");
                mProgressDialog.setMessage(information);
                mProgressDialog.setProgress(0);
            }

            // no space available
            if (resultCode == DownloadService.UPDATE_NO_SPACE) {
                String information = resultData.getString("no_space");
                Toast.makeText(context, information, Toast.LENGTH_SHORT).show();
            }

            // no write permission
            if (resultCode == DownloadService.NO_PERMISSION) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showPermissionDialog();
            }
        }

        /**
         * Explains the missing write permission; the second body line is shown only from KitKat
         * on. OK opens FileBrowserActivity at the current storage directory, and the chosen folder
         * comes back to the activity's onActivityResult with request code 15.
         */
        public void showPermissionDialog() {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.audio_plugin_dialog);

            TextView txt1 = (TextView) dialog.findViewById(R.id.audio_plugin_title);
            TextView txt2 = (TextView) dialog.findViewById(R.id.audio_plugin_body1);
            TextView txt3 = (TextView) dialog.findViewById(R.id.audio_plugin_body2);
            Button btnOk = (Button) dialog.findViewById(R.id.audio_plugin_button_ok);
            Button btnCancel = (Button) dialog.findViewById(R.id.audio_plugin_button_cancel);
            LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.llAudioDialog);

            String body = context.getString(R.string.no_permission);
            String kitkat = context.getString(R.string.no_permission_kikat);

            txt1.setText(context.getString(R.string.no_permission_title));
            txt2.setText(body);
            txt3.setText(kitkat);
            txt1.setTextColor(Color.BLUE);

            ll.setBackgroundResource(R.drawable.lib_val2);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                txt3.setVisibility(View.GONE);
            }

            btnOk.setText(context.getString(R.string.change_dir));

            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalScope gs = new GlobalScope(context);
                    String startDir = gs.getRep();
                    Intent fileExploreIntent = new Intent("com.selvario.quran.utils.androidfilebrowser.SELECT_DIRECTORY_ACTION", null, context, FileBrowserActivity.class);
                    fileExploreIntent.putExtra("com.selvario.quran.utils.androidfilebrowser.directoryPath", startDir);
                    dialog.dismiss();
                    context.startActivityForResult(fileExploreIntent, 15);
                }
            });

            dialog.show();
        }
    }

    /**
     * Downloads only the current sura. Without a connection it shows a dialog and starts nothing.
     * The destination directory is created when missing. The Sura object in the shared list is
     * marked checked, and the file list is handed over through the static
     * QuranDownloader.listSourceFiles. The service receives the directory and a receiver for
     * progress.
     */
    private void launchDownload() {

        AudioDownloader audioDownloader = new AudioDownloader(context, reciter);

        if (!audioDownloader.isOnline()) {
            audioDownloader.showNoConnectionDialog();
        } else {
            String destRep = globalScope.getAudioRep(reciter);
            File tmp = new File(destRep);
            if (!tmp.exists()) {
                tmp.mkdirs();
            }

            ArrayList<Sura> suras = new ArrayList<>();
            Sura sura = this.suras.get(currentSurah);
            sura.setChecked(true);
            suras.add(sura);

            QuranDownloader.listSourceFiles = audioDownloader.prepareFilesToDownload(suras);

            mProgressDialog.show();

            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Start DownloadService to download
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("destRep", destRep);
            // Create a new ResultReceiver to receive results.
            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
            context.startService(intent);
        }
    }

    /**
     * The progress dialog is static and only hidden, so after a rotation it is shown again while a
     * download is still running.
     */
    public void processOrientationChanged() {
        if (DownloadService.isDownloading && mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Runs the full audio scan on the calling thread, unlike setCurrentPage, then refreshes the
     * reciter label.
     */
    public void refreshIndicBtns() {
        if (loadSuraExternalRes(currentSurah) == AUDIO_OK) {
            indicBtn.setImageResource(R.drawable.circle_green);
        } else {
            indicBtn.setImageResource(R.drawable.circle_red);
        }
        reciterIndicTxt.setText(getReciterName());
    }

    /**
     * Menu of audio options keyed by id: 0 download manager, 1 repeat sura, 2 ayat range and
     * playlist, 3 play all suras, 5 reciters. No item has id 4, and any other id only shows a
     * toast.
     */
    private void processAudioOption(View v) {
        ActionItem dlManagerItem = new ActionItem(0, context.getString(R.string.audio_manager), context.getResources().getDrawable(android.R.drawable.ic_menu_set_as));
        ActionItem repSuraItem = new ActionItem(1, "\n" + context.getString(R.string.repeat_sura) + "\n", null);
        ActionItem repAyatItem = new ActionItem(2, context.getString(R.string.repeat_ayat) + "\n", null);
        ActionItem playAllItem = new ActionItem(3, context.getString(R.string.play_all_suras) + "\n", null);
        ActionItem recitersItem = new ActionItem(5, context.getString(R.string.reciters) + "\n", null);

        final QuickAction quickAction = new QuickAction(context, 1);

        quickAction.addActionItem(dlManagerItem);
        quickAction.addActionItem(repSuraItem);
        quickAction.addActionItem(repAyatItem);
        quickAction.addActionItem(playAllItem);
        quickAction.addActionItem(recitersItem);

        quickAction.setAnimStyle(2);

        // on item click listener
        quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                case 0:
                    Intent i = new Intent(context, QuranDownloader.class);
                    context.startActivity(i);
                    break;

                case 1:
                    showRepeatSuraDialog();
                    break;

                case 2:
                	showRepeatAyatDialog();
                    break;

                case 3:
                    showPlayAllSurasDialog();
                    break;

                case 4:
                    // no case 4
                    break;

                case 5:
                    showRecitersDialog();
                    break;
                default:
                    Toast.makeText(context, "No Item action found", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        });

        quickAction.show(v);
    }

    /**
     * Writes false to the stored repeatSura and repeatAyat flags and sets all three boxed fields
     * to false; the stored playAllSuras flag is left untouched.
     */
    private void desactivateAllRepeat() {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("repeatSura", false);
        editor.putBoolean("repeatAyat", false);
        editor.commit();
        playAllSuras = repeatAyat = repeatSura = false;
	}

    /**
     * Edits sura repetition. The seekbar value is the number of extra passes and the text shows
     * value + 1, so 2 reads as three plays. OK stores the flag and count, turns ayat repetition
     * and play-all off in preferences, and starts playback when enabled.
     */
    public void showRepeatSuraDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.repeat_sura_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        final float scale = context.getResources().getDisplayMetrics().density;

        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.repeat_sura_checkBox);
        final SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.repeat_sura_seekBar);
        final TextView txt = (TextView) dialog.findViewById(R.id.repeat_sura_body2);
        final Button btnOk = (Button) dialog.findViewById(R.id.repeat_sura_button_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.repeat_sura_button_cancel);

        // Adds 10 dp of left padding, converted to pixels and rounded; at density 2 that is 20 px.
        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());

        // The fields are refreshed from preferences so the dialog opens with the stored values.
        repeatSura = prefs.getBoolean("repeatSura", false);
        repeatSuraOcc = prefs.getInt("repeatSuraOcc", 1);

        checkBox.setChecked(repeatSura);

        if (!checkBox.isChecked()) {
            seekbar.setVisibility(View.INVISIBLE);
            txt.setVisibility(View.INVISIBLE);
        } else {
            seekbar.setVisibility(View.VISIBLE);
            seekbar.setProgress(repeatSuraOcc);
            txt.setVisibility(View.VISIBLE);

            String txtFormatted = String.format(context.getString(R.string.repeat_sura_body), seekbar.getProgress() + 1);
            txt.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
        }

        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!checkBox.isChecked()) {
                    seekbar.setVisibility(View.INVISIBLE);
                    txt.setVisibility(View.INVISIBLE);
                } else {
                    seekbar.setVisibility(View.VISIBLE);
                    txt.setVisibility(View.VISIBLE);

                    String txtFormatted = String.format(context.getString(R.string.repeat_sura_body), seekbar.getProgress() + 1);
                    txt.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txtFormatted = String.format(context.getString(R.string.repeat_sura_body), progress + 1);
                txt.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("repeatSura", checkBox.isChecked());
                editor.putInt("repeatSuraOcc", seekbar.getProgress());
                editor.putBoolean("repeatAyat", false);
                editor.putBoolean("playAllSuras", false);
                editor.commit();

                dialog.dismiss();

                if (checkBox.isChecked()) {
                    playBtn.performClick();
                }
            }
        });

        dialog.show();
    }
    
    /**
     * Sets the default ayat range for the current sura and resets the stored repeat flags. The
     * range starts at part 1 and ends at half the length, or at the full length for short suras.
     * Example: length 7 gives 1 to 3, and length 3 gives 1 to 3 because 3 - 2 is not above 1.
     * globalScope and prefs must already be set.
     */
    private void initRepeatAyatVars() {
    	int surahLen = Integer.parseInt(globalScope.getSurahLength(currentSurah));
    	desactivateAllRepeat();
        
        repeatAyatOcc = prefs.getInt("repeatAyatOcc", 0);
        
        repeatFromAyat = 1;
        if (surahLen-2 <= repeatFromAyat)
			repeatToAyat = surahLen;
		else
			repeatToAyat = surahLen/2;
        
        repeatAyatCurr = 0;
    }
    
    /**
     * Dialog with two tabs: one ayat range with a pass count, and a playlist of such ranges. Thumb
     * values become part indices the same way throughout. For sura 0 and 8 the part equals the
     * thumb, for other suras it is the thumb plus 1, and the verse number shown is always thumb +
     * 1. Example: in sura index 2, thumbs 0 and 4 mean parts 1 to 5, shown as 1 to 5.
     */
    public void showRepeatAyatDialog() {
    	
    	final Dialog dialog = new Dialog(context);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.repeat_ayat_dialog);
    	
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        dialog.getWindow().setAttributes(lp);
        
        int surahLen = Integer.parseInt(globalScope.getSurahLength(currentSurah));
    	final float scale = context.getResources().getDisplayMetrics().density;
    	
    	TabHost tabHost = (TabHost) dialog.findViewById(R.id.tabHost01);
    	tabHost.setup();
    	tabHost.addTab(tabHost.newTabSpec("RepeatAyat").setIndicator(context.getString(R.string.repeat_ayat)).setContent(R.id.onglet1));
        tabHost.addTab(tabHost.newTabSpec("Playlist").setIndicator(context.getString(R.string.playlist)).setContent(R.id.onglet2));
        
        // the Bold playlist tab
        final ViewGroup tabInidcator = (ViewGroup) tabHost.getTabWidget().getChildTabViewAt(1);
        // Child 1 of the playlist tab indicator is taken as its title. It is bolded and handed to
        // the playlist adapter, and the add action rewrites it with the entry count.
        final TextView tabTitle = (TextView)tabInidcator.getChildAt(1);
        tabTitle.setTypeface(null, Typeface.BOLD);
        
        // fixed 40dp height for both tabs
        int sizeDP = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = sizeDP;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = sizeDP;
        
        // A new, empty playlist each time the dialog opens. The previously confirmed playlist
        // stays in repeatAdapter until OK replaces it.
        repeatAdapterTmp = new RepeatAyatListAdapter(context, new ArrayList<>(), tabTitle);
        
        // normal tab
    	final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.repeat_ayat_checkBox);
        final RangeSeekBar rangeSeekbar = (RangeSeekBar) dialog.findViewById(R.id.repeat_ayat_seekbar);
        final SeekBar seekbar2 = (SeekBar) dialog.findViewById(R.id.repeat_ayat_seekbar2);
        final TextView txt1 = (TextView) dialog.findViewById(R.id.repeat_ayat_body1);
        final TextView txt2 = (TextView) dialog.findViewById(R.id.repeat_ayat_body2);
        Button btnOk = (Button) dialog.findViewById(R.id.repeat_ayat_button_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.repeat_ayat_button_cancel);
        
        // playlist tab
        Button btnAdd = (Button) dialog.findViewById(R.id.repeat_ayat_button_add);
        DynamicListView lvAyats = (DynamicListView) dialog.findViewById(R.id.repeat_ayat_listview);
        final TextView debutTxt = (TextView)dialog.findViewById(R.id.repeat_apercu_ref1);
        final TextView finTxt = (TextView)dialog.findViewById(R.id.repeat_apercu_ref2);
        final TextView debutAyatTxt = (TextView)dialog.findViewById(R.id.repeat_apercu_ayat1);
        final TextView finAyatTxt = (TextView)dialog.findViewById(R.id.repeat_apercu_ayat2);
        Button btnClear = (Button)dialog.findViewById(R.id.repeat_ayat_button_clear);
        
        
        lvAyats.setDivider(null);
        
        final SwingRightInAnimationAdapter animAdapter = new SwingRightInAnimationAdapter(repeatAdapterTmp);
        animAdapter.setAbsListView(lvAyats);
        // Swiping a row leaves an undo bar for 3000 ms. After that, this adapter's deleteItem
        // removes the entry, and MyFormatCountDownCallback writes the countdown text.
        final ContextualUndoAdapter adapter = new ContextualUndoAdapter(animAdapter, R.layout.undo_row, R.id.undo_row_undobutton, 3000, R.id.undo_row_texttv, this, new MyFormatCountDownCallback());
        adapter.setAbsListView(lvAyats);
        lvAyats.setAdapter(adapter);
        
        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());

        // initiliaze range seekbar
        rangeSeekbar.setScaleRangeMin(0);
        // The range seekbar runs over thumb values 0 to length - 1, with one step more for sura 0;
        // the plus button uses the same upper bound.
        rangeSeekbar.setScaleRangeMax(surahLen - 1);
        if (currentSurah == 0) {
        	// sura 0 gets one more step on the seekbar
        	rangeSeekbar.setScaleRangeMax(surahLen);
        }

        // The checkbox always opens ticked, so the branch that shows the controls is the one that
        // runs on open.
        boolean openTicked = true;
        repeatAyatOcc = prefs.getInt("repeatAyatOcc", 0);

        checkBox.setChecked(openTicked);

        if (!checkBox.isChecked()) {
            rangeSeekbar.setVisibility(View.INVISIBLE);
            seekbar2.setVisibility(View.INVISIBLE);
            txt1.setVisibility(View.INVISIBLE);
            txt2.setVisibility(View.INVISIBLE);
            btnOk.setVisibility(View.INVISIBLE);
            btnAdd.setVisibility(View.INVISIBLE);
        } else {
            rangeSeekbar.setVisibility(View.VISIBLE);
            seekbar2.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            
            // The start thumb is seeded from the stored part index and brought back by the preview
            // refresh at the end. The end thumb is converted from the stored part index.
            rangeSeekbar.setThumbValue(0, repeatFromAyat);
            rangeSeekbar.setThumbValue(1, (currentSurah != 0 && currentSurah != 8) ? repeatToAyat - 1 : repeatToAyat);
            seekbar2.setProgress(repeatAyatOcc);
            
            txt1.setVisibility(View.VISIBLE);

            txt1.setText(Html.fromHtml(String.format(context.getString(R.string.repeat_ayat_body1), (int)rangeSeekbar.getThumbValue(0)+1, (int)rangeSeekbar.getThumbValue(1)+1)), TextView.BufferType.SPANNABLE);
            
            txt2.setVisibility(View.VISIBLE);
            txt2.setText(Html.fromHtml(String.format(context.getString(R.string.repeat_ayat_body2), seekbar2.getProgress() + 1)), TextView.BufferType.SPANNABLE);
        }

        // Unticking hides the controls. Ticking puts the stored range back on the thumbs and
        // rebuilds both texts and the endpoint preview.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!checkBox.isChecked()) {
                    rangeSeekbar.setVisibility(View.INVISIBLE);
                    seekbar2.setVisibility(View.INVISIBLE);
                    txt1.setVisibility(View.INVISIBLE);
                    txt2.setVisibility(View.INVISIBLE);
                    btnOk.setVisibility(View.INVISIBLE);
                    btnAdd.setVisibility(View.INVISIBLE);
                } else {
                    rangeSeekbar.setVisibility(View.VISIBLE);
                    seekbar2.setVisibility(View.VISIBLE);
                    btnOk.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.VISIBLE);

                    rangeSeekbar.setThumbValue(0, repeatFromAyat);
                    rangeSeekbar.setThumbValue(1, repeatToAyat);
                    
                    txt1.setVisibility(View.VISIBLE);
                    String txtFormatted = String.format(context.getString(R.string.repeat_ayat_body1), (int)rangeSeekbar.getThumbValue(0)+1, (int)rangeSeekbar.getThumbValue(1)+1);
                    txt1.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
                    
                    txt2.setVisibility(View.VISIBLE);
                    txtFormatted = String.format(context.getString(R.string.repeat_ayat_body2), seekbar2.getProgress() + 1);
                    txt2.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
                    
                    int deb = (int)rangeSeekbar.getThumbValue(0);
                    int fin = (int)rangeSeekbar.getThumbValue(1);
                    
                    AyatPartV2 ayatFrom = globalScope.getAyat(currentSurah, deb);
                    AyatPartV2 ayatTo = globalScope.getAyat(currentSurah, fin);
                    
                    debutTxt.setText(""+(deb + 1));
                    finTxt.setText(""+(fin + 1));
                    debutAyatTxt.setText(Html.fromHtml(ayatFrom.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
                    finAyatTxt.setText(Html.fromHtml(ayatTo.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
                }
            }
        });

        Button fromMinusBtn = (Button)dialog.findViewById(R.id.fromMinusBtn);
        Button fromPlusBtn = (Button)dialog.findViewById(R.id.fromPlusBtn);
        Button toMinusBtn = (Button)dialog.findViewById(R.id.toMinusBtn);
        Button toPlusBtn = (Button)dialog.findViewById(R.id.toPlusBtn);

        // Each of the four step buttons moves one thumb by one step, within 0 and the upper bound
        // and never past the other thumb. It then refreshes the range text and the preview using
        // the conversion above. Example: from-minus with thumbs 3 and 6 in sura index 2 moves the
        // start to 2 and shows 3 to 7.
        fromMinusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int deb = (int)rangeSeekbar.getThumbValue(0);
                int fin = (int)rangeSeekbar.getThumbValue(1);
				
				if (deb > 0) {
					rangeSeekbar.setThumbValue(0, --deb);
					
					if (currentSurah != 0 && currentSurah != 8) {
						++deb;
						++fin;
					}
					
					AyatPartV2 ayatFrom = globalScope.getAyat(currentSurah, deb);
					AyatPartV2 ayatTo = globalScope.getAyat(currentSurah, fin);
	                
	                if (currentSurah == 0 || currentSurah == 8) {
						++deb;
						++fin;
					}
	                
	                String txtFormatted = String.format(context.getString(R.string.repeat_ayat_body1), deb, fin);
	                txt1.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
	                
	                debutTxt.setText(""+deb);
	                finTxt.setText(""+fin);
	                
	                debutAyatTxt.setText(Html.fromHtml(ayatFrom.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
	                finAyatTxt.setText(Html.fromHtml(ayatTo.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
				}
			}
		});
        
        fromPlusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int deb = (int)rangeSeekbar.getThumbValue(0);
                int fin = (int)rangeSeekbar.getThumbValue(1);
				
				// The start may reach the end but not pass it, so a one-part range is allowed.
				if (deb < fin) {
					rangeSeekbar.setThumbValue(0, ++deb);
					
					if (currentSurah != 0 && currentSurah != 8) {
						++deb;
						++fin;
					}
					
					AyatPartV2 ayatFrom = globalScope.getAyat(currentSurah, deb);
					AyatPartV2 ayatTo = globalScope.getAyat(currentSurah, fin);
	                
	                if (currentSurah == 0 || currentSurah == 8) {
						++deb;
						++fin;
					}
	                
	                String txtFormatted = String.format(context.getString(R.string.repeat_ayat_body1), deb, fin);
	                txt1.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
	                
	                debutTxt.setText(""+deb);
	                finTxt.setText(""+fin);
	                
	                debutAyatTxt.setText(Html.fromHtml(ayatFrom.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
	                finAyatTxt.setText(Html.fromHtml(ayatTo.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
				}
			}
		});
        
        toMinusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int deb = (int)rangeSeekbar.getThumbValue(0);
                int fin = (int)rangeSeekbar.getThumbValue(1);
				
				if (fin > deb) {
					rangeSeekbar.setThumbValue(1, --fin);
					
					if (currentSurah != 0 && currentSurah != 8) {
						++deb;
						++fin;
					}
					
					AyatPartV2 ayatFrom = globalScope.getAyat(currentSurah, deb);
					AyatPartV2 ayatTo = globalScope.getAyat(currentSurah, fin);
	                
	                if (currentSurah == 0 || currentSurah == 8) {
						++deb;
						++fin;
					}
	                
	                String txtFormatted = String.format(context.getString(R.string.repeat_ayat_body1), deb, fin);
	                txt1.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
	                
	                debutTxt.setText(""+deb);
	                finTxt.setText(""+fin);
	                
	                debutAyatTxt.setText(Html.fromHtml(ayatFrom.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
	                finAyatTxt.setText(Html.fromHtml(ayatTo.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
				}
			}
		});
        
        toPlusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int deb = (int)rangeSeekbar.getThumbValue(0);
                int fin = (int)rangeSeekbar.getThumbValue(1);
				
				// Same upper bound as the seekbar scale.
				if (fin < (currentSurah == 0 ? surahLen : surahLen-1)) {
					rangeSeekbar.setThumbValue(1, ++fin);
					
					if (currentSurah != 0 && currentSurah != 8) {
						++deb;
						++fin;
					}
					
					AyatPartV2 ayatFrom = globalScope.getAyat(currentSurah, deb);
					AyatPartV2 ayatTo = globalScope.getAyat(currentSurah, fin);
	                
	                if (currentSurah == 0 || currentSurah == 8) {
						++deb;
						++fin;
					}
	                
	                String txtFormatted = String.format(context.getString(R.string.repeat_ayat_body1), deb, fin);
	                txt1.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
	                
	                debutTxt.setText(""+deb);
	                finTxt.setText(""+fin);
	                
	                debutAyatTxt.setText(Html.fromHtml(ayatFrom.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
	                finAyatTxt.setText(Html.fromHtml(ayatTo.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
				}
			}
		});
        
        // Dragging either thumb refreshes the same texts and preview as the step buttons.
        rangeSeekbar.setListener(new RangeSeekBarListener() {
			
			@Override
			public void onSeek(int thumb, float value) {
				
				int deb = (int)rangeSeekbar.getThumbValue(0);
                int fin = (int)rangeSeekbar.getThumbValue(1);
				
				if (currentSurah != 0 && currentSurah != 8) {
					++deb;
					++fin;
				}
				
				AyatPartV2 ayatFrom = globalScope.getAyat(currentSurah, deb);
				AyatPartV2 ayatTo = globalScope.getAyat(currentSurah, fin);
				
                if (currentSurah == 0 || currentSurah == 8) {
					++deb;
					++fin;
				}
                
                String txtFormatted = String.format(context.getString(R.string.repeat_ayat_body1), deb, fin);
                txt1.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
                
                debutTxt.setText(""+deb);
                finTxt.setText(""+fin);
                
                debutAyatTxt.setText(Html.fromHtml(ayatFrom.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
                finAyatTxt.setText(Html.fromHtml(ayatTo.getTranscriptionPart()), TextView.BufferType.SPANNABLE);
			}
			
			@Override
			public void onCreate(int index, float value) {}
		});
        
        // The repeat seekbar holds the extra passes; the text shows the total, progress + 1.
        seekbar2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txtFormatted = String.format(context.getString(R.string.repeat_ayat_body2), progress + 1);
                txt2.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Stops the current audio first. A non-empty playlist takes over and its first entry
        // starts. Otherwise a ticked range is converted to part indices and started with a play
        // tap. Example: thumbs 2 and 5 give parts 2 to 5 in sura index 8, and 3 to 6 in sura index
        // 2. The stored flags are written after playback has started, with sura repetition and
        // play-all off.
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	stopAudio(currentSurah);
            	
            	// The playlist edited in this dialog becomes the one playback takes entries from,
            	// even when it is empty.
            	repeatAdapter = repeatAdapterTmp;
            	if (repeatAdapter != null && repeatAdapter.getCount() > 0) {
            		dequeueRepeatList();
            	} else if (checkBox.isChecked()) {
            	
            		int from = (int)rangeSeekbar.getThumbValue(0);
            		int to = (int)rangeSeekbar.getThumbValue(1);
            		
            		if (currentSurah != 0) {
            			++from;
            			++to;
            		}
            		
            		if (currentSurah == 8) {
            			--from;
            			--to;
            		}
                    
                	repeatAyat = true;
                	repeatFromAyat = from;
            		repeatToAyat = to;
            		repeatAyatOcc = seekbar2.getProgress();
                	playBtn.performClick();
                } else {
                	repeatAyat = false;
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("repeatAyat", checkBox.isChecked());
                editor.putInt("repeatAyatOcc", seekbar2.getProgress());
                editor.putBoolean("repeatSura", false);
                editor.putBoolean("playAllSuras", false);
                editor.commit();

                dialog.dismiss();
            }
        });
        
        // Appends the current range with its pass count, converted to part indices as on OK and
        // labelled with the translations of both endpoint parts.
        btnAdd.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                int from = (int)rangeSeekbar.getThumbValue(0);
                int to = (int)rangeSeekbar.getThumbValue(1);
                int repeatOcc = seekbar2.getProgress();
                
                if (currentSurah != 0) {
                    ++from;
                    ++to;
                }
                
                if (currentSurah == 8) {
                    --from;
                    --to;
                }
                
                AyatPartV2 ayatFrom = globalScope.getAyat(currentSurah, from);
                AyatPartV2 ayatTo = globalScope.getAyat(currentSurah, to);
                
                repeatAdapterTmp.addAyat(currentSurah, from, to, ayatFrom.getTranslationPart(), ayatTo.getTranslationPart(), repeatOcc);
                
                repeatAdapterTmp.notifyDataSetChanged();
                tabTitle.setText(context.getString(R.string.playlist) + " (" + repeatAdapterTmp.getCount() +")");
            }
        });
        
        // Empties the playlist edited in the dialog.
        btnClear.setOnClickListener(new OnClickListener() {
			
        	@Override
            public void onClick(View v) {
                repeatAdapterTmp.dequeueAll();
                repeatAdapterTmp.notifyDataSetChanged();
            }
        });

        dialog.show();
        fromMinusBtn.performClick(); // refreshes the range preview texts
    }

    /**
     * Called by the undo adapter once a swiped row's undo time ends; it removes that entry from
     * the dialog's playlist.
     */
    @Override
    public void deleteItem(int position) {

        repeatAdapterTmp.remove(position);
        repeatAdapterTmp.notifyDataSetChanged();

    }
    
    /**
     * Countdown text for the undo bar. Seconds are rounded up, so 2300 ms shows 3 and 1 ms shows
     * 1; only 0 or less switches to the dismissing text.
     */
    private class MyFormatCountDownCallback implements ContextualUndoAdapter.CountDownFormatter {

        @Override
        public String getCountDownString(long millisUntilFinished) {
            int seconds = (int) Math.ceil((millisUntilFinished / 1000.0));

            return seconds > 0 ? context.getResources().getQuantityString(R.plurals.countdown_seconds, seconds, seconds) : context.getString(R.string.countdown_dismissing);
        }
    }
    
    /**
     * Loads the next playlist entry as the active range. An entry from another sura clears the
     * rest of the playlist without playing, and an empty playlist turns ayat repetition off. It
     * runs after a range finishes its passes and when the repeat dialog is confirmed.
     */
    private void dequeueRepeatList() {
    	if (repeatAdapter != null) {
    	    RepeatAyatListAdapter.Ayats ayat = repeatAdapter.dequeueAyats();
            if (ayat != null) {
                repeatAyat = true;
                repeatFromAyat = ayat.getStart();
                repeatToAyat = ayat.getEnd();
                repeatAyatOcc = ayat.getRepeatTime();
                
                if (ayat.getSurah() != currentSurah) {
                	repeatAdapter.dequeueAll();
                } else {
                    playBtn.performClick();
                }
            } else {
                repeatAyat = false;
            }
    	}
    }

    /**
     * Edits play-all. OK stores the choice, turns both repeat flags off in preferences and starts
     * playback when play-all is enabled; the repeat fields themselves stay as they are.
     */
    public void showPlayAllSurasDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.play_all_suras_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        playAllSuras = prefs.getBoolean("playAllSuras", false);

        final float scale = context.getResources().getDisplayMetrics().density;

        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.playall_suras_checkBox);
        Button btnOk = (Button) dialog.findViewById(R.id.playall_suras_button_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.playall_suras_button_cancel);

        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());

        checkBox.setChecked(playAllSuras);

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkBox.isChecked()) {
                    playAllSuras = true;
                } else {
                    playAllSuras = false;
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("playAllSuras", playAllSuras);
                editor.putBoolean("repeatSura", false);
                editor.putBoolean("repeatAyat", false);
                editor.commit();

                dialog.dismiss();

                if (playAllSuras) {
                    playBtn.performClick();
                }
            }
        });

        dialog.show();
    }

    /**
     * Single-choice list preselected on the stored reciter, or on the first entry when none
     * matches. A choice is stored, applied to the field and rechecked through refreshIndicBtns;
     * audio already playing keeps its current file.
     */
    public void showRecitersDialog() {
        final String[] reciters = context.getResources().getStringArray(R.array.reciters_array);
        final String[] recitersCode = context.getResources().getStringArray(R.array.reciters_values);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.reciters));

        int selected = 0;
        for (int i = 0; i < reciters.length; i++) {
            if (recitersCode[i].equals(reciter)) {
                selected = i;
            }
        }

        builder.setSingleChoiceItems(reciters, selected, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("reciters", recitersCode[which]);
                edit.commit();
                reciter = recitersCode[which];
                
                refreshIndicBtns();
                
                dialog.dismiss();
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
