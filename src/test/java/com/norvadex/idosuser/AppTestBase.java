package com.norvadex.idosuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvadex.idosuser.bean.LoginBean;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.norvadex.standin.StandIn;
import com.norvadex.standin.State;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in of its servers, started once per sandbox and
 * reloaded from its data file before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void keepCrashesInsideTheRun() {
        // The app's crash handler hands a crash on to the handler it finds; without one it ends the
        // process, which here is the whole test run. Robolectric runs this before it creates the
        // first test's application, where the crash handler is installed.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    protected static StandIn standIn;
    private static final int[] KEYS = {R.id.tv_keyboard_0, R.id.tv_keyboard_1, R.id.tv_keyboard_2, R.id.tv_keyboard_3, R.id.tv_keyboard_4,
            R.id.tv_keyboard_5, R.id.tv_keyboard_6, R.id.tv_keyboard_7, R.id.tv_keyboard_8, R.id.tv_keyboard_9};
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<String> frames = new ArrayList<>();
    protected final List<ShadowMediaPlayer> beeps = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        if (standIn == null) {
            standIn = new StandIn(new File("stubs/server/data.json"), 0, 0);
        } else {
            standIn.reset();
        }
        System.setProperty("idosuser.api", standIn.baseUrl());
        System.setProperty("idosuser.files", standIn.fileBase());
        System.setProperty("idosuser.socket", StandIn.HOST + ":" + standIn.socketPort());
        SPUtils.getInstance().clear(true);
    }

    @After
    public void destroyActivities() {
        // Lets delayed work end first, e.g. utilcode's shared click debounce, which is released by a
        // message posted to a view and would stay closed for the next test.
        advance(Duration.ofSeconds(2));
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Takes a started activity through pause, stop and destroy, as when the user leaves it. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Starts the activity that the app last asked for, which must be of the given class. */
    protected <T extends Activity> T startNext(Class<T> cls) {
        return start(cls, next(cls));
    }

    /** The activity the app asked for next, taken off the queue. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent next(Class<?> cls) {
        Intent intent = next();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Waits until the app asks for an activity, and leaves it on the queue. */
    protected static void waitForNext(String what) {
        waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time. */
    protected static void advance(Duration duration) {
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for at most 15 s of real time. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A view of the popup window the app showed last. */
    protected static <V extends View> V popup(int id) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) {
            throw new AssertionError("no popup window is showing");
        }
        return window.getContentView().findViewById(id);
    }

    /** Taps once the app's click debouncing (up to 1 s) has run out. */
    protected static void tap(View view) {
        assertTrue(view.isEnabled());
        advance(Duration.ofSeconds(1));
        click(view);
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Clicks without letting the clock run. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Types the digits on the app's number pad. */
    protected static void keys(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The row the list shows at the child index. */
    protected static View row(AdapterView<?> list, int i) {
        idle();
        return list.getChildAt(i);
    }

    /** The row the list's adapter makes for the position. */
    protected static View row(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    protected static int rows(Activity activity, int listId) {
        Adapter adapter = ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Adds a QR image of each code (an empty code: a frame without one) to the frames the stand-in camera sees, grants the
     * camera and lets the beep play. 3 px a module: some codes do not decode at 4 or more.
     */
    protected void camera(String... codes) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        for (String code : codes) {
            BitMatrix m = code.isEmpty() ? new BitMatrix(40) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0);
            int w = m.getWidth() * 3;
            int[] pixels = new int[w * w];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = m.get(i % w / 3, i / w / 3) ? 0xff000000 : 0xffffffff;
            }
            File file = File.createTempFile("frame", ".png");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(pixels, w, w, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            frames.add(file.getPath());
        }
        System.setProperty("idosuser.camera", String.join(File.pathSeparator, frames));
    }

    /** Lets the scanner restart and decode its next frame; returns the hint it shows. */
    protected static String scan() {
        int shown = ShadowToast.shownToastCount();
        advance(Duration.ofSeconds(2));
        waitFor("scan result", () -> ShadowToast.shownToastCount() > shown);
        return lastToast();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the stand-in and stores the session as the app does after its own login. */
    protected static LoginBean login(String phone) {
        LoginBean bean = GsonUtils.fromJson(standIn.login(phone), LoginBean.class);
        bean.setLogin_name(phone);
        UserInfoUtils.saveUserInfo(bean);
        return bean;
    }

    protected static JsonArray stored(String list) {
        synchronized (standIn.state()) {
            return standIn.state().list(list);
        }
    }

    protected static String stored(String list, String key, String value, String field) {
        synchronized (standIn.state()) {
            return State.str(standIn.state().find(list, key, value), field);
        }
    }

    protected static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(standIn.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** Gives user 1001 another auth key on the server, so the app's signs no longer match; returns the old one. */
    protected static String authKey(String key) {
        synchronized (standIn.state()) {
            JsonObject user = standIn.state().user("1001");
            String old = user.get("auth_key").getAsString();
            user.addProperty("auth_key", key);
            return old;
        }
    }
}
