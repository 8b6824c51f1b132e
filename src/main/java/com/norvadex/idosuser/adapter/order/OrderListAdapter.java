/*
 * Shows each order as a row with the station's short name, a goods summary and the day it was
 * created. The summary depends on goods_num and on the constructor's mark, which only picks the
 * counting word used when an order holds more than one goods entry. Child views are created and
 * cached once for each inflated row, then refilled from the list on every getView call.
 */
package com.norvadex.idosuser.adapter.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.order.OrderListBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderListAdapter extends PBBaseAdapter<OrderListBean> {

    /**
     * 1 selects the "种 商品" wording; any other value selects "件商品".
     */
    private int mark;

    public OrderListAdapter(Context context, List<OrderListBean> list, int mark) {
        super(context, list);
        this.mark = mark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_order_list, null);
            viewHolder.addressTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_order_list_address);
            viewHolder.goodsTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_order_list_goods);
            viewHolder.timeTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_order_list_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderListBean orderListBean = getList().get(position);
        // A count of 1 or less shows only the name. Above 1, the name is followed by 等 and the
        // count, so goods_num 3 with mark 1 gives name等3种 商品.
        if (orderListBean.getGoods_num() > 1) {
            if(1==mark){
                viewHolder.goodsTextView.setText(orderListBean.getGoods_name() + "等" + orderListBean.getGoods_num() + "种 商品");
            }else{
                viewHolder.goodsTextView.setText(orderListBean.getGoods_name() + "等" + orderListBean.getGoods_num() + "件商品");
            }
        } else {
            viewHolder.goodsTextView.setText(orderListBean.getGoods_name());
        }
        // created_at is treated as seconds; the long literal 1000L turns it into milliseconds
        // using long arithmetic. The MM/dd pattern keeps only the month and day, so orders from
        // different years print alike.
        viewHolder.timeTextView.setText(TimeUtils.millis2String(orderListBean.getCreated_at() * 1000L, new SimpleDateFormat("MM/dd")));
        viewHolder.addressTextView.setText(orderListBean.getStation_shortname());


        return convertView;
    }

    private class ViewHolder {
        TextView addressTextView;
        TextView goodsTextView;
        TextView timeTextView;
    }
}
