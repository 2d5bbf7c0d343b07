/*
 * Shows every stored sport record in a debug list. On view creation and on each pull-to-refresh it
 * reloads all sport data from the shared greenDAO wrapper and rebuilds the adapter. The refresh
 * listener calls refreshData and then finishes the refresh animation. refreshData posts its work
 * through the host activity to the UI thread, so the adapter is cleared, filled and notified
 * there.
 */
package com.smile.android.wristbanddemo.debugrawdata;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.RefreshableScanView;

import java.util.List;

public class WristSportDataFragment extends Fragment {

    private SportDataAdapter mSportDataAdapter;
    private GlobalGreenDAO mGlobalGreenDAO;
    RefreshableScanView refreshableView;
    ListView mlvWristDebugRawDataList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wristband_debug_data_list, container, false);
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        refreshableView = (RefreshableScanView) v.findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableScanView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                refreshableView.finishRefreshing();
            }
        }, 11);
        // The adapter must exist and be attached before the first refreshData call, because
        // refreshData clears and fills it.
        mSportDataAdapter = new SportDataAdapter(getContext());
        mlvWristDebugRawDataList = (ListView) v.findViewById(R.id.lvWristDebugRawDataList);
        mlvWristDebugRawDataList.setAdapter(mSportDataAdapter);
        refreshData();
        return v;
    }

    /**
     * Replaces the adapter contents with a fresh load of all sport data; a null result leaves the
     * list empty. It relies on getActivity() returning the host activity, so the fragment has to
     * be attached when it runs.
     */
    private void refreshData() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first stops records from piling up as duplicates across repeated
                // refreshes.
                mSportDataAdapter.clear();
                List<SportData> sportDataList = mGlobalGreenDAO.loadAllSportData();
                if(sportDataList != null) {
                    for(SportData sportData : sportDataList){
                        mSportDataAdapter.addSportData(sportData);
                    }
                }
                // The list is redrawn only once, after the loop has added every record.
                mSportDataAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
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

}
