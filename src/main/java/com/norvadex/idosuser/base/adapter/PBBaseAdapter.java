/*
 * Base for list adapters that read straight from a list the caller owns. A null list counts as
 * empty, and each row's id is its position.
 */
package com.norvadex.idosuser.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Keeps the very list it is given, so callers change that list and only call
 * notifyDataSetChanged.
 */
public abstract class PBBaseAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> list;

    public PBBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null check, but the list view only asks for positions below
        // getCount, which is zero for a null list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
