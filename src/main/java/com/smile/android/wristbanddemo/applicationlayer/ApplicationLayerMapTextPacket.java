/*
 * Decodes a 12-byte position record into signed decimal degrees, stored in LAT and LON and read
 * back through the getters. Each axis is a degree byte, a whole-minutes byte, a 24-bit minute
 * fraction in hundred-thousandths and an ASCII direction byte, giving degree + minutes / 60
 * rounded to six places. The converter is set in the constructor to take GPS input and is then
 * applied to the result, but its output is only logged.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.math.BigDecimal;

public class ApplicationLayerMapTextPacket {
	private final String TAG = "ApplicationLayerMapTextPacket";
	private final boolean D = true;
	private CoordinateConverter converter  = new CoordinateConverter();
	
	private double LatDegree;
	private double LatMinHig;
	private double LatMinLow;
	private int LatDirection;
	private double LonDegree;
	private double LonMinHig;
	private double LonMinLow;
	private int LonDirection;
	
	private double LatValue;
	private double LonValue;
	private double LAT;
	private double LON;
	
	public ApplicationLayerMapTextPacket (){
		converter.from(CoordinateConverter.CoordType.GPS);
	}
	
	public void parseData(byte iData[]){
		double latTemp = 0;
		LatDegree = iData[0] & 0xff;
		LatMinHig = iData[1] & 0xff;
		// Bytes 2 to 4 form the fraction big-endian. For example, degree 22, minutes 30 and
		// fraction 50000 give 22 + 30.5 / 60 = 22.508333.
		LatMinLow = ((iData[2] & 0xff)<<16)|((iData[3] & 0xff)<<8)|(iData[4] & 0xff);
		LatDirection = iData[5] & 0xff;
		
		LonDegree = iData[6] & 0xff;
		LonMinHig = iData[7] & 0xff;
		LonMinLow = ((iData[8] & 0xff)<<16)|((iData[9] & 0xff)<<8)|(iData[10] & 0xff);
		LonDirection = iData[11] & 0xff;
		
		latTemp = (double)LatMinHig + (double)LatMinLow / 100000.0;  
		LatValue = (double)LatDegree + (latTemp/60.0);
		// The sign comes from the direction byte. Any byte other than 'N' or 'S' (or 'E' or 'W'
		// for longitude) leaves LAT or LON at its previous value, 0.0 on a new object.
		LatValue = new BigDecimal(LatValue).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		// Direction codes are ASCII: 'N' (78) / 'S' (83)
		if(LatDirection == 78){
			LAT = LatValue;
		}else if(LatDirection == 83){
			LAT = -LatValue;
		}
		Log.e(TAG, "LatValue = " + LAT);
		Log.e(TAG, "MapLocaion:LatDirection = "+LatDirection+",LatDegree = "+LatDegree+",LatMinHig = "+LatMinHig+",LatMinLow = "+LatMinLow);
		
		double lonTemp = (double)LonMinHig + (double)LonMinLow / 100000.0; 
		LonValue = (double)LonDegree + (lonTemp/60.0);
		LonValue = new BigDecimal(LonValue).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		// Direction codes are ASCII: 'E' (69) / 'W' (87)
		if(LonDirection == 69){
			LON = LonValue;
		}else if(LonDirection == 87){
			LON = -LonValue;
		}
		Log.e(TAG, "LonValue = " + LON);
		Log.e(TAG, "MapLocation:LonDirection = "+LonDirection+",LonDegree = "+LonDegree+",LonMinHig = "+LonMinHig+",LonMinLow = "+LonMinLow);
		
		LatLng sourceLatLng = new LatLng(LAT, LON);
		// coord supplies the input that convert then reads. desLatLng is used only in the log
		// below, so LAT and LON stay unconverted.
		converter.coord(sourceLatLng);
		
        LatLng desLatLng = converter.convert();
		
		Log.e("RAWDATA", "lat,LatDirection = "+LatDirection+",LatDegree = "+LatDegree+",LatMinHig = "+LatMinHig+",LatMinLow = "+LatMinLow);
		Log.e("RAWDATA", "lon,LonDirection = "+LonDirection+",LonDegree = "+LonDegree+",LonMinHig = "+LonMinHig+",LonMinLow = "+LonMinLow);
		Log.e("RAWDATA", "result,mLat = "+LAT+",mLon = "+LON+",baiduLat = "+desLatLng.latitude+",baiduLon = "+desLatLng.longitude);
	}

	public double getLAT() {
		return LAT;
	}

	public void setLAT(double lAT) {
		LAT = lAT;
	}

	public double getLON() {
		return LON;
	}

	public void setLON(double lON) {
		LON = lON;
	}
	
}
