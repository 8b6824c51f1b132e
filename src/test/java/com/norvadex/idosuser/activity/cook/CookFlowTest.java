package com.norvadex.idosuser.activity.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class CookFlowTest extends CookTestBase {

    @Test
    public void reservesABoxOpensItWaitsForTheDoorAndStartsCooking() throws Exception {
        CookListActivity list = openCookList("13800000001");
        CookChooseDeviceActivity choose = chooseOwnGoods(list);
        // Tiles show device name and free boxes, 4 on A机 and 3 on B机.
        assertEquals("A机|可用仓位\n4个|", texts(choose.findViewById(R.id.rl_choose_device_item1)));
        assertEquals("B机|可用仓位\n3个|", texts(choose.findViewById(R.id.rl_choose_device_item2)));
        reserve(choose);
        // After reserving, a two-minute door countdown shows and the other device can no longer be
        // picked.
        assertEquals("请在02:00内开门进行烹饪", text(choose, R.id.tv_choose_device_down_time));
        assertFalse(choose.findViewById(R.id.rl_choose_device_item2).isEnabled());
        CookingActivity cooking = openDoor(choose);
        assertEquals("红烧牛肉饭", text(cooking, R.id.tv_cooking_goods_name));
        assertEquals(cooking.getString(R.string.door_is_open), text(cooking, R.id.tv_cooking_open));
        // The first cook attempt is refused while the door is open; once the door closes the
        // button reverts to opening again, and a second attempt ends the page.
        tap(cooking.findViewById(R.id.tv_cooking_cook));
        confirm(cooking.getString(R.string.sure_cook_hint));
        waitFor("box still open", () -> "请关闭仓门后开始烹饪".equals(lastToast()));
        waitFor("frame d", () -> "关门成功".equals(lastToast()));
        assertEquals(cooking.getString(R.string.open_door_again), text(cooking, R.id.tv_cooking_open));
        tap(cooking.findViewById(R.id.tv_cooking_cook));
        confirm(cooking.getString(R.string.sure_cook_hint));
        waitFor("frame j", cooking::isFinishing);
        pull(list);
        String cookingRow = texts(waitRow(list, "A机-1号仓"));
        // The row shows the box cooking with 3 or 4 minutes left; the next wait checks that this
        // countdown keeps changing.
        assertTrue(cookingRow, cookingRow.matches("红烧牛肉饭\\|A机-1号仓 烹饪中 0[34]:\\d\\d\\|\\|\\|"));
        waitFor("countdown", () -> !cookingRow.equals(texts(row(list, "A机-1号仓"))));
    }

    @Test
    public void backOnEitherPageGivesTheBoxUp() throws Exception {
        CookListActivity list = openCookList("13800000001");
        CookChooseDeviceActivity choose = chooseOwnGoods(list);
        reserve(choose);
        // Back on the choose page, once the stop popup is confirmed, gives the box up, and the
        // goods row returns to 待烹饪.
        choose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm("您确定要终止烹饪吗？");
        waitFor("frame j", choose::isFinishing);
        pull(list);
        waitRow(list, "红烧牛肉饭|待烹饪");

        choose = chooseOwnGoods(list);
        reserve(choose);
        CookingActivity cooking = openDoor(choose);
        // The back button on the cooking page stops the same way and returns the row to 待烹饪.
        tap(cooking.findViewById(R.id.tv_cooking_back));
        confirm("您确定要终止烹饪吗？");
        waitFor("frame e", cooking::isFinishing);
        waitRow(list, "红烧牛肉饭|待烹饪");
    }

    @Test
    public void deviceErrorAndPowerCutFramesShowTheirPopups() throws Exception {
        CookListActivity list = openCookList("13800000001");
        CookChooseDeviceActivity choose = chooseOwnGoods(list);
        // Frames for the device before any box is reserved there are not this page's.
        standIn.socket().push("1001", "b", "DV0001", "01", null);
        standIn.socket().push("1001", "m", "DV0001", "01", null);
        advance(Duration.ofMillis(500));
        reserve(choose);
        // A z frame after the reservation shows the device error popup, and the page closes three
        // seconds after confirming.
        standIn.socket().push("1001", "z", "DV0001", "01", null);
        confirm(choose.getString(R.string.device_error_hint));
        advance(Duration.ofSeconds(3));
        assertTrue(choose.isFinishing());

        pull(list);
        // The box stays reserved, so its row opens CookingActivity directly, with 1 to 2 minutes
        // of the door wait left.
        tap(waitRow(list, "A机-1号仓 已预订"));
        CookingActivity cooking = startNext(CookingActivity.class);
        assertTrue(text(cooking, R.id.tv_cooking_time).matches("0[12]:\\d\\d"));
        tap(cooking.findViewById(R.id.tv_cooking_open));
        waitFor("frame c", () -> cooking.getString(R.string.door_is_open).equals(text(cooking, R.id.tv_cooking_open)));
        // An m frame while the door is open shows the power-cut popup and closes the page on
        // confirm.
        standIn.socket().push("1001", "m", "DV0001", "01", null);
        confirm(cooking.getString(R.string.device_duandian_hint));
        assertTrue(cooking.isFinishing());
        // EventBus must not have logged at error level while these frames were handled.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void aStopDialogLeftOrCancelledDoesNotHoldBackTheDoorTimeout() throws Exception {
        CookListActivity list = openCookList("13800000001");
        CookChooseDeviceActivity choose = chooseOwnGoods(list);
        reserve(choose);
        // The door wait ends just as the user leaves the page, so its timeout popup has no window.
        CommonUtils.sendEventMsg(10011, null);
        choose.finish();
        advance(Duration.ofMillis(200));
        // No popup may be left showing for the finished page.
        PopupWindow left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(left == null || !left.isShowing());

        pull(list);
        tap(waitRow(list, "A机-1号仓 已预订"));
        CookingActivity cooking = startNext(CookingActivity.class);
        // Cancelling the stop popup leaves the door timer running, so two minutes later its
        // timeout popup still appears and confirming it ends the page.
        cooking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(Duration.ofMillis(200));
        assertEquals("您确定要终止烹饪吗？", text(popup(R.id.tv_base_window_hint)));
        tap(popup(R.id.tv_base_window_cancel));
        advance(Duration.ofMinutes(2));
        confirm("开门超时，请重新选择餐品后操作");
        assertTrue(cooking.isFinishing());
    }

    private CookChooseDeviceActivity chooseOwnGoods(CookListActivity list) {
        // Opens the choose page from the row of the user's own goods and waits for the first
        // device tile.
        tap(waitRow(list, "红烧牛肉饭"));
        CookChooseDeviceActivity choose = startNext(CookChooseDeviceActivity.class);
        waitFor("devices", () -> choose.findViewById(R.id.rl_choose_device_item1).getVisibility() == View.VISIBLE);
        return choose;
    }

    private static void reserve(CookChooseDeviceActivity choose) {
        // Tapping the first tile reserves a box; the sure button shows once frame b has been
        // handled.
        tap(choose.findViewById(R.id.rl_choose_device_item1));
        waitFor("frame b", () -> choose.findViewById(R.id.tv_choose_device_sure).getVisibility() == View.VISIBLE);
    }

    private CookingActivity openDoor(CookChooseDeviceActivity choose) {
        // Sure opens the door; the choose page closes with a success toast and CookingActivity
        // starts next.
        tap(choose.findViewById(R.id.tv_choose_device_sure));
        waitFor("frame c", choose::isFinishing);
        assertEquals("开门成功", lastToast());
        return startNext(CookingActivity.class);
    }
}
