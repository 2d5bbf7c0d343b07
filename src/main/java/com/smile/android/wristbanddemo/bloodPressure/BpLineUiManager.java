/*
 * Loads one day's blood-pressure readings in the constructor and turns them into an MPAndroidChart
 * LineChart. start() and startDetailHrp() each rebuild the x labels and the high and low data sets
 * through getBpLineData, set the axes through setXYAxis and hand the data to the chart. They
 * differ in touch, x-axis visibility and y label count. BpMarkerView reads the same bpList and
 * xVals, so it relies on getBpLineData having run first.
 */
package com.smile.android.wristbanddemo.bloodPressure;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.hrp.HrpLineUiManager;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds one day's blood-pressure chart like HrpLineUiManager does for heart rate: the same
 * 5-minute x slots ("00:00" .. "23:55", then "23:59"), one line for the high (systolic) and one
 * for the low (diastolic) values, each reading at slot minutes / 5.
 */
public class BpLineUiManager {
    private final Context mContext;
    private final LineChart bpChart;
    private final List<BpData> bpList;
    private LineData lineData;
    /**
     * Kept as a field because BpMarkerView maps a touched x index back to its time label.
     */
    private ArrayList<String> xVals;

    public BpLineUiManager(Context context, LineChart bpChart, int mYear, int mMonth, int mDay) {
        mContext = context;
        this.bpChart = bpChart;
        bpList = GlobalGreenDAO.getInstance().loadBpDataByDate(mYear, mMonth, mDay);
    }

    public List<BpData> getBpList() {
        return bpList;
    }

    /** Compact chart that does not respond to touch. */
    public void start() {
        getBpLineData();
        bpChart.setDrawBorders(false);
        bpChart.setTouchEnabled(false);
        bpChart.setDrawGridBackground(false);
        bpChart.getLegend().setEnabled(false);
        bpChart.setDescription(mContext.getString(R.string.bp_description));
        bpChart.setNoDataText("");
        // Hidden x axis and 3 left-axis labels for the compact chart.
        setXYAxis(false, 3);
        bpChart.setData(lineData);
        bpChart.invalidate();
    }

    /** Detail chart; a touch shows the reading under the finger. */
    public void startDetailHrp() {
        getBpLineData();
        bpChart.setDrawBorders(false);
        bpChart.setDrawGridBackground(false);
        bpChart.setScaleYEnabled(false);
        bpChart.getLegend().setEnabled(false);
        bpChart.setDescription(mContext.getString(R.string.bp_description));
        bpChart.setNoDataText("");
        // The x axis is shown with 8 left-axis labels; touch is not turned off here, and Y scaling
        // is off, so zooming only stretches the time axis.
        setXYAxis(true, 8);
        bpChart.setData(lineData);
        bpChart.setMarkerView(new BpMarkerView(mContext, R.layout.maker_view_hrp));
        bpChart.invalidate();
    }

    private LineData getBpLineData() {
        xVals = new ArrayList<>();
        for (int i = 0; i < 1440; i += HrpLineUiManager.INTERVALHRP) {
            xVals.add(String.format(Locale.US, "%02d:%02d", i / 60, i % 60));
        }
        // Appended after the loop, so the last x index labels the end of the day instead of the
        // start of another slot.
        xVals.add("23:59");
        ArrayList<Entry> high = new ArrayList<>();
        ArrayList<Entry> low = new ArrayList<>();
        for (BpData bp : bpList) {
            // Integer division puts a reading in the slot that holds its minute: with a step of 5,
            // minute 487 gives slot 97, labelled 08:05.
            int slot = bp.getMinutes() / HrpLineUiManager.INTERVALHRP;
            high.add(new Entry(bp.getHighValue(), slot));
            low.add(new Entry(bp.getLowValue(), slot));
        }
        ArrayList<LineDataSet> sets = new ArrayList<>();
        sets.add(dataSet(high, Color.RED));
        sets.add(dataSet(low, Color.BLUE));
        lineData = new LineData(xVals, sets);
        return lineData;
    }

    private static LineDataSet dataSet(ArrayList<Entry> entries, int color) {
        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawValues(false);
        set.setDrawCircles(true);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(color);
        return set;
    }

    private void setXYAxis(boolean xEnabled, int labelCount) {
        XAxis x = bpChart.getXAxis();
        x.setEnabled(xEnabled);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Draws one label in each 144: with 289 five-minute labels that is indices 0, 144 and 288,
        // i.e. 00:00, 12:00 and 23:59.
        x.setLabelsToSkip(143);
        x.setAvoidFirstLastClipping(true);
        x.setDrawGridLines(false);
        YAxis leftYAxis = bpChart.getAxisLeft();
        // One fixed 40 to 200 range for both lines and every day; setStartAtZero(false) keeps the
        // axis from being pulled down to 0.
        leftYAxis.setAxisMaxValue(200f);
        leftYAxis.setAxisMinValue(40f);
        leftYAxis.setLabelCount(labelCount, false);
        leftYAxis.setStartAtZero(false);
        bpChart.getAxisRight().setEnabled(false);
    }

    /** Shows the time and the "high/low" reading of the touched slot. */
    public class BpMarkerView extends MarkerView {
        /**
         * Runs after the super constructor has inflated the layout, so findViewById finds the
         * view.
         */
        private final TextView tvContent = (TextView) findViewById(R.id.makerViewContent);

        public BpMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Shows the first reading in the touched slot; with two in one slot only the first
            // listed shows, and with none the old text stays.
            for (BpData bp : bpList) {
                if (bp.getMinutes() / HrpLineUiManager.INTERVALHRP == e.getXIndex()) {
                    tvContent.setText(xVals.get(e.getXIndex()) + " " + mContext.getString(R.string.bp_value,
                            bp.getHighValue() + "/" + bp.getLowValue()));
                    return;
                }
            }
        }

        @Override
        public int getXOffset(float xpos) {
            // Near the left edge the marker is drawn to the right of the point; elsewhere it is
            // shifted a full width to the point's left.
            return xpos < getWidth() ? 0 : -getWidth();
        }

        @Override
        public int getYOffset(float ypos) {
            // Cancels the point's y position, so the marker always sits at the top of the chart.
            return (int) -ypos;
        }
    }
}
