package com.norvadex.idosuser.base.utils;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.norvadex.idosuser.activity.base.SplashActivity;
import com.norvadex.idosuser.base.CrashHandler;

/**
 * The application: sets up utilcode and the crash handler, and gives the app context to code
 * that has none.
 */
public class App extends Application {

    private static Context context;
    private static boolean crashHandlerInstalled;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Utils.init(this);
        // Once per process: a host that creates the application again in the same process would
        // otherwise make the crash handler save itself as the handler it hands crashes on to.
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true;
            CrashHandler.getInstance().init(this, false, SplashActivity.class);
        }
    }

    public static Context getContext() {
        return context;
    }
}
