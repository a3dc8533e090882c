package com.ralrerix.web.app.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * Helpers reading the grid auto styles, system and user styles, of the project.
 */
public class GridAutoStylesHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.GridAutoStylesHelper";

    private GridAutoStylesHelper() {
    }

    /**
     * @param factory The objects factory of the session
     * @return The folder of all the grid auto styles, or null when they can't be read
     */
    public static WebFolder getAllStyles(WebObjectsFactory factory) {
        if (factory == null) {
            return null;
        }
        try {
            return factory.getObjectSource().getAllStyles();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllStyles", "Error reading the grid auto styles", e);
            return null;
        }
    }

    /**
     * @param styleName The name of a grid auto style
     * @param appContext The application context, whose active session reads the styles
     * @return The ID of the style of that name, or "" when there is none
     */
    public static String getStyleID(String styleName, AppContext appContext) {
        if (styleName == null || appContext == null || appContext.getAppSessionManager() == null) {
            return "";
        }
        WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
        WebFolder styles = session != null ? getAllStyles(session.getFactory()) : null;
        if (styles != null) {
            for (int i = 0; i < styles.size(); i++) {
                WebObjectInfo style = styles.get(i);
                if (style != null && styleName.equalsIgnoreCase(style.getName())) {
                    return style.getID();
                }
            }
        }
        return "";
    }
}
