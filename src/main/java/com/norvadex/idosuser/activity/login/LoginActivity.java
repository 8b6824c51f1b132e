/*
 * Login entry screen that checks a phone number and the agreement checkbox, requests an SMS login
 * code, and on success opens GetCodeActivity with type "1" and that phone. It can also open the
 * privacy agreement in a web view, and it shows a re-login hint when started with is_401 set.
 */
package com.norvadex.idosuser.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.BaseWebviewActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.service.LoginApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆页面.
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEditText;
    private TextView getCodeTextView, agreementTextView;
    private CheckBox agreementCheckBox;
    private ImageView testImageView;

    /**
     * Used here only to dismiss a progress dialog when validation fails.
     */
    private CommonDialogUtils dialogUtils;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_login, null);

        phoneEditText = getViewByID(view, R.id.et_login_phone);
        getCodeTextView = getViewByID(view, R.id.tv_login_get_code);
        agreementTextView = getViewByID(view, R.id.tv_login_agreement);
        agreementCheckBox = getViewByID(view, R.id.cb_login_agreement);
        return view;
    }

    @Override
    protected void initValues() {
        dialogUtils = new CommonDialogUtils();
        // Set by whoever starts this screen after the session becomes invalid; it defaults to
        // false, so a normal launch shows no hint.
        if (getIntent().getBooleanExtra("is_401", false)) {
            BaseTipUtils.showHint("身份已失效，请重新登录");
        }
    }

    @Override
    protected void initListeners() {
        // Only these two views get listeners, both debounced to 900 ms so that double taps do not
        // send duplicate requests or open duplicate pages.
        ClickUtils.applySingleDebouncing(getCodeTextView, 900L, this);
        ClickUtils.applySingleDebouncing(agreementTextView, 900L, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_get_code:
                String phone = phoneEditText.getText().toString().trim();
                // The checks run in this order: empty, then mobile format, then agreement; the
                // first one that fails shows its hint and stops.
                if (TextUtils.isEmpty(phone)) {
                    BaseTipUtils.showHint(R.string.input_phone);
                    dialogUtils.dismissProgress();
                    return;
                }
                if (!RegexUtils.isMobileSimple(phone)) {
                    BaseTipUtils.showHint(R.string.input_true_phone);
                    dialogUtils.dismissProgress();
                    return;
                }
                // Even a valid phone is not submitted until the agreement box is checked.
                if (!agreementCheckBox.isChecked()) {
                    BaseTipUtils.showHint(R.string.select_agreement);
                    return;
                }
                getVerCode();
                break;
            case R.id.tv_login_agreement:
                // The agreement page opens in the shared web view screen, with the address passed
                // through the link_url extra.
                Intent intent = new Intent(getPageContext(), BaseWebviewActivity.class);
                intent.putExtra("link_url", "https://www.vendor.example/site/privacyagreement");
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取验证码.
     */
    private void getVerCode() {
        // Sends the trimmed phone as username, in the same JSON shape that GetCodeActivity uses to
        // resend.
        Map<String, Object> map = new HashMap<>();
        map.put("aid", "5");
        map.put("username", phoneEditText.getText().toString().trim());
        ApiNew.getInstance()
                .create(LoginApiService.class)
                .getLoginVerCode(EncryptUtils.getUnencryptRequest(
                        new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean = response.getData();
                        // GetCodeActivity is opened only after the server accepts the send, which
                        // is why that screen starts its countdown without requesting a code
                        // itself. Failures are not overridden here and are left to
                        // DefaultObserver.
                        Intent intent = new Intent(getPageContext(), GetCodeActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("phone", phoneEditText.getText().toString().trim());
                        startActivity(intent);
                        BaseTipUtils.showSuccess("发送成功");
                    }
                });
    }

}
