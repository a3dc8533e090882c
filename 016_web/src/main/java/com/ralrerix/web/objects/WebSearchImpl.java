package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchCertifiedStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchEnabledStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchMode;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchVisibility;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;
import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Implementation of the WebSearch interface.
 */
class WebSearchImpl extends WebObjectInfoImpl implements WebSearch {
	static final int TIMEFORMAT_NOT_SET = 0;
	static final int TIMEFORMAT_STRING = 1;
	private static final int TIMEFORMAT_DATE = 2;
	static final int TIMEFORMAT_INTERVAL = 3;

	private static final String CLASSNAME = WebSearchImpl.class.getName();

	// Properties
	String abbreviationPattern;
	int accessRights;
	String descriptionPattern;
	int domain;
	int searchFlags;
	int firstObjectIndex;
	int maxObjects;
	String namePattern;
	String searchOwner;
	List<WebFolder> excludeFolders;

	String searchRoot;
	int stateClear;
	int stateSet;
	SearchSimpleList typeCollection;
	SearchSimpleList usesCollection;
	SearchSimpleList usedByCollection;

	int timeFormat;
	String beginTime;
	String endTime;
	private Date beginDateObj;
	private Date endDateObj;
	int timeInterval;
	int intervalUnit;

	private String searchID;
	private int status;

	private boolean async;
	private int maxWait;
	private int pollingFrequency;
	private WebFolderImpl folder;
	boolean gettingTreeInfo;
	boolean dossierTemplate;
	boolean quickSearch;

	// synchronous quick search properties[start]
	int searchType = -1;
	String searchFields = "name";
	// synchronous quick search properties[end]
	SearchSimpleList activeParseCollection;

	int scope;
	int usedBy;
	int notUsedBy;
	int uses;
	int notUses;

	private boolean isSubset;
	private String cubeResultsXML;
	private String cubeSearchXML;
	/**
	 * Output type of the synchronous quick search, see
	 * {@link EnumDSSXMLOutputMode}
	 */
	private int outputType;
	/**
	 * Represents the visibility of the object {@link #namePattern}, see its
	 * values {@link EnumDSSXMLQuickSearchVisibility}
	 * 
	 * @link EnumDSSXMLQuickSearchVisibility
	 */
	private EnumDSSXMLQuickSearchVisibility quickSearchVisibility;

	/**
	 * Represents the certified status of the object {@link #namePattern}, see its
	 * values {@link EnumDSSXMLQuickSearchCertifiedStatus}
	 * 
	 * @link EnumDSSXMLQuickSearchCertifiedStatus
	 */
	private EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus;

	/**
	 * Represents the document type of the object {@link #namePattern}, see its
	 * values in the list of document IDs.
	 */
	private List<Integer> documentTypeCollection;

	/**
	 * Represents the enabled status of the user, see its values
	 * {@link EnumDSSXMLQuickSearchEnabledStatus}
	 */
	private EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus;

	/**
	 * Represents the quick search action mode, see its values
	 * {@link EnumDSSXMLQuickSearchMode}
	 */
	private EnumDSSXMLQuickSearchMode quickSearchMode;

	/**
	 * Represents the target user group ID with which quick search finds the users
	 * that belong to the user group.
	 */
	private String targetUserGroupId;

	// resolved OIs of the search root and search owner, set while building the
	// dependent objects
	WebObjectInfoImpl searchRootOI = null;
	WebObjectInfoImpl searchOwnerOI = null;

	// //////////////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new search object
	 */
	WebSearchImpl(WebObjectsFactory factory) {
		super(factory, 39);
		init();
	}

	WebSearchImpl(WebObjectsFactory factory, String id) {
		super(factory, id, 39);
		init();
	}

	// //////////////////////////////////////////////////////////////////////////
	// WebSearch interface methods
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Returns value of property abbreviationPattern. This property specifies a subs
	 * of characters that each match an acronym for an object in the search result
	 */
	@Override
	public String getAbbreviationPattern() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAbbreviationPattern", "ENTRY"); //$NON-NLS-1$
		}

		try {
			unCache();
			return abbreviationPattern;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getAbbreviationPattern", "RETURN", abbreviationPattern); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property abbreviationPattern. This property specifies a
	 * subs of characters that each match an acronym for an object in the search
	 * result
	 * 
	 * @link WebSearch#getAbbreviationPattern
	 */

	@Override
	public void setAbbreviationPattern(String abbreviationPattern) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAbbreviationPattern", "ENTRY", abbreviationPattern); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.abbreviationPattern = abbreviationPattern;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setAbbreviationPattern", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns value of property accessRights. This property specifies which types
	 * of access rights an object must have
	 */
	@Override
	public int getAccessRights() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAccessRights", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return accessRights;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getAccessRights", "RETURN", String.valueOf(accessRights)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property accessRights. This property specifies which types
	 * of access rights an object must have
	 * 
	 * @link WebSearch#getAccessRights
	 */

	@Override
	public void setAccessRights(int accessRights) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAccessRights", "ENTRY", String.valueOf(accessRights)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.accessRights = accessRights;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setAccessRights", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns the index of the first line (object) to send back in the reponse
	 * 
	 * @link WebSearch#setBlockBegin
	 */

	@Override
	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", String.valueOf(blockBegin)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return blockBegin;
	}

	/**
	 * Sets the index of the first line to sent back in the response. Helpful for
	 * paging response
	 * 
	 * @link WebSearch#getBlockBegin
	 */
	@Override
	public void setBlockBegin(int blockBegin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin", "Property value", String.valueOf(blockBegin)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (this.blockBegin != blockBegin) {
			this.blockBegin = blockBegin;
			folder = null;
			cubeResultsXML = null;
			setWebStateDirty(true);
		}
	}

	/**
	 * Returns the number of object to send back in the search reponse. Helpful for
	 * paging
	 * 
	 * @link WebSearch#setBlockCount
	 */
	@Override
	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(blockCount)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return blockCount;
	}

	/**
	 * Sets the number of objects to send back in the search response
	 * 
	 * @link WebSearch#getBlockCount
	 */

	@Override
	public void setBlockCount(int blockCount) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount", "Property value", String.valueOf(blockCount)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (this.blockCount != blockCount) {
			this.blockCount = blockCount;
			folder = null;
			cubeResultsXML = null;
			setWebStateDirty(true);
		}
	}

	/**
	 * Gets the value of property descriptionPattern. This property specifies a
	 * substring to search for in object descriptions
	 * 
	 * @link WebSearch#setDescriptionPattern
	 */

	@Override
	public String getDescriptionPattern() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDescriptionPattern", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return descriptionPattern;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDescriptionPattern", "RETURN", descriptionPattern); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property descriptionPattern. This property specifies a
	 * substring to search for in object descriptions
	 * 
	 * @link WebSearch#getDescriptionPattern
	 */

	@Override
	public void setDescriptionPattern(String descriptionPattern) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDescriptionPattern", "ENTRY", descriptionPattern); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.descriptionPattern = descriptionPattern;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setDescriptionPattern", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Gets the value of property domain. This property specifies which metadata
	 * repositories to search. Possible values are: <code>EnumDSSXMLSearchDomain.DssXmlDomainCheckout</code>,
	 * <code>EnumDSSXMLSearchDomain.DssXmlDomainLocal</code> and <code>EnumDSSXMLSearchDomain.DssXmlDomainPublic</code>.
	 * 
	 * @link WebSearch#setDomain
	 */

	@Override
	public int getDomain() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDomain", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return domain;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDomain", "RETURN", String.valueOf(domain)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property domain. This property specifies which metadata
	 * repositories to search. Possible values are: <code>EnumDSSXMLSearchDomain.DssXmlDomainCheckout</code>,
	 * <code>EnumDSSXMLSearchDomain.DssXmlDomainLocal</code> and <code>EnumDSSXMLSearchDomain.DssXmlDomainPublic</code>.
	 * 
	 * @link WebSearch#getDomain
	 */

	@Override
	public void setDomain(int domain) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setDomain", "ENTRY", String.valueOf(domain)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.domain = domain;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setDomain", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns value of property scope. This property specifies whether to search on
	 * development server or production server.
	 * 
	 * Normally this will be EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_REPOSITORY,
	 * EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_PROJECT or a
	 * combination of both. If the search is being performed from a project's
	 * development engine, then there are two additional options
	 * EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_MANAGED and
	 * EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_UNMANAGED that can be
	 * combined on one or the other or both.
	 */

	@Override
	public int getScope() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getScope", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return scope;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getScope", "RETURN", String.valueOf(scope)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets value of property scope. This property specifies whether to search on
	 * development server or production server.
	 * 
	 * Normally this will be EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_REPOSITORY,
	 * EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_PROJECT or a
	 * combination of both. If the search is being performed from a project's
	 * development engine, then there are two additional options
	 * EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_MANAGED and
	 * EnumDSSXMLObjectSearchScopes.DSSXML_OBJECT_SEARCH_SCOPE_UNMANAGED that can be
	 * combined on one or the other or both.
	 */

	@Override
	public void setScope(int scope) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setScope", "ENTRY", String.valueOf(scope)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.scope = scope;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setScope", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns is the value of property searchFlags. This property sets an integer
	 * which determines various conditions regarding the search. Possible values are
	 * found in the package com.micostrategy.webapi.EnumDSSandXMLSearchFlags class.
	 */

	@Override
	public int getSearchFlags() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSearchFlags", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return searchFlags;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getSearchFlags", "Property value", String.valueOf(searchFlags)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property searchFlags. This property sets an integer
	 * which determines various conditions regarding the search. Possible values are
	 * found in the package com.micostrategy.webapi.EnumDSSandXMLSearchFlags class.
	 */

	@Override
	public void setSearchFlags(int searchFlags) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSearchFlags", "ENTRY", String.valueOf(searchFlags)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			if (this.searchFlags != searchFlags) {
				modified();
				this.searchFlags = searchFlags;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setSearchFlags", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns the maximum number of object to include in a search response.
	 * 
	 * @link WebSearch#setMaxObjects
	 */
	@Override
	public int getMaxObjects() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMaxObjects", "ENTRY");//$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return maxObjects;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getMaxObjects", "RETURN", String.valueOf(maxObjects)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Specifies the maximum number of objects to include in a search response.
	 * 
	 * @link WebSearch#getMaxObjects
	 */

	@Override
	public void setMaxObjects(int maxObjects) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMaxObjects", "ENTRY", String.valueOf(maxObjects)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.maxObjects = maxObjects;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setMaxObjects", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * the output type(json or xml) used by synchronous quick search. the values
	 * listed in {@link EnumDSSXMLOutputMode}
	 * 
	 * @link EnumDSSXMLOutputMode
	 * @return the output type
	 */
	public int getOutputType() {
		return outputType;
	}

	/**
	 * set the output type used by synchronous quick search. the values listed in
	 * {@link EnumDSSXMLOutputMode}
	 * 
	 * @link EnumDSSXMLOutputMode
	 * @param type the output type
	 */
	public void setOutputType(int type) {
		this.outputType = type;
	}

	@Override
	public int getFirstObjectIndex() {
		unCache();
		return firstObjectIndex;
	}

	@Override
	public void setFirstObjectIndex(int firstObjectIndex) {
		unCache();
		modified();
		this.firstObjectIndex = firstObjectIndex;
	}

	/**
	 * Gets the value of property searchName. This property specifies a subs of
	 * characters to search for in the names of response objects
	 */

	@Override
	public String getNamePattern() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getNamePattern", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return namePattern;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getNamePattern", "RETURN", namePattern); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property searchName. This property specifies a substring of
	 * characters to search for in the name of response objects
	 */

	@Override
	public void setNamePattern(String namePattern) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setNamePattern", "ENTRY", namePattern); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.namePattern = namePattern;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setNamePattern", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns the value of property searchOwner. This property specifies any valid
	 * user or user group ID, and instructs the system to search for objects owned
	 * by that user (or by a member of a user group)
	 */

	@Override
	public String getSearchOwner() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSearchOwner", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return searchOwner;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getSearchOwner", "RETURN", searchOwner); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property searchOwner. This property specifies a any valid
	 * user or user group ID, and instructs the system to search for objects owned
	 * by that user or user group
	 * 
	 * @link WebSearch#getSearchOwner
	 */

	@Override
	public void setSearchOwner(String searchOwner) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSearchOwner", "ENTRY", searchOwner); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.searchOwner = searchOwner;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setSearchOwner", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns the value of property searchRoot. This property specifies a any valid
	 * folder path, and instructs the system search for objects within those folder
	 * recursively
	 */

	@Override
	public String getSearchRoot() {
		String value = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSearchRoot", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return (value = searchRoot);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getSearchRoot", "RETURN", value); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property searchRoot. This property specifies a any valid
	 * folder path, and instructs the system search for objects within those folder
	 * recursively
	 */

	@Override
	public void setSearchRoot(String searchRoot) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSearchRoot", "ENTRY", searchRoot); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.searchRoot = searchRoot;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setSearchRoot", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Gets the value of property stateClear. This property allows searching by
	 * status. This property specifies status attribute to be cleared. It can be set
	 * as one of the values in {@link EnumDSSXMLStatusFlags}
	 * 
	 * @link WebSearch#setStateClear
	 */

	@Override
	public int getStateClear() {
		int value = -1;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getStateClear", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return (value = stateClear);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getStateClear", "RETURN", String.valueOf(value)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property stateClear. This property allows searching by
	 * status. This property specifies status attribute to be cleared. It can be set
	 * as one of the values in {@link EnumDSSXMLStatusFlags}
	 * 
	 * @link WebSearch#getStateClear
	 */

	@Override
	public void setStateClear(int stateClear) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setStateClear", "ENTRY", String.valueOf(stateClear)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.stateClear = stateClear;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setStateClear", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns the value of property stateSet. This property allows searching by
	 * status. This property specifies status attribute to be set. It can be set as
	 * one of the values in {@link EnumDSSXMLStatusFlags}
	 * 
	 * @link WebSearch#setStateSet
	 */

	@Override
	public int getStateSet() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getStateSet", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			return stateSet;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getStateSet", "RETURN", String.valueOf(stateSet)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the value of property statusSet. This property allows searching by
	 * status. This property specifies status attribute to be set. It can be set as
	 * one of the values in {@link EnumDSSXMLStatusFlags}
	 * 
	 * @link WebSearch#getStateSet
	 */

	@Override
	public void setStateSet(int stateSet) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setStateSet", "ENTRY", String.valueOf(stateSet)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			modified();
			this.stateSet = stateSet;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setStateSet", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Sets the values of creation and/or modification dates to search for. Care
	 * should be given to create a date string that is in the right format given the
	 * server's platform and locale.
	 * <p>
	 * 
	 * Special date values may be used:
	 * <ul>
	 * <li>empty for maximum (e.g. at a begin time, => go back as far as possible)
	 * <li>"today"
	 * <li>"yesterday"
	 * <li>"X days"
	 * <li>"X weeks"
	 * <li>"X months"
	 * <li>"X years"
	 * </ul>
	 * 
	 * @param b
	 *            beginning date (string). E.g.
	 *            <code>setCreatedModifiedByDate("1 week", "today")</code>
	 * 
	 * @param e
	 *            end date (string).
	 * 
	 * @exception IllegalArgumentException
	 *                This exception is thrown if the current begin or end time
	 *                is null
	 */
	@Override
	public void setCreatedModifiedByDate(String b, String e) throws IllegalArgumentException {

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "setCreatedModifiedByDate", new Object[] { b, e }); //$NON-NLS-1$
			}

			unCache();
			if (beginTime == null || endTime == null) {
				IllegalArgumentException exception = new IllegalArgumentException(
						"Null argument(s) received for begin and/or end time."); //$NON-NLS-1$

				Log.logger.logp(Level.SEVERE, CLASSNAME, "setCreatedModifiedByDate", "EXCEPTION", exception); //$NON-NLS-1$ //$NON-NLS-2$
				throw exception;
			}

			beginTime = b;
			endTime = e;
			modified();
			timeFormat = TIMEFORMAT_STRING;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "setCreatedModifiedByDate"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * This command specifies what values to search for to determine the created or
	 * modification or both dates for the objects to be included in the search
	 * response
	 * 
	 * @param aBeginDate
	 *            begin date (java.util.Date)
	 * @param anEndDate
	 *            end date (java.util.Date)
	 * @throws IllegalArgumentException
	 */
	@Override
	public void setCreatedModifiedByDate(Date aBeginDate, Date anEndDate) throws IllegalArgumentException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "setCreatedModifiedByDate", new Object[] { aBeginDate, anEndDate }); //$NON-NLS-1$
			}

			unCache();
			if (beginTime == null || endTime == null) {
				IllegalArgumentException exception = new IllegalArgumentException(
						"Null argument(s) received for begin and/or end time."); //$NON-NLS-1$

				Log.logger.logp(Level.SEVERE, CLASSNAME, "setCreatedModifiedByDate", "EXCEPTION", exception); //$NON-NLS-1$ //$NON-NLS-2$
				throw exception;
			}

			beginDateObj = aBeginDate;
			endDateObj = anEndDate;
			modified();
			timeFormat = TIMEFORMAT_DATE;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "setCreatedModifiedByDate"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Specifies an interval to determine the created and/or modification dates for
	 * the objects to be included in the search response. The begin and end dates
	 * are determined as {Now, Now - interval}.
	 * 
	 * @param intervalValue
	 *            A positive value for the interval value (e.g. "3")
	 * @param timeUnit
	 *            The time unit, it might be one of the EnumDSSXMLTimeUnits.
	 */
	@Override
	public void setCreatedModifiedByInterval(int intervalValue, int timeUnit) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setCreatedModifiedByInterval", "ENTRY", //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { String.valueOf(intervalValue), String.valueOf(timeUnit) });
		}

		try {
			unCache();
			timeInterval = intervalValue;
			intervalUnit = timeUnit;
			timeFormat = TIMEFORMAT_INTERVAL;
			modified();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setCreatedModifiedByInterval", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns value of property types. A SimpleList of object-specific types to
	 * mactch the results list
	 */

	@Override
	public SimpleList types() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "types", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			if (typeCollection == null) {
				typeCollection = new SearchSimpleList();
			}

			typeCollection.setObjectTypeAllowed(Integer.class);
			return typeCollection;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "types", "RETURN", typeCollection); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Returns a SimpleList of objects [WebObjectInfo]
	 */

	@Override
	public SimpleList usedBy() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "usedBy", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			if (usedByCollection == null) {
				usedByCollection = new SearchSimpleList();
			}
			usedByCollection.setObjectTypeAllowed(WebObjectInfo.class);
			return usedByCollection;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "usedBy", "ENTRY", usedByCollection); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Specifies that the search results should include direct and/or indirect
	 * objects that use search object collection WebSearch#usedBy().
	 * 
	 * @link WebSearch#usedBy()
	 */

	@Override
	public void usedBy(int directComponent) {
		usedBy = directComponent;
	}

	/**
	 * Specifies that the search results should exclude direct and/or indirect
	 * objects that use search object collection WebSearch#usedBy().
	 * 
	 * @link EnumDSSXMLObjectModificationFlags
	 * @link WebSearch#usedBy()
	 */

	@Override
	public void notUsedBy(int directComponent) {
		notUsedBy = directComponent;
	}

	/**
	 * Returns a SimpleList of objects [WebObjectInfo]
	 */

	@Override
	public SimpleList uses() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "uses", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			unCache();
			if (usesCollection == null) {
				usesCollection = new SearchSimpleList();
			}

			usesCollection.setObjectTypeAllowed(WebObjectInfo.class);
			return usesCollection;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "uses", "RETURN", usesCollection); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Specifies that the search results must include direct and/or indirect objects
	 * used by search object collection WebSearch#uses().
	 * 
	 * @link EnumDSSXMLObjectModificationFlags
	 * @link WebSearch#uses()
	 */

	@Override
	public void uses(int directComponent) {
		uses = directComponent;
	}

	/**
	 * Specifies that the search results must exclude direct and/or indirect objects
	 * used by search object collection WebSearch#uses().
	 * 
	 * @link EnumDSSXMLObjectModificationFlags
	 * @link WebSearch#uses()
	 */

	@Override
	public void notUses(int directComponent) {
		notUses = directComponent;
	}

	// splits comma-separated values and joins them with spaces
	private String resolveSynchronousParam(String synchronousParam) {
		String tempParam = "";
		String[] synchronousParamInfo = synchronousParam.split(",");
		for (int i = 0; i < synchronousParamInfo.length; i++) {
			if (i > 0) {
				tempParam += " ";
			}
			tempParam += synchronousParamInfo[i];
		}

		return tempParam;
	}

	/**
	 * Execute synchronous quick search and return the result folder
	 * 
	 */
	@Override
	public WebFolder doSynchronousQuickSearch() throws WebObjectsException {
		return doSynchronousQuickSearch(false);
	}

	/**
	 * Execute synchronous quick search and return the result folder
	 * 
	 */
	@Override
	public WebFolder doSynchronousQuickSearch(boolean useExSFunction) throws WebObjectsException {
		return doSynchronousQuickSearch(useExSFunction, null);
	}

	/**
	 * Execute synchronous quick search and return the result folder
	 * 
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public WebFolder doSynchronousQuickSearch(boolean useExSFunction, List<String> projectIDs)
			throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "doSynchronousQuickSearch"); //$NON-NLS-1$
			}

			if (folder == null) {
				IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
				boolean isRecursiveSearch = (searchFlags & 0x100) != 0;
				boolean includeManagedObject = (scope & 2) != 0;
				boolean resolveShortcut = (searchFlags & 0x800) != 0;

				// get object type string
				String strType = "";
				int nsize = typeCollection.size();
				for (int i = 0; i < nsize; i++) {
					Integer objType = (Integer) typeCollection.item(i);
					if (i > 0) {
						strType += " ";
					}
					strType += objType;
				}

				/**
				 * Exclude subtype 781 when type 3 is searched and hyper cards are not shown
				 */
				if (typeCollection.contains(3) && !WebTools.showHyperCard()) {
					strType += " " + -781;
				}

				// get file-type
				StringBuilder strBuilder = new StringBuilder();
				if (documentTypeCollection != null) {
					for (Integer d : documentTypeCollection) {
						if (strBuilder.length() > 0) {
							strBuilder.append(" ");
						}
						strBuilder.append(String.valueOf(d));
					}
				}

				// get create/modify time
				String strCreateTimeBegin = "";
				String strCreateTimeEnd = "";
				String strModifyTimeBegin = "";
				String strModifyTimeEnd = "";
				String begin = "";
				String end = "";
				switch (timeFormat) {
				case WebSearchImpl.TIMEFORMAT_STRING:
					begin = beginTime;
					end = endTime;
					break;
				case WebSearchImpl.TIMEFORMAT_DATE:
					begin = (beginDateObj == null ? "" // $NON_NLS-1$
							: FormatUtils.formatDateTime(beginDateObj, factory.getIServerSession().getLocale()));
					end = (endDateObj == null ? "" // $NON_NLS-1$
							: FormatUtils.formatDateTime(endDateObj, factory.getIServerSession().getLocale()));
					break;
				case WebSearchImpl.TIMEFORMAT_INTERVAL:
					if (timeInterval > 0) {
						Date today = new Date();
						Date tomorrow = new Date();
						int field = 0;

						switch (intervalUnit) {
						case 1:
							field = Calendar.HOUR_OF_DAY;
							break;
						case 2:
							field = Calendar.DAY_OF_MONTH;
							break;
						case 3:
							field = Calendar.WEEK_OF_YEAR;
							break;
						case 4:
							field = Calendar.MONTH;
							break;
						case 5:
							field = Calendar.YEAR;
							break;
						default:
							break;
						}
						Calendar cal = Calendar.getInstance();
						cal.setTime(today);
						cal.add(field, 0 - timeInterval);
						begin = FormatUtils.formatDateTime(cal.getTime(),
								factory.getIServerSession().getLocale());
						end = FormatUtils.formatDateTime(tomorrow, factory.getIServerSession().getLocale());
					}

					break;
				default:
					break;
				}
				if ((searchFlags & 0x200) != 0) {
					strCreateTimeBegin = "";
					strCreateTimeEnd = "";
					strModifyTimeBegin = begin;
					strModifyTimeEnd = end;
				} else {
					strCreateTimeBegin = begin;
					strCreateTimeEnd = end;
					strModifyTimeBegin = "";
					strModifyTimeEnd = "";
				}

				String strSearchFolder = resolveSynchronousParam(searchRoot);
				String strOwnerIDs = resolveSynchronousParam(searchOwner);
				String strOwnerNameList = "";
				String strProjIDs = null;

				if (projectIDs != null && !projectIDs.isEmpty()) {
					strProjIDs = String.join(" ", projectIDs);
				}

				String quickSearchXml = "";
				try {
					SynchronousQuickSearch param = new SynchronousQuickSearch.Builder()
							.sessionID(factory.getIServerSession().getSessionID())
							.quickSearchCmd(2).namePattern(namePattern)
							.startObject(blockBegin - 1).count(blockCount).searchType(searchType)
							.descriptionPattern(descriptionPattern).recursive(isRecursiveSearch).includeManagedObject(includeManagedObject)
							.resolveShortcut(resolveShortcut).searchFolders(strSearchFolder).ownerIds(strOwnerIDs).types(strType)
							.beginCreateTime(strCreateTimeBegin).endCreateTime(strCreateTimeEnd).beginModifyTime(strModifyTimeBegin).endModifyTime(strModifyTimeEnd)
							.outputType(outputType).quickSearchVisibility(quickSearchVisibility)
							.quickSearchCertifiedStatus(quickSearchCertifiedStatus).dossierTemplate(dossierTemplate).documentTypes(strBuilder.toString()).userEnabledStatus(userEnabledStatus)
							.quickSearchMode(quickSearchMode).targetUserGroupId(targetUserGroupId)
							.sXProjIDs(strProjIDs).build();

					if (useExSFunction || projectIDs != null && !projectIDs.isEmpty() && projectIDs.size() > 0) {
						IDSSXMLObjectServer.StringFormatAndErrorData formatAndErrorData = objectServer
								.SynchronousQuickSearchEx(param);

						if (!formatAndErrorData.getAnySuccess()) {
							Collection<MSTRWebAPIException> exceptions = (Collection<MSTRWebAPIException>) (Collection) formatAndErrorData
									.getExceptions().values();
							for (MSTRWebAPIException e : exceptions) {
								if (StringUtils.isNotEmpty(e.getLocalizedMessage())) {
									throw new WebObjectsException(e);
								}
							}
						}

						quickSearchXml = formatAndErrorData.getStringData();
					} else {
						quickSearchXml = objectServer.SynchronousQuickSearch(param);
					}
				} catch (MSTRWebAPIException e) {
					throw new WebObjectsException(e);
				}

				// remove some invalid character to avoid xml parsing error
				strOwnerNameList = StringUtils.replaceStringByRegex(quickSearchXml,
						"[^\\u0009\\r\\n\\u0020-\\uD7FF\\uE000-\\uFFFD\\ud800\\udc00-\\udbff\\udfff]", "");

				folder = new WebSyncSearchFolder(factory);
				if (!StringUtils.isEmpty(strOwnerNameList)) {
					if (outputType == 2) {
						folder.setBlockCount(blockCount);
						folder.setFlags(super.getFlags());
						folder.setDereferenceShortcuts(resolveShortcut);
						folder.populate(strOwnerNameList);
						if (folder.getBlockCount() > 0) {
							folder.blockBegin = blockBegin;
						}
					} else if (outputType == 1) {
						((WebSyncSearchFolder) folder).setJsonSearchResult(strOwnerNameList);
					}

					folder.setIsNew(true);
					folder.setBodyDirty(false);
					folder.setReadOnly(true);
				}
			}

			return folder;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "doSynchronousQuickSearch"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Submits the search request to the Intelligence Server.
	 * 
	 * @link #setAsync
	 * @link WebObjectsFactory#newSearch
	 */

	@Override
	public void submit() throws WebObjectsException {
		submit(null);
	}

	@Override
	public void submit(String searchXML) throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "submit", new Object[] { searchXML }); //$NON-NLS-1$
			}

			String searchXMLstr;
			if (searchXML != null && searchXML.length() != 0) {
				searchXMLstr = searchXML;
			} else {
				WebXMLBuilder builder = new WebXMLBuilder();
				this.buildXML(builder);

				searchXMLstr = builder.getBuffer().toString();
			}

			if (isSubset) {
				cubeSearchXML = searchXMLstr;
				executeCubeSearch();
			} else {
				IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
				try {
					searchID = objectServer.Search(factory.getIServerSession().getSessionID(), searchXMLstr,
							isQuickSearch(), getSearchType(), getSearchFields(), getFirstObjectIndex());
				} catch (MSTRWebAPIException e) {
					throw new WebObjectsException(e);
				}

			}
		} catch (WebObjectsException exception) {
			Log.logger.throwing(CLASSNAME, "submit", exception); //$NON-NLS-1$
			throw exception;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "submit"); //$NON-NLS-1$
			}
		}
	}

	private void executeCubeSearch() throws WebObjectsException {
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();
		try {
			if (cubeResultsXML != null) {
				// do not re-execute the search if it has any in memory results
				return;
			}

			if (cubeSearchXML == null) {
				WebXMLBuilder builder = new WebXMLBuilder();
				this.buildXML(builder);

				cubeSearchXML = builder.getBuffer().toString();
			}
			cubeResultsXML = reportServer.CubeExecuteSearch(factory.getIServerSession().getSessionID(),
					getDataSources(), cubeSearchXML, blockBegin, blockCount, objectFlags, 0);
			status = 0;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * This is helpful to check if the search is complete. It returns one of three
	 * values : ExecutionResultReady, either one of ExecutionStatePending or
	 * ExecutionStateExecuting.
	 */

	@Override
	public int getStatus() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getStatus", "Property value", String.valueOf(status)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return status;
	}

	/**
	 * Search ID set by Intelligence Server Universal.
	 */

	@Override
	public String getSearchID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSearchID", "Property value", searchID); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return searchID;
	}

	/**
	 * Sets a search ID
	 */
	@Override
	public void setSearchID(String searchID) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSearchID", "Property value", searchID); //$NON-NLS-1$ //$NON-NLS-2$
		}

		this.searchID = searchID;
	}

	/**
	 * Determines whether the API application is fetching the search response while
	 * the search executes asychronously on Intelligence Server Universal or is it
	 * waiting for Intelligence Server Universal to complete the search synchronously
	 */

	@Override
	public boolean isAsync() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isAsync", "Property value", String.valueOf(async)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return async;
	}

	/**
	 * Determines whether the API application is fetching the search response while
	 * the search executes asychronously on Intelligence Server Universal or is it
	 * waiting for Intelligence Server Universal to complete the search
	 * synchronously.
	 */

	@Override
	public void setAsync(boolean isAsync) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAsync", "Property value", String.valueOf(isAsync)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		async = isAsync;
	}

	/**
	 * Indicates how long the API application keeps pulling on Intelligence Server
	 * Universal before it returns an error message
	 */

	@Override
	public int getMaxWait() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMaxWait", "Property value", String.valueOf(maxWait)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return maxWait;
	}

	/**
	 * Sets the maximum time to wait for the results by pulling the Intelligence
	 * Server Universal at PollingFreq rate.
	 */

	@Override
	public void setMaxWait(int maxTMWait) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMaxWait", "Property value", String.valueOf(maxTMWait)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		maxWait = maxTMWait;
	}

	/**
	 * Returns the time in milliseconds to sleep between consecutive pulls on
	 * Intelligence Server Universal while waiting for the search results to be
	 * ready
	 */

	@Override
	public int getPollingFrequency() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getPollingFrequency", "Property value", String.valueOf(pollingFrequency)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return pollingFrequency;
	}

	/**
	 * <p>
	 * Sets polling frequency
	 * </p>
	 * <p>
	 * This property is ignored if WebSearch#isAsync() returns true.
	 * </p>
	 */

	@Override
	public void setPollingFrequency(int pollingFreq) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setPollingFrequency", "Property value", String.valueOf(pollingFreq)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		pollingFrequency = pollingFreq;
	}

	@Override
	public void setDataSources(String dataSources) {
		super.setDataSources(dataSources);
		if (StringUtils.isNotEmpty(dataSources)) {
			isSubset = WebUtils.isSubSet(dataSources);
		}
	}

	String getResultsAsXML() throws WebObjectsException {
		String searchXML = null;
		if (folder != null) {
			searchXML = folder.getXML();
			return searchXML;
		}

		if (isSubset) {
			if (cubeResultsXML == null) {
				// search is not executed yet; need to retrieve most current results XML
				executeCubeSearch();
			}
			searchXML = cubeResultsXML;
		} else {
			if (searchID == null || searchID.trim().equals("")) { //$NON-NLS-1$
				String customizedMessage = ErrorMsgLib
						.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205095);
				WebObjectsException e = new WebObjectsException(customizedMessage, -2147205095);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getResultsAsXML", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
				throw e;
			}

			long startTime;
			String strPropertySet = ""; //$NON-NLS-1$

			IntWrapper statusMsg = new IntWrapper();
			StringWrapper idHolder = new StringWrapper();
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			String strResults;
			try {
				strResults = objectServer.GetSearchResults(factory.getIServerSession().getSessionID(),
						searchID, objectFlags, gettingTreeInfo, blockBegin, blockCount, idHolder, statusMsg,
						getSearchType());
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}

			status = statusMsg.getInt();

			if (!async) {
				int maxWaitCtr = 0;
				while (status != 0 && (maxWaitCtr < maxWait || maxWait == -1)) {
					startTime = System.currentTimeMillis();

					// sleep for a pollingFrequency
					WebStatsHelper.sleep(pollingFrequency, CLASSNAME, "getResultsAsXML"); //$NON-NLS-1$

					try {
						strResults = objectServer.GetSearchResults(factory.getIServerSession().getSessionID(),
								searchID, objectFlags, gettingTreeInfo, blockBegin, blockCount, idHolder,
								statusMsg, getSearchType());
					} catch (MSTRWebAPIException e) {
						throw new WebObjectsException(e);
					}
					status = statusMsg.getInt();

					maxWaitCtr += (int) (System.currentTimeMillis() - startTime);
				}
			}

			if (status != 0) {
				strResults = null;
			}

			searchXML = strResults;
		}
		return searchXML;
	}

	/**
	 * Returns search results in the form of a folder. Calling this method assumes
	 * that the search results are ready for retrieval or that Intellligence Server
	 * Universal can wait to generate them. It is assumed that the search response
	 * fits in one block for retrieval
	 */

	@Override
	public WebFolder getResults() throws WebObjectsException {
		return getResults(false);
	}

	public WebFolder getResults(boolean resolveShortcut) throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getResults"); //$NON-NLS-1$
			}

			if (folder == null) {
				String results = getResultsAsXML();
				if (results != null) {
					folder = new WebFolderImpl(factory);

					// Make sure individual search objects get parsed
					if ((super.getFlags() & 0x100) != 0) {
						folder.setParseDepnObjectDefinitions(true);
					}
					folder.setBlockCount(blockCount);
					folder.setFlags(super.getFlags());
					folder.setDereferenceShortcuts(resolveShortcut);
					folder.populate(results);
					folder.setReadOnly(true);
				}
			}

			return folder;
		} catch (WebObjectsException exception) {
			Log.logger.throwing(CLASSNAME, "getResults", exception); //$NON-NLS-1$
			throw exception;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getResults", folder); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Deletes search results from the server
	 */

	@Override
	public void purge() throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "purge"); //$NON-NLS-1$
			}

			// procced with purging search on server only if a previous search was already
			// executed before.
			if (searchID != null && searchID.trim().length() > 0) {

				IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
				try {
					objectServer.PurgeSearch(factory.getIServerSession().getSessionID(), searchID);
					searchID = null;
				} catch (MSTRWebAPIException e) {
					throw new WebObjectsException(e);
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "purge"); //$NON-NLS-1$
			}
		}
	}

	private void init() {
		blockBegin = 1;
		blockCount = -1;
		searchID = "";// NON_NLS-1$
		status = 1;

		async = true;
		maxWait = -1;
		pollingFrequency = 250;

		// Set quickSearch as true by default
		quickSearch = true;
		outputType = 2;
		setBodyDirty(false);
		clearSearchFields();
	}

	// //////////////////////////////////////////////////////////////////////////
	// Other methods
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void reset() {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "reset"); //$NON-NLS-1$
			}

			searchID = "";// $NON-NLS-1$
			setBodyDirty(true);
			clearSearchFields();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "reset"); //$NON-NLS-1$
			}
		}
	}

	void clearSearchFields() {
		abbreviationPattern = ""; // $NON_NLS-1$
		accessRights = 1;
		descriptionPattern = ""; // $NON_NLS-1$
		domain = 2;
		searchFlags = 0;
		firstObjectIndex = 1;
		maxObjects = -1;
		namePattern = ""; // $NON_NLS-1$
		searchOwner = ""; // $NON_NLS-1$
		searchRoot = ""; // $NON_NLS-1$
		stateClear = 0;
		stateSet = 0;
		typeCollection = null;

		usesCollection = null;
		usedByCollection = null;
		timeFormat = TIMEFORMAT_NOT_SET;
		beginTime = ""; // $NON_NLS-1$
		endTime = ""; // $NON_NLS-1$
		beginDateObj = null;
		endDateObj = null;

		timeInterval = 0;
		intervalUnit = 0;

		cubeResultsXML = null;
		cubeSearchXML = null;

		/**
		 * reset the search range
		 */
		scope = 4;
		outputType = 2;
	}

	void modified() {
		setBodyDirty(true);
		setWebStateDirty(true);
		searchID = null;
		folder = null;
		cubeResultsXML = null;
		cubeSearchXML = null;
	}

	@Override
	public void setFlags(int objectInfoFlags) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "setFlags", new Object[] { String.valueOf(objectInfoFlags) }); //$NON-NLS-1$
		}

		try {
			// resetting results
			this.folder = null;
			this.cubeResultsXML = null;

			super.setFlags(objectInfoFlags);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "setFlags"); //$NON-NLS-1$
			}
		}
	}

	// Override this to clear search properties on re populate
	@Override
	public void populate() throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "populate"); //$NON-NLS-1$
			}

			clearSearchFields();
			super.populate();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "populate"); //$NON-NLS-1$
			}
		}
	}

	// Override this to clear search properties on re populate
	@Override
	public void populate(String xmlStr) throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "populate", new Object[] { xmlStr }); //$NON-NLS-1$
			}

			clearSearchFields();
			super.populate(xmlStr);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "populate"); //$NON-NLS-1$
			}
		}
	}

	@Override
	boolean isWebStateDirty() {
		return isSelfBodyDirty() || super.isWebStateDirty();
	}

	@Override
	boolean internalIsStale() {
		return isSelfBodyDirty() || super.internalIsStale();
	}

	// //////////////////////////////////////////////////////////////////////////
	// Flat state
	// //////////////////////////////////////////////////////////////////////////

	@Override
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	protected void doFlatState(FlatStateSerializer serializer, int objectFlags, FlatStateTokenizer tokenizer) {

		boolean deserialize = tokenizer != null;

		String str;
		boolean bool;
		int inum;

		str = deserialize ? tokenizer.nextStr() : searchID;
		if (deserialize) {
			this.searchID = str;
		} else {
			serializer.addStr(str);
		}

		inum = deserialize ? tokenizer.nextInt() : blockBegin;
		if (deserialize) {
			this.blockBegin = inum;
		} else {
			serializer.addInt(inum);
		}

		inum = deserialize ? tokenizer.nextInt() : blockCount;
		if (deserialize) {
			this.blockCount = inum;
		} else {
			serializer.addInt(inum);
		}

		inum = deserialize ? tokenizer.nextInt() : super.getFlags();
		if (deserialize) {
			super.setFlags(inum);
		} else {
			serializer.addInt(inum);
		}

		inum = deserialize ? tokenizer.nextInt() : searchFlags;
		if (deserialize) {
			this.searchFlags = inum;
		} else {
			serializer.addInt(inum);
		}

		inum = deserialize ? tokenizer.nextInt() : pollingFrequency;
		if (deserialize) {
			this.pollingFrequency = inum;
		} else {
			serializer.addInt(inum);
		}

		inum = deserialize ? tokenizer.nextInt() : maxWait;
		if (deserialize) {
			this.maxWait = inum;
		} else {
			serializer.addInt(inum);
		}

		bool = deserialize ? tokenizer.nextBoolean() : async;
		if (deserialize) {
			this.async = bool;
		} else {
			serializer.addBoolean(bool);
		}

		inum = deserialize ? tokenizer.nextInt() : maxObjects;
		if (deserialize) {
			this.maxObjects = inum;
		} else {
			serializer.addInt(inum);
		}

		bool = deserialize ? tokenizer.nextBoolean() : isSelfBodyDirty();
		if (deserialize) {
			setBodyDirty(bool);
		} else {
			serializer.addBoolean(bool);
		}

		// search root
		str = deserialize ? tokenizer.nextStr() : searchRoot;
		if (deserialize) {
			this.searchRoot = str;
		} else {
			serializer.addStr(str);
		}

		// get the display name.
		try {
			str = deserialize ? tokenizer.nextStr() : getDisplayName();
			if (!StringUtils.isEmpty(str)) {
				if (deserialize) {
					str = WebURLDecoder.doubleDecode(str, "UTF-8");
				} else {
					str = WebURLEncoder.doubleEncode(str, "UTF-8");
				}
			}
			if (deserialize) {
				this.setDisplayName(str);
			} else {
				serializer.addStr(str);
			}
		} catch (UnsupportedEncodingException e) {
			Log.logger.logp(Level.WARNING, "WebSearchImpl", "doFlatState", //$NON-NLS-1$ //$NON-NLS-2$
					e.getMessage());
		}

		// object types
		if (deserialize) {
			FlatStateTokenizer tok2 = tokenizer.nextTokenizer();

			if (tok2 == null) {
				typeCollection = null;
			} else {
				typeCollection = new SearchSimpleList();
				typeCollection.setObjectTypeAllowed(Integer.class);
				while (tok2.hasMoreTokens()) {
					inum = tok2.nextInt();
					typeCollection.addImpl(inum);
				}
			}
		} else {
			Enumeration<Integer> en = null;
			if (typeCollection != null && !typeCollection.isEmpty()) {
				en = typeCollection.elements();
			}
			serializer.addValues(en);
		}

		// find by searchName
		try {
			str = deserialize ? tokenizer.nextStr() : namePattern;
			if (!StringUtils.isEmpty(str)) {
				if (deserialize) {
					str = WebURLDecoder.doubleDecode(str, "UTF-8");
				} else {
					str = WebURLEncoder.doubleEncode(str, "UTF-8");
				}
			}
			if (deserialize) {
				this.namePattern = str;
			} else {
				serializer.addStr(str);
			}
		} catch (UnsupportedEncodingException e) {
			Log.logger.logp(Level.WARNING, "WebSearchImpl", "doFlatState", //$NON-NLS-1$ //$NON-NLS-2$
					e.getMessage());
		}

		// domain
		inum = deserialize ? tokenizer.nextInt() : domain;
		if (deserialize) {
			this.domain = inum;
		} else {
			serializer.addInt(inum);
		}

		// excludable search roots
		if (deserialize) {
			int excludableSearchRootsCount = tokenizer.nextInt();
			WebObjectSource src = factory.getObjectSource();
			try {
				for (int i = 0; i < excludableSearchRootsCount; i++) {
					WebFolder exRt = (WebFolder) src.getObject(tokenizer.nextStr(), 8);
					getSearchExcludeRoots().add(exRt);
				}
			} catch (WebObjectsException | IllegalArgumentException e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "doFlatState", e.getMessage()); //$NON-NLS-1$
			}
		} else {
			int excludableSearchRootsCount = (excludeFolders == null) ? 0 : excludeFolders.size();
			serializer.addInt(excludableSearchRootsCount);
			for (int i = 0; i < excludableSearchRootsCount; i++) {
				serializer.addStr(excludeFolders.get(i).getID());
			}
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void buildOis(WebXMLBuilder xmlBuilder) {
		super.buildOis(xmlBuilder);

		// add search root OI
		if (searchRoot != null && searchRoot.length() > 0) {
			WebObjectInfoImpl searchRootOI = null;
			WebObjectSource objectSource = factory.getObjectSource();
			try {
				searchRootOI = (WebObjectInfoImpl) objectSource.getObject(searchRoot, 8);
				addDependent(xmlBuilder, searchRootOI);
				this.searchRootOI = searchRootOI;
			} catch (WebObjectsException e) {
				// ignore
			}
		}

		// add excludable search root folder OIs
		if (excludeFolders != null && excludeFolders.size() > 0) {
			for (WebObjectInfoImpl oi : (List<WebObjectInfoImpl>) (List) excludeFolders) {
				addDependent(xmlBuilder, oi);
			}
		}

		// add search owner OI
		if (searchOwner != null && searchOwner.length() > 0) {
			WebObjectInfoImpl searchOwner = null;
			WebObjectSource objectSource = factory.getObjectSource();
			try {
				searchOwner = (WebObjectInfoImpl) objectSource.getObject(this.searchOwner, 34);
				addDependent(xmlBuilder, searchOwner);
				this.searchOwnerOI = searchOwner;
			} catch (WebObjectsException e) {
				// ignore
			}
		}

		// add uses
		if (usesCollection != null) {
			for (int i = 0; i < usesCollection.size(); i++) {
				WebObjectInfoImpl oi = (WebObjectInfoImpl) usesCollection.item(i);
				addDependent(xmlBuilder, oi);
			}
		}

		// add usedby
		if (usedByCollection != null) {
			for (int i = 0; i < usedByCollection.size(); i++) {
				WebObjectInfoImpl oi = (WebObjectInfoImpl) usedByCollection.item(i);
				addDependent(xmlBuilder, oi);
			}
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void buildXMLBody(WebXMLBuilder xmlBuilder) {
		super.buildXMLBody(xmlBuilder);

		int intVal;

		xmlBuilder.addChild("sct"); //$NON-NLS-1$

		// abbrev. pattern
		if (abbreviationPattern != null && abbreviationPattern.length() > 0) {
			xmlBuilder.addAttribute("abp", abbreviationPattern); //$NON-NLS-1$
		}

		// acc. rights
		if (accessRights != 0)
		{
			xmlBuilder.addAttribute("acg", String.valueOf(accessRights)); //$NON-NLS-1$
		}

		// desc. pattern
		if (descriptionPattern != null && descriptionPattern.length() > 0) {
			xmlBuilder.addAttribute("dsp", descriptionPattern); //$NON-NLS-1$
		}

		// domain
		xmlBuilder.addAttribute("dmn", String.valueOf(domain)); //$NON-NLS-1$

		// scope
		if (scope != 4) {
			xmlBuilder.addAttribute("scp", String.valueOf(scope)); //$NON-NLS-1$
		}

		// flags
		xmlBuilder.addAttribute("fg", String.valueOf(searchFlags)); //$NON-NLS-1$

		// max objects
		xmlBuilder.addAttribute("mo", String.valueOf(maxObjects)); //$NON-NLS-1$

		// name pattern
		if (namePattern != null && namePattern.length() > 0) {
			xmlBuilder.addAttribute("np", namePattern); //$NON-NLS-1$
		}

		if (gettingTreeInfo) {
			xmlBuilder.addAttribute("bftr", 1);
		}
		// isDirty
		xmlBuilder.addBoolAttribute("dirty", internalIsStale()); //$NON-NLS-1$

		// time format
		switch (timeFormat) {
		case TIMEFORMAT_STRING:
			xmlBuilder.addAttribute("bt", beginTime);//$NON-NLS-1$
			xmlBuilder.addAttribute("edt", endTime);//$NON-NLS-1$
			break;
		case TIMEFORMAT_DATE:
			if (beginDateObj != null) {
				xmlBuilder.addAttribute("bt", //$NON-NLS-1$
						FormatUtils.formatDateTime(beginDateObj, factory.getIServerSession().getLocale()));
			}
			if (endDateObj != null) {
				xmlBuilder.addAttribute("edt", //$NON-NLS-1$
						FormatUtils.formatDateTime(endDateObj, factory.getIServerSession().getLocale()));
			}
			break;
		case TIMEFORMAT_INTERVAL:
			xmlBuilder.addAttribute("ti", String.valueOf(timeInterval));
			xmlBuilder.addAttribute("iu", String.valueOf(intervalUnit));
			break;
		default:
			break;
		}

		// state set
		if (stateSet != 0) {
			xmlBuilder.addAttribute("ss", String.valueOf(stateSet)); //$NON-NLS-1$
		}

		// state clear
		if (stateClear != 0) {
			xmlBuilder.addAttribute("sc", String.valueOf(stateClear)); //$NON-NLS-1$
		}

		// first item ; block begin
		intVal = blockBegin;
		xmlBuilder.addAttribute("bbn", String.valueOf(intVal)); //$NON-NLS-1$

		// number of items ; block count
		intVal = blockCount;
		xmlBuilder.addAttribute("bct", String.valueOf(intVal)); //$NON-NLS-1$

		if (searchRoot != null && searchRoot.length() > 0) {
			xmlBuilder.addChild(WebUtils.getObjectNodeName(8));
			xmlBuilder.addAttribute("rfd", searchRootOI.idAttr);
			xmlBuilder.closeElement();
			searchRootOI = null;
		}

		// excludable search root folders
		if (excludeFolders != null && excludeFolders.size() > 0) {
			xmlBuilder.addChild("ser");
			for (WebObjectInfoImpl oi : (List<WebObjectInfoImpl>) (List) excludeFolders) {
				xmlBuilder.addChild(WebUtils.getObjectNodeName(8));
				xmlBuilder.addAttribute("rfd", oi.idAttr);
				xmlBuilder.closeElement();
			}
			xmlBuilder.closeElements("ser", true);
		}

		// search owner
		if (searchOwner != null && searchOwner.length() > 0) {
			xmlBuilder.addChild(WebUtils.getObjectNodeName(34));
			xmlBuilder.addAttribute("rfd", searchOwnerOI.idAttr);
			xmlBuilder.closeElement();
			searchOwnerOI = null;
		}

		// types
		if (typeCollection != null) {
			for (int i = 0; i < typeCollection.size(); i++) {
				Integer type = (Integer) typeCollection.item(i);
				xmlBuilder.addChild("dss");
				xmlBuilder.addText(String.valueOf(type));
				xmlBuilder.closeElement();
			}
		}

		if (!(usesCollection == null || usesCollection.isEmpty())) {
			xmlBuilder.addChild("us");
			addUsesAndNotUsesAttrs(xmlBuilder);
			for (int i = 0; i < usesCollection.size(); i++) {
				WebObjectInfoImpl oi = (WebObjectInfoImpl) usesCollection.item(i);
				xmlBuilder.addChild(WebUtils.getObjectNodeName(oi.getType()));
				xmlBuilder.addAttribute("rfd", oi.idAttr);
				xmlBuilder.closeElement();
			}
			xmlBuilder.closeElements("us", true);
		} else if (notUses != 0 || uses != 0) {
			// setNotUses() or setUses() has been called but no collection
			// was passed for this property so let's create a node with attributes in the
			// XML
			xmlBuilder.addChild("us");
			addUsesAndNotUsesAttrs(xmlBuilder);
			xmlBuilder.closeElement();
		}

		if (usedByCollection != null) {
			if (usedByCollection.size() > 0) {
				xmlBuilder.addChild("ub");
				addUsedByAndNotUsedByAttrs(xmlBuilder);
				for (int i = 0; i < usedByCollection.size(); i++) {
					WebObjectInfoImpl oi = (WebObjectInfoImpl) usedByCollection.item(i);
					xmlBuilder.addChild(WebUtils.getObjectNodeName(oi.getType()));
					xmlBuilder.addAttribute("rfd", oi.idAttr);
					xmlBuilder.closeElement();
				}
				xmlBuilder.closeElements("ub", true);
			} else if (notUsedBy != 0 || usedBy != 0) {
				// setNotUsedBy() or setUsedBy() has been called but no collection
				// was passed for this property so let's create a node with attributes in the
				// XML
				xmlBuilder.addChild("ub");
				addUsedByAndNotUsedByAttrs(xmlBuilder);
				xmlBuilder.closeElement();
			}
		}
		xmlBuilder.closeElements("sct", true);
	}

	private void addUsesAndNotUsesAttrs(WebXMLBuilder xmlBuilder) {
		if (uses != 0) {
			xmlBuilder.addAttribute("dst", uses);
		}

		if (notUses != 0) {
			xmlBuilder.addAttribute("ntp", notUses);
		}
	}

	private void addUsedByAndNotUsedByAttrs(WebXMLBuilder xmlBuilder) {
		if (usedBy != 0) {
			xmlBuilder.addAttribute("dst", usedBy);
		}
		if (notUsedBy != 0) {
			xmlBuilder.addAttribute("ntp", notUsedBy);
		}
	}

	void saveState(WebXMLBuilder xmlBuilder, int permutation) {
		if (!isSynchronousQuickSearch()) {
			// Standard search
			super.buildXML(xmlBuilder);
		}
	}

	SearchSimpleList createSearchSimpleList() {
		return new SearchSimpleList();
	}

	@Override
	protected WebOISAXParser createSAXParser() {
		return new WebSearchParser(this);
	}

	/*
	 * New embedded searches are excluded as well.
	 */
	@Override
	boolean excludeDssId() {
		return super.excludeDssId()
				|| (isNew() &&
						isEmbedded());
	}

	@Override
	public List<WebFolder> getSearchExcludeRoots() {
		if (this.excludeFolders == null) {
			this.excludeFolders = new ArrayList<WebFolder>();
		}
		return this.excludeFolders;
	}

	@Override
	public boolean isGettingTreeInfo() {
		return this.gettingTreeInfo;
	}

	@Override
	public void setGettingTreeInfo(boolean gettingTreeInfo) {
		this.gettingTreeInfo = gettingTreeInfo;
	}

	@Override
	public boolean isDossierTemplate() {
		return this.dossierTemplate;
	}

	@Override
	public void setDossierTemplate(boolean dieserTemplate) {
		this.dossierTemplate = dieserTemplate;
	}

	private boolean supportQuickSearch() {
		boolean isSupport = false;
		try {
			isSupport = StringUtils.compareServerVersion(factory.getIServerSession().getServerVersion(),
					"9.2.400.013") >= 0;
		} catch (WebObjectsException e) {
		}
		return isSupport;
	}

	class SearchSimpleList extends SimpleListObj {
		@Override
		public void add(Object o) {
			if (addImpl(o)) {
				WebSearchImpl.this.modified();
			}
		}

		boolean addImpl(Object o) {
			if (!contains(o)) {
				super.add(o);
				return true;
			}

			return false;
		}

		@Override
		public void clear() {
			if (clearImpl()) {
				WebSearchImpl.this.modified();
			}
		}

		boolean clearImpl() {
			if (size() > 0) {
				super.clear();
				return true;
			}

			return false;
		}

		@Override
		public void remove(int pos) {
			removeImpl(pos);
			WebSearchImpl.this.modified();
		}

		void removeImpl(int pos) {
			super.remove(pos);
		}
	}

	@Override
	public boolean isSynchronousQuickSearch() {
		return isQuickSearch() && searchType != -1 && !isSubset;
	}

	@Override
	public boolean isQuickSearch() {
		return quickSearch && supportQuickSearch();
	}

	@Override
	public void setQuickSearch(boolean quickSearch) {
		this.quickSearch = quickSearch;
	}

	@Override
	public int getSearchType() {
		return searchType;
	}

	@Override
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	@Override
	public String getSearchFields() {
		return searchFields;
	}

	@Override
	public void setSearchFields(String searchFields) {
		this.searchFields = searchFields;
	}

	@Override
	public void setQuickSearchVisibility(EnumDSSXMLQuickSearchVisibility vibility) {
		this.quickSearchVisibility = vibility;
	}

	@Override
	public EnumDSSXMLQuickSearchVisibility getQuickSearchVisibility() {
		return quickSearchVisibility;
	}

	@Override
	public EnumDSSXMLQuickSearchCertifiedStatus getQuickSearchCertifiedStatus() {
		return quickSearchCertifiedStatus;
	}

	@Override
	public List<Integer> getQuickSearchDocumentTypes() {
		return documentTypeCollection;
	}

	@Override
	public void setQuickSearchDocumentTypes(List<Integer> dTypes) {
		this.documentTypeCollection = dTypes;
	}

	@Override
	public void setQuickSearchCertifiedStatus(EnumDSSXMLQuickSearchCertifiedStatus status) {
		this.quickSearchCertifiedStatus = status;
	}

	@Override
	public EnumDSSXMLQuickSearchEnabledStatus getQuickSearchEnabledStatus() {
		return userEnabledStatus;
	}

	@Override
	public void setQuickSearchEnabledStatus(EnumDSSXMLQuickSearchEnabledStatus status) {
		this.userEnabledStatus = status;
	}

	@Override
	public EnumDSSXMLQuickSearchMode getQuickSearchMode() {
		return quickSearchMode;
	}

	@Override
	public void setQuickSearchMode(EnumDSSXMLQuickSearchMode searchMode) {
		if (searchMode != EnumDSSXMLQuickSearchMode.USER_MENTION) {
			this.quickSearchMode = EnumDSSXMLQuickSearchMode.DEFAULT;
		} else {
			this.quickSearchMode = searchMode;
		}
	}

	@Override
	public String getTargetUserGroupId() {
		return targetUserGroupId;
	}

	@Override
	public void setTargetUserGroupId(String targetGropuId) {
		this.targetUserGroupId = targetGropuId;
	}
}
