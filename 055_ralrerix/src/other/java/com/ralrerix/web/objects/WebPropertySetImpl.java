/*
 * Keeps one named set of properties for an object, loaded from a "prs" XML element, indexed by
 * position, ID and name, and written back to the server as a "preq" request. populatePRS fills the
 * lists and keeps the source node as a cache. setDirty(true), which setName uses, drops that cache
 * and marks the parent group dirty, while add and remove set the dirty flag directly. save sends
 * the dirty properties and rebuilds the cached node in place, and fillOI either imports that
 * cached node into an outgoing document or builds a fresh one. Saving needs a parent group holding
 * a parent object and fails once the set is invalidated.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebPropertySetImpl extends WebObjectInfoImpl implements WebPropertySet {
    private ArrayList properties; // properties list
    private String name; // name
    /**
     * -1 means no count is known; rebuildCache leaves out the cc attribute while it is -1.
     */
    private int childCount;
    /**
     * Partial count, also -1 when unknown; it gets the pcc attribute, or childCount when that
     * attribute does not parse.
     */
    private int partialChildCount;
    private DOMSupport domSupport;
    private boolean isDirty; // is the set dirty
    /**
     * True while prsNode reflects the properties; setDirty(true) clears it and rebuildCache sets
     * it again.
     */
    private boolean isCached;
    /**
     * Set by populatePRS or the first add; fillOI writes nothing and save sends nothing until it
     * is true.
     */
    private boolean isPopulated;
    private boolean isInvalid;
    /**
     * The prs element last loaded or built; rebuildCache edits this node in place.
     */
    private Node prsNode;
    /**
     * Both maps mirror the properties list through load, add, remove and clone; a repeated ID or
     * name replaces the map entry while the list keeps both.
     */
    private HashMap idObjectMap;
    private HashMap nameObjectMap;
    WebPropertyGroup parentPropGroup;


    WebPropertySetImpl(WebObjectsFactory factory) {
        super(factory, 28);
        reset();
    }
    
    WebPropertySetImpl(WebObjectsFactory factory, String did) {
        super(factory, did, 28);
        reset();
    }
    
    WebPropertySetImpl(WebObjectsFactory factory, String did, WebPropertyGroup parentPropGroup) {
        super(factory, did, 28);
        reset();
        // Assigned after reset because reset sets parentPropGroup to null.
        this.parentPropGroup = parentPropGroup;
    }
    
    private void reset() {
        this.properties = new ArrayList();
        this.idObjectMap = new HashMap();
        this.nameObjectMap = new HashMap();
        this.name = null;
        
        this.childCount = -1;
        this.partialChildCount = -1;
        
        this.domSupport = DOMSupport.newInstance();

        this.isDirty = false;

        this.parentPropGroup = null;

        this.isPopulated = false;
        this.isInvalid = false;

        this.prsNode = null;
    }

    /**
     * Marks the set and each property invalid; after this both save methods throw error
     * -2147205066.
     */
    void invalidate() {
        this.isInvalid = true;
        for (int itemCounter = 0; itemCounter < this.properties.size(); itemCounter++) {
            ((WebPropertyImpl)this.properties.get(itemCounter)).invalidate();
        }
    }


    /**
     * Keeps prsNodeIn itself as the cache, so a later save rewrites that same node through
     * rebuildCache.
     */
    void populatePRS(Node prsNodeIn) {
        this.loadPRSFromNode(prsNodeIn);
        this.isPopulated = true;
        this.isDirty = false;
        this.prsNode = prsNodeIn;
        this.isCached = true;
    }

    private void loadPRSFromNode(Node prsNodeIn) {
        // Any node not named prs leaves the lists untouched, yet populatePRS still marks the set
        // populated and cached.
        if (prsNodeIn.getNodeName().equals("prs")) {
           Element prsElement = (Element)prsNodeIn;
           this.name = prsElement.getAttribute("n");          
            NodeList prNodeList = prsNodeIn.getChildNodes();
            if (prNodeList != null) {
                // Every child node returned by getChildNodes goes to createProperty and into both
                // maps.
                for (int i=0; i < prNodeList.getLength(); i++) {
                    WebProperty property = createProperty(prNodeList.item(i), this);
                    this.properties.add(property);
                    this.idObjectMap.put(new Integer(property.getID()), property);
                    this.nameObjectMap.put(property.getName(), property);
                } 
            }

           try {
                // A missing or non-numeric cc falls back to the number of properties read; with 4
                // pr children and no cc, childCount is 4.
                this.childCount = Integer.parseInt(prsElement.getAttribute("cc"));
            } catch (NumberFormatException e) {
                this.childCount = this.properties.size(); // default set to properties size
            }
            
            try {
                this.partialChildCount = Integer.parseInt(prsElement.getAttribute("pcc"));
            } catch (NumberFormatException e) {
                // With neither cc nor pcc and 4 properties, partialChildCount also ends up 4.
                this.partialChildCount = this.childCount; // default set to childCount
            } 
            
        }
    }
    
    
    // creation method for properties
    // can be overriden by the subclass to create
    // specialized WebProperties instances
    protected WebProperty createProperty(Node propertyNode, WebPropertySet parentPS) {
        // Subclasses override this hook to build specialised properties; loadPRSFromNode calls it
        // for each child node.
        return new WebPropertyImpl(factory, propertyNode, parentPS);      
    }

    /// Interface implementation
    public WebProperty get(int index) throws IndexOutOfBoundsException {
        // An index outside 0 to size()-1 throws from the list.
        return (WebProperty)properties.get(index);
    }

    public WebProperty getItemByID(int id) throws IllegalArgumentException {
        // Uses the map instead of scanning the list; an unknown ID throws rather than returning
        // null, and getItemByName does the same for names.
        WebProperty property = (WebProperty)this.idObjectMap.get(new Integer(id));
        if (property == null) {
            throw new IllegalArgumentException(new StringBuffer().append("Property with ID of ").append(id).append(" is not found.").toString());    
        }
        return property;
    }
    
    public WebProperty getItemByName(String name) throws IllegalArgumentException {
        WebProperty property = (WebProperty)this.nameObjectMap.get(name);
        if (property == null) {
            throw new IllegalArgumentException(new StringBuffer().append("Property with Name of ").append(name).append(" is not found.").toString());   
        }
        return property;
    }    
    
    public int size() {
        return this.properties.size();
    }

    public boolean isEmpty() {
        return this.properties.isEmpty();
    }


    public Enumeration elements() {
        return Collections.enumeration(this.properties);
    }


    int getChildCount() {
        return this.childCount;
    }

    int getPartialChildCount() {
        return this.partialChildCount;
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    public void save() throws WebObjectsException {
        // Checks run in order, invalid set first, then a missing parent object; only after both
        // pass can anything be sent.
        if (this.isInvalid) {
            String[] params = new String[]{"WebPropertySet"};
            String errMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205066, params);
            throw new WebObjectsException(errMsg, -2147205066);
        }

        if (this.parentPropGroup == null || ((WebPropertyGroupImpl)this.parentPropGroup).parentObjInfo == null) {
            String errMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205065);
            throw new WebObjectsException(errMsg, -2147205065);
        }

        // A clean or unpopulated set returns here without contacting the server.
        if (this.isDirty && this.isPopulated) {
            String requestXML = constructRequestXML();
            IDSSXMLObjectServer server = WebUtils.getObjectServer();

            try {
                server.SetProperties(this.factory.getIServerSession().getSessionID(), requestXML, 0);
            } catch (MSTRWebAPIException e) {
                // Server failures keep their message and error code.
                throw new WebObjectsException(e.getMessage(), e.getErrorCode());
            }

            // The flag is cleared only after the call returns, so a failed save leaves the set
            // dirty; rebuildCache then rewrites prsNode from the current properties.
            this.isDirty = false;
            rebuildCache();
        }
    }
    
    /**
     * Builds preq, oi (parent did and tp) and prs (name and did) with one pr element for each
     * dirty property, so a set of 3 with one change sends one pr.
     */
    private String constructRequestXML() {
        WebObjectInfo parentObjInfo;
        StringBuffer reqXMLBuffer = new StringBuffer();
        if (parentPropGroup != null && ((WebPropertyGroupImpl)parentPropGroup).parentObjInfo != null) {
            parentObjInfo = ((WebPropertyGroupImpl)parentPropGroup).parentObjInfo;
        } else {
            // save has already rejected a missing parent object, so this branch is not reached
            // from there.
            return "";
        }
        
        if (parentObjInfo != null) {
            reqXMLBuffer.append("<preq>");
            reqXMLBuffer.append("<oi did=\"").append(parentObjInfo.getID()).append("\" tp=\"").append(parentObjInfo.getType()).append("\" >");
            reqXMLBuffer.append("<prs n=\"").append(this.name).append("\" did=\"")
                        .append(super.getID()).append("\">");
            for (int i = 0; i < this.properties.size(); i++) {
                WebProperty property = (WebProperty)this.properties.get(i);
                // translate whenever the name, value, or defaultUse is dirty
                if (property.isDirty()) {
                    reqXMLBuffer.append("<pr pri=\"").append(property.getID()).append("\" n=\"").append(property.getName());
                    reqXMLBuffer.append("\" dt=\"").append(property.getType()).append("\" v=\"").append(property.getValue());
                    // pru is 1 when the property uses its default, else 0.
                    reqXMLBuffer.append("\" pru=\"").append(property.getUseDefault()?1:0).append("\" />");
                }
            }
            reqXMLBuffer.append("</prs>");
            reqXMLBuffer.append(" </oi>");
            reqXMLBuffer.append("</preq>");
        }
        
        return reqXMLBuffer.toString();
    }
  
    /**
     * save a single property of the set
     * parentObjInfo should not be null
     * 
     * do not check the parent dirty, populate 
     */
    void save (WebProperty property) throws WebObjectsException {
        // Sends just this property, whatever its dirty flag or the set's populated flag, and
        // changes no flag or cache here.
        WebObjectInfo parentObjInfo;
        
        if (this.isInvalid) {
            String[] params = new String[]{"WebPropertySet"};
            String errMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205066, params);
            throw new WebObjectsException(errMsg, -2147205066);
        }

        if (this.parentPropGroup == null || ((WebPropertyGroupImpl)this.parentPropGroup).parentObjInfo == null) {
            String errMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205065);
            throw new WebObjectsException(errMsg, -2147205065);
        }

        StringBuffer reqXMLBuffer = new StringBuffer();
        if (parentPropGroup != null && ((WebPropertyGroupImpl)parentPropGroup).parentObjInfo != null) {
            parentObjInfo = ((WebPropertyGroupImpl)parentPropGroup).parentObjInfo;
        } else {
            parentObjInfo = null;
        }
        
        
        // The check above guarantees parentObjInfo here, so the request is always built and sent.
        if (parentObjInfo != null) {
            reqXMLBuffer.append("<preq>");
            reqXMLBuffer.append("<oi did=\"").append(parentObjInfo.getID()).append("\" tp=\"").append(parentObjInfo.getType()).append("\" >");
            reqXMLBuffer.append("<prs n=\"").append(this.name).append("\" did=\"")
                        .append(super.getID()).append("\">");
            reqXMLBuffer.append("<pr pri=\"").append(property.getID()).append("\" n=\"").append(property.getName());
            reqXMLBuffer.append("\" dt=\"").append(property.getType()).append("\" v=\"").append(property.getValue());
            reqXMLBuffer.append("\" pru=\"").append(property.getUseDefault()?1:0).append("\" />");
            reqXMLBuffer.append("</prs>");
            reqXMLBuffer.append("</oi>");
            reqXMLBuffer.append("</preq>");
            IDSSXMLObjectServer server = WebUtils.getObjectServer();

            try {
                server.SetProperties(this.factory.getIServerSession().getSessionID(), reqXMLBuffer.toString(), 0);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e.getMessage(), e.getErrorCode());
            }
        }
    }

    
    /**
     * false only clears this set's flag; true also clears isCached so the next fillOI rebuilds
     * prsNode, and marks the parent group dirty.
     */
    void setDirty(boolean flag) {
        this.isDirty = flag;
        if (this.isDirty) {
            if (this.parentPropGroup != null) {
                ((WebPropertyGroupImpl)this.parentPropGroup).setDirty(flag);
            }
            // invalidate the cache
            this.isCached = false;
            // we dont clear prs node to avoid unncessary clear(), 
            // we check the dirty and isCached flags instead in the fillOI()
        }
    }

    public String getName() {
        // name comes from the prs n attribute or setName; before either, the base class's name is
        // used.
        if (this.name != null) {
            return this.name;
        } else { // name node in PRS doc is not loaded
            return super.getName();
        }
    }

   public void setName(String name) {
        this.name = name;
        // Updates the base class too so both getName paths agree.
        super.setName(name);
        this.setDirty(true);

    }
    
    
    /**
    * Fills the passed in OI element with the PRS data held in this object.
    */
    void fillOI(Document oiDoc, Element oiElement) {
        // Does nothing for a set that has never been loaded or added to.
        if (!this.isPopulated) { // do not fill the OI if not populated and there it is empty
            return;
        }
        if (this.isCached && this.prsNode != null) { // cache effected
            // importNode makes a deep copy owned by oiDoc, which is needed because a node from
            // another document cannot be appended directly.
            oiElement.appendChild(oiDoc.importNode(this.prsNode, true));
        } else { // cache invalidated, do a full refresh
            // rebuild PRS
            this.prsNode = oiDoc.createElement("prs");
            // The fresh prs element, created in oiDoc, is filled and becomes the new cache.
            rebuildCache();
            oiElement.appendChild(this.prsNode);
        }
        
    }
    
    
    /**
     * Writes did when non-empty, n, and cc and pcc unless they are -1, then drops the pr children
     * and lets each property append its own.
     */
    private void rebuildCache() {
        // refresh the cache with all subproperties
        Element prsElement = (Element)this.prsNode;
        String did = super.getID();
        if (did != null && did.length() > 0) {
            prsElement.setAttribute("did", super.getID());  
        }
        
        prsElement.setAttribute("n", this.name);
        
        if (this.childCount != -1) {
            prsElement.setAttribute("cc", String.valueOf(this.childCount));
        }
        
        if (this.partialChildCount != -1) {
            prsElement.setAttribute("pcc", String.valueOf(this.partialChildCount));
        }
        
        // remove all pr children for refreshing
        NodeList childNodes = this.domSupport.selectNodes(this.prsNode, "./pr");
        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                this.prsNode.removeChild(childNodes.item(i));
            }
        }
        
        for (int itemCounter = 0; itemCounter < this.properties.size(); itemCounter++) {
            ((WebPropertyImpl)this.properties.get(itemCounter)).fillPRS(this.prsNode.getOwnerDocument(), (Element)this.prsNode);
        }
        
        this.isCached = true;
    }

    
    protected Object clone() {
        // Only the base ID goes through the constructor; clone(WebPropertySetImpl) copies
        // everything else.
        WebPropertySetImpl psClone = new WebPropertySetImpl(this.factory, super.getID());
        clone(psClone);
        return psClone;
    }
    
    
    WebPropertySet clone(WebPropertySetImpl clonedPS) {
        // clone members 
        clonedPS.childCount = this.childCount;
        clonedPS.isCached = this.isCached;
        clonedPS.isDirty = this.isDirty;
        clonedPS.isInvalid = this.isInvalid;
        clonedPS.isPopulated = this.isPopulated;
        clonedPS.name = this.name;
        clonedPS.partialChildCount = this.partialChildCount;
        // The parent group and factory are shared with the original, not copied.
        clonedPS.parentPropGroup = this.parentPropGroup;
        clonedPS.factory = this.factory;
        
        // clone PRS node
        clonedPS.prsNode = this.prsNode.cloneNode(true);
        
        // force create property list and clone properties and re-association parentPS
        clonedPS.properties = new ArrayList();
        clonedPS.idObjectMap = new HashMap();
        clonedPS.nameObjectMap = new HashMap();
        for (int j = 0; j < this.properties.size(); j++) {
            WebPropertyImpl originalProperty = (WebPropertyImpl)this.properties.get(j);
            WebPropertyImpl cloneProperty = (WebPropertyImpl)originalProperty.clone();
            // Each property is replaced by its clone() result and repointed at the new set, and
            // the maps are rebuilt to match.
            cloneProperty.parentPS = clonedPS;
            clonedPS.properties.add(cloneProperty);
            clonedPS.idObjectMap.put(new Integer(cloneProperty.getID()), cloneProperty);
            clonedPS.nameObjectMap.put(cloneProperty.getName(), cloneProperty);
        }
        return clonedPS; /// return the cloned WebPSImpl
    }
    
    
    
    public void populate() throws WebObjectsException {
        // Delegates to populate(String).
        populate("");
    }
    
    public void populate(String propertySetNames) throws WebObjectsException {
        // Refuses with error -2147205064 when the set belongs to a group holding a parent object;
        // only then does the base class populate.
        if (this.parentPropGroup != null && ((WebPropertyGroupImpl)this.parentPropGroup).parentObjInfo != null) {
            String errMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205064);
            throw new WebObjectsException(errMsg, -2147205064);
        }
        
        super.populate(propertySetNames);
    }
    
    /**
     * add a new property to the PS
     */
    void add(WebProperty property) {
        ((WebPropertyImpl)property).parentPS = this;
        
        // Sets isDirty directly, so unlike setDirty(true) it neither clears isCached nor marks the
        // parent group; it also marks the set populated.
        this.properties.add(property);
        this.idObjectMap.put(new Integer(property.getID()), property);
        this.nameObjectMap.put(property.getName(), property);
        this.isDirty = true;
        if (this.isPopulated == false) {
            this.isPopulated = true;
        }
    }

    void remove(WebProperty property) {
        // Looks up by ID and removes the stored entry, using its own name for the name map; an
        // unknown ID changes nothing.
        WebProperty toBeRemoved = (WebProperty)this.idObjectMap.get(new Integer(property.getID()));
        if (toBeRemoved != null) {
            this.properties.remove(toBeRemoved);
            this.idObjectMap.remove(new Integer(toBeRemoved.getID()));
            this.nameObjectMap.remove(toBeRemoved.getName());
            this.isDirty = true;
        }
    }
}
