/*
 * Wallet holder with an int money value and a list of UserWalletChildBean entries. The getter
 * returns the stored list reference itself, which is null if the list was never set.
 */
package com.norvadex.idosuser.bean.wallet;

import java.util.List;

public class UserWalletBean {
    private int money;
    private List<UserWalletChildBean> usermoneysize;

    public int getMoney() {
        return money;
    }

    public List<UserWalletChildBean> getUsermoneysize() {
        return usermoneysize;
    }
}
