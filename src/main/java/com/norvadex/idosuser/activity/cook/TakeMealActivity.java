/*
 * Shows the end screen once a meal has finished cooking. It reads the CookListBean passed as
 * "bean" and displays the box code and a "ready, enjoy" line with the goods name. It posts event
 * 10017 as the page opens and chooses a numbered background for the box. Both the back button and
 * the confirm button close the page.
 */
package com.norvadex.idosuser.activity.cook;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.activity.BaseEvActivity;
import com.norvadex.idosuser.base.utils.ArithmeticUtils;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.bean.cook.CookListBean;
import com.norvadex.idosuser.event.EventMessage;

/**
 * 点餐成功出餐页
 */

public class TakeMealActivity extends BaseEvActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView numTextView;
    private TextView hintTextView;
    private TextView sureTextView;
    private RelativeLayout numRelativeLayout;

    private CookListBean bean;

    @Override
    protected View initSView() {
        View view = View.inflate(getPageContext() , R.layout.activity_take_meal , null);
        backTextView = getViewByID(view , R.id.tv_take_meal_back);
        numTextView = getViewByID(view , R.id.tv_take_meal_num);
        hintTextView = getViewByID(view , R.id.tv_take_meal_hint);
        sureTextView = getViewByID(view , R.id.tv_take_meal_sure);
        numRelativeLayout = getViewByID(view , R.id.rl_take_meal_bg);
        return view;
    }

    @Override
    protected void initSValues() {
        // The "bean" extra must be present, because its box code and goods name are read right
        // away with no null check.
        bean = (CookListBean) getIntent().getSerializableExtra("bean");

        // The box code is appended to "" to make it a string, which handles a numeric or null
        // code. The same call is made again below to choose the background.
        numTextView.setText(ArithmeticUtils.getIntegerNumber(bean.getDevicebox_code() + ""));
        hintTextView.setText(bean.getGoods_name() + "已经烹饪完毕，请享用！");
        // The event is sent once per page set-up with no payload, for any listener of code 10017.
        CommonUtils.sendEventMsg(10017 , null);

        // Only the strings "01" to "08" select the drawable of the same number, so "03" gives
        // device_code3. Any other result keeps the layout's default background.
        switch (ArithmeticUtils.getIntegerNumber(bean.getDevicebox_code() + "")) {
            case "01" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code1);
                break;
            case "02" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code2);
                break;
            case "03" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code3);
                break;
            case "04" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code4);
                break;
            case "05" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code5);
                break;
            case "06" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code6);
                break;
            case "07" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code7);
                break;
            case "08" :
                numRelativeLayout.setBackgroundResource(R.drawable.device_code8);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSListeners() {
        backTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_meal_back :
            // Back and confirm both just finish the page.
            case R.id.tv_take_meal_sure :
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onEventMessage(EventMessage event) {

    }
}
