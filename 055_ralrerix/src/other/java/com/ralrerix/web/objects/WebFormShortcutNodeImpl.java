package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node that stands for one form of one attribute. Reading resolves both through the object
 * information map, and writing emits an oi entry plus an at or fm reference for each.
 */
class WebFormShortcutNodeImpl extends WebNodeImpl implements WebFormShortcutNode {

    private WebAttribute attributeInfo = null;

    private WebAttributeForm formInfo = null;

    WebFormShortcutNodeImpl(WebObjectsFactory factoryInstance, int newRFD) {
        this(factoryInstance, newRFD, -1);
    }

    WebFormShortcutNodeImpl(WebObjectsFactory factoryInstance, int newRFD, int index) {
        super(factoryInstance, newRFD, 1, index);
    }

    /**
     * Allows the Attribute associated with object to be changed to the attribute spscified.
     * 
     * @param attribute -
     *            The new attribute object
     * @exception IllegalArgumentException
     *                if the attribute passed in is null
     */
    public void setAttributeInfo(WebAttribute attribute) throws IllegalArgumentException {

        if (attribute == null) {
            throw new IllegalArgumentException("Argument to setAttributeInfo is null.");
        }

        // The null check runs first, so a rejected argument leaves the node unmodified.
        setModified(true);

        attributeInfo = attribute;

    }

    /**
     * Returns the Attribute associated with the object.
     * 
     * @return The Attribute associated with the object.
     */
    public WebAttribute getAttributeInfo() {

        return attributeInfo;

    }

    /**
     * Allows the Form associated with object to be changed to the Attribute Form specified.
     * 
     * @param form -
     *            The new Attribute Form object.
     * @exception java.lang.IllegalArgumentException
     *                if the form passed in is null.
     */
    public void setFormInfo(WebAttributeForm form) throws IllegalArgumentException {

        if (form == null) {
            throw new IllegalArgumentException("Argument to setFormInfo is null.");
        }

        setModified(true);

        formInfo = form;
    }

    /**
     * Returns the Form associated with the object.
     * 
     * @return The Form associated with this object.
     */
    public WebAttributeForm getFormInfo() {
        return formInfo;
    }

    /**
     * Interpret the type-specific information of this object. The abstract class calls this method
     * after it completes the interpretation of the generic information.
     * 
     * @param element
     *            the element from which the type-specific information is to interpreted
     * @param OIMap
     *            the object information map that the element may need to interpret the information.
     *            Certain type-specific information contained in one element makes references to
     *            other objects, and is therefore interpreted with respect to the object information
     *            map.
     * 
     * @exception WebObjectsException
     *                if the node contains improper data, and thus is not able to be interpreted
     *                into an object of the appropriate type.
     */
    void processTypeSpecificInfo(Node element, WebObjectInfoMap OIMap) throws WebObjectsException {
        String attRFD = null;
        String formRFD = null;
        Node attNode = null;

        // process the dssxml node.
        NodeList childNodes = element.getChildNodes();
        // Only "at" and "fm" children count, and if either repeats, the last one wins. attNode and
        // attRFD always come from the same element. Per DOM, a child without an rfd attribute
        // yields "" rather than null, so it passes the checks below and goes on to the map lookup.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node aNode = childNodes.item(i);
            String pLocalName = aNode.getNodeName();
            if ("at".equals(pLocalName)) {
				attNode = aNode;
                attRFD = ((Element) aNode).getAttribute("rfd");
            }else if ("fm".equals(pLocalName)) {
				formRFD = ((Element) aNode).getAttribute("rfd");
            }
        }

        // we need both an attribute and a form, or else we cannot reconstruct
        //  whatever this shortcut was
        if (attRFD == null) {
            // Both presence checks run before any lookup. When both children are missing, the
            // attribute's message is the one reported.
            String replacementString[] = { ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getLocale(), -2147481586),
                    ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                            -2147481588)
                            + " DssXmlNodeShortcut" };
            String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                    .getLocale(), -2147205115, replacementString);
            throw new WebObjectsException(errorMessage, -2147205115);
        }
        if (formRFD == null) {
            String replacementString[] = { ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getLocale(), -2147481585),
                    ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                            -2147481588)
                            + " DssXmlNodeShortcut" };
            String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                    .getLocale(), -2147205115, replacementString);
            throw new WebObjectsException(errorMessage, -2147205115);
        }
        // A reference the map does not know gives the same error code as a missing child. The
        // casts require the map to hold an attribute and a form under these rfds.
        attributeInfo = (WebAttribute) OIMap.getObjectByRFD(attRFD);
        formInfo = (WebAttributeForm) OIMap.getObjectByRFD(formRFD);

        if (attributeInfo == null) {
            String replacementString[] = { ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getLocale(), -2147481586),
                    ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                            -2147481588)
                            + " DssXmlNodeShortcut" };
            String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                    .getLocale(), -2147205115, replacementString);
            throw new WebObjectsException(errorMessage, -2147205115);
        }

        if (formInfo == null) {
            String replacementString[] = { ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getLocale(), -2147481585),
                    ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                            -2147481588)
                            + " DssXmlNodeShortcut" };
            String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                    .getLocale(), -2147205115, replacementString);
            throw new WebObjectsException(errorMessage, -2147205115);
        }

        // if the original attribute form was a text form then we will
        //  construct a compound name of form "attribute name\variable text value"
        if ((displayName == null) || (displayName.length() == 0)) {
            // find the form attribute
            //  note this is based on the assumption that any Attribute Form
            //  associated with an attribute with a display mode will have the
            //  fdt node if it was created from a text variable
            Node fdtNode = null;
            // This only runs when the generic information supplied no display name. attNode is
            // non-null here because attRFD was found. The search follows at > mi > in > oi and
            // picks the oi whose did equals the form ID. It only looks inside the first mi and the
            // first in, and stops at the first matching oi.
            NodeList aNodeList = attNode.getChildNodes();
            for (int i = 0; i < aNodeList.getLength(); i++) {
                Node aNode = aNodeList.item(i);
                String localName = aNode.getNodeName();
                if ("mi".equals(localName)) {
                    NodeList miList = aNode.getChildNodes();
                    for (int j = 0; j < miList.getLength(); j++) {
                        Node inNode = miList.item(j);
                        String localName2 = inNode.getNodeName();
                        if ("in".equals(localName2)) {
                            NodeList inList = inNode.getChildNodes();
                            for (int k = 0; k < inList.getLength(); k++) {
                                Node oiNode = inList.item(k);
                                String localName3 = oiNode.getNodeName();
                                if ("oi".equals(localName3)) {
                                    Element currentElement = (Element) oiNode;
                                    String didString = currentElement.getAttribute("did");
                                    if (didString.equals(formInfo.getID())) {
                                        // we have found the right form oi,
                                        // we will now have to find the fdt node
                                        //  if it exists
                                        NodeList formList = oiNode.getChildNodes();
                                        for (int l = 0; l < formList.getLength(); l++) {
                                            Node fdtNode2 = formList.item(l);
                                            String localName4 = fdtNode2.getNodeName();
                                            if ("fdt".equals(localName4)) {
                                                fdtNode = fdtNode2;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            // at this point, if the Attribute Form is a text form, then we
            //  should have a non-null value for fdtNode
            if (fdtNode == null) {
                // Without an fdt child the name is "attribute\form", for example "Customer" and
                // "ID" give "Customer\ID".
                displayName = attributeInfo.getName() + "\\" + formInfo.getName();
            } else {
                // load the fdt info
                ((WebAttributeFormImpl) formInfo).loadFDTNode((Element) fdtNode);
                // normalize merges adjacent text nodes, so the first child holds the whole text.
                // The fdt element must have a child node for the next line.
                fdtNode.normalize();
                Node textNode = fdtNode.getFirstChild();
                displayName = attributeInfo.getName() + "\\" + textNode.getNodeValue();
            }
        }

    }

    /**
     * Populate the information specific to the current class in the xml DOM element.
     * 
     * @param element
     *            the DOM element to populate the type-specific information
     * @param oiElement
     *            the oi element that will be used for any oi information
     */
    void populateTypeSpecificInfo(Node element, Node oiElement) {

        // create the attribute's oi element
        Document doc = element.getOwnerDocument();

        // Each call draws two new ids, so the attribute and the form get fresh oi entries every
        // time. Each at/fm rfd must equal the id of the oi written just before it.
        int rfd1 = rfdCounter.getNextUniqueID();
        Element attOIElement = (Element) doc.createElement("oi");

        attOIElement.setAttribute("id", String.valueOf(rfd1));
        ((WebObjectInfoImpl) attributeInfo).fillOIElement(attOIElement);

        oiElement.appendChild(attOIElement);

        // and now create the attribute's at element
        Element atElement = (Element) doc.createElement(WebUtils
                .getObjectNodeName(12));
        atElement.setAttribute("rfd", String.valueOf(rfd1));
        element.appendChild(atElement);

        // create fm oi element
        int rfd2 = rfdCounter.getNextUniqueID();
        Element formOIElement = (Element) doc.createElement("oi");

        formOIElement.setAttribute("id", String.valueOf(rfd2));
        ((WebObjectInfoImpl) formInfo).fillOIElement(formOIElement);
        oiElement.appendChild(formOIElement);

        // and now create the form's fm element
        Element formElement = (Element) doc.createElement(WebUtils
                .getObjectNodeName(21));
        formElement.setAttribute("rfd", String.valueOf(rfd2));
        element.appendChild(formElement);
    }

    /**
     * Appends the necessary information from the current object into the OMI DOM tree. In this
     * case, the did, type, and disp_n information for the attribute and attribute form are created.
     * 
     * @param doc
     *            the DOM document which will be used to create the DOM elements to be added to the
     *            oi tag.
     * @param oiNode
     *            the DOM node representing the oi tag.
     */
    void generateTypedDisplayXMLInfo(Document doc, Element oiNode) {

        // Writes two sibling oi elements, attribute first, then form. Both must have been set or
        // read before this is called.
        Element attElem = doc.createElement("oi");
        attElem.setAttribute("did", attributeInfo.getID());
        attElem.setAttribute("tp", String.valueOf(attributeInfo.getType()));
        attElem.setAttribute("disp_n", attributeInfo.getDisplayName());

        oiNode.appendChild(attElem);

        Element frmElem = doc.createElement("oi");
        frmElem.setAttribute("did", formInfo.getID());
        frmElem.setAttribute("tp", String.valueOf(formInfo.getType()));
        frmElem.setAttribute("disp_n", formInfo.getDisplayName());

        oiNode.appendChild(frmElem);
    }

}
