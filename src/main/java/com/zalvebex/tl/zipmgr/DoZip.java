/*
 * Runs as a thread that packs one file or folder tree into a zip at zipFileName and reports start,
 * end or exception to an optional listener with sender id 0. The archive stream is closed before
 * the optional source deletion, so the source is removed only after a complete archive exists. Any
 * failure skips both the deletion and the end event.
 */
package com.zalvebex.tl.zipmgr;

import com.zalvebex.util.CommonTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DoZip extends Thread
{
	private  ZIPUtil.ZIPEvent zipevent =null;
	private String inputFileName = "";
	private String zipFileName = "";
	private boolean m_delsrcfile = false;
	private String pkgname = "";
    public DoZip(String inputFileName,
    		String zipFileName,ZIPUtil.ZIPEvent zipevent,
    		boolean delsrcfile,String pkgname)
    {
    	this.inputFileName = inputFileName;
        this.zipFileName = zipFileName;
        this.zipevent = zipevent;
        this.m_delsrcfile = delsrcfile;
        this.pkgname = pkgname;
    }

    /**
     * Passes 0 as the sender id, an empty zip list and size 0 with every event.
     */
    private void do_event(int nEvent,String msg,String spkgname)
    {
		if(zipevent!=null)
		{
			zipevent.doEvent(0,nEvent,msg,spkgname,"",0);
		}
    }
    
    @Override
    public void run() 
    {
        try 
        {
        	do_event(ZIPUtil.ZIPEVENT_STARTZIPMAIN,inputFileName,pkgname);
            ZipOutputStream out = new ZipOutputStream(
            		new FileOutputStream(zipFileName));
            File inf = new File(inputFileName);
            try
            {
                zip(out, inf, "");
            }
            finally
            {
                out.close();
            }
            if(m_delsrcfile)
            {
            	CommonTool.deleteDirectory(inf);
            }
           do_event(ZIPUtil.ZIPEVENT_ENDZIPMAIN, zipFileName,pkgname);
        }
        catch (Exception e)
        {
        	do_event(ZIPUtil.ZIPEVENT_EXCEPTION, inputFileName,pkgname);
        }
    }

    /**
     * Entry names are relative to the root, and the root's own name is left out: for a root
     * holding a/b.txt the entries are "/", "a/" and "a/b.txt".
     */
    private void zip(ZipOutputStream out, File f, String base) throws Exception
    {
        if (f.isDirectory()) 
        {
            File[] fl = f.listFiles();
            out.putNextEntry(new ZipEntry(base + "/"));
            // Keeping an empty base empty stops the root's children from getting a leading slash.
            base = base.length() == 0 ? "" : base + "/";
            for (int i = 0; i < fl.length; i++) 
            {
                zip(out, fl[i], base + fl[i].getName());
            }
        }
        else
        {
            out.putNextEntry(new ZipEntry(base));
            FileInputStream in = new FileInputStream(f);
            try
            {
                int b;
                byte[] by = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at the end of the file.
                while ( (b = in.read(by,0,4096)) >= 0) 
                {
                    out.write(by, 0, b);
                }
            }
            finally
            {
                in.close();
            }
        }
    }
}
