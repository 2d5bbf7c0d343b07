/*
 * Wires DfuActivity's view fields to the views under a root view and routes clicks on the
 * target-device row to clickTarget(); unbind() detaches them again. The one-argument constructor
 * searches from the activity window's decor view. Each lookup names the field in its failure
 * message when a required view is missing or has the wrong type.
 */
package com.smile.android.wristbanddemo.ota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.realsil.sdk.dfu.support.view.MessageView;
import com.realsil.sdk.support.view.SettingsItem;
import com.smile.android.wristbanddemo.R;

public class DfuActivity_ViewBinding implements Unbinder {
    private DfuActivity target;

    /**
     * This reference is kept so that unbind() can remove the click listener installed on it.
     */
    private View viewTargetDevice;

    @UiThread
    public DfuActivity_ViewBinding(DfuActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DfuActivity_ViewBinding(final DfuActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mToolbar'", Toolbar.class);
        target.btnUpload = Utils.findRequiredViewAsType(source, R.id.button_upload, "field 'btnUpload'", Button.class);
        target.btnStop = Utils.findRequiredViewAsType(source, R.id.button_stop, "field 'btnStop'", Button.class);
        // The device row is looked up once and serves as both the mDeviceView field and the click
        // source.
        view = Utils.findRequiredView(source, R.id.view_target_device, "field 'mDeviceView' and method 'clickTarget'");
        target.mDeviceView = Utils.castView(view, R.id.view_target_device, "field 'mDeviceView'", SettingsItem.class);
        viewTargetDevice = view;
        // DebouncingOnClickListener calls doClick, so clickTarget() is reached through its
        // debounce rather than from a plain onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickTarget();
            }
        });
        target.mWorkModeView = Utils.findRequiredViewAsType(source, R.id.view_work_mode, "field 'mWorkModeView'", SettingsItem.class);
        target.mFilePathView = Utils.findRequiredViewAsType(source, R.id.view_file_path, "field 'mFilePathView'", SettingsItem.class);
        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'mMessageView'", MessageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DfuActivity target = this.target;
        // unbind() may run only once: the target is cleared first, so a second call throws instead
        // of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.btnUpload = null;
        target.btnStop = null;
        target.mDeviceView = null;
        target.mWorkModeView = null;
        target.mFilePathView = null;
        target.mMessageView = null;

        viewTargetDevice.setOnClickListener(null);
        viewTargetDevice = null;
    }
}
