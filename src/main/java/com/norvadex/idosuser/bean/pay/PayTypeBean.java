/*
 * Plain mutable holder for one payment mode entry: an int id, a String name and an int money
 * value, each read and written through its own getter and setter.
 */
package com.norvadex.idosuser.bean.pay;

public class PayTypeBean {
    private int paymentmode_id;
    private String name;
    private int money;


    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getPaymentmode_id() {
        return paymentmode_id;
    }

    public void setPaymentmode_id(int paymentmode_id) {
        this.paymentmode_id = paymentmode_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
