/*
 * Runs the disk file page in two views. One is a folder browser (dirView). The other is a category
 * view whose first tab groups all pictures into albums and whose other tabs are category lists,
 * built on first use and stacked in filesFrame. currentList picks the visible list from
 * curViewType and curCategory, and getCurView wraps it as a FileView so selection, the title and
 * file operations work the same on every list. editMode is changed only in setEditState, which
 * also resets the selection and notifies the listener. File operations run through
 * FileOperationProgress and end by leaving edit mode and updating the list.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.adapter.FilePictrueViewGridAdapter;
import com.zenribex.airdiskhdd.event.UploadEndEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.IntentShare;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.airdiskhdd.view.FileOperationProgress;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMSupportFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The phone's file page, shown once a disk is connected: the disk's folders (view type 0) or its
 * categories (1: pictures as albums, videos, music, documents). A long press starts the edit
 * mode, in which files are selected for the operations MainActivity offers. With
 * FILE_TYPE_PATHSELECT it is PathSelectActivity's folder list. The file source types are what the
 * file list (FileManagerDirView and its presenter) is told to show; they lie above the category
 * ordinals (DMFileCategoryType), which are file types too.
 */
public class MainFragment extends SupportFragment {
    /**
     * Only AIRDISK gets the disk-status and bottom-bar checks in onListLoaded. Only PATHSELECT
     * hides the title, loads the root at once and gets no selection listener.
     */
    public static final int FILE_TYPE_AIRDISK = 100;
    public static final int FILE_TYPE_DOWNLOAD = 101;
    public static final int FILE_TYPE_PATHSELECT = 102;
    public static final int FILE_TYPE_VAULT = 103;

    /** doFileOperation's operations. */
    public static final int OP_DOWNLOAD = 0;
    /**
     * doFileOperation acts only on these three values; any other op does nothing.
     */
    public static final int OP_DELETE = 2;
    public static final int OP_ENCRYPT = 8;

    /** The category view's tabs: the pictures' albums, then one list per category. */
    private static final int[] TABS = {R.id.tab_pictures, R.id.tab_videos, R.id.tab_music, R.id.tab_documents};
    /**
     * Matches TABS by index. Entry 0 is never used to build a list because that tab shows
     * albumView, so only entries 1 to 3 become list types.
     */
    private static final DMFileCategoryType[] CATEGORIES = {DMFileCategoryType.E_PICTURE_CATEGORY,
            DMFileCategoryType.E_VIDEO_CATEGORY, DMFileCategoryType.E_MUSIC_CATEGORY, DMFileCategoryType.E_BOOK_CATEGORY};

    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean edit);
    }

    /** A list of the page whose files can be selected. */
    public interface FileView {
        /**
         * getCurView hands out category and folder lists as this type and uses albumFiles for the
         * album grid.
         */
        void unselectAll();

        void selectAll();

        List<DMFile> getSelectedFiles();
    }

    private int fileType;
    /**
     * 0 for folders, 1 for categories; together with curCategory it decides what currentList
     * returns.
     */
    private int curViewType;
    /**
     * Index into TABS, CATEGORIES, categoryViews and loaded. It is kept while folders are shown,
     * so returning to categories reopens the same tab.
     */
    private int curCategory;
    private boolean editMode;
    /**
     * Whether the last select-all click selected everything. Any single selection change and every
     * setEditState call clear it.
     */
    private boolean allSelected;
    /**
     * Set once DiskInitActivity has been started for the current root, so the status screen opens
     * once per root load; onResume and init clear it.
     */
    private boolean diskInitShown;
    private OnEditModeChangeListener onEditModeChangeListener;

    private TextView titleView;
    private TextView selectAllView;
    private TextView emptyView;
    private View menuView;
    private View cancelView;
    private View loadingView;
    private View tabsView;
    private FrameLayout filesFrame;
    private FileManagerDirView dirView;
    /**
     * Each slot is filled on the first visit to its tab in showCategory; slot 0 stays null because
     * that tab is albumView.
     */
    private final FileManagerDirView[] categoryViews = new FileManagerDirView[TABS.length];
    /**
     * Per tab, whether a load has been started. resetFiles clears it, so each tab loads again the
     * next time it is shown.
     */
    private final boolean[] loaded = new boolean[TABS.length];
    private RecyclerView albumView;
    private final List<DMAlbumInfo> albums = new ArrayList<>();
    private FilePictrueViewGridAdapter albumAdapter;
    /**
     * Holds the upload-event and album-load subscriptions; each list set up in setUpList gets its
     * own separate composite.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private FileOperationProgress progress;

    /**
     * The type goes into the arguments Bundle so a fragment recreated by the system still has it.
     */
    public static MainFragment newInstance(int fileType) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt("fileType", fileType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Needs the fileType argument from newInstance. Only dirView and the album grid are built
        // here; category lists wait for their first tab visit.
        fileType = getArguments().getInt("fileType");
        titleView = (TextView) rootView.findViewById(R.id.tv_main_title);
        selectAllView = (TextView) rootView.findViewById(R.id.tv_select_all);
        emptyView = (TextView) rootView.findViewById(R.id.tv_files_empty);
        menuView = rootView.findViewById(R.id.iv_main_menu);
        cancelView = rootView.findViewById(R.id.tv_edit_cancel);
        loadingView = rootView.findViewById(R.id.pb_files_loading);
        tabsView = rootView.findViewById(R.id.layout_category_tabs);
        filesFrame = (FrameLayout) rootView.findViewById(R.id.layout_files);
        menuView.setOnClickListener(v -> ((MainActivity) getActivity()).toggle());
        // Cancel calls setEditState(1), which leaves edit mode and unselects everything in the
        // current list.
        cancelView.setOnClickListener(v -> setEditState(1));
        // Alternates between unselecting and selecting everything in the visible list; showTitle
        // then updates the count and the button text.
        selectAllView.setOnClickListener(v -> {
            if (allSelected) getCurView().unselectAll();
            else getCurView().selectAll();
            allSelected = !allSelected;
            showTitle();
        });
        dirView = setUpList((FileManagerDirView) rootView.findViewById(R.id.main_dir_view), fileType);
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            // The index is copied to a final local so each tab's listener keeps its own value.
            rootView.findViewById(TABS[i]).setOnClickListener(v -> showCategory(index));
        }
        setUpAlbums();
        // An upload into the folder in view: the folder loads again and lists what arrived.
        subscriptions.add(RxBus.getDefault().toObservable().ofType(UploadEndEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    // Only the first uploaded file's parent is compared with the folder in view.
                    // An empty list is skipped before get(0) is reached.
                    if (!e.upLoadList.isEmpty() && dirView.isCurrentPath(e.upLoadList.get(0).getParent())) dirView.loadFiles();
                }));
        // The path picker has no title bar and loads the root at once; the other types wait for
        // init.
        if (fileType == FILE_TYPE_PATHSELECT) {
            rootView.findViewById(R.id.layout_main_title).setVisibility(View.GONE);
            init();
        }
    }

    /**
     * Connects a list to this fragment's loading and empty views. The end callback passes the list
     * itself, so onListLoaded can tell which list finished.
     */
    private FileManagerDirView setUpList(final FileManagerDirView list, int type) {
        list.init(this, type, new CompositeSubscription(), permisstion -> {
        });
        list.setOnloadListener(new FileManagerDirView.Onload() {
            @Override
            public void begin() {
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void end() {
                onListLoaded(list);
            }
        });
        if (type != FILE_TYPE_PATHSELECT) {
            list.setOnSelectListener(new FileManagerDirView.OnSelectListener() {
                @Override
                public boolean isEditing() {
                    // Lets the list read the fragment's edit mode at the moment it needs it.
                    return editMode;
                }

                @Override
                public void onSelectChanged(DMFile file) {
                    // Any selection change enters edit mode if needed and refreshes the count.
                    onFileSelected();
                }
            });
        }
        return list;
    }

    /** The albums' grid; a long press on an album starts the edit mode and selects it. */
    private void setUpAlbums() {
        albumView = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        // Three columns, with a third of the screen width passed to the adapter as the cell size.
        albumView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        albumAdapter = new FilePictrueViewGridAdapter(getContext(), getResources().getDisplayMetrics().widthPixels / 3,
                albums, (dir, isSelected) -> onFileSelected(), this);
        albumView.setAdapter(albumAdapter);
        albumView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The listener is set on every attach because recycled views attach again. A long
                // press enters edit mode, then performClick runs the item's own click handler
                // while edit mode is on.
                view.findViewById(R.id.flyt_grid_item).setOnLongClickListener(v -> {
                    if (!editMode) setEditState(0);
                    v.performClick();
                    return true;
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * The FileView for the album grid, working on the selected flag inside each entry of albums.
     */
    private final FileView albumFiles = new FileView() {
        @Override
        public void unselectAll() {
            select(false);
        }

        @Override
        public void selectAll() {
            select(true);
        }

        private void select(boolean selected) {
            // Sets every album's flag, then redraws the whole grid.
            for (DMAlbumInfo album : albums) album.selected = selected;
            albumAdapter.notifyDataSetChanged();
        }

        /** The selected albums as folders, as the grid hands them on. */
        @Override
        public List<DMFile> getSelectedFiles() {
            List<DMFile> out = new ArrayList<>();
            for (DMAlbumInfo album : albums) {
                if (!album.selected) continue;
                DMDir dir = new DMDir();
                dir.mName = album.mName;
                dir.mPath = album.mPath;
                dir.mSize = album.mSize;
                dir.mHidden = album.mHidden;
                // mLocation 1 is the value shareFile treats as a disk file.
                dir.mLocation = 1;
                dir.selected = true;
                out.add(dir);
            }
            return out;
        }
    };

    /** Shows the connected disk's root. */
    public void init() {
        // Leaves edit mode first so a selection is not carried into the new root. Clearing
        // diskInitShown lets onListLoaded start DiskInitActivity again for this root.
        if (editMode) setEditState(1);
        showTitle();
        diskInitShown = false;
        dirView.loadRoot();
    }

    /** The disk's functions are known: without categories the page shows its folders. */
    public void onSupportConfig() {
        // Only the category view depends on classification support; without it the page falls back
        // to folders.
        if (curViewType == 1 && !DMSupportFunction.isSupportClassify(BaseValue.supportFucntion)) {
            setViewType(0);
        }
    }

    /** Drops what was loaded: the folders start again at the root, the categories load anew. */
    public void resetFiles() {
        if (editMode) setEditState(1);
        // Marks every tab unloaded; only the visible category reloads now, the others on their
        // next showCategory.
        Arrays.fill(loaded, false);
        dirView.loadRoot();
        if (curViewType == 1) showCategory(curCategory);
    }

    /**
     * viewType 0 shows folders and 1 shows categories; the tab bar is visible only for 1.
     */
    public void setViewType(int viewType) {
        if (editMode) setEditState(1);
        curViewType = viewType;
        tabsView.setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
        if (viewType == 1) {
            showCategory(curCategory);
        } else {
            showList(dirView);
        }
    }

    private void showCategory(int index) {
        // A selection belongs to one list, so switching tabs ends edit mode. On the first tap on
        // tab 2, a list typed with CATEGORIES[2]'s ordinal is created, shown and loaded once;
        // later taps only show it.
        if (editMode) setEditState(1);
        curCategory = index;
        for (int i = 0; i < TABS.length; i++) {
            rootView.findViewById(TABS[i]).setSelected(i == index);
        }
        if (index > 0 && categoryViews[index] == null) {
            FileManagerDirView list = new FileManagerDirView(getContext());
            // Inserted at index 0, so it is drawn beneath the frame's existing children.
            filesFrame.addView(list, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            categoryViews[index] = setUpList(list, CATEGORIES[index].ordinal());
        }
        showList(index == 0 ? albumView : categoryViews[index]);
        if (!loaded[index]) {
            // The flag is set before the load, so another tap while loading does not start a
            // second load.
            loaded[index] = true;
            if (index == 0) loadAlbums();
            else categoryViews[index].loadFiles();
        }
    }

    private void showList(View list) {
        // Hides every list except the given one; category slots not yet created are skipped.
        dirView.setVisibility(list == dirView ? View.VISIBLE : View.GONE);
        albumView.setVisibility(list == albumView ? View.VISIBLE : View.GONE);
        for (FileManagerDirView category : categoryViews) {
            if (category != null) category.setVisibility(list == category ? View.VISIBLE : View.GONE);
        }
        showEmpty();
    }

    private View currentList() {
        // In categories, index 0 gives albumView, which is not a FileManagerDirView, so callers
        // compare with albumView before casting.
        if (curViewType == 0) return dirView;
        return curCategory == 0 ? albumView : categoryViews[curCategory];
    }

    private void onListLoaded(FileManagerDirView list) {
        // Applies only to the AirDisk folder list. Any disk status other than 4 opens
        // DiskInitActivity with that status, once until diskInitShown is cleared.
        if (list == dirView && fileType == FILE_TYPE_AIRDISK && list.getDiskStatus() != 4 && !diskInitShown) {
            diskInitShown = true;
            Intent intent = new Intent(getActivity(), DiskInitActivity.class);
            intent.putExtra(DiskInitActivity.DiskStatuFlag, list.getDiskStatus());
            startActivity(intent);
        }
        // A disk with a PC offers only My Downloads in the bottom bar; otherwise the usual bar.
        if (list == dirView && fileType == FILE_TYPE_AIRDISK) {
            if (list.isMountPc()) {
                ((MainActivity) getActivity()).showMyDownloadBottomBar();
            } else {
                ((MainActivity) getActivity()).showNormalMainBottomBar();
            }
        }
        // A list that finishes out of view, such as the folder list while a category is shown,
        // leaves the empty hint alone.
        if (list == currentList()) showEmpty();
    }

    /** The hint over an empty list: the disk is with a PC, or there is nothing. */
    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        View list = currentList();
        // Albums are counted through the albums list; every other list through its mFileList.
        boolean empty = list == albumView ? albums.isEmpty() : ((FileManagerDirView) list).mFileList.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The PC message applies only to the folder view.
        emptyView.setText(list == dirView && dirView.isMountPc() ? R.string.DM_MDNS_Disk_Connect_PC_2 : R.string.files_empty);
    }

    /** The disk's pictures, one album per folder, newest first. */
    private void loadAlbums() {
        // Asks the SDK for every picture on the disk and groups them by parent folder on an io
        // thread, then replaces albums on the main thread. A failure still calls showEmpty, which
        // hides the spinner.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        subscriptions.add(Observable.fromCallable(new Callable<List<DMAlbumInfo>>() {
            @Override
            public List<DMAlbumInfo> call() {
                DMFilePage page = DMSdk.getInstance().getFileListByTypeAndPage(DMFileCategoryType.E_PICTURE_CATEGORY, -1, -1, 3);
                Map<String, DMAlbumInfo> byFolder = new LinkedHashMap<>();
                if (page != null && page.errorCode == 0 && page.getFiles() != null) {
                    for (DMFile file : page.getFiles()) {
                        String folder = file.getParent();
                        // A trailing slash is trimmed so "/a/b/" and "/a/b" map to one album, and
                        // so the name below is not empty.
                        if (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
                        DMAlbumInfo album = byFolder.get(folder);
                        if (album == null) {
                            album = new DMAlbumInfo();
                            album.mPath = folder;
                            // The album name is the folder's last segment, so "/disk/.thumbs"
                            // gives ".thumbs", which counts as hidden.
                            album.mName = folder.substring(folder.lastIndexOf('/') + 1);
                            album.mHidden = album.mName.startsWith(".");
                            album.mShowFiles = new ArrayList<>();
                            byFolder.put(folder, album);
                        }
                        // At most four pictures are kept as previews, but count and size add up
                        // every picture. Ten pictures in one folder give four previews and an
                        // mCount of 10.
                        if (album.mShowFiles.size() < 4) album.mShowFiles.add(file);
                        album.mCount++;
                        album.mSize += file.mSize;
                    }
                }
                // LinkedHashMap keeps albums in the order their first picture came from the SDK.
                return new ArrayList<>(byFolder.values());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMAlbumInfo>>() {
                    @Override
                    public void call(List<DMAlbumInfo> list) {
                        albums.clear();
                        albums.addAll(list);
                        albumAdapter.notifyDataSetChanged();
                        showEmpty();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showEmpty();
                    }
                }));
    }

    private void reloadCurrent() {
        // Reloads whatever currentList returns at the time of the call.
        if (currentList() == albumView) loadAlbums();
        else ((FileManagerDirView) currentList()).loadFiles();
    }

    public int getCurViewType() {
        return curViewType;
    }

    public String getCurrentPath() {
        return dirView.getCurrentPath();
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        onEditModeChangeListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public FileView getCurView() {
        View list = currentList();
        // Every list other than albumView is a FileManagerDirView, handed out here as a FileView.
        return list == albumView ? albumFiles : (FileView) list;
    }

    /** 0 starts the edit mode, 1 ends it and drops the selection. */
    public void setEditState(int state) {
        // Any state other than 0 ends edit mode, and ending it unselects the current list before
        // the flag changes. The album adapter's mode follows every call, but the listener hears
        // only real changes, so calling with 1 outside edit mode redraws without notifying.
        boolean edit = state == 0;
        if (!edit) getCurView().unselectAll();
        allSelected = false;
        albumAdapter.setmMode(edit ? FilePictrueViewGridAdapter.Mode.MODE_EDIT : FilePictrueViewGridAdapter.Mode.MODE_NORMAL);
        albumAdapter.notifyDataSetChanged();
        boolean changed = edit != editMode;
        editMode = edit;
        showTitle();
        if (changed && onEditModeChangeListener != null) onEditModeChangeListener.onEditModeChange(edit);
    }

    private void onFileSelected() {
        // A selection made outside edit mode, such as an album long press, enters it. allSelected
        // resets because the set may no longer be everything.
        if (!editMode) setEditState(0);
        allSelected = false;
        showTitle();
    }

    private void showTitle() {
        menuView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        selectAllView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode) {
            // The count is recomputed from the current list on every call; three selected albums
            // show files_selected_count with 3.
            titleView.setText(getString(R.string.files_selected_count, getSelectedFiles().size()));
            selectAllView.setText(allSelected ? R.string.files_unselect_all : R.string.files_select_all);
        } else {
            titleView.setText(BaseValue.DeviceName);
        }
    }

    public List<DMFile> getSelectedFiles() {
        return getCurView().getSelectedFiles();
    }

    public boolean isDiskMountPc() {
        return dirView.isMountPc();
    }

    /** In the albums the selected files are album folders, whose pictures are what they hold. */
    public boolean isFileInPictureType(DMFile file) {
        // The file itself is not examined; the result depends only on whether the album grid is
        // current.
        return currentList() == albumView;
    }

    public void doFileOperation(int op) {
        List<DMFile> files = getSelectedFiles();
        // With nothing selected, only a toast shows. From here target is null.
        if (files.isEmpty()) {
            Toast.makeText(getActivity(), R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        } else {
            doFileOperation(op, files, null);
        }
    }

    /** Download, delete, or move into the vault at target. */
    public void doFileOperation(int op, final List<DMFile> files, final String target) {
        // Captured now so the operation uses the view that was current when it was requested.
        final boolean inAlbums = currentList() == albumView;
        final Activity activity = getActivity();
        if (op == OP_DOWNLOAD) {
            // reload is false: after a download only edit mode ends.
            run(R.string.files_downloading, R.string.files_downloaded, false, helper -> helper.downloadFile(activity, files));
        } else if (op == OP_ENCRYPT) {
            run(R.string.files_moving_to_vault, R.string.files_moved_to_vault, true, helper -> helper.encryptedTo(files, target, inAlbums));
        } else if (op == OP_DELETE) {
            MessageDialog confirm = new MessageDialog(activity, 2);
            confirm.setTitleContent(getString(R.string.lt_op_delete));
            confirm.setMessage(getString(R.string.files_delete_confirm, files.size()));
            confirm.setLeftBtn(getString(R.string.DM_Control_Cancel), null);
            confirm.setRightBtn(getString(R.string.lt_op_delete), (dialog, which) -> {
                // The view is read when the user confirms. Afterwards, a folder or category list
                // removes the finished files in place, while the album grid is reloaded as a
                // whole.
                final FileView view = getCurView();
                progress = new FileOperationProgress(activity, R.string.files_deleting, R.string.files_deleted, (success, result) -> {
                    if (editMode) setEditState(1);
                    if (view instanceof FileManagerDirView) ((FileManagerDirView) view).removeFiles(result.finishedList);
                    else reloadCurrent();
                });
                progress.start(helper -> helper.deleteFile(inAlbums, files));
            });
            confirm.show();
        }
    }

    /** Runs op with a progress dialog; then leaves the edit mode and, if asked, reloads the list. */
    private void run(int title, int done, final boolean reload, FileOperationService.Operation op) {
        // The result callback leaves edit mode whatever the value of success.
        progress = new FileOperationProgress(getActivity(), title, done, (success, result) -> {
            if (editMode) setEditState(1);
            if (reload) reloadCurrent();
        });
        progress.start(op);
    }

    /**
     * Gets a copy of the disk file into the app's cache, then opens it in another app (op 0) or
     * shares it (other op).
     */
    public void downloadFileToDO(final Activity activity, final DMFile file, final int op) {
        // Copies the file into the cache folder with doDownload and posts the progress callbacks
        // to the main thread. Cancel sets a flag that onProgressChange returns to the helper and
        // that onFinished checks, so a cancelled copy is neither opened nor shared.
        final ProgressDialog dialog = new ProgressDialog.Builder(activity).setTitler(getString(R.string.files_preparing)).build();
        // An array so the dialog lambda and the listener can both write the flag.
        final boolean[] cancelled = {false};
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (d, which) -> {
            cancelled[0] = true;
            dialog.dismiss();
        });
        dialog.show();
        final String folder = FileOperationHelper.getInstance().getCachePath();
        final Handler main = new Handler(Looper.getMainLooper());
        FileOperationHelper.getInstance().doDownload(file, folder, new FileOperationHelper.ProgressListener() {
            @Override
            public boolean onProgressChange(final double percent) {
                // The percent is truncated, so 42.9 shows as 42.
                main.post(() -> dialog.setProgress((int) percent));
                return cancelled[0];
            }

            @Override
            public int onFinished(int errorCode) {
                main.post(() -> {
                    if (cancelled[0]) return;
                    dialog.dismiss();
                    DMFile local = new DMFile();
                    local.mPath = new File(folder, file.mName).getPath();
                    local.mName = file.mName;
                    local.mType = file.mType;
                    // Success is judged by whether the file exists in the cache folder under its
                    // name, not by errorCode.
                    if (!new File(local.mPath).exists()) {
                        Toast.makeText(activity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                    } else if (op == 0) {
                        FileUtil.thirdPartOpen(local, activity);
                    } else {
                        IntentShare.shareFile(local.mPath, IntentShare.TYPE_FILE, activity);
                    }
                });
                return 0;
            }
        });
    }

    /** A disk file is shared as a copy in the app's cache. */
    public void shareFile(DMFile file) {
        // Other files already have a local path and are shared directly.
        if (file.mLocation == 1) {
            downloadFileToDO(getActivity(), file, 1);
        } else {
            IntentShare.shareFile(file.mPath, IntentShare.TYPE_FILE, getActivity());
        }
    }

    public void renameFile(final DMFile file) {
        final EditText input = new EditText(getActivity());
        input.setSingleLine();
        input.setText(file.getName());
        // Preselects the name without its extension: for "photo.jpg", dot is 5 and "photo" is
        // selected. Folders, names without a dot and names like ".profile" (dot 0) select the
        // whole name.
        int dot = file.isDir ? -1 : file.getName().lastIndexOf('.');
        input.setSelection(0, dot > 0 ? dot : file.getName().length());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.DM_Task_Rename)
                .setView(input)
                .setNegativeButton(R.string.DM_Control_Cancel, null)
                .setPositiveButton(R.string.DM_Control_Definite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = input.getText().toString().trim();
                        // An empty or unchanged name closes the dialog without any operation.
                        if (name.isEmpty() || name.equals(file.getName())) return;
                        final List<DMFile> files = new ArrayList<>();
                        files.add(file);
                        run(R.string.files_renaming, R.string.files_renamed, true, helper -> helper.renameFile(files, name));
                    }
                })
                .show();
    }

    public void dismissPregressDialog() {
        if (progress != null) progress.dismiss();
    }

    /** Back leaves the edit mode, then goes up a folder. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only Back while the fragment is shown; returning false leaves the key to the
        // activity.
        if (keyCode != KeyEvent.KEYCODE_BACK || isHidden()) return false;
        if (editMode) {
            setEditState(1);
            return true;
        }
        // Going up applies only to the folder view; in categories, Back falls through once edit
        // mode is off.
        if (curViewType == 0 && dirView.isCanToUpper()) {
            dirView.toUpperPath();
            return true;
        }
        return false;
    }

    /** Back from DiskInitActivity: the disk's root again. */
    @Override
    public void onResume() {
        super.onResume();
        // If diskInitShown is still set, DiskInitActivity was started from this root, so coming
        // back reloads the root and allows the check again.
        if (diskInitShown) {
            diskInitShown = false;
            dirView.loadRoot();
        }
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes the upload listener and any album load while keeping the composite
        // usable if the view is created again.
        subscriptions.clear();
        super.onDestroyView();
    }
}
