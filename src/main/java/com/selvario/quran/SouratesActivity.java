/*
 * Shows the surahs as pages of a ViewPager, one page per zero-based surah index, with a scrolling
 * tab strip, audio buttons and a slide-in sidebar menu. Most reading and audio work is delegated
 * to mPagerAdapter, while this activity keeps currentSurah in step with the selected page and
 * saves the reading position to SharedPreferences. Sidebar entries open dialogs (bookmarks, audio
 * options, quick access, surah info, contact) or child activities, and their results come back
 * through onActivityResult under request codes 15 (storage directory), 23 (search) or anything
 * else (preferences). Reciter, fonts, language, top panel and rotation come from preferences read
 * in onCreate and re-read when the preferences screen returns. onPause posts a notification when
 * audio keeps playing in the background, and onResume removes it.
 */
package com.selvario.quran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.selvario.quran.adapters.BookmarksListAdapter;
import com.selvario.quran.adapters.LeftMenuListAdapter;
import com.selvario.quran.adapters.ScrollingTabsAdapter;
import com.selvario.quran.adapters.SimplePagerAdapter;
import com.selvario.quran.downloader.DownloadService;
import com.selvario.quran.downloader.QuranDownloader;
import com.selvario.quran.utils.AnimationLayout;
import com.selvario.quran.utils.AyatPartV2;
import com.selvario.quran.utils.FileBrowserActivity;
import com.selvario.quran.utils.SavedState;
import com.selvario.quran.utils.Sura;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SouratesActivity extends Activity implements AnimationLayout.Listener {

	/**
	 * Shared by createNotify and cancelNotify, so the cancel in onResume removes exactly the
	 * notification posted in onPause.
	 */
	public static final int ID_NOTIFICATION = 27141988;
    private SharedPreferences prefs;
    private ImageView playBtn;
    private ImageView stopBtn;
    private ImageView prevBtn;
    private ImageView nextBtn;
    private ImageView indicBtn;
    private TextView reciterIndicTxt;
    /**
     * Reciter read at creation. onActivityResult compares it with the stored preference to decide
     * whether the audio index must be reloaded.
     */
    private String reciter;
    private ListView lvLeftMenu;
    private AnimationAdapter leftMenuAnimAdapter;
    private LeftMenuListAdapter leftMenuAdapter;
    private TabsAdapter mScrollingTabsAdapter;
    private ViewPager mPager;
    private SimplePagerAdapter mPagerAdapter;
    private ScrollingTabsView mScrollingTabs;
    /**
     * Sliding sidebar container. This activity is registered as its listener in initSideBar and
     * drives it from the menu key, the back key and content touches.
     */
    protected AnimationLayout mLayout;
    protected String[] mStrings;
    protected BookmarksListAdapter bookmarksAdapter;
    private GlobalScope globalScope;
    /**
     * The same list object is handed to mPagerAdapter and to bookmarksAdapter in initSideBar. The
     * bookmark click handler reads it by list position, so its order must match the order the
     * adapter displays.
     */
    protected ArrayList<AyatPartV2> favorites;
    private Typeface face;
    private Typeface faceTitle;
    private Typeface faceTranscription;
    private Typeface faceHindi;
    private Typeface faceBangla;
    /**
     * Fixed slots: 0 Arabic text font (from preferences), 1 title, 2 transcription, 3 Hindi, 4
     * Bangla. The pager adapter receives the whole array and surahTitle uses slot 1.
     */
    private Typeface[] tabTypefaces;
    /**
     * Refreshed from the "audiobackground" preference on every onPause.
     */
    private boolean isAudioBackground = false;
    private LinearLayout layoutTopPanel;
    private TextView repeatIndic;
    private TextView repeatIndicTxt;
    /**
     * Zero-based surah index that equals the pager page index. User-facing numbers are
     * currentSurah + 1, e.g. index 0 is shown as surah 1.
     */
    private int currentSurah;
    private TextView surahTitle;
    private TelephonyManager telephonyManager;
    private CallStateListener callListener;
    private AdView adView;
    /**
     * Ayat to show at the top of the page. It comes from the launching intent and is re-captured
     * before the preferences screen opens.
     */
    private int topAyat;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sourates);
        
        globalScope = new GlobalScope(this);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
        reciter = prefs.getString("reciters", GlobalScope.DEFAULT_RECITER);
        
        // The launching intent must carry extras; getExtras() returns null when it has none, and
        // these calls would then fail.
        currentSurah = getIntent().getExtras().getInt("selectedSurah");
        topAyat = getIntent().getExtras().getInt("selectedAyat");
        
        String faceName = prefs.getString("arabicfont", "1.ttf");
        
        // Only these bundled font assets are accepted. Any other stored value is replaced by 1.ttf
        // and committed, so later reads of "arabicfont" in setLanguageOnStart and changeLanguage
        // get a valid asset name.
        if (!faceName.equals("1.ttf")&&!faceName.equals("2.ttf")&&!faceName.equals("3.ttf")&&!faceName.equals("4.ttf")&&!faceName.equals("gabrielle.ttf")){
        	faceName = "1.ttf";
        	SharedPreferences.Editor edit = prefs.edit();
        	edit.putString("arabicfont", faceName);
        	edit.commit();
        }
        // Each font below falls back to the system sans-serif face if the asset cannot be loaded,
        // so every slot of tabTypefaces is non-null.
        try { 
        	face = Typeface.createFromAsset(getAssets(), faceName);
        } catch (Exception e) {
        	Log.e("", "error building arabic typeface... Loading default");
        	face = Typeface.SANS_SERIF;
        }
        try { 
        	faceTitle = Typeface.createFromAsset(getAssets(), "gabrielle.ttf");
        } catch (Exception e) {
        	Log.e("", "error building title typeface... Loading default");
        	faceTitle = Typeface.SANS_SERIF;
        }
        try { 
        	faceTranscription = Typeface.createFromAsset(getAssets(), "1.ttf");
        } catch (Exception e) {
        	Log.e("", "error building transcription typeface... Loading default");
        	faceTranscription = Typeface.SANS_SERIF;
        }
        try { 
        	faceHindi = Typeface.createFromAsset(getAssets(), "mangal.ttf");
        } catch (Exception e) {
        	Log.e("", "error building Hindi typeface... Loading default");
        	faceHindi = Typeface.SANS_SERIF;
        }
        try { 
        	faceBangla = Typeface.createFromAsset(getAssets(), "SolaimanLipiSaif.ttf");
        } catch (Exception e) {
        	Log.e("", "error building Bangla typeface... Loading default");
        	faceBangla = Typeface.SANS_SERIF;
        }
        tabTypefaces = new Typeface[5];
        tabTypefaces[0] = face;
        tabTypefaces[1] = faceTitle;
        tabTypefaces[2] = faceTranscription;
        tabTypefaces[3] = faceHindi;
        tabTypefaces[4] = faceBangla;
        // Runs after tabTypefaces is allocated because it overwrites slot 0 with the preferred
        // Arabic font.
        setLanguageOnStart();
        
        // The surah list is static and loaded only once per process. Later activity instances
        // reuse it until changeLanguage reloads it.
        if (GlobalScope.SURAS == null) GlobalScope.SURAS = globalScope.getSuras();

        
        // Must run before the pager adapter is built: the adapter receives these button and text
        // views, and surahTitle is looked up here before it is styled below.
        initAudioBtns();
        
        mPagerAdapter = new SimplePagerAdapter(this, GlobalScope.SURAS, tabTypefaces, 
        		currentSurah, topAyat, playBtn, stopBtn, indicBtn, repeatIndic, repeatIndicTxt, reciterIndicTxt);
        
        // Returns the object a previous instance produced in onRetainNonConfigurationInstance,
        // such as after a rotation, or null on a fresh start.
        mPagerAdapter.setSavedState((SavedState) getLastNonConfigurationInstance());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(currentSurah);
        // Keeps one neighbour page on each side alive, so swiping to an adjacent surah does not
        // rebuild it.
        mPager.setOffscreenPageLimit(1);
        mPager.setPageMargin(25);
        mPagerAdapter.setPager(mPager);
        
        mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
        mScrollingTabsAdapter = new ScrollingTabsAdapter(this, GlobalScope.SURAS, face);
        mScrollingTabs.setAdapter(mScrollingTabsAdapter);
        mScrollingTabs.setViewPager(mPager);
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Uses currentSurah before it is overwritten two lines below, so the audio of the
				// page being left is stopped, not the audio of the new page.
				mPagerAdapter.stopAudio(currentSurah);
				mPagerAdapter.setCurrentPage(position);
				mScrollingTabs.onPageSelected(position);
				currentSurah = position;
				refreshSurahTitle();
				automaticBookmark();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Fires on every scroll frame, so each swipe commits the bookmark preferences many
				// times.
				automaticBookmark();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        // Slot 1 is the title font loaded from gabrielle.ttf.
        surahTitle.setTypeface(tabTypefaces[1]);
        refreshSurahTitle();
        
        // init BookmarksListAdapter and apply changes
        initSideBar();
        
		// Listens for phone call state so audio can be paused when a call rings. The registration
		// is removed in onStop.
		callListener = new CallStateListener();
		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        
		// The banner becomes visible only after onAdLoaded fires, so a failed load leaves it at
		// its layout visibility.
		adView = (AdView)this.findViewById(R.id.adView);
		// Requests from the emulator and from the listed device IDs receive test ads instead of
		// live ones.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("EBD1AC99E1278FBC9345D81EE8DAE4F2")
		.addTestDevice("C90CAC1D3F73E350DF054F073BAA3457")
		.addTestDevice("9BE767C03A11E1AE6E04E031E0E50A2E")
		.addTestDevice("443F611CF3FF490907E3BA202993D909")
		.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		    	adView.setVisibility(View.VISIBLE);
		    }
		});
    }

    /**
     * Rafraichit le titre de la sourate courante en fonction de la langue d'affichage des traductions 
     */
	@SuppressLint("DefaultLocale")
    private void refreshSurahTitle(){
    	// Shows the translated title when the current locale language is in the supported
    	// translation set, otherwise the default title, always for currentSurah.
    	String lang  = getResources().getConfiguration().locale.getLanguage();
        if (globalScope.langValuesSupported(lang)) {
        	surahTitle.setText(globalScope.getSurahTitleTrans(currentSurah));
        } else {
        	surahTitle.setText(globalScope.getSurahTitle(currentSurah));
        }
    }
    
    /**
     * Every handler forwards to mPagerAdapter, which is assigned only after this method returns.
     * This works because the listeners read the field at click time, not when they are created.
     */
    private void initAudioBtns() {

        playBtn = (ImageView) findViewById(R.id.playButton);
        stopBtn = (ImageView) findViewById(R.id.stopButton);
        prevBtn = (ImageView) findViewById(R.id.previousButton);
        nextBtn = (ImageView) findViewById(R.id.nextButton);
        indicBtn = (ImageView) findViewById(R.id.audioIndicButton);
        reciterIndicTxt = (TextView) findViewById(R.id.reciterNameIndicTxt);
        repeatIndic = (TextView) findViewById(R.id.repeatIndic);
        repeatIndicTxt = (TextView) findViewById(R.id.repeatIndicTitle);
        surahTitle = (TextView) findViewById(R.id.surahTitle);
        
        // desactive les sons sur appui des boutons
        playBtn.setSoundEffectsEnabled(false);
        stopBtn.setSoundEffectsEnabled(false);
        prevBtn.setSoundEffectsEnabled(false);
        nextBtn.setSoundEffectsEnabled(false);
        indicBtn.setSoundEffectsEnabled(false);

        playBtn.setOnClickListener(new OnClickListener() { 
			@Override
        	public void onClick(View v) { mPagerAdapter.playBtnClicked(); }});
        
        stopBtn.setOnClickListener(new OnClickListener() { 
			@Override
        	public void onClick(View v) { mPagerAdapter.stopBtnClicked(); }});
       
        prevBtn.setOnClickListener(new OnClickListener() { 
			@Override
        	public void onClick(View v) { mPagerAdapter.prevBtnClicked(); }});
       
        nextBtn.setOnClickListener(new OnClickListener() { 
			@Override
        	public void onClick(View v) { mPagerAdapter.nextBtnClicked(); }});

        indicBtn.setOnClickListener(new OnClickListener() { 
			// The indicator view passes itself so the adapter can change its image or state.
			@Override
        	public void onClick(View v) { mPagerAdapter.indicBtnClicked(indicBtn); }});

        reciterIndicTxt.setOnClickListener(new OnClickListener() { 
			@Override
        	public void onClick(View v) { mPagerAdapter.showRecitersDialog(); }});
    }

    /*
     * Mets à jour automatiquement le signet lorsqu'on change de sourate
     */
    public void automaticBookmark(){
    	// Saves the adapter's current surah and ayat as "lastSura"/"lastAyat". commit() writes
    	// synchronously, and this runs on page change, on every scroll callback and in onPause.
    	SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("lastSura", mPagerAdapter.getCurrentSurah());
		edit.putInt("lastAyat", mPagerAdapter.getCurrentAyat());
        edit.commit();
    }
    
    /**
     * Override the activity's onRetainNonConfigurationInstance() method to save states
     * in order to restore them after a configuration change : rotation or language change...
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Dismiss the dialog so we don't leak any of its window.
    	bookmarksAdapter.closeDialog();
        // Save state and return state as it is passed to the new activity
        return bookmarksAdapter.getSaveState(mPagerAdapter.getSavedState());
    }
    
    /**
     * Called from onCreate and again from changeLanguage. Each call re-reads favorites, creates a
     * new bookmarks adapter and rebuilds the menu labels in the current locale. It also reapplies
     * the top panel and rotation preferences.
     */
    private void initSideBar() {

        // affichage / masquage de la barre d'infos en haut de l'écran
        favorites = globalScope.getFavorites(false);
        // The pager adapter is given the freshly loaded list, so both adapters keep sharing one
        // list after a rebuild.
        mPagerAdapter.setFavorites(favorites);
        layoutTopPanel = (LinearLayout) findViewById(R.id.topPanel);
        
        mLayout = (AnimationLayout) findViewById(R.id.animation_layout);
        mLayout.setListener(this);

        // récupération des dimensions de l'écran
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // la largeur de la barre latérale est réglée à 2/3 de l'écran
        LinearLayout ll = (LinearLayout) findViewById(R.id.animation_layout_sidebar);
        
        // Sidebar width is two thirds of the screen width, e.g. 1080 px wide gives (int)(1080 /
        // 1.5) = 720 px.
        LayoutParams layoutSlide = new LinearLayout.LayoutParams((int) (width/1.5), LayoutParams.FILL_PARENT);
        ll.setLayoutParams(layoutSlide);
        bookmarksAdapter = new BookmarksListAdapter(this, favorites);
        
        lvLeftMenu = (ListView) findViewById(R.id.lvLeftMenu);
    	
    	// The order of this array defines the positions the click switch below relies on;
    	// reordering it requires renumbering the cases.
    	String[] tab = {getString(R.string.pref_menu), getString(R.string.bookmarks), getString(R.string.audio), getString(R.string.search), getString(R.string.quick_access), getString(R.string.contact_menu), getString(R.string.otherapps_menu), getString(R.string.info_menu)};
    	
    	leftMenuAdapter = new LeftMenuListAdapter(this, new ArrayList<String>(Arrays.asList(tab)));
    	// The scale-in animation wrapper is used only on API 8 and above; older versions get the
    	// plain adapter.
    	if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.FROYO) {
    		leftMenuAnimAdapter = new ScaleInAnimationAdapter(leftMenuAdapter);
    		leftMenuAnimAdapter.setAbsListView(lvLeftMenu);
    	    lvLeftMenu.setAdapter(leftMenuAnimAdapter);
    	} else {
    		lvLeftMenu.setAdapter(leftMenuAdapter);
    	}
    	
    	lvLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position){
				case 0: // preferences
					// Request code 0 lands in the final else branch of onActivityResult, which
					// reapplies reciter, language, panel and rotation settings.
					topAyat = mPagerAdapter.getTopAyat(currentSurah);
					Intent prefsAct = new Intent(SouratesActivity.this, Preferences.class);
			        startActivityForResult(prefsAct, 0);
					break;
					
				case 1: // bookmarks
					showBookmarksDialog();
					break;

				case 2: // menu audio
					openAudioDialog();
					break;
					
				case 3: // search
					openSearchDialog();
					break;
					
				case 4: // quick access
					showQuickAccessDialog();
					break;
				
				case 5: // contact
					AlertDialog.Builder mailDialog = new AlertDialog.Builder(SouratesActivity.this);
					mailDialog.setTitle(getResources().getString(R.string.contact_title));
					mailDialog.setMessage(getResources().getString(R.string.contact_text));
					mailDialog.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Builds a suffix of the form " (v.<versionName> build <versionCode>
							// API <sdk>)" for the mail subject. It stays "--" if the package
							// lookup throws.
							int currentapiVersion = android.os.Build.VERSION.SDK_INT;
							String version = "--";
							try {
								PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								version = " (v."+pInfo.versionName+" build "+pInfo.versionCode+" API "+currentapiVersion+")";
							} catch (NameNotFoundException e) {}

							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							String[] recipients = {"contact@mail.example"};
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "***"+getString(R.string.app_name)+version+"***");
							try {
								// A chooser lets the user pick a mail app. Any failure to start it
								// is only logged.
								startActivity(Intent.createChooser(emailIntent, "Sending email…"));
							} catch (Exception e) {
								Log.e("", "Error sending mail");
								e.printStackTrace();
							}
						}
					});
					mailDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}});
					mailDialog.show();
					break;
				
				case 6: // autres applis
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:example.publisher"));
			        startActivity(browserIntent);
					break;
					
				case 7: // surah info
					openSurahInfoDialog();
					break;
				
				default:
					break;
				}
				
			}
		});
        // Restores the bookmark adapter's retained state after a configuration restart; the value
        // is null on a fresh start.
        bookmarksAdapter.setSavedState((SavedState) getLastNonConfigurationInstance());
        // The top panel is shown unless the user turned "topPanel" off; the default is shown.
        boolean showTopPanel = prefs.getBoolean("topPanel", true);
        
        if (showTopPanel) {
        	layoutTopPanel.setVisibility(View.VISIBLE);
        } else {
        	layoutTopPanel.setVisibility(View.GONE);
        }
        
        // With "autorotation" on (the default), orientation follows the sensor; otherwise the
        // sensor is ignored.
        boolean screenRotation = prefs.getBoolean("autorotation", true);
        if (screenRotation){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
    
    /*
     * Menu animé sur le coté pour la gestion de tout ce qui tourne autour de l'audio
     */
    private void openAudioDialog(){
    	
    	// A borderless dialog holding only a list of audio actions. Each action closes the sidebar
    	// and dismisses the dialog; only the storage-directory action can leave the sidebar open.
    	final Dialog dialog = new Dialog(SouratesActivity.this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCanceledOnTouchOutside(true);
    	
    	ListView lv = new ListView(this);
    	lv.setBackgroundResource(R.drawable.lib_ref2);
    	
    	// Array order matches the case numbers in the click switch below.
    	String[] options = {getString(R.string.audio_manager), getString(R.string.repeat_sura), getString(R.string.repeat_ayat), getString(R.string.play_all_suras), getString(R.string.reciters), getString(R.string.change_storage_dir)};
    
    	// A zero cache colour hint is transparent, so the list does not paint a solid colour over
    	// its background drawable while scrolling.
    	lv.setCacheColorHint(0);
    	lv.requestFocus(0);
    	
    	lv.setAdapter(new ArrayAdapter<String>(this, R.layout.audio_option_listview_item, options));
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				switch(position){
				case 0: // Audio manager
					startActivity(new Intent(SouratesActivity.this, QuranDownloader.class));
					mLayout.closeSidebar();
					dialog.dismiss();
					break;

				case 1: // repeter sourate
					mPagerAdapter.showRepeatSuraDialog();
					mLayout.closeSidebar();
					dialog.dismiss();
					break;

				case 2: // repeter verset
					mPagerAdapter.showRepeatAyatDialog();
					mLayout.closeSidebar();
					dialog.dismiss();
					break;
					
				case 3: // toutes sourates
					mPagerAdapter.showPlayAllSurasDialog();
					mLayout.closeSidebar();
					dialog.dismiss();
					break;
					
				case 4: // Reciters
					mPagerAdapter.showRecitersDialog();
					mLayout.closeSidebar();
					dialog.dismiss();
					break;
					
				case 5: // changer repertoire de stockage des mp3
			    	// The storage folder cannot change while a download runs. The user gets a
			    	// toast, the dialog still closes, and the sidebar stays open.
			    	if (DownloadService.isDownloading) {
			        	Toast.makeText(SouratesActivity.this, getString(R.string.try_dl_finished), Toast.LENGTH_LONG).show();
			        } else {
			        	String startDir = globalScope.getRep();
			    		// Opens the directory picker at the current audio folder. Its answer
			    		// returns under request code 15 in onActivityResult with the key
			    		// "...directoryPathRet".
			    		Intent fileExploreIntent = new Intent("com.selvario.quran.utils.androidfilebrowser.SELECT_DIRECTORY_ACTION", null, SouratesActivity.this, FileBrowserActivity.class);
			    		fileExploreIntent.putExtra("com.selvario.quran.utils.androidfilebrowser.directoryPath", startDir);
			    		startActivityForResult(fileExploreIntent, 15);
			    		mLayout.closeSidebar();
			    	}
		    		dialog.dismiss();
		            break;
		            
				default:
					break;
				}
			}
		});
    	
    	// A transparent window background leaves only the list's own drawable visible around the
    	// items.
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	dialog.addContentView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	dialog.show();
    }
    
    private void openSearchDialog() {
		Intent searchAct = new Intent(this, SearchActivity.class);
		searchAct.putExtra("requestCode", 23);
		// Code 23 is sent both as an extra and as the request code. The search result comes back
		// in onActivityResult as "selectedSurah"/"selectedAyat".
		startActivityForResult(searchAct, 23);
	}

	/*
     * Dialog d'affichage des infos sur la sourate courante
     */
    private void openSurahInfoDialog(){
    	// Fills a dialog with the current surah's name and details. The details text is a format
    	// pattern from globalScope that receives six localized labels in the order given below,
    	// then is rendered as HTML.
    	final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.surah_info_dialog); 
        
		TextView txt = (TextView) dialog.findViewById(R.id.selected_surah_info);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.selected_surah_title);
		Button btn = (Button) dialog.findViewById(R.id.selected_surah_button);
		
		txtTitle.setText(globalScope.getSurahName(currentSurah));
		
        txt.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
        
        String param1, param2, param3, param4 = "";
		String param5, param6;
		param1 = getString(R.string.name_position);
		param2 = getString(R.string.surah);
		param3 = getString(R.string.number_verses);		
		param4 = getString(R.string.type_sura);
		// Only the exact value "MECCAN" selects the Meccan label; any other type string is shown
		// as Medinan.
		if (globalScope.getSurahType(currentSurah).equals("MECCAN")) {
			param5 = getString(R.string.meccan);	
		}
		else {
			param5 = getString(R.string.madani);
		}
		param6 = getString(R.string.order_revelation);
		
		// String.format fills placeholders in argument order and ignores unused trailing
		// arguments, so the pattern may use fewer than six.
		String txtFormatted = String.format(globalScope.getSurahInfos(currentSurah), param1, param2, param3, param4, param5, param6);
		// The formatted pattern is parsed as HTML, so tags in the stored info text become styling.
		txt.setText(Html.fromHtml(txtFormatted), TextView.BufferType.SPANNABLE);

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
    }
    
    /**
     * Shows bookmarks sorted by surah order each time it opens. Tapping one jumps the pager to
     * that surah and selects the ayat.
     */
    private void showBookmarksDialog(){
    	final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bookmarks);
      	dialog.setCanceledOnTouchOutside(true);
      	
        bookmarksAdapter.sortBookmarksByOrder();
        ListView mList = (ListView) dialog.findViewById(R.id.sidebar_list);
    	mList.setAdapter(bookmarksAdapter);
        mList.setScrollingCacheEnabled(false);
        mList.setOnItemClickListener(new OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	    AyatPartV2 ayat = favorites.get(position);
        	    mLayout.closeSidebar();
        		// ViewPager calls onPageSelected only when the page actually changes, so
        		// setCurrentPage is also called directly to cover a bookmark on the page already
        		// shown.
        		mPager.setCurrentItem(ayat.getSurahNumber());
        		mPagerAdapter.setCurrentPage(ayat.getSurahNumber());
        		mPagerAdapter.selectAyat(ayat.getSurahNumber(), ayat.getAyatNumber());
        		dialog.dismiss();
        	}
        });
        
        LinearLayout nbll = (LinearLayout) dialog.findViewById(R.id.no_bookmark_ll);
        LinearLayout btnll = (LinearLayout) dialog.findViewById(R.id.sortBookmarkLl);
        // With no bookmarks, the "none" message is shown and the sort buttons are hidden.
        if (favorites.size()==0){
        	nbll.setVisibility(View.VISIBLE);
        	btnll.setVisibility(View.GONE);
        } else {
        	nbll.setVisibility(View.GONE);
        	btnll.setVisibility(View.VISIBLE);
        }

        Button btnDate = (Button) dialog.findViewById(R.id.sortDateBookmark);
        Button btnOrder = (Button) dialog.findViewById(R.id.sortNumberBookmark);
        
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Re-sorts the shared list, then notifies the adapter so the open list redraws in
            	// the new order.
            	bookmarksAdapter.sortBookmarksByDate();
            	bookmarksAdapter.notifyDataSetChanged();
            }
        });
        
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	bookmarksAdapter.sortBookmarksByOrder();
            	bookmarksAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }
    
    /**
     * Chooses the UI language: the device language if supported, else "en". A saved "lang"
     * preference, when present, overrides both. For example, an unsupported device language with
     * no saved preference gives "en".
     */
    @SuppressWarnings("deprecation")
    private void setLanguageOnStart() {
    	String lang  = getResources().getConfiguration().locale.getLanguage();
        if (!globalScope.langSupported(lang)) { lang = "en"; }
    	
    	String savedLang = prefs.getString("lang", "nolang");
    	if (!savedLang.equals("nolang")) { lang = savedLang; }
    	
        // définit la police arabe
		face = Typeface.createFromAsset(getAssets(), prefs.getString("arabicfont", "1.ttf"));
		tabTypefaces[0] = face;
		
        Locale locale = new Locale(lang); 
        // Sets the process-wide default locale and the base context's resource configuration, so
        // strings loaded afterwards come from the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());  
        
    	// langentries and langvalues are parallel arrays. The title uses the display entry whose
    	// value matches the chosen code, and no match leaves the title unchanged.
    	String[] langentries = getResources().getStringArray(R.array.langentries);
		String[] langvalues = getResources().getStringArray(R.array.langvalues);
		for (int i=0;i<langvalues.length;i++){
			if (lang.equals(langvalues[i])) {
				setTitle((getString(R.string.app_name)+" - "+langentries[i]));
				break;
			}
		}
    }
    
    @SuppressWarnings("deprecation")
    private void changeLanguage(){
    	String lang  = getResources().getConfiguration().locale.getLanguage();
        if (!globalScope.langSupported(lang)) { lang = "en"; }

    	SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lang", lang);
        edit.commit();
        
        Locale locale = new Locale(lang); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());  
        // Reloads the static surah list after the new locale is applied, replacing the list cached
        // in onCreate.
        GlobalScope.SURAS = globalScope.getSuras();
        
        // The shared translation object may not exist yet; it is updated only when present.
        if (GlobalScope.translation!=null) GlobalScope.translation.updateLang();
        // Rebuilding the sidebar re-creates the menu labels in the new language and a new
        // bookmarks adapter over a freshly read favorites list.
        initSideBar();
        mPagerAdapter.changeLanguage();
        
        try { // définit la police Arabe
			face = Typeface.createFromAsset(getAssets(), prefs.getString("arabicfont", "1.ttf"));
	        tabTypefaces[0] = face;
	        // The adapter receives the whole array again so its pages pick up a changed Arabic
	        // font.
	        mPagerAdapter.updateFaceType(tabTypefaces);
        } catch (Exception e) {
        	Log.e("", "typeface exception: "+e.toString());
        }
        
        String[] langentries = getResources().getStringArray(R.array.langentries);
		String[] langvalues = getResources().getStringArray(R.array.langvalues);
		for (int i=0;i<langvalues.length;i++){
			if (lang.equals(langvalues[i])) {
				// Unlike setLanguageOnStart, the title here is the language entry alone, without
				// the app name.
				setTitle((langentries[i]));
			}
		}
        refreshSurahTitle();
        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        if (mLayout.isOpening()) {
            mLayout.closeSidebar();
        } else {
            mLayout.openSidebar();
            leftMenuAnimAdapter.reset();
            leftMenuAnimAdapter.notifyDataSetChanged(true);
        }
        return true;
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode==15){
        	if (resultCode == Activity.RESULT_OK){
            	// Checked again because a download may have started while the directory picker was
            	// open.
            	if (DownloadService.isDownloading) {
                	Toast.makeText(this, getString(R.string.try_dl_finished), Toast.LENGTH_LONG).show();
                } else {
                	String newDir = data.getStringExtra("com.selvario.quran.utils.androidfilebrowser.directoryPathRet");
            		SharedPreferences.Editor edit = prefs.edit();
            		// The chosen folder is stored as "audioRep" and confirmed to the user with a
            		// toast.
            		edit.putString("audioRep", newDir);
                    edit.commit();
            		Toast.makeText(this, getString(R.string.new_path)+": "+newDir, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode==23){
	    	if (resultCode == Activity.RESULT_OK){
				mLayout.closeSidebar();
				// Missing extras default to surah 0 and ayat 0.
				int sNum = data.getIntExtra("selectedSurah", 0);
				int sAyat = data.getIntExtra("selectedAyat", 0);
				// currentSurah is assigned before setCurrentItem, so the onPageSelected that
				// follows passes the new index to stopAudio.
				currentSurah = sNum;
				mPager.setCurrentItem(currentSurah);
				mPagerAdapter.selectAyat(currentSurah, sAyat);
			}
        } 
        else {
            String newReciter = prefs.getString("reciters", GlobalScope.DEFAULT_RECITER);
            // Only a changed reciter reloads the audio index for the current surah and refreshes
            // the audio indicators.
            if (!reciter.equals(newReciter)) {
                reciter=newReciter;
                globalScope.loadHashAudio(reciter, currentSurah);
                mPagerAdapter.refreshIndicBtns();
            }
            // Runs on every return through this branch, even when nothing changed, so the
            // language, titles and fonts are always refreshed.
            changeLanguage();
            
            boolean showTopPanel = prefs.getBoolean("topPanel", true);
            if (showTopPanel) {
            	layoutTopPanel.setVisibility(View.VISIBLE);
            } else {
            	layoutTopPanel.setVisibility(View.GONE);
            }
            
            boolean screenRotation = prefs.getBoolean("autorotation", true);
            if (screenRotation){
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            else {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    }

	@Override
    protected void onPause() {
		super.onPause();
		adView.pause();
		isAudioBackground = prefs.getBoolean("audiobackground", true);
		if (isAudioBackground && (mPagerAdapter.isPlaying())) createNotify();
    	else mPagerAdapter.pauseAudio(mPager.getCurrentItem());
    	
		// enregistrement de la dernière sourate lue
    	automaticBookmark();
    	mPagerAdapter.unregisterPhoneListener();
    }

    @Override
    protected void onResume() {
    	// Removes any background-audio notification and returns focus to the pager. It also
    	// re-registers the adapter's phone listener removed in onPause and refreshes the audio
    	// indicators.
    	super.onResume();
    	adView.resume();
    	cancelNotify();
    	mPager.requestFocus();
    	mPager.requestFocusFromTouch();
    	mPagerAdapter.registerPhoneListener();
    	mPagerAdapter.refreshIndicBtns();
    }
    
    @Override
    public void onStart() {
    	// The analytics session is opened only on API 8 and above, mirroring the check in onStop.
    	super.onStart();
    	if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.FROYO) {
    		// Flurry Analytics
    	    FlurryAgent.onStartSession(this, GlobalScope.FLURRY);
    	}
    }
    
    @Override
    public void onStop() {
       super.onStop();
       if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.FROYO) {
    	   // Flurry Analytics
    	   FlurryAgent.onEndSession(this);
       }
       // Stops the call-state listener registered in onCreate.
       telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
    }
    
    @Override
    public void onDestroy() {
    	// The ad view is released before the activity is torn down.
    	adView.destroy();
    	super.onDestroy();
    }
    
    /*
     * Gestion des notifications lorsqu'on quitte l'appli mais avec de l'audio en fond
     */
    private void createNotify() {
    	// Text is "<surah label> <index + 1> (<name>)", e.g. index 1 gives number 2. Tapping the
    	// notification reopens this activity with its original launch intent. FLAG_UPDATE_CURRENT
    	// refreshes the extras of an existing pending intent.
    	int currSura = mPagerAdapter.getCurrentSurah();
    	String texteNotification = getString(R.string.surah)+" "+(currSura+1)+" ("+globalScope.getSurahName(currSura)+")";
        String titreNotification = getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher_mini, texteNotification, System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, titreNotification, texteNotification, pendingIntent);
        notificationManager.notify(ID_NOTIFICATION, notification);
    }
    
    /*
     * Fin des notifications
     */
    private void cancelNotify(){
    	// Cancelling by the shared ID does nothing when no notification is posted.
    	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	notificationManager.cancel(ID_NOTIFICATION);
    }
    
    
    /************* gestion de la barre latérale **************/
    // back button detection. Animates the menu if it is open & closes it
    @Override
    public void onBackPressed() {
        // Back first closes an open sidebar; only when the sidebar is closed does it finish the
        // activity. The bookmark adapter's saved state is reset in both cases.
        if (mLayout.isOpening()) {
            mLayout.closeSidebar();
        }
        else this.finish();
        bookmarksAdapter.resetSavedState();
    }
    
	@Override
	public void onSidebarOpened() {
		// Redraws bookmarks when the sidebar opens, so changes made meanwhile are shown.
		bookmarksAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSidebarClosed() {

		// Clears the bookmark adapter's saved state once the sidebar is fully closed.
		bookmarksAdapter.resetSavedState();
	}

	@Override
	public boolean onContentTouchedWhenOpening() {
		// Returning true consumes the touch, so closing the sidebar does not also act on the page
		// underneath.
		mLayout.closeSidebar();
		return true;
	}
	
	public void onClickContentButton(View v) {
        // One full 700 ms linear turn of the tapped view around the pixel point (30, 30), played
        // while the sidebar toggles.
        RotateAnimation anim = new RotateAnimation(0.F, 360.f, 30, 30);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(700L);
        v.startAnimation(anim);
        mLayout.toggleSidebar();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// appelée lors d'un changement de configuration, mais pas upon un clonfiguration change avec restart de l'activité  
		mPagerAdapter.processOrientationChanged();
	}
	
	private void showQuickAccessDialog(){
		// Uses a fresh surah list, not the static one, so the change below affects only this
		// dialog. Seekbars are zero-based and the text fields one-based, e.g. surah 5 is progress
		// 4 and text "5".
		final ArrayList<Sura> surasQuickAccess = globalScope.getSuras();
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.quick_access_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final ImageView imgMinusSura = (ImageView) dialog.findViewById(R.id.btnMinusSurahQA);
        final ImageView imgPlusSura = (ImageView) dialog.findViewById(R.id.btnPlusSurahQA);
        final ImageView imgMinusAyat = (ImageView) dialog.findViewById(R.id.btnMinusAyatQA);
        final ImageView imgPlusAyat = (ImageView)dialog.findViewById(R.id.btnPlusAyatQA);
        final EditText editSura = (EditText)dialog.findViewById(R.id.editSurahQA);
        final EditText editAyat = (EditText)dialog.findViewById(R.id.editAyatQA);
        final TextView txtSuraName = (TextView)dialog.findViewById(R.id.txtSurahNameQA);
        final TextView txtAyatName = (TextView)dialog.findViewById(R.id.txtAyatNameQA);
        final SeekBar seekbarSura = (SeekBar)dialog.findViewById(R.id.seekBarSurahQA);
        final SeekBar seekbarAyat = (SeekBar)dialog.findViewById(R.id.seekBarAyatQA);
        final Button okBtn = (Button)dialog.findViewById(R.id.btnOkQA);
        
		// Removing the key listener makes both fields display-only; values change only through the
		// buttons and seekbars.
		editSura.setKeyListener(null);
		editAyat.setKeyListener(null);
		
		// Ayat counts are parsed with Integer.parseInt below, so each count string must be
		// numeric.
		surasQuickAccess.get(0).setAyatsNumber("7"); // Fatiha : 7 versets
		
		
		editSura.setText(String.valueOf(mPagerAdapter.getCurrentSurah()+1));
		seekbarSura.setProgress(mPagerAdapter.getCurrentSurah());
		
		imgMinusSura.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = editSura.getText().toString();
				// Empty text is read as "1", and text that fails to parse leaves val at 1, so the
				// button does nothing in either case.
				int val = 1;
				if (txt.equals("")||txt==null) txt = "1";
				try { val = Integer.parseInt(txt); } catch (Exception e) { }
				// Lower bound is surah 1. setProgress fires the surah seekbar listener only when
				// the value changes, and that listener repeats the name and range update done
				// here.
				if (val>1){
					editSura.setText(String.valueOf(--val));
					seekbarSura.setProgress(val-1);
					txtSuraName.setText(surasQuickAccess.get(val-1).getTranslName());
		            int suraLen = Integer.parseInt(surasQuickAccess.get(val-1).getAyatsNumber());
		            txtAyatName.setText(getString(R.string.number_verses)+": "+suraLen);
		            
		            int currentAyat = seekbarAyat.getProgress();
		    		// The ayat range follows the new surah's length, and a position past the end
		    		// is clamped. For example, ayat progress 200 moving to a 7-ayat surah gives
		    		// max 6 and progress 6.
		    		seekbarAyat.setMax(suraLen-1);
		    		if (currentAyat>(suraLen-1)) {
		    			seekbarAyat.setProgress(suraLen-1);
		    		}
				}
			}
		});
		
		imgPlusSura.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = editSura.getText().toString();
				int val = 1;
				if (txt.equals("")||txt==null) txt="1";
				try {
					val = Integer.parseInt(txt);
				} catch (Exception e) { }
				// Upper bound is surah 114, the size of the list.
				if (val<114){
					editSura.setText(String.valueOf(++val));
					seekbarSura.setProgress(val-1);
					txtSuraName.setText(surasQuickAccess.get(val-1).getTranslName());
		            int suraLen = Integer.parseInt(surasQuickAccess.get(val-1).getAyatsNumber());
		            txtAyatName.setText(getString(R.string.number_verses)+": "+suraLen);
		            
		            int currentAyat = seekbarAyat.getProgress();
		    		seekbarAyat.setMax(suraLen-1);
		    		if (currentAyat>(suraLen-1)) {
		    			seekbarAyat.setProgress(suraLen-1);
		    		}
				}
			}
		});
		
		seekbarSura.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user drags and for programmatic setProgress alike, keeping the text,
				// name and ayat range tied to the seekbar.
				txtSuraName.setText(surasQuickAccess.get(progress).getTranslName());
				editSura.setText(String.valueOf(progress+1));
				
				int currentAyat = seekbarAyat.getProgress();
				int suraLen = Integer.parseInt(surasQuickAccess.get(progress).getAyatsNumber());
				txtAyatName.setText(getString(R.string.number_verses)+": "+suraLen);
				seekbarAyat.setMax(suraLen-1);
				if (currentAyat>(suraLen-1))
					seekbarAyat.setProgress(suraLen-1);
			}
		});
		
		imgMinusAyat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = editAyat.getText().toString();
				int val = 1;
				if (txt.equals("")||txt==null) txt = "1";
				try { val = Integer.parseInt(txt); } catch (Exception e) { }
				if (val>1){
					editAyat.setText(String.valueOf(--val));
					seekbarAyat.setProgress(val-1);
				}
			}
		});

		imgPlusAyat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = editAyat.getText().toString();
				int val = 1;
				if (txt.equals("")||txt==null) txt="1";
				try { val = Integer.parseInt(txt); } catch (Exception e) { }
				// Upper bound is max + 1, the number of ayats in the selected surah.
				if (val<(seekbarAyat.getMax()+1)){
					editAyat.setText(String.valueOf(++val));
					seekbarAyat.setProgress(val-1);
				}
			}
		});
		
		seekbarAyat.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				// Keeps the ayat text one-based, e.g. progress 0 shows "1".
				editAyat.setText(String.valueOf(progress+1));
			}
		});
		
		okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// si on n'est pas dans Fatiha ou At-Taoubah (0 ou 8) on incrémente l'ayat
				int i = 0;
				// For example, surah index 1 with ayat progress 0 calls selectAyat(1, 1), while
				// index 0 with progress 0 calls selectAyat(0, 0).
				if (seekbarSura.getProgress()==0||seekbarSura.getProgress()==8){
					i = 0;
				}
				else i = 1;
				
				mLayout.closeSidebar();
				// Same jump sequence as the bookmark click: move the pager, set the adapter's
				// page, then select the ayat.
				mPager.setCurrentItem(seekbarSura.getProgress());
				mPagerAdapter.setCurrentPage(seekbarSura.getProgress());
				mPagerAdapter.selectAyat(seekbarSura.getProgress(), seekbarAyat.getProgress()+i);
		        dialog.dismiss();
			}
		});
		// Clicking plus then minus (minus then plus on the last surah) runs the surah handler, so
		// the name, verse count and ayat seekbar range are filled for the current surah. From
		// surah 5 it goes to 6, then back to 5.
		if (mPagerAdapter.getCurrentSurah() < 113) {
			imgPlusSura.performClick();
			imgMinusSura.performClick();
		} else {
			imgMinusSura.performClick();
			imgPlusSura.performClick();
		}
		dialog.show();
	}
	
	/**
	 * Reacts only to an incoming call while audio plays: it shows a toast and presses the
	 * adapter's play button handler. Off-hook and idle states are ignored, so nothing restarts
	 * playback when the call ends.
	 */
	private class CallStateListener extends PhoneStateListener {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	        switch (state) {
	            case TelephonyManager.CALL_STATE_RINGING:
	            	if (mPagerAdapter.isPlaying()) { 
	            		Toast.makeText(SouratesActivity.this, getString(R.string.app_name)+": "+getString(R.string.audio_paused), Toast.LENGTH_LONG).show();
	            		// Pause audio
	            		mPagerAdapter.playBtnClicked();
	            		
	            	}
	            	break;
	            case TelephonyManager.CALL_STATE_OFFHOOK:
	                
	                break;
	            case TelephonyManager.CALL_STATE_IDLE:
	                
	                break;
	            default:
	                break;
	        }
	    }
	}
}
