/*
 * Describes a reserved device box: its display name, name and code, the operation serial, goods
 * name and code, cooking-rule id, a guidance image, a cooking length and an ordered timeout. It
 * implements Serializable. Several fields share names with CookListBean but not types, so code
 * moving data between the two must convert each mismatched field.
 */
package com.norvadex.idosuser.bean.cook;

import java.io.Serializable;

public class ReserveDeviceBean implements Serializable{

    private String devicebox_nameshow;

    public String getDevicebox_nameshow() {
        return devicebox_nameshow;
    }

    public void setDevicebox_nameshow(String devicebox_nameshow) {
        this.devicebox_nameshow = devicebox_nameshow;
    }

    /**
     * A String here, while CookListBean keeps devicebox_code as an int; Integer.parseInt on this
     * value throws NumberFormatException if it is not numeric text.
     */
    private String devicebox_code;
    private String operation_sn;
    private String goods_name;
    private String devicebox_name;
    private String doscode;
    private String goodscookingrule_id;
    private String img_guidance;
    /**
     * cookinglength is an int here but a String in CookListBean; ordered_timeout_at is an int here
     * but a long there, so it tops out at 2147483647.
     */
    private int cookinglength;
    private int ordered_timeout_at;

    public String getGoodscookingrule_id() {
        return goodscookingrule_id;
    }

    public void setGoodscookingrule_id(String goodscookingrule_id) {
        this.goodscookingrule_id = goodscookingrule_id;
    }

    public String getDevicebox_code() {
        return devicebox_code;
    }

    public void setDevicebox_code(String devicebox_code) {
        this.devicebox_code = devicebox_code;
    }

    public String getOperation_sn() {
        return operation_sn;
    }

    public void setOperation_sn(String operation_sn) {
        this.operation_sn = operation_sn;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getDevicebox_name() {
        return devicebox_name;
    }

    public void setDevicebox_name(String devicebox_name) {
        this.devicebox_name = devicebox_name;
    }

    public String getDoscode() {
        return doscode;
    }

    public void setDoscode(String doscode) {
        this.doscode = doscode;
    }

    public String getImg_guidance() {
        return img_guidance;
    }

    public void setImg_guidance(String img_guidance) {
        this.img_guidance = img_guidance;
    }

    public int getCookinglength() {
        return cookinglength;
    }

    public void setCookinglength(int cookinglength) {
        this.cookinglength = cookinglength;
    }

    public int getOrdered_timeout_at() {
        return ordered_timeout_at;
    }

    public void setOrdered_timeout_at(int ordered_timeout_at) {
        this.ordered_timeout_at = ordered_timeout_at;
    }
}
