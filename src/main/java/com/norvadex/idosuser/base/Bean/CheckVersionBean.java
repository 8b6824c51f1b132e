/*
 * Serializable holder for one version-check result: a numeric version code, a display version
 * string, tip text, an int flag named is_necessary and a package name, each behind a plain getter
 * and setter. Being Serializable lets it travel in an Intent extra or a Bundle.
 */
package com.norvadex.idosuser.base.Bean;

import java.io.Serializable;

public class CheckVersionBean implements Serializable {

    private int versioncode;
    private String versionshow;
    private String tips;
    private int is_necessary;
    private String apppackage;


    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getVersionshow() {
        return versionshow;
    }

    public void setVersionshow(String versionshow) {
        this.versionshow = versionshow;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getIs_necessary() {
        return is_necessary;
    }

    public void setIs_necessary(int is_necessary) {
        this.is_necessary = is_necessary;
    }

    public String getApppackage() {
        return apppackage;
    }

    public void setApppackage(String apppackage) {
        this.apppackage = apppackage;
    }
}
