package com.ralrerix.web.portalkit;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebBean;

/**
 * Maintain an entry in the MSTRPortletRegistry by wrapping some attributes 
 * that enable the tracking of a portlet connecting to the Intelligence Server.
 */
public class MSTRPortletRegistryEntry
{

  private String CLASSNAME = "com.ralrerix.web.portalkit.MSTRPortletRegistryEntry";
  private String _portletType;
  private boolean _useRemoteBean;
  private boolean _beanAvailable;
  private WebBean _webBean;
  private String _portletKey;
  /**
   * Kept in milliseconds; 0 means wait with no time limit.
   */
  private int _waitTimeout;
  
  MSTRPortletRegistryEntry(String portletKey, String strPortletType)
  {
    _portletType = strPortletType;
    _useRemoteBean = false;
    _beanAvailable = false;
    _webBean = null;
    _portletKey = portletKey;
    _waitTimeout = 0;
  }
  
  public void setWaitTimeout(int waitTimeout)
  {
    // Converts seconds to milliseconds, for example 30 becomes 30000. Very large values overflow
    // int.
    _waitTimeout = (waitTimeout * 1000);
  }
  
  public String getKey()
  {
    return _portletKey;
  }
  
  public String getPortletType()
  {
    return _portletType;
  }
  
  /**
   * Marks this entry as one whose bean is supplied by another portlet,
   * so <code>getWebBean</code> waits for it to become available.
   */
  public synchronized void setAsRemoteBeanHandler()
  {
    _useRemoteBean = true;
  }
  
  /**
   * Marks this entry as one whose bean is returned without waiting.
   */
  public synchronized void setAsLocalBeanHandler()
  {
    _useRemoteBean = false;
  }

  
  /**
   * Flags that the bean has been set in this registry entry
   * and wakes a waiting reader.
   */
  public synchronized void setBeanAvailable()
  {
    _beanAvailable = true;
    // notify wakes only one waiting reader.
    this.notify();
  }
  
  /**
   * Flags that the bean has not been set in this registry entry.
   */
  public synchronized void setBeanNotAvailable()
  {
    _beanAvailable = false;
  }
  
  /**
   * Set the bean into this registry entry.  The registry entry
   * may contain null.
   * @param webBean This bean will be used to exchange data with 
   * other portlets.
   */
  public synchronized void setWebBean(WebBean webBean)
  {
    _webBean = webBean;
  }
  
  /**
   * Return the bean of this registry entry, which may be null.
   * For a remote bean handler, waits up to the configured timeout
   * for the bean to become available.
   */
  public synchronized WebBean getWebBean() throws PortalKitException
  {
    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASSNAME, "getWebBean");
    try 
    {
      // Local handlers return the bean at once, without waiting.
      if (_useRemoteBean == true)
      {
        if (_beanAvailable == false)
        {
          // now wait and let portlet notify of success 
          // using the timeout in milliseconds for the wait.
          try
          {
            // Waits only once. A timeout or spurious wakeup falls through and returns whatever
            // bean is set, which may be null; only an interrupt throws.
            this.wait(_waitTimeout);
          }
          catch (InterruptedException e)
          {
            String msg = "Exception or timeout while waiting for bean from portlet " + _portletKey;
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getWebBean", msg, e);
            throw new PortalKitException("Time out while waiting for bean. Check MaxBeanAvailWait config parameter. Also ensure that portlets are rendered in parallel.");
          }
        }
        // Each availability signal is used up by one read, so the next remote read waits again.
        _beanAvailable = false;
      }
      return _webBean;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASSNAME, "getWebBean");
    }
  }
}
