/*
 * Lets the user pay a recharge by Alipay or WeChat Pay and then routes back through the app's page
 * stack. On start it reads the price and charge id from the Intent and asks the server which
 * payment modes are enabled, showing only those rows and preselecting one. Confirming first
 * creates a recharge order, and the order id it returns drives a second request for the WeChat
 * payment model or the Alipay order string. Alipay runs on a worker thread and reports back
 * through mHandler, while WeChat reports through onEventMessage. Both success paths end in
 * afterPay(1), and abandoning ends in afterPay(2).
 */
package com.norvadex.idosuser.activity.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.activity.usercenter.RechargeListActivity;
import com.norvadex.idosuser.activity.usercenter.UserWalletActivity;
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
import com.norvadex.idosuser.bean.pay.PayTypeBean;
import com.norvadex.idosuser.bean.pay.RechargeBean;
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

import okhttp3.RequestBody;

/**
 * 支付方式选择页面
 */
public class PayRechargeActivity extends BaseEvActivity implements View.OnClickListener {

    private final String TAG = PayActivity.class.getSimpleName();
    //支付宝支付结果的标识
    private static final int ALIPAY_RESULT = 0;

    private TextView priceTextView;
    private TextView sureTextView;
    private TextView timeOutTextView;
    private LinearLayout alipayLinearLayout;
    private LinearLayout wechatLinearLayout;
    private LinearLayout freeLinearLayout;
    private ImageView freeImageView;
    private ImageView alipayImageView;
    private ImageView wechatImageView;
    private TextView backTextView;

    private String price;
    //订单编号
    private String order_id;
    /**
     * Recharge package id from the Intent, sent with the order-creation request in recharge().
     */
    private String charge_id;

    private long timeOut;
    private long downTime = 0;

    private int backType = 1;

    @Override
    protected View initSView() {
        View view = View.inflate(getPageContext(), R.layout.activity_pay, null);
        priceTextView = getViewByID(view, R.id.tv_pay_price);
        sureTextView = getViewByID(view, R.id.tv_pay_sure);
        timeOutTextView = getViewByID(view, R.id.tv_pay_time_out);
        freeLinearLayout = getViewByID(view, R.id.ll_pay_yue_pay);
        alipayLinearLayout = getViewByID(view, R.id.ll_pay_alipay);
        wechatLinearLayout = getViewByID(view, R.id.ll_pay_wechat_pay);
        freeImageView = getViewByID(view, R.id.img_pay_yue);
        alipayImageView = getViewByID(view, R.id.img_pay_alipay);
        wechatImageView = getViewByID(view, R.id.img_pay_wechat);
        backTextView = getViewByID(view, R.id.tv_pay_back);
        return view;
    }

    @Override
    protected void initSValues() {
        price = getIntent().getStringExtra("price");
        charge_id = getIntent().getStringExtra("charge_id");
        priceTextView.setText(getString(R.string.china_yuan) + price);
        // Balance payment is not offered on this page; the Alipay and WeChat rows are the only
        // choices, and getPayType decides which of them show.
        freeLinearLayout.setVisibility(View.GONE);
        timeOutTextView.setVisibility(View.GONE);
        getPayType();
    }

    @Override
    protected void onEventMessage(EventMessage eventMessage) {
        //2015：微信支付成功，2016：微信支付失败
        if (2015 == eventMessage.getCode()) {
            // WeChat success takes the same exit path as Alipay success.
            afterPay(1);
        } else if (2016 == eventMessage.getCode()) {
            backType = 1;
            BaseTipUtils.showFail(R.string.wx_pay_fa);
        }
    }

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        alipayLinearLayout.setOnClickListener(this);
        wechatLinearLayout.setOnClickListener(this);
        // Debounced at 900 ms, so a quick double tap cannot start two recharge orders.
        ClickUtils.applySingleDebouncing(sureTextView, 900, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_back:
                // The back button only asks for confirmation; only the confirm button leaves,
                // through afterPay(2), which posts no success event.
                BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", "您确定要放弃充值吗？", getString(R.string.base_cancel), getString(R.string.base_sure), new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow mPopupWindow, View view) {
                        mPopupWindow.dismiss();
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow mPopupWindow, View view) {
                        mPopupWindow.dismiss();
                        afterPay(2);
                    }
                });
                break;
            case R.id.tv_pay_sure:
                // The check images work as the selection state: each row listener shows its own
                // image and hides the others, so both being invisible means nothing is chosen.
                if (View.INVISIBLE == alipayImageView.getVisibility() && View.INVISIBLE == wechatImageView.getVisibility()) {
                    BaseTipUtils.showHint(R.string.please_choose_recharge_type);
                } else {
                    // WeChat wins when its check image is visible; otherwise Alipay (mode 2) is
                    // used.
                    if (wechatImageView.getVisibility() == View.VISIBLE) {
                        // WeChat installation is checked before any order is created, so a missing
                        // app leaves no server order behind.
                        if (CommonUtils.checkWeChatInstalled(getPageContext())) {
                            recharge(3);
                        } else {
                            BaseTipUtils.showHint(R.string.please_install_first_wx);
                        }

                    } else {
                        recharge(2);
                    }


                }
                break;
            // Selecting a row shows its check image and hides the other two, which is the state
            // the confirm button reads.
            case R.id.ll_pay_alipay:
                freeImageView.setVisibility(View.INVISIBLE);
                alipayImageView.setVisibility(View.VISIBLE);
                wechatImageView.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_pay_wechat_pay:
                freeImageView.setVisibility(View.INVISIBLE);
                alipayImageView.setVisibility(View.INVISIBLE);
                wechatImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void recharge(int mode_id) {
        // Both promotion extras default to 0 when absent, so a recharge with no bonus skips the
        // expiry check entirely.
        long give_time_out = getIntent().getLongExtra("give_time_out", 0);
        int give_price = getIntent().getIntExtra("give_price", 0);
        if (give_price > 0) {
            // give_time_out is compared in seconds. With give_time_out 1700 and now at 1700500 ms
            // (1700 s), the offer is still valid. At 1701000 ms (1701 s), it has ended.
            if (give_time_out < TimeUtils.getNowMills() / 1000L) {
                BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseView(), "", "抱歉，该活动已结束~", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow mPopupWindow, View view) {
                        mPopupWindow.dismiss();
                        // The dialog's only button closes this page with RESULT_OK instead of
                        // continuing to payment.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                return;
            }
        }

        Map<String, Object> payMap = new HashMap<>();
        // mode_id is sent as a string, 2 for Alipay and 3 for WeChat, the same ids getPayType
        // reads from the server.
        payMap.put("mode_id", "" + mode_id);
        payMap.put("charge_id", charge_id);
        payMap.put("amount_give", give_price);
        payMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // addEncodeString runs before tamptime and access_token are put, so the map it receives
        // holds only the four fields above; those two are added to the map it returns.
        payMap = EncryptUtils.addEncodeString(getPageContext(), payMap);
        payMap.put("tamptime", TimeUtils.getNowMills() / 1000L);
        payMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        RequestBody requestBody = EncryptUtils.getUnencryptRequest(new JSONObject(payMap).toString());
        ApiNew.getInstance().create(PayService.class).recharge(requestBody).subscribeOn(Schedulers.io()).compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
            @Override
            public void onSuccess(final BasicResponse<BaseResultBean> bean) {

                RechargeBean rechargeBean = GsonUtils.fromJson(GsonUtils.toJson(bean.getData().getResponsedata()), RechargeBean.class);
                // The server-issued order id replaces the one read from the Intent and is what
                // pay() and aliPay() send, so it must be set before either runs.
                order_id = rechargeBean.getOrder_id();

                if (3 == mode_id) {
                    pay();
                } else {
                    aliPay();
                }
            }
        });
    }

    /**
     * Asks the server which payment modes are enabled and reveals the matching rows; initSValues
     * calls it once.
     */
    private void getPayType() {
        // order_id starts from the Intent and is overwritten once recharge() succeeds.
        order_id = getIntent().getStringExtra("order_id");
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The sign is computed over a map holding only user_id; the timestamp and token sent with
        // the request are passed as separate arguments.
        String sign = EncryptUtils.paramEncrypt(getPageContext(), payMap);
        payMap.put("tamptime", TimeUtils.getNowMills() / 1000L);
        payMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(PayService.class).getPayType("5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000L + "", UserInfoUtils.getAccessToken(getPageContext()), sign).subscribeOn(Schedulers.io()).compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
            @Override
            public void onSuccess(final BasicResponse<BaseResultBean> bean) {

                List<PayTypeBean> payTypeBeans = GsonUtils.fromJson(GsonUtils.toJson(bean.getData().getResponsedata()), new TypeToken<List<PayTypeBean>>() {
                }.getType());

                for (int i = 0; i < payTypeBeans.size(); i++) {
                    // Mode 2 reveals the Alipay row and mode 3 the WeChat row; any other mode is
                    // ignored.
                    switch (payTypeBeans.get(i).getPaymentmode_id()) {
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
                // Preselects Alipay when its row is shown and WeChat otherwise, so the confirm
                // button has a choice even if the user taps no row.
                if (alipayLinearLayout.getVisibility() == View.VISIBLE) {
                    alipayImageView.setVisibility(View.VISIBLE);
                } else {
                    wechatImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requests the WeChat payment parameters for the current order_id and hands the parsed model
     * to wechatPay.
     */
    private void pay() {
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("order_id", order_id);
        payMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        payMap = EncryptUtils.addEncodeString(getPageContext(), payMap);
        payMap.put("tamptime", TimeUtils.getNowMills() / 1000L);
        payMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        RequestBody requestBody = EncryptUtils.getUnencryptRequest(new JSONObject(payMap).toString());
        ApiNew.getInstance().create(PayService.class).wxRechargePay(requestBody).subscribeOn(Schedulers.io()).compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
            @Override
            public void onSuccess(final BasicResponse<BaseResultBean> bean) {

                WxPayModel model = GsonUtils.fromJson(GsonUtils.toJson(bean.getData().getResponsedata()), WxPayModel.class);
                wechatPay(model);
            }
        });
    }

    /**
     * 发起微信支付
     *
     * @param model
     */
    protected void wechatPay(WxPayModel model) {
        // A null model leaves nothing to send to WeChat, so the failure tip is shown; on the other
        // branch the outcome arrives later through onEventMessage.
        if (model != null) {
            WXPayTools.getInstance(getPageContext()).pay(model);
        } else {
            BaseTipUtils.showFail(R.string.wx_pay_fa);
        }
    }

    /**
     * Fetches the Alipay order string for order_id; the response data is cast straight to String
     * and passed to upDataAlipayImp as the signed order.
     */
    private void aliPay() {
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("order_id", order_id);
        payMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        payMap = EncryptUtils.addEncodeString(getPageContext(), payMap);
        payMap.put("tamptime", TimeUtils.getNowMills() / 1000L);
        payMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        RequestBody requestBody = EncryptUtils.getUnencryptRequest(new JSONObject(payMap).toString());
        ApiNew.getInstance().create(PayService.class).aliRechargepay(requestBody).subscribeOn(Schedulers.io()).compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
            @Override
            public void onSuccess(final BasicResponse<BaseResultBean> bean) {
                BaseResultBean resultBean = bean.getData();
                upDataAlipayImp((String) resultBean.getResponsedata());
            }
        });
    }

    /**
     * 开始支付宝支付
     */
    private void upDataAlipayImp(final String sign) {
        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread rather than the
        // main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(PayRechargeActivity.this);
                Map<String, String> result = payTask.payV2(sign, true);

                //利用handler消息机制回调
                Message msg = new Message();
                msg.what = ALIPAY_RESULT;
                msg.obj = result;
                // The result map goes to mHandler because this worker thread cannot update the UI.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //支付宝支付回调
                case ALIPAY_RESULT:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String status = payResult.getResultStatus();
                    Log.i("zxk", "alipayResult====" + payResult.getResult() + "======" + payResult.getResultStatus());
                    // Only status "9000" counts as success; any other status shows a failure tip
                    // and keeps the page open for another try.
                    if ("9000".equals(status)) {
                        BaseTipUtils.showSuccess("支付成功");
                        afterPay(1);
                    } else {
                        BaseTipUtils.showFail("支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * Decides where to go after a payment (1) or after giving up (2); only a result of 1 posts
     * event 1016.
     */
    private void afterPay(int result) {
        if (1 == result) {
            EventBus.getDefault().post(new EventMessage<>(1016));
        }
        // If the wallet page is already in the stack, every page above it is finished and it
        // becomes the top page, whatever the result.
        if (CommonUtils.isExistActivity(getPageContext(), UserWalletActivity.class)) {
            ActivityUtils.finishToActivity(UserWalletActivity.class, false);
        } else {
            // Otherwise, success closes the recharge list, opens the wallet and closes this page.
            // Giving up returns to MainActivity and finishes the pages above it.
            if (1 == result) {
                ActivityUtils.finishActivity(RechargeListActivity.class);
                startActivity(new Intent(getPageContext(), UserWalletActivity.class));
                finish();
            } else {
                ActivityUtils.finishToActivity(MainActivity.class, false);
            }
        }
    }

    //按键事件回调
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key press is intercepted; other keys and repeated back events go to
        // the default handling. Returning true keeps the default back action from running, so the
        // confirm dialog decides.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            BaseDialogUtils.showBaseHintWindow(getPageContext(), getBaseTopLayout(), "", "您确定要放弃充值吗？", new PBBaseWindowListener() {
                @Override
                public void onClick(PopupWindow mPopupWindow, View view) {
                    mPopupWindow.dismiss();
                }
            }, new PBBaseWindowListener() {
                @Override
                public void onClick(PopupWindow mPopupWindow, View view) {
                    mPopupWindow.dismiss();
                    afterPay(2);
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
