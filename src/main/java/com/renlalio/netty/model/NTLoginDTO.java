/*
 * Writes an NTLogin into an NTDataBuffer and reads it back. The fields are uin, auth token and
 * active time, and decode must read them in the same order that encode writes them. The version
 * argument is ignored in both directions.
 */
package com.renlalio.netty.model;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;

/**
 * Independent Function: [NTLogin序列化类]
 */
public class NTLoginDTO implements NTSerializer {

    private NTLogin login;

    public NTLoginDTO() {
    }

    public NTLoginDTO(NTLogin login) {
        this.login = login;
    }

    public NTLogin getLogin() {
        return login;
    }

    public void setLogin(NTLogin login) {
        this.login = login;
    }

    @Override
    public NTDataBuffer encode(short version) {
        NTDataBuffer data = new NTDataBuffer();
        data.writeString(login.getUin());
        data.writeString(login.getAuthToken());
        data.writeLong(login.getActiveTime());
        return data;
    }

    @Override
    public void decode(NTDataBuffer buffer, short version) {
        // Fills the login already held if there is one, so a caller that passed in an NTLogin sees
        // it updated.
        if (login == null) {
            login = new NTLogin();
        }
        login.setUin(buffer.readString());
        login.setAuthToken(buffer.readString());
        login.setActiveTime(buffer.readLong());
    }
}
