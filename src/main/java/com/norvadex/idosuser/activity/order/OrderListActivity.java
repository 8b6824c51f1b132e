/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh, load-more and a loading
 * view that switches between loading, content, empty, error and no-network states. First open,
 * retry, refresh and load-more all set the shared page counter and then call getMyOrder, which
 * sends that page number and reads it again in its callbacks. Page 1 results replace the list and
 * adapter, later pages are appended to the same list, and a failed later page steps the counter
 * back. Tapping a row opens the order's detail screen with its id.
 */
package com.norvadex.idosuser.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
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
 * @功能描述 订单列表界面视图控制
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private TextView backTextView;

    /**
     * 订单列表控件
     */
    private ListView listView;

    /**
     * 加载动画控件
     */
    private XLoadingView xLoadingView;

    /**
     * 列表刷新控件
     */
    private SmartRefreshLayout refreshLayout;

    /**
     * 订单列表当前页数
     */
    private int page = 1;

    /**
     * 订单列表数据集合
     */
    private List<OrderListBean> list;

    /**
     * 订单列表数据适配器
     */
    private OrderListAdapter adapter;

    @Override
    protected View initView() {
        // The views kept here are the ones that the listener and request code below work with.
        View view = View.inflate(getPageContext(), R.layout.activity_order_list, null);
        backTextView = getViewByID(view, R.id.tv_order_list_back);
        listView = getViewByID(view, R.id.lv_order_list);
        xLoadingView = getViewByID(view, R.id.xlv_order_list);
        refreshLayout = getViewByID(view, R.id.srl_order_list);
        return view;
    }

    @Override
    protected void initValues() {
        // The loading state is shown first so that the first page's result can switch it to
        // content, empty, error or no-network.
        xLoadingView.showLoading();
        getMyOrder();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        //添加下拉刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting to 1 makes onSuccess build a fresh list and adapter instead of
                // appending to the old ones.
                page = 1;
                getMyOrder();
                // getMyOrder only starts the request, so the refresh indicator closes before the
                // response arrives.
                refreshLayout.finishRefresh();
            }
        });

        //添加加载更多监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request so that getMyOrder sends the next page
                // number. Until a first page has loaded, page 1 is asked again.
                page = null == adapter ? 1 : page + 1;
                getMyOrder();
                refreshLayout.finishLoadMore();
            }
        });

        refreshLayout.setEnableLoadMore(true);

        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading-view error states are only shown for page 1, and page 1 failures leave
                // the counter unchanged, so a retry asks for the first page again.
                xLoadingView.showLoading();
                getMyOrder();
            }
        });

        /**
         * 订单列表条目点击的监听
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), OrderDetailActivity.class);
                // The position indexes the activity's list, which is the same list object given to
                // the adapter, so the tapped row and its order match.
                intent.putExtra("order_id", list.get(position).getOrder_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_order_list_back:
                finish();
                break;
        }
    }

    /**
     * 获取订单列表数据
     */
    private void getMyOrder() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("status_id", "1");
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The signature is computed over page, status_id and user_id only; tamptime and
        // access_token are put into the map after signing.
        String sign = EncryptUtils.paramEncrypt(getPageContext(), map);
        // Seconds since the epoch, from milliseconds divided by 1000.
        map.put("tamptime", TimeUtils.getNowMills() / 1000 + "");
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        // Sends the current page as a string with the fixed parameters, the user id, a fresh
        // seconds timestamp, the token and the signature from above; the call runs on an I/O
        // thread and its callbacks run on the main thread.
        ApiNew.getInstance().create(OrderService.class)
                .getMyOrder("1", String.valueOf(page), "5",
                        "18", UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "",
                        UserInfoUtils.getAccessToken(getPageContext()), sign)
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(OrderListActivity.this, false) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> result) {
                        xLoadingView.showContent();
                        BaseResultBean baseResultBean = result.getData();
                        // The response data is turned into JSON and parsed back, so whatever
                        // object getResponsedata holds is read as a list of OrderListBean.
                        List<OrderListBean> dataList = GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()),
                                new TypeToken<List<OrderListBean>>() {
                                }.getType());

                        //第1页时重新创建list
                        if (1 == page) {
                            list = new ArrayList<>();
                        }

                        // For page 2 and later this appends to the list created on page 1;
                        // load-more only moves past page 1 once the adapter, and with it the list,
                        // exists.
                        for (OrderListBean orderListBean : dataList) {
                            list.add(orderListBean);
                        }

                        if (1 == page) {
                            adapter = new OrderListAdapter(getPageContext(), list, 0);
                            listView.setAdapter(adapter);
                        } else {
                            // The adapter holds the same list object, so notifying it is enough to
                            // show the appended rows.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> result, int errorCode) {
                        super.onFail(result, errorCode);

                        // Example: page 1 failing with error code 800 shows the empty view, while
                        // any other code shows the error view.
                        if (1 == page) {
                            if (800 == errorCode) {
                                xLoadingView.showEmpty();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            // Undoes the increment made by load-more: if page 3 fails, page goes
                            // back to 2, so the next load-more asks for page 3 again; code 800
                            // then shows a no-more-data hint and other codes a failure toast.
                            page -= 1;
                            if (800 == errorCode) {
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
                            // For the first page, network exceptions show the no-network view and
                            // other exceptions the error view, and both can be retried through the
                            // retry listener.
                            if (NetWorkUtils.isNetworkError(e)) {
                                xLoadingView.showNoNetwork();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            // Same rollback as in onFail, so a thrown error on a later page leaves
                            // the counter at the last page that loaded.
                            page -= 1;
                            BaseTipUtils.showFail("加载失败");
                        }
                    }
                });

    }
}
