/*
 * Writes an NTUser into an NTDataBuffer and reads it back. The wire order is id, username,
 * password, client type byte, info, then affixBody. decode must read fields in that same sequence,
 * since each one's position depends on those before it, and version is ignored.
 */
package com.renlalio.netty.model;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;

/**
 * Independent Function: [NTUser序列化类]
 *          Implement Serializer
 *          Customized Protocol-Data
 */
public class NTUserDTO implements NTSerializer {

    private NTUser user;

    public NTUserDTO() {}

    public NTUserDTO(NTUser user) {
        this.user = user;
    }

    public NTUser getUser() {
        return this.user;
    }

    public void setUser(NTUser user) {
        this.user = user;
    }

    @Override
    public NTDataBuffer encode(short version) {
        NTDataBuffer data = new NTDataBuffer();
        // user must be set before encoding; id comes from the NTBaseEntity base class.
        data.writeString(user.getId());
        data.writeString(user.getUsername());
        data.writeString(user.getPassword());
        data.writeByte(user.getClientType());
        data.writeString(user.getInfo());
        data.writeString(user.getaffixBody());
        return data;
    }

    @Override
    public void decode(NTDataBuffer buffer, short version) {
        // Fills the held user in place when one exists; otherwise it creates a new one.
        if (user == null) {
            user = new NTUser();
        }
        user.setId(buffer.readString());
        user.setUsername(buffer.readString());
        user.setPassword(buffer.readString());
        user.setClientType(buffer.readByte());
        user.setInfo(buffer.readString());
        user.setaffixBody(buffer.readString());
    }
}
