package com.norvadex.idosuser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvadex.idosuser.AppTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.SplashActivity;
import com.norvadex.idosuser.activity.login.LoginActivity;

import org.junit.Test;

import java.time.Duration;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void splashShowsAdvertThenOpensLogin() {
        SplashActivity splash = start(SplashActivity.class);
        ImageView advert = splash.findViewById(R.id.img_splash);
        waitFor("advert image", () -> advert.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_splash_jump).getVisibility());
        advance(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
        startNext(LoginActivity.class);
    }
}
