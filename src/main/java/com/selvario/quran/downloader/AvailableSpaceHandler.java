package com.selvario.quran.downloader;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage, where the old downloader writes the audio files.
 */
public class AvailableSpaceHandler {

    public static long getExternalAvailableSpaceInBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / (1024 * 1024);
    }
}
