package com.realsil.sdk.core.utility;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The text after the last dot of the file name, or "" when there is none.
     */
    public static String getSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1);
    }
}
