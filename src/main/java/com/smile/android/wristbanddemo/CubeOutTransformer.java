package com.smile.android.wristbanddemo;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page turn of the home cards: the pages sit on the outside of a turning cube.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
