/*
 * Backs a bean for one attribute object. It resolves the attribute by name, by ID or through a
 * dimension, drives the attribute's element source to fetch a block of elements, and saves and
 * restores its own settings. Setters and the event handler record settings in fields and a change
 * mode. update reads that mode to load _objectInfo and configure _elemSrc, and doCollectData then
 * copies the filter, browse path and search settings onto _elemSrc and fetches _elements. The flat
 * form in doFlatState and the XML form read by StateHandler both rebuild the same fields and set a
 * change mode, so the next update reloads the object.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebBrowsePath;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Object type 12 and event handler type 4107 are fixed in the constructor; all further state lives
 * in the fields below.
 */
class AttributeBeanImpl extends AbstractObjectBean implements AttributeBean {
    /**
     * Loaded in update from _dimensionID, and cleared by setDimensionID and by XML restore so it
     * is loaded again.
     */
    private WebDimension _dimension;
    private String _dimensionID;
    private WebFilter _filter;
    private WebBrowsePath _browsePath;
    private WebElements _elements;
    /**
     * Set only by update once _objectInfo is loaded; the block and data source setters forward to
     * it once it exists.
     */
    private WebElementSource _elemSrc;
    private String _searchPattern;
    /**
     * When non-empty, update sets these on the object before populating it and on the element
     * source; they are not part of flat or XML state.
     */
    private String _dataSources;
    private boolean _collectForms;
    private boolean _matchCase;
    /**
     * Saved as a semicolon-separated list of form IDs by genSearchFormIDs and reloaded by
     * restoreSearchForms.
     */
    private WebAttributeForm[] _searchForms;
    /**
     * Together with _dataSetID this picks the element source type in update: type 2 with a message
     * ID only, type 3 with both.
     */
    private String _messageID;
    private String _dataSetID;

    private static final String CLASSNAME = "com.ralrerix.web.beans.AttributeBeanImpl";
    /**
     * These keys name XML attributes and child elements written by saveXMLState and read by
     * handleStateAttributes and StateHandler, so renaming one stops older saved XML from being
     * read back.
     */
    private static final String DIM_ID = "dimID";
    private static final String COLLECT_FORMS = "collectForms";
    private static final String FILTER = "f";
    private static final String BROWSE_PATH = "browsePath";
    private static final String SEARCH_PATTERN = "searchPattern";
    private static final String MATCHCASE = "matchCase";
    private static final String SEARH_FORMS = "searchForms";
    private static final String MESSAGE_ID = "mid";
    private static final String DATASET_ID = "dsetID";

    public AttributeBeanImpl() {
        setWebEventHandler(WebEventHandlerFactory.getInstance().newEventHandler(4107));
        _objectType = 12;
    }

    /**
     * Loads _objectInfo according to the change mode, prepares _elemSrc, then resets the mode to 0
     * and marks the bean not stale. A non-empty dimension ID forces mode 16384, which overrides a
     * name or ID mode.
     */
    protected void update() throws WebBeanException {
        String methodName = "update";

        if (StringUtils.isNotEmpty(_dimensionID))
            setChangeBy(16384);

        boolean dataSourcesValid = StringUtils.isNotEmpty(_dataSources);

        // True when forms are to be collected or no block is requested; for example, _collectForms
        // false with _blockCount 50 gives false, so the lookup flag is false and the populate step
        // below is skipped.
        boolean doSearch = (_collectForms || _blockCount == 0);

        try {
            switch (getChangeBy()) {
            case 1:
                // The third argument is true only when doSearch holds and no data sources are set;
                // with data sources, the object is populated after the switch instead.
                _objectInfo = searchObject(_objectName, _objectType, doSearch && !dataSourcesValid);
                break;

            case 2:
                _objectInfo = findObject(_objectID, _objectType, doSearch && !dataSourcesValid);
                break;

            case 16384:
                // Mode 16384 needs an object ID. Without one, the ID is taken from a lookup by
                // name, and with neither an exception is thrown.
                if (StringUtils.isEmpty(_objectID)) {
                    if (StringUtils.isNotEmpty(_objectName)) {
                        _objectInfo = searchObject(_objectName, _objectType, doSearch && !dataSourcesValid);
                        _objectID = _objectInfo.getID();
                    } else {
                        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "No object ID or object Name has been specified for this attribute.");
                        throw new WebBeanException("No object ID or object Name has been specified for this attribute.");
                    }
                }
                // The dimension is loaded again on every update in this mode, and _objectInfo
                // becomes the attribute of the dimension item that has the object ID.
                _dimension = (WebDimension) getObjectSource().getObject(_dimensionID, 14, true);
                _objectInfo = (_dimension.itemByID(_objectID)).getAttribute();

            default:
                break;
            }

            // Data sources are set before populate so the populated object reflects them; this
            // runs only when doSearch holds.
            if (dataSourcesValid && doSearch) {
                _objectInfo.setDataSources(_dataSources);
                _objectInfo.populate();
            }
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }

        // _objectInfo stays null when no case loaded it and nothing was loaded before; _elemSrc is
        // then left as it was.
        if (_objectInfo != null) {
            _elemSrc = ((WebAttribute) _objectInfo).getElementSource();

            // A data set ID without a message ID is ignored here.
            if (StringUtils.isNotEmpty(_messageID))
                if (StringUtils.isNotEmpty(_dataSetID))
                    _elemSrc.changeType(3, _messageID, _dataSetID);
                else
                    _elemSrc.changeType(2, _messageID);

            if (dataSourcesValid)
                _elemSrc.setDataSources(_dataSources);

            // Block settings are pushed on every update, with the count capped by any lock limit.
            _elemSrc.setBlockBegin(_blockBegin);
            _elemSrc.setBlockCount(getAdjustedBlockCount());
        }

        setChangeBy(0);
        setStale(false);
    }

    /**
     * Fetches the current block of elements through _elemSrc after copying the bean's filter,
     * browse path and search settings onto it. It sets XML status 3 on success, or 4 when the
     * element source fails.
     */
    protected void doCollectData() throws WebBeanException {
        // The return value is unused; the call comes before every use of _elemSrc below, which
        // must be non-null by then.
        getObjectInfo();

        try {
            _elemSrc.setBlockBegin(_blockBegin);
            _elemSrc.setBlockCount(getAdjustedBlockCount());
            // With a block count of 0 no elements are fetched and _elements keeps its earlier
            // value, yet the status is still set to 3.
            if (_blockCount != 0) {
                if (_filter != null) {
                    // When the bean holds its own filter object, its expression is copied into the
                    // source's filter. Once _filter is later pointed at the source's filter, this
                    // copy is skipped on later calls.
                    if (_filter != _elemSrc.getFilter()) {
                        _elemSrc.getFilter().getExpression().populate(_filter.getExpression());
                    }
                }

                // The source's path is replaced only when it differs, by clearing it and copying
                // the bean's hierarchy items.
                if ((_browsePath != null) && (!_browsePath.equals(_elemSrc.getBrowsePath()))) {
                    _elemSrc.getBrowsePath().clear();
                    _elemSrc.getBrowsePath().getBrowseHierarchyItems().addAll(_browsePath.getBrowseHierarchyItems());
                }

                // Search settings are applied only with a non-empty pattern; otherwise the source
                // keeps whatever it had.
                if (StringUtils.isNotEmpty(_searchPattern)) {
                    _elemSrc.setSearchPattern(_searchPattern);
                    _elemSrc.setSearchMatchCase(_matchCase);
                    _elemSrc.setSearchForms(_searchForms);
                }

                _elements = _elemSrc.getElements();

                // An unpopulated object takes its display name from the attribute of the first
                // element, when at least one element came back.
                if ((!_objectInfo.isPopulated()) && (_elements.size() > 0))
                    _objectInfo.setDisplayName(_elements.get(0).getAttribute().getDisplayName());

                // From here on, the bean's filter and browse path are the source's own objects, so
                // edits made through getFilter or getBrowsePath act on the source directly.
                _filter = _elemSrc.getFilter();
                _browsePath = _elemSrc.getBrowsePath();
            }
        } catch (WebObjectsException e) {
            setXMLStatus(4);
            throw new WebBeanException(e);
        }
        setXMLStatus(3);
    }

    /**
     * Returns the bean's block count, lowered to the dimension attribute's lock limit when its
     * lock type is 3. For example, a count of 50 with limit 20 gives 20, while a count of 10 stays
     * 10. If reading the dimension attribute fails, the unadjusted count is returned.
     */
    private int getAdjustedBlockCount() {
        int adjustedBlockCount = getBlockCount();

        WebAttribute attrib = (WebAttribute) _objectInfo;
        WebDimensionAttribute dimAttrib = null;
        try {
            dimAttrib = attrib.getDimensionAttribute();
            if (dimAttrib.getLockType() == 3) {
                int limit = dimAttrib.getLockLimit();
                if (limit < adjustedBlockCount)
                    adjustedBlockCount = limit;
            }
        } catch (WebObjectsException e) {
        }
        return adjustedBlockCount;
    }

    public Document getDocument() throws WebBeanException {
        return null;
    }

    public int getType() {
        return 4194304;
    }

    /**
     * Writes the bean's fields in one fixed order, or reads them in that order when a tokenizer is
     * given, so both branches of every step must change together. On restore the change mode comes
     * from what was read: 2 for a non-empty object ID, else 1 for a non-empty name, then 16384 for
     * any dimension ID, which overrides both. For example, ID "A", name "N" and dimension "D" end
     * in mode 16384.
     */
    protected void doFlatState(FlatStateSerializer serializer, int howMuchState, FlatStateTokenizer tokenizer) {
        boolean restore = tokenizer != null;
        String methodName = "doFlatState";
        // State level indicator; only minimal state (0) is supported
        if (restore) {
            int minimalState = tokenizer.nextInt();
            if (minimalState != 0)
                throw new UnsupportedOperationException("Only minimal flat state is supported");
        } else
            serializer.addInt(0);

        if (restore) {
            _objectID = tokenizer.nextStr();
            if ((_objectID != null) && (_objectID.length() > 0))
                setChangeBy(2);
        } else {
            serializer.addStr(_objectID);
        }

        if (restore) {
            _objectName = tokenizer.nextStr();
            if ((_objectName != null) && (_objectName.length() > 0)) {
                try {
                    // The name is double URL-encoded on save; if decoding fails, the raw string is
                    // kept. A name read here does not replace mode 2 set from a non-empty ID.
                    _objectName = WebURLDecoder.doubleDecode(_objectName, "UTF-8");
                } catch (Exception e) {
                }
                if (getChangeBy() != 2)
                    setChangeBy(1);
            }
        } else
            try {
                // If encoding fails, the unencoded name is written, and restore then tries to
                // decode it.
                serializer.addStr(WebURLEncoder.doubleEncode(_objectName, "UTF-8"));
            } catch (Exception e) {
                serializer.addStr(_objectName);
            }

        if (restore)
            _objectType = tokenizer.nextInt();
        else {
            serializer.addInt(_objectType);
        }
        if (restore)
            _flags = tokenizer.nextInt();
        else {
            serializer.addInt(_flags);
        }
        if (restore)
            _blockCount = tokenizer.nextInt();
        else {
            serializer.addInt(_blockCount);
        }
        if (restore)
            _blockBegin = tokenizer.nextInt();
        else {
            serializer.addInt(_blockBegin);
        }

        if (restore)
            _matchCase = tokenizer.nextBoolean();
        else {
            serializer.addBoolean(_matchCase);
        }

        if (restore) {
            String dimID = tokenizer.nextStr();
            // An empty dimension ID leaves the current _dimensionID and change mode untouched
            // rather than clearing them.
            if (StringUtils.isNotEmpty(dimID)) {
                _dimensionID = dimID;
                setChangeBy(16384);
            }
        } else if (StringUtils.isNotEmpty(_dimensionID))
            serializer.addStr(_dimensionID);
        else {
            serializer.addStr("");
        }

        if (restore) {
            String filterState = tokenizer.nextStr();
            // A null filter state clears the filter; otherwise a new filter from the object source
            // is restored from the string.
            if (filterState != null) {
                _filter = getObjectSource().getNewFilter();
                _filter.restoreState(filterState);
            } else {
                _filter = null;
            }
        } else if (_filter != null)
            serializer.addObject(_filter);
        else {
            serializer.addObject(null);
        }

        if (restore) {
            String browsePathState = tokenizer.nextStr();
            if (browsePathState != null) {
                // The restored path comes from a fresh element source object of the session's
                // factory, not from _elemSrc.
                _browsePath = getSessionInfo().getFactory().getElementSourceObject().getBrowsePath();
                _browsePath.restoreState(browsePathState);
            } else {
                _browsePath = null;
            }
        } else if (_browsePath != null)
            serializer.addObject(_browsePath);
        else {
            serializer.addObject(null);
        }

        if (restore) {
            String searchPatternValue = tokenizer.nextStr();
            // An empty pattern is stored as null; save writes both null and empty as an empty
            // string.
            if (StringUtils.isNotEmpty(searchPatternValue))
                _searchPattern = searchPatternValue;
            else {
                _searchPattern = null;
            }
        } else if (StringUtils.isNotEmpty(_searchPattern))
            serializer.addStr(_searchPattern);
        else {
            serializer.addStr("");
        }

        if (restore)
            _collectForms = tokenizer.nextBoolean();
        else {
            serializer.addBoolean(_collectForms);
        }

        // Unlike the dimension ID, message and data set IDs are taken as read, so an empty string
        // written on save comes back as empty, not null.
        if (restore)
            _messageID = tokenizer.nextStr();
        else if (StringUtils.isNotEmpty(_messageID))
            serializer.addStr(_messageID);
        else {
            serializer.addStr("");
        }

        if (restore)
            _dataSetID = tokenizer.nextStr();
        else if (StringUtils.isNotEmpty(_dataSetID))
            serializer.addStr(_dataSetID);
        else {
            serializer.addStr("");
        }

        // Search forms come last and travel as their semicolon-separated IDs.
        if (restore)
            restoreSearchForms(tokenizer.nextStr());
        else
            serializer.addStr(genSearchFormIDs());
    }

    /**
     * Replaces _searchForms with forms loaded by ID from a semicolon-separated list; null or empty
     * input leaves it null. The array is sized by token count, so "a;b" gives two slots, and a
     * form that fails to load is logged and its slot stays null.
     */
    private void restoreSearchForms(String searchFormList) {
        String methodName = "restoreSearchForms";
        _searchForms = null;
        if (StringUtils.isNotEmpty(searchFormList)) {
            StringTokenizer tokenizer = new StringTokenizer(searchFormList, ";");
            _searchForms = new WebAttributeForm[tokenizer.countTokens()];
            int index = 0;
            while (tokenizer.hasMoreTokens()) {
                String elem = tokenizer.nextToken();
                try {
                    _searchForms[(index++)] = ((WebAttributeForm) getObjectSource().getObject(elem, 21));
                } catch (WebObjectsException e) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, methodName, "EXCEPTION", e);
                } catch (IllegalArgumentException e) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, methodName, "EXCEPTION", e);
                }
            }
        }
    }

    /**
     * Joins the IDs of _searchForms with semicolons. For example, forms with IDs a and b give
     * "a;b", and no forms give an empty string.
     */
    private String genSearchFormIDs() {
        StringBuffer form_ids = new StringBuffer();
        if ((_searchForms != null) && (_searchForms.length > 0)) {
            for (int i = 0; i < _searchForms.length; i++) {
                if (i != 0) {
                    form_ids.append(";");
                }
                form_ids.append(_searchForms[i].getID());
            }
        }
        return form_ids.toString();
    }

    /**
     * Writes a bean element of type attb that holds an attb element carrying the object and block
     * settings. howMuchState must be 1 or 2: 0 is rejected as unsupported and any other value as
     * illegal. Optional IDs are written only when non-null, and the filter, browse path and search
     * pattern become child elements.
     */
    protected void saveXMLState(XMLStateSerializer serializer, int howMuchState) {
        String methodName = "saveXMLState";

        if (howMuchState == 0) {
            UnsupportedOperationException e = new UnsupportedOperationException("Folder Bean does not support this method for howMuchState = " + howMuchState);

            Log.logger.logp(Level.WARNING, CLASSNAME, methodName, "EXCEPTION", e);
            throw e;
        }

        if ((howMuchState != 1) && (howMuchState != 2)) {
            IllegalArgumentException e = new IllegalArgumentException("Input parameter for howMuchState should be a value in EnumWebPersistableState.");

            Log.logger.logp(Level.WARNING, CLASSNAME, methodName, "EXCEPTION", e);
            throw e;
        }

        // These element names are what StateHandler checks by depth when reading back, so they
        // must stay in step with it.
        serializer.addChild("bean").addAttribute("bt", "attb");
        serializer.addChild("attb");

        serializer.addAttribute("hms", howMuchState);
        serializer.addAttribute("did", _objectID);
        serializer.addAttribute("n", _objectName);
        serializer.addAttribute("t", _objectType);
        serializer.addAttribute("of", _flags);
        serializer.addAttribute("bb", _blockBegin);
        serializer.addAttribute("bc", _blockCount);
        serializer.addAttribute(COLLECT_FORMS, String.valueOf(_collectForms));
        serializer.addAttribute(MATCHCASE, String.valueOf(_matchCase));

        if (_dimensionID != null) {
            serializer.addAttribute(DIM_ID, _dimensionID);
        }

        if (_messageID != null)
            serializer.addAttribute(MESSAGE_ID, _messageID);

        if (_dataSetID != null)
            serializer.addAttribute(DATASET_ID, _dataSetID);

        if (_filter != null) {
            serializer.addChild(FILTER);
            serializer.addRawXML(_filter.saveState(howMuchState));
            serializer.closeElement();
        }
        if (_browsePath != null) {
            serializer.addChild(BROWSE_PATH);
            serializer.addRawXML(_browsePath.saveState(howMuchState));
            serializer.closeElement();
        }

        if (_searchPattern != null) {
            serializer.addChild(SEARCH_PATTERN);
            serializer.addText(_searchPattern);
            serializer.closeElement();
        }

        if (_searchForms != null) {
            serializer.addAttribute(SEARH_FORMS, genSearchFormIDs());
        }

        serializer.closeElements("bean", true);
    }

    protected AbstractHandler getStateHandler() {
        return new StateHandler();
    }

    /**
     * Reads the attb element's attributes into the fields after the superclass handles its own,
     * and forces change mode 16384 so the next update reloads the object. Missing optional IDs
     * become null.
     */
    protected void handleStateAttributes(AttributesXt attributes) throws IllegalArgumentException, SAXSupportException {
        super.handleStateAttributes(attributes);

        _objectType = attributes.getIntValue("t");
        _blockBegin = attributes.getIntValue("bb");
        _blockCount = attributes.getIntValue("bc");
        _flags = attributes.getIntValue("of");
        _dimensionID = attributes.getStrValue(DIM_ID, null);
        _collectForms = attributes.getBoolValue(COLLECT_FORMS);
        _matchCase = attributes.getBoolValue(MATCHCASE);
        restoreSearchForms(attributes.getStrValue(SEARH_FORMS));
        _messageID = attributes.getStrValue(MESSAGE_ID, null);
        _dataSetID = attributes.getStrValue(DATASET_ID, null);

        setChangeBy(16384);
    }

    public String getDimensionID() {
        return _dimensionID;
    }

    /**
     * Empty IDs are ignored. A new ID drops the cached dimension and selects mode 16384, so update
     * reloads through it.
     */
    public void setDimensionID(String dimensionID) {
        if (StringUtils.isNotEmpty(dimensionID)) {
            _dimensionID = dimensionID;
            setChangeBy(16384);
            _dimension = null;
        }
    }

    /**
     * Creates the filter lazily: it is the element source's own filter once the object is loaded,
     * or otherwise a new standalone filter that doCollectData later copies into the source.
     */
    public WebFilter getFilter() {
        if (_filter == null) {
            if (_objectInfo != null)
                _filter = ((WebAttribute) _objectInfo).getElementSource().getFilter();
            else {
                _filter = getObjectSource().getNewFilter();
            }
        }
        return _filter;
    }

    /**
     * Created lazily from the loaded attribute's element source, or otherwise from a fresh element
     * source object; doCollectData copies it into _elemSrc when it differs.
     */
    public WebBrowsePath getBrowsePath() {
        if (_browsePath == null) {
            if (_objectInfo != null)
                _browsePath = ((WebAttribute) _objectInfo).getElementSource().getBrowsePath();
            else {
                _browsePath = getSessionInfo().getFactory().getElementSourceObject().getBrowsePath();
            }
        }
        return _browsePath;
    }

    public String getSearchPattern() {
        return _searchPattern;
    }

    public void setSearchPattern(String pattern) {
        _searchPattern = pattern;
    }

    public boolean getCollectForms() {
        return _collectForms;
    }

    public void setCollectForms(boolean collectForms) {
        _collectForms = collectForms;
    }

    /**
     * Collects data only while _elements is null; after that, the cached elements are returned.
     */
    public WebElements getAttributeElements() throws WebBeanException {
        if (_elements == null)
            collectData();
        return _elements;
    }

    /**
     * Block settings go to the bean and, once update has created it, to the element source too.
     */
    public void setBlockBegin(int blockBegin) {
        super.setBlockBegin(blockBegin);
        if (_elemSrc != null)
            _elemSrc.setBlockBegin(blockBegin);
    }

    public void setBlockCount(int blockCount) {
        super.setBlockCount(blockCount);
        if (_elemSrc != null)
            _elemSrc.setBlockCount(blockCount);
    }

    public void setDataSources(String dataSources) {
        _dataSources = dataSources;
        if (_elemSrc != null)
            _elemSrc.setDataSources(dataSources);
    }

    public boolean getSearchMatchCase() {
        return _matchCase;
    }

    public void setSearchMatchCase(boolean matchCase) {
        _matchCase = matchCase;
    }

    public void setSearchForms(WebAttributeForm[] forms) {
        _searchForms = forms;
    }

    public WebAttributeForm[] getSearchForms() {
        return _searchForms;
    }

    public String getDataSetID() {
        return _dataSetID;
    }

    public String getMessageID() {
        return _messageID;
    }

    public void setDataSetID(String dataSetID) {
        _dataSetID = dataSetID;
    }

    public void setMessageID(String messageID) {
        _messageID = messageID;
    }

    /**
     * Parses XML written by saveXMLState, using element depth to tell apart the bean wrapper, the
     * attb element and its child elements.
     */
    private class StateHandler extends AbstractHandler {
        private StateHandler() {
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception

        {
            super.doStartElement(uri, localName, qName, attributes);
            if (("bean".equals(localName)) && (depth == 1)) {
                AttributeBeanImpl.this.checkBeanType(attributes, "attb");
            } else if (("attb".equals(localName)) && (depth == 2)) {
                _dimension = null;
                _dimensionID = null;
                _filter = null;
                _browsePath = null;
                _elements = null;
                _searchPattern = null;
                _collectForms = false;
                _messageID = null;
                _dataSetID = null;

                AttributeBeanImpl.this.handleStateAttributes(attributes);
            } else if (depth == 3)
                if ("f".equals(localName)) {
                    _filter = AttributeBeanImpl.this.getObjectSource().getNewFilter();
                    _filter.restoreState(parser, uri, localName, qName, attributes);
                } else if ("browsePath".equals(localName)) {
                    _browsePath = AttributeBeanImpl.this.getSessionInfo().getFactory().getElementSourceObject().getBrowsePath();
                    _browsePath.restoreState(parser, uri, localName, qName, attributes);
                }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {
            // The search pattern is stored as text content, so it is read when its element ends.
            if ("searchPattern".equals(localName))
                AttributeBeanImpl.this._searchPattern = getText();
        }
    }
}
