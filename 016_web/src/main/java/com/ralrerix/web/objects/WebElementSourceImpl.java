package com.ralrerix.web.objects;

import com.ralrerix.utils.DeltaProperties;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.IDSSXMLElementServer;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/* package */class WebElementSourceImpl implements WebElementSource {
    private WebFilterCustomGroupImpl filter = null;

    private int blockBegin = 1;

    private int blockCount = -1;

    private int flags = 0;

    private boolean useBrowseForm = false;

    private boolean useClientForms;

    private int attOpts = 0;

    private int level = 1;

    private String attributeFormsXML = "";

    private String browsePathXML = "";

    private String resolutionXML = "";

    private WebObjectsFactory factory;

    private String messageID = null;

    private String datasetID = null;

    private String controlKey = null;

    private WebObjectInfo objectSource = null;

    // 1 = DSS report, 2 = working set, 3 = RW dataset
    private int type = 1;

    private boolean objectLocked = false;

    private boolean isDirty = false;

    private String dataSources = null;

    private boolean isSubset = false;

    private WebElements elementsCache;

    private String elementsXMLCache;

    private WebBrowsePathImpl browsePath = null;

    private WebAttributeForm[] searchForms;

    private String rawInput = null;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementSourceImpl";

    private String templateKey;

    private Map<String, List<String>> webElementsMap;

    private Map<String, WebExpression> webExpressionsMap;

    private DeltaProperties properties = new DeltaProperties();

    private static final String PROP_SEARCH_PATTERN = "sp";

    private static final String PROP_SEARCH_MATCH_CASE = "smc";

    /**
     * @param factory
     */
    /* package */WebElementSourceImpl(WebObjectsFactory factory) {
        this.factory = factory;
        clearElementsCache();
    }

    private void clearElementsCache() {
        this.elementsCache = null;
        this.elementsXMLCache = null;
    }

    /**
     * Creates a working set element source.
     * 
     * @param factory
     * @param messageID
     */
    /* package */WebElementSourceImpl(WebObjectsFactory factory, String messageID) {
        // A working set source starts with type 2 and the given message ID. Unlike changeType, it
        // does not check that the ID is non-empty.
        this(factory);
        type = 2;
        this.messageID = messageID;
        objectLocked = false;
    }

    /**
     * Gets the WebObjectInfo object which contains the attribute elements.
     * 
     * @return The WebObjectInfo object.
     */
    public WebObjectInfo getObject() {
        return objectSource;
    }

    /**
     * Sets the WebObjectInfo object which contains the attribute elements.
     * 
     * @param objectSource
     *            The newly supplied WebObjectInfo object.
     * @exception IllegalArgumentException
     *                Raised if the input argument is null.
     * @exception UnsupportedOperationException
     *                Raised if this object is locked.
     */
    public void setObject(WebObjectInfo objectSource) throws IllegalArgumentException, UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setObject", "ENTRY", objectSource);
        }
        try {
            // Null is checked before the lock, so a null argument is rejected even on a locked
            // source.
            if (objectSource == null) {
                IllegalArgumentException e = new IllegalArgumentException(
                        "Cannot set the target of the element source object to null.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setObject", "EXCEPTION", e);
                throw e;
            }
            if (objectLocked) {
                UnsupportedOperationException e = new UnsupportedOperationException(
                        "Cannot change source object on a locked element source.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setObject", "EXCEPTION", e);
                throw e;
            }
            this.objectSource = objectSource;
            // Changing the source object makes any cached elements invalid.
            clearElementsCache();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setObject", "RETURN");
            }
        }
    }

    /**
     * Gets the filtering criteria. An empty filter is created on first use.<br>
     * <br>
     * This method never returns null.
     * 
     * @return The filtering criteria (always not null).
     */
    public WebFilter getFilter() {
        // A new empty filter is created lazily with a fresh GUID, so every call after the first
        // returns the same instance.
        if (filter == null) {
            filter = new WebFilterCustomGroupImpl(factory, GUID_Generator.getGUID());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "Property value", filter);
        }

        return filter;
    }

    /**
     * @return WebFilterCustomGroupImpl
     */
    /* package */WebFilterCustomGroupImpl getFilterImpl() {
        // Unlike getFilter, this returns null until a filter has been created or set.
        return filter;
    }

    /**
     * @param src
     */
    /* package */
    void setFilter(WebFilterCustomGroupImpl src) {
        this.filter = src;
    }

    /**
     * Sets the filter object. If this is not a WebFilterCustomGroup object, an
     * exception is raised.
     * 
     * @param filter
     *            The filtering criteria.
     * @exception com.ralrerix.web.objects.WebObjectsException
     */
    public void setFilter(WebFilter filter) throws WebObjectsException {
        // Only the custom-group implementation is accepted, because this class reads and swaps its
        // expression field directly.
        if (filter instanceof WebFilterCustomGroupImpl) {
            setFilter((WebFilterCustomGroupImpl) filter);
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setFilter", "Property value", filter);
            }
        } else {
            WebObjectsException e = new WebObjectsException("The object type isn't supported by setFilter.",
                    -2147483392);

            Log.logger.logp(Level.SEVERE, CLASSNAME, "setFilter", "EXCEPTION", e);
            throw e;
        }
    }

    /**
     * Returns the elements collection, loading it from the elements XML when
     * it is not cached.<br>
     * <br>
     * This method never returns null.
     * 
     * @return The elements collection (always not null).
     * @exception com.ralrerix.web.objects.WebObjectsException
     */
    public WebElements getElements() throws WebObjectsException {
        WebElementsImpl result = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getElements");
            }

            // The object cache is rebuilt from getElementsXML, which has its own cache and
            // staleness check.
            if (null != elementsCache) {
                if (!needToClearElementsCache()) {
                    return elementsCache;
                } else {
                    clearElementsCache();
                }
            }

            result = new WebElementsImpl(factory);
            result.loadFromXML(getElementsXML());
            this.elementsCache = result;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getElements", result);
            }
        }

        return result;
    }

    private boolean needToClearElementsCache() {
        // A cache built before the filter expression or the search pattern/match-case properties
        // changed is stale. Most other setters clear the cache directly instead.
        return (null != filter && filter.getExpression().isModified()) || properties.isModified();
    }

    /**
     * This resets the change tracking that needToClearElementsCache reads, so it should only be
     * called once a fresh result is cached.
     */
    private void markNotModified() {
        if (null != filter && filter.getExpression().isModified()) {
            filter.getExpression().setModified(false);
        }
        properties.persistModifications();
    }

    /**
     * Determine whether the current filter fits fully inside a browse path,
     * and if so, writes that browse path into the wrapper.
     * 
     * @param browsePathXml
     * @param sb
     * @return boolean
     */
    private boolean generateBrowsePath(StringWrapper sb, String browsePathXml) {
        StringBuilder b = new StringBuilder();
        boolean succeeded = false;

        // The filter is folded into a browse path only when a filter exists and no browse path XML
        // was supplied. Otherwise this method reports failure and leaves the wrapper untouched.
        if ((filter != null) && StringUtils.isEmpty(browsePathXml)) {
            WebExpressionImpl expr = (WebExpressionImpl) filter.getExpression();
            WebNode node = expr.getRootNode();
            if (node == null) {
                return false;
            }
            // function node of boolean type
            if ((node.getNodeType() == 4) && (node.getExpressionType() == 14)) {
                WebOperatorNode op = (WebOperatorNode) node;

                // "And" operator
                if (op.getFunction() == 19) {
                    // Strip off all the duplicate "And"s that may have gotten
                    // appended together.
                    while (node.getChildCount() == 1 && (node.getFirstChild().getNodeType() == 4)
                            && (node.getFirstChild().getExpressionType() == 14)
                            && (((WebOperatorNode) node.getFirstChild()).getFunction() == 19)) {
                        node = node.getFirstChild();
                    }

                    succeeded = true;
                    b.append("<es>"); //$NON-NLS-1$
                    for (int i = 0; i < node.getChildCount(); i++) {
                        WebNode subNode = node.getChild(i);
                        if ((subNode.getNodeType() == 4) && (subNode.getExpressionType() == 5)
                                && (subNode.getChildCount() == 2)) {
                            WebOperatorNode subNodeOp = (WebOperatorNode) subNode;
                            WebElements myElements;
                            // "Equals" operator against an elements node
                            if (subNodeOp.getFunction() == 22) {
                                if (subNodeOp.getChild(0).getNodeType() == 2) {
                                    myElements = ((WebElementsObjectNode) subNodeOp.getChild(0)).getElements();
                                } else if (subNodeOp.getChild(1).getNodeType() == 2) {
                                    myElements = ((WebElementsObjectNode) subNodeOp.getChild(1)).getElements();
                                } else {
                                    succeeded = false;
                                    break;
                                }

                                if (myElements.size() > 1) {
                                    succeeded = false;
                                    break;
                                } else if (myElements.size() == 1) {
                                    b.append("<e ei=\""); //$NON-NLS-1$
                                    b.append(cleanElementID(myElements.get(0).getElementID()));
                                    b.append("\"/>"); //$NON-NLS-1$
                                } else {
                                    succeeded = false;
                                    break;
                                }
                            } else {
                                succeeded = false;
                                break;
                            }
                        } else {
                            succeeded = false;
                            break;
                        }
                    }
                }
            }
        }

        if (succeeded) {
            // If the loop added no element tags (an "And" with no children), the wrapper gets an
            // empty string rather than an empty "<es></es>" block, and the call still counts as a
            // success.
            if (b.length() <= "<es>".length()) { //$NON-NLS-1$
                sb.setString(""); //$NON-NLS-1$
            } else {
                b.append("</es>"); //$NON-NLS-1$
                sb.setString(b.toString());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cleanElementID method takes the unescaped string specified as an
     * element ID and puts it into an XML acceptable format, so it can be
     * appended to XML.
     * 
     * @param elementID
     *            - An id whose characters " &amp; &lt; are escaped.
     * @return String
     */
    private String cleanElementID(String elementID) {
        // A null ID becomes an empty string, so the result is written as ei="".
        if (elementID == null) {
            return ""; //$NON-NLS-1$
        }
        StringBuffer bufCleanString = new StringBuffer();
        // Only the double quote, ampersand and less-than sign are escaped. That is enough for a
        // value placed inside a double-quoted XML attribute.
        for (int i = 0; i < elementID.length(); i++) {
            char character = elementID.charAt(i);
            if (character == '"') {
                bufCleanString.append("&quot;"); //$NON-NLS-1$
            } else if (character == '&') {
                bufCleanString.append("&amp;"); //$NON-NLS-1$
            } else if (character == '<') {
                bufCleanString.append("&lt;"); //$NON-NLS-1$
            } else {
                bufCleanString.append(character);
            }
        }
        return bufCleanString.toString();
    }

    /**
     * Gets the elements collection as an XML string, requesting it from the
     * server when it is not cached.
     * 
     * @return The elements collection as a XML String.
     * @exception com.ralrerix.web.objects.WebObjectsException
     */
    public String getElementsXML() throws WebObjectsException {
        String result = null;
        WebObjectInfo webObject = getObject();
        WebExpressionImpl tempExpr = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getElementsXML");
            }

            if (null != elementsXMLCache) {
                if (!needToClearElementsCache()) {
                    result = elementsXMLCache;
                    return result;
                } else {
                    clearElementsCache();
                }
            }

            if (webObject == null) {
                String[] messageParams = { ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                        .getDisplayLocale(), -2147481532) };

                String errmsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205084,
                        messageParams);

                WebObjectsException e = new WebObjectsException(errmsg, -2147205084);

                Log.logger.logp(Level.SEVERE, CLASSNAME, "getElementsXML", "EXCEPTION", e);

                throw e;
            }

            if (webObject instanceof WebAttribute) {
                WebAttribute attr = (WebAttribute) webObject;
                // With a search pattern set, the pattern condition is added to a clone of the
                // filter expression. The original is parked in tempExpr so the caller's filter is
                // put back after the request. This keeps repeated searches from piling pattern
                // conditions onto the user's filter.
                if (!(StringUtils.isEmpty(getSearchPattern()))) {
                    if (filter != null && filter.expression != null) {
                        WebExpressionImpl newExpression = filter.expression.createClone();
                        tempExpr = filter.expression;
                        filter.expression = newExpression;
                    }
                    try {
                        // Gets the webExpression
                        WebExpression expr = getFilter().getExpression();

                        // creates the new rootNode of the expression
                        WebOperatorNode rootNode = expr.getExpressionHelper().getNewRootNode();
                        WebAttributeFormsImpl forms = null;
                        if (null != searchForms && searchForms.length > 0) {
                            // Client forms are used exactly as given. Otherwise each requested
                            // form is matched against the attribute's own forms, and forms the
                            // attribute lacks are dropped silently.
                            if (useClientForms) {
                                forms = new WebAttributeFormsImpl(factory);
                                forms.readOnly = false;
                                for (int i = 0; i < searchForms.length; i++) {
                                    forms.add(searchForms[i]);
                                }
                            } else {
                                // The attribute's forms are loaded only if they have not been
                                // loaded yet, so indexOf below has something to search.
                                if (attr.getForms() == null) {
                                    attr.populate();
                                }
                                WebAttributeForms objectForms = attr.getForms();
                                forms = new WebAttributeFormsImpl(factory);
                                forms.readOnly = false;
                                for (int i = 0; i < searchForms.length; i++) {
                                    int j = objectForms.indexOf(searchForms[i]);
                                    if (j > -1) {
                                        forms.add(objectForms.get(j));
                                    }
                                }

                            }
                        }

                        // adds the Pattern filter to the expression to be sent
                        // to the server
                        WebElementSearchFilterBuilder.addElementSearchPatternFilter(rootNode, expr, attr, forms, getSearchPattern(), getSearchMatchCase(), factory.getIServerSession()
                                .getLocale(), !(useClientForms));
                    } catch (WebElementSearchFilterBuilder.ParserException e) {
                        throw new WebObjectsException(e);
                    }

                }
                boolean lockTypeRestricted = false;
                // The restricted-lock check runs only when no control key is set. Any failure
                // while reading the lock type is treated as "not restricted", so a missing
                // dimension attribute does not block the request.
                if (StringUtils.isEmpty(controlKey)) {
                    try {
                        // lock type 2 marks a restricted attribute
                        lockTypeRestricted = attr.getDimensionAttribute().getLockType() == 2;
                    } catch (Exception e) {
                        lockTypeRestricted = false;
                    }

                    if (lockTypeRestricted) {

                        String errmsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                                -2147205058);

                        WebObjectsException e = new WebObjectsException(errmsg, -2147205058);

                        Log.logger.logp(Level.SEVERE, CLASSNAME, "getElementsXML", "EXCEPTION", e);

                        throw e;
                    }
                }
            }

            String filterXMLModified = null;
            String browsePathXMLModified = null;

            // Reading the browse path XML also refreshes the stored string from the browse path
            // object, if one exists.
            browsePathXMLModified = getBrowsePathXML();
            if (StringUtils.isEmpty(browsePathXMLModified)) {
                if ((filter != null) && (!filter.isEmpty())) {
                    filterXMLModified = getFilterXML(filter, browsePath);
                } else {
                    // An empty placeholder filter still goes through getFilterXML, so any browse
                    // path conditions are turned into filter XML.
                    filterXMLModified = getFilterXML(new WebFilterCustomGroupImpl(getFactory()), browsePath);
                }
            } else {
                if ((filter != null) && (!filter.isEmpty())) {
                    StringWrapper surrogateBrowsePath = new StringWrapper();
                    browsePathXMLModified = getBrowsePathXML();
                    // The surrogate browse path replaces the filter only for a DSS report source
                    // that is not a subset; working sets, RW datasets and subsets always send the
                    // full filter XML with no browse path appended.
                    if (generateBrowsePath(surrogateBrowsePath, browsePathXMLModified) && type == 1 && !isSubset) {
                        // When the surrogate path is used, the filter is sent as an empty string
                        // so that the same conditions are not applied twice.
                        browsePathXMLModified = surrogateBrowsePath.getString();
                        filterXMLModified = ""; //$NON-NLS-1$
                    } else {
                        filterXMLModified = getFilterXML(filter, null);
                    }
                } else {
                    filterXMLModified = ""; //$NON-NLS-1$
                }
            }

            if (type == 2) {
                // working set
                result = WebUtils.getReportServer().GetReportElements(factory.getIServerSession().getSessionID(), messageID, webObject.getID(), webObject.getType(), filterXMLModified,
                        attributeFormsXML, blockBegin, blockCount, getFlags());
            } else if (type == 3) {
                // RW dataset
                result = WebUtils.getDocumentServer().GetDocumentDatasetElements(factory.getIServerSession().getSessionID(), messageID, datasetID, webObject.getID(), webObject.getType(),
                        filterXMLModified, flags, blockBegin, blockCount, controlKey, templateKey, rawInput, useBrowseForm, getObjectCurrentConditionXML());
            } else {
                // DSS report
                IDSSXMLElementServer server = WebUtils.getElementServer();

                // only attributes (object type 12) are supported here
                if (webObject.getType() != 12) {
                    String object = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481531);
                    String[] messageParams = { object, String.valueOf(webObject.getType()) };
                    String errmsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205074,
                            messageParams);
                    WebObjectsException e = new WebObjectsException(errmsg, -2147205074);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "getElementsXML", "EXCEPTION", e);
                    throw e;
                }

                boolean isUseLastDataSource = false;
                try {
                    // Any failure while reading the preference leaves the default, which sends all
                    // data sources rather than only the last one.
                    String flag = PreferencesMgr.getInstance().getSysDefaultPreferences()
                            .getValue("useLastDataSourceToGetElements", "0"); //$NON-NLS-1$ //$NON-NLS-2$

                    isUseLastDataSource = "1".equals(flag); //$NON-NLS-1$
                } catch (Exception e) {

                }

                // A DSS report source with no message ID takes it from the factory's object
                // source. That value is stored on this object and reused by later calls.
                if (StringUtils.isEmpty(messageID)) {
                    messageID = factory.getObjectSource().getMessageID();
                }

                result = server.GetElementsEx(factory.getIServerSession().getSessionID(), messageID, webObject.getID(), attributeFormsXML, browsePathXMLModified, filterXMLModified,
                        resolutionXML, flags, blockBegin, blockCount, isUseLastDataSource ? WebUtils.getLastDataSource(dataSources) : dataSources);
            }

            // The result is cached before the original filter expression is restored and the
            // modified flags are reset. After this, needToClearElementsCache reports false until
            // the filter or the search properties change again.
            this.elementsXMLCache = result;
            // Putting back the expression that was parked before the search pattern was applied.
            if (tempExpr != null) {
                filter.expression = tempExpr;
            }
            // This must run after a successful fetch. If the modified flags are cleared without a
            // fetch, stale cached results would be served.
            markNotModified();
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getElementsXML", result);
            }
        }

        return result;
    }

    /**
     * Appends the browse path information to the WebFilterCustomGroup object
     * and then retrieves the XML of the filter.
     * 
     * @return the XML-encoded filter for the element source object.
     */
    private static String getFilterXML(WebFilterCustomGroupImpl filterObj, WebBrowsePath browsePath) {
        WebExpressionImpl expr = (WebExpressionImpl) filterObj.getExpression();

        // Empty nodes are removed only while the XML is being built, then the setting is switched
        // back off. Note that the browse path is added into the filter's own expression, so the
        // caller's filter object is changed.
        expr.setRemoveEmpty(true);

        WebXMLBuilder xmlBuilder = new WebXMLBuilder();

        if (browsePath != null) {
            // append the browse path to the filter
            browsePath.addToFilter(expr);
        }

        expr.buildXML(xmlBuilder, false);

        String result = xmlBuilder.getBuffer().toString();

        expr.setRemoveEmpty(false);

        return result;
    }

    /**
     * Gets the begin point of the block of elements to retrieve.
     * 
     * @return The block begin value.
     */
    public int getBlockBegin() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", String.valueOf(blockBegin));
        }

        return blockBegin;
    }

    /**
     * Sets the begin point of the block of elements to retrieve.
     * 
     * @param blockBegin
     *            The block begin value to set.
     */
    public void setBlockBegin(int blockBegin) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin", "Property value", String.valueOf(blockBegin));
        }

        this.blockBegin = blockBegin;
        // Only a change of block begin marks the source dirty for isStale. The other setters just
        // clear the cache.
        isDirty = true;
        clearElementsCache();
    }

    /**
     * Gets the block size.
     * 
     * @return The block count.
     */
    public int getBlockCount() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(blockCount));
        }

        return blockCount;
    }

    /**
     * Sets the block size.
     * 
     * @param blockCount
     *            The block count.
     */
    public void setBlockCount(int blockCount) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount", "Property value", String.valueOf(blockCount));
        }

        this.blockCount = blockCount;
        clearElementsCache();
    }

    /**
     * Gets the flags used to obtain the elements.
     * 
     * @return The flags.
     */
    public int getFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFlags", "Property value", String.valueOf(flags));
        }

        return flags;
    }

    /**
     * Sets the flags used to obtain the elements.
     * 
     * @param flags
     *            The flags.
     */
    public void setFlags(int flags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setFlags", "Property value", String.valueOf(flags));
        }

        this.flags = flags;
        clearElementsCache();
    }

    /**
     * Gets whether to use the browse form.
     * 
     * @return True if the browse form is to be used.
     */
    public boolean getUseBrowseForm() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUseBrowseForm", "Property value", String.valueOf(useBrowseForm));
        }

        return this.useBrowseForm;
    }

    /**
     * Sets whether to use the browse form.
     * 
     * @param useBrowseForm
     *            True if the browse form is to be used.
     */
    public void setUseBrowseForm(boolean useBrowseForm) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setUseBrowseForm", "Property value", String.valueOf(useBrowseForm));
        }

        this.useBrowseForm = useBrowseForm;
        clearElementsCache();
    }

    public void setUseClientForms(boolean useClientForms) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setUseBrowseForm", "Property value", String.valueOf(useClientForms));
        }

        this.useClientForms = useClientForms;
        clearElementsCache();
    }

    public boolean getUseClientForms() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUseBrowseForm", "Property value", String.valueOf(useBrowseForm));
        }

        return this.useClientForms;
    }

    /**
     * Gets the the elements dimensionality.
     * 
     * @return The level.
     */
    public int getLevel() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLevel", "Property value", String.valueOf(level));
        }

        return level;
    }

    /**
     * Sets the the elements dimensionality.
     * 
     * @param level
     *            The level to set.
     */
    public void setLevel(int level) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setLevel", "Property value", String.valueOf(level));
        }

        this.level = level;
        clearElementsCache();
    }

    /**
     * Gets the attribute forms XML string. It is empty until set.
     * 
     * @return The XML-encoded attribute form(s) to be displayed.
     */
    public String getAttributeFormsXML() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAttributeFormsXML", "Property value", attributeFormsXML);
        }

        return attributeFormsXML;
    }

    /**
     * Sets the attribute forms XML string.
     * 
     * @param attributeFormsXML
     *            The XML-encoded attribute form(s) DIDs to be displayed.
     */
    public void setAttributeFormsXML(String attributeFormsXML) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAttributeFormsXML", "Property value", attributeFormsXML);
        }

        this.attributeFormsXML = attributeFormsXML;
        clearElementsCache();
    }

    public void setAttributeForms(List<String> attributeForms) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAttributeForms", "Property value", attributeForms);
        }

        // A null list gives an empty forms XML, which clears the setting. An empty list gives an
        // "fct" element with no children.
        String searchAttributeFormsXML = ""; //$NON-NLS-1$
        if (null != attributeForms) {
            XMLBuilder attributeFormsBuilder = new XMLBuilder();
            attributeFormsBuilder.addChild("fct"); //$NON-NLS-1$
            for (String formID : attributeForms) {
                attributeFormsBuilder.addChild("oi"); //$NON-NLS-1$
                attributeFormsBuilder.addAttribute("did", formID); //$NON-NLS-1$
                attributeFormsBuilder.closeElement();
            }
            attributeFormsBuilder.closeElement();
            searchAttributeFormsXML = attributeFormsBuilder.toString();
        }

        setAttributeFormsXML(searchAttributeFormsXML);
    }

    /**
     * Gets the XML string specifying the browse path.
     * 
     * @return The XML string specifying the browse path.
     */
    public String getBrowsePathXML() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBrowsePathXML", "Property value", browsePathXML);
        }
        // A browse path object, if present, overrides the stored XML string each time this is
        // read.
        if (browsePath != null) {
            browsePathXML = browsePath.getBrowsePathXML();
        }
        return browsePathXML;
    }

    /**
     * Sets the XML string specifying the browse path.
     * 
     * @param browsePathXML
     *            The XML specifying the browse path.
     */
    public void setBrowsePathXML(String browsePathXML) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setBrowsePathXML", "Property value", browsePathXML);
        }

        this.browsePathXML = browsePathXML;
        // This creates the browse path object if needed and loads it from the XML. Because
        // getBrowsePathXML then reads from that object, the object is what actually takes effect.
        getBrowsePath().restoreState(this.browsePathXML);
        clearElementsCache();
    }

    /**
     * Gets the XML string specifying the resolution attributes.
     * 
     * @return The XML specifying the resolution attributes.
     */
    public String getResolutionXML() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResolutionXML", "Property value", resolutionXML);
        }

        return resolutionXML;
    }

    /**
     * Sets the XML string specifying the resolution attributes.
     * 
     * @param resolutionXML
     *            The XML specifying the resolution attributes.
     */
    public void setResolutionXML(String resolutionXML) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setResolutionXML", "Property value", resolutionXML);
        }

        this.resolutionXML = resolutionXML;
        clearElementsCache();
    }

    /**
     * Gets the type of element source: DSS report, working set or RW dataset.
     * setObject does not change this property.
     * 
     * @return The element source type.
     */
    public int getType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(type));
        }

        return type;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMessageID", "Property value", messageID);
        }
        return messageID;
    }

    /**
     * Changes the element source type, using an empty message id.
     * 
     * @param eltSourceType
     *            One of the allowed element source types.
     * @throws IllegalArgumentException
     */
    public void changeType(int eltSourceType) throws IllegalArgumentException {
        changeType(eltSourceType, ""); //$NON-NLS-1$
    }

    /**
     * Changes the element source type, using an empty dataset id.
     * 
     * @param eltSourceType
     *            One of the allowed element source types.
     * @param messageID
     *            The message id of the grid axis/working set, if necessary, or
     *            null.
     * @throws IllegalArgumentException
     */
    public void changeType(int eltSourceType, String messageID) throws IllegalArgumentException {
        changeType(eltSourceType, messageID, ""); //$NON-NLS-1$
    }

    /**
     * Changes the element source type, using an empty control key.
     * 
     * @param eltSourceType
     *            One of the allowed element source types.
     * @param messageID
     *            The message id of the grid axis/working set, if necessary, or
     *            null.
     * @param datasetID
     *            The dataset id, if necessary, or null.
     * @throws IllegalArgumentException
     */
    public void changeType(int eltSourceType, String messageID, String datasetID) throws IllegalArgumentException {
        changeType(eltSourceType, messageID, datasetID, ""); //$NON-NLS-1$
    }

    /**
     * Changes the element source type, using an empty template key.
     * 
     * @param eltSourceType
     *            One of the allowed element source types.
     * @param messageID
     *            The message id of the grid axis/working set, if necessary, or
     *            null.
     * @param datasetID
     *            The dataset id, if necessary, or null.
     * @param controlKey
     *            The control key, if necessary, or null.
     * @throws IllegalArgumentException
     */
    public void changeType(int eltSourceType, String messageID, String datasetID, String controlKey) throws IllegalArgumentException {
        changeType(eltSourceType, messageID, datasetID, controlKey, ""); //$NON-NLS-1$
    }

    /**
     * @param eltSourceType
     * @param messageID
     * @param datasetID
     * @param controlKey
     * @param templateKey
     * @throws IllegalArgumentException
     */
    public void changeType(int eltSourceType, String messageID, String datasetID, String controlKey, String templateKey) throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "changeType", new Object[] { String.valueOf(eltSourceType), messageID });
            }

            // The cache is cleared before validation, so a call that throws still drops the cached
            // results.
            clearElementsCache();

            if (eltSourceType == 2) {
                // working set
                if (messageID == null || messageID.length() == 0) {
                    IllegalArgumentException e = new IllegalArgumentException(
                            "Cannot set an element source type of working set without supplying a message ID.");
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "changeType", "EXCEPTION", e);
                    throw e;
                }
                this.messageID = messageID;
                this.datasetID = null;
                this.controlKey = null;
            } else if (eltSourceType == 1) {
                // DSS report
                this.messageID = null;
                this.datasetID = null;
                this.controlKey = null;
            } else if (eltSourceType == 3) {
                // RW dataset
                if (messageID == null || messageID.length() == 0 || datasetID == null) {
                    IllegalArgumentException e = new IllegalArgumentException(
                            "Cannot set an element source type of RW dataset without supplying a message ID and dataset ID.");
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "changeType", "EXCEPTION", e);
                    throw e;
                }
                this.messageID = messageID;
                this.datasetID = datasetID;
                this.controlKey = controlKey;
                this.templateKey = templateKey;
            } else {
                IllegalArgumentException e = new IllegalArgumentException("Invalid element source type : " + eltSourceType);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "changeType", "EXCEPTION", e);
                throw e;
            }

            // The type is assigned only after validation passes, so a rejected call leaves the
            // previous type and IDs unchanged.
            this.type = eltSourceType;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "changeType");
            }
        }
    }

    /* package */
    void setObjectLocked(boolean locked) {
        this.objectLocked = locked;
    }

    /* package */
    boolean isStale() {
        // The source counts as stale if the block begin was set or the filter's web state is
        // dirty. Nothing in this class ever resets isDirty.
        return (isDirty || (filter != null && filter.isWebStateDirty()));
    }

    /* package */
    boolean internalIsStale() {
        return isDirty;
    }

    public void setDataSources(String sources) {
        this.dataSources = sources;

        // The subset flag is recomputed only for a non-empty value. Setting null or an empty
        // string keeps the previous flag.
        if (StringUtils.isNotEmpty(this.dataSources)) {
            isSubset = WebUtils.isSubSet(this.dataSources);
        }

        // Clear cache
        clearElementsCache();
    }

    /**
     * {@inheritDoc}
     * @see com.ralrerix.web.objects.WebElementSource#getBrowsePath()
     */
    /* Override of WebElementSource.getBrowsePath() */

    public WebBrowsePath getBrowsePath() {
        if (browsePath == null) {
            browsePath = new WebBrowsePathImpl(getFactory());
        }
        return browsePath;
    }

    /**
     * {@inheritDoc}
     * @see com.ralrerix.web.objects.WebElementSource#setBrowsePath(com.ralrerix.web.objects.WebBrowsePath)
     */
    /* Override of WebElementSource.setBrowsePath(WebBrowsePath) */

    public void setBrowsePath(WebBrowsePath path) {
        // The cast requires the implementation class and fails with ClassCastException for any
        // other WebBrowsePath.
        browsePath = (WebBrowsePathImpl) path;
        clearElementsCache();
    }

    /**
     * {@inheritDoc}
     * @see com.ralrerix.web.objects.WebElementSource#createBrowsePath(com.ralrerix.web.objects.WebDimension)
     */
    /* Override of WebElementSource.createBrowsePath(WebDimension) */

    public WebBrowsePath createBrowsePath(WebDimension dim) {
        // The new browse path is not attached to this source. Use setBrowsePath to apply it.
        WebBrowsePath bp = new WebBrowsePathImpl(getFactory());

        bp.setDimension(dim);

        return bp;
    }

    /**
     * @return WebObjectsFactory
     */
    /* package */
    WebObjectsFactory getFactory() {
        return this.factory;
    }

    /**
     * Sets the search pattern of the element source
     * 
     * @param searchPattern
     */
    /* Override of WebElementSource.setSearchPattern(String) */

    public void setSearchPattern(String searchPattern) {
        // No cache clear is needed here. The property change is picked up through
        // properties.isModified() on the next read.
        properties.set(PROP_SEARCH_PATTERN, searchPattern);
    }

    /**
     * Gets the search pattern of the element source
     * 
     * @return the search pattern
     */
    /* Override of WebElementSource.getSearchPattern() */
    public String getSearchPattern() {
        return properties.get(PROP_SEARCH_PATTERN);
    }

    /**
     * Gets whether the search is case sensitive or not for the Element source
     * 
     * @return true/false based on the current value of the search match case
     */
    /* Override of WebElementSource.getSearchMatchCase() */
    public boolean getSearchMatchCase() {
        return properties.getBoolean(PROP_SEARCH_MATCH_CASE);
    }

    /**
     * Sets whether the search should be case sensitive or not for the Element
     * source
     * 
     * @param searchMatchCase
     */
    /* Override of WebElementSource.setSearchMatchCase(boolean) */
    public void setSearchMatchCase(boolean searchMatchCase) {
        properties.set(PROP_SEARCH_MATCH_CASE, searchMatchCase);
    }

    /**
     * Sets the attributes forms where the search has to be performed
     * 
     * @param forms
     */
    public void setSearchForms(WebAttributeForm[] forms) {
        // The array is stored as given, not copied, so later changes to it by the caller affect
        // the next search.
        this.searchForms = forms;
        clearElementsCache();
    }

    /**
     * Gets the attributes forms in which the search has to be performed
     * 
     * @return the search forms
     */
    public WebAttributeForm[] getSearchForms() {
        return this.searchForms;
    }

    /**
     * Sets the input parameters for desktop generated prompt
     * 
     * @param rawInput
     */
    public void setRawInput(String rawInput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setRawInput", "Property value", String.valueOf(rawInput));
        }

        this.rawInput = rawInput;
        clearElementsCache();
    }

    /**
     * Retrieves the input parameters for the desktop generated prompts.
     * 
     * @return input : The XML string specifying the input, or null if the
     *         input parameters were not set.
     */
    public String getRawInput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRawInput", "Property value", String.valueOf(rawInput));
        }

        return rawInput;
    }

    private String getObjectCurrentConditionXML() {

        // Null means no current-condition XML is sent. If either map is set but empty, an empty
        // "object_current_conditions" element is sent instead.
        if (webElementsMap == null && webExpressionsMap == null) {
            return null;
        }

        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("object_current_conditions");

        if (webElementsMap != null && webElementsMap.size() > 0) {
            Iterator<Map.Entry<String, List<String>>> iterator = webElementsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = iterator.next();
                String key = entry.getKey();
                List<String> elementIDs = entry.getValue();
                // Null entries in either map are skipped without writing any tags.
                if (elementIDs != null) {
                    builder.addChild("object_current_condition");
                    builder.addValueTag("object_id", key);
                    builder.addChild("current_condition");
                    builder.addChild("element_ids_collection");
                    for (String elemId : elementIDs) {
                        builder.addValueTag("element_id", elemId);
                    }
                    // This closes element_ids_collection, current_condition and
                    // object_current_condition, in that order.
                    builder.closeElement();
                    builder.closeElement();
                    builder.closeElement();
                }
            }
        }

        if (webExpressionsMap != null && webExpressionsMap.size() > 0) {
            Iterator<Map.Entry<String, WebExpression>> iterator = webExpressionsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, WebExpression> entry = iterator.next();
                String key = entry.getKey();
                WebExpression expression = entry.getValue();
                if (expression != null) {
                    builder.addChild("object_current_condition");
                    builder.addValueTag("object_id", key);
                    builder.addChild("current_condition");
                    // The expression XML is embedded as is, without escaping.
                    builder.addRawXML(expression.getXML());
                    builder.closeElement();
                    builder.closeElement();
                }
            }
        }

        builder.closeElement();
        String conditionXml = builder.toString();

        return conditionXml;
    }

    public void setObjectCurrentCondition(Map<String, List<String>> webElementsMap, Map<String, WebExpression> webExpressionsMap) {
        // The maps are kept by reference, not copied, and the cache is not cleared. The conditions
        // are only read when an RW dataset request is built.
        this.webElementsMap = webElementsMap;
        this.webExpressionsMap = webExpressionsMap;
    }

}
