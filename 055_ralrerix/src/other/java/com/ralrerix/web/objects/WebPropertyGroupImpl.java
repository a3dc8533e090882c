package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebPropertyGroupImpl implements WebPropertyGroup {
	private ArrayList propertySets;
	NodeList propertySetNodeList;
	WebObjectsFactory factory;
	private boolean isInvalid;

	WebObjectInfo parentObjInfo;
	private boolean isDirty;
	private HashMap idObjectMap;
	private HashMap nameObjectMap;

	/**
	 * constructor
	 * @param f the objects factory
	 * @param pses the property set nodes to load
	 * @param parentoi the owning object info
	 */
	WebPropertyGroupImpl(WebObjectsFactory f,NodeList pses, WebObjectInfo parentoi){
		// Clears both lookup maps and the list before the fields are assigned, so the maps never
		// hold entries from an earlier load.
		reset();
		factory = f;
		propertySetNodeList = pses;
		parentObjInfo = parentoi;
		loadPropertySets(propertySetNodeList);
		
	}
	private void loadPropertySets(NodeList pses){
		if(pses==null)
			return;
		for(int i=0;i<pses.getLength();i++){
			Node currNode = pses.item(i);
			// Only children named "prs" become property sets; any other node in the list is
			// skipped.
			if(currNode.getNodeName().equals("prs")){//$NON-NLS-1$ 
				// The "did" attribute becomes the set's ID and this group its owner; the cast
				// requires any override of createWebPropertySetImpl to return a
				// WebPropertySetImpl.
				WebPropertySetImpl psi = (WebPropertySetImpl)createWebPropertySetImpl(((Element)currNode).getAttribute("did"),this); //$NON-NLS-1$
				psi.populatePRS(currNode);
				propertySets.add(psi);
				idObjectMap.put(psi.getID(),psi);
				// Two sets sharing a name or ID leave only the later one reachable through the
				// maps, though both stay in the ordered list.
				nameObjectMap.put(psi.getName(),psi);
			}
		}
	}
	/**
	 * this can be overridden.
	 * we can create different implementations
	 * whatever we want.
	 * @param did the DID of the property set
	 * @param pg the owning property group
	 * @return the new property set
	 */
	protected WebPropertySet createWebPropertySetImpl(String did,WebPropertyGroup pg)
	{
		WebPropertySet wps = (WebPropertySet)new WebPropertySetImpl(factory,did,pg);
		return wps;
	}

	/**
	 * 
	 * reset the object.
	 *
	 */
	private void reset(){
		propertySets = new ArrayList();
		idObjectMap = new HashMap();
		nameObjectMap = new HashMap();
		this.propertySetNodeList = null;
		this.parentObjInfo = null;
		this.isInvalid = false;
		this.isDirty = false;
	}
	/**
	 * invalidate this object and all of its property sets.
	 *
	 */
	void invalidate(){
		this.isInvalid = true;
		for(int i=0;i<this.propertySets.size();i++){
			WebPropertySetImpl wpsi = (WebPropertySetImpl)this.propertySets.get(i);
			wpsi.invalidate();
		}
	}

	/** Returns the WebPropertySet at the specified position in the ordered WebPropertyGroup.
	 * 
	 * @param index int The index of the WebPropertySet object to return 
	 * @return WebPropertySet The WebPropertySet at the specified position in the ordered 
	 * 						  WebPropertyGroup.
	 */
	public WebPropertySet get(int index) throws IndexOutOfBoundsException
	{
		return (WebPropertySet) this.propertySets.get(index);
	}

	/** Tests to see if the WebPropertyGroup is empty.
	 * 
	 * @return true if the WebPropertyGroup has no WebPropertySet objects, otherwise
	 * 			false is returned
	 */
	public boolean isEmpty()
	{
		return this.propertySets.isEmpty();
	}

	/** Returns the number of WebPropertySets in the WebPropertyGroup.
	 * 
	 * @return int the number of WebPropertySets in the WebPropertyGroup.
	 */
	public int size()
	{
		return this.propertySets.size();
	}

	/** Returns an enumeration of all the WebPropertySet objects.
	 * 
	 * @return Enumeration An enumeration of all the WebPropertySet objects.
	 */
	public Enumeration elements()
	{
		return Collections.enumeration(this.propertySets);
	}

	/**
	 * set the dirty flag for this object;
	 * @param isdirty boolean
	 */
	void setDirty(boolean isdirty)
	{
		// Returns early when unchanged, so the parent object info is told only on a real change of
		// state.
		if(this.isDirty == isdirty)
			return;
		if(this.parentObjInfo!=null){
			((WebObjectInfoImpl)this.parentObjInfo).setDirty(isdirty);
		}
		this.isDirty = isdirty;
	}
	/**
	 * return true if the object info is dirty.
	 */
	boolean isDirty()
	{
		return this.isDirty;
	}
	/**
	 * fill the necessary XML nodes for the
	 * object info.
	 * 
	 * @param document The document onwer.
	 * @param parentNode The parent node of the property
	 * set node.		
	 */
	void fillOI(Document document,Element parentNode){
		for(int i=0;i<propertySets.size();i++){
			WebPropertySetImpl psi = (WebPropertySetImpl)propertySets.get(i);
			psi.fillOI(document,parentNode);
		}
	}
	/**
	 * This method returns the property set with
	 * the specified name.
	 *  
	 * @param name     String     The name of the property set.
	 * @return WebPropertySet     The property set.
	 */
	public WebPropertySet getItemByName(String name) throws IllegalArgumentException
	{
		// Lookup is by exact key in the name map; a null or unknown name throws rather than
		// returning null.
		WebPropertySet wps = (WebPropertySet)this.nameObjectMap.get(name);
		if(wps==null){
			String msg = "Property set with named of "+name+" is not found.";//$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalArgumentException(msg);
		}
		return wps;
	}

	/**
	 * This method returns the property set with
	 * the specified DID.
	 *  
	 * @param id     String     The DID of the property set.
	 * @return WebPropertySet     The property set.
	 */
	public WebPropertySet getItemByID(String id) throws IllegalArgumentException
	{
		WebPropertySet wps = (WebPropertySet)this.idObjectMap.get(id);
		if(wps==null){
			String msg = "Property with id of "+id+" is not found.";//$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalArgumentException(msg);
		}
		return wps;
	}


	/** Creates and returns a copy of this WebPropertyGroup.
	 * the clone is a true clone and will not reflect any changes made to
	 * the original WebPropertyGroup object.  This "snap-shot" of the WebPropertyGroup
	 * will not change.
	 * 
	 * @return Object A copy of this WebPropertyGroup object
	 */
	protected Object clone() {
		// The constructor already rebuilds sets from the node list; clone(WebPropertyGroupImpl)
		// then replaces them with clones of the current sets, so unsaved edits carry over.
		WebPropertyGroupImpl wpgi = new WebPropertyGroupImpl(this.factory,this.propertySetNodeList,
		this.parentObjInfo);
		this.clone(wpgi);
		return wpgi;
	}

	void clone(WebPropertyGroupImpl wpgi){
		wpgi.isInvalid = this.isInvalid;
		wpgi.factory = this.factory;
		wpgi.isDirty = this.isDirty;

		// Fresh containers keep the copy from sharing the list or maps with this group.
		wpgi.propertySets = new ArrayList();
		wpgi.idObjectMap = new HashMap();
		wpgi.nameObjectMap = new HashMap();

		for(int i=0;i<this.propertySets.size();i++){
			WebPropertySetImpl wpsi = (WebPropertySetImpl)this.propertySets.get(i);
			WebPropertySet wpscloned =(WebPropertySet)wpsi.clone();
			((WebPropertySetImpl)wpscloned).parentPropGroup = wpgi;
			wpgi.propertySets.add((WebPropertySet)wpscloned);
			wpgi.idObjectMap.put(wpscloned.getID(),wpscloned);
			wpgi.nameObjectMap.put(wpscloned.getName(),wpscloned);
		}
	}

	void add(WebPropertySet wps){
		WebPropertySetImpl wpsi = (WebPropertySetImpl)wps;
		wpsi.parentPropGroup = this;
		
		this.propertySets.add(wps);
		this.idObjectMap.put(wps.getID(),wps);
		this.nameObjectMap.put(wps.getName(),wps);
		// Sets the flag directly, so unlike setDirty the parent object info is not notified.
		this.isDirty =true;
	}

	void remove(WebPropertySet wps){
		// Matches by name only: whatever set is stored under that name is removed, even if it is a
		// different instance from the argument.
		WebPropertySet wps2 = (WebPropertySet)this.nameObjectMap.get(wps.getName());
		if(wps2!=null){
			this.propertySets.remove(wps2);
			this.idObjectMap.remove(wps2.getID());
			this.nameObjectMap.remove(wps2.getName());
			this.isDirty = true;
		}
	}
}
