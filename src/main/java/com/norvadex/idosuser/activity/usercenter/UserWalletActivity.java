/*
 * Shows the logged-in name, the wallet balance and a paged list of money records fetched by
 * getFreeDetailList. The page field is shared by the refresh, load-more, retry and event paths,
 * and getUserWallet reads it both when it builds the request and inside its callbacks. Page 1
 * replaces the list and rebuilds the adapter; later pages append to the same list and notify the
 * adapter; a failure on a later page steps page back. Tapping a row opens the detail screen for
 * that record's money_id, and the two buttons open the pay-password and recharge screens.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.pay.SetPayPwdActivity;
import com.norvadex.idosuser.adapter.usercenter.UserWalletAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.wallet.UserWalletBean;
import com.norvadex.idosuser.bean.wallet.UserWalletChildBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * usage:用户钱包
 */
public class UserWalletActivity extends BaseEvActivity implements View.OnClickListener {

    private TextView backTextView, userNameTextView, freeTextView, rechargeTextView, editPwdTextView;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private XLoadingView xLoadingView;

    /**
     * One-based index of the last page asked for; callbacks read it when the response arrives, not
     * when the request is sent.
     */
    private int page = 1;
    /**
     * Shared with the adapter, so appending here and calling notifyDataSetChanged shows new rows
     * without rebuilding the adapter.
     */
    private List<UserWalletChildBean> list = new ArrayList<>();
    /**
     * Null until a first page succeeds; load-more checks this to decide whether to ask page 1
     * again.
     */
    private UserWalletAdapter adapter;

    @Override
    protected View initSView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_wallet, null);
        backTextView = getViewByID(view, R.id.tv_user_wallet_back);
        userNameTextView = getViewByID(view, R.id.tv_user_wallet_phone);
        freeTextView = getViewByID(view, R.id.tv_user_wallet_money);
        rechargeTextView = getViewByID(view, R.id.tv_user_wallet_recharge);
        listView = getViewByID(view, R.id.lv_user_wallet);
        refreshLayout = getViewByID(view, R.id.srl_wallet);
        xLoadingView = getViewByID(view, R.id.xlv_user_wallet);
        editPwdTextView = getViewByID(view, R.id.tv_user_wallet_edit_pwd);
        return view;
    }

    @Override
    protected void initSValues() {
        getUserWallet();
        listView.setDividerHeight(0);
        userNameTextView.setText(SPUtils.getInstance().getString("login_name"));
    }

    @Override
    protected void onEventMessage(EventMessage eventMessage) {
        // Event code 1016 reloads from page 1 behind the loading view.
        if (1016 == eventMessage.getCode()) {
            page=1;
            xLoadingView.showLoading();
            getUserWallet();
        }
    }

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        ClickUtils.applySingleDebouncing(rechargeTextView, 900, this);
        ClickUtils.applySingleDebouncing(editPwdTextView, 900, this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), UserWalletDetailActivity.class);
                // Row positions map straight onto list because the adapter is built on that same
                // list.
                intent.putExtra("money_id", list.get(position).getMoney_id());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                getUserWallet();
                // finishRefresh is called at once, not on completion, so the spinner stops before
                // the new data arrives.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Until a first page has loaded, page 1 is asked again.
                page = null == adapter ? 1 : page + 1;
                getUserWallet();
                refreshlayout.finishLoadMore();
            }
        });
        refreshLayout.setEnableLoadMore(true);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xLoadingView.showLoading();
                getUserWallet();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_wallet_back:
                finish();
                break;
            case R.id.tv_user_wallet_edit_pwd:
                Intent intent = new Intent(getPageContext(), SetPayPwdActivity.class);
                // Adds a type of "1" only when the stored is_paypwd is "0"; otherwise the password
                // screen opens with no type extra.
                if("0".equals(SPUtils.getInstance().getString("is_paypwd"))){
                    intent.putExtra("type", "1");
                }
                startActivity(intent);
                break;
            case R.id.tv_user_wallet_recharge:
                startActivity(new Intent(getPageContext(),RechargeListActivity.class));
                break;
        }
    }

    private void getUserWallet() {
        Map<String, Object> map = new HashMap<>();
        // page goes into the signed map and the call as the same string, e.g. page 3 gives "3" in
        // both.
        map.put("page", "" + page);
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String signStr = EncryptUtils.paramEncrypt(getPageContext(), map);
        ApiNew.getInstance()
                .create(UserCenterService.class)
                .getFreeDetailList(page + "", "5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), signStr)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // responsedata is turned back into JSON and parsed again to get a typed
                        // UserWalletBean out of the generic data.
                        UserWalletBean userBean = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()), UserWalletBean.class);
                        // money is held in hundredths, so 1250 becomes 12.5 and is shown as 12.50
                        // after the china_yuan prefix.
                        double free = (userBean.getMoney()) / 100.0f;
                        freeTextView.setText(getString(R.string.china_yuan) + String.format("%.2f", free));
                        // A page 1 result starts a fresh list, so a refresh replaces the old rows
                        // instead of adding to them.
                        if (1 == page) {
                            list = new ArrayList<>();
                        }
                        if (null != userBean.getUsermoneysize()) {
                            for (UserWalletChildBean bean : userBean.getUsermoneysize()) {
                                list.add(bean);
                            }
                        }
                        // Page 1 needs a new adapter because the list object was just replaced;
                        // later pages only notify, or show a hint when they bring no rows.
                        if (1 == page) {
                            adapter = new UserWalletAdapter(getPageContext(), list);
                            listView.setAdapter(adapter);
                        } else {
                            if (null != userBean.getUsermoneysize() && userBean.getUsermoneysize().size() > 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                BaseTipUtils.showHint(R.string.no_more_data);
                            }
                        }
                        // The empty view depends on the whole list, so it shows only when no
                        // record has been loaded at all.
                        if (list.size() <= 0) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showContent();
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        // On page 1 a failure code of 800 shows the empty view, and any other code
                        // shows the error view with retry.
                        if (1 == page) {
                            if (800 == code) {
                                xLoadingView.showEmpty();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            // Steps page back so the next load-more asks for the same page again,
                            // e.g. a failed page 3 leaves page at 2.
                            page--;
                            BaseTipUtils.showHint("暂无更多数据");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base observer's error handling runs first, then this view-specific
                        // handling.
                        super.onError(e);
                        if (1 == page) {
                            // A true result from isNetworkError shows the no-network view.
                            // Otherwise the generic error view is shown, which offers retry.
                            if(NetWorkUtils.isNetworkError(e)){
                                xLoadingView.showNoNetwork();
                            }else{
                                xLoadingView.showError();
                            }
                        } else {
                            // As in onFail, the page counter goes back so the failed page is
                            // retried on the next load-more.
                            page--;
                            BaseTipUtils.showFail(R.string.connect_error);
                        }
                    }
                });
    }
}
