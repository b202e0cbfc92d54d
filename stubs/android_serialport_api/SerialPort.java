/*
 * Stand-in for android_serialport_api.SerialPort, which opens and configures a tty through a
 * JNI library. Here the device file (a real tty, a pseudo-terminal or a plain file) is opened
 * with Java streams; baud rate and flags cannot be applied without the native code and are
 * ignored.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort
{
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException
	{
		mFileInputStream = new FileInputStream(device);
		// Append mode, so a plain file standing in for the device is not truncated.
		mFileOutputStream = new FileOutputStream(device, true);
	}

	public InputStream getInputStream()
	{
		return mFileInputStream;
	}

	public OutputStream getOutputStream()
	{
		return mFileOutputStream;
	}

	public void close()
	{
		try
		{
			mFileInputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			mFileOutputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
