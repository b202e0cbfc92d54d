package com.zalvebex.util;

/**
 * Hex text and CRC helpers for the serial-port units.
 * Frames end with a CRC-16/MODBUS (poly 0xA001 reflected, init 0xFFFF) sent low byte first, as
 * in the replies FF 01 55 80 5F and FF 02 55 80 AF. getCRC3 gives the CRC in that byte order as
 * the same text byteToHexString2 makes of the two received bytes, so the two compare equal.
 */
public class Util
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * The first len bytes as upper-case hex pairs, each followed by a space ("FF 01 55 "), for
	 * logs.
	 */
	public static String byteToHexString(byte[] b, int len)
	{
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len && i < b.length; i++)
		{
			sb.append(HEX[(b[i] >> 4) & 0x0F]);
			sb.append(HEX[b[i] & 0x0F]);
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * The first len bytes as upper-case hex pairs with no separator ("805F").
	 */
	public static String byteToHexString2(byte[] b, int len)
	{
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len && i < b.length; i++)
		{
			sb.append(HEX[(b[i] >> 4) & 0x0F]);
			sb.append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * CRC-16/MODBUS of all bytes, as four upper-case hex digits low byte first: FF 01 55 gives
	 * "805F".
	 */
	public static String getCRC3(byte[] data)
	{
		int crc = 0xFFFF;
		for (int i = 0; i < data.length; i++)
		{
			crc ^= (data[i] & 0xFF);
			for (int j = 0; j < 8; j++)
			{
				if ((crc & 0x0001) != 0)
					crc = (crc >> 1) ^ 0xA001;
				else
					crc = crc >> 1;
			}
		}
		byte[] out = new byte[] { (byte) (crc & 0xFF), (byte) ((crc >> 8) & 0xFF) };
		return byteToHexString2(out, 2);
	}

	/**
	 * Hex text to bytes; spaces are ignored and either case is read: "23 80 01 01 d0" gives
	 * 0x23 0x80 0x01 0x01 0xD0. Returns null for null or empty text.
	 */
	public static byte[] hexStringToBytes(String hexString)
	{
		if (hexString == null)
			return null;
		String s = hexString.replaceAll("\\s", "").toUpperCase();
		if (s.length() == 0)
			return null;
		int len = s.length() / 2;
		byte[] d = new byte[len];
		for (int i = 0; i < len; i++)
		{
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			d[i] = (byte) ((hi << 4) | lo);
		}
		return d;
	}
}
