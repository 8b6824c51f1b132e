package com.norvadex.idosuser.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.usercenter.RechargeListActivity;
import com.norvadex.idosuser.activity.usercenter.UserWalletActivity;
import com.norvadex.idosuser.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;

public class RechargeTest extends PayTestBase {

    @Test
    public void choosesAPackageCreatesTheTopUpOrderAndReturnsToTheWalletOnceWeChatReportsSuccess() throws Exception {
        login("13800000001");
        UserWalletActivity wallet = start(UserWalletActivity.class);
        waitFor("wallet", () -> "￥84.50".equals(text(wallet, R.id.tv_user_wallet_money)));
        click(wallet, R.id.tv_user_wallet_recharge);
        RechargeListActivity list = startNext(RechargeListActivity.class);
        GridView grid = list.findViewById(R.id.gv_recharge_list);
        waitFor("packages", () -> grid.getAdapter() != null);
        assertEquals("13800000001", text(list, R.id.tv_recharge_list_account));
        // Row views are built straight from the adapter, so their labels can be read without
        // waiting for the grid's layout.
        View bonus = grid.getAdapter().getView(1, null, grid);
        assertEquals("100元", text(bonus, R.id.tv_item_recharge_list_recharge));
        assertEquals("送20元", text(bonus, R.id.tv_item_recharge_list_give));
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_item_recharge_list_give).getVisibility());
        click(list, R.id.tv_recharge_list_sure);
        // Pressing confirm with no package chosen only shows a toast.
        assertEquals("请选择充值金额", lastToast());

        grid.performItemClick(null, 2, 2);
        tap(list, R.id.tv_recharge_list_sure);
        advance(Duration.ofMillis(100));
        // The package at position 2 has ended. The dialog appears a moment after the server
        // answers, hence the 100 ms advance.
        assertEquals("抱歉，该活动已结束~", text(popup(R.id.tv_base_window_hint)));
        click(popup(R.id.tv_base_window_sure));
        // Dismissing the dialog reloads the grid with three packages and resets the chosen amount
        // to ￥0.
        waitFor("reloaded", () -> "￥0".equals(text(list, R.id.tv_recharge_list_money)) && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 1, 1);
        assertEquals("￥100", text(list, R.id.tv_recharge_list_money));
        assertEquals("￥20", text(list, R.id.tv_recharge_list_money_give));
        assertTrue(list.findViewById(R.id.tv_recharge_list_time_give).isShown());
        // The expected expiry text is formatted at run time in the default time zone, so the check
        // does not depend on where the test runs.
        assertEquals(TimeUtils.millis2String(4070908800000L, new SimpleDateFormat("yyyy-MM-dd HH:mm")), text(list, R.id.tv_recharge_list_time_give));
        tap(list, R.id.tv_recharge_list_sure);
        PayRechargeActivity pay = startNext(PayRechargeActivity.class);
        assertEquals("2", pay.getIntent().getStringExtra("charge_id"));
        assertEquals("￥100.00", text(pay, R.id.tv_pay_price));
        waitFor("methods", () -> pay.findViewById(R.id.img_pay_alipay).getVisibility() == View.VISIBLE);
        // The balance option is hidden for top-ups.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_yue_pay).getVisibility());

        click(pay, R.id.tv_pay_sure);
        waitFor("alipay answer", () -> "支付失败".equals(lastToast()));
        // The failed Alipay attempt still stored top-up order 1, with mode 2 and the ￥20 bonus as
        // 2000 hundredths.
        assertEquals("2", stored("rechargeorders", "order_id", "1", "mode_id"));
        assertEquals("2000", stored("rechargeorders", "order_id", "1", "amount_give"));
        click(pay, R.id.ll_pay_wechat_pay);
        tap(pay, R.id.tv_pay_sure);
        assertEquals("请先安装微信", lastToast());
        // errCode -1 only shows a toast and keeps the pay screen open.
        start(WXPayEntryActivity.class).onResp(resp(-1));
        assertEquals("微信支付失败", lastToast());
        assertFalse(pay.isFinishing());
        // Registering only around the success answer records the event that answer posts.
        EventBus.getDefault().register(this);
        start(WXPayEntryActivity.class).onResp(resp(0));
        EventBus.getDefault().unregister(this);
        assertTrue(events.contains(1016));
        assertTrue(pay.isFinishing() && list.isFinishing());
        assertFalse(wallet.isFinishing());

        // The charges are removed under the state object's lock, so the edits do not interleave
        // with other code that synchronizes on it. The next screen is expected to show its empty
        // text.
        synchronized (standIn.state()) {
            standIn.state().list("charges").remove(0);
            standIn.state().list("charges").remove(0);
            standIn.state().list("charges").remove(0);
        }
        RechargeListActivity empty = start(RechargeListActivity.class);
        waitFor("empty", () -> "暂无数据".equals(state(empty, R.id.xlv_recharge_list)));
    }
}
