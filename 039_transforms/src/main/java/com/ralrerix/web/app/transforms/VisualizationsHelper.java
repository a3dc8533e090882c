/*
 * Static helpers that validate, read and serialize visualization settings for report, view and
 * document beans. The check overloads fetch settings from a bean, sometimes swap in the current
 * layout's settings, and pass them to the int-mode overload. That overload throws a SEVERE-logged
 * WebAppRuntimeException with a localized message when a check fails. Other helpers build
 * ParameterBuilder URLs, fill a HashList of client vars and encode it as a query string, write
 * visualization lists into a JsonGenerator, turn property XML into HashLists and Blocks, and walk
 * a document's section tree to find a grid or graph by key. No mutable state is shared between
 * calls; only constants are held.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.IPhoneGridVisualizationPropertiesTransform.Column;
import com.ralrerix.web.app.transforms.IPhoneGridVisualizationPropertiesTransform.ColumnItem;
import com.ralrerix.web.app.utils.FileUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.RWUnitVisualizationSettingsImpl;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubTitles;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.WebTransformException;
import com.ralrerix.webapi.IntWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for Visualizations questions.
 */
public class VisualizationsHelper {
    
    
    /**
     * Class name used for logging.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.VisualizationsHelper";
    
    public static final int VISUALIZATIONS_REPORT_RESULT_FLAGS = 8790560;
    
    /**
     * Property name under which setVisProp stores the column-group block inside the block it
     * builds for the "cols" key.
     */
    public static final String PROPERTY_COLUMN_GROUPING = "cg";
    
    /**
     * Private so the class, whose members are all static, is never instantiated.
     */
    private VisualizationsHelper()  {
        
    }
    
    /**
     * Return true if this is a valid view mode, determined by the configuration settings.
     * To function properly, AppContext object should be specified.  
     * 
     * @param viewMode
     * @param context
     * @return
     */
    public static boolean isValidVisualizationMode(int viewMode, AppContext context) {
        // View mode 0 counts as valid before anything else is looked at, so it passes even when
        // context is null.
        if (viewMode == 0) {
            return true;
        }
        // Without a context, a page manager or a visualizations config there is nothing to look
        // the mode up in, so any non-zero mode is rejected.
        if (context == null) {
            return false;
        }
        if (context.getPageManager() == null) {
            return false;
        } else {
            // null check
            Visualizations vis = context.getPageManager().getVisualizations();
            if (vis == null) 
                return false;
            else {
                // A mode is valid only when the configuration returns a non-empty list name for
                // it; a null or empty name gives false.
                String vlist = vis.getVisualizationListName(viewMode);
                return StringUtils.isNotEmpty(vlist); 
            }
        }
        
    }
    
    
    
    /**
     * Checks if the given visualization is valid in the given viewMode.
     * AppContext must be specified.  
     * 
     * @param viewMode
     * @param visServletName
     * @param context
     * @return
     */
    public static boolean isValidVisualization(int viewMode, String visServletName, AppContext context, int validityContext) {
        // Mode 0 never has a valid visualization here, which is the opposite of the answer
        // isValidVisualizationMode gives for the same mode.
        if (viewMode == 0) {
            return false;
        }
        if (context == null) {
            return false;
        }
        if (context.getPageManager() == null) {
            return false;
        } else {
            Visualizations vis = context.getPageManager().getVisualizations();
            if (vis == null) 
                return false;
            
            // The visualization must be found in the list configured for this particular mode; a
            // name that belongs only to another mode's list fails the lookup.
            VisualizationList list = vis.getVisualizationListForViewMode(viewMode);
            if (list == null) {
                return false;
            }
            Visualization v = list.getVisualization(visServletName);
            // Being in the list is not enough: the entry's own isValid test must also pass for the
            // given validity context and the active session, with -1 as the first argument.
            if (v != null && v.isValid(-1, validityContext, 
                    context.getAppSessionManager().getActiveSession())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get the ReportBean's visualization settings.
     * @param b
     * @return
     */
    public static WebVisualizationSettings getVisualizationSettings(ReportBean b) {
        // Reads the settings through the view bean's view instance. Checked exceptions from either
        // layer are logged and rethrown unchecked, so callers need no throws clause.
        try {
            return b.getViewBean().getViewInstance().getVisualizationSettings();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        }
    }
    
    /**
     * Get the RWBean's visualization settings.
     * @param b
     * @return
     
     */
    public static WebVisualizationSettings getVisualizationSettings(RWBean b) {
        // Reads document-level settings straight from the instance, with no layout substitution;
        // errors are logged and wrapped the same way as in the ReportBean overload.
        try {
            return b.getRWInstance().getVisualizationSettings();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        }
    }
    /**
     * Get ViewBean's visualization settings. 
     * If the bean has no view instance, the settings are built from its format.
     * @param b
     *     
     */
    public static WebVisualizationSettings getVisualizationSettings(ViewBean b) {
        try {
            // A bean without a view instance gets settings built from its format, fetched with
            // argument 1, so this overload does not return null when the instance is missing.
            if(b.getViewInstance() != null)
            	return b.getViewInstance().getVisualizationSettings();
            else return new RWUnitVisualizationSettingsImpl( b.getFormat(1));
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        }
    }
    
    /**
     * Get RWBean's visualization settings. 
     * Then checks visualization settings.
     * @param b
     * @param context
     
     */
    public static void checkVisualizationSettings(RWBean b, AppContext context, int validityContext) {
        try {
            // Starts from the document-level settings. The mode checked below is read from
            // whichever settings object is finally chosen.
            WebVisualizationSettings vs = b.getRWInstance().getVisualizationSettings();
            // Only validity context 8 swaps in the current layout's settings, and only when a
            // current layout exists. Any other context, including the 4 passed by the two-argument
            // overload, keeps the document settings.
            if (validityContext == 8) {
                RWLayoutSectionDef layoutSec = b.getRWInstance().getDefinition().getCurrentLayout();
                if (layoutSec != null) {
                    vs = layoutSec.getVisualizationSettings();
                }
            }
            // Passing vs.getMode() means that, after a layout swap, the layout's own mode is
            // validated along with its selected visualization.
            checkVisualizationSettings(vs.getMode(), vs, context, validityContext);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        }
    }
    
    /**
     * For RWBean
     * @param b
     * @param context
     */
    public static void checkVisualizationSettings(RWBean b, AppContext context) {
        // Delegates with validity context 4, so layout settings are never substituted on this
        // path.
        checkVisualizationSettings(b, context, 4);
    }
    /**
     * @param b
     * @param context
     * @throws WebAppRuntimeException
     */
    public static void checkForGroupByAll(RWBean b, AppContext context) throws WebAppRuntimeException {
        // Returns silently when group-by is supported; otherwise it throws a localized error,
        // after logging it at SEVERE.
        if (!isGroupBySupported(b)) {
            WebAppRuntimeException toBeThrown = new WebAppRuntimeException(context.getMessages().getString("mstrWeb.6123"));
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkForGroupByAll", "EXCEPTION", toBeThrown);
            throw toBeThrown;
        }
    }
    
    /**
     * Find out if document use GroupByOnAllElements
     * @param b
     */
    public static boolean isGroupBySupported(RWBean b){
        // supported is never changed, so the method gives false only from inside the loop. Errors
        // while reading the definition are logged and the document is treated as supported.
        boolean supported = true;
        try {
            RWInstance rwi = b.getRWInstance();
            // A bean with no instance has no group-bys to inspect and is reported as supported.
            if (rwi != null) {
                RWGroupBys groupBys = rwi.getDefinition().getGroupBys();
                if (groupBys == null) {
                    return true;
                }
                // Only group-bys with a level from 1 to 99 are checked. Each must have a current
                // element whose type is not 14. The first group-by that fails makes the method
                // return false at once.
                for (int i=0; i<groupBys.size(); i++) {
                    RWGroupBy gb = (RWGroupBy) groupBys.get(i);
                    if (gb.getLevel() >= 1 && gb.getLevel() <= 99) {
                        if (gb.getUnit().getElements().getCurrentElement() == null
                                || gb.getUnit().getElements().getCurrentElement().getType() == 14) {
                            return false;
                        }
                    }
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, 
                    "isGroupBySupported", "Error trying to determine if the document contains groupby.", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, 
                    "isGroupBySupported", "Error trying to determine if the document contains groupby", e);
        }
        return supported;
        
    }
    
    /**
     * for ReportBean. 
     * Get ReportBean's visualization settings. 
     * Then checks visualization settings.
     * @param b
     * @param context 
     
     */
    public static void checkVisualizationSettings(ReportBean b, AppContext context) {
        try {
            // Report beans are checked with the bean's resolved visualization view mode, not the
            // mode stored in the settings, and with validity context 1.
            WebVisualizationSettings vs = getVisualizationSettings(b);
            checkVisualizationSettings(b.getVisualizationViewMode(), vs, context, 1);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        }
    }
    
    /**
     * for ViewBean. 
     * Get ViewBean's visualization settings. 
     * Then checks visualization settings.
     * @param b
     * @param context 
     
     */
    public static void checkVisualizationSettings(ViewBean b, AppContext context) {
        try {
            // For view beans, null settings skip the check entirely; otherwise validity context 2
            // is used with the bean's resolved view mode.
            WebVisualizationSettings vs = getVisualizationSettings(b);
            if (vs != null) {
                checkVisualizationSettings(b.getVisualizationViewMode(), vs, context, 2);
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        }
    }
    
    /**
     * 
     * Check visualization settings of the active user to determine if the moajo-ed 
     * object has the correct visualization mode and visualization.
     * ViewMode must be the final resolved value.
     * 
     * @param context
     * @throws WebAppRuntimeException 
     */
    public static void checkVisualizationSettings(int viewMode, WebVisualizationSettings vs, AppContext context, int validityContext) {
        // The checks run in a fixed order: missing or disabled settings under a configured mode,
        // then an unconfigured mode, then a visualization not valid for the mode, then a style the
        // catalog cannot resolve. Each failure is logged at SEVERE and thrown as
        // WebAppRuntimeException.
        if(isValidVisualizationMode(viewMode, context)) {
            if (vs == null || !vs.isEnabled()) {
                WebAppRuntimeException toBeThrown = new WebAppRuntimeException(context.getMessages().getString("mstrWeb.4689"));
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", toBeThrown);
                throw toBeThrown;
            }
        }
        String selectedVis = vs.getSelectedVisualization(); 
        if (!isValidVisualizationMode(viewMode, context)) {
            // The localized message gets its "##" placeholder replaced by the mode number; for
            // example, mode 7 puts "7" into the text.
            WebAppRuntimeException toBeThrown = new WebAppRuntimeException(StringUtils.replaceString( context.getMessages().getString("mstrWeb.4711"), "##", String.valueOf(viewMode)));
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", toBeThrown);
            throw toBeThrown;
        }
        
        if (!isValidVisualization(viewMode, selectedVis, context, validityContext)) {
            // A more specific message is chosen for a fixed set of style names under view mode 51
            // or 50. The mode is compared as a string, and String.valueOf(51) equals "51", so the
            // test matches the int mode directly.
            boolean isAjaxVisualization = "51".equals(String.valueOf(viewMode)) && (
            		"ReportMapSelectorAjaxVisualizationStyle".equals(selectedVis)
                 || "ReportStoreLayoutSelectorAjaxVisualizationStyle".equals(selectedVis)
                 || "ReportGoogleGraphAjaxVisualizationStyle".equals(selectedVis)
                 || "ImageMapAjaxVisualizationStyle".equals(selectedVis)
                 || "LineChartAjaxVisualizationStyle".equals(selectedVis)             		 
            		); 
            boolean isStateMapVisualization = "50".equals(String.valueOf(viewMode)) 
                    && ("visStateMap".equals(selectedVis) 
                        || "visMarkerMashup".equals(selectedVis));
            String attributeMessageValue = "";
            if (isAjaxVisualization) {
                attributeMessageValue = context.getMessages().getString("mstrWeb.10670");
            } else if (isStateMapVisualization) {
                attributeMessageValue = context.getMessages().getString("mstrWeb.10671");
            } else {
                // "###" is filled before "##". Replacing "##" first would also match inside "###".
                // For example, "mode ### lacks ##" with mode 3 and style S becomes "mode 3 lacks
                // S".
                attributeMessageValue = StringUtils.replaceString( context.getMessages().getString("mstrWeb.4687"), "###", String.valueOf(viewMode));
                attributeMessageValue = StringUtils.replaceString( attributeMessageValue, "##", selectedVis);
            }
            
            WebAppRuntimeException toBeThrown = new WebAppRuntimeException(attributeMessageValue);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", toBeThrown);
            throw toBeThrown;
        }
        
        // The style lookup is made only for its exceptions. Either exception type is rethrown as
        // WebAppRuntimeException carrying the original message.
        try {
            // a style is missing
            context.getStyleCatalog().getTransformByStyle(selectedVis);
        } catch (WebTransformException e) {
            WebAppRuntimeException toBeThrown = new WebAppRuntimeException(e.getMessage());
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", toBeThrown);
            throw toBeThrown;
        } catch (IllegalArgumentException e) {
            WebAppRuntimeException toBeThrown = new WebAppRuntimeException(e.getMessage());
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkVisualizationSettings", "EXCEPTION", toBeThrown);
            throw toBeThrown;
        }
        
    }
    
    /**
     * Get privileges from the session associated with the bean.
     * 
     * @param b
     * @return An empty string is returned in case of error.
     */
    private static String getPrivileges(WebBean b) {
        String privs = ""; 
        // Only WebObjectsException is caught, and the warning is logged only when that level is
        // enabled. privs stays at its initial value when the read fails.
        try {
            privs = b.getSessionInfo().getFactory().getUserPrivilegeXml();
        } catch (WebObjectsException e) {
            if (Log.logger.isLoggable(Level.WARNING)) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getPrivileges", "Unable to read privileges", e);
            }
            
        }
        return privs;
    }
    
    /**
     * Get Locale Language ID. (The ID is the real ID Java generates, not the ID returned from SessionInfo.getLocaleID
     * @param b
     * @return
     */
    private static int getLanguageLocaleID(WebBean b) {
        // The ID comes from LocaleInfo applied to the display locale. It chooses the resource
        // bundle file and is also sent as LanguageLocale, separate from the session locale ID sent
        // as NumberLocale.
        LocaleInfo li = LocaleInfo.getInstance(b.getSessionInfo().getDisplayLocale());
        return li.getLocaleID();
    }
    
    /**
     * This method will return the locatiom for Locale ID specified in the session,
     *  for the localization of the visualization number formatting
     * @param b
     * @return
     */
    private static Integer getNumberDateFormattingLocaleID(WebBean b) {
        // Returned boxed so it can go straight into the vars HashList under NumberLocale.
        return b.getSessionInfo().getLocaleID();
    }
    
    
    
    /**
     * Get URL of the ResourceBundle file.
     * @param prefix The first part of the file name.
     * @param oSession
     * @return
     */
    public static String getResourceBundleURL(String prefix, ContainerServices oSession, int languageLocaleId) {

        // Builds a context-relative path, e.g. prefix DashboardViewerBundle_ and locale 1036 give
        // /resBundles/DashboardViewerBundle_1036.xml, then resolves it to a real file path so its
        // existence can be tested.
        String bundleURL = "/resBundles/" + prefix + languageLocaleId + ".xml";
        String bundleFile = FileLoader.getRealPath(bundleURL, oSession);
        
        // Only the localized file is tested for existence; the fallback path is used without any
        // check of its own.
        if (!FileUtil.fileExists(bundleFile)) {
            // 1033 locale id is en_US locale; we use it as the default resource bundle 
            bundleURL = "/resBundles/" + prefix + "1033" +".xml";
            if (Log.logger.isLoggable(Level.WARNING)) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceBundleURL", 
                        "The resource bundle :" + bundleFile + " does not exist.");
            } 
        }

        // The result is returned with ".." in front, e.g.
        // ../resBundles/DashboardViewerBundle_1033.xml when the fallback was taken.
        return  ".." + bundleURL; 
    }
    
    /**
     * Get the base URL for this app.
     * @param includeDynamicParameters If true then this method will put the dynamic parameters
     * in the URI.
     * @param context
     * @param b
     * @return The ParamterBuilder with the dynamic or static URI set or null
     * is context was null.
     */
    public static ParameterBuilder getBaseURL(boolean includeDynamicParameters, 
            AppContext context, WebBean b, boolean doAddSessionParams) {
        // Stays null when context is null, so callers must check before adding parameters.
        ParameterBuilder linkBuilder = null;
        if (context != null) {
            linkBuilder = context.getContainerServices().newURIParameterBuilder();
            // The target base is the name of the bean tree's root, so a link built for a nested
            // bean targets its top-level bean.
            linkBuilder.setTargetBase(b.getRoot().getName());
            // Only dynamic links get the servlet path as prefix. If requested, they also get the
            // saved session state under the session manager's own key.
            if (includeDynamicParameters) {
                linkBuilder.setTargetPrefix(context.getServletPath());
                if (doAddSessionParams) {
                    linkBuilder.addParameter(context.getAppSessionManager().getKey(), 
                            context.getAppSessionManager().getActiveSession().saveState(0));
                }
            } 
        } 

        return linkBuilder;
    }
    
    /**
     * Get the task base URL with "xml" as content type of the result.
     * @param includeDynamicParameters
     * @param context
     * @param targetBase
     */
    public static ParameterBuilder getTaskBaseURL(boolean includeDynamicParameters, AppContext context, String targetBase) {
        return getTaskBaseURL(includeDynamicParameters, context, targetBase, "xml");
    }
    
    /**
     * Get the task base URL for this app.
     * @param includeDynamicParameters If true then this method will put the dynamic parameters
     * in the URI.
     * @param context
     * @param targetBase
     * @param contentType content type of the result ("xml" or "json")
     * @return The ParamterBuilder with the dynamic or static URI set or null
     * is context was null.
     */
    public static ParameterBuilder getTaskBaseURL(boolean includeDynamicParameters, AppContext context, String targetBase, String contentType) {
        ParameterBuilder linkBuilder = null;
        if (context != null) {
            linkBuilder = context.getContainerServices().newURIParameterBuilder();
            linkBuilder.setTargetBase(targetBase);
            // Every task URL carries taskEnv=xhr and the requested content type. Dynamic ones also
            // get the servlet prefix and the session state under the fixed name sessionState, not
            // the session manager's key used by getBaseURL.
            linkBuilder.addParameter("taskEnv", "xhr");
            linkBuilder.addParameter("taskContentType", contentType);
            if (includeDynamicParameters) {
                linkBuilder.setTargetPrefix(context.getServletPath());
                linkBuilder.addParameter("sessionState", 
                        context.getAppSessionManager().getActiveSession()
                        		.saveState(0));
            } 
        } 

        return linkBuilder;
    }
    
    /**
     * Adds the common Flash vars to the provided hashCommonFlashVars
     * @param hashCommonFlashVars The HashList where properties are added
     * @param context
     * @param b
     */
    public static void addCommonFlashVars(HashList hashCommonFlashVars, AppContext context, WebBean b) {      
        // Nothing is added without a context, so the list is left unchanged.
        if (context != null) {
            
            ContainerServices oSession = context.getContainerServices();
            // mode
            hashCommonFlashVars.put("Mode", "online");
            
            // ResBundleUrl
            String resBundleURL = getResourceBundleURL("DashboardViewerBundle_", 
                    oSession, getLanguageLocaleID(b));
            // The bundle URL is resolved with the display-locale ID, and falls back to the 1033
            // file when the localized one is absent.
            hashCommonFlashVars.put("ResBundleURL", resBundleURL);
            
            // Privs
            String privs = getPrivileges(b);
            hashCommonFlashVars.put("Privs", privs);
            
            // NumberLocale
            hashCommonFlashVars.put("NumberLocale", 
                    getNumberDateFormattingLocaleID(b));
            
            // Session state is URL-encoded as UTF-8 before storing; if that encoding were reported
            // unsupported, the raw state is stored instead.
            String sessionState = context.getAppSessionManager().getActiveSession().saveState(0);
            String encodedState;
            try {
                encodedState = WebURLEncoder.encode(sessionState, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedState = sessionState;
            }
            hashCommonFlashVars.put("SessionState", encodedState);

            hashCommonFlashVars.put("LanguageLocale", 
                    getLanguageLocaleID(b));
            
            // helpUrl 
            Preferences prefs=null;
            // A failure to load system default preferences leaves prefs null, which picks the
            // resources-folder branch below.
            try {
                prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
            } catch (PreferencesException pe) {
                // don't do anything if there is an error.
            }
            // The preference URL is used unless preferences are missing or helpLocation is "0".
            // The folder fallback gets a trailing slash, e.g. "help" becomes "help/", while an
            // empty or null folder is left as it is.
            boolean useDefaultPreferences = (prefs != null)  && (! "0".equals(prefs.getValue("helpLocation")));
            String helpUrl="";
            if (useDefaultPreferences) {
               helpUrl = prefs.getValue("helpUrl");
            } else {
               helpUrl  = context.getResourcesFolder("Help");
               if(StringUtils.isNotEmpty(helpUrl) && !helpUrl.endsWith("/")) 
                    helpUrl += "/";
            }
            hashCommonFlashVars.put("helpUrl", helpUrl);
           
            // Check for a theme in the analysis mode
		    try {
		    	// The theme is looked up only for a document bean, or a bean whose direct parent
		    	// is one, and only when that bean reports the analysis-mode feature.
		    	RWBean rwBean = getRWBean(b);
		        if (rwBean != null && rwBean.isFeatureAvailable("rw-ive-mode-available")) {
		        	RWUnitDef currentUnit = null;
		            RWSectionDef rootSection = rwBean.getRWInstance().getDefinition().getRootSection();
		            // Every child of the root section is cast to RWUnitDef. The first child of
		            // type 1 is used and later ones are ignored.
		            for (int idx = 0; idx < rootSection.getChildCount(); idx++) {
		                RWUnitDef childUnit = (RWUnitDef)rootSection.getChild(idx);
		                if (childUnit.getType() == 1) {
		                	currentUnit = childUnit;
		                	break;
		                }
		            }
		            if (currentUnit != null) {
		            	WebFormat unitFormat = currentUnit.getFormat();
				        // The theme is written only when the format defines
				        // FormattingAnalysis/Theme with a non-null value. It is written with add,
				        // while the other vars use put.
				        if (unitFormat.hasProperty("FormattingAnalysis", "Theme")) {
				            String theme = unitFormat.getValue("FormattingAnalysis", "Theme");
				            if (theme != null) {
				            	hashCommonFlashVars.add("Theme", theme);
				            	System.out.println(theme);
				            }
				        }                	
		            }
		            
		        }
		        
		    } catch (WebObjectsException e) {
		        // Lookup errors are logged without the exception and do not stop enableProxy from
		        // being set after them.
		        Log.logger.logp(Level.WARNING, CLASS_NAME, "addCommonFlashVars", "Error obtaining Analysis Theme" );
		    } catch (WebBeanException e) {
		        Log.logger.logp(Level.WARNING, CLASS_NAME, "addCommonFlashVars", "Error obtaining Analysis Theme" );
		    }
		    // Set whenever a context is given, after the optional theme.
		    hashCommonFlashVars.put("enableProxy", true);
		    
        }
    }
    
    
	/**
	 * Returns the bean itself if it is a document bean, else its direct parent if that is one,
	 * else null. Only one level up is checked.
	 */
	private static RWBean getRWBean (WebBean b) {
		RWBean rwBean = null;
		if ( b  instanceof  RWBean ) {
			rwBean = (RWBean) b;
		} else if ( b.getParent() instanceof  RWBean ) {
			rwBean = (RWBean)b.getParent();
		}
		return rwBean;
	}
    
    
    /**
     * Converts flashvars in HashList to string representation with parameters encoded with UTF-8 charset.
     */
    public static String toFlashVarsStr(HashList varsList) {
        // Pairs are joined with &, each key and value URL-encoded as UTF-8. For example,
        // Mode=online and Privs="a b" give Mode=online&Privs=a+b, since URLEncoder turns spaces
        // into +.
        StringBuffer buf = new StringBuffer(); 
        
        // A null list gives an empty string.
        if (varsList != null) {
            for (int i = 0; i < varsList.size(); i++) {
                if (i > 0) {
                    buf.append("&");
                }
                try {
                    // String.valueOf turns non-string values, such as the boxed locale IDs or the
                    // boolean enableProxy, into text; a null value becomes "null".
                    buf.append(URLEncoder.encode(String.valueOf(varsList.getKey(i)), "UTF-8"));
                    buf.append("=");
                    buf.append(URLEncoder.encode(String.valueOf(varsList.get(i)), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "toFlashVarsStr", "UnsupportedEncodingException", e);
                    }
                }

            }
        }
        
        return buf.toString();
                
    }
    /**
     * For Visualization Mojo. Set attributes from AppContext/RWBean to JsonGenerator.
     * @param jg
     * @param b
     * @param context
     * @throws WebBeanException
     * @throws WebObjectsException
     */
    public static void setBoneRWVisualizationProperties(JsonGenerator jg, RWBean b, AppContext context) throws WebBeanException, WebObjectsException {
        // These may be the current layout's settings when the document-level ones are disabled;
        // see getDocVisualizationSettings.
        WebVisualizationSettings docVs = getDocVisualizationSettings(b);
        
        jg.setProperty("isVisualization", b.isFeatureAvailable("is-doc-visualization-mode"));
        // Modes that do not count as visualization modes are sent as "0".
        jg.setProperty("visualizationMode", 
                Visualization.isObjectInVisualizationMode(docVs.getMode()) ? String.valueOf(docVs.getMode()) : "0"); 
        // This is a reference comparison. A different object means the layout settings were
        // substituted, so the client is told the visualization is layout-level and is given the
        // layout's raw props.
        if (docVs != b.getRWInstance().getVisualizationSettings()) {
            jg.setProperty("isLayoutLevelVis", true);
            jg.setProperty("wgtProps", docVs.getProps());
            
        }
        String[] vlistName = null;
        // configure available visualization list
        if (docVs != null && docVs.getVisualizationsList() != null) {
            // The selected visualization, the enabled flag and the filter preference are sent only
            // when the settings carry a list of visualization names.
            jg.setProperty("selectedVisualization", docVs.getSelectedVisualization());
            jg.setProperty("visualizationsEnabled", docVs.isEnabled());
            jg.setProperty("filterVisPulldown", "1".equals(context.getPreferences().getValue("filterVisPulldown")));
            vlistName = docVs.getVisualizationsList();
            Visualizations visualizations = context.getPageManager().getVisualizations();
            // The names are resolved against the configured visualizations. Each entry that passes
            // isValid with validity context 4 is serialized as an object with name, desc and vm.
            VisualizationList vlist = visualizations.getVisualizationListFromNames(vlistName);
            StringBuilder vListJSON = new StringBuilder("[");
            for (int i = 0; i < vlist.size(); i ++) {
                Visualization vis = vlist.getVisualization(i);
                if (vis.isValid(-1
                    , 4
                    , context.getAppSessionManager().getActiveSession())) {
                    JsonGenerator jgx = new JsonGenerator();
                    jgx.setProperty("name", vis.getStyleName());
                    String description = vis.getDescriptor();
                    // A non-empty descriptor ID replaces the literal descriptor with the localized
                    // message for that ID.
                    if (StringUtils.isNotEmpty(vis.getDescriptorId())) {
                        description = context.getMessages().getString(vis.getDescriptorId());
                    }
                    jgx.setProperty("desc", description);
                   
                    jgx.setProperty("vm", vis.getViewMode());
                    jgx.serializeInto(vListJSON);
                    if (i < vlist.size() - 1) {
                        vListJSON.append(",");
                    }
                }
            }
            vListJSON.append("]");
               // Inserted as a raw JavaScript array literal, not as a quoted string.
               jg.setJSObjectProperty("visualizationList",  vListJSON.toString());
        }

        // Provide the full visualization list
        if(b.isFeatureAvailable("visualizations-supported")) {
            // if the visualizationas are enabled for Edit, or the current object is a visualization
            if(b.isFeatureAvailable ( "rw-editable-view-mode-eplus" )) {
                // Edit-capable documents are sent every configured visualization, whether or not
                // the object is in visualization mode.
                Visualizations sVisualizations = context.getPageManager().getVisualizations();
                jg.setProperty("allVisList", sVisualizations.generateAllVisualizationsJson(context.getMessages()));           
            }else if(Visualization.isObjectInVisualizationMode(docVs.getMode())) {
                // only add it if I am in visualization mode
                Visualizations sVisualizations = context.getPageManager().getVisualizations();
                // Otherwise only the names listed in the object's own settings are serialized, and
                // only for an object in visualization mode.
                jg.setProperty("allVisList", sVisualizations.generateVisualizationsJson(
                        context.getMessages(), sVisualizations.getVisualizationListFromNames(docVs.getVisualizationsList())));
            }
        }
    }
    
    /**
     * For Visualization Mojo. Returns document level visualization settings if they are enabled.
     * Otherwise, returns current layout visualization settings if those are enabled.
     * @param b  RWBean
     * @return  WebVisualixationSetting
     * @throws WebObjectsException 
     * @throws WebBeanException 
     */
    public static WebVisualizationSettings getDocVisualizationSettings(RWBean b) throws WebObjectsException, WebBeanException {
        // Enabled document settings win. If they are disabled, the current layout's settings
        // replace them only when a layout exists and its settings are enabled; otherwise the
        // disabled document settings are returned. Callers compare the result by reference with
        // the instance's settings to tell which one was chosen.
        WebVisualizationSettings docVs = b.getRWInstance().getVisualizationSettings();
        if (docVs.isEnabled()) {
            docVs = b.getRWInstance().getVisualizationSettings();
        } else {
            // try to get current layout vis settings.
            RWLayoutSectionDef layoutSecDef = b.getRWInstance().getDefinition().getCurrentLayout();
            if (layoutSecDef != null) {
                WebVisualizationSettings llDocVs = layoutSecDef.getVisualizationSettings(); 
                if (llDocVs.isEnabled()) {
                    docVs = llDocVs;
                }
            }
        }
        return docVs;
    }
    
    /**
     * Find GridGraph instance of the given gridgraph based on key
     * @param u
     * @param key
     * @return
     */
    public static RWGridGraphObject findGridGraphObject(RWUnit u, String key) {
        // findParentGroupBy fills startIndex with the index, within the returned type-1 section,
        // of the child on the path down to u.
        IntWrapper startIndex = new IntWrapper();
        RWSection parentGroupBy = findParentGroupBy(u, startIndex);
        boolean isStartSection = true;
        // Each pass searches one enclosing type-1 section and then moves one such level outward.
        // Null is returned after the outermost level gives no match.
        while (parentGroupBy != null) {
            int startHeader = 0;
            int endHeader = parentGroupBy.getChildCount() - 1;
            // go backward to find the first header
            for (int i = startIndex.getInt() - 1; i >= 0; i--) {
                RWSection section = (RWSection) parentGroupBy.getChild(i);
                if (section.getDefinition().getType() == 2) {
                    startHeader = i;
                    break;
                }
            }

            for (int i = startIndex.getInt() + 1; i < parentGroupBy.getChildCount(); i++) {
                RWSection section = (RWSection) parentGroupBy.getChild(i);
                if (section.getDefinition().getType() == 3) {
                    endHeader = i;
                    break;
                }
            }

            // go backward to find the grid
            int index = isStartSection ? startIndex.getInt() : startIndex.getInt() - 1;
            for (int i = index; i >= startHeader; i--) {
                RWSection section = (RWSection) parentGroupBy.getChild(i);
                // Type-1 siblings are nested group-by sections and are not searched from here.
                if (section.getDefinition().getType() != 1) {
                    RWGridGraphObject retObj = findWithinSection(section, key);
                    if (retObj != null) {
                        return retObj;
                    }
                }
            }

            for (int i = startIndex.getInt() + 1; i <= endHeader; i++) {
                RWSection section = (RWSection) parentGroupBy.getChild(i);
                if (section.getDefinition().getType() != 1) {
                    RWGridGraphObject retObj = findWithinSection(section, key);
                    if (retObj != null) {
                        return retObj;
                    }
                }
            }
            isStartSection = false;
            // A fresh wrapper is used so the next climb starts from the group-by section just
            // searched, not from u.
            startIndex = new IntWrapper();
            parentGroupBy = findParentGroupBy(parentGroupBy, startIndex);
        }

        return null;
    }
    
    /**
     * For the give section find the index i such that u is child of given section at index i.
     * @param section
     * @param u
     * @return index of u among children of given section o/w -1
     */
    private static int findUnitIndex(RWUnit u, RWSection section) {
        // Children are compared by identity, so only the very object passed in matches.
        for (int i = 0; i < section.getChildCount(); i++) {
            if (u == section.getChild(i)) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * return parent groupby of a rwunit. Also sets the index of RWUnit in its parent groupby.
     * @param u
     * @param startIndex
     * @return
     */
    private static RWSection findParentGroupBy(RWUnit u, IntWrapper startIndex) {
        // Climbs from u's parent until a section of type 1 is found. startIndex is updated at each
        // step, so it ends as the index, inside that section, of the child that was climbed out
        // of. Null is returned if no such section is found.
        RWSection parent = u.getParent();
        if (parent != null) {
            startIndex.setInt(findUnitIndex(u, parent));
        }
        while (parent != null && parent.getDefinition().getType() != 1) {
            RWSection startParent = parent;
            parent = parent.getParent();
            startIndex.setInt(findUnitIndex(startParent, parent));
        }
        return parent;
    }
    
    
    /**
     * Depth-first: a nested section is fully searched before the siblings after it, and the first
     * grid or graph whose definition key equals key is returned. Units of other kinds are passed
     * over.
     */
    private static RWGridGraphObject findWithinSection(RWSection section, String key) {
        int childCount = section.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RWUnit rwUnit = section.getChild(i);
            if (rwUnit instanceof RWSection) {
                RWGridGraphObject gridObject = findWithinSection((RWSection) rwUnit, key);
                if (gridObject != null) {
                    return gridObject;
                }
            } else if (rwUnit instanceof RWGridGraphObject) {
                RWGridGraphObject gridObject = (RWGridGraphObject) rwUnit;
                if (rwUnit.getDefinition().getKey().equals(key)) {
                    return gridObject;
                }
            }
        }
        return null;
    }
    /**
     * Find out whether doc is in visualization mode
     * @param b
     * @return
     */
    public static boolean isDocInVisualizationMode(RWBean b) {
        // True only when the document supports visualizations and either the bean's view mode is a
        // visualization mode, or document settings are disabled and the current layout's mode is
        // one. Errors while reading give false.
        try {
            return 
            b.isFeatureAvailable("visualizations-supported")
             && 
            ( 
            Visualization.isObjectInVisualizationMode(b.getVisualizationViewMode())
            || (! b.getRWInstance().getVisualizationSettings().isEnabled() &&  Visualization.isObjectInVisualizationMode(getCurrentLayoutVisualizationMode(b)))
            );
        } catch (WebBeanException e) {
            return false;
        } catch (WebObjectsException e) {
            return false;
        }
    }
    
    /**
     * For Visualization Mojo. get current layout visualization mode.
     * @param b  RWBean
     * @return  the visualization mode of the current layout, or 0 if there is no current layout
     * @throws WebObjectsException 
     * @throws WebBeanException 
     */
    private static int getCurrentLayoutVisualizationMode(RWBean b) throws WebObjectsException, WebBeanException {
        int currentLayoutVisMode = 0;
        RWLayoutSectionDef currentLayout = b.getRWInstance().getDefinition().getCurrentLayout();
        if (currentLayout != null) {
            currentLayoutVisMode = currentLayout.getVisualizationSettings().getMode();
        } 
        return currentLayoutVisMode;
    }

/**
 * Generates HashLists (hashmap) representation of visualization properties represented as xml.<br> 
 * <ul>
 * <li>CAUTION, recursive parse is not yet implemented!</li>
 * </ul> 
 * 
 * <br><br>Additional examples:<br>
 * <br>&lt;widgetProps&gt;&lt;fmt sv=".0" hh="false"/&gt;&lt;&#47;widgetProps&gt;
 * <br>
 * <br>&lt;props&gt;&lt;widgetProps&gt;&lt;fmt sv="." hh="true"/&gt;&lt;g k="g0" ch="false" latenc="false"/&gt;&lt;p k="p0" unit="anID" latenc="true" yrMoWk="0"/&gt;&lt;&#47;widgetProps&gt;&lt;&#47;props&gt;
 * <br>
 * <br>The &lt;widgetProps&gt; node should occur first among the top-level elements with a parent of &lt;props&gt; 
 * <br>&lt;props&gt;&lt;widgetProps&gt;&lt;fmt sv=".0" hh="false"/&gt;&lt;&#47;widgetProps&gt;&lt;&#47;props&gt;
 * <br>&lt;props&gt;&lt;widgetProps&gt;&lt;fmt sv=".0" hh="false"/&gt;&lt;b e="sdc.emailTargets"/&gt;&lt;&#47;widgetProps&gt;&lt;&#47;props&gt;
 *  
 * @param propsStr widgetProps.
 * @return HashList/HashMap the props
  */
public static HashList<String, String> generateVisPropsList(String propsStr) {
   // Maps each non-text child of the first matching fmt element to the HTML-decoded value of its
   // value attribute. For example, <widgetProps><fmt><sv value="x"/></fmt></widgetProps> gives
   // {sv: x}. Attributes on fmt itself are not read.
   HashList<String, String> visProps = new HashList<String, String>();
     
   // Null or empty input returns an empty list, never null.
   if(StringUtils.isNotEmpty(propsStr)) { // check for empty node
      DOMSupport domSupport = DOMSupport.newInstance();
      try {

         Document docObj = domSupport.safeParse(propsStr);
         NodeList nodes = domSupport.getDescendents(docObj, "/widgetProps/fmt");
         
         // also check the alternative root paths
         if(nodes != null && nodes.getLength() == 0){ 
            nodes = domSupport.getDescendents(docObj, "/WidgetProps/fmt"); 
         }
         if(nodes != null && nodes.getLength() == 0){
             nodes = domSupport.getDescendents(docObj, "/props/widgetProps/fmt");
         }
         
         if(nodes != null && nodes.getLength() > 0 ) { // check for empty node
            
            NodeList childNodes = nodes.item(0).getChildNodes();
            if (childNodes != null && childNodes.getLength() > 0) {

               for(int i=0; childNodes != null && i < childNodes.getLength();i++) {

                  Node propNode = (Node)childNodes.item(i);
                  // Text nodes between elements are skipped; every other child is read as an
                  // Element.
                  if (propNode.getNodeType() != Node.TEXT_NODE) {
                     String nodeName = propNode.getNodeName();
                     String value = ((Element)propNode).getAttribute("value");
                     visProps.put(nodeName,HTMLHelper.decode(value));
                  } // else "#text"  whitespace 
               }
            }
         }
      } catch( Exception e ) {
          // A parse error is logged, and whatever entries were collected before it are returned.
          Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisProps", "Error while reading the Visualization Properties: "+e.getMessage());
         
         
      }
   }

   return visProps;
}
/**
 * Creates a block representation of the visualization properties of the specified view bean
 * @param viewBean
 * @return
 */
public static Block createVisPropsBlock (ViewBean viewBean) throws Exception{
    // getVisProps returns null on bean errors, and a null list makes the overload below return
    // null instead of an empty block.
    return createVisPropsBlock(getVisProps(viewBean), viewBean); 
}
public static Block createVisPropsBlock (HashList<String, String> visProps, ViewBean viewBean) {
    Block block = null;
    // One block property is made per entry, in list order; setVisProp picks the shape of each
    // property from its key.
    if (visProps != null) {
        block = (Block) BlockFactory.getInstance().newBlock();
        for (int i = 0; i < visProps.size(); i++) {
            String key = (String) visProps.getKey(i);
            String val = (String) visProps.get(i);
            setVisProp(block, key, val, viewBean);

        }
    }
    return block;
}

    private static void setVisProp(Block block, String key, String val, ViewBean viewBean) {
        // The key decides the shape: rl becomes a list of time-series blocks, cols a
        // column-grouping block, sgProps one block per grid, and any other key a plain String
        // property.
        if ("rl".equals(key)) {
            BlockList blocksList = (BlockList) BlockFactory.getInstance().newBlockList();
            IPhoneTimeSeriesEditorTransform.addTimeSeriesVisPropsToBlock(blocksList, val);
            block.setOrCreateProperty(key, "List", blocksList);
        }else if ("cols".equals(key)) {
            try {
                WebTemplate wt = viewBean.getViewInstance().getTemplate();
                //Generate ColumnGroup block
                IPhoneGridVisualizationPropertiesTransform cs = new IPhoneGridVisualizationPropertiesTransform();
                // The ID of the first non-metric attribute on the template rows is passed to the
                // column group. An empty rows list throws here and is caught below.
                String id = ((WebTemplateAttribute)(cs.getAllNonMetricOnRows(wt).get(0))).getAttributeInfo().getID();
                // The same grouping flag goes to the constructor and to cleanUp. It is computed
                // from the view's gr property and its row count.
                IPhoneGridVisualizationPropertiesTransform.ColumnGroup cg = cs.new ColumnGroup(val, isGrouping(wt, viewBean), id, wt);
                cg.cleanUp(wt, isGrouping(wt, viewBean));
                ArrayList<Column> cgList = cg.getColumns();
                Block colsBlock = (Block) BlockFactory.getInstance().newBlock();
                Block colsGroupBlock = (Block) BlockFactory.getInstance().newBlock();
                BlockList colWidthBL = (BlockList) BlockFactory.getInstance().newBlockList();
                
                // cgc records how many columns the group holds; each column's block is then stored
                // under its index as a string, "0", "1" and so on.
                colsGroupBlock.getOrCreateProperty("cgc", "Integer").setValue(cgList.size());
                WebReportGrid webReportGrid = viewBean.getViewInstance().getGridData().getWebReportGrid();
                // Each column gets tg and sh for title display, cl for its item count and cc set
                // to 0. It also gets one ColumnWidthModel block in cws holding its width.
                for (int i=0; i < cgList.size(); i ++) {
                    Column col = cgList.get(i);                 
                    ArrayList<ColumnItem> cli = ((Column) cgList.get(i)).getColumnItems();
                                        
                    Block columnBlock = BlockFactory.getInstance().newBlock();
                    columnBlock.getOrCreateProperty("tg", "Boolean").setValue(col.isShowTitle());
                    columnBlock.getOrCreateProperty("cl", "Integer").setValue(cli.size());
                    
                    BlockList attrFormBL = BlockFactory.getInstance().newBlockList();
                    
                    int attrFormsNum = 0;
                    for (int j=0; j<cli.size(); j ++) {
                        ColumnItem item = (ColumnItem) cli.get(j);
                        // The item type is parsed from a string. Type 21 is handled as an
                        // attribute form and any other value as a metric; a non-numeric type
                        // throws and is caught below.
                        int itemType = Integer.parseInt(item.getType());
                        switch (itemType) {
                            
                        case 21://AttributeForm
                            attrFormsNum ++;
                            Block afBlock = BlockFactory.getInstance().newBlock();
                            
                            afBlock.getOrCreateProperty("n", "String").setValue(item.getAttFormName());
                            // idx is the form's slot among the row-axis title columns; see
                            // getAttributeIndex.
                            afBlock.getOrCreateProperty("idx", "Integer").setValue(getAttributeIndex(webReportGrid,item));
                            attrFormBL.add(afBlock);
                            break;

                        default://Metric
                            // A metric item is matched against every column header by target ID.
                            // Each match writes mix followed by the item's index, so item j=2
                            // writes mix2; a later match overwrites an earlier one.
                            WebGridHeaders gh = webReportGrid.getColumnHeaders();
                            for (int k = 0; k < gh.size(); k ++) {
                                WebHeaders wh = gh.get(k);
                                for (int l = 0; l < wh.size(); l ++) {
                                    WebHeader wHead = wh.get(l);
                                    
                                    if (item.getId().equals(wHead.getTarget().getID())) {
                                        columnBlock.getOrCreateProperty("mix" + String.valueOf(j), "Integer").setValue(getMetricIndex(wHead));
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // Columns that hold only metrics get no attForms property.
                    if (attrFormsNum >= 1) {//At least one Attribute Form
                        columnBlock.getOrCreateProperty("attForms", "List").setValue(attrFormBL);
                    }
                    columnBlock.getOrCreateProperty("cc", "Integer").setValue(0);
                    colsGroupBlock.getOrCreateProperty(String.valueOf(i), "Block").setValue(columnBlock);
                    columnBlock.getOrCreateProperty("sh", "Boolean").setValue(((Column) cgList.get(i)).isShowTitle());
                    
                    //Generate ColumnWidthModel
                    Block colWidth = BlockFactory.getInstance().newBlock("ColumnWidthModel");
                    // w is read from the block created from the ColumnWidthModel name; it is not
                    // created here.
                    BlockProperty width = colWidth.getProperty("w");
                    width.setValue(((Column) cgList.get(i)).getWidth());
                    
                    colWidthBL.add(colWidth);
                }
                // The result nests as cols holding cg, the column groups, and cws, the list of
                // widths.
                colsBlock.getOrCreateProperty(PROPERTY_COLUMN_GROUPING, "Block").setValue(colsGroupBlock);
                colsBlock.getOrCreateProperty("cws", "List").setValue(colWidthBL);
                block.getOrCreateProperty(key, "Block").setValue(colsBlock);
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setVisProp", "Error while reading the Visualization Properties: "+e.getMessage());
            }
        } else if ( "sgProps".equals(key)) {// sgProps
            // A null from getGrids, for empty input or a parse error, leaves the block without an
            // sgProps property.
            HashList<String, HashList<String, String>> grids=getGrids(val);
            if(grids == null) return;  
            Block gridsBlock = (Block) BlockFactory.getInstance().newBlock();           
            for (int i = 0; i <grids.size(); i++) { 
                String gridName=(String)grids.getKey(i);
                HashList<String, String> gridProps=(HashList<String, String>)grids.get(i);      
                Block gridBlk = (Block) BlockFactory.getInstance().newBlock();
                // Every property of a grid is stored as a String in a block named after that grid.
                for (int j = 0; j < gridProps.size(); j++) {
                    gridBlk.setOrCreateProperty((String)gridProps.getKey(j),"String",(String)gridProps.get(j));                    
                }
                gridsBlock.setOrCreateProperty(gridName, "Block",gridBlk);
            }
            block.getOrCreateProperty(key, "Block").setValue(gridsBlock);
        } else {
            block.setOrCreateProperty(key, "String", val);
        }
        
    }
    
    
    /**
     * Gets vis properties for further merging with other properties and saving to the object definition
     * @return
     */
    public static HashList <String, HashList<String , String>> getGrids(String vs_props) {
        // Null or empty input returns null, and so does any parse error. Otherwise each g element
        // under the sgProps root becomes an entry keyed by its k attribute. The entry maps child
        // element names to their value attributes.
        String vsPropsStr="";
        if(StringUtils.isNotEmpty(vs_props)){
            vsPropsStr=vs_props;
        } else {
            return null;
        }
        
        if (StringUtils.isEmpty(vsPropsStr)) {
            return null;
        }
        
     // Create the document
        HashList <String, HashList<String , String>>grids = new HashList <String, HashList<String , String>>();
        try {
            DOMSupport domSupport = DOMSupport.newInstance();
            
            Document docObj = domSupport.safeParse(vsPropsStr);
            NodeList nodes = domSupport.getDescendents(docObj, "/sgProps/g");
            for (int k=0;k < nodes.getLength(); k++) {
                HashList<String, String> props=new HashList<String, String>();
                NodeList childNodes = nodes.item(k).getChildNodes();
                String gridName = ((Element)childNodes).getAttribute("k");
                if (childNodes != null && childNodes.getLength() > 0) {
                    for(int i=0; childNodes != null && i < childNodes.getLength(); i++) 
                    {
                        Node propNode = (Node)childNodes.item(i);
                        String nodeName = propNode.getNodeName();
                        String value = ((Element)propNode).getAttribute("value");
                        props.put(nodeName,value);
                    }
                }
                grids.put(gridName,props);
            }            
            
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisProps", "Error while reading the Visualization Properties: "+e.getMessage());
            return null;
        }
        return grids;

    }
    

    /**
     * Counts slots across the row-axis titles. A title with more than one subtitle takes one slot
     * per subtitle, and other titles take one slot. For example, A with 2 forms and B with 1 give
     * A's forms slots 0 and 1 and B slot 2. The first slot that matches by attribute ID, and by
     * form ID when split, is returned; otherwise 0.
     */
    private static Integer getAttributeIndex (WebReportGrid wrd, ColumnItem ci) {
        Integer index = 0;
        int i = 0;
        WebGridTitles wgt = wrd.getTitles(1);//1 == ROWS_AXIS
        for (int j = 0; j < wgt.size(); j ++) {
            WebTitle wTitle = wgt.get(j);
            
            try {
                WebSubTitles wst = wTitle.getGridSubTitles();
                int subSize = wTitle.getGridSubTitles().size();
                if (subSize > 1)
                {
                    for (int k = 0; k < subSize; k ++) {
                        WebSubTitle subTitle = wst.get(k);
                        if (wTitle.getTarget().getID().equals(ci.getAttributeID()) && subTitle.getTarget().getID().equals(ci.getId())) {
                            index = i;
                            return index;
                        }
                        i ++;
                    }
                } else {
                    if (wTitle.getTarget().getID().equals(ci.getAttributeID())) {
                        index = i;
                        return index;
                    }
                    i ++;
                }
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeIndex", e.getMessage());
            }
            
        }
        return index;
    }
    
    /**
     * Subtracts 1 from a metric header's mix value, so mix 3 gives 2. Other headers give null,
     * which is then set as the property value.
     */
    private static Integer getMetricIndex (WebHeader wh) {
        Integer index = null;
        if (wh instanceof WebMetricHeader) {
            index = ((WebMetricHeader) wh).getMix() - 1;
        }
        return index;
    }
    
    /**
     * Grouping needs gr set to "1" in the view's props and more than one row on the template. The
     * props are parsed again from the bean on each call.
     */
    private static boolean isGrouping (WebTemplate wt, ViewBean bean) {
        HashList<String, String> hvl = getVisProps(bean);
        if (hvl != null && "1".equals(hvl.get("gr")))
            return wt.getRows().size() > 1;
        else 
            return false;
    }
    /**
     * Errors reading the view instance are logged and give null, which callers treat as having no
     * properties.
     */
    private static HashList<String, String> getVisProps(ViewBean bean) {
        try {
           
            WebVisualizationSettings docVisSettings = bean.getViewInstance().getVisualizationSettings();
            return generateVisPropsList(docVisSettings.getProps());
            
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisProps", "EXCEPTION", e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisProps", "EXCEPTION", e);
        }

        return null;
    
    }
    /**
     * Retrieves the image URL and the coordinates from the map file
     * @param mapFileUrl
     * @param oSession
     * @return
    * @throws Exception 
    */
    public static Block getMapCoordsFromFile(String mapFileUrl, ContainerServices oSession) throws Exception{
        // Reads an image-map HTML file and normalizes it for the parser. The SRC of the first
        // BODY/IMG becomes bgImage. Each element under the first BODY/MAP becomes a property named
        // after its ALT, whose value is an array of its COORDS strings.
        Block block = (Block)BlockFactory.getInstance().newBlock("BaseBlock");
        String realMapFile = FileLoader.getRealPath(mapFileUrl, oSession);
        // Normalizing upper-cases the markup outside quoted values. That lets the /HTML/BODY paths
        // and the SRC, ALT and COORDS lookups match lower-case source markup.
        String imageMapStr = PrepareStringForXMLParser.prepare(FileUtils.getTextFileContentsWithoutBom(realMapFile,false));
        // Parse the string only if there is data; otherwise the empty block is returned
        if (StringUtils.isNotEmpty(imageMapStr)) {
            DOMSupport domSupport = DOMSupport.newInstance();
            Document doc = domSupport.parse(imageMapStr);
            //parse the image URL
            NodeList nodes = domSupport.getDescendents(doc, "/HTML/BODY/IMG");
            if (nodes != null && nodes.getLength() > 0) {
                Node imgNode = nodes.item(0); 
                if (imgNode instanceof Element) {
                    
                    String imageKey = "bgImage";
                    
                    String imageValue = ((Element)imgNode).getAttribute("SRC");
                    
                    if (StringUtils.isNotEmpty(imageValue))
                        block.setOrCreateProperty(JavaScriptHelper.encodeJSCode(imageKey), "String", imageValue);
  
                }
            }
            
            //parse the coordinates
            nodes = domSupport.getDescendents(doc, "/HTML/BODY/MAP");
            if (nodes != null && nodes.getLength() > 0) {

                NodeList childNodes = nodes.item(0).getChildNodes();
                if (childNodes != null && childNodes.getLength() > 0) {

                    for(int i=0; childNodes != null && i < childNodes.getLength();i++) {
  
                       Node propNode = (Node)childNodes.item(i);
                       if (propNode.getNodeType() != Node.TEXT_NODE) {

                           // in the example <area ALT="Head Office" HREF="" SHAPE="rect" COORDS="72,132,80,143">, getting ALT as a key 
                          if (propNode instanceof Element) {
                              String nodeName = ((Element) propNode).getAttribute("ALT");
                              String value = ((Element)propNode).getAttribute("COORDS");
                              // Areas that share an ALT are merged by cutting at the last ] and
                              // appending the new pair. For example, ALT X with COORDS 1,2 and
                              // then 3,4 gives [[1,2]] and then [[1,2],[3,4]].
                              BlockProperty prop = block.getProperty(nodeName);
                              if (prop != null) {
                                  //at least two nodes have the same ALT
                                  value = prop.getValue().toString();
                                  int lastArrIndex = value.lastIndexOf("]");
                                  value = value.substring(0, lastArrIndex) + ",[" + ((Element)propNode).getAttribute("COORDS") + "]]";                                  
                              } else {
                                  value = "[[" + value + "]]";
                              }
                              
                              BlockProperty cordsProp=block.setOrCreateProperty(JavaScriptHelper.encodeJSCode(nodeName), "String", value);
                              // Each coordinate property gets its json expression annotation set
                              // to true, marking the array text as an expression, not a plain
                              // string.
                              cordsProp.getAnnotationGroups(true).getGroup("json", true).getAnnotation("expression", true).setValue("true");
                          }
                       } // else "#text"  whitespace 
                    }
                }
                
            
            }

        }
        return block;
    }
    /**
     * Set visualizationProperties for an android mojo.
     * @param block
     * @param parent
     * @throws Exception 
     * @throws WebBeanException 
     * @throws WebObjectsException 
     */
    public static void setAndroidMojoVisProps(Block block, ViewBean parent) throws Exception, WebObjectsException, WebBeanException {
        // vp holds the vis props block built from the view bean's settings. visName is added only
        // when the view's parent is a report bean.
        block.getOrCreateProperty("vp", "Block").setValue(createVisPropsBlock(parent));
    	if(parent.getParent() instanceof ReportBean) {
	        block.getOrCreateProperty("visName", "String").setValue(parent.getViewInstance().getVisualizationSettings().getSelectedAndroidVisualization());
    	}
    }

/**
 * Prepares a string for the DOM parser: text outside of double-quoted values is upper-cased
 * and special characters inside double-quoted values are escaped.
 */
    public static class PrepareStringForXMLParser {   
/**
 * & is escaped before the other characters so the entities added after it are not escaped again.
 * For example, a"b<c becomes a&quot;b&lt;c. None of the replaceAll patterns has a regex special
 * character, so they match literally.
 */
static String replaceSpecialCharacters(String inputStr) {
    // Existing &quot; entities are turned back into raw quotes first so the & step below does not
    // double-escape them into &amp;quot;.
    String out = inputStr.replaceAll("&quot;", "\"");
    out = out.replaceAll("&", "&amp;");
    out = out.replaceAll("\"", "&quot;");
    out = out.replaceAll("<", "&lt;");
    out = out.replaceAll(">", "&gt;");
    return out;
}

static String prepare(String inputStr) {
    // Null input gives an empty string, so callers can test the result with isNotEmpty.
    if (inputStr == null) {
        return "";
    }
    StringBuilder outStr = new StringBuilder();
    int index1 = 0;
    int index0 = 0;
    // Walks quote pairs: text up to and including each opening quote is upper-cased, the quoted
    // value is escaped, and index0 then sits on the closing quote. The search starts at index0+1,
    // so a quote at position 0 is never treated as an opening quote. Example: for a string of the
    // form `<area alt="A&B">`, the output is `<AREA ALT="` followed by `A&amp;B` and then `">`.
    while (inputStr.indexOf("\"", index0+1) >= 0) {
        index1 = inputStr.indexOf("\"", index0+1);
        
        int index2 = inputStr.indexOf("\"", index1+1);
        // The loop test already guarantees index1 is found, so only a missing closing quote ends
        // the walk early.
        if (index1 >= 0 && index2 >= 0) {
            // The slice from index0 starts on the previous closing quote, so that quote is copied
            // once with the following text, and the upper-cased text keeps its quote characters.
            outStr = outStr.append(inputStr.substring(index0, index1+1).toUpperCase()).append(replaceSpecialCharacters(inputStr.substring(index1+1, index2)));
            index0 = index2;
        } else {
            // unmatched quote: no closing quote left
            break;
        }
    }
    // The tail after the last closing quote is upper-cased without escaping. After an unmatched
    // opening quote, the tail runs from the last closing quote to the end.
    return outStr.append(inputStr.substring(index0).toUpperCase()).toString();
}
}
}
