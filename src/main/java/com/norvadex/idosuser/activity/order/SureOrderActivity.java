/*
 * Shows the order-confirmation screen and submits the order. initValues reads the cart bean, goods
 * list and totals from the launching intent. It sums packaging and cooking fees, applies the
 * stored discount and writes the payable amount into realpayTextView. A coupon picked in
 * CouponListActivity comes back through onActivityResult, which rewrites that same text.
 * scanBuyGoPay or reserveGoPay then reads the text back as the amount to send. When the server
 * accepts the order, PayActivity opens and this screen closes.
 */
package com.norvadex.idosuser.activity.order;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.pay.PayActivity;
import com.norvadex.idosuser.activity.usercenter.CouponListActivity;
import com.norvadex.idosuser.adapter.order.SureOrderReserveGoodsListAdapter;
import com.norvadex.idosuser.adapter.order.SureOrderScanBuyGoodsListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.PBTimeUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.buy.AddOrderBean;
import com.norvadex.idosuser.bean.buy.GoodsInfoBean;
import com.norvadex.idosuser.bean.buy.MatchCartBean;
import com.norvadex.idosuser.bean.buy.ReserveGoodsTotalBean;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.utils.UploadErrorMessageUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description : 确认订单页面
 */
public class SureOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Links the coupon-list launch in onClick to the result check in onActivityResult; both must
     * use this value.
     */
    private static final int REQUEST_CODE_CHOOSE_COUPON = 10;

    private TextView backTextView;
    private TextView timeTextView;
    private TextView addressTextView;
    private TextView discountTextView;
    private TextView packagePriceTextView;
    private TextView cookPriceTextView;
    private TextView sendPriceTextView;
    private TextView couponTextView;
    private TextView realpayTextView;
    private TextView couponPriceTextView;
    private TextView goPayTextView;
    private TextView lineTextView;

    private ListView listView;

    private List<GoodsInfoBean> scanBuyList;
    private List<ReserveGoodsTotalBean> reserveList;
    private MatchCartBean matchCartBean;
    /**
     * Set from the "type" extra, defaulting to 1. The value 1 selects the scan-buy path, which
     * uses scanBuyList, its adapter and addOrder. Any other value selects the reserve path, which
     * uses reserveList and reserveAddOrder.
     */
    private int type;
    private String station_name;
    private String station_id;
    private String send_time;
    /**
     * Percentage of full price from SharedPreferences, e.g. 85. It is assigned only when the
     * stored value is not 100, so it stays 0 otherwise, and onActivityResult treats 0 as no
     * discount.
     */
    private int discount;

    //打包费
    private double packagePrice;
    //烹饪费
    private double cookPrice;
    //满减金额
    private double addPrice;
    //配送费
    private double deliveryPrice;

    private LinearLayout discountLinearlayout;
    private LinearLayout couponLinearLayout;

    /**
     * Sent as usercoupon_id; it stays "0" until a coupon result supplies an "id" extra.
     */
    private String couponId = "0";
    private String cart_id;
    /**
     * Goods total in yuan, parsed from the "price" extra with the ￥ sign removed.
     */
    private double totalPrice;
    private TextView totalPriceTextView;

    /**
     * Inflates the layout and binds every view field that initValues, initListeners and the result
     * handler later touch.
     */
    @Override
    protected View initView() {

        View view = View.inflate(getPageContext(), R.layout.activity_sure_order,null);

        backTextView = getViewByID(view,R.id.tv_sure_order_back);
        timeTextView = getViewByID(view,R.id.tv_sure_order_time);
        addressTextView = getViewByID(view,R.id.tv_sure_order_address);
        discountTextView = getViewByID(view,R.id.tv_sure_order_dicount);
        packagePriceTextView = getViewByID(view,R.id.tv_sure_order_package_price);
        cookPriceTextView = getViewByID(view,R.id.tv_sure_order_cook_price);
        sendPriceTextView = getViewByID(view,R.id.tv_sure_order_send_price);
        couponTextView = getViewByID(view,R.id.tv_sure_order_coupon);
        realpayTextView = getViewByID(view,R.id.tv_sure_order_real_pay);
        couponPriceTextView = getViewByID(view,R.id.tv_sure_order_coupon_price);
        goPayTextView = getViewByID(view,R.id.tv_sure_order_go_pay);
        lineTextView = getViewByID(view,R.id.tv_sure_order_line);

        listView = getViewByID(view,R.id.lv_sure_order_goods_list);

        discountLinearlayout = getViewByID(view,R.id.ll_sure_order_discount);
        couponLinearLayout = getViewByID(view,R.id.ll_sure_order_coupon);

        totalPriceTextView = getViewByID(view,R.id.tv_sure_order_total_price);

        return view;
    }

    /**
     * Fills the screen from the intent and computes the fees and the first payable amount. The
     * "match_cart_bean" and "price" extras must be present, because their getters and replace are
     * called on them without a null check.
     */
    @Override
    protected void initValues() {

        listView.setDividerHeight(0);

        Intent intent = getIntent();
        matchCartBean = (MatchCartBean) intent.getSerializableExtra("match_cart_bean");

        //烹饪费单价
        double price_cooking = TurnsUtils.getDouble(matchCartBean.getFee_cook(),0)/100;
        //配送费
        double delivery_fee = TurnsUtils.getDouble(matchCartBean.getFee_delivery(),0)/100;

        // The cooking fee is rebuilt per item below, while the delivery fee is one flat amount per
        // order.
        cookPrice = 0;
        deliveryPrice = delivery_fee;
        //进入类型：立即购买、预定购买
        type = intent.getIntExtra("type",1);
        //购物车ID
        cart_id = getIntent().getStringExtra("cart_id");
        //站点名称
        station_name = getIntent().getStringExtra("station_name");
        send_time = getIntent().getStringExtra("send_time");
        //站点ID
        station_id = getIntent().getStringExtra("station_id");
        String price = getIntent().getStringExtra("price");
        // For example, "￥12.50" becomes 12.5; the original string, sign included, is shown
        // unchanged in the total row.
        totalPrice = TurnsUtils.getDouble(price.replace("￥",""),0);

        addressTextView.setText(station_name);
        timeTextView.setText(send_time);
        totalPriceTextView.setText(price);

        addPrice = 0;

        // The address row is hidden on both paths, even though its text was just set.
        addressTextView.setVisibility(View.GONE);

        if(1 == type){

          // The scan-buy list is counted by getAmount, while the reserve list below is counted by
          // getCount.
          scanBuyList = (List<GoodsInfoBean>) intent.getSerializableExtra("list");

            //打包费
            for (int i = 0; i <scanBuyList.size() ; i++) {

                // Each item adds its quantity times its per-unit packing price over 100; two items
                // with price_packing 50 add 1.00.
                packagePrice = packagePrice + scanBuyList.get(i).getAmount()
                        * ArithmeticUtils.div(scanBuyList.get(i).getPrice_packing(),100);

                //烹饪费
                //没有选择烹饪类型
                if(scanBuyList.get(i).getCookingclass_id() == 0){

                }else{
                    cookPrice = cookPrice + scanBuyList.get(i).getAmount() * price_cooking;
                }
            }

            // The delivery time row is hidden only for scan-buy; the reserve path keeps it
            // visible.
            timeTextView.setVisibility(View.GONE);

            SureOrderScanBuyGoodsListAdapter adapter = new SureOrderScanBuyGoodsListAdapter(getPageContext(),scanBuyList);
            listView.setAdapter(adapter);

        }else{

            reserveList = (List<ReserveGoodsTotalBean>) intent.getSerializableExtra("list");

            SureOrderReserveGoodsListAdapter adapter = new SureOrderReserveGoodsListAdapter(getPageContext(),reserveList);
            listView.setAdapter(adapter);

            //打包费
            for (int i = 0; i <reserveList.size() ; i++) {

                packagePrice = packagePrice + reserveList.get(i).getCount()
                        * ArithmeticUtils.div(reserveList.get(i).getPrice_packing(),100);

                //烹饪费
                //没有选择烹饪类型
                if(reserveList.get(i).getCookingclass_id() == 0){

                }else{
                    cookPrice = cookPrice + reserveList.get(i).getCount() * price_cooking;
                }
            }

        }

        // A stored value of 100 means full price, so the discount row and its divider are hidden.
        // A missing or non-numeric value counts as 100 too.
        if(100 == (TurnsUtils.getInt(SPUtils.getInstance().getString("discount"),100))){
            discountLinearlayout.setVisibility(View.GONE);
            lineTextView.setVisibility(View.GONE);
            // At full price, the reduction row shows addPrice, which is 0 here, and the payable is
            // goods plus cooking, delivery and packaging.
            couponPriceTextView.setText("￥" + String.format("%.2f",addPrice));
            realpayTextView.setText("￥" + String.format("%.2f",totalPrice+cookPrice+deliveryPrice+packagePrice));
        }else{
            // Read again with a default of 0, so this branch keeps whatever numeric value was
            // stored.
            discount = TurnsUtils.getInt(SPUtils.getInstance().getString("discount"),0);
            // For example, a stored 85 is shown as "8.5折".
            discountTextView.setText(discount/10.0f + "折");
            discountLinearlayout.setVisibility(View.VISIBLE);
            lineTextView.setVisibility(View.VISIBLE);

            // The amount taken off is rounded up to the next cent. For 19.99 at 85, 19.99 × 15 =
            // 299.85, the ceiling is 300, so 3.00 comes off and the goods part of the payable is
            // 16.99.
            double discount_price = Math.ceil(ArithmeticUtils.mul(totalPrice, 100 - discount))/100;

            couponPriceTextView.setText("￥" + String.format("%.2f",discount_price + addPrice));
            realpayTextView.setText("￥" + String.format("%.2f",totalPrice - discount_price + cookPrice+deliveryPrice+packagePrice));
        }

        packagePriceTextView.setText("￥" + String.format("%.2f",packagePrice));
        cookPriceTextView.setText("￥" + String.format("%.2f",cookPrice));

        // A zero delivery fee shows the "暂免" label instead of ￥0.00.
        if(0.0 == deliveryPrice){
            sendPriceTextView.setText("暂免");
        }else{
            sendPriceTextView.setText("￥" + String.format("%.2f",deliveryPrice));
        }

    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        // Repeated taps within 900 ms on these two views reach onClick once, so an order is not
        // submitted twice and the coupon list does not open twice.
        ClickUtils.applySingleDebouncing(goPayTextView, 900, this);
        ClickUtils.applySingleDebouncing(couponLinearLayout, 900, this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            //返回
            case R.id.tv_sure_order_back:
                finish();
                break;
            case R.id.tv_sure_order_go_pay:
                // Scan-buy and reserve orders go to different endpoints with different fields,
                // chosen by the same type set in initValues.
                if(1 == type){
                    scanBuyGoPay();
                }else{
                    reserveGoPay();
                }
                break;
            case R.id.ll_sure_order_coupon:
                //选择优惠券
                Intent intent = new Intent(getPageContext(),CouponListActivity.class);
                // The coupon list receives the station, choose mode, current goods list and goods
                // total. Only the reserve path also sends choose_type.
                intent.putExtra("station_id",station_id);
                //1--选择
                intent.putExtra("is_choose",1);

                //扫码购
                if(1 == type){
                    intent.putExtra("list", (Serializable) scanBuyList);
                }else{
                    intent.putExtra("list", (Serializable) reserveList);

                    intent.putExtra("choose_type",1);

                }

                intent.putExtra("goods_price",totalPrice);
                startActivityForResult(intent,REQUEST_CODE_CHOOSE_COUPON);

                break;
        }
    }

    //选择优惠券
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything other than an OK result for this request code with non-null data leaves the
        // existing amounts and couponId unchanged.
        if(RESULT_OK == resultCode){
            if(requestCode == REQUEST_CODE_CHOOSE_COUPON){

                if(data != null){
                    double coupon = data.getDoubleExtra("coupon",0);
                    // real_pay is the goods amount after the coupon, as computed by the coupon
                    // screen; the fees here are added on top of it.
                    double real_pay = data.getDoubleExtra("real_pay",0);
                    String coupon_name = data.getStringExtra("coupon_name");
                    Log.i("zxk","===================" + coupon_name + "==" + real_pay);
                    couponId = data.getStringExtra("id");
                    // couponId is replaced with the "id" extra before the amounts are
                    // recalculated, so the next submit sends the chosen coupon.
                    couponTextView.setText(coupon_name);

                    //没有优惠券
                    if(0.0 == real_pay){
                        // When real_pay and all fees add up to zero, the payable is set to ￥0.01
                        // and the reduction becomes totalPrice minus 0.01, so the submitted
                        // fee_total is 1.0 rather than 0.
                        if(0.0 == (real_pay+cookPrice+deliveryPrice+packagePrice)){
                            realpayTextView.setText("￥0.01");
                            couponPriceTextView.setText("￥" + String.format("%.2f",(totalPrice-0.01)));
                        }else{
                            realpayTextView.setText("￥" + String.format("%.2f",(real_pay+cookPrice+deliveryPrice+packagePrice)));
                            couponPriceTextView.setText("￥" + String.format("%.2f",(totalPrice-real_pay)));
                        }
                    }else{

                        //没有折扣
                        if(0 == discount){
                            realpayTextView.setText("￥" + String.format("%.2f",(real_pay+cookPrice+deliveryPrice+packagePrice)));
                            couponPriceTextView.setText("￥" + String.format("%.2f",(totalPrice-real_pay)));
                        }else{
                            // The discount applies after the coupon, rounded up in the same way.
                            // real_pay 15.00 at 80 gives 15 × 20 = 300, so 3.00 comes off, the
                            // goods pay 12.00, and the reduction row shows totalPrice − 12.00.
                            double discount_price = real_pay - Math.ceil(ArithmeticUtils.mul(real_pay, 100-discount))/100;
                            realpayTextView.setText("￥" + String.format("%.2f",(discount_price+cookPrice+deliveryPrice+packagePrice)));
                            couponPriceTextView.setText("￥" + String.format("%.2f",(totalPrice-discount_price)));
                        }
                    }
                }
            }
        }
    }

    //扫码购支付
    private void scanBuyGoPay() {

        Map parmas = new HashMap();

        // The amount sent is read back from the payable text on screen, so it always matches what
        // initValues or onActivityResult last displayed. Multiplying by 100 turns yuan into cents.
        double fee_total = TurnsUtils.getDouble(realpayTextView.getText().toString().trim().replace("￥",""),0)*100;
        //实付:单位：分
       fee_total = new BigDecimal(fee_total).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
       parmas.put("fee_total", fee_total + "");

       //购物车ID
       parmas.put("cart_id", cart_id);
       //优惠券ID
       parmas.put("usercoupon_id", couponId);

        parmas.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        // tamptime (seconds) and access_token are put into the map returned by addEncodeString
        // after that call runs. The same finalMap is both sent and logged on failure.
        final Map finalMap = EncryptUtils.addEncodeString(getPageContext(), parmas);

        finalMap.put("tamptime",TimeUtils.getNowMills()/1000);
        finalMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        // The request runs on a new thread and is bound to the activity lifecycle; callbacks
        // arrive on the main thread, where they start activities and touch views.
        ApiNew.getInstance()
                .create(BuyService.class)
                .addOrder(EncryptUtils.getUnencryptRequest(new JSONObject(finalMap).toString()))
                .subscribeOn(Schedulers.newThread())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(SureOrderActivity.this) {

                               @Override
                               public void onSuccess(BasicResponse<BaseResultBean> response) {

                                   BaseResultBean baseResultBean = response.getData();

                                   GsonBuilder gsonb = new GsonBuilder();
                                   gsonb.enableComplexMapKeySerialization();
                                   gsonb.create();
                                   TypeToken<AddOrderBean> addOrderTypeToke = new TypeToken<AddOrderBean>() {
                                   };
                                   Type addOrderType = addOrderTypeToke.getType();
                                   // The response data is turned back into JSON and parsed into
                                   // AddOrderBean so its fields can be read.
                                   AddOrderBean addOrderBean = GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()), AddOrderBean.class);

                                   BigDecimal timeoutAt = new BigDecimal(addOrderBean.getTimeout_at());

                                   // PayActivity gets the server's order id and price, type 3, the
                                   // timeout, and the "doscodes" extra passed through from this
                                   // screen's intent. finish() then removes this screen from the
                                   // back stack.
                                   Intent intent = new Intent(getPageContext(), PayActivity.class);
                                   intent.putExtra("order_id", addOrderBean.getOrder_id());
                                   intent.putExtra("price", addOrderBean.getOrder_price());
                                   intent.putExtra("type", 3);
                                   intent.putExtra("timeout_at", "" + addOrderBean.getTimeout_at());
                                   intent.putExtra("doscodes", getIntent().getStringExtra("doscodes"));
                                   startActivity(intent);
                                   finish();
                               }

                               @Override
                               public void onFail(BasicResponse<BaseResultBean> response, int code) {
                                   // The base observer's failure handling runs first. Then
                                   // response code "1002" uploads the exact request map together
                                   // with the server's response data under category "4".
                                   super.onFail(response, code);

                                   BaseResultBean baseResultBean = response.getData();
                                   //价格错误

                                   if ("1002".equals(baseResultBean.getResponsecode())) {

                                       String logInfo = "金额不匹配\n" + (new JSONObject(finalMap)).toString() + "\n" + baseResultBean.getResponsedata().toString();

                                       UploadErrorMessageUtils.upLoadErrorMessage(getPageContext(), "4", logInfo);
                                   }
                               }
                           }
                );

    }


    //预定支付
    private void reserveGoPay() {

        Map parmas = new HashMap();

        // The amount is read from the payable text on screen and converted to cents with the same
        // rounding as scanBuyGoPay.
        double fee_total = TurnsUtils.getDouble(realpayTextView.getText().toString().trim().replace("￥",""),0)*100;
        //实付:单位：分
       fee_total = new BigDecimal(fee_total).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
       parmas.put("fee_total", fee_total + "");

       //购物车ID
       parmas.put("cart_id", cart_id);
       //优惠券ID
       parmas.put("usercoupon_id", couponId);

        // Reserve orders also send date_delivery: the value of getMillisNextEarlyMorning,
        // converted from milliseconds to whole seconds.
        parmas.put("date_delivery", (PBTimeUtils.getMillisNextEarlyMorning() / 1000) + "");

        parmas.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        final Map finalMap = EncryptUtils.addEncodeString(getPageContext(), parmas);

        finalMap.put("tamptime",TimeUtils.getNowMills()/1000);
        finalMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        // The call chain matches scanBuyGoPay except that it uses reserveAddOrder.
        ApiNew.getInstance()
                .create(BuyService.class)
                .reserveAddOrder(EncryptUtils.getUnencryptRequest(new JSONObject(finalMap).toString()))
                .subscribeOn(Schedulers.newThread())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(SureOrderActivity.this) {

                               @Override
                               public void onSuccess(BasicResponse<BaseResultBean> response) {

                                   BaseResultBean baseResultBean = response.getData();

                                   AddOrderBean addOrderBean = GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()), AddOrderBean.class);

                                   BigDecimal timeoutAt = new BigDecimal(addOrderBean.getTimeout_at());

                                   // Unlike the scan-buy path, this PayActivity launch passes no
                                   // type or doscodes extras.
                                   Intent intent = new Intent(getPageContext(), PayActivity.class);
                                   intent.putExtra("order_id", addOrderBean.getOrder_id());
                                   intent.putExtra("price", addOrderBean.getOrder_price());
                                   intent.putExtra("timeout_at", "" + addOrderBean.getTimeout_at());
                                   startActivity(intent);
                                   finish();
                               }

                               @Override
                               public void onFail(BasicResponse<BaseResultBean> response, int code) {
                                   // Failure handling is the same as for scan-buy: base handling
                                   // first, then an upload of the request and response when the
                                   // code is "1002".
                                   super.onFail(response, code);

                                   BaseResultBean baseResultBean = response.getData();
                                   //价格错误

                                   if ("1002".equals(baseResultBean.getResponsecode())) {

                                       String logInfo = "金额不匹配\n" + (new JSONObject(finalMap)).toString() + "\n" + baseResultBean.getResponsedata().toString();

                                       UploadErrorMessageUtils.upLoadErrorMessage(getPageContext(), "4", logInfo);
                                   }
                               }
                           }
                );

    }

}
