/*
 * Holds one coupon record: identifiers, face value, validity window, and claim and usage state.
 * Each of its twelve private fields is reached only through its own getter and setter, with no
 * validation or derived values, and implementing Serializable lets a whole coupon be written out
 * and read back.
 */
package com.norvadex.idosuser.bean.coupon;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; adding,
 * removing or retyping a field changes it, and data serialized with the old shape will not read
 * back.
 */
public class CouponListBean implements Serializable {
    private  int  type; //优惠券类别ID
    private int goods_id; //商品ID
    /**
     * Stored as a plain int and never checked, so any value other than 0 and 1 passes through
     * unchanged; an instance whose flag was never set reads 0.
     */
    private int over; //是否已经领取， 1，为已经领取，0未领取
    private int value; //面值
    /**
     * Both validity bounds stay unparsed strings; any date comparison needs the caller to parse
     * them first.
     */
    private  String valid_begin_at; //有效开始时间
    private  String  type_name; //优惠劵类型名称
    private  String  coupon_name; //优惠劵名称
    private String station_id; //盒子ID
    private String coupon_id; //优惠劵ID
    /**
     * A String, unlike the int type and value fields, so compare it with equals, not ==.
     */
    private String status_id; //:已使用，过期，还在有效期
    private String  valid_end_at; //有效结束时间
    private  String usercoupon_id; //优惠券用户关联ID

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getOver() {
        return over;
    }

    public void setOver(int over) {
        this.over = over;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getValid_begin_at() {
        return valid_begin_at;
    }

    public void setValid_begin_at(String valid_begin_at) {
        this.valid_begin_at = valid_begin_at;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getValid_end_at() {
        return valid_end_at;
    }

    public void setValid_end_at(String valid_end_at) {
        this.valid_end_at = valid_end_at;
    }

    public String getUsercoupon_id() {
        return usercoupon_id;
    }

    public void setUsercoupon_id(String usercoupon_id) {
        this.usercoupon_id = usercoupon_id;
    }
}
