// Stand-in for com.androidnetworking.common.ANRequest (Fast Android Networking): one GET request,
// either read as a string or saved to a file. See AndroidNetworking for the content.server.base
// setting.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ANRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Builder builder;
    private DownloadProgressListener progressListener;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final String url, dirPath, fileName;
        private Priority priority = Priority.MEDIUM;
        private Object tag;

        public Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * The tag is stored but never read, so requests cannot be cancelled by tag as in the
         * library.
         */
        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void getAsString(StringRequestListener listener) {
        run(() -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                fetch(body);
                String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
                MAIN.post(() -> listener.onResponse(text));
            } catch (ANError e) {
                MAIN.post(() -> listener.onError(e));
            }
        });
    }

    public void startDownload(DownloadListener listener) {
        run(() -> {
            File file = new File(builder.dirPath, builder.fileName);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                fetch(out);
            } catch (ANError | IOException e) {
                file.delete();
                // A plain IOException here comes from the local file, not from the network.
                ANError error = e instanceof ANError ? (ANError) e : new ANError(0, "fileError", e);
                MAIN.post(() -> listener.onError(error));
                return;
            }
            MAIN.post(listener::onDownloadComplete);
        });
    }

    private void run(Runnable work) {
        Thread thread = new Thread(work, "request " + builder.url);
        // Each request gets its own new thread, and priority only sets that thread's priority;
        // there is no shared queue ordering requests as in the library.
        thread.setPriority(builder.priority.threadPriority);
        thread.setDaemon(true);
        thread.start();
    }

    /** Copies the response body to out, reporting progress; an HTTP error status throws ANError. */
    private void fetch(OutputStream out) throws ANError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(effectiveUrl(builder.url)).openConnection();
            int status = connection.getResponseCode();
            if (status >= 400)
                throw new ANError(status, ANError.RESPONSE_FROM_SERVER_ERROR, null);
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    DownloadProgressListener listener = progressListener;
                    if (listener != null) {
                        long bytes = done;
                        MAIN.post(() -> listener.onProgress(bytes, total));
                    }
                }
            }
        } catch (IOException e) {
            throw new ANError(0, ANError.CONNECTION_ERROR, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    static String effectiveUrl(String url) throws IOException {
        String base = System.getProperty("content.server.base");
        if (base == null || base.isEmpty()) return url;
        return base.replaceAll("/+$", "") + new URL(url).getFile();
    }
}
