package com.zalvebex.utils;

import java.util.Locale;

/**
 * Locale checks for choosing Chinese or English text.
 */
public class I18NUtils
{
	/**
	 * True when the device language is Chinese as used in mainland China (zh, region CN).
	 */
	public static boolean is_locale_CN()
	{
		Locale locale = Locale.getDefault();
		return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
	}
}
