/*
 * Tests the raw-data debug screen in two ways. The first stores two sport rows and one
 * blood-pressure row through GlobalGreenDAO. It checks that the pager's first page lists two rows
 * and that its fourth page lists the one pressure row with its high and low values. The second
 * connects the simulated band and requests the sleep-data log through the log dialog. It then
 * plays back a start, two data chunks and an end from the band, and checks that one log file
 * holding the six bytes is written.
 */
package com.smile.android.wristbanddemo;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugRawDataActivityTest {

    /**
     * Reads the list from the view of the fragment the adapter returns for the current index; both
     * pages tested use the same list id.
     */
    private static ListView shownList(ViewPager pager) {
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView();
        return (ListView) page.findViewById(R.id.lvWristDebugRawDataList);
    }

    @Test
    public void showsStoredRecordsPerTab() {
        // The database is set up and filled before the screen is built, so the rows exist when the
        // screen reads them.
        GlobalGreenDAO.initial(RuntimeEnvironment.getApplication());
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        dao.saveSportData(new SportData(null, 2026, 12, 17, 30, 1, 1200, 15, 80, 900, new Date()));
        dao.saveSportData(new SportData(null, 2026, 12, 17, 31, 1, 640, 8, 40, 480, new Date()));
        // The values 78 and 121 come back below as the row's low and high values.
        dao.saveBpData(new BpData(null, 2026, 12, 17, 600, 78, 121, 0L, new Date()));

        DebugRawDataActivity activity = Robolectric.buildActivity(DebugRawDataActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpDebugRawData);
        ListView sportList = shownList(pager);
        assertEquals(2, sportList.getAdapter().getCount());

        // Index 3 is the fourth page; idling the main looper lets the pager create that page
        // before it is read.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView bpList = shownList(pager);
        assertEquals(1, bpList.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 0, the only pressure
        // record.
        View row = bpList.getAdapter().getView(0, null, bpList);
        assertEquals("121", ((TextView) row.findViewById(R.id.ivBpDataHighValue)).getText().toString());
        assertEquals("78", ((TextView) row.findViewById(R.id.ivBpDataLowValue)).getText().toString());
    }

    @Test
    public void bandLogOfThePickedTypeIsWrittenToTheLogFolder() {
        SimulatedBand band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        try {
            DeviceTab.open(band);
            DebugRawDataActivity activity = Robolectric.buildActivity(DebugRawDataActivity.class).setup().get();
            // a log dialog left with Cancel takes no part in a later download
            activity.findViewById(R.id.btnDebugLog).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            Dialog leftDialog = ShadowDialog.getLatestDialog();
            // Window focus is delivered by hand before the buttons are clicked, as a shown window
            // would receive it.
            leftDialog.onWindowFocusChanged(true);
            leftDialog.findViewById(R.id.rlCancel).performClick();

            activity.findViewById(R.id.btnDebugLog).performClick();
            // the sleep-data log, then the dialog's OK
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
            Dialog logDialog = ShadowDialog.getLatestDialog();
            logDialog.onWindowFocusChanged(true);
            logDialog.findViewById(R.id.rlSure).performClick();
            // The request carries the picked log type as its only value byte.
            assertArrayEquals(new byte[]{ApplicationLayer.DEBUG_LOG_TYPE_SLEEP_DATA},
                    DeviceTab.sent(band, ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_REQ));

            band.sendToApp(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_START, new byte[]{0, 0, 0, 6});
            // The data arrives in two chunks of 4 and 2 bytes, and the file must hold them joined
            // in order.
            band.sendToApp(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_RSP, new byte[]{1, 2, 3, 4});
            band.sendToApp(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_RSP, new byte[]{5, 6});
            band.sendToApp(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_END, null);
            TextView status = (TextView) logDialog.findViewById(R.id.tvUploadingStatus);
            // The status text is polled for up to 5000 ms because the file is written after the
            // end packet, not during sendToApp.
            assertTrue(SimulatedBand.waitUntil(() -> status.getText().toString().endsWith("status: true"), 5000));
            // Listing uses a suffix filter and expects exactly one match, so a debug log left in
            // this folder by an earlier run would break the count.
            File[] logs = new File(ConstantParam.LOG_SAVE_CACHE).listFiles((dir, name) -> name.endsWith("_debug.log"));
            assertEquals(1, logs.length);
            // The file name begins with the picked type's label.
            assertTrue(logs[0].getName().startsWith("Sleep data_"));
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, Files.readAllBytes(logs[0].toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            // Runs even when an assertion fails, so later tests start with no connection and no
            // attached band.
            WristbandManager.getInstance().close();
            band.detach();
        }
    }
}
