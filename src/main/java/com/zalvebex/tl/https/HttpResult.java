package com.zalvebex.tl.https;

import java.nio.charset.Charset;

import org.apache.http.Header;

/**
 * 一次HTTP请求的结果: status code, response headers and the whole body as bytes.
 */
public class HttpResult
{
	private int statuCode;
	private Header[] headers;
	private byte[] response;
	private Charset charset;

	/**
	 * charset is the one the response declared, or null for none (the body is then read as
	 * UTF-8).
	 */
	public HttpResult(int statuCode, Header[] headers, byte[] response, Charset charset)
	{
		this.statuCode = statuCode;
		this.headers = headers;
		this.response = response;
		this.charset = charset;
	}

	public int getStatuCode()
	{
		return statuCode;
	}

	/**
	 * First response header of that name, the case ignored; null if there is none.
	 */
	public Header getHeader(String name)
	{
		if (headers != null)
		{
			for (Header header : headers)
			{
				if (header.getName().equalsIgnoreCase(name))
					return header;
			}
		}
		return null;
	}

	/**
	 * 原始响应数据; an empty array when the response had no body.
	 */
	public byte[] getResponse()
	{
		return response;
	}

	/**
	 * 响应文本: the body decoded with the declared charset, else UTF-8.
	 */
	public String getHtml()
	{
		return new String(response, charset != null ? charset : Charset.forName(HttpClientHelper.CHARSET));
	}
}
