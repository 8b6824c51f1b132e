/*
 * Runs the verification-code step of two flows: logging in by SMS code, and setting or changing
 * the pay password (type "3"). Digits are typed on an on-screen keypad into four single-character
 * cells, with index pointing at the next empty cell. On confirm the four digits are joined and
 * sent to either the login or the pay-password endpoint, and any failure clears the cells. A
 * 60-second CountDownTimer shares the isCanGetCode flag with the resend button, so a new code can
 * be requested only after the countdown ends or a send fails.
 */
package com.norvadex.idosuser.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.activity.pay.SetPayPwdActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.bean.LoginBean;
import com.norvadex.idosuser.service.LoginApiService;
import com.norvadex.idosuser.service.PayService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取验证码.
 */

public class GetCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    /**
     * The four code cells, filled left to right by insertCode and emptied right to left by the
     * delete key; their joined text is the code that gets submitted.
     */
    private TextView code1TextView, code2TextView, code3TextView, code4TextView;
    /**
     * On-screen digit keys 0 to 9; each one routes through onClick to insertCode with its own
     * digit.
     */
    private TextView textView0, textView1, textView2, textView3, textView4, textView5,
            textView6, textView7, textView8, textView9;
    private TextView hintTextView, sureTextView, getCodeAgainTextView;
    private LinearLayout delLinearLayout;
    private String phone;
    /**
     * Shows either the remaining countdown seconds or the no_get_code text once a code may be
     * requested again.
     */
    private TextView getTextView;
    /**
     * Only "3" is ever tested; any other value, including a missing extra (null), takes the login
     * path.
     */
    private String type;  // 1 正常登陆  3 设置和修改支付密码

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_get_code, null);
        backTextView = getViewByID(view, R.id.tv_get_code_back);

        code1TextView = getViewByID(view, R.id.tv_get_code1);
        code2TextView = getViewByID(view, R.id.tv_get_code2);
        code3TextView = getViewByID(view, R.id.tv_get_code3);
        code4TextView = getViewByID(view, R.id.tv_get_code4);

        textView0 = getViewByID(view, R.id.tv_keyboard_0);
        textView1 = getViewByID(view, R.id.tv_keyboard_1);
        textView2 = getViewByID(view, R.id.tv_keyboard_2);
        textView3 = getViewByID(view, R.id.tv_keyboard_3);
        textView4 = getViewByID(view, R.id.tv_keyboard_4);
        textView5 = getViewByID(view, R.id.tv_keyboard_5);
        textView6 = getViewByID(view, R.id.tv_keyboard_6);
        textView7 = getViewByID(view, R.id.tv_keyboard_7);
        textView8 = getViewByID(view, R.id.tv_keyboard_8);
        textView9 = getViewByID(view, R.id.tv_keyboard_9);
        hintTextView = getViewByID(view, R.id.tv_get_code_hint);
        sureTextView = getViewByID(view, R.id.tv_get_code_sure);

        delLinearLayout = getViewByID(view, R.id.ll_keyboard_del);
        getCodeAgainTextView = getViewByID(view, R.id.tv_get_code_again);
        getTextView = getViewByID(view, R.id.tv_get_code_get);
        return view;
    }

    @Override
    protected void initValues() {
        // type chooses where the phone comes from and who sends the first code: for "3" this
        // screen requests it itself, while for login the caller has already sent it and only the
        // countdown is started.
        type = getIntent().getStringExtra("type");
        if ("3".equals(type)) {
            phone = SPUtils.getInstance().getString("login_name");
            getEditPwdCode();
        } else {
            phone = getIntent().getStringExtra("phone");
            startGetCodeDownTimer();
        }
        // Runs after either branch, so the hint always shows the phone the code was sent to, taken
        // from preferences for "3" or from the intent otherwise.
        hintTextView.setText("验证码已发送至  " + phone);

    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);

        textView0.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        textView5.setOnClickListener(this);
        textView6.setOnClickListener(this);
        textView7.setOnClickListener(this);
        textView8.setOnClickListener(this);
        textView9.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        delLinearLayout.setOnClickListener(this);

        getCodeAgainTextView.setOnClickListener(this);
        // Set last, so the debounced listeners replace the plain ones above.
        ClickUtils.applySingleDebouncing(sureTextView, 900L, this);
        ClickUtils.applySingleDebouncing(getCodeAgainTextView, 900L, this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code_back:
                finish();
                break;
            case R.id.ll_keyboard_del:
                // index is one past the last filled cell, so the cell at index - 1 is cleared. For
                // example, after typing 1 and 2 index is 3, so delete empties the second cell and
                // sets index to 2; at index 1 nothing is filled and nothing happens.
                switch (index) {
                    case 2:
                        code1TextView.setText("");
                        index--;
                        break;
                    case 3:
                        code2TextView.setText("");
                        index--;
                        break;
                    case 4:
                        code3TextView.setText("");
                        index--;
                        break;
                    case 5:
                        code4TextView.setText("");
                        index--;
                        break;
                }
                break;
            case R.id.tv_keyboard_0:
                insertCode("0");
                break;
            case R.id.tv_keyboard_1:
                insertCode("1");
                break;
            case R.id.tv_keyboard_2:
                insertCode("2");
                break;
            case R.id.tv_keyboard_3:
                insertCode("3");
                break;
            case R.id.tv_keyboard_4:
                insertCode("4");
                break;
            case R.id.tv_keyboard_5:
                insertCode("5");
                break;
            case R.id.tv_keyboard_6:
                insertCode("6");
                break;
            case R.id.tv_keyboard_7:
                insertCode("7");
                break;
            case R.id.tv_keyboard_8:
                insertCode("8");
                break;
            case R.id.tv_keyboard_9:
                insertCode("9");
                break;
            case R.id.tv_get_code_sure:
                String code1 = code1TextView.getText().toString().trim();
                String code2 = code2TextView.getText().toString().trim();
                String code3 = code3TextView.getText().toString().trim();
                String code4 = code4TextView.getText().toString().trim();
                // Submits only when all four cells hold a digit; otherwise it just shows a prompt
                // and keeps what was entered.
                if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2)
                        || TextUtils.isEmpty(code3) || TextUtils.isEmpty(code4)) {
                    BaseTipUtils.showHint("请输入验证码");
                }else if("3".equals(type)){//设置支付密码
                    editPwd(code1+code2+code3+code4);
                } else {
                    login(code1 + code2 + code3 + code4);
                }

                break;
            case R.id.tv_get_code_again://重新获取验证码
                // Taps are ignored while the countdown runs, because isCanGetCode is false until
                // the timer finishes or a send fails.
                if (isCanGetCode) {
                    if ("3".equals(type)){
                        getEditPwdCode();
                    }else {
                        getVerCode();
                    }
                }
                break;
        }
    }

    /**
     * Position of the next cell to fill, from 1 to 5; 5 means all four cells are full. It is
     * shared by insertCode, the delete key and checkFail.
     */
    private int index = 1;

    /**
     * 插入数字
     */
    private void insertCode(String number) {
        // Once four digits are in, any further key presses are dropped until a digit is deleted.
        if (index >= 5) {
            return;
        }
        switch (index) {
            case 1:
                code1TextView.setText(number);
                index++;
                break;
            case 2:
                code2TextView.setText(number);
                index++;
                break;
            case 3:
                code3TextView.setText(number);
                index++;
                break;
            case 4:
                code4TextView.setText(number);
                index++;
                break;
        }
    }

    /**
     * 登陆.
     */
    private void login(String code) {
        // The login request body is plain JSON wrapped by getUnencryptRequest, with the code, the
        // phone and the push identifiers of this device.
        Map<String, Object> map = new HashMap<>();
        map.put("sms_code", code);
        map.put("username", phone);
        map.put("aid", "5");
        // The two push identifiers are sent with the login, presumably so the server can target
        // this device.
        map.put("registration_id", JPushInterface.getRegistrationID(getPageContext()));
        map.put("alypushid", PushServiceFactory.getCloudPushService().getDeviceId());
        // The call runs on the IO scheduler, is tied to the activity lifecycle by bindToLifecycle,
        // and delivers its callbacks on the main thread, so the callbacks can touch views
        // directly.
        ApiNew.getInstance()
                .create(LoginApiService.class)
                .login(EncryptUtils.getUnencryptRequest(
                        new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean = response.getData();
                        // responsedata is serialized back to JSON and parsed again so that its
                        // generic shape becomes a typed LoginBean.
                        LoginBean loginBean = GsonUtils.fromJson(GsonUtils.toJson(bean.getResponsedata()), LoginBean.class);
                        loginBean.setLogin_name(phone);
                        BaseTipUtils.showSuccess(bean.getResponsemsg());
                        UserInfoUtils.saveUserInfo(loginBean);
                        // Every open activity, including the login screen, is closed before
                        // MainActivity starts, so the back button does not return to the login
                        // flow.
                        ActivityUtils.finishAllActivities();
                        Intent intent = new Intent(getPageContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        // Both a server-side failure and a transport error clear the entered code,
                        // so the user retypes from the first cell.
                        checkFail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        checkFail();
                    }
                });
    }

    /**
     * 设置支付密码.
     */
    private void editPwd(String code) {
        // The new pay password arrives as an intent extra from the screen that opened this one.
        String pwd = getIntent().getStringExtra("pwd");
        Map<String, Object> map = new HashMap<>();
        map.put("username", SPUtils.getInstance().getString("login_name"));
        map.put("sms_code", code);
        // Hash sent to the server: MD5 of the password, then "&" and the stored auth_key appended,
        // then MD5 again.
        map.put("paypassword_hash", EncryptUtils.encodeMD5(EncryptUtils.encodeMD5(pwd)+"&"+
                SPUtils.getInstance().getString("auth_key")));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // params is computed from the four fields put so far (username, sms_code, hash and
        // user_id), before tamptime and access_token are added.
        String params = EncryptUtils.paramEncrypt(getPageContext(), map);
        // Seconds rather than milliseconds; for example 12345678 ms becomes 12345.
        map.put("tamptime", TimeUtils.getNowMills()/1000L);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // The same values are also passed to editPayPwd as separate arguments, with the timestamp
        // in seconds as a string, alongside the signed params.
        ApiNew.getInstance()
                .create(PayService.class)
                .editPayPwd(SPUtils.getInstance().getString("login_name"),
                        code,
                        EncryptUtils.encodeMD5(EncryptUtils.encodeMD5(pwd)+"&"+
                        SPUtils.getInstance().getString("auth_key")), "5", "18",
                        UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills()/1000+"",
                        UserInfoUtils.getAccessToken(getPageContext()), params)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean = response.getData();
                        BaseTipUtils.showSuccess(bean.getResponsemsg());
                        // Closes the password-entry screen as well as this one, so the user
                        // returns to wherever that flow began.
                        ActivityUtils.finishActivity(SetPayPwdActivity.class);
                        finish();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        checkFail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        checkFail();
                    }
                });
    }

    /**
     * 登陆失败或修改支付密码失败.
     */
    private void checkFail(){
        // Resetting index to 1 together with emptying all cells keeps the invariant that index is
        // one past the last filled cell.
        index = 1;
        code1TextView.setText("");
        code2TextView.setText("");
        code3TextView.setText("");
        code4TextView.setText("");
    }

    /**
     * Starts false, so resend does nothing until the first countdown finishes or a send fails.
     */
    private boolean isCanGetCode = false;

    /**
     * 获取验证码.
     */
    private void getVerCode() {
        // Resends the login code for the same phone; the request mirrors the one LoginActivity
        // makes.
        Map<String, Object> map = new HashMap<>();
        map.put("aid", "5");
        map.put("username", phone);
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
                        BaseTipUtils.showSuccess("发送成功");
                        // A successful send starts a new 60-second countdown, which hides the
                        // resend button again.
                        startGetCodeDownTimer();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        // A failed send skips the countdown and re-enables resend at once, so the
                        // user can retry immediately.
                        getTextView.setText(R.string.no_get_code);
                        isCanGetCode = true;
                        getCodeAgainTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getTextView.setText(R.string.no_get_code);
                        isCanGetCode = true;
                        getCodeAgainTextView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 获取修改支付密码验证码.
     */
    private void getEditPwdCode() {
        // The pay-password code request carries only the username, which for this flow is the
        // stored login_name.
        Map<String, Object> map = new HashMap<>();
        map.put("username", phone);
        ApiNew.getInstance()
                .create(PayService.class)
                .getEditPwdCode(EncryptUtils.getUnencryptRequest(
                        new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean = response.getData();
                        BaseTipUtils.showSuccess("发送成功");
                        // As with the login code, success starts the countdown and failure below
                        // re-enables resend at once.
                        startGetCodeDownTimer();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        getTextView.setText(R.string.no_get_code);
                        getCodeAgainTextView.setVisibility(View.VISIBLE);
                        isCanGetCode = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getTextView.setText(R.string.no_get_code);
                        getCodeAgainTextView.setVisibility(View.VISIBLE);
                        isCanGetCode = true;
                    }
                });
    }

    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * 获取验证码倒计时.
     */
    private void startGetCodeDownTimer() {
        // Runs 60 seconds with one-second ticks. Every tick also forces isCanGetCode to false and
        // hides the resend button.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            // Counts down independently of millisUntilFinished and is decremented before it is
            // shown, so the first tick displays 59.
            int time = 60;
            @Override
            public void onTick(long millisUntilFinished) {
                isCanGetCode = false;
                time--;
                getTextView.setText(time+"秒后可重新获取");
                getCodeAgainTextView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // The end of the countdown is the normal way resend becomes available.
                isCanGetCode = true;
                getTextView.setText(R.string.no_get_code);
                getCodeAgainTextView.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from updating views of a destroyed activity; the field is
        // then cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
