/*
 * Groups two lists that share one element type, one for goods with quantities and one for brand
 * entries, with plain getters and setters.
 */
package com.norvadex.idosuser.bean.distributor;

import java.util.List;

public class DistributorReceiveBean {
    /**
     * Both lists stay null until set, and each setter keeps the caller's list reference rather
     * than copying it.
     */
    private List<DistributorReceiveListBean> goods_infos; //产品和数量
    private List<DistributorReceiveListBean> brand_infos; //营养师


    public List<DistributorReceiveListBean> getGoods_infos() {
        return goods_infos;
    }

    public void setGoods_infos(List<DistributorReceiveListBean> goods_infos) {
        this.goods_infos = goods_infos;
    }

    public List<DistributorReceiveListBean> getBrand_infos() {
        return brand_infos;
    }

    public void setBrand_infos(List<DistributorReceiveListBean> brand_infos) {
        this.brand_infos = brand_infos;
    }
}
