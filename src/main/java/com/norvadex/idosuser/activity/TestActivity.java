/*
 * Lays out a tall advert image above a thin bottom strip holding a logo, then fetches an image URL
 * on a worker thread and passes control to a Handler that loads the image. The worker stores the
 * URL in a field before it sends message 0, and the Handler reads that field when the message
 * arrives, so the store has to happen first.
 */
package com.norvadex.idosuser.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.oss.MyOssUtils;
import com.norvadex.idosuser.base.utils.GlideImageUtils;

public class TestActivity extends BaseActivity {

    private ImageView advertImageView;
    private ImageView logoImageView;
    private String ceshiPath;
    private LinearLayout linearLayout;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_test, null);
        advertImageView = getViewByID(view, R.id.img_test_advert);
        logoImageView = getViewByID(view, R.id.img_test_bottom);
        linearLayout = getViewByID(view, R.id.ll_test);
        return view;
    }

    @Override
    protected void initValues() {
        // Usable height leaves out the status bar. The advert takes 95% of it and the bottom strip
        // takes the other 5%.
        int screenHeight = ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight();
        Log.i("zxk", "width=="  + 1.9 * ScreenUtils.getScreenWidth() + "==" + 0.1 * screenHeight);
        LinearLayout.LayoutParams advertParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.95));
        advertImageView.setLayoutParams(advertParams);
        LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.05));
        linearLayout.setLayoutParams(baseParams);
        // The logo is 60% of the strip's height and about 10/3 as wide. With a usable height of
        // 2000, the strip is 100, base is 60 and width is 60 / 3 * 10 = 200. Dividing before
        // multiplying truncates, so a base of 61 also gives 200.
        int base = (int) (screenHeight * 0.05 * 0.6);
        int width = base / 3 * 10;
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width, base);
        logoImageView.setLayoutParams(imgParams);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ceshiPath = MyOssUtils.getInstance().getImgUrl(getPageContext(), "ceshi");
                Log.i("zxk", "imgPath=======" + MyOssUtils.getInstance().getImgUrl(getPageContext(), "ceshi"));
                // Sent only after ceshiPath is assigned, so the handler sees the fetched value
                // when it loads the image.
                mHandler.sendEmptyMessage(0);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Created along with the activity, so it is bound to that thread's Looper and loads the image
     * there rather than on the worker thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message myMessage) {
            if (myMessage.what == 0) {
                GlideImageUtils.loadImage(ceshiPath, advertImageView);
            }
        }
    };

    @Override
    protected void initListeners() {

    }

}
