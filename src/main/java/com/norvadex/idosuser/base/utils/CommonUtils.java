/*
 * Static helpers used across the app: phone-number checks with toast feedback, hex and
 * escape-sequence string conversion, date and duration formatting, fen-to-yuan formatting, three
 * ways of reading a device MAC address, installed-handler detection by URI scheme, event posting
 * on the default EventBus, and a short vibration. The class keeps no state beyond two constants,
 * so each call is independent of the others.
 */
package com.norvadex.idosuser.base.utils;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.bean.socket.DeviceCodeBean;
import com.norvadex.idosuser.event.EventMessage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class CommonUtils {
	/**
	 * Exactly eleven digits: a leading 1, a second digit from 3, 4, 5, 7, 8 or 9, then nine more;
	 * 13812345678 matches, 12812345678 fails on its second digit.
	 */
	private static final String PATTERN_MOBILE ="^[1][345789][0-9]\\d{8}$";
	static final char [] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * 判断是否为手机号码
	 *
	 * @param phone
	 * @return boolean
	 */
	public static boolean isPhone(String phone) {
		// Empty input and input under 11 characters each show their own toast; longer input skips
		// the toasts and fails silently in the anchored regex.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShort(R.string.input_phone);
			return false;
		}
		if (phone.length() < 11) {
			ToastUtils.showShort(R.string.input_true_phone);
			return false;
		}

		return isPatternAvalible(PATTERN_MOBILE, phone);
	}

	private static boolean isPatternAvalible(String patternString, String value) {
		Pattern p = Pattern.compile(patternString);
		Matcher m = p.matcher(value);
		if (m.matches()) {
			return true;
		}
		return false;
	}

	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking turns a negative byte into 0..255 before the high and low nibbles index
			// hexArray, so {0x0A, (byte)0xFF} becomes 0AFF.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * 中文转码
	 * @param str
	 * @return
	 */
	public static String convertStringToHex(String str){

		// Codes are unpadded lower-case hex, so widths vary: A gives 41, U+4E2D gives 4e2d, and a
		// char below 0x10 gives one digit.
		char[] chars = str.toCharArray();

		StringBuffer hex = new StringBuffer();
		for(int i = 0; i < chars.length; i++){
			hex.append(Integer.toHexString((int)chars[i]));
		}

		return hex.toString();
	}

	/*
	 **十六进制转换字符串
	 */
	public static String hex2Str(String hex) {
		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();
//每两个十六进制位转换为一个字符
		for( int i=0; i<hex.length()-1; i+=2 ){
			// Two hex digits per char, so 4142 becomes AB; an odd trailing digit is skipped by the
			// loop bound, and a non-hex pair throws NumberFormatException.
			String output = hex.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char)decimal);
			temp.append(decimal);
		}
		return sb.toString();
	}


	/**
	 * 判断微信是否安装
	 *
	 * @param context
	 * @return
	 */
	public static boolean checkWeChatInstalled(Context context) {
		// resolveActivity returns null when no installed activity handles the scheme, which is how
		// absence is detected; checkAliPayInstalled does the same with another scheme.
		Uri uri = Uri.parse("weixin://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	public static boolean checkAliPayInstalled(Context context){
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent =new Intent(Intent.ACTION_VIEW,uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;

	}

	/**
	 * 字符换转成日期

	 * @param dateString
	 * @param
	 * @return
	 * @throws ParseException
	 */
	public static Date stringToDate(String dateString,String style) throws ParseException {
		// Uses the default locale and time zone; text that does not fit style throws
		// ParseException to the caller.
		SimpleDateFormat format = new SimpleDateFormat(style);
		Date date = format.parse(dateString);
		return date;
	}

	public static long data(String time) {
		// Returns epoch seconds for a yyyy-MM-dd HH:mm string in the default time zone, truncated
		// by the division by 1000.
		SimpleDateFormat sdr = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.CHINA);
		String times = null;

		try {
			long lcc = Long.valueOf(sdr.parse(time).getTime());
			times = String.valueOf(lcc / 1000);
		} catch (Exception e) {
			// On failure times stays null and goes to TurnsUtils.getLong with 0L as its default.
			e.printStackTrace();
		}
		return TurnsUtils.getLong(times,0L);
	}



	public static String getTimeStr(long seconds) {
		if (seconds < 0) {
			return "00:00";
		}
		String minuteStr, secondStr;
		long min, second;
		// Minutes never roll into hours: 125 gives 02:05, 6000 gives 100:00; negative input gives
		// 00:00.
		min = seconds / 60;
		second = seconds - 60 * min;
		if (min < 10) {
			minuteStr = "0" + min;
		} else {
			minuteStr = "" + min;
		}
		if (second < 10) {
			secondStr = "0" + second;
		} else {
			secondStr = "" + second;
		}
		return minuteStr + ":" + secondStr;
	}


	public static String getCookTimeStr2(long seconds) {
		if (seconds < 0) {
			return "00:00";
		}
		String minuteStr, secondStr;
		long min, second;
		// Same split as getTimeStr, so 125 puts 02分05秒 into the fixed sentence.
		min = seconds / 60;
		second = seconds - 60 * min;
		if (min < 10) {
			minuteStr = "0" + min;
		} else {
			minuteStr = "" + min;
		}
		if (second < 10) {
			secondStr = "0" + second;
		} else {
			secondStr = "" + second;
		}

		return "本次烹饪约" + minuteStr + "分" + secondStr + "秒";
	}

	public static String fenToYuan(String fen){
		if(TextUtils.isEmpty(fen)){

			return "";
		}

		// 1234 gives 12.34 and 5 gives 0.05; String.format uses the default locale, so the decimal
		// separator can differ.
		return  String.format("%.2f",TurnsUtils.getDouble(fen,0)/100d);
	}


	public static String getBluetoothAddress()
	{
		// From API 22 on the address comes from the interface named wlan0; older versions ask
		// BluetoothAdapter. No wlan0, no hardware address or an exception gives an empty string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface networkInterface : interfaces) {
					if(networkInterface.getName().equalsIgnoreCase("wlan0")){
						byte[] macBytes = networkInterface.getHardwareAddress();
						if (macBytes == null) {
							return "";
						}
						StringBuilder mac = new StringBuilder();
						for (byte b : macBytes) {
							// Upper-case byte pairs joined by colons, with the trailing colon
							// removed, so six bytes give 0A:1B:2C:3D:4E:5F.
							mac.append(String.format("%02X:", b));
						}
						if (mac.length() > 0) {
							mac.deleteCharAt(mac.length() - 1);
						}
						return mac.toString();
					}
				}
			} catch (Exception e) {
			}
			return "";
		}
		return BluetoothAdapter.getDefaultAdapter().getAddress();
	}


	public static String getBluetoothAddress2(){

		try {
			// 获取mService字段对象
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Reads the adapter's private mService field and calls its getAddress by reflection;
			// any exception, including a null default adapter, yields null.
			Field field = adapter.getClass().getDeclaredField("mService");
			// 设置mService可访问
			field.setAccessible(true);
			// 获取ibluetoothmanager
			Object bluetoothManager = field.get(adapter);
			if (bluetoothManager == null) { //这里校验一下
				return null;
			}
			Method method = bluetoothManager.getClass().getMethod("getAddress");
			Object address = method.invoke(bluetoothManager);
			if (address != null && address instanceof String){
				return (String)address;
			}
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getBluetoothAddress3(){
		// Empty string is returned when there is no adapter or one of the four caught reflection
		// exceptions occurs; a null from getAddress returns null.
		String bluetoothMac = "";
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return bluetoothMac;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Field mServiceField = adapter.getClass().getDeclaredField("mService");
				mServiceField.setAccessible(true);
				Object btManagerService = mServiceField.get(adapter);
				if (btManagerService != null) {
					bluetoothMac = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
				}
			} catch (NoSuchFieldException e) {

			} catch (NoSuchMethodException e) {

			} catch (IllegalAccessException e) {

			} catch (InvocationTargetException e) {

			}
		} else {
			bluetoothMac = adapter.getAddress();
		}
		return bluetoothMac;
	}



	public static void sendEventMsg(int what, DeviceCodeBean deviceCodeBean) {
		// Posts on the process-wide default EventBus; subscribers to EventMessage receive the code
		// and payload.
		EventBus.getDefault().post(new EventMessage<DeviceCodeBean>(what, deviceCodeBean));
	}

	public static void vibrator() {
		Vibrator vib = (Vibrator)(App.getContext().getSystemService(Service.VIBRATOR_SERVICE));
		vib.vibrate(200);
	}


	public static String decode(String unicodeStr) {
			if (unicodeStr == null) {
				return null;
			}
			StringBuffer retBuf = new StringBuffer();
			int maxLoop = unicodeStr.length();
			for (int i = 0; i < maxLoop; i++) {
				if (unicodeStr.charAt(i) == '\\') {
					// i < maxLoop - 5 ensures four characters follow the backslash and u, so
					// backslash-u-0041 followed by B decodes to AB; a bad escape keeps the
					// backslash.
					if ((i < maxLoop - 5)
							&& ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U')))
						try {
							retBuf.append((char) Integer.parseInt(
									unicodeStr.substring(i + 2, i + 6), 16));
							i += 5;
						} catch (NumberFormatException localNumberFormatException) {
							retBuf.append(unicodeStr.charAt(i));
						}
					else
						retBuf.append(unicodeStr.charAt(i));
				} else {
					retBuf.append(unicodeStr.charAt(i));
				}
			}
			return retBuf.toString();
	}


	public static boolean isExistActivity(Context context, Class<? extends Activity> className) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), className.getSimpleName());
		Log.i("zxk","111111===="+context.getPackageName()+"==="+className.getName()+"==="+className.getCanonicalName()+"==="+className.getSimpleName());
		// The result comes only from whether ActivityUtils finds className in its activity stack.
		if (ActivityUtils.isActivityExistsInStack(className)) {
			return true;
		}
		return false;
	}

	public static boolean isDevelop() {
		// Depends only on a constant string, so the answer is fixed per build.
		return "https://api.example/v1/".contains(".net")||
				"https://api.example/v1/".contains(".cn");
	}


}
