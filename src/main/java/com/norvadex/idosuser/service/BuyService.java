/*
 * Retrofit declaration of the purchasing calls: reads of distributor goods, distributor funds,
 * reservation goods and station goods; lookups by doscode or sn; cart updates and syncing; order
 * creation for station, reservation and distributor orders; operation records; and pick-up code
 * checks. Every GET and PUT passes all data as query parameters ending in aid, vcode, user_id,
 * tamptime, access_token and sign, while every POST takes one RequestBody built by the caller, so
 * the JSON shape of each POST is fixed outside this interface. Each call returns an Observable
 * that performs the request on subscription.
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
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface BuyService {

    //获取经销商货品
    @GET("goods/distributorindex")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getDistributorGoodsList(@Query("distributor_id") String distributor_id,
                                                                      @Query("aid") String aid, @Query("vcode") String vcode,
                                                                      @Query("user_id") String userid,
                                                                      @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                      @Query("sign") String sign
    );

    //获取经销商资金
    @GET("distributor")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getDistributorMoney(@Query("distributor_id") String distributor_id,
                                                                  @Query("aid") String aid, @Query("vcode") String vcode,
                                                                  @Query("user_id") String userid,
                                                                  @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                  @Query("sign") String sign
    );


    //预约点经销商商品
    @GET("distributor/reservegoodslist")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getDistributorReserveGoodsList(@Query("distributor_id") String distributor_id,
                                                                             @Query("aid") String aid, @Query("vcode") String vcode,
                                                                             @Query("user_id") String userid,
                                                                             @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                             @Query("sign") String sign
    );

    //获取预约点冰柜商品 /stationgoods
    @GET("stationgoods")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getReserveGoodsList(@Query("station_id") String station_id,
                                                                  @Query("aid") String aid, @Query("vcode") String vcode,
                                                                  @Query("user_id") String userid,
                                                                  @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                  @Query("sign") String sign

    );

    //扫码获取预约点货箱信息
    @GET("goods")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> scanGoods(@Query("doscode") String doscode, @Query("station_id") String station_id,
                                                        @Query("aid") String aid, @Query("vcode") String vcode,
                                                        @Query("user_id") String userid,
                                                        @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                        @Query("sign") String sign

    );

    //获取冰柜的id 根据冰柜的sn号
    @GET("station")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> scanIceBox(@Query("sn") String sn, @Query("aid") String aid, @Query("vcode") String vcode,
                                                         @Query("user_id") String userid,
                                                         @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                         @Query("sign") String sign);



    //修改购物车数量
    @POST("cart")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> allowCart(@Body RequestBody info);


    //冰柜商品缓存到购物车
    @POST("order/synccartgoods")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> syncCartGoods(@Body RequestBody info);


    //匹配购物车
    @POST("cart/syncreservecartgoods")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> matchCart(@Body RequestBody info);

    //创建预约提取订单
    @POST("reserveorder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> reserveAddOrder(@Body RequestBody info);

    //冰柜生成订单
    @POST("order")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addOrder(@Body RequestBody info);

    //普通经销商生成订单
    @POST("distributororder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addDistributorDongxianOrder(@Body RequestBody info);


    //经销商预约生成订单
    @POST("distributororder/reserveordercreate")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addDistributorOrder(@Body RequestBody info);

    //经销商预约提取补充货箱
    @POST("distributororder/reserveorderpay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> distributorReserveBalancePay(@Body RequestBody info);


    //添加冰柜操作记录
    @POST("station/stationoperation")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addCookHistory(@Body RequestBody info);

    //经销商订单核销
    @PUT("distributororder/signin")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> receiptScanPackage(@Query("packcode") String code, @Query("aid") String aid,
                                                                 @Query("vcode") String vcode, @Query("user_id") String userid,
                                                                 @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                 @Query("sign") String sign);


    //获取经销商预约接单订单列表
    @GET("distributororder/distributorreserveorderlist")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getReserveReceiveList(@Query("aid") String aid, @Query("vcode") String vcode,
                                                                    @Query("user_id") String userid,
                                                                    @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                    @Query("sign") String sign);

    //核销提取点商品
    @GET("distributororder/packcodecheck")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getReservePackageInfo(@Query("packcode") String code, @Query("aid") String aid,
                                                                    @Query("vcode") String vcode, @Query("user_id") String userid,
                                                                    @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                    @Query("sign") String sign
    );


}
