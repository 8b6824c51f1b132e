/*
 * Shows the detail of one message. initValues reads the message_id and type_id extras and starts
 * the request at once, while the XLoadingView covers the screen. The request runs on an IO thread,
 * is bound to the activity lifecycle and is delivered on the main thread. Its callbacks switch the
 * loading view between content, empty, error and no-network states. A successful reply fills the
 * title, time and content views and picks the header icon from type_id, and the back text view
 * only finishes the activity.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.bean.news.NewsDetailBean;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView, titleTextView, timeTextView, contentTextView;
    private XLoadingView xLoadingView;

    /**
     * Both extras are read once in initValues: message_id goes into the request and its signature,
     * while type_id only chooses the header icon.
     */
    private String type_id;
    private String message_id;

    /**
     * Assigned only in onSuccess, from the parsed reply, and read right there to fill the views.
     */
    private NewsDetailBean detailBean;

    private ImageView typeImageView;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_news_detail, null);
        backTextView = getViewByID(view, R.id.tv_news_detail_back);
        titleTextView = getViewByID(view, R.id.tv_news_detail_title);
        timeTextView = getViewByID(view, R.id.tv_news_detail_time);
        contentTextView = getViewByID(view, R.id.tv_news_detail_content);
        typeImageView = getViewByID(view, R.id.img_news_detail_type);
        xLoadingView = getViewByID(view, R.id.xlv_news_detail);
        return view;
    }

    @Override
    protected void initValues() {
        // The extras must be read before getMessageDetail runs, because the request uses
        // message_id; a missing extra leaves the field null.
        type_id = getIntent().getStringExtra("type_id");
        message_id = getIntent().getStringExtra("message_id");
        getMessageDetail();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_news_detail_back:
                finish();
                break;

        }
    }

    //得到消息详情
    private void getMessageDetail() {
        xLoadingView.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("message_id", message_id);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The signature covers message_id and user_id only, because tamptime and access_token are
        // put into the map after this call.
        String encryStr = EncryptUtils.paramEncrypt(getPageContext(), params);
        params.put("tamptime", TimeUtils.getNowMills() / 1000);
        params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // Beside the signature, the call sends message_id, the fixed strings "5" and "18", the
        // user id, the current time in whole seconds and the access token; the seconds come from
        // integer division of milliseconds, so 12345 ms becomes "12".
        ApiNew.getInstance().create(UserCenterService.class).getNewsDetail(
                message_id, "5", "18",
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
                        // responsedata is serialized to JSON and parsed again, which turns the
                        // untyped payload into a NewsDetailBean whose getters feed the three text
                        // views.
                        String data = GsonUtils.toJson(baseResultBean.getResponsedata());
                        detailBean = GsonUtils.fromJson(data, NewsDetailBean.class);
                        contentTextView.setText(detailBean.getContent());
                        titleTextView.setText(detailBean.getTitle());
                        timeTextView.setText(detailBean.getPlan_to_send_at());
                        // Comparing with the constant first means type_id "1" selects the system
                        // drawable, and any other value, including a null extra, selects the
                        // activity drawable.
                        if ("1".equals(type_id))
                            typeImageView.setImageResource(R.drawable.news_detail_system);
                        else
                            typeImageView.setImageResource(R.drawable.news_detail_activity);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        // The base observer's onFail runs before the state view is switched; fail
                        // code 800 shows the empty view and every other code the error view.
                        super.onFail(response, code);
                        if (800 == code) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // isNetworkError decides between the no-network view and the generic
                        // error view.
                        if (NetWorkUtils.isNetworkError(e)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }
}
