/*
 * Holds one message's identity, title, body, link and sender, plus its scheduled, received and
 * viewed times. Every field is a string with a getter and setter, and nothing is parsed.
 */
package com.norvadex.idosuser.bean.news;

public class NewsDetailBean {
    private String  message_id; //消息ID
    private String  title; //标题
    /**
     * The content is a raw string; no formatting or markup handling happens here.
     */
    private  String content; //内容
    /**
     * The scheduled, received and viewed times are three separate strings, and nothing here orders
     * or checks them against each other.
     */
    private String plan_to_send_at; //到达时间
    /**
     * The link is stored as given, with no check that it is a well-formed URL.
     */
    private String page_url; //页面链接
    private String sender_name; //发送人名称
    private  String received_at;//接收时间
    private String viewed_at; //查看时间

    public String getPlan_to_send_at() {
        return plan_to_send_at;
    }

    public void setPlan_to_send_at(String plan_to_send_at) {
        this.plan_to_send_at = plan_to_send_at;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getReceived_at() {
        return received_at;
    }

    public void setReceived_at(String received_at) {
        this.received_at = received_at;
    }

    public String getViewed_at() {
        return viewed_at;
    }

    public void setViewed_at(String viewed_at) {
        this.viewed_at = viewed_at;
    }
}
