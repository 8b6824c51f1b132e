/*
 * Shows the user's invoice list a page at a time, with pull to refresh and load more, and lets the
 * user request an invoice for one entry. The page field is shared state. Refresh, load more, retry
 * and a successful application set it before calling getInvoiceList, and the response handlers
 * read it to decide whether to replace the list and adapter (page 1) or append to them. A failed
 * later page moves page back by one. Tapping the status of an entry whose status id is 2 opens a
 * confirmation dialog with the email from the intent, and confirming calls applyInvoice, which
 * reloads from page 1 on success.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.usercenter.UserInvoiceListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.invoice.UserInvoiceListBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserInvoiceListActivity extends BaseActivity implements View.OnClickListener , AdapterClickImp {
    private TextView backTextView;
    private XLoadingView xLoadingView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * One-based number of the page being requested or last loaded.
     */
    private int page=1;
    /**
     * Replaced by a new list on every page 1 success, with a new adapter bound to it.
     */
    private List<UserInvoiceListBean> list=new ArrayList<>();
    /**
     * Null until a page 1 response succeeds; onLoadMore uses this to ask for page 1 again.
     */
    private UserInvoiceListAdapter adapter;
    private String email;
    @Override
    protected View initView() {
        View view= View.inflate(getPageContext(),R.layout.activity_invoice_list,null);
        this.xLoadingView=getViewByID(view,R.id.xlv_invoice_list);
        this.refreshLayout=getViewByID(view,R.id.srl_invoice_list);
        this.listView=getViewByID(view,R.id.lv_invoice_list);
        this.backTextView=getViewByID(view,R.id.tv_invoice_list_back);
        return view;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);
        // The loading view stays until onSuccess calls showContent or a failure handler shows the
        // empty, error or no-network view.
        xLoadingView.showLoading();
        email=getIntent().getStringExtra("email");
        getInvoiceList();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh starts again from page 1, so onSuccess replaces the list instead of
                // appending. finishRefresh runs immediately, not when the response arrives.
                page=1;
                getInvoiceList();
                UserInvoiceListActivity.this.refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is advanced before the request, so onSuccess and the failure handlers read
                // the page being loaded. Until a first page has loaded, page 1 is asked again.
                page = null == adapter ? 1 : page + 1;
                getInvoiceList();
                refreshLayout.finishLoadMore();
            }
        });
        refreshLayout.setEnableLoadMore(true);
        // Retry requests the current page again. After a page 1 failure that page is still 1.
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xLoadingView.showLoading();
                getInvoiceList();
            }
        });
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_invoice_list_back:
                finish();
                break;
        }
    }

    /**
     * 点击申请发票
     */
    @Override
    public void onAdapterClick(int position, View view) {
        switch (view.getId()){
            case R.id.tv_item_invoice_list_status:
                // Only status id 2 opens the dialog; taps on other statuses do nothing.
                if (2==list.get(position).getInvoicestatus_id()){
                    // The message is apply_invoice_hint formatted with the email received in the
                    // intent. The first listener only closes the dialog.
                    BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "",String.format(getString(R.string.apply_invoice_hint),email),
                            getString(R.string.base_cancel), getString(R.string.apply_invoice_sure), new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow window, View layout) {
                                    window.dismiss();
                                }
                            }, new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow window, View layout) {
                                    window.dismiss();
                                    // The second listener closes the dialog and then applies for
                                    // the entry at the tapped position.
                                    applyInvoice(position);
                                }
                            });
                }
                break;
        }
    }

    private void getInvoiceList(){
        Map<String,Object> signMap=new HashMap<>();
        // Unlike the other requests, the page number is part of the signed map. tamptime and
        // access_token are added after the sign is computed.
        signMap.put("page",page+"");
        signMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign= EncryptUtils.paramEncrypt(getPageContext(),signMap);
        signMap.put("tamptime", TimeUtils.getNowMills()/1000);
        signMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(UserCenterService.class)
                .getInvoiceList(page+"","5","18",
                        UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills()/1000+"",
                        UserInfoUtils.getAccessToken(getPageContext()),sign)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> baseResultBeanBasicResponse) {
                        xLoadingView.showContent();
                        BaseResultBean baseResultBean=baseResultBeanBasicResponse.getData();
                        List<UserInvoiceListBean> temp=GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()), new TypeToken<List<UserInvoiceListBean>>(){}.getType());
                        // Page 1 starts a new list; any later page appends. For example, if page 2
                        // returns 10 entries, they are added after the page 1 entries and the
                        // existing adapter is notified.
                        if (1==page){
                            list=new ArrayList<>();
                        }
                        for (UserInvoiceListBean bean : temp) {
                            list.add(bean);
                        }
                        // A new adapter is created on page 1 because list now refers to a new
                        // object that the old adapter does not hold.
                        if (1==page){
                            adapter=new UserInvoiceListAdapter(getPageContext(),list,UserInvoiceListActivity.this);
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> baseResultBeanBasicResponse,int errCode) {
                        super.onFail(baseResultBeanBasicResponse,errCode);
                        if (1==page){
                            // Error code 800 is handled as an empty result. On page 1 it shows the
                            // empty view; on later pages it shows a no-more-data hint.
                            if (800==errCode){
                                xLoadingView.showEmpty();
                            }else {
                                xLoadingView.showError();
                            }
                        }else {
                            // This undoes the increment made in onLoadMore so that the next load
                            // more asks for the same page. For example, a failed page 3 sets page
                            // back to 2, and the next load more asks for 3 again.
                            page--;
                            if (800==errCode){
                                BaseTipUtils.showHint("暂无更多数据");
                            }else {
                                BaseTipUtils.showFail("加载失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On page 1 the whole screen shows either the no-network view or the error
                        // view. Later pages only show a toast and roll page back.
                        if (page==1){
                            if (NetWorkUtils.isNetworkError(e)){
                                xLoadingView.showNoNetwork();
                            }else {
                                xLoadingView.showError();
                            }
                        }else {
                            page--;
                            BaseTipUtils.showFail("加载失败");
                        }
                    }
                });
    }

    /**
     *申请发票
     */
    private void applyInvoice(int position){
        Map<String,Object> paramsMap=new HashMap<>();
        // The id of the entry at the tapped position in the current list.
        paramsMap.put("userpaymentrecord_id",list.get(position).getId());
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        paramsMap= EncryptUtils.addEncodeString(getPageContext(),paramsMap);
        paramsMap.put("tamptime", TimeUtils.getNowMills()/1000);
        paramsMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(UserCenterService.class)
                .applyInvoice(EncryptUtils.getUnencryptRequest(new JSONObject(paramsMap).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> resultBeanBasicResponse) {
                        BaseResultBean baseResultBean=resultBeanBasicResponse.getData();
                        BaseTipUtils.showSuccess(baseResultBean.getResponsemsg());
                        // The list restarts at page 1, so the reload replaces it with entries that
                        // reflect the changed status.
                        page=1;
                        getInvoiceList();
                    }
                });
    }
}
