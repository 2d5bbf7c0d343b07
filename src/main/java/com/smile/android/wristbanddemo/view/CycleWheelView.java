package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker over a list of labels that wraps around at both ends.
 */
public class CycleWheelView extends NumberPicker {
    private List<String> mLabels = new ArrayList<>();

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setLabels(List<String> labels) {
        mLabels = new ArrayList<>(labels);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, mLabels.size() - 1));
        if (!mLabels.isEmpty()) {
            setDisplayedValues(mLabels.toArray(new String[0]));
        }
        setWrapSelectorWheel(true);
    }

    /** Selects the label at the position, kept inside the list. */
    public void setSelection(int position) {
        setValue(Math.max(0, Math.min(position, mLabels.size() - 1)));
    }

    public int getSelection() {
        return getValue();
    }

    public String getSelectLabel() {
        return mLabels.get(getValue());
    }
}
