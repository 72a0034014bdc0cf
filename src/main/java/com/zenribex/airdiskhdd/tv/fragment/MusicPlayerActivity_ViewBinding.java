/*
 * Butter Knife view binding for MusicPlayerActivity that looks up twelve required views and stores
 * them in the activity's fields. Four image buttons (previous, play, next, back) get a debounced
 * click listener that forwards to the activity's single onClick. unbind() nulls those fields and
 * detaches the listeners, and may run only once per binding.
 */
package com.zenribex.airdiskhdd.tv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class MusicPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind(); null afterwards, which is how a repeated unbind is
   * detected.
   */
  private MusicPlayerActivity target;

  /**
   * The clickable views are kept here, apart from the typed activity fields, so unbind() can
   * remove their listeners after the activity fields are cleared.
   */
  private View iv_music_player_pre_view;
  private View iv_music_player_play_view;
  private View iv_music_player_next_view;
  private View iv_music_player_back_view;

  @UiThread
  public MusicPlayerActivity_ViewBinding(MusicPlayerActivity target) {
    // With no explicit root, the window's decor view is searched, so every id must exist somewhere
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicPlayerActivity_ViewBinding(final MusicPlayerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: Butter Knife throws if the id is missing or the view is not a
    // TextView, so a layout without one of these ids fails at bind time rather than later.
    target.tv_music_statu = Utils.findRequiredViewAsType(source, R.id.tv_music_statu, "field 'tv_music_statu'", TextView.class);
    target.tv_music_player_song_name = Utils.findRequiredViewAsType(source, R.id.tv_music_player_song_name, "field 'tv_music_player_song_name'", TextView.class);
    target.tv_music_palyer_singer_name = Utils.findRequiredViewAsType(source, R.id.tv_music_palyer_singer_name, "field 'tv_music_palyer_singer_name'", TextView.class);
    target.tv_music_player_start_time = Utils.findRequiredViewAsType(source, R.id.tv_music_player_start_time, "field 'tv_music_player_start_time'", TextView.class);
    target.tv_music_player_end_time = Utils.findRequiredViewAsType(source, R.id.tv_music_player_end_time, "field 'tv_music_player_end_time'", TextView.class);
    target.sb_music_player_prg = Utils.findRequiredViewAsType(source, R.id.sb_music_player_prg, "field 'sb_music_player_prg'", SeekBar.class);
    // The view is fetched once as a plain View and then cast, because the same instance is needed
    // both for the typed field and for attaching the listener; the description names both uses for
    // the error message.
    view = Utils.findRequiredView(source, R.id.iv_music_player_pre, "field 'iv_music_player_pre' and method 'onClick'");
    target.iv_music_player_pre = Utils.castView(view, R.id.iv_music_player_pre, "field 'iv_music_player_pre'", ImageView.class);
    iv_music_player_pre_view = view;
    // Butter Knife's debouncing listener ignores further clicks on any debounced view until its
    // re-enable step runs on the main thread, so a quick double press fires only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four buttons call the same onClick, so the activity must tell them apart by the
        // clicked view.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music_player_play, "field 'iv_music_player_play' and method 'onClick'");
    target.iv_music_player_play = Utils.castView(view, R.id.iv_music_player_play, "field 'iv_music_player_play'", ImageView.class);
    iv_music_player_play_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music_player_next, "field 'iv_music_player_next' and method 'onClick'");
    target.iv_music_player_next = Utils.castView(view, R.id.iv_music_player_next, "field 'iv_music_player_next'", ImageView.class);
    iv_music_player_next_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The header image and play-mode icon are bound with no listener, so clicks on them reach no
    // handler in this binding.
    target.iv_music_player_header_image = Utils.findRequiredViewAsType(source, R.id.iv_music_player_header_image, "field 'iv_music_player_header_image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_music_player_back, "field 'iv_music_player_back' and method 'onClick'");
    target.iv_music_player_back = Utils.castView(view, R.id.iv_music_player_back, "field 'iv_music_player_back'", ImageView.class);
    iv_music_player_back_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_music_player_playmode = Utils.findRequiredViewAsType(source, R.id.iv_music_player_playmode, "field 'iv_music_player_playmode'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicPlayerActivity target = this.target;
    // A second unbind() fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbinding.
    target.tv_music_statu = null;
    target.tv_music_player_song_name = null;
    target.tv_music_palyer_singer_name = null;
    target.tv_music_player_start_time = null;
    target.tv_music_player_end_time = null;
    target.sb_music_player_prg = null;
    target.iv_music_player_pre = null;
    target.iv_music_player_play = null;
    target.iv_music_player_next = null;
    target.iv_music_player_header_image = null;
    target.iv_music_player_back = null;
    target.iv_music_player_playmode = null;

    // The anonymous listeners capture the activity, so they are removed to drop those
    // view-to-activity references.
    iv_music_player_pre_view.setOnClickListener(null);
    iv_music_player_pre_view = null;
    iv_music_player_play_view.setOnClickListener(null);
    iv_music_player_play_view = null;
    iv_music_player_next_view.setOnClickListener(null);
    iv_music_player_next_view = null;
    iv_music_player_back_view.setOnClickListener(null);
    iv_music_player_back_view = null;
  }
}
