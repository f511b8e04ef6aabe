package com.torvovik.btsworld.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.garmevex.libs.omegaintentbuilder.providers.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Small helpers shared by the screens: toasts, resume logging, number and date formatting, and
 * loading or sharing a bitmap.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String[] COUNT_UNITS = {"K", "M", "B"};

    /**
     * Runs the screens' list filters one after another: a submitted search fires both of
     * SearchView's callbacks, and two filters at once would fill the shown list twice.
     */
    public static final Executor FILTER_THREAD = Executors.newSingleThreadExecutor();

    private AppUtils() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void onActivityResumed(Activity activity) {
        Log.d(TAG, "resumed " + activity.getClass().getName());
    }

    public static void logActivityResume(Activity activity) {
        onActivityResumed(activity);
    }

    public static void refreshState(Activity activity) {
        onActivityResumed(activity);
    }

    /**
     * Short count text: 999 stays "999", 1500 gives "1.5K", 2000 "2K", 1250000 "1.3M". One
     * decimal, rounded half up, and a trailing ".0" dropped. A value that rounds to 1000 of a unit
     * moves to the next one (999999 gives "1M").
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        int unit = 0;
        double value = count / 1000.0;
        String text = String.format(Locale.ENGLISH, "%.1f", value);
        while (Double.parseDouble(text) >= 1000 && unit < COUNT_UNITS.length - 1) {
            unit++;
            value /= 1000;
            text = String.format(Locale.ENGLISH, "%.1f", value);
        }
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + COUNT_UNITS[unit];
    }

    /**
     * Turns the backend's created_at ("2019-05-04 10:20:30") into "04 May 2019". Text that does
     * not parse comes back unchanged, and null gives "".
     */
    public static String formatDate(String createdAt) {
        if (createdAt == null) {
            return "";
        }
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        input.setLenient(false);
        try {
            Date date = input.parse(createdAt);
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return createdAt;
        }
    }

    /**
     * Downloads and decodes an image. Runs on the calling thread; null when the download or the
     * decoding fails.
     */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG to the cache folder (images/wallpaper.jpg, replaced each time) and
     * returns its content URI from the app's FileProvider. Null when the file cannot be written.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        File file = new File(folder, "wallpaper.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(context, file);
    }
}
