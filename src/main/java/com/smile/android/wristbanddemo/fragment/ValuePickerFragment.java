/*
 * Shows a dialog with a wheel of labels for one wristband setting and reports the chosen value to
 * registered listeners. The setting is picked by a type code passed in the fragment arguments.
 * onCreateDialog reads the type and a default value, fills the wheel and preselects the default.
 * On confirm, the selected label is turned back into an int and passed, with the type, to each
 * listener. Callers get the one shared instance through getInstance, which also stores the context
 * used to read the unit setting. They must set the arguments and register listeners before the
 * dialog is created.
 */
package com.smile.android.wristbanddemo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UnitConversionUtils;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.view.CycleWheelView;

import java.util.ArrayList;

public class ValuePickerFragment extends DialogFragment {
	private static final String TAG = "ValuePickerFragment";
	private static final boolean D = true;
	
	
	/**
	 * Argument keys read in onCreateDialog; Bundle.getInt returns 0 for a missing key, so an
	 * absent type falls back to TYPE_AGE.
	 */
	public static final String EXTRAS_VALUE_TYPE = "VALUE_TYPE";
	public static final String EXTRAS_VALUE_DEFAULT = "VALUE_DEFAULT";
	
	// 年龄(岁)
	public static final int TYPE_AGE = 0;
	
	// 身高 (部份国家使用英寸)
	public static final int TYPE_HEIGHT = 1;
	
	// 体重 (部份国家使用磅)
	public static final int TYPE_WEIGHT = 2;
	
	// 步距(英寸/公分)
	public static final int TYPE_STRIDE = 3;
	
	// 日目标(步)
	public static final int TYPE_TOTAL_STEP = 4;
	
	
	// 摆臂
	public static final int TYPE_RECIPROCAL = 5;
	
	// 日目标(距离)
	public static final int TYPE_TOTAL_DISTANCE = 6;
	
	// 日目标(分钟)
	public static final int TYPE_TOTAL_TIME = 7;
	
	// 日目标(千卡)
	public static final int TYPE_TOTAL_CALORIES = 8;
	
	// 地图选择
	public static final int TYPE_MAP_SELECT = 9;
	
	// 长久不动提醒周期时间
	public static final int TYPE_LONG_SIT_CYCLE_TIME = 11;
	// 长久不动开始时间
	public static final int TYPE_LONG_SIT_START_TIME = 12;
	// 长久不动结束时间
	public static final int TYPE_LONG_SIT_END_TIME = 13;

	// 拿起/放下手机（屏）间隔时间
	public static final int TYPE_PUTDOWN_THE_PHONE_INTERVAL = 14;
	
	private RelativeLayout mrlSave;
	private RelativeLayout mrlCancel;
	/**
	 * Static and overwritten by every getInstance call; used only to read the unit setting for
	 * height, weight and stride.
	 */
	private static Context mContext;

	/**
	 * Both are replaced from the arguments each time the dialog is created, so these initial
	 * values only hold before that.
	 */
	private int mType = TYPE_AGE;
	private int mDefaultValue = 0;
	
	// views
	private CycleWheelView mcwvWristSetValue;
	
	// listeners 
	public interface OnSaveListener{
		/**
		 * The value is the parsed label for numeric types, the hour 0 to 23 for long-sit start and
		 * end, and the wheel index for map selection.
		 */
		void onValueInfoSaved(ValuePickerFragment valuePickerFragment, int type,
				int value);

		void onValueInfoCancel(ValuePickerFragment valuePickerFragment);
	}
	/**
	 * Always iterated through a copy, so a listener can unregister itself inside a callback
	 * without breaking the loop.
	 */
	ArrayList<OnSaveListener> listenerList = new ArrayList<ValuePickerFragment.OnSaveListener>();
	
	/**
	 * Use static inner class for lazy and only once load single instance of ValuePickerFragment
	 */
	private static class ValuePickerFragmentHolder{
		/**
		 * The JVM initialises the holder on first access, so every caller shares one fragment and
		 * one listener list.
		 */
		private static final ValuePickerFragment instance = new ValuePickerFragment();
	}
	
	public static ValuePickerFragment getInstance(Context context){
		mContext = context;
		return ValuePickerFragmentHolder.instance;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fragment_value_picker, null);
		
		final AlertDialog dialog = builder.setView(view).create();
		
		mType = getArguments().getInt(EXTRAS_VALUE_TYPE);
		mDefaultValue = getArguments().getInt(EXTRAS_VALUE_DEFAULT);
		Log.i("123", "mType: " + mType + ", mDefaultValue: " + mDefaultValue);
		
		mcwvWristSetValue = (CycleWheelView) view.findViewById(R.id.cwvWristSetValue);
		ArrayList<String> valueList = new ArrayList<String>();
		
		// Each numeric case builds labels as i times a step for i from start to end, and selects
		// index default / step - start, the inverse of that formula. For example, a step goal of
		// 8000 gives 8000 / 100 - 20 = 60, which is the label "8000". Integer division rounds a
		// default that is off the step down to the step below.
		switch (mType) {
		case TYPE_AGE:
			// Ages 5 to 100; a default of 30 selects index 25.
			for(int i = 5; i <= 100; i += 1){
				valueList.add(String.valueOf(i*1));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 1 - 5);
			break;
			
		case TYPE_HEIGHT:
			int mShowHeightStart = 40;
			int mShowHeightEnd = 230;
			// unit value 2: imperial units
			if(SPWristbandConfigInfo.getUnitValue(mContext) == 2) {
				mShowHeightStart = (int) Math.round(UnitConversionUtils.convertCmToIn(40));
				mShowHeightEnd = (int) Math.round(UnitConversionUtils.convertCmToIn(230));
			}
			for(int i = mShowHeightStart; i <= mShowHeightEnd; i += 1){
				valueList.add(String.valueOf(i*1));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 1 - mShowHeightStart);
			break;
			
		case TYPE_WEIGHT:
			int mShowWeightStart = 3;
			int mShowWeightEnd = 150;
			if(SPWristbandConfigInfo.getUnitValue(mContext) == 2) {
				mShowWeightStart = (int) Math.round(UnitConversionUtils.convertKgToLb(3));
				mShowWeightEnd = (int) Math.round(UnitConversionUtils.convertKgToLb(150));
			}
			for(int i = mShowWeightStart; i <= mShowWeightEnd; i += 1){
				valueList.add(String.valueOf(i*1));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 1 - mShowWeightStart);
			break;
			
		// Labels are i times 5, so the metric range is 30 to 110 in steps of 5; a default of 65
		// gives 65 / 5 - 6 = 7, which is the label "65".
		case TYPE_STRIDE:
			int mShowStrideStart = 6;
			int mShowStrideEnd = 22;
			if(SPWristbandConfigInfo.getUnitValue(mContext) == 2) {
				mShowStrideStart = (int) Math.round(UnitConversionUtils.convertCmToIn(6));
				mShowStrideEnd = (int) Math.round(UnitConversionUtils.convertCmToIn(22));
			}
			for(int i = mShowStrideStart; i <= mShowStrideEnd; i += 1){
				valueList.add(String.valueOf(i*5));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 5 - mShowStrideStart);

			break;

		// Step goals from 2000 to 30000 in steps of 100.
		case TYPE_TOTAL_STEP:
			for(int i = 20; i <= 300; i += 1){
				valueList.add(String.valueOf(i*100));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 100 - 20);

			break;

		case TYPE_RECIPROCAL:
			for(int i = 2; i <= 8; i += 1){
				valueList.add(String.valueOf(i*1));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 1 - 2);

			break;

		// Distance goals from 500 to 10000 in steps of 500.
		case TYPE_TOTAL_DISTANCE:
			for(int i = 1; i <= 20; i += 1){
				valueList.add(String.valueOf(i*500));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 500 - 1);

			break;

		// Time goals from 10 to 180 in steps of 10.
		case TYPE_TOTAL_TIME:
			for(int i = 1; i <= 18; i += 1){
				valueList.add(String.valueOf(i*10));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 10 - 1);

			break;

		// Calorie goals from 50 to 1000 in steps of 50.
		case TYPE_TOTAL_CALORIES:
			for(int i = 1; i <= 20; i += 1){
				valueList.add(String.valueOf(i*50));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 50 - 1);

			break;

		// Cycle times from 30 to 240 in steps of 1.
		case TYPE_LONG_SIT_CYCLE_TIME:
			for(int i = 30; i <= 240; i += 1){
				valueList.add(String.valueOf(i*1));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 1 - 30);
			break;
			
		case TYPE_LONG_SIT_START_TIME:
		case TYPE_LONG_SIT_END_TIME:
			// There are 24 hour labels with zero minutes, so the default is used directly as the
			// hour index.
			for(int i = 0; i <= 23; i += 1){
				valueList.add(UtilDate.formatHourAndMinute(i*1, 0));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 1 - 0);
			break;

		case TYPE_PUTDOWN_THE_PHONE_INTERVAL:
			for(int i = 1; i <= 12; i += 1){
				// 10 ~ 120
				valueList.add(String.valueOf(i*10));
			}
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue / 10 - 1);
			break;
		// Two map names; here the default is a wheel index of 0 or 1, not a value.
		case TYPE_MAP_SELECT:
			valueList.add(getResources().getString(R.string.dialog_baidu_map));
			valueList.add(getResources().getString(R.string.dialog_google_map));
			mcwvWristSetValue.setLabels(valueList);
			mcwvWristSetValue.setSelection(mDefaultValue);
			break;
			
		// Any other type code leaves the wheel empty.
		default:
			break;
		}
		
		
		mrlSave = (RelativeLayout) view.findViewById(R.id.rlWristValueSure);
		mrlSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mType) {
				case TYPE_AGE:
				case TYPE_HEIGHT:
				case TYPE_WEIGHT:
				case TYPE_TOTAL_STEP:
				case TYPE_STRIDE:
				case TYPE_RECIPROCAL:
				case TYPE_TOTAL_DISTANCE:
				case TYPE_TOTAL_TIME:
				case TYPE_TOTAL_CALORIES:
				case TYPE_LONG_SIT_CYCLE_TIME:
				case TYPE_PUTDOWN_THE_PHONE_INTERVAL:
					// The labels are plain integers here, so parsing the selected text gives back
					// the stepped value shown.
					int returnValue = Integer.valueOf(mcwvWristSetValue.getSelectLabel());
					for(OnSaveListener listener : new ArrayList<OnSaveListener>(listenerList)){
						listener.onValueInfoSaved(ValuePickerFragmentHolder.instance, mType, returnValue);
					}
					break;
				case TYPE_LONG_SIT_START_TIME:
				case TYPE_LONG_SIT_END_TIME:
					// label is "HH:mm", only the hour is returned
					String mHour = mcwvWristSetValue.getSelectLabel();
					// Parses the text before the first colon, so the result matches the hour index
					// used to preselect the default.
					returnValue = Integer.valueOf(mHour.trim().split(":")[0]);
					Log.e(TAG, "Long sit,returnValue = " + returnValue);
					for(OnSaveListener listener : new ArrayList<OnSaveListener>(listenerList)){
						listener.onValueInfoSaved(ValuePickerFragmentHolder.instance, mType, returnValue);
					}
					break;
				case TYPE_MAP_SELECT:
					// Returns the position instead of the label text, because the labels are
					// localized map names.
					returnValue = mcwvWristSetValue.getSelection();
					for(OnSaveListener listener : new ArrayList<OnSaveListener>(listenerList)){
						listener.onValueInfoSaved(ValuePickerFragmentHolder.instance, mType, returnValue);
					}
					break;

				default:
					break;
				}
				// Closes the dialog after listeners run; for an unknown type no listener is
				// called, but the dialog still closes.
				dialog.cancel();
			}
			});
				
		mrlCancel = (RelativeLayout) view.findViewById(R.id.rlWristValueCancel);
		mrlCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel passes no value; each listener only learns that the dialog was dismissed.
				for(OnSaveListener listener : new ArrayList<OnSaveListener>(listenerList)){
					listener.onValueInfoCancel(ValuePickerFragmentHolder.instance);
				}
				dialog.cancel();
			}
			});

		
		return dialog;
	}
	
	/**
	 * A listener that is already registered is not added again, so it gets one callback for each
	 * event.
	 */
	public void registerSaveListener(OnSaveListener listener) {
		if(!isListenerRegisted(listener)){
			listenerList.add(listener);
		}
	}
	
	/**
	 * Removing a listener that was never registered does nothing.
	 */
	public void unRegisterSaveListener(OnSaveListener listener) {
		if(isListenerRegisted(listener)){
			listenerList.remove(listener);
		}
	}
	
	public boolean isListenerRegisted(OnSaveListener listener){
		// Locks on the listener object itself, not on the list; membership is checked with equals.
		synchronized (listener) {
			return listenerList.contains(listener);
		}
	}
}
