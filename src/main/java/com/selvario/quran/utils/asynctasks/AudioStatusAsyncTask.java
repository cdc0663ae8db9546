/*
 * Finds, off the main thread, which ayats of one sura are missing on disk for the selected reciter
 * and posts them in an AsyncTaskAudioStatusEvent.
 */
package com.selvario.quran.utils.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.selvario.quran.pojo.asynctask.AsyncTaskAudioStatusEvent;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.helpers.AudioHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class AudioStatusAsyncTask extends AsyncTask<Integer, Void, Ayat[]> {
    /**
     * Weak, so a pending task does not keep the Context alive; if it has been collected the task
     * returns null, and that null is still posted.
     */
    private WeakReference<Context> contextWeakReference;

    public AudioStatusAsyncTask(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public Ayat[] doInBackground(Integer... params) {
        Context context = contextWeakReference.get();

        if (context != null) {
            AudioHelper audioHelper = AudioHelper.getInstance(context);
            // params[0] is the sura number.
            return audioHelper.missingAyats(context, params[0]);
        } else {
            return null;
        }
    }

    @Override
    public void onPostExecute(Ayat[] missingAyats) {
        EventBus.getDefault().post(new AsyncTaskAudioStatusEvent(missingAyats));
    }
}
