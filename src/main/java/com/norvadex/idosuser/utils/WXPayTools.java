/*
 * Starts a WeChat payment through the WeChat OpenSDK. getInstance creates the API object once,
 * registers the app id and creates one PayReq that every payment reuses. pay compares the
 * installed WeChat client's API level with the payment minimum, then fills the request from the
 * model and sends it. getInstance must run before pay, because api and req are only assigned
 * there.
 */
package com.norvadex.idosuser.utils;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.model.WxPayModel;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayTools {
    private static WXPayTools tools;
    private static IWXAPI api;
    static PayReq req;

    private WXPayTools(){
    }

    public static WXPayTools getInstance(Context context){
        if (tools==null){
            tools = new WXPayTools();
            // Only the first caller's context is handed to the SDK; the contexts of later calls
            // are not used.
            api = WXAPIFactory.createWXAPI(context, null);
            api.registerApp("YOUR_WX_APP_ID");
            req = new PayReq();
        }
        return tools;
    }

    public void pay(WxPayModel wxPayModel){
        // 微信客户端支持支付的最低 SDK 版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (isPaySupported){
            genPayReq(wxPayModel);
        }else {
            ToastUtils.showShort(R.string.wx_pay_not_support);
        }
    }

    /**
     * req is a single static object, and each payment overwrites all seven fields before it is
     * sent.
     */
    private void genPayReq(WxPayModel wxPayModel) {
        req.appId = wxPayModel.getAppid();
        req.partnerId = wxPayModel.getPartnerid();
        req.prepayId = wxPayModel.getPrepayid();
        req.packageValue = wxPayModel.getPackage_name();
        req.nonceStr = wxPayModel.getNoncestr();
        req.timeStamp = wxPayModel.getTimestamp();
        req.sign = wxPayModel.getSign();
        sendPayReq();
    }

    private void sendPayReq() {
        // Registration is repeated before every send, not only at creation.
        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);
    }

}
