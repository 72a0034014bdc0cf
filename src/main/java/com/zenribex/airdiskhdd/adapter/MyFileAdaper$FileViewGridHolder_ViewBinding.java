/*
 * Fills the icon and name fields of a grid item holder from its item view by id, and nulls them
 * again on unbind.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public final class MyFileAdaper$FileViewGridHolder_ViewBinding implements Unbinder {
  private MyFileAdaper.FileViewGridHolder target;

  @UiThread
  public MyFileAdaper$FileViewGridHolder_ViewBinding(MyFileAdaper.FileViewGridHolder target,
      View source) {
    this.target = target;

    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
  }

  @Override
  public void unbind() {
    MyFileAdaper.FileViewGridHolder target = this.target;
    // A second unbind throws instead of passing silently, because target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFileIcon = null;
    target.mFileName = null;
  }
}
