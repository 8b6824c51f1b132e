/*
 * Exercises the pay screen and the screens it opens for balance, Alipay and WeChat payment, using
 * orders built by order() from an id, a price in hundredths and seconds to expiry. Balance payment
 * first needs a pay password, set on its own screen or changed through an SMS code, and
 * BalancePayActivity checks it before the order status changes. Backing out with confirmation
 * cancels an order, while a lapsed countdown only closes the screen. Distributor orders (types 1
 * and 2) draw on a company balance passed in as freeMoney, and scan-to-buy (type 3) checks its
 * codes before paying.
 */
package com.norvadex.idosuser.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.activity.login.GetCodeActivity;
import com.norvadex.idosuser.activity.usercenter.UserWalletActivity;
import com.norvadex.idosuser.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PayActivityTest extends PayTestBase {

    @Test
    public void balanceAsksForAPasswordFirstThenPaysAndGoesBackToMain() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        // Drops the activity starts queued while MainActivity opened, so each later startNext()
        // sees only what the pay flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PayActivity pay = start(PayActivity.class, order("901", 1250, 600));
        assertEquals("￥12.50", text(pay, R.id.tv_pay_price));
        // The 600 seconds left start at 10:00 and have ticked below that by the time the label is
        // read, so only the prefix is fixed.
        assertTrue(text(pay, R.id.tv_pay_time_out).startsWith("支付倒计时 09:5"));
        // The balance label fills in only after the server answers, so the test waits instead of
        // reading it at once.
        waitFor("balance", () -> "￥84.50".equals(text(pay, R.id.tv_pay_free_money)));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.img_pay_yue).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_pay_alipay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_pay_wechat_pay).getVisibility());

        click(pay, R.id.tv_pay_sure);
        assertEquals("您还没有设置支付密码，请先设置支付密码！", text(popup(R.id.tv_base_window_hint)));
        click(popup(R.id.tv_base_window_sure));
        SetPayPwdActivity set = startNext(SetPayPwdActivity.class);
        assertEquals("确定", text(set, R.id.tv_set_pay_pwd_get_code));
        // With the password field still empty, the button only shows a toast and the screen stays
        // open.
        click(set, R.id.tv_set_pay_pwd_get_code);
        assertEquals("请输入支付密码", lastToast());
        ((EditText) set.findViewById(R.id.et_set_pay_pwd_pwd)).setText("1234");
        tap(set, R.id.tv_set_pay_pwd_get_code);
        waitFor("password set", set::isFinishing);
        assertEquals("设置成功", lastToast());
        // Logging in again reloads the account into local storage, where the next line finds the
        // pay-password flag now set.
        login("13800000001");
        assertEquals("1", SPUtils.getInstance().getString("is_paypwd"));

        tap(pay, R.id.tv_pay_sure);
        BalancePayActivity balance = startNext(BalancePayActivity.class);
        assertEquals("￥12.50", text(balance, R.id.tv_balance_pay_price));
        click(balance, R.id.tv_balance_pay_sure_sure);
        assertEquals("请输入密码", lastToast());
        // 1243 is the stored 1234 with two digits swapped, so the server refuses it and the entry
        // boxes are cleared.
        keys(balance, "1243");
        tap(balance, R.id.tv_balance_pay_sure_sure);
        waitFor("refused", () -> "支付密码错误".equals(lastToast()));
        assertEquals("", text(balance, R.id.tv_balance_pay_code1));
        keys(balance, "1234");
        tap(balance, R.id.tv_balance_pay_sure_sure);
        waitFor("paid", pay::isFinishing);
        PayResultActivity result = startNext(PayResultActivity.class);
        assertEquals("901", result.getIntent().getStringExtra("order_id"));
        assertEquals("支付成功", text(result, R.id.tv_pay_result_hint));
        assertEquals("5秒后自动跳转！", text(result, R.id.tv_pay_result_time));
        // The result page counts down 5 seconds, then closes itself and the balance screen,
        // leaving MainActivity underneath.
        advance(Duration.ofSeconds(5));
        assertTrue(result.isFinishing() && balance.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals("2", stored("orders", "order_id", "901", "status_id"));
        UserWalletActivity wallet = start(UserWalletActivity.class);
        // The wallet shows 84.50 − 12.50 = 72.00 after paying.
        waitFor("wallet", () -> "￥72.00".equals(text(wallet, R.id.tv_user_wallet_money)));
    }

    @Test
    public void balanceBelowThePriceStopsAndBackCancelsButExpiryDoesNot() throws Exception {
        login("13800000001");
        // Marks the pay password as already set, so the tap goes straight to the balance check.
        SPUtils.getInstance().put("is_paypwd", "1");
        PayActivity pay = start(PayActivity.class, order("902", 9000, 600));
        waitFor("balance", () -> "￥84.50".equals(text(pay, R.id.tv_pay_free_money)));
        click(pay, R.id.tv_pay_sure);
        // 9000 is ￥90.00, above the ￥84.50 balance, so payment stops with a toast before any
        // password screen opens.
        assertEquals("余额不足，请充值", lastToast());
        click(pay, R.id.tv_pay_back);
        assertEquals("您确定要放弃支付吗？", text(popup(R.id.tv_base_window_hint)));
        click(popup(R.id.tv_base_window_sure));
        waitFor("cancelled", pay::isFinishing);
        // Confirming the abandon dialog sets the order to status 3.
        assertEquals("3", stored("orders", "order_id", "902", "status_id"));

        // Two seconds left, with three seconds of clock advanced, lets the countdown run out.
        PayActivity late = start(PayActivity.class, order("901", 1250, 2));
        advance(Duration.ofSeconds(3));
        assertEquals("订单已超时，请重新下单", text(popup(R.id.tv_base_window_hint)));
        click(popup(R.id.tv_base_window_sure));
        assertTrue(late.isFinishing());
        // Expiry leaves the order at status 1, unlike the back button above, which cancels it.
        assertEquals("1", stored("orders", "order_id", "901", "status_id"));
        // Without a timeout, the countdown starts at zero.
        PayActivity none = start(PayActivity.class, order("901", 1250, 0).putExtra("timeout_at", (String) null));
        assertEquals("支付倒计时 00:00", text(none, R.id.tv_pay_time_out));
    }

    @Test
    public void scanToBuyChecksItsCodesThenAlipayAnswersUnpaid() throws Exception {
        login("13800000001");
        EventBus.getDefault().register(this);
        // Two codes in doscodes make the pre-payment check report the goods as sold. The test
        // registers itself with EventBus so it can see event 1017, which arrives before the
        // dialog.
        PayActivity sold = start(PayActivity.class, order("901", 1250, 600).putExtra("type", 3).putExtra("doscodes", "U202000000000001,U202000000000002"));
        waitFor("balance", () -> "￥84.50".equals(text(sold, R.id.tv_pay_free_money)));
        click(sold, R.id.tv_pay_sure);
        waitFor("check", () -> events.contains(1017));
        // The dialog appears a moment after the event, so the clock moves on 100 ms before the
        // dialog is read.
        advance(Duration.ofMillis(100));
        assertEquals("商品已被购买，请重新扫码", text(popup(R.id.tv_base_window_hint)));
        EventBus.getDefault().unregister(this);

        PayActivity pay = start(PayActivity.class, order("901", 1250, 600).putExtra("type", 3).putExtra("doscodes", "U202000000000001"));
        waitFor("methods", () -> pay.findViewById(R.id.ll_pay_alipay).getVisibility() == View.VISIBLE);
        click(pay, R.id.ll_pay_alipay);
        click(pay, R.id.tv_pay_sure);
        waitFor("alipay answer", () -> "支付失败".equals(lastToast()));
        // A failed Alipay answer only shows a toast; the screen stays open and the order stays at
        // status 1.
        assertFalse(pay.isFinishing());
        assertEquals("1", stored("orders", "order_id", "901", "status_id"));
    }

    @Test
    public void weChatIsMissingOrUnsupportedAndItsResultOpensTheResultPage() throws Exception {
        login("13800000001");
        PayActivity pay = start(PayActivity.class, order("901", 1250, 600));
        waitFor("methods", () -> pay.findViewById(R.id.ll_pay_wechat_pay).getVisibility() == View.VISIBLE);
        click(pay, R.id.ll_pay_wechat_pay);
        click(pay, R.id.tv_pay_sure);
        // No app answers the WeChat URI yet, so the SDK treats WeChat as not installed.
        assertEquals("请先安装微信", lastToast());
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.links";
        handler.activityInfo.name = "com.example.links.Open";
        // Registers an activity for the WeChat launch URI, so the SDK finds WeChat installed and
        // goes on to check its supported version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://platformapi/startApp")), handler);
        tap(pay, R.id.tv_pay_sure);
        // This toast uses a custom view, so its message is read from android.R.id.message once the
        // view exists.
        waitFor("sdk answer", () -> ShadowToast.getLatestToast().getView() != null);
        assertEquals("当前微信版本不支持支付，请升级微信", text(ShadowToast.getLatestToast().getView(), android.R.id.message));

        WXPayEntryActivity entry = start(WXPayEntryActivity.class);
        // errCode 0 means success. The entry screen closes and starts a screen whose intent
        // carries result "1" and order id 901, the order on the open pay screen.
        entry.onResp(resp(0));
        assertTrue(entry.isFinishing());
        Intent paid = next();
        assertEquals("1", paid.getStringExtra("result"));
        assertEquals("901", paid.getStringExtra("order_id"));
        // errCode -2 opens the result page as failed, and its 5-second countdown closes the pay
        // screen too.
        start(WXPayEntryActivity.class).onResp(resp(-2));
        PayResultActivity failed = startNext(PayResultActivity.class);
        assertEquals("支付失败", text(failed, R.id.tv_pay_result_hint));
        advance(Duration.ofSeconds(5));
        assertTrue(failed.isFinishing() && pay.isFinishing());
    }

    @Test
    public void distributorChangesThePasswordBySmsAndPaysFromTheCompanyBalance() throws Exception {
        login("13800000003");
        // Type 1 takes the shown balance from freeMoney rather than the user's wallet, shows the
        // distributor hint and hides Alipay.
        PayActivity pay = start(PayActivity.class, order("951", 3000, 600).putExtra("type", 1).putExtra("freeMoney", "80.00"));
        assertEquals("￥80.00", text(pay, R.id.tv_pay_free_money));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_pay_distributor_hint).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_alipay).getVisibility());
        click(pay, R.id.tv_pay_sure);
        BalancePayActivity balance = startNext(BalancePayActivity.class);
        assertEquals("￥30.00", text(balance, R.id.tv_balance_pay_price));

        click(balance, R.id.tv_balance_pay_edit);
        SetPayPwdActivity set = startNext(SetPayPwdActivity.class);
        ((EditText) set.findViewById(R.id.et_set_pay_pwd_pwd)).setText("5678");
        click(set, R.id.tv_set_pay_pwd_get_code);
        GetCodeActivity code = startNext(GetCodeActivity.class);
        waitFor("code sent", () -> "发送成功".equals(lastToast()));
        assertEquals("验证码已发送至  13800000003", text(code, R.id.tv_get_code_hint));
        String sms = standIn.lastSmsCode("pay:13800000003");
        // The test enters whichever of 0000 and 1111 differs from the issued code, so the first
        // attempt is wrong whatever code was sent.
        keys(code, sms.equals("0000") ? "1111" : "0000");
        click(code, R.id.tv_get_code_sure);
        waitFor("wrong code", () -> "验证码错误".equals(lastToast()));
        assertEquals("", text(code, R.id.tv_get_code1));
        keys(code, sms);
        tap(code, R.id.tv_get_code_sure);
        waitFor("changed", code::isFinishing);
        // A correct code finishes both the code screen and the password screen.
        assertTrue(set.isFinishing());
        assertEquals("修改成功", lastToast());

        keys(balance, "1234");
        click(balance, R.id.tv_balance_pay_sure_sure);
        // After the change, the old password 1234 is refused.
        waitFor("old password refused", () -> "支付密码错误".equals(lastToast()));
        keys(balance, "5678");
        tap(balance, R.id.tv_balance_pay_sure_sure);
        waitFor("paid", pay::isFinishing);
        assertEquals(1, startNext(PayResultActivity.class).getIntent().getIntExtra("type", 0));
        // The company balance is kept in hundredths: paying 3000 leaves 47000, and the 5000
        // reserve order below brings it to 42000.
        assertEquals("47000", stored("distributors", "distributor_id", "1", "money"));

        PayActivity reserve = start(PayActivity.class, order("952", 5000, 600).putExtra("type", 2).putExtra("freeMoney", "50.00"));
        click(reserve, R.id.tv_pay_sure);
        BalancePayActivity reserveBalance = startNext(BalancePayActivity.class);
        keys(reserveBalance, "5678");
        click(reserveBalance, R.id.tv_balance_pay_sure_sure);
        waitFor("reserve paid", reserve::isFinishing);
        // Type 2 orders are stored under distributororders; this one moves to status 2 once paid.
        assertEquals("2", stored("distributororders", "distributororder_id", "952", "status_id"));
        assertEquals("42000", stored("distributors", "distributor_id", "1", "money"));

        PayActivity last = start(PayActivity.class, order("953", 1000, 600).putExtra("type", 1).putExtra("freeMoney", "0.00"));
        click(last, R.id.tv_pay_sure);
        // A freeMoney of 0.00 is below the 10.00 price, so the same insufficient-balance toast
        // appears.
        assertEquals("余额不足，请充值", lastToast());
        click(last, R.id.tv_pay_back);
        click(popup(R.id.tv_base_window_sure));
        waitFor("cancelled", last::isFinishing);
        // Cancelling a distributor order sets status 3 on its distributororders record.
        assertEquals("3", stored("distributororders", "distributororder_id", "953", "status_id"));
    }
}
