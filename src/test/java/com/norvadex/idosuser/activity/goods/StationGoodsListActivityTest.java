/*
 * Checks one station's stock list. Each of the six goods shows a name, a price and a state label,
 * and the label decides what a tap does: reserve (预定), buy (购买) or sold out (已售罄).
 */
package com.norvadex.idosuser.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.norvadex.idosuser.BuyTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.buy.ReserveActivity;
import com.norvadex.idosuser.activity.buy.ScanBuyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 1000dp-tall screen lets all six rows be laid out as ListView children.
 */
@Config(qualifiers = "h1000dp")
public class StationGoodsListActivityTest extends BuyTestBase {

    @Test
    public void listsStockAndOpensReserveOrScanBuyOrSaysSoldOut() throws Exception {
        login("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // Camera permissions are granted up front so the buy tap can open ScanBuyActivity without
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The station id goes in as the String "1", while ReserveActivity and ScanBuyActivity
        // receive it as the int 1.
        StationGoodsListActivity stock = start(StationGoodsListActivity.class, new Intent(app, StationGoodsListActivity.class)
                .putExtra("station_id", "1").putExtra("station_name", "一号柜").putExtra("station_short_name", "一号柜"));
        ListView list = stock.findViewById(R.id.lv_station_goods_list);
        waitFor("stock list", () -> list.getChildCount() == 6);
        String[] shown = new String[6];
        for (int i = 0; i < 6; i++) {
            shown[i] = text(row(list, i), R.id.tv_item_station_goods_list_name) + text(row(list, i), R.id.tv_item_station_goods_list_price)
                    + text(row(list, i), R.id.tv_item_station_goods_list_goods_amount);
        }
        assertEquals("宫保鸡丁饭￥18.00预定,番茄炒蛋饭￥15.50预定,牛肉面￥22.00预定,卤蛋￥3.00购买,加热便当￥15.00购买,酸奶￥6.00已售罄",
                String.join(",", shown));

        // The sold-out row only shows a toast and starts no activity.
        click(list, 5);
        assertEquals("来晚一步，卖完了哟~", lastToast());
        assertEquals(null, next());
        click(list, 0);
        Intent reserve = next(ReserveActivity.class);
        assertEquals(1, reserve.getIntExtra("station_id", 0));
        assertEquals("一号柜", reserve.getStringExtra("station_short_name"));
        click(list, 3);
        // The buy row's screen starts only after a wait, unlike the reserve row's, which is there
        // at once.
        waitForNext("scan to buy");
        assertEquals(1, next(ScanBuyActivity.class).getIntExtra("station_id", 0));
    }
}
