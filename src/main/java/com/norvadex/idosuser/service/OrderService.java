/*
 * Retrofit declaration of order reads: the user's order list, a distributor's order list, the
 * detail of each kind of order, and the after-sales service phone. Every method is a GET with only
 * query parameters, and the last six are always aid, vcode, user_id, tamptime, access_token and
 * sign, each URL-encoded and dropped when null.
 */
package com.norvadex.idosuser.service;

import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.net.BasicResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Both list calls take page as a String, so any paging arithmetic happens before the call.
 * getMyOrder filters by status_id and getDistributorOrderList by distributor_id, and the two
 * detail calls send their id under different keys, order_id and distributororder_id, so each
 * request only carries the key that call declares.
 */
public interface OrderService {


    //我的订单
    @GET("order/indexuserorder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getMyOrder( @Query("status_id") String status_id, @Query("page") String page,
                                                          @Query("aid") String aid, @Query("vcode") String vcode,
                                                          @Query("user_id") String userid,
                                                          @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                          @Query("sign") String sign);


    //经销商订单

    @GET("distributororder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getDistributorOrderList( @Query("distributor_id") String distributor_id,@Query("page") String page,
                                                                       @Query("aid") String aid, @Query("vcode") String vcode,
                                                                       @Query("user_id") String userid,
                                                                       @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                       @Query("sign") String sign);

    //订单详情
    @GET("order/orderview")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getOrderDetail( @Query("order_id") String order_id,
                                                              @Query("aid") String aid, @Query("vcode") String vcode,
                                                              @Query("user_id") String userid,
                                                              @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                              @Query("sign") String sign);


    //经销商订单详情
    @GET("distributororder/orderview")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getDistributorOrderDetail( @Query("distributororder_id") String distributororder_id,
                                                                         @Query("aid") String aid, @Query("vcode") String vcode,
                                                                         @Query("user_id") String userid,
                                                                         @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                         @Query("sign") String sign);




    /**
     * GET system/serverphone takes no order id, only the signed parameters, so the request does
     * not depend on any order: it resolves to
     * system/serverphone?aid=...&vcode=...&user_id=...&tamptime=...&access_token=...&sign=... .
     */
    @GET("system/serverphone")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getThirdAfterSalePhone(@Query("aid") String aid, @Query("vcode") String vcode,
                                                                     @Query("user_id") String userid,
                                                                     @Query("tamptime") String tamptime, @Query("access_token") String token,
                                                                     @Query("sign") String sign);
}
