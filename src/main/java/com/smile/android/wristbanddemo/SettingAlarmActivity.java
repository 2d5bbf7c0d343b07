/*
 * Lists the alarms kept on the band and lets the user add, edit or delete them through a dialog.
 * On opening it asks WristbandManager for the alarms on a worker thread, and the registered
 * callback fills mAlarms when they arrive. Every edit changes mAlarms first, redraws the list,
 * then sends the whole list back on another thread. A shared progress dialog covers each round
 * trip and is closed by the answer, a request that fails to go out, or its timeout. Losing the
 * connection closes the screen.
 */
package com.smile.android.wristbanddemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerAlarmPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerAlarmsPacket;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The alarms kept on the band. The list is read from the band when the screen opens; adding,
 * changing or deleting an alarm sends the whole list back, at most eight alarms. An alarm with
 * no repeat day rings once, on the next time its hour and minute come round.
 */
public class SettingAlarmActivity extends SwipeBackActivity {
    private static final String TAG = "SettingAlarmActivity";
    /**
     * The alarm id is packed into 3 bits, so eight alarms numbered 0 to 7 by list position fill
     * it; the add button refuses a ninth.
     */
    private static final int MAX_ALARMS = 8;
    /**
     * Monday first: index i here, in mWeekDays and in the dialog's check boxes all mean the same
     * day, so R.string.alarm_week_days must hold at least seven comma-separated names in this
     * order.
     */
    private static final byte[] DAY_FLAGS = {ApplicationLayer.REPETITION_MON, ApplicationLayer.REPETITION_TUES,
            ApplicationLayer.REPETITION_WED, ApplicationLayer.REPETITION_THU, ApplicationLayer.REPETITION_FRI,
            ApplicationLayer.REPETITION_SAT, ApplicationLayer.REPETITION_SUN};

    private ListView mlvAlarmList;
    private TextView mtvAlarmEmpty;
    private ArrayAdapter<ApplicationLayerAlarmPacket> mAdapter;
    /**
     * The adapter wraps this very list, so it is changed in place (clear, addAll, set, remove) and
     * never reassigned.
     */
    private ArrayList<ApplicationLayerAlarmPacket> mAlarms = new ArrayList<>();
    private String[] mWeekDays;
    private WristbandManager mWristbandManager;
    private Toast mToast;

    /**
     * Answers false whatever canDrag is.
     */
    @Override
    protected boolean onInterceptTouchEvent(boolean canDrag) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_alarm);
        // Split once here; repeatText and the dialog index into it by day.
        mWeekDays = getString(R.string.alarm_week_days).split(",");
        mWristbandManager = WristbandManager.getInstance();
        // Registered before requestAlarms runs, so the answer always has a listener; it is
        // unregistered in onDestroy.
        mWristbandManager.registerCallback(mWristbandManagerCallback);

        ImageView ivBack = (ImageView) findViewById(R.id.ivAlarmListBack);
        Button btnAdd = (Button) findViewById(R.id.btnAlarmAdd);
        mtvAlarmEmpty = (TextView) findViewById(R.id.tvAlarmEmpty);
        mlvAlarmList = (ListView) findViewById(R.id.lvAlarmList);
        // simple_list_item_2 has text1 and text2; the default binding writes toString() into
        // text1, which getView then overwrites with the time, while text2 gets the repeat days or
        // the one-off date.
        mAdapter = new ArrayAdapter<ApplicationLayerAlarmPacket>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mAlarms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ApplicationLayerAlarmPacket alarm = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(UtilDate.formatHourAndMinute(alarm.getHour(), alarm.getMinute()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(repeatText(alarm));
                return view;
            }
        };
        mlvAlarmList.setAdapter(mAdapter);
        mlvAlarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlarmDialog(position);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the dialog opens; editing an existing alarm never grows the list,
                // so only adding needs the limit.
                if (mAlarms.size() >= MAX_ALARMS) {
                    showToast(R.string.alarm_too_many);
                } else {
                    // -1 makes showAlarmDialog build a new alarm and leave out the Delete button.
                    showAlarmDialog(-1);
                }
            }
        });
        // Shows the empty label until the band's list comes in.
        refreshUI();
        requestAlarms();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
    }

    /**
     * The progress dialog stays up until onAlarmsDataReceive or the timeout closes it; only a
     * request that fails to go out closes it at once.
     */
    private void requestAlarms() {
        showProgressBar(R.string.alarm_loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mWristbandManager.SendAlarmsRequest()) {
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            }
        }).start();
    }

    /**
     * Sends the list as it is now; the ids are the list positions. The band keeps nothing else,
     * so an empty list deletes every alarm on it.
     */
    private void sendAlarms() {
        final ApplicationLayerAlarmsPacket packet = new ApplicationLayerAlarmsPacket();
        for (int i = 0; i < mAlarms.size(); i++) {
            ApplicationLayerAlarmPacket alarm = mAlarms.get(i);
            // Copied with id i instead of the stored id, so ids stay 0 to n-1 after deletes;
            // deleting the first of three alarms resends the other two as ids 0 and 1.
            packet.add(new ApplicationLayerAlarmPacket(alarm.getYear(), alarm.getMonth(), alarm.getDay(),
                    alarm.getHour(), alarm.getMinute(), i, alarm.getDayFlags()));
        }
        showProgressBar(R.string.settings_mydevice_syncing_user_profile);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = mWristbandManager.SetAlarms(packet);
                // Back on the UI thread to close the dialog and toast whether SetAlarms returned
                // true.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                        showToast(result ? R.string.alarm_set_success : R.string.alarm_set_fail);
                    }
                });
            }
        }).start();
    }

    /**
     * Edits the alarm at position, or a new one for -1: a time and the days it repeats on. OK
     * stores it in the list and sends the list; Delete (existing alarms only) removes it.
     */
    private void showAlarmDialog(final int position) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final TimePicker timePicker = new TimePicker(this);
        timePicker.setIs24HourView(true);
        content.addView(timePicker);
        LinearLayout days = new LinearLayout(this);
        final CheckBox[] dayBoxes = new CheckBox[DAY_FLAGS.length];
        // A new alarm starts with no day ticked and the current time; an existing one shows its
        // own flags, hour and minute.
        byte dayFlags = position >= 0 ? mAlarms.get(position).getDayFlags() : ApplicationLayer.REPETITION_NULL;
        for (int i = 0; i < DAY_FLAGS.length; i++) {
            dayBoxes[i] = new CheckBox(this);
            dayBoxes[i].setText(mWeekDays[i]);
            // A box is ticked when its bit is set; flags holding only REPETITION_MON and
            // REPETITION_SUN tick boxes 0 and 6.
            dayBoxes[i].setChecked((dayFlags & DAY_FLAGS[i]) != 0);
            days.addView(dayBoxes[i]);
        }
        content.addView(days);
        Calendar now = Calendar.getInstance();
        timePicker.setCurrentHour(position >= 0 ? mAlarms.get(position).getHour() : now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(position >= 0 ? mAlarms.get(position).getMinute() : now.get(Calendar.MINUTE));

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.alarm_title)
                .setView(content)
                .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilt from the boxes; with none ticked it stays REPETITION_NULL and
                        // the alarm rings once.
                        byte flags = ApplicationLayer.REPETITION_NULL;
                        for (int i = 0; i < DAY_FLAGS.length; i++) {
                            if (dayBoxes[i].isChecked()) {
                                flags |= DAY_FLAGS[i];
                            }
                        }
                        // The date is worked out again even for an edited alarm, from the time
                        // picked now.
                        ApplicationLayerAlarmPacket alarm = newAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), flags);
                        if (position >= 0) {
                            mAlarms.set(position, alarm);
                        } else {
                            mAlarms.add(alarm);
                        }
                        // The list is redrawn before the send, so the screen shows the change
                        // whatever SetAlarms returns.
                        refreshUI();
                        sendAlarms();
                    }
                })
                .setNegativeButton(R.string.common_cancle, null);
        if (position >= 0) {
            builder.setNeutralButton(R.string.alarm_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes by index, then resends the shorter list so the band drops the alarm
                    // too.
                    mAlarms.remove(position);
                    refreshUI();
                    sendAlarms();
                }
            });
        }
        builder.show();
    }

    /**
     * The date is that of the next time the hour and minute come round: today if still ahead,
     * else tomorrow.
     */
    private ApplicationLayerAlarmPacket newAlarm(int hour, int minute, byte dayFlags) {
        // At 22:30 an alarm for 07:00 is not after now and gets tomorrow's date; at 06:00 it gets
        // today's. With seconds set to zero, picking the current minute always counts as passed
        // and gives tomorrow.
        Calendar now = Calendar.getInstance();
        Calendar ring = (Calendar) now.clone();
        ring.set(Calendar.HOUR_OF_DAY, hour);
        ring.set(Calendar.MINUTE, minute);
        ring.set(Calendar.SECOND, 0);
        if (!ring.after(now)) {
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Calendar months start at 0, hence the +1; the id 0 is replaced by the list position in
        // sendAlarms.
        return new ApplicationLayerAlarmPacket(ring.get(Calendar.YEAR), ring.get(Calendar.MONTH) + 1,
                ring.get(Calendar.DAY_OF_MONTH), hour, minute, 0, dayFlags);
    }

    private String repeatText(ApplicationLayerAlarmPacket alarm) {
        // One-off alarms show the label and the date with unpadded numbers, so May 7 appears as
        // year-5-7.
        if (alarm.getDayFlags() == ApplicationLayer.REPETITION_NULL) {
            return getString(R.string.alarm_repeat_once) + " " + alarm.getYear() + "-"
                    + alarm.getMonth() + "-" + alarm.getDay();
        }
        // Day names in Monday-first order with a space after each; trim drops the last space.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < DAY_FLAGS.length; i++) {
            if ((alarm.getDayFlags() & DAY_FLAGS[i]) != 0) {
                text.append(mWeekDays[i]).append(' ');
            }
        }
        return text.toString().trim();
    }

    /**
     * Must follow every change to mAlarms: it redraws the list and shows the empty label only when
     * nothing is left.
     */
    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
        mtvAlarmEmpty.setVisibility(mAlarms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showProgressBar(int resId) {
        // On timeout the band connection is closed as well as the dialog, and a toast tells the
        // user.
        ProgressDialogUtils.getInstance().showProgressBar(this, getString(resId), new ProgressDialogUtils.ProgressBarSupperCallback() {
            @Override
            public void onSupperTimeout() {
                super.onSupperTimeout();
                Log.w(TAG, "Wait Progress Timeout");
                showToast(R.string.progress_bar_timeout);
                mWristbandManager.close();
                ProgressDialogUtils.getInstance().cancelProgressBar();
            }
        });
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(boolean isConnected) {
            // Only a disconnect is acted on; the screen closes because nothing can be read or
            // sent.
            if (!isConnected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                        finish();
                    }
                });
            }
        }

        @Override
        public void onAlarmsDataReceive(final ApplicationLayerAlarmsPacket alarmsPacket) {
            // Moved onto the UI thread because the list and adapter are touched only there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                    // Cleared and refilled in place, not reassigned, because mAdapter holds this
                    // list.
                    mAlarms.clear();
                    mAlarms.addAll(alarmsPacket.getAlarms());
                    refreshUI();
                }
            });
        }
    };
}
