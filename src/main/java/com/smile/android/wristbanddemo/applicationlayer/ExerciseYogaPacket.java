/*
 * Decodes one exercise packet: a 7-byte header holding a packed date, 16-bit exercise code, data
 * type, protocol version and item count, followed by begin, end, sport-info or heart-rate items.
 * parseData stores the header, requires version 0x01 and a payload exactly count times the item
 * size, then passes each item slice to a helper. Each helper stamps its item with the header date
 * and appends a bean to the matching list, which the getters expose.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same header and item layouts as ExerciseWalkPacket but has no point items. Data type
 * 0xF3 (PARAM_EXERCISE_DATA_POINT) falls to default and returns false. Parsed items accumulate
 * across calls.
 */
public class ExerciseYogaPacket {
	private static final String TAG = "ExerciseTennisPacket";
	
	//帧头
	private byte mDataType = 0;//1 byte:数据类型
	/**
	 * Every handled data type requires 0x01.
	 */
	private byte mProtocolVersion;//1byte
	private int mExerciseCode = 0;//2 byte :运动模式
	private int mYear = 0;//年/月/日 共 2 byte
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Signed byte: a count of 0x80 or more turns negative and fails the length check.
	 */
	private int mItemCount = 0;//1byte:条目数量
		
	/**
	 * Per-item sizes; e.g. 3 heart-rate items need 7 + 3 * 5 = 22 bytes in all.
	 */
	private final static int EXERCISE_ITEM_BEGIN_LENGTH = 3;
	private final static int EXERCISE_ITEM_END_LENGTH = 3;
	private final static int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
	private final static int EXERCISE_ITEM_HRP_LENGTH = 5;
	private final static int EXERCISE_HEADER_LENGTH = 7;
	
	/**
	 * The getters return these lists themselves, so callers see later appends.
	 */
	private List<BeginBean> beginBeans = new ArrayList<BeginBean>();
	private List<EndBean> endBeans = new ArrayList<EndBean>();
	private List<SportInfoBean> sportInfoBeans = new ArrayList<SportInfoBean>();
	private List<HrpBean> hrpBeans = new ArrayList<HrpBean>();
	
	/**
	 * Needs at least 7 bytes or the header reads throw. Header fields are overwritten even when
	 * false is returned, and a 7-byte packet with count 0 returns true and adds nothing.
	 */
	public boolean parseData(byte[] dataPacket){
		// false = error ,true = ok
		/*
         * Parse Head 
         */
		mYear = (dataPacket[0]>>1 & 0x7f)+2000;
		// Byte 0's low bit is month bit 3 and byte 1's top three bits are bits 0-2; the year is
		// byte 0's upper 7 bits plus 2000. E.g. bytes 0x02 0x60 give year offset 1 and month 3.
		mMonth = (dataPacket[0]<<3 & 8 | dataPacket[1]>>5 & 7)&0x0000000f;
		mDay = dataPacket[1] & 0x1f;
		
		// Big-endian and unsigned, e.g. 0x00 0x0A gives 10.
		mExerciseCode = ((dataPacket[2]<<8) & 0xffff | (dataPacket[3]) & 0xff)&0xffff;
		mDataType = dataPacket[4];
		mProtocolVersion = dataPacket[5];
		mItemCount = dataPacket[6];
		
		Log.d(TAG, "mYear = "+mYear+",mMonth = "+mMonth+"mDay = "+mDay+"mExerciseCode = "+mExerciseCode+"mDataType = "+mDataType+"mProtocolVersion"+mProtocolVersion+"mItemCount = "+mItemCount);
		
		// Each case runs a version check, an exact length check, then copies item i from offset 7
		// + i * size for its helper.
		switch(mDataType){
		case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
			if(mProtocolVersion == 0x01){
				// Any extra or missing byte rejects the packet before a bean is added.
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
			
		case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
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
		
		// Unknown types fail here without a log entry.
		default:
			return false;	
		}
	}
	
	/**
	 * Reads a big-endian minute and an unsigned second and stamps them with the header date, so
	 * parseData must have set it first.
	 */
	private void parseBeginData(byte[] itemData){
		Log.d(TAG, "itemData = "+StringByteTrans.byte2HexStr(itemData));
		
		int mMinute; //16bit
		int mSecond; //8bit
		
		//minute16bit+second8bit=3byte
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		
		BeginBean b = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
		beginBeans.add(b);
		
		Log.d(TAG, "mMinute = "+mMinute+",mSecond = "+mSecond);
	}
	
	/**
	 * Same 3-byte layout as the begin item, stored as an EndBean.
	 */
	private void parseEndData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
		
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		
		EndBean b = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
		endBeans.add(b);
		
		Log.d(TAG, "mMinute = "+mMinute+",mSecond = "+mSecond);
	}

	/**
	 * Reads an 8-byte item: minute, second, flag, unsigned step and distance bytes (0-255), and
	 * big-endian unsigned calories.
	 */
	private void parseExerciseParamData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
		byte mFlag;
		int mStep; //8bit
		int mDistance;//8bit
		int mCalories;//16bit
	
		// E.g. 0x02 0x58 in bytes 0-1 gives minute 600.
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		mFlag = itemData[3];
		mStep = itemData[4] & 0xff;
		mDistance = itemData[5] & 0xff;
		mCalories = (itemData[6]<<8 & 0xffff | (itemData[7]) & 0xff)&0xffff;
																  
		SportInfoBean s = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
		sportInfoBeans.add(s);
		
		Log.i(TAG, "mMinute = "+mMinute+",mSecond = "+mSecond+",mFlag = "+mFlag+",mStep = "+mStep+",mDistance = "+mDistance+",mCalories = "+mCalories);
		
	}
	
	/**
	 * Reads a 5-byte item of minute, second, flag and heart-rate byte, stamped with the header
	 * date.
	 */
	private void parseHrpData(byte[] itemData){
		int mMinute; //16bit
		int mSecond; //8bit
		byte mFlag;
		byte mHrpValue;
		
		mMinute = (itemData[0]<<8 & 0xffff | (itemData[1]) & 0xff)&0xffff;
		mSecond = itemData[2] & 0xff;
		mFlag = itemData[3];
		// Passed as a raw byte; HrpBean reads it unsigned (0 to 255).
		mHrpValue = itemData[4];
		
		HrpBean h = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mHrpValue);
		hrpBeans.add(h);
		
		Log.d(TAG, "mMinute = "+mMinute+",mSecond = "+mSecond+",mFlag = "+mFlag+",mHrpValue = "+mHrpValue);
	}

	/**
	 * Setters replace only header values; beans already built keep the date they were given.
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

	public List<BeginBean> getBeginBeans() {
		return beginBeans;
	}

	public List<EndBean> getEndBeans() {
		return endBeans;
	}

	public List<SportInfoBean> getSportInfoBeans() {
		return sportInfoBeans;
	}

	public List<HrpBean> getHrpBeans() {
		return hrpBeans;
	}
}
