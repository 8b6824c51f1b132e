/*
 * Drives the staff list reached from the user center, for distributor and company managers. open()
 * logs in by phone, taps the entry and waits for rows, and member() flattens a row into text.
 * edit() opens the add form for a negative position and the edit form for a row otherwise. save()
 * confirms, checks the toast and RESULT_OK, feeds the result to the list and waits for a reload.
 * The distributor test filters the list, adds a member with validation and grants the manager
 * role. The company test adds the subsidy field, refuses a phone already on staff, round-trips a
 * stored subsidy and removes a member.
 */
package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.norvadex.idosuser.R;

import org.junit.Test;

public class UserManagerTest extends UserCenterTestBase {

    private UserManagerActivity open(String phone, int entry) throws Exception {
        login(phone);
        tap(start(UserCenterActivity.class), entry);
        UserManagerActivity list = startNext(UserManagerActivity.class);
        // Only at least one row is awaited, so callers assert the exact rows themselves.
        waitFor("staff", () -> rows(list, R.id.lv_user_manager) > 0);
        return list;
    }

    /** Name, phone and allowance of a row, and "del" when it offers removal. */
    private static String member(Activity list, int position) {
        View row = row(list, R.id.lv_user_manager, position);
        // Distributor rows show no allowance, so their text has an empty last field, as in "||";
        // "|del" is added only when the removal icon is visible.
        return text(row, R.id.tv_item_user_manager_name) + "|" + text(row, R.id.tv_item_user_manager_phone)
                + "|" + text(row, R.id.tv_item_user_manager_allowance)
                + (row.findViewById(R.id.img_item_user_manager_del).getVisibility() == View.VISIBLE ? "|del" : "");
    }

    private UserManagerAddActivity edit(UserManagerActivity list, int position) {
        // A negative position opens the empty add form; any other value clicks that row to open
        // its edit form.
        if (position < 0) {
            tap(list, R.id.tv_user_manager_add);
        } else {
            ((ListView) list.findViewById(R.id.lv_user_manager)).performItemClick(null, position, 0);
        }
        return startNext(UserManagerAddActivity.class);
    }

    /** Confirms the form and waits until it reports the saved change to the list, which reloads. */
    private static void save(UserManagerActivity list, UserManagerAddActivity add, String message, int rowsAfter) {
        tap(add, R.id.tv_user_manager_add_sure);
        waitFor("saved", add::isFinishing);
        assertEquals(message, lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ListView rows = list.findViewById(R.id.lv_user_manager);
        // The reload is detected by the list getting a new adapter instance; a refresh that kept
        // the same adapter would never end this wait.
        ListAdapter before = rows.getAdapter();
        // The form's own intent serves as the request intent when the result is fed back to the
        // list.
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        waitFor("reloaded", () -> rows.getAdapter() != before);
        assertEquals(rowsAfter, rows.getAdapter().getCount());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void distributorStaffAreSearchedAddedAndMadeManagers() throws Exception {
        UserManagerActivity list = open("13800000003", R.id.tv_user_center_distributor_user_manager);
        assertEquals("城东经销商", text(list, R.id.tv_user_manager_company_name));
        assertEquals("王五||13800000003", member(list, 0));
        assertEquals("孙八||13800000006|del", member(list, 1));
        // The filter is asserted without waiting, so it works on the rows already loaded; a phone
        // fragment matches one member and clearing it restores both.
        type(list, R.id.et_user_manager_name, "0006");
        assertEquals(1, rows(list, R.id.lv_user_manager));
        assertEquals("孙八||13800000006|del", member(list, 0));
        type(list, R.id.et_user_manager_name, "");
        assertEquals(2, rows(list, R.id.lv_user_manager));

        UserManagerAddActivity add = edit(list, -1);
        // Distributor staff carry no allowance, so the money field is hidden on their form.
        assertEquals(View.GONE, add.findViewById(R.id.et_user_manager_add_money).getVisibility());
        // Checks run in order: name, then phone presence, then phone format; the ten-digit number
        // is refused only after a wait, so that check answers asynchronously.
        tap(add, R.id.tv_user_manager_add_sure);
        assertEquals(add.getString(R.string.hint_input_user_name), lastToast());
        type(add, R.id.et_user_manager_add_name, "周九");
        tap(add, R.id.tv_user_manager_add_sure);
        assertEquals(add.getString(R.string.hint_input_user_phone), lastToast());
        type(add, R.id.et_user_manager_add_phone, "1380000009");
        tap(add, R.id.tv_user_manager_add_sure);
        waitFor("refused", () -> "请输入正确的手机号".equals(lastToast()));
        type(add, R.id.et_user_manager_add_phone, "13800000009");
        ((RadioGroup) add.findViewById(R.id.rg_user_manager_add)).check(R.id.rb_user_manager_add_admin);
        save(list, add, "添加成功", 3);
        assertEquals("周九||13800000009|del", member(list, 2));
        // Choosing the admin option sets is_distributormanager to 1 on the new user in standIn's
        // state.
        assertEquals(1, standIn.state().userByPhone("13800000009").get("is_distributormanager").getAsInt());

        UserManagerAddActivity edit = edit(list, 1);
        assertEquals("孙八", text(edit, R.id.et_user_manager_add_name));
        // In edit mode the phone field cannot take focus, and the member's current role is
        // preselected.
        assertFalse(edit.findViewById(R.id.et_user_manager_add_phone).isFocusable());
        assertEquals(R.id.rb_user_manager_add_unadmin, ((RadioGroup) edit.findViewById(R.id.rg_user_manager_add)).getCheckedRadioButtonId());
        ((RadioGroup) edit.findViewById(R.id.rg_user_manager_add)).check(R.id.rb_user_manager_add_admin);
        save(list, edit, "修改成功", 3);
        // Reopening the same row shows the granted role, so the change was saved.
        assertEquals(R.id.rb_user_manager_add_admin,
                ((RadioGroup) edit(list, 1).findViewById(R.id.rg_user_manager_add)).getCheckedRadioButtonId());
    }

    @Test
    public void companyStaffCarryASubsidyAndCanBeRemoved() throws Exception {
        UserManagerActivity list = open("13800000004", R.id.tv_user_center_company_user_manager);
        assertEquals("星辰科技有限公司", text(list, R.id.tv_user_manager_company_name));
        // Company rows show the allowance with a currency sign; the first row offers no removal,
        // the second does.
        assertEquals("赵六|13800000004|￥20", member(list, 0));
        assertEquals("钱七|13800000005|￥15|del", member(list, 1));

        UserManagerAddActivity add = edit(list, -1);
        type(add, R.id.et_user_manager_add_name, "吴十");
        type(add, R.id.et_user_manager_add_phone, "13800000005");
        // Here the money field is required, and it is checked before the phone is checked against
        // existing staff.
        tap(add, R.id.tv_user_manager_add_sure);
        assertEquals(add.getString(R.string.hint_input_user_money), lastToast());
        type(add, R.id.et_user_manager_add_money, "12");
        tap(add, R.id.tv_user_manager_add_sure);
        waitFor("refused", () -> "该手机号已是员工".equals(lastToast()));
        type(add, R.id.et_user_manager_add_phone, "13800000010");
        // Setting the subsidy directly to 1550 lets the next reload bring it in; the edit form
        // then shows it as 15.50, hundredths with two decimals.
        standIn.state().userByPhone("13800000005").addProperty("subsidy", 1550);
        save(list, add, "添加成功", 3);
        assertEquals("吴十|13800000010|￥12|del", member(list, 2));

        UserManagerAddActivity same = edit(list, 1);
        assertEquals("15.50", text(same, R.id.et_user_manager_add_money));
        save(list, same, "修改成功", 3);
        // Saving the unchanged form writes 15.50 back as 1550, so the conversion keeps the value
        // exactly.
        assertEquals(1550, standIn.state().userByPhone("13800000005").get("subsidy").getAsInt());
        UserManagerAddActivity edit = edit(list, 1);
        assertEquals("15.50", text(edit, R.id.et_user_manager_add_money));
        type(edit, R.id.et_user_manager_add_money, "");
        tap(edit, R.id.tv_user_manager_add_sure);
        assertEquals(edit.getString(R.string.hint_input_user_money), lastToast());
        type(edit, R.id.et_user_manager_add_money, "30");
        save(list, edit, "修改成功", 3);
        // The entered 30 is shown in the row without decimals.
        assertEquals("钱七|13800000005|￥30|del", member(list, 1));

        row(list, R.id.lv_user_manager, 1).findViewById(R.id.img_item_user_manager_del).performClick();
        // idle() lets the confirmation popup appear before it is read.
        idle();
        assertEquals("您确定要移除该员工吗？", text(popup(R.id.tv_base_window_hint)));
        tap(popup(R.id.tv_base_window_sure));
        waitFor("removed", () -> rows(list, R.id.lv_user_manager) == 2);
        assertEquals("移除成功", lastToast());
        // The row after the removed one moves up to position 1.
        assertEquals("吴十|13800000010|￥12|del", member(list, 1));
        JsonObject removed = standIn.state().userByPhone("13800000005");
        // Removal drops both company_id and subsidy from the user in standIn's state.
        assertTrue(!removed.has("company_id") && !removed.has("subsidy"));
    }
}
