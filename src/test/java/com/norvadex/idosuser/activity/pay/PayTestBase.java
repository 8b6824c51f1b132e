package com.norvadex.idosuser.activity.pay;

import android.content.Intent;

import com.norvadex.idosuser.activity.usercenter.UserCenterTestBase;
import com.norvadex.idosuser.event.EventMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Order intents, WeChat answers and the app's events. Pay tests click() where they can: the served Alipay SDK refuses at once in the clock's first 3 s. */
public abstract class PayTestBase extends UserCenterTestBase {

    protected final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage<?> message) {
        events.add(message.getCode());
    }

    protected static Intent order(String orderId, int price, long secondsLeft) {
        return new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("order_id", orderId).putExtra("price", price)
                .putExtra("timeout_at", String.valueOf(System.currentTimeMillis() / 1000 + secondsLeft));
    }

    protected static PayResp resp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }
}
