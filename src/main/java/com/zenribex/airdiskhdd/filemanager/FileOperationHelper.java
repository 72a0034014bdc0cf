/*
 * Runs the app's file jobs on local storage and on a disk reached through DMSdk: opening files in
 * viewers and players, and deleting, downloading, uploading, copying, vault encrypting and
 * decrypting, creating folders and renaming. Each public batch method builds a private task, gives
 * it the static listener set by setProgressListener, calls its run() on the calling thread, and
 * packs the return code and file lists into an OperationResult. Tasks stop when the calling
 * thread's interrupt flag is set, and return -1 from SDK progress callbacks to abort a transfer.
 * On a name clash they ask the listener, and a negative answer is kept for the rest of the batch.
 * Entries with mLocation 1 become HTTP URLs on BaseValue.Host, and other entries are treated as
 * local files.
 */
package com.zenribex.airdiskhdd.filemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.filemanager.FileOperationService.OperationResult;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.FileHelper;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.HandlerUtil;
import com.zenribex.airdiskhdd.utils.HttpDownloadTool;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.airdiskhdd.utils.SDCardUtil;
import com.zenribex.airdiskhdd.utils.TimeTool;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMCopy;
import com.zenribex.dmsdk.model.DMDelete;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMDownload;
import com.zenribex.dmsdk.model.DMEncryptFileIsExit;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMMultiDelete;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.DMUpload;
import com.zenribex.dmsdk.model.DMVaultDecrypt;
import com.zenribex.dmsdk.model.DMVaultEncrypt;
import com.zenribex.dmsdk.model.Request;
import com.zenribex.dmsdk.util.DMFileTypeUtil;
import com.zenribex.txtviewer.ReadActivity;
import com.zenribex.txtviewer.db.BookList;
import com.zenribex.vlcplayer.VideoPlayerActivity;
import com.tutk.IOTC.P2PInitTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件管理操作帮助类
 */
public class FileOperationHelper {

    private static final String TAG = FileOperationHelper.class.getSimpleName();

    /**
     * Error codes sent to listeners. ERROR_SUCESS (0) is also what the delete tasks return when
     * every file went. The two not-enough-space codes go to onFinished when a task's space check
     * fails before any file is touched.
     */
    public static final int ERROR_SUCESS = 0;
    public static final int ERROR_UDISK_NOT_ENOUGH_SPACE = 1;
    public static final int ERROR_PHONE_NOT_ENOUGH_SPACE = 2;
    public static final int ERROR_NOT_CONNECTED = 3;
    public static final int ERROR_NOT_FOUND_STORAGE = 4;
    public static final int ERROR_RENAME_NAME_EXIST = 5;
    public static final int ERROR_CONTAIN_SPECIALSYMBOLS = 6;
    public static final int ERROR_FAIL = 7;
    public static final int ERROR_FILTER_FIELS = 13;
    /**
     * Results of the copy, upload, download, encrypt and decrypt tasks, for each file and for the
     * whole batch. The same int can also carry raw SDK codes such as 10000, 10223 or 13016, so
     * callers compare against both sets.
     */
    public static final int RET_AFTER_SKIP = 10;
    public static final int RET_AFTER_SUCCESS = 11;
    public static final int RET_AFTER_FAIL = 12;
    public static final int RET_AFTER_DISCONNECT = 14;

    public static final String MAP_KEY_SKIP = "SKIP";
    public static final String MAP_KEY_RET = "RET";
    public static List<String> musicList;
    /**
     * Written by openPicture just before the image pager is shown. It is static, so each call
     * replaces the list left by the previous caller.
     */
    public static ArrayList<DMFile> mGroupDatas;
    public static boolean musicPlayInSlide = false; /**歌曲是否如幻灯片*/
    public static int imgPostionInAll = -1;/**幻灯片position: 从选中的图片开始播放*/
    public static int currentImgPostionInAll = 0;/**当前播放幻灯片position*/

    /**
     * Same-name choices returned by the listener's onSameFile. A negative answer is the same
     * choice applied to every later clash in the batch: tasks store it in mOperationWhenSaveName
     * and use its negation, so -3 means rename this file and all later ones. Any other answer,
     * OP_OVERWRITE included, matches neither branch and the transfer writes to the existing
     * target.
     */
    public static final int OP_OVERWRITE = 2;
    public static final int OP_SKIP = 1;
    public static final int OP_RENAME = 3;

    /**
     * Callback used by doDownload and doDownload1.
     */
    public interface ProgressListener {
        /**
         * @param progress 百分比
         * @return 是否打断
         */
        public boolean onProgressChange(double progress);

        /**
         * Receives ERROR_SUCESS or ERROR_FAIL from doDownload, or 0 or -1 from doDownload1.
         * Neither method uses the returned int.
         */
        public int onFinished(int errorCode);
    }

    private HandlerUtil.StaticHandler mHandler;

    /**
     * Static, so setProgressListener on the singleton replaces it for every later batch. Each
     * batch method copies the current value into its task when it builds the task. RenameTask and
     * CreateDirTask read and write this field directly.
     */
    private static FileOperationService.IProgressListener mListener;

    private static FileOperationHelper mHelper = null;

    /**
     * Local existence probe for getFileName, used when a download has to pick a free local name.
     */
    public FileExistsTest mLocalFileTest = new FileExistsTest() {
        @Override
        public boolean test(String folder, String name) {
            File file = new File(folder, name);
            return file.exists();
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private FileOperationHelper() {

    }

    /**
     * Synchronized so that concurrent first calls create only one helper. The first call also
     * creates the handler and the download folder, and later calls return the same instance.
     */
    public static synchronized FileOperationHelper getInstance() {
        if (mHelper == null) {
            mHelper = new FileOperationHelper();
            mHelper.mHandler = new HandlerUtil.StaticHandler();
            initDownloadFolder();
        }

        return mHelper;
    }

    public void setProgressListener(FileOperationService.IProgressListener listener) {
        mListener = listener;
    }

    /**
     * Passes a null list, so a video opens alone in the player.
     */
    public boolean openFile(DMFile srcFile, Activity ctx) {
        return openFile(srcFile, ctx, null);
    }

    /**
     * Chooses how to open the file from its category. Returns false only for a book or other
     * non-video file that sits on the disk (mLocation 1), leaving that case to the caller.
     * Everything else returns true, including a name with no suffix, for which nothing is opened.
     * When a list is given for a video, the caller's list is changed in place.
     */
    public boolean openFile(DMFile srcFile, Activity ctx, List<DMFile> list) {
        DMFile file = srcFile;
        switch (file.getType()) {
            case E_VIDEO_CATEGORY:
                // Removes non-video entries from the caller's list in place. Stepping i back after
                // a removal keeps the next entry from being skipped.
                if (null != list) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getType() != DMFileCategoryType.E_VIDEO_CATEGORY) {
                            list.remove(i);
                            i--;
                        }
                    }
                    // index ends at the first entry whose mPath equals the source's. With no match
                    // it ends at the last index, and an empty list leaves -1. Example: [a video, b
                    // picture, c video] opened at c is filtered to [a, c], and index is 1.
                    int index = -1;
                    for (DMFile aList : list) {
                        index++;
                        if (srcFile.mPath.equals(aList.mPath))
                            break;
                    }
                    openVideo(ctx, list, index);
                } else {
                    // Arrays.asList gives a fixed-size, one-entry list, so the player starts at 0.
                    List<DMFile> categoryFileList = Arrays.asList(srcFile);
                    openVideo(ctx, categoryFileList, 0);
                }
                return true;
            case E_BOOK_CATEGORY:
                // Books on the disk are not opened here, and the caller gets false.
                if (srcFile.mLocation == 1) {
                    return false;
                } else {
                    openDoc(srcFile, ctx);
                }
                break;
            default:
                String suffix = FileUtil.getFileSuffix(file.mName);
                // With no suffix there is nothing to open, but the method still reports true.
                if (suffix == null) {
                    return true;
                }

                if (srcFile.mLocation == 1) {
                    return false;
                } else {
                    FileUtil.thirdPartOpen(srcFile, ctx);
                }
                break;
        }
        return true;
    }

    public void openVideo(Context mContext, List<DMFile> list, int curIndex) {
        if (AodPlayer.getInstance().getIsPlaying()){
            AodPlayer.getInstance().pause();
        }
        List<String> fileList = new ArrayList<>();
        for (DMFile file : list) {
            fileList.add(FileUtil.encodeUri(getFullPath(file)));
        }
        for(int i=0;i<fileList.size();i++){
            Log.i("aaaa","old:"+i+"::"+fileList.get(i));
        }
        MobclickAgent.onEvent(mContext,"Categories_Browse_Videos");
        VideoPlayerActivity.start(mContext, fileList, false, curIndex);
    }

    public void openUnsupportVideo(DMFile srcFile, Context mContext) {
        FileUtil.thirdPartOpen(srcFile, mContext);
    }

    /**
     * Uses 1 as the source flag.
     */
    public void openPicture(Context mContext, ArrayList<DMFile> list, int index) {
        openPicture(mContext, list, index, 1);
    }

    /**
     * mContext is cast to FragmentActivity, so any other Context throws ClassCastException. The
     * pager dialog is shown under the tag "ImagePager".
     */
    public void openPicture(Context mContext, ArrayList<DMFile> list, int index, int isFrom) {
        // The list and start position are handed over only through the static mGroupDatas and
        // imgPostionInAll. The fragment's arguments carry just the source flag.
        imgPostionInAll = index;
        mGroupDatas = list;
        Bundle bundle = new Bundle();
        bundle.putInt("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM", isFrom);
        ImagePagerDialogFragment.newInstance(bundle).show(((FragmentActivity) mContext).getSupportFragmentManager(), "ImagePager");
    }

    /**
     * Suffixes in FileHelper.allowTypeList open in the built-in reader through a BookList, whose
     * id is the DMFile's hashCode. Other suffixes go to FileUtil.thirdPartOpen and make the method
     * return false.
     */
    public boolean openDoc(DMFile file, Activity ctx) {
        boolean open = true;
        String fileType = FileHelper.getFileSuffix(file.getName());
        if (FileHelper.allowTypeList.contains(fileType)) {
            BookList book = new BookList();
            book.setBookname(file.getName());
            book.setBookpath(file.getPath());
            book.setId(file.hashCode());
            ReadActivity.openBook(book, ctx);
        } else {
            open = false;
            FileUtil.thirdPartOpen(file, ctx);
        }
        return open;
    }

    /**
     * Works from the application context, so each started activity needs FLAG_ACTIVITY_NEW_TASK.
     * An APK is sent straight to the package installer. Other files get a MIME type from their
     * category, and books also from the URI ending. A chooser is shown only when at least one
     * activity can handle the intent; otherwise a toast is shown.
     */
    public void openDefault(Uri uri, DMFileCategoryType type) {
        Context ctx = BrothersApplication.getInstance();
        if (type == DMFileCategoryType.E_SOFTWARE_CATEGORY ) {
            Intent intent_apk = new Intent(Intent.ACTION_VIEW, uri);
            intent_apk.setDataAndType(uri, "application/vnd.android.package-archive");
            intent_apk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent_apk);
            return ;
        }
        PackageManager packageManager = ctx.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);

        if (type == DMFileCategoryType.E_VIDEO_CATEGORY) {
            intent.setDataAndType(uri, "video/*");
        } else if (type == DMFileCategoryType.E_MUSIC_CATEGORY) {
            intent.setDataAndType(uri, "audio/*");
        } else if (type == DMFileCategoryType.E_BOOK_CATEGORY) {
            if (uri.toString().toLowerCase().endsWith("pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            } else if (uri.toString().toLowerCase().endsWith("doc") || uri.toString().toLowerCase().endsWith("docx")) {
                intent.setDataAndType(uri, "application/msword");
            } else if (uri.toString().toLowerCase().endsWith("xls") || uri.toString().toLowerCase().endsWith("xlsx")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (uri.toString().toLowerCase().endsWith("ppt")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else {
                intent.setDataAndType(uri, "text/*");
            }
        } else if (type == DMFileCategoryType.E_PICTURE_CATEGORY){
            intent.setDataAndType(uri, "image/*");
        }
        // An empty result means no app can take the intent, which leads to the toast instead of
        // the chooser.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            // 选择器
            Intent i = Intent.createChooser(intent, null);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else {
            Toast.makeText(BrothersApplication.getInstance(), "无相应软件，无法打开", Toast.LENGTH_SHORT).show();
        }
    }

    public String getFullPath(DMFile item) {
        if (item.mLocation == 1) {
            String udiskFilePath = "";
            if(BaseValue.Host.startsWith("127.0.0.1")){
                 udiskFilePath = "http://" + BaseValue.Host + ":" + P2PInitTask.TUTK_LISTEN_LOCAL_PORT + File.separator + item.mPath;
            }
            else {
                 udiskFilePath = "http://" + BaseValue.Host + ":" + "80" + File.separator + item.mPath;
            }
            return udiskFilePath;
        } else {
            return "file://" + item.mPath;
        }
    }

    /**
     * Returns fileName unchanged when the probe says it is free. Otherwise splits at the last dot
     * and tries name(1).ext, name(2).ext and so on until the probe reports a free name. Example:
     * with a.txt and a(1).txt taken, the result is a(2).txt, and "notes" becomes "notes(1)".
     * ".cfg" splits into an empty name and "cfg", giving "(1).cfg". The loop has no upper bound.
     * An IOException from the probe propagates to the caller.
     */
    private String getFileName(String folder, String fileName, FileExistsTest test) throws IOException {
        Log.d(TAG, "createFile " + folder + ", " + fileName);
        if (test.test(folder, fileName)) {
            int lastIndex = fileName.lastIndexOf(".");
            String name = "";
            String suffix = "";
            if (lastIndex != -1) {
                name = fileName.substring(0, lastIndex);
                suffix = fileName.substring(lastIndex + 1);
            } else {
                name = fileName;
                suffix = "";
            }
            Log.d(TAG, "name: " + name + ", suffix: " + suffix);
            int index = 0;
            do {
                index++;
                if (suffix.equals("")) {
                    fileName = name + "(" + index + ")";
                } else {
                    fileName = name + "(" + index + ")." + suffix;
                }
            } while (test.test(folder, fileName));
        }
        return fileName;
    }

    /**
     * With type true, disk entries are removed through picture-category deletion in their folder,
     * not a full recursive delete. DeleteTask keeps a reference to fileList, so the removeAll
     * below empties the caller's own list of the files that were deleted. The result holds 0 or
     * the number of files not deleted, then the remaining files, then the deleted ones.
     */
    public OperationResult deleteFile(boolean type, List<DMFile> fileList) {
        DeleteTask delete = new DeleteTask(type, fileList);
        delete.setProgressListener(mListener);
        int ret = delete.run();
        delete.mList.removeAll(delete.finishedList); //除成功后的剩余未删除的文件，主要是包括中止时未完成的文件和失败具体文件

        return new OperationResult(ret, null, delete.mList, delete.finishedList);
    }

    /**
     * Deletes one disk entry, recursing into folders children first. The recursion stops at the
     * first child that fails, but the folder delete is still attempted. It returns true only if
     * every attempted step succeeded. A folder whose listing is null or empty is deleted directly.
     * An interrupted thread raises InterruptedException before each step.
     */
    private boolean deleteAllUDiskFile(DMFile item) throws InterruptedException {
        Thread thread = Thread.currentThread();
        if (thread.isInterrupted()) throw new InterruptedException();
        boolean ret;
        if (!item.isDir) {
            ret = deleteUDiskFile(item.mPath);
        } else {
            List<DMFile> subfiles = getUdiskFolderAllFiles(item.mPath);
            ret = true;
            if (subfiles != null && subfiles.size() > 0) {
                for (DMFile subfile : subfiles) {
                    if (thread.isInterrupted()) throw new InterruptedException();
                    if (!deleteAllUDiskFile(subfile)) {
                        ret = false;
                        break;
                    }
                }

                // The folder delete comes before && so it always runs, even after a child failed.
                ret = deleteUDiskFile(item.mPath) && ret;

            } else {
                ret = deleteUDiskFile(item.mPath);
            }
        }

        return ret;
    }

    /**
     * Captures the calling thread because the SDK callback has to test that thread's interrupt
     * flag, whatever thread the callback runs on. Returning -1 from the callback asks the SDK to
     * stop. Only a result of 0 counts as success.
     */
    private boolean deleteUDiskFile(String url) {

        final Thread thread = Thread.currentThread();
        DMDelete delete = new DMDelete(url, new Request.OnProgressChangeListener() {
            @Override
            public int onProgressChange(int index, long totals, long percent) {
                int ret = 0;
                if (thread.isInterrupted()) ret = -1;

                return ret;
            }
        });

        return DMSdk.getInstance().delete(delete) == 0;

    }

    /**
     * Recursive local delete. Unlike the disk version, it carries on past failed children, then
     * tries the folder and returns false if anything failed. A folder that cannot be listed
     * (listFiles gives null) or is empty is deleted directly. A path that is neither a file nor a
     * directory, such as a missing one, is reported as true.
     */
    private boolean deleteLocalFile(File file) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        boolean ret = true;
        if (file.isFile()) {
            ret = file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                ret = file.delete();
            } else {

                boolean bSubret = true;
                for (File subfile : files) {
                    if (!deleteLocalFile(subfile)) {
                        bSubret = false;
                    }
                }
                ret = file.delete() && bSubret;
            }
        }

        return ret;
    }

    /**
     * 加密空间删除文件
     */
    public OperationResult enctypredDelete(List<DMFile> fileList) {
        EncrypedDeleteTask delete = new EncrypedDeleteTask(fileList);
        delete.setProgressListener(mListener);
        int ret = delete.run();
        delete.mList.removeAll(delete.finishedList); //除成功后的剩余未删除的文件，主要是包括中止时未完成的文件和失败具体文件

        return new OperationResult(ret, null, delete.mList, delete.finishedList);
    }

    /**
     * The result carries getDownloadPath() as its folder, the local place where the files were
     * saved.
     */
    public OperationResult downloadFile(Context context, List<DMFile> fileList) {
        DownloadTask downTask = new DownloadTask(context, fileList);
        downTask.setProgressListener(mListener);
        int ret = downTask.run();
        downTask.mList.removeAll(downTask.finishedList); //除成功后的剩余未删除的文件，主要是包括中止时未完成的文件和失败具体文件
        return new OperationResult(ret, getDownloadPath(), downTask.mList, downTask.finishedList);
    }

    /**
     * An existing path returns false without calling creatDir, so "already there" and "failed"
     * look the same to callers. Otherwise true only when creatDir returns 0.
     */
    public boolean createUdiskDir(String url) {
        boolean ret = false;
        if (DMSdk.getInstance().isExisted(url)) return ret;

        int errorCode = DMSdk.getInstance().creatDir(url);
        return errorCode == 0;
    }

    /**
     * Returns a RET_AFTER_* code from CreateDirTask. The result always carries the requested path,
     * even when a rename created a folder under another name.
     */
    public OperationResult createUdiskDir(DMFile folder) {
        CreateDirTask createTask = new CreateDirTask(folder);
        createTask.setProgressListener(mListener);
        int ret = createTask.run();
        return new OperationResult(ret, folder.mPath, null, null);
    }

    /**
     * Null for anything that is not a folder, and null when the listing fails.
     */
    public List<DMFile> getUdiskFolderAllFiles(DMFile dstFolder) {
        List<DMFile> allList = null;
        if (dstFolder.isDir()) {
            allList = getUdiskFolderAllFiles(dstFolder.mPath);

        }
        return allList;
    }

    /**
     * Same as the plain listing below, but through the encrypted-space call. Null when no page
     * comes back or errorCode is not 0.
     */
    public List<DMFile> getEncryptedUdiskFolderAllFiles(DMFile dstFolder) {
        List<DMFile> allList = null;
        DMFilePage pager;
        pager = DMSdk.getInstance().getEncryptFileListByPage(dstFolder.mPath, -1, -1, 0);
        if (pager != null && pager.errorCode == 0) {
            allList = pager.getFiles();
        }
        return allList;
    }

    /**
     * path is an absolute disk path. Null input, a missing page or a non-zero errorCode all give
     * null.
     */
    public List<DMFile> getUdiskFolderAllFiles(String path) {//path 绝对路径
        List<DMFile> allList = null;
        if (path != null) {
            DMFilePage pager = DMSdk.getInstance().getFileListByPage(path, -1, -1, 0);
            if (pager != null && pager.errorCode == 0) {
                allList = pager.getFiles();
            }
        }
        return allList;
    }

    //isShowHiden:是否包含隐藏文件
    public List<DMFile> listLocalFolderAllFiles(String path, boolean isShowHiden) {

        // Returns null when path is not a directory, and an empty list when the directory cannot
        // be listed. Each entry is wrapped as a DMDir with the folder category or as a DMFile with
        // a category taken from its name, and carries name, time, absolute path and length. With
        // isShowHiden false, names starting with "." are left out, such as the .airdisk-cache
        // folder.
        File fileRoot = new File(path);
        if (!fileRoot.isDirectory()) {
            return null;
        }
        // A null filter makes listFiles accept every entry.
        java.io.FileFilter filter = null;
        if (!isShowHiden) {
            // 过滤掉以.开始的文件
            filter = new java.io.FileFilter() {
                @Override
                public boolean accept(File pathname) {

                    return !pathname.getName().startsWith(".");
                }
            };

        }

        List<DMFile> fileList = new ArrayList<DMFile>();
        File[] files = fileRoot.listFiles(filter);
        if (files != null) {
            for (File f : files) {
                DMFile newItem;
                if (f.isDirectory()) {
                    newItem = new DMDir();
                    newItem.mType = DMFileCategoryType.E_XLDIR_CATEGORY;
                } else {
                    newItem = new DMFile();
                    newItem.mType = DMFileTypeUtil.getFileCategoryTypeByName(f.getName());
                }

                newItem.mName = f.getName();
                newItem.mLastModify = f.lastModified();
                newItem.mPath = f.getAbsolutePath();
                newItem.mSize = f.length();

                fileList.add(newItem);
            }
        }
        return fileList;
    }

    /**
     * Returns an empty list when no page comes back. Otherwise returns the page's files without
     * checking errorCode.
     */
    public List<DMFile> getUdiskAllFilesByType(DMFileCategoryType type) {
        List<DMFile> allList = new ArrayList<DMFile>();
        DMFilePage pager;
        pager = DMSdk.getInstance().getFileListByTypeAndPage(type, -1, -1, 0);
        if (pager != null) {
            pager.getTotalPage();
            allList = pager.getFiles();
        }
        return allList;
    }

    /**
     * Recursive byte total of a local file or folder. Null and an interrupted thread both give 0,
     * so a count cut short by an interrupt comes back partial. Synchronized on the helper, so only
     * one such count runs at a time across threads. Example: a folder holding 10- and 20-byte
     * files and a subfolder with a 5-byte file gives 35.
     */
    public synchronized long getLocalFolderSize(File file) {
        if (Thread.currentThread().isInterrupted() || file == null) return 0L;
        long size = 0;
        if (file.isDirectory()) {
            int len = 0;
            File[] children = file.listFiles();
            if (children != null) len = children.length;
            for (int j = 0; j < len; j++)
                size += getLocalFolderSize(children[j]);
        } else {
            size = file.length();
        }

        return size;
    }

    /**
     * Recursive byte total of a disk folder from the SDK listing. A non-folder counts 0. On
     * errorCode 10000, 10223 or 13016 it sets the current thread's interrupt flag and returns.
     * That flag then stops every parent call in the recursion and the size loops in the task
     * constructors. Any other error counts that folder as 0 and the count carries on.
     */
    public long getUdiskFolderSize(DMFile dstFolder) {
        if (Thread.currentThread().isInterrupted()) return 0L;

        long size = 0L;
        if (!dstFolder.isDir()) return size;

        List<DMFile> fileList = null;
        DMFilePage pager;
        pager = DMSdk.getInstance().getFileListByPage(dstFolder.mPath, -1, -1, 0);
        // No page at all (for example a connection problem) counts the folder as 0 bytes.
        if (pager == null) return size;

        if (pager.errorCode == 0) {
            fileList = pager.getFiles();
        } else {
            if (pager.errorCode == 10000
                    || pager.errorCode == 10223 || pager.errorCode == 13016) {
                //连接不自动！！！： 仅这几码才打断
                Thread.currentThread().interrupt();
                return size;
            }
        }
        if (fileList != null) {
            for (DMFile subfile : fileList) {
                if (subfile.isDir()) {
                    size = size + getUdiskFolderSize(subfile);
                } else {
                    size += subfile.mSize;
                }

            }
        }
        return size;
    }

    /**
     * Same walk as getUdiskFolderSize, but over the encrypted-space listing. It sets the interrupt
     * flag on the same three codes.
     */
    public long getUdiskVaultFolderSize(DMFile dstFolder) {
        if (Thread.currentThread().isInterrupted()) return 0L;

        long size = 0L;
        if (!dstFolder.isDir()) return size;

        List<DMFile> fileList = null;
        DMFilePage pager;
        pager = DMSdk.getInstance().getEncryptFileListByPage(dstFolder.mPath, -1, -1, 0);
        // A missing page counts the folder as 0 bytes.
        if (pager == null) return size;

        if (pager.errorCode == 0) {
            fileList = pager.getFiles();
        } else {
            if (pager.errorCode == 10000
                    || pager.errorCode == 10223 || pager.errorCode == 13016) {
                //连接不自动！！！： 仅这几码才打断
                Thread.currentThread().interrupt();
                return size;
            }
        }
        if (fileList != null) {
            for (DMFile subfile : fileList) {
                if (subfile.isDir()) {
                    size = size + getUdiskVaultFolderSize(subfile);
                } else {
                    size += subfile.mSize;
                }

            }
        }
        return size;
    }

    /**
     * Runs on a new thread and returns at once, and results come only through the listener. A null
     * savePath ends the thread with no callback. If the target exists and a listener is set,
     * success is reported without downloading. With a null listener the existence check does not
     * apply and the download runs.
     */
    public void doDownload(final DMFile file, final String savePath, final ProgressListener listener) {
        new Thread() {
            @Override
            public void run() {

                if (savePath == null) return;
                String filePath = null;
                if (savePath.endsWith("/")) {
                    filePath = savePath + file.mName;
                } else {
                    filePath = savePath + "/" + file.mName;
                }

                File savedFile = new File(filePath);

                if (savedFile.exists() && listener != null) {
                    listener.onFinished(ERROR_SUCESS);
                } else {
                    String path = file.mPath;
                    // Drops everything from the last "?token=" on before handing the path to the
                    // SDK. Example: "/a/b.mp4?token=x" becomes "/a/b.mp4".
                    if (file.mPath.contains("?token=")) {
                        path = file.mPath.substring(0, file.mPath.lastIndexOf("?token="));
                    }
                    final Thread currentThread = Thread.currentThread();
                    // The SDK is given the folder, not filePath, so the saved file takes the disk
                    // file's own name.
                    DMDownload downloader = new DMDownload(path, savePath, new Request.OnProgressChangeListener() {

                        @Override
                        public int onProgressChange(int index, long total, long done) {
                            int ret = 0;
                            // Percentage as a double. Example: done 512 and total 2048 give 25.0.
                            double progress = done * 100.0 / total;
                            if (listener != null) listener.onProgressChange(progress);
                            // Returning -1 asks the SDK to stop once this download thread has been
                            // interrupted.
                            if (currentThread.isInterrupted()) {
                                ret = -1;
                            }
                            return ret;
                        }

                    });
                    int ret = DMSdk.getInstance().download(downloader);
                    // A download the SDK reports as failed ends as ERROR_FAIL.
                    if (listener != null) {
                        listener.onFinished(ret == 0 ? ERROR_SUCESS : ERROR_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread until HttpDownloadTool returns. listener is called without a
     * null check, so one has to be given.
     */
    public void doDownload1(String path, String savePath, final ProgressListener listener) {
        try {
            HttpDownloadTool.downloadFile(path, savePath, new HttpDownloadTool.HttpProgressListener() {

                @Override
                public boolean update(long done, long total, boolean finished) {
                    boolean ret;
                    // The update callback returns the inverse of the listener's "interrupt"
                    // answer. A finished transfer reports onFinished(0), and negative figures or
                    // done above total report onFinished(-1).
                    if (finished) {
                        listener.onFinished(0);
                        ret = false;
                    } else if (done < 0 || total < 0 || total < done) {
                        System.out.println("calback  " + done + "," + total + finished);
                        System.out.println("findsh-11111");
                        listener.onFinished(-1);
                        ret = false;
                    } else {

                        // Whole-number percentage from long division. Example: done 512 and total
                        // 2048 give 25.
                        ret = listener.onProgressChange(100 * done / total);

                    }

                    // The listener answers true to interrupt, and update returns false in that
                    // case.
                    return !ret;
                }
            });
        } catch (Exception e) {
            // A failed transfer is printed and reported as onFinished(-1).
            e.printStackTrace();
            listener.onFinished(-1);
        }

    }

    /**
     * UploadTask keeps fileList, so removeAll leaves the caller's list holding only the files that
     * were not uploaded. Skipped files stay in it.
     */
    public OperationResult uploadFile(List<DMFile> fileList, String desFolder) {
        UploadTask upTask = new UploadTask(fileList, desFolder);
        upTask.setProgressListener(mListener);
        int ret = upTask.run();
        upTask.mList.removeAll(upTask.finishedList); //除成功后的剩余未删除的文件，主要是包括中止时未完成的文件和失败具体文件

        return new OperationResult(ret, desFolder, upTask.mList, upTask.finishedList);
    }

    /**
     * Disk-to-disk copy into desFolder, with the same result shape as uploadFile.
     */
    public OperationResult copyTo(List<DMFile> fileList, String desFolder) {
        CopyTask copyTask = new CopyTask(fileList, desFolder);
        copyTask.setProgressListener(mListener);
        int ret = copyTask.run();
        copyTask.mList.removeAll(copyTask.finishedList);
        return new OperationResult(ret, desFolder, copyTask.mList, copyTask.finishedList);
    }
    /**
     * 加密空间加密
     */
    public OperationResult encryptedTo(List<DMFile> fileList, String desFolder, boolean otherFlag) {
        // After each successful encryption the source is deleted through DeleteTask, with
        // otherFlag as its type. Unlike the other batch methods, the third argument of the result
        // is the skipped list, and the fourth is every input file that was not skipped. The return
        // code is a RET_AFTER_* value.
        EncryptedTask encryTask = new EncryptedTask(fileList, desFolder, otherFlag);
        encryTask.setProgressListener(mListener);
        int ret = encryTask.run();
        encryTask.mList.removeAll(encryTask.skipedList);
        return new OperationResult(ret, desFolder, encryTask.skipedList, encryTask.mList);

    }

    /**
     * 加密空间解密
     */
    public OperationResult decryptedTo(List<DMFile> fileList, String desFolder) {
        // After each successful decryption the vault copy is deleted. finishList holds only files
        // whose vault delete also succeeded.
        DecryptedTask decrTask = new DecryptedTask(fileList, desFolder);
        decrTask.setProgressListener(mListener);
        int ret = decrTask.run();
        decrTask.mList.removeAll(decrTask.finishList);
        return new OperationResult(ret, desFolder, decrTask.mList, decrTask.finishList);
    }

    /**
     * Uses only the first entry, so fileList needs at least one entry. The code is ERROR_SUCESS on
     * success and -1 otherwise. The single file in the result is the original DMFile object, which
     * RenameTask never updates to the new name.
     */
    public OperationResult renameFile(List<DMFile> fileList, String newName) {
        RenameTask renameTask = new RenameTask(fileList.get(0), newName);
        boolean ret = renameTask.run();
        final DMFile file = renameTask.mFile;
        List<DMFile> retlist = new ArrayList<DMFile>() {
            {
                add(file);
            }
        };
        if (ret) {
            return new OperationResult(ret ? ERROR_SUCESS : -1, null, null, retlist);
        } else {
            return new OperationResult(!ret ? -1 : ERROR_SUCESS, null, null, retlist);
        }

    }

    /**
     * mLocation 0 checks the local file system. Any other value asks the SDK.
     */
    public boolean isNameExist(String fullPath, int mLocation) {
        boolean bExist = true;
        if (mLocation == 0) {

            File file = new File(fullPath);
            bExist = file.exists();
        } else {

            bExist = DMSdk.getInstance().isExisted(fullPath);
        }

        return bExist;
    }

    public void stop() {

    }

    /**
     * Deletes vault entries one at a time, recursing into folders. mList is the caller's list
     * object when built from a list, and the single-file constructor, used after a decryption,
     * wraps one file.
     */
    private class EncrypedDeleteTask {
        private List<DMFile> mList;
        private List<DMFile> finishedList;
        private FileOperationService.IProgressListener mListener;

        public EncrypedDeleteTask(List<DMFile> list) {
            mList = list;
        }

        public EncrypedDeleteTask(DMFile file) {
            mList = new ArrayList<>();
            mList.add(file);
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        public int run() {
            return encrypedDeleteFile(mList);
        }

        /**
         * Stops at the first failure or interrupt, and reports count*100/size percent after each
         * deleted entry. finishedList is filled only when every entry went, so a partial run
         * returns the full list size. Example: with 3 files where the second fails, count is 1,
         * finishedList stays empty, and the method returns 3.
         */
        int encrypedDeleteFile(List<DMFile> list) {
            boolean ret;
            ret = true;
            finishedList = new ArrayList<>();

            int count = 0;

            for (DMFile file : list) {
                try {
                    ret = deleteAllEncrypedUDiskFile(file);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Thread.currentThread().isInterrupted() || !ret) {
                    break;
                }

                count++;
                if (mListener == null) continue;


                // The arguments are path, percent, total, files left, -1 and two nulls. A true
                // answer stops the loop.
                boolean bStop = mListener.onProgressChanged(file.mPath, count * 100.0 / list.size(), list.size(), list.size() - count, -1, null, null);

                if (bStop) break;

            }

            ret = list.size() == count;

            if (ret) {
                // If audio is playing, playback stops when the current track's parent URL equals
                // the full path of a deleted entry. Example: playing ".../sda1/music/a.mp3" gives
                // ".../sda1/music", which matches a deleted folder at that path.
                boolean bPlaying = AodPlayer.getInstance().getIsPlaying();
                if (bPlaying) {
                    for (DMFile file : list) {
                        String fullPath = getFullPath(file);
                        String curPlayPath = AodPlayer.getInstance().getCurPlayPath();
                        String urlCurPlay = curPlayPath.substring(0, curPlayPath.lastIndexOf("/"));
                        if (fullPath.equals(urlCurPlay)) {
                            AodPlayer.getInstance().stop();
                            break;
                        }
                    }

                }
                finishedList.addAll(list);
            }

            return finishedList.size() == list.size() ? ERROR_SUCESS : list.size() - finishedList.size();
        }


        /**
         * Deletes the whole list in one SDK call. The callback reports number out of total_number,
         * and it returns -1 on interrupt only when a listener is set.
         */
        private boolean realDeleteFile(final List<DMFile> list) throws Exception {

            final Thread currentThread = Thread.currentThread();
            DMMultiDelete delete = new DMMultiDelete(list, new Request.OnProgressChangeListener1() {
                @Override
                public int onProgressChange(int index, long total, long percent, int number, int total_number) {

                    int ret = 0;
                    if (mListener != null) {
                        mListener.onProgressChanged(null, number * 100.0 / total_number, total_number, list.size() - number, -1, null, null);
                        if (currentThread.isInterrupted()) ret = -1;
                    }
                    return ret;
                }
            });

            return DMSdk.getInstance().encryptFileDelete(delete) == 0;
        }


        /**
         * Same order as deleteAllUDiskFile: children first, the walk stops at the first failed
         * child, and the folder delete is still attempted.
         */
        private boolean deleteAllEncrypedUDiskFile(DMFile item) throws InterruptedException {
            Thread thread = Thread.currentThread();
            if (thread.isInterrupted()) throw new InterruptedException();
            boolean ret;
            if (!item.isDir) {
                ret = deleteEncrypedUDiskFile(item.mPath);
            } else {
                List<DMFile> subfiles = getEncryptedUdiskFolderAllFiles(item);
                ret = true;
                if (subfiles != null && subfiles.size() > 0) {
                    for (DMFile subfile : subfiles) {

                        if (thread.isInterrupted()) throw new InterruptedException();
                        if (!deleteAllEncrypedUDiskFile(subfile)) {
                            ret = false;
                            break;
                        }
                    }

                    ret = deleteEncrypedUDiskFile(item.mPath) && ret;

                } else {
                    ret = deleteEncrypedUDiskFile(item.mPath);
                }
            }

            return ret;
        }

        /**
         * A single vault delete succeeds only on an SDK result of 0.
         */
        private boolean deleteEncrypedUDiskFile(String url) {
            int ret = DMSdk.getInstance().encryptFileDelete(url);
            return ret == 0;

        }


    }

    /**
     * Deletes local or disk entries and updates the audio player when a playing track or its
     * folder goes. mtype true switches disk entries to picture-category deletion in the entry's
     * folder.
     */
    private class DeleteTask {
        private List<DMFile> mList;
        private List<DMFile> finishedList;
        private FileOperationService.IProgressListener mListener;
        private boolean mtype;
        private boolean supportAsyncDelete;

        public DeleteTask(boolean type, List<DMFile> list) {
            mtype = type;
            mList = list;

        }

        public DeleteTask(boolean type, DMFile file) {
            mtype = type;
            mList = new ArrayList<>();
            mList.add(file);
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        public int run() {
            return deleteFile(mList);
        }

        /**
         * Unlike the vault delete, it carries on past failed entries. It stops on interrupt or
         * when the listener answers true. Returns 0, or the number not deleted. Example: 5 files
         * with 2 failures return 2. Progress is sent after every entry, failed ones included.
         */
        int deleteFile(List<DMFile> list) {
            boolean ret;
            ret = true;
            finishedList = new ArrayList<>();
            supportAsyncDelete = DMSupportFunction.isSupportDeleteAsync(BaseValue.supportFucntion);

            int count = 0;

            for (DMFile file : list) {
                try {
                    ret = deleteFile(file);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The interrupt flag is set again before leaving the loop, so callers still
                    // see it. The interrupted entry is neither counted nor reported.
                    if (e != null && e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

                if (ret) {
                    // When the deleted track is the one playing, it is taken out of the player's
                    // list and the track at the same position plays next, wrapping to the start.
                    // Example: deleting b from [a,b,c] gives 1 % 2 = 1, so c plays; deleting c
                    // gives 2 % 2 = 0, so a plays. A one-track list just stops.
                    if (file.mType == DMFileCategoryType.E_MUSIC_CATEGORY ) {
                        boolean bPlaying = AodPlayer.getInstance().getIsPlaying();
                        if (bPlaying && getFullPath(file).equals(AodPlayer.getInstance().getCurPlayPath())) {
                            List<String> playingList = AodPlayer.getInstance().getFileList();
                            if (playingList.size() > 1) {
                                int pos = playingList.indexOf(getFullPath(file));
                                pos = pos % (playingList.size() - 1);
                                // remove(Object) drops the first match, and the shortened list is
                                // handed back to the player before playback restarts.
                                playingList.remove(getFullPath(file));

                                AodPlayer.getInstance().setPlayList(playingList);
                                AodPlayer.getInstance().startPlay(playingList.get(pos));
                            } else {
                                AodPlayer.getInstance().stop();
                            }
                        }
                    } else if (file.mType == DMFileCategoryType.E_XLDIR_CATEGORY) {
                        // Stops playback only when the folder is the current track's direct
                        // parent, so a track in a deeper subfolder keeps playing.
                        boolean bPlaying = AodPlayer.getInstance().getIsPlaying();

                        if(bPlaying){
                        String fullPath = getFullPath(file);
                        String curPlayPath = AodPlayer.getInstance().getCurPlayPath();
                        String urlCurPlay = curPlayPath.substring(0, curPlayPath.lastIndexOf("/"));
                            if (fullPath.equals(urlCurPlay)) {
                                AodPlayer.getInstance().stop();
                            }
                        }
                    }

                    finishedList.add(file);
                    count++;
                } else {
                    System.out.println("test delete: shibaile ");
                }

                // Without a listener the loop runs to the end, since nothing can ask it to stop
                // except an interrupt.
                if (mListener == null) continue;

                boolean bStop = mListener.onProgressChanged(file.mPath, count * 100.0 / list.size(), list.size(), list.size() - count, -1, null, null);

                if (bStop) break;

            }

            return finishedList.size() == list.size() ? ERROR_SUCESS : list.size() - finishedList.size();
        }

        /**
         * mLocation 0 deletes through the local file system. Otherwise mtype chooses between
         * picture-type deletion in that folder and the full recursive disk delete. Only a result
         * of 0 (ERROR_SUCESS) counts as success.
         */
        private boolean deleteFile(DMFile file) throws Exception {
            boolean ret;
            String url = file.mPath;
            if (file.mLocation == 0) {

                String path = file.getPath();
                File file_ = new File(path);
                ret = deleteLocalFile(file_);
            } else {

                if (mtype) {
                    if (!supportAsyncDelete) {
                        ret = DMSdk.getInstance().deleteFileListInDirByType(DMFileCategoryType.E_PICTURE_CATEGORY, url) == ERROR_SUCESS;
                    } else {
                        ret = DMSdk.getInstance().deleteFileListInDirByType(DMFileCategoryType.E_PICTURE_CATEGORY, url) == ERROR_SUCESS;
                    }

                } else {
                    ret = deleteAllUDiskFile(file);
                }
            }
            return ret;
        }
    }

    /**
     * One slot in a speed ring: when a sample was taken, in milliseconds, and how many bytes moved
     * since the sample before it.
     */
    public class DownloadInfo {
        public long curTime = 0;
        public long downloadBytes = 0;

        public DownloadInfo(long curTime, long downloadBytes) {
            this.curTime = curTime;
            this.downloadBytes = downloadBytes;
        }

    }

    /**
     * Encrypts disk entries into the vault folder mDesPath, then deletes each source. The
     * constructor sums the batch size on the calling thread, listing disk folders through the SDK,
     * and stops early if the thread is interrupted. A task is meant to run once, since run()
     * clears mDesPath at the end.
     */
    private class EncryptedTask {
        private List<DMFile> mList;
        private FileOperationService.IProgressListener mListener;
        private long mEncrypteded = 0;
        private int mSkipNum = 0;
        private int mSuccessNum = 0;
        private long mTotalSize = 0;
        private int completeNumber = 0;
        private volatile boolean mStopped = false;
        private String mDesPath = null;
        List<DMFile> skipedList = new ArrayList<>();
        private boolean type = false;
        //计算网速
        private long lastTime = 0;
        /**
         * Five one-second samples. index is the next slot to write, so once the ring is full the
         * speed covers about the last five seconds.
         */
        private DownloadInfo[] DownloadInfoStr = new DownloadInfo[5];
        private int index = 0;
        private boolean isFirst = true;
        private long lastDownloadBytes = 0;

        public EncryptedTask(List<DMFile> list, String desPath, boolean type) {
            this.type = type;
            mList = list;
            mDesPath = desPath;
            for (int i = 0; i < list.size(); i++) {
                if (Thread.currentThread().isInterrupted()) break;
                DMFile file = list.get(i);
                if (!file.isDir()) {
                    mTotalSize += file.mSize;
                } else {
                    mTotalSize += getUdiskFolderSize(file);
                }
            }
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        /**
         * Picks the first storage whose mPath is a prefix of the destination. Its free value times
         * 1024 has to be strictly greater than the batch total. Example: free 2048 gives
         * 2,097,152, enough for 2,000,000 bytes but not for 2,097,152. Also writes both figures to
         * BaseValue. No matching storage, or no storage info, gives false.
         */
        private boolean checkSpace() {
            DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
            if (info == null || info.getStorages() == null) return false;
            DMStorage desStorage = null;
            for (DMStorage storage : info.getStorages()) {
                //判断该路径所属的盘,在优盘目录中桌面
                if (mDesPath.startsWith(storage.mPath)) {
                    desStorage = storage;
                    break;
                }
            }

            if (desStorage != null) {

                long ava_size = desStorage.free * 1024;
                BaseValue.diskFreeSize = ava_size;
                BaseValue.taskTotalSize = mTotalSize;
                if (ava_size > mTotalSize) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        /**
         * Handles each entry, and counts a success only when the source was also deleted. The loop
         * ends on codes 10000, 10223 or 13016, or when a callback saw an interrupt. The batch is
         * RET_AFTER_SUCCESS only if successes plus skips equal the list size. So a file that was
         * encrypted but whose source delete failed makes the batch fail, while onFileFinished
         * still fires for it.
         */
        public int EncryptedFiles(List<DMFile> list) {
            if (Thread.currentThread().isInterrupted()) return RET_AFTER_FAIL;
            if (checkSpace()) {
                for (DMFile file : list) {
                    int ret = RET_AFTER_FAIL;
                    try {
                        ret = realEncryptedFiles(file, null);
                    } catch (Exception e) {
                        if (e != null && e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    if (ret == RET_AFTER_SKIP) {
                        mSkipNum++;
                        skipedList.add(file);
                    } else if (ret == RET_AFTER_SUCCESS) {
                        // type is the otherFlag from encryptedTo, so the source may be removed by
                        // picture-category deletion instead of a full recursive delete.
                        int deleteRet = new DeleteTask(type, file).run();
                        if (deleteRet == ERROR_SUCESS) {
                            mSuccessNum++;
                        }
                        if (mListener != null) mListener.onFileFinished(file);
                    } else if (ret == 10000
                            || ret == 10223 || ret == 13016) {
                        //连接不自动！！！： 仅这几码才打断
                        break;
                    }

                    completeNumber++;

                    if (mStopped) break;
                }

                // Clearing the destination makes the task single-use.
                mDesPath = null;
                return mSuccessNum + mSkipNum == list.size() ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;

            } else {
                // When space is short, nothing is encrypted. The listener hears about it unless
                // the thread was interrupted.
                if (!Thread.currentThread().isInterrupted() && mListener != null)
                    mListener.onFinished(ERROR_UDISK_NOT_ENOUGH_SPACE, null);
            }
            return RET_AFTER_FAIL;

        }

        /**
         * The destination is mDesPath plus the file name, and dstFolder is not read. If the vault
         * already has that name, the file is skipped without asking the listener. A failed
         * existence check returns 10000, 10223 or 13016 raw, and any other error as
         * RET_AFTER_FAIL. A null check result lets the encryption go ahead.
         */
        public int realEncryptedFiles(DMFile file, String dstFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            String desUrl;
            desUrl = mDesPath + File.separator + file.mName;

            DMFile test = new DMFile();
            test.mName = file.mName;
            test.mPath = desUrl;
            //首先判断是否存在
            DMEncryptFileIsExit encrypteIsExitInfo = DMSdk.getInstance().encryptFileIsExits(desUrl);
            if (encrypteIsExitInfo != null) {
                if (encrypteIsExitInfo.errorCode == 0) {
                    if (encrypteIsExitInfo.isExit) {
                        return RET_AFTER_SKIP;
                    }
                } else {
                    if (encrypteIsExitInfo.errorCode == 10000
                            || encrypteIsExitInfo.errorCode == 10223 || encrypteIsExitInfo.errorCode == 13016) {
                        //连接不自动！！！： 仅这几码才打断
                        return encrypteIsExitInfo.errorCode;
                    } else {
                        return RET_AFTER_FAIL;
                    }
                }
            }

            // Set when the callback saw this file finish and already added its total to
            // mEncrypteded. Otherwise the file's mSize is added after the SDK call. Either way the
            // running total moves on by one file, even when the file failed.
            final AtomicBoolean alreadyAdd = new AtomicBoolean();
            alreadyAdd.set(false);
            final Thread thread = Thread.currentThread();

            DMVaultEncrypt task = new DMVaultEncrypt(file.mPath, new Request.OnProgressChangeListener() {
                @Override
                public int onProgressChange(int status, long total, long progress) {

                    // Written from the SDK callback, which is why it is volatile. Returning -1
                    // asks the SDK to abort the encryption.
                    mStopped = thread.isInterrupted();

                    if (mStopped) return -1;
                    if (mListener != null) {
                        // batchDone is the bytes done across the whole batch: the finished files plus
                        // this file's progress. Example: 600 bytes done before, 200 into this file and
                        // mTotalSize 1000 gives 80%.
                        long batchDone = mEncrypteded + progress;

                        if (progress >= total) {
                            alreadyAdd.set(true);
                            mEncrypteded += total;
                        }
                        long currentTime = System.currentTimeMillis();
                        String nSpeed = null;
                        String timeLeft = null;
                        // Clamped at 0 so an undercounted batch total never shows negative bytes
                        // left.
                        long sizeLeft = mTotalSize - batchDone;
                        sizeLeft = sizeLeft < 0 ? 0 : sizeLeft;
                        // Speed is worked out at most once a second. The first callback only
                        // records the starting byte count. Example: starting at 0, at about 1.2 s
                        // with 500,000 bytes done, slot 0 is empty, so 500,000 B/s is shown. At
                        // about 2.3 s with 1,100,000 bytes, slot 1 is empty, so (500,000 +
                        // 600,000) * 1000 / (1100 + 1000) gives 523,809 B/s.
                        if ((currentTime - lastTime) >= 1000 && !isFirst) {
                            long bytePerSencond = 0;
                            if (DownloadInfoStr[index] == null) {
                                if(index ==0) {
                                    bytePerSencond = batchDone - lastDownloadBytes;
                                }else {
                                    bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                                }
                                DownloadInfoStr[index] = new DownloadInfo(currentTime, batchDone - lastDownloadBytes);
                            } else {
                                bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                                DownloadInfoStr[index].curTime = currentTime;
                                DownloadInfoStr[index].downloadBytes = batchDone - lastDownloadBytes;

                            }
                            // Time left is the bytes left divided by the speed, in whole seconds.
                            // Example: 3,000,000 bytes left at 500,000 B/s shows 6 seconds. A
                            // speed of 0 or less shows the "unknown" text.
                            nSpeed = FileInfoUtils.getLegibilityFileSize(bytePerSencond) + BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Speed_psec);
                            if (bytePerSencond <= 0) {
                                timeLeft = BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Remain_Time_unknow);
                            } else {
                                long timelength = sizeLeft / bytePerSencond;
                                timeLeft = TimeTool.convertSeconds(BrothersApplication.getInstance(), (int) timelength);
                            }


                            // The pre-increment runs before the modulo, so index 4 wraps to 0 and
                            // the ring is reused.
                            index = ++index % DownloadInfoStr.length;
                            lastTime = currentTime;
                            lastDownloadBytes = batchDone;
                        } else {
                            if (isFirst) {
                                isFirst = false;
                                lastDownloadBytes = batchDone;
                            }
                        }

                        // The percent covers the whole batch. The math is in double, so a zero
                        // mTotalSize gives Infinity or NaN rather than an exception. Files left is
                        // the list size minus the entries already handled.
                        mListener.onProgressChanged(file.mName, batchDone * 100.0 / mTotalSize, mList.size(), mList.size() - completeNumber, sizeLeft, timeLeft, nSpeed);
                    }
                    return 0;
                }
            });

            int errorCode = DMSdk.getInstance().encryptFile(task);
            if (!alreadyAdd.get()) {
                mEncrypteded += file.mSize;
            }
            // These codes are returned raw so EncryptedFiles ends the batch.
            if (errorCode == 10000
                    || errorCode == 10223 || errorCode == 13016) {
                return errorCode;
            }

            // Success needs code 0 and no interrupt seen by the callback.
            if (!mStopped && errorCode == 0) {
                return RET_AFTER_SUCCESS;
            }

            return RET_AFTER_FAIL;
        }

        //根据当前时间的前五秒平均网速
        private long getAverageValueOfPre5s(long currentBytes, long curTime) {
            long total = 0;
            if (DownloadInfoStr[index] == null) {
                for (int i = 0; i < index; i++) {
                    total += DownloadInfoStr[i].downloadBytes;
                }
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[0].curTime + 1000);

            } else {
                for (DownloadInfo bytes : DownloadInfoStr) {
                    total += bytes.downloadBytes;
                }
                total -= DownloadInfoStr[index].downloadBytes;
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[index].curTime);
            }

        }

        public int run() {
            return EncryptedFiles(mList);
        }
    }


    /**
     * Decrypts vault entries to mDesPath on the disk, asking the listener about name clashes, then
     * deletes each vault source. Sizes come from the vault listing. Like the other tasks, it runs
     * once, and its speed and progress logic matches EncryptedTask's.
     */
    private class DecryptedTask {
        private List<DMFile> mList;
        private FileOperationService.IProgressListener mListener;
        private long mDecrypteded = 0;
        private int mSkipNum = 0;
        private int mSuccessNum = 0;
        private long mTotalSize = 0;
        private int completeNumber = 0;
        private int mOperationWhenSaveName = 0;
        private volatile boolean mStopped = false;
        private String newName = null;
        private String mDesPath = null;
        List<DMFile> finishList = new ArrayList<>();

        private long lastTime = 0;
        private DownloadInfo[] DownloadInfoStr = new DownloadInfo[5];
        private int index = 0;
        private boolean isFirst = true;
        private long lastDownloadBytes = 0;

        public DecryptedTask(List<DMFile> list, String desPath) {
            mList = list;
            mDesPath = desPath;
            for (int i = 0; i < list.size(); i++) {
                if (Thread.currentThread().isInterrupted()) break;
                DMFile file = list.get(i);
                if (!file.isDir()) {
                    mTotalSize += file.mSize;
                } else {
                    mTotalSize += getUdiskVaultFolderSize(file);
                }
            }
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        /**
         * Same storage match and strict free-space test as the encrypt task. It also needs the
         * first storage entry to be non-null.
         */
        private boolean checkSpace() {
            boolean bFlag = false;
            DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
            if (info == null || info.getStorages() == null || info.getStorages().get(0) == null)
                return bFlag;
            DMStorage desStorage = null;
            for (DMStorage storage : info.getStorages()) {
                //判断该路径所属的盘,在优盘目录中桌面
                if (mDesPath.startsWith(storage.mPath)) {
                    desStorage = storage;
                    break;
                }
            }

            if (desStorage != null) {

                long ava_size = desStorage.free * 1024;
                BaseValue.diskFreeSize = ava_size;
                BaseValue.taskTotalSize = mTotalSize;
                if (ava_size > mTotalSize) {
                    bFlag = true;
                } else {
                    bFlag = false;
                }
            }

            return bFlag;
        }

        /**
         * The batch ends on codes 10000, 10223 or 13016, on an interrupt, or when a callback saw
         * an interrupt. It succeeds only if successes plus skips equal the list size.
         */
        public int DecryptedFiles(List<DMFile> list) {
            int errorCode = RET_AFTER_FAIL;
            if (Thread.currentThread().isInterrupted()) return errorCode;
            if (!checkSpace()) {
                if (!Thread.currentThread().isInterrupted() && mListener != null)
                    mListener.onFinished(ERROR_UDISK_NOT_ENOUGH_SPACE, null);
                return errorCode;
            }

            for (DMFile file : list) {
                int ret = RET_AFTER_FAIL;
                try {
                    ret = realDecryptedFiles(file, null);
                } catch (Exception e) {
                    if (e != null && e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                if (ret == RET_AFTER_SKIP) {
                    mSkipNum++;
                } else if (ret == RET_AFTER_SUCCESS) {
                    // A decryption counts, and goes into finishList, only after its vault copy was
                    // deleted. Otherwise the file stays in the remaining list and the batch fails.
                    int deleteRet = new EncrypedDeleteTask(file).run();
                    if (deleteRet == ERROR_SUCESS) {
                        mSuccessNum++;
                        finishList.add(file);
                    }

                    if (mListener != null) mListener.onFileFinished(file);
                } else if (ret == 10000
                        || ret == 10223 || ret == 13016) {
                    //连接不自动！！！： 仅这几码才打断
                    break;
                }

                completeNumber++;

                if (mStopped) break;
            }

            mDesPath = null;
            newName = null;
            return mSuccessNum + mSkipNum == list.size() ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;


        }

        /**
         * The target is mDesPath plus the file name. If it exists, the remembered choice is used,
         * or the listener is asked, which needs a listener. Rename probes free names by joining
         * folder and name with no separator added. Overwrite keeps the original target. dstFolder
         * is not read.
         */
        public int realDecryptedFiles(DMFile file, String dstFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

            String desUrl;
            desUrl = mDesPath + File.separator + file.mName;

            DMFile test = new DMFile();
            test.mName = file.mName;
            test.mPath = desUrl;
            if (DMSdk.getInstance().isExisted(desUrl)) {
                int op = OP_OVERWRITE;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        //反馈用户操作同名的规则，改为统一处理
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == OP_RENAME) { //重命名
                    String mfolder = test.getParent();
                    newName = getFileName(mfolder, test.getName(), new FileExistsTest() {
                        @Override
                        public boolean test(String folder, String name) {
                            return DMSdk.getInstance().isExisted(folder + name);
                        }
                    });
                    if (mDesPath.endsWith("/")) {
                        desUrl = mDesPath + newName;
                    } else {
                        desUrl = mDesPath + File.separator + newName;
                    }

                } else if (op == OP_SKIP) { //跳过
                    return RET_AFTER_SKIP;
                }
            }

            final AtomicBoolean alreadyAdd = new AtomicBoolean();
            alreadyAdd.set(false);
            final Thread thread = Thread.currentThread();

            // The SDK is given the vault source path and the disk destination.
            DMVaultDecrypt task = new DMVaultDecrypt(file.mPath, desUrl, new Request.OnProgressChangeListener() {
                @Override
                public int onProgressChange(int i, long total, long progress) {
                    mStopped = thread.isInterrupted();
                    if (mStopped) return -1;
                    if (mListener != null) {
                        long batchDone = mDecrypteded + progress;
                        if (progress >= total) {
                            alreadyAdd.set(true);
                            mDecrypteded += total;
                        }
                        long currentTime = System.currentTimeMillis();
                        String nSpeed = null;
                        String timeLeft = null;

                        long sizeLeft = mTotalSize - batchDone;
                        sizeLeft = sizeLeft < 0 ? 0 : sizeLeft;

                        if ((currentTime - lastTime) >= 1000 && !isFirst) {
                            long bytePerSencond = 0;
                            if (DownloadInfoStr[index] == null) {
                                if(index ==0) {
                                    bytePerSencond = batchDone - lastDownloadBytes;
                                }else {
                                    bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                                }
                                DownloadInfoStr[index] = new DownloadInfo(currentTime, batchDone - lastDownloadBytes);
                            } else {
                                bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                                DownloadInfoStr[index].curTime = currentTime;
                                DownloadInfoStr[index].downloadBytes = batchDone - lastDownloadBytes;

                            }

                            nSpeed = FileInfoUtils.getLegibilityFileSize(bytePerSencond) + BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Speed_psec);
                            if (bytePerSencond <= 0) {
                                timeLeft = BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Remain_Time_unknow);
                            } else {
                                long timelength = sizeLeft / bytePerSencond;
                                timeLeft = TimeTool.convertSeconds(BrothersApplication.getInstance(), (int) timelength);
                            }


                            index = ++index % DownloadInfoStr.length;
                            lastTime = currentTime;
                            lastDownloadBytes = batchDone;
                        } else {
                            if (isFirst) {
                                isFirst = false;
                                lastDownloadBytes = batchDone;
                            }
                        }

                        mListener.onProgressChanged(file.mName, batchDone * 100.0 / mTotalSize, mList.size(), mList.size() - completeNumber, sizeLeft, timeLeft, nSpeed);
                    }
                    return 0;
                }
            });
            int errorCode = DMSdk.getInstance().decryptFile(task);
            if (!alreadyAdd.get()) {
                mDecrypteded += file.mSize;
            }

            if (errorCode == 10000
                    || errorCode == 10223 || errorCode == 13016) {
                return errorCode;
            }

            // Success needs code 0 and no interrupt seen by the callback, and anything else is
            // RET_AFTER_FAIL.
            return  (!mStopped && errorCode == 0) ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
        }

        //根据当前时间的前五秒平均网速
        private long getAverageValueOfPre5s(long currentBytes, long curTime) {
            // Same five-slot averaging as EncryptedTask.getAverageValueOfPre5s, over this task's
            // own ring.
            long total = 0;
            if (DownloadInfoStr[index] == null) {
                for (int i = 0; i < index; i++) {
                    total += DownloadInfoStr[i].downloadBytes;
                }
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[0].curTime + 1000);

            } else {
                for (DownloadInfo bytes : DownloadInfoStr) {
                    total += bytes.downloadBytes;
                }
                total -= DownloadInfoStr[index].downloadBytes;
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[index].curTime);
            }

        }

        public int run() {
            return DecryptedFiles(mList);
        }
    }


    /**
     * Copies disk entries into mDesPath on the disk with same-name handling. Progress carries a
     * percent but no speed or time left. Sizes come from the disk listing in the constructor.
     */
    private class CopyTask {
        private List<DMFile> mList;
        private FileOperationService.IProgressListener mListener;
        private long mCopyed = 0;
        private int mSkipNum = 0;
        private long mTotalSize = 0;
        private int completeNumber = 0;
        private int mOperationWhenSaveName = 0;
        private boolean mStopped = false;
        private String mDesPath = null;
        private String newName = null;
        List<DMFile> finishedList = new ArrayList<>();

        public CopyTask(List<DMFile> list, String desPath) {
            mList = list;
            mDesPath = desPath;
            for (int i = 0; i < list.size(); i++) {
                if (Thread.currentThread().isInterrupted()) break;
                DMFile file = list.get(i);
                if (!file.isDir()) {
                    mTotalSize += file.mSize;
                } else {
                    mTotalSize += getUdiskFolderSize(file);
                }
            }
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        private boolean checkSpace() {
            DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
            if (info == null || info.getStorages() == null) return false;
            DMStorage desStorage = null;
            for (DMStorage storage : info.getStorages()) {
                //判断该路径所属的盘,在优盘目录中桌面
                if (mDesPath.startsWith(storage.mPath)) {
                    desStorage = storage;
                    break;
                }
            }

            if (desStorage != null) {

                long ava_size = desStorage.free * 1024;
                BaseValue.diskFreeSize = ava_size;
                BaseValue.taskTotalSize = mTotalSize;
                if (ava_size > mTotalSize) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        /**
         * Only codes 10000 and 10223 end the batch; any other failure moves on to the next file.
         * The batch succeeds only if copied plus skipped entries equal the list size.
         */
        public int copyFiles(List<DMFile> list) {
            if (!checkSpace()) {
                if (!Thread.currentThread().isInterrupted() && mListener != null)
                    mListener.onFinished(ERROR_UDISK_NOT_ENOUGH_SPACE, null);
                return RET_AFTER_FAIL;
            }
            for (DMFile file : list) {
                int ret = RET_AFTER_FAIL;
                try {
                    ret = copyFiles(file, null);
                } catch (Exception e) {
                    if (e != null && e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                if (ret == RET_AFTER_SKIP) {
                    mSkipNum++;
                } else if (ret == RET_AFTER_SUCCESS) {
                    finishedList.add(file);
                    if (mListener != null) mListener.onFileFinished(file);
                } else {
                    if (ret == 10000
                            || ret == 10223) {
                        break;
                    }
                }

                completeNumber++;

                if (mStopped) break;
            }
            mDesPath = null;
            newName = null;
            return ((finishedList.size() + mSkipNum) == list.size()) ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
        }

        /**
         * The target is mDesPath plus the file name. A clash uses the remembered choice or asks
         * the listener. Skip returns at once, rename picks a free name through the SDK, and
         * overwrite copies onto the existing entry.
         */
        public int copyFiles(DMFile file, String dstFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

            String desUrl;
            desUrl = mDesPath + File.separator + file.mName;

            DMFile test = new DMFile();
            test.mName = file.mName;
            test.mPath = desUrl;
            System.out.println("cpto ddddd:" + desUrl);
            if (DMSdk.getInstance().isExisted(desUrl)) {
                int op = OP_OVERWRITE;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        //反馈用户操作同名的规则，改为统一处理
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == OP_RENAME) { //重命名
                    String mfolder = test.getParent();
                    newName = getFileName(mfolder, test.getName(), new FileExistsTest() {
                        @Override
                        public boolean test(String folder, String name) {
                            return DMSdk.getInstance().isExisted(folder + name);
                        }
                    });
                    if (mDesPath.endsWith("/")) {
                        desUrl = mDesPath + newName;
                    } else {
                        desUrl = mDesPath + File.separator + newName;
                    }

                } else if (op == OP_SKIP) { //跳过
                    return RET_AFTER_SKIP;
                }
            }

            final AtomicBoolean alreadyAdd = new AtomicBoolean();
            alreadyAdd.set(false);
            final Thread thread = Thread.currentThread();

            DMCopy task = new DMCopy(file.mPath, desUrl, new Request.OnProgressChangeListener() {
                @Override
                public int onProgressChange(int i, long total, long progress) {
                    mStopped = thread.isInterrupted();
                    if (mStopped) return -1;
                    if (mListener != null) {
                        long batchDone = mCopyed + progress;
                        if (progress >= total) {
                            mCopyed += total;
                            alreadyAdd.set(true);
                        }

                        // The arguments are -1 and two nulls for bytes left, time and speed, since
                        // copies report only the percent.
                        mListener.onProgressChanged(file.mName, 100.0 * batchDone / mTotalSize, mList.size(), mList.size() - completeNumber, -1, null, null);
                    }
                    return 0;
                }
            });
            int errorCode = DMSdk.getInstance().copy(task);
            // Adds the file's size when the callback never saw it finish, then sends one more
            // progress report. That call has no null check, so copies need a listener.
            if (!alreadyAdd.get()) {
                mCopyed += file.mSize;
                mListener.onProgressChanged(file.mName, 100.0 * mCopyed / mTotalSize, mList.size(), mList.size() - completeNumber, -1, null, null);
            }

            if (errorCode == 10000
                    || errorCode == 10223) {
                return errorCode;
            }

            return (!mStopped && errorCode == 0) ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
        }

        public int run() {
            return copyFiles(mList);
        }
    }

    /**
     * Uploads local files and folders into mDesPath on the disk. Folder trees are rebuilt under
     * their top folder's name, or under its renamed name. The constructor sums local sizes on the
     * calling thread.
     */
    private class UploadTask {

        private List<DMFile> mList;
        private FileOperationService.IProgressListener mListener;
        private long mUploaded = 0;
        private long mTotalSize = 0;
        private int mSkipNum = 0;
        private int completeNumber = 0;
        private int mOperationWhenSaveName = 0;    //上传时处理同名
        private boolean mStopped = false;
        private String mDesPath = null;
        private String headFolderName = null;
        private String headFolderParent = null;
        private String newName = null;
        /**
         * Kept by checkSpace for the file-system size check in upLoadFromLocal.
         */
        private DMStorageInfo mStorageInfo = null;
        List<DMFile> finishedList = new ArrayList<>();
        //计算网速
        private long lastTime = 0;
        private DownloadInfo[] DownloadInfoStr = new DownloadInfo[5];
        private int index = 0;
        private boolean isFirst = true;
        private long lastDownloadBytes = 0;

        public UploadTask(List<DMFile> list, String desPath) {
            mList = list;
            mDesPath = desPath;
            for (int i = 0; i < list.size(); i++) {
                if (Thread.currentThread().isInterrupted()) break;
                DMFile file = list.get(i);
                if (!file.isDir()) {
                    mTotalSize += file.mSize;
                } else {
                    File file_ = new File(file.getPath());
                    mTotalSize += getLocalFolderSize(file_);
                }
            }

        }

        public int getSkipNumber() {
            return mSkipNum;
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        /**
         * Same prefix match and strict free-space rule as the other disk-side tasks, and it keeps
         * the storage info for the size check.
         */
        private boolean checkSpace() {
            boolean bFlag = false;
            DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
            mStorageInfo = info;
            if (info == null || info.getStorages() == null) return bFlag;
            DMStorage desStorage = null;
            for (DMStorage storage : info.getStorages()) {
                //判断该路径所属的盘,在优盘目录中桌面
                if (mDesPath.startsWith(storage.mPath)) {
                    desStorage = storage;
                    break;
                }
            }

            if (desStorage != null) {

                long ava_size = desStorage.free * 1024;
                BaseValue.diskFreeSize = ava_size;
                BaseValue.taskTotalSize = mTotalSize;
                if (ava_size > mTotalSize) {
                    bFlag = true;
                } else {
                    bFlag = false;
                }
            }

            return bFlag;
        }

        /**
         * headFolderName and newName are cleared before each top-level entry, so each folder maps
         * its own tree. The loop ends on an interrupt exception, codes 10000 or 10223, or when a
         * callback saw an interrupt.
         */
        public int uploadFile(List<DMFile> list) {
            if (!checkSpace()) {
                if (!Thread.currentThread().isInterrupted()) {
                    if (mListener != null)
                        mListener.onFinished(ERROR_UDISK_NOT_ENOUGH_SPACE, null);
                }
                return RET_AFTER_FAIL;
            }
            for (DMFile file : list) {
                int ret = RET_AFTER_FAIL;
                headFolderName = null;
                newName = null;
                try {
                    ret = uploadFile(file, null);
                } catch (Exception e) {
                    if (e != null && e instanceof InterruptedException) {
                        break;
                    }
                }
                if (ret == RET_AFTER_SKIP) {
                    mSkipNum++;
                } else if (ret == RET_AFTER_SUCCESS) {
                    finishedList.add(file);
                    if (mListener != null) mListener.onFileFinished(file);
                } else {
                    if (ret == 10000
                            || ret == 10223) {
                        break;
                    }
                }

                completeNumber++;

                if (mStopped) break;
            }
            mDesPath = null;
            newName = null;
            headFolderName = null;
            return finishedList.size() + mSkipNum == list.size() ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
        }


        /**
         * dstFolder is a path under mDesPath, and null means mDesPath itself. Folders go to
         * uploadFolderFromLocal and files to upLoadFromLocal.
         */
        public int uploadFile(DMFile file, String dstFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            String desFolder;
            if (dstFolder == null) {
                desFolder = mDesPath;
            } else {
                desFolder = mDesPath + "/" + dstFolder;
            }
            if (file.isDir()) {
                // headFolderName is the name of the top-level folder being uploaded, and
                // headFolderParent the folder it sits in. uploadFile(List) clears the name before
                // each top-level item so each selection maps its own tree.
                if (headFolderName == null) {
                    headFolderName = file.getName();
                    headFolderParent = file.getParent();
                }
                return uploadFolderFromLocal(file, desFolder);
            } else {
                return upLoadFromLocal(file, desFolder);
            }

        }

        /**
         * If the disk folder already exists: skip drops the whole tree, rename creates a
         * free-named folder and keeps newName for the children, and overwrite merges into the
         * existing folder. An empty local folder is created on the disk as is. For a folder with
         * entries, each child goes back through uploadFile, and the result is the last child's, so
         * an earlier failure can be hidden by a later success.
         */
        private int uploadFolderFromLocal(DMFile file, String desFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            int ret = RET_AFTER_SUCCESS;
            String desFilePath;
            if (desFolder.endsWith("/")) {
                desFilePath = desFolder + file.mName;
            } else {
                desFilePath = desFolder + File.separator + file.mName;
            }

            if (DMSdk.getInstance().isExisted(desFilePath)) {
                int op = OP_OVERWRITE;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }//反馈用户操作同名的规则，改为统一处理
                }

                if (op == OP_RENAME) { //重命名
                    File dstFile = new File(desFilePath);
                    String fPath = dstFile.getParent() + "/"; // the names below are appended to it
                    newName = getFileName(fPath, dstFile.getName(), new FileExistsTest() {
                        @Override
                        public boolean test(String folder, String name) throws IOException {
                            return DMSdk.getInstance().isExisted(folder + name);
                        }
                    });

                    String newFilePath = fPath + newName;
                    // The renamed folder is created at once, so its children upload into it.
                    FileOperationHelper.this.createUdiskDir(newFilePath);
                } else if (op == OP_SKIP) { //跳过
                    return RET_AFTER_SKIP;
                }
            }


            List<DMFile> fileList = null;
            try {
                fileList = FileOperationHelper.this.listLocalFolderAllFiles(file.mPath, false);
            } catch (Exception e) {

                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            }

            if (fileList != null && fileList.size() == 0) {
                ret = FileOperationHelper.this.createUdiskDir(desFilePath) ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
            } else {

                for (DMFile subfile : fileList) {
                    String floderName = null;
                    if (headFolderName != null) {
                        String fPath = subfile.getParent();
                        System.out.println("p1:" + fPath);
                        // The destination subfolder is the part of the parent path from the top
                        // folder's name on, and a renamed top folder replaces that first name.
                        // Example: top folder "Pics" and parent ".../Pics/2020" give "Pics/2020",
                        // or "Pics(1)/2020" after a rename to "Pics(1)".
                        floderName = fPath.substring(headFolderParent.length());
                        System.out.println("loc folder pa3:" + floderName);
                        if(newName != null) floderName = newName + floderName.substring(headFolderName.length());
                    }

                    // floderName goes back through uploadFile, which prefixes mDesPath.
                    ret = uploadFile(subfile, floderName);
                }
            }

            return ret;
        }


        /**
         * Skips a file above 4096 MB when the first storage in the saved info is msdos, telling
         * the listener, and counts its bytes as done. The size is worked out in long division
         * before the float conversion, so a file of 4096.5 MB gives 4096, which is not above the
         * limit, while 4097 MB is skipped.
         */
        private int upLoadFromLocal(DMFile file, String saveFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            long size_m = 4096L;// 4G
            float size_f_m = file.mSize / 1024 / 1024;

            if (size_f_m > size_m && mStorageInfo != null && mStorageInfo.getStorages().size() > 0
                    && mStorageInfo.getStorages().get(0).fsType != null
                    && mStorageInfo.getStorages().get(0).fsType.equals("msdos")) {
                mListener.onFileSystemUnSopport(file.getName());
                mUploaded += file.mSize;
                return RET_AFTER_SKIP;
            }
            String desUrl;
            // A folder ending in "/" (and longer than one character) gets the name appended
            // directly. Any other folder gets a separator first.
            if (saveFolder != null && saveFolder.length() > 1 && saveFolder.endsWith("/")) {
                desUrl = saveFolder + file.mName;
            } else {
                desUrl = saveFolder + File.separator + file.mName;
            }
            System.out.println("test upload desUrl" + desUrl);
            DMFile test = new DMFile();
            test.mName = file.mName;
            test.mPath = desUrl;
            // Same clash handling as the other tasks, against disk paths. A skipped file adds its
            // size to mUploaded so the batch percent can still reach 100.
            if (DMSdk.getInstance().isExisted(desUrl)) {
                int op = OP_OVERWRITE;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == OP_RENAME) { //重命名
                    String mfolder = test.getParent();
                    // A local name: the task's newName remaps the folder tree and stays as it is.
                    String newName = getFileName(mfolder, test.getName(), new FileExistsTest() {
                        @Override
                        public boolean test(String folder, String name) {
                            return DMSdk.getInstance().isExisted(folder + name);
                        }
                    });
                    if (saveFolder.endsWith("/")) {
                        desUrl = saveFolder + newName;
                    } else {
                        desUrl = saveFolder + File.separator + newName;
                    }

                } else if (op == OP_SKIP) { //跳过
                    mUploaded += file.mSize;
                    return RET_AFTER_SKIP;
                }
            }
            final AtomicBoolean alreadyAdd = new AtomicBoolean();
            alreadyAdd.set(false);
            final Thread thread = Thread.currentThread();

            // Same progress and speed logic as the encrypt task. Bytes left for the time estimate
            // are not clamped, but the bytes-left figure sent to the listener is clamped at 0.
            DMUpload task = new DMUpload(file.mPath, desUrl, (i, total, progress) -> {

                mStopped = thread.isInterrupted();
                if (mStopped) return -1;
                if (mListener != null) {
                    long batchDone = mUploaded + progress;
                    if (progress >= total) {
                        alreadyAdd.set(true);
                        mUploaded += total;
                    }
                    long currentTime = System.currentTimeMillis();
                    String nSpeed = null;
                    String timeLeft = null;
                        if ((currentTime - lastTime) >= 1000 && !isFirst) {


                        long bytePerSencond = 0;
                        if (DownloadInfoStr[index] == null) {
                            if(index ==0) {
                                bytePerSencond = batchDone - lastDownloadBytes;
                            }else {
                                bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                            }
                            DownloadInfoStr[index] = new DownloadInfo(currentTime, batchDone - lastDownloadBytes);
                        } else {
                            bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                            DownloadInfoStr[index].curTime = currentTime;
                            DownloadInfoStr[index].downloadBytes = batchDone - lastDownloadBytes;

                        }

                        nSpeed = FileInfoUtils.getLegibilityFileSize(bytePerSencond) + BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Speed_psec);
                        if (bytePerSencond <= 0) {
                            timeLeft = BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Remain_Time_unknow);
                        } else {
                            long timelength = (mTotalSize - batchDone) / bytePerSencond;
                            timeLeft = TimeTool.convertSeconds(BrothersApplication.getInstance(), (int) timelength);
                        }


                        index = ++index % DownloadInfoStr.length;
                        lastTime = currentTime;
                        lastDownloadBytes = batchDone;
                    } else {
                        if (isFirst) {
                            isFirst = false;
                            lastDownloadBytes = batchDone;
                        }
                    }
                    long sizeLeft =  mTotalSize - batchDone;
                    sizeLeft =sizeLeft < 0?0:sizeLeft;
                    mListener.onProgressChanged(file.mName, 100.0 * batchDone / mTotalSize, mList.size(), mList.size() - completeNumber, sizeLeft, timeLeft, nSpeed);
                }
                return 0;
            });
            // At most four upload calls: the first, then retries while reTry is 1, 2 or 3, each
            // needing code 10007 and no interrupt seen. The same task object is reused for every
            // attempt.
            int reTry = 0;
            int errorCode;
            // 10007 时最多重试 3 次
            do {
                errorCode = DMSdk.getInstance().upload(task);
                reTry++;
            } while (reTry <= 3 && errorCode == 10007 && !mStopped);

            if (!alreadyAdd.get()) {
                mUploaded += file.mSize;
            }

            // Both codes come back as 10000, which the batch loop treats as its signal to stop.
            if (errorCode == 10000
                    || errorCode == 10223) {
                return 10000;
            }

            return (!mStopped && errorCode == 0) ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
        }

        //根据当前时间的前五秒平均网速
        private long getAverageValueOfPre5s(long currentBytes, long curTime) {
            // Same five-slot averaging as the other tasks, over the upload ring.
            long total = 0;
            if (DownloadInfoStr[index] == null) {
                for (int i = 0; i < index; i++) {
                    total += DownloadInfoStr[i].downloadBytes;
                }
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[0].curTime + 1000);

            } else {
                for (DownloadInfo bytes : DownloadInfoStr) {
                    total += bytes.downloadBytes;
                }
                total -= DownloadInfoStr[index].downloadBytes;
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[index].curTime);
            }

        }

        public int run() {
            return uploadFile(mList);
        }
    }

    /**
     * Creates one disk folder, handling a name clash. Only DMDir instances are created, and
     * anything else gives RET_AFTER_FAIL. It has no listener field of its own, so
     * setProgressListener sets the helper's static listener.
     */
    private class CreateDirTask {
        private int mOperationWhenSaveName = 0;
        private String newName = null;
        private DMFile mFolder;

        public CreateDirTask(DMFile folder) {
            mFolder = folder;
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        /**
         * A clash uses the remembered choice or asks the listener. Rename creates parent +
         * newName. Skip returns RET_AFTER_SKIP. Overwrite creates nothing and falls through to
         * RET_AFTER_FAIL. A missing folder is created directly. Any exception gives
         * RET_AFTER_FAIL.
         */
        public int run() {
            boolean ret = false;
            if (DMDir.class.isInstance(mFolder)) {

                try {
                    if (DMSdk.getInstance().isExisted(mFolder.mPath)) {
                        int op = OP_OVERWRITE;
                        if (mOperationWhenSaveName != 0) {
                            op = -mOperationWhenSaveName;
                        } else {
                            op = mListener.onSameFile(mFolder.getName(), 0);
                            if (op < 0) {
                                mOperationWhenSaveName = op;
                                op = -op;
                            }
                        }

                        if (op == OP_RENAME) { //重命名
                            String mfolder = mFolder.getParent();
                            newName = getFileName(mfolder, mFolder.getName(), new FileExistsTest() {
                                @Override
                                public boolean test(String folder, String name) {
                                    return DMSdk.getInstance().isExisted(folder + name);
                                }
                            });
                            String desUrl = mfolder + newName;
                            ret = FileOperationHelper.this.createUdiskDir(desUrl);
                            return ret ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
                        } else if (op == OP_SKIP) { //跳过
                            return RET_AFTER_SKIP;
                        }

                    } else {
                        ret = FileOperationHelper.this.createUdiskDir(mFolder.mPath);
                        return ret ? RET_AFTER_SUCCESS : RET_AFTER_FAIL;
                    }
                } catch (Exception e) {
                    return RET_AFTER_FAIL;
                }
            }
            return RET_AFTER_FAIL;
        }
    }

    /**
     * Downloads disk entries into the local "My Downloads" folder, rebuilding folder trees and
     * handling clashes against local files. Each saved file is handed to the media scanner. The
     * constructor sums sizes from the disk listing.
     */
    private class DownloadTask {
        private List<DMFile> mList;
        private FileOperationService.IProgressListener mListener;
        private long mDownloaded = 0;
        private int completeNumber = 0;
        private long mTotalSize = 0;
        private int mSkipNum = 0;
        private int mOperationWhenSaveName = 0;
        private boolean mStopped = false;
        private Context mContext;
        private String newName = null;
        private String headFolderName = null;
        private String headFolderParent = null;
        List<DMFile> finishedList = new ArrayList<>();

        //计算网速
        private long lastTime = 0;
        private DownloadInfo[] DownloadInfoStr = new DownloadInfo[5];
        private int index = 0;
        private boolean isFirst = true;
        private long lastDownloadBytes = 0;

        public DownloadTask(Context context, List<DMFile> list) {
            mContext = context;
            mList = list;
            for (int i = 0; i < list.size(); i++) {
                if (Thread.currentThread().isInterrupted()) break;
                DMFile file = list.get(i);
                if (!file.isDir()) {
                    mTotalSize += file.mSize;
                } else {
                    mTotalSize += getUdiskFolderSize(file);
                }
            }
        }

        public int getSkipNumber() {
            return mSkipNum;
        }

        public void setProgressListener(FileOperationService.IProgressListener listener) {
            mListener = listener;
        }

        /**
         * Compares the space free at the local root with the batch total. Equal counts as enough,
         * unlike the strict test on the disk side.
         */
        private boolean checkSpace() {
            long ava = SDCardUtil.getAvailableSizeOf(getLocalRootPath());
            return ava >= mTotalSize;

        }

        /**
         * The batch ends on an interrupt exception, codes 10000 or 10223, or when a callback saw
         * an interrupt. It succeeds only if downloaded plus skipped entries equal the list size.
         */
        public int downloadFile(List<DMFile> list) {

            if (!checkSpace()) {
                if (!Thread.currentThread().isInterrupted() && mListener != null)
                    mListener.onFinished(ERROR_PHONE_NOT_ENOUGH_SPACE, null);
                return RET_AFTER_FAIL;
            }
            for (DMFile file : list) {
                int ret = RET_AFTER_FAIL;
                try {
                    ret = downloadFile(file, null);
                } catch (Exception e) {
                    if (e != null && e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

                if (ret == RET_AFTER_SKIP) {
                    mSkipNum++;
                } else if (ret == RET_AFTER_SUCCESS) {
                    finishedList.add(file);
                    if (mListener != null) mListener.onFileFinished(file);
                } else {
                    if (ret == 10000
                            || ret == 10223) {
                        break;
                    }
                }

                completeNumber++;
                // Cleared after each top-level item so the next folder sets its own
                // headFolderName and is not moved into an earlier folder's new name.
                headFolderName = null;
                newName = null;

                if (mStopped) break;
            }
            newName = null;
            headFolderName = null;
            if (finishedList.size() + mSkipNum == list.size()) {
                System.out.println("download ret ss");
                return RET_AFTER_SUCCESS;
            }
            return RET_AFTER_FAIL;
        }

        /**
         * dstFolder is a path under the download folder, and null means the download folder
         * itself. The first folder seen records the top folder's name and parent for mapping its
         * children.
         */
        public int downloadFile(DMFile file, String dstFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

            String desFolder;
            String downloadPath = getDownloadPath();
            if (dstFolder == null) {
                desFolder = getDownloadPath();
            } else {
                desFolder = getDownloadPath() + "/" + dstFolder;
            }
            int ret;
            if (file.isDir()) {
                if (headFolderName == null) {
                    headFolderName = file.getName();
                    headFolderParent = file.getParent();
                }
                ret = downloadFolderFromUdisk(file, desFolder);
            } else {
                System.out.println("loc folder pa:" + desFolder);
                ret = downLoadFromUdisk(file, desFolder);
            }
            System.out.println("downloadFile:" + ret);
            return ret;
        }


        /**
         * If the local folder exists: skip drops the tree, rename makes a free-named folder and
         * keeps newName for the children, and overwrite merges into it. A missing folder is
         * created first. If the disk listing returns null, nothing is downloaded and the result
         * stays RET_AFTER_SUCCESS. Otherwise the result is the last child's.
         */
        private int downloadFolderFromUdisk(DMFile file, String desFolder) throws IOException, InterruptedException {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            int ret = RET_AFTER_SUCCESS;

            File localFolder = new File(desFolder + File.separator + file.mName);
            if (localFolder.exists()) {
                int op = OP_OVERWRITE;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == OP_RENAME) { //重命名
                    String folder = localFolder.getParent();
                    newName = getFileName(folder, localFolder.getName(), mLocalFileTest);
                    localFolder = new File(folder, newName);
                    localFolder.mkdir();

                } else if (op == OP_SKIP) { //跳过
                    return RET_AFTER_SKIP;
                }
            } else {
                localFolder.mkdir();
            }

            List<DMFile> fileList = null;
            try {
                fileList = FileOperationHelper.this.getUdiskFolderAllFiles(file);
            } catch (Exception e) {
                if (e != null && e instanceof InterruptedException) {
                    throw new InterruptedException();
                }
            }

            if (fileList != null) {
                for (DMFile subfile : fileList) {
                    String floderName = null;
                    if (headFolderName != null) {
                        String fPath = subfile.getParent();
                        // The path under the download folder runs from the top folder's name on.
                        // After a rename, everything before the first "/" is replaced by newName.
                        // Example: "Pics/2020" with newName "Pics(1)" becomes "Pics(1)/2020".
                        floderName = fPath.substring(headFolderParent.length());
                        System.out.println("loc folder pa3:" + floderName);
                        if(newName != null) floderName = newName + floderName.substring(floderName.indexOf("/"));
                    }

                    ret = downloadFile(subfile, floderName);
                }
            }

            return ret;
        }

        /**
         * A clash asks or reuses the remembered choice. Rename picks a free local name with
         * mLocalFileTest, and overwrite downloads over the existing file. The parent folders are
         * created first, and failing to create them gives RET_AFTER_FAIL. A successful file is
         * moved into place if renamed, then scanned.
         */
        private int downLoadFromUdisk(DMFile file, String saveFolder) throws IOException, InterruptedException {
            System.out.println("downLoadFromUdisk "+file.mPath+", savePath = "+saveFolder);
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

            File localFile = new File(saveFolder + File.separator + file.mName);
            if (localFile.exists()) {
                int op = OP_OVERWRITE;
                if (mOperationWhenSaveName != 0) {
                    op = -mOperationWhenSaveName;
                } else {
                    op = mListener.onSameFile(file.getName(), 0);
                    if (op < 0) {
                        mOperationWhenSaveName = op;
                        op = -op;
                    }
                }

                if (op == OP_RENAME) { //重命名
                    String folder = localFile.getParent();
                    String newName = getFileName(folder, localFile.getName(), mLocalFileTest);
                    localFile = new File(folder, newName);
                } else if (op == OP_SKIP) { //跳过
                    return RET_AFTER_SKIP;
                }
            }

            // Only a missing target needs its folders made. An overwrite target already has its
            // folder.
            if(!localFile.exists()){
                //创建文件路径
                File localFolder = new File(saveFolder);
                if(!localFolder.exists()){
                   boolean ret = localFolder.mkdirs();
                   if(!ret){
                       return RET_AFTER_FAIL;
                   }
                }
            }

            final AtomicBoolean alreadyAdd = new AtomicBoolean();
            alreadyAdd.set(false);
            final Thread thread = Thread.currentThread();

            // The SDK saves under the disk file's own name, so a renamed copy is fetched into the
            // cache folder and then moved to its new name.
            final String fetchFolder = localFile.getName().equals(file.mName) ? saveFolder : getCachePath();
            DMDownload task = new DMDownload(file.mPath, fetchFolder, new Request.OnProgressChangeListener() {
                @Override
                public int onProgressChange(int i, long total, long progress) {

                    mStopped = thread.isInterrupted();
                    if (mStopped) return -1;
                    if (mListener != null) {
                        long batchDone = mDownloaded + progress;
                        if(progress >= total){
                            alreadyAdd.set(true);
                            mDownloaded+=total;
                        }
                        long currentTime = System.currentTimeMillis();
                        String nSpeed = null;
                        String timeLeft = null;

                        if ((currentTime - lastTime) >= 1000 && !isFirst) {

                        long bytePerSencond = 0;
                        if (DownloadInfoStr[index] == null) {
                            if(index ==0) {
                                bytePerSencond = batchDone - lastDownloadBytes;
                            }else {
                                bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                            }
                            DownloadInfoStr[index] = new DownloadInfo(currentTime, batchDone - lastDownloadBytes);
                        } else {
                            bytePerSencond = getAverageValueOfPre5s(batchDone, currentTime);
                            DownloadInfoStr[index].curTime = currentTime;
                            DownloadInfoStr[index].downloadBytes = batchDone - lastDownloadBytes;

                        }

                        nSpeed = FileInfoUtils.getLegibilityFileSize(bytePerSencond) + BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Speed_psec);
                        if (bytePerSencond <= 0) {
                            timeLeft = BrothersApplication.getInstance().getString(R.string.DM_File_Operate_Remain_Time_unknow);
                        } else {
                            long timelength = (mTotalSize - batchDone) / bytePerSencond;
                            timeLeft = TimeTool.convertSeconds(BrothersApplication.getInstance(), (int) timelength);
                        }

                        index = ++index % DownloadInfoStr.length;
                        lastTime = currentTime;
                        lastDownloadBytes = batchDone;
                    } else {
                        if (isFirst) {
                            isFirst = false;
                            lastDownloadBytes = batchDone;
                        }
                    }

                        long sizeLeft =  mTotalSize - batchDone;
                        sizeLeft =sizeLeft < 0?0:sizeLeft;
                        mListener.onProgressChanged(file.mName, 100.0 * batchDone / mTotalSize, mList.size(), mList.size() - completeNumber, sizeLeft, timeLeft, nSpeed);
                    }
                    return 0;
                }
            });
            int reTry = 0;
            int errorCode;
            // 10007 时最多重试 3 次
            do {
                errorCode = DMSdk.getInstance().download(task);
                // Reset after every attempt, so the first callback of a retry, or of the next
                // file, sets a fresh starting byte count.
                isFirst = true;
                reTry++;
            } while (reTry <= 3 && errorCode == 10007 && !mStopped);
            if (!alreadyAdd.get()) {
                mDownloaded += file.mSize;
            }
            if (errorCode == 10000
                    || errorCode == 10223) {
                return errorCode;
            }

            boolean bRet = (!mStopped && errorCode == 0);
            // A renamed download lands in the cache folder under its disk name and is moved to the
            // chosen name. A failed move makes the file RET_AFTER_FAIL. Both folders sit under
            // getLocalRootPath().
            if (bRet && !fetchFolder.equals(saveFolder)) bRet = new File(fetchFolder, file.mName).renameTo(localFile);
            if (bRet) {
                refreshSytemDataBase(localFile.getAbsolutePath());
                return RET_AFTER_SUCCESS;
            }

            return RET_AFTER_FAIL;
        }

        //根据当前时间的前五秒平均网速
        private long getAverageValueOfPre5s(long currentBytes, long curTime) {
            // Same five-slot averaging as the other tasks, over the download ring.
            long total = 0;
            if (DownloadInfoStr[index] == null) {
                for (int i = 0; i < index; i++) {
                    total += DownloadInfoStr[i].downloadBytes;
                }
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[0].curTime + 1000);

            } else {
                for (DownloadInfo bytes : DownloadInfoStr) {
                    total += bytes.downloadBytes;
                }
                total -= DownloadInfoStr[index].downloadBytes;
                total += currentBytes - lastDownloadBytes;
                return total * 1000 / (curTime - DownloadInfoStr[index].curTime);
            }

        }

        /**
         * Before KitKat, a media-mounted broadcast for external storage triggers a wide rescan.
         * From KitKat on, only the one saved path is scanned.
         */
        private void refreshSytemDataBase(String path) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
            }
        }

        public int run() {
            return downloadFile(mList);
        }
    }


    /**
     * Name probe for getFileName. Local checks use mLocalFileTest, and disk checks call isExisted
     * on folder and name joined directly.
     */
    public interface FileExistsTest {
        public boolean test(String folder, String name) throws IOException;
    }

    private class RenameTask {
        public DMFile mFile;
        private String mNewName;

        public RenameTask(DMFile file, String newName) {
            mFile = file;
            mNewName = newName;
        }

        public boolean run() {
            return renameFile(mFile, mNewName);
        }

        /**
         * The target is the parent path plus newName. If that name exists, the shared listener
         * gets ERROR_RENAME_NAME_EXIST and nothing is renamed. After a successful rename, playback
         * skips to the next track when the playing path contains the old full path. So renaming
         * the folder of the current track also skips, since ".../music" is contained in
         * ".../music/a.mp3".
         */
        boolean renameFile(DMFile src, String newName) {
            boolean bRet = false;
            String pathDest = src.getParent() + newName;
            if (isNameExist(pathDest, src.mLocation)) {
                mListener.onFinished(ERROR_RENAME_NAME_EXIST, null);
                return bRet;
            }

            boolean bOK = renameFileOperation(src, newName);
            if (bOK) {
                bRet =  bOK;
                if (AodPlayer.getInstance().getIsPlaying()) {
                    String filePath =getFullPath(src);
                    String playList = AodPlayer.getInstance().getCurPlayPath();
                    if(playList.contains(filePath)){
                        AodPlayer.getInstance().playNext();
                    }
                }
            }

            return bRet;
        }

        /**
         * Disk entries (mLocation 1) are renamed by the SDK, where 0 means success. Any other
         * location uses File.renameTo.
         */
        private boolean renameFileOperation(DMFile src, String desName) {
            boolean bRet = false;
            if (src.mLocation == 1) {
                String urlDst = src.getParent() + desName;
                int ret = DMSdk.getInstance().rename(src.mPath, urlDst);//修改名字
                bRet = (ret == 0);
            } else {
                File file = new File(src.getPath());
                String newPath = src.getParent() + desName;
                boolean bOK = file.renameTo(new File(newPath));//修改名字
                if (bOK) {
                    bRet = true;
                }
            }

            return bRet;
        }
    }

    /**
     * Callers append folder names directly to this value, with no separator added.
     */
    public static String getLocalRootPath() {
        String path = SDCardUtil.getPrimarySDCard();

        if (path.length() == 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            path = SDCardUtil.getPrimarySDCard();
        }

        return path;
    }

    public String getDownloadPath() {
        return getLocalRootPath() + "My Downloads";
    }

    /**
     * Creates only the last folder level, with mkdir. getInstance calls this once, when the
     * singleton is first built.
     */
    public static void initDownloadFolder() {
        File f = new File(getLocalRootPath() + "My Downloads");
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Deletes the .airdisk-cache folder and the app's cache, external cache and files folders, the
     * folders themselves included. The first exception, an interrupt for example, skips the
     * deletions after it. getCachePath makes the cache folder again the next time it is called.
     */
    public void clearCache(){
            try {
                Application context = BrothersApplication.getInstance();
                File  file = new File(mHelper.getCachePath());
                deleteLocalFile(file);
                deleteLocalFile(context.getCacheDir());
                deleteLocalFile(context.getExternalCacheDir());
                deleteLocalFile(context.getFilesDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
     }

    /**
     * Adds up the same four folders that clearCache removes. A null folder, such as a missing
     * external cache, counts as 0 through getLocalFolderSize.
     */
    public long getCacheSize(){
        long total = 0;
        Application context = BrothersApplication.getInstance();
        if (context != null) {
            File cacheFolder = new File(getCachePath());
            File cacheDir = context.getCacheDir();
            File externalCacheDir = context.getExternalCacheDir();
            File filesDir = context.getFilesDir();
            long size1 = getLocalFolderSize(cacheFolder);
            long size2 = getLocalFolderSize(cacheDir);
            long size3 = getLocalFolderSize(externalCacheDir);
            long size4 = getLocalFolderSize(filesDir);
            total = size1 + size2 + size3 + size4;
        }

        return total;

    }

    /**
     * Creates the folder on demand. Its leading dot keeps it out of listLocalFolderAllFiles when
     * hidden files are excluded.
     */
    public String getCachePath() {
        File file = new File(getLocalRootPath(),".airdisk-cache");
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getPath();
    }

    /**
     * MD5 of path, last-modified time and device UUID joined together. The same file on the same
     * device gives the same id, and a new modification time gives a new one.
     */
    public String generateFileId(Context context, DMFile file) {
        String temp = file.mPath + file.mLastModify + AndroidConfig.getDeviceUuid(context);
        return MD5Tools.toMD5(temp);
    }

}
