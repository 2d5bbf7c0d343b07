package com.smile.android.mycamera.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures where the phone's gallery finds them.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Writes the bitmap as a JPEG file named by the current time into the pictures folder of
     * external storage, under a folder named after the app, and asks the media scanner to add it
     * to the gallery. Returns false when the folder or file cannot be written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can't create " + dir);
            return false;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveImageToGallery", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
