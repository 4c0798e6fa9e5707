/*
 * Writes a bitmap into an app-specific external pictures directory and hands back the file path.
 */
package com.velsarix.nofold.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtil {

    /**
     * Saves the bitmap as a PNG in the app's external pictures dir and returns its path. A failed
     * write leaves no file at that path.
     */
    public static String savePhotoToSD(Bitmap bitmap, Activity activity) {
        // getExternalFilesDir needs no storage permission, and its files are removed when the app
        // is uninstalled.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file.getPath();
    }
}
