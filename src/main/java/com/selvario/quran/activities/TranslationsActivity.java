/*
 * Lets the user pick, download and apply a primary or secondary translation file, hosting a
 * TranslationFileFragment whose callbacks come back to this activity. A download is confirmed in a
 * dialog, then fetched with AndroidNetworking into the app's files directory, and its progress,
 * completion and error are each posted as a sticky DownloadTranslationFile event on the default
 * EventBus. onDownloadTranslationFile receives these events while the activity is registered,
 * between onStart and onStop, shows a loading dialog during progress and, on completion, asks
 * whether to apply the file. Applying saves the language code to preferences, marks the matching
 * entry of the available list as selected, selects the file and reloads the suras on an io thread,
 * then finishes with RESULT_OK. The download and apply flows share the loadingFragment field.
 */
package com.selvario.quran.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.selvario.quran.R;
import com.selvario.quran.fragments.dialogs.LoadingDialogFragment;
import com.selvario.quran.fragments.prefs.TranslationFileFragment;
import com.selvario.quran.pojo.download.DownloadTranslationFile;
import com.selvario.quran.pojo.preferences.TranslationFile;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;
import com.selvario.qurantranslations.translations.Translation;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TranslationsActivity extends AppCompatActivity implements TranslationFileFragment.OnTranslationFileInterface,
                                                                       LoadingDialogFragment.LoadingDialogListener {

    /**
     * The process-wide default bus, so events posted by download callbacks reach whichever
     * instance of this activity is registered when they arrive.
     */
    private EventBus bus = EventBus.getDefault();
    /**
     * Loading dialog shared by the download progress and the apply flows. Null means none is
     * tracked, so the next flow creates and shows a new one; every dismissal path sets it back to
     * null.
     */
    private LoadingDialogFragment loadingFragment;
    /**
     * Fragment listing the translation files; kept so the cancel branch of the completion dialog
     * can refresh its list.
     */
    private TranslationFileFragment translationFileFragment;

    /**
     * Close button of the loading dialog ends the activity, whether a download or a load is in
     * progress.
     */
    @Override
    public void onCloseBtnClicked() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.lollipopBarsTint(this);
        Utils.establishTheme(this);

        setContentView(R.layout.activity_translations);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Without extras, lang stays "" and the screen opens for the primary translation.
        Bundle bundle = getIntent().getExtras();
        String lang = "";
        boolean isSecondaryTranslation = false;

        if (bundle != null) {
            lang = bundle.getString("lang", "");
        }
        if (bundle != null) {
            isSecondaryTranslation = bundle.getBoolean("isSecondaryTranslation", false);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title tells the user which slot is being edited: the second translation or the
            // main language.
            getSupportActionBar().setTitle(getString(isSecondaryTranslation ? R.string.second_translation : R.string.language));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment itself, so a new
        // one is added only when the container is empty, which avoids stacking two copies.
        translationFileFragment = (TranslationFileFragment) fragmentManager.findFragmentById(R.id.fragmentContainer);

        if (translationFileFragment == null) {
            translationFileFragment = TranslationFileFragment.newInstance(lang, isSecondaryTranslation);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragmentContainer, translationFileFragment);
            transaction.commit();
        }
        // The listener is set on the new or restored fragment, so its callbacks reach this
        // activity.
        translationFileFragment.setListener(this);

        // Clears the "new translations available" dialog flag each time this screen is created.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getString(R.string.show_new_translations_available_dialog_key), false);
        editor.apply();
    }

    @Override
    public void onDownloadTranslation(final TranslationFile translation, final boolean isSecondaryTranslation) {

        // The string resource is filled with the full language name and translator name, and the
        // result is passed through Utils.htmlize before display.
        String msg = String.format(getString(R.string.download_translation_file), translation.getLangFull(), translation.getTranslatorName());
        int theme = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, theme)
            .setTitle(R.string.download)
            .setMessage(Utils.htmlize(msg))
            .setPositiveButton(R.string.ok, (dialog, id) -> {
                // The secondary flag is carried into downloadFile and from there into the
                // completion event, so the right load method runs afterwards.
                downloadFile(translation, isSecondaryTranslation);
            })
            .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.show();

        // The message view exists only once the dialog is shown, so the lookup comes after show()
        // and is null-checked before centering the text.
        TextView messageText = dialog.findViewById(android.R.id.message);

        if (messageText != null) {
            messageText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Sticky delivery means register() in onStart hands over the latest stored
     * DownloadTranslationFile at once, so a download that progressed or ended while the activity
     * was stopped is still handled. The event falls into one of three cases: success, error, or
     * otherwise progress.
     */
    @Subscribe(sticky = true)
    public void onDownloadTranslationFile(final DownloadTranslationFile downloadTranslation) {

        if (downloadTranslation.isSuccess()) {
            // The delivered object is the stored sticky instance, so this removal succeeds and the
            // completion dialog is not shown again on the next onStart.
            bus.removeStickyEvent(downloadTranslation);

            if (loadingFragment != null && loadingFragment.isAdded()) {
                // dismissAllowingStateLoss lets the dialog close even when the event arrives after
                // the activity saved its state.
                loadingFragment.dismissAllowingStateLoss();
                loadingFragment = null;
            }

            int theme = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
            int msg = downloadTranslation.isSecondaryTranslation() ?
                R.string.use_secondary_translation_question :
                R.string.use_translation_question;

            AlertDialog.Builder builder = new AlertDialog.Builder(this, theme)
                .setTitle(R.string.download_complete)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, id) -> {

                    // The flag comes from the completion event, set by downloadFile from the value
                    // chosen when the download was requested.
                    if (!downloadTranslation.isSecondaryTranslation()) {
                        loadTranslation(downloadTranslation.getTranslationFile());
                    } else {
                        loadSecondaryTranslation(downloadTranslation.getTranslationFile());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> {

                    // Declining leaves the current selection unchanged; the fragment list is
                    // refreshed so the new file appears as downloaded.
                    if (translationFileFragment != null) {
                        translationFileFragment.refreshTranslation();
                    }
                    dialog.dismiss();
                });

            builder.show();

        } else if (downloadTranslation.getError() != null) {
            // Removed for the same reason as in the success case, so the error dialog appears
            // once.
            bus.removeStickyEvent(downloadTranslation);

            if (loadingFragment != null && loadingFragment.isAdded()) {
                loadingFragment.dismissAllowingStateLoss();
                loadingFragment = null;
            }

            downloadTranslation.getError().getErrorCode();
            String errorDetail = downloadTranslation.getError().getErrorDetail();
            String error = errorDetail;

            // The library's connection error detail is replaced by a localised message; any other
            // detail is shown as it is.
            if (errorDetail.equals("connectionError")) {
                error = getString(R.string.not_connected);
            }

            int theme = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;

            new AlertDialog.Builder(this, theme)
                .setTitle(R.string.download_canceled)
                .setMessage(error)
                .setMessage(error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();

        } else {

            // Label for the progress dialog, e.g. full name "English" and translator "Name" give
            // "English (Name)".
            String translation = downloadTranslation.getTranslationFile().getLangFull() + " (" + downloadTranslation.getTranslationFile().getTranslatorName() + ")";
            downloadTranslation.getBytesDownloaded();

            // The dialog is created only on the first progress event; later progress events find
            // it already set and change nothing.
            if (loadingFragment == null) {
                loadingFragment = LoadingDialogFragment.newInstance(getString(R.string.downloading), translation);
                loadingFragment.show(getSupportFragmentManager(), "loading_fragment");
            }
        }
    }

    @Override
    public void onLoadSecondaryTranslation(TranslationFile translationFile) {

        TranslationHelper translationHelper = TranslationHelper.getInstance(this);
        translationHelper.setSecondaryTranslationFile(this, translationFile);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the language code is written here, under the secondary key; the file itself goes to
        // TranslationHelper on the line above.
        editor.putString(getString(R.string.secondary_lang_key), translationFile.getLangCode());
        editor.apply();

        final Translation translation = Translation.getInstance(this);
        // Read after the helper and preference updates, so it reflects the file just chosen.
        final String selectedTranslationFileName = Utils.getSelectedSecondaryTranslationFileName(this);

        if (loadingFragment == null) {
            Utils.log("showing loadingFragment");
            loadingFragment = LoadingDialogFragment.newInstance(getString(R.string.loading), "");
            loadingFragment.show(getSupportFragmentManager(), "loading_fragment");
        }

        final TranslationsActivity translationsActivity = this;

        // Selection and sura reload run on an io thread, and the result is handled on the main
        // thread. If this fails, onError closes the loading dialog and reports the error, and the
        // activity does not finish.
        Observable.create(emitter -> {

            Utils.log("subscribe observable");
            // Each available entry has its selected flag set to whether its file name equals the
            // chosen one, so exactly the matching entries end up selected; a null or empty list is
            // skipped.
            ArrayList<TranslationFile> translationFiles = TranslationHelper.AVAILABLE_TRANSLATIONS;

            if (translationFiles != null && !translationFiles.isEmpty()) {

                for (TranslationFile translationFile1 : translationFiles) {

                    String translationFileName = translationFile1.getTranslationFileName();
                    translationFile1.setSelected(translationFileName.equals(selectedTranslationFileName));
                }
            }

            Utils.log("starting select translation file");
            translation.selectTranslation2File(selectedTranslationFileName);

            SuraHelper.getInstance(translationsActivity).reloadSuras();
            Utils.log("emitting onComplete");
            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>() {
                // Runs on the main thread, so dismissing the dialog and finishing the activity are
                // done from the UI thread.
                public void onComplete() {

                    Utils.log("onComplete observable");

                    if (loadingFragment != null && loadingFragment.isAdded()) {
                        loadingFragment.dismissAllowingStateLoss();
                        loadingFragment = null;
                    }

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

                // A failure keeps the activity open with no result set.
                public void onError(Throwable e) {
                    onLoadError(e);
                }

                // The emitter above only completes, so this callback is not reached from that
                // source.
                public void onNext(Object tag) {
                    Utils.log("onNext");
                }

                public void onSubscribe(Disposable d) {
                    Utils.log("onSubscribe");
                }
            });
    }

    @Override
    public void onLoadTranslation(TranslationFile translationFile) {
        loadTranslation(translationFile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow closes the screen; the call then still reaches super, whose return
            // value is used.
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Registration matches the visible lifecycle; events posted while stopped remain sticky
        // and are delivered on the next register, but only the latest one per event class.
        super.onStart();

        if (bus != null && !bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Guarded so a second onStop, or one after a failed register, does not unregister an
        // activity the bus does not hold.
        if (bus != null && bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    private void downloadFile(final TranslationFile translationFile, final boolean isSecondaryTranslation) {

        String fileUrl = translationFile.getFileUrl();
        String fileName = translationFile.getTranslationFileName();

        // The file is written into the app's internal files directory under its translation file
        // name, and the request is tagged with its URL.
        AndroidNetworking.download(fileUrl, getFilesDir().getAbsolutePath(), fileName)
            .setTag(fileUrl)
            .setPriority(Priority.MEDIUM)
            .build()
            .setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    Utils.log("downloading: " + bytesDownloaded + "/" + totalBytes);
                    // Progress events carry the byte count but no secondary flag; each postSticky
                    // replaces the previous stored one, so only the latest count is kept.
                    DownloadTranslationFile downloadTranslationFile = new DownloadTranslationFile(translationFile, bytesDownloaded);
                    bus.postSticky(downloadTranslationFile);
                }
            })
            .startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    Utils.log("download completed");
                    final DownloadTranslationFile downloadTranslationFile = new DownloadTranslationFile(translationFile, true, isSecondaryTranslation);
                    // EventBus removes a sticky event only when the stored one equals the instance
                    // passed here, so this call leaves a stored progress event. EventBus keeps one
                    // sticky event per class, so the postSticky below replaces it.
                    bus.removeStickyEvent(downloadTranslationFile);
                    // Completion is posted sticky, so it also reaches this activity when onStart
                    // registers it again. The handler removes it once handled.
                    bus.postSticky(downloadTranslationFile);
                }

                @Override
                public void onError(ANError anError) {
                    Utils.log("error download: " + anError.getErrorDetail());
                    final DownloadTranslationFile downloadTranslationFile = new DownloadTranslationFile(translationFile, anError);
                    // As on completion, this removal leaves the stored progress event and the
                    // postSticky below replaces it with the error event.
                    bus.removeStickyEvent(downloadTranslationFile);
                    bus.postSticky(downloadTranslationFile);
                }
            });
    }

    /**
     * Shared failure handler for the three load flows: it closes the loading dialog and shows the
     * exception's text in a long Toast.
     */
    private void onLoadError(Throwable e) {
        Utils.log("onError: " + e.toString());

        if (loadingFragment != null && loadingFragment.isAdded()) {
            loadingFragment.dismissAllowingStateLoss();
            loadingFragment = null;
        }

        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Used after a completed secondary download. It sets the secondary file in TranslationHelper,
     * saves its language code, then selects it and reloads the suras off the main thread before
     * finishing with RESULT_OK.
     */
    private void loadSecondaryTranslation(TranslationFile translationFile) {

        TranslationHelper translationHelper = TranslationHelper.getInstance(this);
        translationHelper.setSecondaryTranslationFile(this, translationFile);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.secondary_lang_key), translationFile.getLangCode());
        editor.apply();

        final Translation translation = Translation.getInstance(this);
        final String selectedTranslationFileName = Utils.getSelectedSecondaryTranslationFileName(this);

        if (loadingFragment == null) {
            Utils.log("showing loadingFragment");
            loadingFragment = LoadingDialogFragment.newInstance(getString(R.string.loading), "");
            loadingFragment.show(getSupportFragmentManager(), "loading_fragment");
        }

        final TranslationsActivity translationsActivity = this;

        // Same io-thread work and main-thread result handling as in onLoadSecondaryTranslation.
        Observable.create(emitter -> {
            Utils.log("subscribe observable");
            ArrayList<TranslationFile> translationFiles = TranslationHelper.AVAILABLE_TRANSLATIONS;

            if (translationFiles != null && !translationFiles.isEmpty()) {

                for (TranslationFile translationFile1 : translationFiles) {
                    String translationFileName = translationFile1.getTranslationFileName();
                    translationFile1.setSelected(translationFileName.equals(selectedTranslationFileName));
                }
            }

            Utils.log("starting select translation file");
            // The secondary slot is set with selectTranslation2File, while loadTranslation uses
            // selectTranslationFile.
            translation.selectTranslation2File(selectedTranslationFileName);

            SuraHelper.getInstance(translationsActivity).reloadSuras();
            Utils.log("emitting onComplete");
            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>() {
                public void onComplete() {

                    Utils.log("onComplete observable");

                    if (loadingFragment != null && loadingFragment.isAdded()) {
                        loadingFragment.dismissAllowingStateLoss();
                        loadingFragment = null;
                    }

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

                public void onError(Throwable e) {
                    onLoadError(e);
                }

                public void onNext(Object tag) {
                    Utils.log("onNext");
                }

                public void onSubscribe(Disposable d) {
                    Utils.log("onSubscribe");
                }
            });
    }

    /**
     * Applies a file as the primary translation, either picked from the list or accepted after a
     * download.
     */
    private void loadTranslation(TranslationFile translationFile) {

        TranslationHelper translationHelper = TranslationHelper.getInstance(this);
        translationHelper.setCurrentTranslationFile(this, translationFile);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored under lang_key, the primary language key, unlike the secondary flows.
        editor.putString(getString(R.string.lang_key), translationFile.getLangCode());
        editor.apply();

        // The option defaults to true, so unless the user turned it off the app language follows
        // the translation.
        boolean changeAppLanguageWithTranslation = prefs.getBoolean(getString(R.string.lang_option_key), true);

        if (changeAppLanguageWithTranslation) {
            Utils.changeGlobalLang(this);
        }

        final Translation translation = Translation.getInstance(this);
        // Read through the primary-file getter, after setCurrentTranslationFile has recorded the
        // new choice.
        final String selectedTranslationFileName = Utils.getSelectedTranslationFileName(this);

        if (loadingFragment == null) {
            Utils.log("showing loadingFragment");
            loadingFragment = LoadingDialogFragment.newInstance(getString(R.string.loading), "");
            loadingFragment.show(getSupportFragmentManager(), "loading_fragment");
        }

        final TranslationsActivity translationsActivity = this;

        // Same selection marking and sura reload as the secondary flows; a throw inside goes to
        // onError, which reports it through onLoadError.
        Observable.create(emitter -> {
            Utils.log("subscribe observable");
            ArrayList<TranslationFile> translationFiles = TranslationHelper.AVAILABLE_TRANSLATIONS;

            if (translationFiles != null && !translationFiles.isEmpty()) {

                for (TranslationFile translationFile1 : translationFiles) {

                    String translationFileName = translationFile1.getTranslationFileName();
                    translationFile1.setSelected(translationFileName.equals(selectedTranslationFileName));
                }
            }

            Utils.log("starting select translation file");
            // Selects the file into the primary slot of the Translation singleton before the suras
            // are reloaded from it.
            translation.selectTranslationFile(selectedTranslationFileName);

            SuraHelper.getInstance(translationsActivity).reloadSuras();
            Utils.log("emitting onComplete");
            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>() {
                public void onComplete() {

                    Utils.log("onComplete observable");

                    if (loadingFragment != null && loadingFragment.isAdded()) {
                        loadingFragment.dismissAllowingStateLoss();
                        loadingFragment = null;
                    }

                    // The caller gets RESULT_OK with an empty intent; the chosen file is held in
                    // the helpers and preferences instead.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

                public void onError(Throwable e) {
                    onLoadError(e);
                }

                public void onNext(Object tag) {
                    Utils.log("onNext");
                }

                public void onSubscribe(Disposable d) {
                    Utils.log("onSubscribe");
                }
            });
    }
}
