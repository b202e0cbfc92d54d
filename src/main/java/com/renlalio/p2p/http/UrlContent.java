/*
 * Fetches a URL's body as one string, either by a direct call on the caller's thread or via run on
 * this thread, which uses the urls field.
 */
package com.renlalio.p2p.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlContent extends Thread {
    /**
     * Empty unless assigned; run with it unchanged fails URL parsing and yields an empty string.
     */
    String urls = "";
    long diff = 0;

    public void run() {
        getUrlContent(urls);
    }

    /**
     * Lines are joined without separators, so a body of "a", newline, "b" becomes "ab". Any
     * failure, including a bad URL or hitting the 2-second connect timeout, returns an empty
     * string instead of throwing.
     */
    public String getUrlContent(String urls) {
        InputStream is = null;
        String retJson = "";

        URL url = null;
        HttpURLConnection huc = null;
        BufferedReader br = null;
        try {
            try {
                url = new URL(urls);
                huc = (HttpURLConnection) url.openConnection();
                huc.setConnectTimeout(2000);
                is = huc.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "utf-8"));

                String temp = "";
                while ((temp = br.readLine()) != null) {
                    retJson += temp;
                }
            } finally {
                try {
                    br.close();
                } catch (Exception e) {
                }
                try {
                    huc.disconnect();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            retJson = "";
        }
        return retJson;
    }

}
