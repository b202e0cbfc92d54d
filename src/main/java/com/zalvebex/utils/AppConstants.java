/*
 * Holds two public string constants, named for locale language and i18n.
 */
package com.zalvebex.utils;

/**
 * 常量类
 */

public class AppConstants {

    public static final String LOCALE_LANGUAGE = "locale_language";
    public static final String I18N = "i18n";


}
