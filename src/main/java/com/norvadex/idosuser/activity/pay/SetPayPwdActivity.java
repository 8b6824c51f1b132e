/*
 * Collects a payment password and either saves it directly or hands it on to a verification-code
 * step. When the Intent type is "1", the page relabels its button as confirm, and setPwd posts a
 * double-MD5 hash of the password to the server, storing is_paypwd as "1" on success. For any
 * other type, the plain password is passed to GetCodeActivity with type "3".
 */
package com.norvadex.idosuser.activity.pay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.login.GetCodeActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.service.PayService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.RequestBody;

public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener{

    private TextView backTextView;
    private EditText pwdEditText;
    private TextView getCodeTextView;

    /**
     * Intent extra that picks the mode: "1" sets the password here, and anything else, including
     * null, goes through GetCodeActivity.
     */
    private String type;

    @Override
    protected View initView() {
        View view= View.inflate(getPageContext(), R.layout.activity_set_pay_pwd,null);
        backTextView= getViewByID(view,R.id.tv_set_pay_pwd_back);
        pwdEditText=getViewByID(view,R.id.et_set_pay_pwd_pwd);
        getCodeTextView=getViewByID(view,R.id.tv_set_pay_pwd_get_code);
        return view;
    }

    @Override
    protected void initValues() {
        removeTopViews();
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)){
            pwdEditText.setHint(R.string.set_pay_pwd_hint);
            getCodeTextView.setText(R.string.base_sure);
        }
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        // Debounced at 900 ms, so one quick double tap sends a single request or opens a single
        // code page.
        ClickUtils.applySingleDebouncing(getCodeTextView, 900, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_set_pay_pwd_back:
                finish();
                break;
            case R.id.tv_set_pay_pwd_get_code:
                String pwd = pwdEditText.getText().toString().trim();
                // Trimmed input only has to be non-empty; this page checks neither length nor
                // digits.
                if (TextUtils.isEmpty(pwd)){
                    BaseTipUtils.showHint("请输入支付密码");
                    break;
                }
                if ("1".equals(type)){
                    setPwd(pwd);
                }else {
                    Intent intent = new Intent(getPageContext(),GetCodeActivity.class);
                    intent.putExtra("pwd",pwd);
                    intent.putExtra("type","3");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Sends the hash of the new payment password for the current user and, on success, records
     * locally that a payment password now exists.
     */
    private void setPwd(String pwd){
        Map<String,Object> map = new HashMap<>();
        // The hash is MD5(MD5(pwd) + "&" + auth_key), with auth_key read from SPUtils. For pwd
        // "1234", "1234" is hashed once, then "&" and the stored key are appended and that string
        // is hashed again, so the plain password is not put in the request.
        map.put("paypassword_hash",EncryptUtils.encodeMD5(EncryptUtils.encodeMD5(pwd)+"&"+SPUtils.getInstance().getString("auth_key")));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // addEncodeString receives only the hash and user_id; tamptime and access_token are added
        // to the map it returns.
        map = EncryptUtils.addEncodeString(getPageContext(), map);
        map.put("tamptime", TimeUtils.getNowMills() / 1000L);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        RequestBody requestBody=EncryptUtils.getUnencryptRequest(new JSONObject(map).toString());
        ApiNew.getInstance().create(PayService.class).setPayPwd(requestBody).subscribeOn(Schedulers.io()).compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(SetPayPwdActivity.this) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> bean) {
                BaseResultBean baseResultBean = bean.getData();
                // is_paypwd is stored as the string "1" before the success tip shows and the page
                // closes.
                SPUtils.getInstance().put("is_paypwd","1");
                BaseTipUtils.showSuccess(baseResultBean.getResponsemsg());
                finish();
            }
        });
    }
}
