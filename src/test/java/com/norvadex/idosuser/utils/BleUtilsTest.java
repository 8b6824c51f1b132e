/*
 * Tests BleUtils' writes and notifications against a Robolectric gatt wired into FastBle's private
 * gattCallback. connect() must run before any BleUtils call so that FastBle knows the gatt for
 * MAC. It builds the given number of primary services, each with two write-and-notify
 * characteristics holding a client-config descriptor. Both callbacks append to events in arrival
 * order, so what reached the app is read from the list's size and contents. With four services,
 * BleUtils writes to the fourth service's second characteristic and notifies on its first. With
 * three, the device is disconnected and later commands end in toasts with no callback.
 */
package com.norvadex.idosuser.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.norvadex.idosuser.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The device is Robolectric's Bluetooth stand-in: it records what is written and sends what the test answers. */
public class BleUtilsTest extends AppTestBase {

    private static final String MAC = "00:11:22:33:44:55";
    /**
     * The standard Client Characteristic Configuration descriptor, where enabling or disabling
     * notifications is written.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Wraps the same remote device that connect() uses, so the gatt FastBle holds is the one under
     * test.
     */
    private final BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -60, null, 0);
    /**
     * Holds byte arrays for written or received data, and strings for the notify status and
     * failure messages.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Connects a device of the given number of services, two characteristics each, to FastBle's gatt callback, as
     * FastBle's connect (which the app never calls) would.
     */
    private BluetoothGatt connect(int services) throws Exception {
        // Reads the private gattCallback from BleManager's instance by reflection, so the gatt
        // reports connection and discovery to FastBle.
        Field callback = BleManager.class.getDeclaredField("gattCallback");
        callback.setAccessible(true);
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .connectGatt(RuntimeEnvironment.getApplication(), false, (BluetoothGattCallback) callback.get(BleManager.getInstance()));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (int i = 0; i < services; i++) {
            // The UUIDs are random on each run, so BleUtils can only find its characteristics by
            // position.
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int j = 0; j < 2; j++) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
                c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(c);
                // Without this, the shadow would refuse to enable notification on the
                // characteristic.
                shadow.allowCharacteristicNotification(c);
            }
            shadow.addDiscoverableService(service);
        }
        gatt.connect();
        // Discovery reports the added services through the callback handed to connectGatt.
        gatt.discoverServices();
        return gatt;
    }

    /** The text utilcode's ToastUtils put in the last toast's view. */
    private static String toast() {
        // idle() runs first, so a toast posted to the main looper has been shown.
        idle();
        return text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }

    private static void answer(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        // Calls the gatt callback directly, as the device's notification would, then idles so that
        // FastBle's delivery to the app's callback runs.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        idle();
    }

    private final BleWriteCallback writes = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            events.add(justWrite);
        }

        @Override
        public void onWriteFailure(BleException exception) {
            events.add(exception.getMessage());
        }
    };

    private final BleNotifyCallback notifies = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            events.add("notify on");
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            events.add(exception.getMessage());
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            events.add(data);
        }
    };

    @Test
    public void sendMessageWritesTheCommandAndAaToTheFourthServicesSecondCharacteristic() throws Exception {
        BluetoothGatt gatt = connect(4);
        BleUtils.sendMessage(device, BleUtils.OPEN_DOOR, writes);
        byte[] sent = {0x40, 0x21, 0x11, 0x01, (byte) 0xAA};
        // The frame must be both the gatt's last write and the value of the fourth service's
        // second characteristic.
        assertArrayEquals(sent, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(sent, gatt.getServices().get(3).getCharacteristics().get(1).getValue());
        // Exactly one write success reaches the callback, carrying the same bytes.
        assertEquals(1, events.size());
        assertArrayEquals(sent, (byte[]) events.get(0));
    }

    @Test
    public void notifyDeliversTheDevicesAnswersUntilStoppedAndClearGattClosesIt() throws Exception {
        BluetoothGatt gatt = connect(4);
        BluetoothGattCharacteristic notify = gatt.getServices().get(3).getCharacteristics().get(0);
        BleUtils.notifyMessage(device, notifies);
        // notifyMessage wrote the enable value to the first characteristic's descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify.getDescriptor(CLIENT_CONFIG).getValue());
        byte[] door = {0x40, 0x21, 0x31, 0x01, (byte) 0xAA};
        answer(gatt, notify, door);
        // events holds the notify status first, then the answered bytes.
        assertEquals(2, events.size());
        assertEquals("notify on", events.get(0));
        assertArrayEquals(door, (byte[]) events.get(1));

        BleUtils.stopNotify(device);
        // The last write from stopNotify is the disable value, and a later answer adds nothing.
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        answer(gatt, notify, door);
        assertEquals(2, events.size());

        BleUtils.clearGatt(MAC);
        // clearGatt closes the gatt kept for the address.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void aDeviceWithTooFewServicesIsDisconnectedAndCommandsThenFail() throws Exception {
        BluetoothGatt gatt = connect(3);
        BleUtils.stopNotify(device);
        BleUtils.notifyMessage(device, notifies);
        assertEquals("蓝牙信号弱，请重新连接", toast());
        // Notify on a three-service device toasts the reconnect hint and closes the gatt.
        assertTrue(shadowOf(gatt).isClosed());
        BleUtils.stopNotify(device);
        // Once the gatt is closed, notify repeats the same toast, and sending fails with its own
        // toast.
        BleUtils.notifyMessage(device, notifies);
        assertEquals("蓝牙信号弱，请重新连接", toast());
        BleUtils.sendMessage(device, BleUtils.OPEN_DOOR, writes);
        assertEquals("指令发送失败，请检查蓝牙是否断开，或重新尝试连接", toast());
        // An empty command and a null device each get their own toast.
        BleUtils.sendMessage(device, "", writes);
        assertEquals("发送的指令格式错误", toast());
        BleUtils.sendMessage(null, BleUtils.OPEN_DOOR, writes);
        assertEquals("设备连接异常", toast());
        // None of these failures reach either callback.
        assertTrue(events.isEmpty());
    }
}
