/*
 * Builds the markup for the performance timer tag. Nothing is written unless a page object is
 * present and ClientLog reports tracing on; otherwise an empty MarkupOutput is returned. When
 * tracing, it emits a script defining currentUrlObjectID and currentFullURL, then lets ClientLog
 * add start, stop or initialization markup according to the action attribute. After a stop with
 * logResults set to true, it also appends a logClientTimes call that uses those two variables. The
 * tag fills the setters, and cleanState returns every field to null.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ContainerStringCollection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PerformanceTimerTagHelper extends AbstractNoBodyTagHelper
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PerformanceTimerTagHelper";
  private String _pageId = null;
  private String _logResults = null;
  private String _action = null;
  private String _reqURI = null;
  private String _urlObjID = null;

  /**
   * Resets all five fields and the inherited state, so values from one use do not carry into the
   * next; an unset pageId then falls back to the page name again.
   */
  public void cleanState()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "cleanState");
    }
    super.cleanState();
    this._pageId = null;
    this._logResults = null;
    this._action = null;
    this._reqURI = null;
    this._urlObjID = null;

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "cleanState");
  }

  public MarkupOutput getContent()
    throws IOException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getContent");
    }
    MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();

    if (this._mstrPage == null) {
      return content;
    }

    if (!(ClientLog.getTraceIsOn())) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    	  Log.logger.exiting(CLASS_NAME, "getContent", content);
    	}
    	return content;
    }

    // Becomes 1 only on the stop branch, which is the only case that can add the logClientTimes
    // script below.
    int action = 0;

    // Example: URI /app/main with parameter a=1 gives /app/main?a=1&, keeping the trailing
    // separator from getURLParams; with no parameters it is /app/main?.
    String fullURL = this._reqURI + "?" + getURLParams(this._mstrPage.getAppContext().getContainerServices().getFormAndQueryStrings());

    RequestKeys reqKeys = this._mstrPage.getAppContext().getRequestKeys();
    // Whenever request keys exist, their value replaces the one taken from the request in
    // doStartTag, even when it is null.
    if (reqKeys != null) this._urlObjID = reqKeys.getValue("mfc_urlObjID");

    if (this._urlObjID == null)
      this._urlObjID = "";
    else try
    {
        // Re-reads the Latin-1 bytes as UTF-8, so UTF-8 bytes C3 A9 that were decoded as the two
        // characters Ã© become é again. On failure the value stays as it was.
        this._urlObjID = new String(this._urlObjID.getBytes("8859_1"), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", 
          "Unsupported encoding (8859_1): " + e.getMessage(), e);
      }

    content.append("\n<SCRIPT LANGUAGE=\"JAVASCRIPT\">\n");
    content.append("var currentUrlObjectID = '");
    content.appendHtml(this._urlObjID);
    content.append("';\n");
    try {
      content.append("var currentFullURL = '");
      content.appendUrl(fullURL);
      content.append("';\n");
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", 
        "Encoding error (" + fullURL + "): " + e.getMessage(), e);
    }
    content.append("</SCRIPT>\n");

    // ClientLog's context is read and set statically, so only the first page to reach this point
    // sets it.
    if (ClientLog.getAppContext() == null) {
      ClientLog.setAppContext(this._mstrPage.getAppContext());
    }
    if (this._action.equalsIgnoreCase("start"))
    {
      // An empty or missing pageId falls back to the page name, so start and stop tags without the
      // attribute on one page both use that name.
      if ((this._pageId == null) || (this._pageId.length() == 0)) this._pageId = this._mstrPage.getName();
      ClientLog.logStartTime(this._pageId, content, 1);
    }
    else if (this._action.equalsIgnoreCase("stop"))
    {
      if ((this._pageId == null) || (this._pageId.length() == 0)) this._pageId = this._mstrPage.getName();
      ClientLog.logEndTime(this._pageId, content, 1);
      action = 1;
    }
    else if (this._action.equalsIgnoreCase("initialize"))
    {
      ClientLog.initializePerformance(content);
    }
    else if (this._action.equalsIgnoreCase("initializeClientAction")) {
      ClientLog.initializePerformanceClientActions(content);
    }

    // logResults must equal true, ignoring case; no action other than stop adds this script.
    if ((ClientLog.getTraceIsOn()) && (action != 0) && (this._logResults != null) && (this._logResults.equalsIgnoreCase("true")))
    {
      content.append("\n<SCRIPT LANGUAGE=\"JAVASCRIPT\">\n");
      content.append("logClientTimes(currentUrlObjectID, currentFullURL);\n");
      content.append("</SCRIPT>\n");
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getContent", content);
    }
    return content;
  }

  public void setReqURI(String reqURI)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setReqURI", "Property value", 
        reqURI);
    }
    this._reqURI = reqURI;
  }
  public void setPageId(String pageId) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setPageId", "Property value", 
        pageId);
    }
    this._pageId = pageId;
  }

  public void setLogResults(String logResults)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setLogResults", "Property value", 
        logResults);
    }
    this._logResults = logResults;
  }

  public void setAction(String action) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setAction", "Property value", 
        action);
    }
    this._action = action;
  }

  public void setUrlObjID(String urlObjID) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setUrlObjID", "Property value", 
        urlObjID);
    }
    this._urlObjID = urlObjID;
  }

  /**
   * Rebuilds the form and query parameters as name=value pairs, one per value, each followed by
   * '&', so a=x plus a=y gives a=x&a=y&. Pwd and newPwd values become ***** so they never reach
   * the emitted script. A null collection yields an empty string.
   */
  private String getURLParams(ContainerStringCollection queryStrings) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getURLParams", queryStrings);
    }
    StringBuffer urlParams = new StringBuffer();

    if (queryStrings != null) {
      int nameCount = queryStrings.getNameCount();
      for (int i = 0; i < nameCount; ++i)
      {
        String name = queryStrings.getName(i);
        int valueCount = queryStrings.getStringValueCount(name);
        for (int j = 0; j < valueCount; ++j)
        {
          String value;
          if ((name.equals("Pwd")) || (name.equals("newPwd"))) {
            value = "*****";
          }
          else
          {
            value = queryStrings.getStringValue(name, j);
          }
          urlParams.append(name);
          urlParams.append("=");
          urlParams.append(value);
          urlParams.append("&");
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getURLParams", urlParams);
    }
    return urlParams.toString();
  }
}
