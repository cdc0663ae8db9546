/*
 * Runs recitation audio as a started Android service, playing one local audio file per ayat
 * through a single MediaPlayer and showing a foreground notification with transport buttons.
 * Commands reach it in four ways: EventBus AudioCmd events, notification action intents in
 * onStartCommand, media session callbacks, and call-state and audio-focus listeners. Each of these
 * funnels into the synchronized onAudioCmdEvent. When an ayat finishes, the completion listener
 * calls playNext, which applies per-ayat and whole-range repetition, then playlist advance, then
 * auto-play of the following sura. Each state change is published as a sticky AudioState event for
 * the UI to read.
 */
package com.selvario.quran.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.pojo.audio.Playlist;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.RemoteControlClientReceiver;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds one current ayat array and one MediaPlayer at a time; every transition releases the old
 * player before building a new one, and the shared audioState is mutated in place and re-posted as
 * a sticky event.
 */
public class AudioService extends Service {

    /**
     * Static flag other code can poll; set true in onCreate and onStartCommand, cleared on
     * CMD_STOP and in onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Stays false if READ_PHONE_STATE is missing on Android 12+, so a later refresh intent can
     * retry registration.
     */
    private boolean callStateListenerRegistered = false;
    private static final String CHANNEL_ID = "media_playback_channel";
    private AudioManager mAudioManager;
    private MediaSessionCompat mMediaSessionCompat;
    /**
     * Background image decoded at reduced size, used as album art in the media session metadata.
     */
    private Bitmap bitmap;
    /**
     * Full-size launcher icon, scaled to 128x128 for the notification large icon.
     */
    private Bitmap bitmapIcon;
    private AudioHelper audioHelper;
    private EventBus bus;
    private AudioState audioState;
    /**
     * True only when a call interrupted active playback, so the end of the call resumes playback
     * without restarting audio the user had paused.
     */
    private boolean resumePlayback;
    /**
     * Ayats being played, indexed by audioState.ayatPos; null once playback is stopped, which
     * makes playNext and playPrev stop instead of advancing.
     */
    private Ayat[] ayats;
    private MediaPlayer mediaPlayer;
    /**
     * Copied from AudioCmd.playOnlyStartPos on CMD_NEW_AUDIO; when true, the completion listener
     * stops after the current file instead of calling playNext.
     */
    private boolean preventAutoNext;
    private CallStateListener callStateListener;
    private PhoneStateListener phoneStateListener;
    /**
     * Non-null only after CMD_PLAYLIST; CMD_NEW_AUDIO and CMD_REPEAT clear it so that playNext
     * does not jump into a stale playlist.
     */
    private Playlist playlist;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    /**
     * Joins TelephonyCallback with its CallStateListener interface so one object can be handed to
     * registerTelephonyCallback; the private constructor limits subclasses to code inside
     * AudioService.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    public static abstract class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        private CallStateListener() {
        }

        @Override
        public abstract void onCallStateChanged(int state);
    }

    /**
     * Clients cannot bind; the service is driven only by start intents and EventBus commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Sets up the listeners, bitmaps and media session that later commands rely on; no audio plays
     * until a CMD_NEW_AUDIO, CMD_REPEAT or CMD_PLAYLIST event arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AudioService.isRunning = true;

        // Enters the foreground at once with the minimal notification; the null branch of
        // showNotification reads neither audioState nor the bitmaps, which are not set yet.
        showNotification(null);

        Utils.log("Audio service is launching...");
        bus = EventBus.getDefault();
        // From here on, AudioCmd events posted anywhere on the default bus reach onAudioCmdEvent
        // on a background thread.
        bus.register(this);

        audioHelper = AudioHelper.getInstance(this);
        audioState = new AudioState();
        resumePlayback = false;
        preventAutoNext = false;

        // Android 12+ delivers call state through TelephonyCallback and older releases through
        // PhoneStateListener; only the matching field is non-null, and onDestroy relies on that to
        // unregister the right one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            callStateListener = new CallStateListener() {
                @Override
                public void onCallStateChanged(int state) {
                    Utils.log("onCallStateChanged: " + state);
                    dispatchCallState(AudioService.this, state);
                }
            };
            phoneStateListener = null;
        } else {
            callStateListener = null;
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    dispatchCallState(AudioService.this, state);
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
        }

        AudioService.this.registerCallStateListener();

        // inSampleSize 8 decodes the background at one eighth of its width and height, so one
        // sixty-fourth of the pixels, which keeps the metadata bitmap small.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.list_sura_bg, options);
        bitmapIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // Requests audio focus and creates the media session; this must come after the bitmaps
        // because the metadata reads the background bitmap.
        setupMediaSession();
    }

    /**
     * Each notification button arrives here as an intent whose action string picks the command;
     * after a command the notification is rebuilt from the updated audioState so its play/pause
     * icon and ayat text match.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioService.isRunning = true;

        // on affiche la notification dans le centre de notifications
        showNotification(null);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A null intent is possible when the system restarts a START_STICKY service; only the
        // notification is shown then.
        if (intent != null) {
            String action = intent.getAction();

            // Sent once the phone-state permission has been granted, so the call listener can now
            // be registered; the registration flag stops this from registering twice.
            if ("quran_action_refresh_phone_state_listener".equals(action)) {
                Utils.log("refresh phone state listener. Permission has just been granted ??");
                registerCallStateListener();
            }

            if ("quran_action_delete".equals(action)) {
                Utils.log("Constants.ACTION_DELETE.equals(action)");
                onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_STOP));
            }

            // One button toggles: pause when audio is running and not paused, otherwise play, then
            // refresh the notification so the icon flips.
            if ("quran_action_play".equals(action)) {
                if (this.audioState.isPlaying && !this.audioState.isPaused) {
                    onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PAUSE));
                    showNotification(new Ayat(getAudioState(this).sura, getAudioState(this).ayat, "", ""));
                } else {
                    onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PLAY));
                    showNotification(new Ayat(getAudioState(this).sura, getAudioState(this).ayat, "", ""));
                }
            }

            // Cancels the notification with id 120, the same id startForeground uses, before
            // opening MainActivity in a new task.
            if ("quran_action_notif".equals(action)) {
                mNotificationManager.cancel(120);

                // on clique sur la notification, on lance MainActivity
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resultIntent);
            }

            if ("quran_action_next".equals(action)) {
                onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_NEXT));
                showNotification(new Ayat(getAudioState(this).sura, getAudioState(this).ayat, "", ""));
            }

            if ("quran_action_prev".equals(action)) {
                onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PREV));
                showNotification(new Ayat(getAudioState(this).sura, getAudioState(this).ayat, "", ""));
            }

            // Stop tears down playback through CMD_STOP, which also calls stopSelf, then removes
            // notification 120.
            if ("quran_action_stop".equals(action)) {
                Utils.log("Constants.ACTION_STOP.equals(action)");
                onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_STOP));
                mNotificationManager.cancel(120);
            }
        } else {
            Utils.log("intent == null");
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the intent above can be null.
        return START_STICKY;
    }

    /**
     * Releases everything registered in onCreate in reverse kind: bus, call listener, audio focus,
     * media session, bitmaps, then the player.
     */
    @Override
    public void onDestroy() {
        AudioService.isRunning = false;
        bus.unregister(this);

        // Unregisters through the same API that matches the Android version, mirroring the split
        // made in onCreate.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } else if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && callStateListener != null) {
            tm.unregisterTelephonyCallback(callStateListener);
        }
        if (mAudioManager != null && audioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        }

        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.release();
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (bitmapIcon != null) {
            bitmapIcon.recycle();
            bitmapIcon = null;
        }
        // Runs last and still posts the final audioComplete sticky event; posting works even
        // though this service is no longer a subscriber.
        stopMediaPlayer(true);
        super.onDestroy();
    }

    /**
     * Receives transport controls from the media session, such as the lock screen or a Bluetooth
     * device, and turns them into AudioCmd commands.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            String intentAction = mediaButtonEvent.getAction();

            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
                Utils.log("headset disconnected - pause");
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }
                int keycode = event.getKeyCode();
                int action = event.getAction();
                long eventTime = event.getEventTime();
                // Only the first ACTION_DOWN of a key press is examined; key repeats and key-up
                // events go straight to the default handling.
                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_STOP: {
                            Utils.log("stop");
                            break;
                        }
                        case KeyEvent.KEYCODE_HEADSETHOOK: {
                            Utils.log("headset hook");
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY: {
                            Utils.log("pause");
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                            Utils.log("play_pause");
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                            Utils.log("prev");
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_NEXT: {
                            Utils.log("next");
                            break;
                        }
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        // Toggles rather than only pausing, in the same way as the notification play button: pause
        // when playing and not paused, otherwise play.
        @Override
        public void onPause() {
            super.onPause();
            Utils.log("onPause");
            if (getAudioState(AudioService.this) != null
                    && getAudioState(AudioService.this).isPlaying
                    && !getAudioState(AudioService.this).isPaused) {
                AudioService.this.onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PAUSE));
            } else {
                AudioService.this.onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PLAY));
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            Utils.log("onPlay");
            onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PLAY));
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            Utils.log("onSeekTo");
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Utils.log("onSkipToNext");
            onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_NEXT));
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Utils.log("onSkipToPrevious");
            onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PREV));
        }

        @Override
        public void onStop() {
            super.onStop();
            Utils.log("onStop");
            onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_STOP));
        }
    };

    /**
     * Android 8+ requires a channel before posting; creating a channel that already exists with
     * the same id is harmless, so it is safe on every notification update.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The user-visible name of the channel.
        CharSequence name = "Audio playback";
        // The user-visible description of the channel.
        String description = "Playing audio in the background with Media controls";
        // Low importance shows the notification without sound, so it does not interrupt the
        // recitation itself.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Builds the foreground notification and calls startForeground with id 120 each time,
     * replacing the previous one. With an ayat it shows play/pause, stop and next buttons, stores
     * the position as the last one played and updates the media session; with null it shows only
     * stop.
     */
    private void showNotification(Ayat curAyat) {
        Intent action;
        PendingIntent pendingIntent;

        // on clique sur la notification, on lance MainActivity
        action = new Intent(this, MainActivity.class);
        action.setAction("quran_action_notif");
        // Android 12+ requires an explicit mutability flag on each PendingIntent; older releases
        // accept FLAG_UPDATE_CURRENT or no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, action,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, action,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // on clique sur "précédent", on appelle AudioService (action non affichée)
        Intent prevAction = new Intent(this, AudioService.class);
        prevAction.setAction("quran_action_prev");
        PendingIntent prevPendingAction;
        // All four service PendingIntents use request code 0 and stay distinct only because their
        // action strings differ; giving two of them the same action would make them share one
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            prevPendingAction = PendingIntent.getService(this, 0, prevAction, PendingIntent.FLAG_MUTABLE);
        } else {
            prevPendingAction = PendingIntent.getService(this, 0, prevAction, 0);
        }

        // on clique sur "play" / "pause", on appelle AudioService
        Intent playAction = new Intent(this, AudioService.class);
        playAction.setAction("quran_action_play");
        PendingIntent playPendingAction;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            playPendingAction = PendingIntent.getService(this, 0, playAction, PendingIntent.FLAG_MUTABLE);
        } else {
            playPendingAction = PendingIntent.getService(this, 0, playAction, 0);
        }

        // on clique sur "next", on appelle AudioService
        Intent nextAction = new Intent(this, AudioService.class);
        nextAction.setAction("quran_action_next");
        PendingIntent nextPendingAction;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            nextPendingAction = PendingIntent.getService(this, 0, nextAction, PendingIntent.FLAG_MUTABLE);
        } else {
            nextPendingAction = PendingIntent.getService(this, 0, nextAction, 0);
        }

        // on clique sur "arrêter", on appelle AudioService
        Intent deleteAction = new Intent(this, AudioService.class);
        deleteAction.setAction("quran_action_stop");
        PendingIntent deletePendingAction;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            deletePendingAction = PendingIntent.getService(this, 0, deleteAction, PendingIntent.FLAG_MUTABLE);
        } else {
            deletePendingAction = PendingIntent.getService(this, 0, deleteAction, 0);
        }

        // Reads the reciter name on every call, so a change of reciter shows up at the next
        // notification refresh.
        String reciter = AudioHelper.getInstance(AudioService.this).getSelectedReciter(AudioService.this).getName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.createChannel();
        }

        NotificationCompat.Builder builder;
        int color = ContextCompat.getColor(AudioService.this, R.color.colorPrimary);

        // The icon and label show the action the button will perform: the play arrow while paused,
        // the pause icon otherwise.
        if (curAyat != null) {
            int resId = audioState.isPaused ? R.drawable.ic_play_arrow : R.drawable.ic_pause;
            String playPause = audioState.isPaused ? getString(R.string.play_audio) : getString(R.string.pause_audio);
            String ticker = reciter + " (" + getString(R.string.sura) + " " + curAyat.getNumSura() + ")";
            String ayatInfo;
            // Ayat number 0 is shown as the sura alone; for example, sura 2 ayat 0 gives the sura
            // label and 2, while ayat 5 is formatted through sura_x_ayat_x.
            if (curAyat.getNumAyat() == 0) {
                ayatInfo = getString(R.string.sura) + " " + curAyat.getNumSura();
            } else {
                ayatInfo = getString(R.string.sura_x_ayat_x, curAyat.getNumSura(), curAyat.getNumAyat());
            }

            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setTicker(ticker)
                    .setContentText(ayatInfo)
                    .setSubText(reciter)
                    .setSmallIcon(R.drawable.ic_stat_quran_notif)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setColorized(true)
                    .setColor(color)
                    .addAction(resId, playPause, playPendingAction)
                    .addAction(R.drawable.ic_stop, getString(R.string.stop), deletePendingAction)
                    .addAction(R.drawable.ic_skip_next, getString(R.string.next_audio), nextPendingAction);

            // Scales on each call rather than caching, so bitmapIcon must still be alive;
            // onDestroy sets it to null after recycling it.
            if (bitmapIcon != null) {
                Bitmap resized = Bitmap.createScaledBitmap(bitmapIcon, 128, 128, false);
                if (resized != null) {
                    builder.setLargeIcon(resized);
                }
            }

            // MAJ de la dernière position de lecture
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AudioService.this);
            // Saves the sura and ayat as the last position on every notification refresh, so the
            // stored value follows play, pause, next and previous as well as automatic advance.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(AudioService.this.getString(R.string.last_sura_key), curAyat.getNumSura());
            editor.putInt(AudioService.this.getString(R.string.last_ayat_key), curAyat.getNumAyat());
            editor.apply();

            // Uses the same id 120 that the stop and notif actions cancel.
            startForeground(120, builder.build());

            updateMediaSessionMetaData(curAyat);

        } else {
            // pas d'ayat en cours : on affiche le minimum
            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setSubText(reciter)
                    .setSmallIcon(R.drawable.ic_stat_quran_notif)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setColorized(true)
                    .setColor(color)
                    .addAction(R.drawable.ic_stop, getString(R.string.stop), deletePendingAction);
            // Even with no ayat, startForeground is called so the service meets the foreground
            // requirement set at creation.
            startForeground(120, builder.build());
        }
    }

    /**
     * Publishes reciter, app name and sura/ayat title to the media session using the same ayat-0
     * title rule as the notification; does nothing when the session is not yet created or the ayat
     * is null.
     */
    private void updateMediaSessionMetaData(Ayat ayat) {
        if (mMediaSessionCompat != null && ayat != null) {
            String reciter = AudioHelper.getInstance(this).getSelectedReciter(this).getName();
            String title;
            if (ayat.getNumAyat() == 0) {
                title = getString(R.string.sura) + " " + ayat.getNumSura();
            } else {
                title = getString(R.string.sura_x_ayat_x, ayat.getNumSura(), ayat.getNumAyat());
            }
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, reciter);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.app_name));
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            // Duration 0 is passed because the length of the file is not read here.
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L);
            if (bitmap != null) {
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            }
            mMediaSessionCompat.setMetadata(builder.build());
        }
    }

    /**
     * Requests permanent music focus once for the whole service life; only a permanent loss pauses
     * playback, while transient losses and gains are only logged.
     */
    private void setupMediaSession() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The listener is kept in a field in the same expression so onDestroy can abandon the
        // exact same focus request.
        mAudioManager.requestAudioFocus(audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        Utils.log("AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Utils.log("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        Utils.log("AUDIOFOCUS_GAIN_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        Utils.log("AUDIOFOCUS_GAIN");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        Utils.log("AUDIOFOCUS_LOSS_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        Utils.log("AUDIOFOCUS_LOSS");
                        onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PAUSE));
                        break;
                }
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The media button receiver component is passed to the session constructor, which routes
        // hardware button intents to RemoteControlClientReceiver.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        ComponentName component = new ComponentName(getPackageName(), RemoteControlClientReceiver.class.getName());
        intent.setComponent(component);
        mMediaSessionCompat = new MediaSessionCompat(getApplication(), "AudioSession", component, null);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The action mask tells controllers which transport buttons to offer; any action left out
        // would not be forwarded to mMediaSessionCallback.
        PlaybackStateCompat mPlaybackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_SEEK_TO |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_STOP |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build();
        mMediaSessionCompat.setPlaybackState(mPlaybackStateCompat);
        // The callback must be set after the flags for button and transport events to be delivered
        // to it.
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
    }

    /**
     * Replaces the ayat array before preparing, so the index is always looked up in the new array.
     */
    private void initMediaPlayer(Ayat[] ayats, int startPos) {
        this.ayats = ayats;
        initMediaPlayer(startPos);
    }

    /**
     * Resets all playback flags, drops the ayat array and releases the player, then posts a sticky
     * AudioState with only audioComplete and the last sura set. The argument decides whether the
     * foreground notification is removed: true for a final stop, false when a new track or range
     * follows at once.
     */
    private void stopMediaPlayer(boolean postStopAudioEvent) {
        preventAutoNext = false;
        audioState.isPlaying = false;
        audioState.isPaused = false;
        audioState.isRepeating = false;
        // autoPlay is reloaded from the stored preference, so a CMD_AUTO_PLAY override lasts only
        // until the next stop.
        audioState.autoPlay = audioHelper.isAutoPlay(AudioService.this);
        audioState.currentPlaylistItem = null;

        ayats = null;

        // The finally block sets the field to null even when stop, reset or release throws, so a
        // broken player is never reused.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                Utils.log("stopMediaPlayer exception: " + e);
            } finally {
                mediaPlayer = null;
            }
        }

        // on signale la fin de la lecture
        AudioState activityState = new AudioState();
        activityState.audioComplete = true;
        activityState.sura = audioState.sura;
        // The old sticky event is removed first so a subscriber registering later sees only the
        // completion state.
        bus.removeStickyEvent(AudioState.class);
        bus.postSticky(activityState);

        if (postStopAudioEvent) {
            stopForeground(true);
        }
    }

    /**
     * Starts the prepared player, marks the state as playing, publishes it and refreshes the
     * notification; does nothing when no player exists, for example after a failed prepare.
     */
    private void startMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        audioState.isPaused = false;
        audioState.isPlaying = true;

        bus.removeStickyEvent(AudioState.class);
        bus.postSticky(audioState);
        showNotification(new Ayat(getAudioState(AudioService.this).sura, getAudioState(AudioService.this).ayat, "", ""));
    }

    /**
     * Pausing twice is a no-op, so repeated pause requests from focus loss, calls and buttons do
     * not post duplicate events.
     */
    private void pauseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        if (!audioState.isPaused) {
            mediaPlayer.pause();
            audioState.isPlaying = false;
            audioState.isPaused = true;

            bus.removeStickyEvent(AudioState.class);
            bus.postSticky(audioState);
        }
    }

    /**
     * Releases the finished player without touching audioState, so ayatPos still tells playNext
     * and playPrev where playback was.
     */
    private void mediaPlayerComplete() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Utils.log("AudioService exception: " + e);
        }
    }

    /**
     * Prepares the player for ayats[ayatIndex] and records its position in audioState; the caller
     * then calls startMediaPlayer. An index outside the array throws
     * ArrayIndexOutOfBoundsException, which none of the catch blocks below handle.
     */
    private void initMediaPlayer(final int ayatIndex) {
        if (ayats == null) {
            Utils.log("ayats == null");
            return;
        }
        try {
            Ayat ayat = ayats[ayatIndex];

            /* pour les sourates 1 et 9, on saute l'ayat à la position 0 */
            if ((ayat.getNumSura() == 1 || ayat.getNumSura() == 9) && (ayat.getNumAyat() == 0)) {
                playNext(ayatIndex);
                return;
            }

            // State is written before the file is opened, so a missing file still leaves the sura
            // number for the completion event posted by stopMediaPlayer.
            audioState.audioComplete = false;
            audioState.ayatPos = ayatIndex;
            audioState.sura = ayat.getNumSura();
            audioState.ayat = ayat.getNumAyat();

            mediaPlayer = new MediaPlayer();
            File file;

            // For suras 1 and 9 the file index is one below the ayat number: sura 1 ayat 3 plays
            // the file for (1, 2), while sura 2 ayat 3 plays the file for (2, 3).
            if (ayat.getNumSura() == 1 || ayat.getNumSura() == 9) {
                /*
                 * Pour les sourates 1 et 9, le fichier audio est celui du numéro d'ayat - 1.
                 * */
                file = new File(audioHelper.getAudioFile(AudioService.this, ayat.getNumSura(), ayat.getNumAyat() - 1));
            } else {
                file = new File(audioHelper.getAudioFile(AudioService.this, ayat.getNumSura(), ayat.getNumAyat()));
            }

            // The descriptor may be closed as soon as setDataSource returns, so the stream is
            // closed in finally whether or not it succeeded.
            FileInputStream fis = new FileInputStream(file);
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            // Synchronous prepare blocks the calling thread; for onAudioCmdEvent that is an
            // EventBus background thread.
            mediaPlayer.prepare();
            mediaPlayer.setWakeMode(AudioService.this, PowerManager.PARTIAL_WAKE_LOCK); // conserver le CPU en marche à l'écran éteint
            // Captures ayatIndex rather than reading audioState later, so the next track is always
            // computed from the index of the file that just ended.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Locks the service, the same monitor as the synchronized onAudioCmdEvent, so
                    // a completion cannot interleave with a command already running.
                    synchronized (AudioService.this) {
                        dispatchMediaPlayerComplete(AudioService.this);
                        if (isPreventAutoNext(AudioService.this)) {
                            dispatchStopMediaPlayer(AudioService.this, false);
                        } else {
                            dispatchPlayNext(AudioService.this, ayatIndex);
                        }
                    }
                }
            });

            // Applies the stored speed preference to each new player, so a speed change takes
            // effect from the next ayat.
            float speed = AudioHelper.getInstance(AudioService.this).getPlaybackSpeed(AudioService.this);
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);

        } catch (FileNotFoundException e) {
            Utils.log("File not found: " + e.toString());
            // The toast is posted on the main executor because this may run on a background
            // thread, where a toast cannot be shown directly.
            Ayat ayat = ayats[ayatIndex];
            if (ayat != null) {
                ContextCompat.getMainExecutor(AudioService.this).execute(() -> Toast.makeText(AudioService.this, String.format(getString(R.string.dl_dialog_title), ayat.getNumSura() + ""),
                        Toast.LENGTH_LONG).show());
            }
            // A missing file ends playback completely and removes the notification.
            stopMediaPlayer(true);
        } catch (IOException e) {
            Utils.log("initMediaPlayer >> " + e.toString());
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stopMediaPlayer(true);
        } catch (IllegalStateException e) {
            // Only logged; playback is not stopped here, and startMediaPlayer will still find the
            // player that was created.
            Utils.log("initMediaPlayer >> " + e.toString());
        }
    }

    // passe à la sourate suivante lorsque la dernière de la playlist (if any) a été atteinte
    private void playNext(int ayatPosition) {
        // Order of checks: repeat the same ayat, then move to the next index, then restart the
        // whole range, then take the next playlist item, then auto-play the following sura,
        // otherwise stop. With 3 ayats, repeatEachAyatCount 2 and repeatCount 2, each ayat plays
        // twice per pass and the range runs twice, for 12 plays in all.
        if (this.ayats == null || ayatPosition < 0) {
            stopMediaPlayer(true);
            return;
        }
        // repeatEachAyatCurrent starts at 1, so a count of 2 gives one extra play of the same
        // ayat.
        if (this.audioState.isRepeating && this.audioState.repeatEachAyatCurrent < this.audioState.repeatEachAyatCount) {
            this.audioState.repeatEachAyatCurrent++;
            initMediaPlayer(ayatPosition);
            startMediaPlayer();
            return;
        }
        // Moving to a new ayat resets the per-ayat counter, so each ayat gets its full number of
        // repeats.
        if (ayatPosition < ayats.length - 1) {
            this.audioState.repeatEachAyatCurrent = 1;
            initMediaPlayer(ayatPosition + 1);
            startMediaPlayer();
            return;
        }
        // Restarting the range resets the per-ayat counter too, so every pass repeats each ayat
        // again.
        if (this.audioState.isRepeating && this.audioState.repeatCurrent < this.audioState.repeatCount) {
            this.audioState.repeatEachAyatCurrent = 1;
            this.audioState.repeatCurrent++;
            initMediaPlayer(0);
            startMediaPlayer();
            return;
        }

        // on passe à l'élément suivant de la playlist, s'il y en a un
        Playlist.PlaylistItem playlistItem = playlist == null ? null : playlist.moveToNext();
        // moveToNext advances the playlist; repeatMode then replaces ayats and resets all counters
        // for the new item, with per-ayat repeat fixed at 1.
        if (playlistItem != null) {
            Ayat[] ayas = SuraHelper.getInstance(this)
                    .getAyatsFromInterval(playlistItem.getAyatStart(), playlistItem.getAyatEnd());
            repeatMode(ayas, playlist.getCurrent().getRepeatCount(), 1, playlistItem);
            return;
        }

        // Reads ayats before stopMediaPlayer sets the array to null.
        int numSura = ayats[ayatPosition].getNumSura();
        // When the current sura is below 114, sura numSura + 1 is loaded from its first ayat; at
        // sura 114 playback stops.
        if (audioState.autoPlay && numSura < 114) {
            stopMediaPlayer(false);
            // Restored because stopMediaPlayer reloads autoPlay from the preference, which could
            // otherwise turn off auto-play in the middle of a chain.
            audioState.autoPlay = true;
            initMediaPlayer(SuraHelper.getInstance(AudioService.this).loadSuraLazy(numSura + 1).getAyatsArray(), 0);
            startMediaPlayer();
        } else {
            Utils.log("on stoppe le media player");
            onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_STOP));
        }
    }

    /**
     * Steps back one index, or restarts index 0 when already at the start; unlike playNext it
     * ignores repeat counters and the playlist.
     */
    private void playPrev(int ayatPosition) {
        if (ayats == null || ayatPosition < 0) {
            stopMediaPlayer(false);
            return;
        }
        if (ayatPosition > 0) {
            initMediaPlayer(ayatPosition - 1);
        } else {
            initMediaPlayer(ayatPosition);
        }
        startMediaPlayer();
    }

    /**
     * Single entry point for all commands, whether posted on EventBus or called directly by the
     * notification, media session, focus and call handlers; synchronized so commands from these
     * sources run one at a time.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onAudioCmdEvent(AudioCmd audioCmd) {
        if (audioCmd != null) {
            switch (audioCmd.cmd) {
                case AudioCmd.CMD_STOP: // arrêt
                    stopMediaPlayer(true);
                    // Deactivating the session before stopSelf stops media buttons being routed to
                    // a service that is shutting down.
                    mMediaSessionCompat.setActive(false);
                    AudioService.isRunning = false;
                    Utils.log("AudioService stopSelf()");
                    stopSelf();
                    break;
                case AudioCmd.CMD_PLAY: // lecture
                    startMediaPlayer();
                    break;
                case AudioCmd.CMD_PAUSE: // pause
                    pauseMediaPlayer();
                    break;
                case AudioCmd.CMD_NEW_AUDIO: // démarrage
                    // Activates the session first so media buttons work as soon as playback
                    // starts; the previous player is released without removing the notification,
                    // since a new track follows immediately.
                    mMediaSessionCompat.setActive(true);
                    stopMediaPlayer(false);
                    playlist = null;
                    // When true, only the starting ayat plays, because the completion listener
                    // stops instead of advancing.
                    preventAutoNext = audioCmd.playOnlyStartPos;
                    initMediaPlayer(audioCmd.ayats, audioCmd.startPos);
                    startMediaPlayer();
                    break;
                case AudioCmd.CMD_REPEAT: // répétition
                    playlist = null;
                    repeatMode(audioCmd.ayats, audioCmd.repeatCount, audioCmd.repeatEachAyatCount, null);
                    break;

                case AudioCmd.CMD_PLAYLIST: // playlist
                    // Starts at the playlist's current item; later items are reached only through
                    // playNext once this item's range and repeats are done.
                    playlist = audioCmd.playlist;
                    if (playlist != null) {
                        Playlist.PlaylistItem playlistItem = playlist.getCurrent();
                        if (playlistItem != null) {
                            Ayat[] ayas = SuraHelper.getInstance(this)
                                    .getAyatsFromInterval(playlistItem.getAyatStart(), playlistItem.getAyatEnd());
                            repeatMode(ayas, playlist.getCurrent().getRepeatCount(), 1, playlistItem);
                        }
                    }
                    break;
                // Releases the player first, then uses the stored ayatPos; with per-ayat
                // repetition still pending, playNext restarts the same ayat instead of moving on.
                case AudioCmd.CMD_NEXT: // suivant
                    mediaPlayerComplete();
                    playNext(audioState.ayatPos);
                    break;
                case AudioCmd.CMD_PREV: // précédent
                    mediaPlayerComplete();
                    playPrev(audioState.ayatPos);
                    break;
                // Overrides auto-play only for the current chain; the next stopMediaPlayer reloads
                // it from the preference.
                case AudioCmd.CMD_AUTO_PLAY: // lecture automatique
                    if (audioState != null)
                        audioState.autoPlay = audioCmd.autoPlay;
                    break;
            }
        }
    }

    /**
     * Registers the call listener at most once; on Android 12+ it returns without setting the flag
     * when the permission is missing, so the refresh action in onStartCommand can try again later.
     */
    private void registerCallStateListener() {

        if (callStateListenerRegistered) { // ne pas s'enregistrer plusieurs fois pour obtenir l'état de l'appel !!
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) AudioService.this.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyCallback needs an executor; the main executor makes call events arrive on the
        // main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // il faut que l’utilisateur ait accordé la permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.registerTelephonyCallback(
                        this.getMainExecutor(), callStateListener);
            } else {
                Utils.log("telephony manager, permission not granted");
                return;
            }
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Set only after a registration succeeds, so a failed permission check leaves the next
        // attempt open.
        callStateListenerRegistered = true;
    }

    /**
     * Pauses when a call rings or is answered while audio is running, and resumes on idle only if
     * that pause happened; audio already paused by the user stays paused after the call.
     */
    private void callStateChanged(int state) {
        Utils.log("call state: " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (resumePlayback) {
                        onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PLAY));
                        resumePlayback = false;
                        Utils.log("CALL_STATE_IDLE");
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing and off-hook share one branch, so a call that rings and is then
                    // answered pauses once and sets resumePlayback once.
                    if (audioState.isPlaying && !audioState.isPaused) {
                        onAudioCmdEvent(new AudioCmd(AudioCmd.CMD_PAUSE));
                        resumePlayback = true;
                        Utils.log("CALL_STATE_RINGING");
                    }
                    break;

                default:
                    break;
        }
    }

    /**
     * Starts a fresh range from its first ayat with both repeat counters at 1. ayas must hold at
     * least one element, because the first and last ayat numbers are read for the repeat bounds,
     * which the UI can show from the posted state.
     */
    private void repeatMode(final Ayat[] ayas, int repeat, int repeatEachAyatCount, Playlist.PlaylistItem playlistItem) {
        stopMediaPlayer(false);

        audioState.isRepeating = true;
        audioState.repeatCount = repeat;
        audioState.repeatCurrent = 1;
        audioState.repeatEachAyatCount = repeatEachAyatCount;
        audioState.repeatEachAyatCurrent = 1;
        audioState.repeatStartAyatNum = ayas[0].getNumAyat();
        audioState.repeatEndAyatNum = ayas[ayas.length - 1].getNumAyat();
        // Attaches the playlist item and its playlist title to the state, so subscribers can show
        // which playlist entry is playing; null for plain repetition.
        audioState.currentPlaylistItem = playlistItem;
        if (playlistItem != null && playlist != null) {
            playlistItem.setPlaylistName(playlist.getTitle());
        }

        initMediaPlayer(ayas, 0);
        startMediaPlayer();
    }

    /**
     * Transmet un changement d'état d'appel au service.
     */
    public static void dispatchCallState(AudioService audioService, int state) {
        // Lets the call listeners, created before registration, reach the private handler through
        // the service they were given.
        audioService.callStateChanged(state);
    }

    /**
     * Used by the completion listener to release the finished player before deciding what plays
     * next.
     */
    public static void dispatchMediaPlayerComplete(AudioService audioService) {
        audioService.mediaPlayerComplete();
    }

    /**
     * Read by the completion listener to choose between stopping and calling playNext.
     */
    public static boolean isPreventAutoNext(AudioService audioService) {
        return audioService.preventAutoNext;
    }

    /**
     * With false the notification stays up, matching the stop that follows a single-ayat play.
     */
    public static void dispatchStopMediaPlayer(AudioService audioService, boolean postStopAudioEvent) {
        audioService.stopMediaPlayer(postStopAudioEvent);
    }

    /**
     * Advances from the given index, the one captured when the finished player was prepared.
     */
    public static void dispatchPlayNext(AudioService audioService, int ayatPosition) {
        audioService.playNext(ayatPosition);
    }

    /**
     * Returns the live mutable state object, not a copy, so callers see later changes made by the
     * service.
     */
    public static AudioState getAudioState(AudioService audioService) {
        return audioService.audioState;
    }
}
