/*
 * Fills a list of wallet transactions, each row showing a creation time, a type label and an
 * amount. Views are looked up once per inflated row and cached in a ViewHolder held in the row's
 * tag.
 */
package com.norvadex.idosuser.adapter.usercenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.wallet.UserWalletChildBean;

import java.util.List;

public class UserWalletAdapter extends PBBaseAdapter<UserWalletChildBean> {
    public UserWalletAdapter(Context context, List<UserWalletChildBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_user_wallet, null);
            holder.timeTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_user_wallet_time);
            holder.markTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_user_wallet_remark);
            holder.priceTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_user_wallet_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserWalletChildBean userWalletChildBean = getList().get(position);
        // The creation time is shown exactly as supplied, with no formatting.
        holder.timeTextView.setText(userWalletChildBean.getCreated_at());
        holder.markTextView.setText(userWalletChildBean.getType_name_show());
        // The float literal 100.0F makes the division fractional, so 2550 becomes 25.5 and "%.2f"
        // prints 25.50. Integer division would give 25.
        double price = userWalletChildBean.getPrice_amount() / 100.0F;
        holder.priceTextView.setText("￥" + String.format("%.2f", price));
        return convertView;
    }

    private class ViewHolder {
        TextView timeTextView, markTextView, priceTextView;
    }
}
