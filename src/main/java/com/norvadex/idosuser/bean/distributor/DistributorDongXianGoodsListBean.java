/*
 * Holds one goods row of a distributor list: the id, name, quantity, default price and sale price.
 * Only amount has a setter, so it is the one field callers can change once the object exists.
 */
package com.norvadex.idosuser.bean.distributor;

public class DistributorDongXianGoodsListBean {
    private int amount;
    private int goods_id;
    private String goods_name;
    private int price_default;
    private int price_sale;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getPrice_default() {
        return price_default;
    }

    public int getPrice_sale() {
        return price_sale;
    }
}
