/*
 * Runs a QR scanning screen that binds the signed-in user to one fridge box and up to three
 * devices, and lets them unbind either. On start it requests the current binding list, loads a
 * beep sound and embeds a CaptureFragment whose decode callback drives the flow. The c, t and sn
 * parameters of a decoded URL choose between binding a box, binding a device or rejecting the
 * code. Each outcome ends by calling sendReScan, which restarts the camera two seconds later. The
 * shared boxBean field is refreshed by getDeviceList after every successful bind or unbind, and
 * the scan checks, unbind buttons and exit prompt all read it.
 */
package com.norvadex.idosuser.activity.device;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.UrlUtils;
import com.norvadex.idosuser.bean.main.MainBoxBean;
import com.norvadex.idosuser.bean.main.MainDeviceBean;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.BindService;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫码绑定设备
 */
public class ScanBindDeviceActivity extends BaseActivity implements View.OnClickListener {
    private TextView backTextView;
    private TextView boxTextView;
    /**
     * Divider labels that getDeviceList toggles together with the device labels: line1 is paired
     * with device2 and line2 with device3.
     */
    private TextView line1TextView;
    private TextView line2TextView;
    private TextView device1TextView;
    private TextView device2TextView;
    private TextView device3TextView;
    /**
     * Camera scanner embedded in initValues; sendReScan restarts its preview through the
     * fragment's handler.
     */
    private CaptureFragment captureFragment;

    private PopupWindow popupWindow;
    /**
     * Progress dialog opened when a code is decoded, and closed on every scan path, either at once
     * or in the bind request callbacks.
     */
    private CommonDialogUtils dialogUtils;
    /**
     * Last binding list from the server. It is null before the first response and after a list
     * failure with code 800. Every check in this class treats a station_id of 0 as no box bound.
     */
    private MainBoxBean boxBean;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_scan_bind_device, null);

        backTextView = getViewByID(view, R.id.tv_scan_bind_back);
        boxTextView = getViewByID(view, R.id.tv_scan_bind_box);
        device1TextView = getViewByID(view, R.id.tv_scan_bind_device1);
        device2TextView = getViewByID(view, R.id.tv_scan_bind_device2);
        device3TextView = getViewByID(view, R.id.tv_scan_bind_device3);
        line1TextView = getViewByID(view, R.id.tv_scan_bind_line1);
        line2TextView = getViewByID(view, R.id.tv_scan_bind_line2);

        return view;
    }

    @Override
    protected void initValues() {
        // Created first because the scan callback and the bind callbacks show and dismiss it.
        dialogUtils = new CommonDialogUtils();

        // The list request starts before the scanner exists, so boxBean can still be null when the
        // first code decodes; the scan callback then binds without local checks.
        getDeviceList();

        initBeepSound();

        captureFragment = new CaptureFragment();
        // Hands the custom camera layout to the scanner fragment as arguments, so they are set
        // before the fragment is added.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        // Routes every decode result, success or failure, into analyzeCallback.
        captureFragment.setAnalyzeCallback(analyzeCallback);
    }

    @Override
    protected void initListeners() {
        // The back label is not debounced, unlike the others, so every tap reaches backDialog.
        backTextView.setOnClickListener(this);
        // Taps on the same label closer than 900 ms apart are dropped, so a quick double tap does
        // not open two unbind prompts.
        ClickUtils.applySingleDebouncing(boxTextView, 900, this);
        ClickUtils.applySingleDebouncing(device1TextView, 900, this);
        ClickUtils.applySingleDebouncing(device2TextView, 900, this);
        ClickUtils.applySingleDebouncing(device3TextView, 900, this);
    }

    @Override
    public void onClick(View view) {
        // Each unbind label opens a cancel/unbind prompt, and only the unbind button sends the
        // delete request. The box label and the first device label first check that something is
        // bound, and do nothing otherwise.
        switch (view.getId()) {
            case R.id.tv_scan_bind_back:
                backDialog();
                break;
            case R.id.tv_scan_bind_box:
                // With station_id 0 the label shows the not-bound text, so tapping it opens
                // nothing.
                if (boxBean != null && boxBean.getStation_id() != 0) {
                    BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                            "", "确定要解绑" + boxBean.getStation_shortname() + "吗？", getString(R.string.base_cancel), getString(R.string.unbind),
                            new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, View view) {
                                    popupWindow.dismiss();
                                }
                            }, new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, View view) {
                                    popupWindow.dismiss();
                                    // The prompt is dismissed before the delete request starts, so
                                    // it is gone while the request runs.
                                    delBox();
                                }
                            });
                }
                break;
            case R.id.tv_scan_bind_device1:
                if (boxBean != null && boxBean.getDevice() != null && boxBean.getDevice().size() > 0) {
                    BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                            "", "确定要解绑" + boxBean.getDevice().get(0).getDevice_shortname() + "吗？", getString(R.string.base_cancel), getString(R.string.unbind),
                            new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, View view) {
                                    popupWindow.dismiss();
                                }
                            }, new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, View view) {
                                    popupWindow.dismiss();
                                    // The serial is read from boxBean when unbind is pressed, not
                                    // when the prompt opened, so it follows any list refresh made
                                    // in between.
                                    delDevice(boxBean.getDevice().get(0).getDevice_sn());
                                }
                            });
                }
                break;
            case R.id.tv_scan_bind_device2:
                // This label is visible only when getDeviceList found at least two devices, and a
                // view that is not visible takes no taps.
                BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                        "", "确定要解绑" + boxBean.getDevice().get(1).getDevice_shortname() + "吗？", getString(R.string.base_cancel), getString(R.string.unbind),
                        new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                                delDevice(boxBean.getDevice().get(1).getDevice_sn());
                            }
                        });
                break;
            case R.id.tv_scan_bind_device3:
                // This label is shown only when the list holds at least three devices.
                BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                        "", "确定要解绑" + boxBean.getDevice().get(2).getDevice_shortname() + "吗？", getString(R.string.base_cancel), getString(R.string.unbind),
                        new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                                delDevice(boxBean.getDevice().get(2).getDevice_sn());
                            }
                        });
                break;
        }
    }

    /**
     * 绑定冰箱
     */
    private void bindBox(String sn) {
        // Only sn and user_id go into the map handed to paramEncrypt. The same values are also
        // passed as plain arguments, together with the seconds timestamp and the access token.
        Map<String, Object> map = new HashMap<>();
        map.put("sn", sn);
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), map);

        // The timestamp is whole seconds sent as text: for example, 12345678 ms becomes "12345".
        // The sign is computed over sn, user_id, aid and vcode.
        ApiNew.getInstance().create(BuyService.class).scanIceBox(sn, "5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), sign)
                .subscribeOn(Schedulers.io())//在线程中订阅
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//在主线程中显示
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        // Every callback closes the progress dialog opened by the scan callback,
                        // and every one ends with sendReScan, so scanning resumes whatever the
                        // result.
                        dialogUtils.dismissProgress();

                        // Posts event 1020 with no payload, then reloads the list so that boxBean
                        // and the labels show the new box.
                        CommonUtils.sendEventMsg(1020, null);
                        BaseTipUtils.showSuccess(data.getData().getResponsemsg());
                        getDeviceList();
                        sendReScan();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        dialogUtils.dismissProgress();

                        BaseTipUtils.showHint(response.getData().getResponsemsg());
                        sendReScan();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialogUtils.dismissProgress();

                        // The base observer's error handling still runs after the dialog is
                        // closed.
                        super.onError(e);
                        sendReScan();
                    }
                });
    }

    /**
     * 绑定设备
     */
    private void bindDevice(String sn) {
        Map<String, Object> map = new HashMap<>();
        map.put("sn", sn);
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // This request is built differently from the others. The encoded fields come first, then
        // the seconds timestamp is added as a number rather than a string, and the whole map goes
        // out as plain JSON.
        Map<String, Object> dataMap = EncryptUtils.addEncodeString(getPageContext(), map);
        dataMap.put("tamptime", TimeUtils.getNowMills() / 1000);
        dataMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // JSONObject turns the map into JSON text; the result of getUnencryptRequest on that text
        // is the only argument to addDevice.
        JSONObject jsonObj = new JSONObject(dataMap);

        ApiNew.getInstance().create(BindService.class).addDevice(EncryptUtils.getUnencryptRequest(jsonObj.toString()))
                .subscribeOn(Schedulers.io())//在线程中订阅
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//在主线程中显示
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        // Handled the same way as in bindBox: close the dialog, report, refresh on
                        // success and restart scanning in every case.
                        dialogUtils.dismissProgress();

                        CommonUtils.sendEventMsg(1020, null);
                        BaseTipUtils.showSuccess(data.getData().getResponsemsg());
                        getDeviceList();
                        sendReScan();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        dialogUtils.dismissProgress();

                        BaseTipUtils.showHint(response.getData().getResponsemsg());
                        sendReScan();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialogUtils.dismissProgress();

                        super.onError(e);
                        sendReScan();
                    }
                });
    }

    /**
     * 删除冰箱
     */
    private void delBox() {
        // station_id is sent as text both in the signed map and in the request, so an id of 12
        // becomes "12" in both.
        Map map = new HashMap<>();
        map.put("station_id", boxBean.getStation_id() + "");
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), map);

        // Reads boxBean directly, so it depends on the click handler having checked that a box is
        // bound.
        ApiNew.getInstance().create(BindService.class)
                .delBox(boxBean.getStation_id() + "", "5", "18",
                        UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "",
                        UserInfoUtils.getAccessToken(getPageContext()), sign)
                .subscribeOn(Schedulers.io())//在线程中订阅
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//在主线程中显示
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        CommonUtils.sendEventMsg(1020, null);
                        BaseTipUtils.showSuccess(data.getData().getResponsemsg());
                        getDeviceList();
                        // Restarts scanning after the refresh so that a new box can be scanned.
                        sendReScan();
                    }
                });
    }

    /**
     * 删除设备
     */
    private void delDevice(String sn) {
        Map<String, Object> map = new HashMap<>();
        map.put("sn", sn);
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), map);

        // Unlike delBox, success here only posts the event and refreshes the list; it does not
        // call sendReScan.
        ApiNew.getInstance().create(BindService.class)
                .delDevice(
                        sn, "5", "18",
                        UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "",
                        UserInfoUtils.getAccessToken(getPageContext()), sign)
                .subscribeOn(Schedulers.io())//在线程中订阅
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//在主线程中显示
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        CommonUtils.sendEventMsg(1020, null);
                        BaseTipUtils.showSuccess(data.getData().getResponsemsg());
                        getDeviceList();
                    }
                });
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // Only user_id is signed, since the request reads the whole binding list of the current
        // user.
        String sign = EncryptUtils.paramEncrypt(getPageContext(), map);

        ApiNew.getInstance().create(MainService.class).getDeviceList("5", "18", UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()), sign)
                .subscribeOn(Schedulers.io())//在线程中订阅
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//在主线程中显示
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        BaseResultBean resultBean = data.getData();

                        // Converts the untyped responsedata to a MainBoxBean by writing it to JSON
                        // and reading it back; boxBean is replaced on every success.
                        boxBean = GsonUtils.fromJson(GsonUtils.toJson(resultBean.getResponsedata()), MainBoxBean.class);
                        // A station_id of 0 shows the not-bound text in place of a station name.
                        if (boxBean.getStation_id() == 0) {
                            boxTextView.setText(R.string.no_bind);
                        } else {
                            boxTextView.setText(boxBean.getStation_shortname());
                        }

                        // When devices exist, every label after the first is hidden, and the loop
                        // then shows only the ones it fills. For example, two devices fill device1
                        // and device2 with line1 visible, while device3 and line2 stay invisible.
                        // Devices after the third are not shown.
                        if (boxBean.getDevice() != null && boxBean.getDevice().size() > 0) {
                            device2TextView.setVisibility(View.INVISIBLE);
                            device3TextView.setVisibility(View.INVISIBLE);
                            line1TextView.setVisibility(View.INVISIBLE);
                            line2TextView.setVisibility(View.INVISIBLE);

                            for (int i = 0; i < boxBean.getDevice().size(); i++) {
                                switch (i) {
                                    case 0:
                                        device1TextView.setText(boxBean.getDevice().get(i).getDevice_shortname());
                                        break;
                                    case 1:
                                        device2TextView.setText(boxBean.getDevice().get(i).getDevice_shortname());

                                        device2TextView.setVisibility(View.VISIBLE);
                                        line1TextView.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        device3TextView.setText(boxBean.getDevice().get(i).getDevice_shortname());

                                        device3TextView.setVisibility(View.VISIBLE);
                                        line2TextView.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        } else {
                            // With no devices, the extra labels and dividers become GONE rather
                            // than INVISIBLE, so they take no space in the layout.
                            device1TextView.setText(R.string.no_bind);
                            device2TextView.setVisibility(View.GONE);
                            device3TextView.setVisibility(View.GONE);
                            line1TextView.setVisibility(View.GONE);
                            line2TextView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        // Only code 800 clears boxBean and resets the labels; any other failure
                        // leaves the last list and labels as they were.
                        if (800 == code) {
                            boxBean = null;
                            boxTextView.setText(R.string.no_bind);
                            device1TextView.setText(R.string.no_bind);
                            device2TextView.setVisibility(View.INVISIBLE);
                            device3TextView.setVisibility(View.INVISIBLE);
                            line1TextView.setVisibility(View.INVISIBLE);
                            line2TextView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * Decode handler from the scanner. It logs the text, opens the progress dialog, vibrates and
     * beeps, then routes on the URL parameters. Each branch either starts a bind request, whose
     * callbacks close the dialog and restart scanning, or closes the dialog, shows a hint and
     * calls sendReScan itself.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            LogUtils.i("scanResult==" + result);

            dialogUtils.showProgress(ScanBindDeviceActivity.this, "", false);

            vibrator();
            // mediaPlayer is null when the beep failed to load in initBeepSound, and the sound is
            // then skipped.
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            // A parameter missing from the map gives null, and "2".equals(null) and
            // "3".equals(null) are both false, so a code without c ends in the error branch.
            Map<String, String> map = UrlUtils.getUrlParams(result);
            String c = map.get("c");
            String t = map.get("t");
            String sn = map.get("sn");

            // A c of "2" is a box code. It is bound only when t is also "2"; any other t shows the
            // hint that the station is not self-operated and cannot be bound.
            if ("2".equals(c)) {
                if (!"2".equals(t)) {
                    dialogUtils.dismissProgress();

                    BaseTipUtils.showHint("非自营站点，无法绑定！");
                    sendReScan();
                } else {
                    // Only one box can be bound. If one already is, the scan ends with is_have_box
                    // when the scanned serial equals station_sn, or otherwise with a hint to
                    // delete the current box first. TextUtils.equals treats two nulls as equal.
                    if (boxBean != null && boxBean.getStation_id() != 0) {
                        if (TextUtils.equals(sn, boxBean.getStation_sn())) {
                            dialogUtils.dismissProgress();

                            BaseTipUtils.showHint(R.string.is_have_box);
                            sendReScan();
                        } else {
                            dialogUtils.dismissProgress();

                            BaseTipUtils.showHint("您已绑定冰箱，请删除后重试！");
                            sendReScan();
                        }
                    } else {
                        // Binds when no box is bound, or when the list has not loaded yet.
                        bindBox(sn);
                    }
                }
            } else if ("3".equals(c)) {
                // A c of "3" is a device code. When a device list is loaded, a serial already in
                // the list gives is_have_device, and with three or more devices any other serial
                // gets the limit hint. For example, with devices A, B and C, scanning D gives the
                // limit hint and scanning B gives is_have_device.
                if (boxBean != null && boxBean.getDevice() != null) {
                    if (boxBean.getDevice().size() >= 3) {
                        boolean isBound = false;
                        // Each stored serial is compared with the scanned one; a null scanned sn
                        // makes equals return false, so it never counts as bound.
                        for (MainDeviceBean deviceBean : boxBean.getDevice()) {
                            if (deviceBean.getDevice_sn().equals(sn)) {
                                isBound = true;
                            }
                        }

                        if (isBound) {
                            dialogUtils.dismissProgress();

                            BaseTipUtils.showHint(R.string.is_have_device);
                            sendReScan();
                        } else {
                            dialogUtils.dismissProgress();

                            BaseTipUtils.showHint("每人最多绑定三台设备，请删除一台后再绑定！");
                            sendReScan();
                        }
                    } else {
                        boolean isBound = false;
                        for (MainDeviceBean deviceBean : boxBean.getDevice()) {
                            if (deviceBean.getDevice_sn().equals(sn)) {
                                isBound = true;
                            }
                        }

                        if (isBound) {
                            dialogUtils.dismissProgress();

                            BaseTipUtils.showHint(R.string.is_have_device);
                            sendReScan();
                        } else {
                            // Under three devices and with a new serial, the bind request goes
                            // out.
                            bindDevice(sn);
                        }
                    }
                } else {
                    // With no list loaded, or no device field in it, the bind request goes out
                    // without the local duplicate and limit checks.
                    bindDevice(sn);
                }
            } else {
                // Any other c value, including a missing one, is treated as an unrecognised code.
                dialogUtils.dismissProgress();

                BaseTipUtils.showHint(R.string.code_error);
                sendReScan();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed decode opened no dialog, so it only schedules the restart.
            sendReScan();
        }
    };

    /**
     * 重新开始扫描
     */
    private void sendReScan() {
        // The Handler is bound to the calling thread's looper and posts the restart two seconds
        // later, which leaves the hint time to show before the camera resumes. If the scanner's
        // handler is null the restart is skipped and scanning stays paused.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureFragment.getHandler() != null) {
                    captureFragment.getHandler().sendEmptyMessage(R.id.restart_preview);
                }
            }
        }, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void vibrator() {
        // Keeps the vibrator in the field so onDestroy can cancel it, then vibrates for 200 ms.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the same exit prompt as the back label, and returning true consumes the
        // press so the default back action does not also run. Repeats from a held key are passed
        // on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            backDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any vibration still running is stopped when the screen is destroyed, and the beep
        // player is released.
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    private void backDialog() {
        // Chooses the prompt by what is missing: nothing bound (which includes no list loaded), no
        // box, or no devices. With both a box and a device bound, the screen finishes at once. In
        // each prompt, cancel schedules sendReScan and the exit button finishes the activity.
        if (boxBean == null || (boxBean.getStation_id() == 0 && (boxBean.getDevice() == null || boxBean.getDevice().size() <= 0))) {
            BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                    "", "您还没有绑定冰箱和设备，确定要退出吗？", getString(R.string.base_cancel), getString(R.string.out),
                    new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();

                            sendReScan();
                        }
                    }, new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                            finish();
                        }
                    });
        } else if (boxBean.getStation_id() == 0) {
            // Devices are bound but no box is.
            BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                    "", "您还没有绑定冰箱，确定要退出吗？", getString(R.string.base_cancel), getString(R.string.out),
                    new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();

                            sendReScan();
                        }
                    }, new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                            finish();
                        }
                    });
        } else if (boxBean.getDevice() == null || boxBean.getDevice().size() <= 0) {
            // A box is bound, since station_id is non-zero here, but no device is.
            BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(),
                    "", "您还没有绑定设备，确定要退出吗？", getString(R.string.base_cancel), getString(R.string.out),
                    new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();

                            sendReScan();
                        }
                    }, new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                            finish();
                        }
                    });
        } else {
            // A box and at least one device are bound, so the screen closes without asking.
            finish();
        }
    }

    /**
     * Beep volume on the 0 to 1 scale of MediaPlayer.setVolume, applied to both channels.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Null while no beep is loaded; released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    private void initBeepSound() {
        // The player is built only once; later calls do nothing while one exists.
        if (mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream, which is the stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The beep is opened through a descriptor plus offset and length because the raw
            // resource lives inside the APK, not as a separate file.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare is synchronous, so start can be called at once when a code decodes.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is released and set to null, and later decode callbacks
                // then skip the beep.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
