/*
 * Binds GoodsInfoBean rows showing name, quantity and price, and reports taps on each row's loss
 * button to the AdapterClickImp given at construction. getView reuses recycled rows through a
 * ViewHolder kept as the view tag, and rebinds every field on each call. The callback gets the row
 * position and the tapped view, so the caller looks up the item in its own list.
 */
package com.norvadex.idosuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.buy.GoodsInfoBean;
import com.norvadex.idosuser.imp.AdapterClickImp;

import java.util.List;

public class ScanBuyAdapter extends PBBaseAdapter<GoodsInfoBean> {

    /**
     * May be null, in which case loss taps are ignored.
     */
    private AdapterClickImp adapterClickImp;

    public ScanBuyAdapter(Context context, List<GoodsInfoBean> list, AdapterClickImp adapterClickImp) {
        super(context, list);
        this.adapterClickImp = adapterClickImp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanBuyAdapter.ViewHolder holder;
        if(convertView==null){
            holder=new ScanBuyAdapter.ViewHolder();
            convertView=View.inflate(getContext(),R.layout.item_scan_buy,null);
            holder.nameTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_scan_buy_name);
            holder.priceTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_scan_buy_price);
            holder.numTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_scan_buy_num);
            holder.lossTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_scan_buy_loss);
            convertView.setTag(holder);
        }else{
            holder= (ScanBuyAdapter.ViewHolder) convertView.getTag();
        }
        GoodsInfoBean bean = getList().get(position);
        holder.nameTextView.setText(bean.getGoods_name());
        holder.numTextView.setText("\u00d7"+(bean.getAmount()));
        // fee_station is divided by 100 and shown with two decimals. For example, 250 becomes
        // 2.50.
        float price = bean.getFee_station()/100f;
        holder.priceTextView.setText("\uffe5"+String.format("%.2f",price));
        // Taps are debounced for 900 ms, so a quick double tap is reported once. A new listener is
        // attached on each bind so that it carries this row's position, because a recycled view
        // may earlier have shown another position.
        ClickUtils.applySingleDebouncing(holder.lossTextView, 900, new ScanBuyAdapter.MyClickListener(position));

        // On every bind the quantity view gets a fixed width of 35 dp with wrapped height, so the
        // column lines up across rows.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ConvertUtils.dp2px(35),LinearLayout.LayoutParams.WRAP_CONTENT);

        holder.numTextView.setLayoutParams(params);
        return convertView;
    }


    private class ViewHolder {
        TextView nameTextView,priceTextView,numTextView,lossTextView;

    }

    private class MyClickListener implements View.OnClickListener{

        int posi;
        public MyClickListener(int posi) {
            this.posi=posi;
        }

        @Override
        public void onClick(View view) {
            if(adapterClickImp!=null){
                adapterClickImp.onAdapterClick(posi,view);
            }
        }
    }
}
