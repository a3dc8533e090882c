package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * Class that represents a property with a name and type that can be used to
 * determine it's properties value and for providing default value functionality.
 * Properties for a property set will be selectable for configuration with the
 * WebObjects framework.  Custom property heirarchical relationships with
 * parent or child properties have to be maintained by the client.
 */

class WebPropertyImpl implements WebPropertyObj {

    /**
     * The type of data that this property represents.
     */
    private int dataType;

    /**
     * The default value for this property.
     */
    private String defaultValue;

    /**
     * The Property Set this property belongs to.
     */
    WebPropertySet parentPS;

    /**
     * The name used to identifier this property to the sever and the WebObjects
     * API.
     */
    private String propertyName;

    /**
     * Id to identify the property.
     */
    private int propertyId;

    /**
     * Property set name, that is, the name of the property set this property belongs to
     */
    private String propertySetName;

    /**
     * Flag determining whether this property should use the Web defined default value
     * for this property or the value set with the setValue() method.
     */
    private boolean useDefault;

    /**
     * The value for this property, kept as a string.  The developer should
     * query the type of a property and convert it to the proper data type for that
     * property.
     */
    private String propertyValue;

    /**
     * Flag to indicate whether anything has been modified.  Changes are not
     * persisted until save() is called.
     */
    private boolean isDirty;

    /**
     * Flag to indicate whether the cache info is up to date or not.
     */
    private boolean isCached;

    /**
     * Flag to indicate whether the property is still valid.  An invalidated
     * property can no longer be saved.
     */
    private boolean isInvalid;

    private Node cachedNode;

    /**
     * The factory that created this object.  This allows the property object to make communication
     * with the Web server without needing to pass the factory around for each call.
     */
    WebObjectsFactory factory;

    /**
     * Flag that specifies whether this property was retrieved from a property retrieval node from
     * the metadata or added manually.
     */
    private boolean inMetaData;

    /**
     * Flag that indicates whether this property is read-only.
     */
    private boolean readOnly;

    /**
     * If this flag is set true, only the name and the value of the property are
     * written when building the XML.
     */
    private boolean simpleDelta;

    /**
     * The true value of the pru flag in the XML.
     */
    private static final String USEDEF_TRUE = "1";

    /**
     * Boolean flag identifying whether the property value was picked from the dft="" field.
     * If set, the XML is built with dft="" instead of v="".
     */
    private boolean dftFlag;

    private static final String CLASSNAME
        = "com.ralrerix.web.objects.WebPropertyImpl";

    /**
     * Table of shared string instances for small integer values; intern() maps a parsed value
     * 0..16 of an integer-typed property to the matching entry, so many properties holding e.g.
     * "3" share one String.
     */
    static final String [] internValues = new String [] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16"};

    static final boolean DEBUG = false;

    static List debugCollection;

    /**
     * Creates an empty property that belongs to the given property set.
     */
    WebPropertyImpl(WebObjectsFactory factory, WebPropertySet parentPS) {
        // reset() clears parentPS, so parentPS is assigned after it; factory is set first and
        // reset does not touch it.
        this.factory = factory;
        reset();
        this.parentPS = parentPS;
        isDirty = false;
        isInvalid = false;
    }

    public void populate(Attributes attributes) throws SAXSupportException {

        // dt is read first because the setDefaultValueImpl and setValueImpl calls below use it
        // when normalizing.
        dataType = SAXSupport.getIntAttribute(
                "pr", attributes, "dt", -1);
        setDefaultValueImpl(attributes.getValue("pdv"));
        // Missing attributes keep the current field value here, unlike dt, which falls back to -1.
        propertyName = SAXSupport.getStrAttribute(attributes, "n", propertyName);
        propertyId = SAXSupport.getIntAttribute("pr", attributes, "pri", propertyId);
        propertySetName = SAXSupport.getStrAttribute(attributes, "pps", propertySetName);
        useDefault = SAXSupport.getBoolAttribute(attributes,"pru");
        setValueImpl(attributes.getValue("v"));

        // When v is absent or empty the value is taken from dft, and dftFlag makes buildXML and
        // rebuildCache write it back under dft instead of v.
        if (propertyValue == null || propertyValue.length() == 0) {
            String temp = attributes.getValue("dft");
            if (temp != null) {
                setValueImpl(temp);
                dftFlag = true;
            }
        }
        // The dirty flag is restored from the XML, so a property re-read from its own buildXML
        // output keeps its unsaved state.
        isDirty = SAXSupport.getBoolAttribute(attributes,"dirty");
    }

    public void buildXML(WebXMLBuilder builder) {
        builder.addChild("pr");
        builder.addAttribute("n", propertyName);
        // With simpleDelta only the name and value are written; type, id, default and flags are
        // left out.
        if (!this.simpleDelta) {
            // addAttributeCond is used for dt and pri, matching rebuildCache, which leaves them
            // out while they are -1.
            builder.addAttributeCond("dt",  dataType)
                   .addAttribute("pdv", defaultValue)
                   .addAttributeCond("pri", propertyId)
                   .addAttribute("pps", propertySetName)
                   .addRequiredBoolAttribute("pru", useDefault)
                   .addBoolAttribute("dirty", isDirty);
        }
        if(dftFlag){
            builder.addAttribute("dft", propertyValue);
        }else{
            builder.addAttribute("v", propertyValue);
        }
        builder.closeElement();
    }

    /**
     * Default constructor for the property - this initializes the default values
     * for an empty property.
     */
    protected WebPropertyImpl(WebObjectsFactory factory) {
        this(factory, null, null);
    }

    /**
     * Creates a property, loading it from the given pr node if there is one.
     */
    WebPropertyImpl(WebObjectsFactory factory, Node node, WebPropertySet parentPS) {
        // Here reset() runs before factory is set; reset leaves factory unchanged, so either order
        // works.
        reset();
        this.factory = factory;
        // Any node not named "pr", or null, leaves the property empty and uncached.
        if (node != null && node.getNodeName().equals("pr")) {
            // The loaded node is kept so fillPRS can import it unchanged while isCached stays
            // true.
            cachedNode = node;
            loadProperty(cachedNode);
            isDirty = false;
            isCached = true;
            isInvalid = false;
        }
        this.parentPS = parentPS;
    }

    /**
     * A property constructor used to define a property with default values.
     * by the user.
     */
    WebPropertyImpl(WebObjectsFactory factory, int id, String name, String value,
                    boolean inMetaData) {
        this(factory, id, name, value, inMetaData, false);
    }

    WebPropertyImpl(WebObjectsFactory factory, int id, String name, String value,
                                    boolean inMetaData, boolean simpleDelta) {
        reset();
        this.factory = factory;

        propertyId = id;
        propertyName = name;
        setValueImpl(value);

        this.inMetaData = inMetaData;
        this.simpleDelta = simpleDelta;
    }

    void invalidate() {
        isInvalid = true;
    }

    /**
     * Loads the property from its XML element.
     *
     * @param node The pr element the property is loaded from.
     */
    private void loadProperty(Node node) {
        if (node == null) {
            return;
        }

        // The caller must pass an Element; any other Node type fails this cast.
        Element elem = (Element)node;

        try {
            // A missing dt gives "" from getAttribute, which fails to parse and becomes -1.
            dataType = Integer.parseInt(elem.getAttribute("dt"));
        } catch (NumberFormatException pe) {
            dataType = -1;
        }

        setDefaultValueImpl(elem.getAttribute("pdv"));
        propertyName = elem.getAttribute("n");
        try {
            propertyId = Integer.parseInt(elem.getAttribute("pri"));
        } catch (NumberFormatException pe) {
            propertyId = -1;
        }
        propertySetName = elem.getAttribute("pps");
        // Only the exact string "1" means true; "true" or "0" give false.
        useDefault = elem.getAttribute("pru").equals(USEDEF_TRUE);
        setValueImpl(elem.getAttribute("v"));

        if (propertyValue == null || propertyValue.length() == 0) {
            String temp = elem.getAttribute("dft");
            // getAttribute returns "" rather than null for a missing attribute, so this branch
            // runs even without dft and sets dftFlag, with the value staying "".
            if (temp != null) {
                setValueImpl(temp);
                dftFlag = true;
            }
        }
    }

    /**
     * Reset the members of this object.
     */
    private void reset() {
        dataType = -1;
        defaultValue = "";
        propertyName = "";
        propertyId = -1;
        useDefault = false;
        propertyValue = "";
        isDirty = false;
        isCached = false;
        cachedNode = null;
        parentPS = null;
        isInvalid = false;
        // A new property counts as coming from the metadata; only the id/name/value constructors
        // can turn that off, and save refuses properties that are not in the metadata.
        inMetaData = true;
        readOnly = false;
    }

    /**
     * getID(): Returns the ID of the property in the property set.
     *
     * @return Integer The id of the property in the property set
     */
    public int getID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getID",
                "Property value", String.valueOf(propertyId));
        }

        return propertyId;
    }

    /**
     * setID(): Set the ID of the property.  This should be managed by the type of property set that is being used and should not be
     * used by the client.
     *
     * @param propertyId the id to set
     */
    void setIDImpl(int propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * getName(): Returns the name of the property in the property set.
     *             This function does *not* return the qualified name,
     *             which includes the name of the associated property set
     *             prepended to the property name separated by a period.
     *             Please call {@link #getFullName()}
     *              for the qualified name.
     *
     * @return String The name of the property in the property set
     */
    public String getName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getName",
                "Property value", propertyName);
        }

        return propertyName;
    }

    /**
     * <p>Returns the fully qualified name of the property in the property set.
     *  The fully qualified name will consist of of the property set name
     *  and the property name separated by a period.
     *  If the property's {@link #parentPS}'s Name is id_23, and the
     *  property's {@link #propertyName} is prop1, the fully qualified name
     *  would be id_23.prop1</p>
     *
     * @return String The name of the property in the property set
     */
    String getFullName() {

        if (parentPS != null) {
            return (parentPS.getName() + "."  + propertyName);
        } else {
            return propertyName;
        }
    }

    /**
     * Returns the data type for the property.
     *
     * @return int The type of the property.
     */
    public int getType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType",
                "Property value", String.valueOf(dataType));
        }

        return dataType;
    }

    /**
     * Set the data type for the property.
     *
     * @param newType The data type of the property
     */
    void setTypeImpl(int newType) {
        dataType = newType;
    }

    /**
     * getUseDefault(): Should the default or the set value for the property be used.  If this flag is set
     *                  to true, the default will be used.  If false, the value that is set will be used.
     *                  Whenever a value is set for the property with setValue, this flag is set to false.
     *                  Whenever this flag is set to true, the current value will be set to the default.
     *
     * @return Whether the property should use the default or the user set value.
     */
    public boolean getUseDefault() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUseDefault",
                "Property value", String.valueOf(useDefault));
        }

        return useDefault;
    }

    /**
     * setUseDefault(): Set whether the property should use the default or the
     *                  user defined value.
     *
     * @param useDefault Whether the property should use the set value or the
     *                    default.
     */
    public void setUseDefault(boolean useDefault)
    throws UnsupportedOperationException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "setUseDefault",
                    new Object[] {String.valueOf(useDefault)});
            }

           String errMsg;
           if(readOnly)
           {
               errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205076);

               UnsupportedOperationException ex =  new UnsupportedOperationException(errMsg);
               Log.logger.logp(Level.SEVERE, CLASSNAME, "setUseDefault",
                   "EXCEPTION", ex);
               throw ex;
           }

            setUseDefaultImpl(useDefault);
            setDirty(true);//set the dirty bit if it succeeded
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "setUseDefault");
            }
        }
    }

    /**
     * setUseDefaultImpl(): set the useDefault flag
     */
    void setUseDefaultImpl(boolean flag) {
        // Setting the flag to its current value changes nothing, so a value set by the user is not
        // overwritten with the default again.
        if (this.useDefault == flag) return;
        this.useDefault = flag;
        if (this.useDefault) {
            // Turning useDefault on replaces the current value with the default; turning it off
            // leaves the value as it is.
            propertyValue = defaultValue;
        }
    }

    /**
     * getDefaultValue(): Retrieves the default value for the property.
     *
     * @return The default value for the property.
     */
    public String getDefaultValue() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultValue",
                "Property value", defaultValue);
        }

        return defaultValue;
    }

    /**
     * getValue(): Returns the current property value for this property.
     *
     * @return String The current property value.
     */
    public String getValue() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getValue",
                "Property value", getValueImpl());
        }
        return getValueImpl();
    }

    /**
     * setValue(): Set the current value for the property.  Calling setValue will
     *             cause the corresponding useDefault flag to be set to false.
     *
     * @param value The value to be used for the property.
     */
    public void setValue(String value) throws UnsupportedOperationException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "setValue", new Object[] {value});
            }
            String errMsg;
            if(readOnly)
            {
                errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205076);

                UnsupportedOperationException ex =  new UnsupportedOperationException(errMsg);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setValue",
                    "EXCEPTION", ex);
                throw ex;
            }

            // for a string-like property set a value of null is a value of ""
            setValueImpl(value == null && isStringProperty() ? "" : value);
            // Assigned directly, not through setUseDefaultImpl, so the value just set is kept.
            useDefault = false;
            setDirty(true);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "setValue");
            }
        }
    }

    /**
     * is this of a string-like property type
     */
    private boolean isStringProperty() {
        // Types 8, 9, 23 and 10 are the ones setValue treats as string-like, turning null into "".
        return dataType == 8
            || dataType == 9
            || dataType == 23
            || dataType == 10;
    }

    /**
     * isDirty(): Representation of whether any properties in this property set
     *            have changed and need to be corrected.
     *
     * @return Whether this property has been modified.
     */
    public boolean isDirty() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isDirty",
                "Property value", String.valueOf(isDirty));
        }

        return isDirty;
    }

    /**
     * Save any changes made in this property set to the server.
     *
     * @throws UnsupportedOperationException If it is readonly.
     * @throws WebObjectsException If any other error occurs.
     */
    public void save() throws WebObjectsException {
        save(factory.getIServerSession());
    }

    /**
     * Save any changes made in this property set to the server.
     *
     * @param iss Server session
     *
     * @throws UnsupportedOperationException If it is readonly.
     * @throws WebObjectsException If any other error occurs.
     */
    public void save(WebIServerSession iss) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "save");
            }
            String errMsg;
            // The checks run in a fixed order: read-only gives UnsupportedOperationException, then
            // an invalidated property and a property not in the metadata each give
            // WebObjectsException. A clean property returns without contacting the server.
            if(readOnly)
            {
                errMsg = ErrorMsgLib.getAndFormatString(iss.getDisplayLocale(), -2147205076);

                UnsupportedOperationException ex =  new UnsupportedOperationException(errMsg);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "save",
                    "EXCEPTION", ex);
                throw ex;
            }
            if (isInvalid) {
                String [] params = {"WebProperty"};
                errMsg = ErrorMsgLib.getAndFormatString(iss.getDisplayLocale(), -2147205066 , params );
                WebObjectsException ex
                    = new WebObjectsException(errMsg, -2147205066);

                Log.logger.logp(Level.SEVERE, CLASSNAME, "save",
                    "EXCEPTION", ex);
                throw ex;
            }
            if (inMetaData == false){
                errMsg = ErrorMsgLib.getAndFormatString(iss.getDisplayLocale(), -2147205063);
                WebObjectsException ex
                    = new WebObjectsException(errMsg, -2147205063);

                Log.logger.logp(Level.SEVERE, CLASSNAME, "save",
                    "EXCEPTION", ex);
                throw ex;
            }
            if (!isDirty) {
                return;
            }

            // The cached node is refreshed before the parent set saves, so the set sees the
            // current values; if cachedNode is null nothing is rebuilt.
            rebuildCache();

            ((WebPropertySetImpl)parentPS).save(this, iss);

            // The dirty flag is cleared only after the parent save returns; if it throws, the
            // property stays dirty.
            setDirty(false);
        } catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "save", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "save");
            }
        }
    }

    /**
     * setFactory(): Accessor to set the factory that created this object.  Should only be
     *               used by the WebObjectsFactory class.
     */
    void setFactory(WebObjectsFactory factory) {
        this.factory = factory;
    }

    /**
     * Marking dirty also marks the parent set dirty and clears isCached. Clearing the flag touches
     * neither the parent nor the cache.
     */
    public void setDirty(boolean flag) {
        isDirty = flag;
        if (isDirty) {
            if (parentPS != null) {
                ((WebPropertySetImpl)parentPS).setDirty(flag);
            }
            isCached = false;
        }
    }

    void fillPRS(Document doc, Element node) {
        // reuse the cached node only if the cache is up to date
        if (isCached && cachedNode != null) {
            node.appendChild(doc.importNode(cachedNode,true));
        } else {
            cachedNode = doc.createElement("pr");

            // rebuild the cached node
            rebuildCache();

            node.appendChild(cachedNode);
        }
    }

    /**
     * Does nothing while cachedNode is null. dt and pri are written only when not -1, and null
     * strings are written as "".
     */
    private void rebuildCache() {

        Element el = (Element) cachedNode;
        if (el != null) {
            el.setAttribute("n",  propertyName == null ? "" : propertyName);
            if(dftFlag){
                el.setAttribute("dft", propertyValue == null ? "" : propertyValue);
            }else{
                el.setAttribute("v", propertyValue == null ? "" : propertyValue);
            }
            el.setAttribute("pdv", defaultValue == null ? "" : defaultValue);
            // pru is written as "1" or "0", the form loadProperty reads back.
            el.setAttribute("pru", String.valueOf(useDefault ? 1 : 0));
            el.setAttribute("pps", propertySetName == null ? "" : propertySetName);
            if (dataType != -1) {
                el.setAttribute("dt", String.valueOf(dataType));
            }
            if (propertyId != -1) {
                el.setAttribute("pri", String.valueOf(propertyId));
            }

            isCached = true;
        }
    }

    /**
     * Clone a property.
     */
    protected Object clone() {
        // The copy goes to a property made by createProperty, so subclasses that override it clone
        // to their own type.
        WebPropertyImpl prop = createProperty();
        prop.copy(this);
        return prop;
    }

    /**
     * Creates a real instance related to this object.
     */
    protected WebPropertyImpl createProperty() {
        return new WebPropertyImpl(this.factory,parentPS);
    }

    public void setReadOnly(boolean flag) {
        readOnly = flag;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     * Set the name for this property.
     */
    void setName(String name) {
        propertyName = name;
    }

    /**
     * get default value impl
     */
    final String getDefaultValueImpl() {
        return defaultValue;
    }

    /**
     * Set the default value for this property.
     */
    public void setDefaultValueImpl(String newDefault) {
        // The default is normalized by the current dataType, so dataType has to be set before this
        // is called, as populate and loadProperty do.
        defaultValue = intern(newDefault);
    }

    /**
     * Returns whether a property has been marked as dirty
     */
    final boolean isDirtyImpl() {
        return isDirty;
    }

    /**
     * get use default impl
     */
    final boolean getUseDefaultImpl() {
        return useDefault;
    }

    /**
     * Mark the property for using the default implementation.
     */
    public void markUseDefaultImpl() {
        useDefault = true;
        propertyValue = defaultValue;
    }

    /**
     * get value impl
     */
    final String getValueImpl() {
        return propertyValue;
    }

    /**
     * Directly set the new value for this property.
     */
    public final void setValueImpl(String newValue) {
        // Normalized with the current dataType; setting the type afterwards does not renormalize a
        // value that is already stored.
        propertyValue = intern(newValue);
    }

    /**
     * Normalizes a value by data type. Type 3: a parse inside 0..16 returns the shared table
     * entry, anything else (negative, 17+, non-numeric) is kept as given. Type 11: "0" stays "0"
     * and every other value, including "true" or "1", becomes "-1". Null is returned unchanged for
     * every type.
     */
    String intern(String val) {
        if (val == null) {
            return val;
        }
        String value = val;

        if (dataType == 3) {
            try {
                int index = Integer.parseInt(val);
                if (index >= 0 && index < internValues.length) {
                    value = internValues[index];
                }
            } catch (NumberFormatException nfe) {
                // ignore
            }
        } else
        if (dataType == 11) {
            // The literal is returned instead of val so the shared constant is kept rather than
            // the caller's instance.
            if ("0".equals(val)) {
                value = "0";
            } else {
                value = "-1";
            }
        }

        return value;
    }

    /*
     * Copy the values of the properties from the passed in property to this one
     */
    protected void copy(WebPropertyImpl prop) {
        copyDefinition(prop);

        if (prop.cachedNode != null) {
            // The cached node is deep-copied so the clone's cache can be rebuilt without changing
            // the source.
            cachedNode = prop.cachedNode.cloneNode(true);
        } else {
            cachedNode = null;
        }
        isCached = prop.isCached;

        isDirty = prop.isDirty;
        isInvalid = prop.isInvalid;
        // The clone shares the source's parent set and factory; readOnly, simpleDelta and dftFlag
        // are not copied.
        parentPS = prop.parentPS;
        propertySetName = prop.propertySetName;
        useDefault = prop.useDefault;
        propertyValue = prop.propertyValue;
        factory = prop.factory;
        inMetaData = prop.inMetaData;
    }

    /**
     * Copy the definition of a property.
     */
    protected void copyDefinition(WebPropertyImpl prop) {
        dataType = prop.dataType;
        defaultValue = prop.defaultValue;
        propertyName = prop.propertyName;
        propertyId = prop.propertyId;
    }

    public void copyValue(WebPropertyObj prop) {
        // Only a change is applied, through the public setters, so a read-only target throws and a
        // real change marks both the property and its set dirty. If both use the default, nothing
        // happens.
        if (prop.getUseDefault() && !useDefault) {
            setUseDefault(true);
        } else if (!prop.getValue().equals(propertyValue)) {
            setValue(prop.getValue());
        }
    }

    public String getStringKey() {
        return WebPropertyStringKey.getStringKey(this);
    }

    public WebPropertySet getPropertySet() {
        return parentPS;
    }

    /**
     * Equality and hashCode both use the string key, so the two stay consistent with each other.
     */
    public boolean equals(Object obj) {
        if (obj instanceof WebPropertyImpl) {
            return getStringKey().equals(((WebPropertyImpl)obj).getStringKey());
        }
        return false;
    }

    public int hashCode() {
        return getStringKey().hashCode();
    }

    public void setPropertySet(WebPropertySet parentPS) {
        this.parentPS = parentPS;
    }

    public void copy(WebPropertyObj prop) {
        // Only accepts WebPropertyImpl instances; any other WebPropertyObj causes a
        // ClassCastException.
        copy((WebPropertyImpl)prop);
    }
}
