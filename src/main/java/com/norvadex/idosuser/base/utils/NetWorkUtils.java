package com.norvadex.idosuser.base.utils;

import java.net.ConnectException;
import java.net.UnknownHostException;

public class NetWorkUtils {

    //判断网络是否正常
    public static boolean isConncetNetWork(Throwable e){
        if(e instanceof ConnectException ||e instanceof UnknownHostException){
            return true;
        }
        return false;
    }
}
