// Stand-in for MPAndroidChart 2.x's YAxis (com.github.mikephil.charting.components): the value
// range of the chart (fixed when set, otherwise taken from the data) and its label count.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency { LEFT, RIGHT }

    private Float axisMaxValue;
    private Float axisMinValue;
    private int labelCount = 6;
    private boolean startAtZero = true;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
    }


    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /** Lowest value shown: the set minimum, else 0 or the lowest data value. */
    public float getAxisMinimum(float dataMin) {
        if (axisMinValue != null) {
            return axisMinValue;
        }
        return startAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    /** Highest value shown: the set maximum, else the highest data value. */
    public float getAxisMaximum(float dataMax) {
        return axisMaxValue != null ? axisMaxValue : dataMax;
    }
}
