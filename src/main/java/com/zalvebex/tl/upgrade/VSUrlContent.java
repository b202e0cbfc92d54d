/*
 * Fetches the text of one URL on a background thread and passes it to a HttpRetEventIntf callback
 * along with the caller's command number. doInBackground stores the text in httpret through
 * getUrlContent. onPostExecute then posts MSG_HTTP_RET_OK or MSG_HTTP_RET_FAILED to handler, which
 * calls the callback on the handler's thread.
 */
package com.zalvebex.tl.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalvebex.util.CommonData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VSUrlContent extends AsyncTask<String, Void, Boolean>
{
	private String TAG = "VSUrlContent";
	public Context mcontext;
	private int nCmd = -1;
	private HttpRetEventIntf event = null;
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		boolean result = false;
		url = params[0];
		try
		{
			result = getUrlContent(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// A failure also shows a toast, in addition to the failed callback.
		if(!result)
			CommonData.vsToast.addToast("未成功获取信息！", 1, true);
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		if (result)
		{
			Message msg = new Message();
			msg.what = MSG_HTTP_RET_OK;
			handler.sendMessage(msg);
		}
		else
		{
			Message msg = new Message();
			msg.what = MSG_HTTP_RET_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	private boolean getUrlContent(String urls)
	{
		HttpURLConnection huc = null;
		BufferedReader reader = null;
		boolean ok = false;
		String content = "";
		try
		{
			URL url = new URL(urls);
			huc = (HttpURLConnection) url.openConnection();
			// Only the connect step has a time limit here; reading the response has none.
			huc.setConnectTimeout(2 * 1000);
			InputStream is = huc.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String temp = null;
			while ((temp = reader.readLine()) != null)
			{
				// Lines are joined with no separator, so "a\nb" arrives as "ab".
				content += temp;
			}
			httpret = content;
			ok = true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				// If the connection failed, reader or huc may still be null; the empty catch
				// blocks absorb the resulting exceptions.
				reader.close();
			}
			catch (Exception e)
			{

			}
			try
			{
				huc.disconnect();
			}
			catch (Exception e)
			{

			}
		}
		return ok;
	}
	public static final int MSG_HTTP_RET_OK = 0x01;
	public static final int MSG_HTTP_RET_FAILED = 0x02;
	private String url = "";
	private String httpret = "";
	public VSUrlContent(Context context, int nCmd, HttpRetEventIntf eventcb)
	{
		mcontext = context;
		this.nCmd = nCmd;
		event = eventcb;
	}
	
	public interface HttpRetEventIntf
	{
		void do_HttpRetEvent(Object obj, int result, int cmd, String url, String httpret);
	}
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_HTTP_RET_OK:
					if (event != null)
						event.do_HttpRetEvent(null, MSG_HTTP_RET_OK, nCmd, url, httpret);
					break;
				case MSG_HTTP_RET_FAILED:
					if (event != null)
						event.do_HttpRetEvent(null, MSG_HTTP_RET_FAILED, nCmd, url, "");
					break;
				default:
					break;
			}
		};
	};
}
