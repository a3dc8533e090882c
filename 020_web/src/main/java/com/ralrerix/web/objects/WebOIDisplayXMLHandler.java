package com.ralrerix.web.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The display XML of an object: an "oi" element with its id ("did"), type ("tp"), the name shown
 * ("disp_n": the display name, else the alias of its working set, else its name), its name and
 * its highlight and selection marks; the body an object type adds goes inside it.
 */
class WebOIDisplayXMLHandler {

    private final WebObjectInfoImpl object;

    WebOIDisplayXMLHandler(WebObjectInfoImpl object) {
        this.object = object;
    }

    /**
     * Returns the display XML of the object in an "mi" element.
     */
    String getDisplayXML() throws WebObjectsException {
        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("mi");
        object.generateDisplayXMLFragment(builder);
        builder.closeElement();
        return builder.toString();
    }

    /**
     * Writes the object's "oi" element with the body of its type.
     */
    void generateDisplayXMLFragment(WebXMLBuilder builder) throws WebObjectsException {
        object.unCache();
        object.generateDisplayOiNode(builder);
        object.generateDisplayXMLBody(builder);
        builder.closeElement();
    }

    /**
     * Writes the object's "oi" element, without body.
     */
    void generateDisplayOiFragment(WebXMLBuilder builder) throws WebObjectsException {
        object.generateDisplayOiNode(builder);
        builder.closeElement();
    }

    /**
     * Opens the object's "oi" element with its attributes; the caller closes it.
     */
    void generateDisplayOiNode(WebXMLBuilder builder) {
        object.unCache();
        builder.addChild("oi");
        builder.addAttribute("did", object.getID());
        builder.addAttribute("tp", object.getType());
        builder.addAttribute("disp_n", getShownName());
        String name = object.getNameInternally();
        if (name != null) {
            builder.addAttribute("n", name);
        }
        if (object.getDisplayUnitHighlightedInternally()) {
            builder.addAttribute("highlight", "1");
        }
        if (object.getDisplayUnitSelectedInternally()) {
            builder.addAttribute("selected", "1");
        }
    }

    /**
     * Writes the short "oi" element used when browsing: id, type, subtype and name.
     */
    void generateShortDisplayOi(WebXMLBuilder builder) {
        builder.addChild("oi");
        builder.addAttribute("did", object.getID());
        builder.addAttribute("tp", object.getType());
        builder.addAttribute("stp", object.getSubTypeInternally());
        builder.addAttribute("n", object.getName());
        builder.closeElement();
    }

    Element generateDisplayXMLFragment(Node parentNode) throws WebObjectsException {
        return object.generateDisplayOiFragment(parentNode);
    }

    /**
     * Appends the object's "oi" element to the given node and returns it.
     */
    Element generateDisplayOiFragment(Node parentNode) throws WebObjectsException {
        object.unCache();
        Document parentDoc = parentNode.getNodeType() == Node.DOCUMENT_NODE ? (Document) parentNode
                : parentNode.getOwnerDocument();
        Element oiNode = parentDoc.createElement("oi");
        oiNode.setAttribute("did", object.getID());
        oiNode.setAttribute("tp", String.valueOf(object.getType()));
        oiNode.setAttribute("disp_n", getShownName());
        String name = object.getNameInternally();
        if (name != null) {
            oiNode.setAttribute("n", name);
        }
        if (object.getDisplayUnitHighlightedInternally()) {
            oiNode.setAttribute("highlight", "1");
        }
        if (object.getDisplayUnitSelectedInternally()) {
            oiNode.setAttribute("selected", "1");
        }
        parentNode.appendChild(oiNode);
        return oiNode;
    }

    /**
     * The display name when set, else the alias of the object's working set when it has one,
     * else the name.
     */
    private String getShownName() {
        String displayName = object.getDisplayNameInternally();
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        WebWorkingSetInfo workingSetInfo = object.getWorkingSetInfo();
        if (workingSetInfo != null) {
            String alias = workingSetInfo.getAlias();
            if (alias != null && alias.length() > 0) {
                return alias;
            }
        }
        return object.getName();
    }
}
