/*
 * Mutable static values, shared in memory across the components of one process.
 */
package com.weixin.tool.util;

/**
 * Values handed from the home tab to FloatingButtonService.
 */
public class Constant {
    /** 45 while a text is waiting to be written into WeChat. */
    public static int flagstart;
    public static String sendingtext;
}
