// Stands in for XRefreshView's BaseRecyclerAdapter (com.andview.refreshview): a RecyclerView adapter whose
// subclasses work through the getAdapterItem* and isItem methods.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always passes isItem true: this stub has no header or load-more footer rows, which
        // XRefreshView's adapter adds and hands over with isItem false.
        return onCreateViewHolder(parent, viewType, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((VH) holder, position, true);
    }

    @Override
    public int getItemViewType(int position) {
        return getAdapterItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }
}
