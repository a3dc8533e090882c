/*
 * Drives a folder browser by wrapping a child FolderBean, which is created on first use and
 * registered as a child under the explorer's name plus "_fb". Each request and each data
 * collection first gives that bean the active session, request state, flags and paging. It then
 * points the bean at a folder (its stored id or the root) or adds a flag to its search, and
 * applies comma-separated type restrictions before the superclass collects data. Ancestors,
 * trimmed ancestors, contents, links and the current unit are cached in fields on first use.
 * Context id, block range and type restriction are written to and read back from flat state in a
 * fixed order.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class FolderObjectExplorerBeanImpl extends AbstractObjectExplorerBean implements FolderObjectExplorerBean {

	private static final String CLASS_NAME = FolderObjectExplorerBeanImpl.class.getName();

	/**
	 * Stays null until getFolderBean creates it; setupSearch, setFolderTypeRestrictions and
	 * getContents(boolean) read this field directly, so getFolderBean or setupFolderBean must run
	 * before them.
	 */
	private FolderBean _fb = null;
	/**
	 * System folder passed to getFolderID by getRootFolderID when no root folder is configured; it
	 * is protected, so a subclass can set another value.
	 */
	protected int _rootSysFolder = 7;
	/**
	 * Caches filled on first successful build; nothing in this class sets them back to null, so
	 * later calls keep returning the first result.
	 */
	protected ArrayList _ancestors = null;
	protected ArrayList _trimedAncestors = null;
	private ArrayList _contents = null;
	private ArrayList _links = null;
	/**
	 * Cached by getCurrentUnit; resetFolderBean sets it back to null so the next call resolves it
	 * again.
	 */
	private WebDisplayUnit _currentUnit = null;
	/**
	 * Used to look up both the root folder and the folder links, and saved in flat state by
	 * doFlatState.
	 */
	private int _contextID = 4;
	private boolean _renderRoot = false;
	/**
	 * Set only by resetFolderBean; while true, setupSearch uses the root folder id even when the
	 * bean already holds an object id.
	 */
	private boolean _resetFolder = false;
	private boolean _excludeShortcut = false;
	private boolean _quickSearch = false;
	/**
	 * Copied into the folder bean only when getFolderBean creates it, so setting it after that
	 * point does not reach the existing bean.
	 */
	private boolean _ignoreAccessDenialError = false;

	public boolean handleRequest(RequestKeys requestKeys) throws WebException {
		// Makes sure the folder bean exists and has its session and request state before the
		// superclass handles the request keys.
		setupFolderBean();
		return super.handleRequest(requestKeys);
	}

	public void doCollectData() {
		final String LOG_ENTRY = "doCollectData";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}
		// Order matters: setupFolderBean creates _fb, which the next two calls dereference
		// directly. Both must also finish before super.doCollectData, so the bean's object id,
		// search flags and type restrictions are in place when data is collected.
		setupFolderBean();
		setupSearch();
		setFolderTypeRestrictions();
		super.doCollectData();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY);
		}
	}

	/**
	 * Returns the full set of ancestors for the current folder as an ArrayList.
	 * The array list is built if null.
	 */
	public ArrayList getAncestors() {
		final String LOG_ENTRY = "getAncestors";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}

		// A list is cached only when the current unit is a WebFolder and its ancestor list is
		// non-null; otherwise null is returned and the next call tries again.
		if (_ancestors == null) {
			if (getCurrentUnit() instanceof WebFolder) {
				WebFolder folder = (WebFolder) getCurrentUnit();
				SimpleList list = folder.getAncestors();

				if (list != null) {
					_ancestors = new ArrayList();
					for (int i = 0; i < list.size(); i++) {
						_ancestors.add((WebDisplayUnit) list.item(i));
					}
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY, _ancestors);
		}
		return _ancestors;
	}

	/**
	 * Returns a trimed list of ancestors for the current folder as an ArrayList.
	 * The array list is built if null.
	 */
	public ArrayList<WebDisplayUnit> getTrimedAncestors() {
		final String LOG_ENTRY = "getTrimedAncestors";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}

		// Worked example: with ancestors [A, B, N, C], where N is named folder 19, A and B are
		// added, N removes B, and C is added, giving [A, N, C]. With ancestors [A, B] and the
		// current folder itself N, the result is [A].
		if (_trimedAncestors == null) {
			if (getCurrentUnit() instanceof WebFolder) {
				WebFolder folder = (WebFolder) getCurrentUnit();
				ArrayList fullList = getAncestors();
				// Unlike getAncestors, an empty list is cached as soon as the current unit is a
				// folder, even when getAncestors returned null, so later calls return it without
				// retrying.
				_trimedAncestors = new ArrayList<WebDisplayUnit>();
				if (fullList != null) {
					try {
						int ancestorsCount = fullList.size();
						for (int i = 0; i < ancestorsCount; i++) {
							WebDisplayUnit next = (WebDisplayUnit) fullList.get(i);
							// drop the entry preceding named folder 19
							if (((WebFolder)next).isNamedFolder(19) && _trimedAncestors.size() > 0) {
								_trimedAncestors.remove(_trimedAncestors.size()-1);
							}
							_trimedAncestors.add(next);
						}
						// drop the last entry when the current folder is named folder 19
						if (folder.isNamedFolder(19) && ancestorsCount > 0) {
							_trimedAncestors.remove(_trimedAncestors.size()-1);
						}

					} catch (WebObjectsException woe) {

					}
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY, _trimedAncestors);
		}
		return _trimedAncestors;
	}

	/**
	 * Returns the contents of the folder
	 * 
	 * @return
	 */
	public ArrayList getContents() {
		final String LOG_ENTRY = "getContents";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}
		// Built once, in the folder's own order and with no shortcut filtering; it stays null
		// while getChildUnits returns null.
		if (_contents == null) {
			WebDisplayUnits units = getChildUnits();

			if (units != null) {
				_contents = new ArrayList();
				for (int i = 0; i < units.size(); i++) {
					_contents.add(units.get(i));
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY, _contents);
		}
		return _contents;
	}

	/**
	 * Returns the contents of the folder according to the sortOrder
	 * 
	 * @return
	 */
	public ArrayList getContents(boolean isAsc) {
		final String LOG_ENTRY = "getContents";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}
		// Unlike getContents(), this list is rebuilt and re-sorted on every call and never cached.
		ArrayList contents = null;
		WebDisplayUnits units = getChildUnits();
		//exclude shortcuts when searching
		Boolean isExcludeShortcut = isExcludeShortcut() || getExcludeShortcutSetting();
		
		if (units != null) {

			// The units are sorted in place, using comparator key 6 and the active session, in
			// ascending order when isAsc is true.
			units.sort(WebTools.getObjectComparator(6,(WebIServerSession) getFolderBean().getSessionInfo(), isAsc));

			contents = new ArrayList();
			for (int i = 0; i < units.size(); i++) {
				//exclude shortcuts when searching
				if (_fb.isSearchDefined() && isExcludeShortcut.booleanValue() && units.get(i).getDisplayUnitType() == 18) {
					continue;
				}
				contents.add(units.get(i));
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY, contents);
		}
		return contents;
	}
	
	/**
	 * Exclude all the shortcuts from the search result.
	 */
	public boolean isExcludeShortcut() {
		return _excludeShortcut;
	}

	/**
	 * Exclude all the shortcuts from the search result.
	 */
	public void setExcludeShortcut(boolean excludeShortcut) {
		_excludeShortcut = excludeShortcut;
	}

	/**
	 * Check feature "Quick Search" status
	 */
	public boolean isQuickSearch() {
		return _quickSearch;
	}

	/**
	 * Set feature "Quick Search" status
	 */
	public void setQuickSearch(boolean quickSearch) {
		_quickSearch = quickSearch;
	}

	/**
	 * This method getChildUnits() is used by getContents() Not considering
	 * exclude shortcut and quick search result here
	 */
	private WebDisplayUnits getChildUnits() {
		final String LOG_ENTRY = "getChildUnits";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}
		WebDisplayUnits units = null;
		try {
			// getFolderBean creates the bean if needed; either exception is logged and null is
			// returned, which callers treat as no contents.
			units = getFolderBean().getFolderObject().getChildUnits();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, LOG_ENTRY, e.getMessage(), e);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, LOG_ENTRY, e.getMessage(), e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY, units);
		}
		return units;

	}
	
	private boolean getExcludeShortcutSetting() {
		// Only the exact string "true" enables exclusion; a missing, empty, "TRUE" or "yes" value
		// gives false.
		String excludeShortcut = getAppContext().getBrowserSettings().getValue("exs");
		if (StringUtils.isNotEmpty(excludeShortcut)){
			return excludeShortcut.equals("true");
		} else {
			return false;
		}
	}

	public FolderBean getFolderBean() {
		final String LOG_ENTRY = "getFolderBean";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		// Created once. The name comes from getFolderBeanName, so for an explorer named "exp1" the
		// bean is added as child "exp1_fb".
		if (_fb == null) {
			_fb = (FolderBean) BeanFactory.getInstance().newBean("FolderBean");
			String beanName = getFolderBeanName();
			_fb.setName(beanName);
			addChild(beanName, _fb);

			// -- wrap the folder bean's default event handler
			AggregatedEventHandler eh = new AggregatedFolderEventHandler();
			// The bean's current handler must be read before the next line replaces it, so that
			// the aggregated handler delegates to the original one.
			eh.setDefaultHandler(_fb.getWebEventHandler());
			_fb.setWebEventHandler(eh);
			_fb.setIgnoreAccessDenialError(_ignoreAccessDenialError);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN", _fb);
		}
		return _fb;
	}

	protected String getFolderBeanName() {
		return getName() + "_fb"; //$NON-NLS-1$
	}

	protected void setupFolderBean() {
		final String LOG_ENTRY = "setupFolderBean";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		FolderBean fb = getFolderBean();
		// Configuration runs only while the bean has no session; once a session is set, later
		// calls keep the bean's restored state.
		if (fb != null && fb.getSessionInfo() == null) {
			if (getAppContext() != null) {
				if (getAppContext().getAppSessionManager() != null) {
					fb.setSessionInfo(getAppContext().getAppSessionManager().getActiveSession());
				}
				if (getAppContext().getRequestKeys() != null) {
					// Runs after the session is set, so the restored state applies to a bean that
					// already has a session.
					fb.restoreStateFromRequest(getAppContext().getRequestKeys());
				}
			}
			// combined XML function flags for the folder request
			fb.setFlags(268453447);
			// Copies the explorer's paging window into the bean.
			fb.setBlockCount(getBlockCount());
			fb.setBlockBegin(getBlockBegin());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN");
		}
	}

	/**
	 * Returns the link objects for this folder.
	 * 
	 * @return java.util.ArrayList an array list of WebFolder objects
	 */
	public ArrayList getLinks() {
		final String LOG_ENTRY = "getLinks";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}
		// Built once. Each folder link is resolved to a WebFolder, and links that resolve to null
		// are dropped.
		if (_links == null) {
			_links = new ArrayList();
			SimpleList list = getAppContext().getPageManager().getFolderLinkList()
					.getFolderLinks(this, getLinksContextID(), getProjectID());
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					FolderLink next = (FolderLink) list.item(i);
					WebFolder folderObject = getFolderFromFolderLink(next);
					if (folderObject != null) {
						// Check to see if it has an overriding name in the
						// settings to use.
						if (StringUtils.isNotEmpty(next.getDescId())) {
							folderObject.setDisplayName(getDescriptor(next.getDescId()));
						} else if (StringUtils.isNotEmpty(next.getDesc())) {
							folderObject.setDisplayName(next.getDesc());
						}
						_links.add(folderObject);
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY, _links);
		}
		return _links;
	}

	protected WebFolder getFolderFromFolderLink(FolderLink folderLink) {
		WebFolder folderObject = null;
		if (folderLink != null) {
			try {
				WebObjectSource source = getAppContext().getAppSessionManager().getActiveSession().getFactory()
						.getObjectSource();
				// For links with system folder id 7, a folder id from the "sharedReportsFolderID"
				// preference is tried first, fetched as type 8.
				if (folderLink.getSysFolderID() == 7) {
					// Determine if a configured id exists
					String id = getAppContext().getPreferences().getValue("sharedReportsFolderID");
					// The source flags are set to 2 before the lookup, even when no id is
					// configured.
					source.setFlags(2);
					if (StringUtils.isNotEmpty(id)) {
						try {
							folderObject = (WebFolder) source.getObject(id, 8, true);
						} catch (WebObjectsException wor) {
							// A failed lookup is logged, and the link's own folder is used instead
							// below.
							Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderFromFolderLink", wor.getMessage());
						}
					}
				}
				// Reached for every other system folder id, and whenever the preferred lookup gave
				// nothing.
				if (folderObject == null) {
					folderObject = (WebFolder) folderLink.getWebFolderObject(getAppContext());
				}
			} catch (IllegalArgumentException ilae) {

			}
		}
		return folderObject;
	}

	/**
	 * Returns the current display unit for this folder. If no search is
	 * defined, the current unit is the folder described in the folder bean.
	 * Otherwise it will represent the root of the search.
	 * 
	 * @return the current display unit
	 */
	public WebDisplayUnit getCurrentUnit() {
		final String LOG_ENTRY = "getCurrentUnit";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		// Resolved once and cached. A lookup failure leaves the field null, so the next call
		// retries.
		if (_currentUnit == null) {
			try {
				if (getFolderBean() != null) {
					// A defined search with a non-null root fetches that root as type 8; otherwise
					// the bean's folder object is used, if present.
					if (getFolderBean().isSearchDefined()
							&& getFolderBean().getSearchObject().getSearchRoot() != null) {
						try {
							_currentUnit = getAppContext().getAppSessionManager().getActiveSession().getFactory()
									.getObjectSource()
									.getObject(getFolderBean().getSearchObject().getSearchRoot(), 8,
											true);
						} catch (WebObjectsException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, LOG_ENTRY, e.getMessage(), e);
						}
					} else if (getFolderBean().getFolderObject() != null) {
						_currentUnit = getFolderBean().getFolderObject();
					}
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, LOG_ENTRY, e.getMessage(), e);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN", _currentUnit);
		}
		return _currentUnit;
	}

	public int getTotalObjectCount() {
		final String LOG_ENTRY = "getTotalObjectCount";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		int iTotalCount = 0;
		try {
			// A WebBeanException is logged and 0 is returned.
			iTotalCount = getFolderBean().getFolderObject().getChildCount();

		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, LOG_ENTRY, e.getMessage(), e);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN", String.valueOf(iTotalCount));
		}
		return iTotalCount;
	}

	/**
	 * @return int
	 */
	public int getContextID() {
		return _contextID;
	}

	public int getLinksContextID() {
		// Returns the same context as the root folder lookup unless a subclass overrides it.
		return getContextID();
	}

	/**
	 * @param contextID
	 *            int
	 */
	public void setContextID(int contextID) {
		this._contextID = contextID;
	}

	protected void doFlatState(FlatStateSerializer ser, int flags, FlatStateTokenizer tkn) {
		final String LOG_ENTRY = "doFlatState";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		// A non-null tokenizer means restoring. Both branches handle the superclass state first,
		// then context id, block begin, block count and the type restriction, in that order; a
		// change to one branch must be matched in the other.
		boolean restoring = (tkn != null);
		super.doFlatState(ser, flags, tkn);
		if (restoring) {
			setContextID(tkn.nextInt());
			setBlockBegin(tkn.nextInt());
			setBlockCount(tkn.nextInt());
			restoreTypeRestrictions(restoring, ser, tkn);
		} else {
			ser.addInt(getContextID());
			ser.addInt(getBlockBegin());
			ser.addInt(getBlockCount());
			restoreTypeRestrictions(restoring, ser, tkn);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN");
		}
	}

	/**
	 * Handles both directions despite its name: it reads the restriction string when restoring and
	 * writes it when saving.
	 */
	protected void restoreTypeRestrictions(boolean restoring, FlatStateSerializer ser, FlatStateTokenizer tkn) {
		final String LOG_ENTRY = "restoreTypeRestrictions";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		if (restoring) {
			setTypeRestriction(tkn.nextStr());
		} else {
			ser.addStr(getTypeRestriction());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN");
		}
	}

	public String getSearchName() {
		final String LOG_ENTRY = "getSearchName";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		// Stays empty when no search is defined.
		String sReturn = "";
		if (getFolderBean() != null && getFolderBean().isSearchDefined()) {
			sReturn = getFolderBean().getSearchObject().getDisplayName();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN", String.valueOf(sReturn));
		}
		return sReturn;
	}

	/**
	 * gets the number of objects in the source of this property set
	 * 
	 * @return value corresponding to the number of objects in the source
	 */
	public int getObjectCount() {
		final String LOG_ENTRY = "getObjectCount";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "ENTRY");
		}
		int nCount = 0;
		try {
			// A WebBeanException is logged and 0 is returned.
			nCount = getFolderBean().getFolderObject().size();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, LOG_ENTRY, e.getMessage(), e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, LOG_ENTRY, "RETURN", String.valueOf(nCount));
		}
		return nCount;
	}

	private void setFolderTypeRestrictions() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFolderTypeRestrictions");
		}

		// An empty restriction leaves the bean's type restrictions untouched.
		if (StringUtils.isNotEmpty(getTypeRestriction())) {
			SimpleList from = _fb.getTypeRestrictions();
			HashSet fromHash = new HashSet(getList(from));
			HashSet newTypes = new HashSet();
			SimpleList to = new SimpleListObj();
			// Tokens are split on commas and parsed as they are, so "3, 5" gives " 5", which fails
			// to parse and is logged and skipped.
			StringTokenizer st = new StringTokenizer(getTypeRestriction(), ",");
			Integer intVal = null;
			while (st.hasMoreTokens()) {
				String next = st.nextToken();
				try {
					intVal = new Integer(next);
					newTypes.add(intVal);
					to.add(intVal);
				} catch (NumberFormatException nfe) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "setFolderTypeRestrictions",
							"Invalid type specified for this add on: " + next + ": " + nfe.getMessage());
					// Continue to next token.
				}
			}
			// Compared as sets, so order and duplicates are ignored: "5,3,3" matches existing
			// restrictions [3, 5], and nothing changes. A real change replaces the list in token
			// order and sends paging back to block 1.
			if (!fromHash.equals(newTypes)) {
				from.clear();
				from.addAll(to);
				_fb.setBlockBegin(1);
				_fb.setBlockBeginReset(true);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFolderTypeRestrictions");
		}
	}

	/**
	 * Copies the elements into a List so a HashSet can be built from them; duplicates collapse in
	 * that set.
	 */
	private List getList(SimpleList list) {
		Enumeration en = list.elements();
		List result = new ArrayList();
		while (en.hasMoreElements()) {
			Object next = en.nextElement();
			result.add(next);
		}
		return result;
	}

	/**
	 * Without a search, points the folder bean at its folder (or the root
	 * folder when none is set or a reset was requested). With a search, adds
	 * the 0x100 flag to the search flags.
	 */
	private void setupSearch() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setupSearch");
		}
		if (!_fb.isSearchDefined()) {
			try {
				String folderID = _fb.getObjectID();
				// The stored folder id is kept unless it is empty or a reset was requested; in
				// those cases the root folder id is used, which may be null.
				if (StringUtils.isEmpty(folderID) || _resetFolder) {
					folderID = getRootFolderID();
				}
				_fb.setObjectID(folderID);
			} catch (WebBeanException wbe) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "setupSearch", wbe.getMessage(), wbe);
			}
		} else {
			WebSearch search = _fb.getSearchObject();
			// Adds the flag with a bitwise OR, so repeated calls leave the flags unchanged after
			// the first.
			search.setSearchFlags(search.getSearchFlags() | 0x100);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setupSearch");
		}
	}

	public void resetFolderBean() {
		// Only the current unit and the reset flag change; the cached ancestors, contents and
		// links stay as they are.
		_currentUnit = null;
		_resetFolder = true;
	}

	public String getConfiguredRootFolderID() throws WebObjectsException {
		String id = null;
		if (getAppContext() == null) {
			System.out.println("getAppContext is null");
		} else if (getAppContext().getPageManager() == null) {
			System.out.println("getPageManager is null");
		} else if (getAppContext().getPageManager().getFolderLinkList() == null) {
			System.out.println("getFolderLinkList is null");
		}
		// Looks up the root folder link for this context and project. The link's explicit id wins
		// over its preferred system folder id, and null is returned when there is no link.
		FolderLink link = getAppContext().getPageManager().getFolderLinkList()
				.getRootFolder(_contextID, getProjectID());
		if (link != null) {
			if (StringUtils.isNotEmpty(link.getId())) {
				id = link.getId();
			} else {
				id = link.getPreferredSysFolderID(getAppContext());
			}
		}
		return id;
	}

	/**
	 * Returns the default folder for the component. Default folders can be a
	 * system folder or a user defined location.
	 * 
	 * @return String id
	 */
	public String getRootFolderID() {
		final String LOG_ENTRY = "getRootFolderID";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, LOG_ENTRY);
		}
		String id = null;

		try {
			// Falls back to the system folder in _rootSysFolder when nothing is configured; a
			// WebObjectsException is logged, and whatever id was already set is returned.
			id = getConfiguredRootFolderID();
			if (StringUtils.isEmpty(id)) {
				id = getFolderBean().getSessionInfo().getFactory().getObjectSource().getFolderID(_rootSysFolder);
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, LOG_ENTRY, woe.getMessage(), woe);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, LOG_ENTRY);
		}
		return id;
	}

	protected String getProjectID() {
		// Stays empty when there is no app context or the session lookup throws.
		String id = "";
		AppContext ctx = getAppContext();
		if (ctx != null) {
			WebIServerSession session = ctx.getAppSessionManager().getActiveSession();
			try {
				id = session.getProjectID();
			} catch (IllegalArgumentException iae) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", iae.getMessage(), iae);
			} catch (WebObjectsException woe) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", woe.getMessage(), woe);
			}
		}
		return id;
	}

	public boolean getRenderRoot() {
		return _renderRoot;
	}

	public void setRenderRoot(boolean renderRoot) {
		_renderRoot = renderRoot;
	}

	protected WebEventHandler newDefaultEventHandler() {
		// This is the explorer's own handler, separate from the aggregated handler that
		// getFolderBean installs on the folder bean.
		return new FolderObjectExplorerEventHandler();
	}

	public void setIgnoreAccessDenialError(boolean ignoreAccessDenialError) {
		_ignoreAccessDenialError = ignoreAccessDenialError;
	}
}
