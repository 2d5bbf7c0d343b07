/*
 * Runs one firmware update over a BLE GATT link on its own thread. It connects to the device,
 * reads its information and versions, loads the image streams from the bin file, and sends each
 * image over the data characteristic while exchanging opcodes on the control point characteristic.
 * run repeats prepareOta and then uploadImage until the last image is done or an error ends the
 * task. The GATT callback thread reports back through volatile flags and the shared progress error
 * field, and wakes the worker on idleLock, bufferLock, mCharacteristicWriteLock, mReadLock,
 * mBusyLock or mScanLock. In OTA_MODE_NORMAL the device is first told to enter OTA mode, then
 * found again by a scan and reconnected.
 */
package com.realsil.sdk.dfu.core.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.realsil.sdk.core.algorithm.CRC16;
import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.core.bluetooth.GlobalGatt;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.bluetooth.scanner.SpecScanRecord;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.transaction.SpeedControl;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.core.utility.FileUtils;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.core.BaseDfuThread;
import com.realsil.sdk.dfu.core.DfuThreadCallback;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GattDfuTask extends BaseDfuThread {

    /**
     * Both are looked up again after every successful service discovery. checkDfuService tests
     * mDfuService first, so a connection without the DFU service fails with 262 even if
     * characteristics from an earlier connection are still held.
     */
    private BluetoothGattService mOtaService, mDfuService;

    /**
     * discoverDfuCharacteristics sets the control point to write with response and the data
     * characteristic to write without response. Commands go to the control point and image bytes
     * go to the data characteristic.
     */
    private BluetoothGattCharacteristic mControlPointCharacteristic;
    private BluetoothGattCharacteristic mDataCharacteristic;

    /**
     * Replaced on each connectGatt call. Every read, write, MTU request and notification setup
     * uses it, so it always refers to the most recent connection attempt.
     */
    private BluetoothGatt mBluetoothGatt;
    private MyScannerCallback mScannerCallback;

    /**
     * MyScannerCallback ignores results while this is false, so results that arrive after a match
     * or a stop cannot change mConnectAddress.
     */
    private volatile boolean mScanning;
    /**
     * scanForOtaDevice and scanDeviceForConnect wait on this lock for up to 31000 ms. onNewDevice
     * sets mDeviceFound and notifies under the same lock, so a match that arrives before the wait
     * starts is not lost.
     */
    private final Object mScanLock = new Object();
    private volatile boolean mDeviceFound = false;

    private String mDeviceName;
    /**
     * mConnectAddress starts as deviceAddress and takes the scanned address once the device is
     * found again in OTA mode.
     */
    private String mConnectAddress;

    /**
     * These defaults are replaced from the config in initialize. If a parse throws there, the
     * fields assigned before the failure keep their new values and the rest keep these defaults.
     */
    private UUID mDfuServiceUuid = GattDfuProfile.DFU_SERVICE;
    private UUID DFU_DATA_UUID = GattDfuProfile.DFU_DATA_UUID;
    private UUID mControlPointUuid = GattDfuProfile.DFU_CONTROL_POINT_CHARACTERISTIC;

    /**
     * When this is non-null, connect and close go through it by address instead of through
     * BluetoothGatt directly.
     */
    private GlobalGatt mGlobalGatt;

    /**
     * writeCharacteristicWithRetry waits on this lock, and onCharacteristicWrite sets finished and
     * notifies it. mWriteSucceeded ends the retry loop. mWriteContinue is cleared by a data write
     * with status 0x008F, which makes the loop return false.
     */
    private final Object mCharacteristicWriteLock = new Object();
    private volatile boolean mWriteSucceeded, mWriteContinue;
    /**
     * Holds the last control point notification. It is cleared before every write, so
     * readNotification after a command returns only a reply that came after that command was
     * written.
     */
    private volatile byte[] mNotificationData = null;
    /**
     * readCharacteristic clears these fields before each request. onCharacteristicRead fills
     * mReadValue on success and always sets mReadCompleted under mReadLock.
     */
    private volatile boolean mReadCompleted;
    private final Object mReadLock = new Object();
    private volatile byte[] mReadValue = null;

    /**
     * Rebuilt in prepareOtaEnvironment on each full preparation. A resumed pass keeps the previous
     * one, because busy stays set.
     */
    private OtaDeviceInfo mOtaDeviceInfo;

    private BluetoothGattCharacteristic mOtaDeviceInfoCharacteristic;
    private BluetoothGattCharacteristic mOtaMacAddrCharacteristic;
    private BluetoothGattCharacteristic mEnterOtaModeCharacteristic;
    private BluetoothGattCharacteristic mPatchVersionCharacteristic;
    private BluetoothGattCharacteristic mAppVersionCharacteristic;
    private BluetoothGattCharacteristic mPatchExtensionCharacteristic;
    private BluetoothGattCharacteristic mPnpIdCharacteristic;

    /**
     * Holds the characteristics 0xFFE0 upward, stopping at the first one missing, so the list is a
     * contiguous run. readVersions joins their values in this order.
     */
    private List<BluetoothGattCharacteristic> mImageVersionCharacteristics;

    /**
     * Set by onDescriptorWrite only for the client characteristic configuration descriptor.
     * setNotification throws 266 if it is still false after its wait.
     */
    private volatile boolean mDescriptorWritten = false;
    /**
     * readNotification clears it just before waiting, and handleNotification sets it when a reply
     * is stored. If it is still false after the wait, the reply counts as missing (767).
     */
    private volatile boolean mNotificationReceived = false;

    /**
     * Set by onMtuChanged whatever the status. requestMtu waits for it but does not fail when it
     * stays false.
     */
    private volatile boolean mMtuChanged = false;
    private int mDefaultMtu = 23;

    /**
     * Set from the busy byte of an opcode 8 notification. The upload loops call waitIfRemoteBusy
     * after each packet and pause while it is true.
     */
    private boolean mRemoteBusy = false;
    private final Object mBusyLock = new Object();

    /**
     * Selects the transfer strategy in uploadImage: 1 uses CRC check buffers, 3 uses the checksum
     * with device-reported offsets, 4 sends plain packets with the header, and any other value,
     * including 0 from a failed probe, uses uploadFirmwareImage.
     */
    private int mRemoteOtaFunctionInfo = 0x00;
    /**
     * Taken from the config in initialize. It sizes each data write in uploadFirmwareImage and
     * uploadFirmwareImageForBeeUpdate, and each packet of uploadImageWithCheckBuffer.
     */
    private int mMaxPacketSize = 20;
    /**
     * Byte offset the device reports, counting the 12-byte image header. It is set by
     * reportTargetImageInfo and by each checkBufferCrc response. 0 means nothing was received yet,
     * and the strategies treat 12 as header only.
     */
    private int mImageUpdateOffset;
    /**
     * Read from the target image info reply and only logged.
     */
    private int mOriginalFwVersion;

    public GattDfuTask(Context context, DfuThreadCallback callback, DfuConfig config) {
        super(context, config, callback);
    }

    /**
     * Prepares the scanner and the UUIDs and packet size from the config, then marks the task
     * initialized. validateParams returns 4114 if run starts before this.
     */
    @Override
    protected void initialize() {
        super.initialize();

        mGlobalGatt = GlobalGatt.getInstance();
        ScannerParams params = new ScannerParams(17);
        // The scan period matches the 31000 ms wait in scanForOtaDevice and scanDeviceForConnect,
        // so the scan ends when the wait gives up.
        params.setScanPeriod(31000L);
        if (mScannerCallback == null) {
            mScannerCallback = new MyScannerCallback();
        }

        if (mScannerCallback == null) {
            ZLogger.d("mScannerCallback is null");
        }

        scannerPresenter = new ScannerPresenter(mContext, params, mScannerCallback);
        scannerPresenter.init();

        // Clears any busy state left from an earlier notification, so the first packet is not held
        // in waitIfRemoteBusy.
        mRemoteBusy = false;

        // A bad UUID string or config failure is only logged; initialization still completes with
        // whatever values were assigned.
        try {
            ZLogger.d(getConfig().toString());
            mDfuServiceUuid = UUID.fromString(getConfig().getServiceUuid());
            DFU_DATA_UUID = UUID.fromString(getConfig().getDataUuid());
            mControlPointUuid = UUID.fromString(getConfig().getControlPointUuid());
            mMaxPacketSize = getConfig().getMaxPacketSize();
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
        }

        initialized = true;
        ZLogger.d("initialize success");
    }

    private boolean isNotAborted() {
        return !aborting;
    }

    /**
     * Checks in a fixed order and returns the code of the first failure, or 0 when all pass:
     * initialized, then a valid Bluetooth address, then a non-empty path, then a BIN suffix, then
     * that the file exists.
     */
    private int validateParams() {
        if (!initialized) {
            ZLogger.w("DfuThread not initialized");
            return 4114;
        }

        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            ZLogger.w(true, "invalid address: " + deviceAddress);
            return 4112;
        }

        if (TextUtils.isEmpty(filePath)) {
            ZLogger.w(true, "the file path string is null");
            return 4098;
        }

        if (!"BIN".equalsIgnoreCase(FileUtils.getSuffix(filePath))) {
            ZLogger.w(true, "the file suffix is not right");
            return 4099;
        }

        if (!FileUtils.exists(filePath)) {
            ZLogger.w(true, "the bin file not exist, path: " + filePath);
            return 4100;
        }

        return 0;
    }

    /**
     * One connect-and-prepare pass for run. It returns false only after reporting 4097 when no
     * image stream was selected. Connection or service failures are thrown as DfuException for
     * run's retry logic.
     */
    private boolean prepareOta() throws DfuException {
        // Connects to mConnectAddress, which is deviceAddress on the first pass and after an
        // activation. It can be the address found by the OTA scan in between.
        connectDevice(mConnectAddress);

        int errorNumber = checkDfuService();
        // In mode 0 a missing DFU service only clears ready; other modes need the service on this
        // first connection.
        if (errorNumber != 0) {
            // In mode 0 a missing DFU service is expected before entering OTA mode, so it only
            // clears ready. Other modes need the service on this first connection.
            if (otaWorkMode != DfuConstants.OTA_MODE_NORMAL) {
                throw new DfuException("load dfu service failed", errorNumber);
            } else {
                ready = false;
            }
        }

        // busy turns true only after prepareOtaEnvironment completes. A later pass therefore
        // keeps the device info and image list and only reselects the current image.
        if (!busy) {
            prepareOtaEnvironment();
        } else {
            //need resume imageFile from UpdateOffset
            resumeImageFile();
        }

        // imageStream is chosen by resumeImageFile from imageStreams. It is null only if the list
        // holds a null at the current index.
        if (imageStream == null) {
            notifyError(4097);
            return false;
        }

        // Mode 0 path: ask the device to enter OTA mode, scan for it, then connect to the address
        // found, which may differ from deviceAddress.
        if (!ready) {
            // enterOtaMode closes the current GATT link, so the scan and reconnect must follow.
            // connectAndReport then uses the address stored by the scan callback.
            enterOtaMode();
            scanForOtaDevice();
            connectAndReport(mConnectAddress);
            errorNumber = checkDfuService();
            if (errorNumber != 0) {
                throw new DfuException("load dfu service failed", errorNumber);
            } else {
                ready = true;
            }
        }
        return true;
    }

    /**
     * Main loop. It validates the parameters, then repeats prepareOta and uploadImage with a 1 s
     * pause until success is set or an error breaks out. Each error is reported through
     * handleError, and the loop then either ends or tears down the link for another pass.
     */
    @Override
    public void run() {
        super.run();

        boolean success = false;
        try {
            setName("GattDfuTask");
            ZLogger.i("GattDfuTask running.");

            getThroughputManager().start();

            // The speed controller is sized by mMaxPacketSize, which initialize has already read
            // from the config.
            speedControl = new SpeedControl(mMaxPacketSize, getConfig().getControlSpeed(),
                    getConfig().isSpeedControlEnabled());

            int errorCode = validateParams();
            if (errorCode != 0) {
                notifyError(errorCode);
                return;
            }

            updateOtaState(514);
            // Each run starts from the configured address. The mode 0 scan may later replace it
            // with the address the device advertises in OTA mode.
            mConnectAddress = deviceAddress;
            // In mode 0 the device must first be switched into OTA mode and found again, so ready
            // starts false; other modes start ready.
            ready = (otaWorkMode != DfuConstants.OTA_MODE_NORMAL);
            // Counts DfuExceptions across passes. The second one always ends the task.
            int errorCount = 0;
            do {
                if (!isNotAborted()) {
                    //request abort case
                    handleError(4128, true);
                    return;
                }

                try {
                    if (!prepareOta()) return;
                    if (!uploadImage()) return;

                    // retryCount adds up the bytes sent since the last activation. Mechanism 3
                    // uses the total to decide when to activate, and it is reported as the active
                    // image size. Example: after a 40960-byte image, a next image of 30720 bytes
                    // and otaTempBufferSize 16 give 40960 + 30720 = 71680, more than 16 * 4 * 1024
                    // = 65536, so sendActiveImageWithId(1) is sent.
                    retryCount += getProgressInfo().getBytesSent();

                    // Only the last image sets success. Other images stay in the loop and start
                    // the next pass after the 1 s pause.
                    if (getProgressInfo().isLastImageFile()) {
                        ZLogger.d("no pendding image file to upload.");
                        getThroughputManager().sendOver();
                        success = true;
                        getProgressInfo().setActiveImageSize(retryCount);

                        // Without automatic activation the task stops in state 522 and keeps the
                        // link. The caller must then call activeImage, which accepts only that
                        // state.
                        if (!automaticActiveEnabled) {
                            updateOtaState(522);
                        } else {
                            sendActiveImageReset();
                            updateOtaState(258);
                        }
                    } else {
                        ZLogger.d("has pendding image file to upload");
                        // Mechanism 1 activates after every image. The device leaves the link, so
                        // the next pass reconnects to the original address and, in mode 0, goes
                        // through enter-OTA-mode again.
                        if (getOtaDeviceInfo().getUpdateMechanism() == 1) {
                            sendActiveImageReset();
                            mConnectAddress = deviceAddress;
                            ready = (otaWorkMode != DfuConstants.OTA_MODE_NORMAL);
                            retryCount = 0;
                        }  else if (getOtaDeviceInfo().getUpdateMechanism() == 3 && secondaryImageStream != null) {
                            ZLogger.v(String.format(Locale.US,
                                    "nextBinSize=%d, mBytesSentBuffer=%d, otaTempBufferSize=%d",
                                    secondaryImageStream.remainSizeInBytes()
                                    , retryCount, getOtaDeviceInfo().otaTempBufferSize * 4 * 1024));
                            // The device buffer holds otaTempBufferSize units of 4 KB. When the
                            // next image would overflow it, the images sent so far are activated
                            // first and the count starts again.
                            if ((secondaryImageStream.remainSizeInBytes() + retryCount) > getOtaDeviceInfo().otaTempBufferSize * 4 * 1024) {
                                ZLogger.i("make device to enter the ota advertiser mode, and let the app continue update imae");
                                retryCount = 0;
                                sendActiveImageWithId((byte) 1);
                            }
                        }
                    }
                } catch (DfuException e) {
                    ZLogger.e(DfuConstants.parseOtaState(otaState) + ", " + e.toString());

                    int errorNumber = e.getErrorNumber();
                    // A user abort is reported without retry, and handleError sends the reset to
                    // the device.
                    if (errorNumber == 4128) {
                        //request abort case
                        handleError(errorNumber, true);
                        break;
                    }

                    errorCount++;
                    // The task gives up outside mode 0, on the second error, or when the code
                    // lacks the 0x800 bit. Example: a link lost during transfer with status 8
                    // gives 0x800 | 8 = 2056, which is recoverable once. A rejected response such
                    // as 766 is not.
                    if (otaWorkMode != DfuConstants.OTA_MODE_NORMAL
                            || errorCount >= 2
                            || !isRecoverableError(errorNumber)) {

                        resetSystem();

                        if (otaWorkMode == DfuConstants.OTA_MODE_NORMAL) {
                            // In mode 0 the reset makes the device drop the link, so the task
                            // waits for that disconnect before reporting.
                            waitUntilDisconnected();
                        }
                        handleError(errorNumber, false);
                        break;
                    } else {
                        // Tears down the link so the next pass reconnects. Since busy is still
                        // set, prepareOta resumes the current image instead of rereading device
                        // info.
                        disconnectWithError(errorNumber);
                    }
                }
                // The pause runs after every pass, including the last one and the pass after a
                // recoverable error, before the loop test.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } while (!success);
            // Reached after success or after a break, so the current stream is closed on both
            // paths.
            closeStream(imageStream);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
            notifyError(0);
        }
        ZLogger.d(true, "DfuThread stopped");
    }

    /**
     * Activates the uploaded image once the transfer has finished.
     *
     * @param needReset if true, send the active image reset command,
     *                  otherwise reset the system and report an error
     * @return false if the state does not allow it or the reconnection failed
     */
    public boolean activeImage(boolean needReset) {
        // Allowed only in state 522, which run sets when the last image finished and automaticActiveEnabled
        // is off.
        if (otaState != 522) {
            // State 522 is set only by run when the last image finished and automaticActiveEnabled
            // is off, so any other state means there is nothing waiting to be activated.
            ZLogger.w("active image failed, state conflict, mProcessState= " + otaState);
            return false;
        }

        // The link may have dropped while the task waited for this call, so it reconnects to the
        // last address with up to three attempts. It does not scan.
        if (connectionState != 514) {
            ZLogger.i(true, "start to re-connect the RCU which going to active image, " +
                    "current state is: " + connectionState);
            int errorCode = connectWithRetry(mConnectAddress, 3);
            if (errorCode != 0) {
                ZLogger.e("Something error in OTA process, errorCode: " + errorCode
                        + "mProcessState" + otaState);
                handleError(errorCode, true);
                return false;
            }
        }

        // A failed activation write is only printed. The state still moves to 258, because
        // sendActiveImageCommand already handled the abort case.
        if (needReset) {
            try {
                sendActiveImageReset();
            } catch (DfuException e) {
                e.printStackTrace();
            }
            updateOtaState(258);
        } else {
            // Without activation the device is reset and the task ends through the error path with
            // 274, so callers get onError rather than a success state.
            resetSystem();

            if (!isDirectWorkMode()) {
                waitUntilDisconnected();
            }
            handleError(274, false);
        }
        return true;
    }

    /**
     * Full preparation on a new link. It reads the PnP ID and the device info, then the MAC for
     * the two IC types that need it, then the versions. It reports the device info and loads the
     * image streams, because BinFactory selects images using this device info.
     */
    private void prepareOtaEnvironment() throws DfuException {
        // Cleared first so that a failure part way through makes the next pass run the full
        // preparation again instead of resuming.
        busy = false;
        updateOtaState(517);

        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mOtaDeviceInfo = new OtaDeviceInfo(2);
        readPnpId();
        readDeviceInfo();

        // The MAC is read only for these IC types. MyScannerCallback compares the manufacturer
        // data with it for the same types when it looks for the device in OTA mode.
        if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BEE2
                || getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BBPRO) {
            readDeviceMac();
        }

        // Runs after readDeviceInfo because the version width depends on icType and the branch
        // depends on otaVersion, both parsed there.
        readVersions();
        ZLogger.d(getOtaDeviceInfo().toString());

        if (callback != null) {
            callback.onDeviceInfoChanged(mOtaDeviceInfo);
        }

        loadImageFile();
        // From here on, later passes in run only reselect the current image with resumeImageFile.
        busy = true;
        ZLogger.d("Ota Environment prepared.");
    }

    /**
     * Asks the device to switch to OTA mode, then waits for it to drop the link and closes the
     * local GATT. Without the enter characteristic it returns at once and leaves the link open.
     */
    private void enterOtaMode() throws DfuException {
        if (aborting) {
            throw new DfuException("user aborted", 4128);
        }

        if (mEnterOtaModeCharacteristic == null) {
            return;
        }

        try {
            updateOtaState(518);
            ZLogger.d(true, "<< OPCODE_ENTER_OTA_MODE(0x01), enable device to enter OTA mode");
            writeControlPoint(mEnterOtaModeCharacteristic, OtaProfile.OPCODE_ENTER_OTA_MODE);
        } catch (DfuException e) {
            ZLogger.e("<< OPCODE_ENTER_OTA_MODE(0x01) failed, ignore it :" + e.getMessage());
            // The failed write left an error in progress. Clearing it matters because
            // waitUntilDisconnected returns at once while progress is nonzero.
            progress = 0;
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Waits up to 30 s for the disconnect, then closes the GATT either way, so the following
        // scan starts with no open link.
        if (connectionState != 0) {
            waitUntilDisconnected();
        }

        closeGatt(mBluetoothGatt);
    }

    /**
     * Used by connectDevice after three failed connects. State 515 makes MyScannerCallback accept
     * only a result whose address equals deviceAddress. The scan only confirms that the device is
     * advertising; the retry that follows uses the same address.
     */
    private void scanDeviceForConnect() throws DfuException {
        if (aborting) {
            throw new DfuException("user aborted", 4128);
        }

        updateOtaState(515);

        //wait for scan complete and we have to create a new connect with device.
        progress = 0;
        // Both flags are cleared before the scan starts, so a match from an earlier scan cannot
        // end this wait.
        mDeviceFound = false;
        setScanning(true);

        try {
            // The test runs inside the lock that onNewDevice notifies on, so a match that arrives
            // between starting the scan and this line skips the wait instead of sleeping for 31 s.
            synchronized (mScanLock) {
                if (progress == 0 && !mDeviceFound) {
                    mScanLock.wait(31000L);
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("scanLeDevice interrupted, e = " + e.toString());
            progress = 259;
        }

        // A timeout with nothing found becomes 265, and an interrupt becomes 259. Either one is
        // thrown.
        if (progress == 0 && !mDeviceFound) {
            ZLogger.w("didn't find the special device");
            progress = 265;
        }

        if (progress != 0) {
            throw new DfuException("Error while send command", progress);
        }
    }

    /**
     * Makes two rounds of up to three connection attempts with a scan in between. A 4128 result is
     * rethrown with its own message so run treats it as an abort.
     */
    private void connectDevice(String address) throws DfuException {
        if (aborting) {
            throw new DfuException("user aborted", 4128);
        }

        updateOtaState(516);
        int errorNumber = connectWithRetry(address, 3);
        if (errorNumber != 0) {
            if (errorNumber == 4128) {
                throw new DfuException("aborted, connectRemoteDevice failed", errorNumber);
            }

            scanDeviceForConnect();

            //scan and retry connecting to the device
            errorNumber = connectWithRetry(address, 3);
            if (errorNumber != 0) {
                if (errorNumber == 4128) {
                    throw new DfuException("aborted, connectRemoteDevice failed", errorNumber);
                } else {
                    throw new DfuException("connectRemoteDevice failed", errorNumber);
                }
            }
        }
    }

    /**
     * Same wait as scanDeviceForConnect, but state 519 makes MyScannerCallback match on
     * manufacturer data. The matching result's address goes into mConnectAddress for
     * connectAndReport.
     */
    private void scanForOtaDevice() throws DfuException {
        if (aborting) {
            throw new DfuException("user aborted", 4128);
        }
        updateOtaState(519);

        progress = 0;
        mDeviceFound = false;
        setScanning(true);

        try {
            synchronized (mScanLock) {
                if (progress == 0 && !mDeviceFound) {
                    mScanLock.wait(31000L);
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("scanLeDevice interrupted, e = " + e.toString());
            progress = 259;
        }

        if (progress == 0 && !mDeviceFound) {
            ZLogger.w("didn't find the special device");
            progress = 265;
        }

        if (progress != 0) {
            throw new DfuException("Error while send command", progress);
        }
    }

    /**
     * Any failure, whatever code connectWithRetry returned, becomes 256. Because 256 lacks the
     * 0x800 bit, run does not retry it.
     */
    private void connectAndReport(String address) throws DfuException {
        if (aborting) {
            throw new DfuException("user aborted", 4128);
        }

        updateOtaState(520);
        if (connectWithRetry(address, 3) != 0) {
            ZLogger.e("An error occurred while connecting to the device, report error!!!");
            throw new DfuException("Unable to connect the device", 256);
        }
    }

    /**
     * Connects to the device, retrying up to the given number of times.
     *
     * @param times maximum number of connection attempts
     * @return 0 on success, otherwise the last error code
     */
    private int connectWithRetry(String address, int times) {
        // Each failed attempt is cleaned up and followed by a 1.6 s pause. An abort between
        // attempts makes the method return 4128.
        int tries = 0;
        int result;
        while (isNotAborted()) {
            result = connectGatt(address);
            if (result == 0) {
                return 0;
            }

            // connectGatt returns 0x800 | status for failures reported by the GATT callback, so
            // masking 0x800 leaves the raw status. Example: 0x885 gives 133, the case the log
            // calls GATT_ERROR, and the link is only closed. A code such as 264 is disconnected
            // first.
            if ((result & ~0x800) != 133) {
                disconnectGatt(mBluetoothGatt);
            } else {
                ZLogger.w(true, "connect fail with GATT_ERROR, do not need disconnect");
            }

            closeGatt(mBluetoothGatt);

            try {
                Thread.sleep(1600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // With times 3 there are at most three connect calls, and the third failure's code is
            // returned.
            if (++tries >= times) {
                return result;
            }
        }
        return 4128;
    }

    /**
     * One image transfer. It sets up encryption, notifications and the MTU, probes how the device
     * checks buffers, reports the target image, and starts the DFU unless resuming. It then
     * positions the stream, sends the data with the chosen strategy and validates. It returns
     * false only on abort or an encryption setup failure, both already reported.
     */
    private boolean uploadImage() throws DfuException {
        if (!isNotAborted()) {
            //request abort case
            handleError(4128, true);
            return false;
        }

        if (getOtaDeviceInfo().isAesEncryptEnabled()) {
            if (secretKey == null || !aesJni.aesInit(3, secretKey)) {
                ZLogger.w(true, "encrpt initial error, the encrypted key is: "
                        + Arrays.toString(secretKey));
                notifyError(4113);
                return false;
            }
        }

        // State 521 also makes onConnectionStateChange record a disconnect as 0x800 | status,
        // which run treats as recoverable.
        updateOtaState(521);
        ZLogger.v(true, String.format("mOtaWorkMode=%s, ICType=%s",
                DfuConstants.parseOtaMode(otaWorkMode), DfuConstants
                        .parseIcType(getOtaDeviceInfo().icType)));
        ZLogger.d(true, String.format(Locale.US,
                "mImageUpdateOffset=0x%08X(%d)",
                mImageUpdateOffset, mImageUpdateOffset));
        ZLogger.v(getProgressInfo().toString());
        // Every reply below comes as a control point notification, so notifications must be
        // enabled before the first command that waits for one.
        setNotification(mBluetoothGatt, mControlPointCharacteristic, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for 256 bytes. The result is not checked, and mMaxPacketSize is not changed by
            // it.
            requestMtu(mBluetoothGatt, 0x0100);
        }

        // IC types up to 3 probe with reportOtaFunctionVersion, which gives 1 or 0. A 1 also
        // fetches the buffer size with opcode 0x0A. Later types skip the probe unless the device
        // info enables buffer checks.
        if (getOtaDeviceInfo().icType <= 3) {
            mRemoteOtaFunctionInfo = reportOtaFunctionVersion();
            ZLogger.v(true, "mRemoteOtaFunctionInfo=" + mRemoteOtaFunctionInfo);
            if (mRemoteOtaFunctionInfo == 1) {
                reportCurrentBufferSize();
            }
        } else {
            ZLogger.v(true, "isBufferCheckEnabled=" + getOtaDeviceInfo().isBufferCheckEnabled());
            if (!getOtaDeviceInfo().isBufferCheckEnabled()) {
                mRemoteOtaFunctionInfo = 4;
            } else {
                mRemoteOtaFunctionInfo = reportBufferCheckInfo();
            }
            ZLogger.v(true, "mRemoteOtaFunctionInfo=" + mRemoteOtaFunctionInfo);
        }

        // The connection parameter request is sent only in mode 0; its reply is optional.
        if (otaWorkMode == DfuConstants.OTA_MODE_NORMAL) {
            updateConnectionParameters();
        }

        // The reply sets mImageUpdateOffset, so every offset test below depends on this call.
        reportTargetImageInfo(getProgressInfo().getCurImageId());

        // A device offset of 0 means nothing of this image was received, so the header is sent
        // with START_DFU. A resumed image skips it.
        if (mImageUpdateOffset == 0) {
            startDfu();
        }

        // The device offset counts the 12-byte header. Example: for a 1000-byte image an offset of
        // 1012 means all bytes arrived, so the transfer is skipped and only validation follows.
        if (mImageUpdateOffset - 12
                >= getProgressInfo().getImageSizeInBytes()) {
            ZLogger.i(true, "Last send reach the bottom");
        } else {
            // Each prepare method sends opcode 0x02 with the offset and, where needed, moves the
            // stream to that offset before any data packet is written.
            if (getOtaDeviceInfo().icType <= 3) {
                if (otaWorkMode == 2) {
                    prepareImageWithHeader(getProgressInfo().getCurImageId());
                } else {
                    prepareImageLegacy(getProgressInfo().getCurImageId());
                }
            } else if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BBPRO) {
                prepareImageForType(getProgressInfo().getCurImageId());
            }  else if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BEE2) {
                prepareImageForType(getProgressInfo().getCurImageId());
            } else {
                prepareImageForType(getProgressInfo().getCurImageId());
            }

            // Only the transfer itself is timed, from the first packet to the loop's end.
            long startTime = System.nanoTime();
            switch (mRemoteOtaFunctionInfo) {
                case 1:
                    uploadImageWithCheckBuffer(mBluetoothGatt, mDataCharacteristic, imageStream);
                    break;
                case 3:
                    uploadImageWithCheckBufferForBeeUpdate(mBluetoothGatt, mDataCharacteristic,
                            imageStream);
                    break;
                case 4:
                    uploadFirmwareImageForBeeUpdate(mBluetoothGatt, mDataCharacteristic,
                            imageStream);
                    break;
                default:
                    uploadFirmwareImage(mBluetoothGatt, mDataCharacteristic, imageStream);
                    break;
            }
            final long endTime = System.nanoTime();
            ZLogger.i(true, "Transfer of " + getProgressInfo().getBytesSent() + " bytes has taken "
                    + ((endTime - startTime) / 1000000) + " ms");
        }

        // The whole file has been uploaded
        getProgressInfo().sendOver();

        // Mode 2 pauses 30 ms between the last data packet and the validate command.
        if (otaWorkMode == 2) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A failing status from the device is thrown here, so run counts it as an error instead of
        // moving to the next image.
        validateFwImage(getProgressInfo().getCurImageId());

        return true;

    }

    /**
     * Opcode 0x04 alone activates the images and resets the device. sendActiveImageWithId adds one
     * image ID byte, which run sets to 1 for mechanism 3.
     */
    private void sendActiveImageReset() throws DfuException {
        byte opcode = 0x04;
        sendActiveImageCommand(new byte[]{opcode});
    }

    private void sendActiveImageWithId(byte imageId) throws DfuException {
        byte opcode = 0x04;
        sendActiveImageCommand(new byte[]{opcode, imageId});
    }

    /**
     * Sends the activation command, waits for the device to drop the link, then tears down the
     * local GATT and closes the current stream. On an abort it reports the abort and returns
     * before the teardown.
     */
    private void sendActiveImageCommand(byte[] command) throws DfuException {
        // Set before the abort check, so an aborted call still leaves state 523 until handleError
        // changes it.
        updateOtaState(523);

        if (aborting) {
            throw new DfuException("user aborted", 4128);
        }

        try {
            ZLogger.d(true, "<< OPCODE_DFU_ACTIVE_IMAGE_RESET(0x04)");
            writeControlPoint(mControlPointCharacteristic, command);
        } catch (DfuException e) {
            if (e.getErrorNumber() == 4128) {
                //request abort case
                handleError(4128, true);
                return;
            }
            ZLogger.w("Send the last command have some error, ignore it, errorCode=" + e
                    .getErrorNumber());
            // Write errors other than abort are ignored. progress is cleared so
            // waitUntilDisconnected below still waits instead of returning at once.
            progress = 0;
        }

        // Disconnect from the device
        if (isConnected()) {
            waitUntilDisconnected();
        } else {
            ZLogger.d("device already connected");
        }

        // Code 0 is only logged. The call disconnects, forces a cache refresh and closes the GATT.
        disconnectWithError(0);

        closeStream(imageStream);
        ZLogger.i(true, "image active success");
    }

    /**
     * Plain transfer: read one packet, optionally encrypt it, write it with retry, and pause while
     * the device is busy. connectionClosed, set by onPacketSent when the progress says the file is
     * fully sent, ends the loop.
     */
    private void uploadFirmwareImage(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final BaseBinInputStream inputStream) throws DfuException {
        ZLogger.d(String.format(Locale.US,
                "uploadFirmwareImage: %s", DfuConstants.parseOtaMode(otaWorkMode)));

        progress = 0;
        // connectionClosed serves here as the file-done flag that onPacketSent updates after each
        // acknowledged data write.
        connectionClosed = false;

        // The buffer is reused for every packet. writePacket copies only the first size bytes, so
        // leftover bytes from an earlier packet are never sent.
        byte[] buffer = new byte[mMaxPacketSize];
        int size;

        while (!connectionClosed) {
            if (aborting) {
                throw new DfuException("user aborted", 4128);
            }

            ZLogger.v(getProgressInfo().toString());

            if (otaWorkMode != 2 &&
                    getProgressInfo().getImageSizeInBytes() > BIG_IMAGE_LIMIT_IMAGE_SIZE) {
                // large images skip a fixed range once 104000 bytes have been sent
                if (getProgressInfo().getBytesSent() == BIG_IMAGE_SPECIAL_POINT) {
                    try {
                        // Moves the count from the special point 104000 to 143348 and skips the
                        // same 39348 bytes in the stream, so the counter and the stream stay in
                        // step.
                        getProgressInfo().setBytesSent(143348);
                        inputStream.skip(39348);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ZLogger.i(true, "big image reach the special size, skip some packet");
                }
            }

            // start and block bracket each packet so the speed controller can hold the loop to the
            // configured rate.
            if (speedControl != null) {
                speedControl.start();
            }

            try {
                // In mode 2 the first packet holds the 12-byte header followed by mMaxPacketSize -
                // 12 image bytes. With 20-byte packets that is 12 + 8.
                if (otaWorkMode == 2) {
                    int pktSent = getProgressInfo().getBytesSent();
                    if (pktSent == 0) {
                        byte[] imgbuffer = new byte[mMaxPacketSize];
                        inputStream.read(imgbuffer, mMaxPacketSize - 12);

                        System.arraycopy(inputStream.getHeaderBuf(), 0, buffer, 0, 12);
                        System.arraycopy(imgbuffer, 0, buffer, 12,
                                mMaxPacketSize - 12);
                        size = mMaxPacketSize;
                    } else if ((pktSent % 256 != 0)
                            && (pktSent % 256 % 240 == 0)) {
                        // The test means pktSent % 256 == 240. Reading exactly 16 bytes then
                        // brings the count to the next multiple of 256. Example: 240 bytes sent,
                        // 16 read, 256 reached.
                        size = inputStream.read(buffer, 16);
                    } else {
                        size = inputStream.readPacket(buffer);
                    }
                } else {
                    size = inputStream.read(buffer, buffer.length);
                }

                // Near the end the read length is replaced by the progress remainder. Example: 7
                // bytes left with 20-byte packets sends exactly 7 bytes.
                if (getProgressInfo().getRemainSizeInBytes() < mMaxPacketSize) {
                    ZLogger.i(true, "reach the end of the file, only read some");
                    size = getProgressInfo().getRemainSizeInBytes();
                }

                // A zero-length read after the whole file was counted as sent ends the transfer
                // normally. Any other empty read is error 257.
                if (size <= 0) {
                    if (getProgressInfo().isFileSendOver()) {
                        ZLogger.i("image file has already been send over");
                        return;
                    } else {
                        ZLogger.e("Error while reading file with size: " + size);
                        throw new DfuException("Error while reading file", 257);
                    }
                }

                // Encrypts each full 16-byte block in place from the start of the packet and sends
                // a trailing partial block unencrypted. Mode 0 stops after the first block.
                // Example: a 20-byte packet encrypts bytes 0 to 15, and bytes 16 to 19 stay plain.
                if (getOtaDeviceInfo().isAesEncryptEnabled()) {
                    int bufRemain = size;
                    while (bufRemain > 0) {
                        if (bufRemain >= 16) {
                            int buflen = size - bufRemain;
                            byte[] encryptBuffer = aesJni.aesEncrypt(buffer, buflen, 16);
                            System.arraycopy(encryptBuffer, 0, buffer, buflen, 16);
                            if (getOtaDeviceInfo().getAesEncryptMode() == 0) {
                                break;
                            }
                        }
                        bufRemain -= 16;
                    }
                }
            } catch (IOException e) {
                throw new DfuException("Error while reading file", 257);
            }

            // The sent count is not advanced here. onCharacteristicWrite adds the written length
            // when the callback arrives.
            writeCharacteristicWithRetry(gatt, characteristic, buffer, size);

            waitIfRemoteBusy();

            if (speedControl != null) {
                speedControl.block();
            }
        }
    }

    /**
     * Holds the sender for up to 60 s while the device reports busy. It waits once rather than in
     * a loop, so a timeout or any notify lets sending continue.
     */
    private void waitIfRemoteBusy() {
        synchronized (mBusyLock) {
            if (mRemoteBusy) {
                ZLogger.w("Remote busy now, just wait!");
                try {
                    mBusyLock.wait(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ZLogger.d(true, "Remote idle now, just go!");
            }
        }
    }

    /**
     * Strategy 1: reads up to maxBufferSize bytes and sends them in packets. It then asks the
     * device for its CRC with opcode 0x0B and compares it with the local CRC16. The verdict goes
     * back with opcode 0x0C, and a failed chunk is sent again, with at most three failures before
     * error 275.
     */
    private void uploadImageWithCheckBuffer(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic,
                                            final BaseBinInputStream inputStream
    ) throws DfuException {
        ZLogger.d(true, "updateImageWithCheckBuffer");

        progress = 0;
        connectionClosed = false;

        final byte[] buffer = new byte[mMaxPacketSize];
        // maxBufferSize comes from the base class and is adjusted by readDeviceInfo or
        // reportCurrentBufferSize before this runs.
        byte[] pendingCheckBuffer = new byte[maxBufferSize];

        while (!connectionClosed) {
            if (aborting) {
                //request abort case
                throw new DfuException("user aborted", 4128);
            }

            ZLogger.v(getProgressInfo().toString());

            int checkImageBufferSize;
            try {
                checkImageBufferSize = inputStream.read(pendingCheckBuffer);
                // When fewer bytes remain than were read, only the remainder is sent and checked.
                if (getProgressInfo().getRemainSizeInBytes() < checkImageBufferSize) {
                    ZLogger.i(true, "File in the middle, " +
                            "only read some,  checkImageBufferSize: " + checkImageBufferSize);
                    checkImageBufferSize = getProgressInfo().getRemainSizeInBytes();
                }

                if (checkImageBufferSize != pendingCheckBuffer.length) {
                    ZLogger.i(true, "Reach the bottom of the image" +
                            ", checkImageBufferSize: " + checkImageBufferSize + "<" + pendingCheckBuffer.length);
                }
            } catch (IOException e) {
                throw new DfuException("Error while reading file", 257);
            }

            boolean bufferCheckSuccess;
            int retransBufferCheckTimes = 0;
            do {
                //Split a big buffer to small buffer(less than mtu) and then send small buffer
                int pos = 0;
                // Splits the chunk into packets of at most buffer.length bytes. Example: 50 bytes
                // with 20-byte packets go as 20, 20 and 10.
                while (pos < checkImageBufferSize) {
                    int sendBufferSize = Math.min(buffer.length, checkImageBufferSize - pos);
                    System.arraycopy(pendingCheckBuffer, pos, buffer, 0, sendBufferSize);
                    pos += sendBufferSize;

                    // Only the first 16 bytes of each packet are encrypted, and only when the
                    // packet has at least 16 bytes. pendingCheckBuffer stays in plaintext.
                    if (getOtaDeviceInfo().isAesEncryptEnabled() && sendBufferSize >= 16) {
                        byte[] encryptBuffer = aesJni.aesEncrypt(buffer, 0, 16);
                        System.arraycopy(encryptBuffer, 0, buffer, 0, 16);
                    } else if (sendBufferSize <= 0) {
                        ZLogger.e("Error while reading file with bufferSize= " + sendBufferSize);
                        throw new DfuException("Error while reading file", 257);
                    }

                    writeCharacteristicWithRetry(gatt, characteristic, (buffer), sendBufferSize);
                    waitIfRemoteBusy();
                }

                ZLogger.v(true, "pos: " + pos + ", checkImageBufferSize: " + checkImageBufferSize
                        + ", retransBufferCheckTimes: " + retransBufferCheckTimes);

                // The CRC covers the plaintext chunk, because encryption only changed the packet
                // copy.
                bufferCheckSuccess = checkCurrentBuffer(CRC16.calcCrc16(pendingCheckBuffer, 0, checkImageBufferSize));

                // The write callbacks already added every packet of the chunk to the sent count,
                // so subtracting the chunk size brings the count back before the resend.
                if (!bufferCheckSuccess) {
                    // restore mBytesSent as it without buffer check
                    getProgressInfo().addBytesSent(0 - checkImageBufferSize);
                    retransBufferCheckTimes++;
                    ZLogger.w(true, "check failed, retransBufferCheckTimes: " + retransBufferCheckTimes);
                }

                // The device gets the verdict even on a failure, before the loop sends the same
                // chunk again.
                sendEnsureCurrentBuffer(bufferCheckSuccess);

                // The third failure throws after the 0x0C verdict was sent, so the device learns
                // of the last rejection as well.
                if (retransBufferCheckTimes >= 3) {
                    ZLogger.e("Error while buffer check, reach max try times: "
                            + retransBufferCheckTimes
                            + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3");
                    throw new DfuException("Error while buffer check", 275);
                }
            }
            while (!bufferCheckSuccess);
        }
    }

    /**
     * Strategy 3: after each chunk the device answers the checksum from checkBufferCrc with its
     * next offset. The following chunk is rebuilt from that offset, so a rejected chunk is read
     * again at the position the device asks for, not resent from memory. The outer loop ends when
     * onPacketSent marks the file sent.
     */
    private void uploadImageWithCheckBufferForBeeUpdate(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final BaseBinInputStream inputStream) throws DfuException {
        ZLogger.v(true, "updateImageWithCheckBufferForBeeUpdate");

        progress = 0;
        connectionClosed = false;

        while (!connectionClosed) {
            if (aborting) {
                //request abort case
                throw new DfuException("user aborted", 4128);
            }

            // Both buffers are allocated again each outer pass; packets here use mtuBufferSize
            // rather than mMaxPacketSize.
            byte[] pendingCheckBuffer = new byte[maxBufferSize];
            final byte[] buffer = new byte[mtuBufferSize];

            boolean bufferCheckSuccess;
            int retransBufferCheckCount = 0;

            do {
                int checkImageBufferSize;

                ZLogger.d(String.format(Locale.US,
                        "mImageUpdateOffset=0x%08X(%d)",
                        mImageUpdateOffset, mImageUpdateOffset));

                try {
                    // The device offset should equal the sent count plus the 12 header bytes.
                    // Example: 4096 bytes counted means 4108 is expected. If the device reports
                    // 2060, the file is reloaded and the stream moved past 2060 - 12 = 2048 image
                    // bytes. An offset of -1 skips this check.
                    if (mImageUpdateOffset != -1 &&
                            mImageUpdateOffset != (getProgressInfo().getBytesSent() + 12)) {
                        ZLogger.w("the last sent to remote may not alignment, reinstall input stream");
                        loadImageFile();
                        resumeImageStream(mImageUpdateOffset, true);
                    }

                    // At offset 0 the chunk starts with the 12-byte header, followed by
                    // maxBufferSize - 12 image bytes. The image size grows by 12 so the progress
                    // includes the header.
                    if (mImageUpdateOffset == 0) {
                        System.arraycopy(imageStream.getHeaderBuf(), 0, pendingCheckBuffer, 0, 12);
                        byte[] imgbuffer = new byte[pendingCheckBuffer.length - 12];
                        imageStream.read(imgbuffer, imgbuffer.length);
                        System.arraycopy(imgbuffer, 0, pendingCheckBuffer, 12, imgbuffer.length);
                        checkImageBufferSize = pendingCheckBuffer.length;
                        getProgressInfo().addImageSizeInBytes(12);
                        getProgressInfo().setBytesSent(0);
                    } else if (mImageUpdateOffset == 12) {
                        // At offset 12 the device already has the header, so the chunk is 12 bytes
                        // short and holds only image data. The count restarts at 0.
                        checkImageBufferSize = pendingCheckBuffer.length - 12;
                        imageStream.read(pendingCheckBuffer, checkImageBufferSize);
                        getProgressInfo().setBytesSent(0);
                    } else {
                        // Reads at most maxBufferSize bytes, fewer at the end of the stream.
                        int remain = Math.min(maxBufferSize, imageStream.remainSizeInBytes());
                        // Reads at most maxBufferSize bytes, fewer at the end of the stream.
                        checkImageBufferSize = imageStream.read(pendingCheckBuffer, remain);
                        if (getProgressInfo().getRemainSizeInBytes() < checkImageBufferSize) {
                            ZLogger.i(true, "File in the middle, "
                                    + "only read some,  checkImageBufferSize: " + checkImageBufferSize);
                            checkImageBufferSize = getProgressInfo().getRemainSizeInBytes();
                        }

                        if (checkImageBufferSize != pendingCheckBuffer.length) {
                            ZLogger.i(true, "Reach the bottom of the image: " + checkImageBufferSize);
                        }
                    }
                } catch (IOException e) {
                    throw new DfuException("Error while reading file", 257);
                }

                ZLogger.v(getProgressInfo().toString());
                //Split a big buffer to small buffer(less than mtu) and then send small buffer
                int pos = 0;
                while (pos < checkImageBufferSize) {
                    int sendBufferSize = Math.min(buffer.length, checkImageBufferSize - pos);
                    System.arraycopy(pendingCheckBuffer, pos, buffer, 0, sendBufferSize);

                    // Encrypts each full 16-byte block of the packet and copies the ciphertext
                    // back into pendingCheckBuffer. The checksum then covers exactly the bytes
                    // sent. A trailing partial block stays plain, and mode 0 stops after the first
                    // block.
                    if (getOtaDeviceInfo().isAesEncryptEnabled()) {
                        int bufferIndex = 0;
                        while (bufferIndex < sendBufferSize) {
                            int encryptSize = Math.min(sendBufferSize - bufferIndex, 16);
                            if (encryptSize < 16) {
                                ZLogger.d("encryptSize < 16, no need to encrypt:" + encryptSize);
                                break;
                            } else {
                                byte[] encryptBuffer = aesJni.aesEncrypt(buffer, bufferIndex, 16);
                                System.arraycopy(encryptBuffer, 0, buffer, bufferIndex, 16);
                                System.arraycopy(encryptBuffer, 0, pendingCheckBuffer, pos + bufferIndex, 16);
                                bufferIndex += 16;
                            }
                            if (getOtaDeviceInfo().getAesEncryptMode() == 0) {
                                break;
                            }
                        }
                    }
                    pos += sendBufferSize;
                    writeCharacteristicWithRetry(gatt, characteristic, (buffer), sendBufferSize);
                    waitIfRemoteBusy();
                }

                // The checksum is built from the bytes sent, and the reply also updates
                // mImageUpdateOffset for the next chunk or the retry.
                bufferCheckSuccess = checkBufferCrc(pendingCheckBuffer, checkImageBufferSize);

                if (!bufferCheckSuccess) {
                    retransBufferCheckCount++;
                    ZLogger.w("check failed, retransTimes: " + retransBufferCheckCount);
                }

                //we can check the buffer three times
                if (retransBufferCheckCount >= 3) {
                    ZLogger.e("Error while buffer check, reach max try times: "
                            + retransBufferCheckCount + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3");
                    throw new DfuException("Error while buffer check", 275);
                }
            }
            while (!bufferCheckSuccess);
        }
    }

    /**
     * Strategy 4: sends one packet at a time like uploadFirmwareImage, with the same big-image
     * skip and mode 2 packet rule. In other modes the header is put in front of the packet while
     * the device offset is 0, and the loop has no buffer check.
     */
    private void uploadFirmwareImageForBeeUpdate(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final BaseBinInputStream inputStream) throws DfuException {
        ZLogger.d(String.format(Locale.US,
                "uploadFirmwareImageForBeeUpdate: %s", DfuConstants.parseOtaMode(otaWorkMode)));

        progress = 0;
        connectionClosed = false;

        // Reused for every packet. writePacket sends only the first pendingCheckBufferSize bytes.
        byte[] pendingCheckBuffer = new byte[mMaxPacketSize];
        int pendingCheckBufferSize;

        while (!connectionClosed) {
            if (aborting) {
                throw new DfuException("user aborted", 4128);
            }

            if (otaWorkMode != 2 &&
                    getProgressInfo().getImageSizeInBytes() > BIG_IMAGE_LIMIT_IMAGE_SIZE) {
                // large images skip a fixed range once 104000 bytes have been sent
                if (getProgressInfo().getBytesSent() == BIG_IMAGE_SPECIAL_POINT) {
                    try {
                        getProgressInfo().setBytesSent(143348);
                        inputStream.skip(39348);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ZLogger.i(true, "big image reach the special size, skip some packet");
                }
            }

            if (speedControl != null) {
                speedControl.start();
            }

            ZLogger.v(getProgressInfo().toString());

            try {
                // Same mode 2 packet rule as uploadFirmwareImage: the header goes in the first
                // packet, and 16 bytes are read when the count sits 16 short of a 256-byte
                // boundary.
                if (otaWorkMode == 2) {
                    int pktSent = getProgressInfo().getBytesSent();
                    if (pktSent == 0) {
                        byte[] imgBuffer = new byte[mMaxPacketSize];
                        inputStream.read(imgBuffer, mMaxPacketSize - 12);

                        System.arraycopy(inputStream.getHeaderBuf(), 0, pendingCheckBuffer, 0, 12);
                        System.arraycopy(imgBuffer, 0, pendingCheckBuffer, 12,
                                mMaxPacketSize - 12);
                        pendingCheckBufferSize = mMaxPacketSize;
                    } else if ((pktSent % 256 != 0)
                            && (pktSent % 256 % 240 == 0)) {
                        pendingCheckBufferSize = inputStream.read(pendingCheckBuffer, 16);
                    } else {
                        pendingCheckBufferSize = inputStream.readPacket(pendingCheckBuffer);
                    }
                } else {
                    getProgressInfo().getBytesSent();
                    // At device offset 0 the packet is the 12-byte header followed by
                    // mMaxPacketSize - 12 image bytes.
                    if (mImageUpdateOffset == 0) {
                        byte[] imgBuffer = new byte[mMaxPacketSize];
                        inputStream.read(imgBuffer, mMaxPacketSize - 12);

                        System.arraycopy(inputStream.getHeaderBuf(), 0, pendingCheckBuffer, 0, 12);
                        System.arraycopy(imgBuffer, 0, pendingCheckBuffer, 12,
                                mMaxPacketSize - 12);
                        pendingCheckBufferSize = mMaxPacketSize;
                    } else {
                        pendingCheckBufferSize = inputStream.read(pendingCheckBuffer, pendingCheckBuffer.length);
                    }
                }

                // Near the end the length is replaced by the progress remainder, as in
                // uploadFirmwareImage.
                if (getProgressInfo().getRemainSizeInBytes() < mMaxPacketSize) {
                    ZLogger.i(true, "reach the end of the file, only read some");
                    pendingCheckBufferSize = getProgressInfo().getRemainSizeInBytes();
                }

                if (pendingCheckBufferSize <= 0) {
                    if (getProgressInfo().isFileSendOver()) {
                        ZLogger.i("image file has already been send over");
                        return;
                    } else {
                        ZLogger.e("Error while reading file with size: " + pendingCheckBufferSize);
                        throw new DfuException("Error while reading file", 257);
                    }
                }

                // Same block rule as uploadFirmwareImage: full 16-byte blocks are encrypted in
                // place, and mode 0 stops after the first block.
                if (getOtaDeviceInfo().isAesEncryptEnabled()) {
                    int bufRemain = pendingCheckBufferSize;
                    while (bufRemain > 0) {
                        if (bufRemain >= 16) {
                            int buflen = pendingCheckBufferSize - bufRemain;
                            byte[] encryptBuffer = aesJni.aesEncrypt(pendingCheckBuffer, buflen, 16);
                            System.arraycopy(encryptBuffer, 0, pendingCheckBuffer, buflen, 16);
                            if (getOtaDeviceInfo().getAesEncryptMode() == 0) {
                                break;
                            }
                        }
                        bufRemain -= 16;
                    }
                }
            } catch (IOException e) {
                throw new DfuException("Error while reading file", 257);
            }

            writeCharacteristicWithRetry(gatt, characteristic, pendingCheckBuffer,
                    pendingCheckBufferSize);
            waitIfRemoteBusy();

            if (speedControl != null) {
                speedControl.block();
            }
        }
    }

    /**
     * Reports the CRC of the buffer just sent and reads the next image offset.
     *
     * @param buffer data that was sent
     * @param size   number of bytes sent
     * @return true if the remote accepted the buffer, false if it has to be sent again
     * @throws DfuException
     */
    private boolean checkBufferCrc(byte[] buffer, int size) throws DfuException {
        // Aborts before sending anything, so no command is left without its reply being read.
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }
        // XORs the data as 16-bit little-endian words, then swaps the two bytes of the result.
        // Example: bytes 01 02 03 04 give 0x0201 ^ 0x0403 = 0x0602, swapped to 0x0206.
        short crc16 = 0x0000;
        for (int i = 0; i < size; i += 2) {
            int value = (buffer[i + 1] << 8) | (buffer[i] & 0x00FF);
            crc16 = (short) (crc16 ^ value);
        }

        // swap the two bytes
        crc16 = (short) (((crc16 & 0x00FF) << 8) | ((crc16 & 0xFF00) >> 8));
        // The value sent is the XOR word. The CRC16 result is only logged next to it.
        ZLogger.v(true, "crc16=" + crc16);
        ZLogger.v(true, "crc16_2=" + CRC16.calcCrc16(buffer, 0, size));

        ZLogger.v(true, "<< OPCODE_DFU_REPORT_BUFFER_CRC(0x0A)");

        // The command is opcode 10, then the size as 16 bits little-endian, then the checksum low
        // byte first. Example: 2048 bytes gives size bytes 00 08.
        byte[] crc16Buffer = new byte[]{
                10,
                (byte) (size & 0xFF),
                (byte) (size >> 8),
                (byte) (crc16 & 0xFF), // the first byte is low byte, second byte is high byte
                (byte) (crc16 >> 8 & 0xFF)
        };
        writeControlPoint(mControlPointCharacteristic, crc16Buffer);

        ZLogger.v(true, "... waiting OPCODE_DFU_REPORT_BUFFER_CRC(0x0A) response");
        // The reply needs 7 bytes: status at index 2 and the device's next offset as a
        // little-endian int at 3 to 6.
        byte[] response = readResponse();
        checkResponseLength(response, 7);

        byte status = response[2];
        ByteBuffer bb = ByteBuffer.wrap(response);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The offset is stored before the status is examined, so even a rejection tells the
        // strategy 3 loop where to read from next.
        mImageUpdateOffset = bb.getInt(3);
        ZLogger.d(true, String.format(Locale.US,
                "mImageUpdateOffset=0x%08X(%d)",
                mImageUpdateOffset, mImageUpdateOffset));

        // Status 1 accepts the chunk, and 5, 6 or 7 ask for it again. 8 is thrown as 0x200 | 8 =
        // 0x208. Any other value is 766.
        switch (status) {
            case 1:
                return true;
            case 5:
            case 6:
            case 7:
                return false;
            case 8:
                throw new DfuException("DFU_STATUS_FLASH_ERASE_ERROR", status | 0x200);
            default:
                throw new DfuException("ERROR_OPCODE_RESPONSE_NOT_SUPPORTED", 766);
        }
    }

    /**
     * Closes the current stream, reloads every image stream from the file for this device, updates
     * the total size and file count, and selects the current image again. It throws 4097 when
     * nothing loads.
     */
    private void loadImageFile() throws DfuException {
        closeStream(imageStream);

        // The device info and the version check setting decide which images BinFactory returns, so
        // this must run after the device info was read.
        imageStreams = BinFactory.loadImageBinFile(filePath, fileIndicator,
                getOtaDeviceInfo(), getConfig().isVersionCheckEnabled());

        if (imageStreams == null || imageStreams.size() <= 0) {
            ZLogger.w("pendingImageInputStreams == null || pendingImageInputStreams.size() <= 0");
            throw new DfuException("laod image bin file error", 4097);
        }

        // The throughput total is the sum of all image sizes, not only the current one.
        int totalSize = 0;
        for (BaseBinInputStream inputStream : imageStreams) {
            totalSize += inputStream.getImageSize();
        }
        getThroughputManager().setPacketSize(totalSize);

        getProgressInfo().setMaxFileCount(imageStreams.size());
        ZLogger.v(getProgressInfo().toString());
        resumeImageFile();
        // Set after every load. prepareImageLegacy and prepareImageForType clear it just before
        // reloading.
        paused = true;
    }

    /**
     * Selects imageStream from the current file index, resets the progress to that image, and sets
     * secondaryImageStream to the following image. Run also calls this on resumed passes, so the
     * stream list is reused without being reloaded.
     */
    private void resumeImageFile() {
        int allImgCount = getProgressInfo().getMaxFileCount();
        int curFileIndex = getProgressInfo().getCurrentFileIndex();

        // An index outside the list falls back to the first image. Example: 3 images with index 5
        // restart at index 0.
        if (curFileIndex < 0 || curFileIndex >= allImgCount) {
            ZLogger.w("invalid mCurrentUploadImageFileIndex: "
                    + curFileIndex
                    + ", reset to 0");
            curFileIndex = 0;
        }
        getProgressInfo().setCurrentFileIndex(curFileIndex);//avoid out of range

        imageStream = imageStreams.get(curFileIndex);
        if (imageStream != null) {
            ZLogger.d(String.format("mCurBinInputStream's binId=0x%04X", imageStream.getBinId()));
            // The progress starts from remainSizeInBytes, so a stream that was already read partly
            // counts only its unread part.
            getProgressInfo().initialize(imageStream.getImageId(),
                    imageStream.getImageVersion(), imageStream.remainSizeInBytes());
        } else {
            ZLogger.w("mCurBinInputStream == null");
        }

        // secondaryImageStream stays null for the last image, and run tests it before the mechanism 3
        // size check.
        if (curFileIndex + 1 < allImgCount) { //avoid out of range
            // Only the image right after the current one is looked at, for the mechanism 3 buffer
            // check in run.
            secondaryImageStream = imageStreams.get(curFileIndex + 1);
        } else {
            secondaryImageStream = null;
        }
    }

    /**
     * Resets input stream to get ready to resume upload from given byte offset
     *
     * @param bytes           byte offset to resume configured input stream from
     * @param isIncludeHeader whether the read takes the image header into account
     */
    private void resumeImageStream(int bytes, boolean isIncludeHeader) {
        // Converts the device offset, which includes the 12-byte header, into image bytes and
        // reads them away. Example: offset 2060 reads 2048 bytes, while offset 0 reads nothing and
        // sets the count to 0.
        try {
            int bytesSent = 0;
            if (bytes != 0) {
                // Offsets below 12 become 0, and the read count is capped at the image size, so
                // the buffer below always fits it.
                bytes = Math.max(bytes - 12, 0);
                byte[] imgBuffer = new byte[getProgressInfo().getImageSizeInBytes()] ;
                bytes = Math.min(bytes, imgBuffer.length);
                if (isIncludeHeader) {
                    bytesSent = imageStream.read(imgBuffer, bytes);
                } else {
                    bytesSent = imageStream.read(imgBuffer, 0, bytes);
                }
            }
            // The count comes from what the read actually returned, so a short read leaves the
            // progress at the real stream position.
            getProgressInfo().setBytesSent(bytesSent);
        } catch (IOException e) {
            ZLogger.e(e.toString());
        }
    }

    private void notifyError(int errorCode) {
        handleError(errorCode, false);
    }

    /**
     * Shared error exit. It turns any error into 4128 once an abort was requested, optionally
     * sends the reset to the device, stops scanning, closes the stream and disconnects, then calls
     * onError. scannerPresenter must exist, which initialize ensures.
     */
    private void handleError(int errorCode, final boolean needResetRemote) {
        if (aborting && errorCode != 4128) {
            errorCode = 4128;
        }

        // An abort skips the first state update, while every other error sets state 260 with the
        // flag true before the cleanup and again with false afterwards.
        if (errorCode != 4128) {
            setOtaState(260, true);
        }

        ZLogger.d(true, "error = " + errorCode);
        // The reset is written before the disconnect because it needs the open link.
        if (needResetRemote) {
            resetSystem();
        }
        scannerPresenter.scanDevice(false);

        closeStream(imageStream);

        disconnectWithError(errorCode);

        setOtaState(260, false);
        if (callback != null)
            callback.onError(errorCode);
    }

    /**
     * Updates the send-over flag and reports the progress.
     */
    private void onPacketSent() {
        // The upload loops test connectionClosed, so this flag ends them once the progress counts
        // the whole file as sent.
        connectionClosed = getProgressInfo().isFileSendOver();
        if (callback != null)
            callback.onProgressChanged(getProgressInfo());
    }

    /**
     * Disconnects from the device and cleans all resources allocated for BLE communication
     *
     * @param errorCode current error code
     */
    private void disconnectWithError(int errorCode) {
        // Acts on mBluetoothGatt, the most recent connection. A null GATT is skipped.
        terminateConnection(mBluetoothGatt, errorCode);
    }

    /**
     * Disconnects from the device and cleans all resources allocated for BLE communication
     *
     * @param gatt      GATT client
     * @param errorCode current error code
     */
    private void terminateConnection(BluetoothGatt gatt, int errorCode) {
        if (gatt == null) {
            return;
        }
        // Disconnect, then a forced cache refresh, then close. The refresh needs the GATT object,
        // so it runs before close releases it.
        disconnectGatt(gatt);

        refreshDeviceCache(gatt, true);

        closeGatt(gatt);
        ZLogger.d(true, "terminateConnection(): error = " + errorCode);

    }

    /**
     * Disconnect Gatt
     *
     * @param gatt GATT client
     */
    private void disconnectGatt(BluetoothGatt gatt) {
        // State 0 is what the disconnect callback sets, so nothing is sent on a link already down.
        if (connectionState == 0) {
            ZLogger.d(true, "already disconnect");
            return;
        }

        if (gatt != null) {
            // The state moves to 1024 before the request. The call then waits up to 30 s for the
            // callback to set 0.
            setConnectionState(1024);
            ZLogger.d(true, "disconnect()");
            gatt.disconnect();

            waitUntilDisconnected();
        } else {
            ZLogger.d(true, "gatt == null");
            // Without a GATT object there is nothing to wait for, so the state is set to
            // disconnected directly.
            setConnectionState(0);
        }
    }

    /**
     * Refresh cached BLE Device services and characteristics
     *
     * @param gatt           GATT client
     * @param isForceRefresh refresh even if the device is bonded
     */
    private void refreshDeviceCache(BluetoothGatt gatt, boolean isForceRefresh) {
        // The force flag skips the bond check. terminateConnection always passes true, so bonded
        // devices are refreshed too.
        if (!isForceRefresh && gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
            return;
        }

        try {
            ZLogger.d(true, "refreshDeviceCache()");
            // refresh is looked up by reflection because BluetoothGatt does not expose it
            // publicly. Any failure, such as a missing method, is only logged.
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                final boolean success = (Boolean) refresh.invoke(gatt);
                ZLogger.d(true, "refreshDeviceCache: " + success);
            }
        } catch (Exception e) {
            ZLogger.e("An exception occured while refreshing device, " + e.toString());
        }
    }

    /**
     * Close Gatt
     *
     * @param gatt GATT client
     */
    private void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothDevice device = gatt.getDevice();
            ZLogger.d(true, "close gatt connection: " + device.getAddress());
            // A link opened through GlobalGatt is closed there by address. Otherwise the object is
            // closed directly.
            if (mGlobalGatt != null) {
                mGlobalGatt.closeGatt(device.getAddress());
            } else {
                gatt.close();
            }
        }
        // The state becomes 1280 even when gatt is null, so callers can rely on it after every
        // call.
        setConnectionState(1280);
    }

    /**
     * Wait an amount of time or until the connection state changes to disconnected
     */
    private void waitUntilDisconnected() {
        try {
            synchronized (idleLock) {
                // Returns at once when already disconnected or when an error is pending in
                // progress. This is why several callers clear progress before calling it.
                if (connectionState == 0 ||
                        progress != 0) {
                    ZLogger.d(true, "connection already disconnected");
                    return;
                }
                ZLogger.d(true, "wait for disconnect, wait for 30000ms");
                // onConnectionStateChange notifies idleLock on every change, so this wait can end
                // on any state change. A timeout is only logged.
                idleLock.wait(30000L);
            }
        } catch (final InterruptedException e) {
            ZLogger.e("waitUntilDisconnected interrupted: " + e.toString());
        }

        if (connectionState != 0) {
            ZLogger.w(true, "waitUntilDisconnected timeout");
        } else {
            ZLogger.d(true, "connection disconnected");
        }
    }

    /**
     * Reads the next notification of the control point.
     *
     * @return received data
     */
    private byte[] readResponse() throws DfuException {
        // Every command reply uses a 10 s wait, except the 1.6 s probe in reportOtaFunctionVersion
        // and reportBufferCheckInfo.
        return readNotification(10000);
    }

    /**
     * A null or short reply is treated like an unsupported opcode (766), so callers can index up
     * to minLength - 1.
     */
    private void checkResponseLength(byte[] response, int minLength) throws DfuException {
        if (response == null || response.length < minLength) {
            ZLogger.e("invalid response length: " + (response != null ? response.length : -1));
            throw new DfuException("ERROR_OPCODE_RESPONSE_NOT_SUPPORTED", 766);
        }
    }

    /**
     * read notification response
     *
     * @param timeout time to wait in milliseconds
     * @return received data
     * @throws DfuException
     */
    private byte[] readNotification(int timeout) throws DfuException {
        // Reads the control point reply to the command written last. Because writes clear
        // mNotificationData, a reply that already came in during the write is returned without
        // waiting.
        progress = 0;

        // Set true before the test so that when the wait is skipped, because data is already there
        // or the link is not ready, the check below does not report 767.
        mNotificationReceived = true;
        try {
            synchronized (bufferLock) {
                if (progress == 0
                        && mNotificationData == null
                        && connectionState == 514) {
                    // Cleared only when actually waiting. handleNotification sets it back together
                    // with the data.
                    mNotificationReceived = false;

                    ZLogger.v(true, "wait for notification, wait for " + timeout + "ms");
                    bufferLock.wait(timeout);
                }
                // Still false after the wait means nothing came, which becomes 767 unless a
                // callback already stored an error.
                if (progress == 0 && !mNotificationReceived) {
                    ZLogger.e("wait for notification, but not come");
                    progress = 767;
                }
            }
        } catch (final InterruptedException e) {
            ZLogger.e("readNotificationResponse interrupted, " + e.toString());

            progress = 259;
        }

        if (progress != 0) {
            throw new DfuException("Unable to receive notification", progress);
        }

        // If the wait was skipped because the link was not connected, this can be null, and
        // checkResponseLength then rejects it.
        return mNotificationData;
    }

    /**
     * Connects to the bluetooth gatt
     *
     * @param address remote address
     * @return 0 if connected successfully, otherwise the error code
     */
    private int connectGatt(String address) {
        // Starts one connection attempt and waits up to 30 s. onConnectionStateChange ends the
        // wait on failure or disconnect, and onServicesDiscovered ends it after discovery. It
        // returns 0 or an error code.
        setConnectionState(256);

        progress = 0;
        // stopped is cleared so that only a callback from this attempt can end the wait.
        stopped = false;
        ZLogger.d(true, "Connecting to the device..." + address);

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        BluetoothGatt gatt;
        // With GlobalGatt the link is opened by address and the object is fetched from it
        // afterwards.
        if (mGlobalGatt != null) {
            mGlobalGatt.connect(address, mGattCallback);
            gatt = mGlobalGatt.getBluetoothGatt(address);
            mBluetoothGatt = gatt;
        } else {
            gatt = device.connectGatt(mContext, false, mGattCallback);
            mBluetoothGatt = gatt;
        }

        try {
            // The test runs inside the lock that the callbacks notify on, so a callback that
            // arrives before this point skips the wait.
            synchronized (idleLock) {
                // stopped is set by onConnectionStateChange or onServicesDiscovered.
                if (!stopped
                        && progress == 0) {
                    ZLogger.d(true, "wait for connect gatt for 30000 ms");
                    idleLock.wait(30000L);
                }
            }
        } catch (final InterruptedException e) {
            ZLogger.e("Sleeping interrupted : " + e.toString());
            progress = 259;
        }

        // No callback in 30 s becomes 260. A callback that left the state short of 514, the value
        // set after discovery, becomes 264. A callback error is returned as stored, for example
        // 0x800 | 133.
        if (progress == 0) {
            if (!stopped) {
                ZLogger.w("wait for connect, but can not connect with no callback");
                progress = 260;
            } else if (gatt == null || connectionState != 514) {
                ZLogger.w("connect with some error, please check. mConnectionState="
                        + connectionState);
                progress = 264;
            }
        }

        if (progress != 0) {
            // A failed attempt that never got past 256 is put back to 0, so later disconnect logic
            // does not treat it as an open link.
            if (connectionState == 256) {
                setConnectionState(0);
            }
        } else {
            ZLogger.v(true, "connected the RCU which going to upgrade");
        }

        return progress;
    }

    /**
     * Enable or disable the Bluetooth LE scan
     *
     * @param enable if true, enable the scan, otherwise disable it
     */
    private void setScanning(boolean enable) {
        // The scanner is created here if it is missing, with the same parameters as in initialize.
        if (enable) {
            ZLogger.d(true, "start le scan");
            mScanning = true;
            if (scannerPresenter == null) {
                ScannerParams params = new ScannerParams(17);
                params.setScanPeriod(31000L);
                if (mScannerCallback == null) {
                    mScannerCallback = new MyScannerCallback();
                }
                if (mScannerCallback == null) {
                    ZLogger.d("mScannerCallback is null");
                }
                scannerPresenter = new ScannerPresenter(mContext, params, mScannerCallback);
                scannerPresenter.init();
            }
            scannerPresenter.scanDevice(true);
        } else {
            mScanning = false;
            if (scannerPresenter != null) {
                scannerPresenter.scanDevice(false);
            }
        }
    }

    /**
     * Receives the GATT events of the OTA connection.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Runs on the Bluetooth callback thread. A connection only counts as done after discovery,
        // which is why a successful connect returns without notifying. Every other outcome sets
        // stopped and notifies idleLock.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                            final int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // 513 marks the link as connected with discovery pending. The state becomes
                    // 514 in onServicesDiscovered.
                    setConnectionState(513);

                    // This returns before notifying idleLock, so a waiting connectGatt ends only
                    // by its own timeout.
                    if (aborting) {
                        ZLogger.w("task already aborted, ignore");
                        return;
                    }

                    ZLogger.d(true, "Attempting to start service discovery...");
                    boolean result = gatt.discoverServices();

                    ZLogger.d(true, "discoverServices " + (result ? "succeed" : "failed"));
                    // If discovery cannot start, 258 is stored and the code falls through to
                    // notify, so connectGatt returns that error at once.
                    if (!result) {
                        // we are unable to start discovery of services.
                        progress = 258;
                    } else {
                        // When discovery starts, this returns without notifying idleLock, so
                        // connectGatt keeps waiting until onServicesDiscovered. A connect
                        // therefore counts as done only after the characteristics have been looked
                        // up.
                        return;
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A clean disconnect counts as an error only during the transfer. It is stored
                    // as 0x800 | 0 = 2048, which isRecoverableError accepts.
                    if (otaState == 521) {
                        progress = 0x800 | status;
                        ZLogger.i(true, "disconnect in OTA process, mErrorState: "
                                + progress);
                    }
                    setConnectionState(0);
                }
            } else {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    setConnectionState(0);
                }
                // Any non-success status is stored with the 0x800 bit, so connectWithRetry and run
                // can tell a link failure from other errors.
                progress = 0x800 | status;
            }

            synchronized (idleLock) {
                stopped = true;
                idleLock.notifyAll();
            }
        }

        // After discovery it looks up all services and characteristics, then sets 514. Only after
        // that can connectGatt report success.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (aborting) {
                ZLogger.w("task already aborted, ignore");
                return;
            }

            // Missing services are not an error here. checkDfuService and the read methods test
            // the fields later.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mOtaService = gatt.getService(OtaProfile.OTA_SERVICE);
                mDfuService = gatt.getService(mDfuServiceUuid);
                discoverOtaCharacteristics(gatt);
                discoverDfuCharacteristics(gatt);
                discoverDeviceInfoCharacteristic(gatt);

                setConnectionState(514);
            } else {
                // A discovery failure gets the same 0x800 bit as link failures, so run may retry
                // it.
                progress = 0x800 | status;
            }

            synchronized (idleLock) {
                stopped = true;
                idleLock.notifyAll();
            }
        }

        // Only a successful write of the client characteristic configuration descriptor sets the
        // flag. A failure is stored as 0x400 | status, which setNotification throws.
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (GattDfuProfile.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                    mDescriptorWritten = true;
                }
            } else {
                progress = 0x400 | status;
            }

            wakeBufferWaiters();
        }

        // Ends each wait in writeCharacteristicWithRetry. For the data characteristic it also
        // advances the sent count and the progress, and that count drives the upload loops.
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, final int status) {
            // getValue returns the array writePacket set, already cut to the packet size, so its
            // length is the number of bytes just sent.
            final byte[] data = characteristic.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mWriteSucceeded = true;

                if (DFU_DATA_UUID.equals(characteristic.getUuid())) {
                    if (data != null) {
                        getProgressInfo().addBytesSent(data.length);
                        onPacketSent();
                    } else {
                        ZLogger.w("characteristic'value is null, exception");
                    }
                }
            } else if (status == 0x0101 || status == 0x008F) {
                // Status 0x0101 on the data characteristic leaves the write unconfirmed, so
                // writeCharacteristicWithRetry waits 1 s and sends the packet again.
                if (DFU_DATA_UUID.equals(characteristic.getUuid())) {
                    mWriteSucceeded = false;
                    ZLogger.d(true, "write image packet error, status=" + status + ", please retry.");

                    if (status == 0x008F) {
                        // 0x008F stops the retry loop but still counts the packet as sent, so the
                        // transfer moves on to the next packet.
                        mWriteContinue = false;
                        if (data != null) {
                            getProgressInfo().addBytesSent(data.length);
                            onPacketSent();
                        } else {
                            ZLogger.w("characteristic'value is null, exception");
                        }
                    }
                }
            } else {
                // Other statuses are stored as 0x400 | status. writeCharacteristicWithRetry throws
                // them, and they lack the 0x800 retry bit.
                progress = 0x400 | status;
                ZLogger.w(true, "Characteristic write error: " + progress);
            }

            // Notify waiting thread
            synchronized (mCharacteristicWriteLock) {
                // finished is set for every status, so the writer wakes even on errors and checks
                // progress and mWriteSucceeded itself.
                finished = true;
                mCharacteristicWriteLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, final int status) {
            // A failed read stores 0x400 | status, and readCharacteristic throws it after waking.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mReadValue = characteristic.getValue();
            } else {
                progress = 0x400 | status;
                ZLogger.e(String.format(Locale.US,
                        "read Characteristic error:0x%04X", progress));
            }

            // Notify waiting thread
            synchronized (mReadLock) {
                mReadCompleted = true;
                mReadLock.notifyAll();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            ZLogger.v("mtu=" + mtu);
            // The MTU result and status are not used; only the flag matters, to end requestMtu's
            // wait.
            mMtuChanged = true;
            wakeBufferWaiters();
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            handleNotification(characteristic.getValue());
        }

        /**
         * Dispatches a control point notification to the waiting threads.
         */
        private synchronized void handleNotification(final byte[] data) {
            // Only notifications whose first byte is 16 are used. The second byte is the opcode
            // being answered and decides where the data goes.
            if (data == null || data.length < 2) {
                ZLogger.w("notification data invalid");
                return;
            }
            int type = data[0] & 0xFF;
            int requestCode = data[1] & 0xFF;

            ZLogger.v(true, String.format("responseType = %02X , requestOpCode = %02X",
                    type, requestCode));

            if (type == 16) {
                final int responseOpCode = requestCode;
                switch (responseOpCode) {

                    // Replies to opcode 7 are stored and wake readNotification like any other
                    // reply, despite the log text, so updateConnectionParameters can read them.
                    case 7:
                        synchronized (bufferLock) {
                            ZLogger.i("ignore connection parameters notification");
                            mNotificationData = data;
                            mNotificationReceived = true;
                            bufferLock.notifyAll();
                        }
                        break;
                    // Opcode 8 is unsolicited. Busy mode 1 holds the senders in waitIfRemoteBusy,
                    // and any other value, or no third byte, releases them.
                    case 8:
                        byte busyMode = 0;
                        if (data.length >= 3) {
                            busyMode = data[2];
                        }
                        ZLogger.d("remote state changed, busyMode=" + busyMode);
                        synchronized (mBusyLock) {
                            mRemoteBusy = (busyMode == 1);
                            mBusyLock.notifyAll();
                        }
                        break;
                    // Every other reply is stored for readNotification and wakes it.
                    default:
                        synchronized (bufferLock) {
                            mNotificationData = data;
                            mNotificationReceived = true;
                            bufferLock.notifyAll();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Handles scan results for the two scanning waits. otaState selects the match rule. A match
     * stores the device name and address, stops scanning and wakes the wait on mScanLock.
     */
    private class MyScannerCallback extends ScannerCallback {
        @Override
        public void onNewDevice(ExtendedBluetoothDevice device) {
            super.onNewDevice(device);

            // A late result after the scan was stopped only stops the scanner again.
            if (!mScanning) {
                ZLogger.w(true, "is already stop the le scan, do nothing");
                setScanning(false);
                return;
            }

            if (device == null) {
                ZLogger.w(true, "ignore, device == null");
                return;
            }

            final BluetoothDevice foundDevice = device.getDevice();
            // The scan record is parsed for every result, but only state 519 uses it.
            SpecScanRecord specScanRecord = SpecScanRecord.parseFromBytes(device.getScanRecord());
            boolean isFindSpecificRcu = false;

            // In state 519 the device is matched by manufacturer data. For icType 4 and 5 the data
            // must equal the MAC from readDeviceMac; otherwise it is formatted as an address and
            // compared with deviceAddress.
            if (otaState == 519) {
                if (specScanRecord == null) {
                    ZLogger.i("ignore , specScanRecord is null");
                    return;
                }
                ZLogger.v(specScanRecord.toString());
                byte[] manufacturerSpecificData = specScanRecord.getManufacturerSpecificData(
                        getConfig().getManufacturerId());
                // Results without data for the configured manufacturer ID are skipped.
                if (manufacturerSpecificData == null) return;
                ZLogger.v("manufacturerSpecificData=" + DataConverter
                        .bytes2HexWithSeparate(manufacturerSpecificData));

                if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BEE2
                        || getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BBPRO) {
                    ZLogger.v(true, "deviceMac= " + DataConverter
                            .bytes2Hex(getOtaDeviceInfo().getDeviceMac()));
                    // The data must equal the 6-byte MAC read by readDeviceMac exactly, byte for
                    // byte.
                    isFindSpecificRcu = Arrays.equals(getOtaDeviceInfo().getDeviceMac(), manufacturerSpecificData);
                } else {
                    // Other IC types advertise their address in the manufacturer data. It is
                    // formatted as an address string and compared with deviceAddress.
                    String manufacturerAddr = BluetoothHelper.formatAddressPositive(manufacturerSpecificData);

                    ZLogger.v("manufacturerAddr= " + manufacturerAddr + ", mDeviceAddress= " + deviceAddress);
                    isFindSpecificRcu = (manufacturerAddr != null && manufacturerAddr
                            .equals(deviceAddress));
                }

            } else if (otaState == 515) {
                // In the connect-retry scan the advertised address itself must equal
                // deviceAddress.
                isFindSpecificRcu = (deviceAddress != null && deviceAddress
                        .equals(foundDevice.getAddress()));
            } else {
                ZLogger.d("ignore process state: " + otaState);
                return;
            }

            if (isFindSpecificRcu) {
                // found the specific ble device
                mDeviceName = device.getName();
                // The next connectAndReport uses this address, which in state 519 can differ from
                // deviceAddress.
                mConnectAddress = foundDevice.getAddress();
                ZLogger.i(true, "find target device: name=" + mDeviceName + " addr=" +
                        mConnectAddress);

                if (mScanning) {
                    setScanning(false);
                }

                // The flag is set under the lock the scan waits hold, so their check and wait
                // cannot miss it.
                synchronized (mScanLock) {
                    mDeviceFound = true;
                    mScanLock.notifyAll();
                }
            }
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);
            ZLogger.d("state= " + state);
        }
    }

    /**
     * @param errorCode error code of the failed attempt
     * @return true if the error comes from a lost connection, so the transfer may be retried
     */
    private boolean isRecoverableError(int errorCode) {
        // Example: 0x800 | 8 = 2056 is recoverable, while 766 or 4100 is not.
        return (errorCode & 0x800) != 0;
    }

    /**
     * Looks up the OTA service and its characteristics.
     *
     * @param gatt GATT object used during discovering process
     */
    private void discoverOtaCharacteristics(BluetoothGatt gatt) {
        // Finds the OTA service and its optional characteristics. If the service is missing it
        // returns early, and characteristic fields from an earlier connection keep their values.
        mOtaService = gatt.getService(OtaProfile.OTA_SERVICE);
        if (mOtaService == null) {
            ZLogger.w(true, "OTA_SERVICE not found");
            return;
        }

        ZLogger.d("find OTA_SERVICE: " + OtaProfile.OTA_SERVICE.toString());
        mEnterOtaModeCharacteristic = mOtaService.getCharacteristic(OtaProfile
                .OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC);
        if (mEnterOtaModeCharacteristic == null
                && otaWorkMode == DfuConstants.OTA_MODE_NORMAL) {
            ZLogger.w(true, "OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC not found");
        } else {
            ZLogger.d("find OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC = " + OtaProfile
                    .OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC);
        }
        if (mEnterOtaModeCharacteristic != null) {
            // The enter-OTA-mode command is written without response, so the write does not depend
            // on a reply from a device that may be about to reset.
            mEnterOtaModeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        mOtaMacAddrCharacteristic = mOtaService.getCharacteristic(
                OtaProfile.OTA_DEVICE_MAC_CHARACTERISTIC_UUID);
        if (mOtaMacAddrCharacteristic == null) {
            ZLogger.w(true, "OTA_MAC_ADDR_CHARACTERISTIC_UUID not found");
        } else {
            ZLogger.d(true,
                    "find OTA_MAC_ADDR_CHARACTERISTIC_UUID = " + OtaProfile
                            .OTA_DEVICE_MAC_CHARACTERISTIC_UUID);
        }

        mPatchVersionCharacteristic = mOtaService.getCharacteristic(OtaProfile
                .OTA_PATCH_VERSION_CHARACTERISTIC_UUID);
        if (mPatchVersionCharacteristic == null) {
            ZLogger.w(true, "OTA_READ_PATCH_CHARACTERISTIC_UUID not found");
        } else {
            ZLogger.d("find OTA_PATCH_VERSION_CHARACTERISTIC_UUID: " +
                    OtaProfile.OTA_PATCH_VERSION_CHARACTERISTIC_UUID.toString());
        }

        mAppVersionCharacteristic = mOtaService.getCharacteristic(OtaProfile
                .OTA_APP_VERSION_CHARACTERISTIC_UUID);
        if (mAppVersionCharacteristic == null) {
            ZLogger.w(true, "OTA_READ_APP_CHARACTERISTIC_UUID not found");
        } else {
            ZLogger.d("find OTA_APP_VERSION_CHARACTERISTIC_UUID: " +
                    OtaProfile.OTA_APP_VERSION_CHARACTERISTIC_UUID.toString());
        }

        mPatchExtensionCharacteristic = mOtaService.getCharacteristic(OtaProfile
                .OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID);
        if (mPatchExtensionCharacteristic == null) {
            ZLogger.w(true, "OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID not found");
        } else {
            ZLogger.d("find OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID: "
                    + OtaProfile.OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID.toString());
        }

        mOtaDeviceInfoCharacteristic = mOtaService.getCharacteristic(OtaProfile
                .OTA_DEVICE_INFO_CHARACTERISTIC_UUID);
        if (mOtaDeviceInfoCharacteristic == null) {
            ZLogger.w(true, "OTA_DEVICE_INFO_CHARACTERISTIC_UUID not found");
        } else {
            ZLogger.d("find OTA_DEVICE_INFO_CHARACTERISTIC_UUID: " +
                    OtaProfile.OTA_DEVICE_INFO_CHARACTERISTIC_UUID);
        }

        mImageVersionCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
        // Covers 0xFFE0 to 0xFFEE, at most 15 characteristics, and stops at the first one missing.
        // A gap therefore hides every later one.
        for (int index = 0x0000FFE0; index < 0x0000FFEF; index++) {
            UUID currentUuid = BluetoothUuid.fromShortValue(index);
            BluetoothGattCharacteristic currentCharacteristic =
                    mOtaService.getCharacteristic(currentUuid);
            if (currentCharacteristic == null) {
                ZLogger.w(true, "not found image version characteristic:"
                        + currentUuid.toString());
                break;
            } else {
                ZLogger.d("find image version characteristic: " + currentUuid.toString());
                mImageVersionCharacteristics.add(currentCharacteristic);
            }
        }
    }

    /**
     * Looks up the DFU service with its control point and data characteristics.
     *
     * @param gatt GATT object
     * @return 0 on success, otherwise the error code
     */
    private int discoverDfuCharacteristics(BluetoothGatt gatt) {
        // The result is ignored by onServicesDiscovered. checkDfuService tests the fields again
        // before use.
        mDfuService = gatt.getService(mDfuServiceUuid);
        if (mDfuService == null) {
            ZLogger.w("DFU_SERVICE not found");
            return 262;
        }

        ZLogger.d("find DFU_SERVICE: " + mDfuServiceUuid.toString());

        mControlPointCharacteristic = mDfuService.getCharacteristic(mControlPointUuid);
        if (mControlPointCharacteristic == null) {
            ZLogger.w("OTA characteristic not found with: " + mControlPointUuid.toString());
            return 263;
        }
        ZLogger.d("find DFU_CONTROL_POINT_UUID: " + mControlPointUuid.toString());
        // The control point uses write with response, so each command gets a write callback before
        // its notification reply is awaited.
        mControlPointCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        mDataCharacteristic = mDfuService.getCharacteristic(DFU_DATA_UUID);
        if (mDataCharacteristic == null) {
            ZLogger.w("OTA characteristic not found with: " + DFU_DATA_UUID.toString());
            return 263;
        }
        ZLogger.d("find DFU_DATA_UUID: " + DFU_DATA_UUID.toString());
        // Data packets are written without response, and the write callback still reports each
        // one.
        mDataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        return 0;
    }

    /**
     * Checks the service first, then the control point, then the data characteristic. It returns
     * 262 or 263 for the first one missing, or 0.
     */
    private int checkDfuService() {
        if (mDfuService == null) {
            ZLogger.w("DFU_SERVICE not found");
            return 262;
        }

        if (mControlPointCharacteristic == null) {
            ZLogger.w("OTA characteristic not found with: " + mControlPointUuid.toString());
            return 263;
        }
        ZLogger.d("find DFU_CONTROL_POINT_UUID: " + mControlPointUuid.toString());

        if (mDataCharacteristic == null) {
            ZLogger.w("OTA characteristic not found with: " + DFU_DATA_UUID.toString());
            return 263;
        }

        return 0;
    }

    private int discoverDeviceInfoCharacteristic(BluetoothGatt gatt) {
        BluetoothGattService deviceInfoService = gatt.getService(GattDfuProfile
                .DEVICE_INFORMATION_SERVICE);
        // The device information service is optional. Without it the PnP ID read is skipped in
        // readPnpId.
        if (deviceInfoService == null) {
            ZLogger.w("DEVICE_INFORMATION_SERVICE not found");
            return 262;
        }
        ZLogger.d("find DEVICE_INFORMATION_SERVICE: "
                + GattDfuProfile.DEVICE_INFORMATION_SERVICE.toString());

        mPnpIdCharacteristic = deviceInfoService.getCharacteristic(GattDfuProfile
                .DIS_PNP_ID_CHARACTERISTIC);
        if (mPnpIdCharacteristic == null) {
            ZLogger.w("DIS_PNP_ID_CHARACTERISTIC not found");
            return 263;
        }

        ZLogger.d("find DIS_PNP_ID_CHARACTERISTIC: "
                + GattDfuProfile.DIS_PNP_ID_CHARACTERISTIC.toString());
        return 0;
    }

    /**
     * read pnpId from the device information service
     *
     * @return true if read successfully
     */
    private boolean readPnpId() throws DfuException {
        // A missing characteristic or an empty value returns false. The preparation goes on either
        // way.
        if (mPnpIdCharacteristic == null) {
            ZLogger.w("no DIS_PNP_ID_CHARACTERISTIC found.");
            return false;
        }

        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(true, "start to read pnp_id.");
        byte[] pnpIdArray = readCharacteristic(mBluetoothGatt, mPnpIdCharacteristic);
        if (pnpIdArray != null && pnpIdArray.length > 0) {
            getOtaDeviceInfo().setPnpId(pnpIdArray);
            return true;
        } else {
            ZLogger.w("get pnp_id failed");
            return false;
        }
    }

    /**
     * Get remote dev Mac Addr info
     *
     * @return false if the characteristic is missing
     * @throws DfuException
     */
    private boolean readDeviceMac() throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        if (mOtaMacAddrCharacteristic == null) {
            ZLogger.w(true, "mOtaMacAddrCharacteristic not found");
            return false;
        }

        ZLogger.v(true, "start to read remote dev Mac Addr info");
        byte[] macAddrArray = readCharacteristic(mBluetoothGatt, mOtaMacAddrCharacteristic);
        // Fewer than 6 bytes is an error (277), because the OTA scan for these IC types needs the
        // full MAC.
        if (macAddrArray == null || macAddrArray.length < 6) {
            ZLogger.e("Get remote dev Mac Addr info failed, do nothing.");
            throw new DfuException("remote dev Mac Addr info error", 277);
        } else {
            // Only the first 6 bytes are kept, so the scan comparison uses a 6-byte array.
            byte[] macBuffer = new byte[6];
            System.arraycopy(macAddrArray, 0, macBuffer, 0, 6);
            ZLogger.d(true, "macAddr 3: " + BluetoothHelper.formatAddressPositive(macBuffer));
            getOtaDeviceInfo().setDeviceMac(macBuffer);
            return true;
        }
    }

    /**
     * Get remote dev patch and image version info
     *
     * @throws DfuException
     */
    private void readVersions() throws DfuException {
        // When otaVersion is 0 the patch, app and patch extension versions are read from their own
        // characteristics. Otherwise the image version characteristics are read and their values
        // joined. A null value is an error, and each read checks for an abort first.
        byte[] versionBuffer = null;
        if (getOtaDeviceInfo().otaVersion == 0) {
            // read patch version
            if (mPatchVersionCharacteristic != null) {
                if (aborting) {
                    //request abort case
                    throw new DfuException("user aborted", 4128);
                }

                ZLogger.v("read patch version");
                versionBuffer = readCharacteristic(mBluetoothGatt, mPatchVersionCharacteristic);
                if (versionBuffer != null) {
                    try {
                        ByteBuffer bb = ByteBuffer.wrap(versionBuffer);
                        bb.order(ByteOrder.LITTLE_ENDIAN);
                        int patchVersionReported = 0;
                        // BEE2 reports a 4-byte little-endian version, and the other IC types a
                        // 2-byte unsigned one. Example: bytes 34 12 give 0x1234 = 4660.
                        if (getOtaDeviceInfo().icType <= 3) {
                            patchVersionReported = bb.getShort(0) & 0xffff;
                        } else if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BEE2) {
                            patchVersionReported = bb.getInt(0);
                        }  else {
                            patchVersionReported = bb.getShort(0) & 0xffff;
                        }
                        getOtaDeviceInfo().setPatchVersion(patchVersionReported);
                    } catch (Exception e) {
                        ZLogger.e(e.toString());
                    }
                } else {
                    ZLogger.e("Get patch info failed, do nothing.");
                    throw new DfuException("Remote patch info error", 272);
                }
            }

            // read App Version
            if (mAppVersionCharacteristic != null) {
                if (aborting) {
                    //request abort case
                    throw new DfuException("user aborted", 4128);
                }

                ZLogger.v("read app version");
                versionBuffer = readCharacteristic(mBluetoothGatt, mAppVersionCharacteristic);
                if (versionBuffer != null) {
                    try {
                        ByteBuffer bb = ByteBuffer.wrap(versionBuffer);
                        bb.order(ByteOrder.LITTLE_ENDIAN);
                        int appVersion = 0;
                        if (getOtaDeviceInfo().icType <= 3) {
                            appVersion = bb.getShort(0) & 0xffff;
                        } else if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BEE2) {
                            appVersion = bb.getInt(0);
                        } else {
                            appVersion = bb.getShort(0) & 0xffff;
                        }

                        getOtaDeviceInfo().setAppVersion(appVersion);
                    } catch (Exception e) {
                        ZLogger.e(e.toString());
                    }
                } else {
                    ZLogger.e("read app image version failed");
                    throw new DfuException("Remote app image version error", 271);
                }
            }

            //read patch Extension Version
            if (mPatchExtensionCharacteristic != null) {
                if (aborting) {
                    //request abort case
                    throw new DfuException("user aborted", 4128);
                }

                ZLogger.v("read patch extension version");
                versionBuffer = readCharacteristic(mBluetoothGatt, mPatchExtensionCharacteristic);
                if (versionBuffer != null) {
                    ByteBuffer bb = ByteBuffer.wrap(versionBuffer);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    // The patch extension version is always 2 bytes, whatever the IC type.
                    int patchExtensionVersionReported = bb.getShort(0) & 0xffff;
                    getOtaDeviceInfo().setPatchExtensionVersion(patchExtensionVersionReported);
                } else {
                    ZLogger.e("Get patch info failed, do nothing.");
                    throw new DfuException("Remote patch info error", 272);
                }
            }
        } else {
            if (mImageVersionCharacteristics != null && mImageVersionCharacteristics.size() > 0) {
                for (BluetoothGattCharacteristic item : mImageVersionCharacteristics) {
                    if (aborting) {
                        //request abort case
                        throw new DfuException("user aborted", 4128);
                    }

                    ZLogger.v(true, "read image version : "
                            + item.getUuid().toString());
                    byte[] currentValues = readCharacteristic(mBluetoothGatt, item);

                    if (currentValues == null) {
                        ZLogger.e("Get image version failed");
                        throw new DfuException("Get image version failed", 273);
                    }

                    // Values are joined in list order. Example: 4 bytes from 0xFFE0 and 4 from
                    // 0xFFE1 give one 8-byte array.
                    if (versionBuffer == null) {
                        versionBuffer = currentValues;
                    } else {
                        byte[] totalValues = new byte[versionBuffer.length + currentValues.length];
                        System.arraycopy(versionBuffer, 0, totalValues, 0, versionBuffer.length);
                        System.arraycopy(currentValues, 0, totalValues, versionBuffer.length,
                                currentValues.length);
                        versionBuffer = totalValues;
                    }
                }
                getOtaDeviceInfo().setImageVersionValues(versionBuffer);
            } else {
                // No image version characteristics sets the values to null, so the device info has
                // no image versions.
                getOtaDeviceInfo().setImageVersionValues(null);
                ZLogger.w("no ImageVersionCharacteristics to read");
            }
        }
    }

    private void updateConnectionParameters() throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(true, "<< OPCODE_DFU_CONNECTION_PARAMETER_UPDATE(0x07)");
        // Opcode 7 followed by eight parameter bytes; the reply is awaited but optional.
        writeControlPoint(mControlPointCharacteristic,
                new byte[]{0x07, 6, 0, 0x11, 0, 0, 0,
                        (byte) 0xF4, 1});

        try {
            ZLogger.d(true, "... waiting OPCODE_DFU_CONNECTION_PARAMETER_UPDATE(0x07) response");
            readResponse();
        } catch (DfuException e) {
            ZLogger.w("ignore connection parameters update exception: " + e.getMessage());
            // The reply to this command is optional. A timeout is dropped and progress reset
            // so later waits are not cut short.
            progress = 0; // ignore connection parameters update exception
        }
    }

    private void resetSystem() {
        try {
            ZLogger.d(true, "<< OPCODE_DFU_RESET_SYSTEM (0x05)");
            // Opcode 0x05 alone. run, activeImage and handleError use it before the link is
            // expected to drop.
            writeControlPoint(mControlPointCharacteristic,
                    new byte[]{0x05});
        } catch (DfuException e) {
            ZLogger.e("Send OPCODE_DFU_RESET_SYSTEM failed, "
                    + "ignore it, errorcode= " + e.getErrorNumber());
            // A failed reset is only logged, and the error is cleared so the waits that follow,
            // which all test progress, still run.
            progress = 0;
        }
    }

    private void sendEnsureCurrentBuffer(boolean enabled) throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }
        ZLogger.d(true, "<< OPCODE_DFU_ENSURE_CURRENT_BUFFER(0x0C)");
        // The second byte is 0 when the CRC matched and 1 when the chunk will be sent again. No
        // reply is awaited.
        byte[] crc16Buffer = new byte[]{
                0x0C,
                (byte) (enabled ? 0 : 1),
        };
        writeControlPoint(mControlPointCharacteristic, crc16Buffer);
    }

    /**
     * read Device Info
     *
     * @return true if read successfully, and false if the characteristic is missing
     * @throws DfuException
     */
    private boolean readDeviceInfo() throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        if (mOtaDeviceInfoCharacteristic == null) {
            ZLogger.w("no mOtaDeviceInfoCharacteristic found");
            return false;
        }

        ZLogger.v(true, "start to read remote dev info");
        byte[] otaDeviceInfoBuffer = readCharacteristic(mBluetoothGatt,
                mOtaDeviceInfoCharacteristic);
        if (otaDeviceInfoBuffer != null) {
            // The parse fills fields such as icType, the encryption settings and
            // maxBufferchecksize, which later steps read. The buffer check size then resizes the
            // check buffers.
            getOtaDeviceInfo().parse(otaDeviceInfoBuffer);
            adjustBufferSize(getOtaDeviceInfo().maxBufferchecksize);
            return true;
        } else {
            ZLogger.e("Get dev info failed");
            throw new DfuException("get remote dev info failed", 270);
        }
    }

    /**
     * report  Ota Function Version
     *
     * @return 1 if the remote supports the OTA function, otherwise 0
     * @throws DfuException
     */
    private int reportOtaFunctionVersion() throws DfuException {
        // Without a control point the probe is skipped, and 0 selects the plain transfer.
        if (mControlPointCharacteristic == null) {
            ZLogger.w(true, "no mControlPointCharacteristic found");
            return 0;
        }

        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(true, "<< OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION(0x09)");
        writeControlPoint(mControlPointCharacteristic,
                new byte[]{0x09});

        try {
            ZLogger.d(true, "Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification");
            // Only 1.6 s is allowed, because older devices may not answer this opcode at all.
            byte[] response = readNotification(1600);
            checkResponseLength(response, 3);
            byte status = response[2];
            // Status 1 selects strategy 1. Any other status, or no reply at all, selects the plain
            // transfer.
            if (status == 1) {
                ByteBuffer bb = ByteBuffer.wrap(response);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                return 1;
            } else {
                ZLogger.w(true, "reportOtaFunctionVersion failed, status: " + status);
                return 0;
            }
        } catch (DfuException e) {
            ZLogger.e("Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification "
                    + "failed, just think remote is normal function.");
            // A missing or short answer counts as no support. The error is cleared because the
            // following waits all require progress == 0.
            progress = 0;
            return 0;
        }
    }

    /**
     * report  buffer check info
     *
     * @return 3 if the remote supports buffer check, otherwise 4
     * @throws DfuException
     */
    private int reportBufferCheckInfo() throws DfuException {
        // Starts at 4, the plain transfer with header, and changes only when the device confirms
        // buffer checks with status 1.
        int supportOtaFunction = 4;

        if (mControlPointCharacteristic == null) {
            ZLogger.w("no mControlPointCharacteristic found");
            return supportOtaFunction;
        }

        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(true, "<< OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION(0x09)");
        writeControlPoint(mControlPointCharacteristic,
                new byte[]{0x09});

        try {
            ZLogger.d(true, "... Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification");
            byte[] response = readNotification(1600);
            checkResponseLength(response, 3);
            int status = response[2];
            if (status == 1) {
                checkResponseLength(response, 7);
                ByteBuffer bb = ByteBuffer.wrap(response);
                bb.order(ByteOrder.LITTLE_ENDIAN);

                // Bytes 3 and 4 give the maximum buffer size, little-endian. Bytes 5 and 6 give
                // the packet size for buffer checks. Example: 00 10 at bytes 3 and 4 is 0x1000 =
                // 4096.
                int maxBufferSize = (bb.get(4) & 0xFF) << 8 | (bb.get(3) & 0xFF);
                int bufferCheckMtuSize = (bb.get(6) & 0xFF) << 8 | (bb.get(5) & 0xFF);
                ZLogger.v(true, "maxBufferSize=" + maxBufferSize
                        + ", bufferCheckMtuSize=" + bufferCheckMtuSize);
                supportOtaFunction = 3;
                adjustBufferSize(maxBufferSize);
                // Both values from the reply are applied before strategy 3 allocates its buffers.
                setMtuSize(bufferCheckMtuSize);
            }
        } catch (DfuException e) {
            ZLogger.e("Read DFU_REPORT_OTA_FUNCTION_VERSION failed, "
                    + "just think remote is normal function.");
            progress = 0;
            // A missing or short reply falls back to strategy 4. progress is cleared so the next
            // waits are not cut short.
            supportOtaFunction = 4;
        }
        return supportOtaFunction;
    }

    /**
     * report  Current Buffer Size
     *
     * @throws DfuException
     */
    private void reportCurrentBufferSize() throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(true, "<<  OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE(0x0A)");
        // Uses opcode 0x0A as a single byte. checkBufferCrc sends the same opcode with a size and
        // a checksum.
        writeControlPoint(mControlPointCharacteristic,
                new byte[]{0x0A});
        ZLogger.d(true, "... Reading OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE notification");
        byte[] response = readResponse();
        checkResponseLength(response, 3);
        int status = response[2];
        // A status other than 1 becomes 0x200 | status. Example: status 5 gives 0x205.
        if (status != 1) {
            ZLogger.e("Get remote buffer size info failed, status: " + status);
            throw new DfuException("Get remote buffer size info failed",
                    0x200 | status);
        } else {
            checkResponseLength(response, 7);
            ByteBuffer bb = ByteBuffer.wrap(response);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 3 to 6 hold the size as a little-endian int, which resizes the check buffers.
            int maxBufferCheckSize = bb.getInt(3);
            ZLogger.v(true, String.format(Locale.US,
                    "maxBufferCheckSize=(0x%04X, %d)",
                    maxBufferCheckSize, maxBufferCheckSize));
            adjustBufferSize(maxBufferCheckSize);
        }
    }

    /**
     * report  target image info
     *
     * @throws DfuException
     */
    private void reportTargetImageInfo(int targetImageId) throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.v(true, "<< OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06)");
        // Opcode 0x06 with the 16-bit image ID, low byte first.
        byte[] buffer = new byte[]{
                0x06,
                (byte) (targetImageId & 0xFF), //LSB
                (byte) ((targetImageId >> 8) & 0xFF) //MSB
        };
        writeControlPoint(mControlPointCharacteristic, buffer);

        ZLogger.v(true, "... Reading OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06) notification");
        byte[] response = readResponse();
        int length = response != null ? response.length : 0;
        // A reply without a status byte gets -2, so it fails like any other non-1 status.
        byte status = length > 2 ? response[2] : (byte) -2;
        if (status != 1) {
            ZLogger.e(String.format("0x%02X, Get target image info failed", 766));
            throw new DfuException("Get target image info failed", 766);
        } else {
            ByteBuffer bb = ByteBuffer.wrap(response);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            // 11 or more bytes put the offset at index 7, and 9 or 10 bytes put it at index 5. A
            // shorter reply leaves both fields unchanged. Example: a 9-byte reply with bytes 0C 10
            // 00 00 at index 5 gives offset 4108.
            if (length >= 11) {
                mOriginalFwVersion = bb.getShort(3) & 0xFFFF;
                mImageUpdateOffset = bb.getInt(7);
            } else if (length >= 9) {
                mOriginalFwVersion = bb.getShort(3) & 0xFFFF;
                mImageUpdateOffset = bb.getInt(5);
            }

            ZLogger.d(true, String.format(Locale.US,
                    "mOriginalFwVersion=%d, mImageUpdateOffset=0x%08X(%d)",
                    mOriginalFwVersion, mImageUpdateOffset, mImageUpdateOffset));
        }
    }

    /**
     * Sends the start DFU command with the image header.
     *
     * @throws DfuException
     */
    private void startDfu() throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.v(true, "<< OPCODE_DFU_START_DFU(0x01)");
        // The 12 header bytes are padded with four zero bytes to one 16-byte block, so that with
        // encryption it is a single AES block.
        byte[] header = new byte[16];
        byte[] fwHeader = imageStream.getHeaderBuf();
        System.arraycopy(fwHeader, 0, header, 0, 12);

        // The command is opcode 0x01 followed by the 16-byte block, 17 bytes in total.
        byte[] resultBuffer = new byte[17];
        resultBuffer[0] = 0x01;
        if (getOtaDeviceInfo().isAesEncryptEnabled()) {
            byte[] encryptHeader = aesJni.aesEncrypt(header, 0, 16);
            System.arraycopy(encryptHeader, 0, resultBuffer, 1, 16);
        } else {
            System.arraycopy(header, 0, resultBuffer, 1, 16);
        }

        writeControlPoint(mControlPointCharacteristic, resultBuffer);

        ZLogger.v(true, "... Reading OPCODE_DFU_START_DFU(0x01) notification");
        byte[] response = readResponse();
        checkResponseLength(response, 3);

        byte status = response[2];
        // Any status other than 1 is thrown as 766.
        if (status != 1) {
            ZLogger.e(String.format(
                    "0x%02X(not supported), start dfu failed", status));
            throw new DfuException("start dfu failed", 766);
        }
    }

    /**
     * Tells the remote where to receive the image from and re-positions the
     * input stream at mImageUpdateOffset.
     *
     * @throws DfuException
     */
    private void prepareImageLegacy(int imageId) throws DfuException {
        // A fresh image is announced from offset 12, because startDfu already sent the header.
        if ((mImageUpdateOffset == 0)) {
            resumeImageStreamChecked(imageId, 12);
        } else {
            resumeImageStreamChecked(imageId, mImageUpdateOffset);
        }

        // make sure mImageUpdateOffset is right
        if (getProgressInfo().getBytesSent() != mImageUpdateOffset) {
            // If the sent count does not match the device offset, the streams are reloaded and the
            // stream is moved to that offset. paused is cleared first, and loadImageFile sets it
            // again.
            ZLogger.w("mBytesSent != mImageUpdateOffset, reload image bin file");
            paused = false;
            loadImageFile();
            resumeImageStream(mImageUpdateOffset, false);
        }
        ZLogger.d(getProgressInfo().toString());
    }

    /**
     * Tells the remote where to receive the image from and counts the image header
     * into the progress.
     *
     * @throws DfuException
     */
    private void prepareImageWithHeader(int imageId) throws DfuException {
        // Mode 2 announces the device offset as is, because the header travels in the first data
        // packet.
        resumeImageStreamChecked(imageId, mImageUpdateOffset);

        if (getProgressInfo().getBytesSent() != mImageUpdateOffset) {
            ZLogger.w("mBytesSent != mImageUpdateOffset, reload image bin file");
            loadImageFile();
            resumeImageStream(mImageUpdateOffset, false);
        }

        // The device offset counts the header. When resuming, the 12 header bytes are added to the
        // sent count, and they are always added to the image size so the progress matches the
        // bytes that go over the air.
        if (getProgressInfo().getBytesSent() != 0)
            getProgressInfo().addBytesSent(12);
        getProgressInfo().addImageSizeInBytes(12);

        ZLogger.d(getProgressInfo().toString());
    }

    /**
     * Tells the remote where to receive the image from, starting after the header
     * for a first transfer.
     *
     * @throws DfuException
     */
    private void prepareImageForType(int imageId) throws DfuException {
        // A fresh image is announced from 12, because startDfu already sent the header. The
        // strategy 3 loop later sees 12 and reads image data only.
        if (mImageUpdateOffset == 0) {
            mImageUpdateOffset = 12;
            ZLogger.d(true, String.format(Locale.US,
                    "Fisrt Packet, mImageUpdateOffset=0x%08X(%d)",
                    mImageUpdateOffset, mImageUpdateOffset));
        } else {
            ZLogger.d(true, String.format(Locale.US,
                    "mImageUpdateOffset=0x%08X(%d)",
                    mImageUpdateOffset, mImageUpdateOffset));
        }

        resumeImageStreamChecked(imageId, mImageUpdateOffset);

        // Make sure mImageUpdateOffset is right
        if (getProgressInfo().getBytesSent() != mImageUpdateOffset && mImageUpdateOffset != -1) {
            // An offset of -1 skips this resync. Otherwise a mismatch reloads the streams and
            // moves the stream to the device offset.
            ZLogger.w("mBytesSent != mImageUpdateOffset, reload image bin file");
            paused = false;
            loadImageFile();
            resumeImageStream(mImageUpdateOffset, false);
        }
    }

    /**
     * Sends opcode 0x02 with the image ID and the offset. No reply is read here, and the stream
     * itself is not moved.
     */
    private void resumeImageStreamChecked(int imageId, int offset) throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }
        // The offset goes as 32 bits little-endian. Example: 4108 = 0x0000100C is sent as 0C 10 00
        // 00.
        byte[] buffer = new byte[]{
                0x02,
                (byte) (imageId & 0xFF), //LSB
                (byte) ((imageId >> 8) & 0xFF),//MSB
                (byte) (offset & 0xFF), //LSB
                (byte) ((offset >> 8) & 0xFF),//second byte from left
                (byte) ((offset >> 16) & 0xFF),//second byte from right
                (byte) ((offset >> 24) & 0xFF)//MSB
        };
        ZLogger.d(true, "<< OPCODE_DFU_RECEIVE_FW_IMAGE (0x02)");
        writeControlPoint(mControlPointCharacteristic, buffer);
    }

    private void validateFwImage(int imageId) throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        byte[] buffer = new byte[]{
                0x03,
                (byte) (imageId & 0xFF), //LSB
                (byte) ((imageId >> 8) & 0xFF) //MSB
        };

        ZLogger.d(true, "<< OPCODE_DFU_VALIDATE_FW_IMAGE (0x03)");
        // Opcode 0x03 with the image ID. The reply tells whether the device accepted the whole
        // image.
        writeControlPoint(mControlPointCharacteristic, buffer);

        ZLogger.d(true, "... waiting DFU_VALIDATE_FW_IMAGE response");
        byte[] response = readResponse();
        checkResponseLength(response, 3);

        byte status = response[2];
        // Status 1 passes, 5 becomes 517, and anything else is 766.
        switch (status) {
            case 1:
                break;
            case 5:
                ZLogger.e(String.format("0x%02X, Validate FW failed", status));
                throw new DfuException("Validate FW failed", 517);
            default:
                ZLogger.e(String.format("0x%02X(not supported), Validate FW failed", status));
                throw new DfuException("Validate FW failed", 766);
        }
    }

    /**
     * check current buffer
     *
     * @param crc16Value CRC16 of the buffer computed locally
     * @return true if the remote CRC matches
     * @throws DfuException
     */
    private boolean checkCurrentBuffer(int crc16Value) throws DfuException {
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(true, "<< OPCODE_DFU_CHECK_CURRENT_BUFFER(0x0B)");
        // The device computes the CRC of the chunk it received, and this side compares it with the
        // local CRC16 of the plaintext.
        byte[] crc16Buffer = new byte[]{0x0B};
        writeControlPoint(mControlPointCharacteristic, crc16Buffer);

        ZLogger.d(true, "... waiting CHECK_CURRENT_BUFFER response");
        byte[] response = readResponse();
        checkResponseLength(response, 3);
        int status = response[2];

        if (status == 1) {
            checkResponseLength(response, 5);
            // The CRC is bytes 3 and 4, low byte first. Example: 34 12 gives 0x1234.
            int low = (response[3] & 0x00FF);
            int high = ((response[4] << 8) & 0xFF00);

            int remoteCrc16Value = (high | low);
            if (remoteCrc16Value == crc16Value) {
                return true;
            } else {
                ZLogger.w("CRC check error, remote crc16: " + remoteCrc16Value
                        + ", local crc16: " + crc16Value);
                return false;
            }
        } else {
            ZLogger.w("check current buffer failed, status: " + status);
            return false;
        }
    }

    @TargetApi(23)
    private boolean requestMtu(BluetoothGatt gatt, int mtu) {
        // Waits up to 15 s on bufferLock for onMtuChanged. It returns true whenever the request
        // could be sent, even if no callback came.
        progress = 0;
        mMtuChanged = false;
        ZLogger.d(true, "requestMtu: " + mtu);
        if (!gatt.requestMtu(mtu)) {
            ZLogger.w("requestMtu failed");
            return false;
        }

        try {
            synchronized (bufferLock) {
                if (!mMtuChanged && progress == 0) {
                    ZLogger.i(true, "wait mtu request callback15000ms");
                    bufferLock.wait(15000L);
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("requestMtu: Sleeping interrupted, e = " + e);
        }

        // A missing callback is only logged and the transfer goes on.
        if (!mMtuChanged && progress == 0) {
            ZLogger.d(true, "requestMtu No CallBack");
        }
        return true;
    }

    /**
     * Enables or disables notifications of the characteristic and waits for the
     * descriptor write to complete.
     *
     * @param enable NOTIFICATION
     */
    private void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) throws DfuException {
        // A characteristic without the notify property returns without error, so replies for it
        // will never arrive.
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            ZLogger.w("check properties failed: " + properties);
            return;
        }

        ZLogger.v(true, "setCharacteristicNotification() - uuid: "
                + characteristic.getUuid() + " enabled: " + enable);

        boolean isNotificationEnabled = false;
        progress = 0;
        mDescriptorWritten = false;
        // Local routing is enabled first. The device only starts sending after the descriptor
        // write below.
        gatt.setCharacteristicNotification(characteristic, enable);
        final BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(GattDfuProfile.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            // first check current status
            if (descriptor.getValue() != null && descriptor.getValue().length == 2
                    && descriptor.getValue()[0] > 0 && descriptor.getValue()[1] == 0) {
                // The cached descriptor value counts as enabled when it has 2 bytes, the first
                // positive and the second 0. If it already matches the request, the method returns
                // without writing anything.
                isNotificationEnabled = true;
            }
            ZLogger.d("current cccd state: " + isNotificationEnabled);

            if (enable && isNotificationEnabled) {
                ZLogger.w("cccd already enabled");
                return;
            } else if (!enable && !isNotificationEnabled) {
                ZLogger.w("cccd already disable");
                return;
            }

            // Only the cached value is set here. writeDescriptor sends it, and onDescriptorWrite
            // reports the result.
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

            // If the write cannot be started, or the descriptor is missing, nothing sets
            // mDescriptorWritten, and the check below throws 266.
            if (gatt.writeDescriptor(descriptor)) {
                synchronized (bufferLock) {
                    if (progress == 0 && !mDescriptorWritten) {
                        ZLogger.d(true, "wait write Characteristic Notification 15000ms");
                        try {
                            bufferLock.wait(15000L);
                        } catch (final InterruptedException e) {
                            ZLogger.e("wait writeDescriptor interrupted: " + e.toString());
                        }
                    }
                }
            }
        }
        if (progress == 0 && !mDescriptorWritten) {
            ZLogger.e((enable ? "Enabling " : "Disabling") + " notifications failed");
            progress = 266;
        }

        // A failing descriptor status from the callback (0x400 | status) is thrown here as well.
        if (progress != 0) {
            throw new DfuException("Unable to set notifications state", progress);
        } else {
            ZLogger.v(true, (enable ? "Enabe" : "Disable") + " notifications success");
        }
    }

    /**
     * write a command to the given characteristic over the current connection
     *
     * @param controlPoint characteristic to write
     * @param value        command
     */
    private void writeControlPoint(BluetoothGattCharacteristic controlPoint, byte[] value) throws DfuException {
        writeCommand(mBluetoothGatt, controlPoint, value);
    }

    /**
     * write the whole value to the characteristic.
     *
     * @param gatt           GATT client
     * @param characteristic characteristic to write
     * @param value          data to write
     */
    private void writeCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) throws DfuException {
        // A null value is passed as size -1, which makes writeCharacteristicWithRetry return false
        // without writing.
        writeCharacteristicWithRetry(gatt, characteristic, value, value != null ? value.length : -1);
    }

    /**
     * Writes the value and waits for the write callback, retrying until the write succeeds.
     *
     * @param value command
     * @param size  number of bytes of the value to write
     * @return result of the last write request
     */
    private boolean writeCharacteristicWithRetry(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int size) throws DfuException {
        // Writes and waits up to 15 s for each callback. It resends after 1 s while the callback
        // reports an unconfirmed write without error. Every stored error is thrown, and it does
        // not reset progress, so callers must start with progress at 0. Attempts happen at tries 0
        // to 4; when the fifth is still unconfirmed, 268 is thrown.
        if (aborting) {
            //request abort case
            throw new DfuException("user aborted", 4128);
        }

        if (value == null || size < 0) {
            ZLogger.w("value == null || size < 0");
            return false;
        }

        // Clearing the stored reply here means readNotification after this write waits for the
        // reply to this command.
        mNotificationData = null;
        mWriteSucceeded = false;
        mWriteContinue = true;
        boolean result = false;

        int trys = 0;
        while (!mWriteSucceeded) {
            if (trys > 0) {
                // wait
                try {
                    ZLogger.d(true, "re-send command just wait a while");
                    Thread.sleep(1000);
                    // A 0x008F result clears mWriteContinue, and the method returns false after
                    // the pause, with the packet already counted as sent.
                    if (!mWriteContinue) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // finished is cleared before each attempt so that a late callback from the previous
            // attempt does not count.
            finished = false;
            if (aborting) {
                throw new DfuException("user aborted", 4128);
            }

            result = writePacket(gatt, characteristic, value, size);
            if (result) {
                // Wait maximum 15 seconds for the callback
                synchronized (mCharacteristicWriteLock) {
                    try {
                        // The wait happens only on a link in state 514. Otherwise the attempt
                        // fails at once with 261.
                        if (!finished && connectionState == 514) {
                            mCharacteristicWriteLock.wait(15000L);
                        }
                    } catch (final InterruptedException e) {
                        ZLogger.e("mCharacteristicWriteCalledLock Sleeping interrupted,e:" + e);
                        if (progress == 0) {
                            progress = 259;
                        }
                    }
                }
                if (progress == 0 && !finished) {
                    ZLogger.e("send command but no callback");
                    progress = 261;
                }
            } else {
                ZLogger.w("writePacket failed");
                progress = 267;
            }

            // Example: after an unconfirmed attempt at tries 3 the counter becomes 4. If the
            // attempt at 4 is also unconfirmed, the error is set to 268 and thrown.
            if (progress != 0 || trys <= 3) {
                trys++;
            } else {
                ZLogger.e("send command reach max try time");
                progress = 268;
            }
            if (progress != 0) {
                throw new DfuException("Error while send command", progress);
            }
        }
        return result;
    }

    /**
     * configure value to characteristic, then do writeCharacteristic
     *
     * @param characteristic characteristic to be written
     * @param value          array of byte
     * @param size           data size <= packet size
     * @return if the write request was started
     */
    private boolean writePacket(final BluetoothGatt gatt,
                                final BluetoothGattCharacteristic characteristic,
                                final byte[] value, final int size) {
        if (gatt == null) {
            ZLogger.w("gatt == null");
            return false;
        }
        if (characteristic == null) {
            ZLogger.w("characteristic == null");
            return false;
        }
        byte[] buffer = value;

        // Cuts the value to size bytes, so the characteristic value, and the length the write
        // callback counts, equal the packet. Example: a 20-byte buffer with size 7 sends a 7-byte
        // array.
        if (value.length > size) {
            //if buffer > size, clip it to the size
            buffer = new byte[size];
            System.arraycopy(value, 0, buffer, 0, size);
        }

        ZLogger.v(true, String.format(
                Locale.US,
                "[TX]%s >> (%d)%s",
                characteristic.getUuid(),
                buffer.length,
                DataConverter.bytes2Hex(buffer)));

        characteristic.setValue(buffer);

        // false means the request could not be started. The caller turns that into 267.
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * @param characteristic specified characteristic
     * @return data of characteristic read
     */
    private byte[] readCharacteristic(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic) throws DfuException {
        // A missing GATT or characteristic returns null without an error. Callers treat null as a
        // failed read.
        if (gatt == null) {
            ZLogger.w("gatt == null");
            return null;
        }
        if (characteristic == null) {
            ZLogger.w("characteristic == null");
            return null;
        }

        // Resets the shared error and result before the request, so only this read's callback can
        // complete it.
        progress = 0;
        mReadValue = null;
        mReadCompleted = false;

        if (gatt.readCharacteristic(characteristic)) {
            synchronized (mReadLock) {
                try {
                    // The wait happens only on a link in state 514, and the test runs inside the
                    // lock the callback notifies on. No callback within 15 s becomes 261.
                    if (progress == 0 && !mReadCompleted
                            && connectionState == 514) {
                        mReadLock.wait(15000L);
                    }
                } catch (final InterruptedException e) {
                    ZLogger.e("mCharacteristicReadCalledLock Sleeping interrupted,e:" + e);
                    progress = 259;
                }
            }
            if (progress == 0 && !mReadCompleted) {
                ZLogger.w(true, "read value but no callback");
                progress = 261;
            }
        } else {
            // A read request that cannot be started becomes 279.
            ZLogger.w("readCharacteristic failed");
            progress = 279;
        }
        if (progress != 0) {
            throw new DfuException("Error while send command", progress);
        } else {
            return mReadValue;
        }
    }
}
