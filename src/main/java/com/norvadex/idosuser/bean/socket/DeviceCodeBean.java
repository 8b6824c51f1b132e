/*
 * Plain mutable holder for one device box code record: mark, device id, box number, box code and
 * cook time, read and written only through getters and setters.
 */
package com.norvadex.idosuser.bean.socket;

public class DeviceCodeBean {
    private String mark;
    private String device_id;
    /**
     * The only int field, so an unset box number reads as 0, while the four String fields read as
     * null until set.
     */
    private int box_num;
    private String devicebox_code;
    private String cook_time;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getBox_num() {
        return box_num;
    }

    public void setBox_num(int box_num) {
        this.box_num = box_num;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevicebox_code() {
        return devicebox_code;
    }

    public void setDevicebox_code(String devicebox_code) {
        this.devicebox_code = devicebox_code;
    }

    public String getCook_time() {
        return cook_time;
    }

    public void setCook_time(String cook_time) {
        this.cook_time = cook_time;
    }
}
