// Stand-in for the text reader module's com.zenribex.txtviewer.ReadActivity: shows a local text
// file's content (read as UTF-8) in a scrollable TextView.
package com.zenribex.txtviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenribex.txtviewer.db.BookList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ReadActivity extends Activity {
    private static final String EXTRA_NAME = "bookname";
    private static final String EXTRA_PATH = "bookpath";

    public static void openBook(BookList book, Activity context) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(EXTRA_NAME, book.getBookname());
        intent.putExtra(EXTRA_PATH, book.getBookpath());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (name != null) {
            setTitle(name);
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView textView = new TextView(this);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        try {
            textView.setText(readText(path));
        } catch (IOException e) {
            textView.setText(e.toString());
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    private static String readText(String path) throws IOException {
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(data, Charset.forName("UTF-8"));
    }
}
