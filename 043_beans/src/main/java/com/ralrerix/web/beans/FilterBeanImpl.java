/*
 * Holds the state for viewing or editing a filter object: the view mode and a child expression
 * bean created on first use. getExpressionBean creates and registers that child, and data
 * collection, saving, child lookup and both restore paths go through it. XML state is an "ftb"
 * element holding the bean's fields, an optional "filter" element with the filter object's own
 * state, and an optional "expr" element with the expression bean's state. The state handlers read
 * that same layout back. Flat state carries the same fields in a fixed order, and is skipped in
 * browse mode.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class FilterBeanImpl extends AbstractEditableObjectBean implements FilterBean {

    /**
     * Null until getExpressionBean is first called; init sets it back to null on each reset.
     */
    FilterExpressionBeanImpl _expressionBean;
    private int _viewMode;

    FilterBeanImpl() {
        init();
    }

    protected void reset() {
        super.reset();
        init();
    }

    /**
     * Restores filter defaults: object type 1, with bits 0x200 and 0x400 ORed into the flags and
     * the other flag bits left as they were.
     */
    private void init() {
        _objectType = 1;
        _flags |= (0x200 | 0x400);
        _expressionBean = null;
    }

    public int getType() {
        return 514;
    }

    /**
     * Example: the first call creates the child with persist mode 1 and adds it under its own
     * name; later calls return that same instance.
     */
    public ExpressionBean getExpressionBean() {
        if (_expressionBean == null) {
            _expressionBean = new FilterExpressionBeanImpl(this);
            _expressionBean.setPersistMode(1);
            addChild(_expressionBean.getName(), _expressionBean);
        }
        return _expressionBean;
    }

    /**
     * Casts the object info to WebFilter, so a different object type throws ClassCastException.
     */
    public WebExpression getExpression() throws WebBeanException {
        if (this.getObjectInfo() != null) {
            return ((WebFilter) this.getObjectInfo()).getExpression();
        } else {
            return null;
        }
    }

    public int getViewMode() {
        return _viewMode;
    }

    /**
     * Switching to 2 from another mode marks the bean stale. Setting the current mode again, or
     * switching to 1, leaves the stale flag alone. Any other value throws.
     */
    public void setViewMode(int viewMode) {
        // 1 = browse, 2 = edit
        if (viewMode == 1 || viewMode == 2) {
            if (viewMode != _viewMode) {
                _viewMode = viewMode;
                if (_viewMode == 2)
                    setStale(true);
            }
        } else {
            throw new IllegalArgumentException("input value only can be VIEWMODE_BROWSE or VIEWMODE_EDIT.");
        }
    }

    /**
     * Error info is cleared and status 2 is set before collecting. If the expression bean throws,
     * the status stays at 2 and the exception propagates; otherwise it ends at 3.
     */
    protected void doCollectData() throws WebBeanException {
        setErrorInfo(null);
        setXMLStatus(2);

        // force objectInfo get populated
        this.getObjectInfo();

        // and then to collect expression info
        if (_expressionBean != null) {
            // The expression bean is collected only if it already exists; this step never creates
            // it.
            _expressionBean.collectData();
        }
        setXMLStatus(3);

    }

    protected void update() throws WebBeanException {
        super.update();

    }

    public Document getDocument() throws WebBeanException {
        // there is no need to generate the filter in XML format
        return null;
    }

    String getBeanTypeStr() {
        return "ftb";
    }

    public int getDefaultStateLevel() {
        return 2;
    }

    /**
     * The attribute names written here (vm, did, objName, isNew, folderId, beanName,
     * hasCollectedData) must match those EmbeddedStateHandler reads back.
     */
    protected void saveXMLState(XMLStateSerializer ser, int persistMode) {
        ser.addChild("ftb");

        ser.addAttribute("vm", _viewMode);
        ser.addBoolAttribute("isStale", this.isStale());

        if (_objectID != null) {
            ser.addAttribute("did", _objectID);
        }

        if (_objectName != null) {
            ser.addAttribute("objName", _objectName);
        }

        ser.addBoolAttribute("isNew", _isNew);
        ser.addAttribute("folderId", getFolderIdImpl());
        ser.addAttribute("beanName", this.getName());
        ser.addBoolAttribute("hasCollectedData", _hasCollectedData);

        if (_objectInfo != null) {
            ser.addChild("filter");
            ser.addAttribute("did", _objectInfo.getID());
            // The filter's own saved XML is nested inside "filter", and the restore handler passes
            // that element back to the filter's restoreState.
            ser.addRawXML(((WebFilter) _objectInfo).saveState(persistMode));
            ser.closeElement();
        }

        if (_expressionBean != null) {
            ser.addChild("expr");
            _expressionBean.saveXMLState(ser, persistMode);
            ser.closeElements("expr", true);
        }

        ser.closeElement();
    }

    protected AbstractHandler getStateHandler() {
        return new StateHandler();
    }

    /**
     * Reacts only to an "ftb" element at depth 1, handing the rest of the parse to an
     * EmbeddedStateHandler.
     */
    private class StateHandler extends AbstractHandler {
        protected void doStartElement(String namespaceURI, String localname, String qname, AttributesXt atts) throws SAXException {
            if (depth == 1 && "ftb".equals(localname)) {
                new EmbeddedStateHandler(parser, namespaceURI, localname, qname, atts);
            }
        }

        protected void doEndElement(String namespaceURI, String localname, String qname) throws SAXException {
        }
    }

    private class EmbeddedStateHandler extends AbstractHandler {

        private static final String CLASSNAME = "com.ralrerix.web.beans.FilterBeanImpl$EmbeddedStateHandler";

        /**
         * Resets the whole bean first, including dropping any expression bean, so fields absent
         * from the attributes end up at their reset values. The two boolean flags are true only
         * when their attribute is exactly "1".
         */
        EmbeddedStateHandler(SAXSupport parser, String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            super(parser);

            FilterBeanImpl.this.reset();

            _viewMode = SAXSupport.getIntAttribute(localName, atts, "vm");
            _objectID = atts.getValue("did");
            _objectName = atts.getValue("objName");
            _objectType = 1;
            setName(atts.getValue("beanName"));

            _hasCollectedData = "1".equals(atts.getValue("hasCollectedData"));

            _isNew = "1".equals(atts.getValue("isNew"));

            setFolderId(atts.getValue("folderId"));
        }

        /**
         * At depth 1, "filter" loads the filter by its did and type and lets it restore itself,
         * logging any WebObjectsException as a warning instead of throwing. "expr" creates the
         * expression bean if needed and hands it the element.
         */
        protected void doStartElement(String namespaceURI, String localname, String qname, AttributesXt atts) {
            if (depth == 1) {
                if ("filter".equals(localname)) {
                    String objId = atts.getValue("did");
                    try {
                        _objectInfo = getWebObjectsFactory().getObjectSource().getObject(objId, _objectType);
                        ((WebFilter) _objectInfo).restoreState(parser, namespaceURI, localname, qname, atts);
                    } catch (WebObjectsException e) {
                        Log.logger.logp(Level.WARNING,CLASSNAME, "doStartElement", "EXCEPTION", e);
                    }
                } else if ("expr".equals(localname))
                {
                    ExpressionBean expressionBean = getExpressionBean();
                    expressionBean.restoreState(parser, namespaceURI, localname, qname, atts);
                }
            }

            // Nested "mi" elements go to the filter object, so they depend on a "filter" element
            // having set _objectInfo earlier in the same parse.
            if (depth == 2) {
                if ("mi".equals(localname)) {
                    ((WebFilter) _objectInfo).restoreState(parser, namespaceURI, localname, qname, atts);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localname, String qname) throws SAXException {
        }
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new FilterEventHandler();
    }

    /**
     * The browse check reads the current _viewMode, so a bean still in mode 1 neither writes nor
     * consumes any tokens. Otherwise the name, view mode, object type, object name and ID are
     * written and read in this exact order, so both sides must change together.
     */
    protected void doFlatState(FlatStateSerializer ser, int persistMode, FlatStateTokenizer tok) {
        final boolean isRestore = tok != null;
        if (_viewMode == 1) {
            // skip the object required caching
            return;
        }

        if (isRestore) {
            setName(tok.nextStr());
        } else {
            ser.addStr(this.getName());
        }

        if (isRestore) {
            _viewMode = tok.nextInt();
        } else {
            ser.addInt(_viewMode);
        }

        if (isRestore) {
            _objectType = tok.nextInt();
        } else {
            ser.addInt(_objectType);
        }

        if (isRestore) {
            setObjectName(tok.nextStr());
        } else {
            ser.addStr(_objectName);
        }

        if (isRestore) {
            setObjectID(tok.nextStr());
        } else {
            ser.addStr(_objectID);
        }

        // On restore, a remaining token goes to the expression bean, which is created if needed.
        // On save, the bean is written only if it already exists.
        if (isRestore && tok.hasMoreTokens()) {
            String tmp = tok.nextStr();
            ExpressionBean bean = this.getExpressionBean();
            bean.restoreState(tmp);
        } else if (_expressionBean != null) {
            ser.addObject(_expressionBean);
        }

    }

    /**
     * The name "fexb" always resolves to the expression bean, creating it on demand; other names
     * go to the superclass.
     */
    public WebComponent getChild(String name) {
        return "fexb".equals(name) ? getExpressionBean() : super.getChild(name);
    }

    /**
     * The expression bean is synchronized first, and created if needed, before the superclass save
     * runs; saveAs follows the same order.
     */
    public void save() throws WebBeanException {
        this.getExpressionBean().synchronize();
        super.save();
    }

    public void saveAs(String name, String desc, String target, boolean overwrite) throws WebBeanException {
        this.getExpressionBean().synchronize();
        super.saveAs(name, desc, target, overwrite);
    }

}
