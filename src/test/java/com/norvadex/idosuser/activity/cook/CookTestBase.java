/*
 * openCookList is the entry point every cook test uses, and it keeps the home activity in main for
 * later taps. row, waitRow and confirm wait on what is rendered, and texts produces the flattened
 * form that both the matching and the assertions compare.
 */
package com.norvadex.idosuser.activity.cook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.norvadex.idosuser.AppTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Opens the cook list from the home page with the device socket up, and reads rows and popups as the user sees them. */
@Config(qualifiers = "h2000dp")
abstract class CookTestBase extends AppTestBase {

    /**
     * Set by openCookList so tests can tap the home page's cook entry again after the list is
     * open.
     */
    protected MainActivity main;

    protected CookListActivity openCookList(String phone) throws Exception {
        login(phone);
        main = start(MainActivity.class);
        // The cook entry is tapped only after a command token has been stored.
        waitFor("socket token", () -> !SPUtils.getInstance().getString("command_token").isEmpty());
        tap(main.findViewById(R.id.ll_main_cook));
        CookListActivity list = startNext(CookListActivity.class);
        // The list counts as loaded once its container no longer shows the loading text 加载中.
        waitFor("cook list", () -> !texts(list.findViewById(R.id.xlv_cook_list)).contains("加载中"));
        return list;
    }

    protected static void pull(Activity list) {
        View refresh = list.findViewById(R.id.srl_cook_list);
        // All three events share one timestamp and x of 100; only y changes, from 50 to 700, a
        // downward drag the refresh layout takes as a pull.
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 700}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
    }

    protected static View row(Activity list, String text) {
        RecyclerView rows = list.findViewById(R.id.rv_cook_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only rows the RecyclerView has attached are searched; the tall h2000dp screen keeps
            // more of them laid out.
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    protected static View waitRow(Activity list, String text) {
        waitFor("row " + text, () -> row(list, text) != null);
        return row(list, text);
    }

    protected static void confirm(String text) {
        waitFor("popup " + text, () -> {
            // Each check moves the clock 100 ms so a delayed popup gets time to show.
            advance(Duration.ofMillis(100));
            PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return window != null && window.isShowing() && texts(window.getContentView()).contains(text);
        });
        tap(popup(R.id.tv_base_window_sure));
    }

    /**
     * A visible TextView contributes its text plus "|", and a group concatenates its children in
     * order. A view that is not visible contributes nothing, along with everything inside it. A
     * name, a hidden status and an empty label therefore read "name||".
     */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
