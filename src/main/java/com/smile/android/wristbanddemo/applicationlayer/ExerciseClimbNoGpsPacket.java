/*
 * Decodes one binary exercise packet into date-stamped item beans. parseData unpacks a 7-byte
 * header (date bits, exercise code, data type, protocol version, item count). It rejects the
 * packet unless the version is 1 and the bytes after the header are exactly the item count times
 * the item size for that type. Each fixed-size item is then copied into its own array and handed
 * to the parser for that type. That parser reads a big-endian minute count and a second, plus any
 * further fields, stamps the header's year, month and day, and appends a bean to one of four
 * lists, so one call fills at most one list.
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
 * Each parseData call overwrites the header fields, even a call that returns false, while the four
 * lists are only ever appended to. Reusing an instance for several packets therefore collects
 * items from all of them, each stamped with the date of its own packet.
 */
public class ExerciseClimbNoGpsPacket {
	private static final String TAG = "ExerciseClimbNoGpsPacket";
	private static final boolean D = true;
	/**
	 * parseData reads data[0] to data[6] before any length check, so shorter input throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int EXERCISE_HEADER_LENGTH = 7;
	private static final int EXERCISE_ITEM_POINT_LENGTH = 15;
	private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
	private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
	private static final int EXERCISE_ITEM_END_LENGTH = 3;
	private static final int EXERCISE_ITEM_HRP_LENGTH = 5;

	private byte mDataType;
	private int mExerciseCode;
	private int mYear;
	private int mMonth;
	private int mDay;
	private byte mProtocolVersion;
	private int mItemCount;
	private List<BeginBean> beginBeans;
	private List<EndBean> endBeans;
	private List<SportInfoBean> sportInfoBeans;
	private List<HrpBean> hrpBeans;

	public ExerciseClimbNoGpsPacket() {
		mDataType = 0;
		mExerciseCode = 0;
		mYear = 0;
		mMonth = 0;
		mDay = 0;
		mItemCount = 0;

		beginBeans = new ArrayList<>();
		endBeans = new ArrayList<>();
		sportInfoBeans = new ArrayList<>();
		hrpBeans = new ArrayList<>();
	}

	public boolean parseData(byte[] data) {
		// Header: packed date, exercise code, data type, protocol version, item count
		mYear = ((data[0] >> 1) & 0x7F) + 2000;
		mMonth = ((((data[0] << 3) & 0x8) | ((data[1] >> 5) & 0x7)) & 0xF);
		mDay = (data[1] & 0x1F);
		// Big-endian unsigned 16 bits, 0 to 65535; for example 0x01, 0xF4 gives 500.
		mExerciseCode = (((data[2] << 8) & 0xFFFF) | (data[3] & 0xFF)) & 0xFFFF;
		mDataType = data[4];
		mProtocolVersion = data[5];
		// Read as a signed byte, so a count byte of 0x80 or more turns negative and never matches
		// the payload length below; the largest count that can pass is 127.
		mItemCount = data[6];

		Log.w(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + ",mDay = " + mDay + ",mExerciseCode = " + mExerciseCode
				+ ",mDataType = " + mDataType + ",mProtocolVersion" + mProtocolVersion + ",mItemCount = " + mItemCount);
		// Any other type returns false.
		switch (mDataType) {
		case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
			Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN");
			if (mProtocolVersion != 0x01) {
				Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
				return false;
			}
			// Two begin items need 7 + 2 * 3 = 13 bytes in total. A 7-byte packet with count 0
			// returns true and adds nothing. A mismatch returns before any item is appended.
			if ((data.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
				return false;
			}

			for (int i = 0; i < mItemCount; i++) {
				byte[] tempData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
				// Item i starts at 7 + i * 3; copying it out lets the item parser index from 0.
				System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_BEGIN_LENGTH, tempData, 0,
						EXERCISE_ITEM_BEGIN_LENGTH);

				parseBeginData(tempData);
			}
			return true;
		case ApplicationLayer.PARAM_EXERCISE_DATA_END:
			Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_END");
			if (mProtocolVersion != 0x01) {
				Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = " + mProtocolVersion);
				return false;
			}
			if ((data.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_END_LENGTH) {
				return false;
			}

			for (int i = 0; i < mItemCount; i++) {
				byte[] tempData = new byte[EXERCISE_ITEM_END_LENGTH];
				System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_END_LENGTH, tempData, 0,
						EXERCISE_ITEM_END_LENGTH);

				parseEndData(tempData);
			}
			return true;
		case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
			Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO");
			if (mProtocolVersion != 0x01) {
				Log.e(TAG,
						"PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = " + mProtocolVersion);
				return false;
			}
			if ((data.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_SPORT_INFO_LENGTH) {
				return false;
			}

			for (int i = 0; i < mItemCount; i++) {
				byte[] tempData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
				System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_SPORT_INFO_LENGTH, tempData, 0,
						EXERCISE_ITEM_SPORT_INFO_LENGTH);

				parseExerciseParamData(tempData);
			}
			return true;
		case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
			Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_HRP");
			if (mProtocolVersion != 0x01) {
				Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = " + mProtocolVersion);
				return false;
			}
			if ((data.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_HRP_LENGTH) {
				return false;
			}

			for (int i = 0; i < mItemCount; i++) {
				byte[] tempData = new byte[EXERCISE_ITEM_HRP_LENGTH];
				System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_HRP_LENGTH, tempData, 0,
						EXERCISE_ITEM_HRP_LENGTH);

				parseHrpData(tempData);
			}
			return true;
		default:
			Log.d(TAG, "mDataType != all");
			return false;
		}
	}

	private void parseBeginData(byte[] data) {
		// 0x01, 0x2C, 0x1E reads as 300 minutes and 30 seconds.
		int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
		int mSecond = data[2] & 0xFF;

		Log.w(TAG, "parseBeginData,mMinute = " + mMinute + ",mSecond = " + mSecond);

		BeginBean addBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
		beginBeans.add(addBean);
	}

	private void parseEndData(byte[] data) {
		int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
		int mSecond = data[2] & 0xFF;

		Log.w(TAG, "parseEndData,mMinute = " + mMinute + ",mSecond = " + mSecond);

		EndBean addBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
		endBeans.add(addBean);
	}

	private void parseHrpData(byte[] data) {
		int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
		int mSecond = data[2] & 0xFF;
		byte Reserved = data[3];
		// Heart rate and the reserved byte reach the bean as raw bytes; it reads the rate unsigned.
		byte mHr = data[4];

		HrpBean addBean = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, Reserved, mHr);
		hrpBeans.add(addBean);
	}

	private void parseExerciseParamData(byte[] data) {
		Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(data));
		int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
		int mSecond = data[2] & 0xFF;
		// The flag stays a signed raw byte. Step and distance are single unsigned bytes (0 to
		// 255), and calories is big-endian unsigned 16 bits from bytes 6 and 7.
		byte mFlag = data[3];
		int mStep = data[4] & 0xFF;
		int mDistance = data[5] & 0xFF;
		int mCalories = (((data[6] << 8) & 0xFFFF) | (data[7] & 0xFF)) & 0xFFFF;

		Log.w(TAG, "parsePointData:mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mStep = "
				+ mStep + "mDistance = " + mDistance + ",mCalories = " + mCalories);

		SportInfoBean addBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance,
				mCalories);
		sportInfoBeans.add(addBean);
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
	 * The getters return the live lists, not copies, so a caller that edits or clears one changes
	 * what later reads see.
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
