/*
 * Binds DistributorDongXianGoodsListBean goods rows with the name, sale price, struck-through
 * default price, quantity and add/remove buttons. The amount field supplies the shown quantity and
 * also chooses the row background. Taps on the add and loss views are forwarded with the row
 * position and the tapped view to AdapterClickImp, so the caller can tell the two buttons apart by
 * view and update the item at that position.
 */
package com.norvadex.idosuser.adapter.buy;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.distributor.DistributorDongXianGoodsListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;

import java.util.List;

public class DistributorDongxianGoodsListAdapter extends PBBaseAdapter<DistributorDongXianGoodsListBean> {


    /**
     * May be null, in which case taps are ignored.
     */
    AdapterClickImp adapterClickImp;

    int discount;

    public DistributorDongxianGoodsListAdapter(Context context, List<DistributorDongXianGoodsListBean> list, AdapterClickImp adapterClickImp) {
        super(context, list);
        this.adapterClickImp = adapterClickImp;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DistributorDongxianGoodsListAdapter.ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(getContext(),R.layout.item_distributor_reserve_goods_list,null);
            holder.nameTextView= PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_name);
            holder.priceTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_price);
            holder.amountTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_goods_amount);
            holder.lossTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_loss);
            holder.oldPriceTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_old_price);
            holder.addTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_add);
            holder.bgLinearLayout=PBViewHelper.getViewByID(convertView,R.id.ll_item_reserve_goods_list_bg);
            convertView.setTag(holder);
        }else{
            holder= (DistributorDongxianGoodsListAdapter.ViewHolder) convertView.getTag();
        }
        DistributorDongXianGoodsListBean bean = getList().get(position);
        holder.nameTextView.setText(bean.getGoods_name());
        // Both prices are stored in hundredths and shown with two decimals. For example, 1999
        // becomes 19.99.
        holder.oldPriceTextView.setText("\uffe5"+String.format("%.2f",bean.getPrice_default() /100f));
        holder.priceTextView.setText("\uffe5"+String.format("%.2f",bean.getPrice_sale()/100f));
        // When the default price equals the sale price, the struck-through price is hidden with
        // GONE, which also removes its space. Otherwise it is shown again, because a recycled row
        // may have hidden it.
        if(bean.getPrice_default()==bean.getPrice_sale()){
            holder.oldPriceTextView.setVisibility(View.GONE);
        }else{
            holder.oldPriceTextView.setVisibility(View.VISIBLE);
        }

        // A row with a positive amount gets the main rounded background, and a row with zero or
        // less gets the white one. Both branches set it, so a recycled row does not keep the old
        // style.
        if(bean.getAmount()>0){
            holder.bgLinearLayout.setBackgroundResource(R.drawable.shape_main_round_16);
        }else{
            holder.bgLinearLayout.setBackgroundResource(R.drawable.shape_white_round_16);
        }
        // The strike-through is applied on every bind. setFlags replaces the paint's flags with
        // this single flag.
        holder.oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Concatenating with "" passes a String, so setText does not treat the number as a
        // resource id.
        holder.amountTextView.setText(bean.getAmount()+"");
        // New listeners are created on each bind, so the reported position matches the row now
        // shown after recycling.
        holder.addTextView.setOnClickListener(new MyClickListener(position));
        holder.lossTextView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }


    private class ViewHolder {
        TextView nameTextView,priceTextView,amountTextView,lossTextView,addTextView,oldPriceTextView;
        LinearLayout bgLinearLayout;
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
