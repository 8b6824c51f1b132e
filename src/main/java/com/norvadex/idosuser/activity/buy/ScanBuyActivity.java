/*
 * Runs a scan-to-buy screen for one station: camera scans of product codes add items to, or remove
 * them from, a local cart, and a pay button sends that cart to the server and opens order
 * confirmation. On startup the screen requests a server cart for the station, and the returned
 * AllowCartBean must be present before syncCartGoods will submit. Each decoded code either toggles
 * an item locally or calls getGoodsInfo, and both paths update goodsList, refresh the adapter,
 * recompute the price, and call sendReScan so the camera decodes again. Two lists are kept:
 * goodsList holds one row per goods_id with a quantity, and totalGoodsList holds every
 * individually scanned codetype-1 item, so a rescan can remove it.
 */
package com.norvadex.idosuser.activity.buy;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.order.SureOrderActivity;
import com.norvadex.idosuser.adapter.ScanBuyAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.StringUtils;
import com.norvadex.idosuser.base.utils.UrlUtils;
import com.norvadex.idosuser.bean.buy.AllowCartBean;
import com.norvadex.idosuser.bean.buy.GoodsInfoBean;
import com.norvadex.idosuser.bean.buy.MatchCartBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.AdapterClickImp;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScanBuyActivity extends BaseEvActivity implements View.OnClickListener, AdapterClickImp {
    private TextView backTextView, boxTextView, priceTextView, payTextView, noGoodsTextView;
    private CommonDialogUtils dialogUtils;
    private ListView listView;
    private ScanBuyAdapter adapter;
    /**
     * One entry per goods_id, each with an amount; the adapter shows this list and the total price
     * is computed from it.
     */
    private List<GoodsInfoBean> goodsList = new ArrayList<>();
    /**
     * Only codetype-1 items, one entry per scanned code; this is what lets a second scan of the
     * same code remove the item.
     */
    private List<GoodsInfoBean> totalGoodsList = new ArrayList<>();
    /**
     * station_id is held as a string, built from the int intent extra, so a missing extra becomes
     * "0". checkSn is regenerated on every decode.
     */
    private String station_id, station_name, checkSn;
    private LinearLayout infoLinearLayout;
    private PopupWindow popupWindow;
    /**
     * Cleared while the codetype-1 removal hint is open and set again when that popup is
     * dismissed.
     */
    private boolean isCanScan = true;
    /**
     * Filled only by a successful allowCart reply; while it is null, syncCartGoods refuses to
     * submit and asks for a new cart.
     */
    private AllowCartBean allowCartBean;

    @Override
    protected View initSView() {
        View rootView = View.inflate(getPageContext(), R.layout.activity_scan_buy, null);
        backTextView = getViewByID(rootView, R.id.tv_scan_buy_back);
        boxTextView = getViewByID(rootView, R.id.tv_scan_buy_box);
        priceTextView = getViewByID(rootView, R.id.tv_scan_buy_price);
        payTextView = getViewByID(rootView, R.id.tv_scan_buy_pay);
        listView = getViewByID(rootView, R.id.lv_scan_buy);
        noGoodsTextView = getViewByID(rootView, R.id.tv_scan_buy_no_goods);
        infoLinearLayout = getViewByID(rootView, R.id.ll_scan_buy_info);
        return rootView;
    }

    @Override
    protected void initSValues() {
        dialogUtils = new CommonDialogUtils();
        initBeepSound();
        // station_id must be read before allowCart below, because that request sends it.
        station_id = getIntent().getIntExtra("station_id", 0) + "";
        station_name = getIntent().getStringExtra("station_name");
        noGoodsTextView.setText(String.format(getString(R.string.scan_buy_no_goods), station_name));
        boxTextView.setText(station_name);
        listView.setDividerHeight(0);
        allowCart();
        // The camera fragment is built with a custom layout and placed into the container; decoded
        // codes arrive through analyzeCallback.
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        // 扫描二维码回调
        captureFragment.setAnalyzeCallback(analyzeCallback);

    }

    /**
     * Restarts camera decoding 2 seconds after a scan or request has been handled, by posting
     * restart_preview to the fragment's handler. The handler may not exist yet, and then nothing
     * is sent. Every outcome in the scan and request callbacks ends here, so scanning depends on
     * this call.
     */
    private void sendReScan() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureFragment.getHandler() != null) {
                    captureFragment.getHandler().sendEmptyMessage(R.id.restart_preview);
                }
            }
        }, 2000);
    }


    private CaptureFragment captureFragment;

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        // Pay clicks within 900 ms of each other are collapsed into one, so one tap starts a
        // single syncCartGoods request.
        ClickUtils.applySingleDebouncing(payTextView, 900L, this);
    }

    /**
     * Event code 1017 resets the screen to an empty cart and asks the server for a new cart. New
     * list objects are created, so a new adapter must be set as well; the old adapter would still
     * point at the discarded list.
     */
    @Override
    protected void onEventMessage(EventMessage eventMessage) {
        if (eventMessage.getCode() == 1017) {
            allowCart();
            goodsList = new ArrayList<>();
            totalGoodsList = new ArrayList<>();
            adapter = new ScanBuyAdapter(getPageContext(), goodsList, this);
            listView.setAdapter(adapter);
            priceTextView.setText("￥0.00");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan_buy_back:
                finish();
                break;
            case R.id.tv_scan_buy_pay:
                syncCartGoods();
                break;
        }
    }


    /**
     * Handles the remove button on a row. Codetype-1 items cannot be decremented here, because
     * their per-code entries in totalGoodsList would fall out of step. Instead the camera is
     * paused and a popup tells the user to rescan the code; the camera resumes when the popup is
     * dismissed.
     */
    @Override
    public void onAdapterClick(final int position, View view) {
        Log.i("ScanBuy", "clickTime1==" + TimeUtils.getNowMills());
        switch (view.getId()) {
            case R.id.tv_item_scan_buy_loss:
                Log.i("ScanBuy", "clickTime2==" + TimeUtils.getNowMills());
                if (1 == goodsList.get(position).getCodetype()) {
                    Log.i("ScanBuy", "clickTime3==" + TimeUtils.getNowMills());
                    captureFragment.onPause();
                    isCanScan = false;
                    BaseDialogUtils.showBaseOneBtnHintWindow(getPageContext(), getBaseView(), "",
                            "再次扫描商品二维码即可移除商品", new PBBaseWindowListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, View view) {
                                    captureFragment.onResume();
                                    isCanScan = true;
                                    popupWindow.dismiss();
                                }
                            });
                    return;
                }
                // Decrements every row with the tapped goods_id and drops a row once it reaches
                // zero. Because getGoodsInfo merges rows by goods_id, this normally matches one
                // row.
                for (int j = 0; j < goodsList.size(); j++) {
                    if (goodsList.get(j).getGoods_id() == goodsList.get(position).getGoods_id()) {
                        int amount = goodsList.get(j).getAmount();
                        amount = amount - 1;
                        goodsList.get(j).setAmount(amount);
                        if (amount <= 0) {
                            goodsList.remove(j);
                        }
                    }
                }
                BaseTipUtils.showSuccess("移除成功");
                adapter.notifyDataSetChanged();
                countTotalPrice();
                break;
        }
    }

    /**
     * Requests a cart for this station and user. tamptime (seconds) and access_token are put into
     * the map returned by addEncodeString after that call. Success, failure and error all call
     * sendReScan so scanning continues.
     */
    private void allowCart() {
        Map<String, Object> params = new HashMap<>();
        params.put("station_id", station_id);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        Map<String, Object> encodeParams = EncryptUtils.addEncodeString(getPageContext(), params);
        encodeParams.put("tamptime", TimeUtils.getNowMills() / 1000);
        encodeParams.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(BuyService.class)
                .allowCart(EncryptUtils.getUnencryptRequest(new JSONObject(encodeParams).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        sendReScan();
                        BaseResultBean bean = data.getData();
                        // The response data is converted to JSON and back to reach the typed
                        // AllowCartBean.
                        allowCartBean = GsonUtils.fromJson(GsonUtils.toJson(bean.getResponsedata()), AllowCartBean.class);


                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        super.onFail(response, code);
                        sendReScan();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendReScan();
                    }
                });
    }

    /**
     * Looks up a scanned code on the server and merges the result into the local lists. Unlike the
     * other requests, it sends fields as separate arguments together with a value from
     * EncryptUtils.paramEncrypt over the params map.
     */
    private void getGoodsInfo(String sn) {
        Map<String, Object> params = new HashMap<>();
        params.put("doscode", sn);
        params.put("station_id", station_id);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        String secretValue = EncryptUtils.paramEncrypt(getPageContext(), params);
        ApiNew.getInstance().create(BuyService.class)
                .scanGoods(sn, station_id + "", "5", "18", UserInfoUtils.getUserID(getPageContext()), (TimeUtils.getNowMills() / 1000) + "",
                        UserInfoUtils.getAccessToken(getPageContext()), secretValue)
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        dialogUtils.dismissProgress();
                        noGoodsTextView.setVisibility(View.GONE);
                        infoLinearLayout.setVisibility(View.VISIBLE);
                        BaseResultBean bean = data.getData();
                        GoodsInfoBean infoBean = GsonUtils.fromJson(GsonUtils.toJson(bean.getResponsedata()), GoodsInfoBean.class);
                        boolean isInList = false;
                        // Only codetype-1 items are tracked per code, for toggle removal and for
                        // the doscodes sent at checkout.
                        if (1 == infoBean.getCodetype()) {
                            totalGoodsList.add(infoBean);
                        }
                        if (goodsList.size() <= 0) {
                            infoBean.setAmount(1);
                            goodsList.add(infoBean);
                        } else {
                            // Merges by goods_id: for example, scanning two codes of goods 7 gives
                            // one row with amount 2. A goods_id not yet listed is inserted at the
                            // top, so the newest item shows first.
                            for (int i = 0; i < goodsList.size(); i++) {
                                if (goodsList.get(i).getGoods_id() == infoBean.getGoods_id()) {
                                    int amount = goodsList.get(i).getAmount();
                                    amount = amount + 1;
                                    goodsList.get(i).setAmount(amount);
                                    isInList = true;
                                }
                            }
                            if (!isInList) {
                                infoBean.setAmount(1);
                                goodsList.add(0, infoBean);
                            }
                        }

                        // The adapter is created lazily on the first successful lookup, because
                        // the list view has none before that.
                        if (adapter == null) {
                            adapter = new ScanBuyAdapter(getPageContext(), goodsList, ScanBuyActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        BaseTipUtils.showSuccess("添加成功");
                        countTotalPrice();
                        sendReScan();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        dialogUtils.dismissProgress();
                        // The server's response message is shown as the hint, so the user sees why
                        // the code was rejected.
                        BaseResultBean baseResultBean = response.getData();
                        BaseTipUtils.showHint(baseResultBean.getResponsemsg());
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
     * Builds the goods_info string and submits it to the allocated cart, then opens
     * SureOrderActivity. It stops early when nothing has been scanned, and when no cart is
     * allocated it starts a new allowCart request and returns.
     */
    private void syncCartGoods() {
        if (goodsList == null || goodsList.size() <= 0) {
            BaseTipUtils.showHint("请先添加商品");
            return;
        }
        if (allowCartBean == null) {
            BaseTipUtils.showHint("购物车分配错误，请重试");
            allowCart();
            return;
        }
        String goods_info = "";
        String doscodes = "";
        // Each codetype-1 code contributes one "goods_id|doscode" entry, joined by commas. The
        // same codes also form the comma list doscodes.
        for (int i = 0; i < totalGoodsList.size(); i++) {
            if (TextUtils.isEmpty(goods_info)) {
                goods_info = totalGoodsList.get(i).getGoods_id() + "|" + totalGoodsList.get(i).getDoscode();
            } else {
                goods_info = goods_info + "," + totalGoodsList.get(i).getGoods_id() + "|" + totalGoodsList.get(i).getDoscode();
            }

            if (TextUtils.isEmpty(doscodes)) {
                doscodes = totalGoodsList.get(i).getDoscode();
            } else {
                doscodes = doscodes + "," + totalGoodsList.get(i).getDoscode();
            }
        }
        String goods_info2 = "";
        // Codetype-2 rows hold no per-code entries, so each row is repeated amount times. For
        // example, goods 9 with code C and amount 2 gives "9|C,9|C".
        for (int i = 0; i < goodsList.size(); i++) {
            if (2 == goodsList.get(i).getCodetype()) {
                for (int j = 0; j < goodsList.get(i).getAmount(); j++) {
                    if (TextUtils.isEmpty(goods_info2)) {
                        goods_info2 = goodsList.get(i).getGoods_id() + "|" + goodsList.get(i).getDoscode();
                    } else {
                        goods_info2 = goods_info2 + "," + goodsList.get(i).getGoods_id() + "|" + goodsList.get(i).getDoscode();
                    }
                }
            }
        }
        // Joins the two parts and leaves out the comma when one part is empty. For example,
        // "7|A,7|B" and "9|C,9|C" become "7|A,7|B,9|C,9|C".
        if (TextUtils.isEmpty(goods_info)) {
            goods_info = goods_info2;
        } else {
            if (!TextUtils.isEmpty(goods_info2)) {
                goods_info = goods_info + "," + goods_info2;
            }
        }


        Map<String, Object> params = new HashMap<>();
        params.put("station_id", station_id);
        params.put("cart_id", allowCartBean.getCart_id());
        params.put("goods_info", goods_info);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        Map<String, Object> encodeParams = EncryptUtils.addEncodeString(getPageContext(), params);
        encodeParams.put("tamptime", TimeUtils.getNowMills() / 1000);
        encodeParams.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // Copied into a final local so the anonymous observer below can read it.
        String finalDoscodes = doscodes;
        ApiNew.getInstance().create(BuyService.class)
                .syncCartGoods(EncryptUtils.getUnencryptRequest(new JSONObject(encodeParams).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {

                        BaseResultBean bean = data.getData();
                        MatchCartBean matchCartBean = GsonUtils.fromJson(GsonUtils.toJson(bean.getResponsedata()), MatchCartBean.class);

                        Intent intent = new Intent(getPageContext(), SureOrderActivity.class);
                        intent.putExtra("match_cart_bean", matchCartBean);
                        // goodsList is an ArrayList, so the cast lets it pass as a Serializable
                        // extra. The price is passed as the displayed text, including the currency
                        // sign.
                        intent.putExtra("list", (Serializable) goodsList);
                        intent.putExtra("station_id", station_id);
                        intent.putExtra("cart_id", allowCartBean.getCart_id());
                        intent.putExtra("type", 1);//1代表扫码
                        intent.putExtra("price", priceTextView.getText().toString().trim());
                        intent.putExtra("doscodes", finalDoscodes);
                        startActivity(intent);
                    }

                });

    }

    /**
     * Posts an operation record that uses the current checkSn as operation_sn, so it reflects the
     * most recent decode; the success reply is ignored.
     */
    private void addDeviceHistory(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("operation_sn", checkSn);
        params.put("operationtype_id", type);
        params.put("station_id", station_id);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        Map<String, Object> encodeParams = EncryptUtils.addEncodeString(getPageContext(), params);
        encodeParams.put("tamptime", TimeUtils.getNowMills() / 1000);
        encodeParams.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(BuyService.class)
                .addCookHistory(EncryptUtils.getUnencryptRequest(new JSONObject(encodeParams).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {

                    }
                });
    }

    /**
     * Requests coupons for the station and user with the same parameter scheme as allowCart. The
     * reply is read into a local, and failures are swallowed.
     */
    private void getCoupon() {
        Map<String, Object> params = new HashMap<>();
        params.put("station_id", station_id);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> encodeParams = EncryptUtils.addEncodeString(getPageContext(), params);
        encodeParams.put("tamptime", TimeUtils.getNowMills() / 1000);
        encodeParams.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(MainService.class)
                .getCoupon(EncryptUtils.getUnencryptRequest(new JSONObject(encodeParams).toString()))
                .subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> data) {
                        BaseResultBean bean = data.getData();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {

                    }
                });
    }

    /**
     * Sums amount × fee_station over goodsList and divides by 100 for display with two decimals.
     * For example, amount 2 at 350 plus amount 1 at 199 gives 899, which shows as ￥8.99. An empty
     * list shows ￥0.00 directly.
     */
    private void countTotalPrice() {
        if (goodsList.size() <= 0) {
            priceTextView.setText("￥0.00");
            return;
        }
        double price = 0;
        for (GoodsInfoBean bean : goodsList) {
            price = price + (bean.getAmount() * bean.getFee_station());
        }
        priceTextView.setText("￥" + String.format("%.2f", price / 100));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The beep player is created in initBeepSound and released here; it is null if loading
        // failed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    /**
     * 触发震动
     */
    private void vibrator() {
        // The 200 ms vibrate call runs on all versions. On API 26 and above a 500 ms one-shot at
        // amplitude 120 is issued as well.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Log.i("ScanBuy", "11111111111111============" + vibrator.hasVibrator());
        vibrator.vibrate(200);//震动200ms
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0以上要这样写
            vibrator.vibrate(VibrationEffect.createOneShot(500, 120));
        }
    }

    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 1000L;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    /**
     * Prepares the raw beep sound once, at 0.10 volume on the music stream. The asset descriptor
     * is closed once the data source is set. On IOException the player is released and set to
     * null, so the scan callback skips the beep.
     */
    private void initBeepSound() {
        if (mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


    /**
     * Receives each decoded code. It plays the beep, reads the c, t and sn query parameters, and
     * sends the request to one of three paths: a toggle for t=1, a lookup for t=2, or an error
     * hint for anything else.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            LogUtils.i("scanResult==" + result);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            Map<String, String> urlResult = UrlUtils.getUrlParams(result);
            String c = urlResult.get("c");
            String t = urlResult.get("t");
            String sn = urlResult.get("sn");
            Log.i("ScanBuy", "scanResult==" + c + "==t==" + t + "==sn==" + sn);
            String dateFormat = "yyyyMMddHHmmss";
            // The new checkSn is a 14-digit yyyyMMddHHmmss timestamp followed by 18 random
            // characters, 32 characters in all.
            checkSn = (TimeUtils.getNowString(new SimpleDateFormat(dateFormat))) + StringUtils.getRandomString(18);
            // Results shorter than 16 characters are rejected before any parameter is used.
            if (result.length() < 16 || TextUtils.isEmpty(result)) {
                //扫描错误
                sendReScan();
                dialogUtils.dismissProgress();
                BaseTipUtils.showHint("商品码错误");
                return;
            }
            if ("1".equals(c)) {
                if ("1".equals(t)) {
                    //已扫过的码则移除商品，否则添加
                    boolean isHasContent = false;
                    // For t=1, a code already in totalGoodsList means the user is removing that
                    // item; an unseen code is looked up and added.
                    for (GoodsInfoBean bean : totalGoodsList) {
                        if (bean.getDoscode().equals(sn)) {
                            isHasContent = true;
                        }
                    }
                    if (isHasContent) {
                        // Finds the stored code, decrements the goodsList row with the same
                        // goods_id (dropping it at zero), then removes the code from
                        // totalGoodsList so the next scan adds it again.
                        for (int i = 0; i < totalGoodsList.size(); i++) {
                            if (totalGoodsList.get(i).getDoscode().equals(sn)) {
                                for (int j = 0; j < goodsList.size(); j++) {
                                    if (goodsList.get(j).getGoods_id() == totalGoodsList.get(i).getGoods_id()) {
                                        int amount = goodsList.get(j).getAmount();
                                        amount = amount - 1;
                                        goodsList.get(j).setAmount(amount);
                                        if (amount <= 0) {
                                            goodsList.remove(j);
                                        }
                                        dialogUtils.dismissProgress();
                                        BaseTipUtils.showSuccess("移除成功");
                                        adapter.notifyDataSetChanged();
                                        countTotalPrice();
                                    }
                                }
                                totalGoodsList.remove(i);
                                sendReScan();
                            }
                        }
                    } else {
                        getGoodsInfo(sn);
                    }
                } else if ("2".equals(t)) {
                    // t=2 codes are never toggled; every scan adds one more of the item through
                    // getGoodsInfo.
                    getGoodsInfo(sn);
                } else {
                    sendReScan();
                    dialogUtils.dismissProgress();
                    BaseTipUtils.showHint("扫描出错或二维码错误");
                }
            } else {
                //扫描错误
                sendReScan();
                dialogUtils.dismissProgress();
                BaseTipUtils.showHint("扫描出错或二维码错误");
            }
        }

        @Override
        public void onAnalyzeFailed() {
            sendReScan();
        }
    };
}
