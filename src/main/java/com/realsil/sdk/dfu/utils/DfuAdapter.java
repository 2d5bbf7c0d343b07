/*
 * Base class that holds a list of DfuHelperCallback objects and fans each event out to all of
 * them. Every notify method wraps its loop in a Runnable posted to a main-looper Handler.
 * Callbacks therefore run on the main thread, in the order the notify calls were made from any one
 * thread, and a subclass may call the notify methods from any thread.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered callbacks and delivers every event to them on the main thread, whichever
 * thread it comes from. Connection states: 256 connecting, 512 connected with device info read,
 * 1024 disconnected. Error types: 0 connection, 1 update.
 */
public abstract class DfuAdapter {
    public static final int STATE_CONNECTING = 256;
    public static final int STATE_CONNECTED = 512;
    public static final int STATE_DISCONNECTED = 1024;
    public static final int ERROR_TYPE_CONNECTION = 0;
    public static final int ERROR_TYPE_OTA = 1;

    protected final Context mContext;
    /**
     * Bound to the main looper at construction, so posting works even when the adapter is created
     * on a worker thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets a posted loop iterate while another thread adds or clears
     * callbacks, and the loop sees the list as it was when iteration began. If clearCallbacks runs
     * before a posted loop starts, that event reaches no one.
     */
    private final CopyOnWriteArrayList<DfuHelperCallback> mCallbacks = new CopyOnWriteArrayList<>();

    protected DfuAdapter(Context context) {
        // Only the application context is kept, so the singleton subclass holds no Activity.
        this.mContext = context.getApplicationContext();
    }

    public void addDfuHelperCallback(DfuHelperCallback callback) {
        // Null and duplicate registrations are ignored, so each callback gets each event once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    protected void clearCallbacks() {
        mCallbacks.clear();
    }

    protected void notifyStateChanged(final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DfuHelperCallback callback : mCallbacks) {
                    callback.onStateChanged(state);
                }
            }
        });
    }

    protected void notifyError(final int type, final int errorCode) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DfuHelperCallback callback : mCallbacks) {
                    callback.onError(type, errorCode);
                }
            }
        });
    }

    protected void notifyProcessStateChanged(final int processState, final Throughput throughput) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DfuHelperCallback callback : mCallbacks) {
                    callback.onProcessStateChanged(processState, throughput);
                }
            }
        });
    }

    protected void notifyProgressChanged(final DfuProgressInfo progressInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DfuHelperCallback callback : mCallbacks) {
                    callback.onProgressChanged(progressInfo);
                }
            }
        });
    }

    /**
     * Every method is an empty default, so a listener overrides only the events it needs.
     */
    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onError(int type, int errorCode) {
        }

        public void onProcessStateChanged(int processState, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }
    }
}
