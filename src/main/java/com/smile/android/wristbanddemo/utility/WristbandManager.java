/*
 * Holds the single link to the band and turns the app's requests into band commands, sent one at a
 * time through ApplicationLayer. Each command goes through sendCommand, which holds mSendLock,
 * sends, and waits on mCommandLock until mApplicationCallback's onCommandSend reports the band's
 * answer or the link drops; connect, bond and login wait the same way on mStateLock. Band events
 * are stored through GlobalGreenDAO when they are records and fanned out to the registered
 * WristbandManagerCallbacks. Call and app notifications arrive as broadcasts and are forwarded on
 * the mWorkHandler thread, as are weather and exercise follow-ups.
 */
package com.smile.android.wristbanddemo.utility;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.smile.android.wristbanddemo.WeatherForecast.WeatherManager;
import com.smile.android.wristbanddemo.WeatherForecast.bean.WeatherTransBean;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerAlarmsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerBpItemPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerBpPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerCallback;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerFacSensorPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerHrpItemPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerHrpPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerLogResponsePacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerNoDisturbPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerSitPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerSleepItemPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerSleepPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerSportItemPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerSportPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerTodaySumSportPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerUserPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerWeatherPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBadmintonPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBallPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBasketballPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBikeNoGpsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseClimbNoGpsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseClimbPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseFootballPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseIndoorRunPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseOutdoorCyclePacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseOutdoorRunPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseRunNoGpsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseTennisPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseWalkPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseYogaPacket;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothGlobalGatt;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.exercise.ExerciseCalculationUtils;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.MapLocation;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.greendao.bean.WeatherData;
import com.smile.android.wristbanddemo.notifybroadcast.NotifyBroadcastReceive;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The one link to the band that every screen uses. Commands go out through ApplicationLayer and
 * block until the band acknowledges them (or a timeout), so they must not be called on the thread
 * that delivers band events; events are handed to the registered WristbandManagerCallbacks.
 * Battery, firmware version and the AGPS channel are plain GATT characteristics beside the band
 * service, reached through BluetoothGlobalGatt.
 */
public class WristbandManager {
    private static final String TAG = "WristbandManager";
    /**
     * Turns on the debug logging in connect, close, the broadcast listener and the connection
     * callback.
     */
    private static final boolean D = true;

    /**
     * Broadcast that syncDone sends, restricted to this app's package, when a data sync has
     * finished or could not go on to the exercise records.
     */
    public static final String ACTION_SYNC_DATA_OK = "ACTION_SYNC_DATA_OK";
    /**
     * Action the NotifyBroadcastReceive registered in the constructor listens for beside
     * phone-state changes; its broadcasts reach mBroadcastListener.
     */
    public static final String NOTIFY_BROADCAST_ACTION = "com.smile.android.wristbanddemo.notifybroadcast.BROADCAST_ACTION";

    /**
     * Codes passed to onError: 1 when login ends without success and without the lost-login-info
     * answer (including a timeout), 2 when bonding fails, 3 when a send is refused, the band
     * answers with failure or the firmware revision cannot be parsed, 4 when no answer comes in
     * time or the link drops while waiting.
     */
    public static final int ERROR_CODE_NO_LOGIN_RESPONSE_COME = 1;
    public static final int ERROR_CODE_BOND_ERROR = 2;
    public static final int ERROR_CODE_COMMAND_SEND_ERROR = 3;
    public static final int ERROR_CODE_COMMAND_SEND_TIMEOUT = 4;

    /**
     * States passed to onLoginStateChange: LOGIN, possibly followed by BONDING when the band lost
     * the login info, or BONDING straight away, then LOGGED; SYNC_DATA comes when the band starts
     * sending history.
     */
    public static final int STATE_WRIST_LOGIN = 1;
    public static final int STATE_WRIST_BONDING = 2;
    public static final int STATE_WRIST_LOGGED = 3;
    public static final int STATE_WRIST_SYNC_DATA = 4;

    /**
     * Standard GATT services and characteristics that are read or written directly through
     * BluetoothGlobalGatt rather than through ApplicationLayer commands.
     */
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID IMMEDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID ALERT_LEVEL_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    /**
     * Single-byte values written by enableImmediateAlert: high to ring, none to stop.
     */
    private static final byte ALERT_LEVEL_NONE = 0;
    private static final byte ALERT_LEVEL_HIGH = 2;
    /**
     * The AGPS control and data characteristics are written by sendAGPSControl and sendAGPSData,
     * and their notifications and write results come back through mGattCallback.
     */
    public static final UUID AGPS_SERVICE_UUID = UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");
    public static final UUID AGPS_CONTROL_UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    public static final UUID AGPS_DATA_UUID = UUID.fromString("0000ff13-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor that enableAGPSNotification writes to switch the control characteristic's
     * notifications on or off on the band side.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Milliseconds waitOn allows: 10 s for a command answer or a bond or login result, 15 s for a
     * connect outcome.
     */
    private static final int MAX_COMMAND_WAIT_TIME = 10000;
    private static final int MAX_CONNECT_WAIT_TIME = 15000;
    /**
     * Byte cap that limit applies to notification text after UTF-8 encoding.
     */
    private static final int MAX_NOTIFY_CONTENT_LENGTH = 60;
    // minutes between background heart-rate / blood-pressure samples
    private static final int CONTINUE_SAMPLE_INTERVAL = 10;

    /**
     * Replaced by each call to initial; getInstance returns null until initial has run once.
     */
    private static WristbandManager mInstance;

    /**
     * Always the application context, as set by initial.
     */
    private Context mContext;
    private ApplicationLayer mApplicationLayer;
    /**
     * Guarded by its own monitor; notifyCallbacks iterates over a snapshot taken under that
     * monitor.
     */
    private final ArrayList<WristbandManagerCallback> mCallbacks = new ArrayList<>();
    private NotifyBroadcastReceive mNotifyBroadcastReceive;
    /**
     * Runs on a dedicated HandlerThread; work that blocks on band answers but starts from a
     * broadcast, a weather result or a band event is posted here.
     */
    private Handler mWorkHandler;

    /**
     * Band last passed to connect; it keys the BluetoothGlobalGatt lookups and is compared with
     * the stored bonded device in startLoginProcess.
     */
    private String mBluetoothAddress;
    /**
     * These flags are written from callback threads and read by callers without a lock, hence
     * volatile; onConnectionStateChange clears login, sync and the reading flags on disconnect.
     */
    private volatile boolean isConnected;
    private volatile boolean isLogin;
    private volatile boolean isInCommand;
    private volatile boolean isInSync;
    private volatile boolean isReadingHrp;
    private volatile boolean isReadingBp;
    /**
     * -1 means unknown, both at start and after a GATT disconnect; otherwise 0..255 as read from
     * the battery characteristic.
     */
    private int mBatteryLevel = -1;

    // a command waits on mCommandLock for onCommandSend; mSendLock keeps commands one at a time
    private final Object mSendLock = new Object();
    private final Object mCommandLock = new Object();
    /**
     * Both are written by onCommandSend under mCommandLock: whether the band answered the command
     * in flight, and whether that answer was a success.
     */
    private boolean isCommandSend;
    private boolean isCommandSendOk;

    // connect and the bond/login answers wait on mStateLock
    private final Object mStateLock = new Object();
    /**
     * -1 means no answer yet; requestBond and requestLogin reset their field before sending.
     */
    private byte mBondResult = -1;
    private byte mLoginResult = -1;
    /**
     * Counts connection-state events so connect can tell an event caused by its own attempt from
     * the state it started in.
     */
    private int mConnectionEvents;

    public static void initial(Context context) {
        // An earlier instance is closed and its worker looper stopped before the new one is made,
        // so re-initialising does not leave two links or two worker threads running.
        if (mInstance != null) {
            mInstance.close();
            mInstance.mWorkHandler.getLooper().quit();
        }
        // Keeping the application context prevents the singleton from holding on to an Activity.
        mInstance = new WristbandManager(context.getApplicationContext());
    }

    public static WristbandManager getInstance() {
        return mInstance;
    }

    private WristbandManager(Context context) {
        mContext = context;
        // mApplicationCallback is a field initialiser, so it already exists when this constructor
        // passes it on.
        mApplicationLayer = new ApplicationLayer(context, mApplicationCallback);
        // The band's camera key reaches every registered callback as onTakePhotoRsp.
        mApplicationLayer.startCamera(new ApplicationLayer.TackCamera() {
            @Override
            public void play() {
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onTakePhotoRsp();
                    }
                });
            }
        });
        // This worker thread lives until initial replaces the instance and quits its looper.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());

        // The receiver hands phone-state and NOTIFY_BROADCAST_ACTION broadcasts to
        // mBroadcastListener, which decides which of them reach the band.
        mNotifyBroadcastReceive = new NotifyBroadcastReceive(mBroadcastListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(NOTIFY_BROADCAST_ACTION);
        mContext.registerReceiver(mNotifyBroadcastReceive, filter);
    }

    // ---------------------------------------------------------------- callbacks

    public void registerCallback(WristbandManagerCallback callback) {
        synchronized (mCallbacks) {
            // A callback already in the list is not added again, so it is called once per event.
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void unRegisterCallback(WristbandManagerCallback callback) {
        synchronized (mCallbacks) {
            // Removing a callback that is not registered does nothing.
            mCallbacks.remove(callback);
        }
    }

    public boolean isCallbackRegisted(WristbandManagerCallback callback) {
        synchronized (mCallbacks) {
            return mCallbacks.contains(callback);
        }
    }

    private interface CallbackAction {
        void run(WristbandManagerCallback callback);
    }

    // a copy, so a callback may unregister itself while being called
    private void notifyCallbacks(CallbackAction action) {
        ArrayList<WristbandManagerCallback> callbacks;
        synchronized (mCallbacks) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        // Callbacks run on whichever thread raised the event, outside the lock, so a slow callback
        // does not block registration.
        for (WristbandManagerCallback callback : callbacks) {
            action.run(callback);
        }
    }

    // ---------------------------------------------------------------- state

    public boolean isConnect() {
        return isConnected;
    }

    /**
     * Logged in and not busy with another command.
     */
    public boolean isReady() {
        // isInCommand is true only while sendCommand is between sending and getting the answer or
        // timing out.
        return isConnected && isLogin && !isInCommand;
    }

    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }

    public int getBatteryLevel() {
        // -1 until a battery read or notification has arrived on the current link.
        return mBatteryLevel;
    }

    /**
     * Connects and waits until the band service is usable or the wait times out. Blocks: call it
     * off the main thread.
     */
    public boolean connect(String address) {
        if (D) Log.d(TAG, "connect, address: " + address);
        // Already connected to this address: nothing is sent and the GATT callback stays
        // registered.
        if (isConnected && address.equals(mBluetoothAddress)) {
            return true;
        }
        // Switching to another band first drops the side-channel callback from the old address.
        if (mBluetoothAddress != null && !mBluetoothAddress.equals(address)) {
            BluetoothGlobalGatt.getInstance().unRegisterCallback(mBluetoothAddress, mGattCallback);
        }
        mBluetoothAddress = address;
        synchronized (mStateLock) {
            // The event count is read under mStateLock before connecting; an
            // onConnectionStateChange arriving meanwhile blocks on the lock until waitOn releases
            // it, then raises the count, so the event is not missed.
            final int events = mConnectionEvents;
            if (!mApplicationLayer.connect(address)) {
                return false;
            }
            // until the link comes up or the attempt fails
            waitOn(mStateLock, MAX_CONNECT_WAIT_TIME, new Condition() {
                @Override
                public boolean done() {
                    // Any connection event ends the wait, success or failure; isConnected then
                    // tells which.
                    return mConnectionEvents != events;
                }
            });
        }
        // The GATT callback for battery, firmware and AGPS is registered only once the link is up.
        if (isConnected) {
            BluetoothGlobalGatt.getInstance().registerCallback(address, mGattCallback);
        }
        // False after a timeout with no event, or when the event was a disconnect.
        return isConnected;
    }

    public void close() {
        if (D) Log.d(TAG, "close");
        // mBluetoothAddress stays set after close, so a later connect to the same address is not
        // treated as a switch.
        if (mBluetoothAddress != null) {
            BluetoothGlobalGatt.getInstance().unRegisterCallback(mBluetoothAddress, mGattCallback);
        }
        mApplicationLayer.close();
    }

    /**
     * Bond (first time, no band stored) or login (band stored) with the user id, then hand the
     * band the phone's time and settings. Blocks: call it off the main thread.
     */
    public boolean startLoginProcess(String userId) {
        // A band counts as bonded only when this address equals the one stored after the last
        // successful bond; a null address always takes the bond path.
        boolean bonded = mBluetoothAddress != null
                && mBluetoothAddress.equals(SPWristbandConfigInfo.getBondedDevice(mContext));
        // Cleared first so isReady is false for the whole handshake.
        isLogin = false;
        if (bonded) {
            notifyLoginState(STATE_WRIST_LOGIN);
            byte result = requestLogin(userId);
            // The band no longer knows this user, so the code falls through to a fresh bond
            // instead of failing.
            if (result == ApplicationLayer.LOGIN_LOSS_LOGIN_INFO) {
                bonded = false;
            } else if (result != ApplicationLayer.LOGIN_RSP_SUCCESS) {
                notifyError(ERROR_CODE_NO_LOGIN_RESPONSE_COME);
                return false;
            }
        }
        if (!bonded) {
            notifyLoginState(STATE_WRIST_BONDING);
            // A result of -1 (no answer, refused send or disconnect) counts as a bond failure like
            // any band-side rejection.
            if (requestBond(userId) != ApplicationLayer.BOND_RSP_SUCCESS) {
                notifyError(ERROR_CODE_BOND_ERROR);
                return false;
            }
            // Stored only after the band confirms, so a failed bond leaves the next start on the
            // bond path again.
            SPWristbandConfigInfo.setBondedDevice(mContext, mBluetoothAddress);
        }
        // Set before the settings go out, so isReady becomes true between the settings commands.
        isLogin = true;
        // Each setting waits for its own answer; a failure is reported through onError but does
        // not stop the rest of the sequence.
        sendLoginSettings();
        notifyLoginState(STATE_WRIST_LOGGED);
        // The link may have dropped during the settings, so the result reflects the connection at
        // the end, not the handshake alone.
        return isConnected;
    }

    private byte requestBond(final String userId) {
        // Reset before sending so a result left from an earlier request is not taken as this
        // one's.
        mBondResult = -1;
        if (!sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.BondCmdRequestBond(userId);
            }
        })) {
            // A command that was not acknowledged is treated the same as no answer.
            return -1;
        }
        synchronized (mStateLock) {
            // The condition is tested before waiting, so a result that arrived while sendCommand
            // was returning is not lost; the wait ends early on disconnect, leaving -1.
            waitOn(mStateLock, MAX_COMMAND_WAIT_TIME, new Condition() {
                @Override
                public boolean done() {
                    return mBondResult != -1 || !isConnected;
                }
            });
        }
        return mBondResult;
    }

    private byte requestLogin(final String userId) {
        // Reset before sending, as in requestBond, so only this request's answer ends the wait.
        mLoginResult = -1;
        if (!sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.BondCmdRequestLogin(userId);
            }
        })) {
            return -1;
        }
        synchronized (mStateLock) {
            // Up to 10 s for onBondCmdRequestLogin, ending early on disconnect; a timeout returns
            // -1.
            waitOn(mStateLock, MAX_COMMAND_WAIT_TIME, new Condition() {
                @Override
                public boolean done() {
                    return mLoginResult != -1 || !isConnected;
                }
            });
        }
        return mLoginResult;
    }

    private void sendLoginSettings() {
        // One Calendar snapshot serves all six fields, so they describe the same instant even
        // though they are read when the command is sent.
        final Calendar c = Calendar.getInstance();
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Calendar.MONTH counts from 0, so 1 is added for the band's 1..12.
                return mApplicationLayer.SettingCmdTimeSetting(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                        c.get(Calendar.SECOND));
            }
        });
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Tells the band the phone runs Android.
                return mApplicationLayer.SettingCmdPhoneOSSetting(ApplicationLayer.PHONE_OS_ANDROID);
            }
        });
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // The language code comes from UtilLanguage for the current app context.
                return mApplicationLayer.SettingCmdLanguageSetting(UtilLanguage.getCurrentLanguage(mContext));
            }
        });
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Age, weight and stride come from SPWristbandConfigInfo; the stride is rounded to
                // the nearest whole number for the packet.
                return mApplicationLayer.SettingCmdUserSetting(new ApplicationLayerUserPacket(
                        SPWristbandConfigInfo.getAge(mContext), SPWristbandConfigInfo.getWeight2(mContext),
                        Math.round(SPWristbandConfigInfo.getStride2(mContext))));
            }
        });
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // The daily step goal stored in SPWristbandConfigInfo.
                return mApplicationLayer.SettingCmdStepTargetSetting(SPWristbandConfigInfo.getTotalStep(mContext));
            }
        });
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // The band answers with its notify switches through
                // onSettingCmdRequestNotifySwitch, which stores the first byte as the notify
                // version.
                return mApplicationLayer.SettingCmdRequestNotifySwitchSetting();
            }
        });
        // Only when FunctionModuleManager says so is the band asked for its module list.
        if (FunctionModuleManager.getIsRequestModule(mContext)) {
            sendCommand(new Command() {
                @Override
                public boolean send() {
                    return mApplicationLayer.SettingCmdRequestModule();
                }
            });
        }
        // The battery goes through the GATT side channel, not a band command; the level arrives
        // later in onCharacteristicRead.
        readBatteryLevel();
    }

    private void notifyLoginState(final int state) {
        notifyCallbacks(new CallbackAction() {
            @Override
            public void run(WristbandManagerCallback callback) {
                callback.onLoginStateChange(state);
            }
        });
    }

    private void notifyError(final int error) {
        notifyCallbacks(new CallbackAction() {
            @Override
            public void run(WristbandManagerCallback callback) {
                callback.onError(error);
            }
        });
    }

    // ---------------------------------------------------------------- command plumbing

    private interface Command {
        /**
         * Performs exactly one band call and returns whether ApplicationLayer accepted it;
         * sendCommand supplies the locking, waiting and error reporting around it.
         */
        boolean send();
    }

    private interface Condition {
        /**
         * Tested by waitOn before the first wait and after each wake-up, always with the lock
         * held.
         */
        boolean done();
    }

    // called with lock held
    private static void waitOn(Object lock, long timeout, Condition condition) {
        // A deadline instead of a fixed wait, so an early notifyAll for another reason only
        // shortens the remaining wait: with a 10000 ms timeout, a wake-up after 4000 ms with the
        // condition still false waits about 6000 ms more.
        long end = System.currentTimeMillis() + timeout;
        long left;
        while (!condition.done() && (left = end - System.currentTimeMillis()) > 0) {
            try {
                lock.wait(left);
            } catch (InterruptedException e) {
                // Interruption ends the wait at once; the caller then reads its state as it
                // stands, which looks like a timeout when the condition is still false.
                return;
            }
        }
    }

    /**
     * Sends one command and waits until the band acknowledges it. False when not connected, when
     * the link refuses it, or when no acknowledgement comes in time.
     */
    private boolean sendCommand(Command command) {
        // mSendLock makes a second caller wait until the first command's answer or timeout, so at
        // most one command waits for onCommandSend at a time.
        synchronized (mSendLock) {
            // Not connected: false at once, with no error reported.
            if (!isConnected) {
                return false;
            }
            // mCommandLock is held from before send() until wait() releases it, so an answer
            // delivered on another thread blocks in onCommandSend and cannot slip in before the
            // wait starts.
            synchronized (mCommandLock) {
                // Cleared per command so a previous command's answer is not reused.
                isCommandSend = false;
                isCommandSendOk = false;
                isInCommand = true;
                try {
                    // A refused send is reported as ERROR_CODE_COMMAND_SEND_ERROR and returns
                    // false at once; finally still clears isInCommand.
                    if (!command.send()) {
                        notifyError(ERROR_CODE_COMMAND_SEND_ERROR);
                        return false;
                    }
                    waitOn(mCommandLock, MAX_COMMAND_WAIT_TIME, new Condition() {
                        @Override
                        public boolean done() {
                            // Ends on an answer or on disconnect; onConnectionStateChange notifies
                            // mCommandLock when the link drops so this wait does not run out its
                            // 10 s.
                            return isCommandSend || !isConnected;
                        }
                    });
                } finally {
                    isInCommand = false;
                }
                // A disconnect during the wait also ends up here as a timeout, because
                // isCommandSend is still false.
                if (!isCommandSend) {
                    notifyError(ERROR_CODE_COMMAND_SEND_TIMEOUT);
                } else if (!isCommandSendOk) {
                    notifyError(ERROR_CODE_COMMAND_SEND_ERROR);
                }
                // True only for a command the band answered with success.
                return isCommandSend && isCommandSendOk;
            }
        }
    }

    // ---------------------------------------------------------------- settings

    public void SetTurnOverWrist(final boolean enable) {
        // The result is dropped; a failure shows up only through onError.
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SettingCmdTurnOverWristSetting(enable);
            }
        });
    }

    public void SetContinueHrp(final boolean enable) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // The sampling interval is fixed at CONTINUE_SAMPLE_INTERVAL minutes; the caller
                // only switches continuous heart-rate sampling on or off.
                return mApplicationLayer.SportDataCmdHrpContinueSet(enable, CONTINUE_SAMPLE_INTERVAL);
            }
        });
    }

    public void SetContinueBp(final boolean enable) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Same fixed interval as SetContinueHrp, for blood pressure.
                return mApplicationLayer.SportDataCmdBpContinueSet(enable, CONTINUE_SAMPLE_INTERVAL);
            }
        });
    }

    public void SetLongSit(final boolean enable, final int startHour, final int endHour, final int cycle) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Enable flag, hour window and cycle go into the packet as given.
                return mApplicationLayer.SettingCmdLongSitSetting(new ApplicationLayerSitPacket(enable, startHour, endHour, cycle));
            }
        });
    }

    public void SetNoDisturb(final ApplicationLayerNoDisturbPacket packet) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // The caller's packet is sent as is.
                return mApplicationLayer.SettingCmdNoDisturbSetting(packet);
            }
        });
    }

    public void SetWristBandTimeFormat(final byte format) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SettingCmdWristBandTimeFormatSetting(format);
            }
        });
    }

    public void setUnitSystem(final int unit) {
        // onUnitChange goes out only when the band acknowledged the new unit with success, so
        // listeners hear only of a unit the band accepted.
        if (sendCommand(new Command() {
            @Override
            public boolean send() {
                // The unit is narrowed to a byte for the command.
                return mApplicationLayer.SettingCmdUnitSetting((byte) unit);
            }
        })) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onUnitChange(unit);
                }
            });
        }
    }

    public boolean SetNotifyMode(final byte mode) {
        // Returns whether the band accepted the call-notify mode.
        return sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SettingCmdCallNotifySetting(mode);
            }
        });
    }

    public void enableLinkLossAlert(final boolean enable) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Encoded as 1 for on and 0 for off.
                return mApplicationLayer.SettingCmdLostModeSetting(enable ? (byte) 1 : (byte) 0);
            }
        });
    }

    public boolean SetMemorandumData(final ApplicationLayerMemorandumPacket packet) {
        return sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SettingCmdMemorandumDataSetting(packet);
            }
        });
    }

    public void SetMenstualTime() {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Sends only the menstrual data request command, with no parameters from the
                // caller.
                return mApplicationLayer.MenstrualCmdDataRequest();
            }
        });
    }

    public boolean SetAlarms(final ApplicationLayerAlarmsPacket packet) {
        return sendCommand(new Command() {
            @Override
            public boolean send() {
                // Returns whether the band accepted the whole alarm packet.
                return mApplicationLayer.SettingCmdAlarmsSetting(packet);
            }
        });
    }

    public boolean SendAlarmsRequest() {
        return sendCommand(new Command() {
            @Override
            public boolean send() {
                // The alarm list itself comes back later through onSettingCmdRequestAlarmList.
                return mApplicationLayer.SettingCmdRequestAlarmList();
            }
        });
    }

    /**
     * Tells the band whether the camera screen is in front (CAMERA_CONTROL_APP_IN_FORE), so its
     * key takes photos (onTakePhotoRsp).
     */
    public void SetCameraControl(final byte state) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.ControlCmdCameraControl(state);
            }
        });
    }

    public void setDeviceName(String name) {
        // Goes to ApplicationLayer directly, outside sendCommand, so it neither waits for an
        // answer nor reports errors.
        mApplicationLayer.setDeviceName(name);
    }

    public void getDeviceName() {
        // The name arrives later through onNameReceive, which stores it under the current address.
        mApplicationLayer.getDeviceName();
    }

    // ---------------------------------------------------------------- controls

    /**
     * Makes the band ring through the standard Immediate Alert service (alert level high, or
     * none to stop).
     */
    public void enableImmediateAlert(boolean enable) {
        // Null when there is no link or the band lacks the service; the call then does nothing.
        BluetoothGattCharacteristic characteristic = getCharacteristic(IMMEDIATE_ALERT_SERVICE_UUID, ALERT_LEVEL_UUID);
        if (characteristic != null) {
            characteristic.setValue(new byte[]{enable ? ALERT_LEVEL_HIGH : ALERT_LEVEL_NONE});
            // A plain GATT write with no answer wait; mGattCallback reports write results only for
            // the AGPS characteristics, so this one's result is not passed on.
            BluetoothGlobalGatt.getInstance().getBluetoothGatt(mBluetoothAddress).writeCharacteristic(characteristic);
        }
    }

    public void SendFindPhoneFinded() {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // Sent through the normal command path, so it waits for the band's answer like any
                // setting.
                return mApplicationLayer.CtrlDataFindPhoneFinded();
            }
        });
    }

    public void setPutDownThePhoneInstructions(final byte level) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.CtrlInstructionsPutDownThePhone(level);
            }
        });
    }

    public void SendLogRequestCommand(final byte type) {
        sendCommand(new Command() {
            @Override
            public boolean send() {
                // The log data comes back through onLogCmdStart, onLogCmdRsp and onLogCmdEnd.
                return mApplicationLayer.LogCmdRequestLog(type);
            }
        });
    }

    public boolean SendRemoveBondCommand() {
        // The removal command needs a live link like any other; without one nothing changes.
        boolean result = sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.BondCmdRequestRemoveBond();
            }
        });
        // Only after the band confirms removal are login cleared and the link closed.
        if (result) {
            isLogin = false;
            close();
        }
        return result;
    }

    public void SendOtherNotifyInfo(final byte info, String content) {
        // Without the content flag, or without text, only the notify type is sent.
        if (!SPWristbandConfigInfo.getNotifyWithContentFlag(mContext) || content == null) {
            sendCommand(new Command() {
                @Override
                public boolean send() {
                    return mApplicationLayer.NotifyCmdOtherNotifyInfoSetting(info);
                }
            });
            return;
        }
        // Text is UTF-8 encoded and cut to MAX_NOTIFY_CONTENT_LENGTH bytes: 25 characters of three
        // bytes each make 75 bytes, of which the first 60, that is 20 characters, are sent.
        final byte[] bytes = limit(content.getBytes(Charset.forName("UTF-8")));
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.NotifyCmdOtherNotifyInfoSetting(info, bytes);
            }
        });
    }

    private static byte[] limit(byte[] bytes) {
        // Short enough: the same array is returned, not a copy.
        if (bytes.length <= MAX_NOTIFY_CONTENT_LENGTH) {
            return bytes;
        }
        // Longer: a new array holding the first 60 bytes.
        byte[] result = new byte[MAX_NOTIFY_CONTENT_LENGTH];
        System.arraycopy(bytes, 0, result, 0, MAX_NOTIFY_CONTENT_LENGTH);
        return result;
    }

    private void sendCallNotify(String caller) {
        // The caller text of a call notification is always sent with content, UTF-8 encoded and
        // cut to 60 bytes, whatever the content flag says.
        final byte[] bytes = limit(caller.getBytes(Charset.forName("UTF-8")));
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.NotifyCmdCallNotifyInfoSetting(bytes);
            }
        });
    }

    // broadcast types of NotificationReceive / NotifyBroadcastReceive -> band notify info
    private static final byte[] NOTIFY_INFO_BY_TYPE = {
            0, 0, 0,
            ApplicationLayer.OTHER_NOTIFY_INFO_MESSAGE,
            ApplicationLayer.OTHER_NOTIFY_INFO_QQ,
            ApplicationLayer.OTHER_NOTIFY_INFO_WECHAT,
            ApplicationLayer.OTHER_NOTIFY_INFO_WHATSAPP,
            ApplicationLayer.OTHER_NOTIFY_INFO_SKYPE,
            ApplicationLayer.OTHER_NOTIFY_INFO_FACEBOOK,
            ApplicationLayer.OTHER_NOTIFY_INFO_TWITTER,
            ApplicationLayer.OTHER_NOTIFY_INFO_LINE,
            ApplicationLayer.OTHER_NOTIFY_INFO_OTHER};

    // the call and per-app switches of SettingMessageActivity, by broadcast type; other apps (11) have none
    private boolean isNotifyOn(int type) {
        // Types 1, 2 and 11 fall to default and count as on; for 1 and 2 the table then holds 0,
        // so the listener sends nothing.
        switch (type) {
            case 0: return SPWristbandConfigInfo.getNotifyCallFlag(mContext);
            case 3: return SPWristbandConfigInfo.getNotifySmsFlag(mContext);
            case 4: return SPWristbandConfigInfo.getNotifyQQFlag(mContext);
            case 5: return SPWristbandConfigInfo.getNotifyWechatFlag(mContext);
            case 6: return SPWristbandConfigInfo.getNotifyWhatsAppFlag(mContext);
            case 7: return SPWristbandConfigInfo.getNotifySkypeFlag(mContext);
            case 8: return SPWristbandConfigInfo.getNotifyFacebookFlag(mContext);
            case 9: return SPWristbandConfigInfo.getNotifyTwitterFlag(mContext);
            case 10: return SPWristbandConfigInfo.getNotifyLineFlag(mContext);
            default: return true;
        }
    }

    /**
     * Called for each received broadcast; it filters by the user's switches on the receiving
     * thread and leaves the sending to mWorkHandler.
     */
    private NotifyBroadcastReceive.OnBroadcastListener mBroadcastListener = new NotifyBroadcastReceive.OnBroadcastListener() {
        @Override
        public void onBroadcastCome(final int type, final String content) {
            if (D) Log.d(TAG, "onBroadcastCome, type: " + type);
            if (!isNotifyOn(type)) {
                return;
            }
            // runs off the receiver's (main) thread, since a command waits for the band
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Type 0 is a call, sent with the caller text; types 3 to 11 map through
                    // NOTIFY_INFO_BY_TYPE, e.g. 5 sends OTHER_NOTIFY_INFO_WECHAT; types out of
                    // range or mapped to 0 are dropped.
                    if (type == 0) {
                        sendCallNotify(content);
                    } else if (type > 0 && type < NOTIFY_INFO_BY_TYPE.length && NOTIFY_INFO_BY_TYPE[type] != 0) {
                        SendOtherNotifyInfo(NOTIFY_INFO_BY_TYPE[type], content);
                    }
                }
            });
        }
    };

    // ---------------------------------------------------------------- health data

    /**
     * Asks the band for its stored records; they arrive through the callbacks below and end
     * with the history-sync end (then the exercise records, when the band has that module).
     */
    public void SendDataRequest() {
        // Set before sending so the history and exercise callbacks see a sync in progress; cleared
        // again when the request fails.
        isInSync = true;
        if (!sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SportDataCmdRequestData();
            }
        })) {
            isInSync = false;
        }
    }

    /**
     * SendDataRequest on the worker thread, so the main thread may call it.
     */
    public void sendSyncDataBroadcast() {
        // Posted because SendDataRequest blocks on the band's answer, which the calling thread may
        // not wait for.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                SendDataRequest();
            }
        });
    }

    private void syncDone() {
        // Marks the end of the sync for onExerciseCmdDataSyncEnd, then tells the app.
        isInSync = false;
        Intent intent = new Intent(ACTION_SYNC_DATA_OK);
        // setPackage keeps ACTION_SYNC_DATA_OK inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    public void readHrpValue() {
        // Set before sending so the next heart-rate packet is reported as a single reading
        // (onHrpValueReceive) rather than background data (onHrpDataReceiveIndication); that
        // packet clears it.
        isReadingHrp = true;
        if (!sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SportDataCmdHrpSingleRequest(true);
            }
        })) {
            isReadingHrp = false;
        }
    }

    public void stopReadHrpValue() {
        // Cleared before sending, so a packet arriving while the stop command is in flight is
        // reported as background data.
        isReadingHrp = false;
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SportDataCmdHrpSingleRequest(false);
            }
        });
    }

    public void readBpValue() {
        // Set and cleared like isReadingHrp: here, on a failed send, on a blood-pressure packet,
        // on band cancel and on disconnect.
        isReadingBp = true;
        if (!sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SportDataCmdBpSingleRequest(true);
            }
        })) {
            isReadingBp = false;
        }
    }

    public void stopReadBpValue() {
        // Cleared before the stop command goes out, as in stopReadHrpValue.
        isReadingBp = false;
        sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.SportDataCmdBpSingleRequest(false);
            }
        });
    }

    // ---------------------------------------------------------------- weather

    public void loadWeather(String cityName) {
        // WeatherManager fetches and stores the forecast; on success it is pushed to the band on
        // the worker thread because sendWeather blocks on the band's answer.
        WeatherManager.getInstance(mContext).getWeather(cityName, new WeatherManager.ObtainWeatherCallback() {
            @Override
            public void onSuccess() {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendWeather();
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // A failed fetch is only logged and reported; nothing is sent to the band.
                Log.w(TAG, "loadWeather fail, errorCode: " + errorCode + ", msg: " + msg);
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onWeatherError();
                    }
                });
            }
        });
    }

    private void sendWeather() {
        final List<WeatherTransBean> weatherList = new ArrayList<>();
        // Builds the band's list from every stored WeatherData row, in the order
        // loadAllWeatherData returns them, keeping week, weather code and the two temperatures.
        for (WeatherData data : GlobalGreenDAO.getInstance().loadAllWeatherData()) {
            WeatherTransBean bean = new WeatherTransBean();
            bean.setWeek(data.getWeek());
            bean.setWeatherCode(data.getWeatherCode());
            bean.setTempHigh(data.getTempHigh());
            bean.setTempLow(data.getTempLow());
            weatherList.add(bean);
        }
        final boolean result = sendCommand(new Command() {
            @Override
            public boolean send() {
                return mApplicationLayer.settingCmdWeatherSetting(new ApplicationLayerWeatherPacket(weatherList));
            }
        });
        // Listeners hear of success only when the band acknowledged the packet; a refused, failed
        // or timed-out send reports onWeatherError.
        notifyCallbacks(new CallbackAction() {
            @Override
            public void run(WristbandManagerCallback callback) {
                if (result) {
                    callback.onWeatherSuccess();
                } else {
                    callback.onWeatherError();
                }
            }
        });
    }

    // ---------------------------------------------------------------- GATT side channels

    private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        // Each step may give null: no address, no GATT for it, or no such service; any null makes
        // the result null.
        BluetoothGatt gatt = mBluetoothAddress == null ? null : BluetoothGlobalGatt.getInstance().getBluetoothGatt(mBluetoothAddress);
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    public void readBatteryLevel() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(BATTERY_SERVICE_UUID, BATTERY_LEVEL_UUID);
        if (characteristic != null) {
            // Asynchronous: the level arrives in onCharacteristicRead, which stores it in
            // mBatteryLevel and reports onBatteryRead.
            BluetoothGlobalGatt.getInstance().getBluetoothGatt(mBluetoothAddress).readCharacteristic(characteristic);
        }
    }

    /**
     * Reads the firmware revision ("app.patch"); the answer comes through onVersionRead.
     */
    public boolean readDfuVersion() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(DEVICE_INFO_SERVICE_UUID, FIRMWARE_REVISION_UUID);
        // True only when the read was started; the version itself comes later.
        return characteristic != null
                && BluetoothGlobalGatt.getInstance().getBluetoothGatt(mBluetoothAddress).readCharacteristic(characteristic);
    }

    public void enableAGPSNotification(boolean enable) {
        BluetoothGatt gatt = mBluetoothAddress == null ? null : BluetoothGlobalGatt.getInstance().getBluetoothGatt(mBluetoothAddress);
        final BluetoothGattCharacteristic control = getCharacteristic(AGPS_SERVICE_UUID, AGPS_CONTROL_UUID);
        // Without the control characteristic, listeners get onAGPSServicesDiscovered(false) and
        // nothing is written.
        if (control == null) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onAGPSServicesDiscovered(false);
                }
            });
            return;
        }
        // Both the local notification switch and the descriptor write are needed: the first routes
        // notifications to this callback, the second makes the band send them.
        gatt.setCharacteristicNotification(control, enable);
        BluetoothGattDescriptor descriptor = control.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        // Only enabling is announced, right after writeDescriptor is called; disabling announces
        // nothing.
        if (enable) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onAGPSServicesDiscovered(true);
                }
            });
        }
    }

    public void sendAGPSControl(byte[] data) {
        // Outcome comes back as onAGPSControlSend.
        writeAgps(AGPS_CONTROL_UUID, data);
    }

    public void sendAGPSData(byte[] data) {
        // Outcome comes back as onAGPSDataSend.
        writeAgps(AGPS_DATA_UUID, data);
    }

    private void writeAgps(UUID uuid, byte[] data) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(AGPS_SERVICE_UUID, uuid);
        if (characteristic == null) {
            Log.w(TAG, "no AGPS characteristic " + uuid);
            return;
        }
        characteristic.setValue(data);
        // Write results return through onCharacteristicWrite, which tells control and data apart
        // by UUID.
        BluetoothGlobalGatt.getInstance().getBluetoothGatt(mBluetoothAddress).writeCharacteristic(characteristic);
    }

    /**
     * Registered for the band's address in connect; it handles only battery, firmware, AGPS and
     * MTU events, while the band protocol goes through mApplicationCallback.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads and empty values are ignored, leaving the previous battery level in
            // place.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic.getValue() == null) {
                return;
            }
            if (BATTERY_LEVEL_UUID.equals(characteristic.getUuid())) {
                // & 0xFF reads the byte as unsigned, 0..255: 0x64 gives 100.
                mBatteryLevel = characteristic.getValue()[0] & 0xFF;
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onBatteryRead(mBatteryLevel);
                    }
                });
            } else if (FIRMWARE_REVISION_UUID.equals(characteristic.getUuid())) {
                // The revision text is split on dots: "3.12" gives app 3 and patch 12, "3" gives
                // patch 0; trim drops surrounding whitespace and control characters such as NUL
                // first.
                String[] versions = new String(characteristic.getValue(), Charset.forName("UTF-8")).trim().split("\\.");
                try {
                    final int appVersion = Integer.parseInt(versions[0]);
                    final int patchVersion = versions.length > 1 ? Integer.parseInt(versions[1]) : 0;
                    notifyCallbacks(new CallbackAction() {
                        @Override
                        public void run(WristbandManagerCallback callback) {
                            callback.onVersionRead(appVersion, patchVersion);
                        }
                    });
                } catch (NumberFormatException e) {
                    // Non-numeric version parts end in ERROR_CODE_COMMAND_SEND_ERROR instead of
                    // onVersionRead.
                    notifyError(ERROR_CODE_COMMAND_SEND_ERROR);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is captured once so every listener gets the same bytes, unchanged, for the
            // AGPS cases.
            final byte[] value = characteristic.getValue();
            if (BATTERY_LEVEL_UUID.equals(characteristic.getUuid())) {
                // Battery notifications update mBatteryLevel and report onBatteryChange, unlike
                // reads, which report onBatteryRead.
                mBatteryLevel = value[0] & 0xFF;
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onBatteryChange(mBatteryLevel);
                    }
                });
            } else if (AGPS_CONTROL_UUID.equals(characteristic.getUuid())) {
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onAGPSControlReceive(value);
                    }
                });
            } else if (AGPS_DATA_UUID.equals(characteristic.getUuid())) {
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onAGPSDataReceive(value);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // Only GATT_SUCCESS counts as sent.
            final boolean ok = status == BluetoothGatt.GATT_SUCCESS;
            if (AGPS_CONTROL_UUID.equals(characteristic.getUuid())) {
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onAGPSControlSend(ok);
                    }
                });
            } else if (AGPS_DATA_UUID.equals(characteristic.getUuid())) {
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onAGPSDataSend(ok);
                    }
                });
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, int status) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    // The payload one write can carry is the ATT MTU minus the 3-byte ATT header:
                    // MTU 247 gives 244 bytes.
                    callback.onAGPSDataLengthChanged(mtu - 3);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Battery becomes unknown again on disconnect; the ApplicationLayer callback
                // clears the rest of the link state.
                mBatteryLevel = -1;
            }
        }
    };

    // ---------------------------------------------------------------- band events

    private static long timeStamp(int year, int month, int day, int minutes, int second) {
        // Millisecond timestamp from a date plus minutes of the day: minutes 605 give 10:05.
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds so equal inputs give equal timestamps.
        calendar.clear();
        calendar.set(year, month - 1, day, minutes / 60, minutes % 60, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Compares the band's totals for the day with the sum of stored sport rows of that day and,
     * when any of steps, distance or calories differ, saves one extra row with the difference, so
     * the stored sum then matches: stored 4000 steps against the band's 4200 saves a row of 200
     * steps.
     */
    private void saveTodaySum(ApplicationLayerTodaySumSportPacket packet) {
        int steps = 0;
        int distance = 0;
        int calory = 0;
        for (SportData data : GlobalGreenDAO.getInstance().loadAllSportData()) {
            if (data.getYear() == packet.getYear() && data.getMonth() == packet.getMonth()
                    && data.getDay() == packet.getDay()) {
                steps += data.getStepCount();
                distance += data.getDistance();
                calory += data.getCalory();
            }
        }
        // Nothing to adjust when all three totals already match.
        if (steps == packet.getTotalStep() && distance == packet.getTotalDistance() && calory == packet.getTotalCalory()) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // Quarter-hour slot of the current time: 14:37 gives 14 * 4 + 37 / 15 = 58.
        int offset = now.get(Calendar.HOUR_OF_DAY) * 4 + now.get(Calendar.MINUTE) / 15;
        // mode and active time -1 mark the row that adjusts the day's total to the band's
        GlobalGreenDAO.getInstance().saveSportData(new SportData(null, packet.getYear(), packet.getMonth(),
                packet.getDay(), offset, -1, packet.getTotalStep() - steps, -1,
                packet.getTotalCalory() - calory, packet.getTotalDistance() - distance, new Date()));
    }

    private void requestExerciseData() {
        // Posted because this runs from a band callback, where sendCommand must not block.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sendCommand(new Command() {
                    @Override
                    public boolean send() {
                        return mApplicationLayer.ExerciseCmdDataRequest();
                    }
                })) {
                    // If the exercise request cannot be sent the sync ends here; otherwise
                    // onExerciseCmdDataSyncEnd ends it.
                    syncDone();
                }
            }
        });
    }

    /**
     * Turns one exercise packet into listener calls by its data type: begin and end markers, or
     * one call per bean in the info, point or heart-rate list; a null info or point list reports
     * nothing.
     */
    private void exerciseReceived(byte dataType, List<SportInfoBean> sportInfoBeans, List<PointBean> pointBeans,
                                  List<HrpBean> hrpBeans) {
        switch (dataType) {
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onExerciseBeginSync();
                    }
                });
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_END:
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onExericseEndSync();
                    }
                });
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
                if (sportInfoBeans == null) break;
                for (final SportInfoBean bean : sportInfoBeans) {
                    notifyCallbacks(new CallbackAction() {
                        @Override
                        public void run(WristbandManagerCallback callback) {
                            callback.onExericseSportInfoSync(bean);
                        }
                    });
                }
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_POINT:
                if (pointBeans == null) break;
                for (final PointBean bean : pointBeans) {
                    notifyCallbacks(new CallbackAction() {
                        @Override
                        public void run(WristbandManagerCallback callback) {
                            callback.onExercisePointSync(bean);
                        }
                    });
                }
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
                for (final HrpBean bean : hrpBeans) {
                    notifyCallbacks(new CallbackAction() {
                        @Override
                        public void run(WristbandManagerCallback callback) {
                            callback.onExerciseHrpSync(bean);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private ExerciseCalculationUtils exercise() {
        // Looked up on each use rather than kept in a field.
        return ExerciseCalculationUtils.getInstance(mContext);
    }

    private ApplicationLayerCallback mApplicationCallback = new ApplicationLayerCallback() {
        @Override
        public void onConnectionStateChange(final boolean status, boolean isInDfu) {
            if (D) Log.d(TAG, "onConnectionStateChange, status: " + status);
            // State and the connect counter change under mStateLock, and notifyAll wakes connect
            // as well as a waiting bond or login request, whose conditions end on !isConnected.
            synchronized (mStateLock) {
                isConnected = status;
                mConnectionEvents++;
                // A dropped link ends login, sync and single readings, so isReady is false until
                // the next login.
                if (!status) {
                    isLogin = false;
                    isInSync = false;
                    isReadingHrp = false;
                    isReadingBp = false;
                }
                mStateLock.notifyAll();
            }
            // On disconnect a command waiting in sendCommand is woken too, so it ends at once
            // instead of after 10 s.
            if (!status) {
                synchronized (mCommandLock) {
                    mCommandLock.notifyAll();
                }
            }
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onConnectionStateChange(status);
                }
            });
        }

        @Override
        public void onCommandSend(boolean result, byte commandId, byte propertyId) {
            synchronized (mCommandLock) {
                // Marks the one command in flight as answered; result tells success apart from a
                // band-side failure.
                isCommandSend = true;
                isCommandSendOk = result;
                mCommandLock.notifyAll();
            }
        }

        @Override
        public void onNameReceive(final String name) {
            // The name is stored under the band's current address.
            SPWristbandConfigInfo.setInfoKeyValue(mContext, mBluetoothAddress, name);
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onNameRead(name);
                }
            });
        }

        @Override
        public void onBondCmdRequestBond(byte bond_result) {
            synchronized (mStateLock) {
                // Wakes requestBond, which returns this value.
                mBondResult = bond_result;
                mStateLock.notifyAll();
            }
        }

        @Override
        public void onBondCmdRequestLogin(byte login_result) {
            synchronized (mStateLock) {
                // Wakes requestLogin, which returns this value.
                mLoginResult = login_result;
                mStateLock.notifyAll();
            }
        }

        @Override
        public void onSettingCmdRequestNotifySwitch(final byte[] notifySwitch) {
            // An empty switch array stores no version but is still passed on.
            if (notifySwitch.length > 0) {
                SPWristbandConfigInfo.setNotifyVersion(mContext, notifySwitch[0]);
            }
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onNotifyModeSettingReceive(notifySwitch);
                }
            });
        }

        @Override
        public void onSettingCmdRequestAlarmList(final ApplicationLayerAlarmsPacket packet) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onAlarmsDataReceive(packet);
                }
            });
        }

        @Override
        public void onSettingCmdRequestMemorandumData(final ApplicationLayerMemorandumPacket packet) {
            if (packet == null) {
                return;
            }
            // The band's year is an offset from 2000; hour and minute become minutes of the day
            // for timeStamp, and the milliseconds are turned into seconds.
            long time = timeStamp(packet.getmYear() + 2000, packet.getmMonth(), packet.getmDay(),
                    packet.getmHour() * 60 + packet.getmMinute(), 0) / 1000;
            // Content bytes are decoded as UTF-8 and saved before listeners hear of the
            // memorandum.
            GlobalGreenDAO.getInstance().saveMemorandumData(new MemorandumData(null, time, packet.getmNumbering(),
                    packet.getmIsReminder(), new String(packet.getmContent(), Charset.forName("UTF-8"))));
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onMemorandumDataReceive(packet);
                }
            });
        }

        @Override
        public void onSettingCmdRequestLongSit(final byte[] params) {
            // Only the first parameter byte is passed on; an empty array reports nothing.
            if (params.length > 0) {
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onLongSitSettingReceive(params[0]);
                    }
                });
            }
        }

        @Override
        public void onTurnOverWristSettingReceive(final boolean isOpen) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onTurnOverWristSettingReceive(isOpen);
                }
            });
        }

        @Override
        public void onNoDisturbSettingReceive(final ApplicationLayerNoDisturbPacket packet) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    // Only the packet's on/off flag is passed on.
                    callback.onNoDisturbSettingReceive(packet.ismIsOpen());
                }
            });
        }

        @Override
        public void onWristBandTimeFormatSettingReceive(final byte format) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onWristbandTimeFormatSettingReceive(format);
                }
            });
        }

        @Override
        public void onSportDataCmdHistorySyncBegin() {
            // Marks a sync even when the band started it unasked, so onExerciseCmdDataSyncEnd
            // knows one is running.
            isInSync = true;
            notifyLoginState(STATE_WRIST_SYNC_DATA);
        }

        @Override
        public void onSportDataCmdSportData(ApplicationLayerSportPacket packet) {
            for (ApplicationLayerSportItemPacket item : packet.getSportItems()) {
                final SportData data = new SportData(null, packet.getYear(), packet.getMonth(), packet.getDay(),
                        item.getOffset(), item.getMode(), item.getStepCount(), item.getActiveTime(),
                        item.getCalory(), item.getDistance(), new Date());
                // Each item is stored first, then announced with the same SportData object.
                GlobalGreenDAO.getInstance().saveSportData(data);
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onSportDataReceive(data);
                    }
                });
            }
        }

        @Override
        public void onSportDataCmdSleepData(ApplicationLayerSleepPacket packet) {
            for (ApplicationLayerSleepItemPacket item : packet.getSleepItems()) {
                final SleepData data = new SleepData(null, packet.getYear(), packet.getMonth(), packet.getDay(),
                        item.getMinutes(), item.getMode(), new Date());
                // Each item is stored first, then announced, as for sport data.
                GlobalGreenDAO.getInstance().saveSleepData(data);
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onSleepDataReceive(data);
                    }
                });
            }
        }

        @Override
        public void onSportDataCmdHrpData(ApplicationLayerHrpPacket packet) {
            for (ApplicationLayerHrpItemPacket item : packet.getHrpItems()) {
                final int value = item.getValue();
                HrpData data = new HrpData(null, packet.getYear(), packet.getMonth(), packet.getDay(),
                        item.getMinutes(), value, timeStamp(packet.getYear(), packet.getMonth(), packet.getDay(),
                        item.getMinutes(), item.getSecond()), new Date());
                GlobalGreenDAO.getInstance().saveHrpData(data);
                // Also appended to the shared Constants.nowHrpData list.
                Constants.nowHrpData.add(data);
                // Read per item, while the flag is only cleared after the whole packet, so every
                // item of a single-read packet goes to onHrpValueReceive.
                final boolean single = isReadingHrp;
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        if (single) {
                            callback.onHrpValueReceive(value);
                        } else {
                            callback.onHrpDataReceiveIndication(value);
                        }
                    }
                });
            }
            // Any heart-rate packet ends a single reading.
            isReadingHrp = false;
        }

        @Override
        public void onSportDataCmdBpData(ApplicationLayerBpPacket packet) {
            for (ApplicationLayerBpItemPacket item : packet.getBpItems()) {
                final int low = item.getLowValue();
                final int high = item.getHighValue();
                BpData data = new BpData(null, packet.getYear(), packet.getMonth(), packet.getDay(),
                        item.getMinutes(), low, high, timeStamp(packet.getYear(), packet.getMonth(),
                        packet.getDay(), item.getMinutes(), 0), new Date());
                GlobalGreenDAO.getInstance().saveBpData(data);
                // Also appended to the shared Constants.nowBpData list.
                Constants.nowBpData.add(data);
                // the one screen that listens takes (low, high)
                notifyCallbacks(new CallbackAction() {
                    @Override
                    public void run(WristbandManagerCallback callback) {
                        callback.onBpDataReceiveIndication(low, high);
                    }
                });
            }
            // Any blood-pressure packet ends a single reading.
            isReadingBp = false;
        }

        @Override
        public void onSportDataCmdHistorySyncEnd(ApplicationLayerTodaySumSportPacket packet) {
            // A null today-sum skips the total correction, but the sync still continues.
            if (packet != null) {
                saveTodaySum(packet);
            }
            // With the exercise module the sync goes on to exercise records and ends in
            // onExerciseCmdDataSyncEnd; without it the sync ends here.
            if (FunctionModuleManager.getExerciseModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
                requestExerciseData();
            } else {
                syncDone();
            }
        }

        @Override
        public void onSportDataCmdDeviceCancelSingleHrpRead() {
            // The band stopped the single reading itself; with the flag cleared, later packets
            // count as background data.
            isReadingHrp = false;
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onDeviceCancelSingleHrpRead();
                }
            });
        }

        @Override
        public void onSportDataCmdDeviceCancelSingleBpRead() {
            // Same for blood pressure.
            isReadingBp = false;
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onDeviceCancelSingleBpRead();
                }
            });
        }

        @Override
        public void onSportDataCmdHrpContinueParamRsp(final boolean status, final int interval) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onHrpContinueParamRsp(status, interval);
                }
            });
        }

        @Override
        public void onSPortDataCmdMapTextRsp(final MapLocation mapLocation) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onMapLocation(mapLocation);
                }
            });
        }

        @Override
        public void onFACCmdSensorData(final ApplicationLayerFacSensorPacket packet) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onFacSensorDataReceive(packet);
                }
            });
        }

        @Override
        public void onCtrlFindPhoneStart() {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onCtrlFindPhoneStart();
                }
            });
        }

        @Override
        public void onCtrlFindPhoneStop() {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onCtrlFindPhoneStop();
                }
            });
        }

        @Override
        public void onLogCmdStart(final long startTime) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onLogCmdStart(startTime);
                }
            });
        }

        @Override
        public void onLogCmdRsp(final ApplicationLayerLogResponsePacket packet) {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onLogCmdRsp(packet);
                }
            });
        }

        @Override
        public void onLogCmdEnd() {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onLogCmdEnd();
                }
            });
        }

        @Override
        public void onExerciseCmdDataSyncBegin() {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onExerciseDataSyncBegin();
                }
            });
        }

        @Override
        public void onExerciseCmdDataSyncEnd() {
            notifyCallbacks(new CallbackAction() {
                @Override
                public void run(WristbandManagerCallback callback) {
                    callback.onExerciseDataSyncEnd();
                }
            });
            // Only a sync marked by SendDataRequest or the history-begin event broadcasts its end;
            // an exercise transfer outside one does not.
            if (isInSync) {
                syncDone();
            }
        }

        @Override
        public void onExerciseCmdIndoorRunRsp(ExerciseIndoorRunPacket packet) {
            // ExerciseCalculationUtils processes each exercise packet before listeners hear of it;
            // indoor types pass no point list.
            exercise().calcIndoorRunData(packet);
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdOutdoorRunRsp(ExerciseOutdoorRunPacket packet) {
            exercise().calcOutdoorRunData(packet);
            // Outdoor run passes sport info, points and heart rate.
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), packet.getPointBeans(), packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdOutdoorCycleRsp(ExerciseOutdoorCyclePacket packet) {
            exercise().calcOutdoorCycleData(packet);
            // Outdoor cycling passes no sport-info list, only points and heart rate.
            exerciseReceived(packet.getmDataType(), null, packet.getPointBeans(), packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdClimbMountain(ExerciseClimbPacket packet) {
            exercise().calcClimbData(packet);
            // Climbing with GPS passes all three lists.
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), packet.getPointBeans(), packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdWalk(ExerciseWalkPacket packet) {
            exercise().calcWalkData(packet);
            // Walking passes all three lists as well.
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), packet.getPointBeans(), packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdFootball(ExerciseFootballPacket packet) {
            exercise().calcFootballData(packet);
            // Ball sports from here on carry no track, so no point list.
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdBasketball(ExerciseBasketballPacket packet) {
            exercise().calcBasketballData(packet);
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdTennis(ExerciseTennisPacket packet) {
            exercise().calcTennisData(packet);
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdBadminton(ExerciseBadmintonPacket packet) {
            exercise().calcBadmintonData(packet);
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdYoga(ExerciseYogaPacket packet) {
            exercise().calcYogaData(packet);
            // Yoga likewise has no point list.
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdBall(ExerciseBallPacket packet) {
            exercise().calcBallData(packet);
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdRunNoGps(ExerciseRunNoGpsPacket packet) {
            exercise().calcRunNoGps(packet);
            // The no-GPS variants pass only sport info and heart rate.
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdBikeNoGps(ExerciseBikeNoGpsPacket packet) {
            exercise().calcBikeNoGps(packet);
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

        @Override
        public void onExerciseCmdClimbNoGps(ExerciseClimbNoGpsPacket packet) {
            exercise().calcClimbNoGps(packet);
            exerciseReceived(packet.getmDataType(), packet.getSportInfoBeans(), null, packet.getHrpBeans());
        }

    };
}
