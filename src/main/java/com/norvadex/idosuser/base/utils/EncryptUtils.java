/*
 * Builds request bodies and signatures: parameters are sorted by key, joined as key=value pairs
 * with &, followed by a suffix, MD5-hashed to lower-case hex, and that hex is Base64-encoded.
 * paramEncrypt and addEncodeString add two fixed parameters and take the suffix from
 * UserInfoUtils; paramEndEncrypt signs the map as given with a caller-supplied suffix.
 */
package com.norvadex.idosuser.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * secret key工具类
 *
 */
public class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    /**
     * 无需参数加密
     * @return
     */
    public static RequestBody getUnencryptRequest(String mapString) {

        Log.i(TAG, "mapString===" + mapString);
        // The string is sent as-is, neither signed nor checked as JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), mapString);

        return body;
    }



    @NonNull
    public static String encodeMD5(String strs) {

        if(TextUtils.isEmpty(strs)){
            return "";
        }
        MessageDigest instance = null;
        try {
            //MD5加密
            instance = MessageDigest.getInstance("MD5");
            //16位加密
            byte[] digest = instance.digest(strs.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {

                //每一个10进制无符号转成16进制
                String str = Integer.toHexString(b & 0xff);
                // Padding keeps two characters per byte: 0x0A gives 0a, not a.
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }


    public static String encodeBase64(String strs) {

        if(TextUtils.isEmpty(strs)){
            return "";
        }
        try {
            byte[] utf8 = strs.getBytes("utf-8");
            // NO_WRAP gives one line with no trailing newline; ab encodes to YWI=.
            strs = Base64.encodeToString(utf8, Base64.NO_WRAP);
            return strs;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }



    public static String paramEncrypt(Context context, Map<String, Object> map) {

        if (map != null && !map.isEmpty()) {
            String sign = "";
            // The fixed parameters are added to the caller's own map and stay there after the
            // call.
            map.put("aid", "5");
            map.put("vcode", "18");

            // Keys sort by String.compareTo: {b=2, a=1} plus the fixed pair joins as
            // a=1&aid=5&b=2&vcode=18.
            Map<String, Object> maps = new TreeMap(new MapKeyComparator());
            maps.putAll(map);


            Set<String> set = maps.keySet();
            //采用迭代器遍历集合
            Iterator<String> iterator = set.iterator();

            while (iterator.hasNext()) {
                String str = iterator.next();
                if (TextUtils.isEmpty(sign)) {
                    sign = str + "=" + maps.get(str);
                } else {
                    sign = sign + "&" + str + "=" + maps.get(str);
                }
            }

            Log.i(TAG, "sign===" + sign);
            Log.i(TAG, "MD5===" + EncryptUtils.encodeMD5(sign + "&" + UserInfoUtils.getEncryptParam(context)));
            Log.i(TAG, "Base64===" + EncryptUtils.encodeBase64(EncryptUtils.encodeMD5(sign + "&" + UserInfoUtils.getEncryptParam(context))));
            if (TextUtils.isEmpty(sign)) {
                BaseTipUtils.showHint(R.string.code_encrypt_fail);
                return "";
            }

            // Base64 of the 32-character MD5 hex is always 44 characters.
            return EncryptUtils.encodeBase64(EncryptUtils.encodeMD5(sign + "&" + UserInfoUtils.getEncryptParam(context)));
        }
        // A null or empty map yields null, not an empty string.
        return null;
    }

    public static Map<String, Object> addEncodeString(Context context, Map<String, Object> map) {
        map.put("aid", "5");
        map.put("vcode", "18");
        // sign is added after signing, so a fresh map is signed without it; a map still holding
        // sign from an earlier call signs that old value too. map must not be null.
        map.put("sign", paramEncrypt(context, map));
        return map;
    }


    public static String paramEndEncrypt(Context context, Map<String, Object> map, String endStr) {

        if (map != null && !map.isEmpty()) {
            String sign = "";

            // Same sorting and joining as paramEncrypt, but the map is left unchanged and endStr
            // is the suffix.
            Map<String, Object> maps = new TreeMap(new MapKeyComparator());
            maps.putAll(map);


            Set<String> set = maps.keySet();
            //采用迭代器遍历集合
            Iterator<String> iterator = set.iterator();

            while (iterator.hasNext()) {
                String str = iterator.next();
                if (TextUtils.isEmpty(sign)) {
                    sign = str + "=" + maps.get(str);
                } else {
                    sign = sign + "&" + str + "=" + maps.get(str);
                }
            }

            if (TextUtils.isEmpty(sign)) {
                BaseTipUtils.showHint(R.string.code_encrypt_fail);
                return "";
            }

            return EncryptUtils.encodeBase64(EncryptUtils.encodeMD5(sign + "&" + endStr));
        }
        return null;
    }


}
