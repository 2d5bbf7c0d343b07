/*
 * Lists stored sleep records in a ListView from an in-memory list filled by addSleepData and
 * emptied by clear. getView builds or recycles a row, caching its views and the mode view's
 * original text colors in a ViewHolder. Each row shows the id, date parts, a clock time from the
 * minutes value, a readable name for the sleep mode and the formatted date. A mode outside the
 * three known ApplicationLayer constants is shown as an error in red, and the color is reset on
 * every bind so recycled rows do not keep it.
 */
package com.smile.android.wristbanddemo.debugrawdata;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SleepDataAdapter extends BaseAdapter {
    /**
     * Rows in insertion order; getCount, getItem and getView all read from this list by position.
     */
    private ArrayList<SleepData> mSleepData;
    Context mContext;
    private LayoutInflater mInflator;

    public SleepDataAdapter(Context context) {
        mContext = context;
        mSleepData = new ArrayList<>();
        mInflator = LayoutInflater.from(mContext);
    }

    /**
     * Appends only; the caller must call notifyDataSetChanged afterwards for the ListView to show
     * it.
     */
    public void addSleepData(SleepData sleepData) {
        mSleepData.add(sleepData);
    }

    public void clear() {
        mSleepData.clear();
    }

    @Override
    public int getCount() {
        return mSleepData.size();
    }

    @Override
    public Object getItem(int i) {
        return mSleepData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the position as the id, so ids change whenever the list is rebuilt.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_sleep_data, null);
            viewHolder = new ViewHolder();
            viewHolder.id = (TextView) view.findViewById(R.id.ivSleepDataId);
            viewHolder.year = (TextView) view.findViewById(R.id.ivSleepDataYear);
            viewHolder.month = (TextView) view.findViewById(R.id.ivSleepDataMonth);
            viewHolder.day = (TextView) view.findViewById(R.id.ivSleepDataDay);
            viewHolder.minues = (TextView) view.findViewById(R.id.ivSleepDataMinutes);
            viewHolder.mode = (TextView) view.findViewById(R.id.ivSleepDataMode);
            viewHolder.date = (TextView) view.findViewById(R.id.ivSleepDataDate);
            // Keep the layout's colors so recycled rows can be reset
            viewHolder.defaultModeColors = viewHolder.mode.getTextColors();
            // Tagging the holder lets later calls with this recycled view skip inflation and
            // lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SleepData sleepData = mSleepData.get(i);
        viewHolder.id.setText(String.valueOf(sleepData.getId()));
        viewHolder.year.setText(String.valueOf(sleepData.getYear()));
        viewHolder.month.setText(String.valueOf(sleepData.getMonth()));
        viewHolder.day.setText(String.valueOf(sleepData.getDay()));

        // The minutes value is split into hours and minutes; 1385 gives hour 23 and minute 5.
        int hour = sleepData.getMinutes() / 60;
        int minute = sleepData.getMinutes() % 60;
        String hourString;
        String minuteString;
        // One-digit parts get a leading zero, so minute 5 becomes "05".
        if (String.valueOf(hour).length() == 1) {
            hourString = "0" + String.valueOf(hour);
        }
        else {
            hourString = String.valueOf(hour);
        }
        if (String.valueOf(minute).length() == 1) {
            minuteString = "0" + String.valueOf(minute);
        }
        else {
            minuteString = String.valueOf(minute);
        }
        // Writes clock time plus the raw value, e.g. "23:05(1385)".
        viewHolder.minues.setText(hourString + ":" + minuteString + "(" +
                String.valueOf(sleepData.getMinutes()) + ")");

        // Resets to the saved layout colors before the switch, since a recycled row may still be
        // red from an earlier error mode.
        viewHolder.mode.setTextColor(viewHolder.defaultModeColors);
        String modeString;
        // Maps each of the three ApplicationLayer sleep mode constants to a label; any other value
        // falls to default.
        switch (sleepData.getMode()) {
            case ApplicationLayer.SLEEP_MODE_START_SLEEP:
                modeString = "Start Sleep(0x01)";
                break;
            case ApplicationLayer.SLEEP_MODE_START_DEEP_SLEEP:
                modeString = "Start Deep Sleep(0x02)";
                break;
            case ApplicationLayer.SLEEP_MODE_START_WAKE:
                modeString = "Start Wake(0x03)";
                break;
            default:
                // Unknown modes show their raw number, e.g. a mode of 7 displays "Error mode(7)",
                // and the text turns red.
                modeString = "Error mode(" + String.valueOf(sleepData.getMode()) + ")";
                viewHolder.mode.setTextColor(mContext.getResources().getColor(R.color.red));
                break;
        }
        viewHolder.mode.setText(modeString);

        // Formatter follows the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        viewHolder.date.setText(simpleDateFormat.format(sleepData.getDate()));

        return view;
    }

    static class ViewHolder {
        TextView id;
        TextView year;
        TextView month;
        TextView day;
        TextView minues;
        TextView mode;
        TextView date;
        ColorStateList defaultModeColors;
    }
}
