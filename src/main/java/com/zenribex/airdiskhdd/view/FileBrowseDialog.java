package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The upload choices (pictures, videos, music, a folder); the listener hears which was picked.
 */
public class FileBrowseDialog extends Dialog {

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
    }

    public void setFileBrowseDialogOnClickListener(FileBrowseDialogOnClickListener listener) {
        mListener = listener;
    }
}
