/*
 * Turns one tennis exercise record into begin, end, sport-info and heart-rate beans. parseData
 * decodes a seven-byte header (packed date, exercise code, data type, protocol version and item
 * count). It verifies that the remaining bytes form exactly that many fixed-length items of the
 * named type, and passes each item copy to a private parser. Each parser builds its bean from the
 * item bytes plus the header's year, month and day, so the same call must set those fields first.
 * Results accumulate in the four lists across calls because nothing clears them.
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

/***************************************************************************
 * 名       称：ExerciseTennisPacket.java
 * 功       能：网球数据解析
 ****************************************************************************/
public class ExerciseTennisPacket {


    private static final String TAG = "ExerciseTennisPacket";
    /**
     * This is a constant true, so every if (D) logging block in this class executes.
     */
    private static final boolean D = true;

    /**
     * Header and per-item sizes in bytes. They set both the expected array length and the offset
     * of each item.
     */
    private static final int EXERCISE_HEADER_LENGTH = 7;
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;
    private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;



    //data type
    private byte mDataType = 0;
    //exercise code
    private int mExerciseCode = 0;
    //year
    private int mYear = 0;
    //month
    private int mMonth = 0;
    //day
    private int mDay = 0;
    //protocol version
    private byte mProtocolVersion;
    //the number of items
    private int mItemCount = 0;


    /**
     * A successful parseData call adds only to the list that matches the header's data type.
     */
    private List<BeginBean> beginBeans = new ArrayList<>();
    private List<EndBean> endBeans = new ArrayList<>();
    private List<SportInfoBean> sportInfoBeans = new ArrayList<>();
    private List<HrpBean> hrpBeans = new ArrayList<>();



    /**
     * date: 2bytes
     * exercise code : 2bytes
     * data type : 1byte
     * version : 1byte
     * number : 1byte
     *
     * @param data
     */
    public boolean parseData(byte[] data) {

        //accurate to the day
        mYear = (data[0] >> 1 & 0x7f) + 2000;
        // The year above comes from the top seven bits of byte 0 plus 2000. Month joins bit 0 of
        // byte 0, worth 8, with bits 7 to 5 of byte 1. For example, byte 1 = 0xA3 with an even
        // byte 0 gives month 5, and the day below is 0xA3 & 0x1f = 3. An array shorter than seven
        // bytes makes these reads throw.
        mMonth = ((data[0] << 3 & 0x8) | (data[1] >> 5 & 0x07)) & 0x0f;
        mDay = data[1] & 0x1f;

        //exercise code
        mExerciseCode = (((data[2] << 8) & 0xffff) | (data[3] & 0xff)) & 0xffff;
        // The exercise code above is bytes 2 and 3 read as big-endian unsigned; for example, 0x00,
        // 0x07 gives 7. It is kept only for the getter. The type byte picks the switch branch.
        mDataType = data[4];
        // Every branch rejects any version other than 1.
        mProtocolVersion = data[5];
        // The item count decides how many item slices are read and how long the array must be.
        mItemCount = data[6];

        if (D) {
            Log.d(TAG, "mYear = " + mYear + 
                  ",mMonth = " + mMonth + 
                  "mDay = "    + mDay +
                    "mExerciseCode = "    + mExerciseCode +
                    "mDataType = "        + mDataType + 
                    "mProtocolVersion"   + mProtocolVersion +
                  "mItemCount = "       + mItemCount);
        }

        // An unknown type returns false with no beans added.
        switch (mDataType) {

            //运动信息
            case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
                if (mProtocolVersion == 1) {
                    // The required length is the header plus count × 8, so three sport-info items
                    // need 31 bytes. Any other length returns false before a bean is added, but
                    // the header fields stay overwritten. A zero count with only the header
                    // returns true and adds nothing.
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_SPORT_INFO_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
                        // Item i begins at offset 7 + i × item length and is copied into its own
                        // array, so the parsers index from zero.
                        System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_SPORT_INFO_LENGTH,
                                itemData, 0, EXERCISE_ITEM_SPORT_INFO_LENGTH);
                        parseExerciseParamData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol"
                            + " = " + mProtocolVersion);
                    // A wrong version ends the parse with false, and no items are read.
                    return false;
                }
                break;

            case ApplicationLayer.PARAM_EXERCISE_DATA_END:
                // End items are three bytes each, so two items need 7 + 6 = 13 bytes.
                if (mProtocolVersion == 1) {
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_END_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        byte[] itemData = new byte[EXERCISE_ITEM_END_LENGTH];
                        System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_END_LENGTH,
                                itemData, 0, EXERCISE_ITEM_END_LENGTH);
                        parseEndData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;

            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                // Begin items have the same three-byte length as end items.
                if (mProtocolVersion == 1) {
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
                        System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_BEGIN_LENGTH,
                                itemData, 0, EXERCISE_ITEM_BEGIN_LENGTH);
                        parseBeginData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;

            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
                // Heart-rate items are five bytes each, so two of them need 17 bytes.
                if (mProtocolVersion == 1) {
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_HRP_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        byte[] itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
                        System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_HRP_LENGTH,
                                itemData, 0, EXERCISE_ITEM_HRP_LENGTH);
                        parseHrpData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;

            default:
                return false;
        }
        // Reached only when the type and version are recognised and the length matched, after all
        // items were appended.
        return true;
    }

    /**
     * exercise begin data
     * UTC minute : 2bytes
     * UTC second: 1byte
     *
     * @param data
     */
    private void parseBeginData(byte[] data) {

        // Logs the three raw bytes as hex before decoding.
        if (D) Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(data));
        //minute num
        int mMinute = (((data[0] << 8) & 0xffff) | ((data[1]) & 0xff)) & 0xffff;
        // The minute above is big-endian unsigned; for example, 0x00, 0x5A gives 90. The second is
        // byte 2 read as 0 to 255. The bean carries the date from the current header.
        int mSecond = data[2] & 0xff;
        BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
        beginBeans.add(beginBean);

        if (D) Log.d(TAG, "mMinute = " + mMinute +
                ",mSecond = "    + mSecond);
    }

    /**
     * exercise end data
     * UTC minute : 2bytes
     * UTC second: 1byte
     *
     * @param data
     */
    private void parseEndData(byte[] data) {

        //minute num
        int mMinute = (((data[0] << 8) & 0xffff) | ((data[1]) & 0xff)) & 0xffff;
        // Decodes the same way as parseBeginData. The result goes to the end list, and the log is
        // written after the add.
        int mSecond = data[2] & 0xff;
        EndBean endBean =new EndBean(mYear,mMonth,mDay,mMinute,mSecond);
        endBeans.add(endBean);
        if (D) Log.d(TAG, "mMinute = " + mMinute +
                        ",mSecond = " + mSecond
        );
    }

    /**
     * exercise step,distance,calories data
     * minute : 2bytes
     * second : 1byte
     * flag: 1byte
     * step: 1byte
     * distance: 1byte
     * calories: 2bytes
     *
     * @param data
     */
    private void parseExerciseParamData(byte[] data) {

        //minute num
        int mMinute = (((data[0] << 8) & 0xffff) | ((data[1]) & 0xff)) & 0xffff;
        int mSecond = data[2] & 0xff;
        // The flag is kept signed. Step and distance are single unsigned bytes, from 0 to 255.
        byte mFlag = data[3];
        int mStep = data[4] & 0xff;
        int mDistance = data[5] & 0xff;
        // Calories are bytes 6 and 7 read as big-endian; for example, 0x02, 0x10 gives 528.
        int mCalories = (((data[6] << 8) & 0xffff) | ((data[7]) & 0xff)) & 0xffff;
        SportInfoBean sportInfoBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
        sportInfoBeans.add(sportInfoBean);
        if (D) {
            Log.i(TAG, "mMinute = " + mMinute +
                    ",mSecond = " + mSecond + 
                    ",mFlag = " + mFlag + 
                    ",mStep = " + mStep + 
                    ",mDistance = " + mDistance +
                    ",mCalories = " + mCalories
            );
        }
    }

    /**
     * exercise hrp data
     * minute : 2bytes
     * second : 1byte
     * flag: 1byte
     * hrp: 1byte
     *
     * @param data
     */
    private void parseHrpData(byte[] data) {

        //minute num
        int mMinute = (((data[0] << 8) & 0xffff) | ((data[1]) & 0xff)) & 0xffff;
        // Minute and second decode as in the begin parser.
        int mSecond = data[2] & 0xff;
        // The flag and heart-rate value are passed on as raw bytes; HrpBean masks the value with
        // 0xff, so 200 stays 200.
        byte mFlag = data[3];
        byte mHrpValue = data[4];
        HrpBean hrpBean =new HrpBean(mYear,mMonth,mDay, mMinute,mSecond,mFlag,mHrpValue);
        hrpBeans.add(hrpBean);
        if (D) {
            Log.d(TAG, "mMinute = " + mMinute +
                    ",mSecond = " + mSecond + 
                    ",mFlag = " + mFlag + 
                    ",mHrpValue = " + mHrpValue
            );
        }
    }

    /**
     * These getters report the latest header. The setters alter only these fields, leaving built
     * beans unchanged, and the next parseData call overwrites them.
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
     * Returns the field itself, so the caller shares this object's list and sees items added by
     * later calls.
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
