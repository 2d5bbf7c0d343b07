/*
 * Screen that lists nearby Bluetooth devices found by a ScannerPresenter and returns the one the
 * user taps. onCreate builds the list, starts the presenter with the parameters from the intent,
 * and moves each found device onto the UI thread. Tapping a row stops the scan, sets the result
 * and finishes. onDestroy stops the scan again in case the screen closes another way.
 */
package com.realsil.sdk.support.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans with the "scannerParams" extra and lists each device once; a tap returns it as
 * BluetoothDevice.EXTRA_DEVICE with RESULT_OK.
 */
public class ScannerActivity extends AppCompatActivity {
    public static final String EXTRA_KEY_SCANNER_PARAMS = "scannerParams";

    /**
     * Kept index for index with the adapter rows, since both are appended together and only for a
     * new device. The tap handler relies on this to map a row position to a device.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ScannerPresenter mScannerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mScannerPresenter.scanDevice(false);
                setResult(RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, mDevices.get(position)));
                finish();
            }
        });
        setContentView(listView);

        ScannerParams params = getIntent().getParcelableExtra(EXTRA_KEY_SCANNER_PARAMS);
        mScannerPresenter = new ScannerPresenter(this, params, new ScannerCallback() {
            @Override
            public void onNewDevice(final ExtendedBluetoothDevice device) {
                // Posting to the UI thread keeps both lists changed on one thread, whichever
                // thread the presenter calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addDevice(device);
                    }
                });
            }
        });
        mScannerPresenter.init();
        mScannerPresenter.scanDevice(true);
    }

    private void addDevice(ExtendedBluetoothDevice device) {
        // Duplicates are found by BluetoothDevice equality, which compares addresses, so repeated
        // reports of one device add no row.
        if (mDevices.contains(device.getDevice())) {
            return;
        }
        mDevices.add(device.getDevice());
        // A device with no name shows its address on both lines.
        String name = TextUtils.isEmpty(device.getName()) ? device.getDevice().getAddress() : device.getName();
        mAdapter.add(name + "\n" + device.getDevice().getAddress());
    }

    @Override
    protected void onDestroy() {
        mScannerPresenter.scanDevice(false);
        super.onDestroy();
    }
}
