/*
 * Plain holder of public fields describing one loaded file; toString counts the images and treats
 * a null list as 0.
 */
package com.realsil.sdk.dfu.model;

import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.SubFileInfo;

import java.util.List;
import java.util.Locale;

/**
 * What an image file holds: every image parsed from it, and the ones that fit the device.
 */
public class BinInfo {
    public String path;
    public String fileName;
    public long fileSize;
    public byte icType;
    public int version;
    public boolean isPackFile;
    public List<SubFileInfo> subFileInfos;
    public List<SubFileInfo> supportSubFileInfos;
    public List<BaseBinInputStream> mBinInputStreams;
    /**
     * ImageValidateManager reports no supported image when this is null or empty while device info
     * is known, and checks every stream of mBinInputStreams with isValid.
     */
    public List<BaseBinInputStream> supportBinInputStreams;

    @Override
    public String toString() {
        return String.format(Locale.US, "BinInfo{%s, %d bytes, icType=%d, version=%d, pack=%b, images=%d, supported=%d}",
                fileName, fileSize, icType, version, isPackFile,
                mBinInputStreams != null ? mBinInputStreams.size() : 0,
                supportBinInputStreams != null ? supportBinInputStreams.size() : 0);
    }
}
