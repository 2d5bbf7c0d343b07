/*
 * Holds the settings through plain getters and setters. Fields without a setter, such as the file
 * indicator, the key and the three UUID strings, keep the defaults given here; the UUID defaults
 * are the GattDfuProfile constants turned into strings.
 */
package com.realsil.sdk.dfu.model;

import com.realsil.sdk.dfu.core.gatt.GattDfuProfile;

import java.util.Locale;

/**
 * Everything one update run needs: target, image file, work mode, which images of a pack to
 * send (fileIndicator, -1 = all), the AES key, and the link settings.
 */
public class DfuConfig {
    private String address;
    private String filePath;
    private int otaWorkMode = 0;
    /**
     * -1 has all 32 bits set, so BinIndicator.isIndicatorEnabled is true for every bit number, for
     * example bit 5 or bank-1 bit 21.
     */
    private int fileIndicator = -1;
    private byte[] secretKey = new byte[32];
    private boolean automaticActiveEnabled = true;
    private boolean versionCheckEnabled = false;
    private int bufferCheckLevel = 16;
    private int controlSpeed = 0;
    private boolean speedControlEnabled = false;
    private String serviceUuid = GattDfuProfile.DFU_SERVICE.toString();
    private String dataUuid = GattDfuProfile.DFU_DATA_UUID.toString();
    private String controlPointUuid = GattDfuProfile.DFU_CONTROL_POINT_CHARACTERISTIC.toString();
    private int maxPacketSize = 20;
    private int manufacturerId = 0x005D;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getOtaWorkMode() {
        return otaWorkMode;
    }

    public void setOtaWorkMode(int otaWorkMode) {
        this.otaWorkMode = otaWorkMode;
    }

    public int getFileIndicator() {
        return fileIndicator;
    }

    /**
     * Returns the array held by the config itself, not a copy, so writing into it changes the key
     * this config hands out.
     */
    public byte[] getSecretKey() {
        return secretKey;
    }

    public boolean isAutomaticActiveEnabled() {
        return automaticActiveEnabled;
    }

    public void setAutomaticActiveEnabled(boolean automaticActiveEnabled) {
        this.automaticActiveEnabled = automaticActiveEnabled;
    }

    public boolean isVersionCheckEnabled() {
        return versionCheckEnabled;
    }

    public void setVersionCheckEnabled(boolean versionCheckEnabled) {
        this.versionCheckEnabled = versionCheckEnabled;
    }

    public int getBufferCheckLevel() {
        return bufferCheckLevel;
    }

    public void setBufferCheckLevel(int bufferCheckLevel) {
        // No range check is made; any int is kept.
        this.bufferCheckLevel = bufferCheckLevel;
    }

    /**
     * Bytes per second the image may go out at, used when speed control is enabled.
     */
    public int getControlSpeed() {
        return controlSpeed;
    }

    public boolean isSpeedControlEnabled() {
        // Only the flag: the speed comes from getControlSpeed, which keeps its last value even
        // when the flag is off.
        return speedControlEnabled;
    }

    /**
     * The only setter for both values, so controlSpeed changes only together with the flag.
     */
    public void setSpeedControl(boolean enabled, int controlSpeed) {
        this.speedControlEnabled = enabled;
        this.controlSpeed = controlSpeed;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getDataUuid() {
        return dataUuid;
    }

    public String getControlPointUuid() {
        return controlPointUuid;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    @Override
    public String toString() {
        // The indicator prints as 8 hex digits, so the default -1 shows as 0xFFFFFFFF; the secret
        // key, UUIDs, packet size and manufacturer id are left out.
        return String.format(Locale.US,
                "DfuConfig{address=%s, filePath=%s, otaWorkMode=%d, fileIndicator=0x%08X, automaticActive=%b, versionCheck=%b, bufferCheckLevel=%d, speedControl=%b/%d}",
                address, filePath, otaWorkMode, fileIndicator, automaticActiveEnabled, versionCheckEnabled,
                bufferCheckLevel, speedControlEnabled, controlSpeed);
    }
}
