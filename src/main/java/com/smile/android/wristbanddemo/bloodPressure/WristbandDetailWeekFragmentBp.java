/*
 * Empty fragment for the week view of blood pressure.
 */
package com.smile.android.wristbanddemo.bloodPressure;

import android.support.v4.app.Fragment;

public class WristbandDetailWeekFragmentBp extends Fragment{
}
