/*
 * Shows an update screen that gets version information, downloads the new package through the
 * update-app library and lets the user install it. The "type" intent extra picks one of two paths.
 * With type 1 the screen asks the server itself, and the download waits for a tap. Any other type
 * reads a CheckVersionBean passed in the intent and starts the download at once. The fields
 * checkVersionBean, installFile and isCanCancel are shared by the network callback, the download
 * callbacks, onClick and onKeyDown. The "is_update" preference is set to "1" on entry and set back
 * to "0" only when the check fails or errors.
 */
package com.norvadex.idosuser.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.Bean.CheckVersionBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.oss.MyOssUtils;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.base.utils.checkversion.OkGoUpdateHttpUtil;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.imp.PBDialogListener;
import com.norvadex.idosuser.service.SystemService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新版本
 */

public class UpdateVersionActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    /**
     * Intent extra that picks the path: 1 means the check runs on this screen, any other value
     * means a bean came with the intent.
     */
    private int type;
    private final String TAG = "zxk";
    /**
     * Stays null until the download's onFinish sets it, and onClick installs only when it is
     * non-null.
     */
    private File installFile;
    private TextView backTextView;
    private TextView versionTextView;
    private TextView sureTextView;
    private TextView contentTextView;
    private CheckVersionBean checkVersionBean;
    /**
     * Starts true and is only ever set to false, never back. While false, the back key shows a
     * confirmation dialog instead of closing the screen.
     */
    private boolean isCanCancel = true;


    @Override
    protected View initView() {

        // initValues, onClick and the download callbacks all read these cached views.
        View v = View.inflate(getPageContext(), R.layout.activity_update_version, null);
        contentTextView = getViewByID(v, R.id.tv_check_version_content);
        sureTextView = getViewByID(v, R.id.tv_check_version_sure);
        backTextView = getViewByID(v, R.id.tv_check_version_back);
        progressBar = getViewByID(v, R.id.pb_check_version);
        versionTextView = getViewByID(v, R.id.tv_check_version_version);

        return v;
    }

    @Override
    protected void initValues() {
        // Nothing in this file puts this back to "0" on success. Only onFail and onError in
        // updateVersion reset it.
        SPUtils.getInstance().put("is_update", "1");

        String versionName = "1.1.8";
        versionTextView.setText("当前版本："+ versionName);


        // Defaults to 0 when the extra is missing, so such a launch takes the bean path below.
        type = getIntent().getIntExtra("type", 0);

        Log.i(TAG, "type==" + type);
        if (1 == type) {
            // Mark 2 fills in the tips and the back button but does not download. The visible
            // button lets the user start the download, which calls updateVersion(1).
            updateVersion(2);
            sureTextView.setVisibility(View.VISIBLE);
        } else {
            sureTextView.setVisibility(View.INVISIBLE);


            // The bean extra must be present here. Without it this returns null and the next line
            // dereferences it.
            checkVersionBean = (CheckVersionBean) getIntent().getSerializableExtra("checkVersionBean");
            // The package path is rewritten through MyOssUtils before use, just as onSuccess does
            // for a server response.
            checkVersionBean.setApppackage(MyOssUtils.getInstance().getImgUrl(getPageContext(), checkVersionBean.getApppackage()));
            contentTextView.setText(checkVersionBean.getTips());


            // On this path leaving is always locked, whatever the bean says about being necessary.
            isCanCancel = false;
            backTextView.setVisibility(View.INVISIBLE);

            // The download starts at once. The sure button stays invisible until onFinish or
            // onError shows it.
            updateDiy(checkVersionBean);
        }
    }

    @Override
    protected void initListeners() {
        sureTextView.setOnClickListener(this);
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The label text picks the action. It reads "安装" only after onFinish. Any other label, or
        // a null installFile, re-runs the check with mark 1, and after a successful response that
        // starts the download again.
        switch (v.getId()) {
            case R.id.tv_check_version_sure:
                String text = ((TextView) v).getText().toString().trim();
                if ("安装".equals(text) && null != installFile) {
                    AppUpdateUtils.installApp(getPageContext(), installFile);
                } else {
                    updateVersion(1);
                }
                break;
            case R.id.tv_check_version_back:

                finish();

                break;
            default:
                break;
        }
    }

    /**
     * 检查版本
     */
    private void updateVersion(int mark) {

        // The same user id goes both into this map and into the call. EncryptUtils.paramEncrypt
        // turns the map into the value passed as the last checkVersion argument.
        Map<String, Object> map = new HashMap<>();
        map.put("versioncode", "18");
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String paramEncrypt = EncryptUtils.paramEncrypt(getPageContext(), map);

        // The timestamp is in seconds. For example, 1700000000123 ms becomes "1700000000". The
        // request runs on the io scheduler and its results come back on the main thread, because
        // the callbacks change views. bindToLifecycle ties the subscription to this activity.
        ApiNew.getInstance().create(SystemService.class)
                .checkVersion("18", "5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), paramEncrypt)
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {


                        BaseResultBean result = response.getData();

                        // The generic responsedata payload is turned into JSON and back again to
                        // convert it into a CheckVersionBean.
                        checkVersionBean = GsonUtils.fromJson(GsonUtils.toJson(result.getResponsedata()), CheckVersionBean.class);


                        contentTextView.setText(CommonUtils.decode(checkVersionBean.getTips()));


                        Log.i(TAG, "check1===" + checkVersionBean.getApppackage());
                        Log.i(TAG, "check2===" + MyOssUtils.getInstance().getImgUrl(getPageContext(), checkVersionBean.getApppackage()));

                        checkVersionBean.setApppackage(MyOssUtils.getInstance().getImgUrl(getPageContext(), checkVersionBean.getApppackage()));

                        Log.i(TAG, "check3===" + checkVersionBean.getApppackage());

                        // The storage root is the external cache when media is mounted or storage
                        // is not removable. If that throws or is empty, the public Downloads
                        // folder is used, and otherwise the internal cache. updateDiy uses the
                        // same rule, so both look under the same root.
                        String Path = "";
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                            try {
                                Path = getExternalCacheDir().getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(Path)) {
                                Path = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                            }
                        } else {
                            Path = getCacheDir().getAbsolutePath();
                        }


                        // Lists the folder named after versionshow under that root. A null or
                        // empty result skips the scan.
                        List<File> files = FileUtils.listFilesInDir(Path + "/" + checkVersionBean.getVersionshow());
                        if (null != files && files.size() > 0) {

                            for (int i = 0; i < files.size(); i++) {
                                File file = files.get(i);

                                if (file.getName().equals(checkVersionBean.getApppackage().replace("https://files.example/appupdate/", ""))) {
                                    File files1 = files.get(i);
                                }

                            }

                        }


                        // An is_necessary value of 1 locks leaving. Any other value only shows the
                        // back button again and does not set isCanCancel back to true.
                        if (1 == checkVersionBean.getIs_necessary()) {
                            isCanCancel = false;
                            backTextView.setVisibility(View.INVISIBLE);
                        } else {
                            backTextView.setVisibility(View.VISIBLE);
                        }

                        // Only the button path (mark 1) starts the download. The mark 2 call from
                        // initValues stops after updating the screen.
                        if (1 == mark) {
                            updateDiy(checkVersionBean);
                        }


                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {

                        BaseResultBean result = response.getData();
                        // Code 1010 shows the server's message with showSuccess instead of the
                        // default failure handling. In both cases the flag is reset below.
                        if (code == 1010) {
                            BaseTipUtils.showSuccess(result.getResponsemsg());
                        } else {
                            super.onFail(response, code);
                        }
                        SPUtils.getInstance().put("is_update", "0");

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SPUtils.getInstance().put("is_update", "0");
                    }
                });
    }

    /**
     * 更新应用
     */
    public void updateDiy(CheckVersionBean bean) {

        UpdateAppBean updateAppBean = new UpdateAppBean();
        String isupdate = "";
        Log.i(TAG, "update==" + bean.getVersioncode() + "==" + TurnsUtils.getInt("18", 0));
        // The bean's versioncode is compared with the literal parsed by TurnsUtils.getInt. For
        // example, 19 > 18 gives "Yes" and a visible progress bar, while 18 or lower gives "No"
        // and hides it.
        if (bean.getVersioncode() > TurnsUtils.getInt("18", 0)) {
            isupdate = "Yes";
            progressBar.setVisibility(View.VISIBLE);
        } else {
            isupdate = "No";
            progressBar.setVisibility(View.INVISIBLE);
        }
        Log.i(TAG, "isupdate==" + isupdate);

        // Uses the same storage-root rule as onSuccess. The result becomes the download's target
        // directory.
        String isupdatePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())||!Environment.isExternalStorageRemovable()) {
            try {
                isupdatePath = getExternalCacheDir().getAbsolutePath();
            } catch (Exception  e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(isupdatePath)) {
                isupdatePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } else {
            isupdatePath = getCacheDir().getAbsolutePath();
        }
        Log.i(TAG, "isupdatePath==" + isupdatePath);


        // OkGoUpdateHttpUtil provides the HTTP transport the update library uses for the download.
        updateAppBean.setHttpManager(new OkGoUpdateHttpUtil());
        updateAppBean.setUpdate(isupdate)
                .setNewVersion(bean.getVersionshow())
                .setApkFileUrl(bean.getApppackage())
                .setUpdateLog(bean.getTips())
                .setTargetPath(isupdatePath);


        // The library runs the download and reports through this callback. The callbacks below
        // update views directly.
        UpdateAppManager.download(getPageContext(), updateAppBean, new DownloadService.DownloadCallback() {
            @Override
            public void onStart() {
                Log.i(TAG, "onStart==");

            }

            @Override
            public void onProgress(float progress, long total) {

                Log.i(TAG, "progress======" + progress + "====" + total);
                // progress is used as a fraction and scaled to whole percent. For example, 0.457
                // becomes 45, which matches the fixed maximum of 100 set in setMax whatever total
                // is.
                int a = (int) (progress * 100);
                progressBar.setProgress(a);
            }

            @Override
            public void setMax(long total) {
                progressBar.setMax(100);
            }

            @Override
            public boolean onFinish(File file) {
                // The saved file becomes the install target. The "安装" label switches onClick to
                // its install branch.
                installFile = file;
                sureTextView.setVisibility(View.VISIBLE);
                sureTextView.setText("安装");
                progressBar.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public void onError(String msg) {
                // The button asks for the update again, so a failed download can be retried.
                progressBar.setVisibility(View.INVISIBLE);
                sureTextView.setVisibility(View.VISIBLE);
                BaseTipUtils.showFail(R.string.connect_error);
            }

            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                return false;
            }
        });

    }

    /**
     * 未允许安装未知来源应用时，提示去设置中开启
     */
    public void setInstallPermission() {

        // Before Android 8.0 (API 26) there is no per-app permission to install unknown apps, and
        // canRequestPackageInstalls does not exist, so the method returns early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        boolean installAllowed = getPackageManager().canRequestPackageInstalls();
        if (installAllowed) {
            return;
        }

        // This dialog is shown only when installs are not yet allowed. Cancel just closes it, and
        // the second button opens the settings screen.
        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                "",
                "需要打开允许来自此来源，请去设置中开启此权限",
                getString(R.string.base_cancel),
                "去设置",
                new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popWindow, View v) {
                        popWindow.dismiss();
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popWindow, View v) {
                        popWindow.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            toInstallPermissionSettingIntent();
                        }
                    }
                });


    }

    //开启允许安装权限
    private void toInstallPermissionSettingIntent() {
        // The package: URI opens the unknown-sources setting for this app alone.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only back key-down is intercepted. While leaving is locked, confirming ends every
        // activity through ActivityUtils.finishAllActivities. Returning true consumes the key so
        // the screen stays open. Otherwise the default handling closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            Log.i(TAG, "isCanCancel==" + isCanCancel);
            if (!isCanCancel) {

                BaseDialogUtils.showBaseHintDialog(getPageContext(), "", "确定要退出更新吗？", new PBDialogListener() {
                    @Override
                    public void onClick(Dialog popWindow, View v) {
                        popWindow.dismiss();
                        ActivityUtils.finishAllActivities();

                    }
                }, new PBDialogListener() {
                    @Override
                    public void onClick(Dialog popWindow, View v) {
                        popWindow.dismiss();
                    }
                });
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
