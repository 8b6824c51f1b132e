/*
 * Checks the profile screen: what it blocks while its load is refused, saving gender and birthday,
 * and editing nickname and email with their input checks. authKey("rotated") returns the key in
 * use, which is restored afterward; while the key is swapped, requests are refused. edit() and
 * giveBack() run UserEditInfoActivity as a child for result. edit() builds it from the intent info
 * started for result. giveBack() confirms, waits for the child to finish, and hands RESULT_OK and
 * the child's result intent back to info, which then updates its row.
 */
package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.norvadex.idosuser.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserInfoActivityTest extends UserCenterTestBase {

    @Test
    public void showsTheProfileAndSavesGenderAndBirthday() throws Exception {
        login("13800000001");
        String key = authKey("rotated");
        UserInfoActivity refused = start(UserInfoActivity.class);
        waitFor("refused", () -> "签名错误".equals(lastToast()));
        // With the profile not loaded, none of these rows may open a popup window or another
        // screen.
        for (int row : new int[]{R.id.ll_user_info_invoice, R.id.ll_user_info_sex, R.id.ll_user_info_birthday, R.id.ll_user_info_nick}) {
            tap(refused, row);
        }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(null, next());
        authKey(key);

        UserInfoActivity info = start(UserInfoActivity.class);
        // The sex label showing its unknown value marks the profile as loaded.
        waitFor("profile", () -> "未知".equals(text(info, R.id.tv_user_info_sex)));
        assertEquals("张三", text(info, R.id.tv_user_info_nick));
        assertEquals("1970-01-01", text(info, R.id.tv_user_info_birthday));

        tap(info, R.id.ll_user_info_sex);
        tap(popup(R.id.tv_window_choose_sex_woman));
        waitFor("gender saved", () -> "女".equals(text(info, R.id.tv_user_info_sex)));

        tap(info, R.id.ll_user_info_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar last = Calendar.getInstance();
        // The picker's latest selectable day is January 11 of the year before the current one, so
        // the expected text is built from the current year minus one.
        assertEquals((last.get(Calendar.YEAR) - 1) + "-01-11",
                new SimpleDateFormat("yyyy-MM-dd").format(picker.getDatePicker().getMaxDate()));
        // The month argument is zero-based: 4 shows as 05 in the label.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday saved", () -> "1990-05-20".equals(text(info, R.id.tv_user_info_birthday)));

        // A fresh screen shows the new values, so they were saved and not only displayed.
        UserInfoActivity again = start(UserInfoActivity.class);
        waitFor("saved profile", () -> "1990-05-20".equals(text(again, R.id.tv_user_info_birthday)));
        assertEquals("女", text(again, R.id.tv_user_info_sex));
    }

    @Test
    public void editsNicknameAndEmailWithTheirChecksAndTheInvoiceNeedsAnEmail() throws Exception {
        login("13800000001");
        UserInfoActivity info = start(UserInfoActivity.class);
        waitFor("profile", () -> "张三".equals(text(info, R.id.tv_user_info_nick)));
        tap(info, R.id.ll_user_info_invoice);
        assertEquals("请先完善您的Email信息！", lastToast());

        UserEditInfoActivity nick = edit(info, R.id.ll_user_info_nick);
        EditText field = nick.findViewById(R.id.et_edit_user_info);
        // The input filter rejects "!" with a toast and keeps the text unchanged.
        field.append("!");
        assertEquals("只能输入汉字，英文，数字", lastToast());
        assertEquals("张三", text(field));
        field.setText("");
        tap(nick, R.id.tv_edit_user_info_sure);
        assertEquals("昵称不能为空", lastToast());
        field.setText("王五");
        giveBack(info, nick);
        assertEquals("王五", text(info, R.id.tv_user_info_nick));
        // The new nickname is also written to SPUtils under nick_name.
        assertEquals("王五", SPUtils.getInstance().getString("nick_name"));

        UserEditInfoActivity email = edit(info, R.id.ll_user_info_email);
        EditText address = email.findViewById(R.id.et_edit_user_info);
        // With "#" in place of "@", confirming fails the email format check and the screen stays
        // open.
        address.setText("wangwu#example.com");
        tap(email, R.id.tv_edit_user_info_sure);
        assertEquals("请输入正确的Email格式", lastToast());
        address.setText("wangwu@example.com");
        giveBack(info, email);
        assertEquals("wangwu@example.com", text(info, R.id.tv_user_info_email));
        // Both edits reached user 1001 in standIn's state.
        JsonObject user = standIn.state().user("1001");
        assertEquals("王五", user.get("nickname").getAsString());
        assertEquals("wangwu@example.com", user.get("email").getAsString());

        tap(info, R.id.tv_user_info_invoice);
        // Once an email exists, the invoice entry opens the invoice editor and passes the email
        // along.
        Intent invoice = next(UserInvoiceEditInfoActivity.class);
        assertEquals("wangwu@example.com", invoice.getStringExtra("email"));
    }

    /**
     * Taps the row, takes the intent info started for result and starts the edit screen from it,
     * so its extras match what info sent.
     */
    private UserEditInfoActivity edit(UserInfoActivity info, int row) {
        tap(info, row);
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        return start(UserEditInfoActivity.class, started.intent);
    }

    private void giveBack(UserInfoActivity info, Activity edit) {
        tap(edit, R.id.tv_edit_user_info_sure);
        waitFor("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // receiveResult plays the child's return to info, using the edit screen's own result
        // intent.
        shadowOf(info).receiveResult(shadowOf(info).peekNextStartedActivity(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }
}
