/*
 * Holds a named set of properties and indexes each one three ways: by list position, by numeric ID
 * and by name. The set can be loaded from a SAX stream (handlePrs, PrsHandler, addProperty) or
 * from a DOM "prs" node (populatePRS). It can be written back as XML (buildXMLBody, fillOI) or
 * sent to the object server through SetProperties, either as all dirty properties (save()) or as
 * one property (save(prop)). A dirty flag tracks pending changes; setDirty(true) also marks the
 * parent group dirty and drops the cached prsNode that fillOI would otherwise reuse. Name, DSS ID
 * and the property object factory sit in a SharedInfo that clones share by reference. Most
 * object-info methods forward to a WebObjectInfoImpl that is created lazily.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.IntegerPool;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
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
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebPropertySetImpl implements WebPropertySet {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebPropertySetImpl";

    /**
     * Properties in insertion order; size, get, elements and every XML writer walk this list, and
     * the two maps below index the same objects.
     */
    private ArrayList properties;

    /**
     * Index keyed by the pooled Integer of a property ID; a second property with the same ID
     * replaces the map entry, but both stay in the list.
     */
    private HashMap idObjectMap;

    /**
     * Index keyed by property name; like the ID map, a repeated name keeps only the last property
     * here.
     */
    private HashMap nameObjectMap;

    /**
     * Set by setDirty, add and remove; cleared by a successful save(), populatePRS, reset, or
     * buildXMLBody with setUndirty.
     */
    private boolean isDirty;

    /**
     * True while prsNode matches the current properties; setDirty(true) clears it, and populatePRS
     * and rebuildCache set it.
     */
    private boolean isCached;

    /**
     * Package-visible so the inner PrsHandler can set it when the closing "prs" element arrives;
     * save() and fillOI do nothing while it is false.
     */
    boolean isPopulated;

    /**
     * Once invalidate runs, both save overloads throw; only reset, which runs during construction,
     * or copy from a valid source clears it.
     */
    private boolean isInvalid;

    /**
     * DOM node that fillOI imports while isCached holds; rebuildCache rewrites it in place.
     */
    private Node prsNode;

    /**
     * When set and its parentObjInfo is non-null, saving is allowed and populate() is refused.
     */
    WebPropertyGroup parentPropGroup;

    /**
     * May be the same instance held by another set (source constructor, copy), so a name or ID
     * change here is seen there too.
     */
    private SharedInfo sharedInfo;

    WebObjectsFactory factory;

    /**
     * Lazily built by getObjectInfo(true); it stays null until something forces it.
     */
    private WebObjectInfoImpl psObjectInfo;

    /**
     * The prs element's own attributes are applied before the handler is installed, so name and
     * dirty state are set before any nested "pr" element reaches addProperty.
     */
    void handlePrs(SAXSupport sax, Attributes attrs) throws SAXSupportException {
        handleAttributes(attrs);

        new PrsHandler(sax);
    }

    /**
     * A missing "dirty" attribute counts as false; a true value goes through setDirty and so also
     * marks the parent group dirty and drops the cache.
     */
    void handleAttributes(Attributes attrs) throws SAXSupportException {
        sharedInfo.setName(attrs.getValue("n"));

        setDirty(SAXSupport.getBoolAttribute(attrs, "dirty", false));
    }

    /**
     * Writes every property together with a dirty attribute and leaves all flags unchanged.
     */
    void buildXMLBody(WebXMLBuilder builder) {
        buildXMLBody(builder, false, false, true);
    }

    void buildXMLBody(WebXMLBuilder builder, boolean dirtyOnly, boolean setUndirty) {
        buildXMLBody(builder, dirtyOnly, setUndirty, true);
    }

    /**
     * With dirtyOnly, nothing is written unless the set is dirty and at least one property is
     * dirty, and then only the dirty properties are written. For example, a dirty set with three
     * properties where only the second is dirty yields a prs element with one pr child. setUndirty
     * clears the flag of each written property and of the set; when the set is skipped, no flag
     * changes.
     */
    void buildXMLBody(WebXMLBuilder builder, boolean dirtyOnly, boolean setUndirty, boolean setDirtyFlag) {
        // Do nothing if this propery set is not dirty and only dirty object
        // requested
        if (dirtyOnly && !isDirty) {
            return;
        }

        // If dirtyOnly is true then check if any child is dirty, if none of the
        // children is dirty
        // don't bother rendering this property set
        if (dirtyOnly) {
            // Scans for any dirty property so that an empty prs element is never emitted.
            boolean dirtyPR = false;
            for (int i = 0; i < this.properties.size(); i++) {
                if (((WebPropertyObj) this.properties.get(i)).isDirty()) {
                    dirtyPR = true;
                    break;
                }
            }
            if (!dirtyPR) {
                return;
            }
        }


        // Opened here and closed by closeElement below, so every property XML lands inside this
        // element.
        builder.addChild("prs");
        addAttributes(builder, setDirtyFlag);
        for (int i = 0; i < this.properties.size(); i++) {
            WebPropertyObj prop = (WebPropertyObj) this.properties.get(i);
            if (!dirtyOnly || prop.isDirty()) {
                prop.buildXML(builder);

                if (setUndirty) {
                    prop.setDirty(false);
                }
            }
        }
        builder.closeElement();

        // Cleared only after the element is complete; properties that were not written keep their
        // flags.
        if (setUndirty) {
            this.isDirty =  false;
        }
    }


    /**
     * Null or empty ID and name are omitted rather than written as empty attributes; the dirty
     * attribute appears only when setDirtyFlag is true.
     */
    void addAttributes(XMLBuilder builder, boolean setDirtyFlag) {
        String dssId = getID();
        if (dssId != null && dssId.length() > 0) {
            builder.addAttribute("did", dssId);
        }

        if (sharedInfo.getName() != null && sharedInfo.getName().length() > 0) {
            builder.addAttribute("n", sharedInfo.getName());
        }
        if (setDirtyFlag) {
            builder.addBoolAttribute("dirty", this.isDirty);
        }
    }

    /**
     * Updates only the name index; the caller must also place the property in the list and the ID
     * map to keep the three in step.
     */
    void addToNameMap(WebProperty webProperty) {
        this.nameObjectMap.put(webProperty.getName(), webProperty);
    }

    /**
     * Updates only the ID index, keyed by the pooled Integer of the property ID.
     */
    void addToIdMap(WebProperty webProperty) {
        this.idObjectMap.put(IntegerPool.get(webProperty.getID()), webProperty);
    }

    /**
     * Looks for an existing property by the "pri" attribute first, then by "n", so a re-parse
     * updates properties in place. Example: pri="5" with ID 5 already mapped reuses that object;
     * if neither key is found, a new property is created and registered under 5 and the name. A
     * non-numeric "pri" throws NumberFormatException from parseInt.
     */
    WebPropertyObj addProperty(Attributes attrs) throws SAXException {
        WebPropertyObj prop = null;
        String propTypeStr = attrs.getValue("pri");
        Integer propTypeInt = null;
        String key = attrs.getValue("n");

        if (propTypeStr != null) {
            propTypeInt = IntegerPool.get(Integer.parseInt(propTypeStr));
            if (this.idObjectMap.containsKey(propTypeInt)) {
                prop = (WebPropertyObj) this.idObjectMap.get(propTypeInt);
            }
        }
        if (prop == null && key != null) {
            prop = (WebPropertyObj) this.nameObjectMap.get(key);
        }
        if (prop == null) {
            // A new property is built with no DOM node and registered under the attribute values,
            // before populate fills it from those same attributes.
            prop = (WebPropertyObj) createProperty();
            if (propTypeInt != null) {
                this.idObjectMap.put(propTypeInt, prop);
            }
            if (key != null) {
                this.nameObjectMap.put(key, prop);
            }
            this.properties.add(prop);
        }
        prop.populate(attrs);
        // Only the exact string "1" counts as dirty here, unlike handleAttributes, which reads the
        // flag through getBoolAttribute.
        prop.setDirty("1".equals(attrs.getValue("dirty")));
        return prop;
    }

    void setPopulated(boolean populated) {
        isPopulated = populated;
    }

    /**
     * Constructor chain: (fact) passes an empty DSS ID, then a null group, then a null property
     * object factory, which SharedInfo replaces with WebPropertyObjectFactory.getInstance().
     */
    WebPropertySetImpl(WebObjectsFactory fact) {
        this(fact, "");
    }

    WebPropertySetImpl(WebObjectsFactory fact, String dssID) {
        this(fact, dssID, null);
    }

    WebPropertySetImpl(WebObjectsFactory fact, String dssID, WebPropertyGroup propGroup) {
        this(fact, null, dssID, propGroup);
    }

    /**
     * Shares the source's SharedInfo but starts with no properties; clone follows this with copy
     * to bring the rest of the state over. A null source or source SharedInfo is logged as a
     * warning and thrown.
     */
    WebPropertySetImpl(WebObjectsFactory fact, WebPropertySetImpl source, WebPropertyGroup propGroup) {
        if (source != null && source.sharedInfo != null) {
            this.sharedInfo = source.sharedInfo;
            this.factory = fact;
            // reset nulls parentPropGroup, so the group must be assigned after it.
            reset();
            parentPropGroup = propGroup;
        } else {
            IllegalArgumentException iae = new IllegalArgumentException("Null Property Set Definition passed");
            Log.logger.logp(Level.WARNING, CLASSNAME, "<init>", "EXCEPTION", iae);
            throw iae;
        }
    }

    WebPropertySetImpl(WebObjectsFactory fact, WebPropertyObjectFactory propertyObjectFactory, String dssID,
        WebPropertyGroup propGroup) {
        this.sharedInfo = new SharedInfo(propertyObjectFactory, dssID);
        this.factory = fact;
        // Same order as the source constructor: reset first, then the parent group, which reset
        // would otherwise overwrite.
        reset();
        parentPropGroup = propGroup;
    }

    /**
     * The factory is null here, so anything that later needs a server session or builds object
     * info gets a null factory.
     */
    WebPropertySetImpl(String name) {
        this((WebObjectsFactory) null);
        sharedInfo.setName(name);
    }

    /**
     * Leaves isCached, sharedInfo, factory and psObjectInfo as they are; only collections, flags,
     * parent group and prsNode start fresh.
     */
    private void reset() {
        this.properties = new ArrayList();
        this.idObjectMap = new HashMap();
        this.nameObjectMap = new HashMap();
        this.isDirty = false;
        this.parentPropGroup = null;
        this.isPopulated = false;
        this.isInvalid = false;
        this.prsNode = null;
    }


    /**
     * Marks the set and each contained property invalid; each property must be a WebPropertyImpl
     * for the cast to succeed.
     */
    void invalidate() {
        this.isInvalid = true;
        for (int i = 0; i < this.properties.size(); i++) {
            ((WebPropertyImpl) this.properties.get(i)).invalidate();
        }
    }

    /**
     * After loading, the set is marked populated and clean, and the given node is kept as the
     * cache so the next fillOI imports it without rebuilding.
     */
    void populatePRS(Node prsNode) {
        loadPRSFromNode(prsNode);
        this.isPopulated = true;
        this.isDirty = false;
        this.prsNode = prsNode;
        this.isCached = true;
    }

    /**
     * Does nothing unless the node is named "prs". Each child node is passed to createProperty and
     * appended; the list is not cleared first, so a second load adds to the existing properties.
     */
    private void loadPRSFromNode(Node prsNode) {
        if (prsNode.getNodeName().equals("prs")) {
            Element prsElem = (Element) prsNode;
            sharedInfo.setName(prsElem.getAttribute("n"));
            WebProperty wp = null;
            NodeList props = prsNode.getChildNodes();
            if (props != null) {
                for (int i = 0; i < props.getLength(); i++) {
                    wp = createProperty(props.item(i));
                    this.properties.add(wp);
                    // Indexed by the property's own ID and name as returned after construction.
                    this.idObjectMap.put(IntegerPool.get(wp.getID()), wp);
                    this.nameObjectMap.put(wp.getName(), wp);
                }
            }
        }
    }

    /**
     * Factory hook for new properties; it passes this set as the owner, and subclasses can
     * override it to supply another property type.
     */
    protected WebProperty createProperty(Node prNode) {
        return new WebPropertyImpl(this.factory, prNode, this);
    }

    protected WebProperty createProperty() {
        return createProperty(null);
    }

    /**
     * An out-of-range index throws from ArrayList.get; the finally block still logs the exit, with
     * a null result.
     */
    public WebProperty get(int index) throws IndexOutOfBoundsException {
        WebProperty prop = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger
                    .entering("com.ralrerix.web.objects.WebPropertySetImpl", "get", new Object[] { String.valueOf(index) });
            }

            prop = (WebProperty) this.properties.get(index);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPropertySetImpl", "get", prop);
            }
        }
        return prop;
    }

    /**
     * Same lookup as get, without logging, and it returns the internal WebPropertyObj type.
     */
    WebPropertyObj getImpl(int index) throws IndexOutOfBoundsException {
        return (WebPropertyObj) this.properties.get(index);
    }

    /**
     * Throws an IllegalArgumentException logged at SEVERE when no property has this ID;
     * findItemByID returns null instead, and getByID does the same without logging.
     */
    public WebProperty getItemByID(int id) throws IllegalArgumentException {
        WebProperty prop = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPropertySetImpl", "getItemByID",
                    new Object[] { String.valueOf(id) });
            }

            prop = (WebProperty) this.idObjectMap.get(IntegerPool.get(id));

            if (prop == null) {
                IllegalArgumentException iae = new IllegalArgumentException("Property with ID of " + id
                    + " is not found.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getItemByID", "EXCEPTION", iae);
                throw iae;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPropertySetImpl", "getItemByID", prop);
            }
        }
        return prop;
    }

    public WebProperty findItemByID(int id) throws IllegalArgumentException {
        WebProperty prop = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPropertySetImpl", "findItemByID",
                    new Object[] { String.valueOf(id) });
            }
            prop = (WebProperty) this.idObjectMap.get(IntegerPool.get(id));
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPropertySetImpl", "findItemByID", prop);
            }
        }
        return prop;
    }

    WebProperty getByID(int id) {
        return (WebProperty) this.idObjectMap.get(IntegerPool.get(id));
    }

    /**
     * A name lookup only; it does not consult the list or the ID index.
     */
    public boolean hasItemByName(String propertyKeyName) {
        return this.nameObjectMap.containsKey(propertyKeyName);
    }
    /**
     * Guards against a null ID map and reports true only for a non-null entry.
     */
    boolean hasItemByID(int id) {
        if (this.idObjectMap != null && this.idObjectMap.get(IntegerPool.get(id)) != null) {
            return true;
        }
        return false;
    }

    /**
     * Registers a property without touching its parent link, the dirty flag or the populated flag,
     * unlike add.
     */
    void addPropertyInternally(WebProperty prop) {
        this.properties.add(prop);
        this.idObjectMap.put(IntegerPool.get(prop.getID()), prop);
        this.nameObjectMap.put(prop.getName(), prop);
    }

    /**
     * Same contract as getItemByID, but by name: a missing name is logged at SEVERE and thrown as
     * an IllegalArgumentException.
     */
    public WebProperty getItemByName(String propertyKeyName) throws IllegalArgumentException {
        WebProperty prop = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPropertySetImpl", "getItemByName",
                    new Object[] { propertyKeyName });
            }

            prop = getByName(propertyKeyName);

            if (prop == null) {
                IllegalArgumentException iae = new IllegalArgumentException("Property with Name of "
                    + propertyKeyName + " is not found.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getItemByName", "EXCEPTION", iae);
                throw iae;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPropertySetImpl", "getItemByName", prop);
            }
        }
        return prop;
    }

    public WebProperty findItemByName(String propertyKeyName) {
        WebProperty prop = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPropertySetImpl", "findItemByName",
                    new Object[] { propertyKeyName });
            }

            prop = getByName(propertyKeyName);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPropertySetImpl", "findItemByName", prop);
            }
        }
        return prop;
    }

    WebProperty getByName(String propertyKeyName) {
        return (WebProperty) this.nameObjectMap.get(propertyKeyName);
    }

    /**
     * Counts list entries, which can exceed the number of map keys when IDs or names repeat.
     */
    public int size() {
        int size = this.properties.size();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPropertySetImpl", "size", "Property value",
                String.valueOf(size));
        }

        return size;
    }

    public boolean isEmpty() {
        boolean empty = this.properties.isEmpty();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPropertySetImpl", "isEmpty", "Property value",
                String.valueOf(empty));
        }

        return empty;
    }

    /**
     * The enumeration walks the live list through its iterator, so adding or removing properties
     * during enumeration can throw ConcurrentModificationException.
     */
    public Enumeration elements() {
        return Collections.enumeration(this.properties);
    }

    public boolean isDirty() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPropertySetImpl", "isDirty", "Property value",
                String.valueOf(isDirty));
        }
        return this.isDirty;
    }

    /**
     * Same value as isDirty without the logging cost, for internal callers.
     */
    final boolean isDirtyImpl() {
        return this.isDirty;
    }

    /**
     * Checks run in order: invalid set, then missing parent object, and only then the quiet return
     * when the set is clean or unpopulated. The request holds only the dirty properties; their own
     * dirty flags are not cleared here. A server failure is rethrown wrapped and leaves isDirty
     * true.
     */
    public void save() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPropertySetImpl", "save");
            }

            if (this.isInvalid) {
                String[] args = { "WebPropertySet" };

                String message = ErrorMsgLib.getAndFormatString(
                    this.factory.getIServerSession().getDisplayLocale(), -2147205066, args);

                WebObjectsException wboe = new WebObjectsException(message, -2147205066);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", wboe);

                throw wboe;
            }
            // if the parent PropertyGroup
            // is null or its associated object info is null
            // raise the exception
            if (this.parentPropGroup == null || ((WebPropertyGroupImpl) this.parentPropGroup).parentObjInfo == null) {
                String message = ErrorMsgLib.getAndFormatString(
                    this.factory.getIServerSession().getDisplayLocale(), -2147205065);

                WebObjectsException wboe = new WebObjectsException(message, -2147205065);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", wboe);

                throw wboe;
            }
            // Quietly returns without calling the server when there is nothing to send.
            if (!this.isDirty || !this.isPopulated) {
                // Nothing to save
                return;
            }
            String preq = constructRequestXML();

            IDSSXMLObjectServer server = WebUtils.getObjectServer();
            try {
                server.SetProperties(this.factory.getIServerSession().getSessionID(), preq, 0);
            } catch (MSTRWebAPIException iex) {
                throw new WebObjectsException(iex);
            }
            // Cleared only after SetProperties returns, and before rebuildCache, which does
            // nothing when no prsNode has been cached.
            this.isDirty = false;
            this.rebuildCache();

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPropertySetImpl", "save");
            }

        }
    }

    /**
     * Builds preq > oi(did, tp) > prs(n, did) > one pr per dirty property through XMLBuilder. It
     * returns an empty string when there is no parent object, but save() has already rejected that
     * case.
     */
    private String constructRequestXML() {

        // Without a parent object there is nothing to build
        String preq = "";

        if (this.parentPropGroup == null || ((WebPropertyGroupImpl) this.parentPropGroup).parentObjInfo == null) {
            return preq;
        }
        WebObjectInfo parentObjectInfo = ((WebPropertyGroupImpl) this.parentPropGroup).parentObjInfo;
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("preq");
        builder.addChild("oi").addAttribute("did", parentObjectInfo.getID()).addAttribute("tp",
            parentObjectInfo.getType());
        builder.addChild("prs").addAttribute("n", sharedInfo.getName()).addAttribute("did", getID());

        // Adding All the Dirty Property
        for (int i = 0; i < this.properties.size(); i++) {
            WebProperty prty = (WebProperty) properties.get(i);
            if (prty.isDirty()) {
                builder.addChild("pr");
                builder.addAttribute("pri", prty.getID());
                builder.addAttribute("n", prty.getName());
                builder.addAttribute("dt", prty.getType());
                builder.addAttribute("v", prty.getValue());
                // The use-default flag is sent as 1 or 0.
                builder.addAttribute("pru", prty.getUseDefault() ? 1 : 0);
                builder.closeElement();
            }
        }
        // Closes every element still open up to and including preq, so the pr, prs and oi elements
        // need no separate close calls.
        builder.closeElements("preq", true);
        return builder.getBuffer().toString();
    }



    /**
     * Uses the factory's session, so the factory must be non-null here.
     */
    void save(WebProperty prop) throws WebObjectsException {
        save(prop, this.factory.getIServerSession());
    }

    /**
     * Sends just this one property, whatever its dirty state and whether the set is populated, and
     * changes no dirty flags. The XML is written by hand: names and the value pass through
     * escapeAttribute, while IDs and types are appended as they are.
     */
    void save(WebProperty prop, WebIServerSession iSession) throws WebObjectsException {
        if (this.isInvalid) {
            String[] args = { "WebPropertySet" };

            String message = ErrorMsgLib.getAndFormatString(iSession.getDisplayLocale(), -2147205066,
                args);

            WebObjectsException wboe = new WebObjectsException(message, -2147205066);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", wboe);

            throw wboe;
        }

        // if the parent PropertyGroup
        // is null or its associated object info is null
        // raise the exception
        if (this.parentPropGroup == null || ((WebPropertyGroupImpl) this.parentPropGroup).parentObjInfo == null) {
            String message = ErrorMsgLib.getAndFormatString(iSession.getDisplayLocale(),
                -2147205065);

            WebObjectsException wboe = new WebObjectsException(message, -2147205065);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", wboe);

            throw wboe;
        }


        StringBuffer preq = new StringBuffer();

        WebObjectInfo parentObjectInfo = ((WebPropertyGroupImpl) this.parentPropGroup).parentObjInfo;
        preq.append("<preq>");
        preq.append("<oi did=\"").append(parentObjectInfo.getID()).append("\" tp=\"").append(parentObjectInfo.getType()).append(
            "\" >");
        preq.append("<prs n=\"").append(escapeAttribute(sharedInfo.getName())).append("\" did=\"").append(getID()).append("\">");
        preq.append("<pr pri=\"").append(prop.getID()).append("\" n=\"").append(escapeAttribute(prop.getName()));
        preq.append("\" dt=\"").append(prop.getType()).append("\" ");
        preq.append("v=\"");
        // A null value is sent as an empty v attribute rather than omitted.
        if (prop.getValue() != null) {
            preq.append(escapeAttribute(prop.getValue()));
        }
        preq.append("\" ");
        preq.append("pru=\"").append(prop.getUseDefault() ? 1 : 0).append("\" />");
        preq.append("</prs>");
        preq.append("</oi>");
        preq.append("</preq>");

        IDSSXMLObjectServer server = WebUtils.getObjectServer();
        try {
            server.SetProperties(iSession.getSessionID(), preq.toString(), 0);
        } catch (MSTRWebAPIException iex) {
            throw new WebObjectsException(iex);
        }

    }

    // Escapes a value for use inside a double-quoted XML attribute; null stays null
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(value.length());
        // Works one character at a time; for example, Tom & "Jerry" becomes Tom &amp;
        // &quot;Jerry&quot;, and all other characters are copied unchanged.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    void setFactory(WebObjectsFactory fact) {
        this.factory = fact;
    }

    /**
     * Only a true value reaches the parent group and clears isCached; setting false changes only
     * this set's flag and leaves the parent's flag and the cache state as they were.
     */
    void setDirty(boolean b) {
        this.isDirty = b;
        if (this.isDirty) {
            if (this.parentPropGroup != null) {
                ((WebPropertyGroupImpl) this.parentPropGroup).setDirty(b);
            }
            this.isCached = false;
        }
    }

    /**
     * When the shared name is null and object info already exists, its name is used and stored
     * back into SharedInfo, which changes it for every set sharing that instance; object info is
     * not created here.
     */
    public String getName() {
        String name = sharedInfo.getName();
        if (name == null && psObjectInfo != null) {
            name = getObjectInfo(false).getName();
            sharedInfo.setName(name);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPropertySetImpl", "getName",
                "Property value", name);
        }
        return name;
    }

    /**
     * Writes the name to SharedInfo and to the object info, creating the object info if needed,
     * then marks the set and its parent group dirty.
     */
    public void setName(String name) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPropertySetImpl", "setName",
                "Property value", name);
        }
        sharedInfo.setName(name);
        getObjectInfo(true).setNameImpl(name);
        setDirty(true);
    }

    /**
     * Three cases: an unpopulated set adds nothing; a valid cache is deep-imported into doc;
     * otherwise a new prs element is created in doc, filled and appended directly. That appended
     * node becomes the new cache for later calls.
     */
    void fillOI(Document doc, Element oiElem) {
        // If the object doesn't have PRS then return back
        if (!isPopulated) {
            return;
        }

        // If the cached prs node is valid then import in the OI node
        if (this.isCached && this.prsNode != null) {
            oiElem.appendChild(doc.importNode(this.prsNode, true));
            return;
        }

        // Otherwise rebuild the prs node and add it to the object
        this.prsNode = doc.createElement("prs");
        rebuildCache();
        oiElem.appendChild(prsNode);
    }

    /**
     * Rewrites did (only when non-empty) and n (empty for a null name), removes the existing pr
     * children, then has each property append its own pr element. It does nothing, including
     * leaving isCached unchanged, when no prsNode exists.
     */
    private void rebuildCache() {
        Element prsElem = (Element) this.prsNode;
        if (prsElem != null) {
            String dssId = getID();
            if (dssId != null && dssId.length() > 0) {
                prsElem.setAttribute("did", dssId);
            }
            prsElem.setAttribute("n", sharedInfo.getName() == null ? "" : sharedInfo.getName());

            // getDomSupport forces the object info into existence.
            NodeList l = getDomSupport().getChildren(this.prsNode, "pr");
            if (l != null) {
                for (int i = 0; i < l.getLength(); i++) {
                    this.prsNode.removeChild(l.item(i));
                }
            }
            for (int i = 0; i < this.properties.size(); i++) {
                ((WebPropertyImpl) this.properties.get(i)).fillPRS(this.prsNode.getOwnerDocument(),
                    (Element) this.prsNode);
            }
            isCached = true;
        }
    }

    /**
     * The shared property object factory builds a set that reuses this SharedInfo and has no
     * parent group; copy then brings over the flags, the cache node and fresh copies of each
     * property.
     */
    protected Object clone() {
        WebPropertySetImpl aClone = (WebPropertySetImpl) (this.sharedInfo.getPropertyObjectFactory().getPropertyset(
            this.factory, this, null));
        aClone.copy(this);
        return aClone;
    }

    /**
     * Flags, factory, SharedInfo and object info are copied by reference, and prsNode is
     * deep-cloned. parentPropGroup is not copied, so a clone starts with no parent group.
     */
    protected void copy(WebPropertySetImpl source) {
        this.isCached = source.isCached;
        this.isDirty = source.isDirty;
        this.isInvalid = source.isInvalid;
        this.isPopulated = source.isPopulated;
        this.factory = source.factory;
        this.sharedInfo = source.sharedInfo;
        this.psObjectInfo = source.psObjectInfo;
        if (source.prsNode != null) {
            this.prsNode = source.prsNode.cloneNode(true);
        } else {
            this.prsNode = null;
        }
        // Existing collections are emptied rather than replaced, so this works on an instance that
        // already holds state.
        if (properties != null) {
            this.properties.clear();
        } else {
            this.properties = new ArrayList();
        }
        if (this.idObjectMap != null) {
            this.idObjectMap.clear();
        } else {
            this.idObjectMap = new HashMap();
        }
        if (this.nameObjectMap != null) {
            this.nameObjectMap.clear();
        } else {
            this.nameObjectMap = new HashMap();
        }
        for (int i = 0; i < source.properties.size(); i++) {
            // Each property is a new object that copies the source property and is then re-owned
            // by this set, so later edits do not reach the source's properties.
            WebPropertyObj prop = (WebPropertyObj) createProperty();
            prop.copy((WebPropertyObj) source.properties.get(i));
            prop.setPropertySet(this);
            // Now lets set identity information in the Receiver
            this.properties.add(prop);
            this.idObjectMap.put(IntegerPool.get(prop.getID()), prop);
            this.nameObjectMap.put(prop.getName(), prop);
        }
    }


    public void populate() throws WebObjectsException {
        populate("");
    }

    /**
     * A set attached to a parent object is refused with a logged WebObjectsException; otherwise
     * the object info is created if needed and populated, with the filter passed only when
     * non-empty. This set's own property list is not refilled here.
     */
    public void populate(String filter) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPropertySetImpl", "populate",
                    new Object[] { filter });
            }
            // a property set that belongs to a parent object cannot be populated on its own
            if (this.parentPropGroup != null && ((WebPropertyGroupImpl) this.parentPropGroup).parentObjInfo != null) {
                String message = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(),
                    -2147205064);

                WebObjectsException wboe = new WebObjectsException(message, -2147205064);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "EXCEPTION", wboe);

                throw wboe;
            }
            if (filter == null || filter.length() == 0) {
                getObjectInfo(true).populate();
            } else {
                getObjectInfo(true).populate(filter);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPropertySetImpl", "populate");
            }
        }
    }

    /**
     * Sets the parent link, indexes the property, and marks the set dirty and populated so that a
     * later save() will send it.
     */
    void add(WebProperty prop) {
        ((WebPropertyImpl) prop).parentPS = this;
        addImpl(prop);
        // Assigned directly rather than through setDirty, so the parent group is not marked and
        // the cached prsNode stays flagged as valid.
        this.isDirty = true;
        if (!this.isPopulated) {
            this.isPopulated = true;
        }
    }

    void addImpl(WebProperty prop) {
        this.properties.add(prop);
        this.idObjectMap.put(IntegerPool.get(prop.getID()), prop);
        this.nameObjectMap.put(prop.getName(), prop);
    }

    /**
     * Marks only this set dirty, directly, as add does.
     */
    void remove(WebProperty prop) {
        removeInternal(prop);
        this.isDirty = true;
    }

    /**
     * Finds the stored property by the given property's ID and removes that stored object from the
     * list and both maps. If the ID is not indexed, nothing is removed even when the name matches.
     */
    void removeInternal(WebProperty prop) {
        WebProperty removedProp = (WebProperty) this.idObjectMap.get(IntegerPool.get(prop.getID()));

        if (removedProp != null) {
            this.properties.remove(removedProp);
            this.idObjectMap.remove(IntegerPool.get(removedProp.getID()));
            this.nameObjectMap.remove(removedProp.getName());
        }
    }

    /**
     * Creates the object info once, with the shared DSS ID and type 28 to match getType; with
     * forced false it can return null.
     */
    WebObjectInfoImpl getObjectInfo(boolean forced) {
        if (psObjectInfo == null && forced) {
            psObjectInfo = new WebObjectInfoImpl(this.factory, sharedInfo.getDSSID(), 28);
        }
        return psObjectInfo;
    }

    /**
     * Same fallback as getName: a null shared ID is taken from existing object info and written
     * back into SharedInfo.
     */
    public String getID() {
        String dssid = sharedInfo.getDSSID();
        if (dssid == null && psObjectInfo != null) {
            dssid = getObjectInfo(false).getID();
            sharedInfo.setDSSID(dssid);
        }
        return dssid;
    }

    /**
     * Fixed type value, the same one passed when object info is built.
     */
    public int getType() {
        return 28;
    }

    public int getSubType() {
        return 7168;
    }

    /**
     * This and the forwarding accessors that follow create the object info on first use, so even a
     * plain read builds it.
     */
    public String getAbbreviation() {
        return getObjectInfo(true).getAbbreviation();
    }

    public int getOtherNameTransCount() {
        return getObjectInfo(true).getOtherNameTransCount();
    }

    public String getDescription() {
        return getObjectInfo(true).getDescription();
    }

    public String getCreationTime() {
        return getObjectInfo(true).getCreationTime();
    }

    public String getModificationTime() {
        return getObjectInfo(true).getModificationTime();
    }

    public boolean isHidden() {
        return getObjectInfo(true).isHidden();
    }

    public void setHidden(boolean hidden) {
        getObjectInfo(true).setHidden(hidden);
    }

    public int getAccessGranted() {
        return getObjectInfo(true).getAccessGranted();
    }

    public int getState() {
        return getObjectInfo(true).getState();
    }

    public WebObjectInfo getOwner() throws WebObjectsException {
        return getObjectInfo(true).getOwner();
    }

    public boolean hasOwner() {
        return getObjectInfo(true).hasOwner();
    }

    public WebPropertyGroup getPropertySets() throws WebObjectsException {
        return getObjectInfo(true).getPropertySets();
    }

    public SimpleList getPropertySetFilter() {
        return getObjectInfo(true).getPropertySetFilter();
    }

    public int getFlags() {
        return getObjectInfo(true).getFlags();
    }

    public void setFlags(int i) {
        getObjectInfo(true).setFlags(i);
    }

    public void setDescription(String desc) {
        getObjectInfo(true).setDescription(desc);
    }

    public void setAbbreviation(String abbr) {
        getObjectInfo(true).setAbbreviation(abbr);
    }

    public String getXML() {
        return getObjectInfo(true).getXML();
    }

    public String getXML(boolean withContent) {
        return getObjectInfo(true).getXML(withContent);
    }

    /**
     * Reports the object info's populated state, not this class's isPopulated field that save()
     * and fillOI check.
     */
    public boolean isPopulated() {
        return getObjectInfo(true).isPopulated();
    }

    public SimpleList getAncestors() throws UnsupportedOperationException {
        return getObjectInfo(true).getAncestors();
    }

    public WebFolder getParent() throws UnsupportedOperationException {
        return getObjectInfo(true).getParent();
    }

    public boolean isAncestorNamedFolder(int folderType) throws WebObjectsException, UnsupportedOperationException {
        return getObjectInfo(true).isAncestorNamedFolder(folderType);
    }

    public WebObjectSecurity getSecurity() {
        return getObjectInfo(true).getSecurity();
    }

    public int getDisplayUnitType() {
        return 28;
    }

    public boolean hasDetails() {
        return getObjectInfo(true).hasDetails();
    }

    public void addDetails(boolean includesettings) throws WebObjectsException {
        getObjectInfo(true).addDetails(includesettings);
    }

    public boolean isHighlighted() {
        return getObjectInfo(true).isHighlighted();
    }

    public void highlightUnit() {
        getObjectInfo(true).highlightUnit();
    }

    public void highlightUnit(boolean isKey) throws WebObjectsException {
        getObjectInfo(true).highlightUnit(isKey);
    }

    public boolean isSelected() {
        return getObjectInfo(true).isSelected();
    }


    public void setSelected(boolean b) {
        getObjectInfo(true).setSelected(b);
    }

    public String getDisplayXML() throws WebObjectsException {
        return getObjectInfo(true).getDisplayXML();
    }

    public String getDisplayName() {
        return getObjectInfo(true).getDisplayName();
    }

    public void setDisplayName(String name) {
        getObjectInfo(true).setDisplayName(name);
    }

    public boolean isObjectInfo() {
        return true;
    }

    public WebDisplayUnits getChildUnits() throws WebObjectsException {
        return getObjectInfo(true).getChildUnits();
    }

    public void applyVisitor(DisplayUnitsVisitor visitor, boolean ascend) throws WebObjectsException {
        getObjectInfo(true).applyVisitor(visitor, ascend);
    }

    public String getVersionID() {
        return getObjectInfo(true).getVersionID();
    }

    public int getCardStatus() {
        return getObjectInfo(true).getCardStatus();
    }

    public long getModificationTimeStamp() {
        return getObjectInfo(true).getModificationTimeStamp();
    }

    public long getCreationTimeStamp() {
        return getObjectInfo(true).getCreationTimeStamp();
    }

    public WebCertifiedInfo getCertifiedInfo() {
        return getObjectInfo(true).getCertifiedInfo();
    }

    public WebTemplateInfo getTemplateInfo() {
        return getObjectInfo(true).getTemplateInfo();
    }

    public String getProjectId() {
        return getObjectInfo(true).getProjectId();
    }

    public String getDefaultLanguage() {
        return getObjectInfo(true).getDefaultLanguage();
    }

    public void setDefaultLanguage(String language) {
        getObjectInfo(true).setDefaultLanguage(language);
    }

    public String getProjectName() {
        return getObjectInfo(true).getProjectName();
    }

    public WebRecommendationInfo getRecommendationInfo() {
        return getObjectInfo(true).getRecommendationInfo();
    }

    public int getPreSaveAsFlags() {
        return getObjectInfo(true).getPreSaveAsFlags();
    }

    public void setPreSaveAsFlags(int presaveAsFlags) {
        getObjectInfo(true).setPreSaveAsFlags(presaveAsFlags);
    }

    DOMSupport getDomSupport() {
        return getObjectInfo(true).getDomSupport();
    }

    public boolean canHighlight() {
        return true;
    }

    public boolean isFeatureAvailable(String name, Object data) {
        return false;
    }

    public boolean isFeatureAvailable(String featureName) {
        return false;
    }

    /**
     * Unlike the other forwarders, this one does not create object info and returns false when
     * none exists.
     */
    public boolean isNew() {
        return psObjectInfo == null ? false : psObjectInfo.isNew();
    }

    public String[] getComments() {
        return getObjectInfo(true).getComments();
    }

    public void setComments(String[] comments) {
        getObjectInfo(true).setComments(comments);
    }

    /**
     * Always throws, whatever the state.
     */
    public WebPromptInstances getPromptInstances() {
        throw new UnsupportedOperationException("This object does not support prompt.");
    }

    public boolean isEmbedded() {
        return true;
    }

    public void setDataSources(String dataSources) {
        getObjectInfo(true).setDataSources(dataSources);
    }

    public String getDataSources() {
        return getObjectInfo(true).getDataSources();
    }

    /**
     * The key is the DSS ID, which may be filled in from object info on this call.
     */
    public Object _getObKey() {
        return getID();
    }

    public WebObjectsFactory getFactory() {
        return this.factory;
    }

    public WebViewMediaSettings getViewMediaSettings(){
        // Property sets have no view media settings
        return null;
    }

    public String getIconPath(){
        return getObjectInfo(true).getIconPath();
    }

    public void setIconPath(String iconPath){
        getObjectInfo(true).setIconPath(iconPath);
    }

    /**
     * Empty body, so no attributes are written.
     */
    public void buildShortObjectAttributes(WebXMLBuilder linkXMLBuilder) {

    }

    /**
     * Empty body, so no short XML is produced.
     */
    public void buildShortXML(WebXMLBuilder builder) {

    }

    public int getVisualizationViewMode()
    {
        return getObjectInfo(true).getVisualizationViewMode();
    }

    public int getPropertyFlags() {
        return getObjectInfo(true).getPropertyFlags();
    }

    public void setPropertyFlags(int flags) {
        getObjectInfo(true).setPropertyFlags(flags);

    }

    /**
     * Gets the ExtendedType attribute.
     */
    public int getExtendedType()
    {
        return getObjectInfo(true).getExtendedType();
    }

    /**
     * Sets the ExtendedType.
     */
    public void setExtendedType(int extType)
    {
        getObjectInfo(true).setExtendedType(extType);
    }


    /**
     * Type of the container in which this object resides.
     *
     * @return always null for a property set
     */
    public String getContainerType()
    {
        //Not Supported for WebProperty.
        return null;
    }

    /**
     * Did of the container in which this object resides.
     *
     * @return always null for a property set
     */
    public String getContainerDid()
    {
        //Not Supported for WebProperty.
        return null;
    }

    /**
     * Gets the NonSchedulable flag.
     *
     * @return always false for a property set
     */
    public boolean getNonSchedulable(){
        return false;
    }

    /**
     * Sets the non-schedulable flag; ignored for a property set.
     */
    public void setNonSchedulable(boolean nonSchedulable){
        //not supported on WebProperty.
    }

    /**
     * Identity data that a source set and its clones share by reference. A null property object
     * factory is replaced by the singleton from getInstance().
     */
    private static class SharedInfo {
        private String dssID;

        private String name;

        private WebPropertyObjectFactory propFactory;

        SharedInfo(WebPropertyObjectFactory propFactory, String dssID) {
            this.dssID = dssID;
            if (propFactory == null) {
                this.propFactory = WebPropertyObjectFactory.getInstance();
            } else {
                this.propFactory = propFactory;
            }
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        String getDSSID() {
            return dssID;
        }

        void setDSSID(String dssID) {
            this.dssID = dssID;
        }

        WebPropertyObjectFactory getPropertyObjectFactory() {
            return propFactory;
        }

        void setPropertyObjectFactory(WebPropertyObjectFactory propertyObjectFactory) {
            this.propFactory = propertyObjectFactory;
        }
    }

    /**
     * Receives the parse events nested inside a prs element. Each "pr" start element becomes a
     * property through addProperty; when the handler's depth counter is 0 at an end element, the
     * set is marked populated and re-registered in its parent group.
     */
    private class PrsHandler extends AbstractHandler {
        PrsHandler(SAXSupport sax) {
            super(sax);
        }

        protected void doStartElement(String puri, String pname, String qname, AttributesXt attr)
            throws SAXException {
            // Other nested elements are ignored.
            if ("pr".equals(pname)) {
                addProperty(attr);
            }
        }

        protected void doEndElement(String puri, String pname, String qname) {
            if (this.depth == 0) {
                isPopulated = true;

                if (parentPropGroup != null) {
                    // An existing group entry with the same ID is removed first, so that the group
                    // then holds this instance.
                    if (((WebPropertyGroupImpl) parentPropGroup).hasItemByID(getID())) {
                        ((WebPropertyGroupImpl) parentPropGroup).removeInternal(WebPropertySetImpl.this);
                    }
                    ((WebPropertyGroupImpl) parentPropGroup).addPropertySet(WebPropertySetImpl.this);
                }
            }
        }
    }
}
