/*
 * Opens a pack file read-only, checks its signature and reads its table, loading each listed
 * image's header into a SubFileInfo. The RandomAccessFile stays open inside the manager until
 * close() is called. Lookups search the loaded list by bit number, and getBinInputStreamByType
 * opens the found image with the pack's own ic type.
 */
package com.realsil.sdk.dfu.image;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the table of a pack file, which bundles several images. Layout: "PACK", ic type (1),
 * image count (1), then per image its bit number (1) and its start offset in the file (4,
 * little-endian); each image at its offset is a complete image with header.
 */
public class MergeFileManager {
    private static final byte[] SIGNATURE = {'P', 'A', 'C', 'K'};

    private final RandomAccessFile file;
    private final int icType;
    private final List<SubFileInfo> subFileInfos = new ArrayList<>();

    private MergeFileManager(String filePath, RandomAccessFile file) throws IOException {
        this.file = file;
        // The signature read leaves the file pointer at offset 4, so these two reads take the ic
        // type at 4 and the image count at 5.
        icType = file.readUnsignedByte();
        int count = file.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            // Entries are 5 bytes each from offset 6, so entry 2 starts at 16; the seek is needed
            // because reading the previous image header moved the pointer into that image.
            file.seek(6 + i * 5);
            int bitNumber = file.readUnsignedByte();
            int offset = readInt(file);
            byte[] header = new byte[BaseBinInputStream.HEADER_SIZE];
            file.seek(offset);
            file.readFully(header);
            // The size kept here is the raw header field, not converted to bytes.
            subFileInfos.add(new SubFileInfo(filePath, offset, bitNumber, header[0] & 0xFF,
                    u16(header, 2), u16(header, 4), u16(header, 8) | (u16(header, 10) << 16)));
        }
    }

    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    private static int readInt(RandomAccessFile file) throws IOException {
        byte[] data = new byte[4];
        file.readFully(data);
        // Bytes 00 10 00 00 give 0x00001000, that is 4096.
        return u16(data, 0) | (u16(data, 2) << 16);
    }

    /**
     * Null when the file is not a pack (or its table cannot be read).
     */
    public static MergeFileManager getMergeFileManager(String filePath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            byte[] signature = new byte[SIGNATURE.length];
            if (file.read(signature) != SIGNATURE.length || !java.util.Arrays.equals(signature, SIGNATURE)) {
                file.close();
                return null;
            }
            // A table entry whose offset points past the end of the file makes readFully throw,
            // which the catch below turns into a closed file and null.
            return new MergeFileManager(filePath, file);
        } catch (IOException e) {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public int getIcType() {
        return icType;
    }

    public List<SubFileInfo> getSubFileArrayList() {
        return subFileInfos;
    }

    public SubFileInfo getSubFileByType(int bitNumber) {
        for (SubFileInfo info : subFileInfos) {
            if (info.bitNumber == bitNumber) {
                return info;
            }
        }
        return null;
    }

    public BaseBinInputStream getBinInputStreamByType(int bitNumber) {
        SubFileInfo info = getSubFileByType(bitNumber);
        return info != null ? info.getBinInputStream(icType) : null;
    }

    public void close() throws IOException {
        file.close();
    }
}
