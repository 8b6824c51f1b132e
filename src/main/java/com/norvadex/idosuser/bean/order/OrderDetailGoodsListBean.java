/*
 * Read-only goods row of an order detail with a name, plus an amount, an actual goods fee and a
 * cooking class id, all three stored as ints.
 */
package com.norvadex.idosuser.bean.order;

public class OrderDetailGoodsListBean {
    private String goods_name;
    private int amount;
    private int fee_goods_actual;
    private int cookingclass_id;

    public String getGoods_name() {
        return goods_name;
    }

    public int getAmount() {
        return amount;
    }

    public int getFee_goods_actual() {
        return fee_goods_actual;
    }

    public int getCookingclass_id() {
        return cookingclass_id;
    }
}
