// Stand-in for com.jzxiang.pickerview's OnDateSetListener (the TimePickerDialog library is not
// served by Maven Central): receives the picked moment in milliseconds.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
