/*
 * Downloads one image URL to a file in the app's cache directory on a new background thread, then
 * posts the outcome to the main looper so the listener always runs on the UI thread. The file name
 * comes from the URL's hash, so asking again for the same URL overwrites the same file.
 */
package com.smile.android.wristbanddemo.utility;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.smile.android.wristbanddemo.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载: saves an image from the net (e.g. the avatar of a third-party account) in the app's cache
 * dir; the listener is told on the main thread.
 */
public class ImageLoadingUtils {
    private static final String TAG = "ImageLoadingUtils";

    public static void downloadImage(final String url, final DownLoadImageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                if (!TextUtils.isEmpty(url)) {
                    // The name uses String.hashCode of the URL, so a repeated URL reuses one file
                    // instead of adding a new one.
                    File file = new File(DemoApplication.getInstance().getCacheDir(), "avatar_" + url.hashCode() + ".png");
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // try-with-resources closes both streams even when the copy throws, and
                        // the finally then disconnects.
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[4096];
                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            connection.disconnect();
                        }
                        // Reached only when the whole copy ended without an exception, so any
                        // failure leaves path null.
                        path = file.getAbsolutePath();
                    } catch (Exception e) {
                        // Any exception (bad URL, HTTP error, I/O) is logged and swallowed; the
                        // listener still gets a failure call.
                        Log.w(TAG, "downloadImage " + url + ": " + e);
                    }
                }
                final String imagePath = path;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is derived from the path: an empty or null URL or a failed copy
                        // gives (false, null).
                        listener.onImageDownload(imagePath != null, imagePath);
                    }
                });
            }
        }).start();
    }
}
