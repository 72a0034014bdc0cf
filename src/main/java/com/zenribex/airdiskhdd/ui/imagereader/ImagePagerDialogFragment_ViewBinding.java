/*
 * Attaches the views of an image-viewer layout to the fields of an ImagePagerDialogFragment, and
 * later detaches them. The constructor finds each view by resource id in the given root view and
 * stores it in the matching fragment field. unbind sets those same fields back to null, so the
 * fragment no longer holds the view tree. The constructor runs first, and each instance can be
 * unbound only once.
 */
package com.zenribex.airdiskhdd.ui.imagereader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class ImagePagerDialogFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind runs; a null value means the bindings are already cleared.
     */
    private ImagePagerDialogFragment target;

    /**
     * Every lookup is a required one, so the source layout must contain all sixteen ids. A missing
     * id makes the lookup throw, and the quoted field description names the field in the error.
     */
    @UiThread
    public ImagePagerDialogFragment_ViewBinding(ImagePagerDialogFragment target, View source) {
        this.target = target;

        target.llTurnRight = Utils.findRequiredViewAsType(source, R.id.ll_turn_right, "field 'llTurnRight'", LinearLayout.class);
        target.llTurnLeft = Utils.findRequiredViewAsType(source, R.id.ll_turn_left, "field 'llTurnLeft'", LinearLayout.class);
        target.llAutoPlay = Utils.findRequiredViewAsType(source, R.id.ll_auto_play, "field 'llAutoPlay'", LinearLayout.class);
        target.ivTurnRight = Utils.findRequiredViewAsType(source, R.id.iv_turn_right, "field 'ivTurnRight'", ImageView.class);
        target.tvTurnRight = Utils.findRequiredViewAsType(source, R.id.tv_turn_right, "field 'tvTurnRight'", TextView.class);
        target.ivTurnLeft = Utils.findRequiredViewAsType(source, R.id.iv_turn_left, "field 'ivTurnLeft'", ImageView.class);
        target.tvTurnLeft = Utils.findRequiredViewAsType(source, R.id.tv_turn_left, "field 'tvTurnLeft'", TextView.class);
        target.ivAutoPlay = Utils.findRequiredViewAsType(source, R.id.iv_auto_play, "field 'ivAutoPlay'", ImageView.class);
        target.tvAutoPlay = Utils.findRequiredViewAsType(source, R.id.tv_auto_play, "field 'tvAutoPlay'", TextView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.tvImageCount = Utils.findRequiredViewAsType(source, R.id.tvImageCount, "field 'tvImageCount'", TextView.class);
        target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
        // These four are stored as plain View with no cast. The field titlebar_parent takes the
        // view with id rlImageInfoBar, so the field name and the id differ.
        target.titlebar_parent = Utils.findRequiredView(source, R.id.rlImageInfoBar, "field 'titlebar_parent'");
        target.image_selector_left = Utils.findRequiredView(source, R.id.image_selector_left, "field 'image_selector_left'");
        target.image_selector_right = Utils.findRequiredView(source, R.id.image_selector_right, "field 'image_selector_right'");
        target.llyt_image_bottom_bar = Utils.findRequiredView(source, R.id.llyt_image_bottom_bar, "field 'llyt_image_bottom_bar'");
    }

    /**
     * CallSuper means a subclass that overrides unbind must call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        ImagePagerDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored reference is cleared first, so a second call fails at the null check above.
        this.target = null;

        // Nulls exactly the sixteen fields the constructor assigned; a field added there needs a
        // matching line here.
        target.llTurnRight = null;
        target.llTurnLeft = null;
        target.llAutoPlay = null;
        target.ivTurnRight = null;
        target.tvTurnRight = null;
        target.ivTurnLeft = null;
        target.tvTurnLeft = null;
        target.ivAutoPlay = null;
        target.tvAutoPlay = null;
        target.ivBack = null;
        target.tvImageCount = null;
        target.tvImageName = null;
        target.titlebar_parent = null;
        target.image_selector_left = null;
        target.image_selector_right = null;
        target.llyt_image_bottom_bar = null;
    }
}
