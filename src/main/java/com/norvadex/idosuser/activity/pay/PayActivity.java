/*
 * Runs the checkout screen for an existing order, letting the user pay from balance, through the
 * Alipay SDK or through WeChat, while counting down to the order's expiry. Intent extras fill in
 * the amount, the order id, the order type and the deadline. Distributor orders (type 1 or 2) show
 * only the balance row; other orders ask the server which modes to show. The visible checkmark
 * image is the only record of the chosen mode, and startPay reads it. Leaving through the back
 * button or the hardware back key cancels the order on the server. Alipay results come back from a
 * worker thread through mHandler, and the countdown timer is cancelled in onDestroy.
 */
package com.norvadex.idosuser.activity.pay;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.buy.ScanBuyActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.model.PayResult;
import com.norvadex.idosuser.base.model.WxPayModel;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.pay.PayTypeBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.PayService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.norvadex.idosuser.utils.WXPayTools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Reads the intent extras backType, order_id, price, type, freeMoney, timeout_at and doscodes.
 * type 1 or 2 sends cancellation to the distributor endpoint and uses a balance passed in by the
 * caller.
 */
public class PayActivity extends BaseEvActivity implements View.OnClickListener {
    private final String TAG = "PayActivity";
    private ImageView freeImageView, alipayImageView, wechatImageView;
    private LinearLayout freeLinearLayout, alipayLinearLayout, wechatLinearLayout;
    private TextView priceTextView, sureTextView, timeOutTextView, backTextView, freeMoneyTextView, distributorHintTextView;
    private CountDownTimer countDownTimer;
    /**
     * price is in cents and is divided by 100 for display. type 1 or 2 marks a distributor order,
     * and any other value is a normal order.
     */
    private int type, price;
    /**
     * Order deadline in epoch seconds, parsed from the timeout_at extra; it is compared against
     * milliseconds only after multiplying by 1000.
     */
    private long timeOut;
    /**
     * freePrice is the balance as a string, in yuan when it comes from the freeMoney extra (types
     * 1 and 2) and in cents when it comes from the server in getPayType; startPay scales it to
     * match.
     */
    private String order_id, freePrice;
    private static final int PAY_SUCCESS = 1;
    private static final int ALIPAY_RESULT = 0;
    /**
     * Taken from the intent with a default of 1 and set back to 1 when event 2016 arrives.
     */
    private int backType = 1;
    /**
     * Seconds left before expiry, set in initSValues and decremented by each timer tick.
     */
    private long downTime = 0;
    private int freeType = 0, alipayType = 1, wechatType = 1;

    @Override
    protected View initSView() {
        View inflate = View.inflate(getPageContext(), R.layout.activity_pay, null);
        priceTextView = getViewByID(inflate, R.id.tv_pay_price);
        sureTextView = getViewByID(inflate, R.id.tv_pay_sure);
        timeOutTextView = getViewByID(inflate, R.id.tv_pay_time_out);
        freeLinearLayout = getViewByID(inflate, R.id.ll_pay_yue_pay);
        alipayLinearLayout = getViewByID(inflate, R.id.ll_pay_alipay);
        wechatLinearLayout = getViewByID(inflate, R.id.ll_pay_wechat_pay);
        freeImageView = getViewByID(inflate, R.id.img_pay_yue);
        alipayImageView = getViewByID(inflate, R.id.img_pay_alipay);
        wechatImageView = getViewByID(inflate, R.id.img_pay_wechat);
        backTextView = getViewByID(inflate, R.id.tv_pay_back);
        freeMoneyTextView = getViewByID(inflate, R.id.tv_pay_free_money);
        distributorHintTextView = getViewByID(inflate, R.id.tv_pay_distributor_hint);
        return inflate;
    }

    @Override
    protected void initSValues() {
        backType = getIntent().getIntExtra("backType", 1);
        order_id = getIntent().getStringExtra("order_id");
        price = getIntent().getIntExtra("price", 0);
        type = getIntent().getIntExtra("type", 0);
        // Distributor orders skip the server lookup: only the balance row is shown and its
        // checkmark is preselected, so the confirm button works without a tap.
        if (1 == type || 2 == type) {
            freePrice = getIntent().getStringExtra("freeMoney");
            // freeMoney is parsed as a decimal yuan amount, e.g. "12.5" shows as 12.50 after the
            // currency sign; an unparsable value falls back to 0.
            freeMoneyTextView.setText(getString(R.string.china_yuan) + String.format("%.2f", TurnsUtils.getDouble(freePrice, 0)));
            freeLinearLayout.setVisibility(View.VISIBLE);
            wechatLinearLayout.setVisibility(View.GONE);
            alipayLinearLayout.setVisibility(View.GONE);
            distributorHintTextView.setVisibility(View.VISIBLE);
            freeImageView.setVisibility(View.VISIBLE);
        } else {
            // For normal orders the rows and the balance checkmark are only changed once the
            // asynchronous getPayType response arrives.
            getPayType();
        }

        // A missing or unparsable timeout_at gives 0, which fails the check below, so the page
        // shows 00:00 and starts no timer.
        timeOut = TurnsUtils.getLong(getIntent().getStringExtra("timeout_at"), 0);
        Log.i("zxk", "timeOut==" + timeOut * 1000 + "==" + TimeUtils.getNowMills());
        // Example: timeout_at 1000 and now 940500 ms gives 1000000 > 940500, so downTime = 1000 -
        // 940 = 60 seconds and the countdown starts.
        if (timeOut * 1000 > TimeUtils.getNowMills()) {
            timeOutTextView.setVisibility(View.VISIBLE);
            downTime = timeOut - (TimeUtils.getNowMills() / 1000);
            startDownTimer();
        } else {
            timeOutTextView.setVisibility(View.VISIBLE);
            timeOutTextView.setText("支付倒计时 00:00");
        }
        // Example: price 1250 cents is shown as 12.50 after the currency sign.
        priceTextView.setText(getString(R.string.china_yuan) + String.format("%.2f", price / 100f));
    }

    @Override
    protected void onEventMessage(EventMessage message) {
        // Event 2015 opens the result page with result "1". Event 2016 resets backType and opens
        // it with result "0". Both pass the current order_id.
        if (2015 == message.getCode()) {
            Intent intent = new Intent(getPageContext(), PayResultActivity.class);
            intent.putExtra("result", "1");
            intent.putExtra("order_id", order_id);
            startActivity(intent);
        } else if (2016 == message.getCode()) {
            backType = 1;
            Intent intent = new Intent(getPageContext(), PayResultActivity.class);
            intent.putExtra("result", "0");
            intent.putExtra("order_id", order_id);
            startActivity(intent);
        }
    }

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        freeLinearLayout.setOnClickListener(this);
        alipayLinearLayout.setOnClickListener(this);
        wechatLinearLayout.setOnClickListener(this);
        // The confirm button is debounced at 900 ms, so rapid repeated taps trigger at most one
        // payment or order check per window.
        ClickUtils.applySingleDebouncing(sureTextView, 900, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_back: {
                // Same confirmation as the hardware back key, but with a shorter message. Only the
                // confirm button cancels the order; the other button just closes the popup.
                BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", "您确定要放弃支付吗？", getString(R.string.base_cancel), getString(R.string.base_sure), new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                        // Distributor orders and normal orders are cancelled through different
                        // endpoints; both finish the page only on a successful response.
                        if (1 == type || 2 == type) {
                            cancelDistributorOrder();
                        } else {
                            cancelOrder();
                        }
                    }
                });
            }
            break;
            case R.id.tv_pay_sure: {
                // The selection lives only in checkmark visibility. When all three are INVISIBLE
                // the user is told to choose, and nothing is sent.
                if (View.INVISIBLE == freeImageView.getVisibility() && View.INVISIBLE == alipayImageView.getVisibility() && View.INVISIBLE == wechatImageView.getVisibility()) {
                    BaseTipUtils.showHint(R.string.please_choose_recharge_type);
                    return;
                }
                // With a doscodes extra, the order is first validated on the server and checkOrder
                // calls startPay on success. Without one, payment starts directly.
                if (TextUtils.isEmpty(getIntent().getStringExtra("doscodes"))) {
                    startPay();
                } else {
                    checkOrder();
                }
            }
            break;
            case R.id.ll_pay_yue_pay: {
                // Each row tap makes its own checkmark the only visible one, and startPay later
                // reads that state.
                freeImageView.setVisibility(View.VISIBLE);
                alipayImageView.setVisibility(View.INVISIBLE);
                wechatImageView.setVisibility(View.INVISIBLE);
            }
            break;
            case R.id.ll_pay_alipay: {
                freeImageView.setVisibility(View.INVISIBLE);
                alipayImageView.setVisibility(View.VISIBLE);
                wechatImageView.setVisibility(View.INVISIBLE);
            }
            break;
            case R.id.ll_pay_wechat_pay: {
                freeImageView.setVisibility(View.INVISIBLE);
                alipayImageView.setVisibility(View.INVISIBLE);
                wechatImageView.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    private void startPay() {
        // Checks run in this order: balance, then WeChat, then Alipay as the fallback when neither
        // of the first two checkmarks is visible.
        if (View.VISIBLE == freeImageView.getVisibility()) {
            // When the stored is_paypwd flag is "0", payment stops here; the confirm button opens
            // SetPayPwdActivity with type "1", and the user must tap pay again afterwards.
            if ("0".equals(SPUtils.getInstance().getString("is_paypwd"))) {
                BaseDialogUtils.showBaseHintWindow(getPageContext(), getBaseTopLayout(), "", "您还没有设置支付密码，请先设置支付密码！", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(getPageContext(), SetPayPwdActivity.class);
                        intent.putExtra("type", "1");
                        PayActivity.this.startActivity(intent);
                    }
                });
                return;
            }
            // Compares in cents. For type 1, freeMoney "12.5" and price 1300: 1300 > 12.5*100 =
            // 1250, so the insufficient-balance hint shows. For type 0, freePrice "1250" from the
            // server is used unscaled, with the same outcome.
            if (price > TurnsUtils.getDouble(freePrice, 0) * (1 == type || 2 == type ? 100 : 1)) {
                BaseTipUtils.showHint("余额不足，请充值");
                return;
            }
            Intent intent = new Intent(getPageContext(), BalancePayActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("order_id", order_id);
            // BalancePayActivity receives type as an int but price as a formatted yuan string,
            // e.g. "13.00" for 1300 cents.
            intent.putExtra("price", String.format("%.2f", price / 100f));
            startActivity(intent);
        } else if (View.VISIBLE == wechatImageView.getVisibility()) {
            // WeChat payment is only requested from the server when the WeChat app is installed;
            // otherwise a hint is shown and no request is made.
            if (CommonUtils.checkWeChatInstalled(getPageContext())) {
                pay();
            } else {
                BaseTipUtils.showHint(R.string.please_install_first_wx);
            }
        } else {
            aliPay();
        }
    }

    /**
     * Validates the scanned codes from the doscodes extra together with the user id before any
     * payment starts.
     */
    private void checkOrder() {
        String dosCodes = getIntent().getStringExtra("doscodes");
        Map<String, Object> signParam = new HashMap<>();
        signParam.put("doscodes", dosCodes);
        signParam.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // addEncodeString builds the request map from signParam. The timestamp (seconds) and
        // access token are added afterwards, and the whole map is sent as JSON through
        // getUnencryptRequest.
        Map<String, Object> params = EncryptUtils.addEncodeString(getPageContext(), signParam);
        params.put("tamptime", TimeUtils.getNowMills() / 1000);
        params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        JSONObject jsonObject = new JSONObject(params);
        ApiNew.getInstance().create(PayService.class)
                .checkOrder(EncryptUtils.getUnencryptRequest(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        startPay();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        BaseResultBean baseResultBean = response.getData();
                        // The countdown is stopped so the expiry dialog cannot appear over the
                        // failure dialog.
                        if (null != countDownTimer) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // Posts event 1017 on EventBus before showing the server's message.
                        EventBus.getDefault().post(new EventMessage(1017));
                        BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", baseResultBean.getResponsemsg(), new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                                // Closes every activity above ScanBuyActivity and keeps
                                // ScanBuyActivity itself, because the second argument is false.
                                ActivityUtils.finishToActivity(ScanBuyActivity.class, false);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to DefaultObserver's default handling; the page stays open and
                        // the timer keeps running.
                        super.onError(e);
                    }
                });
    }

    /*获取支付类型*/
    private void getPayType() {
        // Re-reads order_id from the intent, although initSValues has already set it.
        order_id = getIntent().getStringExtra("order_id");
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The signature is computed before the timestamp and token are added to the map; the
        // timestamp in the request is read again from the clock separately.
        String paramMapSign = EncryptUtils.paramEncrypt(getPageContext(), paramsMap);
        paramsMap.put("tamptime", TimeUtils.getNowMills() / 1000);
        paramsMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(PayService.class)
                .getPayType("5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), paramMapSign)
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        // responsedata is serialized back to JSON so Gson can rebuild it as a
                        // typed List<PayTypeBean>.
                        String responsedataStr = GsonUtils.toJson(baseResultBean.getResponsedata());
                        List<PayTypeBean> list = GsonUtils.fromJson(responsedataStr, new TypeToken<List<PayTypeBean>>() {
                        }.getType());
                        if (null != list && list.size() > 0) {
                            // The first entry's money is taken as the balance in cents, e.g. 1250
                            // shows as 12.50, and the balance checkmark is preselected.
                            freePrice = list.get(0).getMoney() + "";
                            freeMoneyTextView.setText(getString(R.string.china_yuan) + String.format("%.2f", TurnsUtils.getInt(freePrice, 0) / 100f));
                            freeImageView.setVisibility(View.VISIBLE);
                        }
                        // paymentmode_id 1, 2 and 3 reveal the balance, Alipay and WeChat rows.
                        // Other ids are ignored, and a null or empty list leaves all rows
                        // unchanged.
                        for (int i = 0; null != list && i < list.size(); i++) {
                            int id = list.get(i).getPaymentmode_id();
                            switch (id) {
                                case 1:
                                    freeLinearLayout.setVisibility(View.VISIBLE);
                                    break;

                                case 2:
                                    alipayLinearLayout.setVisibility(View.VISIBLE);
                                    break;

                                case 3:
                                    wechatLinearLayout.setVisibility(View.VISIBLE);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /*取消订单*/
    private void cancelOrder() {
        // Cancels a normal order. On success the page finishes. On failure DefaultObserver handles
        // the response and the page stays open.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("order_id", order_id);
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String paramMapSign = EncryptUtils.paramEncrypt(getPageContext(), paramsMap);
        paramsMap.put("tamptime", TimeUtils.getNowMills() / 1000);
        paramsMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(PayService.class)
                .cancelOrder(order_id, "5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), paramMapSign)
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        Log.i(TAG, "支付超时：cancelOrder");
                        finish();
                    }
                });
    }

    /*取消分销订单*/
    private void cancelDistributorOrder() {
        Map<String, Object> paramsMap = new HashMap<>();
        // The signature map uses the key distributororder_id, while the request itself passes
        // order_id as its first argument.
        paramsMap.put("distributororder_id", order_id);
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String paramMapSign = EncryptUtils.paramEncrypt(getPageContext(), paramsMap);
        paramsMap.put("tamptime", TimeUtils.getNowMills() / 1000);
        paramsMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(PayService.class)
                .cancelDistributorOrder(order_id, "5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), paramMapSign)
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        Log.i(TAG, "支付超时：cancelDistributorOrder");
                        finish();
                    }
                });
    }

    /*获取微信支付参数*/
    private void pay() {
        // Requests WeChat payment parameters for the order. The request is built and sent the same
        // way as in checkOrder and aliPay.
        Map<String, Object> signParam = new HashMap<>();
        signParam.put("order_id", order_id);
        signParam.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> params = EncryptUtils.addEncodeString(getPageContext(), signParam);
        params.put("tamptime", TimeUtils.getNowMills() / 1000);
        params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        JSONObject jsonObject = new JSONObject(params);
        ApiNew.getInstance().create(PayService.class)
                .wxPay(EncryptUtils.getUnencryptRequest(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        String responsedataStr = GsonUtils.toJson(baseResultBean.getResponsedata());
                        // The response data is converted to a WxPayModel; a null model leads
                        // wechatPay to show a failure hint.
                        WxPayModel payModel = GsonUtils.fromJson(responsedataStr, WxPayModel.class);
                        wechatPay(payModel);
                    }
                });
    }

    protected void wechatPay(WxPayModel payModel) {
        if (null != payModel) {
            // Hands the parameters to WXPayTools; nothing in this method waits for or handles the
            // payment outcome.
            WXPayTools.getInstance(getPageContext()).pay(payModel);
        } else {
            BaseTipUtils.showHint(R.string.wx_pay_fa);
        }
    }

    /*获取ALI支付签名*/
    private void aliPay() {
        Map<String, Object> signParam = new HashMap<>();
        signParam.put("order_id", order_id);
        signParam.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> params = EncryptUtils.addEncodeString(getPageContext(), signParam);
        params.put("tamptime", TimeUtils.getNowMills() / 1000);
        params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        JSONObject jsonObject = new JSONObject(params);
        ApiNew.getInstance().create(PayService.class)
                .alipay(EncryptUtils.getUnencryptRequest(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        // responsedata is cast directly to String and used as the signed order
                        // string for the Alipay SDK.
                        String payAccountNumber = (String) baseResultBean.getResponsedata();
                        upDataAlipayImp(payAccountNumber);
                    }
                });
    }

    private void upDataAlipayImp(final String sign) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until the user finishes in Alipay, so it runs on a new
                // thread. The true argument asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(sign, true);

                // The result map is posted to mHandler so that result handling and UI changes run
                // on the main thread.
                Message msg = new Message();
                msg.what = ALIPAY_RESULT;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created in a field initializer while the activity is constructed, so it is bound to the main
     * looper. It handles ALIPAY_RESULT from the worker thread and the delayed PAY_SUCCESS.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_RESULT: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i("zxk", "alipayResult====" + payResult.getResult() + "======" + payResult.getResultStatus());
                    String resultStatus = payResult.getResultStatus();
                    // Alipay reports success as resultStatus "9000". Any other status, including
                    // user cancellation, shows the failure toast and leaves the page open so the
                    // user can retry.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        afterPay();
                    } else {
                        // resultStatus 非“9000”按支付失败处理
                        BaseTipUtils.showFail("支付失败");
                    }
                }
                break;

                // Opens the result page with result "1"; this page itself is not finished here.
                case PAY_SUCCESS: {
                    Log.i(TAG, "支付超时：afterPay");
                    Intent intent = new Intent(getPageContext(), PayResultActivity.class);
                    intent.putExtra("result", "1");
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                }
                break;

                default:
                    break;
            }
        }
    };

    private void afterPay() {
        Log.i(TAG, "afterPay");
        // The result page opens 300 ms after a successful Alipay callback, through the PAY_SUCCESS
        // case above.
        mHandler.sendEmptyMessageDelayed(PAY_SUCCESS, 300);
    }

    private void startDownTimer() {
        // Runs for downTime seconds in milliseconds with one-second ticks, e.g. 60 seconds gives
        // 60000 ms and about 60 ticks. Each tick decrements downTime and shows it through
        // CommonUtils.getTimeStr.
        countDownTimer = new CountDownTimer(1000 * downTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                downTime--;
                LogUtils.i("downTime==" + downTime);
                timeOutTextView.setText("支付倒计时 " + CommonUtils.getTimeStr(downTime));
            }

            @Override
            public void onFinish() {
                // Skips the expiry dialog when the activity is already destroyed, since the dialog
                // needs a live page.
                if (!PayActivity.this.isDestroyed()) {
                    payExpired();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * On expiry the user gets a single-button dialog that only finishes the page; no cancel
     * request is sent from here.
     */
    private void payExpired() {
        timeOutTextView.setText("支付倒计时 00:00");
        BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", "订单已超时，请重新下单", new PBBaseWindowListener() {
            @Override
            public void onClick(PopupWindow popupWindow, View view) {
                popupWindow.dismiss();
                Log.i(TAG, "支付超时：payExpired");
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is handled, so holding the key does not stack
        // several confirmation dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", "您确定要放弃支付吗？放弃后需重新选择餐品", getString(R.string.base_cancel), getString(R.string.base_sure), new PBBaseWindowListener() {
                @Override
                public void onClick(PopupWindow popupWindow, View view) {
                    popupWindow.dismiss();
                }
            }, new PBBaseWindowListener() {
                @Override
                public void onClick(PopupWindow popupWindow, View view) {
                    popupWindow.dismiss();
                    if (1 == type || 2 == type) {
                        cancelDistributorOrder();
                    } else {
                        cancelOrder();
                    }
                }
            });
            // Returning true consumes the back key, so the page stays open unless the user
            // confirms and the cancel request succeeds.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer here stops ticks and onFinish from running against a destroyed
        // activity.
        super.onDestroy();
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
