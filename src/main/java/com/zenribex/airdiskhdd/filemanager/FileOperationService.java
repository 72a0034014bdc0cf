package com.zenribex.airdiskhdd.filemanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * Service that MainActivity starts while the phone program runs and stops when it exits; on
 * stop it stops FileOperationHelper and drops the selection. It also holds the selection handed
 * from one screen to the next, and the result and progress types of FileOperationHelper's
 * operations.
 */
public class FileOperationService extends Service {

    /**
     * Files picked on one screen for an operation chosen on the next one (e.g. copy target).
     */
    public static List<DMFile> selectedList;

    /**
     * Outcome of one FileOperationHelper operation: the result code, the folder it worked in
     * (may be null), and the files left undone and done.
     */
    public static class OperationResult {
        public int code;
        public String path;
        public List<DMFile> unfinishedList;
        public List<DMFile> finishedList;

        public OperationResult(int code, String path, List<DMFile> unfinishedList, List<DMFile> finishedList) {
            this.code = code;
            this.path = path;
            this.unfinishedList = unfinishedList;
            this.finishedList = finishedList;
        }
    }

    /**
     * Progress of a running operation, called on the operation's thread.
     */
    public interface IProgressListener {
        /**
         * sizeLeft is -1 (and timeLeft, speed null) when not known.
         *
         * @return true to stop the operation
         */
        boolean onProgressChanged(String name, double percent, int total, int remaining, long sizeLeft, String timeLeft, String speed);

        void onFinished(int errorCode, OperationResult result);

        void onFileFinished(DMFile file);

        /**
         * A file of that name is already at the target. Answer FileOperationHelper.OP_SKIP,
         * OP_OVERWRITE or OP_RENAME; the negative value applies the answer to every later clash.
         */
        int onSameFile(String name, int i);

        /**
         * The target's file system cannot hold the file (e.g. over 4 GB on FAT).
         */
        void onFileSystemUnSopport(String name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        FileOperationHelper.getInstance().stop();
        selectedList = null;
        super.onDestroy();
    }
}
