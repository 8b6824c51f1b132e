/*
 * Binds each StationGoodsListBean to a recycled item_station_goods_list row showing the goods
 * name, a ￥ price and an action label with an arrow icon. getView inflates a row and caches its
 * child views in a ViewHolder only when no view is offered for reuse. On every call it reads the
 * bean at the given position from the base adapter's list and resets every field, so a reused row
 * never keeps the previous row's text or arrow state.
 */
package com.norvadex.idosuser.adapter.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.goods.StationGoodsListBean;

import java.util.List;

public class StationGoodsListAdapter extends PBBaseAdapter<StationGoodsListBean> {

    public StationGoodsListAdapter(Context context, List<StationGoodsListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is nothing to recycle; its child views are looked up
        // once and stored in the tag so later calls skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_station_goods_list, null);
            viewHolder.nameTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_station_goods_list_name);
            viewHolder.priceTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_station_goods_list_price);
            viewHolder.accountTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_station_goods_list_goods_amount);
            viewHolder.arrowImageView = PBViewHelper.getViewByID(convertView, R.id.img_item_station_goods_list);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StationGoodsListBean stationGoodsListBean = getList().get(position);
        viewHolder.nameTextView.setText(stationGoodsListBean.getGoods_name());
        // fee_station is divided by 100 and printed with two decimals, so a value of 1250 shows as
        // ￥12.50.
        double priceNum = stationGoodsListBean.getFee_station() / 100.0;
        viewHolder.priceTextView.setText("￥" + String.format("%.2f", priceNum));
        // Goods type 2 always shows "预定" with the arrow, whatever the stock; for other types the
        // label depends on current_amount.
        if (2 == stationGoodsListBean.getGoodstype_id()) {
            viewHolder.accountTextView.setText("预定");
            viewHolder.arrowImageView.setVisibility(View.VISIBLE);
        } else {
            // Zero or negative stock shows "已售罄" and hides the arrow. Visibility is set in every
            // branch because a recycled row may still carry the last row's state.
            if (stationGoodsListBean.getCurrent_amount() <= 0) {
                viewHolder.accountTextView.setText("已售罄");
                viewHolder.arrowImageView.setVisibility(View.GONE);
            } else {
                viewHolder.accountTextView.setText("购买");
                viewHolder.arrowImageView.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    class ViewHolder {
        TextView nameTextView;
        TextView priceTextView;
        TextView accountTextView;
        ImageView arrowImageView;
    }
}
