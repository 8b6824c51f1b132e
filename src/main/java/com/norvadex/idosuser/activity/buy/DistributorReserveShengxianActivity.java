/*
 * Shows a distributor's fresh-goods reservation screen. It first loads the distributor's balance
 * and discount, then loads brands and their goods, lets the user pick a quantity for each goods
 * item, and creates an order before opening the payment screen. Goods are grouped in totalMap by
 * brand id, and brandIndex chooses which brand's list the ListView shows. Brand grid clicks, the
 * +/- adapter callbacks and countTotal all read and write the same bean objects. Picks survive
 * brand switches because the lists in totalMap are reused, but every goods load rebuilds them.
 * countTotal needs distributorMoneyBean for its discount, and goods are requested only after the
 * balance call succeeds.
 */
package com.norvadex.idosuser.activity.buy;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.pay.PayActivity;
import com.norvadex.idosuser.adapter.buy.DistributorReserveGoodsListAdapter;
import com.norvadex.idosuser.adapter.buy.ReserveGoodsListBrandAdapter;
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
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.base.utils.PBTimeUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.buy.AllowCartBean;
import com.norvadex.idosuser.bean.buy.ReserveBean;
import com.norvadex.idosuser.bean.buy.ReserveBrandBean;
import com.norvadex.idosuser.bean.buy.ReserveGoodsInfoBean;
import com.norvadex.idosuser.bean.buy.ReserveGoodsTotalBean;
import com.norvadex.idosuser.bean.distributor.DistributorMoneyBean;
import com.norvadex.idosuser.bean.distributor.DistributorOrderBean;
import com.norvadex.idosuser.imp.AdapterClickImp;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and pay buttons, and as the goods adapter's callback
 * for the +/- buttons on each row.
 */
public class DistributorReserveShengxianActivity extends BaseActivity implements View.OnClickListener, AdapterClickImp {
    private TextView backTextView, payTextView;
    private TextView addressTextView, priceTextView, titleTextView, timeTextView, openTimeTextView;
    private TextView endTimeTextView;
    private ListView listView;
    private GridView gridView;
    private ImageView dayangImageView, moreBrandImageView, titleLogoImageView;
    private LinearLayout dayangLinearLayout;
    private XLoadingView xLoadingView;
    private DistributorReserveGoodsListAdapter goodsAdapter;
    private ReserveGoodsListBrandAdapter brandAdapter;
    /**
     * Brands from the last goods load, in server order; onAdapterClick raises and lowers each
     * bean's amount as units of that brand are picked, and the brand adapter shows it.
     */
    private List<ReserveBrandBean> brandBeanList;
    /**
     * The list of the brand now shown; it is the same list object held in totalMap, not a copy, so
     * count changes made through either one are seen by both.
     */
    private List<ReserveGoodsTotalBean> goodsTotalBeanList;
    /**
     * Filled by countTotal with every bean whose count is above zero.
     */
    private List<ReserveGoodsTotalBean> list;
    /**
     * Maps brand id to that brand's goods; built in getGoodsList's success handler and replaced on
     * every reload.
     */
    private Map<Integer,List<ReserveGoodsTotalBean>> totalMap;
    /**
     * brandIndex is the position in brandBeanList of the brand shown; it is reset to 0 on each
     * goods load and set by grid clicks.
     */
    private int station_id,brandIndex=0;
    /**
     * goods_info holds "goodsId|count" pairs joined by commas; countTotal rebuilds it and
     * matchCart sends it.
     */
    private String station_name,goods_info;
    /**
     * Discounted total in hundredths of the displayed currency unit, floored to a whole number by
     * countTotal and shown divided by 100.
     */
    private double discountedPrice;
    /**
     * Balance and discount from getDistributorMoney; null until that call succeeds, and matchCart
     * will not order while it is null.
     */
    private DistributorMoneyBean distributorMoneyBean;
    private CommonDialogUtils commonDialogUtils;
    private AllowCartBean allowCartBean;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_reserve, null);
        backTextView = getViewByID(view, R.id.tv_reserve_back);
        titleTextView = getViewByID(view, R.id.tv_reserve_title);
        endTimeTextView = getViewByID(view, R.id.tv_reserve_end_time);
        timeTextView = getViewByID(view, R.id.tv_reserve_time);
        addressTextView = getViewByID(view, R.id.tv_reserve_address);
        priceTextView = getViewByID(view, R.id.tv_reserve_price);
        payTextView = getViewByID(view, R.id.tv_reserve_pay);
        listView = getViewByID(view, R.id.lv_reserve_goods_list);
        gridView = getViewByID(view, R.id.gv_reserve_brand);
        dayangImageView = getViewByID(view, R.id.img_reserve_dayang);
        titleLogoImageView = getViewByID(view, R.id.img_reserve_title_logo);
        xLoadingView = getViewByID(view, R.id.xlv_reserve);
        dayangLinearLayout = getViewByID(view, R.id.ll_reserve_dayang);
        openTimeTextView = getViewByID(view, R.id.tv_reserve_open_time);
        moreBrandImageView = getViewByID(view, R.id.img_reserve_brand_more);
        return view;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);
        station_id = getIntent().getIntExtra("station_id", 0);
        station_name = getIntent().getStringExtra("station_name");
        // This station line is replaced by the company balance once getDistributorMoney succeeds.
        addressTextView.setText(getString(R.string.reserve_address_hint) + station_name);
        // The delivery text is the date of the next early morning from PBTimeUtils plus a fixed
        // 11:00; matchCart parses this same text back, so its date part must keep the "yyyy-MM-dd"
        // pattern used there.
        timeTextView.setText(getString(R.string.reserve_time_hint) + TimeUtils.millis2String(PBTimeUtils.getMillisNextEarlyMorning(), new SimpleDateFormat("yyyy-MM-dd")) + " 11:00");
        xLoadingView.showContent();
        commonDialogUtils = new CommonDialogUtils();
        // Only the balance is requested here; its success handler starts the goods load, so the
        // two requests run one after the other, not in parallel.
        getDistributorMoney();
    }

    @Override
    protected void initListeners() {
        // Debouncing ignores repeat taps on pay within 900 ms, so a quick double tap does not
        // start two order requests.
        ClickUtils.applySingleDebouncing(payTextView, 900, this);
        backTextView.setOnClickListener(this);
        //重试
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole chain, balance then goods, which also rebuilds totalMap
                // and drops any quantities already picked.
                getDistributorMoney();
            }
        });

        //品牌选择
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After this loop only the tapped brand has is_select 1, which the brand adapter
                // reads after notifyDataSetChanged.
                for (int i = 0; i < brandBeanList.size(); i++) {
                    if (position == i) {
                        brandBeanList.get(position).setIs_select(1);
                    } else {
                        brandBeanList.get(i).setIs_select(0);
                    }
                }
                brandIndex = position;
                brandAdapter.notifyDataSetChanged();
                titleTextView.setText(brandBeanList.get(position).getBrand_shortname());
                GlideImageUtils.loadImage(brandBeanList.get(position).getBrand_logo(), titleLogoImageView);
                // The cutoff is in seconds, so the current time is divided by 1000 before
                // comparing; past the cutoff the goods list is hidden and the closed panel is
                // shown instead.
                if (brandBeanList.get(brandIndex).getBrand_cutoff_at() < TimeUtils.getNowMills() / 1000) {
                    listView.setVisibility(View.GONE);
                    dayangLinearLayout.setVisibility(View.VISIBLE);
                    // The 1000L turns cutoff seconds into milliseconds in long arithmetic; the
                    // shown hours run from 00:00 to the cutoff's clock time, e.g. a cutoff at
                    // 20:30 local time gives "营业时间:00:00-20:30".
                    openTimeTextView.setText("营业时间:00:00-" + TimeUtils.millis2String(brandBeanList.get(brandIndex).getBrand_cutoff_at() * 1000L, new SimpleDateFormat("HH:mm")));
                } else {
                    listView.setVisibility(View.VISIBLE);
                    dayangLinearLayout.setVisibility(View.GONE);
                }
                // A new adapter is built over this brand's list from totalMap; since the beans are
                // shared, counts picked earlier for this brand appear again.
                goodsTotalBeanList = totalMap.get(brandBeanList.get(position).getBrand_id());
                goodsAdapter = new DistributorReserveGoodsListAdapter(getPageContext(), goodsTotalBeanList, DistributorReserveShengxianActivity.this);
                listView.setAdapter(goodsAdapter);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The more-brands arrow is hidden when every brand fits on screen, or when the
                // last brand is on screen. Otherwise it stays visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount || visibleItemCount == totalItemCount) {
                    moreBrandImageView.setVisibility(View.INVISIBLE);
                } else {
                    moreBrandImageView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reserve_back://返回
                finish();
                break;
            case R.id.tv_reserve_pay://支付
                // The price text looks like "￥16.99", and stripping the sign leaves "16.99"; a
                // zero total means no goods were picked, so no order request is sent.
                if (0 == TurnsUtils.getDouble(priceTextView.getText().toString().trim().replace("￥", ""), 0)) {
                    BaseTipUtils.showHint("请选择您要购买的商品");
                    return;
                }
                matchCart();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdapterClick(int position, View view) {
        // Both values come from the tapped row of the current brand: count is how many units the
        // user picked, and amount is the available quantity taken from the server's goodsamount (0
        // when the server sent none for that goods item).
        int count = totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(position).getCount();
        int amount = totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(position).getAmount();
        switch (view.getId()) {
            case R.id.tv_item_reserve_goods_list_loss://减少数量
                // Lowering stops at zero; each step also lowers the brand's running amount by one
                // and reprices.
                if (count > 0) {
                    totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(position).setCount(count - 1);
                    goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                    goodsAdapter.notifyDataSetChanged();
                    brandBeanList.get(brandIndex).setAmount(brandBeanList.get(brandIndex).getAmount() - 1);
                    brandAdapter.notifyDataSetChanged();
                    countTotal();
                } else {
                    BaseTipUtils.showHint("不能再减少了");
                }
                break;
            case R.id.tv_item_reserve_goods_list_add://添加数量
                // Adding is allowed up to and including the cutoff second, and only while count is
                // below amount; e.g. with amount 3, a tap on a row already at count 3 shows
                // "不能再添加了".
                if (brandBeanList.get(brandIndex).getBrand_cutoff_at() >= TimeUtils.getNowMills() / 1000) {
                    if (count < amount) {
                        totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(position).setCount(count + 1);
                        goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                        goodsAdapter.notifyDataSetChanged();
                        brandBeanList.get(brandIndex).setAmount(brandBeanList.get(brandIndex).getAmount() + 1);
                        brandAdapter.notifyDataSetChanged();
                        countTotal();
                    } else {
                        BaseTipUtils.showHint("不能再添加了");
                    }
                } else {
                    // Past the cutoff, this item's count is taken off the brand's running amount,
                    // then cleared, and the total recomputed.
                    BaseTipUtils.showHint("已超过预定时间");
                    // The brand amount is reduced before the count is cleared because this line
                    // reads the count; swapping the two would subtract zero.
                    brandBeanList.get(brandIndex).setAmount(brandBeanList.get(brandIndex).getAmount() - totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(position).getCount());
                    brandAdapter.notifyDataSetChanged();
                    totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(position).setCount(0);
                    goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                    goodsAdapter.notifyDataSetChanged();
                    countTotal();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 生鲜列表
     */
    private void getGoodsList() {
        // Reset so the first brand is shown after every load, even if another brand was picked
        // before a retry.
        brandIndex = 0;
        xLoadingView.showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The sign is computed from distributor_id and user_id only; the same two values are
        // passed again in the request below.
        String sign = EncryptUtils.paramEncrypt(getPageContext(), map);
        ApiNew.getInstance().create(BuyService.class)
                .getDistributorReserveGoodsList(
                        SPUtils.getInstance().getString("distributor_id"),
                        "5",
                        "18",
                        UserInfoUtils.getUserID(getPageContext()),
                        (TimeUtils.getNowMills() / 1000) + "",
                        UserInfoUtils.getAccessToken(getPageContext()),
                        sign
                )
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(DistributorReserveShengxianActivity.this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        xLoadingView.showContent();
                        BaseResultBean resultBean = response.getData();
                        // The response data is serialized back to JSON and parsed as ReserveBean,
                        // a Gson round trip that turns the generic responsedata into typed beans.
                        ReserveBean<?> reserveBean = GsonUtils.fromJson(GsonUtils.toJson(resultBean.getResponsedata()), ReserveBean.class);
                        //品牌列表
                        brandBeanList = reserveBean.getGoodsbrand();
                        //所有商品列表
                        totalMap = new HashMap<>();
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, Integer>>() {
                        }.getType();
                        // goodsamount is parsed again as a map from goods id, as a string, to
                        // available quantity, which is why the lookups below use goods_id + "".
                        Map<String, Integer> amountMap = gson.fromJson(gson.toJson(reserveBean.getGoodsamount()), type);
                        // For every brand, goods are picked out by matching brand_id, so goods
                        // whose brand_id matches no brand are left out of totalMap; the work grows
                        // as brands times goods.
                        for (int i = 0; i < brandBeanList.size(); i++) {
                            List<ReserveGoodsTotalBean> goodsInfoBeans = new ArrayList<>();
                            for (int j = 0; j < reserveBean.getGoodsinfo().size(); j++) {
                                if (brandBeanList.get(i).getBrand_id() == reserveBean.getGoodsinfo().get(j).getBrand_id()) {
                                    // Each goods item becomes a new ReserveGoodsTotalBean that
                                    // combines its own fields with its brand's names and cutoff,
                                    // so rows can show brand data and check the cutoff without the
                                    // brand list.
                                    ReserveGoodsTotalBean goodsTotalBean = new ReserveGoodsTotalBean();
                                    ReserveGoodsInfoBean infoBean = reserveBean.getGoodsinfo().get(j);
                                    goodsTotalBean.setBrand_name(brandBeanList.get(i).getBrand_name());
                                    goodsTotalBean.setBrand_shortname(brandBeanList.get(i).getBrand_shortname());
                                    goodsTotalBean.setGoods_id(infoBean.getGoods_id());
                                    goodsTotalBean.setType_id(infoBean.getType_id());
                                    goodsTotalBean.setCouponplantype_id(infoBean.getCouponplantype_id());
                                    goodsTotalBean.setGoods_name(infoBean.getGoods_name());
                                    goodsTotalBean.setFee_station(infoBean.getFee_station());
                                    goodsTotalBean.setPrice_default(infoBean.getPrice_default());
                                    goodsTotalBean.setPrice_sale(infoBean.getPrice_sale());
                                    goodsTotalBean.setBrand_id(infoBean.getBrand_id());
                                    goodsTotalBean.setBrand_cutoff_at(brandBeanList.get(i).getBrand_cutoff_at());
                                    // Goods missing from goodsamount get amount 0, and with count
                                    // 0 the check count < amount in onAdapterClick then never lets
                                    // them be added.
                                    if (amountMap.containsKey(goodsTotalBean.getGoods_id() + "")) {
                                        goodsTotalBean.setAmount(amountMap.get(goodsTotalBean.getGoods_id() + ""));
                                    } else {
                                        goodsTotalBean.setAmount(0);
                                    }
                                    goodsInfoBeans.add(goodsTotalBean);

                                }
                            }
                            totalMap.put(brandBeanList.get(i).getBrand_id(), goodsInfoBeans);
                        }


                        // The same cutoff check as a grid click, applied to the first brand.
                        if (brandBeanList.get(brandIndex).getBrand_cutoff_at() < TimeUtils.getNowMills() / 1000) {
                            listView.setVisibility(View.GONE);
                            dayangLinearLayout.setVisibility(View.VISIBLE);
                            openTimeTextView.setText("营业时间:00:00-" + TimeUtils.millis2String(brandBeanList.get(brandIndex).getBrand_cutoff_at() * 1000L, new SimpleDateFormat("HH:mm")));
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            dayangLinearLayout.setVisibility(View.GONE);
                        }
                        goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                        goodsAdapter = new DistributorReserveGoodsListAdapter(getPageContext(), goodsTotalBeanList, DistributorReserveShengxianActivity.this);
                        listView.setAdapter(goodsAdapter);
                        titleTextView.setText(brandBeanList.get(brandIndex).getBrand_shortname());
                        GlideImageUtils.loadImage(brandBeanList.get(brandIndex).getBrand_logo(), titleLogoImageView);
                        // The selection flag is set before the brand adapter is created so the
                        // first brand appears selected on first draw.
                        brandBeanList.get(brandIndex).setIs_select(1);
                        brandAdapter = new ReserveGoodsListBrandAdapter(getPageContext(), brandBeanList);
                        gridView.setAdapter(brandAdapter);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int errorCode) {
                        super.onFail(response, errorCode);
                        // Error code 800 is shown as the empty state; any other failure code shows
                        // the error state with retry.
                        if (800 == errorCode) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        xLoadingView.showError();
                        // Network failures get the no-network view; other throwables keep the
                        // error view.
                        if (NetWorkUtils.isNetworkError(e)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    //提交购物车
    private void matchCart() {
        // Without the balance bean the discount is unknown, so the user is told to retry and the
        // balance is fetched again; if that succeeds it also reloads goods, replacing the
        // quantities picked.
        if (distributorMoneyBean == null) {
            BaseTipUtils.showHint("经销商金额获取失败，请重试");
            getDistributorMoney();
            return;
        }
        Map<String, Object> reqParams = new HashMap<>();
        // fee_total is the floored discounted total in hundredths as a string, e.g. "1699.0",
        // since a double concatenated with "" keeps its ".0".
        reqParams.put("fee_total", discountedPrice + "");
        // goodsinfo is the string built by the last countTotal call, e.g. "7|2,9|1".
        reqParams.put("goodsinfo", goods_info);
        reqParams.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        // Removing the hint prefix leaves the date followed by " 11:00"; DateFormat.parse reads
        // only the leading yyyy-MM-dd, so the value sent is that date's local midnight in seconds.
        reqParams.put("date_delivery", "" + TimeUtils.string2Millis(timeTextView.getText().toString().trim().replace(getString(R.string.reserve_time_hint), ""), new SimpleDateFormat("yyyy-MM-dd")) / 1000);
        reqParams.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // tamptime and access_token are put into the map returned by addEncodeString after that
        // call, so they are not among the params passed to it.
        Map<String, Object> requestParam = EncryptUtils.addEncodeString(getPageContext(), reqParams);
        requestParam.put("tamptime", (TimeUtils.getNowMills() / 1000) + "");
        requestParam.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(BuyService.class)
                .addDistributorOrder(EncryptUtils.getUnencryptRequest(new JSONObject(requestParam).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(DistributorReserveShengxianActivity.this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // The new order's id and timeout are read from the response data through
                        // the same Gson round trip used elsewhere.
                        DistributorOrderBean distributorOrderBean = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()), DistributorOrderBean.class);
                        Intent intent = new Intent(getPageContext(), PayActivity.class);
                        intent.putExtra("order_id", distributorOrderBean.getDistributororder_id());
                        intent.putExtra("timeout_at", distributorOrderBean.getTimeout_at() + "");
                        // The cast loses no fraction because discountedPrice was already floored;
                        // the price is passed in hundredths.
                        intent.putExtra("price", (int) discountedPrice);
                        intent.putExtra("type", 2);
                        // freeMoney is the balance in whole units with two decimals, e.g. money
                        // "12345" gives "123.45".
                        intent.putExtra("freeMoney", String.format("%.2f", TurnsUtils.getDouble(distributorMoneyBean.getMoney(), 0) / 100));
                        startActivity(intent);
                    }
                });
    }

    /**
     * 获取经销商剩余金额
     */
    private void getDistributorMoney() {
        //加载数据
        commonDialogUtils.showProgress(DistributorReserveShengxianActivity.this, "", false);
        Map<String, Object> map = new HashMap<>();
        map.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), map);
        ApiNew.getInstance().create(BuyService.class)
                .getDistributorMoney(
                        SPUtils.getInstance().getString("distributor_id"),
                        "5",
                        "18",
                        UserInfoUtils.getUserID(getPageContext()),
                        (TimeUtils.getNowMills() / 1000) + "",
                        UserInfoUtils.getAccessToken(getPageContext()),
                        sign
                )
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(DistributorReserveShengxianActivity.this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean resultBean = response.getData();
                        // Stored for later use by countTotal's discount and matchCart's null
                        // check.
                        distributorMoneyBean = GsonUtils.fromJson(GsonUtils.toJson(resultBean.getResponsedata()), DistributorMoneyBean.class);
                        // Money arrives in hundredths, so "12345" shows as "公司余额:￥123.45"; this
                        // replaces the station address set in initValues.
                        addressTextView.setText("公司余额:￥" + String.format("%.2f", TurnsUtils.getDouble(distributorMoneyBean.getMoney(), 0) / 100));
                        commonDialogUtils.dismissProgress();
                        // Goods are requested only after the balance is stored, so countTotal can
                        // always read the discount.
                        getGoodsList();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int errorCode) {
                        super.onFail(response, errorCode);
                        // The progress dialog is dismissed on the success, fail and error paths
                        // alike.
                        commonDialogUtils.dismissProgress();
                        if (800 == errorCode) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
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

    //统计价格
    private void countTotal() {
        // Every call rebuilds the list, goods_info and total from totalMap across all brands, so
        // picks on brands not shown are still counted.
        list = new ArrayList<>();
        goods_info = "";
        discountedPrice = 0;
        double priceTotal = 0;
        for (int i = 0; i < brandBeanList.size(); i++) {
            for (ReserveGoodsTotalBean bean : totalMap.get(brandBeanList.get(i).getBrand_id())) {
                if (bean.getCount() > 0) {
                    if (TextUtils.isEmpty(goods_info)) {
                        // Pairs are "goodsId|count", joined by commas in brand order and then
                        // goods order; goods at count zero are skipped.
                        goods_info = bean.getGoods_id() + "|" + bean.getCount();
                    } else {
                        goods_info = goods_info + "," + bean.getGoods_id() + "|" + bean.getCount();
                    }
                    // The undiscounted total uses price_default, not price_sale, in the same
                    // hundredths as the display.
                    priceTotal += ArithmeticUtils.mul(bean.getCount(), bean.getPrice_default());
                    list.add(bean);
                }

            }
        }
        //折扣后的总价
        discountedPrice = ArithmeticUtils.mul(priceTotal, distributorMoneyBean.getDiscount());
        // Discount is treated as a percentage: total times discount, divided by 100, then floored;
        // e.g. 1999 at discount 85 gives 1699.15, floored to 1699 and shown as "￥16.99".
        discountedPrice = discountedPrice / 100;
        discountedPrice = Math.floor(discountedPrice);
        double free = ArithmeticUtils.sub(priceTotal, discountedPrice);
        // Dividing by 100 turns hundredths into currency units, shown with two decimals.
        priceTextView.setText("￥" + String.format("%.2f", discountedPrice / 100));
    }
}
