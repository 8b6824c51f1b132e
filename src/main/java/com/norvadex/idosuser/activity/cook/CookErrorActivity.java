/*
 * Shows the error screen for a cooking cabinet slot after a door timeout, power loss or device
 * fault, and offers to give up or to continue. initSValues reads the CookListBean passed as
 * "bean", picks the message text and the visible buttons from its deviceboxstatus_id, and sets the
 * slot-number background from its box code. Both action buttons go through isReturnGoods, which
 * posts is_return with the operation_sn; on success it posts event 10017 and either closes the
 * screen or opens CookChooseDeviceActivity with the same bean. Back, by button or key, asks for
 * confirmation for the power-loss statuses 11 to 14 and otherwise just closes.
 */
package com.norvadex.idosuser.activity.cook;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.bean.cook.CookListBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.CookService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加热出错时的提示界面
 * 10 开门超时, 16 设备故障
 * 11,12,13,14 突发断电
 */
public class CookErrorActivity extends BaseEvActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView numTextView;
    private TextView giveUpTextView;
    private TextView goOnTextView;

    private TextView hintTextView;
    private TextView hint2TextView;
    private TextView hint3TextView;

    /**
     * Read from the "bean" extra; the branches below use its deviceboxstatus_id, box code and
     * operation_sn.
     */
    private CookListBean goodsBean;
    /**
     * Its background image shows the cabinet number chosen from the box code.
     */
    private RelativeLayout numRelativeLayout;

    @Override
    protected View initSView() {
        View view = View.inflate(getPageContext(), R.layout.activity_cook_error, null);
        backTextView = getViewByID(view, R.id.tv_cook_error_back);
        numTextView = getViewByID(view, R.id.tv_cook_error_num);
        goOnTextView = getViewByID(view, R.id.tv_cook_error_go_on);
        giveUpTextView = getViewByID(view, R.id.tv_cook_error_give_up);

        hintTextView = getViewByID(view,R.id.tv_cook_error_hint);
        hint2TextView = getViewByID(view,R.id.tv_cook_error_hint2);
        hint3TextView = getViewByID(view,R.id.tv_cook_error_hint3);

        numRelativeLayout = getViewByID(view,R.id.rl_cook_error_num);
        return view;
    }

    @Override
    protected void initSValues() {
        goodsBean = (CookListBean) getIntent().getSerializableExtra("bean");

        // Statuses 10 and 14 reduce the screen to a single 知道了 button by hiding continue and
        // hint3; 11, 12, 13 and 16 keep both buttons, and any other status leaves the layout text
        // unchanged.
        switch (goodsBean.getDeviceboxstatus_id()){
            case 10: // 开门超时
                hintTextView.setText("开门超时\n仓位已释放\n请重新操作");
                // INVISIBLE rather than GONE keeps hint2's space, so the views around it do not
                // move.
                hint2TextView.setVisibility(View.INVISIBLE);

                giveUpTextView.setText("知道了");
                goOnTextView.setVisibility(View.GONE);
                hint3TextView.setVisibility(View.GONE);
                break;
            case 11: // 断电，操作中断
                hintTextView.setText("突发断电\n操作中断\n请重新操作");
                hint2TextView.setVisibility(View.INVISIBLE);
                break;
            case 12: // 断电后，加热前
                hintTextView.setText("突发断电\n餐品烹饪未开始\n请甄别餐品品质");
                hint2TextView.setText("高温危险！请用夹子取餐并主动关闭仓门！");
                break;
            case 13: // 断电后，加热中
                hintTextView.setText("突发断电\n餐品烹饪被中断\n请甄别餐品品质");
                break;
            case 14: // 断电后，加热结束
                hintTextView.setText("突发断电\n餐品烹饪已完成\n请甄别餐品品质");
                hint2TextView.setText("高温危险！请用夹子取餐并主动关闭仓门！");

                goOnTextView.setVisibility(View.GONE);
                hint3TextView.setVisibility(View.GONE);

                giveUpTextView.setText("知道了");
                break;
            case 16: // 设备故障
                hintTextView.setText("设备故障空闲\n仓位已释放\n请重新操作");
                break;
        }

        // 机柜编码，左侧编码
        String deviceboxcode1 = ArithmeticUtils.getIntegerNumber(goodsBean.getDevicebox_code()+"");
        switch (deviceboxcode1){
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
    }

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        // The 900 ms debounce keeps a double tap from sending two is_return requests.
        ClickUtils.applySingleDebouncing(giveUpTextView, 900, this);
        ClickUtils.applySingleDebouncing(goOnTextView, 900, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cook_error_back:
                // Power-loss statuses need confirmation because, as the dialog says, going back
                // counts as giving up.
                int status = goodsBean.getDeviceboxstatus_id();
                if (11 == status || 12 == status || 13 == status || 14 == status){
                    backDialog();
                }else {
                    finish();
                }
                break;
            case R.id.tv_cook_error_give_up:
                // 放弃，开门超时时按取餐处理
                if (10 == goodsBean.getDeviceboxstatus_id()){
                    isReturnGoods("1");
                }else {
                    isReturnGoods("0");
                }
                break;
            case R.id.tv_cook_error_go_on:
                //取餐
                isReturnGoods("1");
                break;
        }
    }

    /**
     * 是否取餐 is_return==   1取餐  0退掉
     */
    private void isReturnGoods(final String mark){
        //参数准备
        Map<String,Object> params = new HashMap<>();
        // addEncodeString receives is_return, operation_sn and user_id; tamptime in seconds and
        // access_token are added after it returns, then the whole map becomes one JSON string.
        params.put("is_return",mark);
        params.put("operation_sn",goodsBean.getOperation_sn());
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));

        //签名验证
        Map<String,Object> encryptMap = EncryptUtils.addEncodeString(getPageContext(),params);
        encryptMap.put("tamptime", TimeUtils.getNowMills()/ 1000);
        encryptMap.put("access_token",UserInfoUtils.getAccessToken(getPageContext()));
        JSONObject json = new JSONObject(encryptMap);
        String js = json.toString();

        Observable<BasicResponse<BaseResultBean>> observable = ApiNew.getInstance().create(CookService.class)
                .isReturnGoods(EncryptUtils.getUnencryptRequest(js));

        // Only onSuccess is overridden, so failures and errors are left to DefaultObserver, and
        // this method closes the screen only on success.
        observable.subscribeOn(Schedulers.io())
                .compose(this.<BasicResponse<BaseResultBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                // 生命周期管理
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> bean) {
                        BaseResultBean resultBean = bean.getData();
                        CommonUtils.sendEventMsg(10017,null);
                        if ("1".equals(mark)){
                            // 取餐
                            int status = goodsBean.getDeviceboxstatus_id();
                            // Example: status 10 with mark "1", from the 知道了 button, only closes;
                            // status 13 with mark "1" continues in CookChooseDeviceActivity with
                            // the same bean.
                            if (10 == status){
                                CommonUtils.sendEventMsg(10017,null);
                                finish();
                            }else {
                                Intent intent = new Intent(getPageContext(),CookChooseDeviceActivity.class);
                                intent.putExtra("goods_bean",goodsBean);
                                startActivity(intent);
                                // Finishing after startActivity means back from the device chooser
                                // does not return to this error screen.
                                finish();
                            }
                        }else {
                            // 放弃 回退
                            finish();
                        }
                    }
                });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event is handled, so holding the key does not open several dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // 按下back键的行为  断电状态(11,12,13,14)弹框确认，其余直接返回
            int status = goodsBean.getDeviceboxstatus_id();
            if (11 == status || 12 == status || 13 == status || 14 == status){
                backDialog();
            }else {
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 对话框
     */
    private void backDialog(){
        // 留在本界面弹框，确认返回，取消按钮
        BaseDialogUtils.showBaseHintWindow(getPageContext(),
                getBaseTopLayout(),
                "", "您确定要返回吗？返回默认放弃",
                new PBBaseWindowListener() {
                    // Cancel only dismisses the popup and keeps the user on this screen.
                    @Override
                    public void onClick(PopupWindow popupWindow,View popView) {
                        popupWindow.dismiss();
                    }
                },
                new PBBaseWindowListener() {
                    // Confirm dismisses the popup and then finishes the activity.
                    @Override
                    public void onClick(PopupWindow popupWindow,View popView) {
                        popupWindow.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Required by BaseEvActivity; this screen ignores every event message.
     */
    @Override
    protected void onEventMessage(EventMessage message) {

    }
}
