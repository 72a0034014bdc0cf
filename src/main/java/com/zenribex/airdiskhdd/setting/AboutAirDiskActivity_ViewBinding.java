/*
 * Binds the about screen's views using Butter Knife. The two-argument constructor looks up each
 * required view under source, stores it on the activity's fields, and wraps target.onClick in a
 * DebouncingOnClickListener for the five clickable views. Each clickable view is also kept in a
 * private field of its own, which unbind uses to detach its listener. Bind before the activity
 * reads any of these fields, and call unbind at most once. After unbind, both the activity's
 * fields and this object's view references are null.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

/**
 * Binds AboutAirDiskActivity's views and routes clicks on the back layout, the three link rows and
 * the copy button to onClick.
 */
public class AboutAirDiskActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, and that null is how a second
   * unbind is detected.
   */
  private AboutAirDiskActivity target;

  /**
   * These views are kept only so unbind can reach them to clear their click listeners.
   */
  private View layoutBackView;

  private View rtlyAboutAirdiskTwitterView;

  private View rtlyAboutAirdiskFaceBookView;

  private View rtlyAboutAirdiskWebsiteView;

  private View btnCopyView;

  @UiThread
  public AboutAirDiskActivity_ViewBinding(AboutAirDiskActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must be set
    // before this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutAirDiskActivity_ViewBinding(final AboutAirDiskActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting the description string, when the id
    // is absent. castView then checks the class, so a layout_back that is not a FrameLayout also
    // fails here.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    layoutBackView = view;
    // DebouncingOnClickListener ignores clicks until a re-enable posted to the main thread has
    // run, so a quick double tap is not handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Plain fields are found and type-checked in one call; they get no listener, so no private
    // copy is needed.
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.iv_banner = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'iv_banner'", ImageView.class);
    // The three link rows follow the back-layout pattern. All of them share the one
    // target.onClick, which receives the clicked view as p0.
    view = Utils.findRequiredView(source, R.id.rtly_about_airdisk_twitter, "field 'rtly_about_airdisk_twitter' and method 'onClick'");
    target.rtly_about_airdisk_twitter = Utils.castView(view, R.id.rtly_about_airdisk_twitter, "field 'rtly_about_airdisk_twitter'", RelativeLayout.class);
    rtlyAboutAirdiskTwitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rtly_about_airdisk_faceBook, "field 'rtly_about_airdisk_faceBook' and method 'onClick'");
    target.rtly_about_airdisk_faceBook = Utils.castView(view, R.id.rtly_about_airdisk_faceBook, "field 'rtly_about_airdisk_faceBook'", RelativeLayout.class);
    rtlyAboutAirdiskFaceBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rtly_about_airdisk_website, "field 'rtly_about_airdisk_website' and method 'onClick'");
    target.rtly_about_airdisk_website = Utils.castView(view, R.id.rtly_about_airdisk_website, "field 'rtly_about_airdisk_website'", RelativeLayout.class);
    rtlyAboutAirdiskWebsiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The copy button is found only for its click; no field holds it.
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onClick'");
    btnCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutAirDiskActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the guard above turns a repeated call into an
    // IllegalStateException rather than a NullPointerException on the already-nulled view fields.
    this.target = null;

    // After this, the activity's fields read as null, so activity code must not use them once
    // unbind has run.
    target.layout_back = null;
    target.titlebar_left = null;
    target.titlebar_title = null;
    target.iv_banner = null;
    target.rtly_about_airdisk_twitter = null;
    target.rtly_about_airdisk_faceBook = null;
    target.rtly_about_airdisk_website = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    rtlyAboutAirdiskTwitterView.setOnClickListener(null);
    rtlyAboutAirdiskTwitterView = null;
    rtlyAboutAirdiskFaceBookView.setOnClickListener(null);
    rtlyAboutAirdiskFaceBookView = null;
    rtlyAboutAirdiskWebsiteView.setOnClickListener(null);
    rtlyAboutAirdiskWebsiteView = null;
    btnCopyView.setOnClickListener(null);
    btnCopyView = null;
  }
}
