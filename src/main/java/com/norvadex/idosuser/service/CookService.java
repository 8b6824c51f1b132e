/*
 * Retrofit declaration of the device cooking calls: reserving a device, listing goods that are
 * cooking, goods at a station, goods that can be cooked and goods in a distributor's scanned
 * package, then binding reserved goods, starting or abandoning cooking, opening the door for
 * cooking or pick-up, and reporting whether goods were returned. Every state-changing call is a
 * POST with a caller-built RequestBody, and every read is a GET ending in the aid, vcode, user_id,
 * tamptime, access_token and sign parameters. Each call returns an Observable that performs the
 * request on subscription.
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
 * This interface imposes no call order between these endpoints. getCookingList is keyed by
 * operation_sn and getUserGoodsList by station_id, while getCanCookGoods sends only the trailing
 * signed parameters, e.g.
 * cook?aid=...&vcode=...&user_id=...&tamptime=...&access_token=...&sign=... .
 * getDistributorScanGoodsInfo sends distributor_id before doscode; because Retrofit binds values
 * by position, swapping those two arguments at a call site still compiles but sends each value
 * under the other key. A null argument omits its parameter.
 */
public interface CookService {

    //预约设备
    @POST("device/reserve")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> reserveDevice(@Body RequestBody info);



    //获取正在加热的商品列表
    @GET("device/usercookinginfo")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getCookingList(@Query("operation_sn") String operation_sn, @Query("aid") String aid,
                                                             @Query("vcode") String vcode, @Query("user_id") String userid,
                                                             @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                             @Query("sign") String sign);

    //获取提取点加热的商品
    @GET("reserveorder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getUserGoodsList(@Query("station_id") String station_id, @Query("aid") String aid,
                                                               @Query("vcode") String vcode, @Query("user_id") String userid,
                                                               @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                               @Query("sign") String sign
    );

    //获取能加热的商品列表
    @GET("cook")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getCanCookGoods( @Query("aid") String aid,
                                                               @Query("vcode") String vcode, @Query("user_id") String userid,
                                                               @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                               @Query("sign") String sign
    );
    //绑定货物来加热
    @POST("reserveorder/boundgoods")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> bindReserveGoods(@Body RequestBody info);
    //开始加热
    @POST("device/startcooking")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> startCook(@Body RequestBody info);
    //放弃加热
    @POST("device/giveupcooking")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> giveUpCook(@Body RequestBody info);

    //开门
    @POST("device/openthedoor")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> cookOpenDoor(@Body RequestBody info);

    //取货开门
    @POST("device/takefoodtoopenthedoor")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> takeOpenDoor(@Body RequestBody info);


    //货物是否归还
    @POST("device/returngoods")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> isReturnGoods(@Body RequestBody info);



    //获取经销商扫码得到的包裹里面的货物信息
    @GET("distributor/indexgoods")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getDistributorScanGoodsInfo(@Query("distributor_id") String distributor_id,@Query("doscode") String doscode,
                                                                 @Query("aid") String aid,
                                                                 @Query("vcode") String vcode, @Query("user_id") String userid,
                                                                 @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                 @Query("sign") String sign
    );
}
