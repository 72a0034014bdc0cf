package com.zenribex.airdiskhdd;

/**
 * Presenter base for views that are not SupportActivity/SupportFragment (e.g. a custom View): the
 * view attaches itself, the presenter reaches it through getV(), and stop() lets go of it.
 */
public class BasePresenter<V> {
    private V v;

    public void attachV(V view) {
        this.v = view;
    }

    public V getV() {
        return v;
    }

    public void stop() {
        v = null;
    }
}
