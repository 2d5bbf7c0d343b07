/*
 * List adapter over an in-memory list of ExtendedBluetoothDevice rows. addBondedDevice keeps the
 * bonded band at the top and drops any scanned row with its address. addOrUpdateDevice appends
 * scanned rows or refreshes them by address, and every change calls notifyDataSetChanged. getView
 * reads each row's state when it is drawn, including the battery level from WristbandManager, and
 * sends a remove-bond tap to the callback by position.
 */
package com.smile.android.wristbanddemo.utility;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;

import java.util.ArrayList;

/**
 * Rows of the device screen: at most one bonded band first (connected or not), then the bands
 * found by scanning. A connected row shows the band's battery level as WristbandManager last read
 * it. Bonded rows have view type 3, which the screen's swipe menu creator gives the remove-bond
 * item, and a remove-bond button that calls the callback; scanned rows have type 0.
 */
public class DeviceListAdapter extends BaseAdapter {

    public interface DeviceListCallback {
        void removeBond(int position);
    }

    /**
     * The screen's swipe menu is keyed on these values, so they must keep matching it.
     */
    private static final int TYPE_SCANNED_DEVICE = 0;
    private static final int TYPE_BONDED_DEVICE = 3;

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final DeviceListCallback mCallback;
    /**
     * Index 0 holds the bonded band when there is one. Positions passed to the callback index this
     * list.
     */
    private final ArrayList<ExtendedBluetoothDevice> mDevices = new ArrayList<>();

    public DeviceListAdapter(Context context, DeviceListCallback callback) {
        mContext = context;
        mCallback = callback;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the bonded row, if any, so a second call (a newly read name, say) updates it.
     */
    public void addBondedDevice(ExtendedBluetoothDevice device) {
        // Removes the previous bonded row first, so repeated calls leave a single bonded row from
        // this method.
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).isBonded()) {
                mDevices.remove(i);
                break;
            }
        }
        // Also drops a scanned row with the same address, so the band is not listed twice.
        removeDevice(device.getDevice().getAddress());
        mDevices.add(0, device);
        notifyDataSetChanged();
    }

    /**
     * A band already listed under the same address gets its name and signal updated.
     */
    public void addOrUpdateDevice(ExtendedBluetoothDevice device) {
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getDevice().getAddress().equals(device.getDevice().getAddress())) {
                // A bonded row with this address is left as it is, so a scan result cannot replace
                // it; the method still returns without adding.
                if (!mDevices.get(i).isBonded()) {
                    mDevices.set(i, device);
                    notifyDataSetChanged();
                }
                return;
            }
        }
        mDevices.add(device);
        notifyDataSetChanged();
    }

    public void clearDevices() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    public boolean getConnectState(int position) {
        return mDevices.get(position).isConnected();
    }

    public BluetoothDevice getDevice(int position) {
        return mDevices.get(position).getDevice();
    }

    private void removeDevice(String address) {
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getDevice().getAddress().equals(address)) {
                mDevices.remove(i);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be above every type returned, so 4 covers types 0 and 3.
        return TYPE_BONDED_DEVICE + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return mDevices.get(position).isBonded() ? TYPE_BONDED_DEVICE : TYPE_SCANNED_DEVICE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view keeps the last row's texts, visibility and listener, so all of them are
        // set again below.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_device_list, parent, false);
        }
        TextView tvName = (TextView) view.findViewById(R.id.tvDeviceName);
        TextView tvAddress = (TextView) view.findViewById(R.id.tvDeviceAddress);
        TextView tvState = (TextView) view.findViewById(R.id.tvDeviceState);
        TextView tvRemoveBond = (TextView) view.findViewById(R.id.tvDeviceRemoveBond);
        ExtendedBluetoothDevice device = mDevices.get(position);
        tvName.setText(device.getName());
        tvAddress.setText(device.getDevice().getAddress());
        if (device.isConnected()) {
            // A negative level shows the plain connected text instead of a percentage.
            int battery = WristbandManager.getInstance().getBatteryLevel();
            tvState.setText(battery >= 0
                    ? mContext.getString(R.string.device_list_connected_battery, battery)
                    : mContext.getString(R.string.device_list_connected));
        } else if (device.isBonded()) {
            tvState.setText(R.string.device_list_bonded);
        } else {
            tvState.setText(mContext.getString(R.string.device_list_rssi, device.getRssi()));
        }
        tvRemoveBond.setVisibility(device.isBonded() ? View.VISIBLE : View.GONE);
        // Set on every bind, so a recycled view reports this row's position, not the one it was
        // first built for.
        tvRemoveBond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.removeBond(position);
            }
        });
        return view;
    }
}
