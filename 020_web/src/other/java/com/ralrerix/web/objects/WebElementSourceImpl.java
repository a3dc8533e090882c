/*
 * Fetches the elements of an attribute from one of three server sources and caches the result
 * twice, as raw XML and as a parsed WebElements. The type field picks the source. Type 2 calls the
 * report server with a message ID. Type 3 calls the document server with message, dataset, control
 * and template keys. Any other value calls the element server, which also takes the browse path,
 * attribute forms, resolution XML and data sources. getElements parses what getElementsXML
 * returns, and getElementsXML builds filter XML from the custom-group filter, an optional search
 * pattern and the browse path. Setters clear both caches, while edits to the filter expression or
 * to the search properties are caught at read time through their modified flags.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.DeltaProperties;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLElementServer;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

class WebElementSourceImpl implements WebElementSource {
	private WebFilterCustomGroupImpl filter = null;
	private int blockBegin = 1;
	/**
	 * The block starts at 1 and blockCount is -1 unless set; both go unchanged into every server
	 * call.
	 */
	private int blockCount = -1;
	private int flags = 0;
	private int attOpts = 0;
	private int level = 1;
	private String attributeFormsXML = "";
	private String browsePathXML = "";
	private String resolutionXML = "";
	private WebObjectsFactory factory = null;
	private String messageID = null;
	private String datasetID;
	private String controlKey;
	private WebObjectInfo objectSource = null;
	/**
	 * Source kind: 1 by default, 2 for a working set and 3 for a dataset of a document. Only
	 * changeType and the message-ID constructor change it.
	 */
	private int type = 1;
	/**
	 * When true, setObject rejects any new source object; only setObjectLocked changes it.
	 */
	private boolean objectLocked = false;
	/**
	 * Within this class only setBlockBegin sets this, and isStale and internalIsStale report it.
	 */
	private boolean isDirty;
	private String dataSources = null;

	/**
	 * Derived from dataSources by WebUtils.isSubSet. When true, getElementsXML sends the filter as
	 * filter XML instead of replacing the browse path with one built from the filter.
	 */
	private boolean isSubset = false;

	/**
	 * Parsed form of elementsXMLCache. Both caches are cleared together and refilled by
	 * getElements and getElementsXML.
	 */
	private WebElements elementsCache;

	private String elementsXMLCache;

	private WebBrowsePathImpl browsePath = null;
	private String templateKey;
	private WebAttributeForm[] searchForms;

	/**
	 * Holds the search pattern and match-case values. Its modified state is one of the two
	 * triggers that make cached elements stale, so the search setters need not clear the caches
	 * themselves.
	 */
	private DeltaProperties properties = new DeltaProperties();

	// Properties for Delta Properties

	private static final String PROP_SEARCH_PATTERN = "sp";
	private static final String PROP_SEARCH_MATCH_CASE = "smc";

	WebElementSourceImpl(WebObjectsFactory factory) {
		this.factory = factory;
		clearElementsCache();
	}

	/**
	 * Clears so that the elements will be recalculated.
	 */
	private void clearElementsCache() {
		elementsCache = null;
		elementsXMLCache = null;
	}

	/**
	 * Starts as a working-set source. Unlike changeType, it does not check that messageID is
	 * non-empty.
	 */
	WebElementSourceImpl(WebObjectsFactory factory, String messageID) {
		this(factory);
		type = 2;
		this.messageID = messageID;
		objectLocked = false;
	}

	/* Accessor Methods */

	public WebObjectInfo getObject() {
		return objectSource;
	}

	/**
	 * Checks run in order: null, then object type 12 (attribute), then the lock. Only when all
	 * pass is the object stored and the caches cleared.
	 */
	public void setObject(WebObjectInfo object)
			throws IllegalArgumentException, UnsupportedOperationException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setObject", "ENTRY", object);
		try {
			if (object == null) {
				IllegalArgumentException e = new IllegalArgumentException(
						"Cannot set the target of the element source object to null.");
				Log.logger.logp(
						Level.SEVERE,
						"com.ralrerix.web.objects.WebElementSourceImpl",
						"setObject", "EXCEPTION", e);
				throw e;
			}
			// only attributes are accepted
			if (object.getType() != 12) {
				IllegalArgumentException e = new IllegalArgumentException(
						"The object passed to setObject is not an attribute");
				Log.logger.logp(
						Level.SEVERE,
						"com.ralrerix.web.objects.WebElementSourceImpl",
						"setObject", "EXCEPTION", e);
				throw e;
			}
			if (objectLocked) {
				UnsupportedOperationException e = new UnsupportedOperationException(
						"Cannot change source object on a locked element source.");
				Log.logger.logp(
						Level.SEVERE,
						"com.ralrerix.web.objects.WebElementSourceImpl",
						"setObject", "EXCEPTION", e);
				throw e;
			}
			objectSource = object;
			clearElementsCache();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(
						Level.FINE,
						"com.ralrerix.web.objects.WebElementSourceImpl",
						"setObject", "RETURN");
		}
	}

	/**
	 * Created lazily with a fresh GUID, so callers of this method always get a filter they can
	 * edit. getFilterImpl returns the field as it is, possibly null.
	 */
	public WebFilter getFilter() {
		if (filter == null) {
			filter = new WebFilterCustomGroupImpl(factory,
					GUID_Generator.getGUID());
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getFilter", "Property value", filter);
		return filter;
	}

	WebFilterCustomGroupImpl getFilterImpl() {
		return filter;
	}

	void setFilter(WebFilterCustomGroupImpl filter) {
		this.filter = filter;
	}

	/**
	 * The cached object is reused only while neither the filter expression nor the search
	 * properties report changes. Otherwise both caches are dropped, and getElementsXML fetches
	 * anew and clears those modified flags.
	 */
	public WebElements getElements() throws WebObjectsException {
		WebElementsImpl elementsImpl = null;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger
						.entering(
								"com.ralrerix.web.objects.WebElementSourceImpl",
								"getElements");
			if (elementsCache != null) {

				// the cached object itself is returned, not a copy

				if (!needToClearElementsCache()) {
					return elementsCache;
				} else
					clearElementsCache();
			}

			elementsImpl = new WebElementsImpl(factory);

			// getElementsXML finds its own cache empty here, since a stale cache was cleared above
			// or this cache was never filled, so it queries the server.
			elementsImpl.loadFromXML(getElementsXML());

			elementsCache = elementsImpl;
			return elementsImpl;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger
						.exiting("com.ralrerix.web.objects.WebElementSourceImpl",
								"getElements", elementsImpl);
		}
	}

	/**
	 * This method provides a mechanism for checking whether the cache should be
	 * cleared. It is separate because the comparison need to be done in one
	 * location during the getElements and getElementsXML method calls.
	 */
	private boolean needToClearElementsCache() {
		// A null filter counts as unmodified, so only the delta properties decide in that case.
		return ((filter != null && filter.getExpression().isModified()) || properties
				.isModified());
	}

	/**
	 * This method provides a mechanism for telling the cache objects that we
	 * have responded to the modifications and they should no longer be marked
	 * dirty.
	 * <p>
	 * 
	 * NOTE: This needs to be done in the getElementsXML method and not in the
	 * getFilterXML because the getFilterXML method modifies the filter to
	 * remove the empty node.
	 */
	private void markNotModified() {
		if (filter != null && filter.getExpression().isModified()) {
			filter.getExpression().setModified(false);
		}

		// Records the current search properties as the baseline, so the next isModified check
		// reports only later changes.
		properties.persistModifications();
	}

	// Builds a browse path of single elements out of an AND filter whose
	// children are each a contains() on exactly one element.
	private boolean generateBrowsePath(StringWrapper b, String prevBP) {
		StringBuilder sb = new StringBuilder();
		boolean hasFilter = false;

		// Check if prev browse path is empty - if not, it wins
		if (filter != null && StringUtils.isEmpty(prevBP)) {
			// Check if filter is valid - top level is an AND model
			WebNode curNode = filter.getExpression().getRootNode();
			// Accepts only a root of node type 4, expression type 14 and function 19, the AND
			// model; any other root leaves hasFilter false.
			if (curNode != null
					&& curNode.getNodeType() == 4
					&& curNode.getExpressionType() == 14
					&& (((WebOperatorNode) curNode).getFunction() == 19)) {
				// Skip nested AND nodes that have a single child
				WebNode tempNode = curNode;
				// Walks down chains of one-child AND nodes so that, for example, AND(AND(c1, c2))
				// is read as AND(c1, c2). The walk stops at the first single child that is not an
				// AND.
				while (curNode.getChildCount() == 1) {
					tempNode = curNode.getFirstChild();
					if (!(tempNode.getNodeType() == 4
							&& tempNode.getExpressionType() == 14 && (((WebOperatorNode) tempNode)
							.getFunction() == 19))) {
						break;
					} else
						curNode = tempNode;
				}

				// Check if filter is made up of browse paths
				// ie. SelectorNode(contains(@Year,9999)) or
				// SelectorNode(contains(@Year,2005)),
				// SelectorNode(contains(@Year,2006))

				WebNode tmpNode;
				WebNode valueNode;
				String elementID;

				hasFilter = true;
				sb.append("<es>");
				// Each child must be a contains (function 22) of expression type 5 with exactly
				// two operands, one of them an elements node holding exactly one element. A single
				// failing child rejects the whole filter. For example, AND(contains(@Year,{2005}),
				// contains(@Year,{2006})) gives <es><e ei="id1"/><e ei="id2"/></es>.
				for (int ii = 0; ii < curNode.getChildCount(); ii++) {
					tmpNode = curNode.getChild(ii);
					if (!(tmpNode.getNodeType() == 4
							&& tmpNode.getExpressionType() == 5 && tmpNode
							.getChildCount() == 2)) {
						hasFilter = false;
						break;
					}

					if (((WebOperatorNode) tmpNode).getFunction() == 22) {
						// OK, get elementID
						if ((valueNode = tmpNode.getChild(0)).getNodeType() == 2) {
							WebElements el = ((WebElementsObjectNode) valueNode)
									.getElements();
							// A child that lists several elements, or none, cannot be one step of
							// a browse path.
							if (el.size() > 1) {
								hasFilter = false;
								break;
							}

							if (el.size() == 1) {
								WebElement e = el.get(0);
								elementID = e.getElementID();
								sb.append("<e ei=\"")
										.append(cleanElementID(elementID))
										.append("\"/>");
							} else {
								hasFilter = false;
								break;
							}
						} else if ((valueNode = tmpNode.getChild(1))
								.getNodeType() == 2) {
							WebElements el = (WebElements) ((WebElementsObjectNode) valueNode)
									.getElements();
							if (el.size() > 1) {
								hasFilter = false;
								break;
							}

							if (el.size() == 1) {
								WebElement e = el.get(0);
								elementID = e.getElementID();
								sb.append("<e ei=\"")
										.append(cleanElementID(elementID))
										.append("\"/>");
							} else {
								hasFilter = false;
								break;
							}
						} else {
							// If we have a contains with 2 non AttrElement
							// children, we won't try to resolve a browse path
							hasFilter = false;
							break;
						}
					} else {
						hasFilter = false;
						break;
					}
				}
			}
		}

		if (hasFilter) {
			// An AND with no children leaves only "<es>" (length 4), so the result is an empty
			// path, and the method still returns true.
			if (sb.length() <= ("<es>").length()) {
				b.setString("");
			} else {
				sb.append("</es>");
				b.setString(sb.toString());
			}
			return true;

		}

		return false;
	}

	/**
	 * Escapes the characters that would break a double-quoted XML attribute value. A null ID gives
	 * an empty string. For example, a"b&c becomes a&quot;b&amp;c.
	 */
	private String cleanElementID(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int ii = 0; ii < s.length(); ii++) {
			char currChar = s.charAt(ii);
			if (currChar == '\"') {
				sb.append("&quot;");
			} else if (currChar == '&') {
				sb.append("&amp;");
			} else if (currChar == '<') {
				sb.append("&lt;");
			} else
				sb.append(currChar);

		}
		return sb.toString();
	}

	public String getElementsXML() throws WebObjectsException {
		String elementsXML = null;
		WebObjectInfo obj = getObject();
		WebExpressionImpl filterClone = null;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger
						.entering(
								"com.ralrerix.web.objects.WebElementSourceImpl",
								"getElementsXML");

			// Same staleness rule as getElements, so the XML and parsed caches go stale together.
			if (elementsXMLCache != null) {
				if (!needToClearElementsCache()) {
					return elementsXMLCache;
				} else
					clearElementsCache();
			}

			// Without a source object no server call can be built, so this fails with a localized
			// message.
			if (obj == null) {
				String incompletePHrase = ErrorMsgLib.getAndFormatString(factory
						.getIServerSession().getDisplayLocale(), -2147481532);
				String[] params = { incompletePHrase };

				String message = ErrorMsgLib.getAndFormatString(factory
						.getIServerSession().getDisplayLocale(), -2147205084,
						params);
				WebObjectsException e = new WebObjectsException(message,
						-2147205084); // no valid object info

				Log.logger.logp(Level.SEVERE,
						"com.ralrerix.web.objects.WebElementSourceImpl",
						"getElementsXML", "EXCEPTION", e);
				throw e;
			}
			if (obj instanceof WebAttribute) {
				WebAttribute lockedAtt = (WebAttribute) obj;

				// The search pattern is applied to a clone. The clone is put into the filter and
				// gets the search conditions, while filterClone holds the original until the
				// server call is done. If filter was null, getFilter creates it here and no swap
				// happens, so the search conditions stay in that new filter.
				if (StringUtils.isNotEmpty(getSearchPattern())) {
					// Clone filter so we don't change things, reset the
					// expression with a clone; filterClone keeps the original
					if (filter != null && filter.expression != null) {
						filterClone = filter.expression.createClone();
						WebExpressionImpl tmp = filter.expression;
						filter.expression = filterClone;
						filterClone = tmp;
					}
					try {
						WebExpression expr = (WebExpression) getFilter()
								.getExpression();
						WebOperatorNode root = (WebOperatorNode) expr
								.getExpressionHelper().getNewRootNode();

						WebAttributeForms searchFormsToUse = null;

						// Only requested forms that the attribute actually has are kept. With no
						// requested forms, null is passed and the builder chooses its own forms.
						if (searchForms != null && searchForms.length > 0) {
							// lets check if they exist on the att else
							if (!lockedAtt.isPopulated()
									|| lockedAtt.getForms() == null) {
								// The attribute is populated first so that getForms has content to
								// match against.
								lockedAtt.populate();
							}

							WebAttributeForms attForms = lockedAtt.getForms();

							searchFormsToUse = new WebAttributeFormsImpl(
									factory);
							// to allow the items to be added.
							((WebAttributeFormsImpl) searchFormsToUse).readOnly = false;
							for (int i = 0; i < searchForms.length; i++) {
								int index = attForms.indexOf(searchForms[i]);
								if (index > -1)
									searchFormsToUse.add(attForms.get(index));
							}
						}

						WebElementSearchFilterBuilder
								.addElementSearchPatternFilter(
										root,
										expr,
										lockedAtt,
										(WebAttributeFormsImpl) searchFormsToUse,
										getSearchPattern(),
										getSearchMatchCase(), factory
												.getIServerSession()
												.getLocale());

					} catch (WebElementSearchFilterBuilder.ParserException e) {
						throw new WebObjectsException(e);
					}
				}

				// The lock check runs only without a control key. Any error while reading the lock
				// type counts as no lock.
				if (StringUtils.isEmpty(controlKey)) {
					boolean hasTempTableLock = false;
					try {
						hasTempTableLock = lockedAtt.getDimensionAttribute()
								.getLockType() == 2;
					} catch (Exception e) {
						hasTempTableLock = false;
					}

					if (hasTempTableLock) {
						String message = ErrorMsgLib.getAndFormatString(factory
								.getIServerSession().getDisplayLocale(),
								-2147205058);

						WebObjectsException e = new WebObjectsException(
								message, -2147205058);

						Log.logger
								.logp(
										Level.SEVERE,
										"com.ralrerix.web.objects.WebElementSourceImpl",
										"getElementsXML", "EXCEPTION", e);
						throw e;
					}
				}
			}

			String filterXML = "";
			String bp = getBrowsePathXML();
			// With no browse path XML, the filter (or an empty one if the filter is missing or
			// empty) is serialized with the browsePath object merged into it.
			if (StringUtils.isEmpty(bp)) {
				if (filter != null && !filter.isEmpty()) {
					filterXML = getFilterXML(filter, browsePath);
				} else {
					filterXML = getFilterXML(
							new WebFilterCustomGroupImpl(getFactory()),
							browsePath);
				}
			} else {
				// With a browse path and a non-empty filter, a type 1 source that is not a subset
				// may swap the path for one built from the filter and send no filter XML.
				// Otherwise the filter goes as filter XML without the browse path merged in. An
				// empty filter leaves filterXML empty and bp as it is.
				if (filter != null && !filter.isEmpty()) {
					StringWrapper swBP = new StringWrapper();
					String curBP = getBrowsePathXML();
					boolean generateNewBP = generateBrowsePath(swBP, curBP);
					if (generateNewBP && type == 1 && !isSubset) {
						bp = swBP.getString();
					} else {
						filterXML = getFilterXML(filter, null);
					}
				}
			}
			// bp, attributeFormsXML, resolutionXML and dataSources reach only the element server
			// call below. The report and document calls do not take them.
			if (type == 2) {

				elementsXML = WebUtils.getReportServer()
						.GetReportElements(
								factory.getIServerSession().getSessionID(),
								messageID, obj.getID(), obj.getType(),
								filterXML, blockBegin, blockCount, getFlags());
			} else if (type == 3) {
				elementsXML = WebUtils.getDocumentServer()
						.GetDocumentDatasetElements(
								factory.getIServerSession().getSessionID(),
								messageID, datasetID, obj.getID(),
								obj.getType(), filterXML,
								flags, blockBegin, blockCount, controlKey,
								templateKey);
			} else {
				IDSSXMLElementServer es = WebUtils.getElementServer();

				// the element server only accepts attributes
				if (obj.getType() != 12) {
					String invtypeIserverPhrase = ErrorMsgLib.getAndFormatString(factory
							.getIServerSession().getDisplayLocale(), -2147481531);

					String[] params1 = { invtypeIserverPhrase, String.valueOf(obj.getType()) };

					String message = ErrorMsgLib.getAndFormatString(factory
							.getIServerSession().getDisplayLocale(),
							-2147205074, params1);
					WebObjectsException e = new WebObjectsException(message,
							-2147205074);

					Log.logger.logp(Level.SEVERE,
							"com.ralrerix.web.objects.WebElementSourceImpl",
							"getElementsXML", "EXCEPTION", e);
					throw e;
				}

				elementsXML = es.GetElementsEx(factory.getIServerSession()
						.getSessionID(), obj.getID(), attributeFormsXML,
						bp, filterXML, resolutionXML, flags,
						blockBegin, blockCount, dataSources);
			}
			// cache
			elementsXMLCache = elementsXML;

			if (filterClone != null) {
				// Puts the original expression back, so the search conditions live only in the
				// clone sent to the server.
				filter.expression = filterClone;
			}

			markNotModified();

			return elementsXML;

		} catch (MSTRWebAPIException e) {
			// API errors from the server calls are rethrown as WebObjectsException.
			throw new WebObjectsException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(
						"com.ralrerix.web.objects.WebElementSourceImpl",
						"getElementsXML", elementsXML);
		}

	}

	private static String getFilterXML(WebFilterCustomGroupImpl current,
			WebBrowsePath bp) {
		WebExpressionImpl exp = (WebExpressionImpl) current.getExpression();

		// Removing empty nodes is switched on only while serializing, and it changes the
		// expression itself, which is why markNotModified runs in getElementsXML.
		exp.setRemoveEmpty(true);

		WebXMLBuilder xmlBuilder = new WebXMLBuilder();
		if (bp != null) {
			((WebBrowsePathImpl) bp).addToFilter(exp);
		}
		exp.buildXML(xmlBuilder, false);
		String filterXML = xmlBuilder.getBuffer().toString();
		exp.setRemoveEmpty(false);
		return filterXML;
	}

	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger
					.logp(Level.FINE,
							"com.ralrerix.web.objects.WebElementSourceImpl",
							"getBlockBegin", "Property value",
							String.valueOf(blockBegin));
		return blockBegin;
	}

	public void setBlockBegin(int blockBegin) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setBlockBegin", "Property value",
					String.valueOf(blockBegin));
		this.blockBegin = blockBegin;
		// The only setter that marks the source dirty as well as clearing the caches.
		isDirty = true;
		clearElementsCache();
	}

	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getBlockCount", "Property value",
					String.valueOf(blockCount));
		return blockCount;
	}

	public void setBlockCount(int blockCount) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setBlockCount", "Property value",
					String.valueOf(blockCount));
		this.blockCount = blockCount;
		clearElementsCache();
	}

	public int getFlags() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getFlags", "Property value", String.valueOf(flags));
		return flags;
	}

	public void setFlags(int flags) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setFlags", "Property value", String.valueOf(flags));
		this.flags = flags;
		clearElementsCache();
	}

	public int getLevel() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getLevel", "Property value", String.valueOf(level));
		return level;
	}

	public void setLevel(int level) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setLevel", "Property value", String.valueOf(level));
		this.level = level;
		clearElementsCache();
	}

	public String getAttributeFormsXML() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getAttributeFormsXML", "Property value", attributeFormsXML);
		return attributeFormsXML;
	}

	public void setAttributeFormsXML(String formsXML) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setAttributeFormsXML", "Property value", formsXML);
		attributeFormsXML = formsXML;
		clearElementsCache();
	}

	public String getBrowsePathXML() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getBrowsePathXML", "Property value", browsePathXML);
		// When a browsePath object exists, its XML replaces the stored string, so the object is
		// the source of truth.
		if (browsePath != null) {
			browsePathXML = browsePath.getBrowsePathXML();
		}
		return browsePathXML;
	}

	public void setBrowsePathXML(String browsePathXML) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setBrowsePathXML", "Property value", browsePathXML);
		this.browsePathXML = browsePathXML;
		// getBrowsePath creates the object if needed, so the string is always loaded into a
		// browsePath object that later reads come from.
		WebBrowsePathImpl currentBrowsePath = (WebBrowsePathImpl) getBrowsePath();
		currentBrowsePath.restoreState(this.browsePathXML);
		clearElementsCache();
	}

	public String getResolutionXML() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getResolutionXML", "Property value", resolutionXML);
		return resolutionXML;
	}

	public void setResolutionXML(String resXML) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"setResolutionXML", "Property value", resXML);
		resolutionXML = resXML;
		clearElementsCache();
	}

	public int getType() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getType", "Property value", String.valueOf(type));
		return type;
	}

	public String getMessageID() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.WebElementSourceImpl",
					"getMessageID", "Property value", messageID);
		return messageID;
	}

	/**
	 * The overloads fill missing arguments with empty strings. Because type 2 and 3 need a
	 * non-empty message ID, changeType(2) and changeType(3) always throw.
	 */
	public void changeType(int type) throws IllegalArgumentException {
		changeType(type, "");
	}

	public void changeType(int type, String messageID)
			throws IllegalArgumentException {
		changeType(type, messageID, "");
	}

	public void changeType(int type, String messageID, String dataSetID)
			throws IllegalArgumentException {
		changeType(type, messageID, dataSetID, "");
	}

	public void changeType(int type, String messageID, String dataSetID,
			String controlKey) throws IllegalArgumentException {
		changeType(type, messageID, dataSetID, controlKey, "");
	}

	public void changeType(int type, String messageID, String dataSetID,
			String controlKey, String templateKey)
			throws IllegalArgumentException {
		try {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(
						"com.ralrerix.web.objects.WebElementSourceImpl",
						"changeType", new Object[] { String.valueOf(type),
								messageID });
			// The caches are cleared before validation, so even a rejected call drops them.
			clearElementsCache();

			// For example, changeType(3, "m", "") passes: the dataset ID is checked only for null,
			// while the message ID must be non-empty.
			if (type == 2) {
				if (messageID == null || messageID.length() == 0) {
					IllegalArgumentException e = new IllegalArgumentException(
							"Cannot set an element source type of working set"
									+ " without supplying a message ID.");
					Log.logger
							.logp(
									Level.SEVERE,
									"com.ralrerix.web.objects.WebElementSourceImpl",
									"changeType", "EXCEPTION", e);
					throw e;
				}
				this.messageID = messageID;
				datasetID = null;
				this.controlKey = null;
			} else if (type == 1) {
				this.messageID = null;
				datasetID = null;
				this.controlKey = null;
			} else if (type == 3) {
				if (messageID == null || messageID.length() == 0
						|| dataSetID == null) {
					IllegalArgumentException e = new IllegalArgumentException(
							"Cannot set an element source type of RW dataset"
									+ " without supplying a message ID and dataset ID.");
					Log.logger
							.logp(
									Level.SEVERE,
									"com.ralrerix.web.objects.WebElementSourceImpl",
									"changeType", "EXCEPTION", e);
					throw e;
				}
				this.messageID = messageID;
				datasetID = dataSetID;
				this.controlKey = controlKey;
				this.templateKey = templateKey;
			} else {
				IllegalArgumentException e = new IllegalArgumentException(
						"Invalid element source type : " + type);
				Log.logger
						.logp(
								Level.SEVERE,
								"com.ralrerix.web.objects.WebElementSourceImpl",
								"changeType", "EXCEPTION", e);
				throw e;
			}
			this.type = type;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger
						.exiting("com.ralrerix.web.objects.WebElementSourceImpl",
								"changeType");
		}

	}

	// Intentional package access
	void setObjectLocked(boolean isLocked) {
		objectLocked = isLocked;
	}

	// Intentional package access
	boolean isStale() {
		// Also stale when the filter's web state is dirty; internalIsStale ignores the filter.
		return isDirty
				|| (filter != null && (filter.isWebStateDirty() == true));
	}

	// Intentional package access
	// solution for internal mark clean
	boolean internalIsStale() {
		return isDirty;
	}

	public void setDataSources(String dataSources) {
		// null == no datasources, empty string == no datasources
		this.dataSources = dataSources;
		// Get isSubset
		if (StringUtils.isNotEmpty(this.dataSources)) {
			isSubset = WebUtils.isSubSet(this.dataSources);
		}
		clearElementsCache();
	}

	/**
	 * Created lazily, so callers always get a browse path object.
	 */
	public WebBrowsePath getBrowsePath() {
		if (browsePath == null) {
			browsePath = new WebBrowsePathImpl(getFactory());
		}
		return browsePath;
	}

	public void setBrowsePath(WebBrowsePath browsePath) {
		this.browsePath = (WebBrowsePathImpl) browsePath;
		clearElementsCache();
	}

	/**
	 * Creates a WebBrowsePath object for the given dimension.
	 * 
	 * @return <code>WebBrowsePath</code> the WebBrowsePath object.
	 * @param dimension
	 *            <code>WebDimension</code> the dimension for which to create
	 *            the object.
	 */
	public WebBrowsePath createBrowsePath(WebDimension dimension) {
		// The new path is returned without being stored; setBrowsePath attaches it to this source.
		WebBrowsePathImpl impl = new WebBrowsePathImpl(getFactory());
		impl.setDimension(dimension);
		return impl;
	}

	WebObjectsFactory getFactory() {
		return factory;
	}

	public String getSearchPattern() {
		return properties.get(PROP_SEARCH_PATTERN);
	}

	public void setSearchPattern(String pattern) {
		// Does not clear the caches. The change is seen through properties.isModified() on the
		// next read.
		properties.set(PROP_SEARCH_PATTERN, pattern);
	}

	public boolean getSearchMatchCase() {
		return properties.getBoolean(PROP_SEARCH_MATCH_CASE);
	}

	public void setSearchMatchCase(boolean matchCase) {
		properties.set(PROP_SEARCH_MATCH_CASE, matchCase);
	}

	public void setSearchForms(WebAttributeForm[] forms) {
		// The array is kept as given. Its forms are matched against the attribute only when a
		// search pattern is set.
		searchForms = forms;
		clearElementsCache();
	}

	public WebAttributeForm[] getSearchForms() {
		return searchForms;
	}

}
