/*
 * Carries one distributor's price offer, including its discount, price, short name and delivery
 * time, as plain fields with getters and setters and no logic.
 */
package com.norvadex.idosuser.bean.distributor;

public class DistributorMoneyBean {
    private int discount; //折扣
    /**
     * The price is a String while the discount is an int, so arithmetic on the price needs parsing
     * first.
     */
    private String money; //价格
    private String distributor_name;//配送商简称
    /**
     * A long with no unit or conversion fixed here.
     */
    private long deliverydate; //配送时间

    public long getDeliverydate() {
        return deliverydate;
    }

    public void setDeliverydate(long deliverydate) {
        this.deliverydate = deliverydate;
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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
