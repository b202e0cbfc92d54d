/*
 * Checks the zip helpers and the copy and delete threads on temp folders. The listener flattens
 * each ZIPEvent into id:event:msg:pkg:ziplist:size so tests compare whole strings. run() starts a
 * thread and fails if it is still alive after 5 s. Packages are zipped and then unzipped to verify
 * contents and layout. The unzip cases cover overwriting, entries without a dot, dotted folder
 * names, refused .. paths and a missing archive.
 */
package com.zalvebex.tl.zipmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvebex.util.VSFileCopyThread;
import com.zalvebex.util.VSFileDelThread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zip/unzip (DoZip, PkgZipMgr, DoUnzip, ZIPUtil events) and the copy/delete threads. */
@RunWith(RobolectricTestRunner.class)
public class ZipCopyTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled from the worker threads and read only after run() has joined them.
	 */
	private final List<String> events = new ArrayList<>();
	private final ZIPUtil.ZIPEvent listener = (id, ev, msg, pkg, ziplist, size) ->
			events.add(id + ":" + ev + ":" + msg + ":" + pkg + ":" + ziplist + ":" + size);

	private File write(File dir, String path, String text) throws Exception
	{
		File f = new File(dir, path);
		// Parent folders are made first so nested paths like a/media/clip.mp4 can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void run(Thread t) throws Exception
	{
		t.start();
		t.join(5000);
		assertFalse(t.isAlive());
	}

	@Test
	public void packagesZipReportAndUnzipBackWithNestedFolders() throws Exception
	{
		File pkgs = tmp.newFolder("pkgs");
		write(pkgs, "a/play.xml", "plan");
		write(pkgs, "a/media/clip.mp4", "video");
		write(pkgs, "b/img.png", "png");
		// Id 7, the package root with a trailing slash, and a|b naming two subfolders to zip into
		// a.zip and b.zip; the last flag removes the sources, as the check on folder a shows.
		run(new PkgZipMgr(7, pkgs.getPath() + "/", "a|b", listener, true));

		long a = new File(pkgs, "a.zip").length(), b = new File(pkgs, "b.zip").length();
		// Six events: a start event 1, then per package a pair whose second is event 3 with its
		// zip name and size, and a final event 4; the events at indexes 1 and 3 aren't checked.
		assertEquals(6, events.size());
		assertEquals("7:1::a|b::0", events.get(0));
		assertEquals("7:3::a:a.zip:" + a, events.get(2));
		assertEquals("7:3::b:b.zip:" + b, events.get(4));
		// The final size is the sum of both zip lengths.
		assertEquals("7:4::a|b:a.zip|b.zip:" + (a + b), events.get(5));
		assertFalse(new File(pkgs, "a").exists());

		File out = tmp.newFolder("out");
		// a.zip holds the folder's contents, not the folder, so play.xml lands directly in out.
		assertTrue(DoUnzip.unzip(new File(pkgs, "a.zip").getPath(), out.getPath(), null));
		assertEquals("plan", read(new File(out, "play.xml")));
		assertEquals("video", read(new File(out, "media/clip.mp4")));
	}

	@Test
	public void doZipDeletesItsSourceAndReportsAMissingOne() throws Exception
	{
		File src = tmp.newFolder("log");
		write(src, "x.log", "l");
		String zip = new File(tmp.getRoot(), "log.zip").getPath();
		run(new DoZip(src.getPath(), zip, listener, true, "p"));
		// DoZip reports id 0, event 1 with the source path and event 4 with the zip path, and
		// deletes the source folder when its flag is true.
		assertEquals("0:1:" + src.getPath() + ":p::0", events.get(0));
		assertEquals("0:4:" + zip + ":p::0", events.get(1));
		assertFalse(src.exists());

		events.clear();
		String missing = new File(tmp.getRoot(), "none").getPath();
		run(new DoZip(missing, zip, listener, true, "p"));
		// For a missing source, the second event is 1001 with the missing path.
		assertEquals("0:1001:" + missing + ":p::0", events.get(1));
	}

	@Test
	public void unzipOverwritesExtractsDotlessEntriesAndRefusesOutsidePathsOrMissingArchive() throws Exception
	{
		File zip = new File(tmp.getRoot(), "in.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip)))
		{
			z.putNextEntry(new ZipEntry("d/a.txt"));
			z.write("new".getBytes(StandardCharsets.UTF_8));
			z.putNextEntry(new ZipEntry("README"));
			z.write("r".getBytes(StandardCharsets.UTF_8));
		}
		File out = tmp.newFolder("out");
		write(out, "d/a.txt", "old old");
		// The existing 7-byte d/a.txt must end up exactly "new", so the old file is replaced, not
		// written over in place.
		assertTrue(DoUnzip.unzip(zip.getPath(), out.getPath(), null, false));
		assertEquals("new", read(new File(out, "d/a.txt")));
		assertEquals("r", read(new File(out, "README")));

		File evil = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(evil)))
		{
			z.putNextEntry(new ZipEntry("../escaped.txt"));
			z.write(1);
		}
		// An entry named ../escaped.txt would land in the temp root; unzip must return false and
		// write nothing there.
		assertFalse(DoUnzip.unzip(evil.getPath(), out.getPath(), null, true));
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		// A missing archive yields false.
		assertFalse(DoUnzip.unzip(new File(tmp.getRoot(), "none.zip").getPath(), out.getPath(), null));
	}

	@Test
	public void unzipTakesADottedFolderAsAFolder() throws Exception
	{
		File src = tmp.newFolder("pkg");
		// v1.2 has a dot like a file name, but it must still come back as a folder holding b.txt.
		write(src, "v1.2/b.txt", "b");
		String zip = new File(tmp.getRoot(), "pkg.zip").getPath();
		run(new DoZip(src.getPath(), zip, null, false, "p"));
		File out = tmp.newFolder("out");
		assertTrue(DoUnzip.unzip(zip, out.getPath(), null));
		assertEquals("b", read(new File(out, "v1.2/b.txt")));
	}

	@Test
	public void copyThreadOverwritesAndDeleteThreadTakesFilesAndNestedFolders() throws Exception
	{
		File src = write(tmp.getRoot(), "src.txt", "data");
		File dst = write(tmp.getRoot(), "dst.txt", "older and longer");
		// Destination comes first, then source; the 16-byte older text must be fully replaced by
		// the 4-byte data.
		run(new VSFileCopyThread(dst.getPath(), src.getPath(), true));
		assertEquals("data", read(dst));
		// a missing source is only logged; with delifexists the old copy is gone too
		run(new VSFileCopyThread(dst.getPath(), new File(tmp.getRoot(), "none").getPath(), true));
		assertFalse(dst.exists());

		File dir = tmp.newFolder("res");
		write(dir, "sub/deep/f.png", "p");
		// The list is split on |, and spaces around a path must not stop its deletion; the / and
		// missing entries must leave the temp root in place while the file and the nested folder
		// go.
		run(new VSFileDelThread(" " + src.getPath() + " |/|" + tmp.getRoot() + "/none|" + dir.getPath()));
		assertFalse(src.exists());
		assertFalse(dir.exists());
		assertTrue(tmp.getRoot().exists());
	}
}
