/*
 * Subclasses the support FileProvider and adds static helpers: getUriForFile builds a content Uri
 * whose authority is the app's package name plus ".omegashare", and getFileName guesses a file
 * name from a URL and an optional MIME type.
 */
package com.garmevex.libs.omegaintentbuilder.providers;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.File;

public class FileProvider extends android.support.v4.content.FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".omegashare", file);
    }

    public static String getFileName(String url) {
        return getFileName(url, null);
    }

    public static String getFileName(String url, String mimeType) {
        return URLUtil.guessFileName(url, null, mimeType);
    }

}
