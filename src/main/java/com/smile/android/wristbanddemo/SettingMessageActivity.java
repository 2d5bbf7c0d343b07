package com.smile.android.wristbanddemo;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.backgroundscan.BluetoothScanAutoConnected;
import com.smile.android.wristbanddemo.keepalive.LiveService;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationAcceReceive;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationCollectorMonitorService;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationReceive;
import com.smile.android.wristbanddemo.notifybroadcast.SmsContentObserver;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.util.List;

public class SettingMessageActivity extends SwipeBackActivity {

    private static final String TAG = "MessageActivity";
    private static final boolean D = true;

    /**
     * Secure-settings key whose value lists the enabled notification listeners as flattened
     * component names joined by colons; isNotifyManageEnabled reads it to see whether this package
     * has notification access.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Intent action for the system notification-access screen, opened when source 1 is in use and
     * its access is missing, or when the user asks for it.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Intent action for the system accessibility screen, the counterpart of the
     * notification-access action for source 2.
     */
    private static final String ACTION_ACCESSIBILITY_SETTINGS = "android.settings.ACCESSIBILITY_SETTINGS";

    /**
     * Row containers. The WhatsApp, Skype, Facebook, Line and Twitter rows are hidden when the
     * stored notify version is 3, both in initialUI and in the band's mode callback.
     */
    private RelativeLayout mrlCallRemind;
    private RelativeLayout mrlOtherRemind;
    private RelativeLayout mrlMessageRemind;
    private RelativeLayout mrlQQRemind;
    private RelativeLayout mrlWechatRemind;
    private RelativeLayout mrlWhatsAppRemind;
    private RelativeLayout mrlSkypeRemind;
    private RelativeLayout mrlFacebookRemind;
    private RelativeLayout mrlLineRemind;
    private RelativeLayout mrlTwitterRemind;


    private ImageView mivAlarmBack;
    private TextView ivMessagePushTitle;

    /**
     * Dialog for the sync that is running. Each showProgressBar call replaces it, and
     * cancelProgressBar dismisses it only if it is still showing.
     */
    private ProgressDialog mProgressDialog = null;
    private Button mbtnNotification;

    /**
     * Each box mirrors one stored notify flag. Its listener acts only when the new state differs
     * from that flag, so setting a box to its stored value does not reach the band.
     */
    private CheckBox mcbSmsRemind;
    private CheckBox mcbCallRemind;
    private CheckBox mcbQQRemind;
    private CheckBox mcbWechatRemind;
    private CheckBox mcbWhatsAppRemind;
    private CheckBox mcbSkypeRemind;
    private CheckBox mcbFacebookRemind;
    private CheckBox mcbLineRemind;
    private CheckBox mcbTwitterRemind;
    private CheckBox mcbWithContentRemind;

    /**
     * Tapping this row toggles the stored notify source between 1 and 2, and the value view shows
     * the name of the active one.
     */
    private RelativeLayout mrlSettingSource;
    private TextView mtvSettingSourceValue;

    private SmsContentObserver mSmsContentObserver;
    /**
     * A single Toast is reused so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    private Toast mToast;
    /**
     * Shared manager taken from WristbandManager.getInstance() in onCreate; connection checks,
     * mode syncs and the callbacks below all go through it.
     */
    private WristbandManager mWristbandManager;

    // Custom a progressbar time 15 seconds
    Handler mProgressBarSuperHandler = new Handler();

    /**
     * Timeout for a sync, posted by showProgressBar 15000 ms ahead and removed by
     * cancelProgressBar. If a sync is still pending when it fires, it closes the manager and then
     * drops the dialog so the screen is usable again.
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");

            mWristbandManager.close();
            cancelProgressBar();
        }
    };
    /**
     * Pending-enable markers. showConfirmDialog clears them all and sets at most one before
     * sending the user to system settings; on return, onResume either re-checks the matching box
     * through setChecked or clears them through cleanChecked.
     */
    private boolean isSmsEnable = false;
    private boolean isQQEnable = false;
    private boolean isWechatEnable = false;
    private boolean isWhatsApp = false;
    private boolean isSkype = false;
    private boolean isFacebook = false;
    private boolean isTwitter = false;
    private boolean isLine = false;
    private boolean isOtherEnable = false;

    // true while initialUI sets the checkboxes, so their listeners do nothing
    private boolean mFirstInitialFlag;
    /**
     * Last state seen by the call listener, written before its early return so programmatic
     * changes update it too.
     */
    private boolean phoneIsChecked = false;

    /**
     * Band events arrive here, possibly off the UI thread, so each handler posts its view work
     * through runOnUiThread.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        // Ignores data and refreshes the boxes from SPWristbandConfigInfo, so the stored flags are
        // the only source of truth for the screen.
        @Override
        public void onNotifyModeSettingReceive(byte[] data) {
            Log.d(TAG, "onNotifyModeSettingReceive");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With version 3 only the call, SMS, QQ, Wechat and with-content boxes are
                    // refreshed and the other five rows are hidden. Any other version refreshes
                    // all ten boxes and shows every row.
                    if (SPWristbandConfigInfo.getNotifyVersion(SettingMessageActivity.this) == 3) {
                        // Each box is set to its stored value, so the listeners find no difference
                        // and send nothing back. The exception is a stored call or SMS flag that
                        // is on while its permissions are missing: checking that box triggers the
                        // permission prompt.
                        mcbCallRemind.setChecked(SPWristbandConfigInfo.getNotifyCallFlag(SettingMessageActivity.this));
                        mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(SettingMessageActivity.this));
                        mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(SettingMessageActivity.this));
                        mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(SettingMessageActivity.this));
                        mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(SettingMessageActivity.this));
                        mrlWhatsAppRemind.setVisibility(View.GONE);
                        mrlSkypeRemind.setVisibility(View.GONE);
                        mrlFacebookRemind.setVisibility(View.GONE);
                        mrlTwitterRemind.setVisibility(View.GONE);
                        mrlLineRemind.setVisibility(View.GONE);
                    } else {
                        mcbCallRemind.setChecked(SPWristbandConfigInfo.getNotifyCallFlag(SettingMessageActivity.this));
                        mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(SettingMessageActivity.this));
                        mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(SettingMessageActivity.this));
                        mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(SettingMessageActivity.this));
                        mcbLineRemind.setChecked(SPWristbandConfigInfo.getNotifyLineFlag(SettingMessageActivity.this));
                        mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(SettingMessageActivity.this));
                        mcbWhatsAppRemind.setChecked(SPWristbandConfigInfo.getNotifyWhatsAppFlag(SettingMessageActivity.this));
                        mcbSkypeRemind.setChecked(SPWristbandConfigInfo.getNotifySkypeFlag(SettingMessageActivity.this));
                        mcbFacebookRemind.setChecked(SPWristbandConfigInfo.getNotifyFacebookFlag(SettingMessageActivity.this));
                        mcbTwitterRemind.setChecked(SPWristbandConfigInfo.getNotifyTwitterFlag(SettingMessageActivity.this));

                        mrlWhatsAppRemind.setVisibility(View.VISIBLE);
                        mrlSkypeRemind.setVisibility(View.VISIBLE);
                        mrlFacebookRemind.setVisibility(View.VISIBLE);
                        mrlTwitterRemind.setVisibility(View.VISIBLE);
                        mrlLineRemind.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        // On a disconnect the dialog is dropped and the activity closes, because every change here
        // needs a connected band; connect events are ignored.
        @Override
        public void onConnectionStateChange(boolean connected) {
            if (!connected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressBar();
                        finish();
                    }
                });
            }
        }
    };

    /**
     * mFirstInitialFlag must be set before setUI and initialUI, because both set boxes
     * programmatically and the listeners must skip those changes. initialUI clears the flag at its
     * end, and the callback is registered here and removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_message);
        mFirstInitialFlag = true;
        mWristbandManager = WristbandManager.getInstance();
        mWristbandManager.registerCallback(mWristbandManagerCallback);

        setUI();
        initialUI();

    }

    /**
     * Looks up the views and attaches every listener. It also pre-checks the call and SMS boxes
     * from their stored flags, but only when every matching runtime permission is granted.
     */
    private void setUI() {
        mrlCallRemind = (RelativeLayout) findViewById(R.id.rlCallRemind);
        mrlMessageRemind = (RelativeLayout) findViewById(R.id.rlSmsRemind);
        mrlQQRemind = (RelativeLayout) findViewById(R.id.rlQQRemind);
        mrlWechatRemind = (RelativeLayout) findViewById(R.id.rlWechatRemind);

        mrlWhatsAppRemind = (RelativeLayout) findViewById(R.id.rlWhatsAppRemind);
        mrlSkypeRemind = (RelativeLayout) findViewById(R.id.rlSkypeRemind);
        mrlFacebookRemind = (RelativeLayout) findViewById(R.id.rlFacebookRemind);
        mrlLineRemind = (RelativeLayout) findViewById(R.id.rlLineRemind);
        mrlTwitterRemind = (RelativeLayout) findViewById(R.id.rlTwitterRemind);

        mivAlarmBack = (ImageView) findViewById(R.id.ivAlarmBack);
        // The back arrow just finishes; stored flags already reflect every change that was made.
        mivAlarmBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivMessagePushTitle = (TextView) findViewById(R.id.ivMessagePushTitle);
        // Tapping the title only moves focus to it; no setting changes.
        ivMessagePushTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivMessagePushTitle.setFocusable(true);
                ivMessagePushTitle.requestFocus();
            }
        });
        mcbCallRemind = (CheckBox) findViewById(R.id.cbCallRemind);

        // A stored call flag is shown checked only if all phonePermissions are held. If any is
        // missing, the box stays unchecked while the stored flag stays true, and the listener
        // below treats a later check as a reason to ask again.
        if (SPWristbandConfigInfo.getNotifyCallFlag(SettingMessageActivity.this)) {
            if (!hasPermissions(phonePermissions)) {
                mcbCallRemind.setChecked(false);
            } else {
                mcbCallRemind.setChecked(true);
            }
        }
        mcbCallRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Assigned before the skip test, so it also follows changes made by initialUI, the
                // callback or the permission handlers.
                phoneIsChecked = isChecked;
                Log.d(TAG, "first start");
                // The listener is skipped during initial setup and when the box already matches
                // the stored flag. The second check also stops re-entry when phoneControl or the
                // permission result sets the box back programmatically. A stored "on" shown unchecked
                // for want of permissions asks for them again when checked.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyCallFlag(SettingMessageActivity.this)
                        && !(isChecked && !hasPermissions(phonePermissions))) {
                    return;
                } else {
                    // phoneControl covers permission, connection, storage and sync for both
                    // directions of the call box.
                    phoneControl(isChecked);
                }
            }
        });
        mcbSmsRemind = (CheckBox) findViewById(R.id.cbSmsRemind);
        // Same rule as the call box: a stored SMS flag shows as checked only when both SMS
        // permissions are granted.
        if (SPWristbandConfigInfo.getNotifySmsFlag(SettingMessageActivity.this)) {
            if (!hasPermissions(SMSpermissions)) {
                mcbSmsRemind.setChecked(false);
            } else {
                mcbSmsRemind.setChecked(true);
            }
        }
        // Same skip rule as the call box: it acts when the state differs from the stored SMS flag,
        // or when the box is turned on with the flag already on but SMS permissions missing. The
        // semicolon after the condition makes the skip an empty statement.
        mcbSmsRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifySmsFlag(SettingMessageActivity.this)
                        && !(isChecked && !hasPermissions(SMSpermissions))) ;
                else {
                    // Turning SMS on needs READ_SMS and RECEIVE_SMS. Without them the user is
                    // asked first, and request code 100 routes the answer to
                    // onRequestPermissionsResult.
                    if (isChecked) {
                        Log.e(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);//打印当前Android的版本号

                        if (!hasPermissions(SMSpermissions)) {

                            // The positive slot carries the cancel label and reverts the box; the
                            // negative slot carries the confirm label and starts the runtime
                            // request.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(SettingMessageActivity.this, R.style.PermissionDialogTheme);
                            dialog.setMessage(R.string.permission_of_SMS);
                            dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mcbSmsRemind.setChecked(false);
                                }

                            });
                            dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(SettingMessageActivity.this, SMSpermissions, 100);
                                }
                            });
                            dialog.show();

                        } else {
                            Log.i(TAG, "Already get sms permission");
                            // With the band connected, the box is already checked, so
                            // setChecked(true) fires nothing. The flag is then stored and 7, the
                            // SMS enable code, is sent.
                            if (mWristbandManager.isConnect()) {
                                mcbSmsRemind.setChecked(true);
                                SPWristbandConfigInfo.setNotifySmsFlag(SettingMessageActivity.this, true);
                                syncNotifySetting((byte) 7);
                            } else {
                                // The stored SMS flag is still false on this path, so the listener
                                // call caused by reverting the box matches it and does nothing.
                                mcbSmsRemind.setChecked(false);
                                showToast(R.string.please_connect_band);
                            }
                        }
                    } else {
                        // Turning SMS off stores false and sends 8, the SMS disable code, without
                        // a connection or permission test.
                        SPWristbandConfigInfo.setNotifySmsFlag(SettingMessageActivity.this, false);
                        syncNotifySetting((byte) 8);
                    }
                }
            }
        });
        mcbQQRemind = (CheckBox) findViewById(R.id.cbQQRemind);
        // App boxes share one pattern. Skip when the state matches the stored flag. On enabling,
        // require a connected band and the access the current source needs, and otherwise revert
        // the box and return. Then store and send the channel's code pair, here 0x03 to enable and
        // 0x04 to disable.
        mcbQQRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyQQFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        // The box is reverted before returning. The stored QQ flag is still false,
                        // so the listener call this causes is skipped by the first test.
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbQQRemind.setChecked(false);
                            return;
                        }
                        // Source 1 needs notification-listener access. showConfirmDialog(1, 1)
                        // marks QQ as pending, so onResume can re-check it once the user grants
                        // access.
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                showConfirmDialog(1, 1);

                                mcbQQRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(1, 2);

                                mcbQQRemind.setChecked(false);
                                return;
                            }
                        } else {
                            // With a source other than 1 or 2, the change is neither stored nor
                            // synced and the box keeps its new state.
                            return;
                        }
                    }
                    // Also reached when disabling, which skips the block above. Unchecking while
                    // disconnected only shows the toast and leaves the stored flag as it was.
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifyQQFlag(SettingMessageActivity.this, isChecked);
                        // Worked codes: checking sends 0x03 and unchecking sends 0x04. Every
                        // channel in this file uses an odd enable code followed by the next even
                        // disable code.
                        syncNotifySetting(isChecked ? (byte) 0x03 : (byte) 0x04);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });
        mcbWechatRemind = (CheckBox) findViewById(R.id.cbWechatRemind);
        // Wechat box: same pattern as QQ, with dialog item 2 and codes 0x05 to enable and 0x06 to
        // disable.
        mcbWechatRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyWechatFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbWechatRemind.setChecked(false);
                            return;
                        }
                        // The source is read again at each test, so a switch made on the source
                        // row applies to the next tap at once.
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                showConfirmDialog(2, 1);
                                mcbWechatRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(2, 2);

                                mcbWechatRemind.setChecked(false);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifyWechatFlag(SettingMessageActivity.this, isChecked);
                        syncNotifySetting(isChecked ? (byte) 0x05 : (byte) 0x06);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });
        // WhatsApp box: same pattern, with dialog item 3 and codes 0x0f and 0x10. Its row is
        // hidden when the notify version is 3.
        mcbWhatsAppRemind = (CheckBox) findViewById(R.id.cbWhatsAppRemind);
        mcbWhatsAppRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyWhatsAppFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbWhatsAppRemind.setChecked(false);
                            return;
                        }
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                // Item 3 here must match the WhatsApp case in showConfirmDialog,
                                // or onResume would re-check the wrong box.
                                showConfirmDialog(3, 1);

                                mcbWhatsAppRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(3, 2);

                                mcbWhatsAppRemind.setChecked(false);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifyWhatsAppFlag(SettingMessageActivity.this, isChecked);
                        syncNotifySetting(isChecked ? (byte) 0x0f : (byte) 0x10);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });

        // Skype box: same pattern, with dialog item 4 and codes 0x13 and 0x14.
        mcbSkypeRemind = (CheckBox) findViewById(R.id.cbSkypeRemind);
        mcbSkypeRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifySkypeFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbSkypeRemind.setChecked(false);
                            return;
                        }
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                showConfirmDialog(4, 1);

                                mcbSkypeRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(4, 2);

                                mcbSkypeRemind.setChecked(false);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifySkypeFlag(SettingMessageActivity.this, isChecked);
                        // Codes are chosen by the new state: a check sends 0x13 and an uncheck
                        // sends 0x14, after the flag is stored.
                        syncNotifySetting(isChecked ? (byte) 0x13 : (byte) 0x14);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });

        // Facebook box: same pattern, with dialog item 5 and codes 0x0d and 0x0e.
        mcbFacebookRemind = (CheckBox) findViewById(R.id.cbFacebookRemind);
        mcbFacebookRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyFacebookFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbFacebookRemind.setChecked(false);

                            return;
                        }
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                showConfirmDialog(5, 1);

                                mcbFacebookRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(5, 2);

                                mcbFacebookRemind.setChecked(false);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifyFacebookFlag(SettingMessageActivity.this, isChecked);
                        syncNotifySetting(isChecked ? (byte) 0x0d : (byte) 0x0e);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });
        // Twitter box: same pattern, with dialog item 6 and codes 0x11 and 0x12.
        mcbTwitterRemind = (CheckBox) findViewById(R.id.cbTwitterRemind);
        mcbTwitterRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyTwitterFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbTwitterRemind.setChecked(false);
                            return;
                        }
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                showConfirmDialog(6, 1);

                                mcbTwitterRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(6, 2);

                                mcbTwitterRemind.setChecked(false);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifyTwitterFlag(SettingMessageActivity.this, isChecked);
                        syncNotifySetting(isChecked ? (byte) 0x11 : (byte) 0x12);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });
        // Line box: same pattern, with dialog item 7 and codes 0x09 and 0x0a.
        mcbLineRemind = (CheckBox) findViewById(R.id.cbLineRemind);
        mcbLineRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyLineFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbLineRemind.setChecked(false);

                            return;
                        }
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                showConfirmDialog(7, 1);

                                mcbLineRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(7, 2);

                                mcbLineRemind.setChecked(false);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifyLineFlag(SettingMessageActivity.this, isChecked);
                        syncNotifySetting(isChecked ? (byte) 0x09 : (byte) 0x0a);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });

        // With-content box: it names no app, but it follows the same pattern and needs the same
        // source access, with dialog item 8 and codes 0x0b and 0x0c.
        mcbWithContentRemind = (CheckBox) findViewById(R.id.cbWithContentRemind);
        mcbWithContentRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyWithContentFlag(SettingMessageActivity.this)) ;
                else {
                    if (isChecked) {
                        if (!mWristbandManager.isConnect()) {
                            showToast(R.string.please_connect_band);
                            mcbWithContentRemind.setChecked(false);

                            return;
                        }
                        if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                            if (!isNotifyManageEnabled()) {
                                Log.d(TAG, "Notify manager didn't enable.");
                                showConfirmDialog(8, 1);

                                mcbWithContentRemind.setChecked(false);
                                return;
                            }
                        } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                            if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                                showConfirmDialog(8, 2);

                                mcbWithContentRemind.setChecked(false);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    if (mWristbandManager.isConnect()) {
                        SPWristbandConfigInfo.setNotifyWithContentFlag(SettingMessageActivity.this, isChecked);
                        // 0x0b when checked and 0x0c when unchecked; cleanChecked also clears this
                        // flag whenever source access is missing.
                        syncNotifySetting(isChecked ? (byte) 0x0b : (byte) 0x0c);
                    } else {
                        showToast(R.string.please_connect_band);
                    }
                }
            }
        });

        mrlSettingSource = (RelativeLayout) findViewById(R.id.rlSettingSource);
        mtvSettingSourceValue = (TextView) findViewById(R.id.tvSettingSourceValue);
        // Flips the stored source and its label at once, then opens the matching system screen
        // only if that access is missing. Box states are not re-evaluated here; onResume does that
        // when the user comes back. A stored source other than 1 or 2 makes the tap do nothing.
        mrlSettingSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                    SPWristbandConfigInfo.setNotifySource(SettingMessageActivity.this, 2);
                    mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_accessibility_service));
                    if (!isAccessibilitySettingsOn(SettingMessageActivity.this)) {
                        openNotificationAcceService();
                    }
                } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                    SPWristbandConfigInfo.setNotifySource(SettingMessageActivity.this, 1);
                    mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_notification_listener_service));
                    if (!isNotifyManageEnabled()) {
                        openNotificationListener();
                    }
                }
            }
        });

        mbtnNotification = (Button) findViewById(R.id.setNotification);
        // Opens the settings screen for whichever source is stored, so the user can grant or
        // revoke access by hand.
        mbtnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 1) {
                    openNotificationListener();
                } else if (SPWristbandConfigInfo.getNotifySource(SettingMessageActivity.this) == 2) {
                    openNotificationAcceService();
                }
            }
        });

    }

    private boolean getSMSPermission = false;
    /**
     * Both must be granted for hasPermissions to pass; they are requested together with code 100.
     */
    String[] SMSpermissions = {
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS};

    /**
     * Called by the call listener with the box's new state. Enabling below API 23 stores the flag
     * and syncs at once, because runtime permissions only exist from API 23. From 23 on it asks
     * for phonePermissions (code 103) if any is missing, and otherwise requires a connection.
     * Disabling stores false and sends 2.
     */
    private void phoneControl(boolean cbStatus) {
        if (cbStatus) {
            if (Build.VERSION.SDK_INT < 23) {
                Log.e(TAG, "api小于23");
                SPWristbandConfigInfo.setNotifyCallFlag(SettingMessageActivity.this, cbStatus);
                // cbStatus is true on this branch, so the ternary yields 1.
                syncNotifySetting(cbStatus ? (byte) 1 : (byte) 2);
            } else {
                Log.e(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);//打印当前Android的版本号
                if (!hasPermissions(phonePermissions)) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SettingMessageActivity.this, R.style.PermissionDialogTheme);
                    dialog.setMessage(R.string.permission_of_phone);
                    // As in the SMS dialog, the positive slot carries the cancel label and reverts
                    // the box, while the negative slot carries confirm and requests the
                    // permissions.
                    dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mcbCallRemind.setChecked(false);
                        }

                    });
                    dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SettingMessageActivity.this, phonePermissions, 103);
                        }
                    });
                    dialog.show();

                } else {
                    Log.i(TAG, "Already get phone permission");
                    if (!mWristbandManager.isConnect()) {
                        // The stored call flag is still false here, since otherwise the listener
                        // would have skipped, so the reverting call is ignored by the listener.
                        mcbCallRemind.setChecked(false);
                        showToast(R.string.please_connect_band);
                    } else {
                        // The box is already checked, so this fires no listener; storing true and
                        // sending 1 completes the enable.
                        mcbCallRemind.setChecked(true);
                        SPWristbandConfigInfo.setNotifyCallFlag(SettingMessageActivity.this, true);
                        syncNotifySetting(cbStatus ? (byte) 1 : (byte) 2);
                    }
                }
            }
        } else {
            SPWristbandConfigInfo.setNotifyCallFlag(SettingMessageActivity.this, cbStatus);
            syncNotifySetting((byte) 2);
        }
    }


    /**
     * Runs once from onCreate while mFirstInitialFlag is set, so none of these setChecked calls
     * reaches the band. Boxes take their stored values only while the current source's access is
     * granted; otherwise cleanChecked wipes every app flag. The call box is left to setUI.
     */
    private void initialUI() {
        if (SPWristbandConfigInfo.getNotifySource(this) == 1) {
            mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_notification_listener_service));
            if (isNotifyManageEnabled()) {
                mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(this));
                mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(this));
                mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(this));
                mcbLineRemind.setChecked(SPWristbandConfigInfo.getNotifyLineFlag(this));
                mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(this));
                mcbWhatsAppRemind.setChecked(SPWristbandConfigInfo.getNotifyWhatsAppFlag(this));
                mcbSkypeRemind.setChecked(SPWristbandConfigInfo.getNotifySkypeFlag(this));
                mcbFacebookRemind.setChecked(SPWristbandConfigInfo.getNotifyFacebookFlag(this));
                mcbTwitterRemind.setChecked(SPWristbandConfigInfo.getNotifyTwitterFlag(this));
            } else {
                cleanChecked();
            }
        } else if (SPWristbandConfigInfo.getNotifySource(this) == 2) {
            mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_accessibility_service));
            if (isAccessibilitySettingsOn(this)) {
                mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(this));
                mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(this));
                mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(this));
                mcbLineRemind.setChecked(SPWristbandConfigInfo.getNotifyLineFlag(this));
                mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(this));
                mcbWhatsAppRemind.setChecked(SPWristbandConfigInfo.getNotifyWhatsAppFlag(this));
                mcbSkypeRemind.setChecked(SPWristbandConfigInfo.getNotifySkypeFlag(this));
                mcbFacebookRemind.setChecked(SPWristbandConfigInfo.getNotifyFacebookFlag(this));
                mcbTwitterRemind.setChecked(SPWristbandConfigInfo.getNotifyTwitterFlag(this));
            } else {
                cleanChecked();
            }
        }

        // Version 3 hides the five extra rows; any other value shows them, matching the band
        // callback.
        if (SPWristbandConfigInfo.getNotifyVersion(this) == 3) {
            mrlWhatsAppRemind.setVisibility(View.GONE);
            mrlSkypeRemind.setVisibility(View.GONE);
            mrlFacebookRemind.setVisibility(View.GONE);
            mrlTwitterRemind.setVisibility(View.GONE);
            mrlLineRemind.setVisibility(View.GONE);
        } else {
            mrlWhatsAppRemind.setVisibility(View.VISIBLE);
            mrlSkypeRemind.setVisibility(View.VISIBLE);
            mrlFacebookRemind.setVisibility(View.VISIBLE);
            mrlTwitterRemind.setVisibility(View.VISIBLE);
            mrlLineRemind.setVisibility(View.VISIBLE);
        }
        // Clearing the flag last hands the boxes to their listeners; from here on each change is
        // compared with the stored flags.
        if (mFirstInitialFlag) {
            mFirstInitialFlag = false;
        }
    }

    /**
     * Shows the progress dialog, which also arms the 15-second timeout, then runs SetNotifyMode on
     * a new thread so the UI thread is not blocked. A false result shows an error toast on the UI
     * thread. The dialog and timeout are cancelled whether the call succeeds or not, and the flag
     * callers stored beforehand is not rolled back.
     */
    private void syncNotifySetting(final byte mode) {
        try {
            showProgressBar(R.string.settings_mydevice_syncing_remind_setting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only a false return counts as failure; the toast is posted to the UI thread
                    // because this runs on the worker thread.
                    if (!mWristbandManager.SetNotifyMode(mode)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.something_error);
                            }
                        });
                    }
                    cancelProgressBar();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the colon-separated listener list and matches entries by package name only, so any
     * listener component of this package counts. For example, a value of two entries "x/.A:p/.B"
     * yields true only when p equals getPackageName(). A crashed listener still returns true, but
     * it shows an error toast first.
     */
    private boolean isNotifyManageEnabled() {
        Log.d(TAG, "isNotifyManageEnabled");
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        // A missing or empty setting means no listener is enabled, so the result is false.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName
                        .unflattenFromString(names[i]);
                // unflattenFromString gives null for an entry it cannot parse, and such entries
                // are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        if (isNLServiceCrashed()) {
                            Log.e(TAG, "Try to restart it again!");
                            showToast(R.string.something_error_in_notification_service);
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Scans the running services for NotificationReceive by class name. It reports true only when
     * that service is listed with a crash count above zero; a service that is absent or not listed
     * counts as not crashed.
     */
    private boolean isNLServiceCrashed() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report, so the scan is
        // not cut short by a limit.
        int count = Integer.MAX_VALUE;
        List<ActivityManager.RunningServiceInfo> serviceList = manager
                .getRunningServices(count);
        if (null != serviceList) {
            for (ActivityManager.RunningServiceInfo rs : serviceList) {
                if (NotificationReceive.class.getName().equals(
                        rs.service.getClassName())) {
                    if (rs.crashCount > 0) {
                        Log.e(TAG,
                                "!!!ERROR!!! Notification listener service didn't started!");
                        return true;
                    }

                    return false;
                }

            }
        }

        return false;
    }

    private void openNotificationListener() {
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Accessibility is on for this app only when the global ACCESSIBILITY_ENABLED value is 1 and
     * the enabled-services list contains "<package>/<canonical name of NotificationAcceReceive>",
     * compared ignoring case. If the global setting is absent, the value stays 0 and the result is
     * false.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/" + NotificationAcceReceive.class.getCanonicalName();
        Log.i(TAG, "service:" + service);
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // The enabled-services value is colon-separated, like the notification listener list; the
        // splitter yields one flattened component name per step.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list means no services are enabled, so the loop is skipped and false is
            // returned.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    private void openNotificationAcceService() {
        startActivity(new Intent(ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * Used when the current source's access is missing. Stored flags are cleared before the boxes,
     * so the listeners see no difference and no mode is sent. SMS is cleared only below API 23,
     * and the call box and flag are never touched here.
     */
    private void cleanChecked() {
        isQQEnable = false;
        isWechatEnable = false;
        isWhatsApp = false;
        isSkype = false;
        isFacebook = false;
        isTwitter = false;
        isLine = false;
        isOtherEnable = false;

        // From API 23 the SMS box and flag are left as they are, and are governed by their runtime
        // permissions instead.
        if (Build.VERSION.SDK_INT < 23) {
            isSmsEnable = false;
            SPWristbandConfigInfo.setNotifySmsFlag(SettingMessageActivity.this, false);
            mcbSmsRemind.setChecked(false);
        }

        SPWristbandConfigInfo.setNotifyQQFlag(SettingMessageActivity.this, false);
        SPWristbandConfigInfo.setNotifyWechatFlag(SettingMessageActivity.this, false);
        SPWristbandConfigInfo.setNotifyWhatsAppFlag(SettingMessageActivity.this, false);
        SPWristbandConfigInfo.setNotifySkypeFlag(SettingMessageActivity.this, false);
        SPWristbandConfigInfo.setNotifyFacebookFlag(SettingMessageActivity.this, false);
        SPWristbandConfigInfo.setNotifyTwitterFlag(SettingMessageActivity.this, false);
        SPWristbandConfigInfo.setNotifyLineFlag(SettingMessageActivity.this, false);
        SPWristbandConfigInfo.setNotifyWithContentFlag(SettingMessageActivity.this, false);

        mcbQQRemind.setChecked(false);
        mcbWechatRemind.setChecked(false);
        mcbWhatsAppRemind.setChecked(false);
        mcbSkypeRemind.setChecked(false);
        mcbFacebookRemind.setChecked(false);
        mcbTwitterRemind.setChecked(false);
        mcbLineRemind.setChecked(false);
        mcbWithContentRemind.setChecked(false);
    }

    /**
     * Re-checks the one box that showConfirmDialog marked, after the user returns with access
     * granted. The listener then finds the stored flag false, checks the connection and access,
     * and stores and syncs. For example, a QQ tap without access leads to dialog item 1, then
     * isQQEnable, then settings, then onResume, then the QQ box is checked and 0x03 is sent.
     */
    private void setChecked() {
        // The else-if chain handles one marker per resume. An SMS marker from API 23 on is left
        // set and stops the later branches.
        if (isSmsEnable) {
            if (Build.VERSION.SDK_INT < 23) {
                isSmsEnable = false;
                mcbSmsRemind.setChecked(true);
            }
        } else if (isQQEnable) {
            isQQEnable = false;
            mcbQQRemind.setChecked(true);
        } else if (isWechatEnable) {
            isWechatEnable = false;
            mcbWechatRemind.setChecked(true);
        } else if (isWhatsApp) {
            isWhatsApp = false;
            mcbWhatsAppRemind.setChecked(true);
        } else if (isSkype) {
            isSkype = false;
            mcbSkypeRemind.setChecked(true);
        } else if (isFacebook) {
            isFacebook = false;
            mcbFacebookRemind.setChecked(true);
        } else if (isTwitter) {
            isTwitter = false;
            mcbTwitterRemind.setChecked(true);
        } else if (isLine) {
            isLine = false;
            mcbLineRemind.setChecked(true);
        } else if (isOtherEnable) {
            isOtherEnable = false;
            mcbWithContentRemind.setChecked(true);
        }
    }

    /**
     * Every listed permission must be granted. The first missing one returns false, and an empty
     * array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reuses mToast so quick repeated messages replace each other rather than stacking.
     */
    private void showToast(int stringid) {
        if (mToast == null) {
            mToast = Toast.makeText(this, stringid, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(stringid);
        }

        mToast.show();
    }

    /**
     * Text overload of the same reuse scheme.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    /**
     * item picks the pending box: 0 SMS, 1 QQ, 2 Wechat, 3 WhatsApp, 4 Skype, 5 Facebook, 6
     * Twitter, 7 Line, 8 with-content. source picks the screen, 1 for notification access and 2
     * for accessibility; any other source shows no dialog.
     */
    private void showConfirmDialog(final int item, final int source) {
        Log.d(TAG, "showConfirmDialog.");

        if (source == 1) {//通知栏监听
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(R.string.settings_push_message_notify_access)
                    .setTitle(R.string.settings_push_message_notify_access_title).setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // All markers are cleared first, so at most one is set and
                                    // setChecked re-checks only the box from this tap.
                                    isSmsEnable = false;
                                    isQQEnable = false;
                                    isWechatEnable = false;
                                    isWhatsApp = false;
                                    isSkype = false;
                                    isFacebook = false;
                                    isTwitter = false;
                                    isLine = false;
                                    isOtherEnable = false;
                                    Log.e(TAG, "i = " + item);
                                    switch (item) {
                                        case 0:
                                            isSmsEnable = true;
                                            break;
                                        case 1:
                                            isQQEnable = true;
                                            break;
                                        case 2:
                                            isWechatEnable = true;
                                            break;
                                        case 3:
                                            isWhatsApp = true;
                                            break;
                                        case 4:
                                            isSkype = true;
                                            break;
                                        case 5:
                                            isFacebook = true;
                                            break;
                                        case 6:
                                            isTwitter = true;
                                            break;
                                        case 7:
                                            isLine = true;
                                            break;
                                        case 8:
                                            isOtherEnable = true;
                                            break;
                                    }
                                    // Markers are set before leaving for settings, so onResume can
                                    // read them when the user returns.
                                    openNotificationListener();
                                }
                            }).setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else if (source == 2) {// 辅助功能
            // Accessibility variant, with the same item-to-marker mapping, opening the
            // accessibility screen.
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(R.string.notify_accessibility_access)
                    .setTitle(R.string.notify_accessibility_access_title).setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    isSmsEnable = false;
                                    isQQEnable = false;
                                    isWechatEnable = false;
                                    isWhatsApp = false;
                                    isSkype = false;
                                    isFacebook = false;
                                    isTwitter = false;
                                    isLine = false;
                                    isOtherEnable = false;
                                    Log.e(TAG, "i = " + item);
                                    switch (item) {
                                        case 0:
                                            isSmsEnable = true;
                                            break;
                                        case 1:
                                            isQQEnable = true;
                                            break;
                                        case 2:
                                            isWechatEnable = true;
                                            break;
                                        case 3:
                                            isWhatsApp = true;
                                            break;
                                        case 4:
                                            isSkype = true;
                                            break;
                                        case 5:
                                            isFacebook = true;
                                            break;
                                        case 6:
                                            isTwitter = true;
                                            break;
                                        case 7:
                                            isLine = true;
                                            break;
                                        case 8:
                                            isOtherEnable = true;
                                            break;
                                    }
                                    // Same ordering as the listener branch: mark first, then leave
                                    // for settings.
                                    openNotificationAcceService();
                                }
                            }).setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }
    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled, so the user cannot change other
     * boxes mid-sync, and arms the 15000 ms timeout. If the string id is missing, getString throws
     * before show, so neither the dialog nor the timeout exists.
     */
    private void showProgressBar(int id) {
        try {
            mProgressDialog = ProgressDialog.show(SettingMessageActivity.this, null, getResources().getString(id), true);
            mProgressDialog.setCancelable(false);
            // Each call posts another copy of the timeout; removeCallbacks in cancelProgressBar
            // removes every pending copy of this runnable.
            mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 15000);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog if it is showing and always disarms the timeout. It is reached from the
     * sync thread, the timeout itself and the disconnect callback.
     */
    private void cancelProgressBar() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }

            mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on first start and after the user returns from a settings screen. It re-checks source
     * access: if granted, the pending box is re-checked; if not, all app flags are wiped.
     * Automatic reconnection is also started.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        //check the notification is enabled or not  when user change set
        if (SPWristbandConfigInfo.getNotifySource(this) == 1) {
            if (isNotifyManageEnabled()) {
                // With notification access granted, the monitor keeps the listener bound.
                startService(new Intent(this, NotificationCollectorMonitorService.class));
                // setChecked fires the marked box's listener, which does the connection and access
                // checks again before syncing.
                setChecked();
            } else {
                // Access was not granted or was revoked, so every app box and flag goes off.
                cleanChecked();
            }
        } else if (SPWristbandConfigInfo.getNotifySource(this) == 2) {
            if (isAccessibilitySettingsOn(this)) {
                setChecked();
            } else {
                cleanChecked();
            }
        }
        // Starts the background reconnect on each resume, so the band has a chance to reconnect
        // while this screen is open.
        BluetoothScanAutoConnected.getInstance().startAutoConnect();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the progress bar kept by the shared ToastUtils helper, which is separate from
        // this activity's own dialog.
        ToastUtils.getInstance().cancelProgressBar();
    }

    /**
     * Keeps or stops the keep-alive service according to the stored reconnect preference, then
     * unregisters the callback registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (SPWristbandConfigInfo.isReconnect(this)) {
            LiveService.toLiveService(SettingMessageActivity.this);
        } else {
            LiveService.stopLiveService(SettingMessageActivity.this);
        }
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);

        super.onDestroy();
    }


    /**
     * All three must be granted before the call box can be enabled from API 23 on; they are
     * requested together with code 103.
     */
    String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS
    };

    private boolean getPhonePermission = false;

    /**
     * Code 100 is SMS, code 103 is phone, and any other code opens the app-details screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The SMS loop keeps only the last result. Each denial unchecks the box and opens app
        // details. For example, [GRANTED, DENIED] ends false with no sync, while [DENIED, GRANTED]
        // opens settings once and ends true. An empty result array leaves getSMSPermission at its
        // previous value.
        if (requestCode == 100) {
            final int length = grantResults.length;
            int i;
            for (i = 0; i < length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    getSMSPermission = true;
                } else {
                    getSMSPermission = false;
                }
                if (!getSMSPermission) {
                    mcbSmsRemind.setChecked(false);
                    startActivity(getAppDetailSettingIntent());
                }
            }
            // The flag is stored before the box is checked, so the SMS listener sees equal values
            // with permissions held and sends no second sync.
            if (getSMSPermission) {
                Log.i(TAG, "Got sms permission");
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifySmsFlag(SettingMessageActivity.this, true);
                    syncNotifySetting((byte) 7);
                    mcbSmsRemind.setChecked(true);
                } else {
                    mcbSmsRemind.setChecked(false);
                    showToast(R.string.please_connect_band);
                }
            }
        } else if (requestCode == 103) {
            final int length = grantResults.length;
            int i;
            for (i = 0; i < length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    getPhonePermission = true;
                } else {
                    getPhonePermission = false;
                }
                if (!getPhonePermission) {
                    mcbCallRemind.setChecked(false);
                    startActivity(getAppDetailSettingIntent());
                    return;
                }
            }
            if (getPhonePermission) {
                if (!mWristbandManager.isConnect()) {
                    mcbCallRemind.setChecked(false);
                    showToast(R.string.please_connect_band);
                } else {
                    // The flag is stored before the box is checked, so the call listener sees
                    // equal values and does not send a second sync.
                    SPWristbandConfigInfo.setNotifyCallFlag(SettingMessageActivity.this, true);
                    syncNotifySetting((byte) 1);
                    mcbCallRemind.setChecked(true);
                }
            }
        } else {
            // Any other request code sends the user to this app's details screen.
            startActivity(getAppDetailSettingIntent());
        }
    }

    /**
     * 获取应用详情页面intent
     */
    private Intent getAppDetailSettingIntent() {
        // NEW_TASK lets the settings screen start as its own task. From API 9 it uses the
        // app-details action with a "package:<name>" URI; at API 8 and below it targets the legacy
        // installed-app screen by class name.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (android.os.Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }

    /**
     * Always answers false, whatever canDrag says; the base class decides what that answer means
     * for the swipe-back gesture.
     */
    @Override
    protected boolean onInterceptTouchEvent(boolean canDrag) {
        return false;
    }

}
