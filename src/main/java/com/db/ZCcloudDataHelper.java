/*
 * Keeps the app's local SQLite records: play plans and their item lists, marquee plans, factory
 * tasks and users, pending messages, play and online logs, work-time totals, and a key-value table
 * of device settings. Every method borrows the one shared connection through getWritableDatabase
 * or getReadableDatabase and gives it back through closeDatabase, and a counter closes the handle
 * only when the last borrower returns it. Most writes run inside their own transaction. Play plans
 * move through numeric downfinish values: methods here mark rows 1, 2, 3 or 4, and the join query
 * in updata_OtherAdcPlayPlanPublish_downfinishstatus2 skips rows marked 2. checkDb creates any
 * missing tables, so it should run before the other methods touch them.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.AdcAdvItem;
import com.renlalio.model.AdcDeviceOnOff;
import com.renlalio.model.AdcMarquePlanPublish;
import com.renlalio.model.AdcMsgTask;
import com.renlalio.model.AdcPlayExecute;
import com.renlalio.model.AdcPlayPlanPublish;
import com.renlalio.model.adcfactory.AdcFactoryPublish;
import com.renlalio.model.adcfactory.AdcFactoryUser;
import com.renlalio.model.item.USBPlayInfoitem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @function 数据库设置类
 */
public class ZCcloudDataHelper {
    private static final String TAG = "ZCcloudDataHelper";
    /**
     * Supplies the underlying SQLite connections; it is fetched once per instance in the
     * constructor.
     */
    private VSDBHelper dbHelper;
    /**
     * The handle that every open borrower shares. It is assigned only when the open counter rises
     * from 0 to 1 and closed when it falls back to 0. The counter below holds the number of
     * getWritableDatabase/getReadableDatabase calls that have not yet been matched by
     * closeDatabase.
     */
    private SQLiteDatabase mDatabase;
    //打开计数
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Instance returned by getInstance. Objects built directly with the public constructor have
     * their own counter and handle.
     */
    private static ZCcloudDataHelper mInstance = null;//单例

    /**
     * Only binds the helper. No database is opened until the first get*Database call.
     */
    public ZCcloudDataHelper(Context mContext) {
        dbHelper = VSDBHelper.getInstance(mContext);
    }

    /**
     * Creates the instance on the first call and returns it afterwards, so the Context passed on
     * later calls is ignored.
     */
    public static ZCcloudDataHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ZCcloudDataHelper(context);
        }
        return mInstance;
    }


    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void Tracelog(String level, String msg) {
    }

    /**
     * Has an empty body; it does not close the shared handle.
     */
    public void onDestroy() {

    }

    /**
     * Raises the open count. Only the call that takes it from 0 to 1 opens a writable handle, and
     * later callers get that same handle. Every call must be matched by exactly one closeDatabase,
     * or the handle stays open or is closed while others still use it.
     */
    public SQLiteDatabase getWritableDatabase() {
        //Opens the database for writing
        if (mOpenCounter.incrementAndGet() == 1) {
            //Opening new database
            mDatabase = dbHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Shares the same counter as getWritableDatabase. If a writable handle is already open (count
     * above 0), that handle is returned and no read-only one is opened.
     */
    public SQLiteDatabase getReadableDatabase() {
        //Opens the database for reading
        if (mOpenCounter.incrementAndGet() == 1) {
            //Opening new database
            mDatabase = dbHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * Lowers the open count and closes the shared handle only when the count reaches 0. Example:
     * two nested opens give a count of 2; the first close leaves it at 1 with the handle still
     * open, and the second close shuts it.
     */
    public void closeDatabase() {
        //数据库关闭
        //Close database, if optDatabases counter == 0
        if (mOpenCounter.decrementAndGet() == 0) {
            //Closing database
            mDatabase.close();
        }
    }

    /**
     * @param sSQL
     * @return 执行sql语句
     */
    public boolean ExceSQL(String sSQL) {
        // Runs one statement with no bind arguments and reports success as a boolean. Any
        // exception turns into false and is not logged.
        boolean bRet = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sSQL);
            bRet = true;
        } catch (Exception e) {
            bRet = false;
        } finally {
            // Runs on both success and failure so the open count stays balanced.
            closeDatabase();
        }

        return bRet;
    }

    /**
     * Returns one more than the largest value in the given column, or -1 if the query fails.
     * Example: if the largest id is 7, it returns 8. The table and column names are concatenated
     * into the SQL, so they must be literal identifiers.
     */
    public int getNewID(String sTable, String sFieldName) {
        int nRet = -1;
        String sSQL = "Select max(" + sFieldName + ")  as MaxID From " + sTable;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cr = null;
        try {
            cr = db.rawQuery(sSQL, null);

            // An aggregate query yields a single row, so this check mainly guards against a failed
            // or empty cursor.
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                nRet = cr.getInt(cr.getColumnIndex("MaxID")) + 1;
            }
        } catch (Exception e) {
        } finally {
            if (cr != null) {
                cr.close();
            }
            closeDatabase();
        }

        return nRet;
    }

    /**
     * Returns a cursor already positioned on its first row, or null when the query has no rows or
     * rawQuery throws. The caller owns the returned cursor and must close it. The open count is
     * released before the cursor is handed back.
     */
    public Cursor getRecordSet(String sSQL) {
        Cursor cr = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cr = db.rawQuery(sSQL, null);
            if (!cr.moveToFirst()) {
                cr.close();
                cr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return cr;
    }

    /**
     * @param obj
     * @return 替换播放计划
     */
    public void replace_AdcPlayPlanPublish(AdcPlayPlanPublish obj) {
        // Replaces a plan in one transaction. Earlier rows for the same itemId are marked
        // downfinish 2, then the new row is inserted with iprogramType 0. A null obj does nothing.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            ContentValues cv1 = new ContentValues();//旧节目的 downfinish 置为2
            cv1.put("downfinish", 2);
            cv.put("playplan_pub_id", obj.playplan_pub_id);
            cv.put("pubstatus_id", obj.pubstatus_id);
            cv.put("item_url_prefix", obj.item_url_prefix);
            cv.put("name", obj.name);
            cv.put("item", obj.item);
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
            cv.put("priorPlay", obj.priorPlay);
            cv.put("itemType", obj.itemType);
            cv.put("playtype", obj.playtype);
            cv.put("playtimetype", obj.playtimetype);
            cv.put("beginTime", obj.beginTime);
            cv.put("endTime", obj.endTime);
            cv.put("extraParms", obj.extraParms);
            cv.put("interval_second", obj.interval_second);
            cv.put("createTime", obj.createTime);
            cv.put("iprogramType", 0);//传统节目
            db.beginTransaction();//开始事务
            // Matches rows with the same itemId whose createTime is lower than the new one or is
            // the string "0". Both sides are compared as text. Example: with the new createTime
            // "200", existing rows at "150" and "0" are marked 2, and a row at "250" is left
            // alone.
            db.update("AdcPlayPlanPublish", cv1, "itemId=? and (createTime<? or createTime=?)", new String[]{obj.itemId, obj.createTime, "0"});//先将同一节目的旧记录置为2
            db.insert("AdcPlayPlanPublish", null, cv);
            // Must run before endTransaction, or the update and the insert are both rolled back.
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 增加播放计划
     */
    public void insert_AdcPlayPlanPublish(AdcPlayPlanPublish obj) {
        // Inserts one plan row with iprogramType 0 and does not change older rows for the same
        // itemId, unlike replace_AdcPlayPlanPublish.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("playplan_pub_id", obj.playplan_pub_id);
            cv.put("pubstatus_id", obj.pubstatus_id);
            cv.put("item_url_prefix", obj.item_url_prefix);
            cv.put("name", obj.name);
            cv.put("item", obj.item);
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
            cv.put("priorPlay", obj.priorPlay);
            cv.put("itemType", obj.itemType);
            cv.put("playtype", obj.playtype);
            cv.put("playtimetype", obj.playtimetype);
            cv.put("beginTime", obj.beginTime);
            cv.put("endTime", obj.endTime);
            cv.put("extraParms", obj.extraParms);
            cv.put("interval_second", obj.interval_second);
            cv.put("createTime", obj.createTime);
            cv.put("iprogramType", 0);//传统节目
            db.beginTransaction();
            db.insert("AdcPlayPlanPublish", null, cv);
            db.setTransactionSuccessful();
            db.endTransaction();

            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 设置播放广告计划
     */
    public void insert_AdcAdvPlayPlanPublish(AdcPlayPlanPublish obj) {
        // Stores an ad-rotation plan. obj.itemList must be a JSON array of AdcAdvItem. Each
        // element becomes a row in AdcPlayPlanItem linked through programId to obj.itemId, and one
        // AdcPlayPlanPublish row with iprogramType 1 is written. All inserts share one
        // transaction, so a rollback removes the items and the plan together.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("playplan_pub_id", obj.playplan_pub_id);
            cv.put("pubstatus_id", obj.pubstatus_id);
            cv.put("sDate", obj.sDate);
            cv.put("eDate", obj.eDate);
            cv.put("pCycle", obj.pCycle);
            cv.put("playCount", obj.playCount);
            cv.put("sTime", obj.sTime);
            cv.put("fileSize", obj.fileSize);
            cv.put("pType", obj.pType);
            cv.put("downfinish", obj.downFinish);
            cv.put("taskid", obj.taskid);
            cv.put("priorPlay", obj.priorPlay);
            cv.put("itemType", obj.itemType);
            cv.put("itemId", obj.itemId);
            cv.put("playtype", obj.playtype);
            cv.put("playtimetype", obj.playtimetype);
            cv.put("beginTime", obj.beginTime);
            cv.put("endTime", obj.endTime);
            cv.put("extraParms", obj.extraParms);
            cv.put("interval_second", obj.interval_second);
            cv.put("createTime", obj.createTime);
            cv.put("iprogramType", 1);//广告换播计划
            // Parsed before the transaction starts, so a parse failure leaves the database
            // untouched (the open count has already been raised by this point).
            List<AdcAdvItem> AdvitemList = JSON.parseArray(obj.itemList, AdcAdvItem.class);
            db.beginTransaction();
            //AdcPlayPlanItem
            for (int i = 0; i < AdvitemList.size(); i++) {
                AdcAdvItem tmp = AdvitemList.get(i);
                ContentValues cvitem = new ContentValues();
                // programId is the parent plan's itemId.
                // updata_OtherAdcPlayPlanPublish_downfinishstatus2 joins on it to reach the parent
                // publish row.
                cvitem.put("programId", obj.itemId);
                cvitem.put("item_url_prefix", tmp.item_url_prefix);
                cvitem.put("name", tmp.name);
                cvitem.put("item", tmp.item);
                cvitem.put("itemId", tmp.itemId);
                cvitem.put("stime", tmp.stime);
                cvitem.put("count", tmp.count);
                cvitem.put("fileSize", tmp.fileSize);

                db.insert("AdcPlayPlanItem", null, cvitem);
            }

            //AdcPlayPlanPublish
            db.insert("AdcPlayPlanPublish", null, cv);
            db.setTransactionSuccessful();
            db.endTransaction();

            closeDatabase();
        }

    }

    /**
     * @param obj
     * @return 设置为下载完成
     */
    public void insert_AdcAdvPlayPlanPublish2(AdcPlayPlanPublish obj) {
        // Same as insert_AdcAdvPlayPlanPublish except that downfinish is always 3, whatever obj
        // carries, and the parent row is inserted before its items. The transaction still makes
        // the whole write all-or-nothing.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("playplan_pub_id", obj.playplan_pub_id);
            cv.put("pubstatus_id", obj.pubstatus_id);
            cv.put("sDate", obj.sDate);
            cv.put("eDate", obj.eDate);
            cv.put("pCycle", obj.pCycle);
            cv.put("playCount", obj.playCount);
            cv.put("sTime", obj.sTime);
            cv.put("fileSize", obj.fileSize);
            cv.put("pType", obj.pType);
            // Written as 3, the value that updata_uploadProgramFinish assigns to rows it moves
            // from 1.
            cv.put("downfinish", 3);
            cv.put("taskid", obj.taskid);
            cv.put("priorPlay", obj.priorPlay);
            cv.put("itemType", obj.itemType);
            cv.put("itemId", obj.itemId);
            cv.put("playtype", obj.playtype);
            cv.put("playtimetype", obj.playtimetype);
            cv.put("beginTime", obj.beginTime);
            cv.put("endTime", obj.endTime);
            cv.put("extraParms", obj.extraParms);
            cv.put("interval_second", obj.interval_second);
            cv.put("createTime", obj.createTime);
            cv.put("iprogramType", 1);//广告换播计划
            List<AdcAdvItem> AdvitemList = JSON.parseArray(obj.itemList, AdcAdvItem.class);
            db.beginTransaction();
            //AdcPlayPlanPublish
            db.insert("AdcPlayPlanPublish", null, cv);
            //AdcPlayPlanItem
            for (int i = 0; i < AdvitemList.size(); i++) {
                AdcAdvItem tmp = AdvitemList.get(i);
                ContentValues cvitem = new ContentValues();
                cvitem.put("programId", obj.itemId);
                cvitem.put("item_url_prefix", tmp.item_url_prefix);
                cvitem.put("name", tmp.name);
                cvitem.put("item", tmp.item);
                cvitem.put("itemId", tmp.itemId);
                cvitem.put("stime", tmp.stime);
                cvitem.put("count", tmp.count);
                cvitem.put("fileSize", tmp.fileSize);
                db.insert("AdcPlayPlanItem", null, cvitem);
            }


            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase();
        }

    }


    /**
     * @param obj
     * @return 更新工厂
     */
    public void update_AdcFactoryTask(AdcFactoryPublish obj) {
        // Rewrites every column of the AdcFactoryPublish row or rows whose productTaskId matches,
        // inside one transaction. obj.timeSegs and obj.process must be non-null because both are
        // read without checks.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("createTime", obj.createTime);
            cv.put("productTaskId", obj.productTaskId);
            cv.put("tv", obj.tv);
            cv.put("productId", obj.productId);
            cv.put("productName", obj.productName);
            cv.put("productCount", obj.productCount);
            cv.put("process_count", obj.process_count);
            cv.put("updateTime", obj.updateTime);
            cv.put("itemName", obj.itemName);
            cv.put("itemDesc", obj.itemDesc);
            cv.put("startTime", obj.startTime);
            cv.put("endTime", obj.endTime);
            // Flattens the segments into a JSON array of objects, each with startTime and endTime
            // keys. Example: two segments give a two-element array stored as text in timeSegs.
            JSONArray timeList = new JSONArray();
            for (int i = 0; i < obj.timeSegs.size(); i++) {
                HashMap<String, Object> timeSegs = new HashMap<>();
                timeSegs.put("startTime", obj.timeSegs.get(i).startTime);
                timeSegs.put("endTime", obj.timeSegs.get(i).endTime);
                timeList.add(timeSegs);
            }
            String time = timeList.toJSONString();
            cv.put("timeSegs", time);
            cv.put("status", obj.status);
            cv.put("userId", obj.userId);
            cv.put("parentId", obj.parentId);
            cv.put("deptId", obj.deptId);
            cv.put("status_id", obj.status_id);

            // The nested process object is stored as one JSON string built from this map. Its key
            // order follows the HashMap, not the order of the put calls.
            HashMap<String, Object> process = new HashMap<>();
            process.put("processId", obj.process.processId);
            process.put("processName", obj.process.processName);
            process.put("processDesc", obj.process.processDesc);
            process.put("process_idx", obj.process.process_idx);
            process.put("process_wstation_count", obj.process.process_wstation_count);
            process.put("process_timecost", obj.process.process_timecost);
            process.put("process_cMark", obj.process.process_cMark);
            process.put("workstation_task_count", obj.process.workstation_task_count);
            String str_process = ADCMQTool.map2JSON(process);
            cv.put("process", str_process);

            db.beginTransaction();//开始事务
            // Updates only. If no row has this productTaskId, nothing is written and no error is
            // raised.
            db.update("AdcFactoryPublish", cv, "productTaskId=?", new String[]{obj.productTaskId});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务

            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 增加工厂
     */
    public void insert_AdcFactoryTask(AdcFactoryPublish obj) {
        // Builds the same column set as update_AdcFactoryTask, including the timeSegs and process
        // JSON strings, but adds a new row. Calling it twice with one productTaskId leaves two
        // rows.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("createTime", obj.createTime);
            cv.put("productTaskId", obj.productTaskId);
            cv.put("tv", obj.tv);
            cv.put("productId", obj.productId);
            cv.put("productName", obj.productName);
            cv.put("productCount", obj.productCount);
            cv.put("process_count", obj.process_count);
            cv.put("updateTime", obj.updateTime);
            cv.put("itemName", obj.itemName);
            cv.put("itemDesc", obj.itemDesc);
            cv.put("startTime", obj.startTime);
            cv.put("endTime", obj.endTime);
            JSONArray timeList = new JSONArray();
            for (int i = 0; i < obj.timeSegs.size(); i++) {
                HashMap<String, Object> timeSegs = new HashMap<>();
                timeSegs.put("startTime", obj.timeSegs.get(i).startTime);
                timeSegs.put("endTime", obj.timeSegs.get(i).endTime);
                timeList.add(timeSegs);
            }
            String time = timeList.toJSONString();
            cv.put("timeSegs", time);
            cv.put("status", obj.status);
            cv.put("userId", obj.userId);
            cv.put("parentId", obj.parentId);
            cv.put("deptId", obj.deptId);
            cv.put("status_id", obj.status_id);

            HashMap<String, Object> process = new HashMap<>();
            process.put("processId", obj.process.processId);
            process.put("processName", obj.process.processName);
            process.put("processDesc", obj.process.processDesc);
            process.put("process_idx", obj.process.process_idx);
            process.put("process_wstation_count", obj.process.process_wstation_count);
            process.put("process_timecost", obj.process.process_timecost);
            process.put("process_cMark", obj.process.process_cMark);
            process.put("workstation_task_count", obj.process.workstation_task_count);
            String str_process = ADCMQTool.map2JSON(process);
            cv.put("process", str_process);


            db.beginTransaction();//开始事务
            db.insert("AdcFactoryPublish", null, cv);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务

            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 工厂用户信息
     */
    public void insert_AdcFactoryUser(AdcFactoryUser obj) {
        // Appends one user row. Note that obj.depId is written to the deptId column. Duplicates
        // are not checked.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("userName", obj.userName);
            cv.put("userCode", obj.userCode);
            cv.put("deptId", obj.depId);
            cv.put("userphone", obj.userPhone);
            db.beginTransaction();//开始事务
            db.insert("AdcFactoryUserInfo", null, cv);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务

            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 设置工厂工作时间
     */
    public void insert_AdcFactoryWorkTime(AdcFactoryUser obj) {
        // Appends one status-change row for a user: the status goes to workStatus and its time to
        // workTime.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("workStatus", obj.userStatus);
            cv.put("userCode", obj.userCode);
            cv.put("workTime", obj.userStatusTime);
            db.beginTransaction();//开始事务
            db.insert("AdcFactoryWorkTime", null, cv);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务

            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 设置工厂用户工作
     */
    public void insert_AdcFactoryUserWork(AdcFactoryUser obj) {
        // Appends a row linking a user to a factory publish id. The iId column is filled from
        // obj.lastpriceTime.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("iId", obj.lastpriceTime);
            cv.put("userCode", obj.userCode);
            cv.put("factoryPublishId", obj.factoryPublishId);
            cv.put("worktime", obj.userStatusTime);
            db.beginTransaction();//开始事务
            db.insert("AdcFactoryUserWork", null, cv);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务

            closeDatabase();
        }
    }


    /**
     * @param obj function 添加离线消息
     */
    public void insert_AdcTask(AdcMsgTask obj) {
        // Queues a message row. time is converted to a string by concatenation. processdb inserts
        // it and releases the open count taken here, so no closeDatabase call follows.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("itype", obj.type);
            cv.put("param", obj.msgbody);
            cv.put("stime", obj.time + "");
            cv.put("stutas", obj.status);
            processdb(db, "AdcTaskItem", cv);
        }
    }

    /**
     * @return function 删除缓存离线消息日志
     */
    public void delete_AdcTask(String obj) {
        // Removes queued messages whose param exactly equals the given body. An empty string is
        // skipped.
        if (!"".equals(obj)) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();//开始事务
            db.delete("AdcTaskItem", "param=?", new String[]{obj});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 删除工作时长记录
     */
    public void delete_adcWorktime(String obj) {
        // Expects a JSON object with date and hour keys and deletes the matching AdcWorkTime rows.
        // Parse failures and other exceptions are logged rather than thrown.
        try {
            if (!"".equals(obj)) {
                Map<String, Object> map = ADCMQTool.json2Map(obj);
                if (map != null) {
                    String date = ADCMQTool.strCheck(map.get("date"));
                    String hour = ADCMQTool.strCheck(map.get("hour"));
                    SQLiteDatabase db = getWritableDatabase();
                    db.beginTransaction();//开始事务
                    db.delete("AdcWorkTime", "date=? and hour=?", new String[]{date, hour});
                    db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
                    db.endTransaction();//结束事务
                    closeDatabase();
                }
            }
        } catch (Exception e) {
            VSLog.writeLog("delete_adcWorktime Error obj:" + obj + "----" + e.toString());
        }
    }


    /**
     * @param obj
     * @return 插入
     */
    public void insert_AdcPlayExe(AdcPlayExecute obj) {
        // Logs one play of a plan. A null obj or an empty playplan_pub_id is skipped. The column
        // name eTime reaches the etime column because SQLite column names are case-insensitive.
        if (obj != null && !"".equals(obj.playplan_pub_id)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("playplan_pub_id", obj.playplan_pub_id);
            cv.put("stime", obj.stime);
            cv.put("eTime", obj.eTime);
            cv.put("itemId", obj.itemId);

            processdb(db, "Playexec", cv);
        }
    }

    /**
     * @param obj
     * @return 插入
     */
    public void insert_AdcUsbPlayExe(USBPlayInfoitem obj) {
        // Logs one USB media play. As with the other processdb callers, the insert and the release
        // of the open count happen inside processdb.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", obj.mediaName);
            cv.put("mediaMD5", obj.mediaMd5);
            cv.put("mediaType", obj.mediaType);
            cv.put("stime", obj.Stime);
            cv.put("etime", obj.Etime);
            processdb(db, "UsbPlayexec", cv);
        }
    }

    /**
     * @param obj
     * @return 跑马灯插入
     */
    public void insert_MarquePlan(AdcMarquePlanPublish obj) {
        // Inserts a marquee plan only if no row already has this playplan_pub_id, so repeated
        // deliveries are stored once. The open count is tracked by path: existing row means read
        // +1 then close -1; new row means read +1, write +1, processdb -1, close -1.
        if (obj != null) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cr = null;
            try {
                String sql = "select * from AdcMarquePlanPublish where playplan_pub_id =?";
                cr = db.rawQuery(sql, new String[]{String.valueOf(obj.playplan_pub_id)});
                if (!cr.moveToFirst()) {
                    // Returns the handle already opened by getReadableDatabase and only raises the
                    // count, which is why two releases follow on this path.
                    db = getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("playplan_pub_id", obj.playplan_pub_id);
                    cv.put("pubstatus_id", obj.pubstatus_id);
                    cv.put("itemId", obj.itemId);
                    cv.put("name", obj.name);
                    cv.put("startTime", obj.startTime);
                    cv.put("endTime", obj.endTime);
                    cv.put("sContent", obj.sContent);
                    cv.put("bgColor", obj.bgColor);
                    cv.put("fontColor", obj.fontColor);
                    cv.put("fontType", obj.fontType);
                    cv.put("fontSize", obj.fontSize);
                    cv.put("fontSpeed", obj.fontSpeed);
                    processdb(db, "AdcMarquePlanPublish", cv);
                    closeDatabase();
                } else {
                    closeDatabase();
                }
            } catch (Exception e) {

            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        }
    }

    /**
     * 将传入的参数插入到数据库中
     *
     * @param db
     * @param tbname
     * @param cv
     */
    public void processdb(SQLiteDatabase db, String tbname, ContentValues cv) {
        // Inserts one row in its own transaction and then releases one open count. The caller must
        // have taken exactly one open (or one extra one) beforehand and must not use db afterwards
        // unless it still holds another open.
        db.beginTransaction();//开始事务
        db.insert(tbname, null, cv);
        db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction();//结束事务
        closeDatabase();
    }

    /**
     * 插入设备在线时段
     *
     * @param sTime 在线时间
     * @param eTime 离线时间
     * @param param 参数
     */
    public void insert_hisdeviceOnOff(String sTime, String eTime, String param) {
        // Records one online period. Both times must be non-empty; either string being null raises
        // an exception.
        if (!sTime.equals("") && !eTime.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("stime", sTime);
            cv.put("etime", eTime);
            cv.put("param", param);
            processdb(db, "deviceOnOff", cv);
        }
    }

    /**
     * @param tablename
     * 删除表
     */
    public void deletebyTable(String tablename){
        // Empties the named table but keeps its definition. An empty name is skipped.
        if (!"".equals(tablename)) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();//开始事务
            db.delete(tablename, null, null);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * Stores obj as fastjson text under DeviceInfo name "timing". Deleting before inserting keeps
     * at most one such row. A null obj removes the key instead.
     */
    public void insert_deviceOnOff(AdcDeviceOnOff obj) {
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", "timing");
            cv.put("param", JSONObject.toJSONString(obj));
            db.beginTransaction();//开始事务
            db.delete("DeviceInfo", "name=?", new String[]{"timing"});
            db.insert("DeviceInfo", null, cv);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        } else {
            delete_deviceOnOff();
        }
    }

    /**
     * @return function 删除在线设备信息
     */
    public void delete_deviceOnOff() {
        // Removes every DeviceInfo row named "timing".
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();//开始事务
        db.delete("DeviceInfo", "name=?", new String[]{"timing"});
        db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction();//结束事务
        closeDatabase();
    }

    /**
     * @param lcd_onof_cfg
     * @return function 插入屏幕开关机信息
     */
    public void insert_device_lcd_OnOff(String lcd_onof_cfg) {
        // Wraps the given config string with the current date-time in an AdcDeviceOnOff, then
        // stores its JSON under "lcd_onoff_cfg" using the same delete-then-insert pattern. An
        // empty string removes the key.
        if (!"".equals(lcd_onof_cfg)) {
            AdcDeviceOnOff obj = new AdcDeviceOnOff();
            obj.time = ADCDateTimeUtil.getTodayDateTime();
            obj.param = lcd_onof_cfg;
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", "lcd_onoff_cfg");
            cv.put("param", JSONObject.toJSONString(obj));
            db.beginTransaction();//开始事务
            db.delete("DeviceInfo", "name=?", new String[]{"lcd_onoff_cfg"});
            db.insert("DeviceInfo", null, cv);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        } else {
            delete_device_lcd_OnOff();
        }
    }

    /**
     * @function 删除屏幕开关机信息
     */
    public void delete_device_lcd_OnOff() {
        // Removes every DeviceInfo row named "lcd_onoff_cfg".
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();//开始事务
        db.delete("DeviceInfo", "name=?", new String[]{"lcd_onoff_cfg"});
        db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction();//结束事务
        closeDatabase();
    }

    /**
     * In one transaction, empties the plan, marquee, play-log and statistics tables and removes
     * four DeviceInfo keys. Other keys such as cfgversion and lcd_onoff_cfg are kept, and
     * AdcPlayPlanItem and UsbPlayexec are not cleared.
     */
    public void delete_AllProgram() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();//开始事务
        db.delete("AdcPlayPlanPublish", null, null);
        db.delete("AdcMarquePlanPublish", null, null);
        db.delete("Playexec", null, null);
        db.delete("statistics", null, null);
        String[] deviceinfo = new String[]{"timing", "weather", "datetime", "PlayLogo"};
        for (int i = 0; i < deviceinfo.length; i++) {
            db.delete("DeviceInfo", "name=?", new String[]{deviceinfo[i]});
        }

        db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction();//结束事务
        closeDatabase();
    }

    /**
     * @param speed function 保存下载速度
     */
    public long insert_DownSpeed(String speed, String pdate) {
        // Always returns -1, whatever happens to the write. An empty speed is skipped. REPLACE
        // removes an existing row only when the new row conflicts with a unique constraint; in the
        // DownSpeed table that checkDb creates, only iId is unique.
        long ret = -1;
        if (!speed.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();//开始事务
            //	REPLACE可视为INSERT的扩展，可以指定不同的冲突处理方式
            String sql = "REPLACE INTO downspeed(pDate ,iSpeed)VALUES(?,?)";
            db.execSQL(sql, new Object[]{pdate, speed});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
        return ret;
    }

    /**
     * Deleting the same date and hour before inserting keeps one row per hour. Example: saving
     * 1200 seconds and then 1800 seconds for the same date at hour 9 leaves a single row with
     * 1800. Exceptions are logged.
     */
    public void saveRuntime(String date, String hour, String sec) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("date", date);
            cv.put("hour", hour);
            cv.put("second", sec);
            db.beginTransaction();//开始事务
            // 	insert之前先删除同一日期同一小时的原数据
            db.delete("AdcWorkTime", "date=? and hour=?", new String[]{date, hour});
            db.insert("AdcWorkTime", null, cv);
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        } catch (Exception e) {
            VSLog.writeLog("saveRuntime Error date:" + date + "----hour:" + hour + "-----sec:" + sec + "----" + e.toString());
        }
    }

    /**
     * Deletes the rows for one date and hour. Failures are logged without the exception text.
     */
    public void deleteRuntime(String date, String hour) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();//开始事务
            db.delete("AdcWorkTime", "date=? and hour=?", new String[]{date, hour});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        } catch (Exception e) {
            VSLog.writeLog("deleteRuntime Error date:" + date + "----hour:" + hour);
        }
    }

    /**
     * @param key
     * @param value function 插入服务器端基本信息
     */
    public long insert_deviceinfo(String key, String value) {
        // Writes a key-value pair to DeviceInfo in one transaction. Any rows with the same key are
        // deleted first, and a new row is inserted only when value is non-empty. An empty value
        // therefore deletes the key and returns -1. Otherwise it returns the new rowid, or -1 on
        // failure.
        long ret = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象
            ContentValues cv = new ContentValues();
            cv.put("name", key);
            cv.put("param", value);
            db.beginTransaction();//开始事务
            db.delete("DeviceInfo", "name=?", new String[]{key});
            if (!value.equals("")) {
                ret = db.insert("DeviceInfo", null, cv);
            }
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        } catch (Exception e) {
            VSLog.writeLog("insert_deviceinfo Error key:" + key + "----value:" + value + "-----" + e.toString());
        }
        return ret;
    }

    /**
     * 通过id删除
     *
     * @param value function 删除息服务器端基本信息
     */
    public long delete_deviceinfobyid(String value) {
        // Deletes one DeviceInfo row by its id and always returns -1.
        long ret = -1;
        if (!value.equals("")) {
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象
            db.beginTransaction();//开始事务
            db.delete("DeviceInfo", "id=?", new String[]{value});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
        return ret;
    }

    /**
     * 通过名称删除
     *
     * @param value
     * @return
     */
    public long delete_deviceinfobyName(String value) {
        // Deletes every DeviceInfo row with this name and always returns -1.
        long ret = -1;
        if (!value.equals("")) {
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象
            db.beginTransaction();//开始事务
            db.delete("DeviceInfo", "name=?", new String[]{value});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
        return ret;
    }

    /**
     * @param version
     * @return function插入配置版本号
     */
    public void insert_cfgversion(Integer version) {
        // Stores the integer under the "cfgversion" key, replacing any earlier value.
        if (!version.equals("")) {
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象
            ContentValues cv = new ContentValues();
            cv.put("name", "cfgversion");
            cv.put("param", version);
            db.beginTransaction();                        //开始事务
            db.delete("DeviceInfo", "name=?", new String[]{"cfgversion"});
            db.insert("DeviceInfo", null, cv);
            db.setTransactionSuccessful();                //设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();                        //结束事务
            closeDatabase();
        }
    }

    /**
     * @param version
     * @return function插入客户端配置版本号
     */
    public void insert_clientcfgversion(Integer version) {
        // Stores the integer under the "clientcfgversion" key, replacing any earlier value.
        if (!version.equals("")) {
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象
            ContentValues cv = new ContentValues();
            cv.put("name", "clientcfgversion");
            cv.put("param", version);
            db.beginTransaction();                        //开始事务
            db.delete("DeviceInfo", "name=?", new String[]{"clientcfgversion"});
            db.insert("DeviceInfo", null, cv);
            db.setTransactionSuccessful();                //设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();                        //结束事务
            closeDatabase();
        }
    }

    /**
     * @param value
     * @return function插入默认播放视频
     */
    public void insert_PlayLogo(String value) {
        // Stores the value under the "PlayLogo" key. delete_AllProgram also removes this key.
        if (!value.equals("")) {
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象
            ContentValues cv = new ContentValues();
            cv.put("name", "PlayLogo");
            cv.put("param", value);
            db.beginTransaction();                        //开始事务
            db.delete("DeviceInfo", "name=?", new String[]{"PlayLogo"});
            db.insert("DeviceInfo", null, cv);
            db.setTransactionSuccessful();                //设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();                        //结束事务
            closeDatabase();
        }
    }

    /**
     * Stores the value under the "datetime" key, replacing any earlier value. Empty input is
     * ignored and does not delete the key.
     */
    public void insert_datetime(String value) {
        if (!value.equals("")) {
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象
            ContentValues cv = new ContentValues();
            cv.put("name", "datetime");
            cv.put("param", value);
            db.beginTransaction();                        //开始事务
            db.delete("DeviceInfo", "name=?", new String[]{"datetime"});
            db.insert("DeviceInfo", null, cv);
            db.setTransactionSuccessful();                //设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();                        //结束事务
            closeDatabase();
        }
    }

    /**
     * @param pdate
     * @return function 删除结束时间不晚于pdate的播放记录
     */
    public void delete_playexec(String pdate) {
        // Deletes play-log rows in both log tables whose etime is at or before pdate. The values
        // are compared as text, so pdate must use the same format as the stored times.
        if (!pdate.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();//开始事务
            db.delete("Playexec", "etime<=?", new String[]{pdate});
            db.delete("UsbPlayexec", "etime<=?", new String[]{pdate});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * @param pdate void
     * @function 插入统计播放计划
     */
    public void insert_statistics(String pdate) {
        // Adds a statistics row for pdate only if none exists yet. The open count is handled as in
        // insert_MarquePlan: one release on the existing-row path and two on the insert path.
        if (!pdate.equals("")) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cr = null;
            try {
                String sql = "select * from statistics where pDate =?";
                cr = db.rawQuery(sql, new String[]{pdate});
                if (!cr.moveToFirst()) {
                    db = getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("pDate", pdate);
                    processdb(db, "statistics", cv);
                    closeDatabase();
                } else {
                    closeDatabase();
                }
            } catch (Exception e) {

            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        }

    }

    /**
     * @param id
     * @return 播放计划播放
     */
    public int getPlayexecRecordCount(String id, String sdate, String edate) {
        // Counts the log rows for one plan whose stime falls within [sdate, edate], both ends
        // included and compared as text. The edate argument fills the first placeholder and sdate
        // the second. Returns 0 when nothing matches or the query throws.
        Cursor cr = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            String sql = "select * from Playexec where playplan_pub_id=? and stime<=? and stime>=?";
            cr = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(edate), String.valueOf(sdate)});
            if (cr != null && cr.getCount() > 0) {
                return cr.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
            closeDatabase();
        }

        return 0;
    }

    /**
     * @param obj
     * @return 2-删除
     */
    public void updata_OtherAdcPlayPlanPublish(AdcPlayPlanPublish obj) {
        // Marks downfinish 2 on every plan row with a different playplan_pub_id and an earlier
        // createTime. Rows with the same id, and rows with an equal or later createTime, are left
        // alone.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", 2);
            db.beginTransaction();//开始事务
            db.update("AdcPlayPlanPublish", cv, "playplan_pub_id!=? and createTime<?", new String[]{obj.playplan_pub_id, obj.createTime});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * @param playplan_pub_id
     * @return 2-删除
     */
    public void updata_OtherAdcPlayPlanPublish_downfinishstatus(String playplan_pub_id, String createTime, int subscreen) {
        // Like updata_OtherAdcPlayPlanPublish, but the older rows are split by itemType: subscreen
        // 0 affects rows whose itemType is not 22, and subscreen 1 affects rows whose itemType is
        // 22. Only these two values set a filter.
        if (!"".equals(playplan_pub_id)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", 2);
            db.beginTransaction();//开始事务
            String wherecase = "";
            switch (subscreen) {
                case 0:
                    wherecase = "playplan_pub_id!=? and createTime<? and itemType!=?";// 如果屏幕一的节目
                    break;
                case 1:
                    wherecase = "playplan_pub_id!=? and createTime<? and itemType=?";
                default:
                    break;
            }
            // The same three arguments serve both filters; the third always fills the itemType
            // placeholder.
            db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{playplan_pub_id, createTime, "22"});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * @param itemid
     * @param item
     * @return 2-删除
     */
    public int updata_OtherAdcPlayPlanPublish_downfinishstatus2(String itemid, String item, String createTime, int subscreen, String obj) {
        // Applies a changed item list for itemid in one transaction. It returns the number of rows
        // moved from downfinish 3 to 2, or 0 when none moved or itemid is empty. When itemid
        // contains '-', the part before the first '-' is used as an itemId prefix for the
        // plan-level updates; otherwise the whole itemid is used. Example: itemid "P-2" updates
        // plan rows whose itemId starts with "P".
        int ret2 = 0;
        if (!"".equals(itemid)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("item", item);
            db.beginTransaction();//开始事务
            String wherecase;
            //ret 为0 重置状态，否则则删除数据
            wherecase = "itemId=(select AdcPlayPlanItem.itemId " +
                    " from AdcPlayPlanPublish join AdcPlayPlanItem on AdcPlayPlanItem.programId = AdcPlayPlanPublish.itemId " +
                    "  where   AdcPlayPlanPublish.downfinish!=2 and AdcPlayPlanItem.itemId=?)";
            // Changes the item column of the AdcPlayPlanItem row only if the row belongs, through
            // programId, to a plan whose downfinish is not 2. ret holds how many item rows
            // changed.
            int ret = db.update("AdcPlayPlanItem", cv, wherecase, new String[]{itemid});
            //修改父剧
            String itemId_1 = itemid;
            // A dash in itemid means obj carries plan fields as JSON. All plans sharing the prefix
            // are rewritten to the full itemid and those fields, and are set to iprogramType 1.
            String[] likeItemId = itemid.split("-");
            if (likeItemId.length > 1) {
                try {
                    Map<String, Object> map = ADCMQTool.json2Map(obj);
                    if (map != null) {
                        String playplan_pub_id = ADCMQTool.strCheck(map.get("playplan_pub_id"));
                        String pubstatus_id = ADCMQTool.strCheck(map.get("pubstatus_id"));
                        String sDate = ADCMQTool.strCheck(map.get("sDate"));
                        String eDate = ADCMQTool.strCheck(map.get("eDate"));
                        String pCycle = ADCMQTool.strCheck(map.get("pCycle"));
                        String playCount = ADCMQTool.strCheck(map.get("playCount"));
                        String sTime = ADCMQTool.strCheck(map.get("sTime"));
                        String fileSize = ADCMQTool.strCheck(map.get("fileSize"));
                        ADCMQTool.strCheck(map.get("taskid"));
                        String beginTime = ADCMQTool.strCheck(map.get("beginTime"));
                        String endTime = ADCMQTool.strCheck(map.get("endTime"));
                        String interval_second = ADCMQTool.strCheck(map.get("interval_second"));
                        itemId_1 = likeItemId[0];
                        wherecase = "itemId like ?";
                        ContentValues cv1 = new ContentValues();
                        cv1.put("itemId", itemid);
                        cv1.put("playplan_pub_id", playplan_pub_id);
                        cv1.put("pubstatus_id", pubstatus_id);
                        cv1.put("sDate", sDate);
                        cv1.put("eDate", eDate);
                        cv1.put("pCycle", pCycle);
                        cv1.put("playCount", playCount);
                        cv1.put("sTime", sTime);
                        cv1.put("fileSize", fileSize);
                        cv1.put("beginTime", beginTime);
                        cv1.put("endTime", endTime);
                        cv1.put("interval_second", interval_second);

                        cv1.put("iprogramType", 1);//设置父剧

                        // Rewrites itemId to the full value. Example: rows "P" and "P-1" both
                        // become "P-2". The pattern also matches any other itemId beginning with
                        // the prefix.
                        db.update("AdcPlayPlanPublish", cv1, wherecase, new String[]{itemId_1 + '%'});
                    }
                } catch (Exception e) {

                }

            }

            // Both branches set the same filter: prefix-matched plans created before createTime
            // and not already marked 2. This update reuses cv, which still holds only the new item
            // value.
            switch (subscreen) {
                case 0:
                    wherecase = "itemId like ? and createTime<? and downfinish!=?";
                    break;
                case 1:
                    wherecase = "itemId like ? and createTime<? and downfinish!=?";
                    break;
                default:
                    break;
            }
            int ret1 = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{itemId_1 + '%', createTime, "2"});
            // Succeeds if either the item table or the plan table changed, so the status step
            // below runs when only one of them matched.
            if (ret <= 0) {
                ret = ret1;
            }

            if (ret > 0) {
                cv.clear();
                cv.put("downfinish", 2);
                //自动删除
                wherecase = "itemId like ? and downfinish = 3 and  createTime=?";
                ret2 = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{itemId_1 + '%', createTime});
                if (ret2 == 0) {
                    cv.clear();
                    cv.put("downfinish", 4);
                    //暂停
                    wherecase = "itemId like ? and downfinish = 1 and  createTime=?";
                    db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{itemId_1 + '%', createTime});
                }
            }

            // Removes the queued message whose body is obj, in the same transaction as the
            // updates, so the queue entry and the plan changes commit together.
            db.delete("AdcTaskItem", "param=?", new String[]{obj});

            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
        return ret2;
    }

    /**
     * @function 检测数据库，表，字段是否正确
     */
    public void checkDb() {
        // Creates each table that is missing, in one transaction. Tables that already exist are
        // left as they are, so columns added here do not reach older tables. AdcPlayPlanItem
        // appears twice, and the second statement does nothing once the first has run. Errors are
        // logged, and the statements run only until the first failure.
        try {
            String[] sql = new String[]{
                    "Create  TABLE IF NOT EXISTS AdcMarquePlanPublish(\n[iID] integer PRIMARY KEY ASC AUTOINCREMENT\n,[playplan_pub_id] varchar\n,[pubstatus_id] varchar\n,[itemId] varchar\n,[name] varchar\n,[startTime] varchar\n,[endTime] varchar\n,[sContent] varchar\n,[bgColor] integer\n,[fontColor] integer\n,[fontType] integer\n,[fontSize] integer\n,[fontSpeed] integer\n,[revoke] integer DEFAULT 0\n  \n)",
                    "Create  TABLE IF NOT EXISTS AdcPlayPlanItem(\n[iID] integer PRIMARY KEY AUTOINCREMENT\n,[programId] varchar\n,[count] int\n,[fileSize] varchar\n,[item] varchar\n,[itemId] varchar\n,[item_url_prefix] varchar\n,[name] varchar\n,[stime] int\n  \n)",
                    "CREATE TABLE IF NOT EXISTS DownSpeed (iId integer primary key autoincrement,pDate varchar(500),iSpeed integer)",
                    "CREATE TABLE IF NOT EXISTS AdcPlayPlanItem(iId integer primary key autoincrement,programId varchar,count int,fileSize varchar,item varchar,itemId varchar,item_url_prefix varchar,name varchar,stime int)",
                    "Create  TABLE IF NOT EXISTS AdcPlayPlanPublish(\n[iID]  PRIMARY KEY\n,[playplan_pub_id] varchar\n,[pubstatus_id] varchar\n,[item_url_prefix] varchar\n,[name] varchar\n,[item] varchar\n,[sDate] varchar\n,[eDate] varchar\n,[pCycle] varchar\n,[playCount] integer\n,[sTime] integer\n,[fileSize] integer\n,[pType] varchar\n,[extraParms] \n,[endTime] varchar\n,[beginTime] varchar\n,[playtimetype] integer\n,[playtype] integer\n,[downfinish] int\n,[taskid] varchar\n,[itemId] varchar\n,[itemType] integer\n,[priorPlay] integer\n,[interval_second] integer\n,[createTime] varchar DEFAULT 0\n,[iprogramType] int DEFAULT 0\n  \n)",
                    "Create  TABLE IF NOT EXISTS AdcTaskItem(\n[iId] integer PRIMARY KEY AUTOINCREMENT\n,[itype] int\n,[param] varchar\n,[stime] varchar\n,[stutas] int\n  \n)",
                    "Create  TABLE IF NOT EXISTS AdcWorkTime(\n[iID] integer PRIMARY KEY AUTOINCREMENT\n,[date] varchar\n,[hour] int\n,[second] int\n  \n)",
                    "Create  TABLE IF NOT EXISTS DeviceInfo(\n[id] integer PRIMARY KEY AUTOINCREMENT\n,[name] varchar\n,[param] varchar\n  \n)",
                    "Create  TABLE IF NOT EXISTS deviceOnOff(\n[ID] integer PRIMARY KEY AUTOINCREMENT\n,[stime] varchar\n,[etime] varchar\n,[param] \n  \n)",
                    "Create  TABLE IF NOT EXISTS Playexec(\n[ID] integer PRIMARY KEY AUTOINCREMENT\n,[playplan_pub_id] varchar\n,[stime] varchar\n,[etime] varchar\n,[param] \n  \n)",
                    "Create  TABLE IF NOT EXISTS statistics(\n[id] integer PRIMARY KEY AUTOINCREMENT\n,[pDate] varchar\n  \n)",
                    "Create  TABLE IF NOT EXISTS UsbPlayexec(\n[id] integer PRIMARY KEY ASC AUTOINCREMENT\n,[name] varchar\n,[mediaMD5] varchar\n,[mediaType] varchar\n,[stime] varchar\n,[etime] varchar\n,[param] varchar\n  \n)",
                    "Create  TABLE IF NOT EXISTS workstates(\n[id] integer PRIMARY KEY AUTOINCREMENT\n,[date] varchar\n  \n)"
            };
            SQLiteDatabase db = getWritableDatabase();    //获得数据库的对象

            db.beginTransaction();//开始事务
            for (String s : sql) {
                db.execSQL(s);
            }
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        } catch (Exception e) {
            VSLog.Tracelog("checkDb error:" + e.toString());
        }
    }

    /**
     * @param itemid
     * @param item   功能：更新节目播放列表
     */
    public void updata_ProgramList(String itemid, String item) {
        // Replaces the item column of every AdcPlayPlanItem row with this exact itemId, whatever
        // the state of the parent plan. An empty itemid is skipped.
        if (!"".equals(itemid)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("item", item);
            db.beginTransaction();//开始事务
            String wherecase;
            wherecase = "itemId=?";
            db.update("AdcPlayPlanItem", cv, wherecase, new String[]{itemid});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * @param obj 功能：清除节目数据
     */
    public void updata_ClearAdcPlayPlanPublish(AdcPlayPlanPublish obj) {
        // Marks downfinish 2 on every plan row except those with obj's playplan_pub_id, regardless
        // of createTime or itemType.
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", 2);
            db.beginTransaction();//开始事务
            db.update("AdcPlayPlanPublish", cv, "playplan_pub_id!=?", new String[]{obj.playplan_pub_id});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }
    }

    /**
     * @param obj
     * @return 更新
     */
    public int updata_AdcPlayPlanPublish(AdcPlayPlanPublish obj) {
        // Copies obj.downFinish onto every row with obj's playplan_pub_id and returns how many
        // rows changed (0 for a null obj).
        int ret = 0;
        if (obj != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", obj.downFinish);
            db.beginTransaction();//开始事务
            ret = db.update("AdcPlayPlanPublish", cv, "playplan_pub_id=?", new String[]{obj.playplan_pub_id});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }

        return ret;
    }

    /**
     * Two steps in one transaction, for one playplan_pub_id: rows at 1 take the given status, then
     * rows at 4 become 2. Only the first count is returned. Because of this order, a status of 4
     * is immediately turned into 2 by the second update.
     */
    public int updata_AdcPlayPlanPublish_downfinishstatus(String playplan_pub_id, int status) {
        int ret = 0;
        if (!"".equals(playplan_pub_id)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", status);
            db.beginTransaction();//开始事务
            ret = db.update("AdcPlayPlanPublish", cv, "playplan_pub_id=? and downfinish=?", new String[]{playplan_pub_id, "1"});

            cv.clear();
            cv.put("downfinish", 2);
            db.update("AdcPlayPlanPublish", cv, "playplan_pub_id=? and downfinish=?", new String[]{playplan_pub_id, "4"});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }

        return ret;
    }

    /**
     * @param pubstatus_id
     * @return 更新上传文件完成
     */
    public int updata_uploadProgramFinish(String pubstatus_id) {
        // For one pubstatus_id, rows at 1 move to 3 and rows at 4 move to 2, in that order. The
        // count of rows moved to 3 is returned. A null argument raises an exception.
        int ret = 0;
        if (!pubstatus_id.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", 3);
            db.beginTransaction();//开始事务
            ret = db.update("AdcPlayPlanPublish", cv, "pubstatus_id=? and downfinish = 1", new String[]{pubstatus_id});

            cv.clear();
            cv.put("downfinish", 2);
            db.update("AdcPlayPlanPublish", cv, "pubstatus_id=? and downfinish = 4", new String[]{pubstatus_id});
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();//结束事务
            closeDatabase();
        }

        return ret;
    }

    /**
     * @param type
     * @param id
     * @return 撤销播放计划
     */
    public int revoke_Play(int type, String id) {
        // Marks plan rows 2 by a filter chosen by type: 0 matches pubstatus_id exactly, 1 and any
        // other value match itemId by prefix, 2 matches itemType not equal to id, 3 matches
        // itemType equal to id. Returns the number of rows changed. No explicit transaction is
        // used, so the single update commits by itself.
        int ret = 0;
        if (!id.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", 2);
            // Any id containing '-' is cut to its text before the first '-' for every type.
            // Example: "X-5" becomes "X", so type 1 matches itemIds starting with "X".
            String[] idlist = id.split("-");
            if (idlist.length > 1) {
                id = idlist[0];
            }
            String wherecase;
            switch (type) {
                case 0:
                    wherecase = "pubstatus_id=?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id});
                    break;
                case 1:
                    wherecase = "itemId like ?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id + '%'});
                    break;
                case 2:
                    wherecase = "itemType!=?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id});
                    break;
                case 3:
                    wherecase = "itemType=?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id});
                    break;
                default:
                    wherecase = "itemId like ?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id + '%'});
                    break;
            }
            closeDatabase();
        }
        return ret;
    }


    /**
     * Same as revoke_Play(int, String), except that the prefix cases (1 and default) also require
     * createTime to be earlier than the given value, so plans created at or after it survive.
     */
    public int revoke_Play(int type, String id, String createTime) {
        int ret = 0;
        if (!id.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downfinish", 2);
            String[] idlist = id.split("-");
            if (idlist.length > 1) {
                id = idlist[0];
            }
            String wherecase;
            switch (type) {
                case 0:
                    wherecase = "pubstatus_id=?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id});
                    break;
                case 1:
                    wherecase = "itemId like ? and createTime< ?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id + '%', createTime});
                    break;
                case 2:
                    wherecase = "itemType!=?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id});
                    break;
                case 3:
                    wherecase = "itemType=?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id});
                    break;
                default:
                    wherecase = "itemId like ? and createTime< ?";
                    ret = db.update("AdcPlayPlanPublish", cv, wherecase, new String[]{id + '%', createTime});
                    break;
            }
            closeDatabase();
        }
        return ret;
    }


    /**
     * Deletes the AdcPlayPlanItem rows whose itemId equals id exactly, with no prefix handling,
     * and returns how many were removed.
     */
    public int revoke_Play2(String id) {
        int ret = 0;
        if (!id.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            String wherecase = "itemId=?";
            ret = db.delete("AdcPlayPlanItem", wherecase, new String[]{id});
            closeDatabase();
        }
        return ret;
    }

    /**
     * Sets revoke to 1 on marquee rows with this itemId instead of deleting them. Returns how many
     * rows changed.
     */
    public int revoke_Marque(String id) {
        int ret = 0;
        if (!id.equals("")) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("revoke", 1);
            String wherecase;
            wherecase = "itemId=?";
            ret = db.update("AdcMarquePlanPublish", cv, wherecase, new String[]{id});
            closeDatabase();
        }
        return ret;
    }

    /**
     * Sets revoke to 1 on every marquee row and returns the count.
     */
    public int revoke_AllMarque() {
        int ret = 0;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("revoke", 1);
        ret = db.update("AdcMarquePlanPublish", cv, null, null);//全都撤销
        closeDatabase();
        return ret;
    }

}
