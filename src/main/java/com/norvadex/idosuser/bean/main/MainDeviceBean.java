/*
 * Describes one machine in a station box: identifiers and names, compartment count, power state
 * and assigned distributor. It has getters and setters only and is Serializable.
 */
package com.norvadex.idosuser.bean.main;

import java.io.Serializable;

public class MainDeviceBean implements Serializable {
   private  int  device_id; //机器ID;
   private  int  boxsum; //格子总数;
    private String device_sn; //机器SN
    private String device_shortname;//机器简称
    private  String device_name; //机器名称
    /**
     * Any value above 0 means on, not only 1: a status of 3 still counts as powered on, so a check
     * written as == 1 would misread it.
     */
    private  int devicestatus_id; //设备状态；0关机,大于0开机;
    /**
     * 0 means no distributor, and 0 is also the default for a device that was never given one, so
     * the two cases look the same.
     */
    private int distributor_id ;  //分配机器的商家 0 为未分配任何商家

    public int getDistributor_id() {
        return distributor_id;
    }

    public void setDistributor_id(int distributor_id) {
        this.distributor_id = distributor_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getBoxsum() {
        return boxsum;
    }

    public void setBoxsum(int boxsum) {
        this.boxsum = boxsum;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_shortname() {
        return device_shortname;
    }

    public void setDevice_shortname(String device_shortname) {
        this.device_shortname = device_shortname;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getDevicestatus_id() {
        return devicestatus_id;
    }

    public void setDevicestatus_id(int devicestatus_id) {
        this.devicestatus_id = devicestatus_id;
    }
}
