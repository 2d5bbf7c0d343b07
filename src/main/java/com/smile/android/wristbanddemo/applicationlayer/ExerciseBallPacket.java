/*
 * Turns one exercise record from bytes into beans. A seven-byte header gives a packed date, a
 * 16-bit exercise code, a data type, a protocol version and an item count, and fixed-size items
 * follow. parseData stores the header in fields, requires version 1 and an exact payload length,
 * then sends each item slice to the parser for its type. Each item parser combines the item time
 * with the stored date and appends a bean. The lists are never cleared, so repeated calls add to
 * them.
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

public class ExerciseBallPacket {

    private static final String TAG = "ExerciseBallPacket";
    private static final boolean D = true;
    /**
     * Items begin after these 7 header bytes. Begin and end items are minute (2 bytes) plus
     * second, sport info items append flag, step, distance and 2-byte calories, and heart-rate
     * items append flag and value.
     */
    private static final int EXERCISE_HEADER_LENGTH = 7;
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;

    /**
     * Each parseData call rewrites these header fields before it validates anything.
     */
    private byte mDataType = 0;
    private int mExerciseCode = 0;
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private byte mProtocolVersion;
    private int mItemCount = 0;

    /**
     * Beans are appended in item order and kept across calls; nothing here removes them.
     */
    private List<BeginBean> beginBeans = new ArrayList<BeginBean>();
    private List<EndBean> endBeans = new ArrayList<EndBean>();
    private List<SportInfoBean> sportInfoBeans = new ArrayList<SportInfoBean>();
    private List<HrpBean> hrpBeans = new ArrayList<HrpBean>();

    /**
     * True only for version 1, a known type and a payload of exactly item size times item count.
     * Fewer than seven bytes throws ArrayIndexOutOfBoundsException on the header reads.
     */
    public boolean parseData(byte[] data) {
        byte temp;
        // The top seven bits of byte 0 plus 2000; & 0x7F removes sign bits that a negative byte
        // brings in through >>. Example: 0x21 gives offset 16.
        mYear = (((data[0] >> 1) & 0x7F) + 2000);
        // Month bit 3 is bit 0 of byte 0, and month bits 2..0 are bits 7..5 of byte 1. Example:
        // bytes 0x20, 0xCA give 0 | 6 = 6 and day 0xCA & 0x1F = 10.
        temp = (byte) (((data[0] << 3) & 0x08) | ((data[1] >> 5) & 0x07));
        mMonth = (temp & 0x0F);
        mDay = (data[1] & 0x1F);
        // Bytes 2 and 3 form a big-endian unsigned value: 0x00, 0xFF gives 255.
        mExerciseCode = ((((data[2] << 8) & 0xFFFF) | ((data[3] & 0xFF))) & 0xFFFF);
        mDataType = data[4];
        mProtocolVersion = data[5];
        // The count is read signed; any byte of 0x80 or more gives a negative count, which fails
        // every length check below.
        mItemCount = data[6];
        if (D)
            Log.d(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + "mDay = " + mDay + "mExerciseCode = " + mExerciseCode + "mDataType = " + mDataType + "mProtocolVersion" + mProtocolVersion + "mItemCount = " + mItemCount);
        // Any type byte other than the four ApplicationLayer constants skips the cases and returns
        // false.
        switch (mDataType) {
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                if (mProtocolVersion != 1) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                // Exact match required: two begin items need 7 + 2 * 3 = 13 bytes, and with a
                // count of zero, 7 bytes return true and add no bean.
                if (data.length - EXERCISE_HEADER_LENGTH != EXERCISE_ITEM_BEGIN_LENGTH * mItemCount) {
                    return false;
                }
                for (int i = 0; i < mItemCount; i++) {
                    byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
                    // Slice offset is 7 + i * item size, so item 1 of a begin packet starts at
                    // byte 10.
                    System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_BEGIN_LENGTH, itemData, 0, EXERCISE_ITEM_BEGIN_LENGTH);
                    parseBeginData(itemData);
                }
                return true;
            case ApplicationLayer.PARAM_EXERCISE_DATA_END:
                if (mProtocolVersion != 1) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                if (data.length - EXERCISE_HEADER_LENGTH != EXERCISE_ITEM_END_LENGTH * mItemCount) {
                    return false;
                }
                for (int i = 0; i < mItemCount; i++) {
                    byte[] itemData = new byte[EXERCISE_ITEM_END_LENGTH];
                    System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_END_LENGTH, itemData, 0, EXERCISE_ITEM_END_LENGTH);
                    parseEndData(itemData);
                }
                return true;
            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
                if (mProtocolVersion != 1) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                // Three heart-rate items need 7 + 3 * 5 = 22 bytes.
                if (data.length - EXERCISE_HEADER_LENGTH != EXERCISE_ITEM_HRP_LENGTH * mItemCount) {
                    return false;
                }
                for (int i = 0; i < mItemCount; i++) {
                    byte[] itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
                    System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_HRP_LENGTH, itemData, 0, EXERCISE_ITEM_HRP_LENGTH);
                    parseHrpData(itemData);
                }
                return true;
            case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
                if (mProtocolVersion != 1) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                if (data.length - EXERCISE_HEADER_LENGTH != EXERCISE_ITEM_SPORT_INFO_LENGTH * mItemCount) {
                    return false;
                }
                for (int i = 0; i < mItemCount; i++) {
                    byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
                    System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_SPORT_INFO_LENGTH, itemData, 0, EXERCISE_ITEM_SPORT_INFO_LENGTH);
                    parseExerciseParamData(itemData);
                }
                return true;
        }
        // Unrecognised type; the header fields keep the values from this call.
        return false;
    }

    private void parseBeginData(byte[] data) {
        int mMinute, mSecond;
        int temp;
        if (D) Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(data));
        // Minute is big-endian unsigned 16-bit, so values above 59 occur: 0x00, 0x5A gives 90.
        // Second is read unsigned.
        temp = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        mMinute = temp;
        mSecond = data[2] & 0xFF;
        // The header date from this parseData call is attached to every begin item.
        BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
        beginBeans.add(beginBean);
        if (D) Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond);
    }

    private void parseEndData(byte[] data) {
        int mMinute, mSecond;
        int temp;
        // Decoded exactly like a begin item, into an end bean.
        temp = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        mMinute = temp;
        mSecond = data[2] & 0xFF;
        EndBean endBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
        endBeans.add(endBean);
        if (D) Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond);
    }

    private void parseExerciseParamData(byte[] data) {
        int mMinute, mSecond;
        byte mFlag;
        int mStep;
        int mDistance;
        int mCalories;
        int temp;
        temp = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        mMinute = temp;
        mSecond = data[2] & 0xFF;
        mFlag = data[3];
        // Step and distance are unsigned single bytes (0 to 255). Calories are big-endian 16-bit,
        // so 0x01, 0x00 gives 256. The flag byte is kept signed.
        mStep = data[4] & 0xFF;
        mDistance = data[5] & 0xFF;
        mCalories = (((data[6] << 8) & 0xFFFF) | (data[7] & 0xFF)) & 0xFFFF;
        SportInfoBean sportInfoBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
        sportInfoBeans.add(sportInfoBean);
        if (D)
            Log.i(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mStep = " + mStep + ",mDistance = " + mDistance + ",mCalories = " + mCalories);
    }

    /**
     * Item layout: minute (2 bytes, big-endian), second, flag and value. Flag and value are passed
     * as raw bytes; HrpBean reads the value unsigned (0 to 255).
     */
    private void parseHrpData(byte[] data) {
        int mMinute, mSecond;
        byte mFlag;
        byte mHrpValue;
        int temp;
        temp = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        mMinute = temp;
        mSecond = data[2] & 0xFF;
        mFlag = data[3];
        mHrpValue = data[4];
        HrpBean hrpBean = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mHrpValue);
        hrpBeans.add(hrpBean);
        if (D)
            Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mHrpValue = " + mHrpValue);
    }

    /**
     * These getters return the last values written by parseData or by a setter.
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
     * The list field itself is returned, shared with this object, so later parseData calls and
     * caller edits affect the same list.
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
