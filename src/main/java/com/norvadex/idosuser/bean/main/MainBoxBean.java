/*
 * Describes one station box by ID, names and serial number, together with the list of devices
 * inside it. Like MainDeviceBean it is Serializable, so a box and its devices serialize together
 * as long as the list implementation is serializable too.
 */
package com.norvadex.idosuser.bean.main;

import java.io.Serializable;
import java.util.List;

public class MainBoxBean implements Serializable {
  /**
   * station_id is an int here but a String in CouponListBean and OrderListBean, so matching across
   * them needs a conversion.
   */
  private  int  station_id; //盒子ID
    private String  station_name;//标准名
  private  String  station_shortname;//简称
   private  String station_sn;  //盒子SN
    private List<MainDeviceBean> device; //设备列表

    public List<MainDeviceBean> getDevice() {
        return device;
    }

    public void setDevice(List<MainDeviceBean> device) {
        this.device = device;
    }

    public int getStation_id() {
        return station_id;
    }

    public void setStation_id(int station_id) {
        this.station_id = station_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getStation_shortname() {
        return station_shortname;
    }

    public void setStation_shortname(String station_shortname) {
        this.station_shortname = station_shortname;
    }

    public String getStation_sn() {
        return station_sn;
    }

    public void setStation_sn(String station_sn) {
        this.station_sn = station_sn;
    }
}
