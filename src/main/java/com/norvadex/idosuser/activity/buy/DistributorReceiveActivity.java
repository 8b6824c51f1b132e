/*
 * Scans box QR codes into a batch and hands it to DistributorReceiveListActivity for acceptance.
 * Each decoded code is split into parameters by UrlUtils.getUrlParams, must carry c equal to 4, an
 * sn of at least 32 characters and a p of the form index_total, and is then checked against
 * earlier scans and confirmed by the server in getPackageInfo. Only confirmed boxes enter
 * pageSizeList and pageMap, and each outcome ends in sendReadyScan so the camera resumes two
 * seconds later. The confirm button compares boxes scanned with declared totals before sureReceive
 * passes the sn list on; a RESULT_OK return empties the batch.
 */
package com.norvadex.idosuser.activity.buy;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.progress.CommonDialogUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.base.utils.UrlUtils;
import com.norvadex.idosuser.bean.distributor.PageSizeBean;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.BuyService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DistributorReceiveActivity extends BaseActivity implements View.OnClickListener {
    private TextView backTextView;
    private TextView sureTextView;
    /**
     * Request code for the acceptance screen; onActivityResult clears the batch only when that
     * screen returns RESULT_OK under this code.
     */
    private final int REQUEST_CODE_SURE_RECEIVE = 10;
    private CommonDialogUtils dialogUtils;
    /**
     * Maps each sn the server confirmed in getPackageInfo to the box total taken from its p value.
     */
    private Map<String, String> pageMap = new HashMap<>();
    /**
     * One entry per accepted box scan, holding the sn, the index before the underscore in p and
     * the total after it; its size is the number of boxes scanned so far.
     */
    private List<PageSizeBean> pageSizeList = new ArrayList<>();
    private int type;
    /**
     * Last sn read from a code whose c is 4, overwritten on every such scan; the value that
     * reaches getPackageInfo is the copy stored in the PageSizeBean.
     */
    private String sn;
    private Vibrator vibrator;
    /**
     * Left and right channel volume for the beep, on MediaPlayer's 0 to 1 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Stays null if the beep could not be loaded, and scans then go on without sound.
     */
    private MediaPlayer mediaPlayer;
    private CaptureFragment captureFragment;
    /**
     * Sum of the box totals in pageMap, computed on each confirm tap and reset after a finished
     * batch.
     */
    private int pageSize;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_distributor_receive, null);
        backTextView = getViewByID(view, R.id.tv_distributor_receive_back);
        sureTextView = getViewByID(view, R.id.tv_distributor_receive_sure);
        return view;
    }

    @Override
    protected void initValues() {
        dialogUtils = new CommonDialogUtils();
        //初始化提示音
        initBeepSound();

        // The custom camera layout is set as fragment arguments before the transaction attaches
        // the fragment.
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        //识别二维码
        captureFragment.setAnalyzeCallback(analyzeCallback);
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.tv_distributor_receive_back:
                finish();
                break;
            case R.id.tv_distributor_receive_sure:
                //验收
                pageSize = 0;
                // Both collections are filled together in getPackageInfo's success path, so an
                // empty one means no box has been confirmed yet.
                if (pageMap.size() == 0) {
                    BaseTipUtils.showHint("请扫描箱子二维码");
                    return;
                }
                if (pageSizeList.size() == 0) {
                    BaseTipUtils.showHint("请扫描箱子二维码");
                    return;
                }
                // Each sn's declared total is added once, because pageMap holds one entry per sn
                // however many of its boxes were scanned.
                for (String key : pageMap.keySet()) {
                    pageSize += TurnsUtils.getInt(pageMap.get(key), 0);
                }
                // Example: sn A scanned with p 1_3 and 2_3 gives pageMap {A: 3} and two list
                // entries, so pageSize is 3, the counts differ and the dialog reports 1 box short;
                // the first listener only closes it, the second closes it and goes on to
                // sureReceive.
                if (pageSizeList.size() == pageSize) {
                    sureReceive();
                } else {
                    BaseDialogUtils.showBaseHintWindow(getPageContext(), getBaseTopLayout(), getString(R.string.base_hint), "还差" + (pageSize - pageSizeList.size()) + "箱,您确定开始验收吗？", new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                        }
                    }, new PBBaseWindowListener() {
                        @Override
                        public void onClick(PopupWindow popupWindow, View view) {
                            popupWindow.dismiss();
                            sureReceive();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Log.i("zxk", "ScanPackageActivity==" + result);
            //振动
            vibrator();
            if (null != mediaPlayer) {
                mediaPlayer.start();// 开始播放
            }
            // The progress dialog opened here is dismissed on every path below, either directly or
            // in a getPackageInfo callback.
            dialogUtils.showProgress(DistributorReceiveActivity.this, "", false);
            Map<String, String> params = UrlUtils.getUrlParams(result);
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                // Map keys are unique, so at most one entry can match; every path that does not
                // return ends at the generic hint after the loop.
                if ("c".equals(key) && "4".equals(val)) {
                    sn = params.get("sn");
                    // An sn that is empty or shorter than 32 characters skips to the next entry
                    // and, since no other entry can match, ends at the hint after the loop.
                    if (TextUtils.isEmpty(sn) || sn.length() < 32) {
                        Log.i("zxk", key + "  :  " + val);
                        continue;
                    }
                    String p = params.get("p");
                    if (TextUtils.isEmpty(p)) {
                        dialogUtils.dismissProgress();
                        BaseTipUtils.showHint("请扫描该站点的箱子二维码");
                        sendReadyScan();
                        return;
                    }
                    if (!p.contains("_")) {
                        dialogUtils.dismissProgress();
                        BaseTipUtils.showHint("请扫描该站点的箱子二维码");
                        sendReadyScan();
                        return;
                    }
                    // Examples: p "2_5" gives index 2 and total 5; "2_" splits to one element and
                    // "_5" gives an empty index, so both take the hint branch below.
                    String[] strings = p.split("_");
                    if (strings != null && strings.length >= 2 && !TextUtils.isEmpty(strings[0]) && !TextUtils.isEmpty(strings[1])) {
                        PageSizeBean pageSizeBean = new PageSizeBean();
                        pageSizeBean.setIndex(strings[0]);
                        pageSizeBean.setPageSize(strings[1]);
                        pageSizeBean.setPageCode(sn);
                        // A box counts as repeated only when both its sn and its index match an
                        // earlier accepted scan, so other boxes of the same sn still pass; boxes
                        // still waiting for the server are not in the list yet.
                        if (pageSizeList.size() > 0) {
                            //是否重复扫码
                            boolean isRepeatCode = false;
                            for (PageSizeBean sizeBean : pageSizeList) {
                                if (pageSizeBean.getPageCode().equals(sizeBean.getPageCode())
                                        && pageSizeBean.getIndex().equals(sizeBean.getIndex())) {
                                    isRepeatCode = true;
                                }
                            }
                            if (isRepeatCode) {
                                dialogUtils.dismissProgress();
                                BaseTipUtils.showHint("此箱码已被扫过");
                                sendReadyScan();
                                return;
                            }
                            // The box is not recorded here; it is added only after the server
                            // accepts it.
                            getPackageInfo(pageSizeBean);
                        } else {
                            getPackageInfo(pageSizeBean);
                        }
                        return;
                    } else {
                        dialogUtils.dismissProgress();
                        BaseTipUtils.showHint("请扫描该站点的箱子二维码");
                        sendReadyScan();
                        return;
                    }
                }
                Log.i("zxk", key + "  :  " + val);
            }
            dialogUtils.dismissProgress();
            BaseTipUtils.showHint("请扫描该站点的箱子二维码");
            sendReadyScan();
        }

        @Override
        public void onAnalyzeFailed() {
            sendReadyScan();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fresh collections replace the old ones so a new batch starts empty.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_SURE_RECEIVE) {
                pageSize = 0;
                pageSizeList = new ArrayList<>();
                pageMap = new HashMap<>();
            }
        }
    }

    /**
     * 获取单个箱留信息
     */
    private void getPackageInfo(PageSizeBean sizeBean) {
        // The signature input map holds packcode and user_id; the timestamp sent with the request
        // is the current time in whole seconds.
        Map<String, Object> param = new HashMap<>();
        String userID = UserInfoUtils.getUserID(getPageContext());
        param.put("packcode", sizeBean.getPageCode());
        param.put("user_id", userID);
        String signData = EncryptUtils.paramEncrypt(getPageContext(), param);
        ApiNew.getInstance().create(BuyService.class)
                .getReservePackageInfo(sizeBean.getPageCode(), "5", "18", userID, "" + TimeUtils.getNowMills() / 1000L, UserInfoUtils.getAccessToken(getPageContext()), signData).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        dialogUtils.dismissProgress();
                        BaseTipUtils.showSuccess(response.getData().getResponsemsg());
                        // The list and the map are written together here and nowhere else apart
                        // from the reset in onActivityResult, which keeps the counts compared in
                        // onClick in step.
                        pageSizeList.add(sizeBean);
                        // An sn already present is overwritten, so a later box of the same sn
                        // replaces the earlier total.
                        pageMap.put(sizeBean.getPageCode(), sizeBean.getPageSize());
                        sendReadyScan();
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int statue) {
                        dialogUtils.dismissProgress();
                        BaseTipUtils.showHint(response.getData().getResponsemsg());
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
     * 开始验收
     */
    private void sureReceive() {
        // Joins the confirmed sns with commas, e.g. keys A and B give "A,B"; order follows HashMap
        // iteration, not scan order.
        String ordersCodeStr = "";
        for (String key : pageMap.keySet()) {
            if (!TextUtils.isEmpty(ordersCodeStr)) {
                ordersCodeStr = ordersCodeStr + "," + key;
            } else {
                ordersCodeStr = key;
            }
        }

        // The acceptance screen reads this string from its "pageCode" extra and sends it to the
        // server as packcode.
        Intent intent = new Intent(getPageContext(), DistributorReceiveListActivity.class);
        intent.putExtra("pageCode", ordersCodeStr);
        startActivityForResult(intent, REQUEST_CODE_SURE_RECEIVE);
    }

    private void sendReadyScan() {
        // new Handler() binds to the calling thread's Looper; after the 2000 ms delay
        // restart_preview goes to the fragment's handler, and nothing is sent when that handler is
        // null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureFragment.getHandler() != null) {
                    captureFragment.getHandler().sendEmptyMessage(R.id.restart_preview);
                }
            }
        }, 2000);
    }

    /**
     * Kept in a field so onDestroy can cancel a vibration still running; each call vibrates for
     * 200 ms.
     */
    private void vibrator() {
        vibrator = (Vibrator) getSystemService(getPageContext().VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * The null check means only one player is created; volume keys are routed to the music stream
     * the beep plays on.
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
                // On a load failure the player is released and left null, which skips the beep in
                // onAnalyzeSuccess.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
