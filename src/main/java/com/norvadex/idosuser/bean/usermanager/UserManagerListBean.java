/*
 * Read-only, serializable row of a managed-user list: user id, username, real name, an int manager
 * flag and an int subsidy. The last two match the is_manager and subsidy query parameters of
 * UserCenterService's update calls, which take them as Strings.
 */
package com.norvadex.idosuser.bean.usermanager;

import java.io.Serializable;

public class UserManagerListBean implements Serializable {
    private String user_id;
    private String username;
    private String realname;
    private int is_manager;
    private int subsidy;

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getRealname() {
        return realname;
    }

    public int getIs_manager() {
        return is_manager;
    }

    public int getSubsidy() {
        return subsidy;
    }
}
