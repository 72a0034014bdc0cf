/*
 * Lists DMFile rows with check boxes and uploads the ticked ones through FileOperationService,
 * showing progress in a dialog. Subclasses fill the list through load or showRows and may override
 * row text, click, toggle and selection. Every change ends in refresh, which redraws the rows,
 * shows or hides the empty view and puts the ticked count on the button. The listener callbacks
 * post their UI work to the main looper through main, and the volatile cancelled and errorText
 * carry state between the dialog, the callbacks and the final report.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.event.UploadEndEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMStorageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the upload screens: phone files (or folders) to tick and the upload button. The ticked
 * ones go through FileOperationService to the disk folder of extra CurPath; from the category
 * view ("CLASSIFY") or the storage list ("/") they go to the disk's first storage. A progress
 * dialog shows the upload (Cancel stops it); a name already there is kept and the new one
 * renamed. At the end UploadEndEvent tells the file page what arrived. FileType is the kind of
 * phone file UploadFileActivity lists.
 */
public class UploadBaseActivity extends Activity implements FileOperationService.IProgressListener {

    /**
     * UploadFileActivity compares its FileType extra with AUDIO's ordinal, and any other value is
     * treated as video.
     */
    public enum FileType {
        AUDIO, VIODE
    }

    /** What the screen uploads; its ordinal is UploadEndEvent's type. */
    protected DMFileCategoryType kind = DMFileCategoryType.E_XLDIR_CATEGORY;
    /**
     * The adapter reads this list directly, so changes are drawn only once refresh is called.
     */
    protected final List<DMFile> rows = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private String curPath;
    private TextView titleView;
    private TextView emptyView;
    private Button uploadButton;
    private BaseAdapter adapter;
    private ProgressDialog progress;
    /**
     * Set by the dialog's Cancel button and handed back to the service on each progress report.
     */
    private volatile boolean cancelled;
    /**
     * A string resource picked by an error report, shown when the upload ends; 0 means none was
     * picked.
     */
    private volatile int errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        curPath = getIntent().getStringExtra("CurPath");
        titleView = findViewById(R.id.titlebar_title);
        emptyView = findViewById(R.id.tv_upload_empty);
        uploadButton = findViewById(R.id.btn_upload);
        findViewById(R.id.layout_back).setOnClickListener(v -> onBackPressed());
        uploadButton.setOnClickListener(v -> upload());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Views are recycled, so the box's listener is set again each time to toggle the
                // row now at this position.
                if (view == null) view = getLayoutInflater().inflate(R.layout.item_upload, parent, false);
                final DMFile row = rows.get(position);
                ((ImageView) view.findViewById(R.id.iv_upload_icon)).setImageResource(FileUtil.getFileLogo(row));
                ((TextView) view.findViewById(R.id.tv_upload_name)).setText(row.getName());
                ((TextView) view.findViewById(R.id.tv_upload_info)).setText(rowInfo(row));
                CheckBox box = view.findViewById(R.id.cb_upload);
                box.setChecked(row.selected);
                // The box calls toggle directly, while a row click goes through onRowClick, which
                // subclasses can turn into opening a folder.
                box.setOnClickListener(v -> toggle(row));
                return view;
            }
        };
        ListView list = findViewById(R.id.lv_upload);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onRowClick(rows.get(position)));
        // Runs before any load finishes, so the screen starts with the empty view and a count of
        // 0.
        refresh();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Lets the subclasses' setTitle calls reach the custom title bar.
        titleView.setText(title);
    }

    /** Lists what source finds, read off the main thread. */
    protected void load(Callable<List<DMFile>> source) {
        // A failed read shows an empty list instead of an error.
        Observable.fromCallable(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRows, e -> showRows(new ArrayList<DMFile>()));
    }

    protected void showRows(List<DMFile> list) {
        // The contents are replaced rather than the list itself, so the adapter keeps reading the
        // same object.
        rows.clear();
        rows.addAll(list);
        refresh();
    }

    /** The phone's files of this kind, from its shared storage down; hidden folders are left out. */
    protected static List<DMFile> findLocal(DMFileCategoryType type) {
        List<DMFile> out = new ArrayList<>();
        // Walks down from the local root, gathers matching files from every level into one flat
        // list, then sorts it by name.
        collect(FileOperationHelper.getLocalRootPath(), type, out);
        FileUtil.sortFileListByName(out);
        return out;
    }

    private static void collect(String folder, DMFileCategoryType type, List<DMFile> out) {
        List<DMFile> files = FileOperationHelper.getInstance().listLocalFolderAllFiles(folder, false);
        // A folder that yields a null listing adds nothing, and the walk moves on.
        if (files == null) return;
        for (DMFile f : files) {
            // Folders are recursed into and never added themselves, so the result holds only files
            // whose type equals the requested kind.
            if (f.isDir()) collect(f.mPath, type, out);
            else if (f.getType() == type) out.add(f);
        }
    }

    protected String rowInfo(DMFile row) {
        return row.isDir() ? "" : FileInfoUtils.getLegibilityFileSize(row.mSize);
    }

    /** A click on a row ticks it. */
    protected void onRowClick(DMFile row) {
        toggle(row);
    }

    protected void toggle(DMFile row) {
        row.selected = !row.selected;
        refresh();
    }

    protected List<DMFile> selectedFiles() {
        List<DMFile> out = new ArrayList<>();
        for (DMFile f : rows) {
            if (f.selected) out.add(f);
        }
        return out;
    }

    protected void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // selectedFiles can be overridden, so the count can include picks not shown in rows.
        uploadButton.setText(getString(R.string.upload_button, selectedFiles().size()));
    }

    private void upload() {
        final List<DMFile> files = selectedFiles();
        // With nothing ticked, only a prompt is shown and no dialog opens.
        if (files.isEmpty()) {
            Toast.makeText(this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both flags are reset so a cancel or error from an earlier upload does not affect this
        // one.
        cancelled = false;
        errorText = 0;
        progress = new ProgressDialog.Builder(this).setTitler(getString(R.string.upload_uploading)).build();
        // Cancel sets the flag that onProgressChanged returns and also asks the service to cancel.
        progress.setLeftBtn(getString(R.string.DM_Control_Cancel), (dialog, which) -> {
            cancelled = true;
            FileOperationService.cancel();
        });
        progress.show();
        // target() is evaluated inside the operation rather than here; if doOperation returns
        // false, the dialog is closed and a failure toast is shown.
        if (!FileOperationService.doOperation(helper -> helper.uploadFile(files, target()), this)) {
            progress.dismiss();
            Toast.makeText(this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
        }
    }

    /** The disk folder the files go to; asks the disk, so it runs on the worker thread. */
    private String target() {
        // A real folder in CurPath is used as given, while null, "CLASSIFY" or "/" fall through to
        // the first storage's path, and with no storage the result is null.
        if (curPath != null && !"CLASSIFY".equals(curPath) && !"/".equals(curPath)) return curPath;
        DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
        if (info == null || info.getStorages() == null || info.getStorages().isEmpty()) return null;
        return info.getStorages().get(0).mPath;
    }

    @Override
    public boolean onProgressChanged(final String name, final double percent, int total, int remaining, long sizeLeft, String timeLeft, String speed) {
        main.post(() -> {
            progress.setMessage(name);
            // The percentage is truncated for the bar, so 42.9 shows as 42.
            progress.setProgress((int) percent);
        });
        // Each report hands the current cancel flag back to the service.
        return cancelled;
    }

    /** With a null result a task tells of an error (the end follows); else the upload ended. */
    @Override
    public void onFinished(final int errorCode, final FileOperationService.OperationResult result) {
        // A report with no result only records which message to show: the disk-full code picks the
        // disk-full text, and any other code the generic failure; the dialog stays until the
        // report that carries a result.
        if (result == null) {
            errorText = errorCode == FileOperationHelper.ERROR_UDISK_NOT_ENOUGH_SPACE ? R.string.upload_disk_full : R.string.DM_SetUI_Failed_Operation;
            return;
        }
        main.post(() -> {
            progress.dismiss();
            // The event is sent whenever some files finished, even after a failure or cancel, so
            // partial uploads still reach the file page.
            if (result.finishedList != null && !result.finishedList.isEmpty()) {
                RxBus.getDefault().send(new UploadEndEvent(kind.ordinal(), diskRows(result)));
            }
            // Only RET_AFTER_SUCCESS closes the screen; after a user cancel no toast appears, and
            // otherwise the recorded message or the generic one is shown.
            if (errorCode == FileOperationHelper.RET_AFTER_SUCCESS) {
                Toast.makeText(this, R.string.upload_done, Toast.LENGTH_SHORT).show();
                finish();
            } else if (!cancelled) {
                Toast.makeText(this, errorText != 0 ? errorText : R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The uploaded files as rows of the disk folder they went to. */
    private static List<DMFile> diskRows(FileOperationService.OperationResult result) {
        List<DMFile> out = new ArrayList<>();
        // A slash is added only when missing, so a path of "/a" or "/a/" with a file named "b.jpg"
        // gives "/a/b.jpg".
        String folder = result.path.endsWith("/") ? result.path : result.path + "/";
        for (DMFile f : result.finishedList) {
            // Folders become DMDir so isDir stays true, and mLocation 1 is the value the image
            // viewer's getImageUrl treats as a file on the disk.
            DMFile row = f.isDir() ? new DMDir() : new DMFile();
            row.mName = f.mName;
            row.mPath = folder + f.mName;
            row.mType = f.mType;
            row.mSize = f.mSize;
            row.mLastModify = f.mLastModify;
            row.mLocation = 1;
            out.add(row);
        }
        return out;
    }

    @Override
    public void onFileFinished(DMFile file) {
    }

    @Override
    public int onSameFile(String name, int i) {
        // Every name clash is answered with rename, whatever name or index is passed, so existing
        // files on the disk are kept.
        return FileOperationHelper.OP_RENAME;
    }

    @Override
    public void onFileSystemUnSopport(final String name) {
        // Posted to the main thread because a toast needs the UI thread; the message includes the
        // offending file's name.
        main.post(() -> Toast.makeText(this, getString(R.string.upload_too_large, name), Toast.LENGTH_SHORT).show());
    }
}
