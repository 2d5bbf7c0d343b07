package com.realsil.sdk.dfu.image;

/**
 * One image inside a pack file: where it starts, its kind (bitNumber) and what its header says.
 */
public class SubFileInfo {
    public final String filePath;
    public final int startAddr;
    public int bitNumber;
    public int icType;
    public int binId;
    public int version;
    /** The size field of the image header (4-byte words for ic type 3 and lower). */
    public int size;

    public SubFileInfo(String filePath, int startAddr, int bitNumber, int icType, int binId, int version, int size) {
        this.filePath = filePath;
        this.startAddr = startAddr;
        this.bitNumber = bitNumber;
        this.icType = icType;
        this.binId = binId;
        this.version = version;
        this.size = size;
    }

    /**
     * Opens the image with the parser of the given ic type; null if it cannot be read.
     */
    public BaseBinInputStream getBinInputStream(int icType) {
        return BinFactory.openInputStream(filePath, startAddr, icType);
    }
}
