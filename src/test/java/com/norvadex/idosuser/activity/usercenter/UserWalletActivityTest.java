/*
 * Covers the wallet screen: balance and paged records, a reload on event 1016, the record detail,
 * the recharge and password entries, and recovery from a refused first load. The second test
 * checks the empty-state panels of the wallet, message and invoice lists for a user without
 * records. Records are added to standIn's state under its lock before the event is posted.
 */
package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.pay.SetPayPwdActivity;
import com.norvadex.idosuser.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class UserWalletActivityTest extends UserCenterTestBase {

    @Test
    public void showsBalanceAndRecordsPagesReloadsOn1016AndOpensARecord() throws Exception {
        login("13800000001");
        UserWalletActivity wallet = start(UserWalletActivity.class);
        waitFor("balance", () -> "￥84.50".equals(text(wallet, R.id.tv_user_wallet_money)));
        assertEquals("13800000001", text(wallet, R.id.tv_user_wallet_phone));
        assertEquals(2, rows(wallet, R.id.lv_user_wallet));
        assertEquals("消费", text(row(wallet, R.id.lv_user_wallet, 0), R.id.tv_item_user_wallet_remark));
        // Loading past the end toasts that there is no more data, so the two rows are the whole
        // list.
        loadMore(wallet.findViewById(R.id.srl_wallet));
        waitFor("no more", () -> "暂无更多数据".equals(lastToast()));

        // price_amount is in hundredths: 5000 shows as ￥50.00 and lifts the balance from 84.50 to
        // 134.50.
        JsonObject recharge = new JsonParser().parse("{money_id:'3',user_id:'1001',type_id:1,type_name_show:'充值',"
                + "price_amount:5000,created_at:'2024-02-01 09:30:00',relatedorderid:'RCG_2024020109300001'}").getAsJsonObject();
        synchronized (standIn.state()) {
            standIn.state().list("usermoney").add(recharge);
        }
        // Posting an EventMessage with code 1016 makes the open wallet reload balance and records,
        // with the new record on top.
        EventBus.getDefault().post(new EventMessage<>(1016));
        waitFor("reloaded", () -> "￥134.50".equals(text(wallet, R.id.tv_user_wallet_money)));
        View top = row(wallet, R.id.lv_user_wallet, 0);
        assertEquals("￥50.00", text(top, R.id.tv_item_user_wallet_price));
        assertEquals(3, rows(wallet, R.id.lv_user_wallet));

        ListView list = wallet.findViewById(R.id.lv_user_wallet);
        // With the new record on top, row 1 holds the record whose money_id is "2", which the
        // detail screen then loads by that id.
        list.performItemClick(row(wallet, R.id.lv_user_wallet, 1), 1, 1);
        Intent detail = next();
        assertEquals("2", detail.getStringExtra("money_id"));
        UserWalletDetailActivity record = start(UserWalletDetailActivity.class, detail);
        waitFor("record", () -> "2024010312000001".equals(text(record, R.id.tv_user_wallet_detail_order_num)));
        assertEquals("￥15.50", text(record, R.id.tv_user_wallet_detail_money));
        assertEquals("消费", text(record, R.id.tv_user_wallet_detail_type));

        tap(wallet, R.id.tv_user_wallet_recharge);
        next(RechargeListActivity.class);
        tap(wallet, R.id.tv_user_wallet_edit_pwd);
        Intent pwd = next(SetPayPwdActivity.class);
        // The password entry passes type "1".
        assertEquals("1", pwd.getStringExtra("type"));

        // After a refused first load, loading more once signs pass again fetches the first page,
        // three rows.
        UserWalletActivity refused = openRefused(UserWalletActivity.class, R.id.xlv_user_wallet);
        loadMore(refused.findViewById(R.id.srl_wallet));
        waitFor("first page", () -> rows(refused, R.id.lv_user_wallet) == 3);
    }

    @Test
    public void aUserWithoutRecordsSeesEmptyViews() throws Exception {
        login("13800000002");
        UserWalletActivity wallet = start(UserWalletActivity.class);
        // state() returns the empty panel's text once the list has loaded nothing.
        waitFor("empty wallet", () -> "暂无数据".equals(state(wallet, R.id.xlv_user_wallet)));
        assertEquals("￥0.00", text(wallet, R.id.tv_user_wallet_money));
        NewsListActivity news = start(NewsListActivity.class);
        waitFor("no messages", () -> "暂无数据".equals(state(news, R.id.xlv_news_list)));
        UserInvoiceListActivity invoices = start(UserInvoiceListActivity.class);
        waitFor("no records", () -> "暂无数据".equals(state(invoices, R.id.xlv_invoice_list)));
    }
}
