package com.zalvebex.tl.httpuploadclient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的multipart实体: while the body is written, the listener gets the count of bytes
 * written so far.
 */
public class VSCustomMultipartEntity extends MultipartEntity
{
	private final ProgressListener listener;

	public VSCustomMultipartEntity(final ProgressListener listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException
	{
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener
	{
		/**
		 * num: bytes written so far, growing up to getContentLength().
		 */
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream
	{
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener)
		{
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException
		{
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
