/*
 * Holds a single order-goods identifier, kept as a String and read or replaced through its
 * accessor pair.
 */
package com.norvadex.idosuser.bean.buy;

public class BindGoodsBean {
    private String ordergoods_id;

    public String getOrdergoods_id() {
        return ordergoods_id;
    }

    public void setOrdergoods_id(String ordergoods_id) {
        this.ordergoods_id = ordergoods_id;
    }
}
