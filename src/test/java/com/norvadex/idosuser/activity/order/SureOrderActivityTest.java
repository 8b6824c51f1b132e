package com.norvadex.idosuser.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.norvadex.idosuser.BuyTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.pay.PayActivity;
import com.norvadex.idosuser.activity.usercenter.CouponListActivity;

import org.junit.Test;

public class SureOrderActivityTest extends BuyTestBase {

    /**
     * Joins the six fee labels in screen order with single spaces: goods total, packing, cooking,
     * delivery, total reduction, then amount to pay. One assertion then covers the whole
     * breakdown.
     */
    private static String fees(SureOrderActivity sure) {
        int[] ids = {R.id.tv_sure_order_total_price, R.id.tv_sure_order_package_price, R.id.tv_sure_order_cook_price,
                R.id.tv_sure_order_send_price, R.id.tv_sure_order_coupon_price, R.id.tv_sure_order_real_pay};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(text(sure, id)).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void reserveOrderWithDiscountAndCouponOpensPay() throws Exception {
        standIn.state().user("1001").addProperty("discount", 90);
        login("13800000001");
        SureOrderActivity sure = reserveAndConfirm(2, 1);
        assertEquals("取餐站点：科技园一号冰柜", text(sure, R.id.tv_sure_order_address));
        assertEquals("9.0折", text(sure, R.id.tv_sure_order_dicount));
        // A discount of 90 shows as 9.0折 and takes 10% of the 51.50 goods total, which is 5.15.
        // Then 51.50 + 3.00 + 4.00 + 3.00 − 5.15 = 56.35.
        assertEquals("￥51.50 ￥3.00 ￥4.00 ￥3.00 ￥5.15 ￥56.35", fees(sure));

        CouponListActivity coupons = openCoupons(sure);
        assertEquals(51.5, coupons.getIntent().getDoubleExtra("goods_price", 0), 0);
        click(coupons.findViewById(R.id.lv_coupon_list), 0);
        returnResult(sure, coupons);
        assertEquals("满30减8 -￥8.00", text(sure, R.id.tv_sure_order_coupon));
        // The coupon comes off before the discount: (51.50 − 8) × 10% = 4.35, plus 8 gives 12.35.
        // Then 61.50 − 12.35 = 49.15.
        assertEquals("￥51.50 ￥3.00 ￥4.00 ￥3.00 ￥12.35 ￥49.15", fees(sure));

        sure.findViewById(R.id.tv_sure_order_go_pay).performClick();
        waitForNext("pay screen");
        Intent pay = next(PayActivity.class);
        JsonObject order = stored("orders").get(stored("orders").size() - 1).getAsJsonObject();
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("order_id"));
        // The pay screen gets the amount in hundredths, so ￥49.15 becomes 4915.
        assertEquals(4915, pay.getIntExtra("price", 0));
        assertEquals(order.get("timeout_at").getAsString(), pay.getStringExtra("timeout_at"));
        assertEquals("1001|1|2", order.get("user_id").getAsString() + "|" + order.get("usercoupon_id").getAsString()
                + "|" + order.get("goodsdetails").getAsJsonArray().size());
        assertEquals("2", stored("usercoupons", "usercoupon_id", "1", "status_id"));
        assertEquals(1, standIn.state().find("stationgoods", "goods_id", "101").get("amount").getAsInt());
        assertTrue(sure.isFinishing());

        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order_id", order.get("order_id").getAsString()));
        waitFor("detail", () -> text(detail, R.id.tv_order_detail_goods_hint).endsWith("11:00送达"));
    }

    @Test
    public void amountMismatchIsReportedAndMakesNoOrder() throws Exception {
        login("13800000001");
        // No stored discount counts as full price.
        SPUtils.getInstance().remove("discount");
        SureOrderActivity sure = reserveAndConfirm(1);
        assertEquals(View.GONE, sure.findViewById(R.id.ll_sure_order_discount).getVisibility());
        assertEquals("￥18.00 ￥1.00 ￥2.00 ￥3.00 ￥0.00 ￥24.00", fees(sure));
        // Only the server copy changes here, so the screen still shows 24.00. The server now takes
        // 20% off the 18.00 goods: 2400 − 360 = 2040.
        standIn.state().user("1001").addProperty("discount", 80);
        int orders = stored("orders").size();
        sure.findViewById(R.id.tv_sure_order_go_pay).performClick();
        waitFor("error report", () -> stored("appbugs").size() == 1);
        JsonObject bug = stored("appbugs").get(0).getAsJsonObject();
        assertEquals("4", bug.get("level").getAsString());
        String message = bug.get("message").getAsString();
        // The report carries the total the app sent, 2400.0, and the server's own total, 2040.0,
        // on separate lines.
        assertTrue(message, message.startsWith("金额不匹配\n{") && message.contains("\"fee_total\":\"2400.0\"")
                && message.endsWith("\n{fee_total=2040.0}"));
        assertEquals("订单金额有误，请重新下单", lastToast());
        assertEquals(orders, stored("orders").size());
        assertEquals(null, next());
    }
}
