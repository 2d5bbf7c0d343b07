/*
 * Decodes one outdoor-cycling exercise packet from the band into lists of beans. parseData reads a
 * 7-byte header (packed date, exercise code, data type, protocol version, item count), checks that
 * the remaining bytes are exactly the item count times the fixed item size for that type, and then
 * hands each fixed-size slice to one of four private item parsers. Every bean is stamped with the
 * header's year, month and day, so the header must be decoded before any item. The lists only ever
 * grow: each successful call appends to them, and nothing in this class clears them.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Function：户外骑车运动数据包
 */

public class ExerciseOutdoorCyclePacket {
    private static final String TAG = "OutdoorCyclePacket";
    /**
     * Gates only the header log in parseData; the coordinate logs in parsePointData are written
     * regardless of this flag.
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
    //存储运动心率、速度数据对象集合
    private List<HrpBean> hrpBeans = new ArrayList<>();

    public ExerciseOutdoorCyclePacket() {

    }

    /**
     * Returns true only when the type is known, the protocol version is 1 and the length matches;
     * any other case returns false without adding beans. The header fields are overwritten before
     * any check, so even a rejected packet leaves its date and type behind. body must hold at
     * least the 7 header bytes, or the header reads throw.
     */
    public boolean parseData(byte[] body) {
        // The date is bit-packed across two bytes: the year is the top seven bits of byte 0 plus
        // 2000 (so 2000 to 2127), the month is byte 0's low bit followed by the top three bits of
        // byte 1, and the day is the low five bits of byte 1.
        mYear = ((body[0] >> 1) & 0x7f) + 2000;
        mMonth = (((body[0] << 3) & 0x08) | ((body[1] >> 5) & 0x07)) & 0x0f;
        mDay = (body[1]) & 0x1f;
        // Big-endian 16-bit unsigned value from bytes 2 and 3; for example 0x01,0x02 gives 258.
        mExerciseCode = ((body[2] << 8) & 0xffff) | (body[3] & 0xff);
        mExerciseCode &= 0xffff;
        mDataType = body[4];
        mProtocolVersion = body[5];
        // Read as a signed byte, so a count with the top bit set is negative; the length checks
        // below then never match and the packet is rejected.
        mItemCount = body[6];
        if (D) {
            Log.d(TAG, "mYear = " + mYear + ",mMonth = " + mMonth + "mDay = " + mDay + "mExerciseCode = " + mExerciseCode
                    + "mDataType = " + mDataType + "mProtocolVersion" + mProtocolVersion + "mItemCount = " + mItemCount);
        }
        byte[] itemData;
        // The data type picks both the item size and the item parser; any type other than these
        // four falls to default and returns false.
        switch (mDataType) {
            //运动开始时间
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN: {
                if (mProtocolVersion == 1) {
                    // The payload must be an exact multiple of the item size, with no trailing
                    // bytes. For example, two begin items need 7 + 2*3 = 13 bytes; a 12- or
                    // 14-byte body is rejected.
                    if ((body.length - EXERCISE_HEADER_LENGTH) != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
                        // Item i starts right after the header at 7 + i*3, so item 1 covers bytes
                        // 10 to 12.
                        System.arraycopy(body, i * EXERCISE_ITEM_BEGIN_LENGTH + EXERCISE_HEADER_LENGTH, itemData, 0, EXERCISE_ITEM_BEGIN_LENGTH);
                        parseBeginData(itemData);
                    }
                } else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                // A count of 0 with a body of exactly 7 bytes reaches here and returns true
                // without adding anything.
                return true;

            }
            //运动结束时间
            case ApplicationLayer.PARAM_EXERCISE_DATA_END: {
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
                if (mProtocolVersion == 1) {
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
            default:
                return false;

        }
    }


    //解析运动开始时间
    private void parseBeginData(byte[] itemData) {
        // Each begin item is a 16-bit big-endian minute value followed by one unsigned seconds
        // byte. The date comes from the header of the packet being parsed.
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        BeginBean beginBean = new BeginBean(mYear, mMonth, mDay, mMinute, mSecond);
        beginBeans.add(beginBean);
    }

    //解析运动结束时间
    private void parseEndData(byte[] itemData) {
        // End items have the same 3-byte layout as begin items and go to the end list.
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        EndBean endBean = new EndBean(mYear, mMonth, mDay, mMinute, mSecond);
        endBeans.add(endBean);
    }

    //解析运动点数据
    private void parsePointData(byte[] itemData) {
        // A point item is 15 bytes: minute (0-1), second (2), flag (3), latitude (4-7), longitude
        // (8-11), altitude (12-13) and speed (14).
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
        // Holds the character code, so the log prints 78 or 83 rather than a letter. Bit 7 of byte
        // 5 selects the hemisphere.
        mLatDirection = (itemData[5] & 0x80) == 0 ? 'N' : 'S';
        mLatMinHig = (itemData[5] & 0x7e) >> 1;
        mLatMinLow = ((itemData[5] & 0x01) << 16) | ((itemData[6] & 0xff) << 8) | (itemData[7] & 0xff);
        // Minutes are a 6-bit whole part plus a 17-bit fraction in units of 1/100000 minute,
        // converted to degrees. For example, degree byte 22 with byte 5 = 0x3C (whole 30, low bit
        // 0) and bytes 6-7 = 0 gives 30/60 = 0.5, so latitude is 22.5.
        double mLatMin = (mLatMinHig + mLatMinLow / 100000.0d) / 60.0d;
        // Rounds the degree value half-up to 6 decimal places before it is stored.
        mLat = new BigDecimal(mLatDegree + mLatMin).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        // A south latitude is negated, so byte 5 = 0xBC in the example above gives -22.5.
        mLat = mLatDirection == 'N' ? mLat : mLat * (-1);

        Log.e(TAG, "MapLocaion:LatDirection = " + mLatDirection + ",LatDegree = " + mLatDegree + ",LatMinHig = " + mLatMinHig + ",LatMinLow = " + mLatMinLow);

        //经度
        double mLon = 0;
        int mLonDirection = 0;
        double mLonDegree;
        double mLonMinHig;
        double mLonMinLow;
        mLonDegree = itemData[8] & 0xff;
        // Longitude uses the same layout as latitude in bytes 8-11, with bit 7 of byte 9 choosing
        // E or W. West values are negated below.
        mLonDirection = (itemData[9] & 0x80) == 0 ? 'E' : 'W';
        mLonMinHig = (itemData[9] & 0x7e) >> 1;
        mLonMinLow = ((itemData[9] & 0x01) << 16) | ((itemData[10] & 0xff) << 8) | (itemData[11] & 0xff);
        double mLonMin = (mLonMinLow / 100000.0d + mLonMinHig) / 60.0d;
        mLon = new BigDecimal(mLonDegree + mLonMin).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        mLon = mLonDirection == 'E' ? mLon : mLon * (-1);
        Log.e(TAG, "MapLocation:LonDirection = " + mLonDirection + ",LonDegree = " + mLonDegree + ",LonMinHig = " + mLonMinHig + ",LonMinLow = " + mLonMinLow);

        // Altitude is unsigned 16-bit big-endian (0 to 65535), and speed is one unsigned byte (0
        // to 255).
        int mAltitude = (itemData[12] << 8 | (itemData[13] & 0xff)) & 0xffff;
        int mSpeed = itemData[14] & 0xff;
        // The constructor takes longitude before latitude.
        PointBean pointBean = new PointBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mLon, mLat, mAltitude, mSpeed);
        pointBeans.add(pointBean);
    }

    //解析心率、速度数据
    private void parseHrpData(byte[] itemData) {
        // Bytes 0-3 match the point layout (minute, second, flag); byte 4 carries the heart rate.
        int mMinute = ((itemData[0] << 8) & 0xffff | (itemData[1] & 0xff)) & 0xffff;
        int mSecond = itemData[2] & 0xff;
        byte mFlag = itemData[3];
        // Heart rate is passed as the raw byte; HrpBean masks it to 0..255.
        byte mHeartRate = itemData[4];
        HrpBean hrpBean = new HrpBean(mYear, mMonth, mDay, mMinute, mSecond, mFlag, mHeartRate);
        hrpBeans.add(hrpBean);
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
     * Each list getter returns the live list that parseData appends to, not a snapshot.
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

    public List<HrpBean> getHrpBeans() {
        return hrpBeans;
    }
}
