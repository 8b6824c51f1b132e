/*
 * Retrofit interface for two system calls: posting a bug report as a JSON body, and a GET version
 * check that sends versioncode plus the shared auth query group. Both return an Observable of
 * BasicResponse<BaseResultBean> that runs when subscribed.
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

public interface SystemService {
    @POST("system/appbug")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> uploadBug(@Body RequestBody info);

    /**
     * versioncode is a String, so the caller converts a numeric version first; for example, 12 is
     * sent as "12".
     */
    @GET("system/version")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<BasicResponse<BaseResultBean>> checkVersion(@Query("versioncode") String versioncode,
            @Query("aid") String aid,
            @Query("vcode") String vcode,
            @Query("user_id") String userid,
            @Query("tamptime") String tamptime,
            @Query("access_token") String token,
            @Query("sign") String sign);

}
