/*
 * Lists the user's coupons page by page and, depending on the "is_choose" extra, either opens a
 * coupon's detail screen or works out the discount for an order and returns it to the caller.
 * initValues reads the order data and starts the first load. getCouponList fetches the page held
 * in the page field and either replaces or extends list, and the refresh, load-more and retry
 * listeners all call it again. In choose mode, a tapped coupon is checked against its validity
 * window and spend threshold, and coupon, real_pay, coupon_name and id go back through setResult;
 * the "no coupon" view returns the full price instead.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.usercenter.CouponListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.buy.GoodsInfoBean;
import com.norvadex.idosuser.bean.buy.ReserveGoodsTotalBean;
import com.norvadex.idosuser.bean.coupon.CouponListBean;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView noUseTextView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private XLoadingView xLoadingView;

    /**
     * Rows shown by the adapter; each first-page load replaces this with a new list, so handlers
     * must read the field rather than keep their own reference.
     */
    private List<CouponListBean> list = new ArrayList<>();
    private CouponListAdapter adapter;
    /**
     * One-based page of the latest request; load-more raises it and a failed later page lowers it
     * back.
     */
    private int page = 1;

    /**
     * A value of 1 puts the screen in choose mode, where a result goes back to the caller and the
     * "no coupon" view is shown; any other value only browses.
     */
    private int is_choose;
    /**
     * Compared with coupon values divided by 100, so it is held in whole currency units.
     */
    private double goodsPrice;  //商品金额
    private String station_id;  //站点id
    /**
     * Only filled in choose mode, which is also the only mode whose click handler reads it.
     */
    private List<GoodsInfoBean> goodsList;  //商品列表
    /**
     * A value of 1 means the "list" extra holds ReserveGoodsTotalBean rows that initValues
     * converts; otherwise the extra already holds GoodsInfoBean rows.
     */
    private int choose_type=0;
    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_coupon_list, null);
        backTextView = getViewByID(view, R.id.tv_coupon_list_back);
        noUseTextView = getViewByID(view, R.id.tv_coupon_list_no_use);
        refreshLayout = getViewByID(view, R.id.srl_coupon_list);
        listView = getViewByID(view, R.id.lv_coupon_list);
        xLoadingView = getViewByID(view, R.id.xlv_coupon_list);
        return view;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);
        is_choose = getIntent().getIntExtra("is_choose", 0);
        choose_type= getIntent().getIntExtra("choose_type",0);
        goodsPrice = getIntent().getDoubleExtra("goods_price", 0);
        station_id = getIntent().getStringExtra("station_id");
        if (1 == is_choose) {
            if(1==choose_type){
                // Each reserve row becomes a GoodsInfoBean with count as amount and price_default
                // as fee_station, so the price sums below treat both sources alike.
                List<ReserveGoodsTotalBean> l= (List<ReserveGoodsTotalBean>) getIntent().getSerializableExtra("list");
                goodsList=new ArrayList<>();
                for(ReserveGoodsTotalBean b:l){
                    GoodsInfoBean bb=new GoodsInfoBean();
                    bb.setAmount(b.getCount());
                    bb.setGoods_id(b.getGoods_id());
                    bb.setCouponplantype_id(b.getCouponplantype_id());
                    bb.setFee_station(b.getPrice_default());
                    goodsList.add(bb);
                }
            }else{
                goodsList = (List<GoodsInfoBean>) getIntent().getSerializableExtra("list");
            }
            noUseTextView.setVisibility(View.VISIBLE);
            noUseTextView.setText("不使用优惠券");
        } else {
            noUseTextView.setVisibility(View.GONE);
        }
        // The loading view stays up until the first response switches it to content, empty, error
        // or no-network.
        xLoadingView.showLoading();
        getCouponList();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        noUseTextView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh starts over from page 1, so onSuccess rebuilds both the list and
                // the adapter; the indicator is closed right away rather than when the
                // asynchronous response arrives.
                page = 1;
                getCouponList();
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent, and onSuccess appends the
                // returned rows. Until a first page has loaded, page 1 is asked again.
                page = null == adapter ? 1 : page + 1;
                getCouponList();
                refreshLayout.finishLoadMore();
            }
        });
        refreshLayout.setEnableLoadMore(true);
        if (1 == is_choose) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    // Both spans are minutes from now to the coupon's begin and end, parsed with a
                    // date-only pattern; the coupon is usable only when it has begun (span at or
                    // below 0) and has not yet ended (span above 0).
                    long time_begin = TimeUtils.getTimeSpanByNow(list.get(i).getValid_begin_at(), format, TimeConstants.MIN);
                    long time_end = TimeUtils.getTimeSpanByNow(list.get(i).getValid_end_at(), format, TimeConstants.MIN);
                    if(time_begin<=0&&time_end>0){
                        Intent intent = new Intent();
                        // Threshold and face value come in hundredths and are turned into currency
                        // units, so 2000 becomes 20.0.
                        double over = list.get(i).getOver() / 100d;
                        double price = list.get(i).getValue() / 100d;
                        double coupon = 0;
                        double real_pay = 0;
                        switch (list.get(i).getType()) {
                            // Type 0 applies to the whole order: the order total must reach the
                            // threshold, and the discount is the face value capped at the total.
                            // With total 30 and value 5, coupon is 5 and real_pay is 25; with
                            // value 40, coupon is 30 and real_pay is 0.
                            case 0:
                                if (goodsPrice < over) {
                                    BaseTipUtils.showHint(R.string.no_use_coupon);
                                    return;
                                }
                                if(goodsPrice>price){
                                    coupon = price;
                                }else{
                                    coupon = goodsPrice;
                                }
                                real_pay = ArithmeticUtils.sub(goodsPrice, coupon);
                                break;
                            case 1:
                            case 2:
                            case 3:
                                // goods_id 0: the coupon applies to all goods of its plan type
                                if("0".equals(Integer.toHexString(list.get(i).getGoods_id()))){
                                    // Sums amount × fee_station over the lines whose plan type
                                    // equals the coupon type, then divides by 100; two items at
                                    // fee 1500 give 3000, which becomes 30.0.
                                    double goods_price = 0;
                                    for (int j = 0; j < goodsList.size(); j++) {
                                        if (list.get(i).getType() == goodsList.get(j).getCouponplantype_id()) {
                                            goods_price += ArithmeticUtils.mul(goodsList.get(j).getAmount(), goodsList.get(j).getFee_station());
                                        }
                                    }
                                    goods_price = ArithmeticUtils.div(goods_price, 100);

                                    // If the matching lines sum to zero or fall below the
                                    // threshold, a hint is shown and nothing is returned.
                                    if (goods_price < over || goods_price == 0) {
                                        BaseTipUtils.showHint(R.string.no_use_coupon);
                                        return;
                                    }
                                    // Only the matching part is discounted. With total 50,
                                    // matching 30 and value 10, noCouponPrice is 20, coupon is 10
                                    // and real_pay is 20 + 20 = 40.
                                    double noCouponPrice = ArithmeticUtils.sub(goodsPrice, goods_price);
                                    if(goods_price>price){
                                        coupon = price;
                                    }else{
                                        coupon = goods_price;
                                    }
                                    real_pay = ArithmeticUtils.add(ArithmeticUtils.sub(goods_price, coupon), noCouponPrice);
                                    Log.i("zxk","CouponList===="+coupon+"==="+real_pay+"=="+goods_price+"==="+noCouponPrice);
                                }else{
                                    // Same calculation as above, but the matching lines are those
                                    // whose goods_id equals the coupon's goods_id.
                                    double goods_price = 0;
                                    for (int j = 0; j < goodsList.size(); j++) {
                                        if (list.get(i).getGoods_id() == goodsList.get(j).getGoods_id()) {
                                            goods_price += ArithmeticUtils.mul(goodsList.get(j).getAmount(), goodsList.get(j).getFee_station());
                                        }
                                    }
                                    goods_price = ArithmeticUtils.div(goods_price, 100);

                                    if (goods_price < over || goods_price == 0) {
                                        BaseTipUtils.showHint(R.string.no_use_coupon);
                                        return;
                                    }
                                    double noCouponPrice = ArithmeticUtils.sub(goodsPrice, goods_price);
                                    if(goods_price>price){
                                        coupon = price;
                                    }else{
                                        coupon = goods_price;
                                    }
                                    real_pay = ArithmeticUtils.add(ArithmeticUtils.sub(goods_price, coupon), noCouponPrice);
                                }
                                break;
                            default:
                                break;
                        }
                        // A discount that covers the whole amount is reported as a coupon equal to
                        // the order total and a real_pay of 0. A type outside 0–3 leaves real_pay
                        // at 0 and also ends up here.
                        if (real_pay <= 0) {
                            coupon = goodsPrice - .00f;
                            real_pay = 0.00f;
                        }

                        intent.putExtra("coupon", coupon);
                        intent.putExtra("real_pay", real_pay);
                        // The label shows the coupon name with the face value in two decimals, so
                        // a value of 500 shows 5.00.
                        intent.putExtra("coupon_name", list.get(i).getCoupon_name() + " -￥" + String.format("%.2f", price));
                        // Returned as the selected coupon's id; the caller reads these four extras
                        // after RESULT_OK.
                        intent.putExtra("id", list.get(i).getUsercoupon_id());
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        BaseTipUtils.showHint(R.string.please_use_between_time);
                    }
                }
            });
        } else {
            // In browse mode a tap passes the whole row as a Serializable "bean" extra to the
            // detail screen.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent=new Intent(getPageContext(),CouponDetailActivity.class);
                    intent.putExtra("bean",list.get(i));
                    startActivity(intent);
                }
            });
        }
        // Retry reloads the page held in page, which is still 1 after a first-page failure.
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xLoadingView.showLoading();
                getCouponList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_coupon_list_back:
                finish();
                break;
            case R.id.tv_coupon_list_no_use:
                // Choosing no coupon returns a zero discount, the full order total as real_pay and
                // id "0", with the same extra keys as a coupon pick.
                Intent intent = new Intent();
                intent.putExtra("coupon", 0.00);
                intent.putExtra("real_pay", goodsPrice);
                intent.putExtra("coupon_name", "请选择优惠券");
                intent.putExtra("id", "0");
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Requests the page held in page for the current station and user; responses arrive on the
     * main thread and are tied to the activity's lifecycle through bindToLifecycle.
     */
    private void getCouponList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page + "");
        params.put("station_id", station_id);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The signature is computed before the timestamp and token are put in the map, so it
        // covers only page, station and user.
        String sign = EncryptUtils.paramEncrypt(getPageContext(), params);
        params.put("tamptime", TimeUtils.getNowMills() / 1000 + "");
        params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance()
                .create(UserCenterService.class)
                .getCouponList(page + "", station_id, "5", "18",UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), sign)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // A JSON round trip converts the response data into a list of
                        // CouponListBean.
                        xLoadingView.showContent();
                        List<CouponListBean> l = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()), new TypeToken<List<CouponListBean>>() {
                        }.getType());
                        // Page 1 starts a fresh list and adapter; later pages append to the same
                        // list and only notify the existing adapter, which holds it.
                        if (1 == page) {
                            list = new ArrayList<>();
                        }
                        for (CouponListBean bean : l) {
                            list.add(bean);
                        }
                        if (1 == page) {
                            adapter = new CouponListAdapter(getPageContext(), list);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int status_code) {
                        super.onFail(response, status_code);
                        // On page 1, status 800 shows the empty state and any other status shows
                        // the error state. On later pages, page is stepped back so the next
                        // load-more asks again, and a hint is shown.
                        if (1 == page) {
                            if(800==status_code){
                                xLoadingView.showEmpty();
                            }else{
                                xLoadingView.showError();
                            }
                        } else {
                            page--;
                            if(800==status_code){
                                BaseTipUtils.showHint("暂无更多数据");
                            }else{
                                BaseTipUtils.showFail("加载失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Mirrors onFail: on page 1 the loading view shows no-network or error,
                        // and on later pages page is rolled back and a failure hint is shown.
                        if (1 == page) {
                            if (NetWorkUtils.isNetworkError(e)) {
                                xLoadingView.showNoNetwork();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            page--;
                            BaseTipUtils.showFail("加载失败");
                        }
                    }
                });
    }

}
