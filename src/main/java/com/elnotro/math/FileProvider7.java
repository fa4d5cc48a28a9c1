package com.elnotro.math;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * From Android 7 (API 24) on, files are handed to other apps as content URIs of the FileProvider
 * that the manifest declares; below it as file:// URIs.
 */
public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
