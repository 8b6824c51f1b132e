/*
 * Reports an error to the backend. It collects app, device, level, time, message and user fields,
 * runs them through EncryptUtils.addEncodeString, then adds a timestamp and the access token. The
 * result is serialised to JSON and sent through SystemService.uploadBug. The request runs on the
 * IO scheduler and delivers its result on the main thread; the caller does not wait for it and
 * gets nothing back.
 */
package com.norvadex.idosuser.utils;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.App;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.service.SystemService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadErrorMessageUtils {


    public static void upLoadErrorMessage(Context context,String level, String errorMessage) {
        Map<String, Object> tempParams = new HashMap<>();

        tempParams.put("app_id", "5");
        tempParams.put("versioncode", AppUtils.getAppVersionCode());//版本号
        tempParams.put("phonemodel", Build.MANUFACTURER+"_"+Build.MODEL);//手机型号
        tempParams.put("systemversion", Build.VERSION.RELEASE);//手机系统版本号
        tempParams.put("level", level);//错误等级
        // Seconds since the epoch as a string, with milliseconds truncated: for example, 5999 ms
        // gives "5".
        tempParams.put("happened_at", TimeUtils.getNowMills()/1000+"");//发生时间，时间戳
        tempParams.put("remarks", "");//备注
        tempParams.put("message", errorMessage);//错误信息
        tempParams.put("user_id", UserInfoUtils.getUserID(context));//用户id

        // Only tempParams go through addEncodeString. tamptime and access_token are added
        // afterwards to the map it returns.
        Map<String, Object> requestBody = EncryptUtils.addEncodeString(context, tempParams);
        // Sent as a number of seconds, while happened_at above is a string.
        requestBody.put("tamptime", TimeUtils.getNowMills() / 1000);
        requestBody.put("access_token", UserInfoUtils.getAccessToken(App.getContext()));

        JSONObject json = new JSONObject(requestBody);
        String jsonStr = json.toString();
        ApiNew.getInstance().create(SystemService.class)
                .uploadBug(EncryptUtils.getUnencryptRequest(jsonStr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(null,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> value) {
                        BaseResultBean resultBean = value.getData();
                    }
                });
    }
}
