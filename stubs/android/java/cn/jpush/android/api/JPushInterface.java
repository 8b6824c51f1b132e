// Stand-in for the JPush Android SDK (not served; the served jiguang-sdk is its server API): no push service runs here, so there is no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static String getRegistrationID(Context context) {
        return "";
    }
}
