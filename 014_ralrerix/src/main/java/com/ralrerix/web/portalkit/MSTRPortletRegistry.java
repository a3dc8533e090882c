package com.ralrerix.web.portalkit;

import com.ralrerix.utils.log.Level;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class implements a synchronized registry of 
 * MSTRPortlets instances. The registry is intended to be a
 * per web application store of application level data.
 * An entry in the portlet registry corresponds to a portlet registry
 * entry, such as an in-process-WebBean.
 */
public class MSTRPortletRegistry 
{

  private String CLASSNAME = "com.ralrerix.web.portalkit.MSTRPortletRegistry";
  private HashMap _portletEntries;
  /**
   * Suffix appended to the next registered key; it starts at 1.
   */
  private int _nextID;
  
   
  
  /**
   * Create a new MSTRPortletRegistry.
   */
  public MSTRPortletRegistry()
  {
    super();
    _portletEntries = new HashMap();
    _nextID = 1;
  }
  
  private void updateID()
  {
    // Wraps back to 1 instead of overflowing into negative numbers; keys may then repeat.
    if (_nextID >= Integer.MAX_VALUE)
    {
      _nextID = 1;
    }
    else
    {
      _nextID++;
    }
  }
  
  /**
   * Registers a portlet in the currently used Registry.
   * @param portletGUESTID - Prefix of the key that identifies the portlet; a running
   * number is appended to it.
   * @param strPortletType - The portlet type.
   */
  public synchronized MSTRPortletRegistryEntry registerPortlet(String portletGUESTID, String strPortletType) 
    throws PortalKitException
  {
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASSNAME, "registerPortlet");
  
    try
    {
      // Throws NullPointerException when the prefix is null.
      String strPortletGUESTID = new String(portletGUESTID);
      // Example: prefix "P" with _nextID 7 gives key "P7", and the next registration uses 8.
      String strKey = strPortletGUESTID + Integer.toString(_nextID);
      MSTRPortletRegistryEntry pre = new MSTRPortletRegistryEntry(strKey, strPortletType);
      // A duplicate key has already replaced the old entry before the exception is thrown, and the
      // ID is not advanced.
      if (_portletEntries.put(strKey, pre) != null)
      {
        String msg = "Duplicate portlet ID detected = " + strKey;
        Log.logger.logp(Level.SEVERE, CLASSNAME, "registerPortlet", msg);
        throw new PortalKitException("Duplicate portlet ID detected in registry = " + strKey);
      }
      updateID();
      return pre;
    }
    finally
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASSNAME, "registerPortlet");
    }
   
  }
  
  /**
   * Removes a portlet from the currently used Registry
   * @param portletGUESTID - The key used to identify and locate the portlet.
   */
  public synchronized void removePortlet(String portletGUESTID)
  {
    _portletEntries.remove(portletGUESTID);
  }
  
  /**
   * Retrieve a registry entry, which is the tracking entry for a portlet using 
   * key based spec. A reference to the MSTRPortletRegistryEntry is returned.
   */
  public synchronized MSTRPortletRegistryEntry getPortlet(String key)
  {
    return (MSTRPortletRegistryEntry)_portletEntries.get(key);
  }
  
  /**
   * Retrieve all the portlet entries registered in this registry.
   * @return An Enumeration of <code>MSTRPortletRegistryEntry</code>'s.
   */
  public synchronized Enumeration getEntries()
  {
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASSNAME, "getEntries");
    try 
    {
      // Copies the entries so the enumeration stays valid after the lock is released and the
      // registry changes.
      HashMap clonedPortletEntries = new HashMap();
      clonedPortletEntries.putAll(_portletEntries);
      Collection col = clonedPortletEntries.values();
      return (Collections.enumeration(col));
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASSNAME, "getEntries");
    }
  }

  /**
   * Retrieve all the portlet entries registered in this registry but filtered on a portlet
   * type.
   * @return An Enumeration of <code>MSTRPortletRegistryEntry</code>'s of that type.
   */
  public synchronized Enumeration getEntriesByPortletType(String portletTypeFilter)
  {
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASSNAME, "getEntriesByPortletType");
    try 
    {
      HashMap clonedPortletEntries = new HashMap();
      Iterator iter = _portletEntries.values().iterator();
  
      while (iter.hasNext() )
      {
        MSTRPortletRegistryEntry next = (MSTRPortletRegistryEntry)iter.next();
        String nextType = next.getPortletType();
        // Throws NullPointerException if an entry was registered with a null type.
        if (nextType.equals(portletTypeFilter))
          clonedPortletEntries.put(next.getKey(), next);
      }
      Collection col = clonedPortletEntries.values();
      return (Collections.enumeration(col));
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASSNAME, "getEntriesByPortletType");
    } 
  }
}
