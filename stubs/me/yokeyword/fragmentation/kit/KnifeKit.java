// Stands in for the in-house ButterKnife helper kept in Fragmentation's package (not the published library).
package me.yokeyword.fragmentation.kit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class KnifeKit {

    public static Unbinder bind(Object target, View source) {
        return ButterKnife.bind(target, source);
    }
}
