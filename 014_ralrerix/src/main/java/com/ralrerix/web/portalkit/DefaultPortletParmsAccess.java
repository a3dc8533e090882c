package com.ralrerix.web.portalkit;

import com.ralrerix.web.platform.ContainerServices;

/**
 *  This class is provided as a default
 *  implementation for the PortletParmsAccess interface.
 *  Every lookup reads the request attributes of the container.
 */
public class DefaultPortletParmsAccess implements PortletParmsAccess
{
  
  /**
   * Every scope lookup below reads the same request attributes, so app, portlet and instance
   * values cannot differ.
   */
  protected ContainerServices _services;

    /**
   * Create a new DefaultPortletParmsAccess.
   */
  public DefaultPortletParmsAccess(ContainerServices services)
  
{
      _services = services;
  }
  
  
  /**
   * Use this method to retrieve a configuration value by - name.
   * Use this method to access config parms that can be shared among 
   * all portlets within the same web application.
   * @param s - The parm name, enum is defined in EnumPortletParms.
   * @return - An object that represents the found value.
   */
  public Object getPortletAppValue(String s)
  {
    // my default implementation, just access from 
    // the request attributes.
    Object obj = _services.getRequestAttribute(s);
    // Returns null when the attribute is not set on the request.
    return obj;
  }
  
  /**
   * Use this method to retrieve a configuration value by - name.
   * Use this method to access config parms that can be shared among 
   * all unique portlet instances that correspond to a distinct kind
   * of portlet.
   * @param s - The parm name, enum is defined in EnumPortletParms.
   * @return - An object that represents the found value.
   */
  public Object getPortletValue(String s)
  {
    // my default implementation, just access from 
    // the request attributes.
    Object obj = _services.getRequestAttribute(s);
    return obj;
  }
  
  /**
   * Use this method to retrieve a configuration value by - name.
   * Use this method to access config parms of a single portlet instance.
   * @param s - The parm name, enum is defined in EnumPortletParms.
   * @return - An object that represents the found value.
   */
  public Object getPortletInstanceValue(String s)
  {
    // my default implementation, just access from 
    // the request attributes.
    Object obj = _services.getRequestAttribute(s);
    return obj;
  }
  
  /**
   * Use this method to retrieve a configuration value by - name,
   * from the most specific parameter scope.
   *
   * @param s - The parm name, enum is defined in EnumPortletParms.
   * @return - An object that represents the found value.
   */
  public Object getMostSpecificValue(String s)
  {
    // my default implementation, just access from 
    // the request attributes.
    Object obj = _services.getRequestAttribute(s);
    // The most specific scope is just the request attribute, as for the other scopes.
    return obj;
  }
  
  
}
