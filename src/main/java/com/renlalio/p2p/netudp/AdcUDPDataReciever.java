/*
 * Runs a background receive loop on the shared UDP socket. startup stores the callback and its
 * context object, then hands udpListeningImpl to the thread pool. Each datagram is read into a
 * pooled byte array and decoded into an NTUdpRequest when its leading length prefix fits. The
 * request then gets the sender's address and is passed to the callback by command id.
 */
package com.renlalio.p2p.netudp;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.p2p.net.NTUdpRequest;
import com.renlalio.p2p.util.PLog;
import com.renlalio.syspool.AdcThreadPool;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 
 * UDP消息包接收类
 */
public class AdcUDPDataReciever {
	
	private static final String TAG = AdcUDPDataReciever.class.getSimpleName();
	private static AdcUDPDataReciever instance = null;
 
	/** 回调函数对象 */
	private Object obj = null;
 
	/** A-live设置 */
	private int ntalive = 10;
 
	/** 消息接收回调函数 */
	private NTEventUtil.NTUdpConnectionEvent event = null;

	private boolean login = false;
	
	/**
	 * Lazily creates the instance on first call; later calls return that same object.
	 */
	public static AdcUDPDataReciever getInstance() {
		if ( instance == null )
			instance = new AdcUDPDataReciever();
		return instance;
	}
	
	/**
	 * 登录设置
	 * @param bLogin true:已登录,false:未登录
	 */
	public void setLogin( boolean bLogin ) {
		login = bLogin;
	}
	
	/**
	 * Store the callback before the loop starts, because each decoded datagram is passed to event.
	 */
	public void startup( NTEventUtil.NTUdpConnectionEvent event, Object obj, int ntalive ) {
		
		this.event = event;
		this.obj = obj;
		this.ntalive = ntalive;
		
        Runnable runnable_receive = new Runnable() {
            public void run() {
                try {
                	udpListeningImpl();
				} catch (Exception e) {
					PLog.Tracelog("i",TAG, " UDP stop listen ," + e.getMessage() );
				}
            }
        };
        AdcThreadPool.getInstance().execute(runnable_receive); 
	}	
	
	private void udpListeningImpl() throws Exception {
		
		while(true) {
			try {
				
				// A pooled array per datagram; it can be recycled right after decode because
				// decode copies the bytes into its own ByteBuf.
				AdcUdpDataBuf rcvbuf = AdcUdpDataBuf.obtain();
				DatagramPacket packet=new DatagramPacket(rcvbuf.data,rcvbuf.data.length);
				DatagramSocket localUDPSocket = AdcUDPSocketProvider.getInstance().getLocalUDPSocket();
				// The socket only exists once AdcUDPSocketProvider.initSocket has run; until then
				// the loop recycles the array and tries again.
				if( null == localUDPSocket ) { 
					rcvbuf.recycle();
					continue;
				}
				localUDPSocket.receive(packet);			
				
				//UDP消息包NTUdpRequest组装
				NTUdpRequest request = decode(localUDPSocket, packet.getData(), packet.getLength() ); 
				rcvbuf.recycle();
				// A null result means the datagram was too short or its length prefix exceeded the
				// bytes received; such datagrams are dropped.
				if( null == request ) continue;
				request.setRemoteIp( packet.getAddress().getHostAddress() );
				request.setRemotePort( packet.getPort() );
				
				//消息数据包对应消息处理类调用
				event.do_ConnectionEvent(request.getHeader().getCommandId(), null, request, this.obj );
				
				//消息包受回收
				request.recycle();
			} catch (Exception e) {
				// A failure on one datagram is printed and the loop moves on to the next receive.
				e.printStackTrace();
			}
		}
	}
	

	protected NTUdpRequest decode(DatagramSocket socket, byte[] packet, int len  ) throws Exception {

		NTUdpRequest nttcpRequest = null;
		ByteBuf in = Unpooled.buffer(len);
		in.writeBytes(packet, 0, len);
		// Runs at most once. It needs at least 4 bytes for the int prefix, then checks that the
		// bytes after the prefix cover it. For a 10-byte datagram, a prefix of 6 passes (6 remain)
		// but 8 fails and returns null.
		while (len >= Integer.SIZE / Byte.SIZE) {
			in.markReaderIndex();
			int intValue = in.readInt();
			if(in.readableBytes() < intValue) {
				in.resetReaderIndex();
				break;
			}
			// Rewind to the prefix so do_initBuffer parses the message from its first byte.
			in.resetReaderIndex();
			
			//类赋值
			nttcpRequest = NTUdpRequest.obtain();
			NTDataBuffer dataBuffer = NTDataBuffer.obtain();
			dataBuffer.setBuffer(in);
			nttcpRequest.do_initBuffer(dataBuffer);
			dataBuffer.recycle();
			break;
		}
		return nttcpRequest;
	}

}
