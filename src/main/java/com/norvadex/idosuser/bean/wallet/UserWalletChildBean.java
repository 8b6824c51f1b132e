/*
 * Plain mutable holder for one wallet entry: amount, creation time, money id, display type name
 * and type id, each with a getter and setter.
 */
package com.norvadex.idosuser.bean.wallet;

import java.io.Serializable;

/**
 * Implements Serializable and holds only int and String fields, so an instance can be written with
 * Java serialization as a whole.
 */
public class UserWalletChildBean implements Serializable {
    private int price_amount;
    private String created_at;
    /**
     * money_id is a String while type_id is an int, so money ids compare with equals and type ids
     * with ==.
     */
    private String money_id;
    private String type_name_show;
    private int type_id;


    public String getMoney_id() {
        return money_id;
    }

    public void setMoney_id(String money_id) {
        this.money_id = money_id;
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

    public int getPrice_amount() {
        return price_amount;
    }

    public void setPrice_amount(int price_amount) {
        this.price_amount = price_amount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
