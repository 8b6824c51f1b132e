/*
 * Loads the user's saved invoice details from the server into an editable form and sends edits
 * back. initValues installs input filters and calls getinfo, whose response fills infoBean, checks
 * the two radio groups and fills the text fields. Checking a radio button, by the user or by
 * getinfo, fires the group listeners that show or hide the company, tax-number and bottom
 * sections. saveInfo validates only the fields that the checked category and class require, sends
 * "0" for the rest, and calls getinfo again on success. The apply button opens
 * UserInvoiceListActivity only after a load has returned a non-empty title.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.PBTextUtils;
import com.norvadex.idosuser.bean.invoice.UserInvoiceInfoBean;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInvoiceEditInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView saveTextView;
    private TextView backTextView;
    private EditText titleEditText;
    private EditText numEditText;
    private EditText cardNumEditText;
    private EditText accountEditText;
    private EditText addressEditText;
    private EditText phoneEditText;
    private RadioGroup typeRadioGroup;
    private RadioGroup classRadioGroup;
    private LinearLayout companyLinearLayout;
    private LinearLayout numLinearLayout;
    private LinearLayout bottomLinearLayout;
    private TextView invoiceListTextView;
    /**
     * Last invoice details returned by the server. It is null until the first getinfo succeeds and
     * is replaced on each reload. saveInfo reads the views, not this bean; only the apply check in
     * onClick uses it.
     */
    private UserInvoiceInfoBean infoBean;
    @Override
    protected View initView() {
        View view= View.inflate(getPageContext(),R.layout.activity_user_invoice_info,null);
        this.typeRadioGroup=getViewByID(view,R.id.rg_invoice_info_type);
        this.classRadioGroup=getViewByID(view,R.id.rg_invoice_info_class);
        this.titleEditText=getViewByID(view,R.id.et_invoice_info_title);
        this.numEditText=getViewByID(view,R.id.et_invoice_info_num);
        this.cardNumEditText=getViewByID(view,R.id.et_invoice_info_card_num);
        this.accountEditText=getViewByID(view,R.id.et_invoice_info_account);
        this.addressEditText=getViewByID(view,R.id.et_invoice_info_address);
        this.phoneEditText=getViewByID(view,R.id.et_invoice_info_phone);
        this.saveTextView=getViewByID(view,R.id.tv_invoice_info_save);
        this.backTextView=getViewByID(view,R.id.tv_invoice_info_back);
        this.companyLinearLayout=getViewByID(view,R.id.ll_invoice_info_company);
        this.numLinearLayout=getViewByID(view,R.id.ll_invoice_info_num);
        this.bottomLinearLayout=getViewByID(view,R.id.ll_invoice_info_bottom);
        this.invoiceListTextView=getViewByID(view,R.id.tv_invoice_info_apply);
        return view;
    }

    @Override
    protected void initValues() {
        // Title, bank and address fields get addInputFilter, while tax number and account get
        // addABC123. The phone field gets no filter.
        PBTextUtils.addInputFilter(titleEditText);
        PBTextUtils.addABC123(numEditText);
        PBTextUtils.addInputFilter(cardNumEditText);
        PBTextUtils.addABC123(accountEditText);
        PBTextUtils.addInputFilter(addressEditText);
        // The request is made after the filters are installed.
        getinfo();
    }

    @Override
    protected void initListeners() {
        // Save and apply are debounced for 900 ms so that a quick double tap sends one request.
        // Back needs no debounce because finish has no side effect on the server.
        ClickUtils.applySingleDebouncing(saveTextView,900,this);
        ClickUtils.applySingleDebouncing(invoiceListTextView,900,this);
        backTextView.setOnClickListener(this);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // type1 corresponds to category 1 in saveInfo, which needs no company details, so
                // the company block is hidden; type2 shows it.
                switch (group.getCheckedRadioButtonId()){
                    case R.id.rb_invoice_info_type1:
                        companyLinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_invoice_info_type2:
                        companyLinearLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        classRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Visibility follows what saveInfo requires for each class: class1 needs only the
                // tax number, class2 needs all five fields, and class3 needs none.
                switch (group.getCheckedRadioButtonId()){
                    case R.id.rb_invoice_info_class1:
                        bottomLinearLayout.setVisibility(View.GONE);
                        numLinearLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_invoice_info_class2:
                        bottomLinearLayout.setVisibility(View.VISIBLE);
                        numLinearLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_invoice_info_class3:
                        bottomLinearLayout.setVisibility(View.GONE);
                        numLinearLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_invoice_info_save:
                saveInfo();
                break;
            case R.id.tv_invoice_info_back:
                finish();
                break;
            case R.id.tv_invoice_info_apply:
                // Only the title returned by the server counts here. A title typed but not yet
                // saved does not open the list, because infoBean changes only in getinfo.
                if (infoBean!=null&&!TextUtils.isEmpty(infoBean.getInvoicetitle())){
                    Intent intent=new Intent(getPageContext(), UserInvoiceListActivity.class);
                    // The email is passed on unchanged; the list screen shows it in its
                    // confirmation dialog.
                    intent.putExtra("email",getIntent().getStringExtra("email"));
                    startActivity(intent);
                }else {
                    BaseTipUtils.showHint(R.string.hint_input_invoice);
                }
                break;
        }
    }

    /**
     * 获取发票详情
     */
    private void getinfo(){
        // The sign covers only user_id. The request passes the user id, the current time in
        // seconds and the token as separate arguments alongside it.
        Map<String,Object> signMap=new HashMap<>();
        signMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign= EncryptUtils.paramEncrypt(getPageContext(),signMap);
        signMap.put("tamptime", TimeUtils.getNowMills()/1000);
        signMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // The request runs on the io scheduler, results come back on the main thread, and
        // bindToLifecycle ties the subscription to this activity.
        ApiNew.getInstance().create(UserCenterService.class)
                .getUserInvoiceInfo("5","18", UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills()/1000+"",UserInfoUtils.getAccessToken(getPageContext()),sign)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> resultBeanBasicResponse) {
                        BaseResultBean baseResultBean=resultBeanBasicResponse.getData();
                        // responsedata arrives as a generic object, so it is converted by
                        // serializing it to JSON and parsing that into UserInvoiceInfoBean.
                        infoBean= GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()),UserInvoiceInfoBean.class);
                        // Any category other than 1 selects type2, which shows the company
                        // section.
                        if (1==infoBean.getInvoicecategory()){
                            typeRadioGroup.check(R.id.rb_invoice_info_type1);
                        }else {
                            typeRadioGroup.check(R.id.rb_invoice_info_type2);
                        }
                        // An invoicetype outside 1 to 3 leaves the class group as it was. Checking
                        // a button here fires the class listener, so the sections match the loaded
                        // data.
                        switch (infoBean.getInvoicetype()){
                            case 1:
                                classRadioGroup.check(R.id.rb_invoice_info_class1);
                                break;
                            case 2:
                                classRadioGroup.check(R.id.rb_invoice_info_class2);
                                break;
                            case 3:
                                classRadioGroup.check(R.id.rb_invoice_info_class3);
                                break;
                        }
                        titleEditText.setText(infoBean.getInvoicetitle());
                        // This puts the cursor after the title. The guard avoids calling length()
                        // on a null title.
                        if (!TextUtils.isEmpty(infoBean.getInvoicetitle())){
                            titleEditText.setSelection(infoBean.getInvoicetitle().length());
                        }
                        numEditText.setText(infoBean.getInvoicetaxno());
                        cardNumEditText.setText(infoBean.getInvoicebank());
                        accountEditText.setText(infoBean.getInvoiceaccount());
                        addressEditText.setText(infoBean.getInvoiceaddress());
                        phoneEditText.setText(infoBean.getInvoicecontact());
                    }
                });
    }

    /**
     * 保存发票信息
     */
    private void saveInfo(){
        // Every category requires a title, and a title of only spaces counts as empty after trim.
        String title=titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)){
            BaseTipUtils.showHint(R.string.hint_input_invoice_title);
            return;
        }
        int category;
        // type stays 1 unless class2 or class3 is checked. So category 1 always sends type 1, as
        // does category 2 with class1 or with no class checked.
        int type=1;
        String num;
        String cardNum;
        String account;
        String address;
        String phone;
        // Category is 1 only when type1 is checked; type2 or no selection gives 2.
        if (R.id.rb_invoice_info_type1==typeRadioGroup.getCheckedRadioButtonId()){
            category=1;
        }else {
            category=2;
        }
        num=numEditText.getText().toString().trim();
        cardNum=cardNumEditText.getText().toString().trim();
        account=accountEditText.getText().toString().trim();
        address=addressEditText.getText().toString().trim();
        phone=phoneEditText.getText().toString().trim();
        // For example, category 2 with class1 and tax number "AB12" sends type 1, tax number
        // "AB12" and "0" for bank, account, address and contact. With class3 it sends type 3 and
        // "0" for all five fields.
        if (2==category){
            // If no class button is checked, no case matches. The five fields are then sent as
            // typed, without validation, with type 1.
            switch (classRadioGroup.getCheckedRadioButtonId()){
                case R.id.rb_invoice_info_class1:
                    if (TextUtils.isEmpty(num)){
                        BaseTipUtils.showHint(R.string.hint_input_invoice_num);
                        return;
                    }
                    // Fields hidden for class1 are sent as "0" instead of whatever they still
                    // contain from an earlier load or edit.
                    cardNum="0";
                    account="0";
                    address="0";
                    phone="0";
                    break;
                case R.id.rb_invoice_info_class2:
                    if (TextUtils.isEmpty(num)){
                        BaseTipUtils.showHint(R.string.hint_input_invoice_num);
                        return;
                    }
                    // The checks run in field order, and only the first empty field is reported.
                    if (TextUtils.isEmpty(cardNum)){
                        BaseTipUtils.showHint(R.string.hint_input_invoice_card_num);
                        return;
                    }
                    if (TextUtils.isEmpty(account)){
                        BaseTipUtils.showHint(R.string.hint_input_invoice_account);
                        return;
                    }
                    if (TextUtils.isEmpty(address)){
                        BaseTipUtils.showHint(R.string.hint_input_invoice_address);
                        return;
                    }
                    if (TextUtils.isEmpty(phone)){
                        BaseTipUtils.showHint(R.string.hint_input_invoice_phone);
                        return;
                    }
                    type=2;
                    break;
                case R.id.rb_invoice_info_class3:
                    type=3;
                    num="0";
                    cardNum="0";
                    account="0";
                    address="0";
                    phone="0";
                    break;
            }
        }else {
            // A category 1 invoice carries no company details, so all five fields are sent as "0"
            // with type 1.
            num="0";
            cardNum="0";
            account="0";
            address="0";
            phone="0";
        }
        // Numbers are sent as strings; user_id is added last, before encoding.
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("invoicecategory",category+"");
        paramsMap.put("invoicetitle",title);
        paramsMap.put("invoicetype",type+"");
        paramsMap.put("invoicetaxno",num);
        paramsMap.put("invoicebank",cardNum);
        paramsMap.put("invoiceaccount",account);
        paramsMap.put("invoiceaddress",address);
        paramsMap.put("invoicecontact",phone);
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // addEncodeString returns a map that replaces paramsMap. tamptime and access_token are
        // added afterwards, so they are not part of what it processed.
        paramsMap= EncryptUtils.addEncodeString(getPageContext(),paramsMap);
        paramsMap.put("tamptime", TimeUtils.getNowMills()/1000);
        paramsMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(UserCenterService.class)
                .saveInvoiceInfo(EncryptUtils.getUnencryptRequest(new JSONObject(paramsMap).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> resultBeanBasicResponse) {
                        BaseResultBean baseResultBean=resultBeanBasicResponse.getData();
                        BaseTipUtils.showSuccess(baseResultBean.getResponsemsg());
                        // A reload after saving refreshes infoBean, so a newly saved title enables
                        // the apply button.
                        getinfo();
                    }
                });
    }
}
