/*
 * Restores a list of server sessions from state strings carried in a web request, and exposes and
 * switches its active session. init takes the list from the factory, and each restore path calls
 * it before finding a state string in the request keys and handing it to the list's own
 * restoreState. setActiveSession activates a session by key. initActiveSessionFromRequestKeys
 * reads server, project and port from a previous request value and activates the match that
 * getSession finds. Both restoreStateFromRequest overloads return true when the request carries no
 * state string.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.ProjectInfoPersister;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionList;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
import com.ralrerix.web.platform.DisconnectedContainerServices;

import java.io.UnsupportedEncodingException;

public class WebSessionManagerImpl
  extends AbstractPersistable
  implements WebSessionManager
{
  /**
   * Fallback request key, returned by getKey; a value found under it is URL-decoded as UTF-8
   * before restoring.
   */
  public static final String WebSessionManagerState = "mstrSmgr";
  /**
   * Request key checked first; a value found under it is restored as it stands, without URL
   * decoding.
   */
  public static final String WebUserSessionManagerState = "usrSmgr";
  private static final String CLASS_NAME = "com.ralrerix.web.beans.WebSessionManagerImpl";
  /**
   * Reassigned from the factory on every init call, so it is set again at the start of each
   * restore.
   */
  protected WebIServerSessionList _sessionList;
  
  protected void init()
  {
    WebObjectsFactory factory = WebObjectsFactory.getInstance();
    _sessionList = factory.getIServerSessionList();
  }
  
  public WebIServerSessionList getSessionList()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", "getSessionList", 
        "Property value", _sessionList);
    }
    return _sessionList;
  }
  
  public WebIServerSession setActiveSession(String sessName)
  {
    WebIServerSession session = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", 
        "setActiveSession", "ENTRY", 
        sessName);
    }
    try
    {
      // When the lookup gives null, no session is activated and null is returned.
      session = (WebIServerSession)_sessionList.getByKey(sessName);
      if (session != null) {
        session.setActive();
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", 
          "setActiveSession", "RETURN", 
          session);
      }
    }
    return session;
  }
  
  public WebIServerSession getActiveSession()
  {
    WebIServerSession session = null;
    try
    {
      session = (WebIServerSession)_sessionList.getActiveSession();
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", 
          "getActiveSession", "Property value", 
          session);
      }
    }
    return session;
  }
  
  public boolean restoreStateFromRequest(RequestKeys requestValues)
  {
    boolean result = false;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", 
        "restoreStateFromRequest", "ENTRY", 
        requestValues);
    }
    try
    {
      init();
      String stateKey = null;
      
      // The user key has priority: the fallback key is read only when it holds no value at index
      // 0.
      stateKey = "usrSmgr";
      String stateStr = requestValues.getValue(stateKey, 0);
      if (stateStr == null)
      {
        stateKey = getKey();
        stateStr = requestValues.getValue(stateKey, 0);
        if (stateStr != null) {
          try
          {
            stateStr = WebURLDecoder.decode(stateStr, "UTF-8");
          }
          catch (UnsupportedEncodingException e)
          {
            // On failure the warning is logged and the undecoded string is still used for
            // restoring.
            Log.logger.logp(Level.WARNING, 
              "com.ralrerix.web.beans.WebSessionManagerImpl", "restoreStateFromRequest", 
              "cannot decode string in UTF-8", 
              e);
          }
        }
      }
      // Finding no state under either key counts as success, with the list just reinitialized.
      if (stateStr == null) {
        result = true;
        return result;
      }
      // stateKey records which key supplied the value, so subclasses can tell the two sources
      // apart.
      result = restoreState(requestValues, stateKey, stateStr);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", 
          "restoreStateFromRequest", "RETURN", 
          String.valueOf(result));
      }
    }
    return result;
  }
  
  /**
   * Subclasses can override this to use the request or the key; here both are ignored.
   */
  protected boolean restoreState(RequestKeys requestKeys, String key, String stateStr)
  {
    return restoreState(stateStr);
  }
  
  public boolean restoreState(String stateStr)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", "restoreState", 
        "ENTRY", stateStr);
    }
    boolean result = true;
    init();
    try
    {
      // A string starting with "m" is treated as wrapped state whose third token holds the list
      // state. In that branch the result stays true whatever the list restore reports, unlike the
      // plain branch below.
      if (stateStr.startsWith("m"))
      {
        // Skip the two leading tokens to reach the session list state
        FlatStateTokenizer st = new FlatStateTokenizer(stateStr);
        st.nextStr();
        st.nextStr();
        String sessionListStr = st.nextStr();
        restoreSessionListState(_sessionList, sessionListStr);
      }
      else
      {
        result = restoreSessionListState(_sessionList, stateStr);
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", "restoreState", 
          "RETURN", String.valueOf(result));
      }
    }
    return result;
  }
  
  /**
   * Reads the value with the single-argument getValue and does no URL decoding. init runs here and
   * again inside restoreState(String).
   */
  public boolean restoreStateFromRequest(RequestKeys requestValues, String key)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", 
        "restoreStateFromRequest", "ENTRY", 
        new String[] { requestValues.toString(), key });
    }
    boolean result = false;
    init();
    try
    {
      String stateStr = requestValues.getValue(key);
      if (stateStr == null) {
        result = true;
        return result;
      }
      result = restoreState(requestValues, key, stateStr);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.WebSessionManagerImpl", 
          "restoreStateFromRequest", "RETURN", 
          String.valueOf(result));
      }
    }
    return result;
  }
  
  public String getKey()
  {
    return "mstrSmgr";
  }
  
  /**
   * Returns whatever the list's own restoreState reports.
   */
  protected boolean restoreSessionListState(WebIServerSessionList sessionList, String stateStr)
  {
    int manualReset = 0;
    boolean ret = false;
    
    ret = sessionList.restoreState(stateStr);
    
    return ret;
  }
  
  /**
   * Returns the list's active session whether or not a previous session was matched, or null when
   * no list exists.
   */
  public WebIServerSession initActiveSessionFromRequestKeys(RequestKeys requestKeys, AbstractConfigurableContainerServices configurableContainerServices)
  {
    if (_sessionList == null) {
      return null;
    }
    String serializedServerFromPreviousSession = null;
    String serializedProjectFromPreviousSession = null;
    String serializedPortFromPreviousSession = null;
    
    String symmetricKeyFromPreviousSession = null;
    // Disconnected containers carry the previous request's state under a different request key.
    if ((configurableContainerServices instanceof DisconnectedContainerServices)) {
      symmetricKeyFromPreviousSession = "Main.aspx";
    } else {
      symmetricKeyFromPreviousSession = "mstrWeb";
    }
    String outBasePrevRequest = requestKeys.getValue(symmetricKeyFromPreviousSession);
    try
    {
      if (!StringUtils.isEmpty(outBasePrevRequest))
      {
        // The first token of the outer value is itself flat state; it is tokenized again and read
        // by ProjectInfoPersister for server, project and port.
        FlatStateTokenizer tokenizer = new FlatStateTokenizer(outBasePrevRequest);
        tokenizer = new FlatStateTokenizer(tokenizer.nextStr());
        ProjectInfoPersister pInfo = new ProjectInfoPersister(tokenizer, configurableContainerServices);
        serializedServerFromPreviousSession = pInfo.getServer();
        serializedProjectFromPreviousSession = pInfo.getProject();
        serializedPortFromPreviousSession = pInfo.getPort();
      }
      // With no server recorded, nothing is activated and the current active session is returned.
      if (!StringUtils.isEmpty(serializedServerFromPreviousSession))
      {
        int previousServerPort = 0;
        try
        {
          // For example "1234" gives port 1234, while a null or non-numeric port leaves 0 because
          // parseInt throws NumberFormatException.
          int port = Integer.parseInt(serializedPortFromPreviousSession);
          previousServerPort = port;
        }
        catch (NumberFormatException numberFormatException) {}
        // A failed lookup is ignored, and any other exception reaches the outer catch, so this
        // method never throws from this block.
        try
        {
          WebIServerSession session = getSession(serializedServerFromPreviousSession, 
            previousServerPort, serializedProjectFromPreviousSession);
          if (session != null) {
            session.setActive();
          }
        }
        catch (MSTRUncheckedException exc) {}
      }
    }
    catch (Exception localException) {}
    return (WebIServerSession)_sessionList.getActiveSession();
  }
  
  /**
   * Finds a session for a server and port, plus the project when one is given. Without a match it
   * falls back to the active session when the list holds any sessions, otherwise it returns null.
   */
  public WebIServerSession getSession(String previousServer, int previousServerPort, String previousProject)
  {
    WebIServerSession previousSession = null;
    if (_sessionList != null)
    {
      WebIServerSession[] pSessions = null;
      // A null project widens the search to every session on that server and port.
      if (previousProject == null) {
        pSessions = _sessionList.getByServer(previousServer, previousServerPort);
      } else {
        pSessions = _sessionList.getByServerProject(previousServer, previousServerPort, 
          previousProject);
      }
      if ((pSessions != null) && (pSessions.length > 0)) {
        // When several sessions match, the first in the returned array wins.
        return pSessions[0];
      }
      previousSession = null;
      // An empty list skips getActiveSession and yields null.
      if (_sessionList.size() > 0) {
        previousSession = (WebIServerSession)_sessionList.getActiveSession();
      }
    }
    return previousSession;
  }
}
