package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Residue node (node type 8): stands for the elements of an attribute that no derived element
 * takes; its target attribute travels in the long XML form as an object node with an "rfd"
 * reference.
 */
class WebResidueNodeImpl extends WebNodeImpl implements WebResidueNode {

    private WebObjectInfoImpl target;

    WebResidueNodeImpl(WebObjectsFactory factory, int key, WebExpressionImpl expression) {
        super(factory, 1, 8, key, expression);
    }

    //#region WebResidueNode methods

    public void setTarget(WebAttribute attribute) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(WebResidueNodeImpl.CLASSNAME, "setTarget", new Object[] { attribute });
        }

        try {
            setModified(true);
            target = (WebObjectInfoImpl)attribute;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(WebResidueNodeImpl.CLASSNAME, "setTarget");
            }
        }
    }

    public WebAttribute getTarget() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebResidueNodeImpl.CLASSNAME, "getTarget", "Property value", target);
        }

        return (WebAttribute)target;
    }
    //#endregion

    //#region WebNodeImpl methods override

    void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl oi) {
        // The attribute is registered as a dependent so that the "rfd" reference written in the
        // long body can be resolved when the XML is read back.
        if (target != null) {
            oi.addDependent(builder, target);
        }
    }

    void buildTypeSpecificLongBody(WebXMLBuilder builder) {
        if (target != null) {
            target.buildObjectNode(builder);
        }
    }

    void handleTypeSpecificShort(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
    }

    void buildTypeSpecificShortXML(WebXMLBuilder builder) {
    }

    void handleTypeSpecificLong(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
        String id = attrs.getValue("rfd");
        if (id != null && id.length() > 0) {
            target = (WebObjectInfoImpl)dependentContainer.getDependent(id);
        }
    }
    //#endregion

    private static final String CLASSNAME = WebResidueNodeImpl.class.getName();
}
