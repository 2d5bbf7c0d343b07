package com.realsil.sdk.dfu.core;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

/**
 * Events of a running DFU engine thread; they arrive on that thread.
 */
public abstract class DfuThreadCallback {
    public void onStateChanged(int state, Throughput throughput) {
    }

    public void onError(int errorCode) {
    }

    public void onProgressChanged(DfuProgressInfo progressInfo) {
    }

    public void onDeviceInfoChanged(OtaDeviceInfo otaDeviceInfo) {
    }
}
