/*
 * Writes an NTPresence into an NTDataBuffer as uin, mode byte and status, and reads it back in
 * that same order. The version argument is ignored.
 */
package com.renlalio.netty.model;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;

/**
 * Independent Function: [NTPresence序列化类]
 */
public class NTPresenceDTO implements NTSerializer {
    private NTPresence presence;

    public NTPresenceDTO() {
    }

    public NTPresenceDTO(NTPresence presence) {
        this.presence = presence;
    }

    public NTPresence getPresence() {
        return presence;
    }

    public void setPresence(NTPresence presence) {
        this.presence = presence;
    }

    @Override
    public NTDataBuffer encode(short version) {
        NTDataBuffer buffer = new NTDataBuffer();
        buffer.writeString(presence.getUin());
        buffer.writeByte(presence.getMode());
        buffer.writeString(presence.getStatus());
        return buffer;
    }

    @Override
    public void decode(NTDataBuffer buffer, short version) {
        // Unlike the other DTOs, this always builds a fresh NTPresence. An object passed in
        // earlier is therefore left unchanged, and callers must fetch the result with getPresence.
        presence = new NTPresence();
        presence.setUin(buffer.readString());
        presence.setMode(buffer.readByte());
        presence.setStatus(buffer.readString());
    }
}
