/*
 * Lists the derived elements of the parent editor, which must be a DerivedElementsEditorBeanImpl
 * since getHost casts getParent. Contents are rebuilt from the host's element list on every call,
 * leaving out elements with usage 1, and both object counts come from that filtered list. Moving,
 * editability, the derived elements and name editing are all delegated to the host.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebDisplayUnit;

import java.util.ArrayList;
import java.util.List;

public class DerivedElementsBrowserBeanImpl extends AbstractObjectExplorerBean implements DerivedElementsBrowserBean
{
	private static final String CLASSNAME = "com.ralrerix.web.app.beans.DerivedElementsBrowserBeanImpl";

    protected WebEventHandler newDefaultEventHandler()
	{
		  // Gives this bean its own event handler instead of the parent's default.
		  return new DerivedElementsBrowserEventHandler();
	}
	
	/**
	 * A null or empty id is replaced by the host's current element id, so a move without an id
	 * acts on the current element.
	 */
	private String fixDeId( String id )
	{
		if( StringUtils.isEmpty( id ) )
		{
			id = getHost().getCurrentElement().getID();
		}
		return id;
	}
	
	public int move( String id, int delta )
	{		  
		 // Returns whatever the host's move returns for the resolved id and delta.
		 return getHost().move( fixDeId(id), delta );
	}
		    
	/**
	 * Builds a new list on each call, e.g. host elements with usages 0, 1 and 2 give a two-item
	 * list.
	 */
	public ArrayList getContents() 
	{
		ArrayList deList  = new ArrayList();
		
		List bucketEles = getHost().getElementList().getList();
		for( int i=0; i <  bucketEles.size(); i++ )
		{
			  WebDerivedElement  ele = ( WebDerivedElement )(bucketEles.get( i ));
			  // elements with usage 1 are not listed
			  if (ele.getUsage() != 1 )
			          deList.add( ele );
		}
		return deList;
	}
		    
	/**
	 * The flag is ignored; the result equals the plain getContents.
	 */
	public ArrayList getContents(boolean max) 
	{		
		return this.getContents();
	}
		    
	/**
	 * Both counts are the size of the filtered list, rebuilt on each call.
	 */
	public int getTotalObjectCount() 
	{
	      return this.getContents().size();   
	}

	public int getObjectCount() 
    {
      return this.getContents().size(); 
    }
	
	public WebDisplayUnit getCurrentUnit()
	{
	      // The current unit is the host's current element, the same one fixDeId falls back to.
	      return getHost().getCurrentElement();  
	}
	
	public boolean isEnabled()
	{
		return true;
	}
	
	public boolean isEditor()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.logp( Level.FINE, CLASSNAME, "isEditor", 
				"Property value", Boolean.TRUE );
		// Always true, logged at FINE.
		return true;
	}
	
    // ObjectExplorerBean interface implementation

	/*
	 * not used in this case 
	 */
    public ArrayList getAncestors()
	{
			return null;
	}
	
	/*
	 * not used in this case 
	 */
	public ArrayList getLinks()
	{
		return null;
	}
	
	/*
	 * not used in this case 
	 */
	public String getSearchName()
	{
		return null;
	}
	
	private DerivedElementsEditorBeanImpl getHost()
	{
		// Throws ClassCastException if the parent is of any other type.
		return (DerivedElementsEditorBeanImpl)getParent();
	}
	
 	public boolean isEditable()
	{
		return getHost().isEditable();
	}
	
	public void setChanged(boolean changed)
	{
		super.setChanged( changed );		
	}

	public WebDerivedElements getDerivedElements()
	{
		return getHost().getDerivedElements();
	}

	public boolean shallEditName()
	{
		return getHost().shallEditName();
	}
}
