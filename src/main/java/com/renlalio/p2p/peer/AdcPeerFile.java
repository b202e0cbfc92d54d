/*
 * Backs one downloaded file with a RandomAccessFile sized to its final length, and tracks which
 * fixed-size packets have arrived in a BitSet with one bit per packet. Incoming packets go through
 * writeFile_bitsets, which writes at the packet's offset and sets its bit. do_checkFilecomplete
 * and the getRepairBits methods read that bitset to decide whether the file is done or which
 * packets to request again. The file links to its AdcPeerDownFileTask so that receipts refresh the
 * task's alive and receive clocks. It registers under an object key in AdcBaseFile, which close
 * and do_releasePeerFile remove.
 */
package com.renlalio.p2p.peer;

import com.renlalio.p2p.util.PLog;

import java.io.RandomAccessFile;
import java.util.BitSet;

/**
 * 数据读写文件
 */
public class AdcPeerFile extends  AdcBaseFile  {
	public static final int PACKET_STUFF_LENGTH = 0x00010000;
	public static final int REQUEST_PACKET_COUNT = 1500;
	public static final int GROUP_PKG_COUNT = 100;
	public static final int DATA_PACKET_LENGTH = AdcFileTaskConst. PAYLOAD_LENGTH_MAX;
	private String peerFile  = "";
	private RandomAccessFile ra_file = null;
	private boolean fileExists = false;
	private BitSet filebitset = null;
	private String filemode;
	private long flen ;
	private int bitset_bits = 0;
	private long writeBytes = 0;
	private int max_bits = 0;
	private int lastReqBits = 0;
	private AdcPeerDownFileTask downtask = null;
	private LogInfo peerlog = new LogInfo("peerRcv");
	/**
	 * If opening the file throws, Exists reports false and the bitset stays null, so the packet
	 * methods cannot be used on such an instance.
	 */
	public AdcPeerFile(String fileUrl,String filemode,long filelen,String objkey) {
		super(objkey,1);
		PLog.Tracelog("*****************************************************************");
		PLog.Tracelog("*******create filename:******"+fileUrl);
		PLog.Tracelog("*****************************************************************");
		peerFile = fileUrl;
		this.filemode = filemode;
		try{
			ra_file = new RandomAccessFile(peerFile,filemode);
			fileExists = true;
			flen = filelen;
			// Takes the ceiling of flen over the packet length: with a packet length of 1000, flen
			// 2500 gives 3 bits and flen 3000 also gives 3.
			bitset_bits = ((int )(flen%DATA_PACKET_LENGTH)== 0)?(int )(flen/DATA_PACKET_LENGTH):(int )(flen/DATA_PACKET_LENGTH)+1;
			filebitset = new BitSet(bitset_bits);
			//stufffile
			do_write_stuff_data();
			writeBytes = 0;
			max_bits = 0;
		}catch(Exception ex){
			fileExists = false;
		}
	}
	
	/**
	 * Pre-fills the file with zeros in 64 KiB chunks so it has its full length before packets land
	 * out of order. For example, flen 150000 needs 3 chunks, the last one 150000 - 131072 = 18928
	 * bytes. Errors are ignored, and the position is reset to 0.
	 */
	private void do_write_stuff_data() {
		try{
			ra_file.seek(0L);
			int packet_count = 0;
			int writeLen = PACKET_STUFF_LENGTH;
			byte[] stuffbyte = new byte[PACKET_STUFF_LENGTH];
			if((int)(flen % PACKET_STUFF_LENGTH) == 0)
				packet_count = (int)(flen / PACKET_STUFF_LENGTH);
			else
				packet_count = (int)(flen / PACKET_STUFF_LENGTH) + 1;
			for(int i = 0 ; i<packet_count;i++){
				if(i==packet_count-1){
					writeLen = (int)(flen - (long)(packet_count-1)*PACKET_STUFF_LENGTH);
					ra_file.write(stuffbyte,0,writeLen);
				}
				else{
					ra_file.write(stuffbyte, 0, writeLen);
				}
			}	
			ra_file.seek(0L);
		}catch(Exception ex){
			
		}
	}

	/*
	 * 检查文件流是否存在
	 * */
	public boolean Exists() {
		return fileExists;
	}
	
	/**
	 * Returns 0 if seeking or reading throws, including after close has nulled ra_file; otherwise
	 * it returns the count from read, which is -1 at end of file.
	 */
	public int readFile(byte[] buffer,int readLen,long offset){
		int l = 0;
		try{
			ra_file.seek(offset);
			l = ra_file.read(buffer, 0, readLen);
		}catch(Exception ex1){
			
		}
		return l;
	}
	
	public synchronized boolean writeFile(byte[] buffer,int writeLen,long offset){
		boolean state = false;
		try{
			ra_file.seek(offset);
			ra_file.write(buffer, 0, writeLen);	
			state = true;
		}catch(Exception ex1){
			
		}	
		return state;
	}
	
	/**
	 * The offset is computed as a long so that large packet indexes do not overflow int. A packet
	 * whose bit is already set is written again but not added to writeBytes, so writeBytes counts
	 * each packet once.
	 */
	public synchronized  boolean writeFile_bitsets(byte[] buffer,int writeLen,int bitsets){
		boolean state = true;
		try{
			ra_file.seek((long)DATA_PACKET_LENGTH*bitsets);
			ra_file.write(buffer, 0, writeLen);
			String logItem;
			if(filebitset.get(bitsets)==false){
				writeBytes += writeLen;
				filebitset.set(bitsets, true);
				max_bits = Math.max(bitsets, max_bits);
				  logItem = " rcv a "+bitsets+" writeLen:"+writeLen+" "+writeBytes+"/"+flen;
			}else{
				PLog.Tracelog("repeat:"+bitsets);
				logItem = " rcv b "+bitsets+" writeLen:"+writeLen+" "+writeBytes+"/"+flen; 
			}
			peerlog.writeLog(logItem);
		}catch(Exception ex1){
			ex1.printStackTrace();
			PLog.Tracelog("write failed in write pkg_"+bitsets+" writelen:"+writeLen);
			state = false;
		}	
		return state;
	}
	
	public boolean do_checkFilecomplete(){
		boolean result = false;
		// The file is complete only when every one of bitset_bits packets is set. Success also
		// closes the file, after which reads and writes fail quietly.
		if(filebitset.cardinality()==bitset_bits){
			PLog.Tracelog("文件完成：bitsets"+bitset_bits+" flen:"+flen+" filesize:"+this.fileLength());
			result = true;
			close();
			PLog.Tracelog("文件关闭***********************************************");
		}
		else{
			PLog.Tracelog("文件未完成： bitsets"+bitset_bits+" cardinality: "+filebitset.cardinality()+" flen:"+flen+" writefilesize:"+getWriteBytes()+" lost:"+(bitset_bits-filebitset.cardinality()));
		}
		return result;
	}
	
	
	/**
	 * Returns the lowest packet index still missing, or -1 when all packets are present.
	 */
	public int getRepairBits(){
		int repair_index = -1;
		if(filebitset.cardinality()!=bitset_bits){
			for(int i=0;i<bitset_bits;i++){
				if(filebitset.get(i)==false)
					return i;
			}
		}
		return repair_index;
	}
	
	/**
	 * Counts consecutive missing packets starting at start_bits, stopping at the first received
	 * packet or at max. For example, with packets 5 and 6 missing and 7 received, start 5 and max
	 * 10 give 2, and a received start packet gives 0.
	 */
	public int getRepairBits_conitnueUnWrite(int start_bits,int max){
		int result = 0;
		for(int i=0+start_bits;i<bitset_bits;i++){
			if(filebitset.get(i)==false){
				result ++;
				if(result >= max)
					break;
			}
			else
				break;
		}
		return result;
	}
	
	public long fileLength(){
		long l = -1;
		try{
			l = ra_file.length();
		}catch(Exception ex1){
			
		}
		return l;
	}
	
	public int get_maxbits(){
		return max_bits;
	}
	
	public void setLastRequestBits(int bits){ lastReqBits = bits;}
	public int getLastRequestBits(){ return lastReqBits; }
	/**
	 * The nested try keeps a failing close from skipping the null assignment and the AdcBaseFile
	 * removal.
	 */
	public void close(){
		try{
			if(ra_file != null){
				try{
					ra_file.close();
				}catch(Exception ex0){}
				ra_file = null;
			}
			AdcBaseFile.removeObj(getObjkey());
		}catch(Exception ex){
			
		}
	}
	
	public long getflen(){return flen;}
	public int getbits(){return bitset_bits;}
	public long getWriteBytes(){return writeBytes;}
	public void setDownTask(AdcPeerDownFileTask task){downtask = task;}
	
	public void do_RcvTime(int bits){
		if(downtask!=null)
			downtask.doRcvTime(bits);
		else
			PLog.Tracelog("downtask == null do_RcvTime failed.");
	}
	
	public void do_AliveTime(){
		if(downtask!=null)
			downtask.doAliveTime();
	}
	public long getTaskAliveTime(){
		return (downtask!=null)?downtask.lastAliveTime:System.currentTimeMillis();
	}
	
	public AdcPeerDownFileTask getDownTask(){ return downtask;}

	/**
	 * Unregisters the file and breaks the links both ways between it and its task, also clearing
	 * the task's tracker; the RandomAccessFile itself is not closed here.
	 */
	public static void do_releasePeerFile(AdcPeerFile peerFile){
		AdcBaseFile.removeObj(peerFile.getObjkey());
		
		if(peerFile.getDownTask()!=null){
			peerFile.getDownTask().setPeerFile(null);
			peerFile.getDownTask().setTracker(null);
		}
		peerFile.setDownTask(null);
	}

}
