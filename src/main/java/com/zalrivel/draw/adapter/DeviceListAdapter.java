/*
 * Shows a caller-supplied list of Bluetooth devices as list rows, each with the device name or a
 * fallback string. Only the row whose position equals index gets connDesc in its second line. The
 * list is held by reference, so clear() and any outside change act on the caller's own list.
 * Nothing here calls notifyDataSetChanged, so changes to the list, index or connDesc appear only
 * when the caller has the view redraw.
 */
package com.zalrivel.draw.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrivel.draw.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * The caller's list itself, as passed to the constructor, not a copy.
     */
    private ArrayList<BluetoothDevice> mBLEDevices;
    private LayoutInflater mInflater;
    /**
     * Defaults to 0, so once connDesc is set the first row shows it unless another index is set.
     */
    private int index;
    /**
     * Null means every row's second line is empty.
     */
    private String connDesc;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getConnDesc() {
        return connDesc;
    }

    public void setConnDesc(String connDesc) {
        this.connDesc = connDesc;
    }

    public DeviceListAdapter(Context context, ArrayList<BluetoothDevice> mLeDevices) {
        super();
        mInflater = LayoutInflater.from(context);
        mBLEDevices = mLeDevices;
    }

    public BluetoothDevice getDevice(int position) {
        return mBLEDevices.get(position);
    }

    public void clear() {
        mBLEDevices.clear();
    }

    @Override
    public int getCount() {
        return mBLEDevices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return mBLEDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up the two TextViews only for a new view and keep them in its tag, so
        // recycled views skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_scan_device, null);
            holder = new ViewHolder();
            holder.mAddrTxt = convertView.findViewById(R.id.txt_device_address);
            holder.mNameTxt = convertView.findViewById(R.id.txt_device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = mBLEDevices.get(position);
        // For a null entry the method sets no text, so a recycled view keeps what it showed
        // before.
        if (device != null) {
            String deviceName = device.getName();
            // Null and empty names both fall back to the unknown_device string.
            if (deviceName != null && !deviceName.equals("")) {
                holder.mNameTxt.setText(deviceName);
            } else {
                holder.mNameTxt.setText(R.string.unknown_device);
            }

            // Only the row at index gets connDesc; other rows are cleared, since a recycled view
            // may still hold another row's text.
            if (connDesc != null && position == index) {
                holder.mAddrTxt.setText(connDesc);
            } else {
                holder.mAddrTxt.setText("");
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView mNameTxt;
        TextView mAddrTxt;
    }
}
