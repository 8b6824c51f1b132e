/*
 * Runs the launch screen: it shows an optional environment label, asks the server for an advert,
 * and after a countdown opens the main page or the login page depending on login state. initValues
 * starts a 3-second timer that calls jump. If the first advert's image loads before that, it
 * replaces the default layout, the skip text appears, and the Handler swaps the timer for a
 * 5-second one. countDownTimer is shared by the timers, jump, the skip click and onDestroy, and
 * each of them cancels it before going further. Tapping a loaded advert leaves early for a web
 * page or the wallet screen.
 */
package com.norvadex.idosuser.activity.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.activity.login.LoginActivity;
import com.norvadex.idosuser.activity.usercenter.UserWalletActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.oss.MyOssUtils;
import com.norvadex.idosuser.bean.main.AdvertBean;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private TextView jumpTextView;
    private ImageView splashImageView;
    private CountDownTimer countDownTimer;
    private TextView testTextView;
    /**
     * First advert from the latest response. Its file path picks the image to show.
     */
    private AdvertBean advertBean;
    /**
     * Null until the advert request succeeds. Until then, taps on the image do nothing.
     */
    private List<AdvertBean> advertList;
    private String imgPath = "http://upload.app-dev.example/adminweb/advertisement/开业大吉_initad_1554355551.jpg";
    /**
     * Message code shared by the image-load callback and the Handler below.
     */
    private static final int LOAD_IMG_SUCCESS = 0;
    private LinearLayout baseLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, it finishes at once, so it does not run
        // over screens already open in that task.
        if (!isTaskRoot()) {
            finish();
            return;
        }
    }

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_splash, null);
        jumpTextView = getViewByID(view, R.id.tv_splash_jump);
        splashImageView = getViewByID(view, R.id.img_splash);
        testTextView = getViewByID(view, R.id.tv_splash_test);
        baseLinearLayout = getViewByID(view, R.id.ll_splash_base);
        return view;
    }

    @Override
    protected void initValues() {
        // Stores "0" under the is_update key on every launch.
        SPUtils.getInstance().put("is_update", "0");
        ScreenUtils.setFullScreen(this);
        removeTopViews();
        // Each check searches the fixed server address strings for an environment marker, and a
        // match shows the matching label. With no match the label is hidden.
        if ("https://userserver.app-prod.example/v1/".contains("app-dev.example") || "isocket.app-prod.example".contains("app-dev.example")) {
            testTextView.setVisibility(View.VISIBLE);
            testTextView.setText("开发环境");
        } else if ("https://userserver.app-prod.example/v1/".contains("app-test.example") || "isocket.app-prod.example".contains("app-test.example")) {
            testTextView.setVisibility(View.VISIBLE);
            testTextView.setText("测试环境");
        } else {
            testTextView.setVisibility(View.GONE);
        }
        getAdvert();
        // Fires onFinish once, after 3 seconds. The one-second ticks do nothing.
        countDownTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                jump();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void initListeners() {
        jumpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                jump();
            }
        });

        // Debounced, so quick repeated taps start at most one navigation.
        splashImageView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                // Only the first advert is used. type_id 2 opens its link in a web page, 3 opens
                // an in-app feature named by link_url, and any other value ignores the tap and
                // leaves the countdown running.
                if (advertList != null && advertList.size() > 0) {
                    int type_id = advertList.get(0).getType_id();
                    switch (type_id) {
                        case 2:
                            // 普通连接。
                            Intent intent = new Intent(getPageContext(), BaseWebviewActivity.class);
                            // type 1 makes the web page send the user to the main or login page
                            // when they go back, because this splash has already finished.
                            intent.putExtra("type",1);
                            intent.putExtra("link_url", advertList.get(0).getLink_url());
                            startActivity(intent);
                            finish();
                            break;
                        case 3:
                            // 具体功能。
                            String link_url = advertList.get(0).getLink_url();
                            // A missing link_url matches no case, like any other unknown value.
                            switch (link_url == null ? "" : link_url) {
                                case "moneylist":
                                    Intent intentMoney = new Intent(getPageContext(), UserWalletActivity.class);
                                    // The wallet screen also gets type 1, the same flag passed to
                                    // the web page.
                                    intentMoney.putExtra("type",1);
                                    startActivity(intentMoney);
                                    finish();
                                    break;
                            }
                            break;
                    }
                }
            }
        });
    }

    private void jump() {
        // Disabling skip stops a second tap from running jump again while the next screen opens.
        jumpTextView.setEnabled(false);
        // Cancelling and clearing the timer here means the Handler and onDestroy find nothing left
        // to cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        Intent intent = new Intent(getPageContext(), MainActivity.class);
        boolean isLogin = UserInfoUtils.isLogin(getPageContext());
        intent = isLogin ? new Intent(getPageContext(), MainActivity.class) : new Intent(getPageContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timer from calling jump after the activity has left, for example after
        // an advert tap finished it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancels the 3-second timer and starts a 5-second one counted from when the image
            // appeared. An image shown 2 seconds after launch moves the jump to about 7 seconds.
            super.handleMessage(msg);
            if (msg.what == LOAD_IMG_SUCCESS) {
                // 加载图片成功，跳转到主页面或登录页。
                jumpTextView.setVisibility(View.VISIBLE);
                LogUtils.i("加载图片成功!!!!");
                if (countDownTimer != null){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownTimer = new CountDownTimer(5 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        jump();
                    }
                };
                countDownTimer.start();
            }
        }
    };

    private void getAdvert() {
        HashMap<String,String> map = new HashMap<>();
        map.put("category_id", "1");
        // The request runs on the IO scheduler, is tied to this activity's lifecycle, and delivers
        // its result on the main thread, where the views are changed.
        ApiNew.getInstance().create(MainService.class).getAdvertList("1").subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this,false) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> response) {
                BaseResultBean data = response.getData();
                // Converts the generic response data back to JSON and parses it as a list of
                // AdvertBean, so it gets the typed list.
                advertList = GsonUtils.fromJson(GsonUtils.toJson(data.getResponsedata()), GsonUtils.getListType(AdvertBean.class));
                if (advertList != null && advertList.size() > 0) {
                    advertBean = advertList.get(0);
                    // The image URL comes from the advert's file through MyOssUtils. The views
                    // swap and the Handler is notified only once Glide delivers the drawable, so
                    // if the load fails the default layout and the 3-second timer stay.
                    Glide.with(getPageContext()).load(MyOssUtils.getInstance().getImgUrl(getPageContext(), advertBean.getFile())).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            splashImageView.setImageDrawable(resource);
                            baseLinearLayout.setVisibility(View.GONE);
                            splashImageView.setVisibility(View.VISIBLE);
                            // Sent to the Handler so it resets the timer and shows the skip text.
                            Message message = new Message();
                            message.what = LOAD_IMG_SUCCESS;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        });
    }
}
