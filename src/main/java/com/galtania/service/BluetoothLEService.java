/*
 * Android Service, bound in process through LocalBinder, that owns at most one BluetoothGatt.
 * initBluetoothParam must succeed before connect can; the GATT callbacks then turn state changes
 * into broadcasts and start service discovery on connection. Once services are known, a caller can
 * fetch them, enable notifications on a characteristic and write to others, and disConnectBle
 * drops the link while keeping the object until the next connect closes it.
 */
package com.galtania.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galtania.utils.SampleGattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT link to the meter and reports it as broadcasts: connected (then services are
 * discovered), disconnected, services discovered, and each notification's bytes as EXTRA_DATA.
 */
public class BluetoothLEService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;

    public class LocalBinder extends Binder {
        /**
         * Lets a caller in the same process reach this instance directly from the IBinder returned
         * by onBind.
         */
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts as soon as the link is up; onServicesDiscovered broadcasts only
                // on success, so a failed discovery sends nothing.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The bytes are the characteristic's value at the time of the notification, sent as a
            // byte[] extra.
            sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initBluetoothParam() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Returns false when the system has no Bluetooth manager or adapter; connect checks the
        // adapter field, so it also fails until this has returned true.
        if (manager == null) {
            return false;
        }
        bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        if (bluetoothGatt != null) {
            // Closing the earlier BluetoothGatt releases it and stops its callbacks, so only the
            // latest connection sends broadcasts.
            bluetoothGatt.close();
        }
        // autoConnect false asks for a direct connection now rather than waiting for the device to
        // appear.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    public List<BluetoothGattService> getServices() {
        // Before any connection this returns an empty list rather than null.
        return bluetoothGatt == null ? new ArrayList<BluetoothGattService>() : bluetoothGatt.getServices();
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // setCharacteristicNotification only enables delivery on the phone; writing the enable
        // value to the config descriptor is what asks the meter to send, and without that
        // descriptor only the local part is done.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Sends whatever value the caller has already set on the characteristic.
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    public void disConnectBle() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }
}
