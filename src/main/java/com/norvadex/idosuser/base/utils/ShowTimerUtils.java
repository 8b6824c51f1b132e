/*
 * Runs a verification-code countdown on a TextView: each one-second tick disables the view and
 * shows the remaining seconds, and the finish restores the send label and clickability.
 * getInstence lazily creates one shared instance.
 */
package com.norvadex.idosuser.base.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.norvadex.idosuser.R;

/**
 *  显示和取消计时器工具类
 *
 */
public class ShowTimerUtils {

    private static ShowTimerUtils timerUtils;

    public static ShowTimerUtils getInstence() {

        // Created on the first call; later calls return the same instance.
        if(timerUtils==null){
            timerUtils = new ShowTimerUtils();
        }

        return timerUtils;
    }

    /**
     *  获取验证码倒计时
     * @param view
     * @param countDown 倒计时秒数
     * @param mContext
     */
    public void showTimer(final TextView view, int countDown, final Context mContext) {
        // countDown is in seconds; each call starts its own timer, so two calls on one view both
        // write to it.
        new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setClickable(false);
                // Integer division truncates, so 59,400 ms remaining shows 59 in the
                // get_code_latter placeholder.
                String latter = String.format(mContext.getString(R.string.get_code_latter), (millisUntilFinished / 1000));
                view.setText(latter);
            }

            @Override
            public void onFinish() {
                view.setText(R.string.user_send_code);
                view.setClickable(true);
            }
        }.start();

    }
}
