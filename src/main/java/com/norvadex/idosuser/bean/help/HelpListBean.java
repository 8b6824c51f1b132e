/*
 * Read-only, serializable help-list entry holding a title, text content, an int file type code and
 * a file URL string, with getters and no setters.
 */
package com.norvadex.idosuser.bean.help;

import java.io.Serializable;

public class HelpListBean implements Serializable {
    private String title;
    private String content;
    private int file_type;
    private String file_url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getFile_type() {
        return file_type;
    }

    public String getFile_url() {
        return file_url;
    }
}
