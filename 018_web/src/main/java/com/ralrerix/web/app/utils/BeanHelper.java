package com.ralrerix.web.app.utils;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.audit.InsufficientPrivilegeAuditEvent;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.InboxBean;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SubscriptionFolderBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanUtils;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.ServerDefBypassAclCache;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebServerDef;
import com.ralrerix.web.transform.DefaultStyleRequestContext;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.WebTransformException;
import com.ralrerix.webapi.ViewMedia;

import java.util.ArrayList;

/**
 * <code>BeanHelper</code> provides utility methods for <code>WebBean</code>, <code>Transformable</code> and <code>BeanContext</code>.
 */
public class BeanHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.BeanHelper";

    /**
      * ID for a blank report.
      * @deprecated
      */
    @Deprecated
    public static final String BLANK_REPORT_ID = "05B202B9999F4C1AB960DA6208CADF3D";

    /**
     * Apply a transform to this Transformable.  This is a wrapper around Transformable.addTransformByStyle, which is responsible
     * for actually applying the transform.  This wrapper provide the WebAppConfigurationRuntimeException if anything goes wrong.
     *
     * @param transformable The transformable that is being transformed.
     * @param style The style name.
     * @return The TransformInstance created as a result of applying the style.
     * @throws WebAppConfigurationRuntimeException If the style could not be applied.
     */
    public static TransformInstance addStyle(Transformable transformable, String style)
    {
        TransformInstance transformInstance = null;
        try{
            // A null style request context is never passed: getRequestContext throws when no
            // session is found.
            transformInstance = transformable.addTransformByStyle(style, BeanHelper.getRequestContext(transformable));
        }
        catch(WebTransformException transformException) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "addStyle",
            "Unexpected error while adding style '" + style + ".", transformException);
            throw new WebAppConfigurationRuntimeException(transformException);
        }

        // Debug flags are adjusted only for application contexts; the URL flags are added first so
        // the mask can still clear them.
        if(transformInstance != null && transformable.getBeanContext() instanceof AppContext) {
            AppContext appContext = (AppContext)transformable.getBeanContext();
            BrowserSettings browserSettings = appContext.getBrowserSettings();
            if(browserSettings != null) {
                addUrlDebugFlags(transformInstance, browserSettings);
            }
            //Retrieve white listed masks to debug flags and remove flags out of that mask
            String debugFlagsMask = appContext.getConfigParameter("debugFlagsMask");
            if(debugFlagsMask != null){
                maskDebugFlags(transformInstance, debugFlagsMask);
            }
        }

        return transformInstance;
    }

    /**
     * Returns the StyleRequestContext to apply a transform
     * @param transformable transformable being rendered
     * @return StyleRequestContext
     */
    public static StyleRequestContext getRequestContext(Transformable transformable) {
        DefaultStyleRequestContext requestContext = new DefaultStyleRequestContext();
        WebIServerSession session = getSession(transformable);

        requestContext.setWebIServerSession(session);
        
        if(transformable instanceof WebComponent)
        {
            requestContext.setWebComponent((WebComponent)transformable);
        }

        return requestContext;
    }
    
    /**
	 * Gets the Transformables's WebIServerSession
	 * 
	 * @param transformable the Transformable
	 * @return WebIServerSession transformable's WebIServerSession
	 */
	public static WebIServerSession getSession(Transformable transformable) {
		WebIServerSession session = null;
		if (transformable instanceof WebBean) {
			// A WebBean's session info is assumed to be a WebIServerSession; another type throws
			// ClassCastException.
			session = (WebIServerSession)((WebBean)transformable).getSessionInfo();
		} else if(transformable.getBeanContext() instanceof AppContext) { //NOSONAR
			// get session from app context
			WebAppSessionManager appSessionManager = ((AppContext)transformable.getBeanContext()).getAppSessionManager();
			if (appSessionManager != null) {
				session = appSessionManager.getActiveSession();
			}
		}
		if (session == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSession",
	                "Cannot retrieve a WebIServerSession from the context.");
			// Throwing here means every style application requires a session.
			throw new WebAppConfigurationRuntimeException();
		}
		return session;
	}

    private static void addUrlDebugFlags(TransformInstance transformInstance, BrowserSettings browserSettings){
        String dbfArgument = browserSettings.getValue("dbf");
        if(dbfArgument != null){
            try{
                int dbfFlag = Integer.parseInt(dbfArgument);
                // The URL value is ORed into the existing debugFlags, so it can only set bits,
                // never clear them.
                addFlag(transformInstance, "debugFlags" , dbfFlag);
            } catch(NumberFormatException nfe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addUrlDebugFlags",
                    "Value of argument in URL (" + dbfArgument +
                    ") is invalid, it should have a valid Integer. Debug information will not be set.", nfe);
            }
        }
    }

    private static void maskDebugFlags(TransformInstance transformInstance, String debugFlagsMask){
        try{
            int maskDebugFlag;
            // "0x1F" parses as 31 in hexadecimal; "31" parses as decimal 31. An upper-case "0X"
            // prefix is not recognised and fails to parse.
            if(debugFlagsMask.startsWith("0x")){
                String hexString = debugFlagsMask.substring(2);
                maskDebugFlag = Integer.parseInt(hexString, 16);
            } else {
                maskDebugFlag = Integer.parseInt(debugFlagsMask);
            }
            // The same mask is ANDed into both parameters; for example, flags 0x0F with mask 0x05
            // become 0x05.
            maskFlag(transformInstance, "debugFlags" , maskDebugFlag);
            maskFlag(transformInstance, "debugErrorFlags" , maskDebugFlag);
        } catch(NumberFormatException nfe){
            Log.logger.logp(Level.WARNING, CLASS_NAME, "maskDebugFlags",
                "debugFlagsMask config parameter value (" + debugFlagsMask +
                ") is invalid, it should have a valid Integer. Debug information will not be masked.", nfe);
        }
    }

    private static void maskFlag(TransformInstance transformInstance, String debugFlagName, int maskValue){
        try{
            FormalParameter formalParameter = transformInstance.getTransform().getFormalParams().getFormalParameter(debugFlagName);
            // A null parameter value raises NullPointerException during unboxing, which neither
            // catch block handles.
            int currentValue = (Integer)formalParameter.getValue();
            formalParameter.setValue(currentValue & maskValue);
        } catch(IllegalArgumentException ignored){ //NOSONAR
        } catch(ClassCastException classCastException){
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                "maskFlag", debugFlagName + " formal parameter value was not Integer.", classCastException);
        }
    }

    private static void addFlag(TransformInstance transformInstance, String debugFlagName, int additionalFlag){
        try{
            FormalParameter formalParameter = transformInstance.getTransform().getFormalParams().getFormalParameter(debugFlagName);
            int currentValue = (Integer)formalParameter.getValue();
            formalParameter.setValue(currentValue | additionalFlag);
        } catch(IllegalArgumentException ignored){ //NOSONAR
        } catch(ClassCastException classCastException){
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                "addFlag", debugFlagName + " formal parameter value was not Integer.", classCastException);
        }
    }

    /**
     * Errors reading the folder are silently ignored and the count gathered so far is returned; a
     * null folder gives 0.
     */
    public static int getFolderObjectTypeCount(FolderBean folder, int objectType) {
        int count = 0;
        try {
            if (folder != null) {
                WebFolder folderObj = folder.getFolderObject();
                for (int i=0; i < folderObj.getChildCount(); i++) {
                    WebObjectInfo objInfo = folderObj.get(i);
                    if (objInfo.getType() == objectType) {
                        count++;
                    }
                }
            }
        } catch (WebBeanException e) {
        }

        return count;
    }

    public static int getFolderObjectSubTypeCount(FolderBean folder, int objectSubType) {
        int count = 0;
        try {
            if (folder != null) {
                WebFolder folderObj = folder.getFolderObject();
                for (int i=0; i < folderObj.getChildCount(); i++) {
                    WebObjectInfo objInfo = folderObj.get(i);
                    if (objInfo.getSubType() == objectSubType) {
                        count++;
                    }
                }
            }
        } catch (WebBeanException e) {
        }

        return count;
    }

    public static int getInboxObjectCount(InboxBean folder) {
        int count = 0;
        try {
            if (folder != null) {
                count = folder.getWebMessages().size();
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getInboxObjectCount",
                    "Unexpected error while fetching web messages count: " + e.getMessage(), e);
        }

        return count;
    }

    public static int getSubscriptionsCount(SubscriptionFolderBean folder) {
        int count = 0;
        try {
            if (folder != null) {
                count = folder.getComponents().size();
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getSubscriptionsCount", e.getMessage(), e);
        }

        return count;
    }

    /**
     * Retrieves if the object's id is in the folder list
     *
     * @param folder folder whose children are searched
     * @param objectId ID of the object to look for
     * @return true if a child of the folder has the given ID
     */
    public static boolean isObjectOnFolder(FolderBean folder, String objectId) {
        boolean foundOnList = false;
        try {
            if (folder != null) {
                WebFolder folderObj = folder.getFolderObject();
                for (int i=0; i < folderObj.getChildCount(); i++) {
                    WebObjectInfo objInfo = folderObj.get(i);

                    String currentObjectId = objInfo.getID();
                    if (currentObjectId != null && currentObjectId.equals(objectId)) {
                        foundOnList = true;
                        // Setting the index to the child count ends the loop after the first
                        // match.
                        i = folderObj.getChildCount();
                    }
                }
            }
        } catch (WebBeanException e) {
        }

        return foundOnList;
    }

    /**
     * Retrieves if the report has the IgnoreOldStyle property checked.
     *
     * @param report Report to be checked
     * @return boolean Returns true if the property is checked false if not
     */
    public static boolean ignoreOldStyle(ReportBean report) {
        // Compares against "-1" as the checked value; a missing property yields "" and therefore
        // false.
        return getReportPropertyValue(report, "IgnoreOldStyle").equals("-1");
    }

    /**
     * Retrieves the specified report property value
     * @param report Report used to retrieve the property
     * @param propertyName Name of the property
     * @return The first one that matches the specified property name
     */
    public static String getReportPropertyValue(ReportBean report, String propertyName) {
        // Every failure, including a null report, is swallowed and the empty string returned.
        String propertyValue = "";
        try {
            WebProperties properties = report.getReportData().getReportProperties();
            if (properties != null) {
                if (properties.getByName(propertyName) != null) {
                    propertyValue = properties.getByName(propertyName).getValue();
                }
            }
        } catch (WebObjectsException e) {
        } catch (WebBeanException e) {
        } catch (Exception e) {
        }
        return propertyValue;
    }

    /**
     * Depth first: a matching parent is added before its matching descendants. Results accumulate
     * in the caller's list.
     */
    public static void getBeanList(WebComponent webComponent, int beanType, ArrayList beanList) {
        boolean isWebBean = webComponent instanceof WebBean;
        if ( isWebBean && ((WebBean)webComponent).getType() == beanType) {
            beanList.add(webComponent);
        }
        for (int i = 0; i < webComponent.getChildCount(); i++) {
            getBeanList(webComponent.getChild(i), beanType, beanList);
        }
    }

    /**
     * Returns the display name of the object's type.
     *
     * @param context context used to retrieve the messages
     * @param objectInfo object whose type name is returned
     * @return the type name
     */
    public static String getObjectTypeName(BeanContext context, WebObjectInfo objectInfo) {
        return WebBeanUtils.getObjectTypeName(context, objectInfo);
    }

    /**
     * Returns the display name of the given object type and subtype.
     *
     * @param context context used to retrieve the messages
     * @param objectType object type
     * @param objectSubType object subtype
     * @return the type name
     */
    public static String getObjectTypeName(BeanContext context, int objectType, int objectSubType) {
        return WebBeanUtils.getObjectTypeName(context, objectType, objectSubType);
    }

    /**
     * Returns the appropriated string according to the object type
     *
     * @param context any context whose messages will be used to retrieve the strings
     * @param objectInfo use the type to evaluate which string need to return
     * @return the string to identify the type of object
     */
    public static String getNewObjectTypeName(BeanContext context, WebObjectInfo objectInfo) {
        String objectTypeName = "";
        if (context == null || context.getMessages() == null) {
            return objectTypeName;
        }

        // Types 1 and 10 use their own message; all others get a prefix message followed by the
        // type display name.
        switch (objectInfo.getType()) {
            case 1:
                objectTypeName = context.getMessages().getString("mstrWeb.5425");
                break;
            case 10:
                objectTypeName = context.getMessages().getString("mstrWeb.5730");
                break;
            default:
                objectTypeName = context.getMessages().getString("mstrWeb.4996") + " " + BeanHelper.getObjectTypeName(context, objectInfo);
        }

        return objectTypeName;
    }

    /**
     * Returns "source" request key, which matches "endsWith" request parameter
     */
    public static String getEventOriginalSource(RequestKeys requestKeys, String endsWith) {
        // Starts from the first value and stops at the first one ending with endsWith; if none
        // matches, the last value is returned. Fails if no source value exists.
        String value = requestKeys.getValue(GenericWebEvent.URL_SOURCE_NAME, 0);

        int count = requestKeys.getValueCount(GenericWebEvent.URL_SOURCE_NAME);
        for (int i = 1; i < count && !value.endsWith(endsWith); i++) {
            value = requestKeys.getValue(GenericWebEvent.URL_SOURCE_NAME, i);
        }

        return value;
    }

    /**
     * Get the maximum amount of time a session could remains idle.
     * This is because the session can be timed out either from web container side
     * or from server side. We'll use the shorter one between them.
     *
     * @param context application context used to reach the container services
     * @param session session to check the server settings
     * @return the maximum amount of time a session could remains idle in seconds
     */
    public static int getMaxSessionIdleTime(AppContext context, WebIServerSession session) {
        // get the max idle time from server definition.
        WebServerDef serverDef = null;
        try {
            serverDef = (WebServerDef) ServerDefBypassAclCache.getInstance().get(session);
        } catch (CacheException ce) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getMaxSessionIdleTime",
                    "Server definition could not be obtained: " + ce.getMessage());
        }

        // used when no server definition is available: 600 seconds
        int serverSessionIdleTime = 600;
        if(serverDef != null) {
            String strIdleTime;
            // setting 70 holds the server session idle time
            strIdleTime = serverDef.getServerSettings().getItemByID(70).getValue();
            // A non-numeric setting throws NumberFormatException, which is not caught here.
            serverSessionIdleTime = Integer.parseInt(strIdleTime);
        }

        // get the max idle time from http container.
        int containerSessionIdleTime = context.getContainerServices().getSessionMaxIdleTime();

        // now we have 2 values which both should be in seconds.
        // we will use the smaller one between them. But if one of them is not positive, we will use the other.
        int maxSessionIdleTime;
        // A value of 0 or less means no limit on that side, so the other side decides. For
        // example, server 600 and container 0 gives 600; 600 and 1800 gives 600.
        if (serverSessionIdleTime <= 0 || containerSessionIdleTime <= 0) {
            // one of them cannot be 0 to use Math.min()
            maxSessionIdleTime = (serverSessionIdleTime <= 0 ? containerSessionIdleTime : serverSessionIdleTime);
        }
        else {
            // both > 0
            maxSessionIdleTime = Math.min(containerSessionIdleTime, serverSessionIdleTime);
        }

        // if both of them are 0, we'll return a big number
        if (maxSessionIdleTime <= 0) {
            // Neither side imposes a limit, so the largest int is used as "never times out".
            maxSessionIdleTime = Integer.MAX_VALUE;
        }

        return maxSessionIdleTime;
    }

    /**
     * Save the project ID in browser setting so it can be used when the page unloads
     * @param context application context holding the active session
     */
    public static void saveProjectIDInBrowserSetting(AppContext context) {
      // Any failure is ignored because saving the project ID is best effort.
      try {
        // Save Project ID in Session
        if (context != null && context.getAppSessionManager() != null
              && context.getAppSessionManager().getActiveSession() != null) {
            String sProjectId = context.getAppSessionManager().getActiveSession().getProjectID();
            BrowserSettings browserSettings = context.getBrowserSettings();
            if (browserSettings != null && !StringUtils.isEmpty(sProjectId)) {
              // The project ID is stored in the HTTP session under "lpID", and only when it is not
              // empty.
              browserSettings.setHttpSessionValue("lpID", sProjectId);
            }
        }
      } catch (Exception ignore) {
      }
    }

    /**
     * Checks if the current user is allowed to save (or "save as") an object.
     *
     * @param obj The object bean that the user is about to save (or "Save As").
     * @throws WebBeanException Contains all exception information if the user
     * is not allowed to save or "save as".
     */
    public static void checkSavePrivilege(ObjectBean obj) throws WebBeanException {
        checkSavePrivilege(obj, null);
    }

    /**
     * Checks if the current user is allowed to save an object into the given folder.
     *
     * @param obj The object bean that the user is about to save.
     * @param objectInfo Target folder, or null to check the object's own location.
     * @throws WebBeanException if the user is not allowed to save
     */
    public static void checkSavePrivilege(ObjectBean obj, WebFolder objectInfo) throws WebBeanException {
        boolean isSaveSharedReportAllowed = true;
        boolean isSaveMyReportAllowed = true;
        try {
            // named folder 7 is checked when saving to shared reports is not available
            if (!obj.isFeatureAvailable("save-to-sharedreport")) {
                if (objectInfo == null) {
                    // With no target folder, only an ancestor check is made on the object's
                    // current location; with a target, the folder itself is checked too.
                    if (obj.getObjectInfo().isAncestorNamedFolder(7)) {
                        isSaveSharedReportAllowed = false;
                    }
                } else {
                    isSaveSharedReportAllowed = !objectInfo.isNamedFolder(7) && !objectInfo.isAncestorNamedFolder(7);
                }
            }
            // Check MyReports (named folder 20) if it is allowed
            if (isSaveSharedReportAllowed && !obj.isFeatureAvailable("save-to-myreport")) {
                if (objectInfo == null) {
                    if (obj.getObjectInfo().isAncestorNamedFolder(20)) {
                        isSaveMyReportAllowed = false;
                    }
                } else {
                    isSaveMyReportAllowed = !objectInfo.isNamedFolder(20) && !objectInfo.isAncestorNamedFolder(20);
                }
            }
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }

        // A denial carries an audit event so it can be recorded as an insufficient-privilege
        // attempt.
        if ( !isSaveSharedReportAllowed || !isSaveMyReportAllowed ) {
            String strError = obj.getBeanContext().getMessages().getString("mstrWeb.15945", "You do not have enough privilege(s) to perform this task.");
            WebBeanException e = new WebBeanException(strError);
            e.setAuditInfo( new InsufficientPrivilegeAuditEvent() );
            throw e;
        }
    }

    public static boolean isDossier(WebObjectInfo objectInfo) {
        // Either analysis view mode counts as a dossier; other default modes do not.
        int defaultMode = objectInfo.getViewMediaSettings().getDefaultMode();
        return defaultMode ==  ViewMedia.AVAILABLE_VIEW_ANALYSIS_HTML5.getValue() ||
                defaultMode == ViewMedia.AVAILABLE_VIEW_ANALYSIS.getValue();
    }

}
