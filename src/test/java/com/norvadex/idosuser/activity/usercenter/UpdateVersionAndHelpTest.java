/*
 * Exercises the version-check screen and the help screens against standIn's state. checkVersion()
 * is the shared start for both update tests: it logs in, opens UpdateVersionActivity with type 1
 * and settles, so callers see the outcome of the check. With no "versions" entry the check reports
 * that the app is current. With one, confirming downloads the package, fills the progress bar and
 * fires an install intent. A bean naming a package that is not served ends in a failed download.
 * The help test lists two topics, then opens a video topic whose poster frame cannot be read, and
 * then an image topic.
 */
package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.SPUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.UpdateVersionActivity;
import com.norvadex.idosuser.activity.help.HelpDetailActivity;
import com.norvadex.idosuser.activity.help.HelpListActivity;
import com.norvadex.idosuser.base.Bean.CheckVersionBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class UpdateVersionAndHelpTest extends UserCenterTestBase {

    private UpdateVersionActivity checkVersion() throws Exception {
        login("13800000001");
        UpdateVersionActivity update = start(UpdateVersionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateVersionActivity.class).putExtra("type", 1));
        // The current-version label is asserted before settle(), so it is filled in before the
        // check request is answered; settle() then waits for the progress dialog to close.
        assertEquals("当前版本：1.1.8", text(update, R.id.tv_check_version_version));
        settle();
        return update;
    }

    @Test
    public void theNewestVersionSaysSo() throws Exception {
        // The removal holds the state object's monitor, as the wallet test does when adding
        // records; without "versions" the check has nothing newer to offer.
        synchronized (standIn.state()) {
            standIn.state().data.remove("versions");
        }
        checkVersion();
        assertEquals("当前已是最新版本", lastToast());
        // When nothing newer exists, the is_update flag is stored in SPUtils as the string "0".
        assertEquals("0", SPUtils.getInstance().getString("is_update"));
    }

    @Test
    public void aNewerVersionDownloadsWithProgressThenInstalls() throws Exception {
        UpdateVersionActivity update = checkVersion();
        assertEquals("修复已知问题", text(update, R.id.tv_check_version_content));
        assertEquals(View.VISIBLE, update.findViewById(R.id.tv_check_version_back).getVisibility());
        tap(update, R.id.tv_check_version_sure);
        // The test takes the confirm button switching to the install label as the sign that the
        // download finished; the progress bar must then read 100.
        waitFor("download", () -> "安装".equals(text(update, R.id.tv_check_version_sure)));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb_check_version)).getProgress());
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file named by the install intent's data must match the served package
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/idosuser_1.1.9.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // A second tap after the download starts the install again with the same uri instead of
        // downloading anew.
        tap(update, R.id.tv_check_version_sure);
        assertEquals(install.getData(), next().getData());

        CheckVersionBean missing = new CheckVersionBean();
        missing.setVersioncode(20);
        missing.setVersionshow("1.2.0");
        missing.setApppackage("idosuser_1.2.0.apk");
        // The hand-built bean is passed as the checkVersionBean extra instead of type 1; its
        // package file is not among the served ones, so the download fails.
        UpdateVersionActivity forced = start(UpdateVersionActivity.class, new Intent().putExtra("checkVersionBean", missing));
        // After the failure the confirm button is visible again with its first label and the
        // progress bar is hidden, so the user can retry.
        waitFor("download failed", () -> forced.findViewById(R.id.tv_check_version_sure).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.pb_check_version).getVisibility());
        assertEquals("立即更新", text(forced, R.id.tv_check_version_sure));
    }

    @Test
    public void helpListsTopicsAndTheFooterThenPlaysAVideoOrShowsAnImage() throws Exception {
        login("13800000001");
        HelpListActivity help = start(HelpListActivity.class);
        waitFor("topics", () -> rows(help, R.id.lv_help_list_list) == 2);
        assertEquals("客服电话：400-000-0000", text(help, R.id.et_help_list_bottom_text));
        ListView list = help.findViewById(R.id.lv_help_list_list);
        View first = row(help, R.id.lv_help_list_list, 0);
        assertEquals("如何烹饪", text(first, R.id.tv_item_help_list_title));

        // The poster frame of a video that cannot be read is left out, with no crash.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(standIn.fileBase() + "help_cook.mp4", new HashMap<>()),
                new RuntimeException("unreadable"));
        // The failure registered above is keyed on the exact data source the player will use, the
        // file base plus the video name with empty headers; any other key would leave frame
        // extraction working.
        list.performItemClick(first, 0, 0);
        HelpDetailActivity video = start(HelpDetailActivity.class, next());
        // Real time passes before idle(), so work finishing off the main thread has posted its
        // result; an empty appbugs list then shows the failure was absorbed.
        Thread.sleep(1500);
        idle();
        assertEquals(0, stored("appbugs").size());
        JzvdStd player = video.findViewById(R.id.jz_help_detail);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.img_help_detail).getVisibility());
        // The player is pointed at the video's url and left preparing, not playing.
        assertEquals(standIn.fileBase() + "help_cook.mp4", player.jzDataSource.getCurrentUrl().toString());
        assertEquals(Jzvd.STATE_PREPARING, player.state);

        // The second topic carries an image, so the image view shows and the player is gone.
        list.performItemClick(row(help, R.id.lv_help_list_list, 1), 1, 1);
        HelpDetailActivity image = start(HelpDetailActivity.class, next());
        assertEquals("如何领餐", text(image, R.id.tv_help_detail_title));
        assertEquals(View.VISIBLE, image.findViewById(R.id.img_help_detail).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.jz_help_detail).getVisibility());
    }
}
