/*
 * Shows a goods list fetched for the current user and submits the batch scanned in
 * DistributorReceiveActivity for acceptance. getReceiveList runs when the screen starts and again
 * from the loading view's retry button, moving the loading view between loading, content, empty,
 * error and no-network states. The confirm button calls storagePackage with the comma-joined sn
 * string from the "pageCode" extra; on success the screen returns RESULT_OK, which makes the
 * scanning screen clear its batch.
 */
package com.norvadex.idosuser.activity.buy;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.buy.DistributorReceiveListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.distributor.DistributorReceiveBean;
import com.norvadex.idosuser.bean.distributor.DistributorReceiveListBean;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistributorReceiveListActivity extends BaseActivity implements View.OnClickListener {
    private TextView backTextView;
    private TextView sureTextView;
    private ListView listView;
    private XLoadingView xLoadingView;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_distributor_receive_list, null);
        xLoadingView = getViewByID(view, R.id.xlv_distributor_receive);
        backTextView = getViewByID(view, R.id.tv_distributor_receive_list_back);
        sureTextView = getViewByID(view, R.id.tv_distributor_receive_list_sure);
        listView = getViewByID(view, R.id.lv_distributor_receive_list);
        return view;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);
        getReceiveList();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);

        listView.setDividerHeight(0);
        // The retry button repeats the whole request, including the loading state and a fresh
        // signature.
        xLoadingView.setOnRetryClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                getReceiveList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_distributor_receive_list_back:
                finish();
                break;
            case R.id.tv_distributor_receive_list_sure:
                //验收入库
                storagePackage();
                break;
            default:
                break;
        }
    }


    /**
     * 得到验收列表
     */
    private void getReceiveList() {
        // The loading view shows its loading state before the request; each callback below moves
        // it to content, empty, error or no-network.
        xLoadingView.showLoading();
        Map<String, Object> param = new HashMap<>();
        String userID = UserInfoUtils.getUserID(getPageContext());
        param.put("user_id", userID);
        // Only user_id goes into the signature input here, since this request carries no box
        // codes.
        String signData = EncryptUtils.paramEncrypt(getPageContext(), param);
        ApiNew.getInstance().create(BuyService.class)
                .getReserveReceiveList("5", "18", userID, "" + TimeUtils.getNowMills() / 1000L, UserInfoUtils.getAccessToken(getPageContext()), signData).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        xLoadingView.showContent();
                        // The response data is turned into JSON and parsed again to map it onto
                        // DistributorReceiveBean.
                        DistributorReceiveBean bean = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()), DistributorReceiveBean.class);
                        List<DistributorReceiveListBean> sourceList = bean.getGoods_infos();
                        List<DistributorReceiveListBean> brandList = bean.getBrand_infos();
                        List<DistributorReceiveListBean> choseList = new ArrayList<>();
                        // Keeps goods whose brand_id matches an entry in brand_infos, grouped in
                        // brand order, e.g. brands [1, 3] and goods a(3), b(1), c(2) give [b, a]
                        // with c dropped; a goods item is added once per matching brand entry, so
                        // a repeated brand id repeats it.
                        for (int i = 0; i < brandList.size(); i++) {
                            for (int j = 0; j < sourceList.size(); j++) {
                                if (brandList.get(i).getBrand_id() == sourceList.get(j).getBrand_id()) {
                                    choseList.add(sourceList.get(j));
                                }
                            }

                        }
                        // A new adapter is built on each load, so a retry replaces the whole list.
                        DistributorReceiveListAdapter receiveListAdapter = new DistributorReceiveListAdapter(getPageContext(), choseList);
                        listView.setAdapter(receiveListAdapter);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int statue) {
                        super.onFail(response, statue);
                        // Status 800 shows the empty view; any other failure status shows the
                        // error view, whose retry button calls getReceiveList again.
                        if (800 == statue) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // When NetWorkUtils.isNetworkError returns true, the no-network view is
                        // shown instead of the generic error.
                        if (NetWorkUtils.isNetworkError(e)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    /**
     * 验收箱留
     */
    private void storagePackage() {
        // Set by sureReceive in DistributorReceiveActivity as a comma-separated list of sns, and
        // sent unchanged both as packcode and in the signature input.
        String ercodeStr = getIntent().getStringExtra("pageCode");
        Map<String, Object> param = new HashMap<>();
        String userID = UserInfoUtils.getUserID(getPageContext());
        param.put("packcode", ercodeStr);
        param.put("user_id", userID);
        String signData = EncryptUtils.paramEncrypt(getPageContext(), param);
        ApiNew.getInstance().create(BuyService.class)
                .receiptScanPackage(ercodeStr, "5", "18", userID, "" + TimeUtils.getNowMills() / 1000L, UserInfoUtils.getAccessToken(getPageContext()), signData).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseTipUtils.showSuccess(response.getData().getResponsemsg());
                        // RESULT_OK makes the scanning screen, through its
                        // REQUEST_CODE_SURE_RECEIVE check, start a new empty batch.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int statue) {
                        super.onFail(response, statue);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
