/*
 * Reads and writes JSON text files as raw strings, with no parsing here; getJsonObject just
 * returns ReadFile's text.
 */
package com.renlalio.p2p.util;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

public class AdcJSONFile {

	//读取文件到字符串
	public static String ReadFile(String path) {

		File file = new File(path);
		BufferedReader reader = null;
		String laststr = "";
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			int line = 1;
			// 一次读入一行，直到读入null为文件结束
			while ((tempString = reader.readLine()) != null) {
				// 显示行号
				System.out.println("line " + line + ": " + tempString);
				// Lines are joined with no separator, so a file holding "a\nb" reads as "ab". On
				// an I/O error the text read so far is returned, which is empty if opening fails.
				laststr += tempString;
				line++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return laststr;
	}

	
	
	public static void writeFile(String filePath,String sets)  throws IOException 
	{
		FileWriter fw = new FileWriter(filePath);
		PrintWriter out = new PrintWriter(fw);
		out.write(sets);
		out.println();
		fw.close();
		out.close();
	}
	
	
	 public static String getJsonObject(String fileName) {
			
			String jsonString = ReadFile(fileName);
			
		    return jsonString;
			
	}
	 
	 //保存JSON数据到文件
	 public static boolean saveJsonObject(JSONObject jsonObj, String filename) 
	 {
		 boolean ret_bool = false;
		 RandomAccessFile ra_file = null;
		 // getBytes uses the platform default charset.
		 byte[] bytes =  jsonObj.toJSONString().getBytes();
			
			try {
				// "rw" mode overwrites from the start, and setLength cuts off any tail left by
				// longer old content: 100 old bytes followed by 40 new bytes leave a 40-byte file.
				ra_file = new RandomAccessFile(filename, "rw");
				ra_file.write(bytes);
				ra_file.setLength(bytes.length);
				ra_file.close();
				ret_bool = true;
				
			} catch(Exception ex) {
				ret_bool = false;
			}
			return ret_bool;
	 }
	 
	 
	  
}
