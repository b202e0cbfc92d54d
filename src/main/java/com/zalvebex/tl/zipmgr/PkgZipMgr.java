/*
 * Runs as a thread that zips each '|'-separated name under PkgDir into a sibling archive
 * PkgDir/name.zip, one name after another, and reports to an optional listener tagged with objid.
 * Events go in this order: main start, then a sub start and a sub end with the archive size for
 * each name, then main end with the joined archive list and the total size. The first exception
 * stops the remaining names and sends an exception event instead.
 */
package com.zalvebex.tl.zipmgr;

import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PkgZipMgr extends Thread
{
	private String PkgDir = "";
	private String pkgnamelist="";
	private ZIPUtil.ZIPEvent zipevent =null;
	private boolean m_delSrcpkg = false;
	private int objid = -1;
    public PkgZipMgr(int objid,String PkgDir,String pkgnamelist,ZIPUtil.ZIPEvent zipevent,boolean delSrcpkg)
    {
    	this.objid = objid;
    	// One trailing slash is dropped so the joined paths below hold a single separator: "/p/"
    	// becomes "/p", giving "/p/a.zip".
    	if(PkgDir.endsWith("/"))
    	{
    		this.PkgDir = PkgDir.substring(0, PkgDir.length()-1);
    	}
    	else
    	{
    		this.PkgDir = PkgDir;
    	}
    	
    	this.pkgnamelist = pkgnamelist;
    	this.zipevent = zipevent;
    	this.m_delSrcpkg = delSrcpkg;
    }

    private void do_event(int nEvent,String msg,String spkgname,String ziplist,long size)
    {
		if(zipevent!=null)
		{
			zipevent.doEvent(objid,nEvent,msg,spkgname,ziplist,size);
		}
    }
    
    @Override
    public void run()
    {
    	long allsize = 0;
    	
    	// Splits on a literal pipe: "a|b" gives two names, while "|" gives an empty array and ends
    	// the run with no events; split never returns null.
    	String [] pkglist = pkgnamelist.split("\\|");
    	
    	if(pkglist==null || pkglist.length<=0)
    	{
    		return;
    	}
    	
		do_event(ZIPUtil.ZIPEVENT_STARTZIPMAIN, "", this.pkgnamelist,"", allsize);
		String doziplist = "";
        try
        {            
        	for(int i=0;i<pkglist.length;i++)
            {
	        	do_event(ZIPUtil.ZIPEVENT_STARTZIPSUB, "", pkglist[i],"",0);
	            String zipFileName = PkgDir + File.separator + pkglist[i] + ".zip";
	            ZipOutputStream out = new ZipOutputStream(
	            		new FileOutputStream(zipFileName));
	            String inputFileName = PkgDir + File.separator + pkglist[i];
	            File inf = new File(inputFileName);
	            try
	            {
	            	zip(out, inf, "");
	            }
	            finally
	            {
	            	// The stream is closed before its length is read, since closing writes the
	            	// central directory that completes the archive.
	            	out.close();
	            }
				if(m_delSrcpkg)
				{
					CommonTool.deleteDirectory(inf);
				}

				// Sizes add up across names: archives of 1200 and 800 bytes report 800 for the
				// second and 2000 at the end.
				long nsize = new File(zipFileName).length();
				allsize+=nsize;
				do_event(ZIPUtil.ZIPEVENT_ENDZIPSUB, "", pkglist[i], pkglist[i] + ".zip", nsize);
				if(CommonData.CopyFile2HTTPDIR)
				{
					doziplist +=pkglist[i] + ".zip|";
				}
				else
				{
					doziplist +=pkglist[i] + ".zip|";
				}
            }
        	// The trailing pipe is cut, so "a.zip|b.zip|" is reported as "a.zip|b.zip".
        	if(doziplist.endsWith("|"))
        	{
        		doziplist = doziplist.substring(0,doziplist.length()-1);
        		doziplist.replace("/", "!");
        	}
         do_event(ZIPUtil.ZIPEVENT_ENDZIPMAIN, "", this.pkgnamelist,doziplist, allsize);
        }
        catch (Exception e)
        {
        	// doziplist still names only the archives finished before the failure, and it keeps
        	// its trailing pipe.
        	do_event(ZIPUtil.ZIPEVENT_EXCEPTION, "", this.pkgnamelist,doziplist,allsize);
        }
    }

    private void zip(ZipOutputStream out, File f, String base) throws Exception 
    {
        if (f.isDirectory()) 
        {
            File[] fl = f.listFiles();
            out.putNextEntry(new ZipEntry(base + "/"));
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
                while ( (b = in.read(by, 0, 4096)) >= 0) 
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
