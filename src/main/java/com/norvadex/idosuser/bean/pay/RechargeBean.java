/*
 * Read-only holder of a single order id string, exposed through one getter.
 */
package com.norvadex.idosuser.bean.pay;

public class RechargeBean {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
