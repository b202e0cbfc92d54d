/*
 * Builds a device identifier from a network interface's hardware address or from the CPU serial in
 * /proc/cpuinfo. The order of preference depends on the device model and on flags in CommonData.
 * getdevMAC combines getMacAddress and getRk3288CpuId, and both fall back to an empty string when
 * nothing is found.
 */
package com.zalvebex.main;

import android.os.Build;

import com.zalvebex.util.CommonData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetMac {
	public boolean ismac(String macAddress) {
		// Matches the whole string: six two-character groups of lowercase hex digits joined by
		// colons, e.g. "0a:1b:2c:3d:4e:5f".
		Pattern p = Pattern.compile("[a-f\\d]{2}(?::[a-f\\d]{2}){5}");  
		Matcher m = p.matcher(macAddress);  
		System.out.println(m.matches()+"---");  
		return m.matches(); 	
	}
	
	public String getRk3288CpuId() {
		String pattern = "";
		BufferedReader br = null;
		try { 
			FileReader fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text;
			pattern = "";
			while ((text = br.readLine()) != null) { 
				if (text.contains("Serial")) { 
				// Takes the text between the first and second colon, so "Serial : 0123abcd" yields
				// "0123abcd"; with no such line, or on any read error, the result stays empty.
				String[] ver = text.split(":");
				pattern = ver[1].trim();
				break; 
				} 
			} 
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return pattern;
	}
    public String getdevMAC(int iDevModel){
    	String devMAC = "";
    	// Model 0 prefers the hardware address and falls back to the serial; model 1 prefers the
    	// serial, unless iszcboard is 52, where the address gets a fixed prefix; any other model
    	// returns "".
    	switch(iDevModel){
    	case 0:
    		devMAC = getMacAddress();
    		if("".equals(devMAC))
    			devMAC = getRk3288CpuId();
        	break;
    	case 1:
    		if(CommonData.iszcboard == 52){
    			devMAC = "ZC3128:" + getMacAddress();
    		}else{
        		devMAC = getRk3288CpuId();
        		if("".equals(devMAC))
        			devMAC = getMacAddress();
    		}
        	break;
    	}
    	return devMAC;
    }
	
	public String getMacAddress() {
		String macaddr = "";
		try {
			if(CommonData.iszcboard != 5){
				// This serial survives only when neither the eth0 nor the wlan0 address file
				// exists, since both branches below overwrite macaddr.
				if (Build.MANUFACTURER.equals("rockchip")){
					macaddr = getRk3288CpuId();
				}
				String eth_add = "/sys/class/net/eth0/address";
				File fl = new File(eth_add);
				if (fl.exists()) {
					// 17 characters is the length of a six-byte address such as
					// "AA:BB:CC:DD:EE:FF", so anything after it, like a trailing line break, is
					// dropped.
					macaddr = (loadFileAsString(eth_add).toUpperCase().substring(0,17));
				} else {
					String wlan_add = "/sys/class/net/wlan0/address";
					File fl1 = new File(wlan_add);
					if (fl1.exists()) {
						macaddr = (loadFileAsString(wlan_add).toUpperCase().substring(0,17));
					} else {
						if (Build.MANUFACTURER.equals("rockchip")){
							macaddr = getRk3288CpuId();
						}
					}
				}
			}else{
				// When iszcboard is 5, the identifier comes from a system property instead of any
				// file.
				macaddr= CommonData.getPropStr("persist.sys.zcid");
			}
		} catch (IOException e) {
			   e.printStackTrace();
		}
		return macaddr;
	} 
	
	public static String loadFileAsString(String filePath) throws IOException{
		// Reads in 1024-character chunks until read returns -1, appending only the numRead
		// characters actually filled.
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(
				new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
}
