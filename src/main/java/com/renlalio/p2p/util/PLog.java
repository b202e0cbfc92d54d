/*
 * Prints trace strings to standard output. The private disable flags start false and nothing here
 * sets them, so every call prints, and the level and tag arguments are ignored.
 */
package com.renlalio.p2p.util;

public class PLog {

	private static boolean m_DisableTracelog = false;
	private static boolean m_DisableTracelog2 = false;
	
	
	public static void Tracelog(String level, String tag, String trace_str)
	{
		if (!m_DisableTracelog)
			System.out.println( trace_str);
	}
	
	//调式日志1
	public static void Tracelog(String trace_str)
	{
		if (!m_DisableTracelog)
			System.out.println( trace_str);
	}
	
	//调式日志2
	public static void Tracelog2(String trace_str)
	{
		if (!m_DisableTracelog2)
			System.out.println(trace_str);
	}
	
}
