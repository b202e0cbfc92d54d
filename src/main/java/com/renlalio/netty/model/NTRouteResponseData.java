/*
 * Holds a server response with the same wire layout as NTRouteData: a short type, an int server
 * id, a long target, then a nested NTDataBuffer. Unlike NTRouteData it is built empty and filled
 * through setters or decode. Until then its numbers are 0 and data is null.
 */
package com.renlalio.netty.model;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTSerializer;

/**
 * Independent Function: 服务器响应序列化类
 */
public class NTRouteResponseData implements NTSerializer {

    private short type;
    private int serverId;
    private long to;
    private NTDataBuffer data;

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }


    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public NTDataBuffer getData() {
        return data;
    }

    public void setData(NTDataBuffer data) {
        this.data = data;
    }

    @Override
    public NTDataBuffer encode(short version) {
        NTDataBuffer buffer = new NTDataBuffer();
        buffer.writeShort(type);
        buffer.writeInt(serverId);
        buffer.writeLong(to);
        // The payload comes after the header, matching the order decode reads in.
        buffer.writeDataBuffer(data);
        NTLog.Tracelog("i","KKK","encode type:"+type+" serverid:"+serverId+" to:"+to);
        return buffer;
    }


    @Override
    public void decode(NTDataBuffer buffer, short version) {
        // Reads fields in exactly the order encode writes them, so any change must be made to both
        // methods together.
        this.type = buffer.readShort();
        this.serverId = buffer.readInt();
        this.to = buffer.readLong();
        this.data = buffer.readDataBuffer();
        NTLog.Tracelog("i","KKK","decode type:"+type+" serverid:"+serverId+" to:"+to);

    }

}
