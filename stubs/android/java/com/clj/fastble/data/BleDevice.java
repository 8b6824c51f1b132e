// Stand-in for FastBle's BleDevice: a Bluetooth device with its scan signal strength.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
