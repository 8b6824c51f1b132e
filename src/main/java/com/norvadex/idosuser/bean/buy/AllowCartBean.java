/*
 * Read-only holder of a single cart id string, exposed through one getter.
 */
package com.norvadex.idosuser.bean.buy;

public class AllowCartBean {
    private String cart_id;

    public String getCart_id() {
        return cart_id;
    }
}
