/*
 * Builds and shows the app's modal prompts in two styles: Dialog hint boxes whose buttons run the
 * caller's PBDialogListener and then dismiss the dialog, and full-screen CustomPopupWindow
 * overlays whose buttons only pass the popup to a PBBaseWindowListener and leave dismissal to that
 * listener. Each method inflates a layout, finds views with PBViewHelper, fills in text and wires
 * click handlers before showing anything. The popup variants check ActivityUtils.isActivityAlive
 * before showing, so a finished activity gets a popup that is built but never shown. No state is
 * kept between calls, and every call creates a fresh window.
 */
package com.norvadex.idosuser.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.imp.PBDialogListener;
import com.norvadex.idosuser.view.popupwindow.CustomPopupWindow;

public class BaseDialogUtils {


/**
* @desc 通用对话框
*/
public static void showBaseHintDialog(Context context, String title, String content, PBDialogListener sureListener, PBDialogListener cancleListener) {

    // Builds a two-button hint dialog with the pb_dialog style. Back-key and outside-touch
    // behaviour is left to the Dialog defaults and the style, and no cancel listener is set, so
    // closing it that way runs neither listener. Both listeners must be non-null, because each
    // button calls its listener unconditionally and a null one throws when tapped.
    Dialog dialog = new Dialog(context, R.style.pb_dialog);
    View dvLayout = View.inflate(context, R.layout.dialog_show_hint, null);


    TextView tv_dialog_hint_title = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_title);
    TextView tv_dialog_hint_content = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_content);
    TextView tv_dialog_hint_left = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_left);
    TextView tv_dialog_hint_right = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_right);

    dialog.setContentView(dvLayout);

    // An empty or null title falls back to the base_hint string resource. For example, a title of
    // "" shows base_hint, while "Delete?" is shown as given.
    if (TextUtils.isEmpty(title)) {
        tv_dialog_hint_title.setText(R.string.base_hint);
    } else {
        tv_dialog_hint_title.setText(title);
    }
    tv_dialog_hint_content.setText(content);

    tv_dialog_hint_left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The listener runs before dismiss, so it still receives a showing dialog. The dialog
            // is dismissed once the listener returns, whatever the listener did with it.
            cancleListener.onClick(dialog, tv_dialog_hint_left);
            dialog.dismiss();
        }
    });

    tv_dialog_hint_right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            sureListener.onClick(dialog, tv_dialog_hint_right);
            dialog.dismiss();
        }
    });

    Window dialogWindow = dialog.getWindow();
    // Only the pixel format is changed. RGBA_8888 gives the window a 32-bit surface with an alpha
    // channel, and writing the params back applies it before show().
    WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    lp.format = PixelFormat.RGBA_8888;
    dialog.getWindow().setAttributes(lp);
    dialog.show();
}

/**
* @desc 通用对话框不能关闭
*/
public static void showBaseHintNoCancelDialog(Context context, String title, String content, PBDialogListener sureListener, PBDialogListener cancleListener) {
    // Uses the same layout and wiring as showBaseHintDialog, but this dialog closes only through
    // its two buttons. Each button runs its listener and then dismisses, so both listeners must be
    // non-null.
    Dialog dialog = new Dialog(context, R.style.pb_dialog);

    View dvLayout = View.inflate(context, R.layout.dialog_show_hint, null);

    TextView tv_dialog_hint_title = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_title);
    TextView tv_dialog_hint_content = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_content);
    TextView tv_dialog_hint_left = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_left);
    TextView tv_dialog_hint_right = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_right);

    dialog.setContentView(dvLayout);

    if (TextUtils.isEmpty(title)) {
        tv_dialog_hint_title.setText(R.string.base_hint);
    } else {
        tv_dialog_hint_title.setText(title);
    }
    tv_dialog_hint_content.setText(content);

    tv_dialog_hint_left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            cancleListener.onClick(dialog, tv_dialog_hint_left);
            dialog.dismiss();
        }
    });

    tv_dialog_hint_right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            sureListener.onClick(dialog, tv_dialog_hint_right);
            dialog.dismiss();
        }
    });

    // With cancel disabled, neither the back key nor a tap outside the content closes the dialog.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    lp.format = PixelFormat.RGBA_8888;
    dialog.getWindow().setAttributes(lp);
    dialog.show();
}


/**
* @desc 通用对话框 只有一个按钮，点击外侧或者返回无效，必须关闭
*/
public static void showBaseHintOneBtnDialog(Context context, String title, String content, PBDialogListener leftListener) {

    Log.i("zxk", "finfish222==");

    // Single-button variant built on dialog_show_hint_one_btn. The only way out is the left
    // button, which runs leftListener and then dismisses, so leftListener must be non-null.
    Dialog dialog = new Dialog(context, R.style.pb_dialog);
    View dvLayout = View.inflate(context, R.layout.dialog_show_hint_one_btn, null);


    TextView tv_dialog_hint_title = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_title);
    TextView tv_dialog_hint_content = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_content);
    TextView tv_dialog_hint_left = PBViewHelper.getViewByID(dvLayout, R.id.tv_dialog_hint_left);


    dialog.setContentView(dvLayout);

    if (TextUtils.isEmpty(title)) {
        tv_dialog_hint_title.setText(R.string.base_hint);
    } else {
        tv_dialog_hint_title.setText(title);
    }
    tv_dialog_hint_content.setText(content);

    tv_dialog_hint_left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            leftListener.onClick(dialog, tv_dialog_hint_left);
            dialog.dismiss();
        }
    });


    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    // The cancel flags are set before show(), so the very first back press or outside tap is
    // already ignored.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    lp.format = PixelFormat.RGBA_8888;
    dialog.getWindow().setAttributes(lp);
    dialog.show();
}

/**
* @desc 显示警告窗口
**/
public static PopupWindow showBaseHintWindow(Context mContext, View parent, String title, String content, PBBaseWindowListener leftListener, PBBaseWindowListener rightListener) {


    // Builds a full-screen confirm overlay and returns it whether or not it was shown. The buttons
    // call their listeners with the popup but never dismiss it, so each listener must call
    // dismiss() itself. The returned popup also lets the caller close it later.
    View view = View.inflate(mContext, R.layout.window_base_hint, null);
    RelativeLayout rl_base_window_bg = PBViewHelper.getViewByID(view, R.id.rl_base_window_bg);
    ImageView img_base_window_bg = PBViewHelper.getViewByID(view, R.id.img_base_window_bg);
    // MATCH_PARENT in both directions makes the popup cover the whole window behind parent. The
    // background colour set below then fills every area the layout leaves transparent.
    final CustomPopupWindow popupWindow = new CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    TextView tv_base_window_cancel = PBViewHelper.getViewByID(view, R.id.tv_base_window_cancel);
    TextView tv_base_window_sure = PBViewHelper.getViewByID(view, R.id.tv_base_window_sure);
    TextView tv_base_window_hint = PBViewHelper.getViewByID(view, R.id.tv_base_window_hint);
    tv_base_window_hint.setText(content);

    tv_base_window_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            leftListener.onClick(popupWindow, tv_base_window_cancel);
        }
    });
    tv_base_window_sure.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            rightListener.onClick(popupWindow, tv_base_window_sure);
        }
    });
    //设置焦点，监听去回退键操作
    rl_base_window_bg.setFocusable(true);
    rl_base_window_bg.setFocusableInTouchMode(true);
    //设置回退键的操作逻辑
    popupWindow.setOnBackPressListener(new CustomPopupWindow.OnBackPressListener() {
        // The handler does nothing, so a back press reaches no caller code. Combined with
        // focusable true and outsideTouchable false, the two buttons are the only exits wired
        // here.
        @Override
        public void onBack() {
            //返回键不做处理
        }
    });
    //设置弹出动画
    popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
    //设置获取焦点，才能监听回退键操作
    popupWindow.setFocusable(true);
    //点击外部不关闭
    popupWindow.setOutsideTouchable(false);

    // A non-null background drawable gives the full-screen popup its base_window_bg backdrop
    // behind the inflated content.
    popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_window_bg)));
    // If the context is not a live activity, the popup is never shown but is still returned, so
    // callers may hold a popup whose isShowing() is false.
    if(ActivityUtils.isActivityAlive(mContext)){
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    return popupWindow;

}

/**
* @desc  显示按钮文本不一样的预警框
**/
public static void showBaseHintBtnStrWindow(Context mContext, View parent, String title, String content,String leftStr,String rightStr, PBBaseWindowListener leftListener, PBBaseWindowListener rightListener) {

    // Same overlay as showBaseHintWindow, but with caller-supplied button labels. This method
    // returns nothing, so the popup can only be closed from the listeners, which receive it as
    // their first argument.
    View view = View.inflate(mContext, R.layout.window_base_hint, null);
    RelativeLayout rl_base_window_bg = PBViewHelper.getViewByID(view, R.id.rl_base_window_bg);
    final CustomPopupWindow popupWindow = new CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    TextView tv_base_window_cancel = PBViewHelper.getViewByID(view, R.id.tv_base_window_cancel);
    TextView tv_base_window_sure = PBViewHelper.getViewByID(view, R.id.tv_base_window_sure);
    TextView tv_base_window_hint = PBViewHelper.getViewByID(view, R.id.tv_base_window_hint);
    // leftStr labels the cancel-side button and rightStr the confirm-side one. Each listener fires
    // for the button that carries its label.
    tv_base_window_cancel.setText(leftStr);
    tv_base_window_sure.setText(rightStr);
    tv_base_window_hint.setText(content);

    tv_base_window_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            leftListener.onClick(popupWindow, tv_base_window_cancel);
        }
    });
    tv_base_window_sure.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightListener.onClick(popupWindow, tv_base_window_sure);
        }
    });
    //设置焦点，监听去回退键操作
    rl_base_window_bg.setFocusable(true);
    rl_base_window_bg.setFocusableInTouchMode(true);
    //设置回退键的操作逻辑
    popupWindow.setOnBackPressListener(new CustomPopupWindow.OnBackPressListener() {
        @Override
        public void onBack() {
            //返回键不做处理
        }
    });
    //设置弹出动画
    popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
    //设置获取焦点，才能监听回退键操作
    popupWindow.setFocusable(true);
    //点击外部不关闭
    popupWindow.setOutsideTouchable(false);

    popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_window_bg)));
    if (ActivityUtils.isActivityAlive(mContext)) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


}

/**
* @desc  显示按钮文本不一样的预警框
**/
public static PopupWindow showBaseAlarmHintBtnStrWindow(Context mContext, View parent, String title, String content,String leftStr,String rightStr, PBBaseWindowListener leftListener, PBBaseWindowListener rightListener) {

    // Like showBaseHintBtnStrWindow, but it inflates window_base_alarm_hint and returns the popup,
    // so callers can dismiss it from outside the listeners. The alarm layout must contain every
    // view id looked up here.
    View view = View.inflate(mContext, R.layout.window_base_alarm_hint, null);
    RelativeLayout rl_base_window_bg = PBViewHelper.getViewByID(view, R.id.rl_base_window_bg);
    final CustomPopupWindow popupWindow = new CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    TextView tv_base_window_cancel = PBViewHelper.getViewByID(view, R.id.tv_base_window_cancel);
    TextView tv_base_window_sure = PBViewHelper.getViewByID(view, R.id.tv_base_window_sure);
    TextView tv_base_window_hint = PBViewHelper.getViewByID(view, R.id.tv_base_window_hint);
    tv_base_window_cancel.setText(leftStr);
    tv_base_window_sure.setText(rightStr);
    tv_base_window_hint.setText(content);

    tv_base_window_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            leftListener.onClick(popupWindow, tv_base_window_cancel);
        }
    });
    tv_base_window_sure.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightListener.onClick(popupWindow, tv_base_window_sure);
        }
    });
    //设置焦点，监听去回退键操作
    rl_base_window_bg.setFocusable(true);
    rl_base_window_bg.setFocusableInTouchMode(true);
    //设置回退键的操作逻辑
    popupWindow.setOnBackPressListener(new CustomPopupWindow.OnBackPressListener() {
        @Override
        public void onBack() {
            //返回键不做处理
        }
    });
    //设置弹出动画
    popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
    //设置获取焦点，才能监听回退键操作
    popupWindow.setFocusable(true);
    //点击外部不关闭
    popupWindow.setOutsideTouchable(false);

    popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_window_bg)));
    if (ActivityUtils.isActivityAlive(mContext)) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    return popupWindow;

}

/**
* @desc  显示只有一个按钮的提示框
**/
public static PopupWindow showBaseOneBtnHintWindow(Context mContext, View parent, String title, String content, PBBaseWindowListener rightListener) {
    // One-button variant that inflates through the LayoutInflater system service rather than
    // View.inflate, and delays showing by 100 ms. rightListener must be non-null because the only
    // button calls it unconditionally.
    LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = mLayoutInflater.inflate(R.layout.window_base_one_btn_hint, null);
    RelativeLayout rl_base_window_bg = PBViewHelper.getViewByID(view, R.id.rl_base_window_bg);
    final CustomPopupWindow popupWindow = new CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    TextView tv_base_window_sure = PBViewHelper.getViewByID(view, R.id.tv_base_window_sure);
    TextView tv_base_window_hint = PBViewHelper.getViewByID(view, R.id.tv_base_window_hint);
    tv_base_window_hint.setText(content);

    tv_base_window_sure.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightListener.onClick(popupWindow, tv_base_window_sure);
        }
    });
    //设置焦点，监听去回退键操作
    rl_base_window_bg.setFocusable(true);
    rl_base_window_bg.setFocusableInTouchMode(true);
    //设置回退键的操作逻辑
    popupWindow.setOnBackPressListener(new CustomPopupWindow.OnBackPressListener() {
        @Override
        public void onBack() {
            //返回键不做处理
        }
    });
    //设置获取焦点，才能监听回退键操作
    popupWindow.setFocusable(true);
    //点击外部不关闭
    popupWindow.setOutsideTouchable(false);
    //设置弹出动画
    popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
    popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_window_bg)));
    if (ActivityUtils.isActivityAlive(mContext)) {
        // The liveness check runs at posting time and again when the window is shown 100 ms later
        // on a Handler bound to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityAlive(mContext)) {
                    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        }, 100);
    }
    // This runs right after the show is posted, so the logged time marks when the show was
    // scheduled, not when the popup appeared.
    Log.i("zxk", "windowshowTime==" + TimeUtils.getNowMills()+"==="+ActivityUtils.isActivityAlive(mContext));
    // The popup is returned before it is on screen, and isShowing() stays false until the posted
    // Runnable runs. Calling dismiss() within those 100 ms does not cancel the Runnable, which
    // still shows the popup afterwards if the activity is alive.
    return popupWindow;

}

/**
* @desc 选择性别
**/
public static void showChooseSexWindow(Context context, View parent, PBBaseWindowListener manListener, PBBaseWindowListener womanListener) {

    // Picker overlay with two options. Tapping an option calls its listener without dismissing, so
    // that listener must close the popup if needed. A tap on the root layout dismisses it
    // directly.
    LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = mLayoutInflater.inflate(R.layout.window_choose_sex, null);
    RelativeLayout rl_base_window_bg = PBViewHelper.getViewByID(view, R.id.rl_base_window_bg);
    final CustomPopupWindow popupWindow = new CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    TextView tv_window_choose_sex_man = PBViewHelper.getViewByID(view, R.id.tv_window_choose_sex_man);
    TextView tv_window_choose_sex_woman = PBViewHelper.getViewByID(view, R.id.tv_window_choose_sex_woman);

    tv_window_choose_sex_man.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            manListener.onClick(popupWindow, tv_window_choose_sex_man);
        }
    });
    tv_window_choose_sex_woman.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            womanListener.onClick(popupWindow, tv_window_choose_sex_woman);
        }
    });
    // The root fills the whole popup, so any tap that the two option views do not consume closes
    // it. ClickUtils debouncing ignores rapid repeat taps.
    rl_base_window_bg.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
        @Override
        public void onDebouncingClick(View v) {
            popupWindow.dismiss();
        }
    });
    //设置获取焦点，才能监听回退键操作
    popupWindow.setFocusable(true);
    //点击外部可关闭
    popupWindow.setOutsideTouchable(true);
    //设置弹出动画
    popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
    popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.base_window_bg)));
    // Unlike the hint overlays, this one sets no back listener and allows outside touches.
    if (ActivityUtils.isActivityAlive(context)) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


}

/**
* @desc 烹饪提示框，内容区域位于屏幕下半部分
**/
public static void showCookHintWindow(Context mContext, View parent, String title, String content,String leftStr,String rightStr, PBBaseWindowListener leftListener, PBBaseWindowListener rightListener) {

    // Cook variant of the confirm overlay with the same wiring as showBaseHintBtnStrWindow, except
    // that the inner panel is resized to sit in the lower half of the screen.
    View view = View.inflate(mContext, R.layout.window_base_hint, null);
    RelativeLayout rl_base_window_bg = PBViewHelper.getViewByID(view, R.id.rl_base_window_bg);
    LinearLayout ll_base_window_bg = PBViewHelper.getViewByID(view, R.id.ll_base_window_bg);
    // The panel height is half of getScreenHeight(), and its top margin is half of
    // getAppScreenHeight() plus 20. For example, heights of 2400 and 2280 give a 1200 px panel
    // starting at 1160 px. Both values are raw pixels, so the 20-pixel gap is not scaled for
    // screen density.
    RelativeLayout.LayoutParams relayOutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight()/2);
    relayOutParams.setMargins(0,ScreenUtils.getAppScreenHeight()/2+20,0,0);
    // Replaces the panel's XML layout params with RelativeLayout params, which relies on
    // ll_base_window_bg's parent being a RelativeLayout.
    ll_base_window_bg.setLayoutParams(relayOutParams);
    final CustomPopupWindow popupWindow = new CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    TextView tv_base_window_cancel = PBViewHelper.getViewByID(view, R.id.tv_base_window_cancel);
    TextView tv_base_window_sure = PBViewHelper.getViewByID(view, R.id.tv_base_window_sure);
    TextView tv_base_window_hint = PBViewHelper.getViewByID(view, R.id.tv_base_window_hint);
    tv_base_window_cancel.setText(leftStr);
    tv_base_window_sure.setText(rightStr);
    tv_base_window_hint.setText(content);

    tv_base_window_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            leftListener.onClick(popupWindow, tv_base_window_cancel);
        }
    });
    tv_base_window_sure.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightListener.onClick(popupWindow, tv_base_window_sure);
        }
    });
    //设置焦点，监听去回退键操作
    rl_base_window_bg.setFocusable(true);
    rl_base_window_bg.setFocusableInTouchMode(true);
    //设置回退键的操作逻辑
    popupWindow.setOnBackPressListener(new CustomPopupWindow.OnBackPressListener() {
        @Override
        public void onBack() {
            //返回键不做处理
        }
    });
    //设置弹出动画
    popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
    //设置获取焦点，才能监听回退键操作
    popupWindow.setFocusable(true);
    //点击外部不关闭
    popupWindow.setOutsideTouchable(false);

    popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_window_bg)));
    if(ActivityUtils.isActivityAlive(mContext)){
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

}

}
