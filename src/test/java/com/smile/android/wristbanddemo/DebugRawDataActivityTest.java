package com.smile.android.wristbanddemo;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugRawDataActivityTest {

    private static ListView shownList(ViewPager pager) {
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView();
        return (ListView) page.findViewById(R.id.lvWristDebugRawDataList);
    }

    @Test
    public void showsStoredRecordsPerTab() {
        GlobalGreenDAO.initial(RuntimeEnvironment.getApplication());
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        dao.saveSportData(new SportData(null, 2026, 12, 17, 30, 1, 1200, 15, 80, 900, new Date()));
        dao.saveSportData(new SportData(null, 2026, 12, 17, 31, 1, 640, 8, 40, 480, new Date()));
        dao.saveBpData(new BpData(null, 2026, 12, 17, 600, 78, 121, 0L, new Date()));

        DebugRawDataActivity activity = Robolectric.buildActivity(DebugRawDataActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpDebugRawData);
        ListView sportList = shownList(pager);
        assertEquals(2, sportList.getAdapter().getCount());

        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView bpList = shownList(pager);
        assertEquals(1, bpList.getAdapter().getCount());
        View row = bpList.getAdapter().getView(0, null, bpList);
        assertEquals("121", ((TextView) row.findViewById(R.id.ivBpDataHighValue)).getText().toString());
        assertEquals("78", ((TextView) row.findViewById(R.id.ivBpDataLowValue)).getText().toString());
    }
}
