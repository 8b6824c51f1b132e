/*
 * Lists scanned goods on the order confirmation screen, filling an item_scan_buy_sure_order row
 * with the name, amount and station price of each GoodsInfoBean. getView inflates a row and caches
 * its child views once, then rebinds all three texts on every call, so recycled rows never show
 * stale values.
 */
package com.norvadex.idosuser.adapter.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.buy.GoodsInfoBean;

import java.util.List;

public class SureOrderScanBuyGoodsListAdapter extends PBBaseAdapter<GoodsInfoBean> {
    public SureOrderScanBuyGoodsListAdapter(Context context, List<GoodsInfoBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Inflation and the view lookups happen only when no recycled view is passed in; otherwise
        // the cached holder comes back from the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_scan_buy_sure_order, null);
            viewHolder=new ViewHolder();
            viewHolder.nameTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_scan_buy_sure_order_name);
            viewHolder.priceTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_scan_buy_sure_order_price);
            viewHolder.numTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_scan_buy_sure_order_num);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }

        GoodsInfoBean goodsInfoBean=getList().get(position);
        viewHolder.nameTextView.setText(goodsInfoBean.getGoods_name());
        // The amount is shown after ×, so an amount of 5 reads ×5.
        viewHolder.numTextView.setText("×"+goodsInfoBean.getAmount());
        // The station fee is divided by 100 and shown with two decimals, so 1200 gives ￥12.00.
        float priceFloat=goodsInfoBean.getFee_station()/100f;
        viewHolder.priceTextView.setText("￥"+String.format("%.2f", priceFloat));
        return convertView;
    }
    private class ViewHolder {
        TextView nameTextView;
        TextView priceTextView;
        TextView numTextView;
    }
}
