/*
 * Turns the numeric codes reported by the DFU helper, its engines and the image validator into
 * display text. State and work-mode codes become string resource ids, error codes become strings
 * formatted through the given Context, and device-reported slot and mechanism values become fixed
 * English labels. Every method is static and keeps no state, and an unknown code falls through to
 * a default text rather than failing.
 */
package com.realsil.sdk.dfu.support;

import android.content.Context;

import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.image.ImageValidateManager;

import java.util.Locale;

/**
 * Texts for the codes of the DFU helper and engines.
 */
public class DfuHelperImpl {

    /**
     * Some codes share one text: 515 and 519 both give the scan text, and 516 and 520 both give
     * the connect text. Any code not listed, including 0 or a negative value, shows the preparing
     * text.
     */
    public static int getStateResId(int state) {
        switch (state) {
            case 258:
                return R.string.rtk_dfu_state_ota_completed;
            case 260:
                return R.string.rtk_dfu_state_ota_stopped;
            case 515:
            case 519:
                return R.string.rtk_dfu_state_scan_device;
            case 516:
            case 520:
                return R.string.rtk_dfu_state_connect_device;
            case 517:
                return R.string.rtk_dfu_state_read_device_info;
            case 518:
                return R.string.rtk_dfu_state_enter_ota_mode;
            case 521:
                return R.string.rtk_dfu_state_send_image;
            case 522:
                return R.string.rtk_dfu_state_pending_active_image;
            case 523:
                return R.string.rtk_dfu_state_active_image;
            case 524:
                return R.string.rtk_dfu_state_aborting;
            default:
                return R.string.rtk_dfu_state_preparing;
        }
    }

    /**
     * Only an exact match with the silent-mode constant picks the silent name; every other value,
     * including an unknown mode, is shown as normal.
     */
    public static int getWorkModeNameResId(int workMode) {
        return workMode == DfuConstants.OTA_MODE_SILENT ? R.string.rtk_dfu_work_mode_silent
                : R.string.rtk_dfu_work_mode_normal;
    }

    /**
     * Connection errors carry bit 0x800 and the GATT status in the low byte.
     */
    public static String parseConnectionErrorCode(Context context, int errorCode) {
        // Only the low byte is kept, so for 0x800 | 0x85 = 2181 the text is formatted with 133;
        // the 0x800 bit and any higher bits never appear in the message.
        return context.getString(R.string.rtk_dfu_error_connection, errorCode & 0xFF);
    }

    public static String parseErrorCode(Context context, int errorCode) {
        switch (errorCode) {
            case 4128:
                return context.getString(R.string.rtk_dfu_error_aborted);
            case 0x116:
                return context.getString(R.string.rtk_dfu_error_version_low);
            case 517:
                return context.getString(R.string.rtk_dfu_error_validate_failed);
            case 4097:
            case 4098:
            case 4099:
            case 4100:
            case 4102:
                return context.getString(R.string.rtk_dfu_error_image_file);
            default:
                // This test runs only after the listed codes. An unlisted code such as 2181 (0x800
                // | 0x85) has the bit and gets the connection text, while one without it, such as
                // 5, is shown with its raw number.
                if ((errorCode & 0x800) != 0) {
                    return parseConnectionErrorCode(context, errorCode);
                }
                return context.getString(R.string.rtk_dfu_error_code, errorCode);
        }
    }

    public static String parseImageValidateError(Context context, int errorCode) {
        switch (errorCode) {
            case ImageValidateManager.ERROR_NO_SUPPORTED_IMAGE:
                return context.getString(R.string.rtk_dfu_image_no_supported);
            case ImageValidateManager.ERROR_IC_TYPE_CONFLICT:
                return context.getString(R.string.rtk_dfu_image_ic_conflict);
            case ImageValidateManager.ERROR_IMAGE_DAMAGED:
                return context.getString(R.string.rtk_dfu_image_damaged);
            default:
                // Unknown validation codes reuse the generic error text with the raw number.
                return context.getString(R.string.rtk_dfu_error_code, errorCode);
        }
    }

    /**
     * The 2-bit slot value: 1 image in bank 1, 2 or 3 image in bank 0, 0 none.
     */
    public static String parseImageVersionIndicator(int indication) {
        // Only the exact values 1, 2 and 3 name a bank; 0 and anything outside the 2-bit range
        // give "None".
        switch (indication) {
            case 1:
                return "Bank1";
            case 2:
            case 3:
                return "Bank0";
            default:
                return "None";
        }
    }

    public static String parseUpdateMechanism(int mechanism) {
        switch (mechanism) {
            case 0:
                return "Single image";
            case 1:
                return "Activate each image";
            case 3:
                return "Buffered images";
            default:
                // An unlisted value such as 2 becomes "Mechanism 2"; Locale.US keeps the digits
                // ASCII whatever the device language.
                return String.format(Locale.US, "Mechanism %d", mechanism);
        }
    }
}
