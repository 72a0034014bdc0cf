/*
 * A full-width dialog anchored at the bottom of the screen, offering four upload sources and a
 * close button. Each button's click goes to onClick, which dismisses the dialog and then calls the
 * one listener method that matches the view id. The listener must be set before any click, because
 * onClick calls it without a null check.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenribex.airdiskhdd.tv.R;

/**
 * The upload choices (pictures, videos, music, a folder) at the bottom of the screen; a choice or
 * Close dismisses it and the listener hears which was picked.
 */
public class FileBrowseDialog extends Dialog implements View.OnClickListener {

    /**
     * The methods map in order to pictures, videos, music and folder; CloseOnClick covers the
     * close button.
     */
    public interface FileBrowseDialogOnClickListener {
        void FirstImageViewOnClick();

        void SecondImageViewOnClick();

        void ThirdImageViewOnClick();

        void FourthImageViewOnClick();

        void CloseOnClick();
    }

    private FileBrowseDialogOnClickListener mListener;

    public FileBrowseDialog(Context context) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_browse);
        getWindow().setGravity(Gravity.BOTTOM);
        // Set after the content is in place, so the window spans the full screen width instead of
        // the theme's default width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_browse_pictures).setOnClickListener(this);
        findViewById(R.id.tv_browse_videos).setOnClickListener(this);
        findViewById(R.id.tv_browse_music).setOnClickListener(this);
        findViewById(R.id.tv_browse_folder).setOnClickListener(this);
        findViewById(R.id.tv_browse_close).setOnClickListener(this);
    }

    public void setFileBrowseDialogOnClickListener(FileBrowseDialogOnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so a listener that opens another screen or dialog does so
        // with this one already closed.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_browse_pictures:
                mListener.FirstImageViewOnClick();
                break;
            case R.id.tv_browse_videos:
                mListener.SecondImageViewOnClick();
                break;
            case R.id.tv_browse_music:
                mListener.ThirdImageViewOnClick();
                break;
            case R.id.tv_browse_folder:
                mListener.FourthImageViewOnClick();
                break;
            // Of the registered views, only the close button reaches this branch.
            default:
                mListener.CloseOnClick();
        }
    }
}
