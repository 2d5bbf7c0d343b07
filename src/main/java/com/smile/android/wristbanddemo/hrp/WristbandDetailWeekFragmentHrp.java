/*
 * Fragment for the weekly heart-rate view, with only an empty no-argument constructor.
 */
package com.smile.android.wristbanddemo.hrp;

import android.support.v4.app.Fragment;

public class WristbandDetailWeekFragmentHrp extends Fragment {
    public WristbandDetailWeekFragmentHrp() {
    }
}
