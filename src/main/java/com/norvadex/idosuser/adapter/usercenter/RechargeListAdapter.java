/*
 * Fills a list of recharge options, each showing an amount, an optional bonus and a selected or
 * unselected look. Rows reuse their child views through a ViewHolder kept in the row's tag.
 * Amounts arrive in hundredths of a yuan and are shown as whole yuan.
 */
package com.norvadex.idosuser.adapter.usercenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.wallet.RechargeListBean;

import java.util.List;

public class RechargeListAdapter extends PBBaseAdapter<RechargeListBean> {
    public RechargeListAdapter(Context context, List<RechargeListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_recharge_list, null);
            holder.bgLinearLayout = PBViewHelper.getViewByID(convertView, R.id.ll_item_recharge_list);
            holder.giveTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_recharge_list_give);
            holder.nameTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_recharge_list_recharge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeListBean rechargeListBean = getList().get(position);
        // Division binds before string concatenation, so an amount of 5000 shows as "50元", and
        // 5099 shows the same because the fraction is dropped.
        holder.nameTextView.setText(rechargeListBean.getAmount() / 100 + "元");
        holder.giveTextView.setText("送" + (rechargeListBean.getAmount_give()) / 100 + "元");
        // GONE removes the bonus view's space entirely, so a row with no bonus shows only the
        // amount.
        if (rechargeListBean.getAmount_give() == 0) {
            holder.giveTextView.setVisibility(View.GONE);
        } else {
            holder.giveTextView.setVisibility(View.VISIBLE);
        }
        // Both branches set the text colours and the background. A recycled row therefore never
        // keeps the previous option's selected styling.
        if (1 == rechargeListBean.getIsSelect()) {
            holder.nameTextView.setTextColor(ColorUtils.getColor(R.color.white));
            holder.giveTextView.setTextColor(ColorUtils.getColor(R.color.white));
            holder.bgLinearLayout.setBackgroundResource(R.drawable.shape_black_round_16);
        } else {
            holder.nameTextView.setTextColor(ColorUtils.getColor(R.color.black));
            holder.giveTextView.setTextColor(ColorUtils.getColor(R.color.black));
            holder.bgLinearLayout.setBackgroundResource(R.drawable.shape_white_round_16);
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout bgLinearLayout;
        TextView giveTextView, nameTextView;
    }
}
