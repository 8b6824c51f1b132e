/*
 * Carries a distributor order's detail: ID, creation and delivery times, fee total and reduction,
 * status, discount, type and goods list. It has getters and setters only and performs no
 * calculation.
 */
package com.norvadex.idosuser.bean.order;

import java.util.List;

public class DistributorOrderDetailBean {
    private String distributororder_id;
    /**
     * The creation time is a long but date_delivery is an int; assigning one to the other needs a
     * narrowing cast that drops the high bits of large values.
     */
    private long created_at; //下单时间
    private int date_delivery; //配送时间
    /**
     * The fee total and reduction are stored separately and nothing here derives one from the
     * other, so any net amount must be computed by the caller.
     */
    private int fee_reduction;
    private int status_id;
    private int fee_total;
    private String distributor_name; //分销商简称
    private int discount;
    /**
     * Uses the same element type as OrderDetailBean's goodsdetails, but unlike that list, this one
     * is null until set.
     */
    private List<OrderDetailGoodsListBean> goods;
    private int type_id;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public List<OrderDetailGoodsListBean> getGoods() {
        return goods;
    }

    public void setGoods(List<OrderDetailGoodsListBean> goods) {
        this.goods = goods;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getDistributor_name() {
        return distributor_name;
    }

    public void setDistributor_name(String distributor_name) {
        this.distributor_name = distributor_name;
    }

    public int getFee_total() {
        return fee_total;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setFee_total(int fee_total) {
        this.fee_total = fee_total;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public int getFee_reduction() {
        return fee_reduction;
    }

    public void setFee_reduction(int fee_reduction) {
        this.fee_reduction = fee_reduction;
    }

    public int getDate_delivery() {
        return date_delivery;
    }

    public void setDate_delivery(int date_delivery) {
        this.date_delivery = date_delivery;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getDistributororder_id() {
        return distributororder_id;
    }

    public void setDistributororder_id(String distributororder_id) {
        this.distributororder_id = distributororder_id;
    }
}
