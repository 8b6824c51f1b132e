/*
 * Plain mutable holder for one wallet record detail: amount, creation time, display type name,
 * type id, related order id and remarks, each with a getter and setter.
 */
package com.norvadex.idosuser.bean.wallet;

/**
 * Shares four fields with UserWalletChildBean but has no money_id, adds relatedorderid and
 * remarks, and does not implement Serializable, so it cannot go through Java serialization as that
 * class can.
 */
public class UserWalletDetailBean {
    private int price_amount;
    private String created_at;
    private String type_name_show;
    private int type_id;
    /**
     * Kept as a String, so it reads as null until a value is set.
     */
    private String relatedorderid;
    private String remarks;

    public int getPrice_amount() {
        return price_amount;
    }

    public void setPrice_amount(int price_amount) {
        this.price_amount = price_amount;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRelatedorderid() {
        return relatedorderid;
    }

    public void setRelatedorderid(String relatedorderid) {
        this.relatedorderid = relatedorderid;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getType_name_show() {
        return type_name_show;
    }

    public void setType_name_show(String type_name_show) {
        this.type_name_show = type_name_show;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }
}
