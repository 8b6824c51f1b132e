/*
 * Runs the home screen: it shows the user's bound station and devices, a promotional banner and
 * shortcut entries, and keeps a socket connection whose text commands are parsed and rebroadcast
 * as app-wide events. initSValues starts the message, advert and device-list requests, opens the
 * socket and schedules the notification-permission check. Socket data goes from onMessageResponse,
 * which checks each frame against the stored command_token, to mHandler, which maps the one-letter
 * mark to an event code. The connection callbacks write socket_status and command_token into
 * SPUtils, which onClick and the frame parser read later. boxBean, filled by getDeviceList,
 * decides whether the reserve, buy and goods entries open.
 */
package com.norvadex.idosuser.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lihang.ShadowLayout;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.base.BaseWebviewActivity;
import com.norvadex.idosuser.activity.buy.ReserveActivity;
import com.norvadex.idosuser.activity.buy.ScanBuyActivity;
import com.norvadex.idosuser.activity.cook.CookListActivity;
import com.norvadex.idosuser.activity.device.ScanBindDeviceActivity;
import com.norvadex.idosuser.activity.goods.StationGoodsListActivity;
import com.norvadex.idosuser.activity.help.HelpListActivity;
import com.norvadex.idosuser.activity.usercenter.CouponListActivity;
import com.norvadex.idosuser.activity.usercenter.RechargeListActivity;
import com.norvadex.idosuser.activity.usercenter.UserCenterActivity;
import com.norvadex.idosuser.activity.usercenter.UserWalletActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.constact.PermissionParam;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.keepalive.SecondKeepAliveService;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.oss.MyOssUtils;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.App;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.GlideImageLoader;
import com.norvadex.idosuser.base.utils.PowerUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.main.AdvertBean;
import com.norvadex.idosuser.bean.main.MainBoxBean;
import com.norvadex.idosuser.bean.socket.DeviceCodeBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.service.SystemService;
import com.norvadex.idosuser.socket.NettyClient;
import com.norvadex.idosuser.socket.NettyListener;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import io.netty.buffer.ByteBuf;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Receives socket callbacks through NettyListener, and every debounced tap through the single
 * onClick switch keyed by view id.
 */
public class MainActivity extends BaseEvActivity implements NettyListener, View.OnClickListener {
    /**
     * Request code matched in onActivityResult; that method handles no other code.
     */
    private final int REQUEST_CODE_CAMERA = 0;
    private final String TAG = "MainActivity";
    /**
     * Message.what passed from onMessageResponse to mHandler; handleMessage ignores any other
     * value.
     */
    private final int CODE_MESSAGE = 0x0000;
    private ImageView menuImageView;//菜单
    private ImageView logoImageView;//logo
    private TextView deviceTextView;//设备
    private TextView boxTextView;
    private TextView bindDeviceTextView;//绑定
    private Banner banner;
    private LinearLayout yudingLinearLayout;
    private LinearLayout buyLinearLayout;
    private LinearLayout cookLinearLayout;
    private TextView noDeviceHintTextView;//无设备提示
    private TextView noSocketHintTextView;//无连接提示
    private ImageView bottomLogoImageView;
    private ShadowLayout buyShadowLayout;

    /**
     * Replaced on every connect(); the status callbacks check its own connection state before they
     * change anything.
     */
    private NettyClient nettyClient;
    private CommonDialogUtils dialogUtils;
    /**
     * Station and device summary from getDeviceList. It is null until the first success and is set
     * back to null on result code 800. A station_id of 0 means no station is bound, and the
     * reserve, buy and goods entries show a hint instead of opening in that case.
     */
    private MainBoxBean boxBean;

    /**
     * Banner data from getAdvert, in the same order as the banner images, so a banner position
     * indexes directly into this list.
     */
    private List<AdvertBean> advertList;
    private int isUpdateSuccess = 0;

    @Override
    protected View initSView() {
        View mView = View.inflate(getPageContext(), R.layout.activity_main, null);
        menuImageView = getViewByID(mView, R.id.img_main_menu);
        logoImageView = getViewByID(mView, R.id.img_main_logo);
        boxTextView = getViewByID(mView, R.id.tv_main_box);
        deviceTextView=getViewByID(mView, R.id.tv_main_device);
        bindDeviceTextView = getViewByID(mView, R.id.tv_main_bind_device);
        banner = getViewByID(mView, R.id.banner_main);
        yudingLinearLayout = getViewByID(mView, R.id.ll_main_yuding);
        buyLinearLayout = getViewByID(mView, R.id.ll_main_buy);
        cookLinearLayout = getViewByID(mView, R.id.ll_main_cook);
        noDeviceHintTextView = getViewByID(mView, R.id.tv_main_no_device_hint);
        noSocketHintTextView = getViewByID(mView, R.id.tv_main_no_socket_hint);
        bottomLogoImageView = getViewByID(mView, R.id.img_main_bottom_logo);
        buyShadowLayout = getViewByID(mView, R.id.ls_main_buy);

        return mView;
    }

    @Override
    protected void initSValues() {
        // The banner first shows one bundled image so it is not empty while getAdvert runs;
        // getAdvert later swaps in the remote images.
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.main_base_banner);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(list);
        banner.setBannerAnimation(Transformer.Default);
        // Pages turn every 4 * 1000 = 4000 ms.
        banner.setDelayTime(4 * 1000);
        banner.start();

        // The requests run asynchronously and none waits for another. connect() may report success
        // before getDeviceList returns, which is why the connect-success path also refreshes the
        // device list when no station is known.
        getMessage();
        getAdvert();

        connect();

        dialogUtils = new CommonDialogUtils();

        getDeviceList();

        // Logs the registration ids of each push channel for diagnosis only; nothing here stores
        // them.
        Log.i("zxk", "极光设备id===" + JPushInterface.getRegistrationID(getPageContext()) + "==小米id==" + MiPushClient.getRegId(getPageContext()));
        Log.i("zxk", "阿里设备id===" + PushServiceFactory.getCloudPushService().getDeviceId());
        Log.i("zxk", "阿里设备id===" + HuaWeiRegister.isChannelRegister + "==" + HuaWeiRegister.isChannelRegister);

        // Posting to the view's queue delays the permission check until the layout is attached, so
        // the popup from checkNotify has a window to appear over.
        cookLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                checkNotify();
            }
        });

        // Started each time this screen is created; startService on a service that is already
        // running does not create a second instance.
        startService(new Intent(getPageContext(), SecondKeepAliveService.class));

        new PowerUtils();

        if ("https://api.com.example/v1/".contains(".com")) {
            buyShadowLayout.setVisibility(View.GONE);
        } else {
            buyShadowLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initSListeners() {
        // Every view gets the same 900 ms single-click debounce, so a second tap within 900 ms of
        // the first never reaches onClick.
        ClickUtils.applySingleDebouncing(menuImageView, 900, this);
        ClickUtils.applySingleDebouncing(logoImageView, 900, this);
        ClickUtils.applySingleDebouncing(bindDeviceTextView, 900, this);
        ClickUtils.applySingleDebouncing(yudingLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(buyLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(cookLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(bottomLogoImageView, 900, this);
        ClickUtils.applySingleDebouncing(boxTextView, 900, this);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Until getAdvert succeeds, advertList is null and the banner shows the bundled
                // image, so taps in that period do nothing.
                if (advertList != null && advertList.size() > 0) {
                    // type_id 2 opens link_url in the in-app web view; type_id 3 treats link_url
                    // as a keyword that selects a screen in this app. Other types and unknown
                    // keywords are ignored.
                    switch (advertList.get(position).getType_id()) {
                        case 2:
                            Intent intent = new Intent(getPageContext(), BaseWebviewActivity.class);
                            intent.putExtra("link_url", advertList.get(position).getLink_url());
                            startActivity(intent);
                            break;
                        case 3:
                            switch (advertList.get(position).getLink_url()) {
                                case "coupon":
                                    // The coupon keyword does not open a screen directly:
                                    // getCoupon asks the server first and opens the coupon list
                                    // from its callback.
                                    getCoupon();
                                    break;
                                case "recharge":
                                    Intent intentRecharge = new Intent(getPageContext(), RechargeListActivity.class);
                                    startActivity(intentRecharge);
                                    break;
                                case "moneylist":
                                    Intent intentWallet = new Intent(getPageContext(), UserWalletActivity.class);
                                    startActivity(intentWallet);
                                    break;
                            }
                            break;
                    }



                }
            }
        });
    }

    @Override
    protected void onEventMessage(EventMessage eventMessage) {
        // 1020 asks for a fresh device list; 11003 re-registers the socket client id with the
        // server.
        switch (eventMessage.getCode()) {
            case 1020:
                getDeviceList();
                break;
            case 11003:
                // client_id is written only after a successful getSocketToken, while new_client_id
                // is written for every client_id frame from the socket. Both therefore come back
                // as the SPUtils default when the key has never been written.
                String oldClientId=SPUtils.getInstance().getString("client_id");
                String newClientId=SPUtils.getInstance().getString("new_client_id");
                // Both ids are reported before re-registration, whether or not they differ.
                errorInfoUpload(oldClientId,newClientId);
                // When the ids match, the id that was already accepted is sent again; otherwise
                // the newer id from the latest frame is registered.
                if(oldClientId.equals(newClientId)){
                    getSocketToken(oldClientId);
                }else {
                    getSocketToken(newClientId);
                }

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick leaves nothing to do.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    if (null != data) {
                        Uri uri = data.getData();
                        // The query and upload run only on API 26 and above; on older versions the
                        // picked image is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String photopath;
                            // Resolves the content Uri to a file path through the DATA column;
                            // getColumnIndexOrThrow throws if the provider does not expose that
                            // column.
                            Cursor cursor = getContentResolver().query(uri, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                photopath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                // The upload callbacks only log the image URL, video URL and
                                // progress; nothing on screen changes.
                                MyOssUtils.getInstance().upLoadImg(getPageContext(), new MyOssUtils.OssUpCallback() {
                                    @Override
                                    public void successImg(String ossUrl) {
                                        Log.i("zxk", "图片路径==" + ossUrl);
                                    }

                                    @Override
                                    public void successVideo(String url) {
                                        Log.i("zxk", "视频路径==" + url);
                                    }

                                    @Override
                                    public void inProgress(long currentSize, long totalSize) {
                                        Log.i("zxk", "总大小==" + totalSize + "==当前==" + currentSize);
                                    }
                                }, "ceshi", photopath);
                            }
                            // Closed whether or not moveToFirst found a row.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_main_menu:
                startActivity(new Intent(getPageContext(), UserCenterActivity.class));
                break;
            case R.id.img_main_logo:
                startActivity(new Intent(getPageContext(), HelpListActivity.class));
                break;
            case R.id.tv_main_bind_device:
                // The permissions in PERMISSIONS_CAMERA_READ are requested first. The scanner
                // opens only when they are granted; a denial shows a dialog that can jump to the
                // app's settings page.
                PermissionUtils.permission(PermissionParam.PERMISSIONS_CAMERA_READ).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getPageContext(), ScanBindDeviceActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.permission_camera_read), getString(R.string.base_cancel), "去设置", new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View layout) {
                                window.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View layout) {
                                window.dismiss();
                                BaseTipUtils.showHint(R.string.permission_camera_read);
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        });
                    }
                }).request();

                break;
            case R.id.ll_main_yuding:
                // Reserving needs a bound station. A null boxBean (list not loaded yet, or cleared
                // by code 800) or a station_id of 0 shows a hint instead.
                if (boxBean == null || boxBean.getStation_id() == 0) {
                    BaseTipUtils.showHint(R.string.please_bind_box);
                } else {
                    Intent intent = new Intent(getPageContext(), ReserveActivity.class);
                    intent.putExtra("station_id", boxBean.getStation_id());
                    intent.putExtra("station_name", boxBean.getStation_name());
                    intent.putExtra("station_short_name", boxBean.getStation_shortname());
                    startActivity(intent);
                }
                break;
            case R.id.ll_main_buy:

                // Unlike the bind entry, this request also sets a rationale, so when the system
                // asks for an explanation the settings dialog appears first. Its buttons only
                // dismiss it or open settings.
                PermissionUtils.permission(PermissionParam.PERMISSIONS_CAMERA_READ).rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest) {
                        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.permission_camera_read), getString(R.string.base_cancel), "去设置", new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View layout) {
                                window.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View layout) {
                                window.dismiss();
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        });
                    }
                }).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The station check comes after the grant, so the permission is requested
                        // even when no station is bound.
                        if (boxBean == null || boxBean.getStation_id() == 0) {
                            BaseTipUtils.showHint(R.string.please_bind_box);
                        } else {
                            Intent intent = new Intent(getPageContext(), ScanBuyActivity.class);
                            intent.putExtra("station_id", boxBean.getStation_id());
                            // station_name carries the short name here, the same as in the goods
                            // entry below.
                            intent.putExtra("station_name", boxBean.getStation_shortname());
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onDenied() {
                        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.permission_camera_read), getString(R.string.base_cancel), "去设置", new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View layout) {
                                window.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View layout) {
                                window.dismiss();
                                BaseTipUtils.showHint(R.string.permission_camera_read);
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        });
                    }
                }).request();
                break;
            case R.id.ll_main_cook:
                // Cooking needs a live socket. socket_status becomes 1 only after a confirmed
                // connect and goes back to 0 after a confirmed failure; the default 0 covers a
                // first run with no stored value.
                if (1 == SPUtils.getInstance().getInt("socket_status", 0)) {
                    Intent intent = new Intent(getPageContext(), CookListActivity.class);
                    // boxBean may be null here; the cook screen receives whatever was loaded last.
                    intent.putExtra("boxBean", boxBean);
                    startActivity(intent);
                } else {
                    BaseTipUtils.showHint("通讯异常，正在重连，请稍后再试");
                }

                break;
            case R.id.tv_main_box:
                if ("https://api.com.example/v1/".contains(".com")) return;
                if (boxBean == null || boxBean.getStation_id() == 0) {
                    BaseTipUtils.showHint(R.string.please_bind_box);
                } else {
                    Intent intent = new Intent(getPageContext(), StationGoodsListActivity.class);
                    // station_id is sent as a String here, while the reserve and buy screens
                    // receive the int.
                    intent.putExtra("station_id", "" + boxBean.getStation_id());
                    intent.putExtra("station_name", boxBean.getStation_shortname());
                    intent.putExtra("station_short_name", boxBean.getStation_shortname());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Each call closes the previous client and builds a new one for the same host and port. The
     * listener is attached only on the connect path, so status and message callbacks come back to
     * this activity.
     */
    private void connect() {
        if (nettyClient != null) {
            nettyClient.disconnect();
        }
        nettyClient = new NettyClient("isocket.example", 6666);
        if (!nettyClient.getConnectStatus()) {
            nettyClient.setListener(this);
            nettyClient.connect();
        } else {
            nettyClient.disconnect();
        }
    }

    @Override
    public void onMessageResponse(Object message) {
        // The frame arrives as a Netty ByteBuf. Its readable bytes are copied out and the buffer
        // is released right here, so nothing after this point may touch buf.
        ByteBuf buf = (ByteBuf) message;
        byte[] con = new byte[buf.readableBytes()];
        buf.readBytes(con);
        buf.release();//注意释放 ByteBuf
        // Decoded with the platform default charset.
        String ss = new String(con);
        Log.i(TAG, "接受内容----" + ss);

        //过滤
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A client_id frame carries a 20-character id right after the 10-character tag.
                // With the tag at index 5, start is 15 and end is 35, and the frame must be at
                // least 35 characters long. Frames that match are never parsed as commands.
                if (ss.contains("client_id:") && ss.length() >= ss.indexOf("client_id:") + 30) {
                    int start = ss.indexOf("client_id:") + 10;
                    int end = ss.indexOf("client_id:") + 30;
                    String clientId = ss.substring(start, end);
                    // new_client_id keeps the 20-character id. The 11003 event compares it with
                    // the stored client_id.
                    SPUtils.getInstance().put("new_client_id", clientId);
                    // Stores the id, the raw frame and the local time together as a diagnostic
                    // record; nothing in this class reads it back.
                    SPUtils.getInstance().put("client_id_time", clientId + "==" + ss + "==" + TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
                    // Each client_id frame triggers a registration that links the id to this user
                    // on the server.
                    getSocketToken(clientId);
                    return;
                }

                // Commands begin with '<'; a frame without one is logged and dropped.
                if (!ss.contains("<")) {
                    Log.i(TAG, "指令错误：指令中没有<号" + ss);
                    return;
                }
                //过滤多条指令，只处理第一条有效指令
                String[] str = ss.split("<");
                // The token is read once, before the loop. An 'a' command in this frame therefore
                // cannot validate a later command in the same frame, and the loop returns after
                // the first usable piece anyway.
                String cmdToken = SPUtils.getInstance().getString("command_token");
                for (int i = 0; i < str.length; i++) {
                    // Pieces without '#' are skipped, including the empty piece in front of a
                    // leading '<'. Example: "<c&tk&D1&3&10#" splits into "" and "c&tk&D1&3&10#";
                    // the second piece becomes mark c, token tk, device D1, box 3, cook time 10.
                    if (!TextUtils.isEmpty(str[i]) && str[i].contains("#")) {
                        // Only the text before the first '#' counts; anything after it, up to the
                        // next '<', is discarded.
                        String[] strings = str[i].split("#");
                        if (TextUtils.isEmpty(strings[0])) {
                            Log.i(TAG, "指令错误：用#号隔开的第一个指令为空" + ss);
                            return;
                        }
                        str[i] = strings[0];
                        String[] split = str[i].split("&");
                        if (TextUtils.isEmpty(split[0])) {
                            Log.i(TAG, "指令错误：指令第一个错误" + ss);
                            return;
                        }
                        // Every command needs a mark and at least one more field.
                        if (split.length < 2) {
                            Log.i(TAG, "指令错误：长度错误2" + ss);
                            return;
                        }
                        String strMark = split[0];
                        switch (strMark) {
                            // Mark 'a' delivers a new command token, which is stored trimmed for
                            // later frames. It carries no device data and is not rebroadcast.
                            case "a":
                                String st = split[1];
                                SPUtils.getInstance().put("command_token", st.trim());
                                return;
                        }

                        // Every other mark needs at least the mark, token and device fields.
                        if (split.length < 3) {
                            Log.i(TAG, "指令错误：长度错误3" + ss);
                            return;
                        }

                        // The token must equal the stored one exactly. After a connection failure
                        // the stored token is empty, and an empty field is rejected first, so all
                        // device commands are dropped until a new 'a' command arrives.
                        if (TextUtils.isEmpty(split[1]) || !cmdToken.equals(split[1])) {
                            Log.i(TAG, "指令错误：Token错误" + ss + "==本次存储token==" + cmdToken);
                            return;
                        }


                        // Box code and cook time are optional trailing fields; when a field is
                        // missing, the bean keeps its default for it.
                        String boxCode = split.length > 3 ? split[3] : "";
                        Log.i(TAG, "deviceId==" + split[2] + "==" + boxCode);
                        DeviceCodeBean messageBean = new DeviceCodeBean();
                        if (!TextUtils.isEmpty(split[2])) {
                            messageBean.setDevice_id(split[2]);
                        }
                        if (!TextUtils.isEmpty(boxCode)) {
                            messageBean.setDevicebox_code(split[3].trim());
                            messageBean.setBox_num(TurnsUtils.getInt(split[3].trim(), 0));
                        }
                        if (split.length > 4) {
                            messageBean.setCook_time(split[4].trim());
                        }
                        messageBean.setMark(strMark);
                        // Hands the bean to mHandler instead of posting events here. mHandler was
                        // created on the main thread, so the message is handled on a later pass of
                        // the main loop, after this frame's parsing has finished.
                        Message message1 = mHandler.obtainMessage();
                        message1.what = CODE_MESSAGE;
                        message1.obj = messageBean;
                        mHandler.sendMessage(message1);
                        return;

                    }
                }
            }
        });
    }

    /**
     * 将socket指令按标记分发为事件
     */
    Handler mHandler = new Handler() {
        // Any mark without a case, including 'a', is dropped. Event codes do not follow the letter
        // order ('b' becomes 10009, 'c' becomes 10001), so each new mark needs its own case here.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CODE_MESSAGE) {
                //处理业务逻辑
                DeviceCodeBean messageBean = (DeviceCodeBean) msg.obj;
                Log.i("MainActivity", "messageBean==" + messageBean.getDevice_id() + "==" + messageBean.getDevicebox_code() + "==" + messageBean.getCook_time() + "==" + messageBean.getBox_num() + "==" + messageBean.getMark());
                String mark = messageBean.getMark();
                switch (mark) {
                    case "b":
                        CommonUtils.sendEventMsg(10009, messageBean);
                        break;
                    case "c":
                        CommonUtils.sendEventMsg(10001, messageBean);
                        break;
                    case "d":
                        CommonUtils.sendEventMsg(10002, messageBean);
                        break;
                    case "e":
                        CommonUtils.sendEventMsg(10004, messageBean);
                        break;
                    case "f":
                        CommonUtils.sendEventMsg(10010, messageBean);
                        break;
                    case "g":
                        CommonUtils.sendEventMsg(10005, messageBean);
                        break;
                    case "h":
                        CommonUtils.sendEventMsg(10012, messageBean);
                        break;
                    case "i":
                        CommonUtils.sendEventMsg(10007, messageBean);
                        break;
                    case "j":
                        CommonUtils.sendEventMsg(10003, messageBean);
                        break;
                    case "k":
                        CommonUtils.sendEventMsg(10011, messageBean);
                        break;
                    case "l":
                        CommonUtils.sendEventMsg(10019, messageBean);
                        break;
                    case "m":
                        CommonUtils.sendEventMsg(10013, messageBean);
                        break;
                    case "n":
                        CommonUtils.sendEventMsg(10014, messageBean);
                        break;
                    case "o":
                        CommonUtils.sendEventMsg(10015, messageBean);
                        break;
                    case "p":
                        CommonUtils.sendEventMsg(10016, messageBean);
                        break;
                    case "z":
                        CommonUtils.sendEventMsg(11000, messageBean);
                        break;
                }

            }
        }
    };

    //1表示连接成功，其他表示失败
    @Override
    public void onServiceStatusConnectChanged(final int statusCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Both branches re-check the client's own status, so a callback that disagrees
                // with the client's current state changes nothing.
                if (statusCode == NettyClient.STATUS_CONNECT_SUCCESS) {
                    Log.i(TAG, "STATUS_CONNECT_SUCCESS:");

                    //连接成功
                    if (nettyClient.getConnectStatus()) {

                        Log.i(TAG, "连接成功");
                        SPUtils.getInstance().put("socket_status", 1);
                        CommonUtils.sendEventMsg(11002, null);//socket连接成功
                        noSocketHintTextView.setVisibility(View.GONE);
                        // The device list is fetched again only when no station is known yet. This
                        // covers a list request that failed, or one that returned no station.
                        if (boxBean != null) {
                            if (boxBean.getStation_id() == 0) {
                                getDeviceList();
                            }
                        } else {
                            getDeviceList();
                        }


                    }

                } else {
                    //连接失败
                    Log.i(TAG, "onServiceStatusConnectChanged:" + statusCode);
                    // A confirmed failure resets what the next session has to renew. socket_status
                    // controls the cook entry, and the emptied command_token blocks device
                    // commands until the server sends a new token.
                    if (!nettyClient.getConnectStatus()) {
                        Log.i(TAG, "连接失败");
                        noSocketHintTextView.setVisibility(View.VISIBLE);
                        SPUtils.getInstance().put("socket_status", 0);
                        SPUtils.getInstance().put("command_token", "");
                        isUpdateSuccess = 0;
                        // 11001 and 11002 let other screens follow the connection state.
                        CommonUtils.sendEventMsg(11001, null);//socket连接失败
                    }
                }

            }
        });
    }

    /**
     * Registers the socket client id for the current user. The base fields go through
     * EncryptUtils.addEncodeString, then the timestamp in seconds and the access token are added,
     * and the map is sent as JSON.
     */
    private void getSocketToken(String clientid) {
        Map<String, Object> param = new HashMap<>();
        param.put("clientid", clientid);
        param.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> fullBoxParam = EncryptUtils.addEncodeString(getPageContext(), param);
        fullBoxParam.put("tamptime", TimeUtils.getNowMills() / 1000);
        fullBoxParam.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        String json = new JSONObject(fullBoxParam).toString();
        ApiNew.getInstance().create(MainService.class).getSocketToken(EncryptUtils.getUnencryptRequest(json)).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> t) {
                SPUtils.getInstance().put("is_certification", "成功" + TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
                // client_id is saved only on success, so the 11003 check compares against the last
                // id the server accepted.
                SPUtils.getInstance().put("client_id", clientid);


            }

            @Override
            public void onFail(BasicResponse<BaseResultBean> t, int code) {
                BaseResultBean baseResultBean = t.getData();
                SPUtils.getInstance().put("is_certification", "失败" + baseResultBean.getResponsemsg() + "==" + TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
                // A rejected registration closes and rebuilds the connection through connect(); a
                // network error in onError only records the failure.
                connect();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SPUtils.getInstance().put("is_certification", "异常失败==" + TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
            }
        });
    }


    /**
     * Opens the coupon list with station_id "0" after asking the server. Both success and result
     * code 2049 open it; any other failure does nothing.
     */
    private void getCoupon() {
        Map<String, Object> param = new HashMap<>();
        param.put("station_id", 0 + "");
        param.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> fullBoxParam = EncryptUtils.addEncodeString(getPageContext(), param);
        fullBoxParam.put("tamptime", TimeUtils.getNowMills() / 1000);
        fullBoxParam.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        String json = new JSONObject(fullBoxParam).toString();
        ApiNew.getInstance().create(MainService.class).getCoupon(EncryptUtils.getUnencryptRequest(json)).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> t) {
                BaseResultBean baseResultBean = t.getData();

                Intent intent1 = new Intent(getPageContext(), CouponListActivity.class);
                intent1.putExtra("station_id", 0 + "");
                startActivity(intent1);

            }

            @Override
            public void onFail(BasicResponse<BaseResultBean> t, int code) {
                if (2049 == code) {
                    Intent intent1 = new Intent(getPageContext(), CouponListActivity.class);
                    intent1.putExtra("station_id", 0 + "");
                    startActivity(intent1);
                }
            }
        });
    }


    /**
     * Loads the user's station and devices and redraws the header. The user id is sent both as a
     * plain argument and inside the parameters built by EncryptUtils.paramEncrypt, together with a
     * timestamp in seconds.
     */
    private void getDeviceList() {
        Map<String, Object> param = new HashMap<>();
        param.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String newParam = EncryptUtils.paramEncrypt(getPageContext(), param);

        ApiNew.getInstance().create(MainService.class).getDeviceList("5", "18", UserInfoUtils.getUserID(getPageContext()), (TimeUtils.getNowMills() / 1000) + "", UserInfoUtils.getAccessToken(getPageContext()), newParam).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> t) {
                BaseResultBean baseResultBean = t.getData();

                // The response data is converted to JSON and back so that it maps onto
                // MainBoxBean.
                boxBean = GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()), MainBoxBean.class);
                bindDeviceTextView.setText(R.string.change);
                bindDeviceTextView.setTextColor(ColorUtils.getColor(R.color.white));
                bindDeviceTextView.setBackgroundResource(R.drawable.shape_main_banner_selected);
                noDeviceHintTextView.setText("");

                // isBoxId decides whether the station and device labels show. Station 0 with no
                // devices hides both and shows the bind hint. Station 0 with devices shows both,
                // with the station as 待绑定. A station with no devices shows both, with the devices
                // as 待绑定.
                boolean isBoxId = true;
                boxTextView.setVisibility(View.VISIBLE);
                if (boxBean.getStation_id() == 0) {
                    boxTextView.setText("待绑定");
                    boxTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
                    isBoxId = false;
                } else {
                    boxTextView.setText(boxBean.getStation_shortname());
                    boxTextView.setTextColor(ColorUtils.getColor(R.color.black));
                }

                deviceTextView.setVisibility(View.VISIBLE);
                if (boxBean.getDevice() != null && boxBean.getDevice().size() > 0) {
                    String str = "";
                    // Short names are joined with '/', so devices A, B and C give "A/B/C".
                    for (int i = 0; i < boxBean.getDevice().size(); i++) {
                        if (TextUtils.isEmpty(str)) {
                            str = boxBean.getDevice().get(i).getDevice_shortname();
                        } else {
                            str = str + "/" + boxBean.getDevice().get(i).getDevice_shortname();
                        }
                    }
                    deviceTextView.setText(str);
                    deviceTextView.setTextColor(ColorUtils.getColor(R.color.black));
                    // is_have_device is stored as the string "1" or "0", not as a number.
                    SPUtils.getInstance().put("is_have_device", "1");
                    isBoxId = true;
                } else {
                    SPUtils.getInstance().put("is_have_device", "0");
                    deviceTextView.setText("待绑定");
                    deviceTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
                }

                if (!isBoxId) {
                    boxTextView.setVisibility(View.GONE);
                    deviceTextView.setVisibility(View.GONE);
                }

                // Hiding the labels happens only when isBoxId is false, so this test is true
                // exactly in that case. It then undoes the "change" button styling applied at the
                // top of onSuccess.
                if (View.GONE == boxTextView.getVisibility() && View.GONE == deviceTextView.getVisibility()) {
                    noDeviceHintTextView.setText(R.string.main_no_device_hint);
                    noDeviceHintTextView.setVisibility(View.VISIBLE);
                    bindDeviceTextView.setText(R.string.bind);
                    bindDeviceTextView.setTextColor(ColorUtils.getColor(R.color.black));
                    bindDeviceTextView.setBackgroundResource(R.drawable.shape_login_phone_bg);
                } else {
                    bindDeviceTextView.setText(R.string.change);
                    noDeviceHintTextView.setVisibility(View.GONE);
                    bindDeviceTextView.setTextColor(ColorUtils.getColor(R.color.white));
                    bindDeviceTextView.setBackgroundResource(R.drawable.shape_main_banner_selected);
                    noDeviceHintTextView.setText("");
                }

            }

            @Override
            public void onFail(BasicResponse<BaseResultBean> t, int code) {
                // Code 800 clears boxBean, so the entries that need a station show their hints.
                // Any other failure code leaves the previous state on screen.
                if (800 == code) {
                    boxBean = null;
                    SPUtils.getInstance().put("is_have_device", "0");
                    noDeviceHintTextView.setText(R.string.main_no_device_hint);
                    noDeviceHintTextView.setVisibility(View.VISIBLE);
                    boxTextView.setVisibility(View.GONE);
                    deviceTextView.setVisibility(View.GONE);
                    bindDeviceTextView.setText(R.string.bind);
                    bindDeviceTextView.setTextColor(ColorUtils.getColor(R.color.black));
                    bindDeviceTextView.setBackgroundResource(R.drawable.shape_login_phone_bg);
                }
            }
        });
    }

    /**
     * Replaces the bundled banner image with the server's category 2 adverts, turning each file
     * into a URL through MyOssUtils. advertList and the image list keep the same length and order,
     * which the banner click handler relies on.
     */
    private void getAdvert() {
        Map<String, Object> param = new HashMap<>();
        param.put("category_id", "2");
        EncryptUtils.paramEncrypt(getPageContext(), param);
        ApiNew.getInstance().create(MainService.class).getAdvertList("2").subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> t) {
                BaseResultBean baseResultBean = t.getData();

                advertList = GsonUtils.fromJson(GsonUtils.toJson(baseResultBean.getResponsedata()), GsonUtils.getListType(AdvertBean.class));
                List<String> strings = new ArrayList<>();
                for (AdvertBean bean : advertList) {
                    strings.add(MyOssUtils.getInstance().getImgUrl(getPageContext(), bean.getFile()));
                }
                banner.setImageLoader(new GlideImageLoader());
                banner.setImages(strings);
                banner.start();


            }
        });
    }

    /**
     * Requests the user's messages; both callbacks are empty, so the response has no effect on
     * this screen.
     */
    private void getMessage() {
        Map<String, Object> param = new HashMap<>();
        param.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> fullBoxParam = EncryptUtils.addEncodeString(getPageContext(), param);
        fullBoxParam.put("tamptime", TimeUtils.getNowMills() / 1000);
        fullBoxParam.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        String json = new JSONObject(fullBoxParam).toString();
        ApiNew.getInstance().create(MainService.class).getMessage(EncryptUtils.getUnencryptRequest(json)).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> t) {

            }

            @Override
            public void onFail(BasicResponse<BaseResultBean> t, int code) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-play runs only while the activity is visible: it starts in onStart and stops in
        // onStop.
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    private long exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its socket stay alive. Repeats from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            moveTaskToBack(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A press more than 3000 ms after the last recorded one shows the exit hint and records the
     * time; a press within 3000 ms finishes. Example: presses at 10000 and 11500 ms; the first
     * shows the hint, and the second, 1500 ms later, finishes.
     */
    private void dialog() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - exitTime > 3000) {
            BaseTipUtils.showHint(R.string.exit_soft);
            exitTime = currentTime;
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks registration first, so an instance that is not registered is skipped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The socket lives only as long as this activity instance.
        if (nettyClient != null) {
            nettyClient.disconnect();
        }
    }


    /**
     * 设置应用角标
     *
     * @param count
     * @return 设置成功返回true，没有设置成功返回false
     */
    private int news_count = 0;

    /**
     * Posts a notification that carries count as its badge number. On API 26 and above, the
     * "badge" channel is first created with badges enabled; creating an existing channel again
     * does not duplicate it. Returns false only when the notification service is unavailable.
     */
    public boolean setNotificationBadge(int count, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("badge", "badge", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the notification opens this activity. Request code 0 with an equal intent means
        // repeated calls share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(context, "badge")
                .setContentTitle("应用角标")
                .setContentText("您有" + count + "条未读消息")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setChannelId("badge")
                .setNumber(count)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .build();

        // Looks up a declared extraNotification field and calls its setMessageCount(int) through
        // reflection. If either is missing, the exception is printed and the notification is still
        // posted with setNumber(count).
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // news_count grows by one per call, so each call posts a separate notification instead of
        // replacing the previous one.
        manager.notify(news_count++, notification);
        return true;
    }

    /**
     * The check runs only on API 24 and above, where areNotificationsEnabled exists; older
     * versions never see the prompt.
     */
    private void checkNotify() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean isOpened = manager.areNotificationsEnabled();
            if (!isOpened) {//若未开启通知权限，弹出窗口
                BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", "为了给您提供更及时的服务，请打开通知权限。", getString(R.string.base_cancel), "去设置", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow window, View layout) {
                        window.dismiss();
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow window, View layout) {
                        // The first intent targets the app's notification settings page, passing
                        // the package and uid under several extra keys. If starting it throws, the
                        // general app details page is opened instead.
                        try {
                            Intent mIntent = new Intent();
                            mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            mIntent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                            mIntent.putExtra("app_package", getPackageName());
                            mIntent.putExtra("app_uid", getApplicationInfo().uid);
                            startActivity(mIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }

                        // The popup closes after either intent has been started.
                        window.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Reports the old and new client ids, the login name, the device model and the OS version to
     * the bug-upload endpoint. Unlike the other requests, this one is not bound to the lifecycle
     * and passes null as the observer's first argument, and its result is not used.
     */
    private void errorInfoUpload(String oldClientId,String newClientId) {
        Map<String, Object> param = new HashMap<>();
        param.put("app_id", "5");
        param.put("versioncode", AppUtils.getAppVersionCode());
        param.put("phonemodel", Build.MANUFACTURER + "_" + Build.MODEL);
        param.put("systemversion", Build.VERSION.RELEASE);
        param.put("level", "5");
        // happened_at is the current time in seconds as a String, while tamptime below is added as
        // a number.
        param.put("happened_at", (TimeUtils.getNowMills() / 1000)+"");
        param.put("remarks", "");
        param.put("message", "用户："+SPUtils.getInstance().getString("login_name")+"     旧client_id:"+oldClientId+"     新client_id:"+newClientId);
        param.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> fullBoxParam = EncryptUtils.addEncodeString(getPageContext(), param);
        fullBoxParam.put("tamptime", TimeUtils.getNowMills() / 1000);
        fullBoxParam.put("access_token", UserInfoUtils.getAccessToken(App.getContext()));
        String json = new JSONObject(fullBoxParam).toString();
        ApiNew.getInstance().create(SystemService.class).uploadBug(EncryptUtils.getUnencryptRequest(json)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(null, false) {
            @Override
            public void onSuccess(BasicResponse<BaseResultBean> t) {
                BaseResultBean baseResultBean = t.getData();
            }


        });
    }
}
