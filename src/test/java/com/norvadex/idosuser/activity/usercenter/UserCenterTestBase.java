package com.norvadex.idosuser.activity.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvadex.idosuser.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Taps past the app's click debouncing, finds views of its popup windows and loads more pages. */
public abstract class UserCenterTestBase extends AppTestBase {

    protected static void tap(View view) {
        advance(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T popup(int id) {
        Context app = RuntimeEnvironment.getApplication();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        throw new AssertionError("no popup window shows view " + id);
    }

    /** Waits until the request behind the app's progress dialog has been answered. */
    protected static void settle() {
        waitFor("answer", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The row the list shows at the position. */
    protected static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    protected static int rows(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The text of the loading view's state panel, or "" while it shows the content. */
    protected static String state(Activity activity, int loadingViewId) {
        ViewGroup loading = activity.findViewById(loadingViewId);
        View panel = loading.getChildAt(loading.getChildCount() - 1);
        return panel.getVisibility() == View.VISIBLE && panel instanceof LinearLayout
                && ((ViewGroup) panel).getChildAt(0) instanceof ProgressBar ? text(((ViewGroup) panel).getChildAt(1)) : "";
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
}
