/*
 * Prints trace messages to standard output unless the static disable flag is set.
 */
package com.renlalio.netty.core;

public class NTLog
{
	private static boolean m_DisableTracelog = false;

	/**
	 * Only a_message is printed; the category and tag arguments are accepted but never written.
	 */
	public static void Tracelog(String a_category, String a_tag, String a_message)
	{
		if (!m_DisableTracelog)
		{
			System.out.println(a_message);
		}
	}

	public static void Tracelog(String a_message)
	{
		if (!m_DisableTracelog)
		{
			System.out.println(a_message);
		}
	}
}
