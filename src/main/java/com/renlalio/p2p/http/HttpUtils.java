/*
 * Wraps HttpClientHelper and HttpURLConnection for GET, POST, redirect resolution and binary
 * fetches. Most request methods first append a default User-Agent and User-Ver header after any
 * caller headers, then call the helper and keep the body only when the status is 200. The methods
 * differ in what they give back on failure: null, an empty string, the original URL or a null
 * result object. Trace output goes through PLog under one tag.
 */
package com.renlalio.p2p.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renlalio.p2p.util.PLog;
import com.zalvebex.tl.https.HttpClientHelper;
import com.zalvebex.tl.https.HttpResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Includes the device model from Build.MODEL; public and mutable, so any caller can change it
     * for every later request.
     */
    public static String User_Ver = "appvendor.example (" + Build.MODEL + ")";
    public static String User_Agent = "AndroidCoreMedia/4.2.2 (CPU OS 3_3_0 like Linux; zh_cn)";

    /**
     * Returns the body only for a non-null result with status 200, otherwise null. An empty or
     * null url skips the header merge, leaving headers as given (possibly null), yet the helper is
     * still called with it.
     */
    public static String getContent(String url, Header[] headers, NameValuePair[] reqparams) {
        String content = null;
        HttpResult result = null;
        Tracelog("i", "getContent_fun1  a : " + url);
        if (!TextUtils.isEmpty(url)) {
            BasicHeader UA = new BasicHeader("User-Agent", User_Agent);
            BasicHeader UVER = new BasicHeader("User-Ver", User_Ver);
            Header[] basicHeader = new BasicHeader[]{UA, UVER};
            if (headers == null) {
                headers = basicHeader;
            } else {
                // With one caller header the new array holds three: the caller's first, then
                // User-Agent, then User-Ver. The caller's own array is left unmodified.
                Header[] newHead = new Header[headers.length + basicHeader.length];
                System.arraycopy(headers, 0, newHead, 0, headers.length);
                System.arraycopy(basicHeader, 0, newHead, headers.length, basicHeader.length);
                headers = newHead;
            }
        }

        Tracelog("i", "getContent_fun1 a：" + url);
        result = HttpClientHelper.get(url, headers, reqparams);
        if (result != null) {
            if (result.getStatuCode() == HttpStatus.SC_OK) {
                Tracelog("i", "getContent_fun1HttpStatus.SC_OK ");
                try {
                // A failure while reading the body is logged and leaves content null, so the
                // caller sees the same result as a non-200 response.
                content = result.getHtml();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        Tracelog("i", "getContent_fun1 content= " + content);
        return content;
    }

    /**
     * Unlike the getContent methods, this one reports the cookie as well as the body. It returns
     * null only if an exception escapes; otherwise it returns an object whose json is null for any
     * non-200 status.
     */
    public static HttpPostRet gethttpRet(final String url, Header[] headers, NameValuePair[] reqparams, String reqtype) {
        HttpResult result;
        String content = null;
        HttpPostRet ret = new HttpPostRet();
        try {
            if (!TextUtils.isEmpty(url)) {

                BasicHeader UA = new BasicHeader("User-Agent", User_Agent);
                BasicHeader UVER = new BasicHeader("User-Ver", User_Ver);
                Header[] basicHeader = new BasicHeader[]{UA, UVER};
                if (headers == null) {
                    headers = basicHeader;
                } else {
                    Header[] newHead = new Header[headers.length + basicHeader.length];
                    System.arraycopy(headers, 0, newHead, 0, headers.length);
                    System.arraycopy(basicHeader, 0, newHead, headers.length, basicHeader.length);
                    headers = newHead;
                }
            }

            // The match is exact and case-sensitive: null, "POST" or any other value selects GET.
            if ("post".equals(reqtype)) {
                result = HttpClientHelper.post(url, headers, reqparams, null);
            } else {
                result = HttpClientHelper.get(url, headers, reqparams);
            }

            if (result != null && result.getStatuCode() == HttpStatus.SC_OK) {
                content = result.getHtml();
            }

            // The cookie is read regardless of status, so a redirect or error response can still
            // supply a cookie while json stays null.
            if (result != null && result.getHeader("set-cookie") != null) {
                ret.cookie = result.getHeader("set-cookie").getValue();
            }
            ret.json = content;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns an empty string, not null, when the result is null or the status is not 200. No try
     * block guards getHtml, so an exception there reaches the caller.
     */
    public static String getContent(String url, Header[] headers, NameValuePair[] reqparams, String reqtype) {
        String content = "";
        Tracelog("i", "getContent_fun2 getContect b------------ : " + url);
        if (!TextUtils.isEmpty(url)) {

            BasicHeader UA = new BasicHeader("User-Agent", User_Agent);
            BasicHeader UVER = new BasicHeader("User-Ver", User_Ver);
            Header[] basicHeader = new BasicHeader[]{UA, UVER};
            if (headers == null) {
                headers = basicHeader;
            } else {
                Header[] newHead = new Header[headers.length + basicHeader.length];
                System.arraycopy(headers, 0, newHead, 0, headers.length);
                System.arraycopy(basicHeader, 0, newHead, headers.length, basicHeader.length);
                headers = newHead;
            }
        }
        HttpResult result = null;

        Tracelog("i", "getContent_fun2 bc-------------：" + url);
        if ("post".equals(reqtype)) {
            Tracelog("i", "getContent_fun2 b ctype == post ");
            // Uses the three-argument post, whereas gethttpRet calls the four-argument form with a
            // trailing null.
            result = HttpClientHelper.post(url, headers, reqparams);
        } else {
            Tracelog("i", "getContent_fun2 b ctype != get ");
            result = HttpClientHelper.get(url, headers, reqparams);
        }

        if (result != null) {
            if (result.getStatuCode() == HttpStatus.SC_OK) {
                Tracelog("i", "getContent_fun2 b ----dd             HttpStatus.SC_OK");
                content = result.getHtml();
            }

        }

        Tracelog("i", "getContent_fun2-----fff url=" + url + "   content= " + content);
        return content;
    }

    /**
     * 打开URL连接并返回连接的URL；默认追加User-Agent和User-Ver头
     */
    public static String getResultRedirecUrl(String url, Header[] headers,
                                             NameValuePair[] reqparams) {
        // On a malformed URL or I/O failure the exception is logged and the input url is returned
        // unchanged, so a failed lookup is indistinguishable from a URL that did not redirect.
        Tracelog("i", "getResultRedirecUrl : " + url);
        String resultUrl = url;
        if (!TextUtils.isEmpty(url)) {
            BasicHeader UA = new BasicHeader("User-Agent", User_Agent);
            BasicHeader UVER = new BasicHeader("User-Ver", User_Ver);
            Header[] basicHeader = new Header[]{UA, UVER};
            if (headers == null) {
                headers = basicHeader;
            } else {
                Header[] newHead = new Header[headers.length + basicHeader.length];
                System.arraycopy(headers, 0, newHead, 0, headers.length);
                System.arraycopy(basicHeader, 0, newHead, headers.length, basicHeader.length);
                headers = newHead;
            }
        }

        HttpURLConnection conn = null;
        try {
            URL urls = new URL(url);
            conn = (HttpURLConnection) urls.openConnection();
            // setRequestProperty replaces any earlier value for the same name, and the defaults
            // sit after the caller's headers, so a caller-supplied User-Agent or User-Ver is
            // overwritten by the default.
            if (headers != null && headers.length > 0) {
                for (Header header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // Reading the response code sends the request and lets HttpURLConnection follow
            // redirects, which it does by default within the same protocol; getURL afterwards
            // reports the final location.
            conn.getResponseCode();
            resultUrl = conn.getURL().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultUrl;
    }

    /**
     * No default headers are added here; the headers go to the helper as given. Returns the raw
     * response bytes on status 200, otherwise null.
     */
    public static byte[] getBinary(String url, Header[] headers, NameValuePair[] reqparams) {
        byte[] content = null;

        HttpResult result = HttpClientHelper.get(url, headers, reqparams, null, 0);
        if (result != null) {
            if (result.getStatuCode() == HttpStatus.SC_OK) {
                content = result.getResponse();
                return content;
            }

        }

        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return true;
    }

    public static boolean isEthernetDataEnable(Context context) {
        String TAG = "httpUtils.isEthernetDataEnable()";
        try {
            Tracelog("i", " aaaa ");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isWifiDataEnable(Context context) {
        return true;
    }

    /**
     * Builds four headers from the arguments, then getContent appends its defaults, so the request
     * carries User-Agent and User-Ver twice, the caller's values first. Returns null on any
     * failure.
     */
    public static String getContect(String url, String sUser_Agent, String sUser_Mac, String sLivekey, String sUser_ver) {

        BasicHeader headerAgent = new BasicHeader("User-Agent", sUser_Agent);
        BasicHeader headerMac = new BasicHeader("User-Mac", sUser_Mac);
        BasicHeader headerkey = new BasicHeader("User-Key", sLivekey);
        BasicHeader headerver = new BasicHeader("User-Ver", sUser_ver);
        Header[] header = {headerAgent, headerMac, headerkey, headerver};

        String html = getContent(url, header, null);
        return html;
    }

    /**
     * Routes every trace line through PLog under the class tag.
     */
    public static void Tracelog(String ntype, String tmpstr) {
        PLog.Tracelog(ntype, TAG, tmpstr);
    }

}
