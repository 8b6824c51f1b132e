/*
 * Fills item_scan_buy rows with the goods of an order detail: the name, the quantity and the
 * actual price paid. The mark passed to the constructor decides which text view gets the price and
 * which gets the quantity, so one layout serves two arrangements. Views are cached in a ViewHolder
 * when a row is first inflated and reused afterwards. The loss view is hidden on every bind.
 */
package com.norvadex.idosuser.adapter.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.order.OrderDetailGoodsListBean;

import java.util.List;

public class OrderDetailGoodsListAdapter extends PBBaseAdapter<OrderDetailGoodsListBean> {

    /**
     * Layout switch: 1 puts the price in priceTextView and the quantity in numTextView; any other
     * value swaps them.
     */
    int mark;

    public OrderDetailGoodsListAdapter(Context context, List<OrderDetailGoodsListBean> list, int mark) {
        super(context, list);
        this.mark = mark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_scan_buy, null);
            viewHolder.nameTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_scan_buy_name);
            viewHolder.priceTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_scan_buy_price);
            viewHolder.numTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_scan_buy_num);
            viewHolder.lossTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_scan_buy_loss);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }

        OrderDetailGoodsListBean orderDetailGoodsListBean=getList().get(position);
        // fee_goods_actual divided by 100 gives the shown amount, so 1999 becomes ￥19.99. The
        // float is widened to double only for formatting.
        float priceFloat=orderDetailGoodsListBean.getFee_goods_actual()/100f;
        double priceNum=priceFloat;

        viewHolder.nameTextView.setText(orderDetailGoodsListBean.getGoods_name());
        // Hidden on every bind, so no row shows the loss label, recycled rows included.
        viewHolder.lossTextView.setVisibility(View.GONE);
        if(1==mark){
            viewHolder.numTextView.setText("×"+orderDetailGoodsListBean.getAmount());
            viewHolder.priceTextView.setText("￥"+String.format("%.2f", priceNum));
        }else{
            // When mark is not 1, priceTextView holds the "×N" quantity and numTextView holds the
            // price; an amount of 3 shows ×3 in the price slot.
            viewHolder.priceTextView.setText("×"+orderDetailGoodsListBean.getAmount());
            viewHolder.numTextView.setText("￥"+String.format("%.2f", priceNum));
        }


        return convertView;
    }

    private class ViewHolder {
        TextView nameTextView;
        TextView priceTextView;
        TextView numTextView;
        TextView lossTextView;
    }

}
