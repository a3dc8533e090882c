/*
 * Holds a security filter made of an expression and two dimty levels, top and bottom, writes it
 * out as XML and rebuilds it from parsed XML. init creates the three parts. buildXMLBody writes
 * them inside an "mdsf" element. handleBody calls init again and then lets MdsfHandler send the
 * "exp", "tl" and "bl" children to the expression or to a DmyHandler bound to one level. isDirty
 * and markAsUnmodified combine the base object's flag with each part's. saveXMLState and
 * restoreState wrap that XML in a "state" element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Package-private class that is the implementation of WebMDSecurityFilter. It
 * extends WebObjectInfoImpl.
 */
class WebMDSecurityFilterImpl extends WebObjectInfoImpl implements WebMDSecurityFilter {

    /**
     * Replaced each time init runs, so a caller that kept an earlier getExpression result still
     * holds the old instance.
     */
    private WebExpressionImpl expr;
    private WebDimtyImpl topLevel;
    private WebDimtyImpl bottomLevel;

    /**
     * Package-private constructor.
     *
     * @param factory
     */
    WebMDSecurityFilterImpl(WebObjectsFactory factory) {
        // Both constructors pass the same type code, 58, to the base class.
        super(factory, 58);
        // init reads factory, so it must follow the super call.
        init();
    }

    WebMDSecurityFilterImpl(WebObjectsFactory factory, String ID) {
        super(factory, ID, 58);
        init();
    }

    /**
     * Builds fresh, empty parts. handleBody calls it again, so parsed data replaces the earlier
     * parts instead of merging into them.
     */
    private void init() {
        expr = new WebExpressionImpl(factory, this);
        topLevel = new WebDimtyImpl(factory);
        bottomLevel = new WebDimtyImpl(factory);
    }

    /**
     * @see com.ralrerix.web.objects.admin.users.WebMDSecurityFilter#getExpression()
     */
    public WebExpression getExpression() {
        return expr;
    }

    /**
     * @see com.ralrerix.web.objects.admin.users.WebMDSecurityFilter#getTopLevel()
     */
    public WebDimty getTopLevel() {
        return topLevel;
    }

    /**
     * @see com.ralrerix.web.objects.admin.users.WebMDSecurityFilter#getBottomLevel()
     */
    public WebDimty getBottomLevel() {
        return bottomLevel;
    }

    /**
     * Delegates to the expression, so it reflects the expression currently held, which may have
     * been replaced by a parse.
     */
    public String getExpressionPlainText() {
        return expr.getPlainText();
    }

    @Override
    void buildOis(WebXMLBuilder buf) {
        // Base class first, then the parts in the same order buildXMLBody writes them.
        super.buildOis(buf);
        expr.buildOis(buf, this);
        topLevel.buildOis(buf, this);
        bottomLevel.buildOis(buf, this);
    }

    @Override
    void buildXMLBody(WebXMLBuilder buf) {
        // Resulting shape is mdsf, then the expression, then tl wrapping the top level, then bl
        // wrapping the bottom level. These tag names must match the ones MdsfHandler checks.
        buf.addChild("mdsf");
        expr.buildXMLBody(buf, false);
        buf.addChild("tl");
        topLevel.buildXMLBody(buf);
        buf.closeElements("tl", true);
        buf.addChild("bl");
        bottomLevel.buildXMLBody(buf);
        buf.closeElements("bl", true);
        buf.closeElements("mdsf", true);
    }

    /**
     * Returns true if any of this object's components (the Expression, the
     * Top-Level, or the Bottom-Level) has been modified.
     *
     * @return boolean at least one component is modified.
     */
    @Override
    public boolean isDirty() {
        // The expression reports changes through isModified, while the levels expose a public
        // isDirty field. The check stops at the first true.
        return super.isDirty() || expr.isModified() || topLevel.isDirty || bottomLevel.isDirty;
    }

    /**
     * Marks this WebMDSecurityFilter and its components as 'not dirty'.
     */
    @Override
    void markAsUnmodified() {
        // Must reset every flag that isDirty reads. The expression is cleared through its root
        // node, the levels through their fields.
        super.markAsUnmodified();
        ((WebNodeImpl) expr.getRootNode()).setModified(false);
        topLevel.isDirty = false;
        bottomLevel.isDirty = false;
    }

    /**
     * method overriden - for parsing part
     */
    @Override
    void handleBody(SAXSupport parser, String tagName, AttributesXt attributes) throws SAXException {
        // Other tags are ignored. For "mdsf", the old parts are discarded before the new handler
        // fills the new ones.
        if ("mdsf".equals(tagName)) {
            init();
            new MdsfHandler(parser);
        }
    }

    /**
     * On a "state" element at depth 1, hands the parser to the base class's embedded parsing.
     * Element ends are ignored.
     */
    public class StateHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, Attributes attributes) throws Exception {
            if (depth == 1 && "state".equals(localName))
                WebMDSecurityFilterImpl.super.handleEmbedded(parser);
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {

        }
    }

    @Override
    protected void saveXMLState(StringBuffer state, int fullSave) throws UnsupportedOperationException {
        // The state element always carries the ID, type and subtype. The body is added only under
        // the fullSave rule: with fullSave 1, an object that is neither dirty nor new yields an
        // element with just those three attributes. The finally block closes "state" even if
        // buildXML throws.
        WebXMLBuilder buf = new WebXMLBuilder(state);
        buf.addChild("state");
        buf.addAttribute("did", getID());
        buf.addAttribute("tp", getType());
        buf.addAttribute("stp", getSubType());
        try {
            // 2 saves everything, 1 saves only when modified or new
            if ((fullSave == 2) || ((fullSave == 1) && (isDirty() || isNew())))
                super.buildXML(buf);
        } finally {
            buf.closeElements("state", true);
        }
    }

    /**
     * Returns a new handler on each call.
     */
    protected AbstractHandler getStateHandler() throws UnsupportedOperationException {
        return new StateHandler();
    }

    @Override
    public boolean restoreState(SAXSupport support, String namespaceURI, String localName, String qName, Attributes attributes) {
        // Namespace, names and attributes are ignored. It returns false only on SAXException; any
        // other exception propagates.
        try {
            super.handleEmbedded(support);
        } catch (SAXException e) {
            return false;
        }
        return true;
    }

    class MdsfHandler extends AbstractHandler {
        MdsfHandler(SAXSupport parser) {
            super(parser);

        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
            // Only elements at depth 1 are sent to a part, and unknown tags are skipped. A
            // DmyHandler is created for each level element.
            if (depth == 1) {
                if ("exp".equals(localName))
                    expr.handleRoot(parser, WebMDSecurityFilterImpl.this, atts);
                else if ("tl".equals(localName))
                    new DmyHandler(parser, topLevel);
                else if ("bl".equals(localName))
                    new DmyHandler(parser, bottomLevel);
            }
        };

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        };
    }

    /**
     * Bound to one level object, so the same class serves both "tl" and "bl".
     */
    class DmyHandler extends AbstractHandler {
        WebDimtyImpl dmyObj;

        DmyHandler(SAXSupport parser, WebDimtyImpl dmyObj) {
            super(parser);
            this.dmyObj = dmyObj;

        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
            // Only a "dmy" element at depth 1 is passed on, together with this filter, to the
            // bound level.
            if (depth == 1 && "dmy".equals(localName))
                dmyObj.handleDmy(parser, atts, WebMDSecurityFilterImpl.this);
        };

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        };
    }

}
