/*
 * Exercises ScanBindDeviceActivity, where scanned label codes bind a station (fridge) and up to
 * three devices, and taps on bound items unbind them. Results of scan() are asserted in the same
 * order as the codes given to camera(); c=2 labels act as stations and c=3 labels as devices.
 * answer() checks and clicks the shared confirm popup, which is used both for unbinding and for
 * the leave prompt, whose wording depends on what is still unbound. A separate test denies the
 * camera permission and follows the route to the app's settings page.
 */
package com.norvadex.idosuser.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.norvadex.idosuser.AppTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanBindDeviceTest extends AppTestBase {

    /**
     * The two permissions the scanner requests; denying both leads to the settings prompt.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Asserts the popup's hint before clicking, so a wrong prompt fails here instead of dismissing
     * the wrong dialog.
     */
    private static void answer(String hint, int button) {
        assertEquals(hint, text(popup(R.id.tv_base_window_hint)));
        click(popup(button));
    }

    @Test
    public void mainOpensScannerThatBindsStation() throws Exception {
        login("13800000002");
        camera("", "https://x/?c=2&t=1&sn=ST0002", "https://x/?c=2&t=2&sn=ST0009", "https://x/?c=2&t=2&sn=ST0002",
                "https://x/?c=2&t=2&sn=ST0002", "https://x/?c=2&t=2&sn=ST0001", "https://x/?c=5&sn=ST0001");
        MainActivity main = start(MainActivity.class);
        // Phone 13800000002 starts with nothing bound, so the home page shows the no-device hint.
        waitFor("nothing bound", () -> text(main, R.id.tv_main_no_device_hint).equals(main.getString(R.string.main_no_device_hint)));
        main.findViewById(R.id.tv_main_bind_device).performClick();
        ScanBindDeviceActivity scan = startNext(ScanBindDeviceActivity.class);

        // The six answers line up with the six labels after the leading empty code. Station type
        // t=1 is refused, ST0009 does not exist and ST0002 binds. Scanning ST0002 again or another
        // station is refused, and c=5 is not a known label.
        assertEquals("非自营站点，无法绑定！", scan());
        assertEquals(ShadowMediaPlayer.State.STARTED, beeps.get(0).getState());
        // A scan also plays the beep and vibrates for 200 ms.
        assertEquals(200, shadowOf(scan.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("冰箱不存在", scan());
        assertEquals("绑定成功", scan());
        // The bound station name shows both on the scanner and on the home page, which is still
        // open.
        waitFor("station on both screens", () -> text(scan, R.id.tv_scan_bind_box).equals("二号柜")
                && main.findViewById(R.id.tv_main_box).getVisibility() == View.VISIBLE && text(main, R.id.tv_main_box).equals("二号柜"));
        assertEquals(scan.getString(R.string.is_have_box), scan());
        assertEquals("您已绑定冰箱，请删除后重试！", scan());
        assertEquals(scan.getString(R.string.code_error), scan());

        scan.findViewById(R.id.tv_scan_bind_back).performClick();
        // With a station bound but no device, leaving asks for confirmation, and confirming
        // finishes the scanner.
        answer("您还没有绑定设备，确定要退出吗？", R.id.tv_base_window_sure);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void deniedCameraOffersSettings() throws Exception {
        login("13800000002");
        // The denial is set before the home page starts, so the bind tap goes into the permission
        // request.
        shadowOf(app).denyPermissions(CAMERA);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tv_main_bind_device).performClick();
        idle();
        // The request runs through utilcode's UtilsTransActivity; answering it as denied for both
        // permissions raises the settings prompt.
        Activity trans = startNext(UtilsTransActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(trans).getLastRequestedPermission();
        trans.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // Clears earlier launches so the next started activity read below is the one the prompt
        // opens.
        shadowOf(app).clearNextStartedActivities();
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        // Registers a resolver for the app-details settings intent so Robolectric's package
        // manager can resolve it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, new ResolveInfo());
        answer(main.getString(R.string.permission_camera_read), R.id.tv_base_window_sure);
        assertEquals(main.getString(R.string.permission_camera_read), lastToast());
        // filterEquals compares action, data and the other filter fields, so the launched intent
        // must point at this package's details page.
        assertTrue(settings.filterEquals(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void bindsUpToThreeDevices() throws Exception {
        login("13800000001");
        camera("", "https://x/?c=3&sn=DV0001", "https://x/?c=3&sn=DV0009", "https://x/?c=3&sn=DV0003",
                "https://x/?c=3&sn=DV0002", "https://x/?c=3&sn=DV0004");
        ScanBindDeviceActivity scan = start(ScanBindDeviceActivity.class);
        // Phone 13800000001 already has 一号柜, A机 and B机 bound, so the third device slot is hidden.
        waitFor("device list", () -> text(scan, R.id.tv_scan_bind_device2).equals("B机"));
        assertEquals("一号柜", text(scan, R.id.tv_scan_bind_box));
        assertEquals("A机", text(scan, R.id.tv_scan_bind_device1));
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.tv_scan_bind_device3).getVisibility());

        // DV0001 is already bound, DV0009 does not exist and DV0003 becomes the third device, C机.
        assertEquals(scan.getString(R.string.is_have_device), scan());
        assertEquals("设备不存在", scan());
        assertEquals("绑定成功", scan());
        waitFor("third device", () -> scan.findViewById(R.id.tv_scan_bind_device3).getVisibility() == View.VISIBLE
                && text(scan, R.id.tv_scan_bind_device3).equals("C机"));
        // With three devices bound, DV0002 is refused as already bound and DV0004 is refused by
        // the three-device limit.
        assertEquals(scan.getString(R.string.is_have_device), scan());
        assertEquals("每人最多绑定三台设备，请删除一台后再绑定！", scan());

        scan.findViewById(R.id.tv_scan_bind_back).performClick();
        // With a station and devices bound, leaving needs no confirmation.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void unbindsStationAndDevices() throws Exception {
        login("13800000001");
        camera("");
        ScanBindDeviceActivity scan = start(ScanBindDeviceActivity.class);
        waitFor("device list", () -> text(scan, R.id.tv_scan_bind_device2).equals("B机"));

        scan.findViewById(R.id.tv_scan_bind_box).performClick();
        answer("确定要解绑一号柜吗？", R.id.tv_base_window_sure);
        waitFor("station unbound", () -> text(scan, R.id.tv_scan_bind_box).equals(scan.getString(R.string.no_bind)));
        assertEquals("解绑成功", lastToast());
        scan.findViewById(R.id.tv_scan_bind_back).performClick();
        // Cancelling keeps the scanner open so the devices can be unbound next.
        answer("您还没有绑定冰箱，确定要退出吗？", R.id.tv_base_window_cancel);

        scan.findViewById(R.id.tv_scan_bind_device2).performClick();
        answer("确定要解绑B机吗？", R.id.tv_base_window_sure);
        // Unbinding B机 makes the second slot INVISIBLE; unbinding A机 leaves the first slot showing
        // the no_bind text.
        waitFor("one device left", () -> scan.findViewById(R.id.tv_scan_bind_device2).getVisibility() == View.INVISIBLE);
        scan.findViewById(R.id.tv_scan_bind_device1).performClick();
        answer("确定要解绑A机吗？", R.id.tv_base_window_sure);
        waitFor("nothing bound", () -> text(scan, R.id.tv_scan_bind_device1).equals(scan.getString(R.string.no_bind)));
        // The hardware back key goes through the same leave check as the back button, and the
        // prompt now names both the fridge and the devices.
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer("您还没有绑定冰箱和设备，确定要退出吗？", R.id.tv_base_window_sure);
        assertTrue(scan.isFinishing());
    }
}
