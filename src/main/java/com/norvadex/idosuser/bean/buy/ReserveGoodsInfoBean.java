/*
 * Describes one goods entry in a reservation list: name, goods and brand ids, category,
 * cooking-class, coupon-plan and type codes, a station fee, and sale, default and packing prices.
 * goods_id, goods_name, fee_station, cookingclass_id, couponplantype_id, type_id and price_packing
 * match GoodsInfoBean by both name and type, so those fields can be copied across one to one. The
 * brand and price fields have no counterpart there.
 */
package com.norvadex.idosuser.bean.buy;

public class ReserveGoodsInfoBean {
    private int fee_station;
    private int goodscategory_id;
    private int cookingclass_id;
    private int couponplantype_id;

    private String goods_name;
    /**
     * price_sale and price_default are two separate ints with no rule between them; nothing here
     * compares them or picks one, so which price applies is left to the caller.
     */
    private int price_sale;
    private int goods_id;
    private int brand_id;
    private int price_default;
    private int type_id;
    /**
     * Kept as a long while the other prices are int, so an expression adding it to price_sale
     * widens the sum to long.
     */
    private long price_packing;

    public long getPrice_packing() {
        return price_packing;
    }

    public void setPrice_packing(long price_packing) {
        this.price_packing = price_packing;
    }

    public int getGoodscategory_id() {
        return goodscategory_id;
    }

    public void setGoodscategory_id(int goodscategory_id) {
        this.goodscategory_id = goodscategory_id;
    }

    public int getCookingclass_id() {
        return cookingclass_id;
    }

    public void setCookingclass_id(int cookingclass_id) {
        this.cookingclass_id = cookingclass_id;
    }

    public int getCouponplantype_id() {
        return couponplantype_id;
    }

    public void setCouponplantype_id(int couponplantype_id) {
        this.couponplantype_id = couponplantype_id;
    }


    public int getFee_station() {
        return fee_station;
    }

    public void setFee_station(int fee_station) {
        this.fee_station = fee_station;
    }

    public int getPrice_default() {
        return price_default;
    }

    public void setPrice_default(int price_default) {
        this.price_default = price_default;
    }

    public int getPrice_sale() {
        return price_sale;
    }

    public void setPrice_sale(int price_sale) {
        this.price_sale = price_sale;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
}
