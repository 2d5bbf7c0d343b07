/*
 * Opens Realtek DFU firmware ".bin" files as typed image streams and picks out the images that
 * apply to a given device. loadImageBinFile and loadImageBinInfo both check the path and suffix,
 * then read the device's OTA version and IC type. If the file is a packed file, they walk its
 * sub-files through a MergeFileManager; otherwise they open the whole file as one stream through
 * openInputStream. Sub-files are filtered by app bank on IC types up to 3, and optionally by
 * version checks that throw DfuException unless the file image is strictly newer than the
 * device's. The merge manager is closed before returning and before a version-check failure is
 * rethrown.
 */
package com.realsil.sdk.dfu.image;

import android.text.TextUtils;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.FileUtils;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stateless helper; every member is static and no instance state is shared between calls.
 */
public class BinFactory {

    /**
     * Compared with equalsIgnoreCase, so "bin" and "Bin" suffixes are accepted as well.
     */
    public static final String FILE_SUFFIX = "BIN";

    /**
     * Wraps the whole file in the stream class for the IC type: Bee1 for values up to 3, and the
     * BBPRO or BEE2 classes for those constants. Any other type returns null. A missing file
     * surfaces as the IOException from FileInputStream. On success the raw stream stays open
     * inside the returned wrapper.
     */
    public static BaseBinInputStream openInputStream(int icType, final String filePath) throws IOException {
        ZLogger.v(String.format(Locale.US, "filePath=%s, icType=%d", filePath, icType));
        InputStream inputStream = new FileInputStream(filePath);
        BaseBinInputStream binInputStream = null;
        try {
            // The "<= 3" test also covers 0 and negative values, so any unknown low IC type is
            // parsed as Bee1.
            if (icType <= 3) {
                binInputStream = new BinInputStreamBee1(inputStream);
            } else if (icType == DfuConstants.IC_TYPE_BBPRO) {
                binInputStream = new BinInputStreamBbpro(inputStream);
            } else if (icType == DfuConstants.IC_TYPE_BEE2) {
                binInputStream = new BinInputStreamBee2(inputStream);
            }
        } finally {
            // The raw stream is closed here only when no wrapper holds it, either because the IC
            // type matched no branch or because a wrapper constructor threw. When a wrapper
            // exists, closing the stream here would leave that wrapper unreadable.
            if (binInputStream == null) {
                inputStream.close();
            }
        }
        return binInputStream;
    }

    /**
     * @param filePath  the source path of the file
     * @param startAddr the image file startAddr
     * @param icType    ic type
     * @return the binary file
     */
    public static BaseBinInputStream openInputStream(final String filePath, int startAddr, int icType) {
        // Same IC dispatch as the other overload, but with the path first and a byte offset.
        // IOExceptions are printed rather than thrown, so the caller sees only a null result.
        InputStream inputStream = null;
        try {
            ZLogger.v(String.format(Locale.US, "filePath=%s, startAddr=%d, icType=%d", filePath, startAddr, icType));
            inputStream = new FileInputStream(filePath);
            // The first startAddr bytes are skipped before wrapping, so parsing begins at the
            // image that sits at that offset inside the file.
            inputStream.skip(startAddr);
            if (icType <= 3) {
                return new BinInputStreamBee1(inputStream);
            } else if (icType == DfuConstants.IC_TYPE_BBPRO) {
                return new BinInputStreamBbpro(inputStream);
            } else if (icType == DfuConstants.IC_TYPE_BEE2) {
                return new BinInputStreamBee2(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached for an unsupported IC type or after an IOException. If FileInputStream itself
        // failed, inputStream is still null and nothing is closed.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取所有可用的，符合当前DFU条件的所有文件的数据流
     *
     * @param validation    是否对文件中的版本号和设备中已存在的版本号进行对比（判断依据：文件版本号与设备版本号进行比较，前者大于后者则返回真）
     */
    public static List<BaseBinInputStream> loadImageBinFile(final String filePath, int fileIndicator,
                                                            final OtaDeviceInfo otaDeviceInfo, boolean validation) throws DfuException {

        // A null or empty path fails with code 4098, before any file access.
        if (TextUtils.isEmpty(filePath)) {
            throw new DfuException("laod image file error", 4098);
        }
        // Suffix check only; unlike loadImageBinInfo, this method does not check that the file
        // exists, and a missing file surfaces later as an empty list.
        String fileSuffix = FileUtils.getSuffix(filePath);
        if (!FILE_SUFFIX.equalsIgnoreCase(fileSuffix)) {
            // 校验文件后缀名
            throw new DfuException("the file suffix is not right", 4099);
        }

        ZLogger.v(String.format(Locale.US, "fileIndicator=0x%08X, filePath=%s, versionCheckEnabled=%b",
                fileIndicator, filePath, validation));

        // With no device info, the defaults of OTA version 0 and IC type 3 route the load through
        // the sub-file loop and through Bee1 parsing for unpacked files.
        int otaVersion = 0;
        int icType = 3;

        if (otaDeviceInfo != null) {
            otaVersion = otaDeviceInfo.otaVersion;
            icType = otaDeviceInfo.icType;
        }
        ZLogger.v(String.format(Locale.US, "device >> otaVersion=%d, icType=0x%02X", otaVersion, icType));
        List<BaseBinInputStream> fileInputStreams = new ArrayList<BaseBinInputStream>();
        // A null manager means the file is handled as a single image in the else branch further
        // down.
        MergeFileManager mergeFileManager = MergeFileManager.getMergeFileManager(filePath);

        if (mergeFileManager != null) {
            // OTA v0: sub-files are taken in the order the packed file lists them, and each must
            // pass the indicator, bank and version filters in turn.
            if (otaVersion == 0) {
                List<SubFileInfo> subFileArrayList = mergeFileManager.getSubFileArrayList();
                if (subFileArrayList != null && subFileArrayList.size() > 0) {
                    for (int i = 0; i < subFileArrayList.size(); i++) {
                        SubFileInfo subFileInfo = subFileArrayList.get(i);
                        int bitNumber = subFileInfo.bitNumber;
                        // fileIndicator is a bitmask chosen by the caller; a sub-file whose bit is
                        // cleared is skipped with a warning.
                        if (!BinIndicator.isIndicatorEnabled(fileIndicator, bitNumber)) {
                            ZLogger.w("image file disable: bitNumber=" + bitNumber);
                        } else {
                            // Streams are decoded with the IC type stored in the packed file, not
                            // with the device's IC type.
                            BaseBinInputStream baseBinInputStream = subFileInfo.getBinInputStream(mergeFileManager.getIcType());
                            if (baseBinInputStream != null) {
                                boolean supportFile = false;
                                // On IC types up to 3, bits 1 and 2 are the two app-bank images.
                                // Bit 1 is kept only when appFreeBank is 0, and bit 2 only when it
                                // is 1. For example, appFreeBank=1 drops bit 1 and keeps bit 2.
                                // With null device info, both are kept.
                                if (mergeFileManager.getIcType() <= 3) {
                                    if (bitNumber == 1) {
                                        if (otaDeviceInfo != null
                                                && otaDeviceInfo.appFreeBank != 0) {
                                            ZLogger.d("ignore subfile, appFreeBank=" + otaDeviceInfo.appFreeBank);
                                        } else {
                                            supportFile = true;
                                        }
                                    } else if (bitNumber == 2) {
                                        if (otaDeviceInfo != null
                                                && otaDeviceInfo.appFreeBank != 1) {
                                            ZLogger.d("ignore subfile, appFreeBank=" + otaDeviceInfo.appFreeBank);
                                        } else {
                                            supportFile = true;
                                        }
                                    } else {
                                        supportFile = true;
                                    }
                                } else {
                                    supportFile = true;
                                }


                                if (supportFile) {
                                    // validateImageVersion returns true or throws, never false.
                                    // With validation on, one outdated image therefore aborts the
                                    // whole load, after the manager has been closed, instead of
                                    // just dropping that image.
                                    if (!validation || validateImageVersion(bitNumber, baseBinInputStream.imageVersion, otaDeviceInfo, mergeFileManager)) {
                                        fileInputStreams.add(baseBinInputStream);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A nonzero otaVersion is only set from non-null device info, so otaDeviceInfo can
                // be dereferenced in this loop. Each of the 16 slots maps to a bit number of
                // either i or i+16.
                for (int i = 0; i < 16; i++) {
                    // imageVersionIndicator holds two bits per slot. For example, 0x00000004 at
                    // i=1 gives (4 >> 2) & 3 = 1, so slot 1 maps to bit number 17.
                    int indicator = (otaDeviceInfo.imageVersionIndicator >> (i * 2)) & 0x03;
                    int bitNumber = i;
                    // Value 0 depends on updateIndicator: 2 selects i+16, anything else selects i.
                    // Value 1 always selects i+16, and values 2 and 3 select i.
                    if (0x00 == indicator) {
                        if (otaDeviceInfo.updateIndicator == 2) {
                            bitNumber = i + 16;
                        } else {
                            bitNumber = i;
                        }
                    } else if (0x01 == indicator) {
                        //the real number should be (16+i)
                        bitNumber = i + 16;
                    } else {
                        bitNumber = i;
                    }

                    if (!BinIndicator.isIndicatorEnabled(fileIndicator, bitNumber)) {
                        ZLogger.w("image file disable: bitNumber=" + bitNumber);
                    } else {
                        // The lookup is by computed bit number. A bit number that is absent from
                        // the packed file yields null and is skipped.
                        BaseBinInputStream baseBinInputStream = mergeFileManager.getBinInputStreamByType(bitNumber); //i, (i+16)
                        if (baseBinInputStream != null) {
                            if (!validation || validateImageVersion(bitNumber, baseBinInputStream.imageVersion, otaDeviceInfo, mergeFileManager)) {
                                fileInputStreams.add(baseBinInputStream);
                            }
                        }
                    }
                }
            }

            // Reached only when no version check threw; the throwing path closes the manager
            // inside the validateImageVersion wrapper.
            closeQuietly(mergeFileManager);

        } else {
            try {
                // An unpacked file is parsed with the device's IC type, or 3 without device info,
                // and is validated by its binId instead of a bit number.
                BaseBinInputStream baseBinInputStream = BinFactory.openInputStream(icType, filePath);
                if (baseBinInputStream != null) {
                    if (!validation || validateSubBinVersion(baseBinInputStream.binId, baseBinInputStream.imageVersion, otaDeviceInfo)) {
                        fileInputStreams.add(baseBinInputStream);
                    }
                }
            } catch (IOException e) {
                // An open failure is only printed, so the caller gets an empty list instead of an
                // exception.
                e.printStackTrace();
            }
        }

        // The list may be empty when every image was filtered out or the file could not be opened.
        return fileInputStreams;
    }

    /**
     * 获取所有可用的，符合当前DFU条件的所有文件信息，需要在其中挑取出当前OTA中实际使用的文件
     *
     * @param validation    是否对文件中的版本号和设备中已存在的版本号进行对比（判断依据：文件版本号与设备版本号进行比较，前者大于后者则返回真）
     */
    public static BinInfo loadImageBinInfo(final String filePath, final OtaDeviceInfo otaDeviceInfo,
                                           boolean validation) throws DfuException {

        // Same path and suffix checks as loadImageBinFile, plus an existence check with code 4100.
        if (TextUtils.isEmpty(filePath)) {
            throw new DfuException("invalid path", 4098);
        }
        String fileSuffix = FileUtils.getSuffix(filePath);
        if (!FILE_SUFFIX.equalsIgnoreCase(fileSuffix)) {
            throw new DfuException("invalid suffix", 4099);
        }

        File file = new File(filePath);
        if (!file.exists()) {
            throw new DfuException("image file not exist", 4100);
        }
        ZLogger.v(String.format(Locale.US, "filePath=%s, versionCheckEnabled=%b",
                filePath, validation));

        int otaVersion = 0;
        int icType = 3;
        if (otaDeviceInfo != null) {
            otaVersion = otaDeviceInfo.otaVersion;
            icType = otaDeviceInfo.icType;
        }
        ZLogger.v(String.format(Locale.US, "device >> otaVersion=%d, icType=0x%02X", otaVersion, icType));

        // The file metadata is captured from File before any parsing, so path, name and size are
        // set even if no image qualifies.
        BinInfo binInfo = new BinInfo();
        binInfo.path = file.getPath();
        binInfo.fileName = file.getName();
        binInfo.fileSize = file.length();
        // mBinInputStreams receives every stream that opened. supportStreams receives only those
        // that pass the bank and version filters, and supportSubFileInfos is filled in the same
        // order on the packed path. On the unpacked path supportSubFileInfos stays empty.
        List<SubFileInfo> supportSubFileInfos = new ArrayList<>();
        List<BaseBinInputStream> mBinInputStreams = new ArrayList<>();
        List<BaseBinInputStream> supportStreams = new ArrayList<>();

        MergeFileManager mergeFileManager = MergeFileManager.getMergeFileManager(filePath);

        if (mergeFileManager != null) {
            binInfo.isPackFile = true;
            // The packed file's IC type is narrowed to a byte here and used for decoding every
            // sub-file below.
            binInfo.icType = (byte) mergeFileManager.getIcType();
            binInfo.subFileInfos = mergeFileManager.getSubFileArrayList();

            // Device IC types up to 3 accept any packed type up to 3, while other device types
            // must match exactly. For example, a device of type 3 with a packed type of 5 fails
            // with 4102. The manager is closed before throwing, and the check is skipped without
            // device info.
            if (otaDeviceInfo != null) {
                if (icType <= 3) {
                    if (binInfo.icType > 3) {
                        closeQuietly(mergeFileManager);
                        throw new DfuException("ic conflict", 4102);
                    }
                } else if (icType != binInfo.icType) {
                    closeQuietly(mergeFileManager);
                    throw new DfuException("ic conflict", 4102);
                }
            }

            // Unlike loadImageBinFile, no caller indicator mask is applied. Each opened stream is
            // recorded in mBinInputStreams before the bank filter runs, so rejected images still
            // appear there.
            if (otaVersion == 0) {
                List<SubFileInfo> subFileArrayList = mergeFileManager.getSubFileArrayList();
                if (subFileArrayList != null && subFileArrayList.size() > 0) {
                    for (int i = 0; i < subFileArrayList.size(); i++) {
                        SubFileInfo subFileInfo = subFileArrayList.get(i);
                        BaseBinInputStream baseBinInputStream = subFileInfo.getBinInputStream(binInfo.icType);
                        int bitNumber = subFileInfo.bitNumber;
                        if (baseBinInputStream != null) {
                            mBinInputStreams.add(baseBinInputStream);
                            boolean supportFile = false;
                            if (binInfo.icType <= 3) {
                                if (bitNumber == 1) {
                                    if (otaDeviceInfo != null
                                            && otaDeviceInfo.appFreeBank != 0) {
                                        ZLogger.d("ignore subfile, appFreeBank=" + otaDeviceInfo.appFreeBank);
                                    } else {
                                        supportFile = true;
                                    }
                                } else if (bitNumber == 2) {
                                    if (otaDeviceInfo != null
                                            && otaDeviceInfo.appFreeBank != 1) {
                                        ZLogger.d("ignore subfile, appFreeBank=" + otaDeviceInfo.appFreeBank);
                                    } else {
                                        supportFile = true;
                                    }
                                } else {
                                    supportFile = true;
                                }
                            } else {
                                supportFile = true;
                            }

                            if (supportFile) {
                                if (!validation || validateImageVersion(bitNumber, baseBinInputStream.imageVersion, otaDeviceInfo, mergeFileManager)) {
                                    supportStreams.add(baseBinInputStream);
                                    supportSubFileInfos.add(subFileInfo);
                                }
                            }
                        }
                    }
                }
            } else {
                // Same two-bits-per-slot mapping as in loadImageBinFile, for example indicator
                // value 1 at slot 3 giving bit number 19. Sub-files are looked up by SubFileInfo
                // here so the info can be stored next to the stream.
                for (int i = 0; i < 16; i++) {
                    int indicator = (otaDeviceInfo.imageVersionIndicator >> (i * 2)) & 0x03;

                    int bitNumber;
                    if (0x00 == indicator) {
                        if (otaDeviceInfo.updateIndicator == 2) {
                            bitNumber = i + 16;
                        } else {
                            bitNumber = i;
                        }
                    } else if (0x01 == indicator) {
                        //the real number should be (i+16)
                        bitNumber = i + 16;
                    } else {
                        bitNumber = i;
                    }

                    // check bin input stream
                    SubFileInfo subFileInfo = mergeFileManager.getSubFileByType(bitNumber);
                    BaseBinInputStream baseBinInputStream = null;
                    // Without a sub-file for this bit number there is no stream, and the slot is
                    // skipped.
                    if (subFileInfo != null) {
                        baseBinInputStream = subFileInfo.getBinInputStream(binInfo.icType);
                    }

                    if (baseBinInputStream != null) {
                        mBinInputStreams.add(baseBinInputStream);
                        if (!validation
                                || validateImageVersion(bitNumber, baseBinInputStream.imageVersion, otaDeviceInfo, mergeFileManager)) {
                            supportStreams.add(baseBinInputStream);
                            supportSubFileInfos.add(subFileInfo);
                        }
                    }
                }
            }

            closeQuietly(mergeFileManager);

        } else {
            // With no packed header, the IC type comes from the device, or from the default of 3,
            // and is cast to a byte like the packed value.
            binInfo.icType = (byte) icType;

            if (otaDeviceInfo != null) {
                if (icType <= 3) {
                    if (binInfo.icType > 3) {
                        throw new DfuException("ic conflict", 4102);
                    }
                } else if (icType != binInfo.icType) {
                    throw new DfuException("ic conflict", 4102);
                }
            }

            try {
                // binInfo.icType is widened back to int for the IC dispatch in openInputStream.
                BaseBinInputStream baseBinInputStream = BinFactory.openInputStream(binInfo.icType, filePath);
                if (baseBinInputStream != null) {
                    mBinInputStreams.add(baseBinInputStream);
                    if (!validation
                            || validateSubBinVersion(baseBinInputStream.binId, baseBinInputStream.imageVersion, otaDeviceInfo)) {
                        supportStreams.add(baseBinInputStream);
                    }

                    // After opening, the IC type and version are replaced with the values the
                    // stream read from the file itself.
                    binInfo.icType = baseBinInputStream.getIcType();
                    binInfo.version = baseBinInputStream.getImageVersion();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike loadImageBinFile, an open failure here is converted into DfuException
                // code 4097.
                throw new DfuException(e.getMessage(), 4097);
            }
        }

        // The three lists are assigned only after loading finishes, so a thrown DfuException
        // leaves no partially filled BinInfo with the caller.
        binInfo.mBinInputStreams = mBinInputStreams;
        binInfo.supportSubFileInfos = supportSubFileInfos;
        binInfo.supportBinInputStreams = supportStreams;
        return binInfo;
    }

    /**
     * Closes the packed file before rethrowing a version failure, so the manager is not left open
     * when the load aborts part-way through the loop.
     */
    private static boolean validateImageVersion(final int bitNumber, final int actualVersion,
                                                final OtaDeviceInfo otaDeviceInfo,
                                                MergeFileManager mergeFileManager) throws DfuException {
        try {
            return validateImageVersion(bitNumber, actualVersion, otaDeviceInfo);
        } catch (DfuException e) {
            closeQuietly(mergeFileManager);
            throw e;
        }
    }

    /**
     * Close failures are logged rather than thrown, so this can run on error paths without
     * replacing the DfuException being raised.
     */
    private static void closeQuietly(MergeFileManager mergeFileManager) {
        try {
            mergeFileManager.close();
        } catch (IOException e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
        }
    }


    /**
     * Returns true or throws code 0x116. An image version equal to the device's is rejected, so
     * the file must be strictly newer: file 0x0102 against device app 0x0102 throws. Without
     * device info, every image passes.
     */
    private static boolean validateImageVersion(final int bitNumber, final int actualVersion,
                                                final OtaDeviceInfo otaDeviceInfo) throws DfuException {
        if (otaDeviceInfo == null) {
            return true;
        }
        if (otaDeviceInfo.otaVersion == 0) {
            // On IC types up to 3, bit 0 is the patch image, bits 1 and 2 are the app banks, and
            // bit 4 is the patch extension. Any other bit is accepted unchecked.
            if (otaDeviceInfo.icType <= 3) {
                switch (bitNumber) {
                    case 0:
                        if (actualVersion <= otaDeviceInfo.getPatchVersion()) {
                            ZLogger.w(String.format(Locale.US, "patch iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getPatchVersion()));
                            throw new DfuException("patch image version low", 0x116);
                        }
                        break;

                    case 1:
                    case 2:
                        if (actualVersion <= otaDeviceInfo.getAppVersion()) {
                            ZLogger.w(String.format(Locale.US, "app iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getAppVersion()));
                            throw new DfuException("app image version low", 0x116);
                        }
                        break;
                    case 4:
                        if (actualVersion <= otaDeviceInfo.getPatchExtensionVersion()) {
                            ZLogger.w(String.format(Locale.US, "patch extension iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getPatchExtensionVersion()));
                            throw new DfuException("patch extension image version low", 0x116);
                        }
                        break;

                    default:
                        // allow
                }
            } else if (otaDeviceInfo.icType == DfuConstants.IC_TYPE_BBPRO) {
                // BBPRO compares bits 4 and 20 with the patch version and bits 5 and 21 with the
                // app version. Other bits are accepted.
                switch (bitNumber) {
                    case 4:
                    case 20:
                        if (actualVersion <= otaDeviceInfo.getPatchVersion()) {
                            ZLogger.w(String.format(Locale.US, "patch iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getPatchVersion()));
                            throw new DfuException("patch image version low", 0x116);
                        }
                        break;

                    case 5:
                    case 21:
                        if (actualVersion <= otaDeviceInfo.getAppVersion()) {
                            ZLogger.w(String.format(Locale.US, "app iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getAppVersion()));
                            throw new DfuException("app image version low", 0x116);
                        }
                        break;
                    default:
                        // allow
                }

            } else if (otaDeviceInfo.icType == DfuConstants.IC_TYPE_BEE2) {
                // BEE2 uses the same bit-to-version pairing as BBPRO.
                switch (bitNumber) {
                    case 4:
                    case 20:
                        if (actualVersion <= otaDeviceInfo.getPatchVersion()) {
                            ZLogger.w(String.format(Locale.US, "patch iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getPatchVersion()));
                            throw new DfuException("patch image version low", 0x116);
                        }
                        break;

                    case 5:
                    case 21:
                        if (actualVersion <= otaDeviceInfo.getAppVersion()) {
                            ZLogger.w(String.format(Locale.US, "app iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getAppVersion()));
                            throw new DfuException("app image version low", 0x116);
                        }
                        break;
                    default:
                        // allow
                }

            }
        } else {
            // ota-v1
            List<ImageVersionInfo> imageVersionInfos = otaDeviceInfo.getImageVersionInfos();
            // OTA v1 compares with the device's per-image version list. A null or empty list, or
            // no entry for this bit number, lets the image pass.
            if (imageVersionInfos != null && imageVersionInfos.size() > 0) {
                for (ImageVersionInfo imageVersionInfo : imageVersionInfos) {
                    if (imageVersionInfo.getBitNumber() == bitNumber) {
                        if (actualVersion <= imageVersionInfo.getVersion()) {
                            ZLogger.w(String.format(Locale.US, "iamge version low: bitNumber=%d, file(%04X)<device(%04X)", bitNumber, actualVersion, imageVersionInfo.getVersion()));
                            throw new DfuException("image version low", 0x116);
                        } else {
                            ZLogger.d("version validate ok: " + actualVersion);
                        }
                        // Only the first entry with a matching bit number is compared.
                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Checks an unpacked file by its binId. As with validateImageVersion, it returns true or
     * throws code 0x116, and an equal version fails.
     */
    private static boolean validateSubBinVersion(int subBinId, int actualVersion, OtaDeviceInfo otaDeviceInfo) throws DfuException {
        if (otaDeviceInfo == null) {
            return true;
        }

        // Stays -1 when the binId matches no table entry, in which case no comparison is made and
        // the file passes.
        int bitNumber = -1;
        if (otaDeviceInfo.otaVersion == 0) {
            // IC types up to 3 are never version-checked for an unpacked file, under either OTA
            // version.
            if (otaDeviceInfo.icType <= 3) {
                // not support
                ZLogger.d("not support version check for bee1 when otaVersion=0");
                return true;
            } else if (otaDeviceInfo.icType == DfuConstants.IC_TYPE_BBPRO) {
                // For BBPRO, binId 512 is compared with the patch version and 768 with the app
                // version; other ids pass unchecked.
                switch (subBinId) {
                    case 512:
                        if (actualVersion <= otaDeviceInfo.getPatchVersion()) {
                            ZLogger.w(String.format(Locale.US, "patch iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getPatchVersion()));
                            throw new DfuException("patch image version low", 0x116);
                        }
                        break;

                    case 768:
                        if (actualVersion <= otaDeviceInfo.getAppVersion()) {
                            ZLogger.w(String.format(Locale.US, "app iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getAppVersion()));
                            throw new DfuException("app image version low", 0x116);
                        }
                        break;
                    default:
                        break;
                }
            } else if (otaDeviceInfo.icType == DfuConstants.IC_TYPE_BEE2) {
                // For BEE2, the same binId-to-version pairing applies as for BBPRO.
                switch (subBinId) {
                    case 512:
                        if (actualVersion <= otaDeviceInfo.getPatchVersion()) {
                            ZLogger.w(String.format(Locale.US, "patch iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getPatchVersion()));
                            throw new DfuException("patch image version low", 0x116);
                        }
                        break;

                    case 768:
                        if (actualVersion <= otaDeviceInfo.getAppVersion()) {
                            ZLogger.w(String.format(Locale.US, "app iamge version low: file(%04X)<device(%04X)", actualVersion, otaDeviceInfo.getAppVersion()));
                            throw new DfuException("app image version low", 0x116);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // ota-v1
            BinIndicator binIndicator = null;
            if (otaDeviceInfo.icType <= 3) {
                // not support
                ZLogger.d("not support version check for bee1 when otaVersion=1");
                return true;
            } else if (otaDeviceInfo.icType == DfuConstants.IC_TYPE_BBPRO) {
                // OTA v1 first translates binId to a bit number through the IC type's BinIndicator
                // table, taking the first match.
                for (BinIndicator indicator : BinIndicator.BBPRO) {
                    if (indicator.subBinId == subBinId) {
                        binIndicator = indicator;
                        break;
                    }
                }
            } else if (otaDeviceInfo.icType == DfuConstants.IC_TYPE_BEE2) {
                for (BinIndicator indicator : BinIndicator.BEE2) {
                    if (indicator.subBinId == subBinId) {
                        binIndicator = indicator;
                        break;
                    }
                }
            }

            // Once a bit number is known, the check matches validateImageVersion's OTA v1 path:
            // the first ImageVersionInfo with that bit number must hold a lower version than the
            // file.
            if (binIndicator != null) {
                bitNumber = binIndicator.bitNumber;
                ZLogger.d(binIndicator.toString());
                List<ImageVersionInfo> imageVersionInfos = otaDeviceInfo.getImageVersionInfos();
                if (imageVersionInfos != null && imageVersionInfos.size() > 0) {
                    for (ImageVersionInfo imageVersionInfo : imageVersionInfos) {
                        if (imageVersionInfo.getBitNumber() == bitNumber) {
                            if (actualVersion <= imageVersionInfo.getVersion()) {
                                ZLogger.w(String.format(Locale.US, "iamge version low: bitNumber=%d, file(%04X)<device(%04X)", bitNumber, actualVersion, imageVersionInfo.getVersion()));
                                throw new DfuException("image version low", 0x116);
                            } else {
                                ZLogger.d("version validate ok: " + actualVersion);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Reached when no check applied or the file version was strictly newer.
        return true;
    }

}
