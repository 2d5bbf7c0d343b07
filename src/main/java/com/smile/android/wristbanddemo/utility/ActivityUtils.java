/*
 * Process-wide list of open activities, created on first use by getInstance; each activity adds
 * and removes itself.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that are open (added in onCreate, removed in onDestroy).
 */
public class ActivityUtils {
    private static ActivityUtils mInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized ActivityUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityUtils();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }
}
