/*
 * Serves as the app's home screen. On creation it migrates the bookmark store when upgrading from
 * an older version code, applies the interface language, and fills one ListView with the sura, juz
 * or hizb list, depending on displayType. A list tap, a bookmark, the last-visit prompt and the
 * quick-access picker each launch SouratesActivity with "selectedSurah" and "selectedAyat" extras.
 * Returns from SouratesActivity and Preferences both arrive in onActivityResult, which re-reads
 * the language and rebuilds the current list. Shared preferences hold the last version code,
 * language, list position, last visit and interstitial timestamp, and the static GlobalScope.SURAS
 * cache is filled lazily and reloaded on language change.
 */
package com.selvario.quran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.dina.ui.widget.UIButton;

import com.selvario.quran.adapters.BookmarksListAdapter;
import com.selvario.quran.adapters.HizbListAdapter;
import com.selvario.quran.adapters.SurasListAdapter;
import com.selvario.quran.downloader.QuranDownloader;
import com.selvario.quran.utils.AppRater;
import com.selvario.quran.utils.ArabicUtilities;
import com.selvario.quran.utils.AyatPartV2;
import com.selvario.quran.utils.Hizb;
import com.selvario.quran.utils.Sura;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {
	private ListView list;
	private TextView txt, txtVerses;
	private Typeface face, faceTitle;
	/**
	 * Which list the ListView shows: 0 suras, 1 juz, 2 hizbs. The item click listener and
	 * onActivityResult both branch on it, so it must change together with the adapter, as the
	 * display methods do.
	 */
	private int displayType;
	private SharedPreferences prefs;
	private GlobalScope globalScope;
	/**
	 * Language applied by setLanguageOnStart or changeLanguage. onResume compares it with the
	 * stored "lang" preference, so it has to be set during onCreate, before the first onResume.
	 */
	private String currentLanguage;
	private ImageView favoriteBtn, quickAccessBtn;
	private Button btn1, btn2, btn3;
	private int currentSelection;
	
	private UIButton btnFatiha;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		globalScope = new GlobalScope(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		displayType = 0;
		
		//check if first run of new version with favorites2 format
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			// A missing key reads as 0, so a fresh install also counts as older than 27 and goes
			// through the migration below.
			int lastVersionCode = prefs.getInt("versionCode", 0);
			if(lastVersionCode != versionCode) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				// The new code is stored before migrating, so the port is attempted only on the
				// first launch after a version change.
				prefsEditor.putInt("versionCode", versionCode);
				prefsEditor.commit();
				//the last version is a version including the old favorite format i.e. <27
				if(lastVersionCode < 27) {
					globalScope.portOldFavoriteToNewFavorites();
					globalScope.backupFavoritesFile();
					globalScope.getFavorites(true);
				}
			}
		} catch (PackageManager.NameNotFoundException e1) {
			// When the package lookup fails, the previous version cannot be compared, so the
			// migration runs unconditionally on that launch.
			Log.e("","packageInfo error: "+e1);
			globalScope.portOldFavoriteToNewFavorites();
			globalScope.backupFavoritesFile();
			globalScope.getFavorites(true);	
		}

		txt = (TextView) findViewById(R.id.selected_surah_main);
		txtVerses = (TextView) findViewById(R.id.selected_surah_verses_main);
		list = (ListView)findViewById(R.id.listview);
		favoriteBtn = (ImageView)findViewById(R.id.favorites_main);
		quickAccessBtn = (ImageView)findViewById(R.id.quickaccess_main);
		btn1 = (Button)findViewById(R.id.btn1);
		btn2 = (Button)findViewById(R.id.btn2);
		btn3 = (Button)findViewById(R.id.btn3);
		
		face = Typeface.createFromAsset(getAssets(),"1.ttf");
		
		try {
			faceTitle = Typeface.createFromAsset(getAssets(),"gabrielle.ttf");
		}
		catch(Exception e) {
			Log.e("","faceTitle exception:"+e);
			faceTitle = Typeface.SANS_SERIF;
		}

		txt.setTypeface(faceTitle);
		btn1.setTypeface(face);
		btn2.setTypeface(face);
		btn3.setTypeface(face);
		// Must run after btn1 to btn3 are looked up, since it sets their labels, and before
		// updateTexts, so the header strings resolve against the newly applied locale.
		setLanguageOnStart();
		updateTexts();

		
		// GlobalScope.SURAS is a static cache shared by every instance. It is filled here only if
		// still empty, and changeLanguage reloads it.
		if(GlobalScope.SURAS == null)
			GlobalScope.SURAS = globalScope.getSuras();
		SurasListAdapter adapter = new SurasListAdapter(this,GlobalScope.SURAS,face);
		
		// The swing-in animation wrapper is used only from API 8 on; older devices get the plain
		// adapter.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(adapter);
			animAdapter.setAbsListView(list);
			list.setAdapter(animAdapter);
		}
		else {
			list.setAdapter(adapter);			
		}
		list.setScrollingCacheEnabled(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,long arg3){
				Intent i = new Intent(MainActivity.this, SouratesActivity.class);
				// In the sura list the row position is passed directly as the sura index, with -1
				// as selectedAyat.
				if(displayType == 0) {
					i.putExtra("selectedSurah", position);
					i.putExtra("selectedAyat", -1);
				}
				else if(displayType == 2) {
					Hizb hizb = globalScope.getHizbs().get(position);
					int ayat;
					// Entries that start in sura index 8 send one less than their stored verse.
					// For example, a hizb at surah 8, ayat 10 opens with selectedAyat 9, while
					// every other sura passes ayat unchanged.
					if(hizb.surah == 8)
						ayat = (hizb.ayat - 1);
					else
						ayat = hizb.ayat;
					i.putExtra("selectedSurah", hizb.surah);
					i.putExtra("selectedAyat",ayat);
				}
				else if(displayType == 1) {
					Hizb hizb = globalScope.getJuzs().get(position);
					int ayat;
					if(hizb.surah == 8)
						ayat = (hizb.ayat - 1);
					else
						ayat = hizb.ayat;
					i.putExtra("selectedSurah", hizb.surah);
					i.putExtra("selectedAyat",ayat);
				}
				// Request code 1 routes the return through onActivityResult, which refreshes the
				// language and the list.
				startActivityForResult(i,1);
			
				SharedPreferences.Editor editor = prefs.edit();
				// Only the row position is saved, not the list type. It is later applied to
				// whichever list is showing when onActivityResult or the next onCreate restores
				// the scroll.
				editor.putInt("selectSurah", position);
				editor.commit();
			}
		});

		currentSelection = 0;

		favoriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookmarksDialog();
			}
		});

		quickAccessBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuickAccessDialog();
			}
		});

		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayJuz(false);
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayHizbs(false);
			}
		});
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displaySuras(false);
			}
		});

		/* Show last visit dialog*/
		int lastSura = prefs.getInt("lastSura", -1);
		int lastAyat = prefs.getInt("lastAyat", -1);
		// The prompt is shown only when the "lastvisited" setting is on (true when unset) and a
		// sura was recorded, since "lastSura" defaults to -1.
		if(prefs.getBoolean("lastvisited", true) && lastSura>-1)
			showOpenLastSuraDialog(lastSura, lastAyat);

		// Before the first layout pass the ListView height is 0, so here the saved row is placed
		// at the top with no offset.
		list.setSelectionFromTop(prefs.getInt("selectSurah",0), list.getHeight()/6);

		/*rate this app dialog*/
		AppRater.app_launched(this);
         
         
        // Google ads : 
        long interstitialShownTimestamp = System.currentTimeMillis();
         
		// Create the interstitial.
	    final InterstitialAd interstitial = new InterstitialAd(MainActivity.this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
         
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    		 .addTestDevice("EBD1AC99E1278FBC9345D81EE8DAE4F2")
	    		 .addTestDevice("C90CAC1D3F73E350DF054F073BAA3457")
	    		 .addTestDevice("9BE767C03A11E1AE6E04E031E0E50A2E")
	    		 .addTestDevice("443F611CF3FF490907E3BA202993D909").build();
        
	    // Interstitials are throttled: one is requested only if more than 600000 ms (ten minutes)
	    // have passed since the stored "lastInterstitialShown". An app that has never shown one
	    // reads 0 and always qualifies.
	    if((interstitialShownTimestamp - prefs.getLong("lastInterstitialShown", 0)) > 600000)
	    {
	    	// Load ads into Interstitial Ads
		    interstitial.loadAd(adRequest);
			 
		    interstitial.setAdListener(new AdListener() 
	    	{
		    	@Override
				public void onAdLoaded() 
		    	{
		    		super.onAdLoaded();
		    		// The ad is shown as soon as it loads, and the timestamp is updated only then,
		    		// so a failed load does not start a new ten-minute wait.
		    		interstitial.show();
		    		SharedPreferences.Editor editor = prefs.edit();
		        	editor.putLong("lastInterstitialShown", System.currentTimeMillis());
		        	editor.commit();
		    	}
		    	
		    	@Override
				public void onAdFailedToLoad(int errorCode) 
		    	{
		    		super.onAdFailedToLoad(errorCode);
		    	}
		    	
	    	});
	    }
	}

	/**
	 * Passing forced skips the early return, so the same list can be rebuilt with fresh data. The
	 * tab buttons pass false, so tapping the active tab does nothing.
	 */
	private void displayJuz(boolean forced) {
		if(displayType == 1 && forced == false) {
			return;
		}
		else {
			displayType = 1;
			HizbListAdapter adapter = new HizbListAdapter(this,globalScope.getJuzs(),displayType);
			
			AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(adapter);
			animAdapter.setAbsListView(list);
			list.setAdapter(animAdapter);
		}
	}
	/**
	 * Follows the same pattern as displayJuz, backed by getHizbs with displayType 2.
	 */
	private void displayHizbs(boolean forced) {
		if(displayType == 2 && forced == false) {
			return;
		}
		else {
			displayType = 2;
			HizbListAdapter adapter = new HizbListAdapter(this,globalScope.getHizbs(),displayType);

			AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(adapter);
			animAdapter.setAbsListView(list);
			list.setAdapter(animAdapter);			
		}
	}
	/**
	 * Follows the same pattern for suras and relies on GlobalScope.SURAS already being filled,
	 * which onCreate and onActivityResult ensure before calling it.
	 */
	private void displaySuras(boolean forced) {
		if(displayType == 0 && forced == false) {
			return;
		}
		else {
			displayType = 0;
			SurasListAdapter adapter = new SurasListAdapter(this,GlobalScope.SURAS,face);

			AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(adapter);
			animAdapter.setAbsListView(list);
			list.setAdapter(animAdapter);			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String lang = prefs.getString("lang", "en");
		// If the stored language no longer matches the one applied at creation, for instance after
		// a change in Preferences, the activity finishes and restarts from its own intent, so
		// onCreate applies everything again.
		if(!currentLanguage.equals(lang)) {
			changeLanguage();
			Intent intent = getIntent();
			finish();
			startActivity(intent);		
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after both SouratesActivity (code 1) and Preferences (code 0) without checking
		// requestCode or resultCode, so every return re-applies the language and reloads SURAS.
		changeLanguage();
		
		if(GlobalScope.SURAS == null)
			GlobalScope.SURAS = globalScope.getSuras();
		// Forces a rebuild of the current list so that reloaded, language-dependent names appear.
		// Any unexpected value falls back to the sura list.
		switch(displayType) {
			case 0:
				displaySuras(true);
			break;
			case 1:
				displayJuz(true);
			break;
			case 2:
				displayHizbs(true);
			break;
			default:
				displaySuras(true);
			break;
		}
		list.setSelectionFromTop(prefs.getInt("selectSurah",0), list.getHeight()/6);
	}	
	private void updateTexts() {
		// The header shows the Arabic title in face after passing through ArabicUtilities.reshape,
		// the same treatment every Arabic string in this activity gets before reaching a TextView.
		txt.setTypeface(face);
		txt.setText(ArabicUtilities.reshape(getString(R.string.quran_arabic)));
		txtVerses.setText(getString(R.string.app_name));
	}

	private void setLanguageOnStart() {
		// Precedence: the device language if langSupported accepts it, otherwise "en", and any
		// stored "lang" other than the "nolang" default overrides both. For example, an
		// unsupported device language with no stored preference yields "en".
		String lang = getResources().getConfiguration().locale.getLanguage();
		if(!globalScope.langSupported(lang)) {
			lang = "en";
		}
		String prefLang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", "nolang");
		if(!prefLang.equals("nolang")) {
			lang = prefLang;
		}
		Locale locale = new Locale(lang);
		// Both the JVM default locale and the base context's resource configuration are replaced,
		// so later getString calls in this activity resolve against lang.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		currentLanguage = lang;
		// The tab labels are set again because they were inflated under the previous
		// configuration.
		btn1.setText(getString(R.string.juz));
		btn2.setText(getString(R.string.hizb));
		btn3.setText(getString(R.string.sura));
	}

	/**
	 * Unlike setLanguageOnStart, this reads the language currently in the resource configuration
	 * rather than the preference. It maps that language to "en" if langSupported rejects it, then
	 * writes the result back to "lang".
	 */
	private void changeLanguage() {
		String lang = getResources().getConfiguration().locale.getLanguage();
		if(!globalScope.langSupported(lang)) {
			lang = "en";
		}
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("lang", lang);
		prefsEditor.commit();
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		currentLanguage = lang;
		// Sura names are reloaded so the lists built afterwards follow the new locale.
		GlobalScope.SURAS = globalScope.getSuras();
		btn1.setText(getString(R.string.juz));
		btn2.setText(getString(R.string.hizb));
		btn3.setText(getString(R.string.sura));
		updateTexts();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics sessions are opened in onStart and closed in onStop under the same API 8
		// check, so the calls stay paired.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			FlurryAgent.onStartSession(this, GlobalScope.FLURRY);   
	}

	@Override
	public void onStop() {
		super.onStop();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			FlurryAgent.onEndSession(this);   
	}
	
	

	/*--------------------------------------------------------*/
	/*----------			Menu functions			-----------*/
	/*--------------------------------------------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
		case R.id.menuPref:
			Intent intent = new Intent(this,Preferences.class);
			// Uses request code 0. Its return reaches onActivityResult like any other, which
			// re-applies the language.
			startActivityForResult(intent, 0);
			result = true;
			break;
		case R.id.menuInfo:
			openSurahInfoDialog();
			break;
		case R.id.menuMail:
			final AlertDialog.Builder mailDialog = new AlertDialog.Builder(this);
			mailDialog.setTitle(getResources().getString(R.string.contact_title));
			mailDialog.setMessage(getResources().getString(R.string.contact_text));
			mailDialog.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					int currentapiVersion = android.os.Build.VERSION.SDK_INT;

					// Stays "--" if the package lookup fails; otherwise it takes the form "
					// (v.name build code API level)" and is appended to the mail subject.
					String version = "--";
					try 
					{
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						version = " (v." + pInfo.versionName + " build " + pInfo.versionCode + " API "+currentapiVersion+")" ;
					} 
					catch (PackageManager.NameNotFoundException e) 
					{
					}
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "***"+getString(R.string.app_name)+""+version+"***");
					try
					{
						// A chooser lets the user pick the mail app; any failure to start it is
						// only logged.
						startActivity(Intent.createChooser(emailIntent, "Sending email"));
					} 
					catch (Exception e) 
					{
						Log.e("","Error sending mail");
						e.printStackTrace();
					}
				}
			});		
			mailDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing
				}
			});		
			mailDialog.show();		
			break;
		case R.id.menuOtherApps:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:sample.publisher"));
			startActivity(browserIntent);
			break;
		case R.id.menuSearch:
			Intent intentSearch = new Intent(this,SearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.menuAudio:
			startActivity(new Intent(this, QuranDownloader.class));
			break;
		default:
			// Unhandled items return false so the framework can process them.
			result = false;
			break;
		}
		return result;
	}

	

	

	private void openSurahInfoDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.main_info_dialog);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.selected_surah_title);
		TextView txtArabic = (TextView) dialog.findViewById(R.id.selected_surah_info_arabic);
		TextView txtTranslation = (TextView) dialog.findViewById(R.id.selected_surah_info_roman);
		Button btn = (Button) dialog.findViewById(R.id.selected_surah_button);

		// The format string receives the localised words for surah and verses as its two
		// arguments.
		txtTitle.setText(String.format(getString(R.string.sura7v204_title), getString(R.string.surah) , getString(R.string.verses)));
		
		txtArabic.setTypeface(face);
		txtArabic.setText(ArabicUtilities.reshape(getString(R.string.sura7v204_arabic)));

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Reuses the audio plugin dialog layout: the title gets the last-visit heading, body2 gets the
	 * sura and verse text, and body1 is hidden. The sura is shown one-based, so index 1 reads as
	 * Surah 2.
	 */
	public void showOpenLastSuraDialog(final int lastSura, final int lastAyat) {
		String txt = "";
		txt = txt+getString(R.string.surah)+" "+(lastSura+1)+" ("+globalScope.getSurahName(lastSura)+")";
		// surahs 1 and 9 (indexes 0 and 8) are stored with a shifted verse index
		if(lastSura == 0 || lastSura == 8)
			txt = txt+"\n"+getString(R.string.verse)+" "+(lastAyat+1);
		else
			txt = txt+"\n"+getString(R.string.verse)+" "+lastAyat;
		// Shown verse versus passed verse: lastSura 8 with lastAyat 4 shows verse 5, and lastSura
		// 1 with lastAyat 4 shows verse 4, but the intent always receives the raw lastAyat.
		final int ayat = lastAyat;
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.audio_plugin_dialog);
		TextView txt1 = (TextView) dialog.findViewById(R.id.audio_plugin_title);
		TextView txt2 = (TextView) dialog.findViewById(R.id.audio_plugin_body1);
		TextView txt3 = (TextView) dialog.findViewById(R.id.audio_plugin_body2);
		Button btnOk = (Button) dialog.findViewById(R.id.audio_plugin_button_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.audio_plugin_button_cancel);
		txt1.setText(getString(R.string.last_visit_title));
		txt3.setText(txt);
		txt2.setVisibility(View.GONE);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, SouratesActivity.class);
				i.putExtra("selectedSurah", lastSura);
				i.putExtra("selectedAyat",ayat);
				// Started without a result request, so returning from it does not trigger the
				// refresh in onActivityResult.
				startActivity(i);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showBookmarksDialog() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bookmarks);
		dialog.setCanceledOnTouchOutside(true);
		
		// Bookmarks are read with the false flag, and the click listener below looks entries up in
		// this list by row position.
		final ArrayList<AyatPartV2> favorites = globalScope.getFavorites(false);
		final BookmarksListAdapter bookmarksAdapter = new BookmarksListAdapter(MainActivity.this, favorites);
		ListView mList = (ListView) dialog.findViewById(R.id.sidebar_list);
		mList.setAdapter(bookmarksAdapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AyatPartV2 ayat = favorites.get(position);
				Intent i = new Intent(MainActivity.this, SouratesActivity.class);
				i.putExtra("selectedSurah", ayat.getSurahNumber());
				i.putExtra("selectedAyat",ayat.getAyatNumber());
				startActivityForResult(i,1);
				dialog.dismiss();
			}
		});
		
		LinearLayout nbll = (LinearLayout)dialog.findViewById(R.id.no_bookmark_ll);
		final LinearLayout btnll = (LinearLayout)dialog.findViewById(R.id.sortBookmarkLl);
		
		// With no bookmarks, the empty notice replaces the sort buttons.
		if(favorites.size() == 0) {
			nbll.setVisibility(View.VISIBLE);
			btnll.setVisibility(View.GONE);
		}
		else {
			nbll.setVisibility(View.GONE);
			btnll.setVisibility(View.VISIBLE);
		}
		final Button btnDate = (Button)dialog.findViewById(R.id.sortDateBookmark);
		final Button btnOrder = (Button)dialog.findViewById(R.id.sortNumberBookmark);
		
		btnDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sorting is done by the adapter, and notifyDataSetChanged redraws the visible
				// rows in the new order.
				bookmarksAdapter.sortBookmarksByDate();
				bookmarksAdapter.notifyDataSetChanged();
			}
		});
		btnOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bookmarksAdapter.sortBookmarksByOrder();
				bookmarksAdapter.notifyDataSetChanged();
			}
		});
		
		dialog.show();
	}
	/**
	 * Picker for a sura (1 to 114) and a verse. The EditTexts only display values, while the plus
	 * and minus images and the two zero-based SeekBars drive them.
	 */
	private void showQuickAccessDialog() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.quick_access_dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		final ImageView imgMinusSura = (ImageView) dialog.findViewById(R.id.btnMinusSurahQA);
		final ImageView imgPlusSura = (ImageView) dialog.findViewById(R.id.btnPlusSurahQA);
		final ImageView imgMinusAyat = (ImageView) dialog.findViewById(R.id.btnMinusAyatQA);
		final ImageView imgPlusAyat = (ImageView) dialog.findViewById(R.id.btnPlusAyatQA);
		final EditText editSura = (EditText) dialog.findViewById(R.id.editSurahQA);
		final EditText editAyat = (EditText) dialog.findViewById(R.id.editAyatQA);
		final TextView txtSuraName = (TextView) dialog.findViewById(R.id.txtSurahNameQA);
		final TextView txtAyatName = (TextView) dialog.findViewById(R.id.txtAyatNameQA);
		final SeekBar seekbarSura = (SeekBar) dialog.findViewById(R.id.seekBarSurahQA);
		final SeekBar seekbarAyat = (SeekBar) dialog.findViewById(R.id.seekBarAyatQA);
		final Button okBtn = (Button) dialog.findViewById(R.id.btnOkQA);
		
		// Removing the key listener stops typing, so the fields change only through the handlers
		// below.
		editSura.setKeyListener(null);
		editAyat.setKeyListener(null);
		
		final ArrayList<Sura> surasQuickAccess = globalScope.getSuras();
		final Sura fatiha = surasQuickAccess.get(0);
		// The first sura's verse count is forced to "7" in this list, whatever getSuras returned,
		// so its verse seekbar spans 7 entries.
		fatiha.setAyatsNumber("7");
		surasQuickAccess.set(0, fatiha);

		imgMinusSura.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txt = editSura.getText().toString();
				// An empty field, or text that fails to parse, falls back to 1, at which point the
				// minus button does nothing.
				if(txt.equals("") || txt == null)
					txt = "1";
				int val = 1;
				try {
					val = Integer.parseInt(txt);
				}
				catch(Exception e) {}
				// The lower bound is 1. For example, 3 becomes 2, the sura seekbar moves to index
				// 1, and the verse seekbar max becomes that sura's count minus one, pulling the
				// verse back if it was past the end.
				if(val > 1) {
					val--;
					editSura.setText(val+"");
					// setProgress also fires seekbarSura's change listener, which repeats these
					// label and range updates.
					seekbarSura.setProgress(val-1);
					txtSuraName.setText(surasQuickAccess.get(val-1).getTranslName());
					
					final int suraLen = Integer.parseInt(surasQuickAccess.get(val-1).getAyatsNumber());
					txtAyatName.setText(getString(R.string.number_verses)+": "+suraLen);
					final int currentAyat = seekbarAyat.getProgress();
					seekbarAyat.setMax(suraLen-1);
					if(currentAyat > (suraLen-1)) {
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
				if(txt.equals("") || txt == null)
					txt = "1";
				try {
					val = Integer.parseInt(txt);
				}
				catch(Exception e) {}
				// The upper bound is 114, the last sura; otherwise this mirrors the minus handler.
				if(val < 114) {
					val++;
					editSura.setText(val+"");
					seekbarSura.setProgress(val-1);
					txtSuraName.setText(surasQuickAccess.get(val-1).getTranslName());
					
					final int suraLen = Integer.parseInt(surasQuickAccess.get(val-1).getAyatsNumber());
					txtAyatName.setText(getString(R.string.number_verses)+": "+suraLen);
					final int currentAyat = seekbarAyat.getProgress();
					seekbarAyat.setMax(suraLen-1);
					if(currentAyat > (suraLen-1)) {
						seekbarAyat.setProgress(suraLen-1);
					}
				}
			}
		});
		seekbarSura.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// progress is the zero-based sura index, shown one-based in editSura. The verse
				// range is recomputed here the same way as in the buttons.
				txtSuraName.setText(surasQuickAccess.get(progress).getTranslName());
				editSura.setText((progress+1)+"");
				final int currentAyat = seekbarAyat.getProgress();
				final int suraLen = Integer.parseInt(surasQuickAccess.get(progress).getAyatsNumber());
				txtAyatName.setText(getString(R.string.number_verses)+": "+suraLen);
				seekbarAyat.setMax(suraLen-1);
				if(currentAyat > (suraLen-1)) {
					seekbarAyat.setProgress(suraLen-1);
				}
			}
		});
		
		imgMinusAyat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = editAyat.getText().toString();
				if(txt.equals("") || txt == null)
					txt = "1";
				int val = 1;
				try {
					val = Integer.parseInt(txt);
				}
				catch(Exception e) {}
				// Stops at verse 1; the seekbar listener then rewrites editAyat from the new
				// progress.
				if(val > 1) {
					val--;
					editAyat.setText(val+"");
					seekbarAyat.setProgress(val-1);
				}
			}
		});
		imgPlusAyat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = editAyat.getText().toString();
				int val = 1;
				if(txt.equals("") || txt == null)
					txt = "1";
				try {
					val = Integer.parseInt(txt);
				}
				catch(Exception e) {}
				// The highest verse is getMax()+1, which is the current sura's verse count.
				if(val < (seekbarAyat.getMax()+1)) {
					val++;
					editAyat.setText(val+"");
					seekbarAyat.setProgress(val-1);
				}
			}
		});
		seekbarAyat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Keeps editAyat one-based while the seekbar stays zero-based.
				editAyat.setText((progress+1)+"");
			}
		});
		
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, SouratesActivity.class);
				int one = 0;
				// For every sura except indexes 0 and 8, one is added to the extra. For example,
				// sura index 1 with verse 5 shown (progress 4) sends selectedAyat 6, while index 0
				// with verse 5 sends 5.
				if(seekbarSura.getProgress() != 0 && seekbarSura.getProgress() != 8)
					one = 1;

				i.putExtra("selectedSurah", seekbarSura.getProgress());
				i.putExtra("selectedAyat",(seekbarAyat.getProgress()+1+one));
				startActivity(i);
				
				dialog.dismiss();
			}
		});		
		
		// With editSura empty, these clicks go from 1 to 2 and back to 1. That runs the update
		// logic, so the dialog opens on the first sura with its name, its verse count and a verse
		// range of 0 to 6.
		imgPlusSura.performClick();
		imgMinusSura.performClick();
		
		dialog.show();
	}

}
