/*
 * Runs SQL against the shared database opened by VSDBHelper: raw statements and queries,
 * max-plus-one IDs, and typed inserts that copy play-plan, play-execution and device on/off model
 * objects into ContentValues. One instance is kept per process through getInstance. Every method
 * reaches the same VSDBHelper singleton, so they all work on one database. Only ExceSQL, getNewID
 * and getRecordSet are synchronized. The statistics and Playexec queries pass their values as
 * bound arguments.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.model.AdcDeviceOnOff;
import com.renlalio.model.AdcPlayExecute;
import com.renlalio.model.AdcPlayPlanPublish;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NewDataHelper{
	private static final String TAG = "ZCcloudDataHelper";
	private VSDBHelper dbHelper;
	
	public void onDestroy(){

	}
	/**
	 * The constructor is public, so a caller can build a second helper without getInstance; both
	 * still use the one VSDBHelper instance.
	 */
	public NewDataHelper(Context mContext){
		dbHelper = VSDBHelper.getInstance(mContext);	
	}
	private static NewDataHelper mInstance = null;

	/**
	 * Creates the helper on the first call; the Context passed then is the one kept, and later
	 * arguments are ignored.
	 */
	public static synchronized NewDataHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NewDataHelper(context);
		}
		return mInstance;
	}

	/**
	 * Returns true when the statement runs and false on any exception; the exception is dropped,
	 * so callers learn only whether it succeeded, not why.
	 */
	public synchronized boolean ExceSQL(String sql) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean bRet = false;

		try {
			db.execSQL(sql);
			bRet = true;
		} catch (Exception ex) {
			bRet = false;
		}
		return bRet;
	}

    /**
     * Returns one more than the largest value in sFieldName, e.g. a max of 41 gives 42; -1 means
     * the query threw. The table and field names are concatenated into the SQL, not bound.
     */
    public synchronized int getNewID(String sTable, String sFieldName) {
        int nRet = -1;
        String sSQL = "Select max(" + sFieldName + ")  as MaxID From " + sTable;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cr = db.rawQuery(sSQL, null);
            // A max() query yields a single row, so this check mainly guards against a null
            // cursor.
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                nRet = cr.getInt(cr.getColumnIndex("MaxID")) + 1;
                cr.close();
            }
        } catch (Exception ex) {
        }
        return nRet;
    }


	/**
	 * Returns an open cursor that the caller must close, or null if the query threw. Calling
	 * getCount makes SQLite run the query now, so SQL errors are caught here rather than on the
	 * first read.
	 */
	public synchronized  Cursor getRecordSet(String sSQL) {

		Cursor cr = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		try {
			cr = db.rawQuery(sSQL, null);
			if (cr != null) {
				// 触发查询执行
				cr.getCount();
			}
		}catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		return cr;
	}

	public static void Tracelog(String level, String text) {
	}

	/**
	 * Copies fifteen values of the plan into one AdcPlayPlanPublish row; a null plan is ignored.
	 * Note that the downFinish field is stored under the column downfinish.
	 */
	public void insert_AdcPlayPlanPublish( AdcPlayPlanPublish obj){
		if(obj!=null){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv =new ContentValues();
			cv.put("playplan_pub_id",obj.playplan_pub_id);
			cv.put("pubstatus_id",obj.pubstatus_id);
			cv.put("item_url_prefix",obj.item_url_prefix);
			cv.put("name",obj.name);
			cv.put("item",obj.item);
			cv.put("itemId", obj.itemId);
			cv.put("sDate", obj.sDate);
			cv.put("eDate", obj.eDate);
			cv.put("pCycle", obj.pCycle);
			cv.put("playCount", obj.playCount);
			cv.put("sTime", obj.sTime);
			cv.put("fileSize", obj.fileSize);
			cv.put("pType", obj.pType);
			cv.put("downfinish", obj.downFinish);
			cv.put("taskid", obj.taskid);
			db.beginTransaction();
			db.insert("AdcPlayPlanPublish", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	/**
	 * Stores one Playexec row per play; getPlayexecRecordCount later counts these rows by
	 * playplan_pub_id.
	 */
	public void insert_AdcPlayExe(AdcPlayExecute obj){
		if(obj!=null){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv =new ContentValues();
			cv.put("playplan_pub_id",obj.playplan_pub_id);
			cv.put("stime",obj.stime);
			cv.put("eTime",obj.eTime);
			cv.put("itemId",obj.itemId);
			db.beginTransaction();
			db.insert("Playexec", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	public void insert_deviceOnOff(AdcDeviceOnOff obj){
		if(obj!=null){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv =new ContentValues();
			cv.put("time",obj.time);
			cv.put("param",obj.param);
			db.beginTransaction();
			db.insert("deviceOnOff", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Adds a statistics row for pdate only when none exists yet, so repeated calls for one date
	 * leave a single row. An empty string is skipped, and pdate must not be null.
	 */
	public void insert_statistics(String pdate){
		
		if(!pdate.equals("")){
			String sql="select * from statistics where pDate =?";
			Cursor cs=dbHelper.getReadableDatabase().rawQuery(sql, new String[]{pdate});
			int size=cs.getCount();
			cs.close();
			if(size==0){
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues cv =new ContentValues();
				cv.put("pDate",pdate);
				db.beginTransaction();
				db.insert("statistics", null, cv);
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		
	}
	/**
	 * Counts the Playexec rows for plan id whose stime lies between sdate and edate inclusive.
	 * edate binds to the upper bound and sdate to the lower, e.g. sdate "100" and edate "200" give
	 * stime<='200' and stime>='100'. Returns 0 when nothing matches or the query throws.
	 */
	public int getPlayexecRecordCount(String id,String sdate,String edate){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try{
			String sql = "select * from Playexec where playplan_pub_id=? and stime<=? and stime>=?";
			Cursor cr = db.rawQuery(sql, new String[]{id, edate, sdate});
			if (cr != null) {
				try {
					return cr.getCount();
				} finally {
					cr.close();
				}
			}
		}catch(Exception ex){
		           ThrowableExtension.printStackTrace(ex);
        }
		return 0;
	}
	/**
	 * Updates only the downfinish column of the rows whose playplan_pub_id matches. Returns the
	 * number of rows changed, which is 0 for a null plan or for no match.
	 */
	public int updata_AdcPlayPlanPublish(AdcPlayPlanPublish obj){
		int i=0;
		if(obj!=null){

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv =new ContentValues();	
			cv.put("downfinish", obj.downFinish);
			 i=db.update("AdcPlayPlanPublish", cv, "playplan_pub_id=?", new String[]{obj.playplan_pub_id});


		}
		return i;
	}

}
