/*
 * Concrete BaseActivity whose hooks do no work and whose initView returns no view.
 */
package com.norvadex.idosuser.base.activity;

import android.view.View;

public class WebViewActivity extends BaseActivity {
    @Override
    protected View initView() {
        return null;
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListeners() {

    }
}
