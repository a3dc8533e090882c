/*
 * Represents a dimension as an ordered list of WebDimensionAttributeImpl wrappers that is filled
 * lazily from the object XML. Each populate variant clears the list, lets the superclass load the
 * XML, and sets isCached. The first accessor called after that, such as get, size or elements,
 * runs unCache. unCache parses the "ad" children into wrappers and then, in a second pass, links
 * their parents, children and filters by "rfd" reference. Display XML generation, default
 * highlighting and display unit lookup all read the list through these same accessors, so they
 * trigger the parse as well.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.localization.ErrorMsgLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebDimensionImpl extends WebObjectInfoImpl implements WebDimension {

    /**
     * Holds the attribute wrappers in the order their "ad" nodes appear in the XML; the second
     * pass of unCache relies on this order to pair each node with its wrapper.
     */
    private ArrayList attributeList;
    /**
     * True from a populate call until the next parse; while it is set, attributeList is stale and
     * every accessor first calls unCache.
     */
    private boolean isCached;
    /**
     * The display style returned by getStyle starts at 1 and changes only through setStyle, never
     * by parsing.
     */
    private int displayStyle = 1;

    /**
     * Creates an empty, unparsed dimension and passes type code 14 to the superclass.
     */
    WebDimensionImpl(WebObjectsFactory factory) {
        super(factory, 14);
        isCached = false;
        attributeList = new ArrayList();
    }


    /**
     * Same as the other constructor, but also gives the superclass the dimension ID.
     */
    WebDimensionImpl(WebObjectsFactory factory, String dimID) {
        super(factory, dimID, 14);
        isCached = false;
        attributeList = new ArrayList();
    }


    /**
     * Empties only the attribute list; setting the cache flag is left to the caller.
     */
    private void reset() {
        attributeList.clear();

    }

    public int getStyle() {
        return displayStyle;
    }

    public void setStyle( int style ){
        displayStyle = style;
    }

    
    /*
     * Returns the object at the specified position in this Dimension.
     * The ArrayList is a collection of WebDimensionAttribute Objects
     * @param index index of value to return.
     */
    public WebDimensionAttribute get(int index) throws IndexOutOfBoundsException {
        // Pending XML is parsed first so the index refers to the current list; an index outside 0
        // to size()-1 raises the ArrayList exception.
        if (isCached) {
            unCache();
        }
        return (WebDimensionAttribute) attributeList.get(index);
    }

    /*
     * Returns the DimensionAttribute object of the Dimension whose ID matches the ID passed in.
     * @param id id of the attribute that you want return.
     */
    public WebDimensionAttribute itemByID(String ID) throws IllegalArgumentException {
        // A null ID yields null.
        if (ID == null) {
            return null;
        }
        if (isCached) {
            unCache();
        }
        int listSize = size();
        WebDimensionAttribute dimAttr;
        
        // Linear scan that compares each wrapped attribute's ID; the first match in list order
        // wins, and no match returns null.
        for (int i = 0; i < listSize; i ++) {
            dimAttr = (WebDimensionAttribute) attributeList.get(i);
            String attrID = dimAttr.getAttribute().getID();
            if (ID.equals(attrID)) {
                return dimAttr;
            }
        }
        return null;
    }

    /*
     * Returns <code>true</code> if this Dimension contains no objects.
     *
     * @return <code>true</code> if this Dimension contains no objects.
     */
    public boolean isEmpty() {
        if (isCached) {
            unCache();
        }
        return attributeList.isEmpty();
    }

    /*
     * Returns the number of objects in this Dimension.
     *
     * @return the number of objects in this Dimension.
     */
    public int size() {
        if (isCached) {
            unCache();
        }
        return attributeList.size();
    }

    /*
     * Returns an enumeration of the objects in this Dimension.
     *
     * @return an enumeration of the objects in this Dimension.
     */
    public Enumeration elements() {
         if (isCached) {
            unCache();
        }
        return Collections.enumeration(attributeList);
    }

    /*
     * Returns the entry point attributes of this Dimension, in their order.
     */
    public SimpleList getTopLevelAttributes() {
        if (isCached) {
            unCache();
        }
        // A new list is built on each call and keeps the order of attributeList; for example,
        // entry flags false, true, true return the second and third wrappers.
        SimpleList entryPoints = new SimpleListImpl();
        for (int i = 0; i < attributeList.size(); i++) {
            WebDimensionAttribute attribute = (WebDimensionAttribute) attributeList.get(i);
            if (attribute.isEntryPoint()) {
                entryPoints.add(attribute);
            }
        }
        return entryPoints;
    }



    /*
     * This method is called to make sure we have the latest attribute
     * information ready to go.
     */
    void unCache() {
        // The superclass runs its own unCache first; the parse below runs only if populate has set
        // isCached since the last parse.
        super.unCache();
        if (!isCached)
        {return;}
        // Old wrappers and the flag are cleared before parsing, so accessors called afterwards see
        // the parsed list and do not start the parse again.
        reset();
        isCached = false;

        // Maps each "rfd" value from an "at" node to its wrapper, so the second pass can resolve
        // parent and child references that point either forward or backward in the document.
        HashMap rfdMap = new HashMap();
        Node miNode, dmNode, atNode = null, filterNode;
        Element rpNode, rcNode, ioNode;
        WebAttributeImpl attrObj;
        WebDimensionAttributeImpl attrDimObj;

        NodeList childrenNodes = objectXMLCache.getDocumentElement().getChildNodes();
        if( childrenNodes == null ) return;       
        int length = childrenNodes.getLength();
        for (int i = 0; i < length; i++) 
        {
            dmNode = childrenNodes.item(i);
            String nodeName = dmNode.getNodeName();
            // First pass: each "ad" child becomes one wrapper, and other child nodes are ignored.
            if("ad".equals(nodeName))
            {
                attrDimObj = new WebDimensionAttributeImpl(this);
                // The entry point flag is true only when "iep" is exactly "1".
                attrDimObj.setEntryPointFlag("1".equals(((Element)dmNode).getAttribute("iep")));
                // lock type ("lt"), lock limit ("ll") and lock reason ("lr")
                // are attributes of the ad node
                String lockType = ((Element)dmNode).getAttribute("lt");
                // DOM getAttribute returns an empty string for an absent attribute, so the wrapper
                // then keeps its default lock type of 1; a non-numeric value throws
                // NumberFormatException.
                if( lockType != null && lockType.length() > 0 ) {
                	attrDimObj.setLockType(Integer.parseInt(lockType));
                }
                String lockLimit = ((Element)dmNode).getAttribute("ll");
                // An absent "ll" leaves the default lock limit of 0; a non-numeric value throws
                // NumberFormatException.
                if( lockLimit != null && lockLimit.length() > 0 ) {
                	attrDimObj.setLockLimit(Integer.parseInt(lockLimit));
                }
                String lockReason = ((Element)dmNode).getAttribute("lr");
                // getAttribute gives an empty string rather than null when "lr" is absent, so the
                // reason is set to "" in that case.
                if( lockReason != null ) {
                	attrDimObj.setLockReason(lockReason);
                }
                NodeList attrDimChildren = dmNode.getChildNodes();
                boolean foundAt = false;
                // Finds the first "at" child of the ad node; atNode keeps that node after the
                // break.
                for (int j = 0, dimChildLength = attrDimChildren.getLength();
                     j < dimChildLength; j++) 
                {
                    atNode = attrDimChildren.item(j);
                    String atNodeName = atNode.getNodeName(); 
                    if("at".equals(atNodeName)) // the attribute of this ad node
                    {
                        foundAt = true; 
                        break;
                    }
                }
                // An ad node without an "at" child aborts the whole parse with a runtime exception
                // whose localized message names "at".
                if (!foundAt) {
                    String[] args = {"at", "XML"};
                    throw new WebObjectsRuntimeException(
                        ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                        .getLocale(), -2147205115, args), -2147205115);
                }

                // The rfd value keys this wrapper in rfdMap; a missing or empty value aborts the
                // parse.
                String rfdID = ((Element)atNode).getAttribute("rfd");
                if (rfdID == null || rfdID.length() == 0) {
                    String[] args = {"rfd", 
                        ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                        .getLocale(), -2147483379)};
                    throw new WebObjectsRuntimeException(
                        ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                        .getLocale(), -2147205115, args), -2147205115);
                }
                
                // The attribute definition is read from the "mi" child of "at", which is required.
                miNode = getDomSupport().selectSingleNode(atNode, "./mi");
                if (miNode == null) {
                    String[] args = {"mi", "XML"};
                    throw new WebObjectsRuntimeException(
                        ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                        .getLocale(), -2147205115, args), -2147205115);
                }
                String did;
                                
                // When "mi" holds an "in/oi" node with mf=1, its "did" value goes to the attribute
                // constructor; otherwise the attribute is built without it.
                ioNode = (Element)getDomSupport().selectSingleNode(miNode,"./in/oi[@mf=1]");
                if (ioNode != null) {
                    did = ioNode.getAttribute("did");
                    attrObj = new WebAttributeImpl(factory, did ,attrDimObj);
                } else {
                    attrObj = new WebAttributeImpl(factory, attrDimObj);                
                }
                // Checked parse errors from the attribute are rethrown unchecked with the same
                // message and error code, because unCache runs inside accessors that declare no
                // checked exceptions.
                try {
                    attrObj.populateFromXMLNode(miNode);
                } catch (WebObjectsException we) {
                    throw new WebObjectsRuntimeException( we.getMessage(), we.getErrorCode());
                }
                // The wrapper is added to the list and the map only after its attribute has parsed
                // without error.
                attrDimObj.setAttribute(attrObj);
                attributeList.add(attrDimObj);
                // A duplicate rfd replaces the earlier map entry, so later references resolve to
                // the last ad node that carries that value.
                rfdMap.put(rfdID, attrDimObj);
           }
        }
        
        
        // end creation of attribute objects so that we can reference
        // them for selected rule info.
        int indx = 0;
        // Second pass over the same children. It must follow the first pass because references may
        // name ad nodes that appear later in the document. indx advances once per ad node,
        // matching the order in which the first pass filled attributeList.
        for( int i = 0; i < length; i++ )
        {
                dmNode = childrenNodes.item(i);
                String nodeName = dmNode.getNodeName();
                if("ad".equals(nodeName))
                {
                        attrDimObj =  (WebDimensionAttributeImpl)attributeList.get(indx++); 
                        String rfdID;
                        // Each "ar/rp/at" node names a parent by rfd; an empty value, or one that
                        // is not in rfdMap, aborts with a runtime exception.
                        NodeList axisNodes = getDomSupport().selectNodes(dmNode,"./ar/rp/at");
                int length2 = axisNodes.getLength(); 
                for (int j = 0; j < length2; j++) {
                    rpNode = (Element)axisNodes.item(j);
                    rfdID = rpNode.getAttribute("rfd");
                    if (rfdID == null || rfdID.equals(""))
                    {   
                        String[] args = {"rfd", 
                            ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                            .getLocale(), -2147483379)};
                        throw new WebObjectsRuntimeException(
                            ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                            .getLocale(), -2147205115, args), -2147205115);
                    }
                    
                    WebDimensionAttributeImpl attr =  (WebDimensionAttributeImpl)rfdMap.get(rfdID);
                    if (attr == null) {
                        String[] args = {rfdID};
                        throw new WebObjectsRuntimeException(
                            ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                            .getLocale(), -2147205116, args), -2147205116);
                    }
                    ((SimpleListObj) attrDimObj.getParents()).add(attr) ;
                }
                
                // Children are resolved the same way from "ar/rc/at". A child is not also recorded
                // as a parent on the other side, so each relation depends on what the XML lists.
                axisNodes = getDomSupport().selectNodes(dmNode,"./ar/rc/at");
                length2 = axisNodes.getLength();
                
                for (int j = 0; j < length2; j++) {
                    rcNode = (Element)axisNodes.item(j);
                    rfdID = rcNode.getAttribute("rfd");
                    if (rfdID == null || rfdID.equals("")) {
                         String[] args = {"rfd", 
                             ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                             .getLocale(), -2147483379)};
                         throw new WebObjectsRuntimeException(
                            ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                             .getLocale(), -2147205115, args), -2147205115);
                    }
           
                    WebDimensionAttributeImpl attr = (WebDimensionAttributeImpl)rfdMap.get(rfdID);
                    if (attr == null) {
                        String[] args = {rfdID};
                        throw new WebObjectsRuntimeException(
                            ErrorMsgLib.getAndFormatString(factory.getIServerSession()
                            .getLocale(), -2147205116, args), -2147205116);
                    }
                    ((SimpleListObj) attrDimObj.getChildren()).add(attr);
            
                }
                // An optional filter under "f/mi" becomes a custom group filter, built with the
                // "did" of an mf=1 object info when one is present.
                filterNode = getDomSupport().selectSingleNode(dmNode, "./f/mi");
                
                if (filterNode != null) 
                {
                    WebFilterCustomGroupImpl filter;
                    ioNode = (Element) getDomSupport().selectSingleNode(filterNode, "./in/oi[@mf=1]");
                    if (ioNode != null ) {
                        filter = new WebFilterCustomGroupImpl(factory, ioNode.getAttribute("did") );
                    } else {
                        filter = new WebFilterCustomGroupImpl(factory);
                    }
                    try {           
                        // The filter is added to the attribute's filter list and also made its
                        // current filter; parse failures are rethrown unchecked.
                        filter.populateFromXMLNode(filterNode) ;
                        ((SimpleListObj) attrDimObj.getFilters()).add(filter);
                        attrDimObj.setFilter(filter);
                    } catch (WebObjectsException we) {
                        throw new WebObjectsRuntimeException( we.getMessage(), we.getErrorCode());     
                    }      
                }   
            } // end if ad node
        } // end for loop for parent attrs and children    
    }


    /**
     * Function to generate display XML fragment for soap.
     */
    Element generateDisplayXMLFragment(Node parent) throws WebObjectsException {

        // Pending XML is parsed first so the fragment reflects the current attributes.
        if(isCached) { unCache(); }

        Element elem = super.generateDisplayXMLFragment(parent);

        // handle unique details of this object.
        if(displayUnitDetailed) {
            // Attribute details are written only when displayUnitDetailed is set and the list is
            // non-empty.
            int attrListSize = attributeList.size();
            if(attrListSize > 0) {

                int selectedCount = 0;
                Document doc = elem.getOwnerDocument();                        
                Element mltNode = doc.createElement("mi");
                elem.appendChild(mltNode);

                for(int i = 0; i < attrListSize; i++) {
                    Element adNode = doc.createElement("ad");
                    mltNode.appendChild(adNode);

                    WebDimensionAttribute dimAtt = (WebDimensionAttribute) get(i);

                    // filters are not written here, only the attribute
                    WebAttributeImpl attr = (WebAttributeImpl)dimAtt.getAttribute();
                    // Each attribute writes its own display fragment into its ad node and is
                    // counted if it is selected.
                    attr.generateDisplayXMLFragment(adNode);
                    if(attr.isSelected()) {selectedCount++;}
                }

                // cc and pcc both hold the attribute count, and acc holds the unselected count;
                // with 5 attributes of which 2 are selected, cc=5, pcc=5 and acc=3.
                mltNode.setAttribute("cc",String.valueOf(attrListSize));
                mltNode.setAttribute("pcc",String.valueOf(attrListSize));
                mltNode.setAttribute("acc",String.valueOf((attrListSize - selectedCount)));
            }
        }
        return elem;
    }

    public void populate(String dimID) throws WebObjectsException {
        // Each populate variant clears the list and marks it stale; parsing waits for the first
        // accessor call.
        reset();
        super.populate(dimID);
        isCached = true;
    }


    public void populate() throws WebObjectsException {
        reset();
        super.populate();
        isCached = true;
    }

    /**
     * The object XML is kept as a document before the parser may drop it, for the attribute list.
     */
    void unCache( boolean whetherTosaveMem ) {
        keepObjectXMLDocument();
        super.unCache( whetherTosaveMem );
    }

    void populateFromXMLNode( Node dimNode ) throws WebObjectsException {
        reset();
        // Loading from a given XML node defers parsing in the same way.
        super.populateFromXMLNode( dimNode );
        isCached = true;
    }

    void highlightDefault( boolean alsoSetDetails, WebElementSource handler ) throws WebObjectsException {
        // objectInfo ends up holding the last highlighted attribute, or null if none is
        // highlighted.
        WebObjectInfoImpl objectInfo = null;
        for( int i = 0; i < size(); i++ )
        {
            WebAttributeImpl attribute = (WebAttributeImpl)((get(i)).getAttribute());
            // Every highlighted attribute that has details gets its own default highlighting, not
            // only the first one.
            if( attribute.isHighlighted() ){
                objectInfo = attribute;
                if(objectInfo.hasDetails()) ((WebAttributeImpl)objectInfo).highlightDefault(alsoSetDetails, handler);
            }
        }

        // if this dimension is un-highlighted then we choose the first
        // attribute to highlight
        if( objectInfo == null && size() > 0) {
            // With no highlighted attribute, the first one is highlighted. When its type code is
            // 12 it first receives the handler as its default element source, and its details are
            // highlighted only when alsoSetDetails is true.
            objectInfo = (WebObjectInfoImpl)((get(0)).getAttribute());
            if(objectInfo.getType() == 12){
                ((WebAttributeImpl)objectInfo).setDefaultElementSource( handler );
            }

            objectInfo.highlightUnit(alsoSetDetails);
            if (alsoSetDetails) {
                ((WebAttributeImpl)objectInfo).highlightDefault(alsoSetDetails, handler);
            }
        }

    }


    ArrayList findDisplayUnits(Object objectInfo)
    {
        WebObjectInfoImpl toFind;
        try{
            // An argument that is not a WebObjectInfoImpl gives null.
            toFind = (WebObjectInfoImpl)objectInfo;
        }catch(ClassCastException e){
            return null;
        }

        // Type 12 returns a one-element list holding the first attribute equal to the argument, or
        // null if none is equal.
        if (toFind.getType() == 12) {
            for (int i = 0; i < size(); i++) {
                WebAttributeImpl attribute = (WebAttributeImpl)((get(i)).getAttribute());
                if (attribute.equals(toFind)) {
                    ArrayList al = new ArrayList();
                    al.add(attribute);
                    return al;
                }
            }
            return null;
        }
        else if (toFind.getType() == 21)
        {
            // For type 21 the search goes to the first attribute that has details, and its result
            // is returned as is, even if null; later attributes are not searched.
            for( int i = 0; i < size(); i++ )
            {
                WebAttributeImpl attribute = (WebAttributeImpl)((get(i)).getAttribute());
                if (attribute.hasDetails()) {  
                    return attribute.findDisplayUnits( objectInfo);
                }
            }
        }
        // Any other type gives null.
        return null;
    }
}
