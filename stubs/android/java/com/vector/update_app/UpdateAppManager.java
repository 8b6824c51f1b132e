// Stand-in for update_app's UpdateAppManager: downloads the bean's apk through its HttpManager.
package com.vector.update_app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vector.update_app.service.DownloadService;

import java.io.File;

public class UpdateAppManager {

    public static void download(Context context, UpdateAppBean bean, final DownloadService.DownloadCallback callback) {
        String path = TextUtils.isEmpty(bean.targetPath) ? context.getCacheDir().getAbsolutePath() : bean.targetPath;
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
                callback.onFinish(file);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }
}
