package com.renlalio.netty.model;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;

/**
 * Independent Function: [消息回执序列化类]
 * Acknowledges one message: uin is the other party of that message, msgId its id.
 */
public class NTAckDTO implements NTSerializer {

    private String uin;
    private String msgId;

    public NTAckDTO() {
    }

    public NTAckDTO(String uin, String msgId) {
        this.uin = uin;
        this.msgId = msgId;
    }

    public String getUin() {
        return uin;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Writes uin, then msgId. decode reads in the same order.
     */
    @Override
    public NTDataBuffer encode(short version) {
        NTDataBuffer data = new NTDataBuffer();
        data.writeString(uin);
        data.writeString(msgId);
        return data;
    }

    @Override
    public void decode(NTDataBuffer buffer, short version) {
        uin = buffer.readString();
        msgId = buffer.readString();
    }

    @Override
    public String toString() {
        return "Ack[uin=" + uin + ", msgId=" + msgId + "]";
    }
}
