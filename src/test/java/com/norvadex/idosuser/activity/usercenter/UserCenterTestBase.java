package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norvadex.idosuser.AppTestBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Waits for the app's progress dialog, reads its loading view's state and loads more pages. */
public abstract class UserCenterTestBase extends AppTestBase {

    /** Waits until the request behind the app's progress dialog has been answered. */
    protected static void settle() {
        waitFor("answer", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text of the loading view's state panel, or "" while it shows the content. */
    protected static String state(Activity activity, int loadingViewId) {
        ViewGroup loading = activity.findViewById(loadingViewId);
        View panel = loading.getChildAt(loading.getChildCount() - 1);
        return panel.getVisibility() == View.VISIBLE && panel instanceof LinearLayout
                && ((ViewGroup) panel).getChildAt(0) instanceof ProgressBar ? text(((ViewGroup) panel).getChildAt(1)) : "";
    }

    /** Scrolls the list in the refresh layout to its end and drags it up to load the next page. */
    protected static void loadMore(ViewGroup layout) {
        ListView list = (ListView) layout.getChildAt(0);
        list.setSelection(list.getCount() - 1);
        advance(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, -200, 0));
        idle();
    }

    /** Opens the list screen while user 1001's signs are refused, waits for its error view, then lets signs pass again. */
    protected <T extends Activity> T openRefused(Class<T> cls, int loadingViewId) {
        String key = authKey("rotated");
        T activity = start(cls);
        waitFor("error view", () -> "加载失败，点击重试".equals(state(activity, loadingViewId)));
        authKey(key);
        return activity;
    }

    /**
     * Loads more while user 1001's signs are refused, which keeps the rows shown, then again once accepted, and waits for
     * the rows.
     */
    protected static void loadMoreAfterAFailure(Activity activity, int refreshId, int listId, int rowsAfter) {
        String key = authKey("rotated");
        int shown = ShadowToast.shownToastCount();
        int before = rows(activity, listId);
        loadMore(activity.findViewById(refreshId));
        waitFor("failed page", () -> ShadowToast.shownToastCount() > shown && "加载失败".equals(lastToast()));
        assertEquals(before, rows(activity, listId));
        authKey(key);
        loadMore(activity.findViewById(refreshId));
        waitFor("page loaded again", () -> rows(activity, listId) == rowsAfter);
    }
}
