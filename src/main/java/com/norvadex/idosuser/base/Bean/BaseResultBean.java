package com.norvadex.idosuser.base.Bean;

/**
 * The result object inside every response. responsedata stays untyped: callers turn it back into
 * JSON and parse it into their own bean, or read it as a String.
 */
public class BaseResultBean {

    private String responsecode;
    private String responsemsg;
    private Object responsedata;

    public String getResponsecode() {
        return responsecode;
    }

    public String getResponsemsg() {
        return responsemsg;
    }

    public Object getResponsedata() {
        return responsedata;
    }
}
