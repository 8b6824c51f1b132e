/*
 * Mutable holder of paging values: index, page size and page code. All three are Strings, so
 * callers do any number conversion, and nothing here checks that a value is numeric or non-null.
 */
package com.norvadex.idosuser.bean.distributor;

public class PageSizeBean {
    private String index;
    private String pageSize;
    private String pageCode;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }
}
