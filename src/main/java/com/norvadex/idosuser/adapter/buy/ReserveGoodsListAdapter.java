/*
 * Builds the rows of a reservable-goods list for an AdapterView, one ReserveGoodsTotalBean per
 * position, reusing row views through a ViewHolder kept in each view's tag. Each row shows name,
 * price and count, plus a badge picked by the bean's amount, and uses highlight colors while the
 * count is above zero. Taps on the add and loss controls go to the AdapterClickImp given to the
 * constructor, with the row position and the tapped view. The caller then decides what each
 * control does and refreshes the list.
 */
package com.norvadex.idosuser.adapter.buy;

import android.content.Context;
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

public class ReserveGoodsListAdapter extends PBBaseAdapter<ReserveGoodsTotalBean> {
    /**
     * Receiver of add and loss taps; when it is null, taps are ignored.
     */
    AdapterClickImp adapterClickImp;
    int discount = 0;

    public ReserveGoodsListAdapter(Context context, List<ReserveGoodsTotalBean> mList, AdapterClickImp adapterClickImp) {
        super(context, mList);
        this.adapterClickImp = adapterClickImp;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null view means there is no row to recycle, so the layout is inflated once and its
        // children are stored in the tag; later calls for a recycled row skip the lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(getContext(), R.layout.item_reserve_goods_list, null);
            viewHolder.nameTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_name);
            viewHolder.priceTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_price);
            viewHolder.amountTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_goods_amount);
            viewHolder.lossTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_loss);
            viewHolder.addTextView = PBViewHelper.getViewByID(view, R.id.tv_item_reserve_goods_list_add);
            viewHolder.freeImageView = PBViewHelper.getViewByID(view, R.id.img_item_reserve_goods_list_free);
            viewHolder.bgLinearLayout = PBViewHelper.getViewByID(view, R.id.ll_item_reserve_goods_list_bg);
            viewHolder.typeImageView = PBViewHelper.getViewByID(view, R.id.img_item_reserve_goods_list_type);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ReserveGoodsTotalBean bean = getList().get(position);
        viewHolder.nameTextView.setText(bean.getGoods_name());
        // fee_station is held in hundredths and printed with two decimals, so 1250 shows as
        // ￥12.50.
        viewHolder.priceTextView.setText("￥" + String.format("%.2f", (bean.getFee_station() / 100f)));
        viewHolder.amountTextView.setText("" + bean.getCount());
        // A new listener is set on every bind because recycled rows move between positions, and
        // each listener must carry the position the row shows now.
        viewHolder.addTextView.setOnClickListener(new MyClickListener(position));
        viewHolder.lossTextView.setOnClickListener(new MyClickListener(position));

        // Amounts 0 to 5 each pick their own badge drawable, and any other value hides the badge.
        // Every branch sets visibility because a recycled row may still show the previous badge.
        switch (bean.getAmount()) {
            case 0:
                viewHolder.freeImageView.setImageResource(R.drawable.goods_free0);
                viewHolder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolder.freeImageView.setImageResource(R.drawable.goods_free1);
                viewHolder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.freeImageView.setImageResource(R.drawable.goods_free2);
                viewHolder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 3:
                viewHolder.freeImageView.setImageResource(R.drawable.goods_free3);
                viewHolder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 4:
                viewHolder.freeImageView.setImageResource(R.drawable.goods_free4);
                viewHolder.freeImageView.setVisibility(View.VISIBLE);
                break;
            case 5:
                viewHolder.freeImageView.setImageResource(R.drawable.goods_free5);
                viewHolder.freeImageView.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.freeImageView.setVisibility(View.GONE);
                break;
        }
        // Rows with at least one unit chosen get the selected background and main color. The else
        // branch restores the plain look, which matters when the row is recycled from a selected
        // one.
        if (bean.getCount() > 0) {
            viewHolder.bgLinearLayout.setBackgroundResource(R.drawable.shape_item_reserve_goods_select_bg);
            viewHolder.nameTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
            viewHolder.priceTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
            viewHolder.amountTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
        } else {
            viewHolder.bgLinearLayout.setBackgroundResource(R.drawable.shape_item_reserve_goods_bg);
            viewHolder.nameTextView.setTextColor(ColorUtils.getColor(R.color.white_text));
            viewHolder.priceTextView.setTextColor(ColorUtils.getColor(R.color.white_text));
            viewHolder.amountTextView.setTextColor(ColorUtils.getColor(R.color.white_text));
        }
        // The type icon is hidden on every row.
        viewHolder.typeImageView.setVisibility(View.GONE);
        return view;
    }

    private class ViewHolder {
        TextView nameTextView, priceTextView, amountTextView, addTextView, lossTextView;
        ImageView freeImageView, typeImageView;
        LinearLayout bgLinearLayout;
    }

    private class MyClickListener implements View.OnClickListener {
        int posi;

        public MyClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            if (adapterClickImp != null) {
                adapterClickImp.onAdapterClick(posi, v);
            }
        }
    }
}
