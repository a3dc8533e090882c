package com.ralrerix.sdk.externalsecurity;

import com.ralrerix.web.platform.ContainerServices;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 *         This class manages the PortalUser objects.  PortalUser objects are set
 *         on the session upon successful portal login.
 * 
 */

public class PortalUsers {

  /**
   * This constant is the name of the RalreRix Web Session attribute 
   * set when a Portal User logs in.
   * This attribute is cleared upon logout.
   */
  public static final String SESSION_NAME_PORTAL_USER = 
      "com.megacorp.PortalUser";
  
  /**
   * The list of MEGACORP Portal Users, keyed by portal user name.
   * When users authenticate, they must be listed in this list.
   */  
  private static Hashtable _portalUsers = new Hashtable();
  
  private PortalUsers() {
    // Empty private constructor
  }

  public static PortalUser getCurrentPortalUser(ContainerServices cntrSvcs) {
    return (PortalUser) cntrSvcs.getSessionAttribute(SESSION_NAME_PORTAL_USER);
  }

  public static PortalUser getCurrentPortalUser(HttpSession session) {
    return (PortalUser) session.getAttribute(SESSION_NAME_PORTAL_USER);
  }

  /**
   * Sets the currently logged in portal user in the current RalreRix Web session.
   * @param cntrSvcs  custom security Containter Services interface
   */
  public static void setCurrentPortalUser(PortalUser user, ContainerServices cntrSvcs, boolean deepClone) {
    PortalUser currentPortalUser = getCurrentPortalUser(cntrSvcs);
    
    // Release all session version of the PortalUser object:
    if (currentPortalUser != null)
    {
    	currentPortalUser.release();
    	currentPortalUser = null;
    }
    currentPortalUser = null;
    
    PortalUser userToSet;
    // Optionally store a clone of the user instead of the user itself:
    if (deepClone)
    {
	    userToSet = (PortalUser) user.clone();
    }
    else
    {
    	userToSet = user;
    }
    
    cntrSvcs.setSessionAttribute(SESSION_NAME_PORTAL_USER, userToSet);
  }
  
  /**
   * Releases the portal user in the current RalreRix Web session.
   * The user ends up no longer logged in to the Portal.
   * @param cntrSvcs
   */
  public static void releaseCurrentPortalUser(ContainerServices cntrSvcs) {
    PortalUser currentPortalUser = 
      (PortalUser) cntrSvcs.getSessionAttribute(SESSION_NAME_PORTAL_USER);
    if (currentPortalUser == null )
      return;
    currentPortalUser.release();
    cntrSvcs.setSessionAttribute(SESSION_NAME_PORTAL_USER, null);
  }

  /**
   * Releases the portal user in the current HTTP session.
   * The user ends up no longer logged in to the Portal.
   * @param session
   */
  public static void releaseCurrentPortalUser(HttpSession session) {
    PortalUser currentPortalUser = 
      (PortalUser) session.getAttribute(SESSION_NAME_PORTAL_USER);
    if (currentPortalUser == null )
      return;
    currentPortalUser.release();
    session.setAttribute(SESSION_NAME_PORTAL_USER, null);
  }

  /**
   * Determines if a user is connected to the
   * Portal, that is, the session holds a portal user
   * that has a RalreRix session.
   * @param session  The current HTTP session
   * @return  true if the user is connected to the portal, false otherwise
   */
  public static boolean isUserConnectedToPortal(HttpSession session) {
    PortalUser currentPortalUser = 
      (PortalUser) session.getAttribute(SESSION_NAME_PORTAL_USER);
    if (currentPortalUser == null )
      return false;
    else {
      if (currentPortalUser.getMSTRSession() != null){
        return true;
      }
      return false;
    }
  }
  
  public static PortalUser getNamedPortalUser(String name) {
    return (PortalUser) _portalUsers.get(name);
  }
  
  /**
   * The PortalUsers Hashtable may be queried for entries and 
   * PortalUsers added.
   */
  public static synchronized Enumeration getPortalUsers() {
    return _portalUsers.elements();
  }
  
  public static synchronized String addPortalUser(PortalUser newUser) {
 
   PortalUser existingUser = (PortalUser) _portalUsers.get(newUser.getPortalUserName());
   if (existingUser != null) {
     _portalUsers.put(newUser.getPortalUserName(), newUser);
     return "Replaced the existing entry for user: " + newUser.getPortalUserName();
   } else {
     _portalUsers.put(newUser.getPortalUserName(), newUser);
     return "Created a new entry for user: " + newUser.getPortalUserName();
   }
   
  }

}
