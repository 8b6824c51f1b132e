/*
 * Retrofit declaration of three calls: addDevice POSTs a caller-built RequestBody to device, while
 * delBox and delDevice send DELETE requests that carry every value in the query string. Each
 * method returns an Observable, so with the RxJava call adapter the HTTP request runs when it is
 * subscribed, once per subscription.
 */
package com.norvadex.idosuser.service;

import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.net.BasicResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Both DELETE methods end with the same aid, vcode, user_id, tamptime, access_token and sign
 * parameters; the sign value is computed outside this interface and passed through as given.
 * Retrofit URL-encodes each value and omits any parameter whose argument is null.
 */
public interface BindService {

    //添加设备
    @POST("device")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addDevice(@Body RequestBody info);

    //删除冰柜
    @DELETE("station/userdeletestation")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> delBox(@Query("station_id") String station_id, @Query("aid") String aid,
                                                     @Query("vcode") String vcode, @Query("user_id") String userid,
                                                     @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                     @Query("sign") String sign);


    //删除设备
    @DELETE("device/deletedevice")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> delDevice(@Query("sn") String sn, @Query("aid") String aid,
                                                        @Query("vcode") String vcode, @Query("user_id") String userid,
                                                        @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                        @Query("sign") String sign);

}
