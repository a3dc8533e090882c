/*
 * Routes error, info and warning messages to one shared Liferay log fetched under a fixed name,
 * writing at the matching level only when that log is not null.
 */
package com.ralrerix.web.portlets.liferay;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.ralrerix.web.portlets.AbstractPortletLogHandler;

public class PortletLogHandler extends AbstractPortletLogHandler {

    /**
     * Created once when the class loads and shared by every instance.
     */
    private static Log log = LogFactoryUtil.getLog("MSTR Portlet");
    
    private static Log getPortletLogger(){
        return log;
    }
    
    public void logError(String errorMessage) {
        Log portletLog = getPortletLogger();
        if(portletLog != null) {
            portletLog.error(errorMessage);
        }
    }

    public void logInfo(String infoMessage) {
        Log portletLog = getPortletLogger();
        if(portletLog != null) {
            portletLog.info(infoMessage);
        }
    }

    public void logWarning(String warningMessage) {
        Log portletLog = getPortletLogger();
        if(portletLog != null) {
            portletLog.warn(warningMessage);
        }
    }

}
