/*
 * Holds the metadata of one object (ID, type, subtype, names, times, state, access, owner,
 * property sets, ancestors) and loads it lazily from object-server XML. populate() asks the object
 * server for the object's XML, while populate(String) and populateFromXMLNode() take XML the
 * caller already has; all three mark the instance as cached. Nothing is parsed until a getter
 * calls unCache(), which parses the XML, finds the main oi element and copies its attributes into
 * fields through loadFromOI(). Setters mark the object dirty, so getXML() and getXMLDoc() rebuild
 * the oi element from the fields with generateOIElement(). The class also serves as a display
 * unit, building its own oi fragment with highlight and selection flags.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Identity, equality and display data all come from the dssID/type pair plus the fields filled by
 * loadFromOI(); the lazy flags below decide whether those fields are current.
 */
class WebObjectInfoImpl implements WebObjectInfo, WebDisplayUnit {

    /**
     * Raw XML string from the object server or from populate(String); parsed into objectXMLCache
     * on demand unless documentOnly is set.
     */
    private String objectXML;
    private String dssID;
    private int type;
    private int subType;
    private String name;
    private String abbreviation;
    private String description;
    private boolean hidden;
    /**
     * True once field data exists, either loaded from XML or set through setPropertyGroup(); when
     * false, getXML() returns a minimal skeleton holding only ID and type.
     */
    private boolean populated;

    private boolean fullyPopulated;
    private int state;
    private int accessGranted;
    private String creationTime;
    private String modificationTime;
    private String parentDID;
    private String ownerDID;
    private WebPropertyGroup propertySets;
    /**
     * Raw prs nodes taken from the oi element; turned into propertySets on first use, or copied
     * straight into regenerated XML if propertySets was never built.
     */
    private NodeList psNodeList;
    /**
     * True while XML is held but not yet copied into fields; each getter of XML-backed data checks
     * it and calls unCache() first.
     */
    private boolean isCached;
    /**
     * Set by setters so the next getXML()/getXMLDoc() rewrites the oi element from the fields
     * instead of returning the stored string.
     */
    private boolean isDirty;
    /**
     * False only for objects built with the type-only constructor; these never query the server
     * and instead take their ID from the XML they are given.
     */
    private boolean populatable;
    private WebWorkingSetInfo workingSetInfo;
    private SimpleListImpl ancestorList;

    private String displayName;

    /**
     * blockBegin, blockCount and level are passed as-is to every FindObject call in populate() and
     * loadPropertySetsFromMD(); init() sets them to 1, -1 and -1.
     */
    int blockBegin;

    int blockCount;

    int level;

    Document objectXMLCache;

    WebObjectsFactory factory;

    DOMSupport domSupport;

    /**
     * Flags passed to FindObject by populate(); getOwner() also copies them onto the owner object
     * it creates.
     */
    int objectFlags;

    /**
     * True when objectXMLCache came from populateFromXMLNode(); unCache() then skips parsing, and
     * getXML() must serialize the document because objectXML is null.
     */
    boolean documentOnly;

    boolean displayUnitDetailed;

    boolean displayUnitHighlighted;

    boolean displayUnitSelected;

    /**
     * Creates a new web object info object.
     * 
     * @param factory The webObjectsFactory associated with this WebObjectInfo
     * @param DSSID The DSSID of the underlying object.
     * @param type The type of the underlying object.
     * @param subType The subtype of the underlying object.
     */
    WebObjectInfoImpl(WebObjectsFactory factory, String DSSID, int type, int subType) {

        // init() runs first so every field has its default before the constructor arguments
        // overwrite identity and factory.
        init();

        this.dssID = DSSID;
        this.type = type;
        this.subType = subType;
        this.domSupport = DOMSupport.newInstance();
        this.populatable = true;
        this.factory = factory;
    }

    /**
     * Creates a new web object info object.
     * 
     * @param factory The webObjectsFactory associated with this WebObjectInfo
     * @param DSSID The DSSID of the underlying object.
     * @param type The type of the underlying object.
     */
    WebObjectInfoImpl(WebObjectsFactory factory, String DSSID, int type) {

        // Same as the four-argument constructor except that subType keeps the 0 set by init()
        // until XML supplies an stp attribute.
        init();

        this.dssID = DSSID;
        this.type = type;
        this.domSupport = DOMSupport.newInstance();
        this.populatable = true;
        this.factory = factory;
    }

    /**
     * Creates a new web object info object that is not populatable
     * 
     * @param factory The webObjectsFactory associated with this WebObjectInfo
     * @param type The type of the underlying object.
     */
    WebObjectInfoImpl(WebObjectsFactory factory, int type) {

        // With populatable false, populate() only clears state and validateXML() adopts the did
        // attribute of the XML it is given as this object's ID.
        init();

        this.dssID = "";
        this.type = type;
        this.domSupport = DOMSupport.newInstance();
        this.populatable = false;
        this.factory = factory;
    }

    /**
     * Resets every field to its empty default; strings become "" and not null, so getters and
     * generateOIElement() can use them without null checks.
     */
    private void init() {
        displayUnitDetailed = false;
        displayUnitHighlighted = false;
        displayUnitSelected = false;
        objectXML = null;
        objectXMLCache = null;
        dssID = "";
        type = 0;
        subType = 0;
        name = "";
        abbreviation = "";
        description = "";
        hidden = false;
        populated = false;
        fullyPopulated = false;
        parentDID = "";
        ownerDID = "";
        isCached = false;
        blockBegin = 1;
        blockCount = -1;
        level = -1;
        objectFlags = 268451909;
        isDirty = false;
        documentOnly = false;
        workingSetInfo = null;
        state = 0;
        accessGranted = 0;
        creationTime = "";
        modificationTime = "";
        propertySets = null;
        ancestorList = null;
        displayName = "";
    }

    /**
     * Clears all the cached flags etc.
     */
    private void resetState() {
        // Drops the stored XML and lazy flags but keeps field values, property sets and
        // ancestorList; the populate variants call it before loading new XML.
        objectXML = null;
        objectXMLCache = null;
        populated = false;
        fullyPopulated = false;
        isCached = false;
        isDirty = false;
        documentOnly = false;
    }

    /**
     * Returns the DSS ID of the underlying object.
     * 
     * @return The DSS ID of the underlying object.
     */
    public String getID() {
        return dssID;
    }

    /**
     * Returns the type of the underlying object.
     * 
     * @return The type of the underlying object.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the subType of the underlying object.
     * 
     * @return The subType of the underlying object.
     */
    public int getSubType() {
        // Subtype can come from the stp attribute, so pending XML is parsed first; the constructor
        // value is overwritten by whatever the XML holds, or by 0 if stp is missing or not a
        // number.
        if (this.isCached) {
            this.unCache();
        }
        return this.subType;
    }

    void setSubType(int subType) {
        // unCache() runs before the assignment so a later parse cannot overwrite the new value
        // with the one in the XML.
        this.unCache();
        this.subType = subType;
    }

    /**
     * Returns the name of the underlying object.
     * 
     * @return The name of the underlying object.
     */
    public String getName() {
        if (this.isCached) {
            this.unCache();
        }
        return this.name;
    }

    /**
     * The field is loaded first, then overwritten and flagged dirty so getXML() regenerates the oi
     * element.
     */
    void setName(String n) {
        this.unCache();
        isDirty = true;
        this.name = n;
    }

    /**
     * Returns the abbreviation of the underlying object.
     * 
     * @return The abbreviation of the underlying object.
     */
    public String getAbbreviation() {
        if (this.isCached) {
            this.unCache();
        }
        return this.abbreviation;
    }

    /**
     * Returns the description of the underlying object.
     * 
     * @return The description of the underlying object.
     */
    public String getDescription() {
        if (this.isCached) {
            this.unCache();
        }
        return this.description;
    }

    /**
     * @return Returns the creationTime.
     */
    public String getCreationTime() {
        if (this.isCached) {
            this.unCache();
        }

        // An empty or null raw value gives "" without calling the session's date-time converter.
        String dateTime = "";
        try {
            if (this.creationTime != null && this.creationTime.length() != 0) {
                dateTime = ((WebIServerSessionImpl) this.factory.getIServerSession()).getDateTimeConverter().convert(creationTime);
            }
        } catch (Exception e) {
            dateTime = "";
        }

        return dateTime;
    }

    /**
     * @return Returns the modificationTime.
     */
    public String getModificationTime() {
        if (this.isCached) {
            this.unCache();
        }

        // Same conversion path as getCreationTime(), applied to the nmdt value read from the XML.
        String dateTime = "";
        try {
            if (this.modificationTime != null && this.modificationTime.length() != 0) {
                dateTime = ((WebIServerSessionImpl) this.factory.getIServerSession()).getDateTimeConverter().convert(modificationTime);
            }
        } catch (Exception e) {
            dateTime = "";
        }

        return dateTime;
    }

    /**
     * @return Returns the hidden.
     */
    public boolean isHidden() {
        if (this.isCached) {
            this.unCache();
        }
        return hidden;
    }

    /**
     * @return Returns the accessGranted.
     */
    public int getAccessGranted() {
        if (this.isCached) {
            this.unCache();
        }
        return accessGranted;
    }

    /**
     * @return Returns the state.
     */
    public int getState() {
        if (this.isCached) {
            this.unCache();
        }
        return state;
    }

    /**
     * @return Returns the Owner's WebObjectInfo.
     */
    public WebObjectInfo getOwner() throws WebObjectsException {
        if (this.isCached) {
            this.unCache();
        }

        // The owner ID comes from the first direct ow child of the oi element; a missing value or
        // one shorter than 32 characters raises a WebObjectsException with a localized message.
        if (ownerDID == null || ownerDID.length() < 32) {
            String[] args = new String[1];
            args[0] = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481529);
            String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205072,
                                                        args);
            throw new WebObjectsException(msg, -2147205072);
        }
        // The owner is a new, unpopulated instance built with type code 34 and this object's
        // flags; callers must populate it to read more than its ID.
        WebObjectInfoImpl owner = new WebObjectInfoImpl(this.factory, this.ownerDID, 34);
        owner.setFlags(this.objectFlags);
        return owner;
    }

    /**
     * Returns the propertyGroup object of the underlying object.
     * 
     * @return The propertyGroup object of the underlying object.
     */
    public WebPropertyGroup getPropertySets() throws WebObjectsException {
        if (this.isCached) {
            this.unCache();
        }

        // Built once and reused; loaded nodes are used when present, otherwise a separate server
        // request fetches them.
        if (propertySets == null) {
            if (psNodeList != null && psNodeList.getLength() > 0) {
                propertySets = new WebPropertyGroupImpl(this.factory, psNodeList, this);
            } else {
                this.loadPropertySetsFromMD();
                // The fetched sets are not in the stored XML, so the object is marked dirty and
                // the next getXML() writes them into the oi element.
                isDirty = true;

            }
        }

        return propertySets;
    }

    private void loadPropertySetsFromMD() throws WebObjectsException {
        IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
        String propertyXML = "";
        Node rootNode;
        try {
            // Uses flag value 32 instead of objectFlags, with the same level and block settings as
            // populate(); server errors keep their error code, while parse errors get a fixed one.
            propertyXML = objServer.FindObject(this.factory.getIServerSession().getSessionID(), dssID, type,
                                               32, level, blockBegin, blockCount);

            Document propertyDoc = domSupport.parse(propertyXML);
            // The property sets are read from the prs children of the oi element marked mf=1, the
            // same element unCache() uses.
            rootNode = domSupport.selectSingleNode(propertyDoc, "/mi/in/oi[@mf=1]");

            psNodeList = domSupport.selectNodes(rootNode, "./prs");
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e.getMessage(), e.getErrorCode());
        } catch (XMLSupportException e) {
            throw new WebObjectsException(e.getMessage(), -2147205070);
        }

        propertySets = new WebPropertyGroupImpl(this.factory, psNodeList, this);
    }

    /**
     * Returns the objectFlags of the underlying object.
     * 
     * @return The objectFlags of the underlying object.
     */
    public int getFlags() {
        return this.objectFlags;
    }

    /**
     * Sets the objectFlags of the underlying object.
     * 
     * @param objectFlags The objectFlags of the underlying object.
     */
    public void setFlags(int objectFlags) {
        this.objectFlags = objectFlags;
    }

    /**
     * Turns pending XML into field values; calling it when nothing is pending is a no-op, so every
     * getter can call it freely.
     */
    void unCache() {
        if (!isCached) {
            return;
        }
        // The flag is cleared before parsing, so a failed parse is not retried by the next getter
        // and the fields keep their earlier values.
        this.isCached = false;

        try {
            if (populated) {
                // With documentOnly the DOM already exists in objectXMLCache and objectXML is
                // null, so parsing is skipped.
                if (!documentOnly) {
                    this.objectXMLCache = domSupport.parse(objectXML);
                }
                // Only the oi element marked mf=1 is read here; XML without it throws a
                // WebObjectsRuntimeException, unchecked because getters do not declare exceptions.
                Element elem = (Element) domSupport.selectSingleNode(objectXMLCache, "/mi/in/oi[@mf=1]");

                if (elem == null) {
                    String[] args = new String[2];
                    args[0] = "oi[@mf=1]";
                    args[1] = "XML";
                    String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205115,
                                                                args);
                    throw new WebObjectsRuntimeException(msg, -2147205115);
                }

                // loadFromOI() clears isCached and sets populated, and also replaces psNodeList
                // with the prs nodes of this element.
                loadFromOI(elem);
            }
        } catch (XMLSupportException e) {
            throw new WebObjectsRuntimeException(e.getMessage(), -2147205070);
        }

    }

    /**
     * Populates all the information from the object server using using the passed in objectFlags.
     */

    public void populate() throws WebObjectsException {
        // State is cleared even for non-populatable objects, which then end up unpopulated with no
        // XML.
        this.resetState();

        if (populatable) {
            IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

            try {
                // The server call returns a string that is only stored here; parsing waits until a
                // getter triggers unCache().
                this.objectXML = objServer.FindObject(this.factory.getIServerSession().getSessionID(), dssID, type, objectFlags, level, blockBegin,
                                                      blockCount);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e.getMessage(), e.getErrorCode());
            }
            // fullyPopulated is set because the request uses the object's full flag set.
            this.populated = true;
            this.fullyPopulated = true; // we always pull all attributes to
            // cache here.
            this.isCached = true;

            // Old property set objects are invalidated and dropped so getPropertySets() rebuilds
            // them from the new XML.
            this.resetPropertySets();
        }
    }

    /**
     * Checks that the loaded XML describes this object; it reads objectXMLCache, so unCache() must
     * have run first, as both callers ensure.
     */
    void validateXML(Node xmlRootNode) throws WebObjectsException {

        // Use the oi element flagged mf=1; otherwise fall back to the one whose
        // id matches /mi/@rfd.
        Element oiElem = (Element) domSupport.selectSingleNode(objectXMLCache, "/mi/in/oi[@mf=1]");
        if (oiElem == null) {
            oiElem = (Element) domSupport.selectSingleNode(objectXMLCache, "/mi/in/oi[@id=/mi/@rfd]");
            if (oiElem == null) {
                String[] args = new String[2];
                args[0] = "oi[@mf=1]";
                args[1] = "XML";
                String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205115,
                                                            args);
                throw new WebObjectsRuntimeException(msg, -2147205115);
            }
        }
        // For populatable objects the did and tp attributes must equal this object's ID and type;
        // for example an object of type 8 given XML with tp="3" fails with a WebObjectsException.
        if (populatable) {
            if (!getID().equals(oiElem.getAttribute("did")) || !String.valueOf(getType()).equals(oiElem.getAttribute("tp"))) {
                String[] args = new String[2];
                args[0] = "ID";
                args[1] = "WebObjectInfo";
                String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205071,
                                                            args);
                throw new WebObjectsException(msg, -2147205071);
            }
            if (!String.valueOf(getType()).equals(oiElem.getAttribute("tp"))) {
                String[] args = new String[2];
                args[0] = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481527);
                args[1] = "WebObjectInfo";
                String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205071,
                                                            args);
                throw new WebObjectsException(msg, -2147205071);
            }
        } else {
            // A non-populatable object starts with ID "", so it takes the did from the XML; an
            // empty did leaves the current ID unchanged.
            String testID = oiElem.getAttribute("did");
            if (testID != null && testID.length() > 0) {
                this.dssID = testID;
            }
        }
    }

    /**
     * Takes an oi-bearing DOM node from a larger response, such as a folder listing, without
     * serializing it to a string.
     */
    void populateFromXMLNode(Node xmlRootNode) throws WebObjectsException {
        this.resetState();

        // copy the node into a document of its own
        Document tempDoc = domSupport.newDocument();
        // A deep import copies the node, so later edits to this object's document do not touch the
        // caller's tree.
        tempDoc.appendChild(tempDoc.importNode(xmlRootNode, true));

        this.objectXMLCache = tempDoc;
        // objectXML stays null, so documentOnly tells unCache() not to parse and tells getXML() to
        // serialize the document instead.
        this.documentOnly = true;
        this.populated = true;
        this.fullyPopulated = true; // we always pull all attributes to
        // cache here.
        this.isCached = true;

        this.resetPropertySets();
        // Fields are loaded right away instead of lazily so validateXML() can compare the XML
        // against the ID and type.
        this.unCache();

        validateXML(xmlRootNode);

    }

    /**
     * Alternative populate to be used when the objectXML information is already available
     * 
     * @param objectXML
     * @throws WebObjectsException
     */
    public void populate(String objectXML) throws WebObjectsException {

        this.resetState();

        // Null or empty XML falls back to a server request, which does nothing for non-populatable
        // objects.
        if (objectXML == null || objectXML.length() == 0) {
            populate();
        } else {
            this.populated = true;
            this.fullyPopulated = true; // we always pull all attributes to
            // cache here.
            this.objectXML = objectXML;
            this.isCached = true;

            this.resetPropertySets();
            // Parsing happens at once, so malformed XML or XML for another object fails here and
            // not in a later getter.
            this.unCache();

            validateXML(objectXMLCache.getDocumentElement());
        }

    }

    /**
     * Each property set handed out earlier gets invalidate() before the group is dropped, and the
     * raw nodes are cleared so both are rebuilt from new XML.
     */
    private void resetPropertySets() {
        if (this.propertySets != null) {
            for (int i = 0; i < propertySets.size(); i++) {
                WebPropertySetImpl pSet = (WebPropertySetImpl) propertySets.get(i);
                pSet.invalidate();
            }
        }
        this.propertySets = null;
        this.psNodeList = null;
    }

    /**
     * Returns the XML of this WebObjectInfo. This XML does not include any information about this WebObjectInfo's children (if it had any). It returns a
     * XML defining the underlying object.
     * 
     * @param sanitized If true, the XML is encoded with WebUtils.encodeXMLString.
     * @return The XML of this WebObjectInfo.
     */
    public String getXML(boolean sanitized) {

        String obXML = this.getXML();

        if (sanitized) {
            return WebUtils.encodeXMLString(obXML);
        } else {
            return obXML;
        }

    }

    /**
     * Returns the XML of this WebObjectInfo. This XML does not include any information about this WebObjectInfo's children (if it had any). It returns a
     * XML defining the underlying object.
     * 
     * @return The XML of this WebObjectInfo.
     */
    public String getXML() {

        // An unpopulated object has no stored XML, so a fixed skeleton with just did and tp is
        // returned; getXMLDoc() is not called, so the dirty flag stays as it is.
        if (!populated) {
            return "<mi rfd=\"0\"><in/><oi mf=\"1\" id=\"0\" did=\"" + getID() + "\" tp=\"" + getType() + "\" /> </mi>";
        }

        // Dirty edits must be written into the document, and document-only objects have no string
        // to return, so both cases serialize getXMLDoc().
        if (isDirty || documentOnly) {
            objectXML = domSupport.serialize(this.getXMLDoc());
        }

        return objectXML;
    }

    /**
     * Returns the DOM for this object, writing pending edits into it; the dirty branch clears
     * isDirty, so the next call returns the same document unchanged.
     */
    Document getXMLDoc() {
        // An unpopulated object that cannot query the server gets a fresh skeleton each time,
        // holding only did and tp.
        if (!populated && !populatable) {
            Document result = domSupport.newDocument();

            Element miroot = result.createElement("mi");
            result.appendChild(miroot);

            Node infoNode = result.createElement("in");
            miroot.appendChild(infoNode);

            Element oiNode = result.createElement("oi");

            oiNode.setAttribute("mf", "1");
            oiNode.setAttribute("id", "0");
            miroot.setAttribute("rfd", "0");
            oiNode.setAttribute("did", getID());
            oiNode.setAttribute("tp", String.valueOf(getType()));

            infoNode.appendChild(oiNode);

            return result;
        }

        // When an oi element already exists only the identity attributes, subtype, display name
        // and prs children are rewritten; the other descriptive attributes stay as in the document
        // unless a new skeleton is built.
        if (isDirty) {

            Element elem = null;
            boolean fullUpdate = false;
            // Nothing is cached before any load, and a document lacking an mf=1 oi element cannot
            // be updated in place, so both cases build a new skeleton below.
            if (objectXMLCache != null) {
                elem = (Element) domSupport.selectSingleNode(objectXMLCache, "/mi/in/oi[@mf=1]");
            }

            // Make sure we always have a valid document. (An uncached WebObject
            // has no document...)
            if (elem == null || objectXMLCache == null) {
                Document doc = domSupport.newDocument();

                Element miNode = doc.createElement("mi");

                doc.appendChild(miNode);

                Node infoNode = doc.createElement("in");
                miNode.appendChild(infoNode);

                Element oiNode = doc.createElement("oi");
                infoNode.appendChild(oiNode);

                miNode.setAttribute("rfd", "0");
                oiNode.setAttribute("id", "0");
                oiNode.setAttribute("mf", "1");

                elem = oiNode;
                fullUpdate = true;
                objectXMLCache = doc;

            }

            generateOIElement(elem, fullUpdate);
            this.isDirty = false;

        } else {
            // Not dirty but still cached: the stored string is parsed again, so pending XML is
            // turned into a document without copying it into the fields.
            if (this.isCached) {
                try {
                    objectXMLCache = domSupport.parse(objectXML);
                } catch (XMLSupportException e) {
                    throw new WebObjectsRuntimeException(e.getMessage(), -2147205070);
                }
            } else {
                // Not dirty and already parsed: the existing document is returned; a skeleton
                // filled from the fields is built only when no document exists.
                if (objectXMLCache == null) {
                    Document tempDoc = domSupport.newDocument();

                    Element miNode = tempDoc.createElement("mi");

                    tempDoc.appendChild(miNode);

                    Node infoNode = tempDoc.createElement("in");
                    miNode.appendChild(infoNode);

                    Element oiNode = tempDoc.createElement("oi");
                    infoNode.appendChild(oiNode);

                    miNode.setAttribute("rfd", "0");
                    oiNode.setAttribute("id", "0");
                    oiNode.setAttribute("mf", "1");
                    generateOIElement(oiNode, true);

                    objectXMLCache = tempDoc;
                }
            }
        }

        return objectXMLCache;
    }

    public boolean isPopulated() {
        return this.populated;
    }

    boolean isPopulatable() {
        return this.populatable;
    }

    /**
     * Writes a complete oi element for a caller that owns the element, such as a parent building
     * combined XML.
     */
    void fillOIElement(Element oiElement) {
        generateOIElement(oiElement, true);
    }

    /**
     * Writes this object's fields into the given oi element; fullUpdate adds the descriptive
     * attributes that a skeleton lacks.
     */
    private void generateOIElement(Element oiElement, boolean fullUpdate) {
        // Fields are loaded first; otherwise their defaults would overwrite real values in the
        // element.
        if (this.isCached) {
            this.unCache();
        }
        oiElement.setAttribute("did", this.getID());
        oiElement.setAttribute("tp", String.valueOf(this.getType()));
        oiElement.setAttribute("stp", String.valueOf(this.subType));

        if (fullUpdate) {
            oiElement.setAttribute("ab", abbreviation);
            oiElement.setAttribute("des", description);
            oiElement.setAttribute("n", name);
            oiElement.setAttribute("nct", creationTime);
            oiElement.setAttribute("nmdt", modificationTime);

            oiElement.setAttribute("acg", String.valueOf(accessGranted));
            oiElement.setAttribute("sta", String.valueOf(state));

            // hid is written only as "1"; when the object is not hidden the attribute is removed
            // so the XML carries no stale value.
            if (this.hidden) {
                oiElement.setAttribute("hid", "1");
            } else {
                try {
                    oiElement.removeAttribute("hid");
                } catch (Exception ex) {
                }
            }

        }

        // An empty display name leaves any existing disp_n in place, matching loadFromOI(), which
        // ignores empty values.
        if (displayName != null && displayName.length() > 0) {
            oiElement.setAttribute("disp_n", displayName);
        }
        // Old prs children are removed before writing so property sets are not duplicated when the
        // element is regenerated.
        if (this.propertySets != null || this.psNodeList != null) {
            NodeList removeList = domSupport.selectNodes(oiElement, "./prs");

            if (removeList != null) {
                for (int i = 0; i < removeList.getLength(); i++) {
                    oiElement.removeChild(removeList.item(i));
                }
            }

            Document oiDoc = oiElement.getOwnerDocument();
            if (this.propertySets != null) {
                ((WebPropertyGroupImpl) this.propertySets).fillOI(oiDoc, oiElement);
            } else if (this.psNodeList != null) {
                try {
                    for (int i = 0; i < psNodeList.getLength(); i++) {
                        // Appending a node that already belongs to this document moves it; nodes
                        // from another document throw DOMException, and the catch appends imported
                        // copies instead.
                        oiElement.appendChild(psNodeList.item(i));
                    }
                } catch (DOMException dome) {
                    // the nodes belong to a different document, so import them
                    for (int i = 0; i < psNodeList.getLength(); i++) {
                        oiElement.appendChild(oiDoc.importNode(psNodeList.item(i), true));
                    }
                }
            }
        }
    }

    /**
     * Copies attributes of an oi element into fields; a missing attribute comes back from DOM as
     * "", so strings become "" and numbers fall back to 0.
     */
    void loadFromOI(Element elementData) {
        if (elementData == null) {
            return;
        }

        // Only the exact value "1" marks the object hidden; a missing hid or any other value means
        // visible.
        if ("1".equals(elementData.getAttribute("hid"))) {
            this.hidden = true;
        } else {
            this.hidden = false;
        }

        this.abbreviation = elementData.getAttribute("ab");
        this.description = elementData.getAttribute("des");
        this.name = elementData.getAttribute("n");

        this.creationTime = elementData.getAttribute("nct");

        this.modificationTime = elementData.getAttribute("nmdt");

        // For example stp="5" gives subtype 5, while a missing stp gives "" and so 0 through the
        // catch.
        try {
            this.subType = Integer.parseInt(elementData.getAttribute("stp"));
        } catch (NumberFormatException e) {
            this.subType = 0;
        }

        try {
            this.accessGranted = Integer.parseInt(elementData.getAttribute("acg"));
        } catch (NumberFormatException e) {
            this.accessGranted = 0;
        }
        try {
            this.state = Integer.parseInt(elementData.getAttribute("sta"));
        } catch (NumberFormatException e) {
            this.state = 0;
        }

        // Load Owner DID
        Node owNode;
        // Only direct children are checked, and the first ow element wins; without one ownerDID
        // keeps its previous value.
        NodeList owNL = elementData.getChildNodes();
        for (int i = 0; i < owNL.getLength(); i++) {
            owNode = owNL.item(i);
            if ("ow".equals(owNode.getNodeName())) {
                this.ownerDID = ((Element) owNode).getAttribute("did");
                break;
            }
        }

        // getElementsByTagName finds prs elements at any depth below the oi element, not only
        // direct children.
        this.psNodeList = elementData.getElementsByTagName("prs");

        // An empty disp_n leaves an earlier display name, for example one set with
        // setDisplayName(), in place.
        String aliasNameVal = elementData.getAttribute("disp_n");
        if (aliasNameVal != null && aliasNameVal.length() > 0) {
            this.displayName = aliasNameVal;
        }

        // Marks the fields as loaded; other callers use this directly to fill objects from listing
        // XML without a server call.
        this.populated = true;
        this.isCached = false;
    }

    void setDirty(boolean val) {
        this.isDirty = val;
    }

    /**
     * Two infos match when their types are equal and their IDs are equal strings; if both IDs are
     * null only the same instance matches.
     */
    public boolean equals(WebObjectInfo o) {

        if (o == null) {
            return false;
        } else {
            if (o.getType() == this.getType()) {
                if (o.getID() == null) {
                    if (this.getID() == null) {
                        return (o == this);
                    }
                    return false;
                } else {
                    if (this.getID().equals(o.getID())) {
                        return true;
                    }
                    return false;
                }
            } else {
                return false;
            }
        }

    }

    /**
     * override of classes that call into this one with unknown types.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else
            try {
                // Any object that is not a WebObjectInfo fails the cast and compares unequal.
                WebObjectInfo w = (WebObjectInfo) o;
                return equals(w);
            } catch (ClassCastException cce) {
                return false;
            }
    }

    /**
     * Replaces the property sets wholesale; the raw nodes are dropped so generateOIElement()
     * writes from the new group, and the dirty and populated flags make getXML() regenerate.
     */
    void setPropertyGroup(WebPropertyGroup wpg) {
        this.propertySets = wpg;
        this.psNodeList = null;
        this.setDirty(true);
        this.populated = true;
    }

    void setWorkingSetInfo(WebWorkingSetInfo b) {
        this.workingSetInfo = b;
    }

    WebWorkingSetInfo getWorkingSetInfo() {
        return workingSetInfo;
    }

    public final int getDisplayUnitType() {
        return this.getType();
    }

    public boolean hasDetails() {
        return this.displayUnitDetailed;
    }

    /**
     * Passing true populates an unloaded object through a server call; passing false only clears
     * the detailed flag.
     */
    public void addDetails(boolean populates) throws WebObjectsException {
        if (populates == false) {
            this.displayUnitDetailed = false;
        } else {
            this.displayUnitDetailed = true;
            if (this.populatable && !this.populated) {
                this.populate();
            }
        }
    }

    public boolean isHighlighted() {
        return this.displayUnitHighlighted;
    }

    public void highlightUnit() {
        try {
            // Highlighting this way passes false, so it also clears the detailed flag and never
            // triggers a server call.
            this.highlightUnit(false);
        } catch (WebObjectsException ignore) {
            ;
        }
    }

    public void highlightUnit(boolean populates) throws WebObjectsException {
        this.displayUnitHighlighted = true;
        this.addDetails(populates);
    }

    public boolean isSelected() {
        return this.displayUnitSelected;
    }

    public void setSelected(boolean val) {
        this.displayUnitSelected = val;
    }

    public String getDisplayXML() throws WebObjectsException {
        return domSupport.serialize(getDisplayXMLDoc());
    }

    /**
     * Wraps a single oi fragment in an mi root; unlike getXML() it holds only display attributes.
     */
    Document getDisplayXMLDoc() throws WebObjectsException {
        Document objDoc = domSupport.newDocument();
        Element miNode = objDoc.createElement("mi");
        objDoc.appendChild(miNode);
        generateDisplayXMLFragment(miNode);
        return objDoc;
    }

    /**
     * Builds a display oi element in the parent's document and appends it; the returned element
     * lets the caller add more.
     */
    Element generateDisplayXMLFragment(Node parentNode) throws WebObjectsException {

        if (this.isCached) {
            this.unCache();
        }
        Document parentDoc = parentNode.getOwnerDocument();

        Element oiNode = parentDoc.createElement("oi");

        oiNode.setAttribute("did", this.getID());
        oiNode.setAttribute("tp", String.valueOf(this.getType()));

        // The disp_n value is chosen in order: an explicit display name, then a non-empty working
        // set alias, then the object name.
        if (this.displayName != null && displayName.length() > 0) {
            oiNode.setAttribute("disp_n", this.displayName);
        } else {
            if (this.workingSetInfo != null) {
                String wsAlias = this.workingSetInfo.getAlias();
                if (wsAlias != null && wsAlias.length() > 0) {
                    oiNode.setAttribute("disp_n", wsAlias);
                } else {
                    oiNode.setAttribute("disp_n", this.getName());
                }
            } else {
                oiNode.setAttribute("disp_n", this.getName());
            }
        }

        if (name != null) {
            oiNode.setAttribute("n", name);
        }

        if (this.displayUnitHighlighted) {
            oiNode.setAttribute("highlight", "1");
        }

        if (this.displayUnitSelected) {
            oiNode.setAttribute("selected", "1");
        }

        parentNode.appendChild(oiNode);

        return oiNode;
    }

    boolean isFullyPopulated() {
        return this.fullyPopulated;
    }

    void highlightDefault(boolean includeDetails, WebElementSource elementSource) throws WebObjectsException {
        // nothing should go here, but we add it for completness.
    }

    ArrayList findDisplayUnits(Object searchString) {
        return null; // WebObjectInfo's have no children, so we return null
    }

    /**
     * Walks the nested a elements below anc and turns each one into a WebFolderImpl, outermost
     * first, so the list runs from the top folder down to the direct parent.
     */
    private SimpleListImpl processAncestors(Node anc, Node fd) throws UnsupportedOperationException {
        SimpleListImpl al = new SimpleListImpl();
        Node temp = domSupport.selectSingleNode(anc, "./a");

        if (fd == null) {
            return al;
        }

        // Each level links to its folder through fd/@rfd, which names the id of an oi element
        // under fd; levels with no link or no matching oi are skipped and the walk goes on to the
        // next nested a.
        while (temp != null) {
            Node idNode = domSupport.selectSingleNode(temp, "./fd/@rfd");
            if (idNode == null) {
                temp = domSupport.selectSingleNode(temp, "./a");
                continue;
            }
            Element oiElem = (Element) domSupport.selectSingleNode(fd, "./oi[@id=\"" + idNode.getNodeValue() + "\"]");
            if (oiElem == null) {
                temp = domSupport.selectSingleNode(temp, "./a");
                continue;
            }

            // Each ancestor is built as a folder and filled from its oi element with no server
            // call.
            WebObjectInfoImpl woi = new WebFolderImpl(this.factory, oiElem.getAttribute("did"));

            woi.loadFromOI(oiElem);

            al.add(woi);
            temp = domSupport.selectSingleNode(temp, "./a");
        }

        return al;
    }

    /**
     * Retrieves an array of WebFolder objects. The array is a hierarchy of WebFolders, where the first element in the array will be the top most folder,
     * and the last element in the array will be this object's parent folder. To retrieve this object's parent folder only use getParent().
     * 
     * @return A array of WebFolder objects representing the hierarchy of this object's parent folders.
     * @throws UnsupportedOperationException
     */
    public SimpleList getAncestors() throws UnsupportedOperationException {

        // The result is memoized; resetState() and clearCache() leave ancestorList alone, so it is
        // returned until setAncestors() replaces it.
        if (ancestorList != null) {
            return ancestorList;
        }

        // Pending XML is parsed first so any ancestor data in the loaded document can be used
        // before asking the server.
        this.unCache();

        Node anc, fd;
        // Ancestors are read from the as element of the loaded document when present.
        if (objectXMLCache != null) {
            anc = domSupport.selectSingleNode(objectXMLCache, "/mi/as");
            fd = domSupport.selectSingleNode(objectXMLCache, "/mi/in");
            if (anc != null) {
                ancestorList = this.processAncestors(anc, fd);
                return ancestorList;
            }
        }

        // Objects without an ID, such as those from the type-only constructor, cannot ask the
        // server and throw instead.
        if (dssID == null || dssID.length() == 0) {
            throw new UnsupportedOperationException("Cannot get the ancestors of a folder not originating from metadata.");
        }

        IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
        String data = "";
        try {
            // A separate request with its own fixed flags and block settings fetches just the
            // ancestor data; failures surface as UnsupportedOperationException.
            data = objServer.FindObject(this.factory.getIServerSession().getSessionID(), dssID, type, 268435456, 0, 1, 0);
        } catch (MSTRWebAPIException e) {
            throw new UnsupportedOperationException("Could not retrieve ancestor information from Intelligence Server: " + e.getMessage());
        } catch (WebObjectsException wce) {
            throw new UnsupportedOperationException("Could not retrieve ancestor information from Intelligence Server: " + wce.getMessage());
        }
        Document tempDoc;
        try {
            tempDoc = domSupport.parse(data);
        } catch (XMLSupportException e) {
            throw new UnsupportedOperationException("Could not process ancestor XML.");
        }
        anc = domSupport.selectSingleNode(tempDoc, "/mi/as");
        if (anc == null) {
            throw new UnsupportedOperationException("Did not receive ancestor information from Intelligence Server.");
        }
        fd = domSupport.selectSingleNode(tempDoc, "/mi/in");
        ancestorList = this.processAncestors(anc, fd);

        return ancestorList;
    }

    /**
     * Answers from the memoized list or the loaded document only, without asking the server, so
     * false can mean the data was simply never loaded.
     */
    boolean hasAncestors() {
        if (ancestorList != null) {
            return true;
        }

        this.unCache();

        if (objectXMLCache != null) {
            Node anc = domSupport.selectSingleNode(objectXMLCache, "/mi/as");
            if (anc != null) {
                return true;
            }
        }

        return false;
    }

    void setAncestors(SimpleList newAncestors) {
        this.unCache();

        this.ancestorList = (SimpleListImpl) newAncestors;
        this.isDirty = true;
    }

    /**
     * Retrieves a WebFolder object, which is this object's parent.
     * 
     * @return A WebFolder representing this object's parent.
     * @throws UnsupportedOperationException
     */
    public WebFolder getParent() throws UnsupportedOperationException {
        // Triggers the same loading as getAncestors(), including a possible server call; an empty
        // list means no parent and gives null.
        SimpleList ancestors = this.getAncestors();
        if (ancestors.size() > 0) {
            return (WebFolder) ancestors.item(ancestors.size() - 1);
        }
        return null;
    }

    /**
     * Returns the display name if set, otherwise the object name loaded from XML.
     */
    public String getDisplayName() {
        this.unCache();
        if (displayName == null || displayName.length() == 0) {
            return name;
        }
        return displayName;
    }

    public void setDisplayName(String dName) {
        this.unCache();
        isDirty = true;
        this.displayName = dName;
    }

    /**
     * getAncestors() is called for its side effect of filling ancestorList, which the loop then
     * scans for the named folder's ID.
     */
    public boolean isAncestorNamedFolder(int namedFolderType) throws WebObjectsException, UnsupportedOperationException {
        if (this.getAncestors() == null) {
            return false;
        }
        // An unknown named folder type gives no ID, and the method then returns false instead of
        // scanning.
        String namedDID = NamedFolderManager.getDSSID(factory, namedFolderType);
        if (namedDID == null || namedDID.length() == 0) {
            return false;
        }

        for (int i = 0; i < this.ancestorList.size(); i++) {
            WebObjectInfo ancFolder = (WebObjectInfo) ancestorList.item(i);
            if (namedDID.equals(ancFolder.getID())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Retrieves a WebDisplayUnits object, which is this object's children. A WebObjectInfo object has no children, therefore this method always returns
     * null. We offer this method on WebObjectInfo for the sake of completeness.
     * 
     * @return Always returns null.
     */
    public WebDisplayUnits getChildUnits() {
        return null;
    }

    /**
     * Unlike resetState() it also drops propertySets without invalidating them, while psNodeList
     * and ancestorList are kept.
     */
    void clearCache() {
        this.populated = false;
        this.fullyPopulated = false;
        this.isCached = false;
        this.objectXML = null;
        this.propertySets = null;
        this.objectXMLCache = null;
        this.isDirty = false;
        this.documentOnly = false;
    }

    /**
     * Returns true since we are a ObjectInfo object.
     * 
     * @return true
     */
    public boolean isObjectInfo() {
        return true;
    }

}
