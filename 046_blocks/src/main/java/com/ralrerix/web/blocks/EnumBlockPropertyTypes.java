/*
 * Names the block property types as strings, and LibraryConfigConstants points here for the
 * allowed values of a property element's type attribute.
 */
package com.ralrerix.web.blocks;

public interface EnumBlockPropertyTypes
{
	// a prop type to use rather than null.
	public static final String PROPTYPE_UNKNOWN = "Unknown";

	public static final String PROPTYPE_STRING = "String";

	public static final String PROPTYPE_INTEGER = "Integer";
	
	public static final String PROPTYPE_BOOLEAN = "Boolean";
	
	public static final String PROPTYPE_BLOCK = "Block";

	public static final String PROPTYPE_LIST = "List";
	
	public static final String PROPTYPE_LONG = "Long";
	
	public static final String PROPTYPE_DOUBLE = "Double";
}
