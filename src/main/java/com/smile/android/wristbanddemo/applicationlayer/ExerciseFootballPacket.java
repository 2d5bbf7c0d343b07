/*
 * Decodes one exercise packet from a byte array into beans. parseData reads a 7-byte header
 * holding a packed date, a 16-bit exercise code, a data type, a protocol version and an item
 * count. It then cuts the rest into fixed-size items, and the data type picks one of four private
 * decoders: begin, end, sport info or heart rate. Each decoder builds one bean per item, stamped
 * with the header's date, and appends it to that type's list. Header fields are overwritten on
 * every call, but the lists are never cleared, so beans from repeated calls pile up until a caller
 * reads them through the getters.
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
 * 
 * @描述 户外足球
 */
public class ExerciseFootballPacket
{

	private final static String TAG = "ExerciseFootballPacket";
	private final static boolean D = true;
	private byte mDataType = 0x00;
	private int mExerciseCode = 0x0000;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Item count promised by the header. It is used both for the length check and as the loop
	 * bound.
	 */
	private int mItemCount = 0;
	private byte mProtocolVersion;

	/**
	 * Bytes before the first item: date (2), exercise code (2), data type, protocol version and
	 * item count.
	 */
	private final static int EXERCISE_HEADER_LENGTH = 7;
	/**
	 * 点的长度
	 */
	private final static int EXERCISE_ITEM_BEGIN_LENGTH = 3;
	/**
	 * Filled by parseBeginData with one bean per 3-byte item. Nothing in this class removes
	 * entries.
	 */
	private List<BeginBean> beginBeans = new ArrayList<BeginBean>();

	private final static int EXERCISE_ITEM_END_LENGTH = 3;
	private List<EndBean> endBeans = new ArrayList<EndBean>();

	/**
	 * Sport info items are 8 bytes: minute (2), second, flag, step, distance and calories (2).
	 */
	private final static int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
	private List<SportInfoBean> sportInfoBeans = new ArrayList<SportInfoBean>();

	/**
	 * Heart rate items are 5 bytes: minute (2), second, flag and value.
	 */
	private final static int EXERCISE_ITEM_HRP_LENGTH = 5;
	private List<HrpBean> hrpBeans = new ArrayList<HrpBean>();

	/**
	 * Returns true only when the data type is known, the protocol version is 1 and the bytes after
	 * the header exactly fill the promised items. A false result adds no bean, but the header
	 * fields have already been updated. params must hold at least 7 bytes, or the header reads
	 * throw.
	 */
	public boolean parseData(byte[] params)
	{
		// The top 7 bits of byte 0 are a year offset from 2000; for byte 0 = 0x2B, 0x2B >> 1 gives
		// offset 21. The & 0x7F drops sign bits copied in when byte 0 is negative.
		mYear = ((params[0] >> 1) & 0x7F) + 2000;
		// The 4-bit month is split across two bytes: bit 0 of byte 0 becomes bit 3 (shift left 3,
		// mask 0x08), and the top 3 bits of byte 1 become bits 2 to 0. With byte 0 odd and byte 1
		// = 0x4F, this gives 0x08 | (0x4F >> 5 = 2) = month 10.
		byte month2to0 = (byte) ((params[0] << 3&0x08) | ((params[1] >> 5)&0x7));
		mMonth = (month2to0 & 0x0000000F);
		// The low 5 bits of byte 1 are the day; 0x4F & 0x1F gives 15.
		mDay = (params[1] & 0x0000001F);
		// Bytes 2 and 3 form a big-endian 16-bit code; masking with 0xFFFF removes sign extension
		// from a negative high byte, so 0x01, 0x2C gives 300.
		int exerciseCodeHigh = (params[2] << 8) & 0x0000FFFF;
		int exerciseCodeLow = (params[3] & 0x000000FF);
		mExerciseCode = (exerciseCodeHigh | exerciseCodeLow) & 0x0000FFFF;
		mDataType = params[4];
		mProtocolVersion = params[5];
		// Read as a signed byte, so 0x80 and above become negative and then fail the length check.
		mItemCount = params[6];
		Log.d(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + "mDay = "
				+ mDay + "mExerciseCode = " + mExerciseCode + "mDataType = "
				+ mDataType + "mProtocolVersion" + mProtocolVersion
				+ "mItemCount = " + mItemCount);
		// Every branch follows the same steps: require protocol version 1, check the length, then
		// copy each item into its own array for that type's decoder.
		switch (mDataType)
		{
		case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN: // begin data
			if (mProtocolVersion == 1)
			{
				int totalDataExcludeHeaderLength = params.length
						- EXERCISE_HEADER_LENGTH;
				// The payload must be exactly itemCount * 3 bytes, so 2 begin items need 7 + 6 =
				// 13 bytes in all. Checking before the loop keeps a short or padded packet from
				// adding any bean.
				if (totalDataExcludeHeaderLength != (mItemCount * EXERCISE_ITEM_BEGIN_LENGTH))
				{
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
					// Item i starts at offset 7 + i * 3; copying it into a fresh array lets the
					// decoder index from 0.
					System.arraycopy(params, EXERCISE_HEADER_LENGTH + i
							* EXERCISE_ITEM_BEGIN_LENGTH, itemData, 0,
							EXERCISE_ITEM_BEGIN_LENGTH);
					parseBeginData(itemData);
				}
				return true;
			} else
			{
				Log.e(TAG,
						"PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = "
								+ mProtocolVersion);
				return false;
			}
		case ApplicationLayer.PARAM_EXERCISE_DATA_END: // end data
			if (mProtocolVersion == 1)
			{
				int totalDataExcludeHeaderLength = params.length
						- EXERCISE_HEADER_LENGTH;
				// End items are also 3 bytes, so 4 items need a 19-byte packet.
				if (totalDataExcludeHeaderLength != (mItemCount * EXERCISE_ITEM_END_LENGTH))
				{
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_END_LENGTH];
					System.arraycopy(params, EXERCISE_HEADER_LENGTH + i
							* EXERCISE_ITEM_END_LENGTH, itemData, 0,
							EXERCISE_ITEM_END_LENGTH);
					parseEndData(itemData);
				}
				return true;
			} else
			{
				Log.e(TAG,
						"PARAM_EXERCISE_DATA_END,protocol version is error,protocol = "
								+ mProtocolVersion);
				return false;
			}
		case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO: // sport info data
			if (mProtocolVersion == 1)
			{
				int totalDataExcludeHeaderLength = params.length
						- EXERCISE_HEADER_LENGTH;
				// Sport info needs itemCount * 8 bytes after the header, so 3 items make a 31-byte
				// packet.
				if (totalDataExcludeHeaderLength != (mItemCount * EXERCISE_ITEM_SPORT_INFO_LENGTH))
				{
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
					System.arraycopy(params, EXERCISE_HEADER_LENGTH + i
							* EXERCISE_ITEM_SPORT_INFO_LENGTH, itemData, 0,
							EXERCISE_ITEM_SPORT_INFO_LENGTH);
					parseExerciseParamData(itemData);
				}
				return true;
			} else
			{
				Log.e(TAG,
						"PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = "
								+ mProtocolVersion);
				return false;
			}
		case ApplicationLayer.PARAM_EXERCISE_DATA_HRP: // heart rate data
			if (mProtocolVersion == 1)
			{
				int totalDataExcludeHeaderLength = params.length
						- EXERCISE_HEADER_LENGTH;
				// Heart rate needs itemCount * 5 bytes, so 3 items make a 22-byte packet.
				if (totalDataExcludeHeaderLength != (mItemCount * EXERCISE_ITEM_HRP_LENGTH))
				{
					return false;
				}
				for (int i = 0; i < mItemCount; i++)
				{
					byte[] itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
					System.arraycopy(params, EXERCISE_HEADER_LENGTH + i
							* EXERCISE_ITEM_HRP_LENGTH, itemData, 0,
							EXERCISE_ITEM_HRP_LENGTH);
					parseHrpData(itemData);
				}
				return true;
			} else
			{
				Log.e(TAG,
						"PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = "
								+ mProtocolVersion);
				return false;
			}

		default:
			break;
		}

		// Reached only for an unknown data type; the header fields keep the values just read.
		return false;
	}

	/**
	 * 解析开始包数据
	 * 
	 * @param itemData
	 */
	private void parseBeginData(byte[] itemData)
	{

		Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(itemData));

		// The minute is a big-endian 16-bit value (0 to 65535) and the second one unsigned byte;
		// bytes 0x01, 0x0E, 0x1E give minute 270, second 30.
		int mMinuteHigh = (itemData[0] << 8) & 0x0000FFFF;
		int mMinuteLow = (itemData[1] & 0x000000FF);
		int mMinute = (mMinuteHigh | mMinuteLow) & 0x0000FFFF;
		int mSecond = (itemData[2] & 0x000000FF);
		// The date comes from the header fields set earlier in the same parseData call, so
		// decoding must follow the header reads.
		BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute,
				mSecond);
		beginBeans.add(beginBean);

		Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond);

	}

	/**
	 * 解析结束包数据
	 * 
	 * @param itemData
	 */
	private void parseEndData(byte[] itemData)
	{
		int mMinuteHigh = (itemData[0] << 8) & 0x0000FFFF;
		int mMinuteLow = (itemData[1] & 0x000000FF);
		int mMinute = (mMinuteHigh | mMinuteLow) & 0x0000FFFF;
		int mSecond = (itemData[2] & 0x000000FF);
		// Uses the same 3-byte time layout as a begin item; only the bean type differs.
		EndBean endBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
		endBeans.add(endBean);
		Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond);
	}

	/**
	 * 解析运动数据包
	 * 
	 * @param itemData
	 */
	private void parseExerciseParamData(byte[] itemData)
	{
		int mMinuteHigh = (itemData[0] << 8) & 0x0000FFFF;
		int mMinuteLow = (itemData[1] & 0x000000FF);
		int mMinute = (mMinuteHigh | mMinuteLow) & 0x0000FFFF;
		int mSecond = (itemData[2] & 0x000000FF);
		// The flag is passed on as a raw signed byte, while step and distance are read unsigned (0
		// to 255).
		byte mFlag = itemData[3];
		int mStep = (itemData[4] & 0x000000FF);

		int mDistance = (itemData[5] & 0x000000FF);
		// Calories are big-endian in bytes 6 and 7; 0x02, 0x58 gives 600.
		int mCaloriesHigh = (itemData[6] << 8) & 0x0000FFFF;
		int mCaloriesLow = (itemData[7] & 0x000000FF);
		int mCalories = (mCaloriesHigh | mCaloriesLow) & 0x0000FFFF;
		SportInfoBean sportInfoBean = new SportInfoBean(mYear, mMonth, mDay,
				mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
		sportInfoBeans.add(sportInfoBean);
		Log.i(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = "
				+ mFlag + ",mStep = " + mStep + ",mDistance = " + mDistance
				+ ",mCalories = " + mCalories);
	}

	/**
	 * 解析心率数据包
	 * 
	 * @param itemData
	 */
	private void parseHrpData(byte[] itemData)
	{
		int mMinuteHigh = (itemData[0] << 8) & 0x0000FFFF;
		int mMinuteLow = (itemData[1] & 0x000000FF);
		int mMinute = (mMinuteHigh | mMinuteLow) & 0x0000FFFF;
		int mSecond = (itemData[2] & 0x000000FF);
		byte mFlag = itemData[3];
		// Passed on as a raw byte; HrpBean reads it unsigned (0 to 255).
		byte mHrpValue = itemData[4];

		HrpBean hrpBean = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond,
				mFlag, mHrpValue);
		hrpBeans.add(hrpBean);

		Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond
				+ ",mFlag = " + mFlag + ",mHrpValue = " + mHrpValue);
	}

	public byte getmDataType()
	{
		return mDataType;
	}

	/**
	 * Setters change only the header fields. Beans already built keep the values they were given
	 * at parse time, and the next parseData call overwrites these fields.
	 */
	public void setmDataType(byte mDataType)
	{
		this.mDataType = mDataType;
	}

	public int getmExerciseCode()
	{
		return mExerciseCode;
	}

	public void setmExerciseCode(int mExerciseCode)
	{
		this.mExerciseCode = mExerciseCode;
	}

	public int getmYear()
	{
		return mYear;
	}

	public void setmYear(int mYear)
	{
		this.mYear = mYear;
	}

	public int getmMonth()
	{
		return mMonth;
	}

	public void setmMonth(int mMonth)
	{
		this.mMonth = mMonth;
	}

	public int getmDay()
	{
		return mDay;
	}

	public void setmDay(int mDay)
	{
		this.mDay = mDay;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up here and later
	 * parses keep appending to it.
	 */
	public List<BeginBean> getBeginBeans()
	{
		return beginBeans;
	}

	public List<EndBean> getEndBeans()
	{
		return endBeans;
	}

	public List<SportInfoBean> getSportInfoBeans()
	{
		return sportInfoBeans;
	}

	public List<HrpBean> getHrpBeans()
	{
		return hrpBeans;
	}
}
