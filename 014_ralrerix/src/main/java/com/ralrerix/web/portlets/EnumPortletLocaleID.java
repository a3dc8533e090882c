package com.ralrerix.web.portlets;

/**
 * Locale ID of Configurable Portlet. It's used to match your own portlet localization individually. 
 */

public class EnumPortletLocaleID 
{
	/**
	 * User Locale IDs
	 */
	public final static int DEFAULT							= 0x0000;

	/**
	 * Languages supported by RalreRix
	 */
	public final static int GERMAN							= 0x0407;
	public final static int SPANISH							= 0x0C0A;
	public final static int ENGLISH							= 0x0409;
	public final static int ENGLISH_UK						= 0x0809;
	public final static int FRENCH							= 0x040C;
	public final static int ITALIAN							= 0x0410;
	public final static int JAPANESE						= 0x0411;
	public final static int KOREAN							= 0x0412;
	public final static int PORTUGUESE_BR					= 0x0416;
	public final static int SWEDISH							= 0x041D;
	/**
	 * The two Chinese entries are distinct IDs and must not be merged.
	 */
	public final static int CHINESE_S						= 0x0804;
	public final static int CHINESE_T						= 0x0404;
}
