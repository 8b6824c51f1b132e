/*
 * Read-only holder of a single phone number string, exposed through one getter.
 */
package com.norvadex.idosuser.bean.order;

public class AfterSalePhoneBean {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
