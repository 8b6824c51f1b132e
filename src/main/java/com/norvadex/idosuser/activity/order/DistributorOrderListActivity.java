/*
 * Loads the distributor's order list page by page from the order service and shows it in a list
 * with pull-to-refresh and load-more. Every request goes through getMyOrder, which reads the
 * shared page field and signs the request parameters. Its callbacks use that same page value to
 * choose between rebuilding the list and appending to it. On failure they either switch the
 * loading view's state or step the page back. Tapping a row opens the order detail screen.
 */
package com.norvadex.idosuser.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.order.OrderListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.order.OrderListBean;
import com.norvadex.idosuser.service.OrderService;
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
 * 代理商订单列表
 */
public class DistributorOrderListActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;

    private ListView listView;
    /**
     * Switches between loading, content, empty, error and no-network states. The first page's
     * result decides which state stays visible.
     */
    private XLoadingView xLoadingView;
    private SmartRefreshLayout refreshLayout;

    //页码
    private int page = 1;

    /**
     * Null until the first page has loaded. Load-more reads this to decide whether to ask for page
     * 1 again or for the next page.
     */
    private OrderListAdapter adapter;

    /**
     * Shared with the adapter. It is replaced on page 1 and appended to on later pages, and row
     * clicks index straight into it.
     */
    private List<OrderListBean> list;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_order_list, null);
        backTextView = getViewByID(view, R.id.tv_order_list_back);
        listView = getViewByID(view, R.id.lv_order_list);
        xLoadingView = getViewByID(view, R.id.xlv_order_list);
        refreshLayout = getViewByID(view, R.id.srl_order_list);
        return view;
    }

    @Override
    protected void initValues() {
        // The loading state is shown before the first request, so the callbacks can replace it
        // with content, empty or error.
        xLoadingView.showLoading();
        getMyOrder();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        // 设置刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes onSuccess build a fresh list and adapter instead of
                // appending.
                page = 1;
                getMyOrder();

                // The indicator closes as soon as the request is issued, without waiting for the
                // response.
                refreshLayout.finishRefresh();
            }
        });
        // 设置加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, so the request and its callbacks both
                // see the new page number. Until a first page has loaded, page 1 is asked again.
                page = null == adapter ? 1 : page + 1;
                getMyOrder();
                refreshLayout.finishLoadMore();
            }
        });
        refreshLayout.setEnableLoadMore(true);

        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the current page value, which is 1 whenever this view state is
                // visible.
                xLoadingView.showLoading();
                getMyOrder();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
                // The click position works as a list index because the adapter was built on this
                // same list. The row's distributor id is sent under the order_id key, along with
                // type 1.
                intent.putExtra("order_id", list.get(position).getDistributor_id());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_order_list_back:
                finish();
                break;
        }
    }

    /**
     * 获取代理商订单
     */
    private void getMyOrder() {
        Map<String, Object> paramMaps = new HashMap<>();
        paramMaps.put("page", page + "");
        paramMaps.put("distributor_id", SPUtils.getInstance().getString("distributor_id"));
        paramMaps.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The signature is taken at this point, so it covers only page, distributor_id and
        // user_id. Entries added after this line are not part of it.
        String md5 = EncryptUtils.paramEncrypt(getPageContext(), paramMaps);
        paramMaps.put("tamptime", TimeUtils.getNowMills() / 1000 + "");
        paramMaps.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        // The timestamp is whole seconds from milliseconds, for example 123456789 ms becomes
        // "123456". bindToLifecycle ties the subscription to the activity's lifecycle, and results
        // are delivered on the main thread before any view is touched.
        ApiNew.getInstance().create(OrderService.class).
                getDistributorOrderList(SPUtils.getInstance().getString("distributor_id"), page + "",
                        "5", "18", UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), md5)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(DistributorOrderListActivity.this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> orderInfoBasicResponse) {
                        xLoadingView.showContent();

                        // The generic response data is serialized back to JSON and parsed again,
                        // which turns it into a typed list of orders.
                        List<OrderListBean> pgList = GsonUtils.fromJson(GsonUtils.toJson(orderInfoBasicResponse.getData().getResponsedata()), new TypeToken<List<OrderListBean>>() {
                        }.getType());

                        // Any page-1 result starts a new list, so a refresh drops earlier pages.
                        if (1 == page) {
                            list = new ArrayList<>();
                        }

                        for (OrderListBean orderListBean : pgList) {
                            list.add(orderListBean);
                        }

                        // Page 1 needs a new adapter because the list object was replaced. Later
                        // pages added to the existing list, so notifying the adapter is enough.
                        if (1 == page) {
                            adapter = new OrderListAdapter(getPageContext(), list, 0);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> orderInfoBasicResponse, int apiCode) {
                        super.onFail(orderInfoBasicResponse, apiCode);
                        // On the first page, fail code 800 shows the empty state and any other
                        // code shows the error state.
                        if (1 == page) {
                            if (800 == apiCode) {
                                xLoadingView.showEmpty();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            // The page is stepped back so the next load-more asks for the same
                            // page again. For example, if page 3 fails, page becomes 2, and the
                            // next load-more requests 3.
                            page -= 1;
                            if (800 == apiCode) {
                                BaseTipUtils.showHint("暂无更多数据");
                            } else {
                                BaseTipUtils.showFail("加载失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (page == 1) {
                            // Network errors on the first page show the no-network state instead
                            // of the generic error.
                            if (NetWorkUtils.isNetworkError(e)) {
                                xLoadingView.showNoNetwork();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            // The same rollback as in onFail, so a failed load-more can be retried
                            // without skipping a page.
                            page -= 1;
                            BaseTipUtils.showFail("加载失败");
                        }
                    }
                });
    }
}
