/*
 * Gets a session value from the login server and builds the request headers that identify this
 * device and app build. do_getCookie posts the user name and password hash held in sysApp's static
 * fields and hands back the server's retInfo text. getSysHttpHeaders reads the agent, device and
 * version strings from sysApp, so it only carries real values once sysApp.onCreate has filled them
 * in.
 */
package com.zalvebex.app;

import android.util.Log;

import com.zalvebex.tl.https.HttpClientHelper;
import com.zalvebex.tl.https.HttpUtils;
import com.zalvebex.tl.model.ResponseInfo;
import com.zalvebex.tl.model.VSHttpPostRet;
import com.zalvebex.tl.modelbiz.ResponseInfoBiz;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

//!!!!! AppServerCookie.java 服务器同步处理会话获取COOKIE
public class AppServerCookie{
    //分析并获取返回的结果 
    private static ResponseInfo parseRegisterJson(String key, VSHttpPostRet data) {
        ResponseInfo info = null;
        try {
            info = new ResponseInfo();
            JSONObject jsonObj = new JSONObject(data.json);
            JSONObject infoObj = jsonObj.getJSONObject(key);
            int eventCode = infoObj.getInt("eventCode");
            String eventInfo = infoObj.getString("eventInfo");
            int retCode = infoObj.getInt("retCode");
            String retInfo = infoObj.getString("retInfo");
            info.seteventCode(eventCode);
            info.seteventInfo(eventInfo);
            info.setretCode(retCode);
            info.setretInfo(retInfo);
        } catch (JSONException e) {
            System.out.println("Json parse error");
            e.printStackTrace();
            info = null;
        }
        return info;
    } 
    
    /**
     * Returns the response's retInfo when three things hold: the reply parses, retCode is 0 and
     * the body flag matches "getcookie". Otherwise, including when there is no response at all, it
     * returns an empty string, so callers can test for "" rather than null.
     */
    public static String do_getCookie(){
        //url
        String url = CommonData.LoginServerAddr+"/register/register_mobile.html";
        String s = "";
        
        Log.i("repInfo", "url :"+url);
        
        //param          
        String action_flag = "getcookie";
        HashMap<String, String> param = new HashMap<String, String>();    //参数
        param.put("action_flag", action_flag);
        param.put("os", "android");
        // These read the static fields directly rather than the preferences. User_Name is
        // refreshed by getUserName or setUserName, while pwd_md5 is refreshed only by
        // getPasswordMd5.
        param.put("username", sysApp.User_Name);
        param.put("password", sysApp.pwd_md5);
        
        NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
        VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
        if(data != null){
            VSLog.Tracelog("i", "repinfo", "json received");
            
            ResponseInfo repInfo = ResponseInfoBiz.FromJsonString(data.json);
            // The null check must come first, because the other two tests call methods on repInfo.
            if ((repInfo != null)&&(repInfo.getretCode() == 0)&&repInfo.checkbodyflag("getcookie")) {
                Log.i("info", "repinfo received");
                s = repInfo.getretInfo();
            } 
        }   
        
        return s;
    }
    
    /**
     * Array size and the fourth slot depend on the same non-empty check of getLoginCookie. If one
     * check is changed without the other, either a null slot is returned or the store runs past
     * the end of the array.
     */
    public static Header[] getSysHttpHeaders(){
         Header[] hds = null;
         if(!"".equals(sysApp.getLoginCookie())){
             hds = new BasicHeader[4];    
         }
         else
             hds = new BasicHeader[3];
         hds[0] = new BasicHeader("User-Agent", sysApp.User_Agent);
         hds[1] = new BasicHeader("User-Mac", sysApp.User_Mac);
         hds[2] = new BasicHeader("User-Ver", sysApp.User_Ver);
         if(!"".equals(sysApp.getLoginCookie())){
             hds[3] = new BasicHeader("set-cookie",sysApp.getLoginCookie());
             VSLog.Tracelog("i","info","loginCookie set");    
         }
         
           return hds;
    }
    
}//end class
