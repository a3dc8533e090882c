package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List transform over the children of a UserEntitiesBean. It renders rows of users, groups and
 * security roles together with their edit, delete and context-menu actions.
 */
public class UserEntitiesTransform extends AbstractObjectInfoListTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.UserEntitiesTransform";
  
  UserEntitiesBean _userBean;
  List _elementList;

	protected UserEntitiesBean getUserEntitiesBean()
	{
		return _userBean;
	}
  
  /**
   * This method is the entry point for the tranform.
   * It is called when the tranform is initialized before further methods
   * on the tranform are called
   * @param aBean the Transformable passed into the tranform
   */
  public void initializeTransform(Transformable aBean)
  {
  	if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeTransform", aBean);
  	
    super.initializeTransform(aBean);
    // The cast requires the transformable to be a UserEntitiesBean. Default state level 1 is set
    // on the bean before any rendering reads it.
    _userBean = (UserEntitiesBean)aBean;
    _userBean.setDefaultStateLevel(1);
  }
	
	public String getObjectAbbreviation(WebObjectInfo objectInfo){
		String abbreviation = super.getObjectAbbreviation(objectInfo);
		// Falls back to the encoded object name when there is no abbreviation, so the abbreviation
		// is never empty while the name is non-empty.
		if(abbreviation == null || abbreviation.length() == 0)
			abbreviation = HTMLHelper.encode(getObjectName(objectInfo));
		return abbreviation;
	}
  

  /**
   * Built once and cached for the life of the transform. If the elements cannot be listed, the
   * cached list is empty rather than null, and later calls do not retry.
   */
  public List getSortedList() 
  {
    if(_elementList == null)
    {
      Enumeration elems = null;
      _elementList = new ArrayList();
      
      try
      {
        elems = getUserEntitiesBean().elements();
      }
      catch(WebBeanException we)
      {
      	Log.logger.logp(Level.WARNING, CLASS_NAME, "getSortedList", "Could not obtain list of elements: "+we.getMessage(), we);
      }

      if(elems != null)
      {
        while(elems.hasMoreElements())
        {
          UserEntityBean curElement = (UserEntityBean)elems.nextElement();
          try
          {
           	// only show the object if user Entity Object supports the object-browse feature
            if (curElement.getUserEntityObject().isFeatureAvailable("object-browse"))   
              _elementList.add(curElement.getUserEntityObject());
          }
          catch(WebBeanException we)
          {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getSortedList", "Could not add element to list: "+we.getMessage(), we);
          }
        }
      }
    }
    return _elementList;
  }

  public boolean isEmptyList()
  {
    // Forces the list to be built on first call.
    return( getSortedList() == null || getSortedList().size() == 0);
  }


  /**
   * get the supported Java class.
   * 
   * @return the supported Java class
   */
  public Class getSupportedBeanType()
  {
  	if(Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", UserEntitiesBean.class);

    return UserEntitiesBean.class;
  }
  
  /**
   * Returns an event that can be executed on the specified WebObject.
   *
   * @param objectInfo   the WebObjectInfo for which to obtain an event
   * @return The requested event
   */
  public WebEvent getEvent(WebObjectInfo objectInfo)
  {
    WebEvent webEvent = null;
    // Only type 34 with subtype 8705 (groups) gets an event here. It uses event 1001 with the
    // object ID as argument 1001. Every other object gets null.
    switch (objectInfo.getType())
    {
      case 34:
        if (objectInfo.getSubType() == 8705)
        {
          webEvent = _userBean.getWebEvent(1001);
          if (webEvent != null)
          {
           webEvent.setArgumentValue(1001, objectInfo.getID());
          }
        }
        break;
    }
    
    return webEvent;
  }
	
	public WebEvent getGoToEvent()
	{
		return getUserEntitiesBean().getWebEvent(16384002);
	}
	
	public int getGoToArgument()
	{
		return 16384202;
	}
	
  protected int getBlockPosition()
  {
  	try
  	{
  		// A bean that cannot report its position is treated as being at position 0.
  		return getUserEntitiesBean().getBlockPosition();
  	}
  	catch (MSTRCheckedException e)
  	{
  		return 0;
  	}
  }
  
  protected int getBlockSize()
  {
  	return getUserEntitiesBean().getBlockSize();
  }
  
  protected int getChildCount()
  {
  	return getUserEntitiesBean().totalCount();
  }
  
	public String getDescription()
	{
		if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getDescription");

    String userDescriptor = "This transforms renders the child elements of a UserEntitiesBean.";

		if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getDescription", userDescriptor);

	  return userDescriptor;
	}

  /**
   * This method is used to verify that the input WebObjectInfo exists and is valid.
   *
   * @param webObjectInfo the object to validate.
   * @return true if the passed WebObjectInfo impl is not null
   */
  public boolean isObjectNotNull(com.ralrerix.web.objects.WebObjectInfo webObjectInfo)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "isObjectNotNull");

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "isObjectNotNull", (webObjectInfo != null)? Boolean.TRUE : Boolean.FALSE);

    return (webObjectInfo != null);
  }
  
  /**
   * Return the WebEvent to edit data described by the WebObjectInfo.
   * @param info webObjectInfo to edit a name.
   * @return webevent to call to edit information for the WebObjectInfo.
   */
  public WebEvent getEditEvent(WebObjectInfo info)
  {
    WebEvent event = null;
    switch (info.getType())
    {
      case 34:
        // Subtype 8705 uses event 3115, and every other type-34 subtype uses 3114. Both carry the
        // ID in argument 3001. Types other than 34 return null.
        if (info.getSubType() == 8705)
        {
          event = _userBean.getWebEvent(3115);
        }
        else
        {
          event = _userBean.getWebEvent(3114);
        }
        if (event != null)
        {
          event.setArgumentValue(3001, info.getID());
        }
        break;
    }
    return event;
  }
  /**
   * Return the WebEvent to delete the object described by the WebObjectInfo.
   * @param info webObjectInfo to delete.
   * @return webevent to call to delete information for the WebObjectInfo.
   */
  public WebEvent getDeleteEvent(WebObjectInfo info)
  {
    WebEvent event = null;
    switch (info.getType())
    {
			case 34:
				// Unlike the other event getters, this one tolerates a null bean and returns null.
				UserEntitiesBean bean = getUserEntitiesBean();
				if(bean != null)
				{
					event = bean.getWebEvent(16384001);
					if(event != null)
					{
						event.setArgumentValue(16384201, info.getID());
					}
				}
				break;
    }
    return event;
  }
	/**
	 * indicates if new users and new groups can be created.
	 * @return boolean indicates if new users and new groups can be created.
	 */
  public boolean canCreate()
  {
  	return canCreateGroup() || canCreateUser();
  }
  
  /**
   * indicates if new groups can be created.
   * @return boolean indicates if new groups can be created.
   */
  public boolean canCreateGroup()
  {	
  	if (isFeatureAvailable("create-users-and-groups")) 
  	{
  	  return (getNewGroupEvent() != null);
  	}
  	else
  		return false;
  		
  }

  /**
   * indicates if new users can be created.
   * @return boolean indicates if new users can be created.
   */
  public boolean canCreateUser()
  {
  	if (isFeatureAvailable("create-users-and-groups")) 
  	{
  		return (getNewUserEvent() != null);
  	}
  	else
  		return false;
    }
	/**
	 * indicates if the User information can be editted.
	 * @param obj WebObjectInfo of the user object
	 * @return boolean indicates if the User information can be editted.
	 */
  public boolean canEdit(WebObjectInfo obj)
  {
  	boolean retval = false;
  	// Edit is offered only when access bit 2 is granted and the feature for that kind of object is
  	// available. For example, a type-34 object with subtype 8704 needs "view-user-properties".
  	// Type-34 objects with any other subtype are never editable.
  	if((obj.getAccessGranted() & 2) != 0)
  	{
	    retval = false;
	    switch(obj.getType())
	    {
				case 34:
					switch ( obj.getSubType() ) 
          {
            case 8705:
	            retval = isFeatureAvailable("view-group-properties");
              break;
            case 8704:
              retval = isFeatureAvailable("view-user-properties");
              break;
          }
	        break;
	      case 44:
	        retval = isFeatureAvailable("view-security-role-properties");
	        break;
	      default:
	        break;
	    }
  	}
    return retval;
  }
  
  
  /**
   * indicates if the User can be deleted.
   * @param obj WebObjectInfo of the user object
   * @return boolean indicates if the User can be deleted.
   */
  public boolean canDelete(WebObjectInfo obj)
  {
  	boolean retval = false;
  	// Delete is offered only when access bit 0x10 is granted and the matching delete feature for
  	// type 34 or type 44 is available.
  	if((obj.getAccessGranted() & 0x10) != 0)
  	{
	    retval = false;
	    switch(obj.getType())
	    {
				case 34:
					retval = isFeatureAvailable("delete-users-and-groups");
					break;
						    
	      case 44:
	        retval = isFeatureAvailable("delete-security-roles");
	        break;
	      default:
	        break;
	    }
  	}
    return retval;
  }

	
	/**
	 * get the WebEvent for creating a new group.
	 * @return the WebEvent for creating a new group.
	 */
  public WebEvent getNewGroupEvent()
  {
  	return getUserEntitiesBean().getWebEvent(3117);
  }

	/**
	 * get the WebEvent for creating a new user.
	 * @return the WebEvent for creating a new user.
	 */
  public WebEvent getNewUserEvent()
  {
  	return getUserEntitiesBean().getWebEvent(3116);
  }
  
  /**
   * Renders the empty cell for actions.
   * @param out the MarkupOutput stream where we should write output
   * @param showText indicates if text should be rendered - If false, images are rendered
   */
  protected void renderEmptyCellForActions(MarkupOutput out, boolean showText)
  {
	  // In text mode nothing is written for an unavailable action. In image mode a blank
	  // "noAction" image is written to fill the cell.
	  if (!showText) {
	      Tag empty = HTMLHelper.newImageTag(_imgBlank, null, null, null);
	      empty.setCssClass("noAction");
	      empty.render(out);
	  }
  }

  /**
   * render the editButton for the Users list view.
   * @param output MarkupOutput object
   * @param obj WebObjectInfo object to edit
   * @param showText indicates if text should be rendered - If false, images are rendered
   */
  public void renderEditInfo(MarkupOutput output, WebObjectInfo obj, boolean showText)
  {
  	if(canEdit(obj))
  	{
  		WebEvent event = getEditEvent(obj);
  		if(event!=null) 
  		{
  			Tag aTag = generateAnchor(event);
  			
  			// Text mode wraps the link in a span. Image mode puts an icon span with a tooltip
  			// inside the link instead.
  			if (showText) {
               aTag.addTextChild(getDescriptor(1088));
               Tag spanTag = getTagsFactory().newSpanTag();
               spanTag.addChild(aTag);
               spanTag.render(output);
  			} else {
  	            Tag spanTag = getTagsFactory().newSpanTag();
  	            spanTag.setAttribute("title", getDescriptor(1088));
  	            spanTag.setCssClass("mstrIcon-tb");
  	            spanTag.setId("tbEdit");
  	   		
    	        aTag.addChild(spanTag);
                aTag.render(output);
            }
  		}
      else 
  		{
        renderEmptyCellForActions(output, showText);
      }
  	}
    else 
  	{
      renderEmptyCellForActions(output, showText);
    }
  }

  /**
   * render the deletebutton for the Users list view.
   * @param output MarkupOutput object
   * @param obj WebObjectInfo object to delete
   * @param showText indicates if text should be rendered - If false, images are rendered
   */
  private void renderEventDeleteInfo(MarkupOutput output, WebObjectInfo obj, boolean showText)
  {
  	if(canDelete(obj))
  	{
  		WebEvent event = getDeleteEvent(obj);
  		if(event!=null)
  		{
  			Tag aTag = generateAnchor(event);
  			
  			if (showText) {
              aTag.addTextChild("[Delete]");
              Tag spanTag = getTagsFactory().newSpanTag();
              spanTag.addChild(aTag);
              spanTag.render(output);
  			} else {
                Tag deleteTag = HTMLHelper.newImageTag(_imgBlank, null, null, getDescriptor(629));
                deleteTag.setCssClass("mstrIcon-tb mstrIcon-tbDelete");
                
               	aTag.addChild(deleteTag);
     	        aTag.render(output);
              	
  			}
  		}
      else 
  		{
        renderEmptyCellForActions(output, showText);
      }
  	}
    else 
  	{
      renderEmptyCellForActions(output, showText);
    }
  }
  
  /**
   * Renders the DeleteEvent component of the delete information for the current list view.
   * 
   * @param output   the MarkupOutput stream where we should write output
   * @param obj      the source object info
   * @param aTag     the Anchored tag
   * @param showText indicates if text should be rendered - If false, images are rendered
   */
  private void renderDeleteAnchor(MarkupOutput output, WebObjectInfo obj, Tag aTag, boolean showText)
  {
    String deleteText = getDescriptor(629);
    
    if (showText) {
      aTag.addTextChild(deleteText);
      Tag spanTag = getTagsFactory().newSpanTag();
      spanTag.addChild(aTag);
      spanTag.render(output);
    } else {
      Tag deleteTag = HTMLHelper.newImageTag(_imgBlank, null, null, deleteText);
      deleteTag.setCssClass("mstrIcon-tb mstrIcon-tbDelete");
      aTag.addChild(deleteTag);
      aTag.render(output);
    }
  }
  
  /**
   * Renders the delete information for the current list view.
   *  
   * @param output   the MarkupOutput stream where we should write output
   * @param obj      the source object info
   * @param showText indicates if text should be rendered - If false, images are rendered
   */
  private void renderJSDeleteInfo(MarkupOutput output, WebObjectInfo obj, boolean showText)
  {
  	if(canDelete(obj))
  	{
  		// The name is wrapped in double quotes, then encoded with apostrophes escaped so it can
  		// sit inside the single-quoted JavaScript string argument.
  		String encodedName = HTMLHelper.encodeEscapeApostrophe("\"" + ShortcutHelper.getEffectiveName(getAppContext(), obj) + "\"");  //Quote the name
  		String exec = "ralrerix.bone('"+getID()+"').confirmDeleteElement('"+ obj.getID() + "','" + obj.getSubType() + "','" + encodedName + "')"; 
  		AnchorTag aTag = generateAnchor(null);
  		
  		// The anchor's href is "#" and its hash is cleared, so clicking only runs the client-side
  		// delete confirmation.
  		aTag.setAttribute("onclick", exec);
  		aTag.setAttribute("href", "#");
  		aTag.setHash("");
  		renderDeleteAnchor(output, obj, aTag, showText);
  	}
    else 
  	{
        renderEmptyCellForActions(output, showText);
        
    }
  }
  
  /**
   * Renders the delete information for the current list view.
   *  
   * @param output   the MarkupOutput stream where we should write output
   * @param obj      the source object info
   * @param showText indicates if text should be rendered - If false, images are rendered
   */
	public void renderDeleteInfo(MarkupOutput output, WebObjectInfo obj, boolean showText)
  {
  	if (Log.logger.isLoggable(Level.FINE))
    	Log.logger.entering(CLASS_NAME, "renderDeleteInfo", new Object[]{output, obj});

  	// The DHTML view confirms deletes on the client. Other modes post the delete event directly.
  	if(isDhtml())
  		renderJSDeleteInfo(output, obj, showText);
  	else
  		renderEventDeleteInfo(output, obj, showText);
  	
  	if (Log.logger.isLoggable(Level.FINE))
    	Log.logger.exiting(CLASS_NAME, "renderDeleteInfo");
  }
  private ContextMenu _contextMenu = null;
  private WebObjectInfo _currentMenuObject = null;
	/**
	 * The menu is cached for the last object and rebuilt only when a different instance is passed.
	 * The match is by reference, not by equality.
	 */
	protected ContextMenu getContextMenu(WebObjectInfo obj) 
	{
			
		if (obj != _currentMenuObject) {
			_currentMenuObject = obj;
			_contextMenu = getContextMenu("object");
		}
		
		return _contextMenu;
	}	
	
	public Map getContextMenuAttributes(WebObjectInfo obj) {
		Map map = null;
		// When context menus are off, this returns an empty map. When they are on but no menu
		// exists, it returns null.
		if (!this.isContextMenusEnabled() ) {
			map = new HashMap();
		}
		else {
			ContextMenu cm = getContextMenu(obj);
			if (cm != null) {
				map = cm.getTagAttributes();
		    }
		}		
		return map;
	}
  	
	public class Context extends AbstractAppTransform.Context
	{
		private WebObjectInfo _objectInfo = null;
		
		public void setWebObjectInfo(WebObjectInfo objectInfo)
		{
			_objectInfo = objectInfo;
		}
		
		public WebObjectInfo getWebObjectInfo()
		{
			return _objectInfo;
		}
	}

	/**
	 * Each context obtained here carries the object the last menu was built for, so newContext
	 * must keep producing this Context type.
	 */
	protected TransformContext getContext()
	{
		Context context = (Context)super.getContext();
		context.setWebObjectInfo(_currentMenuObject);
		return context;
	}

	protected TransformContext newContext()
	{
		return new Context();
	}
}
