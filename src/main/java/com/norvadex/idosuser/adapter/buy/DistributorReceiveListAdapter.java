/*
 * Binds DistributorReceiveListBean rows with the goods name and count, and shows the brand logo
 * only on the first row of each run of rows with the same brand_id. Only neighbouring rows are
 * compared, so rows of one brand get a single logo only when they sit next to each other in the
 * list. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.norvadex.idosuser.adapter.buy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.distributor.DistributorReceiveListBean;

import java.util.List;

public class DistributorReceiveListAdapter extends PBBaseAdapter<DistributorReceiveListBean> {

    public DistributorReceiveListAdapter(Context context, List<DistributorReceiveListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(getContext(),R.layout.item_distributor_receive_list,null);
            holder.logoImageView=PBViewHelper.getViewByID(convertView,R.id.img_item_distributor_receive_logo);
            holder.nameTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_distributor_receive_name);
            holder.amountTextView=PBViewHelper.getViewByID(convertView,R.id.tv_item_distributor_receive_amount);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        DistributorReceiveListBean bean = getList().get(position);

        // Each row is compared with the one above it. For example, brand ids [7, 7, 9, 7] show
        // logos on rows 0, 2 and 3. Row 0 always shows its logo.
        if(position!=0&&bean.getBrand_id()==getList().get(position-1).getBrand_id()){
            holder.logoImageView.setVisibility(View.GONE);
        }else{
            // Visibility is set back to VISIBLE because a recycled row may have been set to GONE.
            GlideImageUtils.loadImage(bean.getBrand_imglogo(),holder.logoImageView);
            holder.logoImageView.setVisibility(View.VISIBLE);
        }
        holder.nameTextView.setText(bean.getGoods_name());
        holder.amountTextView.setText("\u00d7"+bean.getGoods_amount());
        return convertView;
    }

    private class ViewHolder{
        ImageView logoImageView;
        TextView nameTextView,amountTextView;
    }
}
