package com.ralrerix.webapi;

/** The values for this parameter can be combined by adding the values of the individual flags. */
public interface EnumDSSXMLSearchFlags
{
	/** Indicates that the pattern is to be used as a wildcard pattern during a search by name. Otherwise, the search pattern is a substring. */
	public final static int DssXmlSearchNameWildCard = 0x1;

	/** Indicates that the pattern is to be used as a wildcard pattern during a search by abbreviation. Otherwise, the search pattern is a substring. */
	public final static int DssXmlSearchAbbreviationWildCard = 0x2;

	/** Indicates that the pattern is to be used as a wildcard pattern during a search by description. Otherwise, the search pattern is a substring. */
	public final static int DssXmlSearchDescriptionWildCard = 0x4;

	/** Indicates that only inbox, datamart, and projects visible through the current configured view should be returned. */
	public final static int DssXmlSearchVisibleOnly = 0x8;

	/** Indicates that in addition to the normal results of the search, all objects that are members of the supplied list of objects should be returned. */
	public final static int DssXmlSearchUsesOneOf = 0x10;

	/** Indicates that in addition to the normal results of the search, all objects used by (recursively) the objects in the supplied list should be returned. */
	public final static int DssXmlSearchUsesRecursive = 0x20;

	/** Indicates that in addition to the normal results of the search, all objects that use (recursively) at least one member of the supplied list of objects should be returned. */
	public final static int DssXmlSearchUsedByOneOf = 0x40;

	/** Indicates that in addition to the normal results of the search, all objects that use (recursively) at least one base member of the supplied list of objects should be returned. */
	public final static int DssXmlSearchUsedByRecursive = 0x80;

	/** Include all ancestor folders for the object in the filter. */
	public final static int DssXmlSearchRootRecursive = 0x100;

	/** Set if the DateModifiedAfter or DateModifiedBefore field indicates several days are required. */
	public final static int DssXmlSearchModificationTime = 0x200;

	/** Set if a Folder browsing search is to include IntelligentCube and Subset Report. */
	public final static int DssXmlSearchFolderBrowseStyle = 0x400;

}
