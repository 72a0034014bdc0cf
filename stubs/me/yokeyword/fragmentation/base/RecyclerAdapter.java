// Stands in for the in-house RecyclerView adapter base kept in Fragmentation's package (not the published
// library): holds the item list and the item-click callback.
package me.yokeyword.fragmentation.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<F> {

    protected Context context;
    public List<T> data = new ArrayList<>();
    protected RecyclerItemCallback<T, F> recItemClick;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void addData(int position, List<T> elements) {
        data.addAll(position, elements);
        notifyDataSetChanged();
    }

    public void removeElement(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setRecItemClick(RecyclerItemCallback<T, F> recItemClick) {
        this.recItemClick = recItemClick;
    }

    public RecyclerItemCallback<T, F> getRecItemClick() {
        return recItemClick;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
