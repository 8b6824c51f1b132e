/*
 * Read-only advert entry holding an int type code, a link URL and a file string, all exposed
 * through getters.
 */
package com.norvadex.idosuser.bean.main;

public class AdvertBean {
    private int type_id;
    private String link_url;
    private String file;

    public int getType_id() {
        return type_id;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getFile() {
        return file;
    }
}
