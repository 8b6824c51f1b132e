/*
 * Shows a RecyclerView list of cooking orders and counts down the remaining cook time held in each
 * CookListBean once a second. setNewData replaces the list under a lock on mList and starts a
 * Timer. Its MyTask runs on the Timer thread, lowers each bean's cook_length_show and posts the
 * row index to mHandler on the main looper, which calls notifyItemChanged so that onBindViewHolder
 * redraws the row. onBindViewHolder chooses texts, colors and icons from the bean's category and,
 * for category 1, from its device box status. destroy stops the Timer, which otherwise keeps
 * ticking.
 */
package com.norvadex.idosuser.adapter.cook;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.utils.CommonUtils;
import com.norvadex.idosuser.base.utils.PBViewHelper;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.cook.CookListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CookListAdapter extends RecyclerView.Adapter<CookListAdapter.Holder> {
    /**
     * This list object is never replaced, so it can serve as the lock shared by setNewData and
     * MyTask. It holds the caller's items rather than the caller's list.
     */
    private List<CookListBean> mList = new ArrayList<>();
    private CookListAdapter.OnremoveListnner onremoveListnner;

    public void setNewData(@NonNull List<CookListBean> list) {
        // Stops the running Timer before the list is replaced, so that no tick works on the old
        // items.
        destroy();
        // The Timer thread reads the list under the same lock, so it never sees it half replaced.
        synchronized (mList) {
            mList.clear();
            mList.addAll(list);
        }
        // Adapter notifications must run on the main thread, so setNewData has to be called from
        // it.
        notifyDataSetChanged();

        if (mTimer != null) {
            mTimer.cancel();
            mTask.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        mTask = new MyTask();
        // The first tick runs at once and then every 1000 ms; each call to setNewData starts a new
        // Timer thread.
        mTimer.schedule(mTask, 0, 1000);
    }

    public void bindAdapterToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    /**
     * This listener is read at bind time, so rows bound before it is set get no click listeners
     * until they are bound again.
     */
    private OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cook_list, parent, false);
        return new Holder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CookListBean bean = mList.get(position);

        holder.nameTextView.setText(bean.getGoods_name());

        if (onItemClick != null) {
            // The listener captures the position at bind time and is replaced on each rebind, so
            // it reports the index from the row's last bind.
            holder.btnTextView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
                @Override
                public void onDebouncingClick(View v) {
                    onItemClick.onItemClick(position, holder.btnTextView);
                }
            });
            holder.bgLinearLayout.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
                @Override
                public void onDebouncingClick(View v) {
                    onItemClick.onItemClick(position, holder.bgLinearLayout);
                }
            });
        }
        // Category 1 shows device box status, 2 shows waiting to cook (待烹饪), and 3 shows a station
        // to collect from. Any other category sets nothing here, so a recycled holder keeps what
        // it last showed.
        switch (bean.getCategory()) {
            case 1:
                holder.detailTextView.setText("");
                holder.hintTextView.setTextColor(ColorUtils.getColor(R.color.main_color));
                holder.hintTextView.setText(bean.getDevice_shortname() + "-" + bean.getDevicebox_nameshow() + " " + bean.getDeviceboxstatus_nameshow());

                switch (bean.getDeviceboxstatus_id()) {
                    // Status 16 falls through into 10 to 14, so all of them share the error look:
                    // red hint, empty button and the error icon.
                    case 16:

                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        holder.hintTextView.setTextColor(ColorUtils.getColor(R.color.new_news_red));
                        holder.btnTextView.setText("");
                        holder.hintImageView.setImageResource(R.drawable.cooking_error);
                        holder.hintImageView.setVisibility(View.VISIBLE);
                        break;
                    // Statuses 7 and 8 show the red take-meal button (取 餐) with no icon.
                    case 7:
                    case 8:
                        holder.btnTextView.setText("取 餐");
                        holder.hintImageView.setVisibility(View.GONE);
                        holder.hintTextView.setTextColor(ColorUtils.getColor(R.color.new_news_red));
                        holder.btnTextView.setTextColor(ColorUtils.getColor(R.color.new_news_red));
                        break;
                    case 5://等待 烹饪 倒计时
                        holder.btnTextView.setTextColor(ColorUtils.getColor(R.color.white));
                        holder.btnTextView.setText("");
                        holder.hintImageView.setImageResource(R.drawable.take_meal_hot);
                        holder.hintImageView.setVisibility(View.VISIBLE);

                        if ("https://userserver.example/v1/".contains(".net")) {

                            holder.hintTextView.setText(bean.getDevice_shortname() + "-" + bean.getDevicebox_nameshow() + " " + bean.getDeviceboxstatus_nameshow() + " " + CommonUtils.getTimeStr(TurnsUtils.getLong(bean.getCook_length_show(), 0)));
                        } else {
                            holder.hintTextView.setText(bean.getDevice_shortname() + "-" + bean.getDevicebox_nameshow() + " " + bean.getDeviceboxstatus_nameshow());
                        }
                        break;
                    case 6://烹饪中
                        holder.btnTextView.setTextColor(ColorUtils.getColor(R.color.white));
                        holder.btnTextView.setText("");
                        holder.hintImageView.setImageResource(R.drawable.take_meal_hot);
                        holder.hintImageView.setVisibility(View.VISIBLE);
                        // done_at is in seconds, so the current time is converted from
                        // milliseconds. For example, with now at 1000 and done_at at 1090 the
                        // difference is 90, so the remaining time from cook_length_show is shown.
                        // A done_at of 0 shows 即将烹饪 (about to cook), and a done_at that has passed
                        // shows 烹饪完成 (cooking done).
                        long currTime = TimeUtils.getNowMills() / 1000;
                        //当前时间在预计完成时间之后
                        if (bean.getDone_at() - currTime <= 0) {
                            if (bean.getDone_at() == 0) {
                                holder.hintTextView.setText(bean.getDevice_shortname() + "-" + bean.getDevicebox_nameshow() + " " + bean.getDeviceboxstatus_nameshow() + " 即将烹饪");
                            } else {//显示 烹饪完成
                                holder.hintTextView.setText(bean.getDevice_shortname() + "-" + bean.getDevicebox_nameshow() + " " + bean.getDeviceboxstatus_nameshow() + " 烹饪完成");
                            }
                        } else {
                            holder.hintTextView.setText(bean.getDevice_shortname() + "-" + bean.getDevicebox_nameshow() + " " + bean.getDeviceboxstatus_nameshow() + " " + CommonUtils.getTimeStr(TurnsUtils.getLong(bean.getCook_length_show(), 0))); //预计剩余时间
                        }
                        break;
                    // Any other status offers the cook button (烹 饪) and keeps the main hint color
                    // set before the inner switch.
                    default:
                        holder.btnTextView.setTextColor(ColorUtils.getColor(R.color.white));
                        holder.btnTextView.setText("烹 饪");
                        holder.hintImageView.setVisibility(View.GONE);
                        holder.hintTextView.setText(bean.getDevice_shortname() + "-" + bean.getDevicebox_nameshow() + " " + bean.getDeviceboxstatus_nameshow());
                        break;
                }
                break;
            case 2:
                holder.btnTextView.setTextColor(ColorUtils.getColor(R.color.white));
                holder.hintTextView.setTextColor(ColorUtils.getColor(R.color.main_hint_color));
                holder.btnTextView.setText("烹 饪");
                holder.hintTextView.setText("待烹饪");
                holder.hintImageView.setVisibility(View.GONE);
                holder.detailTextView.setText("");
                break;
            // Category 3 shows the station name as the hint and the introduction as the detail; no
            // other category fills the detail line.
            case 3:
                holder.btnTextView.setTextColor(ColorUtils.getColor(R.color.white));
                holder.hintTextView.setTextColor(ColorUtils.getColor(R.color.main_hint_color));
                holder.btnTextView.setText("领 餐");
                holder.hintTextView.setText(bean.getStation_shortname());
                holder.hintImageView.setVisibility(View.GONE);
                holder.detailTextView.setText(bean.getIntroduction());
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload skips the update entirely. notifyItemChanged from mHandler sends no
        // payload, so every tick does a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private Timer mTimer;

    private MyTask mTask;

    class MyTask extends TimerTask {
        @Override
        public void run() {

            // Holding the lock on mList stops setNewData from clearing or refilling the list
            // during a pass.
            synchronized (mList) {
                if (mList.isEmpty()) {
                    return;
                }
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                    CookListBean bean = mList.get(i);
                    // cook_length_show is a numeric string, parsed with default 0 and lowered by
                    // one per tick. For example, "3" becomes "2" and row i is refreshed, while "1"
                    // would become 0, which is not stored, so the field stays "1" and that row is
                    // no longer refreshed.
                    long times = TurnsUtils.getLong(bean.getCook_length_show(), 0);
                    times--;

                    if (times > 0) {
                        bean.setCook_length_show(times + "");
                        // Views may be touched only on the main thread, so the index is handed to
                        // mHandler rather than notified from the Timer thread.
                        Message msg = mHandler.obtainMessage(1);
                        msg.arg1 = i;
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }
    }

    /**
     * 处理操作ui
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is the row index set by MyTask, and what 1 is the only message that is
                    // handled.
                    notifyItemChanged(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancelling the Timer also stops its scheduled task. Messages already posted to mHandler are
     * still delivered.
     */
    public void destroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }


    class Holder extends RecyclerView.ViewHolder {
        TextView nameTextView, hintTextView, btnTextView, detailTextView;
        LinearLayout bgLinearLayout;
        ImageView hintImageView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            nameTextView = PBViewHelper.getViewByID(itemView, R.id.tv_item_cook_list_name);
            hintTextView = PBViewHelper.getViewByID(itemView, R.id.tv_item_cook_list_hint);
            hintImageView = PBViewHelper.getViewByID(itemView, R.id.img_item_cook_list_hint);
            btnTextView = PBViewHelper.getViewByID(itemView, R.id.tv_item_cook_list_btn);
            bgLinearLayout = PBViewHelper.getViewByID(itemView, R.id.ll_item_cook_list_bg);
            detailTextView = PBViewHelper.getViewByID(itemView, R.id.tv_item_cook_list_detail);
        }
    }

    public interface OnItemClick {
        void onItemClick(int position, View view);
    }

    public void setOnremoveListnner(CookListAdapter.OnremoveListnner onremoveListnner) {
        this.onremoveListnner = onremoveListnner;
    }

    public interface OnremoveListnner {
        void ondelect(int position);
    }
}
