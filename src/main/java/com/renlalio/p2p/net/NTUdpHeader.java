/*
 * Holds the fixed part of a UDP packet: a flag and a command id. encode writes them as a 4-byte
 * int and a 2-byte short into a buffer of PROTOCOL_HEADER_LENGTH (4 + 2 = 6) bytes. decode reads
 * them back in the same order. The length field lives only in memory and is shown by toString; it
 * is never encoded or decoded.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;

public class NTUdpHeader implements NTSerializer {
    private int length;
    private int flag;
    private short commandId;
    public static final int PROTOCOL_HEADER_LENGTH = 6;

    public NTUdpHeader() {
        this.flag = 0;
    }

    public NTUdpHeader(int verify_flag) {
        this.flag = verify_flag;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public short getCommandId() {
        return commandId;
    }

    public void setCommandId(short commandId) {
        this.commandId = commandId;
    }

    @Override
    public NTDataBuffer encode(short version) {
        NTDataBuffer data = new NTDataBuffer(PROTOCOL_HEADER_LENGTH);
        data.writeInt(flag);
        data.writeShort(commandId);
        return data;
    }

    @Override
    public void decode(NTDataBuffer data, short ver) {
        this.flag = data.readInt();
        this.commandId = data.readShort();
    }

    @Override
    public String toString() {
        return "Header{" + "length=" + length + ", flag=" + flag
                + ", commandId=" + commandId + '}';
    }
}
