package com.zenribex.airdiskhdd.filemanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Service that MainActivity starts while the phone program runs and stops when it exits. While
 * it runs, FileOperationHelper's operations run one at a time on its worker thread, which cancel
 * interrupts (the helper's tasks stop on an interrupt); on stop the running one is interrupted,
 * the helper stopped and the selection dropped. It also holds the selection handed from one
 * screen to the next, and the result and progress types of FileOperationHelper's operations.
 */
public class FileOperationService extends Service {

    private static ExecutorService worker;
    private static Future<?> running;

    /** One FileOperationHelper operation, run on the worker thread. */
    public interface Operation {
        OperationResult run(FileOperationHelper helper);
    }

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

        /**
         * With a result: the operation ended (code as the helper's method returned it). With
         * null: a task met an error it tells of on its own (e.g. ERROR_UDISK_NOT_ENOUGH_SPACE,
         * ERROR_RENAME_NAME_EXIST); the end follows.
         */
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

    /**
     * Runs op after any earlier one, with listener as the helper's progress listener; its result
     * goes to listener.onFinished(code, result). False when the service is not running.
     */
    public static synchronized boolean doOperation(final Operation op, final IProgressListener listener) {
        if (worker == null) return false;
        running = worker.submit(new Runnable() {
            @Override
            public void run() {
                FileOperationHelper helper = FileOperationHelper.getInstance();
                helper.setProgressListener(listener);
                OperationResult result;
                try {
                    result = op.run(helper);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    result = new OperationResult(FileOperationHelper.ERROR_FAIL, null, null, null);
                }
                listener.onFinished(result.code, result);
            }
        });
        return true;
    }

    /** Interrupts the operation that is running. */
    public static synchronized void cancel() {
        if (running != null) running.cancel(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (FileOperationService.class) {
            worker = Executors.newSingleThreadExecutor();
        }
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
        synchronized (FileOperationService.class) {
            worker.shutdownNow();
            worker = null;
            running = null;
        }
        FileOperationHelper.getInstance().stop();
        selectedList = null;
        super.onDestroy();
    }
}
