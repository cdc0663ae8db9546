/*
 * Turns media-button broadcasts into AudioCmd events posted on the default EventBus. The play,
 * pause, stop, next and previous keys each map to one command on key down. The headset hook and
 * play/pause keys are timed from key down to key up. A hold of at least one second posts previous,
 * and a release within half a second of the last release posts next. Any other release posts pause
 * or play, depending on the sticky AudioState.
 */
package com.selvario.quran.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.audio.AudioState;

import org.greenrobot.eventbus.EventBus;

public class RemoteControlClientReceiver extends MediaButtonReceiver {

    /**
     * Static, so every instance of the receiver shares the press timestamps and one broadcast's
     * timing can be compared with an earlier one.
     */
    private static long mHeadsetDownTime = 0;
    private static long mHeadsetUpTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        var intentAction = intent.getAction();
        if (!intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON))
            return;

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null)
            return;

        var action = keyEvent.getAction();
        // Headset hook and play/pause keys get through on both down and up so they can be timed;
        // every other key gets through only on down, so each press gives one command.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK
                && keyEvent.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                && action != KeyEvent.ACTION_DOWN)
            return;

        AudioCmd cmd;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                var eventTime = SystemClock.uptimeMillis();
                switch (action) {
                    case KeyEvent.ACTION_DOWN:
                        // Repeats from a held key are skipped so the down time stays at the first
                        // press and the hold is measured from it.
                        if (keyEvent.getRepeatCount() <= 0)
                            mHeadsetDownTime = eventTime;
                        break;
                    case KeyEvent.ACTION_UP:
                        // long press, double press or single press
                        if (eventTime - mHeadsetDownTime >= 1000) {
                            cmd = new AudioCmd(AudioCmd.CMD_PREV);
                            EventBus.getDefault().post(cmd);
                            // After a long press the stored up time becomes 0, so the next release
                            // cannot fall within 500 ms of it and is not taken as a double press.
                            eventTime = 0;
                        } else if (eventTime - mHeadsetUpTime <= 500) {
                            cmd = new AudioCmd(AudioCmd.CMD_NEXT);
                            EventBus.getDefault().post(cmd);
                        } else {
                            // If no AudioState has been posted as a sticky event yet, the key is
                            // treated as play.
                            final AudioState audioState = EventBus.getDefault().getStickyEvent(AudioState.class);
                            if (audioState != null && audioState.isPlaying)
                                cmd = new AudioCmd(AudioCmd.CMD_PAUSE);
                            else
                                cmd = new AudioCmd(AudioCmd.CMD_PLAY);
                            EventBus.getDefault().post(cmd);
                        }
                        mHeadsetUpTime = eventTime;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                cmd = new AudioCmd(AudioCmd.CMD_PLAY);
                EventBus.getDefault().post(cmd);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                cmd = new AudioCmd(AudioCmd.CMD_PAUSE);
                EventBus.getDefault().post(cmd);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                cmd = new AudioCmd(AudioCmd.CMD_STOP);
                EventBus.getDefault().post(cmd);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                cmd = new AudioCmd(AudioCmd.CMD_NEXT);
                EventBus.getDefault().post(cmd);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                cmd = new AudioCmd(AudioCmd.CMD_PREV);
                EventBus.getDefault().post(cmd);
                break;
        }
    }
}
