/*
 * Decodes one exercise data packet held in a byte array: a seven-byte header with a packed date, a
 * 16-bit exercise code, a data type, a protocol version and an item count, followed by fixed-size
 * items. parseData stores the header, checks the version and total length, then copies each item
 * into its own array and hands it to one of four private decoders chosen by the data type. Each
 * decoder builds a bean stamped with the header's year, month and day and appends it to that
 * type's list. Nothing clears the lists, so repeated parseData calls on one instance keep adding
 * to them.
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

public class ExerciseBasketballPacket {
	private static final String TAG = "ExerciseBasketballPacket";
    private static final boolean D = true;
	//运动header的数据长度
	private static final int EXERCISE_HEADER_LENGTH = 7;
	//不同类型的item长度
	private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
	private static final int EXERCISE_ITEM_END_LENGTH = 3;
	private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
	private static final int EXERCISE_ITEM_HRP_LENGTH = 5;
	
	/**
	 * The header fields below are overwritten by every parseData call, including one that later
	 * returns false.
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
		//获取运动数据包header
		mYear = ((parseData[0]>>1)&(0xff>>1)) + 2000;
		// A null array or one shorter than seven bytes throws here, before any check. The year is
		// the top seven bits of byte 0 plus 2000. The month takes bit 0 of byte 0 as its bit 3 and
		// the top three bits of byte 1 as bits 0 to 2: a byte 0 ending in 1 and a byte 1 starting
		// 001 give 8 | 1 = 9.
		mMonth = ((parseData[0]<<3)&(0xff>>4))|((parseData[1]>>5)&(0xff>>5));
		mMonth = mMonth&0x000f;
		// Day is the low five bits of byte 1, so it ranges from 0 to 31; byte 1 = 0x25 gives day
		// 5.
		mDay = (parseData[1]&(0xff>>3));
		// Big-endian bytes 2 and 3; masking byte 3 with 0xff stops sign extension, so 0x01, 0x2C
		// give 300.
		mExerciseCode = ((parseData[2]<<8)&0xffff) | parseData[3]&0x00ff;
		mExerciseCode = mExerciseCode&0x0000ffff;
		mDataType = parseData[4];
		mProtocolVersion = parseData[5];
		// The count is a signed byte, so 0x80 to 0xFF become negative and every length check below
		// fails. A count of 0 passes only for a seven-byte packet and adds no items.
		mItemCount = parseData[6];

		Log.d(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + "mDay = " + mDay + "mExerciseCode = " + mExerciseCode + "mDataType = " + mDataType + "mProtocolVersion" + mProtocolVersion + "mItemCount = " + mItemCount);
		
		//根据不同的数据类型，提取不同的数据	
		switch (mDataType) {
		// Each case needs version 1 and an exact payload length before decoding anything, so a
		// rejected packet adds no items.
		case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
			if (mProtocolVersion == 1) {
				// For example, three sport info items need 7 + 3*8 = 31 bytes.
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_SPORT_INFO_LENGTH) {
					return false;
				}
				for (int i = 0; i < mItemCount; i++) {
					byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
					// Item i starts at 7 + i*8, so the second item copies bytes 15 to 22.
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH + i*EXERCISE_ITEM_SPORT_INFO_LENGTH, itemData, 0, EXERCISE_ITEM_SPORT_INFO_LENGTH);
					parseExerciseParamData(itemData);
				}
			} else {
				Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
			if (mProtocolVersion == 1) {
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_HRP_LENGTH) {
					return false;
				}
				for (int i = 0; i < mItemCount; i++) {
					byte[] itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH + i*EXERCISE_ITEM_HRP_LENGTH, itemData, 0, EXERCISE_ITEM_HRP_LENGTH);
					parseHrpData(itemData);
				}
			} else {
				Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
			if (mProtocolVersion == 1) {
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_BEGIN_LENGTH) {
					return false;
				}
				for (int i = 0; i < mItemCount; i++) {
					byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH + i*EXERCISE_ITEM_BEGIN_LENGTH, itemData, 0, EXERCISE_ITEM_BEGIN_LENGTH);
					parseBeginData(itemData);
				}
			} else {
				Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		case ApplicationLayer.PARAM_EXERCISE_DATA_END:
			if (mProtocolVersion == 1) {
				if (parseData.length - EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_END_LENGTH) {
					return false;
				}
				for (int i = 0; i < mItemCount; i++) {
					byte[] itemData = new byte[EXERCISE_ITEM_END_LENGTH];
					System.arraycopy(parseData, EXERCISE_HEADER_LENGTH + i*EXERCISE_ITEM_END_LENGTH, itemData, 0, EXERCISE_ITEM_END_LENGTH);
					parseEndData(itemData);
				}
			} else {
				Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error" + ",protocol = " + mProtocolVersion);
				return false;
			}
			break;
		// For an unknown type, the header fields are already updated and all lists are left
		// untouched.
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * 解析运动开始项目
	 * @param itemData
	 */
	private void parseBeginData(byte[] itemData) {
		// Bytes 0 and 1 are an unsigned big-endian minute and byte 2 an unsigned second: 0x01 0x02
		// 0x1E give minute 258, second 30. The date comes from header fields that parseData sets
		// first.
		Log.d(TAG,"itemData = " + StringByteTrans.byte2HexStr(itemData));
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		mMinute = mMinute&0x0000ffff;
		int mSecond = itemData[2];
		mSecond = mSecond & 0x000000ff;
		
		BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
		beginBeans.add(beginBean);
		
		Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond);
	}
	
	/**
	 * 解析运动结束项目
	 * @param itemData
	 */
	private void parseEndData(byte[] itemData) {
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		// End items use the same three-byte layout as begin items.
		mMinute = mMinute&0x0000ffff;
		int mSecond = itemData[2];
		mSecond = mSecond & 0x000000ff;
		
		EndBean endBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
		endBeans.add(endBean);
	
		Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond);
	}
	
	/**
	 * 解析运动信息项目
	 * @param itemData
	 */
	private void parseExerciseParamData(byte[] itemData) {
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		mMinute = mMinute&0x0000ffff;
		// Byte 3 stays a raw signed flag. Bytes 4 and 5 are single unsigned bytes (0 to 255), and
		// bytes 6 and 7 are the calories, big-endian: 0x01 0xF4 gives 500.
		int mSecond = itemData[2] & 0x000000ff;
		byte mFlag = itemData[3];
		int mStep = itemData[4] & 0x000000ff;
		int mDistance = itemData[5] & 0x000000ff;
		int mCalories = ((itemData[6]<<8)&0xffff)|itemData[7]&0x00ff;
		mCalories = mCalories&0x0000ffff;
		
		SportInfoBean pointBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
		sportInfoBeans.add(pointBean);
		
		Log.i(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mStep = " + mStep + ",mDistance = " + mDistance + ",mCalories = " + mCalories);
	}
	
	/**
	 * 解析心率项目
	 * @param itemData
	 */
	private void parseHrpData(byte[] itemData) {
		//mMinute为高字节在前的两字节数据
		int mMinute = ((itemData[0]<<8)&0xffff) | itemData[1]&0x00ff;
		mMinute = mMinute&0x0000ffff;
		
		//mSecond的值不可能为小于0的数值，因此要屏蔽高位值
		int mSecond = itemData[2];
		mSecond = mSecond & 0x000000ff;
		// The flag and heart-rate value pass through as raw bytes; HrpBean reads the value
		// unsigned (0 to 255).
		byte mFlag = itemData[3];
		byte mHrpValue = itemData[4];
		
   	    HrpBean hrpBean = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mHrpValue);
		hrpBeans.add(hrpBean);
		
		Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mHrpValue = " + mHrpValue);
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
	 * These getters return the packet's own lists, not copies, so caller changes and later parses
	 * both affect what every holder sees.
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
