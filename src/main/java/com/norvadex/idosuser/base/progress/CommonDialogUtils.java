/*
 * Each instance owns at most one ProgressDialog. Showing a new one first dismisses the old one, so
 * repeated calls never stack dialogs. dismissProgress can be called any number of times.
 */
package com.norvadex.idosuser.base.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

/**
 * One progress dialog per instance.
 */
public class CommonDialogUtils {

    private ProgressDialog progressDialog;

    public void showProgress(Activity activity, String msg, boolean cancelable) {
        // Showing a dialog on a finishing activity's window fails, so the call does nothing in
        // that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // The activity's window is already gone.
            }
        }
        // The field is cleared even when the dialog was not showing, so the next showProgress
        // always starts from nothing.
        progressDialog = null;
    }
}
