package com.ralrerix.web.portalkit;

import com.ralrerix.utils.log.Level;

import javax.servlet.http.HttpSession;

/**
 * This class allows portal kit logic,
 * that straddles the portlets in a web application, to access
 * some kind of shared storage space.  
 * <p>
 * It uses an HTTP session as the shared space, and hands out
 * objects in that space.
 */
public class DefaultSharedPortletSpaceAccess implements SharedPortletSpaceAccess

{
  /**
   * The space is handed in as an Object and cast to HttpSession on every call; any other type
   * throws ClassCastException.
   */
  private String CLASSNAME = "com.ralrerix.web.portalkit.DefaultSharedPortletSpaceAccess";
  private Object _globalSpace;
 
  /**
   * Create a new DefaultSharedPortletSpaceAccess, with some kind of shared space object.
   * The shared space object must be an HttpSession.
   */
  public DefaultSharedPortletSpaceAccess(Object globalSpace)
  {
    _globalSpace = globalSpace;
  }
  
  
  /**
   * The method <code>returnObject</code> provides the ability for 
   * callers to get an existing or new object from the shared space.  
   * This method handles the creation of an object from the class name in shared space, if the
   * object corresponding to the key in shared space does not exist.
   * @return The object found in, or newly placed into, the shared space.
   * @param classname - The class name of the object to be instantiated, if 
   * no object corresponding to the key exists.
   * @param key - The key of the object in the shared space.
   */
  public synchronized Object returnObject(String classname, String key)
    throws PortalKitException
  {
    // Entry and exit logging only happens at FINE level.
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASSNAME, "returnObject");
    try
    {
      Object obj = ((HttpSession)_globalSpace).getAttribute(key);
      // Creates the object only when the key is absent. A stored object is returned whatever its
      // class, even if it differs from classname.
      if (obj == null) 
      {
        try
        {
          // Needs a public no-argument constructor; each reflection failure is logged and rethrown
          // as PortalKitException.
          obj = Class.forName(classname).newInstance();
        }
        catch (ClassNotFoundException e)
        {
          String msg = "Cannot find class: " + classname;
          Log.logger.logp(Level.SEVERE, CLASSNAME, "returnObject", "Exception trying to find" + classname, e);
          throw new PortalKitException(msg);
        }
        catch (InstantiationException e)
        {
          String msg = "Cannot instantiate the class: " + classname;
          Log.logger.logp(Level.SEVERE, CLASSNAME, "returnObject", "Exception trying to instantiate" + classname, e);
          throw new PortalKitException(msg);
        }
        catch (IllegalAccessException e)
        {
          String msg = "Cannot access for instantiation, the class: " + classname;
          Log.logger.logp(Level.SEVERE, CLASSNAME, "returnObject", "Exception trying to access" + classname, e);
          throw new PortalKitException(msg);
        }
        ((HttpSession)_globalSpace).setAttribute(key, obj);
      }
      return obj;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASSNAME, "returnObject");
    }
  }
  
  
  /**
   * Caller responsible for removing an object,
   * referred to by key, a string, from a shared space.  The 
   * caller should supply his or her own string based key, 
   * that is preferably unique within the dimension of where 
   * portlets are expected to run.
   * @param key - The key to remove.
   */
  public synchronized void deleteObject(String key)
  {
    ((HttpSession)_globalSpace).removeAttribute(key);
  }
  
  /**
   * Caller responsible for getting an existing
   * object from a shared space, if not found, 
   * a null is returned.  Since this method is 
   * to get an existing object, the caller is responsible
   * for setting objects in the shared space.  The 
   * caller should supply his or her own string based key, 
   * that is preferably unique within the domain of the space where 
   * portlets are expected to run.
   * @param key - The string based key to look into the shared space for.
   */
  public synchronized Object getExistingObject(String key)
  {
    return((HttpSession)_globalSpace).getAttribute(key);
  }
}
