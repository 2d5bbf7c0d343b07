package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

/**
 * Decides whether a loaded file may be sent to the device. Codes (texts in
 * DfuHelperImpl.parseImageValidateError): 0 fine, 1 no image in the file fits the device, 2 the
 * file is for another ic type, 3 an image is damaged (incomplete or CRC mismatch).
 */
public class ImageValidateManager {
    public static final int VALID = 0;
    public static final int ERROR_NO_SUPPORTED_IMAGE = 1;
    public static final int ERROR_IC_TYPE_CONFLICT = 2;
    public static final int ERROR_IMAGE_DAMAGED = 3;

    public static int check(OtaDeviceInfo otaDeviceInfo, BinInfo binInfo) {
        if (otaDeviceInfo != null) {
            boolean sameFamily = otaDeviceInfo.icType <= 3 ? binInfo.icType <= 3
                    : otaDeviceInfo.icType == binInfo.icType;
            if (!sameFamily) {
                return ERROR_IC_TYPE_CONFLICT;
            }
        }
        if (binInfo.mBinInputStreams != null) {
            for (BaseBinInputStream stream : binInfo.mBinInputStreams) {
                if (!stream.isValid()) {
                    return ERROR_IMAGE_DAMAGED;
                }
            }
        }
        if (otaDeviceInfo != null
                && (binInfo.supportBinInputStreams == null || binInfo.supportBinInputStreams.isEmpty())) {
            return ERROR_NO_SUPPORTED_IMAGE;
        }
        return VALID;
    }
}
