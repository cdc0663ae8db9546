/*
 * Runs a batch either of audio-file downloads or of on-device text-to-speech renderings of verse
 * translations into files, as a foreground service driven by DownloadCmd events on the default
 * EventBus. onNewDownload picks the mode and the target directory from the first file of the
 * batch, then starts up to six download chains or five synthesis chains. Each chain takes the head
 * of the shared synchronizedFiles list, and the completion callback for that file pulls the next
 * one. workingThreadsCount counts live chains: each chain decrements it once when it finds the
 * list empty, and the one that reaches zero calls stopDownloads. Progress and outcome are
 * published as a sticky DownloadState that replaces the previous one, and the same percentage is
 * shown in a foreground notification whose stop button comes back through onStartCommand.
 */
package com.selvario.quran.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.selvario.quran.R;
import com.selvario.quran.activities.DownloadManagerActivity;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.pojo.download.DownloadFile;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.ConnectivityReceiver;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also listens for connectivity changes, where losing the network cancels the whole batch.
 */
public class DownloadService extends Service implements ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String CHANNEL_ID = "download_audio_channel";

    private EventBus bus;

    /**
     * Upper bound on concurrent download chains; synthesis uses a fixed bound of five instead.
     */
    private final int expectedThreadsNumber = 6;

    /**
     * Batch size at command time and the denominator of getPercentage; zero means idle and makes
     * the percentage 0.
     */
    private int totalInitialFiles;

    /**
     * Used only as a monitor for taking files off the list; its numeric value is never read.
     */
    private final Integer lock = new Integer(expectedThreadsNumber - 1);

    /**
     * True while a batch is in progress; onNewDownload drops new file lists while it is set, and
     * download callbacks stop chaining once a cancel or stop clears it.
     */
    private boolean isDownloading;

    private TextToSpeech tts;
    /**
     * Set to TextToSpeech.ERROR by the constructor; only the engine-failure log reads it.
     */
    private int ttsStatus;

    /**
     * Work queue shared by all chains: a synchronized view over the command's own list, so each
     * remove(0) also shrinks that list.
     */
    private List<DownloadFile> synchronizedFiles;

    /**
     * Number of chains still running; reaching zero while isDownloading ends the batch.
     */
    private AtomicInteger workingThreadsCount;
    /**
     * Directory every file of the current batch is written to, chosen from the first file's
     * reciter key.
     */
    private String audioPath = null;
    private AudioHelper audioHelper;

    /**
     * Set true on every start command and false in onDestroy.
     */
    public static boolean isRunning = false;

    public DownloadService() {
        this.ttsStatus = TextToSpeech.ERROR;
    }



    /**
     * Binding throws, so clients must start the service and talk to it through intents and
     * EventBus.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Registering is what lets onNewDownload receive DownloadCmd events; onDestroy undoes it so
     * the bus drops its reference to the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.log("Audio service launched...");
        audioHelper = AudioHelper.getInstance(this);

        bus = EventBus.getDefault();
        bus.register(this);

        isDownloading = false;
        totalInitialFiles = 0;
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        isRunning = false;

        // tts exists only after a synthesis batch has begun; stopping and shutting it down
        // releases the engine.
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is acted on; reconnecting does not resume the batch.
        if (!isConnected) {
            cancelDownloads(isConnected);
            Utils.log("not connected on network");
        }
    }

    /**
     * Ends the batch at once: posts a canceled state carrying isConnected (false when caused by
     * network loss), clears the flags and stops the service. Transfers already running are not
     * aborted here; their callbacks simply see isDownloading false and do not chain further.
     */
    private void cancelDownloads(boolean isConnected) {
        DownloadState state = new DownloadState(true, isConnected);
        // Removing before posting keeps a single sticky DownloadState, so a late subscriber sees
        // only the latest one.
        bus.removeStickyEvent(DownloadState.class);
        bus.postSticky(state);

        isDownloading = false;
        totalInitialFiles = 0;

        stopForeground(true);
        stopSelf();
    }

    @Subscribe
    public void onNewDownload(DownloadCmd res) {
        Utils.log("---Download service : OnNewDownload");

        // A cancel is honored even mid-batch, unlike a new file list.
        if (res.isCancel()) {
            cancelDownloads(true);
            return;
        }

        // A second file list arriving during a batch is dropped, not queued.
        if (isDownloading) {
            return;
        }

        // Fixed here for the whole batch, so progress is measured against the initial count while
        // the list shrinks.
        totalInitialFiles = res.files == null ? 0 : res.files.size();

        if (res.files == null || totalInitialFiles <= 0) {
            return;
        }

        // The list is non-empty here, so firstFile is null only when the first element itself is
        // null; then the default directory is used and the batch runs as downloads.
        DownloadFile firstFile = res.files.size() > 0 ? res.files.get(0) : null;

        boolean isTTS = false;
        if (firstFile != null) {
            audioPath = audioHelper.getAudioRep(this, firstFile.getReciterKey());
            isTTS = firstFile.isTTS();

            File rep = new File(audioPath);
            if(!rep.exists()) {
                // mkdirs also creates missing parent directories; its result is only logged.
                Utils.log("creation of mkdirs for then download: " + rep.mkdirs());
            }

            Utils.log("isTTS = " + isTTS);

        } else {
            audioPath = audioHelper.getAudioRep(this);

            Utils.log("isTTS == false car firstFile == null");
        }

        if (!isTTS) {
            // Number of chains is min(files, 6): 3 files start 3 chains, 20 files start 6.
            int prallDownloads = totalInitialFiles < expectedThreadsNumber ? totalInitialFiles : expectedThreadsNumber;

            isDownloading = true;
            workingThreadsCount = new AtomicInteger(prallDownloads);
            synchronizedFiles = Collections.synchronizedList(
                    res.files
            );

            for (int i = 0; i < prallDownloads; ++i) {
                // Each posted runnable starts one chain after 50 ms on the handler's looper, after
                // onNewDownload has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadNextFile();
                    }
                }, 50);
            }
        } else {
            String file = firstFile.getReciterKey();
            // The language is the part of the reciter key before the first '.', e.g. "en.sample"
            // gives "en"; the key must contain a '.' or substring throws.
            final String lang = file.substring(0, file.indexOf('.'));
            // Tells subscribers the engine is starting; onInit replaces this state once the engine
            // reports.
            DownloadState state = new DownloadState(false, new TtsStatus(TtsStatus.TTS_STATUS_START_ENGINE));
            bus.removeStickyEvent(DownloadState.class);
            bus.postSticky(state);

            // onInit runs asynchronously once the engine is ready, and isDownloading is only set
            // there, so a command arriving before then still passes the isDownloading guard.
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    DownloadState l_state = null;
                    if (status == TextToSpeech.SUCCESS) {
                        l_state = new DownloadState(false, new TtsStatus(TtsStatus.TTS_STATUS_SUCCESS_START_ENGINE));
                        // Only missing data and not-supported results count as failures; any other
                        // result proceeds to conversion.
                        int result = tts.setLanguage(new Locale(lang));
                        tts.setSpeechRate(0.9f);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Utils.log("tts lang missing or lang not supported");
                            if (result == TextToSpeech.LANG_MISSING_DATA) {
                                l_state = new DownloadState(false, new TtsStatus(TtsStatus.TTS_STATUS_LANG_MISSING));
                            } else {
                                l_state = new DownloadState(false, new TtsStatus(TtsStatus.TTS_STATUS_LANG_NOT_SUPPORTED));
                            }

                            // stopDownloads posts a 100% state, but l_state is posted after it at
                            // the end of onInit, so the language error is what stays sticky.
                            stopDownloads();
                        } else {
                            isDownloading = true;
                            synchronizedFiles = Collections.synchronizedList(
                                    res.files
                            );

                            // The listener must be set before any synthesis is queued, since
                            // onDone is what advances each chain; onError ends the whole batch.
                            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String s) {
                                    Utils.log("on uterrance start");
                                }

                                @Override
                                public void onDone(String s) {
                                    Utils.log("on uterrance done");
                                    generateNextTTSFile();
                                }

                                @Override
                                public void onError(String s) {
                                    Utils.log("on uterrance error");
                                    stopDownloads();
                                }
                            });

                            l_state = new DownloadState(false, new TtsStatus(TtsStatus.TTS_STATUS_START_CONVERTING));

                            // Up to five synthesis chains: 2 files start 2, 40 files start 5.
                            int prallConvert = totalInitialFiles < 5 ? totalInitialFiles : 5;
                            Utils.log("launching " + prallConvert + " threads");
                            workingThreadsCount = new AtomicInteger(prallConvert);
                            for (int i = 0; i < prallConvert; ++i) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateNextTTSFile();
                                    }
                                }, 50);
                            }
                        }
                    } else {
                        Utils.log("tts status = " + ttsStatus);
                        l_state = new DownloadState(false, new TtsStatus(TtsStatus.TTS_STATUS_ERROR_START_ENGINE));

                        stopDownloads();
                    }

                    // Posted last, so it overrides any state that stopDownloads posted above.
                    bus.removeStickyEvent(DownloadState.class);
                    bus.postSticky(l_state);
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (intent != null) {
            String action = intent.getAction();
            // Removes notification 121 and opens MainActivity; FLAG_ACTIVITY_NEW_TASK is required
            // when starting an activity from a service context.
            if ("quran_action_notif".equals(action)) {
                notificationManager.cancel(121);

                Intent main_intent = new Intent(this, MainActivity.class);
                main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main_intent);
            }

            // Action carried by the notification's stop button, built in showNotification.
            if ("quran_action_stop".equals(action)) {
                Utils.log("Constants.ACTION_STOP.equals(action)");

                cancelDownloads(true);
                notificationManager.cancel(121);
            }
        } else {
            Utils.log("intent == null");
        }

        // Runs for every start, including after a stop request, and re-posts the foreground
        // notification with the current percentage.
        showNotification();

        // START_STICKY lets the system recreate the service after it is killed, delivering a null
        // intent, which is only logged.
        return START_STICKY;
    }

    /**
     * Starts one asynchronous download into audioPath under the file's own name; its callbacks
     * continue the chain that called it.
     */
    private void downloadFile(DownloadFile file) {
        Utils.log("audioPath = " + audioPath + " --- fileName = " + file.getFileName());

        Utils.log("file url = " + file.getUrl());

        AndroidNetworking.download(file.getUrl(), audioPath, file.getFileName())
                .setTag("downloadTest")
                .setPriority(Priority.LOW)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Continue only if the batch was not canceled or finished meanwhile.
                        if (isDownloading) {
                            downloadNextFile();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Utils.log("error when donwloading: " + file.getUrl());
                        Utils.log("error: " + error.getLocalizedMessage() + " -- " + error.getErrorDetail());

                        // A failed file is deleted so no partial file remains; the chain moves on,
                        // and failures are neither retried nor fatal to the batch.
                        File cur_file = new File(audioPath, file.getFileName());
                        cur_file.delete();

                        if (isDownloading) {
                            downloadNextFile();
                        }
                    }
                });
    }

    /**
     * One step of a download chain: takes and starts the next file, or retires the chain when none
     * are left. Progress is posted before the removal, so it counts files already started: with 10
     * files the first step posts 0% and the fourth 30%.
     */
    private void downloadNextFile() {
        Utils.log("download next file, size = " + synchronizedFiles.size());

        if (synchronizedFiles.size() > 0) {
            showNotification();

            DownloadState state = new DownloadState(true, getPercentage());
            bus.removeStickyEvent(DownloadState.class);
            bus.postSticky(state);

            // Removal under lock makes concurrent chains take different head elements.
            synchronized (lock) {
                downloadFile(synchronizedFiles.remove(0));
            }
        } else {
            // Each chain decrements exactly when it finds the list empty; the one that brings the
            // count to zero ends the batch.
            workingThreadsCount.decrementAndGet();

            if (isDownloading && workingThreadsCount.intValue() == 0) {
                stopDownloads();
            } else {
                Utils.log("downloadNextFile => isDownloading = " + isDownloading);
                Utils.log("downloadNextFile => workingThreadsCount = " + workingThreadsCount.intValue());
            }
        }
    }

    /**
     * Normal end of a batch, also used for TTS failures: posts a non-downloading state at 100%,
     * resets the counters and stops the service.
     */
    private void stopDownloads() {
        Utils.log("all synchronizedFiles downloaded!");

        isDownloading = false;
        totalInitialFiles = 0;
        DownloadState state = new DownloadState(false, 100);
        bus.removeStickyEvent(DownloadState.class);
        bus.postSticky(state);

        stopForeground(true);
        stopSelf();
    }

    private int getPercentage() {
        if (totalInitialFiles == 0) {
            return 0;
        }
        // Integer arithmetic: 3 files with 2 remaining gives 100 - 200/3 = 100 - 66 = 34.
        return 100 - ((100 * synchronizedFiles.size()) / totalInitialFiles);
    }

    private void showNotification() {
        Intent launcher_action = new Intent(this, DownloadManagerActivity.class);
        launcher_action.setAction("quran_action_notif");
        launcher_action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent launch_intent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is used there;
        // older versions use FLAG_ONE_SHOT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            launch_intent = PendingIntent.getActivity(this, 1, launcher_action, PendingIntent.FLAG_MUTABLE);
        } else {
            launch_intent = PendingIntent.getActivity(this, 1, launcher_action, PendingIntent.FLAG_ONE_SHOT);
        }

        // Routes the stop button back to this service's onStartCommand as "quran_action_stop".
        Intent stop_service_action = new Intent(this, DownloadService.class);
        stop_service_action.setAction("quran_action_stop");

        PendingIntent stop_intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stop_intent = PendingIntent.getService(this, 1, stop_service_action, PendingIntent.FLAG_MUTABLE);
        } else {
            stop_intent = PendingIntent.getService(this, 1, stop_service_action, PendingIntent.FLAG_ONE_SHOT);
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_web);

        // Channels exist only from API 26; the builder's CHANNEL_ID needs this channel on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        // setOngoing keeps the notification from being swiped away, and setProgress uses a 0 to
        // 100 scale that matches getPercentage.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.downloading_x_percent, getPercentage()))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(launch_intent)
                .setProgress(100, getPercentage(), false)
                .setOngoing(true)
                .addAction(R.drawable.ic_stop, getString(R.string.stop), stop_intent)
                .build();

        // Calling startForeground again with the same id 121 updates the existing notification;
        // from API 33 the service type is passed explicitly.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            startForeground(121, notification);
        } else {
            startForeground(121, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }
    }

    /**
     * Recreating a channel with an existing id does not reset the user's settings for it, so
     * calling this on every notification update leaves the channel as configured.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = "Audio download";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription("Audio files downloader");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Synthesis counterpart of downloadNextFile, except the whole step, including the empty check
     * and the decrement, runs under lock. It is called once by each starting chain and afterwards
     * from the utterance listener's onDone.
     */
    private void generateNextTTSFile() {
        synchronized (lock) {
            if (synchronizedFiles.size() > 0) {
                showNotification();

                DownloadState state = new DownloadState(true, getPercentage());
                bus.removeStickyEvent(DownloadState.class);
                bus.postSticky(state);

                generateTTSFile(synchronizedFiles.remove(0));
            } else {
                workingThreadsCount.decrementAndGet();
                Utils.log("working thrads = " + workingThreadsCount.intValue());

                if (isDownloading && workingThreadsCount.intValue() == 0) {
                    stopDownloads();
                } else {
                    Utils.log("generateNextTTSFile => isDownloading = " + isDownloading);
                    Utils.log("generateNextTTSFile => workingThreadsCount = " + workingThreadsCount.intValue());
                }
            }
        }
    }

    private void generateTTSFile(DownloadFile file) {
        // A null entry is skipped without queuing an utterance, so no onDone follows to advance
        // that chain.
        if (file != null) {

            // filename and uterrance id of current utterrance
            String filepath = audioPath + file.getFileName();

            // ayat index is shifted by one for suras 1 and 9
            int basmala = (file.getSura() == 1 || file.getSura() == 9) ? 1 : 0;
            // For sura 9, ayat 3 this reads ayat 4; for other suras the ayat number is used
            // unchanged.
            Ayat ayat = SuraHelper.getInstance(this).getAyat(file.getSura(), file.getAyat() + basmala);

            // audioPath and fileName are joined without a separator, unlike downloadFile's
            // File(audioPath, name), so audioPath has to end with one.
            Utils.log("tts filename = " + filepath);
            HashMap<String, String> uterranceMap = new HashMap<>();
            uterranceMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, filepath);

            // Returns once the request is queued; the file is complete only when onDone fires for
            // this path, which advances the chain.
            int result = tts.synthesizeToFile(ayat.getTranslation(), uterranceMap, filepath);
            if (result == TextToSpeech.ERROR) {
                Utils.log("synthesize to file: error (" + filepath + ")");

                // stopping
                DownloadState state = new DownloadState(false, new TtsStatus(TtsStatus.TTS_STATUS_SYNTHESIZE_ERROR));
                // The error state reaches current subscribers, but cancelDownloads then replaces
                // the sticky event with a plain canceled state.
                bus.removeStickyEvent(DownloadState.class);
                bus.postSticky(state);

                cancelDownloads(true);
            } else if (result == TextToSpeech.SUCCESS) {
                // synthesize started
                Utils.log("synthesize to file: success (" + filepath + ")");
            } else {
                // unknown yet
                Utils.log("synthesize to file: unknown " + result + " (" + filepath + ")");
            }
        }
    }

    /**
     * Snapshot posted as the sticky progress event; which fields carry meaning depends on the
     * constructor used.
     */
    public static class DownloadState {
        private boolean isConnected;
        private boolean isDownloading;
        private boolean isCanceled;
        private int totalPercent;
        private TtsStatus ttsStatus;

        /**
         * Progress form: isCanceled stays false and ttsStatus null.
         */
        public DownloadState(boolean isDownloading, int totalPercent) {
            this.isDownloading = isDownloading;
            this.totalPercent = totalPercent;
            this.isConnected = true;
            this.ttsStatus = null;
        }

        /**
         * Here the flag means canceled, not downloading; totalPercent stays 0 and ttsStatus null.
         */
        public DownloadState(boolean isCanceled) {
            this.isCanceled = isCanceled;
            if (isCanceled) {
                this.isDownloading = false;
            }
            this.isConnected = true;
        }

        /**
         * Cancel form used by cancelDownloads; isConnected false marks a cancel caused by losing
         * the network.
         */
        public DownloadState(boolean isCanceled, boolean isConnected) {
            this(isCanceled);
            this.isConnected = isConnected;
        }

        /**
         * TTS-phase form: the percent is 0 and the status says which engine step was reached.
         */
        public DownloadState(boolean isDownloading, TtsStatus status) {
            this.isDownloading = isDownloading;
            this.totalPercent = 0;
            this.isConnected = true;
            this.ttsStatus = status;
        }

        public int getTotalPercent() {
            return totalPercent;
        }

        public TtsStatus getTtsStatus() {
            return ttsStatus;
        }

        public boolean isCanceled() {
            return isCanceled;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public boolean isDownloading() {
            return isDownloading;
        }
    }

    /**
     * As a non-static inner class it can only be created through a DownloadService instance, as
     * the service does for each state it posts; the constants are the possible values of status.
     */
    public class TtsStatus {
        public static final int TTS_STATUS_START_ENGINE = 0;
        public static final int TTS_STATUS_ERROR_START_ENGINE = 1;
        public static final int TTS_STATUS_LANG_MISSING = 2;
        public static final int TTS_STATUS_LANG_NOT_SUPPORTED = 3;
        public static final int TTS_STATUS_SUCCESS_START_ENGINE = 4;
        public static final int TTS_STATUS_START_CONVERTING = 5;
        public static final int TTS_STATUS_SYNTHESIZE_ERROR = 6;
        private int status;

        public TtsStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Event handled by onNewDownload: either a batch of files or a cancel request.
     */
    public static class DownloadCmd {
        private ArrayList<DownloadFile> files;
        private boolean cancel;

        public DownloadCmd(ArrayList<DownloadFile> files) {
            this.files = files;
            this.cancel = false;
        }

        /**
         * Cancel form; files stays null, so passing false yields a command that onNewDownload
         * ignores.
         */
        public DownloadCmd(boolean cancel) {
            this.cancel = cancel;
        }

        public ArrayList<DownloadFile> getFiles() {
            return files;
        }

        public boolean isCancel() {
            return cancel;
        }
    }
}
