package com.norvadex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.GsonUtils;
import com.norvadex.idosuser.activity.base.SplashActivity;
import com.norvadex.idosuser.bean.LoginBean;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.norvadex.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone would, in its host here (Robolectric): starts the servers' stand-in
 * with its data file, launches the launcher activity, follows it to the page it opens and saves a
 * screenshot of each screen in target/screens/. With -Dstart.login=<phone> a stored login of that
 * user is in place first, so the app opens its home page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        StandIn standIn = new StandIn(new File(System.getProperty("start.data", "stubs/server/data.json")), 0, 0);
        System.setProperty("idosuser.api", standIn.baseUrl());
        System.setProperty("idosuser.files", standIn.fileBase());
        System.setProperty("idosuser.socket", StandIn.HOST + ":" + standIn.socketPort());
        String phone = System.getProperty("start.login", "");
        if (!phone.isEmpty()) {
            storeLogin(standIn, phone);
        }
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run(3000);
        save(activity);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> page = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(page, next).setup().get();
        run(3000);
        save(activity);
        standIn.stop();
    }

    /** Lets the app's requests come back and the main looper run them, for the given real time. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.getContentView().getRootView().draw(canvas);
        }
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file.getPath());
    }

    private static void storeLogin(StandIn standIn, String phone) {
        LoginBean bean = GsonUtils.fromJson(standIn.login(phone), LoginBean.class);
        bean.setLogin_name(phone);
        UserInfoUtils.saveUserInfo(bean);
    }
}
