/*
 * Shows the exercise records of one Sunday-to-Saturday week in a list, for the year, month and day
 * passed in the fragment arguments. After inflating the layout, a background thread loads the
 * stored records for the one or two calendar months the week touches. It keeps only those dated
 * inside the week, sorts them by start time and reverses them so the newest come first. The list
 * goes back through a Handler to refill the shared adapter list and choose between the list and
 * the empty-state view. Tapping a row opens the detail screen with that record's type and id.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 运动历史（周）
 */

public class ExerciseHistoryWeekFragment extends Fragment {
    private final static String TAG = "HistoryWeekFragment";
    private final static boolean D = true;

    /**
     * Only message code the Handler reacts to; its obj carries the finished week list.
     */
    private static final int MSG_FIND_DATA_SUCCESS   = 1;

    private GlobalGreenDAO mGlobalGreenDAO;

    private ExerciseHistoryItemAdapterOld historyItemAdapter;

    private Toast mToast;

    /**
     * Requested date; mMonth is 1-based (January = 1), which is why every Calendar.set call
     * subtracts 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * The one list instance the adapter wraps; it is refilled in place on the main thread, and
     * item clicks index into it.
     */
    private List<ExerciseStatisticData> statisticDatas;

    private TextView tvHistoryWeekHead;//本周标示
    private ListView lvHistoryWeekItem;//历史数据
    private RelativeLayout rlHistoryWeekNull;//没数据提示

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_exercise_history_week,container,false);

        // initUI must run before init, because init binds the adapter and header text to the views
        // found here.
        initUI(mView);
        init();
        initEvent();

        return mView;
    }

    private void initUI(View view){
        tvHistoryWeekHead = (TextView)view.findViewById(R.id.tvHistoryWeekHead);
        lvHistoryWeekItem = (ListView)view.findViewById(R.id.lvHistoryWeekItem);
        rlHistoryWeekNull = (RelativeLayout)view.findViewById(R.id.rlHistoryWeekNull);
    }

    private void init(){
        // Requires arguments to have been set; a missing key reads as 0.
        mYear = getArguments().getInt(Constants.EXTRAS_DATE_YEAR);
        mMonth = getArguments().getInt(Constants.EXTRAS_DATE_MONTH);
        mDay = getArguments().getInt(Constants.EXTRAS_DATE_DAY);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();

        statisticDatas = new ArrayList<>();

        // The adapter gets this exact list, so later clear/addAll on statisticDatas is what
        // changes the rows shown.
        historyItemAdapter = new ExerciseHistoryItemAdapterOld(statisticDatas,getActivity());
        lvHistoryWeekItem.setAdapter(historyItemAdapter);

        tvHistoryWeekHead.setText(String.valueOf(mYear));

        // Database queries and filtering run off the UI thread; results only touch views through
        // sendMessage and the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ExerciseStatisticData> monthStatisticData = loadExerciseDataByDate();
                List<ExerciseStatisticData> weekStaticData = getWeekExerciseData(monthStatisticData);

                List<ExerciseStatisticData> orderedData = new ArrayList<>();
                if(D)Log.d(TAG,"monthStatisticData.size() = "+monthStatisticData.size()+",weekStaticData.size() = " + weekStaticData.size());
                // getWeekExerciseData returns oldest first; copying backwards gives newest first,
                // e.g. start times 100, 200, 300 become 300, 200, 100.
                for (int i=weekStaticData.size()-1;i>=0;i--){
                    orderedData.add(weekStaticData.get(i));
                }
                // -1 for arg1 and arg2 means "leave unset" in sendMessage.
                sendMessage(MSG_FIND_DATA_SUCCESS,orderedData,-1,-1);

            }
        }).start();
    }

    private void initEvent(){
        lvHistoryWeekItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly to statisticDatas, the list the adapter was built on.
                ExerciseStatisticData esd = statisticDatas.get(position);
                int exerciseType = esd.getExerciseType();
                long exerciseId = esd.getId();
                //点击条目时，告诉详细分页相应的类型、时间信息
                Log.w("xxxxxx","onItemClick4 exerciseType = "+exerciseType+" , exerciseId = " + exerciseId);
                Intent mIntent = new Intent(getActivity(), ExerciseDetailActivity.class);
                mIntent.putExtra(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, exerciseType);
                mIntent.putExtra(Constants.EXERCISE_BUNDLE_HISTORY_ID,exerciseId);
                startActivity(mIntent);
            }
        });
    }

    //根据时间进行查询
    private List<ExerciseStatisticData> loadExerciseDataByDate(){
        /*** 以本周的第一天（周日）的时间作为起始 ***/
        Calendar staTime = Calendar.getInstance();
        // Only year, month and day are replaced; the time of day stays at the current time, which
        // does not affect the day arithmetic.
        staTime.set(mYear,mMonth-1,mDay);

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so moving back dayOfWeek - 1 days
        // lands on Sunday; for a Wednesday (4) that is 3 days back.
        int dayOfWeek = staTime.get(Calendar.DAY_OF_WEEK);
        if (D)Log.d(TAG, "current: " + dayOfWeek + ", c1: " + staTime.toString());
        //本周起始日（周日）
        staTime.add(Calendar.DAY_OF_MONTH, (dayOfWeek - 1) * (-1));

        //本周起始日（周日）所在的月份
        int staMonth = staTime.get(Calendar.MONTH) + 1;
        int staYear = staTime.get(Calendar.YEAR);
        int staDay = staTime.get(Calendar.DAY_OF_MONTH);
        if (D)Log.d(TAG, "firstYear: " + staYear + ", firstMonth:" + staMonth + ", c1: " + staTime.toString());

        //本周结束天（周六）
        staTime.add(Calendar.DAY_OF_MONTH, 6);

        //本周结束天（周六）所在的月份
        int endMonth = staTime.get(Calendar.MONTH) + 1;
        int endYear = staTime.get(Calendar.YEAR);

        if (D)Log.d(TAG, "secondYear: " + endYear + ", secondMonth:" + endMonth + ", c1: " + staTime.toString());
        //如果同属于一个月合并，否则拆开
        List<ExerciseStatisticData> statisticDatas = new ArrayList<>();
        // Only the month numbers are compared. A week from Sunday Jan 29 to Saturday Feb 4 queries
        // January and February separately and concatenates them. A week inside one month does a
        // single query, for the requested month.
        if (staMonth == endMonth) {
            if (D) Log.d(TAG, "firstMonth == secondMonth");
            statisticDatas = mGlobalGreenDAO.loadExerciseStatisticDataByDate(mYear, mMonth);
        } else {
            List<ExerciseStatisticData> s1 = mGlobalGreenDAO.loadExerciseStatisticDataByDate(staYear, staMonth);
            if (D)Log.d(TAG, "s1.size() = " + s1.size());
            for (ExerciseStatisticData e : s1) {
                statisticDatas.add(e);
            }
            List<ExerciseStatisticData> s2 = mGlobalGreenDAO.loadExerciseStatisticDataByDate(endYear, endMonth);
            if (D)Log.d(TAG, "s2.size() = " + s2.size());
            for (ExerciseStatisticData e : s2) {
                statisticDatas.add(e);
            }
        }
        if (D)Log.d(TAG, "statisticDatas.size() = " + statisticDatas.size());
        return statisticDatas;
    }

    /**
     * Narrows month-level records to the seven days from Sunday to Saturday and returns them in
     * ascending start-time order.
     */
    private List<ExerciseStatisticData> getWeekExerciseData(List<ExerciseStatisticData> oldData) {
        /** 以本周的第一天（周日）的时间作为起始天 ***/
        Calendar c1 = Calendar.getInstance();
        c1.set(mYear,mMonth-1,mDay);

        int dayOfWeek = c1.get(Calendar.DAY_OF_WEEK);
        c1.add(Calendar.DAY_OF_MONTH, (dayOfWeek - 1) * (-1));
        int firstMonth = c1.get(Calendar.MONTH) + 1;
        int firstYear = c1.get(Calendar.YEAR);
        int firstDay = c1.get(Calendar.DAY_OF_MONTH);
        /*** 本周的日历时间  ***/
        Calendar c2 = Calendar.getInstance();
        // Fresh calendar placed on the week's Sunday; it is then stepped one day at a time across
        // the week.
        c2.set(firstYear, firstMonth - 1, firstDay);
        //保存本周的数据
        List<ExerciseStatisticData> sportWeekColumnDatas = new ArrayList<>();
        /**** 求本周每天所对应的运动数据 ***/
        for (int i = 1; i <= 7; i++) {
            Log.i(TAG, "SportWeekColumnUiManager, i: " + i + ", sunday: " + c2.toString() + ", year: " + c2.get(Calendar.YEAR) + ", month: " + c2.get(Calendar.MONTH) + ", day: " + c2.get(Calendar.DAY_OF_MONTH));
            // Appends that day's records, so before sorting the list is already grouped Sunday to
            // Saturday.
            sportWeekColumnDatas.addAll( comparisonTime(oldData, c2));
            c2.add(Calendar.DAY_OF_MONTH, 1);
        }
        //根据时间由早到晚进行排序
        boolean falg = true;
        // Bubble sort: each pass walks from the end and carries the smallest remaining start time
        // down to index i. The flag stops early once a pass makes no swap. For 300, 100, 200, the
        // first pass gives 100, 300, 200, the second gives 100, 200, 300, and the third finds
        // nothing to swap. Equal start times are never swapped.
        for (int i = 0; i < sportWeekColumnDatas.size() && falg; i++) {
            falg = false;
            for (int j = sportWeekColumnDatas.size() - 1; j > i; j--) {
                if (sportWeekColumnDatas.get(j).getStartTime() < sportWeekColumnDatas.get(j - 1).getStartTime()) {
                    ExerciseStatisticData temp = sportWeekColumnDatas.get(j);
                    sportWeekColumnDatas.set(j,sportWeekColumnDatas.get(j - 1));
                    sportWeekColumnDatas.set(j - 1,temp);
                    falg = true;
                }
            }
        }
        return sportWeekColumnDatas;
    }

    //c2所在日期的数据
    private List<ExerciseStatisticData> comparisonTime(List<ExerciseStatisticData> oldData, Calendar c2) {
        List<ExerciseStatisticData> sportWeekColumnDatas = new ArrayList<>();
        for (ExerciseStatisticData k : oldData) {
            // Start time is stored in seconds, hence the conversion to milliseconds for the
            // Calendar.
            long second = k.getStartTime();
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(second * 1000l);
            int year = c1.get(Calendar.YEAR);
            int month = c1.get(Calendar.MONTH) + 1;
            int day = c1.get(Calendar.DAY_OF_MONTH);
            if (D)Log.d(TAG,"year = "+year+",month = "+month+",day = "+day);
            if (D)Log.d(TAG,"MYear = "+c2.get(Calendar.YEAR)+",mMonth = "+(c2.get(Calendar.MONTH)+1)+",mDay = "+c2.get(Calendar.DAY_OF_MONTH));
            // A record matches when its start instant falls on the same local calendar date as c2,
            // using the default time zone.
            if (year == c2.get(Calendar.YEAR) && month == c2.get(Calendar.MONTH) + 1 && day == c2.get(Calendar.DAY_OF_MONTH)) {
                sportWeekColumnDatas.add(k);
            }
        }
        return sportWeekColumnDatas;
    }

    /**
     * Created with the no-argument constructor while the fragment is constructed, so it handles
     * messages on that thread's looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case MSG_FIND_DATA_SUCCESS:
                    statisticDatas.clear();
                    // The obj is the newest-first list built by the loading thread.
                    statisticDatas.addAll((List<ExerciseStatisticData>) msg.obj);
                    // With no records the list is hidden and the empty-state layout shown instead,
                    // so no adapter refresh is needed there.
                    if(statisticDatas.size()>0){
                        rlHistoryWeekNull.setVisibility(View.GONE);
                        lvHistoryWeekItem.setVisibility(View.VISIBLE);
                        //有数据时更新ListView
                        historyItemAdapter.notifyDataSetChanged();
                    }else{
                        rlHistoryWeekNull.setVisibility(View.VISIBLE);
                        lvHistoryWeekItem.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Wraps what, obj and the optional args into a pooled Message and queues it on mHandler.
     */
    public void sendMessage(int what, Object obj,int arg1,int arg2){
        if(mHandler != null){
            Message msg = Message.obtain();
            msg.what = what;
            // -1 acts as "not supplied", so a real argument of -1 cannot be passed; unset args
            // stay 0, and a null obj is left unset.
            if(arg1 != -1)msg.arg1 = arg1;
            if(arg2 != -1)msg.arg2 = arg2;
            if(obj != null)msg.obj = obj;
            mHandler.sendMessage(msg);
        }else{
            Log.e(TAG, "handler is null, can't send message");
        }
    }
}
