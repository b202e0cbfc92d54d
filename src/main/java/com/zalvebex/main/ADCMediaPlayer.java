/*
 * MediaPlayer that also carries a numeric id and a file name; setId clears the file name, so
 * setFile must follow setId.
 */
package com.zalvebex.main;

import android.media.MediaPlayer;

public class ADCMediaPlayer extends MediaPlayer
{
	private long id;
	
	private String filename;
	
	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id = id;
		filename="";
	}
	
	public void setFile(String file)
	{
		this.filename = file;
	}
	
	public String getFilename()
	{
		return filename;
	}	
}
