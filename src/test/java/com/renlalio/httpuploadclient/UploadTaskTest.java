/*
 * Uploads the same random 30000-byte screenshot to SignageServer's monitor_client path twice, once
 * with ADCHttpUploadWorkTask and once with VSHttpUploadWorkTask. Both tasks take the same url,
 * fields and file map but have different callback signatures. For each task the test checks that
 * the callback reports event 3 with the server's JSON reply. It also checks that the server kept
 * every field and a byte-identical copy of the file.
 */
package com.renlalio.httpuploadclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalvebex.standin.SignageServer;
import com.zalvebex.tl.httpuploadclient.VSHttpUploadWorkTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The monitor screenshot goes up as multipart with its status fields. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SignageServer server;

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void bothTasksPostTheShotWithItsFields() throws Exception
	{
		server = new SignageServer(tmp.newFolder("server"), Collections.<String>emptyList(), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		byte[] shot = new byte[30000];
		// The fixed seed gives the same bytes on every run, so a mismatch can be reproduced.
		new Random(3).nextBytes(shot);
		File file = tmp.newFile("shot.jpg");
		Files.write(file.toPath(), shot);
		// as demoService's monitor upload: posturl + "monitor_client"
		String url = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/adc/monitor_client";
		final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		for (String taskid : new String[] { "T1", "T2" })
		{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action_flag", "monitor_client");
			param.put("cMark", "aa:bb:cc:00:00:05");
			param.put("taskid", taskid);
			param.put("clientstatus", "{\"audioLevel\":7}");
			Map<String, File> files = new HashMap<String, File>();
			// The file part is named after the task id, and the stored record uses that same name
			// for the saved copy.
			files.put(taskid, file);
			if (taskid.equals("T1"))
				new ADCHttpUploadWorkTask(url, param, files, null, null, new ADCHttpUploadWorkTask.HttpUploadEvent()
				{
					@Override
					public void onEvent(int state, String remessage, String resDATA)
					{
						replies.add(state + " " + resDATA);
					}
				}).start();
			else
				new VSHttpUploadWorkTask(url, param, files, null, null, new VSHttpUploadWorkTask.HttpUploadEvent()
				{
					@Override
					public void onEvent(int eventid, String filepath, String message)
					{
						replies.add(eventid + " " + message);
					}
				}).start();
			// Both callbacks queue the state and reply as one text, so one assertion serves both
			// task kinds. Each task is checked before the next one starts.
			assertEquals("3 {\"retCode\":0,\"retInfo\":\"ok\"}", replies.poll(20, TimeUnit.SECONDS));
			// Waits up to 1000 ms for a monitor_client record whose fields match what was sent.
			SignageServer.Record r = server.await("monitor_client", 1000, "taskid", taskid,
					"cMark", "aa:bb:cc:00:00:05", "clientstatus", "{\"audioLevel\":7}");
			assertNotNull(r);
			// The field named by the task id holds the server-side path of the saved file.
			assertArrayEquals(shot, Files.readAllBytes(new File(r.get(taskid)).toPath()));
		}
	}
}
