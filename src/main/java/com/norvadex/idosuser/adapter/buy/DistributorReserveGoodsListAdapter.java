/*
 * Binds ReserveGoodsTotalBean goods rows with the name, sale price, struck-through default price,
 * chosen count, add/remove buttons and a badge chosen by amount. The count and amount fields play
 * separate roles. count gives the shown number and decides the selected styling, while amount
 * picks the badge drawable. Taps on the add and loss views go to AdapterClickImp with the row
 * position and the tapped view. Unlike the Dongxian list, the default price is never hidden here.
 * Every styled property is set in both branches, so recycled rows carry no leftover state.
 */
package com.norvadex.idosuser.adapter.buy;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.buy.ReserveGoodsTotalBean;
import com.norvadex.idosuser.imp.AdapterClickImp;

import java.util.List;

public class DistributorReserveGoodsListAdapter extends PBBaseAdapter<ReserveGoodsTotalBean> {

    /**
     * May be null, in which case taps are ignored.
     */
    AdapterClickImp adapterClickImp;

    int discount;

    public DistributorReserveGoodsListAdapter(Context context, List<ReserveGoodsTotalBean> list, AdapterClickImp adapterClickImp) {
        super(context, list);
        this.adapterClickImp = adapterClickImp;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(getContext(),R.layout.item_distributor_reserve_goods_list,null);
            holder.nameTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_name);
            holder.priceTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_price);
            holder.amountTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_goods_amount);
            holder.lossTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_loss);
            holder.oldPriceTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_old_price);
            holder.addTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_reserve_goods_list_add);

            holder.freeImageView=PBViewHelper.getViewByID(convertView,R.id.img_item_reserve_goods_list_free);
            holder.bgLinearLayout=PBViewHelper.getViewByID(convertView,R.id.ll_item_reserve_goods_list_bg);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        ReserveGoodsTotalBean bean = getList().get(position);
        holder.nameTextView.setText(bean.getGoods_name());
        // setFlags replaces the paint's flags with the strike-through flag alone, and it is
        // applied on every bind.
        holder.oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Prices are stored in hundredths and shown with two decimals. For example, 1500 becomes
        // 15.00.
        holder.oldPriceTextView.setText("\uffe5"+String.format("%.2f",bean.getPrice_default() /100f));
        holder.priceTextView.setText("\uffe5"+String.format("%.2f",bean.getPrice_sale()/100f));
        // Concatenating with "" passes a String, so setText does not treat the count as a resource
        // id.
        holder.amountTextView.setText(bean.getCount()+"");
        // New listeners are created on each bind, so the reported position matches the row now
        // shown after recycling.
        holder.addTextView.setOnClickListener(new MyClickListener(position));
        holder.lossTextView.setOnClickListener(new MyClickListener(position));

        // An amount from 0 to 5 selects goods_free0 to goods_free5 and shows the badge. Any other
        // value, such as -1 or 6, hides the badge with GONE. Each case sets visibility, because a
        // recycled row may have had the badge hidden.
        switch (bean.getAmount()){
            case 0:
                holder.freeImageView.setImageResource(R.drawable.goods_free0);
                holder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.freeImageView.setImageResource(R.drawable.goods_free1);
                holder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.freeImageView.setImageResource(R.drawable.goods_free2);
                holder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.freeImageView.setImageResource(R.drawable.goods_free3);
                holder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.freeImageView.setImageResource(R.drawable.goods_free4);
                holder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.freeImageView.setImageResource(R.drawable.goods_free5);
                holder.freeImageView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.freeImageView.setVisibility(View.GONE);
                break;
        }
        // A count above zero gives the selected background and main_color text. Zero or less gives
        // the plain background and white_text. The four text views are recolored in both branches,
        // so a recycled row never mixes styles. For example, a row whose count drops from 1 to 0
        // switches back to white text on the next bind.
        if(bean.getCount()>0){
            holder.bgLinearLayout.setBackgroundResource(R.drawable.shape_distributor_reserve_select_bg);
            holder.nameTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
            holder.priceTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
            holder.amountTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
            holder.oldPriceTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
        }else{
            holder.bgLinearLayout.setBackgroundResource(R.drawable.shape_distributor_reserve_bg);
            holder.nameTextView.setTextColor(ColorUtils.getColor(R.color.white_text));
            holder.priceTextView.setTextColor(ColorUtils.getColor(R.color.white_text));
            holder.amountTextView.setTextColor(ColorUtils.getColor(R.color.white_text));
            holder.oldPriceTextView.setTextColor(ColorUtils.getColor(R.color.white_text));
        }

        return convertView;
    }


    private class ViewHolder {
        TextView nameTextView,priceTextView,amountTextView,lossTextView,addTextView,oldPriceTextView;
        LinearLayout bgLinearLayout;
        ImageView freeImageView;
    }

    private class MyClickListener implements View.OnClickListener{

        int posi;
        public MyClickListener(int posi) {
            this.posi=posi;
        }

        @Override
        public void onClick(View view) {
            // A null callback drops the tap.
            if(adapterClickImp!=null){
                adapterClickImp.onAdapterClick(posi,view);
            }
        }
    }

}
