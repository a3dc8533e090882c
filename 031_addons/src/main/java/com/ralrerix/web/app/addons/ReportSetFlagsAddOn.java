/*
 * Adjusts every report bean on a page around its data collection, through two hooks.
 * preCollectData sets, for each bean, whether to save to the inbox, the execution flags, the
 * result flags, incremental-fetch paging, the details formats and terse element IDs.
 * postCollectData may add the report to the inbox and re-run reports whose XML status is 3. Both
 * hooks gather the beans with BeanHelper.getBeanList using selector 2 and read instance fields
 * filled by the setters at the end of the class. For iframe requests, flag changes listed in an
 * event optimization configuration file are merged on top of the computed flags. Flags are set
 * with bitwise OR and cleared with AND-NOT on integers read back from the bean.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.EventFlagList;
import com.ralrerix.web.app.EventFlagListSet;
import com.ralrerix.web.app.FlagInfo;
import com.ralrerix.web.app.ShortcutArgument;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDetailsFormatter;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOptimizedDrillPathSettings;
import com.ralrerix.web.preferences.Preferences;

import java.util.ArrayList;

/**
 * This add on works on all the report beans on the page. It sets the execution
 * flags to EnumDSSXMLExecutionFlags.DssXmlExecutionUseCache +
 * EnumDSSXMLExecutionFlags.DssXmlExecutionUpdateCache +
 * EnumDSSXMLExecutionFlags.DssXmlExecutionCheckWebCache and sets the Result
 * Flags to Original Result Flgas
 * | EnumDSSXMLResultFlags.DssXmlResultDrillHigh
 * | EnumDSSXMLResultFlags.DssXmlResultDrillMedium
 * | EnumDSSXMLResultFlags.DssXmlResultXmlDisplayProperties
 * | EnumDSSXMLResultFlags.DssXmlResultViewReport
 * | EnumDSSXMLResultFlags.DssXmlResultWorkingSet
 */
public class ReportSetFlagsAddOn extends AbstractAppAddOn {
    
    /**
     * Used as the source class name in every log call of this add-on.
     */
    private static final String CLASS_NAME = ReportSetFlagsAddOn.class.getName();
    /**
     * Compared case-insensitively with the parent frame's prompt style in
     * checkDesignModeFromReportFrame. Set through setPromptCreateReportStyle.
     */
    private String _promptCreateReportStyle = "";
    
    /**
     * Stays null until setEventOptimizationFile is called; optimizeFlags does nothing while it is
     * null or empty.
     */
    private String _eventOptimizationFile;
    
    //This flag tells whether the add to inbox should be set before the 
    //collect data() on the report bean. Set this flag to "false" if you want to
    //add the report to the inbox after collect data()  
    private boolean _addToInboxBeforeCollectData = true;
    
    /**
     * Defaults to false. It is applied only to reports that are not in visualization mode; see
     * configureTerseElements.
     */
    private boolean _useTerseElementIDs;
    
    /**
     * These four editor names are looked up under the page root by isEditorOpen. If any of them is
     * open, threshold details are requested for every report on the page.
     */
    private String _visThresholdEditorName     = "";
    private String _advThresholdEditorName     = "";
    private String _emailAlertEditorName       = "";
    private String _mobileAlertEditorName      = "";
    
    /**
     * Used to determine whether to retrieve thresholds when executing the report.
     * Controlled by some of the editors that are on the page
     * @param page The page component
     */
    @Override
    public void preCollectData(PageComponent page) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "preCollectData", page);
        }
        
        // One context serves the whole page, so the preferences and request keys are read once and
        // shared by all beans.
        AppContext appContext = page.getAppContext();
        
        Preferences prefs = appContext.getPreferences();
        RequestKeys keys = appContext.getRequestKeys();
        // Filled in place by BeanHelper.getBeanList; the add-on keeps no list between requests.
        ArrayList<ReportBean> beanList = new ArrayList<ReportBean>();
        ReportBean bean = null;
        
        // Editor state belongs to the page, not to a bean, so it is computed once and passed to
        // setReportResultFlags for every bean.
        boolean thresholdEditorOpen = isThresholdEditorOpen(page);
 
        // 2 selects the report beans
        BeanHelper.getBeanList(page, 2, beanList);

        // Each bean's steps share one try block. An exception logs a warning and skips the
        // remaining steps for that bean only; the loop continues with the next bean.
        for (int i = 0; i < beanList.size(); i++) {
            bean = beanList.get(i);
            if (bean != null) {
                try {
                    // When this field is false, the inbox is handled later in postCollectData
                    // through addToInboxAfterCollectData.
                    if(_addToInboxBeforeCollectData){
                        setAddToInbox(bean, prefs);            
                    }
                    // Execution flags are computed first and result flags next. optimizeFlags runs
                    // after both, so its replace, remove and add actions work on these computed
                    // values.
                    setReportExecutionFlags(bean, keys);
                    setDefaultStyle(bean);
                    setReportResultFlags(bean, prefs, thresholdEditorOpen);
                    setIncrementalFetch(bean, prefs);
                    
                    //the iFrameRequest is where we can try to optimize the flags
                    if (isIFrameRequest(keys) && bean.getParent() instanceof ReportFrameBean) {
                        // The cast is guarded by the instanceof test just above. Optimization is
                        // skipped when the frame asks to refresh its grid, so in that case the
                        // full flags are kept.
                        if (!((ReportFrameBean) bean.getParent()).getRefreshGrid())
                            optimizeFlags(bean);
                    }
                    
                    // Details formats and terse IDs go into the result settings and do not depend
                    // on the flag words set above.
                    setDetailsFormat(bean);
                    
                    configureTerseElements(bean);
                    
                } catch (Exception e) {
                    // Logs the exception's message together with its stack trace at WARNING level;
                    // the exception is not rethrown.
                    Log
                            .logger
                            .logp(
                                    Level.WARNING,
                                    CLASS_NAME,
                                    "preCollectData",
                                    e.getMessage(), e);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }
    
    /**
     * @param page The page component
     * @return Returns whether any of the threshold editors are currently open.
     */
    private boolean isThresholdEditorOpen(PageComponent page){
        // Short-circuits at the first open editor, so the later names are not searched.
        return isEditorOpen(page, _visThresholdEditorName) ||
                isEditorOpen(page, _advThresholdEditorName) ||
                isEditorOpen(page, _emailAlertEditorName) ||
                isEditorOpen(page, _mobileAlertEditorName);
    }
    
    private boolean isEditorOpen(PageComponent page, String editorName){
        // A null result means no component of that name sits under the root. Any component that is
        // found is cast to AppComponent before isOpen is asked.
        WebComponent editor = page.getRoot().searchChild(editorName);
        return (editor != null && ((AppComponent) editor).isOpen());
    }
    
    /**
     * Checks whether this is visualization mode and thus whether the 
     * terse element IDs option should be used.
     * 
     * @param rptBean Report
     * @throws WebBeanException
     */
    private void configureTerseElements(ReportBean rptBean) throws WebBeanException {
        
        if (isVisualization(rptBean)) {
            //terseElementIDs must be set to false for visualizations
            rptBean.getResultSettings().setTerseElementIDs(false);
        } else {
            // Outside visualization mode, the configured value from setUseTerseElementIDs is
            // applied.
            rptBean.getResultSettings().setTerseElementIDs(_useTerseElementIDs);
        }
    }
    
    /**
     * Sets the details formats for the report, prompt, view filter and report filter details.
     * @param rptBean ReportBean object used by the Add On
     */
    private void setDetailsFormat(ReportBean rptBean) {
        
        WebDetailsFormatter formatter = null;
        
        try {
            // If the result settings cannot be reached, the error is logged and every format is
            // left as it was.
            formatter = rptBean.getReportInstance().getResultSettings().getDetailsFormatter();
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setDetailsFormat", e.getMessage(), e);
            return;
        }
        //Clear report details. Report details is a different type from prompt/filter/threshold.
        formatter.setReportDetailsFormat("");

        // Each format below is written only when its feature is available; otherwise the formatter
        // keeps whatever value it already had.
        if (rptBean.isFeatureAvailable("show-prompt-details"))
            formatter.setPromptDetailsFormat("RDRD=0,RDFD=0,RDPD=1,RDTD=0");
        
        if (rptBean.isFeatureAvailable("use-view-filter-editor"))
            formatter.setViewFilterDetailsFormat("RDRD=0,RDFD=1,RDPD=0,RDTD=0,FDRF=0,FDVF=1,FDRL=0,FDVL=0," +
                    "FDLS=0,FDCR=0,PACS=0,CBC=1,RDSF=0,FDUF=0");
        
        // The base (report) filter format asks for more settings than the view filter format, for
        // example FDRF=1 and FDRL=1 where the view filter uses FDVF=1.
        if (rptBean.isFeatureAvailable("report-filter")) {
            formatter.setBaseFilterDetailsFormat("RDRD=0,RDFD=1,RDPD=0,RDTD=0,FDRF=1,FDVF=0," +
                    "FDRL=1,FDVL=0,FDLS=0,FDCR=1,PACS=0,CBC=1,FDLS=1;FDSE=1");
        }
    }

    /**
     * Applies the flag changes from the event optimization configuration file.
     * If the event processed corresponds to an entry in the event configuration
     * file the flags of that entry are merged.
     * @param rptBean ReportBean object on which the optimization flag is set
     */
    protected void optimizeFlags(ReportBean rptBean) { 
        // Entry and exit are traced only when FINE logging is on, so normal requests avoid
        // building log records.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "optimizeFlags");
        }
        
        // With no file configured, the flags computed in preCollectData are left untouched.
        if (StringUtils.isNotEmpty(_eventOptimizationFile)) {
            try {
                // The configuration is fetched from ConfigurationFilesCache by file name and
                // class. Each EventFlagList is offered to optimizeEvent in order, so a later entry
                // acts on flags already changed by an earlier one.
                EventFlagListSet elementsSet = (EventFlagListSet) 
                    ConfigurationFilesCache.getConfiguration(_eventOptimizationFile, EventFlagListSet.class);
                for (int i = 0; i < elementsSet.size(); i++) {
                    optimizeEvent(rptBean, (EventFlagList) elementsSet.get(i));
                }
            }catch (CacheException e) {
                // A load failure is logged with the file name, and the bean keeps its computed
                // flags.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "optimizeFlags",
                        "Cannot load events optimization configuration xml:" + _eventOptimizationFile, e);
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "optimizeFlags");
        }
    }
    
    /**
     * Merges the flags of the given event list into the report when one of the
     * events of the request matches it.
     * @param rptBean ReportBean for which op flag has to be set 
     * @param currentEvent EventFlagList to be processed.
     */
    protected void optimizeEvent(ReportBean rptBean, EventFlagList currentEvent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "optimizeEvent");
        }
        
        // Request keys come only from an AppContext; with any other bean context the method
        // changes nothing.
        if (rptBean.getBeanContext() instanceof AppContext) {

            RequestKeys key = ((AppContext) rptBean.getBeanContext())
                    .getRequestKeys();
            if (key != null) {
                // For every eventID present in the key check it against the
                // EventFlagList from the configuration.
                for (int ndx = 0; ndx < key
                        .getValueCount(GenericWebEvent.URL_EVENT_NAME); ndx++) {
                    // The request may carry several event-name values, and each one is checked
                    // against the configured entry.
                    String refreshInst = key.getValue(
                            GenericWebEvent.URL_EVENT_NAME, ndx);
                    // Empty values are skipped. A non-numeric value makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here and reaches preCollectData's
                    // catch block.
                    if (refreshInst != null && refreshInst.length() > 0) {

                        WebEvent actedEvent = rptBean.getWebEvent(Integer
                                .parseInt(refreshInst), true);

                        // Compares the event ID, the source bean and the event arguments with the
                        // configured entry before any flag is touched.
                        boolean opFlag = isEventOptimizable(rptBean,
                                currentEvent, actedEvent);

                        if (opFlag) {
                            // The event can be optimized.
                            // Every flags in the current eventlist has to be
                            // merged.
                            for (int flagCnt = 0; flagCnt < currentEvent
                                    .size(); flagCnt++) {
                                // Each FlagInfo in the entry is applied on its own: read one flag
                                // word, change it, write it back.
                                FlagInfo currentFlagInfo = (FlagInfo) (currentEvent)
                                        .get(flagCnt);

                                // Starts at 0. If an entry has an action but no type, the action
                                // is applied to 0 and never stored, because the write-back below
                                // also requires a type.
                                int flagValue = 0;

                                // Clears result bits 0x10000, 0x8000 and 0x4000, the same three
                                // bits addDrillingResultFlags clears when drill paths are
                                // excluded. This runs before the type check, so it happens even
                                // for entries whose type is unknown.
                                if (currentFlagInfo != null
                                        && currentFlagInfo.getExculdeDrillPath()) {
                                    rptBean
                                            .setResultFlags(
                                                    rptBean
                                                            .getResultFlags()
                                                            & ~0x10000
                                                            & ~0x8000
                                                            & ~0x4000);
                                    // A failure to reach the drill path settings is logged; the
                                    // flag bits above stay cleared and processing goes on.
                                    try {
                                        rptBean
                                                .getResultSettings()
                                                .getOptimizedDrillPathSettings()
                                                .excludeDrillPathsInXML();
                                    } catch (WebBeanException e) {
                                        Log.logger.logp(Level.WARNING,
                                                CLASS_NAME, "optimizeEvent",
                                                "EXCEPTION", e);
                                    }
                                }

                                // The type, matched case-insensitively, picks the flag word to
                                // read. Any other type skips the rest of this entry through
                                // continue.
                                if (currentFlagInfo != null
                                        && currentFlagInfo.getType() != null) {
                                    if (currentFlagInfo.getType()
                                            .equalsIgnoreCase("result")) {
                                        flagValue = rptBean.getResultFlags();
                                    } else if (currentFlagInfo.getType()
                                            .equalsIgnoreCase("execution")) {
                                        flagValue = rptBean.getExecutionFlags();
                                    } else {
                                        continue;
                                    }
                                }

                                // "replace" overwrites the word, "remove" clears the given bits
                                // and "add" sets them. Example: result flags 0x1180 with remove
                                // 0x100 give 0x1080; then add 0x40 gives 0x10C0.
                                if (currentFlagInfo != null
                                        && currentFlagInfo.getAction() != null) {
                                    if (currentFlagInfo.getAction()
                                            .equalsIgnoreCase("replace")) {
                                        flagValue = currentFlagInfo.getValue();
                                    } else if (currentFlagInfo.getAction()
                                            .equalsIgnoreCase("remove")) {
                                        flagValue &= ~currentFlagInfo
                                                .getValue();
                                    } else if (currentFlagInfo.getAction()
                                            .equalsIgnoreCase("add")) {
                                        flagValue |= currentFlagInfo.getValue();
                                    } else {
                                        // An unknown action skips this entry, so nothing is
                                        // written back.
                                        continue;
                                    }
                                }

                                // The value is written back to the same word it was read from,
                                // chosen by the same type test.
                                if (currentFlagInfo != null
                                        && currentFlagInfo.getType() != null) {
                                    if (currentFlagInfo.getType()
                                            .equalsIgnoreCase("result")) {
                                        rptBean.setResultFlags(flagValue);
                                    } else if (currentFlagInfo.getType()
                                            .equalsIgnoreCase("execution")) {
                                        rptBean.setExecutionFlags(flagValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "optimizeEvent");
        }
    }
    
    /**
     * Checks evets generated on the page for optimizable hints. Compair the source bean, event
     * names, event argument names and values 
     * @param rptBean
     * @param currentEvent
     * @param actedEvent
     * @return
     */
    private boolean isEventOptimizable(ReportBean rptBean, EventFlagList currentEvent, WebEvent actedEvent) {

        // The method returns false at the first check that fails and true only when every check
        // passes.
        boolean opFlag = false;

        if (!(rptBean.getBeanContext() instanceof AppContext)) {
            return opFlag;
        }
        if (actedEvent == null)
            return opFlag;

        // The event found in the request must carry the same ID as the configured entry.
        if (actedEvent.getID() != currentEvent.getID()) {
            return opFlag;
        }
        
        String currentEventID = String.valueOf(actedEvent.getID());

        // Check whether the source corresponds to that in the
        // configuration file.
        if (currentEvent.getSrcBean() != null) {
            // Example: a configured source bean "grid" and event 2048 give the expected source
            // "grid.2048".
            String expectedSource = currentEvent.getSrcBean() + "."
                    + currentEventID;

            String actualSource = BeanHelper.getEventOriginalSource(
                    ((AppContext) (rptBean.getBeanContext())).getRequestKeys(),
                    currentEventID);

            // if there is no original source for the event then there
            // is no need to compare with currentEvent source which is passed.

            if (actualSource != null) {
                // Only the end of the source is compared, so any prefix before the expected source
                // still matches.
                if (!actualSource.endsWith(expectedSource)) {
                    return opFlag;
                }
            }
        }
        // Also check whether the values of the corresponding parameters
        // to the event in the configuration matched.
        AbstractConfigurationElement.FilteredList paramList = currentEvent.getEventArgumentList();
        
        // With no configured arguments, a match on event ID and source is enough.
        if (paramList.size() > 0) {
            for (int paramCnt = 0; paramCnt < paramList.size(); paramCnt++) {
                // The configured argument name is resolved through
                // ReflectionHelper.getEnumerationValue into a numeric argument ID, with 0 as the
                // fallback passed to HTTPHelper.fixInt. The event then maps that ID to its request
                // parameter name.
                String actualArgName = actedEvent
                        .getArgumentName(HTTPHelper.fixInt(ReflectionHelper
                                .getEnumerationValue(((ShortcutArgument) paramList
                                        .get(paramCnt)).getName()), 0));

                // The expected value comes from the configuration entry's resolveValue.
                String expectedArgValue = ((ShortcutArgument) paramList
                        .get(paramCnt)).resolveValue();

                String actualArgValue = ((AppContext) (rptBean
                        .getBeanContext())).getRequestKeys().getValue(
                        actualArgName);

                // If the argument is missing from the request, or the configuration yields no
                // value, the event does not match.
                if (actualArgValue == null || expectedArgValue == null) {
                    return opFlag;
                }

                // Values are compared ignoring case, and every configured argument must match.
                if (!actualArgValue.equalsIgnoreCase(expectedArgValue)) {
                    return opFlag;
                }
            }
        }
        // Reached only when the ID, the source and all arguments have matched.
        opFlag = true;
        return opFlag;
    }

    /**
     * Returns the add on description
     * 
     * @return Returns the add on description
     */
    @Override
    public String getAddOnDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }
        
        // A new string is built on each call; the FINE exit log records the value returned.
        String description = 
            "This add on works on all the report beans on the page. It sets the execution flags to " + 
            "EnumDSSXMLExecutionFlags.DssXmlExecutionUseCache + " +
            "EnumDSSXMLExecutionFlags.DssXmlExecutionUpdateCache + " + 
            "EnumDSSXMLExecutionFlags.DssXmlExecutionCheckWebCache and sets the Result Flags to Original " +
            "Result Flgas | " + 
            "EnumDSSXMLResultFlags.DssXmlResultDrillHigh | " + 
            "EnumDSSXMLResultFlags.DssXmlResultDrillMedium | " + 
            "EnumDSSXMLResultFlags.DssXmlResultXmlDisplayProperties| " +
            "EnumDSSXMLResultFlags.DssXmlResultViewReport | " +
            "EnumDSSXMLResultFlags.DssXmlResultWorkingSet";
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", description);
        }
        
        return description;
    }
    
    
    /**
     * Adds the reports to the inbox when that is done after collect data, and
     * executes again the reports in execute mode whose XML status is 3.
     * @param page The root page component
     */
    @Override
    public void postCollectData(PageComponent page) {
        // Uses the same context objects as preCollectData, read again because this hook runs after
        // data collection.
        AppContext context = page.getAppContext();
        RequestKeys requestKeys = context.getRequestKeys();
        Preferences preferences = context.getPreferences();
        ArrayList<ReportBean> beanList = new ArrayList<ReportBean>();
        ReportBean bean = null;
 
        // Uses the same bean selector as preCollectData.
        BeanHelper.getBeanList(page, 2, beanList);

        for (int i = 0; i < beanList.size(); i++) {
            bean = beanList.get(i);
            
            // Runs only when inbox saving was deferred from preCollectData.
            if(!_addToInboxBeforeCollectData){
                addToInboxAfterCollectData(bean, preferences, requestKeys);
            }
            
            // Only reports whose XML status is 3 are considered for re-execution.
            if (bean.getXMLStatus() == 3) {
                boolean executeMode = false;
                if (bean.getParent() instanceof ReportFrameBean) {
                    ReportFrameBean reportFrame = (ReportFrameBean)bean.getParent();
                    // A frame in execution mode 5 is switched to execution mode 1 before the
                    // design-mode check.
                    if (reportFrame.getExecutionMode() == 5) {
                        reportFrame.setExecutionMode(1);
                    }
                    
                    // Frame design mode 0 counts as execute mode here, the same test isExecuteMode
                    // uses.
                    if (reportFrame.getDesignMode() == 0) {
                        executeMode = true;
                    }
                }
                
                // For a request that carries a save-as event, the report is not re-run. Otherwise
                // removeResolveOrNoActionFlags clears its flags and executes it again.
                if (executeMode && !processedSaveAsEvent(requestKeys, bean)) {
                    removeResolveOrNoActionFlags(bean);
                }
            }
        }
    }

    /**
     * Returns true when the request carries a non-empty value under key "3013_me", or under key
     * "3013" when "3013_me" is absent. An empty "3013_me" value does not fall back: "3013_me" set
     * to "" gives false even if "3013" is set.
     */
    private static boolean processedSaveAsEvent(RequestKeys requestKeys, WebComponent webComponent) {
        String eventID = requestKeys.getValue(String.valueOf(3013) + "_me");
        if (eventID == null)
            eventID = requestKeys.getValue(String.valueOf(3013));
        if (eventID != null && eventID.length() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Set the execution flags: DssXmlExecutionUseCache | DssXmlExecutionUpdateCache |
     * DssXmlExecutionCheckWebCache
     * 
     * @param reportBean
     *            Report that the flags need to be set for
     * @param keys The request keys
     * @throws WebBeanException 
     */
    public void setReportExecutionFlags(ReportBean reportBean, RequestKeys keys) throws WebBeanException  {
        // executeMode decides which cache and mode bits are set at the end of the method.
        boolean executeMode = false;
        boolean designInNoAnsweringPromptsMode = false;
        boolean createMode = false;
        
        int builtInEventID = 0;
        // Stays -1 unless event 3005 supplies an execution mode.
        int executionMode = -1;
        
        // Both variables read the same request key. The length test on refreshInstance guards the
        // parse of eventID.
        String refreshInstance = keys.getValue(GenericWebEvent.URL_EVENT_NAME);
        
        String blankReportId = null;

        String eventID = keys.getValue(GenericWebEvent.URL_EVENT_NAME);

        Preferences prefs = null;
        
        if(reportBean != null){
            
            if (reportBean.getBeanContext() != null && reportBean.getBeanContext() instanceof AppContext) {
                AppContext context = ((AppContext) reportBean.getBeanContext());
                prefs = context.getPreferences();
                // Stays null when the bean context is not an AppContext, and then no bean counts
                // as the blank report in the cache test below.
                blankReportId = context.getConfigParameter("blankReportId");
            } 
            
            // The preference must be exactly "1" to enable design without answering prompts.
            if (prefs != null && "1".equals(prefs.getValue("DesignModeWithoutAnsweringPrompts"))) { 
                designInNoAnsweringPromptsMode = true; 
            } 
            
            if (reportBean.getParent() instanceof ReportFrameBean) {
                ReportFrameBean reportFrame = (ReportFrameBean)reportBean.getParent();
                // In this method create mode means the frame's execution mode is 4, while
                // isCreateMode tests design mode 4.
                if (reportFrame.getExecutionMode() == 4) {
                    createMode = true;
                } 
            }

            // Any non-empty event value must be numeric; otherwise NumberFormatException ends this
            // bean's processing in preCollectData.
            if (refreshInstance != null && refreshInstance.length() > 0) {
                builtInEventID = Integer.parseInt(eventID);
                
                // run modes and events
                if (builtInEventID == 3005) {
                    // Event 3005 carries its own execution mode argument, ID 3017, whose request
                    // parameter name comes from the event.
                    WebEvent webEvent = reportBean.getWebEvent(builtInEventID);
                    if (webEvent != null) {
                        String argumentName = webEvent.getArgumentName(3017);
                        if (argumentName != null && argumentName.length() > 0) {
                            String executionModeStr = keys.getValue(webEvent.getArgumentName(3017));
                            // The report counts as blank when its object ID equals either
                            // configured blank report ID. A failure to read the ID is logged, and
                            // the report is treated as not blank.
                            boolean isBlankReport = false;
                            if (reportBean.getBeanContext() != null && reportBean.getBeanContext() instanceof AppContext) {
                                String blankXdaReportId = ((AppContext) reportBean.getBeanContext()).getConfigParameter("blankXdaReportId");
                                try {
                                    if (blankReportId.equals(reportBean.getObjectID()) || blankXdaReportId.equals(reportBean.getObjectID())) {
                                        isBlankReport = true;
                                    }
                                } catch (WebBeanException e) {
                                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setReportExecutionFlags",
                                            "Could not obtain ID of report object: " + e.getMessage());
                                }
                            }
                            
                            // When a mode is given, or the report is blank, the mode goes through
                            // HTTPHelper.fixInt with 1 as the fallback, and only modes 1 and 4
                            // mean execute. Example: mode "4" gives true, mode "2" gives false.
                            // With no mode and a report that is not blank, execute mode is
                            // assumed.
                            if ((executionModeStr != null && executionModeStr.length() > 0) || isBlankReport) {
                                executionMode = HTTPHelper.fixInt(executionModeStr, 1);
                                if (executionMode == 1 || executionMode == 4) {
                                    executeMode = true;
                                }
                            } else {
                                executeMode = true;
                            }
                            
                        }
                    }                    
                } else {
                    if (reportBean.getParent() instanceof ReportFrameBean) {
                        // For every other event, and when there is no event at all, the frame's
                        // design mode and prompt style decide; see checkDesignModeFromReportFrame.
                        executeMode = checkDesignModeFromReportFrame(reportBean);
                    }
                }
            } else {
                if (reportBean.getParent() instanceof ReportFrameBean) {
                    executeMode = checkDesignModeFromReportFrame(reportBean);
                }
            }

            // report SaveAs event
            boolean savePrevAnswers = processedSaveAsEvent(keys, reportBean);
            // A save-as event always forces execute mode, whatever the frame reports.
            if (savePrevAnswers) {
                executeMode = true;
            }
            
            boolean enabledCacheUsageInDesignMode = true;
            // Only a value of exactly "0" disables cache use; a missing preference leaves it
            // enabled.
            if (prefs != null && "0".equals(prefs.getValue("useCacheForReportDesignMode"))) {
                enabledCacheUsageInDesignMode = false;
            }
            
            // Bits 0x80 and 0x100 are set unless the report is in execute mode and is the blank
            // report or has cache use disabled, or the event asks not to update caches; otherwise
            // both are cleared. Example: execute mode with the preference "0" clears them; outside
            // execute mode the same preference still sets them.
            if (!(executeMode && ((blankReportId != null && blankReportId.equals(reportBean.getObjectID())) || !enabledCacheUsageInDesignMode)) && !shouldNotUpdateCaches(reportBean, keys)) {
                reportBean.setExecutionFlags(reportBean.getExecutionFlags() | 0x80);
                reportBean.setExecutionFlags(reportBean.getExecutionFlags() | 0x100);
            } else {
                reportBean.setExecutionFlags(reportBean.getExecutionFlags() & ~0x80);
                reportBean.setExecutionFlags(reportBean.getExecutionFlags() & ~0x100);  
            }
            
            if (executeMode) {
                // Designing without answering prompts, outside create mode and
                // outside execute mode, uses a different flag than the other cases.
                if (designInNoAnsweringPromptsMode && !createMode && ((ReportFrameBean)reportBean.getParent()).getDesignMode() != 0) {
                    reportBean.setExecutionFlags(reportBean.getExecutionFlags() | 0x80000);
                } else {
                    // All other execute-mode cases, including create mode and frame design mode 0,
                    // get 0x10000. removeResolveOrNoActionFlags later clears either this bit or
                    // 0x80000.
                    reportBean.setExecutionFlags(reportBean.getExecutionFlags() | 0x10000);
                }
            } else if (resolveDatamart(reportBean)) {
                // Outside execute mode, only reports whose object subtype is 772 (see
                // resolveDatamart) get bit 0x4000000.
                reportBean.setExecutionFlags(reportBean.getExecutionFlags() | 0x4000000);
            }
        }
    }
    
    private boolean shouldNotUpdateCaches(ReportBean reportBean, RequestKeys keys) {
        boolean shouldNotUpdate = false;
        // the event of the request may carry an argument asking not to update the caches
        String eventId = keys.getValue(GenericWebEvent.URL_EVENT_NAME);
        if (eventId != null) { 
            // The event is looked up on the report bean first and on its view bean second. A
            // non-numeric event value throws NumberFormatException.
            WebEvent event = reportBean.getWebEvent(Integer.parseInt(eventId));
            if (event == null) {
                try {
                    // If the view bean cannot be reached, event stays null and the method returns
                    // false.
                    event = reportBean.getViewBean().getWebEvent(Integer.parseInt(eventId));
                } catch (WebBeanException e) {
                    // pass
                }
            }
            if (event != null) {
                // Argument 4240 of the event names the request parameter that carries the setting.
                String doNotUpdateCaches = keys.getValue(event.getArgumentName(4240));
                if (doNotUpdateCaches != null) { 
                    // Accepts "true" in any case, through Boolean.valueOf, or "1". Example: "TRUE"
                    // gives true, "yes" gives false.
                    shouldNotUpdate = Boolean.valueOf(doNotUpdateCaches).booleanValue() || "1".equals(doNotUpdateCaches); 
                }
            }
        }
        return shouldNotUpdate;
    }
    
    private boolean checkDesignModeFromReportFrame(ReportBean reportBean) {
        boolean executeMode = false;
        
        // Both callers check that the parent is a ReportFrameBean before calling, so this cast
        // holds.
        ReportFrameBean reportFrame = (ReportFrameBean)reportBean.getParent();
        int designMode = reportFrame.getDesignMode();
        String promptStyleName = reportFrame.getPromptStyle();
        int executionMode = 0;
        boolean isPromptCreate = (promptStyleName != null && 
                promptStyleName.equalsIgnoreCase(_promptCreateReportStyle));
        
        // Design modes 1, 4 and 5 always mean execute mode, whatever the prompt style.
        if (designMode == 1 || designMode == 4 || designMode == 5) {
            executeMode = true;
        } else if (isPromptCreate) {           
            // with the prompt create style, design mode 0 is treated as
            // execution in create mode
            if (designMode == 0)
                executionMode = 4;
            
            // executionMode here is local and only ever 0 or 4. Example: design mode 0 with a
            // matching prompt-create style gives true; design mode 2 gives false.
            if (executionMode == 4) {
                executeMode = true;
            }
        }
        return executeMode;
    }

    /**
     * Returns true if the report is datamart
     * 
     * @param reportBean Report to be checked
     * @return Returns true if the report is datamart
     */
    private static boolean resolveDatamart(ReportBean reportBean) {
        
        boolean subTypeIsDatamart = false;
        
        WebObjectInfo objInfo = null;
        try {
            // Any exception while fetching the object info is logged with its message only, and
            // the report is treated as subtype other than 772.
            objInfo = reportBean.getObjectInfo();
        }catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveDatamart", e
                    .getLocalizedMessage());
        }
        
        if (objInfo != null) {
            // resolveDatamart returns true only for subtype 772; a missing object info gives
            // false.
            if (objInfo.getSubType() == 772) {
                subTypeIsDatamart = true;
            }
        }
        
        return subTypeIsDatamart;
    }

    /**
     * Set the Result flags:
     * DssXmlResultDrillHigh | DssXmlResultDrillMedium | DssXmlResultXmlDisplayProperties |
     * DssXmlResultViewReport | DssXmlResultWorkingSet
     * 
     * @param reportBean The report whose Result flags are to be set
     * @param prefs The user preferences for this request
     * @throws WebBeanException
     */
    protected static void setReportResultFlags(ReportBean reportBean, Preferences prefs) throws WebBeanException {
        // Callers without editor state always ask for threshold details.
        setReportResultFlags(reportBean, prefs, true);
    }
    
    /**
     * Set the Result flags:
     * DssXmlResultDrillHigh | DssXmlResultDrillMedium | DssXmlResultXmlDisplayProperties |
     * DssXmlResultViewReport | DssXmlResultWorkingSet
     * 
     * @param reportBean The report whose Result flags are to be set
     * @param prefs The user preferences for this request
     * @param shouldRetrieveThresholds Whether this request should retrieve thresholds or not.
     * @throws WebBeanException
     */
    protected static void setReportResultFlags(ReportBean reportBean, Preferences prefs, 
                                               boolean shouldRetrieveThresholds) throws WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setReportResultFlags", reportBean);
        }
        // Set before the mode branches, so every branch carries the threshold choice.
        reportBean.getResultSettings().setIncludeThresholdDetails(shouldRetrieveThresholds);
        
        // In design mode (frame design mode 1), the result flags are replaced by a fixed value,
        // not ORed, so any earlier bits are discarded.
        if (isDesignMode(reportBean)) {            
            reportBean.setResultFlags(176685440);
            // Property set filter 1 gets "Visualization". Filter 2 gets "GeneralReportProperties"
            // only when the object-browser data tab feature is available.
            reportBean.getReportInstance().getPropertySetFilter(1).add("Visualization");
            if (reportBean.isFeatureAvailable("check-show-object-browser-data-tab"))
                reportBean.getReportInstance().getPropertySetFilter(2).add("GeneralReportProperties");
            reportBean.getResultSettings().setXDAHierarchies(true);
        } else {
            if (resolveDatamart(reportBean)) {
                // Reports of subtype 772 only gain these two bits; none of the grid settings below
                // apply to them.
                reportBean.setResultFlags(reportBean.getResultFlags() | 
                        0x20000000 | 
                        0x1000000);
            } else {
                reportBean.setViewMode(reportBean.getViewMode());
                reportBean.getResultSettings().setColumnWidthEnabled(true);
                reportBean.getResultSettings().setOptimizePropertiesInXML(true);
                // Property set filters 4 and 1 receive named property sets; filter 2 is added
                // under the same feature check as in design mode.
                SimpleList templatePS = reportBean.getReportInstance().getPropertySetFilter(4);
                templatePS.add("GeneralTemplateProperties");
                templatePS.add("Template Formatting");
                templatePS.add("AnalyticalEngineProperties");
                SimpleList reportPS = reportBean.getReportInstance().getPropertySetFilter(1);
                reportPS.add("WebProperties");
                reportPS.add("Visualization");
                reportPS.add("Mobile");
                reportPS.add("FilterDetailsFormatProperties");
                reportPS.add("VLDB Report");
                if (reportBean.isFeatureAvailable("check-show-object-browser-data-tab"))
                    reportBean.getReportInstance().getPropertySetFilter(2).add("GeneralReportProperties");
                
                // These bits are ORed onto the existing flags. The drilling, page-by,
                // accessibility and visualization steps below then adjust the result.
                reportBean.setResultFlags(reportBean.getResultFlags() | 
                        0x100 | 
                        0x100000 | 
                        0x800000 | 
                        0x80000 |
                        0x20 |
                        0x1000000 | 
                        0x8000000 |
                        0x80);
                
                // May clear bits 0x10000, 0x8000 and 0x4000 and change the drill path settings,
                // depending on the drill preferences and open editors.
                addDrillingResultFlags(reportBean, prefs);
                        
                // The bit is set or cleared on every call, so it always follows the auto-pageby
                // feature, whatever its earlier state.
                if (reportBean.isFeatureAvailable("auto-pageby")) { 
                    reportBean.setResultFlags(reportBean.getResultFlags() | 0x40000000);
                    reportBean.getResultSettings().setFirstOrderPageTree(true);
                } else { 
                    reportBean.setResultFlags(reportBean.getResultFlags() & ~0x40000000);
                }
                
                
                // An accessibility value of "1" clears 0x1000 and sets 0x40000; any other value
                // sets 0x1000.
                if (prefs.getValue("accessibility").equals("1")) { 
                    reportBean.setResultFlags(reportBean.getResultFlags() &~ 0x1000);
                    reportBean.setResultFlags(reportBean.getResultFlags() | 0x40000);
                } else {
                    reportBean.setResultFlags(reportBean.getResultFlags() | 0x1000);                
                }
                
                reportBean.getResultSettings().setXDAHierarchies(true);
                reportBean.getResultSettings().setNewCssAndColumnHeader(true);

                // setVisualizationFlags clears 0x1000 again, so in visualization mode that bit
                // ends cleared even when accessibility is off.
                if(isVisualization(reportBean)) {
                    setVisualizationFlags(reportBean);
                    reportBean.getResultSettings().setRawDataEnabled(true);
                }                
                
                // View mode 1 is the mode setIncrementalFetch pages through. Every other view mode
                // enables image maps and enhanced graph XML.
                if (reportBean.getViewMode() != 1) {
                    reportBean.getResultSettings().setImageMapsEnabled(true);
                    reportBean.getResultSettings().setEnhancedGraphXMLEnabled(true);
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setReportResultFlags");
        }
    }
    
    /**
     * See if report or prompt is in 'visualization' mode.
     * @param bean
     * @return
     */
    private static boolean isVisualization(ReportBean bean) {
        try {
            // Requires both the parent's visualizations feature and a visualization view mode. A
            // WebBeanException is logged at SEVERE and treated as false.
            return (bean.getParent().isFeatureAvailable("visualizations-supported") &&
                    Visualization.isObjectInVisualizationMode(bean.getVisualizationViewMode()));
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isVisualization", 
            			    "Cannot determine whether the report is in visualization mode", e);
            return false;
        }
    }
    
    /**
     * Set Result flags which are needed for Visualization part 
     * 
     * @param bean 
     */
    private static void setVisualizationFlags(ReportBean bean) {
        // 0x862220 adds bits 0x800000, 0x40000, 0x20000, 0x2000, 0x200 and 0x20. Of these,
        // 0x800000 and 0x20 are already set by setReportResultFlags.
        bean.setResultFlags(bean.getResultFlags() | 0x862220);
        
        // do not include properties
        bean.setResultFlags(bean.getResultFlags() & ~0x1000);
    }
    
    
    /**
     * Sets the result flags
     * 
     * @param reportBean
     *            The report whose Result flags are to be set
     * @param prefs
     *            The preferences
     * @throws WebBeanException
     */
    private static void addDrillingResultFlags(ReportBean reportBean, Preferences prefs) throws WebBeanException {
        // Drill option "4" clears the three drill bits, excludes drill paths from the XML and
        // returns, so none of the importance logic below runs.
        if ("4".equals(prefs.getValue("drillOption"))) { 
            reportBean.setResultFlags(reportBean.getResultFlags() &~ 0x10000 &~
                                      0x8000 &~
                                      0x4000);
            reportBean.getResultSettings().getOptimizedDrillPathSettings().excludeDrillPathsInXML();
            return;
        }
        // The importance ends at 0 (no drilling), 1, 2 or 3, and each later test can raise or
        // replace the earlier value.
        int importance = 0;
        if ("0".equals(prefs.getValue("drillDisableHyperlinkDrill")) && 
                !"4".equals(prefs.getValue("drillOption"))) { 
            // Hyperlink drilling is enabled only when drillDisableHyperlinkDrill is exactly "0";
            // this gives importance 1.
            importance = 1;
        }
        // An open advanced drill editor gives 3 and an open drill editor gives 2. In both cases
        // the drill bits are left as they are.
        if (reportBean.isFeatureAvailable("advanced-drill-editor-open")) { 
            importance = 3;
        } else if (reportBean.isFeatureAvailable("drill-editor-open")) { 
            importance = 2;
        } else {
            // With no drill editor open, the three drill bits are cleared before the context-menu
            // checks.
            reportBean.setResultFlags(reportBean.getResultFlags() &~ 0x10000 &~
                                      0x8000 &~
                                      0x4000);
            // Context-menu drilling needs output format 2 and drillEnableContextMenuDrill "1".
            // This gives importance 2 and overrides any 1 from hyperlink drilling.
            if (!"4".equals(prefs.getValue("drillOption")) && 
                    reportBean.getOutputFormat() == 2 &&
                    "1".equals(prefs.getValue("drillEnableContextMenuDrill"))) { 
                importance = 2;

                // Example: drillOption "1", advanced context menu display "2" and a default
                // disableOndemandDrilling of "1" raise the importance to 3.
                if ("2".equals(prefs.getValue("advancedDrillingContextMenuDisplay")) &&
                        ("1".equals(prefs.getValue("drillOption")) ||
                        "5".equals(prefs.getValue("drillOption"))) &&
                        HTMLHelper.isDefaultPreferenceValue("disableOndemandDrilling", "1")) { 
                    importance = 3;
                }
            }
        }
        
        // With a non-zero importance, the minimum importance is set. Drill options 1, 2, 3 and 5
        // also mark paths as desired, and option 3 alone sets within. Importance 0 excludes drill
        // paths from the XML.
        if (importance != 0) {
            boolean showAllMetrics = "1".equals(prefs.getValue("drillShowMetricValueLink")) || 
                                     "1".equals(prefs.getValue("drillShowMetricValueRMC"));
            WebOptimizedDrillPathSettings drillPathSettings = reportBean.getResultSettings().getOptimizedDrillPathSettings();
            drillPathSettings.setMinImportance(importance,showAllMetrics); 
            if ("2".equals(prefs.getValue("drillOption")) ||
                "3".equals(prefs.getValue("drillOption")) ||
                "1".equals(prefs.getValue("drillOption")) ||
                "5".equals(prefs.getValue("drillOption"))) { 
                drillPathSettings.setDesired(true);
            }
            if ("3".equals(prefs.getValue("drillOption"))) { 
                drillPathSettings.setWithin(true);
            }
        } else {
            reportBean.getResultSettings().getOptimizedDrillPathSettings().excludeDrillPathsInXML();
        }
    }
    
    /**
     * Sets whether the report is saved to the inbox before collectData() is
     * called on the report bean. The report is only added for inbox mode with
     * the auto-add-history-list feature, in execute mode and not in create mode.
     * 
     * @param reportBean
     *            The report whose Add to inbox flag is to be set
     * @param prefs
     *            The preferences
     */
    protected static void setAddToInbox(ReportBean reportBean, Preferences prefs) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setAddToInbox", reportBean);
        }
        
        // Sets saveToInbox to true or false on every call, so a value left from an earlier request
        // is always overwritten. True needs inbox mode "1", frame design mode 0, the
        // auto-add-history-list feature and no create mode.
        if (prefs != null && "1".equals(prefs.getValue("inboxMode")) && 
                isExecuteMode(reportBean) && reportBean.isFeatureAvailable("auto-add-history-list")
                && !isCreateMode(reportBean)) { 
            reportBean.setSaveToInbox(true);
        } else {
            reportBean.setSaveToInbox(false);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setAddToInbox");
        }
    }
    
    /**
     * Adds the report to the inbox after collect data() has been called on the
     * report bean. Used when the report is not added before collect data().
     * 
     * @param reportBean
     *            The report to be added to the inbox
     * @param prefs
     *            The preferences
     * @param requestKeys The request keys
     */
    protected static void addToInboxAfterCollectData(ReportBean reportBean, Preferences prefs, RequestKeys requestKeys) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addToInboxAfterCollectData", reportBean);
        }
        
        // After collection, the report is saved only when the XML status is not 6, the frame is in
        // neither design mode 1 nor 4, and no save-as event was processed.
        if (prefs != null && "1".equals(prefs.getValue("inboxMode")) && 
                reportBean.isFeatureAvailable("auto-add-history-list") && reportBean.getXMLStatus() != 6 && !isDesignMode(reportBean)
                && !isCreateMode(reportBean) && !processedSaveAsEvent(requestKeys, reportBean)) {
            // The inbox source comes from the session's object factory; the save uses the report's
            // message ID.
            WebInboxSource inbox = reportBean.getSessionInfo().getFactory().getInboxSource();
            try {
                inbox.saveToInbox(reportBean.getMessageID());
            } catch (WebObjectsException e) {
                // Save failures of either exception type are logged with their message, and the
                // hook continues with the next bean.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addToInboxAfterCollectData", e.getMessage());
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addToInboxAfterCollectData", e.getMessage());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "addToInboxAfterCollectData");
        }
    }

    /**
     * Set the incremental fetch so that not too much data is returned, using
     * the maxRow and maxCol preferences in grid view mode.
     * 
     * @param reportBean
     *            Report which the incremental fetch is to be set for
     */
    private static void setIncrementalFetch(ReportBean reportBean,
            Preferences prefs) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setIncrementalFetch", reportBean);
        }
        
        // The page info is fetched before the try block, so both catch blocks can reset it.
        ReportPageInfo reportPageInfo = reportBean.getReportPageInfo();
        
        try {
            
            // Only view mode 1 is paged. maxRow and maxCol must be numeric; a missing or
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            if (reportBean.getViewMode() == 1) {
                int recalcOrigResultSetRowNum = Integer.parseInt(prefs
                        .getValue("maxRow"));
                int recalcOrigResultSetColNum = Integer.parseInt(prefs
                        .getValue("maxCol"));

                // Row mode -2 switches both row and column modes to -1 and takes the page sizes
                // straight from the preferences.
                if (reportPageInfo.getRowMode() == -2) {
                    reportPageInfo.setRowMode(-1);
                    reportPageInfo.setColMode(-1);
                    reportPageInfo.setRowsPerPage(recalcOrigResultSetRowNum);
                    reportPageInfo.setColumnsPerPage(recalcOrigResultSetColNum);
                    
                } else {
                    int rowSize = reportPageInfo.getRowsPerPage();
                    int colSize = reportPageInfo.getColumnsPerPage();
                    
                    // Rows change only in row mode 0, and for a truncated page only when the
                    // preference is smaller. Example: 100 rows per page and maxRow 50 gives 50;
                    // maxRow 200 on a truncated page keeps 100, on a page that is not truncated
                    // gives 200.
                    if (rowSize != recalcOrigResultSetRowNum
                            && (reportPageInfo.getRowMode() == 0) 
                            && (!reportPageInfo.isTruncated() || recalcOrigResultSetRowNum < rowSize)) {
                        reportPageInfo.setRowsPerPage(recalcOrigResultSetRowNum);
                    }
                    
                    // Columns follow the same rule as rows, using column mode and maxCol.
                    if (colSize != recalcOrigResultSetColNum
                            && (reportPageInfo.getColMode() == 0)
                            && (!reportPageInfo.isTruncated() || recalcOrigResultSetColNum < colSize)) {
                        reportPageInfo.setColumnsPerPage(recalcOrigResultSetColNum);
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            // On a parse or bean failure, both page sizes are set to -1.
            reportPageInfo.setRowsPerPage(-1);
            reportPageInfo.setColumnsPerPage(-1);
        } catch (WebBeanException e) {
            reportPageInfo.setRowsPerPage(-1);
            reportPageInfo.setColumnsPerPage(-1);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setIncrementalFetch");
        }
    }

    /**
     * True only for a ReportFrameBean parent in design mode 1; any other parent gives false.
     */
    public static boolean isDesignMode(ReportBean reportBean) {
        boolean designMode = false;
        if (reportBean.getParent() instanceof ReportFrameBean) {
            ReportFrameBean reportFrame = (ReportFrameBean)reportBean.getParent();
            if (reportFrame != null && reportFrame.getDesignMode() == 1) {
                designMode = true;
            }
        }
        return designMode;
    }
    
    /**
     * Tests frame design mode 4. setReportExecutionFlags uses frame execution mode 4 for its own
     * create-mode check.
     */
    public static boolean isCreateMode(ReportBean reportBean) {
        boolean createMode = false;
        if (reportBean.getParent() instanceof ReportFrameBean) {
            ReportFrameBean reportFrame = (ReportFrameBean)reportBean.getParent();
            if (reportFrame != null && reportFrame.getDesignMode() == 4) {
                createMode = true;
            }
        }
        return createMode;
    }
    
    /**
     * Tests frame design mode 0, the same test postCollectData uses for re-execution.
     */
    public static boolean isExecuteMode(ReportBean reportBean) {
        boolean executeMode = false;
        if (reportBean.getParent() instanceof ReportFrameBean) {
            ReportFrameBean reportFrame = (ReportFrameBean)reportBean.getParent();
            if (reportFrame != null && reportFrame.getDesignMode() == 0) {
                executeMode = true;
            }
        }
        return executeMode;
    }
    
    private void setDefaultStyle(ReportBean reportBean) {
        AppContext context = null;
        if (reportBean != null 
                && reportBean.getBeanContext() != null
                && reportBean.getBeanContext() instanceof AppContext) {
            context = (AppContext) reportBean.getBeanContext();
        } 
        if (context != null && context.getPreferences() != null) {
            return;
        }
    }
    
    /**
     * The value is read by checkDesignModeFromReportFrame on later requests.
     */
    public void setPromptCreateReportStyle(String styleName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setPromptCreateReportStyle", styleName);
        }
        
        _promptCreateReportStyle = styleName;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setPromptCreateReportStyle");
        }
    }
    
    /**
     * False moves inbox saving from preCollectData to postCollectData.
     */
    public void setAddToInboxBeforeCollectData(boolean addToInboxBeforeCollectData) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setAddToInboxBeforeCollectData", String.valueOf(addToInboxBeforeCollectData));
        }
        
        _addToInboxBeforeCollectData = addToInboxBeforeCollectData;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setAddToInboxBeforeCollectData");
        }
    }
    
    /**
     * The file name is the key under which optimizeFlags loads the configuration.
     */
    public void setEventOptimizationFile(String filename) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setEventOptimizationFile", filename);
        }
        
        _eventOptimizationFile = filename;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setEventOptimizationFile");
        }
    }
    
    /**
     * Remove the resolve and no action execution flags and redo the execution.
     * 
     * @param reportBean
     */
    private static void removeResolveOrNoActionFlags(ReportBean reportBean) {
        
        // Runs only when bit 0x10000 or 0x80000 is set; setReportExecutionFlags sets one of them
        // in execute mode. Both bits are then cleared before the report is run again.
        if ((reportBean.getExecutionFlags() & 0x10000) 
                == 0x10000 ||
            (reportBean.getExecutionFlags() & 0x80000)
                == 0x80000) {

            reportBean.setExecutionFlags(reportBean.getExecutionFlags() &~ 0x10000);
            reportBean.setExecutionFlags(reportBean.getExecutionFlags() &~ 0x80000);
            
            try {                
                // Event 4028 gets argument 4074 set to "1". It is wrapped with 352 into
                // StringRequestKeys, handled by the bean, and the bean collects its data again.
                WebEvent webEvent = reportBean.getWebEvent(4028);
                webEvent.setArgumentValue(4074, "1");
                StringRequestKeys rk = new StringRequestKeys(webEvent,
                        352);
                reportBean.handleRequest(rk);
                reportBean.collectData();
            } catch (MSTRCheckedException e) {
                // Checked exceptions from the re-run are logged; the bean keeps the cleared flags.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "removeResolveFlag", "EXCEPTION", e);
            }
        }       
    }
        
    /**
     * Read by configureTerseElements for reports that are not in visualization mode.
     */
    public void setUseTerseElementIDs(boolean useTerseElementIDs) {
        _useTerseElementIDs = useTerseElementIDs;
    }
    
    public boolean getUseTerseElementIDs() {
        return _useTerseElementIDs;
    }
    
    /**
     * @param visThresholdEditorName The name of the VisThresholdEditor
     */
    public void setVisThresholdEditorName(String visThresholdEditorName){
        // Each editor name set here is looked up under the page root by isEditorOpen when
        // preCollectData decides whether to request threshold details.
        _visThresholdEditorName = visThresholdEditorName;
    }
    
    /**
     * @param advThresholdEditorName The name of the AdvThresholdEditor
     */
    public void setAdvThresholdEditorName(String advThresholdEditorName){
        _advThresholdEditorName = advThresholdEditorName;
    }
    
    /**
     * @param emailAlertEditorName The name of the EmailAlertEditor
     */
    public void setEmailAlertEditorName(String emailAlertEditorName){
        _emailAlertEditorName = emailAlertEditorName;
    }
    
    /**
     * @param mobileAlertEditorName The name of the MobileAlertEditor
     */
    public void setMobileAlertEditorName(String mobileAlertEditorName){
        _mobileAlertEditorName = mobileAlertEditorName;
    }
}
