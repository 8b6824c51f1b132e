/*
 * Shows a scanner screen for a distributor to scan a meal tag and then start cooking it. A scan
 * whose URL parameters carry c=1 and t=1 sends its sn value to the server as a doscode in a signed
 * request. The reply fills the goods name and logo, builds the CookListBean and reveals the cook
 * button, which hands that bean to CookChooseDeviceActivity. Every scan outcome, whether good,
 * rejected or failed, schedules the scanner to restart two seconds later. A beep and a vibration
 * give scan feedback, and both are released in onDestroy.
 */
package com.norvadex.idosuser.activity.cook;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lihang.ShadowLayout;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.base.utils.UrlUtils;
import com.norvadex.idosuser.bean.cook.CookListBean;
import com.norvadex.idosuser.bean.cook.DistributorGoodsInfoBean;
import com.norvadex.idosuser.service.CookService;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 分销商点餐进入到点餐中间页
 */

public class DistributorCookActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView hintTextView; //上面的提示文字
    private TextView goCookTextView; //马上点餐
    private ShadowLayout shadowLayout; //点餐按钮阴影
    private ImageView logoImageView; //logo图标
    private TextView goodsNameTextView; //餐品名字
    private TextView topHintTextView; //餐品名字上面的提示框
    private CaptureFragment captureFragment; //扫码的 fragment

    /**
     * Stays null until a goods lookup succeeds; onClick uses the null check to refuse to move on
     * before a valid tag has been scanned.
     */
    private CookListBean cookListBean; //直接点餐用接口的bean
    /**
     * Set on the first vibration and kept so onDestroy can cancel a vibration that is still
     * running.
     */
    private Vibrator vibrator;

    private CommonDialogUtils dialogUtils;
    private PopupWindow popupWindow;

    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_distributor_cook, null);
        backTextView = getViewByID(view , R.id.tv_distributor_cook_back);
        hintTextView = getViewByID(view , R.id.tv_distributor_cook_hint);
        goCookTextView = getViewByID(view , R.id.tv_distributor_cook_go_cook);
        shadowLayout = getViewByID(view , R.id.sl_distributor_cook);
        logoImageView = getViewByID(view , R.id.img_distributor_cook_logo);
        goodsNameTextView = getViewByID(view , R.id.tv_distributor_cook_name);
        topHintTextView = getViewByID(view , R.id.tv_distributor_cook_hint_top);
        return view;
    }

    /**
     * The beep player is prepared here before the callback is attached, so the first successful
     * scan can already play it.
     */
    protected void initValues() {
        dialogUtils = new CommonDialogUtils();
        initBeepSound();
        /**
         * 二维码扫描
         */
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // The fragment goes into fl_my_container, and sendReadyScan reaches it later through its
        // handler.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        captureFragment.setAnalyzeCallback(analyzeCallback);
    }

    /**
     * Runs for each decode attempt; both branches end with a later restart of the scanner.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

            LogUtils.i("scanResult==" + result);

            vibrator();
            if (null != mediaPlayer) {
                mediaPlayer.start();
            }

            // For example, a result with c=1, t=1 and sn=ABC goes on to getGoodsInfo("ABC"). A
            // result with c=2, or with no c at all, shows the code_error hint instead.
            Map<String , String> uriParams = UrlUtils.getUrlParams(result);
            String c = uriParams.get("c");
            String t = uriParams.get("t");
            String sn = uriParams.get("sn");

            Log.i("zxk" , "scanResult==" + c + "==t==" + t + "==sn==" + sn);
            //只有 c = 1 且 t = 1 的码才是餐品标签
            if ("1".equals(c) && "1".equals(t)) {
                getGoodsInfo(sn);
            } else {
                // Rejected codes make no request, so the hint is shown and the scanner is
                // restarted right away.
                dialogUtils.dismissProgress();
                BaseTipUtils.showHint(R.string.code_error);
                sendReadyScan();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            sendReadyScan();
        }
    };

    protected void initListeners() {
        // Taps within 900 ms of each other count once, so one double tap does not open
        // CookChooseDeviceActivity twice.
        ClickUtils.applySingleDebouncing(goCookTextView , 900 ,this);
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_distributor_cook_back :
                finish();
                break;
            case R.id.tv_distributor_cook_go_cook :
                // Tapping before any successful scan only shows a prompt to scan a meal and stays
                // on this page.
                if (cookListBean == null) {
                    BaseTipUtils.showHint("请扫描您要烹饪的餐品");
                    return;
                }
                // The bean carries only doscode, goods_id and boxtype_id from the lookup.
                // isDistributor tells the next page which flow it was opened from.
                Intent intent = new Intent(getPageContext() , CookChooseDeviceActivity.class);
                intent.putExtra("isDistributor" , true);
                intent.putExtra("goods_bean" , cookListBean);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 根据扫描标签的信息，获取餐品信息
     * @param doscodeStr
     */
    private void getGoodsInfo(final String doscodeStr) {

        // The distributor id is read from SharedPreferences, so it must have been stored there
        // earlier.
        String distributorId = SPUtils.getInstance().getString("distributor_id");
        //用于sign加密
        Map<String, Object> signParams = new HashMap<>();
        signParams.put("distributor_id", distributorId);
        signParams.put("doscode" , doscodeStr);
        signParams.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        // The sign is computed while the map holds only distributor_id, doscode and user_id.
        // tamptime and access_token are put in afterwards and so are not part of it.
        String sign = EncryptUtils.paramEncrypt(getPageContext() , signParams);

        signParams.put("tamptime", TimeUtils.getNowMills() / 1000);
        signParams.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));

        // The server gets the same ids as the sign, the fixed values "5" and "18", the current
        // time in seconds as a string, the access token and the sign.
        ApiNew.getInstance().create(CookService.class)
                .getDistributorScanGoodsInfo(
                        distributorId,
                        doscodeStr,
                        "5",
                        "18",
                        UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "",
                        UserInfoUtils.getAccessToken(getPageContext()) ,sign)
                .subscribeOn(Schedulers.io()) //发送请求
                .compose(bindToLifecycle()) //加入生命周期，不关闭页面的话，生命周期连接可以自动关闭，不会造成泄漏，可以加可以不加
                .observeOn(AndroidSchedulers.mainThread()) //处理数据
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(DistributorCookActivity.this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        //处理请求成功的数据，根据自己业务需求实现
                        sendReadyScan();

                        // Gson turns responsedata back into JSON and then parses it as
                        // DistributorGoodsInfoBean, so the data needs no fixed type in
                        // BaseResultBean.
                        DistributorGoodsInfoBean goodsInfoBean = GsonUtils.fromJson(GsonUtils.toJson(response.getData().getResponsedata()) , DistributorGoodsInfoBean.class);

                        // A new bean replaces any earlier one, so the page always reflects the
                        // last tag that scanned successfully.
                        cookListBean = new CookListBean();
                        goodsInfoBean.setDosCode(doscodeStr);
                        cookListBean.setDoscode(doscodeStr);
                        cookListBean.setGoods_id(goodsInfoBean.getGoods_id());
                        cookListBean.setBoxtype_id(goodsInfoBean.getBoxtype_id());
                        goodsNameTextView.setText(goodsInfoBean.getGoods_name());
                        GlideImageUtils.loadImage(goodsInfoBean.getImg_logo() , logoImageView);

                        // The first hint is swapped for the top hint, and the cook button and its
                        // shadow show only once goods data is present.
                        hintTextView.setVisibility(View.GONE);
                        topHintTextView.setVisibility(View.VISIBLE);
                        goCookTextView.setVisibility(View.VISIBLE);
                        shadowLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int code) {
                        // Failures keep the default handling from DefaultObserver and then let the
                        // user scan again. cookListBean keeps its earlier value.
                        super.onFail(response, code);
                        sendReadyScan();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendReadyScan();
                    }
                });
    }

    //发送扫码事件
    private void sendReadyScan() {
        // The two-second delay keeps the same tag from being read again at once. The Handler is
        // bound to the thread that calls this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler check skips the restart when the fragment has no handler, such as
                // before its camera is ready or after it is torn down.
                if (captureFragment.getHandler() != null) {
                    captureFragment.getHandler().sendEmptyMessage(R.id.restart_preview);
                }
            }
        }, 2000);
    }


    private void vibrator() {
        // The vibration lasts 200 ms.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Releasing the player frees its native resources. It is null here if loading the beep
        // failed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /******************************扫码声音**************************************************************/

    private MediaPlayer mediaPlayer;
    /**
     * Left and right channels both play at a tenth of full volume.
     */
    private static final float BEEP_VOLUME = 0.10f;

    private void initBeepSound() {
        // Guarded so a second call does not create another player.
        if (mediaPlayer == null) {
            // The hardware volume keys then adjust the music stream, which is the stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);

            try {
                // The raw resource is read through its descriptor, offset and length. The
                // descriptor is closed once setDataSource has taken it.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On an IOException the player is dropped, and the null checks elsewhere turn the
                // beep into a no-op.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
