package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.subscription.SubscriptionParserTags;

/**
 *
 *  A minimal implementation of a subscription component object
 */
class WebIServerSubscriptionComponentImpl extends AbstractPersistableWebObject implements WebSubscriptionComponent, SubscriptionParserTags {
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionComponentImpl";

	protected String _name;
    protected String _id;
    protected String _description;
    protected int _type;
    protected String _xml;
    protected boolean _isPopulated = false;
    /**
     * Every setter marks the object stale.
     */
    protected boolean stale = false;
    
    protected WebObjectsFactory _factory; 
    	
    /**
     * constructor
     *
     * @param factory
     * @param id
     */
    WebIServerSubscriptionComponentImpl(WebObjectsFactory factory, String id, int type) {
        _id = id;
        _type = type;
        _name = "";
        _description = "";
        _isPopulated = false;
        _factory = factory;
    }

    /**
     * Sets the type of the object.
     *
     * @param type
     */
    protected void setType(int type) {
        this._type = type;
        stale = true;
    }
    /**
     * Sets the id of the object.
     *
     * @param id id to set
     */
    protected void setID(String id) {
        this._id = id;
        stale = true;
    }

    /**
     * Sets the description of the object.
     *
     * @param description description to set
     */
    protected void setDescription(String description) {
        this._description = description;
        stale = true;
    }

    /**
     * Sets the display name of the object.
     *
     * @param name name to set
     */
    public void setName(String name) {
        this._name = name;
        stale = true;
    }
    
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionComponent#getDescription()
	 */
	public String getDescription() {
		return _description;
	}
	
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionComponent#getID()
	 */
	public String getID() {
		return _id;
	}
	
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionComponent#getType()
	 */
	public int getType() {
		return _type;
	}
	
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionComponent#getName()
	 */
	public String getName() {
		return _name;
	}
	
    /**
     * @see com.ralrerix.web.objects.WebObjectInfo#getName(String)
     */
    public String getName(String lang) {
           return getName();
   }	
	
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionComponent#populate()
	 */
	public void populate() throws WebObjectsException {	
	}
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionComponent#isPopulated()
	 */
	public boolean isPopulated() {
		return _isPopulated;
	}
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionComponent#getStringKey()
	 */
	public String getStringKey() {
		// The type prefix keeps equal ids of different component types apart, for example "37:" +
		// id for a contact.
		return getType()+":"+getID();
	}
	
	/**
	 * @see com.ralrerix.web.objects.AbstractPersistableWebObject#getSessionInfo()
	 */
	public WebSessionInfo getSessionInfo() {
		return _factory.getIServerSession();
	}

    /** 
     * Indicates whether some other object is "equal to" this one.
     * @param rhs The object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    public boolean equals(Object rhs) {
    	if(rhs == null)
    		return false;
    	
    	if (this == rhs) {
    		return true;
    	}
    	
    	//if the RHS is a different type of object, return false
    	if(!(rhs instanceof WebSubscriptionComponent && ((WebSubscriptionComponent)rhs).getType() == this.getType()))
    		return false;
    	
    	//get the LHS and RHS IDs.  If the ids are not equal, return false
    	String lhsID     = this.getID();
    	String rhsID     = ((WebSubscriptionComponent)rhs).getID();

        return StringUtils.isEqual(lhsID, rhsID);
    }
    
    /**
     * Java hash function for this object
     * @return int representation of this object
     */
    public int hashCode() {
    	// When there is no id, identity hashing is used, so two unsaved components with null ids
    	// hash apart.
    	if(getID() != null)
    		return getID().hashCode();
    	else
    		return super.hashCode();
    }

}
