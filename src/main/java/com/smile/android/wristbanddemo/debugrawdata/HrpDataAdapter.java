/*
 * Backs a ListView with heart rate records held in an in-memory list, which callers refill through
 * clear and addHrpData before calling notifyDataSetChanged. getView reuses recycled rows through a
 * tagged ViewHolder, so the layout is inflated and its views looked up only once per row view. For
 * each record it shows the id, year, month, day, a clock time derived from the minutes value, the
 * single measured value and the formatted date.
 */
package com.smile.android.wristbanddemo.debugrawdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HrpDataAdapter extends BaseAdapter {
    /**
     * Kept in the order records were added; position i in the ListView is element i here.
     */
    private ArrayList<HrpData> mHrpData;
    Context mContext;
    private LayoutInflater mInflator;

    public HrpDataAdapter(Context context) {
        mContext = context;
        mHrpData = new ArrayList<>();
        mInflator = LayoutInflater.from(mContext);
    }

    /**
     * No redraw happens here; the owning fragment calls notifyDataSetChanged after adding the
     * batch.
     */
    public void addHrpData(HrpData hrpData) {
        mHrpData.add(hrpData);
    }

    public void clear() {
        mHrpData.clear();
    }

    @Override
    public int getCount() {
        return mHrpData.size();
    }

    @Override
    public Object getItem(int i) {
        return mHrpData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so they are only meaningful until the list is next cleared.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_debug_hrp_data, null);
            viewHolder = new ViewHolder();
            viewHolder.id = (TextView) view.findViewById(R.id.ivHrpDataId);
            viewHolder.year = (TextView) view.findViewById(R.id.ivHrpDataYear);
            viewHolder.month = (TextView) view.findViewById(R.id.ivHrpDataMonth);
            viewHolder.day = (TextView) view.findViewById(R.id.ivHrpDataDay);
            viewHolder.minute = (TextView) view.findViewById(R.id.ivHrpDataMinute);
            viewHolder.value = (TextView) view.findViewById(R.id.ivHrpDataValue);
            viewHolder.date = (TextView) view.findViewById(R.id.ivHrpDataDate);
            // The holder rides on the view so a recycled row is rebound without looking its views
            // up again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        HrpData hrpData = mHrpData.get(i);
        viewHolder.id.setText(String.valueOf(hrpData.getId()));
        viewHolder.year.setText(String.valueOf(hrpData.getYear()));
        viewHolder.month.setText(String.valueOf(hrpData.getMonth()));
        viewHolder.day.setText(String.valueOf(hrpData.getDay()));

        // Minutes are split by 60; 1439 becomes hour 23 and minute 59, and 60 becomes hour 1 and
        // minute 0.
        int hour = hrpData.getMinutes() / 60;
        int minute = hrpData.getMinutes() % 60;
        String hourString;
        String minuteString;
        // Pads one-digit hours and minutes with a zero so 60 displays as "01:00".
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
        // Appends the raw minutes in brackets after the clock time, e.g. "01:00(60)".
        viewHolder.minute.setText(hourString + ":" + minuteString + "(" +
                String.valueOf(hrpData.getMinutes()) + ")");

        viewHolder.value.setText(String.valueOf(hrpData.getValue()));

        // A new formatter is built per row, using the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        viewHolder.date.setText(simpleDateFormat.format(hrpData.getDate()));

        return view;
    }

    static class ViewHolder {
        TextView id;
        TextView year;
        TextView month;
        TextView day;
        TextView minute;
        TextView value;
        TextView date;
    }
}
