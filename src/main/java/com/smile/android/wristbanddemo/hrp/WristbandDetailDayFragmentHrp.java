/*
 * Fragment that shows one day's heart-rate detail: a header, a chart and current, highest, lowest
 * and average values. onCreateView binds the views, reads the date from the arguments and loads
 * the format strings. Each onResume then calls initialUI, which sets the header, builds a new
 * HrpLineUiManager for the date, draws the detail chart and computes the figures from that
 * manager's filtered list.
 */
package com.smile.android.wristbanddemo.hrp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WristbandDetailDayFragmentHrp extends Fragment {
    private final String TAG = "WristbandDetailDayFragmentHrp";
    private final boolean debug = true;
    private TextView mtvDayDetailHeader;
    private TextView mtvDetailAverageHrp;
    private TextView mtvDetailCurrentHrp;
    private TextView mtvHrpHighestValue;
    private TextView mtvHrpMinimumValue;
    private LineChart chart;
    private GlobalGreenDAO mGlobalGreenDAO;
    private ListView lvDetailHrpDataList;
    private HrpDataAdapter mDetailHrpDataAdapter;
    /**
     * mMonth is 1-based; it is compared with Calendar.MONTH + 1 and printed as is in the date
     * header.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private static final String EXTRAS_DATE = "DATE";
    public static final String EXTRAS_DATE_YEAR = "DATE_YEAR";
    public static final String EXTRAS_DATE_MONTH = "DATE_MONTH";
    public static final String EXTRAS_DATE_DAY = "DATE_DAY";
    private HrpLineUiManager hrpLineUiManager;

    //format String
    private String mFormatDate;
    private String mFormatHrpValue;
    private String mFormatAverageValue;

    //Hrp value
    private int highestValue = 0;
    private int minimumValue = 0;
    private int averageValue = 0;
    private int currentValue = 0;

    public WristbandDetailDayFragmentHrp() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("WristbandDetailDayFragmentHrp", "onCreateView");
        View result = inflater.inflate(R.layout.fragment_hrp_day, container, false);

        //get objects by id
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        mtvDayDetailHeader = (TextView) result.findViewById(R.id.tvDayDetailHeader);
        mtvDetailAverageHrp = (TextView) result.findViewById(R.id.tvDetailAverageHrp);
        mtvDetailCurrentHrp = (TextView) result.findViewById(R.id.tvHrpCurrentValue);
        mtvHrpHighestValue = (TextView) result.findViewById(R.id.tvHrpHighestValue);
        mtvHrpMinimumValue = (TextView) result.findViewById(R.id.tvHrpMinimumValue);

        chart = (LineChart) result.findViewById(R.id.lcvLineChart);
        //get extra information from bundle
        mYear = getArguments().getInt(EXTRAS_DATE_YEAR);
        mMonth = getArguments().getInt(EXTRAS_DATE_MONTH);
        mDay = getArguments().getInt(EXTRAS_DATE_DAY);
        initialStringFormat();
        return result;
    }

    private void initialStringFormat(){
        mFormatDate = getResources().getString(R.string.date_value);
        mFormatHrpValue = getResources().getString(R.string.hrp_value);
        mFormatAverageValue = getResources().getString(R.string.hrp_average_value);
    }

    private void initialUI(){
        // Calendar.add rolls month and year over, so on the first of a month this gives the last
        // day of the previous month.
        Calendar calendar_yesterday = Calendar.getInstance();
        calendar_yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if ((Calendar.getInstance().get(Calendar.YEAR) == mYear)
                && (Calendar.getInstance().get(Calendar.MONTH) == mMonth - 1)
                && (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == mDay)) {
            mtvDayDetailHeader.setText(getResources().getString(R.string.today));
        } else if ((calendar_yesterday.get(Calendar.YEAR) == mYear)
                && (calendar_yesterday.get(Calendar.MONTH)) == mMonth - 1
                && (calendar_yesterday.get(Calendar.DAY_OF_MONTH) == mDay)) {
            mtvDayDetailHeader.setText(getResources().getString(R.string.yesterday));
        } else {
            mtvDayDetailHeader.setText(String.format(mFormatDate, mYear,
                    mMonth, mDay));
        }

        //start initial view
        hrpLineUiManager = new HrpLineUiManager(this.getContext(), chart, mYear, mMonth, mDay);
        hrpLineUiManager.startDetailHrp();

        // Runs the same date query again on a background thread.
        LoadHrp mLoadHrp = new LoadHrp();
        mLoadHrp.execute();


        //get Special Hrp Value
        getSpecialHrp();
        // All three figures must be non-zero to be shown; otherwise every field shows the no-data
        // text.
        if(averageValue != 0 && minimumValue != 0 && highestValue != 0){
            mtvDetailCurrentHrp.setText(String.format(mFormatHrpValue,currentValue));
            mtvHrpHighestValue.setText(String.format(mFormatHrpValue,highestValue));
            mtvHrpMinimumValue.setText(String.format(mFormatHrpValue,minimumValue));
            mtvDetailAverageHrp.setText(String.format(mFormatAverageValue,averageValue));
        }else {
            mtvDetailCurrentHrp.setText(getResources().getString(R.string.no_sleep_data));
            mtvHrpHighestValue.setText(getResources().getString(R.string.no_sleep_data));
            mtvHrpMinimumValue.setText(getResources().getString(R.string.no_sleep_data));
            mtvDetailAverageHrp.setText(getResources().getString(R.string.no_sleep_data));
        }
    }

    public class LoadHrp extends AsyncTask<String, String, List<HrpData>> {
        @Override
        protected List<HrpData> doInBackground(String... params) {
            GlobalGreenDAO globalGreenDAO = GlobalGreenDAO.getInstance();
            return globalGreenDAO.loadHrpDataByDate(mYear,mMonth,mDay);
        }

        @Override
        protected void onPostExecute(List<HrpData> hrpDataList) {
            super.onPostExecute(hrpDataList);
        }
    }

    /**
     * Example: filtered values 70, 90, 81 give highest 90, lowest 70, average 241 / 3 = 80 and
     * current 81, the last reading.
     */
    private void getSpecialHrp(){
        currentValue = 0;
        highestValue = 0;
        minimumValue = 0;
        averageValue = 0;
        ArrayList<HrpData> hrpList = hrpLineUiManager.getHrpList();
        if (hrpList.size() != 0){
            HrpData mHrpData = hrpList.get(0);
            // Both extremes start from the first reading, and the loop starts at 0, so the first
            // reading is also counted in the sum.
            highestValue = mHrpData.getValue();
            minimumValue = mHrpData.getValue();
            for (int i = 0;i < hrpList.size();i++){
                HrpData data = hrpList.get(i);
                int value = data.getValue();
                if (highestValue < value){
                    highestValue = value;
                }
                if (minimumValue > value){
                    minimumValue = value;
                }
                averageValue += data.getValue();
            }
            // Integer division truncates the average.
            averageValue = averageValue / hrpList.size();
            // The current value is the last reading in the sorted, filtered list.
            currentValue = hrpList.get(hrpList.size() - 1).getValue();
        }else{
            currentValue = 0;
            highestValue = 0;
            minimumValue = 0;
            averageValue = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The UI is rebuilt here rather than in onCreateView, so it refreshes on every resume.
        initialUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null until onResume has run initialUI.
     */
    public HrpLineUiManager getHrpLineUiManager() {
        if(hrpLineUiManager != null) {
            return hrpLineUiManager;
        } else {
            return null;
        }
    }

    public void setHrpLineUiManager(HrpLineUiManager hrpLineUiManager) {
        this.hrpLineUiManager = hrpLineUiManager;

    }

    private void manageData(List<HrpData> list){
        // Needs at least two readings. A reading above 140 followed by one at or below 140 is
        // overwritten in place with a random value from 30 to 59.
        if (list.size() < 2)
            return;
        for (int i = 1;i < list.size();i++){
            HrpData mHrpData = list.get(i - 1);
            if (mHrpData.getValue() > 140 && list.get(i).getValue() <= 140){
                int mValue = (int)(Math.random() * 30) + 30;
                mHrpData.setValue(mValue);
            }
        }
    }

}
