/*
 * Models a folder whose children live in the inner FolderUnits collection, paged by a block start
 * and a block count. It offers list-style read and edit methods over that collection and renders
 * the folder as short, full and display XML. Most readers call unCache before touching the
 * collection, and each edit path also marks the body dirty. The public add and remove methods
 * honour a readOnly flag, while the in-place filters clear it, remove entries by walking the
 * collection, and then restore it. Changing the block start or count, populating, or clearing
 * replaces the collection with a new empty one.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.Tree;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.web.beans.FolderBean;

import java.util.ArrayList;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Passes the constant 8 as the object type to both superclass constructors and keeps the children
 * in objectCollection, which the inner FolderUnits class shares with this folder.
 */
class WebFolderImpl extends WebObjectInfoImpl implements WebFolder {
	/**
	 * Checked by add(item, key), the remove methods, clear and FolderUnits.beforeUpdate. It is
	 * false after the factory-only constructor and true after the ID constructor. The filter
	 * methods save it, clear it during their walk, and then restore it.
	 */
	private boolean readOnly;
	/**
	 * reset replaces this field rather than emptying it, so a reference obtained earlier, for
	 * example from getChildUnits, still points at the old instance after a reset.
	 */
	FolderUnits objectCollection;
	Tree<WebObjectInfo> tree;
	/**
	 * Set to 4 by the factory-only constructor and to 1 by the ID constructor; this class only
	 * reads it back in getFolderType.
	 */
	private int folderType = 0;
	/**
	 * Defaults to 1. addDetails and both generateDisplayXMLFragment variants branch on the values
	 * 1, 2 and 3.
	 */
	private int displayUnitStyle = 0;
	private boolean dereferenceShortcuts = false;
	private boolean parseDepnObjectDefinitions = false;
	private static final String me = "com.ralrerix.web.objects.WebFolderImpl";
	/**
	 * Stays null until getTypeRestrictions or getParent creates it. A non-empty list makes
	 * performIncrFetchLocally return true.
	 */
	private SimpleList typeRestrictions;
	private int quickSearchFlag = 0;
	private boolean nonSchedulableFlag = false;
	/**
	 * Entries removed by the most recent filter pass; getOriginalChildCount adds it back to
	 * getChildCount.
	 */
	private int filteredOutCount = 0;
	/**
	 * When true, getExtParams returns a browsing element instead of an empty string.
	 */
	private boolean browsingFlag = false;
	/**
	 * Optional acceptance test used by canAdd; any non-null filter also makes
	 * performIncrFetchLocally return true.
	 */
	private WebObjectFilter filter;

	/**
	 * Copies the folder by serializing it to XML with getXML and populating a fresh instance from
	 * that text, so the clone is rebuilt from XML rather than sharing this folder's collection.
	 * The clone starts from the factory-only defaults (writable, folder type 4) before populate
	 * runs. A checked WebObjectsException is logged and rethrown as the unchecked
	 * WebObjectsRuntimeException.
	 */
	WebFolderImpl createClone() throws WebObjectsRuntimeException {
		WebFolderImpl wfiClone = null;
		String strXML = null;

		try {
			strXML = getXML();

			wfiClone = new WebFolderImpl(this.factory);

			wfiClone.populate(strXML);
		} catch (WebObjectsException e) {
			WebObjectsRuntimeException wore = new WebObjectsRuntimeException(e.getMessage());
			Log.logger.logp(Level.SEVERE, me, "createClone", "EXCEPTION", wore);
			throw wore;
		}
		return wfiClone;
	}

	/**
	 * Creates a writable folder with no ID, starting at block 1 with a block count of -1 and
	 * display style 1.
	 */
	WebFolderImpl(WebObjectsFactory factory) {
		super(factory, 8);

		// Initialize the collection
		reset();
		this.readOnly = false;
		this.folderType = 4;
		this.blockBegin = 1;
		this.blockCount = -1;

		this.displayUnitStyle = 1;
	}

	/**
	 * Same paging and style defaults as the factory-only constructor, but the folder is read-only
	 * with folder type 1; findTypedObjects reopens such a folder before adding to it.
	 */
	WebFolderImpl(WebObjectsFactory factory, String id) {
		super(factory, id, 8);

		// Initialize the collection
		reset();
		this.readOnly = true;
		this.folderType = 1;
		this.blockBegin = 1;
		this.blockCount = -1;

		this.displayUnitStyle = 1;
	}

	@Override
	public void buildShortXML(WebXMLBuilder builder) {
		// Opens an mi element that contains an fct element, then closes back up through mi with
		// closeElements. unCache is called here because buildShortXMLBody reads the collection
		// without calling it.
		builder.addChild("mi");

		builder.addChild("fct");
		unCache();

		buildShortXMLBody(builder);

		builder.closeElements("mi", true);
	}

	@Override
	void buildShortXMLBody(WebXMLBuilder builder) {
		// Each entry becomes its short object element plus a disp_id attribute set to the entry
		// key. The element is closed only after the attribute is added, so disp_id lands on the
		// child's element.
		for (Enumeration enum_entries = objectCollection.entries(); enum_entries.hasMoreElements();) {
			WebDisplayUnitEntry entry = (WebDisplayUnitEntry) enum_entries.nextElement();
			WebObjectInfoImpl obj = (WebObjectInfoImpl) entry.getValue();
			obj.buildShortObjectElt(builder, false);

			builder.addAttribute("disp_id", entry.getKey());
			builder.closeElement();
		}
	}

	@Override
	void buildOis(WebXMLBuilder builder) {
		// The base object's own entries come first, then each child is added as a dependent in
		// index order from 0 to size-1.
		super.buildOis(builder);

		for (int i = 0; i < objectCollection.size(); i++) {
			WebObjectInfoImpl obj = (WebObjectInfoImpl) objectCollection.get(i);
			addDependent(builder, obj);
		}
	}

	/**
	 * Build the XML fragment.
	 * 
	 * @param builder
	 *            - the builder class
	 */

	@Override
	void buildXMLBody(WebXMLBuilder builder) {

		// add basic object members
		super.buildXMLBody(builder);

		// build the sub tree
		builder.addChild("fct");

		// Every count attribute below is written only when its value is not -1. getChildCount,
		// getFolderCount and getPartialFolderCount call unCache themselves, so the collection is
		// loaded before the entries are written.
		if (internalIsStale()) {
			builder.addBoolAttribute("dirty");
		}

		if (getChildCount() != -1) {
			builder.addAttribute("cc", this.getChildCount());
		}
		if (this.getFolderCount() != -1) {
			builder.addAttribute("fcn", this.getFolderCount());
		}
		if (this.getPartialFolderCount() != -1) {
			builder.addAttribute("pfc", this.getPartialFolderCount());
		}
		if (this.getBlockBegin() != -1) {
			builder.addAttribute("sto", this.getBlockBegin());
		}
		if (this.size() != -1) {
			builder.addAttribute("pcc", this.size());
		}

		// loads all the stored objects into the XML
		Enumeration enum_entries = objectCollection.entries();

		// Children are written in enumeration order, and each receives its entry key through
		// buildObjectNode.
		while (enum_entries.hasMoreElements()) {
			WebDisplayUnitEntry entry = (WebDisplayUnitEntry) enum_entries.nextElement();
			WebObjectInfoImpl obj = (WebObjectInfoImpl) entry.getValue();
			obj.buildObjectNode(builder, entry.getKey());
		}
	}

	// implement parsing interfaces
	protected WebOISAXParser createSAXParser() {
		// The returned parser is bound to this folder instance.
		return new WebFolderParser(this);
	}

	public boolean getDereferenceShorcuts() {
		return dereferenceShortcuts;
	}

	public void setDereferenceShortcuts(boolean deref) {
		dereferenceShortcuts = deref;
	}

	public void setParseDepnObjectDefinitions(boolean parse) {

		parseDepnObjectDefinitions = parse;
	}

	public boolean getParseDepnObjectDefinitions() {
		return parseDepnObjectDefinitions;
	}

	/**
	 * Replaces the collection rather than emptying it. Both constructors, both populate overloads,
	 * clear, setBlockBegin and setBlockCount call it.
	 */
	private void reset() {
		objectCollection = new FolderUnits();
	}

	void setReadOnly(boolean b) {
		this.readOnly = b;
	}

	/**
	 * When this folder has a restrictions list and the parent has none, copies the entries into a
	 * new list on the parent. A parent with its own list is left alone. The cast assumes the
	 * parent is a WebFolderImpl.
	 */
	public WebFolder getParent() throws UnsupportedOperationException {
		WebFolder parent = super.getParent();
		if (parent != null && typeRestrictions != null && ((WebFolderImpl) parent).typeRestrictions == null) {
			((WebFolderImpl) parent).typeRestrictions = new SimpleListImpl();
			((SimpleListImpl) ((WebFolderImpl) parent).typeRestrictions).addAll(this.typeRestrictions);
		}
		return parent;
	}

	/**
	 * Gets the type of folder
	 */
	public int getFolderType() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "getFolderType", "Property value", String.valueOf(folderType));
		return folderType;
	}

	/**
	 * Gets the root folder for the current user object
	 */
	public WebFolder getRoot() throws WebObjectsException {
		// Does not use this folder's contents. It asks the factory's object source for the root
		// and calls populate on it on every call, so the returned root is loaded even if it was
		// empty before.
		WebFolder ret = null;

		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "getRoot");
			ret = this.factory.getObjectSource().getRoot();
			ret.populate();
		} catch (WebObjectsException e) {
			Log.logger.throwing(me, "getRoot", e);
			throw e;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "getRoot", ret);
		}

		return ret;
	}

	/**
	 * Returns the total number of subfolders contained within this folder.
	 */
	public int subFolderCount() {
		// Delegates to getFolderCount, which calls unCache before reading the collection's folder
		// count.
		int count = getFolderCount();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "subFolderCount", "Property value", String.valueOf(count));
		return count;
	}

	public int partialSubFolderCount() {
		int partialFolderCount = getPartialFolderCount();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "partialSubFolderCount", "Property value",
					String.valueOf(partialFolderCount));
		return partialFolderCount;
	}

	/**
	 * Finds subobjects of the specified type contained within this folder.
	 */

	public WebFolder findTypedObjects(int[] types) {
		// Builds a separate folder with this folder's ID and header, holding only the children
		// whose type or subtype matches one of the codes. A shortcut (type 18) that does not match
		// itself is still kept when its target matches. The header is copied by filling a fresh oi
		// DOM element from this folder and loading the new folder from it. Ancestors are copied
		// when present, and the copy is made read-only before it is returned.
		WebFolderImpl ret = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(me, "findTypedObjects", new Object[] { String.valueOf(types) });

		try {
			// Make sure the folder is populated
			unCache();

			// Create a writable copy of this folder's header to receive the
			// matching objects
			ret = new WebFolderImpl(this.factory, getID());
			// The ID constructor makes the copy read-only, so it has to be opened before the adds
			// below.
			ret.setReadOnly(false);

			Document doc = this.getDomSupport().newDocument();
			Element el = doc.createElement("oi");
			doc.appendChild(el);

			this.fillOIElement(el);
			ret.loadFromOI(el);

			if (super.hasAncestors()) {
				ret.setAncestors(super.getAncestors());
			}

			// Matching entries keep their relative order, and each is added through add(item),
			// that is, with key -1.
			for (Enumeration e = this.objectCollection.elements(); e.hasMoreElements();) {
				WebObjectInfo obj = (WebObjectInfo) e.nextElement();

				// Example: with types {3}, a type-3 report matches here directly, while a type-18
				// shortcut whose target has type 3 fails this test but matches in the branch
				// below.
				if (typeIncluded(types, obj)) {
					ret.add(obj);
				} else if (obj.getType() == 18
						&& ((WebShortcut) obj).getTarget() != null) {
					// shortcuts are matched by the type of their target
					if (typeIncluded(types, ((WebShortcut) obj).getTarget())) {
						ret.add(obj);
					}
				}

			}
			// Make the filtered copy read-only
			ret.setReadOnly(true);

		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "findTypedObjects", ret);
		}

		return ret;
	}

	/**
	 * Stops at the first code that matches. Codes up to 61 are compared with getType and larger
	 * codes with getSubType. Example: for {8, 776}, an object of type 8 matches on the first code,
	 * and an object of subtype 776 matches on the second. An empty array matches nothing.
	 */
	private boolean typeIncluded(int[] types, WebObjectInfo obj) {
		boolean contains = false;

		for (int i = 0; i < types.length; i++) {
			int type = types[i];

			// values above the highest object type are subtypes
			if (type <= 61) {
				if (obj.getType() == type) {
					contains = true;
					break;
				}
			} else {
				if (obj.getSubType() == type) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

	/**
	 * Collects each distinct getType value in first-seen order, so children of types 8, 3, 8 yield
	 * [8, 3]. The list is made read-only before it is returned.
	 */
	public SimpleList objectTypes() {
		SimpleListImpl ret = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(me, "objectTypes");

		try {
			unCache();

			ret = new SimpleListImpl();
			for (Enumeration enum_entries = this.objectCollection.elements(); enum_entries.hasMoreElements();) {
				WebObjectInfo obj = (WebObjectInfo) enum_entries.nextElement();
				Integer objType = new Integer(obj.getType());
				// Populate the simple list with unique elements
				if (!ret.contains(objType))
					ret.add(objType);
			}

			ret.setReadOnly(true);

		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "objectTypes", ret);
		}

		return ret;
	}

	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "getBlockBegin", "Property value", String.valueOf(blockBegin));
		return blockBegin;
	}

	/**
	 * Passing the current value keeps the loaded entries. Any other value discards them and clears
	 * the cache before the new start is stored.
	 */
	public void setBlockBegin(int blockStart) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "setBlockBegin", "Property value", String.valueOf(blockStart));
		// if block start modified, reinit folder collection
		if (this.blockBegin != blockStart) {
			reset();

			// clear the cache
			super.clearCache();
		}
		this.blockBegin = blockStart;
	}

	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "getBlockCount", "Property value", String.valueOf(blockCount));
		return blockCount;
	}

	/**
	 * Follows the same rule as setBlockBegin: only a different count replaces the collection and
	 * clears the cache.
	 */
	public void setBlockCount(int blockCnt) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "setBlockCount", "Property value", String.valueOf(blockCnt));
		// if block count modified, reinit folder collection
		if (this.blockCount != blockCnt) {
			reset();

			// clear the cache
			super.clearCache();
		}
		this.blockCount = blockCnt;
	}

	public int getQuickSearchFlag() {
		return quickSearchFlag;
	}

	public void setQuickSearchFlag(int value) {
		this.quickSearchFlag = value;
	}

	public boolean getIsBrowsing() {
		return browsingFlag;
	}

	public void setIsBrowsing(boolean browsingFlag) {
		this.browsingFlag = browsingFlag;
	}

	protected String getExtParams() {
		if (getIsBrowsing()) {
			return "<browsing/>";
		}
		return "";
	}

	public boolean isNonSchedulable() {
		return nonSchedulableFlag;
	}

	public void setNonSchedulableFlag(boolean nonSchedulableFlag) {
		this.nonSchedulableFlag = nonSchedulableFlag;
	}

	/**
	 * Creates the list on first use and returns the field's own instance, so a caller fills the
	 * restrictions by editing the returned list.
	 */
	public SimpleList getTypeRestrictions() {
		if (typeRestrictions == null) {
			typeRestrictions = new SimpleListImpl();
		}
		return typeRestrictions;
	}

	public int getLevel() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "getLevel", "Property value", String.valueOf(level));
		return level;
	}

	public void setLevel(int level) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "setLevel", "Property value", String.valueOf(level));
		this.level = level;
	}

	public boolean isReadOnly() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "isReadOnly", "Property value", String.valueOf(readOnly));
		return readOnly;
	}

	public int add(WebObjectInfo item) throws UnsupportedOperationException, IllegalArgumentException {
		return add(item, -1);
	}

	/**
	 * The read-only check runs before the null check, so a null item on a read-only folder reports
	 * the read-only error. No state changes until both checks pass. After that the folder is
	 * loaded, marked dirty, and the collection's return value is passed back.
	 */
	public int add(WebObjectInfo item, int key) throws UnsupportedOperationException, IllegalArgumentException {
		int ret = -1;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "add", new Object[] { item, String.valueOf(key) });

			if (this.readOnly) {
				UnsupportedOperationException excp = new UnsupportedOperationException(
						"Cannot add to a read-only folder.");
				Log.logger.logp(Level.SEVERE, me, "add", "EXCEPTION", excp);
				throw excp;
			}

			// check input
			if (item == null) {
				IllegalArgumentException excp = new IllegalArgumentException("Object passed to add method is null.");
				Log.logger.logp(Level.SEVERE, me, "add", "EXCEPTION", excp);
				throw excp;
			}

			unCache();
			setBodyDirty(true);

			ret = objectCollection.add(item, key);

		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "add", String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Delegates straight to the collection's reference-based add with no checks of its own;
	 * setBodyDirty runs only if that add returns normally.
	 */
	public int add(WebObjectInfo item, WebObjectInfo refObj) throws UnsupportedOperationException,
			IllegalArgumentException {
		int ret = -1;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "add", "ENTRY");
		try {
			unCache();
			ret = objectCollection.add(item, refObj);
			setBodyDirty(true);

			return ret;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, me, "add", "RETURN", String.valueOf(ret));
		}
	}

	public WebObjectInfo get(int index) throws IndexOutOfBoundsException {
		WebObjectInfo ret = null;

		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "get", new Object[] { String.valueOf(index) });

			// check if data is available. If not then load the data
			unCache();
			ret = (WebObjectInfo) this.objectCollection.get(index);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "get", ret);
		}
		return ret;
	}

	public WebObjectInfo getItemByKey(int key) throws IllegalArgumentException {
		WebObjectInfo ret = null;

		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "getItemByKey", new Object[] { String.valueOf(key) });

			// check if data is available. If not then load the data
			unCache();
			ret = (WebObjectInfo) this.objectCollection.getItemByKey(key);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "getItemByKey", ret);
		}
		return ret;
	}

	/**
	 * setBodyDirty runs before the range check, so an invalid index still leaves the body marked
	 * dirty when get throws. Removal reaches the collection only after get(index) succeeds.
	 */
	public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "remove", new Object[] { String.valueOf(index) });
			// check if read only
			if (this.readOnly) {
				UnsupportedOperationException excp = new UnsupportedOperationException(
						"Cannot remove items from a read-only folder.");
				Log.logger.logp(Level.SEVERE, me, "remove", "EXCEPTION", excp);
				throw excp;
			}

			unCache();
			setBodyDirty(true);
			// check range
			get(index);

			objectCollection.remove(index);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "remove");
		}
	}

	/**
	 * Same order as remove(int): the getItemByKey lookup runs before the collection removes the
	 * key, and the body is already marked dirty by then.
	 */
	public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "removeItemByKey", new Object[] { String.valueOf(key) });
			// check if read only
			if (this.readOnly) {
				UnsupportedOperationException excp = new UnsupportedOperationException(
						"Cannot remove items from a read-only folder.");
				Log.logger.logp(Level.SEVERE, me, "removeItemByKey", "EXCEPTION", excp);
				throw excp;
			}

			unCache();
			setBodyDirty(true);
			// check range
			getItemByKey(key);

			objectCollection.removeItemByKey(key);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "removeItemByKey");
		}
	}

	/**
	 * Performs no lookup first; what happens to an item that is not present is left to the
	 * collection.
	 */
	public void remove(WebObjectInfo item) throws UnsupportedOperationException, IllegalArgumentException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "remove", new Object[] { item });
			// check if read only
			if (this.readOnly) {
				UnsupportedOperationException excp = new UnsupportedOperationException(
						"Cannot remove items from a read-only folder.");
				Log.logger.logp(Level.SEVERE, me, "remove", "EXCEPTION", excp);
				throw excp;
			}

			unCache();
			setBodyDirty(true);
			objectCollection.remove(item);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "remove");
		}
	}

	/**
	 * Empties the folder by swapping in a new collection through reset, not by removing entries
	 * one at a time.
	 */
	public void clear() throws UnsupportedOperationException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "clear");
			// check if read only
			if (this.readOnly) {
				UnsupportedOperationException excp = new UnsupportedOperationException(
						"Cannot remove items from a read-only folder.");
				Log.logger.logp(Level.SEVERE, me, "clear", "EXCEPTION", excp);
				throw excp;
			}

			unCache();
			setBodyDirty(true);
			reset();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "clear");
		}
	}

	public boolean isEmpty() {

		boolean ret = false;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "isEmpty", "ENTRY");

		try {
			unCache();
			ret = this.objectCollection.isEmpty();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, me, "isEmpty", "Property value", String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Returns the collection's entry count, written as pcc in XML. getChildCount returns a
	 * separate value stored through setChildCount and written as cc.
	 */
	public int size() {

		int ret = 0;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "size", "ENTRY");

		try {
			unCache();
			ret = this.objectCollection.size();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, me, "size", "RETURN", String.valueOf(ret));
		}

		return ret;

	}

	public boolean containsKey(int key) {

		boolean ret = false;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(me, "containsKey", new Object[] { String.valueOf(key) });

		try {
			unCache();
			ret = this.objectCollection.containsKey(key);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "containsKey", String.valueOf(ret));
		}

		return ret;
	}

	public boolean contains(WebObjectInfo item) {
		boolean ret = false;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(me, "contains", new Object[] { item });

		try {
			unCache();
			ret = this.objectCollection.containsObject(item);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "contains", String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * The collection signals a missing item with a negative key, which is turned into an
	 * IllegalArgumentException. A negative value is therefore logged in finally but never
	 * returned.
	 */
	public int keyOf(WebObjectInfo item) throws IllegalArgumentException {

		int ret = -1;

		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "keyOf", new Object[] { item });
			unCache();
			ret = this.objectCollection.keyOf(item);
			if (ret < 0) {
				IllegalArgumentException excp = new IllegalArgumentException("Object not found in folder.");
				Log.logger.logp(Level.SEVERE, me, "keyOf", "EXCEPTION", excp);
				throw excp;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "keyOf", String.valueOf(ret));
		}

		return ret;
	}

	public Enumeration elements() {

		unCache();
		return this.objectCollection.elements();
	}

	// clears the collection before populating
	public void populate() throws WebObjectsException {
		// Because reset runs before the superclass populate, entries from an earlier load never
		// mix with newly parsed ones. A failure after the reset still leaves the earlier entries
		// gone.
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "populate");

			// always clear the collection
			reset();

			super.populate();
		} catch (WebObjectsException excp) {
			Log.logger.throwing(me, "populate", excp);
			throw excp;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "populate");
		}
	}

	/**
	 * Same reset-then-parse order as populate(), applied to XML text supplied by the caller;
	 * createClone relies on it.
	 */
	public void populate(String strXML) throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "populate", new Object[] { strXML });

			// always clear the collection
			reset();

			super.populate(strXML);
		} catch (WebObjectsException excp) {
			Log.logger.throwing(me, "populate", excp);
			throw excp;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "populate");
		}
	}

	/**
	 * Stores the count in the current collection, where getChildCount reads it back; a later reset
	 * loses it along with the entries.
	 */
	void setChildCount(int count) {
		objectCollection.setChildCount(count);
	}

	public void setStyle(int style) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "setStyle", "Property value", String.valueOf(style));
		this.displayUnitStyle = style;
	}

	/**
	 * When details are requested, styles 1 and 2 OR bit 1 into the flags, and style 3 also ORs in
	 * 0x10000000. Other styles, or a false argument, leave the flags unchanged before the
	 * superclass runs. Example: flags 0x4 with style 3 become 0x4 | 1 | 0x10000000 = 0x10000005.
	 */
	public void addDetails(boolean includeDetails) throws com.ralrerix.web.objects.WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "addDetails", new Object[] { String.valueOf(includeDetails) });
			if (includeDetails) {
				if (this.displayUnitStyle == 1
						|| this.displayUnitStyle == 2) {
					this.setFlags(this.getFlags() | 1);
				} else if (this.displayUnitStyle == 3) {
					// also retrieve the ancestors
					this.setFlags(this.getFlags() | 1
							| 0x10000000);
				}
			}
			super.addDetails(includeDetails);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "addDetails");
		}
	}

	public int getStyle() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "getStyle", "Property value", String.valueOf(this.displayUnitStyle));
		return this.displayUnitStyle;
	}

	/**
	 * A detailed folder with style 2 writes no oi node of its own, so its fct content goes into
	 * the caller's current element. The matching close at the end uses the same condition, so the
	 * open and the close stay paired.
	 */
	void generateDisplayXMLFragment(WebXMLBuilder builder) throws WebObjectsException {
		unCache();

		if (!this.displayUnitDetailed || this.displayUnitStyle != 2) {
			generateDisplayOiNode(builder);
		}

		// In detailed output, acc is size minus the selected count. Example: 20 loaded entries
		// with 5 selected give acc = 20 - 5 = 15.
		if (this.displayUnitDetailed) {
			builder.addChild("fct");

			builder.addAttribute("cc", this.getChildCount());
			builder.addAttribute("pcc", this.size());
			builder.addAttribute("fcn", this.getFolderCount());
			builder.addAttribute("pfc", this.getPartialFolderCount());
			builder.addAttribute("acc", this.size() - this.getSelectedCount());
			builder.addAttribute("sto", this.getBlockBegin());

			// loads all the stored objects into the XML
			Enumeration enum_entries = objectCollection.entries();
			while (enum_entries.hasMoreElements()) {
				WebDisplayUnitEntry entry = (WebDisplayUnitEntry) enum_entries.nextElement();
				// A child that throws WebObjectsException is skipped, and the remaining children
				// are still written.
				try {
					WebObjectInfoImpl obj = (WebObjectInfoImpl) entry.getValue();
					obj.generateDisplayOiNode(builder);

					builder.addAttribute("disp_id", entry.getKey());

					// add preloaded displays, no hierarchy
					obj.generateDisplayXMLBody(builder);

					builder.closeElement();
				} catch (WebObjectsException e) {
				}
			}

			// With style 3, each ancestor first has addDetails(false) called on it and is then
			// rendered through its own display fragment. This changes the ancestor objects
			// themselves.
			if (this.displayUnitStyle == 3) {
				builder.addChild("as");
				SimpleList ancestors = this.getAncestors();
				if (ancestors != null) {
					int count = ancestors.size();
					for (int i = 0; i < count; i++) {
						WebObjectInfoImpl obj = (WebObjectInfoImpl) ((WebObjectInfoImpl) ancestors.item(i));
						obj.addDetails(false);
						obj.generateDisplayXMLFragment(builder);
					}
				}
				builder.closeElement();
			}
		}

		if (!this.displayUnitDetailed || this.displayUnitStyle != 2) {
			builder.closeElement();
		}
	}

	/**
	 * Builds the same layout as DOM nodes. For a detailed folder with style 2, the caller's
	 * parentNode is cast and used as the oi element, so it must be an Element in that case.
	 * Otherwise the superclass creates the oi element.
	 */
	Element generateDisplayXMLFragment(Node parentNode) throws WebObjectsException {
		Element oi = null;

		unCache();

		if (this.displayUnitDetailed && this.displayUnitStyle == 2) {
			oi = (Element) parentNode;
		} else {
			oi = super.generateDisplayXMLFragment(parentNode);
		}

		if (this.displayUnitDetailed) {
			Document doc = parentNode.getOwnerDocument();
			Element fct = doc.createElement("fct");

			fct.setAttribute("cc", String.valueOf(this.getChildCount()));
			fct.setAttribute("pcc", String.valueOf(this.size()));
			fct.setAttribute("fcn", String.valueOf(this.getFolderCount()));
			fct.setAttribute("pfc", String.valueOf(this.getPartialFolderCount()));
			fct.setAttribute("acc", String.valueOf(this.size() - this.getSelectedCount()));
			fct.setAttribute("sto", String.valueOf(this.getBlockBegin()));

			oi.appendChild(fct);

			// loads all the stored objects into the XML
			Enumeration enum_entries = objectCollection.entries();
			while (enum_entries.hasMoreElements()) {
				WebDisplayUnitEntry entry = (WebDisplayUnitEntry) enum_entries.nextElement();
				try {
					WebObjectInfoImpl obj = (WebObjectInfoImpl) entry.getValue();

					// add preloaded displays, no hierarchy
					Element el = obj.generateDisplayXMLFragment(fct);
					el.setAttribute("disp_id", String.valueOf(entry.getKey()));

				} catch (WebObjectsException e) {
				}
			}

			// In the DOM form, the as element is appended to oi alongside fct, and each ancestor
			// is switched to non-detailed output before being rendered into it.
			if (this.displayUnitStyle == 3) {
				Element as = doc.createElement("as");

				oi.appendChild(as);
				SimpleList ancestors = this.getAncestors();
				if (ancestors != null) {
					int count = ancestors.size();
					for (int i = 0; i < count; i++) {
						WebObjectInfoImpl obj = (WebObjectInfoImpl) ((WebObjectInfoImpl) ancestors.item(i));
						obj.addDetails(false);
						obj.generateDisplayXMLFragment(as);
					}
				}
			}
		}

		return oi;

	}

	/**
	 * Searches depth-first through get(i), so each step goes through unCache and logging. A child
	 * is collected when it equals id, and any child with details is also searched, even one that
	 * already matched. Returns null rather than an empty list when nothing is found, so callers
	 * must check for null.
	 */
	ArrayList findDisplayUnits(Object id) {

		ArrayList al = new ArrayList();
		for (int i = 0; i < this.size(); i++) {
			WebObjectInfoImpl info = (WebObjectInfoImpl) (WebObjectInfoImpl) this.get(i);
			if (info.equals(id)) {
				al.add(info);
			}

			if (info.hasDetails()) {
				ArrayList tal = info.findDisplayUnits(id);
				if (tal != null && tal.size() > 0) {
					al.addAll(tal);
				}
			}
		}

		if (al.size() > 0) {
			return al;
		}
		return null;

	}

	/**
	 * Determines if this folder is the root folder
	 */
	public boolean isRoot() throws com.ralrerix.web.objects.WebObjectsException {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "isRoot");
			String folderID = com.ralrerix.web.objects.NamedFolderManager
					.getDSSID(this.factory, 39);

			ret = (folderID != null && folderID.equals(super.getID())) ? true : false;

		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "isRoot", String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Determines if the folder is one of the named folders (my reports, history
	 * list etc)
	 */
	public boolean isNamedFolder(int types) {
		// The next error log is suppressed during the lookup, and the finally block always turns
		// suppression back off. A lookup failure is logged as a warning and answered with false,
		// as is a null or empty ID.
		boolean ret = false;

		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(me, "isNamedFolder", new Object[] { String.valueOf(types) });

			// this will suppress the unexpected exceptions in the log
			LoggerHelper.setSuppressNextErrorLog(true);

			String folderID = NamedFolderManager.getDSSID(this.factory, types);
			if (folderID != null && folderID.length() > 0) {
				ret = (folderID.equals(super.getID())) ? true : false;
			} else {
				ret = false;
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, me, "isNamedFolder", e.getMessage());

			ret = false;
		} finally {
			LoggerHelper.setSuppressNextErrorLog(false);

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "isNamedFolder", String.valueOf(ret));
		}

		return ret;

	}

	/**
	 * get childUnits, folder will preload all the objects.
	 * 
	 */
	public WebDisplayUnits getChildUnits() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "getChildUnits", "Property value", this.objectCollection);

		unCache();
		return this.objectCollection;
	}

	public Tree<WebObjectInfo> getChildrenInTree() {
		return this.tree;
	}

	int getFolderCount() {
		unCache();
		return this.objectCollection.getFolderCount();

	}

	int getPartialFolderCount() {
		unCache();
		return this.objectCollection.getPartialFolderCount();

	}

	public int getChildCount() {

		int ret = 0;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, me, "getChildCount", "ENTRY");

		try {
			unCache();
			ret = this.objectCollection.getChildCount();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, me, "getChildCount", "RETURN", String.valueOf(ret));
		}

		return ret;

	}

	/**
	 * Reports the count before filtering. Example: a child count of 10 after a visibility pass
	 * that removed 3 entries gives 10 + 3 = 13.
	 */
	public int getOriginalChildCount() {
		return this.getChildCount() + this.filteredOutCount;

	}

	// Checks rights for folders
	protected boolean checkAccessRights(String accessRights) {
		// Both the add-child and remove-child rights are answered by access flag 8. Any other
		// right name falls through to the superclass.
		boolean access = false;
		// List for WebFolder rights
		if ("folder-add-child".equals(accessRights)) {
			access = checkAccessFlags(8);
		} else if ("folder-remove-child".equals(accessRights)) {
			access = checkAccessFlags(8);
		}
		// Test for base rights
		else {
			access = super.checkAccessRights(accessRights);
		}

		return access;

	}

	/**
	 * The collection is bound to its enclosing folder, and its paging accessors forward to that
	 * folder. Changing the block through the collection therefore resets the folder and replaces
	 * this very instance as the folder's collection.
	 */
	class FolderUnits extends AbstractDisplayUnits {
		WebObjectsFactory getFactory() {
			return WebFolderImpl.this.factory;
		}

		/**
		 * Applies the folder's read-only rule and rejects non-null values that are not
		 * WebObjectInfo, letting null through. It then loads the folder and marks its body dirty.
		 */
		void beforeUpdate(WebDisplayUnit obj) throws UnsupportedOperationException {
			if (WebFolderImpl.this.isReadOnly()) {
				throw unsupportedOperation("UPDATE");
			}
			if (obj != null && !(obj instanceof WebObjectInfo)) {
				throw new IllegalArgumentException("Wrong object type " + obj.getClass());
			}
			WebFolderImpl.this.unCache();
			WebFolderImpl.this.setBodyDirty(true);
		}

		public int getBlockBegin() {
			return WebFolderImpl.this.getBlockBegin();
		}

		public void setBlockBegin(int blockBegin) {
			WebFolderImpl.this.setBlockBegin(blockBegin);
		}

		public int getBlockCount() {
			return WebFolderImpl.this.getBlockCount();
		}

		public void setBlockCount(int blockCount) {
			WebFolderImpl.this.setBlockCount(blockCount);
		}
	}

	/**
	 * True when the restrictions list has entries or a filter is set. An empty list created by
	 * getTypeRestrictions does not count.
	 */
	protected boolean performIncrFetchLocally() {
		return (typeRestrictions != null && typeRestrictions.size() > 0) || this.filter != null;
	}

	/**
	 * With a non-null value and a non-empty folder, removes the children the object space provider
	 * refuses. The walk runs from the last index down, so a removal never shifts an index still to
	 * be checked. Example: with 4 entries and indices 1 and 3 refused, index 3 is removed first,
	 * then index 1.
	 */
	public void setDataSources(String arg0) {
		super.setDataSources(arg0);

		// if datasources specified and folder is non-empty, check that objects are
		// valid for the object space
		if (arg0 != null && size() > 0) {
			// remember the read only state and make the folder writable
			boolean bReadOnly = isReadOnly();
			setReadOnly(false);
			// iterate list removing objects if they are not valid
			for (int i = size() - 1; i >= 0; i--) {
				if (getObjectSpaceProvider().canAddObject(get(i)) == false)
					remove(i);
			}

			// restore read only
			setReadOnly(bReadOnly);
		}
	}

	public void setFilter(WebObjectFilter filter) {
		this.filter = filter;
	}

	public WebObjectFilter getFilter() {
		return this.filter;
	}

	/**
	 * Both the object space provider and, when set, the filter must accept the item. The filter is
	 * not consulted once the provider refuses.
	 */
	boolean canAdd(WebObjectInfo item) {
		// check datasources
		if (getObjectSpaceProvider().canAddObject(item) == false)
			return false;
		// check filter
		if (this.filter != null && this.filter.accept(item) == false)
			return false;

		return true;
	}

	/**
	 * Starts as visible and ANDs in each applicable privilege check, so one failing check hides
	 * the object and later checks cannot restore it. Subtype 776 needs privilege 164 or 233, and
	 * type 2, subtype 256 and type 10 each need privilege 21. A document of subtype 14081 needs
	 * privilege 241 when its default mode is 2048 and privilege 112 otherwise. A
	 * WebObjectsException stops the remaining checks and returns the result built so far.
	 */
	protected boolean isObjectVisible(WebObjectInfo objInfo, FolderBean folderBean) {
		boolean showObject = true;

		try {
			if (objInfo.getSubType() == 776) {
				// only visible with privilege 164 or 233
				showObject &= folderBean.getSessionInfo().getFactory().checkUserPrivilege(164)
						|| folderBean.getSessionInfo().getFactory().checkUserPrivilege(233);
			}

			if (objInfo.getType() == 55) {
				if (objInfo.getSubType() == 14081)

				{
					if (objInfo.getViewMediaSettings().getDefaultMode() == 2048) {
						showObject &= folderBean.getSessionInfo().getFactory().checkUserPrivilege(241);
					} else {
						showObject &= folderBean.getSessionInfo().getFactory().checkUserPrivilege(112);
					}
				}
			}

			if (objInfo.getType() == 2) {
				showObject &= folderBean.getSessionInfo().getFactory().checkUserPrivilege(21);
			}
			if (objInfo.getSubType() == 256) {
				showObject &= folderBean.getSessionInfo().getFactory().checkUserPrivilege(21);
			}
			if (objInfo.getType() == 10) {
				showObject &= folderBean.getSessionInfo().getFactory().checkUserPrivilege(21);
			}

			if (objInfo.getType() == 4) {
				showObject &= true;
			}

		} catch (WebObjectsException e) {
			e.printStackTrace();
		}
		return showObject;
	}

	/**
	 * The index advances only when an entry is kept, because a removal shifts the next entry into
	 * slot i, and siz tracks the shrinking length. Example: for [A, B, C] with B hidden, A is kept
	 * at i=0; at i=1 B is removed, C moves to slot 1 and siz becomes 2; C is kept and i becomes 2.
	 * filteredOutCount is then replaced with 1, not added to.
	 */
	public void checkObjectVisibility(FolderBean folderBean) {
		unCache();
		// temporarily make the folder writable while removing hidden objects
		boolean bReadOnly = this.readOnly;
		this.readOnly = false;
		int originalSize = this.objectCollection.size();
		int siz = this.objectCollection.size();
		for (int i = 0; i < siz;) {
			WebObjectInfo obj = (WebObjectInfo) this.objectCollection.get(i);
			if (!isObjectVisible(obj, folderBean)) {
				this.objectCollection.remove(i);
				siz--;
			} else {
				i++;
			}
		}

		this.filteredOutCount = originalSize - this.objectCollection.size();

		// restore read only
		this.readOnly = bReadOnly;

	}

	/**
	 * Filters this folder in place. Only shortcuts with a target are candidates, and one is
	 * removed when its target's type fails typeIncluded; other entries and shortcuts without a
	 * target always stay. Example: with types {3}, a shortcut to a type-8 object is removed, while
	 * a type-8 object itself stays. filteredOutCount is replaced with this pass's total.
	 */
	public void filterShortcuts(int[] types) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(me, "findTypedObjects", new Object[] { String.valueOf(types) });

		try {
			// Make sure the folder is populated
			unCache();

			objectCollection.elements();

			// temporarily make the folder writable while removing shortcuts
			boolean bReadOnly = this.readOnly;
			this.readOnly = false;
			int originalSize = this.objectCollection.size();
			int siz = this.objectCollection.size();
			for (int i = 0; i < siz;) {
				WebObjectInfo obj = (WebObjectInfo) this.objectCollection.get(i);
				boolean excluded = false;
				if (obj.getType() == 18 && ((WebShortcut) obj).getTarget() != null) {
					if (!typeIncluded(types, ((WebShortcut) obj).getTarget())) {
						excluded = true;
					}
				}
				if (excluded) {
					this.objectCollection.remove(i);
					siz--;
				} else {
					i++;
				}
			}

			this.filteredOutCount = originalSize - this.objectCollection.size();

			// restore read only
			this.readOnly = bReadOnly;

		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(me, "filterByType", types);
		}

	}


	/**
	 * Runs the plain visibility pass first, which sets filteredOutCount, and only then optionally
	 * removes shortcuts whose targets fail isObjectVisible. Example: 2 hidden objects plus 1
	 * shortcut to a hidden target give a count of 3.
	 */
	public void checkObjectVisibility(FolderBean folderBean, boolean checkShortcutTargets) {
		checkObjectVisibility(folderBean);
		if (!checkShortcutTargets)
			return;

		// temporarily make the folder writable while removing shortcuts to hidden objects
		boolean bReadOnly = this.readOnly;
		this.readOnly = false;
		int siz = this.objectCollection.size();
		// Same removal walk as in checkObjectVisibility; the count removed here is added to the
		// one recorded there.
		for (int i = 0; i < siz;) {
			WebObjectInfo obj = (WebObjectInfo) this.objectCollection.get(i);
			if (obj.getType() == 18 && ((WebShortcut) obj).getTarget() != null
					&& !isObjectVisible(((WebShortcut) obj).getTarget(), folderBean)) {
				this.objectCollection.remove(i);
				siz--;
				this.filteredOutCount++;
			} else {
				i++;
			}
		}

		// restore read only
		this.readOnly = bReadOnly;
	}

	/**
	 * Judges each shortcut by its target, and a shortcut without a target by itself. Since
	 * isDossier requires type 55, a target-less shortcut (type 18) always stays. filteredOutCount
	 * is replaced with the number removed.
	 */
	public void filterDossierObjects() {
		unCache();
		// temporarily make the folder writable while removing dossiers
		boolean bReadOnly = this.readOnly;
		this.readOnly = false;
		int originalSize = this.objectCollection.size();
		int siz = this.objectCollection.size();
		for (int i = 0; i < siz;) {
			WebObjectInfo obj = (WebObjectInfo) this.objectCollection.get(i);
			WebObjectInfo target = obj;
			if (obj.getType() == 18 && ((WebShortcut) obj).getTarget() != null) {
				target = ((WebShortcut) obj).getTarget();
			}
			if (isDossier(target)) {
				this.objectCollection.remove(i);
				siz--;
			} else {
				i++;
			}
		}

		this.filteredOutCount = originalSize - this.objectCollection.size();

		// restore read only
		this.readOnly = bReadOnly;
	}

	/**
	 * A dossier is a document (type 55, subtype 14081) whose default view mode is 2048, the mode
	 * isObjectVisible checks privilege 241 for.
	 */
	private boolean isDossier(WebObjectInfo objInfo) {
		// The type and subtype are tested first, so getViewMediaSettings is only called on objects
		// of type 55 with subtype 14081.
		if (objInfo.getType() != 55 || objInfo.getSubType() != 14081)
			return false;
		return objInfo.getViewMediaSettings().getDefaultMode() == 2048;
	}

}
