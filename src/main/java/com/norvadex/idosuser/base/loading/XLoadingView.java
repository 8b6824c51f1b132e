/*
 * Builds its overlay in code and adds it as a full-size child only the first time a non-content
 * state is shown. showContent merely hides the overlay again. Each state call sets three things:
 * whether the spinner shows, the text, and whether taps retry.
 */
package com.norvadex.idosuser.base.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps the content it covers and shows one state at a time: the content, loading, empty, error
 * or no network. Error and no network take a tap to retry.
 */
public class XLoadingView extends FrameLayout {

    private final LinearLayout stateView;
    private final ProgressBar progressBar;
    private final TextView stateText;
    private OnClickListener retryListener;

    public XLoadingView(Context context) {
        this(context, null);
    }

    public XLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        stateView.setBackgroundColor(Color.WHITE);
        // Clickable so that taps on the overlay never reach the content underneath.
        stateView.setClickable(true);
        progressBar = new ProgressBar(context);
        stateText = new TextView(context);
        stateText.setTextColor(Color.GRAY);
        stateText.setGravity(Gravity.CENTER);
        stateView.addView(progressBar);
        stateView.addView(stateText);
        stateView.setVisibility(GONE);
    }

    public void showContent() {
        stateView.setVisibility(GONE);
    }

    public void showLoading() {
        show(true, "加载中...", false);
    }

    public void showEmpty() {
        show(false, "暂无数据", false);
    }

    public void showError() {
        show(false, "加载失败，点击重试", true);
    }

    public void showNoNetwork() {
        show(false, "网络连接失败，点击重试", true);
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        this.retryListener = listener;
    }

    private void show(boolean loading, String text, boolean retry) {
        // addView throws for a view that already has a parent, so the overlay is added once and
        // reused after that.
        if (stateView.getParent() == null) {
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        stateText.setText(text);
        // The wrapper reads retryListener at tap time, so a listener set after showError or
        // showNoNetwork still runs. Loading and empty get a null listener instead.
        stateView.setOnClickListener(retry ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        } : null);
        // Set again after the listener change, so loading and empty, which have no listener, still
        // swallow taps.
        stateView.setClickable(true);
        stateView.setVisibility(VISIBLE);
        // Keeps the overlay above children added after it, such as content inflated into this
        // layout later.
        stateView.bringToFront();
    }
}
