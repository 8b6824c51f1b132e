/*
 * Covers the two label-scanning paths that start from the cook list. In the first, a user collects
 * goods reserved at a station through ScanBindGoodsActivity. In the second, a distributor scans a
 * label in DistributorCookActivity and reserves it on one of its devices. camera() supplies the
 * scanned codes in order: a plain "hello" code is answered with code_error, while c=1 label URLs
 * name goods by their sn.
 */
package com.norvadex.idosuser.activity.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.buy.ScanBindGoodsActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CookScanTest extends CookTestBase {

    @Test
    public void scanningLabelsCollectsReservedGoods() throws Exception {
        camera("hello", "https://example.com/label?c=1&t=1&sn=R5001");
        CookListActivity list = openCookList("13800000001");
        tap(waitRow(list, "宫保鸡丁饭|一号柜"));
        ScanBindGoodsActivity scan = startNext(ScanBindGoodsActivity.class);
        ListView goods = scan.findViewById(R.id.lv_bind_goods);
        // The station's two reserved goods load, and the leading "hello" code has already been
        // rejected with a beep.
        waitFor("reserved goods", () -> goods.getChildCount() == 2);
        assertEquals("请到一号柜领取您的餐品", text(scan, R.id.tv_bind_goods_station_name));
        assertEquals("宫保鸡丁饭 鱼香肉丝饭 已领取 ", rows(goods));
        assertEquals(scan.getString(R.string.code_error), lastToast());
        assertEquals(ShadowMediaPlayer.State.STARTED, beeps.get(0).getState());
        // After two seconds the R5001 label is taken in. The collected row moves to the end, and
        // 宫保鸡丁饭 shows on the cook list as waiting to cook.
        advance(Duration.ofSeconds(2));
        waitFor("collected", () -> "领餐成功".equals(lastToast()));
        waitFor("moved to the end", () -> rows(goods).equals("鱼香肉丝饭 已领取 宫保鸡丁饭 已领取 "));
        waitRow(list, "宫保鸡丁饭|待烹饪");
    }

    @Test
    public void aLabelCollectedWhileTheListIsMissingLetsScanningGoOn() throws Exception {
        camera("hello", "https://example.com/label?c=1&t=1&sn=R5001", "hello");
        CookListActivity list = openCookList("13800000001");
        // authKey sets a wrong key and hands back the current one, so the goods list request fails
        // with a signature error until the key is restored.
        String key = authKey("rotated");
        tap(waitRow(list, "宫保鸡丁饭|一号柜"));
        ScanBindGoodsActivity scan = startNext(ScanBindGoodsActivity.class);
        waitFor("list refused", () -> ShadowToast.showedToast("签名错误") && ShadowToast.showedToast(scan.getString(R.string.code_error)));
        authKey(key);
        // Scanning goes on with no list loaded: the label is collected, the trailing "hello" is
        // rejected and the list stays empty.
        assertEquals("领餐成功", scan());
        assertEquals(scan.getString(R.string.code_error), scan());
        assertEquals(0, ((ListView) scan.findViewById(R.id.lv_bind_goods)).getChildCount());
    }

    @Test
    public void distributorScansALabelAndReservesOnlyOnItsOwnDeviceOnce() throws Exception {
        camera("https://example.com/label?c=1&t=1&sn=P7001");
        CookListActivity list = openCookList("13800000003");
        tap(list.findViewById(R.id.tv_cook_list_distributor_cook));
        DistributorCookActivity scan = startNext(DistributorCookActivity.class);
        View goCook = scan.findViewById(R.id.tv_distributor_cook_go_cook);
        waitFor("goods", () -> goCook.getVisibility() == View.VISIBLE);
        assertEquals("梅菜扣肉饭", text(scan, R.id.tv_distributor_cook_name));
        assertEquals(ShadowMediaPlayer.State.STARTED, beeps.get(0).getState());
        tap(goCook);
        CookChooseDeviceActivity choose = devices(startNext(CookChooseDeviceActivity.class));
        assertEquals("D机|可用仓位\n2个|", texts(choose.findViewById(R.id.rl_choose_device_item2)));
        tap(choose.findViewById(R.id.rl_choose_device_item1));
        // Item 1 is refused because it is not the distributor's device; item 2 is accepted and
        // reveals the sure button.
        assertEquals("请使用经销商设备烹饪", lastToast());
        tap(choose.findViewById(R.id.rl_choose_device_item2));
        waitFor("frame b", () -> choose.findViewById(R.id.tv_choose_device_sure).getVisibility() == View.VISIBLE);
        // Reserving the same goods a second time raises a duplicate popup, and confirming it
        // closes the chooser.
        tap(goCook);
        CookChooseDeviceActivity again = devices(startNext(CookChooseDeviceActivity.class));
        tap(again.findViewById(R.id.rl_choose_device_item2));
        confirm("该餐品已在烹饪仓中，请勿重复预订");
        assertTrue(again.isFinishing());
    }

    /**
     * Waits until the chooser shows its second device item, which both callers then read or tap.
     */
    private static CookChooseDeviceActivity devices(CookChooseDeviceActivity choose) {
        waitFor("devices", () -> choose.findViewById(R.id.rl_choose_device_item2).getVisibility() == View.VISIBLE);
        return choose;
    }

    /**
     * Appends each row's name plus " 已领取 " when its bound mark is visible, or a single space when
     * it is not. Two rows with only the second collected read "宫保鸡丁饭 鱼香肉丝饭 已领取 ".
     */
    private static String rows(ListView goods) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < goods.getChildCount(); i++) {
            View row = goods.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.tv_item_bind_goods_name)).getText())
                    .append(row.findViewById(R.id.img_item_bind_goods_is_bind).getVisibility() == View.VISIBLE ? " 已领取 " : " ");
        }
        return rows.toString();
    }
}
