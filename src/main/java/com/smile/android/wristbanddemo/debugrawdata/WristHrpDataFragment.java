/*
 * Debug screen that lists all stored heart rate records in a pull-to-refresh list. onCreateView
 * inflates the shared debug list layout, fetches the GlobalGreenDAO instance, wires an
 * HrpDataAdapter to the ListView and fills it once. Pulling the RefreshableScanView calls
 * refreshData again and then finishRefreshing. refreshData always rebuilds the adapter's contents
 * from loadAllHrpData rather than adding to them.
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
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.RefreshableScanView;

import java.util.List;

public class WristHrpDataFragment extends Fragment {
    /**
     * Assigned in onCreateView; refreshData reads it, so refreshes rely on the view having been
     * created.
     */
    private GlobalGreenDAO mGlobalGreenDAO;

    private TextView mtvWristDebugRawDataHeader;
    private HrpDataAdapter mHrpDataAdapter;
    ListView mlvWristDebugRawDataList;
    RefreshableScanView refreshableView;

    public WristHrpDataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wristband_debug_data_list, container, false);
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        refreshableView = (RefreshableScanView) rootView.findViewById(R.id.refreshable_view);
        // The pull handler reloads first and only then releases the pull indicator with
        // finishRefreshing.
        refreshableView.setOnRefreshListener(new RefreshableScanView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                refreshableView.finishRefreshing();
            }
        }, 11);

        // The adapter must exist before refreshData below, because the refresh runnable fills it.
        mHrpDataAdapter = new HrpDataAdapter(getContext());

        mlvWristDebugRawDataList = (ListView) rootView.findViewById(R.id.lvWristDebugRawDataList);
        mlvWristDebugRawDataList.setAdapter(mHrpDataAdapter);

        mtvWristDebugRawDataHeader = (TextView) rootView.findViewById(R.id.tvWristDebugRawDataHeader);
        mtvWristDebugRawDataHeader.setText("Display All Hrp Data");

        // First load, made only after the DAO and adapter fields are set.
        refreshData();
        return rootView;
    }

    /**
     * Rebuilds the list in full; clearing first means a second refresh replaces rows instead of
     * doubling them.
     */
    private void refreshData() {
        // The runnable runs immediately when called on the UI thread and is posted there
        // otherwise, keeping adapter changes on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear HrpData
                mHrpDataAdapter.clear();
                List<HrpData> hrpDataList = mGlobalGreenDAO.loadAllHrpData();
                // Add all HrpData
                if (hrpDataList != null) {
                    for (HrpData hrpData : hrpDataList) {
                        mHrpDataAdapter.addHrpData(hrpData);
                    }
                }
                mHrpDataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * These lifecycle overrides add nothing beyond the base class; reloading happens only at view
     * creation and on pull.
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
