/*
 * Retrofit declaration of calls made after login: a socket token, the user's devices, a station's
 * stock list, help entries and advertisements, plus logout, coupons and messages. getSocketToken,
 * logOut, getCoupon and getMessage are POSTs with a caller-built RequestBody even where they fetch
 * data, so their inputs travel in the body rather than the URL. Every GET except getAdvertList
 * ends with the aid, vcode, user_id, tamptime, access_token and sign parameters.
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
import retrofit2.http.Query;

/**
 * getAdvertList sends only category_id and carries no access_token or sign; e.g.
 * getAdvertList("2") requests advertisement?category_id=2, and a null category gives the bare
 * request that LoginApiService.getSplash also sends. getDeviceList GETs device while
 * BindService.addDevice POSTs to the same path, so the HTTP method alone tells listing from
 * adding.
 */
public interface MainService {

    //获取socket token
    @POST("user/returnsockettoken")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getSocketToken(@Body RequestBody info);


    //我的设备
    @GET("device")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getDeviceList( @Query("aid") String aid,
                                                             @Query("vcode") String vcode, @Query("user_id") String userid,
                                                             @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                             @Query("sign") String sign
    );


    //商户详情获取商品
    @GET("stationgoods/stocklist")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getStationList(@Query("station_id") String station_id,@Query("aid") String aid,
                                                             @Query("vcode") String vcode, @Query("user_id") String userid,
                                                             @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                             @Query("sign") String sign
    );

    //退出登陆
    @POST("default/logout")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> logOut(@Body RequestBody info);



    //获取优惠券
    @POST("coupon")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getCoupon(@Body RequestBody info);

    //获取消息
    @POST("message")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getMessage(@Body RequestBody info);


    //获取帮助与反馈列表
    @GET("system/service")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getHelpList(@Query("aid") String aid, @Query("vcode") String vcode,
                                                                   @Query("user_id") String userid,
                                                                   @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                   @Query("sign") String sign
    );


    //广告列表
    @GET("advertisement")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getAdvertList(@Query("category_id") String category_id);


}
