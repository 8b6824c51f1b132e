/*
 * Covers the user center's entries, its role-dependent rows and logout. The first test taps seven
 * entries in turn and checks each started intent against the screen class at the same index. The
 * manager rows follow the is_distributormanager and is_companymanager flags in SPUtils, which are
 * read when a UserCenterActivity starts, so a new one is started after each flag change. The
 * logout test cancels once, then confirms. Confirming finishes the screen, opens login and drops
 * the access token of user 1001 in standIn's state.
 */
package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.UpdateVersionActivity;
import com.norvadex.idosuser.activity.login.LoginActivity;
import com.norvadex.idosuser.activity.order.OrderListActivity;
import com.norvadex.idosuser.utils.UserInfoUtils;

import org.junit.Test;

public class UserCenterActivityTest extends UserCenterTestBase {

    @Test
    public void entriesOpenTheirScreensAndManagerEntriesFollowTheRoles() throws Exception {
        login("13800000001");
        UserCenterActivity center = start(UserCenterActivity.class);
        // entries and screens are parallel arrays; an entry added to one needs its screen at the
        // same index in the other.
        int[] entries = {R.id.img_user_center_info, R.id.tv_user_center_wallet, R.id.tv_user_center_order,
                R.id.tv_user_center_coupon, R.id.tv_user_center_message, R.id.tv_user_center_feed_back, R.id.tv_user_center_setting};
        Class<?>[] screens = {UserInfoActivity.class, UserWalletActivity.class, OrderListActivity.class, CouponListActivity.class,
                NewsListActivity.class, FeedBackActivity.class, UpdateVersionActivity.class};
        Intent intent = null;
        for (int i = 0; i < entries.length; i++) {
            tap(center, entries[i]);
            intent = next(screens[i]);
            // Index 3 is the coupon entry, the one checked for a station_id extra of "0".
            if (i == 3) {
                assertEquals("0", intent.getStringExtra("station_id"));
            }
        }
        // After the loop, intent holds the intent of the last entry, settings, which opens
        // UpdateVersionActivity with type 1.
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals(View.GONE, center.findViewById(R.id.tv_user_center_shengxian).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.tv_user_center_company_user_manager).getVisibility());

        SPUtils.getInstance().put("is_distributormanager", "1");
        UserCenterActivity distributor = start(UserCenterActivity.class);
        assertEquals(View.VISIBLE, distributor.findViewById(R.id.tv_user_center_distributor_order).getVisibility());
        assertEquals(View.GONE, distributor.findViewById(R.id.tv_user_center_company_user_manager).getVisibility());
        // The distributor flag is reset before the company flag is set, so each check sees one
        // role at a time.
        SPUtils.getInstance().put("is_distributormanager", "0");
        SPUtils.getInstance().put("is_companymanager", "1");
        UserCenterActivity company = start(UserCenterActivity.class);
        assertEquals(View.VISIBLE, company.findViewById(R.id.tv_user_center_company_user_manager).getVisibility());
        assertEquals(View.GONE, company.findViewById(R.id.tv_user_center_distributor_user_manager).getVisibility());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndOpensLogin() throws Exception {
        login("13800000001");
        UserCenterActivity center = start(UserCenterActivity.class);
        tap(center, R.id.tv_user_center_login_out);
        assertEquals("您确定要退出登录吗？", text(popup(R.id.tv_base_window_hint)));
        tap(popup(R.id.tv_base_window_cancel));
        // Cancelling the dialog leaves the session intact.
        assertTrue(UserInfoUtils.isLogin(center));

        tap(center, R.id.tv_user_center_login_out);
        tap(popup(R.id.tv_base_window_sure));
        // The screen finishing is the signal that the logout request completed.
        waitFor("logout", center::isFinishing);
        next(LoginActivity.class);
        assertFalse(UserInfoUtils.isLogin(center));
        assertFalse(standIn.state().user("1001").has("access_token"));
    }
}
