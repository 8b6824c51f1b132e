package com.norvadex.idosuser.activity.buy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norvadex.idosuser.BuyTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.activity.order.SureOrderActivity;
import com.norvadex.idosuser.bean.buy.MatchCartBean;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

public class ReserveActivityTest extends BuyTestBase {

    private static final int ADD = R.id.tv_item_reserve_goods_list_add;

    @Test
    public void choosesMealsWithinStockAndOpensConfirmWithTheSyncedCart() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        waitFor("station", () -> text(main, R.id.tv_main_box).equals("一号柜"));
        main.findViewById(R.id.ll_main_yuding).performClick();
        ReserveActivity reserve = startNext(ReserveActivity.class);
        ListView goods = reserve.findViewById(R.id.lv_reserve_goods_list);
        GridView brands = reserve.findViewById(R.id.gv_reserve_brand);
        waitFor("goods", () -> goods.getChildCount() == 2 && stored("carts").size() == 1);
        assertEquals(" 11:00送达一号柜", text(reserve, R.id.tv_reserve_time3));
        assertEquals("川味", text(reserve, R.id.tv_reserve_title));
        assertEquals("23:59截止", text(row(brands, 0), R.id.tv_item_reserve_goods_list_brand_time));
        assertEquals("宫保鸡丁饭", text(row(goods, 0), R.id.tv_item_reserve_goods_list_name));

        // Four presses on row 0 stop at 3 with a toast; minus on the empty row 1 is refused; one
        // press then puts row 1 at 1.
        tap(goods, 0, ADD, 4);
        assertEquals("不能再添加了", lastToast());
        tap(goods, 1, R.id.tv_item_reserve_goods_list_loss, 1);
        assertEquals("不能再减少了", lastToast());
        tap(goods, 1, ADD, 1);
        assertEquals("3", text(row(goods, 0), R.id.tv_item_reserve_goods_list_goods_amount));
        // The brand tile sums its goods' counts: 3 + 1 = 4.
        assertEquals("4", text(row(brands, 0), R.id.tv_item_reserve_goods_list_brand_amount));
        assertEquals("￥69.50", text(reserve, R.id.tv_reserve_price));

        // Switching to the second brand changes the title and hours and shows ll_reserve_dayang;
        // the cart checked below still holds the first brand's goods.
        click(brands, 1);
        assertEquals("面馆", text(reserve, R.id.tv_reserve_title));
        assertEquals(View.VISIBLE, reserve.findViewById(R.id.ll_reserve_dayang).getVisibility());
        assertEquals("营业时间:00:00-00:00", text(reserve, R.id.tv_reserve_open_time));

        reserve.findViewById(R.id.tv_reserve_pay).performClick();
        waitForNext("confirm screen");
        Intent intent = next(SureOrderActivity.class);
        // The confirm screen gets the id of the single stored cart, whose goods list the counts
        // chosen above with no codes.
        JsonObject cart = stored("carts").get(0).getAsJsonObject();
        assertEquals(cart.get("cart_id").getAsString(), intent.getStringExtra("cart_id"));
        assertEquals("[{\"goods_id\":\"101\",\"amount\":3,\"doscodes\":[]},{\"goods_id\":\"102\",\"amount\":1,\"doscodes\":[]}]",
                cart.get("goods").toString());
        // The price is passed as the displayed string, while the fees come in hundredths inside
        // the MatchCartBean: 200 cooking, 300 delivery.
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals("￥69.50", intent.getStringExtra("price"));
        assertEquals(2, ((List<?>) intent.getSerializableExtra("list")).size());
        MatchCartBean fees = (MatchCartBean) intent.getSerializableExtra("match_cart_bean");
        assertEquals("200|300", fees.getFee_cook() + "|" + fees.getFee_delivery());
    }

    @Test
    public void mainWithoutStationAsksToBindIt() throws Exception {
        login("13800000002");
        MainActivity main = start(MainActivity.class);
        // Without a bound station the box label is gone and reserving only toasts, opening no
        // screen.
        waitFor("no station", () -> main.findViewById(R.id.tv_main_box).getVisibility() == View.GONE);
        main.findViewById(R.id.ll_main_yuding).performClick();
        assertEquals("请先绑定冰箱", lastToast());
        assertEquals(null, next());
    }

    @Test
    public void submitNeedsGoodsAndDropsThoseWhoseBrandClosedMeanwhile() throws Exception {
        // Brand 1's cut-off is set two seconds ahead of the real clock, truncated to whole
        // seconds.
        standIn.state().find("brands", "brand_id", "1").addProperty("cutoff", LocalTime.now().plusSeconds(2).withNano(0).toString());
        login("13800000001");
        ReserveActivity reserve = openReserve();
        ListView goods = reserve.findViewById(R.id.lv_reserve_goods_list);
        reserve.findViewById(R.id.tv_reserve_pay).performClick();
        // Paying with nothing chosen is refused at once.
        assertEquals("请选购商品", lastToast());
        tap(goods, 0, ADD, 1);
        assertEquals("￥18.00", text(reserve, R.id.tv_reserve_price));
        // Sleeping on the real clock moves past the cut-off, which was taken from LocalTime.now();
        // advancing the scheduler then runs pending work.
        Thread.sleep(3000);
        advance(Duration.ofSeconds(1));
        reserve.findViewById(R.id.tv_reserve_pay).performClick();
        advance(Duration.ofMillis(200));
        // The popup names the goods whose brand closed, the total drops to ￥0.00 and adding is
        // refused, so no confirm screen opens.
        assertEquals("宫保鸡丁饭已超过预定时间", text(popup(R.id.tv_base_window_hint)));
        assertEquals("￥0.00", text(reserve, R.id.tv_reserve_price));
        tap(goods, 1, ADD, 1);
        assertEquals("已超过预定时间", lastToast());
        assertEquals(null, next());
    }
}
