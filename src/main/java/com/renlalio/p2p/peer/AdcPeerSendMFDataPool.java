/*
 * Sends queued blocks of file data as packets. putData appends an AdcPeerSendData to sendDataList,
 * and a fixed pool of max_sendthread_num_task workers loops while poolRunning is set. Each worker
 * pops a block, cuts its readbuf into packets of dpl bytes, builds a JSON header for each and
 * hands both to AdcPeerAction.do_sendmsg. It then logs progress and recycles the block. release
 * clears poolRunning so the loops end, and shuts the executor down.
 */
package com.renlalio.p2p.peer;

import com.renlalio.p2p.util.AdcP2PTool;
import com.renlalio.p2p.util.PLog;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdcPeerSendMFDataPool {
	/**
	 * Read only in the constructor, so a change affects only pools created afterwards.
	 */
	public static int max_sendthread_num_task = 1;
	/**
	 * Sum of bytes sent across all blocks until resetDownload sets it back to 0.
	 */
	private long downlen = 0;
	private volatile boolean poolRunning = false;
	private AdcPeerFileSendDataList sendDataList = new AdcPeerFileSendDataList();
	private final ExecutorService pool;
	private AdcPeerAction pAction;
	
	private LogInfo slog = new LogInfo("peerSend");
	
	public AdcPeerSendMFDataPool(AdcPeerAction peeraction){
		pAction = peeraction;
		pool = Executors.newFixedThreadPool(max_sendthread_num_task);
		
		poolRunning = true;
        for(int i = 0; i < max_sendthread_num_task; ++i){
        	ThreadWRFileTaskRun t = new ThreadWRFileTaskRun("thread_"+ i,this);
        	pool.execute(t);
        }
	}
	
	public boolean putData(AdcPeerSendData data){
		return sendDataList.datalist.add(data);
	}
	
	public int datalistSize(){
		return sendDataList.datalist.size();
	}
	
	public void release(){
		try{
			poolRunning = false;
			pool.shutdown();
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * For example, 500 bytes sent of a 2000-byte file logs 25.00%; the overall share is capped at
	 * 100% while the per-packet share is not.
	 */
	private void do_downprogress(long all2sendlen, long filetotallen, long tmplen, int bits)
	{
		float prog = (float) all2sendlen / filetotallen;
		float prog2 = (float) tmplen / filetotallen;
		DecimalFormat df = new DecimalFormat();
		String style = "0.00%";
		df.applyPattern(style);
		prog = Math.min(prog, 1.0f);
		
		String logItem = String.valueOf(df.format(prog)) + " send:" + String.valueOf(df.format(prog2)) + " bits:" + bits + " "
						+ all2sendlen + "/" + filetotallen;
		PLog.Tracelog(logItem);
		
		slog.writeLog(logItem);
	}
	
	public class ThreadWRFileTaskRun implements Runnable {
		String flag;
		private AdcPeerSendMFDataPool parent;
		public ThreadWRFileTaskRun(String _flag,AdcPeerSendMFDataPool _par)
		{
			flag = _flag;
			parent = _par;
		}
		
		@Override
		public void run() {
			while(parent.poolRunning){
				try {
					if (parent.sendDataList.datalist.size() > 0) {
				    	AdcPeerSendData data = parent.sendDataList.pop();
				    	if(data != null){
				    		long t1 = System.currentTimeMillis();
				    		int count = 0;
				            // Ceiling of len / dpl: len 2500 and dpl 1000 give count 3, sent at
				            // offsets 0, 1000 and 2000, with the last packet 500 bytes. dpl 0
				            // throws here, the outer catch logs it, and the block is not recycled.
				            if(data.len % data.dpl == 0) {
				                count = data.len / data.dpl;
				            }else{
				                count = data.len / data.dpl +1;
				            }
				            for(int i = 0; i < count; i++) {

				            	int sendlen = data.dpl;
				            	if(i == count -1) {
				                    sendlen = data.len - (count - 1) * data.dpl;
				                }

				                int sendpos = i * data.dpl;
				                // Packet number within the whole file: start_bits 10, group_pkc 3,
				                // group_idx 1 and i 0 give 13.
				                int bits = data.start_bits + data.group_pkc*data.group_idx +i;

				                int eof = 0;
				                int nc = 0;
				                // The long cast keeps the product from overflowing int. With dpl
				                // 1000 and filelen 14000, packet 13 ends at 14000 and is marked
				                // eof. nc marks the last packet of the pkc run only when that
				                // packet is not eof.
				                if((long)(bits + 1)*data.dpl >= data.filelen) {
				                	eof = 1;
				                }
				                else if(bits == data.start_bits + data.pkc -1) {
				                	nc = 1;
				                }

				                // body_map is reused for every packet, so each put overwrites the
				                // previous packet's value; filelen is stored as a string.
				                data.body_map.put("msgtype", data.msgtype);
				                data.body_map.put("file", data.file);
				                data.body_map.put("readlen", sendlen);
				                data.body_map.put("filelen", String.valueOf(data.filelen));
				                data.body_map.put("bits", bits);
				                data.body_map.put("eof", eof);
				                data.body_map.put("nc", nc);
				                
				                String body_map_json = AdcP2PTool.map2JSON(data.body_map);
				                
				                parent.pAction.do_sendmsg(body_map_json, data.readbuf, sendpos, sendlen,data.remoteIp,data.remotePort);
				                downlen += sendlen;
				                
				                do_downprogress(downlen, data.filelen, (long)data.dpl * bits + sendlen, bits);
				                
				                try{
									// Requests a 5 ns pause between packets; after each block the
									// worker sleeps 5 ms, and with an empty queue it sleeps 1 ms.
									Thread.sleep(0,5);
								}
								catch(Exception e){
									
								}
				            }
				            
				            PLog.Tracelog(flag + " % send start_bits:" + data.start_bits + " count:" + count + " data.group_pkc:" +
									data.group_pkc + " data.group_idx:" + data.group_idx + " time:" + (System.currentTimeMillis() - t1));
				            
				            data.recycle();
				    	}
				    	
				    	try{
							Thread.sleep(5);
						}
						catch(Exception e){
							
						}
				    }
				    else{
				    	try{
							Thread.sleep(1);
						}
						catch(Exception e){
							
						}
				    }
					
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void resetDownload(){
		downlen = 0;
	}
}
