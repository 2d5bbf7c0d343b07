package com.smile.android.wristbanddemo.utility;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸状态栏: when the window draws under a translucent status bar, lays a tint view of the status
 * bar's height over the top of the window, so the bar stays readable over the page.
 */
public class SystemBarTintManager {
    // 状态栏默认颜色
    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        Resources resources = activity.getResources();
        int heightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = heightId > 0 ? resources.getDimensionPixelSize(heightId) : 0;
        View tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        ((ViewGroup) window.getDecorView()).addView(tintView);
    }
}
