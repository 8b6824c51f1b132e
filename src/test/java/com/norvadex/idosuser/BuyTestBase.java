package com.norvadex.idosuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvadex.idosuser.activity.buy.ReserveActivity;
import com.norvadex.idosuser.activity.order.SureOrderActivity;
import com.norvadex.idosuser.activity.usercenter.CouponListActivity;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the buying screens: reserve at station 1, the coupon picker, taps on list rows. */
public abstract class BuyTestBase extends AppTestBase {

    /** Opens reserve as Main does for user 1001's station and waits for its goods and cart. */
    protected ReserveActivity openReserve() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveActivity.class)
                .putExtra("station_id", 1).putExtra("station_name", "科技园一号冰柜").putExtra("station_short_name", "一号柜");
        ReserveActivity reserve = start(ReserveActivity.class, intent);
        ListView goods = reserve.findViewById(R.id.lv_reserve_goods_list);
        waitFor("goods and cart", () -> goods.getChildCount() > 0 && stored("carts").size() == 1);
        return reserve;
    }

    /** Reserves the given counts of brand 1's goods (rows in order) and goes on to the confirm screen. */
    protected SureOrderActivity reserveAndConfirm(int... counts) {
        ReserveActivity reserve = openReserve();
        for (int i = 0; i < counts.length; i++) {
            tap(reserve.findViewById(R.id.lv_reserve_goods_list), i, R.id.tv_item_reserve_goods_list_add, counts[i]);
        }
        reserve.findViewById(R.id.tv_reserve_pay).performClick();
        waitForNext("confirm screen");
        return startNext(SureOrderActivity.class);
    }

    /** Opens the coupon picker from the confirm screen and waits for its first page. */
    protected CouponListActivity openCoupons(SureOrderActivity sure) {
        sure.findViewById(R.id.ll_sure_order_coupon).performClick();
        CouponListActivity coupons = startNext(CouponListActivity.class);
        waitFor("coupons", () -> ((ListView) coupons.findViewById(R.id.lv_coupon_list)).getChildCount() > 0);
        return coupons;
    }

    /** Hands the picker's result back to the confirm screen, as the system does when the picker finishes. */
    protected static void returnResult(SureOrderActivity sure, CouponListActivity coupons) {
        assertTrue(coupons.isFinishing());
        Intent request = shadowOf(sure).getNextStartedActivityForResult().intent;
        shadowOf(sure).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /** A finger drag on the view by dy pixels (down when positive). */
    protected static void drag(View view, int dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] moves = {0, Math.signum(dy) * 20, dy, dy};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, y + moves[i], 0));
        }
    }

    protected static void tap(AdapterView<?> list, int i, int id, int times) {
        for (int n = 0; n < times; n++) {
            row(list, i).findViewById(id).performClick();
        }
    }

    protected static void click(AdapterView<?> list, int i) {
        list.performItemClick(row(list, i), i, i);
    }
}
