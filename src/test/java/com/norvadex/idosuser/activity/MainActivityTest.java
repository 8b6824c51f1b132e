package com.norvadex.idosuser.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.norvadex.idosuser.AppTestBase;
import com.norvadex.idosuser.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsBoundStationAndDevicesAndRegistersSocket() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        TextView box = main.findViewById(R.id.tv_main_box);
        TextView device = main.findViewById(R.id.tv_main_device);
        waitFor("device list", () -> box.getVisibility() == View.VISIBLE && device.getText().toString().contains("/"));
        waitFor("command token", () -> !SPUtils.getInstance().getString("command_token").isEmpty());
        assertEquals(1, SPUtils.getInstance().getInt("socket_status"));
    }
}
