/*
 * Looks up the nine views of a list row by id and stores them in the holder's public fields, then
 * nulls the same fields on unbind. Each lookup is required, so the row layout must contain every
 * id with a view of the stated class, or the constructor throws with the field named in the
 * message. A binding serves one unbind only.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public final class MyFileAdaper$FileViewHolder_ViewBinding implements Unbinder {
  private MyFileAdaper.FileViewHolder target;

  @UiThread
  public MyFileAdaper$FileViewHolder_ViewBinding(MyFileAdaper.FileViewHolder target, View source) {
    this.target = target;

    target.mPlaying = Utils.findRequiredViewAsType(source, R.id.iv_playing, "field 'mPlaying'", ImageView.class);
    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'mFileSize'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mUpperText = Utils.findRequiredViewAsType(source, R.id.tv_upper_name, "field 'mUpperText'", TextView.class);
    // cb_file is bound as an ImageView, so the layout view at that id must be an ImageView or a
    // subclass for the type check to pass.
    target.mSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'mSelectedButton'", ImageView.class);
    target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'mGoImage'", ImageView.class);
    target.storageProgress = Utils.findRequiredViewAsType(source, R.id.storage_progress, "field 'storageProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MyFileAdaper.FileViewHolder target = this.target;
    // target is cleared before the fields, so this instance cannot be unbound twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaying = null;
    target.mFileIcon = null;
    target.mFileName = null;
    target.mFileSize = null;
    target.mFileDate = null;
    target.mUpperText = null;
    target.mSelectedButton = null;
    target.mGoImage = null;
    target.storageProgress = null;
  }
}
