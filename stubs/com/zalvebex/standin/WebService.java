/*
 * Part of the stand-in signage server (see SignageServer): its HTTP side on netty. Requests are
 * told apart by the last segment of their path, so the same endpoint answers under /adc/,
 * /adcroute/ or /adc/factory/. Each request is recorded under that name with its fields; a GET of
 * any other path serves the file of that path from the files folder, with HTTP Range.
 */
package com.zalvebex.standin;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

class WebService
{
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final SignageServer server;
	private final EventLoopGroup group;
	private final AtomicLong seq = new AtomicLong();
	/** file name -> devices that asked the tracker for it */
	private final Map<String, Set<String>> holders = new LinkedHashMap<String, Set<String>>();
	private Channel channel;

	WebService(SignageServer server, EventLoopGroup group)
	{
		this.server = server;
		this.group = group;
	}

	void start(int port) throws InterruptedException
	{
		channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>()
				{
					@Override
					protected void initChannel(SocketChannel ch)
					{
						ch.pipeline().addLast(new HttpServerCodec());
						ch.pipeline().addLast(new HttpObjectAggregator(64 * 1024 * 1024));
						ch.pipeline().addLast(new SimpleChannelInboundHandler<FullHttpRequest>()
						{
							@Override
							protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception
							{
								onRequest(ctx, req);
							}

							@Override
							public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
							{
								// a downloader that read the headers only and hung up
								ctx.close();
							}
						});
					}
				}).bind(SignageServer.HOST, port).sync().channel();
	}

	int port()
	{
		return ((InetSocketAddress) channel.localAddress()).getPort();
	}

	private String base()
	{
		return "http://" + SignageServer.HOST + ":" + port() + "/";
	}

	private void onRequest(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception
	{
		QueryStringDecoder query = new QueryStringDecoder(req.uri());
		String path = query.path();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("method", req.method().name());
		f.put("uri", req.uri());
		for (Map.Entry<String, List<String>> e : query.parameters().entrySet())
		{
			f.put(e.getKey(), e.getValue().get(0));
		}
		if (req.method().equals(HttpMethod.POST))
		{
			readBody(req, f);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (name.equals("linksrv_getServerInfo.do"))
		{
			linkServerInfo(f, reply);
		}
		else if (name.equals("dfstatus.do"))
		{
			String file = fileName(f.get("url"));
			reply.put("retCode", file.isEmpty() ? -1 : 0);
			reply.put("retInfo", file.isEmpty() ? "no url" : "ok");
			reply.put("cdntype", 0);
			reply.put("url", base() + file);
			reply.put("dId", "d" + seq.incrementAndGet());
		}
		else if (name.equals("factory_employee_check.do"))
		{
			String code = f.get("usercode");
			boolean known = code != null && server.employees.containsKey(code);
			reply.put("retCode", known ? 0 : -1);
			reply.put("retInfo", known ? "ok" : "employee code not found");
			if (known)
			{
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("usercode", code);
				params.put("userdesc", server.employees.get(code));
				params.put("deptId", f.get("deptId"));
				params.put("userphone", "");
				reply.put("params", JSON.toJSONString(params));
			}
		}
		else if (name.equals("download.do") && path.endsWith("tracker/download.do"))
		{
			trackerDownload(f, reply);
		}
		else if (name.equals("peeraddr.do") && path.endsWith("tracker/peeraddr.do"))
		{
			String address = server.peerAddress(f.get("id"));
			reply.put("retcode", address == null ? 1 : 0);
			if (address != null)
			{
				int colon = address.lastIndexOf(':');
				reply.put("peer", f.get("id"));
				reply.put("peer_ip", address.substring(0, colon));
				reply.put("peer_port", Integer.parseInt(address.substring(colon + 1)));
			}
		}
		else if (name.equals("dev_hsinfo.do") || name.equals("handle_dev_taskid_status.do")
				|| name.equals("dev_applist_submit.do") || name.equals("devclient_event.do")
				|| name.equals("dev_lcd_onoff.do") || name.equals("reboot_client")
				|| name.equals("monitor_client") || name.equals("UploadFile")
				|| name.equals("factory_workstation_progress.do"))
		{
			reply.put("retCode", 0);
			reply.put("retInfo", "ok");
		}
		else if (req.method().equals(HttpMethod.GET))
		{
			File file = name.equals("DownloadFile") ? safeFile(f.get("filename")) : safeFile(path);
			f.put("file", file == null ? "" : file.getPath());
			serveFile(ctx, req, file, f);
			return;
		}
		else
		{
			server.record(name, f);
			send(ctx, HttpResponseStatus.NOT_FOUND, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		server.record(name, f);
		String json = JSON.toJSONString(reply);
		SignageServer.log("  -> " + json);
		send(ctx, HttpResponseStatus.OK, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), null);
	}

	/** Form fields and multipart parts; uploaded files are saved under the uploads folder. */
	private void readBody(FullHttpRequest req, Map<String, String> f) throws IOException
	{
		HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req, StandardCharsets.UTF_8);
		try
		{
			for (InterfaceHttpData data : decoder.getBodyHttpDatas())
			{
				if (data instanceof FileUpload)
				{
					FileUpload up = (FileUpload) data;
					server.uploadsDir.mkdirs();
					File saved = new File(server.uploadsDir, seq.incrementAndGet() + "_" + new File(up.getFilename()).getName());
					up.renameTo(saved);
					f.put(up.getName(), saved.getPath());
				}
				else if (data instanceof Attribute)
				{
					f.put(data.getName(), ((Attribute) data).getValue());
				}
			}
		}
		catch (HttpPostRequestDecoder.ErrorDataDecoderException e)
		{
			f.put("body", req.content().toString(StandardCharsets.UTF_8));
		}
		finally
		{
			decoder.destroy();
		}
	}

	private void linkServerInfo(Map<String, String> f, Map<String, Object> reply)
	{
		if (server.deviceCodes.contains(f.get("password")))
		{
			reply.put("retCode", 0);
			reply.put("retInfo", "ok");
			reply.put("serverIp", SignageServer.HOST);
			reply.put("serverPort", String.valueOf(server.linkPort()));
			reply.put("serverId", 1);
			reply.put("clientCount", server.players().size());
			reply.put("lastTime", String.valueOf(System.currentTimeMillis()));
			reply.put("fixed_serverIp", 1);
			reply.put("hs_ip", SignageServer.HOST);
			reply.put("hs_port", server.udpPort());
			reply.put("trackerurl", base());
			reply.put("upload_url_prefix", base() + "adc/");
			List<String> standby = new ArrayList<String>();
			standby.add(base() + "adc/");
			reply.put("posturl_standby", standby);
		}
		else
		{
			reply.put("retCode", 1);
			reply.put("retInfo", "device code not registered: " + f.get("password"));
		}
	}

	/**
	 * retcode 0 with the other devices that asked for the same file and are logged in to the
	 * hole-punch service, else 1 (take it over HTTP).
	 */
	private void trackerDownload(Map<String, String> f, Map<String, Object> reply) throws IOException
	{
		String file = fileName(f.get("furl"));
		String id = f.get("id");
		List<String> peers = new ArrayList<String>();
		synchronized (holders)
		{
			Set<String> set = holders.get(file);
			if (set == null)
			{
				set = new LinkedHashSet<String>();
				holders.put(file, set);
			}
			for (String p : set)
			{
				if (!p.equals(id) && server.peerAddress(p) != null)
				{
					peers.add(p);
				}
			}
			set.add(id);
		}
		File local = safeFile(file);
		if (peers.isEmpty() || local == null || !local.isFile())
		{
			reply.put("retcode", 1);
			return;
		}
		Map<String, Object> tracker = new LinkedHashMap<String, Object>();
		tracker.put("furl", f.get("furl"));
		tracker.put("flen", String.valueOf(local.length()));
		tracker.put("fmd5", md5(local));
		tracker.put("plist", peers);
		reply.put("retcode", 0);
		reply.put("tracker", JSON.toJSONString(tracker));
	}

	private static String md5(File file) throws IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
			{
				md.update(b, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte x : md.digest())
			{
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}

	private static String fileName(String url)
	{
		if (url == null)
		{
			return "";
		}
		String p = url.replaceAll("[?#].*$", "");
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** The file of a relative path inside the files folder; null for a path that leaves it. */
	private File safeFile(String relative)
	{
		if (relative == null)
		{
			return null;
		}
		String p = QueryStringDecoder.decodeComponent(relative).replaceFirst("^/+", "");
		for (String part : p.split("/"))
		{
			if (part.equals(".."))
			{
				return null;
			}
		}
		return new File(server.filesDir, p);
	}

	/** 200 with the whole file, or 206 with the part a Range header asks for. */
	private void serveFile(ChannelHandlerContext ctx, FullHttpRequest req, File file, Map<String, String> f) throws IOException
	{
		String range = req.headers().get("Range");
		if (range != null)
		{
			f.put("range", range);
		}
		if (file == null || !file.isFile())
		{
			f.put("status", "404");
			server.record("file", f);
			send(ctx, HttpResponseStatus.NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		long total = file.length();
		long start = 0;
		long end = total - 1;
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		boolean partial = m != null && m.matches();
		if (partial)
		{
			start = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty())
			{
				end = Math.min(end, Long.parseLong(m.group(2)));
			}
			if (start >= total || start > end)
			{
				f.put("status", "416");
				server.record("file", f);
				Map<String, String> h = new LinkedHashMap<String, String>();
				h.put("Content-Range", "bytes */" + total);
				send(ctx, HttpResponseStatus.REQUESTED_RANGE_NOT_SATISFIABLE, "text/plain", new byte[0], h);
				return;
			}
		}
		byte[] body = new byte[(int) (end - start + 1)];
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			raf.seek(start);
			raf.readFully(body);
		}
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("Accept-Ranges", "bytes");
		if (partial)
		{
			h.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
		}
		f.put("status", partial ? "206" : "200");
		f.put("bytes", String.valueOf(body.length));
		server.record("file", f);
		send(ctx, partial ? HttpResponseStatus.PARTIAL_CONTENT : HttpResponseStatus.OK, "application/octet-stream", body, h);
	}

	private static void send(ChannelHandlerContext ctx, HttpResponseStatus status, String type, byte[] body, Map<String, String> headers)
	{
		FullHttpResponse resp = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
		// header names spelled as the callers look for them
		resp.headers().set("Content-Type", type);
		resp.headers().set("Content-Length", String.valueOf(body.length));
		resp.headers().set("Connection", "close");
		if (headers != null)
		{
			for (Map.Entry<String, String> e : headers.entrySet())
			{
				resp.headers().set(e.getKey(), e.getValue());
			}
		}
		ctx.writeAndFlush(resp).addListener(ChannelFutureListener.CLOSE);
	}
}
