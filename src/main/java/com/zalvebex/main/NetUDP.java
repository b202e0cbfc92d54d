/*
 * Sends and receives UDP datagrams over one DatagramSocket bound to the configured port and
 * created lazily by getSocket. startUDP launches a ReceiveUdp thread that hands each packet's
 * sender address and bytes to the listener, while each send queues a SendUdp task through
 * sysApp.runBackground aimed at the same port on the chosen hosts. Socket creation and closing are
 * synchronized on the NetUDP instance so the receive thread and stopUDP do not race over the
 * shared socket.
 */
package com.zalvebex.main;

import com.zalvebex.app.sysApp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class NetUDP {
	public static NetUDP instance = null;
	
	private DatagramSocket udpSocket;
	private int port = 2355;
	private ReceiveUdp receiveUdp;
	private OnReceiverListener onReceiverListener;
	public SendUdp sendUdp = null;
	public Thread sendThread = null;
	public NetUDP(int port) {
		this.port = port;
	}
	
	/**
	 * 发送udp广播包
	 * @param bytes 要发送的数据
	 */
	public void sendUDPBroadcast(final byte[] bytes) {
		sysApp.runBackground(new SendUdp(bytes));
	}
	
	/**
	 * 指定发送到对方ip的udp包
	 * @param host 对方ip地址
	 * @param bytes 要发送的数据
	 */
	public void sendUDPByAddress(final String[] host, final byte[] bytes) {
		sysApp.runBackground(new SendUdp(host, bytes));
	}
	
	public void startUDP() {
		if (receiveUdp == null) {
			receiveUdp = new ReceiveUdp();
			receiveUdp.start();
			if(sendThread==null){
			    sendThread=new Thread();
			}
		}
	}
	
	public void stopUDP() {
		if (receiveUdp != null) {
			onReceiverListener = null;
			// Closing the socket here unblocks a pending receive with an exception, and the stop
			// flag then ends the loop instead of reopening the socket.
			receiveUdp.stop = true;
			receiveUdp.close();
			receiveUdp = null;
		}
	}
	
	public void setOnReceiverListener(OnReceiverListener listener) {
		onReceiverListener = listener;
	}

	private synchronized DatagramSocket getSocket() throws SocketException {
		if (udpSocket == null) udpSocket = new DatagramSocket(port);
		return udpSocket;
	}

	private class ReceiveUdp extends Thread {
		private DatagramPacket udpPacket = null;
		private volatile boolean stop = false;
		private DatagramSocket socket = null;
		
		@Override
		public void run() {
			byte[] data = new byte[1024];
			udpPacket = new DatagramPacket(data, data.length);
			while (!stop) {
				try {
					synchronized (NetUDP.this) {
						// Checked again under the lock so a thread stopped between iterations does
						// not recreate a socket that stopUDP just closed.
						if (stop) break;
						socket = getSocket();
					}
					sleep(1);
					socket.receive(udpPacket);
					InetAddress address = udpPacket.getAddress();
					if (address != null && onReceiverListener != null) {
						// Copies only the received length, e.g. a 20-byte datagram gives a 20-byte
						// array; datagrams over 1024 bytes are cut to the buffer size.
						byte[] byteMsg = new byte[udpPacket.getLength()];
						System.arraycopy(data, 0, byteMsg, 0, byteMsg.length);
						onReceiverListener.onReceiver(address.getHostAddress(), byteMsg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					// After an error the shared socket is closed and set to null, so the next
					// iteration binds a fresh one.
					close();
				}
			}
			close();
		}

		private void close() {
			synchronized (NetUDP.this) {
				// Closes the socket this thread obtained only while it is still the shared one, so
				// a socket already closed and replaced is left alone.
				if (socket != null && socket == udpSocket) {
					udpSocket.disconnect();
					udpSocket.close();
					udpSocket = null;
				}
			}
		}
	}
	
	private class SendUdp implements Runnable {
		private String[] boadhost = {"255.255.255.255"};
		private boolean stop = false;
		public byte[] data;
		public int i;
		private String[] host;
		public SendUdp(final byte[] data) {
			host = boadhost;
			this.data = data;
		}
		
		public SendUdp(final String[] host, final byte[] data) {
			this.host = host;
			this.data = data;
		}

		@Override
		public void run() {
			try {
				DatagramSocket socket = getSocket();
				DatagramPacket dataPacket = new DatagramPacket(data, data.length);
				dataPacket.setData(data);
				dataPacket.setLength(data.length);
				dataPacket.setPort(port);
				// The same packet is re-addressed and sent to each host in turn; an exception
				// stops the remaining hosts.
				for(int i=0;i<host.length;i++){
					InetAddress broadcastAddr = InetAddress.getByName(host[i]);
					dataPacket.setAddress(broadcastAddr);
					socket.send(dataPacket);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 接收到udp包回调
	 */
	public interface OnReceiverListener {
		/**
		 * UDP接收数据
		 * @param address 对方ip地址
		 * @param data 对方发送过来的数据
		 */
		void onReceiver(String address, byte[] data);
	}
}
