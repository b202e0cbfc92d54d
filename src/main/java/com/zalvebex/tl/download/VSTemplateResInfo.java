/*
 * Serializable template resource description that Jackson can fill from JSON, ignoring unknown
 * properties.
 */
package com.zalvebex.tl.download;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 模板资源对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VSTemplateResInfo implements Serializable {
    private static final long serialVersionUID = 8616490442034845411L;
    public String src;
    public String path;
    public String guid;
    public int id;
    public int duration;

    @Override
    public String toString() {
        return "VSTemplateResInfo [src=" + src + ",path=" + path + ",guid=" + guid + "]";
    }

    /**
     * Builds a new instance field by field instead of using Object.clone, copying src, path, guid
     * and id.
     */
    @Override
    public VSTemplateResInfo clone(){
        VSTemplateResInfo retobj = new VSTemplateResInfo();
        retobj.src = this.src;
        retobj.path = this.path;
        retobj.guid = this.guid;
        retobj.id = this.id;
        return retobj;
    }
}
