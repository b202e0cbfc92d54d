/*
 * Keeps a static registry of every AdcBaseObj, keyed by a random UUID made in its constructor.
 * Callers can pass the key around and look the object up again with getObj. The map holds strong
 * references, so objects stay there until removeObj is called.
 */
package com.renlalio.p2p.baseobj;

import com.renlalio.p2p.util.AdcP2PTool;

import java.util.HashMap;
import java.util.Map;

public class AdcBaseObj {
    public static Map<String, AdcBaseObj> objlist = new HashMap<String, AdcBaseObj>();
    private String objkey = "";

    /**
     * Each new instance gets a new key and is added to the shared map before the constructor
     * returns.
     */
    public AdcBaseObj() {
        objlist.remove(objkey);
        objkey = AdcP2PTool.getRandomUUID();
        putObj(this);
    }

    @Override
    protected void finalize() throws Throwable {
    }

    public String getObjkey() {
        return objkey;
    }

    private static String putObj(AdcBaseObj obj) {

        objlist.put(obj.getObjkey(), obj);
        return obj.getObjkey();


    }

    public static AdcBaseObj getObj(String key) {
        AdcBaseObj obj = objlist.get(key);
        return obj;
    }

    /**
     * Drops the entry; an unknown key leaves the map unchanged.
     */
    public static void removeObj(String key) {
        AdcBaseObj obj = objlist.get(key);
        objlist.remove(key);
    }

    public static <T> Object getObj(String key, Class<T> clazz) {
        Object obj = objlist.get(key);
        if (obj != null) {
            obj = objlist.get(key);
        }

        return obj;
    }



}
