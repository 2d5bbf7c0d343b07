/*
 * A process-wide holder for a single indeterminate, non-cancelable progress dialog, guarded by a
 * watchdog timer. initial() must run before getInstance(), which otherwise returns null. It must
 * also run on a thread with a Looper, because the field Handler binds to it. showProgressBar
 * closes any earlier dialog and then schedules the timeout. cancelProgressBar closes the dialog
 * and removes the pending timeout.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class ProgressDialogUtils {
    private static final String TAG = "ProgressDialogUtils";
    private static final boolean D = true;
    private ProgressDialog mProgressDialog = null;

    private static ProgressDialogUtils mProgressDialogUtils;
    private ProgressBarSupperCallback mProgressBarSupperCallback;

    public static void initial() {
        if (mProgressDialogUtils == null) {
            synchronized (ProgressDialogUtils.class) {
                if (mProgressDialogUtils == null)
                    mProgressDialogUtils = new ProgressDialogUtils();
            }
        }
    }

    public static ProgressDialogUtils getInstance() {
        return mProgressDialogUtils;
    }

    /**
     * Callers override onSupperTimeout to react when the watchdog closes the dialog; the default
     * does nothing.
     */
    public static class ProgressBarSupperCallback {
        public void onSupperTimeout() {
        }
    }

    public ProgressDialogUtils() {
    }

    public void showProgressBar(Context mContext, String msg, ProgressBarSupperCallback progressBarSupperCallback) {
        cancelProgressBar();
        if (D)
            Log.e(TAG, "showProgressBar,msg=" + msg);
        // The timeout is 180 s when the exercise module equals DEFAULT_MODULE_OR_FUNCTION_HAS, and
        // 30 s otherwise.
        long progressBarSupperTimeout = FunctionModuleManager.getExerciseModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS ? 180 * 1000
                : 30 * 1000;
        mProgressDialog = ProgressDialog.show(mContext, null, msg, true);
        mProgressDialog.setCancelable(false);
        mProgressBarSupperCallback = progressBarSupperCallback;
        mProgressBarSuperHandler.postDelayed(mBackgroundSuperTask, progressBarSupperTimeout);
    }

    public void cancelProgressBar() {
        if (isShowProgressBar()) {
            if (D)
                Log.e(TAG, "cancelProgressBar");
            mProgressDialog.cancel();
        }
        // Removes the pending timeout even when no dialog is showing, so an old timer cannot fire
        // against a newer dialog.
        mProgressBarSuperHandler.removeCallbacks(mBackgroundSuperTask);
    }

    public boolean isShowProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    Handler mProgressBarSuperHandler = new Handler();
    /**
     * When the timeout fires, the dialog is closed first and then the caller's callback runs, if
     * one was given.
     */
    Runnable mBackgroundSuperTask = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "mBackgroundSuperTask");
            cancelProgressBar();
            if (mProgressBarSupperCallback != null)
                mProgressBarSupperCallback.onSupperTimeout();
        }
    };
}
