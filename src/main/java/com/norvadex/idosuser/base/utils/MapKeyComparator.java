/*
 * Orders keys by String.compareTo on UTF-16 code units, so Z sorts before a and a prefix before
 * its longer key.
 */
package com.norvadex.idosuser.base.utils;

import java.util.Comparator;

/**
 * 接口参数字符串排序
 *
 */
public class MapKeyComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {

        return str1.compareTo(str2);
    }
}
