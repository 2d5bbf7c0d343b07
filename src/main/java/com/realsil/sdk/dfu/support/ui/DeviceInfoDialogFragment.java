/*
 * Bottom-sheet dialog that shows a target's OtaDeviceInfo: chip type, update mechanism, optional
 * vendor/product IDs and battery, MAC, encryption and buffer-check state, app data values, image
 * versions and debug characteristics. getInstance keeps the BluetoothDevice and OtaDeviceInfo in
 * fields. onCreateView finds the views, sets up the toolbar menu and both lists, then fills the
 * toolbar from the device and the body from showTargetInfo. A Disconnect menu item notifies the
 * listener and dismisses the sheet. reload only replaces the stored values, which take effect on
 * the next onCreateView or when the caller passes them to setDevice and showTargetInfo.
 */
package com.realsil.sdk.dfu.support.ui;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.adapter.DebugInfoAdapter;
import com.realsil.sdk.dfu.support.adapter.ImageVersionAdapter;
import com.realsil.sdk.dfu.utils.DfuUtils;

public class DeviceInfoDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "DeviceInfoDialogFragment";

    /**
     * Optional; when null, the Disconnect item only dismisses the sheet.
     */
    private OnFragmentListener listener;
    private BluetoothDevice device;
    TextView updateMechanismText;
    /**
     * Cached by setDevice together with deviceAddress; both are null when setDevice receives no
     * device.
     */
    private String deviceName;
    private String deviceAddress;
    TextView icTypeText;
    TextView batteryLevelText;
    ImageView batteryLevelIcon;
    TextView macText;
    TextView oldFwVersionText;
    TextView oldPatchVersionText;
    TextView patchExtendInfoText;
    TextView bufferCheckText;
    TextView maxBufferText;
    TextView patchBankText;
    TextView bankAppText;
    TextView aesModeText;
    TextView appData0Text;
    TextView appData1Text;
    TextView appData2Text;
    TextView appData3Text;
    LinearLayout vendorIdLayout;
    TextView vendorIdText;
    LinearLayout productIdLayout;
    TextView productIdText;
    LinearLayout imageVersion0Layout;
    LinearLayout maxBufferLayout;
    LinearLayout bankAppLayout;
    LinearLayout patchBankLayout;
    LinearLayout appData0Layout;
    LinearLayout appData1Layout;
    LinearLayout appData2Layout;
    LinearLayout appData3Layout;

    RecyclerView imageVersionList;
    private ImageVersionAdapter imageVersionAdapter;
    RecyclerView debugInfoList;
    private DebugInfoAdapter debugInfoAdapter;

    /**
     * Set by getInstance or reload and rendered by showTargetInfo during onCreateView.
     */
    private OtaDeviceInfo deviceInfo;
    Toolbar mToolbar;

    public void setOnFragmentListener(OnFragmentListener listener) {
        this.listener = listener;
    }

    public interface OnFragmentListener {
        void onClickDisconnect();
    }

    /**
     * A non-null Bundle becomes the arguments, and device and deviceInfo are stored directly in
     * fields. Either may be null: the title and subtitle are then null, and the info area is
     * blanked.
     */
    public static DeviceInfoDialogFragment getInstance(
            Bundle arg, BluetoothDevice device, OtaDeviceInfo deviceInfo) {
        DeviceInfoDialogFragment fragment = new DeviceInfoDialogFragment();
        if (arg != null) {
            fragment.setArguments(arg);
        }
        fragment.device = device;
        fragment.deviceInfo = deviceInfo;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.rtk_dfu_dialog_device_info, container, false);
        // Must run first, because every later step here uses views it looks up. setDevice and
        // showTargetInfo also need mToolbar and the two adapters created just below.
        initViews(view);
        mToolbar.setTitle(R.string.rtk_dfu_title_device_info);
        mToolbar.inflateMenu(R.menu.menu_device_info);
        mToolbar.setOnMenuItemClickListener(this::onDisconnectMenuItem);
        setupImageVersionList();
        setupDebugInfoList();
        // Replaces the fixed title set above with the device name and adds the address as
        // subtitle; with a null device, both become null.
        setDevice(device);
        // Runs after both list setups because it passes entity lists to imageVersionAdapter and
        // debugInfoAdapter.
        showTargetInfo(deviceInfo);
        return view;
    }

    /**
     * Only the action_disconnect item reacts: it calls the listener if one is set, then dismisses.
     * Any other id is ignored, and false is returned either way.
     */
    private boolean onDisconnectMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_disconnect) {
            if (listener != null) {
                listener.onClickDisconnect();
            }
            dismiss();
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    private void initViews(View view) {
        mToolbar = view.findViewById(R.id.toolbar_actionbar);
        icTypeText = (TextView) view.findViewById(R.id.tv_ic_type);
        updateMechanismText = view.findViewById(R.id.tv_update_mechanism);
        vendorIdLayout = view.findViewById(R.id.ll_vendor_id);
        vendorIdText = view.findViewById(R.id.tv_vendor_id);
        productIdLayout = view.findViewById(R.id.ll_product_id);
        productIdText = view.findViewById(R.id.tv_product_id);
        macText = (TextView) view.findViewById(R.id.target_device_mac);
        imageVersion0Layout = view.findViewById(R.id.ll_image_version_0);
        oldFwVersionText = (TextView) view.findViewById(R.id.oldFwVersionTextView);
        oldPatchVersionText = (TextView) view.findViewById(R.id.oldPatchVersionTextView);
        patchExtendInfoText = (TextView) view.findViewById(R.id.tvTargetPatchExtendInfo);
        imageVersionList = view.findViewById(R.id.image_version_list);
        bufferCheckText = (TextView) view.findViewById(R.id.tvTargetBufferCheckInfo);
        aesModeText = (TextView) view.findViewById(R.id.tvTargetAes_Mode);
        patchBankLayout = view.findViewById(R.id.trTargetPatchBankInfo);
        patchBankText = (TextView) view.findViewById(R.id.tvTargetPatchBankInfo);
        maxBufferLayout = view.findViewById(R.id.ll_max_buffer_check_size);
        maxBufferText = (TextView) view.findViewById(R.id.tvTargeMaxBufferCheckSizeInfo);
        appData0Layout = view.findViewById(R.id.trTargetAppData0Version);
        appData0Text = (TextView) view.findViewById(R.id.tvTargetAppData0Version);
        appData1Layout = view.findViewById(R.id.trTargetAppData1Version);
        appData1Text = (TextView) view.findViewById(R.id.tvTargetAppData1Version);
        appData2Layout = view.findViewById(R.id.trTargetAppData2Version);
        appData2Text = (TextView) view.findViewById(R.id.tvTargetAppData2Version);
        appData3Layout = view.findViewById(R.id.trTargetAppData3Version);
        appData3Text = (TextView) view.findViewById(R.id.tvTargetAppData3Version);
        bankAppLayout = view.findViewById(R.id.ll_bank_app);
        bankAppText = (TextView) view.findViewById(R.id.tv_bank_app);
        debugInfoList = view.findViewById(R.id.debug_characteristic_info_list);
        batteryLevelText = (TextView) view.findViewById(R.id.tv_battery_level);
        batteryLevelIcon = (ImageView) view.findViewById(R.id.iv_battery_level);
    }

    /**
     * Does not touch any view. The new values appear on the next onCreateView, or when the caller
     * passes them to setDevice and showTargetInfo.
     */
    public void reload(BluetoothDevice device, OtaDeviceInfo deviceInfo) {
        this.device = device;
        this.deviceInfo = deviceInfo;
    }

    /**
     * setHasFixedSize(true) tells RecyclerView that changes to the adapter's content do not change
     * the list's own size. The adapter starts with a null list, and showTargetInfo supplies the
     * entities.
     */
    private void setupImageVersionList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        imageVersionList.setLayoutManager(layoutManager);
        imageVersionList.setHasFixedSize(true);
        imageVersionList.setNestedScrollingEnabled(false);
        imageVersionAdapter = new ImageVersionAdapter(getContext(), null);
        imageVersionList.setAdapter(imageVersionAdapter);
    }

    /**
     * Same setup as the image list, but with a DebugInfoAdapter that showTargetInfo fills from
     * getDebugCharacteristicInfos.
     */
    private void setupDebugInfoList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        debugInfoList.setLayoutManager(layoutManager);
        debugInfoList.setHasFixedSize(true);
        debugInfoList.setNestedScrollingEnabled(false);
        debugInfoAdapter = new DebugInfoAdapter(getContext(), null);
        debugInfoList.setAdapter(debugInfoAdapter);
    }

    /**
     * Writes to mToolbar, so it can only be called after initViews has run in onCreateView.
     */
    public void setDevice(BluetoothDevice device) {
        if (device == null) {
            deviceName = null;
            deviceAddress = null;
        } else {
            deviceName = device.getName();
            deviceAddress = device.getAddress();
        }
        mToolbar.setTitle(deviceName);
        mToolbar.setSubtitle(deviceAddress);
    }

    /**
     * Also requires the views and adapters from onCreateView. Non-null info fills every section
     * and switches the optional rows between VISIBLE and GONE; null info blanks the text fields
     * and both lists.
     */
    public void showTargetInfo(OtaDeviceInfo deviceInfo) {
        if(deviceInfo!=null) {
            icTypeText.setText(DfuConstants.parseIcType(deviceInfo.icType));
            updateMechanismText.setText(DfuHelperImpl.parseUpdateMechanism(deviceInfo.getUpdateMechanism()));
            // The DIS flag controls the vendor and product ID rows, each shown as four hex digits;
            // for example, vendor 93 appears as "0x005D".
            if (deviceInfo.isDisSupported()) {
                vendorIdText.setText(String.format("0x%04X", deviceInfo.getVendorId()));
                productIdText.setText(String.format("0x%04X", deviceInfo.getProductId()));
                vendorIdLayout.setVisibility(View.VISIBLE);
                productIdLayout.setVisibility(View.VISIBLE);
            } else {
                vendorIdLayout.setVisibility(View.GONE);
                productIdLayout.setVisibility(View.GONE);
            }
            if (deviceInfo.isBasSupported()) {
                batteryLevelText.setText(DfuUtils.formatBatteryLevel(deviceInfo.getBatteryLevel()));
                // The same raw battery level feeds the text through formatBatteryLevel and the
                // icon's drawable level through getBatteryLevel.
                batteryLevelIcon.setImageLevel(DfuUtils.getBatteryLevel(deviceInfo.getBatteryLevel()));
                batteryLevelText.setVisibility(View.VISIBLE);
            } else {
                batteryLevelText.setVisibility(View.GONE);
            }

            macText.setText(BluetoothHelper.formatAddressPositive(deviceInfo.getDeviceMac()));
            // setText here takes a string resource id, so the row reads the on or off string.
            aesModeText.setText(deviceInfo.isAesEncryptEnabled() ? R.string.rtk_dfu_text_on : R.string.rtk_dfu_text_off);
            // The max-buffer-size row appears only while buffer check is on, and in that case it
            // shows maxBufferchecksize as a plain decimal.
            if (deviceInfo.isBufferCheckEnabled()) {
                bufferCheckText.setText(R.string.rtk_dfu_text_on);
                maxBufferLayout.setVisibility(View.VISIBLE);
                maxBufferText.setText(String.valueOf(deviceInfo.maxBufferchecksize));
            } else {
                bufferCheckText.setText(R.string.rtk_dfu_text_off);
                maxBufferLayout.setVisibility(View.GONE);
            }

            // The four app data rows appear only for icType above 3; for 3 and below they are
            // hidden and keep their previous text.
            if (deviceInfo.icType > 3) {
                appData0Text.setText(String.valueOf(deviceInfo.appData0));
                appData1Text.setText(String.valueOf(deviceInfo.appData1));
                appData2Text.setText(String.valueOf(deviceInfo.appData2));
                appData3Text.setText(String.valueOf(deviceInfo.appData3));
                appData0Layout.setVisibility(View.VISIBLE);
                appData1Layout.setVisibility(View.VISIBLE);
                appData2Layout.setVisibility(View.VISIBLE);
                appData3Layout.setVisibility(View.VISIBLE);
            } else {
                appData0Layout.setVisibility(View.GONE);
                appData1Layout.setVisibility(View.GONE);
                appData2Layout.setVisibility(View.GONE);
                appData3Layout.setVisibility(View.GONE);
            }

            // An otaVersion of 0 selects the fixed layout, with patch, app and patch-extension
            // versions in the imageVersion0 block, plus bank rows when bankEnabled is set. Any
            // other otaVersion hides that block and lists each existing image through
            // imageVersionAdapter.
            if (deviceInfo.otaVersion == 0) {
                imageVersionAdapter.setEntityList(null);
                imageVersion0Layout.setVisibility(View.VISIBLE);
                oldPatchVersionText.setText(
                        DfuUtils.formatImageVersion(deviceInfo.icType, deviceInfo.getPatchVersion()));
                oldFwVersionText.setText(
                        DfuUtils.formatImageVersion(deviceInfo.icType, deviceInfo.getAppVersion()));
                patchExtendInfoText.setText(
                        DfuUtils.formatImageVersion(deviceInfo.icType, deviceInfo.getPatchExtensionVersion()));
                if (deviceInfo.bankEnabled) {
                    patchBankLayout.setVisibility(View.VISIBLE);
                    patchBankText.setText(DfuConstants.parsePatchBankInfo(deviceInfo.patchFreeBank));
                    bankAppLayout.setVisibility(View.VISIBLE);
                    bankAppText.setText(DfuConstants.parseAppBankInfo(deviceInfo.appFreeBank));
                } else {
                    patchBankLayout.setVisibility(View.GONE);
                    bankAppLayout.setVisibility(View.GONE);
                }
            } else {
                imageVersion0Layout.setVisibility(View.GONE);
                // Configuring the adapter before setting the list means the new rows are bound
                // with this device's otaVersion and icType rather than the adapter's defaults.
                imageVersionAdapter.updateConfig(deviceInfo.otaVersion, deviceInfo.icType);
                imageVersionAdapter.setEntityList(deviceInfo.getExistImageVersionInfos());
            }

            // The debug list is filled in both otaVersion layouts.
            debugInfoAdapter.setEntityList(deviceInfo.getDebugCharacteristicInfos());
        }else{
            // With no info, the text and both lists are blanked and the bank and max-buffer rows
            // are hidden. The imageVersion0 block is made visible, showing empty version fields.
            icTypeText.setText(null);
            updateMechanismText.setText(null);
            vendorIdText.setText(null);
            productIdText.setText(null);
            batteryLevelText.setText(null);
            batteryLevelIcon.setImageLevel(0);
            macText.setText(null);
            imageVersion0Layout.setVisibility(View.VISIBLE);
            oldFwVersionText.setText(null);
            oldPatchVersionText.setText(null);
            patchExtendInfoText.setText(null);

            imageVersionAdapter.setEntityList(null);
            bufferCheckText.setText(null);

            maxBufferLayout.setVisibility(View.GONE);

            bankAppLayout.setVisibility(View.GONE);
            patchBankLayout.setVisibility(View.GONE);
            patchBankText.setText(null);
            aesModeText.setText(null);
            appData0Text.setText(null);
            appData1Text.setText(null);
            appData2Text.setText(null);
            appData3Text.setText(null);
            debugInfoAdapter.setEntityList(null);
        }
    }
}
