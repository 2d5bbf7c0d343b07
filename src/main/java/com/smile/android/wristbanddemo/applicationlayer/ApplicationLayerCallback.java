/*
 * Defines the listener for application-layer events. Every method has an empty body, so a subclass
 * overrides only the events it handles and inherits no-ops for the rest. Most methods receive a
 * packet object; the others receive raw bytes, flags or numbers, which this class passes on
 * without any check.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import com.smile.android.wristbanddemo.greendao.bean.MapLocation;

/**
 * A concrete class rather than an interface, so a method added here leaves existing subclasses
 * compiling, and calling any method on a plain instance has no effect.
 */
public class ApplicationLayerCallback {

    /**
     * See ApplicationLayerExerciseParamPacket for how the three fields of this packet are read.
     */
    public void onExerciseCmdParamRsp(ApplicationLayerExerciseParamPacket packet) {
    }

    public void onExerciseCmdDataSyncBegin() {
    }

    public void onExerciseCmdDataSyncEnd() {
    }

    public void onExerciseCmdRunNoGps(ExerciseRunNoGpsPacket packet) {
    }

    public void onExerciseCmdClimbNoGps(ExerciseClimbNoGpsPacket packet) {
    }

    public void onExerciseCmdWalk(ExerciseWalkPacket packet) {
    }

    public void onExerciseCmdBikeNoGps(ExerciseBikeNoGpsPacket packet) {
    }

    public void onExerciseCmdIndoorRunRsp(ExerciseIndoorRunPacket packet) {
    }

    public void onExerciseCmdOutdoorRunRsp(ExerciseOutdoorRunPacket packet) {
    }

    public void onExerciseCmdOutdoorCycleRsp(ExerciseOutdoorCyclePacket packet) {
    }

    public void onSportDataCmdHistorySyncBegin() {
    }

    public void onSportDataCmdSportData(ApplicationLayerSportPacket packet) {
    }

    public void onSportDataCmdBpData(ApplicationLayerBpPacket packet) {
    }

    public void onSportDataCmdHrpData(ApplicationLayerHrpPacket packet) {
    }

    public void onSportDataCmdSleepData(ApplicationLayerSleepPacket packet) {
    }


    public void onSportDataCmdMoreData() {
    }

    /**
     * Unlike the begin event, which takes no argument, the end event carries a today-sum packet.
     */
    public void onSportDataCmdHistorySyncEnd(ApplicationLayerTodaySumSportPacket packet) {

    }

    public void onFACCmdSensorData(ApplicationLayerFacSensorPacket packet) {

    }

    public void onLogCmdStart(long startTime) {

    }

    public void onLogCmdRsp(ApplicationLayerLogResponsePacket packet) {

    }

    public void onLogCmdEnd() {

    }

    public void onSettingCmdRequestAlarmList(ApplicationLayerAlarmsPacket packet) {

    }

    /**
     * Reports the send outcome as a boolean, along with the command and property identifiers as
     * raw bytes, so an override can match the result to the command that was sent.
     */
    public void onCommandSend(boolean result, byte commandId, byte propertyId) {

    }

    /**
     * Status and interval arrive as a pair, and the base class drops both, so nothing is kept
     * unless an override stores them.
     */
    public void onSportDataCmdBpContinueParamRsp(boolean status, int interval) {

    }

    public void onSportDataCmdHrpContinueParamRsp(boolean status, int interval) {

    }

    public void onSportDataCmdSleepSetData(ApplicationLayerSleepPacket packet) {

    }

    public void onBondCmdRequestBond(byte bond_result) {

    }


    public void onBondCmdRequestLogin(byte login_result) {

    }

    public void onSettingCmdRequestMemorandumBegin() {

    }

    public void onSettingCmdRequestMemorandumData(ApplicationLayerMemorandumPacket packet) {

    }

    public void onSettingCmdRequestMemorandumEnd() {

    }


    /**
     * Both flags arrive as plain booleans and the base class ignores them. The second says whether
     * the link is in DFU; GattLayer always passes false.
     */
    public void onConnectionStateChange(boolean isConnected, boolean isInDfu) {

    }

    /**
     * The parameters arrive as a raw byte array, and this class checks neither its length nor its
     * layout.
     */
    public void onSettingCmdRequestLongSit(byte[] params) {
    }

    public void onSportDataCmdDeviceCancelSingleBpRead() {
    }

    public void onSportDataCmdDeviceCancelSingleHrpRead() {
    }

    /**
     * Like the long-sit handler, this receives a raw byte array with no length check here.
     */
    public void onSettingCmdRequestNotifySwitch(byte[] notifySwitch) {
    }

    public void onNameReceive(String name) {
    }

    public void onTurnOverWristSettingReceive(boolean isOpen) {
    }

    public void onWristBandTimeFormatSettingReceive(byte format) {
    }

    /**
     * The OTA type and its parameter are separate raw bytes, left for the override to interpret.
     */
    public void onUpdateCmdRequestEnterOtaMode(byte ota_type, byte ota_param) {
    }

    public void onExerciseCmdBall(ExerciseBallPacket packet) {
    }

    public void onExerciseCmdBadminton(ExerciseBadmintonPacket packet){
    }

    public void onExerciseCmdBasketball(ExerciseBasketballPacket packet){
    }

    public void onExerciseCmdFootball(ExerciseFootballPacket packet){
    }

    public void onExerciseCmdTennis(ExerciseTennisPacket packet){

    }
    public void onExerciseCmdYoga(ExerciseYogaPacket packet){

    }
    public void onExerciseCmdClimbMountain(ExerciseClimbPacket packet){

    }
    public void onNoDisturbSettingReceive(ApplicationLayerNoDisturbPacket packet){

    }

    public void  onSPortDataCmdMapTextRsp(MapLocation mapLocation){
    }

    public void  onSPortDataCmdMapLocationRsp(ApplicationLayerMapLocationPacket mapLocationPacket){

    }

    public void onTakePhotoRsp() {

    }

    public void onCtrlFindPhoneStart() {

    }

    public void onCtrlFindPhoneStop() {

    }

    public void onEndCallReceived() {

    }

    /**
     * Takes one first-menu byte and an array of second-menu bytes.
     */
    public void onFunctionalModule(byte firstMenu, byte[] secondMenu) {

    }
}
