/*
 * Shows, for one reciter, how many mp3 files exist on storage for each of the 114 suras, and lets
 * the user check suras to download or delete. Choosing a reciter in the spinner sets newVal, which
 * displayResultInThread uses on a worker thread to count files and build a new list adapter; the
 * adapter is then attached on the UI thread. Downloads are handed to DownloadService with a
 * DownloadReceiver, which drives the shared static progress dialog and reloads the counts when it
 * receives the finished marker. The static SURAS_DLD list holds each sura's checked flag; the
 * check-all box and list taps set it, and download and delete read it.
 */
package com.selvario.quran.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvario.quran.GlobalScope;
import com.selvario.quran.R;
import com.selvario.quran.utils.FileBrowserActivity;
import com.selvario.quran.utils.Sura;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class QuranDownloader extends Activity {
	/**
	 * Set to the spinner position at the end of onCreate; its initial 0 is what newVal starts
	 * with.
	 */
	private int firstDisplay = 0;
	// 0 : all
	// 1 : downloaded
	// 2 : not downloaded
	// 3 : incomplete
	private int currDisplayType = 0;
	/**
	 * Index into recitersValues for the current reciter; every directory path and file count here
	 * is built from recitersValues[newVal].
	 */
	private int newVal = firstDisplay;
	/**
	 * Created on the UI thread but dismissed from the loading worker thread once the counts are
	 * built.
	 */
	private ProgressDialog progressDialog = null;
	private ProgressDialog progressDelete = null;
	private ListView lv;
	private CheckedTextView checkAllView;
	private Spinner recitersView;
	private TextView totalSurasTxt, totalFilesTxt, freeSpaceTxt,
			surasDisplayedTxt;
	private String[] recitersValues;
	/**
	 * Filled by launchDownload from the checked suras; being static, it outlives any single
	 * instance of this activity.
	 */
	public static ArrayList<String> listSourceFiles = null;
	private QuranDownloaderListAdapter adapter;
	/**
	 * Indexed by list row position in the item-click handler, so its order must match the rows the
	 * adapter shows.
	 */
	public static ArrayList<Sura> SURAS_DLD;
	private GlobalScope globalScope;
	/**
	 * Built in a field initializer, so it posts to the thread that creates the activity;
	 * displayResult uses it to attach the adapter from its worker thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static and rebuilt on each onCreate; the receiver callbacks always update whichever dialog
	 * was built most recently.
	 */
	private static ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quran_downloader);
		Button dldBtn = (Button) findViewById(R.id.btn_dld);
		Button deleteBtn = (Button) findViewById(R.id.btnDelete_dld);
		ImageView filterView = (ImageView) findViewById(R.id.filter_dld);
		ImageView refreshView = (ImageView) findViewById(R.id.refresh_dld);
		checkAllView = (CheckedTextView) findViewById(R.id.checkAll_dld);
		recitersView = (Spinner) findViewById(R.id.reciters_dld);
		totalSurasTxt = (TextView) findViewById(R.id.totalSuraTxt);
		totalFilesTxt = (TextView) findViewById(R.id.totalFilesTxt);
		freeSpaceTxt = (TextView) findViewById(R.id.freeSpaceTxt);
		surasDisplayedTxt = (TextView) findViewById(R.id.surasDisplayedTxt);

		globalScope = new GlobalScope(QuranDownloader.this);
		recitersView.setOnItemSelectedListener(new RecitersAdapter());
		lv = (ListView) findViewById(R.id.lv_dld);

		recitersValues = getResources().getStringArray(R.array.reciters_values);

		// The bar's maximum is 100, but a progress value of exactly 1000 from the service is read
		// elsewhere as the completion marker, not as a bar position.
		mProgressDialog = new ProgressDialog(QuranDownloader.this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setMessage("");
		mProgressDialog.setTitle(" ");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Abort only raises the static stopDownload flag on DownloadService; it does not stop the
		// service or clear the keep-screen-on flag itself.
		mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.dl_abort),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadService.stopDownload = true;
					}
				});
		// Hide keeps the dialog object alive so a later tap on the download button can show it
		// again with the current progress.
		mProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.dl_hide_dialog),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressDialog.hide();
						getWindow()
								.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});

		dldBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes the red bold style that an out-of-space report from the service puts on
				// this label.
				freeSpaceTxt.setTextColor(Color.BLACK);
				freeSpaceTxt.setTypeface(null, Typeface.ITALIC);

				// No download running: one is started only when external storage reports
				// MEDIA_MOUNTED; otherwise an alert explains why.
				if (DownloadService.isDownloading == false) {
					Boolean isSDPresent = Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED);
					if (isSDPresent) {
						launchDownload();
					} else {
						final AlertDialog alertDialog = new AlertDialog.Builder(
								QuranDownloader.this).create();
						alertDialog.setTitle(getString(R.string.no_sdcard));
						alertDialog
								.setMessage(getString(R.string.no_sdcard_detected));
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alertDialog.dismiss();
									}
								});
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.show();
					}

				} else {
					// A download is already running, so a new receiver is attached and the last
					// bundle the service sent is shown, instead of starting a second download.
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					DownloadService
							.setReceiver(new DownloadReceiver(new Handler()));
					Bundle resultData = DownloadService.getLastBundle();

					if (resultData != null) {
						int progress = resultData.getInt("progress");
						String filePos = resultData.getString("fileProgress");
						mProgressDialog.setProgress(progress);
						mProgressDialog.setTitle(filePos);
						mProgressDialog.show();

						// The last bundle may already hold the finished marker 1000, in which case
						// the dialog is closed at once and completion is reported.
						if (progress == 1000) {
							mProgressDialog.dismiss();
							getWindow()
									.clearFlags(
											WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							Toast.makeText(QuranDownloader.this,
									R.string.download_complete,
									Toast.LENGTH_LONG).show();
						}
					} else {
						mProgressDialog.show();
					}
				}
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFilesInThread();
			}
		});

		refreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayResultInThread();
			}
		});

		// selection filter suras
		filterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(QuranDownloader.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.quran_downloader_filter);
				dialog.show();

				RadioGroup rg = (RadioGroup) dialog
						.findViewById(R.id.radiogroup_dld);

				// Preselects the radio button for the current filter; any value outside 0 to 3
				// falls back to all.
				switch (currDisplayType) {
				case 0:
					// all
					rg.check(R.id.radioAll_dld);
					break;
				case 1:
					// downloaded
					rg.check(R.id.radioDownloaded_dld);
					break;
				case 2:
					// not downloaded
					rg.check(R.id.radioNotDownloaded_dld);
					break;
				case 3:
					// incomplete
					rg.check(R.id.radioIncomplete_dld);
					break;
				default:
					rg.check(R.id.radioAll_dld);
					break;
				}

				rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// An id that matches none of the four buttons leaves currDisplayType
						// unchanged, but the filter is still reapplied below.
						if (R.id.radioAll_dld == checkedId) {
							currDisplayType = 0;
						}
						if (R.id.radioDownloaded_dld == checkedId) {
							currDisplayType = 1;
						}
						if (R.id.radioNotDownloaded_dld == checkedId) {
							currDisplayType = 2;
						}
						if (R.id.radioIncomplete_dld == checkedId) {
							currDisplayType = 3;
						}

						adapter.filterView(currDisplayType);
						dialog.dismiss();

						// Filtering changes the visible rows, so the check-all box is reset and
						// every total is recomputed from the filtered adapter.
						checkAllView.setChecked(false);
						totalSurasTxt.setText(getString(R.string.total_suras)
								+ ": " + adapter.getSelectedSurasCount());
						totalFilesTxt.setText(getString(R.string.total_files)
								+ ": " + adapter.getFilesCount());
						freeSpaceTxt.setText(getString(R.string.free_space)
								+ ": "
								+ AvailableSpaceHandler
										.getExternalAvailableSpaceInMB()
								+ " Mb");

						surasDisplayedTxt
								.setText(String.format(
										getString(R.string.suras_displayed),
										adapter.getCount()));
					}
				});
			}
		});

		// check all - check none
		checkAllView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box's state is toggled by hand, and every entry in SURAS_DLD gets the new
				// state; a null list is skipped, but the adapter is still refreshed.
				if (checkAllView.isChecked()) {
					checkAllView.setChecked(false);
					if (SURAS_DLD != null) {
						for (Sura sura : SURAS_DLD) {
							sura.setChecked(false);
						}
					}
				} else {
					checkAllView.setChecked(true);
					if (SURAS_DLD != null) {
						for (Sura sura : SURAS_DLD) {
							sura.setChecked(true);
						}
					}
				}
				adapter.notifyDataSetChanged();
				totalSurasTxt.setText(getString(R.string.total_suras) + ": "
						+ adapter.getSelectedSurasCount());
				totalFilesTxt.setText(getString(R.string.total_files) + ": "
						+ adapter.getFilesCount());
				surasDisplayedTxt.setText(String.format(
						getString(R.string.suras_displayed), adapter.getCount()));
			}
		});

		// check/uncheck individual sura
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View selectedView,
					int position, long id) {
				// The row's own CheckedTextView and the matching SURAS_DLD entry are flipped
				// together so the totals below reflect the tap without a full refresh.
				CheckedTextView tv = (CheckedTextView) selectedView
						.findViewById(R.id.title);
				if (tv.isChecked()) {
					tv.setChecked(false);
					SURAS_DLD.get(position).setChecked(false);
				} else {
					tv.setChecked(true);
					SURAS_DLD.get(position).setChecked(true);
				}
				totalSurasTxt.setText(getString(R.string.total_suras) + ": "
						+ adapter.getSelectedSurasCount());
				totalFilesTxt.setText(getString(R.string.total_files) + ": "
						+ adapter.getFilesCount());
			}
		});

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Falls back to GlobalScope.DEFAULT_RECITER when no reciter was saved; if the stored value
		// matches no entry in recitersValues, the spinner keeps its current position.
		String reciter = prefs.getString("reciters",
				GlobalScope.DEFAULT_RECITER); // default DEFAULT_RECITER

		for (int i = 0; i < recitersValues.length; i++) {
			if (recitersValues[i].equals(reciter)) {
				recitersView.setSelection(i);
				break;
			}
		}
		newVal = recitersView.getSelectedItemPosition();
		firstDisplay = newVal;

	}

	/**
	 * Needs a network connection, checked through AudioDownloader; the target directory is the
	 * base directory plus the reciter name, created with any missing parents before the file list
	 * is prepared from the checked suras.
	 */
	private void launchDownload() {
		AudioDownloader audioDownloader = new AudioDownloader(
				QuranDownloader.this, recitersValues[newVal]);
		if (!audioDownloader.isOnline()) {
			audioDownloader.showNoConnectionDialog();
		} else {
			String destRep = globalScope.getRep() + "/" + recitersValues[newVal]
					+ "/";
			File tmp = new File(destRep);
			if (!tmp.exists()) {
				Log.e("", destRep + "-> not exists, creating tree");
				tmp.mkdirs();
			} else {
				Log.e("", destRep + "-> already exists");
			}

			listSourceFiles = audioDownloader
					.prepareFilesToDownload(SURAS_DLD);

			mProgressDialog.show();
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// start download
			Intent intent = new Intent(QuranDownloader.this,
					DownloadService.class);
			intent.putExtra("destRep", destRep);
			// Create a new ResultReceiver to receive results.
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);
		}
	}

	/**
	 * Runs on a worker thread. File names are a three-digit sura plus a three-digit ayah, so sura
	 * 2, ayah 5 is 002005.mp3. Ayah numbers run from 0 to the ayah count inclusive; sura 1 gets
	 * one more, so with a count of 7 it covers 001000 through 001008. Files that do not exist just
	 * make delete return false.
	 */
	private void deleteFiles() {
		String destRep = globalScope.getRep() + "/" + recitersValues[newVal]
				+ "/";
		String extension = ".mp3";
		File tmp = new File(destRep);
		// With no reciter directory there is nothing to delete, and the list is not reloaded; the
		// caller still closes its dialog.
		if (!tmp.exists()) {
			return;
		}
		int suraLen = 0;
		for (Sura sura : SURAS_DLD) {
			if (sura.isChecked()) {
				// A non-numeric ayah or sura number throws NumberFormatException here, which ends
				// the loop and is swallowed by deleteFilesInThread.
				suraLen = Integer.parseInt(sura.getAyatsNumber());
				String suraPrefix = "";

				if (Integer.parseInt(sura.getSuraNumber()) < 10) {
					suraPrefix = "00";
				} else if (Integer.parseInt(sura.getSuraNumber()) < 100) {
					suraPrefix = "0";
				}

				if (sura.getSuraNumber().equals("1")) {
					suraLen++;
				}

				for (int i = 0; i <= suraLen; i++) {
					String ayatPrefix = "";

					if (i < 10) {
						ayatPrefix = "00";
					} else if (i < 100) {
						ayatPrefix = "0";
					}

					new File(destRep + suraPrefix + sura.getSuraNumber()
							+ ayatPrefix + i + extension).delete();
				}
			}
		}

		// Reloading must start on the UI thread because displayResultInThread shows a
		// ProgressDialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayResultInThread();
			}
		});
	}

	/**
	 * Shows an indeterminate dialog and deletes on a separate thread; any exception from
	 * deleteFiles is ignored so that the dialog is always dismissed.
	 */
	private void deleteFilesInThread() {
		try {
			progressDelete = ProgressDialog.show(QuranDownloader.this,
					getString(R.string.deleting), getString(R.string.please_wait),
					true);
			new Thread() {
				public void run() {
					try {
						deleteFiles();
					} catch (Exception e) {
					}
					progressDelete.dismiss();
				}
			}.start();
		} catch (Exception e) {
			Log.e("", e + "");
		}
	}

	/**
	 * Loads the counts off the UI thread, then updates the totals on it. displayResult posts
	 * setAdapter through mHandler before this method's runOnUiThread posts the totals, and both go
	 * to the main looper in order, so the totals read the new adapter.
	 */
	private void displayResultInThread() {
		try {
			Log.e("", "displaying result in thread");
			progressDialog = ProgressDialog.show(QuranDownloader.this,
					getString(R.string.loading), getString(R.string.please_wait),
					true);

			new Thread() {
				public void run() {
					try {
						displayResult();
					} catch (Exception e) {
						Log.e("",
								"QuranDownloader, displayResultInThread: "
										+ e.getMessage());
						e.printStackTrace();
					}

					Log.e("", "dismissing progress dialog");
					progressDialog.dismiss();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int count1 = 0, count2 = 0, count3 = 0;
							// If displayResult failed before creating any adapter, all three
							// totals are shown as 0.
							if (adapter != null) {
								count1 = adapter.getSelectedSurasCount();
								count2 = adapter.getFilesCount();
								count3 = adapter.getCount();
							}

							checkAllView.setChecked(false);
							totalSurasTxt.setText(getString(R.string.total_suras)
									+ ": " + count1);
							totalFilesTxt.setText(getString(R.string.total_files)
									+ ": " + count2);
							freeSpaceTxt.setText(getString(R.string.free_space)
									+ ": "
									+ AvailableSpaceHandler
											.getExternalAvailableSpaceInMB()
									+ " Mb");
							surasDisplayedTxt.setText(String.format(
									getString(R.string.suras_displayed), count3));
						}
					});

				}
			}.start();
		} catch (Exception e1) {
			Log.e("", e1 + "");
		}
	}

	/**
	 * The adapter is built on the worker thread from the per-sura counts, boxed into Integer[] as
	 * its constructor takes, and only attached to the ListView on the UI thread.
	 */
	private void displayResult() {
		String reciter = recitersValues[newVal];

		int[] tab = getTotalForReciter(reciter);
		Integer[] tab2 = new Integer[tab.length];

		Log.e("", "displayResult, tab.length = " + tab.length);

		for (int i = 0; i < tab.length; i++) {
			tab2[i] = tab[i];
		}

		adapter = new QuranDownloaderListAdapter(QuranDownloader.this, tab2);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				lv.setAdapter(adapter);
				surasDisplayedTxt.setText(String.format(
						getString(R.string.suras_displayed), adapter.getCount()));
			}
		});
	}

	/**
	 * Returns 114 counts, with sura i stored at index i - 1. For sura 12 the filter keeps names
	 * that start with 012 and end in .mp3. If the directory is missing or unreadable, list returns
	 * null and the count is 0.
	 */
	private int[] getTotalForReciter(String reciter) {
		int[] tabTot = new int[114];

		Log.e("", "audioRep = " + globalScope.getAudioRep(reciter));
		final File f = new File(globalScope.getAudioRep(reciter));
		Log.e("", "reciter = " + reciter);

		for (int i = 1; i <= 114; i++) {
			final int surah = i;

			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.startsWith(formatSuraNumber(surah))
							&& name.endsWith(".mp3");
				}
			};

			String[] tab = f.list(filter);
			if (tab == null) {
				tabTot[i - 1] = 0;
			} else {
				tabTot[i - 1] = tab.length;
			}
		}
		return tabTot;
	}

	/**
	 * Pads with leading zeros to three digits: 7 becomes 007, 45 becomes 045, and 114 stays 114.
	 * Numbers of 1000 or more come back unpadded.
	 */
	private String formatSuraNumber(int surah) {
		String numSourate = "";
		if (surah < 10) {
			numSourate = "00";
		} else if (surah < 100) {
			numSourate = "0";
		}
		numSourate += surah;
		return numSourate;
	}

	/**
	 * Opens FileBrowserActivity at the current base directory with request code 15;
	 * onActivityResult matches that code.
	 */
	private void showFileExplorer() {
		GlobalScope gs = new GlobalScope(this);
		String startDir = gs.getRep();
		Intent fileExploreIntent = new Intent(
				"com.selvario.quran.utils.androidfilebrowser.SELECT_DIRECTORY_ACTION",
				null, this, FileBrowserActivity.class);

		fileExploreIntent.putExtra(
				"com.selvario.quran.utils.androidfilebrowser.directoryPath",
				startDir);
		startActivityForResult(fileExploreIntent, 15);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "result");

		if (requestCode == 15) {
			Log.e("", "request code = 15");

			if (resultCode == Activity.RESULT_OK) {
				Log.e("", "result code == OK");

				// The chosen directory is stored under the audioRep preference with a synchronous
				// commit; the list shown here is not reloaded.
				String newDir = data
						.getStringExtra("com.selvario.quran.utils.androidfilebrowser.directoryPathRet");
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("audioRep", newDir);
				edit.commit();

				Toast.makeText(QuranDownloader.this,
						getString(R.string.new_path) + ": " + newDir,
						Toast.LENGTH_LONG).show();
			}
		} // if
	} // onActivityResult

	/**
	 * A new spinner choice switches newVal, resets the filter to all, and starts an asynchronous
	 * reload.
	 */
	private class RecitersAdapter implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			newVal = pos;

			// reset view "all"
			currDisplayType = 0;

			displayResultInThread();

			if (adapter != null) {
				// This applies to whichever adapter is set at this moment; the reload started
				// above replaces it later from its worker thread.
				adapter.filterView(currDisplayType);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Each result code from DownloadService is checked in its own if, and every branch works on
	 * the static mProgressDialog.
	 */
	private class DownloadReceiver extends ResultReceiver {
		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			if (resultCode == DownloadService.UPDATE_PROGRESS) {
				int progress = resultData.getInt("progress");
				String filePos = resultData.getString("fileProgress");
				mProgressDialog.setProgress(progress);
				mProgressDialog.setTitle(filePos);

				// 1000 is the service's finished marker; dismiss is guarded because the dialog's
				// window may no longer be usable.
				if (progress == 1000) {

					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
						Log.e("", "onReceiveResult in QuranDownloader: " + e);
					}

					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// Reloads the counts so the newly downloaded files show up in each sura's row.
					displayResultInThread();

					Toast.makeText(QuranDownloader.this,
							R.string.download_complete, Toast.LENGTH_LONG)
							.show();
				}
			}

			// info (Force stop, no connection...)
			if (resultCode == DownloadService.UPDATE_INFORMATION) {
				String information = resultData.getString("info");
				mProgressDialog.setMessage(information);
				// Status messages from the service, such as a forced stop or lost connection,
				// reset the bar to 0.
				mProgressDialog.setProgress(0);
			}

			// no space left
			if (resultCode == DownloadService.UPDATE_NO_SPACE) {
				String information = resultData.getString("no_space");
				mProgressDialog.setMessage(information);

				// Marks the free-space label red and bold; the next download tap restores black
				// italic.
				freeSpaceTxt.setTextColor(Color.RED);
				freeSpaceTxt.setTypeface(null, Typeface.BOLD);
			}

			// no permission
			if (resultCode == DownloadService.NO_PERMISSION) {
				// The dialog is closed only if it is showing, before the permission explanation is
				// shown.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				showPermissionDialog();
			}
		} // onReceiveResult

		/**
		 * Explains the permission failure in the audio plugin layout. The KitKat-specific
		 * paragraph is hidden below API level 19. The OK button is hidden, and both buttons only
		 * dismiss the dialog.
		 */
		public void showPermissionDialog() {
			final Dialog dialog = new Dialog(QuranDownloader.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.audio_plugin_dialog);

			TextView txt1 = (TextView) dialog
					.findViewById(R.id.audio_plugin_title);
			TextView txt2 = (TextView) dialog
					.findViewById(R.id.audio_plugin_body1);
			TextView txt3 = (TextView) dialog
					.findViewById(R.id.audio_plugin_body2);
			LinearLayout ll = (LinearLayout) dialog
					.findViewById(R.id.llAudioDialog);
			Button btnOk = (Button) dialog
					.findViewById(R.id.audio_plugin_button_ok);
			Button btnCancel = (Button) dialog
					.findViewById(R.id.audio_plugin_button_cancel);

			String body = getString(R.string.no_permission);
			String kitkat = getString(R.string.no_permission_kikat);

			txt1.setText(getString(R.string.no_permission_title));

			txt2.setText(body);
			txt3.setText(kitkat);
			txt1.setTextColor(Color.BLUE);
			ll.setBackgroundResource(R.drawable.lib_val2);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				txt3.setVisibility(TextView.GONE);
			}

			btnOk.setText(getString(R.string.change_dir));
			btnOk.setVisibility(Button.GONE);

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
