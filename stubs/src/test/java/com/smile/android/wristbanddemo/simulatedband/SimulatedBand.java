// Stand-in for the wristband (a BLE device), test scope only: a simulated band on Robolectric's Bluetooth shadows.
package com.smile.android.wristbanddemo.simulatedband;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerKeyPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerPacket;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothGlobalGatt;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.gattlayer.GattLayer;
import com.smile.android.wristbanddemo.standin.AgpsBand;
import com.smile.android.wristbanddemo.transportlayer.TransportLayerPacket;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the wristband (a device), for tests only. It sits on Robolectric's Bluetooth
 * shadows: it answers LE scans with its name, and when the app calls connectGatt for its address
 * it takes the app's GATT callback, connects, offers the band service (plus GAP name, battery,
 * firmware revision, immediate alert and AGPS), reads every write the app makes and answers with
 * notifications from its own thread, like a real device. It speaks the app's own protocol
 * (TransportLayerPacket frames, ApplicationLayerPacket commands): it acknowledges every frame and
 * waits for the app's acknowledgement of its own frames, answers bond and login, the module and
 * notify-switch requests, a sync request with the records handed to it (then forgets them, as a
 * band does), single heart-rate / blood-pressure reads, the alarm list and the memos.
 *
 * API:
 *   SimulatedBand.initialApp(context)          the app singletons DemoApplication starts (for tests
 *                                              run without it)
 *   SimulatedBand band = SimulatedBand.attach(SimulatedBand.ADDRESS)   put a band in range
 *   band.connectAndLogin()                     the app connects and logs in (bonds when no band is
 *                                              stored); true once WristbandManager.isReady()
 *   band.getReceivedCommands()                 every application-layer command the app sent, in order
 *   band.awaitCommand(cmd, key)                waits (5 s) for such a command; null if none came
 *   band.sendToApp(cmd, key, value)            send an application-layer packet to the app
 *   band.addSportRecord / addSleepRecord / addHrpRecord / addBpRecord / setTodaySum /
 *   addExercisePacket(key, bytes)              records to answer the next sync with
 *   band.setHrpValue(v), setBpValue(low, high) what a single read measures
 *   band.setLoginResult(b), setBondResult(b), setModules(keyId, values), setNotifySwitch(bytes),
 *   setBattery(level), setName(name), setFirmwareRevision("app.patch"), setMtu(mtu),
 *   setAdvertising(on), setAckFrames(on)       band behaviour (setAckFrames(false): it stops
 *                                              acknowledging the app's frames)
 *   band.getName(), getAlertLevel(), getAgpsWrites(), sendAgpsControl(bytes)   GATT side channels
 *   band.setAgpsBand(new AgpsBand(maxQueue, payload))   answers the AGPS transfer (standin.AgpsBand)
 *   band.getReceivedFrames(), getReceivedPieces()   raw transport frames / GATT writes of the app
 *   band.disconnect(), isConnected(), detach()
 *   SimulatedBand.waitUntil(condition, ms)     polls (running the main looper) until true
 */
public class SimulatedBand {
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final long WAIT_TIME = 5000;
    private static final long ACK_WAIT_TIME = 2000;
    private static final UUID CCCD = GattLayer.CLIENT_CHARACTERISTIC_CONFIG;

    /** One application-layer command the app sent. */
    public static class Command {
        public final byte commandId;
        public final byte key;
        public final byte[] value;

        Command(byte commandId, byte key, byte[] value) {
            this.commandId = commandId;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "Command{" + commandId + "/" + key + ", " + value.length + " bytes}";
        }
    }

    public interface Condition {
        boolean done();
    }

    private final String mAddress;
    private final BluetoothDevice mDevice;
    private final HandlerThread mThread;
    private final Handler mHandler;

    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private BluetoothGattCharacteristic mRx;
    private BluetoothGattCharacteristic mName;
    private BluetoothGattCharacteristic mBattery;
    private BluetoothGattCharacteristic mFirmware;
    private BluetoothGattCharacteristic mAgpsControl;
    private volatile boolean isConnected;
    private volatile AgpsBand mAgpsBand;

    private final List<Command> mCommands = new CopyOnWriteArrayList<>();
    private final List<byte[]> mFrames = new CopyOnWriteArrayList<>();
    private final List<byte[]> mPieces = new CopyOnWriteArrayList<>();
    private final List<byte[]> mAgpsWrites = new CopyOnWriteArrayList<>();
    private ByteArrayOutputStream mReceiveBuffer;
    private int mReceiveLength;
    private int mSequenceId;
    private final Object mAckLock = new Object();
    private int mAckedSequenceId = -1;

    private final List<byte[]> mSportPackets = new ArrayList<>();
    private final List<byte[]> mSleepPackets = new ArrayList<>();
    private final List<byte[]> mHrpPackets = new ArrayList<>();
    private final List<byte[]> mBpPackets = new ArrayList<>();
    private final List<byte[][]> mExercisePackets = new ArrayList<>();
    private byte[] mTodaySum;
    private byte[] mAlarms;
    private final List<byte[]> mMemos = new ArrayList<>();

    private volatile String mNameValue = "SimBand";
    private volatile int mBatteryLevel = 80;
    private volatile String mFirmwareRevision = "3.2";
    private volatile int mMtu = 23;
    private volatile byte mBondResult = ApplicationLayer.BOND_RSP_SUCCESS;
    private volatile byte mLoginResult = ApplicationLayer.LOGIN_RSP_SUCCESS;
    private volatile byte mModuleKeyId = 0x34;
    private volatile byte[] mModuleValues = {4, (byte) 0xFF, 0x0F};
    private volatile byte[] mNotifySwitch = {ApplicationLayer.NOTIFY_SWITCH_SETTING_VERSION_1};
    private volatile int mHrpValue = 72;
    private volatile int mBpLow = 76;
    private volatile int mBpHigh = 118;
    private volatile int mAlertLevel = -1;
    private volatile boolean isAdvertising = true;
    private volatile boolean isScanAnswered = true;
    private volatile boolean isAckFrames = true;

    // ---------------------------------------------------------------- setup

    /**
     * Starts what DemoApplication starts for the band link (database, module analysis,
     * WristbandManager, auto-connect), for tests run without DemoApplication.
     */
    public static void initialApp(Application context) {
        GlobalGreenDAO.initial(context);
        FunctionModuleAnalysis.initial(context);
        WristbandManager.initial(context);
        BluetoothScanAutoConnected.initial(context);
    }

    /**
     * Puts a band with this address in range of the phone (Bluetooth on, permissions granted).
     */
    public static SimulatedBand attach(String address) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothGlobalGatt.getInstance().initialize();
        return new SimulatedBand(address, adapter.getRemoteDevice(address));
    }

    private SimulatedBand(String address, BluetoothDevice device) {
        mAddress = address;
        mDevice = device;
        shadowOf(device).setName(mNameValue);
        mThread = new HandlerThread("SimulatedBand");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                onConnect(gatt);
            }
        });
        mAdvertiseThread.setDaemon(true);
        mAdvertiseThread.start();
    }

    public void detach() {
        disconnect();
        isAdvertising = false;
        mThread.quitSafely();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    // ---------------------------------------------------------------- behaviour

    public void setName(String name) {
        mNameValue = name;
        shadowOf(mDevice).setName(name);
        setValues();
    }

    // what the readable characteristics hold
    private void setValues() {
        if (mName != null) {
            mName.setValue(mNameValue.getBytes(Charset.forName("UTF-8")));
            mBattery.setValue(new byte[]{(byte) mBatteryLevel});
            mFirmware.setValue(mFirmwareRevision.getBytes(Charset.forName("UTF-8")));
        }
    }

    public String getName() {
        return mNameValue;
    }

    public void setBattery(int level) {
        mBatteryLevel = level;
        setValues();
    }

    public void setFirmwareRevision(String revision) {
        mFirmwareRevision = revision;
        setValues();
    }

    public void setMtu(int mtu) {
        mMtu = mtu;
    }

    public void setBondResult(byte result) {
        mBondResult = result;
    }

    public void setLoginResult(byte result) {
        mLoginResult = result;
    }

    public void setModules(byte keyId, byte[] values) {
        mModuleKeyId = keyId;
        mModuleValues = values;
    }

    public void setNotifySwitch(byte[] notifySwitch) {
        mNotifySwitch = notifySwitch;
    }

    public void setHrpValue(int value) {
        mHrpValue = value;
    }

    public void setBpValue(int low, int high) {
        mBpLow = low;
        mBpHigh = high;
    }

    public void setAdvertising(boolean advertising) {
        isScanAnswered = advertising;
    }

    public void setAckFrames(boolean ack) {
        isAckFrames = ack;
    }

    public int getAlertLevel() {
        return mAlertLevel;
    }

    public List<byte[]> getAgpsWrites() {
        return mAgpsWrites;
    }

    /** The band's AGPS receiver, which answers the AGPS control frames (none: no answers). */
    public void setAgpsBand(AgpsBand agpsBand) {
        mAgpsBand = agpsBand;
    }

    public boolean isConnected() {
        return isConnected;
    }

    // ---------------------------------------------------------------- records for a sync

    private static byte[] date(int year, int month, int day) {
        return new byte[]{(byte) (((year - 2000) << 1) | (month >> 3)), (byte) ((month << 5) | day)};
    }

    // one packet per record: the date header, a count of 1, the item
    private static byte[] dayPacket(int year, int month, int day, byte[] item) {
        byte[] date = date(year, month, day);
        byte[] data = new byte[3 + item.length];
        data[0] = date[0];
        data[1] = date[1];
        data[2] = 1;
        System.arraycopy(item, 0, data, 3, item.length);
        return data;
    }

    /** offset: quarter hour of the day (0..95); distance in m, calories in cal. */
    public synchronized void addSportRecord(int year, int month, int day, int offset, int mode, int steps,
                                            int activeTime, int calory, int distance) {
        mSportPackets.add(dayPacket(year, month, day, new byte[]{(byte) offset, (byte) mode, (byte) activeTime,
                (byte) (steps >> 8), (byte) steps, (byte) (distance >> 8), (byte) distance,
                (byte) (calory >> 16), (byte) (calory >> 8), (byte) calory}));
    }

    /** minutes: minute of the day the mode starts; mode: ApplicationLayer.SLEEP_MODE_*. */
    public synchronized void addSleepRecord(int year, int month, int day, int minutes, int mode) {
        mSleepPackets.add(dayPacket(year, month, day, new byte[]{(byte) (minutes >> 8), (byte) minutes, 0, (byte) mode}));
    }

    public synchronized void addHrpRecord(int year, int month, int day, int minutes, int value) {
        mHrpPackets.add(dayPacket(year, month, day, new byte[]{(byte) (minutes >> 8), (byte) minutes, 0, (byte) value}));
    }

    public synchronized void addBpRecord(int year, int month, int day, int minutes, int low, int high) {
        mBpPackets.add(dayPacket(year, month, day, new byte[]{(byte) (minutes >> 8), (byte) minutes, (byte) low, (byte) high}));
    }

    /** The day's totals sent with the end of the history sync. */
    public synchronized void setTodaySum(int year, int month, int day, int steps, int distance, int calory) {
        byte[] date = date(year, month, day);
        mTodaySum = new byte[]{date[0], date[1], (byte) (steps >> 24), (byte) (steps >> 16), (byte) (steps >> 8),
                (byte) steps, (byte) (distance >> 24), (byte) (distance >> 16), (byte) (distance >> 8),
                (byte) distance, (byte) (calory >> 24), (byte) (calory >> 16), (byte) (calory >> 8), (byte) calory};
    }

    /** One raw exercise packet (as the Exercise*Packet classes parse) for key KEY_EXERCISE_DATA_*. */
    public synchronized void addExercisePacket(byte key, byte[] packet) {
        mExercisePackets.add(new byte[][]{{key}, packet});
    }

    // ---------------------------------------------------------------- what the app sent

    public List<Command> getReceivedCommands() {
        return mCommands;
    }

    public List<byte[]> getReceivedFrames() {
        return mFrames;
    }

    public List<byte[]> getReceivedPieces() {
        return mPieces;
    }

    public Command awaitCommand(final byte commandId, final byte key) {
        final Command[] found = new Command[1];
        waitUntil(new Condition() {
            @Override
            public boolean done() {
                for (Command command : mCommands) {
                    if (command.commandId == commandId && command.key == key) {
                        found[0] = command;
                        return true;
                    }
                }
                return false;
            }
        }, WAIT_TIME);
        return found[0];
    }

    /**
     * Polls every 10 ms until condition holds or timeout ms pass; on the main thread it runs the
     * main looper between polls, so posted UI work goes on.
     */
    public static boolean waitUntil(Condition condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowLooper.idleMainLooper();
            }
            if (condition.done()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * The app connects to this band and logs in (bonding first when no band is stored).
     */
    public boolean connectAndLogin() {
        BluetoothScanAutoConnected.getInstance().connectWristbandDevice(mDevice);
        waitUntil(new Condition() {
            @Override
            public boolean done() {
                return !BluetoothScanAutoConnected.getInstance().isInLogin();
            }
        }, 3 * WAIT_TIME);
        // ready once no command is in flight
        return WristbandManager.getInstance().isConnect() && waitUntil(new Condition() {
            @Override
            public boolean done() {
                return WristbandManager.getInstance().isReady();
            }
        }, WAIT_TIME);
    }

    // ---------------------------------------------------------------- GATT

    // a plain thread: Robolectric's clock does not move by itself, so a delayed post would never run
    private final Thread mAdvertiseThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (isAdvertising) {
                advertise();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }, "SimulatedBandAdvertising");

    // the advertising record: flags, then the complete local name
    private void advertise() {
        if (!isScanAnswered || isConnected) {
            return;
        }
        byte[] name = mNameValue.getBytes(Charset.forName("UTF-8"));
        // The advertising record is built at whatever length the name needs and is never cut to
        // the 31 bytes that a legacy BLE advertisement can carry on real hardware. A long name
        // therefore reaches the app whole in this stub, while a real advertiser would have to
        // shorten or drop it.
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Every scan result carries a fixed RSSI of -60. A real Android LE scan reports the
            // signal strength it actually measures, and that value changes with distance and
            // surroundings.
            callback.onLeScan(mDevice, -60, record);
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties,
                                                               boolean notify) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notify) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private void onConnect(final BluetoothGatt gatt) {
        mGatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        mAppCallback = shadow.getGattCallback();
        shadow.setGattCallback(mBandSideCallback);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

        BluetoothGattService band = new BluetoothGattService(GattLayer.BAND_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(band, GattLayer.BAND_TX_CHARACTERISTIC_UUID, write, false);
        mRx = characteristic(band, GattLayer.BAND_RX_CHARACTERISTIC_UUID, notify, true);
        BluetoothGattService gap = new BluetoothGattService(GattLayer.GAP_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mName = characteristic(gap, GattLayer.DEVICE_NAME_UUID, read | write, false);
        BluetoothGattService battery = new BluetoothGattService(WristbandManager.BATTERY_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mBattery = characteristic(battery, WristbandManager.BATTERY_LEVEL_UUID, read | notify, true);
        BluetoothGattService info = new BluetoothGattService(WristbandManager.DEVICE_INFO_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mFirmware = characteristic(info, WristbandManager.FIRMWARE_REVISION_UUID, read, false);
        BluetoothGattService alert = new BluetoothGattService(WristbandManager.IMMEDIATE_ALERT_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(alert, WristbandManager.ALERT_LEVEL_UUID, write, false);
        BluetoothGattService agps = new BluetoothGattService(WristbandManager.AGPS_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mAgpsControl = characteristic(agps, WristbandManager.AGPS_CONTROL_UUID, write | notify, true);
        characteristic(agps, WristbandManager.AGPS_DATA_UUID, write | notify, true);
        for (BluetoothGattService service : new BluetoothGattService[]{band, gap, battery, info, alert, agps}) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & notify) != 0) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
        }
        setValues();
        mReceiveBuffer = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                gatt.connect();
            }
        });
    }

    /**
     * Drops the link from the band's side.
     */
    public void disconnect() {
        final BluetoothGatt gatt = mGatt;
        if (gatt == null || !isConnected) {
            return;
        }
        isConnected = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    private void notifyApp(final BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        mAppCallback.onCharacteristicChanged(mGatt, characteristic);
    }

    public void sendAgpsControl(final byte[] value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyApp(mAgpsControl, value);
            }
        });
    }

    // what the shadow calls: reads the app's writes, then hands every event on to the app
    private final BluetoothGattCallback mBandSideCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            isConnected = newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED;
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mAppCallback.onMtuChanged(gatt, Math.min(mtu, mMtu), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mAppCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            if (GattLayer.BAND_TX_CHARACTERISTIC_UUID.equals(uuid)) {
                onAppPiece(value);
            } else if (GattLayer.DEVICE_NAME_UUID.equals(uuid)) {
                setName(new String(value, Charset.forName("UTF-8")));
            } else if (WristbandManager.ALERT_LEVEL_UUID.equals(uuid)) {
                mAlertLevel = value[0];
            } else if (WristbandManager.AGPS_CONTROL_UUID.equals(uuid) || WristbandManager.AGPS_DATA_UUID.equals(uuid)) {
                mAgpsWrites.add(value);
                AgpsBand agpsBand = mAgpsBand;
                if (agpsBand != null && WristbandManager.AGPS_CONTROL_UUID.equals(uuid)) {
                    sendAgpsControl(agpsBand.onControl(value));
                } else if (agpsBand != null) {
                    agpsBand.onData(value);
                }
            }
            mAppCallback.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    // ---------------------------------------------------------------- transport

    // runs on the app's writing thread: acknowledgements are taken at once, frames on the band thread
    private synchronized void onAppPiece(byte[] piece) {
        mPieces.add(piece);
        if (mReceiveBuffer == null) {
            TransportLayerPacket header = new TransportLayerPacket();
            if (!header.parseHeader(piece)) {
                return;
            }
            if (header.isAck()) {
                synchronized (mAckLock) {
                    mAckedSequenceId = header.getSequenceId();
                    mAckLock.notifyAll();
                }
                return;
            }
            mReceiveBuffer = new ByteArrayOutputStream();
            mReceiveLength = TransportLayerPacket.HEADER_LENGTH + header.getLength();
        }
        mReceiveBuffer.write(piece, 0, piece.length);
        if (mReceiveBuffer.size() < mReceiveLength) {
            return;
        }
        final byte[] frame = mReceiveBuffer.toByteArray();
        mReceiveBuffer = null;
        mFrames.add(frame);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onAppFrame(frame);
            }
        });
    }

    private void onAppFrame(byte[] frame) {
        TransportLayerPacket header = new TransportLayerPacket();
        header.parseHeader(frame);
        boolean valid = header.checkPayload(frame);
        if (isAckFrames) {
            notifyApp(mRx, TransportLayerPacket.prepareAckPacket(header.getSequenceId(), !valid));
        }
        if (!valid || !isAckFrames) {
            return;
        }
        byte[] payload = new byte[header.getLength()];
        System.arraycopy(frame, TransportLayerPacket.HEADER_LENGTH, payload, 0, payload.length);
        ApplicationLayerPacket packet = new ApplicationLayerPacket();
        packet.parseData(payload);
        for (ApplicationLayerKeyPacket key : packet.getKeyPacketArrays()) {
            Command command = new Command(packet.getCommandId(), key.getKey(), key.getKeyData());
            mCommands.add(command);
            answer(command);
        }
    }

    /**
     * Sends one application-layer packet to the app (from the band's thread).
     */
    public void sendToApp(final byte commandId, final byte key, final byte[] value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                send(commandId, key, value);
            }
        });
    }

    // on the band thread: frame, cut to the link size, wait for the app's acknowledgement (resend once)
    private boolean send(byte commandId, byte key, byte[] value) {
        byte[] frame = TransportLayerPacket.prepareDataPacket(
                ApplicationLayerPacket.preparePacket(commandId, ApplicationLayerKeyPacket.preparePacket(key, value)), mSequenceId);
        int sequenceId = mSequenceId;
        mSequenceId = (mSequenceId + 1) & 0xFFFF;
        int length = mMtu - 3;
        for (int time = 0; time < 2 && isConnected; time++) {
            for (int index = 0; index < frame.length; index += length) {
                byte[] piece = new byte[Math.min(length, frame.length - index)];
                System.arraycopy(frame, index, piece, 0, piece.length);
                notifyApp(mRx, piece);
            }
            synchronized (mAckLock) {
                long end = System.currentTimeMillis() + ACK_WAIT_TIME;
                long left;
                while (mAckedSequenceId != sequenceId && (left = end - System.currentTimeMillis()) > 0) {
                    try {
                        mAckLock.wait(left);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
                if (mAckedSequenceId == sequenceId) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- protocol

    private void answer(Command command) {
        byte[] value = command.value;
        switch (command.commandId) {
            case ApplicationLayer.CMD_BOND_REG:
                if (command.key == ApplicationLayer.KEY_BOND_REQ) {
                    send(ApplicationLayer.CMD_BOND_REG, ApplicationLayer.KEY_BOND_RSP, new byte[]{mBondResult});
                } else if (command.key == ApplicationLayer.KEY_LOGIN_REQ) {
                    send(ApplicationLayer.CMD_BOND_REG, ApplicationLayer.KEY_LOGIN_RSP, new byte[]{mLoginResult});
                } else if (command.key == ApplicationLayer.KEY_UNBOND) {
                    disconnect();
                }
                break;
            case ApplicationLayer.CMD_SETTING:
                if (command.key == ApplicationLayer.KEY_SETTING_MODULE) {
                    send(ApplicationLayer.CMD_DUMP_STACK, mModuleKeyId, mModuleValues);
                } else if (command.key == ApplicationLayer.KEY_SETTING_NOTIFY_SWITCH_REQ) {
                    send(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_NOTIFY_SWITCH_RSP, mNotifySwitch);
                } else if (command.key == ApplicationLayer.KEY_SETTING_ALARM) {
                    mAlarms = value;
                } else if (command.key == ApplicationLayer.KEY_SETTING_GET_ALARM_LIST_REQ) {
                    send(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_GET_ALARM_LIST_RSP,
                            mAlarms == null ? new byte[0] : mAlarms);
                } else if (command.key == ApplicationLayer.KEY_SETTING_MEMORANDUM) {
                    synchronized (this) {
                        mMemos.add(value);
                    }
                } else if (command.key == ApplicationLayer.KEY_SETTING_MEMORANDUM_REQ) {
                    send(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_MEMORANDUM_RSP_BEGIN, null);
                    for (byte[] memo : snapshot(mMemos, false)) {
                        send(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_MEMORANDUM_RSP_DATA, memo);
                    }
                    send(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_MEMORANDUM_RSP_END, null);
                }
                break;
            case ApplicationLayer.CMD_SPORTS_DATA:
                answerSports(command.key, value);
                break;
            case ApplicationLayer.CMD_EXERCISE:
                if (command.key == ApplicationLayer.KEY_EXERCISE_DATA_REQ) {
                    send(ApplicationLayer.CMD_EXERCISE, ApplicationLayer.KEY_EXERCISE_DATA_SYNC_BEG, null);
                    List<byte[][]> packets;
                    synchronized (this) {
                        packets = new ArrayList<>(mExercisePackets);
                        mExercisePackets.clear();
                    }
                    for (byte[][] packet : packets) {
                        send(ApplicationLayer.CMD_EXERCISE, packet[0][0], packet[1]);
                    }
                    send(ApplicationLayer.CMD_EXERCISE, ApplicationLayer.KEY_EXERCISE_DATA_SYNC_END, null);
                }
                break;
            default:
                break;
        }
    }

    private synchronized List<byte[]> snapshot(List<byte[]> list, boolean clear) {
        List<byte[]> copy = new ArrayList<>(list);
        if (clear) {
            list.clear();
        }
        return copy;
    }

    private void answerSports(byte key, byte[] value) {
        Calendar now = Calendar.getInstance();
        byte[] today = date(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        boolean enable = value.length > 0 && value[0] == 1;
        if (key == ApplicationLayer.KEY_SPORTS_REQ) {
            send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_HIS_SYNC_BEG, null);
            for (byte[] packet : snapshot(mSportPackets, true)) {
                send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_RUNNIG_RSP, packet);
            }
            for (byte[] packet : snapshot(mSleepPackets, true)) {
                send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_SLEEP_RSP, packet);
            }
            for (byte[] packet : snapshot(mHrpPackets, true)) {
                send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_HRP_DATA_RSP, packet);
            }
            for (byte[] packet : snapshot(mBpPackets, true)) {
                send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_BP_DATA_RSP, packet);
            }
            byte[] sum;
            synchronized (this) {
                sum = mTodaySum;
                mTodaySum = null;
            }
            send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_HIS_SYNC_END, sum);
        } else if (key == ApplicationLayer.KEY_SPORTS_HRP_SINGLE_REQ && enable) {
            send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_HRP_DATA_RSP, new byte[]{today[0], today[1], 1,
                    (byte) (minutes >> 8), (byte) minutes, (byte) now.get(Calendar.SECOND), (byte) mHrpValue});
        } else if (key == ApplicationLayer.KEY_SPORTS_BP_SINGLE_REQ && enable) {
            send(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_BP_DATA_RSP, new byte[]{today[0], today[1], 1,
                    (byte) (minutes >> 8), (byte) minutes, (byte) mBpLow, (byte) mBpHigh});
        }
    }
}
