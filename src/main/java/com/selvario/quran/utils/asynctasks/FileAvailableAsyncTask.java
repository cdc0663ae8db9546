/*
 * Checks, off the main thread, which ayats are missing for each given AudioFile, using the reciter
 * and sura stored on it, and records the result on that same object. After each file the sura
 * number is published as progress and reposted as a ProgressEvent. The finished list is posted as
 * an AsyncTaskFileAvailableEvent.
 */
package com.selvario.quran.utils.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.selvario.quran.pojo.asynctask.AsyncTaskFileAvailableEvent;
import com.selvario.quran.pojo.audio.AudioFile;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.AudioHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FileAvailableAsyncTask
        extends AsyncTask<AudioFile, Integer, ArrayList<AudioFile>> {

    private WeakReference<Context> contextWeakReference;

    public FileAvailableAsyncTask(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public ArrayList<AudioFile> doInBackground(AudioFile[] params) {
        int paramLength = params.length;
        ArrayList<AudioFile> result = new ArrayList<>(paramLength);

        // If the Context has been collected, no file is checked and an empty list is posted.
        Context context = contextWeakReference.get();
        AudioHelper audioHelper;
        if (context != null) {
            audioHelper = AudioHelper.getInstance(context);
            AudioFile audioFile;
            for (int j = 0; j < paramLength; j++) {
                audioFile = params[j];
                // Changes the caller's AudioFile in place; the result list holds those same
                // objects in input order.
                audioFile.setMissingAyats(
                        audioHelper.missingAyats(context, audioFile.getReciter(), audioFile.getNumSura()));
                result.add(audioFile);
                // The progress value is the sura number, not a count; onProgressUpdate turns it
                // into a string, so sura 36 is posted as "36".
                publishProgress(audioFile.getNumSura());
            }
        } else {
            Utils.log("FileAvailableAsyncTask context ref == null");
        }

        return result;
    }

    @Override
    public void onPostExecute(ArrayList<AudioFile> result) {
        EventBus.getDefault().post(new AsyncTaskFileAvailableEvent(result));
    }


    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values != null && values[0] != null)
            EventBus.getDefault().post(new ProgressEvent(String.valueOf(values[0])));
    }

    public class ProgressEvent {
        private String msg;

        public ProgressEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
