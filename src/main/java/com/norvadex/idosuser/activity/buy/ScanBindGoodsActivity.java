/*
 * Shows the current user's reserved meal items at one cabinet station and lets the user claim them
 * by scanning a QR code. initValues reads station_id from the intent, loads the item list with a
 * signed request, prepares the beep sound and mounts a capture fragment whose analyze callback
 * receives each decoded string. A scan whose query has c and t both equal to "1" sends its sn as
 * doscode to bindReserveGoods; on success the matching entry in the shared goodsList is marked
 * taken and moved to the end. The decode-failure, bad-code, request-failure and success paths all
 * end in sendReadyScan, which restarts the camera preview after two seconds.
 */
package com.norvadex.idosuser.activity.buy;

import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.buy.BindGoodsAdapter;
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
import com.norvadex.idosuser.bean.buy.BindGoodsBean;
import com.norvadex.idosuser.bean.buy.BindGoodsListBean;
import com.norvadex.idosuser.service.CookService;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫码领取餐品
 */
public class ScanBindGoodsActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView stationNameTextView;
    private ListView listView;
    private BindGoodsAdapter adapter;

    /**
     * Filled by getGoodsList's response and stays null until it returns; the claim response
     * searches it by ordergoods_id and reorders it in place.
     */
    private List<BindGoodsListBean> goodsList;
    // 设备ID，station_id ----智能餐柜
    private String station_id;
    private CommonDialogUtils dialogUtils;

    /**
     * Hosts the camera preview; sendReadyScan posts restart_preview to its handler.
     */
    private CaptureFragment captureFragment;

    // 震动
    private Vibrator vibrator;

    // 扫码成功后播放的音效
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Prepared once by initBeepSound and replayed on each successful decode; null if loading the
     * sound failed.
     */
    private MediaPlayer mediaPlayer;
    private PopupWindow popupWindow;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_scan_bind_goods, null);
        backTextView = getViewByID(view, R.id.tv_bind_goods_back);
        stationNameTextView = getViewByID(view, R.id.tv_bind_goods_station_name);
        listView = getViewByID(view, R.id.lv_bind_goods);
        return view;
    }

    @Override
    protected void initValues() {
        dialogUtils = new CommonDialogUtils();
        // Sent as is in both the list request and the claim request.
        station_id = getIntent().getStringExtra("station_id");
        listView.setDividerHeight(0);

        // The list request starts before the scanner is mounted, so a scan can be answered before
        // goodsList is set; the claim loop checks for null.
        getGoodsList();

        initBeepSound();

        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // The callback is set right after commit, which is asynchronous, so it is in place before
        // the fragment can deliver a result.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        captureFragment.setAnalyzeCallback(analyzeCallback);
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bind_goods_back:
                finish();
                break;
        }
    }

    /**
     * The sign covers only station_id and user_id; the call also passes two fixed values, the time
     * in seconds and the access token as separate arguments.
     */
    private void getGoodsList(){
        // 参数准备
        Map<String,Object> params = new HashMap<>();
        params.put("station_id",station_id);
        // User_id : 用户ID
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(),params);

        Observable<BasicResponse<BaseResultBean>> observable = ApiNew.getInstance().create(CookService.class)
                .getUserGoodsList(station_id,"5","18",UserInfoUtils.getUserID(getPageContext())
                ,TimeUtils.getNowMills()/1000+"",UserInfoUtils.getAccessToken(getPageContext()),sign);

        // Network work runs on the io scheduler and results return on the main thread;
        // bindToLifecycle ends the stream with the activity's lifecycle.
        observable.subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                // 生命周期管理
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> bean) {
                        BaseResultBean resultBean = bean.getData();
                        Object result = resultBean.getResponsedata();

                        // The untyped responsedata is written back to JSON and parsed as a list of
                        // BindGoodsListBean; the adapter is built even if that gives an empty or
                        // null list.
                        goodsList = GsonUtils.fromJson(GsonUtils.toJson(result), new TypeToken<List<BindGoodsListBean>>(){}.getType());
                        adapter = new BindGoodsAdapter(getPageContext(),goodsList);
                        listView.setAdapter(adapter);

                        // 有餐品时显示取餐站点提示
                        if (goodsList!=null && goodsList.size()>0){
                            // The hint uses the short station name of the first item; with no
                            // items the view keeps the visibility it has in the layout.
                            stationNameTextView.setText(String.format(getString(R.string.bind_goods_hint),goodsList.get(0).getTakestation_shortname()));
                            stationNameTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> bean, int state) {
                        super.onFail(bean, state);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    /**
     * 获取二维码扫描结果  CodeUtils.AnalyzeCallback 接口
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        // Feedback comes first: a 200 ms vibration, plus the beep when the player loaded.
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            LogUtils.i("scanResult=="+result);
            vibrator();
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            // 结果字符串解析
            Map<String,String> stringMap = UrlUtils.getUrlParams(result);
            String c = stringMap.get("c");
            String t = stringMap.get("t");
            String sn = stringMap.get("sn");

            Log.i("zxk" ,"scanResult=="+c +"==t=="+t+"==sn=="+sn);
            // Example: a code with c=1&t=1&sn=X claims X; c=2 or a missing t shows code_error and
            // restarts the scan after two seconds.
            if ("1".equals(c) && "1".equals(t)){
                bindReserveGoods(sn);
            }else {
                dialogUtils.dismissProgress();
                BaseTipUtils.showHint(R.string.code_error);
                sendReadyScan();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // Nothing is shown on a failed decode; only the preview is restarted.
            sendReadyScan();
        }
    };


    /**
     * 领取预订餐品
     */
    private void bindReserveGoods(String doscode){
        // Unlike getGoodsList, this request sends everything as one JSON body.
        Map<String,Object> params = new HashMap<>();
        params.put("doscode",doscode);
        params.put("station_id",station_id);
        // User_id : 用户ID
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // addEncodeString receives only doscode, station_id and user_id; tamptime in seconds and
        // access_token are added after it returns, so they are not among its inputs.
        Map<String,Object> encryptMap = EncryptUtils.addEncodeString(getPageContext(),params);
        encryptMap.put("tamptime",TimeUtils.getNowMills()/ 1000);
        encryptMap.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        JSONObject json = new JSONObject(encryptMap);
        String js = json.toString();

        Observable<BasicResponse<BaseResultBean>> observable = ApiNew.getInstance().create(CookService.class)
                .bindReserveGoods(EncryptUtils.getUnencryptRequest(js));

        observable.subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                // 生命周期管理
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> bean) {
                        dialogUtils.dismissProgress();
                        BaseResultBean resultBean = bean.getData();
                        // 成功提示

                        BaseTipUtils.showSuccess("领餐成功");
                        // The returned item is parsed only to get its ordergoods_id for matching
                        // against the list.
                        Object result = resultBean.getResponsedata();
                        // 领取完成
                        BindGoodsBean bindBean = GsonUtils.fromJson(GsonUtils.toJson(result),BindGoodsBean.class);
                        // The matched item is marked taken (status 2, "已领取") and moved to the end
                        // of the list, so items not yet taken stay at the top. The scanner restarts
                        // whether or not an item matched, or the list has not loaded.
                        for (int i=0;goodsList != null && i<goodsList.size();i++){
                            if (bindBean.getOrdergoods_id().equals(goodsList.get(i).getOrdergoods_id())){
                                // 取到想要刷新的对象
                                BindGoodsListBean bindGoodsListBean = goodsList.get(i);
                                bindGoodsListBean.setTakestatus_id(2);
                                bindGoodsListBean.setTakestatus_name("已领取");
                                // 移动到最后
                                goodsList.remove(i);
                                goodsList.add(bindGoodsListBean);
                                adapter.notifyDataSetChanged();

                                // The jump to the first row is posted on the list with a 200 ms
                                // delay instead of being called directly, so it comes after the
                                // notifyDataSetChanged pass.
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(0);
                                    }
                                }, 200);
                                break;
                            }
                        }
                        sendReadyScan();

                        CommonUtils.sendEventMsg(10018,null);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> bean, int state) {
                        // Failure and error both restart the scanner so another code can be tried.
                        super.onFail(bean, state);
                        sendReadyScan();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialogUtils.dismissProgress();
                        super.onError(e);
                        sendReadyScan();
                    }
                });
    }

    /**
     * 恢复扫描
     */
    private void sendReadyScan(){
        // The no-argument Handler uses the calling thread's looper; after 2000 ms the restart is
        // skipped when the fragment has no handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureFragment.getHandler() != null){
                    captureFragment.getHandler().sendEmptyMessage(R.id.restart_preview);
                }
            }
        },2000);
    }

    private void vibrator() {

        // Kept in the field so onDestroy can cancel a vibration that is still running.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops a vibration that outlives the screen and frees the player's native resources.
        if (vibrator != null){
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * 播放wav文件，初始化
     */
    private void initBeepSound() {
        // The null check makes a second call do nothing once a player exists.
        if (mediaPlayer == null) {
            // Volume keys on this screen then adjust the music stream, the same stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // Offset and length select the beep's part of the packed resource; the descriptor
                // is closed once the data source is set.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Synchronous prepare lets onAnalyzeSuccess call start directly.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped, and scans go on silently because
                // onAnalyzeSuccess checks for null.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
