/*
 * Builds the personal center menu: entries are shown or hidden by role flags kept in preferences,
 * and each tap opens the matching screen. onClick routes every entry by view id and starts screens
 * without waiting for a result. The logout entry instead opens a confirm dialog, and confirming it
 * calls logOut. logOut posts the user id with a timestamp and access token; on success it resets
 * stored user info, clears the activity stack through BaseActivityUtils and opens LoginActivity.
 * Enter and exit animations are set in onCreate and finish, so closing through finish plays the
 * exit animation.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.UpdateVersionActivity;
import com.norvadex.idosuser.activity.buy.DistributorReceiveActivity;
import com.norvadex.idosuser.activity.buy.DistributorReserveDongxianActivity;
import com.norvadex.idosuser.activity.buy.DistributorReserveShengxianActivity;
import com.norvadex.idosuser.activity.login.LoginActivity;
import com.norvadex.idosuser.activity.order.DistributorOrderListActivity;
import com.norvadex.idosuser.activity.order.OrderListActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.BaseActivityUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//个人中心
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private TextView backTextView;//返回
    private ImageView infoImageView;//个人信息和头像
    private TextView walletTextView;//钱包
    private TextView orderTextView;//订单
    private TextView couponTextView;//优惠券
    private TextView messageTextView;//消息
    private TextView feedBackTextView;//意见反馈
    private TextView settingTextView;//设置
    private TextView loginOutTextView;//退出登录
    private TextView companyUserManagerTextView;//公司-账号管理
    private TextView distributorUserManagerTextView;//经销商-下线管理
    private TextView shengxianTextView;//经销商-生鲜
    private TextView dongxianTextView;//经销商-冻鲜
    private TextView shouhuoTextView;//经销商-经销商收货
    private TextView distributorOrderTextView;//经销商-订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the enter animation replaces the default transition
        // for this launch.
        overridePendingTransition(R.anim.user_center_enter_anim, R.anim.user_center_anim_no);//activity进入的动画
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so the exit animation replaces the default; the back entry and
        // a successful logout both close through finish.
        overridePendingTransition(R.anim.user_center_anim_no, R.anim.user_center_out_anim);//activity退出的动画
    }

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_center, null);
        infoImageView = getViewByID(view, R.id.img_user_center_info);
        backTextView = getViewByID(view, R.id.tv_user_center_back);
        walletTextView = getViewByID(view, R.id.tv_user_center_wallet);
        orderTextView = getViewByID(view, R.id.tv_user_center_order);
        couponTextView = getViewByID(view, R.id.tv_user_center_coupon);
        messageTextView = getViewByID(view, R.id.tv_user_center_message);
        feedBackTextView = getViewByID(view, R.id.tv_user_center_feed_back);
        settingTextView = getViewByID(view, R.id.tv_user_center_setting);
        loginOutTextView = getViewByID(view, R.id.tv_user_center_login_out);
        companyUserManagerTextView = getViewByID(view, R.id.tv_user_center_company_user_manager);
        distributorUserManagerTextView = getViewByID(view, R.id.tv_user_center_distributor_user_manager);
        shengxianTextView = getViewByID(view, R.id.tv_user_center_shengxian);
        dongxianTextView = getViewByID(view, R.id.tv_user_center_dongxian);
        shouhuoTextView = getViewByID(view, R.id.tv_user_center_shouhuo);
        distributorOrderTextView = getViewByID(view, R.id.tv_user_center_distributor_order);
        return view;
    }

    @Override
    protected void initValues() {
        //判断用户是否是经销商
        if ("1".equals(SPUtils.getInstance().getString("is_distributormanager"))) {
            distributorUserManagerTextView.setVisibility(View.VISIBLE);
            distributorOrderTextView.setVisibility(View.VISIBLE);
            dongxianTextView.setVisibility(View.VISIBLE);
            shengxianTextView.setVisibility(View.VISIBLE);
            shouhuoTextView.setVisibility(View.VISIBLE);
        } else {
            distributorUserManagerTextView.setVisibility(View.GONE);
            distributorOrderTextView.setVisibility(View.GONE);
            dongxianTextView.setVisibility(View.GONE);
            shengxianTextView.setVisibility(View.GONE);
            shouhuoTextView.setVisibility(View.GONE);
        }
        // Company account management has its own flag, checked separately from the distributor
        // flag, so a user can see both sets of entries.
        if ("1".equals(SPUtils.getInstance().getString("is_companymanager"))) {
            companyUserManagerTextView.setVisibility(View.VISIBLE);
        } else {
            companyUserManagerTextView.setVisibility(View.GONE);
        }
        // The long press shows the stored client_id_time in a toast only for the nick_name
        // compared here; returning true consumes the long press so the tap handler does not also
        // open the logout dialog.
        loginOutTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ("demo_user01".equals(SPUtils.getInstance().getString("nick_name"))) {
                    ToastUtils.showShort(SPUtils.getInstance().getString("client_id_time"));
                }
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {
        // Back uses a plain listener; every other entry is debounced at 900 ms so rapid taps open
        // only one screen or dialog, and all of them share this onClick.
        backTextView.setOnClickListener(this);
        ClickUtils.applySingleDebouncing(infoImageView, 900, this);
        ClickUtils.applySingleDebouncing(walletTextView, 900, this);
        ClickUtils.applySingleDebouncing(orderTextView, 900, this);
        ClickUtils.applySingleDebouncing(couponTextView, 900, this);
        ClickUtils.applySingleDebouncing(messageTextView, 900, this);
        ClickUtils.applySingleDebouncing(feedBackTextView, 900, this);
        ClickUtils.applySingleDebouncing(settingTextView, 900, this);
        ClickUtils.applySingleDebouncing(loginOutTextView, 900, this);
        ClickUtils.applySingleDebouncing(shengxianTextView, 900, this);
        ClickUtils.applySingleDebouncing(dongxianTextView, 900, this);
        ClickUtils.applySingleDebouncing(companyUserManagerTextView, 900, this);
        ClickUtils.applySingleDebouncing(distributorUserManagerTextView, 900, this);
        ClickUtils.applySingleDebouncing(shouhuoTextView, 900, this);
        ClickUtils.applySingleDebouncing(distributorOrderTextView, 900, this);
    }

    @Override
    public void onClick(View v) {
        // One Intent variable is reused per branch; the back and logout branches leave it null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.img_user_center_info://个人信息和头像
                intent = new Intent(getPageContext(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_back://返回
                finish();
                break;
            case R.id.tv_user_center_wallet://钱包
                intent = new Intent(getPageContext(), UserWalletActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_order://订单
                intent = new Intent(getPageContext(), OrderListActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_coupon://优惠券
                intent = new Intent(getPageContext(), CouponListActivity.class);
                // The coupon list is opened with station_id set to "0".
                intent.putExtra("station_id", "0");
                startActivity(intent);
                break;
            case R.id.tv_user_center_message://消息
                intent = new Intent(getPageContext(), NewsListActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_feed_back://意见反馈
                intent = new Intent(getPageContext(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_setting://设置
                intent = new Intent(getPageContext(), UpdateVersionActivity.class);
                // The settings entry opens UpdateVersionActivity with type 1 as an extra.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_user_center_login_out://退出登录
                // The first listener cancels by only dismissing; the second dismisses and starts
                // the network logout, so local state changes only after confirmation and server
                // success.
                BaseDialogUtils.showBaseHintWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.sure_login_out), new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        // Dismissed before logOut so the popup is gone before the request starts.
                        popupWindow.dismiss();
                        logOut();
                    }
                });
                break;
            case R.id.tv_user_center_company_user_manager://公司-账号管理
                intent = new Intent(getPageContext(), UserManagerActivity.class);
                intent.putExtra("type", 2);//2-公司用户
                startActivity(intent);
                break;
            case R.id.tv_user_center_distributor_user_manager://经销商-下线管理
                intent = new Intent(getPageContext(), UserManagerActivity.class);
                intent.putExtra("type", 1);//1-经销商用户
                startActivity(intent);
                break;
            case R.id.tv_user_center_shengxian://经销商-生鲜
                intent = new Intent(getPageContext(), DistributorReserveShengxianActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_dongxian://经销商-冻鲜
                intent = new Intent(getPageContext(), DistributorReserveDongxianActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_shouhuo://经销商-经销商收货
                intent = new Intent(getPageContext(), DistributorReceiveActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_center_distributor_order://经销商-订单
                intent = new Intent(getPageContext(), DistributorOrderListActivity.class);
                startActivity(intent);
                break;
        }
    }

    //退出登录
    private void logOut() {
        // The request map starts with only user_id and is passed through addEncodeString, whose
        // returned map replaces it.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        requestMap = EncryptUtils.addEncodeString(getPageContext(), requestMap);
        long tamptime = TimeUtils.getNowMills() / 1000;
        // tamptime (seconds) and access_token are added after addEncodeString, so they are not
        // part of what it receives.
        requestMap.put("tamptime", tamptime);
        requestMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // The whole map is serialized to JSON and wrapped by getUnencryptRequest as the logOut
        // body; the call runs on io, returns on the main thread and is bound to this activity's
        // lifecycle.
        ApiNew.getInstance().create(MainService.class)
                .logOut(EncryptUtils.getUnencryptRequest(new JSONObject(requestMap).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // Only success is handled here: stored user info is reset, the tracked
                        // activity stack is cleared, the login screen starts and this screen
                        // finishes; no failure callback is overridden, so these local steps do not
                        // run when the call fails.
                        UserInfoUtils.resetDefaultInfo();
                        Intent intent = new Intent(getPageContext(), LoginActivity.class);
                        BaseActivityUtils.getInstance().clearActivity();
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
