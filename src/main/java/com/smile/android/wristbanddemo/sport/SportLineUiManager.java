/*
 * Turns a day's quarter-hour sport records into hellocharts line data. getSportStepLineData sums
 * the steps of each quarter into 96 points, and getEmptySportStepLineData gives a flat placeholder
 * line. Both go through lineData for the shared line style and the hour axis. The record list is
 * kept as given and is read only when the line is built.
 */
package com.smile.android.wristbanddemo.sport;

import android.graphics.Color;

import com.smile.android.wristbanddemo.greendao.bean.SportData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

/**
 * Builds the step line of a day for hellocharts: the steps of each quarter hour (x = quarter
 * 0..95 of the day), with the hours 00:00, 06:00, 12:00, 18:00 and 24:00 marked under it.
 */
public class SportLineUiManager {
    /**
     * Quarter hours in a day, 24 × 4; it is also the x of the 24:00 mark.
     */
    private static final int QUARTERS_OF_DAY = 96;
    private final List<SportData> mSports;

    public SportLineUiManager(List<SportData> sports) {
        mSports = sports;
    }

    public LineChartData getSportStepLineData() {
        int[] steps = new int[QUARTERS_OF_DAY];
        for (SportData sport : mSports) {
            // A record's offset is its quarter index, and offsets outside 0..95 are skipped.
            // Records that share an offset add up, so records of 120 and 30 steps at offset 40
            // give 150 at x = 40.
            if (sport.getOffset() >= 0 && sport.getOffset() < QUARTERS_OF_DAY) {
                steps[sport.getOffset()] += sport.getStepCount();
            }
        }
        List<PointValue> values = new ArrayList<>();
        for (int i = 0; i < QUARTERS_OF_DAY; i++) {
            values.add(new PointValue(i, steps[i]));
        }
        return lineData(values, Color.rgb(0xFF, 0x98, 0x00));
    }

    /** A flat line at 0 over the day, for a day without records. */
    public static LineChartData getEmptySportStepLineData() {
        List<PointValue> values = new ArrayList<>();
        values.add(new PointValue(0, 0));
        // The end point at x = 96 makes the empty line as wide as the 24:00 mark, so both kinds of
        // chart span the same range.
        values.add(new PointValue(QUARTERS_OF_DAY, 0));
        return lineData(values, Color.LTGRAY);
    }

    private static LineChartData lineData(List<PointValue> values, int color) {
        Line line = new Line(values).setColor(color).setHasPoints(false).setFilled(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        List<AxisValue> hours = new ArrayList<>();
        for (int hour = 0; hour <= 24; hour += 6) {
            // Each label sits at hour × 4 quarters, e.g. 18:00 at x = 72 and 24:00 at x = 96.
            hours.add(new AxisValue(hour * 4).setLabel(String.format(Locale.US, "%02d:00", hour)));
        }
        data.setAxisXBottom(new Axis(hours).setHasLines(false).setTextColor(Color.GRAY));
        data.setAxisYLeft(new Axis().setHasLines(true).setTextColor(Color.GRAY));
        return data;
    }
}
