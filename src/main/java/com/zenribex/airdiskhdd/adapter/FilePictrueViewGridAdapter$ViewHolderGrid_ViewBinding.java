/*
 * Fills the ten view fields of an album grid cell holder from the cell's root view, and nulls all
 * of them on unbind. These are four thumbnail images, a marker image, the cell frame, two layouts,
 * and the name and count texts. Each lookup fails at once if its id is absent or its view has
 * another type, so the grid item layout must hold every id listed. After unbind the holder has no
 * views, and unbind may be called only once.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.PicFolderFrameLayout;

public class FilePictrueViewGridAdapter$ViewHolderGrid_ViewBinding implements Unbinder {
  private FilePictrueViewGridAdapter.ViewHolderGrid target;

  @UiThread
  public FilePictrueViewGridAdapter$ViewHolderGrid_ViewBinding(FilePictrueViewGridAdapter.ViewHolderGrid target,
      View source) {
    this.target = target;

    target.grid_item_icon_0 = Utils.findRequiredViewAsType(source, R.id.fileexplorer_grid_item_icon_0, "field 'grid_item_icon_0'", ImageView.class);
    target.grid_item_icon_1 = Utils.findRequiredViewAsType(source, R.id.fileexplorer_grid_item_icon_1, "field 'grid_item_icon_1'", ImageView.class);
    target.grid_item_icon_2 = Utils.findRequiredViewAsType(source, R.id.fileexplorer_grid_item_icon_2, "field 'grid_item_icon_2'", ImageView.class);
    target.grid_item_icon_3 = Utils.findRequiredViewAsType(source, R.id.fileexplorer_grid_item_icon_3, "field 'grid_item_icon_3'", ImageView.class);
    target.grid_item_operatinobtn = Utils.findRequiredViewAsType(source, R.id.fileexplorer_grid_item_operatinobtn, "field 'grid_item_operatinobtn'", ImageView.class);
    // The cast requires this id to be the app's PicFolderFrameLayout, not a plain frame layout.
    target.flyt_grid_item = Utils.findRequiredViewAsType(source, R.id.flyt_grid_item, "field 'flyt_grid_item'", PicFolderFrameLayout.class);
    target.grid_item_llyt = Utils.findRequiredViewAsType(source, R.id.llyt_grid_item, "field 'grid_item_llyt'", LinearLayout.class);
    target.llyt_grid_sub_item = Utils.findRequiredViewAsType(source, R.id.llyt_grid_sub_item, "field 'llyt_grid_sub_item'", LinearLayout.class);
    target.grid_item_folder_name = Utils.findRequiredViewAsType(source, R.id.tv_grid_item_folder_name, "field 'grid_item_folder_name'", TextView.class);
    target.tv_grid_item_folder_count = Utils.findRequiredViewAsType(source, R.id.tv_grid_item_folder_count, "field 'tv_grid_item_folder_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilePictrueViewGridAdapter.ViewHolderGrid target = this.target;
    // this.target is cleared just below, so a repeated unbind throws here instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grid_item_icon_0 = null;
    target.grid_item_icon_1 = null;
    target.grid_item_icon_2 = null;
    target.grid_item_icon_3 = null;
    target.grid_item_operatinobtn = null;
    target.flyt_grid_item = null;
    target.grid_item_llyt = null;
    target.llyt_grid_sub_item = null;
    target.grid_item_folder_name = null;
    target.tv_grid_item_folder_count = null;
  }
}
