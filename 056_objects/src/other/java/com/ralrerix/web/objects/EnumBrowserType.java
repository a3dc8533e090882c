/*
 * Integer codes for browser kinds, where each family has its own base value and a version adds a
 * small offset to it, e.g. IE8 is 0x100 + 0x80 = 0x180, and Netscape is 0 and unknown is -1.
 */
package com.ralrerix.web.objects;

/**
 * EnumBrowserType.
 * The interface contains a set of static integers
 */
public interface EnumBrowserType {
	public static final int BROWSER_TYPE_UNKNOWN		= -1;
	public static final int BROWSER_TYPE_NETSCAPE		= 0;
	public static final int BROWSER_TYPE_IE				= 0x00000100;
	public static final int BROWSER_TYPE_IE6			= BROWSER_TYPE_IE + 0x00000060;
	public static final int BROWSER_TYPE_IE7			= BROWSER_TYPE_IE + 0x00000070;
	public static final int BROWSER_TYPE_IE8			= BROWSER_TYPE_IE + 0x00000080;
	public static final int BROWSER_TYPE_IE9			= BROWSER_TYPE_IE + 0x00000090;
	public static final int BROWSER_TYPE_IE10			= BROWSER_TYPE_IE + 0x000000A0;
	public static final int BROWSER_TYPE_OTHER			= 0x00000200;
	public static final int BROWSER_TYPE_FIREFOX		= 0x00000400;
	public static final int BROWSER_TYPE_FIREFOX_2		= BROWSER_TYPE_FIREFOX + 0x00000020;
	public static final int BROWSER_TYPE_FIREFOX_3		= BROWSER_TYPE_FIREFOX + 0x00000030;
	/**
	 * Built on the Firefox 3 code, not the family base: 0x400 + 0x30 + 0x5 = 0x435.
	 */
	public static final int BROWSER_TYPE_FIREFOX_3_5	= BROWSER_TYPE_FIREFOX_3 + 0x00000005;
	public static final int BROWSER_TYPE_SAFARI			= 0x00000800;
	public static final int BROWSER_TYPE_SAFARI_3		= BROWSER_TYPE_SAFARI + 0x00000031;
	public static final int BROWSER_TYPE_SAFARI_3_1		= BROWSER_TYPE_SAFARI + 0x00000031;
	public static final int BROWSER_TYPE_SAFARI_4		= BROWSER_TYPE_SAFARI + 0x00000040;
	public static final int BROWSER_TYPE_CHROME			= 0x00001000;
	public static final int BROWSER_TYPE_ANDROID		= 0x00002000;
}
