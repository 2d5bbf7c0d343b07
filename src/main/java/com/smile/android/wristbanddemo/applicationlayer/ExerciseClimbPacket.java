/*
 * Decodes one binary exercise packet into date-stamped item beans, including position points.
 * parseData unpacks a 7-byte header (date bits, exercise code, data type, protocol version, item
 * count). It rejects the packet unless the version is 1 and the payload after the header is
 * exactly the item count times the item size for that type. Each item is then copied out and
 * passed to one of five parsers. Every parser reads a big-endian minute count and a second,
 * decodes its remaining fields, stamps the header date and appends a bean to its own list. Point
 * items add a latitude and longitude built from degrees and fractional minutes, plus altitude and
 * speed.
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
 * Header fields are replaced on every parseData call, even one that returns false, but the lists
 * are only appended to. Reusing an instance for several packets keeps items from all of them, each
 * carrying the date of its own packet.
 */
public class ExerciseClimbPacket {
    private static final boolean D = true;
    private static final String TAG = "ExerciseClimbPacket";

    // 如下各个常量，是在计算各个协议长度的固定部分的长度值
    private static final int EXERCISE_HEADER_LENGTH = 7;
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    /**
     * A point item is 3 time bytes, 1 flag, 4 latitude bytes, 4 longitude bytes, 2 altitude bytes
     * and 1 speed byte.
     */
    private static final int EXERCISE_ITEM_POINT_LENGTH = 15;// 解析经纬度的固定长度
    private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;

    /**
     * 表明是，开始，中间，结束，心率
     */
    private byte mDataType = 0;
    private int mExerciseCode = 0;
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    /**
     * 协议的版本号
     */
    private byte mProtocolVersion;
    private int mItemCount = 0;

    private List<BeginBean> beginBeans;
    private List<EndBean> endBeans;
    private List<PointBean> pointBeans;
    private List<SportInfoBean> sportInfoBeans;
    private List<HrpBean> hrpBeans;

    public ExerciseClimbPacket() {
        beginBeans = new ArrayList<>();
        endBeans = new ArrayList<>();
        pointBeans = new ArrayList<>();
        sportInfoBeans = new ArrayList<>();
        hrpBeans = new ArrayList<>();
    }

    /**
     * Reads data[0] to data[6] before any length check, so input under 7 bytes throws
     * ArrayIndexOutOfBoundsException. Returns true only for a handled type, version 1 and an exact
     * length; items are appended in packet order.
     */
    public boolean parseData(byte[] data) {
        // Header: packed date, exercise code, data type, protocol version, item count
        mYear = ((data[0] >> 1) & 0x7F) + 2000;
        // Bit 0 of data[0] becomes bit 3 and the top three bits of data[1] become bits 2 to 0. For
        // example, 0x31, 0x45 gives month 8 | 2 = 10 and day 5.
        mMonth = ((((data[0] << 3) & 0x8) | ((data[1] >> 5) & 0x7)) & 0xF);
        mDay = (data[1] & 0x1F);
        // Unsigned big-endian, 0 to 65535; 0x01, 0xF4 gives 500.
        mExerciseCode = (((data[2] << 8) & 0xFFFF) | (data[3] & 0xFF)) & 0xFFFF;
        mDataType = data[4];
        mProtocolVersion = data[5];
        // Signed byte, so 0x80 or more becomes negative and fails every length check below, which
        // caps the accepted count at 127.
        mItemCount = data[6];

        Log.w(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + ",mDay = " + mDay + ",mExerciseCode = "
                + mExerciseCode + ",mDataType = " + mDataType + ",mProtocolVersion" + mProtocolVersion
                + ",mItemCount = " + mItemCount);
        switch (mDataType) {
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN");
                if (mProtocolVersion != 0x01) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = "
                            + mProtocolVersion);
                    return false;
                }
                if ((data.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
                    return false;
                }

                for (int i = 0; i < mItemCount; i++) {
                    byte[] tempData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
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
            case ApplicationLayer.PARAM_EXERCISE_DATA_POINT:
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_POINT");
                if (mProtocolVersion != 0x01) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_POINT,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                // Three points need 7 + 3 * 15 = 52 bytes; a count of 0 with exactly 7 bytes
                // returns true and adds nothing.
                if ((data.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_POINT_LENGTH) {
                    return false;
                }

                for (int i = 0; i < mItemCount; i++) {
                    byte[] tempData = new byte[EXERCISE_ITEM_POINT_LENGTH];
                    // Point i starts at 7 + i * 15, so the second one spans bytes 22 to 36.
                    System.arraycopy(data, EXERCISE_HEADER_LENGTH + i * EXERCISE_ITEM_POINT_LENGTH, tempData, 0,
                            EXERCISE_ITEM_POINT_LENGTH);

                    parsePointData(tempData);
                }
                return true;
            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_HRP");
                if (mProtocolVersion != 0x01) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = "
                            + mProtocolVersion);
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
            case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
                Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO");
                if (mProtocolVersion != 0x01) {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = "
                            + mProtocolVersion);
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
            default:
                Log.d(TAG, "mDataType != all");
                return false;
        }
    }

    private void parseBeginData(byte[] data) {
        // 运动开始，只包含时间戳，没有经纬度，高度，速度等信息。
        int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        int mSecond = data[2] & 0xFF;

        Log.w(TAG, "parseBeginData,mMinute = " + mMinute + ",mSecond = " + mSecond);

        BeginBean addBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
        beginBeans.add(addBean);
    }

    private void parseEndData(byte[] data) {
        // 运动结束，只包含时间戳，没有经纬度，高度，速度等信息。
        int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        int mSecond = data[2] & 0xFF;

        Log.w(TAG, "parseEndData,mMinute = " + mMinute + ",mSecond = " + mSecond);

        EndBean addBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
        endBeans.add(addBean);
    }

    /**
     * The four-byte latitude and longitude blocks share one layout, decoded separately below.
     */
    private void parsePointData(byte[] data) {
        // 解析经纬度：
        int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        int mSecond = data[2] & 0xFF;
        byte mFlag = data[3];

        // Bytes 4 to 7 hold, in order: an unsigned whole-degree byte; in data[5], a hemisphere bit
        // (bit 7) and six bits of whole minutes (bits 6 to 1, 0 to 63); then a 17-bit minute
        // fraction made of bit 0 of data[5] followed by all of data[6] and data[7].
        double LatDegree = data[4] & 0xFF;
        // The hemisphere letter is held in an int and only compared with 'N' below.
        int LatDirection = (data[5] & 0x80) == 0 ? 'N' : 'S';
        double LatMinHig = (data[5] & 0x7E) >> 1;
        double LatMinLow = ((data[5] & 0x01) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);

        // Dividing the fraction by 100000 treats it as hundred-thousandths of a minute. Example:
        // degree 22, data[5] = 0x3C (north, 30 minutes, fraction high bit 0), data[6..7] = 0x00,
        // 0x32 (fraction 50) gives 22 + (30 + 50 / 100000) / 60 = 22.50000833, rounded below to
        // 22.500008.
        double mLat = LatDegree + (LatMinHig + LatMinLow / 100000L) / 60L;
        // Rounds half-up to six decimals before the sign is applied, so a south value mirrors the
        // matching north one exactly.
        mLat = new BigDecimal(mLat).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        mLat = (LatDirection == 'N') ? mLat : -mLat;
        Log.w(TAG, "parsePointData:LatDirection = " + LatDirection + ",LatDegree = " + LatDegree + ",LatMinHig = "
                + LatMinHig + ",LatMinLow = " + LatMinLow + ",mLat = " + mLat);

        // Longitude repeats the latitude layout in bytes 8 to 11, with bit 7 of data[9] choosing E
        // or W; the unsigned degree byte covers 0 to 255.
        double LonDegree = data[8] & 0xFF;
        int LonDirection = (data[9] & 0x80) == 0 ? 'E' : 'W';
        double LonMinHig = (data[9] & 0x7E) >> 1;
        double LonMinLow = ((data[9] & 0x01) << 16) | ((data[10] & 0xFF) << 8) | (data[11] & 0xFF);

        // Same value as the latitude formula, with the two minute terms added in the other order.
        double mLon = LonDegree + (double)(LonMinLow / 100000L + LonMinHig) / 60L;
        mLon = new BigDecimal(mLon).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        mLon = (LonDirection == 'E') ? mLon : -mLon;
        Log.w(TAG, "parsePointData:LonDirection = " + LonDirection + ",LonDegree = " + LonDegree + ",LonMinHig = "
                + LonMinHig + ",LonMinLow = " + LonMinLow + ",mLon = " + mLon);

        // 高度信息
        int mAltitude = ((data[12] << 8) | (data[13] & 0xFF)) & 0xFFFF ;
        // 速度信息
        int mSpeed = data[14] & 0xFF;

        Log.w(TAG, "parsePointData,mMinute = " + mMinute + ",mSecond = " + mSecond + "mAltitude = " + mAltitude +
                ",mSpeed = " + mSpeed);

        // PointBean takes longitude before latitude, so mLon must stay ahead of mLat in this call.
        PointBean addBean = new PointBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mLon, mLat,
                mAltitude, mSpeed);
        pointBeans.add(addBean);
    }

    private void parseHrpData(byte[] data) {
        // Same time layout as the begin, end and point items.
        int mMinute = (((data[0] << 8) & 0xFFFF) | (data[1] & 0xFF)) & 0xFFFF;
        int mSecond = data[2] & 0xFF;
        // Reserved and heart rate are passed as raw bytes; HrpBean reads the rate unsigned.
        byte Reserved = data[3];
        byte mHr = data[4];

        HrpBean addBean =  new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, Reserved, mHr);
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

        SportInfoBean addBean = new SportInfoBean(mYear, mMonth, mDay, mMinute, mSecond,
                mFlag, mStep, mDistance, mCalories);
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
     * These getters return the live lists rather than copies, so a caller's edits change this
     * packet's contents.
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
