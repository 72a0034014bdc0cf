/*
 * Looks up each view of a search-result row by its resource id and stores it in the matching field
 * of a FileSearchAdapter.ViewHolder, and sets those fields back to null on unbind. All lookups
 * happen in the constructor. unbind works only once, because it drops the held target and throws
 * if called again.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public final class FileSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileSearchAdapter.ViewHolder target;

  @UiThread
  public FileSearchAdapter$ViewHolder_ViewBinding(FileSearchAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not of the
    // given class; the quoted string names the field in that error.
    target.mPlaying = Utils.findRequiredViewAsType(source, R.id.iv_playing, "field 'mPlaying'", ImageView.class);
    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFilePath = Utils.findRequiredViewAsType(source, R.id.tv_file_path, "field 'mFilePath'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'mGoImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileSearchAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran. Clearing this.target before the fields makes any
    // later call fail here instead of touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaying = null;
    target.mFileIcon = null;
    target.mFileName = null;
    target.mFilePath = null;
    target.mFileDate = null;
    target.mGoImage = null;
  }
}
