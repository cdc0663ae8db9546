/*
 * Drives the main reading screen: a ViewPager of 114 sura pages with matching tabs, a toolbar and
 * drawer, an audio bar, and the dialogs and activities reached from them. Playback and downloads
 * run in AudioService and DownloadService. The activity talks to them only through the default
 * EventBus: it posts AudioCmd and DownloadCmd events and reads sticky AudioState and DownloadState
 * events. It registers for the bus in onStart, unregisters in onStop, and replays the sticky state
 * by hand in onResume. A play request goes through checkAudio, which looks for missing ayat audio
 * off the main thread, then either offers a download or stores the command and sends it through
 * the interstitial gate once the service runs. Shared fields such as currentFragment,
 * isAudioMissing, activityVisible and the pending interstitial target tie these paths together.
 */
package com.selvario.quran.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NavUtils;
import androidx.core.app.ShareCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selvario.quran.R;
import com.selvario.quran.fragments.dialogs.QuickAccessDialogFragment;
import com.selvario.quran.fragments.dialogs.RecitersDialogFragment;
import com.selvario.quran.fragments.dialogs.RepeatDialogFragment;
import com.selvario.quran.fragments.dialogs.SajdasFragment;
import com.selvario.quran.fragments.dialogs.SearchDialog;
import com.selvario.quran.fragments.dialogs.SuraThemeRefBottomSheet;
import com.selvario.quran.fragments.dialogs.TajweedFragment;
import com.selvario.quran.fragments.download.DownloadDialogFragment;
import com.selvario.quran.fragments.download.DownloadingDialogFragment;
import com.selvario.quran.fragments.filebrowser.FileBrowserFragment;
import com.selvario.quran.fragments.sura.SuraFragment;
import com.selvario.quran.pojo.Message;
import com.selvario.quran.pojo.asynctask.AsyncTaskAudioStatusEvent;
import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.pojo.audio.Playlist;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.download.DownloadFile;
import com.selvario.quran.pojo.download.DownloadTranslationFile;
import com.selvario.quran.pojo.preferences.PreferenceObject;
import com.selvario.quran.pojo.preferences.TranslationFile;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.pojo.ui.SurasTab;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.services.BillingService;
import com.selvario.quran.services.DownloadService;
import com.selvario.quran.services.DownloadService.TtsStatus;
import com.selvario.quran.services.DownloadService.DownloadCmd;
import com.selvario.quran.services.DownloadService.DownloadState;
import com.selvario.quran.utils.AdsUtils;
import com.selvario.quran.utils.CardPopup;
import com.selvario.quran.utils.Constants;
import com.selvario.quran.utils.FileUtils;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.asynctasks.AudioStatusAsyncTask;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;
import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * The annotation tells lint that the class needs API 33, the level at which
 * Manifest.permission.POST_NOTIFICATIONS, used below, exists. Each listener interface the class
 * implements lets a fragment or dialog hand its result back here. Most of these callbacks end in
 * selectAyat, checkAudio or a bus post.
 */
@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SuraFragment.OnAyatClickListener,
DownloadDialogFragment.OnDownloadDialogListener, DownloadingDialogFragment.OnDownloadingDialogListener, RepeatDialogFragment.OnRepeatListener,
CardPopup.OnCardPopupListener, RecitersDialogFragment.OnRecitersDialogListener, QuickAccessDialogFragment.OnQuickAccessListener,
SearchDialog.OnAyatClickListener, FileBrowserFragment.OnFileBrowserListener, SajdasFragment.OnSajdasFragmentListener,
TajweedFragment.onTajweedFragmentListener {

    private ImageButton playBtn;
    private ImageButton audioStatusBtn;
    private ProgressBar audioProgress;
    private ImageButton autoplayStatusBtn;
    private ImageButton audioMoreBtn;
    private TextView reciterNameTxt;
    private TextView tajweedTxt;
    private TextView transcriptionTxt;
    private TextView translationTxt;
    private TextView cinemaModeTxt;
    private FrameLayout dlProgressFrame;
    private ProgressBar dlProgressbar;
    private TextView dlTextview;
    private RelativeLayout audiobarRL;
    private RelativeLayout repeatbarRL;
    /**
     * One shared Snackbar. Every new message dismisses the one showing before replacing it, so at
     * most one message from this activity is visible at a time.
     */
    private Snackbar snackbar;
    private AlertDialog audioMenuDialog;
    /**
     * Builder kept across TTS alerts so later status messages reuse the same title and buttons.
     * Each show() on it creates a new dialog with the updated message.
     */
    private AlertDialog.Builder ttsStatusAlert;
    /**
     * Progress dialog shown while the TTS engine starts. It is non-null only while shown, and
     * showTtsAlert or the START_CONVERTING status clear it.
     */
    private Dialog ttsStatusDialog;
    /**
     * Kept so that download progress events can be forwarded to the open dialog, and so the dialog
     * can be dismissed when the total reaches 100%.
     */
    private DownloadingDialogFragment downloadingDialogFragment;
    private AlertDialog storageAlertDialog;
    private AlertDialog phoneStateAlertDialog;
    private AlertDialog postNotifAlertDialog;
    /**
     * Set to true at the end of onCreate and cleared by the first onResume.
     */
    private boolean firstOnResume;

    /**
     * Request codes for runtime permission prompts. onRequestPermissionsResult matches the
     * phone-state and notification codes. The storage code is only used when asking.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 1;
    private static final int PERMISSIONS_REQUEST_PHONE_STATE = 2;
    private static final int PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 1096;
    private static final String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
    private static final String POST_NOTIFICATIONS_PERMISSION = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Request codes for startActivityForResult. onActivityResult branches on the download,
     * bookmarks, translations and pick-dir codes.
     */
    private final  int DOWNLOAD_ACTIVITY_CODE = 1;
    private final  int BOOKMARKS_ACTIVITY_CODE = 2;
    private static final int REQUEST_INVITE = 3;
    private final  int TRANSLATIONS_ACTIVITY_CODE = 4;
    private static final int REQUEST_PICK_DIR = 22;
    private static final int REQUEST_CODE_STORAGE_ACCESS = 20;
    /**
     * Targets for showActivityAfterInterstitial. The value is stored in
     * nextActivityID_afterInterstitial, where -1 means no screen is pending.
     */
    private final  int INTERSTITIAL_PLAYLIST_ID = 0;
    private final  int INTERSTITIAL_CINEMA_ID = 1;
    private final  int INTERSTITIAL_PREFERENCES_ID = 2;
    private final  int INTERSTITIAL_BOOKMARKS_ID = 3;
    private final  int INTERSTITIAL_DOWNLOAD_ID = 4;

    private static final String SAVED_INSTANCE_SURA = "currentSura";
    private static final String SAVED_INSTANCE_AYAT = "currentAyat";
    /**
     * Used as a flag: a positive value makes sendAudioCmdWithDelay wait for the service, while the
     * retry step itself always waits a fixed 100 ms.
     */
    private final  int DELAY_AFTER_AUDIO_SERVICE_STARTED = 100; // in millis
    /**
     * Maximum number of checks for a running AudioService before a pending audio command is
     * dropped. With 100 ms per check, that is about one second.
     */
    private final  int TRIES_BEFORE_SENDING_AUDIO_CMD = 10;
    /**
     * Repeat count sent with CMD_REPEAT when the user loops the whole current sura from the audio
     * menu.
     */
    private static final int REPEAT_SURA_COUNT = 100;

    private EventBus bus = EventBus.getDefault();
    private InterstitialAd mInterstitialAd;
    private boolean viewsAlreadyAnimated = false;
    /**
     * Set when an interstitial had to pause playing audio. The ad callbacks then resume playback
     * and clear it.
     */
    private boolean interstitialPausedAudio = false;
    /**
     * Screen to open once an interstitial closes or fails to show. It is reset to -1 after every
     * dispatch.
     */
    private int nextActivityID_afterInterstitial = -1;
    /**
     * Cached fragment for the page on screen. Many methods re-fetch it from the adapter when it is
     * null, and page changes overwrite it.
     */
    private SuraFragment currentFragment;
    /**
     * Command waiting to be sent after an interstitial. checkAudio sets it just before the play
     * path, and the ad callbacks send it only when no screen is pending.
     */
    private AudioCmd audioCmdAfterInterstitial;

    /**
     * Looked up by sura number, as surasInfo[numSura] and surasInfo[i + 1] show, so the first sura
     * sits at index 1.
     */
    private Sura[] surasInfo;
    /**
     * Any active network, as set by onNetworkConnectionChanged. onDownloadSuraAccepted refuses to
     * start a download while it is false.
     */
    private boolean internetAvailable = false;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppBarLayout appBarLayout;
    private FrameLayout mAdViewContainer;

    private AdView mAdView;
    /**
     * Running status check, if any. updateAudioStatusBtn cancels it before starting a new one, and
     * the result handler clears it.
     */
    private AudioStatusAsyncTask audioStatusAsyncTask;

    /**
     * True when the current sura lacks audio files. It starts true in onCreate so that checkAudio
     * computes the missing ayats until the first status result arrives.
     */
    private boolean isAudioMissing;
    /**
     * True between onResume and onPause. Dialogs and interstitials check it so they are not shown
     * while the screen is hidden.
     */
    private boolean activityVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before the content view is set, because requestWindowFeature inside
        // processFullscreen must be called before setContentView.
        processFullscreen();
        super.onCreate(savedInstanceState);
        Utils.log("MainActivity onCreate!");
        Utils.changeGlobalLang(this);
        Utils.lollipopBarsTint(this);
        Utils.establishTheme(this);


        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(this);
        // The "top panel fixed" preference chooses between two layouts. It defaults to true, which
        // selects activity_main_v2.
        boolean isTopPanelFixed = sharedpref.getBoolean(getString(R.string.top_panel_fixed_key), true);
        if(isTopPanelFixed) {
            setContentView(R.layout.activity_main_v2);
        }else{
            setContentView(R.layout.activity_main);
        }

        // Loaded before the tabs are built, because initTabsRx reads the Arabic and transcription
        // names from this array.
        surasInfo = SuraHelper.getInstance(this).loadSurasInfo();

        mAdViewContainer = findViewById(R.id.ad_view_container);

        // Order matters: views are looked up first, the toolbar and drawer use them, and tabs are
        // linked to the pager only after its adapter exists.
        initFindViews();
        initToolbarAndDrawer();
        initViewPager();
        initTabsRx();



        autoplayStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoPlayDialog();
            }
        });

        audioStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Red or green message depending on the last status result. A visible progress
                // spinner means a check is still running, so the loading message wins.
                String text = isAudioMissing ? getString(R.string.audio_red_button_msg) : getString(R.string.audio_green_button_msg);
                if(audioProgress.getVisibility() == View.VISIBLE){
                    text = getString(R.string.audio_loading_button_msg);
                }

                if(snackbar != null) snackbar.dismiss();
                snackbar = Snackbar.make(viewPager, text, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                }).setActionTextColor(Color.WHITE).show();

            }
        });

        reciterNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecitersDialog();
            }
        });

        tajweedTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTajweedDialog();
            }
        });

        transcriptionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTranscriptionStyleDialog();
            }
        });

        translationTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent downloadIntent = new Intent(MainActivity.this, TranslationsActivity.class);
                startActivityForResult(downloadIntent, TRANSLATIONS_ACTIVITY_CODE);
                // Clears the blinking highlight that updateTranslationTxt(true) sets when the user
                // postponed the translation prompt.
                translationTxt.setBackgroundResource(R.drawable.quick_menu_bg);
                translationTxt.clearAnimation();
            }
        });

        cinemaModeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCinemaMode();
            }
        });

        boolean tajweed = sharedpref.getBoolean(getString(R.string.tajweed_key), false);

        // Colors the tajweed label's dot from the saved preference, which is off by default.
        updateTajweed(tajweed);

        // Forces checkAudio to compute missing ayats itself until onAsyncTaskAudioStatusEvent
        // reports the real status.
        isAudioMissing = true;

        Handler handler = new Handler();
        // After recreation, restores the page and ayat saved by onSaveInstanceState. Missing keys
        // read as 0.
        if(savedInstanceState != null) {
            final int suraNum = savedInstanceState.getInt(SAVED_INSTANCE_SURA);
            final int ayatNum = savedInstanceState.getInt(SAVED_INSTANCE_AYAT);

            loadViewpagerSura(suraNum, null);

            // The 800 ms delay gives the pager time to create the restored page before the ayat is
            // highlighted in it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectAyat(suraNum, ayatNum);
                }
            }, 800);
        }else{
            
            // Only on a fresh start: the permission check also runs initProcess when storage
            // access is already granted.
            storagePermissionCheck();
            loadViewpagerSura(1, null); //first sura
        }


        // One second after creation, replays the last sticky AudioState. A null state collapses
        // the repeat bar, and a live one restores the play button and highlight.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                AudioState audioState = bus.getStickyEvent(AudioState.class);
                onAudioStateEvent(audioState);

            }
        }, 1000);

        firstOnResume = true;

        Reciter reciter = AudioHelper.getInstance(this).getSelectedReciter(this);
        Utils.log("oncreate, reciter = "+reciter.getKey()+" --- "+reciter.getName());

        // A TTS reciter whose key differs from the current translation file is replaced by the
        // generic TTS reciter. onReciterSelected stops playback and stores that reciter.
        if(reciter.isTTS()){
            String currTranslate = TranslationHelper.getInstance(this).getCurrentTranslationFile(this);
            if(!reciter.getKey().equals(currTranslate)){
                onReciterSelected(new Reciter(getString(R.string.tts_key), getString(R.string.tts_key), true, this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The settings item opens the folder browser used to choose where audio files are stored.
        if(itemId == R.id.action_settings){
            FileBrowserFragment fileBrowserFragment = FileBrowserFragment.newInstance("", "");
            fileBrowserFragment.show(getSupportFragmentManager(), "file_browser_fragment");
            return true;
        }

        if(itemId == R.id.action_sajda){
            SajdasFragment sajdasFragment = SajdasFragment.newInstance();
            sajdasFragment.show(getSupportFragmentManager(), "sajda_fragment");
            return true;
        }

        if(itemId == R.id.action_duaas){
            // The four items below open companion apps by package name through openApp.
            openApp("com.selvario.duaas");
            return true;
        }

        if(itemId == R.id.action_rabbanas){
            openApp("com.selvario.rabbana");
            return true;
        }

        if(itemId == R.id.action_hadiths){
            openApp("com.selvario.nawawi");
            return true;
        }

        if(itemId == R.id.action_qibla){
            openApp("com.selvario.quranqibla");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches the app when it is installed. Otherwise it shows a dialog whose OK button opens the
     * store page for that package.
     */
    private void openApp(final String packageName) {

        if(Utils.isAppInstalled(this, packageName)){
            Utils.startNewActivity(this, packageName);
            return;
        }

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        new AlertDialog.Builder(this, styleDialog)
                .setTitle(R.string.app_missing)
                .setMessage(R.string.app_missing_explanation)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openPlayStoreForApp(MainActivity.this, packageName);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!isFinishing()){
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread. A DownloadState carries one of three things: a TTS status, a
     * finished or canceled download, or a progress update. Each is handled in turn below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStateEvent(DownloadState event) {


        if(event != null) {


            // TTS status events share this event type with download states. They are handled here
            // and never reach the progress code.
            if (event.getTtsStatus() != null) {

                // Starting the engine shows the progress dialog, the outcome replaces it with an
                // alert, and START_CONVERTING closes it silently.
                switch (event.getTtsStatus().getStatus()) {
                    case TtsStatus.TTS_STATUS_START_ENGINE: {
                        Utils.log("start engine");
                        showTtsProgress(getString(R.string.tts_start_engine));
                    }
                    break;
                    case TtsStatus.TTS_STATUS_ERROR_START_ENGINE: {
                        Utils.log("error start engine");
                        showTtsAlert(getString(R.string.tts_error_start_engine));

                    }
                    break;
                    case TtsStatus.TTS_STATUS_LANG_MISSING: {
                        Utils.log("lang missing");
                        showTtsAlert(getString(R.string.tts_lang_missing_or_not_supported));

                    }
                    break;
                    case TtsStatus.TTS_STATUS_LANG_NOT_SUPPORTED: {
                        Utils.log("lang not supported");
                        showTtsAlert(getString(R.string.tts_lang_missing_or_not_supported));

                    }
                    break;
                    case TtsStatus.TTS_STATUS_SUCCESS_START_ENGINE: {
                        Utils.log("success start engine");
                        showTtsAlert(getString(R.string.tts_success_start_engine));
                    }
                    break;
                    case TtsStatus.TTS_STATUS_START_CONVERTING: {
                        if(ttsStatusDialog != null) ttsStatusDialog.dismiss();
                        ttsStatusDialog = null;
                    }
                    break;

                }


                // Removing the sticky event stops onResume's replay from showing the same TTS
                // alert again.
                bus.removeStickyEvent(event);
                return;
            }

            // A finished or stopped download may have added files, so the audio status is checked
            // again and the progress strip is hidden.
            if (!event.isDownloading()) {

                updateAudioStatusBtn(viewPager.getCurrentItem());
                dlProgressFrame.setVisibility(View.GONE);

                if (event.isCanceled()) {
                    if (snackbar != null) snackbar.dismiss();
                    snackbar = Snackbar.make(viewPager, R.string.download_canceled, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    }).setActionTextColor(Color.WHITE).show();

                    // A canceled download caused by lost connectivity at once replaces the
                    // "canceled" message with a red connection message.
                    if (!event.isConnected()) {
                        snackbar = Snackbar.make(viewPager, R.string.lost_connection, Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                            }
                        }).setActionTextColor(Color.RED).show();
                    }
                }

                // 100% marks a completed download: the downloading dialog is closed and the
                // completion message is shown.
                if (event.getTotalPercent() == 100) {

                    if (!isFinishing() && downloadingDialogFragment != null) {
                        downloadingDialogFragment.dismiss();
                        downloadingDialogFragment = null;
                    }

                    // Keeps an already visible message on screen instead of replacing it with the
                    // completion message.
                    if (snackbar != null && snackbar.isShown()) {
                        // another snackbar is already showing
                        return;
                    }

                    snackbar = Snackbar.make(viewPager, R.string.download_complete, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.ok, view -> snackbar.dismiss()).setActionTextColor(Color.WHITE).setTextColor(Color.WHITE).show();

                }

                bus.removeStickyEvent(event);
                return;
            }


            // Progress path: the strip shows, and both the bar and the label follow the total
            // percent.
            if (dlProgressFrame.getVisibility() == View.GONE) {
                dlProgressFrame.setVisibility(View.VISIBLE);
            }

            // For example, a total of 42 gives the label "42 %". The doubled percent sign prints a
            // literal one.
            String total = String.format("%s %%", String.valueOf(event.getTotalPercent()));

            dlProgressbar.setProgress(event.getTotalPercent());
            dlTextview.setText(total);

            // Also feeds the open downloading dialog, if there is one, so it shows the same
            // progress.
            if (downloadingDialogFragment != null) {
                downloadingDialogFragment.displayDownloading(event);
            }
        }

    }

    /**
     * Called when the user accepts the download offer. Without a network it only shows a "not
     * connected" message.
     */
    @Override
    public void onDownloadSuraAccepted(final int suraNum, final Ayat[]ayats) {
        Utils.log("----let's start downloading the sura!---- "+suraNum);

        if(internetAvailable) {
            int delay = 0;
            // When DownloadService is not running, it is started and the command waits 500 ms. An
            // EventBus post with no registered subscriber is not delivered, so sending at once
            // could lose the command.
            if(!DownloadService.isRunning) {
                //start download service
                ContextCompat.startForegroundService(MainActivity.this, new Intent(MainActivity.this, DownloadService.class));
                delay = 500;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Builds the file list only for ayats whose audio is missing, then posts it
                    // and opens the progress dialog.
                    ArrayList<DownloadFile> downloadFiles = AudioHelper.getInstance(MainActivity.this).getDownloadFilesForMissingAyats(MainActivity.this, ayats);
                    DownloadService.DownloadCmd downloadCmd = new DownloadService.DownloadCmd(downloadFiles);
                    bus.post(downloadCmd);
                    showDownloadingDialog();

                }
            }, delay);
        }else{
            if (snackbar != null) snackbar.dismiss();
            snackbar = Snackbar.make(viewPager, R.string.not_connected, Snackbar.LENGTH_LONG);

            snackbar.setAction(R.string.ok, view -> snackbar.dismiss()).setActionTextColor(Color.RED).setTextColor(Color.WHITE).show();
        }
    }

    /**
     * Posted after a translation download. On success an indefinite message offers to use it. OK
     * refreshes with the language key, which recreates the activity when any page is registered.
     */
    @Subscribe
    public void onDownloadTranslationFile(DownloadTranslationFile event) {

        if (event.isSuccess()) {
            if (snackbar != null) snackbar.dismiss();
            snackbar = Snackbar.make(viewPager, R.string.use_translation_question, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, view -> refreshSuraFragments(getString(R.string.lang_key))).setActionTextColor(Color.WHITE).setTextColor(Color.WHITE).show();

        }
    }


    /**
     * Handles an intent delivered to the running activity. An "open_url" extra takes priority over
     * "open_ayat".
     */
    @Override
    public void onNewIntent(Intent intent) {
        Utils.log("onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
            Utils.log("onNewIntent, intent != null");
            if (intent.hasExtra("open_url")) {
                final String url = intent.getStringExtra("open_url");
                intent.removeExtra("open_url");
                Utils.log("we open url onNewIntent()");
                Utils.openBrowser(this, url);

            }else{
                if(intent.hasExtra("open_ayat")) {
                    Utils.log("onNewIntent, open_ayat");
                    // Missing numbers read as -1. They are removed from this intent before the
                    // selection runs 800 ms later, giving the pager time to show the page.
                    final int suraNum = intent.getIntExtra("numSura", -1);
                    final int ayatNum = intent.getIntExtra("numAyat", -1);

                    intent.removeExtra("numSura");
                    intent.removeExtra("numAyat");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectAyat(suraNum, ayatNum);
                        }
                    }, 800);

                }
            }


        }else{
            Utils.log("onNewIntent, intent == null");
        }

    }

    @Override
    public void onAyatSelected(Ayat ayat) {

        selectAyat(ayat.getNumSura(), ayat.getNumAyat());
    }

    /**
     * Bookmarks and preferences go through the interstitial gate, which may show an ad before
     * opening the screen.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.

        switch(item.getItemId()){
            case R.id.nav_audio :{
                moreButtonClicked(findViewById(R.id.moreButton));
            }
            break;
            case R.id.nav_quick_access: {
                showQuickAccessDialog();
            }
            break;
            case R.id.nav_search: {
                showSearchDialog();
            }
            break;
            case R.id.nav_bookmarks: {
                showInterstitial_onNewActivity(INTERSTITIAL_BOOKMARKS_ID);
            }
            break;
            case R.id.nav_prefs: {
                showInterstitial_onNewActivity(INTERSTITIAL_PREFERENCES_ID);
            }
            break;
            case R.id.nav_old_version: {
               Utils.launchOldVersion(this);
            }
            break;
            case R.id.nav_other_apps: {
                Utils.openPlayStore(this);
            }
            break;
            case R.id.nav_contact: {
                Utils.showContactUsDialog(this);
            }
            break;
            case R.id.nav_share_app: {
                shareApp();
            }
             break;
        }


        // The drawer closes after any item, including ids the switch does not handle.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. Otherwise it runs the default handling, navigates up,
        // and finishes every activity in this task's affinity.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            super.onBackPressed();
            navigateUp();
            ActivityCompat.finishAffinity(this);
        }
    }

    public void navigateUp() {

        // Navigate back to the parent activity
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // Being the task root also builds a new back stack, so navigating up does not leave the
        // user with an empty task.
        if (NavUtils.shouldUpRecreateTask(this, upIntent) || this.isTaskRoot()) {
            /*
             * This activity is NOT part of this app's task, so create a new task
             * when navigating up, with a synthesized back stack.
             */
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                    // Navigate up to the closest parent
                    .startActivities();
        } else {
            /*
             * This activity is part of this app's task, so simply
             * navigate up to the logical parent activity.
             */
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    /**
     * Results are dispatched by request code. Download and bookmark results are handled whatever
     * the result code is.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == DOWNLOAD_ACTIVITY_CODE){

            // Files may have been added or deleted in the download manager, so the current page's
            // audio status is checked again.
            updateAudioStatusBtn(viewPager.getCurrentItem());


        }else{
            if(requestCode == BOOKMARKS_ACTIVITY_CODE) {

                // A key that matches none of the special keys sends refreshSuraFragments to its
                // default branch, which recolors the tajweed label and refreshes each registered
                // page.
                refreshSuraFragments("falseKey");
                if(resultCode == RESULT_OK){
                    // A bookmark chosen in BookmarksActivity comes back as a Parceler-wrapped
                    // extra. Playback is stopped first, and then the pager jumps to it.
                    Bookmark bookmark = Parcels.unwrap(data.getParcelableExtra("bookmark"));
                    if(bookmark != null){
                        //we need to load the sura and position at the page of the ayat, if possible
                        stopButtonClicked(null);
                        Utils.log("select bookmark: "+bookmark.getNumSura()+":"+bookmark.getNumAyat());
                        selectAyat(bookmark.getNumSura(), bookmark.getNumAyat());

                    }
                }
            }else{

                if(requestCode == TRANSLATIONS_ACTIVITY_CODE && resultCode == RESULT_OK){
                    refreshSuraFragments(getString(R.string.lang_key));
                }

                // The picked directory comes back as the intent's data string. onPathSelected
                // returns at once when it is null.
                if (requestCode == REQUEST_PICK_DIR) {
                    String uriString =  data.getDataString();
                    onPathSelected(uriString);
                }

            }
        }

    }

    //----------------------------------------------------------------------------------------------------
    //-------------------------------------------MISC -----------------------------------------------------
    //----------------------------------------------------------------------------------------------------

    @Subscribe
    public void onAsyncTaskAudioStatusEvent(AsyncTaskAudioStatusEvent event) {

        // Result of the AudioStatusAsyncTask started by updateAudioStatusBtn. An empty array means
        // every ayat of the sura has audio.
        Ayat[] ayats = event.getMissingAyats();

        Utils.log("missing "+ayats.length+" ayats");
        audioStatusBtn.setVisibility(View.VISIBLE);
        audioProgress.setVisibility(View.INVISIBLE);

        int drawable = (ayats.length > 0) ? R.drawable.ic_audio_indic_missing : R.drawable.ic_audio_indic_present;

        // Cached for checkAudio. While it is false, checkAudio skips the file scan and treats the
        // sura as complete.
        isAudioMissing = ayats.length > 0;
        audioStatusBtn.setImageResource(drawable);

        // The fragment keeps the list too, so checkAudio can reuse it instead of scanning storage
        // again.
        if(currentFragment != null) {
            currentFragment.setMissingAyatsAudio(ayats);
        }

        // Clearing the reference keeps the next updateAudioStatusBtn from cancelling a task that
        // has already finished.
        audioStatusAsyncTask = null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioStateEvent(AudioState event) {


        // Null means no audio state has been posted yet, so only the repeat bar is collapsed.
        if(event == null){
            Utils.collapse(repeatbarRL);
            return;
        }

        // On completion the button goes back to play and stops pulsing. The highlight is removed
        // only if the page on screen shows the sura that finished.
        if(event.audioComplete){

            playBtn.clearAnimation();
            playBtn.setImageResource(R.drawable.ic_play_arrow);

            if(currentFragment != null && currentFragment.getSura() != null && currentFragment.getSura().getNumSura() == event.sura){

                currentFragment.deselectAyats();
            }

            Utils.collapse(repeatbarRL);

            return;
        }

        // Playlist playback fills the repeat bar with the playlist name and range. For example,
        // name "Morning", 2:1 to 2:5, count 3, current 1 gives "Morning\n2:1 ➠ 2:5 (x3)" and
        // "1/3".
        if(event.currentPlaylistItem != null){
            Utils.expand(repeatbarRL);

            Playlist.PlaylistItem currentItem = event.currentPlaylistItem;

            Ayat startAyat = currentItem.getAyatStart();
            Ayat endAyat = currentItem.getAyatEnd();

            String strStart = startAyat.getNumSura()+":"+startAyat.getNumAyat();
            String strEnd = endAyat.getNumSura()+":"+endAyat.getNumAyat();

            String repeatLeftStr = currentItem.getPlaylistName() +"\n" +strStart+" ➠ "+strEnd + " (x"+event.repeatCount+")";
            String repeatRightStr = event.repeatCurrent+"/"+event.repeatCount;

            TextView repeatIndicLeft = repeatbarRL.findViewById(R.id.repeatIndicLeftTxt);
            repeatIndicLeft.setText(repeatLeftStr);

            TextView repeatIndicRight = repeatbarRL.findViewById(R.id.repeatIndicRightTxt);
            repeatIndicRight.setText(repeatRightStr);
        }else {

            // A plain repeat shows the ayat range and the pass counter. The bar stays as it was
            // when neither a playlist nor a repeat is active.
            if (event.isRepeating) {
                Utils.expand(repeatbarRL);


                String repeatLeftStr = getString(R.string.repeat_from_ayat_x_to_ayat_y, event.repeatStartAyatNum, event.repeatEndAyatNum, event.repeatCount);
                String repeatRightStr = event.repeatCurrent + "/" + event.repeatCount;

                // A second line appears only when each ayat repeats more than once. For example, a
                // count of 3 at pass 1 with each-ayat 2 at 1 gives the right text "1/3\n1/2".
                if (event.repeatEachAyatCount > 1) {
                    repeatLeftStr += "\n" + getString(R.string.ayat) + " (x" + event.repeatEachAyatCount + ")";
                    repeatRightStr += "\n" + event.repeatEachAyatCurrent + "/" + event.repeatEachAyatCount;
                }

                TextView repeatIndicLeft = repeatbarRL.findViewById(R.id.repeatIndicLeftTxt);
                repeatIndicLeft.setText(repeatLeftStr);

                TextView repeatIndicRight = repeatbarRL.findViewById(R.id.repeatIndicRightTxt);
                repeatIndicRight.setText(repeatRightStr);
            }
        }

        // Every playing state moves the highlight to the ayat being recited. selectAyat also
        // switches pages and collapses the toolbar.
        if(event.isPlaying){
            playBtn.clearAnimation();
            playBtn.setImageResource(R.drawable.ic_pause);
            selectAyat(event.sura, event.ayat);

        }else{
            if(event.isPaused){
                playBtn.setImageResource(R.drawable.ic_play_arrow);

                // While paused, the play button pulses between full and 20% opacity, one second
                // each way, until a playing or completed state clears the animation.
                Animation animation = new AlphaAnimation(1, 0.2f);
                animation.setDuration(1000);
                animation.setInterpolator(new LinearInterpolator());

                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);


                playBtn.startAnimation(animation);
            }
        }
    }

    @Override
    public void onAyatClicked(int numAyat) {

        Utils.log("onAyatClicked: "+numAyat);

        // Works on the page on screen. When the sura is not loaded, the click does nothing.
        SuraFragment suraFragment = ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem());

        Sura sura = null;
        if(suraFragment != null){
            sura = suraFragment.getSura();
        }
        if(sura != null) {

            boolean playAyatOnClick = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.play_ayat_on_click_key), true);
            Ayat[] ayats = sura.getAyatsArray();
            // Index of the clicked ayat in the sura's array. If no ayat matches, playback starts
            // from index 0.
            int pos = 0;
            for (int i = 0; i < ayats.length; i++) {
                if (ayats[i].getNumAyat() == numAyat) {
                    pos = i;
                    break;
                }
            }

            // The fourth argument is the inverse of the "play ayat on click" preference, which
            // defaults to true.
            AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_NEW_AUDIO, ayats, pos, !playAyatOnClick);
            checkAudio(sura.getNumSura(), audioCmd);

        }

    }

    @Override
    public void onAyatLongClicked(View view, int numAyat) {
        onMoreMenuAyatClicked(null, numAyat);
    }

    @Override
    public void onFavoriteAyatClicked(final int numAyat) {

        processFavoriteClick(numAyat);
    }

    /**
     * Shows the ayat action bubble. A null view, as sent by a long click, centers the bubble on
     * the pager without an arrow.
     */
    @Override
    public void onMoreMenuAyatClicked(View v, final int numAyat) {

        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        final BubbleLayout root = (BubbleLayout) layoutInflater.inflate(R.layout.popup_ayat, null);

        // Falls back to the adapter's fragment for the current page when nothing is cached, and
        // keeps it cached for later actions.
        currentFragment = (currentFragment == null) ? ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem()) : this.currentFragment;
        if(currentFragment != null && currentFragment.getSura() != null){
            // The bookmark row shows a different label and icon depending on whether this
            // sura:ayat is already bookmarked.
            Bookmark bookmark = BookmarkHelper.getInstance(this).isBookmark(new Ayat(currentFragment.getSura().getNumSura(), numAyat));

            ImageView bksImg = root.findViewById(R.id.bksImg);
            TextView bksTxt = root.findViewById(R.id.bksTxt);

            if(bookmark != null){
                bksTxt.setText(getString(R.string.show_bookmark));
                bksImg.setImageResource(R.drawable.ic_star_border);
            }else{
                bksTxt.setText(getString(R.string.add_to_bookmarks));
                bksImg.setImageResource(R.drawable.ic_star);
            }
        }

        final PopupWindow popup = BubblePopupHelper.create(this, root);

        int location[] = new int[2];
        final View lastView = v;

        if(lastView != null) {
            root.setArrowDirection(ArrowDirection.LEFT);
            lastView.getLocationInWindow(location);
            // Placed just right of the anchor and raised by half its height. For example, an
            // anchor at (40, 300) that is 60×80 puts the popup at (100, 260).
            popup.showAtLocation(lastView, Gravity.NO_GRAVITY, location[0] + lastView.getWidth(), location[1] - (lastView.getHeight() / 2));

        }else {
            root.setArrowHeight(0);
            root.setArrowWidth(0);
            popup.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
        }

        root.findViewById(R.id.add_bookmarks_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processFavoriteClick(numAyat);
                popup.dismiss();
            }
        });

        root.findViewById(R.id.copy_menu_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processCopyAyat(numAyat);
                popup.dismiss();
            }
        });

        root.findViewById(R.id.share_menu_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                processShareAyat(numAyat);
                popup.dismiss();
            }
        });

        root.findViewById(R.id.link_menu_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Link sharing is offered only when Play Services are available. Otherwise an
                // informational dialog opens, and its Cancel handler does nothing beyond closing
                // it.
                if(!Utils.isGooglePlayServicesAvailable(MainActivity.this)){

                    int styleDialog = Utils.isDarkTheme(MainActivity.this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this, styleDialog);
                    builder.setTitle(getResources().getString(R.string.play_services_missing));
                    builder.setMessage(getResources().getString(R.string.play_services_install));

                    builder.setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    builder.show();
                }else {
                    processLinkAyat(numAyat);
                }

                popup.dismiss();
            }
        });

        root.findViewById(R.id.start_audio_menu_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                processStartAudioFromAyat(numAyat);
                popup.dismiss();
            }
        });


        root.findViewById(R.id.transcript_style_menu_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTranscriptionStyleDialog();
                popup.dismiss();
            }
        });

    }

    /**
     * Opens the sura information sheet for the tapped header.
     */
    @Override
    public void onHeaderViewClicked(int numSura) {

        //we show the sura info bottom sheet
        SuraThemeRefBottomSheet bottomSheet = SuraThemeRefBottomSheet.newInstance(numSura);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(bottomSheet, bottomSheet.getTag());
        // Committing with state loss avoids the IllegalStateException a plain commit throws when
        // the tap arrives after the activity state has been saved.
        transaction.commitAllowingStateLoss();

    }
    /**
     * Shows any posted Message as a single shared snackbar.
     */
    @Subscribe
    public void onMessageEvent(Message event) {

        if(snackbar != null) snackbar.dismiss();
        snackbar = Snackbar.make(viewPager, event.getMessage(), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.ok, view -> snackbar.dismiss()).setActionTextColor(Color.WHITE).setTextColor(Color.WHITE).show();
    }


    /**
     * Called by the bus and directly from onResume with the sticky object, which may be null. It
     * either recreates the activity or refreshes the registered pages.
     */
    @Subscribe
    public void onPreferenceUpdated(PreferenceObject object) {

        Utils.log("onPreferenceUpdated");
        if(object != null) {

            if(object.getModifiedKeys() != null) {

                ArrayList<String> keys = object.getModifiedKeys();
                for (String key : keys) {
                    // The top panel setting swaps layouts, so the activity is recreated. The new
                    // empty sticky object replaces the old one, so the replay in the next onResume
                    // sees that instead of the handled keys.
                    if(key.equals(getString(R.string.top_panel_fixed_key))){
                        Utils.log("top Panel");
                        bus.postSticky(new PreferenceObject());
                        recreate();
                        return;
                    }
                    // Fullscreen and theme changes also need recreation. Other keys in the same
                    // list still go to refreshSuraFragments on this instance.
                    if(key.equals(getString(R.string.fullscreen_key))
                            || key.equals(getString(R.string.dark_theme_key))) {
                        bus.postSticky(new PreferenceObject());
                        recreate();
                    }else{
                        Utils.log("refreshSuraFragments: "+key);
                        refreshSuraFragments(key);
                    }
                }
            }else{
                // Without a key list, the single updated key decides the refresh. A null key makes
                // refreshSuraFragments do nothing.
                Utils.log("refreshSuraFragments(event.getUpdatePrefKey())");
                refreshSuraFragments(object.getUpdatePrefKey());
            }

        }
    }

    private void launchCinemaMode() {

        // Cinema mode opens only while audio is playing or paused. Otherwise a dialog explains
        // that audio must be started first.
        AudioState audioState = bus.getStickyEvent(AudioState.class);
        if(audioState != null && (audioState.isPaused || audioState.isPlaying)) {
            startActivity(new Intent(MainActivity.this, CinemaModeActivity.class));
        } else {
            View dialogFS = View.inflate(this, R.layout.dialog_fullscreen_audio, null);

            int styleDialog = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, styleDialog)
                    .setView(dialogFS)
                    .setPositiveButton(R.string.ok, null);

            AlertDialog  alertCinemaMode = builder.create();
            alertCinemaMode.show();
        }
    }

    @Override
    public void onRepeatSelected(final Ayat[] ayats, int repeatCount, int repeatEachAyatCount) {

        // A null or empty selection is ignored. The sura number for the audio check comes from the
        // first ayat.
        if(ayats != null && ayats.length > 0){

            AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_REPEAT, ayats, repeatCount, repeatEachAyatCount);
            checkAudio(ayats[0].getNumSura(), audioCmd);
        }
    }

    @Override
    public void onRepeatAyatClicked(int numAyat, int count) {

        // Repeats a single ayat `count` times with an each-ayat count of 1. Nothing happens when
        // the ayat is not in the page's sura.
        if(currentFragment == null){
            if(viewPager != null) currentFragment = ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem());
        }

        if(currentFragment != null && currentFragment.getSura() != null){
            Ayat ayat = currentFragment.getSura().getAyat(numAyat);

            if(ayat != null){

                onRepeatSelected(new Ayat[]{ayat}, count, 1);
            }
        }

    }


    @Override
    public void onReciterSelected(Reciter reciter) {

        // Playing or paused audio belongs to the previous reciter, so it is stopped before the new
        // reciter is stored.
        AudioState audioState = bus.getStickyEvent(AudioState.class);
        if(audioState != null && (audioState.isPlaying || audioState.isPaused)){

            bus.post(new AudioCmd(AudioCmd.CMD_STOP));
        }


        // Shows the Arabic name when transcription is hidden, otherwise the Latin name.
        String reciterName = (!Utils.showTranscription(this)) ? reciter.getArabicName() : reciter.getName();
        reciterNameTxt.setText(reciterName);

        AudioHelper.getInstance(this).setReciter(this, reciter);

        // Whether audio is missing depends on the reciter, so the current page's status is checked
        // again.
        updateAudioStatusBtn(viewPager.getCurrentItem());

        Utils.log("onreciterselected: new reciter: "+reciter);

    }



    @Override
    public void onPause() {
        super.onPause();

        // Cleared first so that dialogs and interstitials triggered from here on are not shown
        // while hidden.
        activityVisible = false;

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean playAudioInBackground = sPref.getBoolean(getString(R.string.audio_background_key), true);

        AudioState audioState = bus.getStickyEvent(AudioState.class);
        // With background playback turned off, the play button handler is reused to send a pause.
        if(!playAudioInBackground && audioState != null && audioState.isPlaying) {
            playButtonClicked(playBtn); //will pause the audio
        }

        saveLastSuraAyat();

        // Stops the audio service only when nothing is playing or paused.
        stopAudioServiceIfNeeded();

        if (mAdView != null) {
            mAdView.pause();
            Utils.log("onPause: pausing mAdView");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Utils.log("==========> onRequestPermissionsResult");

        // A granted phone-state or notification permission restarts AudioService with an action
        // that refreshes its phone state listener. The matching rationale dialog is then closed.
        if (requestCode == PERMISSIONS_REQUEST_PHONE_STATE || requestCode == PERMISSIONS_REQUEST_POST_NOTIFICATIONS) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MainActivity.this, AudioService.class);
                intent.setAction("quran_action_refresh_phone_state_listener");
                startService(intent);
            }

            if(requestCode == PERMISSIONS_REQUEST_PHONE_STATE){
                if(phoneStateAlertDialog != null && phoneStateAlertDialog.isShowing()) phoneStateAlertDialog.dismiss();
            }
            if(requestCode == PERMISSIONS_REQUEST_POST_NOTIFICATIONS){
                if(postNotifAlertDialog != null && postNotifAlertDialog.isShowing()) postNotifAlertDialog.dismiss();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Utils.log("MainActivity onRestart");
    }

    @Override
    public void onResume() {
        // Applied before super.onResume, so the orientation setting is in place as the activity
        // becomes visible.
        Utils.processScreenRotation(this);
        super.onResume();
        Utils.log("==========> onResume");

        // Asks for the notification permission only when neither rationale dialog is showing. When
        // a rationale is due, nothing is asked here.
        if(postNotifAlertDialog == null || !postNotifAlertDialog.isShowing()) {

            if(phoneStateAlertDialog == null || !phoneStateAlertDialog.isShowing()) {

                if (ContextCompat.checkSelfPermission(MainActivity.this, POST_NOTIFICATIONS_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(POST_NOTIFICATIONS_PERMISSION)) {
                    } else {
                        postNotifPermissionCheck();
                    }
                }
            }
        }

        // The same rule for the phone-state permission. It runs after the notification check, so
        // its dialog-showing tests see any rationale opened just above.
        if(phoneStateAlertDialog == null || !phoneStateAlertDialog.isShowing()) {

            if(postNotifAlertDialog == null || !postNotifAlertDialog.isShowing()) {

                if (ContextCompat.checkSelfPermission(MainActivity.this, READ_PHONE_STATE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(READ_PHONE_STATE_PERMISSION)) {
                    } else {
                        phoneStatePermissionCheck();
                    }
                }
            }
        }

        // Set before the sticky replays below, because showDownloadingDialog and the interstitial
        // paths refuse to act while it is false.
        activityVisible = true;

        // These subscribers are not declared sticky, so events posted between onStop and onStart
        // are not delivered. They are replayed here by hand.
        DownloadState downloadState = bus.getStickyEvent(DownloadState.class);
        onDownloadStateEvent(downloadState);
        PreferenceObject preferenceObject = bus.getStickyEvent(PreferenceObject.class);
        onPreferenceUpdated(preferenceObject);

        if(viewPager != null) updateAudioStatusBtn(viewPager.getCurrentItem());

        // A banner that already exists is resumed. The first resume, or one before any banner
        // exists, goes through the full ad setup.
        if (mAdView != null) {
            mAdView.resume();
        }else{
            processAds();
        }

        Intent intent = getIntent();

        if(intent != null){
            // The launch intent may carry a target ayat. Missing values read as -1, and only a
            // sura above -1 triggers navigation.
            int numSura = intent.getIntExtra("numSura", -1);
            int numAyat = intent.getIntExtra("numAyat", -1);


            // the extras are removed so they are not handled again on the next resume
            intent.removeExtra("numSura");
            intent.removeExtra("numAyat");

            if(numSura > -1) {

                // The page loads at once, and the ayat is selected one second later, once the
                // page's fragment has had time to appear.
                loadViewpagerSura(numSura, null);

                final int suraNum = numSura;
                final int ayatNum = numAyat;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectAyat(suraNum, ayatNum);
                    }
                }, 1000);

            }

            // An "open_url" extra opens the browser once and is then removed from the intent.
            if(intent.hasExtra("open_url")){
                Utils.log("we open url in MainActivity onResume");
                final String url = intent.getStringExtra("open_url");
                Utils.openBrowser(this, url);
                intent.removeExtra("open_url");
            }else{
                Utils.log("we DON'T open url because open_url not present in extra");
            }
        }

        if(firstOnResume) {
            firstOnResume = false;
        }else{
            Utils.log("MainActivity not firstResume");
        }

        // Brings the play button and repeat bar in line with the current playback state after
        // returning to the screen.
        AudioState audioState = bus.getStickyEvent(AudioState.class);
        onAudioStateEvent(audioState);
    }

    @Override
    public void onUpdateTajweed(boolean tajweedEnabled) {

        // Recolors the label, then redraws every registered page with the new tajweed setting.
        updateTajweed(tajweedEnabled);

        refreshSuraFragments();
    }


    @Override
    public void onSajdaClicked(Ayat ayat) {
        selectAyat(ayat.getNumSura(), ayat.getNumAyat());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the ayat at the top of the visible page, which onCreate restores after recreation.
        // Nothing is saved without a fragment or a visible ayat.
        currentFragment = (currentFragment == null) ? ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem()) : this.currentFragment;

        if(currentFragment != null && currentFragment.getVisibleAyat() != null){

            int suraNum = currentFragment.getVisibleAyat().getNumSura();
            int ayatNum = currentFragment.getVisibleAyat().getNumAyat();
            savedInstanceState.putInt(SAVED_INSTANCE_SURA, suraNum);
            savedInstanceState.putInt(SAVED_INSTANCE_AYAT, ayatNum);
        }else {
            //sometimes currentFragment = null, so we don't save the positions
            Utils.log("trying to saveInstanceState but currentFragment == null");
        }
    }

    @Override
    public void onSearchAyatClick(Ayat ayat) {
        if(ayat == null){
            Utils.log("searched ayat = null");
        }else{
            Utils.log("searched ayat = "+ayat.getNumSura()+":"+ayat.getNumAyat());
        }
        selectAyat(ayat.getNumSura(), ayat.getNumAyat());
    }

    /**
     * Stores a new audio folder. A null path changes nothing.
     */
    @Override
    public void onPathSelected(String path) {

        if (path == null) {
            return;
        }

        // If the chosen path lies on removable storage, it is replaced by this app's own files
        // directory on that volume, for example "/storage/ABCD-1234/Music" becomes that volume's
        // Android/data/<package>/files. getExternalFilesDirs returns one entry per volume, and
        // entries can be null.
        File removableDir = FileUtils.getRemovabeStorageDir(this);

        //we find out if we chose the sdcard
        if(removableDir != null){

            String removePath = removableDir.getAbsolutePath();

            if(path.startsWith(removePath)){

                File[] externalFilesDirsArray = this.getExternalFilesDirs(null);

                for(File f : externalFilesDirsArray){

                    if(f == null) continue;

                    if(f.getAbsolutePath().startsWith(removePath)){

                        path = f.getAbsolutePath();
                        break;
                    }

                }
            }
        }

        // Playback stops before the folder changes, and the status is rechecked because files in
        // the new folder may differ.
        stopButtonClicked(null);
        AudioHelper.getInstance(this).setRep(this, path);

        updateAudioStatusBtn(viewPager.getCurrentItem());
    }

    @Override
    public void onPathNotWritable(String path) {
        Toast.makeText(this, R.string.path_not_writable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShowCreateNewDir(){

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, styleDialog);
        alertDialog.setTitle(R.string.create_new_dir);
        final View scrollview = LayoutInflater.from(MainActivity.this).inflate(R.layout.create_new_dir, null, false);
        scrollview.requestFocus();
        final EditText input = scrollview.findViewById(R.id.input);
        final TextView notValidTxt = scrollview.findViewById(R.id.notValidTxt);
        notValidTxt.setAlpha(0f);

        alertDialog.setView(scrollview).setPositiveButton(R.string.create, null)
                .setNegativeButton(R.string.cancel, null);

        final Dialog dialog = alertDialog.create();
        // The positive button's listener is replaced once the dialog is shown. The default
        // listener always closes the dialog, and this one lets a blank name keep it open with the
        // error text visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                AlertDialog alert = (AlertDialog) di;
                Button button;
                button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String dir = input.getText().toString();
                        if (dir.trim().length() > 0) {

                            FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag("file_browser_fragment");
                            if(fileBrowserFragment != null){
                                int output = fileBrowserFragment.createNewDir(dir);

                                int message;

                                // Maps the browser's result code: 0 means the folder already
                                // exists, 1 that creation failed, 2 or any other value that it was
                                // created.
                                switch(output){
                                    case 0 :{
                                        message = R.string.dir_exists;
                                    }
                                    break;
                                    case 1:{
                                        message = R.string.dir_not_created;
                                    }
                                    break;
                                    case 2:{
                                        message = R.string.dir_created;
                                    }
                                    break;
                                    default: {
                                        message = R.string.dir_created;
                                    }
                                }

                                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                            }

                            if(!isFinishing()){
                                di.dismiss();
                            }


                        } else {
                            notValidTxt.setAlpha(1f);
                        }

                    }
                });
                button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        di.cancel();
                    }
                });

            }
        });

        dialog.show();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers once per start. onStop unregisters, which is why onResume replays the sticky
        // events.
        if(bus != null && !bus.isRegistered(this)) {
            bus.register(this);
            Utils.log("registering bus event");
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        // The callback fires for networks with internet capability. It also fires for a matching
        // network that is already up, which sets internetAvailable shortly after each start.
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    @Override
    public void onStop() {
        super.onStop();

        if(bus != null && bus.isRegistered(this)) {
            bus.unregister(this);
            Utils.log("unregistering bus event");
        }

        // The audio menu dialog is closed when the activity stops without finishing, together with
        // the bus and network unregistration.
        if(!isFinishing() && audioMenuDialog != null) audioMenuDialog.dismiss();

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @Override
    public void onPopupMenuClicked(int id) {

        // Page index plus one gives the sura number. For example, the second page is sura 2, used
        // both in the dialog text and to look up its name.
        final int numSura = viewPager.getCurrentItem()+1;

        String name = Utils.isTitleArabic(this) ? surasInfo[numSura].getArabicName() : surasInfo[numSura].getTranscriptionName();
        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, styleDialog);

        switch(id){
            case R.id.playlist_menu_btn: {
                showInterstitial_onNewActivity(INTERSTITIAL_PLAYLIST_ID);
            }
            break;
            case R.id.repeatAyats_menu_btn: {
                showRepeatDialog();
            }
            break;

            case R.id.autoplay_menu_btn: {
                showAutoPlayDialog();

            }
            break;
            case R.id.playback_speed_menu_btn: {
                showPlaybackSpeedDialog();

            }
            break;
            case R.id.reciters_menu_btn: {
                showRecitersDialog();
            }
            break;
            case R.id.repeatSura_menu_btn: {

                builder.setTitle(R.string.repeat_sura);
                builder.setMessage(getString(R.string.play_in_loop_surah, numSura, name));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SuraFragment suraFragment = ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem());

                        Sura sura = null;
                        if(suraFragment != null){
                            sura = suraFragment.getSura();
                        }

                        if(sura != null) {
                            Ayat[] ayats = sura.getAyatsArray();
                            // Loops the whole sura REPEAT_SURA_COUNT (100) times through the same
                            // audio check as a normal play.
                            AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_REPEAT, ayats, REPEAT_SURA_COUNT);
                            checkAudio(sura.getNumSura(), audioCmd);
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancel, null);
                audioMenuDialog = builder.create();
                audioMenuDialog.show();
            }
            break;
            case R.id.storage_menu_btn: {
                FileBrowserFragment fileBrowserFragment = FileBrowserFragment.newInstance("", "");
                fileBrowserFragment.show(getSupportFragmentManager(), "file_browser_fragment");

            }
            break;
            case R.id.fullscreen_audio_menu_btn: {

                launchCinemaMode();

            }
            break;
            case R.id.dlManager_menu_btn: {

                showInterstitial_onNewActivity(INTERSTITIAL_DOWNLOAD_ID);
            }
            break;

            default: return;

        }
    }


    @Override
    public void onStopDownloads() {

        DownloadCmd downloadCmd = new DownloadCmd(true); //cancel
        bus.post(downloadCmd);
    }


    public void collapseToolbar() {

        appBarLayout.setExpanded(false, true);
    }

    /**
     * Runs after storage permission is known to be granted. It creates the audio folder, moves
     * older bookmarks, and then offers translations.
     */
    private void initProcess() {

        File directory = new File(AudioHelper.getInstance(this).getAudioRep(this));
        if(!directory.exists()){
            directory.mkdirs();
        }

        BookmarkHelper.getInstance(this).moveOldBookmarksToResourcesDir(this);

        // Only one translation prompt appears: the new-translations check runs only when the
        // saved-language prompt was not shown.
        boolean translationAvailable = checkTranslationAvailable();

        if(!translationAvailable){
            checkNewTranslations();
        }

    }



    /**
     * Shows a prompt when the saved language has translations, the current one is in another
     * language, and prompts are enabled. Returns true only when the dialog was shown.
     */
    private boolean checkTranslationAvailable(){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String savedLang = sharedPref.getString(getString(R.string.lang_key), getString(R.string.default_lang_code));
        final boolean askPref = sharedPref.getBoolean(getString(R.string.show_new_translations_available_dialog_key), true);

        Utils.log("savedLang = "+savedLang);

        int availableTranslationsCount = TranslationHelper.getInstance(this).translationAvailableCount(savedLang);
        boolean currTransSameLang = TranslationHelper.getInstance(this).isCurrentTranslationSameSelectedLang(this);

        if (availableTranslationsCount > 0 && !currTransSameLang && askPref) {

            String lang = TranslationHelper.getInstance(this).getLangFull(savedLang);
            String text;
            // Singular or plural wording. The text is turned into HTML by Utils.htmlize, which is
            // why "<br><br>" is used as the paragraph break.
            if (availableTranslationsCount == 1) {
                text = String.format(getString(R.string.one_translation_available_in_x_language), lang);
            } else {
                text = String.format(getString(R.string.x_translations_available_in_x_language), availableTranslationsCount, lang);
            }

            text += "<br><br>" + getString(R.string.open_translation_manager_question);

            int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, styleDialog);
            AlertDialog alertDialog = alertBuilder.setTitle(R.string.translation_available)
                    .setMessage(Utils.htmlize(text))
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent transIntent = new Intent(MainActivity.this, TranslationsActivity.class);
                            transIntent.putExtra("lang", savedLang);
                            startActivityForResult(transIntent, TRANSLATIONS_ACTIVITY_CODE); //we got to see if the selected translation changed and if so, we reload viewpager!
                            updateTranslationTxt(false);

                        }
                    })
                    .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // "Later" leaves the translation label blinking as a reminder. "No"
                            // turns off these prompts in preferences.
                            updateTranslationTxt(true);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean(getString(R.string.show_new_translations_available_dialog_key), false);
                            editor.apply();

                            updateTranslationTxt(false);
                        }
                    })
                    .show();

            TextView view = alertDialog.findViewById(android.R.id.message);
            if (view != null) {
                view.setGravity(Gravity.CENTER);
            }

            return true;
        }

        return false;
    }

    /**
     * Compares the previous and current translation lists to announce newly added translations for
     * the saved language and, when it differs, for the device language.
     */
    private void checkNewTranslations(){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean askPref = sharedPref.getBoolean(getString(R.string.show_new_translations_available_dialog_key), true);

        if(!askPref) return;

        // Reads the system locale, which does not depend on this activity's own configuration.
        String deviceLanguage = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        String savedLang = sharedPref.getString(getString(R.string.lang_key), getString(R.string.default_lang_code));
        String langToOpen = savedLang;

        Utils.log("deviceLang = "+deviceLanguage+" -- savedLang = "+savedLang);

        String title = getString(R.string.translation_available);
        StringBuilder text = new StringBuilder();
        boolean translationTxtAvailable = false;

        TranslationHelper helper = TranslationHelper.getInstance(this);

        List<TranslationFile> previousTranslationFiles = TranslationHelper.getInstance(this).getPreviousTranslationList(this);
        List<TranslationFile> updatedTranslationFiles = TranslationHelper.getInstance(this).getTranslationFiles(this);

        //let's get the new translations available for the saved language
        List<TranslationFile> newTranslationsForSavedLanguage = TranslationHelper.getInstance(this).compareTranslationsLists(savedLang, previousTranslationFiles, updatedTranslationFiles);


        boolean alsoDifferentDeviceLang = !deviceLanguage.equals(savedLang);
        // For example, with device "fr" and saved "en", two new French and one new English file
        // give two lines. Yes then opens the manager filtered to French, because langToOpen takes
        // the device language whenever it has new files.
        if(alsoDifferentDeviceLang){

            List<TranslationFile> newTranslationsForDeviceLanguage = TranslationHelper.getInstance(this).compareTranslationsLists(deviceLanguage, previousTranslationFiles, updatedTranslationFiles);


            if(newTranslationsForDeviceLanguage != null && newTranslationsForDeviceLanguage.size() > 0){
                langToOpen = deviceLanguage;
                String lang = helper.getLangFull(deviceLanguage);
                int translationNumber = newTranslationsForDeviceLanguage.size();
                text.append(translationNumber == 1 ? String.format(getString(R.string.one_new_translation_for_y_lang), lang) :
                        String.format(getString(R.string.x_new_translations_for_y_lang), translationNumber, lang));

                translationTxtAvailable = true;
            }

            if(newTranslationsForSavedLanguage != null && newTranslationsForSavedLanguage.size() > 0){
                String lang = helper.getLangFull(savedLang);
                int translationNumber = newTranslationsForSavedLanguage.size();
                text.append(translationNumber == 1 ? String.format(getString(R.string.one_new_translation_for_y_lang), lang) :
                        String.format(getString(R.string.x_new_translations_for_y_lang), translationNumber, lang));

                translationTxtAvailable = true;
            }
            if(translationTxtAvailable){
                text.append("<br><br>" + getString(R.string.open_translation_manager_question));
            }


        }else{

            if(newTranslationsForSavedLanguage != null && newTranslationsForSavedLanguage.size() > 0){
                // In this branch the device language equals the saved language, so either can name
                // it.
                String lang = helper.getLangFull(deviceLanguage);
                int translationNumber = newTranslationsForSavedLanguage.size();
                text.append(translationNumber == 1 ? String.format(getString(R.string.one_new_translation_for_y_lang), lang) :
                        String.format(getString(R.string.x_new_translations_for_y_lang), translationNumber, lang));

                text.append("<br><br>" + getString(R.string.open_translation_manager_question));
                translationTxtAvailable = true;
            }



        }

        if(translationTxtAvailable){

            final String savedTranslation = text.toString();
            final String transLang = langToOpen;

            int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, styleDialog);
            AlertDialog alertDialog = alertBuilder.setTitle(title)
                    .setMessage(Utils.htmlize(savedTranslation))
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent transIntent = new Intent(MainActivity.this, TranslationsActivity.class);
                            transIntent.putExtra("lang", transLang);
                            startActivityForResult(transIntent, TRANSLATIONS_ACTIVITY_CODE); //we got to see if the selected translation changed and if so, we reload viewpager!
                            updateTranslationTxt(false);

                        }
                    })
                    .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            updateTranslationTxt(true);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateTranslationTxt(false);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean(getString(R.string.show_new_translations_available_dialog_key), false);
                            editor.apply();
                        }
                    })
                    .show();

            TextView view = alertDialog.findViewById(android.R.id.message);
            if (view != null) {
                view.setGravity(Gravity.CENTER);
            }
        }

    }


    /**
     * Cancels any running check and starts a new one for the 1-based sura number, so page index 0
     * checks sura 1. The result arrives through onAsyncTaskAudioStatusEvent.
     */
    private void updateAudioStatusBtn(int suraIndex){

        if(audioStatusAsyncTask != null) {
            audioStatusAsyncTask.cancel(true);
            audioStatusAsyncTask = null;
        }

        audioStatusAsyncTask = new AudioStatusAsyncTask(this);
        audioStatusAsyncTask.execute(suraIndex+1);
    }

    private void updateTajweed(boolean enabled){
        String text = getString(R.string.tajweed) + "  ⬤";

        Spannable spannable = new SpannableString(text);
        // Update color
        int color = ContextCompat.getColor(MainActivity.this, (enabled)? R.color.green_dark : R.color.gray);
        // Only the last character, the dot, is colored: dark green when tajweed is on, gray when
        // off.
        spannable.setSpan(new ForegroundColorSpan(color), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tajweedTxt.setText(spannable);
    }

    private void updateTranslationTxt(boolean animate){
        // When true, the translation label gets a white background and pulses between full and 40%
        // opacity forever. When false, it goes back to normal.
        if(animate){
            translationTxt.setBackgroundResource(R.drawable.quick_menu_bg_white);


            Animation mAnimation = new AlphaAnimation(1f, 0.4f);
            mAnimation.setDuration(1000);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.REVERSE);

            translationTxt.startAnimation(mAnimation);

        }else{
            translationTxt.setBackgroundResource(R.drawable.quick_menu_bg);
            translationTxt.clearAnimation();
        }

    }


    private void processAds() {

        Utils.log("MainActivity process ads: bloackAds = "+Constants.blockAds);

        // Runs on the UI thread because it is also called from the billing callback and the
        // network path, which may run elsewhere.
        runOnUiThread(() -> {

            if (Constants.blockAds) {
                mAdViewContainer.setVisibility(View.GONE);
            } else {

                // The banner is created once, sized to the screen width, and kept hidden until it
                // loads, when bannerFadeIn shows the container.
                if (mAdView == null) {

                    Utils.log("mAdView == null => initializing it");

                    mAdView = new AdView(this);
                    mAdView.setAdSize(getAdSize());
                    mAdViewContainer.addView(mAdView);

                    mAdViewContainer.setVisibility(View.GONE);

                    mAdView.setAdUnitId(getString(R.string.admob_banner_id));

                    mAdView.setAdListener(new AdListener() {

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            Utils.log("AdMob Banner clicked");
                            Utils.hideAdsForGoodClicks(MainActivity.this);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Utils.log("AdMob Banner loaded");
                            Utils.bannerFadeIn(MainActivity.this, mAdViewContainer);

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            Utils.log("AdMob Banner failed - code: "+error.getCode());
                        }

                    });

                    loadBanner();
                }else{
                    // An existing banner is reloaded only when it is not already loading.
                    if(!mAdView.isLoading()) {
                        loadBanner();
                    }
                }


                // An interstitial load starts on every pass through here where ads are allowed.
                initInterstitialAds();
            }
        });
    }

    private void initInterstitialAds() {

        // Shared by every loaded interstitial. After an ad it resumes audio paused for the ad,
        // then runs the pending audio command or opens the pending screen.
        FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The shown ad cannot be reused, so the reference is cleared and a new one is
                // loaded. The shown time is saved for the frequency check in AdsUtils.
                mInterstitialAd = null;

                if(interstitialPausedAudio) {
                    playButtonClicked(playBtn); //resume audio
                }
                interstitialPausedAudio = false;

                initInterstitialAds();

                AdsUtils.saveInterstitialShownTime(MainActivity.this);
                // Starts the playback or opens the screen that was asked for before the ad.
                if(nextActivityID_afterInterstitial == -1 && audioCmdAfterInterstitial != null) {
                    sendAudioCmdWithDelay(audioCmdAfterInterstitial, TRIES_BEFORE_SENDING_AUDIO_CMD, DELAY_AFTER_AUDIO_SERVICE_STARTED);
                }
                showActivityAfterInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // When the ad cannot be shown, audio resumes and the pending action runs, the same
                // as after a dismissal, but no new ad is loaded and no time is saved.
                super.onAdFailedToShowFullScreenContent(adError);
                mInterstitialAd = null;
                if(interstitialPausedAudio) {
                    playButtonClicked(playBtn); //resume audio
                }
                interstitialPausedAudio = false;
                if(nextActivityID_afterInterstitial == -1 && audioCmdAfterInterstitial != null) {
                    sendAudioCmdWithDelay(audioCmdAfterInterstitial, TRIES_BEFORE_SENDING_AUDIO_CMD, DELAY_AFTER_AUDIO_SERVICE_STARTED);
                }
                showActivityAfterInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        };

        // Until this callback fires, mInterstitialAd is null and the gates skip the ad. A failed
        // load leaves it null.
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), AdsUtils.getNewAdRequest(this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(contentCallback);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });

    }

    private void loadBanner() {

        mAdView.loadAd(AdsUtils.getNewAdRequest(this));
    }

    private AdSize getAdSize() {
        // Use the full screen width for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Screen width in dp for the adaptive banner. For example, 1080 px at density 2.625 gives
        // 411.
        int adWidth = (int) (outMetrics.widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void shareApp() {

        String shareSubject = getString(R.string.invitation_title);
        String shareText = getString(R.string.invitation_message);
        String packagename = getPackageName();

        ShareCompat.IntentBuilder.from(this)
                .setText(shareSubject+"\n\n"+shareText +"\n\n"+ "https://play.google.com/store/apps/details?id="+packagename)
                .setType("text/plain").setChooserTitle(getString(R.string.invitation_title))
                .startChooser();
    }

    /**
     * Builds plain text for one ayat: heading, Arabic sura name, translation if any, then the
     * invitation with the store link. A null ayat yields the error text instead of the heading.
     */
    private void shareDeepLink(Ayat ayat) {

        String arabicSuraName = "";
        String translation = "";
        if(ayat != null) {
            translation = ayat.getTranslation();
        }

        if (ayat != null) {
            int numSura = ayat.getNumSura();
            // Linear search for the Arabic name by sura number. Null entries are skipped, and a
            // missing match leaves the name empty.
            for (int i = 0; i < surasInfo.length; i++) {
                if (surasInfo[i] != null && surasInfo[i].getNumSura() == numSura) {
                    arabicSuraName = surasInfo[i].getArabicName();
                    break;
                }
            }
        }

        StringBuilder shareBodyText = new StringBuilder();
        if(ayat != null) {
            String suraAyatText = getString(R.string.sura_x_ayat_x, ayat.getNumSura(), ayat.getNumAyat());
            shareBodyText.append(suraAyatText);
        } else {
            shareBodyText.append(getString(R.string.share_verse_error));
        }
        if(!arabicSuraName.isEmpty()){
            shareBodyText.append(" - ").append(arabicSuraName);
        }
        shareBodyText.append("\n\n");
        if(!translation.isEmpty()){
            shareBodyText.append(translation);
            shareBodyText.append("\n\n");
        }

        shareBodyText.append(getString(R.string.invitation_message))
                .append("\n")
                .append("https://play.google.com/store/apps/details?id=")
                .append(getPackageName());

        ShareCompat.IntentBuilder.from(this)
                .setText(shareBodyText.toString())
                .setType("text/plain").setChooserTitle(R.string.share)
                .startChooser();
    }

    /*** START DEEP LINK ***/

    private void buildShortDeeplink(final Ayat ayat) {

        // Sharing an ayat link goes straight to the plain-text share in shareDeepLink.
        Utils.log("buildShortDeeplink: Fallback to standard deep link sharing");
        shareDeepLink(ayat);

    }

    /**
     * Returns the given Uri unchanged.
     */
    @VisibleForTesting
    public Uri buildDeepLink(@NonNull Uri deepLink) {

        return deepLink;
    }

    /*** END DEEP LINK ***/


    private void loadViewpagerSura(int numSura, OnViewpagerChangedPage changedPageListener) {


        // Page index is sura minus one. If the pager has not created that page yet,
        // getRegisteredFragment returns a newly built SuraFragment rather than the one on screen.
        viewPager.setCurrentItem(numSura - 1);
        currentFragment = ((PagerAdapter) viewPager.getAdapter()).getRegisteredFragment(numSura - 1);

        Reciter reciter = AudioHelper.getInstance(this).getSelectedReciter(this);
        Utils.log("loadViewpagerSura => reciter name = "+reciter.getName()+" and key = "+reciter.getKey());
        if(reciterNameTxt != null) {
            String reciterName = (!Utils.showTranscription(this)) ? reciter.getArabicName() : reciter.getName();
            reciterNameTxt.setText(reciterName);
        }

        // The download strip is hidden on every page load and shows again only with the next
        // progress event.
        if(dlProgressFrame != null) dlProgressFrame.setVisibility(View.GONE);

        processAutoplayIndic();

        if(changedPageListener != null){
            changedPageListener.onPageChanged(viewPager.getCurrentItem());
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void processFullscreen() {

        if(Utils.isFullscreen(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final View decorView = getWindow().getDecorView();

            // Whenever the system bars reappear, the immersive sticky flags are set again, so they
            // hide again after a swipe.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // re-apply the immersive flags as soon as the system bars become visible again
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
    }

    private void initViewPager() {

        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps the screen awake while the pager is displayed. An offscreen limit of 1 means the
        // pager keeps the current page and one on each side.
        viewPager.setKeepScreenOn(true);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) {
                onViewPagerPageChanged(adapter, position);
            }
        });
    }

    private void initFindViews() {

        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        appBarLayout = findViewById(R.id.appBarLayout);
        playBtn = findViewById(R.id.playButton);
        audioStatusBtn = findViewById(R.id.audioIndicButton);
        audioProgress = findViewById(R.id.audioProgressBar);
        autoplayStatusBtn = findViewById(R.id.autoPlayIndicButton);
        audioMoreBtn = findViewById(R.id.moreButton);
        reciterNameTxt = findViewById(R.id.reciterNameTxt);
        tajweedTxt = findViewById(R.id.tajweedTxt);
        transcriptionTxt = findViewById(R.id.transcriptStyleTxt);
        translationTxt = findViewById(R.id.translationTxt);
        cinemaModeTxt = findViewById(R.id.cinemaModeTxt);
        dlProgressFrame = findViewById(R.id.dl_progress_framelayout);
        dlProgressbar = findViewById(R.id.dl_progress_bar);
        dlTextview = findViewById(R.id.dl_progress_textview);
        audiobarRL = findViewById(R.id.audioBarRelativeLayout);
        repeatbarRL = findViewById(R.id.repeatRl);

        // Starts collapsed. Only a repeat or playlist AudioState expands it.
        Utils.collapse(repeatbarRL);

        int androidVersion = android.os.Build.VERSION.SDK_INT;
        if (androidVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setTransitionName(getString(R.string.sura));
        }

        // The transcription style control is hidden when transcription display is off.
        boolean showTranscription = Utils.showTranscription(this);
        // The transcription style control is hidden when showTranscription is false.
        if(!showTranscription){
            transcriptionTxt.setVisibility(View.GONE);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollview);

                // When the app bar is fully collapsed, that is when the absolute offset equals the
                // scroll range, the quick menu scrolls to x=200 if near its start. In any other
                // position it scrolls back once past x=20.
                if(Math.abs(verticalOffset)-appBarLayout.getTotalScrollRange() == 0)
                {
                    if (scrollView.getScrollX() < 20) {
                        scrollView.smoothScrollTo(200, 0);
                    }
                }else if(scrollView.getScrollX() > 20){
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        });

        // Window insets are applied by hand only on API 30 and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            setupWindowInsets();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void setupWindowInsets() {
        View rootView = findViewById(R.id.mainContainer);

        LinearLayout bottomPanel = findViewById(R.id.quickMenuBottomBtns);

        if (rootView != null) {
            rootView.setOnApplyWindowInsetsListener((v, insets) -> {

                WindowInsetsCompat windowInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                Insets systemAreaInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                if(bottomPanel != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams();
                    // Lifts the bottom quick menu above the system bars plus 10 px. For example, a
                    // 48 px inset gives a 58 px margin.
                    params.bottomMargin = systemAreaInsets.bottom + 10;
                    bottomPanel.setLayoutParams(params);
                }

                return insets;
            });
        }
    }

    private void initTabsRx() {

        // Linking to the pager creates one tab per page, 114 in all. The loop below sizes itself
        // from that tab count.
        tabLayout.setupWithViewPager(viewPager);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final boolean showTranscription = Utils.showTranscription(this);
        final Typeface arabFont = Utils.getFace(this, 0);

        // Builds each tab's layout and both name strings on an IO thread and emits them one by
        // one. The views are attached and filled on the main thread.
        Observable.create(new ObservableOnSubscribe<SurasTab>() {
            @Override
            public void subscribe(ObservableEmitter<SurasTab> emitter) {
                try {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {

                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tabs_layout, null);
                        String arab = Utils.arabicNumeral(surasInfo[i + 1].getNumSura()) + " - " + surasInfo[i + 1].getArabicName();
                        String trasc = surasInfo[i + 1].getNumSura() + " - " + surasInfo[i + 1].getTranscriptionName();
                        emitter.onNext(new SurasTab(tab, layout, trasc, arab));

                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SurasTab>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SurasTab value) {

                if (value != null) {
                    value.getTab().setCustomView(value.getLayout());
                    // Without transcription only the Arabic name shows, drawn with the Arabic
                    // typeface from Utils.getFace.
                    if(!showTranscription){
                        value.getLayout().findViewById(R.id.tab_transc).setVisibility(View.GONE);
                    }
                    TextView arabic = value.getLayout().findViewById(R.id.tab_arab);
                    TextView transcript = value.getLayout().findViewById(R.id.tab_transc);
                    transcript.setText(value.getTrscStr());
                    arabic.setText(value.getArabStr());
                    arabic.setTypeface(arabFont);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            // After all tabs are built, the current page's tab is selected again so the
            // highlighted tab matches the pager.
            @Override
            public void onComplete() {
                TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
                if (tab != null) {
                    tab.select();
                }
            }
        });
    }


    private void initToolbarAndDrawer() {

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        // The toggle links the toolbar's menu icon to the drawer. syncState sets the icon to the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        navigationView.getHeaderView(0).findViewById(R.id.fbImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFacebookDialog();
            }
        });

        navigationView.getHeaderView(0).findViewById(R.id.googlePlayImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openPlayStore(MainActivity.this);
            }
        });

    }


    /**
     * ConnectivityManager runs these callbacks on its own thread, not the main thread. The UI work
     * they reach uses runOnUiThread.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {

            Utils.log("onAvailable");
            updateNetworkInfo();
        }

        @Override
        public void onLost(final Network network) {

            Utils.log("onLost (buildVersion): "+Build.VERSION.SDK_INT);

            updateNetworkInfo();
        }

    };


    /**
     * Reads the active network from the broadcast's context and forwards it to the same handler as
     * the callback.
     */
    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                onNetworkConnectionChanged(activeNetwork);
            }
        }
    };


    /**
     * Static entry points that let other classes refresh the network state or reach the banner
     * container of a given instance.
     */
    public static void refreshNetworkInfo(MainActivity activity) {
        activity.updateNetworkInfo();
    }

    public static FrameLayout getAdViewContainer(MainActivity activity) {
        return activity.mAdViewContainer;
    }

    private void updateNetworkInfo(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            onNetworkConnectionChanged(activeNetwork);
        }
    }

    public void onNetworkConnectionChanged(NetworkInfo activeNetwork) {

        Utils.log("onNetworkConnectionChanged");

        // Any active network counts as available for downloads. Ads and server pulls also need the
        // capability check in isNetworkConnected.
        internetAvailable = (activeNetwork != null);
        boolean realConnection = isNetworkConnected();

        if (internetAvailable && realConnection) {

            Utils.log("MainActivity connected... GONNA LOAD ADS");

            Utils.pullDataFromServer(this);

            final MainActivity activity = this;
            // Purchases are checked first, so ads load only when no purchase has turned on
            // Constants.blockAds.
            BillingService.getInstance(this).queryPurchases(()->{
                Utils.log("onNetworkConnectionChanged: block ads ? "+ Constants.blockAds);
                if(!Constants.blockAds){
                    activity.processAds();
                }
            });

        } else {
            Utils.log("onNetworkConnectionChanged no connection");
            // Without connectivity the banner area is hidden on the UI thread, because this may
            // run on a network callback thread.
            runOnUiThread(() -> findViewById(R.id.ad_view_container).setVisibility(View.GONE));
        }


    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm == null) return false;

        // From API 29, checks the active network's internet capability. Older versions fall back
        // to NetworkInfo.isConnected.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Network network = cm.getActiveNetwork();
            if(network == null) return false;

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Saves the reading position to preferences and to the automatic history.
     */
    private void saveLastSuraAyat() {

        currentFragment = (currentFragment == null) ? ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem()) : this.currentFragment;

        if(currentFragment != null){

            Ayat ayat = currentFragment.getVisibleAyat();

            int numSura = 0;
            int numAyat = 0;

            // Without a visible ayat, the position becomes the first ayat of the current page, for
            // example page index 4 gives 5:1. An ayat number 0 is raised to 1.
            if(ayat != null){
                numSura = ayat.getNumSura();
                numAyat = ayat.getNumAyat();
            }else{
                numSura = viewPager.getCurrentItem()+1;
                numAyat = 1;
            }

            if(numAyat == 0) numAyat++;


            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPref = sPref.edit();

            sharedPref.putInt(getString(R.string.last_sura_key), numSura);
            sharedPref.putInt(getString(R.string.last_ayat_key), numAyat);
            sharedPref.apply();

            Ayat last_ayat = new Ayat(numSura, numAyat);
            // The history entry carries the save time in milliseconds.
            last_ayat.setSavedDate(System.currentTimeMillis());
            SuraHelper.getInstance(this).addAutoBookmarkHistory(last_ayat);

        }else{
            Utils.log("can't save last sura/ayat because currentFragment == null");
        }
    }

    /**
     * Hides the status icon and shows a spinner until the new sura's check reports back through
     * onAsyncTaskAudioStatusEvent.
     */
    private void onViewPagerPageChanged(PagerAdapter adapter, int position) {
        currentFragment = adapter.getRegisteredFragment(position);
        audioStatusBtn.setVisibility(View.INVISIBLE);
        audioProgress.setVisibility(View.VISIBLE);
        updateAudioStatusBtn(position);

        Utils.log("MainActivity onViewPagerPageChanged activityVisible = "+activityVisible);
    }

    private void processLinkAyat(int numAyat) {
        currentFragment = (currentFragment == null) ? ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem()) : this.currentFragment;

        Ayat ayat = currentFragment.getSura().getAyat(numAyat);

        if(ayat != null){

            buildShortDeeplink(ayat);

        }
    }

    /**
     * Opens BookmarksActivity for the given sura and ayat. Its result returns through
     * onActivityResult with BOOKMARKS_ACTIVITY_CODE.
     */
    private void processFavoriteClick(int numAyat) {
        if (this.currentFragment == null) {
            if(viewPager != null) {
                currentFragment = ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem());
            }
        }

        if (currentFragment != null) {

            Intent bksIntent = new Intent(this, BookmarksActivity.class);
            bksIntent.putExtra("numSura", this.currentFragment.getSura().getNumSura());
            bksIntent.putExtra("numAyat", numAyat);
            startActivityForResult(bksIntent, BOOKMARKS_ACTIVITY_CODE);
        }
    }

    private void processCopyAyat(int numAyat) {

        currentFragment = (currentFragment == null) ? ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem()) : this.currentFragment;

        if(currentFragment != null){
            Ayat ayat = currentFragment.getSura().getAyat(numAyat);
            if(ayat != null) {

                SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(this);
                // The text starts with the sura:ayat heading. Arabic, transcription and
                // translation follow only where their preference is on (all default on), each
                // followed by a blank line, and an app signature closes it.
                String copyStr = getString(R.string.sura_x_ayat_x, ayat.getNumSura(), ayat.getNumAyat())+"\n\n";
                if(sharedpref.getBoolean(getString(R.string.arabic_text_key), true)) {
                    copyStr += ayat.getArabicUthmani() + "\n\n";
                }
                if(sharedpref.getBoolean(getString(R.string.transcription_text_key), true)) {
                    copyStr += SuraHelper.getInstance(this).getAyatTranscription(ayat) + "\n\n";
                }
                if(sharedpref.getBoolean(getString(R.string.translation_text_key), true)) {
                    copyStr += ayat.getTranslation() + "\n\n";
                }
                copyStr += getString(R.string.sent_from_appname);
                boolean copied = Utils.copyToClipboard(this, copyStr);
                // The toast reports whether the clipboard write succeeded.
                int messageText = (copied) ? R.string.ayat_copied : R.string.ayat_not_copied;

                Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void processShareAyat(int numAyat) {

        currentFragment = (currentFragment == null) ? ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem()) : this.currentFragment;

        // Builds the same text as the copy action and hands it to a share chooser.
        if(currentFragment.getSura()!=null){
            Ayat ayat = currentFragment.getSura().getAyat(numAyat);
            if(ayat != null) {

                SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(this);
                String shareStr = getString(R.string.sura_x_ayat_x, ayat.getNumSura(), ayat.getNumAyat())+"\n\n";
                if(sharedpref.getBoolean(getString(R.string.arabic_text_key), true)) {
                    shareStr += ayat.getArabicUthmani() + "\n\n";
                }
                if(sharedpref.getBoolean(getString(R.string.transcription_text_key), true)) {
                    shareStr += SuraHelper.getInstance(this).getAyatTranscription(ayat) + "\n\n";
                }
                if(sharedpref.getBoolean(getString(R.string.translation_text_key), true)) {
                    shareStr += ayat.getTranslation() + "\n\n";
                }
                shareStr += getString(R.string.sent_from_appname);

                ShareCompat.IntentBuilder.from(this)
                        .setText(shareStr)
                        .setType("text/plain").setChooserTitle(R.string.share)
                        .startChooser();
            }
        }
    }

    private void processStartAudioFromAyat(int numAyat) {

        SuraFragment suraFragment = ((PagerAdapter)viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem());

        Sura sura = null;
        if(suraFragment != null){
            sura = suraFragment.getSura();
        }
        if(sura != null) {

            Ayat[] ayats = sura.getAyatsArray();

            int start = 0;
            // Starts playback from the chosen ayat, from index 0 if none matches. Unlike a plain
            // tap, it always passes false as the last argument.
            for (int i = 0; i < ayats.length; i++) {
                if (ayats[i].getNumAyat() == numAyat) {
                    start = i;
                    break;
                }
            }

            AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_NEW_AUDIO, ayats, start, false);
            checkAudio(sura.getNumSura(), audioCmd);
        }
    }

    /**
     * Sends a stop only when the service runs and the sticky state is neither playing nor paused,
     * so playback that should continue is left alone.
     */
    private void stopAudioServiceIfNeeded(){

        Utils.log("stopAudioServiceIfNeeded step 1: AudioService.isRunning = "+AudioService.isRunning);
        boolean stopService = true;
        if(AudioService.isRunning) {
            if (bus != null) {
                AudioState audioState = bus.getStickyEvent(AudioState.class);

                if (audioState != null && (audioState.isPaused || audioState.isPlaying)) {
                    stopService = false;
                }
            }

            Utils.log("stopAudioServiceIfNeeded: stopService? " + stopService);
            if (stopService) {
                stopButtonClicked(null);
            }

            Utils.log("stopAudioServiceIfNeeded step 2: AudioService.isRunning = " + AudioService.isRunning);
        }
    }

    /**
     * Returns true only when it just started the service. Callers then add a delay so the service
     * can register on the bus before a command is posted.
     */
    private boolean startAudioServiceIfNeeded() {

        Utils.log("startAudioServiceIfNeeded: AudioService.isRunning = "+AudioService.isRunning);
        if(!AudioService.isRunning) {

            Utils.log("startAudioServiceIfNeeded: starting service");
            //start audio service
            ContextCompat.startForegroundService(MainActivity.this, new Intent(MainActivity.this, AudioService.class));
            return true;
        }
        return false;
    }

    /**
     * Switches to the sura's page and highlights the ayat there. The toolbar collapses first so
     * the highlight has room.
     */
    private synchronized void selectAyat(final int numSura, final int numAyat) {

        Utils.log("MainActivity, selectAyat " + numSura + ":" + numAyat);

        try {

            collapseToolbar();

            Utils.log("not the same fragment... need to change the viewpager position");

            loadViewpagerSura(numSura, null);

            if (currentFragment == null) {
                Utils.log("currentFragment == null even after getRegisteredFragment");
            }


            if (currentFragment != null && currentFragment.getSura() != null) {

                // If the cached fragment still holds another sura, the pager is moved again. The
                // ayat is highlighted only when the fragment's sura matches.
                if (currentFragment.getSura().getNumSura() != numSura) {
                    viewPager.setCurrentItem(numSura - 1);
                    Utils.log("currentFragment.getSura().getNumSura() != numSura");
                } else {
                    Utils.log("currentFragment.getSura().getNumSura() == numSura");
                }

                if (currentFragment.getSura().getNumSura() == numSura) {
                    currentFragment.selectAyat(numAyat);
                }

            } else {
                Utils.log("currentFragment == null OR currentFragment.getSura()");
                if (currentFragment == null) {
                    Utils.log("here currentFragment == null");
                } else {
                    Utils.log("here currentFragment.getSura == null");
                }


            }

        } catch (Exception e) {

        }
    }

    private void showActivityAfterInterstitial(){
        // Opens the screen recorded before the interstitial. Playlist and cinema mode use their
        // own launch paths.
        switch(nextActivityID_afterInterstitial){
            case INTERSTITIAL_PLAYLIST_ID : {

                showPlaylistActivity();
            }
            break;
            case INTERSTITIAL_BOOKMARKS_ID : {
                Intent bksActivityIntent = new Intent(this, BookmarksActivity.class);
                startActivityForResult(bksActivityIntent, BOOKMARKS_ACTIVITY_CODE);

            }
            break;
            case INTERSTITIAL_PREFERENCES_ID : {

                startActivity(new Intent(MainActivity.this, PreferencesActivity.class));
            }
            break;
            case INTERSTITIAL_DOWNLOAD_ID : {
                Intent downloadIntent = new Intent(this, DownloadManagerActivity.class);
                startActivityForResult(downloadIntent, DOWNLOAD_ACTIVITY_CODE);

            }
            break;
            case INTERSTITIAL_CINEMA_ID : {

                launchCinemaMode();
            }
            break;
            default : {
                Utils.log("nextActivityID_afterInterstitial not defined");
            }
            break;
        }

        // Reset after every dispatch, so a later ad closed after a play request does not reopen
        // this screen.
        nextActivityID_afterInterstitial = -1;
    }

    /**
     * Records the target screen and shows a loaded interstitial when the frequency check allows it
     * and the screen is visible. Otherwise the screen opens right away.
     */
    private void showInterstitial_onNewActivity(final int activityID){

        nextActivityID_afterInterstitial = activityID;

        boolean gonnaShowInterstitial = false;

        if(AdsUtils.canShowInterstitial(this, getString(R.string.show_admob_interstitial_key)) && activityVisible){

            if(mInterstitialAd != null){

                AudioState event = bus.getStickyEvent(AudioState.class);
                // Playing audio is paused for the ad, and the flag tells the ad callbacks to
                // resume it afterwards.
                if(event != null && event.isPlaying) {
                    playButtonClicked(playBtn);
                    interstitialPausedAudio = true;
                }
                mInterstitialAd.show(this);
                gonnaShowInterstitial = true;
            }else{
                // No ad is loaded yet, so one is requested for next time, and this time the screen
                // opens without an ad.
                processAds();
            }
        }

        if(!gonnaShowInterstitial){
            showActivityAfterInterstitial();
        }

    }

    private void showInterstitial_onPlayClicked(){

        final int tries = TRIES_BEFORE_SENDING_AUDIO_CMD;
        boolean gonnaShowInterstitial = false;
        // Starts the service if needed. Its 100 ms delay then makes sendAudioCmdWithDelay wait for
        // the service to report running.
        int delay = startAudioServiceIfNeeded() ? DELAY_AFTER_AUDIO_SERVICE_STARTED : 0;


        // Uses its own frequency key, separate from the screen-opening gate. An ad is shown only
        // when audio is not already playing.
        if(AdsUtils.canShowInterstitial(this, getString(R.string.show_ironsource_key)) && activityVisible && mInterstitialAd != null) {


            Utils.log("interstitial ready");

            AudioState event = bus.getStickyEvent(AudioState.class);
            if(event == null || !event.isPlaying) {
                mInterstitialAd.show(this);
                gonnaShowInterstitial = true;
            }
        }


        if (!gonnaShowInterstitial) {
            // Without an ad, the stored command goes out now. With a zero delay it is posted at
            // once.
            sendAudioCmdWithDelay(audioCmdAfterInterstitial, tries, delay);
        }

    }

    public void moreButtonClicked(final View v) {

        CardPopup cardPopup = new CardPopup(this);
        cardPopup.showOnAnchor(v, 2, 1);

    }

    /**
     * Routes the bottom quick-menu buttons by view id to the same actions as the drawer. Other ids
     * are ignored.
     */
    public void quickBtnClicked(View v) {

        switch(v.getId()){
            case R.id.audioQuickBtn: {
                moreButtonClicked(findViewById(R.id.moreButton));
            }
            break;
            case R.id.bookmarksQuickBtn: {
                showInterstitial_onNewActivity(INTERSTITIAL_BOOKMARKS_ID);
            }
            break;
            case R.id.prefsQuickBtn: {
                showInterstitial_onNewActivity(INTERSTITIAL_PREFERENCES_ID);
            }
            break;
            case R.id.quickaccessQuickBtn: {
                showQuickAccessDialog();
            }
            break;
            case R.id.searchQuickBtn: {
                showSearchDialog();
            }
            break;
            default: return;
        }
    }

    /**
     * Toggles pause and resume when audio is active. Otherwise it starts the current sura through
     * checkAudio after a short wait.
     */
    public void playButtonClicked(View v) {

        final int tries = TRIES_BEFORE_SENDING_AUDIO_CMD;
        int delay = 0;


        // When the service is down, the toggle waits 100 ms per try so it has time to start.
        if(!AudioService.isRunning){
            delay = DELAY_AFTER_AUDIO_SERVICE_STARTED;
        }

        AudioState event = bus.getStickyEvent(AudioState.class);

        // The service is started here only for the toggle case. New playback starts it later in
        // showInterstitial_onPlayClicked.
        if(event != null && (event.isPaused || event.isPlaying)){
            startAudioServiceIfNeeded();
        }

        processPlayBtnClickedWithDelay(event, tries, delay);
    }

    private void processPlayBtnClickedWithDelay(final AudioState event, final int tries, final int delay){

        Utils.log("processPlayBtnClickedWithDelay, delay = "+delay+" --- tries = "+tries);

        // Gives up after the tries run out. The AudioState is the one captured at click time, not
        // a fresh one.
        if(tries <= 0){
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(event != null && (event.isPaused || event.isPlaying)) {
                    // Paused becomes CMD_PLAY and playing becomes CMD_PAUSE. If the service is not
                    // running yet, the same toggle is tried again with one fewer try after the
                    // same delay.
                    if(AudioService.isRunning) {
                        if (event.isPaused) {

                            AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_PLAY); // resume
                            bus.post(audioCmd);


                        } else {

                            if (event.isPlaying) {
                                AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_PAUSE); // pause
                                bus.post(audioCmd);

                            }

                        }
                    }else{
                        processPlayBtnClickedWithDelay(event, tries-1, delay);
                    }
                    return;
                }

                // No active playback: the current page's whole sura is sent for an audio check as
                // a new playback.
                SuraFragment suraFragment = null;
                if(viewPager.getAdapter() != null) {
                    suraFragment = ((PagerAdapter) viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem());
                }
                Sura sura = null;
                if(suraFragment != null){
                    sura = suraFragment.getSura();
                }
                if(sura != null) {

                    Ayat[] ayats = sura.getAyatsArray();
                    AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_NEW_AUDIO, ayats);
                    checkAudio(sura.getNumSura(), audioCmd);
                }

            }
        }, delay);

    }

    public void nextButtonClicked(View v) {

        AudioCmd cmd = new AudioCmd(AudioCmd.CMD_NEXT);
        bus.post(cmd);
    }

    public void prevButtonClicked(View v) {

        AudioCmd cmd = new AudioCmd(AudioCmd.CMD_PREV);
        bus.post(cmd);
    }

    public void stopButtonClicked(View v) {
        AudioState event = bus.getStickyEvent(AudioState.class);

        // Captured before the stop is posted, so the dialog below can tell whether this press
        // stopped playback or came while idle.
        boolean isPlaying = (event != null && event.isPlaying);

        AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_STOP);
        bus.post(audioCmd);

        if (currentFragment != null) {
            currentFragment.deselectAyats();
        }

        // Pressing stop while idle during a download offers to cancel the download. OK posts a
        // cancel DownloadCmd.
        if(!isPlaying){
            DownloadState downloadState = bus.getStickyEvent(DownloadState.class);

            if(downloadState != null && downloadState.isDownloading()){

                int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
                new AlertDialog.Builder(this, styleDialog)
                        .setMessage(R.string.stop_download_question)
                        .setTitle(R.string.downloading)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                DownloadCmd downloadCmd = new DownloadCmd(true); //cancel
                                bus.post(downloadCmd);

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        }

    }

    public void phoneStatePermissionCheck(){

        Utils.log("==========> phoneStatePermissionCheck");

        // Shows the explanation dialog when Android says a rationale is due. Otherwise it asks
        // directly with PERMISSIONS_REQUEST_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(MainActivity.this, READ_PHONE_STATE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, READ_PHONE_STATE_PERMISSION)) {
                showPhoneStatePermissionRationale();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{READ_PHONE_STATE_PERMISSION}, PERMISSIONS_REQUEST_PHONE_STATE);
            }

        }

    }

    public void postNotifPermissionCheck(){

        Utils.log("==========> postNotifPermissionCheck");

        // Runs only on API 33 and above, where the notification permission exists as a runtime
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, POST_NOTIFICATIONS_PERMISSION) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, POST_NOTIFICATIONS_PERMISSION)) {
                    showPostNotifPermissionRationale();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{POST_NOTIFICATIONS_PERMISSION}, PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
                }

            }
        }
    }

    private void showPhoneStatePermissionRationale(){

        Utils.log("==========> showPhoneStatePermissionRationale");

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        // Kept in a field so onResume can skip other prompts while it shows, and so the permission
        // result can close it.
        phoneStateAlertDialog = new AlertDialog.Builder(this, styleDialog)
                .setMessage(R.string.phone_state_permission_explain)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{READ_PHONE_STATE_PERMISSION}, PERMISSIONS_REQUEST_PHONE_STATE))
                .setNegativeButton(android.R.string.cancel, null).create();

        phoneStateAlertDialog.show();

    }

    private void showPostNotifPermissionRationale(){

        // Guarded so repeated calls do not stack a second rationale dialog.
        if(postNotifAlertDialog != null && postNotifAlertDialog.isShowing()) return;

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;

        postNotifAlertDialog = new AlertDialog.Builder(this, styleDialog)
                .setMessage(R.string.notif_request_permission)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{POST_NOTIFICATIONS_PERMISSION}, PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
                }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).create();

        postNotifAlertDialog.show();

    }

    public void storagePermissionCheck(){

        // Runs initProcess only when storage permission is already granted at this call. Otherwise
        // it asks, with an explanation dialog when Android says a rationale is due.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                int styleDialog = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;

                // The rationale dialog is built and shown once, and on later calls it is shown
                // again if it is not already showing.
                if (storageAlertDialog == null) {

                    storageAlertDialog = new AlertDialog.Builder(MainActivity.this, styleDialog)
                            .setMessage(R.string.write_external_permission_explain)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL))
                            .setNegativeButton(android.R.string.cancel, null).show();
                }

                if (storageAlertDialog != null && !storageAlertDialog.isShowing()) {
                    storageAlertDialog.show();
                }
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL);

            }

        } else {
            initProcess();
        }
    }

    /**
     * Opens the system folder picker. Its result comes back to onActivityResult with
     * REQUEST_CODE_STORAGE_ACCESS.
     */
    private void triggerStorageAccessFramework() {

        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_STORAGE_ACCESS);
    }

    private void showPlaybackSpeedDialog(){

        final String slowStr = getString(R.string.playback_slow);
        final String normalStr = getString(R.string.playback_normal);
        final String swiftStr = getString(R.string.playback_swift);

        final float[] values = new float[]{0.5f, 1f, 1.5f};


        float playbackSpeed = AudioHelper.getInstance(this).getPlaybackSpeed(this);

        final View playbackView = getLayoutInflater().inflate(R.layout.playback_speed, null);
        SeekBar seekBar = playbackView.findViewById(R.id.seekBar);

        // The seek bar works in tenths. For example, a saved speed of 1.5 puts it at 15.
        int playbackSpeedValue =  (int) (playbackSpeed*10);
        seekBar.setProgress(playbackSpeedValue);

        Utils.log("playback speed value = "+playbackSpeedValue);

        int checked = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == playbackSpeed) {
                checked = i;
                break;
            }
        }

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        AlertDialog.Builder alert = new AlertDialog.Builder(this, styleDialog);
        alert.setTitle(R.string.playback_speed).setView(playbackView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Converts back from tenths, so progress 7 saves 0.7. Zero is raised to 0.1 so the
                // saved speed is never zero.
                float speedValue =  (float) (seekBar.getProgress())/10;
                if(speedValue == 0) speedValue = 0.1f;

                Utils.log("playback speed saved at: "+speedValue+" for value = "+seekBar.getProgress());

                AudioHelper.getInstance(MainActivity.this).savePlaybackSpeed(MainActivity.this, speedValue);
            }
        }).setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    private void showAutoPlayDialog(){

        boolean isAutoPlayEnabled = AudioHelper.getInstance(this).isAutoPlay(this);

        View view = getLayoutInflater().inflate(R.layout.autoplay_layout, null);
        final Switch autoPlayswitch = (Switch) view.findViewById(R.id.switcher);

        autoPlayswitch.setText(getString(R.string.automatically_play_all_surah));
        autoPlayswitch.setTextColor(Utils.isDarkTheme(this) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.dark));
        autoPlayswitch.setChecked(isAutoPlayEnabled);

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        AlertDialog.Builder alert = new AlertDialog.Builder(this, styleDialog);
        alert.setTitle(R.string.auto_play);
        alert.setView(view);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The preference is saved and also sent to the audio service, so ongoing playback
                // follows the new setting at once.
                AudioHelper.getInstance(MainActivity.this).setAutoPlay(MainActivity.this, autoPlayswitch.isChecked());
                AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_AUTO_PLAY, autoPlayswitch.isChecked());
                bus.post(audioCmd);

                processAutoplayIndic();

            }
        });
        alert.setNegativeButton(R.string.cancel, null);

        audioMenuDialog = alert.create();
        audioMenuDialog.show();
    }

    private void processAutoplayIndic(){

        // Tints the indicator with a theme color. Turning it on also plays a 700 ms bouncing
        // horizontal scale from 0 to 1.
        if(AudioHelper.getInstance(this).isAutoPlay(this)){

            int color = (Utils.isDarkTheme(this)) ? R.color.auto_play_on_dark_theme : R.color.green_teal;
            autoplayStatusBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, color), PorterDuff.Mode.MULTIPLY);

            ObjectAnimator animator = ObjectAnimator.ofFloat(autoplayStatusBtn, "scaleX", 0f, 1f);
            animator.setDuration(700);
            animator.setInterpolator(new BounceInterpolator());
            animator.start();

        }else{

            int color = (Utils.isDarkTheme(this)) ? R.color.gray_light : R.color.gray_clear;
            autoplayStatusBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, color), PorterDuff.Mode.MULTIPLY);
        }


    }

    /**
     * Decides between downloading and playing. Missing ayats are found on an IO thread, and the
     * choice is made on the main thread.
     */
    private void checkAudio(int numSura, AudioCmd audioCmd) {

        final AudioCmd audioCmdF = audioCmd;

        io.reactivex.Observable
                .create((ObservableOnSubscribe<Ayat[]>) emitter -> {

                    Ayat[] missingAyats = new Ayat[0];
                    // Scans only when the last status said audio is missing. It prefers the list
                    // cached on the fragment and otherwise scans the given sura. A null result
                    // becomes an empty array.
                    if(isAudioMissing){
                        Utils.log("isAudioMissing");
                        if(currentFragment != null) {
                            Utils.log("currentFragment != null");
                            missingAyats = currentFragment.getMissingAyatsAudio();

                            if(missingAyats == null) {
                                missingAyats = AudioHelper.getInstance(MainActivity.this).missingAyats(MainActivity.this, numSura);
                            }

                        }else{
                            Utils.log("currentFragment == null");
                            missingAyats = AudioHelper.getInstance(MainActivity.this).missingAyats(MainActivity.this, numSura);
                        }
                    }

                    if(missingAyats == null) {
                        missingAyats = new Ayat[0];
                    }

                    emitter.onNext(missingAyats);
                    emitter.onComplete();

                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Ayat[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Ayat[] missingAyats) {

                        // Missing files lead to the progress dialog if a download already runs, or
                        // else to the download offer.
                        if(missingAyats.length > 0){

                            Utils.log("------ need to download files -----");

                            DownloadState downloadState = bus.getStickyEvent(DownloadState.class);

                            if (downloadState != null && downloadState.isDownloading()) {
                                //already downloading
                                showDownloadingDialog();

                            } else {

                                showDownloadDialog(missingAyats);
                            }

                        } else {

                            Utils.log("------ we can play audio -----");

                            //here we can play audio
                            audioCmdAfterInterstitial = audioCmdF;
                            showInterstitial_onPlayClicked();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Opens the progress dialog only while visible, starting from the sticky state's percent, or 0
     * without one. The field lets onDownloadStateEvent update and close it.
     */
    private void showDownloadingDialog(){

        if(!activityVisible) return;

        DownloadState downloadState = bus.getStickyEvent(DownloadState.class);
        int totalPercent = (downloadState == null) ? 0 : downloadState.getTotalPercent();

        downloadingDialogFragment = DownloadingDialogFragment.newInstance(totalPercent);

        if(downloadingDialogFragment != null){
            downloadingDialogFragment.show(getSupportFragmentManager(), "fragment_downloading_dialog");
        }
    }

    private void showDownloadDialog(Ayat[] missingAyats) {

        FragmentManager fm = getSupportFragmentManager();
        String reciter = AudioHelper.getInstance(this).getSelectedReciter(this).getName();
        int currentItem = viewPager.getCurrentItem();
        int numSura = currentItem+1;

        // Skipped while hidden or when nothing is missing. The dialog uses the current page's sura
        // number and name, and any error while showing it is only logged.
        if(!activityVisible || missingAyats == null || missingAyats.length <= 0) {
            Utils.log("activity not visible... not showing download dialog");
            return;
        }

        try {
            DownloadDialogFragment downloadDialogFragment = DownloadDialogFragment.newInstance(numSura, surasInfo[numSura].getTranscriptionName(), reciter, missingAyats);
            downloadDialogFragment.show(fm, "fragment_download_dialog");
        }catch(Exception e){
            Utils.log("showDownloadDialog error: "+e );
        }
    }

    /**
     * These dialogs open only while the activity is visible. Otherwise the request is logged and
     * dropped.
     */
    private void showTajweedDialog() {

        if(activityVisible){
            TajweedFragment tajweedDialog = TajweedFragment.newInstance();
            tajweedDialog.show(getSupportFragmentManager(), "fragment_tajweed_dialog");
        }else{
            Utils.log("activity not visible, so we don't show reciters dialog");
        }
    }

    private void showRecitersDialog() {

        if(activityVisible){
            RecitersDialogFragment recitersDialog = RecitersDialogFragment.newInstance();
            recitersDialog.show(getSupportFragmentManager(), "fragment_reciters_dialog");
        }else{
            Utils.log("activity not visible, so we don't show reciters dialog");
        }



    }

    private void showQuickAccessDialog() {
        QuickAccessDialogFragment quickAccessDialog = QuickAccessDialogFragment.newInstance();
        quickAccessDialog.show(getSupportFragmentManager(), "quick_access_dialog");

    }


    private void showSearchDialog() {

        SearchDialog mSearchDialog = SearchDialog.newInstance(1);
        mSearchDialog.show(getSupportFragmentManager(), "fragment_search_dialog");

    }

    /**
     * Uses the cached fragment's sura, or loads the current page's sura on demand. The dialog
     * opens only when the sura has ayats.
     */
    private void showRepeatDialog() {
        Sura sura = null;

        if(currentFragment != null) {
            sura = currentFragment.getSura();
        }else{
            sura = SuraHelper.getInstance(this).loadSuraLazy(viewPager.getCurrentItem()+1);
        }

        if (sura != null && sura.getAyatsArray() != null) {

            RepeatDialogFragment dialog = RepeatDialogFragment.newInstance(sura.getAyatsArray());
            dialog.show(getSupportFragmentManager(), "fragment_repeat_dialog");
        }
    }

    private void showTranscriptionStyleDialog() {

        final String dlgTitle = getString(R.string.transcription_style);

        final String[] items = getResources().getStringArray(R.array.transcription_style_array);

        // Preselects the saved style. The choice is stored as a string index, and nothing happens
        // if the same item is confirmed.
        final int checked = Utils.getTranscriptionIndex(this);

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        AlertDialog.Builder alert = new AlertDialog.Builder(this, styleDialog);
        alert.setTitle(dlgTitle).setSingleChoiceItems(items, checked, null)
                .setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        if(selectedPosition != checked){

                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(getString(R.string.transcription_style_key), String.valueOf(selectedPosition));
                            // Written synchronously, so the pages refreshed right after read the
                            // new style.
                            editor.commit();
                            refreshSuraFragments();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Any open TTS progress dialog is closed first. The builder is created once, and each later
     * show() builds a new dialog with the new message.
     */
    private void showTtsAlert(String message){
        //if progressdialog visible
        if(ttsStatusDialog != null){
            ttsStatusDialog.dismiss();
            ttsStatusDialog = null;
        }

        if(ttsStatusAlert == null){
            int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
            ttsStatusAlert = new AlertDialog.Builder(this, styleDialog);
            ttsStatusAlert
                    .setTitle(R.string.synthetic_voice)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    })
                    .show();

        }else{
            ttsStatusAlert.setMessage(message).show();
        }
    }

    private void showTtsProgress(String message){

        // Reuses the progress dialog while it shows and changes only its title.
        if(ttsStatusDialog != null){
            ttsStatusDialog.setTitle(message);
        }else{
            // Creates an indeterminate progress dialog with the synthetic voice title.
            ttsStatusDialog = ProgressDialog.show(this, getString(R.string.synthetic_voice), message, true);
        }

    }

    /**
     * A non-positive delay means the service is assumed to be running, and the command is posted
     * at once. Otherwise it checks every 100 ms.
     */
    private void sendAudioCmdWithDelay(final AudioCmd audioCmd, final int tries, int delayMillis){

        Utils.log("sendAudioCmdWithDelay, delay = "+delayMillis+" --- tries = "+tries);

        AudioCmd audioCmdFinal = audioCmd;

        if(delayMillis <= 0){

            collapseToolbar();
            bus.post(audioCmdFinal);

            return;
        }

        // Each retry waits a fixed 100 ms whatever delayMillis holds. With 10 tries, the command
        // is dropped after about one second if the service never reports running.
        if(tries <= 0){
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(AudioService.isRunning) {
                    collapseToolbar();

                    bus.post(audioCmdFinal);
                }else{
                    sendAudioCmdWithDelay(audioCmdFinal, tries-1, delayMillis);
                }
            }
        }, 100);
    }

    /**
     * Opens the page address from Utils. If no activity can handle that intent, a fixed web
     * address opens in the browser instead.
     */
    private void showFacebookDialog() {

        String strDlgTitle = getResources().getString(R.string.facebook);
        String strDlgMsg = getResources().getString(R.string.facebook_text);
        String strDlgNegativeTxt = getResources().getString(R.string.cancel);

        int styleDialog = Utils.isDarkTheme(this) ?  R.style.AlertDialogDarkTheme: R.style.AlertDialogLightTheme;
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, styleDialog);
        alert.setTitle(strDlgTitle);
        alert.setMessage(strDlgMsg);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(Utils.getFacebookPageURL(MainActivity.this)));
                try{
                    startActivity(browserIntent);
                }catch(Exception e){
                    //default facebook URL in case the page can't be opened with the URL from Utils.getFacebookPageURL()
                    Utils.openBrowser(MainActivity.this, "https://www.facebook.com/ExamplePage");
                }
            }
        });
        alert.setNegativeButton(strDlgNegativeTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.show();
    }

    private void showPlaylistActivity() {


        final Intent intent = new Intent(this, PlaylistActivity.class);
        final View imageView = audiobarRL;

        // The audio bar gets the same transition name as the tab layout, so it becomes the shared
        // element animated into PlaylistActivity.
        final String TRANSITION_NAME = getString(R.string.sura);

        if (imageView != null){
            imageView.setTransitionName(TRANSITION_NAME);
        }

        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        imageView,
                        TRANSITION_NAME);

        ContextCompat.startActivity(this, intent, options.toBundle());



    }

    /**
     * Redraws only the pages the adapter currently holds, which are at most the current page and
     * its neighbors.
     */
    private void refreshSuraFragments(){
        SparseArray<SuraFragment> frags = ((PagerAdapter)viewPager.getAdapter()).fragments;

        for (int i = 0; i < frags.size(); i++) {
            SuraFragment suraFragment = frags.get(frags.keyAt(i));
            suraFragment.refreshFragment();
        }
    }

    /**
     * A null key does nothing. Language keys recreate the activity, the vertical layout key
     * rebuilds layouts, and the reciters key reapplies the saved reciter. Any other key recolors
     * the tajweed label and redraws each page.
     */
    private void refreshSuraFragments(String sharedPreferenceKey){

        if(sharedPreferenceKey != null){

            SparseArray<SuraFragment> frags = ((PagerAdapter)viewPager.getAdapter()).fragments;

            for (int i = 0; i < frags.size(); i++) {
                SuraFragment suraFragment = frags.get(frags.keyAt(i));

                if(sharedPreferenceKey.equals(getString(R.string.lang_key)) || sharedPreferenceKey.equals(getString(R.string.lang_option_key))){

                    Utils.log("refreshSuraFragments for lang_key or lang_options_key");
                    recreate();

                }else if(sharedPreferenceKey.equals(getString(R.string.force_vertical_layout_key))){
                    suraFragment.refreshLayout();
                }else if(sharedPreferenceKey.equals(getString(R.string.reciters_key))){
                    onReciterSelected(AudioHelper.getInstance(this).getSelectedReciter(this));
                }else{
                    boolean tajweed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.tajweed_key), false);
                    updateTajweed(tajweed);
                    suraFragment.refreshFragment();
                }
            }
        }
    }

    /**
     * Callback fired by loadViewpagerSura with the pager's index after it moves.
     */
    public interface OnViewpagerChangedPage {
        void onPageChanged(int currentIndex);
    }

    /**
     * State adapter over all 114 suras. It records the fragment at each position so the activity
     * can reach the page on screen.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fragments keyed by page position. Entries are added in instantiateItem and removed in
         * destroyItem, so the array holds only live pages.
         */
        public SparseArray<SuraFragment> fragments;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<SuraFragment>();
        }


        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Utils.log("instantiating fragment pager: " + position);
            // Registers whatever the base class returns, whether newly created or restored from
            // saved state.
            SuraFragment fragment = (SuraFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 builds sura 1.
            return SuraFragment.newInstance(position + 1, -1);
        }

        /**
         * One page per sura.
         */
        @Override
        public int getCount() {
            return 114;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
         * existing ones.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {

            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            Utils.log("--- removing viewpager view at position: " + position);

            fragments.remove(position);

            super.destroyItem(container, position, object);
        }

        /**
         * Returns the live fragment for a position. Without one it builds a new, unattached
         * fragment and sets its sura number to position plus one when it has no sura.
         */
        private SuraFragment getRegisteredFragment(int position) {

            SuraFragment fragment = fragments.get(position);

            if (fragment == null) {
                Utils.log("getRegisteredFragment get == null so we are going to make a getItem");
                fragment = (SuraFragment) this.getItem(position);

                if (fragment == null) {
                    Utils.log("after get item, fragment == null");
                } else {
                    Utils.log("after get item, fragment != null");
                }

                if (fragment.getSura() == null) {
                    fragment.setNumSura(position + 1);
                }

            }

            return fragment;
        }

    }

    /**
     * Page effect: rotates pages around the Y axis while shifting their list.
     */
    public static class ParallaxPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();

            // Rotation grows with distance from the center. For example, at position 0.5 the page
            // turns -15°.
            page.setRotationY(-30f * position);

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(1);
            } else if (position <= 1) {

                // For pages within one width of the center, the list moves against the page's
                // motion. At position 0.5 on a 1000 px page it shifts -500 px.
                RecyclerView view = page.findViewById(R.id.recyclerView);
                view.setTranslationX(-position * pageWidth);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(1);
            }

        }
    }

}
