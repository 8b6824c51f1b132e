/*
 * Fills the rows of an Android list with coupon records. getView uses the view-holder pattern: a
 * new row inflates the layout, looks up its child views once and stores them in the row's tag. A
 * recycled row reads that holder back from the tag. Each row is filled from the base adapter's
 * list at the given position, with money held in hundredths of a yuan.
 */
package com.norvadex.idosuser.adapter.usercenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.coupon.CouponListBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class CouponListAdapter extends PBBaseAdapter<CouponListBean> {
    public CouponListAdapter(Context context, List<CouponListBean> beanList) {
        super(context, beanList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to reuse. Every row this adapter inflates gets
        // a ViewHolder tag, so the cast in the else branch holds for those rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_coupon_list, null);
            holder.priceTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_coupon_list_price);
            holder.totalTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_coupon_list_total_price);
            holder.nameTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_coupon_list_name);
            holder.timeTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_coupon_list_time);
            holder.typeNameTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_coupon_list_type_name);
            holder.leftBgLinearLayout = PBViewHelper.getViewByID(convertView, R.id.tv_item_coupon_list_left_bg);
            holder.rightBgLinearLayout = PBViewHelper.getViewByID(convertView, R.id.tv_item_coupon_list_right_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponListBean couponListBean = getList().get(position);
        // Integer division drops the fraction, so a value of 1999 shows as 19 and anything under
        // 100 shows as 0.
        int priceInt = couponListBean.getValue() / 100;
        int totalInt = couponListBean.getOver() / 100;
        holder.priceTextView.setText("" + priceInt);
        // A threshold under 100, such as 50, rounds to 0 and shows the voucher label. A threshold
        // of 30000 shows the prefix, the yuan sign and 300.
        if (totalInt == 0) {
            holder.totalTextView.setText(R.string.voucher);
        } else {
            holder.totalTextView.setText("满" + getContext().getString(R.string.china_yuan) + totalInt);
        }
        holder.nameTextView.setText(couponListBean.getCoupon_name());
        holder.typeNameTextView.setText(couponListBean.getType_name());

        long beginTimeLong = TimeUtils.string2Millis(couponListBean.getValid_begin_at(), new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        //当前时间
        long nowTimeLong = TimeUtils.getNowMills();
        // An end date equal to exactly this string blanks the validity text. Setting the text in
        // both branches keeps a recycled row from showing the previous coupon's dates.
        if ("2099-01-01 00:00".equals(couponListBean.getValid_end_at())) {
            holder.timeTextView.setText("");
        } else {
            holder.timeTextView.setText(couponListBean.getValid_begin_at() + "至" + couponListBean.getValid_end_at());
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout leftBgLinearLayout, rightBgLinearLayout;
        TextView priceTextView, totalTextView, nameTextView, timeTextView, typeNameTextView;
    }
}
