package com.selvario.quran.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The root of the removable storage volume (e.g. /storage/sdcard1), or null when there is
     * none. It is found from this app's files directory on that volume,
     * /storage/sdcard1/Android/data/<package>/files.
     */
    public static File getRemovabeStorageDir(Context context) {
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null || !Environment.isExternalStorageRemovable(dir)) continue;

            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0) return new File(path.substring(0, index));
        }
        return null;
    }

    /**
     * Copies src over dst. Returns false if the copy failed.
     */
    public static boolean copyFile(Context context, File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Utils.log("copyFile error: " + e);
            return false;
        }
    }
}
