/*
 * Covers the coupon list in two uses. One is browsing the user's own coupons, with paging,
 * refresh, an empty account and the detail page. The other is picking a coupon for an order, where
 * each row is checked against the order before it is taken. Rows are compared through coupon(),
 * which joins amount, threshold, name and validity.
 */
package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvadex.idosuser.BuyTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.order.SureOrderActivity;
import com.norvadex.idosuser.activity.pay.PayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A 1000dp-tall screen lays out every row of both pages, so child counts match the number of
 * coupons loaded.
 */
@Config(qualifiers = "h1000dp")
public class CouponListActivityTest extends BuyTestBase {

    private CouponListActivity openMine() {
        // Opened directly with station "0" rather than from an order screen, so clicking a row
        // opens the detail page.
        return start(CouponListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CouponListActivity.class)
                .putExtra("station_id", "0"));
    }

    /**
     * Joins the four labels with "|"; an empty validity text leaves a trailing "|".
     */
    private static String coupon(View row) {
        return text(row, R.id.tv_item_coupon_list_price) + "|" + text(row, R.id.tv_item_coupon_list_total_price) + "|"
                + text(row, R.id.tv_item_coupon_list_name) + "|" + text(row, R.id.tv_item_coupon_list_time);
    }

    @Test
    public void pagesMyCouponsAndShowsOne() throws Exception {
        login("13800000001");
        CouponListActivity coupons = openMine();
        ListView list = coupons.findViewById(R.id.lv_coupon_list);
        View refresh = coupons.findViewById(R.id.srl_coupon_list);
        waitFor("first page", () -> list.getChildCount() == 3);
        assertEquals("8|满￥30|满30减8|", coupon(row(list, 0)));
        assertEquals("5|无门槛|面点券|", coupon(row(list, 1)));

        drag(refresh, -300);
        // Dragging up loads the next page, one more coupon. A further drag up finds nothing left
        // and shows a toast.
        waitFor("second page", () -> list.getChildCount() == 4);
        assertEquals("8|满￥30|满30减8|2024-01-01 00:00至2024-06-30 00:00", coupon(row(list, 3)));
        drag(refresh, -300);
        waitFor("no more", () -> "暂无更多数据".equals(lastToast()));
        // Dragging down refreshes from page one and drops the second page.
        drag(refresh, 300);
        waitFor("first page again", () -> list.getChildCount() == 3);

        drag(refresh, -300);
        waitFor("second page again", () -> list.getChildCount() == 4);
        click(list, 3);
        CouponDetailActivity detail = startNext(CouponDetailActivity.class);
        // The detail page repeats the row's fields, adds the coupon type and puts an "有效期:" prefix
        // before the dates.
        assertEquals("8|满￥30|满30减8|全场券|有效期:2024-01-01 00:00至2024-06-30 00:00", text(detail, R.id.tv_coupon_detail_price) + "|"
                + text(detail, R.id.tv_coupon_detail_total_price) + "|" + text(detail, R.id.tv_coupon_detail_name) + "|"
                + text(detail, R.id.tv_coupon_detail_type_name) + "|" + text(detail, R.id.tv_coupon_detail_time));
    }

    @Test
    public void noCouponsShowsTheEmptyView() throws Exception {
        login("13800000002");
        CouponListActivity coupons = openMine();
        ArrayList<View> found = new ArrayList<>();
        waitFor("empty view", () -> {
            // The empty view sits in the wrapper around the list, so it is found there by its
            // text.
            coupons.findViewById(R.id.xlv_coupon_list).findViewsWithText(found, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    @Test
    public void pickerChecksEachCouponAndTheOrderTakesTheChosenOne() throws Exception {
        login("13800000001");
        SureOrderActivity sure = reserveAndConfirm(1, 1);
        assertEquals("￥40.50", text(sure, R.id.tv_sure_order_real_pay));
        CouponListActivity coupons = openCoupons(sure);
        coupons.findViewById(R.id.tv_coupon_list_no_use).performClick();
        returnResult(sure, coupons);
        // Choosing no coupon shows the prompt again and leaves the ￥40.50 unchanged.
        assertEquals("请选择优惠券|￥40.50", text(sure, R.id.tv_sure_order_coupon) + "|" + text(sure, R.id.tv_sure_order_real_pay));

        advance(Duration.ofSeconds(1));
        coupons = openCoupons(sure);
        ListView list = coupons.findViewById(R.id.lv_coupon_list);
        click(list, 2);
        // Row 2 fails its condition for this order and is refused with a toast.
        assertEquals("未满足该优惠券的使用条件", lastToast());
        drag(coupons.findViewById(R.id.srl_coupon_list), -300);
        waitFor("second page", () -> list.getChildCount() == 4);
        click(list, 3);
        // Row 3 falls outside its validity dates, 2024-01-01 to 2024-06-30, and is refused too.
        assertEquals("请在优惠券有效期内使用", lastToast());
        click(list, 1);
        returnResult(sure, coupons);
        // The 5.00 面点券 has no threshold, so 40.50 − 5.00 = 35.50.
        assertEquals("面点券 -￥5.00|￥35.50", text(sure, R.id.tv_sure_order_coupon) + "|" + text(sure, R.id.tv_sure_order_real_pay));

        sure.findViewById(R.id.tv_sure_order_go_pay).performClick();
        waitForNext("pay screen");
        // The amount goes on to the pay screen as 3550 hundredths.
        assertEquals(3550, next(PayActivity.class).getIntExtra("price", 0));
    }
}
