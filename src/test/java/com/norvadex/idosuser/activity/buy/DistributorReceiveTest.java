package com.norvadex.idosuser.activity.buy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;
import android.view.View;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.usercenter.UserCenterActivity;
import com.norvadex.idosuser.activity.usercenter.UserCenterTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DistributorReceiveTest extends UserCenterTestBase {

    private static final String CODE = "PACK000000000000000000000000000";
    /**
     * Box QR text: appending a digit gives the pack code, e.g. CODE + "1"; the tests add further
     * query parameters after it.
     */
    private static final String BOX = "https://x/?c=4&sn=" + CODE;

    /** Opens the receiving screen, whose camera sees the codes. */
    private DistributorReceiveActivity open(String... texts) throws Exception {
        camera(texts);
        login("13800000003");
        tap(start(UserCenterActivity.class), R.id.tv_user_center_shouhuo);
        return startNext(DistributorReceiveActivity.class);
    }

    /**
     * Joins a row's name and amount and adds " logo" when the logo view is visible, e.g. "牛肉面×4
     * logo".
     */
    private static String goods(Activity list, int position) {
        View row = row(list, R.id.lv_distributor_receive_list, position);
        return text(row, R.id.tv_item_distributor_receive_name) + text(row, R.id.tv_item_distributor_receive_amount)
                + (row.findViewById(R.id.img_item_distributor_receive_logo).getVisibility() == View.VISIBLE ? " logo" : "");
    }

    @Test
    public void scannedBoxesAreCountedListedAndAcceptedIntoStock() throws Exception {
        // The asserted scans match, in turn, a new box code, the same code again, an unknown pack,
        // and another code of pack 1 with a different p value.
        DistributorReceiveActivity receive = open("", BOX + "1&p=1_2", BOX + "1&p=1_2", BOX + "2&p=1_1", BOX + "1&p=2_2");
        assertEquals("扫码成功", scan());
        // A successful scan starts the first beep player and vibrates for 200 ms.
        assertEquals(ShadowMediaPlayer.State.STARTED, beeps.get(0).getState());
        assertEquals(200, shadowOf(receive.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("此箱码已被扫过", scan());
        assertEquals("箱码不存在", scan());
        click(receive.findViewById(R.id.tv_distributor_receive_sure));
        // With one box still missing, the sure button asks for confirmation; cancelling keeps the
        // screen so scanning can go on.
        assertEquals("还差1箱,您确定开始验收吗？", text(popup(R.id.tv_base_window_hint)));
        click(popup(R.id.tv_base_window_cancel));
        assertEquals("扫码成功", scan());

        click(receive.findViewById(R.id.tv_distributor_receive_sure));
        // The list screen receives the pack code without the query part as its pageCode extra.
        DistributorReceiveListActivity list = startNext(DistributorReceiveListActivity.class);
        assertEquals(CODE + "1", list.getIntent().getStringExtra("pageCode"));
        waitFor("goods", () -> rows(list, R.id.lv_distributor_receive_list) == 3);
        assertEquals("红烧牛肉饭×10 logo", goods(list, 0));
        assertEquals("鱼香肉丝×5", goods(list, 1));
        assertEquals("牛肉面×4 logo", goods(list, 2));
        tap(list, R.id.tv_distributor_receive_list_sure);
        waitFor("accepted", list::isFinishing);
        assertEquals("验收成功", lastToast());
        assertEquals(3, standIn.state().find("packs", "packcode", CODE + "1").get("status_id").getAsInt());

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Feeding the list's OK result back to the receiving screen leaves it with no scanned
        // boxes, so sure asks for a scan again.
        shadowOf(receive).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
        click(receive.findViewById(R.id.tv_distributor_receive_sure));
        assertEquals("请扫描箱子二维码", lastToast());
    }

    @Test
    public void codesOfOtherStationsOtherDistributorsOrAcceptedBoxesAreRefused() throws Exception {
        String hint = "请扫描该站点的箱子二维码";
        // The first three codes asserted draw the station hint: one without p, one whose p lacks
        // the underscore, and one with c=3 instead of c=4; then pack 2 is unknown and pack 3 is
        // already accepted.
        DistributorReceiveActivity receive = open("", BOX + "1", BOX + "1&p=12", BOX.replace("c=4", "c=3") + "1&p=1_1",
                BOX + "2&p=1_1", BOX + "3&p=1_1");
        click(receive.findViewById(R.id.tv_distributor_receive_sure));
        assertEquals("请扫描箱子二维码", lastToast());
        assertEquals(hint, scan());
        assertEquals(hint, scan());
        assertEquals(hint, scan());
        assertEquals("箱码不存在", scan());
        assertEquals("该箱已验收入库", scan());
        // None of the refused codes count as scanned, so sure still asks for a box code.
        click(receive.findViewById(R.id.tv_distributor_receive_sure));
        assertEquals("请扫描箱子二维码", lastToast());
        destroy(receive);
        // Destroying the screen releases its beep player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, beeps.get(0).getState());
    }
}
