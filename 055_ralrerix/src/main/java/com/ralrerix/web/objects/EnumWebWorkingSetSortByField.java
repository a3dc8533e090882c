package com.ralrerix.web.objects;

/**
 * The EnumWebWorkingSetSortByField interface 
 * is used by the  WebWorkingSet objects method
 * getWSObjects(int type, int offset, int pageSize, int sortByFields) .
 *    
 */
public interface EnumWebWorkingSetSortByField {
	/**
	 * This value indicates that the objects are to be returned without any sorting.
	 */
	public static final int WebWorkingSetSortByNone = 0;
	/**
	 * This value indicates that the objects are to be sorted by the object-type.
	 * The WebIServerSession.setBatchSize property must be set to a non-zero value otherwise
	 * the objects will be sorted in the same manner as the XML response from the server.
	 */
	public static final int WebWorkingSetSortByType = 1;
	/**
	 * This value indicates that the objects are to be sorted by the object-name.
	 * The WebIServerSession.setBatchSize property must be set to a non-zero value otherwise
	 * the objects will be sorted in the same manner as the XML response from the server.
	 */
	public static final int WebWorkingSetSortByName = 2;
}
