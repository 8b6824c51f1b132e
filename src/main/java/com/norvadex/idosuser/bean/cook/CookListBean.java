/*
 * Carries one entry of a cooking list: the goods and its brand, the device and box holding it with
 * their status, cooking-rule and cooking-class codes, pickup status and station, and several time
 * values. All members are independent fields with getters and setters and no logic. The class
 * implements Serializable, so each field joins the serialized form wherever it is declared among
 * the accessors. The six fields that CookingInfoBean declares appear here with the same names and
 * types, so one bean can be filled from the other without conversion.
 */
package com.norvadex.idosuser.bean.cook;

import java.io.Serializable;

public class CookListBean implements Serializable{

    private String introduction;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getImg_guidance() {
        return img_guidance;
    }

    public void setImg_guidance(String img_guidance) {
        this.img_guidance = img_guidance;
    }

    /**
     * Field declarations are interleaved with accessors throughout this class; Java resolves them
     * by name, so their position does not matter.
     */
    private String img_guidance;
    /**
     * Holds only the display text of the box status; deviceboxstatus_id is a separate field, and
     * no setter keeps the two in step.
     */
    private String deviceboxstatus_nameshow; //格子状态
    private String station_shortname;//取餐站点
    /**
     * A display string that sits alongside cookinglength, which is also a String; nothing here
     * derives one from the other, so both must be set.
     */
    private String cook_length_show;//烹饪时长
    /**
     * An int id paired with the station_shortname label above, as the inline notes show; the two
     * are set separately.
     */
    private int take_station_id;//取餐站点id
    private int category;

    public String getDeviceboxstatus_nameshow() {
        return deviceboxstatus_nameshow;
    }

    public void setDeviceboxstatus_nameshow(String deviceboxstatus_nameshow) {
        this.deviceboxstatus_nameshow = deviceboxstatus_nameshow;
    }

    public String getStation_shortname() {
        return station_shortname;
    }

    public void setStation_shortname(String station_shortname) {
        this.station_shortname = station_shortname;
    }

    public String getCook_length_show() {
        return cook_length_show;
    }

    public void setCook_length_show(String cook_length_show) {
        this.cook_length_show = cook_length_show;
    }

    public int getTake_station_id() {
        return take_station_id;
    }

    public void setTake_station_id(int take_station_id) {
        this.take_station_id = take_station_id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    private String goods_name;

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    /**
     * A String here, whereas BindGoodsListBean holds date_delivery as a long, so passing the value
     * between them needs parsing or formatting.
     */
    private String date_delivery;
    private String takestatus_name;
    /**
     * An int here but a String in ReserveDeviceBean, so carrying the rule id across requires
     * converting it in one direction or the other.
     */
    private int goodscookingrule_id;
    private String brand_name;
    private int devicebox_id;
    private int takestatus_id;
    private int deviceboxstatus_id;
    private String operation_sn;
    /**
     * cooked_at and done_at are ints, capped at 2147483647, while ordered_timeout_at below is a
     * long; a value above that cap fits only in the long field.
     */
    private int cooked_at;
    private int done_at;
    private int device_id;
    private String device_shortname;
    /**
     * An int box code, whereas ReserveDeviceBean stores devicebox_code as a String;
     * devicebox_nameshow below is its separate display text.
     */
    private int devicebox_code;
    private String devicebox_nameshow;
    /**
     * A String here but an int in ReserveDeviceBean, so copying between them needs parsing, which
     * fails on non-numeric text.
     */
    private String cookinglength;
    private String device_sn;
    /**
     * A long here but an int in ReserveDeviceBean; casting a value such as 3000000000 into that
     * int wraps it to -1294967296.
     */
    private long ordered_timeout_at;
    private String device_length_waitfortaking;
    private String doscode;
    /**
     * cookingclass_id and cookingclass_name are independent, so setting one leaves the other
     * unchanged.
     */
    private int cookingclass_id;
    private String cookingclass_name;
    private int goods_id;
    private int boxtype_id;
    /**
     * Kept as a String, as in BindGoodsBean and BindGoodsListBean, so the same id value passes
     * between these beans unchanged.
     */
    private String ordergoods_id;

    public String getDate_delivery() {
        return date_delivery;
    }

    public void setDate_delivery(String date_delivery) {
        this.date_delivery = date_delivery;
    }

    public int getGoodscookingrule_id() {
        return goodscookingrule_id;
    }

    public void setGoodscookingrule_id(int goodscookingrule_id) {
        this.goodscookingrule_id = goodscookingrule_id;
    }

    public int getDevicebox_id() {
        return devicebox_id;
    }

    public void setDevicebox_id(int devicebox_id) {
        this.devicebox_id = devicebox_id;
    }

    public int getDeviceboxstatus_id() {
        return deviceboxstatus_id;
    }

    public void setDeviceboxstatus_id(int deviceboxstatus_id) {
        this.deviceboxstatus_id = deviceboxstatus_id;
    }

    public String getOperation_sn() {
        return operation_sn;
    }

    public void setOperation_sn(String operation_sn) {
        this.operation_sn = operation_sn;
    }

    public int getCooked_at() {
        return cooked_at;
    }

    public void setCooked_at(int cooked_at) {
        this.cooked_at = cooked_at;
    }

    public int getDone_at() {
        return done_at;
    }

    public void setDone_at(int done_at) {
        this.done_at = done_at;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getDevice_shortname() {
        return device_shortname;
    }

    public void setDevice_shortname(String device_shortname) {
        this.device_shortname = device_shortname;
    }

    public int getDevicebox_code() {
        return devicebox_code;
    }

    public void setDevicebox_code(int devicebox_code) {
        this.devicebox_code = devicebox_code;
    }

    public String getDevicebox_nameshow() {
        return devicebox_nameshow;
    }

    public void setDevicebox_nameshow(String devicebox_nameshow) {
        this.devicebox_nameshow = devicebox_nameshow;
    }

    public String getCookinglength() {
        return cookinglength;
    }

    public void setCookinglength(String cookinglength) {
        this.cookinglength = cookinglength;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public long getOrdered_timeout_at() {
        return ordered_timeout_at;
    }

    public void setOrdered_timeout_at(long ordered_timeout_at) {
        this.ordered_timeout_at = ordered_timeout_at;
    }

    public String getDevice_length_waitfortaking() {
        return device_length_waitfortaking;
    }

    public void setDevice_length_waitfortaking(String device_length_waitfortaking) {
        this.device_length_waitfortaking = device_length_waitfortaking;
    }

    public String getDoscode() {
        return doscode;
    }

    public void setDoscode(String doscode) {
        this.doscode = doscode;
    }

    public int getCookingclass_id() {
        return cookingclass_id;
    }

    public void setCookingclass_id(int cookingclass_id) {
        this.cookingclass_id = cookingclass_id;
    }

    public String getCookingclass_name() {
        return cookingclass_name;
    }

    public void setCookingclass_name(String cookingclass_name) {
        this.cookingclass_name = cookingclass_name;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getBoxtype_id() {
        return boxtype_id;
    }

    public void setBoxtype_id(int boxtype_id) {
        this.boxtype_id = boxtype_id;
    }

    public String getOrdergoods_id() {
        return ordergoods_id;
    }

    public void setOrdergoods_id(String ordergoods_id) {
        this.ordergoods_id = ordergoods_id;
    }

    public String getTakestatus_name() {
        return takestatus_name;
    }

    public void setTakestatus_name(String takestatus_name) {
        this.takestatus_name = takestatus_name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    /**
     * takestatus_id and takestatus_name are separate fields; updating one through its setter does
     * not touch the other.
     */
    public int getTakestatus_id() {
        return takestatus_id;
    }

    public void setTakestatus_id(int takestatus_id) {
        this.takestatus_id = takestatus_id;
    }
}
