/*
 * Builds its two children in code, with the text above a horizontal bar whose maximum is 100, so
 * progress reads as a percentage. setMessage and setProgress each change only their own child: an
 * empty or null message hides the text, and a negative progress hides the bar.
 */
package com.realsil.sdk.dfu.support.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A status line with a progress bar under it; the bar shows only for a progress of 0 or more.
 */
public class MessageView extends LinearLayout {
    private final TextView mMessageText;
    private final ProgressBar mProgressBar;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMessageText = new TextView(context);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(GONE);
        addView(mMessageText);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        mMessageText.setText(message);
        mMessageText.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    public void setProgress(int progress) {
        // Hiding leaves the bar's last value in place until the next non-negative call shows it
        // again.
        if (progress < 0) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(progress);
        }
    }
}
