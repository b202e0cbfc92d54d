/*
 * Runs a UDP client. run binds a Netty datagram channel to the local port, records the bound
 * address, then sends a login packet with the credentials and the bound port to the configured
 * server. A background thread started by the constructor sends heartbeats while isLogined holds,
 * and onDestroy stops it. Every outgoing packet is an NTUdpResponse whose header carries
 * verify_flag and a command id. sendResponse goes to the server from setServerParam, which must be
 * called before run; the sendmsg overloads taking an address go to any peer.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.model.NTUser;
import com.renlalio.netty.model.NTUserDTO;
import com.renlalio.netty.util.NTJSONTool;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;
import java.util.Map;

public class NTUdpClient_bak {
    private String TAG = "NTUdpClient";
    private String host;
    private int port;

    /**
     * Port passed to bind; 0 lets the system choose one, which run then reads back into localPort.
     */
    private int localBindPort = 0;
    private String localIp;
    private int localPort;
    private NTEventUtil.NTUdpConnectionEvent event;

    public String getLocalIp() {
        return localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * Sets where sendResponse sends and which port run binds, overwriting the bind port given to
     * the constructor.
     */
    public void setServerParam(String ip, int port, int bindport) {
        this.host = ip;
        this.port = port;
        this.localBindPort = bindport;
    }

    private Thread keepAliveThread = null;
    /**
     * Heartbeat interval in seconds, counted down by the keep-alive thread.
     */
    private int AliveThreshold = 180;
    /**
     * Seconds left until the next heartbeat. It is reset by setConnection, by the server sendmsg
     * and after each successful heartbeat.
     */
    private int AliveCount = AliveThreshold;
    /**
     * Loop flag for the keep-alive thread, set by releaseKeepAliveThread.
     */
    private boolean isExit = false;

    private Byte clientType;
    private String username;
    private String password;
    private String info;
    private String affixBody = "";
    private boolean isLogined = false;
    private NTUdpConnection connection = null;
    private boolean isIdle = true;

    private EventLoopGroup group = null;
    /**
     * Value written into the flag field of every outgoing header.
     */
    private int verify_flag = 20110910;
    private Channel udpSocketChannel = null;

    public NTUdpClient_bak(NTEventUtil.NTUdpConnectionEvent event,
            int AliveThreshold, Byte clientType, String username,
            String password, String info, String affixBody, int local_bindPort) {
        this.clientType = clientType;
        this.username = username;
        this.password = password;
        this.info = info;

        this.affixBody = affixBody;
        this.localBindPort = local_bindPort;

        // Clamps the interval into 3..300 seconds, e.g. 1 becomes 3 and 500 becomes 300.
        this.AliveThreshold = Math.max(3, Math.min(300, AliveThreshold));
        this.AliveCount = this.AliveThreshold;
        this.event = event;
        // The heartbeat thread starts before run opens a channel; until then it only polls once a
        // second.
        initKeepAliveThread();
    }


    protected void onDestroy() {
        NTLog.Tracelog(
                "onDestroy***************************************************************************");
        releaseKeepAliveThread();
    }

    public void setConnection(NTUdpConnection conn) {
        this.connection = conn;
        this.AliveCount = this.AliveThreshold;
        if (this.connection == null) {
            this.isLogined = false;
        }
    }

    public void setLogined(boolean is_login) {
        this.isLogined = is_login;
    }

    /**
     * Derives the login state from a bound channel or a set connection, not from the flag that
     * setLogined writes.
     */
    public boolean isLogined() {
        return (this.udpSocketChannel != null || connection != null);
    }

    /**
     * Uses the same test as isLogined; the isIdle field toggled around sends has no effect on it.
     */
    public boolean isIdle() {
        return (this.udpSocketChannel != null || connection != null);
    }

    /**
     * Returns true once the header-only packet reaches sendResponse. Returns false when not logged
     * in or when building or sending it threw.
     */
    public boolean sendAlive() {
        boolean ret = false;
        try {
            if (this.isLogined()) {
                NTUdpResponse resp = new NTUdpResponse();
                NTUdpHeader header = new NTUdpHeader(verify_flag);
                // heartbeat
                header.setCommandId((short) 37);

                resp.setHeader(header);
                this.sendResponse(resp);
                ret = true;
            }
        } catch (Exception e) {
            NTLog.Tracelog("e", TAG, "sendAlive Error!");
            ThrowableExtension.printStackTrace(e);
        }

        return ret;
    }

    public String getParam() {
        return this.host + ":" + this.port;
    }

    private void initKeepAliveThread() {
        this.isExit = false;
        keepAliveThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isExit) {
                        if (isLogined()) {
                            // each loop takes two seconds
                            AliveCount--;
                            AliveCount--;
                            // Example with a threshold of 10: each 2-second pass subtracts 2, so
                            // after five passes the count hits 0 and a heartbeat goes out. If
                            // sending fails, the count stays at or below 0 and the next pass tries
                            // again.
                            if (AliveCount <= 0) {
                                if (sendAlive()) {
                                    AliveCount = AliveThreshold;
                                }
                            }
                        } else {
                            // While not logged in, the full interval is kept ready and the state
                            // is checked once a second.
                            AliveCount = AliveThreshold;
                            Thread.sleep(1000);
                            continue;
                        }
                        Thread.sleep(1000 * 2);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    NTLog.Tracelog("i", TAG, "initKeepAliveThread error");
                }
            }
        };
        keepAliveThread.start();
    }

    private void releaseKeepAliveThread() {
        try {
            this.isExit = true;
            if (keepAliveThread != null) {
                // The interrupt wakes the thread from its sleep so it stops without waiting out
                // the pause.
                keepAliveThread.interrupt();
                keepAliveThread = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void run() throws Exception {

        // Each run builds a new event loop group, which Close later shuts down.
        group = new NioEventLoopGroup();
        Bootstrap b = new Bootstrap();
        // 10 MiB send buffer; the receive allocator sizes each read between 1 MiB and 10 MiB. The
        // handler gets this client as its obj and the heartbeat threshold plus 10 as its alive
        // value.
        b.group(group).channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_SNDBUF, 1024 * 1024 * 10)
                .option(ChannelOption.RCVBUF_ALLOCATOR,
                        new AdaptiveRecvByteBufAllocator(1024 * 1024, 1024 * 1024, 1024 * 1024 * 10))
                .handler(new NTUdpClientHandler(event, this,
                        this.AliveThreshold + 10));

        // sync waits for the bind and rethrows its failure, so run throws if the port cannot be
        // bound.
        udpSocketChannel = b.bind(localBindPort).sync().channel();
        if (udpSocketChannel != null && udpSocketChannel.localAddress() != null) {
            InetSocketAddress localSocket = (InetSocketAddress) udpSocketChannel
                    .localAddress();
            this.localPort = localSocket.getPort();
            this.localIp = localSocket.getAddress().getHostAddress();
            NTLog.Tracelog("i", "", " UDP 启动  localIp:" + this.localIp + ": localport:" + this.localPort);
        }
        // Login goes out only after the local port is known, because that port is part of the
        // login payload.
        this.login(this.udpSocketChannel);
    }

    private void login(Channel channel) {
        NTLog.Tracelog("i", "",
                "P2PClient 发送login 信息 连接" + this.host + ":" + this.port);
        // affixBody must be JSON. The bound port is put under "localport" and the rewritten JSON
        // is kept, so a later login replaces that key.
        Map<String, Object> affixBodyMap = NTJSONTool.json2Map(this.affixBody);
        affixBodyMap.put("localport", this.localPort);
        this.affixBody = NTJSONTool.map2JSON(affixBodyMap);

        NTUser user = new NTUser();
        user.setUsername(username);
        user.setPassword(password);

        user.setClientType(this.clientType);
        user.setInfo(this.info);
        user.setaffixBody(this.affixBody);

        NTUdpResponse resp = new NTUdpResponse();
        NTUdpHeader header = new NTUdpHeader(verify_flag);
        // login
        header.setCommandId((short) 16);
        resp.setHeader(header);
        resp.writeEntity(new NTUserDTO(user));

        sendResponse(resp);
        NTLog.Tracelog("i", "",
                "p2p发送login 信息 连接" + this.host + ":" + this.port
                        + "          end.............");
    }

    public void SendBye() {
        try {
            NTUdpResponse resp = new NTUdpResponse();
            NTUdpHeader header = new NTUdpHeader(verify_flag);
            // logout
            header.setCommandId((short) 40);

            resp.setHeader(header);
            sendResponse(resp);
        } catch (Exception e) {
            NTLog.Tracelog("e", TAG, "sendbye Error!");
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Clears the channel reference first so later sends are skipped, then shuts down the event
     * loop group. The keep-alive thread keeps running until onDestroy.
     */
    public void Close() {
        try {
            udpSocketChannel = null;
            if (group != null) {
                group.shutdownGracefully();
                group = null;
            }
        } catch (Exception e) {
            NTLog.Tracelog("e", TAG, "Close Error!");
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Counts as activity for the server, so the next heartbeat is pushed back by a full interval.
     */
    public synchronized void sendmsg(String msgbody) {
        NTUdpMessage message = new NTUdpMessage();
        message.setBody(msgbody);

        NTUdpResponse resp = new NTUdpResponse();
        NTUdpHeader header = new NTUdpHeader(verify_flag);
        // message
        header.setCommandId((short) 50);
        resp.setHeader(header);
        resp.writeEntity(new NTUdpMessageDTO(message));

        this.isIdle = false;
        sendResponse(resp);
        this.isIdle = true;
        AliveCount = AliveThreshold;
    }

    /**
     * Sends to the given peer instead of the server; a payloadlen of 0 sends the body alone.
     * Unlike the server overload, it leaves the heartbeat countdown unchanged.
     */
    public synchronized void sendmsg(String msgbody, byte[] payload,
            int payloadlen, String remoteIp, int remotePort) {
        NTUdpMessage message = new NTUdpMessage();
        message.setBody(msgbody);
        if (payloadlen != 0)
            message.setPayload(payload, 0, payloadlen);

        NTUdpResponse resp = new NTUdpResponse();
        NTUdpHeader header = new NTUdpHeader(verify_flag);
        header.setCommandId((short) 50);
        resp.setHeader(header);
        resp.writeEntity(new NTUdpMessageDTO(message));

        this.isIdle = false;
        sendResponse(resp, remoteIp, remotePort);
        this.isIdle = true;
    }

    /**
     * Same as the overload above, but passes pos as the offset of the payload within the array.
     */
    public synchronized void sendmsg(String msgbody, byte[] payload, int pos,
            int payloadlen, String remoteIp, int remotePort) {
        NTUdpMessage message = new NTUdpMessage();
        message.setBody(msgbody);
        if (payloadlen != 0)
            message.setPayload(payload, pos, payloadlen);

        NTUdpResponse resp = new NTUdpResponse();
        NTUdpHeader header = new NTUdpHeader(verify_flag);
        header.setCommandId((short) 50);
        resp.setHeader(header);
        resp.writeEntity(new NTUdpMessageDTO(message));

        this.isIdle = false;
        sendResponse(resp, remoteIp, remotePort);
        this.isIdle = true;
    }

    /**
     * Does nothing before run or after Close, because the channel is null then.
     */
    public void sendResponse(NTUdpResponse resp) {
        if (udpSocketChannel != null) {
            udpSocketChannel.writeAndFlush(new DatagramPacket(resp.encode()
                    .getOrignalBuffer(), new InetSocketAddress(host, port)));
        }
    }

    public void sendResponse(NTUdpResponse resp, String remoteIp,
            int remotePort) {
        if (udpSocketChannel != null) {
            DatagramPacket pkt = new DatagramPacket(
                    resp.encode().getOrignalBuffer(),
                    new InetSocketAddress(remoteIp, remotePort));
            do_writeAndFlush(pkt);
        }
    }

    /**
     * Reads the field once so that a Close nulling it between the check and the write cannot cause
     * a null dereference.
     */
    private synchronized void do_writeAndFlush(final DatagramPacket pkt) {
        Channel channel = udpSocketChannel;
        if (channel != null) {
            channel.writeAndFlush(pkt);
        }
    }
}
