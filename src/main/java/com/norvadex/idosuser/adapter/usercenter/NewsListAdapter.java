/*
 * Fills list rows with message records, reusing each row's cached child views through a ViewHolder
 * stored in its tag. Each row shows a title, a send time, a type icon and a status indicator. Taps
 * on a row's delete icon go to the AdapterClickImp given at construction, along with the row
 * position.
 */
package com.norvadex.idosuser.adapter.usercenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.news.NewsListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;

import java.util.List;

public class NewsListAdapter extends PBBaseAdapter<NewsListBean> {
    AdapterClickImp adapterClickImp;

    public NewsListAdapter(Context context, List<NewsListBean> list, AdapterClickImp adapterClickImp) {
        super(context, list);
        this.adapterClickImp = adapterClickImp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_news_list, null);
            holder.titleTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_news_list_title);
            holder.timeTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_news_list_time);
            holder.typeImageView = PBViewHelper.getViewByID(convertView, R.id.img_item_news_list_type);
            holder.delImageView = PBViewHelper.getViewByID(convertView, R.id.img_item_news_list_del);
            holder.statusImageView=PBViewHelper.getViewByID(convertView,R.id.img_item_news_list_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsListBean newsListBean = getList().get(position);
        holder.titleTextView.setText(newsListBean.getTitle());
        // Only type id 1 gets the system icon; every other id, including unknown ones, gets the
        // activity icon.
        if (1 == (newsListBean.getType_id())) {//系统类型
            holder.typeImageView.setImageResource(R.drawable.news_system);
        } else {//活动类型
            holder.typeImageView.setImageResource(R.drawable.news_activity);
        }
        if (1 == (newsListBean.getStatus_id())) {//是否已读
            holder.statusImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so titles line up whether or
            // not it shows.
            holder.statusImageView.setVisibility(View.INVISIBLE);
        }
        holder.timeTextView.setText(newsListBean.getPlan_to_send_at());
        // A new listener is made on every bind so that it holds this call's position. A recycled
        // row then reports the row it shows now, not the one it showed before.
        holder.delImageView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        ImageView typeImageView, delImageView,statusImageView;
        TextView titleTextView, timeTextView;
    }

    /**
     * Holds one row's position and passes it with the clicked view to the callback. When no
     * callback was supplied, the click does nothing.
     */
    private class MyClickListener implements View.OnClickListener {
        int posi;

        public MyClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View view) {
            if (adapterClickImp != null) {
                adapterClickImp.onAdapterClick(posi, view);
            }
        }
    }
}
