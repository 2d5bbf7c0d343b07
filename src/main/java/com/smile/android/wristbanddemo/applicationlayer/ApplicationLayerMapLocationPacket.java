/*
 * Splits a buffer into consecutive 12-byte records, decodes each with its own
 * ApplicationLayerMapLocationItemPacket and appends them in order to a list that keeps growing
 * across calls. Trailing bytes short of a full record are ignored.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import java.util.ArrayList;

public class ApplicationLayerMapLocationPacket {
	private final String TAG = "ApplicationLayerMapLocationPacket";
	private final boolean D = true;
	private final int ITEM_LENGTH = 12;
	
	private ArrayList<ApplicationLayerMapLocationItemPacket> mMapLocationItem = new ArrayList<ApplicationLayerMapLocationItemPacket>();
	
	public ApplicationLayerMapLocationPacket(){}
	
	public void parseData(byte iData[]){
		int iDataNum = iData.length / ITEM_LENGTH;
		for(int i = 0; i < iDataNum; i++){
			Log.e(TAG,"count = " + iDataNum);
			ApplicationLayerMapLocationItemPacket locationItemPacket = new ApplicationLayerMapLocationItemPacket();
			byte[] dataItem = new byte[ITEM_LENGTH];
			System.arraycopy(iData, i * ITEM_LENGTH, dataItem, 0, ITEM_LENGTH);
			// Masking with 0xF3 selects start (0xF1), end (0xF2) or location (0xF3). 0xF4 is
			// tested on its own because 0xF4 & 0xF3 is 0xF0. A record matching none is still
			// appended, unparsed.
			if(0xf1 ==(dataItem[0] & 0xf3)){
				locationItemPacket.parseBeginData(dataItem);
			}else if(0xf2 ==(dataItem[0] & 0xf3)){
				locationItemPacket.parseEndData(dataItem);
			}else if(0xf3 ==(dataItem[0] & 0xf3)){
				locationItemPacket.parseLocationPointData(dataItem);
			}else if(0xf4 ==(dataItem[0] & 0xf4)){
				locationItemPacket.parseHrpData(dataItem);
			}
			mMapLocationItem.add(locationItemPacket);
		}
	}

	public ArrayList<ApplicationLayerMapLocationItemPacket> getmMapLocationItem() {
		return mMapLocationItem;
	}

	public void setmMapLocationItem(
			ArrayList<ApplicationLayerMapLocationItemPacket> mMapLocationItem) {
		this.mMapLocationItem = mMapLocationItem;
	}	
}
