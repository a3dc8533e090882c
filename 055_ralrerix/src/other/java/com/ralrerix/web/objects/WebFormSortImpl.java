package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Target and form are each held either as a resolved object or as an rfd string still pending from
 * parsed XML. The setters and the getters leave at most one of each pair non-null.
 */
class WebFormSortImpl extends WebSortImpl implements WebFormSort {

    private WebObjectInfo targetOI = null;

    private WebAttributeForm formOI = null;

    private String targetRFD = null;

    private String formRFD = null;

    WebFormSortImpl(WebObjectsFactory factoryInstance, int i, int pType, boolean direction,
            int index, WebSorts sorts) {
        super(factoryInstance, i, pType, direction, index, sorts);
    }

    /**
     * Return the target object of this sort.
     * 
     * @return an object implementing the WebObjectInfo interface representing the target object
     * for this sort
     */
    public WebObjectInfo getTarget() {

        // The rfd is consumed on first read. If it resolves to null, both fields end up null and
        // later calls return null.
        if (targetOI != null) {
            return targetOI;
        }

        if (targetRFD != null) {
            targetOI = getObject(targetRFD);
            targetRFD = null;
            return targetOI;
        }

        return null;
    }

    /**
     * Allows the target for the form sort to be changed to the Sort Object passed in.
     * 
     * @param targetObj -
     *            The new target object for the form Sort.
     * @exception java.lang.IllegalArgumentException
     *                if the target passed in is null
     */
    public void setTarget(WebObjectInfo targetObj) throws IllegalArgumentException {
        if (targetObj == null) {
            throw new IllegalArgumentException("Target is null");
        }

        // Clearing the rfd makes the explicit object take precedence over any reference read from
        // XML.
        targetOI = targetObj;
        targetRFD = null;
        setSortsModified(true);
    }

    /**
     * Returns the attribute or attribute relationship form associated with the object.
     * 
     * @return The Form associated with the object.
     */
    public WebAttributeForm getForm() {

        if (formOI != null) {
            return formOI;
        }

        if (formRFD != null) {
            formOI = (WebAttributeForm) getObject(formRFD);
            formRFD = null;
            return formOI;
        }

        return null;
    }

    /**
     * Allows the form associated with object to be changed to the new attribute form or attribute
     * relationship form passed in.
     * 
     * @param theForm -
     *            The new Attribute Form or Attribute Relationship Form object.
     * @exception java.lang.IllegalArgumentException
     *                if the form passed in is null
     */
    public void setForm(WebAttributeForm theForm) throws IllegalArgumentException {

        if (theForm == null) {
            throw new IllegalArgumentException("input parameter is null");
        }

        formOI = theForm;
        formRFD = null;
        setSortsModified(true);
    }

    /**
     * Populate the generic form sort information.
     * 
     * @param nodeElements
     *            the node list from which the generic information is to be interpreted.
     */
    void populate(ArrayList nodeElements) {

        // Only sort types 2 and 8 are accepted. Any other type throws before any field is touched.
        String targetNodeIdentifier = null;
        switch (sortType) {
            case 2:
                // Attribute Form Sort
                targetNodeIdentifier = "at";
                break;
            case 8:
                // Dimensional Metric Sort
                targetNodeIdentifier = "dm";
                break;
            default:
                // Sort type is invalid, Unexpected type of sort encountered
                throw new WebObjectsRuntimeException(
                        "Unexpected sort type in Form Sort object. Type is " + sortType + ".");
        }

        // Reset the values so we get get correct ones.
        targetRFD = null;
        formRFD = null;
        // Iterate through the node elements to find the rfd of the target and form nodes.
        for (int i = 0; i < nodeElements.size(); i++) {
            Element myElem = (Element) nodeElements.get(i);
            String nodeName = myElem.getNodeName();
            // If a target or fm node repeats, the last one wins. A node without an rfd attribute
            // yields "", not null.
            if (targetNodeIdentifier.equals(nodeName)) {
                targetRFD = myElem.getAttribute("rfd");
            } else if ("fm".equals(nodeName)) {
                formRFD = myElem.getAttribute("rfd");
            }
        }

        // The rfds are captured before the superclass reads its own part of the same node list.
        super.populate(nodeElements);
    }

    /**
     * populates and appends the current object into the DOM model as a child of the p1 node. The
     * method returns the appended node. The method will use the unique id map to obtain the id used
     * to represent objects in the xml model. For objects that have a new id, the unique id's used
     * will be added to the attribute id map. For the form sort object, the target and form node are
     * also generated and added to the appended node.
     * 
     * @param uniqueIDMap
     *            the attribute object id to xml object id map that tracks which attribute objects
     *            have been used and the rfd's used to represent them. The id's are added to this
     *            map when they are used for the first time
     * @param doc
     *            the XML document object which will generate the new element nodes.
     * @param p1Node
     *            the p1 node that will be a parent of the new node.
     * @return the appended node
     */
    Node appendSortXML(HashMap uniqueIDMap, Document doc, Node p1Node) {

        // The target and fm elements are appended after whatever the superclass writes. With no
        // target, no fm element is written either, even when a form is set.
        Node n = super.appendSortXML(uniqueIDMap, doc, p1Node);

        if (targetOI == null) {
            if (targetRFD == null) {
                return n;
            }

            targetOI = getObject(targetRFD);
            targetRFD = null;
        }

        // see if this object has already been created in the DOM xml object
        String rfdNumber = getRFD(uniqueIDMap, targetOI, doc);

        // first create the new element of the correct type
        Element targetElem = null;
        Text targetValue = null;
        switch (sortType) {
            case 2:
                // Attribute Form Sort
                targetElem = doc.createElement("at");
                targetValue = doc.createTextNode(targetOI.getName());
                break;
            case 8:
                // Dimensional Metric Sort
                targetElem = doc.createElement("dm");
                targetValue = doc.createTextNode(targetOI.getName());
                break;
            default:
                // Sort type is invalid
                throw new WebObjectsRuntimeException("Unexpected sort type in Form Sort. Type is "
                        + sortType + ".");
        }

        // if it was a normal object for which we found a node, the link it to the rest of the
        // DOMModel
        if (targetElem != null) {
            targetElem.setAttribute("rfd", rfdNumber);
            n.appendChild(targetElem);
            if (targetValue != null) {
                targetElem.appendChild(targetValue);
            }
        }

        // now create the form element
        if (formOI == null) {
            if (formRFD == null) {
                return n;
            }

            formOI = (WebAttributeForm) getObject(formRFD);
            formRFD = null;
        }
        // This local shadows the field, so the field keeps the null assigned above.
        String formRFD = getRFD(uniqueIDMap, formOI, doc);
        Node formNode = doc.createElement("fm");
        ((Element) formNode).setAttribute("rfd", formRFD);
        Node fmValue = doc.createTextNode(formOI.getName());
        n.appendChild(formNode);
        formNode.appendChild(fmValue);

        return n;
    }

    /**
     * appends the delta information of the WebSort into the delta element The delta information
     * only contains information that affect the functionality of the WebSort. This includes all the
     * top level elements (ie. children of the sort element). In this case the first method is
     * invoked to append those elements and then the children not generated in that method are
     * appended into the delta.
     * 
     * @param doc
     *            the XML document that allows the creation of the new elements
     * @param sortNode
     *            the sort element of the DOM model that has been modified.
     * @return the element of the sort model that has been modified.
     */
    Node appendDelta(Document doc, Node sortNode) {

        // Adds unit_id and unit_type for the target, then form_id. When there is no target,
        // form_id is omitted as well.
        Node sdNode = super.appendDelta(doc, sortNode);

        if (targetOI == null) {
            if (targetRFD == null) {
                return sdNode;
            }

            targetOI = getObject(targetRFD);
            targetRFD = null;
        }
        // add the target object type and id to the sort delta
        WebUtils.addTextOptionToNode(doc, sdNode, "unit_id", String.valueOf(targetOI.getID()));
        WebUtils.addTextOptionToNode(doc, sdNode, "unit_type", String.valueOf(targetOI.getType()));

        if (formOI == null) {
            if (formRFD == null) {
                return sdNode;
            }

            formOI = (WebAttributeForm) getObject(formRFD);
            formRFD = null;
        }
        // add the form id to the sort delta
        WebUtils.addTextOptionToNode(doc, sdNode, "form_id", String.valueOf(formOI.getID()));

        return sdNode;
    }

}
