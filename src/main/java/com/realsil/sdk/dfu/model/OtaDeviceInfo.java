package com.realsil.sdk.dfu.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the device reports about its OTA abilities. The OTA device info characteristic is read by
 * parse(), all values little-endian:
 * <pre>
 * 0     icType            1     otaVersion
 * 2     flags: bit0 AES on, bit1 AES on every block (else first block only),
 *              bit2 buffer check, bit3 banks enabled
 * 3     updateMechanism   4-5   maxBufferchecksize
 * 6     otaTempBufferSize (4 KB units)
 * 7     appFreeBank       8     patchFreeBank
 * 9-12  imageVersionIndicator (2 bits per image slot)
 * 13    updateIndicator   14-17 appData0..3
 * </pre>
 * A shorter value leaves the fields it does not reach at 0.
 */
public class OtaDeviceInfo {
    public int protocolType;
    public int icType;
    public int otaVersion;
    public boolean bankEnabled;
    public int maxBufferchecksize;
    public int otaTempBufferSize;
    public int appFreeBank;
    public int patchFreeBank;
    public int imageVersionIndicator;
    public int updateIndicator;
    public int appData0;
    public int appData1;
    public int appData2;
    public int appData3;
    /** True when the running device offers the DFU service, so it can take an image silently. */
    public boolean silentOtaSupported;

    private boolean aesEncryptEnabled;
    private int aesEncryptMode;
    private boolean bufferCheckEnabled;
    private int updateMechanism;
    private int patchVersion;
    private int appVersion;
    private int patchExtensionVersion;
    private byte[] deviceMac;
    private boolean disSupported;
    private int vendorId;
    private int productId;
    private boolean basSupported;
    private int batteryLevel;
    private List<ImageVersionInfo> imageVersionInfos = new ArrayList<>();
    private final List<CharacteristicInfo> debugCharacteristicInfos = new ArrayList<>();

    public OtaDeviceInfo(int protocolType) {
        this.protocolType = protocolType;
    }

    public void parse(byte[] data) {
        if (data == null) {
            return;
        }
        icType = byteAt(data, 0);
        otaVersion = byteAt(data, 1);
        int flags = byteAt(data, 2);
        aesEncryptEnabled = (flags & 0x01) != 0;
        aesEncryptMode = (flags & 0x02) != 0 ? 1 : 0;
        bufferCheckEnabled = (flags & 0x04) != 0;
        bankEnabled = (flags & 0x08) != 0;
        updateMechanism = byteAt(data, 3);
        maxBufferchecksize = byteAt(data, 4) | (byteAt(data, 5) << 8);
        otaTempBufferSize = byteAt(data, 6);
        appFreeBank = byteAt(data, 7);
        patchFreeBank = byteAt(data, 8);
        imageVersionIndicator = byteAt(data, 9) | (byteAt(data, 10) << 8)
                | (byteAt(data, 11) << 16) | (byteAt(data, 12) << 24);
        updateIndicator = byteAt(data, 13);
        appData0 = byteAt(data, 14);
        appData1 = byteAt(data, 15);
        appData2 = byteAt(data, 16);
        appData3 = byteAt(data, 17);
    }

    private static int byteAt(byte[] data, int index) {
        return index < data.length ? data[index] & 0xFF : 0;
    }

    /**
     * Reads 4-byte little-endian versions, one for every slot whose indicator is not 0, in slot
     * order. Null clears the list.
     */
    public void setImageVersionValues(byte[] values) {
        imageVersionInfos = new ArrayList<>();
        if (values == null) {
            return;
        }
        int offset = 0;
        for (int i = 0; i < 16 && offset + 4 <= values.length; i++) {
            int indication = (imageVersionIndicator >> (i * 2)) & 0x03;
            if (indication == 0) {
                continue;
            }
            int version = (values[offset] & 0xFF) | ((values[offset + 1] & 0xFF) << 8)
                    | ((values[offset + 2] & 0xFF) << 16) | ((values[offset + 3] & 0xFF) << 24);
            offset += 4;
            imageVersionInfos.add(new ImageVersionInfo(indication == 1 ? i + 16 : i, indication, version));
        }
    }

    public List<ImageVersionInfo> getImageVersionInfos() {
        return imageVersionInfos;
    }

    /**
     * The slots that hold an image, i.e. report a version other than 0.
     */
    public List<ImageVersionInfo> getExistImageVersionInfos() {
        List<ImageVersionInfo> list = new ArrayList<>();
        for (ImageVersionInfo info : imageVersionInfos) {
            if (info.getVersion() != 0) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * PnP ID value of the device information service: source (1), vendor id (2), product id (2),
     * product version (2).
     */
    public void setPnpId(byte[] pnpId) {
        if (pnpId == null || pnpId.length < 5) {
            return;
        }
        disSupported = true;
        vendorId = (pnpId[1] & 0xFF) | ((pnpId[2] & 0xFF) << 8);
        productId = (pnpId[3] & 0xFF) | ((pnpId[4] & 0xFF) << 8);
    }

    public void setBatteryLevel(int batteryLevel) {
        this.basSupported = true;
        this.batteryLevel = batteryLevel;
    }

    public void addDebugCharacteristicInfo(CharacteristicInfo info) {
        debugCharacteristicInfos.add(info);
    }

    public List<CharacteristicInfo> getDebugCharacteristicInfos() {
        return debugCharacteristicInfos;
    }

    public boolean isAesEncryptEnabled() {
        return aesEncryptEnabled;
    }

    public int getAesEncryptMode() {
        return aesEncryptMode;
    }

    public boolean isBufferCheckEnabled() {
        return bufferCheckEnabled;
    }

    public int getUpdateMechanism() {
        return updateMechanism;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getPatchExtensionVersion() {
        return patchExtensionVersion;
    }

    public void setPatchExtensionVersion(int patchExtensionVersion) {
        this.patchExtensionVersion = patchExtensionVersion;
    }

    public byte[] getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(byte[] deviceMac) {
        this.deviceMac = deviceMac;
    }

    public boolean isDisSupported() {
        return disSupported;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isBasSupported() {
        return basSupported;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "OtaDeviceInfo{icType=%d, otaVersion=%d, mechanism=%d, aes=%b/%d, bufferCheck=%b/%d, tempBuffer=%d, appFreeBank=%d, patch=%d, app=%d, patchExt=%d}",
                icType, otaVersion, updateMechanism, aesEncryptEnabled, aesEncryptMode, bufferCheckEnabled,
                maxBufferchecksize, otaTempBufferSize, appFreeBank, patchVersion, appVersion, patchExtensionVersion);
    }
}
