/*
 * All six public methods end in show. The resource-id overloads turn the id into text through the
 * app context on the calling thread before that, so an empty resource string also shows nothing.
 */
package com.norvadex.idosuser.base.hint;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.norvadex.idosuser.base.utils.App;

/**
 * Short toasts: a neutral hint, a success and a failure. Safe to call from any thread; a null or
 * empty message shows nothing.
 */
public class BaseTipUtils {

    /**
     * Made once when the class loads. It always targets the main looper, whichever thread first
     * touches the class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showHint(String msg) {
        show(msg);
    }

    public static void showHint(@StringRes int resId) {
        show(App.getContext().getString(resId));
    }

    public static void showSuccess(String msg) {
        show(msg);
    }

    public static void showSuccess(@StringRes int resId) {
        show(App.getContext().getString(resId));
    }

    public static void showFail(String msg) {
        show(msg);
    }

    public static void showFail(@StringRes int resId) {
        show(App.getContext().getString(resId));
    }

    private static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A Toast created on a thread without a looper throws, so from any other thread the toast
        // is posted to the main thread and appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
