package com.zalvebex.tl.https;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thread that fetches urls and joins its lines. Line breaks are dropped, so "a\nb" becomes "ab".
 * getUrlContent returns the joined text, or "" when the fetch fails.
 */
public class UrlContent extends Thread {

	String urls = "";
	long diff = 0;

	@Override
	public void run() {
		getUrlContent(urls);
	}

	public String getUrlContent(String urls) {
		String str = "";
		HttpURLConnection huc = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(urls);
			huc = (HttpURLConnection) url.openConnection();
			// Only the connect step is limited, to 2000 ms.
			huc.setConnectTimeout(2000);
			InputStream is = huc.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String temp = "";
			while ((temp = reader.readLine()) != null) {
				str += temp;
			}
		} catch (Exception e) {
			str = "";
		} finally {
			// Each close is wrapped separately, so a null reader or connection after an early
			// failure does not stop the other from closing.
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				huc.disconnect();
			} catch (Exception e) {
			}
		}
		return str;
	}

}
