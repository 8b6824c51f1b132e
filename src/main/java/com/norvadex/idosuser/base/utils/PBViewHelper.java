package com.norvadex.idosuser.base.utils;

import android.app.Activity;
import android.view.View;

public class PBViewHelper {

    /**
     * 获取控件
     * @param baseView
     * @param viewId
     * @param <T>
     * @return
     */
    public static<T>T getViewByID(View baseView, int viewId) {

        return (T) baseView.findViewById(viewId);
    }

    /**
     * 获取控件
     * @param baseView
     * @param viewId
     * @param <T>
     * @return
     */
    public static<T>T getViewByID(Activity activity, int viewId) {

        return (T) activity.findViewById(viewId);
    }
}
