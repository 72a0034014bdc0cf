/*
 * Stores one login password per disk mac in a SQLite table, and upper-cases macs on write and on
 * lookup so that case never matters. One instance, made on first use from the application context,
 * serves all callers. Its add, get and delete methods are synchronized, and each one opens the
 * database, runs one statement and closes it again. Adding a mac that is already stored replaces
 * the earlier row, so a disk never has two passwords.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;

/**
 * Login passwords of the disks, one row per mac (stored upper case).
 */
public class DMDevicePasswordDB extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private static final String DB_NAME = "DMDevicePassword.db";

	private final String TABLE_NAME = "devicepassword";
	private final String _mac = "_mac";
	private final String _password = "_password";

	/**
	 * The UNIQUE ON CONFLICT REPLACE clause keeps at most one row per mac. NOT NULL and the check
	 * against '' stop a null or empty mac from being stored.
	 */
	private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
						_password + " TEXT," +
						_mac + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE" + ",check(" + _mac + " <> ''));";

	public DMDevicePasswordDB(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static volatile DMDevicePasswordDB mInstance = null;

	/**
	 * Double-checked locking: the volatile field lets callers skip the lock once the instance
	 * exists. It is built from the application context, so it holds no activity.
	 */
	public static DMDevicePasswordDB getInstance() {
		if (mInstance == null) {
			synchronized (DMDevicePasswordDB.class) {
				if (mInstance == null) {
					mInstance = new DMDevicePasswordDB(BrothersApplication.getInstance());
				}
			}
		}
		return mInstance;
	}

	public synchronized boolean addDevicePasswordBean(DMDevicePasswordBean bean) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Upper-casing here and in the lookups lets a read with "aa:bb:cc" find a row written
			// as "AA:BB:CC". A null mac is passed through unchanged, and the NOT NULL constraint
			// rejects it.
			cv.put(_mac, bean.mac != null ? bean.mac.toUpperCase() : bean.mac);
			cv.put(_password, bean.password);
			// With CONFLICT_REPLACE, a second add for the same mac deletes the old row and inserts
			// the new password.
			db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
		// Returns true whenever no SQLException was thrown during the insert.
		return true;
	}

	public synchronized DMDevicePasswordBean getDevicePasswordBeanByMac(String mac) {
		if (mac == null) {
			return null;
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		DMDevicePasswordBean res = null;
		try {
			db = getWritableDatabase();
			// The bound argument is the upper-cased mac, so it matches rows stored by
			// addDevicePasswordBean.
			c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + _mac + " =? ", new String[]{mac.toUpperCase()});
			// Only the first row is read. The UNIQUE constraint allows no more than one.
			if (c.moveToFirst()) {
				res = new DMDevicePasswordBean(c.getString(c.getColumnIndex(_mac)), c.getString(c.getColumnIndex(_password)));
			}
		} catch (Exception e) {
			// A failure is logged, and the caller gets null, just as when no row exists.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
		return res;
	}

	public synchronized boolean deleteDeviceBean(String mac) {
		if (mac == null) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// Deletes zero or one rows. The method still returns true when no row matched the mac.
			db.delete(TABLE_NAME, _mac + "=?", new String[]{mac.toUpperCase()});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
		return true;
	}
}
