/*
 * Row of a message list holding an id, type, status, title and a planned send time kept as a
 * String. status_id is the only field with a setter, so a caller can change a row's status without
 * building a new object.
 */
package com.norvadex.idosuser.bean.news;

public class NewsListBean {
    private String message_id;
    private int type_id;
    private int status_id;
    private String title;
    private String plan_to_send_at;

    public String getMessage_id() {
        return message_id;
    }

    public int getType_id() {
        return type_id;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPlan_to_send_at() {
        return plan_to_send_at;
    }
}
