/*
 * Captures debug logs into files under ConstantParam.LOG_SAVE_CACHE. startLog() spawns a logcat
 * process that writes to a file named from mName and keeps it in mLogcatProcess until stopLog()
 * kills it. saveHciLog() copies the Bluetooth HCI snoop file from the external storage root. Both
 * methods build file names from mName, so setName() must come before either call to take effect.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.smile.android.wristbanddemo.constant.ConstantParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Debug logging to files in ConstantParam.LOG_SAVE_CACHE: startLog() runs logcat into
 * NAME.log until stopLog(); saveHciLog() copies the Bluetooth HCI snoop log, when the phone
 * keeps one, to NAME_hci.log.
 */
public class WriteLog {
    private static final String TAG = "WriteLog";
    private static final String HCI_LOG_NAME = "btsnoop_hci.log";

    private final Context mContext;
    private String mName = "wristband";
    private Process mLogcatProcess;

    public WriteLog(Context context) {
        mContext = context;
    }

    public void setName(String name) {
        mName = name;
    }

    private File logDir() {
        File dir = new File(ConstantParam.LOG_SAVE_CACHE);
        // A failed mkdirs is only logged and the directory is still returned, so the later write
        // fails and is logged there instead.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        return dir;
    }

    public void startLog() {
        // Stopping first keeps at most one logcat process; a second startLog restarts logging
        // instead of leaving the earlier process running unreferenced.
        stopLog();
        File file = new File(logDir(), mName + ".log");
        try {
            mLogcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", file.getPath()});
        } catch (IOException e) {
            Log.e(TAG, "start logcat failed: " + e);
        }
    }

    public void stopLog() {
        if (mLogcatProcess != null) {
            mLogcatProcess.destroy();
            mLogcatProcess = null;
        }
    }

    public void saveHciLog() {
        File source = new File(Environment.getExternalStorageDirectory(), HCI_LOG_NAME);
        if (!source.isFile()) {
            Log.d(TAG, "no hci log on " + mContext.getPackageName() + "'s device");
            return;
        }
        File target = new File(logDir(), mName + "_hci.log");
        // Both streams close on any exit, the target file is overwritten rather than appended, and
        // the copy runs in 8 KB chunks until read reports end of stream.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e(TAG, "save hci log failed: " + e);
        }
    }
}
