/*
 * String tags naming each message kind in the P2P exchange: seven UDP hole-punching steps, each
 * with an ack; four connect-to-peer steps; a seven-step TCP hole-punching sequence with acks; and
 * file-transfer signals between peers and a seed. As static final String constants, their values
 * are inlined into the code that uses them, so changing one requires recompiling callers. Every
 * value must stay distinct for message kinds to be told apart.
 */
package com.renlalio.p2p.util;

public class P2PMsgType {

	//UDP打洞相关消息类型；
	public static final String TYPE_UDPHOLE_STEP_1 				= "uh_s_1";
	/**
	 * Each UDP step n from 1 to 7 pairs the tag "uh_s_n" with an ack formed by appending "_ack".
	 * The TCP sequence follows the same suffix rule on "tcpholestep_n".
	 */
	public static final String TYPE_UDPHOLE_STEP_1_ACK 			= "uh_s_1_ack";
	public static final String TYPE_UDPHOLE_STEP_2 				= "uh_s_2";
	public static final String TYPE_UDPHOLE_STEP_2_ACK 			= "uh_s_2_ack";
	public static final String TYPE_UDPHOLE_STEP_3 				= "uh_s_3";
	public static final String TYPE_UDPHOLE_STEP_3_ACK 			= "uh_s_3_ack";
	public static final String TYPE_UDPHOLE_STEP_4 				= "uh_s_4";
	public static final String TYPE_UDPHOLE_STEP_4_ACK 			= "uh_s_4_ack";
	public static final String TYPE_UDPHOLE_STEP_5 				= "uh_s_5";
	public static final String TYPE_UDPHOLE_STEP_5_ACK 			= "uh_s_5_ack";
	public static final String TYPE_UDPHOLE_STEP_6 				= "uh_s_6";
	public static final String TYPE_UDPHOLE_STEP_6_ACK 			= "uh_s_6_ack";
	public static final String TYPE_UDPHOLE_STEP_7 				= "uh_s_7";
	public static final String TYPE_UDPHOLE_STEP_7_ACK 			= "uh_s_7_ack";

	
	//连接对端相关消息类型；
	public static final String TYPE_CONNECT_TO_PEER_S1    = 	"connect_to_peer_s1";
	/**
	 * The connect-to-peer tags S1 to S4 have no ack counterparts here, unlike the hole-punching
	 * sequences.
	 */
	public static final String TYPE_CONNECT_TO_PEER_S2    = 	"connect_to_peer_s2";
	public static final String TYPE_CONNECT_TO_PEER_S3   = 	"connect_to_peer_s3";
	public static final String TYPE_CONNECT_TO_PEER_S4    = 	"connect_to_peer_s4";

	/**
	 * This tag belongs to no numbered sequence and has no ack tag.
	 */
	public static final String TYPE_BACK_LOGINAFFIXBODY    = 	"back_login_affixbody";

	//打孔成功后，将检测确认消息发送给对端
	public static final String TYPE_TCPHOLE_STEP_1    = 	"tcpholestep_1";
	//收到检测确认消息后，回应一个确认消息
	public static final String TYPE_TCPHOLE_STEP_1_ACK    = 	"tcpholestep_1_ack";
	//向重点服务器注册自己，获取对端信息
	public static final String TYPE_TCPHOLE_STEP_2    = 	"tcpholestep_2";
	//服务器而回应信息，包含对端信息
	public static final String TYPE_TCPHOLE_STEP_2_ACK    = 	"tcpholestep_2_ack";
	//服务器通知被发起端，尝试连接发起端
	public static final String TYPE_TCPHOLE_STEP_3    = 	"tcpholestep_3";
	//确认收到服务器命令
	public static final String TYPE_TCPHOLE_STEP_3_ACK    = 	"tcpholestep_3_ack";
	//发起端使用5K以下的端口给被叫端发送消息，不确定哪个端口会打通
	public static final String TYPE_TCPHOLE_STEP_4    = 	"tcpholestep_4";
	//回复收到的4命令
	public static final String TYPE_TCPHOLE_STEP_4_ACK    = 	"tcpholestep_4_ack";
	//被发通知端回复信息给对端，可能需要重发
	public static final String TYPE_TCPHOLE_STEP_5    = 	"tcpholestep_5";
	public static final String TYPE_TCPHOLE_STEP_5_ACK    = 	"tcpholestep_5_ack";
	//发起端使用与5命令相同的端口回复给服务器，可能需要重发
	public static final String TYPE_TCPHOLE_STEP_6    = 	"tcpholestep_6";
	public static final String TYPE_TCPHOLE_STEP_6_ACK    = 	"tcpholestep_6_ack";
	//通知给对端打孔成功的端口，彼此的反馈信息
	public static final String TYPE_TCPHOLE_STEP_7    = 	"tcpholestep_7";
	/**
	 * The file-transfer tags below use a "pf_" or "pfd_" prefix rather than a step number, so
	 * their order is not encoded in the value.
	 */
	public static final String TYPE_TCPHOLE_STEP_7_ACK    = 	"tcpholestep_7_ack";
	
	
	
	//peer发来的文件数据 
	public static final String TYPE_PEER_FILEDATA 				= "pf_data";
	//peer发来的文件数据完成
	public static final String TYPE_PEER_FILEDATA_FILE_END 		= "pf_fend";
	//peer发来的文件包结束
	public static final String TYPE_PEER_FILEDATA_PKG_END 		= "pf_pend";
	//peer文件请求 
	public static final String TYPE_PEER_FILEREQUEST 			= "pf_req";
	//peer文件请求--重发
	public static final String TYPE_PEER_FILEREQUEST_REPAIR 	= "pf_req_rp";
	//P2P下载完成
	public static final String TYPE_PEER_P2PDOWNFILEEND 		= "pf_downend";
	//SEED发来的文件重传数据 
	public static final String TYPE_PEER_FILEDATA_REPAIR 		= "pfd_data_rp";
	//SEED发来的繁忙信号
	public static final String TYPE_PEER_SEED_BUSY 				= "pf_seed_busy";
	//SEED发来的拒绝传送信号
	public static final String TYPE_PEER_SEED_REFUSE 			= "pf_seed_refuse";
	
	
	
	
}
