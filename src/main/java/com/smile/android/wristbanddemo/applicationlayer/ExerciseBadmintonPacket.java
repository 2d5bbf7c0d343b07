/*
 * Decodes one exercise record received as bytes: a seven-byte header holding a packed date, a
 * 16-bit exercise code, a data type, a protocol version and an item count, followed by fixed-size
 * items. parseData reads the header into fields, checks the version and the exact length, then
 * passes each item slice to one of four item parsers chosen by the data type. Each item parser
 * joins the item's minute and second with the header date and appends a bean to its own list. The
 * lists are never cleared, so beans from successive calls accumulate.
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

public class ExerciseBadmintonPacket {

    private static final String TAG = "ExerciseBadmintonPacket";
    private static final boolean D = true;
    /**
     * Header size in bytes; items start at this offset. Begin and end items hold minute (2 bytes)
     * and second, sport info items add flag, step, distance and 2-byte calories, and heart-rate
     * items add flag and value.
     */
    private static final int EXERCISE_HEADER_LENGTH = 7;
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;

    /**
     * These header fields are overwritten on every parseData call, even when that call then
     * returns false.
     */
    private byte mDataType = 0;
    private int mExerciseCode = 0;
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private byte mProtocolVersion;
    private int mItemCount = 0;

    /**
     * Each list only grows, one bean per decoded item, across all parseData calls on this
     * instance.
     */
    private List<BeginBean> beginBeans = new ArrayList<BeginBean>();
    private List<EndBean> endBeans = new ArrayList<EndBean>();
    private List<SportInfoBean> sportInfoBeans = new ArrayList<SportInfoBean>();
    private List<HrpBean> hrpBeans = new ArrayList<HrpBean>();

    /**
     * Returns true only when the version byte is 1, the type is one of the four known ones, and
     * the bytes after the header equal item size times item count. Input shorter than seven bytes
     * throws ArrayIndexOutOfBoundsException before any check.
     */
    public boolean parseData(byte[] data) {
        byte temp;
        // Year offset is the top seven bits of byte 0; the mask drops sign bits that >> copies in
        // from a negative byte. Example: 0x15 gives offset 10.
        mYear = (((data[0] >> 1) & 0x7F) + 2000);
        // Month spans two bytes: bit 0 of byte 0 becomes month bit 3, and bits 7..5 of byte 1
        // become bits 2..0. Example: bytes 0x15, 0x2F give 0x08 | 0x01 = 9, and day 0x2F & 0x1F =
        // 15.
        temp = (byte) (((data[0] << 3) & 0x08) | ((data[1] >> 5) & 0x07));
        mMonth = (temp & 0x0F);
        mDay = (data[1] & 0x1F);
        // Big-endian unsigned 16-bit value: bytes 0x01, 0x02 give 258.
        mExerciseCode = ((((data[2] << 8) & 0xFFFF) | ((data[3] & 0xFF))) & 0xFFFF);
        mDataType = data[4];
        mProtocolVersion = data[5];
        // The count byte is signed, so 0x80 and above give a negative count, which can never equal
        // the non-negative payload length and makes every case return false.
        mItemCount = data[6];
        if (D)
            Log.d(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + "mDay = " + mDay + "mExerciseCode = " + mExerciseCode + "mDataType = " + mDataType + "mProtocolVersion" + mProtocolVersion + "mItemCount = " + mItemCount);
        // The case labels are ApplicationLayer constants compared with the signed type byte; any
        // other value reaches the final return false.
        switch (mDataType) {
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                if (mProtocolVersion != 1) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                // The payload length must match exactly: three begin items need 7 + 3 * 3 = 16
                // bytes, and a count of zero needs exactly the 7 header bytes and adds nothing.
                if (data.length - EXERCISE_HEADER_LENGTH != EXERCISE_ITEM_BEGIN_LENGTH * mItemCount) {
                    return false;
                }
                for (int i = 0; i < mItemCount; i++) {
                    byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
                    // Item i starts at 7 + i * item size; copying the slice lets each item parser
                    // index from 0.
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
                // Two heart-rate items need 7 + 2 * 5 = 17 bytes in total.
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
        // Unknown data type; the header fields have still been updated by this call.
        return false;
    }

    private void parseBeginData(byte[] data) {
        int mMinute, mSecond;
        int temp;
        if (D) Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(data));
        // Minute is a big-endian unsigned 16-bit count and can exceed 59: 0x01, 0x2C gives 300.
        // Second is one unsigned byte.
        temp = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        mMinute = temp;
        mSecond = data[2] & 0xFF;
        // The date comes from the header fields set earlier in the same parseData call.
        BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
        beginBeans.add(beginBean);
        if (D) Log.d(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond);
    }

    private void parseEndData(byte[] data) {
        int mMinute, mSecond;
        int temp;
        // Same layout and decoding as a begin item.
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
        // Step and distance are single unsigned bytes (0 to 255), while the flag stays signed.
        // Calories below are big-endian 16-bit, so 0x00, 0xC8 gives 200.
        mStep = data[4] & 0xFF;
        mDistance = data[5] & 0xFF;
        mCalories = (((data[6] << 8) & 0xFFFF) | (data[7] & 0xFF)) & 0xFFFF;
        SportInfoBean sportInfoBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
        sportInfoBeans.add(sportInfoBean);
        if (D)
            Log.i(TAG, "mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mStep = " + mStep + ",mDistance = " + mDistance + ",mCalories = " + mCalories);
    }

    /**
     * Item layout: minute (2 bytes, big-endian), second, then flag and value. Both are passed as
     * raw bytes; HrpBean reads the value unsigned (0 to 255).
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
     * Header getters report the latest parseData call or setter, whichever ran last.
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
     * Returns the internal list itself, so the caller sees beans added by later parseData calls,
     * and its own edits change this object's list.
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
