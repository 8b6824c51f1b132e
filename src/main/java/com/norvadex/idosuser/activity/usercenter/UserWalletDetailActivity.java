/*
 * Fetches one wallet record, chosen by the "money_id" intent extra, and shows its amount, type
 * name, related order number and creation time. initView inflates the layout and caches the value
 * views and the back button. initValues starts the request, and initListeners makes the back
 * button finish the screen. The request runs on an io thread and its result comes back on the main
 * thread, where onSuccess maps the payload to a bean and writes the text views.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.bean.wallet.UserWalletDetailBean;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class UserWalletDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * initView fills these fields and onSuccess writes to them, so the views must be inflated
     * before a response can arrive.
     */
    private TextView backTextView,moneyTextView,typeTextView,timeTextView,orderNumTextView;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_wallet_detail,null);
        backTextView = getViewByID(view,R.id.tv_user_wallet_detail_back);
        moneyTextView = getViewByID(view,R.id.tv_user_wallet_detail_money);
        typeTextView = getViewByID(view,R.id.tv_user_wallet_detail_type);
        timeTextView = getViewByID(view,R.id.tv_user_wallet_detail_time);
        orderNumTextView = getViewByID(view,R.id.tv_user_wallet_detail_order_num);

        return view;
    }

    @Override
    protected void initValues() {
        getUserWalletDetail();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_user_wallet_detail_back:
                finish();
                break;
        }
    }

    /**
     * 获取会员消费记录详情
     */
    private void getUserWalletDetail(){
        // The signature is computed from this map while it holds only money_id and user_id. The
        // timestamp and token are added after signing, so they are not part of the signed input.
        Map<String,Object> map=new HashMap<>();
        map.put("money_id",getIntent().getStringExtra("money_id"));
        map.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        String sign= EncryptUtils.paramEncrypt(getPageContext(),map);
        map.put("tamptime",TimeUtils.getNowMills()/1000);
        map.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        // The service takes each value as a separate argument. The timestamp is read again here
        // and sent as whole seconds in string form.
        ApiNew.getInstance().create(UserCenterService.class).getFreeDetail(getIntent().getStringExtra("money_id"),"5","18",UserInfoUtils.getUserID(getPageContext()),(TimeUtils.getNowMills()/1000)+"",UserInfoUtils.getAccessToken(getPageContext()),sign)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this){
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // The untyped payload is serialized back to JSON and parsed as
                        // UserWalletDetailBean to get typed getters.
                        UserWalletDetailBean bean = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()),UserWalletDetailBean.class);
                        // price_amount is divided by 100 and printed with two decimals after the
                        // prefix character. For example, 1234 is shown as 12.34.
                        double money = bean.getPrice_amount()/100f;
                        moneyTextView.setText("\uffe5"+String.format("%.2f",money));
                        typeTextView.setText(bean.getType_name_show());
                        // The first four characters of the related order id are dropped. For
                        // example, a 12-character id shows its last 8. The id must have at least
                        // four characters for substring to succeed.
                        orderNumTextView.setText(bean.getRelatedorderid().substring(4,bean.getRelatedorderid().length()));
                        timeTextView.setText(bean.getCreated_at());
                    }

                    // On failure no view is written, so the fields keep their layout defaults and
                    // the handling is left to DefaultObserver.
                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int errorCode) {
                        super.onFail(response, errorCode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
