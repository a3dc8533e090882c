/*
 * JSP tag with no body that drives client-side page timing. Its pageId, logResults and action
 * attributes go straight to a PerformanceTimerTagHelper. doStartTag copies the request URI and the
 * mfc_urlObjID request parameter into that same helper before the inherited start logic runs. The
 * helper holds all the state; the tag keeps only the reference to it.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class PerformanceTimerTag extends AbstractNoBodyTag
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PerformanceTimerTag";
  
  /**
   * The unique reserved ID of this class to be used for serializing.
   */
  private static final long serialVersionUID = -27596434004236134L;

  /**
   * Transient, so it is null after deserialization; getHelper then builds a fresh helper with no
   * attribute values set.
   */
  private transient PerformanceTimerTagHelper _helper = new PerformanceTimerTagHelper();

  public AbstractNoBodyTagHelper getHelper()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
    }
    if (_helper == null) {
      _helper = new PerformanceTimerTagHelper();
    }
    return _helper;
  }

  public int doStartTag()
    throws JspException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "doStartTag");
    }
    // The request values are pushed into the helper before super.doStartTag(), so they are already
    // set when the inherited start processing uses the helper.
    HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
    _helper.setReqURI(request.getRequestURI());
    _helper.setUrlObjID(request.getParameter("mfc_urlObjID"));
    int result = super.doStartTag();
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(result));
    }
    return result;
  }

  public void setPageId(String pageId)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setPageId", pageId);
    this._helper.setPageId(pageId);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setPageId");
  }

  public void setLogResults(String logResults)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setLogResults", logResults);
    this._helper.setLogResults(logResults);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setLogResults");
  }

  public void setAction(String action)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setAction", action);
    this._helper.setAction(action);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setAction");
  }
}
