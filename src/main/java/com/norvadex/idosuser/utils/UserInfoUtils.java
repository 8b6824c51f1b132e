/*
 * Stores and reads the logged-in user's session and profile as strings. Most reads and writes go
 * through SPUtils' default store. The private getSharedPreferences and getEditor pair opens a
 * separate "AdPlatform" file that only saveUserInfo(Context, String, String) writes to.
 * saveUserInfo(LoginBean) records a login response, resetDefaultInfo blanks the same keys on
 * logout, and isLogin derives the login state from the stored user id.
 */
package com.norvadex.idosuser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.norvadex.idosuser.bean.LoginBean;

public class UserInfoUtils {

    /**
     * Key names shared with the rest of the app. Only some of them are written in this class.
     */
    public static final String IS_HAVE_DEVICE = "is_have_device";
    public static final String LAT = "lat";//坐标-lat
    public static final String IS_CERTIFICATION = "is_certification";
    public static final String NICK_NAME = "nick_name";
    public static final String DEVICE_OPERATION_TIMEOUT = "device_operation_timeout";
    public static final String LON = "lon";    //坐标-lon
    public static final String AUTH_KEY = "auth_key";
    public static final String IS_QUITTED = "is_quitted";
    public static final String IS_DISTRIBUTORMANAGER = "is_distributormanager";
    public static final String COMPANY_NAME = "company_name";
    public static final String COMMAND_TOKEN = "command_token";
    public static final String IS_PAYPWD = "is_paypwd";
    public static final String USER_ID = "userId";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String COMPANY_ID = "company_id";
    public static final String SUBSIDY = "subsidy";
    public static final String IS_MANAGER = "is_manager";
    public static final String IS_FIRST = "is_first";
    public static final String CLIENT_ID = "client_id";
    public static final String DISTRIBUTOR_NAME = "distributor_name";
    public static final String DISTRIBUTOR_SHORTNAME = "distributor_shortname";
    public static final String DISTRIBUTOR_IMGLOGO = "distributor_imglogo";  //分销商--logo
    public static final String COMPANY_SHORTNAME = "company_shortname"; //所属企业简称
    public static final String COMPANY_IMGLOGO = "company_imglogo"; //所属企业logo
    public static final String IS_UPDATE = "is_update";
    public static final String SOCKET_STATUS = "socket_status";
    public static final String CLIENT_ID_TIME = "client_id_time";
    public static final String NEW_CLIENT_ID = "new_client_id";
    public static final String LOGIN_NAME = "login_name";
    public static final String DISTRIBUTOR_STATION_ID = "distributor_station_id";   //分销商服务站的id
    public static final String DISTRIBUTOR_ID = "distributor_id";
    public static final String DISCOUNT = "discount";
    public static final String IS_COMPANYMANAGER = "is_companymanager";
    public static final String LAST_CHOOSE_DEVICE = "last_choose_device";

    /**
     * Name of the preferences file used by the Context-based helpers below. It is not the store
     * that SPUtils.getInstance() reads.
     */
    private static final String CONFIG_NAME = "AdPlatform";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }


    /**
     * Logged in means the stored user id is neither empty nor "0". For example, "" after
     * resetDefaultInfo gives false, "0" gives false, and "17" gives true.
     */
    public static boolean isLogin(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String userId = SPUtils.getInstance().getString(UserInfoUtils.USER_ID);
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads SPUtils' default store, where getString returns "" for a key that was never stored.
     */
    public static String getUserID(Context context) {
        return SPUtils.getInstance().getString(USER_ID);
    }

    public static String getAccessToken(Context context) {
        return SPUtils.getInstance().getString(UserInfoUtils.ACCESS_TOKEN);
    }

    /**
     * Returns "1" until something stores IS_FIRST; nothing in this class writes that key.
     */
    public static String getIsFirst(Context context) {
        return SPUtils.getInstance().getString(UserInfoUtils.IS_FIRST,"1");
    }


    /**
     * Joins the token and auth key around a fixed separator. For example, token "t1" and key "k9"
     * give "t1&idosxiutai&k9", and with both empty the result is "&idosxiutai&".
     */
    public static String getEncryptParam(Context context) {
        String auth_key = SPUtils.getInstance().getString(AUTH_KEY);
        String access_token = getAccessToken(context);
        return access_token + "&idosxiutai&" + auth_key;
    }

    /**
     * Writes to the "AdPlatform" file rather than to SPUtils' store, so the getters in this class
     * do not see values saved here. commit() writes synchronously before returning.
     */
    public static void saveUserInfo(Context context, String field, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(field, value);
        editor.commit();
    }

    /**
     * A null bean is ignored. Numeric fields are turned into strings by concatenation, so 0 is
     * stored as "0".
     */
    public static void saveUserInfo(LoginBean bean) {
        if (null != bean) {
            SPUtils.getInstance().put(IS_MANAGER, bean.getIs_manager() + "");
            SPUtils.getInstance().put( IS_QUITTED, bean.getIs_quitted() + "");
            SPUtils.getInstance().put( SUBSIDY, bean.getSubsidy() + "");
            SPUtils.getInstance().put( IS_COMPANYMANAGER, bean.getIs_companymanager() + "");
            SPUtils.getInstance().put( DISTRIBUTOR_ID, bean.getDistributor_id() + "");
            SPUtils.getInstance().put( IS_DISTRIBUTORMANAGER, bean.getIs_distributormanager() + "");
            SPUtils.getInstance().put( COMPANY_ID, bean.getCompany_id() + "");
            SPUtils.getInstance().put( DISCOUNT, bean.getDiscount() + "");
            SPUtils.getInstance().put( IS_PAYPWD, bean.getIs_paypwd() + "");
            SPUtils.getInstance().put( LOGIN_NAME, bean.getLogin_name());
            SPUtils.getInstance().put( USER_ID, bean.getUser_id());
            SPUtils.getInstance().put( AUTH_KEY, bean.getAuth_key());
            SPUtils.getInstance().put( ACCESS_TOKEN, bean.getAccess_token());
            SPUtils.getInstance().put( NICK_NAME, bean.getNickname());


            // Null or empty names and logos are stored as "" so that readers get an empty string.
            if (TextUtils.isEmpty(bean.getCompany_name())){
                SPUtils.getInstance().put( COMPANY_NAME, "");
            }else {
                SPUtils.getInstance().put( COMPANY_NAME, bean.getCompany_name());
            }
            if (TextUtils.isEmpty(bean.getCompany_shortname())){
                SPUtils.getInstance().put(COMPANY_SHORTNAME,"");
            }else {
                SPUtils.getInstance().put(COMPANY_SHORTNAME,bean.getCompany_shortname());
            }
            if (TextUtils.isEmpty(bean.getCompany_imglogo())){
                SPUtils.getInstance().put(COMPANY_IMGLOGO,"");
            }else {
                SPUtils.getInstance().put(COMPANY_IMGLOGO,bean.getCompany_imglogo());
            }

            if (TextUtils.isEmpty(bean.getDistributor_shortname())) {
                SPUtils.getInstance().put(DISTRIBUTOR_SHORTNAME,"");
            }else {
                SPUtils.getInstance().put(DISTRIBUTOR_SHORTNAME,bean.getDistributor_shortname());
            }
            if (TextUtils.isEmpty(bean.getDistributor_name())) {
                SPUtils.getInstance().put(DISTRIBUTOR_NAME,"");
            }else {
                SPUtils.getInstance().put(DISTRIBUTOR_NAME,bean.getDistributor_name());
            }
            if (TextUtils.isEmpty(bean.getDistributor_imglogo())) {
                SPUtils.getInstance().put(DISTRIBUTOR_IMGLOGO,"");
            }else {
                SPUtils.getInstance().put(DISTRIBUTOR_IMGLOGO,bean.getDistributor_imglogo());
            }

            SPUtils.getInstance().put(DISTRIBUTOR_STATION_ID,bean.getDistributor_station_id()+"");

        }
    }

    /**
     * Blanks all 21 keys that saveUserInfo(LoginBean) writes, storing "" rather than removing
     * them, so isLogin returns false afterwards. Other keys, such as IS_FIRST, are left unchanged.
     */
    public static void resetDefaultInfo(){
        SPUtils.getInstance().put( LOGIN_NAME, "");
        SPUtils.getInstance().put( USER_ID, "");
        SPUtils.getInstance().put( AUTH_KEY, "");
        SPUtils.getInstance().put( ACCESS_TOKEN, "");


        SPUtils.getInstance().put( IS_MANAGER, "");
        SPUtils.getInstance().put( IS_QUITTED, "");
        SPUtils.getInstance().put( SUBSIDY, "");
        SPUtils.getInstance().put( IS_COMPANYMANAGER, "");
        SPUtils.getInstance().put( DISTRIBUTOR_ID, "");
        SPUtils.getInstance().put( IS_DISTRIBUTORMANAGER, "");
        SPUtils.getInstance().put( COMPANY_ID, "");
        SPUtils.getInstance().put( COMPANY_NAME, "");
        SPUtils.getInstance().put( DISCOUNT, "");
        SPUtils.getInstance().put( IS_PAYPWD, "");
        SPUtils.getInstance().put( NICK_NAME, "");

        SPUtils.getInstance().put(DISTRIBUTOR_NAME,"");
        SPUtils.getInstance().put(DISTRIBUTOR_STATION_ID,"");
        SPUtils.getInstance().put(COMPANY_SHORTNAME,"");
        SPUtils.getInstance().put(COMPANY_IMGLOGO,"");
        SPUtils.getInstance().put(DISTRIBUTOR_SHORTNAME,"");
        SPUtils.getInstance().put(DISTRIBUTOR_IMGLOGO,"");

    }

}
