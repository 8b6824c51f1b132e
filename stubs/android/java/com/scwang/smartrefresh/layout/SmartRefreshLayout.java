// Stand-in for SmartRefreshLayout 1.x: only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pulling the content down at its top starts a refresh; pulling it up at its bottom starts a load
 * more, which is off until setEnableLoadMore(true). One of them runs at a time until its finish call.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = -1;

    private final int touchSlop;
    private final float threshold;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore;
    private int state = IDLE;
    private boolean dragging;
    private int direction;
    private float downX, downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Unlike the library, no header or footer view appears; only child 0 slides, by half the
        // finger's travel and at most 120dp, and a release past 60dp of slide starts the listener,
        // leaving the content 30dp off its edge until the matching finish call.
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finish(REFRESHING);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finish(LOADING);
    }

    private RefreshLayout finish(int running) {
        if (state == running) {
            state = IDLE;
            getChildAt(0).animate().translationY(0);
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = startDrag(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = startDrag(event);
                }
                if (dragging) {
                    content.setTranslationY(offset(event));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release(content, event.getActionMasked() == MotionEvent.ACTION_UP ? offset(event) : 0);
                }
                dragging = false;
                break;
        }
        return true;
    }

    private boolean startDrag(MotionEvent event) {
        float dy = event.getY() - downY;
        View content = getChildAt(0);
        if (content == null || state != IDLE || Math.abs(dy) <= touchSlop
                || Math.abs(dy) <= Math.abs(event.getX() - downX)) {
            return false;
        }
        boolean canDrag = dy > 0
                ? refreshListener != null && !content.canScrollVertically(-1)
                : enableLoadMore && loadMoreListener != null && !content.canScrollVertically(1);
        if (canDrag) {
            direction = dy > 0 ? REFRESHING : LOADING;
            downY = event.getY();
        }
        return canDrag;
    }

    private float offset(MotionEvent event) {
        return direction * Math.min(Math.max(0, direction * (event.getY() - downY)) / 2, threshold * 2);
    }

    private void release(View content, float offset) {
        if (Math.abs(offset) < threshold) {
            content.animate().translationY(0);
            return;
        }
        state = direction;
        content.animate().translationY(direction * threshold / 2);
        if (state == REFRESHING) {
            refreshListener.onRefresh(this);
        } else {
            loadMoreListener.onLoadMore(this);
        }
    }
}
