package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvadex.idosuser.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InvoiceTest extends UserCenterTestBase {

    @Test
    public void settingsAreCheckedPerCategoryAndClassSavedThenARecordIsAppliedFor() throws Exception {
        login("13800000001");
        UserInvoiceEditInfoActivity edit = start(UserInvoiceEditInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInvoiceEditInfoActivity.class).putExtra("email", "zs@example.com"));
        settle();
        // Applying before any settings are saved only shows a toast.
        tap(edit, R.id.tv_invoice_info_apply);
        assertEquals("请先填写并保存发票信息", lastToast());
        tap(edit, R.id.tv_invoice_info_save);
        assertEquals("请输入发票抬头", lastToast());

        // The second category shows the company fields, and the second class shows the bank
        // fields.
        edit.findViewById(R.id.rb_invoice_info_type2).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_invoice_info_company).getVisibility());
        edit.findViewById(R.id.rb_invoice_info_class2).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_invoice_info_bottom).getVisibility());
        ((EditText) edit.findViewById(R.id.et_invoice_info_title)).setText("星辰科技有限公司");
        EditText taxNo = edit.findViewById(R.id.et_invoice_info_num);
        taxNo.setText("91440300MA5F");
        taxNo.append("-");
        // The tax number field refuses "-", so its text stays unchanged.
        assertEquals("91440300MA5F", text(taxNo));
        tap(edit, R.id.tv_invoice_info_save);
        // With the second class selected, the bank becomes required.
        assertEquals("请输入开户银行", lastToast());
        edit.findViewById(R.id.rb_invoice_info_class1).performClick();
        // Back on the first class, the bank fields hide and are no longer required, so the save
        // goes through.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_invoice_info_bottom).getVisibility());
        tap(edit, R.id.tv_invoice_info_save);
        settle();
        assertEquals("保存成功", lastToast());
        JsonObject saved = standIn.state().find("userinvoices", "user_id", "1001");
        // The saved record maps category option 2 to invoicecategory 2 and class option 1 to
        // invoicetype 1. The hidden bank is stored as "0".
        assertEquals(2, saved.get("invoicecategory").getAsInt());
        assertEquals(1, saved.get("invoicetype").getAsInt());
        assertEquals("91440300MA5F", saved.get("invoicetaxno").getAsString());
        assertEquals("0", saved.get("invoicebank").getAsString());

        settle();
        tap(edit, R.id.tv_invoice_info_apply);
        Intent apply = next();
        assertEquals("zs@example.com", apply.getStringExtra("email"));
        UserInvoiceListActivity list = start(UserInvoiceListActivity.class, apply);
        waitFor("records", () -> rows(list, R.id.lv_invoice_list) == 2);
        // Row 1 was already applied for, shown as 已申请 in a colour other than white.
        assertEquals("已申请", text(row(list, R.id.lv_invoice_list, 1), R.id.tv_item_invoice_list_status));
        TextView applied = row(list, R.id.lv_invoice_list, 1).findViewById(R.id.tv_item_invoice_list_status);
        assertNotEquals(Color.WHITE, applied.getCurrentTextColor());
        View record = row(list, R.id.lv_invoice_list, 0);
        assertEquals("支付类型：钱包", text(record, R.id.tv_item_invoice_list_type));
        assertEquals("￥15.50", text(record, R.id.tv_item_invoice_list_price));
        // Tapping the status of a record not yet applied for asks for confirmation, naming the
        // email the settings screen passed on.
        tap(record.findViewById(R.id.tv_item_invoice_list_status));
        assertEquals("电子发票将发送至邮箱 zs@example.com，确定申请吗？", text(popup(R.id.tv_base_window_hint)));
        tap(popup(R.id.tv_base_window_sure));
        waitFor("applied", () -> "申请中".equals(text(row(list, R.id.lv_invoice_list, 0), R.id.tv_item_invoice_list_status)));
        assertEquals("申请成功", lastToast());

        // Adds ten records, ids 3 to 12, under the state's lock. With the two already there the
        // list has 12, so page one shows 10 and loading more must bring it to 12.
        synchronized (standIn.state()) {
            for (int i = 3; i <= 12; i++) {
                standIn.state().list("userpaymentrecords").add(new JsonParser().parse("{id:'" + i
                        + "',user_id:'1001',amount:1000,created_at:1704340800,mode_id:1,invoicestatus_id:4}"));
            }
        }
        UserInvoiceListActivity more = start(UserInvoiceListActivity.class, apply);
        waitFor("page 1", () -> rows(more, R.id.lv_invoice_list) == 10);
        loadMoreAfterAFailure(more, R.id.srl_invoice_list, R.id.lv_invoice_list, 12);
    }
}
