/*
 * Runs an assisted-positioning data update on a wristband over the WristbandManager link. It
 * downloads a binary from a server on a worker thread, reads it from the cache directory, and
 * hands it with the current location and clock to native routines. It then walks the band through
 * a fixed chain of control commands and chunked data transfers. Each step writes through
 * sendAGPSControl or sendAGPSData and blocks the calling thread on mGattCallbackLock until
 * mWristbandManagerCallback parses the band's reply into shared fields (isContinue,
 * isReadyForReceive, bcc_check_return, next_send_address) or a timeout ends the wait. Progress
 * goes to ShowUiCallback in test mode or to AgpsStateCallBack in production mode, chosen by the
 * constructor, while isTransData lets close() stop a running transfer at its next step.
 */
package com.smile.android.wristbanddemo.exercise.agps;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.StringByteTrans;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Calendar;

/**
 * AGPS 更新 操作实现
 */
public class AGPSManager {

    /**
     * Stage codes passed as the type argument of AgpsStateCallBack.onTypeState; AGPS_ERROR
     * accompanies every failing step, and the others tell which phase sendPacket or downloadData
     * has reached.
     */
    public static final int DOWNLOAD_DATA_SUCCESS = 1001;
    public static final int AGPS_PREPARATION_STAGE = 1002;
    public static final int AGPS_REALTIME_SENDING_STAGE = 1003;
    public static final int AGPS_FORECAST_SENDING_STAGE = 1004;
    public static final int AGPS_FORECAST_END_STAGE = 1005;
    public static final int AGPS_SUCCESS = 1006;
    public static final int AGPS_ERROR = 1000;
    private static final String TAG = "AGPSManager";
    private static final boolean D = true;
    /**
     * Results of sendData: SEND_OK once the payload has been sent and its checksum round accepted,
     * SEND_JUMP when the native layer returned an empty packet so the step is skipped without
     * failing, and SEND_ERROR for a refusal, timeout or transfer abort.
     */
    private static final int SEND_OK = 0;
    private static final int SEND_JUMP = 1;
    private static final int SEND_ERROR = 2;
    /**
     * Protocol codes: byte 0 of every command written to the control channel, and byte 1 of every
     * reply, which onAGPSControlReceive switches on; unPacketSend writes the BCC_CHECK value
     * literally as 0x17.
     */
    public static final byte ENABLE_NMEA = (byte) 0x01;
    public static final byte DISABLE_NMEA = (byte) 0x02;
    public static final byte AGPS_START = (byte) 0x03;
    public static final byte ERASE_FLASH = (byte) 0x05;
    public static final byte WRITE_FLASH_CMD = (byte) 0x07;
    public static final byte REFERENCE_TIME = (byte) 0x09;
    public static final byte REFERENCE_LOCATION = (byte) 0x0A;
    public static final byte UTC0 = (byte) 0x0B;
    public static final byte UTC1 = (byte) 0x0C;
    public static final byte IONOSPHERIC0 = (byte) 0x0D;
    public static final byte IONOSPHERIC1 = (byte) 0x0E;
    public static final byte GPS_HEALTH = (byte) 0x0F;
    public static final byte BD_HEALTH = (byte) 0x10;
    public static final byte GPS_EPH = (byte) 0x11;
    public static final byte BD_EPH = (byte) 0x12;
    public static final byte GLO_EPH = (byte) 0x13;
    public static final byte GPS_ALM = (byte) 0x14;
    public static final byte BD_ALM = (byte) 0x15;
    public static final byte GLO_ALM = (byte) 0x16;
    public static final byte BCC_CHECK = (byte) 0x17;
    public static final byte DISBALE_EPHEMERIS = (byte) 0x18;
    public static final byte ACTIVE_PREDICT_EPHEMERIS = (byte) 0x19;
    public static final byte SET_COLD_START = (byte) 0x1A;
    public static final byte STOP = (byte) 0x1B;
    /**
     * Static, so the sizes taken from one AGPS_START reply carry over to later instances; the
     * defaults give 64 / 16 = 4 data writes per checksum round until the band reports its own
     * values.
     */
    private static int PAYLOAD_SIZE_LIMIT = 16;
    private static int BUFFER_SIZE = 64;

    static {
        //调用so库
        System.loadLibrary("getPacket");
    }

    /**
     * Used for the cache directory in getDataFromFile and for the string resources in initString.
     */
    private Context mContext;
    private ClientSocketConnect mClientSocketConnect;
    /**
     * Exactly one of the two callbacks is set, matching isTest, and the other stays null, so every
     * call site tests isTest before picking one.
     */
    private ShowUiCallback mShowUiCallback = null;//TEST方式回调
    private AgpsStateCallBack mAgpsStateCallBack = null;//生产方式回调
    private WristbandManager mWristbandManager;
    /**
     * Filled only by initString in the production constructor; test mode prints literal strings
     * and never reads these.
     */
    private String errContent, preparationContent, sendingContent, endContent, successContent;
    private boolean isTest = true;//TEST方式
    //更新状态
    private boolean isContinue;//如果响应数据第三字节为1，表示设置成功。否则，设置失败。
    /**
     * Set from replies to REFERENCE_TIME, REFERENCE_LOCATION and WRITE_FLASH_CMD headers, and
     * forced false on a 5 s timeout; sendData and writeFlashCmd send the payload only when it is
     * true.
     */
    private boolean isReadyForReceive;//如果响应数据第三字节为1，表示准备好承接数据。否则，没有准备好，不要发数据。
    /**
     * Big-endian 32-bit value from bytes 3..6 of a BCC_CHECK reply with result 0x02; unPacketSend
     * multiplies it by the packets per buffer to find the chunk to resend from.
     */
    private int next_send_address;//如果在接收时，有错误，标识下一次开始发送的地址。
    /**
     * Outcome of the last checksum round: 0x01 lets the next round start, 0x02 rewinds to
     * next_send_address, and 0x55 aborts unPacketSend; a timeout or a malformed reply also sets
     * 0x55.
     */
    private byte bcc_check_return;//校验结果
    /**
     * Volatile so that a close() from another thread is seen by the transfer thread at its next
     * isInterruptperation check.
     */
    private volatile boolean isTransData = false;
    //Callback state flag
    private volatile boolean mGattCallbackCalled;
    private final Object mGattCallbackLock = new Object();
    /**
     * Counts consecutive failed downloads across the retry threads; it resets to 0 on success or
     * after the final failure is reported.
     */
    private int downLoadErrorNum = 0;
    //WristbandMangager callback
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(boolean status) {
            super.onConnectionStateChange(status);
            if (isTest)
                mShowUiCallback.onConnectionStateChange(status);
            else
                mAgpsStateCallBack.onConnectionState(status);
        }

        @Override
        public void onAGPSServicesDiscovered(boolean status) {
            super.onAGPSServicesDiscovered(status);
        }

        @Override
        public void onAGPSDataLengthChanged(int length) {
            super.onAGPSDataLengthChanged(length);
        }

        @Override
        public void onAGPSDataSend(boolean status) {
            super.onAGPSDataSend(status);
            Log.d(TAG, "onAGPSDataSend,status: " + status);
            synchronized (mGattCallbackLock) {
                mGattCallbackCalled = true;
                mGattCallbackLock.notifyAll();
            }
        }

        @Override
        public void onAGPSControlSend(boolean status) {
            super.onAGPSControlSend(status);
            Log.d(TAG, "onAGPSControlSend,status: " + status);
        }

        @Override
        public void onAGPSDataReceive(byte[] value) {
            super.onAGPSDataReceive(value);
            Log.d(TAG, "onAGPSDataReceive()");
            //do nothing
        }

        @Override
        public void onAGPSControlReceive(byte[] value) {
            super.onAGPSControlReceive(value);
            // A reply too short to hold a code and result sets all three outcome fields to failure
            // and still wakes the waiter, so the current step fails at once instead of running out
            // its timeout.
            if (value == null || value.length < 3) {
                Log.w(TAG, "onAGPSControlReceive, response too short");
                isContinue = false;
                isReadyForReceive = false;
                bcc_check_return = 0x55;
                synchronized (mGattCallbackLock) {
                    mGattCallbackCalled = true;
                    mGattCallbackLock.notifyAll();
                }
                return;
            }
            Log.d(TAG, "onAGPSControlReceive,data = "+ StringByteTrans.byte2HexStr(value));
            // The switch keys on the echoed code, not on which command was sent last.
            byte Pcode = value[1];
            switch (Pcode) {
                case ENABLE_NMEA:
                    if (value[2] == 0x01) {
                        isContinue = true;
                    } else {
                        isContinue = false;
                    }
                    break;
                case DISABLE_NMEA:
                    Log.d(TAG, "Pcode == DISABLE_NMEA,data[2] = "+value[2]);
                    if (value[2] == 0x01) {
                        isContinue = true;
                    } else {
                        isContinue = false;
                    }
                    break;
                case AGPS_START:
                    if (value[2] == 0x01) {
                        isContinue = true;
                    } else {
                        isContinue = false;
                    }
                    // The three 16-bit fields need bytes 3..8; a shorter reply is treated as a
                    // failed start.
                    if (value.length < 9) {
                        Log.w(TAG, "AGPS_START response too short");
                        isContinue = false;
                        break;
                    }
                    // Fields are little-endian: bytes 0x00, 0x01 at indexes 3 and 4 give 256.
                    int maxQueue = ((value[4] & 0xff) << 8) | (value[3] & 0xff); //while use it ，must satisfy the maxQueue%payloadSize == 0
                    int payloadSize = ((value[6] & 0xff) << 8) | (value[5] & 0xff);
                    int interval = ((value[8] & 0xff) << 8) | (value[7] & 0xff);
                    // A zero queue size is rejected and leaves BUFFER_SIZE and PAYLOAD_SIZE_LIMIT
                    // at their earlier values.
                    if (maxQueue <= 0) {
                        Log.w(TAG, "invalid maxQueue:" + maxQueue);
                        isContinue = false;
                        break;
                    }
                    // Counts the offered payload size down to the largest value above 1 that
                    // divides maxQueue, so that one buffer is a whole number of writes. Example:
                    // maxQueue 100 and payloadSize 30 stops at 25; payloadSize 20 is kept as is.
                    // If nothing above 1 divides it, PAYLOAD_SIZE_LIMIT is left unchanged.
                    for (; payloadSize > 1; payloadSize--) {
                        if (maxQueue % payloadSize == 0) {
                            PAYLOAD_SIZE_LIMIT = payloadSize;
                            break;
                        }
                    }
                    // BUFFER_SIZE takes the new queue size even when the loop above left
                    // PAYLOAD_SIZE_LIMIT untouched.
                    BUFFER_SIZE = maxQueue;
                    Log.d(TAG, "BUFFER_SIZE:" + BUFFER_SIZE);
                    Log.d(TAG, "PAYLOAD_SIZE_LIMIT:" + PAYLOAD_SIZE_LIMIT);
                    Log.d(TAG,"Connect interval:"+interval);
                    break;
                // Replies carrying these data-type codes change no field; they only end the wait
                // through the notify below.
                case UTC0:
                    break;
                case UTC1:
                    break;
                case IONOSPHERIC0:
                    break;
                case IONOSPHERIC1:
                    break;
                case GPS_HEALTH:
                    break;
                case BD_HEALTH:
                    break;
                case GPS_EPH:
                    break;
                case BD_EPH:
                    break;
                case GLO_EPH:
                    break;
                case GPS_ALM:
                    break;
                case BD_ALM:
                    break;
                case GLO_ALM:
                    break;
                case BCC_CHECK:
                    // Result 0x01 means the round was accepted; other result values not matched
                    // below leave bcc_check_return unchanged.
                    if (value[2] == 0x01) {
                        bcc_check_return = 0x01;
                    } else if (value[2] == 0x02) {
                        // A resend reply without the four address bytes is treated like 0x55, so
                        // the transfer aborts.
                        if (value.length < 7) {
                            bcc_check_return = 0x55;
                            break;
                        }
                        bcc_check_return = 0x02;
                        // Unlike the AGPS_START fields, the address is big-endian: 00 00 00 02
                        // gives 2.
                        next_send_address = ((value[3] & 0xff) << 24) | ((value[4] & 0xff) << 16)
                                | ((value[5] & 0xff) << 8) | (value[6] & 0xff);
                    } else if (value[2] == 0x55) {
                        bcc_check_return = 0x55;
                    }
                    break;
                // Commands whose reply only confirms success share isContinue.
                case DISBALE_EPHEMERIS:
                case ACTIVE_PREDICT_EPHEMERIS:
                case SET_COLD_START:
                case STOP:
                case ERASE_FLASH:
                    if (value[2] == 0x01) {
                        isContinue = true;
                    } else {
                        isContinue = false;
                    }
                    break;
                // Commands that announce a following data transfer answer with readiness, read
                // through isReadyForReceive.
                case REFERENCE_TIME:
                case REFERENCE_LOCATION:
                case WRITE_FLASH_CMD:
                    if (value[2] == 0x01) {
                        isReadyForReceive = true;
                    } else {
                        isReadyForReceive = false;
                    }
                    break;
                default:
                    break;
            }
            // Reached for every parsed reply, including unknown codes, so any reply on the control
            // channel ends the current wait.
            synchronized (mGattCallbackLock) {
                mGattCallbackCalled = true;
                mGattCallbackLock.notifyAll();
            }
        }
    };

    /**
     * 生产版本公有构造函数
     *
     * @param context          上下文
     * @param AgpsStateCallBack AGPS更新回调
     */
    public AGPSManager(Context context, AgpsStateCallBack AgpsStateCallBack) {
        // Production mode: the localized stage texts are loaded here, and the callback
        // registration and notification enable are undone later by close() or isInterruptperation.
        isTest = false;

        mContext = context;
        mWristbandManager = WristbandManager.getInstance();
        mClientSocketConnect = new ClientSocketConnect(mContext);
        setAgpsStateCallBack(AgpsStateCallBack);
        mWristbandManager.registerCallback(mWristbandManagerCallback);
        mWristbandManager.enableAGPSNotification(true);
        initString();
    }

    /**
     * TEST版本公有构造函数
     *
     * @param context        上下文
     * @param ShowUiCallback ui接口回调
     */
    public AGPSManager(Context context, ShowUiCallback ShowUiCallback) {
        // Test mode skips initString; the content strings stay null, which is harmless because
        // only production branches read them.
        isTest = true;

        mContext = context;
        mWristbandManager = WristbandManager.getInstance();
        mClientSocketConnect = new ClientSocketConnect(mContext);
        setmShowUiCallback(ShowUiCallback);
        mWristbandManager.registerCallback(mWristbandManagerCallback);
        mWristbandManager.enableAGPSNotification(true);
    }

    /**
     * 初始化ui提示
     */
    private void initString(){
        // Loads the five localized texts that accompany each onTypeState stage code.
        errContent = mContext.getResources().getString(R.string.AGPS_update_error);
        preparationContent =  mContext.getResources().getString(R.string.AGPS_update_preparation);
        sendingContent = mContext.getResources().getString(R.string.APGS_update_sending);
        endContent = mContext.getResources().getString(R.string.AGPS_update_end);
        successContent = mContext.getResources().getString(R.string.AGPS_update_success);
    }
    /**
     * 关闭AGPS
     */
    public void close() {
        // While a transfer runs, clearing isTransData is enough: the transfer thread sees it at
        // its next step, sends the restore commands and unregisters the callback itself. When
        // idle, the callback is unregistered here directly.
        if (isTransData) {
            isTransData = false;
        } else {
            mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
            mWristbandManager.enableAGPSNotification(false);
        }
    }

    /**
     * Reports the link state from WristbandManager; unPacketSend checks the same state after each
     * chunk.
     */
    public boolean isConnect() {
        return mWristbandManager.isConnect();
    }

    /**
     * 下载服务器AGPS bin文件
     * @param ip_address AGPS服务器地址
     * @param port_number AGPS服务器端口
     * @param latitiude 纬度
     * @param longtitude 经度
     * @param altitude 海拔
     * @param accuracy 精度
     */
    public void downloadData(final String ip_address, final String port_number, final double latitiude, final double longtitude, final double altitude, final double accuracy) {

        // The preparation stage is reported before the accuracy test, so production callers see it
        // even when no download follows.
        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        //精度不为0时才下载，否则提示
        if ((int) accuracy != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The socket download blocks this worker thread only; its boolean result
                    // decides between a retry and the final report.
                    boolean isDown = mClientSocketConnect.conntect(ip_address, Integer.valueOf(port_number), latitiude, longtitude, altitude, accuracy);
                    if (!isDown) {
                        downLoadErrorNum++;
                        // Each retry calls downloadData again, which starts a new thread and
                        // reports the preparation stage again. With the limit of 5, the sixth
                        // consecutive failure gives up, so there are six attempts in all.
                        if (downLoadErrorNum <= 5) {
                            downloadData(ip_address, port_number, latitiude, longtitude, altitude, accuracy);
                        } else {
                            downLoadErrorNum = 0;
                            if (isTest) {
                                mShowUiCallback.onShowText(false, "\n Download server data failed.");
                            } else
                                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
                        }
                    } else {
                        downLoadErrorNum = 0;
                        if (isTest) {
                            mShowUiCallback.onShowText(false, "\n Download data successly from server.");
                        } else
                            mAgpsStateCallBack.onTypeState(DOWNLOAD_DATA_SUCCESS, "Download data success from server");
                    }
                }
            }).start();
        } else {
            // Only test mode shows a hint here; production mode gets nothing beyond the
            // preparation stage already reported.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //仅TEST方式提示
                    if (isTest) {
                        mShowUiCallback.onShowToast("当前经纬度不精确（精度为0），请等待或检查是否联网。");
                    }
                }
            }).start();
        }
    }
    /**
     * 传送AGPS bin文件
     */
    public void transmitData(LocationListener locationListener) {

        // Runs the whole update on the calling thread and returns only after success or the first
        // failure, blocking through every wait of up to 8 s.
        if (D) {
            Log.d(TAG, "transmitData()");
        }

        byte[] bytes = getDataFromFile();
        // Must be set before sendPacket, because its first step checks the flag and would
        // otherwise treat the run as interrupted.
        isTransData = true;
        sendPacket(bytes, locationListener);
    }

    /**
     * 从缓存目录获取AGPS bin文件
     * @return byte[]
     */
    private byte[] getDataFromFile() {
        // Reads into a fixed 74836-byte buffer and returns the whole buffer whatever the file
        // length, so a shorter file leaves zero bytes at the end. Any exception yields null.
        if (D) {
            Log.d(TAG, "getDataFromFile()");
        }
        byte[] buffer = new byte[74836];

        try {
            FileInputStream fin = new FileInputStream(mContext.getCacheDir() + "test.bin");
            BufferedInputStream in = new BufferedInputStream(fin);
            in.read(buffer);
            fin.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解包发送AGPS更新协议
     *
     * @param bytes          需要发送的AGPS文件
     * @param locationListener 定位Listener
     */
    private void sendPacket(byte[] bytes, LocationListener locationListener) {

        // A null result from getDataFromFile lands here and ends the run before any command is
        // written.
        if (bytes == null || bytes.length == 0) {
            if (isTest)
                mShowUiCallback.onShowText(false, "get AGPS data failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            isTransData = false;
            return;
        }

        if (isTest)
            mShowUiCallback.onShowText(false, " get AGPS data successly. ");

        // Each step has already reported its own failure, or has already run the teardown when
        // interrupted, so this method only clears isTransData and returns.
        if (!setServerData(bytes, locationListener)) {
            isTransData = false;
            return;
        }

        if (!disableNmea()) {
            isTransData = false;
            return;
        }

        if (!startAGPS()) {
            isTransData = false;
            return;
        }

        if (!disbaleEphemeris()) {
            isTransData = false;
            return;
        }

        if (!sendReferenceTime()) {
            isTransData = false;
            return;
        }

        if (!sendReferenceLocation()) {
            isTransData = false;
            return;
        }

        if (D) {
            Log.d(TAG, "决定下载AGPS或预测星历数据");
        }
        // The second query runs only when the first does not return 1. If either returns 1, the
        // per-parameter data is sent; otherwise the single predicted-ephemeris packet is written
        // to band flash.
        if (getAGPSClkData((byte) 0x60) == 1 || getAGPSClkData((byte) 0x61) == 1) {
            if (D) {
                Log.d(TAG, "下载AGPS");
            }
            if (!sendUTC0()) {
                isTransData = false;
                return;
            }

            if (!sendUTC1()) {
                isTransData = false;
                return;
            }

            if (!sendIONOSPHERIC0()) {
                isTransData = false;
                return;
            }

            if (!sendIONOSPHERIC1()) {
                isTransData = false;
                return;
            }

            if (!sendGPSHealth()) {
                isTransData = false;
                return;
            }

            if (!sendBDHealth()) {
                isTransData = false;
                return;
            }

            if (D) {
                Log.d(TAG, "循环发送xxxxx参数");
            }

            // Thirty-two rounds, each sending six types for index i in a fixed order; a type whose
            // native packet is empty is skipped through SEND_JUMP rather than failing.
            for (int i = 0; i < 32; i++) {
                if (!sendGPSEph(i)) {
                    isTransData = false;
                    return;
                }
                if (!sendBDEph(i)) {
                    isTransData = false;
                    return;
                }
                if (!sendGLOEph(i)) {
                    isTransData = false;
                    return;
                }
                if (!sendGPSAlm(i)) {
                    isTransData = false;
                    return;
                }
                if (!sendBDAlm(i)) {
                    isTransData = false;
                    return;
                }
                if (!sendGLOAlm(i)) {
                    isTransData = false;
                    return;
                }
            }
        } else {
            if (D) {
                Log.d(TAG, "下载预测星历数据");
            }
            // The packet fetched at svid 0 sets both the number of sectors erased and the length
            // written. Both calls use the same address 0x12000, so the erased area covers what is
            // written.
            byte[] pre_ephemeris = getSendPacket(ERASE_FLASH, 0);
            int data_len = pre_ephemeris.length;
            if (!eraseFlash(data_len, 0x12000)) {
                isTransData = false;
                return;
            }
            if (!writeFlashCmd(pre_ephemeris, data_len, 0x12000)) {
                isTransData = false;
                return;
            }
            if (!activePredictEphemeris()) {
                isTransData = false;
                return;
            }
            if (!setColdStart()) {
                isTransData = false;
                return;
            }
            if (!setStop()){
                isTransData = false;
                return;
            }
        }
        // Success clears the transfer flag but leaves the callback registered and notifications on
        // until close() is called.
        isTransData = false;
        if (isTest)
            mShowUiCallback.onShowText(false, " \n success!!! ");
        else
            mAgpsStateCallBack.onTypeState(AGPS_SUCCESS, successContent);
    }

    /**
     * 设置服务器数据
     *
     * @param bytes          AGPS bin 文件
     * @param locationListener 定位Listener
     * @return 策略标志
     */
    private boolean setServerData(byte[] bytes, LocationListener locationListener) {
        // Checked first so an interruption before any command still gets the restore and
        // unregister teardown.
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        Log.d(TAG, "设置服务器数据，将服务器卫星数据，经纬度，时间作为参数传入，返回值为byte 状态值");

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);

        // Location values are scaled by 1e7 and truncated: a latitude of 22.5431234 becomes
        // 225431234, and anything above about 214.7 saturates at Integer.MAX_VALUE. The month
        // comes from Calendar.MONTH and is therefore zero-based, with January as 0.
        byte status = setServerData(bytes, (int) (locationListener.getLatitude() * 1e7), (int) (locationListener.getLongitude() * 1e7), (int) (locationListener.getAltitude() * 1e7),
                (int) (locationListener.getAcc() * 1e7f), year, month, day, hour, min, sec);
        Log.d(TAG, "status = " + status);
        // Only a zero native status fails; any other byte value counts as success.
        if (status == 0) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n Set server data to jni failed ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n Set server data to jni success. ");
        }
        return true;
    }

    /**
     * 开启AGPS更新nmea
     *
     * @return 策略标志
     */
    private boolean enableNmea() {

        // Used only by closeAGPSUpdate during teardown, so unlike the forward steps it makes no
        // interruption check and reports no stage. The 7-byte command carries the code in byte 0
        // and zeros after it.
        Log.d(TAG, "发送打开nmea");

        byte[] enable = new byte[7];
        //protocol code
        enable[0] = ENABLE_NMEA;
        //start to send cmd
        sendControl(enable);
        Log.d(TAG, "enable nmea,isContinue = " + isContinue);
        if (!isContinue) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n nmea enable failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n nmea enable successly. ");
        }
        return true;
    }

    /**
     * 关闭AGPS更新nmea
     *
     * @return 策略标志
     */
    private boolean disableNmea() {

        // Switches off the band's NMEA output before data is loaded; closeAGPSUpdate turns it back
        // on through enableNmea.
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        Log.d(TAG, "发送关闭nmae");
        byte[] disable = new byte[7];
        //protocol code
        disable[0] = DISABLE_NMEA;
        //start to send cmd
        sendControl(disable);
        Log.d(TAG, "disable nmea,isContinue = " + isContinue);
        if (!isContinue) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n nmea disable failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n nmea disable successly. ");
        }
        return true;
    }

    /**
     * 开始 AGPS更新
     *
     * @return 策略标志
     */
    private boolean startAGPS() {

        // The reply to this command also sets BUFFER_SIZE and PAYLOAD_SIZE_LIMIT, which every
        // later unPacketSend uses for chunking, so it must come before any data step.
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        Log.d(TAG, "发送开始指令");

        byte[] start = new byte[7];
        //protocol code
        start[0] = AGPS_START;
        //start to send cmd
        sendControl(start);
        Log.d(TAG, "startAGPS,isContinue = " + isContinue);
        if (!isContinue) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n AGPS start failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n AGPS start successly. ");
        }
        return true;
    }

    /**
     * 关闭星历状态
     *
     * @return 策略标志
     */
    private boolean disbaleEphemeris() {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        Log.d(TAG, "禁用旧的星历数据");

        // A one-byte command; only the echoed code and byte 2 of the reply matter.
        byte[] bytes = new byte[]{DISBALE_EPHEMERIS};
        sendControl(bytes);
        Log.d(TAG, "disbaleEphemeris,isContinue = " + isContinue);
        if (!isContinue) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n disable ephemeris failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n disable ephemeris successly. ");
        }
        return true;
    }

    /**
     * 发送参考时间
     *
     * @return 策略标志
     */
    private boolean sendReferenceTime() {

        // Pattern shared by every sendX step: interruption check, stage report, native packet,
        // sendData. SEND_JUMP falls through to true, so an empty packet never stops the sequence.
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        Log.d(TAG, "发送参考时间");

        byte[] out_data = getSendPacket(REFERENCE_TIME, 0);
        int ret = sendData(out_data, REFERENCE_TIME);
        Log.d(TAG, "sendReferenceTime,send_data_result = " + ret);
        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send reference time successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send reference time failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送参考位置
     *
     * @return 策略标志
     */
    private boolean sendReferenceLocation() {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        Log.d(TAG, "发送参考位置");

        // The native layer builds the location packet from values it received in setServerData;
        // svid is 0 because the packet is not per-satellite.
        byte[] out_data = getSendPacket(REFERENCE_LOCATION, 0);

        int ret = sendData(out_data, REFERENCE_LOCATION);
        Log.d(TAG, "sendReferenceLocation,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send reference location successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send reference location failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 UTC0
     *
     * @return 策略标志
     */
    private boolean sendUTC0() {

        if (isInterruptperation()) {
            return false;
        }

        // The per-parameter steps report the realtime-sending stage, whereas the flash path
        // reports the forecast stages.
        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送UTC0参数");

        byte[] out_data = getSendPacket(UTC0, 0);
        int ret = sendData(out_data, UTC0);
        Log.d(TAG, "sendUTC0,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send UTC0 successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send UTC0 failed.");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 UTC1
     *
     * @return 策略标志
     */
    private boolean sendUTC1() {
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "UTC1参数");

        // Same handshake as sendUTC0, with only the type code changed.
        byte[] out_data = getSendPacket(UTC1, 0);
        int ret = sendData(out_data, UTC1);
        Log.d(TAG, "sendUTC1,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send UTC1 successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send UTC1 faile. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 IONOSPHERIC0
     *
     * @return 策略标志
     */
    private boolean sendIONOSPHERIC0() {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送IONOSPHERIC0参数");

        // Same handshake as sendUTC0, with only the type code changed.
        byte[] out_data = getSendPacket(IONOSPHERIC0, 0);
        int ret = sendData(out_data, IONOSPHERIC0);
        Log.d(TAG, "sendIONOSPHERIC0,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send IONOSPHERIC0 successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send IONOSPHERIC0 failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 IONOSPHERIC1
     *
     * @return 策略标志
     */
    private boolean sendIONOSPHERIC1() {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送IONOSPHERIC1参数");

        // Same handshake as sendUTC0, with only the type code changed.
        byte[] out_data = getSendPacket(IONOSPHERIC1, 0);
        int ret = sendData(out_data, IONOSPHERIC1);
        Log.d(TAG, "sendIONOSPHERIC1,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send IONOSPHERIC1 successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send IONOSPHERIC1 failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 GPS HEALTH
     *
     * @return 策略标志
     */
    private boolean sendGPSHealth() {
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送GPS HEALTH 参数");

        // Same handshake as sendUTC0, with only the type code changed.
        byte[] out_data = getSendPacket(GPS_HEALTH, 0);
        int ret = sendData(out_data, GPS_HEALTH);
        Log.d(TAG, "sendGPSHealth,send_data_result = " + ret);
        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GPS_HEALTH successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GPS_HEALTH failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 BD HEALTH
     *
     * @return 策略标志
     */
    private boolean sendBDHealth() {
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送BD HEALTH 参数");

        // Same handshake as sendUTC0, with only the type code changed.
        byte[] out_data = getSendPacket(BD_HEALTH, 0);
        int ret = sendData(out_data, BD_HEALTH);
        Log.d(TAG, "sendBDHealth,send_data_result = " + ret);
        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send BD_HEALTH successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send BD_HEALTH failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 GPS EPH
     *
     * @param i 卫星序号
     * @return 策略标志
     */
    private boolean sendGPSEph(int i) {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送GPS EPH 参数");

        // The loop index is passed as svid, so the native layer returns the packet for index
        // 0..31, or an empty one, which is skipped.
        byte[] out_data = getSendPacket(GPS_EPH, i);
        int ret = sendData(out_data, GPS_EPH);
        Log.d(TAG, "sendGPSEph,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GPS_EPH" + i + " successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GPS_EPH" + i + " failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 BD EPH
     *
     * @param i 卫星序号
     * @return 策略标志
     */
    private boolean sendBDEph(int i) {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送BD EPH 参数");

        // Same per-index handshake as sendGPSEph, with BD_EPH as the type.
        byte[] out_data = getSendPacket(BD_EPH, i);
        int ret = sendData(out_data, BD_EPH);
        Log.d(TAG, "sendBDEph,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send BD_EPH" + i + " successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send BD_EPH" + i + " failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 GLO EPH
     *
     * @param i 卫星序号
     * @return 策略标志
     */
    private boolean sendGLOEph(int i) {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送GLO EPH参数");

        // Same per-index handshake as sendGPSEph, with GLO_EPH as the type.
        byte[] out_data = getSendPacket(GLO_EPH, i);
        int ret = sendData(out_data, GLO_EPH);
        Log.d(TAG, "sendGLOEph,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GLO_EPH" + i + " successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GLO_EPH" + i + " failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 GPS ALM
     *
     * @param i 卫星序号
     * @return 策略标志
     */
    private boolean sendGPSAlm(int i) {
        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送GPS ALM参数");

        // Same per-index handshake as sendGPSEph, with GPS_ALM as the type.
        byte[] out_data = getSendPacket(GPS_ALM, i);
        int ret = sendData(out_data, GPS_ALM);
        Log.d(TAG, "sendGPSAlm,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GPS_ALM" + i + " successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GPS_ALM" + i + " failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 BD ALM
     *
     * @param i 卫星序号
     * @return 策略标志
     */
    private boolean sendBDAlm(int i) {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送BD ALM参数");

        // Same per-index handshake as sendGPSEph, with BD_ALM as the type.
        byte[] out_data = getSendPacket(BD_ALM, i);
        int ret = sendData(out_data, BD_ALM);
        Log.d(TAG, "sendBDAlm,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send BD_ALM" + i + " successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send BD_ALM" + i + " failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 发送 GLO ALM
     *
     * @param i 卫星序号
     * @return 策略标志
     */
    private boolean sendGLOAlm(int i) {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_REALTIME_SENDING_STAGE, sendingContent);

        Log.d(TAG, "发送GLO ALM参数");

        // Same per-index handshake as sendGPSEph, with GLO_ALM as the type.
        byte[] out_data = getSendPacket(GLO_ALM, i);
        int ret = sendData(out_data, GLO_ALM);
        Log.d(TAG, "sendGLOAlm,send_data_result = " + ret);

        if (ret == SEND_OK) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GLO_ALM" + i + " successly. ");
        } else if (ret == SEND_ERROR) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n send GLO_ALM" + i + " failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
        return true;
    }

    /**
     * 擦除flash
     *
     * @param data_len 预测星历文件长度
     * @param address  写入flash的地址
     * @return 策略标志
     */
    private boolean eraseFlash(int data_len, int address) {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_PREPARATION_STAGE, preparationContent);

        Log.d(TAG, "发送擦除flash指定的type");

        // Ten-byte command: code, erase type 2, a little-endian sector address in bytes 2..5, and
        // a fixed little-endian length 0x00001000, which is 4096, in bytes 6..9.
        byte[] eraseFlash = new byte[10];
        int base_addr = address;
        // Rounds up to whole 4 KB sectors: 10000 bytes gives 10000 / 4096 = 2.44, so 3 sectors.
        int count = (int) Math.ceil((double) data_len / 1024 / 4);//number of 4K sectors to erase
        eraseFlash[0] = ERASE_FLASH;        //protocol
        eraseFlash[1] = (byte) 2;         //erase flash type
        eraseFlash[6] = (byte) 0x00;         //erase flash length
        eraseFlash[7] = (byte) 0x10;
        eraseFlash[8] = (byte) 0x00;
        eraseFlash[9] = (byte) 0x00;

        for (int i = 0; i < count; i++) {
            // Consecutive sectors from the base address: i = 1 gives 0x12000 + 0x1000 = 0x13000,
            // written low byte first.
            int addr = i * 4 * 1024 + base_addr;//每次4k
            eraseFlash[2] = (byte) (addr & 0xff);
            eraseFlash[3] = (byte) (addr >> 8 & 0xff);
            eraseFlash[4] = (byte) (addr >> 16 & 0xff);
            eraseFlash[5] = (byte) (addr >> 24 & 0xff);
            sendControl(eraseFlash);
            Log.d(TAG, "eraseFlash,i = " + i + ",isContinue = " + isContinue);
            if (!isContinue) {
                if (isTest)
                    mShowUiCallback.onShowText(false, " \n erase flash data failed ");
                else
                    mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
                return false;
            } else {
                if (isTest)
                    mShowUiCallback.onShowText(false, " \n erase a flash sector(4K) successly. ");
            }

            // Checked between sectors so close() can stop a long erase without waiting for every
            // sector.
            if (isInterruptperation()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 写入Flash CMD
     *
     * @param pre_ephemeris 预测星历bin 文件
     * @param data_len      预测星历文件长度
     * @param address       写入flash的地址
     * @return 策略标志
     */
    private boolean writeFlashCmd(byte[] pre_ephemeris, int data_len, int address) {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_FORECAST_SENDING_STAGE, sendingContent);

        Log.d(TAG, "写入flash cmd");

        // Eleven-byte header: code, type 0, a zero byte, a little-endian 32-bit flash address and
        // a little-endian 32-bit length. The band answers with a readiness reply, as for a
        // sendData header.
        byte[] writeFlashCmd = new byte[11];

        writeFlashCmd[0] = WRITE_FLASH_CMD;
        writeFlashCmd[1] = (byte) 0x00; // TYPE
        writeFlashCmd[2] = (byte) 0x00; // log address
        writeFlashCmd[3] = (byte) (address & 0xff);
        writeFlashCmd[4] = (byte) (address >> 8 & 0xff);
        writeFlashCmd[5] = (byte) (address >> 16 & 0xff);
        writeFlashCmd[6] = (byte) (address >> 24 & 0xff);
        writeFlashCmd[7] = (byte) (data_len & 0xff);
        writeFlashCmd[8] = (byte) (data_len >> 8 & 0xff);
        writeFlashCmd[9] = (byte) (data_len >> 16 & 0xff);
        writeFlashCmd[10] = (byte) (data_len >> 24 & 0xff);
        //lock
        mGattCallbackCalled = false;
        synchronized (mGattCallbackLock) {
            try {
                mWristbandManager.sendAGPSControl(writeFlashCmd);
                if (!mGattCallbackCalled) {
                    Log.d(TAG, "wait for " + 5000 + "ms");
                    // After a 5 s timeout the readiness flag is forced false, so no flash data is
                    // sent unless the band replied.
                    mGattCallbackLock.wait(5000);

                    if (!mGattCallbackCalled) {
                        Log.d(TAG, "wait time reached");
                        isReadyForReceive = false;
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
        //unLock

        Log.d(TAG, "writeFlashCmd,isReadyForReceive = " + isReadyForReceive);
        if (isReadyForReceive) {
            //delay before sending data
            try {
                // Pause between the band's readiness reply and the first data chunk, as sendData
                // also does.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean sent = unPacketSend(pre_ephemeris, data_len);
            if (!sent) {
                // The restore commands are sent here only if the transfer is still marked running;
                // after an interruption, isInterruptperation has already sent them.
                if (isTransData)
                    closeAGPSUpdate();//sync close agps update when not send all data
                if (isTest)
                    mShowUiCallback.onShowText(false, " \n some error,stop process ");
                else
                    mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
                return false;
            }

            return true;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n not ready for band to receive data. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        }
    }

    /**
     * 激活预取星历数据
     *
     * @return 策略标志
     */
    private boolean activePredictEphemeris() {

        if (isInterruptperation()) {
            return false;
        }

        // The closing steps of the flash path report the forecast end stage.
        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_FORECAST_END_STAGE, endContent);

        Log.d(TAG, "激活预取星历数据");

        // Single-byte command; the reply confirms through isContinue.
        byte[] writeFlashCmd = new byte[]{ACTIVE_PREDICT_EPHEMERIS};
        sendControl(writeFlashCmd);
        Log.d(TAG, "activePredictEphemeris,isContinue = " + isContinue);
        if (!isContinue) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n active predict ephemeris failed ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n active predict ephemeris successly. ");
        }
        return true;
    }

    /**
     * 设置冷启动
     *
     * @return 策略标志
     */
    private boolean setColdStart() {

        if (isInterruptperation()) {
            return false;
        }

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_FORECAST_END_STAGE, endContent);

        Log.d(TAG, "设置冷启动");

        // Single-byte command; the reply confirms through isContinue.
        byte[] coldstart = new byte[1];
        coldstart[0] = SET_COLD_START;

        sendControl(coldstart);
        Log.d(TAG, "setColdStart,isContinue = " + isContinue);
        if (!isContinue) {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n set cold start failed. ");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n set cold start successly. ");
        }
        return true;
    }

    /**
     * 停止AGPS更新
     *
     * @return 策略标志
     */
    private boolean setStop() {

        // No interruption check, so closeAGPSUpdate can still send STOP after isTransData has been
        // cleared.
        Log.d(TAG, "停止APGS更新");

        if (!isTest)
            mAgpsStateCallBack.onTypeState(AGPS_FORECAST_END_STAGE, endContent);

        byte[] stop = new byte[1];
        stop[0] = STOP;
        sendControl(stop);
        Log.d(TAG, "setStop,isContinue = " + isContinue);
        if (!isContinue) {
            if (isTest)
                mShowUiCallback.onShowText(false, "\n set stop failed");
            else
                mAgpsStateCallBack.onTypeState(AGPS_ERROR, errContent);
            return false;
        } else {
            if (isTest)
                mShowUiCallback.onShowText(false, " \n set stop successly. ");
        }
        return true;
    }

    /**
     * 发送控制指令
     *
     * @param command 16进制指令
     */
    private void sendControl(byte[] command) {
        // Blocks up to 8 s for a reply on the control channel. Only a timeout forces isContinue
        // false; a reply that updates a different field leaves isContinue as it was.
        Log.d(TAG, "sendControl:" + command);
        //lock
        mGattCallbackCalled = false;
        synchronized (mGattCallbackLock) {
            try {
                mWristbandManager.sendAGPSControl(command);
                if (!mGattCallbackCalled) {
                    Log.d(TAG, "wait for " + 8000 + "ms");
                    mGattCallbackLock.wait(8000);

                    if (!mGattCallbackCalled) {
                        Log.d(TAG, "wait time reached");
                        isContinue = false;
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
        //unLock
    }

    /**
     * 通用方式处理发送命令
     *
     * @param input 输入值的
     * @param type  协议类型
     * @return 策略标志
     */
    private int sendData(byte[] input, byte type) {

        Log.d(TAG, "getSendPacket from jni:" + StringByteTrans.byte2HexStr(input));

        // Header then payload: a 5-byte header with the type and a little-endian 32-bit length, a
        // readiness reply within 5 s, a 500 ms pause, then unPacketSend. Example: a 300-byte
        // packet gives the header type, 0x2C, 0x01, 0x00, 0x00.
        int data_len = input.length;
        // An empty native packet means there is nothing for this type, so the step is skipped and
        // nothing is written to the band.
        if (input == null || data_len == 0) {
            String content = " \n jump this type:" + type;
            if (isTest)
                mShowUiCallback.onShowText(false, content);
            return SEND_JUMP;
        }
        //lock
        mGattCallbackCalled = false;
        synchronized (mGattCallbackLock) {
            try {
                byte[] bytes = new byte[5];
                int len = input.length;//data length
                bytes[0] = (byte) type;//protorol type
                bytes[1] = (byte) (len & 0xff);//length low
                bytes[2] = (byte) (len >> 8 & 0xff);
                bytes[3] = (byte) (len >> 16 & 0xff);
                bytes[4] = (byte) (len >> 24 & 0xff);//length high
                mWristbandManager.sendAGPSControl(bytes);
                if (!mGattCallbackCalled) {
                    Log.d(TAG, "wait for " + 5000 + "ms");
                    mGattCallbackLock.wait(5000);

                    if (!mGattCallbackCalled) {
                        Log.d(TAG, "wait time reached");
                        // A missing readiness reply counts as a refusal, so the payload is not
                        // sent.
                        isReadyForReceive = false;
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
        //unLock
        if (isReadyForReceive) {
            //delay before sending data
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean sent = unPacketSend(input, data_len);
            if (!sent) {
                // A payload that was cut off leaves the band mid-transfer, so NMEA is re-enabled
                // and STOP is sent while the run is still marked active.
                if (isTransData)
                    closeAGPSUpdate();//sync close agps update when not send all data
                if (isTest)
                    mShowUiCallback.onShowToast("some error,stop process. ");
                return SEND_ERROR;
            }

            return SEND_OK;
        } else {
            // Production mode gets no error here; the calling sendX step reports AGPS_ERROR when
            // it sees SEND_ERROR.
            if (isTest)
                mShowUiCallback.onShowToast("not ready for band to receive data. ");
            return SEND_ERROR;
        }
    }

    /**
     * 发送AGPS数据包
     *
     * @param input         需要发送的数据
     * @param length        总长度
     * @return 策略标志
     */
    private boolean unPacketSend(byte[] input, int length) {
        // Sends length bytes in chunks of PAYLOAD_SIZE_LIMIT, XOR-folding each chunk into
        // check_out. After BUFFER_SIZE bytes or the final chunk, it sends a checksum command and
        // acts on the band's verdict. Example with limit 16 and buffer 64 for 100 bytes: four
        // chunks and a check at 64, then 16, 16 and 4 bytes and a check at 36.
        int packetNum = 0;
        int remainLen = length;
        int packet_length;
        int payloadLen = 0;
        boolean isFix = false;
        byte check_out = 0;
        do {
            // Guards against a negative remainder after a rewind recomputes remainLen.
            if (remainLen < 0) {
                return false;
            }
            byte[] packet;
            // The final, possibly short, chunk always closes a round, so the band gets a checksum
            // for the tail even when it is smaller than a buffer.
            if (remainLen <= PAYLOAD_SIZE_LIMIT) {
                packet = new byte[remainLen];
                System.arraycopy(input, packetNum * PAYLOAD_SIZE_LIMIT, packet, 0, remainLen);
                packet_length = remainLen;
                payloadLen += packet_length;
                remainLen = 0;
                isFix = true;
            } else {
                packet = new byte[PAYLOAD_SIZE_LIMIT];
                System.arraycopy(input, packetNum * PAYLOAD_SIZE_LIMIT, packet, 0, PAYLOAD_SIZE_LIMIT);
                packet_length = PAYLOAD_SIZE_LIMIT;
                payloadLen += packet_length;
                remainLen = remainLen - packet_length;
                // Equality only works because AGPS_START picks a payload size that divides the
                // queue size; then each full buffer ends exactly on a chunk boundary.
                if (BUFFER_SIZE == payloadLen) {
                    isFix = true;
                }
            }
            //lock
            mGattCallbackCalled = false;
            synchronized (mGattCallbackLock) {
                try {
                    mWristbandManager.sendAGPSData(packet);
                    if (!mGattCallbackCalled) {
                        Log.d(TAG, "wait for " + 8000 + "ms");
                        // Waits up to 8 s for onAGPSDataSend; a timeout is only logged and the
                        // loop moves on to the next chunk.
                        mGattCallbackLock.wait(8000);

                        if (!mGattCallbackCalled) {
                            Log.d(TAG, "wait time reached");
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
            }
            //unLock
            packetNum++;
            for (int i = 0; i < packet.length; i++) {
                // Running XOR of every byte in the round: bytes 0x12 and 0x34 fold to 0x26.
                check_out = (byte) (check_out ^ packet[i]);
            }
            if (isFix) {

                byte[] check = new byte[6];

                // Checksum command: the code, the round's byte count as little-endian 32 bits, and
                // the XOR byte.
                check[0] = (byte) 0x17;                //protocol
                check[1] = (byte) (payloadLen & 0xff);
                check[2] = (byte) (payloadLen >> 8 & 0xff);
                check[3] = (byte) (payloadLen >> 16 & 0xff);
                check[4] = (byte) (payloadLen >> 24 & 0xff);
                check[5] = (byte) (check_out & 0xff);

                Log.d(TAG,"bcc = "+StringByteTrans.byte2HexStr(check));
                //lock
                mGattCallbackCalled = false;
                synchronized (mGattCallbackLock) {
                    try {
                        mWristbandManager.sendAGPSControl(check);
                        if (!mGattCallbackCalled) {
                            Log.d(TAG, "wait for " + 5000 + "ms");
                            mGattCallbackLock.wait(5000);

                            if (!mGattCallbackCalled) {
                                Log.d(TAG, "wait time reached");
                                // No verdict within 5 s is treated like an abort verdict.
                                bcc_check_return = 0x55;
                            }
                        }
                        if (input.length == 0) {
                            if (isTest)
                                mShowUiCallback.onShowText(false, " \n 发送数据长度为0");
                        } else {
                            int proLength = input.length;
                            // Progress uses input.length and the bytes left: for 100 bytes with 36
                            // remaining after the first round, 64% is reported.
                            double pro = (double) (proLength - remainLen) / proLength;
                            int percent = (int) (pro * 100.0);
                            Log.d(TAG, percent + "%");
                            if (isTest) {
                                String content = " \n 数据传出百分比: " + percent + "%";
                                mShowUiCallback.onShowText(true, content);
                            } else {
                                mAgpsStateCallBack.onScheduleState(percent);
                            }
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                //unLock
                if (bcc_check_return == 0x02) {
                    // A rewind restarts at a buffer boundary: address 1 with 64 / 16 = 4 chunks
                    // per buffer gives chunk 4, offset 64 and 36 bytes left for a 100-byte input.
                    // The product is computed as a long so a large address cannot wrap before the
                    // range check.
                    long resendPacketNum = (long) next_send_address * (BUFFER_SIZE / PAYLOAD_SIZE_LIMIT);
                    // A negative address, or an offset at or past the end of the input, cannot be
                    // resent, so the transfer fails.
                    if (next_send_address < 0 || resendPacketNum * PAYLOAD_SIZE_LIMIT >= input.length) {
                        Log.e(TAG, "invalid next_send_address:" + next_send_address);
                        return false;
                    }
                    packetNum = (int) resendPacketNum;
                    remainLen = input.length - PAYLOAD_SIZE_LIMIT * packetNum;
                    payloadLen = 0;
                    isFix = false;
                    check_out = 0;
                } else if (bcc_check_return == 0x55) {
                    // The abort verdict, a timeout or a malformed reply ends the transfer as
                    // failed.
                    return false;
                } else {
                    // An accepted round resets the byte count and XOR so the next round's checksum
                    // covers only its own bytes.
                    payloadLen = 0;
                    isFix = false;
                    check_out = 0;
                }
            }
            // Checked after every chunk, so close() or a dropped link stops the transfer within
            // one write.
            if (isInterruptperation()) {
                return false;
            }
            if (!mWristbandManager.isConnect()) {
                Log.e(TAG, "连接已断开");
                return false;
            }
        } while (remainLen != 0);

        return true;
    }

    /**
     * 关闭AGPS更新，当更新过程中，出现异常，或者不能继续下去，进行回复之用
     */
    private boolean closeAGPSUpdate() {

        // Both commands are sent before the results are combined, so STOP goes out even if
        // re-enabling NMEA failed; each waits up to 8 s.
        boolean nmeaEnabled = enableNmea();
        boolean stopped = setStop();
        if (nmeaEnabled && stopped) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查传输是否已被中断，若已中断则关闭AGPS更新并注销回调
     */
    private boolean isInterruptperation() {
        // Not a plain query: when the run has been stopped, it sends the restore commands,
        // unregisters the callback and turns notifications off before returning true. The caller
        // then returns false, so the teardown happens at the first step after close().
        if (!isTransData) {
            Log.d(TAG, "暂停发送数据");
            closeAGPSUpdate();
            mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
            mWristbandManager.enableAGPSNotification(false);
            return true;
        }
        return false;
    }

    public ShowUiCallback getmShowUiCallback() {
        return mShowUiCallback;
    }

    /**
     * Replaces the test callback only; isTest keeps the mode chosen by the constructor.
     */
    public void setmShowUiCallback(ShowUiCallback mShowUiCallback) {
        this.mShowUiCallback = mShowUiCallback;
    }

    public AgpsStateCallBack getAgpsStateCallBack() {
        return mAgpsStateCallBack;
    }

    /**
     * Replaces the production callback only; isTest keeps the mode chosen by the constructor.
     */
    public void setAgpsStateCallBack(AgpsStateCallBack AgpsStateCallBack) {
        this.mAgpsStateCallBack = AgpsStateCallBack;
    }

    /**
     * 前期准备，设置服务器数据，输入，服务器数据，和经纬度，时间，高度，精度
     *
     * @param leo_ephe_data 服务器提供二进制数据
     * @param latitude      纬度
     * @param longitude     经度
     * @param altitude      高度
     * @param accuracy      精度
     * @param year          年
     * @param month         月
     * @param date          日
     * @param hour          时
     * @param min           分
     * @param second        秒
     * @return 是否将服务器数据设置成功
     */
    public native byte setServerData(byte[] leo_ephe_data, int latitude, int longitude, int altitude, int accuracy, int year, int month, int date, int hour, int min, int second);

    /**
     * 从jni 获取要发送的数据指令,输入，协议类型和卫星id
     *
     * @param protocol 协议类型
     * @param svid     卫星id
     * @return AGPS数据实体
     */
    public native byte[] getSendPacket(byte protocol, int svid);

    /**
     * 查询星历时钟数据，返回1时发送AGPS数据，否则发送预测星历数据
     *
     * @param data 查询类型
     * @return 查询结果
     */
    public native byte getAGPSClkData(byte data);

    /**
     * 测试环境，回调
     */
    public interface ShowUiCallback {

        /**
         * Called from onConnectionStateChange when the instance is in test mode.
         */
        void onConnectionStateChange(boolean state);

        /**
         * true is passed only for the percentage lines from unPacketSend; every other message
         * passes false.
         */
        void onShowText(boolean replace, String text);

        /**
         * Used for the zero-accuracy hint in downloadData and for transfer failures in sendData.
         */
        void onShowToast(String hint);
    }

    /**
     * 生产环境回调
     */
    public interface AgpsStateCallBack {
        /**
         * Called from onConnectionStateChange when the instance is in production mode.
         */
        void onConnectionState(boolean status);

        /**
         * type is one of the stage constants; the string carries the matching localized stage
         * text, or a literal text for DOWNLOAD_DATA_SUCCESS, not only error messages.
         */
        void onTypeState(int type, String error);

        /**
         * Receives 0..100 once per checksum round; since each sendData call transfers one packet,
         * the percentage starts again for every data type.
         */
        void onScheduleState(int schedule);
    }

}
