/*
 * Integer codes that tell apart the kinds of element a program can hold, one public constant per
 * kind. The values run without gaps from 1 to 25 and are all distinct, so each code names exactly
 * one kind. Being compile-time constants, they are copied into the code that uses them, so
 * renumbering one means rebuilding every user.
 */
package com.renlalio.model;

public class AdcObjType {
    public static final int video = 1;
    public static final int image = 2;
    public static final int touchimage = 3;
    public static final int mixplay = 4;
    public static final int btn = 5;
    public static final int txt = 6;
    public static final int weather = 7;
    public static final int date  = 8;
    public static final int countDown = 9;
    public static final int countUp = 10;
    public static final int webPage = 11;
    public static final int StreamVideo = 12;
    public static final int music = 13;
    public static  final  int ctrlData = 14;
    public static  final  int worldClock = 15;
    public static  final int priceTag = 16;
    public static  final int priceBG = 17;
    public static final int priceProduct = 18;
    public static  final  int voice = 19;
    public static final int txt1 = 20;
    public static final int hdmi = 21;
    public static final int StreamVideocushion = 22;
    /**
     * newdate, newcountDown and newcountUp take fresh codes 23 to 25 instead of reusing date,
     * countDown and countUp (8 to 10), so the old and new kinds stay separate values.
     */
    public static final int newdate = 23;
    public static final int newcountDown = 24;
    public static final int newcountUp = 25;
}
