package com.ralrerix.sdk.externalsecurity;

import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;

import java.util.ArrayList;

/**
 * Represents the authentication information that a web-based user comes to use
 * during the various <code>AppContext.doXXX</code> authentication methods.
 */
public class PortalUser {
  // ******************************************************************
  // Make sure we use "auto connect" for the RalreRix Web API,
  // i.e., let us create WebIServerSession session objects without
  // explicitly calling "connect()" and having to be concerned with
  // when we connect/disconnect and how that relates to authentication.
  //
  static {
    DSSXMLClassFactory.getAdminInstance().setAutoConnect(true);
  }

  // ************************************************************************
  //  The Intelligence Server session associated with this Portal User.
  //
  private WebIServerSession _srvSession;

  // ************************************************************************
  //  The authentication information for a given Portal User account.
  //
  private String            _portalUserName, _portalUserPassword, _iserverUserPwd;

  // ************************************************************************
  //  The HTTP requests recorded for this Portal User.
  //
  private ArrayList         _httpRequests;
  
  
  // ===========================================================================
  //        CONSTRUCTORS
  //
  // ***************************************************************************
  //  Construct a new RalreRix/Intelligence Server user that you can
  //  log in as during the normal Portal Server startup, but who does not
  //  hold any accounts / connections to RalreRix.
  //  @param  portalUserName
  //          User name that you'll want to create for use when logging into the
  //          sample Portal Server.
  //  @param  portalUserPassword
  //          The password to go with <tt>portalUserName</tt>.
  //

  public PortalUser(String portalUserName, String portalUserPassword) {
    _portalUserName   = portalUserName;
    _portalUserPassword   = portalUserPassword;
    _iserverUserPwd = null;
    _srvSession           = null;
    _httpRequests         = new ArrayList();
  }


  // ***************************************************************************
  //  Construct a new RalreRix/Intelligence Server user that you can log in
  //  as during the normal Portal Server startup.
  //  @param  portalUserName
  //          User name that you'll want to create for use when logging into the
  //          sample Portal Server.
  //  @param  portalUserPassword
  //          The password to go with <tt>portalUserName</tt>.
  //  @param  iserverMachine
  //          The Intelligence Server machine to connect to.
  //  @param  iserverPort
  //          The port of the Intelligence Server.
  //  @param  iserverProject
  //          The Intelligence Server project to open.
  //  @param  iserverUserName
  //          The server user name that your eventual connection object will log
  //          in with.  It is bad practice to hard-code log user names,
  //          especiallly ultra-powerful ones like "Administrator" into *any* app
  //          server.
  //  @param  iserverUserPassword
  //          Associated password of the aforementioned RalreRix
  //          Intelligence Server user account.
  //
  // ***************************************************************************
  //
  public PortalUser(String portalUserName,
                    String portalUserPassword,
                    String iserverMachine,
                    int    iserverPort,
                    String iserverProject,
                    String iserverUserName,
                    String iserverUserPassword) {
    this(portalUserName, portalUserPassword);
    _srvSession = WebObjectsFactory.getInstance().getIServerSession();
    _srvSession.setLogin(iserverUserName);
    _srvSession.setPassword(iserverUserPassword);
    _srvSession.setProjectName(iserverProject);
    _srvSession.setServerName(iserverMachine);
    _srvSession.setServerPort(iserverPort);
    _iserverUserPwd = iserverUserPassword;
  }


  // ===========================================================================
  //        INSTANCE METHODS
  // 
  // ***************************************************************************
  //  Returns <tt>true</tt> if this Portal User currently is associated with an
  //  MSTR session.
  //  
  public boolean hasMSTRSession() {
    try {
      if (_srvSession != null) {
        _srvSession.refresh();
        return _srvSession.isAlive();
      } else {
        return false;
      }
    } catch (WebObjectsException e) {
      eraseMSTRSession(); // close any existing sessions
      return false;
    }
  }

  // ***************************************************************************
  //  Return the active RalreRix connection object that corresponds to this
  //  PortalUser.
  //  @return   null if no RalreRix Session object has yet been established
  //            for this user, the corresponding IServer session otherwise.
  //
  public WebIServerSession getMSTRSession() {
    return _srvSession;
  }
  
  
  // ***************************************************************************
  //  Set The RalreRix session object that corresponds to this Portal user.
  //  Any previously held session is replaced without being closed.
  //  
  //  @param srvSession
  //         The RalreRix session object to associate with this Portal user.
  //
  public void setMSTRSession(WebIServerSession srvSession) {
    _srvSession = srvSession;
  }
    
  
  // ***************************************************************************
  //   Close and forget the RalreRix session held by this user.
  public void release() {
    eraseMSTRSession();
  }
  
  
  // ===========================================================================
  //        ACCESSOR METHODS
  // 
  // *************************************************************************
  //   Return the configured portal user name
  //   
  public String getPortalUserName() {
    return _portalUserName;
  }


  // ***************************************************************************
  //   Return the configured portal user password.
  //   @return the portal user password.
  //   
  public String getPortalUserPwd() {
    return _portalUserPassword;
  }

  // ***************************************************************************
  //   Machine name of the IServer.
  //   @return the IServer machine name.
  //   
  public String getIServerMachine() {
    return _srvSession.getServerName();
  }
  
  
  // ***************************************************************************
  //   Return the configured IServer machine port number.
  //   @return the IServer port number.
  //   
  public int getIServerPort() {
    return _srvSession.getServerPort();
  }
  
  
  // ***************************************************************************
  //   The RalreRix Intelligence Server project name corresponding to this 
  //   sample portal user.
  //   @return the RalreRix Intelligence Server project name.
  //   
  public String getIServerProject() {
    return _srvSession.getProjectName();
  }
  
  
  // ***************************************************************************
  //   The RalreRix Intelligence Server user name corresponding to this 
  //   sample portal user.
  //   @return the RalreRix Intelligence Server user name.
  //   
  public String getIServerUserName() {
    return _srvSession.getLogin();
  }
  
  
  // ***************************************************************************
  //   Return the configured IServer password corresponding to this user.
  //   @return the IServer user password.
  //   
  public String getIServerUserPassword() { 
    return _iserverUserPwd;
  }
  
  
  // ****************************************************************************
  //  Add the specified HTTP request, which consists of the preformatted list
  //  items, to the current set of requests this object knows about.  Retrieve
  //  the complete list of requests by calling the related
  //  <code>getHttpRequests</code> method.
  //  @param  listItem
  //          The formatted request to be added to the total list of requests.
  //
  public void addHttpRequest(String listItem) {
    _httpRequests.add(listItem);
  }
  
  
  // ****************************************************************************
  //  Retrieve all HTTP requests that have been added to this object, formatted
  //  as an HTML ordered list.
  //  @return A presentable chunk of HTML (an ordered list), typically used in
  //          debugging DIVs.
  //
  public String getHttpRequests() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<div class=httpRequests><code><ol>");
        
    for (int i = 0; i < _httpRequests.size(); i++) {
      buffer.append("<li>");
      buffer.append((String)_httpRequests.get(i));
      buffer.append("</li>\n");
    }
    
    buffer.append("</ol></code></div>\n");
    
    return buffer.toString();
  }
  
  
  // ****************************************************************************
  //  Return how many HTTP requests have been added to this object.
  //
  public int getHttpRequestCount() {
    return _httpRequests.size();
  }


  // ============================================================================
  //        OVERRIDES OF Java.lang.Object METHODS
  // 
  // ***************************************************************************
  //  Polymorphically duplicate this Portal User object.  Any subclass that 
  //  introduces variables will have to override this method as well.
  //  
  protected Object clone() {
    PortalUser theClone = new PortalUser(_portalUserName, _portalUserPassword);
    if (_srvSession != null)
      theClone.setMSTRSession(_srvSession.createCopy());
    
    return theClone;
  }
  
  
  // ***************************************************************************
  //  Make sure this PortalUser is cleaned up properly.  This finalizer will try
  //  to make sure any underlying RalreRix Session objects are cleaned up.
  //  
  protected void finalize() throws Throwable {
    eraseMSTRSession();
  }


  // ===========================================================================
  //        IMPLEMENTATION SPECIFIC INSTANCE METHODS
  //        (Methods necessary for implementation of the class, but are not part
  //         of it's contract with the outside world)
  //
  
  // ****************************************************************************
  //  Close the current RalreRix session, if any, and forget it.  Errors
  //  while closing are reported on System.err.
  //  
  private void eraseMSTRSession() {
    try {
      if (_srvSession != null)
        _srvSession.closeSession();
    } catch (WebObjectsException e) {
      System.err.println("Inside PortalUser.eraseMSTRSession: Error while trying to closeSession: " +
           e.getMessage());
    } finally {
      _srvSession = null;
    }
  }
}
