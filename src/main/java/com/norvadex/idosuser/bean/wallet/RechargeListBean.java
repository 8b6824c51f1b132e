/*
 * Plain mutable holder for one recharge option: its id, amount, amount_give, give_expired_at and a
 * selection flag, each with a getter and setter.
 */
package com.norvadex.idosuser.bean.wallet;

public class RechargeListBean {
    private int charge_id;
    private int amount;
    private int amount_give;
    /**
     * The only long field in the class; the code fixes no unit for this value.
     */
    private long give_expired_at;

    /**
     * Starts at 0, the same as the int default; the setter accepts any int, so nothing limits the
     * flag to 0 or 1.
     */
    private int isSelect = 0;

    public int getAmount_give() {
        return amount_give;
    }

    public void setAmount_give(int amount_give) {
        this.amount_give = amount_give;
    }

    public long getGive_expired_at() {
        return give_expired_at;
    }

    public void setGive_expired_at(long give_expired_at) {
        this.give_expired_at = give_expired_at;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public int getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(int charge_id) {
        this.charge_id = charge_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
