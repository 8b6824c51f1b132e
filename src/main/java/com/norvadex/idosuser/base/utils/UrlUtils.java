package com.norvadex.idosuser.base.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * Reads the query of a URL (or of any scanned text) into a map: "...?c=2&sn=X" gives c=2 and
     * sn=X. Text without a query gives an empty map, never null.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
