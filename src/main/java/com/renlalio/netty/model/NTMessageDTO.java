/*
 * Writes an NTMessage into an NTDataBuffer and reads it back, logging the message at verbose level
 * each time. The wire order is id, to, from, type byte, body and createAt long. decode must keep
 * this order exactly, because every field sits at a position fixed by the ones before it.
 */
package com.renlalio.netty.model;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTSerializer;

/**
 * Independent Function: [NTMessage序列化类]
 */
public class NTMessageDTO implements NTSerializer {
    /**
     * Prefix for the verbose log tags, which become "NTDataBuffer--encode" and
     * "NTDataBuffer--decode".
     */
    String tag="NTDataBuffer";
    private NTMessage message;

    public NTMessageDTO() {
    }

    public NTMessageDTO(NTMessage message) {
        this.message = message;
    }


    /**
     * Delegates to the wrapped message, so this and getFrom need a message set first.
     */
    public String getTo() {
        return message.getTo();
    }

    public String getFrom() {
        return message.getFrom();
    }

    public NTMessage getMessage() {
        NTLog.Tracelog("i","NTMessage","getMessage...");
        return message;

    }

    public void setMessage(NTMessage message) {
        this.message = message;
    }

    @Override
    public NTDataBuffer encode(short version) {
        NTDataBuffer data = new NTDataBuffer();
        data.writeString(message.getId());
        data.writeString(message.getTo());
        data.writeString(message.getFrom());
        data.writeByte(message.getType());
        data.writeString(message.getBody());
        data.writeLong(message.getCreateAt());
        android.util.Log.v(tag+"--encode", message.toString() );

        return data;
    }

    @Override
    public void decode(NTDataBuffer buffer, short version) {
        // Reuses the held message when present, so its fields are overwritten in place instead of
        // replaced by a new object.
        if (message == null) {
            message = new NTMessage();
        }
        message.setId(buffer.readString());
        message.setTo(buffer.readString());
        message.setFrom(buffer.readString());
        message.setType(buffer.readByte());
        message.setBody(buffer.readString());
        message.setCreateAt(buffer.readLong());
        android.util.Log.v(tag+"--decode", message.toString() );
    }
}
