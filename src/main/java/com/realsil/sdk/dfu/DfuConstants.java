package com.realsil.sdk.dfu;

import java.util.Locale;

/**
 * Names of the codes the DFU engines use. OTA states with bit 0x100 are idle (258 done, 260
 * stopped), states with bit 0x200 are steps of a running update. Work modes: 0 normal (the device
 * is switched into OTA mode and found again), 16 silent (the running device takes the image).
 */
public class DfuConstants {
    public static final int OTA_MODE_NORMAL = 0;
    public static final int OTA_MODE_SILENT = 16;

    public static final int IC_TYPE_BBPRO = 4;
    public static final int IC_TYPE_BEE2 = 5;

    public static String parseOtaState(int state) {
        switch (state) {
            case 258:
                return "OTA_COMPLETED";
            case 260:
                return "OTA_STOPPED";
            case 513:
                return "OTA_INITIALIZED";
            case 514:
                return "OTA_START";
            case 515:
                return "OTA_SCAN_DEVICE";
            case 516:
                return "OTA_CONNECT_DEVICE";
            case 517:
                return "OTA_READ_DEVICE_INFO";
            case 518:
                return "OTA_ENTER_OTA_MODE";
            case 519:
                return "OTA_SCAN_OTA_DEVICE";
            case 520:
                return "OTA_CONNECT_OTA_DEVICE";
            case 521:
                return "OTA_SEND_IMAGE";
            case 522:
                return "OTA_PENDING_ACTIVE_IMAGE";
            case 523:
                return "OTA_ACTIVE_IMAGE";
            case 524:
                return "OTA_ABORTING";
            default:
                return String.format(Locale.US, "OTA_STATE(0x%04X)", state);
        }
    }

    public static String parseConnectionState(int state) {
        switch (state) {
            case 0:
                return "CONNECTION_DISCONNECTED";
            case 256:
                return "CONNECTION_CONNECTING";
            case 513:
                return "CONNECTION_CONNECTED";
            case 514:
                return "CONNECTION_SERVICES_DISCOVERED";
            case 1024:
                return "CONNECTION_DISCONNECTING";
            case 1280:
                return "CONNECTION_CLOSED";
            default:
                return String.format(Locale.US, "CONNECTION_STATE(0x%04X)", state);
        }
    }

    public static String parseOtaMode(int mode) {
        switch (mode) {
            case OTA_MODE_NORMAL:
                return "NORMAL";
            case OTA_MODE_SILENT:
                return "SILENT";
            default:
                return String.format(Locale.US, "MODE(0x%02X)", mode);
        }
    }

    public static String parseIcType(int icType) {
        if (icType <= 3) {
            return "BEE";
        } else if (icType == IC_TYPE_BBPRO) {
            return "BBPRO";
        } else if (icType == IC_TYPE_BEE2) {
            return "BEE2";
        }
        return String.format(Locale.US, "UNKNOWN(0x%02X)", icType);
    }

    public static String parseIcType(byte icType) {
        return parseIcType((int) icType);
    }

    public static String parsePatchBankInfo(int freeBank) {
        return parseBank(freeBank);
    }

    public static String parseAppBankInfo(int freeBank) {
        return parseBank(freeBank);
    }

    private static String parseBank(int freeBank) {
        switch (freeBank) {
            case 0:
                return "Bank0";
            case 1:
                return "Bank1";
            default:
                return String.format(Locale.US, "Unknown(%d)", freeBank);
        }
    }
}
