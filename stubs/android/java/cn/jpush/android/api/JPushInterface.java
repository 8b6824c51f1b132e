// Stand-in for the JPush Android SDK (not served; the served jiguang-sdk is its server API): no push service runs here, so there is no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
