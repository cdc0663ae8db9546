/*
 * Lets the user pick a reciter, see which suras are downloaded and start or stop audio downloads.
 * Choosing a reciter calls updateFiles, which has the list fragment scan the files. The scan
 * reports back through EventBus: each ProgressEvent moves the loading percentage forward, and
 * AsyncTaskFileAvailableEvent results are collected until all 114 suras are present, at which
 * point the fragment gets its progress bars. The floating button swaps in the downloading
 * fragment, starts DownloadService if it is not running and posts a DownloadCmd. DownloadState
 * events drive download progress, completion and TTS status dialogs. Bus and network receiver
 * registration follow onStart/onStop, and activityVisible decides whether dialogs and state events
 * are handled.
 */
package com.selvario.quran.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.selvario.quran.R;
import com.selvario.quran.fragments.dialogs.LoadingDialogFragment;
import com.selvario.quran.fragments.download.DownloadManagerDownloadingFragment;
import com.selvario.quran.fragments.download.DownloadManagerFragment;
import com.selvario.quran.pojo.asynctask.AsyncTaskFileAvailableEvent;
import com.selvario.quran.pojo.audio.AudioFile;
import com.selvario.quran.pojo.download.DownloadFile;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.services.DownloadService;
import com.selvario.quran.services.DownloadService.TtsStatus;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.asynctasks.FileAvailableAsyncTask;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadManagerActivity extends AppCompatActivity
        implements DownloadManagerFragment.OnDownloadManagerListener, DownloadManagerDownloadingFragment.OnDownloadManagerDownloadingListener,
        LoadingDialogFragment.LoadingDialogListener {

    private Spinner spinner;
    private TextView freeSpaceTxt;
    private DownloadManagerFragment fragment;
    private DownloadManagerDownloadingFragment downloadingFragment;
    private TextView selectedNumTxt;
    /**
     * Counts ProgressEvents since the last updateFiles call, which resets it to zero; divided by
     * 114 to get a percentage.
     */
    private AtomicInteger progress;
    /**
     * Scan results for the current reciter, rebuilt by each updateFiles call; the scan counts as
     * complete only when it holds exactly 114 entries.
     */
    private List<AudioFile> audioFiles;
    /**
     * While non-null, onBackPressed forces the dialog's close button instead of leaving;
     * onTaskFinishEvent is the only place that sets it back to null.
     */
    private LoadingDialogFragment loadingFragment;
    private WeakReference<DownloadManagerActivity> wrActivity = null;
    private TextView displayedSurasTxt;
    /**
     * True only between onStart and onStop; onDownloadStateEvent ignores events while it is false,
     * and updateFiles shows no dialog.
     */
    private boolean activityVisible = false;
    /**
     * Written only by onNetworkConnectionChanged; the floating button refuses to download while it
     * is false.
     */
    private boolean internetAvailable = false;

    /**
     * Registered in onStart and unregistered in onStop; on each connectivity broadcast it reads
     * the active network and forwards it, possibly null.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            onNetworkConnectionChanged(activeNetwork);
        }
    };

    /**
     * Progress dialog shown while the TTS engine starts; dismissed on START_CONVERTING or before
     * any TTS alert.
     */
    private Dialog ttsStatusDialog = null;
    /**
     * Created on the first TTS alert and reused afterwards, so later alerts change only its
     * message.
     */
    private AlertDialog.Builder ttsStatusAlert = null;

    private EventBus bus;

    /**
     * These static helpers let anonymous listeners reach private members and methods through an
     * explicit activity reference.
     */
    public static void refreshFiles(DownloadManagerActivity activity) {
        activity.updateFiles();
    }

    public static EventBus getBus(DownloadManagerActivity activity) {
        return activity.bus;
    }

    public static DownloadManagerFragment getFragment(DownloadManagerActivity activity) {
        return activity.fragment;
    }

    public static void deleteSelectedSuras(DownloadManagerActivity activity, List<Sura> suras) {
        activity.deleteSuras(suras);
    }

    /**
     * Shows a deleting dialog, deletes every ayat file path of each sura on the calling thread,
     * then rescans. If the fragment can launch a scan, updateFiles replaces the deleting dialog
     * with a loading dialog.
     */
    private void deleteSuras(List<Sura> suras) {
        if (loadingFragment != null) {
            loadingFragment.dismissAllowingStateLoss();
        }
        loadingFragment = LoadingDialogFragment.newInstance(getString(R.string.deleting), "");
        loadingFragment.show(getSupportFragmentManager(), "loading_fragment");

        // perform the deletion
        AudioHelper audioHelper = AudioHelper.getInstance(this);
        for (Sura s : suras) {
            String[] files = audioHelper.getAyatsFilePaths(this, s.getNumSura());
            for (String strfile : files) {
                new File(strfile).delete();
            }
        }
        updateFiles();
    }

    /**
     * The selection is read only when OK is pressed, so changes made while the dialog is open are
     * included; Cancel does nothing.
     */
    private void handleDeleteAction() {
        int themeId = (Utils.isDarkTheme(this)) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, themeId);
        builder.setTitle(R.string.delete);
        builder.setMessage(String.format("%s\n\n\t%s", getString(R.string.delete_selection), getString(R.string.are_you_sure)));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManagerActivity.deleteSelectedSuras(DownloadManagerActivity.this, getFragment(DownloadManagerActivity.this).getSelectedSuras());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The order of the choices is the index passed to fragment.filter: 0 all, 1 downloaded, 2
     * incomplete, 3 not downloaded. The fragment's current filter is preselected, or 0 if there is
     * no fragment.
     */
    private void handleFilterAction() {
        String[] filterChoices = {getString(R.string.all_surah), getString(R.string.downloaded_surah), getString(R.string.incomplete_surah), getString(R.string.not_downloaded_surah)};
        int selectedIdx = 0;
        int themeId = (Utils.isDarkTheme(this)) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;

        if (fragment != null) {
            selectedIdx = fragment.getCurrentFilter();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, themeId);
        builder.setTitle(R.string.filter)
                .setSingleChoiceItems(filterChoices, selectedIdx, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AlertDialog dlg = (AlertDialog) dialog;
                        // The list has no item listener, so the checked row is read from the
                        // dialog's list view when OK is pressed.
                        int selectedPosition = dlg.getListView().getCheckedItemPosition();
                        if (DownloadManagerActivity.getFragment(DownloadManagerActivity.this) != null) {
                            DownloadManagerActivity.getFragment(DownloadManagerActivity.this).filter(selectedPosition);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void handleSelectAllAction() {
        if (fragment != null) {
            fragment.setSelection(true);
        }
    }

    /**
     * Missing ayats and the reciter are read before the list fragment is replaced and the spinner
     * disabled. A service that is not running is started and given 500 ms before the command is
     * posted; otherwise the command is posted with no delay.
     */
    private void launchDownloads() {
        final Ayat[] missingAyats;
        int delay = 0;
        if (fragment != null) {
            missingAyats = fragment.getMissingAyatsForSelection();
        } else {
            // With no fragment, an empty array is used and a command is still posted with no
            // files.
            missingAyats = new Ayat[]{};
        }
        showDownloadingFragment();
        final Reciter reciter = (Reciter) spinner.getSelectedItem();
        if (!DownloadService.isRunning) {
            ContextCompat.startForegroundService(this, new Intent(this, DownloadService.class));
            delay = 500;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadFile> downloadfiles = AudioHelper.getInstance(DownloadManagerActivity.this).getDownloadFilesForMissingAyats(missingAyats, reciter);
                DownloadService.DownloadCmd cmd = new DownloadService.DownloadCmd(downloadfiles);
                getBus(DownloadManagerActivity.this).post(cmd);
            }
        }, delay);
    }

    /**
     * Replaces whatever is in the container, and locks the reciter spinner and hides the button so
     * no new download can be started. The fragment field keeps pointing at the old list fragment.
     */
    private void showDownloadingFragment() {
        downloadingFragment = DownloadManagerDownloadingFragment.newInstance();
        FragmentTransaction transaction = this.wrActivity.get().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, downloadingFragment);
        transaction.commit();
        spinner.setEnabled(false);
        findViewById(R.id.fab).setVisibility(View.INVISIBLE);
    }

    /**
     * Runs only if the list fragment accepts a new task; otherwise nothing is reset and the call
     * is only logged. Counters are reset before launchTask so results from the new scan count from
     * zero, the selection is cleared, and the dialog is shown only while visible.
     */
    private void updateFiles() {
        Utils.log("updateFiles()");
        if (fragment.canLaunchTask()) {
            if (loadingFragment != null) {
                loadingFragment.dismissAllowingStateLoss();
            }
            loadingFragment = LoadingDialogFragment.newInstance(getString(R.string.loading), "0 %");
            loadingFragment.setCancelable(false);
            // Synchronized because the default EventBus thread mode delivers
            // AsyncTaskFileAvailableEvent on whatever thread posts it.
            audioFiles = Collections.synchronizedList(new ArrayList<AudioFile>());
            progress = new AtomicInteger(0);
            Reciter reciter = (Reciter) spinner.getSelectedItem();
            fragment.launchTask(this, reciter);
            fragment.setSelection(false);
            try {
                if (activityVisible) {
                    loadingFragment.show(getSupportFragmentManager(), "loading_fragment");
                }
            } catch (IllegalStateException ise) {
                Utils.log("updateFiles exception: " + ise);
            }
            updateFreeSpace();
        } else {
            Utils.log("can't launch task so we wait");
        }
    }

    private void updateFreeSpace() {
        File f = new File(AudioHelper.getInstance(this).getAudioRep(this));
        // Converts bytes to MiB (1024 × 1024); for example 2147483648 bytes gives 2048.
        long freeSpace = f.getFreeSpace() / 1048576;
        freeSpaceTxt.setText(getString(R.string.free_space, freeSpace));
    }

    @Override
    public void onBackPressed() {
        Utils.log("DownloadManagerActivity -> onBackPressed");
        // While a loading or deleting dialog exists, back presses only force its close button.
        if (loadingFragment != null) {
            Utils.log("DownloadManagerActivity -> onBackPressed -> loadingFragment != null");
            loadingFragment.forceBtnClose();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCloseBtnClicked() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.lollipopBarsTint(this);
        Utils.establishTheme(this);
        setContentView(R.layout.activity_download_manager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Later code reaches the fragment manager through this reference, so it must be set before
        // any download event is handled.
        wrActivity = new WeakReference<>(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Utils.materialTransitions(this);

        selectedNumTxt = findViewById(R.id.selectedNumberTxt);
        displayedSurasTxt = findViewById(R.id.displayedSurasNumberTxt);
        selectedNumTxt.setText(getString(R.string.number_of_selected, 0));
        // 114 is the number of suras, shown as displayed before any filter is applied.
        displayedSurasTxt.setText(getString(R.string.number_of_suras_displayed, 114));
        freeSpaceTxt = findViewById(R.id.freeSpaceTxt);

        spinner = findViewById(R.id.spinner);
        // Each reciter change rescans the files for the newly selected reciter.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                refreshFiles(DownloadManagerActivity.this);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        final FloatingActionButton fab = findViewById(R.id.fab);

        // The checks run in order: no connection, then an existing fragment with nothing missing
        // in the selection. With no fragment, the download starts with an empty list.
        fab.setOnClickListener(view -> {
            if (!internetAvailable) {
                Snackbar notConnectedSnack = Snackbar.make(fab, R.string.not_connected, Snackbar.LENGTH_LONG);
                notConnectedSnack.setAction(R.string.ok, view1 -> notConnectedSnack.dismiss())
                        .setTextColor(Color.WHITE)
                        .setActionTextColor(Color.RED)
                        .show();
            } else if (fragment != null && fragment.getMissingAyatsForSelection().length == 0) {
                Snackbar noAyatsSelectedSnack = Snackbar.make(fab, R.string.select_at_least_one_surah_download, Snackbar.LENGTH_LONG);
                noAyatsSelectedSnack.setAction(R.string.ok, view2 -> noAyatsSelectedSnack.dismiss())
                        .setActionTextColor(Color.RED)
                        .setTextColor(Color.WHITE)
                        .show();
            } else {
                launchDownloads();
            }
        });

        // After recreation, the existing fragment is found by its tag, which avoids adding a
        // second one to the container.
        fragment = (DownloadManagerFragment) getSupportFragmentManager().findFragmentByTag("dl_fragment_manager");
        if (fragment == null) {
            fragment = DownloadManagerFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment, "dl_fragment_manager")
                    .commit();
        }

        // get current selected reciter
        Reciter selectedReciter = AudioHelper.getInstance(this).getSelectedReciter(this);

        List<Reciter> reciters = AudioHelper.getInstance(this).getReciters();
        // Finds the index of the stored reciter by key. If no key matches, the index ends at the
        // list size and is pulled back to the last item below; for example 5 reciters with no
        // match gives 5, then 4.
        int selectedIdx = 0;
        for (Reciter reciter : reciters) {
            if (reciter.getKey().equals(selectedReciter.getKey())) {
                break;
            }
            selectedIdx++;
        }

        SpinnerAdapter adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, reciters);
        spinner.setAdapter(adapter);

        if (selectedIdx >= adapter.getCount()) {
            selectedIdx = adapter.getCount() - 1;
        }
        spinner.setSelection(selectedIdx, true);

        // Assigned last in onCreate; onStart, which runs afterwards, registers the activity on it.
        bus = EventBus.getDefault();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download_manager, menu);
        return true;
    }

    /**
     * Runs on the main thread and is also called directly from onResume with the sticky state. A
     * TTS status shows dialogs only. Otherwise the state either updates download progress or, when
     * downloading has stopped, restores the list screen and rescans.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStateEvent(final DownloadService.DownloadState state) {
        if (state == null || !activityVisible) {
            return;
        }

        AppCompatActivity activity = this.wrActivity.get();

        if (state.getTtsStatus() != null) {
            // we have a status for TTS result -> tts is downloading file or/and checking data
            switch (state.getTtsStatus().getStatus()) {
                // The engine is ready and converting, so the start-up progress dialog is closed.
                case TtsStatus.TTS_STATUS_START_CONVERTING: // engine ready, close the progress dialog
                    if (ttsStatusDialog != null) {
                        ttsStatusDialog.dismiss();
                        ttsStatusDialog = null;
                    }
                    break;
                case TtsStatus.TTS_STATUS_LANG_MISSING:
                    Utils.log("lang missing");
                    showTtsAlert(getString(R.string.tts_lang_missing_or_not_supported));
                    break;
                case TtsStatus.TTS_STATUS_LANG_NOT_SUPPORTED:
                    Utils.log("lang not supported");
                    showTtsAlert(getString(R.string.tts_lang_missing_or_not_supported));
                    break;
                case TtsStatus.TTS_STATUS_ERROR_START_ENGINE:
                    Utils.log("error start engine");
                    showTtsAlert(getString(R.string.tts_error_start_engine));
                    break;
                case TtsStatus.TTS_STATUS_START_ENGINE:
                    Utils.log("start engine");
                    showTtsProgress(getString(R.string.tts_start_engine));
                    break;
                case TtsStatus.TTS_STATUS_SUCCESS_START_ENGINE:
                    Utils.log("success start engine");
                    showTtsAlert(getString(R.string.tts_success_start_engine));
                    break;
            }
            // Removing the sticky event keeps the replay in onResume from showing the same dialog
            // again.
            bus.removeStickyEvent(state);
            return; // out of this function
        }

        if (state.isDownloading()) {
            if (loadingFragment != null) {
                loadingFragment.dismissAllowingStateLoss();
            }
            // After the activity is recreated during a download, the field is null, so the
            // downloading screen is restored here.
            if (downloadingFragment == null) {
                showDownloadingFragment();
            }
            downloadingFragment.updateProgress(state.getTotalPercent());
        } else {
            // download complete !!!!
            Utils.log("downloadmanagerActivity download done, refresh");
            // A fresh list fragment gets the same tag so onCreate can find it later, and the field
            // is set before updateFiles uses it.
            fragment = DownloadManagerFragment.newInstance();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, "dl_fragment_manager")
                    .commitAllowingStateLoss();
            downloadingFragment = null;
            spinner.setEnabled(true);
            updateFiles();
            // The counters are reset to match the fresh fragment: nothing selected and all 114
            // suras displayed.
            onUpdateNumberOfSelection(0);
            onUpdateNumberOfDisplayedSuras(114);

            // The state's connection flag is false, so the user is told the download stopped
            // because the connection was lost.
            if (!state.isConnected()) {
                final Snackbar notConnectedSnack = Snackbar.make(freeSpaceTxt, R.string.lost_connection, Snackbar.LENGTH_LONG);
                notConnectedSnack.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notConnectedSnack.dismiss();
                    }
                })
                        .setActionTextColor(Color.RED)
                        .setTextColor(Color.WHITE)
                        .show();
            }
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideBtnClicked() {
        finish();
    }

    /**
     * The back key goes to onBackPressed. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.log("DownloadManagerActivity -> onKeyDown");
            // Returning true consumes the key so the default handling does not run a second back
            // action.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // called when network is connected, disconnected, or lost
    public void onNetworkConnectionChanged(NetworkInfo networkInfo) {
        // A null network, meaning there is no active network, counts as disconnected.
        internetAvailable = networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After handling the item, the result of the superclass call is still returned; home
        // simply finishes the activity.
        switch (item.getItemId()) {
            case R.id.delete_setting:
                handleDeleteAction();
                break;
            case R.id.select_all_setting:
                handleSelectAllAction();
                break;
            case R.id.filter_setting:
                handleFilterAction();
                break;
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each event counts one scanned sura. The percentage is integer math on 114, so 57 events show
     * "50 %" and 114 show "100 %".
     */
    @Subscribe
    public void onProgressEvent(FileAvailableAsyncTask.ProgressEvent event) {
        progress.incrementAndGet();
        int percent = progress.intValue() * 100 / 114;
        if (loadingFragment != null) {
            loadingFragment.updateMsg2(percent + " %");
        }
    }

    @Override
    public void onResume() {
        Utils.processScreenRotation(this);
        super.onResume();

        // onStart has normally registered already, so the check prevents registering twice on the
        // same default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Replays the last DownloadState so a download that progressed or finished while the
        // activity was away is shown. With no sticky event, the handler returns at once.
        onDownloadStateEvent(bus.getStickyEvent(DownloadService.DownloadState.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility is set before updateFiles so the loading dialog is allowed to show.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        activityVisible = true;
        bus.register(this);
        updateFiles();
    }

    @Override
    public void onStop() {
        // Cleared first so state events arriving during teardown are ignored; this mirrors
        // onStart.
        activityVisible = false;
        bus.unregister(this);
        unregisterReceiver(networkStateReceiver);
        super.onStop();
    }

    @Override
    public void onStopBtnClicked() {
        // Sends the service a DownloadCmd built with true, in answer to the downloading fragment's
        // stop button.
        DownloadService.DownloadCmd cmd = new DownloadService.DownloadCmd(true);
        bus.post(cmd);
    }

    @Subscribe
    public void onTaskFinishEvent(AsyncTaskFileAvailableEvent event) {
        // Each result is appended under the list's lock. The scan finishes only when the size is
        // exactly 114; any other count is only logged.
        for (int i = 0; i < event.getAudioFiles().size(); i++) {
            synchronized (audioFiles) {
                Collections.addAll(audioFiles, (AudioFile) event.getAudioFiles().get(i));
            }
        }
        if (audioFiles.size() == 114) {
            if (loadingFragment != null) {
                loadingFragment.dismissAllowingStateLoss();
                loadingFragment = null;
            }
            // Keyed by sura number so the fragment can look up each sura's file directly.
            SparseArray<AudioFile> audioFilesSparseArray = new SparseArray<>(114);
            for (AudioFile audioFile : audioFiles) {
                audioFilesSparseArray.append(audioFile.getNumSura(), audioFile);
            }
            fragment.updateProgressBars(audioFilesSparseArray);
        } else {
            Utils.log("audioFiles size = " + audioFiles.size());
        }
    }

    /**
     * Fragment callback that keeps the displayed-suras label in step with the current filter.
     */
    @Override
    public void onUpdateNumberOfDisplayedSuras(int nSuras) {
        displayedSurasTxt.setText(getString(R.string.number_of_suras_displayed, nSuras));
    }

    @Override
    public void onUpdateNumberOfSelection(int number) {
        selectedNumTxt.setText(getString(R.string.number_of_selected, number));
    }

    /**
     * Closes any TTS progress dialog. The alert builder is created only once; later calls change
     * the stored builder's message and show it again.
     */
    private void showTtsAlert(String msg) {
        if (ttsStatusDialog != null) {
            ttsStatusDialog.dismiss();
            ttsStatusDialog = null;
        }
        if (ttsStatusAlert == null) {
            int themeId = (Utils.isDarkTheme(this)) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
            this.ttsStatusAlert = new AlertDialog.Builder(this, themeId)
                    .setTitle(R.string.synthetic_voice)
                    .setMessage(msg)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        // nothing to do
                    });
            this.ttsStatusAlert.show();
        } else {
            this.ttsStatusAlert.setMessage(msg).show();
        }
    }

    /**
     * An existing dialog gets the new text as its title and keeps its message; otherwise an
     * indeterminate progress dialog is created.
     */
    private void showTtsProgress(String msg) {
        if (ttsStatusDialog != null) {
            ttsStatusDialog.setTitle(msg);
        } else {
            ttsStatusDialog = ProgressDialog.show(this, getString(R.string.synthetic_voice), msg, true);
        }
    }

    /**
     * Builds a new TextView on every call instead of reusing convertView. The closed spinner shows
     * a centred black name; the drop-down shows black on white with 10 dp padding. Each item's id
     * is its position.
     */
    public class SpinnerAdapter extends ArrayAdapter<Reciter> {
        private Context context;
        private List<Reciter> values;

        public SpinnerAdapter(Context context, int textViewResourceId, List<Reciter> r) {
            super(context, textViewResourceId, r);
            this.context = context;
            values = r;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setText(values.get(position).getName());
            label.setPadding(Utils.dip2px(context, 10), Utils.dip2px(context, 10), Utils.dip2px(context, 10), Utils.dip2px(context, 10));
            label.setBackgroundColor(Color.WHITE);
            return label;
        }

        @Override
        public Reciter getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setText(values.get(position).getName());
            label.setGravity(Gravity.CENTER);
            return label; // what is displayed regarding the selection
        }
    }
}
