// Stand-in for update_app's UpdateAppBean: what to download and through which HttpManager.
package com.vector.update_app;

import java.io.Serializable;

/**
 * Setters only here; the library's UpdateAppBean also has getters, such as getApkFileUrl and
 * isUpdate.
 */
public class UpdateAppBean implements Serializable {

    String update;
    String newVersion;
    String apkFileUrl;
    String updateLog;
    String targetPath;
    HttpManager httpManager;

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
