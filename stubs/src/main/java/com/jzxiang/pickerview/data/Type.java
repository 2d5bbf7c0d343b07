// Stand-in for com.jzxiang.pickerview's Type (the TimePickerDialog library is not served by
// Maven Central): which fields the picker dialog offers. Only the date form is used here.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY
}
