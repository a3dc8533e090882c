package com.ralrerix.sdk.externalsecurity;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Parse the Form for managing Portal Users.  Allows an administrator to add
 * and view the Portal Users that are valid in this Portal sample.
 */
public class PortalAdminForm extends AbstractForm {
  // *************************************************************************
  //   These are the form fields that can be passed to this FORM, whose names
  //   match what is specified in the actual JSP.  If the names are changed here
  //   they will have to be changed in the JSP as well.
  //
  /** @suppress */
  public final static String PARAM_NAME_PORTAL_USER_NAME = "portalUserName";
  /** @suppress */
  public final static String PARAM_NAME_PORTAL_USER_PWD = "portalUserPwd";
  /** @suppress */
  public final static String PARAM_NAME_ISERVER_MACHINE = "IServerName";
  /** @suppress */
  public final static String PARAM_NAME_ISERVER_PORT    = "IServerPort";
  /** @suppress */
  public final static String PARAM_NAME_ISERVER_PROJECT = "IServerProj";
  /** @suppress */
  public final static String PARAM_NAME_ISERVER_USER_NAME = "IServerUser";
  /** @suppress */
  public final static String PARAM_NAME_ISERVER_USER_PWD = "IServerPwd";

  // ***************************************************************************
  //   The "showUser" parameter names an existing portal user whose settings
  //   should be loaded into the form.
  //
  /** @suppress */
  public final static String PARAM_NAME_SHOW_USER      = "showUser";

  // ***************************************************************************
  //   This is the JSP we should go to for "special nonstandard" functions such
  //   as adding a Portal User or choosing a Portal User to "log in" as.
  //
  /** @suppress */
  public final static String URL_TO_PORTAL_ADMIN_PAGE = "PortalAdmin.jsp";

  private PortalUser _selectedPortalUser;


  // ===========================================================================
  //        CONSTRUCTORS
  //
  // ***************************************************************************
  //  Construct a new <code>PortalAdminForm</code> for managing Web-based
  //  PortalUsers.
  //
  // ***************************************************************************
  //
  public PortalAdminForm(HttpServletRequest request) {
    super(request);
  }


  // ===========================================================================
  //        PUBLIC INSTANCE METHODS
  //
  // ***************************************************************************
  //  Produce a table where each of the existing Portal users will be displayed
  //  as a link.  When the link is clicked, we show that user's form values.
  //  We organize the table so the user can quickly glance and see what portal
  //  users they've already defined.
  //  @param  prompt
  //          Usually <i>"Pick an existing user to see their details."</i>.  The
  //          string is prepended to the reserved HTML that we're going to
  //          render in this method and is meant to be visible the the
  //          administrator interacting with this form.
  //  @return The string of HTML representing a table of existing portal
  //          users, to be embedded inside another form.
  //
  // ***************************************************************************
  //
  public String generateTableOfExistingUsers(String prompt) {
    StringBuffer buffer = new StringBuffer();
    Enumeration  iter;

    iter = PortalUsers.getPortalUsers();
    if (iter.hasMoreElements()) {
      buffer.append(prompt).append("\n");
      buffer.append("<table cellspacing=6>\n");

      for (int i = 0; iter.hasMoreElements(); i++) {
        PortalUser user = (PortalUser)iter.nextElement();
        String     portalUserName = user.getPortalUserName();

        if (i % 3 == 0) buffer.append("\t<tr>\n");
        buffer.append("\t\t<td>");

        // ******************************************************************
        // Because we're passing additional parameters to a different JSP,
        // just hardcode the reference to the JSP we're going to link to.
        //
        buffer.append("<a href=\"../jsp/");
        buffer.append(URL_TO_PORTAL_ADMIN_PAGE);
        buffer.append("?");
        buffer.append(PARAM_NAME_SHOW_USER).append("=").append(escapeHtml(portalUserName));
        buffer.append("\">");

        buffer.append(escapeHtml(portalUserName));
        buffer.append("</a>");

        buffer.append("</td>\n");

        // *********************************************************************
        // If we just added the last element in the row, end the row.
        //
        if (i % 3 == 2) buffer.append("\t</tr>\n");
      }

      buffer.append("</table>\n");
    }

    return buffer.toString();
  }


  // ===========================================================================
  //        IMPLEMENTATION SPECIFIC INSTANCE METHODS
  //        (Methods necessary for implementation of the class, but are not part
  //         of it's contract with the outside world)
  //
  // ***************************************************************************
  //  Handle the logic of this form submission.  If a Portal User's name is in
  //  the request, we just bring up the configuration for the named user.
  //  "doit" indicates that the user wants the new portal user account created
  //  in memory.
  //
  // ***************************************************************************
  //
  protected void processForm() {
    PortalUser       existingUser, newUser;
    String           str;

    // ************************************************************************
    //   If a Portal User's name is in the request, we just bring up the
    //   configuration for the named user.
    //
    str = _request.getParameter(PARAM_NAME_SHOW_USER);
    if (str != null) {
      // *********************************************************************
      //  This doesn't change any state, so we just display the capabilities
      //  of the selected user if the user does exist and give the admin a
      //  wrist slap if they try to lookup a user that doesn't exist.
      //
      existingUser = PortalUsers.getNamedPortalUser(str);
      if (existingUser != null) {
        setErrorMsg("Loading settings for user: " + str);
        _selectedPortalUser = existingUser;
      } else {
        setErrorMsg("No user account exists for user: " + str);
        _selectedPortalUser = null;
      }

      return;
    }

    // ************************************************************************
    //  "doit" indicates that the user wants the new user account created
    //  in memory.  We validate the fields and then open an IServer session
    //  to reject any account that specifies bad credentials.
    //
    if (_request.getParameter("doit") != null) {
      // *****************************************************************************
      //  PORTAL USERS
      //
      str = _request.getParameter(PARAM_NAME_PORTAL_USER_NAME);
      if (str == null || str.equals("")) {
        setErrorMsg("No user name supplied for the Portal User!");
        return;
      }
      if (str.indexOf(' ') != -1) {
        setErrorMsg("Spaces are not allowed in the Portal User name!");
        return;
      }
            
      String portalUserName = str;
      
      str = _request.getParameter(PARAM_NAME_PORTAL_USER_PWD);
      if (str == null || str.equals("")) {
        setErrorMsg("All Portal Users need non-empty passwords!");
        return;
      }
      
      String portalUserPassword = str;

      // *****************************************************************************
      //  ISERVER MACHINES
      //
      str = _request.getParameter(PARAM_NAME_ISERVER_MACHINE);
      if (str == null || str.equals("")) {
        setErrorMsg("You must supply a non-empty Intelligence Server Machine name!");
        return;
      }
      if (str.indexOf(' ') != -1) {
        setErrorMsg("Spaces are not allowed in the Server Machine name!");
        return;
      }
      
      String                 iserverMachine = str;
      
      str = _request.getParameter(PARAM_NAME_ISERVER_PORT);
      if (str == null || str.equals("")) {
        setErrorMsg("You must supply a numeric Intelligence Server port number!");
        return;
      }
      
      int iserverPort = 0;
      try {
        iserverPort = Integer.parseInt(str);
      } catch (NumberFormatException e) {
        setErrorMsg("Invalid port number specified: " + str);
        return;
      }

      // *****************************************************************************
      // Now simple sanity check some of the data.
      //
      str = _request.getParameter(PARAM_NAME_ISERVER_PROJECT);
      if (str == null || str.equals("")) {
        setErrorMsg("You must supply a non-empty Intelligence Server Project name!");
        return;
      }
      
      String                 iserverProject = str;
      
      str = _request.getParameter(PARAM_NAME_ISERVER_USER_NAME);
      if (str == null || str.equals("")) {
        setErrorMsg("You must supply a non-empty Intelligence Server User name!");
        return;
      }
      if (str.indexOf(' ') != -1) {
        setErrorMsg("Spaces are not allowed in the Intelligence Server User name!");
        return;
      }
      
      String                 iserverUser = str;

      // **********************************************************************
      //  Really create us a brand new user here.  Starting up an MSTR session
      //  is the easiest way to really test if the credentials are "good" or
      //  not.
      // 
      WebIServerSession session;
      try {
        newUser = new PortalUser(portalUserName,
                                 portalUserPassword,
                                 iserverMachine,
                                 iserverPort,
                                 iserverProject,
                                 iserverUser,
                                 getParam(PARAM_NAME_ISERVER_USER_PWD));
        session = newUser.getMSTRSession();
      } catch (MSTRUncheckedException e) {
        setErrorMsg("Encounted error while acquiring IServer session.  Please Check all your fields\n" + e);
        return;
      }
      try {
        // This is like another "wrist slap" check--we're checking to make sure
        // we can at least obtain a session ID with these credentials
        str = session.getSessionID();
        session.closeSession();
      } catch (WebObjectsException e) {
          setErrorMsg(e.getMessage());
          return;
      }      
      str = PortalUsers.addPortalUser(newUser);
      setErrorMsg(str);
    }
  }


  // ***************************************************************************
  //  If a portal user has been selected, return that user's setting for the
  //  named field; otherwise return the value of the parameter from the
  //  current form.
  //  @param  name
  //          The name of the parameter whose value we want to obtain.
  //  @return the (String) value of the named parameter.
  //
  // ***************************************************************************
  //
  private static String escapeHtml(String s) {
    if (s == null)
      return null;
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  out.append("&amp;");  break;
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }


  protected String getParam(String name) {
    if (_selectedPortalUser != null) {
      if (name.equals(PARAM_NAME_PORTAL_USER_NAME))
        return _selectedPortalUser.getPortalUserName();
      if (name.equals(PARAM_NAME_PORTAL_USER_PWD))
        return _selectedPortalUser.getPortalUserPwd();
      if (name.equals(PARAM_NAME_ISERVER_MACHINE))
        return _selectedPortalUser.getIServerMachine();
      if (name.equals(PARAM_NAME_ISERVER_PORT))
        return new Integer(_selectedPortalUser.getIServerPort()).toString();
      if (name.equals(PARAM_NAME_ISERVER_PROJECT))
        return _selectedPortalUser.getIServerProject();
      if (name.equals(PARAM_NAME_ISERVER_USER_NAME))
        return _selectedPortalUser.getIServerUserName();
      if (name.equals(PARAM_NAME_ISERVER_USER_PWD))
        return _selectedPortalUser.getIServerUserPassword();

      throw new IllegalStateException("Unexpected Param: " + name);
    }
  
    return super.getParam(name);
  }
}
