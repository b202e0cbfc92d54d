package com.zalvebex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsFilesCopy {
	/**
	 * Walks an assets folder recursively. A name with a dot is copied as a file; any other name is
	 * treated as a folder, so a dotless file is taken for a folder.
	 */
	public static void copyFolderFromAssets(Context context, String rootDirFullPath, String targetDirFullPath,boolean CopyIfExists,String notCopyDirIfHasFile,boolean EnableNotCopyDir){
		try
		{
			String[] arrName=context.getAssets().list(rootDirFullPath);	   
			int numLen=arrName.length;
			for(int i=0;i<numLen;i++)
			{
			   if ( isFileByName(arrName[i]) )
			   {
			     //copy file
			     String strRootFile = rootDirFullPath + "/" + arrName[i];
			     String strTargetFile = targetDirFullPath + "/" + arrName[i];
			     copyFileFromAssets(context,strRootFile, strTargetFile,CopyIfExists,notCopyDirIfHasFile,EnableNotCopyDir);
			   }
			   else  //is Dir
			   {
			     String strRootDir = rootDirFullPath  + "/" + arrName[i] ;
			     String strTargetDir = targetDirFullPath + "/" + arrName[i];

			     File file = new File( strTargetDir );
			     // The target folder is created before recursing, so the files copied into it have
			     // a parent.
			     file.mkdirs(); //create dir if not exists

			     boolean bCopyDir = true;
			     // With EnableNotCopyDir set, a folder whose target path contains
			     // notCopyDirIfHasFile is skipped if that path already holds at least one file.
			     if ( EnableNotCopyDir && ( strTargetDir.indexOf(notCopyDirIfHasFile)!=-1 ) )
			     {  //if need not copy child, is set EnableNotCopyDir true, will check file
			        if ( !CheckExistsFile(notCopyDirIfHasFile) )
			            //if dir has no file, will copy
			          bCopyDir = true;
			        else
			          bCopyDir = false;
			     }
			     if ( bCopyDir )	             		       
			      copyFolderFromAssets(context,strRootDir, strTargetDir,CopyIfExists,notCopyDirIfHasFile,EnableNotCopyDir);
			   }
			 }
	    } catch (IOException e) {
			// A failing list() leaves this folder and everything under it uncopied. Sibling
			// folders handled by other calls still proceed.
			e.printStackTrace();
		}
	}

	public static void copyFolder(String rootDirFullPath, String targetDirFullPath,boolean CopyIfExists,String notCopyDirIfHasFile,boolean EnableNotCopyDir){
	}
	/**
	 * Copies a file byte for byte. Returns 0 on success and -1 on any exception.
	 */
	public static int CopyFile(String fromFile, String toFile) {
	  InputStream fosfrom = null;
	  OutputStream fosto = null;
	  try {
	    fosfrom = new FileInputStream(fromFile);
	    fosto = new FileOutputStream(toFile);
	    byte bt[] = new byte[1024];
	    int c;
	    while ((c = fosfrom.read(bt)) > 0)
	      fosto.write(bt, 0, c);
	    fosfrom.close();
	    fosto.close();
	  } catch (Exception ex) {
	    CommonTool.closeQuietly(fosfrom);
	    CommonTool.closeQuietly(fosto);
	    return -1;
	  }
	return 0;
	}
	/**
	 * True only if filePath is a directory holding a regular file directly inside it. Subfolders
	 * are not searched, and a missing path or a plain file gives false.
	 */
	public static boolean CheckExistsFile(String filePath)
	{
	 boolean bExists = false;
	 try
	 {
		 File f = new File(filePath);

		 File[] files = f.listFiles();

		 if (files != null) {

			 int count = files.length;

			 for (int i = 0; i < count; i++) {
				 File file = files[i];
				 if (file.isFile())
				 {
					 bExists = true;
				     break;
				 }

			 }
		 }
	 } catch (Exception ex) {
		 ex.printStackTrace();
		 bExists = false;
	  }
		return bExists;
	}
	public static void copyFileFromAssets(Context context, String assetsFilePath, String targetFileFullPath,boolean CopyIfExists,String notCopyDirIfHasFile,boolean EnableNotCopyDir)
	{   
	   File dstfile = new File(targetFileFullPath);
	   // An existing target returns at once, so files are never overwritten.
	   if ( dstfile.exists() )
	       return;
	   InputStream is = null;
	   FileOutputStream fos = null;
	  
	   try {	    	
		   
		   is = context.getAssets().open(assetsFilePath);
		   fos = new FileOutputStream(targetFileFullPath);
		   byte[] buffer = new byte[1024];  
		  
		   int allsize = 0;
		   while (true) {	      
			    int readLen = 0;
			    readLen = is.read(buffer, 0, 1024);
	
			    // read() gives -1 at the end of the asset. A zero-length read writes nothing and
			    // the loop goes on.
			    if (readLen < 0)
			       break;
	
			    fos.write(buffer, 0, readLen);	    
	
			    allsize = allsize + readLen;
		  }
		  
		  VSLog.Tracelog("i", "copy", "allsize:" + allsize);
		  fos.close();
		  is.close();
		  
	  } catch (IOException e) {
		  VSLog.Tracelog("i", "copy", "copy Error!");
		  CommonTool.closeQuietly(fos);
		  CommonTool.closeQuietly(is);
		  dstfile.delete();
		  e.printStackTrace();
	  }
	
	}
	
	
	
	
	/**
	 * Runs only when the target is absent. openOrCreateDatabase creates the file first, and the
	 * asset bytes then replace its contents.
	 */
	public static void copyDataBase(Context context, String ASSETS_NAME, String targetFilePath) throws IOException
    {
      File dstfile = new File(targetFilePath);
      if (!dstfile.exists())
      {      
    	SQLiteDatabase sqLiteDatabase1 = SQLiteDatabase.openOrCreateDatabase(dstfile, null);
    	sqLiteDatabase1.close();
    	InputStream myInput;
        myInput = context.getAssets().open(ASSETS_NAME);
        String outFileName = targetFilePath;
        OutputStream myOutput = null;
        try {
        myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        int allsize = 0;
        while ((length = myInput.read(buffer)) > 0)
        {
          myOutput.write(buffer, 0, length);
          allsize = allsize + length;
        }
        VSLog.Tracelog("i", "size", "allsize:" + allsize);
        myOutput.flush();
        myOutput.close();
        myInput.close();
        } finally {
          CommonTool.closeQuietly(myOutput);
          CommonTool.closeQuietly(myInput);
        }
      }
    }
	/**
	 * A name counts as a file if it contains a dot anywhere, e.g. "a.txt" or "v1.2".
	 */
	private static boolean isFileByName(String Str)
	 {  
	   boolean blIs = false;  
	   if(-1 != Str.indexOf("."))  
	   {
		   blIs = true;	         
	   }  
	   return blIs ;  
	 }	
}
