package com.zalvebex.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android_serialport_api.SerialPort;

/**
 * One serial port: open it, hand received bytes to a listener from a reading thread, and write
 * bytes to it.
 */
public class SerialPortUtils
{
	private static final String TAG = "SerialPortUtils";
	/** Pause between polls while no byte is waiting. */
	private static final int READ_INTERVAL = 50;

	private String path;
	private SerialPort serialPort;
	private InputStream inputStream;
	private OutputStream outputStream;
	private ReadThread readThread;
	private volatile boolean isStop = true;
	private volatile OnDataReceiveListener onDataReceiveListener;

	/**
	 * Opens the port and starts the reading thread. On failure the error is logged and null is
	 * returned; later sends are then dropped.
	 */
	public SerialPort openSerialPort(String path, int baudrate)
	{
		this.path = path;
		try
		{
			serialPort = new SerialPort(new File(path), baudrate, 0);
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
			isStop = false;
			readThread = new ReadThread();
			readThread.start();
			Log.d(TAG, "串口已打开:" + path + " " + baudrate);
		}
		catch (IOException | SecurityException e)
		{
			Log.e(TAG, "打开串口失败:" + path + " " + e.toString());
			serialPort = null;
		}
		return serialPort;
	}

	public void closeSerialPort()
	{
		isStop = true;
		if (readThread != null)
		{
			readThread.interrupt();
			readThread = null;
		}
		if (serialPort != null)
		{
			serialPort.close();
			serialPort = null;
		}
		inputStream = null;
		outputStream = null;
	}

	/**
	 * Writes data to the port; nothing is sent while the port is not open.
	 */
	public void sendSerialPort(byte[] data)
	{
		OutputStream out = outputStream;
		if (out == null || data == null)
		{
			return;
		}
		try
		{
			out.write(data);
			out.flush();
		}
		catch (IOException e)
		{
			Log.e(TAG, "串口发送失败:" + path + " " + e.toString());
		}
	}

	public void setOnDataReceiveListener(OnDataReceiveListener listener)
	{
		onDataReceiveListener = listener;
	}

	/**
	 * Received data. Called on the reading thread; only the first size bytes of buffer hold data.
	 */
	public interface OnDataReceiveListener
	{
		void onDataReceive(byte[] buffer, int size);
	}

	private class ReadThread extends Thread
	{
		@Override
		public void run()
		{
			InputStream in = inputStream;
			// Polls available() instead of blocking in read(), so closing the port ends the thread.
			while (!isStop && !isInterrupted())
			{
				try
				{
					if (in.available() > 0)
					{
						byte[] buffer = new byte[1024];
						int size = in.read(buffer);
						OnDataReceiveListener listener = onDataReceiveListener;
						if (size > 0 && listener != null)
						{
							listener.onDataReceive(buffer, size);
						}
					}
					else
					{
						Thread.sleep(READ_INTERVAL);
					}
				}
				catch (InterruptedException e)
				{
					break;
				}
				catch (IOException e)
				{
					// A read error (or the port closing under the read) ends the thread.
					if (!isStop)
					{
						Log.e(TAG, "串口读取失败:" + path + " " + e.toString());
					}
					break;
				}
			}
		}
	}
}
