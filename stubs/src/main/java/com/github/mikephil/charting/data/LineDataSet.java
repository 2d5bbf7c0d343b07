// Stand-in for MPAndroidChart 2.x's LineDataSet (com.github.mikephil.charting.data): the entries
// of one line and how LineChart draws it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLACK;
    /**
     * These flags are stored and never read, so no values or circles follow from them, while
     * MPAndroidChart draws both when they are on, as they are by default.
     */
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return entries;
    }


    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }


    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }


    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

}
