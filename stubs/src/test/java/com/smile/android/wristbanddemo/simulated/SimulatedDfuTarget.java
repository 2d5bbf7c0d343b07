// Stand-in for the firmware-update side of the band (the DFU target): the OTA and DFU GATT
// services a real band offers, answering the update engine's commands over Robolectric's
// BluetoothGatt shadow. Test scope only.
package com.smile.android.wristbanddemo.simulated;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.realsil.sdk.core.algorithm.CRC16;
import com.realsil.sdk.dfu.core.gatt.GattDfuProfile;
import com.realsil.sdk.dfu.core.gatt.OtaProfile;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Bee-family band (ic type 3) that takes images while running (silent mode) with buffer
 * checks. It keeps what it received: the image header from START_DFU, the image bytes committed
 * buffer by buffer, whether the image validated and whether it was activated.
 */
public class SimulatedDfuTarget {
    private static final int RESPONSE = 0x10;

    private final String address;
    private final int appVersion;
    private final int batteryLevel;
    private final int bufferSize;

    private byte[] imageHeader;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final ByteArrayOutputStream pendingBuffer = new ByteArrayOutputStream();
    private volatile boolean validated;
    private volatile boolean activated;

    public SimulatedDfuTarget(String address, String name, int appVersion, int batteryLevel) {
        this.address = address;
        this.appVersion = appVersion;
        this.batteryLevel = batteryLevel;
        this.bufferSize = 256;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewConnection);
    }

    public BluetoothDevice getDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public byte[] getImageHeader() {
        return imageHeader;
    }

    public byte[] getImage() {
        return image.toByteArray();
    }

    public boolean isValidated() {
        return validated;
    }

    public boolean isActivated() {
        return activated;
    }

    private static BluetoothGattCharacteristic readable(java.util.UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * Every new client gets fresh services, and the link comes up at once.
     */
    private void onNewConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);

        BluetoothGattService otaService = new BluetoothGattService(OtaProfile.OTA_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // ic type 3, ota version 0, no AES, buffer check, single-image mechanism, 256-byte buffer
        otaService.addCharacteristic(readable(OtaProfile.OTA_DEVICE_INFO_CHARACTERISTIC_UUID,
                new byte[]{3, 0, 0x04, 0, (byte) bufferSize, (byte) (bufferSize >> 8), 32, 0, 0}));
        otaService.addCharacteristic(readable(OtaProfile.OTA_PATCH_VERSION_CHARACTERISTIC_UUID, new byte[]{1, 0}));
        otaService.addCharacteristic(readable(OtaProfile.OTA_APP_VERSION_CHARACTERISTIC_UUID,
                new byte[]{(byte) appVersion, (byte) (appVersion >> 8)}));

        BluetoothGattService dfuService = new BluetoothGattService(GattDfuProfile.DFU_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic controlPoint = new BluetoothGattCharacteristic(
                GattDfuProfile.DFU_CONTROL_POINT_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(GattDfuProfile.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        dfuService.addCharacteristic(controlPoint);
        dfuService.addCharacteristic(new BluetoothGattCharacteristic(GattDfuProfile.DFU_DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));

        BluetoothGattService disService = new BluetoothGattService(GattDfuProfile.DEVICE_INFORMATION_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        disService.addCharacteristic(readable(GattDfuProfile.DIS_PNP_ID_CHARACTERISTIC,
                new byte[]{1, 0x5D, 0x00, 0x01, 0x00, 0x01, 0x00}));
        BluetoothGattService batteryService = new BluetoothGattService(GattDfuProfile.BATTERY_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryService.addCharacteristic(readable(GattDfuProfile.BATTERY_LEVEL_CHARACTERISTIC,
                new byte[]{(byte) batteryLevel}));

        shadowGatt.addDiscoverableService(otaService);
        shadowGatt.addDiscoverableService(dfuService);
        shadowGatt.addDiscoverableService(disService);
        shadowGatt.addDiscoverableService(batteryService);
        shadowGatt.setGattCallback(new TargetSide(shadowGatt.getGattCallback(), shadowGatt, controlPoint));
        shadowGatt.notifyConnection(address);
    }

    /**
     * Passes every event on to the app's callback; writes are then handled as the band would.
     */
    private class TargetSide extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final ShadowBluetoothGatt shadowGatt;
        private final BluetoothGattCharacteristic controlPoint;

        TargetSide(BluetoothGattCallback app, ShadowBluetoothGatt shadowGatt, BluetoothGattCharacteristic controlPoint) {
            this.app = app;
            this.shadowGatt = shadowGatt;
            this.controlPoint = controlPoint;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (GattDfuProfile.DFU_DATA_UUID.equals(characteristic.getUuid())) {
                pendingBuffer.write(value, 0, value.length);
            } else if (GattDfuProfile.DFU_CONTROL_POINT_CHARACTERISTIC.equals(characteristic.getUuid())) {
                onCommand(gatt, value);
            }
        }

        private void respond(BluetoothGatt gatt, int... values) {
            byte[] value = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                value[i] = (byte) values[i];
            }
            controlPoint.setValue(value);
            app.onCharacteristicChanged(gatt, controlPoint);
        }

        private void onCommand(BluetoothGatt gatt, byte[] command) {
            switch (command[0]) {
                case 0x09: // OTA function version: buffer check supported
                    respond(gatt, RESPONSE, 0x09, 1);
                    break;
                case 0x0A: // current buffer size
                    respond(gatt, RESPONSE, 0x0A, 1, bufferSize, bufferSize >> 8, 0, 0);
                    break;
                case 0x06: // target image info: running version, nothing received yet
                    respond(gatt, RESPONSE, 0x06, 1, appVersion, appVersion >> 8, 0, 0, 0, 0);
                    break;
                case 0x01: // start DFU with the image header
                    imageHeader = Arrays.copyOfRange(command, 1, 13);
                    image.reset();
                    pendingBuffer.reset();
                    respond(gatt, RESPONSE, 0x01, 1);
                    break;
                case 0x02: // receive image from offset
                    pendingBuffer.reset();
                    break;
                case 0x0B: { // CRC of the buffer received since the last check
                    byte[] buffer = pendingBuffer.toByteArray();
                    int crc = CRC16.calcCrc16(buffer, 0, buffer.length);
                    respond(gatt, RESPONSE, 0x0B, 1, crc, crc >> 8);
                    break;
                }
                case 0x0C: // keep (0) or drop (1) that buffer
                    if (command[1] == 0) {
                        byte[] buffer = pendingBuffer.toByteArray();
                        image.write(buffer, 0, buffer.length);
                    }
                    pendingBuffer.reset();
                    break;
                case 0x03: { // validate: complete and CRC as the header says
                    byte[] received = image.toByteArray();
                    int crc = (imageHeader[6] & 0xFF) | ((imageHeader[7] & 0xFF) << 8);
                    int words = (imageHeader[8] & 0xFF) | ((imageHeader[9] & 0xFF) << 8);
                    validated = received.length == words * 4 && CRC16.calcCrc16(received, 0, received.length) == crc;
                    respond(gatt, RESPONSE, 0x03, validated ? 1 : 5);
                    break;
                }
                case 0x04: // activate the image and reset
                    // Activation only reports a disconnection: appVersion never changes, so on
                    // reconnect the band still reports its old version, whereas a band that really
                    // activated and reset would run the new image.
                    activated = validated;
                    shadowGatt.notifyDisconnection(address);
                    break;
                case 0x05: // reset without activation
                    shadowGatt.notifyDisconnection(address);
                    break;
                default:
                    break;
            }
        }
    }
}
