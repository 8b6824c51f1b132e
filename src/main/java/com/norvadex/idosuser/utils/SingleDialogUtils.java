/*
 * Shows hint dialogs from two layouts, one with two buttons and one with a single button. Every
 * show method dismisses the dialog held in the shared field, builds a new pb_dialog-styled Dialog
 * in the current context, and fills in the title and content. It then wires each button to call
 * its listener before dismissing, sets an RGBA_8888 window format and hands off to show(). show()
 * displays the dialog only while the Activity is not finishing.
 */
package com.norvadex.idosuser.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.imp.PBDialogListener;

/**
 * Singleton that shows one hint dialog at a time, in the context given on the latest getInstance
 * call. show() casts that context to Activity, so callers must pass an Activity.
 */
public class SingleDialogUtils {
    /**
     * The singleton keeps this reference until the next getInstance call replaces it.
     */
    private Context context;
    /**
     * At most one dialog is tracked. Each show method dismisses the previous one before replacing
     * it, so a new hint closes any hint still on screen.
     */
    private Dialog dialog;//通用的dialog

    private static SingleDialogUtils dialogUtils;
    /**
     * Each call's context replaces the one kept before, so dialogs open in the caller's Activity.
     */
    public static SingleDialogUtils getInstance(Context context){
        // The instance is created once under the class lock. The context assignment below runs on
        // every call, outside the lock.
        if (dialogUtils == null){
            synchronized (SingleDialogUtils.class){
                if (dialogUtils == null){
                    dialogUtils = new SingleDialogUtils(context);
                }
            }
        }
        dialogUtils.context = context;
        return dialogUtils;
    }

    private SingleDialogUtils(Context context){
        this.context = context;
    }


    /**
     * Two-button hint that keeps Dialog's default behaviour, so Back or a touch outside closes it
     * without calling either listener. A null listener throws NullPointerException when its button
     * is tapped, and the dialog then stays open.
     */
    public void showBaseHintDialog(String title, String content, final PBDialogListener leftListener, final PBDialogListener rightListener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.pb_dialog);
        View view = View.inflate(context, R.layout.dialog_show_hint, null);
        final TextView tvTitle = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_title);
        TextView tvContent = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_content);
        final TextView tvLeft = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_left);
        final TextView tvRight = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_right);
        dialog.setContentView(view);
        // A null or empty title falls back to the base_hint string.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText(R.string.base_hint);
        } else {
            tvTitle.setText(title);
        }
        tvContent.setText(content);

        tvLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener runs before dismiss, so it gets a dialog that is still showing.
                leftListener.onClick(dialog, tvLeft);
                dialog.dismiss();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rightListener.onClick(dialog, tvRight);
                dialog.dismiss();
            }
        });

        /*      窗口管理器*/
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.format = PixelFormat.RGBA_8888;//设置成图片效果
        dialog.getWindow().setAttributes(lp);

        show();
    }

    /**
     * Same as showBaseHintDialog, except that Back and outside touches are disabled, so only the
     * two buttons close the dialog.
     */
    public void showBaseHintNoCancelDialog(String title, String content, final PBDialogListener leftListener, final PBDialogListener rightListener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.pb_dialog);
        View view = View.inflate(context, R.layout.dialog_show_hint, null);
        final TextView tvTitle = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_title);
        TextView tvContent = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_content);
        final TextView tvLeft = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_left);
        final TextView tvRight = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_right);
        dialog.setContentView(view);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText(R.string.base_hint);
        } else {
            tvTitle.setText(title);
        }
        tvContent.setText(content);

        tvLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                leftListener.onClick(dialog, tvLeft);
                dialog.dismiss();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rightListener.onClick(dialog, tvRight);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        /*      窗口管理器*/
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.format = PixelFormat.RGBA_8888;//设置成图片效果
        dialog.getWindow().setAttributes(lp);

        show();
    }

    /**
     * Single-button layout that cannot be cancelled; the left view is the only way to close it.
     */
    public void showBaseHintOneBtnDialog(String title, String content, final PBDialogListener leftListener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.pb_dialog);
        View view = View.inflate(context, R.layout.dialog_show_hint_one_btn, null);
        final TextView tvTitle = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_title);
        TextView tvContent = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_content);
        final TextView tvLeft = PBViewHelper.getViewByID(view, R.id.tv_dialog_hint_left);
        dialog.setContentView(view);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText(R.string.base_hint);
        } else {
            tvTitle.setText(title);
        }
        tvContent.setText(content);

        tvLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                leftListener.onClick(dialog, tvLeft);
                dialog.dismiss();
            }
        });

        /*      窗口管理器*/
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        lp.format = PixelFormat.RGBA_8888;//设置成图片效果
        dialog.getWindow().setAttributes(lp);

        show();
    }

    /**
     * The cast throws ClassCastException for a context that is not an Activity. When the Activity
     * is finishing, nothing is shown, but the dialog field still holds the new dialog.
     */
    private void show() {
        Activity activity = (Activity) context;
        // The log text says isShowing, but the value it prints is isFinishing().
        Log.i("zxk","isShowing=="+activity.isFinishing());
        if (!activity.isFinishing()){
            dialog.show();
        }
    }
}
