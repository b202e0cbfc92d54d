/*
 * Runs raw SQL and queries against the shared VSDBHelper database through one process-wide
 * instance. Each of its three synchronized methods closes the database in a finally block when the
 * call ends.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ZCPressDataHelper {
	private static final String TAG = "ZCPressDataHelper";

	private VSDBHelper dbHelper;

	public void onDestroy() {

	}

	/**
	 * The constructor is private, so getInstance is the only way to obtain the helper.
	 */
	private ZCPressDataHelper(Context mContext) {
		Tracelog("d", "ZCPressDataHelper aaa");
		dbHelper = VSDBHelper.getInstance(mContext);
		Tracelog("d", "ZCPressDataHelper bbb");
	}

	private static ZCPressDataHelper mInstance = null;

	public static synchronized ZCPressDataHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ZCPressDataHelper(context);
		}
		return mInstance;
	}

	/**
	 * Returns true on success and false on any exception; either way the database is closed
	 * afterwards.
	 */
	public synchronized boolean ExceSQL(String sql) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean bRet = false;

		try {
			db.execSQL(sql);
			bRet = true;
		} catch (Exception ex) {
			bRet = false;
		} finally {
			db.close();
		}
		return bRet;
	}

	/**
	 * Returns the largest value of sFieldName plus one, e.g. a max of 9 gives 10, or -1 if the
	 * query throws.
	 */
	public synchronized int getNewID(String sTable, String sFieldName) {
		int nRet = -1;
		String sSQL = "Select max(" + sFieldName + ")  as MaxID From "
				+ sTable;

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		try {
			Cursor cr = db.rawQuery(sSQL, null);
			if (cr != null && cr.getCount() > 0) {
				cr.moveToFirst();
				nRet = cr.getInt(cr.getColumnIndex("MaxID")) + 1;
				cr.close();
			}
		} catch (Exception ex) {
		} finally {
			db.close();
		}
		return nRet;
	}

	public synchronized Cursor getRecordSet(String sSQL) {
		Cursor cr = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cr = db.rawQuery(sSQL, null);
			if (cr != null) {
				// 触发查询执行
				cr.getCount();
			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		} finally {
			db.close();
		}
		return cr;
	}

	public static void Tracelog(String level, String text) {
	}

}
