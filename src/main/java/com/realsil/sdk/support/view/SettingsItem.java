/*
 * A vertical, clickable row of two text views. The constructor reads the title once from the
 * layout's android:text attribute; the subtitle starts empty and is set or recoloured later
 * through the setters.
 */
package com.realsil.sdk.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: the title given by android:text in the layout, and a subtitle under it.
 */
public class SettingsItem extends LinearLayout {
    private final TextView mTitleText;
    private final TextView mSubTitleText;

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        // Index 0 in getText below is the only attribute requested here. The array is recycled
        // right after the title is read, so it must not be touched after that.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mTitleText = new TextView(context);
        mTitleText.setText(array.getText(0));
        array.recycle();
        mSubTitleText = new TextView(context);
        addView(mTitleText);
        addView(mSubTitleText);
    }

    public void setSubTitle(String subTitle) {
        mSubTitleText.setText(subTitle);
    }

    public void setSubTitle(int resId) {
        mSubTitleText.setText(resId);
    }

    public void setSubTextColor(int color) {
        mSubTitleText.setTextColor(color);
    }
}
