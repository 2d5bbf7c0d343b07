/*
 * Decodes one packed binary exercise-track record of one of four kinds: session start, session
 * end, location fix or a batch of heart-rate samples. Each parse method reads the bytes, sets
 * mDataType and fills only its own result object. The other three result fields stay null, so one
 * parse call per instance leaves exactly one of them set. Fields often straddle byte boundaries,
 * so the parsers mask and shift each byte, using & 0xff to read it as unsigned.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationLayerMapLocationItemPacket {
	private final String TAG = "ApplicationLayerMapLocationItemPacket";
	private final boolean D = true;
	
	/**
	 * Record kind: the raw first byte after parseBeginData or parseEndData, 3004 or 3000 after
	 * parseHrpData, 3003 or 3000 after parseLocationPointData, and 0 until a parser runs.
	 */
	private int mDataType = 0;
	/**
	 * Each of these four result fields is written only by its own parser and otherwise stays null.
	 */
	private beanBegin begin = null;
	private beanEnd end = null;
	private List<beanHrp> listHrp = null;
	private beanLocationPoint locationPoint = null;
	
	public ApplicationLayerMapLocationItemPacket(){
		
	}
	
	/**
	 * Unpacks a start record from indexes 0 through 8. Unlike the end and location parsers it does
	 * not pad short input, so an array under 9 bytes throws ArrayIndexOutOfBoundsException.
	 */
	public void parseBeginData(byte iData[]){
		if ((iData[0] & 0xf1) == 0xf1) {
			mDataType = 3001;
		} else if ((iData[0] & 0xf2) == 0xf2) {
			mDataType = 3002;
		} else {
			mDataType = 3000;
		}
		
		// mDataType ends up as the unsigned first byte (0xF1 gives 241), replacing the value
		// chosen just above.
		mDataType = iData[0] & 0xff;
		
		int mExerciseCode = iData[1] & 0xff;

		// Byte 2 holds the year in its top seven bits (0 to 127) and the month's high bit in bit
		// 0. The & 0x7f clears the sign bits that >> copies in from a negative byte.
		int mYear = (iData[2] >> 1) & 0x7f;
		
		// Month is four bits: bit 0 of byte 2 becomes bit 3, and the top three bits of byte 3 fill
		// bits 2 to 0. For example, byte 2 = 0x23 and byte 3 = 0x4A give year 17, month 8 + 2 = 10
		// and day 0x0A = 10.
		int mMonth = ((iData[2] << 3) | ((iData[3] & 0xff) >> 5)) & 0x0f;
		
		int mDay = iData[3] & 0x1f;
		
		// Minute is twelve bits (0 to 4095): all of byte 4, then the high nibble of byte 5, whose
		// low nibble is the exercise type. For example, 0x05, 0xA3 gives minute 0x05A = 90 and
		// type 3.
		int mMinute = ((iData[4] << 4)|((iData[5] & 0xff) >> 4)) & 0xfff;

		int mExerciseType = iData[5] & 0x0f;
		
		int mPointInterval = iData[6] & 0xff;

		int mHrpInterval = iData[7] & 0xff;

		int mStepInterval = iData[8] & 0xff;
		
		Log.e(TAG,"mDataType = "+mDataType
				+",mExerciseCode = "+mExerciseCode
				+",mYear = "+mYear
				+",mMonth = "+mMonth
				+",mDay = "+mDay
				+",mMinute = "+mMinute
				+",mExerciseType = "+mExerciseType
				+",mPointInterval = "+mPointInterval
				+",mHrpInterval = "+mHrpInterval
				+",mStepInterval = "+mStepInterval);
		
		begin = new beanBegin(mExerciseCode,mExerciseType,mYear,
				mMonth,mDay,mMinute,mPointInterval,mHrpInterval,mStepInterval);
	}
	
	/**
	 * Decoded start-record fields. As a non-static inner class it can only be constructed through
	 * an enclosing packet instance.
	 */
	public class beanBegin{
		private int mExerciseCode;
		private int mExerciseType;
		private int mYear;
		private int mMonth;
		private int mDay;
		private int mMinute;
		int mPointInterval;
		int mHrpInterval;
		int mStepInterval;

		public beanBegin(int mExerciseCode,int mExerciseType,int mYear,
				int mMonth,int mDay,int mMinute,int mPointInterval,int mHrpInterval,int mStepInterval){
			this.mExerciseCode = mExerciseCode;
			this.mExerciseType = mExerciseType;
			this.mYear = mYear;
			this.mMonth = mMonth;
			this.mDay = mDay;
			this.mMinute = mMinute;
			this.mPointInterval = mPointInterval;
			this.mHrpInterval = mHrpInterval;
			this.mStepInterval = mStepInterval;
		}

		public int getmExerciseCode() {
			return mExerciseCode;
		}

		public void setmExerciseCode(int mExerciseCode) {
			this.mExerciseCode = mExerciseCode;
		}
		
		public int getmExerciseType() {
			return mExerciseType;
		}

		public void setmExerciseType(int mExerciseType) {
			this.mExerciseType = mExerciseType;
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

		public int getmMinute() {
			return mMinute;
		}

		public void setmMinute(int mMinute) {
			this.mMinute = mMinute;
		}

		public int getmPointInterval() {
			return mPointInterval;
		}

		public void setmPointInterval(int mPointInterval) {
			this.mPointInterval = mPointInterval;
		}

		public int getmHrpInterval() {
			return mHrpInterval;
		}

		public void setmHrpInterval(int mHrpInterval) {
			this.mHrpInterval = mHrpInterval;
		}

		public int getmStepInterval() {
			return mStepInterval;
		}

		public void setmStepInterval(int mStepInterval) {
			this.mStepInterval = mStepInterval;
		}
		
	}
	
	/**
	 * Unpacks a session-end record. Arrays.copyOf pads input shorter than 14 bytes with zeros into
	 * a new array, so missing trailing fields read as 0 instead of throwing, and the caller's
	 * array is untouched.
	 */
	public void parseEndData(byte iData[]){
		if (iData.length < 14) {
			iData = Arrays.copyOf(iData, 14);
		}
		if ((iData[0] & 0xf1) == 0xf1) {
			mDataType = 3001;
		} else if ((iData[0] & 0xf2) == 0xf2) {
			mDataType = 3002;
		} else {
			mDataType = 3000;
		}
		
		mDataType = iData[0] & 0xff;
		
		int mExerciseCode = iData[1] & 0xff;

		int mYear = (iData[2] >> 1) & 0x7f;
		
		int mMonth = ((iData[2] << 3) | ((iData[3] & 0xff) >> 5)) & 0x0f;
		
		int mDay = iData[3] & 0x1f;
		
		int mMinute = ((iData[4] << 4)|((iData[5] & 0xff) >> 4)) & 0xfff;

		// Steps are twenty bits: byte 6, byte 7, then the high nibble of byte 8. For example,
		// 0x01, 0x23, 0x45 gives 0x01234 = 4660.
		int mTotalSteps = ((iData[6] << 12)|((iData[7] & 0xff) << 4)|((iData[8] & 0xff) >> 4))& 0xfffff;
		
		// Distance is twenty bits: the low nibble of byte 8, then bytes 9 and 10. The mask strips
		// byte 8's high nibble and any sign bits, so 0x45, 0x67, 0x89 gives 0x56789 = 354185.
		int mTotalDistance = ((iData[8] << 16)|((iData[9] & 0xff) << 8)|(iData[10] & 0xff)) & 0xfffff;
		
		// Calories are a 24-bit big-endian value from bytes 11 to 13. Every byte is masked, so no
		// sign bits reach the result.
		int mTotalCalories = ((iData[11] & 0xff) << 16)|((iData[12] & 0xff) << 8)|(iData[13] & 0xff);
		
		Log.e(TAG,"mDataType = "+mDataType
				+",mExerciseCode = "+mExerciseCode
				+",mYear = "+mYear
				+",mMonth = "+mMonth
				+",mDay = "+mDay
				+",mMinute = "+mMinute
				+",mTotalSteps = "+mTotalSteps
				+",mTotalDistance = "+mTotalDistance
				+",mTotalCalories = "+mTotalCalories);
		
		end = new beanEnd(mExerciseCode,mYear,mMonth,mDay,mMinute,
				mTotalSteps,mTotalDistance,mTotalCalories);
	}
	
	public class beanEnd{
		private int mExerciseCode;
		private int mYear;
		private int mMonth;
		private int mDay;
		private int mMinute;
		private int mTotalSteps;
		private int mTotalDistance;
		private int mTotalCalories;

		public beanEnd (int mExerciseCode,int mYear,int mMonth,
				int mDay,int mMinute,int mTotalSteps,int mTotalDistance,int mTotalCalories){
			this.mExerciseCode = mExerciseCode;
			this.mYear = mYear;
			this.mMonth = mMonth;
			this.mDay = mDay;
			this.mMinute = mMinute;
			this.mTotalSteps = mTotalSteps;
			this.mTotalDistance = mTotalDistance;
			this.mTotalCalories = mTotalCalories;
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

		public int getmMinute() {
			return mMinute;
		}

		public void setmMinute(int mMinute) {
			this.mMinute = mMinute;
		}
		
		public int getmTotalSteps() {
			return mTotalSteps;
		}

		public void setmTotalSteps(int mTotalSteps) {
			this.mTotalSteps = mTotalSteps;
		}

		public int getmTotalDistance() {
			return mTotalDistance;
		}

		public void setmTotalDistance(int mTotalDistance) {
			this.mTotalDistance = mTotalDistance;
		}

		public int getmTotalCalories() {
			return mTotalCalories;
		}

		public void setmTotalCalories(int mTotalCalories) {
			this.mTotalCalories = mTotalCalories;
		}
		
		
	}

	/**
	 * Replaces any earlier sample list with a new one. Byte 1 is the exercise code and byte 2 an
	 * interval copied into every sample; from byte 3 on come (offset, value) byte pairs.
	 */
	public void parseHrpData(byte iData[]){
		listHrp = new ArrayList<beanHrp>();
		
		if ((iData[0] & 0xff) == 0xf4) {
			mDataType = 3004;
		} else {
			mDataType = 3000;
		}
		
		int mExerciseCode = iData[1] & 0xff;
		
		int mInterval = iData[2] & 0xff;
		Log.e(TAG,"mDataType = "+mDataType
				+",mExerciseCode = "+mExerciseCode
				+",mInterval = "+mInterval);
		
		// (length - 4) / 2 pairs are read, so the final byte is never part of a pair. A 12-byte
		// record yields 4 pairs from bytes 3 to 10, and lengths 3 to 5 give an empty list.
		int iDataNum = (iData.length - 4)  / 2;
		for(int i = 0; i < iDataNum; i++){
			byte[] data = new byte[2];
			System.arraycopy(iData, 3 + i * 2, data, 0, 2);
			int mOffset = data[0] & 0xff;
			int mHrpValue = data[1] & 0xff;
			beanHrp hrp = new beanHrp(mExerciseCode,mInterval,mOffset,mHrpValue);
			
			Log.e(TAG,"mOffset = " + mOffset + ",mHrpValue = " + mHrpValue);
			
			listHrp.add(hrp);
		}
	}
	
	public class beanHrp{
		private int mExerciseCode;
		private int mInterval;
		private int mOffset;
		private int mHrpValue;

		public beanHrp(int mExerciseCode,int mInterval,int mOffset,int mHrpValue){
			this.mExerciseCode = mExerciseCode;
			this.mInterval = mInterval;
			this.mOffset = mOffset;
			this.mHrpValue = mHrpValue;
		}

		public int getmExerciseCode() {
			return mExerciseCode;
		}

		public void setmExerciseCode(int mExerciseCode) {
			this.mExerciseCode = mExerciseCode;
		}

		public int getmInterval() {
			return mInterval;
		}

		public void setmInterval(int mInterval) {
			this.mInterval = mInterval;
		}

		public int getmOffset() {
			return mOffset;
		}

		public void setmOffset(int mOffset) {
			this.mOffset = mOffset;
		}

		public int getmHrpValue() {
			return mHrpValue;
		}

		public void setmHrpValue(int mHrpValue) {
			this.mHrpValue = mHrpValue;
		}
		
	}
	
	/**
	 * Unpacks a location record, zero-padding short input like parseEndData. Latitude sits in
	 * bytes 2 to 5 and longitude in bytes 6 to 9, each as a degree byte, a direction bit, six bits
	 * of whole minutes and seventeen bits of minute fraction.
	 */
	public void parseLocationPointData(byte iData[]){
		if (iData.length < 14) {
			iData = Arrays.copyOf(iData, 14);
		}
		if ((iData[0] & 0xff) == 0xf3) {
			mDataType = 3003;
		} else {
			mDataType = 3000;
		}
		
		int mExerciseCode = iData[1] & 0xff;

		// Direction codes are ASCII: 'N' (78) / 'S' (83)
		int LatDirection = 0;
		// Bit 7 of byte 3 is the hemisphere: clear gives 'N', set gives 'S'.
		if((iData[3] & 0x80) == 0){
			LatDirection = 78; 
		}else{
			LatDirection = 83;
		}
		
		int LatDegree = iData[2] & 0xff;
		
		int LatMinHig = (iData[3] & 0x7e) >> 1;
		// The fraction is seventeen bits (0 to 131071), taken from bit 0 of byte 3 plus bytes 4
		// and 5, and read below as hundred-thousandths of a minute.
		int LatMinLow = ((iData[3] & 0x01)<<16)|((iData[4] & 0xff)<<8)|(iData[5] & 0xff);
		
		// Direction codes are ASCII: 'E' (69) / 'W' (87)
		int LonDirection = 0;
		// Longitude mirrors latitude four bytes later: bit 7 of byte 7 set means 'W', clear means
		// 'E'.
		if((iData[7] & 0x80) == 0){
			LonDirection = 69; 
		}else{
			LonDirection = 87;
		}
		
		int LonDegree = iData[6] & 0xff;
		int LonMinHig = (iData[7] & 0x7e) >> 1;
		int LonMinLow = ((iData[7] & 0x01)<<16)|((iData[8] & 0xff)<<8)|(iData[9] & 0xff);
		
		Log.e(TAG, "MapLocaion:LatDirection = "+LatDirection
				+",LatDegree = "+LatDegree
				+",LatMinHig = "+LatMinHig
				+",LatMinLow = "+LatMinLow);
		
		// Degrees = degree + (minutes + fraction / 100000) / 60. For example, degree 22, minutes
		// 30 and fraction 50000 give 22 + 30.5 / 60 = 22.508333 after rounding to six places,
		// negated for 'S'.
		double LatValue = (double)LatMinHig + (double)LatMinLow / 100000.0;  
		LatValue = (double)LatDegree + (LatValue/60.0);
		LatValue = new BigDecimal(LatValue).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		if(LatDirection != 78){
			LatValue = -LatValue;
		}
		
		Log.e(TAG, "MapLocation:LonDirection = "+LonDirection
				+",LonDegree = "+LonDegree
				+",LonMinHig = "+LonMinHig
				+",LonMinLow = "+LonMinLow);
		
		double LonValue = (double)LonMinHig + (double)LonMinLow / 100000.0;  
		LonValue = (double)LonDegree + (LonValue/60.0);
		LonValue = new BigDecimal(LonValue).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		if(LonDirection != 69){
			LonValue = -LonValue;
		}
		
		// Height is unsigned 16-bit from bytes 10 and 11, and speed is byte 12. Byte 13 splits
		// into a point count (high nibble) and a flag (low nibble), each 0 to 15.
		int mHeight = ((iData[10]<<8)|(iData[11] & 0xff)) & 0xffff;
		int mSpeed = iData[12] & 0xff;
		int mPointNum = (iData[13] >> 4) & 0x0f;
		int mPointFlag = iData[13] & 0x0f; 
		
		Log.e(TAG,"mDataType = "+mDataType
				+",mExerciseCode = "+mExerciseCode
				+",mLAT = "+LatValue
				+",mLON = "+LonValue
				+",mHeight = "+mHeight
				+",mSpeed = "+mSpeed
				+",mPointNum = "+mPointNum
				+",mPointFlag = "+mPointFlag);
		
		// The constructor takes longitude before latitude, so this argument order matters.
		locationPoint = new beanLocationPoint(mExerciseCode,LonValue,LatValue,
				mHeight,mSpeed,mPointNum,mPointFlag);
	}
	
	/**
	 * One position in signed decimal degrees, with south and west negative, plus raw height, speed
	 * and point fields.
	 */
	public class beanLocationPoint{
		private int mExerciseCode;
		private double mLON;
		private double mLAT;
		private int height;
		private int mSpeed;
		private int mPointNum;
		private int mPointFlag;

		public beanLocationPoint(int mExerciseCode,double mLON,double mLAT,int height,
				int mSpeed,int mPointNum,int mPointFlag){
			this.mExerciseCode = mExerciseCode;
			this.mLON = mLON;
			this.mLAT = mLAT;
			this.height = height;
			this.mSpeed = mSpeed;
			this.mPointNum = mPointNum;
			this.mPointFlag = mPointFlag;
		}

		public int getmExerciseCode() {
			return mExerciseCode;
		}

		public void setmExerciseCode(int mExerciseCode) {
			this.mExerciseCode = mExerciseCode;
		}

		public double getmLON() {
			return mLON;
		}

		public void setmLON(double mLON) {
			this.mLON = mLON;
		}

		public double getmLAT() {
			return mLAT;
		}

		public void setmLAT(double mLAT) {
			this.mLAT = mLAT;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getmSpeed() {
			return mSpeed;
		}

		public void setmSpeed(int mSpeed) {
			this.mSpeed = mSpeed;
		}

		public int getmPointNum() {
			return mPointNum;
		}

		public void setmPointNum(int mPointNum) {
			this.mPointNum = mPointNum;
		}

		public int getmPointFlag() {
			return mPointFlag;
		}

		public void setmPointFlag(int mPointFlag) {
			this.mPointFlag = mPointFlag;
		}
		
	}
	
	public int getmDataType() {
		return mDataType;
	}

	public void setmDataType(int mDataType) {
		this.mDataType = mDataType;
	}

	public beanBegin getBegin() {
		return begin;
	}

	public void setBegin(beanBegin begin) {
		this.begin = begin;
	}

	public beanEnd getEnd() {
		return end;
	}

	public void setEnd(beanEnd end) {
		this.end = end;
	}

	public List<beanHrp> getListHrp() {
		return listHrp;
	}

	public void setListHrp(List<beanHrp> listHrp) {
		this.listHrp = listHrp;
	}

	public beanLocationPoint getLocationPoint() {
		return locationPoint;
	}

	public void setLocationPoint(beanLocationPoint locationPoint) {
		this.locationPoint = locationPoint;
	}
	
}
