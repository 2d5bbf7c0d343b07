package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the FTP file list: the same container as RefreshableScanView
 * (listener, id and finishRefreshing included).
 */
public class RefreshableView extends RefreshableScanView {

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
