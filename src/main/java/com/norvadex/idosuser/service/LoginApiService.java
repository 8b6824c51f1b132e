/*
 * Retrofit declaration of the pre-login calls: login and getLoginVerCode POST a caller-built
 * RequestBody, and getSplash GETs advertisement with no parameters at all.
 */
package com.norvadex.idosuser.service;

import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.net.BasicResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * getSplash and MainService.getAdvertList share the advertisement path; getAdvertList with a null
 * category_id sends this same bare request, since Retrofit drops null query values.
 */
public interface LoginApiService {

    //登陆
    @POST("default/login")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> login(@Body RequestBody info);


    //获取登陆验证码
    @POST("smscode/sendlogincode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getLoginVerCode(@Body RequestBody info);


    //app闪屏
    @GET("advertisement")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getSplash();


}
