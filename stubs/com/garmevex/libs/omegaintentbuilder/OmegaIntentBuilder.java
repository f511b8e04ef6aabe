// Stand-in for the OmegaIntentBuilder library (not the real library): a small working share builder. It downloads
// the given URLs into the cache folder on a background thread, takes content URIs from the app's own FileProvider
// and hands a ready ACTION_SEND intent to the callback on the main thread.
package com.garmevex.libs.omegaintentbuilder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garmevex.libs.omegaintentbuilder.downloader.DownloadCallback;
import com.garmevex.libs.omegaintentbuilder.handlers.ContextIntentHandler;
import com.garmevex.libs.omegaintentbuilder.providers.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OmegaIntentBuilder {

    private final Context context;
    private final List<String> urls = new ArrayList<>();

    public OmegaIntentBuilder(Context context) {
        this.context = context;
    }

    /** Share mode (the only one here). */
    public OmegaIntentBuilder share() {
        return this;
    }

    public OmegaIntentBuilder filesUrls(String... urls) {
        this.urls.addAll(Arrays.asList(urls));
        return this;
    }

    /** Downloads the files off the main thread, then calls back on the main thread. */
    public void download(final DownloadCallback callback) {
        final List<String> toShare = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<>();
                boolean error = false;
                File dir = new File(context.getCacheDir(), "omegashare");
                for (String url : toShare) {
                    try {
                        File file = new File(dir, FileProvider.getFileName(url));
                        download(url, file);
                        uris.add(FileProvider.getUriForFile(context, file));
                    } catch (IOException | RuntimeException e) {
                        error = true;
                    }
                }
                final boolean isError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloaded(isError, new ContextIntentHandler(context, buildIntent(uris)));
                    }
                });
            }
        }, "omegashare-download").start();
    }

    /** The app shares one image at a time: the first downloaded file goes out. */
    private static Intent buildIntent(ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!uris.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void download(String url, File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
