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

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Utils.init(this);
        CrashHandler.getInstance().init(this, false, SplashActivity.class);
    }

    public static Context getContext() {
        return context;
    }
}
