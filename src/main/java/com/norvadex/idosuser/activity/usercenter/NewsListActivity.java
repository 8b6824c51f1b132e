/*
 * Shows the user's message list with pull-to-refresh, load-more paging, opening a row and deleting
 * a row. getMessageList is the one fetch path for the first load, refresh, load-more and retry. It
 * reads the shared page field, and its callbacks use that same field to decide whether to rebuild
 * the list and adapter (page 1) or append to them. A failed later page rolls page back by one, so
 * the next load-more asks for it again. Tapping a row opens NewsDetailActivity with message_id and
 * type_id extras, and the adapter's delete click asks for confirmation before delMessage removes
 * the row once the server succeeds.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.usercenter.NewsListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.news.NewsListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends BaseActivity implements View.OnClickListener, AdapterClickImp {

    private TextView backTextView;

    private ListView listView;

    /**
     * Stays null until a first page succeeds; onLoadMore uses that null to fall back to page 1.
     */
    private NewsListAdapter adapter;

    /**
     * Backing list shared with the adapter: a page-1 success replaces it with a new list and later
     * pages append to it, so positions from the ListView and from the adapter index straight into
     * it.
     */
    private List<NewsListBean> list;

    /**
     * Page of the request in flight or of the last one loaded, starting at 1; refresh resets it,
     * load-more raises it, and a failed later page lowers it again.
     */
    private int page = 1;

    private SmartRefreshLayout refreshLayout;

    private XLoadingView xLoadingView;

    @Override
    protected View initView() {
        View rootView = View.inflate(getPageContext(), R.layout.activity_news_list, null);
        backTextView = getViewByID(rootView, R.id.tv_news_list_back);
        listView = getViewByID(rootView, R.id.lv_news_list);
        xLoadingView = getViewByID(rootView, R.id.xlv_news_list);
        refreshLayout = getViewByID(rootView, R.id.srl_news_list);
        return rootView;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);
        xLoadingView.showLoading();
        getMessageList();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting to 1 makes the success callback drop the old rows and build a fresh
                // adapter. finishRefresh is called right after the request starts, not when the
                // reply arrives, so the indicator closes before the data is shown.
                page = 1;
                getMessageList();
                refreshLayout.finishRefresh();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is advanced first, so the request asks for the page after the last one
                // loaded. Until a first page has loaded, page 1 is asked again.
                page = null == adapter ? 1 : page + 1;
                getMessageList();
                // As with refresh, the load-more indicator is closed as soon as the request is
                // started, whatever the result.
                refreshLayout.finishLoadMore();

            }
        });
        refreshLayout.setEnableLoadMore(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The row's status_id is set to 2 in the local list and the row is redrawn before
                // the detail screen opens.
                list.get(position).setStatus_id(2);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getPageContext(), NewsDetailActivity.class);
                intent.putExtra("message_id", list.get(position).getMessage_id());
                // type_id is turned into a string because NewsDetailActivity reads it with
                // getStringExtra and compares it with "1".
                intent.putExtra("type_id", "" + list.get(position).getType_id());
                startActivity(intent);
            }
        });

        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry keeps the current page value; a failed first load never lowers page, so
                // the retry asks for page 1 again.
                xLoadingView.showLoading();
                getMessageList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_news_list_back:
                finish();
                break;

        }
    }

    /**
     * The activity is handed to NewsListAdapter as its click callback. Only the delete icon is
     * handled: the first listener only dismisses the window, and the second dismisses it and then
     * deletes the row at position.
     */
    @Override
    public void onAdapterClick(final int position, View view) {
        switch (view.getId()) {
            case R.id.img_item_news_list_del:
                BaseDialogUtils.showBaseHintWindow(getPageContext(), getBaseTopLayout(), "",
                        "\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u6761\u6d88\u606f\u5417\uff1f", new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                                delMessage(position);
                            }
                        });

                break;
        }
    }

    //得到消息列表
    private void getMessageList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The signature covers page and user_id only, because tamptime and access_token are put
        // into the map after paramEncrypt.
        String encryStr = EncryptUtils.paramEncrypt(getPageContext(), params);
        params.put("tamptime", TimeUtils.getNowMills() / 1000);
        params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(UserCenterService.class).getNewsList(
                page + "", "5", "18",
                UserInfoUtils.getUserID(getPageContext()), "" + TimeUtils.getNowMills() / 1000,
                UserInfoUtils.getAccessToken(getPageContext()), encryStr)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        xLoadingView.showContent();
                        BaseResultBean baseResultBean = response.getData();
                        String data = GsonUtils.toJson(baseResultBean.getResponsedata());
                        Type type = new TypeToken<List<NewsListBean>>() {
                        }.getType();
                        List<NewsListBean> pageList = GsonUtils.fromJson(data, type);
                        // On page 1 a new list replaces the old rows, and later pages append; for
                        // example, 10 rows from page 1 plus 10 from page 2 leave 20 in list. The
                        // adapter is created only for page 1 and is reused with
                        // notifyDataSetChanged after that, which relies on a page-1 success having
                        // set it first, and that is why onLoadMore asks for page 1 while adapter
                        // is null.
                        if (1 == page) list = new ArrayList<>();
                        for (NewsListBean bean : pageList) {
                            list.add(bean);
                        }
                        if (1 == page) {
                            adapter = new NewsListAdapter(getPageContext(), list, NewsListActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        // A failed first page switches the whole screen to the empty view (code
                        // 800) or the error view. A failed later page keeps the rows already
                        // shown, undoes the increment and shows a BaseTipUtils hint instead; for
                        // example, a failed page 3 leaves page at 2, so the next load-more asks
                        // for 3 again.
                        if (1 == page) {
                            if (800 == code) {
                                xLoadingView.showEmpty();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            page--;
                            if (800 == code) {
                                BaseTipUtils.showHint("\u6682\u65e0\u66f4\u591a\u6570\u636e");
                            } else {
                                BaseTipUtils.showFail("\u52a0\u8f7d\u5931\u8d25");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Same split for thrown errors: on page 1, isNetworkError chooses between
                        // the no-network view and the error view; on later pages, page is rolled
                        // back and a failure hint is shown.
                        if (page == 1) {
                            if (NetWorkUtils.isNetworkError(e)) {
                                xLoadingView.showNoNetwork();
                            } else {
                                xLoadingView.showError();
                            }
                        } else {
                            page--;
                            BaseTipUtils.showFail("\u52a0\u8f7d\u5931\u8d25");
                        }
                    }
                });
    }

    //删除消息
    private void delMessage(final int posi) {
        Map<String, Object> params = new HashMap<>();
        params.put("message_id", list.get(posi).getMessage_id());
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String encryStr = EncryptUtils.paramEncrypt(getPageContext(), params);
        params.put("tamptime", TimeUtils.getNowMills() / 1000);
        params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(UserCenterService.class).delNews(
                list.get(posi).getMessage_id(), "5", "18",
                UserInfoUtils.getUserID(getPageContext()), "" + TimeUtils.getNowMills() / 1000,
                UserInfoUtils.getAccessToken(getPageContext()), encryStr)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseResultBean = response.getData();
                        // The server's responsemsg is shown as the success hint, and then the row
                        // is removed locally and the list is redrawn.
                        BaseTipUtils.showSuccess(baseResultBean.getResponsemsg());
                        list.remove(posi);
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
