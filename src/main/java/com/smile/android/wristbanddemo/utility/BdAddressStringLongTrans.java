/*
 * Converts a Bluetooth address between "XX:XX:XX:XX:XX:XX" text and a long holding its six bytes,
 * first byte most significant. Null or invalid input gives 0 in one direction and null in the
 * other.
 */
package com.smile.android.wristbanddemo.utility;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

public class BdAddressStringLongTrans {
	private static final boolean D = true;
	private static final String TAG = "BdAddressStringLongTrans";
	public static long addressToLong(String addr){
		if(D) Log.i(TAG, "addressToLong, addr: " + addr);
		long retValue = 0;
		if(addr == null){
			return 0;
		}
		
		if(!BluetoothAdapter.checkBluetoothAddress(addr.toUpperCase())){
			return 0;
		}
		byte[] bytes = StringByteTrans.hexStringToByteArray(addr.toUpperCase().replace(":", ""));
		if(bytes == null || bytes.length != 6){
			Log.i(TAG, "bytes == null or byte length not match");
			return 0;
		}

		for (int i = 0; i < 6; i++) {
			// Byte i goes to bits (5-i)*8, so AA:BB:CC:DD:EE:FF becomes 0xAABBCCDDEEFF; & 0xFF
			// stops sign extension of bytes above 0x7F.
			retValue |= ((long) (bytes[i] & 0xFF) << (5 - i )*8);
		}
		
		if(D) Log.i(TAG, "addressToLong, addr: "+ addr + ", value: " + retValue);
		return retValue;
	}
	
	public static String longToAddress(Long value){
		byte[] addressBframe = new byte[6];
		if(value == null){
			return null;
		}
		// So 0, which addressToLong returns for bad input, never becomes an address.
		if(value <= 0){
			return null;
		}
		
		for (int i = 0; i < 6; i++) {
			addressBframe[i] = (byte) ((value >> ((5 - i)*8)) & 0xFF );
		}
		
		String retAddr = StringByteTrans.byte2HexStr(addressBframe).trim().replace(" ", ":");
		if(D) Log.i(TAG, "longToAddress, value: " + value + ", addr: " + retAddr);
		return retAddr;
	}

}
