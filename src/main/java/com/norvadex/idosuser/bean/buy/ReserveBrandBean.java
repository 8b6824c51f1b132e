/*
 * Describes one brand in a reservation list, with display names and logos, a status code, a cutoff
 * time, a quantity and a selection flag. brand_id is the only field name it shares with
 * ReserveGoodsInfoBean, so it is the one value the two lists in ReserveBean have in common.
 */
package com.norvadex.idosuser.bean.buy;

public class ReserveBrandBean {
    private int amount;
    private String brand_logo;
    private String brand_logox;
    private int brand_status_id;
    /**
     * A long, so it can hold values beyond the int range of the other numeric fields in this
     * class.
     */
    private long brand_cutoff_at;
    private String brand_shortname;
    private int brand_id;
    /**
     * Defaults to 0, which the inline note marks as not selected; the setter stores any other int
     * without checking it, so the meaning of nonzero values rests with the callers.
     */
    private int is_select = 0;//0未选中
    private String brand_name;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getBrand_logox() {
        return brand_logox;
    }

    public void setBrand_logox(String brand_logox) {
        this.brand_logox = brand_logox;
    }

    public int getBrand_status_id() {
        return brand_status_id;
    }

    public void setBrand_status_id(int brand_status_id) {
        this.brand_status_id = brand_status_id;
    }

    public long getBrand_cutoff_at() {
        return brand_cutoff_at;
    }

    public void setBrand_cutoff_at(long brand_cutoff_at) {
        this.brand_cutoff_at = brand_cutoff_at;
    }

    public String getBrand_shortname() {
        return brand_shortname;
    }

    public void setBrand_shortname(String brand_shortname) {
        this.brand_shortname = brand_shortname;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }
}
