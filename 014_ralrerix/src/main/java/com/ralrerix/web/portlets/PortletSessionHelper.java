package com.ralrerix.web.portlets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client of the web application's task URL (the portlet setting "RalreRix Task URL") that a
 * portlet uses for its session with the back-end server: it logs in with the LoginInfo (task
 * "login"), keeps the session state the web application returns, and closes it (task "logout").
 * The session state travels to the web application's pages as the usrSmgr parameter.
 */
public class PortletSessionHelper
{
  private static final Pattern SESSION_STATE = Pattern.compile("<sessionState>([^<]*)</sessionState>");

  private final String _taskURL;
  private LoginInfo _loginInfo;
  private boolean _monitor;
  private String _sessionState;

  public PortletSessionHelper(String taskURL)
  {
    this._taskURL = taskURL;
  }

  public void setLoginInfo(LoginInfo loginInfo)
  {
    this._loginInfo = loginInfo;
  }

  public LoginInfo getLoginInfo()
  {
    return this._loginInfo;
  }

  /**
   * Monitoring content logs in to the environment of LoginInfo.getEnvID().
   */
  public void setMonitor(boolean monitor)
  {
    this._monitor = monitor;
  }

  public boolean isMonitor()
  {
    return this._monitor;
  }

  /**
   * Takes up the session saved by an earlier view of the portlet (sessionInfo, the portlet
   * session's MAX_SESSION_STATE), or, when there is none (the credentials changed, which empties
   * it, or the portlet is shown for the first time), logs in with the LoginInfo. sessionState,
   * the URL state of the earlier view, is not reused on its own. The client-session
   * authentication modes leave the login to the web application.
   */
  public void restoreSessionState(String sessionState, String sessionInfo) throws MSTRPortletException
  {
    if (sessionInfo != null && sessionInfo.length() > 0)
    {
      this._sessionState = sessionInfo;
    }
    else if (!isClientSessionMode())
    {
      this._sessionState = login();
    }
  }

  private boolean isClientSessionMode()
  {
    int mode = this._loginInfo.getAuthMode();
    return mode == 2 || mode == 128 || mode == 64;
  }

  /**
   * The session state to put in the web application's URL.
   */
  public String getURLState()
  {
    return this._sessionState;
  }

  /**
   * The session state to keep in the portlet session for the next view.
   */
  public String getSessionInfo()
  {
    return this._sessionState;
  }

  private String login() throws MSTRPortletException
  {
    LoginInfo li = this._loginInfo;
    Map parameters = new LinkedHashMap();
    parameters.put("taskId", "login");
    parameters.put("taskEnv", "xml");
    parameters.put("taskContentType", "xml");
    parameters.put("server", li.getServerName());
    parameters.put("port", String.valueOf(li.getServerPort()));
    parameters.put("project", li.getProjectName());
    parameters.put("userid", li.getLogin());
    parameters.put("password", li.getPassword());
    parameters.put("authMode", String.valueOf(li.getAuthMode()));
    if (this._monitor && li.getEnvID() != null)
    {
      parameters.put("envID", li.getEnvID());
    }
    String reply = post(this._taskURL, parameters, li.getHeaders());
    Matcher m = SESSION_STATE.matcher(reply);
    if (!m.find() || m.group(1).length() == 0)
    {
      throw new MSTRPortletException("Login to " + this._taskURL + " failed: " + reply);
    }
    return unescape(m.group(1));
  }

  /**
   * Ends the session of the given state at the web application; an empty state has nothing to
   * close.
   */
  public static void closeSession(String taskURL, String sessionState) throws MSTRPortletException
  {
    if (sessionState == null || sessionState.length() == 0)
    {
      return;
    }
    Map parameters = new LinkedHashMap();
    parameters.put("taskId", "logout");
    parameters.put("taskEnv", "xml");
    parameters.put("taskContentType", "xml");
    parameters.put("sessionState", sessionState);
    post(taskURL, parameters, null);
  }

  private static String post(String taskURL, Map parameters, Map headers) throws MSTRPortletException
  {
    try
    {
      StringBuffer body = new StringBuffer();
      for (Iterator it = parameters.entrySet().iterator(); it.hasNext();)
      {
        Map.Entry e = (Map.Entry) it.next();
        if (body.length() > 0)
        {
          body.append('&');
        }
        body.append(e.getKey()).append('=').append(encode((String) e.getValue()));
      }
      HttpURLConnection connection = (HttpURLConnection) new URL(taskURL).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      if (headers != null)
      {
        for (Iterator it = headers.entrySet().iterator(); it.hasNext();)
        {
          Map.Entry e = (Map.Entry) it.next();
          connection.setRequestProperty((String) e.getKey(), (String) e.getValue());
        }
      }
      OutputStream out = connection.getOutputStream();
      try
      {
        out.write(body.toString().getBytes("UTF-8"));
      }
      finally
      {
        out.close();
      }
      int status = connection.getResponseCode();
      InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      String reply = in == null ? "" : read(in);
      if (status >= 400)
      {
        throw new MSTRPortletException("The task URL " + taskURL + " answered " + status + ": " + reply);
      }
      return reply;
    }
    catch (IOException e)
    {
      Log.logger.logp(Level.SEVERE, PortletSessionHelper.class.getName(), "post", "Exception", e);
      throw new MSTRPortletException(e);
    }
  }

  private static String read(InputStream in) throws IOException
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0;)
      {
        bytes.write(buffer, 0, n);
      }
      return bytes.toString("UTF-8");
    }
    finally
    {
      in.close();
    }
  }

  private static String encode(String value) throws UnsupportedEncodingException
  {
    return value == null ? "" : URLEncoder.encode(value, "UTF-8");
  }

  private static String unescape(String text)
  {
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }
}
