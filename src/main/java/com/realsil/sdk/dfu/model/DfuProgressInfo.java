/*
 * Tracks one image at a time: initialize starts it at zero bytes sent, addBytesSent or
 * setBytesSent advance it, and sendOver marks it complete and moves the file index on. The index
 * and maxFileCount are kept across initialize calls, so they count images over the whole run.
 */
package com.realsil.sdk.dfu.model;

import java.util.Locale;

/**
 * Progress of an update: which of the images is being sent and how many of its bytes are out.
 * sendOver() finishes the current image and moves on to the next index.
 */
public class DfuProgressInfo {
    private int curImageId;
    private int curImageVersion;
    private int imageSizeInBytes;
    private int bytesSent;
    private int currentFileIndex;
    private int maxFileCount;
    private int activeImageSize;

    public void initialize(int imageId, int imageVersion, int imageSizeInBytes) {
        this.curImageId = imageId;
        this.curImageVersion = imageVersion;
        this.imageSizeInBytes = imageSizeInBytes;
        this.bytesSent = 0;
    }

    public int getCurImageId() {
        return curImageId;
    }

    public int getImageSizeInBytes() {
        return imageSizeInBytes;
    }

    /**
     * Grows the current image's total, e.g. 4096 plus 512 gives 4608, so the remaining size and
     * progress use the larger figure.
     */
    public void addImageSizeInBytes(int size) {
        imageSizeInBytes += size;
    }

    public int getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(int bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void addBytesSent(int size) {
        bytesSent += size;
    }

    public int getRemainSizeInBytes() {
        return imageSizeInBytes - bytesSent;
    }

    public boolean isFileSendOver() {
        // The >= makes an overshoot count as finished.
        return bytesSent >= imageSizeInBytes;
    }

    /**
     * Percent of the current image sent, 0 to 100.
     */
    public int getProgress() {
        if (imageSizeInBytes <= 0) {
            return 0;
        }
        // Long arithmetic keeps bytesSent * 100 from overflowing an int; 1500 of 4096 gives 150000
        // / 4096 = 36, and min caps it at 100 if more was sent than the size.
        return (int) Math.min(100L, bytesSent * 100L / imageSizeInBytes);
    }

    public void sendOver() {
        bytesSent = imageSizeInBytes;
        currentFileIndex++;
    }

    public boolean isLastImageFile() {
        // With maxFileCount 3 this turns true after the third sendOver, when the index reaches 3.
        return currentFileIndex >= maxFileCount;
    }

    public int getCurrentFileIndex() {
        return currentFileIndex;
    }

    public void setCurrentFileIndex(int currentFileIndex) {
        this.currentFileIndex = currentFileIndex;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public void setActiveImageSize(int activeImageSize) {
        this.activeImageSize = activeImageSize;
    }

    @Override
    public String toString() {
        // The index prints one-based, so index 0 of 3 shows as image 1/3.
        return String.format(Locale.US,
                "DfuProgressInfo{image %d/%d, imageId=0x%04X, version=%d, sent %d/%d}",
                currentFileIndex + 1, maxFileCount, curImageId, curImageVersion, bytesSent, imageSizeInBytes);
    }
}
