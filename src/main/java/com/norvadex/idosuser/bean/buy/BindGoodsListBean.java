/*
 * Carries one row of bound goods: brand, goods and pickup-station labels, a delivery time, and
 * numeric status and box-type codes. Every member is a plain field with a getter and setter, with
 * no checks, defaults or links between fields, so a new instance holds null strings and zeros
 * until something sets them.
 */
package com.norvadex.idosuser.bean.buy;

public class BindGoodsListBean {
    private String brand_logo;
    /**
     * Held as a long here, while CookListBean keeps date_delivery as a String, so moving the value
     * between the two needs an explicit conversion.
     */
    private long date_delivery;
    private String brand_name;
    private String takestatus_name;
    private String ordergoods_id;
    private String goods_name;
    /**
     * Nothing ties takestatus_id to takestatus_name, because each setter writes only its own
     * field; a caller that changes one must also set the other to keep them matching.
     */
    private int takestatus_id;
    private int boxtype_id;
    private String takestation_shortname;

    public String getTakestation_shortname() {
        return takestation_shortname;
    }

    public void setTakestation_shortname(String takestation_shortname) {
        this.takestation_shortname = takestation_shortname;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public long getDate_delivery() {
        return date_delivery;
    }

    public void setDate_delivery(long date_delivery) {
        this.date_delivery = date_delivery;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getTakestatus_name() {
        return takestatus_name;
    }

    public void setTakestatus_name(String takestatus_name) {
        this.takestatus_name = takestatus_name;
    }

    public String getOrdergoods_id() {
        return ordergoods_id;
    }

    public void setOrdergoods_id(String ordergoods_id) {
        this.ordergoods_id = ordergoods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getTakestatus_id() {
        return takestatus_id;
    }

    public void setTakestatus_id(int takestatus_id) {
        this.takestatus_id = takestatus_id;
    }

    public int getBoxtype_id() {
        return boxtype_id;
    }

    public void setBoxtype_id(int boxtype_id) {
        this.boxtype_id = boxtype_id;
    }
}
