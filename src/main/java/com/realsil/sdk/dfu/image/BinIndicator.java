package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.DfuConstants;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The image kinds of each ic family: the bit a kind has in a file indicator and in the device's
 * version list, and the bin id its image header carries. Bits 16 and up are the same kinds in
 * bank 1.
 */
public class BinIndicator {
    public static final List<BinIndicator> BEE1 = Arrays.asList(
            new BinIndicator(0, 0x0100, "Patch"),
            new BinIndicator(1, 0x0300, "App Bank0"),
            new BinIndicator(2, 0x0301, "App Bank1"),
            new BinIndicator(3, 0x0400, "Data"),
            new BinIndicator(4, 0x0101, "Patch Extension"));
    public static final List<BinIndicator> BBPRO = Arrays.asList(
            new BinIndicator(3, 0x0100, "OTA Header"),
            new BinIndicator(4, 0x0200, "Patch"),
            new BinIndicator(5, 0x0300, "App"),
            new BinIndicator(6, 0x0400, "DSP"),
            new BinIndicator(7, 0x0500, "Data"));
    public static final List<BinIndicator> BEE2 = Arrays.asList(
            new BinIndicator(3, 0x0100, "OTA Header"),
            new BinIndicator(4, 0x0200, "Patch"),
            new BinIndicator(5, 0x0300, "App"),
            new BinIndicator(7, 0x0500, "Data"));

    public final int bitNumber;
    public final int subBinId;
    public final String name;

    public BinIndicator(int bitNumber, int subBinId, String name) {
        this.bitNumber = bitNumber;
        this.subBinId = subBinId;
        this.name = name;
    }

    private static List<BinIndicator> forIcType(int icType) {
        if (icType <= 3) {
            return BEE1;
        }
        return icType == DfuConstants.IC_TYPE_BBPRO ? BBPRO : BEE2;
    }

    /**
     * Whether the file indicator lets the image of that bit through; -1 lets every image through.
     */
    public static boolean isIndicatorEnabled(int indicator, int bitNumber) {
        return ((indicator >> (bitNumber & 0x1F)) & 0x01) == 0x01;
    }

    public static String parseBitNumber(int icType, int bitNumber) {
        int kind = bitNumber >= 16 ? bitNumber - 16 : bitNumber;
        for (BinIndicator indicator : forIcType(icType)) {
            if (indicator.bitNumber == kind) {
                return bitNumber >= 16 ? indicator.name + " (Bank1)" : indicator.name;
            }
        }
        return String.format(Locale.US, "Unknown(%d)", bitNumber);
    }

    public static String parseSubBinId(int icType, int subBinId) {
        for (BinIndicator indicator : forIcType(icType)) {
            if (indicator.subBinId == subBinId) {
                return indicator.name;
            }
        }
        return String.format(Locale.US, "Unknown(0x%04X)", subBinId);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "BinIndicator{bitNumber=%d, subBinId=0x%04X, %s}", bitNumber, subBinId, name);
    }
}
