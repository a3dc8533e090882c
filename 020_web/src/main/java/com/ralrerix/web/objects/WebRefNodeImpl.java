/*
 * A node that points at a derived element (its target) and carries a visibility flag. Setting the
 * target marks the node modified. In long form the target is registered as a dependent of the
 * enclosing object info, then written inside an "rn" element with a "vsb" attribute. Reading long
 * form takes "vsb" from the element's attributes and hands the children to RnHandler, which
 * resolves the target from its "rfd" reference. The short form writes and reads nothing for this
 * node type, and the prompt and data-set members return null or false or ignore their input.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

class WebRefNodeImpl extends WebNodeImpl implements WebRefNode {

    private WebDerivedElementImpl target;
    private boolean visible;

    WebRefNodeImpl(WebObjectsFactory factory, int key, WebExpressionImpl expression) {
        super(factory, 1, 15, key, expression);
    }

    //#region WebRefNode methods

    public void setTarget(WebObjectInfo obj) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(WebRefNodeImpl.CLASSNAME, "setTarget", new Object[] { obj });
        }

        try {
            // The node is flagged modified before the cast, so an argument that is not a
            // WebDerivedElementImpl throws ClassCastException with the flag already set; null
            // passes the cast and clears the target.
            setModified(true);
            target = (WebDerivedElementImpl)obj;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(WebRefNodeImpl.CLASSNAME, "setTarget");
            }
        }
    }

    public WebObjectInfo getTarget() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRefNodeImpl.CLASSNAME, "getTarget", "Property value", target);
        }

        return target;
    }
    //#endregion

    //#region WebRefNodeImpl methods
    WebDerivedElementImpl getTargetImpl() {
        return target;
    }

    boolean getVisibleImpl() {
        return visible;
    }
    //#endregion

    //#region WebNodeImpl methods override

    void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl oi) {
        // Registering the target here lets the reference written by buildTypeSpecificLongBody be
        // resolved when the long form is read back; with no target, nothing is registered and no
        // body is written.
        if (target != null) {
            oi.addDependent(builder, target);
        }
    }

    void buildTypeSpecificLongBody(WebXMLBuilder builder) {
        if (target != null) {
            builder.addChild("rn");
            builder.addBoolAttribute("vsb", visible);
            target.buildObjectNode(builder);
            builder.closeElement();
        }
    }

    void handleTypeSpecificShort(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
    }

    void buildTypeSpecificShortXML(WebXMLBuilder builder) {
    }

    void handleTypeSpecificLong(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
        // "vsb" comes from the attributes of the element being handled, before its child elements
        // are parsed.
        visible = attrs.getBoolValue("vsb");

        // The handler is not stored, so its constructor must attach it to the parser for the child
        // elements to reach it.
        new RnHandler(parser);
    }
   //#endregion

    //#region WebNode Methods

    public WebPromptInstances getPromptInstances() {
        return null;
    }

    public boolean containsPrompts() {
        return false;
    }
    //#endregion

    //#region WebRefNodeImpl Methods
    public WebObjectInfo getDataSetObj() { 
        return null; 
    }
    
    public void setDataSetObj(WebObjectInfo dataSetObj) {
    }
    //#endregion 

    private class RnHandler extends AbstractHandler {

        RnHandler(SAXSupport parser) throws SAXSupportException {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            // Only direct children are examined; the "rfd" value is looked up among the dependents
            // and cast, replacing any earlier target.
            if (depth == 1) {
                target = (WebDerivedElementImpl)dependentContainer.getDependent(attrs.getValue("rfd"));
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {
        }
    }

    /**
     * Class name used as the source in the log records above.
     */
    private static final String CLASSNAME = WebRefNodeImpl.class.getName();
}
