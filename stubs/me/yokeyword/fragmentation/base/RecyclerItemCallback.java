// Stands in for the in-house list click callback kept in Fragmentation's package (not the published library).
package me.yokeyword.fragmentation.base;

public abstract class RecyclerItemCallback<T, F> {

    public void onItemClick(int position, T model, int tag, F holder) {
    }

    public void onItemLongClick(int position, T model, int tag, F holder) {
    }
}
