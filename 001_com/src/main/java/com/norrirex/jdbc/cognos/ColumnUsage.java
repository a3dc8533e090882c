package com.norrirex.jdbc.cognos;

/**
 * 
 * <b>CLASS - </b> The usage of Cognos item.
 * 
 *
 */
enum ColumnUsage {
	/**
	 * DMR only
	 */
	identifier, // identifier
	/**
	 * DMR only
	 */
	attribute, // attribute
	/**
	 * fact
	 */
	fact, // fact
	/**
	 * unknown usage
	 */
	unknown, // unknown
}
