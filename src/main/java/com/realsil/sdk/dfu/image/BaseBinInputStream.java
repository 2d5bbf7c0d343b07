package com.realsil.sdk.dfu.image;

import com.realsil.sdk.core.algorithm.CRC16;

import java.io.IOException;
import java.io.InputStream;

/**
 * One firmware image: a 12-byte header followed by the image itself. Header, little-endian:
 * <pre>
 * 0     icType       1    reserved
 * 2-3   binId (also the image id the target is told)
 * 4-5   image version
 * 6-7   CRC16 of the image
 * 8-11  image size, in the unit of the ic family (see imageSizeInBytes)
 * </pre>
 * The image is read into memory when the stream is opened; reads then walk through it. A file
 * that ends early yields a shorter image, which isValid() rejects.
 */
public abstract class BaseBinInputStream extends InputStream {
    public static final int HEADER_SIZE = 12;

    public int binId;
    /** Image version from the header. */
    public int imageVersion;

    private final byte[] headerBuf = new byte[HEADER_SIZE];
    private byte icType;
    private int imageCrc16;
    private int declaredSize;
    private byte[] image;
    private int position;

    protected BaseBinInputStream(InputStream inputStream) throws IOException {
        try {
            if (readFully(inputStream, headerBuf) < HEADER_SIZE) {
                throw new IOException("image header incomplete");
            }
            icType = headerBuf[0];
            binId = u16(2);
            imageVersion = u16(4);
            imageCrc16 = u16(6);
            declaredSize = imageSizeInBytes(u16(8) | (u16(10) << 16));
            byte[] buffer = new byte[declaredSize];
            int length = readFully(inputStream, buffer);
            image = length == declaredSize ? buffer : java.util.Arrays.copyOf(buffer, length);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Converts the size field of the header into bytes.
     */
    protected abstract int imageSizeInBytes(int sizeField);

    private int u16(int offset) {
        return (headerBuf[offset] & 0xFF) | ((headerBuf[offset + 1] & 0xFF) << 8);
    }

    private static int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        while (total < buffer.length && (read = inputStream.read(buffer, total, buffer.length - total)) > 0) {
            total += read;
        }
        return total;
    }

    /**
     * True when the whole image is present and its CRC16 matches the header.
     */
    public boolean isValid() {
        return image.length == declaredSize && CRC16.calcCrc16(image, 0, image.length) == imageCrc16;
    }

    public byte getIcType() {
        return icType;
    }

    public int getBinId() {
        return binId;
    }

    public int getImageId() {
        return binId;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public byte[] getHeaderBuf() {
        return headerBuf.clone();
    }

    public int getImageSize() {
        return image.length;
    }

    public int remainSizeInBytes() {
        return image.length - position;
    }

    @Override
    public int read() {
        return position < image.length ? image[position++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (position >= image.length) {
            return -1;
        }
        int count = Math.min(length, image.length - position);
        System.arraycopy(image, position, buffer, offset, count);
        position += count;
        return count;
    }

    /**
     * Reads up to length bytes into the start of the buffer.
     */
    public int read(byte[] buffer, int length) throws IOException {
        return read(buffer, 0, length);
    }

    /**
     * Reads one packet, as many bytes as the buffer holds.
     */
    public int readPacket(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public long skip(long count) throws IOException {
        int skipped = (int) Math.max(0, Math.min(count, image.length - position));
        position += skipped;
        return skipped;
    }

    @Override
    public int available() {
        return remainSizeInBytes();
    }
}
