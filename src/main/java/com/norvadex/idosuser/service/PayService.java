/*
 * Retrofit interface for the payment endpoints: checking and cancelling orders; WeChat, Alipay and
 * balance payment; distributor payment; recharge; and setting or changing the pay password. Each
 * method returns an RxJava Observable that sends its request when subscribed and wraps the reply
 * in BasicResponse<BaseResultBean>. POST methods take a JSON RequestBody built by the caller. GET
 * and PUT methods pass every value as a query parameter, ending with the shared aid, vcode,
 * user_id, tamptime, access_token and sign group.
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

public interface PayService {
    @POST("order/checkorder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> checkOrder(@Body RequestBody info);

    /**
     * Retrofit leaves out any query parameter whose argument is null, so a null value drops that
     * key from the URL instead of sending it empty.
     */
    @GET("paymentmode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getPayType(@Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * A PUT with no body: the order id and the whole auth group travel in the query string.
     */
    @PUT("order/cancelorder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> cancelOrder(@Query("order_id") String order_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * Same shape as cancelOrder, but keyed by distributororder_id on the distributor path.
     */
    @PUT("distributororder/cancelorder")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> cancelDistributorOrder(@Query("distributororder_id") String distributororder_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * Each payment route takes the complete JSON body from the caller, so the caller must include
     * every field that endpoint needs.
     */
    @POST("pay/wxpay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> wxPay(@Body RequestBody info);

    @POST("pay/alipay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> alipay(@Body RequestBody info);

    @POST("pay/balancepay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> banlacePay(@Body RequestBody info);

    /**
     * Two distributor balance routes, one for a plain distributor order and one for a reserved
     * order; both take the caller's JSON body unchanged.
     */
    @POST("distributororder/pay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> distributorBanalcePay(@Body RequestBody info);

    @POST("distributororder/reserveorderpay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> distributorReserveBalancePay(@Body RequestBody info);

    @POST("recharge")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> recharge(@Body RequestBody info);

    @POST("recharge/wxpay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> wxRechargePay(@Body RequestBody info);

    @POST("recharge/alipay")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> aliRechargepay(@Body RequestBody info);

    /**
     * Setting the pay password is a POST with a body. Changing it is the PUT below, which carries
     * username, sms_code and paypassword_hash in the query string.
     */
    @POST("user/setpaypassword")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> setPayPwd(@Body RequestBody info);

    @PUT("user/updatepaypassword")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> editPayPwd(@Query("username") String username,
            @Query("sms_code") String sms_code,
            @Query("paypassword_hash") String paypassword_hash,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * POST to the pay-password SMS route. editPayPwd is the only method here with an sms_code
     * parameter, and it takes the code as a query value.
     */
    @POST("smscode/sendpaypasswordcode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getEditPwdCode(@Body RequestBody info);

}
