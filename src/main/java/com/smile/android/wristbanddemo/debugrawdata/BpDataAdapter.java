/*
 * Supplies one ListView row per blood pressure record from an in-memory list that callers fill
 * with addBpData or empty with clear, then redraw with notifyDataSetChanged. getView inflates the
 * row layout only when the list passes no recycled view, and caches the row's text views in a
 * ViewHolder kept as the view's tag. It then writes the record's id, date parts, time of day, high
 * and low values and formatted date into those views.
 */
package com.smile.android.wristbanddemo.debugrawdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.BpData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BpDataAdapter extends BaseAdapter {
    /**
     * Backing rows in insertion order; getCount, getItem and getView all index into it, so list
     * positions follow the order records were added.
     */
    private ArrayList<BpData> mBpData;
    Context mContext;
    private LayoutInflater mInflator;

    public BpDataAdapter(Context context) {
        mContext = context;
        mBpData = new ArrayList<>();
        mInflator = LayoutInflater.from(mContext);
    }

    /**
     * Appends with no duplicate check; the ListView does not redraw until the caller calls
     * notifyDataSetChanged.
     */
    public void addBpData(BpData bpData) {
        mBpData.add(bpData);
    }

    public void clear() {
        mBpData.clear();
    }

    @Override
    public int getCount() {
        return mBpData.size();
    }

    @Override
    public Object getItem(int i) {
        return mBpData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so an id refers to a different record after a clear
        // and reload.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_debug_bp_data, null);
            viewHolder = new ViewHolder();
            viewHolder.id = (TextView) view.findViewById(R.id.ivBpDataId);
            viewHolder.year = (TextView) view.findViewById(R.id.ivBpDataYear);
            viewHolder.month = (TextView) view.findViewById(R.id.ivBpDataMonth);
            viewHolder.day = (TextView) view.findViewById(R.id.ivBpDataDay);
            viewHolder.minute = (TextView) view.findViewById(R.id.ivBpDataMinute);
            viewHolder.highValue = (TextView) view.findViewById(R.id.ivBpDataHighValue);
            viewHolder.lowValue = (TextView) view.findViewById(R.id.ivBpDataLowValue);
            viewHolder.date = (TextView) view.findViewById(R.id.ivBpDataDate);
            // Stored as the tag so later calls that get this recycled view skip the findViewById
            // lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BpData bpData = mBpData.get(i);
        viewHolder.id.setText(String.valueOf(bpData.getId()));
        viewHolder.year.setText(String.valueOf(bpData.getYear()));
        viewHolder.month.setText(String.valueOf(bpData.getMonth()));
        viewHolder.day.setText(String.valueOf(bpData.getDay()));

        // Splits the minutes value into whole hours and remaining minutes; 545 gives hour 9 and
        // minute 5.
        int hour = bpData.getMinutes() / 60;
        int minute = bpData.getMinutes() % 60;
        String hourString;
        String minuteString;
        // Single-digit values get a leading zero, so 9 and 5 become "09" and "05".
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
        // Shows padded clock time and then the raw value, e.g. "09:05(545)".
        viewHolder.minute.setText(hourString + ":" + minuteString + "(" +
                String.valueOf(bpData.getMinutes()) + ")");

        viewHolder.highValue.setText(String.valueOf(bpData.getHighValue()));
        viewHolder.lowValue.setText(String.valueOf(bpData.getLowValue()));

        // The formatter uses the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        viewHolder.date.setText(simpleDateFormat.format(bpData.getDate()));

        return view;
    }

    static class ViewHolder {
        TextView id;
        TextView year;
        TextView month;
        TextView day;
        TextView minute;
        TextView highValue;
        TextView lowValue;
        TextView date;
    }
}
