/*
 * Keeps one process-wide instance bound to the shared VSDBHelper, and extends Observable so that
 * observers can register with it.
 */
package com.db;

import android.content.Context;

import java.util.Observable;

/**
 * VS数据表访问帮助类
 */
public class VSDataHelper extends Observable {

	private VSDBHelper dbHelper;

	private VSDataHelper(Context mContext) {
		dbHelper = VSDBHelper.getInstance(mContext);
	}

	private static VSDataHelper mInstance = null;

	public static synchronized VSDataHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VSDataHelper(context);
		}
		return mInstance;
	}
}
