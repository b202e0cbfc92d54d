package com.renlalio.netty.model;

/**
 * @description Login-Entity
 * A uin with its auth token and the time it was last active.
 */
public class NTLogin {

    private String uin;
    private String authToken;
    private long activeTime;

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }
}
