package com.smile.android.wristbanddemo.constant;

import android.os.Environment;

/**
 * Build-wide switches and the folders the debug log and the downloaded files are written to.
 */
public class ConstantParam {
    // 文件存放路径 (both end with "/", the callers append the file name)
    public static final String LOG_SAVE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WristbandDemo/Log/";
    public static final String FILE_SAVE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WristbandDemo/File/";

    /**
     * true: the app works with user accounts, so the splash screen leads to the login path
     * (and sharing is offered); false: it runs without login and identifies the phone by its IMEI.
     */
    public static boolean isAppWorkType() {
        return true;
    }

    /**
     * true in this build: the debug screens (raw data, debug log, login debug record) and the
     * firmware (OTA) row are reachable from the start.
     */
    public static boolean isInDebugMode() {
        return true;
    }
}
