/*
 * Shows the signed-in user's profile and is the entry point for editing it. initValues fills the
 * company and distributor rows from SPUtils and then calls getUserInfo, whose response becomes
 * userInfoBean; every edit path below reads that bean. Nickname, real name and email open
 * UserEditInfoActivity with a type and the bean, and onActivityResult takes the returned bean and
 * refreshes the matching row. Gender and birthday are edited in place: a popup or date picker
 * calls editUserInfo, which resends the whole profile with the one changed value and, on success,
 * updates the bean and the row text.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.userinfo.UserInfoBean;
import com.norvadex.idosuser.event.EventMessage;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述：用户信息页
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    //返回
    private TextView backTextView;
    //昵称
    private TextView nickTextView;
    //性别
    private TextView sexTextView;
    //出生日期
    private TextView birthdayTextView;
    //邮箱
    private TextView emailTextView;
    //姓名
    private TextView nameTextView;
    //发票信息
    private TextView invoiceTextView;
    //公司信息
    private TextView companyTextView;
    //经销商信息
    private TextView distributorTextView;
    //编辑昵称Layout
    private LinearLayout nickLinearLayout;
    //编辑姓名Layout
    private LinearLayout nameLinearLayout;
    //编辑性别Layout
    private LinearLayout sexLinearLayout;
    //编辑出生日期Layout
    private LinearLayout birthdayLinearLayout;
    //编辑邮箱Layout
    private LinearLayout emailLinearLayout;
    //编辑发票信息Layout
    private LinearLayout invoiceLinearLayout;
    //公司信息Layout
    private LinearLayout companyLinearLayout;
    //经销商信息Layout
    private LinearLayout distributorLinearLayout;
    //请求编辑标识
    private final int REQUEST_CODE_EDIT = 10;
    /**
     * Null until getUserInfo succeeds; afterwards it is replaced by the bean returned from the
     * edit screen or updated after gender and birthday edits.
     */
    private UserInfoBean userInfoBean;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_info, null);
        backTextView = getViewByID(view, R.id.tv_user_info_back);
        nickTextView = getViewByID(view, R.id.tv_user_info_nick);
        sexTextView = getViewByID(view, R.id.tv_user_info_sex);
        birthdayTextView = getViewByID(view, R.id.tv_user_info_birthday);
        emailTextView = getViewByID(view, R.id.tv_user_info_email);
        nameTextView = getViewByID(view, R.id.tv_user_info_name);
        invoiceTextView = getViewByID(view, R.id.tv_user_info_invoice);
        companyLinearLayout = getViewByID(view, R.id.ll_user_info_company);
        distributorLinearLayout = getViewByID(view, R.id.ll_user_info_distributor);
        companyTextView = getViewByID(view, R.id.tv_user_info_company);
        distributorTextView = getViewByID(view, R.id.tv_user_info_distributor);
        nickLinearLayout = getViewByID(view, R.id.ll_user_info_nick);
        nameLinearLayout = getViewByID(view, R.id.ll_user_info_name);
        sexLinearLayout = getViewByID(view, R.id.ll_user_info_sex);
        birthdayLinearLayout = getViewByID(view, R.id.ll_user_info_birthday);
        emailLinearLayout = getViewByID(view, R.id.ll_user_info_email);
        invoiceLinearLayout = getViewByID(view, R.id.ll_user_info_invoice);
        return view;
    }

    @Override
    protected void initValues() {
        // An empty stored company short name hides the whole company row.
        String company = SPUtils.getInstance().getString("company_shortname");
        if (TextUtils.isEmpty(company)) {
            companyLinearLayout.setVisibility(View.GONE);
        } else {
            companyTextView.setText(company);
            companyLinearLayout.setVisibility(View.VISIBLE);
        }
        // With a distributor name present, its text is set and made visible; with an empty name,
        // the distributor row is hidden.
        String distributorName = SPUtils.getInstance().getString("distributor_shortname");
        if (TextUtils.isEmpty(distributorName)) {
            distributorLinearLayout.setVisibility(View.GONE);
        } else {
            distributorTextView.setText(distributorName);
            distributorTextView.setVisibility(View.VISIBLE);
        }
        // The profile is fetched asynchronously, so the rows stay empty and clicks are ignored
        // until the response arrives.
        getUserInfo();
    }

    @Override
    protected void initListeners() {
        // Each row and its text both respond, and debouncing with a 900 ms window drops repeated
        // taps so one edit screen or request is started per tap.
        ClickUtils.applySingleDebouncing(nickTextView, 900, this);
        ClickUtils.applySingleDebouncing(sexTextView, 900, this);
        ClickUtils.applySingleDebouncing(birthdayTextView, 900, this);
        ClickUtils.applySingleDebouncing(emailTextView, 900, this);
        ClickUtils.applySingleDebouncing(nameTextView, 900, this);
        ClickUtils.applySingleDebouncing(invoiceTextView, 900, this);
        ClickUtils.applySingleDebouncing(nickLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(nameLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(sexLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(birthdayLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(emailLinearLayout, 900, this);
        ClickUtils.applySingleDebouncing(invoiceLinearLayout, 900, this);
        // Back uses a plain listener without debouncing.
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The edit intent is built for every click and carries the current bean, but only the
        // nickname, name and email cases set a type and launch it.
        Intent intentEdit = new Intent(getPageContext(), UserEditInfoActivity.class);
        intentEdit.putExtra("infoBean", userInfoBean);
        // Every row edits the loaded profile, so until it has arrived only back works.
        if (null == userInfoBean && R.id.tv_user_info_back != v.getId()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_user_info_back:
                finish();
                break;
            case R.id.tv_user_info_sex:
            case R.id.ll_user_info_sex:
                // The first listener sends gender "1" and the second "0", matching the labels used
                // when showing gender: 1 is 男, 0 is 女.
                BaseDialogUtils.showChooseSexWindow(getPageContext(), getBaseTopLayout(), new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow window, View view) {
                        window.dismiss();
                        editUserInfo(1, "1");
                    }
                }, new PBBaseWindowListener() {
                    @Override
                    public void onClick(PopupWindow window, View view) {
                        window.dismiss();
                        editUserInfo(1, "0");
                    }
                });
                break;
            case R.id.tv_user_info_birthday:
            case R.id.ll_user_info_birthday:
                // The birthday reaches the server through editUserInfo with type 2, after the
                // picker's own date check.
                chooseBirthday();
                break;
            case R.id.tv_user_info_nick:
            case R.id.ll_user_info_nick:
                // Types 1, 2 and 3 here are the same codes UserEditInfoActivity switches on for
                // nickname, real name and email.
                intentEdit.putExtra("type", 1);
                startActivityForResult(intentEdit, REQUEST_CODE_EDIT);
                break;
            case R.id.tv_user_info_name:
            case R.id.ll_user_info_name:
                intentEdit.putExtra("type", 2);
                startActivityForResult(intentEdit, REQUEST_CODE_EDIT);
                break;
            case R.id.tv_user_info_email:
            case R.id.ll_user_info_email:
                intentEdit.putExtra("type", 3);
                startActivityForResult(intentEdit, REQUEST_CODE_EDIT);
                break;
            case R.id.tv_user_info_invoice:
            case R.id.ll_user_info_invoice:
                // Invoice details need an email, so the invoice screen opens only when one is set
                // and receives it as the "email" extra.
                if (!TextUtils.isEmpty(userInfoBean.getEmail())) {
                    Intent intent = new Intent(getPageContext(), UserInvoiceEditInfoActivity.class);
                    intent.putExtra("email", userInfoBean.getEmail());
                    startActivity(intent);
                } else {
                    BaseTipUtils.showHint("请先完善您的Email信息！");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the edit screen launched with REQUEST_CODE_EDIT and confirmed with
        // RESULT_OK are applied; backing out leaves the page unchanged.
        if (RESULT_OK == resultCode && requestCode == REQUEST_CODE_EDIT) {
            if (data != null) {
                int type = data.getIntExtra("type", 0);
                // The returned bean replaces the current one outright, so later edits start from
                // the values the edit screen sent to the server.
                userInfoBean = (UserInfoBean) data.getSerializableExtra("infoBean");
                switch (type) {
                    case 1:
                        nickTextView.setText(userInfoBean.getNickname());
                        // A nickname change is also stored under "nick_name" and posted on the
                        // EventBus with code 3016 and the new nickname, so other subscribers can
                        // update.
                        SPUtils.getInstance().put("nick_name", userInfoBean.getNickname());
                        EventBus.getDefault().post(new EventMessage<>(3016,
                                userInfoBean.getNickname()));
                        break;
                    case 2:
                        nameTextView.setText(userInfoBean.getRealname());
                        break;
                    case 3:
                        // The email is shown only if it contains "@"; it is split on "@" and
                        // rejoined, so "ab@cd" is displayed as "ab@cd".
                        if (!TextUtils.isEmpty(userInfoBean.getEmail()) && userInfoBean.getEmail().contains("@")) {
                            String[] emailS = userInfoBean.getEmail().split("@");
                            emailTextView.setText(emailS[0] + "@" + emailS[1]);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The encrypted payload is built from the user id alone, because encryption runs before
        // the timestamp and token are added to the map.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String encryptedParams = EncryptUtils.paramEncrypt(getPageContext(), map);
        map.put("tamptime", TimeUtils.getNowMills() / 1000);
        map.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        ApiNew.getInstance().create(UserCenterService.class)
                .getUserInfo("5", "18",
                        UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()),
                        encryptedParams)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> baseResponse) {
                        BaseResultBean resultBean = baseResponse.getData();
                        // The response data is converted to JSON and back to map it onto
                        // UserInfoBean, since its declared type is not the bean.
                        userInfoBean = GsonUtils.fromJson(GsonUtils.toJson(resultBean.getResponsedata()), UserInfoBean.class);
                        nickTextView.setText(userInfoBean.getNickname());
                        nameTextView.setText(userInfoBean.getRealname());
                        if (!TextUtils.isEmpty(userInfoBean.getEmail()) && userInfoBean.getEmail().contains("@")) {
                            String[] emailS = userInfoBean.getEmail().split("@");
                            emailTextView.setText(emailS[0] + "@" + emailS[1]);
                        }
                        // brithday is stored in seconds and multiplied by 1000 for the millisecond
                        // formatter, so 86400 becomes 86400000 ms.
                        long longTime = TurnsUtils.getLong(userInfoBean.getBrithday() + "", 0) * 1000;
                        birthdayTextView.setText(TimeUtils.millis2String(longTime, new SimpleDateFormat("yyyy-MM-dd")));
                        // Gender 1 shows 男, 0 shows 女, and any other value shows 未知.
                        if (1 == userInfoBean.getGender()) {
                            sexTextView.setText("男");
                        } else if (0 == userInfoBean.getGender()) {
                            sexTextView.setText("女");
                        } else {
                            sexTextView.setText("未知");
                        }
                    }
                });
    }

    /**
     * 编辑用户信息
     *
     * @param type  1 修改性别，其他 修改出生日期
     * @param value 新的性别或出生日期（秒）
     */
    private void editUserInfo(int type, String value) {
        // Type 1 takes the new gender and keeps the stored birthday; any other type keeps the
        // stored gender and takes the new birthday, so exactly one field changes per call.
        String sex = "";
        String birthday = "";
        if (1 == type) {
            sex = value;
            birthday = userInfoBean.getBrithday() + "";
        } else {
            sex = userInfoBean.getGender() + "";
            birthday = value;
        }
        // Nickname, real name and email are resent unchanged so the server keeps them while one
        // field is updated.
        Map<String, Object> map = new HashMap<>();
        map.put("nickname", userInfoBean.getNickname());
        map.put("realname", userInfoBean.getRealname());
        map.put("gender", sex);
        map.put("brithday", birthday);
        map.put("email", userInfoBean.getEmail());
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String encryptedParams = EncryptUtils.paramEncrypt(getPageContext(), map);
        // sex and birthday are reassigned above, so these final copies are what the anonymous
        // observer below can capture.
        String finalSex = sex;
        String finalBirthday = birthday;
        ApiNew.getInstance().create(UserCenterService.class)
                .editUserInfo(userInfoBean.getNickname(), userInfoBean.getRealname(), sex, birthday,
                        userInfoBean.getEmail(), "5",
                        "18", UserInfoUtils.getUserID(getPageContext()),
                        TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()),
                        encryptedParams)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> baseResponse) {
                        BaseTipUtils.showSuccess(baseResponse.getData().getResponsemsg());
                        // The bean is updated only after the server accepts the change, so a
                        // failed request leaves the shown and stored values as they were.
                        userInfoBean.setGender(TurnsUtils.getInt(finalSex, 0));
                        userInfoBean.setBrithday(TurnsUtils.getLong(finalBirthday, 0));
                        // The birthday text is rewritten only for a positive value; a gender-only
                        // edit with no stored birthday leaves it as is.
                        if (userInfoBean.getBrithday() > 0) {
                            long longTime = TurnsUtils.getLong(finalBirthday, 0) * 1000;
                            Log.i("zxk", "birthday==" + longTime);
                            birthdayTextView.setText(TimeUtils.millis2String(longTime, new SimpleDateFormat("yyyy-MM-dd")));
                        }
                        if (1 == userInfoBean.getGender()) {
                            sexTextView.setText("男");
                        } else if (0 == userInfoBean.getGender()) {
                            sexTextView.setText("女");
                        } else {
                            sexTextView.setText("未知");
                        }
                    }
                });
    }

    /**
     * 选择出生日期
     */
    private void chooseBirthday() {
        Calendar calendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        Date today = TimeUtils.getNowDate();
        // Calendar months start at 0, so this is the first of January 1950, the earliest date the
        // picker allows.
        startCalendar.set(1950, 0, 1);
        // Date.getYear counts years from 1900, so adding 1899 gives the year before the current
        // one, and the range ends on 11 January of that year.
        endCalendar.set(today.getYear() + 1899, 0, 11);
        TimePickerView pvTime = new TimePickerBuilder(this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Dividing by 1000 turns milliseconds into whole seconds, the unit
                        // brithday uses, dropping any remainder.
                        long birthdaySeconds = TimeUtils.date2Millis(date) / 1000;
                        // Only a date strictly in the past and not today is sent; otherwise a hint
                        // is shown and nothing is submitted.
                        if (TimeUtils.getNowMills() - TimeUtils.date2Millis(date) > 0
                                && !TimeUtils.isToday(date)) {
                            editUserInfo(2, birthdaySeconds + "");
                        } else {
                            BaseTipUtils.showHint("请选择正确的出生日期");
                        }
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setTitleSize(20)//标题文字大小
                .setTitleText("出生日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(ContextCompat.getColor(getPageContext(), R.color.main_color))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(getPageContext(), R.color.main_color))//取消按钮文字颜色
                .setTitleBgColor(ContextCompat.getColor(getPageContext(), R.color.white))//标题背景颜色
                .setBgColor(ContextCompat.getColor(getPageContext(), R.color.white))//滚轮背景颜色
                .setDate(calendar)//初始为当前时间
                .setRangDate(startCalendar, endCalendar)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .setLineSpacingMultiplier(2.3f)//设置两横线之间的间隔倍数
                .build();

        //重新设置时间
        Calendar calendarTime = Calendar.getInstance();
        // The picker opens on the stored birthday, converted from seconds to milliseconds, in
        // place of the current time set by the builder.
        calendarTime.setTimeInMillis(TurnsUtils.getLong(userInfoBean.getBrithday() + "", 0) * 1000);
        pvTime.setDate(calendarTime);

        pvTime.show();
    }
}
