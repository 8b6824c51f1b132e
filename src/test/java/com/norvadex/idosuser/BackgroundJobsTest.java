package com.norvadex.idosuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvadex.idosuser.activity.base.SplashActivity;
import com.norvadex.idosuser.activity.cook.CookListActivity;
import com.norvadex.idosuser.base.CrashHandler;
import com.norvadex.idosuser.utils.UploadErrorMessageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;

public class BackgroundJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static JsonArray bugs() {
        synchronized (standIn.state()) {
            return standIn.state().list("appbugs").deepCopy();
        }
    }

    @Test
    public void errorsAndCrashesAreReportedAndACrashThenGoesToThePreviousHandler() throws Exception {
        login("13800000001");
        UploadErrorMessageUtils.upLoadErrorMessage(app, "4", "金额不匹配");
        // The upload runs asynchronously, so the test polls the server's list instead of asserting
        // at once.
        waitFor("error report", () -> bugs().size() == 1);
        assertEquals("4", bugs().get(0).getAsJsonObject().get("level").getAsString());
        assertEquals("金额不匹配", bugs().get(0).getAsJsonObject().get("message").getAsString());

        IllegalStateException crash = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        List<Integer> reportsSeenByPrevious = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records how many reports the server held when the crash reached this handler. A 2 means
        // the crash report was stored before the crash was passed on, and -1 marks a call for some
        // other thread or exception.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reportsSeenByPrevious.add(t == thread && e == crash ? bugs().size() : -1));
        try {
            // The crash handler is initialised after the recording handler is set, so the
            // recording handler is the one it finds and hands crashes on to.
            CrashHandler.getInstance().init(app, false, SplashActivity.class);
            thread.start();
            // An uncaught exception's handlers run on the dying thread, so join also waits for the
            // report and the recording handler.
            thread.join();
        } finally {
            // Restores the handler from keepCrashesInsideTheRun, so later tests still cannot end
            // the process.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(2, (int) reportsSeenByPrevious.get(0));
        JsonObject bug = bugs().get(1).getAsJsonObject();
        assertEquals("5", bug.get("app_id").getAsString());
        assertEquals(18, bug.get("versioncode").getAsInt());
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, bug.get("phonemodel").getAsString());
        assertEquals(Build.VERSION.RELEASE, bug.get("systemversion").getAsString());
        assertEquals("5", bug.get("level").getAsString());
        // happened_at is in seconds, so the current time in milliseconds is divided by 1000 before
        // comparing, with a minute of slack.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - bug.get("happened_at").getAsLong()) < 60);
        assertEquals("", bug.get("remarks").getAsString());
        assertTrue(bug.get("message").getAsString().startsWith("java.lang.IllegalStateException: boom\n\tat "));
        assertEquals("1001", bug.get("user_id").getAsString());
    }

    @Test
    public void aPushMessageIsShownAsANotificationThatOpensTheCookList() {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "取餐提醒")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您的餐品已经烹饪完毕"));
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("取餐提醒", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("您的餐品已经烹饪完毕", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CookListActivity.class.getName(), open.getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the channel's importance set to none, a further message must open the channel's
        // settings and still replace notification 1.
        manager.getNotificationChannel("com.norvadex.idosuser").setImportance(NotificationManager.IMPORTANCE_NONE);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "开门提醒")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "请取餐"));
        idle();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, next().getAction());
        notification = shadowOf(manager).getNotification(1);
        assertEquals("开门提醒", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
