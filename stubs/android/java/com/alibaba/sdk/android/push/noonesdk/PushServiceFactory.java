// Stand-in for the Aliyun push SDK (not served): no push service is registered here, so the device id is empty.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public String getDeviceId() {
            return "";
        }
    };

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
