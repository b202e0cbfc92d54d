/*
 * Extracts the file entries of a zip archive into a target folder, creating parent folders as
 * needed, and stops the whole run when an entry's canonical path falls outside that folder. The
 * four-argument unzip does the work, and the three-argument one calls it without deleting existing
 * files. The result is true only when every entry was read and written. Any exception is printed
 * and turns into false, and files already written remain.
 */
package com.zalvebex.tl.zipmgr;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DoUnzip
{     
    public static boolean unzip(String strZIPFile, String folderPath,ZIPUtil.ZIPEvent zipevent)  
    {
    	return unzip(strZIPFile,folderPath,zipevent,false);
    }
    
    public static boolean unzip(String strZIPFile, String folderPath,ZIPUtil.ZIPEvent zipevent,boolean delOldFile)  
    {     
    	// A trailing slash lets folderPath plus the entry name form a child path: "out" plus
    	// "a.txt" would otherwise become "outa.txt".
    	if (!folderPath.endsWith("/"))
    	{
    		folderPath = folderPath + "/";
    	}
    	ZipInputStream zis = null;
        try  
        {     
            // The separator appended to the canonical base keeps the prefix test exact, so with
            // base "/x/out/" a sibling such as "/x/out2/f" does not match.
            String canonicalBase = new File(folderPath).getCanonicalPath();
            if (!canonicalBase.endsWith(File.separator))
            {
                canonicalBase = canonicalBase + File.separator;
            }
            FileInputStream fis = new FileInputStream(strZIPFile);     
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;     
            while ((entry = zis.getNextEntry()) != null)   
            {
                Log.i("Unzip: ","="+ entry);     
                int BUFFER = 4096;    
                int count;     
                String strEntry = entry.getName();
                
                File entryFile = new File(folderPath + strEntry);
                // An entry such as "../x" resolves outside canonicalBase and aborts the whole run;
                // files already extracted stay. The folder's own entry ("/", as DoZip writes it) passes.
                if (!(entryFile.getCanonicalPath() + File.separator).startsWith(canonicalBase))
                {
                    zis.close();
                    throw new IOException("Zip entry is outside of the target folder: " + strEntry);
                }
                
                // only file entries are extracted; folders are created on demand below
                if(!entry.isDirectory())
                {
                	if(delOldFile ==true)
                	{
                		if(entryFile.exists() && entryFile.isFile())
                		{
                			entryFile.delete();
                			entryFile = new File(folderPath + strEntry);
                		}
                	}
                	
                	// Parents are made here because directory entries are skipped and need not
                	// come before their files.
                	File entryDir = new File(entryFile.getParent());     
                	if (!entryDir.exists()) 
                	{     
                		entryDir.mkdirs();     
                	}    
                	FileOutputStream fos = new FileOutputStream(entryFile);     
                	BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER);     
                	try
                	{
                	byte[] data = new byte[BUFFER];     
                	// read returns -1 at the end of the current entry, not the end of the archive,
                	// so this copies one entry and getNextEntry then moves to the next.
                	while ((count = zis.read(data, 0, BUFFER)) != -1)
                	{     
                		dest.write(data, 0, count);     
                	}     
                	dest.flush();     
                	}
                	finally
                	{
                		// Closing in finally releases the output file even when a read fails; that
                		// exception still reaches the outer catch.
                		dest.close();
                	}
                }
            }     
            zis.close();
            return true;
        }     
        catch (Exception cwj)
        {     
            ThrowableExtension.printStackTrace(cwj);
            return false;
        }     
        finally
        {
            // This close covers the paths where an exception skipped the earlier closes; a failure
            // here is only printed.
            if (zis != null)
            {
                try
                {
                    zis.close();
                }
                catch (IOException e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }   
}
