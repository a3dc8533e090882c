package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Web Property.
class WebPropertyImpl implements WebProperty {

	// cached info.
	private int dataType;
	private String defaultValue;
	private int index;
	private String propertyName;
	private int propertyId;
	private String propertySetName;
	private boolean useDefault;
	private String propertyValue;

	private boolean isDirty;
	private boolean isCached;
	private boolean isInvalid;

	private Node cachedNode;

	// factory
	WebObjectsFactory factory;

	private boolean inMetaData;
	private boolean readOnly;

	private static final String USEDEF_TRUE = "1";
	// parent property set
	WebPropertySet parentPS;

	protected WebPropertyImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	// constructor
	WebPropertyImpl(WebObjectsFactory f,Node pr,WebPropertySet parentps) {
		reset();
		factory = f;
		// Only a "pr" node is loaded; any other node or null leaves the reset defaults and no
		// parent set.
		if(pr!=null && pr.getNodeName().equals("pr")) {
			parentPS = parentps;
			cachedNode = pr;
			try {
				loadProperty(cachedNode);
			}
			catch (WebObjectsException e) {
				// A failed load discards any partly read fields and the parent, leaving the
				// defaults from reset.
				reset();
				return;
			}
			isDirty =false;
			isCached=true;
			isInvalid = false;
		}

	}

	WebPropertyImpl(WebObjectsFactory f,int pid, String name, String value, boolean inMetaData) {
		reset();
		factory = f;

		propertyId = pid;
		propertyName = name;
		propertyValue = value;
		this.inMetaData = inMetaData;

	}

	/**
	 * method to invalidate this object.
	 */
	void invalidate(){
		isInvalid = true;
	}

	// populate this property.
	private void loadProperty(Node pr) throws WebObjectsException {
	
		Element pre = (Element) pr;
	
		try{
			// A missing or non-numeric "dt" gives -1, which rebuildCache then leaves out of the
			// XML.
			dataType = Integer.parseInt(
                               pre.getAttribute("dt"));    //$NON-NLS-1$
		}catch(NumberFormatException nfe){
			dataType = -1;
		}
		
		
		defaultValue = pre.getAttribute("pdv"); //$NON-NLS-1$
	
		propertyName =pre.getAttribute("n");    //$NON-NLS-1$
	
		try{
			propertyId = Integer.parseInt(
                               pre.getAttribute("pri"));    //$NON-NLS-1$
		}catch(NumberFormatException nfe){
			propertyId = -1;
		}
	
		propertySetName = pre.getAttribute("pps"); //$NON-NLS-1$

		// Only the exact value "1" means use default; a missing attribute reads as false.
		useDefault = pre.getAttribute("pru").equals(USEDEF_TRUE); //$NON-NLS-1$
	
		propertyValue = pre.getAttribute("v");  //$NON-NLS-1$

	}

	// reset the object
	private void reset() {
		dataType=-1;
		defaultValue="";
		index=-1;
		propertyName="";
		propertyId=-1;
		useDefault = false;
		propertyValue="";

		isDirty = false;
		isCached=false;
		cachedNode=null;
		parentPS = null;
		isInvalid = false;
		inMetaData = true;
		readOnly = false;
	}

	/**
	 * gets the property id.
	 */
	public int getID() {
		return this.propertyId;
	}

	/**
	 * gets the property name.
	 */
	public String getName() {
		return this.propertyName;
	}

	/**
	 * sets the property name.
	 */
	void setName(String name) {
		this.propertyName = name;
	}

	/**
	 * returns the datatype id for this property
	 */
	public int getType() {
		return this.dataType;
	}

	/**
	 * gets the property's UseDefault flag.
	 */
	public boolean getUseDefault() {
		return this.useDefault;
	}


	/** Sets a value that indicates if this property should use its default
	 * value.
	 * 
	 * @param bUseDefault boolean A value indicating if the property should use 
	 * 						its default value.
	 */
	public void setUseDefault(boolean bUseDefault) {
		
		int iResId;
		String msg;
		
		// Read-only properties reject changes with a localized message rather than ignoring them.
		if (this.readOnly) {
			iResId = -2147205076;

			msg = ErrorMsgLib.getAndFormatString( 
                          this.factory.getIServerSession().getLocale(), iResId );
			throw new UnsupportedOperationException(msg);
		}

		if(this.useDefault==bUseDefault)
			return;
		this.useDefault = bUseDefault;
		// Turning on use-default copies the default into the value; turning it off keeps the
		// current value.
		if(this.useDefault)
			this.propertyValue = this.defaultValue;
		this.setDirty(true);
	}

	/**
	 * gets the property's default value.
	 */
	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * gets the property value.
	 */

	public String getValue() {
		return this.propertyValue;
	}

	/**
	 * sets the property value.
	 */
	public void setValue(String value) {
		
		int iResId;
		String msg;
		
		if (this.readOnly) {
			iResId = -2147205076;

			msg = ErrorMsgLib.getAndFormatString( 
                          this.factory.getIServerSession().getLocale(), iResId );
			throw new UnsupportedOperationException(msg);
		}

		this.propertyValue = value;
		// An explicit value always turns off use-default, even if it equals the default.
		this.useDefault = false;

		this.setDirty(true);
	}

	/**
	 * returns the dirty flag.
	 */
	public boolean isDirty() {
		return this.isDirty;
	}

	/**
	 * save this object.
	 */
	public void save() throws WebObjectsException {
		// Checks run in order: invalidated first, then not in metadata, then a clean property
		// returns without work.
		if(this.isInvalid){
			int iResId = -2147205066;
			String[] args = new String[1];
			args[0] = "WebProperty";
			String msg = ErrorMsgLib.getAndFormatString( 
			factory.getIServerSession().getLocale(), iResId, args );
			throw new WebObjectsException( msg, iResId );
		}
		if(!this.inMetaData){
			int iResId = -2147205063;
			String msg = ErrorMsgLib.getAndFormatString( 
			factory.getIServerSession().getLocale(), iResId);
			throw new WebObjectsException( msg, iResId );
		}
		if(!this.isDirty) 
			return;
		// The node must reflect current fields before the parent set saves it; this assumes a
		// cached node exists.
		this.rebuildCache();
		((WebPropertySetImpl)this.parentPS).save(this);
		this.setDirty(false);
	}



	/**
	 * sets the dirty flag.
	 */
	void setDirty(boolean dirty) {
		this.isDirty = dirty;
		// Only becoming dirty reaches the parent and drops the cache; clearing the flag leaves the
		// parent as it is.
		if(this.isDirty) {
			if(parentPS!=null) {
				((WebPropertySetImpl)this.parentPS).setDirty(dirty);
			}
			this.isCached = false;
		}
	}

	/**
	 * appends this property's XML node to the property set node,
	 * rebuilding the node when it is not cached.
	 * @param document the document owner
	 * @param propertysetNode the property set node
	 */
	void fillPRS(Document document,Element propertysetNode)
	{
	
		if(this.isCached && this.cachedNode!=null) {
			// A cached node may belong to another document, so it is imported as a deep copy
			// rather than appended directly.
			propertysetNode.appendChild(document.importNode(this.cachedNode,true));
		}
		else {
			// A new empty element replaces the cache before rebuilding, so stale attributes do not
			// survive.
			this.cachedNode = document.createElement("pr");
			this.rebuildCache();
			propertysetNode.appendChild(this.cachedNode);
		}
	
	}

	/**
	 * rebuild the property's XML Node
	 *
	 */
	private void rebuildCache()
	{
		Element prelement = (Element)cachedNode;
		prelement.setAttribute("n",this.propertyName);
		prelement.setAttribute("v",this.propertyValue);
		prelement.setAttribute("pdv",this.defaultValue);
		prelement.setAttribute("pru",this.useDefault?"1":"0");
		prelement.setAttribute("pps",this.propertySetName);
		// -1 marks an unknown type or ID, so those attributes are omitted instead of written as
		// "-1".
		if(this.dataType!=-1)
			prelement.setAttribute("dt",String.valueOf(this.dataType));
		if(this.propertyId!=-1)
			prelement.setAttribute("pri",String.valueOf(this.propertyId));

		this.isCached = true;

	}

	/** Creates and returns a copy of this WebProperty.
	 * the clone is a true clone and will not reflect any changes made to
	 * the original WebProperty object.  This "snap-shot" of the WebProperty
	 * will not change.
	 * 
	 * @return Object A copy of this WebProperty object
	 */
	protected Object clone()
	{
		WebPropertyImpl wpi = new WebPropertyImpl(this.factory);
		this.clone(wpi);
		return wpi;
	}

	/**
	 * copies this property's state into the given property.
	 * @param wp the property to fill
	 * @return the filled property
	 */
	WebProperty clone(WebPropertyImpl wp){
		// A deep copy of the node keeps later rebuilds of either property from changing the other.
		wp.cachedNode = cachedNode == null ? null : (Node)cachedNode.cloneNode(true);
		wp.dataType = dataType;
		wp.defaultValue = defaultValue;
		wp.index = index;
		wp.isCached = isCached;
		wp.isDirty = isDirty;
		wp.isInvalid = isInvalid;
		wp.propertyName = propertyName;
		// The clone still points at the same parent set; callers that need a different owner must
		// set it themselves.
		wp.parentPS = this.parentPS;
		wp.propertyId = propertyId;
		wp.propertySetName = propertySetName;
		wp.useDefault = useDefault;
		wp.propertyValue = propertyValue;
		wp.factory = factory;
		// readOnly is not copied, so a clone starts writable.
		wp.inMetaData = inMetaData;

		return (WebProperty)wp;
	}

	void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	boolean getReadOnly() {
		return this.readOnly;
	}

}
