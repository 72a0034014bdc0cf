package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.adapter.MyFileAdaper;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.model.DirViewStateChangeEvent;
import com.zenribex.airdiskhdd.present.FileManagerDirViewP;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.MainFragment;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMVaultPath;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;

import rx.subscriptions.CompositeSubscription;

/**
 * File list of one source (the disk, the vault, the local download folder or one category). On
 * the disk it starts with the storages; a folder opens on click and toUpperPath goes back up. Pages
 * of the list are loaded by FileManagerDirViewP, more of them as the end of the list is reached.
 * Every change of folder is posted on the RxBus as a DirViewStateChangeEvent. On the phone, with
 * an OnSelectListener, its files and folders can be selected (MainFragment's edit mode).
 */
public class FileManagerDirView extends FrameLayout implements MainFragment.FileView {

    public interface StorageStatusListener {
        /**
         * rw of the storages just listed: 0 read-only, 1 writable.
         */
        void rwAttr(int permisstion);
    }

    /**
     * A load starts (begin) and its result is shown (end).
     */
    public interface Onload {
        void begin();

        void end();
    }

    /**
     * The phone's edit mode: a long press on a file or folder selects it; while the host is
     * editing, a click selects too instead of opening.
     */
    public interface OnSelectListener {
        boolean isEditing();

        void onSelectChanged(DMFile file);
    }

    private static final int GRID_COLUMNS = 5;

    /**
     * The rows shown, shared with the adapter; the presenter removes deleted entries from it.
     */
    public List<DMFile> mFileList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private MyFileAdaper mAdapter;
    private FileManagerDirViewP mPresenter;
    private Fragment mFragment;
    private int curFileType;
    private StorageStatusListener storageStatusListener;
    private Onload onload;
    private AlertDialog forceSetPasswordDialog;
    private OnSelectListener selectListener;
    /** mountPc and diskStatus of the last fresh load. */
    private boolean mountPc;
    private int diskStatus = 4;

    private String rootPath = "/";
    private String curPath = "/";
    private boolean isLoading;
    private boolean canLoadMore;
    /**
     * The row to focus when it is bound: the focused row, or the row to restore after a change
     * of folder.
     */
    private int focusPosition = 0;
    /**
     * For each folder entered, the row it was opened from, so going up focuses it again.
     */
    private final Deque<Integer> focusStack = new ArrayDeque<>();

    public FileManagerDirView(Context context) {
        this(context, null);
    }

    public FileManagerDirView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the list up for fileType (a MainFragment.FILE_TYPE_* or a category ordinal). host
     * owns the image loads; subscriptions collects the presenter's work.
     */
    public void init(Fragment host, int fileType, CompositeSubscription subscriptions, StorageStatusListener listener) {
        mFragment = host;
        curFileType = fileType;
        storageStatusListener = listener;
        if (fileType == MainFragment.FILE_TYPE_DOWNLOAD) {
            rootPath = FileOperationHelper.getInstance().getDownloadPath();
        }
        curPath = rootPath;

        mPresenter = new FileManagerDirViewP(fileType, subscriptions);
        mPresenter.attachV(this);

        mAdapter = new MyFileAdaper(getContext(), new MyFileAdaper.OnEditStatuListenter() {
            @Override
            public int getStatu() {
                return 0;
            }
        }, mFileList, host, fileType);
        mAdapter.setFocusListener(new MyFileAdaper.OnFocusListener() {
            @Override
            public int getFocusPosition() {
                return focusPosition;
            }
        });
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile model, int tag, RecyclerView.ViewHolder holder) {
                if (selectListener != null && selectListener.isEditing()) {
                    toggleSelected(model);
                } else {
                    openItem(position, model);
                }
            }

            @Override
            public void onItemLongClick(int position, DMFile model, int tag, RecyclerView.ViewHolder holder) {
                if (selectListener != null) toggleSelected(model);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus != null && newFocus.getParent() == mRecyclerView) {
                    int pos = mRecyclerView.getChildAdapterPosition(newFocus);
                    if (pos != RecyclerView.NO_POSITION) focusPosition = pos;
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreIfAtEnd();
            }
        });
    }

    public void setOnloadListener(Onload onload) {
        this.onload = onload;
    }

    /** Lets files be selected, and marks the selected rows. */
    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
        final Paint mark = new Paint();
        mark.setColor(getResources().getColor(R.color.files_selected_mark));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View row = parent.getChildAt(i);
                    int pos = parent.getChildAdapterPosition(row);
                    if (pos >= 0 && pos < mFileList.size() && mFileList.get(pos).selected) {
                        c.drawRect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom(), mark);
                    }
                }
            }
        });
    }

    /** The storages of the root are not selected. */
    private void toggleSelected(DMFile file) {
        if (file instanceof DMStorage) return;
        file.selected = !file.selected;
        mRecyclerView.invalidate();
        selectListener.onSelectChanged(file);
    }

    @Override
    public void selectAll() {
        selectFiles(true);
    }

    @Override
    public void unselectAll() {
        selectFiles(false);
    }

    private void selectFiles(boolean selected) {
        for (DMFile f : mFileList) {
            f.selected = selected && !(f instanceof DMStorage);
        }
        mRecyclerView.invalidate();
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        List<DMFile> out = new ArrayList<>();
        for (DMFile f : mFileList) {
            if (f.selected) out.add(f);
        }
        return out;
    }

    /** Takes these files out of the list (after they left the folder). */
    public void removeFiles(List<DMFile> files) {
        mPresenter.notifyItemDelete(files);
    }

    public String getCurrentPath() {
        return curPath;
    }

    /** The list shows this folder. */
    public boolean isCurrentPath(String path) {
        return trimSlash(path).equals(trimSlash(curPath));
    }

    /** The disk is handed to a PC (mount status 0), as the last fresh load found. */
    public boolean isMountPc() {
        return mountPc;
    }

    /** The disk's status as the last fresh load found: 4 ready, else a DiskInitActivity.Statu ordinal. */
    public int getDiskStatus() {
        return diskStatus;
    }

    /** Goes back to the root and loads it. */
    public void loadRoot() {
        curPath = rootPath;
        focusStack.clear();
        focusPosition = 0;
        loadFiles();
    }

    /**
     * (Re)loads the current folder from its first page.
     */
    public void loadFiles() {
        isLoading = true;
        canLoadMore = false;
        if (onload != null) onload.begin();
        RxBus.getDefault().send(new DirViewStateChangeEvent(curPath));
        if (curFileType == MainFragment.FILE_TYPE_VAULT && "/".equals(rootPath)) {
            // The vault's folder is asked for first; onGetVaultPath goes on.
            mPresenter.getVaultPath();
        } else {
            mPresenter.fillDataToList(curPath, false);
        }
    }

    /**
     * absPath below the list's root, without leading "/": "/sda1/a/b" on the disk gives
     * "sda1/a/b", the root gives "".
     */
    public String getRelativePath(String absPath) {
        String rel = absPath == null ? "" : absPath;
        if (!"/".equals(rootPath) && rel.startsWith(rootPath)) {
            rel = rel.substring(rootPath.length());
        }
        while (rel.startsWith("/")) rel = rel.substring(1);
        while (rel.endsWith("/")) rel = rel.substring(0, rel.length() - 1);
        return rel;
    }

    public boolean isCanToUpper() {
        return !trimSlash(curPath).equals(trimSlash(rootPath));
    }

    /**
     * Opens the parent folder and focuses the row this folder was opened from.
     */
    public void toUpperPath() {
        String path = trimSlash(curPath);
        int i = path.lastIndexOf('/');
        String parent = i <= 0 ? "/" : path.substring(0, i);
        if (parent.length() < trimSlash(rootPath).length()) parent = rootPath;
        curPath = parent;
        focusPosition = focusStack.isEmpty() ? 0 : focusStack.pop();
        loadFiles();
    }

    /**
     * Switches between rows and a grid, keeping the focused entry.
     */
    public void switchRecycViewMode() {
        if (mAdapter.mRecyclerModel == MyFileAdaper.RecyclerModel.List) {
            mAdapter.mRecyclerModel = MyFileAdaper.RecyclerModel.Grid;
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), GRID_COLUMNS));
        } else {
            mAdapter.mRecyclerModel = MyFileAdaper.RecyclerModel.List;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        mAdapter.notifyDataSetChanged();
        if (focusPosition < mFileList.size()) mRecyclerView.scrollToPosition(focusPosition);
    }

    public MyFileAdaper.RecyclerModel getModel() {
        return mAdapter.mRecyclerModel;
    }

    // ---- called by FileManagerDirViewP ----

    /**
     * Shows a loaded page. A fresh load replaces the list and also has the presenter check,
     * once per connection, that the disk has an access password.
     */
    public void onFillDataToList(FileManagerDirViewP.DataList d) {
        fillData(d);
        if (!d.isAdd && "/".equals(curPath) && curFileType == MainFragment.FILE_TYPE_AIRDISK) {
            mPresenter.getPasswordState(null);
        }
    }

    public void deviceHasPassword(FileManagerDirViewP.DataList d) {
        fillData(d);
    }

    public void showForceSetPasswordDialog() {
        closeForceSetPasswordDialog();
        forceSetPasswordDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.files_force_set_password)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void closeForceSetPasswordDialog() {
        if (forceSetPasswordDialog != null && forceSetPasswordDialog.isShowing()) {
            forceSetPasswordDialog.dismiss();
        }
        forceSetPasswordDialog = null;
    }

    /**
     * The vault's folder becomes the list's root; without one the list stays empty.
     */
    public void onGetVaultPath(DMVaultPath vaultPath) {
        if (vaultPath != null && vaultPath.path != null) {
            rootPath = vaultPath.path;
            curPath = rootPath;
            loadFiles();
        } else {
            fillData(new FileManagerDirViewP.DataList(false, null, false, true, 1, 4));
        }
    }

    public void notifyItemAdd(List<DMFile> list) {
        mAdapter.addData(list);
        if (onload != null) onload.end();
    }

    /**
     * The presenter has already taken the row out of mFileList; -1 means nothing matched.
     */
    public void notifyItemDelete(int position) {
        if (position >= 0) {
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyItemRangeChanged(position, mFileList.size() - position);
        }
    }

    public void notifyDataSetByDeleteWapper() {
        mAdapter.notifyDataSetChanged();
    }

    // ---- inside ----

    private void fillData(FileManagerDirViewP.DataList d) {
        isLoading = false;
        if (storageStatusListener != null) storageStatusListener.rwAttr(d.rw);
        if (d.isAdd) {
            mAdapter.addData(d.list);
        } else {
            mAdapter.setData(d.list);
            mountPc = d.mountPc;
            diskStatus = d.initStatus;
            if (focusPosition >= mFileList.size()) focusPosition = 0;
            if (!mFileList.isEmpty()) mRecyclerView.scrollToPosition(focusPosition);
        }
        // The storage list and the local folder come in one piece; a short page is the last one.
        canLoadMore = !d.isComplete && !"/".equals(curPath) && curFileType != MainFragment.FILE_TYPE_DOWNLOAD
                && d.list != null && d.list.size() >= mPresenter.pagerSize;
        if (onload != null) onload.end();
    }

    private void loadMoreIfAtEnd() {
        if (isLoading || !canLoadMore) return;
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= mFileList.size() - 1) {
            isLoading = true;
            mPresenter.fillDataToList(curPath, true);
        }
    }

    /**
     * A folder opens. A file opens through FileOperationHelper.openFile; what it leaves to the
     * caller (files on the disk) opens here: pictures in the image viewer with the other pictures
     * of this list, music plays with the other music of this list, a book is downloaded and then
     * opened, anything else goes to another app.
     */
    private void openItem(int position, DMFile file) {
        if (file.isDir()) {
            focusStack.push(position);
            focusPosition = 0;
            curPath = file.mPath;
            loadFiles();
            return;
        }
        Activity activity = mFragment.getActivity();
        FileOperationHelper helper = FileOperationHelper.getInstance();
        if (helper.openFile(file, activity, new ArrayList<>(mFileList))) {
            return;
        }
        DMFileCategoryType type = file.getType();
        if (type == DMFileCategoryType.E_PICTURE_CATEGORY) {
            ArrayList<DMFile> pictures = new ArrayList<>();
            int index = 0;
            for (DMFile f : mFileList) {
                if (f.getType() == type) {
                    if (f == file) index = pictures.size();
                    pictures.add(f);
                }
            }
            FileOperationHelper.currentImgPostionInAll = index;
            helper.openPicture(activity, pictures, index);
        } else if (type == DMFileCategoryType.E_MUSIC_CATEGORY) {
            List<String> playList = new ArrayList<>();
            for (DMFile f : mFileList) {
                if (f.getType() == type) playList.add(playUrl(f));
            }
            AodPlayer.getInstance().setPlayList(playList);
            AodPlayer.getInstance().startPlay(playUrl(file));
        } else if (type == DMFileCategoryType.E_BOOK_CATEGORY) {
            openBookAfterDownload(file, activity);
        } else {
            FileUtil.thirdPartOpen(file, activity);
        }
    }

    /**
     * Copies the book from the disk into the app's cache folder (the loading overlay shows
     * meanwhile), then opens the copy as openFile opens a local book.
     */
    private void openBookAfterDownload(final DMFile file, final Activity activity) {
        final String folder = FileOperationHelper.getInstance().getCachePath();
        if (onload != null) onload.begin();
        FileOperationHelper.getInstance().doDownload(file, folder, new FileOperationHelper.ProgressListener() {
            @Override
            public boolean onProgressChange(double progress) {
                return false;
            }

            @Override
            public int onFinished(int errorCode) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onload != null) onload.end();
                        DMFile local = new DMFile();
                        local.mName = file.mName;
                        local.mPath = new File(folder, file.mName).getPath();
                        local.mType = file.mType;
                        local.mLocation = 0;
                        FileOperationHelper.getInstance().openFile(local, activity);
                    }
                });
                return 0;
            }
        });
    }

    /**
     * The address the player streams from: on the disk with the session token, as the other
     * players' addresses.
     */
    private String playUrl(DMFile f) {
        String url = FileOperationHelper.getInstance().getFullPath(f);
        if (f.mLocation == 1) url = url + "?token=" + DMSdk.getInstance().token;
        return FileUtil.encodeUri(url);
    }

    private static String trimSlash(String path) {
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeForceSetPasswordDialog();
        if (mPresenter != null) mPresenter.stop();
    }
}
