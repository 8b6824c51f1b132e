/*
 * Element type for both lists in DistributorReceiveBean. It carries brand details and goods
 * details side by side, with getters and setters only.
 */
package com.norvadex.idosuser.bean.distributor;

public class DistributorReceiveListBean {
    private String brand_shortname; //营养师简称
    private int brand_id;//营养师ID；
    private String brand_imglogo; //营养师头像；
    private String goods_name; //产品名称
    /**
     * Defaults to 0, the same as a genuine zero quantity, so an unset amount cannot be told apart
     * from zero.
     */
    private int goods_amount; //产品数量
    
     

    public String getBrand_shortname() {
        return brand_shortname;
    }

    public void setBrand_shortname(String brand_shortname) {
        this.brand_shortname = brand_shortname;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_imglogo() {
        return brand_imglogo;
    }

    public void setBrand_imglogo(String brand_imglogo) {
        this.brand_imglogo = brand_imglogo;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(int goods_amount) {
        this.goods_amount = goods_amount;
    }

}
