package com.norvadex.idosuser.base.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while the app runs, so the device socket keeps receiving with the screen
 * off. One partial wake lock is held for the whole process.
 */
public class PowerUtils {

    private static PowerManager.WakeLock wakeLock;

    public PowerUtils() {
        synchronized (PowerUtils.class) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "idosuser:socket");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }
}
