/*
 * Filters a stream of heart-rate readings before they are kept. Each reading given to hrpCalculate
 * is sorted into a band, and for users aged 11 to 59 a state machine keyed on the previous band
 * decides what happens to it: it is stored at once, held as pending in waiteShowHrp until the next
 * reading confirms or drops it, or discarded. Stored readings are copied into validData, which
 * callers read through getValidData and reset with cleanValidData. The band limits depend on
 * averageHrp, which getAverageHrp fills asynchronously from all stored records, so the default
 * limits apply until that task finishes. initial must run first, or getInstance returns null.
 */
package com.smile.android.wristbanddemo.hrp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HrpCalculation {
	private final boolean D=true;
	private final String TAG="HrpCalculation";

	private static final String HRP_VALUE="hrp_value";
	private static final String HRP_DATE="hrp_date";

	private static final int ERROR_STATUS=0;
	private static final int NORMAL_STATUS=1;
	private static final int EXERCISE_STATUS=2;
	private static final int STRENUOUS_EXERCISE_STATUS=3;
	private static final int SLEEP_STATUS=4;
	
	private static HrpCalculation mInstance=null;
	
	private static Context mContext=null;
	private static GlobalGreenDAO globalGreenDAO=null;
	
	/**
	 * Band of the previous reading; it selects which handler judges the next one, and
	 * cleanValidData does not reset it.
	 */
	private int lastStatus=NORMAL_STATUS;
	private int currentStatus=NORMAL_STATUS;
	private HrpData currentHrp=new HrpData();
	/**
	 * Last reading accepted by the state machine; a value of -1 means there is none yet, and the
	 * handlers then save a pending reading without comparing.
	 */
	private HrpData lastHrp=new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L));
	/**
	 * Reading held back after a band change, with -1 meaning nothing is pending; the setter
	 * overwrites its fields in place, so it never aliases a caller's object.
	 */
	private HrpData waiteShowHrp=new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L));
	private int age=20;
	/**
	 * Integer mean of stored readings; 0 means not yet computed and selects the default 60/100
	 * limits in getHrpInterval.
	 */
	private int averageHrp=0;
	private int numberHrp=0;
	
	/**
	 * Accepted readings, each a fresh copy made in saveHrpData, so later in-place updates to
	 * pending or last readings do not alter them.
	 */
	private ArrayList<HrpData> validData=new ArrayList<HrpData>();
	
	private HrpCalculation(){
		
	}
	
	/**
	 * Each call replaces the instance, so any pending, last and accepted readings held by the old
	 * one are lost.
	 */
	public static void initial(Context context){
		mInstance=new HrpCalculation();
		globalGreenDAO=GlobalGreenDAO.getInstance();
		mContext=context;
	}
	
	public static HrpCalculation getInstance(){
		return mInstance;
	}
	
	/**
	 * Bubble sort in place by minutes, ascending; it swaps only on strictly greater values, so
	 * readings with equal minutes keep their order, and day, month and year are not compared.
	 */
	public static List<HrpData> hrpSort(List<HrpData> hrpData){
		int j;
		HrpData temp;
		for(int i=0,size=hrpData.size();i<size-1;i++){
			for(j=0;j<size-1-i;j++){
				if(hrpData.get(j).getMinutes()>hrpData.get(j+1).getMinutes()){
					temp=hrpData.get(j);
					hrpData.set(j, hrpData.get(j+1));
					hrpData.set(j+1, temp);
				}
			}
		}
		return hrpData;
	}
	
	public void setAge(){
		age=SPWristbandConfigInfo.getAge(mContext);
	}
	
	/**
	 * Entry point for one reading; the age is re-read from the saved config on every call.
	 */
	public void hrpCalculate(HrpData hrpData){
		currentHrp=hrpData;
		hrpCalculationByAge();
	}
	
	
	/**
	 * Only ages 11 to 59 go through the band logic; ages up to 10, 60 to 100 and out-of-range
	 * values keep every reading unfiltered.
	 */
	private void hrpCalculationByAge(){
		Log.e(TAG,"hrpCalculationByAge");
		setAge();
		if(age>=0&&age<=10){
			saveHrpData(currentHrp);
		}else if(age>10&&age<60){
			hrpCalculationByStatus();
		}else if(age>=60&&age<=100){
			saveHrpData(currentHrp);
		}else {
			Log.e(TAG,"age is error 年龄出错");
			saveHrpData(currentHrp);
		}
	}
	
	private void hrpCalculationByStatus(){
		Log.e(TAG,"hrpCalculationByStatus");
		switch (lastStatus) {
		case ERROR_STATUS:
			hrpCalculationErrorStatus();
			break;
		case NORMAL_STATUS:
			hrpCalculationNormalStatus();
			break;
		case EXERCISE_STATUS:
			hrpCalculationExerciseStatus();
			break;
		case STRENUOUS_EXERCISE_STATUS:
			hrpCalculationStrenuousExerciseStatus();
			break;
		case SLEEP_STATUS:
			hrpCalculationSleepStatus();
			break;
		default:
			break;
		}
	}
	
	private void hrpCalculationErrorStatus(){
		
	}
	
	/**
	 * From the normal band, a normal reading is kept at once, while a move to another band only
	 * becomes pending. Example with 60/100 limits: 120 is exercise, so 120 waits and lastStatus
	 * becomes exercise.
	 */
	private void hrpCalculationNormalStatus(){
		if (currentHrp==null) {
			return;
		}
		int value=currentHrp.getValue();
		Log.e(TAG,"hrpCalculationNormalStatus,value:"+value);
		int status=getCurrentStatus(value);
		switch (status) {
		case ERROR_STATUS:
			break;
		case NORMAL_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				saveHrpData(waiteShowHrp);
				setLastHrp(waiteShowHrp);
			}
			lastStatus=NORMAL_STATUS;
			setWaiteShowHrp(new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L)));
			saveHrpData(currentHrp);
			setLastHrp(currentHrp);
			break;
		case EXERCISE_STATUS:
			// A pending reading left from an earlier change is saved only if it is not below the
			// last accepted value; the current reading then replaces it as pending either way.
			if (waiteShowHrp.getValue()!=-1) {
				if (lastHrp.getValue()!=-1) {
					//上一值有效
					if(lastHrp.getValue()<=waiteShowHrp.getValue()){
						saveHrpData(waiteShowHrp);
						setLastHrp(waiteShowHrp);
					}
				}else {
					//上一值无效
					saveHrpData(waiteShowHrp);
					setLastHrp(waiteShowHrp);
				}
			}
			lastStatus=EXERCISE_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case STRENUOUS_EXERCISE_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				if (lastHrp.getValue()!=-1) {
					//上一值有效
					if(lastHrp.getValue()<=waiteShowHrp.getValue()){
						saveHrpData(waiteShowHrp);
						setLastHrp(waiteShowHrp);
					}
				}else {
					//上一值无效
					saveHrpData(waiteShowHrp);
					setLastHrp(waiteShowHrp);
				}
			}
			lastStatus=STRENUOUS_EXERCISE_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case SLEEP_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				if (lastHrp.getValue()!=-1) {
					//上一值有效
					if(lastHrp.getValue()>waiteShowHrp.getValue()){
						saveHrpData(waiteShowHrp);
						setLastHrp(waiteShowHrp);
					}
				}else {
					//上一值无效
					saveHrpData(waiteShowHrp);
					setLastHrp(waiteShowHrp);
				}
			}
			lastStatus=SLEEP_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Example with 60/100 limits: if 120 is pending and 125 arrives, both are saved; if 80 arrives
	 * instead and the last accepted value is 75, then 120 is above 75 and is dropped, and 80
	 * becomes pending.
	 */
	private void hrpCalculationExerciseStatus(){
		int value=currentHrp.getValue();
		Log.e(TAG,"hrpCalculationExerciseStatus,value:"+value);
		int status=getCurrentStatus(value);
		switch (status) {
		case ERROR_STATUS:
			break;
		case NORMAL_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				if (lastHrp.getValue()!=-1) {
					//上一值有效
					if(lastHrp.getValue()>=waiteShowHrp.getValue()){
						saveHrpData(waiteShowHrp);
						setLastHrp(waiteShowHrp);
					}else{
						setWaiteShowHrp(new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L)));
					}
				}else {
					//上一值无效
					saveHrpData(waiteShowHrp);
					setLastHrp(waiteShowHrp);
				}
			}
			lastStatus=NORMAL_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case EXERCISE_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				saveHrpData(waiteShowHrp);
				setLastHrp(waiteShowHrp);
			}
			lastStatus=EXERCISE_STATUS;
			setWaiteShowHrp(new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L)));
			setLastHrp(currentHrp);
			saveHrpData(currentHrp);
			break;
		case STRENUOUS_EXERCISE_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				saveHrpData(waiteShowHrp);
				setLastHrp(waiteShowHrp);
			}
			lastStatus=STRENUOUS_EXERCISE_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case SLEEP_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				if (lastHrp.getValue()!=-1) {
					//上一值有效
					if(lastHrp.getValue()>=waiteShowHrp.getValue()){
						saveHrpData(waiteShowHrp);
						setLastHrp(waiteShowHrp);
					}else{
						setWaiteShowHrp(new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L)));
					}
				}else {
					//上一值无效
					saveHrpData(waiteShowHrp);
					setLastHrp(waiteShowHrp);
				}
			}
			lastStatus=SLEEP_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		default:
			break;
		}
	}
	
	/**
	 * While in the strenuous band, any reading outside it only becomes pending, and an error-band
	 * reading changes nothing; just a repeated strenuous reading saves the pending and current
	 * values.
	 */
	private void hrpCalculationStrenuousExerciseStatus() {
		int value=currentHrp.getValue();
		Log.e(TAG,"hrpCalculationStrenuousExerciseStatus,value:"+value);
		int status=getCurrentStatus(value);
		switch (status) {
		case NORMAL_STATUS:
			lastStatus=NORMAL_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case EXERCISE_STATUS:
			lastStatus=EXERCISE_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case STRENUOUS_EXERCISE_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				saveHrpData(waiteShowHrp);
				setLastHrp(waiteShowHrp);
			}
			lastStatus=STRENUOUS_EXERCISE_STATUS;
			setWaiteShowHrp(new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L)));
			saveHrpData(currentHrp);
			break;
		case SLEEP_STATUS:
			lastStatus=SLEEP_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		default:
			break;
		}
	}
	
	/**
	 * In the sleep band a reading classed as normal only leaves sleep at 65 or above.
	 */
	private void hrpCalculationSleepStatus() {
		int value=currentHrp.getValue();
		Log.e(TAG,"hrpCalculationSleepStatus,value:"+value);
		int status=getCurrentStatus(value);
		switch (status) {
		case NORMAL_STATUS:
			// Example with 60/100 limits: 62 is classed normal, but it is below 65, so it is
			// treated as continued sleep and saved at once, while 70 becomes pending and switches
			// to the normal band.
			if (value>=65) {
				lastStatus=NORMAL_STATUS;
				setWaiteShowHrp(currentHrp);
			}else {
				if (waiteShowHrp.getValue()!=-1) {
					saveHrpData(waiteShowHrp);
					setLastHrp(waiteShowHrp);
				}
				lastStatus=SLEEP_STATUS;
				setWaiteShowHrp(new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L)));
				setLastHrp(waiteShowHrp);
				saveHrpData(currentHrp);
			}
			break;
		case EXERCISE_STATUS:
			lastStatus=EXERCISE_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case STRENUOUS_EXERCISE_STATUS:
			lastStatus=STRENUOUS_EXERCISE_STATUS;
			setWaiteShowHrp(currentHrp);
			break;
		case SLEEP_STATUS:
			if (waiteShowHrp.getValue()!=-1) {
				saveHrpData(waiteShowHrp);
				setLastHrp(waiteShowHrp);
			}
			lastStatus=SLEEP_STATUS;
			setWaiteShowHrp(new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L)));
			saveHrpData(currentHrp);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the fields into the existing pending object, so the caller's reading, often
	 * currentHrp, can change later without affecting what is pending.
	 */
	private void setWaiteShowHrp(HrpData hrpData) {
		Log.e(TAG,"setWaiteShowHrp,value:"+hrpData.getValue());
		waiteShowHrp.setId(null);
		waiteShowHrp.setYear(hrpData.getYear());
		waiteShowHrp.setMonth(hrpData.getMonth());
		waiteShowHrp.setDay(hrpData.getDay());
		waiteShowHrp.setMinutes(hrpData.getMinutes());
		waiteShowHrp.setValue(hrpData.getValue());
		waiteShowHrp.setDateStampByRealSample(hrpData.getDateStampByRealSample());
		waiteShowHrp.setDate(hrpData.getDate());
		
	}
	
	/**
	 * Copies year, month, day, minutes, value and date into the existing object, but not the
	 * real-sample time stamp.
	 */
	private void setLastHrp(HrpData hrpData){
		Log.e(TAG,"setLastHrp,value:"+hrpData.getValue());
		lastHrp.setId(null);
		lastHrp.setYear(hrpData.getYear());
		lastHrp.setMonth(hrpData.getMonth());
		lastHrp.setDay(hrpData.getDay());
		lastHrp.setMinutes(hrpData.getMinutes());
		lastHrp.setValue(hrpData.getValue());
		lastHrp.setDate(hrpData.getDate());
	}
	
	/**
	 * Maps a heart rate value to a status (0 error, 1 normal, 2 exercise,
	 * 3 strenuous exercise, 4 sleep).
	 */
	private int getCurrentStatus(int value){
		// Bands are: below 50 error, 50 up to the lower limit sleep, up to the upper limit normal,
		// up to 149 exercise, 150 to 189 strenuous, and 190 or more error. With 70/100 limits, 65
		// is sleep and 100 is exercise.
		int[] interval=getHrpInterval();
		if (value<50) {
			return 0;
		}else if(value>=50&&value<interval[0]){
			return 4;
		}else if (value>=interval[0]&&value<interval[1]) {
			return 1;
		}else if (value>=interval[1]&&value<150) {
			return 2;
		}else if (value>=150&&value<190) {
			return 3;
		}else {
			return 0;
		}
	}
	
	/**
	 * Starts a background load; averageHrp changes only later, on the main thread, so readings
	 * classified before then use the older limits.
	 */
	public void getAverageHrp(){
		new Task().execute();
	}
	
	public class Task extends AsyncTask<String, Integer, List<HrpData>>{

		@Override
		protected List<HrpData> doInBackground(String... params) {
			List<HrpData> list=globalGreenDAO.loadAllHrpData();
			return list;
		}
		
		@Override
		protected void onPostExecute(List<HrpData> result) {
			super.onPostExecute(result);
			// With 10 or fewer stored records the previous average and count are kept unchanged.
			if (result.size()>10) {
				int size=result.size();
				averageHrp=0;
				numberHrp=0;
				for (int i = 0; i < size; i++) {
					averageHrp+=result.get(i).getValue();
					numberHrp=result.size();
				}
				// Integer division: 12 records summing to 905 give 75, which selects the 70/100
				// limits.
				averageHrp=averageHrp/result.size();
			}
		}
		
	}
	
	/**
	 * Returns the lower and upper normal limits: an average of 60 to 74 gives 60/90, 75 to 99
	 * gives 70/100, and anything else, including 0, gives 60/100.
	 */
	private int[] getHrpInterval(){
		Log.e(TAG, "average = "+averageHrp+",number = "+numberHrp);
		int[] hrpInterval=new int[2];
		if (averageHrp!=0) {
			if (averageHrp>=60&&averageHrp<75) {
				hrpInterval[0]=60;
				hrpInterval[1]=90;
			}else if (averageHrp>=75&&averageHrp<100) {
				hrpInterval[0]=70;
				hrpInterval[1]=100;
			}else {
				hrpInterval[0]=60;
				hrpInterval[1]=100;
			}
		}else {
			hrpInterval[0]=60;
			hrpInterval[1]=100;
		}
		return hrpInterval;
	}
	
	/**
	 * A null reading is only logged; otherwise a new record with a null id is built from the
	 * fields, so the stored copy is independent.
	 */
	private void saveHrpData(HrpData hrpData){
		if (hrpData==null) {
			Log.e(TAG,"***** why hrpData is null");
		}else {
			Log.e(TAG,"hrpData ="+hrpData.getValue());
			HrpData temp=new HrpData(null, hrpData.getYear(), hrpData.getMonth(), hrpData.getDay(),
					hrpData.getMinutes(), hrpData.getValue(), hrpData.getDateStampByRealSample(),hrpData.getDate());
			validData.add(temp);
		}
	}
	
	/**
	 * Returns the live list, not a copy, so cleanValidData empties what the caller holds.
	 */
	public ArrayList<HrpData> getValidData(){
		return validData;
	}
	
	/**
	 * Resets the accepted list and the pending and last readings, but lastStatus keeps its band.
	 */
	public void cleanValidData(){
		validData.clear();
		currentHrp=null;
		lastHrp=new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L));
		waiteShowHrp=new HrpData(null,-1,-1,-1,-1,-1,-1L,new Date(-1L));
	}
	
	/**
	 * Picks a value inside the given band. Example with 60/100 limits: a fraction of 0.5 for the
	 * normal band gives 80, and for the exercise band gives 125.
	 */
	private int getRandomHrp(int status){
		int[] hrpInterval = getHrpInterval();
		BigDecimal decimal=new BigDecimal((float)Math.random());
		// Rounding half-up to one decimal limits the fraction to the eleven steps 0.0 to 1.0, so
		// the top of each band can be returned.
		float perLevel=decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		int value;
		switch (status) {
		case NORMAL_STATUS:
			value=(int)(perLevel*(hrpInterval[1]-hrpInterval[0])+hrpInterval[0]);
			break;
		case EXERCISE_STATUS:
			value=(int)(perLevel*(150-hrpInterval[1])+hrpInterval[1]);
			break;
		case STRENUOUS_EXERCISE_STATUS:
			value=(int)(perLevel*40+150);
			break;
		case SLEEP_STATUS:
			value=(int)(perLevel*(hrpInterval[0]-50)+50);
			break;
		default:
			value=(int)(perLevel*40+60);
			break;
		}
		return value;
	}
}
