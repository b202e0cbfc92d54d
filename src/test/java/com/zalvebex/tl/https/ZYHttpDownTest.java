/*
 * Runs ZYHttpDown over two items from a local SignageServer: a zip that must end up unpacked into
 * a folder named after it, and a video whose partial .tmp file must be resumed with a range
 * request. startDownLoadWorks is called on the test thread and the assertions follow it at once,
 * so the test expects it to return only after both items are done.
 */
package com.zalvebex.tl.https;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalvebex.standin.SignageServer;
import com.zalvebex.tl.model.ZYHttpDownData;
import com.zalvebex.util.CommonData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The second downloader fetches a zip and unpacks it, and resumes a plain file. */
@RunWith(RobolectricTestRunner.class)
public class ZYHttpDownTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SignageServer server;

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Sets the temporary name to dst plus .tmp and the final name to dst.
	 */
	private static ZYHttpDownData item(String url, File dst)
	{
		ZYHttpDownData d = new ZYHttpDownData();
		d.url = url;
		d.tmpFileName = dst.getPath() + ".tmp";
		d.dstFileName = dst.getPath();
		return d;
	}

	@Test
	public void downloadsAndUnzipsAZipAndResumesAFile() throws Exception
	{
		File files = tmp.newFolder("server");
		server = new SignageServer(files, Collections.<String>emptyList(), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		CommonData.init();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "prog.zip"))))
		{
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<p>one</p>".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("img/two.txt"));
			zip.write("two".getBytes("UTF-8"));
		}
		byte[] video = new byte[200000];
		new Random(7).nextBytes(video);
		Files.write(new File(files, "v.mp4").toPath(), video);
		File play = tmp.newFolder("play");
		// an earlier try that broke off left the first 50000 bytes
		Files.write(new File(play, "v.mp4.tmp").toPath(), Arrays.copyOf(video, 50000));

		String base = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/";
		ZYHttpDown down = new ZYHttpDown();
		down.downloadlist.add(item(base + "prog.zip", new File(play, "prog.zip")));
		down.downloadlist.add(item(base + "v.mp4", new File(play, "v.mp4")));
		// The test expects the count to read 2 after the two items, so it starts from 0.
		CommonData.change = 0;
		down.startDownLoadWorks(0, 0, null);

		assertEquals(2, CommonData.change);
		// prog.zip unpacks into a prog folder beside it, with nested folders kept.
		assertEquals("<p>one</p>", new String(Files.readAllBytes(new File(play, "prog/index.html").toPath()), "UTF-8"));
		assertEquals("two", new String(Files.readAllBytes(new File(play, "prog/img/two.txt").toPath()), "UTF-8"));
		assertArrayEquals(video, Files.readAllBytes(new File(play, "v.mp4").toPath()));
		// The server log must show v.mp4 asked for from byte 50000 on and answered 206, so only
		// the missing 200000 - 50000 = 150000 bytes were sent.
		assertNotNull(server.await("file", 0, "uri", "/v.mp4", "range", "bytes=50000-", "status", "206"));
	}
}
