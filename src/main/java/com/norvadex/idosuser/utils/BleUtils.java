/*
 * Defines the hex command codes for a cooking device (prefix 4021) and an ice-box device (prefix
 * 4022), and wraps FastBle calls that write commands and manage notifications. The three GATT
 * helpers all address the device's fourth service: writes go to its second characteristic and
 * notifications to its first. notifyMessage registers the callback for that characteristic and
 * stopNotify removes it, while clearGatt closes a GATT looked up by MAC address. Setup failures in
 * sendMessage and notifyMessage are reported to the user by toast, not through the callbacks.
 */
package com.norvadex.idosuser.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class BleUtils {

    //基础指令
    private static final String BASE_COOK = "4021";
    private static final String BASE_ICE_BOX = "4022";
    //密钥验证相关
    public static final String SEND_SN = BASE_COOK + "01";//发送SN码
    public static final String CHECK_AUTHKEY = BASE_COOK + "02";//判断密钥是否存在
    public static final String UPDATE_AUTHKEY = BASE_COOK + "03";//更新密码

    /**
     * Each command code is built by concatenation: a family prefix, a two-digit command and
     * sometimes a two-digit argument. For example, OPEN_DOOR is "4021" + "11" + "01" = "40211101",
     * which sendMessage sends as "40211101AA".
     */
    public static final String COOK = BASE_COOK + "21";//开始烹饪
    public static final String GET_COOK_DETAILS = BASE_COOK + "22";//获取烹饪详细信息
    public static final String GET_COOK_SN = BASE_COOK + "23";//获取烹饪单号
    public static final String CLEAR_COOK_DETAIL = BASE_COOK + "24";//清除烹饪信息
    public static final String OVER_BLUEDEVICE = BASE_COOK + "25";//断开连接


    public static final String OPEN_DOOR_BASE = BASE_COOK + "11";
    public static final String OPEN_PAUSE = BASE_COOK + "12";
    public static final String OPEN_RESUME = BASE_COOK + "13";
    public static final String CLOSE_DOOR_BASE = BASE_COOK + "14";
    public static final String CLOSE_PAUSE = BASE_COOK + "15";
    public static final String CLOSE_RESUME = BASE_COOK + "16";

    public static final String OPEN_DOOR_URGENT = OPEN_DOOR_BASE + "00";
    public static final String OPEN_DOOR = OPEN_DOOR_BASE + "01";
    public static final String OPEN_DOOR_TAKE_MEAL = OPEN_DOOR_BASE + "02";
    public static final String CLOSE_DOOR_URGENT = CLOSE_DOOR_BASE + "00";
    public static final String CLOSE_DOOR = CLOSE_DOOR_BASE + "01";
    public static final String CLOSE_DOOR_FINISH = CLOSE_DOOR_BASE + "02";
    public static final String CLOSE_DOOR_GIVE_UP = CLOSE_DOOR_BASE + "03";


    public static final String GET_DOOR_STATUS = BASE_COOK + "31";
    public static final String GET_TEMPERATURE = BASE_COOK + "32";
    public static final String GET_POWER = BASE_COOK + "33";
    public static final String GET_COOK_RECORD = BASE_COOK + "34";
    /**
     * This is the same string as CLEAR_COOK_DETAIL ("402124"), so both constants send identical
     * bytes.
     */
    public static final String DEL_COOK_RECORD = BASE_COOK + "24";


    //冰箱基础指令
    public static final String BOX_CHECK_AUTHKEY= BASE_ICE_BOX+"01";
    public static final String BOX_UPDATE_AUTHKEY=BASE_ICE_BOX +"02";
    public static final String BOX_OPEN_DOOR=BASE_ICE_BOX +"11";
    public static final String BOX_GET_DOOR_STATUS=BASE_ICE_BOX +"21";



    public static void sendMessage(BleDevice bleDevice, String message, BleWriteCallback callback) {

        // On a null device or callback, or an empty message, the method shows a toast and returns.
        // In those cases, and when the write setup throws, the callback is never invoked, so the
        // caller learns of the failure only through the toast.
        if (bleDevice == null || callback == null) {
            ToastUtils.showShort("设备连接异常");
            return;
        }

        if (TextUtils.isEmpty(message)) {
            ToastUtils.showShort("发送的指令格式错误");
            return;
        }
        // 指令以 AA 结尾
        message += "AA";
        Log.i("zxk", "sendMessage==" + HexUtil.hexStringToBytes(message) + "==" + message + "==" + bleDevice.getRssi() + "===" + Math.abs(bleDevice.getRssi()));
        // A null GATT (a case notifyMessage also guards against), or too few services or
        // characteristics, throws inside the try and ends in the failure toast below.
        BluetoothGatt mGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        try {
            List<BluetoothGattService> gattSers = mGatt.getServices();
            LogUtils.i("bleUtils==" + gattSers + "==" + gattSers.size());
            // 第四个服务的第二个特征用于写入
            BluetoothGattService gattSer = gattSers.get(3);
            List<BluetoothGattCharacteristic> chas = gattSer.getCharacteristics();

            // The write is only queued here; FastBle reports the actual success or failure through
            // callback.
            BleManager.getInstance().write(
                    bleDevice,
                    gattSer.getUuid().toString(),
                    chas.get(1).getUuid().toString(),
                    HexUtil.hexStringToBytes(message),
                    callback);
        } catch (Exception e) {
            ToastUtils.showShort("指令发送失败，请检查蓝牙是否断开，或重新尝试连接");
        }

    }

    public static void notifyMessage(BleDevice bleDevice, BleNotifyCallback callback) {

        BluetoothGatt mGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        List<BluetoothGattService> gattSers = mGatt == null ? new ArrayList<BluetoothGattService>() : mGatt.getServices();
        // At least four services are required. Otherwise, or with no GATT, the device is
        // disconnected and no notify callback is registered.
        if (gattSers.size() > 3) {
            // 第四个服务的第一个特征用于通知
            BluetoothGattService gattSer = gattSers.get(3);
            List<BluetoothGattCharacteristic> chas = gattSer.getCharacteristics();
            // chas.get(0) is outside any try, so the fourth service must expose at least one
            // characteristic or this throws to the caller.
            BleManager.getInstance()
                    .notify(
                            bleDevice,
                            gattSer.getUuid().toString(),
                            chas.get(0).getUuid().toString(),
                            callback);
        } else {
            // After this disconnect, the device must be reconnected before notifications can be
            // set up again.
            BleManager.getInstance().disconnect(bleDevice);
            ToastUtils.showShort("蓝牙信号弱，请重新连接");
        }

    }

    public static void stopNotify(BleDevice bleDevice) {

        BluetoothGatt mGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        List<BluetoothGattService> gattSers = mGatt == null ? new ArrayList<BluetoothGattService>() : mGatt.getServices();
        // With no GATT or fewer than four services no notification was set up, so there is
        // nothing to stop.
        if (gattSers.size() <= 3) {
            return;
        }
        // This must target the same service and characteristic as notifyMessage, so that the
        // notification it enabled is the one removed.
        BluetoothGattService gattSer = gattSers.get(3);
        List<BluetoothGattCharacteristic> chas = gattSer.getCharacteristics();

        BleManager.getInstance().stopNotify(
                bleDevice,
                gattSer.getUuid().toString(),
                chas.get(0).getUuid().toString());

    }

    public static void clearGatt(String address) {

        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception is not caught here.
        BluetoothDevice bluetoothDevice = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(address);

        // The wrapper is built only to query BleManager by device. Its rssi, scan record and
        // timestamp arguments are zero or null.
        BleDevice bleDevice = new BleDevice(bluetoothDevice, 0, null, 0);

        if (BleManager.getInstance().getBluetoothGatt(bleDevice) != null) {

            BleManager.getInstance().getBluetoothGatt(bleDevice).close();
            Log.i("zxk", "====================Close" + address);
        }
    }

}
