/*
 * Base screen that each subclass builds on: onCreate loads a shared layout with a top bar, a
 * content container and a bottom bar, then calls the subclass hooks in a fixed order. The View
 * from initView goes to index 0 of the container and the top bar is emptied; only then do
 * initValues, initOther and initListeners run, so those hooks find the content view already
 * attached. Each instance registers with BaseActivityUtils on create and unregisters on destroy.
 * getResources pins the font scale to the default, so system font-size changes do not resize text.
 */
package com.norvadex.idosuser.base.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.model.BasePermissionModel;
import com.norvadex.idosuser.base.utils.BaseActivityUtils;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * 是否已经销毁
     */
    private boolean mIsDestory = false;
    /**
     * 底部导航栏
     */
    private LinearLayout mBottomLayout;
    /**
     * 父布局
     */
    private RelativeLayout mParentLayout;
    /**
     * 顶部导航栏
     */
    private LinearLayout mTopLayout;
    /**
     * 页面内容放置布局
     */
    private FrameLayout mContainerLayout;
    private Context mContext;
    /**
     * 内容View
     */
    private View mBaseView;

    /***头部的控件***/
    private TextView backTextView;
    private TextView titleTextView;
    private TextView moreTextView;
    private TextView secondMoreTextView;
    private Bundle mSavedInstanceBundle;
    public static final int CODE_REQUIRE_ALL_PERMISSION = 1;
    public static final int CODE_FORCE_REQUIRE_ALL_PERMISSION = 2;
    public static final int REQUEST_CODE_PERMISSIONS = 3;

    private String permissionHintMsg = "";
    /**
     * Static, so it is shared by all instances; handleResult reads it by the same index as the
     * grant results.
     */
    private static List<BasePermissionModel> mPermissionListNeedReq;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar colour can only be set from API 21 (Lollipop), so older devices keep
        // the system colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BarUtils.setNavBarColor(this, ColorUtils.getColor(R.color.black));
        }
        // Kept because the init hooks take no arguments; subclasses read it through
        // getSavedInstanceBundle, and it is null on a first launch.
        this.mSavedInstanceBundle = savedInstanceState;
        mContext = this;
        BaseActivityUtils.getInstance().addActivity(this);

        // The base layout must be set before initBaseInfo, which looks up the bar and container
        // views inside it.
        setContentView(R.layout.activity_base);
        initBaseInfo();

        // initView runs only after the container exists, because setBaseView adds its result
        // straight into mContainerLayout.
        setBaseView(initView());
        removeTopViews();
        initValues();
        initOther();
        initListeners();
    }

    protected Bundle getSavedInstanceBundle() {
        return mSavedInstanceBundle;
    }

    /**
     * 功能：页面中主要信息初始化
     */
    private void initBaseInfo() {
        mParentLayout = PBViewHelper.getViewByID(this, R.id.hh_rl_base_parent);
        mBottomLayout = PBViewHelper.getViewByID(this, R.id.hh_ll_base_bottom);
        mTopLayout = PBViewHelper.getViewByID(this, R.id.hh_ll_base_top);
        mContainerLayout = PBViewHelper.getViewByID(this,
                R.id.hh_fl_base_container);
    }


    /**
     * 功能：页面是否销毁
     *
     * @return boolean
     */
    protected boolean isActivityDestory() {
        return mIsDestory;
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens before super.onDestroy, and the destroyed flag is set only after
        // it returns, so isActivityDestory stays false while the framework tears down.
        BaseActivityUtils.getInstance().removeActivity(this);
        super.onDestroy();
        mIsDestory = true;
    }


    /**
     * 功能：添加view到基础布局中的容器中
     *
     * @param index
     * @param view  void
     */
    protected void addViewToContainer(int index, View view) {
        // Both dimensions are MATCH_PARENT, so each added view fills the whole container; index -1
        // appends on top, and index 0 puts the view at the bottom of the FrameLayout's drawing
        // order.
        mContainerLayout.addView(view, index, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * 功能：返回基础布局
     *
     * @return RelativeLayout
     */
    protected RelativeLayout getBaseParentLayout() {
        return mParentLayout;
    }


    /**
     * 功能：请求权限，当前不发起请求，始终返回false
     *
     * @param permissions
     * @param permission
     * @return boolean
     */
    protected boolean isRequestPermissions(String[] permissions, String permission) {
        return false;
    }

    private void handleResult(int[] grantResults) {
        List<BasePermissionModel> deniedPermissions = new ArrayList<BasePermissionModel>();
        // grantResults and mPermissionListNeedReq are matched by position, so the list must hold
        // the requested permissions in request order and be at least as long as the results.
        // Example: results {GRANTED, DENIED}, where the second model's isRationalNeed() is true,
        // put that model in deniedPermissions and open the dialog.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (mPermissionListNeedReq != null
                        && mPermissionListNeedReq.size() > 0 && mPermissionListNeedReq.get(i).isRationalNeed()) {
                    deniedPermissions.add(mPermissionListNeedReq.get(i));
                }
            }
        }
        if (deniedPermissions.size() > 0) {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionHintMsg);
        builder.setPositiveButton("手动授权", new DialogInterface.OnClickListener() { //添加确定按钮

            @Override

            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI opens the system app-details page for this app, where the user
                // can grant permissions by hand.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }

        });
        // Not cancelable, so the user must pick one of the two buttons to close the dialog.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { //添加取消按钮

            @Override

            public void onClick(DialogInterface dialog, int which) { //取消按钮的响应事件
                dialog.dismiss();
            }

        });
        builder.create().show();//显示对话框
    }


    /**
     * 功能：获取基础布局
     */
    public LinearLayout getBaseTopLayout() {
        return mTopLayout;
    }

    protected LinearLayout getBaseBottomLayout() {
        return mBottomLayout;
    }

    /**
     * 功能：返回当前页面上下文
     */
    public Context getPageContext() {
        return mContext;
    }

    /**
     * 功能：返回内容View
     *
     * @return View
     */
    public View getBaseView() {
        return mBaseView;
    }

    /**
     * 功能：获取内容布局
     *
     * @return FrameLayout
     */
    public FrameLayout getBaseContainerLayout() {
        return mContainerLayout;
    }


    /**
     * 功能：添加View到容器中
     *
     * @param view void
     */
    public void addViewToContainer(View view) {
        addViewToContainer(-1, view);
    }


    /**
     * 功能：添加view
     */
    public void setBaseView(View view) {
        // The previous content view is removed first so the container never holds two base views;
        // the new one goes to index 0, beneath anything added with addViewToContainer(view).
        if (null != mBaseView) {
            mContainerLayout.removeView(mBaseView);
        }
        mBaseView = view;
        addViewToContainer(0, mBaseView);
    }


    /**
     * 功能：根据View以及ID 获取控件对象
     */
    @SuppressWarnings("unchecked")
    public <T> T getViewByID(View parent, int id) {
        return PBViewHelper.getViewByID(parent, id);
    }


    /**
     * 功能：初始化布局
     */
    protected abstract View initView();


    /**
     * 功能:初始化变量
     */
    protected abstract void initValues();


    /**
     * 功能：初始化其他
     */
    protected void initOther() {

    }


    /**
     * 功能：初始化监听
     */
    protected abstract void initListeners();


    /**
     * 功能：设置页面的公共头部标题
     *
     * @param title void
     */
    public void setPageTitle(String title) {
        titleTextView.setText(title);

    }

    /**
     * 功能：设置页面的公共头部标题
     *
     * @param id void
     */
    public void setPageTitle(int id) {
        setPageTitle(getString(id));
    }

    public TextView getBackTextView() {
        return backTextView;
    }

    public TextView getSecondMoreTextView() {
        return secondMoreTextView;
    }

    public TextView getMoreTextView() {
        return moreTextView;
    }


    /**
     * 功能：移出顶部布局view
     * void
     */
    public void removeTopViews() {
        // Empties the top bar, so a subclass that wants a header adds its own views to it in its
        // later init hooks.
        mTopLayout.removeAllViews();
    }

    /**
     * super is not called, so nothing is written to outPersistentState here; the one-argument
     * onSaveInstanceState still goes through super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here resets a non-default font scale before super sees the new
        // configuration.
        if (newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than 1.0, e.g. 1.3 from a large system font, triggers a reset; the
        // replacement Configuration comes from setToDefaults, so every field, not only fontScale,
        // is set to its default.
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration newConfiguration = new Configuration();
            newConfiguration.setToDefaults();
            resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
        }
        return resources;
    }


}
