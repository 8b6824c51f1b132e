/*
 * Read-only holder of an order's id, int price and long timeout value; it has getters but no
 * setters or constructor.
 */
package com.norvadex.idosuser.bean.buy;

public class AddOrderBean {
    private String order_id;
    private int order_price;
    private long timeout_at;

    public String getOrder_id() {
        return order_id;
    }

    public int getOrder_price() {
        return order_price;
    }

    public long getTimeout_at() {
        return timeout_at;
    }
}
