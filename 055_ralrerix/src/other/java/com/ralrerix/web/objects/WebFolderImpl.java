package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebFolderImpl extends WebObjectInfoImpl implements WebFolder {
    private boolean              readOnly;

    private HashVector           objectCollection;

    private int                  folderType;

    private int                  nextDispID;

    private boolean              isCached;

    private boolean              isDirty;

    private int                  childCount;

    private int                  displayUnitStyle;

    private int                  folderCount;

    private int                  partialFolderCount;

    WebFolderImpl(WebObjectsFactory factory) {
        // Both constructors pass type 8 to the superclass. This one builds an editable folder of
        // type 4; the id constructor builds a read-only folder of type 1 for an existing object.
        super(factory, 8);
        
        reset();

        readOnly = false;

        folderType = 4;

        blockBegin = 0;

        // A block count of -1 together with begin 0 is the initial block setting.
        blockCount = -1;

        displayUnitStyle = 1;
    }

    WebFolderImpl(WebObjectsFactory factory, String id) {
        super(factory, id, 8);
        
        reset();

        readOnly = true;

        folderType = 1;

        blockBegin = 0;

        blockCount = -1;

        displayUnitStyle = 1;
    }
    
    private void reset() {
    	objectCollection = new HashVector();

        isCached = false;

        isDirty = false;

        nextDispID = 1;

        childCount = -1;
        
        folderCount = -1;
        
        partialFolderCount = -1;
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * gets the type of this folder.
     * 
     * @return the FolderType enumeration value for this folder.
     * @see WebFolder#getFolderType()
     */
    public int getFolderType() {
        return folderType;
    }

    /**
     * gets the root folder (the folder that exists at the root of the folder hierarchy) for the
     * specified object source. The returned folder is populated before it is returned.
     * 
     * @return the root folder as a WebFolder.
     * @see WebFolder#getRoot()
     */
    public WebFolder getRoot() throws WebObjectsException {
        WebFolder root = factory.getObjectSource().getRoot();
        root.populate();
        return root;
    }

    /**
     * gets the number of immediate subfolders in this folder.
     * 
     * @return the number of subfolders in this folder
     * @see WebFolder#subFolderCount()
     */
    public int subFolderCount() {
        return getFolderCount();
    }

    /**
     * returns the number of partial subfolders in this folder.
     */
    public int partialSubFolderCount() {
        return getPartialFolderCount();
    }

    /**
     * searches this folder for objects of the specified type(s). An array of DSSTypes values is
     * passed as the parameter. Only objects that match the specified types will be returned.
     * 
     * @param types
     *            an array of DSSTypes object types whose values indicate which types of objects to
     *            search for.
     * @return a reference to a WebFolder that references the set of objects found. Since the search
     *         only searches one level, this folder will not actually be part of the hierarchy. This
     *         object is marked as read-only and cannot be used to add objects.
     * @see WebFolder#findTypedObjects(int[] types)
     */
    public WebFolder findTypedObjects(int[] types) {
        // Loads the cached XML first so objectCollection holds this folder's objects before it is
        // filtered.
        if (isCached) {
            unCache();
        }

        // The copy starts read-only from its constructor; it is opened for writing only while it
        // is filled, then locked again before it is returned.
        WebFolderImpl copy = new WebFolderImpl(factory, this.getID());

        copy.setReadOnly(false);

        Document document = domSupport.newDocument();
        Element oi = document.createElement("oi");
        document.appendChild(oi);
        // Copies this folder's own properties into the result by writing and re-reading an "oi"
        // element.
        this.fillOIElement(oi);
        copy.loadFromOI(oi);

        if (super.hasAncestors()) {
            copy.setAncestors(getAncestors());
        }

        Enumeration enumeration = objectCollection.elements();

        while (enumeration.hasMoreElements()) {
            WebObjectInfo info = (WebObjectInfo) enumeration.nextElement();

            for (int i = 0; i < types.length; i++) {
                // The break makes sure an object is added at most once, even when its type appears
                // more than once in types; an empty types array gives an empty folder.
                if (info.getType() == types[i]) {
                    copy.add(info);
                    break;
                }
            }
        }

        copy.setReadOnly(true);

        return copy;
    }

    /**
     * returns a list of the unique integer object type constants (valid values are the integer
     * values in the DSSTypes class) found in this folder.
     * 
     * @return a SimpleList whose elements are of integer types.
     * @see WebFolder#objectTypes()
     */
    public SimpleList objectTypes() {
        if (isCached) {
            unCache();
        }

        SimpleListImpl list = new SimpleListImpl();

        Enumeration enumeration = objectCollection.elements();

        while (enumeration.hasMoreElements()) {
            WebObjectInfo info = (WebObjectInfo) enumeration.nextElement();
            Integer integer = new Integer(info.getType());
            // Keeps each type once, in the order it is first found; the list is made read-only
            // before it is returned.
            if (!((SimpleListObj) list).contains(integer)) {
                ((SimpleListObj) list).add(integer);
            }
        }
        ((SimpleListObj) list).setReadOnly(true);

        return list;
    }

    /**
     * Indicates the block begin. Blocks represent ranges of objects in folders.
     * 
     * @see com.ralrerix.web.objects.WebFolder#getBlockBegin()
     */
    public int getBlockBegin() {
        return blockBegin;
    }

    /**
     * Sets the block begin property.
     * 
     * @see com.ralrerix.web.objects.WebFolder#setBlockBegin(int)
     */
    public void setBlockBegin(int blockBegin) {
        // Changing the block invalidates the loaded contents, so the collection and counts are
        // cleared and must be repopulated; setting the same value keeps them.
        if(this.blockBegin != blockBegin){
            reset();
            super.clearCache();
        }
    	this.blockBegin = blockBegin;
        
    }

    /**
     * Returns the number of items in the block.
     * 
     * @see com.ralrerix.web.objects.WebFolder#getBlockCount()
     */
    public int getBlockCount() {
        return blockCount;
    }

    /**
     * Sets the block count.
     * 
     * @see com.ralrerix.web.objects.WebFolder#setBlockCount(int)
     */
    public void setBlockCount(int blockCount) {
        if(this.blockCount != blockCount){
            reset();
            super.clearCache();
        }
        this.blockCount = blockCount;
    }

    /**
     * Returns the level of this folder.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Sets the level of this folder.
     * 
     * @param level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * indicates whether or not this folder is read-only. Adding and removing items throws
     * UnsupportedOperationException for read-only folders.
     * 
     * @return TRUE if this is a read-only folder, FALSE otherwise.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    public int add(WebObjectInfo info) throws UnsupportedOperationException, IllegalArgumentException {
        return add(info, -1);
    }

    /**
     * Adds the specified element in the folder hierarchy at the specified index position.
     * 
     * @param info
     *            an object of type WebObjectInfo to be added to the folder hierarchy at the
     *            specified index
     * @param index
     *            the position of the inserted item within the collection.
     * @return an integer display ID (DID) that uniquely identifies the inserted item within the
     *         collection.
     * @throws UnsupportedOperationException
     * @throws IllegalArgumentException
     */
    public int add(WebObjectInfo info, int index) throws UnsupportedOperationException, IllegalArgumentException {
        if (readOnly) {
            throw new UnsupportedOperationException("Cannot add to a read-only folder.");
        }
        if (info == null) {
            throw new IllegalArgumentException("Object passed to add method is null.");
        } else {
            if (isCached) {
                unCache();
            }
            isDirty = true;

            // A negative index appends. Display ids only increase and are never reused after
            // removal, so a key identifies one insertion.
            if (index < 0) {
                objectCollection.add(info, nextDispID);
                return nextDispID++;
            } else {
                objectCollection.add(info, nextDispID, index);
                return nextDispID++;
            }
        }
    }

    /**
     * Adds the specified element in the folder hierarchy in front of an existing element.
     * 
     * @param info
     *            an object of type WebObjectInfo to be added to the folder hierarchy
     * @param before
     *            the newly added element will be before this one in the hierarchy.
     * @return an integer display ID (DID) that uniquely identifies the inserted item within the
     *         collection.
     * @see com.ralrerix.web.objects.WebFolder#add(com.ralrerix.web.objects.WebObjectInfo, com.ralrerix.web.objects.WebObjectInfo)
     */
    public int add(WebObjectInfo info, WebObjectInfo before) throws UnsupportedOperationException, IllegalArgumentException {
        if (isCached) {
            unCache();
        }

        // The key of before is passed on as the insert index, so this only places the item ahead
        // of before when keys and positions match. Read-only checks happen in the called add.
        int keyOf = objectCollection.keyOf(before);

        if (keyOf < 0) {
            throw new IllegalArgumentException("Before object not found in folder.");
        }

        return add(info, keyOf);
    }

    /**
     * Gets the properties of the object at a specified index (based upon how they are sorted in the
     * folder)
     * 
     * @param index
     *            the index of the item to get properties from.
     * @return data object that defines the object.
     * @throws IndexOutOfBoundsException
     */
    public WebObjectInfo get(int index) throws IndexOutOfBoundsException {
        if (isCached) {
            unCache();
        }

        return (WebObjectInfo) objectCollection.itemByIndex(index);
    }

    /**
     * Gets the properties of the object with the specified display ID (these are unique identifiers
     * for elements in the folder hierarchy).
     * 
     * @param key
     *            display ID of the object to get properties from.
     * @return data object representing the object.
     * @throws IllegalArgumentException
     */
    public WebObjectInfo getItemByKey(int key) throws IllegalArgumentException {
        if (isCached) {
            unCache();
        }

        return (WebObjectInfo) objectCollection.item(key);
    }

    /**
     * Removes an object from the folder, at the specified index.
     * 
     * @param index
     *            the index of the item to be removed from the folder.
     * @throws UnsupportedOperationException
     * @throws IndexOutOfBoundsException
     */
    public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException {
        if (readOnly) {
            throw new UnsupportedOperationException("Cannot remove items from a read-only folder.");
        }

        if (isCached) {
            unCache();
        }

        isDirty = true;

        WebObjectInfo info = (WebObjectInfo) objectCollection.itemByIndex(index);

        objectCollection.remove(info);
    }

    /**
     * Removes the object with the specified display ID (these are unique identifiers for elements
     * in the folder hierarchy).
     * 
     * @param key
     *            display ID of the object to remove.
     * @throws UnsupportedOperationException
     * @throws IllegalArgumentException
     */
    public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException {
        if (readOnly) {
            throw new UnsupportedOperationException("Cannot remove items from a read-only folder.");
        }

        if (isCached) {
            unCache();
        }

        isDirty = true;

        objectCollection.remove(key);
    }

    /**
     * Removes the specified object from the collection.
     * 
     * @param info
     *            data object to remove from the folder.
     * @throws UnsupportedOperationException
     * @throws IllegalArgumentException
     */
    public void remove(WebObjectInfo info) throws UnsupportedOperationException, IllegalArgumentException {
        if (readOnly) {
            throw new UnsupportedOperationException("Cannot remove items from a read-only folder.");
        }

        if (isCached) {
            unCache();
        }

        isDirty = true;

        if (!objectCollection.remove(info)) {
            throw new IllegalArgumentException("Object not found in folder.");
        }
    }

    /**
     * Removes all elements from the folder.
     * 
     * @throws UnsupportedOperationException
     */
    public void clear() throws UnsupportedOperationException {
        if (readOnly) {
            throw new UnsupportedOperationException("Cannot remove items from a read-only folder.");
        }

        if (isCached) {
            unCache();
        }

        isDirty = true;

        objectCollection = new HashVector();
    }

    /**
     * Whether the folder is empty.
     * 
     * @return true if folder is empty, false if it contains objects
     */
    public boolean isEmpty() {
        if (isCached) {
            unCache();
        }

        return objectCollection.isEmpty();
    }

    /**
     * Gets the number of object elements in the folder.
     * 
     * @return The number of objects in the folder. If the specified folder is empty, zero is
     *         returned.
     */
    public int size() {
        if (isCached) {
            unCache();
        }

        return objectCollection.size();
    }

    /**
     * Determines whether the folder contains an object with the specified display ID.
     * 
     * @param key
     *            display ID that uniquely identifies this object in the folder.
     * @see com.ralrerix.web.objects.WebFolder#containsKey(int)
     */
    public boolean containsKey(int key) {
        if (isCached) {
            unCache();
        }

        return objectCollection.containsKey(key);
    }

    /**
     * Determines whether the folder contains the specified object.
     * 
     * @param info
     *            an object reference that is compared to items in the folder.
     * @return true if object is in folder, false otherwise.
     */
    public boolean contains(WebObjectInfo info) {
        if (isCached) {
            unCache();
        }

        return objectCollection.containsValue(info);
    }

    /**
     * Gets the display (unique) ID for an object in the folder.
     * 
     * @param info
     *            an object reference that is used to lookup the display ID from the folder.
     * @return an integer display ID of the object.
     * @see com.ralrerix.web.objects.WebFolder#keyOf(com.ralrerix.web.objects.WebObjectInfo)
     */
    public int keyOf(WebObjectInfo info) throws IllegalArgumentException {
        if (isCached) {
            unCache();
        }

        int keyOf = objectCollection.keyOf(info);

        if (keyOf < 0) {
            throw new IllegalArgumentException("Object not found in folder.");
        }

        return keyOf;
    }

    /**
     * Returns an enumeration of the elements of this folder (java.util.Enumeration).
     * 
     * @return An enumeration of the elements of this folder. Each element is of type
     *         WebObjectInfo.
     * @see com.ralrerix.web.objects.WebFolder#elements()
     */
    public Enumeration elements() {
        if (isCached) {
            unCache();
        }

        return objectCollection.elements();
    }

    // WebFolder implementation

    /**
     * Causes a populate operation to occur on the object.
     * 
     * @throws WebObjectsException
     */
    public void populate() throws WebObjectsException {
        // Clears the old contents first; the new XML is only marked as cached here and is parsed
        // later by the first unCache.
        reset();

        super.populate();

        isCached = true;
    }

    /**
     * Loads this object's stored attributes and contents from the cached XML.
     * 
     */
    void unCache() {
        // Lazily converts the cached XML into objectCollection and the counters. Every reader and
        // writer calls this first so the collection is never read before it is filled; isCached is
        // cleared before parsing, so a second call does nothing.
        try {
            super.unCache();

            // Returns without clearing isCached when the base object has no populated state, so a
            // later call can still load the contents.
            if ((!isCached) || (!super.isPopulated())) {
                return;
            }

            isCached = false;

            Node documentElement = objectXMLCache.getDocumentElement();

            Node inNode = null;

            Element fctElement = null;

            NodeList childNodes = documentElement.getChildNodes();
            
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                
                String nodeName = child.getNodeName();
                
                if ("fct".equals(nodeName)) {
                    fctElement = (Element)child;
                } else if ("in".equals(nodeName)) {
                    inNode = child;
                }
            }

            // Without an "fct" element the folder stays empty and childCount and the folder counts
            // keep the -1 set by reset().
            if (fctElement == null) {
                return;
            }

            // have to create a map first in order to get the object definitions out
            // of the folder child list below
            WebObjectInfoMapImpl map = new WebObjectInfoMapImpl(factory);

            if (inNode != null) {
                map.populateMap(inNode);
            }

            // populate the objects in the folder
            WebObjectSource objectSource = factory.getObjectSource();
            
            NodeList fctChildren = fctElement.getChildNodes();
            
            for (int i = 0; i < fctChildren.getLength(); i++) {
                Node fctChild = fctChildren.item(i);
                
                if (fctChild.getNodeType() == Node.ELEMENT_NODE) {
                    Element rfdElement = (Element)fctChild;
                    if (rfdElement.hasAttribute("rfd")) {
                        // Each fct child points through its "rfd" attribute to an "oi" element in
                        // the "in" block, which carries the "did" and "tp" attributes needed to
                        // fetch the object.
                        Element elementByRFD = map.getElementByRFD(rfdElement.getAttribute("rfd"));
                    
                        String did = elementByRFD.getAttribute("did");
                        // A "tp" value that is not an integer throws NumberFormatException, which
                        // is not caught here.
                        int type = Integer.parseInt(elementByRFD.getAttribute("tp"));
                        
                        WebObjectInfoImpl object = (WebObjectInfoImpl)objectSource.getObject(did, type, false);
                        
                        object.loadFromOI(elementByRFD);
    
                        // Display ids are assigned in document order, starting from the value
                        // reset() left in nextDispID, which is 1.
                        objectCollection.add(object, nextDispID);
                        nextDispID++;
                    }
                }
            }

            // A missing or non-numeric attribute leaves the count at -1, which the getters treat
            // as unknown and answer by counting the collection.
            String cc = fctElement.getAttribute("cc");
            if(cc != null) {
                try {
                    childCount = Integer.parseInt(cc);
                } catch(NumberFormatException ex) {
                    childCount = -1;
                }
            } else {
                childCount = -1;
            }
            
            String fcn = fctElement.getAttribute("fcn");
            if(fcn != null) {
                try {
                    folderCount = Integer.parseInt(fcn);
                } catch(NumberFormatException ex){
                    folderCount = -1;
                }
            } else {
                folderCount = -1;
            }
            
            String pfc = fctElement.getAttribute("pfc");
            if(pfc != null) {
                try {
                    partialFolderCount = Integer.parseInt(pfc);
                } catch(NumberFormatException ex){
                    partialFolderCount = -1;
                }
            } else {
                partialFolderCount = -1;
            }

            // The loaded content matches the cached XML, so getXMLDoc does not need to rebuild it.
            isDirty = false;
        } catch (WebObjectsException e) {
            // Checked failures from loading are rethrown unchecked, because the many accessors
            // that call unCache declare no WebObjectsException.
            throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * Gets an XML representation of this folder. This XML can be used to recreate the object in a
     * browser.
     * 
     * @param encode
     *            boolean indicates whether the XML string should be encoded (usually, this is
     *            necessary only when the XML will be inserted into a web page that will be
     *            submitted).
     * @return the XML string.
     */
    public String getXML(boolean encode) {
        String xml = getXML();
        if (encode) {
            return WebUtils.encodeXMLString(xml);
        } else {
            return xml;
        }
    }

    /**
     * Gets an XML representation of this folder. This XML can be used to recreate the object in a
     * browser.
     * 
     * @return the XML string.
     * @see com.ralrerix.web.objects.WebFolder#getXML()
     */
    public String getXML() {
        if (isCached) {
            return super.getXML();
        } else {
            return domSupport.serialize(getXMLDoc());
        }
    }

    Document getXMLDoc() {
        Document xmlDoc = super.getXMLDoc();

        // Only a dirty folder rebuilds its "in", "as" and "fct" sections; a clean one returns the
        // base document unchanged. Every rfd written below comes from one counter starting at 0,
        // so each id is unique within this document.
        if (isDirty) {
            WebRFDCounter counter = new WebRFDCounter();

            counter.setUniqueID(0);

            Element documentElement = xmlDoc.getDocumentElement();

            NodeList childNodes = documentElement.getChildNodes();

            Node inNode = null;
            Element existingFct = null;
            Node asNode = null;

            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);

                String nodeName = child.getNodeName();

                if ("in".equals(nodeName)) {
                    inNode = (Element)child;
                } else if ("fct".equals(nodeName)) {
                    existingFct = (Element)child;
                } else if ("as".equals(nodeName)) {
                    asNode = (Element)child;
                } 
            }

            // remove old fct
            if (existingFct != null) {
                documentElement.removeChild(existingFct);
            }

            // remove old in
            Node inNode2 = inNode; 
            // inNode is removed without a null check, so a dirty folder whose cached XML has no
            // "in" child fails here; the old node is kept in inNode2 so its children can still be
            // moved into the new block.
            documentElement.removeChild(inNode);

            // create a new in
            Node newIn = xmlDoc.createElement("in");
            documentElement.appendChild(newIn);

            // re-add the in for this folder to the new in
            //    which should be the first oi found in inNode2 with an mf attribute
            Element matchedOi = null;
                
            // The folder's own definition is taken as the first "oi" carrying an "mf" attribute;
            // if none exists, no "rfd" is set on the root element.
            NodeList inChildren = inNode2.getChildNodes();

            for (int i = 0; i<inChildren.getLength(); i++) {
                Node inChild = inChildren.item(i);
                if (inChild.getNodeName().equals("oi")) {
                    Element oi = (Element)inChild;
                    if (oi.hasAttribute("mf")) {
                        matchedOi = oi;
                        break;
                    }
                }
            }

            if (matchedOi != null) {
                // appendChild moves matchedOi out of the detached old "in" into newIn, so it is
                // not copied and the old block loses it.
                newIn.appendChild(matchedOi);
                int nextUniqueID = counter.getNextUniqueID();
                documentElement.setAttribute("rfd", String.valueOf(nextUniqueID));
                matchedOi.setAttribute("id", String.valueOf(nextUniqueID));
            }
            
            // re-add the ancestors, if necessary
            if (asNode != null) {
                // if we have an as node, re-add all the folders found there
                WebObjectInfoMapImpl map = new WebObjectInfoMapImpl(factory);
                
                if (inNode2 != null) {
                    map.populateMap(inNode2);
                }
                
                // Ancestors are nested "a" elements, each holding at most one "fd"; the loop walks
                // one level deeper per pass and stops when a level has no "a" child.
                Node aNode = asNode;

                while (aNode != null) {
                    Element fd = null;
                    
                    NodeList aChildren = aNode.getChildNodes();

                    aNode = null;
                    for (int i = 0; i<aChildren.getLength(); i++) {
                        Node aChild = aChildren.item(i);
                        String aName = aChild.getNodeName();

                        if (aName.equals("a")) {
                            aNode = aChild;
                        } else if (aName.equals("fd")) {
                            fd = (Element)aChild;
                        }
                    }

                    // each fd references an oi inside the in block
                    if (fd != null) {
                        // The fd's old rfd is resolved through the map built from the old "in"
                        // before the fd is renumbered, so the lookup must come before
                        // setAttribute.
                        Element oiElement = map.getElementByRFD(fd.getAttribute("rfd"));

                        int nextUniqueID = counter.getNextUniqueID();
                        fd.setAttribute("rfd", String.valueOf(nextUniqueID));
                        oiElement.setAttribute("id", String.valueOf(nextUniqueID));

                        newIn.appendChild(oiElement);
                    }
                }
            } else {
                // rebuild the ancestors from the ancestor list, if there are any.
                if (super.hasAncestors()) {
                    // Rebuilds ancestors as nested "a" elements, one level per ancestor, in list
                    // order; for two ancestors this gives as/a/fd and as/a/a/fd, each fd pointing
                    // at its own new oi.
                    Node aElement = xmlDoc.createElement("as");
                    documentElement.appendChild(aElement);

                    SimpleList ancestors = super.getAncestors();

                    Node parent = aElement;
                    for (int i = 0; i < ancestors.size(); i++) {
                        // each ancestor gets a nested a element
                        aElement = xmlDoc.createElement("a");
                        parent.appendChild(aElement);

                        parent = aElement;

                        WebObjectInfoImpl ancestor = (WebObjectInfoImpl) ancestors.item(i);

                        Element ancestorOi = xmlDoc.createElement("oi");
                        ancestor.fillOIElement(ancestorOi);

                        newIn.appendChild(ancestorOi);

                        Element fdElement = xmlDoc.createElement("fd");
                        aElement.appendChild(fdElement);

                        int nextUniqueID = counter.getNextUniqueID();
                        fdElement.setAttribute("rfd", String.valueOf(nextUniqueID));
                        ancestorOi.setAttribute("id", String.valueOf(nextUniqueID));
                    }
                }
            }

            // add all of the child nodes
            Element fct = xmlDoc.createElement("fct");
            documentElement.appendChild(fct);

            // set calculated attributes
            fct.setAttribute("cc", String.valueOf(getChildCount()));
            // "pcc" is the number of objects held, while "cc" may be a server-reported total when
            // the folder is read-only, so the two can differ for a partial block.
            fct.setAttribute("pcc", String.valueOf(size()));
            fct.setAttribute("fcn", String.valueOf(getFolderCount()));
            fct.setAttribute("pfc", String.valueOf(getPartialFolderCount()));
            
            // this should never be null
            if (objectCollection != null) {
                Enumeration enumeration = objectCollection.elements();

                while (enumeration.hasMoreElements()) {
                    // Child rfds continue from the same counter after the folder and ancestor ids;
                    // for example a folder oi with id 1 and two ancestors with ids 2 and 3 leaves
                    // the first child with rfd 4.
                    int nextUniqueID = counter.getNextUniqueID();

                    WebObjectInfoImpl info = (WebObjectInfoImpl) enumeration.nextElement();

                    Element infoElement = xmlDoc.createElement(WebUtils.getObjectNodeName(info.getType()));
                    fct.appendChild(infoElement);

                    Element oi = xmlDoc.createElement("oi");
                    newIn.appendChild(oi);
                    oi.setAttribute("id", String.valueOf(nextUniqueID));

                    info.fillOIElement(oi);

                    infoElement.setAttribute("rfd", String.valueOf(nextUniqueID));
                }
            }
        }

        return xmlDoc;
    }

    /**
     * Causes a populate operation to occur on the object, from passed-in XML.
     * 
     * @param xml
     *            String containing XML that represents the object to be populated.
     * @throws WebObjectsException
     */
    public void populate(String xml) throws WebObjectsException {
        reset();

        super.populate(xml);

        isCached = true;
    }

    /**
     * Populates this object from an org.w3c.dom.Node object.
     */
    void populateFromXMLNode(Node node) throws WebObjectsException {
        // Unlike populate, isCached is set before the superclass call, so it stays set even if
        // that call throws.
        reset();

        isCached = true;

        super.populateFromXMLNode(node);
    }

    /**
     * Sets the child count on the folder.
     * 
     * @param childCount
     */
    void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    /**
     * Sets the display style of this folder.
     * 
     * @param displayUnitStyle
     *            the display style.
     */
    public void setStyle(int displayUnitStyle) {
        this.displayUnitStyle = displayUnitStyle;
    }

    /**
     * Gets the display style of this folder.
     * 
     * @return the display style.
     */
    public int getStyle() {
        return displayUnitStyle;
    }

    /**
     * Generates the display XML of this folder. If the display unit is detailed, the folder counts
     * and the contents of the folder are included.
     * 
     * @param node
     *            The parent XML node.
     * @exception WebObjectsException
     */
    Element generateDisplayXMLFragment(Node node) throws WebObjectsException {
        // regenerate the folder first
        if (isCached) {
            unCache();
        }

        Element element;

        // In detailed style 2, the fct is appended directly to the given node instead of to a new
        // element for this folder.
        if ((this.displayUnitDetailed == true) && (this.displayUnitStyle == 2)) {
            element = (Element) node;
        } else {
            element = super.generateDisplayXMLFragment(node);
        }

        // only produce the <fct> and the children if the folder is detailed
        if (this.displayUnitDetailed) {
            Element fct = node.getOwnerDocument().createElement("fct");

            fct.setAttribute("cc", String.valueOf(this.getChildCount()));
            fct.setAttribute("pcc", String.valueOf(this.size()));
            fct.setAttribute("fcn", String.valueOf(this.getFolderCount()));
            fct.setAttribute("pfc", String.valueOf(this.getPartialFolderCount()));

            element.appendChild(fct);

            switch (this.displayUnitStyle) {
            case 1:
            case 2:
                // add each of the contents of the folder.
                for (int i = 0; i < size(); i++) {
                    // A child that cannot render is skipped, so one failure does not stop the rest
                    // of the folder from being written.
                    try {
                        ((WebObjectInfoImpl) this.get(i)).generateDisplayXMLFragment(fct);
                    } catch (WebObjectsException e) {

                    }
                }
                break;
            case 3:
                // Style 3 is rejected only for detailed output; other unknown styles write just
                // the counts.
                throw new UnsupportedOperationException("Folder display style of WebFolderDisplayBrowse not supported in this release.");
            default:
                break;
            }
        }

        return element;
    }

    // highlighting
    /**
     * Passes highlighting on to the highlighted objects in the folder. If nothing is highlighted,
     * the first object in the folder is highlighted.
     * 
     * @param highlight
     *            true indicates highlighting, false means remove highlighting.
     * @param source
     *            Defines the source of the defaults. May be null.
     * @see WebObjectInfo.highlightDefault
     */
    void highlightDefault(boolean highlight, WebElementSource source) throws WebObjectsException {
        // find out if anything is already highlighted.
        WebObjectInfoImpl last = null;

        // Every highlighted object with details passes the highlight on; last only records that at
        // least one was found.
        for (int i = 0; i < size(); i++) {
            WebObjectInfoImpl unit = (WebObjectInfoImpl) this.get(i);

            if (unit.isHighlighted()) {
                last = unit;

                if (unit.hasDetails()) {
                    unit.highlightDefault(highlight, source);
                }
            }
        }

        // if nothing is highlighted - highlight the default.
        if ((last == null) && (size() > 0)) {
            // highlight the first object in the folder
            WebObjectInfoImpl first = (WebObjectInfoImpl) this.get(0);

            // Type 12 objects are handled as WebAttributeImpl and get the element source before
            // they are highlighted.
            if (first.getType() == 12) {
                ((WebAttributeImpl) first).setDefaultElementSource(source);
            }
            first.highlightUnit(highlight);

            // expand the highlighted object.
            if (highlight) {
                first.highlightDefault(highlight, source);
            }
        }
    }

    /**
     * Crawls the folder looking for all the display units that equal the specified target and
     * returns them.
     * 
     * @param target
     * @return ArrayList of matching display units, or null if none are found.
     */
    ArrayList findDisplayUnits(Object target) {
        ArrayList units = new ArrayList();

        for (int i = 0; i < size(); i++) {
            WebObjectInfoImpl unit = (WebObjectInfoImpl) this.get(i);

            // Matches are collected depth-first: the object itself comes before any matches nested
            // inside it. The result is null rather than an empty list when nothing matches.
            if (unit.equals(target)) {
                units.add(unit);
            }

            if (unit.hasDetails()) {
                ArrayList nested = unit.findDisplayUnits(target);

                if ((nested != null) && (nested.size() > 0)) {
                    units.addAll(nested);
                }
            }
        }

        if (units.size() > 0) {
            return units;
        } else {
            return null;
        }
    }

    /**
     * A folder is the root if it has no ancestors or, when the ancestors are not available, if its
     * ID matches the root folder ID of the current session.
     * 
     * @throws WebObjectsException
     */
    public boolean isRoot() throws WebObjectsException {
        SimpleList ancestors;
        try {
            // When the ancestor list cannot be given, the check falls back to comparing the id
            // with the session folder id asked for with code 39.
            ancestors = super.getAncestors();
        } catch (UnsupportedOperationException e) {
            IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

            String folderId;
            try {
                folderId = objectServer.GetFolderID(factory.getIServerSession().getSessionID(), 39);
            } catch (MSTRWebAPIException e1) {
                throw new WebObjectsException(e1.getMessage(), e1.getErrorCode());
            }

            if (folderId.equals(super.getID())) {
                return true;
            } else {
                return false;
            }
        }

        if (ancestors.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determines is this folder is one of the "named" folders, such as the history list or public
     * objects.
     * 
     * @param type
     *            The WebNamedFolder.TYPE_ type of the folder to ask for.
     * @throws WebObjectsException
     * @see com.ralrerix.web.objects.WebNamedFolder
     */
    public boolean isNamedFolder(int type) throws WebObjectsException {
        // get the id of the folder
        String dssid = NamedFolderManager.getDSSID(factory, type);

        // A null or empty id means the named folder cannot be resolved, so the result is false
        // rather than an error.
        if ((dssid == null) || (dssid.length() == 0)) {
            return false;
        }

        if (dssid.equals(super.getID())) {
            return true;
        }

        return false;
    }

    // ////////////////////////////////////////////////
    // Optimization Functions
    // ////////////////////////////////////////////////

    void calculateFolderCount() {
        // count the direct subfolders
        int count = 0;
        // Counts only objects of type 8, the type this class passes to its superclass, in the
        // loaded block; both counts get the same value, so for a partial block they describe only
        // what is held.
        for (int index = 0; index < objectCollection.size(); index++) {
            WebObjectInfo thisObject = (WebObjectInfo)objectCollection.itemByIndex(index);
            if (thisObject.getType() == 8) {
                count++;
            }
        }

        folderCount = count;
        partialFolderCount = count;
    }

    /**
     * Gets the number of subfolders in the folder.
     * 
     * @return The number of subfolders. If no subfolders are in the specified folder, zero is
     *         returned.
     */
    public int getFolderCount() {
        unCache();

        // A server-reported count is trusted only for read-only folders; an editable folder may
        // have had objects added or removed, so its count is recomputed from the collection.
        if ((folderCount!=-1) && readOnly) {
            return folderCount;
        }

        calculateFolderCount();
        
        return folderCount;
    }
    
    /**
     * returns the number of partial subfolders in this folder.
     */
    public int getPartialFolderCount() {
        unCache();

        if ((partialFolderCount!=-1) && readOnly) {
            return partialFolderCount;
        }

        calculateFolderCount();
        
        return partialFolderCount;
    }

    /**
     * Indicates the child count exposed. For read-only folders with a known child count, that
     * count is returned; otherwise the number of objects in the folder.
     */
    public int getChildCount() {
        unCache();
        // Same rule as the folder counts: editable folders, or read-only folders with an unknown
        // count (-1), report the number of objects currently held.
        if (!readOnly || childCount == -1) {
            return size();
        } else {
            return childCount;
        }
    }

}
