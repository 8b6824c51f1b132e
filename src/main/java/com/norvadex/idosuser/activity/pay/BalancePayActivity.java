/*
 * Collects a four-digit payment password on an on-screen keypad and submits it to one of three
 * balance-payment endpoints, chosen by the type extra of the launching intent. initValues reads
 * the order id, price and type from the intent. Digit taps go through onClick into insertCode,
 * which appends to pwd and masks the next of four slots. The delete key trims pwd and clears the
 * last filled slot, and both paths are driven by the shared index. The confirm button checks that
 * all four slots are filled, then calls balancePay, distributorBalancePay or
 * distributorReserveBalancePay, which build a request map holding a hashed password and post it,
 * then open PayResultActivity on success or reset the entry on failure.
 */
package com.norvadex.idosuser.activity.pay;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.order.SureOrderActivity;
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

/**
 * Keypad entry and submission share the fields pwd and index; initView finds the views once and
 * initListeners wires them to this single listener.
 */
public class BalancePayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Both values come from the launching intent in initValues; order_id is sent under a key that
     * depends on type.
     */
    private String order_id,price;
    private TextView backTextView;
    private TextView editTextView;
    private TextView priceTextView;
    private TextView code1TextView;
    private TextView code2TextView;
    private TextView code3TextView;
    private TextView code4TextView;
    private TextView textView0;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
    private TextView textView8;
    private TextView textView9;
    private TextView sureTextView;
    private LinearLayout delLinearLayout;
    /**
     * Position of the next slot to fill, from 1 to 5. Every path keeps index - 1 equal to the
     * number of digits in pwd, and a value of 5 means all four slots are full.
     */
    private int index = 1;
    /**
     * The digits entered so far, at most four. The pay methods hash this string, not the masked
     * slot text.
     */
    private String pwd = "";

    /**
     * Selects the endpoint: 1 calls distributorBalancePay and 2 calls
     * distributorReserveBalancePay. Any other value calls balancePay, including the default 0 when
     * the extra is absent.
     */
    private int type;
    /**
     * Inflates the layout and caches every view that the keypad and confirm logic touch;
     * initValues and initListeners dereference these fields, so they rely on this having run
     * first.
     */
    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_balance_pay, null);
        backTextView = getViewByID(view, R.id.tv_balance_pay_back);
        editTextView = getViewByID(view, R.id.tv_balance_pay_edit);
        priceTextView = getViewByID(view, R.id.tv_balance_pay_price);
        code1TextView = getViewByID(view, R.id.tv_balance_pay_code1);
        code2TextView = getViewByID(view, R.id.tv_balance_pay_code2);
        code3TextView = getViewByID(view, R.id.tv_balance_pay_code3);
        code4TextView = getViewByID(view, R.id.tv_balance_pay_code4);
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

        sureTextView=getViewByID(view, R.id.tv_balance_pay_sure_sure);
        delLinearLayout=getViewByID(view, R.id.ll_keyboard_del);
        return view;
    }

    @Override
    protected void initValues() {
        order_id=getIntent().getStringExtra("order_id");
        price=getIntent().getStringExtra("price");
        // A missing type extra yields 0, which routes confirm to balancePay.
        type = getIntent().getIntExtra("type", 0);
        // The price is shown exactly as received, after the yuan sign; a missing extra would
        // display as the text null through string concatenation.
        priceTextView.setText("￥" + price);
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
        delLinearLayout.setOnClickListener(this);
        editTextView.setOnClickListener(this);
        // Only the confirm button is debounced: after one tap, further taps on it within 900 ms
        // are ignored, so a quick double press does not send a second payment request.
        ClickUtils.applySingleDebouncing(sureTextView, 900, this);
    }


    /**
     * Dispatches on the clicked view's id. Digit keys funnel through insertCode, while delete,
     * back, edit and confirm are handled inline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_balance_pay_back:
                finish();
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
            case R.id.ll_keyboard_del:
                // Delete removes the last digit by trimming pwd to index - 2 characters and
                // clearing slot index - 1. At index 1 nothing has been entered, so no case matches
                // and the tap does nothing. Example: after 7 then 3, pwd is 73 and index is 3;
                // delete gives pwd 7, clears slot 2 and sets index to 2.
                switch (index){
                    case 2:
                        pwd="";
                        code1TextView.setText("");
                        index--;
                        Log.i("zxk","code=="+pwd.length());
                        break;
                    case 3:
                        pwd=pwd.substring(0,1);
                        code2TextView.setText("");
                        index--;
                        Log.i("zxk","code=="+pwd.length());
                        break;
                    case 4:
                        pwd=pwd.substring(0,2);
                        code3TextView.setText("");
                        index--;
                        Log.i("zxk","code=="+pwd.length());
                        break;
                    case 5:
                        pwd=pwd.substring(0,3);
                        code4TextView.setText("");
                        index--;
                        Log.i("zxk","code=="+pwd.length());
                        break;
                }
                break;
            case R.id.tv_balance_pay_edit:
                startActivity(new Intent(getPageContext(),SetPayPwdActivity.class));//重置密码
                break;
            case R.id.tv_balance_pay_sure_sure:
                // Completeness is judged from the masked slots rather than from pwd. Each slot is
                // filled in step with a digit appended to pwd, so four filled slots mean four
                // digits.
                String c1 = code1TextView.getText().toString().trim();
                String c2 = code2TextView.getText().toString().trim();
                String c3 = code3TextView.getText().toString().trim();
                String c4 = code4TextView.getText().toString().trim();
                // If any slot is still empty, a hint is shown and no request is made.
                if (TextUtils.isEmpty(c1) || TextUtils.isEmpty(c2) || TextUtils.isEmpty(c3) || TextUtils.isEmpty(c4)) {
                    BaseTipUtils.showHint("请输入密码");
                    return;
                }
                Log.i("zxk", "code==" + c1 + c2 + c3 + c4);

                // The raw digit string is passed on; each pay method hashes it itself before
                // building the request.
                if (1 == type) {
                    distributorBalancePay(pwd);
                } else if (2 == type) {
                    distributorReserveBalancePay(pwd);
                } else {
                    balancePay(pwd);
                }
                break;
        }
    }
    /**
     * Appends one digit and masks the matching slot. The guard drops any input once index reaches
     * 5, so pwd never grows beyond four characters.
     */
    private void insertCode(String s){
        if (index >= 5) return;
        pwd+=s;
        switch (index){
            case 1:
                code1TextView.setText("*");
                index++;
                break;
            case 2:
                code2TextView.setText("*");
                index++;
                break;
            case 3:
                code3TextView.setText("*");
                index++;
                break;
            case 4:
                code4TextView.setText("*");
                index++;
                break;
        }
    }

    /**
     * Pays a plain order. It sends order_id, the password hash and the user id, and on success
     * closes PayActivity and opens the result screen. On fail or error, the entry is cleared so
     * the user can retry.
     */
    private void balancePay(String pwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", order_id);
        // The hash is encodeMD5 applied to encodeMD5(pwd) + "&" + the auth_key stored in SPUtils,
        // so the digits themselves never go into the map.
        map.put("paypassword_hash", EncryptUtils.encodeMD5(EncryptUtils.encodeMD5(pwd) + "&" + SPUtils.getInstance().getString("auth_key")));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // addEncodeString returns the map used from here on. tamptime and access_token are put
        // only afterwards, so they are not among the entries it receives.
        map = EncryptUtils.addEncodeString(getPageContext(), map);
        // The timestamp is in whole seconds because integer division drops the milliseconds; for
        // example, 1234567 ms becomes 1234.
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // The map's JSON text is wrapped by getUnencryptRequest and sent on an io thread. The call
        // is bound to this activity's lifecycle and observed on the main thread, because the
        // callbacks update views.
        ApiNew.getInstance().create(PayService.class)
                .banlacePay(EncryptUtils.getUnencryptRequest(new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        // Finishes PayActivity through ActivityUtils; this activity itself is not
                        // finished here.
                        ActivityUtils.finishActivity(PayActivity.class);
                        Intent intent = new Intent(getPageContext(), PayResultActivity.class);
                        // The result is passed as the string 1. Unlike the distributor paths, no
                        // type extra is added here.
                        intent.putExtra("result", "1");
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> baseResultBasicResponse, int code) {
                        super.onFail(baseResultBasicResponse, code);
                        // The field must be qualified, because the method parameter pwd shadows it
                        // here. Resetting pwd, index and all four slots together restores the
                        // invariant that index - 1 equals the length of pwd.
                        BalancePayActivity.this.pwd = "";
                        index = 1;
                        code1TextView.setText("");
                        code2TextView.setText("");
                        code3TextView.setText("");
                        code4TextView.setText("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors raised by the request get the same reset as a rejected payment,
                        // after the base observer's own handling.
                        super.onError(e);
                        BalancePayActivity.this.pwd = "";
                        index = 1;
                        code1TextView.setText("");
                        code2TextView.setText("");
                        code3TextView.setText("");
                        code4TextView.setText("");
                    }
                });
    }

    /**
     * Pays a distributor order. It works like balancePay but sends the id as distributororder_id
     * along with the stored distributor_id. On success it also finishes SureOrderActivity and
     * forwards type.
     */
    private void distributorBalancePay(String pwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("distributororder_id", order_id);
        map.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        // Same password hash as in balancePay: the double encodeMD5 salted with the stored
        // auth_key.
        map.put("paypassword_hash", EncryptUtils.encodeMD5(EncryptUtils.encodeMD5(pwd) + "&" + SPUtils.getInstance().getString("auth_key")));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        map = EncryptUtils.addEncodeString(getPageContext(), map);
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(PayService.class)
                .distributorBanalcePay(EncryptUtils.getUnencryptRequest(new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        ActivityUtils.finishActivity(PayActivity.class);
                        // Both the payment screen and the order confirmation screen are finished
                        // before the result screen opens.
                        ActivityUtils.finishActivity(SureOrderActivity.class);
                        Intent intent = new Intent(getPageContext(), PayResultActivity.class);
                        intent.putExtra("result", "1");
                        intent.putExtra("order_id", order_id);
                        // Here type is always 1, since only that value routes confirm to this
                        // method.
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> baseResultBasicResponse, int code) {
                        super.onFail(baseResultBasicResponse, code);
                        // On a failed payment, the entry is cleared the same way as in balancePay
                        // so that the user types all four digits again.
                        BalancePayActivity.this.pwd = "";
                        index = 1;
                        code1TextView.setText("");
                        code2TextView.setText("");
                        code3TextView.setText("");
                        code4TextView.setText("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        BalancePayActivity.this.pwd = "";
                        index = 1;
                        code1TextView.setText("");
                        code2TextView.setText("");
                        code3TextView.setText("");
                        code4TextView.setText("");
                    }
                });
    }

    /**
     * Pays a reserve order for a distributor. It uses the same request fields and callbacks as
     * distributorBalancePay and differs only in the PayService endpoint it calls.
     */
    private void distributorReserveBalancePay(String pwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("distributororder_id", order_id);
        map.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        map.put("paypassword_hash", EncryptUtils.encodeMD5(EncryptUtils.encodeMD5(pwd) + "&" + SPUtils.getInstance().getString("auth_key")));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        map = EncryptUtils.addEncodeString(getPageContext(), map);
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(PayService.class)
                .distributorReserveBalancePay(EncryptUtils.getUnencryptRequest(new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        ActivityUtils.finishActivity(PayActivity.class);
                        ActivityUtils.finishActivity(SureOrderActivity.class);
                        Intent intent = new Intent(getPageContext(), PayResultActivity.class);
                        intent.putExtra("result", "1");
                        intent.putExtra("order_id", order_id);
                        // Here type is always 2, since only that value routes confirm to this
                        // method.
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> baseResultBasicResponse, int code) {
                        super.onFail(baseResultBasicResponse, code);
                        BalancePayActivity.this.pwd = "";
                        index = 1;
                        code1TextView.setText("");
                        code2TextView.setText("");
                        code3TextView.setText("");
                        code4TextView.setText("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The reset matches onFail: pwd becomes empty, index goes back to 1 and
                        // every slot is cleared.
                        BalancePayActivity.this.pwd = "";
                        index = 1;
                        code1TextView.setText("");
                        code2TextView.setText("");
                        code3TextView.setText("");
                        code4TextView.setText("");
                    }
                });
    }
}
