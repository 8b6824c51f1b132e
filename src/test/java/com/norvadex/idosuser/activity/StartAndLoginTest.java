package com.norvadex.idosuser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvadex.idosuser.AppTestBase;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.BaseWebviewActivity;
import com.norvadex.idosuser.activity.base.SplashActivity;
import com.norvadex.idosuser.activity.login.GetCodeActivity;
import com.norvadex.idosuser.activity.login.LoginActivity;
import com.norvadex.idosuser.activity.usercenter.UserWalletActivity;
import com.norvadex.idosuser.utils.UserInfoUtils;

import org.junit.Test;

import java.time.Duration;

public class StartAndLoginTest extends AppTestBase {

    private static final String PHONE = "13800000002";

    @Test
    public void splashShowsAdvertThenOpensLogin() {
        SplashActivity splash = start(SplashActivity.class);
        waitFor("advert image", () -> splash.findViewById(R.id.img_splash).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_splash_jump).getVisibility());
        // After 4 s the splash must still be open and after 6 s it must be finishing, which bounds
        // the loaded advert's display time between the two.
        advance(Duration.ofSeconds(4));
        assertFalse("the loaded advert gives 5 s", splash.isFinishing());
        advance(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        startNext(LoginActivity.class);
    }

    @Test
    public void splashSkipOpensMainWithStoredLogin() throws Exception {
        login(PHONE);
        SplashActivity splash = start(SplashActivity.class);
        // With a stored login, skipping goes straight to the main screen instead of login.
        splash.findViewById(R.id.tv_splash_jump).performClick();
        assertTrue(splash.isFinishing());
        startNext(MainActivity.class);
    }

    @Test
    public void splashAdvertTapOpensWebPageOrWallet() {
        SplashActivity splash = start(SplashActivity.class);
        waitFor("advert image", () -> splash.findViewById(R.id.img_splash).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.img_splash).performClick();
        // The default first advert opens a web page of type 1 with its link.
        Intent web = startNext(BaseWebviewActivity.class).getIntent();
        assertEquals(1, web.getIntExtra("type", 0));
        assertEquals("https://www.example.com/", web.getStringExtra("link_url"));

        // Changes the first advert on the server to type 3 with the wallet link, so a fresh splash
        // loads the new values.
        JsonObject first = standIn.state().data.getAsJsonArray("adverts").get(0).getAsJsonObject();
        first.addProperty("type_id", 3);
        first.addProperty("link_url", "moneylist");
        SplashActivity again = start(SplashActivity.class);
        waitFor("advert image", () -> again.findViewById(R.id.img_splash).getVisibility() == View.VISIBLE);
        // Lets the click debounce from the earlier tap run out, so this tap is not swallowed.
        advance(Duration.ofSeconds(1));
        again.findViewById(R.id.img_splash).performClick();
        startNext(UserWalletActivity.class);

        // Without a link, a tap on the advert must leave the splash open and start nothing.
        first.remove("link_url");
        SplashActivity noLink = start(SplashActivity.class);
        waitFor("advert image", () -> noLink.findViewById(R.id.img_splash).getVisibility() == View.VISIBLE);
        advance(Duration.ofSeconds(1));
        noLink.findViewById(R.id.img_splash).performClick();
        assertFalse(noLink.isFinishing());
    }

    @Test
    public void webPageLoadsTheLinkAndItsBackRoutesByType() throws Exception {
        Intent intent = new Intent().putExtra("link_url", "https://www.example.com/").putExtra("type", 1);
        BaseWebviewActivity web = start(BaseWebviewActivity.class, intent);
        android.webkit.WebView view = web.findViewById(R.id.wv_base);
        assertEquals("https://www.example.com/", org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl());
        // A type 1 page with no stored login goes back to the login screen, and so does the back
        // key below.
        web.findViewById(R.id.tv_base_webview_back).performClick();
        assertTrue(web.isFinishing());
        startNext(LoginActivity.class);
        BaseWebviewActivity keyed = start(BaseWebviewActivity.class, intent);
        keyed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(keyed.isFinishing());
        startNext(LoginActivity.class);
        login(PHONE);
        // Without a type, and once logged in, back only closes the page, so no activity is queued.
        BaseWebviewActivity fromBanner = start(BaseWebviewActivity.class, new Intent().putExtra("link_url", "https://www.example.com/"));
        fromBanner.findViewById(R.id.tv_base_webview_back).performClick();
        assertTrue(fromBanner.isFinishing());
        assertEquals(null, next());
    }

    @Test
    public void loginChecksPhoneAndAgreementThenSendsCode() {
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_login_phone);
        View getCode = login.findViewById(R.id.tv_login_get_code);
        // The first tap has an empty phone, so only the input hint appears.
        getCode.performClick();
        assertEquals(login.getString(R.string.input_phone), lastToast());
        // A ten-digit number is refused as not a valid phone.
        phone.setText("2380000000");
        // Each attempt waits out the click debounce, or the next click would be ignored.
        advance(Duration.ofSeconds(1));
        getCode.performClick();
        assertEquals(login.getString(R.string.input_true_phone), lastToast());
        // A valid phone with the agreement unchecked is still stopped, now by the agreement hint.
        phone.setText(PHONE);
        advance(Duration.ofSeconds(1));
        getCode.performClick();
        assertEquals(login.getString(R.string.select_agreement), lastToast());
        ((CheckBox) login.findViewById(R.id.cb_login_agreement)).setChecked(true);
        advance(Duration.ofSeconds(1));
        getCode.performClick();
        waitFor("code sent", () -> "发送成功".equals(lastToast()));
        GetCodeActivity getCodeActivity = startNext(GetCodeActivity.class);
        assertEquals(PHONE, getCodeActivity.getIntent().getStringExtra("phone"));
        // The server recorded a four-digit code for the phone, the one the code screen expects.
        assertEquals(4, standIn.lastSmsCode(PHONE).length());

        login.findViewById(R.id.tv_login_agreement).performClick();
        assertTrue(startNext(BaseWebviewActivity.class).getIntent().getStringExtra("link_url").contains("privacyagreement"));
    }

    @Test
    public void codeLogsInAndOpensMain() throws Exception {
        // Asks the server for a code directly, so the code screen can start without going through
        // the login screen.
        post("smscode/sendlogincode", "{\"aid\":\"5\",\"username\":\"" + PHONE + "\"}");
        GetCodeActivity getCode = startGetCode();
        assertEquals("验证码已发送至  " + PHONE, text(getCode, R.id.tv_get_code_hint));
        String code = standIn.lastSmsCode(PHONE);
        // Types a code sure to differ from the real one: if the real code is "0000" it types
        // "1111", otherwise "0000".
        keys(getCode, code.equals("0000") ? "1111" : "0000");
        getCode.findViewById(R.id.tv_get_code_sure).performClick();
        waitFor("refusal", () -> "验证码错误".equals(lastToast()));
        // After the refusal the first digit box is cleared and the user stays logged out.
        assertEquals("", text(getCode, R.id.tv_get_code1));
        assertFalse(UserInfoUtils.isLogin(getCode));

        keys(getCode, code);
        // Waits out the debounce from the first confirm, or this second tap would be dropped.
        advance(Duration.ofSeconds(1));
        getCode.findViewById(R.id.tv_get_code_sure).performClick();
        waitFor("login", () -> UserInfoUtils.isLogin(getCode));
        assertEquals("1002", UserInfoUtils.getUserID(getCode));
        startNext(MainActivity.class);
    }

    @Test
    public void codeCanBeSentAgainAfterTheCountdown() throws Exception {
        GetCodeActivity getCode = startGetCode();
        TextView again = getCode.findViewById(R.id.tv_get_code_again);
        // The resend link stays hidden at 30 s and shows by 61 s, so the countdown ends in
        // between.
        advance(Duration.ofSeconds(30));
        assertEquals(View.GONE, again.getVisibility());
        advance(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        waitFor("code sent", () -> "发送成功".equals(lastToast()));
        assertEquals(4, standIn.lastSmsCode(PHONE).length());
        // Resending hides the link again, as a new countdown begins.
        advance(Duration.ofSeconds(2));
        assertEquals(View.GONE, again.getVisibility());
    }

    private GetCodeActivity startGetCode() {
        Intent intent = new Intent().putExtra("type", "1").putExtra("phone", PHONE);
        return start(GetCodeActivity.class, intent);
    }
}
