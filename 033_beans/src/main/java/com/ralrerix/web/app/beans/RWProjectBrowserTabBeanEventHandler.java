/*
 * Handles requests for a project browser tab bean: processRequest reads an event ID from the
 * request keys and, for the folder, page, search and report-modify events, updates the browser's
 * folder, page, search string and new-search flag, while other IDs go to the superclass handler.
 * The browser reference comes from setWebComponent and must be set before processRequest can act.
 * For the report-modify event, modifyReportBean parses a tilde-separated selection and forwards it
 * as a new request to the browser's target report bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

@Deprecated
class RWProjectBrowserTabBeanEventHandler extends AbstractAppComponentEventHandler implements EnumRWProjectBrowserBeanEvents
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler";
  /**
   * Typed view of the component given to setWebComponent; while it is null, processRequest logs a
   * warning and returns false.
   */
  private RWProjectBrowserTabBean _rwProjectBrowser;

  RWProjectBrowserTabBeanEventHandler()
  {
    setHandlerType(51);
  }

  public void setWebComponent(WebComponent webComponent) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "setWebComponent", webComponent);
    }
    super.setWebComponent(webComponent);
    this._rwProjectBrowser = ((RWProjectBrowserTabBean)webComponent);
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "setWebComponent"); 
  }

  public WebComponent getWebComponent() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "getWebComponent", "Property value", this._rwProjectBrowser);
    }
    return this._rwProjectBrowser;
  }

  public boolean processRequest(RequestKeys requestKeys) throws WebException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "processRequest", requestKeys);
    }
    // Stays false on the early returns below; each event case that reaches the end of the switch
    // has it set to true.
    boolean bool = false;
    try {
      if (requestKeys == null) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "processRequest", "Null keys");

        return bool;
      }
      if (this._rwProjectBrowser == null) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "processRequest", "Null RWProjectBrowserTabBean");

        return bool;
      }
      int event = getEventID(requestKeys);
      WebEvent webEvent = getWebEvent(event);
      switch (event)
      {
      case 51004:
        String nameKey = requestKeys.getValue(webEvent.getArgumentName(51004));

        bool = navigateToFolder(nameKey);
        break;
      case 51001:
        String valueName;
        // Image submit buttons send their click coordinates as name.x, so when the folder
        // argument's .x value is present the click came from that button and the folder ID is read
        // from the 51004 argument instead of the 51001 one.
        String xClickValue = requestKeys.getValue(webEvent.getArgumentName(51004) + ".x");
        if ((xClickValue != null) && (xClickValue.length() > 0))
          valueName = requestKeys.getValue(webEvent.getArgumentName(51004));
        else {
          valueName = requestKeys.getValue(webEvent.getArgumentName(51001));
        }
        bool = navigateToFolder(valueName);
        break;
      case 51002:
        // A page below zero, including the -1 default given to fixInt, is logged and leaves the
        // current page unchanged; a valid page keeps the existing search instead of starting a new
        // one.
        int page = HTTPHelper.fixInt(requestKeys, webEvent.getArgumentName(51002), -1);
        if (page >= 0) {
          this._rwProjectBrowser.setCurrentPage(page);
          this._rwProjectBrowser.setNewSearch(false);
        } else {
          Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "processRequest", "Invalid format of WebEventArgumentBrowserPage argument: " + requestKeys.getValue(webEvent.getArgumentName(51002)));
        }

        break;
      case 51003:
        String searchString = requestKeys.getValue(webEvent.getArgumentName(51003));
        // A missing search argument returns false before the new-search flag is touched; an empty
        // string is still stored as the search.
        if (searchString == null) {
          Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "processRequest", "Null searchString");

          return bool;
        }
        this._rwProjectBrowser.setNewSearch(true);
        this._rwProjectBrowser.setSearchString(searchString);
        break;
      case 51005:
        boolean reportIsModified = false;
        // With no target bean there is nothing to modify; the report is only passed on when the
        // target is a ReportBean, the browser offers web-pivot and the target offers
        // modify-report-list.
        if (this._rwProjectBrowser.getTargetBean() == null)
        {
          reportIsModified = true;
        }
        else {
          ReportBean bean = null;
          if ((this._rwProjectBrowser.getTargetBean() instanceof ReportBean)) {
            bean = (ReportBean)this._rwProjectBrowser.getTargetBean();
            boolean isModifiableReportTarget = bean.isFeatureAvailable("modify-report-list");
            if ((this._rwProjectBrowser.isFeatureAvailable("web-pivot")) && (isModifiableReportTarget))
            {
              reportIsModified = modifyReportBean(requestKeys, webEvent, bean);
            }
          }
        }
        this._rwProjectBrowser.setNewSearch(false);
        bool = !reportIsModified;
        break;
      default:
        // Returned here so the superclass result is not replaced by the true set after the switch.
        bool = super.processRequest(requestKeys);
        return bool;
      }
      // events handled here always report the request as processed
      bool = true;
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "processRequest", String.valueOf(bool));
    }
    return bool;
  }

  /**
   * Builds a modify event from the selection argument, at least five tilde-separated fields, and
   * hands it to the report bean as a new request; returns true when no event was sent and the
   * report still needs rendering. For example, R1~3~x~X1~C1 gives report ID R1, selection mode 3,
   * xtabInstances X1 and context C1, and takes the 4096007 branch.
   */
  private boolean modifyReportBean(RequestKeys requestKeys, WebEvent webEvent, ReportBean bean)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "modifyReportBean", new Object[] { requestKeys, webEvent, bean });
    }

    boolean reportRequiresRendering = false;
    int selectionMode = 0;
    String xtabInstances = "";
    String contextID = "";
    String reportID = "";
    String subviewID = "";
    GenericWebEvent modifyEvent = null;
    try
    {
      // Stays 1 without a grandparent; otherwise it is 1 only when that frame's design mode is 0,
      // and 0 in every other case. It is sent as the string true or false.
      int displayMode = 1;
      String selection = requestKeys.getValue(webEvent.getArgumentName(51005));
      if (selection != null)
      {
        String[] selectionArray = StringUtils.split(selection, "~");

        // Fewer than five fields, such as a~b~c, sends no event.
        if (selectionArray.length < 5) {
          reportRequiresRendering = true;
        } else {
          reportID = selectionArray[0];

          selectionMode = HTTPHelper.fixInt(selectionArray[1], 0);
          xtabInstances = selectionArray[3];
          contextID = selectionArray[4];

          if (this._rwProjectBrowser.getParent().getParent() != null)
            displayMode = ((ReportFrameBean)this._rwProjectBrowser.getParent().getParent()).getDesignMode() == 0 ? 1 : 0;
          // Mode 4 uses event 4096028; mode 2 builds no event and so falls to the rendering case;
          // every other mode uses 4096007, which also carries the mode, the bean's last row
          // position and a value of 1.
          if (selectionMode == 4)
          {
            try
            {
              modifyEvent = (GenericWebEvent)bean.getViewBean().getWebEvent(4096028);
            } catch (Exception e) {
              Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "modifyReportBean", e.getMessage(), e);
            }

            if (modifyEvent != null) {
              modifyEvent.setArgumentValue(4122, reportID);
              modifyEvent.setArgumentValue(4031, xtabInstances);
              modifyEvent.setArgumentValue(4201, contextID);
              modifyEvent.setArgumentValue(4110, (displayMode != 0 ? Boolean.TRUE : Boolean.FALSE).toString());
            }
            else {
              reportRequiresRendering = true;
            }
          } else {
            if (selectionMode != 2) {
              try
              {
                modifyEvent = (GenericWebEvent)bean.getViewBean().getWebEvent(4096007);
              } catch (Exception e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "modifyReportBean", e.getMessage(), e);
              }

              if (modifyEvent != null) {
                modifyEvent.setArgumentValue(4026, String.valueOf(selectionMode));
                modifyEvent.setArgumentValue(4200, contextID);
                modifyEvent.setArgumentValue(4014, xtabInstances);
                modifyEvent.setArgumentValue(4027, reportID);
                modifyEvent.setArgumentValue(4009, HTTPHelper.getLastRowPosition(bean));
                modifyEvent.setArgumentValue(4008, String.valueOf(1));
                modifyEvent.setArgumentValue(4110, (displayMode != 0 ? Boolean.TRUE : Boolean.FALSE).toString());
              }
              else {
                reportRequiresRendering = true;
              }
            }
          }
        }
      }
      if (modifyEvent != null) {
        // The filled event is wrapped as string request keys so the report bean handles it through
        // its normal request path.
        StringRequestKeys requestKeyObj = new StringRequestKeys(modifyEvent, 352);

        bean.handleRequest(requestKeyObj);
      }
      else
      {
        reportRequiresRendering = true;
      }
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "modifyReportBean", String.valueOf(reportRequiresRendering));
      }
    }

    return reportRequiresRendering;
  }

  public Class getSupportedWebComponentType() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "getSupportedWebComponentType", "Property value", RWProjectBrowserTabBean.class);
    }
    return RWProjectBrowserTabBean.class;
  }

  /**
   * Returns false on every path. A null ID only logs a warning; any other ID restarts the search,
   * and an empty ID keeps the current folder while doing so.
   */
  private boolean navigateToFolder(String folderID) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "navigateToFolder", folderID);
    }
    boolean bool = false;
    try {
      if (folderID == null) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "navigateToFolder", "Null folderID");

        return bool;
      }
      this._rwProjectBrowser.setNewSearch(true);

      if (folderID.length() > 0)
        this._rwProjectBrowser.setCurrentFolderID(folderID);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.app.beans.RWProjectBrowserTabBeanEventHandler", "navigateToFolder", String.valueOf(bool));
    }
    return bool;
  }
}
