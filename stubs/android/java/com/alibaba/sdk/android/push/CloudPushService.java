// Stand-in for the Aliyun push SDK (not served): the service handle whose device id the app reads.
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    String getDeviceId();
}
