/*
 * Fixed packet size limits. The combined maximum, 5000 + 400 = 5400, is computed once at class
 * load, so later changes to its parts do not update it.
 */
package com.renlalio.p2p.util;

public class AdcP2PUtil {
	
	//单包的载荷最大数值
	public static int PAYLOAD_LENGTH_MAX=5000;
	//单包最大数据包头数值
	public static int DATA_TRANSACTION_OBJECT_HEADER_MAX=400;

	//单包最大额定值
	public static int MAX_PAYLOAD_LENGTH_NTUdpMessage = PAYLOAD_LENGTH_MAX+DATA_TRANSACTION_OBJECT_HEADER_MAX;

}
