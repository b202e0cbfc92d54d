/*
 * Checks the local SQLite store through ZCcloudDataHelper under Robolectric, with demoService
 * supplying the directory setup, the base-database copy and the config load. Before each test both
 * helper singletons are cleared and a fresh service is built, so no test reuses another's open
 * database. The first test fills a copied base database and checks that a second copy leaves the
 * stored rows in place. The second builds a version-14 schema by hand and checks the tables,
 * columns and keyed rules that opening it adds. The third checks that a task update touches one
 * row.
 */
package com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.model.AdcMarquePlanPublish;
import com.renlalio.model.AdcPlayExecute;
import com.renlalio.model.AdcPlayPlanPublish;
import com.renlalio.model.adcfactory.AdcFactoryPublish;
import com.zalvebex.main.demoService;
import com.zalvebex.util.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The base database copied from the asset, and ZCcloudDataHelper on it. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest
{
	/**
	 * Rebuilt before each test; its non-public steps initdir, CopyDateBase and loadconfig are
	 * called through ReflectionHelpers.
	 */
	private demoService svc;

	@Before
	public void freshHelpers()
	{
		// the singletons keep the file of an earlier test otherwise
		ReflectionHelpers.setStaticField(VSDBHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ZCcloudDataHelper.class, "mInstance", null);
		// get() builds the service without running onCreate, so only initdir runs before each test
		// body.
		svc = Robolectric.buildService(demoService.class).get();
		ReflectionHelpers.callInstanceMethod(svc, "initdir");
	}

	/**
	 * Derives pubstatus_id from pubId ("P1" gives "sP1") and fixes the other fields, with
	 * playCount 5 and downFinish 3. Only pubId, itemId and createTime vary between calls, and
	 * itemId and createTime decide which publication of an item is newer in the second test.
	 */
	private static AdcPlayPlanPublish plan(String pubId, String itemId, String createTime)
	{
		AdcPlayPlanPublish p = new AdcPlayPlanPublish();
		p.playplan_pub_id = pubId;
		p.pubstatus_id = "s" + pubId;
		p.itemId = itemId;
		p.name = "promo";
		p.sDate = "2024-05-01";
		p.eDate = "2024-05-31";
		p.pCycle = "7";
		p.playCount = 5;
		p.downFinish = 3;
		p.createTime = createTime;
		return p;
	}

	/**
	 * Adds one Playexec row for pubId whose start and end are the same moment.
	 */
	private static void played(ZCcloudDataHelper db, String pubId, String stime)
	{
		AdcPlayExecute e = new AdcPlayExecute();
		e.playplan_pub_id = pubId;
		e.stime = stime;
		e.eTime = stime;
		db.insert_AdcPlayExe(e);
	}

	/**
	 * Reads column 0 without moving the cursor, so getRecordSet must return a cursor already on
	 * its first row; a null cursor gives null.
	 */
	private static String one(ZCcloudDataHelper db, String sql)
	{
		Cursor c = db.getRecordSet(sql);
		if (c == null)
			return null;
		String v = c.getString(0);
		c.close();
		return v;
	}

	@Test
	public void copiedBaseDbStoresAndReadsPlansStatsMarqueeAndDeviceInfo() throws Exception
	{
		// A non-empty file at FILE_DB_ZCP shows that the base database was copied from the asset.
		ReflectionHelpers.callInstanceMethod(svc, "CopyDateBase");
		File dbFile = new File(CommonData.FILE_DB_ZCP);
		assertTrue(dbFile.length() > 0);
		ZCcloudDataHelper db = CommonData.zcpdb;

		// Two of the three plays fall on the day queried below and the third on the next morning,
		// which is why the count there is 2.
		db.replace_AdcPlayPlanPublish(plan("P1", "I1", "2024-04-30 10-00-00"));
		played(db, "P1", "2024-05-06 09-00-00");
		played(db, "P1", "2024-05-06 21-30-00");
		played(db, "P1", "2024-05-07 09-00-00");
		db.insert_deviceinfo("network", "{\"ip\":\"127.0.0.1\"}");
		AdcMarquePlanPublish m = new AdcMarquePlanPublish();
		m.playplan_pub_id = "M1";
		m.itemId = "MI1";
		m.sContent = "hello";
		// The same marquee goes in twice, yet the count below expects a single row for M1.
		db.insert_MarquePlan(m);
		db.insert_MarquePlan(m);

		// a restart copies nothing over the stored data
		ReflectionHelpers.callInstanceMethod(svc, "CopyDateBase");

		// the plans of a day and their plays, as the statistics screen (VSAlonePlayConfigMgr) reads them
		assertEquals("P1|promo|5|3", one(db, "select playplan_pub_id||'|'||name||'|'||playCount||'|'||downfinish"
				+ " from AdcPlayPlanPublish where sDate<='2024-05-06' and eDate>='2024-05-06' and (pCycle like '%1%' or pCycle = 7)"));
		// The window runs from the first to the last second of the day, in the same dash-separated
		// text as stime, so the next morning's play is not counted.
		assertEquals(2, db.getPlayexecRecordCount("P1", "2024-05-06 00-00-00", "2024-05-06 23-59-59"));

		// Cleared first, so the value checked next can only come from loadconfig reading the
		// network row stored above.
		CommonData.network = "";
		ReflectionHelpers.callInstanceMethod(svc, "loadconfig");
		assertEquals("{\"ip\":\"127.0.0.1\"}", CommonData.network);

		assertEquals("1", one(db, "select count(*) from AdcMarquePlanPublish where playplan_pub_id='M1'"));
		// One row changes for item MI1, and its revoke column then reads 1.
		assertEquals(1, db.revoke_Marque("MI1"));
		assertEquals("1", one(db, "select revoke from AdcMarquePlanPublish"));
	}

	@Test
	public void olderDatabaseIsUpgradedAndKeyedRulesHold()
	{
		// The hand-built file has no createTime column in AdcPlayPlanPublish, no itemId in
		// Playexec and no DownSpeed or AdcWorkTime table, so the helper must upgrade it when it
		// opens.
		new File(CommonData.FILE_DB_ZCP_PATH).mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(CommonData.FILE_DB_ZCP, null);
		old.execSQL("CREATE TABLE AdcPlayPlanPublish([iID] integer PRIMARY KEY AUTOINCREMENT,[playplan_pub_id] varchar,"
				+ "[pubstatus_id] varchar,[item_url_prefix] varchar,[name] varchar,[item] varchar,[sDate] varchar,"
				+ "[eDate] varchar,[pCycle] varchar,[playCount] integer,[sTime] integer,[fileSize] integer,[pType] varchar,"
				+ "[extraParms],[endTime] varchar,[beginTime] varchar,[playtimetype] integer,[playtype] integer,"
				+ "[downfinish] int,[taskid] varchar,[itemId] varchar,[itemType] integer,[priorPlay] integer,"
				+ "[interval_second] integer)");
		old.execSQL("CREATE TABLE Playexec([ID] integer PRIMARY KEY AUTOINCREMENT,[playplan_pub_id] varchar,"
				+ "[stime] varchar,[etime] varchar,[param])");
		old.execSQL("CREATE TABLE statistics([id] integer PRIMARY KEY AUTOINCREMENT,[pDate] varchar)");
		old.setVersion(14);
		old.close();

		// Opening the old file upgrades it here, before any call below uses the added tables or
		// columns.
		ZCcloudDataHelper db = ZCcloudDataHelper.getInstance(svc);
		// DownSpeed (15): one row per date, REPLACE keeps the latest speed
		db.insert_DownSpeed("100", "2024-05-06");
		// The second speed for the same date replaces the first: one row, holding 250.
		db.insert_DownSpeed("250", "2024-05-06");
		assertEquals("1|250", one(db, "select count(*)||'|'||max(iSpeed) from DownSpeed"));
		// createTime (17): a newer publication of an item retires the older row
		db.replace_AdcPlayPlanPublish(plan("P1", "I1", "2024-05-01 08-00-00"));
		// Both rows stay. The older publication P1 ends with downfinish 2, while P2 keeps the 3
		// that plan gave it.
		db.replace_AdcPlayPlanPublish(plan("P2", "I1", "2024-05-02 08-00-00"));
		assertEquals("P1:2,P2:3", one(db,
				"select group_concat(playplan_pub_id||':'||downfinish) from AdcPlayPlanPublish order by iID"));
		// Playexec.itemId (19), AdcWorkTime (22): saveRuntime keeps one row per date and hour
		AdcPlayExecute e = new AdcPlayExecute();
		e.playplan_pub_id = "P2";
		e.stime = "2024-05-06 09-00-00";
		e.itemId = "I1";
		db.insert_AdcPlayExe(e);
		assertEquals("I1", one(db, "select itemId from Playexec"));
		db.saveRuntime("2024-05-06", "9", "60");
		// Same date and hour again: the row is kept once and holds the later 120.
		db.saveRuntime("2024-05-06", "9", "120");
		assertEquals("1|120", one(db, "select count(*)||'|'||max(second) from AdcWorkTime"));
		db.insert_statistics("2024-05-06");
		// A repeated date adds no second statistics row.
		db.insert_statistics("2024-05-06");
		assertEquals("1", one(db, "select count(*) from statistics"));
		// 22 is the schema version the upgrades end on, up from the 14 set above.
		assertEquals("22", one(db, "pragma user_version"));
	}

	@Test
	public void factoryTaskUpdateRewritesThatTaskOnly()
	{
		ReflectionHelpers.callInstanceMethod(svc, "CopyDateBase");
		ZCcloudDataHelper db = ZCcloudDataHelper.getInstance(svc);
		AdcFactoryPublish a = new AdcFactoryPublish();
		a.productTaskId = "T1";
		a.productName = "old";
		a.tv = 1;
		// T2 never sets tv, and the expected text reads it back as 0.
		db.insert_AdcFactoryTask(a);
		AdcFactoryPublish b = new AdcFactoryPublish();
		b.productTaskId = "T2";
		b.productName = "other";
		db.insert_AdcFactoryTask(b);
		a.productName = "new";
		a.tv = 2;
		// Only the row keyed by productTaskId T1 is rewritten; T2 keeps its name and tv.
		db.update_AdcFactoryTask(a);
		assertEquals("T1:new:2,T2:other:0", one(db,
				"select group_concat(productTaskId||':'||productName||':'||tv) from AdcFactoryPublish order by productTaskId"));
	}
}
