/*
 * Holds payment request fields as plain strings, timestamp included, with getters only. A field
 * that is never filled reads as null. The getter for package_name keeps the underscore in its
 * name.
 */
package com.norvadex.idosuser.base.model;

public class WxPayModel {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String package_name;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
