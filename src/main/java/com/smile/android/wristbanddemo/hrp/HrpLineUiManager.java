/*
 * Draws one day of heart-rate readings as a line chart with a tap marker, as a small overview
 * (start) or a detail view (startDetailHrp). The date constructor loads the day's rows, sorts them
 * and filters them through the shared HrpCalculation instance into hrpList. getHrpLineData turns
 * hrpList into 289 time labels plus one data set per unbroken run of readings. The axis and
 * permission setters then configure the chart before setData hands it the built LineData. The
 * marker reads the same xVals to label the touched point.
 */
package com.smile.android.wristbanddemo.hrp;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.utility.DensityUtils;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HrpLineUiManager {
    private String TAG = "HrpLineUiManager";
    private Boolean debug = true;
    private Context mContext;
    private LineChart hrpChart;
    private LineData lineData;
    /**
     * Filled only by the second constructor and the setters; chart building reads hrpList, not
     * these two lists.
     */
    private ArrayList<Date> dateList = new ArrayList<>();
    private ArrayList<Integer> valueList = new ArrayList<>();
    /**
     * Source of every plotted point; left as an empty list by the second constructor, which gives
     * a chart with no data sets.
     */
    private ArrayList<HrpData> hrpList = new ArrayList<>();
    /**
     * Rebuilt by each getHrpLineData call and indexed by HrpMarkerView, so the marker needs the
     * chart to have been built first.
     */
    private ArrayList<String> xVals;
    /**
     * Minutes per x slot: a reading at minute m is plotted at x index m / 5, so 1440 minutes give
     * slots 0 to 287.
     */
    public static final int INTERVALHRP = 5;
    private String mFormatHrpMakerValue;
    // constructor
    public HrpLineUiManager(Context context,LineChart hrpChart,int mYear,int mMonth,int mDay) {
        // Loading happens inside the constructor, so the database read and the calculator pass run
        // on the calling thread when the object is made.
        if (this.debug)
        {
            android.util.Log.d(this.TAG, "HrpLineUiManager");
        }
        this.mContext = context;
        this.hrpChart = hrpChart;
        this.hrpList = getSpecialDataByDate(mYear,mMonth,mDay);
        if (this.debug) {
            Log.e(TAG, "hrpList.size():" + hrpList.size());
        }
        // With a null context the marker format string is left unset.
        if(mContext != null) {
            mFormatHrpMakerValue = mContext.getResources().getString(R.string.hrp_maker_value);
        }
    }

    // constructor
    public HrpLineUiManager(Context context,LineChart hrpChart,ArrayList<Date> dateList,ArrayList<Integer> valueList) {
        // Requires a non-null context, because the marker format string is read here without a
        // check.
        this.mContext = context;
        this.hrpChart = hrpChart;
        this.dateList = dateList;
        this.valueList = valueList;
        mFormatHrpMakerValue = mContext.getResources().getString(R.string.hrp_maker_value);
    }

    /**
     * getHrpLineData has to run before setData, since setData only passes the chart the lineData
     * built there; invalidate comes last so the chart redraws with every setting applied.
     */
    public void start(){
        getHrpLineData();
        setPermission();
        setDescription();
        setXYAxis();
        setData();
        hrpChart.invalidate();
    }

    /**
     * Unlike start, this path leaves touch enabled and attaches a marker, so tapping a point shows
     * its time and value.
     */
    public void startDetailHrp(){
        getHrpLineData();
        setPermissionDetailHrp();
        setDescription();
        setXYAxisDetailHrp();
        setData();
        //restrain maker view
        HrpMarkerView mv = new HrpMarkerView(mContext, R.layout.maker_view_hrp);
        hrpChart.setMarkerView(mv);
        hrpChart.invalidate();
    }

    public LineData getHrpLineData() {
        xVals = new ArrayList<String>();
        // Slots 0, 5, …, 1435 give 288 labels, "00:00" to "23:55", so label index equals minute /
        // 5.
        for (int i=0;i < 1440;i = i + INTERVALHRP){
            int hour = i / 60;
            int min = i % 60;
            Date time = new Date();
            time.setHours(hour);
            time.setMinutes(min);
            time.setSeconds(0);
            String timeString = UtilDate.Date2String(time,"HH:mm");
            xVals.add(timeString);
        }
        // Adds a 289th label, "23:59", at index 288 so the axis ends at the close of the day.
        Date timeZero = new Date();
        timeZero.setHours(23);
        timeZero.setMinutes(59);
        timeZero.setSeconds(0);
        String timeStringZero = UtilDate.Date2String(timeZero,"HH:mm");
        xVals.add(timeStringZero);

        ArrayList<LineDataSet> y = new ArrayList<>();
        LineDataSet set1 = null;
        // one data set per run of points; a gap of more than 6 intervals starts a new set
        int times = 0;
        int oldMinute = 0;
        while (times < hrpList.size()){
            ArrayList<Entry> list = new ArrayList<>();
            while (times < hrpList.size()) {
                int minute = hrpList.get(times).getMinutes();
                int value = hrpList.get(times).getValue();

                if (debug){
                    Log.e(TAG,"minute:" + minute + ",value:" + value);
                }
                int newMinute = minute / 5;
                // No line is drawn across a gap of more than 30 minutes. A previous index of 0
                // turns the check off, so a point in the first slot never splits a run.
                if (oldMinute != 0 && newMinute - oldMinute > 6){
                    // times is not advanced, so the reading that broke the run is read again by
                    // the outer loop and starts the next set without a gap check.
                    oldMinute = 0;
                    break;
                }
                list.add(new Entry(value, newMinute));
                times ++;
                oldMinute = newMinute;
            }
            set1 = new LineDataSet(list, "");
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(Color.BLUE);
            y.add(set1);
        }

        // An empty hrpList gives no data sets, so the chart shows only the empty no-data text set
        // in setDescription.
        lineData = new LineData(xVals, y);
        return lineData;
    }

    public void setPermission() {
        this.hrpChart.setDrawBorders(false);
        this.hrpChart.setTouchEnabled(false);
        this.hrpChart.setDrawGridBackground(false);
        this.hrpChart.getLegend().setEnabled(false);
    }

    public void setPermissionDetailHrp() {
        this.hrpChart.setDrawBorders(false);
        this.hrpChart.setDrawGridBackground(false);
        this.hrpChart.setScaleYEnabled(false);
        this.hrpChart.getLegend().setEnabled(false);
    }

    public void setDescription() {
        this.hrpChart.setDescription(this.mContext.getString(R.string.hrp_description));
        this.hrpChart.setNoDataText("");
    }

    public void setXYAxis() {
        XAxis x = this.hrpChart.getXAxis();
        // In the overview chart the x axis is hidden, so the label settings below have no visible
        // effect there.
        x.setEnabled(false);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setLabelsToSkip(143);
        x.setAvoidFirstLastClipping(true);
        x.setDrawGridLines(false);

        //restrain Y Axis ,get Y axis left and Y axis right
        YAxis leftYAxis = this.hrpChart.getAxisLeft();
        YAxis rightYAxis = this.hrpChart.getAxisRight();
        // Fixed range of 50 to 150 with three labels, no matter what values the day holds.
        leftYAxis.setAxisMaxValue(150f);
        leftYAxis.setAxisMinValue(50f);
        leftYAxis.setLabelCount(3,false);
        leftYAxis.setStartAtZero(false);
        rightYAxis.setEnabled(false);
    }

    public void setXYAxisDetailHrp() {
        XAxis x = this.hrpChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // With 289 labels, skipping 143 between drawn labels shows indices 0, 144 and 288, that is
        // "00:00", "12:00" and "23:59".
        x.setLabelsToSkip(143);
        x.setAvoidFirstLastClipping(true);
        x.setDrawGridLines(false);

        //restrain Y Axis ,get Y axis left and Y axis right
        YAxis leftYAxis = this.hrpChart.getAxisLeft();
        YAxis rightYAxis = this.hrpChart.getAxisRight();
        // Detail range is 50 to 140 with up to ten labels; vertical scaling is off so this range
        // stays fixed.
        leftYAxis.setAxisMaxValue(140f);
        leftYAxis.setAxisMinValue(50f);
        leftYAxis.setLabelCount(10,false);
        leftYAxis.setStartAtZero(false);
        rightYAxis.setEnabled(false);
    }

    public void setData() {
        this.hrpChart.setData(this.lineData);
    }

    public ArrayList<HrpData> getSpecialDataByDate(int mYear,int mMonth,int mDay) {

        if (debug) {
            Log.e(TAG, "getSpecialDataByDate,mYear = " + mYear + ",mMonth = " + mMonth + ",mDay = " + mDay);
        }

        // Rows for the date are sorted first, then each is fed in order into the shared
        // calculator, whose valid-data collection becomes the result.
        List<HrpData> mSpecialHrpList = GlobalGreenDAO.getInstance().loadHrpDataByDate(mYear, mMonth, mDay);
        HrpCalculation.getInstance();
        List<HrpData> hrpList = HrpCalculation.hrpSort(mSpecialHrpList);

        for (int i = 0; i < hrpList.size();i++){
            HrpData hrp = hrpList.get(i);
            if (debug){
                Log.e(TAG,"hrp.getMinute = " + hrp.getMinutes() + ",hrp.getValue = " + hrp.getValue());
            }
            HrpCalculation.getInstance().hrpCalculate(hrp);
        }
        //validData
        ArrayList<HrpData> validData = new ArrayList<>();
        // The readings are copied into a new list before cleanValidData runs, so the returned list
        // is separate from the calculator's collection.
        validData.addAll(HrpCalculation.getInstance().getValidData());

        for (int i = 0;i < validData.size();i++){
            if(debug)
                Log.e(TAG,"validData.getDate()" + validData.get(i).getMinutes() + "validData.getValue()" + validData.get(i).getValue());
        }
        HrpCalculation.getInstance().cleanValidData();
        return validData;
    }

    public LineData getLineData() {
        return lineData;
    }

    public void setLineData(LineData lineData) {
        this.lineData = lineData;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public LineChart getHrpChart() {
        return hrpChart;
    }

    public void setHrpChart(LineChart hrpChart) {
        this.hrpChart = hrpChart;
    }

    public ArrayList<Date> getDateList() {
        return dateList;
    }

    public void setDateList(ArrayList<Date> dateList) {
        this.dateList = dateList;
    }

    public ArrayList<Integer> getValueList() {
        return valueList;
    }

    public void setValueList(ArrayList<Integer> valueList) {
        this.valueList = valueList;
    }

    public ArrayList<HrpData> getHrpList() {
        return hrpList;
    }

    public void setHrpList(ArrayList<HrpData> hrpList) {
        this.hrpList = hrpList;
    }

    private void manageData(List<HrpData> list){
        // Needs at least two readings to compare neighbours.
        if (list.size() < 2)
            return;
        HrpData mData = list.get(0);
        for (int i = 1;i < list.size();i++){
            HrpData mHrpData = list.get(i - 1);
            // A reading above 140 that is followed by one at or below 140 is overwritten in place
            // with a random value from 30 to 59.
            if (mHrpData.getValue() > 140 && list.get(i).getValue() <= 140){
                int mValue = (int)(Math.random() * 30) + 30;
                mHrpData.setValue(mValue);
            }
        }
    }

    public class HrpMarkerView extends MarkerView {
        /**
         * Field initializers run after the MarkerView constructor has inflated the layout, so the
         * TextView lookup finds the inflated view.
         */
        private TextView tvContent = (TextView) findViewById(R.id.makerViewContent);
        public HrpMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The entry's x index is its 5-minute slot, so it indexes straight into xVals to get
            // the "HH:mm" label.
            int xIndex = e.getXIndex();
            String vals = xVals.get(xIndex);
            int val = (int)e.getVal();
            if (debug){
                Log.e(TAG,"val = " +val + ",vals = " +vals);
            }
            tvContent.setText(vals + " " + String.format(mFormatHrpMakerValue,val));
        }

        @Override
        public int getXOffset(float xpos) {
            // centers the marker-view horizontally, shifted to stay inside the chart near its edges
            int viewWidth = getWidth();
            // Space between the touched x and a 20 dp margin on each side of the chart.
            float widthLeft = xpos - DensityUtils.dip2px(mContext,20);
            float widthRight = hrpChart.getWidth() - DensityUtils.dip2px(mContext,20) - xpos;
            if (debug){
                Log.e(TAG,"viewWidth = " + viewWidth + ",widthLeft = " + widthLeft +",widthRight" + widthRight);
            }
            // Example: view 100 px wide, margin 40 px, xpos 60 gives widthLeft 20; 20 − 50 < 0, so
            // the offset is −20 and the view's left edge sits at the margin.
            if (widthLeft - (float)viewWidth / 2f < 0){
                return (int)-widthLeft;
            }else if (widthRight - (float)viewWidth / 2f < 0){
                // Near the right edge the offset puts the view's right edge widthRight pixels
                // before xpos, which is at the right margin.
                return (int)(-getWidth() + widthRight);
            }else{
                return -getWidth() / 2;
            }
        }

        @Override
        public int getYOffset(float ypos) {
            // Moves the marker's top to the top of the chart whatever the touched y.
            return (int) -ypos;
        }
    }

}
