/*
 * Keeps the client-side state of one report execution, identified by an inbox message ID and a
 * state ID, and fetches, caches and parses its results from the report server. Results arrive
 * either through getResultsXML or through a ResultWrapper that holds a string or a server stream.
 * They then pass through populate into populateReportData or handlePrompts, which fill reportData,
 * prompts and the parsingContext. ensureData and populateMissingData ask the server only for
 * result-flag bits the cache does not yet hold. Local edits to filters, template, datamart,
 * properties, view media and icon path are gathered, and buildDelta writes them as report
 * manipulations; rebuildIfRequired applies them when the execution mode or export settings demand
 * it and copies the rebuilt instance's state back through copyFromTemp. State is saved and
 * restored in flat form (doFlatState) and XML form (doXMLState), and the export getters require a
 * matching execution mode and a result status.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IResultsAsStream;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebReportInstanceImpl
        extends WebResultSetInstanceImpl
        implements WebReportInstance, WorkingSetHost {
    /**
     * Passed as the source class to every log call and to WebStatsHelper.sleep, so log entries and
     * polling-sleep statistics name this class.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportInstanceImpl";
    /**
     * Looked up in getVisualizationSettings with property type 1 and the non-strict search, so a
     * report without this set yields null settings instead of an error.
     */
    private static final String VISUALIZATION_PROP_SET_NAME = "Visualization";

    /**
     * Created empty by getBaseFilter when still null after a fetch with flag 128. When modified,
     * buildDelta writes it with manipulation method 39.
     */
    WebFilterCustomGroupImpl baseFilter;
    /**
     * Created empty by getFilter when still null after a fetch with flag 8388608. When modified,
     * buildDelta writes it with manipulation method 40.
     */
    WebFilterCustomGroupImpl viewFilter;
    /**
     * Objects queued by ensureAdditionToWorkingSet while no working-set folder exists.
     * getWorkingSetFolder moves them into the working set and clears the list, and doXMLState
     * writes any still queued under workingset_to_be_added.
     */
    SimpleList wsUnitsToAdd;
    /**
     * Filled by parsing or created empty by getWorkingSet or getWorkingSetImpl. copyFromTemp hands
     * the same object to the surviving instance.
     */
    WebWorkingSetImpl workingSet;
    /**
     * Collects generic manipulations such as form changes, base units, limits, datamart unset and
     * abbreviation. buildDelta appends them after the filter and datamart manipulations, and
     * resetDelta empties them.
     */
    WebReportDelta delta;
    /**
     * setSourceTable drops the cached mdxCube whenever the new table is null or not equal to this
     * one, so getMDXCube resolves the cube again for the new table.
     */
    private WebTable sourceTable;
    /**
     * Passed to the server by doSaveAs. directSave overwrites it with the display mode it is
     * given.
     */
    private int saveAsDisplayMode = 1;
    /**
     * Created lazily by getGraphObjectImpl. Its image type is the only graph state that
     * doFlatState saves.
     */
    private WebGraphImpl webGraph;
    /**
     * The parsed result. Null means nothing is loaded yet: getResults and ensureData then fetch,
     * and flushUserCache sets it back to null.
     */
    WebReportDataImpl reportData;
    /**
     * Shared by reference in copyUserSettings, copyFromTemp and setPropertyGroupList, so a rebuilt
     * instance keeps the same property filters and cached property groups.
     */
    protected WebPropertyGroupList propertyGroupList;
    /**
     * Cached answer of isPrompted(true). MAYBE makes the next call work it out from the report
     * data or the server.
     */
    EnumTriStateIndicator isDormantPrompted = EnumTriStateIndicator.MAYBE;
    private WebReportResultSettingsImpl resultSettings;
    /**
     * Stays null until getVisualizationSettings finds the Visualization property set, and is then
     * reused.
     */
    private WebVisualizationSettings visualizationSettings;
    /**
     * Created lazily by getResultWindow. When null, every request sends empty window settings.
     */
    WebResultWindowImpl resultWindow;
    /**
     * Copied from the report definition on first access. buildDelta writes a "vwm" manipulation
     * only when this copy reports itself modified.
     */
    private WebViewMediaSettingsImpl viewMediaSettings;
    /**
     * Read lazily from the definition. setIconPath sets isIconPathModified, which makes buildDelta
     * write an "icp" manipulation.
     */
    private String iconPath;
    private boolean isIconPathModified = false;
    /**
     * These three flags record that a caller touched the template or a filter. In stage 2,
     * doXMLState then saves the object even when it is unmodified.
     */
    private boolean templateAccessed;
    private boolean baseFilterAccessed;
    private boolean viewFilterAccessed;
    /**
     * Set only after a successful parse (or prompt handling). ensureData uses it to choose between
     * a full populate and a fetch of only the missing flag bits.
     */
    private boolean populated;
    /**
     * Set by flushUserCache and cleared by onParsingEnd, so it is true between a flush and the
     * next completed parse.
     */
    boolean isStale;
    WebDrillInstanceImpl drillInstance;
    /**
     * Created lazily by getReportManipulationImpl. copyFromTemp re-points its owner to the
     * surviving instance.
     */
    private WebReportManipulationImpl reportManipulator;
    /**
     * Replaced by every createObjectInfo call. Parsing handlers reach this instance through it,
     * and getDependent resolves "rfd" references against it.
     */
    WebReportInstanceObjectInfo parsingContext;
    /** the name of the cube the report runs against, as the result ("rit" cname) gives it */
    String cubeName = "";
    /**
     * MAYBE makes isDatamart and getDatamartInfo issue a one-cell fetch with flag 536870912 before
     * they read the value. clearDatamartInfo sets NO, which stops further lookups.
     */
    EnumTriStateIndicator isDatamart;
    private WebDatamartImpl datamart;
    /**
     * Resolved only when the source table's XDA type is 2, and cached until setSourceTable changes
     * the table.
     */
    private WebMDXCube mdxCube;
    /**
     * isDrilled tests bit 0x4000000 of stateAtt only when this flag says the attribute was
     * present.
     */
    boolean isStateAttPresent = false;
    int stateAtt;
    private int sourceRestriction;
    /**
     * Two slots, indexed directly by the resultFlag argument of getGraphLabelsImpl, so only 0 and
     * 1 are valid indexes.
     */
    private WebGraphLabelsImpl[] graphLabels = new WebGraphLabelsImpl[2];
    private static final int UNINITIALIZED_EXECUTION_MODE = -1;
    /**
     * Set true when a server results call throws and false when one succeeds.
     * validateResultOrErrorStatus skips its status check while it is true.
     */
    private boolean instanceInError = false;
    /**
     * These three record the flags, extended parameters and window settings of the last successful
     * populate request. getResultsXML repeats that exact request, and flushUserCache clears them.
     */
    private int populateResultFlags;
    private String populateExtParams;
    private String populateWindoSettings;
    /**
     * Raw XML kept by getResultsXML. While it is non-null, populate parses it instead of calling
     * the server.
     */
    private String resultCache;
    private WebObjectInfo sourceCube;
    private int jobId;
    /**
     * Used only for JSON gateway requests: getExtParams writes version 2 when this is 2 or more
     * and 1 otherwise, and GetJsonResults receives the raw value.
     */
    private int gatewayJSONversion = 1;
    /**
     * Passed to every GetExecutionResultsEx call made through getExecutionResults.
     * getNewReportInstanceFromHistoryList sets it to 2.
     */
    private int inboxMessageResultFlags = 0;
    /**
     * Created lazily, and only in an export execution mode. It is set to null whenever
     * setExecutionMode changes the mode, so stale format settings never carry over.
     */
    private WebReportExportSettingsImpl _exportSettings;

    /**
     * True selects prompts.populateFromReport and false selects prompts.populate. isPrompted turns
     * it off while it parses prompt answers and turns it back on in its finally block.
     */
    private boolean useReportPromptHandler = true;

    /**
     * Merged report XML used in HTML export mode, built once by the accumulator and cleared by
     * flushUserCache.
     */
    private String mergedReportXMLCache;
    boolean isRepromptable;
    private WebReportExecutionSettingsImpl _executionSettings;
    /**
     * The execution mode the server results were last built for. When it differs from the current
     * mode, isModeSwitched sends polling through rebuildIfRequired, and -1 makes needToRebuild
     * return true even for an unmodified report.
     */
    int _lastExecutionMode;

    /**
     * The super call must come first because initMessageInfo and the helper objects use
     * this.factory. Current and last execution mode both start at 1, so isModeSwitched is false
     * until setExecutionMode changes the mode. The initial flags -2147483616 equal 0x80000020: the
     * sign bit alone satisfies resultFlagsValidForDrilling, and 0x20 is the bit setResultFlags
     * always adds.
     */
    WebReportInstanceImpl(WebObjectsFactory factory, String id, int stateId) {
        super(factory, id);
        this.gridWidths = new ReportGridWidthsImpl();
        this.resultSettings = new WebReportResultSettingsImpl(this);
        this.saveAsFlags = 6;
        this.propertyGroupList = new WebPropertyGroupList(this.factory);
        this.resultFlags = -2147483616;
        initMessageInfo(id, stateId);
        this.propertyGroupList = new WebPropertyGroupList(this.factory);
        this.resultSettings.setColumnWidthEnabled(true);
        this._executionSettings = new WebReportExecutionSettingsImpl(1);
        this._lastExecutionMode = 1;
        this.delta = new WebReportDelta(this.factory);
        this.isDatamart = EnumTriStateIndicator.MAYBE;
        this.visualizationSettings = null;
        this.sourceRestriction = 0;
    }

    /**
     * A stateId of -1 also freezes the message's state ID. The message starts unpopulated, so the
     * first getMessageObject(true) fetches its details from the server.
     */
    private void initMessageInfo(String id, int stateId) {
        this.inboxMessage = new WebReportMessageImpl(this.factory, id, this);
        ((WebReportMessageImpl) this.inboxMessage).setStateID(stateId);
        if (stateId == -1) {
            ((WebReportMessageImpl) this.inboxMessage).setStateIDImmutable(true);
        }
        ((WebReportMessageImpl) this.inboxMessage).setPopulated(false);
    }

    void setSourceRestriction(int sourceRestriction) {
        this.sourceRestriction = sourceRestriction;
    }

    int getSourceRestriction() {
        return this.sourceRestriction;
    }

    WebReportInstanceObjectInfo getParsingContext() {
        return this.parsingContext;
    }

    /**
     * Accepts only execution mode 2 and fetches binary export format 2; any other mode throws
     * IllegalArgumentException before the server is contacted.
     */
    public byte[] getPDFData()
            throws WebObjectsException {
        if (this._executionSettings.getExecutionMode() != 2) {
            throw new IllegalArgumentException("Please set a valid execution mode before retrieving pdf data");
        }
        return getExportData(2);
    }

    /**
     * Waits for a result status through ensureExportDataReady, then asks the server for the whole
     * export in the given format. The status wrapper is filled but not read, and API failures are
     * wrapped in WebObjectsException.
     */
    private byte[] getExportData(int format)
            throws WebObjectsException {
        ensureExportDataReady();
        try {
            IDSSXMLReportServer rs = WebUtils.getReportServer();

            IntWrapper irText = new IntWrapper();
            byte[] data = rs.BinaryExportAsync(this.factory.getIServerSession().getSessionID(), getMessageID(), format, irText);

            return data;
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Same readiness check as getExportData, but it streams the bytes into the consumer instead of
     * returning an array. The format comes from the current execution mode through
     * getExportFormat.
     */
    public void sendExportData(IContentConsumer consumer)
            throws WebObjectsException {
        ensureExportDataReady();
        try {
            IDSSXMLReportServer rs = WebUtils.getReportServer();
            int format = getExportFormat();
            rs.SendBinaryData(this.factory.getIServerSession().getSessionID(), getMessageID(), format, consumer);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Maps execution mode to export format: 2 gives 2, 3 gives 1, 5 gives 7, and 4 takes the
     * format type from the export settings, which creates them if needed. Other modes throw
     * UnsupportedOperationException.
     */
    private int getExportFormat() {
        int format;
        switch (this._executionSettings.getExecutionMode()) {
            case 2:
                format = 2;
                break;
            case 3:
                format = 1;
                break;
            case 4:
                format = ((WebReportExportSettingsImpl) getExportSettings()).getFormatType();
                break;
            case 5:
                format = 7;
                break;
            default:
                throw new UnsupportedOperationException("Exporting is not supported for ExecutionMode " + this._executionSettings.getExecutionMode());
        }
        return format;
    }

    /**
     * Polls at most once. For a synchronous instance that poll itself loops in pollForResults
     * until keepPolling stops it; an asynchronous instance gets a single round-trip, and a
     * non-result status then throws.
     */
    private void ensureExportDataReady()
            throws WebObjectsException {
        if (!isResultStatus()) {
            pollForStatus();
        }
        if (!isResultStatus()) {
            throw new WebObjectsException("The result of the export is not ready. Current status is " + this.status + "Please poll for status before trying to retrieve export results");
        }
    }

    /**
     * Returns the full report data, which may trigger a server fetch through getResults.
     */
    public WebGridData getGridData()
            throws WebObjectsException {
        WebReportData results = getResults();
        Log.logger.logp(Level.FINE, CLASSNAME, "getGridData", "Property value", results);
        return results;
    }

    /**
     * Derives the execution mode from a message saved in the inbox. Example: flags with 0x40000
     * and saved export settings of mode 2 give mode 2, and when no settings are passed or they
     * equal the saved ones, _lastExecutionMode also becomes 2, so no rebuild follows. Flags
     * 0x10000 or 0x80000 set the last mode to -1, which forces a rebuild while the mode stays 1.
     * Errors while reading the message are ignored, and the execution settings are replaced at the
     * end in every case.
     */
    void initializeModeFromMessage(WebReportExportSettingsImpl settings) {
        int mode = 1;
        boolean isSavedInInbox = false;
        WebMessageImpl msg = null;
        try {
            msg = (WebMessageImpl) getMessage(true);
            if (msg != null) {
                isSavedInInbox = msg.isSavedInInbox();
            }
        } catch (WebObjectsException e) {
        }
        if ((msg != null) && (isSavedInInbox)) {
            int flags = msg.getExecutionFlags();
            if ((flags & 0x40000) != 0) {
                WebReportExportSettingsImpl msgSettings = ((WebReportMessageImpl) msg).getExportSettings();
                if (msgSettings != null) {
                    mode = msgSettings.getExecutionMode();
                    // Last mode is matched only when the passed settings agree with the saved
                    // ones, so differing settings leave a mismatch that triggers a rebuild.
                    if ((settings == null) || (msgSettings.equals(settings))) {
                        this._lastExecutionMode = mode;
                    }
                    // Copies the saved settings, or the passed ones when given, and makes this
                    // instance their owner so changes report back here.
                    if (settings == null) {
                        this._exportSettings = ((WebReportExportSettingsImpl) WebReportExportSettingsFactory.getInstance().copySettings(this.factory, msgSettings));
                    } else {
                        this._exportSettings = ((WebReportExportSettingsImpl) WebReportExportSettingsFactory.getInstance().copySettings(this.factory, settings));
                    }
                    this._exportSettings.setOwnerInstance(this);
                }
            } else if ((flags & 0x10000) != 0) {
                this._lastExecutionMode = -1;
            } else if ((flags & 0x80000) != 0) {
                this._lastExecutionMode = -1;
            } else {
                this._lastExecutionMode = mode;
            }
        }
        this._executionSettings = new WebReportExecutionSettingsImpl(mode);
    }

    /**
     * This instance implements WorkingSetHost itself, so it returns itself.
     */
    protected WorkingSetHost getWorkingSetHost() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getWorkingSetHost", "Property value", this);
        return this;
    }

    /**
     * Stored for doSaveAs and directSave; directSave replaces any value set here.
     */
    public void setSaveAsFlags(int flags) {
        Log.logger.logp(Level.FINE, CLASSNAME, "setSaveAsFlags", "Property value", String.valueOf(flags));
        this.saveAsFlags = flags;
    }

    public int getSaveAsFlags() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSaveAsFlags", "Property value", String.valueOf(this.saveAsFlags));
        return this.saveAsFlags;
    }

    public void setSaveAsDisplayMode(int displayMode) {
        Log.logger.logp(Level.FINE, CLASSNAME, "setSaveAsDisplayMode", "Property value", String.valueOf(displayMode));
        this.saveAsDisplayMode = displayMode;
    }

    public int getSaveAsDisplayMode() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSaveAsDisplayMode", "Property value", String.valueOf(this.saveAsDisplayMode));
        return this.saveAsDisplayMode;
    }

    /**
     * getResults never returns null here, so the result is null only if the report data itself has
     * no grid.
     */
    public WebReportGrid getResultGrid()
            throws WebObjectsException {
        WebReportData results = getResults();
        WebReportGrid grid = null;
        if (results != null) {
            grid = results.getWebReportGrid();
        }
        Log.logger.logp(Level.FINE, CLASSNAME, "getResultGrid", "Property value", grid);
        return grid;
    }

    public WebReportExportSettings getExportSettings() {
        return getExportSettings(false);
    }

    /**
     * Throws IllegalArgumentException outside export mode. Otherwise it creates settings for the
     * current mode on first use; reportModified is passed to the factory only at that point, and
     * doFlatState passes true when restoring.
     */
    WebReportExportSettings getExportSettings(boolean reportModified) {
        if (!isExportMode()) {
            throw new IllegalArgumentException("Please set the right execution mode before trying to manipulate export settings");
        }
        if (this._exportSettings == null) {
            this._exportSettings = ((WebReportExportSettingsImpl) WebReportExportSettingsFactory.getInstance().createNewExportSettings(this.factory, this._executionSettings.getExecutionMode(), this, reportModified));
        }
        return this._exportSettings;
    }

    /**
     * Forgets every cached result so the next access fetches again. Status becomes -9483, the same
     * starting value validateResultOrErrorStatus uses. The graph and property caches are flushed
     * too, and isStale stays true until the next parse ends.
     */
    void flushUserCache() {
        this.status = -9483;
        this.reportData = null;
        this.populated = false;
        if (this.webGraph != null) {
            this.webGraph.flushGraphDataCache();
        }
        this.propertyGroupList.clearCache();
        this.mergedReportXMLCache = null;
        this.populateResultFlags = 0;
        this.populateExtParams = null;
        this.populateWindoSettings = null;
        this.resultCache = null;

        this.isStale = true;
    }

    /**
     * Skipped while status is 2, which isPrompted treats as prompted, so prompt data survives a
     * window change. Otherwise cached results are flushed and the export settings are told the
     * window changed.
     */
    void resultWindowChanged() {
        if (this.status != 2) {
            flushUserCache();
            if (this._exportSettings != null) {
                this._exportSettings.resultWindowChanged();
            }
        }
    }

    public int getStateID() {
        int stateID = this.inboxMessage.getStateID();
        Log.logger.logp(Level.FINE, CLASSNAME, "getStateID", "Property value", String.valueOf(stateID));
        return stateID;
    }

    public int getSaveStateID() {
        int saveStateID = this.inboxMessage.getSaveStateID();
        Log.logger.logp(Level.FINE, CLASSNAME, "getSaveStateID", "Property value", String.valueOf(saveStateID));
        return saveStateID;
    }

    /**
     * Checks for a result status, which may cost a server round-trip, before handing out the
     * lazily created drill instance.
     */
    public WebDrillInstance getDrillInstance()
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDrillInstance", "ENTRY");
        }
        try {
            validateResultStatus("getDrillInstance");
            return getDrillInstanceInternal();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getDrillInstance", "RETURN", this.drillInstance);
            }
        }
    }

    /**
     * Creates the drill instance once and reuses it.
     */
    private WebDrillInstanceImpl getDrillInstanceInternal() {
        if (this.drillInstance == null) {
            this.drillInstance = new WebDrillInstanceImpl(this.factory, this);
        }
        return this.drillInstance;
    }

    /**
     * Saves the current message into the folder using the stored save-as flags, display mode and
     * current state ID, and returns the string the server returns.
     */
    String doSaveAs(WebFolder folder, String name, String description)
            throws WebObjectsException, MSTRWebAPIException {
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        return rs.SaveAs(this.factory.getIServerSession().getSessionID(), this.inboxMessage.getID(), folder.getID(), name, description, 0, this.saveAsFlags, this.saveAsDisplayMode, this.inboxMessage.getStateID());
    }

    public WebReportInstance directSave(int displayMode)
            throws WebObjectsException {
        return directSave(displayMode, null, -1);
    }

    public WebReportInstance directSave(int displayMode, String targetName)
            throws WebObjectsException {
        return directSave(displayMode, targetName, -1);
    }

    /**
     * When saveAsFlags is -1 the flags default to 96, or 96 + 4100 = 4196 for a prompted report;
     * an error while checking prompts leaves 96. The report must be at status 1 or the method
     * throws. Without cached data it fetches with flag 256 only to read the definition and folder,
     * then drops that data so later calls fetch fully. The name goes in the name slot and
     * targetName, defaulting to the definition's description, in the description slot. A new
     * instance is returned only when the server answers with a different message ID; otherwise the
     * result is null.
     */
    public WebReportInstance directSave(int displayMode, String targetName, int saveAsFlags)
            throws WebObjectsException {
        int defaultSaveAsFlags = saveAsFlags;
        if (defaultSaveAsFlags == -1) {
            defaultSaveAsFlags = 96;
            try {
                if (isPrompted(false)) {
                    defaultSaveAsFlags += 4100;
                }
            } catch (WebObjectsException e) {
            }
        }
        setSaveAsFlags(defaultSaveAsFlags);
        setSaveAsDisplayMode(displayMode);
        int statusCode = pollStatusOnly();
        if (statusCode != 1) {
            throw new WebObjectsException("Incorrect Status!");
        }
        boolean dataReset = this.reportData == null;
        if (dataReset) {
            populateReportData(pollForResults("", 256, ""));
        }
        WebObjectInfo defn = this.reportData.getReportDefinition();
        String dstFolderId = this.reportData.getFolderID();
        if (dataReset) {
            this.reportData = null;
            this.populated = false;
        }
        IDSSXMLReportServer rs = WebUtils.getReportServer();

        String newReportId = this.inboxMessage.getID();
        StringWrapper strWrap = new StringWrapper();
        WebReportInstanceImpl reportInstance = null;
        if (targetName == null) {
            targetName = defn.getDescription();
        }
        try {
            rs.SaveAs(this.factory.getIServerSession().getSessionID(), newReportId, dstFolderId, defn.getName(), targetName, 0, this.saveAsFlags, displayMode, this.inboxMessage.getStateID(), strWrap);

            String returnedId = strWrap.getString();
            if (!newReportId.equals(returnedId)) {
                reportInstance = setupNewReportInstance(strWrap.getString(), true, true, (WebResultWindowImpl) getResultWindow(), getResultFlags());
            }
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return reportInstance;
    }

    void doGetStatus()
            throws WebObjectsException {
        pollForStatus();
    }

    /**
     * Fetches with flag 128 first so parsing can set up the working set, then moves queued objects
     * into it. Only objects newly added and of type 12 get their form collections rebuilt.
     */
    public void getWorkingSetFolder()
            throws WebObjectsException {
        ensureData(128);
        if (this.wsUnitsToAdd != null) {
            for (int i = 0; i < this.wsUnitsToAdd.size(); i++) {
                WebObjectInfo oi = (WebObjectInfo) this.wsUnitsToAdd.item(i);
                if ((this.workingSet.addOi(oi)) &&
                        (oi.getType() == 12)) {
                    WebWorkingSetInfo wsinfo = ((WebObjectInfoImpl) oi).getWorkingSetInfo(this.workingSet);
                    if (wsinfo == null) {
                        wsinfo = new WebWorkingSetInfo(this.workingSet, oi);
                        ((WebObjectInfoImpl) oi).setWorkingSetInfo(wsinfo);
                    }
                    wsinfo.setAllForms(null);
                    WebViewFormsImpl viewForms = null;
                    if (this.template != null) {
                        if (this.template.contains(oi)) {
                            // View forms come from the template when the template already holds
                            // this attribute, so the working set shows the same forms as the
                            // template.
                            viewForms = (WebViewFormsImpl) ((WebTemplateAttribute) this.template.getTemplateUnit(oi).getTarget()).getForms();
                            viewForms.setOwnerAttribute((WebAttribute) oi);
                        }
                    }
                    if (viewForms == null) {
                        viewForms = new WebViewFormsImpl(this.factory, this, (WebAttribute) oi);
                        viewForms.flagAsDefault(true);
                    }
                    // Must read wsinfo's previous view forms before setViewForms replaces them
                    // below, because the base forms are built from the old collection.
                    WebBaseFormsImpl baseForms = new WebBaseFormsImpl(this.factory, this, (WebAttribute) oi, (WebViewFormsImpl) wsinfo.getViewForms());

                    viewForms.setBaseFormsCollection(baseForms);
                    baseForms.flagAsDefault(true);
                    wsinfo.setViewForms(viewForms);
                    wsinfo.setBaseForms(baseForms);
                }
            }
            // Cleared even when some objects were already present, so each queued object is
            // processed once.
            this.wsUnitsToAdd.clear();
        }
    }

    /**
     * True only for request type 11. Any error while reading the message yields false instead of
     * an exception.
     */
    boolean isCubeReport() {
        boolean result = false;
        try {
            WebReportMessage wrm = getMessage(true);
            result = (wrm != null) && (wrm.getRequestType() == 11);
        } catch (WebObjectsException e) {
        }
        return result;
    }

    public WebTemplate getTemplate()
            throws WebObjectsException {
        return getTemplate(true);
    }

    /**
     * With noFetch true, a missing or unpopulated template is fetched with flag 8388608, except
     * for cube reports, which return null. With noFetch false, a new empty template is built from
     * the report definition without a server call.
     */
    public WebTemplate getTemplate(boolean noFetch)
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getTemplate", "ENTRY");
        }
        this.templateAccessed = true;
        try {
            if ((this.template == null) || ((noFetch) && (!this.template.isPopulated()))) {
                if (noFetch) {
                    if (isCubeReport()) {
                        return null;
                    }
                    ensureData(8388608);
                } else {
                    this.template = new WebTemplateImpl(this.factory, this);
                    this.template.setFromRptDefn(true);
                }
            }
            return this.template;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getTemplate", "RETURN", this.template);
            }
        }
    }

    public WebFilter getFilter()
            throws WebObjectsException {
        return getFilter(true);
    }

    /**
     * With noFetch true, a missing view filter is fetched with flag 8388608 and created empty only
     * if parsing left it null. With noFetch false it is created empty without a fetch.
     */
    public WebFilter getFilter(boolean noFetch)
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "ENTRY", String.valueOf(noFetch));
        }
        try {
            this.viewFilterAccessed = true;
            if (this.viewFilter == null) {
                if (noFetch) {
                    ensureData(8388608);
                }
                if (this.viewFilter == null) {
                    this.viewFilter = new WebFilterCustomGroupImpl(this.factory);
                }
            }
            return this.viewFilter;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "RETURN", this.viewFilter);
            }
        }
    }

    /**
     * Same pattern as getFilter, but the fetch uses flag 128.
     */
    public WebFilter getBaseFilter(boolean noFetch)
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBaseFilter", "ENTRY", String.valueOf(noFetch));
        }
        try {
            this.baseFilterAccessed = true;
            if (this.baseFilter == null) {
                if (noFetch) {
                    ensureData(128);
                }
                if (this.baseFilter == null) {
                    this.baseFilter = new WebFilterCustomGroupImpl(this.factory);
                }
            }
            return this.baseFilter;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getBaseFilter", "RETURN", this.baseFilter);
            }
        }
    }

    /**
     * Short-circuits on the first modified part. The delta and property-list checks build
     * throwaway XML only to learn whether anything would be written.
     */
    public boolean isModified() {
        boolean result = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isModified", "ENTRY");
        }
        try {
            result = (isTemplateModified()) || (isBaseFilterModified()) || (isViewFilterModified()) || (deltaExists()) || (isPropertyGroupListModified()) || (isDatamartModified());

            return result;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isModified", "RETURN", String.valueOf(result));
            }
        }
    }

    private boolean isTemplateModified() {
        return (this.template != null) && (this.template.isTemplateModified());
    }

    private boolean isBaseFilterModified() {
        return (this.baseFilter != null) && (this.baseFilter.isFilterModified());
    }

    private boolean isViewFilterModified() {
        return (this.viewFilter != null) && (this.viewFilter.isFilterModified());
    }

    private boolean deltaExists() {
        return this.delta.buildDelta(new WebXMLBuilder());
    }

    private boolean isPropertyGroupListModified() {
        return this.propertyGroupList.generateDelta(new WebXMLBuilder(), getNewPropertyGroupBuilder(), false);
    }

    private boolean isDatamartModified() {
        return (this.datamart != null) && (this.datamart.isModified());
    }

    /**
     * Writes pending changes in a fixed order: base filter (method 39), view filter (40), datamart
     * (55), then the generic delta, template deltas, property changes, view media and icon path.
     * Returns true if any part wrote something.
     */
    boolean buildDelta(WebXMLBuilder inBuilder) {
        boolean result = false;
        WebXMLBuilder builder = inBuilder;
        if (isBaseFilterModified()) {
            result = true;
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(getFilterManipulationMethod(true)));
            builder.closeElement();
            // Empty expression nodes are dropped from the XML. Pins are saved, set for writing and
            // then restored, so the filter objects keep their earlier pins after serialization.
            WebExpressionImpl expr = (WebExpressionImpl) this.baseFilter.getExpression();
            expr.setRemoveEmpty(true);
            int[] pins = WebObjectSourceImpl.collectPins(this.baseFilter);
            WebObjectSourceImpl.setPins(this.baseFilter);
            builder.addChild("f");
            this.baseFilter.buildXML(builder, false);
            WebObjectSourceImpl.restorePins(this.baseFilter, pins);
            builder.closeElement();
            builder.closeElement();
        }
        if (isViewFilterModified()) {
            result = true;
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(getFilterManipulationMethod(false)));
            builder.closeElement();
            WebExpressionImpl expr = (WebExpressionImpl) this.viewFilter.getExpression();
            expr.setRemoveEmpty(true);
            int[] pins = WebObjectSourceImpl.collectPins(this.viewFilter);
            WebObjectSourceImpl.setPins(this.viewFilter);
            builder.addChild("f");
            this.viewFilter.buildXML(builder, false);
            WebObjectSourceImpl.restorePins(this.viewFilter, pins);
            builder.closeElement();
            builder.closeElement();
        }
        if (isDatamartModified()) {
            result = true;
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(55));
            builder.closeElement();
            this.datamart.updateDelta(builder);
            builder.closeElement();
        }
        result |= this.delta.buildDelta(builder);
        if (this.template != null) {
            result |= this.template.appendDeltas(builder, false);
        }
        result |= this.propertyGroupList.generateDelta(builder, getNewPropertyGroupBuilder(), false);
        if ((this.viewMediaSettings != null) && (this.viewMediaSettings.isModified())) {
            addReportObjectManipulation(builder, "vwm", String.valueOf(this.viewMediaSettings.getViewMedia()));
            result = true;
        }
        if (this.isIconPathModified) {
            addReportObjectManipulation(builder, "icp", this.iconPath);
            result = true;
        }
        return result;
    }

    /**
     * Writes manipulation method 86 on report object 1 with flags 2, carrying one attribute on an
     * oi element with id 1 and tp 3. The four final closeElement calls close oi, in, mi and
     * report_manipulation, in that order.
     */
    private static void addReportObjectManipulation(WebXMLBuilder builder, String attName, String attValue) {
        builder.addChild("report_manipulation");
        builder.addChild("report_manipulation_method").addText(String.valueOf(86)).closeElement();
        builder.addChild("report_object").addText(String.valueOf(1)).closeElement();
        builder.addChild("flags").addText(String.valueOf(2)).closeElement();
        builder.addChild("mi").addAttribute("rfd", "1");
        builder.addChild("in");
        builder.addChild("oi");
        builder.addAttribute(attName, attValue);
        builder.addAttribute("id", "1");
        builder.addAttribute("tp", 3);
        builder.closeElement();
        builder.closeElement();
        builder.closeElement();
        builder.closeElement();
    }

    /**
     * Hands the raw delta XML to the generic delta with its second argument set to true.
     */
    protected void appendDelta(String delta) {
        getDelta().appendGenericDeltaXML(delta, true);
    }

    protected void appendDEDelta(StringBuffer deDelta) {
        appendDelta(deDelta.toString());
    }

    /**
     * Returns the cached XML when present. Otherwise, after a recorded populate, it repeats that
     * request: a direct call when the status is already a result or the recorded flags lack
     * 0x2000000, and a poll otherwise. With no recorded request it polls fresh, adding 0x2000000
     * for synchronous use; if that ends on a prompt status, it asks again with 134217760
     * (0x8000020) and the default extended parameters to get the prompt XML. Whatever XML comes
     * back, result or prompt, is cached.
     */
    private String getResultsXML()
            throws WebObjectsException {
        if (this.resultCache != null) {
            return this.resultCache;
        }
        String resultsXML = null;
        IntWrapper status = new IntWrapper();
        IDSSXMLReportServer rptServer = WebUtils.getReportServer();
        if (this.populateExtParams != null) {
            if ((isResultStatus()) || ((this.populateResultFlags & 0x2000000) == 0)) {
                try {
                    resultsXML = getExecutionResults(this.factory.getIServerSession().getSessionID(), rptServer, this.inboxMessage.getID(), this.populateResultFlags, this.populateWindoSettings, this.styleXSL, this.populateExtParams, this.inboxMessage.getStateID(), status);
                } catch (MSTRWebAPIException e) {
                    throw new WebObjectsException(e);
                }
            } else {
                resultsXML = pollForResults(rptServer, this.populateWindoSettings, this.populateResultFlags, this.populateExtParams, status);
            }
        } else {
            String extParam = getExtParams(-1, true, false);
            int flags = this.resultFlags;
            if (!this.async) {
                flags |= 0x2000000;
            }
            String windowSettings;
            if (this.resultWindow == null) {
                windowSettings = "";
            } else {
                windowSettings = this.resultWindow.getXML();
            }
            resultsXML = pollForResults(rptServer, windowSettings, flags, extParam, status);
            this.status = status.getInt();
            if ((isPromptStatus()) &&
                    ((flags & 0x2000000) != 0)) {
                try {
                    resultsXML = getExecutionResults(this.factory.getIServerSession().getSessionID(), rptServer, this.inboxMessage.getID(), 134217760, windowSettings, this.styleXSL, getExtParams(), this.inboxMessage.getStateID(), status);
                } catch (MSTRWebAPIException e) {
                    throw new WebObjectsException(e);
                }
            }
        }
        this.resultCache = resultsXML;

        return this.resultCache;
    }

    /**
     * Parses the cached XML when there is one, so a cache filled by getResultsXML saves a second
     * round-trip.
     */
    private void populate()
            throws WebObjectsException {
        if (this.resultCache != null) {
            populateFromCache();
        } else {
            populateFromServer();
        }
    }

    /**
     * Polls through a string or stream wrapper and branches on status. On a prompt status,
     * isPrompted becomes YES and, when the poll carried bit 0x2000000, the prompt XML is fetched
     * again with 134217760. On a result status the data is parsed. Either way the request that
     * succeeded is recorded for getResultsXML. Other statuses, except 3, are parsed only when
     * result flags 2 contain 0x20000000. The wrapper is closed in finally, which releases a
     * stream's connection.
     */
    private void populateFromServer()
            throws WebObjectsException {
        ResultWrapper wrapper = getResultWrapper();

        try {
            int resultFlags2 = this.resultFlags;
            if (!this.async) {
                resultFlags2 |= 0x2000000;
            }
            String extParam = getExtParams(-1, true, false);
            String msgXML = getWindowSettingsXML();
            this.status = wrapper.pollForResults(msgXML, resultFlags2, extParam);
            if (isPromptStatus()) {
                this.isPrompted = EnumTriStateIndicator.YES;
                int requestedFlags = resultFlags2;
                if ((resultFlags2 & 0x2000000) != 0) {
                    requestedFlags = 134217760;
                    String promptExtParam = getExtParams();
                    try {
                        wrapper.getExecutionResults(requestedFlags, msgXML, this.styleXSL, promptExtParam, this.inboxMessage.getStateID());
                    } catch (MSTRWebAPIException e) {
                        throw new WebObjectsException(e);
                    }
                    // Recording the prompt request lets getResultsXML repeat it instead of the
                    // polling request.
                    this.populateResultFlags = requestedFlags;
                    this.populateExtParams = promptExtParam;
                    this.populateWindoSettings = msgXML;
                }
                if (wrapper.hasResults()) {
                    try (Reader reader = wrapper.getReader()) {
                        handlePrompts(reader);
                    } catch (IOException e) {
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "populateFromServer", e.getMessage(), e);
                        throw new WebObjectsException(e);
                    }
                }
            } else if (isResultStatus()) {
                if (wrapper.hasResults()) {
                    try (Reader reader = wrapper.getReader()) {
                        populateReportData(reader, false);
                    } catch (IOException e) {
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "populateFromServer", e.getMessage(), e);
                        throw new WebObjectsException(e);
                    }
                    this.populateResultFlags = resultFlags2;
                    this.populateExtParams = extParam;
                    this.populateWindoSettings = msgXML;
                }
            } else if ((this.status != 3) &&
                    ((getResultSettingsImpl().getResultFlags2() & 0x20000000) != 0) &&
                    (wrapper.hasResults())) {
                try (Reader reader = wrapper.getReader()) {
                    populateReportData(reader, false);
                } catch (IOException e) {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "populateFromServer", e.getMessage(), e);
                    throw new WebObjectsException(e);
                }
            }
        } finally {
            wrapper.close();
        }
    }

    /**
     * Chooses the parser from the current status, so the status must match the cached XML. Any
     * status other than result or prompt leaves everything untouched.
     */
    private void populateFromCache()
            throws WebObjectsException {
        if (isResultStatus()) {
            populateReportData(this.resultCache, false);
        } else if (isPromptStatus()) {
            try (StringReader stringReader = new StringReader(this.resultCache == null ? "" : this.resultCache); Reader bufferedReader = new BufferedReader(stringReader)) {
                handlePrompts(bufferedReader);
            } catch (IOException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "populateFromCache", e.getMessage(), e);
                throw new WebObjectsException(e);
            }
        }
    }

    /**
     * When prompts already exist and the new set has the same size, the existing prompts and their
     * answers are kept and the new ones are discarded; differing sizes merge the new prompts in.
     */
    private void handlePrompts(Reader reader)
            throws WebObjectsException {
        WebPromptsImpl newPrompts = new WebPromptsImpl(this.factory, this.inboxMessage, this);

        populatePrompts(newPrompts, reader);

        if (this.prompts != null) {
            if (newPrompts.size() != this.prompts.size()) {
                this.prompts.mergeNewPrompts(newPrompts);
            }
        } else {
            this.prompts = newPrompts;
        }
        this.populated = true;
    }

    /**
     * Fetches only the given flag bits, with editing parameters, and no window settings or style.
     * On a result status they are parsed into the existing report data in extras-only mode and
     * ORed into resultFlags, so ensureData does not ask again; an empty reply adds no bits. Any
     * other status throws with expected status 1.
     */
    private void populateMissingData(int flags)
            throws WebObjectsException {
        ResultWrapper wrapper = getResultWrapper();

        try {
            String extParam = getExtParams(-1, false, true);
            try {
                this.status = wrapper.getExecutionResults(flags, "", "", extParam, this.inboxMessage.getStateID());
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
            if (isResultStatus()) {
                if (wrapper.hasResults()) {
                    try (Reader reader = wrapper.getReader()) {
                        populateReportData(reader, true);
                    } catch (IOException e) {
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "populateMissingData", e.getMessage(), e);
                        throw new WebObjectsException(e);
                    }
                    this.resultFlags |= flags;
                }
            } else {
                String[] args = {String.valueOf(1), String.valueOf(this.status)};
                throwUnexpectedStatusException(args, "populateExtras");
            }
        } finally {
            wrapper.close();
        }
    }

    void populateReportData(String xml)
            throws WebObjectsException {
        populateReportData(xml, false);
    }

    /**
     * Null or empty XML does nothing and leaves the current report data in place.
     */
    private void populateReportData(String xml, boolean extrasOnly)
            throws WebObjectsException {
        if ((xml != null) && (xml.length() > 0)) {
            try (StringReader stringReader = new StringReader(xml); Reader bufferedReader = new BufferedReader(stringReader)) {
                populateReportData(bufferedReader, extrasOnly);
            } catch (IOException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "populateReportData", e.getMessage(), e);
                throw new WebObjectsException(e);
            }
        }
    }

    /**
     * With extrasOnly the existing reportData is reused, so it must already be non-null. A SAX
     * error clears the data and the populated flag before rethrowing. After a full parse, previous
     * defaults are preset as prompt answers and the prompted state is adjusted.
     */
    private void populateReportData(Reader reader, boolean extrasOnly)
            throws WebObjectsException {
        if (!extrasOnly) {
            this.reportData = new WebReportDataImpl(this.factory, this);
        }
        // Replaces parsingContext before parsing so the handlers write into this instance.
        createObjectInfo(this.factory, extrasOnly, this);
        this.reportData.setDependentObject(this.parsingContext);
        try {
            this.parsingContext.getSAXParser().handleStandalone(reader);
            this.populated = true;
            if (!extrasOnly) {
                if (this.prompts != null) {
                    this.prompts.preSetPrevDefAsAnswer();

                    adjustIsPrompted();
                }
            }
        } catch (SAXException e) {
            this.reportData = null;
            this.populated = false;
            WebObjectsException wex = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populateReportData", "EXCEPTION", wex);
            throw wex;
        }
    }

    /**
     * When not yet populated, it runs a full populate with bit 0x200 cleared (mask 0xFFFFFDFF) and
     * restores the flags afterwards. When already populated with 0x200 set, it re-polls for
     * prompts only. In every path the final status must be a result or a prompt, or an exception
     * follows.
     */
    void populatePrompts()
            throws WebObjectsException {
        if (!this.populated) {
            int flags = this.resultFlags;
            this.resultFlags &= 0xFFFFFDFF;
            populate();
            this.resultFlags = flags;
        } else if ((this.resultFlags & 0x200) != 0) {
            ResultWrapper wrapper = getResultWrapper();
            try {
                // 167772192 equals 0x8000000 | 0x2000000 | 0x20. Clearing 0x2000000 below gives
                // 134217760, the same flags the other prompt fetches use.
                int flags = 167772192;
                String extParam = getExtParams();
                String windowSettings = getWindowSettingsXML();
                int currentStatus = wrapper.pollForResults(windowSettings, flags, extParam);

                this.status = currentStatus;
                if (isResultOrPromptStatus(currentStatus)) {
                    if (currentStatus == 2) {
                        try {
                            // same request without the poll-only flag
                            wrapper.getExecutionResults(flags & 0xFDFFFFFF, windowSettings, this.styleXSL, extParam, this.inboxMessage.getStateID());
                        } catch (MSTRWebAPIException e) {
                            throw new WebObjectsException(e);
                        }
                    }
                    if (wrapper.hasResults()) {
                        try (Reader reader = wrapper.getReader()) {
                            populatePrompts(this.prompts, reader);
                        } catch (IOException e) {
                            Log.logger.logp(Level.SEVERE, CLASSNAME, "populatePrompts", e.getMessage(), e);
                            throw new WebObjectsException(e);
                        }
                    }
                    adjustIsPrompted();
                }
            } finally {
                wrapper.close();
            }
        }
        if (!isResultOrPromptStatus(this.status)) {
            String[] args = {String.valueOf(1) + ", " + String.valueOf(2), String.valueOf(this.status)};

            throwUnexpectedStatusException(args, "populatePrompts");
        }
    }

    void populatePrompts(WebPromptsImpl prompts, String xml)
            throws WebObjectsException {
        // Null XML is treated as an empty document.
        try (StringReader stringReader = new StringReader(xml == null ? "" : xml); Reader bufferedReader = new BufferedReader(stringReader)) {
            populatePrompts(prompts, bufferedReader);
        } catch (IOException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populatePrompts", e.getMessage(), e);
            throw new WebObjectsException(e);
        }
    }

    /**
     * Chooses the report-style parser unless isPrompted has switched it off to read prompt
     * answers. Previous defaults become answers in both cases.
     */
    void populatePrompts(WebPromptsImpl prompts, Reader reader)
            throws WebObjectsException {
        if (this.useReportPromptHandler) {
            prompts.populateFromReport(reader);
        } else {
            prompts.populate(reader);
        }
        prompts.preSetPrevDefAsAnswer();
    }

    void populate(String xml)
            throws WebObjectsException {
        populateReportData(xml);
    }

    private String populateMergedXML()
            throws WebObjectsException {
        if (this.mergedReportXMLCache == null) {
            this.mergedReportXMLCache = new WebReportResultXMLAccumulatorImpl(this, this.factory).getReportXML();
        }
        return this.mergedReportXMLCache;
    }

    /**
     * Same as the five-argument form, but it also stores the resulting status on this instance.
     */
    private String pollForResults(String settingsXML, int flags, String extParam)
            throws WebObjectsException {
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        IntWrapper irText = new IntWrapper();
        String resultsXML = pollForResults(rs, settingsXML, flags, extParam, irText);
        this.status = irText.getInt();
        return resultsXML;
    }

    /**
     * Uses JSON mode 0, so the reply must be XML text, or WebObjectsException is thrown.
     */
    private String pollForResults(IDSSXMLReportServer rs, String settingsXML, int flags, String extParam, IntWrapper irText)
            throws WebObjectsException {
        Object resultsObject = pollForResults(rs, settingsXML, flags, extParam, 0, irText);
        if ((resultsObject instanceof String)) {
            return (String) resultsObject;
        }
        throw new WebObjectsException("getResultsAsJSON() returned non-String");
    }

    /**
     * Makes one request, then, only when synchronous, repeats it after sleeping pollingFrequency
     * milliseconds while keepPolling accepts the status and elapsed time. The elapsed time counts
     * each sleep plus request: with a 500 ms frequency and 100 ms requests it grows by about 600
     * per round. Each repeat overwrites both the result and this.status.
     */
    private Object pollForResults(IDSSXMLReportServer rs, String settingsXML, int flags, String extParam, int jsonMode, IntWrapper irText)
            throws WebObjectsException {
        Object resultsObject = getExecutionResultsByMode(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), flags, settingsXML, this.styleXSL, extParam, this.inboxMessage.getStateID(), jsonMode, irText);

        this.status = irText.getInt();
        if (!this.async) {
            long totalTime = 0L;
            while (keepPolling(this.status, totalTime)) {
                long start = System.currentTimeMillis();
                WebStatsHelper.sleep(this.pollingFrequency, CLASSNAME, "pollForResults");
                resultsObject = getExecutionResultsByMode(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), flags, settingsXML, this.styleXSL, extParam, this.inboxMessage.getStateID(), jsonMode, irText);

                this.status = irText.getInt();
                totalTime += System.currentTimeMillis() - start;
            }
        }
        return resultsObject;
    }

    /**
     * Populates when no data is held. A synchronous instance must then be at a result status. An
     * asynchronous one throws only on status 2 or 3 and otherwise gets empty data while execution
     * continues. If the failure message is valid XML, it is parsed as report data before the
     * exception is rethrown.
     */
    public WebReportData getResults()
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResults", "ENTRY");
        }
        try {
            if (this.reportData == null) {
                try {
                    populate();
                    if (!this.async) {
                        if (!isResultStatus()) {
                            String[] args = {String.valueOf(1), String.valueOf(this.status)};

                            throwUnexpectedStatusException(args, "populateUserCacheChecked");
                        }
                    } else if ((this.status == 2) || (this.status == 3)) {
                        String[] args = {String.valueOf(this.status)};
                        throwUnexpectedStatusException(args, "populateUserCacheChecked");
                    }
                } catch (WebObjectsException e) {
                    String msg = e.getMessage(false);
                    if (XMLUtils.isValidXML(msg)) {
                        populateReportData(msg);
                    }
                    throw e;
                }
            }
            // Reached only without an exception, for example for an asynchronous report still
            // running, so callers receive an empty data object instead of null.
            if (this.reportData == null) {
                this.reportData = new WebReportDataImpl(this.factory, this);
            }
            return this.reportData;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getResults", "RETURN", this.reportData);
            }
        }
    }

    /**
     * Requests with flags 0 and only result_flags_3 extended by 0x1000, and returns the raw XML
     * without caching or parsing it.
     */
    public String getLogMessageAsXML()
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLogMessage", "ENTRY");
        }
        try {
            return pollForResults(getWindowSettingsXML(), 0, getLogMessageExtParams());
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getLogMessage", "RETURN", this.reportData);
            }
        }
    }

    void clearPropertiesCache(int preferredType) {
        this.propertyGroupList.clearProperySets(preferredType);
    }

    /**
     * Export mode 2 returns the merged XML; every other mode returns the cached or freshly fetched
     * results XML.
     */
    public String getResultsAsXML()
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResultsAsXML", "ENTRY");
        }
        String resultsAsXML = null;
        try {
            if (isHTMLExportMode()) {
                resultsAsXML = populateMergedXML();
            } else {
                resultsAsXML =  getResultsXML();
            }
            return resultsAsXML;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getResultsAsXML", "RETURN", resultsAsXML);
            }
        }
    }

    /**
     * Uses JSON mode 2 and rejects any non-string reply.
     */
    public String getResultsAsJSON()
            throws WebObjectsException {
        Object resultObject = getResultsAsJSON(2);

        if ((resultObject instanceof String)) {
            return (String) resultObject;
        }
        throw new WebObjectsException("getResultsAsJSON() returned non-String");
    }

    /**
     * Same request shape as the fresh path of getResultsXML, with the JSON mode added to the
     * extended parameters and the server call, and nothing cached. When a synchronous poll ends on
     * a prompt status, the prompt XML is fetched as a plain XML string.
     */
    public Object getResultsAsJSON(int jsonMode)
            throws WebObjectsException {
        IntWrapper irText = new IntWrapper();
        IDSSXMLReportServer rs = WebUtils.getReportServer();

        String extParam = getExtParams(-1, true, false, jsonMode);
        int flags = this.resultFlags;
        if (!this.async) {
            flags |= 0x2000000;
        }
        String windowSettings;
        if (this.resultWindow == null) {
            windowSettings = "";
        } else {
            windowSettings = this.resultWindow.getXML();
        }
        Object resultsObject = pollForResults(rs, windowSettings, flags, extParam, jsonMode, irText);

        this.status = irText.getInt();
        if ((isPromptStatus()) &&
                ((flags & 0x2000000) != 0)) {
            try {
                resultsObject = getExecutionResults(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), 134217760, windowSettings, this.styleXSL, getExtParams(), this.inboxMessage.getStateID(), irText);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        }
        return resultsObject;
    }

    String getResultsAsXMLForExporting()
            throws WebObjectsException {
        return getResultsXML();
    }

    public int getResultFlags() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getResultFlags", "Property value", String.valueOf(this.resultFlags));
        return this.resultFlags;
    }

    /**
     * Bit 0x20 is always added: for example, setResultFlags(8388608) stores 8388640.
     */
    public void setResultFlags(int resultFlags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setResultFlags", "Property value", String.valueOf(resultFlags));
        }
        super.setResultFlags(resultFlags | 0x20);
    }

    /**
     * Created once and owned by this instance, so changes to it can notify this instance.
     */
    public WebResultWindow getResultWindow() {
        if (this.resultWindow == null) {
            this.resultWindow = new WebResultWindowImpl(this.factory);
            this.resultWindow.setOwnerInstance(this);
        }
        Log.logger.logp(Level.FINE, CLASSNAME, "getResultWindow", "Property value", this.resultWindow);
        return this.resultWindow;
    }

    public WebReportManipulation getReportManipulator()
            throws WebObjectsException {
        return getReportManipulator(true);
    }

    /**
     * With checkPopulated true, a report that is neither at a result status nor in error throws
     * before the manipulator is handed out.
     */
    public WebReportManipulation getReportManipulator(boolean checkPopulated)
            throws WebObjectsException {
        if (checkPopulated) {
            validateResultOrErrorStatus("getReportManipulator");
        }
        Log.logger.logp(Level.FINE, CLASSNAME, "getReportManipulator", "Property value", this.reportManipulator);
        return getReportManipulationImpl();
    }

    WebReportManipulationImpl getReportManipulationImpl() {
        return getReportManipulationImpl(true);
    }

    /**
     * A new manipulator starts with the current result flags and with only those window settings
     * the user changed on this instance's window.
     */
    WebReportManipulationImpl getReportManipulationImpl(boolean tryCreate) {
        if (this.reportManipulator == null) {
            this.reportManipulator = new WebReportManipulationImpl(this.factory, this);
            this.reportManipulator.setResultFlags(this.resultFlags);

            WebResultWindow resultWindowNew = this.reportManipulator.getResultWindow();
            WebResultWindowImpl resultWindowOld = this.resultWindow;

            copyResultWindowIfChanged(resultWindowOld, resultWindowNew);

        }
        return this.reportManipulator;
    }

    /**
     * Copies only settings whose changed flag is set, so the new window keeps its own defaults for
     * the rest. If either window is null, nothing is copied.
     */
    private void copyResultWindowIfChanged(WebResultWindowImpl resultWindowOld, WebResultWindow resultWindowNew) {
        if ((resultWindowOld != null) && (resultWindowNew != null)) {
            if (resultWindowOld.checkGraphMaxColsChanged()) {
                resultWindowNew.setGraphMaxCols(resultWindowOld.getGraphMaxCols());
            }
            if (resultWindowOld.checkGraphMaxRowsChanged()) {
                resultWindowNew.setGraphMaxRows(resultWindowOld.getGraphMaxRows());
            }
            if (resultWindowOld.checkGraphStartColChanged()) {
                resultWindowNew.setGraphStartCol(resultWindowOld.getGraphStartCol());
            }
            if (resultWindowOld.checkGraphStartRowChanged()) {
                resultWindowNew.setGraphStartRow(resultWindowOld.getGraphStartRow());
            }
            if (resultWindowOld.checkGridMaxColsChanged()) {
                resultWindowNew.setGridMaxCols(resultWindowOld.getGridMaxCols());
            }
            if (resultWindowOld.checkGridMaxRowsChanged()) {
                resultWindowNew.setGridMaxRows(resultWindowOld.getGridMaxRows());
            }
            if (resultWindowOld.checkGridStartColChanged()) {
                resultWindowNew.setGridStartCol(resultWindowOld.getGridStartCol());
            }
            if (resultWindowOld.checkGridStartRowChanged()) {
                resultWindowNew.setGridStartRow(resultWindowOld.getGridStartRow());
            }
            if (resultWindowOld.checkGridRowModeChanged()) {
                resultWindowNew.setGridRowMode(resultWindowOld.getGridRowMode());
            }
            if (resultWindowOld.checkGridColModeChanged()) {
                resultWindowNew.setGridColMode(resultWindowOld.getGridColMode());
            }
        }
    }

    public WebWorkingSet getWorkingSet()
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getWorkingSet", "ENTRY");
        }
        try {
            // Fetches with flag 128 first, since parsing may create the working set; it is created
            // empty only if still missing.
            if (this.workingSet == null) {
                ensureData(128);
                if (this.workingSet == null) {
                    this.workingSet = new WebWorkingSetImpl(this.factory, this);
                }
            }
            return this.workingSet;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getWorkingSet", "RETURN", this.workingSet);
            }
        }
    }

    /**
     * When populated, it fetches missing data only if none of the requested bits is present;
     * callers pass single bits, for example 128 against 0x80000020 triggers
     * populateMissingData(128). When not populated, it adds the bits before the full populate, so
     * the first fetch already includes them.
     */
    private void ensureData(int flags)
            throws WebObjectsException {
        if (this.populated) {
            if ((this.resultFlags & flags) == 0) {
                populateMissingData(flags);
            }
        } else {
            this.resultFlags |= flags;
            populate();

        }
    }

    void setStatus(int statusFromServer) {
        this.status = statusFromServer;
    }

    public WebGraph getGraphObject()
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphObject", "ENTRY");
        }
        try {
            // Stores the graph so getGraphObjectAsIs returns the same object afterwards.
            this.webGraph = getGraphObjectImpl();
            return this.webGraph;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getGraphObject", "RETURN", this.webGraph);
            }
        }
    }

    WebGraph getGraphObjectAsIs() {
        return this.webGraph;
    }

    WebGraphImpl getGraphObjectImpl() {
        if (this.webGraph == null) {
            this.webGraph = WebGraphImpl.getInstanceForReport(this.factory, this);
        }
        return this.webGraph;
    }

    /**
     * Chooses its action in order: HTML export rebuilds the merged XML, a switched mode may
     * rebuild, other export modes only poll, and plain execution populates once. The status
     * returned is whatever the chosen step left.
     */
    public int pollStatus()
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "pollStatus", "ENTRY");
        }
        try {
            if (isHTMLExportMode()) {
                populateMergedXML();
            } else if (isModeSwitched()) {
                rebuildIfRequired();
            } else if (isExportMode()) {
                pollForStatus();
            } else {
                if (!this.populated) {
                    populate();
                }
            }
            return this.status;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "pollStatus", "RETURN", String.valueOf(this.status));
            }
        }
    }

    /**
     * Like pollStatus but never parses results; only a mode switch can cause a rebuild.
     */
    public int pollStatusOnly()
            throws WebObjectsException {
        if (isModeSwitched()) {
            rebuildIfRequired();
        } else {
            pollForStatus();
        }
        return this.status;
    }

    /**
     * Passes its argument in the extended-parameter position with empty window settings and flag
     * 33554432. It returns the raw reply, or an empty string when a mode switch triggered a
     * rebuild instead.
     */
    public String pollStatusOnly(String windowSettings)
            throws WebObjectsException {
        String resultsAsXML = "";
        if (isModeSwitched()) {
            rebuildIfRequired();
        } else {
            resultsAsXML = pollForResults("", 33554432, windowSettings);
        }
        return resultsAsXML;
    }

    /**
     * Flag 33554432 is 0x2000000, sent with empty settings and parameters; the result text is
     * discarded and only this.status changes.
     */
    private void pollForStatus()
            throws WebObjectsException {
        pollForResults("", 33554432, "");
    }

    /**
     * Returns the polled status. The polling path also stores it in this.status.
     */
    int checkStatus()
            throws WebObjectsException {
        IntWrapper irText = new IntWrapper();
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        pollForResults(rs, "", 33554432, "", irText);
        return irText.getInt();
    }

    /**
     * Export mode 2 is the only one that makes pollStatus and getResultsAsXML use the merged XML.
     */
    private boolean isHTMLExportMode() {
        return this.resultSettings.getExportMode() == 2;
    }

    private boolean isModeSwitched() {
        return this._executionSettings.getExecutionMode() != this._lastExecutionMode;
    }

    /**
     * A missing result status is polled for first. Unless maxWait is -1, the time spent is
     * subtracted from maxWait during the rebuild: 10000 ms with a 3000 ms poll leaves 7000.
     * Without a result status nothing else happens and the last mode stays unchanged, so the next
     * call tries again. maxWait is restored at the end.
     */
    private void rebuildIfRequired()
            throws WebObjectsException {
        int previousMaxWait = this.maxWait;
        long start = System.currentTimeMillis();
        if (!isResultStatus(this.status)) {
            pollForStatus();
            if (this.maxWait != -1) {
                this.maxWait = ((int) (this.maxWait - (System.currentTimeMillis() - start)));
            }
        }
        if (isResultStatus(this.status)) {
            if (needToRebuild()) {
                WebReportInstanceImpl newInstance = null;
                // The manipulator's execution flags are adjusted only for applyChanges and
                // restored in finally, even when validation fails.
                int originalflags = getReportManipulationImpl().getExecutionFlags();
                getReportManipulationImpl().setExecutionFlags(this._executionSettings.getAdjustedExecutionFlags(originalflags));
                try {
                    newInstance = (WebReportInstanceImpl) getReportManipulationImpl().applyChanges();

                    if (newInstance != null) {
                        // Settings go into the new instance first, so copyFromTemp carries them
                        // back into this object along with the rebuilt results.
                        copyUserSettings(newInstance);

                        copyFromTemp(newInstance, this);
                        if (this._exportSettings != null) {
                            this._exportSettings.setModified(false);
                        }
                    }
                } catch (WebReportValidationException e) {
                    throw new WebObjectsException(e);
                } finally {
                    getReportManipulationImpl().setExecutionFlags(originalflags);
                }
                // Recording the new mode stops isModeSwitched from triggering another rebuild; the
                // poll then refreshes the status for the new results.
                this._lastExecutionMode = this._executionSettings.getExecutionMode();
                pollForStatus();
            } else {
                this._lastExecutionMode = this._executionSettings.getExecutionMode();
            }
        }
        this.maxWait = previousMaxWait;
    }

    /**
     * Shares, not copies, the settings objects with the rebuilt instance.
     */
    private void copyUserSettings(WebReportInstanceImpl newInstance) {
        newInstance._executionSettings = this._executionSettings;
        newInstance._exportSettings = this._exportSettings;
        newInstance._lastExecutionMode = this._lastExecutionMode;
        newInstance.resultWindow = this.resultWindow;
        newInstance.resultSettings = this.resultSettings;
        newInstance.propertyGroupList = this.propertyGroupList;
    }

    /**
     * Any pending modification, or a last mode of -1, forces a rebuild; an unmodified report
     * rebuilds only for export reasons.
     */
    private boolean needToRebuild() {
        boolean isUnmodified = (!isModified()) && (this._lastExecutionMode != -1);
        if (isUnmodified) {
            return needToRebuildForExport();
        }
        return true;
    }

    /**
     * In export mode, a switched mode always rebuilds; otherwise existing export settings decide.
     */
    private boolean needToRebuildForExport() {
        boolean rebuildNecessary = false;
        if ((isExportMode()) && (isModeSwitched())) {
            rebuildNecessary = true;
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "needToRebuildForExport", "Rebuilding because mode was switched to export");
            }
        } else if ((isExportMode()) && (this._exportSettings != null)) {
            rebuildNecessary = this._exportSettings.needToRebuild();
            if ((rebuildNecessary) &&
                    (Log.logger.isLoggable(Level.FINE))) {
                Log.logger.logp(Level.FINE, CLASSNAME, "needToRebuildForExport", "Rebuilding because export settings have been modified");
            }
        }
        return rebuildNecessary;
    }

    /**
     * Empty outside export mode; inside it, creates the export settings if they are missing.
     */
    String getExtParamsForRebuild() {
        String extendedParams = "";
        if (isExportMode()) {
            extendedParams = ((WebReportExportSettingsImpl) getExportSettings()).getExtendableParameters();
        }
        return extendedParams;
    }

    private boolean isExportMode() {
        return WebReportSourceImpl.isExportMode(this._executionSettings.getExecutionMode());
    }

    /**
     * A drill map is valid when the drill level the result flags need is no higher than the map's
     * least important flag. For example, flags with 0x8000 need level 2, so a map at 3 qualifies
     * and a map at 1 does not.
     */
    boolean isDrillMapValid(WebDrillMap drillMap) {
        int drillFlagsNeeded = getDrillFlagsFromResultFlag();

        return (drillMap != null) &&
                (drillFlagsNeeded <= ((WebDrillMapImpl) drillMap).getLeastImportantDrillFlagUsed());
    }

    /**
     * 0x10000 gives level 3 and takes precedence over 0x8000, which gives 2; otherwise the level
     * is 1.
     */
    private int getDrillFlagsFromResultFlag() {
        int drillFlagsNeeded = 1;
        if ((this.resultFlags & 0x10000) != 0) {
            drillFlagsNeeded = 3;
        } else if ((this.resultFlags & 0x8000) != 0) {
            drillFlagsNeeded = 2;
        }
        return drillFlagsNeeded;
    }

    protected WebDrillMap getDrillMap(int pageByIndexFlagsSet, int drillFlags)
            throws WebObjectsException {
        return getDrillInstanceInternal().getTemplateDrillMap(pageByIndexFlagsSet, drillFlags);
    }

    protected WebDrillMap getDrillMap()
            throws WebObjectsException {
        return getDrillInstanceInternal().getReportDrillMap();
    }

    /**
     * Reuses the cached data when its flags carry drill information; otherwise it fetches separate
     * data that does not replace reportData.
     */
    WebReportDataImpl ensureDrillMapGeneration(IntWrapper reqType)
            throws WebObjectsException {
        if (cachedDataValidForDrilling(reqType)) {
            return this.reportData;
        }
        return retrieveDataForDrillingInformation(reqType);
    }

    /**
     * On success it also reports the drill level through reqType.
     */
    boolean cachedDataValidForDrilling(IntWrapper reqType)
            throws WebObjectsException {
        if ((resultFlagsValidForDrilling()) &&
                (this.reportData != null)) {
            reqType.setInt(getDrillFlagsFromResultFlag());
            return true;
        }
        return false;
    }

    public WebReportMessage getMessage()
            throws WebObjectsException {
        return getMessage(false);
    }

    public WebReportMessage getMessage(boolean ensured)
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMessage", "ENTRY", String.valueOf(ensured));
        }
        try {
            return (WebReportMessage) getMessageObject(ensured);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getMessage", "RETURN", this.inboxMessage);
            }
        }
    }

    /**
     * Without ensured, returns the message as it is. With ensured and an unpopulated message, it
     * fetches with flag 134217728 and fills the message from the reply when the status is a result
     * or a prompt. If that fails, the inbox copy, when found, replaces the message; the original
     * exception is rethrown only when the inbox has none.
     */
    WebMessageImpl getMessageObject(boolean ensured)
            throws WebObjectsException {
        WebMessageImpl obj = null;
        this.messageAccessed = true;
        if (!ensured) {
            obj = (WebReportMessageImpl) this.inboxMessage;
        } else {
            if (!this.inboxMessage.isPopulated()) {
                int flags = 134217728;
                try {
                    String extParam = getExtParams(-1, false, false);
                    String xml = getResultXMLForFlags(flags, "", extParam, false);
                    if (isResultOrPromptStatus(this.status)) {
                        ((WebReportMessageImpl) this.inboxMessage).populateUsingReportXML(xml);
                    }
                    if (!this.inboxMessage.isPopulated()) {
                        WebMessageImpl msgFromInbox = readMessageFromInbox();
                        if (msgFromInbox != null) {
                            this.inboxMessage = msgFromInbox;
                        }
                    }
                } catch (WebObjectsException woe) {
                    WebMessageImpl msgFromInbox = readMessageFromInbox();
                    if (msgFromInbox != null) {
                        this.inboxMessage = msgFromInbox;
                    } else {
                        throw woe;
                    }
                }
            }
            obj = this.inboxMessage;
        }
        return obj;
    }

    private WebMessageImpl readMessageFromInbox()
            throws WebObjectsException {
        return ((WebMessagesImpl) this.factory.getInboxSource().getInboxMessages()).getMessageUsingID(this.inboxMessage.getID());
    }

    @Deprecated
    public boolean isSerializeReportData() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public void setSerializeReportData(boolean flag) {
        throw new UnsupportedOperationException();
    }

    /**
     * Read and write run through the same sequence: message ID, state ID, save state ID, execution
     * mode, last mode, graph flag with image type, repromptable flag, superclass state, result
     * window, export settings, terse IDs. Any change must keep both directions in the same order,
     * or restored values shift into the wrong fields.
     */
    protected void doFlatState(FlatStateSerializer p, int flags, FlatStateTokenizer t) {
        boolean read = t != null;
        if (read) {
            ((WebReportMessageImpl) this.inboxMessage).setID(t.nextStr());
        } else {
            p.addStr(this.inboxMessage.getID());
        }
        if (read) {
            ((WebReportMessageImpl) this.inboxMessage).setStateID(t.nextInt());
        } else {
            p.addInt(this.inboxMessage.getStateID());
        }
        if (read) {
            ((WebReportMessageImpl) this.inboxMessage).setSaveStateID(t.nextInt());
        } else {
            p.addInt(this.inboxMessage.getSaveStateID());
        }

        if (read) {
            // Reading replaces the execution settings, which leaves earlier export settings
            // detached; they are rebuilt from the stream further down.
            this._executionSettings = new WebReportExecutionSettingsImpl(t.nextInt());
        } else {
            p.addInt(this._executionSettings.getExecutionMode());
        }

        if (read) {
            this._lastExecutionMode = t.nextInt();
        } else {
            p.addInt(this._lastExecutionMode);
        }

        if (read) {
            boolean hasWebGraph = t.nextBoolean();
            if (hasWebGraph) {
                getGraphObjectImpl().setImageType(t.nextInt());
            }
        } else {
            p.addBoolean(this.webGraph != null);
            if (this.webGraph != null) {
                p.addInt(this.webGraph.getImageType());
            }
        }

        if (read) {
            this.isRepromptable = t.nextBoolean();
        } else {
            p.addBoolean(this.isRepromptable);
        }

        super.doFlatState(p, flags, t);
        ((WebResultWindowImpl) getResultWindow()).doMinState(p, t);

        // The export mode is written as an int and read back as a string. A null token means no
        // export settings, and a non-numeric token is logged and skipped.
        if (read) {
            String strMode = t.nextStr();
            if (strMode != null) {
                try {
                    setExecutionMode(Integer.parseInt(strMode));
                    // Passes true so newly created settings count as belonging to a modified
                    // report before the saved values are loaded.
                    getExportSettings(true);
                    this._exportSettings.restoreFlatState(t);
                } catch (NumberFormatException e) {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "doFlatState", "EXCEPTION", e);
                }
            }
        } else if (this._exportSettings == null) {
            p.addObject(null);
        } else {
            p.addInt(this._exportSettings.getExecutionMode());
            this._exportSettings.saveFlatState(p);
        }
        if (read) {
            getResultSettingsImpl().setTerseElementIDs(t.nextBoolean());
        } else {
            p.addBoolean(getResultSettingsImpl().useTerseElementIDs());
        }
    }

    String getStateXmlRootTag() {
        return "report_instance";
    }

    /**
     * Always writes the window, settings, execution modes, drill XML, datamart and properties.
     * Stage 1 adds only modified or dirty objects; stage 2 also adds objects a caller accessed,
     * and the source table. Prompts are written when accessed or stale. Drill XML errors are
     * ignored, and the message state always comes last.
     */
    void doXMLState(WebXMLBuilder builder, int stage) {
        if (this.resultWindow != null) {
            builder.addRawXML(this.resultWindow.getXML(true));
        }
        if (this.resultSettings != null) {
            builder.addRawXML(this.resultSettings.getXML());
        }
        if (this.resultSettings != null) {
            builder.addRawXML(this.resultSettings.getXML());
        }
        builder.addChild("executionSettings");
        builder.addAttribute("lastMode", this._lastExecutionMode);
        builder.addAttribute("curMode", this._executionSettings.getExecutionMode());
        builder.closeElement();
        if (this.drillInstance != null) {
            try {
                builder.addRawXML(this.drillInstance.getDrillXML());
            } catch (WebObjectsException e) {
            }
        }
        builder.addChild("datamartInfo");
        builder.addAttribute("isDatamart", this.isDatamart.mapToInt());
        if ((this.datamart != null) && (this.datamart.isModified())) {
            builder.addBoolAttribute("isModified", true);
            this.datamart.doXMLState(builder);
        } else {
            builder.addBoolAttribute("isModified", false);
        }
        builder.closeElements("datamartInfo", true);
        builder.addChild("properties");
        this.propertyGroupList.saveXMLState(builder);
        builder.closeElements("properties", true);
        if (stage == 1) {
            if ((this.template != null) && (this.template.isTemplateModified())) {
                buildTemplateState(builder);
            }
            if ((this.viewFilter != null) && (this.viewFilter.isWebStateDirty())) {
                builder.addChild("view_filter");
                builder.addChildStage(this.viewFilter, stage);
                builder.closeElement();
            }
            if ((this.baseFilter != null) && (this.baseFilter.isWebStateDirty())) {
                builder.addChild("base_filter");
                builder.addChildStage(this.baseFilter, stage);
                builder.closeElement();
            }
            if (this.workingSet != null) {
                this.workingSet.saveXMLState(builder, stage);
            }
            if ((this.wsUnitsToAdd != null) && (this.wsUnitsToAdd.size() > 0)) {
                builder.addChild("workingset_to_be_added");
                for (int i = 0; i < this.wsUnitsToAdd.size(); i++) {
                    ((WebObjectInfoImpl) this.wsUnitsToAdd.item(i)).addOi(builder, false);
                }
                builder.closeElement();
            }
            if (!this.delta.isDeltaEmpty()) {
                builder.addChild("report_delta");
                this.delta.buildDelta(builder);
                builder.closeElement();
            }
            // Status 2 also saves prompts that were only read, so answers in progress survive the
            // round trip.
            if (this.status == 2) {
                if ((this.prompts != null) && ((this.promptsAccessed) || (this.prompts.isStale()))) {
                    buildPromptsState(builder, 1);
                }
            } else if ((this.prompts != null) && (this.prompts.isStale())) {
                buildPromptsState(builder, 1);
            }
        } else if (stage == 2) {
            if ((this.template != null) && ((this.templateAccessed) || (this.template.isTemplateModified()))) {
                buildTemplateState(builder);
            }
            if ((this.viewFilter != null) && ((this.viewFilterAccessed) || (this.viewFilter.isWebStateDirty()))) {
                builder.addChild("view_filter");
                builder.addChildStage(this.viewFilter, stage);
                builder.closeElement();
            }
            if ((this.baseFilter != null) && ((this.baseFilterAccessed) || (this.baseFilter.isWebStateDirty()))) {
                builder.addChild("base_filter");
                builder.addChildStage(this.baseFilter, stage);
                builder.closeElement();
            }
            if (this.workingSet != null) {
                this.workingSet.saveXMLState(builder, stage);
            }
            if ((this.wsUnitsToAdd != null) && (this.wsUnitsToAdd.size() > 0)) {
                builder.addChild("workingset_to_be_added");
                for (int i = 0; i < this.wsUnitsToAdd.size(); i++) {
                    ((WebObjectInfoImpl) this.wsUnitsToAdd.item(i)).addOi(builder, false);
                }
                builder.closeElement();
            }
            if (!this.delta.isDeltaEmpty()) {
                builder.addChild("report_delta");
                this.delta.buildDelta(builder);
                builder.closeElement();
            }
            if (this.status == 2) {
                if ((this.prompts != null) && ((this.promptsAccessed) || (this.prompts.isStale()))) {
                    buildPromptsState(builder, 2);
                }
            } else if ((this.prompts != null) && ((this.promptsAccessed) || (this.prompts.isStale()))) {
                buildPromptsState(builder, 2);
            } else if ((this.prompts != null) && (this.prompts.isStale())) {
                buildPromptsState(builder, 1);
            }
            if (this.sourceTable != null) {
                builder.addChild("stb");
                ((WebObjectInfoImpl) this.sourceTable).buildXML(builder);
                builder.closeElement();
            }
        }
        doMessageState(builder, stage);
    }

    private void buildTemplateState(WebXMLBuilder builder) throws XMLBuilderException {
        builder.addChild("template");
        builder.addRawXML(this.template.getXML());
        builder.closeElement();
    }

    /**
     * Moves the listed fields and re-points each moved object's owner to `to`, so drill, message,
     * parsing, data, manipulator, window, template and graph callbacks reach the surviving
     * instance. Fields not listed, such as datamart, icon path and view media settings, keep the
     * target's values, and of the result settings only the terse-ID flag is copied.
     */
    void copyFromTemp(WebReportInstanceImpl from, WebReportInstanceImpl to) {
        to.async = from.async;
        to.baseFilter = from.baseFilter;
        to.delta = from.delta;

        to.drillInstance = from.drillInstance;
        if (to.drillInstance != null) {
            to.drillInstance.setBaseInstance(to);
        }
        to.factory = from.factory;
        to.inboxMessage = from.inboxMessage;
        if (to.inboxMessage != null) {
            ((WebReportMessageImpl) to.inboxMessage).setInternalReportInstance(to);
        }
        to.parsingContext = from.parsingContext;
        if (to.parsingContext != null) {
            to.parsingContext.ri = to;
        }
        to.maxWait = from.maxWait;
        to.pollingFrequency = from.pollingFrequency;
        to.isPrompted = from.isPrompted;
        to.promptCountForRefresh = from.promptCountForRefresh;
        to.prompts = from.prompts;
        to.reportData = from.reportData;
        if (to.reportData != null) {
            to.reportData.setWebReportInstance(to);
        }
        to.populated = from.populated;
        to.reportManipulator = from.reportManipulator;
        if (to.reportManipulator != null) {
            to.reportManipulator.setOwnerReportInstance(to);
        }
        to.resultFlags = from.resultFlags;
        to.resultWindow = from.resultWindow;
        if (to.resultWindow != null) {
            to.resultWindow.setOwnerInstance(to);
        }
        to.saveAsDisplayMode = from.saveAsDisplayMode;
        to.saveAsFlags = from.saveAsFlags;
        to.status = from.status;
        to.styleXSL = from.styleXSL;
        to.template = from.template;
        if (to.template != null) {
            to.template.setOwnerReportInstance(to);
        }
        to.propertyGroupList = from.propertyGroupList;

        to.viewFilter = from.viewFilter;

        to.webGraph = from.webGraph;
        if (to.webGraph != null) {
            to.webGraph.setOwnerInstance(to);
        }
        to.workingSet = from.workingSet;
        if (to.workingSet != null) {
            to.workingSet.copyFromTemp(from.workingSet);
        }
        to.wsUnitsToAdd = from.wsUnitsToAdd;
        to._executionSettings = from._executionSettings;
        to._exportSettings = from._exportSettings;
        to._lastExecutionMode = from._lastExecutionMode;
        to.isRepromptable = from.isRepromptable;
        to.getResultSettingsImpl().setTerseElementIDs(from.getResultSettingsImpl().useTerseElementIDs());
    }

    void setExecutionSettings(WebReportExecutionSettingsImpl executionSettings) {
        this._executionSettings = executionSettings;
    }

    /**
     * Parses into a scratch instance first, so malformed XML, signalled by
     * IllegalArgumentException or a false from the parse, leaves this instance untouched and
     * returns false.
     */
    public boolean restoreState(String stateXML) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "restoreState", "ENTRY", stateXML);
        }
        try {
            // The scratch instance uses the same message and state IDs, so the restored state
            // refers to the same execution as this one.
            WebReportInstanceImpl obj = createNewInstance(this.factory, this.inboxMessage.getID(), this.inboxMessage.getStateID());

            boolean result = obj.restoreInternalState(stateXML);
            if (result) {
                copyFromTemp(obj, this);
            }
            return result;
        } catch (IllegalArgumentException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "Can not parse the input state xml.", e);
            return false;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "restoreState", "RETURN");
            }
        }
    }

    /**
     * Runs the superclass parse on the scratch instance only.
     */
    private boolean restoreInternalState(String stateXML)
            throws IllegalArgumentException {
        return super.restoreState(stateXML);
    }

    /**
     * A single status query with flag 33554432 and no retry; this.status is left unchanged.
     */
    int getStatusFromServer()
            throws WebObjectsException {
        IntWrapper status = new IntWrapper();
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        try {
            getExecutionResults(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), 33554432, "", "", "", this.inboxMessage.getStateID(), status);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return status.getInt();
    }

    /**
     * Polls like pollForResults but loops whether or not the instance is async, and never writes
     * this.status.
     */
    int pollStatusFromServer()
            throws WebObjectsException {
        IntWrapper status = new IntWrapper();
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        try {
            getExecutionResults(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), 33554432, "", "", "", this.inboxMessage.getStateID(), status);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        long totalTime = 0L;

        while (keepPolling(status.getInt(), totalTime)) {
            long start = System.currentTimeMillis();
            WebStatsHelper.sleep(this.pollingFrequency, CLASSNAME, "pollStatusFromServer");
            try {
                getExecutionResults(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), 33554432, "", "", "", this.inboxMessage.getStateID(), status);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
            totalTime += System.currentTimeMillis() - start;
        }
        return status.getInt();
    }

    /**
     * The new instance shares the cached report data and copies flags and polling settings. It
     * clones the window and graph, and gets a fresh working set with the same object-filter
     * entries. Template, filters and delta are not copied, which drops pending manipulations.
     */
    WebReportInstance createInstanceCancelManipulations() {
        WebReportInstanceImpl newInstance = createNewInstance(this.factory, this.inboxMessage.getID(), this.inboxMessage.getStateID());

        newInstance.status = this.status;
        newInstance.resultFlags = this.resultFlags;
        newInstance.styleXSL = this.styleXSL;
        newInstance.async = this.async;
        newInstance.pollingFrequency = this.pollingFrequency;
        newInstance.maxWait = this.maxWait;
        newInstance.saveAsFlags = this.saveAsFlags;
        newInstance.saveAsDisplayMode = this.saveAsDisplayMode;
        newInstance.isPrompted = this.isPrompted;
        newInstance.reportData = this.reportData;
        if (this.resultWindow != null) {
            newInstance.resultWindow = ((WebResultWindowImpl) this.resultWindow.clone());
        }
        newInstance.populated = this.populated;
        if (this.workingSet != null) {
            newInstance.workingSet = new WebWorkingSetImpl(this.factory, newInstance);

            WebWorkingSetImpl newWs = newInstance.workingSet;
            SimpleList oldOiFilter = this.workingSet.getObjectFilterWithoutCreation();
            if (oldOiFilter != null) {
                SimpleList newOiFilter = newWs.getObjectFilter();
                for (int i = 0; i < oldOiFilter.size(); i++) {
                    newOiFilter.add(oldOiFilter.item(i));
                }
            }
        }
        if (this.webGraph != null) {
            newInstance.webGraph = ((WebGraphImpl) this.webGraph.clone());
        }
        return newInstance;
    }

    /**
     * Converts the boolean into a state-ID increment of 1 or 0.
     */
    WebReportInstanceImpl setupNewReportInstance(String indentifier, boolean incrementStateId, boolean saveResultWindow, WebResultWindowImpl windowToSave, int flags)
            throws WebObjectsException {
        return setupNewReportInstance(indentifier, incrementStateId ? 1 : 0, saveResultWindow, windowToSave, flags);
    }

    /**
     * For the same message, the state ID grows by the increment unless it is negative: 3 with
     * increment 1 gives 4, and -1 stays -1. A different message starts at state 0. The new
     * instance copies polling, async, property filters, execution mode, a copy of the export
     * settings, the flags (plus 0x20), changed window values, result settings and prompt flags.
     */
    WebReportInstanceImpl setupNewReportInstance(String indentifier, int incrementStateId, boolean saveResultWindow, WebResultWindowImpl windowToSave, int flags)
            throws WebObjectsException {
        WebReportInstanceImpl newInstance = null;
        if ((indentifier != null) && (indentifier.equals(getMessageID()))) {
            int newStateId = getStateID();
            if (newStateId >= 0) {
                newStateId += incrementStateId;
            }
            newInstance = createNewInstance(this.factory, getMessageID(), newStateId);
        } else {
            newInstance = createNewInstance(this.factory, indentifier, 0);
        }
        newInstance.setPollingFrequency(getPollingFrequency());
        newInstance.setMaxWait(getMaxWait());
        newInstance.setAsync(isAsync());

        copyPropertySetFilters(newInstance);

        newInstance.setExecutionMode(getExecutionMode());
        newInstance.setExportSettings(this._exportSettings);
        newInstance.setResultFlags(flags);
        if (saveResultWindow) {
            copyResultWindowIfChanged(windowToSave, newInstance.getResultWindow());
        }
        getResultSettingsImpl().copySettings(newInstance.getResultSettingsImpl());
        newInstance.isPrompted = this.isPrompted;

        newInstance.isRepromptable = this.isRepromptable;
        return newInstance;
    }

    protected AbstractHandler getStateHandler() {
        return new WebReportInstanceHandlers.StateHandler(this);
    }

    public boolean isPrompted()
            throws WebObjectsException {
        return isPrompted(false);
    }

    public boolean isRepromptable() {
        return this.isRepromptable;
    }

    /**
     * Uses the cached tri-state for the dormant or normal question, then the report data, then the
     * status. A status other than 1 or 2 triggers a full server poll; anything then not 2 and not
     * a result throws without severe logging. Status 2 means YES. Status 1 asks the server for
     * prompt answers and, for the normal question, answers YES only when at least one prompt is
     * parsed. The answer is cached for the kind asked.
     */
    public boolean isPrompted(boolean promptdormant)
            throws WebObjectsException {
        boolean isPromptedReport = false;
        Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "ENTRY", String.valueOf(promptdormant));
        try {
            EnumTriStateIndicator result = promptdormant ? this.isDormantPrompted : this.isPrompted;
            if (result == EnumTriStateIndicator.MAYBE) {
                if (this.reportData != null) {
                    result = EnumTriStateIndicator.mapFromBoolean(this.reportData.isPromptedReport(promptdormant));
                }
                if (result == EnumTriStateIndicator.MAYBE) {
                    int currentStatus = this.status;
                    if ((this.status != 2) && (this.status != 1)) {
                        currentStatus = pollStatusFromServer();
                        if ((currentStatus != 2) && (!isResultStatus(currentStatus))) {
                            String[] args = {String.valueOf(1) + ", " + String.valueOf(2), String.valueOf(currentStatus)};

                            throwUnexpectedStatusException(args, "isPrompted", false);
                        }
                    }
                    if (currentStatus == 2) {
                        result = EnumTriStateIndicator.YES;
                    } else if (currentStatus == 1) {
                        IDSSXMLReportServer rs = WebUtils.getReportServer();
                        StringWrapper strWrapper = new StringWrapper();
                        try {
                            result = EnumTriStateIndicator.mapFromBoolean(rs.HasPromptAnswerEx(this.factory.getIServerSession().getSessionID(), this.inboxMessage.getID(), strWrapper, WebReportSourceImpl.getPromptAnswerExtParam()));
                            if (result.mapToBoolean()) {
                                // The answer XML has the plain prompts layout, so the report-style
                                // parser is switched off here and switched back on in finally.
                                this.useReportPromptHandler = false;
                                WebPrompts passedInPrompts = getPrompts(strWrapper.getString());
                                if (!promptdormant) {
                                    result = passedInPrompts.size() > 0 ? EnumTriStateIndicator.YES : EnumTriStateIndicator.NO;
                                }
                            }
                        } catch (MSTRWebAPIException e) {
                            throw new WebObjectsException(e);
                        } finally {
                            this.useReportPromptHandler = true;
                        }
                    }
                }
            }
            if (promptdormant) {
                this.isDormantPrompted = result;
            } else {
                this.isPrompted = result;
            }
            isPromptedReport = result.mapToBoolean();
            return isPromptedReport;
        } finally {
            Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "RETURN", String.valueOf(isPromptedReport));
        }
    }

    /**
     * Needs the original report ID from the results, which may trigger a fetch, and looks the
     * object up as type 3. An empty ID throws an unchecked exception.
     */
    WebObjectInfoImpl getDefinitionObjectImpl()
            throws WebObjectsException {
        WebReportData reportData = getResults();
        String reportID = reportData.getOriginalReportID();
        if ((reportID != null) && (reportID.length() != 0)) {
            return (WebObjectInfoImpl) this.factory.getObjectSource().getObject(reportID, 3);
        }
        WebObjectsRuntimeException wex = new WebObjectsRuntimeException("Could not get the Object ID for the report");

        Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefinitionObjectImpl", "EXCEPTION", wex);
        throw wex;
    }

    public WebPropertyGroup getTemplatePropertySets()
            throws WebObjectsException {
        return getPropertySets(4);
    }

    public WebPropertySet getTemplatePropertySet(String propertySetName)
            throws WebObjectsException, IllegalArgumentException {
        return getPropertySet(4, propertySetName);
    }

    public void setTemplateProperty(String propertySet, String name, String value)
            throws WebObjectsException, IllegalArgumentException {
        setProperty(4, propertySet, name, value);
    }

    public SimpleList getPropertySetFilter(int preferredType) {
        return this.propertyGroupList.getFilter(preferredType);
    }

    public SimpleList getTemplatePropertySetFilter() {
        return getPropertySetFilter(4);
    }

    public WebPropertySet getPropertySet(int preferredType, String propertySetName)
            throws WebObjectsException, IllegalArgumentException {
        return getPropertySet(preferredType, propertySetName, true);
    }

    /**
     * Empty names throw IllegalArgumentException. For type 4 with "WebProperties" it fetches the
     * group and returns the list's own WebProperties set. Otherwise the name is briefly appended
     * to the filter list so the fetch includes it, and removed again from the end if it was added.
     * Strict lookup calls getItemByName directly; non-strict returns null when the group has no
     * such item.
     */
    private WebPropertySet getPropertySet(int preferredType, String propertySetName, boolean strict)
            throws WebObjectsException, IllegalArgumentException {
        boolean found = false;

        WebPropertySet propSet = null;
        if ((propertySetName == null) || (propertySetName.length() == 0)) {
            throw new IllegalArgumentException("The propertySet name cannot be null");
        }
        if ((preferredType != 4) || (!"WebProperties".equals(propertySetName))) {
            SimpleList props = getPropertySetFilter(preferredType);
            for (int i = 0; i < props.size(); i++) {
                if (propertySetName.equals(props.item(i))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                props.add(propertySetName);
            }
            WebPropertyGroup propertyGroup = getPropertySets(preferredType);
            if (propertyGroup != null) {
                if (strict) {
                    propSet = propertyGroup.getItemByName(propertySetName);

                } else if (propertyGroup.hasItemByName(propertySetName)) {
                    propSet = propertyGroup.getItemByName(propertySetName);
                }
            }
            if (!found) {
                props.remove(props.size() - 1);
            }
        } else {
            getPropertySets(preferredType);
            propSet = this.propertyGroupList.getWebProperties();
        }
        return propSet;
    }

    /**
     * Contacts the server only when the cached groups do not cover the filter: one request with
     * flag 524288 (0x80000), which must end on a result status. The reply is parsed into a fresh
     * parsing context set on existing nodes. A WebObjectsException wrapped in the SAX error is
     * rethrown as it is; other errors become a WebObjectsException carrying the stack trace.
     */
    public WebPropertyGroup getPropertySets(int preferredType)
            throws WebObjectsException {
        if (!this.propertyGroupList.isFilterFulfilledByGroup(preferredType)) {
            String extParamString = getExtParams(-1, true, false);
            IDSSXMLReportServer rs = WebUtils.getReportServer();
            String returnedXML = null;
            IntWrapper statusWrapper = new IntWrapper();
            try {
                returnedXML = getExecutionResults(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), 524288, "", "", extParamString, this.inboxMessage.getStateID(), statusWrapper);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
            if (!isResultStatus(statusWrapper.getInt())) {
                String[] args = {String.valueOf(1), String.valueOf(statusWrapper.getInt())};
                throwUnexpectedStatusException(args, "getPropertySets");
            }
            this.propertyGroupList.callOnPropertySetParse();
            createObjectInfo(this.factory, true, this);
            try {
                this.parsingContext.parse(returnedXML);
            } catch (SAXException e) {
                Exception saxEx = e.getException();
                if (saxEx == null) {
                    saxEx = e;
                }
                if ((saxEx instanceof WebObjectsException)) {
                    throw ((WebObjectsException) saxEx);
                }
                throw new WebObjectsException(LoggerHelper.getStackTrace(e));
            }
        }
        return this.propertyGroupList.getPropertyGroup(preferredType);
    }

    protected SimpleList getCurrentPropertySetListInReportCache(int rwPropertySetType) {
        return this.propertyGroupList.getCurrentPropertySetListInReportCache(rwPropertySetType);
    }

    public void setProperty(int type, String propertySet, String property, String value)
            throws IllegalArgumentException, WebObjectsException {
        this.propertyGroupList.setProperty(type, propertySet, property, value);
    }

    public void setDefaultForProperty(int type, String propertySet, String property)
            throws IllegalArgumentException, WebObjectsException {
        this.propertyGroupList.setDefaultForProperty(type, propertySet, property);
    }

    public void setDefaultForTemplateProperty(String propertySet, String property)
            throws IllegalArgumentException, WebObjectsException {
        setDefaultForProperty(4, propertySet, property);
    }

    /**
     * Base filters use manipulation method 39 and view filters 40, matching the values buildDelta
     * writes.
     */
    int getFilterManipulationMethod(boolean isBaseFilter) {
        if (isBaseFilter) {
            return 39;
        }
        return 40;
    }

    /**
     * Uses this instance's session, message ID and state ID with an empty style.
     */
    String getExecutionResults(int resultFlags, String resultAreaSettings, String extendablePara, IntWrapper status)
            throws MSTRWebAPIException, WebObjectsException {
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        return getExecutionResults(this.factory.getIServerSession().getSessionID(), rs, this.inboxMessage.getID(), resultFlags, resultAreaSettings, "", extendablePara, this.inboxMessage.getStateID(), status);
    }

    String getGraphPropertiesXML(String graphPropertySetName)
            throws WebObjectsException {
        return getResultXMLForFlags(1024, "", "", true);
    }

    /**
     * Every direct XML request goes through here. A throw marks the instance in error and a
     * success clears the mark, which validateResultOrErrorStatus relies on.
     */
    String getExecutionResults(String sessionID, IDSSXMLReportServer rs, String reportID, int resultFlags, String resultAreaSettings, String styleXSL,
                               String extendablePara, int reportVersionID, IntWrapper intWrapper)
            throws MSTRWebAPIException {
        String resultsXML = null;
        try {
            resultsXML = rs.GetExecutionResultsEx(sessionID, reportID, resultFlags, resultAreaSettings, reportVersionID, this.inboxMessageResultFlags, extendablePara, intWrapper);

            this.instanceInError = false;
        } catch (MSTRWebAPIException ex) {
            this.instanceInError = true;
            throw ex;
        }
        return resultsXML;
    }

    /**
     * JSON mode 0 delegates to the XML request. Any other mode calls GetJsonResults with this
     * instance's message and state IDs, the JSON detail flags and the gateway version. API errors
     * are wrapped.
     */
    Object getExecutionResultsByMode(String sessionID, IDSSXMLReportServer rs, String reportID, int resultFlags, String resultAreaSettings, String styleXSL,
                                     String extendablePara, int reportVersionID, int jsonExecutionMode, IntWrapper intWrapper)
            throws WebObjectsException {
        int jsonContextDetailFlags = this.resultSettings.getJsonContextDetailFlags();
        Object resultObject;
        try {
            if (jsonExecutionMode != 0) {
                resultObject = rs.GetJsonResults(sessionID, getMessageID(), resultFlags, jsonContextDetailFlags, resultAreaSettings, getStateID(), extendablePara, jsonExecutionMode, this.gatewayJSONversion, intWrapper);
            } else {
                resultObject = getExecutionResults(sessionID, rs, reportID, resultFlags, resultAreaSettings, styleXSL, extendablePara, reportVersionID, intWrapper);
            }
        } catch (MSTRWebAPIException ex) {
            throw new WebObjectsException(ex);
        }
        return resultObject;
    }

    /**
     * Every internal copy and scratch instance is created through this method.
     */
    WebReportInstanceImpl createNewInstance(WebObjectsFactory factory, String reportID, int reportVersionID) {
        return new WebReportInstanceImpl(factory, reportID, reportVersionID);
    }

    boolean is72Version() {
        return false;
    }

    /**
     * Refreshes the status first and throws unless it is a result.
     */
    public WebGridWidths getGridWidths()
            throws WebObjectsException {
        int statusFromServer = getStatus();
        if (!isResultStatus()) {
            throwUnexpectedStatusException(new String[]{String.valueOf(1), String.valueOf(statusFromServer)}, "getGridWidths");
        }
        return this.gridWidths;
    }

    public WebResultSettings getResultSettings() {
        return this.resultSettings;
    }

    WebReportResultSettingsImpl getResultSettingsImpl() {
        return this.resultSettings;
    }

    public WebReportDelta getDelta() {
        return this.delta;
    }

    String getExtParams(int propertySetType, boolean addFilters, boolean editing) {
        return getExtParams(propertySetType, addFilters, editing, 1);
    }

    /**
     * Builds the extended-parameter XML. result_flags_2 starts from the settings and gains
     * 0x4000000 for graph labels in graph view, 0x10 when editing on a server that supports form
     * editing, and 0x800 when editing or when resultFlags has 0x80; for example, a base of 0 with
     * editing supported gives 2064. It is omitted when zero, and result_flags_3 only when
     * positive.
     */
    String getExtParams(int propertySetType, boolean addFilters, boolean editing, int jsonExecutionMode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<extendable_parameter>");
        if (jsonExecutionMode == 2) {
            buffer.append("<gateway>1</gateway>");
            buffer.append("<version>");
            buffer.append(getGatewayJsonVersion() >= 2 ? "2" : "1");
            buffer.append("</version>");
        }
        if (isGraphViewMode()) {
            addGraphDimensions(buffer);
        }
        int resultFlags2 = this.resultSettings.getResultFlags2();
        if ((isGraphViewMode()) && (needGraphLabels())) {
            resultFlags2 |= 0x4000000;
        }
        if ((editing) && (this.factory.serverSupportsFormEditing())) {
            resultFlags2 |= 0x10;
        }
        if ((editing) || ((this.resultFlags & 0x80) != 0)) {
            resultFlags2 |= 0x800;
        }
        if (resultFlags2 != 0) {
            buffer.append("<result_flags_2>" + resultFlags2 + "</result_flags_2>");
        }
        int result3Flags = this.resultSettings.getResult3Flags();
        if (result3Flags > 0) {
            buffer.append("<result_flags_3>" + result3Flags + "</result_flags_3>");
        }
        if ((this.propertyGroupList != null) && (addFilters)) {
            // Adds missing required set names to the template filter list, so building parameters
            // also changes that list.
            addRequiredFilters();
            buffer.append(getMissingFilterXML(propertySetType));
        }
        if (this.resultWindow != null) {
            this.resultWindow.buildXMLForExtParams(buffer);
        }
        WebDetailsFormatterImpl detailsFormatter = (WebDetailsFormatterImpl) this.resultSettings.getDetailsFormatter();
        buffer.append(detailsFormatter.getDetailsXml());
        WebXMLBuilder extendableParamBuilder = new WebXMLBuilder(buffer);
        WebReportPDFExportSettingsImpl.addClientTimeSettings(this.factory, extendableParamBuilder);

        List<String> mainAttFormIds = this.resultSettings.getMainAttributeFormIds();
        if ((mainAttFormIds != null) && (mainAttFormIds.size() > 0)) {
            buffer.append("<form_ids>");
            for (Iterator<String> iter = mainAttFormIds.iterator(); iter.hasNext(); ) {
                String formId = iter.next();
                buffer.append("<form_id>" + formId + "</form_id>");
            }
            buffer.append("</form_ids>");
        }
        buffer.append("</extendable_parameter>");
        return buffer.toString();
    }

    /**
     * Sends only result_flags_3 with 0x1000 added: a base of 0 becomes 4096.
     */
    private String getLogMessageExtParams() {
        StringBuilder buffer = new StringBuilder();
        int result3Flags = this.resultSettings.getResult3Flags();
        result3Flags |= 0x1000;
        buffer.append("<extendable_parameter>").append("<result_flags_3>" + result3Flags + "</result_flags_3>").append("</extendable_parameter>");

        return buffer.toString();
    }

    /**
     * Unlike the four-argument form, always writes both flag elements, even when zero, and adds
     * only client time settings after them.
     */
    private String getExtParams() {
        WebXMLBuilder xb = new WebXMLBuilder();
        xb.addChild("extendable_parameter");
        configureExtParamsResultFlags2(xb);
        configureExtParamsResultFlags3(xb);
        WebReportPDFExportSettingsImpl.addClientTimeSettings(this.factory, xb);
        xb.closeElement();
        return xb.getBuffer().toString();
    }

    private void configureExtParamsResultFlags2(WebXMLBuilder xb) {
        xb.addChild("result_flags_2");
        int flags = this.resultSettings.getResultFlags2(true);
        xb.addText(String.valueOf(flags));
        xb.closeElement();
    }

    private void configureExtParamsResultFlags3(WebXMLBuilder xb) {
        xb.addChild("result_flags_3");
        int flags = this.resultSettings.getResult3Flags();
        xb.addText(String.valueOf(flags));
        xb.closeElement();
    }

    /**
     * True only with a live session and a showGraphDataLabels preference of exactly "1".
     */
    private boolean needGraphLabels() {
        boolean needGraphLabels = false;
        if (this.factory.getIServerSession() != null) {
            Preferences userPrefs = this.factory.getPreferences();
            if (userPrefs != null) {
                needGraphLabels = "1".equals(userPrefs.getValue("showGraphDataLabels"));
            }
        }
        return needGraphLabels;
    }

    /**
     * Only a graphSize preference of "2" adds dimensions. For example, height 300 and width 400
     * give <gpp gh="300" gw="400"/>. Preference errors are logged as warnings and leave the buffer
     * unchanged.
     */
    private void addGraphDimensions(StringBuffer buffer) {
        try {
            Preferences prefs = getUserPreferences();
            if (prefs != null) {
                String val = prefs.getValue("graphSize");
                if ((StringUtils.isNotEmpty(val)) &&
                        (val.equals("2"))) {
                    String height = prefs.getValue("graphHeight");
                    String width = prefs.getValue("graphWidth");

                    String s1 = "gh";String str1 = height;String s2 = "gw";String str2 = width;
                    buffer.append("<gpp " + s1 + "=\"" + str1 + "\"" + " " + s2 + "=\"" + str2 + "\"" + "/>");
                }
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "addGraphDimensions", "Error getting user preferences regarding graph width and height", e);
        }
    }

    private String getMissingFilterXML(int propertySetType) {
        return this.propertyGroupList.getMissingFilterXML(propertySetType, getNewPropertyGroupBuilder());
    }

    /**
     * A showSubtitle preference of "3" requires "Template Formatting"; enabled column widths
     * require "ColumnWidthProperties" and "Template Formatting". Names already in the type-4 list
     * are removed from the set, so only missing ones are appended. Example: with "Template
     * Formatting" listed and column widths on, only "ColumnWidthProperties" is added. Preference
     * errors are logged and skipped.
     */
    private void addRequiredFilters() {
        Set<String> requiredFilters = new HashSet<>();
        try {
            Preferences prefs = PreferencesMgr.getInstance().getUserPreferences(this.factory.getIServerSession());

            String showSubtitlePreference = prefs == null ? null : prefs.getValue("showSubtitle");
            if ((showSubtitlePreference != null) &&
                    (showSubtitlePreference.equalsIgnoreCase("3"))) {
                requiredFilters.add("Template Formatting");
            }
        } catch (PreferencesException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "addRequiredFilters", "Error has occurred while retrieving user preferences: " + e.getErrorCode() + ": " + e.getLocalizedMessage());
        }
        if (getResultSettings().getColumnWidthEnabled()) {
            requiredFilters.add("ColumnWidthProperties");
            requiredFilters.add("Template Formatting");
        }
        SimpleList filters = getPropertySetFilter(4);
        for (int i = 0; i < filters.size(); i++) {
            Object current = filters.item(i);
            if ((requiredFilters.remove(current)) &&
                    (requiredFilters.isEmpty())) {
                break;
            }
        }
        Iterator<String> iter = requiredFilters.iterator();
        while (iter.hasNext()) {
            String filter = iter.next();
            filters.add(filter);
        }
    }

    /**
     * When bit 0x800000 is missing, it switches the flags to 8388608 (stored as 0x800020) for one
     * fetch and then restores them.
     */
    protected String getTemplateDataAsString()
            throws WebObjectsException {
        String resultsXML = "";
        int resultFlags = getResultFlags();
        if ((resultFlags & 0x800000) == 0) {
            setResultFlags(8388608);
            resultsXML = getResultsAsXML();
            setResultFlags(resultFlags);
        } else {
            resultsXML = getResultsAsXML();
        }
        return resultsXML;
    }

    /**
     * Returns this instance when prompts, data and message are all loaded. Otherwise it builds a
     * synchronous copy with flags 134217728 plus 0x400 when this instance has it, or 0x80000
     * otherwise; for example, 0x8080000 is stored as 134742048. An async source makes the copy
     * wait up to 10000 ms; a sync source passes on its wait and polling settings. Results are then
     * fetched, and prompts too when present.
     */
    WebResultSetInstanceImpl getPopulatedInstance()
            throws WebObjectsException {
        WebReportInstanceImpl resultSetInstance = this;
        boolean isFreshInstance = false;
        if ((this.prompts == null) && (this.isPrompted != EnumTriStateIndicator.NO)) {
            isFreshInstance = true;
        } else if (this.reportData == null) {
            isFreshInstance = true;
        } else if ((this.inboxMessage == null) || (!this.inboxMessage.isPopulated())) {
            isFreshInstance = true;
        }
        if (isFreshInstance) {
            resultSetInstance = new WebReportInstanceImpl(this.factory, this.inboxMessage.getID(), this.inboxMessage.getStateID());

            int defaultFlags = 134217728;
            if ((this.resultFlags & 0x400) != 0) {
                defaultFlags |= 0x400;
            } else {
                defaultFlags |= 0x80000;
            }
            resultSetInstance.setResultFlags(defaultFlags);
            if (isAsync()) {
                resultSetInstance.setAsync(false);
                resultSetInstance.setMaxWait(10000);
            } else {
                resultSetInstance.setAsync(false);
                resultSetInstance.setMaxWait(getMaxWait());
                resultSetInstance.setPollingFrequency(getPollingFrequency());
            }
            if (this.resultWindow != null) {
                resultSetInstance.resultWindow = ((WebResultWindowImpl) this.resultWindow.clone());
            }
            resultSetInstance.getResults();
            if (resultSetInstance.isPrompted()) {
                resultSetInstance.getPrompts();
            }
        }
        return resultSetInstance;
    }

    /**
     * Dynamic reports (request type 2) and archived messages are rejected with
     * UnsupportedOperationException, both for this instance and for a fresh one. A fresh instance
     * comes from the report source with flags 134218752 (0x8000400). It is polled, its message is
     * loaded, and its prompts are read if any. A fully loaded instance only needs a result or
     * prompt status.
     */
    WebReportInstance getSchedulingTargetInstance()
            throws WebObjectsException, UnsupportedOperationException {
        boolean isFreshInstance = false;
        if ((this.prompts == null) && (this.isPrompted != EnumTriStateIndicator.NO)) {
            isFreshInstance = true;
        } else if (this.reportData == null) {
            isFreshInstance = true;
        } else if ((this.inboxMessage != null) && (this.inboxMessage.isPopulated())) {
            if (this.inboxMessage.getRequestType() == 2) {
                UnsupportedOperationException wex = new UnsupportedOperationException("Scheduling/Subscription for Dynamic Reports is not supported");

                Log.logger.logp(Level.WARNING, CLASSNAME, "getSchedulingTargetInstance", "EXCEPTION", wex);
                throw wex;
            }
            if (this.inboxMessage.isArchivedMessage()) {
                UnsupportedOperationException wex = new UnsupportedOperationException("Scheduling/Subscription for Reports created from Archived message is not supported");

                Log.logger.logp(Level.WARNING, CLASSNAME, "getSchedulingTargetInstance", "EXCEPTION", wex);
                throw wex;
            }
        } else {
            isFreshInstance = true;
        }
        WebReportInstance schedulingInstance = null;
        if (isFreshInstance) {
            WebReportInstanceImpl reportInstance = (WebReportInstanceImpl) this.factory.getReportSource().getInstance(this.inboxMessage.getID(), this.inboxMessage.getStateID());

            reportInstance.setResultFlags(134218752);
            if (isAsync()) {
                reportInstance.setAsync(false);
                reportInstance.setMaxWait(10000);
            } else {
                reportInstance.setAsync(false);
                reportInstance.setMaxWait(getMaxWait());
                reportInstance.setPollingFrequency(getPollingFrequency());
            }
            if (this.resultWindow != null) {
                reportInstance.resultWindow = ((WebResultWindowImpl) this.resultWindow.clone());
            }
            reportInstance.pollStatus();
            WebReportMessage schedulingMsg = (WebReportMessage) reportInstance.getMessage(true);
            if (schedulingMsg.getRequestType() == 2) {
                UnsupportedOperationException wex = new UnsupportedOperationException("This action for Dynamic Reports is not supported. Please save it first.");

                Log.logger.logp(Level.WARNING, CLASSNAME, "getSchedulingTargetInstance", "EXCEPTION", wex);
                throw wex;
            }
            if (schedulingMsg.isArchivedMessage()) {
                UnsupportedOperationException wex = new UnsupportedOperationException("Scheduling/Subscription for Reports created from Archived message is not supported");

                Log.logger.logp(Level.WARNING, CLASSNAME, "getSchedulingTargetInstance", "EXCEPTION", wex);
                throw wex;
            }
            if (reportInstance.isPrompted()) {
                reportInstance.getPrompts();
            }
            schedulingInstance = reportInstance;
        } else {
            validateResultOrPromptStatus("getSchedulingTargetInstance");

            schedulingInstance = this;
        }
        return schedulingInstance;
    }

    void setResultSettings(WebResultSettings resultSettings) {
        this.resultSettings = ((WebReportResultSettingsImpl) resultSettings);
    }

    WebPropertyGroupList getPropertyGroupList() {
        return this.propertyGroupList;
    }

    void setPropertyGroupList(WebPropertyGroupList propertyGroupList) {
        this.propertyGroupList = propertyGroupList;
    }

    /**
     * With 0x20000 set and no data, the normal getResults path fetches it. Otherwise it asks for
     * flag 131072 with a one-cell window and parses into a separate data object that is returned
     * without replacing reportData.
     */
    WebReportDataImpl ensureDrillPageByFilterGeneration()
            throws WebObjectsException {
        WebReportDataImpl reportData = null;
        String resultsXML = null;
        if (((this.resultFlags & 0x20000) != 0) && (this.reportData == null)) {
            reportData = (WebReportDataImpl) getResults();
        } else {
            int flags = 131072;
            WebResultWindowImpl resultWindow = new WebResultWindowImpl(this.factory);
            resultWindow.setOwnerInstance(this);

            resultWindow.setGridRowMode(1);
            resultWindow.setGridColMode(1);
            resultWindow.setGridStartRow(1);
            resultWindow.setGridStartCol(1);
            resultWindow.setGridMaxRows(1);
            resultWindow.setGridMaxCols(1);

            String settingsXml = resultWindow.getXML();
            resultsXML = getResultXMLForFlags(flags, settingsXml, getExtParams(-1, false, false), true);

            // The new data is put in reportData only while parsing so the handlers fill it, and
            // the old value is restored in finally even when parsing fails.
            WebReportDataImpl oldReportData = this.reportData;
            reportData = new WebReportDataImpl(this.factory, this, resultsXML);

            this.reportData = reportData;

            createObjectInfo(this.factory, false, this);
            reportData.setDependentObject(this.parsingContext);
            try {
                this.parsingContext.handleStandalone(resultsXML);
            } catch (Exception e) {
                WebObjectsException wex = new WebObjectsException(e.getMessage());

                Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureDrillPageByFilterGeneration", "EXCEPTION", wex);
                throw wex;
            } finally {
                this.reportData = oldReportData;
            }
        }
        return reportData;
    }

    /**
     * Needs 0x20000 together with 0x4000, 0x10000 or 0x8000, or the sign bit 0x80000000 alone. The
     * constructor's 0x80000020 already passes, so a fresh instance with data counts as
     * drill-ready.
     */
    private boolean resultFlagsValidForDrilling() {
        return ((this.resultFlags & 0x20000) != 0) && (((this.resultFlags & 0x4000) != 0) || ((this.resultFlags & 0x10000) != 0) || ((this.resultFlags & 0x8000) != 0)) || ((this.resultFlags & 0x80000000) != 0);
    }

    /**
     * 245760 equals 0x20000 | 0x10000 | 0x8000 | 0x4000, so the fetch asks for every drill level
     * and reports level 3.
     */
    private WebReportDataImpl retrieveDataForDrillingInformation(IntWrapper iw)
            throws WebObjectsException {
        iw.setInt(3);

        return retrieveDataForSpecificInformation(245760);
    }

    /**
     * Limits the grid to one row and one column so the reply carries little grid data. The data is
     * swapped into reportData only during parsing, as in ensureDrillPageByFilterGeneration. The
     * datamart checks call this with 536870912 and ignore the returned data.
     */
    private WebReportDataImpl retrieveDataForSpecificInformation(int flags)
            throws WebObjectsException {
        WebResultWindowImpl resultWindow = new WebResultWindowImpl(this.factory);
        resultWindow.setOwnerInstance(this);

        resultWindow.setGridRowMode(1);
        resultWindow.setGridColMode(1);
        resultWindow.setGridStartRow(1);
        resultWindow.setGridStartCol(1);
        resultWindow.setGridMaxRows(1);
        resultWindow.setGridMaxCols(1);

        String settingsXml = resultWindow.getXML();
        String resultsXML = getResultXMLForFlags(flags, settingsXml, getExtParams(-1, false, false), true);

        WebReportDataImpl oldReportData = this.reportData;
        WebReportDataImpl reportData = new WebReportDataImpl(this.factory, this, resultsXML);

        this.reportData = reportData;

        createObjectInfo(this.factory, false, this);
        reportData.setDependentObject(this.parsingContext);
        try {
            this.parsingContext.handleStandalone(resultsXML);
        } catch (Exception e) {
            WebObjectsException wex = new WebObjectsException(e.getMessage());

            Log.logger.logp(Level.SEVERE, CLASSNAME, "retrieveDataForSpecificInformation", "EXCEPTION", wex);
            throw wex;
        } finally {
            this.reportData = oldReportData;
        }
        return reportData;
    }

    boolean hasData() {
        return this.reportData != null;
    }

    /**
     * True when either bit 0x800000 or 0x80 is set and the server supports form editing.
     */
    boolean needAttributeFormsFlag() {
        return ((this.resultFlags & 0x800080) != 0) && (this.factory.serverSupportsFormEditing());
    }

    static WebReportInstanceImpl getNewReportInstance(WebObjectsFactory _factory, String reportID, int stateID) {
        String serverVersion = null;
        try {
            serverVersion = WebUtils.getServerVersion(_factory.getIServerSession());
        } catch (Exception e) {
            return new WebReportInstanceImpl(_factory, reportID, stateID);
        }
        if (StringUtils.compareServerVersion(serverVersion, "7.2.0.254") < 0) {
            return new WebReportInstance72Impl(_factory, reportID, stateID);
        }
        return new WebReportInstanceImpl(_factory, reportID, stateID);
    }

    static WebReportInstanceImpl getNewReportInstanceFromHistoryList(WebObjectsFactory _factory, String reportID, int stateID) {
        WebReportInstanceImpl result = getNewReportInstance(_factory, reportID, stateID);

        result.setInboxMsgResultFlags(2);

        return result;
    }

    protected boolean workingSetExists() {
        return (this.workingSet != null) && (this.workingSet.wsFolder != null);
    }

    /**
     * Queues the object while no working-set folder exists. Otherwise it adds the object only when
     * the folder lacks it, logging and swallowing any failure.
     */
    protected void ensureAdditionToWorkingSet(WebObjectInfo woi) {
        if (!workingSetExists()) {
            if (this.wsUnitsToAdd == null) {
                this.wsUnitsToAdd = new SimpleListImpl();
            }
            this.wsUnitsToAdd.add(woi);
        } else if (!this.workingSet.wsFolder.contains(woi)) {
            try {
                getWorkingSet().add(woi);
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "ensureAdditionToWorkingSet", e.getMessage(), e);
            }
        }
    }

    /**
     * Every call replaces parsingContext and, through the override of setDependentContainer,
     * re-points the report data's dependent object.
     */
    WebReportInstanceObjectInfo createObjectInfo(WebObjectsFactory factory, boolean setOnExistingNode, WebReportInstanceImpl instance) {
        WebReportInstanceObjectInfo result = new WebReportInstanceObjectInfo(this, factory, setOnExistingNode, instance);

        this.parsingContext = result;
        setDependentContainer(this.parsingContext);
        return result;
    }

    public WebReportInstance removeBaseUnit(WebObjectInfo oi, boolean removeAssoicatedViewUnit)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        WebReportManipulationImpl reportManipulation = (WebReportManipulationImpl) getReportManipulator();
        return reportManipulation.removeBaseUnit(oi, removeAssoicatedViewUnit);
    }

    public void onResetForms(String attributeID) {
        getDelta().appendResetForms(attributeID);
    }

    /**
     * The template gets the change first; the delta records it only when the template did not take
     * it.
     */
    public void onAddViewForm(String attributeID, String formID, int displayMode) {
        if (!addViewFormToTemplate(attributeID, formID, displayMode)) {
            getDelta().appendAddViewForm(attributeID, formID, displayMode);
        }
    }

    public void onRemoveViewForm(String attributeID, String formID) {
        if (!removeViewFormFromTemplate(attributeID, formID)) {
            getDelta().appendRemoveViewForm(attributeID, formID);
        }
    }

    /**
     * Accepts only this instance as the view instance and throws an unchecked exception otherwise.
     */
    public void onAddViewForm(WebViewInstanceImpl ri, String attributeID, String formID, int displayMode) {
        if (ri != this) {
            WebObjectsRuntimeException wex = new WebObjectsRuntimeException("Incorrect view instance used to add view forms");

            Log.logger.logp(Level.WARNING, CLASSNAME, "onAddViewForm", "EXCEPTION", wex);
            throw wex;
        }
        onAddViewForm(attributeID, formID, displayMode);
    }

    public void onRemoveViewForm(WebViewInstanceImpl ri, String attributeID, String formID) {
        if (ri != this) {
            WebObjectsRuntimeException wex = new WebObjectsRuntimeException("Incorrect view instance used to remove view forms");

            Log.logger.logp(Level.WARNING, CLASSNAME, "onRemoveViewForm", "EXCEPTION", wex);
            throw wex;
        }
        onRemoveViewForm(attributeID, formID);
    }

    /**
     * Unlike getWorkingSet, never fetches; it creates an empty working set when none exists.
     */
    WebWorkingSetImpl getWorkingSetImpl() {
        if (this.workingSet == null) {
            this.workingSet = new WebWorkingSetImpl(this.factory, this);
        }
        return this.workingSet;
    }

    public void onAddBaseForm(String attributeID, String formID) {
        getDelta().appendAddBaseForm(attributeID, formID);
    }

    public void onRemoveBaseForm(String attributeID, String formID) {
        getDelta().appendRemoveBaseForm(attributeID, formID);
    }

    public void setWorkingSetModified(boolean flag) {
        getWorkingSetImpl().setModified(flag);
    }

    /**
     * Supplies the element names used when the property group list writes its delta or
     * missing-filter XML.
     */
    private WebPropertyGroupList.PropertyGroupBuilder getNewPropertyGroupBuilder() {
        return new WebPropertyGroupList.PropertyGroupBuilder() {
            public String onStart() {
                return "report_instance_properties";
            }

            public String onStartPropertyGroup() {
                return "report_instance_property_group";
            }

            public String onReportObject(int type) {
                return "<report_object>" + type + "</report_object>";
            }

            public String onStartManipulation() {
                return "report_manipulation";
            }

            public String onStartManipulationMethod() {
                return "report_manipulation_method";
            }
        };
    }

    public WebObjectInfoImpl getDependentContainer() {
        return this.parsingContext;
    }

    /**
     * Resolves the object named by the element's "rfd" attribute against the current parsing
     * context.
     */
    public WebObjectInfo getDependent(Attributes attributes)
            throws SAXSupportException {
        return this.parsingContext.getDependent(attributes.getValue("rfd"));
    }

    public boolean hasTemplate() {
        return this.template != null;
    }

    void sendAnswerXML(String answerXML)
            throws WebObjectsException {
        sendAnswerXML(answerXML, 0);
    }

    /**
     * Sends the answers with the given index flags and fixed defaults for the remaining arguments.
     * The returned status is ignored and cached results stay as they are.
     */
    void sendAnswerXML(String answerXML, int indexBaseFlags)
            throws WebObjectsException {
        IntWrapper irText = new IntWrapper();
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        try {
            rs.AnswerPrompt(this.factory.getIServerSession().getSessionID(), this.inboxMessage.getID(), answerXML, indexBaseFlags, Integer.MIN_VALUE, "", "", "", null, irText);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Empty string when no window exists, so requests never receive null settings.
     */
    String getWindowSettingsXML() {
        String windowSettings = null;
        if (this.resultWindow == null) {
            windowSettings = "";
        } else {
            windowSettings = this.resultWindow.getXML();
        }
        return windowSettings;
    }

    /**
     * Only the session, message ID, property set, state ID, graph index and window settings reach
     * the loader.
     */
    byte[] loadGraph(int graphIndex, String resultAreaSettings, String graphPropertySet, String extParamString, int height, IntWrapper status)
            throws WebObjectsException {
        try {
            return DSSXMLClassFactory.getFileLoaderInstance().LoadGraph(this.factory.getIServerSession().getSessionID(), getMessageID(), graphPropertySet, getStateID(), graphIndex, resultAreaSettings, status);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Returns 1 on success, 19 when the consumer received no content, and 4 for one specific
     * server error code; any other error is rethrown.
     */
    int loadGraph(int graphIndex, String resultAreaSettings, String graphPropertySet, String extParam, int height, IContentConsumer consumer)
            throws WebObjectsException {
        int statusCode = 1;
        try {
            DSSXMLClassFactory.getFileLoaderInstance().LoadGraph(this.factory.getIServerSession().getSessionID(), getMessageID(), graphPropertySet, getStateID(), graphIndex, resultAreaSettings, consumer);
            if (consumer.getContextLength() <= 0) {
                statusCode = 19;
            }
        } catch (MSTRWebAPIException e) {
            if (e.getErrorCode() == -2147468903) {
                statusCode = 4;
            } else {
                throw new WebObjectsException(e);
            }
        }
        return statusCode;
    }

    public boolean isRW() {
        return false;
    }

    String getPromptAnswersXML(String promptedMessageID)
            throws MSTRWebAPIException, WebObjectsException {
        IDSSXMLReportServer reportServer = WebUtils.getReportServer();
        return reportServer.GetPromptAnswerEx(this.factory.getIServerSession().getSessionID(), promptedMessageID, WebReportSourceImpl.getPromptAnswerExtParam());
    }

    public WebSubscription createNewSubscription(int deliveryMode)
            throws WebObjectsException {
        return ((CommonSubscriptionsSource) this.factory.getSubscriptionsSource()).getNewSubscription(getSchedulingTargetInstance(), deliveryMode);
    }

    public void addBaseUnit(WebObjectInfo unit) {
        getDelta().appendAddBaseUnit(unit.getID(), unit.getType());
    }

    /**
     * Only the cube cache reacts to the change; the table is stored in both cases.
     */
    void setSourceTable(WebTable stb) {
        if ((stb == null) || (!stb.equals(this.sourceTable))) {
            this.mdxCube = null;
        }
        this.sourceTable = stb;
    }

    /**
     * Populates at most once to look for a source table; if none comes back, null is returned.
     */
    public WebTable getSourceTable()
            throws WebObjectsException {
        if ((this.sourceTable == null) && (!this.populated)) {
            populate();
        }
        return this.sourceTable;
    }

    /**
     * Browses with fixed defaults 277, 2, 8 and 0.
     */
    public String getEmmaSourceTablesAsJSON()
            throws WebObjectsException {
        return getEmmaSourceTablesAsJSON(277, 2, 8, 0);
    }

    public String getEmmaSourceTablesAsJSON(int sectionToBrowse, int itemFilterToBeApplied, int depth, int flag)
            throws WebObjectsException {
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        try {
            return rs.BrowseReportAsJson(this.factory.getIServerSession().getSessionID(), getMessageID(), sectionToBrowse, itemFilterToBeApplied, depth, flag);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    public void validateEmmaSourceTables(String tableJSONString)
            throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Object[] params = {tableJSONString};
                Log.logger.entering(CLASSNAME, "validateEmmaSourceTables", params);
            }
            IDSSXMLReportServer rs = WebUtils.getReportServer();
            try {
                rs.ValidateSourceTableForEmmaCube(this.factory.getIServerSession().getSessionID(), getMessageID(), tableJSONString);

            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "validateEmmaSourceTables");
            }
        }
    }

    /**
     * Calls copyFilters on this instance's property list with the destination instance's list.
     */
    private void copyPropertySetFilters(WebReportInstanceImpl destInstance) {
        if (destInstance != null) {
            WebPropertyGroupList srcPGL = destInstance.getPropertyGroupList();
            this.propertyGroupList.copyFilters(srcPGL);
        }
    }

    boolean hasPromptAnswer(String reportID, StringWrapper str)
            throws MSTRWebAPIException, WebObjectsException {
        IDSSXMLReportServer rs = WebUtils.getReportServer();
        return rs.HasPromptAnswerEx(this.factory.getIServerSession().getSessionID(), reportID, str, WebReportSourceImpl.getPromptAnswerExtParam());
    }

    void setLastExecutionMode(int mode) {
        this._lastExecutionMode = mode;
    }

    public int getExecutionMode() {
        return this._executionSettings.getExecutionMode();
    }

    /**
     * Changing the mode drops the export settings, while setting the same mode keeps them. The
     * last mode is left alone, so isModeSwitched stays true until a rebuild.
     */
    public void setExecutionMode(int mode) {
        if (mode != this._executionSettings.getExecutionMode()) {
            setExecutionSettings(new WebReportExecutionSettingsImpl(mode));
            this._exportSettings = null;
        }
    }

    /**
     * Accepts only execution mode 4 and returns text produced by the export settings.
     */
    public String getExcelData()
            throws WebObjectsException {
        if (this._executionSettings.getExecutionMode() != 4) {
            throw new IllegalArgumentException("Please set the execution mode correctly before trying to retrieve Excel data");
        }

        return getTextData();
    }

    /**
     * Accepts only execution mode 3 and fetches binary format 1.
     */
    public byte[] getExcelBinaryData()
            throws WebObjectsException {
        if (this._executionSettings.getExecutionMode() != 3) {
            throw new IllegalArgumentException("Please set a valid execution mode before retrieving data");
        }
        return getExportData(1);
    }

    public String getCSVData()
            throws WebObjectsException {
        return getPlainTextData();
    }

    public String getPlainTextData()
            throws WebObjectsException {
        if (this._executionSettings.getExecutionMode() != 4) {
            throw new IllegalArgumentException("Please set the execution mode correctly before trying to retrieve plain-text data");
        }
        return getTextData();
    }

    /**
     * Maps mode 2 to 2, 3 to 1, 4 to 3 and 5 to 7 before fetching. Mode 4 thus uses fixed format 3
     * here, while sendExportData reads its format from the export settings.
     */
    public byte[] getBinaryData()
            throws IllegalStateException, WebObjectsException {
        try {
            return getExportData(getFormatFromExecMode(this._executionSettings.getExecutionMode()));
        } catch (IllegalArgumentException iae) {
            throw new IllegalStateException("Please set the execution mode correctly before trying to retrieve binary data.");
        }
    }

    private static int getFormatFromExecMode(int executionMode)
            throws IllegalArgumentException {
        switch (executionMode) {
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 7;
        }
        throw new IllegalStateException("Invalid execution mode " + executionMode);
    }

    /**
     * The tri-state is read from the state XML. A datamart object is rebuilt only when the state
     * marks it modified.
     */
    void handleDatamartState(SAXSupport support, String nsURI, AttributesXt attributes)
            throws SAXException {
        this.isDatamart = EnumTriStateIndicator.mapFromInt(attributes.getIntValue("isDatamart"));
        if (attributes.getBoolValue("isModified")) {
            this.datamart = new WebDatamartImpl(this);

            this.datamart.doStart(support, nsURI, attributes);
        }
    }

    /**
     * A report known not to be a datamart returns the current datamart, possibly null, unless
     * create is set. An unknown state is resolved by a one-cell fetch. With create, a report that
     * is not yet a datamart gets a new one marked for conversion and becomes YES.
     */
    public WebDatamart getDatamartInfo(boolean create)
            throws WebObjectsException {
        WebDatamartImpl result = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDatamartInfo", "ENTRY");
        }
        try {
            if ((this.isDatamart != EnumTriStateIndicator.NO) || (create)) {
                if (this.isDatamart == EnumTriStateIndicator.MAYBE) {
                    retrieveDataForSpecificInformation(536870912);
                }
                if ((this.isDatamart != EnumTriStateIndicator.YES) && (create)) {
                    this.datamart = new WebDatamartImpl(this);

                    this.datamart.markForConversion();
                    this.isDatamart = EnumTriStateIndicator.YES;
                }
            }
            result = this.datamart;
            return result;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getDatamartInfo", "RETURN", result);
            }
        }
    }

    WebDatamartImpl createDatamart() {
        this.datamart = new WebDatamartImpl(this);
        return this.datamart;
    }

    void markDatamart() {
        this.isDatamart = EnumTriStateIndicator.YES;
    }

    /**
     * Resolves MAYBE with a one-cell fetch, then reads the tri-state.
     */
    public boolean isDatamart()
            throws WebObjectsException {
        boolean isDatamart = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isDatamart", "ENTRY");
        }
        try {
            if (this.isDatamart == EnumTriStateIndicator.MAYBE) {
                retrieveDataForSpecificInformation(536870912);
            }
            isDatamart = this.isDatamart.mapToBoolean();
            return isDatamart;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isDatamart", "RETURN", String.valueOf(isDatamart));
            }
        }
    }

    /**
     * Setting NO keeps later datamart checks off the server, and the delta records the unset for
     * the next rebuild.
     */
    public void clearDatamartInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "clearDatamartInfo", "ENTRY");
        }
        try {
            this.datamart = null;
            this.isDatamart = EnumTriStateIndicator.NO;
            getDelta().appendUnsetDatamart();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "clearDatamartInfo", "RETURN");
            }
        }
    }

    /**
     * True only when the state attribute was present and its 0x4000000 bit is set.
     */
    public boolean isDrilled() {
        boolean isDrilled = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isDrilled", "ENTRY");
        }
        try {
            if ((this.isStateAttPresent) &&
                    ((this.stateAtt & 0x4000000) == 67108864)) {
                isDrilled = true;
            }
            return isDrilled;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isDrilled", "RETURN", String.valueOf(isDrilled));
            }
        }
    }

    /**
     * Assumes the export settings are the plain-text kind; the server supplies the text.
     */
    private String getTextData()
            throws WebObjectsException {
        ensureExportDataReady();
        return ((WebReportPlainTextExportSettingsImpl) getExportSettings()).getDataFromServer();
    }

    /**
     * Checks the cached status first and asks the server once only when it is not a result.
     */
    private void validateResultStatus(String method)
            throws WebObjectsException {
        if (!isResultStatus(this.status)) {
            int statusFromServer = getStatusFromServer();
            if (!isResultStatus(statusFromServer)) {
                throwUnexpectedStatusException(new String[]{String.valueOf(1), String.valueOf(statusFromServer)}, method);
            }
        }
    }

    /**
     * Like validateResultStatus but also accepts a prompt status, and reports failure with its own
     * error code.
     */
    private void validateResultOrPromptStatus(String method)
            throws WebObjectsException {
        if (!isResultOrPromptStatus(this.status)) {
            int statusFromServer = getStatusFromServer();
            if (!isResultOrPromptStatus(statusFromServer)) {
                String[] args = {String.valueOf(statusFromServer)};

                String errMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205040, args);

                WebObjectsException wex = new WebObjectsException(errMsg, -2147205040);

                Log.logger.logp(Level.SEVERE, CLASSNAME, method, "EXCEPTION", wex);
                throw wex;
            }
        }
    }

    /**
     * Does nothing when the status is a result or the instance is in error. A failed poll that
     * leaves the instance in error returns quietly. Any other failed poll keeps -9483, which is
     * negative and so passes the final check. Only a non-result, non-negative status throws.
     */
    private void validateResultOrErrorStatus(String method)
            throws WebObjectsException {
        if ((!isResultStatus(this.status)) && (!this.instanceInError)) {
            int statusFromServer = -9483;
            try {
                statusFromServer = pollStatusFromServer();
            } catch (WebObjectsException e) {
                if (this.instanceInError) {
                    return;
                }
            }
            if ((!isResultStatus(statusFromServer)) &&
                    (statusFromServer >= 0)) {
                throwUnexpectedStatusException(new String[]{String.valueOf(1), String.valueOf(statusFromServer)}, method);
            }
        }
    }

    private void throwUnexpectedStatusException(String[] args, String method)
            throws WebObjectsException {
        throwUnexpectedStatusException(args, method, true);
    }

    /**
     * Always throws. isError controls only whether the error is logged at severe level first.
     */
    private void throwUnexpectedStatusException(String[] args, String method, boolean isError)
            throws WebObjectsException {
        String errMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205114, args);

        WebObjectsException wex = new WebObjectsException(errMsg, -2147205114);

        if (isError) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "throwUnexpectedStatusException", "EXCEPTION", wex);
        }
        throw wex;
    }

    /**
     * Null leaves any existing settings in place; otherwise a copy owned by this instance replaces
     * them.
     */
    void setExportSettings(WebReportExportSettingsImpl settings) {
        if (settings != null) {
            this._exportSettings = ((WebReportExportSettingsImpl) WebReportExportSettingsFactory.getInstance().copySettings(this.factory, settings));
            this._exportSettings.setOwnerInstance(this);
        }
    }

    /**
     * Builds prompts from the parsed element only when none exist yet.
     */
    void handleRsl(SAXSupport support)
            throws SAXException {
        if (this.prompts == null) {
            this.prompts = new WebPromptsImpl(this.factory, this.inboxMessage, this);

            this.prompts.handleRsl(support);
        }
    }

    public boolean isDesignMode() {
        throw new UnsupportedOperationException("WebReportInstanceImpl#isDesignMode not implemented");
    }

    public WebMDXCube getMDXCube()
            throws WebObjectsException {
        // Only a source table of XDA type 2 has an MDX cube; other tables leave this null.
        if ((this.mdxCube == null) && (this.sourceTable != null) && (this.sourceTable.getXDAType() == 2)) {
            this.mdxCube = this.factory.getObjectSource().getMDXCubeSource().getMDXCube(this.sourceTable);
        }
        return this.mdxCube;
    }

    /**
     * A missing Visualization set returns null, and the next call looks again.
     */
    public WebVisualizationSettings getVisualizationSettings()
            throws WebObjectsException {
        if (this.visualizationSettings == null) {
            WebPropertySet propertySet = getPropertySet(1, VISUALIZATION_PROP_SET_NAME, false);

            if (propertySet != null) {
                this.visualizationSettings = new WebReportVisualizationSettingsImpl(propertySet, this);
            }
        }
        return this.visualizationSettings;
    }

    String getAbbreviation() {
        return this.parsingContext != null ? this.parsingContext.getAbbreviation() : "";
    }

    int getVisualizationViewMode() {
        return this.parsingContext != null ? this.parsingContext.getVisualizationViewMode() : 0;
    }

    /**
     * The delta records the abbreviation for the server, while the parsing context updates its
     * local copy.
     */
    void setAbbreviation(String abbreviation) {
        getDelta().appendSetAbbreviation(abbreviation);
        if (this.parsingContext != null) {
            this.parsingContext.setAbbreviationInternally(abbreviation);
        }
    }

    /**
     * Builds the template from the definition without a fetch.
     */
    WebTemplate getTemplate(String tag)
            throws WebObjectsException {
        return getTemplate(false);
    }

    /**
     * Keeps the report data's dependent object pointing at the same container as this instance.
     */
    protected void setDependentContainer(WebObjectInfoImpl dependentContainer) {
        super.setDependentContainer(dependentContainer);
        if (this.reportData != null) {
            this.reportData.setDependentObject(dependentContainer);
        }
    }

    public WebGraphLabels getGraphLabels(int resultFlag) {
        return getGraphLabelsImpl(resultFlag);
    }

    /**
     * Creates labels for the slot on first use; only slots 0 and 1 exist.
     */
    WebGraphLabelsImpl getGraphLabelsImpl(int resultFlag) {
        WebGraphLabelsImpl labels = this.graphLabels[resultFlag];

        if (labels == null) {
            labels = new WebGraphLabelsImpl();
            this.graphLabels[resultFlag] = labels;
        }
        return labels;
    }

    /**
     * Builds a new settings object from the definition's view media, which may need a fetch
     * through getDefinition. Later changes then mark this copy modified.
     */
    public WebViewMediaSettings getViewMediaSettings()
            throws WebObjectsException {
        if (this.viewMediaSettings == null) {
            WebObjectInfoImpl oi = getDefinition();
            if (oi != null) {
                WebViewMediaSettingsImpl wvms = (WebViewMediaSettingsImpl) oi.getViewMediaSettings();
                this.viewMediaSettings = new WebViewMediaSettingsImpl(oi, wvms.getViewMedia());
            }
        }
        return this.viewMediaSettings;
    }

    public String getIconPath()
            throws WebObjectsException {
        if (this.iconPath == null) {
            WebObjectInfoImpl woi = getDefinition();
            if (woi != null) {
                this.iconPath = woi.getIconPath();
            }
        }
        return this.iconPath;
    }

    /**
     * Only a different value marks the path modified. Null on a null path also marks it, because
     * the null branch always assigns.
     */
    public void setIconPath(String iconPath)
            throws WebObjectsException {
        if ((this.iconPath == null) || (!this.iconPath.equals(iconPath))) {
            this.iconPath = iconPath;
            this.isIconPathModified = true;
        }
    }

    /**
     * Same pattern as directSave: without cached data it fetches with flag 256 just to read the
     * definition, then discards the data so later calls fetch fully.
     */
    private WebObjectInfoImpl getDefinition()
            throws WebObjectsException {
        boolean resetData = this.reportData == null;
        if (resetData) {
            populateReportData(pollForResults("", 256, ""));
        }
        WebObjectInfoImpl woi = this.reportData.getReportDefinition();
        if (resetData) {
            this.reportData = null;
            this.populated = false;
        }
        return woi;
    }

    public String saveDerivedElements(String deFolderID, String deOwnerID, String deOwnerType, String eleListXML, boolean isCreated)
            throws WebObjectsException, WebReportValidationException {
        IDSSXMLReportServer rs = WebUtils.getReportServer();

        IntWrapper iw = new IntWrapper();
        String retVal = null;
        try {
            retVal = rs.SaveDerivedElements(this.factory.getIServerSession().getSessionID(), getMessageID(), deFolderID, deOwnerID, deOwnerType, eleListXML, isCreated, iw);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return retVal;
    }

    void onParsingEnd() {
        this.isStale = false;
    }

    public String getCubeName() {
        if (this.sourceCube != null) {
            return this.sourceCube.getName();
        }
        return this.cubeName;
    }

    /**
     * Report type 8 switches the element source to type 2, bound to this message ID.
     */
    void initElementSource(WebAttribute attr, WebElementSource src)
            throws WebObjectsException, IllegalArgumentException {
        WebReportData wr = getResults();
        if (wr.getType() == 8) {
            src.changeType(2, getMessageID());
        }
    }

    public WebExpression getLimitSummary(int aggregateFunction)
            throws WebObjectsException {
        return LimitExpressionFactory.newSummary(this, aggregateFunction);
    }

    /**
     * Reads the working set without fetching, so it must already exist; an unknown object yields
     * null.
     */
    public WebExpression getUnitLimit(WebObjectInfo oi) {
        WebObjectInfoImpl obj = this.workingSet.findLimitObject(oi.getID());
        WebExpression expr = null;
        if (obj != null) {
            expr = obj.getWorkingSetInfo(this.workingSet).getLimitExpression();
        }
        return expr;
    }

    /**
     * Ensures the working set first. An object without a limit entry is added to the disabled set
     * before the limit is attached, and the limit is recorded in the delta.
     */
    public void setUnitLimit(WebObjectInfo target, WebExpression expr) {
        try {
            getWorkingSet();
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }
        WebObjectInfoImpl woi = this.workingSet.findLimitObject(target.getID());
        if (woi == null) {
            this.workingSet.addToDisabled((WebObjectInfoImpl) target);
            woi = (WebObjectInfoImpl) target;
        }
        WebWorkingSetInfo wsi = woi.getWorkingSetInfo(this.workingSet);
        wsi.setLimitExpression((WebExpressionImpl) expr);

        getDelta().appendAddLimitToBase(woi, (WebExpressionImpl) expr);
    }

    /**
     * Changes the delta only when a limit expression actually exists.
     */
    public void removeUnitLimit(String limitID) {
        WebObjectInfoImpl limited = this.workingSet.getLimitObject(limitID);
        if (limited.getWorkingSetInfo(this.workingSet).getLimitExpression() != null) {
            limited.getWorkingSetInfo(this.workingSet).removeLimitExpression();

            getDelta().appendRemoveLimitFromBase(limited);
        }
    }

    /**
     * Stores the level on the working-set entry and records it in the delta.
     */
    public void setDefaultExpansionLevel(WebAttribute att, int expansionLevel) {
        WebObjectInfoImpl wOI = this.workingSet.getLimitObject(att.getID());
        wOI.getWorkingSetInfo(this.workingSet).setDefaultExpansionLevel(expansionLevel);

        getDelta().appendSetDefaultExpansionLevel(wOI, expansionLevel);
    }

    public int getDefaultExpansionLevel(WebAttribute att) {
        return this.workingSet.getLimitObject(att.getID()).getWorkingSetInfo(this.workingSet).getDefaultExpansionLevel();
    }

    public boolean isExpansionLevelInhereted(WebAttribute att) {
        return this.workingSet.getLimitObject(att.getID()).getWorkingSetInfo(this.workingSet).isExpansionLevelInhereted();
    }

    /**
     * Report type 8 reads derived elements from the template attribute; other types read them from
     * the working set.
     */
    public WebDerivedElements getDerivedElements(WebAttribute attr)
            throws WebObjectsException, UnsupportedOperationException, IllegalArgumentException {
        WebReportData wr = null;
        WebDerivedElements deList = null;
        wr = getResults();
        if (wr.getType() == 8) {
            WebTemplate template = getTemplate();
            WebTemplateUnit tunit = template.getTemplateUnit(attr);
            deList = ((WebTemplateAttribute) tunit.getTarget()).getDerivedElements();
        } else {
            deList = getWorkingSet().getDerivedElements(attr);
        }
        return deList;
    }

    /**
     * Picks the stream wrapper when useSteaming is true and the string wrapper otherwise.
     */
    private ResultWrapper getResultWrapper() {
        ResultWrapper wrapper;
        if (useSteaming()) {
            wrapper = new StreamResultWrapper();
        } else {
            wrapper = new StringResultWrapper();
        }
        return wrapper;
    }

    /**
     * Returns 2 by default. For XDA type 2, a null attribute or subtype 3076 reads the mode from
     * the "MDX Syntax" property set, defaulting to 1, and other attributes give 0. A non-numeric
     * property value throws NumberFormatException.
     */
    public int getDESourceMode(WebAttribute attr)
            throws WebObjectsException, IllegalArgumentException {
        int mode = 2;
        if (getXdaType() == 2) {
            if ((attr == null) || (attr.getSubType() == 3076)) {
                mode = 1;
                WebPropertySet oProp = getPropertySet(2, "MDX Syntax");
                if (oProp != null) {
                    mode = Integer.parseInt(oProp.getItemByName("Calculated Members MDX Pass-through Option").getValue());
                }
            } else {
                mode = 0;
            }
        }
        return mode;
    }

    /**
     * Returns 0 when no source table exists, which may cost one populate through getSourceTable.
     */
    public int getXdaType()
            throws WebObjectsException {
        WebTable sourceTable = getSourceTable();
        return sourceTable != null ? sourceTable.getXDAType() : 0;
    }

    public KeyedList<RWUnitInfo> getUnitInfos() {
        return null;
    }

    public boolean getIsPVPartialExecution() {
        return false;
    }

    public void setIsPVPartialExecution(boolean isPartialExecution) {
    }

    /**
     * Only the image slot is filled; the second slot stays null.
     */
    byte[][] loadGraphData(int iGraph, String resultAreaSettings, String graphPropertySet, String extParam, int sizedOnClient, IntWrapper status)
            throws WebObjectsException {
        byte[][] graphData = new byte[2][];
        byte[] imgData = loadGraph(iGraph, resultAreaSettings, graphPropertySet, extParam, sizedOnClient, status);
        graphData[0] = imgData;
        return graphData;
    }

    public WebObjectInfo getSourceCube() {
        return this.sourceCube;
    }

    void setSourceCube(WebObjectInfo cube) {
        this.sourceCube = cube;
    }

    public int getGatewayJsonVersion() {
        return this.gatewayJSONversion;
    }

    public void setGatewayJsonVersion(int version) {
        this.gatewayJSONversion = version;
    }

    public void setJobId(int id) {
        this.jobId = id;
    }

    public int getJobId() {
        return this.jobId;
    }

    /**
     * Empties the generic delta only; filter, template and property changes are untouched.
     */
    public void resetDelta() {
        this.delta.reset();
    }

    public void setCubeRepublishType(int type) {
        this.delta.appendSetCubeRepublishBehavior(type);
    }

    public void setDataLanguages(boolean include, List<String> langs) {
        this.delta.appendSetDataLanguages(include, langs);
    }

    public void setDataPartition(String agentName, int low, int high) {
        this.delta.appendSetDataPartition(agentName, low, high);
    }

    public void setIRROptions(String uid, int leafSource, int block, int computation) {
        this.delta.appendSetIRROptions(uid, leafSource, block, computation);
    }

    public int getInboxMsgResultFlags() {
        return this.inboxMessageResultFlags;
    }

    public void setInboxMsgResultFlags(int flags) {
        this.inboxMessageResultFlags = flags;
    }

    public void setInboxMsgType(int type) {
        this.inboxMessage.setType(type);
    }

    /**
     * Holds one reply as a string. Polling reuses the outer polling loop, while direct requests
     * call GetExecutionResultsEx without the inbox-message result flags. Both kinds of request set
     * or clear the instance's error flag.
     */
    private class StringResultWrapper
            implements WebReportInstanceImpl.ResultWrapper {
        private String resultXML;
        IDSSXMLReportServer rs = WebUtils.getReportServer();

        private StringResultWrapper() {
        }

        public int pollForResults(String windowSettings, int flags, String extParam) throws WebObjectsException {
            IntWrapper intW = new IntWrapper();
            this.resultXML = WebReportInstanceImpl.this.pollForResults(this.rs, windowSettings, flags, extParam, intW);
            return intW.getInt();
        }

        /**
         * The style argument is not sent; the stateID argument is used instead of the message's
         * current state ID.
         */
        public int getExecutionResults(int flags, String windowSettings, String styleXsl, String extParam, int stateID) throws MSTRWebAPIException, WebObjectsException {
            try {
                IntWrapper intW = new IntWrapper();
                this.resultXML = this.rs.GetExecutionResultsEx(WebReportInstanceImpl.this.factory.getIServerSession().getSessionID(), WebReportInstanceImpl.this.inboxMessage.getID(), flags, windowSettings, stateID, extParam, intW);
                WebReportInstanceImpl.this.instanceInError = false;
                return intW.getInt();
            } catch (MSTRWebAPIException e) {
                WebReportInstanceImpl.this.instanceInError = true;
                throw e;
            }
        }

        /**
         * Empty or null XML counts as no results.
         */
        public boolean hasResults() {
            return StringUtils.isNotEmpty(this.resultXML);
        }

        public Reader getReader() {
            return new StringReader(this.resultXML == null ? "" : this.resultXML);
        }

        /**
         * Drops the XML so the wrapper holds nothing after use.
         */
        public void close() {
            this.resultXML = null;
        }
    }

    /**
     * Holds one server stream at a time. Each repeat poll and each direct request releases the
     * previous connection before opening a new one, and close releases the last one.
     */
    private class StreamResultWrapper
            implements WebReportInstanceImpl.ResultWrapper {
        private IResultsAsStream resultStream;
        private IDSSXMLReportServer rs = WebUtils.getReportServer();

        private StreamResultWrapper() {
        }

        /**
         * Mirrors the outer polling loop for streams: a synchronous instance re-requests after
         * each sleep while keepPolling allows, writing the instance status each time.
         */
        public int pollForResults(String windowSettings, int flags, String extParam) throws WebObjectsException {
            this.resultStream = null;
            try {
                this.resultStream = this.rs.GetExecutionResultsAsStream(WebReportInstanceImpl.this.factory.getIServerSession().getSessionID(), WebReportInstanceImpl.this.inboxMessage.getID(), flags, windowSettings, WebReportInstanceImpl.this.inboxMessage.getStateID(), extParam);

                WebReportInstanceImpl.this.instanceInError = false;
            } catch (MSTRWebAPIException e) {
                WebReportInstanceImpl.this.instanceInError = true;
                throw new WebObjectsException(e);
            }
            WebReportInstanceImpl.this.status = this.resultStream.getResultCode();
            if (!WebReportInstanceImpl.this.async) {
                long totalTime = 0L;
                while (WebReportInstanceImpl.this.keepPolling(WebReportInstanceImpl.this.status, totalTime)) {
                    this.resultStream.releaseConnection();
                    long start = System.currentTimeMillis();
                    WebStatsHelper.sleep(WebReportInstanceImpl.this.pollingFrequency, WebReportInstanceImpl.CLASSNAME, "pollForResults");
                    try {
                        this.resultStream = this.rs.GetExecutionResultsAsStream(WebReportInstanceImpl.this.factory.getIServerSession().getSessionID(), WebReportInstanceImpl.this.inboxMessage.getID(), flags, windowSettings, WebReportInstanceImpl.this.inboxMessage.getStateID(), extParam);

                        WebReportInstanceImpl.this.instanceInError = false;
                    } catch (MSTRWebAPIException e) {
                        WebReportInstanceImpl.this.instanceInError = true;
                        throw new WebObjectsException(e);
                    }
                    WebReportInstanceImpl.this.status = this.resultStream.getResultCode();
                    totalTime += System.currentTimeMillis() - start;
                }
            }
            return this.resultStream.getResultCode();
        }

        public int getExecutionResults(int flags, String windowSettings, String styleXsl, String extParam, int stateID) throws MSTRWebAPIException, WebObjectsException {
            try {
                if (this.resultStream != null) {
                    this.resultStream.releaseConnection();
                }
                this.resultStream = this.rs.GetExecutionResultsAsStream(WebReportInstanceImpl.this.factory.getIServerSession().getSessionID(), WebReportInstanceImpl.this.inboxMessage.getID(), flags, windowSettings, stateID, extParam);

                WebReportInstanceImpl.this.instanceInError = false;
            } catch (MSTRWebAPIException e) {
                WebReportInstanceImpl.this.instanceInError = true;
                throw e;
            }
            return this.resultStream.getResultCode();
        }

        /**
         * Needs a stream from a poll or direct request first; any content length above zero counts
         * as results.
         */
        public boolean hasResults() {
            return this.resultStream.getContentLength() > 0L;
        }

        public Reader getReader() throws WebObjectsException {
            try {
                return this.resultStream.getReader();
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        }

        public void close() {
            if (this.resultStream != null) {
                this.resultStream.releaseConnection();
            }
        }
    }

    // Fetches execution results either as one string or as a server stream.
    private static abstract interface ResultWrapper {
        /**
         * Returns the status code of the poll.
         */
        public abstract int pollForResults(String paramString1, int paramInt, String paramString2)
                throws WebObjectsException;

        /**
         * Returns the status code of a single direct request made with the given flags, settings,
         * style, parameters and state ID.
         */
        public abstract int getExecutionResults(int paramInt1, String paramString1, String paramString2, String paramString3, int paramInt2)
                throws MSTRWebAPIException, WebObjectsException;

        public abstract boolean hasResults();

        public abstract Reader getReader()
                throws WebObjectsException;

        public abstract void close();
    }

    /**
     * Connects the grid-width logic to this instance: properties come from the template set
     * "ColumnWidthProperties", edits go to the instance's properties and delta, and support
     * depends on the column-width setting.
     */
    class ReportGridWidthsImpl
            extends WebGridWidthsImpl {
        ReportGridWidthsImpl() {
            super(WebReportInstanceImpl.this.factory.getIServerSession());
        }

        WebViewInstance getViewInstance() {
            return WebReportInstanceImpl.this;
        }

        /**
         * Adds flag 0x20000 before reading the grid so the data includes what the widths need.
         */
        WebReportGridImpl getGrid()
                throws WebObjectsException {
            WebReportInstanceImpl.this.setResultFlags(WebReportInstanceImpl.this.getResultFlags() | 0x20000);
            return ((WebReportGridImpl) getViewInstance().getGridData().getWebReportGrid());
        }

        boolean supported() {
            return WebReportInstanceImpl.this.getResultSettings().getColumnWidthEnabled();
        }

        /**
         * Fetched once and reused for later width reads.
         */
        protected WebPropertySet getCWProperties()
                throws WebObjectsException {
            if (this.columnWidthProperties == null) {
                this.columnWidthProperties = WebReportInstanceImpl.this.getPropertySet(4, "ColumnWidthProperties");
            }
            return this.columnWidthProperties;
        }

        void setDefaultForProperty(int propertyType, String propertyGroup, String propertyName)
                throws IllegalArgumentException, WebObjectsException {
            WebReportInstanceImpl.this.setDefaultForProperty(propertyType, propertyGroup, propertyName);
        }

        void setProperty(int preferredType, String propertyGroup, String propertyName, String propertyValue)
                throws IllegalArgumentException, WebObjectsException {
            WebReportInstanceImpl.this.setProperty(preferredType, propertyGroup, propertyName, propertyValue);
        }

        ColumnWidthDelta getDelta() {
            return WebReportInstanceImpl.this.getDelta();
        }
    }
}
