/*
 * Opens the app's SQLite database file, named in CommonData, at schema version 22 and migrates
 * older files step by step. getInstance keeps one helper per process, and the data-helper classes
 * share it. onCreate does nothing, so a newly created file gets no tables from here. onUpgrade
 * runs the SQL arrays below in order inside one transaction, and onDowngrade only logs.
 */
package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

public class VSDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "ZCPDBHelper";
	/**
	 * Raising this number needs a matching case in onUpgrade for the previous version, because
	 * that switch is the only migration path.
	 */
	public static final int VERSION = 22;

	private Context Context;

	private VSDBHelper(Context context) {
		super(context, CommonData.FILE_DB_ZCP, null, VERSION);
		Context = context;
	}

	private static VSDBHelper mInstance = null;

	public static synchronized VSDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VSDBHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 按旧版本号逐级升级（case 有意贯穿）
		try {
			db.beginTransaction();
			// The entry point depends on oldVersion: a file at 17 runs sqlversion19, 20, 21 and 22
			// in turn, while one at 14 runs all six arrays. A version below 14 matches no case, so
			// nothing runs, yet the transaction still commits.
			switch (oldVersion) {
			case 14:
				for (int i = 0; i < sqlversion15.length; i++) {
					db.execSQL(sqlversion15[i]);
				}
			// Versions 15 and 16 share one step because no array targets version 16; 17 and 18
			// share one below for the same reason.
			case 15:
			case 16:
				for (int i = 0; i < sqlversion17.length; i++) {
					db.execSQL(sqlversion17[i]);
				}
			case 17:
			case 18:
				for (int i = 0; i < sqlversion19.length; i++) {
					db.execSQL(sqlversion19[i]);
				}
			case 19:
				for (int i = 0; i < sqlversion20_test.length; i++) {
					db.execSQL(sqlversion20_test[i]);
				}
			case 20:
				for (int i = 0; i < sqlversion21_test.length; i++) {
					db.execSQL(sqlversion21_test[i]);
				}
			case 21:
				for (int i = 0; i < sqlversion22_test.length; i++) {
					db.execSQL(sqlversion22_test[i]);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	// 降级操作
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VSLog.Tracelog("数据库降级");
	}

	/**
	 * The unique index rejects a second DownSpeed row with the same pDate.
	 */
	String[] sqlversion15 = {
			"CREATE TABLE IF NOT EXISTS DownSpeed (iId integer primary key autoincrement,pDate varchar(500),iSpeed integer)",
			"CREATE UNIQUE INDEX [IK_pDate] On [DownSpeed] ([pDate])" };

	/**
	 * These ALTER statements need AdcPlayPlanPublish to exist already; if it doesn't, the whole
	 * upgrade rolls back.
	 */
	String[] sqlversion17 = { "alter table AdcPlayPlanPublish add column createTime VARCHAR(30) DEFAULT 0",
			"alter table AdcPlayPlanPublish add column iprogramType int DEFAULT 0",
			"CREATE TABLE IF NOT EXISTS AdcPlayPlanItem(iId integer primary key autoincrement,programId varchar,count int,fileSize varchar,item varchar,itemId varchar,item_url_prefix varchar,name varchar,stime int)" };

	/**
	 * Adds the itemId column that NewDataHelper.insert_AdcPlayExe writes.
	 */
	String[] sqlversion19 = { "alter table Playexec add column itemId VARCHAR(128) DEFAULT ''" };
	String[] sqlversion20_test = {
            "CREATE TABLE IF NOT EXISTS AdcTaskItem(iId integer primary key autoincrement,itype int,param varchar,stime varchar,stutas int)"
    };

    /**
     * AdcFactoryPublish uses productTaskId as its key, so inserting a task ID that is already
     * present fails, unlike in the autoincrement tables.
     */
    String[] sqlversion21_test = {
            "CREATE TABLE IF NOT EXISTS AdcFactoryPublish([iID] integer,[productTaskId] varchar,[createTime] varchar,[tv] int,[productId] varchar,[productName] varchar,[productCount] int,[statusId] varchar,[process_count] int,[updateTime] varchar,[itemName] varchar,[itemDesc] varchar,[item] varchar,[startTime] varchar,[endTime] varchar,[timeSegs] varchar,[status] int,[userId] varchar,[parentId] varchar,[deptId] varchar,[status_id] varchar,[process] varchar,[memo1] varchar,[memo2] , Primary Key(productTaskId))",
            "CREATE TABLE IF NOT EXISTS AdcFactoryUserInfo([iId] integer PRIMARY KEY AUTOINCREMENT\n" +
                    ",[deptId] varchar\n" +
                    ",[userphone] varchar\n" +
                    ",[userName] varchar\n" +
                    ",[userCode] varchar)",
            "CREATE TABLE IF NOT EXISTS AdcFactoryUserWork([iId] integer\n" +
                    ",[userCode] varchar\n" +
                    ",[factoryPublishId] varchar\n" +
                    ",[worktime] varchar)",
            "CREATE TABLE IF NOT EXISTS AdcFactoryWorkTime([iID] integer PRIMARY KEY AUTOINCREMENT\n" +
                    ",[userCode] varchar\n" +
                    ",[workTime] varchar\n" +
                    ",[workStatus] varchar)"
};

    String[] sqlversion22_test = {
         "CREATE TABLE IF NOT EXISTS AdcWorkTime([iID] integer PRIMARY KEY AUTOINCREMENT\n" +
                 ",[date] varchar\n" +
                 ",[hour] integer\n" +
                 ",[second] integer)"
    };
}
