/*
 * Groups the phone's pictures by parent folder into DMDir rows, shows those folders first, and
 * switches the list to one folder's pictures on click. albums maps each folder row to its pictures
 * in first-seen order, which follows the name-sorted list from findLocal. Folder counts, ticks and
 * selectedFiles all read albums, so picks survive moving between views. inAlbum tells
 * onBackPressed whether to return to the folders or leave the screen.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks phone pictures to upload to the disk; started with extra CurPath. Lists the phone's
 * folders that hold pictures; a click opens one to tick its pictures, a folder's tick box picks
 * all of them, Back returns to the folders. Picks in several folders go up together.
 */
public class PictureFolderActivity extends UploadBaseActivity {

    /**
     * Keys are the folder rows built in load, and every lookup uses those same objects.
     */
    private final Map<DMFile, List<DMFile>> albums = new LinkedHashMap<>();
    private boolean inAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kind = DMFileCategoryType.E_PICTURE_CATEGORY;
        setTitle(R.string.upload_pictures);
        load(() -> {
            // Keyed by parent path so pictures in one folder join a single album; two pictures in
            // the same folder give one row, named after that folder, holding both.
            Map<String, DMFile> folders = new HashMap<>();
            for (DMFile picture : findLocal(kind)) {
                String parent = new File(picture.mPath).getParent();
                DMFile album = folders.get(parent);
                if (album == null) {
                    album = new DMDir();
                    album.mPath = parent;
                    album.mName = new File(parent).getName();
                    folders.put(parent, album);
                    albums.put(album, new ArrayList<DMFile>());
                }
                albums.get(album).add(picture);
            }
            return new ArrayList<>(albums.keySet());
        });
    }

    @Override
    protected String rowInfo(DMFile row) {
        // A folder row shows how many pictures it holds; a picture row keeps the base size text.
        return row.isDir() ? getString(R.string.upload_count, albums.get(row).size()) : super.rowInfo(row);
    }

    @Override
    protected void onRowClick(DMFile album) {
        if (album.isDir()) {
            inAlbum = true;
            showRows(albums.get(album));
        } else {
            super.onRowClick(album);
        }
    }

    @Override
    protected void toggle(DMFile row) {
        if (row.isDir()) {
            // Each picture is set to the opposite of the folder's current tick, then super.toggle
            // flips the folder itself and refreshes; ticking an unticked folder therefore ticks
            // every picture in it, including ones already ticked.
            for (DMFile picture : albums.get(row)) picture.selected = !row.selected;
        }
        super.toggle(row);
    }

    /** The ticked pictures of every folder. */
    @Override
    protected List<DMFile> selectedFiles() {
        // Reads albums rather than rows, so picks in folders not on screen are counted and folder
        // rows never are.
        List<DMFile> out = new ArrayList<>();
        for (List<DMFile> pictures : albums.values()) {
            for (DMFile picture : pictures) {
                if (picture.selected) out.add(picture);
            }
        }
        return out;
    }

    @Override
    public void onBackPressed() {
        if (!inAlbum) {
            super.onBackPressed();
            return;
        }
        inAlbum = false;
        // On leaving a folder, each folder's tick is recomputed as ticked only when every one of
        // its pictures is ticked.
        for (Map.Entry<DMFile, List<DMFile>> album : albums.entrySet()) {
            boolean all = true;
            for (DMFile picture : album.getValue()) all &= picture.selected;
            album.getKey().selected = all;
        }
        showRows(new ArrayList<>(albums.keySet()));
    }
}
