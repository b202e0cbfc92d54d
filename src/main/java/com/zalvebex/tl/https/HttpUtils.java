/*
 * Static HTTP helpers that add the app's identity headers (User-Agent, User-Mac, User-Ver and the
 * login cookie from sysApp) after any caller headers, then send the request through
 * HttpClientHelper and return the body only for a 200 status. The variants differ in what they
 * return on failure: null from the first getContent and from gethttpRet, an empty string from the
 * four-argument getContent, and the unchanged URL from getResultRedirecUrl. gethttpRet also
 * captures the response set-cookie header into a VSHttpPostRet. In the methods that add default
 * headers, they are added only when the URL is non-empty, and all logging goes through VSLog under
 * one tag.
 */
package com.zalvebex.tl.https;

import android.content.Context;
import android.text.TextUtils;

import com.zalvebex.app.sysApp;
import com.zalvebex.tl.model.VSHttpPostRet;
import com.zalvebex.util.VSLog;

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
     * Returns null unless a response arrives with status 200 and getHtml succeeds.
     */
    public static String getContent(String url, Header[] headers,
                                    NameValuePair[] params) {
        Tracelog("i", "getContent_fun1  a : " + url);
        if (!TextUtils.isEmpty(url)) {
            Header[] httpHeader = { new BasicHeader("User-Agent",sysApp.User_Agent),
		    new BasicHeader("User-Mac",sysApp.User_Mac),
		    new BasicHeader("User-Ver",sysApp.User_Ver),
                    new BasicHeader("Cookie", sysApp.getLoginCookie())};

            if (headers == null) {
                headers = httpHeader;
            } else {
                // The merged array puts caller headers first: two caller headers plus the four
                // defaults give a six-entry array.
                Header[] temp = new Header[headers.length + httpHeader.length];
                System.arraycopy(headers, 0, temp, 0, headers.length);
                System.arraycopy(httpHeader, 0, temp, headers.length,
                        httpHeader.length);
                headers = temp;
            }
        }

        String content = null;
        Tracelog("i", "getContent_fun1 a" + "：" + url);
        // When url is empty, the request still goes out with only the caller's headers, since the
        // merge above was skipped.
        HttpResult result = HttpClientHelper.get(url, headers, params);
		

        if (result != null) {
            if (result.getStatuCode() == HttpStatus.SC_OK) {
                Tracelog("i", "getContent_fun1HttpStatus.SC_OK ");
                try {
                    content = result.getHtml();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Tracelog("i", "getContent_fun1 content=" + " " + content);
        return content;
    }

    /**
     * Returns null when the status is not 200, the body is null or any step throws; otherwise json
     * holds the body and cookie holds the response set-cookie value when one came back.
     */
    public static VSHttpPostRet gethttpRet(String url, Header[] headers, NameValuePair[] params, String ctype) {
        VSHttpPostRet hret = null;
        String content = null;
        try {
            Tracelog("i", "getContent_fun2 getContect b : " + url);
            if (!TextUtils.isEmpty(url)) {

                Header[] httpHeader;
                // The array is sized 4 only when a login cookie is present, so slot 3 is filled
                // exactly when it exists and no null header is passed on.
                if(!"".equals(sysApp.getLoginCookie())) {
                    httpHeader = new BasicHeader[4];
                } else {
                    httpHeader = new BasicHeader[3];
                }
                httpHeader[0] = new BasicHeader("User-Agent", sysApp.User_Agent);
                httpHeader[1] = new BasicHeader("User-Mac", sysApp.User_Mac);
                httpHeader[2] = new BasicHeader("User-Ver", sysApp.User_Ver);
                
                VSLog.Tracelog("i", TAG, "gethttpRet logincookie set:" + !"".equals(sysApp.getLoginCookie()));
                if(!"".equals(sysApp.getLoginCookie())) {
                    httpHeader[3] = new BasicHeader("set-cookie", sysApp.getLoginCookie());
                }

                if (headers == null) {
                    headers = httpHeader;
                } else {
                    Header[] temp = new Header[headers.length + httpHeader.length];
                    System.arraycopy(headers, 0, temp, 0, headers.length);
                    System.arraycopy(httpHeader, 0, temp,
                            headers.length, httpHeader.length);
                    headers = temp;
                }

            }

            String cookie;
            hret = new VSHttpPostRet();
            Tracelog("i", "getContent_fun2 b" + "：" + url);
            HttpResult result = null;
            // Any ctype other than exactly "post", null included, sends a GET; a POST also hands
            // over sysApp.cookies.
            if ("post".equals(ctype)) {
                Tracelog("i", "getContent_fun2 b ctype == post ");
                result = HttpClientHelper.post(url, headers, params, sysApp.cookies);
            } else {
                Tracelog("i", "getContent_fun2 b ctype != get ");
                result = HttpClientHelper.get(url, headers, params);
            }

            if (result != null) {
                if (result.getStatuCode() == HttpStatus.SC_OK) {
                    Tracelog("i", "getContent_fun2 b HttpStatus.SC_OK");
                    content = result.getHtml();
                }
            }
            Tracelog("i", "getContent_fun2 content=" + " " + content);
            if(result != null) {
                // The cookie is read even from a non-200 response, but hret is discarded below
                // whenever content is null.
                if (result.getHeader("set-cookie") != null) {
                    cookie = result.getHeader("set-cookie").getValue();
                    hret.cookie = cookie;
                }
            }
            
            if(content != null)
                hret.json = content;
            else 
                hret = null;
        }catch(Exception e){
	    e.printStackTrace();
            hret = null;
        }
        return hret;
    }

    /**
     * Uses the same header merge as the first getContent, but a failed or non-200 request yields
     * an empty string rather than null, and a POST goes out without sysApp.cookies.
     */
    public static String getContent(String url, Header[] headers,
            NameValuePair[] params, String ctype) {
        Tracelog("i", "getContent_fun2 getContect b------------ : " + url);
        if (!TextUtils.isEmpty(url)) {

            Header[] httpHeader = { new BasicHeader("User-Agent", sysApp.User_Agent),
		    new BasicHeader("User-Mac", sysApp.User_Mac),
		    new BasicHeader("User-Ver", sysApp.User_Ver),
                    new BasicHeader("Cookie", sysApp.getLoginCookie())};

            if (headers == null) {
                headers = httpHeader;
            } else {
                Header[] temp = new Header[headers.length + httpHeader.length];
                System.arraycopy(headers, 0, temp, 0, headers.length);
                System.arraycopy(httpHeader, 0, temp, headers.length,
                        httpHeader.length);
                headers = temp;
            }

        }
        String content = "";
        Tracelog("i", "getContent_fun2 bc-------------：" + url);
        HttpResult result = null;
        if ("post".equals(ctype)) {
            Tracelog("i", "getContent_fun2 b ctype == post ");
            result = HttpClientHelper.post(url, headers, params);
        } else {
            Tracelog("i", "getContent_fun2 b ctype != get ");
            result = HttpClientHelper.get(url, headers, params);
        }
        if (result != null) {
            if (result.getStatuCode() == HttpStatus.SC_OK) {
                Tracelog("i", "getContent_fun2 b ----dd             HttpStatus.SC_OK");
                content = result.getHtml();
            }
        }
        Tracelog("i", "getContent_fun2-----fff url="+url+"   content= " + " " + content);
        return content;
    }

    /**
     * Finds where a URL ends up: after connecting, conn.getURL() reports the URL reached after any
     * redirects HttpURLConnection followed.
     */
    public static String getResultRedirecUrl(String url, Header[] headers,
			NameValuePair[] params) {

		Tracelog("i", "getResultRedirecUrl : " + url);

		if (!TextUtils.isEmpty(url)) {
            Header[] httpHeaders = { new BasicHeader("User-Agent", sysApp.User_Agent),
		    new BasicHeader("User-Mac", sysApp.User_Mac),
		    new BasicHeader("Cookie", sysApp.getLoginCookie()),
		    new BasicHeader("User-Ver", sysApp.User_Ver), };

			if (headers == null) {
                headers = httpHeaders;
			} else {
				Header[] temp = new Header[headers.length + httpHeaders.length];
				System.arraycopy(headers, 0, temp, 0, headers.length);
				System.arraycopy(httpHeaders, 0, temp, headers.length,
						httpHeaders.length);
                headers = temp;
            }
		}

		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			if (headers != null && headers.length > 0) {
				for (Header head : headers) {
					conn.setRequestProperty(head.getName(), head.getValue());
				}
			}
			// Asking for the response code makes the request actually happen; before that, getURL
			// would still give the original URL.
			conn.getResponseCode();
			url = conn.getURL().toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
                conn.disconnect();
			}
        }
		return url;
	}

    /**
     * Unlike the text helpers, no default identity headers are added; only the caller's headers
     * are sent, and null comes back for anything but 200.
     */
    public static byte[] getBinary(String url, Header[] headers, NameValuePair[] params) {
        byte[] bytes = null;

        HttpResult result = HttpClientHelper.get(url, headers, params, null, 0);
        if (result != null) {
            if (result.getStatuCode() == HttpStatus.SC_OK) {
                bytes = result.getResponse();
            }
        }
        return bytes;
    }
    
    /**
     * Reports the network as available without consulting the context.
     */
    public static boolean isNetworkAvailable(Context context) {
        return true;
    }

    /**
     * The caller headers include User-Key; getContent then appends its own defaults, so
     * User-Agent, User-Mac and User-Ver are sent twice when the URL is non-empty.
     */
    public static String getContect(String Url, String sUser_Agent,
            String sUser_Mac, String sLivekey,String sUser_ver) {
        Header[] headers = { new BasicHeader("User-Agent", sUser_Agent),
                new BasicHeader("User-Mac", sUser_Mac),
                new BasicHeader("User-Key", sLivekey),new BasicHeader("User-Ver", sUser_ver)};
        return getContent(Url, headers, null);
    }
    public static void Tracelog(String cloglevel, String msg) {
        VSLog.Tracelog(cloglevel, TAG, msg);
    }

}
