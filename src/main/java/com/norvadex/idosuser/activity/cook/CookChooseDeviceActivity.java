/*
 * Lets the user pick one of up to three devices, reserve a compartment on it for the dish passed
 * in, and then open that compartment's door to start cooking. The device list is loaded into the
 * tiles first. A tile click sends the reserve request, and on success an 11-second wait begins for
 * event 10009. Event 10009 shows the compartment number and starts the user's open-door countdown.
 * The confirm button then sends the open request and waits 11 seconds for 10001, which moves on to
 * CookingActivity; back while a compartment is held sends a cancel request instead. Device events
 * are filtered by device serial and compartment code, and the three CountDownTimer fields are
 * shared state that is canceled before being replaced and again on destroy.
 */
package com.norvadex.idosuser.activity.cook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.MainActivity;
import com.norvadex.idosuser.activity.device.ScanBindDeviceActivity;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.constact.PermissionParam;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.StringUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.cook.CookListBean;
import com.norvadex.idosuser.bean.cook.ReserveDeviceBean;
import com.norvadex.idosuser.bean.main.MainBoxBean;
import com.norvadex.idosuser.bean.main.MainDeviceBean;
import com.norvadex.idosuser.bean.socket.DeviceCodeBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.CookService;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

/**
 * 描述：选择设备进行预约操作
 */
public class CookChooseDeviceActivity extends BaseEvActivity implements View.OnClickListener {

    private TextView backTextView;//返回
    private TextView numHintTextView;//预先仓位
    private TextView numTextView;//仓位数字
    private TextView posiTextView;//仓位
    private RelativeLayout item1RelativeLayout;//第一个设备
    private RelativeLayout item2RelativeLayout;//第二个设备
    private RelativeLayout item3RelativeLayout;//第三个设备
    private TextView item1TextView;//第一个设备的编号
    private TextView item2TextView;//第二个设备的编号
    private TextView item3TextView;//第三个设备的编号
    private ImageView item1ImageView;//箱子图标
    private ImageView item2ImageView;//箱子图标
    private ImageView item3ImageView;//箱子图标
    private RelativeLayout numRelativeLayout;//仓位编号布局
    private RelativeLayout noSocketRelativeLayout;//没有连接信息展示层
    private TextView noSocketHintTextView;//没有连接文字信息
    private ImageView noSocketBgImageView;//没连接的背景图片
    private TextView noSocketBackTextView;//没有连接的返回操作
    private TextView itemCount1TextView;//设备下仓位个数账面
    private TextView itemCount2TextView;//设备下仓位个数账面
    private TextView itemCount3TextView;//设备下仓位个数账面
    private TextView goodsNameTextView;//商品名称
    private TextView sureTextView;//确定预约仓位
    private TextView bindTextView;//添加绑定设备
    private TextView downTimeTextView;//倒计时文本
    /**
     * Length of the wait that startCodeDownTimer starts once the reserve request returns; if event
     * 10009 has not arrived when it ends, the reservation is reported as failed.
     */
    private int codeOutTime = 11000;//预先仓位超时时间（毫秒）
    /**
     * Used by startCodeTimeOutDownTime for both the open-door request and the cancel request, so
     * both wait the same 11 seconds for the device to answer.
     */
    private int codeTimeout = 11000;//开门或取消指令超时时间（毫秒）
    /**
     * Started by startCodeDownTimer after a successful reserve call; canceled by 10009, by the
     * device error events, by 11001 and in onDestroy.
     */
    private CountDownTimer countDownTimer;//预先仓位的倒计时
    /**
     * Runs for the reservation's ordered_timeout_at seconds while the user decides to open the
     * door; canceled when the open request succeeds or when a device event ends the flow.
     */
    private CountDownTimer openDoorDownTimer;//开门后等待倒计时
    /**
     * Started after an open or cancel request succeeds; 10001 cancels it, otherwise its end shows
     * the operation-timeout popup.
     */
    private CountDownTimer codeCountDownTimer;//开门倒计时
    private static final int REQUEST_CODE_BIND = 1;//扫码绑定请求
    private CommonDialogUtils dialogUtils;
    /**
     * Seconds left in the open-door window, shown and then decremented on each tick of
     * openDoorDownTimer, independent of millisUntilFinished.
     */
    private long tempTime;
    /**
     * Holds the most recent popup so later events can dismiss it before showing their own.
     */
    private PopupWindow tempPopupWindow;
    /**
     * Dish received as the "goods_bean" extra; reserve stores the operation serial it generated
     * back into it on success.
     */
    private CookListBean cookListBean;
    private int codeTimeoutType;//仓位超时方式，无作用
    /**
     * Index of the tile the user clicked; every device event is matched against the serial of
     * boxBean's device at this index.
     */
    private int lastSelect;//当前选择的仓位是哪个
    /**
     * Set when a reserve request starts and cleared in each of its three callbacks, so further
     * tile clicks are ignored while one request is in flight.
     */
    private boolean isClick=false;
    /**
     * Set by reserve to the same index as lastSelect; used for the device id in open and cancel
     * requests, the tile highlight, and the device handed to CookingActivity.
     */
    private int selectPosi;
    /**
     * Read from the "isDistributor" extra; when true, a tile can be picked only if its device's
     * distributor id matches the stored "distributor_id" preference.
     */
    private boolean isDistributor=false;
    /**
     * Null until a reserve call succeeds; only the first entry is read, and a non-empty list is
     * what makes back ask for confirmation instead of simply closing.
     */
    private List<ReserveDeviceBean> reserveList;//预约后存在临时仓位
    /**
     * Replaced on every list refresh; tile positions 0 to 2 index straight into its device list.
     */
    private MainBoxBean boxBean;//设备列表

    @Override
    protected View initSView() {
        View inflate = View.inflate(getPageContext(), R.layout.activity_cook_choose_device, null);
        backTextView = getViewByID(inflate, R.id.tv_choose_device_back);
        numHintTextView = getViewByID(inflate, R.id.tv_choose_device_num_hint);
        numTextView = getViewByID(inflate, R.id.tv_choose_device_num);
        posiTextView = getViewByID(inflate, R.id.tv_choose_device_posi);
        item1RelativeLayout = getViewByID(inflate, R.id.rl_choose_device_item1);
        item2RelativeLayout = getViewByID(inflate, R.id.rl_choose_device_item2);
        item3RelativeLayout = getViewByID(inflate, R.id.rl_choose_device_item3);
        item1TextView = getViewByID(inflate, R.id.tv_choose_device_item1_num);
        item2TextView = getViewByID(inflate, R.id.tv_choose_device_item2_num);
        item3TextView = getViewByID(inflate, R.id.tv_choose_device_item3_num);
        itemCount1TextView = getViewByID(inflate, R.id.tv_choose_device_item1_count);
        itemCount2TextView = getViewByID(inflate, R.id.tv_choose_device_item2_count);
        itemCount3TextView = getViewByID(inflate, R.id.tv_choose_device_item3_count);
        item1ImageView = getViewByID(inflate, R.id.img_choose_device_item1);
        item2ImageView = getViewByID(inflate, R.id.img_choose_device_item2);
        item3ImageView = getViewByID(inflate, R.id.img_choose_device_item3);
        sureTextView = getViewByID(inflate, R.id.tv_choose_device_sure);
        downTimeTextView = getViewByID(inflate, R.id.tv_choose_device_down_time);
        numRelativeLayout = getViewByID(inflate, R.id.rl_choose_device_num);
        noSocketRelativeLayout = getViewByID(inflate, R.id.rl_no_socket);
        noSocketHintTextView = getViewByID(inflate, R.id.tv_no_socket_hint);
        noSocketBackTextView = getViewByID(inflate, R.id.tv_no_socket_back);
        noSocketBgImageView = getViewByID(inflate, R.id.img_no_socket_bg);
        bindTextView = getViewByID(inflate, R.id.tv_choose_device_bind);
        goodsNameTextView = getViewByID(inflate, R.id.tv_choose_device_goods_name);
        return inflate;
    }

    @Override
    protected void initSValues() {
        // The intent must carry a CookListBean under "goods_bean"; its name is put on screen on
        // the next lines.
        cookListBean= (CookListBean) getIntent().getSerializableExtra("goods_bean");
        isDistributor=getIntent().getBooleanExtra("isDistributor",false);
        dialogUtils = new CommonDialogUtils();
        goodsNameTextView.setText(cookListBean.getGoods_name());
        // Tiles cannot be used until this request fills boxBean, because the click handlers index
        // into it.
        getDeviceList();
    }

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        // Tiles, confirm and bind are debounced to one click per 900 ms; the two back buttons
        // react at once.
        ClickUtils.applySingleDebouncing(sureTextView,900,this);
        ClickUtils.applySingleDebouncing(item1RelativeLayout,900,this);
        ClickUtils.applySingleDebouncing(item2RelativeLayout,900,this);
        ClickUtils.applySingleDebouncing(item3RelativeLayout,900,this);
        ClickUtils.applySingleDebouncing(bindTextView,900,this);
        noSocketBackTextView.setOnClickListener(this);
    }

    @Override
    protected void onEventMessage(EventMessage msg) {
        // The payload is cast without a type check. Codes 10011, 11001 and 11002 never read bean,
        // so those codes may arrive with null data, as the ones this class sends do; 11000 with
        // null data is ignored.
        DeviceCodeBean bean= (DeviceCodeBean) msg.getData();
        // Device events (10001, 10003, 10009, 10013 to 10015, 10019, and 11000 with data) all pass
        // the same three filters first, while 10011, 11001 and 11002 act on this page whatever
        // device they come from.
        switch (msg.getCode()){
            //开门后返回的数据处理方法
            case  10003:
                // Device events are matched on two things: the serial of the device picked last,
                // and the box code returned by the reserve call. Events for any other device or
                // box are dropped. Both checks read boxBean and reserveList; before a reserve call
                // has returned there is no box, so every device event is dropped.
                if(!boxBean.getDevice().get(lastSelect).getDevice_sn().equals(bean.getDevice_id())){
                    return;
                }
                if(reserveList==null||reserveList.size()<=0){
                    return;
                }
                if(!reserveList.get(0).getDevicebox_code().equals(bean.getDevicebox_code())){
                    return;
                }
                // Reaching this point means the device answered for this compartment, so the
                // open-door window no longer needs to count down.
                if(openDoorDownTimer!=null){
                    openDoorDownTimer.cancel();
                    openDoorDownTimer=null;
                }
                dialogUtils.dismissProgress();
                // Closes any activities stacked above this page, then finish closes this page
                // itself.
                ActivityUtils.finishToActivity(CookChooseDeviceActivity.class,false);
                finish();
                break;
            case 10015:
            case 10014:
            case 10013:
            case 10019:
                if(!boxBean.getDevice().get(lastSelect).getDevice_sn().equals(bean.getDevice_id())){
                    return;
                }
                if(reserveList==null||reserveList.size()<=0){
                    return;
                }
                if(!reserveList.get(0).getDevicebox_code().equals(bean.getDevicebox_code())){
                    return;
                }
                // Clears every pending wait, including the progress dialog, the last popup, and
                // the reserve and open-door timers, so none of them fires behind the hint.
                if(dialogUtils!=null){
                    dialogUtils.dismissProgress();
                }
                if(tempPopupWindow!=null){
                    tempPopupWindow.dismiss();
                }
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                if(openDoorDownTimer!=null){
                    openDoorDownTimer.cancel();
                    openDoorDownTimer=null;
                }
                if(reserveList!=null&&reserveList.size()>0){
                    // Closing the hint broadcasts 11000 with no data; this page's 11000 branch
                    // ignores that because bean is null, and the page then finishes.
                    BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.device_duandian_hint), new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                            CommonUtils.sendEventMsg(11000, null);
                            finish();
                        }
                    });
                }
                break;
            case 10011:
                // Ends the flow the same way the open-door window running out does: it shows the
                // timeout text, broadcasts 10016 and shows a popup that finishes the page.
                if(openDoorDownTimer!=null){
                    openDoorDownTimer.cancel();
                    openDoorDownTimer=null;
                }
                if(tempPopupWindow!=null){
                    tempPopupWindow.dismiss();
                    tempPopupWindow=null;
                }
                downTimeTextView.setText("开门超时");
                CommonUtils.sendEventMsg(10016, null);
                Log.i("zxk","finfish111==");
                tempPopupWindow=BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(),"提示","开门超时，请重新选择餐品后操作", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                        finish();
                    }
                });
                break;
            case 10001://开门成功，进入烹饪页面
                if(!boxBean.getDevice().get(lastSelect).getDevice_sn().equals(bean.getDevice_id())){
                    return;
                }
                if(reserveList==null||reserveList.size()<=0){
                    return;
                }
                if(!reserveList.get(0).getDevicebox_code().equals(bean.getDevicebox_code())){
                    return;
                }
                dialogUtils.dismissProgress();
                // Stops the 11-second open timeout so its popup cannot appear after the page has
                // moved on.
                if(codeCountDownTimer!=null){
                    codeCountDownTimer.cancel();
                }
                BaseTipUtils.showSuccess("开门成功");
                // CookingActivity receives the first reservation entry and the device at
                // selectPosi; this page is finished behind it.
                Intent intent=new Intent(getPageContext(),CookingActivity.class);
                intent.putExtra("device_bean",reserveList.get(0));
                intent.putExtra("main_device_bean",boxBean.getDevice().get(selectPosi));
                startActivity(intent);
                finish();
                break;
            case 10009://仓位预约成功，展示仓位并开始开门倒计时
                if(!boxBean.getDevice().get(lastSelect).getDevice_sn().equals(bean.getDevice_id())){
                    return;
                }
                if(reserveList==null||reserveList.size()<=0){
                    return;
                }
                if(!reserveList.get(0).getDevicebox_code().equals(bean.getDevicebox_code())){
                    return;
                }
                dialogUtils.dismissProgress();
                // The reservation was confirmed inside the 11-second wait, so the reserve timer is
                // canceled before it can report failure.
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                numHintTextView.setVisibility(View.GONE);
                // Compartment codes "01" to "08" each pick a numbered background; any other code
                // leaves the background as it was.
                switch (reserveList.get(0).getDevicebox_code()){
                    case "01":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code1);
                        break;
                    case "02":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code2);
                        break;
                    case "03":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code3);
                        break;
                    case "04":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code4);
                        break;
                    case "05":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code5);
                        break;
                    case "06":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code6);
                        break;
                    case "07":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code7);
                        break;
                    case "08":
                        numRelativeLayout.setBackgroundResource(R.drawable.device_code8);
                        break;
                }
                sureTextView.setVisibility(View.VISIBLE);
                downTimeTextView.setVisibility(View.VISIBLE);
                // ordered_timeout_at is taken as seconds, so a value of 300 gives a 300000 ms
                // window and a label that counts 300, 299 and so on.
                startDownTime(reserveList.get(0).getOrdered_timeout_at());
                // Once a compartment is held, binding a new device is hidden until the page
                // closes.
                bindTextView.setVisibility(View.INVISIBLE);
                // The chosen tile turns dark with white text and the other two turn light with
                // black text; all three are disabled so no second device can be reserved while
                // this compartment is held.
                switch (selectPosi){
                    case 0:
                        selectItem(item1RelativeLayout,item2RelativeLayout,item3RelativeLayout,item1ImageView,item2ImageView,item3ImageView);
                        item1TextView.setTextColor(ColorUtils.getColor(R.color.white));
                        itemCount1TextView.setTextColor(ColorUtils.getColor(R.color.white));
                        item2TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        itemCount2TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        item3TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        itemCount3TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        item1RelativeLayout.setEnabled(false);
                        item2RelativeLayout.setEnabled(false);
                        item3RelativeLayout.setEnabled(false);
                        break;
                    case 1:
                        selectItem(item2RelativeLayout,item1RelativeLayout,item3RelativeLayout,item2ImageView,item1ImageView,item3ImageView);
                        item1TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        itemCount1TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        item2TextView.setTextColor(ColorUtils.getColor(R.color.white));
                        itemCount2TextView.setTextColor(ColorUtils.getColor(R.color.white));
                        item3TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        itemCount3TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        item1RelativeLayout.setEnabled(false);
                        item2RelativeLayout.setEnabled(false);
                        item3RelativeLayout.setEnabled(false);
                        break;
                    case 2:
                        selectItem(item3RelativeLayout,item2RelativeLayout,item1RelativeLayout,item3ImageView,item2ImageView,item1ImageView);
                        item1TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        itemCount1TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        item2TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        itemCount2TextView.setTextColor(ColorUtils.getColor(R.color.black));
                        item3TextView.setTextColor(ColorUtils.getColor(R.color.white));
                        itemCount3TextView.setTextColor(ColorUtils.getColor(R.color.white));
                        item1RelativeLayout.setEnabled(false);
                        item2RelativeLayout.setEnabled(false);
                        item3RelativeLayout.setEnabled(false);
                        break;
                }
                break;
            case 11001:
                // A lost connection stops the reserve and open-door countdowns so their timeout
                // popups do not stack on the overlay.
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                if(openDoorDownTimer!=null){
                    openDoorDownTimer.cancel();
                    openDoorDownTimer=null;
                }
                // The screenshot is taken only while the overlay is hidden, so a repeated failure
                // event does not capture the overlay into its own background.
                if(noSocketRelativeLayout.getVisibility()==View.GONE){
                    Bitmap bitmap= ScreenUtils.screenShot(this,false);
                    // Blurs the screenshot with radius 25 and sampling 7 to use as the overlay
                    // backdrop.
                    Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new BlurTransformation(25,7))).into(noSocketBgImageView);
                }
                noSocketHintTextView.setText(R.string.socket_reconnect_fail);
                noSocketRelativeLayout.setVisibility(View.VISIBLE);
                noSocketHintTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.base_load_fail, 0, 0);
                break;
            case 11000:
                // The pages' own 11000, sent with no data after their error popups, is not a
                // device event.
                if(bean==null||!boxBean.getDevice().get(lastSelect).getDevice_sn().equals(bean.getDevice_id())){
                    return;
                }
                if(reserveList==null||reserveList.size()<=0){
                    return;
                }
                if(!reserveList.get(0).getDevicebox_code().equals(bean.getDevicebox_code())){
                    return;
                }
                if(dialogUtils!=null){
                    dialogUtils.dismissProgress();
                }
                if(tempPopupWindow!=null){
                    tempPopupWindow.dismiss();
                }
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                if(openDoorDownTimer!=null){
                    openDoorDownTimer.cancel();
                    openDoorDownTimer=null;
                }
                if(reserveList!=null&&reserveList.size()>0){
                    // Uses the same cleanup as the other device error events, but shows
                    // R.string.device_error_hint instead.
                    BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.device_error_hint), new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                            // After the hint closes, a progress dialog stays up for 3000 ms; then
                            // 11000 is broadcast with no data and the page finishes.
                            dialogUtils.showProgress(CookChooseDeviceActivity.this,"",false);
                            new CountDownTimer(3000,1000){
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
                }
                break;
            case 11002:
                // Only the text and icon change here; the overlay stays visible until the user
                // leaves through its back button.
                noSocketHintTextView.setText(R.string.socket_reconnect_success);
                noSocketHintTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.base_load_success, 0, 0);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_choose_device_item1:
                // Checks run in order: a device with no free compartments, then a distributor
                // mismatch, then the in-flight guard, so the hint messages still appear while a
                // request is pending.
                if(boxBean.getDevice().get(0).getBoxsum()<=0){
                    BaseTipUtils.showHint("仓位数量不足");
                    return;
                }else if(isDistributor&&!(boxBean.getDevice().get(0).getDistributor_id()+"").equals(SPUtils.getInstance().getString("distributor_id"))){
                    BaseTipUtils.showHint("请使用经销商设备烹饪");
                    return;
                }
                if(isClick){
                    return;
                }
                // lastSelect is set before the request so the device events that follow can be
                // matched against this tile.
                isClick=true;
                lastSelect=0;
                reserve(0);
                break;
            case R.id.rl_choose_device_item2:
                if(boxBean.getDevice().get(1).getBoxsum()<=0){
                    BaseTipUtils.showHint("仓位数量不足");
                    return;
                }else if(isDistributor&&!(boxBean.getDevice().get(1).getDistributor_id()+"").equals(SPUtils.getInstance().getString("distributor_id"))){
                    BaseTipUtils.showHint("请使用经销商设备烹饪");
                    return;
                }
                if(isClick){
                    return;
                }
                isClick=true;
                lastSelect=1;
                reserve(1);
                break;
            case R.id.rl_choose_device_item3:
                if(boxBean.getDevice().get(2).getBoxsum()<=0){
                    BaseTipUtils.showHint("仓位数量不足");
                    return;
                }else if(isDistributor&&!(boxBean.getDevice().get(2).getDistributor_id()+"").equals(SPUtils.getInstance().getString("distributor_id"))){
                    BaseTipUtils.showHint("请使用经销商设备烹饪");
                    return;
                }
                if(isClick){
                    return;
                }
                isClick=true;
                lastSelect=2;
                reserve(2);
                break;
            case R.id.tv_choose_device_back:
                backDialog();
                break;
            case R.id.tv_choose_device_bind:
                // Opens the scan-to-bind page only once camera access is granted; on refusal a
                // popup offers a shortcut to the app's settings page.
                PermissionUtils.permission(PermissionParam.PERMISSIONS_CAMERA_READ).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getPageContext(), ScanBindDeviceActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_BIND);
                    }

                    @Override
                    public void onDenied() {
                        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.permission_camera_read), getString(R.string.base_cancel), "去设置", new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                //不处理
                                popupWindow.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, View view) {
                                popupWindow.dismiss();
                                BaseTipUtils.showHint(R.string.permission_camera_read);
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        });
                    }
                }).request();
                break;
            case R.id.tv_choose_device_sure:
                // The confirm button is made visible by the 10009 branch; openDoor reads
                // reserveList.get(0), so a successful reserve must come first.
                openDoor();
                break;
            case R.id.tv_no_socket_back:
                // From the connection-failure overlay, the user goes back to MainActivity and this
                // page is closed.
                ActivityUtils.finishToActivity(MainActivity.class, false);
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BIND) {
            // Reloads on return from scanning whatever the result code, so a newly bound device
            // shows up as a tile.
            getDeviceList();
        }
    }
    private void reserve(int posi){
        // Records the tile index for later open and cancel requests before the request is built.
        selectPosi=posi;
        dialogUtils.showProgress(this,"",false);
        // Fourteen random characters plus "01" form the operation serial, which is sent inside
        // goods_info and stored on the dish after success.
        String sn = StringUtils.getRandomString(14);
        // For goods_id 12 and doscode D3 this becomes "12&D3&" followed by the 14 random
        // characters and "01".
        String goodsInfo=cookListBean.getGoods_id()+"&"+cookListBean.getDoscode()+"&"+sn+"01";
        boolean isGlobal=false;
        boolean isSpecial=false;
        boolean isGeneral=false;
        // Box type 0, 1 and 2 map to the global, general and special flags; any other value sends
        // all three as "0".
        switch (cookListBean.getBoxtype_id()){
            case 0:
                isGlobal=true;
                break;
            case 1:
                isGeneral=true;
                break;
            case 2:
                isSpecial=true;
                break;
        }
        Map<String,Object> param=new HashMap<>();
        param.put("goods_info",goodsInfo);
        param.put("device_id",(boxBean.getDevice().get(posi).getDevice_id()+""));
        param.put("global",(isGlobal?1:0)+"");
        param.put("special",(isSpecial?1:0)+"");
        param.put("general",(isGeneral?1:0)+"");
        param.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> params = EncryptUtils.addEncodeString(getPageContext(), param);
        // tamptime and access_token are added after addEncodeString, so they are not part of the
        // map it received; tamptime is in seconds, for example 12345678 ms gives 12345.
        params.put("tamptime",TimeUtils.getNowMills()/1000);
        params.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class)
                .reserveDevice(EncryptUtils.getUnencryptRequest(new JSONObject(params).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // The progress dialog is left up on success; the 10009 branch or the
                        // reserve timer closes it.
                        isClick=false;
                        BaseResultBean bean=response.getData();
                        // The response data is turned back into JSON and parsed as a list of
                        // ReserveDeviceBean.
                        reserveList= GsonUtils.fromJson(GsonUtils.toJson(bean.getResponsedata()), new TypeToken<List<ReserveDeviceBean>>() {}.getType());
                        cookListBean.setOperation_sn(sn+"01");
                        startCodeDownTimer();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        // On failure the tiles are refreshed so the free-compartment counts are
                        // current, and 10004 is broadcast with no data.
                        isClick=false;
                        dialogUtils.dismissProgress();
                        getDeviceList();
                        CommonUtils.sendEventMsg(10004, null);
                        BaseResultBean bean=response.getData();
                        // Response code 2044 shows its message in a popup that closes the page;
                        // any other code only shows a failure toast and leaves the user on the
                        // page.
                        if(TurnsUtils.getInt(bean.getResponsecode(),0)==2044){
                            BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", bean.getResponsemsg(), new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, View view) {
                                    popupWindow.dismiss();
                                    finish();
                                }
                            });
                        }else {
                            BaseTipUtils.showFail(bean.getResponsemsg());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // A transport error clears the guard and the progress dialog and reloads
                        // the list, with no extra message besides the base handling.
                        isClick=false;
                        dialogUtils.dismissProgress();
                        getDeviceList();
                    }
                });
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        Map<String,Object> param=new HashMap<>();
        param.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        // Only the user id goes through paramEncrypt; the timestamp in seconds and the token are
        // passed as separate arguments.
        String params = EncryptUtils.paramEncrypt(getPageContext(), param);
        ApiNew.getInstance().create(MainService.class)
                .getDeviceList("5","18",UserInfoUtils.getUserID(getPageContext()),TimeUtils.getNowMills()/1000+"",UserInfoUtils.getAccessToken(getPageContext()),params)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean=response.getData();
                        boxBean= GsonUtils.fromJson(GsonUtils.toJson(bean.getResponsedata()),MainBoxBean.class);
                        // A null or empty device list hides all three tiles through the else
                        // branch.
                        if(boxBean.getDevice()!=null&&boxBean.getDevice().size()>0){
                            // First hides the tiles past the device count; the loop below then
                            // shows and fills each tile whose index is below the count, for
                            // example two devices give tiles 1 and 2 shown and tile 3 hidden.
                            switch (boxBean.getDevice().size()){
                                case 0:
                                    item1RelativeLayout.setVisibility(View.INVISIBLE);
                                    item2RelativeLayout.setVisibility(View.INVISIBLE);
                                    item3RelativeLayout.setVisibility(View.INVISIBLE);
                                    break;
                                case 1:
                                    item1RelativeLayout.setVisibility(View.VISIBLE);
                                    item2RelativeLayout.setVisibility(View.INVISIBLE);
                                    item3RelativeLayout.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
                                    item1RelativeLayout.setVisibility(View.INVISIBLE);
                                    item2RelativeLayout.setVisibility(View.VISIBLE);
                                    item3RelativeLayout.setVisibility(View.INVISIBLE);
                                    break;
                                case 3:
                                    item1RelativeLayout.setVisibility(View.INVISIBLE);
                                    item2RelativeLayout.setVisibility(View.INVISIBLE);
                                    item3RelativeLayout.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // With more than three devices the switch above matches no case, and
                            // only the first three devices get tiles.
                            for(int i=0;i<boxBean.getDevice().size();i++){
                                switch (i){
                                    case 0:
                                        item1RelativeLayout.setVisibility(View.VISIBLE);
                                        item1TextView.setText(boxBean.getDevice().get(i).getDevice_shortname());
                                        itemCount1TextView.setText("可用仓位\n"+boxBean.getDevice().get(i).getBoxsum()+"个");
                                        break;
                                    case 1:
                                        item2RelativeLayout.setVisibility(View.VISIBLE);
                                        item2TextView.setText(boxBean.getDevice().get(i).getDevice_shortname());
                                        itemCount2TextView.setText("可用仓位\n"+boxBean.getDevice().get(i).getBoxsum()+"个");
                                        break;
                                    case 2:
                                        item3RelativeLayout.setVisibility(View.VISIBLE);
                                        item3TextView.setText(boxBean.getDevice().get(i).getDevice_shortname());
                                        itemCount3TextView.setText("可用仓位\n"+boxBean.getDevice().get(i).getBoxsum()+"个");
                                        break;
                                }
                            }
                        }else {
                            item1RelativeLayout.setVisibility(View.INVISIBLE);
                            item2RelativeLayout.setVisibility(View.INVISIBLE);
                            item3RelativeLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        // Code 800 hides all three tiles; other failure codes get only the base
                        // handling and keep the current tiles.
                        if(800==code){
                            item1RelativeLayout.setVisibility(View.INVISIBLE);
                            item2RelativeLayout.setVisibility(View.INVISIBLE);
                            item3RelativeLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }


    /**
     * Needs a successful reserve (reserveList non-empty) and a loaded boxBean; it sends the held
     * compartment code and the device at selectPosi.
     */
    private void openDoor() {
        dialogUtils.showProgress(this,"",false);
        Map<String,Object> param=new HashMap<>();
        param.put("devicebox_code",reserveList.get(0).getDevicebox_code());
        param.put("device_id",(boxBean.getDevice().get(selectPosi).getDevice_id()+""));
        param.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> params = EncryptUtils.addEncodeString(getPageContext(), param);
        params.put("tamptime",TimeUtils.getNowMills()/1000);
        params.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class)
                .cookOpenDoor(EncryptUtils.getUnencryptRequest(new JSONObject(params).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean=response.getData();
                        // The door command was accepted, so the user's open-door window stops
                        // before the 11-second answer wait starts.
                        if(openDoorDownTimer!=null){
                            openDoorDownTimer.cancel();
                            openDoorDownTimer=null;
                        }
                        codeTimeoutType=0;
                        // The progress dialog stays up until 10001 arrives or the answer wait
                        // ends.
                        startCodeTimeOutDownTime();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        // On failure or error only the progress dialog closes, and the open-door
                        // countdown keeps running so the user can retry.
                        dialogUtils.dismissProgress();
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        dialogUtils.dismissProgress();
                    }
                });
    }



    /**
     * Replaces any running open-door window with one lasting time seconds, ticking once per
     * second.
     */
    private void startDownTime(long time){
        if(openDoorDownTimer!=null){
            openDoorDownTimer.cancel();
            openDoorDownTimer=null;
        }
        tempTime=time;
        openDoorDownTimer=new CountDownTimer(tempTime*1000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // The label shows tempTime before it is decremented; for a time of 3 the ticks
                // show 3, then 2, then 1.
                downTimeTextView.setText("请在"+CommonUtils.getTimeStr(tempTime)+"内开门进行烹饪");
                Log.i("zxk","finfish=="+CommonUtils.getTimeStr(tempTime));
                tempTime--;
            }

            @Override
            public void onFinish() {
                // When the window ends unopened, the label changes, 10016 is broadcast and a popup
                // closes the page, the same steps as the 10011 branch.
                downTimeTextView.setText("开门超时");
                CommonUtils.sendEventMsg(10016, null);
                Log.i("zxk","finfish111==");
                tempPopupWindow=BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(),"提示","开门超时，请重新选择餐品后操作", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                        finish();
                    }
                });
            }
        };
        openDoorDownTimer.start();
    }

    /**
     * Waits codeTimeout ms for the device to answer an open or cancel command; the open-door
     * window is canceled first so only one timeout popup can appear.
     */
    private void startCodeTimeOutDownTime(){
        if(openDoorDownTimer!=null){
            openDoorDownTimer.cancel();
            openDoorDownTimer=null;
        }
        if(codeCountDownTimer!=null){
            codeCountDownTimer.cancel();
            codeCountDownTimer=null;
        }
        codeCountDownTimer=new CountDownTimer(codeTimeout,1000){
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dialogUtils.dismissProgress();
                // On timeout 11003 is broadcast at once; 10011 follows only when the user closes
                // the popup, just before the page finishes.
                CommonUtils.sendEventMsg(11003, null);
                tempPopupWindow=BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", "操作超时，请在烹饪列表中检查仓位状态后重试", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                        CommonUtils.sendEventMsg(10011, null);
                        finish();
                    }
                });
            }
        };
        codeCountDownTimer.start();
    }

    private void isReturnGoods(String isReturnGoods){
        Map<String,Object> param=new HashMap<>();
        param.put("is_return",isReturnGoods);
        param.put("operation_sn",cookListBean.getOperation_sn());
        param.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> params = EncryptUtils.addEncodeString(getPageContext(), param);
        params.put("tamptime",TimeUtils.getNowMills()/1000);
        params.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class)
                .isReturnGoods(EncryptUtils.getUnencryptRequest(new JSONObject(params).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean=response.getData();
                        CommonUtils.sendEventMsg(10011, null);
                        finish();
                    }
                });
    }

    /**
     * Sent from the back confirmation when a compartment is held; it releases that compartment on
     * the device at selectPosi for this dish's doscode.
     */
    private void cancelCook(){
        dialogUtils.showProgress(this,"",false);
        Map<String,Object> param=new HashMap<>();
        param.put("devicebox_code",reserveList.get(0).getDevicebox_code());
        param.put("device_id",(boxBean.getDevice().get(selectPosi).getDevice_id()+""));
        param.put("doscode",cookListBean.getDoscode());
        param.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> params = EncryptUtils.addEncodeString(getPageContext(), param);
        params.put("tamptime",TimeUtils.getNowMills()/1000);
        params.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class)
                .giveUpCook(EncryptUtils.getUnencryptRequest(new JSONObject(params).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        // Success does not close the page; it waits for a device event or for the
                        // 11-second answer wait to run out.
                        codeTimeoutType=2;
                        startCodeTimeOutDownTime();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        // On failure or error the page broadcasts 10011 and closes without waiting
                        // for the device.
                        super.onFail(response, code);
                        dialogUtils.dismissProgress();
                        CommonUtils.sendEventMsg(10011, null);
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        dialogUtils.dismissProgress();
                        CommonUtils.sendEventMsg(10011, null);
                        finish();
                    }
                });
    }

    private void backDialog() {
        // With no held compartment there is nothing to release, so back just closes the page.
        if(reserveList==null||reserveList.size()<1){
            finish();
        }else {
            // The second button of the confirmation starts cancelCook; the first only closes the
            // popup.
            tempPopupWindow=BaseDialogUtils.showBaseAlarmHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", "您确定要终止烹饪吗？", getString(R.string.base_cancel), getString(R.string.stop_cook), new PBBaseWindowListener() {
                @Override
                public void onClick(PopupWindow popupWindow, View view) {
                    popupWindow.dismiss();
                }
            }, new PBBaseWindowListener() {
                @Override
                public void onClick(PopupWindow popupWindow, View view) {
                    popupWindow.dismiss();
                    cancelCook();

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of the back key is handled, so holding it does not repeat the
        // action.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
            // While the connection-failure overlay is up, back returns to MainActivity instead of
            // asking to stop cooking.
            if(noSocketRelativeLayout.getVisibility()==View.VISIBLE){
                ActivityUtils.finishToActivity(MainActivity.class, false);
                finish();
            }else{
                backDialog();
            }

            // Returning true consumes the key so the default back handling does not also close the
            // page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Waits codeOutTime ms for event 10009 after the reserve call returns; when it runs out, the
     * progress dialog closes, 11003 is broadcast and a failure popup closes the page.
     */
    private void startCodeDownTimer(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
        countDownTimer=new CountDownTimer(codeOutTime,1000L){
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dialogUtils.dismissProgress();
                CommonUtils.sendEventMsg(11003, null);
                tempPopupWindow=BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseTopLayout(), "", "预定仓位失败，请选择餐品重新尝试", new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, View view) {
                        popupWindow.dismiss();
                        finish();
                    }
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * The first layout and image are drawn as selected (dark background, white icon) and the other
     * two as unselected; text colors are set by the caller.
     */
    private void selectItem(RelativeLayout itemSelect,RelativeLayout item2,RelativeLayout item3,ImageView selectImag,ImageView imag2,ImageView imag3){
        itemSelect.setBackgroundResource(R.drawable.choose_device_black_bg);
        item3.setBackgroundResource(R.drawable.choose_device_white_bg);
        item2.setBackgroundResource(R.drawable.choose_device_white_bg);
        selectImag.setImageResource(R.drawable.choose_device_white);
        imag2.setImageResource(R.drawable.choose_device_black);
        imag3.setImageResource(R.drawable.choose_device_black);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all three timers so none of their onFinish callbacks shows a popup or touches
        // views after the page is gone.
        if(codeCountDownTimer!=null){
            codeCountDownTimer.cancel();
            codeCountDownTimer=null;
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
        if(openDoorDownTimer!=null){
            openDoorDownTimer.cancel();
            openDoorDownTimer=null;
        }
    }
}
