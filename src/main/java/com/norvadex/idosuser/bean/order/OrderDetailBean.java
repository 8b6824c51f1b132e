/*
 * Holds one order's full detail: identity and time, contact phone, the separate fee parts, coupon,
 * order and rating state, pickup and delivery info, discount, order type, payment mode and state,
 * and the goods list. It has only plain getters and setters, and the total, reduction and fees are
 * stored as received, never recomputed from each other.
 */
package com.norvadex.idosuser.bean.order;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailBean {
    private String order_id;  //订单号
    private long created_at; //下单时间
    private String delivery_phone; //手机号
    /**
     * The fees are ints except fee_packing, which is a long, so an expression adding all of them
     * evaluates as long and needs a cast to go back into an int field such as fee_total.
     */
    private int fee_total; //订单总价
    private int fee_reduction; //红包减免金额
    private  int fee_cook; //盒子
    private  int fee_delivery; //配送费
    private String coupon_name; //优惠劵名称
    private  int status_id; //订单状态
    /**
     * Only 0 means not rated; any non-zero value, such as 2, counts as rated, so test it with != 0
     * rather than == 1.
     */
    private  int is_appraise;  //是否评论：0未评   非0已评论
    private String station_name; //拿货地址
    private  int delivery_address_show; //送货地址
    private int discount; //商户折扣
    /**
     * The setter accepts any int, and an unset value reads 0, outside the documented range of 1 to
     * 3.
     */
    private int type_id;  //1为正常配送，2为自提，3外卖
    /**
     * Starts as an empty ArrayList, so the getter returns an empty list rather than null until the
     * setter replaces it; the setter stores the caller's list itself, and a null passed in is
     * kept.
     */
    private List<OrderDetailGoodsListBean> goodsdetails = new ArrayList<>(); //商品列表
    private  int paymentmode_id; //支付方式
    /**
     * The documented codes 1, 2, 3, 6 and 7 are not contiguous; 4 and 5 have no stated meaning.
     */
    private  int  paystatus_id; //支付状态 1待支付现金支付，2已支付现金支付3.已支付微信。6红包减免7现金支付。


    /**
     * These accessors come before the field they use; Java allows a method to refer to a field
     * declared later in the class body.
     */
    public long getFee_packing() {
        return fee_packing;
    }

    public void setFee_packing(long fee_packing) {
        this.fee_packing = fee_packing;
    }

    private long fee_packing;  //打包费

    public List<OrderDetailGoodsListBean> getGoodsdetails() {
        return goodsdetails;
    }

    public void setGoodsdetails(List<OrderDetailGoodsListBean> goodsdetails) {
        this.goodsdetails = goodsdetails;
    }

    public int getFee_cook() {
        return fee_cook;
    }

    public void setFee_cook(int fee_cook) {
        this.fee_cook = fee_cook;
    }

    public int getFee_delivery() {
        return fee_delivery;
    }

    public void setFee_delivery(int fee_delivery) {
        this.fee_delivery = fee_delivery;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }


    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }


    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getFee_reduction() {
        return fee_reduction;
    }

    public void setFee_reduction(int fee_reduction) {
        this.fee_reduction = fee_reduction;
    }


    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getDelivery_phone() {
        return delivery_phone;
    }

    public void setDelivery_phone(String delivery_phone) {
        this.delivery_phone = delivery_phone;
    }


    public int getDelivery_address_show() {
        return delivery_address_show;
    }

    public void setDelivery_address_show(int delivery_address_show) {
        this.delivery_address_show = delivery_address_show;
    }


    public int getPaymentmode_id() {
        return paymentmode_id;
    }

    public void setPaymentmode_id(int paymentmode_id) {
        this.paymentmode_id = paymentmode_id;
    }

    public int getPaystatus_id() {
        return paystatus_id;
    }

    public void setPaystatus_id(int paystatus_id) {
        this.paystatus_id = paystatus_id;
    }

    public int getFee_total() {
        return fee_total;
    }

    public void setFee_total(int fee_total) {
        this.fee_total = fee_total;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public int getIs_appraise() {
        return is_appraise;
    }

    public void setIs_appraise(int is_appraise) {
        this.is_appraise = is_appraise;
    }
}
