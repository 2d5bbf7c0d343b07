/*
 * Turns each exercise record into a list row showing its date, a type icon, a distance and a
 * duration. The adapter reads directly from the list its owner hands in, so the owner's changes to
 * that list appear after notifyDataSetChanged. getView inflates a row on first use and caches its
 * child views in a ViewHolder, then reuses recycled rows through their tag.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class ExerciseHistoryItemAdapterOld extends BaseAdapter {

    private static final String TAG = "HistoryItemAdapterOld";
    private static boolean D = true;

    private LayoutInflater inflater;

    private Context context;
    private List<ExerciseStatisticData> statisticDatas;

    private ExerciseCalculationUtils mCalculationUtils;

    public ExerciseHistoryItemAdapterOld(List<ExerciseStatisticData> statisticDatas, Context context){
        this.context = context;
        mCalculationUtils = ExerciseCalculationUtils.getInstance(context);
        this.statisticDatas = statisticDatas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return statisticDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return statisticDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not record ids; the fragments read the record id from the list
        // itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once and stored as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.listitem_exercise_data_old, null);
            viewHolder.tvRecordDate = (TextView) rowView.findViewById(R.id.tvRecordDate);
            viewHolder.ivSceneType = (ImageView) rowView.findViewById(R.id.ivSceneType);
            viewHolder.tvItemDistance = (TextView) rowView.findViewById(R.id.tvItemDistance);
            viewHolder.tvRunDetailTimerValue = (TextView) rowView.findViewById(R.id.tvRunDetailTimerValue);
            rowView.setTag(viewHolder);
        }else{
            rowView = (View) convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        ExerciseStatisticData statisticData = statisticDatas.get(position);
        if (D) Log.d(TAG, "time = " + statisticData.getStartTime() * 1000L);

        //初始化日期
        String recordDate = UtilDate.getStringFromDate(new Date(statisticData.getStartTime() * 1000L), "yyyy-MM-dd");
        int nSportsType = statisticData.getExerciseType();
        DecimalFormat df = new DecimalFormat("######0.00");
        // Divides the total distance by 1000 and keeps two decimals with at least one integer
        // digit, so 4200 becomes "4.20" and 0 becomes "0.00".
        String distance = df.format((double)statisticData.getTotalDistance()/1000.0).toString();
        String workoutDuration = mCalculationUtils.showTimeCount(statisticData.getTotalDuration());

        //添加listview的item
        viewHolder.tvRecordDate.setText(recordDate);
        // The exercise type becomes the drawable level, so the icon shown depends on the image's
        // levels matching the type numbers.
        viewHolder.ivSceneType.setImageLevel(nSportsType);
        viewHolder.tvItemDistance.setText(distance);
        viewHolder.tvRunDetailTimerValue.setText(workoutDuration);

        return rowView;
    }

    private class ViewHolder {
        private TextView tvRecordDate;
        private ImageView ivSceneType;
        private TextView tvItemDistance;
        private TextView tvRunDetailTimerValue;
    }
}
