package com.realsil.sdk.core.utility;

import android.view.View;

/**
 * Passes a click on only if the previous one was at least a second ago.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000L;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View view) {
        long currentTime = android.os.SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(view);
        }
    }

    public void onNoDoubleClick(View view) {
    }
}
