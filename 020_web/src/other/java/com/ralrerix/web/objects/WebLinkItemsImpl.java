/*
 * Holds the items of one link as an ordered list plus a lazily created set of removed items. Items
 * made by add are flagged new; removing a new item simply drops it, while removing a loaded one
 * queues it, so save resends it with all properties reset to defaults before the current items.
 * load asks the object server for the link's items and parses the reply with LinkItemsHandler,
 * which files li elements into the list or, under rm_lis, into the removed set. An in section
 * fills a map of shared object infos that each li resolves its rfd references against, so it must
 * be parsed before the li elements that use it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/*package*/ class WebLinkItemsImpl
	implements WebLinkItems
{
	/**
	 * Live items in order, new and loaded alike.
	 */
	List<WebLinkItemImpl> _itemList;
	/**
	 * Loaded items removed since the last save; the set is created on first removal and set to
	 * null by save.
	 */
	Set<WebLinkItemImpl> _removed;
	WebObjectsFactory _factory;
	WebLinkImpl _wl;
	
	WebLinkItemsImpl(WebLinkImpl wl, WebObjectsFactory factory)
	{
		this._factory = factory;
		this._wl = wl;
		this._itemList = new ArrayList<WebLinkItemImpl>();
	}
	
	/**
	 * New items are flagged so that a later remove discards them instead of queuing a removal. The
	 * new item is also taken out of the removed set when that set holds a match.
	 */
	@Override
	public WebLinkItem add(WebObjectInfo[] keys) {
		WebLinkItemImpl li = new WebLinkItemImpl(this._wl, keys, this._factory);
		li.setIsNew();
		this._itemList.add(li);
		if(this.hasRemoved())
		{
			this._removed.remove(li);
		}
		return li;
	}

	@Override
	public WebLinkItem get(int index) throws IndexOutOfBoundsException {
		return this._itemList.get(index);
	}
	
	/**
	 * Builds a throwaway item from the keys and relies on WebLinkItemImpl.equals, which matches
	 * keys by type and ID; the key count must equal the link's type count or the constructor
	 * throws.
	 */
	@Override
	public boolean containsItem(WebObjectInfo[] oi)
	{
		WebLinkItemImpl temp = new WebLinkItemImpl(this._wl, oi, this._factory);
		return this._itemList.contains(temp);
		
	}

	/**
	 * Returns the first item whose keys match, or null when none does.
	 */
	@Override
	public WebLinkItem get(WebObjectInfo[] keys) throws WebObjectsException 
	{		
		WebLinkItemImpl newKeyItem = new WebLinkItemImpl(this._wl, keys, this._factory);		
		WebLinkItem retVal = null;
		for(int i=0; i<this._itemList.size(); i++)
		{
			if(this._itemList.get(i).equals(newKeyItem))
			{
				retVal = this._itemList.get(i);
				break;
			}						
		}					
		return retVal;
	}
		

	/**
	 * Only items that came from the server are remembered for removal; new ones just disappear.
	 */
	@Override
	public void remove(int index) throws IndexOutOfBoundsException {
		WebLinkItemImpl it = this._itemList.remove(index);
		if(!it.isNew())
		{
			this.getRemoved().add(it);
		}		
	}

	@Override
	public void remove(WebObjectInfo[] keys) throws WebObjectsException {
		WebLinkItemImpl newKeyItem = new WebLinkItemImpl(this._wl, keys, this._factory);
		
		for(int i=0; i<this._itemList.size(); i++)
		{
			if(this._itemList.get(i).equals(newKeyItem))
			{
				this.remove(i);
				break;
			}						
		}				
	}
	
	private Set<WebLinkItemImpl> getRemoved()
	{
		if(this._removed == null)
		{
			this._removed = new HashSet<WebLinkItemImpl>();
		}
		return this._removed;
	}

	/**
	 * Always removes index 0, so each pass goes through remove(int) and loaded items are queued
	 * for removal; the size is read once because the list shrinks.
	 */
	@Override
	public void clear() {
		int size = this._itemList.size();
		for(int i=0; i<size; i++)
		{
			this.remove(0);
		}
	}

	@Override
	public boolean isEmpty() {
		return this._itemList.isEmpty();
	}

	@Override
	public int size() {		
		return this._itemList.size();
	}
	
	public Enumeration elements()
	{
		return Collections.enumeration(_itemList);
	}
	
	@Override
	public void load() throws WebObjectsException 
	{	
		load(null);
	}
	
	/**
	 * Requests the link's items within its block range; when xobjects is non-null, their IDs and
	 * types are sent as oi elements inside a uc element. Parsed items are appended to the current
	 * list, which is not emptied first.
	 */
	public void load(WebObjectInfo[] xobjects) throws WebObjectsException 
	{
		XMLBuilder bldr = new XMLBuilder();
		bldr.addChild("lis");
		bldr.addAttribute("did", this._wl.getID());
		bldr.addAttribute("additional_info", 1);
		bldr.addAttribute("source_flags", 70);
		
		if(xobjects != null)
		{
			bldr.addChild("uc");				
			for(int i=0; i<xobjects.length; i++)
			{
				bldr.addChild("oi").addAttribute("did", xobjects[i].getID()).
					addAttribute("tp", xobjects[i].getType()).closeElement();
			}
			bldr.closeElements("uc", true);
		}
		bldr.closeElements("lis", true);
		String xml = null;
		try
		{
			
			xml = WebUtils.getObjectServer().GetLinkItems(this._factory.getIServerSession().getSessionID(),
					bldr.getBuffer().toString(), this._wl.getBlockBegin(), this._wl.getBlockCount(),
					0);
		}
		catch (MSTRWebAPIException e)
		{
			throw new WebObjectsException(e);
		}
		populate(xml);
	}	
	
	private void populate(String xml) throws WebObjectsException
	{		
		try
		{
			SAXSupport.getInstance().parse(xml, new LinkItemsHandler());
		}
		catch(SAXException ex)
		{
			throw new WebObjectsException(ex);
		}
		
	}

	protected void handleEmbedded(SAXSupport supp)
	{
		new LinkItemsHandler(supp);
	}
		
	/**
	 * Writes current items under lis and, when any are pending, removed ones under a sibling
	 * rm_lis element, the layout LinkItemsHandler reads.
	 */
	protected void buildXML(WebXMLBuilder bldr)
	{		
		bldr.addChild("lis");
		for(int i=0; i<this._itemList.size(); i++)
		{
			this._itemList.get(i).buildXML(bldr);
		}
		bldr.closeElement();
		if(hasRemoved())
		{
			bldr.addChild("rm_lis");
			for(Iterator iter = this._removed.iterator(); iter.hasNext();)
			{
				((WebLinkItemImpl)iter.next()).buildXML(bldr);
			}
			bldr.closeElement();
		}
	}
	
	void buildEmbeddedXML(WebXMLBuilder bldr)
	{
		bldr.addChild("lis");
		for(int i=0; i<this._itemList.size(); i++)
		{
			this._itemList.get(i).buildEmbeddedXML(bldr);
		}
		bldr.closeElement();
		if(hasRemoved())
		{
			bldr.addChild("rm_lis");
			for(Iterator iter = this._removed.iterator(); iter.hasNext();)
			{
				((WebLinkItemImpl)iter.next()).buildEmbeddedXML(bldr);
			}
			bldr.closeElement();
		}
	}
	
	/**
	 * Removed items go first, each with all properties reset to defaults, then every current item;
	 * the removed set is dropped as soon as its XML is built, before the server call.
	 */
	@Override
	public void save() throws WebObjectsException
	{
		StringBuffer b = new StringBuffer();
		b.append("<lis");
		b.append(" did='").append(_wl.getID()).append("'>");
		if(this.hasRemoved())
		{
			for(Iterator iter = this._removed.iterator(); iter.hasNext();)
			{
				WebLinkItemImpl temp = (WebLinkItemImpl)iter.next();
				((WebPropertyGroupImpl)temp.getPropertySets()).setUseDefaultAll();
				b.append(temp.getSaveXML());
			}
			this._removed = null;
		}
		for(int i=0; i<this._itemList.size(); i++)
		{
			b.append(this._itemList.get(i).getSaveXML());
		}
		b.append("</lis>");
		try
		{
			WebUtils.getObjectServer().SetLinkItems(_factory.getIServerSession().getSessionID(), b.toString());			
		}
		catch(MSTRWebAPIException ex)
		{
			throw new WebObjectsException(ex);
		}
	}
	
	private boolean hasRemoved()
	{
		return this._removed != null && this._removed.size() > 0;
	}
	/**
	 * Sends the delete form of every current item; pending removals are not included.
	 */
	@Override
	public void delete() throws WebObjectsException 
	{
		StringBuffer b = new StringBuffer();
		b.append("<lis>");
		for(int i=0; i<this._itemList.size(); i++)
		{
			b.append(this._itemList.get(i).getDeleteXML());
		}
		
		b.append("</lis>");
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
	 * Object infos from an in section, keyed by their id attribute, so li elements can refer to
	 * them through rfd.
	 */
	private Map rfdMap;
	private Map getRfdMap()
	{
		if(this.rfdMap == null)
		{
			this.rfdMap = new HashMap();
		}
		return this.rfdMap;
	}
	private void clearRfdMap()
	{
		if(this.rfdMap != null)
		{
			this.rfdMap.clear();
		}
	}
	
	private class LinkItemsHandler extends AbstractHandler
	{
		private boolean inRemoved;
		
		LinkItemsHandler()
		{
			super();
		}
		LinkItemsHandler(SAXSupport supp)
		{
			super(supp);
		}
		@Override
		protected void doStartElement(String namespaceURI, String localName,
				String localNameString,
				AttributesXt atts) throws SAXException 
		{		
			// Each depth-one element sets whether the following li elements belong to the removed
			// set, so the children of an rm_lis wrapper go to getRemoved.
			if(this.depth == 1)
			{
				this.inRemoved = "rm_lis".equals(localName);
			}
			else if(this.depth == 2)
			{
				if ("li".equals(localName))
				{
					// Starts with an empty property group that the embedded handler fills. The
					// rfdMap field is passed as is, so it stays null until an in section has been
					// seen, and keys are then looked up by ID.
					WebLinkItemImpl temp = new WebLinkItemImpl(_wl, null, _factory, false);
					temp.handleEmbedded(this.parser, WebLinkItemsImpl.this.rfdMap, atts);
					if(this.inRemoved)
					{
						WebLinkItemsImpl.this.getRemoved().add(temp);
					}
					else
					{
						WebLinkItemsImpl.this._itemList.add(temp);
					}					
				} 
				else if("in".equals(localName))
				{
					WebLinkItemsImpl.this.clearRfdMap();
					new InHandler(parser);
				}
			}
		}

		@Override
		protected void doEndElement(String arg0, String arg1, String arg2)
				throws SAXException 
		{}
	}
	
	class InHandler extends AbstractHandler
	{
		InHandler(SAXSupport supp)
		{
			super(supp);
		}
		@Override
		protected void doStartElement(String namespaceURI, String localName, String localNameString,
				AttributesXt atts) throws SAXException 
		{		
			if(this.depth == 1)
			{				
				if("oi".equals(localName))
				{
					// Each oi is parsed fully and stored under its id attribute for later rfd
					// lookups.
					WebObjectInfoImpl oi = WebObjectInfoImpl.getNewObjectInfo(_factory, atts, 70);
					oi.handleOi(this.parser, atts);
					String key = SAXSupport.getStrAttribute("oi", atts, "id");					
					WebLinkItemsImpl.this.getRfdMap().put(key, oi);
				}
			}
		}

		@Override
		protected void doEndElement(String arg0, String arg1, String arg2)
				throws SAXException 
		{
			
		}		
	}
	
	
	
}
