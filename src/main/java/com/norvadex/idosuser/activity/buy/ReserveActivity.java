/*
 * Shows a station's pre-order menu: a grid of brands and, for the selected brand, a list of goods
 * whose counts the user raises or lowers while a running total price is kept. On start it sends
 * two requests at the same time: allowCart fetches a cart id, and getGoodsList fetches brands and
 * goods and regroups them into totalMap, keyed by brand id. totalMap's beans hold all chosen
 * counts, and they are shared by the adapters, the click handlers, countTotal and matchCart. Every
 * count change runs countTotal, which rebuilds goods_info, list and the price text. Checkout
 * through matchCart needs the cart id from allowCart and the goods_info from countTotal, then
 * opens SureOrderActivity.
 */
package com.norvadex.idosuser.activity.buy;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.order.SureOrderActivity;
import com.norvadex.idosuser.adapter.buy.ReserveGoodsListAdapter;
import com.norvadex.idosuser.adapter.buy.ReserveGoodsListBrandAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.base.utils.PBTimeUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.buy.AllowCartBean;
import com.norvadex.idosuser.bean.buy.MatchCartBean;
import com.norvadex.idosuser.bean.buy.ReserveBean;
import com.norvadex.idosuser.bean.buy.ReserveBrandBean;
import com.norvadex.idosuser.bean.buy.ReserveGoodsInfoBean;
import com.norvadex.idosuser.bean.buy.ReserveGoodsTotalBean;
import com.norvadex.idosuser.imp.AdapterClickImp;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 
 * 类描述：预购
 */
public class ReserveActivity extends BaseActivity implements View.OnClickListener, AdapterClickImp {
    /*返回*/
    private TextView backTextView;
    /*主title*/
    private TextView titleTextView;
    /*预计送达时间*/
    private TextView endTimeTextView;
    /**
     * Date, weekday and delivery-time texts for the next early-morning delivery, all set once in
     * initValues.
     */
    private TextView timeTextView, time2TextView, time3TextView;
    /**
     * Starts as the station address but is hidden at once; after the goods load it is shown again
     * with the selected brand's business hours.
     */
    private TextView addressTextView;
    /*价格*/
    private TextView priceTextView;
    /*结算*/
    private TextView payTextView;
    /**
     * Read from the intent with a default of 0, and sent with every request this screen makes.
     */
    private int station_id;
    private String station_name;
    /*品牌grid*/
    private GridView gridView;
    /*商品List*/
    private ListView listView;
    /*品牌list*/
    private List<ReserveBrandBean> brandBeanList;
    /**
     * Created only in the goods-list success callback, so the brand and count handlers that notify
     * it depend on that load having finished.
     */
    private ReserveGoodsListBrandAdapter brandAdapter;

    /**
     * Holds the selected brand's list exactly as fetched from totalMap and handed to the goods
     * adapter; counts are changed on the same beans through totalMap before the adapter is
     * notified.
     */
    private List<ReserveGoodsTotalBean>  goodsTotalBeanList;
    private ReserveGoodsListAdapter goodsAdapter;
    /**
     * Brand id to that brand's goods, rebuilt on every load. The counts stored on these beans are
     * the cart itself and survive switching brands.
     */
    private Map<Integer, List<ReserveGoodsTotalBean>> totalMap;
    /*已分配的购物车*/
    private AllowCartBean allowCartBean;
    /*结算商品 goods_id|count,...*/
    private String goods_info;
    /**
     * Shown in place of the goods list when the selected brand's cutoff has passed;
     * openTimeTextView then carries the brand's hours.
     */
    private ImageView dayangImageView;
    private LinearLayout dayangLinearLayout;
    private TextView openTimeTextView;
    /*品牌title下的logo*/
    private ImageView titleLogoImageView;
    /*更多品牌*/
    private ImageView moreBrandImageView;
    /**
     * Index into brandBeanList of the selected brand; onAdapterClick uses it to find which brand's
     * list a clicked row index belongs to.
     */
    private int brandIndex = 0;
    /**
     * Goods with a count above zero across all brands, rebuilt by countTotal and passed to
     * SureOrderActivity; it stays null until the first count change.
     */
    private List<ReserveGoodsTotalBean> list;
    private XLoadingView xLoadingView;
    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_reserve, null);
        backTextView = getViewByID(view, R.id.tv_reserve_back);
        titleTextView = getViewByID(view, R.id.tv_reserve_title);
        endTimeTextView = getViewByID(view, R.id.tv_reserve_end_time);
        timeTextView = getViewByID(view, R.id.tv_reserve_time);
        time2TextView = getViewByID(view, R.id.tv_reserve_time2);
        time3TextView = getViewByID(view, R.id.tv_reserve_time3);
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
        moreBrandImageView = getViewByID(view,R.id.img_reserve_brand_more);

        return view;
    }

    @Override
    protected void initValues() {
        // Removes the goods list dividers.
        listView.setDividerHeight(0);
        // A missing extra gives 0, and that value is still sent to the server.
        station_id = getIntent().getIntExtra("station_id", 0);
        station_name = getIntent().getStringExtra("station_name");

        String station_shortname = getIntent().getStringExtra("station_short_name");

        addressTextView.setText(getString(R.string.reserve_address_hint) + station_name);
        // Formats the next early-morning instant from PBTimeUtils as month and day, so the date
        // shown is the delivery day, not today.
        timeTextView.setText("预计" + TimeUtils.millis2String(PBTimeUtils.getMillisNextEarlyMorning(), new SimpleDateFormat("MM月dd日")));
        // The weekday of that same instant is compared with the two weekend day names; a weekend
        // delivery day gets the red weekday text, any other day black.
        if ("周六".equals(TimeUtils.getChineseWeek(PBTimeUtils.getMillisNextEarlyMorning()))
                ||"周日".equals(TimeUtils.getChineseWeek(PBTimeUtils.getMillisNextEarlyMorning()))){
            time2TextView.setTextColor(ColorUtils.getColor(R.color.new_news_red));
        }else {
            time2TextView.setTextColor(ColorUtils.getColor(R.color.black_text));
        }
        time2TextView.setText(" "+TimeUtils.getChineseWeek(PBTimeUtils.getMillisNextEarlyMorning()));
        time3TextView.setText(" 11:00送达" + station_shortname);
        // Kept hidden until the goods response sets the business-hours text and shows it again.
        addressTextView.setVisibility(View.GONE);
        // The two requests run independently and can finish in either order; checkout copes with a
        // missing cart id by asking again.
        allowCart();
        getGoodsList();
    }

    @Override
    protected void initListeners() {
        // The pay button is debounced to 900 ms, so a quick double tap starts only one matchCart.
        ClickUtils.applySingleDebouncing(payTextView, 900L,this);

        backTextView.setOnClickListener(this);
        // Retry repeats both requests, since either one may be the one that failed.
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowCart();
                getGoodsList();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks only the tapped brand as selected and clears all others, so at most one
                // brand is highlighted.
                for (int j = 0; j < brandBeanList.size(); j++) {
                   if (i == j){
                       brandBeanList.get(i).setIs_select(1);
                   }else {
                       brandBeanList.get(j).setIs_select(0);
                   }
                }
                brandIndex = i;
                brandAdapter.notifyDataSetChanged();
                titleTextView.setText(brandBeanList.get(i).getBrand_shortname());
                GlideImageUtils.loadImage(brandBeanList.get(i).getBrand_logo(),titleLogoImageView);

                // The cutoff is a count of seconds; multiplying by the long literal 1000L does the
                // arithmetic in long, so a seconds value around 1,700,000,000 becomes milliseconds
                // without int overflow.
                addressTextView.setText("营业时间:00:00-"+ TimeUtils.millis2String(brandBeanList.get(brandIndex).getBrand_cutoff_at()*1000L, new SimpleDateFormat("HH:mm")));

                // Closed means the cutoff is strictly earlier than now in seconds; a cutoff equal
                // to now still counts as open, which matches the add check in onAdapterClick.
                if (brandBeanList.get(brandIndex).getBrand_cutoff_at() < (TimeUtils.getNowMills() / 1000L)){
                    listView.setVisibility(View.GONE);
                    dayangLinearLayout.setVisibility(View.VISIBLE);
                    openTimeTextView.setText("营业时间:00:00-"+ TimeUtils.millis2String(brandBeanList.get(brandIndex).getBrand_cutoff_at()*1000L, new SimpleDateFormat("HH:mm")));
                }else {
                    listView.setVisibility(View.VISIBLE);
                    dayangLinearLayout.setVisibility(View.GONE);
                }

                // A new adapter is bound to the tapped brand's list from totalMap; counts chosen
                // earlier for that brand reappear because the beans are kept.
                goodsTotalBeanList = totalMap.get(brandBeanList.get(i).getBrand_id());
                goodsAdapter = new ReserveGoodsListAdapter(getPageContext(),goodsTotalBeanList,ReserveActivity.this);
                listView.setAdapter(goodsAdapter);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("ReserveActivity","i1==" + firstVisibleItem+"=="+visibleItemCount+"=="+totalItemCount);
                // Hides the more-brands arrow once the last grid item is visible: with first 2,
                // visible 4 and total 6, 2 + 4 = 6 hides it, while total 7 keeps it shown.
                if ((firstVisibleItem+visibleItemCount)==totalItemCount) {
                    moreBrandImageView.setVisibility(View.INVISIBLE);
                }else {
                    moreBrandImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_reserve_back:
                finish();
                break;
            case R.id.tv_reserve_pay:
                // The total is read back from the price text with the currency sign removed;
                // unparsable text falls back to 0.0, and that blocks checkout just as an empty
                // cart does.
                if (0.0 == TurnsUtils.getDouble(priceTextView.getText().toString().trim().replace("￥",""),0.0)){
                    BaseTipUtils.showHint("请选购商品");
                    return;
                }
                matchCart();
                break;
                default:
                    break;
        }
    }

    @Override
    public void onAdapterClick(int index, View view) {
        // amount is the current chosen count and max_amount is the limit taken from the server's
        // goodsamount map; a goods id missing from that map has a limit of 0, so it can never be
        // added.
        int amount = totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(index).getCount();
        int max_amount = totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(index).getAmount();
        switch (view.getId()) {
            case R.id.tv_item_reserve_goods_list_loss://减商品
                // The count never goes below zero. The brand's amount moves by the same step, so
                // it keeps the brand's total chosen count for the grid badge.
                if (amount>0) {
                    totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(index).setCount(--amount);
                    goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                    goodsAdapter.notifyDataSetChanged();
                    brandBeanList.get(brandIndex).setAmount(brandBeanList.get(brandIndex).getAmount() -1);
                    brandAdapter.notifyDataSetChanged();
                    countTotal();
                }else {
                    BaseTipUtils.showHint("不能再减少了");
                }
                break;
            case R.id.tv_item_reserve_goods_list_add://加商品
                // Adding is allowed only while the brand's cutoff is at or after now, measured in
                // seconds.
                if (brandBeanList.get(brandIndex).getBrand_cutoff_at() >= (TimeUtils.getNowMills() / 1000L)) {
                    // With a count of 2 and a limit of 3, one tap makes it 3 and the next tap only
                    // shows the hint.
                    if (amount < max_amount) {
                        totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(index).setCount(++amount);
                        goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                        goodsAdapter.notifyDataSetChanged();
                        brandBeanList.get(brandIndex).setAmount(brandBeanList.get(brandIndex).getAmount() + 1);
                        brandAdapter.notifyDataSetChanged();
                        countTotal();
                    } else {
                        BaseTipUtils.showHint("不能再添加了");
                    }
                }else {
                    BaseTipUtils.showHint("已超过预定时间");
                    // After the cutoff, the item's count is cleared instead of being left as it
                    // was, and taken off the brand's amount.
                    brandBeanList.get(brandIndex).setAmount(brandBeanList.get(brandIndex).getAmount() - totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(index).getCount());
                    brandAdapter.notifyDataSetChanged();
                    totalMap.get(brandBeanList.get(brandIndex).getBrand_id()).get(index).setCount(0);
                    goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                    goodsAdapter.notifyDataSetChanged();
                    countTotal();
                }
                break;
            default:
                break;
        }
    }

    /*获取商品列表*/
    private void getGoodsList(){
        // Reset to 0 so each load, including a retry, selects the first brand.
        brandIndex = 0;
        Map<String,Object> params = new HashMap<>();
        params.put("station_id",station_id + "");
        params.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        // Builds the des value from only station_id and user_id; the other query values are passed
        // as separate arguments.
        String des = EncryptUtils.paramEncrypt(getPageContext(),params);

        // The current time in seconds goes with the request, and bindToLifecycle ties the
        // subscription to this screen's lifecycle.
        ApiNew.getInstance()
                .create(BuyService.class)
                .getReserveGoodsList(station_id + "","5","18",UserInfoUtils.getUserID(getPageContext()),(TimeUtils.getNowMills() / 1000L) + "",UserInfoUtils.getAccessToken(getPageContext()),des)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        xLoadingView.showContent();
                        // The response data is turned back into JSON and parsed again to map the
                        // untyped payload onto ReserveBean.
                        ReserveBean<?> returnInfo = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()),ReserveBean.class);

                        brandBeanList = returnInfo.getGoodsbrand();
                        totalMap = new HashMap<>();
                        Gson gson = new Gson();
                        // goodsamount is read as a map from goods id, as a string, to an integer
                        // limit.
                        Type type = new TypeToken<Map<String, Integer>>() {}.getType();
                        Map<String, Integer> amountMap = gson.fromJson(gson.toJson(returnInfo.getGoodsamount()), type);

                        // For each brand, goods are picked by matching brand id, so every brand
                        // gets a list, possibly empty, and goods whose brand is not in
                        // brandBeanList are left out.
                        for (int i = 0; i < brandBeanList.size(); i++) {
                            List<ReserveGoodsTotalBean> reserveGoodsTotalBeans = new ArrayList<>();
                            for (int j = 0; j < returnInfo.getGoodsinfo().size(); j++) {
                                if (brandBeanList.get(i).getBrand_id() == returnInfo.getGoodsinfo().get(j).getBrand_id()){
                                    ReserveGoodsTotalBean totalBean = new ReserveGoodsTotalBean();
                                    ReserveGoodsInfoBean infoBean = returnInfo.getGoodsinfo().get(j);
                                    totalBean.setBrand_name(brandBeanList.get(i).getBrand_name());
                                    totalBean.setBrand_shortname(brandBeanList.get(i).getBrand_shortname());
                                    totalBean.setGoods_id(infoBean.getGoods_id());
                                    totalBean.setType_id(infoBean.getType_id());
                                    totalBean.setCouponplantype_id(infoBean.getCouponplantype_id());
                                    totalBean.setGoods_name(infoBean.getGoods_name());
                                    totalBean.setFee_station(infoBean.getFee_station());
                                    totalBean.setBrand_id(infoBean.getBrand_id());
                                    // The price used by countTotal is the station fee, which
                                    // countTotal divides by 100.
                                    totalBean.setPrice_default(infoBean.getFee_station());
                                    totalBean.setCookingclass_id(infoBean.getCookingclass_id());
                                    totalBean.setBrand_cutoff_at(brandBeanList.get(i).getBrand_cutoff_at());
                                    totalBean.setGoodscategory_id(infoBean.getGoodscategory_id());
                                    totalBean.setPrice_packing(infoBean.getPrice_packing());
                                    // The limit lookup keys on the goods id as a string, to match
                                    // the map keys parsed above.
                                    if (amountMap.containsKey("" + totalBean.getGoods_id()))
                                        totalBean.setAmount( amountMap.get("" + totalBean.getGoods_id()));
                                    else
                                        totalBean.setAmount(0);

                                    reserveGoodsTotalBeans.add(totalBean);
                                }
                            }
                            totalMap.put(brandBeanList.get(i).getBrand_id(), reserveGoodsTotalBeans);
                        }

                        addressTextView.setVisibility(View.VISIBLE);
                        // The hours text now shows the first brand's cutoff time, and the same
                        // closed check as on a brand tap follows.
                        addressTextView.setText("营业时间:00:00-"+ TimeUtils.millis2String(brandBeanList.get(brandIndex).getBrand_cutoff_at()*1000L, new SimpleDateFormat("HH:mm")));

                        if (brandBeanList.get(brandIndex).getBrand_cutoff_at() < (TimeUtils.getNowMills() / 1000L)){
                            listView.setVisibility(View.GONE);
                            dayangLinearLayout.setVisibility(View.VISIBLE);
                            openTimeTextView.setText("营业时间:00:00-"+ TimeUtils.millis2String(brandBeanList.get(brandIndex).getBrand_cutoff_at()*1000L, new SimpleDateFormat("HH:mm")));
                        }else {
                            listView.setVisibility(View.VISIBLE);
                            dayangLinearLayout.setVisibility(View.GONE);
                        }

                        goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
                        goodsAdapter = new ReserveGoodsListAdapter(getPageContext(),goodsTotalBeanList,ReserveActivity.this);
                        listView.setAdapter(goodsAdapter);

                        titleTextView.setText(brandBeanList.get(brandIndex).getBrand_shortname());
                        GlideImageUtils.loadImage(brandBeanList.get(brandIndex).getBrand_logo(),titleLogoImageView);

                        // The first brand is marked selected before its adapter is built, so the
                        // grid opens with it highlighted.
                        brandBeanList.get(brandIndex).setIs_select(1);
                        brandAdapter = new ReserveGoodsListBrandAdapter(getPageContext(),brandBeanList);
                        gridView.setAdapter(brandAdapter);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> responses, int code) {
                        super.onFail(responses, code);
                        // Code 800 shows the empty state; any other failure code shows the error
                        // state.
                        if (800 == code) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        xLoadingView.showError();
                        // Network failures end on the no-network view and all other errors on the
                        // error view, each of which offers the retry listener.
                        if (NetWorkUtils.isNetworkError(e)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    /*购物车分配*/
    private void allowCart(){
        Map<String,Object> params = new HashMap<>();
        // The body is a JSON object: the encoded parameters from addEncodeString plus the
        // timestamp in seconds and the access token, wrapped by getUnencryptRequest.
        params.put("station_id",station_id);
        params.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        Map<String,Object> map = EncryptUtils.addEncodeString(getPageContext(),params);
        map.put("tamptime",(TimeUtils.getNowMills() / 1000L));
        map.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        String des = new JSONObject(map).toString();

        ApiNew.getInstance()
                .create(BuyService.class)
                .allowCart(EncryptUtils.getUnencryptRequest(des))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean result = response.getData();
                        // Only success stores a value, so after a failure allowCartBean stays null
                        // and matchCart notices it.
                        allowCartBean = GsonUtils.fromJson(GsonUtils.toJson(result.getResponsedata()),AllowCartBean.class);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> responses, int code) {
                        super.onFail(responses, code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void matchCart(){
        // With no cart id yet, checkout stops, asks for a cart again and waits for the user to tap
        // pay once more.
        if (allowCartBean == null){
            BaseTipUtils.showHint("购物车分配错误，请重试");
            allowCart();
            return;
        }

        String str = "";
        // Scans every brand, not only the selected one, for chosen goods whose brand cutoff has
        // passed; their names are joined with commas, as in "A,B" for two such goods, and their
        // counts are set to zero.
        for (int i = 0; i < brandBeanList.size(); i++) {
            List<ReserveGoodsTotalBean> brandGoodsList = totalMap.get(brandBeanList.get(i).getBrand_id());
            for (int j = 0;j < brandGoodsList.size(); j++) {
                if (brandGoodsList.get(j).getCount() > 0){
                    if (brandGoodsList.get(j).getBrand_cutoff_at() < (TimeUtils.getNowMills() / 1000L)) {
                        if (TextUtils.isEmpty(str))
                            str = brandGoodsList.get(j).getGoods_name();
                        else
                            str = str + "," + brandGoodsList.get(j).getGoods_name();

                        brandGoodsList.get(j).setCount(0);
                    }
                }
            }
        }

        // If any goods expired, a one-button dialog lists them, the shown list and the total are
        // refreshed, and the order is not sent; a later tap checks out what remains.
        if (!TextUtils.isEmpty(str)){
            BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", str + "已超过预定时间", new PBBaseWindowListener() {
                @Override
                public void onClick(PopupWindow popupWindow, View view) {
                    popupWindow.dismiss();
                }
            });

            goodsTotalBeanList = totalMap.get(brandBeanList.get(brandIndex).getBrand_id());
            goodsAdapter.notifyDataSetChanged();
            countTotal();
            return;
        }

        // Sends goods_info as the last countTotal built it, along with the cart id obtained by
        // allowCart.
        Map<String,Object> params = new HashMap<>();
        params.put("station_id",station_id);
        params.put("cart_id",allowCartBean.getCart_id());
        params.put("goods_info",goods_info);
        params.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        Map<String,Object> map = EncryptUtils.addEncodeString(getPageContext(),params);
        map.put("tamptime",(TimeUtils.getNowMills() / 1000L));
        map.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        String des = new JSONObject(map).toString();

        ApiNew.getInstance()
                .create(BuyService.class)
                .matchCart(EncryptUtils.getUnencryptRequest(des))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // On success, SureOrderActivity gets the matched cart, the chosen goods
                        // list, the cart and station ids, and the price and send-time texts shown
                        // here.
                        MatchCartBean bean = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()),MatchCartBean.class);
                        Intent intent = new Intent(getPageContext(), SureOrderActivity.class);
                        intent.putExtra("match_cart_bean",bean);
                        intent.putExtra("list", (Serializable) list);
                        intent.putExtra("station_id",station_id + "");
                        intent.putExtra("cart_id",allowCartBean.getCart_id());
                        intent.putExtra("type",2);
                        intent.putExtra("price",priceTextView.getText().toString().trim());
                        intent.putExtra("station_name",getString(R.string.reserve_address_hint) + station_name);
                        intent.putExtra("send_time",timeTextView.getText().toString().trim());
                        startActivity(intent);
                    }
                });
    }

    /*统计商品数量和价格*/
    private void countTotal(){
        // Rebuilds every checkout value from scratch by walking all brands in order, so the result
        // reflects every change made to the counts in totalMap.
        list = new ArrayList<>();
        double totalPrice = 0.0;
        goods_info = "";
        for (int i = 0; i < brandBeanList.size(); i++) {
            List<ReserveGoodsTotalBean> brandGoodsList = totalMap.get(brandBeanList.get(i).getBrand_id());
            for (ReserveGoodsTotalBean bean : brandGoodsList) {
                if (bean.getCount() > 0){
                    // goods_info takes the form id|count joined by commas: goods 12 with count 2
                    // and goods 30 with count 1 give "12|2,30|1".
                    if (TextUtils.isEmpty(goods_info))
                        goods_info = bean.getGoods_id() + "|" + bean.getCount();
                    else
                        goods_info = goods_info + "," + bean.getGoods_id()  + "|" + bean.getCount();

                    // The price is divided by 100 and multiplied by the count: 1500 with count 2
                    // adds 30.00, and 800 with count 1 adds 8.00, for a total of 38.00.
                    totalPrice = totalPrice + (ArithmeticUtils.mul(bean.getCount(), (bean.getPrice_default() / 100f)));
                    list.add(bean);
                }
            }
        }

        // Shows the total with two decimals after the currency sign, which is the text that the
        // pay check and SureOrderActivity read back.
        priceTextView.setText("￥" + String.format("%.2f",totalPrice));
    }

}
