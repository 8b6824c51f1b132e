/*
 * Drives the cook list screen from the home page. Each test opens the list through openCookList
 * for one phone, reads its rows as pipe-joined visible texts, then taps rows and follows the
 * popups and activities that result. Server data lives in standIn.state() and is edited under that
 * object's lock, so a test can change what the next load returns. The tests cover collecting a
 * ready meal, power-cut and door-timeout boxes, a device that never answers, a user with no bound
 * device, an empty list and a dropped socket.
 */
package com.norvadex.idosuser.activity.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.device.ScanBindDeviceActivity;

import org.junit.Test;

import java.time.Duration;

public class CookListTest extends CookTestBase {

    @Test
    public void listsBoxesOwnGoodsAndStationGoodsAndReloadsOnPull() throws Exception {
        CookListActivity list = openCookList("13800000001");
        // A row reads as its visible TextViews, each followed by "|": goods name, box status, an
        // empty third text and the button label. So this row is a ready meal in box 4 of B机 that
        // offers collection.
        assertEquals("番茄牛腩饭|B机-4号仓 可取餐||取 餐|", texts(waitRow(list, "4号仓")));
        assertEquals("香菇滑鸡饭|B机-5号仓 断电未烹饪|||", texts(row(list, "5号仓")));
        assertEquals("红烧牛肉饭|待烹饪||烹 饪|", texts(row(list, "红烧牛肉饭")));
        assertEquals("宫保鸡丁饭|一号柜|科技园一号冰柜|领 餐|", texts(row(list, "宫保鸡丁饭")));
        // For this phone the distributor cook entry stays INVISIBLE; the distributor test taps it
        // for phone 13800000003.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.tv_cook_list_distributor_cook).getVisibility());
        synchronized (standIn.state()) {
            // The first cookgoods entry is the one shown as 红烧牛肉饭, which the reload loop below
            // waits to see disappear.
            standIn.state().list("cookgoods").remove(0);
        }
        // The list loads twice on opening (onCreate and onResume); an old answer may arrive after the
        // first pull's, so the list is pulled again while it still shows the removed goods.
        waitFor("reload", () -> {
            pull(list);
            return row(list, "红烧牛肉饭") == null;
        });
    }

    @Test
    public void ownGoodsNeedABoundDeviceAndNoGoodsShowsEmpty() throws Exception {
        CookListActivity list = openCookList("13800000002");
        tap(waitRow(list, "红烧牛肉饭"));
        // Tapping the user's own goods with no device bound raises a bind prompt, and confirming
        // it opens the device binding scanner.
        confirm("你还未绑定BOFB设备，是否现在进行绑定？");
        next(ScanBindDeviceActivity.class);
        // A phone with no goods reopens the list from the same main activity that openCookList
        // kept, so the empty text is read from the list container, not from a row.
        login("13800000009");
        tap(main.findViewById(R.id.ll_main_cook));
        CookListActivity empty = startNext(CookListActivity.class);
        waitFor("empty list", () -> texts(empty.findViewById(R.id.xlv_cook_list)).contains("暂无数据"));
    }

    @Test
    public void readyMealOpensTakeOutDoorThenTakeMealPage() throws Exception {
        CookListActivity list = openCookList("13800000001");
        tap(waitRow(list, "4号仓"));
        confirm("确定要开门取餐吗？");
        waitFor("frame i", () -> row(list, "4号仓") == null);
        TakeMealActivity meal = startNext(TakeMealActivity.class);
        // The box number is shown two digits wide, so box 4 becomes "04", and the goods name
        // appears in the hint.
        assertEquals("04", text(meal, R.id.tv_take_meal_num));
        assertEquals("番茄牛腩饭已经烹饪完毕，请享用！", text(meal, R.id.tv_take_meal_hint));
        waitRow(list, "5号仓");
        assertNull(row(list, "4号仓"));
    }

    @Test
    public void powerCutAndTimedOutBoxesLeadToTheErrorPage() throws Exception {
        CookListActivity list = openCookList("13800000001");
        tap(waitRow(list, "5号仓"));
        // A power-cut box needs no confirm popup; its row leaves the list and the error page
        // opens.
        waitFor("frame i", () -> row(list, "5号仓") == null);
        CookErrorActivity error = startNext(CookErrorActivity.class);
        assertEquals("返回|烹饪异常||突发断电\n餐品烹饪未开始\n请甄别餐品品质|高温危险！请用夹子取餐并主动关闭仓门！|是否重新选择仓位继续烹饪？|放弃|继续烹饪|",
                texts(error.findViewById(android.R.id.content)));
        // Going on finishes the error page, opens the device chooser for the same goods and lists
        // them again as waiting to cook.
        tap(error.findViewById(R.id.tv_cook_error_go_on));
        waitFor("goods returned", error::isFinishing);
        CookChooseDeviceActivity choose = startNext(CookChooseDeviceActivity.class);
        assertEquals("香菇滑鸡饭", text(choose, R.id.tv_choose_device_goods_name));
        assertEquals("香菇滑鸡饭|待烹饪||烹 饪|", texts(waitRow(list, "香菇滑鸡饭|待烹饪")));

        // Box 6 timed out waiting for its door; giving up releases it and returns 咖喱鸡排饭 to the
        // pending goods.
        tap(row(list, "6号仓"));
        CookErrorActivity timedOut = startNext(CookErrorActivity.class);
        assertEquals("返回|烹饪异常||开门超时\n仓位已释放\n请重新操作|知道了|", texts(timedOut.findViewById(android.R.id.content)));
        tap(timedOut.findViewById(R.id.tv_cook_error_give_up));
        waitFor("box released", timedOut::isFinishing);
        waitRow(list, "咖喱鸡排饭|待烹饪");
    }

    @Test
    public void deviceNotAnsweringTimesOutAndReportsClientIds() throws Exception {
        CookListActivity list = openCookList("13800000001");
        // These values are read first so the later checks can spot a renewed token and match the
        // client ids in the bug report.
        String token = SPUtils.getInstance().getString("command_token");
        String clientId = SPUtils.getInstance().getString("client_id");
        synchronized (standIn.state()) {
            standIn.state().device("2").addProperty("devicestatus_id", 0);
        }
        tap(waitRow(list, "4号仓"));
        confirm("确定要开门取餐吗？");
        waitFor("timeout", () -> {
            // Each check moves the clock one second, so the command timer runs out after enough
            // checks, whatever its length.
            advance(Duration.ofSeconds(1));
            return "操作超时，请重试".equals(lastToast());
        });
        waitFor("bug report", () -> stored("appbugs").size() > 0);
        JsonObject bug = stored("appbugs").get(0).getAsJsonObject();
        // The client id is unchanged here, so the old and new values in the report are the same
        // string.
        assertEquals("用户：13800000001     旧client_id:" + clientId + "     新client_id:" + clientId, bug.get("message").getAsString());
        waitFor("new command token", () -> !token.equals(SPUtils.getInstance().getString("command_token")));
        waitRow(list, "4号仓");
    }

    @Test
    public void socketDownCoversTheListAndKeepsTheCookEntryClosed() throws Exception {
        CookListActivity list = openCookList("13800000001");
        // Dropping socket 1001 covers the open list with the no-socket overlay, which first shows
        // the reconnect-failed text.
        standIn.socket().drop("1001");
        waitFor("overlay", () -> list.findViewById(R.id.rl_no_socket).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.socket_reconnect_fail), ((TextView) list.findViewById(R.id.tv_no_socket_hint)).getText());
        tap(main.findViewById(R.id.ll_main_cook));
        assertEquals("通讯异常，正在重连，请稍后再试", lastToast());
        TextView hint = list.findViewById(R.id.tv_no_socket_hint);
        // Once the socket is back, the hint switches to the reconnect-success text, and the
        // overlay's back button still closes the list.
        waitFor("reconnect", () -> list.getString(R.string.socket_reconnect_success).contentEquals(hint.getText()));
        tap(list.findViewById(R.id.tv_no_socket_back));
        assertEquals(true, list.isFinishing());
    }
}
