/*
 * Holds the user fields that NTUserDTO sends over the wire, on top of the id inherited from
 * NTBaseEntity. The client type is kept as a raw byte, and the extra attribute is kept as a
 * free-form string.
 */
package com.renlalio.netty.model;

import com.renlalio.netty.core.NTBaseEntity;

/**
 * @description User-Entity
 */
public class NTUser extends NTBaseEntity{

    private String username;
    private String password;

    // raw NTClientType value
    private byte clientType;
    private String info;

    /** 扩展属性 */
    private String affixBody;



    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public byte getClientType() {
        return clientType;
    }
    public void setClientType(byte clientType) {
        this.clientType = clientType;
    }
    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The lowercase accessor names are the ones NTUserDTO calls, so renaming them means updating
     * it as well.
     */
    public void setaffixBody(String affixBody)
    {
        this.affixBody=affixBody;
    }
    public String getaffixBody()
    {
        return this.affixBody;
    }


    @Override
    public String toString(){
        return "User[  username='"+username+", password='"+ password+ ", clientType=" + clientType+",info="+info+", affixBody="+affixBody+"}";
    }

}
