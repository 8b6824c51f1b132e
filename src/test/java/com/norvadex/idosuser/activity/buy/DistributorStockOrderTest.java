package com.norvadex.idosuser.activity.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.order.DistributorOrderListActivity;
import com.norvadex.idosuser.activity.pay.PayActivity;
import com.norvadex.idosuser.activity.usercenter.UserCenterActivity;
import com.norvadex.idosuser.activity.usercenter.UserCenterTestBase;

import org.junit.Test;

import java.time.LocalDate;

public class DistributorStockOrderTest extends UserCenterTestBase {

    /**
     * Waits until the list has at least one row, so callers can read rows without racing the load.
     */
    private <T extends Activity> T open(Class<T> screen, int entry, int list) throws Exception {
        login("13800000003");
        tap(start(UserCenterActivity.class), entry);
        T activity = startNext(screen);
        waitFor("goods", () -> rows(activity, list) > 0);
        return activity;
    }

    /** Taps + or - on a goods row the given number of times. */
    private static void press(Activity activity, int list, int position, int button, int times) {
        // The button is looked up once and clicked repeatedly; idle() then runs queued main-looper
        // work so toasts and totals are settled before asserting.
        View view = row(activity, list, position).findViewById(button);
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
        idle();
    }

    private static String count(Activity activity, int list, int position) {
        return text(row(activity, list, position), R.id.tv_item_reserve_goods_list_goods_amount);
    }

    /** The PayActivity the order opened, and the order the stand-in stored. */
    private static JsonObject paid(Intent pay, int type, int price) {
        assertEquals(type, pay.getIntExtra("type", 0));
        assertEquals(price, pay.getIntExtra("price", 0));
        assertEquals("500.00", pay.getStringExtra("freeMoney"));
        // The order is looked up by the order_id extra, and its timeout and fee total must match
        // what was handed to the pay screen.
        JsonObject order = standIn.state().find("distributororders", "distributororder_id", pay.getStringExtra("order_id"));
        assertEquals(order.get("timeout_at").getAsString(), pay.getStringExtra("timeout_at"));
        assertEquals(price, order.get("fee_total").getAsInt());
        return order;
    }

    private static Intent payStarted() {
        // Waits for the pay screen to be started and returns the intent that started it.
        waitForNext("pay");
        return next(PayActivity.class);
    }

    @Test
    public void freshGoodsAreReservedByBrandBeforeTheCutOffAndPaidFromTheCompanyBalance() throws Exception {
        int list = R.id.lv_reserve_goods_list;
        DistributorReserveShengxianActivity fresh = open(DistributorReserveShengxianActivity.class, R.id.tv_user_center_shengxian, list);
        assertEquals("公司余额:￥500.00", text(fresh, R.id.tv_reserve_address));
        // The cut-off shown is tomorrow at 11:00, built from the current date.
        assertEquals(fresh.getString(R.string.reserve_time_hint) + LocalDate.now().plusDays(1) + " 11:00", text(fresh, R.id.tv_reserve_time));
        assertEquals("川味", text(fresh, R.id.tv_reserve_title));
        assertEquals(2, rows(fresh, list));
        assertEquals("￥15.00", text(row(fresh, list, 0), R.id.tv_item_reserve_goods_list_price));
        // The row shows a current and an older price for the same goods.
        assertEquals("￥16.00", text(row(fresh, list, 0), R.id.tv_item_reserve_goods_list_old_price));

        tap(fresh, R.id.tv_reserve_pay);
        assertEquals("请选择您要购买的商品", lastToast());
        // Minus on a zero count is refused with a toast.
        press(fresh, list, 1, R.id.tv_item_reserve_goods_list_loss, 1);
        assertEquals("不能再减少了", lastToast());
        // Three presses stop at 2, the most this row allows, and the press past it toasts.
        press(fresh, list, 0, R.id.tv_item_reserve_goods_list_add, 3);
        assertEquals("不能再添加了", lastToast());
        assertEquals("2", count(fresh, list, 0));
        press(fresh, list, 1, R.id.tv_item_reserve_goods_list_add, 1);
        // Trace: the stored order below has 2720 for two of row 0 and 1700 for one of row 1; 2720
        // + 1700 = 4420, shown as ￥44.20.
        assertEquals("￥44.20", text(fresh, R.id.tv_reserve_price));

        GridView brands = fresh.findViewById(R.id.gv_reserve_brand);
        // Switching to the second brand hides the goods list and shows opening hours of
        // 00:00-00:00; adding there is refused as past the reservation time.
        brands.performItemClick(null, 1, 1);
        assertEquals("面馆", text(fresh, R.id.tv_reserve_title));
        assertEquals(View.GONE, fresh.findViewById(list).getVisibility());
        assertEquals("营业时间:00:00-00:00", text(fresh, R.id.tv_reserve_open_time));
        press(fresh, list, 0, R.id.tv_item_reserve_goods_list_add, 1);
        assertEquals("已超过预定时间", lastToast());
        // Back on the first brand the earlier count of 2 is still there, so choices persist across
        // brand switches.
        brands.performItemClick(null, 0, 0);
        assertEquals("2", count(fresh, list, 0));

        tap(fresh, R.id.tv_reserve_pay);
        JsonObject order = paid(payStarted(), 2, 4420);
        // Fresh orders go to PayActivity with type 2 and are stored with type_id 3, listing each
        // goods with its amount and actual fee.
        assertEquals(3, order.get("type_id").getAsInt());
        assertEquals("[{\"goods_id\":401,\"goods_name\":\"红烧牛肉饭\",\"amount\":2,\"fee_goods_actual\":2720},"
                + "{\"goods_id\":402,\"goods_name\":\"鱼香肉丝\",\"amount\":1,\"fee_goods_actual\":1700}]", order.get("goods").toString());
    }

    @Test
    public void frozenGoodsAreOrderedUpTo999EachForTheDeliveryDate() throws Exception {
        int list = R.id.lv_distributor_dongxian;
        DistributorReserveDongxianActivity frozen = open(DistributorReserveDongxianActivity.class, R.id.tv_user_center_dongxian, list);
        assertEquals("公司账户余额：￥500.00", text(frozen, R.id.tv_distributor_dongxian_distributor_name));
        assertEquals("预计送达日期：" + LocalDate.now().plusDays(2), text(frozen, R.id.tv_distributor_dongxian_time));
        // Frozen rows hide the old price.
        assertEquals(View.GONE, row(frozen, list, 0).findViewById(R.id.tv_item_reserve_goods_list_old_price).getVisibility());

        tap(frozen, R.id.tv_distributor_dongxian_go_pay);
        assertEquals("请选择要购买的商品", lastToast());
        press(frozen, list, 0, R.id.tv_item_reserve_goods_list_loss, 1);
        assertEquals("已经不能再少了", lastToast());
        // 1000 presses stop at 999 with a toast on the press past the limit; 997 presses of minus
        // then leave 2.
        press(frozen, list, 0, R.id.tv_item_reserve_goods_list_add, 1000);
        assertEquals("最多购买999份", lastToast());
        assertEquals("999", count(frozen, list, 0));
        press(frozen, list, 0, R.id.tv_item_reserve_goods_list_loss, 997);
        press(frozen, list, 1, R.id.tv_item_reserve_goods_list_add, 1);
        // ￥25.50 is the 2550 that the payment later carries.
        assertEquals("￥25.50", text(frozen, R.id.tv_distributor_dongxian_total_price));

        standIn.state().find("distributors", "distributor_id", "1").addProperty("discount", 90);
        tap(frozen, R.id.tv_distributor_dongxian_go_pay);
        waitFor("refused", () -> "订单金额不匹配".equals(lastToast()));
        assertNull(next());
        standIn.state().find("distributors", "distributor_id", "1").addProperty("discount", 85);
        tap(frozen, R.id.tv_distributor_dongxian_go_pay);
        // Frozen orders go to PayActivity with type 1 and are stored with type_id 1.
        assertEquals(1, paid(payStarted(), 1, 2550).get("type_id").getAsInt());

        tap(start(UserCenterActivity.class), R.id.tv_user_center_distributor_order);
        DistributorOrderListActivity orders = startNext(DistributorOrderListActivity.class);
        // Six orders are listed in all; the first row reads as the first goods name plus the item
        // count, 3 here from the 2 + 1 just ordered.
        waitFor("orders", () -> rows(orders, R.id.lv_order_list) == 6);
        assertEquals("鲜肉水饺等3件商品", text(row(orders, R.id.lv_order_list, 0), R.id.tv_item_order_list_goods));

        // Pointing the stored distributor_id to 9 gives a new frozen screen; with nothing chosen
        // there, pay gives the same no-goods toast.
        SPUtils.getInstance().put("distributor_id", "9");
        DistributorReserveDongxianActivity refused = start(DistributorReserveDongxianActivity.class);
        settle();
        tap(refused, R.id.tv_distributor_dongxian_go_pay);
        assertEquals("请选择要购买的商品", lastToast());
    }

    @Test
    public void aUserWithoutADistributorSeesNoGoods() throws Exception {
        login("13800000002");
        DistributorReserveShengxianActivity fresh = start(DistributorReserveShengxianActivity.class);
        // A user logged in without a distributor gets the "暂无数据" empty state on both the fresh and
        // the frozen list.
        waitFor("empty", () -> "暂无数据".equals(state(fresh, R.id.xlv_reserve)));
        DistributorReserveDongxianActivity frozen = start(DistributorReserveDongxianActivity.class);
        waitFor("empty", () -> "暂无数据".equals(state(frozen, R.id.xlv_distributor_dongxian)));
    }
}
