/*
 * Butter Knife view binding for AllFilesPagerFragment. The constructor finds three views in source
 * by id and stores them in the fragment's fields; a missing view or one of the wrong type fails
 * the lookup. unbind nulls those fields and drops the target, so it can run once per binding.
 */
package com.zenribex.airdiskhdd.tv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.airdiskhdd.view.FolderSelector;

public class AllFilesPagerFragment_ViewBinding implements Unbinder {
  private AllFilesPagerFragment target;

  @UiThread
  public AllFilesPagerFragment_ViewBinding(AllFilesPagerFragment target, View source) {
    this.target = target;

    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.mFileListView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'mFileListView'", FileManagerDirView.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllFilesPagerFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_loading = null;
    target.mFileListView = null;
    target.mPathView = null;
  }
}
