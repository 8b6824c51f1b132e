/*
 * Holds two fee values as Strings, so any caller doing arithmetic on them must parse them first
 * and deal with null or non-numeric text itself.
 */
package com.norvadex.idosuser.bean.buy;

import java.io.Serializable;

public class MatchCartBean implements Serializable {
    private String fee_cook;
    private String fee_delivery;

    public String getFee_cook() {
        return fee_cook;
    }

    public void setFee_cook(String fee_cook) {
        this.fee_cook = fee_cook;
    }

    public String getFee_delivery() {
        return fee_delivery;
    }

    public void setFee_delivery(String fee_delivery) {
        this.fee_delivery = fee_delivery;
    }
}
