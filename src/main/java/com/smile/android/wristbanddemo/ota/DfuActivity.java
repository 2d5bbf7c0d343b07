/*
 * Drives an over-the-air firmware update screen: the user picks a target device from a scanner
 * screen, the activity connects to it through a shared DfuHelper, loads and validates an image
 * file against the connected device's info, then starts or aborts the upload. Helper events arrive
 * in mDfuHelperCallback, which writes mOtaDeviceInfo, mBinInfo and mProcessState and either posts
 * to mHandle or updates mMessageView directly. Every handler case ends in refresh(), which
 * rebuilds all rows, buttons and the progress bar from those fields plus mSelectedDevice and
 * mFilePath. So code changes a field first and calls refresh() afterwards.
 */
package com.smile.android.wristbanddemo.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.utility.NoDoubleClickListener;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.core.gatt.BluetoothInputDeviceManager;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.image.ImageValidateManager;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.view.MessageView;
import com.realsil.sdk.dfu.utils.DfuAdapter;
import com.realsil.sdk.dfu.utils.DfuHelper;
import com.realsil.sdk.dfu.utils.ThroughputManager;
import com.realsil.sdk.support.scanner.ScannerActivity;
import com.realsil.sdk.support.view.SettingsItem;
import com.smile.android.wristbanddemo.R;

public class DfuActivity extends BaseDfuActivity<DfuHelper> {
    private static final String TAG = "DfuActivity";
    private static final boolean D = true;

    @BindView(R.id.toolbar_actionbar)
    Toolbar mToolbar;

    @BindView(R.id.button_upload)
    Button btnUpload;
    @BindView(R.id.button_stop)
    Button btnStop;

    @BindView(R.id.view_target_device)
    SettingsItem mDeviceView;
    @BindView(R.id.view_work_mode)
    SettingsItem mWorkModeView;
    @BindView(R.id.view_file_path)
    SettingsItem mFilePathView;
    @BindView(R.id.message_view)
    MessageView mMessageView;

    /**
     * Messages from connectRemoteDevice and the helper callback are handled here, so view updates
     * run on the thread this handler was created on rather than the thread that raised the event.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connecting: show progress
                case 1:
                    if (mSelectedDevice != null) {
                        showProgressBar(getString(R.string.rtkbt_ota_connect_device, mSelectedDevice.getAddress()), 60 * 1000);
                    }
                    refresh();
                    break;
                // Case 2 only redraws the screen.
                case 2:
                    refresh();

                    break;
                // device state changed: clear loaded file info
                case 3:
                    // Clearing mBinInfo makes the next refresh() reload and revalidate the chosen
                    // file against the new mOtaDeviceInfo, because both loadImageBinInfo and
                    // ImageValidateManager.check take it.
                    mBinInfo = null;
                    refresh();
                    // Once a device is connected and no update is running, the work-mode choice is
                    // offered with false, unlike the row click in setGUI, which passes true.
                    if (!isOtaProcessing() && mOtaDeviceInfo != null) {
                        selectWorkMode(false);
                    }
                    break;
            }
            // Every message, including values that match no case, is also passed to the base
            // Handler.
            super.handleMessage(msg);
        }
    };

    @Override
    public Handler getHandle() {
        return mHandle;
    }

    /**
     * After the base class handles the timeout, for example the 60-second connect progress from
     * case 1, the screen is redrawn so the buttons match the current state.
     */
    @Override
    public void onProgressBarTimeout() {
        super.onProgressBarTimeout();
        refresh();
    }

    @Override
    public void changeWorkMode(final int otaWorkMode) {
        // The subtitle reads the mode back from getDfuConfig() after the base call, so it shows
        // the value the base class stored rather than the argument.
        super.changeWorkMode(otaWorkMode);
        mWorkModeView.setSubTitle(getString(DfuHelperImpl.getWorkModeNameResId(getDfuConfig().getOtaWorkMode())));
    }

    /**
     * Rebuilds the whole screen from the shared fields and may load the image file as a side
     * effect. Any exception is caught and logged, so a failed redraw does not end the activity.
     */
    @Override
    public void refresh() {
        try {
            // The device row turns green only when a device is selected and its info has been
            // read, and only then does the work-mode row show a value; otherwise it is grey and
            // the mode is blank.
            if (mSelectedDevice != null) {
                mDeviceView.setSubTitle(mSelectedDevice.getName());
                if (mOtaDeviceInfo != null) {
                    mDeviceView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_green_500));
                    mWorkModeView.setSubTitle(getString(DfuHelperImpl.getWorkModeNameResId(getDfuConfig().getOtaWorkMode())));
                } else {
                    mDeviceView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_500));
                    mWorkModeView.setSubTitle(null);
                }
            } else {
                mDeviceView.setSubTitle(getString(R.string.rtk_toast_no_device));
                mDeviceView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_500));
                mWorkModeView.setSubTitle(null);
            }

            // An empty path drops any loaded image, which keeps the upload button disabled.
            if (TextUtils.isEmpty(mFilePath)) {
                mBinInfo = null;
                mFilePathView.setSubTitle(R.string.text_no_file);
                mFilePathView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_500));
            } else {
                // The file is loaded lazily, only while mBinInfo is null, so a valid image is read
                // once and reused until something clears it.
                if (mBinInfo == null) {
                    try {
                        // The version-check setting is read at each load, so changing it only
                        // affects loads that happen after mBinInfo has been cleared.
                        mBinInfo = BinFactory.loadImageBinInfo(mFilePath, mOtaDeviceInfo,
                                SettingsHelper.getInstance().isVersionCheckEnabled());
                        if (mBinInfo != null) {
                            // Only error code 0 accepts the image. Any other code clears mBinInfo
                            // and shows the parsed reason in red, so the next refresh() tries the
                            // load again.
                            int realErrorCode = ImageValidateManager.check(mOtaDeviceInfo, mBinInfo);
                            if (realErrorCode == 0) {
                                getDfuConfig().setFilePath(mFilePath);
                                mFilePathView.setSubTitle(mBinInfo.fileName);
                                mFilePathView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_green_500));
                            } else {
                                mBinInfo = null;
                                mFilePathView.setSubTitle(DfuHelperImpl.parseImageValidateError(this, realErrorCode));
                                mFilePathView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_red_500));
                            }
                        } else {
                            mFilePathView.setSubTitle(R.string.text_no_file);
                            mFilePathView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_grey_500));
                        }
                    } catch (DfuException e) {
                        // A load failure leaves mBinInfo null, so every later refresh() retries
                        // the load and shows the exception message again until the load succeeds
                        // or the path changes.
                        e.printStackTrace();
                        mFilePathView.setSubTitle(e.getMessage());
                        mFilePathView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_red_500));
                    }
                } else {
                    mFilePathView.setSubTitle(mBinInfo.fileName);
                    mFilePathView.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_green_500));
                }
            }

            // While an update runs, only the stop button is shown, and it is disabled in process
            // state 523. Otherwise only the upload button is shown and -1 resets the progress bar.
            if (isOtaProcessing()) {
                if (mProcessState == 523) {
                    btnStop.setEnabled(false);
                } else {
                    btnStop.setEnabled(true);
                }
                btnStop.setVisibility(View.VISIBLE);
                btnUpload.setVisibility(View.GONE);
            } else {
                mMessageView.setProgress(-1);
                btnStop.setVisibility(View.GONE);
                btnUpload.setVisibility(View.VISIBLE);
                // Upload needs both device info and a validated image. After state 258 clears
                // both, the button stays disabled until the user reconnects and the file loads
                // again.
                if (mOtaDeviceInfo == null || mBinInfo == null) {
                    btnUpload.setEnabled(false);
                } else {
                    btnUpload.setEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (D)
                Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (D) {
            Log.v(TAG, "onCreate");
        }
        // The window feature has to be requested before super.onCreate and setContentView, because
        // Android rejects feature requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu_function);
        // Binding has to come before setGUI, which uses the bound views.
        ButterKnife.bind(this);

        setGUI();

        // Check if Bluetooth LE is supported on this device
        isBLESupported();

        // Check if Bluetooth is enabled, Redirect to BT enabling activity
        if (!isBLEEnabled()) {
            // While Bluetooth is off, initialize() is not called here.
            redirect2EnableBT();
        } else {
            initialize();
        }
    }

    /**
     * Creates the helper on first use and registers mDfuHelperCallback once, since later calls
     * return the cached instance.
     */
    @Override
    public DfuHelper getDfuHelper() {
        if (mDfuHelper == null) {
            mDfuHelper = DfuHelper.getInstance(this);
            mDfuHelper.addDfuHelperCallback(mDfuHelperCallback);
        }

        return mDfuHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The abort runs before close, so a running update is stopped before the helper is
        // released. Nothing happens if the helper was never requested.
        if (mDfuHelper != null) {
            mDfuHelper.abort();
            mDfuHelper.close();
        }
    }

    private void setGUI() {
        mToolbar.setTitle(R.string.settings_about_update_ble);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mMessageView.setMessage(null);
        // Upload does not start directly: checkFileContent() runs first.
        btnUpload.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                super.onNoDoubleClick(view);
                checkFileContent();
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button hides itself at once so it cannot be pressed again while the
                // abort is in progress; refresh() later decides which button to show.
                btnStop.setVisibility(View.GONE);
                getDfuHelper().abort();
            }
        });
        mFilePathView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                super.onNoDoubleClick(view);
                // The file chooser opens only when the app is idle and no valid image is loaded.
                // In every other case the row shows the loaded file's details.
                if (!isOtaProcessing()) {
                    if (mBinInfo == null) {
                        openFileChooser();
                    } else {
                        showFileInfoDialogFragment();
                    }
                } else {
                    showFileInfoDialogFragment();
                }
            }
        });
        mWorkModeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                super.onNoDoubleClick(view);
                // The work mode can change only while connected and idle, the same condition that
                // handler case 3 checks.
                if (!isOtaProcessing() && mOtaDeviceInfo != null) {
                    selectWorkMode(true);
                }
            }
        });
    }

    @OnClick(R.id.view_target_device)
    public void clickTarget() {
        // While idle, a tap clears the old message and then either starts a new device selection
        // (when not connected) or shows the connected device's details. During an update it only
        // shows the details.
        if (!isOtaProcessing()) {
            mMessageView.setMessage(null);
            if (mOtaDeviceInfo == null) {
                selectTargetDevice();
            } else {
                showDeviceInfoDialogFragment();
            }
        } else {
            showDeviceInfoDialogFragment();
        }
    }

    /**
     * Scanning stops, case 1 of mHandle shows the connect progress, and the helper connects with
     * the configured maximum reconnect count.
     */
    @Override
    public void connectRemoteDevice(BluetoothDevice device, boolean isHid) {
        mSelectedDevice = device;
        boolean hid = false;

        mScannerPresenter.scanDevice(false);

        // Show progress dialog
        sendMessage(getHandle(), 1);

        // The hid flag given to connectDevice comes from BluetoothInputDeviceManager's lookup by
        // address and stays false when the auto-pair setting is off. The isHid argument is only
        // logged.
        if (SettingsHelper.getInstance().isHidAutoPairEnabled()) {
            if (D) {
                Log.i(TAG, "bluetoothClass.getDeviceClass(): " + device.getBluetoothClass().getDeviceClass());
            }
            if (D) {
                Log.v(TAG, "isHid:" + isHid);
            }
            hid = BluetoothInputDeviceManager.getInstance().isHidDevice(mSelectedDevice.getAddress());
        }
        if (D) {
            Log.v(TAG, "isHid:" + hid);
        }
        getDfuHelper().connectDevice(mSelectedDevice.getAddress(),
                hid,
                SettingsHelper.getInstance().getMaxReconnectTimes());
    }

    private void selectTargetDevice() {
        // The current device is disconnected before a new one is chosen, then the scanner screen
        // opens for a result with request code 36.
        getDfuHelper().disconnect();
        setBankLinkEnbled(false);
        ScannerParams params = new ScannerParams(17,
                null);
        params.setNameNullable(false);
        Intent intent = new Intent(this, ScannerActivity.class);
        intent.putExtra("scannerParams", params);
        startActivityForResult(intent, 36);
    }

    @Override
    public void onBtScannerCallback(BluetoothDevice device, boolean isHid) {
        // The base class handles the scanner result first, then the device is connected right
        // away.
        super.onBtScannerCallback(device, isHid);
        connectRemoteDevice(device, isHid);
    }

    private final DfuAdapter.DfuHelperCallback mDfuHelperCallback = new DfuAdapter.DfuHelperCallback() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            // State 512 dismisses the connect progress and caches the device info. State 1024
            // clears that info only when no update is running, so a 1024 during an update leaves
            // mOtaDeviceInfo untouched. Both then post case 3 to redraw.
            if (state == 512) {
                cancelProgressBar();
                mOtaDeviceInfo = getDfuHelper().getOtaDeviceInfo();
                sendMessage(mHandle, 3);
            } else if (state == 1024 && !isOtaProcessing()) {
                mOtaDeviceInfo = null;
                sendMessage(mHandle, 3);
            }
        }

        @Override
        public void onError(int type, int errorCode) {
            try {
                cancelProgressBar();
                String message;
                // Type 0 errors appear as a short toast. Every other type goes into the message
                // view, where the text stays on screen.
                if (type == 0) {
                    message = String.format(getString(R.string.rtk_dfu_toast_connection_error_message),
                            DfuHelperImpl.parseConnectionErrorCode(getApplicationContext(), errorCode));
                    showShortToast(message);
                } else {
                    message = String.format(getString(R.string.rtkbt_ota_toast_ota_failed),
                            DfuHelperImpl.parseErrorCode(getApplicationContext(), errorCode));
                    if (D)
                        Log.d(TAG, "mMessageView: " + message);
                    mMessageView.setMessage(message);
                }
                // A failure during an update discards the device info, so the user must reconnect
                // before uploading again. Process state 2048 is reported afterwards in every case.
                if (isOtaProcessing()) {
                    mOtaDeviceInfo = null;
                }
                notifyProcessStateChanged(2048);
            } catch (Exception e) {
                e.printStackTrace();
                if (D)
                    Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onProcessStateChanged(int processState, Throughput throughput) {
            super.onProcessStateChanged(processState, throughput);
            cancelProgressBar();
            // mProcessState is stored before any branch because onProgressChanged and refresh()
            // read it.
            mProcessState = processState;
            String resultText = getString(DfuHelperImpl.getStateResId(processState));
            // State 258 adds a throughput line, with ThroughputManager turning packetSize and
            // deltaTime into size, duration and speed. It also clears the device and image info,
            // so a new upload needs a fresh connection and a fresh file load.
            if (processState == 258) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(
                        getString(R.string.rtk_dfu_throught,
                                ThroughputManager.formatedSize(throughput.packetSize),
                                ThroughputManager.formatedDurationMilli(throughput.deltaTime),
                                ThroughputManager.formatedSpeed(throughput.packetSize, throughput.deltaTime)
                        )
                );
                if (D)
                    Log.v(TAG, "throughput: " + stringBuilder.toString());
                if (D)
                    Log.d(TAG, "mMessageView: " + resultText + stringBuilder.toString());
                mMessageView.setMessage(resultText + "\n" + stringBuilder.toString());

                mOtaDeviceInfo = null;
                mBinInfo = null;

                // waiting for activating device or not
                if (SettingsHelper.getInstance().isDfuSuccessHintEnabled()) {
                    // With the success hint on, state 2049 is reported and a dialog is shown.
                    // Otherwise state 2051 is reported and bank link is enabled again, reversing
                    // setBankLinkEnbled(false) in selectTargetDevice.
                    notifyProcessStateChanged(2049);
                    showUploadSuccessDialog();
                } else {
                    notifyProcessStateChanged(2051);
                    setBankLinkEnbled(true);
                }
            } else if (processState == 522) {
                if (D)
                    Log.d(TAG, "mMessageView: " + resultText);
                mMessageView.setMessage(resultText);
                // State 522 hands off to onPendingActiveImage() after its text is shown.
                onPendingActiveImage();
            } else if (processState == 521) {
                if (D)
                    Log.d(TAG, "mMessageView: " + resultText);
                // State 521 only shows its text here, but onProgressChanged draws progress only in
                // this state.
                mMessageView.setMessage(resultText);
            } else {
                if (D)
                    Log.d(TAG, "mMessageView: " + resultText);
                mMessageView.setMessage(resultText);
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo dfuProgressInfo) {
            super.onProgressChanged(dfuProgressInfo);
            // Progress is drawn only while the stored state is 521. Any other state, or a null
            // info, clears the bar with -1.
            if (mProcessState == 521 && dfuProgressInfo != null) {
                mMessageView.setProgress(dfuProgressInfo.getProgress());
                // The file counter is 1-based and clamped: index 1 of 3 files shows 2 of 3, and
                // index 3 of 3 still shows 3 of 3 rather than 4.
                mMessageView.setMessage(getString(R.string.rtk_dfu_state_ota_send_file,
                        Math.min(dfuProgressInfo.getCurrentFileIndex() + 1, dfuProgressInfo.getMaxFileCount()),
                        dfuProgressInfo.getMaxFileCount()));
            } else {
                mMessageView.setProgress(-1);
            }
        }
    };
}
