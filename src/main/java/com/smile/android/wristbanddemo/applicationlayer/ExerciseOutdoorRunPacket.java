/*
 * Decodes one outdoor-running exercise packet into lists of beans, using the same 7-byte header
 * and exact-length rule as the cycling packet plus a fifth item type for 8-byte sport-info
 * records. parseData decodes the header, checks that the payload equals the item count times the
 * item size for the declared type, and slices the body into items. Each private parser builds one
 * bean stamped with the header date and appends it to its list. Results build up across calls,
 * because only the header fields are replaced each time and nothing in this class clears the
 * lists. Most steps are logged at warning level without any flag check.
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

/**
 * Function：户外跑步运动数据包
 */

public class ExerciseOutdoorRunPacket {
    private static final String TAG = "ExerciseOutdoorRunPacket";
    /**
     * Not consulted anywhere in this class; every log call here is unconditional.
     */
    private static final boolean D = true;
    //手表一包固定字节长度，api协议定义的
    private static final int EXERCISE_HEADER_LENGTH = 7;
    //运动开始时间数据长度
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    //运动结束时间数据长度
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    //运动点数据长度
    private static final int EXERCISE_ITEM_POINT_LENGTH = 15;
    //运动数据中的运动信息数据长度
    private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
    //心率、速度数据长度
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;
    //包含的数据类型，api协议定义的
    private byte mDataType = 0x00;
    //运动类型
    private int mExerciseCode = 0x00;//0~65535
    //日期年，整型
    private int mYear = 0x00;
    //日期月，整型 1-12
    private int mMonth = 0x00;
    //日期日，整型 1-31
    private int mDay = 0x00;
    //数据包中的item个数，相应类型的个数
    private int mItemCount = 0x00;
    //协议版本
    private byte mProtocolVersion;
    //存储运动开始时间数据对象集合
    private List<BeginBean> beginBeans = new ArrayList<>();
    //存储运动结束时间数据对象集合
    private List<EndBean> endBeans = new ArrayList<>();
    //存储运动点数据对象集合
    private List<PointBean> pointBeans = new ArrayList<>();
    //存储运动信息数据对象集合
    private List<SportInfoBean> sportInfoBeans = new ArrayList<>();
    //存储运动心率、速度数据对象集合
    private List<HrpBean> hrpBeans = new ArrayList<>();

    public ExerciseOutdoorRunPacket() {

    }

    /**
     * Returns true only for a known type with protocol version 1 and an exact length match;
     * otherwise it returns false and adds nothing, though the header fields have already been
     * replaced by then. body shorter than 7 bytes makes the header reads throw.
     */
    public boolean parseData(byte[] body) {
        // Packed date: the top seven bits of byte 0 plus 2000 give the year; byte 0's low bit
        // followed by the top three bits of byte 1 give the month (4 bits); the low five bits of
        // byte 1 give the day.
        mYear = ((body[0] >> 1) & 0x7f) + 2000;
        mMonth = (((body[0] << 3) & 0x08) | ((body[1] >> 5) & 0x07)) & 0x0f;
        mDay = (body[1]) & 0x1f;
        // Big-endian unsigned 16-bit exercise code from bytes 2 and 3.
        mExerciseCode = ((body[2] << 8) & 0xffff) | (body[3] & 0xff);
        mExerciseCode &= 0xffff;
        mDataType = body[4];
        mProtocolVersion = body[5];
        // A signed byte read; values with the top bit set become negative, and a negative count
        // can never satisfy the length checks, so such packets return false.
        mItemCount = body[6];
        Log.w(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + ",mDay = " + mDay + ",mExerciseCode = " + mExerciseCode
                + ",mDataType = " + mDataType + ",mProtocolVersion" + mProtocolVersion + ",mItemCount = " + mItemCount);
        byte[] itemData;
        // Five data types are handled, one more than the cycling packet: sport-info items are only
        // decoded here.
        switch (mDataType) {
            //运动开始时间
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN: {
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN");
                if (mProtocolVersion == 1) {
                    // Payload length must equal count times item size exactly. For example, three
                    // begin items need 7 + 9 = 16 bytes.
                    if ((body.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
                        // Item i is copied from offset 7 + i*3 into a fresh 3-byte array, so each
                        // parser sees indices starting at 0.
                        System.arraycopy(body, i * EXERCISE_ITEM_BEGIN_LENGTH + EXERCISE_HEADER_LENGTH, itemData, 0, EXERCISE_ITEM_BEGIN_LENGTH);
                        parseBeginData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                // An empty packet (count 0, 7-byte body) also returns true, leaving the lists
                // unchanged.
                return true;

            }
            //运动结束时间
            case ApplicationLayer.PARAM_EXERCISE_DATA_END: {
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_END");
                if (mProtocolVersion == 1) {
                    if ((body.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_END_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        itemData = new byte[EXERCISE_ITEM_END_LENGTH];
                        System.arraycopy(body, i * EXERCISE_ITEM_END_LENGTH + EXERCISE_HEADER_LENGTH, itemData, 0, EXERCISE_ITEM_END_LENGTH);
                        parseEndData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                return true;
            }
            //运动点
            case ApplicationLayer.PARAM_EXERCISE_DATA_POINT: {
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_POINT");
                if (mProtocolVersion == 1) {
                    // Point items are 15 bytes, so two points need a body of 7 + 30 = 37 bytes.
                    if ((body.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_POINT_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        itemData = new byte[EXERCISE_ITEM_POINT_LENGTH];
                        System.arraycopy(body, i * EXERCISE_ITEM_POINT_LENGTH + EXERCISE_HEADER_LENGTH, itemData, 0, EXERCISE_ITEM_POINT_LENGTH);
                        parsePointData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_POINT,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                return true;
            }
            //心率与速度
            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP: {
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_HRP");
                if (mProtocolVersion == 1) {
                    if ((body.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_HRP_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
                        System.arraycopy(body, i * EXERCISE_ITEM_HRP_LENGTH + EXERCISE_HEADER_LENGTH, itemData, 0, EXERCISE_ITEM_HRP_LENGTH);
                        parseHrpData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                return true;
            }
            //运动信息
            case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO");
                if (mProtocolVersion == 1) {
                    // Sport-info items are 8 bytes each; for example, four items need 7 + 32 = 39
                    // bytes.
                    if ((body.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_SPORT_INFO_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
                        System.arraycopy(body, i * EXERCISE_ITEM_SPORT_INFO_LENGTH + EXERCISE_HEADER_LENGTH, itemData, 0, EXERCISE_ITEM_SPORT_INFO_LENGTH);
                        parseExerciseParamData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                return true;
            default:
                // Reached for any unrecognised type byte; the packet is rejected after the header
                // fields have been set.
                Log.d(TAG, "mDataType != all");
                return false;

        }
    }


    //解析运动开始时间
    private void parseBeginData(byte[] itemData) {
        // The first two bytes form a big-endian 16-bit minute value (0 to 65535); byte 2 is the
        // unsigned second.
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        Log.w(TAG, "parseBeginData,mMinute = " + mMinute + ",mSecond = " + mSecond);
        BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
        beginBeans.add(beginBean);
    }

    //解析运动结束时间
    private void parseEndData(byte[] itemData) {
        // Same 3-byte layout as the begin item; the result goes to the end list.
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        Log.w(TAG, "parseEndData,mMinute = " + mMinute + ",mSecond = " + mSecond);
        EndBean endBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
        endBeans.add(endBean);
    }

    //解析运动点数据
    private void parsePointData(byte[] itemData) {
        // Point layout: minute (0-1), second (2), flag (3), latitude (4-7), longitude (8-11),
        // altitude (12-13), speed (14).
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        byte mFlag = itemData[3];
        //纬度
        double mLat = 0;
        int mLatDirection = 0;
        double mLatDegree;
        double mLatMinHig;
        double mLatMinLow;
        mLatDegree = itemData[4] & 0xff;
        // Stored as the char code in an int, so the logs show 78 or 83. Bit 7 of byte 5 selects
        // south.
        mLatDirection = (itemData[5] & 0x80) == 0 ? 'N' : 'S';
        mLatMinHig = (itemData[5] & 0x7e) >> 1;
        mLatMinLow = ((itemData[5] & 0x01) << 16) | ((itemData[6] & 0xff) << 8) | (itemData[7] & 0xff);
        // Six bits of whole minutes plus a 17-bit fraction counted in 1/100000 minute, divided by
        // 60 to give degrees. For example, byte 4 = 10, byte 5 = 0x3C and bytes 6-7 = 0 give 10 +
        // 30/60 = 10.5.
        double mLatMin = (mLatMinHig + mLatMinLow / 100000.0d) / 60.0d;
        // BigDecimal rounds half-up to 6 decimal places before converting back to double.
        mLat = new BigDecimal(mLatDegree + mLatMin).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        // South negates the value, so byte 5 = 0xBC in the example gives -10.5.
        mLat = mLatDirection == 'N' ? mLat : mLat * (-1);

        Log.w(TAG, "parsePointData:LatDirection = " + mLatDirection + ",LatDegree = " + mLatDegree + ",LatMinHig = " + mLatMinHig + ",LatMinLow = " + mLatMinLow
                + ",mLat = " + mLat);

        //经度
        double mLon = 0;
        int mLonDirection = 0;
        double mLonDegree;
        double mLonMinHig;
        double mLonMinLow;
        mLonDegree = itemData[8] & 0xff;
        // Longitude repeats the latitude layout in bytes 8-11; bit 7 of byte 9 means west, which
        // is negated below.
        mLonDirection = (itemData[9] & 0x80) == 0 ? 'E' : 'W';
        mLonMinHig = (itemData[9] & 0x7e) >> 1;
        mLonMinLow = ((itemData[9] & 0x01) << 16) | ((itemData[10] & 0xff) << 8) | (itemData[11] & 0xff);
        double mLonMin = (mLonMinLow / 100000.0d + mLonMinHig) / 60.0d;
        mLon = new BigDecimal(mLonDegree + mLonMin).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        mLon = mLonDirection == 'E' ? mLon : mLon * (-1);
        Log.w(TAG, "parsePointData:LonDirection = " + mLonDirection + ",LonDegree = " + mLonDegree + ",LonMinHig = " + mLonMinHig + ",LonMinLow = " + mLonMinLow
                + ",mLon = " + mLon);

        // Unsigned 16-bit altitude from bytes 12-13; speed is byte 14, read as 0 to 255.
        int mAltitude = (itemData[12] << 8 | (itemData[13] & 0xff)) & 0xffff;
        int mSpeed = itemData[14] & 0xff;
        Log.w(TAG, "parsePointData,mMinute = " + mMinute + ",mSecond = " + mSecond + "mAltitude = " + mAltitude + ",mSpeed = " + mSpeed);
        // PointBean receives longitude before latitude.
        PointBean pointBean = new PointBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mLon, mLat, mAltitude, mSpeed);
        pointBeans.add(pointBean);
    }

    //解析心率、速度数据
    private void parseHrpData(byte[] itemData) {
        // Shares the minute/second/flag prefix with point items; byte 4 is the heart rate.
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        byte mFlag = itemData[3];
        // Heart rate is passed as the raw byte; HrpBean masks it to 0..255.
        byte mHeartRate = itemData[4];
        HrpBean hrpBean = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mHeartRate);
        hrpBeans.add(hrpBean);
    }

    //解析运动信息数据
    private void parseExerciseParamData(byte[] itemData) {
        Log.d(TAG, "itemData = " + StringByteTrans.byte2HexStr(itemData));
        // An 8-byte sport-info item: minute (0-1), second (2), flag (3), then a one-byte step
        // value and a one-byte distance value, each unsigned 0 to 255.
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        byte mFlag = itemData[3];
        int mStep = itemData[4] & 0xff;
        int mDistance = itemData[5] & 0xff;
        // Calories are big-endian unsigned 16-bit from bytes 6-7; for example, 0x01,0x2C gives
        // 300.
        int mCalories = ((itemData[6] << 8) & 0xffff | (itemData[7] & 0xff)) & 0xffff;
        // The message is labelled parsePointData even though it logs a sport-info item.
        Log.w(TAG, "parsePointData:mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mStep = " + mStep + "mDistance = " + mDistance
                + ",mCalories = " + mCalories);
        SportInfoBean sportInfoBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mStep, mDistance, mCalories);
        sportInfoBeans.add(sportInfoBean);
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
     * The list getters hand out the live lists that parseData appends to, so callers see later
     * appends.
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
