/*
 * Drives the disk-initialisation screen: each action runs one blocking SDK call on an io thread
 * through run(), and the Integer it returns becomes a view update on the main thread. run() holds
 * one subscription in work, so starting init or a status read drops the result of any job still
 * pending. Status values are ordinals of DiskInitActivity.Statu, mapped back through STATUS.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.ui.DiskInitActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMStorageInfo;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter of DiskInitActivity: initialises the disk's storage and follows its status (a
 * DiskInitActivity.Statu ordinal, as DMStorageInfo.diskStatus gives it) until it is mounted.
 */
public class DiskInitActivityP extends SPresent<DiskInitActivity> {

    /**
     * Cached once so each returned ordinal maps to a constant without building a new array.
     */
    private static final DiskInitActivity.Statu[] STATUS = DiskInitActivity.Statu.values();
    private Subscription work;

    /** Shows the disk's status as it is now. */
    public void init() {
        getDiskInitStatu();
    }

    /** Initialises the disk; on success it is then mounted. */
    public void startDiskInit() {
        getV().initingDiskUI();
        run(new Callable<Integer>() {
            @Override
            public Integer call() {
                return DMSdk.getInstance().initDisk();
            }
        }, new Action1<Integer>() {
            @Override
            public void call(Integer ret) {
                // Zero from initDisk counts as success; the disk then mounts, so the status poll
                // follows to learn how that ends.
                if (ret == 0) {
                    getV().mountingDiskUI();
                    getDiskInitStatu();
                } else {
                    getV().initFailDiskUI();
                }
            }
        });
    }

    /**
     * Reads the status, waiting while the disk is initialising or mounting; mounted finishes the
     * screen, and a status that cannot be read counts as a failed mount.
     */
    public void getDiskInitStatu() {
        run(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Polls once a second, and a busy state is returned as it is once i reaches 60: a
                // disk still Mounting after 61 reads returns Mounting, and the view shows
                // mountingDiskUI.
                for (int i = 0; ; i++) {
                    DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
                    int status = info == null || info.errorCode != 0 ? DiskInitActivity.Statu.MountFail.ordinal() : info.diskStatus;
                    boolean busy = status == DiskInitActivity.Statu.Initing.ordinal() || status == DiskInitActivity.Statu.Mounting.ordinal();
                    if (!busy || i >= 60) return status;
                    Thread.sleep(1000);
                }
            }
        }, new Action1<Integer>() {
            @Override
            public void call(Integer status) {
                // A status outside the enum's ordinal range is shown as MountFail instead of
                // indexing past the array.
                switch (status >= 0 && status < STATUS.length ? STATUS[status] : DiskInitActivity.Statu.MountFail) {
                    case UnInit:
                        getV().unInitDiskUI();
                        break;
                    case Initing:
                        getV().initingDiskUI();
                        break;
                    case InitFail:
                        getV().initFailDiskUI();
                        break;
                    case Mounting:
                        getV().mountingDiskUI();
                        break;
                    case Mounted:
                        getV().mountSuccessUI();
                        break;
                    // Reached by MountFail and by any Statu constant not listed above.
                    default:
                        getV().mountFailDiskUI();
                        break;
                }
            }
        });
    }

    private void run(Callable<Integer> job, Action1<Integer> then) {
        // Only one job may report at a time; without this an older poll could overwrite the view
        // after a newer one.
        if (work != null) work.unsubscribe();
        work = Observable.fromCallable(job)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(then, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception from the job, such as an interrupted sleep or a throwing
                        // SDK call, ends in the mount-fail screen.
                        getV().mountFailDiskUI();
                    }
                });
    }
}
