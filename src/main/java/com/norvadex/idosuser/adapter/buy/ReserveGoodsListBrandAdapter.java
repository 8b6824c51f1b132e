/*
 * Builds brand chips for an AdapterView from ReserveBrandBean items, reusing row views through a
 * ViewHolder kept in the tag. Each chip shows the brand short name, a cutoff time as hours and
 * minutes followed by 截止 (cutoff), a logo and a count badge. The bean's is_select flag switches
 * between a dark style with the brand_logox image and a light style with brand_logo.
 */
package com.norvadex.idosuser.adapter.buy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.buy.ReserveBrandBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class ReserveGoodsListBrandAdapter extends PBBaseAdapter<ReserveBrandBean> {
    public ReserveGoodsListBrandAdapter(Context context, List<ReserveBrandBean> mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only when no row is offered for reuse are the layout inflated and its children looked
        // up. Otherwise the holder stored in the tag is read back.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_reserve_goods_list_brand, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = PBViewHelper.getViewByID(view, R.id.img_item_reserve_goods_list_brand);
            viewHolder.nameTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_brand_name);
            viewHolder.bgLinearLayout = PBViewHelper.getViewByID(view, R.id.ll_item_reserve_goods_list_brand_bg);
            viewHolder.timeTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_brand_time);
            viewHolder.amountTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_brand_amount);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if(position>=getList().size()){
            return null;
        }
        ReserveBrandBean bean = getList().get(position);

        // brand_cutoff_at is in seconds; multiplying by 1000L gives milliseconds as a long, so
        // large second counts do not overflow int. The HH:mm pattern drops the date and formats in
        // the device's default time zone.
        viewHolder.timeTextView.setText(TimeUtils.millis2String(bean.getBrand_cutoff_at() * 1000L, new SimpleDateFormat("HH:mm")) + "截止");
        viewHolder.nameTextView.setText(bean.getBrand_shortname());

        // Only the value 1 counts as selected. Each branch sets background, logo and both text
        // colors, so a recycled chip loses its previous style.
        if (1 == bean.getIs_select()) {
            viewHolder.bgLinearLayout.setBackgroundResource(R.drawable.shape_black_round_16);
            GlideImageUtils.loadImage(bean.getBrand_logox(), viewHolder.imageView);
            viewHolder.nameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_text));
            viewHolder.timeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_text));
        } else {
            viewHolder.bgLinearLayout.setBackgroundResource(R.drawable.shape_white_round_16);
            GlideImageUtils.loadImage(bean.getBrand_logo(), viewHolder.imageView);
            viewHolder.nameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
            viewHolder.timeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
        }

        // Counts from 1 to 99 are shown as they are, and anything above 99 is capped, so 150 shows
        // 99+. Zero or a negative count uses INVISIBLE, which keeps the badge's layout space,
        // unlike GONE.
        if (bean.getAmount() > 0) {
            if (bean.getAmount() > 99) {
                viewHolder.amountTextView.setText("99+");
            } else {
                viewHolder.amountTextView.setText(bean.getAmount()+"");
            }
            viewHolder.amountTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.amountTextView.setVisibility(View.INVISIBLE);

        }
        return view;
    }

    private class ViewHolder {
        TextView nameTextView, timeTextView, amountTextView;
        ImageView imageView;
        LinearLayout bgLinearLayout;
    }
}
