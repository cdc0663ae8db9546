/*
 * Shows the home list of suras, with tabs that swap in hizb and juz lists, and sends list taps,
 * the last-read card, bookmark and playlist results, search, history, launcher shortcuts and the
 * quotes dialog through openSuraBeforeInterstitial, which either opens MainActivity at once or
 * first shows a loaded interstitial and opens the passage when the ad closes or fails to show. Ads
 * and the remove-ads banner follow the subscription state that BillingService reports through
 * processIabView. A connectivity receiver, registered in onResume and unregistered in onPause,
 * loads an interstitial when the network returns. A background observable builds a shuffled
 * marquee of ayat translations and keeps the same list for the quotes dialog. EventBus carries
 * audio pause and play commands, sticky audio state, and preference changes that make onResume
 * recreate the activity.
 */
package com.selvario.quran.activities;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andremion.floatingnavigationview.FloatingNavigationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.adapters.GridAutofitLayoutManager;
import com.selvario.quran.fragments.dialogs.AutoBookmarksHistoryFragment;
import com.selvario.quran.fragments.dialogs.QuickAccessDialogFragment;
import com.selvario.quran.fragments.dialogs.RemoveAdsDialogFragment;
import com.selvario.quran.fragments.dialogs.SearchDialog;
import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.preferences.PreferenceObject;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Hizb;
import com.selvario.quran.pojo.quran.Juz;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.services.BillingService;
import com.selvario.quran.utils.AdsUtils;
import com.selvario.quran.utils.Constants;
import com.selvario.quran.utils.ScrollingTextView;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.vorlonsoft.android.rate.AppRate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Dialog callbacks for history, search and selected ayats all land here and go through
 * openSuraBeforeInterstitial. BillingService reaches the UI through processIabView, using the
 * handler that onResume sets and onStop clears.
 */
public class SuraListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, QuickAccessDialogFragment.OnQuickAccessListener, SearchDialog.OnAyatClickListener, AutoBookmarksHistoryFragment.OnAyatHistoryFragmentListener, RemoveAdsDialogFragment.OnRemoveAdsDialogListener, BillingService.IabViewHandler {

    /**
     * Request codes used to route onActivityResult. The values 2 to 5 are distinct, so each
     * returning activity matches exactly one branch.
     */
    private static final int REQUEST_INVITE = 5;
    private final int BOOKMARKS_ACTIVITY_CODE = 2;
    private final int PLAYLIST_ACTIVITY_CODE = 3;
    private RecyclerView recyclerView;
    /**
     * Selects which list the grid shows: 0 for suras, 1 for hizb and 2 for juz. The item-click
     * switch reads it to decide which adapter class to cast to, so it must always change together
     * with setAdapter, as bottomBtnClicked does.
     */
    private int adapterType;
    /**
     * Holds a loaded ad for a single use. It is set when a load succeeds and cleared after a
     * failed load, a failed show or a dismissal. While it is null, openSuraBeforeInterstitial
     * opens the passage directly.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set by onPreferenceUpdated and read in onResume, which recreates the activity when it is
     * true. onCreate resets it, so the recreated instance does not recreate again.
     */
    private boolean changeLanguage;
    /**
     * True between onResume and onPause. An interstitial is shown only while this is true;
     * otherwise the passage opens without an ad.
     */
    private boolean activityVisible;
    private Button suraBtn, hizbBtn, juzBtn;
    private View suraUnderline, hizbUnderline, juzUnderline;
    /**
     * Records whether the ad flow paused playback, so the dismissal and failure callbacks post
     * CMD_PLAY only in that case and never start audio the user had stopped.
     */
    private boolean interstitialPausedAudio;
    /**
     * selectedSura, selectedAyat and selectedView hold the pending target while the ad is on
     * screen. processAdClosed or the show-failure callback reads them afterwards.
     */
    private int selectedSura;
    private int selectedAyat;
    private View selectedView;
    private HizbListAdapter hizbListAdapter;
    private JuzListAdapter juzListAdapter;
    private SuraListAdapter suraListAdapter;
    private FloatingNavigationView mFloatingNavigationView = null;
    private BroadcastReceiver networkStateReceiver;
    /**
     * Written on the io thread by scrollingTextObservable and read on the main thread by
     * showSelectionAyatsDialog. It stays null until the first build finishes.
     */
    private volatile ArrayList<Ayat> selectionAyatsScrolling;
    private final EventBus bus = EventBus.getDefault();

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final int MAIN_ACTIVITY_CODE = 4;

    /**
     * The receiver is built once per instance, so the same object can be registered in every
     * onResume and unregistered in onPause. It forwards the active network info, which can be null
     * when offline, to onNetworkConnectionChanged.
     */
    public SuraListActivity() {
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    onNetworkConnectionChanged(netInfo);
                }
            }
        };
    }

    /**
     * Loading is asynchronous: mInterstitialAd stays null, and passages open without an ad, until
     * onAdLoaded runs. The full-screen callback is attached only to a successfully loaded ad. Each
     * call requests a new ad with a fresh request from AdsUtils.
     */
    private void initAds() {
        FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // After a failed show, the ad is dropped and the pending passage opens
                // immediately. Audio resumes if the ad flow paused it. Unlike processAdClosed, no
                // shown time is recorded.
                mInterstitialAd = null;
                openSura(selectedView, selectedSura, selectedAyat);
                if (interstitialPausedAudio) {
                    EventBus.getDefault().post(new AudioCmd(AudioCmd.CMD_PLAY));
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The field is cleared before reopening, so a later tap cannot try to show an ad
                // that has already been displayed.
                mInterstitialAd = null;
                processAdClosed();
            }
        };

        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), AdsUtils.getNewAdRequest(this),
                           new InterstitialAdLoadCallback() {
                               @Override
                               public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                   mInterstitialAd = interstitialAd;
                                   mInterstitialAd.setFullScreenContentCallback(fullScreenCallback);
                               }

                               @Override
                               public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                   mInterstitialAd = null;
                               }
                           });
    }

    /**
     * Called only on the first selection of the hizb tab, so the hizb data is not loaded until it
     * is needed. The adapter keeps the application context rather than the activity.
     */
    private void initHizAdapter() {
        Utils.log("initHizAdapter");
        hizbListAdapter = new SuraListActivity.HizbListAdapter(R.layout.item_surah_list, Arrays.asList(SuraHelper.getInstance(this).getHizb()), getApplicationContext());
        hizbListAdapter.setHasStableIds(true);
        hizbListAdapter.openLoadAnimation(4);
        hizbListAdapter.isFirstOnly(false);
    }

    private void initJuzAdapter() {
        Utils.log("initJuzAdapter");
        juzListAdapter = new SuraListActivity.JuzListAdapter(R.layout.item_surah_list, Arrays.asList(SuraHelper.getInstance(this).getJuz()), getApplicationContext());
        juzListAdapter.setHasStableIds(true);
        juzListAdapter.openLoadAnimation(3);
        juzListAdapter.isFirstOnly(false);
    }

    /**
     * Builds the sura adapter, the grid and the single item-touch listener that serves all three
     * tabs. Because the listener reads adapterType and recyclerView.getAdapter() at tap time,
     * swapping adapters does not require attaching a new listener.
     */
    private void initRecyclerView() {
        adapterType = 0;

        Sura[] suras = SuraHelper.getInstance(this).loadSurasInfo();
        List<Sura> surasList = new ArrayList<>(Arrays.asList(suras));
        // Drops the first entry of the loaded array before building the list. Taps read the sura
        // number from the row's item, not from its position, so this offset does not affect which
        // sura opens.
        surasList.remove(0);

        suraListAdapter = new SuraListAdapter(R.layout.item_surah_list, surasList, getApplicationContext());
        suraListAdapter.setHasStableIds(true);
        suraListAdapter.openLoadAnimation(5);
        suraListAdapter.isFirstOnly(false);

        recyclerView = findViewById(R.id.recyclerView);

        Utils.isTablet(this);
        // Returning false stops the grid from scrolling on its own to bring a focused or
        // requesting child fully into view.
        RecyclerView.LayoutManager layoutManager = new GridAutofitLayoutManager(this, 400) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }
        };

        recyclerView.setAdapter(suraListAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Utils.log("clicked on position: " + position);
                // The bounds check ignores stale positions. Sura rows pass -1 as the ayat, while
                // hizb and juz rows pass the ayat where that division starts.
                if (position >= 0 && position < recyclerView.getAdapter().getItemCount()) {
                    int numSura;
                    int numAyat;
                    switch (adapterType) {
                    case 0:
                        Sura sura = ((SuraListActivity.SuraListAdapter) recyclerView.getAdapter()).getItem(position);
                        numSura = sura.getNumSura();
                        numAyat = -1;

                        break;
                    case 1:
                        Hizb hizb = ((SuraListActivity.HizbListAdapter) recyclerView.getAdapter()).getItem(position);
                        numSura = hizb.getNumSura();
                        numAyat = hizb.getNumAyat();

                        break;
                    case 2:
                        Juz juz = ((SuraListActivity.JuzListAdapter) recyclerView.getAdapter()).getItem(position);
                        numSura = juz.getNumSura();
                        numAyat = juz.getNumAyat();
                        break;
                    default:
                        // adapterType is only ever set to 0, 1 or 2, so this branch is a fallback
                        // that would open 1:1.
                        numSura = 1;
                        numAyat = 1;
                        break;
                    }
                    openSuraBeforeInterstitial(null, numSura, numAyat);
                }
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.noble_quran);
        }

        mFloatingNavigationView = findViewById(R.id.fab);
        mFloatingNavigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the floating menu is swallowed, so a tap on the
                // button never crashes the activity.
                try {
                    mFloatingNavigationView.open();
                } catch (Exception ex) {

                }
            }
        });
        mFloatingNavigationView.setNavigationItemSelectedListener(this);

        // When transcription is off, the separate Arabic title view is hidden and the collapsing
        // toolbar's own title uses the Arabic face instead. If any lookup here fails, the default
        // title styling is left in place.
        try {
            CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);

            Typeface arabicFace = Utils.getFace(this, 1);
            TextView arabicTitleTxt = findViewById(R.id.arabicTitleTxt);
            arabicTitleTxt.setTypeface(arabicFace);

            if (!Utils.showTranscription(this)) {
                arabicTitleTxt.setVisibility(View.GONE);
                toolbarLayout.setCollapsedTitleTypeface(arabicFace);
                toolbarLayout.setExpandedTitleTypeface(arabicFace);
            }
        } catch (Exception ignore) {
        }

        // The quotes button opens the dialog listing the ayats currently shown in the marquee.
        View openQuotesBtn = findViewById(R.id.openQuotesBtn);
        openQuotesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionAyatsDialog();
            }
        });
    }

    /**
     * Has the same blockAds guard as processAds. Callers use it when connectivity or subscription
     * state says an ad may be needed.
     */
    private void loadInterstitial() {
        if (Constants.blockAds) {
            return;
        }
        processAds();
    }

    /**
     * Starts MainActivity for a result with MAIN_ACTIVITY_CODE. When that result arrives,
     * onActivityResult finishes this activity.
     */
    private void openSura(View view, int numSura, int numAyat) {
        Utils.log("--- openSura ---");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("numSura", numSura);
        intent.putExtra("numAyat", numAyat);
        startActivityForResult(intent, MAIN_ACTIVITY_CODE);
    }

    /**
     * Shows the ad only when ads are not blocked, an ad is loaded and the activity is visible;
     * otherwise it opens at once. Example: audio is playing and the user taps 2:255 with an ad
     * ready. The method stores 2 and 255, posts CMD_PAUSE, sets interstitialPausedAudio and shows
     * the ad. On dismissal, processAdClosed opens 2:255 and posts CMD_PLAY.
     */
    private void openSuraBeforeInterstitial(View view, int numSura, int numAyat) {
        Utils.log("openSuraBeforeInterstitial");
        // The sticky event gives the latest audio state without subscribing. It is null if no
        // state has been posted yet, and in that case no pause is sent.
        AudioState audioState = bus.getStickyEvent(AudioState.class);

        if (Constants.blockAds || mInterstitialAd == null || !activityVisible) {
            openSura(view, numSura, numAyat);
        } else {
            selectedSura = numSura;
            selectedAyat = numAyat;
            selectedView = view;

            // Pause the audio while the interstitial is shown
            if (audioState != null && audioState.isPlaying) {
                AudioCmd cmd = new AudioCmd(AudioCmd.CMD_PAUSE);
                EventBus.getDefault().post(cmd);
                interstitialPausedAudio = true;
            } else {
                interstitialPausedAudio = false;
            }

            mInterstitialAd.show(this);
        }
    }

    /**
     * Opens the stored target, records the time an interstitial was shown through AdsUtils, and
     * resumes audio only if the ad flow paused it.
     */
    private void processAdClosed() {
        openSura(selectedView, selectedSura, selectedAyat);
        AdsUtils.saveInterstitialShownTime(this);
        if (interstitialPausedAudio) {
            AudioCmd cmd = new AudioCmd(AudioCmd.CMD_PLAY);
            EventBus.getDefault().post(cmd);
        }
    }

    private void processAds() {
        if (Constants.blockAds) {
            return;
        }
        initAds();
    }

    /**
     * Runs on every resume, so the card and its listeners are set up again each time. Each
     * setOnClickListener call replaces the earlier listener instead of adding another. A stored
     * sura of -1, which is also the default when nothing is saved, hides the card.
     */
    private void processOpenLastSura() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int lastSuraNum = preferences.getInt(getString(R.string.last_sura_key), -1);
        int lastAyatNum = preferences.getInt(getString(R.string.last_ayat_key), -1);
        if (lastSuraNum > -1) {
            final ConstraintLayout linearLayout = findViewById(R.id.lastSuraLinearLayout);
            linearLayout.setVisibility(View.VISIBLE);
            TextView lastSuraText = findViewById(R.id.lastSuraTxt);
            // Example: saved sura 18 and ayat 10 fill the sura_x_ayat_x resource with 18 and 10.
            // If only the sura key exists, the ayat shows as -1.
            lastSuraText.setText(getString(R.string.sura_x_ayat_x, lastSuraNum, lastAyatNum));
            ImageButton closeBtn = findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(v -> linearLayout.setVisibility(View.GONE));

            final TextView historyBtn = findViewById(R.id.historyBtn);
            historyBtn.setOnClickListener(v -> {
                AutoBookmarksHistoryFragment fragment = AutoBookmarksHistoryFragment.newInstance();
                fragment.show(getSupportFragmentManager(), "AutoBookmarksHistoryFragment");
            });

            final Button openBtn = findViewById(R.id.openLastSuraBtn);
            // Both the button and the whole card open the same saved position through the ad flow.
            openBtn.setOnClickListener(v -> openSuraBeforeInterstitial(openBtn, lastSuraNum, lastAyatNum));

            linearLayout.setOnClickListener(v -> openSuraBeforeInterstitial(openBtn, lastSuraNum, lastAyatNum));
        } else {
            final ConstraintLayout linearLayout = findViewById(R.id.lastSuraLinearLayout);
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first extra that matches is handled, checked in this order: last sura, playlist,
     * bookmarks, then open_ayat. The last-sura shortcut defaults to 1:1, unlike the card's -1, so
     * the shortcut always opens a passage.
     */
    private void processShortcuts() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().get("launch_last_sura") != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                int lastSuraNum = preferences.getInt(getString(R.string.last_sura_key), 1);
                int lastAyatNum = preferences.getInt(getString(R.string.last_ayat_key), 1);
                openSuraBeforeInterstitial(recyclerView, lastSuraNum, lastAyatNum);
            } else if (intent.getExtras().get("launch_playlist") != null) {
                Intent intentToLaunch = new Intent(this, PlaylistActivity.class);
                startActivityForResult(intentToLaunch, PLAYLIST_ACTIVITY_CODE);
            } else if (intent.getExtras().get("launch_bookmarks") != null) {
                Intent intentToLaunch = new Intent(this, BookmarksActivity.class);
                startActivityForResult(intentToLaunch, BOOKMARKS_ACTIVITY_CODE);
            } else if (intent.getExtras().get("open_ayat") != null) {
                String surAyatNums = intent.getExtras().getString("open_ayat");

                if (surAyatNums != null) {
                    // Format is "sura:ayat"
                    String[] parts = surAyatNums.split(":");

                    // Example: "2:255" splits into "2" and "255", which gives sura 2 and ayat 255.
                    // A value without a colon, or with parts that are not numbers, throws at
                    // parts[1] or at parseInt.
                    final int numSura = Integer.parseInt(parts[0]);
                    final int numAyat = Integer.parseInt(parts[1]);

                    openSuraBeforeInterstitial(recyclerView, numSura, numAyat);
                }
            }
        }
    }

    /**
     * Pads the bottom of the tab bar by the system-bar inset, so the tab buttons are not drawn
     * under the navigation bar.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void setupWindowInsets() {
        LinearLayout typeLL = findViewById(R.id.typeLL);
        if (typeLL != null) {
            typeLL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the padding is applied only once,
                    // after the first layout pass, when root insets are available.
                    typeLL.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowInsets insets = typeLL.getRootView().getRootWindowInsets();
                        if (insets != null) {
                            WindowInsetsCompat compatInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, typeLL);
                            Insets systemBars = compatInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                            // Only the bottom padding is replaced; the left, top and right padding
                            // are kept from the layout.
                            typeLL.setPadding(typeLL.getPaddingLeft(), typeLL.getPaddingTop(), typeLL.getPaddingRight(), systemBars.bottom);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns silently if the billing client is not ready. Otherwise it asks for the remove-ads
     * subscription's details and shows the dialog with the first price it finds, or with a
     * fallback text.
     */
    private void showRemoveAdsDialog() {
        Utils.log("showRemoveAdsDialog: Starting");

        BillingService billingService = BillingService.getInstance(this);
        BillingClient billingClient = billingService.getBillingClient();

        if (!billingClient.isReady()) {
            Utils.log("showRemoveAdsDialog: BillingClient not ready");
            return;
        }

        // Query subscription product details
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();

        Utils.log("showRemoveAdsDialog: Querying product details for " + Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID);

        // The query result callback may run off the main thread, which is why both dialog paths go
        // through runOnUiThread.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            Utils.log("showRemoveAdsDialog: Response code = " + billingResult.getResponseCode());
            Utils.log("showRemoveAdsDialog: Debug message = " + billingResult.getDebugMessage());

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsResult != null) {
                List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                Utils.log("showRemoveAdsDialog: Found " + productDetailsList.size() + " products");

                for (ProductDetails productDetails : productDetailsList) {
                    Utils.log("showRemoveAdsDialog: Product ID = " + productDetails.getProductId());

                    if (productDetails.getProductId().equals(Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID)) {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList =
                            productDetails.getSubscriptionOfferDetails();

                        Utils.log("showRemoveAdsDialog: Found " + (offerDetailsList != null ? offerDetailsList.size() : 0) + " subscription offers");

                        if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                            // Only the first offer, and within it only the first pricing phase, is
                            // used for the displayed price.
                            ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(0);
                            List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();

                            Utils.log("showRemoveAdsDialog: Found " + (pricingPhases != null ? pricingPhases.size() : 0) + " pricing phases");

                            if (pricingPhases != null && !pricingPhases.isEmpty()) {
                                ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                                String price = pricingPhase.getFormattedPrice();
                                Utils.log("showRemoveAdsDialog: Price = " + price);

                                // Show dialog on main thread
                                runOnUiThread(() -> {
                                    RemoveAdsDialogFragment dialog = RemoveAdsDialogFragment.newInstance(price);
                                    dialog.show(getSupportFragmentManager(), "removeAdsDialog");
                                });
                                // This return skips the fallback. Every other path falls through
                                // to the fallback dialog: a failed query, an empty product list, a
                                // product with a different ID, no offers or no pricing phases.
                                return;
                            }
                            Utils.log("showRemoveAdsDialog: No pricing phases found");
                        } else {
                            Utils.log("showRemoveAdsDialog: No subscription offers found");
                        }
                    }
                }
            } else {
                Utils.log("showRemoveAdsDialog: Query failed or no result");
            }

            // Fallback to showing dialog with error message
            runOnUiThread(() -> {
                Utils.log("showRemoveAdsDialog: Showing dialog with fallback price");
                RemoveAdsDialogFragment dialog = RemoveAdsDialogFragment.newInstance(getString(R.string.price_unavailable_offline));
                dialog.show(getSupportFragmentManager(), "removeAdsDialog");
            });
        });
    }

    private void showRemoveAdsSnack() {
        final View removeAdsTxt = findViewById(R.id.removeAdsTxt);
        removeAdsTxt.setVisibility(View.VISIBLE);
        removeAdsTxt.setOnClickListener(v -> showRemoveAdsDialog());
    }

    /**
     * Builds a scrolling list of tappable ayat entries inside an AlertDialog, using colours taken
     * from the current theme.
     */
    private void showSelectionAyatsDialog() {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.defaultBgColor, tv, true);
        int bgColor = tv.data;
        // The same TypedValue is reused for the second attribute, so bgColor must be read from it
        // before this call overwrites it.
        theme.resolveAttribute(R.attr.defaultTextColor, tv, true);
        int textColor = tv.data;
        // First param is `width` and second parameter is `height`.
        LinearLayoutCompat.LayoutParams linearLayoutCompatParams = new LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.MATCH_PARENT
        );
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(linearLayoutCompatParams);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearLayoutCompatParams);
        linearLayout.setBackgroundColor(bgColor);

        boolean isNightTheme = Utils.isDarkTheme(this);
        // The reference line gets white in the dark theme and the primary dark colour otherwise,
        // while the translation keeps the theme's text colour.
        int textColorRes = isNightTheme ? R.color.white : R.color.colorPrimaryDark;

        scrollView.addView(linearLayout);

        // selectionAyatsScrolling is filled by scrollingTextObservable on the io thread; until then no
        // dialog opens. The dialog lists the ayats in the same shuffled order as the scrolling text.
        ArrayList<Ayat> ayats = selectionAyatsScrolling;
        if (ayats == null) {
            return;
        }
        for (Ayat ayat : ayats) {
            final int numSura = ayat.getNumSura();
            final int numAyat = ayat.getNumAyat();
            String translationText = SuraHelper.getInstance(this).getAyat(numSura, numAyat).getTranslation();
            // The reference is wrapped in the same bracket characters scrollingTextObservable uses in the
            // scrolling text.
            String aboutTxt = "\ufd3e" + getString(R.string.sura_x_ayat_x, numSura, numAyat) + "\ufd3f" + " \uD83D\uDD17";

            // Creating the spannable string
            String text = translationText + "\n\t\t" + aboutTxt;
            Spannable span = new SpannableString(text);
            // Example: a 40-character translation gets textColor over characters 0 to 39.
            // Everything from index 40 to the end, meaning the line break, the tabs and the
            // reference, gets the accent colour and italics.
            span.setSpan(new ForegroundColorSpan(textColor), 0, translationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, textColorRes)),
                         translationText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.ITALIC), translationText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView aboutTextView = new TextView(this);
            aboutTextView.setTextColor(textColor);
            aboutTextView.setText(span);
            aboutTextView.setPadding(Utils.dip2px(this, 12), Utils.dip2px(this, 10), Utils.dip2px(this, 12), Utils.dip2px(this, 20));

            // Tapping a row goes through the ad flow, like every other way to open a passage from
            // the list.
            aboutTextView.setOnClickListener(v -> openSuraBeforeInterstitial(recyclerView, numSura, numAyat));
            linearLayout.addView(aboutTextView);
        }

        int dialogTheme = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
        AlertDialog.Builder alert = new AlertDialog.Builder(SuraListActivity.this, dialogTheme)
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                    if (!isFinishing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

        alert.setView(scrollView).show();
    }

    /**
     * Runs on whichever thread subscribes, which is io in loadScrollingText. The shuffle is seeded
     * with nanoTime, so each launch gets a new order. The shuffled list is published before the
     * text is built, so the dialog and the marquee always show the same order.
     */
    private Observable<String> scrollingTextObservable() {
        return Observable.create(emitter -> {
            long seed = System.nanoTime();
            ArrayList<Ayat> ayats = Utils.getRandomAyatsSelection();
            Collections.shuffle(ayats, new Random(seed));
            selectionAyatsScrolling = ayats;
            String aboutTxtFinal = "";
            for (Ayat ayat : ayats) {
                final int numSura = ayat.getNumSura();
                final int numAyat = ayat.getNumAyat();
                String translationTxt = SuraHelper.getInstance(this).getAyat(numSura, numAyat).getTranslation();
                // Each entry is the translation, a line break with two tabs, the bracketed
                // reference, and then three line breaks before the next entry.
                aboutTxtFinal += translationTxt + "\n\t\t\ufd3e" + getString(R.string.sura_x_ayat_x, numSura, numAyat) + "\ufd3f\n\n\n";
            }

            emitter.onNext(aboutTxtFinal);
            emitter.onComplete();
        });
    }

    /**
     * Builds the text off the main thread and updates the marquee on the main thread. The
     * subscription is kept in disposables, so onDestroy can cancel a build still in progress.
     * onError is empty, so a failure leaves the marquee without text.
     */
    public void loadScrollingText() {
        disposables.add(scrollingTextObservable()
                            // Run on a background thread
                            .subscribeOn(Schedulers.io())
                            // Be notified on the main thread
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<String>() {
                                @Override
                                public void onNext(@NonNull String aboutTxt) {
                                    ScrollingTextView myTextView = findViewById(R.id.scrollingTextview);
                                    myTextView.setContinuousScrolling(true);
                                    myTextView.setSpeed(50f);
                                    myTextView.setText(aboutTxt);
                                    myTextView.setTextColor(Color.WHITE);
                                    myTextView.run();
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            }));
    }

    /**
     * Swaps the grid's adapter and adapterType together, builds the hizb and juz adapters on first
     * use, shows exactly one underline, and makes the selected label bold while the other two use
     * the same face.
     */
    public void bottomBtnClicked(View view) {
        switch (view.getId()) {
        case R.id.suraBtn:
            adapterType = 0;

            recyclerView.setAdapter(suraListAdapter);
            suraUnderline.setVisibility(View.VISIBLE);
            hizbUnderline.setVisibility(View.INVISIBLE);
            juzUnderline.setVisibility(View.INVISIBLE);

            suraBtn.setTypeface(Typeface.DEFAULT_BOLD);
            hizbBtn.setTypeface(Utils.getFace(this, 4));
            juzBtn.setTypeface(Utils.getFace(this, 4));

            break;

        case R.id.hizbBtn:
            adapterType = 1;

            if (hizbListAdapter == null) {
                initHizAdapter();
            }
            recyclerView.setAdapter(hizbListAdapter);
            suraUnderline.setVisibility(View.INVISIBLE);
            hizbUnderline.setVisibility(View.VISIBLE);
            juzUnderline.setVisibility(View.INVISIBLE);

            suraBtn.setTypeface(Utils.getFace(this, 4));
            hizbBtn.setTypeface(Typeface.DEFAULT_BOLD);
            juzBtn.setTypeface(Utils.getFace(this, 4));

            break;

        case R.id.juzBtn:
            adapterType = 2;

            if (juzListAdapter == null) {
                initJuzAdapter();
            }
            recyclerView.setAdapter(juzListAdapter);
            suraUnderline.setVisibility(View.INVISIBLE);
            hizbUnderline.setVisibility(View.INVISIBLE);
            juzUnderline.setVisibility(View.VISIBLE);

            suraBtn.setTypeface(Utils.getFace(this, 4));
            hizbBtn.setTypeface(Utils.getFace(this, 4));
            juzBtn.setTypeface(Typeface.DEFAULT_BOLD);

            break;

        default:
            break;
        }
    }

    /**
     * Starts the subscription purchase only when the billing client is ready; otherwise the
     * acceptance does nothing.
     */
    @Override
    public void onAcceptedSubscription() {
        if (BillingService.getInstance(this).getBillingClient().isReady())
            BillingService.getInstance(this).initiateSubscriptionPurchase(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.log("--- onActivityResult ---");

        if (requestCode == BOOKMARKS_ACTIVITY_CODE) {  // BOOKMARKS
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, the returned intent is expected to carry a wrapped bookmark. A
                // null bookmark after unwrapping opens nothing.
                Bookmark bookmark = Parcels.unwrap(data.getParcelableExtra("bookmark"));
                if (bookmark != null) {
                    openSuraBeforeInterstitial(recyclerView, bookmark.getNumSura(), bookmark.getNumAyat());
                }
            }
        } else if (requestCode == PLAYLIST_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                // Missing extras fall back to sura 1, ayat 1.
                int numSura = data.getIntExtra("numSura", 1);
                int numAyat = data.getIntExtra("numAyat", 1);
                openSuraBeforeInterstitial(recyclerView, numSura, numAyat);
            }
        } else if (requestCode == MAIN_ACTIVITY_CODE) {
            // This activity finishes whenever MainActivity returns, whatever the result code, and
            // billing is set up again afterwards.
            finish();
            BillingService.getInstance(this).initGoogleBilling();
        } else if (requestCode == REQUEST_INVITE) {
            // Only an unsuccessful invite result shows a message; a successful one is silent.
            if (resultCode != RESULT_OK) {
                Snackbar.make(findViewById(R.id.typeLL), R.string.invitation_send_failed, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, null).show();
            }
        }
    }

    @Override
    public void onAyatHistoryCliked(Ayat ayat) {
        openSuraBeforeInterstitial(recyclerView, ayat.getNumSura(), ayat.getNumAyat());
    }

    @Override
    public void onAyatSelected(Ayat ayat) {
        openSuraBeforeInterstitial(recyclerView, ayat.getNumSura(), ayat.getNumAyat());
    }

    /**
     * The first back press closes an open floating menu. Otherwise the default back handling runs
     * and finishAffinity also closes the other activities below this one in the task.
     */
    @Override
    public void onBackPressed() {
        if (mFloatingNavigationView != null && mFloatingNavigationView.isOpened()) {
            mFloatingNavigationView.close();
        } else {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language, transitions, bar tint and theme are applied before setContentView, so the
        // inflated views pick them up.
        Utils.changeGlobalLang(this);
        Utils.materialTransitions(this);
        Utils.lollipopBarsTint(this);
        Utils.establishTheme(this);
        setContentView(R.layout.activity_sura_list);

        // Must run before the tab buttons are used, because tab switching reads recyclerView and
        // suraListAdapter.
        initRecyclerView();

        initToolbar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setupWindowInsets();
        }
        try {
            if (!isFinishing()) {
                // Configures the rating prompt with 5 install days, 5 launches and a 15-day remind
                // interval. Any exception from the library is printed and not rethrown.
                AppRate.with(this)
                       .setInstallDays((byte) 5)
                       .setLaunchTimes((byte) 5)
                       .setRemindInterval((byte) 15)
                       .setShowLaterButton(true)
                       .setThemeResId(R.style.RateDialogLightTheme)
                       .setDebug(false)
                       .monitor();
                AppRate.showRateDialogIfMeetsConditions(this);// show dialog
            }

        } catch (Exception e) {
            System.out.println("AppRate problem : " + e);
        }
        suraUnderline = findViewById(R.id.suraUnderline);
        hizbUnderline = findViewById(R.id.hizbUnderline);
        juzUnderline = findViewById(R.id.juzUnderline);

        suraBtn = findViewById(R.id.suraBtn);
        hizbBtn = findViewById(R.id.hizbBtn);
        juzBtn = findViewById(R.id.juzBtn);

        // Runs the sura button's click handling at startup. bottomBtnClicked reads the underline
        // and button fields, which are assigned just above.
        suraBtn.performClick();
        loadScrollingText();

        // processAds reads blockAds before the line below resets it to false, so it sees whatever
        // value was left from earlier. onResume then applies the current state through
        // processIabView.
        processAds();

        changeLanguage = false;

        if (bus != null && !bus.isRegistered(this)) {
            bus.register(this);
        }

        // Shortcut extras are handled 500 ms later on the main looper, after the first layout,
        // rather than during onCreate.
        new Handler().postDelayed(this::processShortcuts, 500);
        Constants.blockAds = false;
        TextView oldVersionText = findViewById(R.id.oldVersionTxt);
        oldVersionText.setOnClickListener(v -> Utils.launchOldVersion(SuraListActivity.this));

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows the version code with a "v." prefix; for example, code 42 shows as "v.42".
            int versionNumber = pinfo.versionCode;
            final TextView appVersionTxt = findViewById(R.id.appVersionTxt);
            if (appVersionTxt != null) {
                appVersionTxt.setText("v." + versionNumber);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If audio is playing or paused, MainActivity opens directly at the audio's sura and ayat,
        // without an ad.
        if (AudioService.isRunning) {
            AudioState audioState = (bus != null) ? bus.getStickyEvent(AudioState.class) : null;
            if (audioState != null && (audioState.isPlaying || audioState.isPaused)) {
                openSura(null, audioState.sura, audioState.ayat);
            }
        }
    }

    /**
     * Unregisters from EventBus before calling super, and clears disposables so a scrolling-text
     * build still running is cancelled.
     */
    @Override
    public void onDestroy() {
        if (bus != null && bus.isRegistered(this)) {
            bus.unregister(this);
        }
        super.onDestroy();
        disposables.clear();
    }

    /**
     * Closes the floating menu before acting, so any dialog or activity opened here appears over a
     * closed menu.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (mFloatingNavigationView != null) {
            mFloatingNavigationView.close();
        }

        switch (item.getItemId()) {
        case R.id.nav_quick_access:
            QuickAccessDialogFragment fragment = QuickAccessDialogFragment.newInstance();
            fragment.show(getSupportFragmentManager(), "quick_access_dialog");
            break;
        case R.id.nav_old_version:
            Utils.launchOldVersion(this);
            break;

        case R.id.nav_contact:
            Utils.showContactUsDialog(this);
            break;

        case R.id.nav_other_apps:
            Utils.openPlayStore(this);
            break;

        case R.id.nav_share_app:
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_title));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message));
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.invitation_title)));
            break;

        case R.id.nav_bookmarks:
            Intent intent = new Intent(this, BookmarksActivity.class);
            startActivityForResult(intent, BOOKMARKS_ACTIVITY_CODE);
            break;

        case R.id.nav_playlist:
            Intent intent2 = new Intent(this, PlaylistActivity.class);
            // The floating button gets a transition name from a string resource, so the scene
            // transition into PlaylistActivity can match it as a shared element.
            View sharedView = mFloatingNavigationView;
            String transitionName = getString(R.string.sura);
            if (sharedView != null) {
                sharedView.setTransitionName(transitionName);
            }
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedView, transitionName);
            ActivityCompat.startActivityForResult(this, intent2, PLAYLIST_ACTIVITY_CODE, options.toBundle());
            break;

        case R.id.nav_search:
            SearchDialog searchDialog = SearchDialog.newInstance(1);
            searchDialog.show(getSupportFragmentManager(), "fragment_search_dialog");
            break;

        case R.id.nav_prefs:
            startActivity(new Intent(this, PreferencesActivity.class));
            break;

        case R.id.nav_remove_ads:
            // The remove-ads item does something only while ads are not blocked.
            if (!Constants.blockAds) {
                showRemoveAdsDialog();
            }
            break;

        default:
            break;
        }

        // Returns true for every item, including unknown IDs, so each selection counts as handled.
        return true;
    }

    /**
     * Every connected broadcast pulls server data. An interstitial loads only when the billing
     * client is ready and ads are not blocked, so the purchase state is known before an ad is
     * requested.
     */
    public void onNetworkConnectionChanged(NetworkInfo info) {
        if (info != null && info.isConnected()) {
            Utils.log("SuraListActivity connected... GONNA LOAD ADS");
            Utils.pullDataFromServer(this);
            if (BillingService.getInstance(this).getBillingClient().isReady()) {
                if (!Constants.blockAds) {
                    loadInterstitial();
                }
            }
        } else {
            Utils.log("SuraListActivity not connected");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;

        if (networkStateReceiver != null) {
            // Pairs with the registration at the end of onResume, so the receiver is active only
            // while the activity is in the foreground.
            unregisterReceiver(networkStateReceiver);
        }
    }

    /**
     * Any update that carries at least one modified key sets changeLanguage, so the next onResume
     * recreates the activity. The lang_key comparison only adds a log line.
     */
    @Subscribe
    public void onPreferenceUpdated(PreferenceObject prefObject) {
        Utils.log("SurasListActivity --- onPreferenceUpdated");
        if (prefObject != null && prefObject.getModifiedKeys() != null) {
            for (String key : prefObject.getModifiedKeys()) {
                if (key.equals(getString(R.string.lang_key))) {
                    Utils.log("SurasListActivity --- lang key");
                }
                changeLanguage = true;
                break;
            }
        }
    }

    /**
     * Marks the activity visible, starts a purchase query, attaches this activity as the billing
     * view handler, and applies the current blockAds value at once, so the UI is set before the
     * query answers.
     */
    @Override
    public void onResume() {
        activityVisible = true;
        BillingService.getInstance(SuraListActivity.this).queryPurchases();
        BillingService.getInstance(this).setIabViewHandler(this);
        processIabView(Constants.blockAds);
        Utils.processScreenRotation(this);

        // recreate is only scheduled here, so the rest of onResume still runs on this instance.
        if (changeLanguage) {
            recreate();
        }

        super.onResume();

        processOpenLastSura();
        // Registered on every resume, matching the unregister in onPause.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onSearchAyatClick(Ayat ayat) {
        openSuraBeforeInterstitial(recyclerView, ayat.getNumSura(), ayat.getNumAyat());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching the handler stops billing callbacks from updating a stopped activity.
        BillingService.getInstance(this).setIabViewHandler(null);
    }

    @Override
    public void processIabView(boolean subscription) {
        Utils.log("processIabView: " + subscription);

        // Runs on the UI thread, because BillingService may call this from another thread.
        runOnUiThread(() -> {
            if (mFloatingNavigationView != null) {
                android.view.Menu menu = mFloatingNavigationView.getMenu();
                if (menu != null) {
                    MenuItem removeAdsItem = menu.findItem(R.id.nav_remove_ads);
                    // The remove-ads menu item is visible only when the user is not subscribed.
                    removeAdsItem.setVisible(showRemoveAdsBanner(subscription));
                }
            }

            if (showRemoveAdsBanner(subscription)) {
                Utils.log("subscription: NOT subscribed ");
                loadInterstitial();
                showRemoveAdsSnack();

                final View removeAdsTxt = findViewById(R.id.removeAdsTxt);
                removeAdsTxt.setVisibility(View.VISIBLE);

                // Both axes animate through 0, 0.7, 0.5, 0.7 and 1.0 over 1000 ms, so the banner
                // pops in with a small bounce.
                ObjectAnimator.ofFloat(removeAdsTxt, "scaleX", 0.0f, 0.7f, 0.5f, 0.7f, 1.0f).setDuration(1000).start();
                ObjectAnimator.ofFloat(removeAdsTxt, "scaleY", 0.0f, 0.7f, 0.5f, 0.7f, 1.0f).setDuration(1000).start();
            } else {
                Utils.log("subscription: subscribed");
                final View removeAdsTxt = findViewById(R.id.removeAdsTxt);
                // INVISIBLE hides the banner but keeps its space in the layout.
                removeAdsTxt.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The banner and ads apply exactly when there is no subscription.
     */
    private boolean showRemoveAdsBanner(boolean subscription) {
        return (!subscription);
    }

    public static class SuraListAdapter extends BaseQuickAdapter<Sura, BaseViewHolder> {

        private Typeface arabicFace;
        private boolean showTranscription;
        private boolean isArabicTitle;
        private Context context;

        /**
         * Reads the Arabic face, transcription and title settings once, at construction. Changing
         * those settings only takes effect with a new adapter, for example after recreate.
         */
        public SuraListAdapter(int layoutResId, List data, Context context) {
            super(layoutResId, data);
            arabicFace = Utils.getFace(context, 0);
            showTranscription = Utils.showTranscription(context);
            isArabicTitle = Utils.isTitleArabic(context);
            this.context = context.getApplicationContext();
        }

        @Override
        public void convert(BaseViewHolder helper, Sura item) {
            // Example for sura 2: with transcription on, the row reads "2 - " followed by the
            // transcription name and the Arabic name in parentheses; with it off, it reads "2 - "
            // followed by the Arabic name only.
            helper
                .setText(R.id.transcription_sura,
                         showTranscription ? item.getNumSura() + " - " + item.getTranscriptionName() + " (" + item.getArabicName() + ")" :
                             item.getNumSura() + " - " + item.getArabicName())
                .setText(R.id.translation_sura, item.getTranslationName())
                .setText(R.id.sura_len, context.getString(R.string.x_ayats, item.getSuraLen()));
        }

        /**
         * With stable IDs turned on, an item's ID is its position, which stays valid because the
         * list never changes after construction.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Visibility and typeface are set once, when the holder is created, not on every bind. The
         * Arabic-title setting therefore hides the translation line in every row.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
            TextView translation = holder.itemView.findViewById(R.id.translation_sura);
            TextView transcription = holder.itemView.findViewById(R.id.transcription_sura);

            if (isArabicTitle) {
                translation.setVisibility(View.INVISIBLE);
            }
            transcription.setTypeface(arabicFace);

            return holder;
        }
    }

    public static class HizbListAdapter extends BaseQuickAdapter<Hizb, BaseViewHolder> {

        private Typeface arabicFace;
        private Context context;

        public HizbListAdapter(int layoutResId, List data, Context context) {
            super(layoutResId, data);
            arabicFace = Utils.getFace(context, 0);
            this.context = context.getApplicationContext();
        }

        @Override
        public void convert(BaseViewHolder helper, Hizb item) {
            // Shows the hizb's Arabic label and its range. Example: a hizb from 2:142 to 2:202
            // reads "2:142 ➠ 2:202". The verse-count line is hidden.
            helper
                .setText(R.id.transcription_sura,
                         context.getString(R.string.hizb_x_arabic, item.getNumHizb()))
                .setText(R.id.translation_sura,
                         item.getNumSura() + ":" + item.getNumAyat() + " ➠ " + item.getNumSuraEnd() + ":" + item.getNumAyatEnd())
                .setVisible(R.id.sura_len, false)
                .setTypeface(R.id.transcription_sura, arabicFace);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static class JuzListAdapter extends BaseQuickAdapter<Juz, BaseViewHolder> {

        private Typeface arabicFace;
        private Typeface arabicFace2;
        private Context context;

        public JuzListAdapter(int layoutResId, List data, Context context) {
            super(layoutResId, data);
            arabicFace = Utils.getFace(context, 0);
            arabicFace2 = Utils.getFace(context, 0);
            this.context = context.getApplicationContext();
        }

        @Override
        public void convert(BaseViewHolder helper, Juz item) {
            // The verse-count line is reused to show the juz's Arabic and translated name in the
            // Arabic face.
            helper
                .setText(R.id.transcription_sura,
                         context.getString(R.string.juz_x_arabic, item.getNumJuz()))
                .setText(R.id.translation_sura,
                         item.getNumSura() + ":" + item.getNumAyat() + " ➠ " + item.getNumSuraEnd() + ":" + item.getNumAyatEnd())
                .setText(R.id.sura_len, item.getArabicName() + " - " + item.getTranslationName())
                .setTypeface(R.id.transcription_sura, arabicFace)
                .setTypeface(R.id.sura_len, arabicFace2);
        }

        @Override
        public long getItemId(int position) {
            // As in the other adapters, the ID is the position in a list that is fixed after
            // construction.
            return position;
        }
    }
}
