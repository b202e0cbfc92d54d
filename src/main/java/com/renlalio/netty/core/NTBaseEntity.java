/*
 * Gives every entity a generated string id at construction, and bases equality and hashing on that
 * id and the exact runtime class.
 */
package com.renlalio.netty.core;

public abstract class NTBaseEntity { 
    protected String id;

    public NTBaseEntity() {
        id = NTCommonTool.getGUIDFileName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NTBaseEntity that = (NTBaseEntity) o;

        // Two entities with null ids are equal when their classes match.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
