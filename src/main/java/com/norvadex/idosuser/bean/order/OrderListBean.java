/*
 * Holds one row of an order list: creation time, brand image, distributor and station names and
 * IDs, payment and order status, and a single goods name, count and image. It also holds delivery
 * timing, the total fee and a rating flag, with getters and setters only.
 */
package com.norvadex.idosuser.bean.order;

public class OrderListBean{
    /**
     * created_at is a long while timeout_at and delivery_time_need are Strings, so comparing them
     * means parsing the strings first.
     */
    private  long  created_at; //创建时间
    private  String  brand_img; //营养师头像
    private String distributor_shortname; //分销商简称
    private   String station_shortname; //拿货地址简称
    /**
     * distributor_id and station_id are Strings here, while MainDeviceBean and MainBoxBean hold
     * fields of the same names as ints, so values must be converted when moving between them.
     */
    private  String distributor_id;
    /**
     * Codes 1, 2, 3 and 6 match the payment states in OrderDetailBean, 7 to 9 add delivery
     * progress, and 10 marks an externally sourced takeout order whose state can change later, so
     * a stored 10 may go stale.
     */
    private  int paystatus_id; //支付状态；1待支付现金支付，2已支付现金支付3.已支付微信。6红包减免，7已带送，8已送达9送达超时,10外卖淘宝单(淘宝单状态由淘宝那边传递，可能会发生改变)
    /**
     * The row carries one goods name and image plus a count, not a full goods list.
     */
    private String goods_name;
    private  int goods_num;
    private  String goods_img;
    private String delivery_time_need;
    private String timeout_at;
    private String order_id;
    private String station_id;
    private String station_name;
    private int fee_total;
    private int status_id;
    /**
     * Named is_appraised here but is_appraise in OrderDetailBean, so copying between the two must
     * map the names by hand.
     */
    private int is_appraised;

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getBrand_img() {
        return brand_img;
    }

    public void setBrand_img(String brand_img) {
        this.brand_img = brand_img;
    }

    public String getDistributor_shortname() {
        return distributor_shortname;
    }

    public void setDistributor_shortname(String distributor_shortname) {
        this.distributor_shortname = distributor_shortname;
    }

    public String getStation_shortname() {
        return station_shortname;
    }

    public void setStation_shortname(String station_shortname) {
        this.station_shortname = station_shortname;
    }

    public String getDistributor_id() {
        return distributor_id;
    }

    public void setDistributor_id(String distributor_id) {
        this.distributor_id = distributor_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getDelivery_time_need() {
        return delivery_time_need;
    }

    public void setDelivery_time_need(String delivery_time_need) {
        this.delivery_time_need = delivery_time_need;
    }

    public String getTimeout_at() {
        return timeout_at;
    }

    public void setTimeout_at(String timeout_at) {
        this.timeout_at = timeout_at;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public int getFee_total() {
        return fee_total;
    }

    public void setFee_total(int fee_total) {
        this.fee_total = fee_total;
    }

    public int getPaystatus_id() {
        return paystatus_id;
    }

    public void setPaystatus_id(int paystatus_id) {
        this.paystatus_id = paystatus_id;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public int getIs_appraised() {
        return is_appraised;
    }

    public void setIs_appraised(int is_appraised) {
        this.is_appraised = is_appraised;
    }

}
