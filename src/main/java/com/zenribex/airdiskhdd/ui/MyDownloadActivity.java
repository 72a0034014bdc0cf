package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.FileManagerDirView;

import rx.subscriptions.CompositeSubscription;

/**
 * Lists the phone's "My Downloads" folder (a FileManagerDirView of FILE_TYPE_DOWNLOAD): a folder
 * opens, a file opens as the file page opens it; Back goes up, then leaves. A fragment without a
 * view hosts the list's image loads and viewers.
 */
public class MyDownloadActivity extends FragmentActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private FileManagerDirView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.lt_my_downloads);
        findViewById(R.id.layout_back).setOnClickListener(v -> onBackPressed());
        Fragment host = getSupportFragmentManager().findFragmentByTag("host");
        if (host == null) {
            host = new Fragment();
            getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        }
        list = findViewById(R.id.my_download_list);
        list.init(host, MainFragment.FILE_TYPE_DOWNLOAD, subscriptions, null);
        list.loadFiles();
    }

    @Override
    public void onBackPressed() {
        if (list.isCanToUpper()) {
            list.toUpperPath();
        } else {
            super.onBackPressed();
        }
    }
}
