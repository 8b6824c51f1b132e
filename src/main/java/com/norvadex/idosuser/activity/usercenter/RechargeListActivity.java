/*
 * Shows recharge options fetched from the server in a grid, lets the user pick one, and sends the
 * chosen option to PayRechargeActivity. getRechargeList fills the shared list field and rebuilds
 * the adapter. The grid's item listener toggles the isSelect flag on list entries so at most one
 * is selected, and updates the amount and bonus rows to match. The confirm click reads the same
 * flag back to build the payment Intent, after rejecting an empty selection or an ended bonus. The
 * list is reloaded on start, after the ended-bonus dialog and after a successful payment result,
 * and each reload clears the selection display.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.pay.PayRechargeActivity;
import com.norvadex.idosuser.adapter.usercenter.RechargeListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.wallet.RechargeListBean;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 充值 */
public class RechargeListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only the
     * payment screen's result triggers a reload.
     */
    private final int REQUEST_CODE_PAY = 10;
    private TextView backTextView;//返回键
    private TextView accountTextView;//账户
    private TextView moneyTextView;//充值金额
    private TextView sureTextView;//确认充值
    private XLoadingView xLoadingView;//加载提示
    private GridView gridView;//充值金额列表
    private LinearLayout giveMoneyLinearLayout;
    private LinearLayout giveTimeLinearLayout;
    private TextView giveMoneyTextView;//赠送金额
    private TextView giveTimeTextView;//赠送失效时间

    /**
     * Rebuilt on every successful load together with list, so the adapter wraps the current list.
     */
    private RechargeListAdapter adapter;
    /**
     * Entries are changed in place to record selection (isSelect 1 or 0), and notifyDataSetChanged
     * is called after each change so the grid redraws them.
     */
    private List<RechargeListBean> list;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_recharge, null);
        backTextView = getViewByID(view, R.id.tv_recharge_list_back);
        accountTextView = getViewByID(view, R.id.tv_recharge_list_account);
        moneyTextView = getViewByID(view, R.id.tv_recharge_list_money);
        sureTextView = getViewByID(view, R.id.tv_recharge_list_sure);
        gridView = getViewByID(view, R.id.gv_recharge_list);
        xLoadingView = getViewByID(view, R.id.xlv_recharge_list);
        giveMoneyLinearLayout = getViewByID(view, R.id.ll_recharge_list_money_give);
        giveTimeLinearLayout = getViewByID(view, R.id.ll_recharge_list_time_give);
        giveMoneyTextView = getViewByID(view, R.id.tv_recharge_list_money_give);
        giveTimeTextView = getViewByID(view, R.id.tv_recharge_list_time_give);
        return view;
    }

    @Override
    protected void initValues() {
        // Starts the async load; the grid stays empty until onSuccess sets list and adapter.
        getRechargeList();
        // The account label comes from the stored login_name preference, not from the server
        // response.
        accountTextView.setText(SPUtils.getInstance().getString("login_name"));
    }

    @Override
    protected void initListeners() {
        // Confirm is debounced at 900 ms so a quick double tap cannot open the payment screen
        // twice; back uses a plain listener.
        ClickUtils.applySingleDebouncing(sureTextView, 900, this);
        backTextView.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Walks the whole list: the tapped entry toggles and every other entry is cleared,
                // which keeps at most one entry selected.
                boolean isGive = false;
                for (int i = 0; i < list.size(); i++) {
                    if (i == position) {
                        // Bonus display depends only on amount_give > 0 for the tapped entry;
                        // whether the bonus has ended is checked on confirm, not here.
                        if (list.get(i).getAmount_give() > 0) {
                            isGive = true;
                        }
                        // Tapping the already selected entry deselects it, leaving nothing
                        // selected, the amount at ￥0 and the bonus rows hidden.
                        if (1 == list.get(i).getIsSelect()) {
                            list.get(i).setIsSelect(0);
                            moneyTextView.setText("￥0");
                            giveMoneyLinearLayout.setVisibility(View.INVISIBLE);
                            giveTimeLinearLayout.setVisibility(View.INVISIBLE);
                        } else {
                            list.get(i).setIsSelect(1);
                            // The amount is divided by 100 for display, e.g. 5000 shows ￥50.
                            moneyTextView.setText("￥" + list.get(i).getAmount() / 100);
                            if (isGive) {
                                giveMoneyLinearLayout.setVisibility(View.VISIBLE);
                                giveTimeLinearLayout.setVisibility(View.VISIBLE);
                                // amount_give is an integer type, so this is whole-number
                                // division, e.g. 2000 shows ￥20.
                                giveMoneyTextView.setText("￥" + list.get(position).getAmount_give() / 100);
                                // give_expired_at is in seconds.
                                long outTime = list.get(position).getGive_expired_at() * 1000;
                                // Formats the expiry in the device's local time as year-month-day
                                // hour:minute.
                                giveTimeTextView.setText(TimeUtils.millis2String(outTime, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
                            } else {
                                giveMoneyLinearLayout.setVisibility(View.INVISIBLE);
                                giveTimeLinearLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        list.get(i).setIsSelect(0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge_list_back://返回
                finish();
                break;
            case R.id.tv_recharge_list_sure://确认充值
                String validPrice = "";//有效金额
                String charge_id = "";//充值id
                int giveMoney = 0;//赠送金额
                long give_time_out = 0;//赠送有效时间
                boolean isGiveExpired = false;//赠送活动是否结束
                // Copies the selected entry's values; since the item listener keeps at most one
                // selected, the loop yields that entry or leaves the defaults.
                for (int i = 0; i < list.size(); i++) {
                    if (1 == list.get(i).getIsSelect()) {
                        // Float division keeps cents, e.g. amount 1050 becomes "10.50"; this
                        // string is the price sent to the payment screen.
                        validPrice = String.format("%.2f", (list.get(i).getAmount() / 100f));
                        charge_id = list.get(i).getCharge_id() + "";
                        if (list.get(i).getAmount_give() > 0) {
                            // Current time in seconds to match give_expired_at; an expiry equal to
                            // now counts as ended.
                            long nowTime = TimeUtils.getNowMills() / 1000;
                            if (list.get(i).getGive_expired_at() <= nowTime) {//赠送活动结束
                                isGiveExpired = true;
                            }
                            giveMoney = list.get(i).getAmount_give();
                            give_time_out = list.get(i).getGive_expired_at();
                        }
                    }
                }
                // An empty validPrice means no entry was selected.
                if (TextUtils.isEmpty(validPrice)) {
                    BaseTipUtils.showHint("请选择充值金额");
                    return;
                }
                // An ended bonus blocks payment; dismissing the dialog reloads the list, which
                // replaces the entries and clears the selection.
                if (isGiveExpired) {
                    BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseView(), "", "抱歉，该活动已结束~", new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                            getRechargeList();
                        }
                    });
                    return;
                }
                // Extras: price as a two-decimal string, charge_id as a string, give_price as the
                // raw integer amount, give_time_out in seconds; the last two stay 0 when the
                // option has no bonus.
                Intent intent = new Intent(getPageContext(), PayRechargeActivity.class);
                intent.putExtra("price", validPrice);
                intent.putExtra("charge_id", charge_id);
                intent.putExtra("give_price", giveMoney);
                intent.putExtra("give_time_out", give_time_out);
                startActivityForResult(intent, REQUEST_CODE_PAY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the payment request reloads; any other result keeps the current
        // selection on screen.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_PAY) {
                getRechargeList();
            }
        }
    }

    //获取充值列表
    private void getRechargeList() {
        // The loading view is shown first and replaced by content, empty, error or no-network in
        // the callbacks below.
        xLoadingView.showLoading();
        Map<String, Object> encrptyMap = new HashMap<>();
        encrptyMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The encrypted parameter is computed while the map holds only user_id, so tamptime and
        // access_token, added afterwards, are not part of its input.
        String encrpty = EncryptUtils.paramEncrypt(getPageContext(), encrptyMap);
        // Timestamp in seconds; the same value is put in the map and sent as the request's
        // timestamp argument.
        long tamptime = TimeUtils.getNowMills() / 1000;
        encrptyMap.put("tamptime", tamptime);
        encrptyMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        // The request runs on the io scheduler, results arrive on the main thread, and
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        ApiNew.getInstance().create(UserCenterService.class).getRechargeList("5", "18", UserInfoUtils.getUserID(getPageContext()),
                tamptime + "", UserInfoUtils.getAccessToken(getPageContext()), encrpty)
                .subscribeOn(Schedulers.io()).compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {

            @Override
            public void onSuccess(BasicResponse<BaseResultBean> response) {
                xLoadingView.showContent();
                BaseResultBean result = response.getData();
                // Converts the untyped response data to a typed list by serializing it back to
                // JSON and parsing it with a TypeToken for List<RechargeListBean>.
                list = GsonUtils.fromJson(
                        GsonUtils.toJson(result.getResponsedata()),
                        new TypeToken<List<RechargeListBean>>() {
                        }.getType());
                adapter = new RechargeListAdapter(getPageContext(), list);
                gridView.setAdapter(adapter);
                // A freshly loaded list is shown with no selection, so the amount and bonus rows
                // are reset to match.
                moneyTextView.setText("￥0");
                giveTimeLinearLayout.setVisibility(View.INVISIBLE);
                giveMoneyLinearLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFail(BasicResponse<BaseResultBean> response, int code) {
                super.onFail(response, code);
                // Code 800 shows the empty state. Every other code shows the error state.
                if (800 == code) {
                    xLoadingView.showEmpty();
                } else {
                    xLoadingView.showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // When isNetworkError returns true for the error, the no-network view is shown
                // instead of the generic error.
                if (NetWorkUtils.isNetworkError(e)) {
                    xLoadingView.showNoNetwork();
                } else {
                    xLoadingView.showError();
                }
            }
        });
    }
}
