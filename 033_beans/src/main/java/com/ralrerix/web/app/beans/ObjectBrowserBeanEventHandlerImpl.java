/*
 * Handles browser requests aimed at an object browser bean. processRequest reads the event ID from
 * the request keys and looks up the matching web event to get argument names. It then updates the
 * bean's tab, folder, page or search string, or hands unknown IDs to the superclass. The
 * report-modification event goes through modifyReportBean, which parses a "~"-separated object
 * descriptor, fills an event owned by the target report bean or its view bean, and replays that
 * event through the report bean's handleRequest. setWebComponent must first have been given an
 * ObjectBrowserBean, or processRequest only logs a warning and returns false.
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

import java.util.Enumeration;

class ObjectBrowserBeanEventHandlerImpl
    extends AbstractAppComponentEventHandler
    implements EnumObjectBrowserBeanEvents
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ObjectBrowserBeanEventHandlerImpl";

    /**
     * Typed view of the component passed to setWebComponent; it stays null, or keeps its earlier
     * value, when that component is not an ObjectBrowserBean.
     */
    private ObjectBrowserBean _objectBrowserBean;

    ObjectBrowserBeanEventHandlerImpl()
    {
        // The event IDs handled below, 27001 to 27005, share this leading 27.
        setHandlerType(27);
    }

    @Override
    public void setWebComponent(WebComponent component)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setWebComponent", component);
        super.setWebComponent(component);
        // The superclass always receives the component, but the typed field is only replaced for
        // an ObjectBrowserBean, so getWebComponent can return something other than what was last
        // set.
        if (component instanceof ObjectBrowserBean)
            _objectBrowserBean = (ObjectBrowserBean)component;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }

    @Override
    public WebComponent getWebComponent()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(
                Level.FINE,
                CLASS_NAME,
                "getWebComponent",
                "Property value",
                _objectBrowserBean);
        return _objectBrowserBean;
    }

    @Override
    public boolean processRequest(RequestKeys keys) throws WebException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "processRequest", keys);

        boolean result = false;

        try
        {
            // Both guards return false before any event lookup, so a request without keys or
            // without a bound browser bean changes nothing.
            if (keys == null)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null keys");
                return result;
            }
            if (_objectBrowserBean == null)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null ObjectBrowserBean");
                return result;
            }

            // The event's argument names, not fixed strings, decide which request keys are read in
            // each case.
            int eventID = getEventID(keys);
            WebEvent webEvent = getWebEvent(eventID);

            switch (eventID)
            {
                // update current tab
                case 27001 :
                {
                    String tabString =
                        keys.getValue(webEvent.getArgumentName(27001));

                    if (tabString == null)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null tabString");
                        return result;
                    }

                    // The parsed tab number is stored without a range check.
                    int tab = HTTPHelper.fixInt(tabString, 2);
                    _objectBrowserBean.setCurrentTab(tab);
                    result = true;
                    break;
                }

                // update current folder
                case 27002 :
                {
                    String folderID;

                    String okArgName =
                        webEvent.getArgumentName(27006);
                    // The ".x" suffix is the coordinate key an HTML image button submits, so a
                    // non-empty value means the OK image was clicked and the folder comes from the
                    // argument named by 27005 instead of the plain folder argument.
                    String okValue = keys.getValue(okArgName + ".x");

                    if ((okValue != null) && (okValue.length() > 0))
                    {
                        String ddlFolderIDArgName = webEvent.getArgumentName(27005);
                        folderID = keys.getValue(ddlFolderIDArgName);
                    }
                    else
                    {
                        String folderIDArgName =
                            webEvent.getArgumentName(27002);
                        folderID = keys.getValue(folderIDArgName);
                    }

                    if (folderID == null)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null folderID");
                        return result;
                    }

                    // A present but empty folder ID still starts a new search and switches to tab
                    // 2, while keeping the current folder.
                    _objectBrowserBean.setNewSearch(true);

                    _objectBrowserBean.setCurrentTab(2);
                    if (folderID.length() > 0)
                        _objectBrowserBean.setCurrentFolderID(folderID);

                    result = true;
                    break;
                }

                // update browser page; the page number is encoded in the key name
                case 27003 :
                {
                    String pageStringArgName =
                        webEvent.getArgumentName(27003);
                    // Only the first key carrying the page argument as its prefix is read; with no
                    // such key nothing changes and the case still reports true.
                    Enumeration keyEnum = keys.getKeyListByPrefix(pageStringArgName);
                    if (keyEnum.hasMoreElements())
                    {
                        String keyString = (String)keyEnum.nextElement();
                        int pnStart = keyString.indexOf(pageStringArgName);
                        int pnEnd = keyString.indexOf(".");

                        // The key must begin with the argument name and contain a "." after it,
                        // since the page number is the text between them; for an argument named
                        // "pg", the key "pg3.x" gives pnStart 0, pnEnd 3 and the page text "3".
                        if ((pnStart != 0) || (pnEnd <= pnStart))
                        {
                            Log.logger.logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "processRequest",
                                "Invalid format of "
                                    + "WebEventArgumentBrowserPage argument: "
                                    + keyString);
                            return result;
                        }
                        
                        String pageNString = keyString.substring(pageStringArgName.length(), pnEnd);
                        int pageN = HTTPHelper.fixInt(pageNString, -1);

                        // Any parsed page below zero is logged and rejected, leaving the bean's
                        // current page as it was.
                        if (pageN >= 0)
                        {
                            _objectBrowserBean.setCurrentPage(pageN);
                            _objectBrowserBean.setNewSearch(false);
                        }
                        else
                        {
                            Log.logger.logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "processRequest",
                                "Invalid format of "
                                    + "WebEventArgumentBrowserPage argument: "
                                    + pageNString);
                            return result;
                        }
                    }
                    result = true;
                    break;
                }

                // update search string
                case 27004 :
                {
                    String searchStringArgName =
                        webEvent.getArgumentName(27004);
                    String searchString = keys.getValue(searchStringArgName);
                    if (searchString == null)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null searchString");
                        return result;
                    }

                    _objectBrowserBean.setNewSearch(true);

                    _objectBrowserBean.setSearchString(searchString);
                    _objectBrowserBean.setCurrentTab(2);

                    result = true;
                    break;
                }

                // modify report bean
                case 27005 :
                {
                    boolean propResult = false;

                    // With no target bean there is nothing to modify, so propResult is true and
                    // the request reports false.
                    if (_objectBrowserBean.getTargetBean() == null)
                        propResult = true;
                    else
                    {
                        int unusedA = 0, unusedB = 0, unusedC = 0;

                        ReportBean targetBean = (ReportBean)_objectBrowserBean.getTargetBean();
                        boolean bModifyListAvailable = targetBean.isFeatureAvailable("modify-report-list");
                        boolean bPivotAvailable = _objectBrowserBean.isFeatureAvailable("web-pivot");
                        boolean bObjectsWindowAvailable =
                            targetBean.isFeatureAvailable("report-objects-window");

                        // Modification needs pivoting on the browser and either list modification
                        // or the objects window on the report; otherwise propResult stays false
                        // and nothing is sent to the report.
                        if (bPivotAvailable && (bModifyListAvailable || bObjectsWindowAvailable))
                        {
                            propResult = modifyReportBean(keys, webEvent, targetBean);
                        }
                    }

                    _objectBrowserBean.setNewSearch(false);

                    // modifyReportBean returns false after it has dispatched an event and true
                    // when it stops early, so negating it makes a dispatched change report true.
                    result = !propResult;
                    break;
                }

                default :
                {
                    result = super.processRequest(keys);
                    break;
                }
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(result));
        }
        return result;
    }

    /**
     * Builds a report or view-bean event from the request and sends it to the report bean. It
     * returns true when it stops without sending anything, because the descriptor is missing or
     * short or no target event was found, and false once handleRequest has been called.
     */
    private boolean modifyReportBean(RequestKeys keys, WebEvent event, ReportBean bean) throws WebException
{
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(
                CLASS_NAME,
                "modifyReportBean",
                new Object[] {keys, event, bean });

        boolean result = false;

        GenericWebEvent targetEvent = null;
        try
        {
            String modifyType =
                keys.getValue(event.getArgumentName(27009));
            String modifyObject =
                keys.getValue(event.getArgumentName(27010));

            String rowCntStr = "", type = "";
            int pos = 0, styleType = 0;

            if (modifyObject != null)
            {
                // modifyObject holds "~"-separated settings: ID, style type, position, type
                String[] settings = StringUtils.split(modifyObject, "~");
                // At least five fields are required even though only the first four are read; with
                // fewer the method returns true without touching the report.
                if (settings.length < 5)
                {
                    result = true;
                    return result;
                }

                String targetID = settings[0];
                type = settings[3];
                styleType = HTTPHelper.fixInt(settings[1], 0);
                pos = HTTPHelper.fixInt(settings[2], 0);

                // Without a report frame bean the browser is assumed to be in execute mode; with
                // one, only design mode 0 counts as execute.
                boolean bExecuteMode = true;
                if (_objectBrowserBean.getReportFrameBean() != null)
                {
                    bExecuteMode = _objectBrowserBean.getReportFrameBean().getDesignMode() == 0;
                }

                // using modifyObject to target
                if (modifyType != null && modifyType.length() > 0)
                {
                    // A non-empty modify type moves an existing object, so the report bean's own
                    // event 4019 receives the target ID, style type, position and execute flag.
                    targetEvent = (GenericWebEvent)bean.getWebEvent(4019);

                    if (targetEvent != null)
                    {
                        targetEvent.setArgumentValue(
                            4165,
                            targetID);
                        targetEvent.setArgumentValue(
                            4166,
                            String.valueOf(styleType));
                        targetEvent.setArgumentValue(
                            4164,
                            String.valueOf(pos));
                        targetEvent.setArgumentValue(
                            4110,
                            String.valueOf(bExecuteMode));
                    }
                }
                else // using modifyObject to add
                {
                    // Adding an object uses one of two view-bean events: style type 4 selects
                    // event 4096028 and every other style type selects 4096007.
                    if (styleType == 4)
                    {
                        try {
                            targetEvent = (GenericWebEvent)bean.getViewBean().getWebEvent(4096028);
                        }
                        catch (Exception e)
                        {
                            Log.logger.logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "modifyReportBean",
                                e.getMessage(),
                                e);
                        }

                        // A failed lookup has already been logged; a null event ends the method
                        // with true so no request is replayed.
                        if (targetEvent == null)
                        {
                            result = true;
                            return result;
                        }

                        targetEvent.setArgumentValue(4122, targetID);
                        targetEvent.setArgumentValue(4201, type);
                        targetEvent.setArgumentValue(
                            4110,
                            bExecuteMode ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                    }
                    else 
                    {
                        try {
                            targetEvent = (GenericWebEvent)bean.getViewBean().getWebEvent(4096007);
                        }
                        catch (Exception e)
                        {
                            Log.logger.logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "modifyReportBean",
                                e.getMessage(),
                                e);
                        }
                        if (targetEvent == null)
                        {
                            result = true;
                            return result;
                        }
                        
                        targetEvent.setArgumentValue(4026, String.valueOf(styleType));
                        targetEvent.setArgumentValue(4200, type);
                        targetEvent.setArgumentValue(4027, targetID);
                        // Other objects are placed relative to the report's last row position,
                        // with 1 sent as the second placement argument.
                        targetEvent.setArgumentValue(4009, HTTPHelper.getLastRowPosition(bean));
                        targetEvent.setArgumentValue(4008, String.valueOf(1));
                        targetEvent.setArgumentValue(
                            4110,
                            bExecuteMode ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                    }
                }
            }
            if (targetEvent != null)
            {
                // The filled event is turned into request keys and run through the report bean's
                // normal request handling, so the change follows the same path as a direct browser
                // request.
                StringRequestKeys rKeys =
                    new StringRequestKeys(targetEvent, 352);

                bean.handleRequest(rKeys);
            }
            else
                    result = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(
                    CLASS_NAME,
                    "modifyReportBean",
                    String.valueOf(result));
        }

        return result;
    }

    public java.lang.Class getSupportedWebComponentType()
    {
        // Ties this handler to ObjectBrowserBean components, matching the cast made in
        // setWebComponent.
        return ObjectBrowserBean.class;
    }
}
