/*
 * Runs a firmware update over an SPP channel as a worker thread. run() checks the inputs, then
 * loops: connect, read device info and load the image files, send the enter-OTA command, rescan by
 * manufacturer data and reconnect, then transfer and validate one image per pass before activating
 * or moving to the next file. Each outgoing frame carries an incrementing sequence number and
 * blocks on a lock until channelCallback parses the incoming frames, sets flags and notifies
 * writeLock, readLock, bufferLock or idleLock. MyScannerCallback signals scanLock when the scanned
 * device matches. Failures travel as DfuException codes, often staged in the shared progress
 * field; reportError stops scanning, drops the link, closes the stream and sets aborting so later
 * steps bail out.
 */
package com.realsil.sdk.dfu.core.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.realsil.sdk.core.algorithm.CRC16;
import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.core.bluetooth.channel.IChannelCallback;
import com.realsil.sdk.core.bluetooth.channel.SppChannelImpl;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * Relies on fields from BaseDfuThread (progress, otaState, connectionState, idleLock, bufferLock,
 * finished, aborting, imageStream and others) as state shared between the worker thread and the
 * channel and scanner callbacks. Most waits follow one pattern: reset progress, start an action,
 * wait on a lock with a timeout, then turn a non-zero progress into a DfuException.
 */
public class SppDfuTask extends BaseDfuThread {
    private MyScannerCallback scannerCallback;
    private final Object scanLock = new Object();
    /**
     * Read on the scanner callback thread; once it is false, onNewDevice drops results and stops
     * the scan again.
     */
    private volatile boolean leScanning;
    /**
     * Set under scanLock by the scanner callback; the two scan methods wait on scanLock until it
     * becomes true or 31 s pass.
     */
    private volatile boolean deviceFound = false;
    /**
     * Address used for connecting. run() starts it as deviceAddress, and a scan match replaces it
     * with the matched device's address, so the reconnect after entering OTA mode goes to the
     * advertiser that the scan found.
     */
    private String targetAddress;
    private String deviceName;

    /**
     * sendCommandWithLength waits on this for up to 15 s; the channel callback sets finished and
     * notifies here when an ack for a listed command or an opcode 1539 response arrives.
     */
    private final Object writeLock = new Object();

    /**
     * Parameters of the last notification frame. sendCommandWithLength clears it before every
     * command, so readNotificationWithTimeout only returns data that arrived after the latest
     * command.
     */
    private volatile byte[] notificationData = null;
    /**
     * readCharacteristic waits on this lock; the handler for opcodes 1536 and 1537 notifies it
     * after storing readData.
     */
    private final Object readLock = new Object();
    private volatile byte[] readData = null;

    /**
     * readNotificationWithTimeout sets this true, clears it just before waiting, and the callback
     * sets it true again on arrival, so a false value after the wait means the timeout ran out
     * with no notification.
     */
    private volatile boolean notifyWaiting = false; // set once a notification has arrived
    /**
     * While true, waitIfRemoteBusy blocks each upload loop for up to 60 s on busyLock;
     * initialize() resets it to false.
     */
    private boolean remoteBusy = false;
    private final Object busyLock = new Object();
    /**
     * Chosen in transferImage to pick the upload routine: 1 buffer check, 3 buffer check with CRC
     * report, 4 plain packet upload with header handling, anything else plain packet upload.
     */
    private int remoteFunctionInfo = 0;
    /**
     * Default size used until initialize() reads the configured value; it sizes the per-packet
     * buffers and the SpeedControl created in run().
     */
    private int maxPacketSize = 128;

    /*spp channel*/
    private SppChannelImpl sppChannel;

    /**
     * Set by the ack or 1539 response handler; sendCommandWithLength leaves its resend loop once
     * this is true.
     */
    private volatile boolean commandAccepted;
    /**
     * Cleared when the remote rejects a command, which makes sendCommandWithLength return false on
     * its next pass instead of resending.
     */
    private volatile boolean resendAllowed;
    /**
     * Set by the read-response handler so readCharacteristic can tell a real response from a
     * timed-out wait.
     */
    private volatile boolean readDone;

    /**
     * One counter for all outgoing frames, both commands and acks; each send post-increments it.
     */
    private int sequenceNum = 0;
    /**
     * Sequence number of the previous accepted frame; a frame repeating it is skipped. Starting at
     * -1 means a first frame numbered 0 is processed.
     */
    private int lastReceivedSeqNum = -1;

    /**
     * Registered with the channel in connectGatt and removed in releaseConnection; runs on the
     * channel's thread and talks to the worker only through the volatile flags and lock
     * notifications.
     */
    private IChannelCallback channelCallback = new IChannelCallback() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, boolean isSupportedDevice, int state) {
            super.onConnectionStateChanged(device, isSupportedDevice, state);

            // Channel state 512 becomes connection state 514, which connectGatt and the waits
            // treat as connected; 0 means disconnected. Other states return early and wake no
            // waiter.
            switch (state) {
                case 512:
                    setConnectionState(514);
                    break;
                case 0:
                    // Detect if the device unexpectedly disconnected
                    if (otaState == 521) {
                        progress = 2048;
                        ZLogger.i(true, "disconnect in OTA process, mErrorState: " + progress);
                    }
                    setConnectionState(0);
                    break;

                default:
                    // just ignore
                    return;
            }

            // Both connect and disconnect wake idleLock waiters (connectGatt and
            // waitUntilDisconnected); stopped=true tells connectGatt that a state callback did
            // arrive.
            synchronized (idleLock) {
                stopped = true;
                idleLock.notifyAll();
            }
        }

        @Override
        public void onDataReceive(byte[] rawValue) {
            super.onDataReceive(rawValue);
            processReceivedPackets(rawValue);
        }

        // One read can hold several frames. The loop parses from packetStartIndex and advances by
        // each frame's getPacketLength; for example an 18-byte read holding frames of 10 and 8
        // bytes parses at 0 and then at 10 and stops at 18. A remainder that builderPacket cannot
        // parse ends the loop silently, and any exception is only logged, so nothing reaches the
        // channel's thread.
        private void processReceivedPackets(byte[] rawValue) {
            try {
                int packetStartIndex = 0;
                int totalSize = rawValue.length;
                while ((totalSize - packetStartIndex) > 0) {
                    // builderPacket parses from index 0, so the unparsed tail is copied into a
                    // fresh array on every pass.
                    byte[] bytesTemp = new byte[totalSize - packetStartIndex];
                    System.arraycopy(rawValue, packetStartIndex, bytesTemp, 0, totalSize - packetStartIndex);

                    TransportLayerPacket responsePacket = TransportLayerPacket.builderPacket(bytesTemp);
                    if (responsePacket == null) {
                        return;
                    }
                    int opcode = responsePacket.getOpcode();
                    responsePacket.getPayload();
                    byte[] bytes = responsePacket.getParameters();

                    ZLogger.v(String.format(Locale.US, "",
                            opcode, DataConverter.bytes2HexWithSeparate(bytes)));

                    // A repeated sequence number is stepped over without processing and without
                    // sending an ack back.
                    if (responsePacket.getSeqNum() == lastReceivedSeqNum) {
                        ZLogger.i(String.format("dumplicate packet. 0x%2x", responsePacket.getSeqNum()));
                        packetStartIndex += responsePacket.getPacketLength();
                        continue;
                    }

                    lastReceivedSeqNum = responsePacket.getSeqNum();
                    switch (opcode) {
                        // Opcode 0 is the remote's ack for one of our frames; the ack body names
                        // the acknowledged opcode and a status.
                        case 0:
                            // acknowledge
                            getSppChannel().notifyAck();
                            AckPacket ackPacket = AckPacket.builder(bytes);
                            if (ackPacket == null) {
                                break;
                            }
                            // Only acks for these command opcodes complete a sendCommandWithLength
                            // wait; status 0 accepts, any other status rejects and blocks a
                            // resend. Acks for other ids, including data opcode 1539, are ignored
                            // here because data writes complete through the 1539 response frame
                            // below.
                            switch (ackPacket.getToAckId()) {
                                case 1537:
                                case 1538:
                                case 1540:
                                case 1541:
                                case 1542:
                                case 1543:
                                case 1544:
                                case 1545:
                                case 1547:
                                case 1548:
                                    if (ackPacket.getStatus() == 0) {
                                        commandAccepted = true;
                                    } else {
                                        commandAccepted = false;
                                        resendAllowed = false;
                                    }

                                    synchronized (writeLock) {
                                        finished = true;
                                        writeLock.notifyAll();
                                    }
                                    break;
                            }
                            break;
                        // Responses to readCharacteristic requests, which send these same opcodes;
                        // each is acked back before its parameters are handed over.
                        case 1536:
                        case 1537:
                            sendAckPacket(opcode);
                            readData = bytes;
                            synchronized (readLock) {
                                readDone = true;
                                readLock.notifyAll();
                            }
                            break;

                        // Notification frames answer commands such as start DFU, validate or
                        // buffer CRC; they fill notificationData for readNotificationWithTimeout.
                        case 1538:
                        case 1540:
                        case 1541:
                        case 1542:
                        case 1543:
                        case 1544:
                        case 1545:
                            sendAckPacket(opcode);
                            synchronized (bufferLock) {
                                notificationData = bytes;
                                notifyWaiting = true;
                                bufferLock.notifyAll();
                            }
                            break;

                        // Completes a data write. The first parameter byte is the status and 1
                        // means accepted; an empty parameter list counts as accepted because
                        // status starts at 1.
                        case 1539:
                            sendAckPacket(opcode);
                            int status = 1;
                            if (bytes != null && bytes.length > 0) {
                                status = bytes[0];
                            }
                            if (status == 1) {
                                commandAccepted = true;
                            } else {
                                commandAccepted = false;
                                resendAllowed = false;
                            }

                            synchronized (writeLock) {
                                finished = true;
                                writeLock.notifyAll();
                            }
                            break;

                        // Unknown opcodes are acked so the remote does not repeat them, but
                        // otherwise ignored.
                        default:
                            sendAckPacket(opcode);
                            break;
                    }

                    packetStartIndex += responsePacket.getPacketLength();
                }
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
        }
    };

    /**
     * Lazily caches the singleton channel; every send, connect and disconnect in this class goes
     * through it.
     */
    private SppChannelImpl getSppChannel() {
        if (sppChannel == null) {
            sppChannel = SppChannelImpl.getInstance();
        }
        return sppChannel;
    }

    public SppDfuTask(Context context, DfuThreadCallback callback, DfuConfig otaConfig) {
        super(context, otaConfig, callback);
    }

    /**
     * Builds the scanner with a 31 s period that matches the 31 s waits in the scan methods,
     * clears remoteBusy and takes maxPacketSize from the config; if reading the config throws, the
     * 128-byte default stays. Setting initialized is what lets checkParams pass.
     */
    @Override
    protected void initialize() {
        super.initialize();
        ScannerParams params = new ScannerParams(32);
        params.setScanPeriod(31000L);
        if (scannerCallback == null) {
            scannerCallback = new MyScannerCallback();
        }

        if (scannerCallback == null) {
            ZLogger.d("mScannerCallback is null");
        }

        this.scannerPresenter = new ScannerPresenter(mContext, params, scannerCallback);
        this.scannerPresenter.init();

        remoteBusy = false;

        try {
            ZLogger.d(getConfig().toString());
            maxPacketSize = getConfig().getMaxPacketSize();
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
        }
        initialized = true;
        ZLogger.d("initialize success");
    }

    /**
     * Reflects only aborting, which reportError sets, so once an error is reported every later
     * step returns early.
     */
    private boolean isTaskRunning() {
        return !aborting;
    }

    /**
     * Checks in order: initialized, a valid Bluetooth address, a non-empty path, a .bin suffix
     * (case-insensitive) and file existence; the first failing check's code is returned, 0 when
     * all pass.
     */
    private int checkParams() {
        int errorCode = 0;
        if (!initialized) {// Some resource missing
            ZLogger.w("DfuThread not initialized");
            return 4114;
        }

        // check address
        if (!BluetoothAdapter.checkBluetoothAddress(this.deviceAddress)) {
            ZLogger.w(true, "invalid address: " + this.deviceAddress);
            return 4112;
        }

        // check filePath
        if (TextUtils.isEmpty(this.filePath)) {
            ZLogger.w(true, "the file path string is null");
            return 4098;
        }

        if (!"BIN".equalsIgnoreCase(FileUtils.getSuffix(this.filePath))) {
            ZLogger.w(true, "the file suffix is not right");
            return 4099;
        }

        if (!FileUtils.exists(this.filePath)) {
            ZLogger.w(true, "the bin file not exist, path: " + this.filePath);
            return 4100;
        }

        return errorCode;
    }

    /**
     * Connects to targetAddress. On the first pass busy is false, so device info is read and the
     * image files loaded; later passes only reselect the current file. When ready is false (normal
     * work mode), the device is told to enter OTA mode, found again by manufacturer data and
     * reconnected at the address the scan found. Returns false after reporting 4097 when no image
     * stream was selected.
     */
    private boolean prepareDevice() throws DfuException {
        connectToDevice(targetAddress);
        if (!busy) {
            prepareOtaEnvironment();
        } else {
            selectCurrentImage();
        }

        if (null == imageStream) {
            // may be some error when prepare ota environment or select current image
            notifyError(4097);
            return false;
        }

        if (!ready) {
            enterOtaMode();
            scanByManufacturerData();
            connectAndCheck(targetAddress);
            ready = true;
        }
        return true;
    }

    @Override
    public void run() {
        super.run();
        boolean isDone = false;
        int errorCode = 0;
        try {
            setName("");
            ZLogger.i("SppDfuTask running.");

            // started
            this.getThroughputManager().start();

            // Created with the maxPacketSize in effect at run time, so each
            // speedControl.start/block pair paces one packet.
            this.speedControl = new SpeedControl(this.maxPacketSize,
                    getConfig().getControlSpeed(), getConfig().isSpeedControlEnabled());

            // check params
            errorCode = checkParams();
            if (errorCode != 0) {
                notifyError(errorCode);
                return;
            }

            this.updateOtaState(514);

            // Counts DfuExceptions across passes; the second failure ends the task.
            int failedCount = 0;
            targetAddress = deviceAddress;
            // Any mode other than normal means the device is already in OTA mode, so prepareDevice
            // skips entering it and rescanning.
            ready = (this.otaWorkMode != DfuConstants.OTA_MODE_NORMAL);

            // Each pass of this loop uploads one image file; isDone is only set after the last
            // file.
            while (!isDone) {
                if (!isTaskRunning()) {
                    errorCode = 4128;
                    notifyError(errorCode);
                    return;
                }

                try {
                    if (!prepareDevice()) {
                        return;
                    }

                    if (!transferImage()) {
                        return;
                    }
                    // retryCount accumulates bytes sent across images since the last activation;
                    // it feeds the temp-buffer comparison and the final setActiveImageSize.
                    this.retryCount += getProgressInfo().getBytesSent();
                    // active the image or switch the otaWorkMode
                    if (!getProgressInfo().isLastImageFile()) {
                        ZLogger.d("has pendding image file to upload");
                        // Update mechanism 1 activates after every image and returns to normal
                        // mode, so the next pass reconnects and re-enters OTA mode. Mechanism 3
                        // activates with flag 0x01 only when the next image would overflow the
                        // device temp buffer: with otaTempBufferSize 10 the limit is 40960 bytes,
                        // so 30000 already sent plus 15000 remaining (45000) triggers it and
                        // resets the counter.
                        if (getOtaDeviceInfo().getUpdateMechanism() == 1) {
                            sendActivateImage();
                            targetAddress = deviceAddress;
                            ready = this.otaWorkMode != DfuConstants.OTA_MODE_NORMAL;
                            retryCount = 0;
                        } else if (getOtaDeviceInfo().getUpdateMechanism() == 3
                                && this.secondaryImageStream != null) {
                            ZLogger.v(String.format(Locale.US,
                                    "nextBinSize=%d, mBytesSentBuffer=%d, otaTempBufferSize=%d",
                                    this.secondaryImageStream.remainSizeInBytes(), this.retryCount,
                                    getOtaDeviceInfo().otaTempBufferSize * 4096));
                            if (this.secondaryImageStream.remainSizeInBytes() + this.retryCount > getOtaDeviceInfo().otaTempBufferSize * 4096) {
                                ZLogger.i("make device to enter the ota advertiser mode, and let the app continue update imae");
                                this.retryCount = 0;
                                activateImageWithFlag((byte) 0x01);
                            }  // else continue update
                        }
                    } else {
                        ZLogger.d("no pendding image file to upload.");
                        this.getThroughputManager().sendOver();
                        getProgressInfo().setActiveImageSize(this.retryCount);
                        // After the last image, with automatic activation off the state becomes
                        // 522 and the caller must call activeImage(); with it on the image is
                        // activated here and the state becomes 258.
                        if (!this.automaticActiveEnabled) {
                            this.updateOtaState(522);
                        } else {
                            sendActivateImage();
                            updateOtaState(258);
                        }
                        isDone = true;
                    }
                } catch (DfuException e) {
                    ZLogger.e(DfuConstants.parseOtaState(this.otaState) + ", " + e.toString());
                    int errCode = e.getErrorNumber();
                    failedCount++;

                    // Ends the task (reset the device, wait for the drop in normal mode, report
                    // the error) when not in normal mode, on the second failure, or when the code
                    // lacks bit 0x800 per isRetryableError. Otherwise only the connection is
                    // dropped and the loop tries once more.
                    if (this.otaWorkMode != DfuConstants.OTA_MODE_NORMAL || failedCount >= 2 || isRetryableError(errCode)) {
                        resetSystem();

                        if (this.otaWorkMode == DfuConstants.OTA_MODE_NORMAL) {
                            waitUntilDisconnected();
                        }

                        notifyError(errCode);
                        break;
                    }
                    terminateConnection(errCode);
                }

                try {
                    // A 1 s pause between passes gives the device time before the next connect.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // finished
            closeStream(this.imageStream);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
            // Exceptions other than DfuException are reported with code 0.
            notifyError(0);
        }

        ZLogger.d(true, "DfuThread stopped");
        // Reached after the loop ends or the outer catch; the early returns inside the try skip
        // this scan stop.
        this.scannerPresenter.scanDevice(false);
    }

    /**
     * Public entry used after run() leaves state 522. Reconnects to targetAddress with up to 3
     * attempts when the link is not in state 514, then either activates the image (state 258) or,
     * with sendActive false, resets the device and reports 274, which also marks the task
     * aborting. Returns false on a state conflict or failed reconnect.
     */
    public boolean activeImage(boolean sendActive) {
        if (this.otaState != 522) {
            ZLogger.w("active image failed, state conflict, mProcessState= " + this.otaState);
            return false;
        }

        if (this.connectionState != 514) {
            ZLogger.i(true,
                    "start to re-connect the RCU which going to active image, current state is: "
                            + this.connectionState);
            int errorCode = connectWithRetry(targetAddress, 3);

            if (errorCode != 0) {
                ZLogger.e("Something error in OTA process, errorCode: " + errorCode
                        + "mProcessState" + this.otaState);
                reportError(errorCode, true);
                return false;
            }
        }

        if (sendActive) {
            sendActivateImage();
            updateOtaState(258);
        } else {
            resetSystem();
            if (!isDirectWorkMode()) {
                waitUntilDisconnected();
            }
            reportError(274, true);
        }
        return true;
    }

    private void prepareOtaEnvironment() throws DfuException {
        // busy stays false until the environment is fully prepared, so a failure part-way makes
        // the next pass prepare again.
        this.busy = false;
        if (!isTaskRunning()) {
            notifyError(4128);
            return;
        }

        this.updateOtaState(517);

        try {
            // Pause before the first reads after connecting.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A fresh info object per preparation keeps values from an earlier pass from leaking into
        // the parse; device info must be read before loadImageFiles because BinFactory receives
        // it.
        otaDeviceInfo = new OtaDeviceInfo(2);
        //prepare remote dev info
        readRemoteDevInfo();
        readImageVersion();
        ZLogger.d(getOtaDeviceInfo().toString());

        if (callback != null) {
            callback.onDeviceInfoChanged(otaDeviceInfo);
        }
        // prepare image input stream
        loadImageFiles();
        this.busy = true;
        ZLogger.d("Ota Environment prepared.");
    }

    /**
     * Sends the enter-OTA command, ignoring any failure (progress is reset so later waits are not
     * spoiled), waits 1 s, waits up to 30 s for the device to drop the link, then closes the
     * channel so the device can be found again in OTA mode.
     */
    private void enterOtaMode() {
        if (!isTaskRunning()) {
            notifyError(4128);
            return;
        }

        // active the device
        try {
            this.updateOtaState(518);
            ZLogger.d(true, "<< OPCODE_ENTER_OTA_MODE(0x01), enable device to enter OTA mode");
            sendCommand((short) 1548, null);
        } catch (DfuException e) {
            ZLogger.e("<< OPCODE_ENTER_OTA_MODE(0x01) failed, ignore it :"
                    + e.getMessage());
            this.progress = 0;
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (this.connectionState != 0) {
            waitUntilDisconnected();
        }

        getSppChannel().disconnect();
    }

    /**
     * Used when a direct connect fails. State 515 makes the scanner callback match on
     * deviceAddress. The flags are rechecked inside scanLock before waiting, so a match that
     * arrived first is not missed; a timeout stores 265, an interrupt 259, and either is thrown.
     */
    private void scanByAddress() throws DfuException {
        if (!isTaskRunning()) {
            notifyError(4128);
            return;
        }

        updateOtaState(515);
        this.progress = 0;
        this.deviceFound = false;
        this.setLeScan(true);

        try {
            synchronized (this.scanLock) {
                if (this.progress == 0 && !this.deviceFound) {
                    this.scanLock.wait(31000L);
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("scanLeDevice interrupted, e = " + e.toString());
            this.progress = 259;
        }

        if (this.progress == 0 && !this.deviceFound) {
            ZLogger.w("didn't find the special device");
            this.progress = 265;
        }
        if (this.progress != 0) {
            throw new DfuException("Error while send command", this.progress);
        }
    }

    /**
     * Tries up to 3 connects; on a failure other than abort it scans for the address and tries 3
     * more. An abort (4128) is thrown at once without scanning.
     */
    private void connectToDevice(String address) throws DfuException {
        if (!isTaskRunning()) {
            notifyError(4128);
            return;
        }

        // connect to device
        updateOtaState(516);
        int connectErrorCode = connectWithRetry(address, 3);
        if (connectErrorCode != 0) {
            if (connectErrorCode == 4128) {
                throw new DfuException("aborted, connectRemoteDevice failed", connectErrorCode);
            }
            scanByAddress();
            connectErrorCode = connectWithRetry(address, 3);
            if (connectErrorCode != 0) {
                if (connectErrorCode == 4128) {
                    throw new DfuException("aborted, connectRemoteDevice failed", connectErrorCode);
                }
                throw new DfuException("connectRemoteDevice failed", connectErrorCode);
            }
        }
    }

    /**
     * State 519 makes the scanner callback compare advertised manufacturer data with the device's
     * MAC or address; the wait and error handling match scanByAddress, and a match replaces
     * targetAddress.
     */
    private void scanByManufacturerData() throws DfuException {
        if (!isTaskRunning()) {
            notifyError(4128);
            return;
        }

        updateOtaState(519);

        // start to scan device
        this.progress = 0;
        this.deviceFound = false;
        this.setLeScan(true);

        try {
            synchronized (this.scanLock) {
                if (this.progress == 0 && !this.deviceFound) {
                    this.scanLock.wait(31000L);
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("scanLeDevice interrupted, e = " + e.toString());
            this.progress = 259;
        }

        if (this.progress == 0 && !this.deviceFound) {
            ZLogger.w("didn't find the special device");
            this.progress = 265;
        }

        if (this.progress != 0) {
            throw new DfuException("Error while send command", this.progress);
        }
    }

    /**
     * Any connect failure is rethrown as 256 regardless of the underlying code.
     */
    private void connectAndCheck(String address) throws DfuException {
        if (!isTaskRunning()) {
            notifyError(4128);
            return;
        }

        updateOtaState(520);
        int connectError = connectWithRetry(address, 3);
        if (connectError != 0) {
            ZLogger.e("An error occurred while connecting to the device, report error!!!");
            throw new DfuException("Unable to connect the device", 256);
        }
    }

    /**
     * Tries to connect to the device up to retryCount times.
     *
     * @return 0 on success, otherwise the last error code (4128 when aborted)
     */
    private int connectWithRetry(final String deviceAddress, int retryCount) {
        int errorCode;
        int i = 0;
        // Attempts run while the task is not aborting; with retryCount 3 the attempts use i = 0, 1
        // and 2 and the third failure's code is returned. An abort between attempts returns 4128.
        while (isTaskRunning()) {
            errorCode = connectGatt(deviceAddress);
            if (errorCode == 0) {
                return 0;
            } else {
                // retry
                if ((errorCode & ~0x800) != 133) {
                    // 133 error code no need to disconnect gatt
                    disconnect();
                } else {
                    ZLogger.w(true, "connect fail with GATT_ERROR, do not need disconnect");
                }
            }
            // Releasing unregisters the callback and sets state 1280 before the next attempt
            // registers again.
            releaseConnection();

            try {
                // 1.6 s gap between attempts.
                Thread.sleep(1600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            i++;
            if (i >= retryCount) {
                return errorCode;
            }
        }
        errorCode = 4128;
        return errorCode;
    }

    /**
     * Sets state 521, so a link drop during transfer raises error 2048 in the waits. Picks the
     * upload routine, starts AES when enabled, reads the remote's resume offset, sends start DFU
     * only on a fresh start (offset 0), aligns the local stream with the offset, uploads, marks
     * the file sent and validates it. Returns false only on abort or AES setup failure; other
     * failures throw.
     */
    private boolean transferImage() throws DfuException {
        if (!isTaskRunning()) {
            notifyError(4128);
            return false;
        }

        this.updateOtaState(521);
        ZLogger.v(true, String.format("mOtaWorkMode=%s, ICType=%s",
                DfuConstants.parseOtaMode(this.otaWorkMode),
                DfuConstants.parseIcType(getOtaDeviceInfo().icType)));
        ZLogger.v(true, String.format(Locale.US, "mImageUpdateOffset=0x%08X(%d)",
                this.imageUpdateOffset, this.imageUpdateOffset));
        ZLogger.v(getProgressInfo().toString());

        // DFU buffer size init
        if (getOtaDeviceInfo().icType <= 3) {
            this.remoteFunctionInfo = reportBufferFunction();
            ZLogger.v(true, "mRemoteOtaFunctionInfo=" + this.remoteFunctionInfo);

            // read current imageCheckBufferSize
            if (this.remoteFunctionInfo == 1) {
                // With buffer checking available, ensureCurrentBuffer(true) sends parameter 0x00
                // before the current buffer size is read into maxBufferSize.
                ensureCurrentBuffer(true);
                maxBufferSize = readCurrentBufferSize();
                ZLogger.v(true, "mCurrentMaxBufferSize=" + maxBufferSize);
            }
        } else {
            ZLogger.v(true, "isBufferCheckEnabled="
                    + getOtaDeviceInfo().isBufferCheckEnabled());

            if (!getOtaDeviceInfo().isBufferCheckEnabled()) {// skip buffer check
                this.remoteFunctionInfo = 4;
            } else {// buffer check
                // report DFU function info
                this.remoteFunctionInfo = reportBufferCheckFunction();
            }
            ZLogger.v(true, "mRemoteOtaFunctionInfo=" + this.remoteFunctionInfo);
        }

        // AES encryption enabled check
        if (getOtaDeviceInfo().isAesEncryptEnabled()) {
            // An encrypted upload needs a key that aesInit accepts; otherwise 4113 is reported and
            // the transfer stops.
            if (secretKey == null
                    || !aesJni.aesInit(3, this.secretKey)) {
                ZLogger.w(true, "encrpt initial error");
                notifyError(4113);
                return false;
            }
        }

        // OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06)
        readTargetImageInfo(getProgressInfo().getCurImageId());
        // A non-zero offset means the remote already holds part of the image, so start DFU is
        // skipped and the upload resumes.
        if (this.imageUpdateOffset == 0) {
            startDfu();
        }

        // start to send file
        if (this.imageUpdateOffset - 12 < getProgressInfo().getImageSizeInBytes()) {
            // Each prepare method sets progress and stream position to match the remote offset;
            // the Bee variant turns a fresh offset of 0 into 12.
            if (getOtaDeviceInfo().icType <= 3) {
                if (this.otaWorkMode == 2) {
                    prepareBufferCheckImage(getProgressInfo().getCurImageId());
                } else {
                    prepareNormalImage(getProgressInfo().getCurImageId());
                }
            } else if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BBPRO) {
                prepareBeeImage(getProgressInfo().getCurImageId());
            } else if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BEE2) {
                prepareBeeImage(getProgressInfo().getCurImageId());
            } else {
                prepareBeeImage(getProgressInfo().getCurImageId());
            }

            // start trans
            long startTimeStamp = System.nanoTime();
            switch (this.remoteFunctionInfo) {
                case 1: {
                    uploadImageWithBufferCheck(imageStream);
                }
                break;
                case 3: {
                    uploadImageWithBufferCheckForBee(imageStream);
                }
                break;
                case 4: {
                    uploadFirmwareImageForBee(imageStream);
                }
                break;
                default: {
                    uploadFirmwareImage(imageStream);
                }
                break;
            }

            long endTimeStamp = System.nanoTime();
            ZLogger.i(true, "Transfer of "
                    + getProgressInfo().getBytesSent() + " bytes has taken " + (endTimeStamp - startTimeStamp) + "");
        } else {
            ZLogger.i(true, "Last send reach the bottom");
        }

        this.getProgressInfo().sendOver();

        // In mode 2 a 30 ms pause comes before validation.
        if (this.otaWorkMode == 2) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // validate FW image
        validateFwImage(getProgressInfo().getCurImageId());
        return true;
    }

    private void sendActivateImage() {
        activateImageWithParams(null);
    }

    private void activateImageWithFlag(byte flag) {
        activateImageWithParams(new byte[]{flag});
    }

    /**
     * Sets state 523 and sends opcode 1542 with an optional one-byte flag. An abort is reported
     * and returns at once; other send errors are ignored because the device may reset before
     * acking. Afterwards it waits for the link to drop, releases the connection and closes the
     * stream.
     */
    private void activateImageWithParams(byte[] param) {
        this.updateOtaState(523);

        try {
            ZLogger.d(true, "<< OPCODE_DFU_ACTIVE_IMAGE_RESET(0x04)");
            sendCommand((short) 1542, param);
        } catch (DfuException e) {
            if (e.getErrorNumber() == 4128) {
                reportError(4128, true);
                return;
            }
            ZLogger.w("Send the last command have some error, ignore it, errorCode="
                    + e.getErrorNumber());
            this.progress = 0;
        }

        // waiting device disconnected
        if (isConnected()) {
            waitUntilDisconnected();
        } else {
            ZLogger.d("device already connected");
        }

        terminateConnection(0);
        closeStream(imageStream);
        ZLogger.i(true, "image active success");
    }

    /**
     * Loops until onImageProgress marks the file sent over (connectionClosed). Each pass reads up
     * to maxPacketSize bytes, trims to what remains, encrypts, sends as opcode 1539 and waits for
     * the 1539 response; bytes are counted only when the send returns true.
     */
    private void uploadFirmwareImage(BaseBinInputStream inputStream)
            throws DfuException {
        ZLogger.d(String.format(Locale.US, "uploadFirmwareImage: %s",
                DfuConstants.parseOtaMode(this.otaWorkMode)));

        this.progress = 0;
        this.connectionClosed = false;
        int readSize;

        final byte[] buffer = new byte[this.maxPacketSize];

        while (!this.connectionClosed) {
            if (!isTaskRunning()) {
                reportError(4128, true);
                return;
            }

            ZLogger.v(getProgressInfo().toString());

            // big images skip a fixed range once the special size is reached
            if ((this.otaWorkMode != 2)
                    && getProgressInfo().getImageSizeInBytes() > BIG_IMAGE_LIMIT_IMAGE_SIZE
                    && getProgressInfo().getBytesSent() == BIG_IMAGE_SPECIAL_POINT) {
                try {
                    getProgressInfo().setBytesSent(143348);
                    inputStream.skip(0x99B4);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ZLogger.i(true, "big image reach the special size, skip some packet");
            }

            if (speedControl != null) {
                speedControl.start();
            }

            try {
                // Mode 2 builds the first packet from the 12-byte header plus maxPacketSize-12
                // image bytes (12+116 for 128). When bytesSent modulo 256 is 240, only 16 bytes
                // are read: at 240 sent, this brings the total to 256; otherwise readPacket
                // decides the size.
                if (this.otaWorkMode == 2) {
                    if (getProgressInfo().getBytesSent() == 0) {// send Image Header
                        final byte[] buffer1 = new byte[this.maxPacketSize];

                        inputStream.read(buffer1, this.maxPacketSize - 12);

                        System.arraycopy(inputStream.getHeaderBuf(), 0, buffer, 0, 12);
                        System.arraycopy(buffer1, 0, buffer,
                                12,
                                this.maxPacketSize - 12);
                        readSize = this.maxPacketSize;
                    } else if (getProgressInfo().getBytesSent() % 256 != 0
                            && (getProgressInfo().getBytesSent() % 256) % 240 == 0) {
                        readSize = inputStream.read(buffer, 16);
                    } else {
                        readSize = inputStream.readPacket(buffer);
                    }
                } else {
                    readSize = inputStream.read(buffer, buffer.length);
                }

                // Near the end the size is cut to the remaining count: 50 bytes left with a
                // 128-byte packet sends 50.
                if (getProgressInfo().getRemainSizeInBytes() < this.maxPacketSize) {
                    ZLogger.i(true, "reach the end of the file, only read some");
                    readSize = getProgressInfo().getRemainSizeInBytes();
                }

                // A read of nothing ends the upload if every byte has been counted; otherwise it
                // is read error 257.
                if (readSize <= 0) {
                    if (getProgressInfo().isFileSendOver()) {// the image file have send over all bytes
                        ZLogger.i("image file has already been send over");
                        return;
                    }

                    ZLogger.e("Error while reading file with size: " + readSize);
                    throw new DfuException("Error while reading file",
                            257);
                }

                // AES encrypt enabled check
                if (getOtaDeviceInfo().isAesEncryptEnabled() && readSize > 0) {
                    int byteRemain = readSize;
                    while (byteRemain > 0) {
                        if (byteRemain >= 16) {
                            byte[] encryptData = aesJni.aesEncrypt(buffer,
                                    readSize - byteRemain,
                                    16);
                            System.arraycopy(encryptData, 0, buffer, readSize - byteRemain,
                                    16);
                            if (getOtaDeviceInfo().getAesEncryptMode() == 0) {
                                break;
                            }
                        }
                        byteRemain -= 16;
                    }
                }

                if (sendCommandWithLength((short) 1539,
                        buffer, readSize)) {
                    getProgressInfo().addBytesSent(readSize);
                    this.onImageProgress();
                }

                waitIfRemoteBusy();

                if (speedControl != null) {
                    speedControl.block();
                }
            } catch (IOException e) {
                // there is an error while reading the firmware file
                throw new DfuException("Error while reading file",
                        257);
            }
        }
    }

    /**
     * Blocks for up to 60 s while remoteBusy is set; the flag is not rechecked after the wait, so
     * the upload resumes after a notify or the timeout.
     */
    private void waitIfRemoteBusy() {
        synchronized (busyLock) {
            if (this.remoteBusy) {// just wait
                ZLogger.w("Remote busy now, just wait!");
                try {
                    busyLock.wait(60000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ZLogger.d(true, "Remote idle now, just go!");
            }
        }
    }

    /**
     * Reads a maxBufferSize chunk, sends it in maxPacketSize slices (a 1024-byte chunk with
     * 128-byte packets is 8 slices), then compares a local CRC16 of the chunk with the remote's.
     * On a mismatch the counted bytes are rolled back and the same chunk is resent; the third
     * failure throws 275. ensureCurrentBuffer tells the remote the result after each check.
     */
    private void uploadImageWithBufferCheck(BaseBinInputStream inputStream) throws DfuException {
        ZLogger.d(true, "updateImageWithCheckBuffer");
        this.progress = 0;
        this.connectionClosed = false;
        int readSize;
        int cksBufSize;
        int retransBufferCheckTimes;
        boolean isBufferChecked;
        byte[] readBuf;

        // create buffer according to MTU & Max buffer size
        byte[] buffer = new byte[maxPacketSize];
        byte[] checkBuffer = new byte[maxBufferSize];

        while (!this.connectionClosed) {
            if (!isTaskRunning()) {
                reportError(4128, true);
                return;
            }

            ZLogger.v(getProgressInfo().toString());
            // read new data, into checking buffer
            try {
                readSize = inputStream.read(checkBuffer);
                // Cuts the chunk to the bytes that remain in the current image.
                if (getProgressInfo().getRemainSizeInBytes() < readSize) {
                    ZLogger.i(true, "File in the middle, only read some,  checkImageBufferSize: "
                            + readSize);
                    readSize = getProgressInfo().getRemainSizeInBytes();
                }
                cksBufSize = readSize;
                if (readSize != checkBuffer.length) {
                    ZLogger.i(true, "Reach the bottom of the image, checkImageBufferSize: "
                            + readSize + "<" + checkBuffer.length);
                }
            } catch (IOException e) {
                // there is an error while reading the firmware file
                throw new DfuException("Error while reading file", 257);
            }
            retransBufferCheckTimes = 0;

            do {
                int pos = 0;
                while (pos < cksBufSize) {
                    if (speedControl != null) {
                        speedControl.start();
                    }

                    int bufferSize = Math.min(buffer.length, cksBufSize - pos);
                    System.arraycopy(checkBuffer, pos, buffer, 0, bufferSize);

                    pos += bufferSize;
                    // Only the first 16 bytes of each slice are encrypted, and only in the slice
                    // copy, so checkBuffer stays plaintext and the CRC below is taken over
                    // plaintext.
                    if (getOtaDeviceInfo().isAesEncryptEnabled() && bufferSize >= 16) {
                        byte[] encryptData = aesJni.aesEncrypt(buffer, 0, 16);
                        System.arraycopy(encryptData, 0, buffer, 0, 16);
                    } else if (bufferSize <= 0) {
                        ZLogger.e("Error while reading file with bufferSize= " + bufferSize);
                        throw new DfuException("Error while reading file", 257);
                    }

                    if (sendCommandWithLength((short) 1539,
                            buffer, bufferSize)) {
                        getProgressInfo().addBytesSent(bufferSize);
                        this.onImageProgress();
                    }

                    waitIfRemoteBusy();

                    if (speedControl != null) {
                        speedControl.block();
                    }
                }
                ZLogger.v(true, "pos: " + pos + ", checkImageBufferSize: " + cksBufSize
                        + ", retransBufferCheckTimes: " + retransBufferCheckTimes);

                // check if data send correctly
                readBuf = checkBuffer;
                int checkCrc = CRC16.calcCrc16(readBuf, 0, cksBufSize);
                isBufferChecked = checkCurrentBuffer(checkCrc);

                if (!isBufferChecked) {
                    // Undoes the progress for the chunk so the resend does not count it twice.
                    getProgressInfo().addBytesSent(-cksBufSize);
                    retransBufferCheckTimes++;
                    ZLogger.w(true, "check failed, retransBufferCheckTimes: "
                            + retransBufferCheckTimes);
                }

                ensureCurrentBuffer(isBufferChecked);
                if (retransBufferCheckTimes >= 3) {
                    ZLogger.e("Error while buffer check, reach max try times: "
                            + retransBufferCheckTimes
                            + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3");
                    throw new DfuException("Error while buffer check", 275);
                }
            } while (!isBufferChecked);
        }
    }

    /**
     * Works in chunks of maxBufferSize split into mtuBufferSize slices; after each chunk
     * checkBufferCrc reports length, XOR checksum and CRC16 and the remote returns its new offset.
     * Before each read, an offset that disagrees with bytesSent+12 (an offset of -1 is left alone)
     * reloads the files and seeks to it. A failed check keeps the old offset while bytesSent has
     * grown, so this realignment normally rewinds the stream to resend the chunk.
     */
    private void uploadImageWithBufferCheckForBee(BaseBinInputStream inputStream)
            throws DfuException {
        ZLogger.v(true, "updateImageWithCheckBufferForBeeUpdate");

        this.progress = 0;
        this.connectionClosed = false;

        while (!this.connectionClosed) {
            if (!isTaskRunning()) {
                reportError(4128, true);
                return;
            }
            byte[] eachBuffer = new byte[maxBufferSize];
            byte[] readBuffer1 = new byte[mtuBufferSize];

            int retransBufferCheckTimes = 0;
            boolean isBufferChecked;
            int readSize;
            do {
                ZLogger.d(String.format(Locale.US, "mImageUpdateOffset=0x%08X(%d)",
                        this.imageUpdateOffset, this.imageUpdateOffset));
                try {
                    if (this.imageUpdateOffset != -1
                            && this.imageUpdateOffset != getProgressInfo().getBytesSent() + 12) {
                        ZLogger.w("the last sent to remote may not alignment, reinstall input stream");
                        loadImageFiles();
                        seekImageOffset(this.imageUpdateOffset, true);
                    }
                    // At offset 0 the chunk is the 12-byte header plus maxBufferSize-12 image
                    // bytes, and bytesSent restarts at 0.
                    if (this.imageUpdateOffset == 0) {// send Image Header
                        System.arraycopy(imageStream.getHeaderBuf(), 0, eachBuffer, 0, 12);

                        int startIndex = 12;
                        int length = eachBuffer.length - 12;
                        byte[] bytesTemp = new byte[length];
                        imageStream.read(bytesTemp, length);

                        System.arraycopy(bytesTemp, 0, eachBuffer, startIndex, length);
                        readSize = eachBuffer.length;

                        getProgressInfo().addImageSizeInBytes(12);  // 图片文件的实际size增加了图片头
                        getProgressInfo().setBytesSent(0);  // clean forhead include imageheader
                    } else if (this.imageUpdateOffset == 12) {
                        readSize = eachBuffer.length - 12;
                        imageStream.read(eachBuffer, readSize);

                        getProgressInfo().setBytesSent(0);
                    } else {
                        // Later chunks take whatever is smaller, a full buffer or the rest of the
                        // stream.
                        int sizeTemp = Math.min(maxBufferSize, imageStream.remainSizeInBytes());

                        readSize = imageStream.read(eachBuffer, sizeTemp);
                        if (getProgressInfo().getRemainSizeInBytes() < readSize) {
                            ZLogger.i(true, "File in the middle, only read some,  checkImageBufferSize: "
                                    + readSize);
                            readSize = getProgressInfo().getRemainSizeInBytes();
                        }
                        if (readSize != eachBuffer.length) {
                            ZLogger.i(true, "Reach the bottom of the image: " + readSize);
                        }
                    }
                } catch (IOException e) {
                    // there is an error while reading the firmware file
                    throw new DfuException("Error while reading file", 257);
                }

                ZLogger.v(getProgressInfo().toString());

                // send to remote
                int pos = 0;
                while (pos < readSize) {
                    int bufferSize = Math.min(readBuffer1.length, readSize - pos);
                    System.arraycopy(eachBuffer, pos, readBuffer1, 0, bufferSize);

                    // Encrypts 16-byte blocks within each slice (only the first with encrypt mode
                    // 0) and writes each encrypted block back into eachBuffer too, so the CRC
                    // report covers the bytes actually sent. A block shorter than 16 bytes stays
                    // plaintext.
                    if (getOtaDeviceInfo().isAesEncryptEnabled()) {
                        int encryptOffset = 0;
                        do {
                            if (encryptOffset >= bufferSize) {
                                break;
                            }
                            int rSize = Math.min(bufferSize - encryptOffset, 16);
                            if (rSize < 16) {
                                ZLogger.w("encryptSize < 16, no need to encrypt:" + rSize);
                                break;
                            }
                            byte[] encryptData = aesJni.aesEncrypt(readBuffer1, encryptOffset, 16);
                            System.arraycopy(encryptData, 0, readBuffer1, encryptOffset, 16);
                            System.arraycopy(encryptData, 0, eachBuffer, pos + encryptOffset, 16);

                            encryptOffset += 16;
                        } while (getOtaDeviceInfo().getAesEncryptMode() != 0);
                    }

                    pos += bufferSize;

                    if (sendCommandWithLength((short) 1539, readBuffer1, bufferSize)) {
                        getProgressInfo().addBytesSent(bufferSize);
                        this.onImageProgress();
                    }

                    waitIfRemoteBusy();
                }

                // check if data send correctly
                isBufferChecked = checkBufferCrc(eachBuffer, readSize);

                if (!isBufferChecked) {
                    retransBufferCheckTimes++;
                    ZLogger.w("check failed, retransTimes: " + retransBufferCheckTimes);
                }

                if (retransBufferCheckTimes >= 3) {
                    ZLogger.e("Error while buffer check, reach max try times: "
                            + retransBufferCheckTimes + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3");
                    throw new DfuException("Error while buffer check", 275);
                }
            } while (!isBufferChecked);
        }
    }

    /**
     * Same packet loop as uploadFirmwareImage, including the big-image skip and mode-2 header
     * handling. Outside mode 2 a packet gets the 12-byte header prefix when imageUpdateOffset is
     * 0; otherwise it is a plain maxPacketSize read.
     */
    private void uploadFirmwareImageForBee(BaseBinInputStream inputStream) throws DfuException {
        ZLogger.d(String.format("uploadFirmwareImageForBeeUpdate: %s",
                DfuConstants.parseOtaMode(this.otaWorkMode)));

        this.progress = 0;
        this.connectionClosed = false;

        int readSize;
        final byte[] buffer = new byte[this.maxPacketSize];

        while (!this.connectionClosed) {
            if (!isTaskRunning()) {
                reportError(4128, true);
                return;
            }

            // big images skip a fixed range once the special size is reached
            if ((this.otaWorkMode != 2)
                    && getProgressInfo().getImageSizeInBytes() > BIG_IMAGE_LIMIT_IMAGE_SIZE
                    && getProgressInfo().getBytesSent() == BIG_IMAGE_SPECIAL_POINT) {
                try {
                    getProgressInfo().setBytesSent(143348);
                    inputStream.skip(0x99B4);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ZLogger.i(true, "big image reach the special size, skip some packet");
            }

            if (speedControl != null) {
                speedControl.start();
            }

            ZLogger.v(getProgressInfo().toString());

            try {
                if (this.otaWorkMode == 2) {
                    if (getProgressInfo().getBytesSent() == 0) {// send Image Header
                        final byte[] buffer1 = new byte[this.maxPacketSize];

                        inputStream.read(buffer1, this.maxPacketSize - 12);

                        System.arraycopy(inputStream.getHeaderBuf(), 0, buffer, 0, 12);
                        System.arraycopy(buffer1, 0, buffer,
                                12,
                                this.maxPacketSize - 12);
                        readSize = this.maxPacketSize;
                    } else if (getProgressInfo().getBytesSent() % 256 != 0
                            && (getProgressInfo().getBytesSent() % 256) % 240 == 0) {
                        readSize = inputStream.read(buffer, 16);
                    } else {
                        readSize = inputStream.readPacket(buffer);
                    }
                } else {
                    getProgressInfo().getBytesSent();
                    if (this.imageUpdateOffset == 0) {// send Image Header
                        final byte[] buffer1 = new byte[this.maxPacketSize];

                        inputStream.read(buffer1, this.maxPacketSize - 12);

                        System.arraycopy(inputStream.getHeaderBuf(), 0, buffer, 0, 12);
                        System.arraycopy(buffer1, 0, buffer,
                                12,
                                this.maxPacketSize - 12);
                        readSize = this.maxPacketSize;
                    } else {
                        readSize = inputStream.read(buffer, buffer.length);
                    }
                }

                if (getProgressInfo().getRemainSizeInBytes() < this.maxPacketSize) {
                    ZLogger.i(true, "reach the end of the file, only read some");
                    readSize = getProgressInfo().getRemainSizeInBytes();
                }

                if (readSize <= 0) {
                    if (getProgressInfo().isFileSendOver()) {// the image file have send over all bytes
                        ZLogger.i("image file has already been send over");
                        return;
                    }

                    ZLogger.e("Error while reading file with size: " + readSize);
                    throw new DfuException("Error while reading file", 257);
                }

                // AES encrypt enabled check
                if (getOtaDeviceInfo().isAesEncryptEnabled() && readSize > 0) {
                    int byteRemain = readSize;
                    while (byteRemain > 0) {
                        if (byteRemain >= 16) {
                            byte[] encryptData = aesJni.aesEncrypt(buffer, readSize - byteRemain, 16);
                            System.arraycopy(encryptData, 0, buffer, readSize - byteRemain, 16);
                            if (getOtaDeviceInfo().getAesEncryptMode() == 0) {
                                break;
                            }
                        }
                        byteRemain -= 16;
                    }
                }

                if (sendCommandWithLength((short) 1539,
                        buffer, readSize)) {
                    getProgressInfo().addBytesSent(readSize);
                    this.onImageProgress();
                }

                waitIfRemoteBusy();

                if (speedControl != null) {
                    speedControl.block();
                }
            } catch (IOException e) {
                // there is an error while reading the firmware file
                throw new DfuException("Error while reading file",
                        257);
            }
        }
    }


    /**
     * Checks the current buffer crc.
     *
     * @param imgData the img data
     * @param length  the length
     * @return true, if successful
     * @throws DfuException the dfu exception
     */
    private boolean checkBufferCrc(byte[] imgData, int length)
            throws DfuException {
        /*
         * XOR everything together
         */
        short checksumXor = 0;
        // XORs the data as little-endian 16-bit words: bytes 01 02 03 04 give 0x0201 ^ 0x0403 =
        // 0x0602.
        for (int index = 0; index < length; index += 2) {
            checksumXor ^= ((short) ((short) imgData[index + 1] << 8 | (short) imgData[index] & 0xff));
        }

        /*
         * Change endian ness of checkSum
         */
        short crcRemote = (short) (((checksumXor & 0xff) << 8) | ((checksumXor & 0xff00) >> 8));
        int crcCalculate = CRC16.calcCrc16(imgData, 0, length);

        ZLogger.v(true, "<< OPCODE_DFU_REPORT_BUFFER_CRC(0x0A)");
        // Parameters are three little-endian 16-bit values: data length, the swapped XOR and the
        // CRC16.
        sendCommand((short) 1544, new byte[] {(byte) (length & 0xFF), (byte) (length >> 8),
                (byte) (crcRemote & 0xFF), (byte) (crcRemote >> 8 & 0xFF),
                (byte) (crcCalculate & 0xFF), (byte) (crcCalculate >> 8 & 0xFF)});

        ZLogger.v(true, "... waiting OPCODE_DFU_REPORT_BUFFER_CRC(0x0A) response");
        byte[] buffer = requireLength(readNotification(), 1);
        int status = buffer[0];
        // 5, 6 and 7 mean the buffer should be resent; 8 becomes error 0x208; any other
        // non-success status becomes 766.
        if (status != 1) {
            switch (status) {
                case 5:
                case 6:
                case 7:
                    return false;

                case 8:
                    throw new DfuException("DFU_STATUS_FLASH_ERASE_ERROR",
                            status | 0x200);

                default:
                    throw new DfuException("ERROR_OPCODE_RESPONSE_NOT_SUPPORTED",
                            766);
            }
        }

        // After a success, bytes 1 to 4 hold the little-endian offset the remote expects next,
        // which the Bee buffer-check loop uses to realign.
        requireLength(buffer, 5);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.imageUpdateOffset = byteBuffer.getInt(1);
        ZLogger.d(true, String.format(Locale.US, "mImageUpdateOffset=0x%08X(%d)",
                this.imageUpdateOffset, this.imageUpdateOffset));
        return true;
    }

    /**
     * Load data input stream info file.
     *
     * @throws DfuException the ota exception
     */
    private void loadImageFiles() throws DfuException {
        // close previous stream
        closeStream(imageStream);

        // loadBinFile
        imageStreams = BinFactory.loadImageBinFile(filePath,
                fileIndicator, getOtaDeviceInfo(), getConfig().isVersionCheckEnabled());

        // check imageStream
        if (imageStreams == null || imageStreams.size() <= 0) {
            ZLogger.w("pendingImageInputStreams == null || pendingImageInputStreams.size() <= 0");
            throw new DfuException("laod image bin file error", 4097);
        }

        int totalSize = 0;
        for (BaseBinInputStream is : imageStreams) {
            totalSize += is.getImageSize();
        }

        this.getThroughputManager().setPacketSize(totalSize);

        getProgressInfo().setMaxFileCount(imageStreams.size());
        ZLogger.v(getProgressInfo().toString());
        selectCurrentImage();

        this.paused = true;
    }

    /**
     * An out-of-range file index falls back to 0: index 3 with 3 files restarts at the first file.
     * The following file, if any, becomes secondaryImageStream, which run() sizes against the
     * device temp buffer.
     */
    private void selectCurrentImage() {
        int maxFileCount = getProgressInfo().getMaxFileCount();
        int curImageIndex = getProgressInfo().getCurrentFileIndex();

        if (curImageIndex < 0 || curImageIndex >= maxFileCount) {
            ZLogger.w("invalid mCurrentUploadImageFileIndex: "
                    + curImageIndex + ", reset to 0");
            curImageIndex = 0;
        }
        getProgressInfo().setCurrentFileIndex(curImageIndex);

        // select the current image
        this.imageStream = imageStreams.get(curImageIndex);

        if (this.imageStream != null) {
            ZLogger.d(String.format("mCurBinInputStream's binId=0x%04X",
                    imageStream.getBinId()));
            // Progress restarts with the chosen image's id, version and remaining size, so
            // bytesSent is per image.
            getProgressInfo().initialize(imageStream.getImageId(),
                    imageStream.getImageVersion(), imageStream.remainSizeInBytes());
        } else {
            ZLogger.w("mCurBinInputStream == null");
        }

        // find next image
        int nextImageIndex = curImageIndex + 1;
        this.secondaryImageStream = (nextImageIndex < maxFileCount) ? imageStreams.get(nextImageIndex) : null;
    }

    /**
     * Positions the stream for a remote offset that counts the 12-byte header: offset 1036 reads
     * 1024 bytes into a scratch array, clamped to the image size, and sets bytesSent to the count
     * actually read. Offset 0 sets bytesSent to 0. On an IOException bytesSent stays unchanged.
     */
    private void seekImageOffset(int offset, boolean skipHeader) {
        int byteCount = 0;

        try {
            if (offset != 0) {
                byte[] skipBytes = new byte[getProgressInfo().getImageSizeInBytes()];
                int readOfImage = Math.min(Math.max(offset - 12, 0), skipBytes.length);

                byteCount = skipHeader ? imageStream.read(skipBytes, readOfImage)
                        : imageStream.read(skipBytes, 0, readOfImage);
            }
            getProgressInfo().setBytesSent(byteCount);
        } catch (IOException e) {
            ZLogger.e(e.toString());
        }
    }

    /**
     * Reports an error without resetting the system.
     *
     * @param error the error code.
     */
    private void notifyError(final int error) {
        reportError(error, false);
    }

    /**
     * Reports an error, optionally resetting the system, and stops the task.
     *
     * @param error the error code.
     */
    private void reportError(final int error, final boolean resetSystem) {
        // An abort in progress always reports 4128, and only non-abort errors set state 260.
        // Scanning stops, the link drops and the stream closes before the callback hears the code;
        // aborting is set last, so every later step of the task bails out.
        int errorCode = error;
        if (this.aborting) {
            errorCode = 4128;
        }
        if (errorCode != 4128) {
            this.setOtaState(260, true);
        }
        ZLogger.d(true, "error = " + errorCode);

        // Restore device into normal work mode
        if (resetSystem) {
            this.resetSystem();
        }

        // stop le scanners
        this.scannerPresenter.scanDevice(false);

        // terminate connection
        this.terminateConnection(errorCode);
        this.closeStream(this.imageStream);

        // notify callback
        if (callback != null) {
            callback.onError(errorCode);
        }
        this.aborting = true;
    }

    /**
     * connectionClosed doubles as the exit flag of every upload loop: it turns true once the
     * progress info reports the file fully sent.
     */
    private void onImageProgress() {
        this.connectionClosed = getProgressInfo().isFileSendOver();

        if (callback != null) {
            callback.onProgressChanged(getProgressInfo());
        }
    }

    /**
     * Skips the disconnect when the state is 0 or 1280 (the value releaseConnection sets), but
     * always releases, so the callback is unregistered on every path.
     */
    private void terminateConnection(int errorCode) {
        if (this.connectionState != 0
                && this.connectionState != 1280) {
            ZLogger.i(true, "is connected, with connect state: "
                    + this.connectionState + ", do disconnect");
            disconnect();
        }

        releaseConnection();
        ZLogger.d(true, "terminateConnection(): error = " + errorCode);
    }


    /**
     * Disconnects the SPP channel and waits until the device is disconnected.
     */
    private void disconnect() {
        // Asks the channel to close and then blocks for up to 30 s in waitUntilDisconnected.
        if (this.connectionState == 0) {
            ZLogger.d(true, "already disconnect");
            return;
        }
        getSppChannel().disconnect();
        waitUntilDisconnected();
    }

    /**
     * Close the current connection and frees resources.
     */
    private void releaseConnection() {
        // Unregistering keeps later channel events from reaching this task; state 1280 marks the
        // connection as released.
        getSppChannel().disconnect();
        getSppChannel().unregister(channelCallback);
        setConnectionState(1280);
    }

    /**
     * Waits until the device gets disconnected,
     */
    private void waitUntilDisconnected() {
        // Returns at once if the link is down or progress already holds an error; otherwise waits
        // up to 30 s for channelCallback to report state 0. A timeout is only logged.
        try {
            synchronized (this.idleLock) {
                if (this.connectionState == 0
                        || this.progress != 0) {
                    ZLogger.d(true, "connection already disconnected");
                    return;
                }
                ZLogger.d(true, "wait for disconnect, wait for 30000ms");
                this.idleLock.wait(30000L);
            }
        } catch (final InterruptedException e) {
            ZLogger.e("waitUntilDisconnected interrupted: " + e.toString());
        }

        if (this.connectionState != 0) {// 0
            ZLogger.w(true, "waitUntilDisconnected timeout");
        } else {
            ZLogger.d(true, "connection disconnected");
        }
    }

    private byte[] readNotification() throws DfuException {
        return readNotificationWithTimeout(10000);
    }

    /**
     * Skips the wait when a notification already arrived or the link is not in state 514. A
     * timeout stores 767 and an interrupt 259, and both throw. If the link is down and nothing
     * arrived, no error is raised and null comes back, which callers reject with requireLength or
     * a null check.
     */
    private byte[] readNotificationWithTimeout(int timeout) throws DfuException {
        // Read remote buffer checksum result and check
        this.progress = 0;
        this.notifyWaiting = true;

        try {
            synchronized (this.bufferLock) {
                if (this.progress == 0 && this.notificationData == null
                        && this.connectionState == 514) {
                    this.notifyWaiting = false;
                    ZLogger.v(true, "wait for notification, wait for " + timeout + "");
                    this.bufferLock.wait(timeout);
                }

                if (this.progress == 0 && !this.notifyWaiting) {
                    ZLogger.e("wait for notification, but not come");
                    this.progress = 767;
                }
            }
        } catch (final InterruptedException e) {
            ZLogger.e("readNotificationResponse interrupted, " + e.toString());
            this.progress = 259;
        }

        if (this.progress != 0) {
            throw new DfuException("Unable to receive notification", this.progress);
        }

        return notificationData;
    }

    /**
     * Turns a missing or short response into error 766, so callers can index the bytes they
     * checked for.
     */
    private static byte[] requireLength(byte[] data, int minLength) throws DfuException {
        if (data == null || data.length < minLength) {
            throw new DfuException("Invalid response length", 766);
        }
        return data;
    }

    /**
     * Connects the SPP channel to the device and waits for the connection result.
     *
     * @param deviceAddress the device address
     */
    private int connectGatt(final String deviceAddress) {
        setConnectionState(256);

        // Connect to the device
        this.progress = 0;
        this.stopped = false;
        ZLogger.d(true, "Connecting to the device..." + deviceAddress);
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        getSppChannel().connect(device, channelCallback);

        // Wait for response
        try {
            synchronized (this.idleLock) {
                if (!this.stopped && this.progress == 0) {
                    ZLogger.d(true, "wait for connect gatt for 30000 ms");
                    this.idleLock.wait(30000L);
                }
            }
        } catch (final InterruptedException e) {
            ZLogger.e("Sleeping interrupted : " + e.toString());
            this.progress = 259;
        }

        // check progress
        if (this.progress == 0) {
            if (!this.stopped) {
                ZLogger.w("wait for connect, but can not connect with no callback");
                this.progress = 260;
            } else if (this.connectionState != 514) {
                ZLogger.w("connect with some error, please check. mConnectionState"
                        + this.connectionState);
                this.progress = 264;
            }
        }

        // take corrective action
        int errorCode = this.progress;
        if (errorCode == 0) {
            ZLogger.v(true, "connected the RCU which going to upgrade");
        } else {
            if (connectionState == 256) {
                setConnectionState(0);
            }
        }

        return errorCode;
    }

    /**
     * Acks the remote's frame by opcode with status 0, using the same sequence counter as
     * commands.
     */
    private void sendAckPacket(int opcode) {
        byte[] ackPacket = AckPacket.encode(opcode, (byte) 0);
        byte[] data = TransportLayerPacket.encode(sequenceNum++, ackPacket);
        getSppChannel().sendPacket(data, true);
    }

    /**
     * Runs on the scanner's thread; a match is handed to the worker through targetAddress,
     * deviceName and deviceFound under scanLock.
     */
    private class MyScannerCallback extends ScannerCallback {
        @Override
        public void onNewDevice(ExtendedBluetoothDevice btDevice) {
            super.onNewDevice(btDevice);
            int state = otaState;
            boolean isMatched = false;
            // Results that arrive after scanning was turned off are ignored, and the stop is
            // repeated.
            if (!leScanning) {
                ZLogger.w(true, "is already stop the le scan, do nothing");
                setLeScan(false);
                return;
            }

            if (btDevice == null) {
                return;
            }

            BluetoothDevice device = btDevice.getDevice();
            SpecScanRecord specScanRecord;
            specScanRecord = SpecScanRecord.parseFromBytes(btDevice.getScanRecord());

            // otaState decides the match rule: 515 (scanByAddress) compares the address, 519
            // (scanByManufacturerData) compares manufacturer data for the configured manufacturer
            // id.
            if (state == 515) {
                if (deviceAddress != null && deviceAddress.equals(device.getAddress())) {
                    isMatched = true;
                }
            } else if (state == 519) {
                if (specScanRecord == null) {
                    ZLogger.i("ignore , specScanRecord is null");
                    return;
                }

                ZLogger.v(specScanRecord.toString());
                byte[] manufacturerSpecificData = specScanRecord.getManufacturerSpecificData(getConfig().getManufacturerId());
                if (manufacturerSpecificData == null) {
                    return;
                }
                ZLogger.v("manufacturerSpecificData="
                        + DataConverter.bytes2HexWithSeparate(manufacturerSpecificData));

                // For BEE2 and BBPRO the raw manufacturer bytes must equal the device MAC read
                // earlier; other types format the bytes as an address string and compare it with
                // deviceAddress.
                if (getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BEE2
                        || getOtaDeviceInfo().icType == DfuConstants.IC_TYPE_BBPRO) {
                    ZLogger.v(true, "deviceMac= "
                            + DataConverter.bytes2Hex(getOtaDeviceInfo().getDeviceMac()));
                    isMatched = Arrays.equals(getOtaDeviceInfo().getDeviceMac(), manufacturerSpecificData);
                } else {
                    String manufacturerSpecificStr = BluetoothHelper.formatAddressPositive(manufacturerSpecificData);
                    ZLogger.v("manufacturerAddr= " + manufacturerSpecificStr
                            + ", mDeviceAddress= " + deviceAddress);
                    if (manufacturerSpecificStr != null
                            && manufacturerSpecificStr.equals(deviceAddress)) {
                        isMatched = true;
                    }
                }
            } else {
                ZLogger.w("ignore process state: " + state);
                return;
            }

            if (isMatched) {
                deviceName = btDevice.getName();
                targetAddress = device.getAddress();
                ZLogger.i(true, "find target device: name=" + deviceName + " addr=" + targetAddress);

                // Stops the scan before waking the worker, so later results are ignored by the
                // leScanning check.
                if (leScanning) {
                    setLeScan(false);
                }
                synchronized (scanLock) {
                    deviceFound = true;
                    scanLock.notifyAll();
                }
            }
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);
        }
    }

    /*****
     * Control the scanning
     *****/
    private void setLeScan(boolean enable) {
        if (enable) {
            ZLogger.d(true, "start le scan");
            leScanning = true;
            if (scannerPresenter == null) {
                ScannerParams params = new ScannerParams(17);
                params.setScanPeriod(31000L);

                if (scannerCallback == null) {
                    scannerCallback = new MyScannerCallback();
                }

                if (scannerCallback == null) {
                    ZLogger.d("mScannerCallback is null");
                }
                this.scannerPresenter = new ScannerPresenter(mContext, params, scannerCallback);
                this.scannerPresenter.init();
            }
            scannerPresenter.scanDevice(true);
            ZLogger.v(true, "le scan started");
        } else {
            leScanning = false;
            if (scannerPresenter != null) {
                scannerPresenter.scanDevice(false);
            }
        }
    }

    /**
     * Reads opcode 1537 and passes the raw response, possibly null, to the device info.
     */
    private void readImageVersion() throws DfuException {
        ZLogger.v("read image version ...");
        byte[] bytes = readCharacteristic((short) 1537);
        getOtaDeviceInfo().setImageVersionValues(bytes);
    }

    /**
     * Sends opcode 1541 and ignores failures, resetting progress so they do not spoil later waits.
     */
    private void resetSystem() {
        try {
            ZLogger.d(true, "<< OPCODE_DFU_RESET_SYSTEM (0x05)");
            sendCommand((short) 1541, null);
        } catch (DfuException e) {
            ZLogger.e("Send OPCODE_DFU_RESET_SYSTEM failed, ignore it, errorcode= "
                    + e.getErrorNumber());
            this.progress = 0;
        }
    }

    /**
     * The parameter is inverted: true sends 0x00 and false sends 0x01.
     */
    private void ensureCurrentBuffer(boolean startCheckBuffer) throws DfuException {
        ZLogger.d(true, "<< OPCODE_DFU_ENSURE_CURRENT_BUFFER(0x0C)");
        byte[] parameter = new byte[]{startCheckBuffer ? (byte) 0x00 : (byte) 0x01};

        sendCommand((short) 1543, parameter);
    }

    /**
     * A null response, which only happens when the request could not be sent, becomes error 270.
     * The parsed info also sets the buffer size through adjustBufferSize.
     */
    private boolean readRemoteDevInfo() throws DfuException {
        ZLogger.d(true, "start to read remote dev info");

        byte[] bytes = readCharacteristic((short) 1536);
        if (bytes == null) {
            ZLogger.e("Get dev info failed");
            throw new DfuException("get remote dev info failed", 270);
        }
        ZLogger.v(DataConverter.bytes2Hex(bytes));
        getOtaDeviceInfo().parse(bytes);

        adjustBufferSize(getOtaDeviceInfo().maxBufferchecksize);
        getOtaDeviceInfo().toString();
        return true;
    }

    /**
     * Sends opcode 1537 and waits only 1.6 s. Status 1 returns 1 (buffer check supported); any
     * other status, or a failed read, returns 0 and clears progress so the failure does not carry
     * over. A failed send still throws.
     */
    private int reportBufferFunction() throws DfuException {
        ZLogger.d(true, "<< OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION(0x09)");
        sendCommand((short) 1537, null);

        try {
            // Read Notification Response, means remote support
            ZLogger.d(true, "Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification");
            byte[] buffer = requireLength(readNotificationWithTimeout(1600), 1);

            int status = buffer[0];
            if (status == 1) {
                return 1;
            }
            ZLogger.w(true, "reportOtaFunctionVersion failed, status: " + status);
        } catch (DfuException e) {
            ZLogger.e("Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification failed, " +
                    "just think remote is normal function.");
            this.progress = 0;
        }
        return 0;
    }

    /**
     * Status 1 carries a little-endian maximum buffer size in bytes 1-2 and a CRC MTU in bytes
     * 3-4: 01 00 04 14 00 gives 1024 and 20. Those values size the buffers and 3 is returned;
     * otherwise, or on a failed read, the result is 4.
     */
    private int reportBufferCheckFunction() throws DfuException {
        ZLogger.d(true, "<< OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION(0x09)");
        sendCommand((short) 1543, null);

        try {
            ZLogger.d(true, "... Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification");
            byte[] buffer = requireLength(readNotificationWithTimeout(1600), 1);

            int status = buffer[0];
            if (status == 1) {
                requireLength(buffer, 5);
                int maxBufferSizeTemp = ((buffer[2] & 0xFF) << 8) | (buffer[1] & 0xFF);
                int crcMtuTemp = ((buffer[4] & 0xFF) << 8) | (buffer[3] & 0xFF);

                ZLogger.v(true, "maxBufferSize="
                        + maxBufferSizeTemp + ", bufferCheckMtuSize=" + crcMtuTemp);

                adjustBufferSize(maxBufferSizeTemp);
                calculateMtuBufferSize(2, crcMtuTemp);
                return 3;
            }
        } catch (DfuException e) {
            ZLogger.e("Read DFU_REPORT_OTA_FUNCTION_VERSION failed, "
                    + "just think remote is normal function.");
            this.progress = 0;
        }
        return 4;
    }

    /**
     * Reads the current buffer size of the remote.
     *
     * @return the remote buffer size
     */
    private int readCurrentBufferSize() throws DfuException {
        ZLogger.d(true, "<<  OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE(0x0A)");
        sendCommand((short) 10, null);

        ZLogger.d(true, "... Reading OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE notification");
        byte[] buffer = requireLength(readNotification(), 3);

        int status = buffer[2];
        if (status != 1) {
            ZLogger.e("Get remote buffer size info failed, status: " + status);
            throw new DfuException("Get remote buffer size info failed", 0x200 | status);
        }

        requireLength(buffer, 7);
        ByteBuffer wbb = ByteBuffer.wrap(buffer);
        wbb.order(ByteOrder.LITTLE_ENDIAN);
        int bufferSize = wbb.getInt(3);
        if (bufferSize <= 0) {
            ZLogger.e("Get remote buffer size info failed, size: " + bufferSize);
            throw new DfuException("Get remote buffer size info failed", 766);
        }
        return bufferSize;
    }

    private void readTargetImageInfo(int imageId) throws DfuException {
        ZLogger.v(true, "<< OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06)");
        // An empty array gives dataLength 0, so a frame with no parameters is sent.
        sendCommand((short) 1545, new byte[]{});

        ZLogger.v(true, "... Reading OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06) notification");
        byte[] notifyData = readNotification();

        // A missing response counts as length 0 and status -2, which fails the check below.
        int length = notifyData != null ? notifyData.length : 0;
        int status = length > 0 ? notifyData[0] : -2;

        if (status != 1) {
            ZLogger.w(String.format("0x%02X, Get target image info failed", 766));
            throw new DfuException("Get target image info failed", 766);
        }

        ByteBuffer wbb = ByteBuffer.wrap(notifyData);
        wbb.order(ByteOrder.LITTLE_ENDIAN);

        // Fields are optional by length: bytes 1-4 hold the firmware version and bytes 5-8 the
        // resume offset; a shorter response leaves the previous values.
        if (length >= 5) {
            this.originalFwVersion = wbb.getInt(1);
        }

        if (length >= 9) {
            this.imageUpdateOffset = wbb.getInt(5);
        }

        ZLogger.d(true, String.format(Locale.US, "mOriginalFwVersion=%d, mImageUpdateOffset=0x%08X(%d)",
                this.originalFwVersion, this.imageUpdateOffset, this.imageUpdateOffset));
    }

    private void startDfu() throws DfuException {
        ZLogger.v(true, "<< OPCODE_DFU_START_DFU(0x01)");

        // The 12-byte header is zero-padded to 16 bytes so it fills exactly one AES block when
        // encryption is on.
        byte[] header = new byte[16];
        System.arraycopy(imageStream.getHeaderBuf(), 0, header, 0, 12);

        if (getOtaDeviceInfo().isAesEncryptEnabled()) {
            sendCommand((short) 1538,
                    aesJni.aesEncrypt(header, 0, 16));
        } else {
            sendCommand((short) 1538, header);
        }

        ZLogger.v(true, "... Reading OPCODE_DFU_START_DFU(0x01) notification");
        byte[] notifyData = requireLength(readNotification(), 1);

        // init remoteStatus
        byte status = notifyData[0];
        if (status != 1) {
            ZLogger.e(String.format("0x%02X(not supported), start dfu failed", status));
            throw new DfuException("start dfu failed", 766);
        }
    }

    /**
     * Sends the receive-image command; if progress disagrees with the remote offset, it reloads
     * the files and seeks to that offset.
     */
    private void prepareNormalImage(int imageId) throws DfuException {
        if (this.imageUpdateOffset == 0) {
            receiveFwImage(imageId, 12);
        } else {
            receiveFwImage(imageId, this.imageUpdateOffset);
        }

        if (getProgressInfo().getBytesSent() != this.imageUpdateOffset) {
            ZLogger.w("mBytesSent != mImageUpdateOffset, reload image bin file");
            this.paused = false;
            loadImageFiles();
            seekImageOffset(this.imageUpdateOffset, false);
        }
        ZLogger.d(getProgressInfo().toString());
    }

    /**
     * Besides realigning, adds the 12-byte header to bytesSent on resume and to the image size in
     * all cases. Offset 1036 reads 1024 bytes, and adding 12 gives 1036 again, matching the
     * remote.
     */
    private void prepareBufferCheckImage(int imageId) throws DfuException {
        receiveFwImage(imageId, this.imageUpdateOffset);

        if (getProgressInfo().getBytesSent() != this.imageUpdateOffset) {
            ZLogger.w("mBytesSent != mImageUpdateOffset, reload image bin file");
            loadImageFiles();
            seekImageOffset(this.imageUpdateOffset, false);
        }

        // plus header buffer
        if (getProgressInfo().getBytesSent() != 0) {
            getProgressInfo().addBytesSent(12);
        }
        getProgressInfo().addImageSizeInBytes(12);  // 图片文件的实际size增加了图片头
        ZLogger.d(getProgressInfo().toString());
    }

    /**
     * A fresh start (offset 0) becomes offset 12, just past the header, and an offset of -1 skips
     * realignment. For a fresh start bytesSent 0 differs from 12, so the files reload and
     * seekImageOffset(12) reads 0 bytes, leaving bytesSent at 0.
     */
    private void prepareBeeImage(int imageId) throws DfuException {
        if (this.imageUpdateOffset == 0) { // first packet
            this.imageUpdateOffset = 12;
            ZLogger.d(true,
                    String.format(Locale.US, "Fisrt Packet, mImageUpdateOffset=0x%08X(%d)",
                            this.imageUpdateOffset, this.imageUpdateOffset));
        } else {
            ZLogger.d(true,
                    String.format(Locale.US, "mImageUpdateOffset=0x%08X(%d)",
                            this.imageUpdateOffset, this.imageUpdateOffset));
        }

        if (getProgressInfo().getBytesSent() != this.imageUpdateOffset && this.imageUpdateOffset != -1) {
            ZLogger.w("mBytesSent != mImageUpdateOffset, reload image bin file");
            this.paused = false;
            loadImageFiles();
            seekImageOffset(this.imageUpdateOffset, false);
        }
    }

    private void receiveFwImage(int imageId, int offset) throws DfuException {
        byte[] parameters = new byte[0];
        ZLogger.d(true, "<< OPCODE_DFU_RECEIVE_FW_IMAGE (0x02)");
        // Sent with an empty parameter array regardless of the arguments.
        sendCommand((short) 1547, parameters);
    }

    /**
     * The image id goes little-endian into bytes 0 and 1; byte 2 stays 0. A rejected send throws
     * 512, and the verdict is awaited for up to 30 s: 1 passes, 5 becomes 517, anything else 766.
     */
    private void validateFwImage(int imageId) throws DfuException {
        byte[] bytes = new byte[3];
        bytes[0] = (byte) (imageId & 0xFF);
        bytes[1] = (byte) ((imageId >> 8) & 0xFF);

        ZLogger.d(true, "<< OPCODE_DFU_VALIDATE_FW_IMAGE (0x03)");
        if (!sendCommand((short) 1540, bytes)) {
            throw new DfuException("Validate FW failed", 512);
        }

        ZLogger.d(true, "... waiting DFU_VALIDATE_FW_IMAGE response");
        byte[] buffer = requireLength(readNotificationWithTimeout(30000), 1);
        byte status = buffer[0];
        if (status == 1) {
            return;
        } else if (status == 5) {
            ZLogger.e(String.format("0x%02X, Validate FW failed", status));
            throw new DfuException("Validate FW failed", 517);
        } else {
            ZLogger.e(String.format("0x%02X(not supported), Validate FW failed", status));
            throw new DfuException("Validate FW failed", 766);
        }
    }

    /**
     * Sends opcode 1544 without parameters; on status 1, bytes 1 and 2 hold the remote CRC16
     * little-endian (34 12 gives 0x1234), which must equal the local value. Any other status or a
     * mismatch returns false.
     */
    private boolean checkCurrentBuffer(int crcLocal) throws DfuException {
        int status;
        ZLogger.d(true, "<< OPCODE_DFU_CHECK_CURRENT_BUFFER(0x0B)");
        sendCommand((short) 1544, null);

        ZLogger.d(true, "... waiting CHECK_CURRENT_BUFFER response");
        byte[] buffer = requireLength(readNotification(), 1);

        status = buffer[0];
        if (status == 1) {
            requireLength(buffer, 3);
            int crc = buffer[1] & 0xFF;
            int crcTemp = ((buffer[2] << 8) & 0xFF00);
            int crcRemote = crc | crcTemp;

            if (crcRemote == crcLocal) {
                return true;
            }
            ZLogger.w("CRC check error, remote crc16: "
                    + crcRemote + ", local crc16: " + crcLocal);
        } else {
            ZLogger.w("check current buffer failed, status: " + status);
        }

        return false;
    }

    private boolean sendCommand(short opCode, byte[] parameters) throws DfuException {
        // A null parameter array becomes length -1, which writePacket ignores because it only
        // trims non-null arrays.
        int dataLength = parameters != null ? parameters.length : -1;
        return sendCommandWithLength(opCode, parameters, dataLength);
    }

    /**
     * Sends a command and waits for its acknowledgement, resending while the remote allows it.
     *
     * @param opCode     the command opcode.
     * @param parameters the parameters of the command.
     * @return false if the remote rejected the command and no resend is allowed.
     */
    private boolean sendCommandWithLength(final short opCode, byte[] parameters, int dataLength) throws DfuException {
        if (aborting) {
            throw new DfuException("user aborted", 4128);
        }

        // Clearing these before the write keeps a late notification or an ack from the previous
        // command from being taken as this one's.
        this.notificationData = null;
        this.commandAccepted = false;
        this.resendAllowed = true;

        int tries = 0;
        while (true) {
            if (this.commandAccepted) {
                break;
            }
            if (tries > 0) {// if can resend command
                if (!this.resendAllowed) {// The device has just responsed with some error, time to exit the refresh.
                    ZLogger.d("isNeedResend=" + this.resendAllowed);
                    return false;
                }

                try {
                    ZLogger.d(true, "re-send command just wait a while");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reset before writing so a completion from this write is the only thing that can set
            // it.
            this.finished = false;

            if (writePacket(opCode, parameters, dataLength)) {
                // Wait until the command completes
                synchronized (this.writeLock) {
                    try {
                        if (!this.finished && connectionState == 514) {
                            // only send one packet at one time
                            writeLock.wait(15000L);
                        }
                    } catch (final InterruptedException e) {
                        ZLogger.e("mCharacteristicWriteCalledLock Sleeping interrupted,e:" + e);
                        if (this.progress == 0) {
                            this.progress = 259;
                        }
                    }
                }

                // finish
                if (this.progress == 0 && !this.finished) {
                    ZLogger.e("send command but no callback");
                    this.progress = 261;
                }
            } else {
                ZLogger.d("write characteristic error");
                this.progress = 267;
            }

            // check
            if (this.progress == 0 && tries > 3) {// exceed max try time
                ZLogger.e("send command reach max try time");
                this.progress = 268;
            } else {
                tries++;
            }

            if (this.progress != 0) {
                throw new DfuException("Error while send command", this.progress);
            }
        }

        return true;
    }

    /**
     * Sends the given command with its parameters, truncated to dataLength, over the SPP channel.
     *
     * @param command    the command opcode.
     * @param parameters the parameters of the command.
     */
    private boolean writePacket(short command, byte[] parameters, int dataLength) {
        if (parameters != null && parameters.length > dataLength) {
            byte[] bytesTemp = new byte[dataLength];
            System.arraycopy(parameters, 0, bytesTemp, 0, dataLength);
            parameters = bytesTemp;
        }

        byte[] data = TransportLayerPacket.encode(sequenceNum++, command, parameters);
        return getSppChannel().sendPacket(data, true);
    }

    /**
     * Sends a read request and waits for its response.
     *
     * @return the response parameters, or null if the request could not be sent.
     * @throws DfuException
     */
    private byte[] readCharacteristic(short opcode) throws DfuException {
        this.progress = 0;
        this.readData = null;
        this.readDone = false;

        byte[] packet = TransportLayerPacket.encode(sequenceNum++, opcode, null);
        boolean success = getSppChannel().sendPacket(packet, true);

        if (!success) {
            return null;
        }
        // Wait until the command completes
        synchronized (this.readLock) {
            try {
                if (this.progress == 0 && !this.readDone
                        && connectionState == 514) {
                    readLock.wait(15000L);
                }
            } catch (final InterruptedException e) {
                ZLogger.e("mCharacteristicReadCalledLock Sleeping interrupted,e:" + e);

                this.progress = 259;
            }
        }

        if (this.progress == 0 && !this.readDone) {
            ZLogger.w(true, "read value but no callback");
            this.progress = 261;
        }

        // take corrective action
        if (this.progress != 0) {
            throw new DfuException("Error while send command", this.progress);
        }

        // return result
        return this.readData;
    }

    /**
     * True when bit 0x800 is clear: 257 gives true, 0x885 gives false.
     */
    private boolean isRetryableError(int errorCode) {
        if ((errorCode & 0x800) == 0) {
            return true;
        }

        return false;
    }

}
