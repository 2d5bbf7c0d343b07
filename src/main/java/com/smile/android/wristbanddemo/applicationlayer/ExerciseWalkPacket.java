/*
 * Decodes one exercise packet from the wristband. The packet is a 7-byte header holding a packed
 * date, a 16-bit exercise code, a data type, a protocol version and an item count, followed by
 * fixed-size items of the kind the data type selects. parseData first stores the header fields,
 * then checks the version and checks that the payload length exactly matches count times item
 * size. It then copies each item into its own array and hands it to a per-kind helper. Each helper
 * stamps its item with the header date and appends a bean to one of five lists, which the getters
 * expose.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExerciseWalkPacket {
	private static final String TAG = "ExerciseWalkPacket";
	/**
	 * Gates most debug logging; the two coordinate logs in parsePointData are written whether or
	 * not this is set.
	 */
	private static final boolean D = true;
	
	//帧头
	private byte mDataType = 0;//1 byte:数据类型
	/**
	 * Every handled data type in parseData requires this to be 0x01.
	 */
	private byte mProtocolVersion;//1byte
	private int mExerciseCode = 0;//2 byte :运动模式
	private int mYear = 0;//年/月/日 共 2 byte
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Read from a signed byte, so a count byte of 0x80 or more becomes negative, no payload length
	 * can match it, and parseData returns false.
	 */
	private int mItemCount = 0;//1byte:条目数量
		
	/**
	 * Item sizes in bytes per data type; the payload after the header must be an exact multiple of
	 * the chosen size, e.g. 4 point items need 7 + 4 * 15 = 67 bytes in total.
	 */
	private final static int EXERCISE_ITEM_BEGIN_LENGTH = 3;
	private final static int EXERCISE_ITEM_END_LENGTH = 3;
	private final static int EXERCISE_ITEM_POINT_LENGTH = 15;
	private final static int EXERCISE_ITEM_HRP_LENGTH = 5;
	private final static int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
	/**
	 * Header bytes: packed date (0-1), exercise code (2-3), data type (4), protocol version (5),
	 * item count (6).
	 */
	private final static int EXERCISE_HEADER_LENGTH = 7;
	
	/**
	 * Nothing clears these lists, so a second parseData call appends to the beans of the first.
	 */
	private List<BeginBean> beginBeans = new ArrayList<BeginBean>();
	private List<EndBean> endBeans = new ArrayList<EndBean>();
	private List<PointBean> pointBeans = new ArrayList<PointBean>();
	private List<SportInfoBean> sportInfoBeans = new ArrayList<SportInfoBean>();
	private List<HrpBean> hrpBeans = new ArrayList<HrpBean>();
	
	
	/**
	 * Returns true only for one of the five handled data types with version 0x01 and a matching
	 * length. The array must hold at least the 7 header bytes or indexing throws. Header fields
	 * are overwritten even when false is returned, and a 7-byte packet with count 0 returns true
	 * without adding anything.
	 */
	public boolean parseData(byte[] dataPacket){
		//可以通过返回值来判断是否解析过程中出现错误
		/*
         * Parse Head 
         */
		mYear = (dataPacket[0]>>1 & 0x7f)+2000;
		// Month is 4 bits split across two bytes: the low bit of byte 0 becomes bit 3 (value 8)
		// and the top three bits of byte 1 fill bits 0-2. The year above is byte 0's upper 7 bits
		// plus 2000. E.g. byte 0 = 0x03 gives year offset 1 and month bit 8, and byte 1 = 0x20
		// adds 1, making month 9.
		mMonth = (dataPacket[0]<<3 & 8 | dataPacket[1]>>5 & 7)&0x0000000f;
		// Day is the low 5 bits of byte 1, so 0-31.
		mDay = dataPacket[1] & 0x1f;
		
		// Big-endian 16-bit code; the masks drop the sign extension of both bytes, e.g. 0x01 0xF4
		// gives 500.
		mExerciseCode = ((dataPacket[2]<<8) & 0xffff | (dataPacket[3]) & 0xff)&0xffff;
		mDataType = dataPacket[4];
		mProtocolVersion = dataPacket[5];
		mItemCount = dataPacket[6];
		
		if (D) Log.w(TAG, "mYear = "+mYear+",mMonth = "+mMonth+",mDay = "+mDay+",mExerciseCode = "+mExerciseCode+",mDataType = "+mDataType+",mProtocolVersion"+mProtocolVersion+",mItemCount = "+mItemCount);
		// Each case repeats the same steps: version check, exact length check, then a loop copying
		// item i from offset 7 + i * size into a fresh array for its helper.
		switch(mDataType){
		case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
			if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN");
			
			if(mProtocolVersion == 0x01){
				// Exact equality: a packet with trailing or missing bytes is rejected before any
				// bean is added, so this failure leaves the lists untouched.
				if (dataPacket.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
					return false;
				}
				
				for(int i = 0; i < mItemCount; i ++){
					byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
					//每次截取三个字节
					System.arraycopy(dataPacket, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_BEGIN_LENGTH, itemData, 0, 3);
					parseBeginData(itemData);
				}
				return true;
			}else{
				Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = "+mProtocolVersion);
				return false;
			}
			
		case ApplicationLayer.PARAM_EXERCISE_DATA_END:
			if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_END");
			
			if(mProtocolVersion == 0x01){
				if (dataPacket.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_END_LENGTH) {
					return false;
				}
				
				for(int i = 0; i < mItemCount; i ++){
					byte[] itemData = new byte[EXERCISE_ITEM_END_LENGTH];
					//每次截取三个字节
					System.arraycopy(dataPacket, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_END_LENGTH, itemData, 0, 3);
					parseEndData(itemData);
				}
				
				return true;
			}else{
				Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = "+mProtocolVersion);
				return false;
			}
			
		case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
			if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO");
			
			if(mProtocolVersion == 0x01){
				if (dataPacket.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_SPORT_INFO_LENGTH) {
					return false;
				}
				
				for(int i = 0; i < mItemCount; i ++){
					byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
					//每次截取八个字节
					System.arraycopy(dataPacket, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_SPORT_INFO_LENGTH, itemData, 0, 8);
					parseExerciseParamData(itemData);
				}
				return true;
			}else{
				Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = "+mProtocolVersion);
				return false;
			}
			
		case ApplicationLayer.PARAM_EXERCISE_DATA_POINT:
			if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_POINT");
			if(mProtocolVersion == 0x01){
				if (dataPacket.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_POINT_LENGTH) {
					return false;
				}
			
				for(int i = 0; i < mItemCount;i ++){
					byte[] itemData = new byte[EXERCISE_ITEM_POINT_LENGTH];
					//每次截取十五个字节
					System.arraycopy(dataPacket, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_POINT_LENGTH, itemData, 0, 15);
					parsePointData(itemData);
				}
				return true;
			}else{
				Log.e(TAG, "PARAM_EXERCISE_DATA_POINT,protocol version is error,protocol = "+mProtocolVersion);
				return false;
			}
			
		case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
			if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_HRP");
			if(mProtocolVersion == 0x01){
				if (dataPacket.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_HRP_LENGTH) {
					return false;
				}
			
				for(int i = 0; i < mItemCount;i ++){
					byte[] itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
					//每次截取五个字节
					System.arraycopy(dataPacket, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_HRP_LENGTH, itemData, 0, 5);
					parseHrpData(itemData);
				}
				return true;
			}else{
				Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = "+mProtocolVersion);
				return false;
			}
		
		// Unknown data types return false after the header fields have already been stored.
		default:
			if (D) Log.d(TAG, "mDataType != all");
			return false;	
		}
	}
	
	/**
	 * Reads a big-endian 16-bit minute and an unsigned second, then appends a BeginBean dated from
	 * the header fields, so parseData must have set those first.
	 */
	private void parseBeginData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
		
		//minute16bit+second8bit=3byte
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
	
		if (D) Log.w(TAG, "parseBeginData,mMinute = "+mMinute+",mSecond = "+mSecond);
		
		BeginBean b = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
		beginBeans.add(b);
	}
	
	/**
	 * Same 3-byte layout as parseBeginData, stored as an EndBean.
	 */
	private void parseEndData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
	
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		
		if (D) Log.w(TAG, "parseEndData,mMinute = "+mMinute+",mSecond = "+mSecond);
		
		EndBean b = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
		endBeans.add(b);	
	}
	
	/**
	 * Decodes a 15-byte item: minute (bytes 0-1), second, flag, latitude (4-7), longitude (8-11),
	 * altitude (12-13) and speed (14), then appends a PointBean, which takes longitude before
	 * latitude.
	 */
	private void parsePointData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
		byte mFlag;
		double Lat;
		double Lng;
		int	mAltitude; //16bit
		int mSpeed; //8bit

		byte LatDirection;
		double LatDegree;
		double LatMinHig;
		double LatMinLow;
		byte LonDirection;
		double LonDegree;
		double LonMinHig;
		double LonMinLow;
		
		
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		mFlag = itemData[3];
		
		//store double value
		//N=0 or S=1
		LatDirection = (itemData[5]&0x80)==0?(byte)0x4E:(byte)0x53; //78 83
		LatDegree = itemData[4] & 0xff;
		LatMinHig = (itemData[5]&0x7e)>>1;
		// The 17-bit value counts hundred-thousandths of a minute, up to 131071.
		LatMinLow = ((itemData[5] & 1)<<16 | (itemData[6] &0xff)<<8 | (itemData[7] &0xff));
		LonDirection = (itemData[9]&0x80)==0?(byte)0x45:(byte)0x57; //69 87
		LonDegree = itemData[8] &0xff; 
		LonMinHig = ((itemData[9] & 0x7e)>>1);
		LonMinLow = ((itemData[9] &1)<<16 | (itemData[10] &0xff)<<8 | (itemData[11] &0xff));
		// Degrees plus minutes over 60, rounded half-up to 6 decimals; e.g. degree 31, whole
		// minutes 14 and fraction 50000 give 31 + 14.5 / 60 = 31.241667.
		Lat = new BigDecimal(LatDegree + (LatMinHig+LatMinLow/100000)/60).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		// Any direction other than 'N' makes the latitude negative.
		Lat = LatDirection==0x4E?Lat:(-Lat);
		Log.w(TAG, "parsePointData:LatDirection = "+LatDirection+",LatDegree = "+LatDegree+",LatMinHig = "+LatMinHig+",LatMinLow = "+LatMinLow+",mLat = "+Lat);
		// Same formula for longitude; any direction other than 'E' is made negative on the next
		// line.
		Lng = new BigDecimal(LonDegree + (LonMinLow/100000+ LonMinHig)/60).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		Lng = LonDirection==0x45?Lng:(-Lng);
		Log.w(TAG, "parsePointData:LonDirection = "+LonDirection+",LonDegree = "+LonDegree+",LonMinHig = "+LonMinHig+",LonMinLow = "+LonMinLow+",mLon = "+Lng);
		
		// Big-endian, masked to an unsigned range of 0-65535.
		mAltitude =	(itemData[12]<<8 | itemData[13] & 0xff)&0x0000ffff;
		mSpeed = itemData[14] & 0xFF;
		
		if (D) Log.w(TAG, "parsePointData,mMinute = "+mMinute+",mSecond = "+mSecond+"mAltitude = "+mAltitude+",mSpeed = "+mSpeed);
		
		PointBean p = new PointBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, Lng, Lat, mAltitude, mSpeed);
		pointBeans.add(p);
	}

	/**
	 * Reads a 5-byte item of minute, second, flag and heart-rate byte, and appends an HrpBean
	 * carrying the header date.
	 */
	private void parseHrpData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
		byte mFlag;
		byte mHrpValue;
		
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		mFlag = itemData[3];
		// The heart-rate value is passed on as a raw byte; HrpBean reads it unsigned (0 to
		// 255).
		mHrpValue = itemData[4];
		
		HrpBean h = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mHrpValue);
		hrpBeans.add(h);
	}

	/**
	 * Reads an 8-byte item: big-endian minute, second, flag, one unsigned byte each for step and
	 * distance (0-255), and big-endian unsigned calories; e.g. calorie bytes 0x01 0x00 give 256.
	 */
	private void parseExerciseParamData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
		byte mFlag;
		int mStep; //8bit
		int mDistance;//8bit
		int mCalories;//16bit
		
		if (D) Log.d(TAG, "itemData = "+StringByteTrans.byte2HexStr(itemData));
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		mFlag = itemData[3];
		mStep = itemData[4] & 0xff;
		mDistance = itemData[5] & 0xff;
		mCalories = (itemData[6]<<8 & 0xffff | (itemData[7]) & 0xff)&0xffff;
			
		if (D) Log.w(TAG, "parsePointData:mMinute = "+mMinute+",mSecond = "+mSecond+",mFlag = "+mFlag+",mStep = "+mStep+"mDistance = "+mDistance+",mCalories = "+mCalories);
																   
		SportInfoBean s = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
		sportInfoBeans.add(s);
	}

	/**
	 * Setters replace only the stored header values; beans already built keep the date they were
	 * given.
	 */
	public byte getmDataType() {
		return mDataType;
	}

	public void setmDataType(byte mDataType) {
		this.mDataType = mDataType;
	}

	public int getmExerciseCode() {
		return mExerciseCode;
	}

	public void setmExerciseCode(int mExerciseCode) {
		this.mExerciseCode = mExerciseCode;
	}

	public int getmYear() {
		return mYear;
	}

	public void setmYear(int mYear) {
		this.mYear = mYear;
	}

	public int getmMonth() {
		return mMonth;
	}

	public void setmMonth(int mMonth) {
		this.mMonth = mMonth;
	}

	public int getmDay() {
		return mDay;
	}

	public void setmDay(int mDay) {
		this.mDay = mDay;
	}

	/**
	 * Returns the list itself, not a copy, so appends from later parseData calls show through it.
	 */
	public List<BeginBean> getBeginBeans() {
		return beginBeans;
	}

	public List<EndBean> getEndBeans() {
		return endBeans;
	}

	public List<PointBean> getPointBeans() {
		return pointBeans;
	}

	public List<SportInfoBean> getSportInfoBeans() {
		return sportInfoBeans;
	}

	public List<HrpBean> getHrpBeans() {
		return hrpBeans;
	}
}
