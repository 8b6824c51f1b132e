/*
 * Registers each instance with the default EventBus in onCreate and unregisters it in onDestroy,
 * so every EventMessage posted in between reaches onEventMessage on the main thread.
 * BaseActivity's three init hooks are passed on to initSView, initSValues and initSListeners.
 */
package com.norvadex.idosuser.base.activity;

import android.os.Bundle;
import android.view.View;

import com.norvadex.idosuser.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A BaseActivity that receives every EventMessage posted on EventBus, on the main thread, while it
 * exists.
 */
public abstract class BaseEvActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The check keeps onDestroy from unregistering an instance that never got registered, for
        // example when onCreate failed before reaching register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        onEventMessage(eventMessage);
    }

    @Override
    protected View initView() {
        return initSView();
    }

    @Override
    protected void initValues() {
        initSValues();
    }

    @Override
    protected void initListeners() {
        initSListeners();
    }

    protected abstract View initSView();

    protected abstract void initSValues();

    protected abstract void initSListeners();

    protected abstract void onEventMessage(EventMessage eventMessage);
}
