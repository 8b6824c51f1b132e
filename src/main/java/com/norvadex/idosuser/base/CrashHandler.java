/*
 * Installs itself as the process-wide uncaught-exception handler and keeps the previous default
 * handler so crashes can be passed on to it. When a thread dies, the stack trace becomes text, and
 * a background thread posts it to the bug-upload endpoint through ApiNew and SystemService, along
 * with app version, device model, OS version and user id. The crashing thread waits 1500 ms so the
 * upload can leave, then hands the exception to the saved handler, or kills the process when none
 * was saved. init must run before any crash, because mContext and mDefaultCrashHandler are read on
 * the upload path.
 */
package com.norvadex.idosuser.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.App;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.service.SystemService;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    public static final boolean DEBUG = true;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    //程序的Context对象
    private Context mContext;

    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/Crash/log/";
    public static final String FILE_NAME = "crash";
    //文件名后缀
    private static final String FILE_NAME_SUFFIX = ".trace";

    //CrashHandler实例
    private static CrashHandler sInstance = new CrashHandler();

    private boolean is_restart = false;
    private boolean is_upload = false;
    private Class<? extends RxAppCompatActivity> clazz;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * 初始化
     * 注册Context对象,
     * 获取系统默认的UncaughtException处理器,
     * 设置该CrashHandler为程序的默认处理器
     *
     * @param ctx
     */
    public void init(Context ctx, boolean is_restart, Class<? extends RxAppCompatActivity> clazz) {
        this.is_restart = is_restart;
        // The previous handler must be captured before this one replaces it; reversing the order
        // would store this instance and make the hand-off call itself.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept instead of the passed one so the singleton does not hold
        // on to an activity.
        mContext = ctx.getApplicationContext();
        this.clazz = clazz;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private String errorContent = "";

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.i(TAG, "捕获异常");
        // The upload runs on its own thread and this call returns at once, so the steps below run
        // alongside it.
        uploadExceptionToServer(thread, ex);
        ex.printStackTrace();

        if (mDefaultCrashHandler != null) {
            //交给系统默认的异常处理器来处理
            try {
                // The pause gives the upload thread time to send its request before the default
                // handler runs, which on Android normally ends the process.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to delegate to, the process is ended directly.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void uploadExceptionToServer(Thread thread, Throwable ex) {
        String lpExceptionMessage = obtainExceptionInfo(ex);
        Log.i("zxk", "error==" + lpExceptionMessage);
        new Thread() {
            @Override
            public void run() {
                Map map = new HashMap<>();//  *授权APPID
                map.put("app_id", "5");//            *APP当前的运行版本
                map.put("versioncode", AppUtils.getAppVersionCode());//            *手机型号
                map.put("phonemodel",Build.MANUFACTURER + "_" + Build.MODEL);//            *手机系统版本
                map.put("systemversion", Build.VERSION.RELEASE);
                map.put("level", "5");
                //        *APP出错时时间（10位时间戳）
                map.put("happened_at", TimeUtils.getNowMills()/1000+"");
                map.put("remarks", "");
                map.put("message", obtainExceptionInfo(ex));
                map.put("user_id",UserInfoUtils.getUserID(mContext));

                // The report map goes through EncryptUtils.addEncodeString, and the map it returns
                // is what gets sent; tamptime and access_token are added to that returned map
                // afterwards.
                Map<String, Object> lpMap = EncryptUtils.addEncodeString(mContext, map);

                lpMap.put("tamptime", TimeUtils.getNowMills() / 1000);
                lpMap.put("access_token", UserInfoUtils.getAccessToken(App.getContext()));

                Observable<BasicResponse<BaseResultBean>> observable = ApiNew.getInstance().create(SystemService.class)
                        .uploadBug(EncryptUtils.getUnencryptRequest(new JSONObject(lpMap).toString()));

                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(null, false) {
                            @Override
                            public void onSuccess(BasicResponse<BaseResultBean> resp) {
                                BaseResultBean lpBean = resp.getData();
                                // A successful response also forwards the crash to the handler
                                // saved in init.
                                mDefaultCrashHandler.uncaughtException(thread, ex);
                            }
                        });
            }
        }.start();
    }

    private Map<String, String> infos = new HashMap<>();

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * Writes the full stack trace, including causes, into an in-memory writer and returns it as
     * one string; closing the PrintWriter flushes its buffer first.
     */
    private String obtainExceptionInfo(Throwable throwable) {
        // 堆栈的Writer
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        // 直接把Throwable写入PrintWriter中
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.close();
        return mStringWriter.toString();
    }
}
