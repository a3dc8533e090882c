/*
 * Holds an ordered collection of property sets with lookup maps by ID and by name, and writes them
 * back out as XML. A group is filled either from a DOM node list in the constructor through
 * loadPropertySets, or during SAX parsing. In the SAX case handlePropertySets brings in a
 * PropSetHandler, which creates or reuses a set for each prs element, collects its pr children and
 * adds the set on the end tag. Adding, removing and copying keep the list and both maps in step. A
 * dirty flag, reported to the parent object info through setDirty, lets buildXMLBody skip
 * unchanged groups, and the setDirtyAll family walks the sets and their properties.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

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

class WebPropertyGroupImpl implements WebPropertyGroup {

    /**
     * Keeps insertion order for get, elements, buildXMLBody and fillOI; idObjectMap and
     * nameObjectMap index the same set objects.
     */
    private ArrayList propertySets;
    private HashMap idObjectMap;
    private HashMap nameObjectMap;
    NodeList propertySetNodeList;
    WebObjectsFactory factory;
    private boolean isInvalid;
    WebObjectInfo parentObjInfo;

    private boolean isDirty;

    private WebPropertyObjectFactory propFactory;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebPropertyGroupImpl";

    /**
     * Created on the first handlePropertySets call and reused after that, so its currentPropSet
     * carries over from one parse to the next.
     */
    private PropSetHandler propSetHandler;

    /**
     * The first call builds the handler around the parser; later calls push the existing handler
     * onto the parser so it receives the prs elements that follow.
     */
    void handlePropertySets(SAXSupport parser) {
	if (propSetHandler == null)
	    propSetHandler = new PropSetHandler(parser);
	else
	    parser.pushContentHandler(propSetHandler);
    }

    void handlePrs(SAXSupport parser, Attributes atts) throws SAXSupportException {
	String propsetID = atts.getValue("did");
	// Reuses a set already indexed under this ID, so repeated elements for one ID update the same
	// object.
	WebPropertySetImpl propset = getByID(propsetID);
	if (propset == null) {
	    propset = (WebPropertySetImpl) createPropertySet(propsetID);
	}
	propset.handlePrs(parser, atts);
    }

    void buildXMLBody(WebXMLBuilder xb) {
	buildXMLBody(xb, false, false, false);
    }

    void buildXMLBody(WebXMLBuilder xb, boolean onlyDirty, boolean resetDirty, boolean forCreate) {
	if (propertySets == null)
	    return;
	// With onlyDirty set, a clean group writes nothing, even when resetDirty is also requested.
	if (onlyDirty && !isDirty) {
	    return;
	}
	for (int i = 0; i < propertySets.size(); i++) {
	    WebPropertySetImpl propset = (WebPropertySetImpl) propertySets.get(i);
	    // Each set gets the same flags and decides which of its own properties to write.
	    propset.buildXMLBody(xb, onlyDirty, resetDirty);
	}
	if (resetDirty)
	    this.isDirty = false;
    }

    WebPropertyGroupImpl(WebObjectsFactory factory, WebPropertyObjectFactory propFactory, NodeList setsList,
	    WebObjectInfo parent) {
	// reset runs first so the collections exist before loadPropertySets uses them; it also clears
	// the node list and the parent, which the next lines set again.
	reset();
	this.factory = factory;
	this.propertySetNodeList = setsList;
	this.parentObjInfo = parent;
	// A null property factory falls back to the shared WebPropertyObjectFactory instance.
	if (propFactory == null)
	    propFactory = WebPropertyObjectFactory.getInstance();
	this.propFactory = propFactory;
	if (setsList != null) {
	    loadPropertySets(setsList);
	}
    }

    WebPropertyGroupImpl(WebObjectsFactory factory, NodeList setsList, WebObjectInfo parent) {
	this(factory, null, setsList, parent);
    }

    WebPropertyGroupImpl(WebObjectsFactory factory, WebObjectInfo parent) {
	this(factory, null, null, parent);
    }

    private void loadPropertySets(NodeList propertySetNodeList) {
	if (propertySetNodeList == null)
	    return;
	int count = propertySetNodeList.getLength();
	for (int i = 0; i < count; i++) {
	    Node node = propertySetNodeList.item(i);
	    // Only prs nodes are read; text and other elements in the list are skipped.
	    if (node.getNodeName().equals("prs"))
	    {
		Element propset = (Element) node;
		String did = propset.getAttribute("did");
		WebPropertySetImpl pset = getByID(did);
		if (pset == null) {
		    pset = (WebPropertySetImpl) createPropertySet(did);
		}
		// The set, whether new or found by ID, is filled from the node and then passed to
		// addPropertySet.
		pset.populatePRS(node);
		addPropertySet(pset);
	    }
	}
    }

    WebPropertySetImpl createPropertySet(WebPropertySetImpl proto) {
	return (WebPropertySetImpl) createPropertySet(proto, this);
    }

    WebPropertySetImpl createPropertySet(String did) {
	return (WebPropertySetImpl) createPropertySet(did, this);
    }

    void addPropertySet(WebPropertySet propset) {
	((WebPropertySetImpl) propset).parentPropGroup = this;
	// Sets the back-pointer so the set can reach its group. A set whose ID or name is already
	// present replaces that map entry, while the list keeps both entries.
	propertySets.add(propset);
	idObjectMap.put(propset.getID(), propset);
	nameObjectMap.put(propset.getName(), propset);
    }

    void addToIdMap(WebPropertySet propset) {
	// Touches only the ID map; the list and the name map stay as they are.
	idObjectMap.put(propset.getID(), propset);
    }

    void addToNameMap(WebPropertySet propset) {
	nameObjectMap.put(propset.getName(), propset);
    }

    void removeFromIdMap(WebPropertySet propset) {
	idObjectMap.remove(propset.getID());
    }

    protected WebPropertySet createPropertySet(WebPropertySetImpl proto, WebPropertyGroup parent) {
	// Both createPropertySet hooks delegate to the property factory with this group's objects
	// factory: the prototype form is used when copying, the did form when parsing.
	return propFactory.getPropertyset(factory, proto, parent);
    }

    protected WebPropertySet createPropertySet(String did, WebPropertyGroup parent) {
	return propFactory.getPropertyset(factory, did, parent);
    }

    private void reset() {
	// Gives a group empty collections and cleared flags.
	this.propertySets = new ArrayList();
	this.idObjectMap = new HashMap();
	this.nameObjectMap = new HashMap();
	this.propertySetNodeList = null;
	this.parentObjInfo = null;
	this.isInvalid = false;
	this.isDirty = false;
    }

    void invalidate() {
	this.isInvalid = true;
	// Marks every contained set invalid as well.
	for (int i = 0; i < propertySets.size(); i++) {
	    ((WebPropertySetImpl) propertySets.get(i)).invalidate();
	}
    }

    /**
     * Gets the WebPropertySet specified by the index.
     * 
     * @param index
     *            Index of property set.
     * @return WebPropertySet object.
     */
    public WebPropertySet get(int index) throws IndexOutOfBoundsException {
	WebPropertySet ps = null;
	try {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.entering(CLASSNAME, "get", new Object[] { String.valueOf(index) });
	    // An index outside 0..size-1 raises IndexOutOfBoundsException from the list; the finally
	    // block still logs the exit with a null result.
	    ps = (WebPropertySet) propertySets.get(index);
	    return ps;
	} finally {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.exiting(CLASSNAME, "get", ps);
	}
    }

    WebPropertySetImpl getImpl(int index) throws IndexOutOfBoundsException {
	return (WebPropertySetImpl) propertySets.get(index);
    }

    /**
     * Returns if the property group object is empty.
     * 
     * @return True if the property group object is empty; otherwise, false.
     */
    public boolean isEmpty() {
	boolean value = propertySets.isEmpty();
	if (Log.logger.isLoggable(Level.FINE))
	    Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(value));
	return value;
    }

    /**
     * Returns number of WebPropertySets in this group.
     * 
     * @return Number of WebPropertySets in this group.
     */
    public int size() {
	int size = propertySets.size();
	if (Log.logger.isLoggable(Level.FINE))
	    Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
	return size;
    }

    /**
     * Gets the Enumeration of WebPropertySet.
     * 
     * @return The Enumeration of WebPropertySet.
     */
    public Enumeration elements() {
	return Collections.enumeration(propertySets);
    }

    void setDirty(boolean isDirty) {
	// Returns early when the flag is unchanged, so the parent hears only about real transitions;
	// the parent must be a WebObjectInfoImpl.
	if (this.isDirty == isDirty)
	    return;
	if (parentObjInfo != null)
	    ((WebObjectInfoImpl) parentObjInfo).setBodyDirty(isDirty);
	this.isDirty = isDirty;
    }

    void fillOI(Document doc, Element body) {
	for (int i = 0; i < propertySets.size(); i++) {
	    WebPropertySetImpl impl = (WebPropertySetImpl) propertySets.get(i);
	    impl.fillOI(doc, body);
	}
    }

    WebPropertySetImpl getItemByNameInternal(String name) throws IllegalArgumentException {
	// Returns null for an unknown name; getItemByName turns that into an exception, while
	// findItemByName passes the null through.
	return (WebPropertySetImpl) nameObjectMap.get(name);
    }

    /**
     * Gets the WebPropertySet specified by the name.
     * 
     * @param name
     *            Name of the property set.
     * @return A WebPropertySet object.
     */
    public WebPropertySet getItemByName(String name) throws IllegalArgumentException {
	WebPropertySetImpl pSetImpl = null;
	if (Log.logger.isLoggable(Level.FINE))
	    Log.logger.entering(CLASSNAME, "getItemByName", new Object[] { name });
	try {
	    pSetImpl = getItemByNameInternal(name);
	    // A missing name is logged at SEVERE and reported as IllegalArgumentException, unlike
	    // findItemByName.
	    if (pSetImpl == null) {
		IllegalArgumentException iae = new IllegalArgumentException("Property set " + name + " is not found.");
		Log.logger.logp(Level.SEVERE, CLASSNAME, "getItemByName", "EXCEPTION", iae);
		throw iae;
	    }
	    return pSetImpl;
	} finally {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.exiting(CLASSNAME, "getItemByName", pSetImpl);
	}
    }

    /**
     * Find a property set by its name.
     * 
     * @return null is returned if no such a property set.
     */
    public WebPropertySet findItemByName(String name) throws IllegalArgumentException {
	WebPropertySetImpl pSetImpl = null;
	if (Log.logger.isLoggable(Level.FINE))
	    Log.logger.entering(CLASSNAME, "findItemByName", new Object[] { name });
	try {
	    pSetImpl = getItemByNameInternal(name);
	    return pSetImpl;
	} finally {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.exiting(CLASSNAME, "findItemByName", pSetImpl);
	}
    }

    WebPropertySetImpl getByName(String name) {
	return (WebPropertySetImpl) nameObjectMap.get(name);
    }

    /**
     * Gets the WebPropertySet specified by its ID.
     * 
     * @param id
     *            The ID of the property set.
     * @return A WebPropertySet object.
     */
    public WebPropertySet getItemByID(String id) throws IllegalArgumentException {
	WebPropertySet ps = null;
	try {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.entering(CLASSNAME, "getItemByID", new Object[] { id });
	    ps = (WebPropertySet) idObjectMap.get(id);
	    // Same rule as getItemByName, but looked up by ID.
	    if (ps == null) {
		IllegalArgumentException iae = new IllegalArgumentException("Property with id of " + id + " is not found.");
		Log.logger.logp(Level.SEVERE, CLASSNAME, "getItemByID", "EXCEPTION", iae);
		throw iae;
	    }
	    return ps;
	} finally {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.exiting(CLASSNAME, "getItemByID", ps);
	}
    }

    /**
     * Find a property set by its ID.
     * 
     * @return null is returned if no such a property set.
     */
    public WebPropertySet findItemByID(String id) throws IllegalArgumentException {
	WebPropertySet ps = null;
	try {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.entering(CLASSNAME, "findItemByID", new Object[] { id });
	    ps = (WebPropertySet) idObjectMap.get(id);
	    return ps;
	} finally {
	    if (Log.logger.isLoggable(Level.FINE))
		Log.logger.exiting(CLASSNAME, "findItemByID", ps);
	}
    }

    WebPropertySetImpl getByID(String id) {
	return (WebPropertySetImpl) idObjectMap.get(id);
    }

    public WebProperty getPropertyByKey(String pathString) throws IllegalArgumentException {
	return WebPropertyStringKey.getProperty(this, pathString);
    }

    /**
     * Gets if there is WebPropertySet with specified name.
     * 
     * @param name
     *            Name of the property set.
     * @return Return true if there is WebPropertySet object with the specified
     *         name, otherwise return false.
     */
    public boolean hasItemByName(String name) {
	return nameObjectMap.containsKey(name);
    }

    boolean hasItemByID(String id) {
	// Guards against a null ID map by returning false.
	return (idObjectMap != null && idObjectMap.get(id) != null);
    }

    /**
     * Returns a duplicate of this WebPropertyGroup. All contained
     * WebPropertySets will be duplicates of the ones inside this
     * WebPropertyGroup.
     */
    protected Object clone() {
	// The constructor may load sets from the stored node list, but copy then replaces all three
	// collections with duplicates of the source's sets, so the clone matches the source rather
	// than the node list.
	WebPropertyGroupImpl pg = new WebPropertyGroupImpl(factory, propFactory, propertySetNodeList, parentObjInfo);
	pg.copy(this);
	return pg;
    }

    // copy is used by 'clone'
    protected void copy(WebPropertyGroupImpl sourcePg) {
	this.isInvalid = sourcePg.isInvalid;
	this.factory = sourcePg.factory;
	// parentObjInfo is not copied here; clone passes the source's parent to the constructor
	// instead.
	this.isDirty = sourcePg.isDirty;
	this.propFactory = sourcePg.propFactory;

	propertySets = new ArrayList();
	idObjectMap = new HashMap();
	nameObjectMap = new HashMap();

	for (int i = 0; i < sourcePg.propertySets.size(); i++) {
	    WebPropertySetImpl source = (WebPropertySetImpl) sourcePg.propertySets.get(i);
	    // Each set is duplicated through the property factory with the source set as prototype,
	    // then given this group as parent and indexed by its own ID and name.
	    WebPropertySetImpl dest = createPropertySet(source);
	    dest.copy(source);
	    dest.parentPropGroup = this;
	    propertySets.add(dest);
	    idObjectMap.put(dest.getID(), dest);
	    nameObjectMap.put(dest.getName(), dest);
	}
    }

    boolean isDirty() {
	return this.isDirty;
    }

    void add(WebPropertySet ps) {
	addPropertySet(ps);
	// Sets the flag directly instead of calling setDirty, so the parent object info is not
	// notified.
	this.isDirty = true;
    }

    void remove(WebPropertySet ps) {
	// The dirty flag takes the result of removeInternal.
	this.isDirty = removeInternal(ps);
    }

    boolean removeInternal(WebPropertySet ps) {
	// Looks up by the argument's name and removes the stored set with that name, which may be a
	// different instance from the argument.
	Object obj = nameObjectMap.get(ps.getName());
	if (obj != null) {
	    WebPropertySet pSet = (WebPropertySet) obj;
	    propertySets.remove(pSet);
	    idObjectMap.remove(pSet.getID());
	    nameObjectMap.remove(pSet.getName());
	    return true;
	}
	return false;
    }

    void setDirtyAll(boolean dirty) {
	// Marks every property, then its set, then the group; the group goes through setDirty so the
	// parent object info follows.
	int p1 = this.size();
	for (int i1 = 0; i1 < p1; i1++) {
	    WebPropertySetImpl iws = this.getImpl(i1);
	    int p2 = iws.size();
	    for (int i2 = 0; i2 < p2; i2++) {
		iws.getImpl(i2).setDirty(dirty);
	    }
	    iws.setDirty(dirty);
	}
	this.setDirty(dirty);
    }

    void setDirtyAllNonDefault() {
	// Marks only properties that do not use defaults; nothing is cleared, and the sets and the
	// group keep their own flags.
	int p1 = this.size();
	for (int i1 = 0; i1 < p1; i1++) {
	    WebPropertySetImpl iws = this.getImpl(i1);
	    int p2 = iws.size();
	    for (int i2 = 0; i2 < p2; i2++) {
		WebPropertyObj wp = iws.getImpl(i2);
		if (!wp.getUseDefault())
		    wp.setDirty(true);
	    }
	}
    }

    /**
     * Set all properties in the group to Use Default.
     */
    void setUseDefaultAll() {
	int p1 = this.size();
	for (int i1 = 0; i1 < p1; i1++) {
	    WebPropertySetImpl iws = this.getImpl(i1);
	    int p2 = iws.size();
	    for (int i2 = 0; i2 < p2; i2++) {
		// Changes only the use-default setting; dirty flags are left as they are.
		iws.getImpl(i2).setUseDefault(true);
	    }
	}
    }

    /**
     * Reads prs elements at depth 1 and the pr elements after them. A prs start tag picks or
     * creates currentPropSet, each pr adds a property to it, and the matching end tag marks the
     * set populated and adds it to the group.
     */
    protected class PropSetHandler extends AbstractHandler {
	WebPropertySetImpl currentPropSet;

	public PropSetHandler(SAXSupport parser) {
	    super(parser);
	}

	protected void doStartElement(String namespaceURI, String localName, String rawName, AttributesXt atts)
		throws SAXException {
	    if (depth == 1 && "prs".equals(localName)) {
		String did = atts.getValue("did");
		currentPropSet = getByID(did);
		if (currentPropSet == null) {
		    currentPropSet = (WebPropertySetImpl) createPropertySet(did);
		}
		currentPropSet.handleAttributes(atts);
	    } else if ("pr".equals(localName)) {
		if (currentPropSet != null) {
		    currentPropSet.addProperty(atts);
		}
	    }
	}

	protected void doEndElement(String namespaceURI, String localName, String rawName) throws SAXException {
	    if (depth == 1 && "prs".equals(localName) && currentPropSet != null) {
		currentPropSet.setPopulated(true);
		addPropertySet(currentPropSet);
	    }
	}
    }
}
