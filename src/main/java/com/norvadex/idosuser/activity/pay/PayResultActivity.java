/*
 * Shows the outcome of a payment and leaves the page after five seconds, or when the user taps
 * back, the jump button or the back key. It reads result, order id and type from the Intent and
 * switches to the failure icon and text when result is "0". It also closes the two payment pages
 * 300 ms after start. Every exit goes through afterJump, which stops the countdown and, only for
 * result "1", also unwinds to MainActivity.
 */
package com.norvadex.idosuser.activity.pay;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.base.activity.BaseActivity;

/**
 * 支付结果页面
 *
 */

public class PayResultActivity extends BaseActivity implements View.OnClickListener{

    private TextView backTextView;//返回按钮
    private TextView hintTextView;//提示文字
    private TextView jumpTextView;//跳转按钮
    private TextView timeTextView;//自动跳转时间
    private ImageView imageView;//结果图标

    /**
     * "1" and "0" are the only values the code tests; any other value keeps the layout's default
     * icon and text and exits by finishing this page alone.
     */
    private String result;
    private String order_id;
    private int type;

    private CountDownTimer countDownTimer;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_pay_result,null);

        backTextView = getViewByID(view,R.id.tv_pay_result_back);
        hintTextView = getViewByID(view,R.id.tv_pay_result_hint);
        jumpTextView = getViewByID(view,R.id.tv_pay_result_jump);
        timeTextView = getViewByID(view,R.id.tv_pay_result_time);
        imageView = getViewByID(view,R.id.img_pay_result);

        return view;
    }

    @Override
    protected void initValues() {
        removeTopViews();

        result = getIntent().getStringExtra("result");
        order_id = getIntent().getStringExtra("order_id");
        type = getIntent().getIntExtra("type",0);
        //关闭上面的页面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after start on the main thread and finishes any open PayActivity and
                // BalancePayActivity pages.
                ActivityUtils.finishActivity(PayActivity.class);
                ActivityUtils.finishActivity(BalancePayActivity.class);
            }
        }, 300);

        if ("0".equals(result)){
            //失败
            imageView.setImageResource(R.drawable.pay_result_fail);
            hintTextView.setText(R.string.pay_result_fail);
        }

        startCountDownTimer();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        ClickUtils.applySingleDebouncing(jumpTextView, 900, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay_result_back:
            case R.id.tv_pay_result_jump:
                afterJump();
                break;
        }
    }

    //开始倒计时,自动跳转
    private void startCountDownTimer(){
        countDownTimer = new CountDownTimer(5000,1000) {

            // Label counter kept apart from millisUntilFinished: each tick shows the current value
            // and then decrements it, so the first tick reads 5 and the next 4.
            int time = 5;

            @Override
            public void onTick(long millisUntilFinished) {
                timeTextView.setText(time+"秒后自动跳转！");
                time--;
            }

            @Override
            public void onFinish() {
                afterJump();
            }
        };
        countDownTimer.start();
    }

    private void afterJump(){
        // Cancelling and nulling first means onFinish cannot fire after a manual exit, and a later
        // call or onDestroy skips the stopped timer.
        if (countDownTimer!=null){
            countDownTimer.cancel();;
            countDownTimer = null;
        }
        if ("1".equals(result)){
            // For success every page above MainActivity is finished while MainActivity itself is
            // kept (false), then this page closes too.
            ActivityUtils.finishToActivity(MainActivity.class, false,true);
            finish();
        }else {
            finish();
        }

    }

    //按键事件回调
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            afterJump();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer if the page closes some other way, so onFinish cannot call afterJump
        // on a destroyed page.
        if (countDownTimer!=null){
            countDownTimer.cancel();;
            countDownTimer = null;
        }
    }
}
