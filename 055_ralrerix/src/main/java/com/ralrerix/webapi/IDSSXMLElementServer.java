package com.ralrerix.webapi;

/**
 * Element browsing over an attribute. Paging in GetElements is 1-based: pBlockBegin is the
 * position of the first element among the sorted elements, and pBlockCount is how many are
 * returned. With a page size of 50, the first page starts at 1 and the second at 51, covering
 * elements 51 to 100, so a begin of 0 does not name the first element. The DEFAULT_ constants give
 * begin 1, count -1, flags 0, and empty strings for the optional forms, browse path, filter and
 * resolution. GetHierarchy takes no begin position; its level defaults to 0 and its count to -1.
 * Its flags depend on pObjectID, either object search flags or datamart flags.
 */
public interface IDSSXMLElementServer
{

	/** Default for parameter attributeForms. Value = "". */
	public static final String DEFAULT_GetElements_attributeForms = "";

	/** Default for parameter browsePath. Value = "". */
	public static final String DEFAULT_GetElements_browsePath = "";

	/** Default for parameter filter. Value = "". */
	public static final String DEFAULT_GetElements_filter = "";

	/** Default for parameter resolution. Value = "". */
	public static final String DEFAULT_GetElements_resolution = "";

	/** Default for parameter flags. Value = 0. */
	public static final int DEFAULT_GetElements_flags = 0;

	/** Default for parameter blockBegin. Value = 1. */
	public static final int DEFAULT_GetElements_blockBegin = 1;

	/** Default for parameter blockCount. Value = -1. */
	public static final int DEFAULT_GetElements_blockCount = -1;

	/**
	 * Obtains elements of an attribute.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pObjectID
	 *            Element ID of attribute to obtain elements for.
	 * @param pAttributeForms
	 *            List of forms to display when parts of a single element.
	 * @param pBrowsePath
	 *            Path for use with parent child browsing.
	 * @param pFilter
	 *            Optional filter to apply first.
	 * @param pResolution
	 *            Optional explicit resolution.
	 * @param pFlags
	 *            EnumDSSXMLObjectSearchFlags flags.
	 * @param pBlockBegin
	 *            The 1-indexed position among the sorted elements of the first
	 *            element box to be displayed.
	 * @param pBlockCount
	 *            The number of elements to display in the box to be retrieved.
	 * @return .XML structure appropriate for the request.
	 * @throws MSTRWebAPIException
	 */
	public abstract String GetElements(String pSessionState, String pObjectID,
			String pAttributeForms, String pBrowsePath, String pFilter,
			String pResolution, int pFlags, int pBlockBegin, int pBlockCount)
			throws MSTRWebAPIException;

	/** Default for parameter attributeID. Value = "". */
	public static final String DEFAULT_GetHierarchy_attributeID = "";

	/** Default for parameter browsePath. Value = "". */
	public static final String DEFAULT_GetHierarchy_browsePath = "";

	/** Default for parameter flags. Value = 0. */
	public static final int DEFAULT_GetHierarchy_flags = 0;

	/** Default for parameter level. Value = 0. */
	public static final int DEFAULT_GetHierarchy_level = 0;

	/** Default for parameter blockCount. Value = -1. */
	public static final int DEFAULT_GetHierarchy_blockCount = -1;

	/**
	 * Obtains a hierarchical structure of elements based on an attribute.
	 * 
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pObjectID
	 *            ID of attribute or SQL table.
	 * @param pAttributeID
	 *            ID of attribute to relate SQL table to.
	 * @param pBrowsePath
	 *            Path for use with parent child browsing.
	 * @param pFlags
	 *            EnumDSSXMLObjectSearchFlags flags and / or
	 *            EnumDSSXMLObjectSearchDatamart flags depending on pObjectID.
	 * @param pLevel
	 *            Optional number of levels to descend.
	 * @param pBlockCount
	 *            The number of elements to display in the box to be retrieved.
	 * @return .XML structure appropriate for the request.
	 * @throws MSTRWebAPIException
	 */
	public abstract String GetHierarchy(String pSessionState,
			String pObjectID, String pAttributeID, String pBrowsePath,
			int pFlags, int pLevel, int pBlockCount)
			throws MSTRWebAPIException;

	/**
	 * GetElements for an attribute of a report instance; see CDSSXMLElementServer.
	 */
	public abstract String GetElementsEx(String sessionID, String messageID, String attributeID, String attributeFormsXML, String browsePathXML, String filterXML, String resolutionXML, int flags, int blockBegin, int blockCount, String dataSources) throws MSTRWebAPIException;
}
