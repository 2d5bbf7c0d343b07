package com.smile.android.wristbanddemo.exercise;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.smile.android.wristbanddemo.MyFragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the exercise detail screen: the same fragment pager as the home page's, one page per
 * fragment in list order.
 */
public class ExerciseDetailPageAdapter extends MyFragmentPagerAdapter {

    public ExerciseDetailPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
