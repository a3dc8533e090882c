/*
 * Models one item of a link: a set of key objects, at most one per object type, plus a group of
 * property sets. Its XML builders emit an li element holding the keys as oi elements and, for
 * saves, the property sets. The save, delete and overwrite methods wrap that element in a lis
 * element carrying the owning link's ID before calling the object server, and server API errors
 * become WebObjectsException. Incoming XML flows through the inner LinkItemHandler, which adds
 * keys through addKey and creates property sets tied back to this item. The key map holds the
 * keys, while getKeys caches a list view of them that hashCode and refresh read.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/*package*/ class WebLinkItemImpl
	implements WebLinkItem
{
	/**
	 * The owning link: its ID tags every request, and its type count fixes how many keys a new
	 * item needs.
	 */
	WebLinkImpl _wl;
	/**
	 * Keys are indexed by object type, so an item holds at most one key per type; a second key of
	 * the same type replaces the first.
	 */
	HashMap<Integer, WebObjectInfo> _keyMap;
	/**
	 * Cached list view of the key map, built on the first getKeys call and not rebuilt after later
	 * addKey calls.
	 */
	SimpleListImpl _keys;
	WebObjectsFactory _factory;
	WebPropertyGroupImpl _propGroup;
	
	/**
	 * When keys are given, their count must equal the link's type count, so a link with two types
	 * needs exactly two keys. With copyProperties the item starts from a clone of the link's
	 * property sets, and linkProps attaches each cloned set to this item; otherwise it starts from
	 * an empty group that loading fills.
	 */
	WebLinkItemImpl(WebLinkImpl wl, WebObjectInfo[] keys, WebObjectsFactory factory, boolean copyProperties)
	{
		this._wl = wl;
		this._keyMap = new HashMap<Integer, WebObjectInfo>();
		if(keys != null)
		{
			if(keys.length != wl.getTypes().size())
			{
				throw new IllegalArgumentException("There should be " + wl.getTypes().size() + " keys passed in to create the object");				
			}
			for(int i=0; i< keys.length; i++)
			{
				_keyMap.put(keys[i].getType(), keys[i]);				
			}
		}
		this._factory = factory;
		if(copyProperties)
		{			
			this._propGroup = (WebPropertyGroupImpl)((WebPropertyGroupImpl)_wl.getLinkPropertySets()).clone();
			linkProps();
		}
		else
		{
			this._propGroup = new WebPropertyGroupImpl(_factory, WebLinkPropertyObjectFactory.getInstance(), null, null);
		}
	}
	
	/**
	 * Casts every set to WebLinkPropertySetImpl, so the group must hold only link property sets.
	 */
	void linkProps()
	{
		if(_propGroup != null)
		{
			for(int i=0; i<_propGroup.size(); i++)
			{				
				((WebLinkPropertySetImpl)_propGroup.get(i)).setLinkItem(this);
			}
		}
	}
	
	/**
	 * Copies the link's property sets by default.
	 */
	WebLinkItemImpl(WebLinkImpl wl, WebObjectInfo[] keys, WebObjectsFactory factory)
	{
		this(wl, keys, factory, true);
	}
	
	/**
	 * Creates a link item without keys.
	 */
	WebLinkItemImpl(WebLinkImpl wl, WebObjectsFactory factory)
	{
		this(wl, null, factory);
	}
	

	/**
	 * Get the keys that define this link item
	 */
	public SimpleList getKeys() {
		// The list is built once, in the map's iteration order; hashCode and refresh read _keys
		// directly, so they depend on this having run.
		if(_keys == null)
		{
			_keys = new SimpleListImpl();
			for(Enumeration enumer = Collections.enumeration(_keyMap.values()); enumer.hasMoreElements();)
			{
				WebObjectInfo nextLsitem = (WebObjectInfo)enumer.nextElement();
				_keys.add(nextLsitem);				
			}
		}
		return _keys;
	}

	/**
	 * Returns null when no key of that type is present.
	 */
	public WebObjectInfo getKeyByType(int type) throws IllegalArgumentException
	{
		return _keyMap.get(type);
	}
	
	
	
	
	/**
	 * Gets the property sets of this link item
	 */
	public WebPropertyGroup getPropertySets()
	{		
		return this._propGroup;
	}
	
	/**
	 * Replaces the property group with a fresh clone of the link's property sets; if the link
	 * cannot supply them, the exception is ignored and the current group stays.
	 */
	public void clear()
	{
		try
		{
			this._propGroup = (WebPropertyGroupImpl)((WebPropertyGroupImpl)_wl.getPropertySets()).clone();
		}
		catch(WebObjectsException ex)
		{}
	}

	protected void save(WebLinkPropertySetImpl set) throws WebObjectsException
	{
		save(set, _factory.getIServerSession());
	}
	/**
	 * Sends only the given set, in an li element listing this item's keys, inside a lis element
	 * carrying the link's ID.
	 */
	protected void save(WebLinkPropertySetImpl set, WebIServerSession sess) throws WebObjectsException
	{
		StringBuffer b = new StringBuffer();
		b.append("<").append("lis");
		b.append(" did='").append(_wl.getID()).append("'>");
		b.append(this.getSaveXML(set));
		b.append("</").append("lis").append(">");
		try
		{
			WebUtils.getObjectServer().SetLinkItems(sess.getSessionID(), b.toString());			
		}
		catch(MSTRWebAPIException ex)
		{
			throw new WebObjectsException(ex);
		}
	}
	protected void save(WebLinkPropertyImpl pr) throws WebObjectsException
	{
		save(pr, _factory.getIServerSession());
	}
	/**
	 * Works like the set variant but sends a single property, nested in a prs element named after
	 * its parent set.
	 */
	protected void save(WebLinkPropertyImpl pr, WebIServerSession sess) throws WebObjectsException
	{
		StringBuffer b = new StringBuffer();
		b.append("<").append("lis");
		b.append(" did='").append(_wl.getID()).append("'>");
		b.append(this.getSaveXML(pr));
		b.append("</").append("lis").append(">");
		try
		{
			WebUtils.getObjectServer().SetLinkItems(sess.getSessionID(), b.toString());			
		}
		catch(MSTRWebAPIException ex)
		{
			throw new WebObjectsException(ex);
		}
	}

	/**
	 * Asks the server for this item by its keys, within the link's block range, and loads the
	 * reply into this item. The loop condition calls getKeys before _keys is read, so the cached
	 * list exists when item is called.
	 */
	public void refresh() throws WebObjectsException
	{
		StringBuffer b = new StringBuffer();
		b.append("<").append("lis");
		b.append(" did='").append(_wl.getID()).append("'>");
		b.append("<").append("uc").append(">");
		for(int i=0; i<this.getKeys().size(); i++)
		{
			b.append("<oi did='").append(((WebObjectInfo)_keys.item(i)).getID()).append("'");
			b.append(" tp='").append(((WebObjectInfo)_keys.item(i)).getType()).append("'/>");
		}
		b.append("</").append("uc").append(">");
		b.append("</").append("lis").append(">");
		String xml = null;
		try
		{
			xml = WebUtils.getObjectServer().GetLinkItems(_factory.getIServerSession().getSessionID(), b.toString(), _wl.getBlockBegin(), _wl.getBlockCount(), 0);
		}
		catch(MSTRWebAPIException ex)
		{
			throw new WebObjectsException(ex);
		}
		
		try
		{
			this.load(xml);
		}
		catch(SAXException ex)
		{
			throw new WebObjectsException(ex);
		}
	}
	/**
	 * Sends every key and every property set of this item in one SetLinkItems call.
	 */
	public void save() throws WebObjectsException
	{
		StringBuffer b = new StringBuffer();
		b.append("<").append("lis").append(" did='").append(_wl.getID()).append("'>");
		b.append(this.getSaveXML());
		b.append("</").append("lis").append(">");
		try
		{
			WebUtils.getObjectServer().SetLinkItems(_factory.getIServerSession().getSessionID(), b.toString());			
		}
		catch(MSTRWebAPIException ex)
		{
			throw new WebObjectsException(ex);
		}
	}
	public void delete() throws WebObjectsException
	{
		StringBuffer b = new StringBuffer();
		b.append("<").append("lis").append(" did='").append(_wl.getID()).append("'>");
		b.append(this.getDeleteXML());
		b.append("</").append("lis").append(">");
		try
		{
			WebUtils.getObjectServer().DeleteLinkItems(_factory.getIServerSession().getSessionID(), b.toString());		
		}
		catch(MSTRWebAPIException ex)
		{
			throw new WebObjectsException(ex);
		}
	}
	/**
	 * Resets every property of this item to its default, then sends this item's XML followed by
	 * the given item's XML in one request. The given item must be a WebLinkItemImpl or the cast
	 * fails.
	 */
	public void overwriteWith(WebLinkItem item) throws WebObjectsException
	{
		if (item == null) throw new IllegalArgumentException("Cannot overwrite LinkItem with null");
		
		_propGroup.setUseDefaultAll();
		XMLBuilder b = new XMLBuilder(16);
		b.addChild("lis");
		b.addAttribute("did", _wl.getID());
		b.addRawXML(this.getSaveXML());
		b.addRawXML(((WebLinkItemImpl)item).getSaveXML());
		b.closeAll();
		try
		{
			WebUtils.getObjectServer().SetLinkItems(_factory.getIServerSession().getSessionID(), b.toString());			
		}
		catch(MSTRWebAPIException ex)
		{
			throw new WebObjectsException(ex);
		}
	}

	/**
	 * Resolves the key through the factory's object source and files it under the given type,
	 * replacing any earlier key of that type.
	 */
	protected void addKey(String key, int type, int subType) throws WebObjectsException
	{		
		WebObjectInfo oi = _factory.getObjectSource().getObject(key, type, subType, false);
		_keyMap.put(type, oi);
			
	}
	protected void addKey(WebObjectInfoImpl ol)
	{
		_keyMap.put(ol.getType(), ol);
	}
	
	protected String getDeleteXML()
	{
		WebXMLBuilder b = new WebXMLBuilder();
		b.addChild("li");
		buildObjectList(b);
		
		b.closeElement();
		return b.getBuffer().toString();
	}
	
	/**
	 * Emits one oi element per key, in hash map order.
	 */
	protected void buildObjectList(WebXMLBuilder b)
	{
		for(Iterator iter = _keyMap.values().iterator(); iter.hasNext();)
		{
			WebObjectInfoImpl oi = (WebObjectInfoImpl)iter.next();			
			oi.addOi(b, false);
		}		
	}
	
	/**
	 * Full save form: the keys, then every property set.
	 */
	protected String getSaveXML()
	{
		WebXMLBuilder b = new WebXMLBuilder();
		b.addChild("li");
		buildObjectList(b);
		this._propGroup.buildXMLBody(b);
		
		b.closeElement();
		return b.getBuffer().toString();
	}
	protected String getSaveXML(WebPropertySetImpl ps)
	{
		WebXMLBuilder b = new WebXMLBuilder();
		b.addChild("li");
		buildObjectList(b);
		ps.buildXMLBody(b);
		b.closeElement();
		return b.getBuffer().toString();
	}
	protected String getSaveXML(WebLinkPropertyImpl lp)
	{
		WebXMLBuilder b = new WebXMLBuilder();
		b.addChild("li");
		buildObjectList(b);
		b.addChild("prs");
		b.addAttribute("n", lp.getParent().getName());
		lp.buildXML(b);
		b.closeElement();
		b.closeElement();
		return b.getBuffer().toString();
	}
			
	private boolean isNew;
	/**
	 * Reads the isNew flag, false when the attribute is absent, and hands the rest of this li
	 * element to a LinkItemHandler that shares the running parser and the map of already-parsed
	 * objects.
	 */
	protected void handleEmbedded(SAXSupport supp, Map rfdMap, AttributesXt attrs) throws SAXSupportException
	{
		
		isNew = attrs.getBoolValue("isNew", false);
		new LinkItemHandler(supp, rfdMap);
	}
	
	/**
	 * Parses a standalone reply with a handler that has no rfd map, so every key is looked up by
	 * its did attribute.
	 */
	protected void load(String xml) throws SAXException
	{	
    	WebUtils.parseXML(xml, new LinkItemHandler());
	}
	
	protected void buildXML(WebXMLBuilder builder)
	{
		builder.addChild("li");
		buildObjectList(builder);
		
		_propGroup.buildXMLBody(builder);
		
		builder.closeElement();
	}
	
	/**
	 * Unlike buildXML, writes the isNew flag and passes each key's idAttr to addOi.
	 */
	void buildEmbeddedXML(WebXMLBuilder builder)
	{
		builder.addChild("li");
		builder.addBoolAttribute("isNew", isNew);
		for(Iterator iter = _keyMap.values().iterator(); iter.hasNext();)
		{
			WebObjectInfoImpl oi = (WebObjectInfoImpl)iter.next();	
			oi.addOi(builder, oi.idAttr, false, false);
		}		
		
		_propGroup.buildXMLBody(builder);
		builder.closeElement();
	}
	
	private class LinkItemHandler extends AbstractHandler
	{
		Map rfdMap;
		protected LinkItemHandler(SAXSupport supp, Map rfdMap)
		{
			super(supp);
			this.rfdMap = rfdMap;			
		}
		protected LinkItemHandler()
		{
			this.rfdMap = null;
		}
		@Override
		protected void doStartElement(String namespaceURI, String localName,
				String localNameString,
				AttributesXt atts) throws Exception 
		{
			// At depth one, an oi with an rfd attribute reuses the object stored under that
			// reference when a map is available. Otherwise the key is looked up by did and tp,
			// with stp defaulting to -1.
			if(this.depth == 1 && "oi".equals(localName))
			{
				if(atts.getValue("rfd") != null && this.rfdMap != null)
				{
					WebLinkItemImpl.this.addKey((WebObjectInfoImpl)this.rfdMap.get(atts.getValue("rfd")));
				}
				else
				{					
					String did = atts.getValue("did");
					int tp = atts.getIntValue("tp");
					int stp = atts.getIntValue("stp", -1);
					WebLinkItemImpl.this.addKey(did, tp, stp);
				}
			}
			else if(this.depth == 1 && "prs".equals(localName))
			{
				String did = atts.getValue("did");
				String name = atts.getValue("n");
				WebLinkPropertySetImpl set = (WebLinkPropertySetImpl)WebLinkItemImpl.this._propGroup.createPropertySet(did, WebLinkItemImpl.this._propGroup);
				set.setName(name);
				set.handlePrs(this.parser, atts);
				set.setLinkItem(WebLinkItemImpl.this);
			}
		}

		@Override
		protected void doEndElement(String arg0, String arg1, String arg2)
				throws SAXException 
		{			
		}		
	}
	
	@Override
	public int hashCode()
	{
		// Returns zero until getKeys has filled the cached list, then the list's hash.
		if(_keys == null)
		{
			return 0;
		}
		else
		{
			return _keys.hashCode();
		}
	}
	
	/**
	 * True only when the other item has the same number of keys and, for each of its keys, this
	 * item holds a key of the same type with an equal ID. For example, keys {type 4: A, type 12:
	 * B} match {type 12: B, type 4: A} but not {type 4: A, type 12: C}. Two items with no keys
	 * compare unequal, because the loop never runs.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;		
		if(obj instanceof WebLinkItemImpl)
		{
			WebLinkItemImpl li = (WebLinkItemImpl)obj;
			SimpleList keys2 = li.getKeys();
			if(keys2.size() == this._keyMap.size())
			{
				for(int i=0; i<keys2.size(); i++)
				{
					WebObjectInfo oi = (WebObjectInfo)keys2.item(i);
					Integer tp = oi.getType();
					if(this._keyMap.containsKey(tp) && oi.getID().equals(this._keyMap.get(tp).getID()))
					{
						equals = true;
					}
					else
					{
						equals = false;
						break;
					}				
				}
			}
		}
		return equals;
	}
	
	/*package*/ void setIsNew()
	{
		this.isNew = true;
	}
	boolean isNew()
	{
		return this.isNew;
	}

	/**
	 * An item is updated when one of its property sets was changed since it was read.
	 */
	boolean isUpdated()
	{
		// A null group counts as not updated.
		for(int i=0; _propGroup != null && i<_propGroup.size(); i++)
		{
			if(_propGroup.get(i).isDirty())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a new item from the same keys; its property sets are cloned from the link again
	 * rather than copied from this item, and isNew is not carried over.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException 
	{
		WebObjectInfo[] keys = (WebObjectInfo[])_keyMap.values().toArray(new WebObjectInfo[_keyMap.size()]);
		return new WebLinkItemImpl(this._wl, keys, this._factory);
	}
}
