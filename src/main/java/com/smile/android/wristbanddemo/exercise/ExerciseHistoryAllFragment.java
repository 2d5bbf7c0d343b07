/*
 * Shows every stored exercise record in a list, or an empty-state layout when there are none.
 * onCreateView looks up the views, then init binds an adapter to a shared list and starts a worker
 * thread that reads all records through GlobalGreenDAO. The worker passes its result to mHandler
 * through sendMessage. The handler runs on the thread that created the fragment, refills the
 * shared list and switches which layout is visible. Tapping a row opens ExerciseDetailActivity
 * with that record's type and id.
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
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import java.util.ArrayList;
import java.util.List;

public class ExerciseHistoryAllFragment extends Fragment {
    private static final String TAG = "HistoryAllFragment";
    private static final boolean D = true;

    private GlobalGreenDAO mGlobalGreenDAO;

    private Toast mToast;

    //history listview and adapter
    private List<ExerciseStatisticData> statisticDatas;
    private ExerciseHistoryItemAdapterOld historyItemAdapter;
    private ListView lvHistoryAllItem;
    private RelativeLayout rlHistoryAllNull;

    private static final int MSG_FIND_DATA_SUCCESS = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_history_all, container, false);

        // initUI must run first, because init attaches the adapter to the ListView it looks up and
        // initEvent sets the click listener on it.
        initUI(view);
        init();
        initEvent();

        return view;
    }

    private void initUI(View view){
        lvHistoryAllItem = (ListView) view.findViewById(R.id.lvHistroyAllItem);
        rlHistoryAllNull = (RelativeLayout) view.findViewById(R.id.rlHistoryAllNull);
    }

    private void init(){
        //history adapter
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();

        // The adapter holds this same list object and the handler later refills it in place, so
        // reassigning it would leave the adapter showing a stale list.
        statisticDatas = new ArrayList<>();
        historyItemAdapter = new ExerciseHistoryItemAdapterOld(statisticDatas, getActivity());
        lvHistoryAllItem.setAdapter(historyItemAdapter);

        // The database read runs off the creating thread, and its results reach the views only
        // through sendMessage, because this worker must not touch them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //数据库中的全部数据
                List<ExerciseStatisticData> tempStatisticData = mGlobalGreenDAO.loadAllExerciseStatisticData();
                List<ExerciseStatisticData> loadedDatas = new ArrayList<>();
                Log.d(TAG, "tempStatisticData.size() = " + tempStatisticData.size());
                for (int i = 0 ; i < tempStatisticData.size(); i++){
                    Log.d(TAG, "tempStatisticData.get(" + i + ").getExerciseType()"
                            + tempStatisticData.get(i).getExerciseType()
                            + "tempStatisticData.get(" + i + ").getStartTime()"
                            + tempStatisticData.get(i).getStartTime());

                    // Copies each record into a fresh list in the DAO's order and logs its type
                    // and start time. An empty result still sends an empty list, so the handler
                    // shows the empty-state layout.
                    loadedDatas.add(tempStatisticData.get(i));
                }
                sendMessage(MSG_FIND_DATA_SUCCESS, loadedDatas, -1, -1);
            }
        }).start();
    }

    private void initEvent(){
        lvHistoryAllItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into statisticDatas because that is the same
                // list the adapter renders.
                ExerciseStatisticData statisticData = statisticDatas.get(position);
                int exerciseType = statisticData.getExerciseType();
                long exerciseId = statisticData.getId();
                Log.w("xxxxxx", "onItemClick2 exerciseType = " + exerciseType + " , exerciseId = " + exerciseId);
                Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
                intent.putExtra(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, exerciseType);
                intent.putExtra(Constants.EXERCISE_BUNDLE_HISTORY_ID, exerciseId);
                startActivity(intent);
            }
        });
    }

    /**
     * Created without a looper argument, so it handles messages on the thread that builds the
     * fragment, where views may be updated.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DATA_SUCCESS:
                    statisticDatas.clear();
                    statisticDatas.addAll((List<ExerciseStatisticData>) msg.obj);
                    // With records, the ListView is shown and the adapter is told its list
                    // changed. With none, only visibility flips: an empty database hides the
                    // ListView and shows rlHistoryAllNull.
                    if (statisticDatas.size() > 0){
                        rlHistoryAllNull.setVisibility(View.GONE);
                        lvHistoryAllItem.setVisibility(View.VISIBLE);
                        historyItemAdapter.notifyDataSetChanged();
                    } else {
                        rlHistoryAllNull.setVisibility(View.VISIBLE);
                        lvHistoryAllItem.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Send message to handler
     */
    public void sendMessage(int msgType, Object obj, int arg1, int arg2){
        // Packs the arguments into a pooled Message. Passing -1 for arg1 or arg2, or null for obj,
        // leaves that field at its default, which is why the worker passes -1, -1 and only the
        // list.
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

    /**
     * These lifecycle overrides only call the superclass, so data is loaded once per view
     * creation, in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
