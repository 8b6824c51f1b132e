/*
 * Counts a throwable as a network failure only if it is, or extends, ConnectException or
 * UnknownHostException; timeouts and wrapped causes give false.
 */
package com.norvadex.idosuser.base.utils;

import java.net.ConnectException;
import java.net.UnknownHostException;

public class NetWorkUtils {

    //判断是否网络异常
    public static boolean isNetworkError(Throwable e){
        if(e instanceof ConnectException ||e instanceof UnknownHostException){
            return true;
        }
        return false;
    }
}
