package com.norvadex.idosuser.activity.buy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norvadex.idosuser.BuyTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.order.SureOrderActivity;
import com.norvadex.idosuser.activity.pay.PayActivity;
import com.norvadex.idosuser.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanBuyActivityTest extends BuyTestBase {

    /**
     * Label prefix; the tests append the t value and an sn code.
     */
    private static final String LABEL = "https://d.example/g?c=1&t=";
    private ScanBuyActivity buy;

    private void openScanBuy() throws Exception {
        camera();
        // The screen needs the station id and name as extras.
        buy = start(ScanBuyActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanBuyActivity.class)
                .putExtra("station_id", 1).putExtra("station_name", "一号柜"));
        waitFor("cart", () -> stored("carts").size() == 1);
    }

    /** Puts a QR code of the text before the camera and lets the scanner's next restart read it. */
    private void scan(String text) throws Exception {
        camera(text);
        // Two seconds of scheduler time let the scanner restart and pick up the new code.
        advance(Duration.ofSeconds(2));
    }

    private void scanTo(String text, String total) throws Exception {
        scan(text);
        waitFor("total " + total, () -> text(buy, R.id.tv_scan_buy_price).equals(total));
    }

    /**
     * Reads row i as name plus count, e.g. "卤蛋×2".
     */
    private String row(int i) {
        View row = row(buy.findViewById(R.id.lv_scan_buy), i);
        return text(row, R.id.tv_item_scan_buy_name) + text(row, R.id.tv_item_scan_buy_num);
    }

    @Test
    public void scansLabelsIntoTheCartAndOrdersThem() throws Exception {
        login("13800000001");
        openScanBuy();
        // Trace: U202000000000001 adds ￥15.00, each G201 adds ￥3.00 (18.00, then 21.00),
        // U202000000000002 adds ￥15.00 to reach ￥36.00, and scanning U202000000000001 again takes
        // it off, back to ￥21.00.
        scanTo(LABEL + "1&sn=U202000000000001", "￥15.00");
        assertEquals("添加成功", lastToast());
        scanTo(LABEL + "2&sn=G201", "￥18.00");
        scanTo(LABEL + "2&sn=G201", "￥21.00");
        scanTo(LABEL + "1&sn=U202000000000002", "￥36.00");
        // The goods scanned first end up in the lower row.
        assertEquals("卤蛋×2,加热便当×2", row(0) + "," + row(1));
        scanTo(LABEL + "1&sn=U202000000000001", "￥21.00");
        assertEquals("移除成功", lastToast());

        buy.findViewById(R.id.tv_scan_buy_pay).performClick();
        waitForNext("confirm screen");
        JsonObject cart = stored("carts").get(0).getAsJsonObject();
        // In the stored cart each goods lists the sn codes behind its amount; goods 201 keeps G201
        // twice, matching amount 2.
        assertEquals("[{\"goods_id\":\"202\",\"amount\":1,\"doscodes\":[\"U202000000000002\"]},"
                + "{\"goods_id\":\"201\",\"amount\":2,\"doscodes\":[\"G201\",\"G201\"]}]", cart.get("goods").toString());
        SureOrderActivity sure = startNext(SureOrderActivity.class);
        // 21.00 + 0.50 packaging + 2.00 cooking = ￥23.50 to pay, with delivery waived.
        assertEquals("￥0.50|￥2.00|暂免|￥23.50", text(sure, R.id.tv_sure_order_package_price) + "|" + text(sure, R.id.tv_sure_order_cook_price)
                + "|" + text(sure, R.id.tv_sure_order_send_price) + "|" + text(sure, R.id.tv_sure_order_real_pay));
        sure.findViewById(R.id.tv_sure_order_go_pay).performClick();
        waitForNext("pay screen");
        Intent pay = next(PayActivity.class);
        JsonObject order = stored("orders").get(stored("orders").size() - 1).getAsJsonObject();
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("order_id"));
        // PayActivity gets the newest stored order's id, 2350 in hundredths, type 3, and the
        // remaining t=1 code as doscodes.
        assertEquals(2350, pay.getIntExtra("price", 0));
        assertEquals(3, pay.getIntExtra("type", 0));
        assertEquals("U202000000000002", pay.getStringExtra("doscodes"));
        // After the order, the station's stock for goods 201 reads 8.
        assertEquals(8, standIn.state().findAll("stationgoods", "goods_id", "201").get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void wrongCodesMinusAndANewCartOnEvent1017() throws Exception {
        login("13800000001");
        openScanBuy();
        buy.findViewById(R.id.tv_scan_buy_pay).performClick();
        assertEquals("请先添加商品", lastToast());
        scan("c=1&t=1&sn=U20");
        assertEquals("商品码错误", lastToast());
        scan("https://d.example/g?c=2&t=1&sn=G201");
        assertEquals("扫描出错或二维码错误", lastToast());
        scan(LABEL + "2&sn=NOPE");
        waitFor("lookup refused", () -> "此商品不在该冰柜中".equals(lastToast()));

        scanTo(LABEL + "2&sn=G201", "￥3.00");
        scanTo(LABEL + "2&sn=G201", "￥6.00");
        scanTo(LABEL + "1&sn=U202000000000001", "￥21.00");
        ListView list = buy.findViewById(R.id.lv_scan_buy);
        // Here the single-item goods sits in row 0 and the counted goods in row 1; minus on row 1
        // drops one ￥3.00 item.
        tap(list, 1, R.id.tv_item_scan_buy_loss, 1);
        assertEquals("卤蛋×1", row(1));
        assertEquals("￥18.00", text(buy, R.id.tv_scan_buy_price));
        // Minus on a t=1 item does not remove it: a popup says to scan it again, and the row stays
        // after confirming.
        tap(list, 0, R.id.tv_item_scan_buy_loss, 1);
        advance(Duration.ofMillis(200));
        assertEquals("再次扫描商品二维码即可移除商品", text(popup(R.id.tv_base_window_hint)));
        popup(R.id.tv_base_window_sure).performClick();
        assertEquals("加热便当×1", row(0));

        // Event 1017 makes the screen create a second cart and clear the list and total.
        EventBus.getDefault().post(new EventMessage<>(1017));
        waitFor("new cart", () -> stored("carts").size() == 2);
        assertEquals("￥0.00", text(buy, R.id.tv_scan_buy_price));
        assertEquals(0, list.getAdapter().getCount());
    }
}
