// Stands in for the in-house MVP base kept in Fragmentation's package (not the published library):
// the presenter that holds its view.
package me.yokeyword.fragmentation.mvp;

public class SPresent<V> {
    private V v;

    public void attachV(V view) {
        v = view;
    }

    public V getV() {
        return v;
    }
}
