/*
 * Tracks one remote peer's UDP endpoint and replies to it through the channel context it was
 * created with. A connection counts as closed once close or notifyRemoved has run, or once ntalive
 * seconds pass without a do_Active call, so an idle connection expires without any timer. Teardown
 * goes through notifyRemoved. It fires the single close listener, marks the connection closed and
 * asks NTUdpConnectionManager to drop its entry.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTBaseConnection;
import com.renlalio.netty.core.NTLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;

public class NTUdpConnection extends NTBaseConnection {
    /**
     * volatile so a close on one thread is seen by isClosed on others.
     */
    private volatile boolean isClosed = false;
    private ConnectionCloseListener closeListener;
    private boolean isKicked = false;
    private String devid = "";
    private boolean isLogined = false;
    private boolean isMobileUser = false;
    private InetSocketAddress Sender = null;
    private String remoteObjKey = "";
    private String uniqueId;
    /**
     * Idle timeout in seconds; the constructor replaces this default.
     */
    private int ntalive = 60;
    private long mId;
    private String remoteIp;
    private int remotePort;
    private ChannelHandlerContext mContext;

    /**
     * Milliseconds of the last do_Active call, or of creation if there has been none.
     */
    private long lastActiveTime = 0;

    public NTUdpConnection(final Long id, final String remoteIp,
            final int remotePort, final ChannelHandlerContext ctx,
            final int ntalive) {
        super();
        this.mId = id;
        this.mContext = ctx;
        this.ntalive = ntalive;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        // The destination address is built once and reused by every sendResponse.
        this.Sender = new InetSocketAddress(remoteIp, remotePort);
        this.lastActiveTime = System.currentTimeMillis();
    }

    public long getId() {
        return mId;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemoteObjKey(String objkey) {
        remoteObjKey = objkey;
    }

    public String getRemoteObjKey() {
        return remoteObjKey;
    }

    public String getUin() {
        return uniqueId;
    }

    public void setUin(final String uniqueid) {
        this.uniqueId = uniqueid;
    }

    public void setKickOff(final boolean falg) {
        this.isKicked = falg;
    }

    public boolean getKickOff() {
        return this.isKicked;
    }

    public void setDevid(final String devid) {
        this.devid = devid;
    }

    public String getDevid() {
        return this.devid;
    }

    public void setLogin(final boolean falg) {
        this.isLogined = falg;
    }

    public boolean getLogined() {
        return this.isLogined;
    }

    public void setMobileUser(final boolean falg) {
        this.isMobileUser = falg;
    }

    public boolean getMobileUser() {
        return this.isMobileUser;
    }

    @Override
    public boolean validate() {
        return !isClosed();
    }

    @Override
    public boolean isActive() {
        long currentTimem = System.currentTimeMillis();
        // abs keeps the test working if the clock steps backwards. Example: ntalive 70 allows
        // 70000 ms, so a gap of 70001 ms makes the connection inactive.
        return Math.abs(currentTimem
                - this.lastActiveTime) <= this.ntalive * 1000;
    }

    @Override
    public boolean isClosed() {
        // A timed-out connection reports closed even though its listener has not fired and its
        // manager entry remains.
        return isClosed || !isActive();
    }

    @Override
    public void close() {
        NTLog.Tracelog("i", "NTUdpConnection", "NTUdpConnection close");
        // Tests the field, not isClosed(), so a connection that has only timed out still goes
        // through removal.
        if (!isClosed) {
            notifyRemoved();
        }
    }

    public void sendResponse(final NTUdpResponse resp) {
        mContext.writeAndFlush(new DatagramPacket(resp.encode()
                .getOrignalBuffer(), this.Sender));
    }

    /**
     * The listener fires at most once because it is cleared before the manager call. The manager
     * deletes its map entry before calling back here, which ends the recursion. The manager
     * removes the entry for this ip:port only while it still holds this connection.
     */
    public void notifyRemoved() {
        NTLog.Tracelog("i", "NTUdpConnection", "NTUdpConnection notifyRemoved");
        if (closeListener != null)
            closeListener.onClosed(this);
        isClosed = true;
        closeListener = null;

        NTUdpConnectionManager.getInstance().remove(this);
    }

    /**
     * Allows one listener; a second registration throws. If the connection is already closed or
     * timed out, the listener runs at once and is not stored.
     */
    public void registerCloseListener(final ConnectionCloseListener listener) {
        if (closeListener != null) {
            throw new IllegalStateException("Close listener already configured");
        }
        if (isClosed()) {
            listener.onClosed(this);
        } else {
            closeListener = listener;
        }
    }

    public void removeCloseListener(final ConnectionCloseListener listener) {
        if (closeListener == listener) {
            closeListener = null;
        }
    }

    /**
     * Restarts the idle timeout from the current time.
     */
    public void do_Active() {
        lastActiveTime = System.currentTimeMillis();
    }

    public interface ConnectionCloseListener {
        void onClosed(NTUdpConnection conn);
    }
}
