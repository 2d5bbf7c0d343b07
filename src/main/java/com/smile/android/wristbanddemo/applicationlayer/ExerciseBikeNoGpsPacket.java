/*
 * Parses an exercise packet of a seven-byte header followed by fixed-size item records. parseData
 * unpacks the date, exercise code, data type, protocol version and item count into fields. It
 * requires version 1 and a payload exactly count times the item size, then slices each item into a
 * new array and passes it to the decoder for that type. Decoders stamp each bean with the header
 * date and append it to one of four lists. These lists persist and grow across calls on the same
 * instance.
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

public class ExerciseBikeNoGpsPacket {
	private static final String TAG = "OutdoorCyclePacket";
    private static final boolean D = true;
	//运动header的数据长度
	private static final int EXERCISE_HEADER_LENGTH = 7;
	//不同类型的item长度
	private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
	private static final int EXERCISE_ITEM_END_LENGTH = 3;
	private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
	private static final int EXERCISE_ITEM_POINT_LENGTH = 15;
	private static final int EXERCISE_ITEM_HRP_LENGTH = 5;
	
	/**
	 * These header fields are reset by each parseData call, even one that then returns false.
	 */
	private byte mProtocolVersion;
	private byte mDataType = 0;
	private int mExerciseCode = 0;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mItemCount = 0;
	//运动项目
	private List<BeginBean> beginBeans = new ArrayList<BeginBean>();
	private List<EndBean> endBeans = new ArrayList<EndBean>();
	private List<SportInfoBean> sportInfoBeans = new ArrayList<SportInfoBean>();
	private List<HrpBean> hrpBeans = new ArrayList<HrpBean>();
	
	/**
	 * 解析运动数据协议
	 */
	public boolean parseData(byte[] parseData){
		// A null array or one under seven bytes throws on these reads. The year is the top seven
		// bits of byte 0 added to 2000, so those bits set to 23 give 2000 + 23.
		mYear = ((parseData[0]>>1)&(0xff>>1)) + 2000;
		// Bit 0 of byte 0 becomes month bit 3, and the top three bits of byte 1 fill bits 0 to 2:
		// 1 and 001 give 9.
		mMonth = ((parseData[0]<<3)&(0xff>>4))|((parseData[1]>>5)&(0xff>>5));
		mMonth = mMonth&0x000f;
		// The low five bits of byte 1 give a day from 0 to 31.
		mDay = (parseData[1]&(0xff>>3));
		// Unsigned big-endian 16-bit code from bytes 2 and 3; 0x01, 0x2C give 300.
		mExerciseCode = ((parseData[2]<<8)&0xffff) | parseData[3]&0x00ff;
		mExerciseCode = mExerciseCode&0x0000ffff;
		mDataType = parseData[4];
		mProtocolVersion = parseData[5];
		// Read signed, so counts of 0x80 and above are negative and cannot match a non-negative
		// payload length.
		mItemCount = parseData[6];
		  
		Log.d(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + "mDay = " + mDay + "mExerciseCode = " + mExerciseCode + "mDataType = " + mDataType + "mProtocolVersion" + mProtocolVersion + "mItemCount = " + mItemCount);

		switch (mDataType) {
		case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
			Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO");
			// Only version 1 is decoded; any other version logs an error and returns false before
			// any item is added.
			if (mProtocolVersion == 1)
			{		
				// Two sport info items need 7 + 2*8 = 23 bytes; any other length rejects the
				// packet.
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_SPORT_INFO_LENGTH)
				{
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH + i*EXERCISE_ITEM_SPORT_INFO_LENGTH, itemData, 0, EXERCISE_ITEM_SPORT_INFO_LENGTH);			
					parseExerciseParamData(itemData);
				}
			}
			else
			{
				Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
			if (mProtocolVersion == 1)
			{		
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_HRP_LENGTH)
				{			
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
					// Item i begins at 7 + i*5, so i = 2 covers bytes 17 to 21.
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH+i*EXERCISE_ITEM_HRP_LENGTH, itemData, 0, EXERCISE_ITEM_HRP_LENGTH);			
					parseHrpData(itemData);
				}
			}
			else
			{
				Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
			if (mProtocolVersion == 1)
			{		
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_BEGIN_LENGTH)
				{
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH+i*EXERCISE_ITEM_BEGIN_LENGTH, itemData, 0, EXERCISE_ITEM_BEGIN_LENGTH);			
					parseBeginData(itemData);
				}
			}
			else
			{
				Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		case ApplicationLayer.PARAM_EXERCISE_DATA_END:
			if (mProtocolVersion == 1)
			{		
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_END_LENGTH)
				{			
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_END_LENGTH];
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH + i*EXERCISE_ITEM_END_LENGTH, itemData, 0, EXERCISE_ITEM_END_LENGTH);			
					parseEndData(itemData);
				}
			}
			else
			{
				Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		// An unrecognized data type returns false, leaving the lists unchanged.
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * Three bytes: an unsigned big-endian minute in bytes 0 and 1 and an unsigned second in byte
	 * 2; 0x00 0x3C 0x05 give minute 60, second 5.
	 */
	private void parseBeginData(byte[] itemData) {
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		mMinute = mMinute&0x0000ffff;
		int mSecond = itemData[2];
		mSecond = mSecond & 0x000000ff;
		
		BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
		beginBeans.add(beginBean);
	}
	
	/**
	 * Same layout as begin items; the result goes to endBeans.
	 */
	private void parseEndData(byte[] itemData) {
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		mMinute = mMinute&0x0000ffff;
		int mSecond = itemData[2];
		mSecond = mSecond & 0x000000ff;
		
		EndBean endBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
		endBeans.add(endBean);
	}
	
	private void parseHrpData(byte[] itemData) {
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		// Minute is unsigned big-endian from bytes 0 and 1, e.g. 0x01 0x02 = 258.
		mMinute = mMinute&0x0000ffff;
		
		//mSecond的值不可能为小于0的数值，因此要屏蔽高位值
		int mSecond = itemData[2];
		mSecond = mSecond & 0x000000ff;
		// Flag and heart-rate value are passed as raw bytes; HrpBean reads the value unsigned.
		byte mFlag = itemData[3];
		byte mHrpValue = itemData[4];
		
		
		HrpBean hrpBean = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mHrpValue);
		hrpBeans.add(hrpBean);
		
	}

	/**
	 * 解析骑行运动信息项目
	 * @param itemData
	 */
	private void parseExerciseParamData(byte[] itemData) {
		// Layout: bytes 0 and 1 minute and byte 2 second; byte 3 is a raw signed flag; bytes 4 and
		// 5 are step and distance, each 0 to 255; bytes 6 and 7 are calories, unsigned big-endian.
		Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(itemData));
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		mMinute = mMinute&0x0000ffff;
		int mSecond = itemData[2] & 0x000000ff;
		byte mFlag = itemData[3];
		int mStep = itemData[4] & 0x000000ff;
		int mDistance = itemData[5] & 0x000000ff;
		int mCalories = ((itemData[6]<<8)&0xffff)|itemData[7]&0x00ff;
		mCalories = mCalories&0x0000ffff;
		
		Log.w(TAG, "parsePointData:" + "mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mStep = " + mStep + "mDistance = " + mDistance + ",mCalories = " + mCalories);
		
		SportInfoBean pointBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
		sportInfoBeans.add(pointBean);
	}

	public byte getmDataType() {
		return mDataType;
	}

	public void setmDataType(byte mDataType) {
		this.mDataType = mDataType;
	}

	public int getmExerciseCode() {
		return mExerciseCode;
	}

	/**
	 * Stored as given, without the 16-bit mask parseData applies.
	 */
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
	 * Returns the internal list itself, so outside edits change this packet's data.
	 */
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
