/*
 * Describes one goods item for distribution: logo, box type, code, quantity, goods and
 * cooking-class ids, name and cooking length. The accessors store and return fields unchanged, and
 * the doscode field can be reached under two spellings.
 */
package com.norvadex.idosuser.bean.cook;

public class DistributorGoodsInfoBean {
    private String img_logo;
    private int boxtype_id;
    private String doscode;
    /**
     * Starts at 1, unlike GoodsInfoBean, whose amount starts at 0, so a fresh instance already
     * counts one unit.
     */
    private int amount = 1;
    private int goods_id;
    private int cookingclass_id;
    private String goods_name;
    private String cookinglength;

    public String getImg_logo() {
        return img_logo;
    }

    public void setImg_logo(String img_logo) {
        this.img_logo = img_logo;
    }

    public int getBoxtype_id() {
        return boxtype_id;
    }

    public void setBoxtype_id(int boxtype_id) {
        this.boxtype_id = boxtype_id;
    }

    public String getDoscode() {
        return doscode;
    }

    public void setDoscode(String doscode) {
        this.doscode = doscode;
    }

    /**
     * getDosCode and setDosCode read and write the same doscode field as getDoscode and
     * setDoscode, so a write through either pair is seen by both; JavaBeans introspection reports
     * them as two properties, doscode and dosCode.
     */
    public String getDosCode() {

        return doscode;
    }

    public void setDosCode(String doscode) {
        this.doscode = doscode;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getCookinglength() {
        return cookinglength;
    }

    public void setCookinglength(String cookinglength) {
        this.cookinglength = cookinglength;
    }

    public int getCookingclass_id() {
        return cookingclass_id;
    }

    public void setCookingclass_id(int cookingclass_id) {
        this.cookingclass_id = cookingclass_id;
    }
}
