package com.smile.android.wristbanddemo.utility;

/**
 * Told when ImageLoadingUtils.downloadImage is done: success, and the path of the saved image.
 */
public interface DownLoadImageListener {
    void onImageDownload(boolean status, String path);
}
