/*
 * Decodes one exercise record from a byte array into lists of begin, end, sport-info and
 * heart-rate beans. parseData first reads a seven-byte header that holds a packed date, an
 * exercise code, a data type, a protocol version and an item count. It then checks that the rest
 * of the array is exactly that many fixed-size items of the chosen type, and hands each item slice
 * to a private parser. Those parsers stamp every bean with the year, month and day just decoded
 * from the header, so the header must be read before any item. The four lists are never cleared,
 * so repeated calls on one instance keep appending.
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
 * 名       称：ExerciseRunNoGpsPacket.java
 * 功       能：无gps的跑步数据解析
 ****************************************************************************/
public class ExerciseRunNoGpsPacket {


    private static final String TAG = "ExerciseRunNoGpsPacket";
    /**
     * D is a constant true, so each if (D) log call below always runs.
     */
    private static final boolean D = true;

    /**
     * These sizes are in bytes. The header is seven bytes and each item type has its own fixed
     * length, which is used both for the total-length check and for slicing items out of the
     * array.
     */
    private static final int EXERCISE_HEADER_LENGTH = 7;
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;
    private static final int EXERCISE_ITEM_POINT_LENGTH = 15;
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
     * There is one list per item type. A successful parseData call adds only to the list picked by
     * the header's data type.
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
        // Month takes bit 0 of byte 0 as its high bit (value 8) and the top three bits of byte 1
        // as its low bits. The year above is the top seven bits of byte 0 plus 2000. Example: if
        // byte 0 ends in 1 and byte 1 is 0x45, month is 8 | 2 = 10, and the day below is 0x45 &
        // 0x1f = 5. The array must hold at least seven bytes, or these header reads throw
        // ArrayIndexOutOfBoundsException.
        mMonth = ((data[0] << 3 & 0x8) | (data[1] >> 5 & 0x07)) & 0x0f;
        mDay = data[1] & 0x1f;

        //exercise code
        mExerciseCode = (((data[2] << 8) & 0xffff) | (data[3] & 0xff)) & 0xffff;
        // The exercise code above is a big-endian unsigned 16-bit value; for example, 0x12, 0x34
        // gives 4660. It is only stored for its getter and plays no part in parsing. The data type
        // chooses the item layout in the switch below.
        mDataType = data[4];
        // Every branch below accepts only version 1.
        mProtocolVersion = data[5];
        // The item count read here must match the payload length exactly for the parse to succeed.
        mItemCount = data[6];

        if (D) {
            Log.w(TAG, "mYear = " + mYear + 
                  ",mMonth = " + mMonth + 
                  ",mDay = "    + mDay +
                    ",mExerciseCode = "    + mExerciseCode +
                    ",mDataType = "        + mDataType + 
                    ",mProtocolVersion"   + mProtocolVersion +
                  ",mItemCount = "       + mItemCount);
        }

        // Any other type returns false and adds no beans.
        switch (mDataType) {

            //运动信息
            case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
                if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO");
                if (mProtocolVersion == 1) {
                    // The payload after the header must be exactly count times item size; for
                    // example, two sport-info items need 7 + 2 × 8 = 23 bytes. Because this check
                    // runs before the loop, a bad length adds no beans, although the header fields
                    // above are already overwritten. A count of zero with a bare seven-byte header
                    // passes and returns true with nothing added.
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_SPORT_INFO_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
                        // Item i starts at 7 + i × item length. A fresh copy is handed to the item
                        // parser so it can index from zero.
                        System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_SPORT_INFO_LENGTH,
                                itemData, 0, EXERCISE_ITEM_SPORT_INFO_LENGTH);
                        parseExerciseParamData(itemData);
                    }
                } else {
                    // An unsupported version returns false before any item is read.
                    Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol"
                            + " = " + mProtocolVersion);
                    return false;
                }
                break;

            // End items are three bytes each, so three items need 7 + 9 = 16 bytes.
            case ApplicationLayer.PARAM_EXERCISE_DATA_END:
                if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_END");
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

            // Begin items use the same three-byte minute-and-second layout as end items.
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN");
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

            // Heart-rate items are five bytes each, so four items need 7 + 20 = 27 bytes.
            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
                if (D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_HRP");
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
                if (D) Log.d(TAG, "mDataType != all");
                return false;
        }
        // True means the type and version were recognised and every item was parsed into its list.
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

        //minute num
        int mMinute = (((data[0] << 8) & 0xffff) | ((data[1]) & 0xff)) & 0xffff;
        // The minute above is a big-endian unsigned 16-bit value; for example, 0x01, 0x2C gives
        // 300. The second is the third byte read as 0 to 255.
        int mSecond = data[2] & 0xff;
        if (D) {
            Log.w(TAG, "parseBeginData,mMinute = " + mMinute +
                    ",mSecond = "    + mSecond);
        }
        // The bean pairs this minute and second with the date fields from the current parseData
        // header.
        BeginBean beginBean = new BeginBean(mYear, mMonth, mDay,  mMinute, mSecond) ;
        beginBeans.add(beginBean);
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
        // Uses the same three-byte decoding as begin items, but the bean goes to the end list.
        int mSecond = data[2] & 0xff;

        if (D) {
            Log.w(TAG, "parseEndData,mMinute = " + mMinute +
                    ",mSecond = "    + mSecond);
        }
        EndBean endBean = new EndBean(mYear, mMonth, mDay,  mMinute, mSecond) ;
        endBeans.add(endBean);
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
        // Minute and second decode as in parseBeginData. Unlike the other item parsers, this one
        // writes no log.
        int mSecond = data[2] & 0xff;
        // The flag and heart-rate value are passed as raw bytes; HrpBean masks the value with
        // 0xff to get the unsigned number.
        byte mFlag = data[3];
        byte mHrpValue = data[4];
        HrpBean hrpBean = new HrpBean(mYear, mMonth, mDay,  mMinute, mSecond,mFlag,mHrpValue) ;
        hrpBeans.add(hrpBean);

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

        // Logs a hex dump of the eight-byte slice, for comparing the raw bytes with the decoded
        // values below.
        if (D) Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(data));
        //minute num
        int mMinute = (((data[0] << 8) & 0xffff) | ((data[1]) & 0xff)) & 0xffff;
        int mSecond = data[2] & 0xff;
        byte mFlag = data[3];
        // Step and distance are single unsigned bytes, so each ranges from 0 to 255. The flag
        // stays a raw signed byte.
        int mStep = data[4] & 0xff;
        int mDistance = data[5] & 0xff;
        // Calories are bytes 6 and 7 read as a big-endian unsigned value; for example, 0x01, 0x00
        // gives 256.
        int mCalories = (((data[6] << 8) & 0xffff) | ((data[7]) & 0xff)) & 0xffff;
        if (D) {
            Log.w(TAG, "parsePointData:mMinute = " + mMinute +
                    ",mSecond = " + mSecond + 
                    ",mFlag = " + mFlag + 
                    ",mStep = " + mStep + 
                    "mDistance = " + mDistance +
                    ",mCalories = " + mCalories
            );
        }
        SportInfoBean sportInfoBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
        sportInfoBeans.add(sportInfoBean);
    }

    /**
     * These accessors expose the last decoded header. The setters change only these fields, not
     * beans already built, and the next parseData call overwrites them.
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
     * Returns the internal list itself, so callers see later additions and any change they make
     * alters this object's list.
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
