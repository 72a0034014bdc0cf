/*
 * Stores known devices in a local SQLite table keyed by mac, behind a lazily created singleton
 * helper. Each row holds a name, license, model and bc code. onUpgrade moves rows from one of
 * three earlier tables into deviceinfo_3, choosing the table by the old schema version, and then
 * drops the old table. Each public data method is synchronized, opens the writable database, runs
 * one statement and closes the database in finally. It returns a flag, a list or null instead of
 * throwing. Lookups, updates and deletes match the mac in both upper and lower case.
 */
package com.zenribex.airdiskhdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DMDeviceDB extends SQLiteOpenHelper {

	private static final int VERSION = 10;
	private static final String DB_NAME = "DMDeviceLogin.db";

	private final String OLD_TABLE_NAME = "deviceinfo";
    private final String OLD_TABLE_NAME_1 = "deviceinfo_1";
    private final String OLD_TABLE_NAME_2 = "deviceinfo_2";
    private final String TABLE_NAME = "deviceinfo_3";
	private final String _name = "_name";
	private final String _mac = "_mac";
	private final String _license = "_license";
    private final String _model = "_model";
    private final String _bc = "_bc";

	/**
	 * mac is UNIQUE, and inserting an existing mac replaces the whole old row. Name, model and mac
	 * must be present and non-empty, while license and bc may be null.
	 */
	private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + 
						_name + " TEXT NOT NULL," + 
                        _license +" TEXT," +
                        _bc +" TEXT," +
						_model + " TEXT NOT NULL," +
						_mac + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE" + ",check("+ _model +" <> '')"+ "check("+ _name +" <> '')"+ "check("+ _mac +" <> ''));";

	/**
	 * Set once at class load from the external cache directory, falling back to "/" when that
	 * directory is unavailable.
	 */
	public static String testPath = getCachePath();

	public static String getCachePath() {

		File cacheFile = BrothersApplication.getInstance().getExternalCacheDir();
		return (cacheFile != null) ? cacheFile.getAbsolutePath() + "/" : "/";

	}

	public DMDeviceDB(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping the table first means a fresh database always gets the current column layout.
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME );
	    db.execSQL(CREATE_TABLE);
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The three version ranges don't overlap, so at most one copy runs; for example,
		// oldVersion 8 copies from deviceinfo_1 only. None of the copies fills bc, so migrated
		// rows keep it null until updateBcAndUuidByMac sets it.
		if( oldVersion <= 6 ){
		    db.execSQL( CREATE_TABLE );

            // The old table has no model column; the copied rows get a placeholder model, as the
            // new one is NOT NULL and must not be empty.
            String sql1 = "INSERT INTO " + TABLE_NAME + "(" +
                    _name + "," +
                    _license + "," +
                    _mac + "," +
                    _model + ")" +
                    " SELECT " + _name + "," + _license + "," + _mac + ",? FROM " + OLD_TABLE_NAME +
                    " WHERE " + _name + " NOTNULL AND " + _license + " NOTNULL AND " + _mac + " NOTNULL";

		    db.execSQL( sql1, new Object[]{ "unknown" } );

		    db.execSQL("DROP TABLE IF EXISTS " + OLD_TABLE_NAME);
        }

		if( oldVersion >= 7 && oldVersion <= 8 ){
			db.execSQL( CREATE_TABLE );

			String sql1 = "INSERT INTO " + TABLE_NAME + "(" +
					_name + "," +
					_license + "," +
					_mac + "," +
					_model + ")" +
					" SELECT " + _name + "," + _license + "," + _mac + "," + _model +
					" FROM " + OLD_TABLE_NAME_1 +
					" WHERE " + _name + " NOTNULL AND " + _license + " NOTNULL AND " + _model + " NOTNULL AND " + _mac + " NOTNULL";

			db.execSQL( sql1 );

			db.execSQL("DROP TABLE IF EXISTS " + OLD_TABLE_NAME_1);
		}

		// Unlike the earlier copies, this one has no NOT NULL filter on the source rows.
		if( oldVersion == 9 ){
			db.execSQL( CREATE_TABLE );

			String sql1 = "INSERT INTO " + TABLE_NAME + "(" +
					_name + "," +
					_license + "," +
					_mac + "," +
					_model + ")" +
					" SELECT " + _name + "," + _license + "," + _mac + "," + _model +
					" FROM " + OLD_TABLE_NAME_2;

			db.execSQL( sql1 );

			db.execSQL("DROP TABLE IF EXISTS " + OLD_TABLE_NAME_2);
		}




    }

	/**
	 * volatile lets the double-checked locking in getInstance publish the fully constructed helper
	 * to other threads.
	 */
	private static volatile DMDeviceDB mInstance = null;

	public static DMDeviceDB getInstance() {
		if (mInstance == null) {
			synchronized (DMDeviceDB.class) {
				// The outer check skips locking once the helper is built. This inner check stops
				// two threads that both passed the outer check from each creating a helper.
				if (mInstance == null) {

					mInstance = new DMDeviceDB(BrothersApplication.getInstance());

				}
			}
		}
		return mInstance;
	}

	public synchronized boolean addDeviceBean(DMDeviceDBBean mDMDeviceDBBean) {

		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(_name, mDMDeviceDBBean.name);
			// Stored upper case; the lookups by mac also match rows that onUpgrade copied in lower
			// case.
			cv.put(_mac, mDMDeviceDBBean.mac != null ? mDMDeviceDBBean.mac.toUpperCase() : mDMDeviceDBBean.mac );
			cv.put(_license, mDMDeviceDBBean.license);
			cv.put(_model, mDMDeviceDBBean.model);
            cv.put(_bc, mDMDeviceDBBean.bcCode);

			//Replace if exists
			db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				
		} catch ( SQLException e ) {
            ThrowableExtension.printStackTrace(e);
            // Returns false only when opening the database or the insert throws SQLException.
            return false;
		} finally{
			if ((db != null) && (db.isOpen())) {
	            // Because each call closes the database, the next call reopens it. synchronized on
	            // this instance keeps one call from closing the database under another.
	            db.close();
	        }
		}
		return true;
	}

    public synchronized boolean updateBcAndUuidByMac( String bc, String uuid, String mac  ){

        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(_bc, bc);
            cv.put(_license, uuid);

            String whereClause = _mac+ " =? OR " + _mac + " =? " ;
            // For a null mac, String.valueOf yields the text "null" for both arguments, so the
            // update then only touches a row whose mac is literally "null".
            String[] whereArgs = {String.valueOf(mac != null?mac.toUpperCase():mac ),String.valueOf(mac != null?mac.toLowerCase():mac ) };

            // The count of changed rows is ignored, so the method returns true even when no row
            // had this mac.
            db.update(TABLE_NAME, cv, whereClause, whereArgs);

        } catch ( SQLException e ) {
            ThrowableExtension.printStackTrace(e);
            return false;
        } finally{
            if ((db != null) && (db.isOpen())) {
                db.close();
            }
        }
        return true;
    }


	public synchronized List<DMDeviceDBBean> getDeviceBean() {
		List<DMDeviceDBBean> list = new ArrayList<DMDeviceDBBean>();
		String sql = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        sql = "SELECT * FROM " + TABLE_NAME;

		try {
			// An exception mid-scan is caught, and the rows read so far are returned. An empty
			// table gives an empty list, never null.
			db = getWritableDatabase();
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {

				do {
					String name = c.getString(c
							.getColumnIndex(_name));
					String mac = c.getString(c.getColumnIndex(_mac));
					String license = c.getString(c
							.getColumnIndex(_license));
					String model = c.getString(c.getColumnIndex(_model));
                    String bc = c.getString(c.getColumnIndex(_bc));
					// The mac column is NOT NULL, so mac is never null here, and the returned mac
					// is always upper case.
					list.add(new DMDeviceDBBean( name, mac.toUpperCase(), license, model , bc));

				} while (c.moveToNext());
			}
		} catch (Exception ed) {
            ThrowableExtension.printStackTrace(ed);
        } finally {
            if(c != null){
                c.close();
            }
            if ((db != null) && (db.isOpen())) {
                db.close();
            }
        }

		return list;
	}



	/**
	 * Returns null when no row matches or when the query throws.
	 */
	public synchronized DMDeviceDBBean getDeviceBeanByMac( String mac ) {
		String sql = null;
        SQLiteDatabase db = null;
        DMDeviceDBBean res = null;
        Cursor c = null;

        sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + _mac + " =? OR " + _mac + " =? ";

		try {
			db = getWritableDatabase();


			// Matches upper- and lower-case macs, as rows copied by onUpgrade keep their case.
			c = db.rawQuery(sql, new String[]{ mac != null?mac.toUpperCase():mac, mac != null?mac.toLowerCase():mac });

            // The UNIQUE mac column allows one row per case of the mac, so more than one is only
            // logged. The first row is used.
            if( c.getCount() > 1 ){
                System.out.println("DMDeviceDB" + " " + "数据库损坏了！");
            }

			if (c.moveToFirst()) {

				String name = c.getString(c
						.getColumnIndex(_name));
				String storedMac = c.getString(c.getColumnIndex(_mac));
				String license = c.getString(c
						.getColumnIndex(_license));
				String model = c.getString(c.getColumnIndex(_model));
                String bc = c.getString(c.getColumnIndex(_bc));

                // The stored mac is returned as found, unlike getDeviceBean, which upper-cases it.
                res = new DMDeviceDBBean( name, storedMac, license, model, bc );

			}
		} catch (Exception ed) {
            ThrowableExtension.printStackTrace(ed);
        }  finally {
            if(c != null){
                c.close();
            }
            if ((db != null) && (db.isOpen())) {
                db.close();
            }
        }

		return res;
	}






	public synchronized boolean deleteDeviceBean( String mac ) {

        int result  = -1;
		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();


			result = db.delete(TABLE_NAME, _mac + "=? OR " + _mac + "=?", new String[]{ mac !=null ? mac.toUpperCase() : mac, mac !=null?mac.toLowerCase() : mac});

		} catch ( Exception e ) {
            ThrowableExtension.printStackTrace(e);
		} finally{
			if ((db != null) && (db.isOpen())) {
	            db.close();
	        }
		}
        // delete returns zero or more, so this is false only when opening the database or the
        // delete threw. A mac that matches no row still gives true.
        return result >= 0;
	}

}
