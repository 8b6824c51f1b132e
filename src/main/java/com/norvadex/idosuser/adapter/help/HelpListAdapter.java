/*
 * Shows the title of each HelpListBean in a recycled item_help_list row. The constructor stores an
 * AdapterClickImp callback. The inner MyClickListener keeps a fixed row position and passes it,
 * with the clicked view, to that callback.
 */
package com.norvadex.idosuser.adapter.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.help.HelpListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;

import java.util.List;

public class HelpListAdapter extends PBBaseAdapter<HelpListBean> {

    /**
     * Receiver for row clicks; it may be null.
     */
    AdapterClickImp adapterClickImp;

    public HelpListAdapter(Context context, List<HelpListBean> list, AdapterClickImp adapterClickImp) {
        super(context, list);
        this.adapterClickImp = adapterClickImp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only the title view is looked up and cached in the holder for a new row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_help_list, null);
            viewHolder.titleTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_help_list_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HelpListBean helpListBean = getList().get(position);
        viewHolder.titleTextView.setText(helpListBean.getTitle());

        return convertView;
    }

    /**
     * Each instance keeps the position it was created with, so the callback receives that fixed
     * index.
     */
    class MyClickListener implements View.OnClickListener {
        int posi;

        public MyClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            // The null check lets the adapter be built without a click handler, in which case
            // clicks do nothing.
            if (adapterClickImp != null) {
                adapterClickImp.onAdapterClick(posi, v);
            }
        }
    }


    class ViewHolder {
        TextView titleTextView;
        TextView contentTextView;
    }
}
