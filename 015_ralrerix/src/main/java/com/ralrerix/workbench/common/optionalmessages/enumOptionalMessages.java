package com.ralrerix.workbench.common.optionalmessages;

/**
 * Keys for the Registry values for the Documentation/System messages
 */

public class enumOptionalMessages {

	/**
	 * Holds only static keys, so no instance is needed to read them; the constructor does nothing.
	 */
	public enumOptionalMessages() {
	
	}
	
	/**
	 * Key for a DSS_SERVER_ADMINISTRATION messages
	 */
	public static String DSS_SERVER_ADMINISTRATION = "Server Administration";
	
	/**
	 * Key for a WARNONIDLETIME messages
	 */
	public static String WARNONIDLETIME = "Warn on idle time";
	
	/**
	 * Key for a SERVERCONFIGURATION messages
	 */
	public static String SERVERCONFIGURATION = "Server Configuration";

}
