/*
 * Builds the display XML for a selection object and for the units a user can pick from.
 * getDisplayXML lays out a display root with two branches: a selected branch holding the selection
 * object's fragment, and an available branch holding each available unit's fragment. It then
 * serializes the document. Default settings decide two things: whether the available units get
 * default highlighting before their fragments are written, and whether, after writing, the
 * available elements are compared with the elements in the selection's filter expression to mark
 * the selected ones and count those left. The selection object and every available unit are cast
 * to WebObjectInfoImpl.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebDisplayHelperImpl
implements WebDisplayHelper
{

    WebDisplayHelperImpl(WebObjectsFactory factory, WebDisplayUnit selectionObject)
    {
        this.selectionObject = selectionObject;
        this.factory = factory;
        // The getters hand out these same settings and unit-collection objects, so callers fill
        // and tune them before calling getDisplayXML.
        defaultDisplaySettings = new WebDefaultDisplaySettingsImpl(this.factory);
        availableDisplayUnits = new WebDisplayUnitsImpl(this.factory);
        domSupport = DOMSupport.newInstance();
    }

    public WebDefaultDisplaySettings getDefaultDisplaySettings()
    {
        return defaultDisplaySettings;
    }

    public WebDisplayUnits getAvailableDisplayUnits()
    {
        return availableDisplayUnits;
    }

    public String getDisplayXML()
        throws WebObjectsException
    {
        Document oDoc = domSupport.newDocument();
        Element pRoot = oDoc.createElement("display");
        oDoc.appendChild(pRoot);
        Element pSelection = (Element)oDoc.createElement("selected");
        pRoot.appendChild(pSelection);
        Element pAvailable = (Element)oDoc.createElement("available");
        pRoot.appendChild(pAvailable);
        Element pSelectionObject = (Element)oDoc.createElement("mi");
        pSelection.appendChild(pSelectionObject);
        // The selection object is highlighted with details before its fragment is written, so its
        // fragment carries that highlighting.
        selectionObject.highlightUnit(true);
        ((WebObjectInfoImpl)selectionObject).generateDisplayXMLFragment(pSelectionObject);
        Element pAvailableObjects = (Element)oDoc.createElement("mi");
        pAvailable.appendChild(pAvailableObjects);
        // Highlighting has to happen before the loop below, because each fragment is written from
        // the unit's state at that moment.
        if(defaultDisplaySettings.useDefaultHighlighting())
            highlightDefaults(defaultDisplaySettings.useDetailedHighlighting());
        for(int i = 0; i < availableDisplayUnits.size(); i++)
        {
            ((WebObjectInfoImpl)availableDisplayUnits.get(i)).generateDisplayXMLFragment(pAvailableObjects);
        }

        // This pass runs on the finished DOM, after all fragments are written, since it edits the
        // es and e elements they produced.
        if(defaultDisplaySettings.useDefaultSelection())
            relateAvailAndAnsFrExp(pSelection, pAvailable);
        return domSupport.serialize(oDoc);
    }

    // Marks available elements that already appear in the selection's filter expression,
    // and records for each element list how many elements remain selectable.
    private void relateAvailAndAnsFrExp(Node pSelectionNode, Node pAvailableNode)
    {
        // Finds the filter node by looking for the f child of each oi child in the first mi under
        // the selection. When several oi children have one, the last found is kept, because the
        // inner break only ends the search within one oi.
        Node pFNode = null;
        NodeList pSelectedChildren = pSelectionNode.getChildNodes();
        for(int i = 0; i < pSelectedChildren.getLength(); i++)
        {
            Node pChild = pSelectedChildren.item(i);
            if(!"mi".equals(pChild.getNodeName()))
                continue;
            NodeList pSelectedGrandChildren = pChild.getChildNodes();
            for(int j = 0; j < pSelectedGrandChildren.getLength(); j++)
            {
                Node pSubChild = pSelectedGrandChildren.item(j);
                if(!"oi".equals(pSubChild.getNodeName()))
                    continue;
                NodeList pSelectedGrandGrandChildren = pSubChild.getChildNodes();
                for(int k = 0; k < pSelectedGrandGrandChildren.getLength(); k++)
                {
                    Node pSubSubChild = pSelectedGrandGrandChildren.item(k);
                    if(!"f".equals(pSubSubChild.getNodeName()))
                        continue;
                    pFNode = pSubSubChild;
                    break;
                }

            }

            break;
        }

        // getElementsByTagName finds es elements at any depth in the available branch, in document
        // order.
        NodeList pESList = ((Element)pAvailableNode).getElementsByTagName("es");
        HashMap oELChecker = indexElements(pFNode);
        for(int k = 0; k < pESList.getLength(); k++)
        {
            Element pESNode = (Element)pESList.item(k);
            NodeList pESChildren = pESNode.getChildNodes();
            // Take an es holding e elements with ei a, b and c, where only b is in the filter. b
            // gets selected=1, and a, as the first acceptable element, gets highlight=1 when
            // default highlighting is on; acc becomes 2.
            int iAcceptableElements = 0;
            for(int m = 0; m < pESChildren.getLength(); m++)
            {
                Node pESChild = pESChildren.item(m);
                if(!"e".equals(pESChild.getNodeName()))
                    continue;
                Element pELNode = (Element)pESChild;
                Element pELecteedNode = (Element)oELChecker.get(pELNode.getAttribute("ei"));
                if(pELecteedNode == null)
                {
                    iAcceptableElements++;
                    if(iAcceptableElements == 1)
                        if(defaultDisplaySettings.useDefaultHighlighting())
                            pELNode.setAttribute("highlight", "1");
                    continue;
                }
                pELNode.setAttribute("selected", "1");
            }

            pESNode.setAttribute("acc", String.valueOf(iAcceptableElements));
        }

    }

    /**
     * Maps ei values to the e elements of the filter expression. It starts from the first nd in
     * the first exp child of the f node and returns an empty map when there is none.
     */
    private HashMap indexElements(Node pFNode)
    {
        HashMap oReturn = new HashMap();
        Node pExpNode = null;
        NodeList pFChidren = pFNode.getChildNodes();
        for(int i = 0; i < pFChidren.getLength(); i++)
        {
            Node pChild = pFChidren.item(i);
            if(!"exp".equals(pChild.getNodeName()))
                continue;
            NodeList pExpChildren = pChild.getChildNodes();
            for(int j = 0; j < pExpChildren.getLength(); j++)
            {
                Node pSubChild = pExpChildren.item(j);
                if(!"nd".equals(pSubChild.getNodeName()))
                    continue;
                pExpNode = pSubChild;
                break;
            }

            break;
        }

        if(pExpNode == null)
            return oReturn;
        processNodeElements((Element)pExpNode, oReturn);
        return oReturn;
    }

    /**
     * An nd with nt 2 holds elements directly, under oi, es and e. Any other nt is walked through
     * its nd children, so nested expressions of any depth are covered. A repeated ei keeps the
     * last element. nt must parse as an integer, otherwise parseInt throws NumberFormatException.
     */
    private void processNodeElements(Element pNodeElement, HashMap oElementMap)
    {
        int iNodeType = Integer.parseInt(pNodeElement.getAttribute("nt"));
        if(2 == iNodeType)
        {
            NodeList pChildren = pNodeElement.getChildNodes();
            for(int i = 0; i < pChildren.getLength(); i++)
            {
                Node pChild = pChildren.item(i);
                if(!"oi".equals(pChild.getNodeName()))
                    continue;
                NodeList pSubChildren = pChild.getChildNodes();
                for(int j = 0; j < pSubChildren.getLength(); j++)
                {
                    Node pSubChild = pSubChildren.item(j);
                    if(!"es".equals(pSubChild.getNodeName()))
                        continue;
                    NodeList pSubChildrenChildren = pSubChild.getChildNodes();
                    for(int k = 0; k < pSubChildrenChildren.getLength(); k++)
                    {
                        Node pSubSubChild = pSubChildrenChildren.item(k);
                        if(!"e".equals(pSubSubChild.getNodeName()))
                            continue;
                        Element pElementElement = (Element)pSubSubChild;
                        oElementMap.put(pElementElement.getAttribute("ei"), pElementElement);
                    }

                }

            }

            return;
        }
        NodeList pChildren = pNodeElement.getChildNodes();
        for(int i = 0; i < pChildren.getLength(); i++)
        {
            Node pChild = pChildren.item(i);
            if(!"nd".equals(pChild.getNodeName()))
                continue;
            processNodeElements((Element)pChild, oElementMap);
        }

    }

    /**
     * Keeps any highlighting already on the available units: each highlighted unit with details
     * gets default element highlighting from the settings' element source. Only when no unit is
     * highlighted is the first unit highlighted; if its type is 12, it is first cast to
     * WebAttributeImpl and given the default element source. An empty collection is left alone.
     */
    private void highlightDefaults(boolean bShowDetail)
        throws WebObjectsException
    {
        if(availableDisplayUnits.size() > 0)
        {
            boolean fHighlightApplied = false;
            for(int i = 0; i < availableDisplayUnits.size(); i++)
            {
                WebObjectInfoImpl oInfoImpl = (WebObjectInfoImpl)availableDisplayUnits.get(i);
                if(!oInfoImpl.isHighlighted())
                    continue;
                fHighlightApplied = true;
                if(oInfoImpl.hasDetails())
                    oInfoImpl.highlightDefault(bShowDetail, defaultDisplaySettings.getElementSource());
            }

            if(!fHighlightApplied)
            {
                WebObjectInfoImpl oInfoImpl = (WebObjectInfoImpl)availableDisplayUnits.get(0);
                if(oInfoImpl.getType() == 12)
                    ((WebAttributeImpl)oInfoImpl).setDefaultElementSource(defaultDisplaySettings.getElementSource());
                oInfoImpl.highlightUnit(bShowDetail);
                if(oInfoImpl.hasDetails())
                    oInfoImpl.highlightDefault(bShowDetail, defaultDisplaySettings.getElementSource());
            }
        }
    }

    private WebDefaultDisplaySettingsImpl defaultDisplaySettings;
    private WebDisplayUnitsImpl availableDisplayUnits;
    private WebDisplayUnit selectionObject;
    private DOMSupport domSupport;
    private WebObjectsFactory factory;
}
