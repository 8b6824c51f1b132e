/*
 * Mutable, serializable user profile holding a nickname, real name, email, an int gender code and
 * a long birthday value. Each field has a getter and a setter that stores the value without
 * checks.
 */
package com.norvadex.idosuser.bean.userinfo;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private String nickname;
    private String realname;
    private String email;
    /**
     * gender and brithday are numeric here, but UserCenterService.editUserInfo takes both as
     * Strings, so callers convert them first; for example, gender 1 is sent as "1".
     */
    private int gender;
    private long brithday;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBrithday() {
        return brithday;
    }

    public void setBrithday(long brithday) {
        this.brithday = brithday;
    }
}
