/*
 * Shows stored sport records in a ListView, one row per record, from a list that callers fill with
 * addSportData and empty with clear. getView recycles rows through a tagged ViewHolder, which also
 * keeps the layout's original text colors for the mode and active-time views. The offset is shown
 * as a clock time in quarter-hour steps followed by its raw value, and the remaining numeric
 * fields are shown as plain numbers. A record whose mode and active time are both -1 is relabelled
 * "Adjust Data" in red; the colors are reset on every bind so recycled rows lose that highlight.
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
import com.smile.android.wristbanddemo.greendao.bean.SportData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SportDataAdapter extends BaseAdapter {
    /**
     * Records in insertion order; positions in the ListView map straight to indexes here.
     */
    private ArrayList<SportData> mSportData;
    Context mContext;
    private LayoutInflater mInflator;

    public SportDataAdapter(Context context) {
        mContext = context;
        mSportData = new ArrayList<>();
        mInflator = LayoutInflater.from(mContext);
    }

    /**
     * No duplicate check and no redraw; callers follow a batch of adds with notifyDataSetChanged.
     */
    public void addSportData(SportData sportData) {
        mSportData.add(sportData);
    }

    public void clear() {
        mSportData.clear();
    }

    @Override
    public int getCount() {
        return mSportData.size();
    }

    @Override
    public Object getItem(int i) {
        return mSportData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so it is valid only until the list is cleared and
        // refilled.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_sport_data, null);
            viewHolder = new ViewHolder();
            viewHolder.id = (TextView) view.findViewById(R.id.ivSportDataId);
            viewHolder.year = (TextView) view.findViewById(R.id.ivSportDataYear);
            viewHolder.month = (TextView) view.findViewById(R.id.ivSportDataMonth);
            viewHolder.day = (TextView) view.findViewById(R.id.ivSportDataDay);
            viewHolder.offset = (TextView) view.findViewById(R.id.ivSportDataOffset);
            viewHolder.mode = (TextView) view.findViewById(R.id.ivSportDataMode);
            viewHolder.stepCount = (TextView) view.findViewById(R.id.ivSportDataStepCount);
            viewHolder.activeTime = (TextView) view.findViewById(R.id.ivSportDataActiveTime);
            viewHolder.calory = (TextView) view.findViewById(R.id.ivSportDataCalory);
            viewHolder.distance = (TextView) view.findViewById(R.id.ivSportDataDistance);
            viewHolder.date = (TextView) view.findViewById(R.id.ivSportDataDate);
            // Keep the layout's colors so recycled rows can be reset
            viewHolder.defaultActiveTimeColors = viewHolder.activeTime.getTextColors();
            viewHolder.defaultModeColors = viewHolder.mode.getTextColors();
            // With the holder as its tag, a recycled row is rebound without inflating or looking
            // up views again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SportData sportData = mSportData.get(i);
        viewHolder.id.setText(String.valueOf(sportData.getId()));
        viewHolder.year.setText(String.valueOf(sportData.getYear()));
        viewHolder.month.setText(String.valueOf(sportData.getMonth()));
        viewHolder.day.setText(String.valueOf(sportData.getDay()));

        // The offset counts quarter hours: dividing by 4 gives the hour, and the remainder times
        // 15 gives minutes, so 37 is hour 9 and minute 15.
        int hour = sportData.getOffset() / 4;
        int minute = sportData.getOffset() % 4 * 15;
        String hourString;
        String minuteString;
        // Pads one-digit parts, so offset 4 gives hour 1 and minute 0 and displays "01:00".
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
        // Shows the clock time and the raw offset, e.g. "09:15(37)".
        viewHolder.offset.setText(hourString + ":" + minuteString + "(" +
                String.valueOf(sportData.getOffset()) + ")");

        // Mode and the four counters are shown as raw numbers; mode and active time may be
        // replaced below.
        viewHolder.mode.setText(String.valueOf(sportData.getMode()));
        viewHolder.stepCount.setText(String.valueOf(sportData.getStepCount()));
        viewHolder.activeTime.setText(String.valueOf(sportData.getActiveTime()));
        viewHolder.calory.setText(String.valueOf(sportData.getCalory()));
        viewHolder.distance.setText(String.valueOf(sportData.getDistance()));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        viewHolder.date.setText(simpleDateFormat.format(sportData.getDate()));

        // Restores the layout colors first, since this view may be recycled from an "Adjust Data"
        // row that was painted red.
        viewHolder.activeTime.setTextColor(viewHolder.defaultActiveTimeColors);
        viewHolder.mode.setTextColor(viewHolder.defaultModeColors);
        // Both fields must be -1; a record with only one of them at -1 keeps its numeric text and
        // default color.
        if (sportData.getMode() == -1 && sportData.getActiveTime() == -1) {
            // Overwrites the numeric text set above for the same views.
            viewHolder.activeTime.setText("Adjust Data");
            viewHolder.mode.setText("Adjust Data");
            viewHolder.activeTime.setTextColor(mContext.getResources().getColor(R.color.red));
            viewHolder.mode.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        return view;
    }

    static class ViewHolder {
        TextView id;
        TextView year;
        TextView month;
        TextView day;
        TextView offset;
        TextView mode;
        TextView stepCount;
        TextView activeTime;
        TextView calory;
        TextView distance;
        TextView date;
        ColorStateList defaultActiveTimeColors;
        ColorStateList defaultModeColors;
    }
}
