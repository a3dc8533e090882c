/*
 * Holds mobile configuration info objects, reachable by position and by ID, plus a second map from
 * lower-cased name to ID so that names are unique without regard to case. The add and replace
 * methods reject null input, duplicate IDs and duplicate names before changing anything, and every
 * change updates both structures together so they stay in step. loadFromXML hands parsing to an
 * inner SAX handler that adds one info object per matching element, while getCopy and
 * getBlockRepresentation walk the entries by index.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.BlockList;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Implementation class for list manager object of {@link MobileConfigurationInfoImpl}
 * objects.
 */
class MobileConfigurationListImpl {
	/** List of objects. */private final HashList<String,MobileConfigurationInfoImpl> _list = new HashList<String,MobileConfigurationInfoImpl>();
	
	/** Name map. */private final NameMap _nameMap = new NameMap();
	
	/**
	 * Public construction is disallowed.
	 */
	MobileConfigurationListImpl() {
	}
	
	/**
	 * Copies each entry with getCopy and skips the uniqueness checks, since the source list
	 * already kept its IDs and names unique.
	 */
	private MobileConfigurationListImpl(MobileConfigurationListImpl that) {
		final int size = that.size();

		for(int i = 0; i < size; ++i)
			addInternal(that.get(i).getCopy());
	}
	
	public int size() {
		return _list.size();
	}
	
	public MobileConfigurationInfoImpl get(int index) {
		return (MobileConfigurationInfoImpl)_list.get(index);
	}
	
	public boolean containsID(String id) {
		return _list.containsKey(id);
	}
	
	public MobileConfigurationInfoImpl getByID(String id) {
		// Unknown IDs give null here rather than whatever HashList.get does for a missing key.
		return _list.containsKey(id) ? _list.get(id) : null;
	}
	
	public boolean containsName(String name) {
		return _nameMap.containsName(name);
	}
	
	public MobileConfigurationInfoImpl getByName(String name) {
		// The lookup ignores case, so "Phone" and "phone" both find the same ID.
		final String id = _nameMap.getID(name);
		
		return id != null ? _list.get(id) : null;
	}
	
	public String idOfName(String name) {
		return _nameMap.getID(name);
	}
	
	/**
	 * Performs no checks: callers must verify ID and name uniqueness first, or the name map would
	 * end up pointing at the newest ID for a shared name.
	 */
	private void addInternal(MobileConfigurationInfoImpl info) {
		_list.add(info.getID(),info);
		_nameMap.put(info.getName(),info.getID());
	}
	
	/**
	 * Adds the specified configuration object to the list.
	 * 
	 * @param info Configuration object to add.
	 */
	public void add(MobileConfigurationInfoImpl info) {
		if(info == null)
			throw new IllegalArgumentException("Null configuration object.");
		
		// The ID is checked before the name, so an entry that duplicates both is reported as a
		// duplicate ID.
		if(containsID(info.getID()))
			throw new IllegalArgumentException("List already contains entry with ID \"" + info.getID() + "\".");
		
		if(containsName(info.getName()))
			throw new IllegalArgumentException("List already contains entry with name \"" + info.getName() + "\".");
		
		addInternal(info);
	}
	
	/**
	 * Converts the specified configuration to an info object and adds it to the list.
	 * 
	 * @param full Full configuration object to add.
	 */
	public void add(MobileConfigurationImpl full) {
		if(full == null)
			throw new IllegalArgumentException("Null configuration object.");
		
		add(new MobileConfigurationInfoImpl(full));
	}

	public void replace(String id, MobileConfigurationInfoImpl info) {
		if(id == null)
			throw new IllegalArgumentException("Null configuration ID.");
		
		if(info == null)
			throw new IllegalArgumentException("Null configuration object.");
		
		if(!info.getID().equals(id))
			throw new IllegalArgumentException("Configuration ID (" + id + ") does not match configuration object ID (" + info.getID() + ").");
		
		final MobileConfigurationInfoImpl old = getByID(id);
		
		if(old == null)
			throw new IllegalArgumentException("Configuration with ID \"" + id + "\" not found.");
		
		// A replacement may change the name and other data but never the device type.
		if(info.getDeviceType() != old.getDeviceType())
			throw new IllegalArgumentException("Attempting to change device type from " + old.getDeviceType() + " to " + info.getDeviceType() + ".");

		// Only a clash with a different entry fails; renaming "Phone" to "PHONE" on the same ID
		// passes because idOfName returns this ID.
		if(containsName(info.getName()) && !idOfName(info.getName()).equals(id))
			throw new IllegalArgumentException("List already contains entry with name \"" + info.getName() + "\".");

		// The old name is removed before the new one is put, so a rename leaves no stale name;
		// when both names are equal ignoring case, the put restores the key.
		_nameMap.removeName(old.getName());
		_list.replace(id,info);
		_nameMap.put(info.getName(),id);
	}
	
	public void replace(String id, MobileConfigurationImpl full) {
		if(full == null)
			throw new IllegalArgumentException("Null configuration object.");
		
		replace(id,new MobileConfigurationInfoImpl(full));
	}
	
	public boolean removeByID(String id) {
		if(_list.containsKey(id)) {
			// The removed object supplies the name to drop, keeping the name map in step with the
			// list.
			final MobileConfigurationInfoImpl old = (MobileConfigurationInfoImpl)_list.remove(id);
			_nameMap.removeName(old.getName());
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Returns a copy of this list manager object.
	 * 
	 * @return The copy.
	 */
	MobileConfigurationListImpl getCopy() {
		return new MobileConfigurationListImpl(this);
	}
	
	void loadFromXML(SAXSupport parser, String name, AttributesXt attr)
		throws SAXException
	{
		// Parsing continues in ListHandler, which adds entries through add as they are read, so a
		// duplicate ID or name in the XML throws IllegalArgumentException.
		parser.pushContentHandler(new ListHandler());
	}
	
	BlockList getBlockRepresentation(BlockGenerationContext context) {
		final BlockList list = context.getBlockFactory().newBlockList();
		
		for(int i = 0; i < size(); ++i)
			list.add(get(i).getBlockRepresentation(context));
		
		return list;
	}
	
	private class ListHandler extends AbstractHandler {
		protected void doEndElement(String uri, String name, String qName)
			throws Exception
		{
		}
		
		protected void doStartElement(String uri, String name, String qName, AttributesXt attr)
			throws Exception
		{
			// Only "cnf" elements at depth 1 become entries; each one parses its own content from
			// the same parser before it is added.
			if(depth == 1 && name.equals("cnf")) {
				final MobileConfigurationInfoImpl infoImpl = new MobileConfigurationInfoImpl();
				infoImpl.loadFromXML(parser,name,attr);
				add(infoImpl);
			}
		}
	}

	private static class NameMap {
		private final Map<String,String> _nameMap = new HashMap<String,String>();
		
		public String getID(String name) {
			// Keys are lower-cased on every access, which makes names case-insensitive; a null
			// name throws NullPointerException here.
			return _nameMap.get(name.toLowerCase());
		}

		public void put(String name, String id) {
			_nameMap.put(name.toLowerCase(),id);
		}
		
		public boolean containsName(String name) {
			return _nameMap.containsKey(name.toLowerCase());
		}
		
		public void removeName(String name) {
			_nameMap.remove(name.toLowerCase());
		}
	}
}
