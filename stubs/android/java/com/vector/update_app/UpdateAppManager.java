// Stand-in for update_app's UpdateAppManager: downloads the bean's apk through its HttpManager, then installs it.
package com.vector.update_app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;

public class UpdateAppManager {

    public static void download(final Context context, UpdateAppBean bean, final DownloadService.DownloadCallback callback) {
        String path = TextUtils.isEmpty(bean.targetPath) ? context.getCacheDir().getAbsolutePath() : bean.targetPath;
        // Downloads straight through the bean's HttpManager, without the library's DownloadService
        // or notifications.
        bean.httpManager.download(bean.apkFileUrl, path, Uri.parse(bean.apkFileUrl).getLastPathSegment(), new HttpManager.FileCallback() {
            private boolean maxSet;

            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                if (!maxSet) {
                    maxSet = true;
                    callback.setMax(total);
                }
                callback.onProgress(progress, total);
            }

            @Override
            public void onResponse(File file) {
                if (callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                    AppUpdateUtils.installApp(context, file);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }
}
