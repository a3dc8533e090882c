/*
 * Holds one relationship's settings: four integer type codes, an optional guide object, a list of
 * directed join attributes and an optional expression. Writes them as display XML (builder or
 * DOM), long XML and short XML, and reads the long and short forms back. The constructor and both
 * read entry points call reset, so values missing from the input stay at zero or null and the
 * join-attribute list is empty. Setters pass the modified flag to the parent node given through
 * setParentNode. setGuide derives the relationship type from the guide's object type, while
 * setRelationshipType refuses the guide-based types and clears the guide.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebRelationshipImpl implements WebRelationship {

    //#region Constructors
    WebRelationshipImpl(WebObjectsFactory factory) {
        this.factory = factory;
        // After reset the join-attribute list exists, so getJoinAttributes returns a list rather
        // than null.
        reset();
    }
    //#endregion

    //#region WebRelationshipImpl Methods
    void setParentNode(WebNodeImpl parent) {
        this.parentNode = parent;
    }

    void setModified(boolean isModified) {
        // The relationship keeps no modified flag of its own; before setParentNode is called,
        // changes are not reported anywhere.
        if (parentNode != null) {
            parentNode.setModified(isModified);
        }
    }

    /**
     * Each type code of 0 is left out, so a relationship with only joinType 2 writes just a
     * "join_type" element with text "2". The guide and each join attribute appear in their short
     * display form.
     */
    void generateDisplayXML(WebXMLBuilder builder) throws WebObjectsException {
        builder.addChild("relationship");
        if (erType != 0) {
            builder.addChild("er_type");
            builder.addText(String.valueOf(erType));
            builder.closeElement();
        }
        if (joinType != 0) {
            builder.addChild("join_type");
            builder.addText(String.valueOf(joinType));
            builder.closeElement();
        }
        if (partialType != 0) {
            builder.addChild("partial_type");
            builder.addText(String.valueOf(partialType));
            builder.closeElement();
        }
        if (relationshipType != 0) {
            builder.addChild("relationship_type");
            builder.addText(String.valueOf(relationshipType));
            builder.closeElement();
        }
        if (guide != null) {
            builder.addChild("guide");
            guide.generateShortDisplayOi(builder);
            builder.closeElement();
        }
        if (joinAttributes != null && joinAttributes.size() > 0) {
            builder.addChild("join_attributes");
            for (int i = 0; i < joinAttributes.size(); i++) {
                builder.addChild("join_attribute");
                WebDirectedAttribute attr =
                    joinAttributes.get(i);
                // The cast assumes every join attribute's object is a WebAttributeImpl, since only
                // that class's generateShortDisplayOi is called.
                WebAttributeImpl theAttr =
                    (WebAttributeImpl) attr.getAttribute();
                theAttr.generateShortDisplayOi(builder);
                builder.addChild("direction");
                builder.addText(
                    String.valueOf(attr.getDirection()));
                // The first close ends "direction" and the second ends "join_attribute"; the
                // closing close after the loop ends "join_attributes".
                builder.closeElement();
                builder.closeElement();
            }
            builder.closeElement();
        }
        if (expression != null) {
            builder.addChild("exp");
            ((WebNodeImpl)expression.getRootNode()).generateDisplayXMLNode(builder);
            builder.closeElement();
        }
        builder.closeElement();
    }

    /**
     * Builds the same structure as the builder overload but as DOM nodes under parent. The guide
     * and join attributes are written as "oi" elements with "did", "tp" and "disp_n" attributes,
     * and a null name is written as an empty string.
     */
    void generateDisplayXML(Document doc, Node parent) {
        Element child;
        Element relationshipNode;

        relationshipNode = doc.createElement("relationship");
        parent.appendChild(relationshipNode);
        if (erType != 0) {
            child = doc.createElement("er_type");
            child.appendChild(
                doc.createTextNode(String.valueOf(erType)));
            relationshipNode.appendChild(child);
        }
        if (joinType != 0) {
            child = doc.createElement("join_type");
            child.appendChild(
                doc.createTextNode(String.valueOf(joinType)));
            relationshipNode.appendChild(child);
        }
        if (partialType != 0) {
            child = doc.createElement("partial_type");
            child.appendChild(
                doc.createTextNode(String.valueOf(partialType)));
            relationshipNode.appendChild(child);
        }
        if (relationshipType != 0) {
            child = doc.createElement("relationship_type");
            child.appendChild(
                doc.createTextNode(
                    String.valueOf(relationshipType)));
            relationshipNode.appendChild(child);
        }
        if (guide != null) {
            Element shortOiNode = doc.createElement("guide");
            child = doc.createElement("oi");
            child.setAttribute("did", guide.getID());
            child.setAttribute("tp", String.valueOf(guide.getType()));
            child.setAttribute("disp_n",
                (guide.getDisplayName() == null) ? "" :
                 guide.getDisplayName());
            relationshipNode.appendChild(shortOiNode);
            shortOiNode.appendChild(child);
        }
        if (joinAttributes != null && joinAttributes.size() > 0) {
            Element joinAttributesNode =
                doc.createElement("join_attributes");
            relationshipNode.appendChild(joinAttributesNode);
            for (int i = 0; i < joinAttributes.size(); i++) {
                WebDirectedAttribute dirAttr = joinAttributes.get(i);
                Element joinAttributeNode =
                    doc.createElement("join_attribute");
                joinAttributesNode.appendChild(joinAttributeNode);
                child = doc.createElement("oi");
                child.setAttribute("did",
                    dirAttr.getAttribute().getID());
                child.setAttribute("tp",
                    String.valueOf(dirAttr.getAttribute().getType()));
                // This uses the attribute's name, whereas the guide above uses its display name.
                child.setAttribute("disp_n",
                    (dirAttr.getAttribute().getName() == null) ? "" :
                    dirAttr.getAttribute().getName());
                joinAttributeNode.appendChild(child);
                Element directionNode =
                    doc.createElement("direction");
                joinAttributeNode.appendChild(directionNode);
                directionNode.appendChild(
                    doc.createTextNode(String.valueOf(dirAttr.
                        getDirection())));
            }
        }
        if (expression != null) {
            Element expNode = doc.createElement("exp");
            relationshipNode.appendChild(expNode);
            // Whatever node the expression root creates for doc becomes the single child of "exp".
            expNode.appendChild(
                ((WebNodeImpl)(expression.getRootNode())).
                    generateDisplayXMLNode(doc));
        }
    }

    /**
     * Registers every object that the long form writes by reference: the guide first, then those
     * from the expression and from the join attributes. When reading, GuideHandler looks the guide
     * up by its "rfd" reference in such a container.
     */
    void buildOis(WebXMLBuilder builder,  WebObjectInfoImpl dependentsContainer) {
        if (guide != null) {
            dependentsContainer.addDependent(builder, guide);
        }
        if (expression != null) {
            expression.buildOis(builder, dependentsContainer);
        }
        if (joinAttributes != null) {
            joinAttributes.buildOis(builder, dependentsContainer);
        }
    }

    void handleLongXML(SAXSupport parser, Attributes attrs, WebObjectInfoImpl dependentContainer) {
        // Stored before parsing starts because the guide, expression and join-attribute handlers
        // all resolve references through this container.
        this.dependentContainer = dependentContainer;

        // Clears earlier values so that elements absent from the input leave the defaults. For
        // example, input holding only join_type 2 yields erType 0, guide null and an empty join
        // list.
        reset();

        new LongXMLHandler(parser);
    }

    /**
     * Unlike the display and short forms, all four type codes are written here even when they are
     * 0.
     */
    void buildXMLBody(WebXMLBuilder builder) {
        builder.addChild("relationship");
        builder.addChild("er_type");
        builder.addText(String.valueOf(erType));
        builder.closeElement();
        builder.addChild("join_type");
        builder.addText(String.valueOf(joinType));
        builder.closeElement();
        builder.addChild("partial_type");
        builder.addText(String.valueOf(partialType));
        builder.closeElement();
        builder.addChild("relationship_type");
        builder.addText(String.valueOf(relationshipType));
        builder.closeElement();
        if (guide != null) {
            builder.addChild("guide");
            guide.buildObjectNode(builder);
            builder.closeElement();
        }
        if (joinAttributes != null && joinAttributes.size() > 0) {
            builder.addChild("join_attributes");
            joinAttributes.buildXMLBody(builder);
            builder.closeElement();
        }
        if (expression != null) {
            // removeEmpty is switched on only while the expression is written and set back to
            // false afterwards.
            expression.setRemoveEmpty(true);
            expression.buildXMLBody(builder, false);
            expression.setRemoveEmpty(false);
        }
    }


    /**
     * Reading short form needs no dependent container, because the guide is rebuilt from its own
     * element rather than looked up by reference.
     */
    void handleShortXML(SAXSupport parser, Attributes attrs) throws SAXException {
        reset();
        new ShortXMLHandler(parser);
    }

    /**
     * Zero type codes are left out, as in display XML. The guide is embedded as a short object
     * element instead of the reference used by the long form.
     */
    void buildShortXML(WebXMLBuilder builder) {
        builder.addChild("relationship");
        if (erType != 0) {
            builder.addChild("er_type").addRawText(
                String.valueOf(erType)).closeElement();
        }
        if (joinType != 0) {
            builder.addChild("join_type").addRawText(
                String.valueOf(joinType)).closeElement();
        }
        if (partialType != 0) {
            builder.addChild("partial_type").addRawText(
                String.valueOf(partialType)).closeElement();
        }
        if (relationshipType != 0) {
            builder.addChild("relationship_type").addRawText(
                String.valueOf(relationshipType)).closeElement();
        }
        if (guide != null) {
            builder.addChild("guide");
            guide.buildShortObjectElt(builder);
            builder.closeElement();
        }
        if (joinAttributes != null && joinAttributes.size() > 0) {
            builder.addChild("join_attributes");
            joinAttributes.buildShortXML(builder);
            builder.closeElement();
        }
        if (expression != null) {
            expression.setRemoveEmpty(true);
            expression.buildShortXML(builder, false);
            expression.setRemoveEmpty(false);
        }
        builder.closeElement();
    }

    void reset() {
        //#region Initialize Properties
        erType = 0;
        joinType = 0;
        partialType = 0;
        relationshipType = 0;
        guide = null;
        // A fresh empty list replaces the old one instead of clearing it, so a list obtained
        // earlier from getJoinAttributes is no longer the one this relationship writes.
        joinAttributes = new WebDirectedAttributesImpl(factory);
        expression = null;
        //#endregion
    }
    //#endregion

    //#region WebRelationship Methods


    public int getERType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "getERType", "Property value", String.valueOf(erType));
        }
        return erType;
    }

    /**
     * The value is not checked; any int is stored, and the parent is flagged before the store.
     */
    public void setERType(int er) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "setERType", "Property value", String.valueOf(er));
        }

        setModified(true);
        erType = er;
    }

    public int getJoinType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "getJoinType", "Property value", String.valueOf(joinType));
        }

        return joinType;
    }

    public void setJoinType(int t) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "setJoinType", "Property value", String.valueOf(t));
        }
        setModified(true);
        joinType = t;
    }

    public int getPartialType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "getPartialType", "Property value", String.valueOf(partialType));
        }

        return partialType;
    }

    public void setPartialType(int t) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "setPartialType", "Property value", String.valueOf(t));
        }

        setModified(true);
        partialType = t;
    }

    public int getRelationshipType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "getRelationshipType", "Property value", String.valueOf(relationshipType));
        }

        return relationshipType;
    }

    /**
     * Types 3, 4 and 5 are refused with IllegalArgumentException and the state is left unchanged.
     * Any other value is stored and the guide is dropped; for example, 2 sets relationshipType to
     * 2 and guide to null.
     */
    public void setRelationshipType(int rt) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(WebRelationshipImpl.CLASSNAME, "setRelationshipType", new Object[] { String.valueOf(rt) });
        }
        try {

            switch (rt) {
                // these types need a guide object, which only setGuide can supply
                case 3 :
                case 4 :
                case 5 :{
                    IllegalArgumentException e = new IllegalArgumentException("Cannot change to relationship type " + rt + " without setting guide object.");
                    // The refusal is logged at SEVERE whatever the FINE setting, and the finally
                    // block still logs the exit.
                    Log.logger.logp(Level.SEVERE, WebRelationshipImpl.CLASSNAME, "setRelationshipType", "EXCEPTION", e);
                    throw e;
                }
                default :{
                    relationshipType = rt;
                    guide = null;

                    setModified(true);
                    return;
                }
            }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(WebRelationshipImpl.CLASSNAME, "setRelationshipType");
            }
        }

    }

    public WebObjectInfo getGuide() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "getGuide", "Property value", guide);
        }

        return guide;
    }

    /**
     * Guide type 12 gives relationship type 4, 13 gives 3, and 15 gives 5. Any other type throws
     * before the guide is replaced, and a null argument fails at obj.getType().
     */
    public void setGuide(WebObjectInfo obj) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(WebRelationshipImpl.CLASSNAME, "setGuide", new Object[] { obj });
        }
        try {

            // the relationship type follows from the guide's object type
            switch (obj.getType()) {
                case 12 :
                    relationshipType = 4;
                    break;
                case 13 :
                    relationshipType = 3;
                    break;
                case 15 :
                    relationshipType = 5;
                    break;
                default :
                    IllegalArgumentException e = new IllegalArgumentException("Guide objects must be of type attribute, table, or fact.");
                    Log.logger.logp(Level.SEVERE, WebRelationshipImpl.CLASSNAME, "setGuide", "EXCEPTION", e);
                    throw e;
            }
            // The cast requires the WebObjectInfoImpl implementation, because the serializers call
            // its build methods.
            guide = (WebObjectInfoImpl)obj;

            setModified(true);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(WebRelationshipImpl.CLASSNAME, "setGuide");
            }
        }
    }

    public WebDirectedAttributes getJoinAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "getJoinAttributes", "Property value", joinAttributes);
        }

        return joinAttributes;
    }

    /**
     * The expression is created on first call, so merely calling this getter makes later
     * serialization write an expression. The parent is not flagged modified.
     */
    public WebExpression getExpression() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, WebRelationshipImpl.CLASSNAME, "getExpression", "Property value", expression);
        }

        if (expression == null) {
            expression = new WebExpressionImpl(factory);
        }

        return expression;
    }
    //#endregion

    //#region Inner Classes
    private class LongXMLHandler extends AbstractHandler {

        LongXMLHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException {
            if (depth == 1) {
                if ("guide".equals(localName)) {
                    // The guide's content is handed to GuideHandler, which resolves the reference.
                    new GuideHandler(parser);
                }
                else if ("exp".equals(localName)) {
                    expression = new WebExpressionImpl(factory);
                    // The expression parses its own subtree, resolving references through the same
                    // dependent container.
                    expression.handleRoot(parser, dependentContainer, attrs);
                }
                else if ("join_attributes".equals(localName)) {
                    // This replaces the empty list set by reset, so only the parsed join
                    // attributes remain.
                    joinAttributes = new WebDirectedAttributesImpl(factory);
                    joinAttributes.handleLongXML(parser, dependentContainer);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String name) throws SAXException {
            if (depth == 1) {
                // The text of the element just closed is converted with
                // WebUtils.convertStringToInt. Type elements that never appear keep the 0 from
                // reset.
                String value = getText();
                if ("relationship_type".equals(localName)) {
                    relationshipType = WebUtils.convertStringToInt(value);
                }
                else if ("join_type".equals(localName)) {
                    joinType = WebUtils.convertStringToInt(value);
                }
                else if ("partial_type".equals(localName)) {
                    partialType = WebUtils.convertStringToInt(value);
                }
                else if ("er_type".equals(localName)) {
                    erType = WebUtils.convertStringToInt(value);
                }
            }
        }
    }

    /**
     * The short-form counterpart of LongXMLHandler, which rebuilds the guide, expression and join
     * attributes without a dependent container.
     */
    class ShortXMLHandler extends AbstractHandler {

        ShortXMLHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException {
            if (depth == 1) {
                if ("guide".equals(localName)) {
                    // The guide is built from the "guide" element's own attributes.
                    // relationshipType is not derived here but taken from its own text element.
                    guide =
                        WebObjectInfoImpl.handleShortObjectElt(
                        localName,
                        attrs,
                        factory);
                }
                else if ("exp".equals(localName)) {
                    expression = new WebExpressionImpl(factory);
                    expression.handleShortXML(
                        parser,
                        attrs);
                }
                else if ("join_attributes".equals(localName)) {
                    joinAttributes =
                        new WebDirectedAttributesImpl(
                        factory);
                    joinAttributes.handleShortXML(parser, attrs);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String name) throws SAXException {
            if (depth == 1) {
                String value = getText();
                if ("relationship_type".equals(localName)) {
                    relationshipType =
                        WebUtils.convertStringToInt(value);
                }
                else if ("join_type".equals(localName)) {
                    joinType = WebUtils.convertStringToInt(value);
                }
                else if ("partial_type".equals(localName)) {
                    partialType =
                        WebUtils.convertStringToInt(value);
                }
                else if ("er_type".equals(localName)) {
                    erType = WebUtils.convertStringToInt(value);
                }
            }
        }
    }

    /**
     * Resolves the guide of the long form from the "rfd" attribute of the direct child of "guide".
     */
    private class GuideHandler extends AbstractHandler {
        GuideHandler(SAXSupport parser) {
            super(parser);
        }
        
          
        protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException {
            if (depth == 1) {
                String refString = (String) attrs.getValue("rfd");
                // A missing or empty reference leaves the guide as reset set it, which is null.
                // The guide's type is not checked here, unlike in setGuide.
                if (StringUtils.isNotEmpty(refString)) {
                    guide = dependentContainer.getDependent(refString);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String name) throws SAXException {
        }
    }
    //#endregion

    //#region Member Variables 
    private int erType;
    private int joinType;
    private int partialType;
    private int relationshipType;
    /**
     * Only setGuide sets this to one of the object types 12, 13 or 15; the XML handlers store
     * whatever they read.
     */
    private WebObjectInfoImpl guide;
    /**
     * Never null once the constructor has run, because reset and both handlers assign a new list.
     */
    private WebDirectedAttributesImpl joinAttributes;
    /**
     * Null until set by parsing or by the first getExpression call; while null, no expression is
     * written.
     */
    private WebExpressionImpl expression;
    //#endregion

    //#region Internal Use Only
    private WebObjectsFactory factory;
    /**
     * Null until setParentNode is called; setModified does nothing while it is null.
     */
    private WebNodeImpl parentNode;
    /**
     * Set only by handleLongXML; the long-form handlers use it to resolve references by "rfd".
     */
    private WebObjectInfoImpl dependentContainer = null;
    private static final String CLASSNAME = WebRelationshipImpl.class.getName();
    //#endregion
}
