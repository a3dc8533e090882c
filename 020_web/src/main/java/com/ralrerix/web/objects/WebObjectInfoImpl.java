package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.webapi.EnumDSSXMLAccessRightFlags;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebObjectInfoImpl extends WebDisplayUnitImpl 
									implements WebObjectInfo, 
									EnumWebObjectsFeatures,
									EnumDSSXMLAccessRightFlags
{      
	private ObjectSpaceProvider provider = null;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebObjectInfoImpl";

	/**
	 * The provider is created lazily and picks up data sources set before its creation;
	 * setDataSources forwards later changes.
	 */
	ObjectSpaceProvider getObjectSpaceProvider() 
	{
		if(provider==null)
		{
			provider = new DefaultObjectSpaceProviderImpl(factory);
			if(dataSourcesXML!=null)
				provider.setDataSourcesXML(dataSourcesXML);
		}
		return provider;
	}
	
    WebObjectInfoImpl(WebObjectsFactory factory, String dssID, int type, int subtype){
        super();
        // Resets all fields to their defaults before the arguments are applied, so the arguments
        // win.
        init();
        this.dssID = dssID;
        this.type = type;
        this.subType = subtype;
		setPopulatable(true);
		this.factory = factory;
		propertySetFilter = new SimpleListObj();
    }

    WebObjectInfoImpl(WebObjectsFactory factory, String dssID, int type){
		this( factory, dssID, type, 0 );
    }

    /**
    * Creates a new object with a generated ID; it cannot be populated from the server.
    */
    WebObjectInfoImpl(WebObjectsFactory factory, int type) {
        // A generated ID means the object does not yet exist on the server, so it is marked not
        // populatable after the chained constructor enabled it.
        this( factory, GUID_Generator.getGUID(), type );
        setPopulatable(false);
    }

	protected void doFlatState (FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer)
	{
		((WebObjectSourceImpl)factory.getObjectSource()).doFlatState(serializer, tokenizer, flags, this);
	} 

    private void init(){
		displayUnitDetailed = false;
		displayUnitHighlighted = false;
		displayUnitSelected = false;

        dssID = "";
        type = 0;
		subType = 0;
        name = "";
        abbreviation = "";
        description = "";
        hidden = false;
        setOIDirty(false);
        setPopulated(false);
		setFullyPopulated(false);
		setIsNew(false);		
        ownerDID = "";
		blockBegin = 1;
		blockCount = -1;
		level = -1;
		objectFlags = 268451909;
		propertyFlags = 0;
		state = 0;
		accessGranted = 0;
        creationTime = "";
		modificationTime = "";
		
        propertySets = null;
        ancestorList = null;
		displayName = "";

		setBodyDirty(false);
		
		saxParser = null;
		domHandler = null;
		dispHandler = null;
		xmlBuilder = null;
		
		cont_did = null;
		cont_tp = null;
		
		relative_did = null;
		
		iconPath = null;
		
		otherNameTrans = 0;
    }
    
	void resetState()
	{
		getSAXParser().setObjectXMLInternally(null);
		
		setPopulated(false);
		setFullyPopulated(false);
		
		setBodyDirty(false);
		setOIDirty(false);
		setIsNew(false);
		setWebStateDirty(false);		
	}
    
    /**
     * Returns the DSS ID of this object.
     */
    public String getID(){
        return dssID;
    }

	/**
	 * Unlike setDssId, accepts null or empty IDs and still marks the object populatable.
	 */
	void overrideDSSID( String id )
	{
		dssID = id;
		setPopulatable(true);
	}
	
	void setDssId( String id )
	{
		// Null or empty IDs are ignored so a valid existing ID is never cleared.
		if( id!= null && id.length() > 0 )
		{
			dssID = id;
			setPopulatable(true);
		}
	}
	
    /**
     * Return the intelligence server object type.
     */
    public int getType(){
        return type;
    }

	/**
     * Return the intelligence server object subtype.
     */
    public int getSubType()
	{
        return subType;
    }
	
	void setSubType( int subtype )
	{
		subType = subtype;
	}
	
    /**
     * this will return a nonlocalized String
     */
    public String getName()
	{
        return name;
    }
	
	/**
	 * set the object's primary name.
	 * can only be used on unsaved or embedded objects
	 */
	public void setName( String name )
	{				
		// Saved standalone objects cannot be renamed through this method; only new or embedded
		// ones. setNameImpl and setNameSpecial bypass this check.
		if( !isNew() && !isEmbedded())
			throw new UnsupportedOperationException("Can not set name for standalone objects.");
	
		setNameImpl(name);
	}
	
	private int otherNameTrans;
	/**
	 * Get the number of messages have been translated into current locale.
	 */
	public int getOtherNameTransCount()
	{
		return otherNameTrans;		
	}
	
    void setNameImpl( String name )
	{
		setBodyDirty(true);
		this.name = name;
    }
	
	/**
	 * Sets the name without marking the body dirty, for loading values that already match the
	 * server.
	 */
	void setNameSpecial(String name)
	{
		this.name = name;
	}

    /**
     * this will return a nonlocalized String
     */
    public String getAbbreviation()
	{
        return abbreviation;
    }
	

	/**
     * this will return a nonlocalized String
     */
    public String getDescription()
	{
        return description;
    }

	/**
	 * Assigns this object a (new) description; null is stored as "".
	 */
	public void setDescription(String newDescription)
	{
		// Null is stored as "" so callers never read a null description.
		description = newDescription;
		if( description == null )
		{
			description = "";
		}
		setOIDirty(true);
	}


	private String creationTime;
	
    /**
     * <p>Returns the effective creation time in the Intelligence Server, 
     * with the tz_offset
     * 
     */
    public String getCreationTime()
	{
		// Returns "" when no time is stored or when converting it fails for any reason, including
		// a missing session or converter; errors are never propagated.
		String creationTime = "";
		try
		{
			if ((this.creationTime == null) || (this.creationTime.length() == 0))
				creationTime = "";
			else{
				creationTime = ((WebIServerSessionImpl)this.factory.getIServerSession()).getDateTimeConverter().convert(this.creationTime);
			}
		}
		catch (Exception ignored) {}
		return creationTime;
	}
	
	
	private String modificationTime;
	
    /**
     * 
     * Returns the effective modification time in the Intelligence Server, 
     * with the tz_offset.
     *
     */
    public String getModificationTime()
	{
		// Same rules as getCreationTime: empty stored value or any conversion failure gives "".
		String modificationTime = "";
		try
		{
			if ((this.modificationTime == null) || (this.modificationTime.length() == 0))
				modificationTime = "";
			else{
				modificationTime = ((WebIServerSessionImpl)this.factory.getIServerSession()).getDateTimeConverter().convert(this.modificationTime);
			}
		}
		catch (Exception ignored) {}
		return modificationTime;
	}


    public boolean isHidden(){
        return hidden;
    }
    
    private String[] comments;

	public void setComments( String[] comments )
	{
		this.comments = comments;
		setOIDirty(true);
	}
	
	public String[] getComments() 
	{
		return this.comments;
	}


	/**
	 * Changes whether this object is hidden.
	 */
	public void setHidden( boolean newHidden )
	{
		// The object is marked dirty only when the value actually changes.
		if( hidden != newHidden )
		{
			hidden = newHidden;
			setOIDirty(true);
		}
	}
	

    /** Return the current user's access rights to this object in the
     * Intelligence Server.
     */
    public int getAccessGranted(){
        return accessGranted;
    }

    /** Return the current state of this object in the
     * Intelligence Server.
     */
    public int getState()
	{
        return state;
    }
	
	/**
	 * 
	 * This method is used to indicate if an object 
	 * has an owner.
	 */
	public boolean hasOwner()
	{
		// An owner ID shorter than 32 characters, including an empty one, is treated as no owner.
		return (ownerDID!=null && ownerDID.length() >= 32);
	}
	
    /** 
     * Returns the owner of this object; throws if the object has no owner.
     */
    public WebObjectInfo getOwner() throws WebObjectsException
    {
		WebObjectInfoImpl result = null;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getOwner", "ENTRY");
			
    	try
    	{
        	// With no owner a WebObjectsException is logged and thrown rather than returning null.
        	if( hasOwner() == false )
        	{
				String s = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481529);
				String[] myArgs = {s};
				String s2 = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205072, myArgs);
				WebObjectsException e = new WebObjectsException(s2, -2147205072);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getOwner", "EXCEPTION", e);
				 throw e;
        	}
			
			// The owner is built as a user object carrying only its ID, the cached owner name and
			// this object's flags; it is not populated here.
			result = new WebUserImpl(factory, ownerDID);
            result.setNameSpecial(ownerName);                
			result.setFlags( objectFlags);
		}
		catch (WebObjectsException e1)
     	{
            throw e1;
      	}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getOwner", "RETURN", result);
		}
		
        return result;
    }
	
	private SimpleListObj propertySetFilter;
	
	public SimpleList getPropertySetFilter()
	{
		return propertySetFilter;
	}
	
	public WebPropertyGroup getPropertySets() throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
        	Log.logger.logp(Level.FINE, CLASSNAME, "getPropertySets", "ENTRY");
		}
		
		try
		{
			// Property sets are built once and cached. Nodes already parsed from the object XML
			// are preferred; only when none exist are they fetched from metadata, and that fetch
			// marks the body dirty.
			if(propertySets == null)
			{
				if(getDOMHandler().getPsNodeList() != null && getDOMHandler().getPsNodeList().getLength() > 0 )
				{
					this.propertySets= new WebPropertyGroupImpl(this.factory, getDOMHandler().getPsNodeList(), this);
				}
				else
				{
					loadPropertySetsFromMD();
					setBodyDirty(true);
				}
			}
		}
     	catch (WebObjectsException e1)
     	{
            Log.logger.throwing(CLASSNAME, "getPropertySets", e1);
            throw e1;
      	}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
        		Log.logger.logp(Level.FINE, CLASSNAME, "getPropertySets", "RETURN", propertySets);
			}
		}  	

        return propertySets;
    }
	
	WebPropertyGroupImpl getPropertySetsImpl()
	{
		return (WebPropertyGroupImpl)propertySets;
	}
 
	private void loadPropertySetsFromMD() throws WebObjectsException
	{
		IDSSXMLObjectServer s1 = WebUtils.getObjectServer();
		try {
			String result = s1.GetProperties(factory.getIServerSession().getSessionID(), getPropertiesRequestXML(), 32 );
			WebUtils.parseXML(result, getSAXParser().getPropertyRetrievalHandler());
			// an answer with no prs: the object has no property sets (an empty group, not "not loaded")
			if (propertySets == null) {
				propertySets = new WebPropertyGroupImpl(factory, this);
			}
		}
		catch (MSTRWebAPIException e0)
			{
                throw new WebObjectsException(e0);
			}
		catch(SAXException e2) 
		{
			WebObjectsException e = new WebObjectsException(e2.getMessage(), -2147205070);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "loadPropertySetsFromMD", "EXCEPTION", e);
            throw e;
		} 
	 
	}
	
	/**
	 * Builds the request as <preq><oi did tp><prs n/>...</oi></preq>, one prs element per name in
	 * propertySetFilter; an empty filter yields an oi element with no prs children. Names are
	 * appended without XML escaping.
	 */
	private String getPropertiesRequestXML()
	{
		StringBuffer s = new StringBuffer();
		s.append("<preq>");
		s.append("<oi did='").append(getID()).append("' tp='").append(getType()).append("'>") ;
		String psName;
		for(int i=0; i< propertySetFilter.size(); i++)
		{
			psName = (String)propertySetFilter.item(i);
			s.append("<prs n='").append(psName).append("'/>");			
		}
		s.append("</oi>");
		s.append("</preq>");
		return s.toString();
	}
	
	
    /**
     * Returns object flags that were used to retrieve the particular object.
     */
    public int getFlags(){
        return objectFlags;
    }
 
	/**
     * Set object flags. These are the flags that are used to decide
	 * what extra information to include in the xml for this object.
     */
    public void setFlags(int flags){
        objectFlags = flags;
    }

    /**
     * Returns the parent for this object.
     * Will make a libweb call to the ISerever if the ancestors are not yet known.
     */
    public WebFolder getParent() throws UnsupportedOperationException {
    	
		WebFolder result = null;
		
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getParent", "ENTRY");
            
        try{ 
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.entering(CLASSNAME, "getParent");
        	SimpleList foo = getAncestors();
				// the parent is the last item in the ancestor list
			if(foo != null && foo.size() > 0)
			{
				// Ancestors are ordered root first, so the last entry is the direct parent; an
				// empty or null list gives a null parent.
				result = (WebFolder) foo.item(foo.size() - 1);
			}
        }
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getParent", result);
		}       
        return result;
    }

    /**
     * Returns the display name for this object;
     * The default is the same as the name.
     */
    public String getDisplayName()
	{
        // An empty or null display name falls back to the primary name.
        return  (displayName != null && displayName.length() != 0) ? displayName : name;
    }
	
	/**
	 * Changes the object's display name.
	 */
	public void setDisplayName( String newDisplayName )
	{
		setBodyDirty(true);
		displayName = newDisplayName;
	}

	private boolean nonSchedulable = false;
	/**
	 * <p>Get if the report is schedulable in Finder (restrict using right click menu).
	 */
	public boolean getNonSchedulable()
	{
		return nonSchedulable;
	}
	
	/**
	 * <p>Set if the report is schedulable in Finder (restrict using right click menu).
	 */
	public void setNonSchedulable(boolean unSchedule)
	{
		nonSchedulable = unSchedule;
	}
	

    /**
     * This function checks if any of this object's ancestors is a named
     * public folder of the type specified.
     */
    public boolean isAncestorNamedFolder( int type ) throws WebObjectsException, UnsupportedOperationException 
	{
		boolean result = false;
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "isAncestorNamedFolder", new Object[]{String.valueOf(type)});

			do
			{
	    		SimpleList ancestors = getAncestors();
				if (ancestors == null)
					break;

				String ancestorDssId = NamedFolderManager.getDSSID( factory, type );
				if (ancestorDssId == null || ancestorDssId.length() == 0 )
					break;

				int i;
				// Iterates ancestorList directly; getAncestors() returned non-null just above, and
				// it returns the same list.
				int count = ancestorList.size();

				for (i = 0; i < count; ++i)
	    		{
	        		if( ancestorDssId.equals( ((WebObjectInfo) ancestorList.item( i )).getID() ) )
					{
						result = true;
						break;
					}
	    		}
			} while (false);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "isAncestorNamedFolder", String.valueOf(result));
		}
 
        return result;
    }
	
	 /**
     * This function checks if this object's has a specific feature
	 * 
	 * @param feature The string representing the feature to be tested.
	 * @return true if object has the specified feature.
     */
	public boolean isFeatureAvailable(String feature)
	{
		return isFeatureAvailable(feature, null);
	}
	
	/**
     * This function checks if this object's has a specific feature
	 * 
	 * @param feature The string representing the feature to be tested.
	 * @param params an additional parameter that could be used.
	 * @return true if object has the specified feature.
     */
	public boolean isFeatureAvailable(String feature, Object params)
	{
		// A feature is available only when both the privilege and the access-right checks pass;
		// the rights check is skipped once the privilege check fails, and a WebObjectsException
		// means unavailable.
		boolean available = false;
		try
		{
			available = checkPrivilege(feature);
			if(available)
				available = checkAccessRights(feature);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "isFeatureAvailable", "EXCEPTION", e);
			available = false;
		}
		return available;
	}
	
	
	protected String getXMLForSave()
	{
		// The flag is set only while the save XML is built, so the builder can tell a save from a
		// display request; it is not reset if getXML() throws.
		duringSavingObj = true;
		String xml = getXML();
		duringSavingObj = false;
		return xml;
	}
    
    /**
     * Generate the full xml for this displayUnit
     */
    public String getXML(){
		return getXMLBuilder().getXML();
    }
    
	/**
	 * how much info to include in the XML on this object
	 * @param fullXML passed on to the XML builder
	 * @return the XML for this object
	 */
	public String getXML( boolean fullXML )
	{
		return getXMLBuilder().getXML( fullXML );
	}



    /**
     * will get the object from the IntelligenceServer using the dssID and type called from the constructor
    */
	public void populate() throws WebObjectsException
	{
		populate(false);
	}
	
	boolean duringSavingObj = false;
	
	void populate(boolean skipPropertySet) throws WebObjectsException
	{
		try
		{		
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "populate" );
	
			if( isPopulatable() )
			{
				// Discards the cached XML and clears every dirty and new flag before the fetch, so
				// any unsaved local edits are lost even if FindObject then throws; the object is
				// then left unpopulated.
				resetState();
				IDSSXMLObjectServer s1 = WebUtils.getObjectServer();
					
				try
				{
					// Local copies keep the configured block range untouched; subclasses that page
					// locally override performIncrFetchLocally() to request the whole set (begin
					// 1, count -1) for this call only.
					int blockCount = this.blockCount;
					int blockBegin = this.blockBegin;
					if( performIncrFetchLocally() ){
						// fetch everything at once
						blockBegin = 1;
						blockCount = -1;				
					}
					
					String xmlData = s1.FindObject(factory.getIServerSession().getSessionID(), dssID, type, objectFlags, level, blockBegin, blockCount, propertyFlags, getExtParams());
					getSAXParser().setObjectXMLInternally(xmlData);				
				}
				catch (MSTRWebAPIException e0)
					{
						throw new WebObjectsException(e0);
					}
				
				// Both populated flags are set before the cached property sets and prompt answers
				// are dropped, so those resets see the new XML, and before unCache, which may
				// discard the parser entirely when skipPropertySet is true.
				setPopulated(true);
				setFullyPopulated(true);
				
				resetPropertySets();
				clearPromptInstances();
				
				unCache(skipPropertySet);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "populate");
		}
	}
	
  	protected String getExtParams()
	{
		return "";
	}
	
	protected boolean performIncrFetchLocally()
	{
		return false;
	}					


	public void populate(String xmlData) throws WebObjectsException
	{
		populate(true, xmlData);
	}
	
	void populate(boolean skipPropertySet, String xmlData) throws WebObjectsException
	{
		try
		{
			if (Log.logger.isLoggable(Level.FINE))			
			{
				Object[] p = { xmlData };
				Log.logger.entering(CLASSNAME, "populate", p);
			}
	
			// An empty or null XML string falls back to a server fetch through populate(), which
			// passes skipPropertySet as false whatever the caller gave here.
			if(xmlData == null || xmlData.length() == 0 )
			{
				populate();
				return;
			}
			
			// Unlike populate(boolean), this path does not call resetState(), so dirty and new
			// flags survive loading the supplied XML.
			setPopulated(true);
			setFullyPopulated(true);
			
			getSAXParser().setObjectXMLInternally(xmlData);
				
			resetPropertySets();
			clearPromptInstances();
			unCache(skipPropertySet);
		}
		catch (WebObjectsException e0)
		{
            Log.logger.throwing( CLASSNAME, "populate", e0);
			throw e0;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "populate");
		}
	}
	
	/**
	 * Removes the cached XML for this object's body
	 */	
	void unCache()
	{
		unCache(false);
	}
	
	/**
	 * Removes the cached XML for this object's body
	 */	
	void unCache(boolean whetherTosaveMem)
	{
		// Passing true also drops the parser so its memory can be reclaimed; the next
		// getSAXParser() call builds a fresh one through createSAXParser().
		getSAXParser().unCache();
		
		if(whetherTosaveMem)
			saxParser = null;
	}
	

	/**
	 * Flushes the cached property sets in order to force fetching the info from the intelligence server
	 */
	void resetPropertySets()
	{
		// Each cached set is invalidated before the group is dropped so references held elsewhere
		// stop serving stale values; clearing the DOM node list forces the next getPropertySets()
		// to go to metadata.
		if( propertySets != null )
			for( int i = 0 ; i < propertySets.size() ; i++ )
			{
				((WebPropertySetImpl)propertySets.get( i )).invalidate();
			}
		propertySets = null;
		getDOMHandler().setPsNodeList(null);
	}

    private boolean populated;
    public boolean isPopulated(){
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, CLASSNAME, "isPopulated", "Property value", String.valueOf(populated));
        return populated;
    }
	
	/**
	 * Will get the ancestors from the Intelligence Server if they are not known yet;
	 * returns null for objects that cannot be populated.
	 */
	public SimpleList getAncestors() throws UnsupportedOperationException
	{
		
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "getAncestors");
		try 
		{
			// Ancestors are fetched at most once; the SAX ancestors handler is expected to fill
			// ancestorList, which stays null for non-populatable objects. Every failure is
			// rethrown as UnsupportedOperationException.
			if( ancestorList == null )
			{
				if (isPopulatable())
				{
					if(dssID!=null && dssID.length()!=0)
					{			
						IDSSXMLObjectServer s1 = WebUtils.getObjectServer();
						try {
							String xmlData = s1.FindObject(this.factory.getIServerSession().getSessionID(), dssID, type, 268451840, 0, 1, 0);
							// The reference map is cleared before parsing so entries from an
							// earlier parse are not mixed into this ancestor chain.
							getSAXParser().clearRfdMap();
							// Now use SAXHandler to do the ancestors
							WebUtils.parseXML(xmlData, getSAXParser().newAnsestorsHandler(),  getSAXParser().myRfdMap());
						}
						catch (MSTRWebAPIException e2) 
						{
							throw new UnsupportedOperationException("Could not retrieve ancestor information from Intelligence Server: " + e2.getMessage());
						}
						catch (WebObjectsException e3)
						{
							UnsupportedOperationException e = new UnsupportedOperationException("Could not retrieve ancestor information from Intelligence Server: " + e3.getMessage());
							Log.logger.logp(Level.SEVERE, CLASSNAME, "getAncestors", "EXCEPTION", e);
							throw e;
						}
						catch (SAXException e4) 
						{
							UnsupportedOperationException e = new UnsupportedOperationException("Could not process ancestor XML.");
							Log.logger.logp(Level.SEVERE, CLASSNAME, "getAncestors", "EXCEPTION", e);
							throw e;
						}
    
					}
					else
					{
						UnsupportedOperationException e = new UnsupportedOperationException("Cannot get the ancestors of a folder not originating from metadata.");
						Log.logger.logp(Level.SEVERE, CLASSNAME, "getAncestors", "EXCEPTION", e);
						throw e;
					}
			        
				}
				else 
				{	
					return null;
				}
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getAncestors", ancestorList);
		}
        return ancestorList;
	}
	

    WebObjectSecurityImpl securityObject;
    public WebObjectSecurity getSecurity()
	{
		try 
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "getSecurity");

			checkVersion();	
			if( securityObject == null )
			{
				securityObject = new WebObjectSecurityImpl( factory, this );
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getSecurity", securityObject);
		}
        return securityObject;
    }

    /**
     * Implements WebDisplayUnit.getDisplayUnitType()
     */
    public int getDisplayUnitType()
	{
        return getType();
    }
	
	/**
	 * Marks this display unit as detailed or not; when detailed, populates the
	 * object with descendants if it is not fully populated yet.
	 */
	public void addDetails( boolean includeDescendants ) throws WebObjectsException
	{
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Object[] p = { String.valueOf(includeDescendants) };
				Log.logger.entering(CLASSNAME, "addDetails", p);
			}
	
			if( !includeDescendants )
			{
				displayUnitDetailed = false;
			}			
			else{
				displayUnitDetailed = true;
				if( isPopulatable() && !isFullyPopulated() )
				{
					// Adds two extra flag bits before repopulating so the detailed fetch returns
					// more than the default flags; the bits stay set afterwards.
					objectFlags |= 1;
					objectFlags |= 2;
					populate();
				}
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addDetails");
		}
	}
    
    public String getDisplayXML() throws WebObjectsException
	{
		return getDisplayXMLHandler().getDisplayXML();
	}
	
	
	/**
	 * Two objects are equal if they have the same type and the same ID.
	 */
	public boolean equals(WebObjectInfo oi)
	{
		// Equality is by type plus ID; a null ID on either side is never equal, even to an object
		// with the same type.
		if( oi == null )
			return false;		
			
		if( this == oi )
			return true;
		
		int otherType = oi.getType();
		int thisType = getType();
		
		if( otherType == thisType )
		{
			String otherDssId = oi.getID();
			String thisDssId = this.getID();
		
			if( otherDssId == null || thisDssId == null )
				return false;
				
            return thisDssId.equals(otherDssId);
		}
		return false;
	}
    
	WebObjectInfoImpl getDependent( String did ) throws SAXSupportException
	{
		return getSAXParser().getDependent(did);
	}
	
	void addDependent(WebXMLBuilder parent, WebObjectInfoImpl child )
	{
		getXMLBuilder().addDependent( (WebXMLBuilder)parent, child );
	}

	void handleStandalone( String xmlData ) throws SAXException, IOException
	{
		getSAXParser().handleStandalone(xmlData);
	}

	void handleBody( SAXSupport parser, String url, AttributesXt atts) throws SAXException
	{
	}
	
	void handleBodyEnd( SAXSupport parser, String elementName ) throws SAXException
	{
	}
	
	String getRootRfd()
	{
		return getSAXParser().getRootRfd();
	}
	
	void setRootRfd( String rfd )
	{
		getSAXParser().setRootRfd(rfd);
	}

	WebObjectInfoImpl getObjForOi( AttributesXt atts ) throws SAXSupportException
	{
		return getSAXParser().getObjForOi(atts);		
	}
	
	/** @intended  only for use by ObjectSource derivates **/
	static WebObjectInfoImpl getNewObjectInfo( WebObjectsFactory factory, AttributesXt atts, int type )throws SAXSupportException
	{
		return WebOISAXParser.getNewObjectInfo(factory, atts, type);
	}
 
	protected void postProcessOi( WebObjectInfoImpl derivedObj, SAXSupport parser, AttributesXt atts) throws SAXException
	{
		getSAXParser().postProcessOi(derivedObj, parser, atts);
	}
	

	void handleEmbedded( SAXSupport parser ) throws SAXException
	{
		getSAXParser().handleEmbedded(parser);
	}
	
	void handleEmbeddedMi( SAXSupport parser ) throws SAXException
	{
		getSAXParser().handleEmbeddedMi(parser);
	}

	/**
	* generates XML for a DDS Object Specification (<oi></oi>)
	*/
	void buildXML(WebXMLBuilder builder)
	{
		getXMLBuilder().buildXML( (WebXMLBuilder) builder);
	}
	/**
	* generates XML for a DDS Object Specification tags for descendant objects
	*/
	void buildOis( WebXMLBuilder builder )
	{
		getXMLBuilder().buildOis( (WebXMLBuilder) builder );
	}

	void buildXMLBody( WebXMLBuilder builder )
	{
		// do nothing
	}
	
	void handleOi( SAXSupport parser, AttributesXt atts ) throws SAXException
	{
		getSAXParser().handleOi(parser, atts);
	}
	
	protected void handleOiBody( SAXSupport parser, String elementName , Attributes elementAtts) throws SAXException
	{		
	}
	
	protected void handleOiEnd( SAXSupport parser, String uri, String elementName ) 
	{
	}

	void buildObjectNode( WebXMLBuilder builder )
	{
		getXMLBuilder().buildObjectNode(builder);
	}

	void buildObjectNode( WebXMLBuilder builder, int level )
	{
		getXMLBuilder().buildObjectNode( builder, level );
	}
 
 	void addOi( WebXMLBuilder builder, boolean detailed )
	{
		getXMLBuilder().addOi( builder, detailed );
	}
 
     void addOi( WebXMLBuilder builder, String level, boolean allDesc, boolean detailed )
	{
		getXMLBuilder().addOi( builder, level, allDesc, detailed, true );
	}

     void addOi( WebXMLBuilder builder, String level, boolean allDesc, boolean detailed, boolean tag )
	{
		getXMLBuilder().addOi( builder, level, allDesc, detailed, tag );
	}					
	
	void fillOIElement(Element element)
	{
		getDOMHandler().fillOIElement(element);
	}
		
	void loadFromOI( Element e )
	{
		getDOMHandler().loadFromOI(e);
		getSAXParser().resetIsCached();
	}

	private String ownerName;
	
	/** gets all the relevant fields from the 'passed in' obj;
	derived classes override this to copy their extra data as well*/
	void copyOi( WebObjectInfoImpl oi)
	{
		// A null source is ignored. The ID is copied only when non-empty, and the property group
		// is cloned so the two objects do not share sets.
		if (oi==null)
			return;

		setDssId(oi.dssID);
		hidden = oi.hidden;
		abbreviation = oi.abbreviation;
		description = oi.description;
		name = oi.name;
		 
		creationTime = oi.creationTime;
		modificationTime = oi.modificationTime;
				 
		subType = oi.subType;

		accessGranted=oi.accessGranted;
		state = oi.state;
		setWebStateDirty(oi.isSelfWebStateDirty());
			
		ownerDID = oi.ownerDID;
		ownerName = oi.ownerName;
		
		if(oi.propertySets != null)
			propertySets = (WebPropertyGroupImpl)((WebPropertyGroupImpl)oi.propertySets).clone();

		displayName = oi.displayName;
		// Assumes the source already has view media settings; this object gets its own settings
		// wrapper bound to itself.
		viewMediaSettings = new WebViewMediaSettingsImpl(this, oi.viewMediaSettings.getViewMedia());
		setRelativeIdInternally(oi.relative_did);
		iconPath = oi.iconPath;
		otherNameTrans = oi.otherNameTrans;
		// The copy is marked populated though no XML was loaded for it.
		setPopulated(true);
	}
	
	/**
	 * Replacing the group drops the parsed node list so the new group is not overwritten by a
	 * later rebuild from XML.
	 */
	void setPropertyGroup(WebPropertyGroup theGroup)
	{
		propertySets = theGroup;
		
		getDOMHandler().setPsNodeList(null);
		
		setBodyDirty(true);	
		setPopulated(true);
	}
	
	private List workingSetInfos = Collections.EMPTY_LIST;
	
	/**
	 * Only the first info per working set is kept; a later info for the same set, compared by
	 * identity, is ignored rather than replacing it.
	 */
	void setWorkingSetInfo(WebWorkingSetInfo workingSetinfo)
	{		
		initWsInfos();
	
		WebWorkingSet workingSet = workingSetinfo.getWorkingSet();
		WebWorkingSetInfo old = getWorkingSetInfo(workingSet);
		
		if(old==null)
			workingSetInfos.add(workingSetinfo);
	}
	
	WebWorkingSetInfo getWorkingSetInfo(WebWorkingSet ws)
	{
		int size = workingSetInfos.size();
		for(int i=0; i<size; i++)
		{
			WebWorkingSetInfo wsinfo = (WebWorkingSetInfo)workingSetInfos.get(i); 
			if(wsinfo.getWorkingSet()==ws)
				return wsinfo;
		}
		return null;
	}	
	
	/**
	* Returns the working set info if there is exactly one, otherwise null.
	* @return the only WSInfo
	*/
	WebWorkingSetInfo getWorkingSetInfo()
	{		
		// With zero or several working sets there is no single answer, so null is returned.
		if(workingSetInfos.size()==1)
			return (WebWorkingSetInfo)workingSetInfos.get(0);
		
		return null;
	}	
	
	void generateDisplayXMLFragment(WebXMLBuilder builder) throws WebObjectsException
	{				
		getDisplayXMLHandler().generateDisplayXMLFragment(builder);
	}
	
	void generateDisplayXMLBody(WebXMLBuilder builder) throws WebObjectsException
	{				
	}

	void generateDisplayOiFragment(WebXMLBuilder builder) throws WebObjectsException
	{
		getDisplayXMLHandler().generateDisplayOiFragment( builder );
    }
	
	void generateDisplayOiNode(WebXMLBuilder builder) throws WebObjectsException
	{
		getDisplayXMLHandler().generateDisplayOiNode( builder );
	}
	// generate xml used by browse
	void generateShortDisplayOi(WebXMLBuilder builder)
	{
		getDisplayXMLHandler().generateShortDisplayOi(builder);
	}
	
	Element generateDisplayXMLFragment(Node n) throws WebObjectsException
	{
		return getDisplayXMLHandler().generateDisplayXMLFragment(n);
	}
	
	Element generateDisplayOiFragment(Node n) throws WebObjectsException
	{
		return getDisplayXMLHandler().generateDisplayOiFragment(n);
    }

	boolean hasAncestors()
	{
    	if (ancestorList!= null  )
			{
                return true;
            }
		return false;
	}
	
	void setAncestors( SimpleList ancestors )
	{
		ancestorList = (SimpleListImpl)ancestors;
		setBodyDirty(true);
	}
	
    /**
     * Unlike resetState, dirty OI and new flags are kept; only the cached content and body dirty
     * state are cleared.
     */
    void clearCache()
    {
        setPopulated(false);
		setFullyPopulated(false);
        getSAXParser().setObjectXMLInternally(null);
        propertySets = null;
		setBodyDirty(false);
    }

	/**
	 * The object XML as a DOM document, for the subclasses that read their body by path
	 * (attributes, forms, dimensions); filled by keepObjectXMLDocument and populateFromXMLNode.
	 */
	Document objectXMLCache;

	/**
	 * The object XML string objectXMLCache was parsed from, so the same string is parsed once.
	 */
	private String objectXMLCacheSource;

	/**
	 * Parses the object XML the parser holds into objectXMLCache before the parser may drop it;
	 * without held XML, or with the XML already parsed, the document is left as it was.
	 */
	void keepObjectXMLDocument()
	{
		String xml = getSAXParser().getObjectXML();
		if( StringUtils.isEmpty(xml) || xml == objectXMLCacheSource )
			return;
		try
		{
			objectXMLCache = getDomSupport().parse(xml);
			objectXMLCacheSource = xml;
		}
		catch (XMLSupportException e)
		{
			throw new WebObjectsRuntimeException(e.getMessage(), -2147205070);
		}
	}

	/**
	 * Populates this object from an mi node of a larger document: the node is copied into a
	 * document of its own, which stays as objectXMLCache.
	 */
	void populateFromXMLNode(Node xmlRootNode) throws WebObjectsException
	{
		Document tempDoc = getDomSupport().newDocument();
		tempDoc.appendChild(tempDoc.importNode(xmlRootNode, true));
		populate(true, getDomSupport().serialize(tempDoc.getDocumentElement()));
		objectXMLCache = tempDoc;
	}

	/**
	 * The XML of this object, as the XML builder writes it, as a DOM document.
	 */
	Document getXMLDoc()
	{
		try
		{
			return getDomSupport().parse(getXMLBuilder().getXML());
		}
		catch (XMLSupportException e)
		{
			throw new WebObjectsRuntimeException(e.getMessage(), -2147205070);
		}
	}

	private WebOISAXParser saxParser;
	private WebOIDOMHandler domHandler;
	private WebOIDisplayXMLHandler dispHandler;
	private WebOIXMLBuilder xmlBuilder;
	
	/**
	 * Always true for this class; logging records the fixed result.
	 */
	public boolean isObjectInfo()
	{
        boolean result = true;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASSNAME, "isObjectInfo", String.valueOf(result));
		return result;
	}
	
	
	/**
	* @intended only for use by ObjectSource derivates.
	*/
	WebObjectInfoImpl handleShortObjectElt( String uri, AttributesXt atts ) throws SAXSupportException
	{
		return getSAXParser().handleShortObjectElt(uri, atts);
	}
	
	

	/**
	* @intended only for use by ObjectSource derivates.
	*/
	static WebObjectInfoImpl handleShortObjectElt( String uri, AttributesXt atts, WebObjectsFactory factory ) throws SAXSupportException
	{		
		return WebOISAXParser.handleShortObjectElt(uri, atts, factory);
	}
	
	
	public void buildShortXML(WebXMLBuilder builder){}
		
	void buildShortObjectElt(WebXMLBuilder builder)
	{
		getXMLBuilder().buildShortObjectElt(builder);
	}
	
	void  buildShortObjectElt(WebXMLBuilder builder, boolean autoclose)
	{
		getXMLBuilder().buildShortObjectElt(builder, autoclose);
	}
	
	public void buildShortObjectAttributes(WebXMLBuilder builder)
	{
		builder.addAttribute("did", getID());
		builder.addAttribute("tp", getType());
		builder.addAttribute("stp", getSubType() );
		builder.addAttribute("n", getName());
		builder.addAttribute("disp_n", getDisplayName());
	}
	
	void buildShortXMLBody( WebXMLBuilder builder )
	{
		// Do nothing in this impl -- subclasses can override to
		// insert new content
	}
	
	public boolean equals(Object o)
	{
        if (o instanceof WebObjectInfo)
		{
            return equals( (WebObjectInfo) o );
        }
        return false;
	}
	public int hashCode()
	{
		// Hashes on the ID alone, consistent with equals since equal objects always share a
		// non-null ID.
		return (getID()!= null  ? getID().hashCode() : super.hashCode());
	}
	
	// --- Private methods ---
	/**
     * Checks that the IS version is supported by this method.
     */
	private void checkVersion() throws UnsupportedOperationException
	{
		// Check the IS version
		String serverVersion = "";
		String errStr = "";
		try{
			serverVersion = WebUtils. getServerVersion(factory.getIServerSession());
		}
		catch(Exception e)	
		{
			UnsupportedOperationException ne = new UnsupportedOperationException("Failed to get version of Intelligence Server: " + e.getMessage());
			Log.logger.logp(Level.WARNING, CLASSNAME, "checkVersion", "EXCEPTION", ne);
			throw ne;
		}
		
		if (StringUtils.compareServerVersion(serverVersion, "7.5.200.000") < 0)
        {
			UnsupportedOperationException exception = new UnsupportedOperationException("Feature not supported by the IServer version");
			Log.logger.logp(Level.WARNING, CLASSNAME, "checkVersion", "EXCEPTION", exception);
			throw exception;
		}
	}
	
	
	public String toString()
	{
		return "{"+"n="+getName()+",disp_n="+getDisplayName() + ",otc=" + otherNameTrans + ",id=" + getID() +",tp=" +getType() +",stp="+getSubType() +",hid="+hidden+",acg="+accessGranted +",sta="+state+",flags="+objectFlags+"}";
	}
	

	 WebAccessControlListImpl getACLFromNode()
	 {
		// A null aclNode in the server reply gives an empty ACL rather than an error; an object
		// with no ID always throws.
		WebAccessControlListImpl acl = new WebAccessControlListImpl(factory, securityObject);
		if(dssID !=null && dssID.length()!=0)
		{
			IDSSXMLObjectServer s1 = WebUtils.getObjectServer();
			String xmlData = "";
			try {
				// Fetches with a minimal flag set just for the security part of the object.
				xmlData = s1.FindObject(factory.getIServerSession().getSessionID(), dssID, type, 64, 0, 1, 0);
			}
			catch (MSTRWebAPIException e0) {
				throw new UnsupportedOperationException("Could not retrieve security information from Intelligence Server: " + e0.getMessage());
			}
			catch (WebObjectsException e3)
			{
				UnsupportedOperationException e = new UnsupportedOperationException("Could not retrieve security information from Intelligence Server: " + e3.getMessage());
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getACLFromNode", "EXCEPTION", e);
				throw e;
			}
			// now take the aclNode and build the acl
			Document doc = null;
			try {				
				doc = getDomSupport().parse(xmlData);
			}
			catch(XMLSupportException e1)
			{
				UnsupportedOperationException e = new UnsupportedOperationException("Could not process security XML.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getACLFromNode", "EXCEPTION", e);
				throw e;
			}
			Node aclNode = getDomSupport().getDescendent(doc, "/mi/acl");
			Node inNode = getDomSupport().getDescendent(doc, "/mi/in");
			if(aclNode==null)
			{
				return acl;
			}
			acl.loadFromACLNode(getDomSupport(), aclNode, inNode);
		} 
		else
		{
			UnsupportedOperationException e = new UnsupportedOperationException("Cannot get the security of an object not originating from metadata.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getACLFromNode", "EXCEPTION", e);
			throw e;
		}
		return acl;
	 }
	
	void setACL( WebAccessControlList acl )
	{
		((WebAccessControlListImpl)getSecurity().getACL()).copy(acl, true);
	}
	
	
 	/**
	 * Sets the abbreviation; null is stored as "".
	 */
	public void setAbbreviation(String newAbbreviation)
	{		
		abbreviation = (newAbbreviation != null ? newAbbreviation : "");
		setOIDirty(true);	
	}
 	
	public WebObjectsFactory getFactory()
	{
		return factory;
	}


	void clearIdMap(){
		getXMLBuilder().clearIdMap();
	}

	WebObjectsFactory factory; // this is needed by dataxml/property-related operations

	/**
	 * Helpers are created on first use through overridable factory methods so subclasses can
	 * supply their own parser, handlers and builder.
	 */
	WebOISAXParser getSAXParser()
	{
		if( saxParser == null )
		{
			saxParser = createSAXParser();
		}
		return saxParser;
	}
	
	WebOIDOMHandler getDOMHandler()
	{
		if( domHandler == null )
		{
			domHandler = createDOMHandler();
		}
		return domHandler;
	}
	
	WebOIDisplayXMLHandler getDisplayXMLHandler()
	{
		if( dispHandler == null )
		{
			dispHandler = createDisplayXMLHandler();
		}
		return dispHandler;
	}

	WebOIXMLBuilder getXMLBuilder()
	{
		if( xmlBuilder == null )
		{
			xmlBuilder = createXMLBuilder();
		}
		return xmlBuilder;
	}

	protected WebOISAXParser createSAXParser()
	{
		return new WebOISAXParser(this);
	}
	
	protected WebOIDOMHandler createDOMHandler()
	{
		return new WebOIDOMHandler(this);
	}
	
	protected WebOIDisplayXMLHandler createDisplayXMLHandler()
	{
		return new WebOIDisplayXMLHandler(this);
	}

	protected WebOIXMLBuilder createXMLBuilder()
	{
		return new WebOIXMLBuilder(this);
	}

	private void initWsInfos()
	{	
		// The shared immutable empty list is replaced before the first add, since adding to it
		// would throw.
		if(workingSetInfos == Collections.EMPTY_LIST)
			workingSetInfos = new ArrayList();
	}


	protected boolean checkPrivilege(String feature) throws WebObjectsException
	{
		// Features not listed here need no privilege, so the result relies on checkAccessRights
		// alone.
		boolean privilege = true;
		
		if("object-update".equals(feature))
			privilege = factory.checkUserPrivilege(28);

		else if("object-copy".equals(feature))
		{
			privilege =((WebObjectSourceImpl)factory.getObjectSource()).checkCreatePrivilege(this.type);
			privilege  = privilege && factory.checkUserPrivilege(28);
		}		
		else if("object-move".equals(feature))
			privilege = factory.checkUserPrivilege(28);

		else if("object-delete".equals(feature))
			privilege = factory.checkUserPrivilege(28);

		else if("object-create-shortcut".equals(feature)) 
			privilege = factory.checkUserPrivilege(132);
		
		return privilege;
	}	
	
	protected boolean checkAccessRights(String feature)
	{
		// Features not listed here, including unknown ones, have no matching right and are
		// reported unavailable.
		boolean rightsBased = false;;
		
		if("object-update".equals(feature))
			rightsBased = checkAccessFlags(8);
		
		else if( "object-copy".equals(feature))
			rightsBased = checkAccessFlags(4);
		
		else if("object-move".equals(feature))
			rightsBased = checkAccessFlags(8);
		
		else if("object-create-shortcut".equals(feature))
			rightsBased = checkAccessFlags(64);
		
		else if("object-delete".equals(feature))
			rightsBased = checkAccessFlags(16);			
		
		else if("object-browse".equals(feature))
			rightsBased = checkAccessFlags(1);

		return rightsBased;
	}
	

	protected boolean checkAccessFlags(int targetAccess)
	{
		int ownerAccess = getAccessGranted();				
		// True when any bit of targetAccess is granted; callers pass single-bit masks, e.g.
		// granted 13 and target 8 gives 8 > 0, true.
		return ((ownerAccess & targetAccess) > 0);
		
	}
 
 
    boolean getDisplayUnitHighlightedInternally(){ return displayUnitHighlighted; }
    void setDisplayUnitHighlightedInternally(boolean highLight){ displayUnitHighlighted = highLight; }

    boolean getDisplayUnitSelectedInternally(){ return displayUnitSelected; }
    void setDisplayUnitSelectedInternally(boolean selected){ displayUnitSelected = selected; }
	
	int getFlagsInternally(){ return objectFlags; }
	void setFlagsInternally( int objectFlags ){ this.objectFlags = objectFlags; }
	
	SimpleListImpl getAncestorListInternally(){ return ancestorList; }
	void setAncestorListInternally( SimpleListImpl l ) { ancestorList = l; }
	
    WebObjectSecurityImpl getSecurityInternally() { return securityObject; }
    void setSecurityInternally( WebObjectSecurityImpl security )   { securityObject = security; }
	
   	void setStateInternally( int state ){ this.state = state; }
	
	String getOwnerNameInternally(){ return ownerName; }
    void setOwnerNameInternally( String ownerName ) { this.ownerName = ownerName; }
	
	String idAttr ;
	
	String getOwnerDIDInternally() { return ownerDID;  } 
   	void setOwnerDIDInternally(String ownerDID) { this.ownerDID=ownerDID;  } 
	
    String getIdAttrInternally() { return idAttr ; } 
	void setIDAttrInternally(String idAttr )  { this.idAttr = idAttr ; }

	int getTypeInternally() { return type; }
    void  setTypeInternally( int type ) { this.type= type; }
	
	String getDssIDInternally() { return dssID; }
   	void setDssIDInternally( String dssID ){  this.dssID = dssID; }

	// getAbbreviation(), getDescription() and getName() return non-localized values.
	String getAbbrevInternally() { return abbreviation; }
	
	String getDescInternally() { return description; }
	void setDescInternally( String description ) { this.description = description; }
	
	String getNameInternally() { return name; }
	void setNameInternally( String name ) { this.name = name; }
    void setOtherNameTransCountInternally(int otherNameTrans)
    {
        this.otherNameTrans = otherNameTrans; 
    }
    

	String getDisplayNameInternally() { return displayName; }
	void setDisplayNameInternally( String displayName ) { this.displayName = displayName; }
	
	String getCreationTimeInternally() { return creationTime; }
	void setCreationTimeInternally( String ct ) {this.creationTime = ct; }
	
	String getModificationTimeInternally() { return modificationTime; }
	void setModificationTimeInternally( String mt ) {this.modificationTime = mt; }
   	
	int getSubTypeInternally() { return subType; }
	void setSubTypeInternally( int subType) { this.subType = subType; }
	
	int getAccessGrantedInternally() { return accessGranted; }
   	void setAccessGrantedInternall( int ag) { this.accessGranted = ag; }
	
	boolean getHiddenInternally() { return hidden; }
   	void setHiddenInternally( boolean h ) { this.hidden = h; }	
	
	WebPropertyGroup getPropertySetsInternally() { return propertySets; }
	void setPropertySetsInternally( WebPropertyGroup ps) { this.propertySets = ps; }
	
	void setAbbreviationInternally(String ab){ this.abbreviation = ab;	}

	// embedded objects (state bit 0x8000) cannot be populated on their own
	boolean isPopulatable() { return (!isNew() && populatable && (state & 0x8000) == 0); }
	void setPopulatable(boolean p)
	{
		populatable = p;
	}
	
	boolean isFullyPopulated() { return fullyPopulated; }
	void setFullyPopulated( boolean fp ) { fullyPopulated = fp; }
	
	void setPopulated( boolean newPopulated ) { populated = newPopulated; }

	boolean isSelfBodyDirty() { return bodyDirty; }
	void setBodyDirty( boolean bodyDirty )
	{
		this.bodyDirty = bodyDirty;
	}

	boolean isSelfWebStateDirty()
	{
		return webStateDirty;
	}
	
	void setWebStateDirty(boolean webStateDirty)
	{
		this.webStateDirty = webStateDirty;
	}

	boolean isSelfOIDirty() { return oiDirty; }
	void setOIDirty( boolean oiDirty )
	{ 
		this.oiDirty = oiDirty;
	}

	/**
	* this method is public to answer the question, 
	* "does this object have any changes in it which would cause it to be saved"
	* @return OIDirty || bodyDirty || isModified( security )
	*/
	public boolean isDirty()
	{
		// Security changes count toward isOiDirty, so a modified ACL alone makes the object dirty.
		return isOiDirty() || isBodyDirty();		
    }	
	
	void resetIsDirty()
	{
		oiDirty = false;
		bodyDirty = false;
	}
	
	public boolean isNew() { return isNew; }
	void setIsNew( boolean isNew ){ this.isNew = isNew; }

	/** 
	* This sets bodyDirty, OIDirty and isNew to false.
	*/
	void markAsUnmodified()
	{
		setOIDirty( false );
		setBodyDirty( false );			
		setIsNew( false );
	}

	/**
	 * Web state dirty also covers save-worthy changes, while internalIsStale ignores OI changes.
	 */
	boolean isWebStateDirty()
	{
		return isDirty() || webStateDirty;
	}

	boolean internalIsStale()
	{
		return bodyDirty || webStateDirty;
	}

	protected boolean isBodyDirty()
	{
		return bodyDirty;
	}

    boolean isOiDirty()
	{
		return oiDirty || (getSecurityInternally() != null && getSecurityInternally().isModified() ); 
    }

	private boolean fullyPopulated;
		
	private boolean populatable;
	private boolean isNew;
	
	/**
	* this is the attributes (mostly) stuff.
	*/
	private boolean oiDirty;

	/**
	* this is the sub-object aka descendant stuff.
	* @see oiDirty
	*/
	private boolean bodyDirty;
	
	private boolean webStateDirty;

	private String dssID;
	private int type;
	private int subType;
	
	private String abbreviation ;
	private String description;
	private String name;
	
	private boolean hidden;
	private int state;
	private int accessGranted;
	
    private String ownerDID ;

	private SimpleListImpl ancestorList;

	String displayName;

	private WebPropertyGroup propertySets;

	int blockBegin;
	int blockCount;
	int level;
	
	int objectFlags;
	
	private int propertyFlags;
	
	private String cont_did;
	private String cont_tp;		
	
	private WebViewMediaSettingsImpl viewMediaSettings;

	// flag for if managed object
	private boolean isManaged;

    private String relative_did;
	
	boolean isSaveAs = false;
	
	
	void setSaveAs(boolean clone)
	{
		isSaveAs = clone;
	}
	
	boolean excludeDssId()
	{
		return excludeDssId;
	}

	/**
	 * Set for a new object saved as a copy, so its XML carries no DSS ID.
	 */
	void setExcludeDssId(boolean exclude)
	{
		excludeDssId = exclude;
	}

	private boolean excludeDssId = false;

	private String iconPath;
	private int extendedType = 0;
	private String dataSourcesXML;
	
	private WebPromptInstancesImpl promptInstances;
	
	public WebPromptInstances getPromptInstances()
	{	 
		if(promptInstances == null )
		{
			promptInstances = new WebPromptInstancesImpl(factory, this, true);
		}
		
		return promptInstances;  
	}
	
	WebPromptInstancesImpl getPromptInstancesImpl()
	{
		return promptInstances;
	}
	
	WebPromptInstancesImpl newPromptInstancesImpl()
	{
		promptInstances = new WebPromptInstancesImpl(factory, this, true);
		return promptInstances;
	}
	
	/**
	 * Only the answered prompt list is cleared; the instances object itself is kept.
	 */
	void clearPromptInstances()
	{
		if(promptInstances != null)
		{
			promptInstances.piList.clear();
		}
	}

	
	public boolean isEmbedded()
	{
		// Same bit that isPopulatable tests; setContainerObj is the place that sets and clears it.
		return (state & 0x8000) !=0;
	}
	
	void postSave()throws WebObjectsException
	{
	}
	
	
	void preSave()throws WebObjectsException
	{
	}
	
	/**
	 * The embedded bit and container ID/type are set only when the object is new; a non-null
	 * container passed for a saved object changes nothing. A null container always clears the bit
	 * and both container fields, so an object can be detached but not re-embedded once saved.
	 */
	void setContainerObj( WebObjectInfo container ) 
	{
		if( container!= null )
		{ 
			if( isNew() )
			{
				state |= 0x8000;
				cont_did = container.getID();
				cont_tp = String.valueOf( container.getType() );
			} 
		}
		else
		{
			state &= ~0x8000;
			//remove our cont info
			cont_tp = cont_did = null;
		}
	}	
	
	void setContainerDid(String did)
	{
		cont_did = did;
	}
	
	void setContainType(String type)
	{
		cont_tp = type;
	}
	
	public String getContainerType() 
	{
		return cont_tp;
	}
	
	public String getContainerDid()
	{
		return cont_did;
	}
	
	public void setDataSources(String dsXML)
	{
		dataSourcesXML = dsXML;
		if( provider != null )
		{
			provider.setDataSourcesXML(dataSourcesXML);
		}
	}
	
	public String getDataSources(){
		return dataSourcesXML;
	}
	
	void setViewMediaInternally(int newViewMedia)
	{
		viewMediaSettings = new WebViewMediaSettingsImpl(this, newViewMedia);
	}
	 
	public WebViewMediaSettings getViewMediaSettings()
	{
		// Created on first read with view media 0 so callers never receive null.
		if (viewMediaSettings == null)
			viewMediaSettings = new WebViewMediaSettingsImpl(this, 0);
		return viewMediaSettings;
	}
	
	boolean isManaged()
	{
		return isManaged;
	}
	
	void setIsManaged(boolean m) 
	{
		isManaged = m; 
	}
	
	
	void setIsManagedInternally(boolean m) 
	{
		isManaged = m; 
	}
	
	void setRelativeIdInternally(String rid)
	{
		relative_did = rid;
	}
	
	String getRelativeId()
	{
		return relative_did;
	}
	
	/**
	* Returns the path of this object's icon.
	*/
	public String getIconPath()
	{
		return iconPath;
	}
	
	public void setIconPath(String iconPath)
	{
		// Null is stored as "" and the object is always marked dirty, even if the path is
		// unchanged.
		setIconPathInternally(iconPath!=null? iconPath : "");
		setOIDirty(true);
	}
	
	void setIconPathInternally(String iconPath)
	{
		this.iconPath = iconPath;
	}
	
	public int getVisualizationViewMode() 
	{
		return Visualization.resolveVisualizationViewModeFromAbbreviation(getAbbreviation());
	}
	

    /**
     * Normally objects have no XML body; sub classes can override to add different body xml.
     */
	String getEmptyXMLBody(){ return ""; }
	
	public int getPropertyFlags() {
		return propertyFlags; 
	}
	
	
	public void setPropertyFlags(int flag) {
		propertyFlags = flag;
	}
	
	public void setExtendedType(int containsData)
	{
		this.extendedType = containsData;
	}
	
	public int getExtendedType()
	{
     	return this.extendedType;
    }

	private String versionID;
	private int cardStatus;
	private WebCertifiedInfo certifiedInfo;
	private WebTemplateInfo templateInfo;
	private WebRecommendationInfo recommendationInfo;
	private String projectId;
	private String projectName;
	private String defaultLanguage;
	private int preSaveAsFlags;

	public String getVersionID()
	{
		return versionID;
	}

	void setVersionIDInternally(String versionID)
	{
		this.versionID = versionID;
	}

	public int getCardStatus()
	{
		return cardStatus;
	}

	void setCardStatus(int cardStatus)
	{
		this.cardStatus = cardStatus;
	}

	/**
	 * The creation time as a timestamp, converted by the session's date and time converter; 0
	 * when the time is unknown or cannot be converted.
	 */
	public long getCreationTimeStamp()
	{
		return getLocalTimestamp(creationTime);
	}

	public long getModificationTimeStamp()
	{
		return getLocalTimestamp(modificationTime);
	}

	private long getLocalTimestamp(String serverTime)
	{
		long timestamp = 0;
		try {
			if (StringUtils.isNotEmpty(serverTime)) {
				timestamp = ((WebIServerSessionImpl)factory.getIServerSession()).getDateTimeConverter().getTimestamp(serverTime);
			}
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getLocalTimestamp", "Property value", serverTime);
		}
		return timestamp;
	}

	public WebCertifiedInfo getCertifiedInfo()
	{
		return certifiedInfo;
	}

	void setCertifiedInfo(WebCertifiedInfo certifiedInfo)
	{
		this.certifiedInfo = certifiedInfo;
	}

	public WebTemplateInfo getTemplateInfo()
	{
		return templateInfo;
	}

	void setTemplateInfo(WebTemplateInfo templateInfo)
	{
		this.templateInfo = templateInfo;
	}

	public WebRecommendationInfo getRecommendationInfo()
	{
		return recommendationInfo;
	}

	void setRecommendationInfo(WebRecommendationInfo recommendationInfo)
	{
		this.recommendationInfo = recommendationInfo;
	}

	public String getProjectId()
	{
		return projectId;
	}

	void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public String getProjectName()
	{
		return projectName;
	}

	void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	public String getDefaultLanguage()
	{
		return defaultLanguage;
	}

	public void setDefaultLanguage(String language)
	{
		this.defaultLanguage = language;
	}

	/**
	 * The flags the object had before a "save as", which the save as of a document reads back.
	 */
	public int getPreSaveAsFlags()
	{
		return preSaveAsFlags;
	}

	public void setPreSaveAsFlags(int presaveAsFlags)
	{
		this.preSaveAsFlags = presaveAsFlags;
	}
}
