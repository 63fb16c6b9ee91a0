/*
 * Runs a Bluetooth LE scan for as long as this screen exists and feeds each result into the device
 * adapter kept statically by MainActivity, so the list shown is the one that adapter holds. A tap
 * stores the chosen device in the static field device and closes the screen.
 */
package com.galtania.metermate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Scans for meters and lists them; picking one hands it to MainActivity, which connects on resume.
 */
public class BluetoothActivity extends AppCompatActivity {
    public static BluetoothDevice device;
    private BluetoothAdapter bluetoothAdapter;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice found, int rssi, byte[] scanRecord) {
            // Scan results arrive off the UI thread, and addDevice redraws the list, so the call
            // is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.mDevListAdapter.addDevice(found);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        ListView deviceList = (ListView) findViewById(R.id.lv_device);
        deviceList.setAdapter(MainActivity.mDevListAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                device = MainActivity.mDevListAdapter.getItem(position);
                // The flag is cleared before finish, so it is already false by the time
                // MainActivity resumes.
                MainActivity.activity_once = false;
                finish();
            }
        });
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        bluetoothAdapter.startLeScan(scanCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopLeScan needs the same callback instance that started the scan, which is why the
        // callback is a final field.
        bluetoothAdapter.stopLeScan(scanCallback);
    }
}
