// Stand-in for the Aliyun push SDK's HuaWei channel (not served): the channel is never registered here.
package com.alibaba.sdk.android.push.huawei;

public class HuaWeiRegister {

    public static boolean isChannelRegister = false;
}
