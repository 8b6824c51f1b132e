/*
 * Lets the user change one profile field, chosen by the integer "type" extra (1 nickname, 2 real
 * name, 3 email), and submits the whole profile to the edit endpoint. initValues reads the type
 * and the serialized UserInfoBean from the launching intent and fills the label, text and hint, so
 * the views bound in initView must already exist. The confirm button runs editUserInfo, which
 * validates the input, writes it into the bean, posts every profile field, and on success returns
 * the type and updated bean with RESULT_OK before finishing. UserInfoActivity launches this screen
 * with those same two extras and reads them back from the result.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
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
import com.norvadex.idosuser.bean.userinfo.UserInfoBean;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：编辑用户信息
 */

public class UserEditInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView backTextView;
    private TextView sureTextView;
    private TextView keyTextView;
    private EditText infoEditText;
    private TextView hintTextView;
    /**
     * Which field is edited: 1 nickname, 2 real name, 3 email. Any other value leaves the label
     * and field unfilled, and a non-empty entry is then submitted without changing the bean.
     */
    private int type;
    /**
     * Holds every profile field, not just the edited one, because the whole profile is resent; it
     * is updated in place and handed back as the activity result.
     */
    private UserInfoBean userInfoBean;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_edit_user_info, null);
        backTextView = getViewByID(view, R.id.tv_edit_user_info_back);
        sureTextView = getViewByID(view, R.id.tv_edit_user_info_sure);
        keyTextView = getViewByID(view, R.id.tv_edit_user_info_key);
        infoEditText = getViewByID(view, R.id.et_edit_user_info);
        hintTextView = getViewByID(view, R.id.tv_edit_user_info_hint);
        return view;
    }

    @Override
    protected void initValues() {
        // Defaults to 0 when the extra is absent, which matches no case below.
        type = getIntent().getIntExtra("type", 0);
        // The cases below read from this bean, so the launcher must always supply it alongside the
        // type.
        userInfoBean = (UserInfoBean) getIntent().getSerializableExtra("infoBean");
        switch (type) {
            case 1:
                keyTextView.setText("昵称");
                infoEditText.setText(userInfoBean.getNickname());
                infoEditText.setHint("请输入昵称");
                // Only the two free-text fields get this input filter; the email field is instead
                // checked with RegexUtils when the user confirms.
                PBTextUtils.addInputFilter(infoEditText);
                break;
            case 2:
                keyTextView.setText("姓名");
                infoEditText.setText(userInfoBean.getRealname());
                infoEditText.setHint("请输入真实姓名");
                PBTextUtils.addInputFilter(infoEditText);
                break;
            case 3:
                keyTextView.setText("Email");
                infoEditText.setText(userInfoBean.getEmail());
                infoEditText.setHint("请输入Email");
                // The extra hint row is shown only for the email field.
                hintTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_user_info_back:
                finish();
                break;
            case R.id.tv_edit_user_info_sure:
                editUserInfo();
                break;
        }
    }

    /**
     * 编辑用户信息
     */
    private void editUserInfo() {
        // Trimming makes whitespace-only input count as empty, so "   " becomes "" and shows the
        // type-specific hint without any request being sent.
        String info = infoEditText.getText().toString().trim();
        if (TextUtils.isEmpty(info)) {
            switch (type) {
                case 1:
                    BaseTipUtils.showHint("昵称不能为空");
                    break;
                case 2:
                    BaseTipUtils.showHint("姓名不能为空");
                    break;
                case 3:
                    BaseTipUtils.showHint("Email不能为空");
                    break;
            }
            return;
        }
        // The new value goes into the bean before the request; for email the format check runs
        // first, so an invalid address returns early and leaves the bean untouched.
        switch (type) {
            case 1:
                userInfoBean.setNickname(info);
                break;
            case 2:
                userInfoBean.setRealname(info);
                break;
            case 3:
                if (!RegexUtils.isEmail(info)) {
                    BaseTipUtils.showHint("请输入正确的Email格式");
                    return;
                }
                userInfoBean.setEmail(info);
                break;
        }
        //编辑用户信息的请求
        Map<String, Object> map = new HashMap<>();
        // Every field is sent, so untouched fields keep their current values on the server; the
        // key "brithday" is spelled as the bean's getter is.
        map.put("nickname", userInfoBean.getNickname());
        map.put("realname", userInfoBean.getRealname());
        map.put("gender", userInfoBean.getGender());
        map.put("brithday", userInfoBean.getBrithday());
        map.put("email", userInfoBean.getEmail());
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String encryptedParams = EncryptUtils.paramEncrypt(getPageContext(), map);
        // The same values are passed as plain parameters, with gender and brithday turned into
        // strings via + "", next to the encrypted map; the timestamp is whole seconds, so 12345 ms
        // becomes "12".
        ApiNew.getInstance().create(UserCenterService.class)
                .editUserInfo(userInfoBean.getNickname(), userInfoBean.getRealname(), userInfoBean.getGender() + "",
                        userInfoBean.getBrithday() + "", userInfoBean.getEmail(), "5",
                        "18", UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()),
                        encryptedParams)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    // Runs on the main thread because of observeOn, so it can finish the activity;
                    // bindToLifecycle ties the subscription to this activity's lifecycle.
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> baseResponse) {
                        // Returns the type together with the already-updated bean so the caller
                        // can refresh only the matching row.
                        BaseTipUtils.showSuccess(baseResponse.getData().getResponsemsg());
                        Intent intentResult = new Intent();
                        intentResult.putExtra("type", type);
                        intentResult.putExtra("infoBean", userInfoBean);
                        setResult(RESULT_OK, intentResult);
                        finish();
                    }
                });
    }
}
