/*
 * Loads directory and category listings for a file-manager view and delivers each result to the
 * view on the main thread. fillDataToList picks a source by curFileType: the local download
 * folder, the device's storages or a paged folder listing, the vault's encrypted listing, or a
 * category listing. It runs the fetch on an IO thread and hands a DataList to onFillDataToList,
 * with curPageIndex carrying the paging between calls and resetPagerParam starting over. An RxBus
 * listener set up in the constructor appends uploaded files, clears the first-connect flag and
 * closes the password dialog. getPasswordState, getVaultPath and the two notifyItemDelete
 * overloads run their own one-shot streams, and each subscription goes into mCompositeSubscription
 * so stop() cancels them together.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.BasePresenter;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.event.UploadEndEvent;
import com.zenribex.airdiskhdd.ui.MainFragment;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.zenribex.dmsdk.util.DMFileTypeUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FileManagerDirViewP extends BasePresenter<FileManagerDirView> {
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Index of the next page to fetch. It is volatile because the IO-thread body increments it
     * while other threads read it. Page n starts at offset n*pagerSize.
     */
    public volatile int curPageIndex=0;
    public final int pagerSize=200;
    public volatile int totalPage=0;
    /**
     * Holds either one of MainFragment's FILE_TYPE_ constants or a DMFileCategoryType ordinal.
     * fillDataToList and the upload listener compare it against both kinds.
     */
    public int curFileType;
    /**
     * getPasswordState's compareAndSet sets this to true, so the device is asked only once. A
     * SupportFunctionEvent with mType above 0 sets it back to false, which lets the next
     * getPasswordState call query the device again.
     */
    public AtomicBoolean isFirstTimeOnDeviceConnected =new AtomicBoolean(false);
    public FileManagerDirViewP(int fType,CompositeSubscription callerSubscription){
        curFileType = fType;
        // The caller's composite is shared. Everything this presenter starts goes into its own
        // composite, which is added to the caller's, so stop() ends this presenter's work only.
        callerSubscription.add(mCompositeSubscription);
        initListenter();
    }

    public void initListenter(){
        // Bus events can be posted from any thread. Observing them on the main thread lets the
        // handlers below call the view directly.
        Subscription s = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                if (object == null) return;

                // Upload types 0, 2 and 3 are matched to the video, music and book categories. An
                // upload is appended only when this presenter shows that category, and any other
                // type is ignored.
                if (object instanceof UploadEndEvent) {
                    UploadEndEvent tmp = (UploadEndEvent) object;
                    switch (tmp.type) {
                        case 0:
                            if (curFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal()) {
                                addData(tmp.upLoadList);
                            }
                            break;
                        case 2:
                            if (curFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()) {
                                addData(tmp.upLoadList);
                            }
                            break;
                        case 3:
                            if (curFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal()) {
                                addData(tmp.upLoadList);
                            }
                            break;
                    }
                } else if(object instanceof SupportFunctionEvent){
                    SupportFunctionEvent tmp = (SupportFunctionEvent) object;
                    if(tmp.mType>0) { isFirstTimeOnDeviceConnected.set(false); }
                } else if(object instanceof PasswordChangeEvent){
                    getV().closeForceSetPasswordDialog();
                }
            }
        });
         mCompositeSubscription.add(s);
    }
    /**
     * Appends to the view without fetching again, so the paging counters stay where they are.
     */
    public void addData(List<DMFile> list) {
        getV().notifyItemAdd(list);
    }

    /**
     * Called for a fresh load (isAdd false), so the next request asks for offset 0.
     */
    public void resetPagerParam(){
        curPageIndex=0;
        totalPage=0;
    }
    /**
     * Holds the listing request in flight, so the next fillDataToList can cancel it.
     */
    Subscription getFileListSubscription;
    /** Counts the loads started; only the newest one moves the paging counters. */
    private int loadCount = 0;
    /**
     * Because the method is synchronized, the cancel, the counter bump and the new subscription
     * happen as one step. The body's synchronized blocks use the same monitor, so they see a
     * consistent loadCount.
     */
    public synchronized void fillDataToList(String curPath,boolean isAdd) {
        // Dropping the previous request first keeps a slower, older page from reaching the view
        // after a newer one. The paging counters are shared, so a dropped request whose body is
        // still running leaves them alone.
        if (getFileListSubscription != null) getFileListSubscription.unsubscribe();
        // Captured for each call and compared with loadCount in the body. For example, if load 5
        // is still running after load 6 has started, load 5 neither resets nor advances
        // curPageIndex.
        final int load = ++loadCount;
        getFileListSubscription = Observable.<DataList>create(new Action1<Emitter<DataList>>() {
            @Override
            public void call(rx.Emitter<DataList> emitter) {
                synchronized (FileManagerDirViewP.this) {
                    // A fresh load clears the counters just before the fetch reads curPageIndex,
                    // so that fetch asks for offset 0. An append keeps the current index.
                    if (!isAdd && load == loadCount) resetPagerParam();
                }
                // These defaults describe a normal result. rw 1 and diskStatus 4 reach the view
                // unless the root storage branch changes them, and onError sends the same values.
                boolean retry = false;
                boolean mountPc = false;
                boolean isComplete = false;
                int rw = 1;
                int diskStatus = 4;
                // The sort order saved under DMFILE_SORT_KEY, or 3 when unset, is passed to each
                // SDK listing call.
                int sortValue = SPUtils.get(getV().getContext(), "DMFILE_SORT_KEY", 3).intValue();
                List<DMFile> list = new ArrayList<>();
                // Download listings are read from the local file system in one go. No paging
                // counter moves and isComplete stays false.
                if (curFileType == MainFragment.FILE_TYPE_DOWNLOAD) {
                    list = getDownloadFileData(curPath);
                    if (list != null && list.size() > 1)
                        FileUtil.sortFileListByName(list);
                } else if (curFileType == MainFragment.FILE_TYPE_AIRDISK||curFileType == MainFragment.FILE_TYPE_PATHSELECT) {
                    // At the root, the storages themselves are listed
                    if ("/".equals(curPath)) {
                        DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
                        // A null info or error code 10007 sets retry. Otherwise the list is filled
                        // only when diskStatus is 4 and the mount status is 1; mount status 0
                        // reports mountPc instead.
                        if (info != null && info.errorCode != 10007) {
                            if (info != null) {
                                diskStatus = info.diskStatus;
                                if (diskStatus == 4) {
                                    if (info.getMountStatus() == 1) {
                                        if (info != null && info.getStorages() != null && info.getStorages().size() > 0) {
                                            // Storages are added in order until one has rw 0. The
                                            // list is then emptied and rw 0 is reported, so a
                                            // single read-only storage hides all of them.
                                            for (DMStorage d : info.getStorages()) {
                                                if (d.rw == 0) {
                                                    rw = 0;
                                                    System.out.println("test DMStorage" + rw);
                                                    list.clear();
                                                    break;
                                                } else {
                                                    list.add(d);
                                                }
                                            }
                                        }
                                    } else if (info.getMountStatus() == 0) {
                                        mountPc = true;
                                    }
                                }
                            }
                        } else {
                            retry = true;
                        }
                    } else {
                        // The offset is curPageIndex*pagerSize. For example, with curPageIndex 2
                        // the call requests at most 200 items starting at offset 400.
                        DMFilePage mDMFilePage = DMSdk.getInstance().getFileListByPage(curPath,curPageIndex*pagerSize,pagerSize, sortValue);

                        if (mDMFilePage == null) {
                            System.out.println("GetFileListByPage mDMFilePage null ");
                        } else {
                            System.out.println("GetFileListByPage mDMFilePage res:" + mDMFilePage.errorCode);
                        }
                        System.out.println("GetFileListByPage mDMFilePage retry:" + retry);
                        // A null page or error code 10007 causes a retry. Any other nonzero code
                        // keeps the empty list, which is sent to the view as a normal result.
                        if (mDMFilePage != null && mDMFilePage.errorCode != 10007) {
                            // A non-empty page advances the index for the next append. An empty
                            // page marks the listing complete and leaves the index unchanged.
                            if (mDMFilePage.errorCode == 0) {
                                if(mDMFilePage.getFiles()!=null && mDMFilePage.getFiles().size()>0) {
                                    synchronized (FileManagerDirViewP.this) {
                                        if (load == loadCount) curPageIndex ++;
                                    }
                                }else{
                                    isComplete = true;
                                }
                                list = mDMFilePage.getFiles();
                            }
                            // A null getFiles() is replaced by an empty list, so list.size() below
                            // never meets null. Path selection keeps only directories.
                            if (list == null) {
                                list = new ArrayList<>();
                            } else {
                                if(curFileType == MainFragment.FILE_TYPE_PATHSELECT)
                                    list = getUdiskFolderFromList(list);
                            }
                            System.out.println("GetFileListByPage:" + list.size());
                        } else {
                            retry = true;
                        }
                    }
                } else if (curFileType == MainFragment.FILE_TYPE_VAULT) {
                    // Follows the same paging and retry rules as the folder listing, but against
                    // the vault's encrypted listing for curPath.
                    DMFilePage mDMFilePage = DMSdk.getInstance().getEncryptFileListByPage(curPath, curPageIndex * pagerSize, pagerSize, sortValue);
                    if(mDMFilePage!=null && (mDMFilePage==null || mDMFilePage.errorCode!=10007)){
                        if(mDMFilePage.errorCode ==0 ) {
                            if(mDMFilePage.getFiles()!=null &&mDMFilePage.getFiles().size()>0) {
                                synchronized (FileManagerDirViewP.this) {
                                    if (load == loadCount) curPageIndex ++;
                                }
                            }else{
                                isComplete=true;
                            }
                            list = mDMFilePage.getFiles();
                        }
                    }else{
                        retry = true;
                    }
                } else {
                    // Any other curFileType is treated as a DMFileCategoryType ordinal and listed
                    // by category, without a path.
                    DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByOrdinal(curFileType);
                    DMFilePage mDMFilePage = DMSdk.getInstance().getFileListByTypeAndPage(type,curPageIndex * pagerSize, pagerSize, sortValue);
                    if(mDMFilePage!=null && (mDMFilePage==null || mDMFilePage.errorCode!=10007)){
                        if(mDMFilePage.errorCode ==0 ) {
                            if(mDMFilePage.getFiles()!=null &&mDMFilePage.getFiles().size()>0) {
                                synchronized (FileManagerDirViewP.this) {
                                    if (load == loadCount) curPageIndex ++;
                                }
                            }else{
                                isComplete=true;
                            }
                            list = mDMFilePage.getFiles();
                        }
                    }else{
                        retry = true;
                    }

                }
                // The RetryException goes to RetryWithDelay in retryWhen, which decides whether to
                // resubscribe and run the whole body again. A rerun recomputes the offset from the
                // current curPageIndex.
                if(retry){
                    emitter.onError(new RetryWithDelay.RetryException("ERROR_NETWORK"));
                }else{
                    emitter.onNext(new DataList(mountPc,list,isAdd,isComplete,rw,diskStatus));
                    emitter.onCompleted();
                }

            }
        }, Emitter.BackpressureMode.BUFFER)
                .retryWhen(new RetryWithDelay(3,500))
                .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<DataList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                System.out.println("GetFileListByPage onError:"+e.getMessage());
                // When the error reaches this point, the view still gets a DataList with a null
                // list, the caller's isAdd and the default rw and status. onFillDataToList is
                // therefore called on failure as well as on success.
                getV().onFillDataToList(new DataList(false,null,isAdd,false,1,4));
            }

            @Override
            public void onNext(DataList d) {
                System.out.println("GetFileListByPage onNext");
                getV().onFillDataToList(d);
            }
        });
        mCompositeSubscription.add(getFileListSubscription);
    }

    /**
     * The result passed to onFillDataToList. list holds the files of this load, isAdd tells
     * whether to append or replace, and isComplete means the page came back empty. mountPc, rw and
     * initStatus carry the storage state read at the root.
     */
    public static class DataList{
        public boolean mountPc;
        public List<DMFile> list;
        public boolean isAdd;
        public boolean isComplete;
        public int rw;
        public int initStatus = 4;
        public DataList(boolean mountPc,List<DMFile> list,boolean isAdd,boolean isComplete,int rw,int initStatus){
            this.mountPc = mountPc;
            this.list =  list;
            this.isAdd= isAdd;
            this.isComplete = isComplete;
            this.rw = rw;
            this.initStatus = initStatus;
        }
    }


    /**
     * Returns a new list with only the directory entries, in their original order, and leaves the
     * input list unchanged.
     */
    protected List<DMFile> getUdiskFolderFromList(List<DMFile> list){
        ArrayList<DMFile> folders = new ArrayList<>();
        for (DMFile dmFile : list) {
            if (dmFile.isDir) {
                folders.add(dmFile);
            }
        }
        return folders;
    }
    /**
     * Turns the local folder at path into DMFile items, skipping entries whose length is 0.
     * listFiles returns null when path does not denote a directory or an I/O error occurs, and
     * then the result is an empty list.
     */
    private List<DMFile> getDownloadFileData(String path) {
        List<DMFile> fileItemList = new ArrayList<>();
        File fileRoot = new File(path);
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                if (file.length() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        File[] files = fileRoot.listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                DMFile item;
                // Directories become DMDir with isDir set, while files get a category derived from
                // their name. mLocation is set to 0 on every item.
                if (file.isDirectory()) {
                    item = new DMDir();
                    item.isDir = true;
                } else {
                    item = new DMFile();
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                }
                item.mLastModify = file.lastModified();
                item.mPath = file.getAbsolutePath();
                item.mSize = file.length();
                item.mName = file.getName();
                item.mLocation = 0;
                fileItemList.add(item);

            }
        }

        return fileItemList;
    }
    /**
     * Fetches the vault path on an IO thread. A null result or code 13022 or 10007 throws a
     * RetryException for RetryWithDelay, and if the stream still fails the view gets null.
     */
    public void getVaultPath(){
        Subscription subscription = Observable.fromCallable(new Callable<DMVaultPath>() {
            @Override
            public DMVaultPath call() {
                DMVaultPath currrent= DMSdk.getInstance().getVaultPath();
                if(currrent==null||currrent.errorCode == 13022||currrent.errorCode == 10007){
                    throw new RetryWithDelay.RetryException("get valut path fail");
                }
                return  currrent;
            }
        })
                .retryWhen(new RetryWithDelay(2,200))
                .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<DMVaultPath>() {
            @Override
            public void call(DMVaultPath ret) {
                getV().onGetVaultPath(ret);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                getV().onGetVaultPath(null);
            }
        });
        mCompositeSubscription.add(subscription);
    }

    public void notifyItemDelete(final String path) {
        // The lock covers building the subscription only. The list edit itself runs later on the
        // main thread, where the adapter reads the list.
        synchronized (FileManagerDirView.class) {
            // On the main thread, finds the first entry whose mPath equals path and removes it. It
            // returns that entry's former index, or -1 if nothing matched, and the view receives
            // that value.
            Subscription subscription = Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {
                    int position = -1;
                    ListIterator<DMFile> sListIterator = getV().mFileList.listIterator();
                    while (sListIterator.hasNext()) {
                        DMFile e = sListIterator.next();
                        if (e.mPath.equals(path)) {
                            // After next() has returned the match, previousIndex() gives the
                            // match's index, for example 2 for the third entry. It has to be read
                            // before remove().
                            position = sListIterator.previousIndex();
                            sListIterator.remove();
                            break;
                        }
                    }

                    return position;
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer ret) {
                    getV().notifyItemDelete(ret);

                }
            });
            mCompositeSubscription.add(subscription);
        }
    }
    /**
     * For each item in deleteItems, removes the first list entry with the same mPath, then asks
     * the view to refresh as a whole rather than by position. The empty catch stops a failure
     * partway through, so the removals already made stay in place and onNext still runs.
     */
    public void notifyItemDelete(final List<DMFile> deleteItems) {
        synchronized (FileManagerDirView.class) {
            Subscription subscription = Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() {
                    List<DMFile> files = getV().mFileList;
                    try {
                        for (DMFile deleteFile : deleteItems) {
                            Iterator<DMFile> sListIterator = files.iterator();
                            while (sListIterator.hasNext()) {
                                DMFile e = sListIterator.next();
                                if (e.mPath.equals(deleteFile.mPath)) {
                                    sListIterator.remove();
                                    break;
                                }
                            }
                        }
                    }catch (Throwable t){}
                    return null;
                }
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            System.out.println("notifyItemDelete e:"+e);
                        }

                        @Override
                        public void onNext(Void b) {
                            getV().notifyDataSetByDeleteWapper();
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }
    Subscription getPasswordStateS;
    public void getPasswordState(final DataList d){
        // Only the call that flips the flag from false to true queries the device. Every other
        // call hands d straight to deviceHasPassword.
        if(isFirstTimeOnDeviceConnected.compareAndSet(false,true)){
            getPasswordStateS = Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return DMSupportFunction.isSupportSetPassword(DMSdk.getInstance().getSupportFunction());
                }
            })
            .map(new Func1<Boolean, Integer>() {
                @Override
                public Integer call(Boolean supported) {
                    // On a device without password support, the error handler below passes the
                    // pending data on, with no dialog.
                    if(!supported){
                        throw new RuntimeException("unsupport this function");
                    }
                    return DMSdk.getInstance().getPasswordState();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer ret) {
                    // A password state of 0 makes the view show the forced set-password dialog,
                    // and d is not delivered. Any other value delivers d.
                    if (ret == 0) {
                        getV().showForceSetPasswordDialog();
                    } else if (d != null) {
                        getV().deviceHasPassword(d);
                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Any error ends up here, including the unsupported case thrown in map, and a
                    // non-null d is still delivered to the view.
                    if (d != null) {
                        getV().deviceHasPassword(d);
                    }
                }
            });
            mCompositeSubscription.add(getPasswordStateS);
        }else{
            if (d != null) {
                getV().deviceHasPassword(d);
            }
        }

    }
    @Override
    public void stop() {
        // This unsubscribes this presenter's own composite. In RxJava 1, anything added to it
        // afterwards is unsubscribed at once.
        mCompositeSubscription.unsubscribe();
        super.stop();
    }
}
