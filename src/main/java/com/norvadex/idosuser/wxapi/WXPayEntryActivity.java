/*
 * Receives the result of a WeChat payment: onCreate hands the launching intent to the SDK through
 * handleIntent, and the SDK reports back through onResp. onResp turns the response's error code
 * into an event on the default EventBus, then closes the screen. Requests that reach onReq are
 * ignored.
 */
package com.norvadex.idosuser.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.norvadex.idosuser.event.EventMessage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's pay result: 2015 on success, 2016 otherwise.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new EventMessage<>(resp.errCode == BaseResp.ErrCode.ERR_OK ? 2015 : 2016));
        // The screen finishes whatever the code was, so it never stays open after the result is
        // posted.
        finish();
    }
}
