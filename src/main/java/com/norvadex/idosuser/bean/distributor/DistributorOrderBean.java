/*
 * Holds a distributor order's ID and receipt deadline as two plain fields with getters and
 * setters.
 */
package com.norvadex.idosuser.bean.distributor;

public class DistributorOrderBean {
    private String distributororder_id; //订单ID
    /**
     * A long that defaults to 0 until set; no unit or conversion is applied here.
     */
    private long timeout_at;//收货期限


    public long getTimeout_at() {
        return timeout_at;
    }

    public void setTimeout_at(long timeout_at) {
        this.timeout_at = timeout_at;
    }

    public String getDistributororder_id() {
        return distributororder_id;
    }

    public void setDistributororder_id(String distributororder_id) {
        this.distributororder_id = distributororder_id;
    }
}
