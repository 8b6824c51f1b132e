/*
 * Fills a list of payment records for invoicing, each showing an amount, a time, a payment method
 * and an invoice status button. Rows cache their child views in a ViewHolder stored in the row's
 * tag. A tap on the status view is passed to the AdapterClickImp with the row position, leaving
 * the decision on what the tap does to the caller.
 */
package com.norvadex.idosuser.adapter.usercenter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.adapter.PBBaseAdapter;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.bean.invoice.UserInvoiceListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;

import java.text.SimpleDateFormat;
import java.util.List;

public class UserInvoiceListAdapter extends PBBaseAdapter<UserInvoiceListBean> {

    private AdapterClickImp adapterClickImp;
    public UserInvoiceListAdapter(Context context, List<UserInvoiceListBean> list ,AdapterClickImp adapterClickImp) {
        super(context, list);
        this.adapterClickImp=adapterClickImp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_invoice_list, null);
            holder.timeTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_invoice_list_time);
            holder.statusTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_invoice_list_status);
            holder.typeTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_invoice_list_type);
            holder.priceTextView = PBViewHelper.getViewByID(convertView, R.id.tv_item_invoice_list_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInvoiceListBean userInvoiceListBean = getList().get(position);
        // The float divisor makes the division fractional, and "%.2f" keeps two decimals, so 12345
        // shows as 123.45 after the yuan sign.
        holder.priceTextView.setText(getContext().getString(R.string.china_yuan) + String.format("%.2f",userInvoiceListBean.getAmount()/(float)100));
        // The cast applies to the getter's result before the multiply, so seconds become
        // milliseconds in long arithmetic. An int product would overflow for present-day
        // timestamps such as 1700000000 × 1000.
        long timeLong=(long)userInvoiceListBean.getCreated_at()*1000;

        Log.i("InvoiceList","time==="+timeLong);

        holder.timeTextView.setText(TimeUtils.millis2String(timeLong,new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        // Mode ids other than 1 to 3 match no case and leave the type text unchanged.
        switch (userInvoiceListBean.getMode_id()) {
            case 1://钱包
                holder.typeTextView.setText("支付类型：钱包");
                break;
            case 2://支付宝
                holder.typeTextView.setText("支付类型：支付宝");
                break;
            case 3://微信
                holder.typeTextView.setText("支付类型：微信");
                break;
        }
        // Cases 2 to 4 each set the background, visibility and text, so a recycled row cannot keep
        // another row's look. Status 1 only hides the view, and other ids change nothing.
        switch (userInvoiceListBean.getInvoicestatus_id()) {
            case 1://不可申请
                holder.statusTextView.setVisibility(View.GONE);
                break;
            case 2://申请发票
                holder.statusTextView.setBackgroundResource(R.drawable.shape_main_round_30);
                holder.statusTextView.setVisibility(View.VISIBLE);
                holder.statusTextView.setText("申请发票");
                break;
            case 3://申请中
                holder.statusTextView.setBackgroundResource(R.color.transparent);
                holder.statusTextView.setVisibility(View.VISIBLE);
                holder.statusTextView.setText("申请中");
                break;
            case 4://已申请
                holder.statusTextView.setBackgroundResource(R.color.transparent);
                holder.statusTextView.setVisibility(View.VISIBLE);
                holder.statusTextView.setText("已申请");
                break;
        }

        // The listener is attached even when the status view is hidden; a GONE view cannot be
        // tapped.
        holder.statusTextView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        TextView statusTextView, timeTextView, priceTextView, typeTextView;
    }
    /**
     * Passes the stored row position and the clicked view to the callback, if there is one.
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
