/*
 * Abstract worker thread that holds the shared state of a firmware update run: settings copied
 * from a DfuConfig, the Bluetooth manager and adapter, a numeric state code, progress data and two
 * lock objects for threads waiting on buffers or idleness. The constructor sets defaults and then
 * calls initialize(), which resets the flags and overwrites the work mode, key, path, address and
 * file indicator from the config. Each state change goes through setOtaState, which logs it and
 * can report it with the current throughput to the callback. Buffer sizes are derived from a
 * buffer-check level and from the negotiated MTU. Subclasses supply the run logic.
 */
package com.realsil.sdk.dfu.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.transaction.SpeedControl;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.utils.AesJni;
import com.realsil.sdk.dfu.utils.ThroughputManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseDfuThread extends Thread {
    public static final int BIG_IMAGE_HEADER_LENGTH = 12;
    public static final int BIG_IMAGE_SPECIAL_POINT = 104000;
    public static final int BIG_IMAGE_START_OFFSET_OF_BIG_IMAGE = 0x23000;
    public static final int BIG_IMAGE_LIMIT_IMAGE_SIZE = 0x19000;

    protected Context mContext;
    private DfuConfig config;
    protected DfuThreadCallback callback;
    protected BluetoothManager bluetoothManager;
    protected BluetoothAdapter bluetoothAdapter;

    protected ScannerPresenter scannerPresenter;
    protected SpeedControl speedControl;

    /**
     * Only ready, stopped, connectionClosed, progress and otaState are volatile, so only writes to
     * them are sure to be seen at once by other threads; the other flags carry no such guarantee.
     */
    protected volatile boolean ready;
    protected boolean initialized;
    protected boolean busy;
    protected boolean aborting;
    protected boolean paused;
    protected boolean finished;
    protected volatile boolean stopped = false;
    protected volatile boolean connectionClosed;


    protected int retryCount;

    protected volatile int progress;
    protected DfuProgressInfo progressInfo;

    protected AesJni aesJni;
    protected List<BaseBinInputStream> imageStreams = new ArrayList<>();
    protected byte[] secretKey;

    protected volatile int otaState;
    protected int connectionState;

    protected int fileIndicator = -1;
    protected int otaWorkMode;
    protected boolean automaticActiveEnabled;

    protected OtaDeviceInfo otaDeviceInfo;
    protected String deviceAddress;//DFU target address
    protected String filePath;

    protected BaseBinInputStream imageStream;
    protected @Deprecated
    int originalFwVersion;
    protected BaseBinInputStream secondaryImageStream;

    /**
     * Threads waiting on idleLock are woken by abort(); threads waiting on bufferLock are woken
     * through wakeBufferWaiters().
     */
    protected final Object idleLock = new Object();

    protected final Object bufferLock = new Object();
    protected int imageUpdateOffset = 0;
    protected int maxBufferSize;
    protected int mtuBufferSize;

    private ThroughputManager throughputManager;

    /**
     * callback is assigned before initialize() runs, so the first state change made there already
     * reaches the callback. A subclass override of initialize() runs before the subclass's own
     * field initializers.
     */
    public BaseDfuThread(Context context, DfuConfig config, DfuThreadCallback callback) {
        // placeholder default key; replaced by the configured key in initialize()
        this.secretKey = new byte[32];
        this.otaWorkMode = 0;
        this.automaticActiveEnabled = false;
        this.mContext = context;
        this.config = config;
        this.callback = callback;
        this.progressInfo = new DfuProgressInfo();


        this.maxBufferSize = 0x100;
        this.mtuBufferSize = 0x10;
        initialize();
    }

    /**
     * Lazily creates a default DfuConfig when none was passed, so initialize() and
     * adjustBufferSize never read through a null config.
     */
    protected DfuConfig getConfig() {
        if (config == null) {
            config = new DfuConfig();
        }

        return config;
    }

    protected OtaDeviceInfo getOtaDeviceInfo() {
        if (otaDeviceInfo == null) {
            otaDeviceInfo = new OtaDeviceInfo(2);
        }
        return otaDeviceInfo;
    }

    protected DfuProgressInfo getProgressInfo() {
        if (progressInfo == null) {
            progressInfo = new DfuProgressInfo();
        }

        return progressInfo;
    }

    protected ThroughputManager getThroughputManager() {
        if (throughputManager == null) {
            throughputManager = new ThroughputManager();
        }

        return throughputManager;
    }

    protected void initialize() {
        // Notifies the callback at once; getThroughputManager() creates the throughput manager on
        // this first call.
        setOtaState(513, true);
        initialized = false;

        aborting = false;

        aesJni = new AesJni();

        busy = false;
        paused = false;
        imageStreams = new ArrayList<>();
        retryCount = 0;

        progressInfo = new DfuProgressInfo();
        this.progress = 0;
        this.otaDeviceInfo = new OtaDeviceInfo(2);
        // These reads replace the defaults set in the constructor, including the key in secretKey.
        this.deviceAddress = getConfig().getAddress();
        this.otaWorkMode = getConfig().getOtaWorkMode();
        this.filePath = getConfig().getFilePath();
        this.fileIndicator = getConfig().getFileIndicator();
        this.secretKey = getConfig().getSecretKey();
        this.automaticActiveEnabled = getConfig().isAutomaticActiveEnabled();

        // mContext must be non-null here. A null manager or adapter only logs and returns, so
        // later code can find bluetoothAdapter still null.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                ZLogger.w(true, "Unable to initialize BluetoothManager.");
                return;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            ZLogger.w(true, "Unable to obtain a BluetoothAdapter.");
            return;
        }
    }

    /**
     * Sets aborting and an abort state only when not idle, but it always wakes waiters on both
     * locks and always returns true, so blocked workers can see the flag and exit.
     */
    public boolean abort() {
        if (isIdle()) {
            ZLogger.d("already in idle state");
        } else {
            ZLogger.v("wait to abort");
            this.aborting = true;
            setOtaState(524, true);
        }

        wakeBufferWaiters();

        synchronized (idleLock) {
            idleLock.notifyAll();
            return true;
        }
    }

    protected void setConnectionState(int state) {
        connectionState = state;
        ZLogger.d(">> " + DfuConstants.parseConnectionState(state));
    }

    protected boolean isConnected() {
        // Tests only bit 0x200 of connectionState; other bits are ignored.
        return (connectionState & 0x200) == 512;
    }

    public boolean isIdle() {
        // Tests only bit 0x100 of otaState, so several state codes can count as idle.
        return (otaState & 0x100) == 256;
    }

    protected void updateOtaState(int state) {
        setOtaState(state, true);
    }

    /**
     * The state is always stored and logged; the callback is only called when notifyCallback is
     * true and a callback exists.
     */
    protected void setOtaState(int state, boolean notifyCallback) {
        otaState = state;
        ZLogger.d(true, ">> " + DfuConstants.parseOtaState(otaState));
        if (notifyCallback) {
            if (callback != null) {
                callback.onStateChanged(otaState, getThroughputManager().getThroughput());
            } else {
                ZLogger.d("no callback registed");
            }
        } else {
            ZLogger.d("no need to notify state change");
        }
    }

    protected void wakeBufferWaiters() {
        synchronized (bufferLock) {
            bufferLock.notifyAll();
        }
    }

    protected boolean isDirectWorkMode() {
        return otaWorkMode == 16;
    }

    /**
     * Derives maxBufferSize from the peer's buffer-check level using the config's mode: modes 1 to
     * 4 divide by 2, 4, 8 or 16, mode 32 doubles it, and mode 16 or any other mode keeps it. For
     * example, mode 3 with level 1000 gives 125, which is rounded down to 64.
     */
    protected void adjustBufferSize(int bufferCheckLevel) {

        int defaultMode = getConfig().getBufferCheckLevel();
        switch (defaultMode) {
            case 1:
                maxBufferSize = bufferCheckLevel / 2;
                break;
            case 2:
                maxBufferSize = bufferCheckLevel / 4;
                break;
            case 3:
                maxBufferSize = bufferCheckLevel / 8;
                break;
            case 4:
                maxBufferSize = bufferCheckLevel / 16;
                break;
            case 32:
                maxBufferSize = bufferCheckLevel * 2;
                break;
            case 16:
            default:
                maxBufferSize = bufferCheckLevel;
                break;
        }

        // Any result under 16, including zero or a negative level, is raised to 16 in every mode.
        if (maxBufferSize < 16) {
            maxBufferSize = 16;
            ZLogger.v(String.format(Locale.US,
                    "> [%d] mCurrentMaxBufferSize < %d, adjust to %d ",
                    defaultMode,
                    16,
                    16));
        } else {
            // Mode 16 keeps the exact value (700 stays 700), while other modes round down to the
            // nearest of 2048, 1024, 512, 256, 128, 64 or 16, so mode 32 with level 700 gives 1400
            // and then 1024.
            if (defaultMode == 16) {
                //original size
            } else if (maxBufferSize >= 2048) {
                maxBufferSize = 2048;
            } else if (maxBufferSize >= 1024) {
                maxBufferSize = 1024;
            } else if (maxBufferSize >= 512) {
                maxBufferSize = 512;
            } else if (maxBufferSize >= 256) {
                maxBufferSize = 256;
            } else if (maxBufferSize >= 128) {
                maxBufferSize = 128;
            } else if (maxBufferSize >= 64) {
                maxBufferSize = 64;
            } else if (maxBufferSize >= 16) {
                maxBufferSize = 16;
            } else {
                maxBufferSize = 16;
            }

            int value = maxBufferSize % 16;
            ZLogger.d(true, String.format(Locale.US,
                    "> [%d] mCurrentMaxBufferSize=%d",
                    defaultMode, maxBufferSize));
        }
    }


    protected void setMtuSize(int mtuSize) {
        calculateMtuBufferSize(1, mtuSize);
    }

    /**
     * Picks the largest of 256, 128, 64 or 32 that fits in the MTU, falling back to 16.
     */
    protected void calculateMtuBufferSize(int protocolType, int mtuSize) {
        int value = 0;
        // Protocol type 1 reserves 3 bytes of header overhead. For example, MTU 131 gives 128 but
        // MTU 130 gives 64; with other types MTU 130 gives 128.
        if (protocolType == 1) {
            value = 3;// header overhead
        }

        if (mtuSize >= 256 + value) {
            mtuBufferSize = 256;
        } else if (mtuSize >= 128 + value) {
            mtuBufferSize = 128;
        } else if (mtuSize >= 64 + value) {
            mtuBufferSize = 64;
        } else if (mtuSize >= 32 + value) {
            mtuBufferSize = 32;
        } else {
            mtuBufferSize = 16;
        }

        ZLogger.d(true, "> mBufferCheckMtuSize=" + mtuBufferSize);
    }

    public int getProcessState() {
        return otaState;
    }

    /**
     * A close failure is logged and swallowed, so cleanup code can call this without handling
     * IOException; null is ignored.
     */
    protected void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                ZLogger.v(true, "closeInputStream...");
                stream.close();
            } catch (IOException e) {
                ZLogger.e("closeInputStream fail: " + e.toString());
            }
        }
    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable target and this constructor supplies none, so this does
        // nothing unless a subclass overrides it.
        super.run();
    }
}
