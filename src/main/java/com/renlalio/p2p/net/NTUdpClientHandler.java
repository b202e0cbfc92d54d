/*
 * Receives UDP datagrams, turns each complete packet into a pooled NTUdpRequest, tags it with the
 * sender's address and hands it to the connection event callback along with its command id.
 * channelRead0 copies the packet and asks decode to check the leading 4-byte length against the
 * bytes that follow. Only then does decode fill a request from the buffer through a pooled
 * NTDataBuffer. After the callback returns, the request goes back to its pool and the copy is
 * released, so the callback must not keep the request.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTLog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

public class NTUdpClientHandler
        extends
        SimpleChannelInboundHandler<DatagramPacket> {
    /**
     * Callback that receives each decoded request; the obj given at construction is passed back to
     * it on every call.
     */
    private NTEventUtil.NTUdpConnectionEvent event = null;
    private Object obj = null;
    private int ntalive = 10;
    /**
     * Number of requests delivered so far, read only by the trace log line.
     */
    int allCount = 0;
    private final NTUdpConnectionManager mConnectionManager;

    public NTUdpClientHandler(NTEventUtil.NTUdpConnectionEvent event, Object obj,
            int ntalive) {
        super();
        this.event = event;
        this.obj = obj;
        this.ntalive = ntalive;
        mConnectionManager = NTUdpConnectionManager.getInstance();
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg)
            throws Exception {

        // The copy gives this method a buffer of its own, which the finally block releases even if
        // decode or the callback throws.
        ByteBuf buf = msg.copy().content();

        try {
            NTUdpRequest req = decode(ctx, buf);
            if (req != null) {
                String remoteIp = msg.sender().getAddress().getHostAddress();
                int remotePort = msg.sender().getPort();
                req.setRemoteIp(remoteIp);
                req.setRemotePort(remotePort);
                allCount++;
                NTLog.Tracelog("", "", "channelRead0 ######## ############### count:"
                                + allCount);
                short commandId = req.getHeader().getCommandId();
                // The sender's address is set before dispatch so the callback can tell who sent
                // the packet.
                this.event.do_ConnectionEvent(commandId, null, req, this.obj);
                // The request goes back to its pool here, so the callback must copy anything it
                // needs to keep.
                req.recycle();
            }
        } finally {
            buf.release();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ThrowableExtension.printStackTrace(cause);
    }

    protected NTUdpRequest decode(ChannelHandlerContext ctx, ByteBuf in)
            throws Exception {
        NTUdpRequest tmpReq = null;
        // Fewer than 4 bytes cannot hold the length prefix, so null is returned and the datagram
        // is dropped.
        if (in.readableBytes() >= 4) {
            in.markReaderIndex();
            int capacity = in.readInt();
            // Example: a prefix of 20 with only 16 bytes after it resets the reader index and
            // returns null.
            if (in.readableBytes() < capacity) {
                in.resetReaderIndex();
            }
            else {
                // Rewinding to the prefix means the buffer handed on starts at the length field,
                // not after it.
                in.resetReaderIndex();

                tmpReq = NTUdpRequest.obtain();
                NTDataBuffer buf = NTDataBuffer.obtain();
                buf.setBuffer(in);
                tmpReq.do_initBuffer(buf);
                buf.recycle();
            }
        }
        return tmpReq;
    }
}
