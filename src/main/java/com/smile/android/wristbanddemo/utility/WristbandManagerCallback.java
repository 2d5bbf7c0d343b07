/*
 * Lists the wristband events as one base class whose methods all do nothing, so a receiver extends
 * it and overrides only the events it handles. Nothing here keeps state or calls anything else;
 * all data arrives as parameters, from plain ints, booleans and byte arrays to packet and bean
 * objects for alarms, sensor data, memorandums, logs, sport, sleep, map location and exercise
 * records.
 */
package com.smile.android.wristbanddemo.utility;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerAlarmsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerFacSensorPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerLogResponsePacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.greendao.bean.MapLocation;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;

public class  WristbandManagerCallback {
	/**
	 * Because the body is empty, an error goes unhandled unless a subclass overrides this.
	 */
	public void onError(int errorCode) {

	}

	public void onConnectionStateChange(boolean isConnected) {

	}

	public void onVersionRead(int protocolVersion, int watchVersion) {

	}

	public void onNameRead(String name) {

	}

	public void onUnitChange(int unitStatus) {

	}

	public void onBatteryRead(int deviceType) {

	}

	public void onBatteryChange(int deviceBatCap) {

	}

	public void onHrpValueReceive(int hrp) {

	}

	public void onHrpDataReceiveIndication(int hrp) {

	}

	public void onDeviceCancelSingleHrpRead() {

	}

	public void onHrpContinueParamRsp(boolean isOpen, int timeInterval) {

	}

	public void onBpDataReceiveIndication(int systolicPressure, int diastolicPressure) {

	}

	public void onDeviceCancelSingleBpRead() {

	}

	public void onMapLocation(MapLocation mapLocation) {

	}

	public void onAGPSServicesDiscovered(boolean isFound) {

	}

	public void onAGPSDataLengthChanged(int newDatalength) {

	}

	public void onAGPSControlSend(boolean isSuccess) {

	}

	public void onAGPSControlReceive(byte[] data) {

	}

	public void onAGPSDataSend(boolean isSuccess) {

	}

	public void onAGPSDataReceive(byte[] data) {

	}

	public void onAlarmsDataReceive(ApplicationLayerAlarmsPacket alarmsPacket) {

	}

	public void onFacSensorDataReceive(ApplicationLayerFacSensorPacket facSensorPacket) {

	}

	public void onMemorandumDataReceive(ApplicationLayerMemorandumPacket memorandumPacket) {

	}

	public void onTakePhotoRsp() {

	}

	public void onCtrlFindPhoneStart() {

	}

	public void onCtrlFindPhoneStop() {

	}

	public void onLoginStateChange(int state) {

	}

	/**
	 * The setting comes as one raw byte that nothing here decodes.
	 */
	public void onLongSitSettingReceive(byte longSitSetting) {

	}

	public void onTurnOverWristSettingReceive(boolean isOn) {

	}

	public void onWristbandTimeFormatSettingReceive(int hourFormat) {

	}

	public void onLogCmdRsp(ApplicationLayerLogResponsePacket logResponsePacket) {

	}

	public void onLogCmdStart(long time) {

	}

	public void onLogCmdEnd() {

	}

	public void onSportDataReceive(SportData sportData) {

	}

	public void onSleepDataReceive(SleepData sleepData) {

	}

	public void onExerciseDataSyncBegin() {

	}

	public void onWeatherError() {

	}

	public void onWeatherSuccess() {

	}

	public void onExerciseDataSyncEnd() {

	}

	public void onExerciseBeginSync() {

	}

	public void onExerciseParamsRequest(){

	}

	/**
	 * An override must copy the spelling onExericseSportInfoSync exactly; a differently spelled
	 * method is a new method, and calls to this signature still reach the empty one.
	 */
	public void onExericseSportInfoSync(SportInfoBean sportInfoBean){

	}

	public void onExercisePointSync(PointBean pointBean){

	}

	public void onExerciseHrpSync(HrpBean hrpBean){

	}

	/**
	 * The same spelling rule holds here: an override must be named onExericseEndSync exactly.
	 */
	public void onExericseEndSync(){

	}

	public void onNoDisturbSettingReceive(boolean isOn) {

	}

	/**
	 * The mode arrives as a raw byte array that nothing here decodes.
	 */
	public void onNotifyModeSettingReceive(byte[] notifyMode){

	}
}
