/*
 * Shows every stored blood pressure record in a pull-to-refresh list for debugging. onCreateView
 * inflates the shared list layout, sets the header text, attaches a BpDataAdapter and loads the
 * data once; a pull on the RefreshableScanView reloads it and then ends the refresh animation.
 * Each reload empties the adapter, refills it from GlobalGreenDAO.loadAllBpData and notifies the
 * list.
 */
package com.smile.android.wristbanddemo.debugrawdata;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.RefreshableScanView;

import java.util.List;

public class WristBpDataFragment extends Fragment {
    /**
     * Set in onCreateView and read by refreshData, so refreshData must not run before the view is
     * created.
     */
    private GlobalGreenDAO mGlobalGreenDAO;

    private TextView mtvWristDebugRawDataHeader;
    private BpDataAdapter mBpDataAdapter;
    ListView mlvWristDebugRawDataList;
    RefreshableScanView refreshableView;

    public WristBpDataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wristband_debug_data_list, container, false);
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        refreshableView = (RefreshableScanView) rootView.findViewById(R.id.refreshable_view);
        // A pull reloads all records and then calls finishRefreshing so the pull indicator is
        // released.
        refreshableView.setOnRefreshListener(new RefreshableScanView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                refreshableView.finishRefreshing();
            }
        }, 11);

        // Created before the first refreshData call, which fills it.
        mBpDataAdapter = new BpDataAdapter(getContext());

        mlvWristDebugRawDataList = (ListView) rootView.findViewById(R.id.lvWristDebugRawDataList);
        mlvWristDebugRawDataList.setAdapter(mBpDataAdapter);

        mtvWristDebugRawDataHeader = (TextView) rootView.findViewById(R.id.tvWristDebugRawDataHeader);
        mtvWristDebugRawDataHeader.setText("Display All Bp Data");

        // Initial load, done after the DAO and adapter are both set, since the refresh runnable
        // uses both.
        refreshData();
        return rootView;
    }

    /**
     * Reloads the whole list instead of merging; clearing first keeps repeated refreshes from
     * duplicating rows.
     */
    private void refreshData() {
        // runOnUiThread runs the block at once if already on the UI thread, otherwise posts it
        // there, so adapter changes and the notify happen on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear BpData
                mBpDataAdapter.clear();
                List<BpData> bpDataList = mGlobalGreenDAO.loadAllBpData();
                // Add all BpData
                if (bpDataList != null) {
                    for (BpData bpData : bpDataList) {
                        mBpDataAdapter.addBpData(bpData);
                    }
                }
                mBpDataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The lifecycle callbacks only forward to the base class; data is reloaded on view creation
     * and on pull, not on resume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
