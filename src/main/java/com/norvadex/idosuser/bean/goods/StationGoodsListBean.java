/*
 * Describes one product stocked at a station: its stock count, a station fee, name, type code and
 * product ID. These are plain fields with getters and setters.
 */
package com.norvadex.idosuser.bean.goods;

public class StationGoodsListBean {
    private int current_amount; //当前数量
    private int fee_station;
    private String goods_name;
    /**
     * Codes 1 to 4 are documented, but the setter accepts any int, and an unset value reads 0,
     * which matches none of them.
     */
    private int goodstype_id; //1 加热类；2预拌类；3蔬菜类，4小食类
    private int  goods_id; //产品ID

    public int getGoodstype_id() {
        return goodstype_id;
    }

    public void setGoodstype_id(int goodstype_id) {
        this.goodstype_id = goodstype_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getCurrent_amount() {
        return current_amount;
    }

    public void setCurrent_amount(int current_amount) {
        this.current_amount = current_amount;
    }


    public int getFee_station() {
        return fee_station;
    }

    public void setFee_station(int fee_station) {
        this.fee_station = fee_station;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
}
