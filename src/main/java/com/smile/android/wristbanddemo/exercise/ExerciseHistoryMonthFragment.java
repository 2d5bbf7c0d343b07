/*
 * Lists the exercise records of one year and month under a year/month heading, or an empty-state
 * layout when there are none. init reads the year and month from the fragment arguments, and a
 * worker thread queries GlobalGreenDAO for that month. The worker reverses the rows and passes
 * them to mHandler through sendMessage. The handler refills the list shared with
 * ExerciseHistoryItemAdapterOld and switches between the list and the empty layout. A row tap
 * opens ExerciseDetailActivity for that record.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.List;

public class ExerciseHistoryMonthFragment extends Fragment {
    private static final String TAG = "HistoryMonthFragment";
    private static final boolean D = true;

    /**
     * These are the argument keys. init reads the year, month and day keys, so the fragment must
     * be created with a Bundle that holds them.
     */
    public static final String EXTRAS_MODE_TIME = "MODE_TIME";
    public static final String EXTRAS_DATE = "DATE";
    public static final String EXTRAS_DATE_YEAR = "DATE_YEAR";
    public static final String EXTRAS_DATE_MONTH = "DATE_MONTH";
    public static final String EXTRAS_DATE_DAY = "DATE_DAY";

    private int mYear;
    private int mMonth;
    private int mDay;

    private GlobalGreenDAO mGlobalGreenDAO;

    private Toast mToast;

    //history listview and adapter
    private List<ExerciseStatisticData> statisticDatas;
    private ExerciseHistoryItemAdapterOld historyItemAdapter;
    private TextView tvHistoryMonthHead;
    private ListView lvHistoryMonthItem;
    private RelativeLayout rlHistoryMonthNull;

    private static final int MSG_FIND_DATA_SUCCESS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_history_month, container, false);

        // initUI must run before init, which attaches the adapter and writes the heading, and
        // before initEvent, which sets the click listener.
        initUI(view);
        init();
        initEvent();

        return view;
    }

    private void initUI(View view){
        tvHistoryMonthHead = (TextView) view.findViewById(R.id.tvHistoryMonthHead);
        lvHistoryMonthItem = (ListView) view.findViewById(R.id.lvHistoryMonthItem);

        rlHistoryMonthNull = (RelativeLayout) view.findViewById(R.id.rlHistoryMonthNull);
    }

    private void init(){
        // getArguments must return a non-null Bundle. A missing key reads as 0, so a Bundle
        // without a month makes the worker query month 0.
        Bundle bundle = getArguments();
        mYear = bundle.getInt(EXTRAS_DATE_YEAR);
        mMonth = bundle.getInt(EXTRAS_DATE_MONTH);
        mDay = bundle.getInt(EXTRAS_DATE_DAY);

        //history adapter
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();

        statisticDatas = new ArrayList<>();
        historyItemAdapter = new ExerciseHistoryItemAdapterOld(statisticDatas, getActivity());
        lvHistoryMonthItem.setAdapter(historyItemAdapter);

        // The heading joins year and month with a slash and no padding, so month 3 shows as "3",
        // not "03".
        String strMonth = mYear + "/" + mMonth;
        tvHistoryMonthHead.setText(strMonth);

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ExerciseStatisticData> tempDatas = mGlobalGreenDAO.loadExerciseStatisticDataByDate(mYear, mMonth);
                List<ExerciseStatisticData> newDatas = new ArrayList<>();
                Log.d(TAG, "tempDatas.size() = " + tempDatas.size());
                // Walks the DAO result from the last index down, so [A, B, C] arrives as [C, B,
                // A]. An empty result yields an empty list, which brings up the empty-state
                // layout.
                for (int i = tempDatas.size() - 1 ; i >=  0; i--){
                    newDatas.add(tempDatas.get(i));
                }
                sendMessage(MSG_FIND_DATA_SUCCESS, newDatas, -1, -1);
            }
        }).start();
    }

    private void initEvent(){
        lvHistoryMonthItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into statisticDatas, the list the adapter renders,
                // and the record's type and id travel as extras to the detail screen.
                ExerciseStatisticData statisticData = statisticDatas.get(position);
                int exerciseType = statisticData.getExerciseType();
                long exerciseId = statisticData.getId();
                Log.w("xxxxxx", "onItemClick5 exerciseType = " + exerciseType + " , exerciseId = " + exerciseId);
                Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
                intent.putExtra(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, exerciseType);
                intent.putExtra(Constants.EXERCISE_BUNDLE_HISTORY_ID, exerciseId);
                startActivity(intent);
            }
        });
    }

    /**
     * show Toast
     */
    private void showToast(String text){
        // Reuses a single Toast, so a new call replaces the text already shown instead of queuing
        // another toast.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    /**
     * show Toast
     */
    private void showToast(int id){
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(id);
        }
        mToast.show();
    }

    /**
     * Bound to the creating thread's looper, so the list and view updates here run where views may
     * be touched, not on the worker.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DATA_SUCCESS:
                    // Clearing and refilling in place keeps the adapter's list reference valid.
                    // With no rows, only visibility changes and the adapter is not notified.
                    statisticDatas.clear();
                    statisticDatas.addAll((List<ExerciseStatisticData>) msg.obj);
                    if (statisticDatas.size() > 0){
                        rlHistoryMonthNull.setVisibility(View.GONE);
                        lvHistoryMonthItem.setVisibility(View.VISIBLE);
                        historyItemAdapter.notifyDataSetChanged();
                    } else {
                        rlHistoryMonthNull.setVisibility(View.VISIBLE);
                        lvHistoryMonthItem.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Send message to handler
     */
    public void sendMessage(int msgType, Object obj, int arg1, int arg2){
        // Passing -1 for arg1 or arg2, or null for obj, leaves that Message field unset; the
        // worker passes only the list.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = msgType;
            if (arg1 != -1){
                msg.arg1 = arg1;
            }
            if (arg2 != -1){
                msg.arg2 = arg2;
            }
            if (obj != null){
                msg.obj = obj;
            }
            mHandler.sendMessage(msg);
        }else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }
}
