package com.ralrerix.web.beans;

/**
 * Search wildcard types
 */
public interface EnumSearchWildcards {
	/** Search by pattern */
	public final static int WILDCARD_CONTAINS = 1;
	 /** Search by exact name */
	public final static int WILDCARD_EXACTLY = 2;
	/** Search by pattern that begins with */
	public final static int WILDCARD_BEGINS = 4;
	/** Search by pattern that ends with */
	public final static int WILDCARD_ENDS = 8;
}
