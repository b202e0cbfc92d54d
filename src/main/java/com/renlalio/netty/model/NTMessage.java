package com.renlalio.netty.model;

import com.renlalio.netty.core.NTBaseEntity;

/**
 * @description Message-Entity
 * A chat message between two uins. The id comes from NTBaseEntity and createAt is the time the
 * object was made, unless a decoder sets them.
 */
public class NTMessage extends NTBaseEntity {

    /**
     * Message kinds carried in the type byte.
     */
    public enum Type {
        DEV2MQ_MSG(1);  // 设备发往消息队列的消息

        private byte mValue = 0;

        Type(int value) {
            mValue = (byte) value;
        }

        public byte getValue() {
            return mValue;
        }
    }

    private String to;
    private String from;
    private byte type;
    private String body;
    private long createAt = System.currentTimeMillis();

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    @Override
    public String toString() {
        return "Message[id=" + id + ", to=" + to + ", from=" + from + ", type=" + type
                + ", body=" + body + ", createAt=" + createAt + "]";
    }
}
