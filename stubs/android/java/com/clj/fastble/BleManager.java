// Stand-in for FastBle's BleManager: writes and notifications on the gatt of a connected device.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Devices enter gatts only when a gatt opened with this callback reports STATE_CONNECTED, and
     * they leave on any other state; unlike FastBle, this stub has no connect or scan of its own.
     */
    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatts.put(gatt.getDevice().getAddress(), gatt);
            } else {
                gatts.remove(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback callback = notifyCallbacks.get(key(gatt, characteristic));
            final byte[] value = characteristic.getValue();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCharacteristicChanged(value);
                    }
                });
            }
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        String mac = bleDevice == null ? null : bleDevice.getMac();
        return mac == null ? null : gatts.get(mac);
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        BluetoothGattCharacteristic characteristic = find(gatt, uuidService, uuidWrite);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("device not connected or characteristic not found"));
            return;
        }
        characteristic.setValue(data);
        // Success here means only that the write was queued, and it is reported at once as packet
        // 1 of 1; FastBle splits the data into 20-byte packets and reports each one after the
        // device confirms it.
        if (gatt.writeCharacteristic(characteristic)) {
            callback.onWriteSuccess(1, 1, data);
        } else {
            callback.onWriteFailure(new BleException("gatt writeCharacteristic failed"));
        }
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        BluetoothGattCharacteristic characteristic = find(gatt, uuidService, uuidNotify);
        if (characteristic == null) {
            callback.onNotifyFailure(new BleException("device not connected or characteristic not found"));
        } else if (!setNotification(gatt, characteristic, true)) {
            callback.onNotifyFailure(new BleException("gatt setCharacteristicNotification failed"));
        } else {
            notifyCallbacks.put(key(gatt, characteristic), callback);
            // This is reported as soon as the descriptor write is queued, whereas FastBle waits
            // for the device to confirm it.
            callback.onNotifySuccess();
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        BluetoothGattCharacteristic characteristic = find(gatt, uuidService, uuidNotify);
        if (characteristic == null) {
            return false;
        }
        notifyCallbacks.remove(key(gatt, characteristic));
        return setNotification(gatt, characteristic, false);
    }

    public void disconnect(BleDevice bleDevice) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        if (gatt != null) {
            gatts.remove(bleDevice.getMac());
            gatt.disconnect();
            gatt.close();
        }
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String uuidService, String uuidCharacteristic) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    private static boolean setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return true;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    private static String key(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return gatt.getDevice().getAddress() + characteristic.getUuid();
    }
}
