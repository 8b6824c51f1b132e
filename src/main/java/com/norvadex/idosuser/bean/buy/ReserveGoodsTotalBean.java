/*
 * Mutable, serializable record of one reserved goods line: a count and an amount, goods id and
 * name, type and coupon plan type, a station fee, three prices, cooking class, category, and brand
 * fields with a cutoff value. Every setter stores its value as given, with no checks. The type,
 * category, brand id, brand name and brand short name fields have setters but no getters here.
 */
package com.norvadex.idosuser.bean.buy;

import java.io.Serializable;

/**
 * Its fields are all primitives or Strings, so Java serialization can write the whole object,
 * including the fields without getters, for example as an Android Intent extra.
 */
public class ReserveGoodsTotalBean implements Serializable {
    /**
     * count and amount are separate values; nothing here keeps one in step with the other or
     * checks their range.
     */
    private int count;
    private int amount;
    private int goods_id;
    private String goods_name;
    private int type_id;
    private int couponplantype_id;
    private int fee_station;
    /**
     * The default and sale prices are ints, while price_packing below is a long, so moving a
     * packing price into an int needs a narrowing cast.
     */
    private int price_default;
    private int price_sale;
    private long price_packing;
    private int cookingclass_id;
    private int goodscategory_id;
    private int brand_id;
    private String brand_name;
    private String brand_shortname;
    private long brand_cutoff_at;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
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

    public long getPrice_packing() {
        return price_packing;
    }

    public void setPrice_packing(long price_packing) {
        this.price_packing = price_packing;
    }

    public int getCookingclass_id() {
        return cookingclass_id;
    }

    public void setCookingclass_id(int cookingclass_id) {
        this.cookingclass_id = cookingclass_id;
    }

    public void setGoodscategory_id(int goodscategory_id) {
        this.goodscategory_id = goodscategory_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setBrand_shortname(String brand_shortname) {
        this.brand_shortname = brand_shortname;
    }

    public long getBrand_cutoff_at() {
        return brand_cutoff_at;
    }

    public void setBrand_cutoff_at(long brand_cutoff_at) {
        this.brand_cutoff_at = brand_cutoff_at;
    }
}
