/*
 * Adds a new system user, or edits an existing one when a serialized "bean" extra is present. The
 * "type" extra picks the request family: type 1 hides the subsidy field and sends the distributor
 * requests, and any other type shows the field and requires an amount. initValues prefills the
 * form in edit mode and locks name and phone. onClick validates the input and dispatches to one of
 * four request methods. Each method builds a parameter map, encodes or signs it, sends it through
 * UserCenterService on an io thread, and on success shows the server message and closes with
 * RESULT_OK through editFinish.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.PBTextUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.usermanager.UserManagerListBean;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * usage:系统用户管理  -- 添加系统用户
 */
public class UserManagerAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView, cancelTextView, sureTextView;
    private EditText nameEditText, phoneEditText, moneyEditText;
    private RadioGroup radioGroup;

    /**
     * Defaults to 1 when the intent has no "type" extra; 1 means no subsidy field, and any other
     * value shows and requires one.
     */
    private int type;

    /**
     * The user being edited, or null for add mode; onClick branches on this before reading any
     * input.
     */
    private UserManagerListBean bean;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_manager_add, null);
        backTextView = getViewByID(view, R.id.tv_user_manager_add_back);
        cancelTextView = getViewByID(view, R.id.tv_user_manager_add_cancel);
        sureTextView = getViewByID(view, R.id.tv_user_manager_add_sure);
        nameEditText = getViewByID(view, R.id.et_user_manager_add_name);
        phoneEditText = getViewByID(view, R.id.et_user_manager_add_phone);
        moneyEditText = getViewByID(view, R.id.et_user_manager_add_money);
        radioGroup = getViewByID(view, R.id.rg_user_manager_add);
        return view;
    }

    @Override
    protected void initValues() {
        type = getIntent().getIntExtra("type", 1);
        bean = (UserManagerListBean) getIntent().getSerializableExtra("bean");
        PBTextUtils.addInputFilter(nameEditText);
        if (bean != null) {
            nameEditText.setText(bean.getRealname());
            phoneEditText.setText(bean.getUsername());
            // Only an is_manager of 1 checks the admin button; every other value, including 0,
            // checks the non-admin button.
            if (1 == bean.getIs_manager()) {
                radioGroup.check(R.id.rb_user_manager_add_admin);
            } else {
                radioGroup.check(R.id.rb_user_manager_add_unadmin);
            }
            if (1 == type) {
                moneyEditText.setVisibility(View.GONE);
            } else if (2 == type) {
                // Only type 2 prefills the subsidy in edit mode; another non-1 type still shows
                // the field below, but it starts empty.
                moneyEditText.setVisibility(View.VISIBLE);
                // The subsidy is held in hundredths and shown in yuan with two decimals. For
                // example, 1250 is shown as "12.50".
                String money = CommonUtils.fenToYuan(bean.getSubsidy() + "");
                moneyEditText.setText(money + "");
                moneyEditText.setFocusable(true);
                // Puts the cursor after the prefilled amount, e.g. after the "0" of "12.50".
                moneyEditText.setSelection(moneyEditText.getText().toString().trim().length());
            }
            // Name and phone are greyed and made unfocusable because the edit requests never send
            // them, so changes there would be lost.
            nameEditText.setTextColor(ColorUtils.getColor(R.color.hint_color));
            phoneEditText.setTextColor(ColorUtils.getColor(R.color.hint_color));
            nameEditText.setFocusable(false);
            phoneEditText.setFocusable(false);
        }
        // Runs in both modes and decides the field's final visibility from type alone.
        if (1 == type) {
            moneyEditText.setVisibility(View.GONE);
        } else {
            moneyEditText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        // The confirm button is debounced for 900 ms, so a quick double tap sends one request, not
        // two.
        ClickUtils.applySingleDebouncing(sureTextView, 900, this);
        backTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel close without calling setResult, unlike a saved change.
        switch (v.getId()) {
            case R.id.tv_user_manager_add_back:
            case R.id.tv_user_manager_add_cancel:
                finish();
                break;
            case R.id.tv_user_manager_add_sure:
                // Edit mode skips the name and phone checks, since those fields are locked.
                if (bean != null) {
                    String is_manager;
                    // With no button checked, getCheckedRadioButtonId returns -1, so the flag
                    // falls back to "0".
                    if (R.id.rb_user_manager_add_admin == radioGroup.getCheckedRadioButtonId()) {
                        is_manager = "1";
                    } else {
                        is_manager = "0";
                    }
                    if (1 == type) {
                        updateUserManager(bean.getUser_id(), is_manager);
                    } else {
                        String moneyStr = moneyEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(moneyStr)) {
                            BaseTipUtils.showHint(R.string.hint_input_user_money);
                            return;
                        }
                        updateCompanySubsidy(bean.getUser_id(), moneyStr, is_manager);
                    }
                    // Returns so that edit mode never reaches the add path below.
                    return;
                }
                // Checks run in order (name, phone, then money for non-1 types), and the first
                // empty field stops with its own hint.
                String name = nameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    BaseTipUtils.showHint(R.string.hint_input_user_name);
                    return;
                }
                String phone = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    BaseTipUtils.showHint(R.string.hint_input_user_phone);
                    return;
                }
                String is_manager;
                if (R.id.rb_user_manager_add_admin == radioGroup.getCheckedRadioButtonId()) {
                    is_manager = "1";
                } else {
                    is_manager = "0";
                }
                if (1 == type) {
                    addUser(name, phone, is_manager);
                } else {
                    String moneyStr = moneyEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(moneyStr)) {
                        BaseTipUtils.showHint(R.string.hint_input_user_money);
                        return;
                    }
                    addUser2(name, phone, is_manager, moneyStr);
                }
                break;

        }
    }

    /**
     * Sends the distributor variant of a new user, with the current login user recorded as creator
     * and updater.
     */
    private void addUser(String name, String phone, String is_manager) {
        Map<String, Object> map = new HashMap<>();
        map.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        map.put("realname", name);
        map.put("username", phone);
        map.put("is_manager", is_manager);
        // The current login user id fills created_user_id, updated_user_id and user_id alike.
        map.put("updated_user_id", UserInfoUtils.getUserID(getPageContext()));
        map.put("created_user_id", UserInfoUtils.getUserID(getPageContext()));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // tamptime and access_token are put only after addEncodeString has run on the fields
        // above.
        Map<String, Object> map2 = EncryptUtils.addEncodeString(getPageContext(), map);
        // The timestamp is sent in whole seconds, e.g. 12345678 ms becomes 12345.
        map2.put("tamptime", TimeUtils.getNowMills() / 1000);
        map2.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        String requestStr = new JSONObject(map2).toString();
        // Work runs on the io scheduler, bindToLifecycle ties the subscription to this activity,
        // and results come back on the main thread, where the view is touched.
        ApiNew.getInstance().
                create(UserCenterService.class)
                .addUser(EncryptUtils.getUnencryptRequest(requestStr))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // Shows the server's responsemsg as the success hint before closing.
                        BaseTipUtils.showSuccess(response.getData().getResponsemsg());
                        editFinish();
                    }
                });
    }

    /**
     * The company variant keys on company_id and sends the subsidy in hundredths, so input "12.5"
     * goes out as "1250". No created_user_id is sent.
     */
    private void addUser2(String name, String phone, String is_manager, String moneyStr) {
        Map<String, Object> map = new HashMap<>();
        map.put("company_id", SPUtils.getInstance().getString("company_id"));
        map.put("realname", name);
        map.put("username", phone);
        map.put("is_manager", is_manager);
        map.put("updated_user_id", UserInfoUtils.getUserID(getPageContext()));
        // Math.round keeps binary fractions from dropping a unit: 0.29 * 100 is 28.999999999999996
        // as a double, which rounds to 29.
        map.put("subsidy", Math.round(TurnsUtils.getDouble(moneyStr, 0) * 100) + "");
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> map2 = EncryptUtils.addEncodeString(getPageContext(), map);
        map2.put("tamptime", TimeUtils.getNowMills() / 1000);
        map2.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        String requestStr = new JSONObject(map2).toString();
        ApiNew.getInstance().
                create(UserCenterService.class)
                .addCompanyUser(EncryptUtils.getUnencryptRequest(requestStr))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseTipUtils.showSuccess(response.getData().getResponsemsg());
                        editFinish();
                    }
                });
    }

    /**
     * Updates an existing company user's subsidy and manager flag; the values go as separate call
     * arguments, and signStr is built from the same values in the map.
     */
    private void updateCompanySubsidy(String user_id, String moneyStr, String is_manager) {
        Map<String, Object> map = new HashMap<>();
        // Uses the same conversion as the call argument below, so the signed value and the sent
        // value always match, e.g. "12.5" gives "1250" in both.
        map.put("subsidy", Math.round(TurnsUtils.getDouble(moneyStr, 0) * 100) + "");
        // updated_user_id holds the edited user's id, while user_id holds the current login user.
        map.put("updated_user_id", user_id);
        map.put("is_manager", is_manager);
        // is_quitted is fixed at "0" in the map and in the call, so any change here must be made
        // in both.
        map.put("is_quitted", "0");
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String signStr = EncryptUtils.paramEncrypt(getPageContext(), map);
        ApiNew.getInstance().
                create(UserCenterService.class)
                .updateCompanyUser(Math.round(TurnsUtils.getDouble(moneyStr, 0) * 100) + "", user_id, is_manager, "0", "5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), signStr)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseTipUtils.showSuccess(response.getData().getResponsemsg());
                        editFinish();
                    }
                });
    }

    /**
     * Changes only the manager flag of the edited user; signStr covers updated_user_id, is_manager
     * and user_id.
     */
    private void updateUserManager(String user_id, String is_manager) {
        Map<String, Object> map = new HashMap<>();
        map.put("updated_user_id", user_id);
        map.put("is_manager", is_manager);
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String signStr = EncryptUtils.paramEncrypt(getPageContext(), map);
        ApiNew.getInstance().
                create(UserCenterService.class)
                .updateManagerUser(user_id, is_manager, "5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), signStr)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseTipUtils.showSuccess(response.getData().getResponsemsg());
                        editFinish();
                    }
                });
    }

    /**
     * Sets RESULT_OK before closing, so a caller that started this screen for a result can tell a
     * save apart from back or cancel.
     */
    private void editFinish() {
        setResult(RESULT_OK);
        finish();
    }
}
