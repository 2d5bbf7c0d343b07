package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide toasts, shown on the main thread whatever thread asks. initial(Context) runs from
 * DemoApplication.onCreate.
 */
public class ToastUtils {
    private static ToastUtils mToastUtils;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    private ToastUtils(Context context) {
        mContext = context;
    }

    public static synchronized void initial(Context context) {
        if (mToastUtils == null || mToastUtils.mContext != context.getApplicationContext()) {
            mToastUtils = new ToastUtils(context.getApplicationContext());
        }
    }

    public static ToastUtils getInstance() {
        return mToastUtils;
    }

    public void showToast(int resId) {
        showToast(mContext.getString(resId));
    }

    /** Replaces the toast on screen, if any, with this text. */
    public void showToast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /** Closes the progress dialog that is showing, if any (ProgressDialogUtils). */
    public void cancelProgressBar() {
        if (ProgressDialogUtils.getInstance() != null) {
            ProgressDialogUtils.getInstance().cancelProgressBar();
        }
    }
}
