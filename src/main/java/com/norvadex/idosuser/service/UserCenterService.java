/*
 * Retrofit interface for the user-center endpoints: profile, invoice details and applications,
 * payment records, coupons, messages, money records, recharge options, feedback, and user
 * management for distributors and companies. Each call returns an Observable of
 * BasicResponse<BaseResultBean> that is sent when subscribed. GET, PUT and DELETE calls put every
 * value in the query string, ending with aid, vcode, user_id, tamptime, access_token and sign.
 * POST calls take a RequestBody built by the caller. The distributor and company variants differ
 * only in path and in the id they carry.
 */
package com.norvadex.idosuser.service;

import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.net.BasicResponse;
import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserCenterService {
    /**
     * Fetches the profile for the user_id in the auth group. UserInfoBean has matching nickname,
     * realname, email, gender and brithday fields.
     */
    @GET("user")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getUserInfo(@Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * A PUT with every profile value as a query string, spelled brithday like the UserInfoBean
     * field. Retrofit omits any null argument, so a field passed as null is left out of the
     * request.
     */
    @PUT("user")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> editUserInfo(@Query("nickname") String nickname,
            @Query("realname") String realname,
            @Query("gender") String gender,
            @Query("brithday") String brithday,
            @Query("email") String email,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * Reads the stored invoice details. saveInvoiceInfo below posts them back as a JSON body.
     */
    @GET("userinvoice")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getUserInvoiceInfo(@Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    @POST("userinvoice")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> saveInvoiceInfo(@Body RequestBody info);

    /**
     * Reads the userpaymentrecord route one page at a time. page is a String, so page 2 goes out
     * as page=2.
     */
    @GET("userpaymentrecord")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getInvoiceList(@Query("page") String page,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * Applies for an invoice with a JSON body, separate from saving invoice details through
     * saveInvoiceInfo.
     */
    @POST("userinvoice/apply")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> applyInvoice(@Body RequestBody info);

    /**
     * A paged coupon request filtered by station_id. A null station_id is dropped from the query
     * by Retrofit, so the request then carries no station filter.
     */
    @GET("usercoupon")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getCouponList(@Query("page") String page,
            @Query("station_id") String station_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * The distributor and company user lists take the same auth group and differ only in path and
     * in distributor_id versus company_id.
     */
    @GET("distributor/userlist")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getUserList(@Query("distributor_id") String distributor_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    @GET("company/userlist")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getUserList2(@Query("company_id") String company_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * DELETE requests with no body. The user to remove goes in delete_user_id, separate from the
     * user_id of the auth group.
     */
    @DELETE("distributor/deleteuser")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> delUser(@Query("delete_user_id") String delete_user_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    @DELETE("company/deleteuser")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> delUser2(@Query("delete_user_id") String delete_user_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * Adding a user is a POST with a JSON body, on either the distributor or the company path.
     */
    @POST("distributor/adduser")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addUser(@Body RequestBody info);

    @POST("company/adduser")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addCompanyUser(@Body RequestBody info);

    /**
     * The company update carries subsidy, is_manager and is_quitted together for updated_user_id.
     * Any argument passed as null is left out of the URL.
     */
    @PUT("company/updateuser")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> updateCompanyUser(@Query("subsidy") String subsidy,
            @Query("updated_user_id") String updated_user_id,
            @Query("is_manager") String is_manager,
            @Query("is_quitted") String is_quitted,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * The distributor update changes only is_manager for updated_user_id. UserManagerListBean
     * holds is_manager as an int, so it must be converted first; for example, 1 becomes "1".
     */
    @PUT("distributor/updateuser")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> updateManagerUser(@Query("updated_user_id") String updated_user_id,
            @Query("is_manager") String is_manager,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    @POST("feedback")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> addFeedBack(@Body RequestBody info);

    /**
     * Gets the message list by page, a single message by message_id, and deletes by message_id.
     * NewsListBean.message_id is the String these calls take.
     */
    @GET("message/usermessagelist")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getNewsList(@Query("page") String page,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    @GET("message/messageview")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getNewsDetail(@Query("message_id") String message_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    @DELETE("message/deletemessage")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> delNews(@Query("message_id") String message_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * Gets money records by page and a single record by money_id, both over GET with the auth
     * group.
     */
    @GET("usermoney")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getFreeDetailList(@Query("page") String page,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    @GET("usermoney/view")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getFreeDetail(@Query("money_id") String money_id,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

    /**
     * Gets the recharge options; it needs only the auth group.
     */
    @GET("charge")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> getRechargeList(@Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

}
