/*
 * Read-only invoice-list row with a String id, an int amount, mode and status codes, and
 * created_at stored as an int, which holds values up to 2147483647.
 */
package com.norvadex.idosuser.bean.invoice;

public class UserInvoiceListBean {
    private String id;
    private int amount;
    private int created_at;
    private int mode_id;
    private int invoicestatus_id;

    public String getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getCreated_at() {
        return created_at;
    }

    public int getMode_id() {
        return mode_id;
    }

    public int getInvoicestatus_id() {
        return invoicestatus_id;
    }
}
