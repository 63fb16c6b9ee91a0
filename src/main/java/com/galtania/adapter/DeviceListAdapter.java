/*
 * Backs the scan screen's device list: addDevice appends a device only when no equal one is held
 * yet and then asks the list to redraw, and getView fills a new or recycled row from the device at
 * that index. Rows keep the order in which devices were first added, and the adapter's own code
 * never removes one, so an index keeps naming the same device.
 */
package com.galtania.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtania.holder.ViewHolder;
import com.galtania.metermate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Meters found by the scan, one row each (name, address); a device is listed once.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final LayoutInflater inflater;

    public DeviceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addDevice(BluetoothDevice device) {
        // A scan reports the same meter many times; BluetoothDevice.equals compares hardware
        // addresses, so those repeats are dropped here and no redraw is requested.
        if (!devices.contains(device)) {
            devices.add(device);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a fresh row is inflated and searched for its two TextViews; the holder is
            // stored as the row's tag, so a recycled row skips both steps.
            convertView = inflater.inflate(R.layout.device_item, parent, false);
            holder = new ViewHolder();
            holder.tv_devName = (TextView) convertView.findViewById(R.id.tv_devName);
            holder.tv_devAddress = (TextView) convertView.findViewById(R.id.tv_devAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = devices.get(position);
        holder.tv_devName.setText(device.getName());
        holder.tv_devAddress.setText(device.getAddress());
        return convertView;
    }
}
