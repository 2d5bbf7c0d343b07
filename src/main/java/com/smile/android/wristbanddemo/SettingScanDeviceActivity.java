/*
 * Lists nearby wristbands found by the background LE scanner next to the one wristband that is
 * bonded or connected, and lets the user connect to one or remove the bond. Scan results arrive
 * through mBackgroundScanCallback and are moved onto the UI thread before they are merged into
 * DeviceListAdapter. Link events arrive through mWristbandManagerCallback and refresh the header
 * and battery display through initialUI. Removing the bond from a connected band first runs a data
 * sync: startSync sets isInSync, SyncDataReceiver ends it and offers forceRemoveBond, and a
 * disconnect or error ends it through cancelSync. While a bonded address is stored in
 * SPWristbandConfigInfo, scan results are dropped and tapping a row with a different address is
 * refused.
 */
package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothGlobalGatt;
import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.utility.DeviceListAdapter;
import com.smile.android.wristbanddemo.utility.ExtendedBluetoothDevice;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.RefreshableScanView;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.SpecScanRecord;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;
import com.smile.android.wristbanddemo.view.SwipeMenu;
import com.smile.android.wristbanddemo.view.SwipeMenuCreator;
import com.smile.android.wristbanddemo.view.SwipeMenuItem;
import com.smile.android.wristbanddemo.view.SwipeMenuListView;

import java.util.Calendar;

/**
 * Implements DeviceListAdapter.DeviceListCallback so the adapter can call removeBond on this
 * activity for a row.
 */
public class SettingScanDeviceActivity extends SwipeBackActivity implements  DeviceListAdapter.DeviceListCallback{
    private static final String TAG = "ScanDeviceActivity";
    /**
     * Compile-time constant set to true, so every debug log gated by D is emitted.
     */
    private static final boolean D = true;

    /**
     * Set to whichever row the user last tapped. It is assigned before the null check, so it can
     * hold null. Being public static, it can be read without a reference to this activity.
     */
    public static BluetoothDevice mBluetoothDevice;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set true when forceRemoveBond starts removing a connected band. Set false when a tap starts
     * a connection. Public static so other classes can read it.
     */
    public static boolean removeBondFlag;

    private ImageView mivScanBack;
    private TextView mtvScanInfo;
    private String mFormatConnectDevice;
    private ImageView mivScanIcon;
    private RelativeLayout mrlScanInfo;
    private ProgressBar mprgBar;
    private RefreshableScanView refreshableView;
    private SwipeMenuListView mList;
    private DeviceListAdapter mAdapter;
    /**
     * Remembered when a tap happens while Bluetooth is off, so onActivityResult can connect to
     * that device once the user enables Bluetooth.
     */
    private BluetoothDevice clickedDevice;
    private Toast mToast;
    private GlobalGreenDAO mGlobalGreenDAO;

    /**
     * Holds the last battery level shown, or -1 before any read. The battery callbacks redraw only
     * when a new value differs: with 80 stored, a reading of 80 does nothing, while 75 stores 75
     * and refreshes the list.
     */
    private int mLastBattery = -1;

    private BluetoothAdapter mBluetoothAdapter;
    private WristbandManager mWristbandManager;
    BluetoothGlobalGatt mGlobalGatt;
    private HighLightView mHighLightView;

    /**
     * True from the moment forceRemoveBond sends the removal to a connected band until the next
     * disconnect, which then dismisses the removal progress dialog.
     */
    private boolean isInRemoveBond = false;

    /**
     * The adapter is resolved in three steps: take the shared GATT's adapter; if it is absent,
     * initialize the shared GATT and take its adapter again; if that fails, fall back to the
     * system BluetoothManager. mBluetoothAdapter can still end up null, and later methods check
     * for that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_scan_devices);
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        mWristbandManager = WristbandManager.getInstance();
        mGlobalGatt = BluetoothGlobalGatt.getInstance();

        mBluetoothAdapter = mGlobalGatt.getBluetoothAdapter();
        if (mBluetoothAdapter == null){
            Log.e(TAG, "May be something error!");
            if (!mGlobalGatt.initialize()) {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    Log.e(TAG, "Unable to initialize BluetoothManager.");
                } else {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                    if (mBluetoothAdapter == null) {
                        Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                    }
                }
            } else {
                mBluetoothAdapter = mGlobalGatt.getBluetoothAdapter();
            }
        }

        // Built before showGuide, which draws its overlay.
        mHighLightView = new HighLightView(this);

        // finish only schedules the activity to close, so the setup below still runs on a device
        // without LE support.
        if (!ensureBLEExists()) {
            finish();
        }
        // Order matters: setUI binds the views and creates mAdapter before initialUI fills the
        // adapter and before showGuide targets mrlScanInfo.
        setUI();
        initialStringFormat();
        initialUI();
        registerSyncDataBroadcast();
        showGuide(mrlScanInfo, R.string.pull_to_scan);
    }

    /**
     * Stops auto-connect first so the background scanner does not reconnect the band during
     * removal. When connected, it resets the BST value to 0 and starts a sync; only the sync's
     * success broadcast offers the actual removal. When disconnected, it asks for confirmation
     * straight away and removes the bond locally.
     */
    @Override
    public void removeBond(int position) {
        BluetoothScanAutoConnected.getInstance().stopAutoConnect();
        if (mWristbandManager.isConnect()) {
            SPWristbandConfigInfo.setBST(this, 0);
            startSync();
        } else {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.settings_remove_bond).setMessage(R.string.settings_remove_bond_tip).setPositiveButton(R.string.common_sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Marks module information to be requested again, then removes
                                    // the bond and clears the in-login flag so the scanner can log
                                    // in to a new band later.
                                    FunctionModuleManager.setIsRequestModule(SettingScanDeviceActivity.this, true);
                                    forceRemoveBond();
                                    BluetoothScanAutoConnected.getInstance().setIsInLogin(false);
                                }
                            });
                        }
                    }
            ).setNegativeButton(R.string.common_cancle, null).show();
        }
    }

    /**
     * Returns false whatever canDrag is, so this activity declines every touch interception that
     * SwipeBackActivity offers.
     */
    @Override
    protected boolean onInterceptTouchEvent(boolean canDrag) {
        return false;
    }

    /**
     * Stamped with the wall-clock time at the end of each forceRemoveBond.
     */
    private long removeBondTime = 0;

    /**
     * Queries the package manager for the LE feature and shows a toast before returning false when
     * the feature is missing.
     */
    private boolean ensureBLEExists() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.bluetooth_not_support_ble);
            return false;
        }
        return true;
    }

    /**
     * Sets the header to one of three states: connected; disconnected with a stored bond, which
     * shows the reconnect hint; or no bond, which shows the pull-to-scan hint. It then re-adds the
     * bonded or connected row. Callers usually clear the adapter first, so the list is rebuilt
     * from the current state each time.
     */
    private void initialUI() {
        Log.d(TAG, "initialUI");
        if (!mWristbandManager.isConnect()) {
            if (SPWristbandConfigInfo.getBondedDevice(this) != null) {
                mtvScanInfo.setText(getResources().getString(R.string.disconnect_reconnect_it_with_toast));
            } else {
                mtvScanInfo.setText(getResources().getString(R.string.pull_to_scan));
            }
            mivScanIcon.setImageResource(R.mipmap.bg_connect_failure);
        } else {
            mtvScanInfo.setText(getResources().getString(R.string.connected_with_toast));
            mivScanIcon.setImageResource(R.mipmap.bg_connect_succeed);
        }
        addConnectedAndBondDevices();
    }

    private void initialStringFormat() {
        mFormatConnectDevice = getResources().getString(R.string.connect_with_device_name);
    }

    /**
     * The connected branch builds the row from the manager's live address and marks it as both
     * flags true. The disconnected branch builds it from the stored bond address with the last
     * flag false. Without an adapter, nothing is added.
     */
    private void addConnectedAndBondDevices() {
        if (mBluetoothAdapter == null) {
            Log.d(TAG, "addConnectedAndBondDevices: mBluetoothAdapter == NULL");
            return;
        }

        if (mWristbandManager.isConnect()) {
            Log.d(TAG, "addConnectedAndBondDevices: mWristbandManager.getBluetoothAddress(): " + mWristbandManager.getBluetoothAddress());
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mWristbandManager.getBluetoothAddress());
            // isReady is checked before the thread starts and again inside it, because the manager
            // can become busy or log out before the thread runs.
            if (mWristbandManager.isReady()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWristbandManager.isReady()) {
                            // The cached level is stored before a fresh read is requested, so
                            // onBatteryRead redraws only if the new reading differs from it.
                            mLastBattery = mWristbandManager.getBatteryLevel();
                            mWristbandManager.readBatteryLevel();
                        } else {
                            Log.w(TAG, "Not login or is in sending command, maybe something wrong!");
                        }
                    }
                }).start();
            }

            // Prefers the name saved under the device address, which comes from advertising data
            // or onNameRead, and falls back to the system's Bluetooth name when none is saved.
            String name = SPWristbandConfigInfo.getInfoKeyValue(this, device.getAddress());
            if (TextUtils.isEmpty(name)) name = device.getName();
            // Registered here so that name, battery and connection events for the connected band
            // reach this screen.
            mWristbandManager.registerCallback(mWristbandManagerCallback);
            mAdapter.addBondedDevice(new ExtendedBluetoothDevice(device, name, -1000, true, true));
        } else {
            String addr = SPWristbandConfigInfo.getBondedDevice(this);
            if (addr != null) {
                Log.d(TAG, "addConnectedAndBondDevices: addr: " + addr);
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addr);
                String name = null;
                if (device != null) {
                    name = SPWristbandConfigInfo.getInfoKeyValue(this, device.getAddress());
                }
                String userName = TextUtils.isEmpty(name) ? device.getName() : name;
                Log.d(TAG, "name: " + name + ", userName: " + userName);
                if (device != null) {
                    mAdapter.addBondedDevice(new ExtendedBluetoothDevice(device, userName, -1000, true, false));
                }
            }

        }
    }

    /**
     * Posts to the UI thread because scan callbacks may run elsewhere and the adapter backs a list
     * view. This overload labels the row with the system's Bluetooth name. Both of the scanned-row
     * flags are false, which sets these rows apart from the bonded row.
     */
    private void addScannedDevice(final BluetoothDevice device, final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = device.getName();
                mAdapter.addOrUpdateDevice(new ExtendedBluetoothDevice(device, name, rssi, false, false));
            }
        });
    }

    /**
     * Same as the overload above, but uses a name the caller parsed from the scan record.
     */
    private void addScannedDevice(final BluetoothDevice device, final String name, final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addOrUpdateDevice(new ExtendedBluetoothDevice(device, name, rssi, false, false));
            }
        });
    }

    /**
     * Taps are debounced against the last accepted tap. For example, after a tap is accepted at
     * 1000 ms, a tap at 1300 ms is dropped because 300 is not more than 500. A tap at 1600 ms
     * passes and becomes the new reference.
     */
    AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0 ;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long curTime = Calendar.getInstance().getTimeInMillis();
            if ( curTime - lastClickTime > MIN_CLICK_DELAY_TIME){
                lastClickTime = curTime;
            }else {
                return;
            }

            String bondDevice = SPWristbandConfigInfo.getBondedDevice(SettingScanDeviceActivity.this);

            // Tapping the row that is already connected does nothing.
            if (mAdapter.getConnectState(position))
                return;
            // With a bond stored, only the bonded address may be tapped to reconnect; any other
            // address is refused with a toast.
            if (bondDevice != null) {
                if (!mAdapter.getDevice(position).getAddress().equals(bondDevice)) {
                    Log.w(TAG, "Is bonded, if you want bond another one, please unpair first.");
                    showToast(R.string.bonded_unpair_first);
                    return;
                } else {
                    Log.d(TAG, "Reconnect to the same band");
                }
            }

            BluetoothDevice device = mAdapter.getDevice(position);
            mBluetoothDevice = device;
            if (device == null) return;

            if (D) Log.i(TAG, "select a device, the name is " + device.getName() + ", addr is " + device.getAddress());

            if (D) {
                if (mWristbandManager.getBluetoothAddress() != null) {
                    Log.e(TAG, "mWristbandManager.getBluetoothAddress() = " + mWristbandManager.getBluetoothAddress() + ",device.getAddress() = " + device.getAddress());
                }
            }
            // If the manager still holds a different address, its link is closed before a
            // connection to the new device starts.
            if (mWristbandManager.getBluetoothAddress() != null && !mWristbandManager.getBluetoothAddress().equals(device.getAddress())) {
                Log.i(TAG,"和WristbandManager 的地址不一致,需要关一下");
                mWristbandManager.close();
            }
            // With Bluetooth off, the device is remembered and the user is asked to enable it;
            // onActivityResult then completes the connection.
            if (!mBluetoothAdapter.isEnabled()) {
                clickedDevice = device;
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                // The connection goes through the background scanner's connect routine rather than
                // the manager directly.
                BluetoothScanAutoConnected.getInstance().connectWristbandDevice(device);
                removeBondFlag = false;
            }
        }
    };

    BluetoothScanAutoConnected.BackgroundScanCallback mBackgroundScanCallback = new BluetoothScanAutoConnected.BackgroundScanCallback() {
        @Override
        public void onWristbandDeviceFind(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // While a bond is stored, scan results are dropped entirely, so the list only ever
            // offers new devices when nothing is bonded.
            String bondedAddr = SPWristbandConfigInfo.getBondedDevice(SettingScanDeviceActivity.this);
            if (bondedAddr != null) {
                Log.i(TAG, "No need to show device.");
                return;
            }
            SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-empty advertised name is saved under the device's address before it
                    // labels the row, so later lookups by address, such as in
                    // addConnectedAndBondDevices, find it.
                    SpecScanRecord sRecord = SpecScanRecord.parseFromBytes(scanRecord);
                    if (!TextUtils.isEmpty(sRecord.getDeviceName())) {
                        SPWristbandConfigInfo.setInfoKeyValue(getApplication(), device.getAddress(), sRecord.getDeviceName());
                        addScannedDevice(device, sRecord.getDeviceName(), rssi);
                    } else {
                        addScannedDevice(device, rssi);
                    }
                }
            });
        }

        @Override
        public void onLeScanEnable(boolean enable) {
            Log.d(TAG, "onLeScanEnable, enable: " + enable);
            if (enable) {
                SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mprgBar.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshableView.finishRefreshing();
                        mprgBar.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onWristbandLoginStateChange(boolean state) {
            SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null)
                        mAdapter.clearDevices();
                    initialUI();
                }
            });
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        }

        @Override
        public void onShowPromptDialog(boolean state, String message) {
            super.onShowPromptDialog(state, message);
            if (state){
                final String hintMsg = message;
                SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().showProgressBar(SettingScanDeviceActivity.this, hintMsg, new ProgressDialogUtils.ProgressBarSupperCallback() {
                            @Override
                            public void onSupperTimeout() {
                                super.onSupperTimeout();
                                Log.w(TAG, "Wait Progress Timeout");
                                showToast(R.string.progress_bar_timeout);
                                mWristbandManager.close();
                                BluetoothScanAutoConnected.getInstance().setIsInLogin(false);
                                ProgressDialogUtils.getInstance().cancelProgressBar();
                            }
                        });
                    }
                });
            }else {
                SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                    }
                });
            }
        }
    };

    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(boolean state) {
            Log.d(TAG, "onConnectionStateChange, status: "+ state);
            // The failure toast is shown before cancelSync because cancelSync clears isInSync.
            // After the disconnect, a pending removal's progress dialog is closed and
            // isInRemoveBond is reset on the UI thread.
            if (!state) {
                if (isInSync) {
                    showToast(R.string.syncing_data_fail);
                }
                cancelSync();

                if (isInRemoveBond) {
                    SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                            isInRemoveBond = false;
                        }
                    });
                }
            }
        }

        @Override
        public void onNameRead(final String name) {
            Log.d(TAG, "onNameRead");
            if (mWristbandManager.isConnect()) {
                Log.d(TAG, "onNameRead, name: " + name);
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mWristbandManager.getBluetoothAddress());
                SPWristbandConfigInfo.setInfoKeyValue(SettingScanDeviceActivity.this, device.getAddress(), name);
                SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addBondedDevice(new ExtendedBluetoothDevice(device, name, -1000, true, true));
                    }
                });
            }
        }

        @Override
        public void onBatteryRead(final int value) {
            Log.d(TAG, "onBatteryRead, mLastBattery: " + mLastBattery + ", value: " + value);
            if (mLastBattery != value) {
                SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLastBattery = value;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mWristbandManager.isReady()) {
                        mWristbandManager.getDeviceName();
                    } else {
                        Log.w(TAG, "onNameRead, is in sending command!");
                    }
                }
            }).start();
        }

        @Override
        public void onBatteryChange(final int value) {
            super.onBatteryChange(value);
            Log.d(TAG,"onBatteryChange,value = " + value);
            if (mLastBattery != value) {
                SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLastBattery = value;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(int error) {
            Log.d(TAG, "onError, error: " + error);
            if (isInSync) {
                showToast(R.string.syncing_data_fail);
            }
            cancelSync();
        }
    };

    /**
     * True from startSync until cancelSync. It decides whether the success broadcast offers
     * removal, and it is read from callback threads as well as the UI thread.
     */
    private boolean isInSync = false;

    private void setUI() {
        mtvScanInfo = (TextView) findViewById(R.id.tvScanInfo);
        mivScanIcon = (ImageView) findViewById(R.id.ivScanIcon);
        mrlScanInfo = (RelativeLayout) findViewById(R.id.rlScanInfo);
        mivScanBack = (ImageView) findViewById(R.id.ivScanBack);
        mivScanBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshableView = (RefreshableScanView) findViewById(R.id.refreshable_view);
            // Each pull clears the list and rebuilds it. With a bond stored, it shows a toast and
            // stops the refresh at once instead of scanning. Otherwise it forces a scan, whose end
            // stops the refresh through onLeScanEnable(false).
            refreshableView.setOnRefreshListener(new RefreshableScanView.PullToRefreshListener() {
                @Override
                public void onRefresh() {
                    SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null)
                                mAdapter.clearDevices();
                            initialUI();
                            if (SPWristbandConfigInfo.getBondedDevice(SettingScanDeviceActivity.this) != null) {
                                showToast(R.string.setting_scan_device_only_bond_one_device_toast);
                                refreshableView.finishRefreshing();
                            } else
                                BluetoothScanAutoConnected.getInstance().forceLeScan();
                        }
                    });
                }
            }, 0);

        mList = (SwipeMenuListView) findViewById(R.id.lvWristbandDevice);
        mList.setMenuCreator(mSwipMenuCreator);
        mList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.e(TAG, "setOnMenuItemClickListener, index: " + index);
                // Index 0 is the only item the menu creator adds: the remove-bond item.
                if (index == 0) {
                    removeBond(position);
                }
            }
        });
        // allowDrag is switched off for the duration of a row swipe and back on when the swipe
        // ends, so the two gestures do not run at the same time.
        mList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
                allowDrag(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                allowDrag(true);
            }
        });
        mAdapter = new DeviceListAdapter(this, this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mListItemClickListener);

            mprgBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Sets isInSync before the dialog appears so that an early disconnect or error can end it. If
     * the dialog times out, the link is closed and the dialog is dismissed. The worker thread
     * registers the callback once, then requests data. Success arrives later as the
     * ACTION_SYNC_DATA_OK broadcast handled by SyncDataReceiver.
     */
    private void startSync() {
        isInSync = true;
        ProgressDialogUtils.getInstance().showProgressBar(this, getResources().getString(R.string.syncing_data), new ProgressDialogUtils.ProgressBarSupperCallback() {
            @Override
            public void onSupperTimeout() {
                super.onSupperTimeout();
                Log.w(TAG, "Wait Progress Timeout");
                showToast(R.string.progress_bar_timeout);
                mWristbandManager.close();
                ProgressDialogUtils.getInstance().cancelProgressBar();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mWristbandManager.isCallbackRegisted(mWristbandManagerCallback)) {
                    mWristbandManager.registerCallback(mWristbandManagerCallback);
                }
                mWristbandManager.SendDataRequest();
            }
        }).start();
    }

    private void cancelSync() {
        // This guard makes repeated calls harmless: when both onError and onConnectionStateChange
        // fire, only the first one dismisses the dialog. The UI work is posted because callers may
        // run off the UI thread.
        if (!isInSync) return;
        isInSync = false;
        SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.getInstance().cancelProgressBar();
                initialUI();
            }
        });
    }

    /**
     * Reuses a single Toast, so a new message replaces the current one instead of queuing behind
     * it.
     */
    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    private void showToast(int msgId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msgId);
        }
        mToast.show();
    }

    @Override
    protected void onStop() {
        if (D) Log.d(TAG, "onStop()");
        super.onStop();
        // Dismisses any progress indicator held by ToastUtils when the screen is no longer
        // visible.
        ToastUtils.getInstance().cancelProgressBar();
    }

    @Override
    protected void onResume() {
        if (D) Log.d(TAG, "onResume()");
        super.onResume();

        // Registers the scan callback on every resume, so scan results flow to this screen while
        // it is in the foreground.
        BluetoothScanAutoConnected.getInstance().registerCallback(mBackgroundScanCallback);

        // Resolves the adapter the same way onCreate does. Once an adapter is found, it either
        // asks for Bluetooth to be enabled or, when Bluetooth is on and nothing is bonded, starts
        // a scan. If the shared GATT's initialize succeeds here, mBluetoothAdapter stays null and
        // neither action runs.
        if (mBluetoothAdapter == null){
            Log.e(TAG, "May be something error!");
            if (!mGlobalGatt.initialize()) {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    Log.e(TAG, "Unable to initialize BluetoothManager.");
                } else {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                    if (mBluetoothAdapter == null) {
                        Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                    }else{
                        if (!mBluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            if (SPWristbandConfigInfo.getBondedDevice(this) == null){
                                BluetoothScanAutoConnected.getInstance().forceLeScan();
                            }
                        }
                    }
                }
            }
        }else{
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                if (SPWristbandConfigInfo.getBondedDevice(this) == null){
                    BluetoothScanAutoConnected.getInstance().forceLeScan();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        if (D) Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (D) Log.d(TAG, "onDestroy()");
        super.onDestroy();

        unregisterSyncDataBroadcast();
        mAdapter.clearDevices();
        BluetoothScanAutoConnected.getInstance().stopAutoConnect();
        BluetoothScanAutoConnected.getInstance().unregisterCallback(mBackgroundScanCallback);
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
    }

    // 蓝牙响应返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D) Log.d(TAG, "onActivityResult " + resultCode);
        if (requestCode == REQUEST_ENABLE_BT) {
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK)
            {
                // Bluetooth is now enabled, so set up scan
                showToast(R.string.bluetooth_enabled);
                if (SPWristbandConfigInfo.getBondedDevice(this) == null){
                    if (clickedDevice != null)
                        BluetoothScanAutoConnected.getInstance().connectWristbandDevice(clickedDevice);
                    else
                        BluetoothScanAutoConnected.getInstance().forceLeScan();
                }else {
                    if (mWristbandManager != null && mBluetoothAdapter != null) {
                        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mWristbandManager.getBluetoothAddress());
                        BluetoothScanAutoConnected.getInstance().connectWristbandDevice(device);
                    }
                }
            }
            else {
                // User did not enable Bluetooth or an error occured
                Log.e(TAG, "BT not enabled");
                showToast(R.string.bluetooth_not_enabled);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a red remove-bond item 90 dp wide, converted to pixels by dp2px for the current
     * screen density.
     */
    SwipeMenuCreator mSwipMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // only bonded device rows get the remove-bond item
            if (menu.getViewType() == 3){
                createMenu1(menu);
            }
        }

        private void createMenu1(SwipeMenu menu) {
            SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
            item1.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
            item1.setWidth(dp2px(90));
            item1.setTitle(getString(R.string.remove_bond));
            item1.setTitleSize(16);
            item1.setTitleColor(Color.WHITE);
            menu.addMenuItem(item1);
        }
    };

    private void showGuide(View targetView, int guideTextResId) {
        showGuide(targetView, getResources().getString(guideTextResId));
    }

    /**
     * Runs only on first app start. The flag is cleared at once so the guide appears a single
     * time. Orientation is locked while the overlay shows. Tapping the overlay restores the
     * previous orientation, forwards the click to the tapped view and starts auto-connect.
     */
    private void showGuide(View targetView, String guideText) {
        if (!isFirstLoad()) return;
        final int defaultOrientation = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        SPWristbandConfigInfo.setFirstAppStartFlag(this, false);
        mHighLightView.showTipForView(targetView, guideText, 2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(defaultOrientation);
                view.callOnClick();
                BluetoothScanAutoConnected.getInstance().startAutoConnect();
            }
        });
    }

    private boolean isFirstLoad() {
        return SPWristbandConfigInfo.getFirstAppStartFlag(this);
    }

    /**
     * Converts dp to pixels using the display density and truncates the result. For example, at a
     * density of 2.0, 90 dp becomes 180 px.
     */
    private int dp2px(int value) {
        return (int) TypedValue.
                applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, value,
                        getResources().getDisplayMetrics()
                );
    }

    private SyncDataReceiver mSyncDataReceiver;

    public void registerSyncDataBroadcast() {
        Log.d(TAG, "registerSyncDataBroadcast");
        // The receiver is kept in a field so unregisterSyncDataBroadcast can remove the same
        // instance later. It listens for the plain action string ACTION_SYNC_DATA_OK.
        mSyncDataReceiver = new SyncDataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SYNC_DATA_OK");
        registerReceiver(mSyncDataReceiver, filter);
    }

    public void unregisterSyncDataBroadcast() {
        Log.d(TAG, "unregisteSyncDataBroadcast");
        // The null check lets this run even if registration never happened.
        if (mSyncDataReceiver != null) {
            unregisterReceiver(mSyncDataReceiver);
        }
    }

    /**
     * Acts only while a sync started by removeBond is in progress; otherwise the broadcast is
     * ignored. It ends the sync, then asks the user to confirm removal, and confirming runs
     * forceRemoveBond.
     */
    public class SyncDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_SYNC_DATA_OK".equals(action)) {
                Log.d(TAG, "data sync ok");
                if (isInSync) {
                    showToast(R.string.sync_data_success);
                    cancelSync();
                    SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(SettingScanDeviceActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.settings_remove_bond).setMessage(R.string.settings_remove_bond_sync_end_tip).setPositiveButton(R.string.common_sure,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FunctionModuleManager.setIsRequestModule(SettingScanDeviceActivity.this, true);
                                            forceRemoveBond();
                                        }
                                    }
                            ).setNegativeButton(R.string.common_cancle, null).show();
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Stops SettingPutDownThePhoneService and clears the list. If a band is connected, it sends
     * the remove-bond command on a worker thread, marks the removal flags and shows a progress
     * dialog. If the dialog times out, the link is closed. Without a connection, it starts a new
     * scan instead.
     */
    private void forceRemoveBond() {
        if (D) Log.d(TAG, "remove bond");
        stopService(new Intent(this, SettingPutDownThePhoneService.class));
        if (mAdapter != null){
            Log.d(TAG, "clearDevices");
            mAdapter.clearDevices();
        }
        if (mWristbandManager.isConnect()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is dismissed here only when the command reports success;
                    // otherwise the disconnect callback or the timeout dismisses it.
                    if (mWristbandManager.SendRemoveBondCommand()){
                        SettingScanDeviceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtils.getInstance().cancelProgressBar();
                            }
                        });
                    }
                }
            }).start();
            isInRemoveBond = true;
            removeBondFlag = true;
            ProgressDialogUtils.getInstance().showProgressBar(this, getResources().getString(R.string.is_in_removing_band), new ProgressDialogUtils.ProgressBarSupperCallback() {
                @Override
                public void onSupperTimeout() {
                    super.onSupperTimeout();
                    Log.w(TAG, "Wait Progress Timeout");
                    showToast(R.string.progress_bar_timeout);
                    mWristbandManager.close();
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                }
            });
        } else {
            BluetoothScanAutoConnected.getInstance().forceLeScan();
        }

        // Must run before the bond is cleared, because it looks up the bonded address to blank the
        // name saved for it.
        SPWristbandConfigInfo.setInfoKeyValue(SettingScanDeviceActivity.this,
                SPWristbandConfigInfo.getBondedDevice(SettingScanDeviceActivity.this), "");
        SPWristbandConfigInfo.setBondedDevice(SettingScanDeviceActivity.this, null);
        // Pushes the updated user info to the remote store once the bond is cleared; the result is
        // only logged.
        BmobControlManager.getInstance().syncUserInfo(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                Log.i(TAG,"Remove bond, sync info.");
            }
        });
        // Rebuilds the header and rows now that no bonded address is stored.
        initialUI();
        removeBondTime = System.currentTimeMillis();
    }
}
