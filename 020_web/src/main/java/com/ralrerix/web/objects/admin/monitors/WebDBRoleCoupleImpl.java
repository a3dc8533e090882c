/*
 * Pairs a database role with a second object, and makes equality and hashing depend only on the
 * two IDs joined into one string.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebObjectCouple;
import com.ralrerix.web.objects.WebObjectInfo;

class WebDBRoleCoupleImpl<T extends WebObjectInfo> implements
		WebObjectCouple<WebDBRole, T>
{

	private WebDBRole dbr;
	private T object;

	
	WebDBRoleCoupleImpl(WebDBRole dbr, T object)
	{
	    this.dbr = dbr;
	    this.object = object;
	}
	
    
	public WebDBRole getFirstObject()
	{
		return dbr;
	}

	
	public T getSecondObject()
	{
		return object;
	}
    
	
    @Override
    public boolean equals(Object obj) 
	{
		// Also returns false for null, since instanceof is false for null.
		if (!(obj instanceof WebDBRoleCoupleImpl))
			return false;
		WebDBRoleCoupleImpl<T> other = (WebDBRoleCoupleImpl<T>) obj;
		return (this.getCombined().equals(other.getCombined()));
	}


	@Override
	public int hashCode() 
	{
		return (this.getCombined().hashCode());
	}
	
	
	/**
	 * Role ID "R1" with object ID "O7" gives "R1O7"; a null member adds an empty ID, so a null
	 * role gives "O7".
	 */
	private String getCombined()
	{	
		String dbrID = "";
		String objID = "";
		if (dbr != null)
			dbrID = dbr.getID();
		if (object != null)
			objID = object.getID();
		return dbrID + objID;
	}
}
