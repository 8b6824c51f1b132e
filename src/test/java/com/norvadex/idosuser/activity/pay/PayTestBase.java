package com.norvadex.idosuser.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.usercenter.UserCenterTestBase;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.standin.State;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Clicks that keep the clock still (the served Alipay SDK refuses at once in the clock's first 3 s), the PIN pads and order intents. */
public abstract class PayTestBase extends UserCenterTestBase {

    private static final int[] KEYS = {R.id.tv_keyboard_0, R.id.tv_keyboard_1, R.id.tv_keyboard_2, R.id.tv_keyboard_3, R.id.tv_keyboard_4,
            R.id.tv_keyboard_5, R.id.tv_keyboard_6, R.id.tv_keyboard_7, R.id.tv_keyboard_8, R.id.tv_keyboard_9};

    protected final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage<?> message) {
        events.add(message.getCode());
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** A second click on a debounced view. */
    protected static void again(Activity activity, int id) {
        advance(Duration.ofMillis(900));
        click(activity, id);
    }

    protected static void keys(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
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

    protected static String stored(String list, String key, String id, String field) {
        synchronized (standIn.state()) {
            JsonObject o = standIn.state().find(list, key, id);
            return State.str(o, field);
        }
    }
}
