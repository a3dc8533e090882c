/*
 * Indexes the "oi" child elements of an XML node by their "id" attribute and builds object info
 * from them on request. populateMap must run first, and each call replaces the whole index.
 * getObjectByRFD fetches the object named by the element's "did", "tp" and "stp" attributes, then
 * fills it from that element.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Maps RFD ids to the object info elements of an XML node.
 */
class WebObjectInfoMapImpl implements WebObjectInfoMap {
    /**
     * Maps id attribute strings to their "oi" elements; a repeated id keeps the last element.
     */
    HashMap nodeHash;
    WebObjectsFactory factory;
    WebObjectSource objectSource;
    
    WebObjectInfoMapImpl(WebObjectsFactory factory) {
        this.factory = factory;
        this.objectSource = this.factory.getObjectSource();
        nodeHash = new HashMap();
    }

    void clear() {
        nodeHash.clear();
    }
    
    /**
     * Scans direct children only; a null node leaves the map empty.
     */
    void populateMap(Node oiNode) {
        clear();
        if (oiNode == null) {
            return;
        }
        
        NodeList nodeList = oiNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
             if ("oi".equals(node.getNodeName())) {
                 Element element = (Element) node;
                 String rfdID = element.getAttribute("id");
                 nodeHash.put(rfdID, element); 
               }
        }
                
    }

    public WebObjectInfo getObjectByRFD(String rfd) {
        Element element = (Element) nodeHash.get(rfd);
        int subTpID;
        try {
            // A missing or non-numeric "stp" falls back to subtype 0.
            subTpID = Integer.parseInt(element.getAttribute("stp"));
        } catch (Exception e) {
            subTpID = 0;
        }
        
        WebObjectInfoImpl objInfo = null;
        try {
            objInfo = (WebObjectInfoImpl) (objectSource.getObject(
            	element.getAttribute("did"), Integer.parseInt(element
												.getAttribute("tp")), subTpID));
        } catch (WebObjectsException e) {
            // Only the message is carried over; the original exception is not attached.
            throw new WebObjectsRuntimeException(e.getMessage());
        }
        objInfo.loadFromOI(element);
        return objInfo;
    }
    
    public Element getElementByRFD(String rfd) {
        return (Element) nodeHash.get(rfd);
    }  
}
