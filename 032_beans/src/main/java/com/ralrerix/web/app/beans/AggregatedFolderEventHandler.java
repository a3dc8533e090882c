/*
 * Adjusts folder bean requests before the inherited default handling runs. For event 2001 with no
 * argument 1001 and argument 2023 equal to 7, it adds the "sharedReportsFolderID" preference to
 * the request under argument 1001's name. For event 2003 with an empty argument 2008, it sets the
 * folder bean's object ID to the search root and returns without default handling. Every other
 * event ID except -1 goes straight to handleDefaultRequest.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.EnumFolderBeanEvents;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.Preferences;

public class AggregatedFolderEventHandler extends AggregatedEventHandler implements
        EnumFolderBeanEvents {
    @Override
    public boolean processRequest(RequestKeys objRequest) throws WebException {
        boolean bHandled = false;

        int eventID = getEventID(objRequest);
        WebEvent eventObj = getWebEvent(objRequest);

        // An event ID of -1 skips every case and the default handling, so the method returns
        // false.
        if (eventID != -1) {
            switch (eventID) {
                case 2001: {
                    // with no folder given and display mode 7, open the shared reports folder from the preferences
                    if (StringUtils.isEmpty(getArgumentValue(eventObj, 1001))) {
                        String val = getArgumentValue(eventObj, 2023);
                        if (StringUtils.isNotEmpty(val)) {
                            // A non-numeric argument 2023 is caught below and ignored, so the
                            // request still reaches the default handling unchanged.
                            try {
                                int iValue = Integer.parseInt(val);

                                if (iValue == 7) {
                                    if (getWebComponent() != null) {
                                        BeanContext context = getWebComponent().getBeanContext();
                                        // Only an AppContext exposes preferences, so any other
                                        // BeanContext leaves the request as it was.
                                        if (context instanceof AppContext) {
                                            AppContext appContext = (AppContext) context;
                                            Preferences prefs = appContext.getPreferences();

                                            if (prefs != null) {
                                                String folderID = prefs.getValue("sharedReportsFolderID");

                                                if (StringUtils.isNotEmpty(folderID)) {
                                                    // The request is changed before handleDefaultRequest
                                                    // runs, so the default handling sees the shared
                                                    // folder as though the caller had passed it.
                                                    objRequest
                                                            .add(eventObj.getArgumentName(1001), folderID);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // do nothing
                            }
                        }
                    }
                    break;
                }

                case 2003: {
                    // with no object IDs given, search from the search root and skip the default handling
                    if (StringUtils.isEmpty(getArgumentValue(eventObj, 2008))) {
                        // The cast requires this handler's web component to be a FolderBean.
                        FolderBean fb = (FolderBean) getWebComponent();
                        if (fb.isSearchDefined()) {
                            if (StringUtils.isNotEmpty(fb.getSearchObject().getSearchRoot())) {
                                fb.setObjectID(fb.getSearchObject().getSearchRoot());
                            }
                        }
                        // bHandled is still false here, so the caller is told the request was not
                        // handled.
                        return bHandled;
                    }
                    break;
                }

                default:
                    break;
            }
            bHandled = handleDefaultRequest(objRequest);
        }
        return bHandled;
    }

    /**
     * Returns null when no WebEvent was found, without asking the event for the argument.
     */
    private String getArgumentValue(WebEvent eventObj, int arg) {
        String value = null;
        if (eventObj != null) {
            value = eventObj.getArgumentValue(arg);
        }
        return value;
    }
}
