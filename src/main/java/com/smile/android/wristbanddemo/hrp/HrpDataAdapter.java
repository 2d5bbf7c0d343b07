/*
 * Feeds a list view with heart-rate records, showing each one's value and its time formatted with
 * a string resource. Records come either one at a time or as a whole list that replaces the
 * backing list, and each row reuses a recycled view through a ViewHolder.
 */
package com.smile.android.wristbanddemo.hrp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HrpDataAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<HrpData> mHrpData;
	private LayoutInflater mInflator;
	
	public HrpDataAdapter(Context context) {
		super();
		this.mContext=context;
		mHrpData=new ArrayList<HrpData>();
		mInflator=LayoutInflater.from(this.mContext);
	}

	public void addHrpData(HrpData hrpData){
		mHrpData.add(hrpData);
	}
	
	/**
	 * Adopts the caller's list itself, so clear() empties the caller's list too, and later single
	 * additions go into it.
	 */
	public void addHrpData(ArrayList<HrpData> data){
		mHrpData=data;
	}
	
	public void clear() {
		mHrpData.clear();
	}
	
	@Override
	public int getCount() {
		return mHrpData.size();
	}

	@Override
	public Object getItem(int position) {
		return mHrpData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView=mInflator.inflate(R.layout.listitem_hrp_data, null);
			holder=new ViewHolder();
			holder.value=(TextView) convertView.findViewById(R.id.tvHrpValue);
			holder.date=(TextView) convertView.findViewById(R.id.tvHrpDate);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		HrpData hrpData=mHrpData.get(position);
		String dateFormat=mContext.getString(R.string.hrp_date_format_string);
		SimpleDateFormat format=new SimpleDateFormat(dateFormat);
		// The legacy Date constructor takes the year as an offset from 1900 and a zero-based
		// month, hence month-1; stored minutes are minutes of the day, so 605 gives 10:05.
		String date=format.format(new Date(hrpData.getYear(), hrpData.getMonth()-1, hrpData.getDay(),
				hrpData.getMinutes()/60,hrpData.getMinutes()%60));
		// The font is loaded from assets again for every row that is bound.
		Typeface mFace=Typeface.createFromAsset(mContext.getAssets(),"fonts/american_typewriter.ttf");  
		holder.value.setText(String.valueOf(hrpData.getValue()));
		holder.value.setTypeface(mFace); 
		holder.date.setText(date);
		return convertView;
	}
	
	static class ViewHolder{
		TextView value;
		TextView date;
	}

}
