package com.norvadex.idosuser.base.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service with no work of its own: while it runs, the process (and with it the device
 * socket held by MainActivity) counts as a service process and is not the first to be killed.
 */
public class SecondKeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
