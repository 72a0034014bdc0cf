/*
 * Feeds a list of strings to a list widget, one simple_list_item_1 row per string; setData swaps
 * in a list and tells the widget to redraw.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of the "more" popup, one row each.
 */
public class PopupAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<String> data = new ArrayList<>();

    public PopupAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        // The caller's list is kept, not copied, so later edits to it show only after another
        // notifyDataSetChanged; a null list fails in getCount.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be cast back to TextView because every row comes from
        // simple_list_item_1, whose root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(data.get(position));
        return view;
    }
}
