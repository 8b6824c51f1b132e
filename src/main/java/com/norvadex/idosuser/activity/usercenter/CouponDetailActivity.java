/*
 * Shows one coupon passed in as the serialized "bean" extra: initView binds the text views,
 * initValues fills them from the bean, and the back view closes the screen.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.view.View;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.bean.coupon.CouponListBean;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView priceTextView;
    private TextView totalTextView;
    private TextView nameTextView;
    private TextView timeTextView;
    private TextView typeNameTextView;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_coupon_detail, null);
        backTextView = getViewByID(view, R.id.tv_coupon_detail_back);
        priceTextView = getViewByID(view, R.id.tv_coupon_detail_price);
        totalTextView = getViewByID(view, R.id.tv_coupon_detail_total_price);
        nameTextView = getViewByID(view, R.id.tv_coupon_detail_name);
        timeTextView = getViewByID(view, R.id.tv_coupon_detail_time);
        typeNameTextView= getViewByID(view, R.id.tv_coupon_detail_type_name);
        return view;
    }

    @Override
    protected void initValues() {
        // Expects the "bean" extra as set by the coupon list's browse click; without it bean is
        // null and the getters below throw.
        CouponListBean bean = (CouponListBean) getIntent().getSerializableExtra("bean");
        // Value and threshold arrive in hundredths and are cut to whole units by integer division,
        // so 1550 becomes 15.
        int price = bean.getValue() / 100;
        int total = bean.getOver() / 100;
        priceTextView.setText(price+"");
        // A threshold of zero shows the voucher label; any other threshold shows a minimum-spend
        // line with the currency sign.
        if(0==total){
            totalTextView.setText(R.string.voucher);
        }else{
            totalTextView.setText("满" + getString(R.string.china_yuan) + total);
        }
        nameTextView.setText(bean.getCoupon_name());
        typeNameTextView.setText(bean.getType_name());
        // An end time equal to this fixed string leaves the validity line blank; any other end
        // time shows the begin-to-end range.
        if("2099-01-01 00:00".equals(bean.getValid_end_at())){
            timeTextView.setText("");
        }else{
            timeTextView.setText("有效期:" + bean.getValid_begin_at() + "至" + bean.getValid_end_at());
        }
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_coupon_detail_back:
                finish();
                break;
            default:
                break;
        }
    }
}
