/*
 * Lets a user pick quantities of a distributor's goods, shows a discounted total, and places an
 * order that is handed to the payment screen. Control runs from initValues to getDistributorMoney,
 * which fills the balance and delivery date and then calls getGoodsList; that fills list and the
 * adapter. Adapter callbacks reach onAdapterClick, which changes per-item amounts and recomputes
 * the total with countTotalPrice. goPay rebuilds the same total from list and
 * distributorMoneyBean, posts the order and opens PayActivity. Both loads read the distributor id
 * stored in SPUtils and report failures through the XLoadingView.
 */
package com.norvadex.idosuser.activity.buy;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.pay.PayActivity;
import com.norvadex.idosuser.adapter.buy.DistributorDongxianGoodsListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.distributor.DistributorDongXianGoodsListBean;
import com.norvadex.idosuser.bean.distributor.DistributorMoneyBean;
import com.norvadex.idosuser.bean.distributor.DistributorOrderBean;
import com.norvadex.idosuser.imp.AdapterClickImp;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and pay buttons and as the adapter's
 * AdapterClickImp, so item plus/minus taps come back to onAdapterClick with the row position.
 */
public class DistributorReserveDongxianActivity extends BaseActivity implements View.OnClickListener, AdapterClickImp {
    private TextView backTextView;
    private TextView nameTextView;
    private TextView timeTextView;
    private TextView totalPriceTextView;
    private TextView goPayTextView;
    private ListView listView;
    private XLoadingView xLoadingView;
    /**
     * Created anew on each successful goods load and bound to the ListView there.
     */
    private DistributorDongxianGoodsListAdapter adapter;
    /**
     * Stays null until getGoodsList succeeds; goPay checks for that, and the item amounts in it
     * are the cart state that both total calculations read.
     */
    private List<DistributorDongXianGoodsListBean> list;
    private CommonDialogUtils commonDialogUtils;
    /**
     * Set by getDistributorMoney; its discount drives both totals and its delivery date and
     * balance go into the order and the pay screen.
     */
    private DistributorMoneyBean distributorMoneyBean;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_distributor_dongxian, null);
        backTextView = getViewByID(view, R.id.tv_distributor_dongxian_back);
        nameTextView = getViewByID(view, R.id.tv_distributor_dongxian_distributor_name);
        timeTextView = getViewByID(view, R.id.tv_distributor_dongxian_time);
        totalPriceTextView = getViewByID(view, R.id.tv_distributor_dongxian_total_price);
        goPayTextView = getViewByID(view, R.id.tv_distributor_dongxian_go_pay);
        listView = getViewByID(view, R.id.lv_distributor_dongxian);
        xLoadingView = getViewByID(view, R.id.xlv_distributor_dongxian);
        return view;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);
        xLoadingView.showContent();
        commonDialogUtils = new CommonDialogUtils();
        // Starts the load chain; the goods list is requested only after the balance call succeeds,
        // so the discount is present before any item can be changed.
        getDistributorMoney();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        goPayTextView.setOnClickListener(this);

        // Retry restarts from the balance call, which reloads both the balance and the goods.
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDistributorMoney();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_distributor_dongxian_back:
                finish();
                break;
            case R.id.tv_distributor_dongxian_go_pay:
                goPay();
                break;
        }
    }

    /**
     * Keeps each item's amount within 0 to 999 and refreshes the list and the total after every
     * accepted change.
     */
    @Override
    public void onAdapterClick(int position, View view) {
        switch (view.getId()) {
            case R.id.tv_item_reserve_goods_list_add:
                // An amount already at 999 is refused with a hint and the total is left as it was.
                if (list.get(position).getAmount() >= 999) {
                    BaseTipUtils.showHint("最多购买999份");
                    return;
                }
                list.get(position).setAmount(list.get(position).getAmount() + 1);
                adapter.notifyDataSetChanged();
                countTotalPrice();
                break;
            case R.id.tv_item_reserve_goods_list_loss:
                // At 0 the minus tap is refused, so amounts never go negative.
                if (list.get(position).getAmount() <= 0) {
                    BaseTipUtils.showHint("已经不能再少了");
                    return;
                }
                list.get(position).setAmount(list.get(position).getAmount() - 1);
                adapter.notifyDataSetChanged();
                countTotalPrice();
                break;
        }
    }

    /**
     * Replaces list with the server's goods, which drops any amounts set earlier; the shown total
     * text is not reset here.
     */
    private void getGoodsList() {
        xLoadingView.showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The same id pair goes both as plain arguments and through EncryptUtils.paramEncrypt as
        // paramEncode.
        String paramEncode = EncryptUtils.paramEncrypt(getPageContext(), map);

        ApiNew.getInstance().create(BuyService.class)
                .getDistributorGoodsList(SPUtils.getInstance().getString("distributor_id"),
                        "5",
                        "18",
                        UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "",
                        UserInfoUtils.getAccessToken(getPageContext()), paramEncode)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        xLoadingView.showContent();
                        BaseResultBean baseResultBean = response.getData();

                        // The response data is serialised back to JSON and parsed as a list of
                        // goods beans.
                        list = GsonUtils.fromJson(
                                GsonUtils.toJson(baseResultBean.getResponsedata()),
                                GsonUtils.getListType(DistributorDongXianGoodsListBean.class));
                        adapter = new DistributorDongxianGoodsListAdapter(getPageContext(), list, DistributorReserveDongxianActivity.this);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        // Code 800 shows the empty state; any other failure code shows the error
                        // state.
                        if (800 == code)
                            xLoadingView.showEmpty();
                        else
                            xLoadingView.showError();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network errors get the no-network view so the user can retry; other
                        // throwables show the error view.
                        if (NetWorkUtils.isNetworkError(e)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    /**
     * Shows a blocking progress dialog that each of the three callbacks dismisses before the goods
     * load or the error view.
     */
    private void getDistributorMoney() {
        commonDialogUtils.showProgress(this, "", false);
        Map<String, Object> map = new HashMap<>();
        map.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String paramEncode = EncryptUtils.paramEncrypt(getPageContext(), map);

        ApiNew.getInstance().create(BuyService.class)
                .getDistributorMoney(SPUtils.getInstance().getString("distributor_id"),
                        "5",
                        "18",
                        UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "",
                        UserInfoUtils.getAccessToken(getPageContext()), paramEncode)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();

                        distributorMoneyBean = GsonUtils.fromJson(
                                GsonUtils.toJson(baseResultBean.getResponsedata()),
                                DistributorMoneyBean.class);

                        // Money is parsed with a 0 fallback and divided by 100, so a value of
                        // 123456 shows as ￥1234.56.
                        nameTextView.setText("公司账户余额：￥" + String.format("%.2f", TurnsUtils.getDouble(distributorMoneyBean.getMoney(), 0D) / 100D));
                        // The delivery date is treated as seconds and multiplied by 1000 for
                        // millisecond formatting.
                        timeTextView.setText("预计送达日期：" + TimeUtils.millis2String(distributorMoneyBean.getDeliverydate() * 1000L, new SimpleDateFormat("yyyy-MM-dd")));

                        commonDialogUtils.dismissProgress();
                        // Only reached on success, so a failed balance call never loads the goods.
                        getGoodsList();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        commonDialogUtils.dismissProgress();
                        if (800 == code)
                            xLoadingView.showEmpty();
                        else
                            xLoadingView.showError();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        commonDialogUtils.dismissProgress();
                        if (NetWorkUtils.isNetworkError(e)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    /**
     * Sums amount times price_default for items with a positive amount, applies the discount and
     * floors. Example: amount 2 at price_default 1500 gives 3000; with discount 95 the product is
     * 285000, divided by 100 and floored to 2850, shown as ￥28.50.
     */
    private void countTotalPrice() {
        double doublePrice = 0D;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAmount() > 0) {
                int amount = list.get(i).getAmount();
                list.get(i).getPrice_sale();
                doublePrice += amount * list.get(i).getPrice_default();
            }
        }
        double totalPrice = ArithmeticUtils.mul(doublePrice, distributorMoneyBean.getDiscount());
        // Flooring drops any fraction, so the result is a whole number before it is shown.
        double price = Math.floor(totalPrice/100);
        ArithmeticUtils.sub(doublePrice, price);
        totalPriceTextView.setText("￥" + String.format("%.2f", price / 100));
    }

    /**
     * Builds the goods string and total the same way countTotalPrice does, posts the order, and on
     * success opens PayActivity.
     */
    private void goPay() {
        // Until the balance and the goods have loaded, there is nothing to buy.
        if (null == list) {
            BaseTipUtils.showHint("请选择要购买的商品");
            return;
        }
        // Collects items as "goods_id|amount" joined by commas, for example ids 7 and 9 with
        // amounts 2 and 1 give "7|2,9|1".
        String goodsInfo = "";
        double doublePrice = 0D;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAmount() > 0) {
                int amount = list.get(i).getAmount();
                if (TextUtils.isEmpty(goodsInfo))
                    goodsInfo = list.get(i).getGoods_id() + "|" + amount;
                else
                    goodsInfo = goodsInfo + "," + list.get(i).getGoods_id() + "|" + amount;
                doublePrice += amount * list.get(i).getPrice_default();
            }
        }

        // Same formula as countTotalPrice, so the amount sent matches the one displayed.
        double totalPrice = ArithmeticUtils.mul(doublePrice, distributorMoneyBean.getDiscount());
        double finalTotalPrice = Math.floor(totalPrice/100);

        // An empty string means every amount is 0, so no order is posted.
        if (TextUtils.isEmpty(goodsInfo)) {
            BaseTipUtils.showHint("请选择要购买的商品");
            return ;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        // Sent as the text of a double, so 2850 becomes "2850.0".
        paramsMap.put("fee_total", finalTotalPrice + "");
        paramsMap.put("goodsinfo", goodsInfo);
        paramsMap.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        paramsMap.put("date_delivery", distributorMoneyBean.getDeliverydate());
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        // tamptime and access_token are added after EncryptUtils.addEncodeString returns, so that
        // call never receives them.
        paramsMap = EncryptUtils.addEncodeString(getPageContext(), paramsMap);
        paramsMap.put("tamptime", TimeUtils.getNowMills() / 1000 + "");
        paramsMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        // The whole map is turned into one JSON object and passed through
        // EncryptUtils.getUnencryptRequest as the request body.
        ApiNew.getInstance().create(BuyService.class)
                .addDistributorDongxianOrder(EncryptUtils.
                        getUnencryptRequest(
                                new JSONObject(paramsMap).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        // The floored total is cast to int for the pay screen, so 2850.0 becomes
                        // 2850.
                        int price = (int) finalTotalPrice;
                        DistributorOrderBean orderBean = GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()), DistributorOrderBean.class);
                        Intent intent = new Intent(getPageContext(), PayActivity.class);
                        intent.putExtra("order_id", orderBean.getDistributororder_id());
                        // The timeout is passed as a string, while price and type travel as ints.
                        intent.putExtra("timeout_at", orderBean.getTimeout_at() + "");
                        intent.putExtra("price", price);
                        intent.putExtra("type", 1);
                        // The balance is formatted the same way as on this screen and passed along
                        // as a two-decimal string.
                        intent.putExtra("freeMoney", String.format("%.2f", TurnsUtils.getDouble(distributorMoneyBean.getMoney(), 0D) / 100D));
                        startActivity(intent);
                    }
                });
    }
}
