/*
 * Connects one FileOperationService run to the screen. start shows a ProgressDialog and passes
 * this object to the service as its listener. The service's callbacks are posted to the main
 * looper before they touch any view. Cancel sets a flag that onProgressChanged hands back and also
 * calls FileOperationService.cancel. onSameFile blocks the calling thread until the user answers a
 * dialog. onFinished closes the dialog, shows at most one toast and then calls OnDone.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.model.DMFile;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows one FileOperationService operation on screen: a progress dialog whose Cancel interrupts
 * it, the prompt for a name already at the target (skip, overwrite or keep both, for this file or
 * all), the errors the tasks tell of, and at the end a toast; then hands the result on.
 */
public class FileOperationProgress implements FileOperationService.IProgressListener {

    /**
     * Runs on the main thread once onFinished arrives with a result; success is false both after
     * Cancel and after a failure.
     */
    public interface OnDone {
        void onDone(boolean success, FileOperationService.OperationResult result);
    }

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ProgressDialog dialog;
    private final int doneText;
    private final OnDone onDone;
    /**
     * volatile, so a write on the main thread is seen by whichever thread calls onProgressChanged.
     */
    private volatile boolean cancelled;
    /**
     * Set when an error toast has already been shown for a task, so the final failure toast is not
     * shown a second time.
     */
    private volatile boolean errorShown;

    public FileOperationProgress(Activity activity, int titleText, int doneText, OnDone onDone) {
        this.activity = activity;
        this.doneText = doneText;
        this.onDone = onDone;
        dialog = new ProgressDialog.Builder(activity).setTitler(activity.getString(titleText)).build();
        dialog.setLeftBtn(activity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                cancelled = true;
                // Besides this direct cancel, the flag is also reported back on the next progress
                // callback.
                FileOperationService.cancel();
            }
        });
    }

    /** Runs op on FileOperationService with this as its listener. */
    public void start(FileOperationService.Operation op) {
        dialog.show();
        // A false return means the operation did not start, so the dialog closes and a generic
        // failure toast appears.
        if (!FileOperationService.doOperation(op, this)) {
            dialog.dismiss();
            Toast.makeText(activity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public boolean onProgressChanged(final String name, final double percent, int total, int remaining, long sizeLeft, String timeLeft, String speed) {
        main.post(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(name);
                // percent is truncated to a whole number: 42.9 shows as 42.
                dialog.setProgress((int) percent);
            }
        });
        // Each progress step reports the cancel flag back to the caller.
        return cancelled;
    }

    @Override
    public void onFinished(final int errorCode, final FileOperationService.OperationResult result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A null result is an error report for a single task, not the end: the dialog
                // stays open, the specific toast shows, and errorShown suppresses the generic
                // toast later.
                if (result == null) {
                    errorShown = true;
                    Toast.makeText(activity, errorText(errorCode), Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                // Either success code counts as success; every other code is a failure.
                boolean success = errorCode == FileOperationHelper.ERROR_SUCESS || errorCode == FileOperationHelper.RET_AFTER_SUCCESS;
                if (success) {
                    Toast.makeText(activity, doneText, Toast.LENGTH_SHORT).show();
                } else if (!errorShown && !cancelled) {
                    Toast.makeText(activity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                }
                if (onDone != null) onDone.onDone(success, result);
            }
        });
    }

    /**
     * Maps the three known error codes to their messages; any other code gets the generic failure
     * text.
     */
    private static int errorText(int errorCode) {
        switch (errorCode) {
            case FileOperationHelper.ERROR_UDISK_NOT_ENOUGH_SPACE:
                return R.string.files_disk_full;
            case FileOperationHelper.ERROR_PHONE_NOT_ENOUGH_SPACE:
                return R.string.files_phone_full;
            case FileOperationHelper.ERROR_RENAME_NAME_EXIST:
                return R.string.files_name_exists;
            default:
                return R.string.DM_SetUI_Failed_Operation;
        }
    }

    @Override
    public void onFileFinished(DMFile file) {
    }

    /** Asks on screen and waits for the answer; an interrupt (Cancel) skips. */
    @Override
    public int onSameFile(final String name, int i) {
        // Skip is the default, so an interrupted wait returns OP_SKIP.
        final AtomicInteger answer = new AtomicInteger(FileOperationHelper.OP_SKIP);
        final CountDownLatch answered = new CountDownLatch(1);
        main.post(new Runnable() {
            @Override
            public void run() {
                final CheckBox all = new CheckBox(activity);
                all.setText(R.string.files_same_name_all);
                DialogInterface.OnClickListener pick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Positive overwrites, neutral keeps both by renaming, and negative skips.
                        int op = which == DialogInterface.BUTTON_POSITIVE ? FileOperationHelper.OP_OVERWRITE
                                : which == DialogInterface.BUTTON_NEUTRAL ? FileOperationHelper.OP_RENAME
                                : FileOperationHelper.OP_SKIP;
                        // Ticking the box negates the choice to carry "for all": overwrite with
                        // the box ticked returns -OP_OVERWRITE.
                        answer.set(all.isChecked() ? -op : op);
                        answered.countDown();
                    }
                };
                // The dialog is not cancelable, because a dismissal without a button would never
                // count the latch down and the caller would wait forever.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.files_same_name_title)
                        .setMessage(activity.getString(R.string.files_same_name_message, name))
                        .setView(all)
                        .setCancelable(false)
                        .setNegativeButton(R.string.files_same_name_skip, pick)
                        .setNeutralButton(R.string.files_same_name_rename, pick)
                        .setPositiveButton(R.string.files_same_name_overwrite, pick)
                        .show();
            }
        });
        try {
            // Blocks until a button counts the latch down. The dialog itself is shown on the main
            // thread, so this method must not be called on the main thread.
            answered.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
        return answer.get();
    }

    @Override
    public void onFileSystemUnSopport(final String name) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Only tells the user; nothing goes back to the service from here.
                Toast.makeText(activity, activity.getString(R.string.files_fs_unsupported, name), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
