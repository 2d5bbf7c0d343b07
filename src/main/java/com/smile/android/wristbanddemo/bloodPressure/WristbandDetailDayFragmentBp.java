/*
 * Shows one day's blood pressure readings on a chart and in a list. The day is chosen by the year,
 * 1-based month and day passed in the arguments. onCreateView binds the views and reads the date.
 * On each onResume, initialUI does four things: labels the day, builds a fresh BpLineUiManager for
 * the chart, starts LoadBp to fill the list from GlobalGreenDAO off the UI thread, and computes
 * the header values with getSpecialBp. getSpecialBp reads from the chart manager's list, not from
 * LoadBp's result.
 */
package com.smile.android.wristbanddemo.bloodPressure;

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
import com.smile.android.wristbanddemo.debugrawdata.BpDataAdapter;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WristbandDetailDayFragmentBp  extends Fragment{

    private final String TAG = WristbandDetailDayFragmentBp.class.getSimpleName();
    private final boolean D = true;

    public static final String EXTRAS_DATE = "DATE";
    /**
     * Argument keys read in onCreateView. The month is 1-based: initialUI compares mMonth - 1 with
     * Calendar.MONTH.
     */
    public static final String EXTRAS_DATE_MONTH = "DATE_MONTH";
    public static final String EXTRAS_DATE_DAY = "DATE_DAY";
    public static final String EXTRAS_DATE_YEAR = "DATE_YEAR";

    private String mFormatDate;
    private String mFormatBpCurrentValue;
    private String mFormatBpDetailValue;
    private TextView tvDayDetailHeaderBp;
    private TextView tvDetailBpNoData;
    private TextView tvDetailcurrentBp;

    private LineChart lcvLineChartBp;
    private ListView lvDetailBpDataList;

    private GlobalGreenDAO mGlobalGreenDAO;

    private BpLineUiManager bpLineUiManager;
    private List<BpData> bpDatas = new ArrayList<BpData>();

    //数据显示
    private BpDataAdapter mDetailBpDataAdapter;

    //手环时间
    private int mYear;
    private int mMonth;
    private int mDay;

    //血压数据
    private int sbpValue=0;
    private int dbpValue=0;
    /**
     * Latest reading as "high/low", or "0/0" when the day has no readings.
     */
    private String currentValue="0/0";

    private TextView tvSbpValueBp;
    private TextView tvDbpValueBp;
    private TextView tvCurrentValueBp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG,"onCreateView");
        View mView = inflater.inflate(R.layout.fragment_bp_day, container, false);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();

        // 初始化基础 UI
        tvDayDetailHeaderBp = (TextView) mView.findViewById(R.id.tvDayDetailHeaderBp);
        tvDetailcurrentBp= (TextView) mView.findViewById(R.id.tvDetailcurrentBp);
        lcvLineChartBp = (LineChart) mView.findViewById(R.id.lcvLineChartBp);
        lvDetailBpDataList = (ListView) mView.findViewById(R.id.lvDetailBpDataList);
        tvDetailBpNoData = (TextView)mView.findViewById(R.id.tvDetailBpNoData);

        // 从 bundle 参数中获取时间
        mYear = getArguments().getInt(WristbandDetailDayFragmentBp.EXTRAS_DATE_YEAR);
        mMonth = getArguments().getInt(WristbandDetailDayFragmentBp.EXTRAS_DATE_MONTH);
        mDay = getArguments().getInt(WristbandDetailDayFragmentBp.EXTRAS_DATE_DAY);
        initialStringFormat();

        // 初始化数据列表
        mDetailBpDataAdapter = new BpDataAdapter(getContext());
        lvDetailBpDataList.setAdapter(mDetailBpDataAdapter);

        return mView;
    }

    private void initialStringFormat() {
        mFormatDate = getResources().getString(R.string.date_value);
        mFormatBpCurrentValue = getResources().getString(R.string.bp_value);
        mFormatBpDetailValue = getResources().getString(R.string.bp_detail_value);
    }

    /**
     * Runs on every onResume, so the header, the chart manager and the list are all rebuilt each
     * time the fragment returns to the foreground.
     */
    private void initialUI() {
        // 初始化日期文字
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on 1 March this gives the last
        // day of February.
        cal.add(Calendar.DATE, -1);

        // Calendar.MONTH is 0-based. For example, mMonth 3 (March) matches Calendar.MONTH 2.
        if(Calendar.getInstance().get(Calendar.YEAR) == mYear && Calendar.getInstance().get(Calendar.MONTH) == mMonth-1 && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == mDay) {
            tvDayDetailHeaderBp.setText(getResources().getString(R.string.today));
        } else if(cal.get(Calendar.YEAR) == mYear && cal.get(Calendar.MONTH) == mMonth-1 && cal.get(Calendar.DAY_OF_MONTH) == mDay) {
            tvDayDetailHeaderBp.setText(getResources().getString(R.string.yesterday));
        } else {
            // For any other day, the header shows the date_value format filled with year, month
            // and day.
            tvDayDetailHeaderBp.setText(String.format(mFormatDate, mYear, mMonth, mDay));
        }

        // 绘图控制器初始化
        bpLineUiManager = new BpLineUiManager(getContext(), lcvLineChartBp, mYear, mMonth, mDay);
        bpLineUiManager.startDetailHrp();
        // The list is filled later, on the UI thread, in LoadBp.onPostExecute. The code below does
        // not wait for it.
        new LoadBp().execute();

        //判断当前是否有数，如果有数则显示
        getSpecialBp();
        // The current value is shown only when both day extremes are nonzero. Otherwise the
        // no_sleep_data string is shown.
        if(sbpValue!=0&&dbpValue!=0){
            String value = String.format(mFormatBpCurrentValue, currentValue);
            tvDetailcurrentBp.setText(value);
        }else{
            tvDetailcurrentBp.setText(getResources().getString(R.string.no_sleep_data));
        }

    }

    /**
     * Scans bpLineUiManager.getBpList() for the day's highest high value and lowest low value, and
     * takes the last entry as the current value. For example, readings 120/80, 135/85, 118/75 give
     * sbpValue 135, dbpValue 75 and currentValue "118/75". An empty list resets all three to 0 and
     * "0/0".
     */
    private void getSpecialBp(){
        currentValue="0/0";
        sbpValue=0;
        dbpValue=0;
        // 填充当天数据
        final List<BpData>   datas = bpLineUiManager.getBpList();
        int bpListSize=datas.size();
        if(bpListSize!=0){
            // The first entry seeds both extremes. The loop then raises sbpValue and lowers
            // dbpValue.
            BpData currentValueBP=datas.get(0);

            sbpValue=currentValueBP.getHighValue();
            dbpValue=currentValueBP.getLowValue();
            for(int i=0;i<datas.size();i++){
                BpData buqiBp=datas.get(i);
                int buqiBpHighValue=buqiBp.getHighValue();
                int buqiBpLowValue=buqiBp.getLowValue();
                if(sbpValue<buqiBpHighValue){
                    sbpValue=buqiBpHighValue;
                }
                if(dbpValue>buqiBpLowValue){
                    dbpValue=buqiBpLowValue;
                }

            }
            //取最后一个值作为现在的值
            currentValue=datas.get(datas.size()-1).getHighValue()+"/"+datas.get(datas.size()-1).getLowValue();

        }else{
            currentValue="0/0";
            sbpValue=0;
            dbpValue=0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // 初始化数据
        super.onResume();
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
     * doInBackground queries GlobalGreenDAO off the UI thread. onPostExecute runs on the UI
     * thread, so it may touch the views and the adapter.
     */
    public class LoadBp extends AsyncTask<String, String, List<BpData>> {
        @Override
        protected List<BpData> doInBackground(String... params) {
            return GlobalGreenDAO.getInstance().loadBpDataByDate(mYear, mMonth, mDay);
        }

        @Override
        protected void onPostExecute(List<BpData> data) {
            super.onPostExecute(data);
            // The adapter is cleared first, so a repeated load after another resume does not
            // duplicate rows.
            mDetailBpDataAdapter.clear();
            Log.e(TAG,"bpDatas.size():"+data.size());
            if (data.size()!= 0) {
                tvDetailBpNoData.setVisibility(View.GONE);
                lvDetailBpDataList.setVisibility(View.VISIBLE);
                ArrayList<BpData> bpDatas = new ArrayList<>();
                // Rows are added in the reverse of the order loadBpDataByDate returns them. For
                // example, a list A, B, C is shown as C, B, A.
                for(int i=data.size()-1;i>=0;i--){
                    bpDatas.add(data.get(i));
                }
                for (BpData bpEntity : bpDatas) {
                    mDetailBpDataAdapter.addBpData(bpEntity);
                }
                mDetailBpDataAdapter.notifyDataSetChanged();
            } else {
                // An empty result hides the list and shows the no-data text instead.
                tvDetailBpNoData.setVisibility(View.VISIBLE);
                lvDetailBpDataList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the manager from the last initialUI or setBpLineUiManager call, or null before
     * either has run.
     */
    public BpLineUiManager getBpLineUiManager(){
        if(bpLineUiManager != null ){
            return bpLineUiManager;
        }
        return null;
    }

    /**
     * A manager set here is replaced the next time onResume calls initialUI.
     */
    public void setBpLineUiManager(BpLineUiManager bpLineUiManager){
        this.bpLineUiManager = bpLineUiManager;
    }

}
