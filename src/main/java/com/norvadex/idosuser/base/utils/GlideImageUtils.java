/*
 * Loads images with Glide on the application context, so loads are not tied to any activity's
 * lifecycle.
 */
package com.norvadex.idosuser.base.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvadex.idosuser.base.oss.MyOssUtils;

/**
 * 加载图片工具类
 *
 */
public class GlideImageUtils
{
    public static void  loadImage(String path, ImageView imageView)
    {
        // Resolves the path through MyOssUtils and keeps the current drawable as placeholder with
        // no crossfade, so a reload shows no blank frame.
        Glide.with(App.getContext()).load(MyOssUtils.getInstance().getImgUrl(App.getContext(),
                path)).placeholder(imageView.getDrawable()).dontAnimate().into(imageView);
    }
    public static void  loadImage(String path,int drawable, ImageView imageView)
    {
        Glide.with(App.getContext()).load(path).placeholder(drawable).into(imageView);
    }
}
