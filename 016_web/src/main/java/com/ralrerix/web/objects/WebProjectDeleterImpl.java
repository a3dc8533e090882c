/*
 * Deletes a project by passing the factory's current server session id and the project id to the
 * server session's deleteProject; server errors are not caught here and reach the caller as
 * MSTRWebAPIException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.MSTRWebAPIException;

public class WebProjectDeleterImpl
  implements WebProjectDeleter
{
  private final IDSSXMLServerSession session;
  private final WebObjectsFactory factory;
  
  public WebProjectDeleterImpl(IDSSXMLServerSession session, WebObjectsFactory factory)
  {
    this.session = session;
    this.factory = factory;
  }
  
  public void deleteProject(String projectId)
    throws MSTRWebAPIException, WebObjectsException
  {
    // The session id is read on each call, not stored at construction.
    String sessionID = factory.getIServerSession().getSessionID();
    session.deleteProject(sessionID, projectId);
  }
}
