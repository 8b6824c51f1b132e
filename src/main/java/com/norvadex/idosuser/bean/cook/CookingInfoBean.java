/*
 * Holds the cooking details of one item: operation serial, goods name and code, cooking-rule id,
 * and box and box-status ids. Each field has the same name and type as in CookListBean, so copying
 * them across needs no conversion; unlike CookListBean, this class is not Serializable.
 */
package com.norvadex.idosuser.bean.cook;

public class CookingInfoBean {


    private String operation_sn;
    private String goods_name;
    private String doscode;
    /**
     * An int here, as in CookListBean, but a String in ReserveDeviceBean, so moving it there takes
     * an int-to-String conversion.
     */
    private int goodscookingrule_id;
    private int devicebox_id;
    private int deviceboxstatus_id;

    public String getOperation_sn() {
        return operation_sn;
    }

    public void setOperation_sn(String operation_sn) {
        this.operation_sn = operation_sn;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getDoscode() {
        return doscode;
    }

    public void setDoscode(String doscode) {
        this.doscode = doscode;
    }

    public int getGoodscookingrule_id() {
        return goodscookingrule_id;
    }

    public void setGoodscookingrule_id(int goodscookingrule_id) {
        this.goodscookingrule_id = goodscookingrule_id;
    }

    public int getDevicebox_id() {
        return devicebox_id;
    }

    public void setDevicebox_id(int devicebox_id) {
        this.devicebox_id = devicebox_id;
    }

    public int getDeviceboxstatus_id() {
        return deviceboxstatus_id;
    }

    public void setDeviceboxstatus_id(int deviceboxstatus_id) {
        this.deviceboxstatus_id = deviceboxstatus_id;
    }
}
