package com.ralrerix.sdk.externalsecurity;

import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.platform.ContainerServices;

import javax.servlet.http.HttpServletRequest;

/**
  * The <code>DemoManager</code> class is an ultra-simple mechanism for
  * managing the UI-related configuration of this demo.
  */
public class DemoManager extends AbstractForm {
  // ===========================================================================
  //        Constants
  //
  /**
    * This authentication mode indicates that the authentication mode is not
    * known.
    */
  final public static int AUTHENTICATION_MODE_UNKNOWN       = 0;
  /**
    * This authentication mode indicates the RalreRix application should
    * use a custom login page instead of the default RalreRix login page.
    */
  final public static int AUTHENTICATION_MODE_CUSTOM_LOGIN  = 1;
  /**
    * This authentication mode indicates the RalreRix application should
    * use the built-in "user mapping" policy for authentication instead of
    * prompting the user for a user name and password.
    */
  final public static int AUTHENTICATION_MODE_USER_MAPPING  = 2;

  // ***************************************************************************
  //  These are the names of the parameters that can appear in the Demo Admin
  //  Page.  These values must match those used in the JSPs.
  //
  /** @suppress */
  private final static String PARAM_NAME_ENABLE_AUTHENTICATION = "enaAuthen";
  /** @suppress */
  private final static String PARAM_NAME_AUTHENTICATION_MODE   = "authenMode";
  /** @suppress */
  private final static String PARAM_NAME_ENABLE_AUTHORIZATION  = "enaAuthor";
  /** @suppress */
  private final static String PARAM_NAME_MAX_REQUESTS          = "maxReqs";
  /** @suppress */
  private final static String PARAM_NAME_ENABLE_LOGGING        = "enableLogging";

  /** @suppress */
  public final static String URL_TO_DEMO_ADMIN_PAGE  = "../plugins/ESM/jsp/DemoAdmin.jsp";
  /** @suppress */
  public final static String URL_TO_PORTAL_MAIN_PAGE = "../plugins/ESM/jsp/PortalMain.jsp";


  // ===========================================================================
  //        Class State
  //
  // ***************************************************************************
  // The following members are the (persistent) UI settings related to the
  // demo.  Each of these members are global to all instances (and threads)
  // of this demo.
  //
  private static boolean _authenticationEnabled = false;
  private static int     _authenticationMode    = AUTHENTICATION_MODE_CUSTOM_LOGIN;
  private static boolean _authorizationEnabled  = false;
  private static int     _maxRequests           = 5;



  /**
    * Construct a new Demo Manager.
    * @param   request
    *          The Servlet Request, used to fetch state as the user interacts
    *          with the internal Demo Admin page.
    */
  public DemoManager(HttpServletRequest request) {
    super(request);
  }


  // ===========================================================================
  //        CLASS METHODS
  //
  // ***************************************************************************
  // Return whether External Authentication is enabled for this demo.
  // @return true if External Authentication is enabled, false otherwise.
  //
  /**
    * Return whether custom authentication is enabled for this demo.
    * @return true if External Authentication is enabled, false otherwise.
    */
  public static boolean isAuthenticationEnabled() { return _authenticationEnabled; }


  // ***************************************************************************
  // Return whether External Authorization is enabled for this demo.  External
  // Authorization enforces a per-user limit on how many HTTP requests can
  // be processed in a each user's HTTP session.
  // @return true if External Authorization is enabled, false otherwise.
  //
  /**
    * Return whether custom authorization is enabled for this demo.  This
    * setting is controlled from the admin page.
    * @return true if External Authorization is enabled, false otherwise.
    */
  public static boolean isAuthorizationEnabled() { return _authorizationEnabled; }


  // ***************************************************************************
  // Return the mode for External Authentication.  Only applicable if
  // External Authentication is enabled for this demo.
  // @return <code>AUTHENTICATION_MODE_CUSTOM_LOGIN</code> for "custom
  // login page" mode or <code>AUTHENTICATION_MODE_USER_MAPPING</code> for
  // "user mapping" mode.
  // @see #isAuthenticationEnabled()
  //
  /**
    * Return the current mode for custom authentication (if enabled).
    * @return <code>AUTHENTICATION_MODE_CUSTOM_LOGIN</code> for "custom
    *         login page" mode or <code>AUTHENTICATION_MODE_USER_MAPPING</code> for
    *         "user mapping" mode.  Note this return value is meaningless unless
    *         custom login is currently enabled.
    * @see   #isAuthenticationEnabled
    */
  public static int getAuthenticationMode() { return _authenticationMode; }


  // ***************************************************************************
  // Return the current limit on how many HTTP requests a user can make in
  // their HTTP session.
  // @return the quota from which to enforce authorization -- the total number of
  // HTTP requests that a user can make in their session.
  //
  /**
    * Return the maximum number of HTTP requests that can be made on behalf
    * of any user to the application (as enforced via custom authorization).
    * @return the quota from which to enforce authorization -- the total number of
    * HTTP requests that a user can make in their session.
    * @see #isAuthorizationEnabled()
    */
  public static int getHttpRequestMaximum() { return _maxRequests; }



  // ***************************************************************************
  // Generate a bit of DHTML showing the external security settings of the
  // demo.
  // @param component  The RalreRix component being loaded into the
  //        dashboard.  This is a parameter so we can access portlet-specific
  //        state such as information about the user and how many requests they
  //        have issued as they interact with the portlet.
  // @return The HTML to display some minimal statistics, how many HTTP requests
  //         the current user has made, etc.
  //
  /**
    * Generate a bit of DHTML that has been formated for external use.  This
    * particular DHTML is used to display the demo-specific settings in a
    * floating DIV.
    * @param component  The RalreRix component being loaded into the
    *        dashboard.  This is a parameter so we can access portlet-specific
    *        state such as information about which security object is controlling
    *        this portlet and, if one is in use, how many requests we have
    *        issued as we interact with the portlet.
    * @return
    *        The snippet of DHTML to add to the rendered page.  Note this DHTML
    *        does not need to be inserted into any existing <code>FORM</code>,
    *        but it will need to be explicitly be placed in the page you are
    *        trying to create.
    */
  public static String generateMonitorHTML(PageComponent component) {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<style type=\"text/css\">\n");
    buffer.append("\tdiv#es_monitor {\n");
    buffer.append("\t\tbackground-color: #fc9;\n");
    buffer.append("\t\tfilter:alpha(opacity=90);   /* for IE browsers */\n");
    buffer.append("\t\t-moz-opacity: 0.90;         /* for Mozilla browsers */\n");
    buffer.append("\t\topacity: 0.90;              /* for CSS3 compliant browsers */\n");
    buffer.append("\t\tposition: fixed;            /* Doesn't work w/IE 6. */\n");
    buffer.append("\t\tfloat: right;               /* Needed for IE */\n");
    buffer.append("\t\tright: 0.5em;\n");
    buffer.append("\t\tz-index: 100;\n");
    buffer.append("\t\tbottom: 0.5em;\n");
    buffer.append("\t}\n");
    buffer.append("\t#es_monitor .title {\n");
    buffer.append("\t\tfont-weight: bold;\n");
    buffer.append("\t\ttext-align: center;\n");
    buffer.append("\t}\n");
    buffer.append("</style>\n");

    buffer.append("<div id=\"es_monitor\" name=\"es_monitor\" iframe=\"true\">\n");
    buffer.append("\t<table border=\"2\">\n");
    buffer.append("\t\t<tr>\n");
    buffer.append("\t\t\t<td class=\"title\">External Security Monitor</td>\n");
    buffer.append("\t\t</tr>\n");

    ContainerServices         cs  = null;
    ExternalSecurity          esm = null;
    PortalUser                user = null;
    java.lang.String          esName = null;


    if (component != null) {
      AppContext  ac = component.getAppContext();
      if (ac != null) {
        esm = ac.getExternalSecurity();
        cs  = ac.getContainerServices();
        if (esm != null)
          esName = esm.getClass().getName();
        else
          esName = "No External Security Object specified";
      } else
        esName = "Unknown External Security Class";
    } else
      esName = "Unknown External Security Class";

    // **************************************************************
    // Now that we have the basic container-related objects, add the
    // external security manager's class name.
    //
    buffer.append("\t\t<tr>\n");
    buffer.append("\t\t\t<td>").append(esName).append("</td>\n");
    buffer.append("\t\t</tr>\n");

    if (esm != null && esm.getClass() == SampleExternalSecurity.class) {
      buffer.append("\t\t<tr>\n");
      buffer.append("\t\t\t<td>Custom Authentication Enabled? <strong>");
      if (_authenticationEnabled)
        buffer.append("Yes");
      else
        buffer.append("No");
      buffer.append("</strong></td>\n");
      buffer.append("\t\t</tr>\n");

      if (_authenticationEnabled) {
        //  <tr>
        //    <td align=right>Authentication Mode: <strong>...</strong></td>
        //  </tr>
        buffer.append("\t\t<tr>\n");
        buffer.append("\t\t\t<td align=right>Authentication Mode: <strong>");
        if (_authenticationMode == AUTHENTICATION_MODE_CUSTOM_LOGIN)
          buffer.append("Custom Login Page");
        else if (_authenticationMode == AUTHENTICATION_MODE_USER_MAPPING)
          buffer.append("User Mapping");
        else
          buffer.append("Unknown Authentication Mode! [" + _authenticationMode + "]");
        buffer.append("</strong></td>\n");
        buffer.append("\t\t</tr>\n");
      }

      //  <tr>
      //    <td>Custom Authorization Enabled? <strong>...</strong></td>
      //  </tr>
      buffer.append("\t\t<tr>\n");
      buffer.append("\t\t\t<td>Custom Authorization Enabled? <strong>");
      if (_authorizationEnabled)
        buffer.append("Yes");
      else
        buffer.append("No");
      buffer.append("</strong></td>\n");
      buffer.append("\t\t</tr>\n");

      if (_authorizationEnabled) {
        if (cs != null) {
          user = PortalUsers.getCurrentPortalUser(cs);
          if (user != null) {
            // <tr><td align=right>Current # of HTTP Requests: <strong>...</strong></td></tr>
            buffer.append("\t\t<tr>\n");
            buffer.append("\t\t\t<td align=right>Current # of HTTP Requests: <strong>");
            buffer.append(user.getHttpRequestCount());
            buffer.append("</strong></td></tr>");
          }
        }

        //  <tr>
        //    <td align=right>Maximum # of HTTP Requests: <strong>...</strong></td>
        //  </tr>
        buffer.append("\t\t<tr>\n");
        buffer.append("\t\t\t<td align=right>Maximum # of HTTP Requests: <strong>");
        buffer.append(_maxRequests);
        buffer.append("</strong></td>\n");
        buffer.append("\t\t</tr>\n");
      }
    }

    //  <tr>
    //    <td align="center">
    //      <a href="...">Demo Settings</a>
    //      &nbsp;&nbsp;&nbsp;
    //      <a href="...">Portal Main</a>
    //    </td>
    //  </tr>
    buffer.append("\t\t<tr>\n");
    buffer.append("\t\t\t<td align=\"center\">");

    buffer.append("<a href=\"");
    buffer.append(URL_TO_DEMO_ADMIN_PAGE);
    buffer.append("\" target=\"demoAdmin\">Demo Settings</a>");

    // white space here to make it look pretty...
    buffer.append("&nbsp;&nbsp;&nbsp;");

    buffer.append("<a href=\"");
    buffer.append(URL_TO_PORTAL_MAIN_PAGE);
    buffer.append("\">Portal Main</a>");

    buffer.append("</td>\n");
    buffer.append("\t\t</tr>\n");
    buffer.append("\t</table>\n");
    buffer.append("</div>\n");

    return buffer.toString();
  }


  // ===========================================================================
  //        INSTANCE METHODS
  //
  // ***************************************************************************
  // Generate a <code>SELECT</code> field for turning custom authentication
  // on or off.
  // @return a <code>SELECT</code> whose selected value reflects whether
  //   custom authentication is currently enabled.
  //
  /**
    * Generate <code>SELECT</code> field that is used when choosing the
    * custom authentication enablement setting from the demo admin.
    * @return a <code>SELECT</code> whose name is specified by
    * <code>PARAM_NAME_ENABLE_AUTHENTICATION</code> and whose currently-selected
    * value reflects whether custom authentication is currently enabled.
    */
  public String generateEnableAuthenticationSelect(String id, String onClick) {
    StringBuffer buffer = new StringBuffer();

    buffer.append(generateSelect(id, PARAM_NAME_ENABLE_AUTHENTICATION, onClick, 1));
    buffer.append(generateOption(Boolean.toString(true),  "Yes", _authenticationEnabled));
    buffer.append(generateOption(Boolean.toString(false), "No",  !_authenticationEnabled));
    buffer.append("</select>\n");

    return buffer.toString();
  }


  // ***************************************************************************
  // Generate a <code>SELECT</code> field for choosing the authentication
  // mode.
  // @return a <code>SELECT</code> tag whose name is governed by
  //   <code>PARAM_NAME_AUTHENTICATION_MODE</code>.
  //
  /**
    * Generate <code>SELECT</code> field that is used when choosing the
    * custom authentication mode.
    * @return a <code>SELECT</code> whose name is specified by
    *   <code>PARAM_NAME_AUTHENTICATION_MODE</code> and whose selected
    *   value reflects what the current custom authentication mode is.
    */
  public String generateAuthenticationModeSelect() {
    StringBuffer buffer = new StringBuffer();

    buffer.append(generateSelect(null, PARAM_NAME_AUTHENTICATION_MODE, null, 1));
    buffer.append(generateOption(new Integer(AUTHENTICATION_MODE_CUSTOM_LOGIN).toString(),
                                 "Custom Login Page",
                                 (_authenticationMode == AUTHENTICATION_MODE_CUSTOM_LOGIN)));
    buffer.append(generateOption(new Integer(AUTHENTICATION_MODE_USER_MAPPING).toString(),
                                 "User Mapping",
                                 (_authenticationMode == AUTHENTICATION_MODE_USER_MAPPING)));
    buffer.append("</select>\n");

    return buffer.toString();
  }


  // ***************************************************************************
  // Generate a <code>SELECT</code> field for turning custom authorization
  // on or off.
  // @return a <code>SELECT</code> whose name is governed by
  // <code>PARAM_NAME_ENABLE_AUTHORIZATION</code> and the current value
  // indicating whether external authorization is enabled.
  //
  /**
    * Generate <code>SELECT</code> field that is used when choosing the
    * setting for custom authorization.
    * @return a <code>SELECT</code> whose name is specified by
    *         <code>PARAM_NAME_ENABLE_AUTHORIZATION</code> and whose currently
    *         selected value reflects what the current setting for custom
    *         authorization is.
    */
  public String generateEnableAuthorizationSelect(String id, String onClick) {
    StringBuffer buffer = new StringBuffer();

    buffer.append(generateSelect(id, PARAM_NAME_ENABLE_AUTHORIZATION, onClick, 1));
    buffer.append(generateOption(Boolean.toString(true),  "Yes", _authorizationEnabled));
    buffer.append(generateOption(Boolean.toString(false), "No",  !_authorizationEnabled));
    buffer.append("</select>\n");

    return buffer.toString();
  }


  // ***************************************************************************
  // Generate a small text entry field that is governed by the
  // <code>PARAM_NAME_MAX_REQUESTS</code> parameter name.
  // @return an <code>INPUT TYPE=text SIZE=3</code> whose name will be
  // <code>PARAM_NAME_MAX_REQUESTS</code>.
  //
  /**
    * Generate a small text entry field that is governed by the
    * <code>PARAM_NAME_MAX_REQUESTS</code> parameter name.
    * @return a <code>INPUT</code> with <code>SIZE=3</code> whose
    *   name is <code>PARAM_NAME_MAX_REQUESTS</code>.
    */
  public String generateAuthorizationInput() {
    return buildVisibleField("text", PARAM_NAME_MAX_REQUESTS, 3);
  }


  // ***************************************************************************
  // Allow the admin to turn on/off the logging.
  // @return a <code>SELECT</code> whose name will be
  // <code>PARAM_NAME_ENABLE_LOGGING</code>.
  //
  /**
    * Allow the administrator to turn On/Off the debugging of an external
    * security object.
    * @return a <code>SELECT</code> whose name is <code>&quot;enableLogging&quot;</code>.
    * If selection switches to &quot;Yes&quot;, logging will be turned On.  If the
    * selection switches to &quot;No&quot;, logging will be turned Off.
    */
  public String generateEnableLoggingSelect() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<select name=").append(PARAM_NAME_ENABLE_LOGGING).append(" size=1>\n");
    buffer.append(generateOption(Boolean.toString(true),  "Yes", Logger.isLoggingEnabled()));
    buffer.append(generateOption(Boolean.toString(false), "No",  !Logger.isLoggingEnabled()));
    buffer.append("</select>\n");

    return buffer.toString();
  }


  // ***************************************************************************
  // The workhorse method.  Take into account what, if any, parameters were
  // specified on the latest form submission and update the corresponding local
  // state variables appropriately.
  //
  /**
    * The core method for this class.  Take into account what, if any,
    * parameters were specified on the latest form submission and update the
    * corresponding local state variables appropriately (the UI settings).
    */
  protected void processForm() {
    String tmp;

    if (_request.getParameter(PARAM_NAME_ENABLE_AUTHENTICATION) == null)
      return;

    // If we get to here, we're updating the settings.  A missing mode or
    // maximum keeps the existing (global) value; a missing on/off flag
    // turns that setting off.
    //
    tmp = _request.getParameter(PARAM_NAME_ENABLE_AUTHENTICATION);
    _authenticationEnabled = (new Boolean(tmp)).booleanValue();

    // The authentication mode is not applicable unless we're enabling
    // authentication.
    //
    tmp = _request.getParameter(PARAM_NAME_AUTHENTICATION_MODE);
    if (tmp != null)
      _authenticationMode = Integer.parseInt(tmp);

    tmp = _request.getParameter(PARAM_NAME_ENABLE_AUTHORIZATION);
    _authorizationEnabled = (new Boolean(tmp)).booleanValue();

    // *************************************************************************
    //  If the specified number of HTTP requests is non-numeric or non-positive
    //  leave the maximum unchanged.  All other exceptions fall through.
    //
    tmp = _request.getParameter(PARAM_NAME_MAX_REQUESTS);
    if (tmp != null) {
      try {
        int iTmp = Integer.parseInt(tmp);
        if (iTmp > 0)
          _maxRequests = iTmp;
      } catch (NumberFormatException ignorable) { }
    }

    // Just one more change to handle...on/off for debug logging...
    //
    Logger.enableLogging((new Boolean(_request.getParameter(PARAM_NAME_ENABLE_LOGGING))).booleanValue());
  }


  // ***************************************************************************
  //  Return the value of the named parameter from the current form.  If it is
  //  empty and the parameter is the maximum number of HTTP requests, return
  //  the current maximum instead.
  //  @param  name
  //          The name of the parameter whose value we want to obtain.
  //  @return the (String) value of the named parameter or the empty string.
  //
  protected String getParam(String name) {
    String ret = super.getParam(name);
    if (!ret.equals(""))
      return ret;

    if (name.equals(PARAM_NAME_MAX_REQUESTS))
      return (new Integer(_maxRequests)).toString();

    return ret;
  }
}
