/*
 * Holds the fields of a logged-in user. Only login_name has a setter, so every other field keeps
 * its Java default, 0 or null, until something fills the fields directly. The getters return the
 * values as they were filled, with no conversion.
 */
package com.norvadex.idosuser.bean;

public class LoginBean {
    /**
     * The is_ fields are plain ints rather than booleans. Callers compare them to numbers
     * themselves, and an unfilled flag reads as 0.
     */
    private int is_manager;
    private int is_quitted;
    private int subsidy;
    private int is_companymanager;
    private int distributor_id;
    private int is_distributormanager;
    private int company_id;
    private int discount;
    private int is_paypwd;
    private String login_name;
    /**
     * user_id is a String, while company_id and distributor_id are ints.
     */
    private String user_id;
    private String auth_key;
    /**
     * auth_key and access_token are kept as plain strings, null when not filled in.
     */
    private String access_token;
    private String nickname;
    private String company_name;
    private String company_shortname;
    private String company_imglogo;
    private String distributor_shortname;
    private String distributor_name;
    private String distributor_imglogo;
    private int distributor_station_id;

    public int getIs_manager() {
        return is_manager;
    }

    public int getIs_quitted() {
        return is_quitted;
    }

    public int getSubsidy() {
        return subsidy;
    }

    public int getIs_companymanager() {
        return is_companymanager;
    }

    public int getDistributor_id() {
        return distributor_id;
    }

    public int getIs_distributormanager() {
        return is_distributormanager;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getDiscount() {
        return discount;
    }

    public int getIs_paypwd() {
        return is_paypwd;
    }

    public String getLogin_name() {
        return login_name;
    }

    /**
     * The only way shown here to change a value after the bean is filled.
     */
    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAuth_key() {
        return auth_key;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_shortname() {
        return company_shortname;
    }

    public String getCompany_imglogo() {
        return company_imglogo;
    }

    public String getDistributor_shortname() {
        return distributor_shortname;
    }

    public String getDistributor_name() {
        return distributor_name;
    }

    public String getDistributor_imglogo() {
        return distributor_imglogo;
    }

    public int getDistributor_station_id() {
        return distributor_station_id;
    }
}
