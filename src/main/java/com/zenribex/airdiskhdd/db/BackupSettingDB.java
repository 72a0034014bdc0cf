/*
 * Keeps backup settings per disk in a SQLite table keyed by mac. The shared instance is built
 * lazily from the application context. addDiskSetting writes a whole row, replacing any row with
 * the same mac, and existDiskMac reports whether such a row exists. Both upper-case the mac, so
 * case does not matter, and both open the database and close it again within one call, under the
 * instance lock.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.model.BakSetBean;

/**
 * Backup settings, one row per disk mac (stored upper case).
 */
public class BackupSettingDB extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private static final String DB_NAME = "DMBackupSetting.db";

	private final String TABLE_NAME = "backupsetting";
	private final String _mac = "_mac";
	private final String _photo = "_photo";
	private final String _video = "_video";
	private final String _audio = "_audio";
	private final String _only_wifi = "_only_wifi";
	private final String _bind_id = "_bind_id";
	private final String _folder = "_folder";
	private final String _total_size = "_total_size";
	private final String _baked_count = "_baked_count";
	private final String _last_time = "_last_time";

	/**
	 * The mac column is NOT NULL, UNIQUE with REPLACE, and checked to be non-empty, so only one
	 * row per mac remains and an empty mac cannot be stored.
	 */
	private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
						_photo + " INTEGER," +
						_video + " INTEGER," +
						_audio + " INTEGER," +
						_only_wifi + " INTEGER," +
						_bind_id + " TEXT," +
						_folder + " TEXT," +
						_total_size + " TEXT," +
						_baked_count + " INTEGER," +
						_last_time + " INTEGER," +
						_mac + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE" + ",check(" + _mac + " <> ''));";

	public BackupSettingDB(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static volatile BackupSettingDB mInstance = null;

	/**
	 * Double-checked locking on the volatile field builds a single instance; it needs
	 * BrothersApplication.onCreate to have set the application instance first.
	 */
	public static BackupSettingDB getInstance() {
		if (mInstance == null) {
			synchronized (BackupSettingDB.class) {
				if (mInstance == null) {
					mInstance = new BackupSettingDB(BrothersApplication.getInstance());
				}
			}
		}
		return mInstance;
	}

	public synchronized boolean addDiskSetting(BakSetBean bean) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Upper-casing here and in existDiskMac makes "aa:bb" and "AA:BB" the same disk.
			cv.put(_mac, bean.mac != null ? bean.mac.toUpperCase() : bean.mac);
			cv.put(_photo, bean.bakPhoto);
			cv.put(_video, bean.bakVideo);
			cv.put(_audio, bean.bakAudio);
			cv.put(_only_wifi, bean.onlyWifi);
			cv.put(_bind_id, bean.bindId);
			cv.put(_folder, bean.bakFolder);
			cv.put(_total_size, bean.totalSize);
			cv.put(_baked_count, bean.bakedCount);
			cv.put(_last_time, bean.lastBakTime);
			// CONFLICT_REPLACE deletes the old row for this mac and inserts the new one, so every
			// column is overwritten, not merged.
			db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			e.printStackTrace();
			// Returns false only when an SQLException is thrown; otherwise true.
			return false;
		} finally {
			// Closing after each call means the next call reopens the database; the method lock
			// keeps one call from closing it under another.
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
		return true;
	}

	public synchronized boolean existDiskMac(String mac) {
		if (mac == null) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		boolean exist = false;
		try {
			db = getWritableDatabase();
			// The bound parameter is the upper-cased mac, matching how addDiskSetting stores it.
			c = db.rawQuery("SELECT " + _mac + " FROM " + TABLE_NAME + " WHERE " + _mac + " =? ", new String[]{mac.toUpperCase()});
			exist = c.getCount() > 0;
		} catch (Exception e) {
			// Any failure, such as an open or query error, is logged and leaves the result false.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
		return exist;
	}
}
