/*
 * Keeps a static registry of file objects keyed by string. Each constructor registers its object
 * in objlist. Objects of the multi-read type are also added to a second list, which backs the
 * multi-read count and list. removeObj takes an entry out of both.
 */
package com.renlalio.p2p.peer;

import com.renlalio.p2p.util.AdcP2PTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类描述的是：存在的文件列表
 */
public class AdcBaseFile {

    public static final int FILE_TYPE_WRITE_PEER_FILE = 0x1;
    public static final int FILE_TYPE_MUTTIREAD_FILE = 0x2;


    public static Map<String, AdcBaseFile> objlist = new HashMap<String, AdcBaseFile>();
    private static ArrayList<AdcBaseFile> multireadobjlist = new ArrayList<AdcBaseFile>();//只有多次读取的会被添加到列表中

    private String objkey = "";
    private int fileType;

    public AdcBaseFile(String key,int fileType) {
        // A null or empty key is replaced by a random UUID, so every object gets a usable map key.
        if(null == key || "".equals(key))
            objkey = AdcP2PTool.getRandomUUID();
        else
            objkey = key;
        this.fileType = fileType;

        putObj(this);
    }

    public String getObjkey() {
        return objkey;
    }

    private static String putObj(AdcBaseFile obj) {
        objlist.put(obj.getObjkey(), obj);
        if(null != obj && obj.fileType == FILE_TYPE_MUTTIREAD_FILE) {
            multireadobjlist.add(obj);
        }
        return obj.getObjkey();
    }
    /**
     * The strings "" and "null" are treated as no key and return null; any other key is a plain
     * map lookup.
     */
    public static AdcBaseFile getObj(String key) {
        if ("".equals(key)|| "null".equals(key))
            return null;
        else {
            return objlist.get(key);
        }
    }
    public static void removeObj(String key){
        // The object is fetched before the map removal so its type can decide whether the
        // multi-read list also needs updating.
        AdcBaseFile obj=objlist.get(key);
        if(null!=obj && obj.fileType == FILE_TYPE_MUTTIREAD_FILE)
            multireadobjlist.remove(obj);
        objlist.remove(key);
    }

    public static int getWorkingMRFileCount() {
        return multireadobjlist.size();
    }

    public static int getWorkingFileCount() {
        return objlist.size();
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public static ArrayList<AdcBaseFile> getMRFList(){
        return multireadobjlist;
    }
}
