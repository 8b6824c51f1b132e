/*
 * Lists the reserved goods on an order confirmation screen, with one item_scan_buy_sure_order row
 * per ReserveGoodsTotalBean showing name, count and station price. It matches
 * SureOrderScanBuyGoodsListAdapter, which uses the same layout and view IDs, but it reads the
 * quantity from getCount instead of getAmount.
 */
package com.norvadex.idosuser.adapter.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.buy.ReserveGoodsTotalBean;

import java.util.List;

public class SureOrderReserveGoodsListAdapter extends PBBaseAdapter<ReserveGoodsTotalBean> {
    public SureOrderReserveGoodsListAdapter(Context context, List<ReserveGoodsTotalBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Child views are looked up once for each inflated row and stored in its tag; recycled
        // rows reuse them without further lookups.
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

        ReserveGoodsTotalBean reserveGoodsTotalBean=getList().get(position);
        viewHolder.nameTextView.setText(reserveGoodsTotalBean.getGoods_name());
        // The quantity is shown as ×N, so a count of 2 gives ×2.
        viewHolder.numTextView.setText("×"+reserveGoodsTotalBean.getCount());
        // fee_station divided by 100 and formatted to two decimals: 450 becomes ￥4.50.
        float priceFloat=reserveGoodsTotalBean.getFee_station()/100f;
        viewHolder.priceTextView.setText("￥"+String.format("%.2f", priceFloat));
        return convertView;
    }
    private class ViewHolder {
        TextView nameTextView;
        TextView priceTextView;
        TextView numTextView;
    }
}
