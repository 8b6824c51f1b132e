/*
 * Binds BindGoodsListBean rows with the goods name, a brand logo and a bound marker. Rows are
 * recycled through a ViewHolder kept as the view tag. The logo is loaded by GlideImageUtils from
 * the brand_logo value, and the marker's visibility follows takestatus_id.
 */
package com.norvadex.idosuser.adapter.buy;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.oss.MyOssUtils;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.buy.BindGoodsListBean;

import java.util.List;

public class BindGoodsAdapter extends PBBaseAdapter<BindGoodsListBean> {

    public BindGoodsAdapter(Context context, List<BindGoodsListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(getContext(),R.layout.item_bind_goods,null);
            holder.nameTextView= PBViewHelper.getViewByID(convertView,R.id.tv_item_bind_goods_name);
            holder.logoImageView= PBViewHelper.getViewByID(convertView,R.id.img_item_bind_goods_logo);
            holder.isBindImageView=PBViewHelper.getViewByID(convertView,R.id.img_item_bind_goods_is_bind);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        BindGoodsListBean bean = getList().get(position);
        holder.nameTextView.setText(bean.getGoods_name());
        // This line only logs the URL resolved by MyOssUtils. The image below is loaded from the
        // raw brand_logo value, not from this URL.
        Log.i("zxk","filePath=========="+MyOssUtils.getInstance().getImgUrl(getContext(),bean.getBrand_logo()));
        GlideImageUtils.loadImage(bean.getBrand_logo(),holder.logoImageView);

        // A takestatus_id of 1 hides the marker with INVISIBLE, which keeps its space so the row
        // layout does not shift. A value of 2 shows the marker.
        if(1==bean.getTakestatus_id()){
            holder.isBindImageView.setVisibility(View.INVISIBLE);
        }else if(2==bean.getTakestatus_id()){
            holder.isBindImageView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView nameTextView;
        ImageView logoImageView,isBindImageView;
    }
}
