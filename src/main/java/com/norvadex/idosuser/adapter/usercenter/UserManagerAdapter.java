/*
 * Fills a list of user records with a name, a phone or allowance column and a delete icon. The
 * type field, set through setType, picks between two layouts of the same row. The delete icon is
 * hidden on the row whose username matches the login name stored in SharedPreferences. Tapping the
 * icon passes the row position to the AdapterClickImp.
 */
package com.norvadex.idosuser.adapter.usercenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.usermanager.UserManagerListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;

import java.util.List;

public class UserManagerAdapter extends PBBaseAdapter<UserManagerListBean> {
    AdapterClickImp adapterClickImp;
    /**
     * Starts at 0, so rows use the second layout until setType(1) is called. Changing it affects
     * only rows bound after the change.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public UserManagerAdapter(Context context, List<UserManagerListBean> list, AdapterClickImp adapterClickImp) {
        super(context, list);
        this.adapterClickImp = adapterClickImp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_user_manager, null);
            holder.nameTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_user_manager_name);
            holder.allowanceTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_user_manager_allowance);
            holder.phoneTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_user_manager_phone);
            holder.delImageView = PBViewHelper.getViewByID(convertView, R.id.img_item_user_manager_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserManagerListBean userManagerListBean = getList().get(position);
        // With type 1 the username goes into the allowance view and the phone view is not written.
        // Otherwise the username goes to the phone view and the subsidy goes to the allowance
        // view.
        if (1 == type) {
            holder.nameTextView.setText(userManagerListBean.getRealname());
            holder.allowanceTextView.setText(userManagerListBean.getUsername());
        } else {
            holder.nameTextView.setText(userManagerListBean.getRealname());
            holder.phoneTextView.setText(userManagerListBean.getUsername());
            // Integer division turns a subsidy of 15050 into 150, dropping the fraction.
            int allowanceYuanInt = userManagerListBean.getSubsidy() / 100;
            holder.allowanceTextView.setText("￥" + allowanceYuanInt);
        }

        // The lookup reads the "login_name" preference at every bind. INVISIBLE keeps the icon's
        // space, so the current user's row lines up with the others.
        if (userManagerListBean.getUsername().equals(SPUtils.getInstance().getString("login_name"))) {
            holder.delImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.delImageView.setVisibility(View.VISIBLE);
        }
        holder.delImageView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        TextView nameTextView, allowanceTextView, phoneTextView;
        ImageView delImageView;
    }

    /**
     * Passes the stored position and the clicked view to the callback, if one was given.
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
