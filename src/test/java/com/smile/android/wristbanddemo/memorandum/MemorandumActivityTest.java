/*
 * Follows a memo from the device tab through the memo list and edit screens to the band and the
 * local database, and back again when the band reports a memo. Each screen is built with
 * Robolectric from the intent its predecessor started, and the edit screen's result is handed to
 * the list by hand with receiveResult. The editor's save is checked for refusing blank text and a
 * past time before a valid memo is saved. The list screen stays alive to the end, because its
 * views show the band's memo and, once it is destroyed, its callback must no longer be registered
 * with WristbandManager.
 */
package com.smile.android.wristbanddemo.memorandum;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smile.android.wristbanddemo.DeviceTab;
import com.smile.android.wristbanddemo.MainActivity;
import com.smile.android.wristbanddemo.MainScreen;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemorandumActivityTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void aMemoWrittenForTomorrowGoesToTheBandAndIsStored() {
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        MainActivity main = DeviceTab.open(band);
        main.findViewById(R.id.rlMemorandum).performClick();
        // The list screen is kept as a controller rather than just an activity, so the test can
        // drive its pause, stop and destroy at the end.
        ActivityController<MemorandumActivity> memosScreen = Robolectric.buildActivity(MemorandumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MemorandumActivity memos = memosScreen.get();
        MainScreen.idle();
        memos.findViewById(R.id.llMemorandumOne).performClick();
        ShadowActivity.IntentForResult request = shadowOf(memos).getNextStartedActivityForResult();
        MemorandumSetActivity edit = Robolectric.buildActivity(MemorandumSetActivity.class, request.intent).setup().get();

        // no text, then a time already past: both refused
        EditText content = edit.findViewById(R.id.etContent);
        // Spaces alone count as no content, so this save is refused with the content error toast.
        content.setText("   ");
        edit.findViewById(R.id.ivSave).performClick();
        assertEquals(edit.getString(R.string.memorandum_content_error), ShadowToast.getTextOfLatestToast());
        content.setText("Dentist");
        TimePicker time = edit.findViewById(R.id.tpTimeHM);
        // Only the time changes here; the text is now valid, so the refusal that follows comes
        // from the time check.
        time.setCurrentHour(0);
        time.setCurrentMinute(0);
        edit.findViewById(R.id.ivSave).performClick();
        assertEquals(edit.getString(R.string.memorandum_time_error), ShadowToast.getTextOfLatestToast());

        // tomorrow at 09:30, from the date dialog
        Calendar tomorrow = Calendar.getInstance();
        // The same Calendar later builds the expected packet, so the dialog and the assertion use
        // one date.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        edit.findViewById(R.id.tvTimeYMD).performClick();
        MainScreen.idle();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dateDialog.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Confirming the dialog's positive button carries the picked date back into the editor.
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        time.setCurrentHour(9);
        time.setCurrentMinute(30);
        edit.findViewById(R.id.ivSave).performClick();
        // Back closes the editor; its result code and intent are then passed to the list screen as
        // if the editor had returned on its own.
        edit.findViewById(R.id.ivBack).performClick();
        Intent result = shadowOf(edit).getResultIntent();
        shadowOf(memos).receiveResult(request.intent, shadowOf(edit).getResultCode(), result);
        MainScreen.idle();

        byte[] memo = DeviceTab.sent(band, ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_MEMORANDUM);
        // Calendar.MONTH is zero-based, so one is added to get the month the packet carries; 0 is
        // the first slot and true the reminder switch, which the stored row reports as
        // getIsRemind.
        assertArrayEquals(new ApplicationLayerMemorandumPacket(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.DAY_OF_MONTH), 9, 30, 0, true, "Dentist".getBytes()).getPacket(), memo);
        // The database is polled for up to five seconds instead of read at once, and the row is
        // checked only after it appears.
        assertTrue(SimulatedBand.waitUntil(() -> !GlobalGreenDAO.getInstance().loadAllMemorandumData().isEmpty(), 5000));
        List<MemorandumData> stored = GlobalGreenDAO.getInstance().loadAllMemorandumData();
        assertEquals("Dentist", stored.get(0).getContent());
        assertTrue(stored.get(0).getIsRemind());

        // the band sends memo 2, "Gym" in three days at 07:15: it is stored and shown with its date
        Calendar gym = Calendar.getInstance();
        gym.add(Calendar.DAY_OF_MONTH, 3);
        // Slot 1 is the second memo, which the list shows in its Two views.
        band.sendToApp(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_MEMORANDUM_RSP_DATA,
                new ApplicationLayerMemorandumPacket(gym.get(Calendar.YEAR), gym.get(Calendar.MONTH) + 1,
                        gym.get(Calendar.DAY_OF_MONTH), 7, 15, 1, true, "Gym".getBytes()).getPacket());
        // %tF formats the Calendar as year-month-day with dashes, followed by the fixed 07:15 that
        // the packet carries.
        String expected = String.format(Locale.US, "%tF 07:15", gym);
        TextView shown = memos.findViewById(R.id.tvTimestampTwo);
        assertTrue(SimulatedBand.waitUntil(() -> expected.equals(shown.getText().toString()), 5000));
        assertEquals("Gym", ((TextView) memos.findViewById(R.id.tvContentTwo)).getText().toString());

        // leaving the screen takes its callback off the band's manager
        memosScreen.pause().stop().destroy();
        // mWristbandManagerCallback is read from the destroyed activity and checked against the
        // manager's registered callbacks.
        assertFalse(WristbandManager.getInstance().isCallbackRegisted(memos.mWristbandManagerCallback));
    }
}
