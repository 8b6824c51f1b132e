/*
 * Drives one reserved box of a cooking device through opening its door, starting the cooking and
 * giving it up. The reservation bean, the device bean and a starting status come from the
 * launching intent. Taps and the back key send requests built through EncryptUtils to CookService.
 * When the door, cook or cancel request succeeds, an 11-second wait starts; a matching device
 * event delivered to onEventMessage cancels it, and otherwise a timeout dialog closes the page.
 * The cookType field carries the box state between setup, events and the cook button, while two
 * CountDownTimers and tempPopupWindow are shared so handlers can stop countdowns and keep timeout
 * dialogs from stacking.
 */
package com.norvadex.idosuser.activity.cook;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.cook.CookingInfoBean;
import com.norvadex.idosuser.bean.cook.ReserveDeviceBean;
import com.norvadex.idosuser.bean.main.MainDeviceBean;
import com.norvadex.idosuser.bean.socket.DeviceCodeBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.CookService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

/**
 * The page state lives in cookType: 2 while the door still has to be opened within the countdown,
 * 3 after it is reported open, and 4 after it is reported closed. Taps and dialogs read it at the
 * moment they run.
 */
public class CookingActivity extends BaseEvActivity implements View.OnClickListener {

    private TextView backTextView, openTextView, cookTextView, timeTextView, noSocketHintTextView, noSocketBackTextView, goodsNameTextView;
    private ImageView hintImageView, noSocketBgImageView;
    private RelativeLayout numRelativeLayout, noSocketRelativeLayout;
    private CommonDialogUtils dialogUtils;//自定义的进度条动画
    /**
     * openDoorDownTimer counts down the seconds left to open the door and shows them in
     * timeTextView. codeCountDownTimer waits for the device to answer after a request succeeds.
     * Each is cancelled before it is replaced, so at most one of each runs.
     */
    private CountDownTimer openDoorDownTimer, codeCountDownTimer;
    /**
     * status_id is read once from the intent and defaults to 0.
     */
    private int cookType, status_id;
    /**
     * Holds the popup stored by the timeout paths or by backDialog. While it is non-null, new
     * open-door timeout dialogs are blocked. Device-error and power-failure events dismiss it
     * before showing their own hint.
     */
    private PopupWindow tempPopupWindow;
    /**
     * 11 seconds, in milliseconds, that the device has to report back after a request succeeds
     * before the operation-timeout dialog appears.
     */
    private int codeTimeout = 1000 * 11;
    private ReserveDeviceBean reserveDeviceBean;//预约信息
    private MainDeviceBean mainDeviceBean;
    private boolean isShowOpenDoorTimeOutWindow = false;
    private int codeTimeoutType;//超时类型 0开门1烹饪2取消

    @Override
    protected View initSView() {
        View inflate = View.inflate(getPageContext(), R.layout.activity_cooking, null);
        backTextView = getViewByID(inflate, R.id.tv_cooking_back);
        openTextView = getViewByID(inflate, R.id.tv_cooking_open);
        cookTextView = getViewByID(inflate, R.id.tv_cooking_cook);
        hintImageView = getViewByID(inflate, R.id.img_cooking_hint);
        timeTextView = getViewByID(inflate, R.id.tv_cooking_time);
        numRelativeLayout = getViewByID(inflate, R.id.rl_cooking_bg);
        noSocketRelativeLayout = getViewByID(inflate, R.id.rl_no_socket);
        noSocketHintTextView = getViewByID(inflate, R.id.tv_no_socket_hint);
        noSocketBackTextView = getViewByID(inflate, R.id.tv_no_socket_back);
        noSocketBgImageView = getViewByID(inflate, R.id.img_no_socket_bg);
        goodsNameTextView = getViewByID(inflate, R.id.tv_cooking_goods_name);
        return inflate;
    }

    @Override
    protected void initSValues() {
        // cookType is set to 3 before status_id is read, so a status other than 2, 3 or 4, or the
        // expired-deadline return below, leaves the page in the door-open state.
        cookType = 3;
        status_id = getIntent().getIntExtra("status_id", 0);
        // reserveDeviceBean is used at once below, so the intent must carry device_bean.
        // mainDeviceBean is read later by the requests and by event matching.
        reserveDeviceBean = (ReserveDeviceBean) getIntent().getSerializableExtra("device_bean");
        mainDeviceBean = (MainDeviceBean) getIntent().getSerializableExtra("main_device_bean");
        goodsNameTextView.setText(reserveDeviceBean.getGoods_name());
        GlideImageUtils.loadImage(reserveDeviceBean.getImg_guidance(), hintImageView);
        // The box code is turned into an int with 0 as the fallback. Only 1 to 8 pick a numbered
        // background; any other value, including the fallback, keeps the layout's own background.
        switch (TurnsUtils.getInt(reserveDeviceBean.getDevicebox_code(), 0)) {//01,02,03,04,05,06,07,08
            case 1:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_01);
                break;
            case 2:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_02);
                break;
            case 3:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_03);
                break;
            case 4:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_04);
                break;
            case 5:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_05);
                break;
            case 6:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_06);
                break;
            case 7:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_07);
                break;
            case 8:
                numRelativeLayout.setBackgroundResource(R.drawable.cooking_08);
                break;
        }
        dialogUtils = new CommonDialogUtils();
        // Status 2 means the door must still be opened before ordered_timeout_at, 3 means the door
        // is already open, and 4 means it is closed.
        switch (status_id) {
            case 2:
                //判断时间
                long ordered_timeout_at = reserveDeviceBean.getOrdered_timeout_at();
                // The deadline is compared with the current time in whole seconds. For a deadline
                // of 1060 and a current time of 1000, the countdown starts with 60 seconds. A
                // deadline at or before now shows the timeout hint instead.
                long nowMills = TimeUtils.getNowMills() / 1000;
                if (ordered_timeout_at <= nowMills) {
                    // The hint is posted 100 ms later and the method returns, so the countdown and
                    // the button setup below are skipped and cookType stays 3. Confirming the hint
                    // closes the page.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "提示", "开门超时，请重新选择餐品后操作", new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, View v) {
                                    popupWindow.dismiss();
                                    finish();
                                }
                            });
                        }
                    }, 100);
                    return;
                }
                // Passes the remaining seconds; startOpenDoorTimer turns them into milliseconds.
                startOpenDoorTimer(reserveDeviceBean.getOrdered_timeout_at() - nowMills);
                timeTextView.setVisibility(View.VISIBLE);
                openTextView.setBackgroundResource(R.drawable.shape_main_banner_selected);
                openTextView.setEnabled(true);
                openTextView.setText(R.string.open_door_again);

                // In this state the cook button only shows a hint until a door event moves the
                // page on.
                cookType = 2;
                break;
            // The door is already open, so the open button is greyed and disabled, and cooking
            // first checks the box through getCookingInfo.
            case 3:
                openTextView.setBackgroundResource(R.drawable.shape_gray_round_30);
                openTextView.setEnabled(false);
                openTextView.setText(R.string.door_is_open);
                cookType = 3;
                break;
            // The door is closed: it can be opened again, and confirming cook calls startCook
            // directly.
            case 4:
                openTextView.setBackgroundResource(R.drawable.shape_main_banner_selected);
                openTextView.setEnabled(true);
                openTextView.setText(R.string.open_door_again);
                cookType = 4;
                break;
        }

    }

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        // The open and cook buttons ignore repeat taps within 900 ms, so one tap sends one
        // request. The back buttons respond to every tap.
        ClickUtils.applySingleDebouncing(openTextView, 900, this);
        ClickUtils.applySingleDebouncing(cookTextView, 900, this);
        noSocketBackTextView.setOnClickListener(this);

    }

    @Override
    protected void onEventMessage(EventMessage eventMessage) {
        // The payload is cast once for every code. 11000 returns early when it is null, and 10011,
        // 11001 and 11002 do not read it.
        DeviceCodeBean deviceCodeBean = (DeviceCodeBean) eventMessage.getData();
        switch (eventMessage.getCode()) {
            case 11000://设备异常
                // Events are matched on the device serial (getDevice_sn) and the box code. Events
                // for other devices or boxes, and the pages' own 11000 sent with no data, are
                // ignored.
                if (deviceCodeBean == null || !deviceCodeBean.getDevice_id().equals(mainDeviceBean.getDevice_sn()) || !deviceCodeBean.getDevicebox_code().equals(reserveDeviceBean.getDevicebox_code())) {
                    return;
                }
                // A device error stops both countdowns, the progress dialog and any stored hint
                // popup before the error dialog, so no timeout dialog can appear on top of it.
                if (codeCountDownTimer != null) {
                    codeCountDownTimer.cancel();
                    codeCountDownTimer = null;
                }
                if (openDoorDownTimer != null) {
                    openDoorDownTimer.cancel();
                    openDoorDownTimer = null;
                }
                dialogUtils.dismissProgress();
                if (tempPopupWindow != null) {
                    tempPopupWindow.dismiss();
                }
                BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.device_error_hint), new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View v) {
                        popupWindow.dismiss();
                        // After the error is acknowledged, a progress dialog shows for 3 seconds.
                        // Then 11000 is broadcast with no data and the page closes; the timer's
                        // ticks do nothing.
                        dialogUtils.showProgress(CookingActivity.this, "", false);
                        new CountDownTimer(3000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                dialogUtils.dismissProgress();
                                CommonUtils.sendEventMsg(11000, null);
                                finish();
                            }
                        }.start();
                    }
                });
                break;

            case 10001://开门成功
                // Door reported open: both countdowns stop, the remaining-time label is hidden and
                // cookType becomes 3, so a later cook confirm goes through getCookingInfo.
                if (deviceCodeBean.getDevice_id().equals(mainDeviceBean.getDevice_sn())&&deviceCodeBean.getDevicebox_code().equals(reserveDeviceBean.getDevicebox_code())) {
                    if (codeCountDownTimer != null) {
                        codeCountDownTimer.cancel();
                        codeCountDownTimer = null;
                    }
                    if (openDoorDownTimer != null) {
                        openDoorDownTimer.cancel();
                        openDoorDownTimer = null;
                    }
                    dialogUtils.dismissProgress();
                    BaseTipUtils.showSuccess("开门成功");
                    timeTextView.setVisibility(View.GONE);
                    cookType = 3;
                    openTextView.setBackgroundResource(R.drawable.shape_gray_round_30);
                    openTextView.setEnabled(false);
                    openTextView.setText(R.string.door_is_open);
                }
                break;
            case 10002://关门成功
                // Door reported closed: cookType 4 lets the cook confirm call startCook at once,
                // and the open button is enabled to open the door again.
                if (deviceCodeBean.getDevice_id().equals(mainDeviceBean.getDevice_sn())&&ArithmeticUtils.isEqual(deviceCodeBean.getDevicebox_code(),reserveDeviceBean.getDevicebox_code())) {
                    if (codeCountDownTimer != null) {
                        codeCountDownTimer.cancel();
                    }
                    if (openDoorDownTimer != null) {
                        openDoorDownTimer.cancel();
                        openDoorDownTimer = null;
                    }
                    cookType = 4;
                    BaseTipUtils.showSuccess("关门成功");
                    openTextView.setBackgroundResource(R.drawable.shape_main_banner_selected);
                    openTextView.setEnabled(true);
                    openTextView.setText(R.string.open_door_again);
                }
                break;
            case 10003://关闭选择仓位界面并退出
                // Closes the device chooser and this page; cancelling the countdowns is left to
                // onDestroy.
                if (deviceCodeBean.getDevice_id().equals(mainDeviceBean.getDevice_sn())&&deviceCodeBean.getDevicebox_code().equals(reserveDeviceBean.getDevicebox_code())) {
                    dialogUtils.dismissProgress();
                    ActivityUtils.finishActivity(CookChooseDeviceActivity.class);
                    finish();
                }
                break;
            case 10004:
            case 10010:
            case 10016://返回烹饪列表
                // finishToActivity with false finishes the activities above CookListActivity but
                // keeps it, and this page's own finish follows.
                if (deviceCodeBean.getDevice_id().equals(mainDeviceBean.getDevice_sn())&&deviceCodeBean.getDevicebox_code().equals(reserveDeviceBean.getDevicebox_code())) {
                    if (codeCountDownTimer != null) {
                        codeCountDownTimer.cancel();
                    }
                    if (openDoorDownTimer != null) {
                        openDoorDownTimer.cancel();
                        openDoorDownTimer = null;
                    }
                    dialogUtils.dismissProgress();
                    ActivityUtils.finishToActivity(CookListActivity.class, false);
                    finish();
                }
                break;
            case 10011://开门超时
                // Unlike the other device codes, 10011 is not matched against this device or box,
                // so any 10011 stops the open-door countdown here.
                if (openDoorDownTimer != null) {
                    openDoorDownTimer.cancel();
                    openDoorDownTimer = null;
                }
                // Only one timeout dialog is allowed. tempPopupWindow is also assigned by
                // backDialog and is reset to null only when that dialog is cancelled, so while any
                // other of these dialogs stands, this returns before the label is zeroed or 11003
                // is sent.
                if (tempPopupWindow != null) {
                    return;
                }
                // Confirming this dialog only closes the page. Unlike the code-timeout dialog, it
                // broadcasts nothing on confirm.
                timeTextView.setText("00:00");
                Log.i("CookingActivity", "finfish111==");
                CommonUtils.sendEventMsg(11003, null);
                tempPopupWindow = BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "提示", "开门超时，请重新选择餐品后操作", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View v) {
                        popupWindow.dismiss();
                        finish();
                    }
                });
                break;
            case 10013:
            case 10014:
            case 10015:
            case 10019://提示设备断电
                // The power-failure codes share one path. After device and box match, everything
                // pending is stopped as for 11000. Confirming the hint broadcasts 11000 with no
                // data and closes the page without the 3-second wait.
                if (!deviceCodeBean.getDevice_id().equals(mainDeviceBean.getDevice_sn())||(!deviceCodeBean.getDevicebox_code().equals(reserveDeviceBean.getDevicebox_code()))) {
                    return;
                }
                if (codeCountDownTimer != null) {
                    codeCountDownTimer.cancel();
                    codeCountDownTimer = null;
                }
                if (openDoorDownTimer != null) {
                    openDoorDownTimer.cancel();
                    openDoorDownTimer = null;
                }
                dialogUtils.dismissProgress();
                if (tempPopupWindow != null) {
                    tempPopupWindow.dismiss();
                }
                BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.device_duandian_hint), new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View v) {
                        popupWindow.dismiss();
                        CommonUtils.sendEventMsg(11000, null);
                        finish();
                    }
                });
                break;
            case 11001://断线重连显示失败界面
                // A failed reconnection stops both countdowns and covers the page with the
                // no-socket overlay.
                if (codeCountDownTimer != null) {
                    codeCountDownTimer.cancel();
                    codeCountDownTimer = null;
                }
                if (openDoorDownTimer != null) {
                    openDoorDownTimer.cancel();
                    openDoorDownTimer = null;
                }
                // The screenshot is taken only while the overlay is hidden, so a repeated failure
                // keeps the blurred page behind it rather than blurring the overlay itself.
                // BlurTransformation gets radius 25 and sampling 7.
                if (noSocketRelativeLayout.getVisibility() == View.GONE) {
                    Bitmap bitmap = ScreenUtils.screenShot(this, false);
                    Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 7))).into(noSocketBgImageView);
                }
                noSocketHintTextView.setText(R.string.socket_reconnect_fail);
                noSocketRelativeLayout.setVisibility(View.VISIBLE);
                noSocketHintTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.base_load_fail, 0, 0);
                break;
            case 11002://断线重连成功
                // A successful reconnection only swaps the overlay's message and icon. The overlay
                // stays visible and stopped countdowns are not restarted, so the user leaves
                // through its back button or the back key.
                noSocketHintTextView.setText(R.string.socket_reconnect_success);
                noSocketHintTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.base_load_success, 0, 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cooking_back://返回
                backDialog();
                break;
            case R.id.tv_cooking_open://开门
                openDoor();
                break;
            case R.id.tv_cooking_cook://立即烹饪
                // With cookType 2 the door has not been opened yet, so only a hint is shown.
                if (2 == cookType) {
                    BaseTipUtils.showHint("请放入要烹饪的菜品");
                } else if (3 == cookType) {
                    showSureCookWindow(cookType);
                } else if (4 == cookType) {
                    showSureCookWindow(cookType);
                }
                break;
            case R.id.tv_no_socket_back://返回
                // Leaving from the overlay closes the device chooser and the cooking list as well
                // as this page.
                ActivityUtils.finishActivity(CookChooseDeviceActivity.class);
                ActivityUtils.finishActivity(CookListActivity.class);
                finish();
                break;
        }
    }

    /**
     * The confirm button reads the cookType field when tapped rather than the type argument, so a
     * door event that arrives while the dialog is open changes what confirm does.
     */
    private void showSureCookWindow(int type) {
        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.sure_cook_hint), "取消", "立即烹饪", new PBBaseWindowListener() {
            @Override
            public void onClick(PopupWindow popupWindow, View v) {
                popupWindow.dismiss();
            }
        }, new PBBaseWindowListener() {
            @Override
            public void onClick(PopupWindow popupWindow, View v) {
                // State 3 asks the server for the box status first, state 4 starts cooking
                // directly, and any other state only closes the dialog.
                if (3 == cookType) {
                    getCookingInfo();
                } else if (4 == cookType) {
                    startCook();
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 开门
     */
    private void openDoor() {
        // The progress dialog stays up after success until the following device event or the
        // 11-second code timeout dismisses it. Failure and error dismiss it at once.
        dialogUtils.showProgress(this, "", false);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("devicebox_code", reserveDeviceBean.getDevicebox_code());
        paramsMap.put("device_id", mainDeviceBean.getDevice_id() + "");
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // Only the three parameters above pass through EncryptUtils.addEncodeString. tamptime, the
        // current time in seconds, and access_token are put into the returned map afterwards, and
        // the whole map is sent as JSON through getUnencryptRequest.
        Map<String, Object> map = EncryptUtils.addEncodeString(getPageContext(), paramsMap);
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class).cookOpenDoor(EncryptUtils.getUnencryptRequest(new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(CookingActivity.this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseBean = response.getData();
                        // Value 0 marks an open-door wait. The wait started next also cancels the
                        // open-door countdown.
                        codeTimeoutType = 0;
                        startCodeTimeOutDownTime();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int responseCode) {
                        super.onFail(response, responseCode);
                        dialogUtils.dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialogUtils.dismissProgress();
                    }
                });
    }

    /***
     * 开始烹饪
     */
    private void startCook() {
        dialogUtils.showProgress(this, "", false);
        Map<String, Object> paramsMap = new HashMap<>();
        // Same request layout as openDoor, with the reservation's cooking rule id added as text.
        paramsMap.put("devicebox_code", reserveDeviceBean.getDevicebox_code());
        paramsMap.put("cookingrule_id", reserveDeviceBean.getGoodscookingrule_id() + "");
        paramsMap.put("device_id", mainDeviceBean.getDevice_id() + "");
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> map = EncryptUtils.addEncodeString(getPageContext(), paramsMap);
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class).startCook(EncryptUtils.getUnencryptRequest(new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(CookingActivity.this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseBean = response.getData();
                        // Value 1 marks a cook wait; a matching 10004, 10010 or 10016 event then
                        // returns to the cooking list.
                        codeTimeoutType = 1;
                        startCodeTimeOutDownTime();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int responseCode) {
                        super.onFail(response, responseCode);
                        dialogUtils.dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialogUtils.dismissProgress();
                    }
                });
    }

    /**
     * Both timers are cancelled first, so a successful request freezes the open-door label at its
     * last value and only the 11-second wait remains.
     */
    private void startCodeTimeOutDownTime() {
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
            codeCountDownTimer = null;
        }
        if (openDoorDownTimer != null) {
            openDoorDownTimer.cancel();
            openDoorDownTimer = null;
        }
        codeCountDownTimer = new CountDownTimer(codeTimeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // No matching event came within 11 seconds: the progress is dismissed and 11003 is
                // broadcast. The stored hint blocks later open-door timeout dialogs, and
                // confirming it broadcasts 10011 and closes the page.
                dialogUtils.dismissProgress();
                CommonUtils.sendEventMsg(11003, null);
                tempPopupWindow = BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", "操作超时，请在烹饪列表中检查仓位状态后重试？", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View v) {
                        popupWindow.dismiss();
                        CommonUtils.sendEventMsg(10011, null);
                        finish();
                    }
                });

            }
        };
        codeCountDownTimer.start();
    }

    /***
     * 开门超时
     *
     * @param time
     */
    private void startOpenDoorTimer(long time) {
        // A new countdown always replaces the old one.
        if (openDoorDownTimer != null) {
            openDoorDownTimer.cancel();
            openDoorDownTimer = null;
        }
        // The remaining seconds live in a one-element array so the anonymous timer can decrement
        // them, and the label follows this counter rather than millisUntilFinished. For time 60,
        // the ticks show getTimeStr(60), then 59, and so on.
        final long[] tempTime = {time};
        openDoorDownTimer = new CountDownTimer(tempTime[0] * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeTextView.setText(CommonUtils.getTimeStr(tempTime[0]) + "");
                Log.i("CookingActivity", "finfish==" + CommonUtils.getTimeStr(tempTime[0]));
                tempTime[0] -= 1;
            }

            @Override
            public void onFinish() {

                timeTextView.setText("00:00");
                Log.i("CookingActivity", "finfish111==");
                // Unlike the 10011 path, 11003 is broadcast before tempPopupWindow is checked, so
                // it goes out even when another dialog blocks this one.
                CommonUtils.sendEventMsg(11003, null);
                if (tempPopupWindow != null) {
                    return;
                }
                tempPopupWindow = BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "提示", "开门超时，请重新选择餐品后操作", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View v) {
                        popupWindow.dismiss();
                        finish();
                    }
                });
            }
        };
        openDoorDownTimer.start();
    }

    /**
     * 是否退货
     */
    private void isReturnGoods(String isReturn) {
        // Sends the return choice with the reservation's operation serial. On success 10011 is
        // broadcast and the page closes. No progress dialog is shown, and failures are handled by
        // DefaultObserver alone.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("is_return", isReturn);
        paramsMap.put("operation_sn", reserveDeviceBean.getOperation_sn());
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> map = EncryptUtils.addEncodeString(getPageContext(), paramsMap);
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class).isReturnGoods(EncryptUtils.getUnencryptRequest(new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(CookingActivity.this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseBean = response.getData();
                        CommonUtils.sendEventMsg(10011, null);
                        finish();
                    }
                });
    }

    /**
     * 放弃烹饪
     */
    private void cancelCook() {
        // The progress stays up until the code timeout or a matching device event dismisses it.
        dialogUtils.showProgress(this, "", false);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("devicebox_code", reserveDeviceBean.getDevicebox_code());
        paramsMap.put("device_id", mainDeviceBean.getDevice_id() + "");
        // Unlike the door and cook requests, this one also sends the reservation's doscode.
        paramsMap.put("doscode", reserveDeviceBean.getDoscode());
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> map = EncryptUtils.addEncodeString(getPageContext(), paramsMap);
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class).giveUpCook(EncryptUtils.getUnencryptRequest(new JSONObject(map).toString()))
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(CookingActivity.this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // Value 2 marks a cancel wait.
                        codeTimeoutType = 2;
                        startCodeTimeOutDownTime();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int responseCode) {
                        super.onFail(response, responseCode);
                        dialogUtils.dismissProgress();
                        // A failed or erroring cancel still broadcasts 10011 and closes the page,
                        // so the user leaves even when the cancel was not accepted.
                        CommonUtils.sendEventMsg(10011, null);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialogUtils.dismissProgress();
                        CommonUtils.sendEventMsg(10011, null);
                        finish();

                    }
                });
    }

    /**
     * Asks the server for the current state of this reservation's box before cooking from the
     * door-open state; no progress dialog is shown until startCook runs.
     */
    private void getCookingInfo() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("operation_sn", reserveDeviceBean.getOperation_sn());
        paramsMap.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The encrypted string covers only operation_sn and user_id, because it is computed before
        // the time and token are put into the map. The call passes the operation serial, two fixed
        // values, the user id, a freshly read time in seconds, the token and that string as
        // separate arguments.
        String enStr = EncryptUtils.paramEncrypt(getPageContext(), paramsMap);//加密字符串
        paramsMap.put("tamptime", TimeUtils.getNowMills() / 1000);
        paramsMap.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class).getCookingList(reserveDeviceBean.getOperation_sn(), "5", "18", UserInfoUtils.getUserID(getPageContext()), (TimeUtils.getNowMills() / 1000) + "", UserInfoUtils.getAccessToken(getPageContext()), enStr)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(CookingActivity.this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean baseBean = response.getData();
                        // responsedata is converted to text and parsed with Gson into a
                        // CookingInfoBean.
                        CookingInfoBean cookingInfoBean = GsonUtils.fromJson((baseBean.getResponsedata()).toString(), CookingInfoBean.class);
                        // A response for a different operation is silently ignored. Box status 4
                        // switches to cookType 4 and starts cooking; any other status asks the
                        // user to close the door.
                        if (cookingInfoBean.getOperation_sn().equals(reserveDeviceBean.getOperation_sn())) {
                            int deviceboxstatus_id = cookingInfoBean.getDeviceboxstatus_id();
                            if(4==deviceboxstatus_id){
                                cookType=4;
                                startCook();
                            }else{
                                BaseTipUtils.showHint("请关闭仓门后开始烹饪");
                            }

                        }
                    }
                });
    }

    /**
     * Cancelling clears the stored popup, while confirming leaves it set and calls cancelCook.
     */
    private void backDialog() {
        // This popup is stored in tempPopupWindow, which also suppresses the later open-door
        // timeout dialogs until it is cancelled.
        tempPopupWindow = BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", "您确定要终止烹饪吗？", getString(R.string.base_cancel), getString(R.string.stop_cook), new PBBaseWindowListener() {
            @Override
            public void onClick(PopupWindow popupWindow, View v) {
                popupWindow.dismiss();
                tempPopupWindow = null;
            }
        }, new PBBaseWindowListener() {
            @Override
            public void onClick(PopupWindow popupWindow, View v) {
                popupWindow.dismiss();
                cancelCook();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is handled, so holding the key does not stack
        // stop dialogs. The key is consumed in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // With the overlay shown, the device chooser and this page close, but unlike the
            // overlay's back button the cooking list is kept.
            if (noSocketRelativeLayout.getVisibility() == View.VISIBLE) {
                ActivityUtils.finishActivity(CookChooseDeviceActivity.class);
                finish();
            } else {
                backDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a pending onFinish from showing a dialog or broadcasting 11003
        // after the page is gone.
        super.onDestroy();
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
            codeCountDownTimer = null;
        }
        if (openDoorDownTimer != null) {
            openDoorDownTimer.cancel();
            openDoorDownTimer = null;
        }
    }
}
