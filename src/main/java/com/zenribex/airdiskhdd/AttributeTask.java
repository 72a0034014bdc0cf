package com.zenribex.airdiskhdd;

import android.content.Context;
import android.os.AsyncTask;

import com.zenribex.dmsdk.model.DMFile;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Works out and shows the details (size, count, dates) of the given disk files.
 */
public class AttributeTask extends AsyncTask<Void, Void, Void> {

    public enum AttributeType {
        ViewTypeFolder
    }

    public static Executor threadPoolExecutor = AsyncTask.THREAD_POOL_EXECUTOR;

    private final Context context;
    private final AttributeType type;
    private final List<DMFile> files;

    public AttributeTask(Context context, AttributeType type, DMFile file) {
        this.context = context;
        this.type = type;
        this.files = Collections.singletonList(file);
    }

    public AttributeTask(Context context, DMFile file) {
        this(context, null, file);
    }

    public AttributeTask(Context context, List<DMFile> files) {
        this.context = context;
        this.type = null;
        this.files = files;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
