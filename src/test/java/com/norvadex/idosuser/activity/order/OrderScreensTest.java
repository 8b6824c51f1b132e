/*
 * Tests the order list, the distributor order list and the order detail screen against orders held
 * in standIn. List rows are read through UserCenterTestBase helpers: the first load shows ten,
 * each load-more adds the next page, and a pull refresh returns to page one. Detail tests open
 * OrderDetailActivity with an order_id extra, plus type 1 for distributor orders, and wait for its
 * status text. They then compare fees, the delivery hint and which blocks are shown, and an order
 * that is not the user's shows the empty state.
 */
package com.norvadex.idosuser.activity.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.usercenter.UserCenterActivity;
import com.norvadex.idosuser.activity.usercenter.UserCenterTestBase;

import org.junit.Test;

import java.time.Duration;

public class OrderScreensTest extends UserCenterTestBase {

    @Test
    public void myOrdersComePageByPageAndRefreshShowsANewOrderFirst() throws Exception {
        login("13800000001");
        tap(start(UserCenterActivity.class), R.id.tv_user_center_order);
        OrderListActivity orders = startNext(OrderListActivity.class);
        // Phone 13800000001 has fifteen orders: a page of ten, then five more. A third load-more
        // only shows a no-more-data toast and leaves fifteen rows.
        waitFor("page 1", () -> rows(orders, R.id.lv_order_list) == 10);
        // An order with several goods is summarised as the first name plus an item count; a
        // single-goods order shows the name alone, and the day column is MM/dd.
        assertRow(orders, 0, "一号柜", "宫保鸡丁等4件商品", "01/16");
        assertRow(orders, 1, "二号柜", "宫保鸡丁", "01/15");
        loadMore(orders.findViewById(R.id.srl_order_list));
        waitFor("page 2", () -> rows(orders, R.id.lv_order_list) == 15);
        assertRow(orders, 10, "二号柜", "鱼香肉丝", "01/06");
        loadMore(orders.findViewById(R.id.srl_order_list));
        waitFor("no more", () -> "暂无更多数据".equals(lastToast()));
        assertEquals(15, rows(orders, R.id.lv_order_list));

        // The new order is stamped with the current time in seconds, so it is the newest and
        // should come first after the refresh.
        JsonObject order = new JsonParser().parse("{order_id:'13',user_id:'1001',station_id:2,status_id:1,created_at:"
                + System.currentTimeMillis() / 1000 + ",fee_total:300,goodsdetails:[{goods_name:'可乐',amount:1,fee_goods_actual:300}]}")
                .getAsJsonObject();
        synchronized (standIn.state()) {
            standIn.state().list("orders").add(order);
        }
        ViewGroup layout = orders.findViewById(R.id.srl_order_list);
        ((ListView) layout.getChildAt(0)).setSelection(0);
        advance(Duration.ofMillis(100));
        // A downward drag from y 100 to 900 at one timestamp; the reload returns page one, ten
        // rows with the new order first.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
        waitFor("refreshed", () -> rows(orders, R.id.lv_order_list) == 10);
        assertEquals("可乐", text(row(orders, R.id.lv_order_list, 0), R.id.tv_item_order_list_goods));
        ((ListView) orders.findViewById(R.id.lv_order_list)).performItemClick(null, 0, 0);
        // Position 0 is the order just added, so its detail opens with order_id "13".
        assertEquals("13", startNext(OrderDetailActivity.class).getIntent().getStringExtra("order_id"));
    }

    @Test
    public void noOrdersShowTheEmptyViewAndRejectedLoadsTheErrorViewOrAHint() throws Exception {
        login("13800000002");
        OrderListActivity none = start(OrderListActivity.class);
        // With no orders, the list's state view shows 暂无数据.
        waitFor("empty", () -> "暂无数据".equals(state(none, R.id.xlv_order_list)));

        login("13800000001");
        // openRefused opens the list with its first load refused, and the last child of the state
        // view is tapped as the retry.
        OrderListActivity orders = openRefused(OrderListActivity.class, R.id.xlv_order_list);
        ViewGroup loading = orders.findViewById(R.id.xlv_order_list);
        tap(loading.getChildAt(loading.getChildCount() - 1));
        waitFor("retried", () -> rows(orders, R.id.lv_order_list) == 10);
        // Once rows have loaded, the state view shows no text.
        assertEquals("", state(orders, R.id.xlv_order_list));
        loadMoreAfterAFailure(orders, R.id.srl_order_list, R.id.lv_order_list, 15);

        OrderListActivity refused = openRefused(OrderListActivity.class, R.id.xlv_order_list);
        // On a list whose first load failed, load-more fetches page one rather than page two.
        loadMore(refused.findViewById(R.id.srl_order_list));
        waitFor("first page", () -> rows(refused, R.id.lv_order_list) == 10);
        assertRow(refused, 0, "一号柜", "宫保鸡丁等4件商品", "01/16");
    }

    @Test
    public void aDistributorManagerSeesHisDistributorsOrdersAndTheirDetails() throws Exception {
        login("13800000003");
        tap(start(UserCenterActivity.class), R.id.tv_user_center_distributor_order);
        DistributorOrderListActivity orders = startNext(DistributorOrderListActivity.class);
        waitFor("orders", () -> rows(orders, R.id.lv_order_list) == 5);
        assertRow(orders, 0, "一号柜", "红烧牛肉饭等15件商品", "01/15");
        assertRow(orders, 1, "二号柜", "鲜肉水饺等10件商品", "01/10");
        ((ListView) orders.findViewById(R.id.lv_order_list)).performItemClick(null, 0, 0);
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        // A distributor order's detail is opened with type 1.
        assertEquals(1, detail.getIntent().getIntExtra("type", 0));
        waitFor("detail", () -> "支付已完成".equals(text(detail, R.id.tv_order_detail_status)));
        // The address line is the order time, formatted as time() does, followed by the
        // distributor's name.
        assertEquals(time(1705320000) + " 城东经销商", text(detail, R.id.tv_order_detail_address));
        assertEquals("￥260.00", text(detail, R.id.tv_order_detail_distributor_price));
        View goods = row(detail, R.id.lv_order_detail_goods_list, 0);
        assertEquals("×10", text(goods, R.id.tv_item_scan_buy_price));
        assertEquals("￥160.00", text(goods, R.id.tv_item_scan_buy_num));
        assertEquals("以上餐品预计01月16日11:00送达", text(detail, R.id.tv_order_detail_goods_hint));
        // For distributor orders the user block is GONE and the after-sales entry stays visible.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_order_detail_user).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_detail_apply_after).getVisibility());

        OrderDetailActivity other = start(OrderDetailActivity.class, new Intent().putExtra("order_id", "3").putExtra("type", 1));
        // An order id that does not belong to this distributor shows the empty state.
        waitFor("not his", () -> "暂无数据".equals(state(other, R.id.xlv_order_detail)));
    }

    @Test
    public void anOrderShowsItsGoodsFeesCouponDiscountTotalAndStatus() throws Exception {
        login("13800000001");
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order_id", "12"));
        waitFor("detail", () -> "支付已完成".equals(text(detail, R.id.tv_order_detail_status)));
        assertEquals(time(1705406400) + " 科技园一号冰柜", text(detail, R.id.tv_order_detail_address));
        assertEquals(3, rows(detail, R.id.lv_order_detail_goods_list));
        View goods = row(detail, R.id.lv_order_detail_goods_list, 0);
        assertEquals("宫保鸡丁", text(goods, R.id.tv_item_scan_buy_name));
        assertEquals("×2", text(goods, R.id.tv_item_scan_buy_num));
        assertEquals("￥36.00", text(goods, R.id.tv_item_scan_buy_price));
        // Each id is checked against the text at the same index: package, cook and delivery fees,
        // discount rate, coupon name and amount, and the amount paid.
        int[] ids = {R.id.tv_order_detail_package_price, R.id.tv_order_detail_cook_price, R.id.tv_order_detail_send_price,
                R.id.tv_order_detail_dicount, R.id.tv_order_detail_coupon, R.id.tv_order_detail_coupon_price, R.id.tv_order_detail_real_pay};
        String[] texts = {"￥1.50", "￥2.00", "￥0.00", "8.5折", "新人满减券", "￥10.40", "￥34.10"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(detail, ids[i]));
        }
        assertEquals("以上餐品预计01月17日11:00送达", text(detail, R.id.tv_order_detail_goods_hint));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_detail_go_cook).getVisibility());

        // Unpaid order 9 hides the discount block and the delivery hint, and keeps the after-sales
        // entry INVISIBLE.
        OrderDetailActivity unpaid = start(OrderDetailActivity.class, new Intent().putExtra("order_id", "9"));
        waitFor("unpaid", () -> "未支付".equals(text(unpaid, R.id.tv_order_detail_status)));
        assertEquals(View.GONE, unpaid.findViewById(R.id.ll_order_detail_discount).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.tv_order_detail_goods_hint).getVisibility());
        assertEquals(View.INVISIBLE, unpaid.findViewById(R.id.tv_order_detail_apply_after).getVisibility());

        // Another phone opening order 12 gets the empty state.
        login("13800000002");
        OrderDetailActivity notMine = start(OrderDetailActivity.class, new Intent().putExtra("order_id", "12"));
        waitFor("not mine", () -> "暂无数据".equals(state(notMine, R.id.xlv_order_detail)));
    }

    /**
     * Reads the row at one position and compares its station, goods summary and MM/dd day.
     */
    private static void assertRow(Activity list, int position, String station, String goods, String day) {
        View row = row(list, R.id.lv_order_list, position);
        assertEquals(station, text(row, R.id.tv_item_order_list_address));
        assertEquals(goods, text(row, R.id.tv_item_order_list_goods));
        assertEquals(day, text(row, R.id.tv_item_order_list_time));
    }

    /**
     * Formats epoch seconds in the JVM's default zone, multiplying by 1000 for the milliseconds
     * Date expects, so 1705320000 becomes 1705320000000 ms.
     */
    private static String time(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }
}
