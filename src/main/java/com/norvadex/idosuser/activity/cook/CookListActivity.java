/*
 * Shows the user's meal boxes and goods or device entries fetched from the server, and sends each
 * tapped row to the screen or action that its category and box status call for. getCookList
 * replaces the shared list and the adapter data on first load, pull-to-refresh, retry, resume and
 * certain socket events, and item clicks read that same list by position. Opening a box takes two
 * steps: openDoor posts the request and starts a 10-second timer, and the result arrives later as
 * socket event 10007, which cancels the timer and opens the take-meal or error screen. Socket
 * reconnect events toggle a blurred full-screen overlay, and a back press while it is shown
 * returns to the main screen.
 */
package com.norvadex.idosuser.activity.cook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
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
import com.norvadex.idosuser.activity.buy.ScanBindGoodsActivity;
import com.norvadex.idosuser.activity.device.ScanBindDeviceActivity;
import com.norvadex.idosuser.adapter.cook.CookListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.constact.PermissionParam;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.NetWorkUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.cook.CookListBean;
import com.norvadex.idosuser.bean.cook.ReserveDeviceBean;
import com.norvadex.idosuser.bean.main.MainBoxBean;
import com.norvadex.idosuser.bean.main.MainDeviceBean;
import com.norvadex.idosuser.bean.socket.DeviceCodeBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.CookService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

/**
 * 可取餐、烹饪、报错 设备列表
 */

public class CookListActivity extends BaseEvActivity implements View.OnClickListener, CookListAdapter.OnItemClick {

    private TextView backTextView;

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    private XLoadingView xLoadingView;

    private ImageView bottomBigImageView;

    private TextView distributorCookTextView;

    private CookListAdapter adapter;

    private CommonDialogUtils dialogUtils;

    /**
     * Rows currently shown, replaced as a whole by each successful getCookList; click positions
     * and the 10007 event handler both index into it, so it must stay in step with the adapter
     * data.
     */
    private List<CookListBean> list;

    /**
     * Timeout for a pending open-door request; startCodeOutTimeDownTimer keeps at most one
     * running, and a matching 10007 event or onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    //二次开门码输入请求倒计时 单位 s
    private int downTime = 10;

    //socket掉线视图
    private RelativeLayout noSocketRelativeLayout;

    //socket掉线提示
    private TextView noSocketHintTextView;

    //socket掉线->返回主页
    private TextView noSocketBackTextView;

    //socket掉线背景图
    private ImageView noSocketBgImageView;

    private MainBoxBean boxBean;

    //第一次请求
    private boolean isFirst = true;

    @Override
    protected View initSView() {
        View view = View.inflate(getPageContext(), R.layout.activity_cook_list, null);
        backTextView = getViewByID(view, R.id.tv_cook_list_back);
        recyclerView = getViewByID(view, R.id.rv_cook_list);
        refreshLayout = getViewByID(view, R.id.srl_cook_list);
        xLoadingView = getViewByID(view, R.id.xlv_cook_list);
        bottomBigImageView = getViewByID(view, R.id.img_cook_list_bottom_big);
        distributorCookTextView = getViewByID(view, R.id.tv_cook_list_distributor_cook);
        noSocketRelativeLayout = getViewByID(view, R.id.rl_no_socket);
        noSocketHintTextView = getViewByID(view, R.id.tv_no_socket_hint);
        noSocketBackTextView = getViewByID(view, R.id.tv_no_socket_back);
        noSocketBgImageView = getViewByID(view, R.id.img_no_socket_bg);
        return view;
    }

    @Override
    protected void initSValues() {
        // A stored distributor id of "0" hides the distributor entry; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if ("0".equals(SPUtils.getInstance().getString("distributor_id"))) {
            distributorCookTextView.setVisibility(View.INVISIBLE);
        } else {
            distributorCookTextView.setVisibility(View.VISIBLE);
        }
        // Read from the intent extra "boxBean"; it may be null if the caller did not pass it.
        boxBean = (MainBoxBean) getIntent().getSerializableExtra("boxBean");
        // A zero change duration makes item updates from setNewData redraw at once instead of
        // cross-fading.
        recyclerView.getItemAnimator().setChangeDuration(0);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new CookListAdapter();
        adapter.bindAdapterToRecyclerView(recyclerView);
        adapter.setOnItemClick(this);
        xLoadingView.showLoading();
        // This first load clears isFirst, so onResume will reload on every later return to the
        // screen but not duplicate this request, provided this runs before the first onResume.
        getCookList();
        dialogUtils = new CommonDialogUtils();
        if ("https://userserver.example/v1/".contains(".cn")) {
            bottomBigImageView.setVisibility(View.GONE);
        } else {
            bottomBigImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirst is false once any load has started; returning from a take-meal, cooking or error
        // screen therefore refetches the list so box statuses are current.
        if (!isFirst) {
            getCookList();
        }
    }

    @Override
    protected void initSListeners() {
        // A 900 ms debounce stops a double tap from finishing twice or opening the distributor
        // screen twice.
        ClickUtils.applySingleDebouncing(backTextView, 900, this);
        ClickUtils.applySingleDebouncing(distributorCookTextView, 900, this);
        noSocketBackTextView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getCookList();
            }
        });
        // The server returns the whole list in one response, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
        xLoadingView.setOnRetryClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                xLoadingView.showLoading();
                getCookList();
            }
        });
    }

    @Override
    protected void onEventMessage(EventMessage msg) {
        // The payload is cast for every code; only case 10007 reads it.
        DeviceCodeBean deviceCodeBean = (DeviceCodeBean) msg.getData();
        switch (msg.getCode()) {
            case 10007://开门错误
                // Finds the row whose device serial and box number match the event; the box code
                // arrives as a string and is parsed with 0 as the fallback, so a malformed code
                // matches only a row with box 0.
                for (int i = 0; i < list.size(); i++) {
                    CookListBean bean = list.get(i);
                    if (deviceCodeBean.getDevice_id().equals(bean.getDevice_sn()) && TurnsUtils.getInt(deviceCodeBean.getDevicebox_code(), 0) == bean.getDevicebox_code()) {
                        // The open-door result has arrived, so the timeout must not fire later and
                        // show a timeout hint or reload.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        dialogUtils.dismissProgress();
                        // Status 7 or 8 (ready or overdue for pickup) leads to the take-meal
                        // screen; any other status of the matched row goes to the error screen.
                        if (7 == bean.getDeviceboxstatus_id() || 8 == bean.getDeviceboxstatus_id()) {
                            Intent intent = new Intent(getPageContext(), TakeMealActivity.class);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getPageContext(), CookErrorActivity.class);
                            intent.putExtra("bean", bean);
                            startActivity(intent);
                        }
                        // The handled row is removed locally so it cannot be tapped again before
                        // the next reload; only the first match is handled.
                        list.remove(i);
                        adapter.setNewData(list);
                        return;
                    }
                }
                return;
            case 10004:
            case 10005:
            case 10010:
            case 10011:
            case 10012:
            case 10013:
            case 10014:
            case 10015:
            case 10016:
            case 10018:
            case 10019:
                // These status-change codes fall through to the reload after the switch without
                // showing the loading view.
                break;
            case 10017:
                // Unlike the codes above, this one shows the full loading view while the list is
                // refetched.
                xLoadingView.showLoading();
                getCookList();
                return;
            case 11001://socket重连失败
                // The screenshot is taken only when the overlay is not yet shown, so a repeated
                // failure does not blur a capture of the overlay itself; BlurTransformation(25, 7)
                // blurs with radius 25 after downsampling by 7.
                if (noSocketRelativeLayout.getVisibility() == View.GONE) {
                    Bitmap bitmap = ScreenUtils.screenShot(this, false);
                    Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 7))).into(noSocketBgImageView);
                }
                noSocketHintTextView.setText(R.string.socket_reconnect_fail);
                noSocketRelativeLayout.setVisibility(View.VISIBLE);
                noSocketHintTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.base_load_fail, 0, 0);
                return;
            case 11002://重连成功
                // Success only changes the hint text and icon; the overlay stays visible until the
                // user leaves through its back button or the back key.
                noSocketHintTextView.setText(R.string.socket_reconnect_success);
                noSocketHintTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.base_load_success, 0, 0);
                return;
            default:
                return;
        }
        getCookList();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_cook_list_back) {
            finish();

        } else if (i == R.id.tv_no_socket_back) {
            finish();

        } else if (i == R.id.tv_cook_list_distributor_cook) {
            Intent intent = new Intent(getPageContext(), DistributorCookActivity.class);
            startActivity(intent);

        }
    }

    @Override
    public void onItemClick(final int posi, View view) {
        int i = view.getId();

        if (i == R.id.ll_item_cook_list_bg || i == R.id.tv_item_cook_list_btn) {
            //商品相关
            if (3 == list.get(posi).getCategory()) {
                PermissionUtils.permission(PermissionParam.PERMISSIONS_CAMERA_READ).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getPageContext(), ScanBindGoodsActivity.class);
                        intent.putExtra("station_id", "" + list.get(posi).getTake_station_id());
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        // On denial the second button dismisses the dialog, shows the permission
                        // hint and opens the app's system settings page so the user can grant it
                        // by hand.
                        BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.permission_camera_read), getString(R.string.base_cancel), "去设置", new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View view) {
                                window.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow window, View view) {
                                window.dismiss();
                                BaseTipUtils.showHint(R.string.permission_camera_read);
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        });
                    }
                }).request();

                //设备相关
            } else if (2 == list.get(posi).getCategory()) {
                //设备绑定状态
                if (!"1".equals(SPUtils.getInstance().getString("is_have_device"))) {
                    BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", "你还未绑定BOFB设备，是否现在进行绑定？", getString(R.string.base_cancel), getString(R.string.bind), new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow window, View view) {
                            window.dismiss();
                        }
                    }, new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow window, View view) {
                            window.dismiss();
                            Intent intent = new Intent(getPageContext(), ScanBindDeviceActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }

                Intent intent = new Intent(getPageContext(), CookChooseDeviceActivity.class);
                intent.putExtra("goods_bean", list.get(posi));
                startActivity(intent);

            } else {
                //订单状态
                switch (list.get(posi).getDeviceboxstatus_id()) {
                    case 2://预订中
                    case 3://可烹饪
                    case 4://烹饪中
                        ReserveDeviceBean deviceBean = new ReserveDeviceBean();
                        // The box code is zero-padded to two digits, e.g. 5 becomes "05" and 12
                        // stays "12".
                        if (list.get(posi).getDevicebox_code() < 10) {
                            deviceBean.setDevicebox_code("0" + list.get(posi).getDevicebox_code());
                        } else {
                            deviceBean.setDevicebox_code(list.get(posi).getDevicebox_code() + "");
                        }

                        deviceBean.setGoodscookingrule_id(list.get(posi).getGoodscookingrule_id() + "");
                        deviceBean.setDoscode(list.get(posi).getDoscode());
                        deviceBean.setOperation_sn(list.get(posi).getOperation_sn());
                        // The timeout is narrowed to int, so a value above Integer.MAX_VALUE would
                        // wrap.
                        deviceBean.setOrdered_timeout_at((int) list.get(posi).getOrdered_timeout_at());
                        deviceBean.setDevicebox_nameshow(list.get(posi).getDevicebox_nameshow());
                        deviceBean.setImg_guidance(list.get(posi).getImg_guidance());
                        deviceBean.setGoods_name(list.get(posi).getGoods_name());
                        MainDeviceBean mainDeviceBean = new MainDeviceBean();
                        mainDeviceBean.setDevice_id(list.get(posi).getDevice_id());
                        mainDeviceBean.setDevice_sn(list.get(posi).getDevice_sn());
                        Intent intent = new Intent(getPageContext(), CookingActivity.class);
                        // The status is passed on with the box and device data so the cooking
                        // screen can tell reserved, ready and cooking boxes apart.
                        intent.putExtra("status_id", list.get(posi).getDeviceboxstatus_id());
                        intent.putExtra("main_device_bean", mainDeviceBean);
                        intent.putExtra("device_bean", deviceBean);
                        startActivity(intent);
                        break;

                    case 7://可取餐
                    case 8://超时取餐
                        // Pickup asks for confirmation first; only the confirm button goes on to
                        // openDoor.
                        showTakeFoodWindow(posi);
                        break;

                    case 10://故障
                    case 16://设备故障
                        Intent intent1 = new Intent(getPageContext(), CookErrorActivity.class);
                        intent1.putExtra("bean", list.get(posi));
                        startActivity(intent1);
                        break;

                    case 11://开门错误
                    case 12://下一单失败
                    case 13://备餐打开
                    case 14://备餐打开-未关
                        // These statuses reopen the door directly, without the confirmation that
                        // pickup gets.
                        openDoor(posi);
                        break;
                }
            }
        }


    }

    /**
     * 二次开门码 弹窗
     *
     * @param posi
     */
    private void showTakeFoodWindow(final int posi) {
        // The first listener is the cancel button and only closes the dialog; the second confirms,
        // starts the open-door request for the same position and then closes.
        BaseDialogUtils.showBaseHintWindow(getPageContext(), getBaseTopLayout(), "",
                getString(R.string.sure_take_food), new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow window, View view) {
                        window.dismiss();
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow window, View view) {
                        openDoor(posi);
                        window.dismiss();
                    }
                });
    }

    /**
     * socket开二次开门码超时
     */
    private void startCodeOutTimeDownTimer() {
        // Cancelling any earlier timer first ensures that an older request's timeout cannot fire
        // while a newer one is pending.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // With downTime at 10 this counts 10000 ms in 1000 ms ticks; the ticks do nothing, and
        // only onFinish matters.
        countDownTimer = new CountDownTimer(downTime * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Reached only when no matching 10007 event cancelled the timer in time; it clears
                // the progress, broadcasts event 11003 and reloads the list to show the real box
                // state.
                dialogUtils.dismissProgress();
                BaseTipUtils.showHint("操作超时，请重试");
                CommonUtils.sendEventMsg(11003, null);
                xLoadingView.showLoading();
                getCookList();
            }
        }.start();

    }

    private void getCookList() {
        // Clearing the flag here, before the request, is what lets onResume tell the first load
        // apart from later returns.
        isFirst = false;
        Map<String, Object> map1 = new HashMap<>();
        map1.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // Only user_id goes into the encrypted signature; tamptime and access_token are added to
        // the map afterwards, so they are not part of encstrs.
        String encstrs = EncryptUtils.paramEncrypt(getPageContext(), map1);
        map1.put("tamptime", TimeUtils.getNowMills() / 1000);
        map1.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(CookService.class)
                .getCanCookGoods("5", "18", UserInfoUtils.getUserID(getPageContext()), (TimeUtils.getNowMills() / 1000) + "", UserInfoUtils.getAccessToken(getPageContext()), encstrs)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        refreshLayout.finishRefresh();
                        xLoadingView.showContent();
                        BaseResultBean bean = response.getData();
                        // The untyped response data is serialized back to JSON and parsed again to
                        // get a typed list of CookListBean.
                        list = GsonUtils.fromJson(GsonUtils.toJson(bean.getResponsedata()), new TypeToken<List<CookListBean>>() {
                        }.getType());
                        for (int i = 0; i < list.size(); i++) {
                            // For status 6 the remaining time is done_at minus now in seconds, and
                            // for status 5 it is cooked_at minus now; e.g. done_at 1000 at now 940
                            // shows "60". A past deadline gives a negative value.
                            if (6 == list.get(i).getDeviceboxstatus_id()) {
                                list.get(i).setCook_length_show((list.get(i).getDone_at() - (TimeUtils.getNowMills() / 1000)) + "");
                            } else if (5 == list.get(i).getDeviceboxstatus_id()) {
                                list.get(i).setCook_length_show((list.get(i).getCooked_at() - (TimeUtils.getNowMills() / 1000)) + "");
                            }
                        }
                        adapter.setNewData(list);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int errType) {
                        super.onFail(response, errType);
                        refreshLayout.finishRefresh();
                        // Error type 800 is shown as an empty list; any other failure shows the
                        // error view, whose retry reloads.
                        if (800 == errType) {
                            xLoadingView.showEmpty();
                        } else {
                            xLoadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                        // Network failures get their own view so the user sees that connectivity
                        // is the cause, not the server.
                        if (NetWorkUtils.isNetworkError(e)) {
                            xLoadingView.showNoNetwork();
                        } else {
                            xLoadingView.showError();
                        }
                    }
                });
    }

    private void openDoor(int posi) {
        // The progress stays up after a successful request and is cleared only by the 10007 event,
        // the timeout or a failure.
        dialogUtils.showProgress(this, "", false);
        Map map = new HashMap<>();
        map.put("devicebox_code", ArithmeticUtils.getIntegerNumber(list.get(posi).getDevicebox_code() + ""));
        map.put("device_id", list.get(posi).getDevice_id() + "");
        map.put("operation_sn", list.get(posi).getOperation_sn());
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The four box and user fields are signed together, and tamptime and access_token are
        // added after signing, as in getCookList.
        Map<String, Object> Params = EncryptUtils.addEncodeString(getPageContext(), map);
        Params.put("tamptime", TimeUtils.getNowMills() / 1000);
        Params.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        ApiNew.getInstance().create(CookService.class)
                .takeOpenDoor(EncryptUtils.getUnencryptRequest(new JSONObject(Params).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean bean = response.getData();
                        // Success means only that the request was accepted; the door result comes
                        // later over the socket, so the timer bounds the wait to downTime seconds.
                        startCodeOutTimeDownTimer();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int errType) {
                        super.onFail(response, errType);
                        // The server's own message is shown to the user before the progress is
                        // cleared.
                        BaseTipUtils.showHint(response.getData().getResponsemsg());
                        dialogUtils.dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialogUtils.dismissProgress();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        // Cancelling here keeps onFinish from touching views and starting a reload after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled, so holding the key does not repeat
        // the action.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (noSocketRelativeLayout.getVisibility() == View.VISIBLE){
                // With the disconnect overlay showing, every activity above the main screen is
                // finished (the main screen itself is kept) before this one closes.
                ActivityUtils.finishToActivity(MainActivity.class,false);
                finish();
            }else{
                finish();
            }
            // Returning true consumes the back event so the default handling does not run as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
