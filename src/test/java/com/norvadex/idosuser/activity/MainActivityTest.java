package com.norvadex.idosuser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.norvadex.idosuser.AppTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.BaseWebviewActivity;
import com.norvadex.idosuser.activity.cook.CookListActivity;
import com.norvadex.idosuser.activity.usercenter.CouponListActivity;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.socket.NettyClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.Unpooled;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsBoundStationAndDevicesAndOpensCookOnceSocketIsUp() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        TextView box = main.findViewById(R.id.tv_main_box);
        TextView device = main.findViewById(R.id.tv_main_device);
        // The device line contains "/" only once the device list has been shown, so this is the
        // signal that the first load is done.
        waitFor("device list", () -> text(device).contains("/"));
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(main.getString(R.string.change), text(main, R.id.tv_main_bind_device));
        assertEquals("1", SPUtils.getInstance().getString("is_have_device"));
        // The command token is stored only after the socket is up, so socket_status and client_id
        // are checked after this wait.
        waitFor("command token", () -> !SPUtils.getInstance().getString("command_token").isEmpty());
        assertEquals(1, SPUtils.getInstance().getInt("socket_status"));
        assertFalse(SPUtils.getInstance().getString("client_id").isEmpty());
        main.findViewById(R.id.ll_main_cook).performClick();
        assertTrue(startNext(CookListActivity.class).getIntent().hasExtra("boxBean"));

        // A client id frame with more text: only the id is kept, and its refused token request
        // reconnects with a new client after closing the old one.
        Field client = MainActivity.class.getDeclaredField("nettyClient");
        // nettyClient is private, so it is read by reflection to compare the client before and
        // after the reconnect.
        client.setAccessible(true);
        NettyClient first = (NettyClient) client.get(main);
        // The frame is fed straight into the message callback rather than sent over the socket, so
        // its content is exactly as written here.
        main.onMessageResponse(Unpooled.copiedBuffer("client_id:abcdefghij0123456789\n", StandardCharsets.UTF_8));
        assertEquals("abcdefghij0123456789", SPUtils.getInstance().getString("new_client_id"));
        waitFor("new client", () -> {
            try {
                // Field.get declares IllegalAccessException, though the field was made accessible
                // above, so the exception is only rethrown as an assertion.
                return client.get(main) != first;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The replaced client must report itself disconnected, which shows the old connection was
        // closed before the new one was made.
        assertFalse(first.getConnectStatus());
    }

    @Test
    public void withoutSocketTheCookEntryStaysClosed() throws Exception {
        // Points the socket at an address the app does not connect to, as the no-socket hint
        // awaited below confirms.
        System.setProperty("idosuser.socket", "127.0.0.1:1");
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        waitFor("no-socket hint", () -> main.findViewById(R.id.tv_main_no_socket_hint).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_main_cook).performClick();
        assertEquals("通讯异常，正在重连，请稍后再试", lastToast());
        // The only effect of the tap is the toast; no activity is asked for.
        assertEquals(null, next());
    }

    @Test
    public void showsBindStateOnceEverythingIsUnbound() throws Exception {
        // A socket that connects before the first device list arrives loads the list again, and
        // that late answer could come after the reload below; without a socket the page loads once.
        System.setProperty("idosuser.socket", "127.0.0.1:1");
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        TextView device = main.findViewById(R.id.tv_main_device);
        waitFor("device list", () -> text(device).contains("/"));
        // Unbinds user 1001's station and devices directly in the server's state, and the event
        // below then makes the screen fetch them again.
        JsonObject user = standIn.state().user("1001");
        user.addProperty("station_id", 0);
        user.add("device_ids", new com.google.gson.JsonArray());
        // Event code 1020 makes the home screen reload, as the bind hint awaited below shows.
        CommonUtils.sendEventMsg(1020, null);
        TextView hint = main.findViewById(R.id.tv_main_no_device_hint);
        waitFor("bind hint", () -> main.getString(R.string.main_no_device_hint).equals(text(hint)));
        assertEquals(View.GONE, main.findViewById(R.id.tv_main_box).getVisibility());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("0", SPUtils.getInstance().getString("is_have_device"));
        assertEquals(main.getString(R.string.bind), text(main, R.id.tv_main_bind_device));
        main.findViewById(R.id.ll_main_yuding).performClick();
        assertEquals(main.getString(R.string.please_bind_box), lastToast());
        assertEquals(null, next());
    }

    @Test
    public void bannerOpensAdvertPageAndCoupons() throws Exception {
        login("13800000002");
        // Edits the third and fourth stored adverts, which become the banner's two pages: the
        // first opens a web link and the second opens the coupon list.
        JsonObject first = standIn.state().data.getAsJsonArray("adverts").get(2).getAsJsonObject();
        first.addProperty("type_id", 2);
        first.addProperty("link_url", "https://www.example.com/");
        standIn.state().data.getAsJsonArray("adverts").get(3).getAsJsonObject().addProperty("link_url", "coupon");
        MainActivity main = start(MainActivity.class);
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_main)).getChildAt(0);
        waitFor("advert pages", () -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(0, false);
        idle();
        currentPage(pager).performClick();
        assertEquals("https://www.example.com/", startNext(BaseWebviewActivity.class).getIntent().getStringExtra("link_url"));

        // The coupon page is tapped twice, so a second tap must open the list again.
        for (int i = 0; i < 2; i++) {
            pager.setCurrentItem(1, false);
            idle();
            currentPage(pager).performClick();
            // The coupon list may be asked for asynchronously, so the test waits for it before
            // taking it off the queue.
            waitForNext("coupon list");
            assertEquals("0", startNext(CouponListActivity.class).getIntent().getStringExtra("station_id"));
        }
    }

    @Test
    public void asksForNotificationsAndBackKeepsTheHomeAlive() throws Exception {
        login("13800000002");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are switched off before the screen starts, so it shows its prompt in a
        // popup as it opens.
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity main = start(MainActivity.class);
        idle();
        assertEquals("为了给您提供更及时的服务，请打开通知权限。", text(popup(R.id.tv_base_window_hint)));
        popup(R.id.tv_base_window_sure).performClick();
        Intent settings = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());

        // Back on the home screen moves the task to the back instead of finishing, which keeps the
        // screen alive.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    /**
     * Finds the page now on screen. A child whose left edge minus the pager's scroll offset is 0
     * is the one showing; for example, a scroll of 1080 and a left edge of 1080 give 0. If no
     * child matches, the last child is used.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) {
                return child;
            }
        }
        return pager.getChildAt(pager.getChildCount() - 1);
    }
}
