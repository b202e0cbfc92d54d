/*
 * Stand-in for the signage platform server that commands the players: its HTTP side (link server
 * address, upload prefix endpoints, factory endpoints, tracker, file serving, upgrades), its netty
 * TCP link server (and route port), and its UDP hole-punch server. It answers on this machine
 * only, records what the players send and logs every request and message on standard output.
 * Each line typed on standard input goes to the logged-in players as one message.
 */
package com.zalvebex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

/**
 * Start with {@link #start}, send with {@link #send}, read what the players sent with
 * {@link #records} or {@link #await}, end with {@link #stop}.
 */
public class SignageServer
{
	/** One thing a player sent (or asked): its kind and its fields. */
	public static class Record
	{
		public final String kind;
		public final Map<String, String> fields;

		Record(String kind, Map<String, String> fields)
		{
			this.kind = kind;
			this.fields = fields;
		}

		public String get(String name)
		{
			return fields.get(name);
		}

		@Override
		public String toString()
		{
			return kind + " " + fields;
		}
	}

	public static final String HOST = "127.0.0.1";

	final File filesDir;
	final File uploadsDir;
	final List<String> deviceCodes;
	final Map<String, String> employees = new LinkedHashMap<String, String>();
	private final List<Record> records = new ArrayList<Record>();

	private EventLoopGroup group;
	private WebService web;
	private LinkService link;
	private HolePunchService holePunch;

	/**
	 * @param employees codes, each optionally "CODE:NAME"
	 */
	public SignageServer(File filesDir, List<String> deviceCodes, List<String> employees)
	{
		this.filesDir = filesDir;
		this.uploadsDir = new File(filesDir, "uploads");
		this.deviceCodes = new ArrayList<String>(deviceCodes);
		for (String e : employees)
		{
			int i = e.indexOf(':');
			this.employees.put(i < 0 ? e : e.substring(0, i), i < 0 ? e : e.substring(i + 1));
		}
	}

	/** Binds every service on 127.0.0.1; a port of 0 takes a free one. */
	public synchronized void start(int httpPort, int linkPort, int udpPort, int routePort) throws Exception
	{
		group = new NioEventLoopGroup(2);
		try
		{
			link = new LinkService(this, group);
			link.start(linkPort, routePort);
			holePunch = new HolePunchService(this, group);
			holePunch.start(udpPort);
			web = new WebService(this, group);
			web.start(httpPort);
		}
		catch (Exception e)
		{
			stop();
			throw e;
		}
		log("started: http " + httpPort() + ", link " + linkPort() + ", udp " + udpPort() + ", route "
				+ routePort() + ", files " + filesDir + ", devices " + deviceCodes + ", employees "
				+ employees.keySet());
	}

	public synchronized void stop()
	{
		if (group != null)
		{
			group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).awaitUninterruptibly(5000);
			group = null;
			log("stopped");
		}
	}

	public int httpPort()
	{
		return web.port();
	}

	public int linkPort()
	{
		return link.port();
	}

	public int routePort()
	{
		return link.routePort();
	}

	public int udpPort()
	{
		return holePunch.port();
	}

	/** Sends the line as one message to every logged-in player; returns how many got it. */
	public int send(String line)
	{
		int n = link.sendToPlayers(line);
		log("sent to " + n + " player(s): " + line);
		return n;
	}

	/** Players logged in on the link now (their device id). */
	public List<String> players()
	{
		return link.players();
	}

	/** UDP address "ip:port" of a device logged in to the hole-punch service, or null. */
	String peerAddress(String deviceId)
	{
		return holePunch.address(deviceId);
	}

	public synchronized List<Record> records(String kind)
	{
		List<Record> list = new ArrayList<Record>();
		for (Record r : records)
		{
			if (r.kind.equals(kind))
			{
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * Waits up to timeoutMs for a record of the kind whose fields hold all the given name/value
	 * pairs; returns null when none came.
	 */
	public synchronized Record await(String kind, long timeoutMs, String... nameValues)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			for (Record r : records)
			{
				if (r.kind.equals(kind) && matches(r, nameValues))
				{
					return r;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
			{
				return null;
			}
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	private static boolean matches(Record r, String[] nameValues)
	{
		for (int i = 0; i + 1 < nameValues.length; i += 2)
		{
			if (!nameValues[i + 1].equals(r.fields.get(nameValues[i])))
			{
				return false;
			}
		}
		return true;
	}

	void record(String kind, Map<String, String> fields)
	{
		Record r = new Record(kind, Collections.unmodifiableMap(new LinkedHashMap<String, String>(fields)));
		synchronized (this)
		{
			records.add(r);
			notifyAll();
		}
		log(r.toString());
	}

	static void log(String text)
	{
		System.out.println("[stand-in] " + text);
	}

	private static List<String> list(String csv)
	{
		List<String> l = new ArrayList<String>();
		if (csv != null)
		{
			for (String s : csv.split(","))
			{
				if (!s.trim().isEmpty())
				{
					l.add(s.trim());
				}
			}
		}
		return l;
	}

	/**
	 * --http PORT --link PORT --udp PORT --route PORT --files DIR --device CODE[,CODE]
	 * --employees CODE[:NAME][,...]; ports default to http+1, +2, +3.
	 */
	public static void main(String[] args) throws Exception
	{
		Map<String, String> opt = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		}
		int http = Integer.parseInt(opt.containsKey("http") ? opt.get("http") : "8080");
		int linkPort = opt.containsKey("link") ? Integer.parseInt(opt.get("link")) : http + 1;
		int udp = opt.containsKey("udp") ? Integer.parseInt(opt.get("udp")) : http + 2;
		int route = opt.containsKey("route") ? Integer.parseInt(opt.get("route")) : http + 3;
		File files = new File(opt.containsKey("files") ? opt.get("files") : "standin-files");
		files.mkdirs();
		final SignageServer server = new SignageServer(files, list(opt.get("device")), list(opt.get("employees")));
		server.start(http, linkPort, udp, route);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		log("type a message line (e.g. {\"msgtype\":\"playplan\",\"taskid\":\"T1\",\"msgbody\":\"...\"}) to send it");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null)
		{
			if (!line.trim().isEmpty())
			{
				server.send(line.trim());
			}
		}
		// Without standard input (run in the background) the services keep running.
		Thread.currentThread().join();
	}
}
