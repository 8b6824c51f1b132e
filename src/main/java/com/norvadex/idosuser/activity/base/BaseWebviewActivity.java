/*
 * Shows a web page whose address comes from the link_url intent extra, and decides on leaving
 * whether to just close or to route the user onward. The type extra is read once in initValues and
 * then used by both onClick and onKeyDown. With type 1, the back button, and a back key pressed
 * with no page history left, open the main page if the user is logged in and the login page if
 * not, then close this page. Any other type, including the default 0 when the extra is absent,
 * just closes.
 */
package com.norvadex.idosuser.activity.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.activity.login.LoginActivity;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.utils.UserInfoUtils;

public class BaseWebviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    private WebView webView;
    private int type;  // 1：返回时跳转到主页面或登录页；其他：直接关闭。

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_webview, null);
        backTextView = getViewByID(view, R.id.tv_base_webview_back);
        webView = getViewByID(view, R.id.wv_base);
        return view;
    }

    @Override
    protected void initValues() {
        String url = getIntent().getStringExtra("link_url");
        // A missing extra gives 0, which takes the plain close path.
        type = getIntent().getIntExtra("type", 0);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);// setUseWideViewport方法设置webview推荐使用的窗口，使html界面自适应屏幕。
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);// 设置启用内置缩放功能
        webSettings.setDisplayZoomControls(false);// 影藏缩放按钮
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        // File access is turned off, and so is letting file URLs reach other files or origins,
        // while JavaScript stays enabled for the loaded page.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
    }

    /**
     * The back key walks the page history first. When there is no history left, a type 1 page
     * routes like its back button; other pages take the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && 1 == type) {
            // Calls the button handler so the back key and the back button route the same way.
            onClick(backTextView);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_base_webview_back) {
            if (1 == type){
                boolean isLogin = UserInfoUtils.isLogin(getPageContext());
                // Login state is checked at the moment of leaving, not when the page opened.
                Intent intent = isLogin ? new Intent(getPageContext(), MainActivity.class) : new Intent(getPageContext(), LoginActivity.class);
                startActivity(intent);
                // Finishing removes this page, so pressing back on the new screen does not come
                // back here.
                finish();
            } else {
                finish();
            }
        }
    }
}
