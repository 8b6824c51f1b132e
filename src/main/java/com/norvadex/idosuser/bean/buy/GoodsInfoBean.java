/*
 * Describes one goods item chosen for purchase: identity codes, the selected quantity, station,
 * fee and category numbers, and a packing price. It implements Serializable, so every
 * non-transient field is part of its Java serialized form, including the fields declared further
 * down between accessors. No serialVersionUID is declared, so the default one is computed from the
 * shape of the class, and adding or retyping a field changes it.
 */
package com.norvadex.idosuser.bean.buy;

import java.io.Serializable;

public class GoodsInfoBean implements Serializable {
    private String productioninfo_id;
    private String doscode;
    private String goods_name;
    private int goods_id;
    private int station_id;
    /**
     * Starts at 0, so an item that has not been changed counts as not chosen; the setter accepts
     * any int, negatives included.
     */
    private int amount = 0;//所选数量
    private int codetype;
    private int fee_station;//服务站收益
    private int type_id;

    /**
     * The field read here is declared just below; Java resolves fields by name regardless of
     * order, so where these declarations sit has no effect.
     */
    public long getPrice_packing() {
        return price_packing;
    }

    public void setPrice_packing(long price_packing) {
        this.price_packing = price_packing;
    }

    /**
     * A long, unlike the int fields around it; ReserveGoodsInfoBean also keeps price_packing as a
     * long, so the value carries over between the two without a cast.
     */
    private long price_packing;

    public int getCookingclass_id() {
        return cookingclass_id;
    }

    public void setCookingclass_id(int cookingclass_id) {
        this.cookingclass_id = cookingclass_id;
    }

    private int cookingclass_id;

    public int getCouponplantype_id() {
        return couponplantype_id;
    }

    public void setCouponplantype_id(int couponplantype_id) {
        this.couponplantype_id = couponplantype_id;
    }

    private int couponplantype_id;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getCodetype() {
        return codetype;
    }

    public void setCodetype(int codetype) {
        this.codetype = codetype;
    }

    public int getFee_station() {
        return fee_station;
    }

    public void setFee_station(int fee_station) {
        this.fee_station = fee_station;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductioninfo_id() {
        return productioninfo_id;
    }

    public void setProductioninfo_id(String productioninfo_id) {
        this.productioninfo_id = productioninfo_id;
    }

    public String getDoscode() {
        return doscode;
    }

    public void setDoscode(String doscode) {
        this.doscode = doscode;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getStation_id() {
        return station_id;
    }

    public void setStation_id(int station_id) {
        this.station_id = station_id;
    }
}
