/*
 * Bundles a reservation result: a list of brands, a list of goods, and a goodsamount whose type T
 * is chosen by whoever declares the instance. Neither list is initialised, so both read as null
 * until their setters run.
 */
package com.norvadex.idosuser.bean.buy;

import java.util.List;

public class ReserveBean<T> {

    private List<ReserveBrandBean> goodsbrand;
    private List<ReserveGoodsInfoBean> goodsinfo;
    private T goodsamount;

    public List<ReserveBrandBean> getGoodsbrand() {
        return goodsbrand;
    }

    public void setGoodsbrand(List<ReserveBrandBean> goodsbrand) {
        this.goodsbrand = goodsbrand;
    }

    public List<ReserveGoodsInfoBean> getGoodsinfo() {
        return goodsinfo;
    }

    public void setGoodsinfo(List<ReserveGoodsInfoBean> goodsinfo) {
        this.goodsinfo = goodsinfo;
    }

    public T getGoodsamount() {
        return goodsamount;
    }

    public void setGoodsamount(T goodsamount) {
        this.goodsamount = goodsamount;
    }
}
