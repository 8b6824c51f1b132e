// Stand-in for the MiPush SDK (not served): no push service runs here, so there is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static String getRegId(Context context) {
        return "";
    }
}
