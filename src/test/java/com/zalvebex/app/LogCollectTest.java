package com.zalvebex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.linker.logcollector.LogCollector;
import com.zalvebex.standin.SignageServer;
import com.zalvebex.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Log collection: sysApp.onCreate sets the collector up with do_logcollector; run again
 * here once LoginServerAddr names the stand-in server. The agent uploads through
 * sysApp.do_upload_logcat (AgentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LogCollectTest
{
	@Test
	public void uploadsLogFileToLoginServer() throws Exception
	{
		SignageServer server = new SignageServer(Files.createTempDirectory("log").toFile(), Collections.<String>emptyList(), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		try
		{
			// The address must be set before do_logcollector runs, because the collector is set up
			// again from it here.
			CommonData.LoginServerAddr = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/adc";
			sysApp.setUserName("dev01");
			ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "do_logcollector");
			LogCollector.upload();
			// Waits up to 10 s for a POST carrying the user name; null means none came.
			SignageServer.Record upload = server.await("UploadFile", 10000, "username", "dev01", "method", "POST");
			assertNotNull(upload);
			assertTrue(new File(upload.get("file")).length() > 0);
		}
		finally
		{
			server.stop();
		}
	}
}
