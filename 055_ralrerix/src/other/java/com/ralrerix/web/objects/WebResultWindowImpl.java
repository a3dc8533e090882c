package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each window value is kept twice: in an int field read by the getters, and as an attribute on a
 * "wds" root element that getXML serializes. The document exists only after the first set, or
 * after a load carrying a non-empty attribute, so an untouched or cleared object yields "".
 */
class WebResultWindowImpl implements WebResultWindow {

    private int gridStartRow;
    private int gridMaxRows;
    private int gridStartCol;
    private int gridMaxCols;

    private int graphStartRow;
    private int graphMaxRows;
    private int graphStartCol;
    private int graphMaxCols;

    private String xmlCache;
    private boolean cacheIsGood;

    private WebObjectsFactory factory;
    private boolean readOnly;
    private Document resultWindowDoc;
    private WebReportInstanceImpl ownerInstance;

    private WebObjectsPerfManager perfManager;

    /**
     * These defaults match clear and the fallbacks in loadFromXMLNode: starts are 1 and maximums
     * are -1. Keep the three places in step.
     */
    WebResultWindowImpl(WebObjectsFactory factory) {
        this.factory = factory;
        gridStartRow = 1;
        gridMaxRows = -1;
        gridStartCol = 1;
        gridMaxCols = -1;
        graphStartRow = 1;
        graphMaxRows = -1;
        graphStartCol = 1;
        graphMaxCols = -1;
        xmlCache = "";
        cacheIsGood = false;
        readOnly = false;
        resultWindowDoc = null;
        ownerInstance = null;
        perfManager = new WebObjectsPerfManager();
    }

    /**
     * Clears the object, resetting all of the values.
     * 
     * @exception UnsupportedOperationException
     *                Thrown if this object is read-only.
     */
    public void clear() throws UnsupportedOperationException {
        // init and finish wrap the body in try/finally, so timing ends even when the read-only
        // check throws.
        perfManager.init("WebResultWindow.clear");
        try {
            if (readOnly) {
                throw new UnsupportedOperationException(
                        "Cannot modify a read-only object");
            }
            if (ownerInstance != null) {
                ownerInstance.flushUserCache();
            }
            resultWindowDoc = null; // purge the doc so getXML returns an
            // empty string.

            gridStartRow = 1;
            gridMaxRows = -1;
            gridStartCol = 1;
            gridMaxCols = -1;
            graphStartRow = 1;
            graphMaxRows = -1;
            graphStartCol = 1;
            graphMaxCols = -1;
        } finally {
            perfManager.finish();
        }
    }

    /**
     * This is the central write path for every setter. The read-only check comes first, so a
     * rejected call changes neither the document nor the field. The caller assigns the returned
     * value to its field only after the attribute is written.
     */
    private int setValue(int in_value, String in_attID)
            throws UnsupportedOperationException {
        if (readOnly) {
            throw new UnsupportedOperationException(
                    "Cannot modify a read-only object");
        }
        // Any accepted change flushes the owner's user cache; an object without an owner skips
        // this.
        if (ownerInstance != null) {
            ownerInstance.flushUserCache();
        }
        cacheIsGood = false;

        if (resultWindowDoc == null) {
            initializeDocument();
        }
        // The value is stored in decimal; for example, setGridStartRow(25) writes wsr="25".
        resultWindowDoc.getDocumentElement().setAttribute(in_attID,
                String.valueOf(in_value));

        return in_value;
    }

    /**
     * Gets the number of the first row (in the grid) to return to the browser.
     * 
     * @return An integer value specifying the first row (in the grid) to return
     *         to the browser.
     */

    public int getGridStartRow() {
        return gridStartRow;
    }

    /**
     * Sets the number of the first row (in the grid) to return to the browser.
     * 
     * @param in_value
     *                An integer value specifying the first row (in the grid) to
     *                return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridStartRow(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGridStartRow");
        try {
            setGridStartRowInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    /**
     * Same as the public setter but without the perfManager timing, and package-private.
     */
    void setGridStartRowInternal(int in_value) throws UnsupportedOperationException {
        gridStartRow = setValue(in_value, "wsr");
    }

    /**
     * Gets the maximum number of rows (in the grid) to return to the browser.
     * 
     * @return An integer value specifying the maximum number of rows (in the
     *         grid) to return to the browser.
     */
    public int getGridMaxRows() {
        return gridMaxRows;
    }

    /**
     * Sets the maximum number of rows (in the grid) to return to the browser.
     * 
     * @param in_value
     *                An integer value specifying the maximum number of rows (in
     *                the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridMaxRows(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGridMaxRows");
        try {
            setGridMaxRowsInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    void setGridMaxRowsInternal(int in_value) throws UnsupportedOperationException {
        gridMaxRows = setValue(in_value, "wmr");
    }

    /**
     * Gets the number of the first column (in the grid) to return to the
     * browser.
     * 
     * @return An integer value specifying the first column (in the grid) to
     *         return to the browser.
     */
    public int getGridStartCol() {
        return gridStartCol;
    }

    /**
     * Sets the number of the first column (in the grid) to return to the
     * browser.
     * 
     * @param in_value
     *                An integer value specifying the first column (in the grid)
     *                to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridStartCol(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGridStartCol");
        try {
            setGridStartColInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    void setGridStartColInternal(int in_value) throws UnsupportedOperationException {
        gridStartCol = setValue(in_value, "wsc");
    }

    /**
     * Gets the maximum number of columns (in the grid) to return to the
     * browser.
     * 
     * @return An integer value specifying the maximum number of columns (in the
     *         grid) to return to the browser.
     */
    public int getGridMaxCols() {
        return gridMaxCols;
    }

    /**
     * Sets the maximum number of columns (in the grid) to return to the
     * browser.
     * 
     * @param in_value
     *                An integer value specifying the maximum number of columns
     *                (in the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGridMaxCols(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGridMaxCols");
        try {
            setGridMaxColsInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    void setGridMaxColsInternal(int in_value) throws UnsupportedOperationException {
        gridMaxCols = setValue(in_value, "wmc");
    }

    /**
     * Gets the number of the first (secondary) row (in the grid) to return to
     * the browser.
     * 
     * @return An integer value specifying the first (secondary) row (in the
     *         grid) to return to the browser.
     */
    public int getGraphStartRow() {
        return graphStartRow;
    }

    /**
     * Sets the number of the first (secondary) row (in the grid) to return to
     * the browser.
     * 
     * @param in_value
     *                An integer value specifying the first (secondary) row (in
     *                the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphStartRow(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGraphStartRow");
        try {
            setGraphStartRowInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    void setGraphStartRowInternal(int in_value) throws UnsupportedOperationException {
        graphStartRow = setValue(in_value, "grsr");
    }

    /**
     * Gets the maximum number of (secondary) rows (in the grid) to return to
     * the browser.
     * 
     * @return An integer value specifying the maximum number of (secondary)
     *         rows (in the grid) to return to the browser.
     */
    public int getGraphMaxRows() {
        return graphMaxRows;
    }

    /**
     * Sets the maximum number of (secondary) rows (in the grid) to return to
     * the browser.
     * 
     * @param in_value
     *                An integer value specifying the maximum number of
     *                (secondary) rows (in the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphMaxRows(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGraphMaxRows");
        try {
            setGraphMaxRowsInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    void setGraphMaxRowsInternal(int in_value) throws UnsupportedOperationException {
        graphMaxRows = setValue(in_value, "grmr");
    }

    /**
     * Gets the number of the first (secondary) column (in the grid) to return
     * to the browser.
     * 
     * @return An integer value specifying the first (secondary) column (in the
     *         grid) to return to the browser.
     */
    public int getGraphStartCol() {
        return graphStartCol;
    }

    /**
     * Sets the number of the first (secondary) column (in the grid) to return
     * to the browser.
     * 
     * @param in_value
     *                An integer value specifying the first (secondary) column
     *                (in the grid) to return to the browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphStartCol(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGraphStartCol");
        try {
            setGraphStartColInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    void setGraphStartColInternal(int in_value) throws UnsupportedOperationException {
        graphStartCol = setValue(in_value, "grsc");
    }

    /**
     * Gets the maximum number of (secondary) columns (in the grid) to return to
     * the browser.
     * 
     * @return An integer value specifying the maximum number of (secondary)
     *         columns (in the grid) to return to the browser.
     */
    public int getGraphMaxCols() {
        return graphMaxCols;
    }

    /**
     * Sets the maximum number of (secondary) columns (in the grid) to return to
     * the browser.
     * 
     * @param in_value
     *                An integer value specifying the maximum number of
     *                (secondary) columns (in the grid) to return to the
     *                browser.
     * 
     * @exception UnsupportedOperationException
     *                    Thrown if this object is read-only.
     */
    public void setGraphMaxCols(int in_value) throws UnsupportedOperationException {
        perfManager.init("WebResultWindow.setGraphMaxCols");
        try {
            setGraphMaxColsInternal(in_value);
        } finally {
            perfManager.finish();
        }
    }

    void setGraphMaxColsInternal(int in_value) throws UnsupportedOperationException {
        graphMaxCols = setValue(in_value, "grmc");
    }

    /**
     * Creates the empty "wds" root that setValue adds attributes to. It holds only values set
     * since the last clear or load.
     */
    private void initializeDocument() {
        DOMSupport helper = DOMSupport.newInstance();
        resultWindowDoc = helper.newDocument();
        Element docNode = resultWindowDoc.createElement("wds");
        resultWindowDoc.appendChild(docNode);
    }

    /**
     * Returns "" when no value has been set since construction, since clear, or since a load that
     * carried none of the eight attributes.
     */
    String getXML() {
        String xml = "";
        DOMSupport helper = DOMSupport.newInstance();

        if (resultWindowDoc != null) {
            xml = helper.serialize(resultWindowDoc);
        }
        return xml;
    }

    /**
     * DOM getAttribute gives "" for a missing attribute, so absent and empty both keep in_default
     * and add nothing to the document. A present value is parsed and written back through
     * setValue. A non-numeric value therefore throws NumberFormatException, and a read-only object
     * throws UnsupportedOperationException.
     */
    private int processSettingValue(String in_attValue, int in_default,
            String in_attID) {
        int outVal = in_default;

        if (in_attValue != null && in_attValue.length() != 0) {
            outVal = Integer.parseInt(in_attValue);
            setValue(outVal, in_attID);
        }

        return outVal;
    }

    void loadFromXML(String in_xml) {
        // clear runs first, so a read-only object rejects any load, and a null or empty in_xml
        // leaves all defaults.
        clear();
        if (in_xml != null && in_xml.length() != 0) {
            DOMSupport helper = DOMSupport.newInstance();

            try {
                resultWindowDoc = helper.parse(in_xml);
            } catch (XMLSupportException ex) {
                // Parse failures surface as an unchecked WebObjectsRuntimeException carrying the
                // parser message.
                throw new WebObjectsRuntimeException(ex.getMessage(),
                        -2147205070);
            }

            // The parsed document is only read here; loadFromXMLNode discards it and builds a
            // fresh one.
            loadFromXMLNode(resultWindowDoc.getDocumentElement());
        }
    }

    void loadFromXMLNode(Node in_xmlNode) {
        // Purged so that setValue starts a new document holding only the eight known attributes.
        // For example, loading <wds wsr="5" x="9"/> leaves gridStartRow at 5 and the rest at
        // defaults, and getXML then yields a wds element with wsr="5" only.
        resultWindowDoc = null; // purge the doc before reloading the settings.
        cacheIsGood = false;
        // The node must be an Element; anything else fails this cast.
        Element resultWindowElem = (Element) in_xmlNode;

        gridStartRow = processSettingValue(resultWindowElem
                .getAttribute("wsr"), 1, "wsr");
        gridStartCol = processSettingValue(resultWindowElem
                .getAttribute("wsc"), 1, "wsc");
        gridMaxRows = processSettingValue(resultWindowElem
                .getAttribute("wmr"), -1, "wmr");
        gridMaxCols = processSettingValue(resultWindowElem
                .getAttribute("wmc"), -1, "wmc");

        graphStartRow = processSettingValue(resultWindowElem
                .getAttribute("grsr"), 1, "grsr");
        graphStartCol = processSettingValue(resultWindowElem
                .getAttribute("grsc"), 1, "grsc");
        graphMaxRows = processSettingValue(resultWindowElem
                .getAttribute("grmr"), -1, "grmr");
        graphMaxCols = processSettingValue(resultWindowElem
                .getAttribute("grmc"), -1, "grmc");
    }

    /**
     * The flag guards the setters, clear and the loads. Getters and clone ignore it, and a clone
     * inherits it.
     */
    void setReadOnly(boolean in_isReadOnly) {
        readOnly = in_isReadOnly;
    }

    boolean getReadOnly() {
        return readOnly;
    }

    void setOwnerInstance(WebReportInstanceImpl in_ownerInstance) {
        ownerInstance = in_ownerInstance;
    }

    protected Object clone() {
        // The new instance gets the same factory and a fresh perfManager from the constructor.
        WebResultWindowImpl clonedObject = new WebResultWindowImpl(factory);

        clonedObject.cacheIsGood = cacheIsGood;
        clonedObject.graphMaxCols = graphMaxCols;
        clonedObject.graphMaxRows = graphMaxRows;
        clonedObject.graphStartCol = graphStartCol;
        clonedObject.graphStartRow = graphStartRow;
        clonedObject.gridMaxCols = gridMaxCols;
        clonedObject.gridMaxRows = gridMaxRows;
        clonedObject.gridStartCol = gridStartCol;
        clonedObject.gridStartRow = gridStartRow;
        // The owner reference is shared, so both copies flush the same instance's cache.
        clonedObject.ownerInstance = ownerInstance;

        clonedObject.readOnly = readOnly;
        // The document is deep-copied into a new one via importNode, so setting a value on the
        // clone never alters this object's XML.
        if (resultWindowDoc != null) {
            clonedObject.resultWindowDoc = DOMSupport.newInstance()
                    .newDocument();
            Node docEle = clonedObject.resultWindowDoc.importNode(
                    resultWindowDoc.getDocumentElement(), true);
            clonedObject.resultWindowDoc.appendChild(docEle);
        } else {
            clonedObject.resultWindowDoc = null;
        }
        clonedObject.xmlCache = xmlCache;

        return clonedObject;
    }
}
