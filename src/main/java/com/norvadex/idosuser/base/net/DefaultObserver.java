package com.norvadex.idosuser.base.net;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.norvadex.idosuser.activity.login.LoginActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.App;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Splits every response by its result code: "200" goes to onSuccess, "401" (the access token is no
 * longer valid) clears the session and opens the login page with is_401, any other code goes to
 * onFail with the code as an int. A network or parse error goes to onError. With the loading flag
 * a progress dialog shows while the request runs. A null activity means no UI at all.
 */
public abstract class DefaultObserver<T extends BasicResponse<BaseResultBean>> implements Observer<T> {

    private static final String TAG = "DefaultObserver";
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TOKEN_INVALID = 401;

    private final Activity activity;
    private final boolean isShowLoading;
    private CommonDialogUtils dialogUtils;

    public DefaultObserver(Activity activity) {
        this(activity, true);
    }

    public DefaultObserver(Activity activity, boolean isShowLoading) {
        this.activity = activity;
        this.isShowLoading = isShowLoading;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (isShowLoading && activity != null && !activity.isFinishing()) {
            dialogUtils = new CommonDialogUtils();
            dialogUtils.showProgress(activity, "", false);
        }
    }

    @Override
    public void onNext(T response) {
        dismissProgress();
        BaseResultBean bean = response == null ? null : response.getData();
        int code = bean == null ? -1 : TurnsUtils.getInt(bean.getResponsecode(), -1);
        if (code == CODE_SUCCESS) {
            onSuccess(response);
        } else if (code == CODE_TOKEN_INVALID) {
            UserInfoUtils.resetDefaultInfo();
            ActivityUtils.finishAllActivities();
            Intent intent = new Intent(App.getContext(), LoginActivity.class);
            intent.putExtra("is_401", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(intent);
        } else {
            onFail(response, code);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        Log.e(TAG, "request failed", e);
        if (activity != null) {
            BaseTipUtils.showFail(NetWorkUtils.isNetworkError(e) ? "网络连接失败，请检查网络" : "请求失败，请稍后重试");
        }
    }

    @Override
    public void onComplete() {
        dismissProgress();
    }

    public abstract void onSuccess(T response);

    public void onFail(T response, int code) {
        if (activity != null && response != null && response.getData() != null) {
            BaseTipUtils.showFail(response.getData().getResponsemsg());
        }
    }

    private void dismissProgress() {
        if (dialogUtils != null) {
            dialogUtils.dismissProgress();
            dialogUtils = null;
        }
    }
}
