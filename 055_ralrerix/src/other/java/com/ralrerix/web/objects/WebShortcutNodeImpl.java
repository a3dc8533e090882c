/*
 * Represents a shortcut node that holds the WebObjectInfo it points to. When XML is read,
 * processTypeSpecificInfo finds the target by looking up a child's rfd attribute in the shared
 * WebObjectInfoMap. When XML is written, populateTypeSpecificInfo takes a fresh id from
 * rfdCounter, writes an oi entry for the target into the info node, and writes an object element
 * that refers to that id. generateTypedDisplayXMLInfo writes a short oi element with the target's
 * id, type and display name. The target must first be set, either by setTarget or by reading XML,
 * before either writer runs.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WebShortcutNodeImpl extends WebNodeImpl implements WebShortcutNode {

    private WebObjectInfo target;

    WebShortcutNodeImpl(WebObjectsFactory in_factory, int nodeID) {
        this(in_factory, nodeID, -1);
    }

    WebShortcutNodeImpl(WebObjectsFactory in_factory, int nodeID, int RFD) {
        super(in_factory, nodeID, 5, RFD);
        target = null;
    }

    /**
     * Sets the representation of the object to be pointed to. Any objects
     * populated to supply the object type, ID, and name are required;
     * populating other fields is optional.
     * 
     * @param in_target
     *                Object to be pointed to by this WebNode.
     * 
     * @exception IllegalArgumentException
     *                    Thrown if the target is null.
     * 
     */
    public void setTarget(WebObjectInfo in_target) throws IllegalArgumentException{
        if (in_target == null)
            throw new IllegalArgumentException("Target was passed as null.");
        
        // The null check comes first, so a rejected null target leaves both the modified flag and
        // the old target unchanged.
        setModified(true);                      
        target = in_target;
    }

    /**
     * Gets the object represented by the shortcut.
     * 
     * @return Object that represents the shortcut.
     * 
     * @see WebObjectInfo
     */
    public WebObjectInfo getTarget(){
        return target;
    }

    void processTypeSpecificInfo(Node in_xmlNode, WebObjectInfoMap rfds)
            throws WebObjectsException {

        // The loop walks the siblings from the first child, and the first one that has an rfd
        // attribute names the target.
        Element xmlObjectNode = (Element) in_xmlNode.getFirstChild();

        // find the first child carrying an rfd attribute
        while (xmlObjectNode != null
                && !xmlObjectNode.hasAttribute("rfd"))
            xmlObjectNode = (Element) xmlObjectNode.getNextSibling();

        // No child carries an rfd, so a localized message is built from two looked-up strings and
        // thrown with the same code.
        if (xmlObjectNode == null) {
            String[] searchStrings = new String[2];
            String resultString = null;
            searchStrings[0] = ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getLocale(),
                    -2147481587);
            searchStrings[1] = ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getLocale(), 
                    -2147481588)
                    + " DssXmlNodeShortcut";
            resultString = ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getLocale(),
                    -2147205115,
                    searchStrings);
            throw new WebObjectsException(resultString, 
                    -2147205115);
        }

        target = rfds
                .getObjectByRFD(xmlObjectNode.getAttribute("rfd"));
        // The target's display name is used only when the node has no display name of its own.
        if (displayName == null || displayName.length() == 0)
            displayName = target.getDisplayName();

    }

    void populateTypeSpecificInfo(Node in_xmlNode, Node in_infoNode) {
        Document doc = in_xmlNode.getOwnerDocument();

        // The same fresh id is written on the oi entry and on the object element's rfd, which lets
        // a later read resolve the target.
        int RFD = rfdCounter.getNextUniqueID();

        Element infoNode = doc.createElement("oi");
        infoNode.setAttribute("id", String.valueOf(RFD));
        ((WebObjectInfoImpl) target).fillOIElement(infoNode);
        in_infoNode.appendChild(infoNode);

        Element xmlObjectNode = doc.createElement(WebUtils
                .getObjectNodeName(target.getType()));
        xmlObjectNode.setAttribute("rfd", String
                .valueOf(RFD));
        in_xmlNode.appendChild(xmlObjectNode);
    }

    void generateTypedDisplayXMLInfo(Document doc, Element infoElem) {
        Element objElem = doc.createElement("oi");
        objElem.setAttribute("did", target.getID());
        objElem.setAttribute("tp", String.valueOf(target.getType()));
        objElem.setAttribute("disp_n", target.getDisplayName());

        infoElem.appendChild(objElem);
    }

}
