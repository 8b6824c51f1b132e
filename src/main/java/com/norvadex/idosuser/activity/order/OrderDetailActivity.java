/*
 * Shows the detail of one order, loaded by the id in the launching Intent, in one of two layouts.
 * initView binds the views. initValues reads the order id and type, then starts either the
 * user-order request or, for type 1 or 2, the distributor-order request. Each request signs its
 * parameters, runs on an IO thread and renders on the main thread, where the success callbacks
 * fill the shared views, switch rows to match the order kind and bind a goods list adapter.
 * Failures and errors move the loading view to its empty, error or no-network state, and a further
 * request fetches an after-sale phone number and offers to dial it from a popup.
 */
package com.norvadex.idosuser.activity.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.order.OrderDetailGoodsListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.buy.GoodsInfoBean;
import com.norvadex.idosuser.bean.buy.ReserveGoodsTotalBean;
import com.norvadex.idosuser.bean.order.AfterSalePhoneBean;
import com.norvadex.idosuser.bean.order.DistributorOrderDetailBean;
import com.norvadex.idosuser.bean.order.OrderDetailBean;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.OrderService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**********************************************************
     *  定义控件变量                                              *
     *********************************************************/
    private TextView backTextView, addressTextView, discountTextView, goodsHintTextView, goodsHintLineTextView,
            packagePriceTextView, cookPriceTextView, sendPriceTextView, statusTextView, couponPriceTextView,
                couponTextView, realpayTextView, lineTextView, couponLineTextView, goCookTextView, applyAfterTextView,
                    disPriceTextView;
    /**
     * The distributor and user rows are toggled as a pair by the two success callbacks, so after
     * either callback has run only one of them is visible; the other-price row is hidden only in
     * the distributor layout.
     */
    private LinearLayout discountLinearlayout, otherLinearLayout, couponLinearLayout, distributorLinearLayout, userLinearLayout;
    /**
     * Each order-detail request puts this view into its loading state, and that request's
     * callbacks move it to content, empty, error or no-network.
     */
    private XLoadingView xLoadingView;
    private ListView listView;

    /**********************************************************
     *  定义数据变量                                              *
     *********************************************************/
    private String order_id, cart_id, station_id, station_name, send_time;
    private int discount, couponId = 0,  type;
    private double cookPrice = 0.00, packagePrice = 0.00, addPrice = 0.00, totalPrice;
    private List<GoodsInfoBean> scanBuyList;
    private List<ReserveGoodsTotalBean> reserveList;
    /*********************************************************
     * 重写基本方法
     *********************************************************/
    @Override
    protected View initView() {
        // The view is inflated without a parent and every lookup below searches this root, so each
        // id must belong to activity_order_detail.
        View view = View.inflate(getPageContext(), R.layout.activity_order_detail, null);
        backTextView = getViewByID(view, R.id.tv_order_detail_back);
        addressTextView = getViewByID(view, R.id.tv_order_detail_address);
        discountTextView = getViewByID(view, R.id.tv_order_detail_dicount);
        packagePriceTextView = getViewByID(view, R.id.tv_order_detail_package_price);
        cookPriceTextView = getViewByID(view, R.id.tv_order_detail_cook_price);
        sendPriceTextView = getViewByID(view, R.id.tv_order_detail_send_price);
        couponTextView = getViewByID(view, R.id.tv_order_detail_coupon);
        realpayTextView = getViewByID(view, R.id.tv_order_detail_real_pay);
        couponPriceTextView = getViewByID(view, R.id.tv_order_detail_coupon_price);
        goCookTextView = getViewByID(view, R.id.tv_order_detail_go_cook);
        lineTextView = getViewByID(view, R.id.tv_order_detail_line);
        applyAfterTextView = getViewByID(view, R.id.tv_order_detail_apply_after);
        listView = getViewByID(view, R.id.lv_order_detail_goods_list);
        discountLinearlayout = getViewByID(view, R.id.ll_order_detail_discount);
        couponLinearLayout = getViewByID(view, R.id.ll_order_detail_coupon);
        statusTextView = getViewByID(view, R.id.tv_order_detail_status);
        xLoadingView = getViewByID(view, R.id.xlv_order_detail);
        couponLineTextView = getViewByID(view, R.id.tv_order_detail_coupon_line);
        goodsHintTextView = getViewByID(view, R.id.tv_order_detail_goods_hint);
        goodsHintLineTextView = getViewByID(view, R.id.tv_order_detail_goods_hint_line);
        distributorLinearLayout = getViewByID(view, R.id.ll_order_detail_distributor);
        otherLinearLayout = getViewByID(view, R.id.ll_order_detail_other_price);
        userLinearLayout = getViewByID(view, R.id.ll_order_detail_user);
        disPriceTextView = getViewByID(view, R.id.tv_order_detail_distributor_price);
        return view;
    }

    /**
     * Relies on the views bound in initView, since it hides the coupon row and its line and sets
     * up the list view. A missing type extra defaults to 0 and takes the user-order path; type 1
     * or 2 hides the coupon row and line before the distributor request starts, so they stay
     * hidden while it loads.
     */
    @Override
    protected void initValues() {
        order_id = getIntent().getStringExtra("order_id");
        type = getIntent().getIntExtra("type", 0);
        if (1 == type || 2 == type) {
            couponLinearLayout.setVisibility(View.GONE);
            couponLineTextView.setVisibility(View.GONE);
            getDistributorOrderDetail();
        } else {
            getOrderDetail();
        }
        // Removes list dividers now, and both success callbacks repeat this after binding their
        // adapter.
        listView.setDividerHeight(0);
    }

    /**
     * The same listener serves three views, and onClick tells them apart by view id.
     */
    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        applyAfterTextView.setOnClickListener(this);
        goCookTextView.setOnClickListener(this);
    }

    /**
     * Only the back view has a case, which finishes the activity; clicks from the apply-after and
     * go-cook views reach the default branch and do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_detail_back:
                finish();
                break;
            default:
                break;
        }
    }

    /*********************************************************
     * 自定义方法
     *********************************************************/
    /**
     * 获取订单详情
     */
    private void getOrderDetail() {
        // The loading state stays until one of the three callbacks below replaces it.
        xLoadingView.showLoading();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id", order_id);
        paramMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The sign is taken while the map holds only order_id and user_id; tamptime and
        // access_token are put in after that call, and the request itself passes every value as a
        // separate argument.
        String sign = EncryptUtils.paramEncrypt(getPageContext(), paramMap);
        paramMap.put("tamptime", TimeUtils.getNowMills() / 1000);
        paramMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // The timestamp is sent in seconds, milliseconds divided by 1000, as a string; the call
        // runs on the IO scheduler and its callbacks arrive on the Android main thread, so they
        // can touch views directly.
        ApiNew.getInstance().create(OrderService.class).getOrderDetail(order_id, "5", "18",
                UserInfoUtils.getUserID(getPageContext()), (TimeUtils.getNowMills() / 1000) + "",
                UserInfoUtils.getAccessToken(getPageContext()), sign).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> t) {
                        // Switches to the user layout: content shown, distributor row hidden, user
                        // row visible.
                        xLoadingView.showContent();
                        distributorLinearLayout.setVisibility(View.GONE);
                        userLinearLayout.setVisibility(View.VISIBLE);
                        // The generic responsedata is turned back into JSON and parsed as
                        // OrderDetailBean, so the response field names must match that bean.
                        OrderDetailBean bean = GsonUtils.fromJson(GsonUtils.toJson(t.getData().getResponsedata()), OrderDetailBean.class);
                        for (int i = 0; i < bean.getGoodsdetails().size(); i++) {
                            bean.getGoodsdetails().get(i).getAmount();
                        }
                        // fee_total is passed to fenToYuan as a fen string for display.
                        realpayTextView.setText("￥" + CommonUtils.fenToYuan(bean.getFee_total() + ""));
                        // created_at is in seconds, and multiplying by 1000L as a long gives
                        // milliseconds for the formatter; the address line shows the creation time
                        // followed by the station name.
                        long millis = bean.getCreated_at() * 1000L;
                        addressTextView.setText(TimeUtils.millis2String(millis, new SimpleDateFormat("yyyy-MM-dd HH:mm")) + " " + bean.getStation_name());
                        couponTextView.setText(bean.getCoupon_name());
                        // discount is an integer out of 100 shown in tenths with the 折 suffix, so
                        // 85 becomes 8.5折; the value 100 hides the discount row and its line
                        // below.
                        discountTextView.setText(((float) bean.getDiscount() / 10) + "折");
                        // Passes mode 1 with the user-order goods list; the distributor path uses
                        // the same adapter class with mode 2.
                        OrderDetailGoodsListAdapter adapter = new OrderDetailGoodsListAdapter(getPageContext(), bean.getGoodsdetails(),1);
                        listView.setAdapter(adapter);
                        listView.setDividerHeight(0);
                        if(100 == bean.getDiscount()){
                            discountLinearlayout.setVisibility(View.GONE);
                            lineTextView.setVisibility(View.GONE);
                        }else{
                            discountLinearlayout.setVisibility(View.VISIBLE);
                            lineTextView.setVisibility(View.VISIBLE);
                        }
                        // Status ids 1 to 5 map to the unpaid, paid, cancelled, timed-out and
                        // refunded labels; any other id leaves the status text as it was.
                        switch (bean.getStatus_id()) {
                            case 1:
                                statusTextView.setText("未支付");
                                break;
                            case 2:
                                statusTextView.setText("支付已完成");
                                break;
                            case 3:
                                statusTextView.setText("已取消");
                                break;
                            case 4:
                                statusTextView.setText("已超时");
                                break;
                            case 5:
                                statusTextView.setText("已退单");
                                break;
                            default:
                                break;
                        }
                        // Only status 2 shows the apply-after and go-cook views; for any other
                        // status they become INVISIBLE, which keeps their space in the layout.
                        if(2 == bean.getStatus_id()){
                            //已支付，申请售后
                            applyAfterTextView.setVisibility(View.VISIBLE);
                            goCookTextView.setVisibility(View.VISIBLE);
                        }else{
                            applyAfterTextView.setVisibility(View.INVISIBLE);
                            goCookTextView.setVisibility(View.INVISIBLE);
                        }
                        // For type 3 the hint names the day after creation: TimeUtils.getString
                        // shifts the creation millis by one DAY, formats the result as month and
                        // day, and the 11:00 delivery time is appended.
                        if(3 == bean.getType_id()){
                            goodsHintTextView.setVisibility(View.VISIBLE);
                            goodsHintLineTextView.setVisibility(View.VISIBLE);
                            String tomorrow = TimeUtils.getString(bean.getCreated_at() * 1000L, new SimpleDateFormat("MM月dd日"), 1, TimeConstants.DAY);
                            goodsHintTextView.setText("以上餐品预计" + tomorrow + "11:00送达");
                        }else{
                            goodsHintTextView.setVisibility(View.GONE);
                            goodsHintLineTextView.setVisibility(View.GONE);
                        }
                        double packagePrice = 0 , cookPrice = 0, sendPrice  = 0;
                        for(int i  =  0 ; i < bean.getGoodsdetails().size(); i ++){
                            if(0 != bean.getGoodsdetails().get(i).getCookingclass_id()){
                                cookPrice = bean.getFee_cook();
                                int cookAmount = bean.getGoodsdetails().get(i).getAmount();
                            }
                            sendPrice = bean.getFee_delivery();
                            int cookAmount = bean.getGoodsdetails().get(i).getAmount();
                        }
                        // Each fee is divided by 100 as a double and printed with two decimals, so
                        // a fee_cook of 350 gives 3.5 and shows as ￥3.50; these three assignments
                        // set the values that are displayed.
                        cookPrice = (double) bean.getFee_cook() / 100;
                        sendPrice = (double) bean.getFee_delivery() / 100;
                        packagePrice = (double) bean.getFee_packing() / 100;
                        cookPriceTextView.setText("￥" + String.format("%.2f", cookPrice));
                        sendPriceTextView.setText("￥" + String.format("%.2f", sendPrice));
                        packagePriceTextView.setText("￥" + String.format("%.2f", packagePrice));
                        // The reduction goes through fenToYuan as a string, like fee_total, not
                        // through the divide-by-100 formatting above.
                        couponPriceTextView.setText("￥" + CommonUtils.fenToYuan(bean.getFee_reduction() + ""));
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> t, int resultCode) {
                        super.onFail(t, resultCode);
                        // The base handling in super runs first; result code 800 then shows the
                        // empty view and any other failure code shows the error view.
                        if (800 == resultCode) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // A true result from isNetworkError shows the no-network view, and any
                        // other throwable shows the generic error.
                        if (NetWorkUtils.isNetworkError(throwable)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    /**
     * 获取经销商订单详情
     */
    private void getDistributorOrderDetail() {
        xLoadingView.showLoading();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The distributor request signs the same Intent id under the key distributororder_id, and
        // tamptime and access_token are again added only after signing.
        paramMap.put("distributororder_id", order_id);
        paramMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), paramMap);
        paramMap.put("tamptime", TimeUtils.getNowMills() / 1000);
        paramMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // Same version arguments, timestamp and threading as the user-order request, but sent to
        // getDistributorOrderDetail.
        ApiNew.getInstance().create(OrderService.class).getDistributorOrderDetail(order_id, "5", "18",
                UserInfoUtils.getUserID(getPageContext()), (TimeUtils.getNowMills() / 1000) + "",
                UserInfoUtils.getAccessToken(getPageContext()), sign).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> t) {
                        // Switches to the distributor layout: the distributor price row shows,
                        // while the user, other-price, discount and coupon rows and both divider
                        // lines end up hidden.
                        distributorLinearLayout.setVisibility(View.VISIBLE);
                        userLinearLayout.setVisibility(View.GONE);
                        discountLinearlayout.setVisibility(View.VISIBLE);
                        otherLinearLayout.setVisibility(View.GONE);
                        discountLinearlayout.setVisibility(View.GONE);
                        couponLinearLayout.setVisibility(View.GONE);
                        lineTextView.setVisibility(View.GONE);
                        couponLineTextView.setVisibility(View.GONE);
                        xLoadingView.showContent();
                        // Parsed the same way as the user path, but into
                        // DistributorOrderDetailBean, whose goods list and distributor name feed
                        // the views.
                        DistributorOrderDetailBean bean = GsonUtils.fromJson(GsonUtils.toJson(t.getData().getResponsedata()), DistributorOrderDetailBean.class);
                        long millis = bean.getCreated_at() * 1000L;
                        addressTextView.setText(TimeUtils.millis2String(millis, new SimpleDateFormat("yyyy-MM-dd HH:mm")) + " " + bean.getDistributor_name());
                        // Only the distributor total is shown, converted through fenToYuan; the
                        // separate fee rows stay hidden inside otherLinearLayout.
                        disPriceTextView.setText("￥" + CommonUtils.fenToYuan(bean.getFee_total() + ""));
                        // Same status labels as the user path, but here status 2 also reveals
                        // apply-after; other statuses leave its visibility untouched.
                        switch (bean.getStatus_id()) {
                            case 1:
                                statusTextView.setText("未支付");
                                break;
                            case 2:
                                statusTextView.setText("支付已完成");
                                applyAfterTextView.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                statusTextView.setText("已取消");
                                break;
                            case 4:
                                statusTextView.setText("已超时");
                                break;
                            case 5:
                                statusTextView.setText("已退单");
                                break;
                            default:
                                break;
                        }
                        // Passes mode 2 and the distributor goods list to the same adapter class
                        // used with mode 1 above.
                        OrderDetailGoodsListAdapter adapter = new OrderDetailGoodsListAdapter(getPageContext(), bean.getGoods(),2);
                        listView.setAdapter(adapter);
                        listView.setDividerHeight(0);
                        // Type 3 gets the same next-day 11:00 delivery hint as the user path.
                        if(3 == bean.getType_id()){
                            goodsHintTextView.setVisibility(View.VISIBLE);
                            goodsHintLineTextView.setVisibility(View.VISIBLE);
                            String tomorrow = TimeUtils.getString(bean.getCreated_at() * 1000L, new SimpleDateFormat("MM月dd日"), 1, TimeConstants.DAY);
                            goodsHintTextView.setText("以上餐品预计" + tomorrow + "11:00送达");
                        }else{
                            goodsHintTextView.setVisibility(View.GONE);
                            goodsHintLineTextView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> t, int resultCode) {
                        super.onFail(t, resultCode);
                        // Failure handling mirrors the user-order request: code 800 shows the
                        // empty view, any other code the error view, and onError picks between
                        // no-network and error.
                        if (800 == resultCode) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (NetWorkUtils.isNetworkError(throwable)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    /**
     * 获取第三方售后电话
     */
    private void getAfterSalePhone() {
        // Only user_id goes into the signed map, so no order id takes part in this request.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), paramMap);
        ApiNew.getInstance().create(OrderService.class).getThirdAfterSalePhone("5", "18",
                UserInfoUtils.getUserID(getPageContext()), (TimeUtils.getNowMills() / 1000) + "",
                UserInfoUtils.getAccessToken(getPageContext()), sign).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> t) {
                        // The same bean is captured by the dialog message and the dial listener,
                        // so both use one phone value.
                        AfterSalePhoneBean bean = GsonUtils.fromJson(GsonUtils.toJson(t.getData().getResponsedata()), AfterSalePhoneBean.class);
                        // Shows a two-button hint window on the base top layout with an empty
                        // title; the first listener only dismisses it, and the second dismisses it
                        // and then dials the number.
                        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                                "", "售后电话：" + bean.getPhone(), getString(R.string.base_cancel),
                                "立即拨打", new PBBaseWindowListener() {
                                    @Override
                                    public void onClick(PopupWindow window, View view) {
                                        window.dismiss();
                                    }
                                }, new PBBaseWindowListener() {
                                    @Override
                                    public void onClick(PopupWindow window, View view) {
                                        window.dismiss();
                                        // PhoneUtils.dial opens the dialer with the number filled
                                        // in, so the user still confirms the call there.
                                        PhoneUtils.dial(bean.getPhone());
                                    }
                                });
                    }
                });
    }
}
