/*
 * Holds one document instance tied to a server message ID and loads its definition, data, prompts
 * and properties on demand by asking the document server for results with a result-flag mask and
 * an extendable-parameter XML string, then parsing the reply through the nested SAX handlers. The
 * current execution mode lives in resultSettings, while lastExecMode records the mode last applied
 * on the server; applyChangesAndPollStatus compares the two to decide whether pending edits or a
 * re-execution must be sent before polling. Local edits to property groups, graphs, view media,
 * icon path and abbreviation are gathered by getDeltaXmlBuf into one delta that also feeds
 * isModified. The instance can be written out and rebuilt either as flat tokens in doFlatState or
 * as XML state through doXMLState and StateHandler, and both directions must keep the same field
 * order. Reset methods drop the cached definition and data so that the next accessor fetches them
 * again.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.EnumRWUnitTypes;
import com.ralrerix.web.objects.rw.RWData;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWDetailsFormatter;
import com.ralrerix.web.objects.rw.RWDocumentDetails;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.objects.rw.RWMessage;
import com.ralrerix.web.objects.rw.RWSecondaryDataProviderHelper;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWVisitor;
import com.ralrerix.web.objects.rw.RWVisitor2;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IResultsAsStream;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Document instance bound to one server message; definition, data, manipulators and settings are
 * cached here between requests and cleared by resetAfterRebuild, discardState or flushUserCache,
 * so any accessor that finds its field null refetches from the server.
 */
class RWInstanceImpl extends CommonDocumentInstanceImpl implements RWInstance, EnumRWUnitTypes {
    /**
     * Starting value for extParams in the polling helpers, replaced in both branches of the 0x40
     * result-flag check before use.
     */
    private static final String EMPTY_EXT_PARAMETER = "<extendable_parameter/>";

    private static final String CLASSNAME = RWInstanceImpl.class.getName();

    /**
     * Created when the parser meets "rwdef" or a page-by tree element, and set back to null on
     * rebuild or discard; getDefinitionImpl exposes it only once its isPopulated flag is true.
     */
    private RWDefinitionImpl definition;

    /**
     * Created on the first "rwd" element parsed; while it is non-null, optimizeResultFlags strips
     * the data bits so the server does not resend data already held.
     */
    private RWDataImpl data;

    /**
     * Created lazily by getRWManipulator or getRWManipulatorImpl; its deltas count toward
     * isModified and needForceApplyChanges, and rebuild drops it.
     */
    private RWManipulationImpl rwManipulator;

    /**
     * Created only through getRWDeferredManipulatorImpl(true); on rebuild it is reset in place
     * rather than dropped, and its changes join the delta built by getDeltaXmlBuf.
     */
    private RWDeferredManipulationImpl rwDeferredManipulator;

    /**
     * Parser and builder of the instance XML; populate(Reader, int) replaces it on each call
     * unless the flags equal 134217728, the value getMessageObjectImpl passes, so a message
     * refresh keeps the object info already parsed.
     */
    RWInstanceObjectInfo oiHelper;

    /**
     * Always assigned together with resultSettings.setExportSettings, so both references point to
     * the same export settings object.
     */
    RWExportSettingsImpl exportSettings;

    /**
     * Settings object for the current execution mode; getType() is the mode used throughout, and a
     * mode change replaces the whole object instead of mutating it.
     */
    private RWSettingsImpl resultSettings;

    /**
     * Keyed by unit node key, or by DUMMY_DOCUMENT_KEY for document-level properties;
     * getPropertyGroupListHelper adds entries on first access, and state saving and delta building
     * iterate over it.
     */
    private HashMap<String, RWPropertyGroupHelper> propGroupMap;

    /**
     * Key reserved for the document-level property group; PropGroupMapManipulationBuilder skips it
     * so those properties go only into the separate delta from getDocumentPropertiesDelta.
     */
    private static final String DUMMY_DOCUMENT_KEY = "DocumentProperties";

    /**
     * Property set and property names read and written as the document format version by
     * getDocumentFormatVersion and setDocumentFormatVersion.
     */
    private static final String DOCUMENT_PROPERTIES_PROPSET = "RWDocumentProperties";

    private static final String DEFAULTS_VERSION_PROPERTY = "DefaultsVersion";

    /**
     * Created only by getGraphsContainer(true); callers passing false must handle null.
     */
    private RWGraphsContainerImpl graphsContainer;

    /**
     * Mode last applied on the server; -1 means unknown, which makes modeSwitched() report a
     * switch for any current mode other than -1 and so can lead to a rebuild.
     */
    private int lastExecMode = -1;

    /**
     * Set when a mode switch or changed export settings needs a server re-execution; applyChanges
     * and applyExecutionFlagsChange clear it after they succeed, and it is saved in both state
     * formats.
     */
    private boolean rebuildWithNewExecutionFlags = false;

    private RWExportHelperImpl exportHelper;

    private WebVisualizationSettings visualizationSettings;

    /**
     * Pending abbreviation; while non-null it adds a delta of method 76 and a "new_abbrev" element
     * to the state body.
     */
    private String newAbbreviation;

    /**
     * A TreeMap once created, so the "ressets" extendable parameter lists view formats in
     * ascending key order.
     */
    private Map<Integer, RWGridGraphSettings> gridGraphSettings;

    /**
     * -2 means the version has not been read yet, and -1 means reading it failed or no document
     * properties exist.
     */
    private int docFormatVersion = -2;

    /**
     * Empty string means no layout; the setter turns null into "", so this field never holds null.
     */
    private String curLayoutKey = "";

    /**
     * Created lazily by getGridGraphSettings; it supplies the report result flags 2 and 3 that go
     * into every extendable parameter.
     */
    private RWResultSettingsImpl reportResultSettings;

    private WebViewMediaSettingsImpl viewMediaSettings;

    /**
     * Null until incremental fetch is requested or restored from state; hasIncrFetch tests it, and
     * addIncrementalFetchExtParam writes its parameters when present.
     */
    private RWIncrementalFetchSettingsImpl incrFetchSettings;

    /**
     * Set through forceApplyChanges() so that a mode-2 instance still applies edits; applyChanges
     * clears it after a successful apply.
     */
    boolean forceApplyChanges;

    /**
     * Local change flag only; isModified() also checks the definition, both manipulators and the
     * delta XML.
     */
    private boolean isModified;

    /**
     * Cached tri-state: -1 unknown, 0 single layout, 1 multi layout; filled by isMultiLayout() or
     * at the end of parsing.
     */
    private int isMultiLayout = -1;

    private String iconPath;

    /**
     * Set by setIconPath when the path changes; while true, getDeltaXmlBuf adds an "icp" object
     * manipulation.
     */
    private boolean isIconPathModified = false;

    /**
     * Node and control keys reported as updated by the server or restored state; stays null when
     * no update key collection was seen.
     */
    private Set<String> updatedUnits;

    /**
     * Manipulation XML saved by discardState(true) without its outer rw_manipulations tags, so it
     * can be placed inside another manipulations element.
     */
    private String preservedDeltaXml;

    private String lastUpdate = "";

    /**
     * Cached project setting; empty means not yet read, and isSingleSourceGrid stores "-1" before
     * the lookup so a failed lookup is not repeated.
     */
    private String singleSourceGrid;
    
    /**
     * When false, getStateID returns -1 instead of the message's state ID in every server call
     * that passes it.
     */
    private boolean supportsUndo;

    private boolean isPVPartialExec = false;


    private byte[] exportCacheID;
    
    private PersonalViewExecutionInfo pvInfo;

    private boolean isClientAuto = false;

    /**
     * Defaults to true; the static block below may switch it off from the system default
     * preferences, and addEmptyPageBys does nothing while it is false.
     */
    static private boolean generateEmptyPageBySection = true;

    /**
     * Sent to GetJsonResults on each JSON poll; getResultsAsJson also writes "2" into the gateway
     * version element when this is 2 or more, otherwise "1".
     */
    private int gatewayJsonVersion = 1;
    
    /**
     * When non-empty, addCurrentPageKeyExtParameter sends it as the single target key in the
     * extendable parameters.
     */
    private String currentPageKey;

    private int jobID = 0;

    /**
     * Passed on the first XML poll, on each stream poll and to getStatusFromServer when the
     * message is refreshed.
     */
    private int inboxMessageResultFlags = 0;
    
    static {
        // Runs once when the class loads: only the value "1" keeps the flag on and any other
        // non-null value turns it off, while a missing preference or any exception leaves the
        // default true.
        String str;
        try {
            str = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("generateEmptyPageBySection");            
            if (str != null)
                generateEmptyPageBySection = "1".equals(str);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Saved as "mdf" in both state formats; isDirty() combines it with isModified(), and the
     * save-as methods keep it only when bit 1 of saveAsFlags is set.
     */
    boolean isDirty;

    /**
     * Created lazily by getSecondaryDataProviderHelperImpl and told about each unit before
     * onRemoveUnit drops that unit's properties.
     */
    RWSecondaryDataProviderHelperImpl sdpHelper;

    /**
     * Set through setId; debugPopulate parses directly when it is null and only uses the MLDoc.xml
     * file otherwise.
     */
    private String docId;

    private RWDataSettings dataSettings = new RWDataSettingsImpl();

    /**
     * Created when the parser meets "rwdts"; getDocumentDetails runs a full populate while it is
     * null.
     */
    private RWDocumentDetailsImpl documentDetails;

    /**
     * Created by getDetailsFormatter; when modified, getTempResultFlags ORs 0x8002000 into the
     * flags and its XML goes into the extendable parameters.
     */
    private RWDetailsFormatterImpl detailsFormatter;

    /**
     * One-shot grid incremental-fetch request: populate(Reader, int) applies it to grid units
     * after the next parse with a populated definition, then clears it.
     */
    private RWGridIfSettingsImpl gridIfCommand;

    /**
     * With null settings the instance starts in mode 1; lastExecMode starts equal to the settings
     * type, so the first poll does not see a mode switch unless the mode is changed afterwards.
     */
    RWInstanceImpl(WebObjectsFactory f, String molID, RWSettings settings) {
        super(f, molID);
        inboxMessage = new RWMessageImpl(factory, molID, this);
        propGroupMap = new HashMap<String, RWPropertyGroupHelper>();
        graphsContainer = null;
        if (settings == null)
            this.resultSettings = getSettings(1);
        else
            this.resultSettings = (RWSettingsImpl) settings;

        exportSettings = null;
        exportHelper = null;

        lastExecMode = resultSettings.getType();

        visualizationSettings = null;
        newAbbreviation = null;
        gridGraphSettings = null;
    }

    /**
     * Sets the job ID.
     * 
     * @param jobID
     */
    public void setJobID(int jobID) {
        this.jobID = jobID;
    }

    /**
     * Returns the job ID.
     */
    @Override
    public int getJobID() {
        return jobID;
    }

    /**
     * @return the curLayoutKey
     */
    public String getCurrentLayoutKey() {
        return curLayoutKey;
    }

    /**
     * @param curLayoutKey
     *            the curLayoutKey to set
     */
    public void setCurrentLayoutKey(String curLayoutKey) {
        // Null becomes "" before the comparison, so the field never holds null and isModified is
        // set only on a real change; for example setting "K1" when the key is already "K1" leaves
        // the instance unmodified.
        if (curLayoutKey == null) {
            curLayoutKey = "";
        }
        if (curLayoutKey.equals(this.curLayoutKey) == false) {
            this.curLayoutKey = curLayoutKey;
            isModified = true;
        }
    }

    /**
     * With -1 the next applyChangesAndPollStatus sees a mode switch and, unless one of the exempt
     * mode pairs matches, rebuilds with new execution flags.
     */
    void resetLastExecutionMode() {
        this.lastExecMode = -1;
    }

    void resetAfterRebuild() {
        resetAfterRebuild(null);
    }

    /**
     * Drops everything parsed from the old execution so the next accessor refetches it:
     * definition, data, manipulator and property groups are cleared, graphs are reset and export
     * data flushed, status returns to the same value flushUserCache uses, and prompts are dropped;
     * a new message object is made only when newMolID is non-null and differs from the current
     * message ID.
     */
    void resetAfterRebuild(String newMolID) {
        definition = null;
        if (getGraphsContainer(false) != null)
            getGraphsContainer(false).reset();
        if (exportHelper != null)
            exportHelper.flushData();
        data = null;
        rwManipulator = null;
        propGroupMap = new HashMap<String, RWPropertyGroupHelper>();
        status = -9483;
        // Mode 2 keeps its fresh-execution setting; every other mode is set back to non-fresh
        // after a rebuild.
        if (resultSettings.getType() != 2) {
            resultSettings.setFreshExecution(false);
        }

        prompts = null;

        if (rwDeferredManipulator != null)
            rwDeferredManipulator.reset();

        isModified = false;
        if ((newMolID != null) && (StringUtils.isNotEqual(newMolID, getMessageID()))) {
            inboxMessage = new RWMessageImpl(factory, newMolID, this);
        }
    }

    /**
     * A drill replaces the instance contents in the same way as a rebuild, including switching to
     * the new message ID when it changes.
     */
    void resetAfterDrill(String newMolID) {
        resetAfterRebuild(newMolID);
    }

    /**
     * Loads the definition on first use with a fixed flag mask; 41943105 has bit 0x40 set, so
     * populate builds the full extendable parameters via getExtParams(false), and throwIfNotReady
     * makes it throw when results are not ready.
     */
    public RWDefinition getDefinition() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getDefinition");
        try {
            if (definition == null) {
                int flags = 41943105;
                populate(flags, true);
            }
            return definition;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getDefinition", definition);
        }
    }

    @Override
    public RWDefinition getDefinitionNoLoad() {
        return definition;
    }

    /**
     * Returns null both when no definition exists and when one exists but is not populated yet, so
     * callers treat null as meaning the definition must still be fetched.
     */
    RWDefinitionImpl getDefinitionImpl() {
        return ((definition != null) && definition.isPopulated) ? definition : null;
    }

    /**
     * Loads data on first use: the mask always asks for 0x2000002 and 0x100, adds 0x200 when
     * drilling is enabled, and adds bit 1 when no populated definition exists, so both come back
     * in one call; for example with drilling on and no definition the mask is 0x2000303.
     */
    public RWData getData() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getData", "Property value", data);

        try {
            if (data == null) {
                int flags = 0x2000002 | 0x100;
                if (isDrillEnabled())
                    flags |= 0x200;
                if (this.getDefinitionImpl() == null) {
                    flags |= 1;
                }
                populate(flags, true);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getData", data);
        }
        return data;
    }

    RWDataImpl getDataImpl() {
        return data;
    }

    /**
     * Iterates the whole document from no particular layout key; designMode picks the definition
     * instead of the data.
     */
    void iterate(RWVisitor visitor, boolean designMode) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "iterate", new Object[] { visitor, String.valueOf(designMode) });
        try {
            iterate(visitor, null, designMode);
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "iterate");
        }
    }

    /**
     * Builds iterate settings whose layout key requests full iteration for that layout, then
     * delegates to the settings-based overload.
     */
    void iterate(RWVisitor visitor, String forceFullIterationInstanceKey, boolean designMode)
            throws WebObjectsException {
        RWIterateSettings settings = getWebObjectsFactory().getRWSource().createIterateSettings();
        settings.setLayoutKey(forceFullIterationInstanceKey);
        settings.setDesignMode(designMode);

        iterate(visitor, settings);
    }

    /**
     * Nothing is visited when the definition cannot be loaded; design mode walks the populated
     * definition, otherwise data is loaded if needed and walked, and an RWVisitor2 is wrapped so
     * it also receives onStart before and onEnd after the walk.
     */
    public void iterate(RWVisitor visitor, RWIterateSettings settings) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "iterate", new Object[] { visitor, settings });
        try {
            if (getDefinition() != null) {
                RWVisitor2 visitor2Wrapper = null;

                if (visitor instanceof RWVisitor2) {
                    // The wrapper replaces the caller's visitor, so the definition or data walk
                    // calls the adapter, which forwards to the RWVisitor2.
                    visitor = visitor2Wrapper = RWVisitorToRWVisitor2.create((RWVisitor2) visitor, settings);
                }

                if (settings == null) {
                    settings = getWebObjectsFactory().getRWSource().createIterateSettings();
                }

                if (visitor2Wrapper != null) {
                    visitor2Wrapper.onStart(getDefinitionImpl());
                }

                if (settings.isDesignMode()) {
                    getDefinitionImpl().iterate(visitor, settings);
                } else if (getData() != null) {
                    data.iterate(visitor, settings);
                }

                if (visitor2Wrapper != null) {
                    visitor2Wrapper.onEnd();
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "iterate");
        }
    }

    /**
     * When resetIfServerBusy is true it first waits until the status matches one of the listed
     * ready values, then creates the manipulator on first use; getRWManipulatorImpl returns the
     * same object without waiting.
     */
    public RWManipulation getRWManipulator(boolean resetIfServerBusy) throws WebObjectsException {
        if (resetIfServerBusy) {
            int[] waitFlags = { 1, 21 };
            waitTillIServerReady(waitFlags);
        }
        if (rwManipulator == null) {
            rwManipulator = new RWManipulationImpl(factory, this);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getRWManipulator", "Property value", rwManipulator);
        return rwManipulator;
    }

    public RWManipulation getRWManipulator() throws WebObjectsException {
        return getRWManipulator(true);
    }

    public int getStateID() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getStateID", "Property value", "-1");
        // Undo support decides the state ID: with undo off every server call passes -1 instead of
        // the message's current state.
        return ((inboxMessage != null) && supportsUndo) ? inboxMessage.getStateID() : -1;
    }

    public void setStateID(int stateID) {
        if (inboxMessage != null)
            inboxMessage.setStateID(stateID);
    }

    /**
     * Derives the execution mode from the message's execution flags by taking the first matching
     * bit in a fixed order, so flags holding both 0x20000 and 4 give mode 2; with no message, mode
     * stays 1 and lastExecMode becomes -1, and in every case resultSettings is replaced for the
     * chosen mode.
     */
    void initializeFromMessage(RWExportSettingsImpl settings) throws WebObjectsException {
        int mode = 1;
        WebMessageImpl msg = getMessageObjectImpl(true);
        if (msg != null) {
            int flags = msg.getExecutionFlags();
            if ((flags & 0x20000) != 0) {
                mode = 2;
                lastExecMode = 2;
            } else if ((flags & 4) != 0) {
                mode = 1;
                lastExecMode = 1;
            } else if ((flags & 0x10000000) != 0) {
                mode = 3;
                lastExecMode = 3;
            } else if ((flags & 0x20000000) != 0) {
                mode = 4;
                lastExecMode = 4;
            } else if ((flags & 0x4000000) != 0) {
                mode = 7;
                lastExecMode = 7;
            } else if ((flags & 0x8000000) != 0) {
                mode = 8;
                lastExecMode = 8;
            }

            // If export setting from message is different from that given by
            // user, then force
            // a reexport of the message.
            RWExportSettingsImpl msgExportSettings = ((RWMessageImpl) msg).getExportSettings();
            // A difference between the caller's export settings and the message's settings forces
            // a re-execution on the next poll, because lastExecMode becomes -1.
            if (settings != null && !settings.equals(msgExportSettings)) {
                lastExecMode = -1;
            }

            //If we have an export setting from the message, dont replace with the given.
            if (msgExportSettings != null) {
                // The message's export settings take priority, and a copy is stored so later edits
                // do not change the message's own object.
                this.exportSettings = RWExportSettingsFactory.getInstance().copySettings(msgExportSettings);
            }
            else
            {
            	this.exportSettings = RWExportSettingsFactory.getInstance().copySettings(settings);
            }            
        } else {
            lastExecMode = -1;
        }

        resultSettings = this.getSettings(mode);
        resultSettings.setExportSettings(this.exportSettings);
    }

    /**
     * Sends pending changes and then fully populates before returning the status, so callers see
     * fresh data when the status is a result status.
     */
    public int pollStatus() throws WebObjectsException {
        int statusToReturn = 0;
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "pollStatus");

            applyChangesAndPollStatus(false);

            statusToReturn = status;

            return status;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "pollStatus", String.valueOf(statusToReturn));
        }
    }

    /**
     * Same change handling as pollStatus, but only asks the server for status and does not fetch
     * or parse data.
     */
    public int pollStatusOnly() throws WebObjectsException {
        applyChangesAndPollStatus(true);
        return status;
    }

    /**
     * Asks for status with the status-only mask 33554432 and empty extendable parameters, and
     * returns the status without changing the field or parsing anything.
     */
    int checkStatus() throws WebObjectsException {
        IntWrapper execStatus = new IntWrapper();
        pollForResults(WebUtils.getDocumentServer(), 0, 33554432, "", execStatus);

        return execStatus.getInt();
    }

    /**
     * execFlags of 0 selects the XML results call and any other value the JSON call with the same
     * message, state and parameters; in synchronous mode it repeats the call every
     * pollingFrequency until keepPolling rejects the status or elapsed time, while in asynchronous
     * mode it returns the first reply, and server exceptions are wrapped.
     */
    private Object pollForResults(IDSSXMLDocumentServer docServer, int execFlags, int resultFlags, String extParams,
            IntWrapper execStatus) throws WebObjectsException {
    	String ISID = factory.getIServerSession().getSessionID();
        Object retVal = null;

       	int jsonContextDetailFlags = resultSettings.getJsonContextDetailFlags();
        
        try {
            if (execFlags == 0) {
                retVal = docServer.GetExecutionResultsEx(ISID, getMessageID(), resultFlags, getStateID(),
                        inboxMessageResultFlags, extParams, execStatus);
            } else {
                retVal = docServer.GetJsonResults(ISID, getMessageID(), resultFlags, jsonContextDetailFlags,
                        getStateID(), extParams, execStatus, execFlags, gatewayJsonVersion);
            }
        } catch (MSTRWebAPIException mwe) {
            throw new WebObjectsException(mwe);
        }

        // This local shadows the status field, so callers must copy execStatus into the field
        // themselves, as pollAndPopulate does.
        int status = execStatus.getInt();

        if (!this.async) {
            long timeSpent = 0;

            while (keepPolling(status, timeSpent)) {

                long time1 = System.currentTimeMillis();
                WebStatsHelper.sleep(this.pollingFrequency, CLASSNAME, "pollForResults");

                try {
                    if (execFlags == 0) {
                        retVal = docServer.GetExecutionResultsEx(ISID, getMessageID(), resultFlags, getStateID(),
                                extParams, execStatus);
                    } else {
                        retVal = docServer.GetJsonResults(ISID, getMessageID(), resultFlags, jsonContextDetailFlags,
                                getStateID(), extParams, execStatus, execFlags, gatewayJsonVersion);
                    }
                } catch (MSTRWebAPIException mwe) {
                    throw new WebObjectsException(mwe);
                }

                status = execStatus.getInt();
                long time2 = System.currentTimeMillis();
                // Elapsed time counts both the sleep and the server call of each round, and
                // keepPolling receives that running total.
                timeSpent += (time2 - time1);

            }
        }

        return retVal;
    }

    /**
     * Stream counterpart of pollForResults: in synchronous mode a server error with the listed
     * code is treated as status 4 and polling goes on, while in asynchronous mode every error is
     * rethrown; the caller releases the returned stream's connection, as populate does in its
     * finally block.
     */
    private IResultsAsStream pollForResultsAsStream(IDSSXMLDocumentServer docServer, int resultFlags,
            String extParams) throws WebObjectsException {
        IResultsAsStream resultStream = null;

        int status = 0;

        try {
            resultStream = docServer.GetExecutionResultsAsStream(factory.getIServerSession().getSessionID(),
                    getMessageID(), resultFlags, getStateID(), extParams, this.inboxMessageResultFlags);
            status = resultStream.getResultCode();
        } catch (MSTRWebAPIException mwe) {
            if (this.async || (mwe.getErrorCode() != -2147468903)) {
                throw new WebObjectsException(mwe);
            } else {
                status = 4;
            }
        }

        // If the call is asynchronous, return the stream object
        // as it is without
        // processing the returned stream object further.
        if (!this.async) {
            long timeSpent = 0;
            while (keepPolling(status, timeSpent)) {
                long time1 = System.currentTimeMillis();

                WebStatsHelper.sleep(this.pollingFrequency, CLASSNAME, "pollForResultsAsStream");

                try {
                    resultStream = docServer.GetExecutionResultsAsStream(factory.getIServerSession().getSessionID(),
                            getMessageID(), resultFlags, getStateID(), extParams, this.inboxMessageResultFlags);
                    status = resultStream.getResultCode();
                } catch (MSTRWebAPIException mwe) {
                    if (mwe.getErrorCode() != -2147468903) {
                        throw new WebObjectsException(mwe);
                    } else {
                        status = 4;
                    }
                }

                long time2 = System.currentTimeMillis();
                timeSpent += (time2 - time1);
            }
        }
        return resultStream;
    }

    /**
     * {@inheritDoc}
     */
    public void discardState() throws WebObjectsException {
        discardState(false);
    }

    /**
     * {@inheritDoc}
     */
    public void discardState(boolean retainChanges) throws WebObjectsException {
        if (retainChanges) {
            preservedDeltaXml = getRWManipulatorImpl().getDeltaXML();
            if (StringUtils.isNotEmpty(preservedDeltaXml)) {
                preservedDeltaXml = preservedDeltaXml.replaceFirst("<rw_manipulations>", "");
                preservedDeltaXml = preservedDeltaXml.replaceFirst("</rw_manipulations>", "");
            }
        }

        getRWManipulatorImpl().discardChanges();
        this.definition = null;
        this.data = null;
        this.isModified = false;
        propGroupMap.clear();
    }

    /**
     * Decides between sending edits and re-executing, then polls with the wait budget reduced by
     * time already spent; for example with maxWait 10000 and an apply taking 3000 ms the poll gets
     * 7000, and -1 stays unlimited; maxWait is restored after the poll.
     */
    private void applyChangesAndPollStatus(boolean pollForStatusOnly) throws WebObjectsException {
        int prevMaxWait = maxWait;
        long startTime = System.currentTimeMillis();

        // If the mode switched or any of the export settings changed,
        // we need to force a re-execution
        if (getExecutionMode() == 5 || getExecutionMode() == 6) {
            this.rebuildWithNewExecutionFlags = false;
        } else if (modeSwitchedAndNeedsRebuild()) {
            this.rebuildWithNewExecutionFlags = true;
        } else if (this.resultSettings.isExportMode() && getExportSettingsImpl(false) != null) {
           this.rebuildWithNewExecutionFlags |= getExportSettingsImpl(false).hasSettingsChanged();
        }

        boolean ok = true;

        // Mode 2 skips applying local edits unless the mode changed or changes are forced or
        // pending in the manipulator.
        if (isModified()
                && (resultSettings.getType() != 2 || modeSwitched() || needForceApplyChanges())) {
            RWSettingsImpl settings = resultSettings;
            // Mode 5 applies edits with the settings of the mode last applied rather than its own.
            if (getExecutionMode() == 5) {
                settings = getSettings(lastExecMode);
            }

            ok = applyChanges(settings);
        } else if (rebuildWithNewExecutionFlags) {
            ok = applyExecutionFlagsChange();
        }

        // Polling still happens when applying was refused because the server is waiting for prompt
        // answers, so the prompts can be read.
        if (ok || isPromptStatus()) {
            if (maxWait != -1)
                maxWait -= (System.currentTimeMillis() - startTime);

            if (pollForStatusOnly)
                pollForResults(false, pollForStatusOnly);
            else
                populate(false);

            maxWait = prevMaxWait;
        }
    }

    private RWSettingsImpl getSettings(int execMode) {
        return RWSettingsFactory.getInstance().getSettings(execMode, factory.getIServerSession());
    }

    /**
     * Exempt pairs keep the current server execution: from mode 3, 4 or 7 to mode 1, 8 or 9, and
     * either way between 1 and 9 or between 8 and 9; for example switching from 3 to 1 needs no
     * rebuild, but from 1 to 3 it does.
     */
    private boolean modeSwitchedAndNeedsRebuild() {
        boolean modeSwitched = modeSwitched();

        if (!modeSwitched)
            return false;

        int currentMode = getExecutionMode();
        // switching from mode 3, 4 or 7 to mode 1, 8 or 9 needs no rebuild
        if ((lastExecMode == 3 || lastExecMode == 4 || lastExecMode == 7)
                && (currentMode == 1 || currentMode == 8 || currentMode == 9)) {
            return false;
        }

        // switching between modes 1 and 9 needs no rebuild
        if ((lastExecMode == 1 && currentMode == 9) || (lastExecMode == 9 && currentMode == 1)) {
            return false;
        }

        // switching between modes 8 and 9 needs no rebuild
        if ((lastExecMode == 8 && currentMode == 9) || (lastExecMode == 9 && currentMode == 8)) {
            return false;
        }

        return true;
    }

    private boolean modeSwitched() {
        return getExecutionMode() != lastExecMode;
    }

    /**
     * Refuses to apply, returning false, when the server has not reached a result status; after
     * applying, the message is marked unpopulated so the next refresh reloads it, and lastExecMode
     * records the mode used.
     */
    private boolean applyChanges(RWSettings settings) throws WebObjectsException {
        if (!pollForStatusOnly()) {
            return false;
        }
        getRWManipulatorImpl().applyChanges(settings);
        if (inboxMessage != null)
            inboxMessage.setPopulated(false);
        this.rebuildWithNewExecutionFlags = false;
        lastExecMode = settings.getType();
        this.forceApplyChanges = false;
        return true;
    }

    /**
     * Re-executes with the current settings' flags instead of sending edits, under the same
     * result-status precondition as applyChanges.
     */
    private boolean applyExecutionFlagsChange() throws WebObjectsException {
        if (!pollForStatusOnly()) {
            return false;
        }
        getRWManipulatorImpl().applyExecutionFlagsChange(resultSettings);
        this.rebuildWithNewExecutionFlags = false;
        lastExecMode = resultSettings.getType();
        return true;
    }

    /**
     * When the status is not yet a result, one status-only poll runs (which loops in synchronous
     * mode) and the refreshed status decides the answer.
     */
    private boolean pollForStatusOnly() throws WebObjectsException {
        if (!isResultStatus()) {
            status = checkStatus();
            return isResultStatus();
        } else {
            return true;
        }
    }

    /**
     * A status check sends the status-only mask; otherwise the settings' flags are trimmed by
     * optimizeResultFlags so cached definition, data and properties are not refetched.
     */
    private String pollForResults(boolean throwIfNotReady, boolean doStatusCheckOnly) throws WebObjectsException {
        int resultFlags = 0;

        if (doStatusCheckOnly) {
            resultFlags = 33554432;
        } else {
            resultFlags = resultSettings.getResultFlags();
            resultFlags = optimizeResultFlags(resultFlags);
        }

        return pollForResults(resultFlags, throwIfNotReady);
    }

    /**
     * Bit 0x40 asks for template or document properties, so it needs the full extendable
     * parameters; other masks use the lighter default set.
     */
    private String pollForResults(int resultFlags, boolean throwIfNotReady) throws WebObjectsException {
        String extParams = EMPTY_EXT_PARAMETER;
        if ((resultFlags & 0x40) != 0) {
            extParams = getExtParams(false);
        } else {
            extParams = getDefaultExtParams();
        }
        return pollAndPopulate(resultFlags, throwIfNotReady, extParams);
    }

    /**
     * Mode 6 only sends document details and client time; other modes also send report flags,
     * units filter, graph, partial CSS, grid-graph, incremental-fetch and page-key parameters, in
     * the order the calls appear, inside one extendable_parameter element.
     */
    private String getDefaultExtParams() {
        WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("extendable_parameter");
        if (getExecutionMode() != 6) {
            xmlBuilder.addRawXML(getReportExtFlags(false));
            resultSettings.addUnitsFilterExtendableParams(xmlBuilder, this);
            resultSettings.addGraphExtParameter(xmlBuilder, getDpiPreferenceValue());
            resultSettings.addPartialCSSFilterExtendableParams(xmlBuilder);
            addGridGraphSettingsExtParam(xmlBuilder);
            addIncrementalFetchExtParam(xmlBuilder);
            addCurrentPageKeyExtParameter(xmlBuilder);
        }
        addDocumentDetailsExtParam(xmlBuilder);
        WebReportPDFExportSettingsImpl.addClientTimeSettings(factory, xmlBuilder);
        xmlBuilder.closeElement();
        return xmlBuilder.getBuffer().toString();
    }

    /**
     * Non-streaming fetch: the reply must be a String; a result status parses it with the original
     * flags, and a prompt status builds prompts, refetching prompt XML with mask 134217732 when
     * the temporary flags include 0x2000000, because that reply did not contain prompts.
     */
    private String pollAndPopulate(int resultFlags, boolean throwIfNotReady, String extParams)
            throws WebObjectsException {

        IntWrapper statusWrapper = new IntWrapper();

        int tmpResultFlags = getTempResultFlags(resultFlags);

        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();

        Object retVal = pollForResults(docServer, 0, tmpResultFlags, extParams, statusWrapper);

        if (retVal instanceof String) {
            String jsonString = (String) retVal;
            status = statusWrapper.getInt();
            if (isResultStatus()) {
                // The original flags, not the temporary ones, reach the parser, so the 134217728
                // check there sees what the caller asked for.
                populate(jsonString, resultFlags);

            } else if (isPromptStatus()) {
                // Get the prompt XML and build the prompts
                if ((tmpResultFlags & 0x2000000) != 0) {
                    try {
                        retVal = docServer.GetExecutionResultsEx(factory.getIServerSession().getSessionID(),
                                getMessageID(), 134217732, getStateID(), getExtParamsForPrompts(), statusWrapper);
                        jsonString = (String) retVal;

                    } catch (MSTRWebAPIException mwe) {
                        throw new WebObjectsException(mwe);
                    }

                }

                this.isPrompted = EnumTriStateIndicator.YES;

                WebPromptsImpl tmpPrompts = new WebPromptsImpl(factory, getMessageObject(false), this);
                tmpPrompts.populate(jsonString);
                tmpPrompts.preSetPrevDefAsAnswer();
                // Existing prompts are kept when the new set has the same size; only a size
                // difference merges the new prompts in.
                if (prompts != null) {
                    if (tmpPrompts.size() != prompts.size()) {
                        prompts.mergeNewPrompts(tmpPrompts);
                    }
                } else {
                    prompts = tmpPrompts;
                }
            }

            // Prompts have already been stored when this throws, so a caller that catches it still
            // sees the prompts.
            if (throwIfNotReady && !isResultStatus()) {
                String errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                        -2147205040, new String[] { String.valueOf(status) });
                WebObjectsException ex = new WebObjectsException(errMsg, -2147205040);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "pollAndPopulate", errMsg, ex);
                throw ex;
            }

            return jsonString;
        } else {
            throw new WebObjectsException("getResultsAsJSON() returned non-String");
        }
    }

    /**
     * Uses the caller's flags as given, without optimizeResultFlags, so callers such as
     * getDocumentProperties with 64 get exactly what they request; here bit 0x40 brings in
     * getExtParams(false) and its document properties request.
     */
    private void populate(int resultFlags, boolean throwIfNotReady) throws WebObjectsException {
        String extParams;

        extParams = EMPTY_EXT_PARAMETER;
        if ((resultFlags & 0x40) != 0) {
            extParams = getExtParams(false);
        } else {
            extParams = getDefaultExtParams();
        }

        populate(resultFlags, throwIfNotReady, extParams);

    }

    /**
     * Polls with the settings' flags after trimming what is already cached, and the caller chooses
     * whether a non-result status throws.
     */
    private void populate(boolean throwIfNotReady) throws WebObjectsException {
        int resultFlags = resultSettings.getResultFlags();
        resultFlags = optimizeResultFlags(resultFlags);

        String extParams;

        extParams = EMPTY_EXT_PARAMETER;
        if ((resultFlags & 0x40) != 0) {
            extParams = getExtParams(false);
        } else {
            extParams = getDefaultExtParams();
        }

        populate(resultFlags, throwIfNotReady, extParams);
    }

    /**
     * Chooses between the string and the streamed reply; the streamed path parses only replies
     * with positive content length, handles prompts like the string path, releases the stream in
     * finally and only then throws when throwIfNotReady is set and no result is present.
     */
    private void populate(int resultFlags, boolean throwIfNotReady, String extParams) throws WebObjectsException {
        if (!useSteaming()) {
            pollAndPopulate(resultFlags, throwIfNotReady, extParams);
        } else {

            IResultsAsStream resultStream = null;
            IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();

            try {
                int tempResultFlags = getTempResultFlags(resultFlags);

                resultStream = pollForResultsAsStream(docServer, tempResultFlags, extParams);

                // A null stream leaves the status field as it was, so the checks below use the
                // previous status.
                if (resultStream != null) {
                    status = resultStream.getResultCode();
                }

                if (isResultStatus()) {
                    if ((resultStream != null) && (resultStream.getContentLength() > 0)) {
                        try (Reader reader = resultStream.getReader()) {
                            populate(reader, resultFlags);
                        } catch (IOException e) {
                            Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", e.getMessage(), e);
                            throw new WebObjectsException(e);
                        } catch (MSTRWebAPIException mwe) {
                            throw new WebObjectsException(mwe);
                        }
                    }
                } else if (isPromptStatus()) {
                    if ((tempResultFlags & 0x2000000) != 0) {
                        try {
                            resultStream = docServer.GetExecutionResultsAsStream(factory.getIServerSession()
                                    .getSessionID(), getMessageID(), 134217732, getStateID(),
                                    getExtParamsForPrompts());
                        } catch (MSTRWebAPIException mwe) {
                            throw new WebObjectsException(mwe);
                        }
                    }
                    this.isPrompted = EnumTriStateIndicator.YES;
                    WebPromptsImpl tmpPrompts = new WebPromptsImpl(factory, getMessageObject(false), this);
                    if ((resultStream != null) && (resultStream.getContentLength() > 0)) {
                        try (Reader reader = resultStream.getReader()) {
                            tmpPrompts.populate(reader);
                        } catch (IOException e) {
                            Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", e.getMessage(), e);
                            throw new WebObjectsException(e);
                        } catch (MSTRWebAPIException mwe) {
                            throw new WebObjectsException(mwe);
                        }

                        tmpPrompts.preSetPrevDefAsAnswer();

                        if (prompts != null) {
                            if (tmpPrompts.size() != prompts.size()) {
                                prompts.mergeNewPrompts(tmpPrompts);
                            }
                        } else {
                            prompts = tmpPrompts;
                        }

                    }
                }

            } finally {
                if (resultStream != null)
                    resultStream.releaseConnection();
            }

            if (throwIfNotReady && !isResultStatus()) {
                String errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                        -2147205040, new String[] { String.valueOf(status) });
                WebObjectsException ex = new WebObjectsException(errMsg, -2147205040);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", errMsg, ex);
                throw ex;
            }

        }
    }

    /**
     * Prompt fetches send the web server parameter and the report flags computed with
     * containsPrompt set, and none of the filter parameters.
     */
    private String getExtParamsForPrompts() {
        WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("extendable_parameter");

        ((WebIServerSessionImpl) factory.getIServerSession()).addWebServerExtParam(xmlBuilder);

        xmlBuilder.addRawXML(getReportExtFlags(true));

        xmlBuilder.closeElement();

        return xmlBuilder.getBuffer().toString();
    }

    public RWSettings getResultSettings() {
        return this.resultSettings;
    }

    /**
     * Returns whether any changes have been made to this docinst for this
     * request
     */
    public boolean isModified() {
        if (isModified) {
            return true;
        }

        if (getDefinitionImpl() != null && getDefinitionImpl().isModified()) {
            return true;
        }

        if (rwDeferredManipulator != null && rwDeferredManipulator.hasChanges()) {
            return true;
        }

        if (rwManipulator != null && rwManipulator.hasDeltas()) {
            return true;
        }

        if (getDeltaXml().length() > 0) {
            return true;
        }

        return false;
    }

    public boolean isDirty() {
        return isDirty || isModified();
    }

    /**
     * Dirty state survives only when bit 1 of saveAsFlags is set, for example flags 0 clear it;
     * the server status is copied into the field and the new object ID is returned.
     */
    String doSaveAs(WebFolder folder, String name, String description) throws WebObjectsException,
            MSTRWebAPIException {
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();

        IntWrapper status = new IntWrapper();
        isDirty = isDirty && (saveAsFlags & 1) > 0;
        String newID = docServer.SaveAs(factory.getIServerSession().getSessionID(), getMessageID(), folder.getID(),
                name, description, saveAsFlags, 1, null, status);
        this.status = status.getInt();
        return newID;
    }

    /**
     * Uses null for the status wrapper and -1 for the binary save flags.
     */
    public String saveAsForManagedDataset(String parentFolderID, String documentName, String documentDescription,
            boolean reportSaveAsFlags, String smartDatasetID) throws WebObjectsException, MSTRWebAPIException {
        return saveAsForManagedDataset(parentFolderID, documentName, documentDescription, reportSaveAsFlags,
                smartDatasetID, null, -1);
    }

    /**
     * saveAs method to support smart dataset.
     * 
     * @param folderID
     * @param name
     * @param description
     * @param useReportSaveAsFlags
     *            - whether to use the save-as flags of this instance
     * @param smartDatasetID
     *            - the data set ID
     * @param status
     *            IntWrapper passed to the SaveAs API
     * @param saveBinFlags
     * 
     * @throws WebObjectsException
     */
    public String saveAsForManagedDataset(String folderID, String name, String description,
            boolean useReportSaveAsFlags, String smartDatasetID, IntWrapper status, int saveBinFlags)
            throws WebObjectsException, MSTRWebAPIException {

        // When useReportSaveAsFlags is false the fixed flag 16 replaces this instance's
        // saveAsFlags.
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        int saveAsFlag = useReportSaveAsFlags ? this.saveAsFlags : 16;
        return docServer.SaveAs(factory.getIServerSession().getSessionID(), getMessageID(), folderID, name,
                description, saveAsFlag, 1, smartDatasetID, status, saveBinFlags);
    }

    /**
     * The status-only mask lacks bit 0x40, so even this check sends the default extendable
     * parameters.
     */
    void doGetStatus() throws WebObjectsException {
        pollForResults(33554432, false);
    }

    /**
     * The settings' flags go out unoptimized, so the full XML is returned even when parts are
     * cached, and it is parsed again into this instance.
     */
    public String getResultsAsXML() throws WebObjectsException {
        return pollForResults(resultSettings.getResultFlags(), false);
    }

    String getExtParams() {
        return getExtParams(true);
    }

    /**
     * For mode 18, export modes or data PDF the export parameter is written before the
     * extendable_parameter element and, unless JSON mode is on, again inside it; JSON mode instead
     * writes json_flags with resf 0 and the settings' context detail flags, and the web server
     * parameter follows after the element closes.
     */
    String getExtParamsForRebuild() {
        WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        if (this.resultSettings.getType() == 18
                || this.resultSettings.isExportMode() || this.isDataPDF()) {

            RWExportHelperImpl.buildExportExtParam(getExportSettingsImpl(true, this.getExecutionMode()), factory,
                    getExportFormat(this.getExecutionMode()), xmlBuilder);

        }

        xmlBuilder.addChild("extendable_parameter");
        if (this.resultSettings.isJsonMode()) {
            xmlBuilder.addChild("json_flags");
            xmlBuilder.addAttribute("resf", 0);
            xmlBuilder.addAttribute("fg", resultSettings.getJsonContextDetailFlags());
            xmlBuilder.closeElement();

        } else if (this.resultSettings.isExportMode() || this.isDataPDF()) {

            RWExportHelperImpl.buildExportExtParam(getExportSettingsImpl(true, this.getExecutionMode()), factory,
                    getExportFormat(this.getExecutionMode()), xmlBuilder);

        }
        xmlBuilder.closeElement();

        ((WebIServerSessionImpl) factory.getIServerSession()).addWebServerExtParam(xmlBuilder);

        return xmlBuilder.getBuffer().toString();
    }

    /**
     * True only in mode 1 when execution flag 0x10000000 is set, the same bit
     * initializeFromMessage maps to mode 3, and getExportSettingsImpl then treats the export as
     * mode 3.
     */
    boolean isDataPDF() {
        return this.resultSettings.getType() == 1
                && (resultSettings.getExecutionFlags() & 0x10000000) != 0;
    }

    /**
     * Maps an execution mode to an export format with the same table getExportHelper uses: 4 gives
     * 1, 7 gives 7, 18 gives 18, 10 gives 5, and every other mode, such as 3, gives 2.
     */
    static int getExportFormat(int applicationType) {
        int exportFormat = 2;
        if (applicationType == 4)
            exportFormat = 1;
        else if (applicationType == 7)
            exportFormat = 7;
        else if (applicationType == 18)
            exportFormat = 18;
        else if (applicationType == 10)
            exportFormat = 5;

        return exportFormat;
    }

    /**
     * Full parameter set: document properties are requested with dft when none are loaded or the
     * caller passes false, template parameters come from the populated definition or else from the
     * settings, and mode 6 gets only document details and client time as in the default set.
     */
    private String getExtParams(boolean addPltToExtendableParams) {
        WebXMLBuilder webXMLBuilder = new WebXMLBuilder();
        webXMLBuilder.addChild("extendable_parameter");

        if (getExecutionMode() != 6) {
            if ((!documentPropertiesAvailable()) || (!addPltToExtendableParams)) {
                webXMLBuilder.addChild("rw_document_properties").addBoolAttribute("dft", true).closeElement();
            }

            resultSettings.addWebServerExtParameter(webXMLBuilder);

            if (getDefinitionImpl() != null) {
                getDefinitionImpl().addExtendableParams(webXMLBuilder);
            } else {
                resultSettings.addTemplateExtendableParams(webXMLBuilder);
            }

            resultSettings.addUnitsFilterExtendableParams(webXMLBuilder, this);

            resultSettings.addPartialCSSFilterExtendableParams(webXMLBuilder);

            resultSettings.addGraphExtParameter(webXMLBuilder, getDpiPreferenceValue());

            webXMLBuilder.addRawXML(getReportExtFlags(false));
            addGridGraphSettingsExtParam(webXMLBuilder);
            addIncrementalFetchExtParam(webXMLBuilder);
            addCurrentPageKeyExtParameter(webXMLBuilder);
        }
        addDocumentDetailsExtParam(webXMLBuilder);
        
        WebReportPDFExportSettingsImpl.addClientTimeSettings(factory, webXMLBuilder);
        
        webXMLBuilder.closeElement();

        return webXMLBuilder.getBuffer().toString();
    }
    
    /**
     * The ifps wrapper is written only when there is something to put inside it: incremental-fetch
     * parameters, a pending grid request, or both.
     */
    private void addIncrementalFetchExtParam(WebXMLBuilder xmlBuilder) {
        if ((incrFetchSettings != null && incrFetchSettings.hasExtParams()) || gridIfCommand != null) {
            xmlBuilder.addChild("ifps");
            if (incrFetchSettings != null) {
                incrFetchSettings.addExtParams(xmlBuilder);
            }
            if (gridIfCommand != null) {
                addGridIfExtendableParams(xmlBuilder);
            }
            xmlBuilder.closeElement();
        }
    }

    /**
     * Writes one grid incremental-fetch request; rw_node_key appears only for a named grid, and
     * the wds element carries row and column modes, start positions and maximum sizes;
     * closeElements("ifgdps", true) closes wds, ifgdp and ifgdps together.
     */
    private void addGridIfExtendableParams(WebXMLBuilder xmlBuilder) {
        xmlBuilder.addChild("ifgdps");
        xmlBuilder.addChild("ifgdp");
        //add nodekey

        int rsc = -1;
        if (StringUtils.isNotEmpty(gridIfCommand.unitKey)) {
            xmlBuilder.addValueTag("rw_node_key", gridIfCommand.unitKey);
            if (this.definition != null) {
                WebFormat fmt = ((RWGridGraphDefImpl) definition.findUnitImpl(gridIfCommand.unitKey)).getFormat();

                // Errors while reading the grid's row fetch mode format are ignored, so the
                // request is still written.
                try {
                    fmt.getIntValue("FormattingIncrementalFetch", "RowIFMode", rsc);
                } catch (NumberFormatException ex) {
                    // not able to read, use default
                } catch (WebObjectsException ex) {
                    // ignore
                }

            }
        }

        xmlBuilder.addChild("wds");
        xmlBuilder.addAttribute("wrmd", gridIfCommand.rowMode);
        xmlBuilder.addAttribute("wcmd", gridIfCommand.colMode);
        xmlBuilder.addAttribute("wsr", gridIfCommand.rowPosition);
        xmlBuilder.addAttribute("wsc", gridIfCommand.colPosition);
        xmlBuilder.addAttribute("wmr", gridIfCommand.maxRows);
        xmlBuilder.addAttribute("wmc", gridIfCommand.maxColumns);
        xmlBuilder.closeElements("ifgdps", true);
    }

    private void addDocumentDetailsExtParam(WebXMLBuilder xmlBuilder) {
        if (detailsFormatter != null) {
            detailsFormatter.buildXML(xmlBuilder);
        }

    }

    /**
     * Emits one resset for each enabled view-format setting, keyed by the format number, with its
     * resf mask and a nested extendable_parameter holding result_flags_2 always and result_flags_3
     * only when positive; disabled settings are skipped, and nothing is written when the map is
     * empty.
     */
    private void addGridGraphSettingsExtParam(WebXMLBuilder xmlBuilder) {
        if (gridGraphSettings != null && gridGraphSettings.size() > 0) {
            xmlBuilder.addChild("ressets");
            Iterator<Integer> iter = gridGraphSettings.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();
                RWGridGraphSettings settings = gridGraphSettings.get(key);
                if (settings.isEnabled()) {
                    WebResultSettingsImpl gridGraphSettings = (WebResultSettingsImpl) settings;
                    xmlBuilder.addChild("resset");
                    xmlBuilder.addAttribute("id", key.intValue());
                    xmlBuilder.addAttribute("resf", settings.getResultFlags());

                    xmlBuilder.addChild("extendable_parameter");
                    xmlBuilder.addChild("result_flags_2");
                    xmlBuilder.addText(String.valueOf(gridGraphSettings.getResultFlags2()));
                    xmlBuilder.closeElement();

                    int flags = gridGraphSettings.getResult3Flags();
                    if (flags > 0) {
                        xmlBuilder.addChild("result_flags_3");
                        xmlBuilder.addText(String.valueOf(flags));
                        xmlBuilder.closeElement();
                    }
                    xmlBuilder.closeElement();
                    xmlBuilder.closeElement();
                }
            }
            xmlBuilder.closeElement();
        }
    }
    
    private void addCurrentPageKeyExtParameter(WebXMLBuilder builder) {
        if (StringUtils.isNotEmpty(currentPageKey)) {
            //<extendable_parameter><target_key_collection><target_key>PageKey</target_key></target_key_collection></extendable_parameter>
            builder.addChild("target_key_collection");
            
            builder.addChild("target_key");
            builder.addText(currentPageKey);
            builder.closeElement();
            
            builder.closeElement();
        }
	}

    /**
     * Returns null when no user preferences exist or reading them fails; the failure is logged as
     * a warning.
     */
    String getDpiPreferenceValue() {
        String retVal = null;
        try {
            Preferences userPreferences = getUserPreferences();
            if (userPreferences != null) {
                retVal = userPreferences.getValue("dpiConversion");
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getDpiPreferenceValue",
                    "Error getting the dots per inch preference", e);
        }
        return retVal;
    }

    /**
     * Drilling is read once, when the settings are created; later privilege or preference changes
     * do not reach this object.
     */
    public WebResultSettings getGridGraphSettings() {
        if (reportResultSettings == null) {
            reportResultSettings = new RWResultSettingsImpl(factory);
            reportResultSettings.setDrillingEnabled(isDrillEnabled());
        }
        return reportResultSettings;
    }

    /**
     * Builds two raw report flag elements from the grid-graph settings, for example
     * "<rw_report_result_flags_2>5</rw_report_result_flags_2>", adding the flags-3 element only
     * when positive; it also enables enhanced graph XML on the shared settings each time.
     */
    private String getReportExtFlags(boolean containsPrompt) {
        StringBuilder ext = new StringBuilder(64);

        RWResultSettingsImpl settings = (RWResultSettingsImpl) getGridGraphSettings();

        settings.setEnhancedGraphXMLEnabled(true);

        int resultFlags2 = settings.getResult2Flags(containsPrompt);
        int resultFlags3 = settings.getResult3Flags();
        ext.append("<rw_report_result_flags_2>").append(resultFlags2).append("</rw_report_result_flags_2>");

        if (resultFlags3 > 0) {
            ext.append("<rw_report_result_flags_3>").append(resultFlags3).append("</rw_report_result_flags_3>");
        }
        
        return ext.toString();
    }

    /**
     * A failed privilege lookup is logged and treated as no privilege.
     */
    private boolean getPrivilege(int privilege) {
        boolean hasPrivilege = false;
        try {
            hasPrivilege = factory.checkUserPrivilege(privilege);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getPrivilege", "Unable to read user previlege.");
        }
        return hasPrivilege;
    }

    /**
     * An empty group counts as not loaded; looking it up also adds an empty helper for the
     * document key to propGroupMap.
     */
    private boolean documentPropertiesAvailable() {
        WebPropertyGroup docProps = getPropertiesInternal(DUMMY_DOCUMENT_KEY);
        return !(docProps == null || docProps.size() == 0);
    }

    /**
     * Integer.MIN_VALUE never equals 134217728, so this always replaces oiHelper before parsing.
     */
    void populate(String rwDocumentXml) throws WebObjectsException {
        this.populate(rwDocumentXml, Integer.MIN_VALUE);
    }

    /**
     * Null or empty XML is ignored; otherwise it is parsed through a buffered reader, and both
     * readers are closed even when parsing throws.
     */
    void populate(String rwDocumentXml, int resultFlags) throws WebObjectsException {
        if ((rwDocumentXml != null) && (rwDocumentXml.length() > 0)) {
            StringReader strReader = null;
            BufferedReader reader = null;
            try {
                strReader = new StringReader(rwDocumentXml);
                reader = new BufferedReader(strReader);
                populate(reader, resultFlags);
            } finally {
                if (strReader != null) {
                    strReader.close();
                    strReader = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (java.io.IOException e) {
                    }
                    reader = null;
                }
            }
        }
    }

    void populate(Reader instXmlReader, int resultFlags) throws WebObjectsException {

        // The object info is kept only for the message refresh mask 134217728; any other mask
        // starts parsing with a new helper.
        if ((oiHelper == null) || (resultFlags != 134217728)) {
            oiHelper = new RWInstanceObjectInfo(this);
        }

        try {
            oiHelper.getRWInstanceObjectInfoParser().handleStandalone(instXmlReader);
        } catch (SAXException e) {
            WebObjectsException wex = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "EXCEPTION", wex);
            throw wex;
        }

        // A pending grid request is applied only when a populated definition exists, otherwise it
        // waits for a later populate; an empty unit key applies it to every unit of type 52, and
        // it is cleared afterwards so it runs once.
        if (gridIfCommand != null && this.getDefinitionImpl() != null) {
            if (StringUtils.isEmpty(gridIfCommand.unitKey))
            // update all the gridgraphs
            {
                RWUnitDef[] result = this.getDefinitionImpl().findUnitsByType(52);
                if (result != null) {
                    for (RWUnitDef unit : result) {
                        ((RWGridGraphDefImpl) unit).setIfSettings(gridIfCommand);
                    }
                }
            } else {
                ((RWGridGraphDefImpl) this.getDefinitionImpl().findUnitImpl(gridIfCommand.unitKey))
                        .setIfSettings(gridIfCommand);
            }

            gridIfCommand = null;

        }

    }

    /**
     * Writes the execution state as root attributes; each one has a matching read in
     * restorePropertiesFromState, vwm is written only when view media was modified, and icp only
     * when an icon path is known.
     */
    void addRootTagAttributes(WebXMLBuilder xmlBuilder) {
        super.addRootTagAttributes(xmlBuilder);
        xmlBuilder.addAttribute("execMode", resultSettings.getType());
        xmlBuilder.addAttribute("saveToInbox", resultSettings.getSaveToInbox() ? "1" : "0");
        xmlBuilder.addAttribute("fresh", resultSettings.getFreshExecution() ? "1" : "0");
        xmlBuilder.addAttribute("lastExecMode", lastExecMode);
        xmlBuilder.addAttribute("rebuild", rebuildWithNewExecutionFlags ? "1" : "0");
        xmlBuilder.addAttribute("mdf", isDirty ? "1" : "0");
        xmlBuilder.addAttribute("curLayout", curLayoutKey);
        xmlBuilder.addBoolAttribute("updDSCaches", resultSettings.getUpdateDSCaches());

        if ((viewMediaSettings != null) && viewMediaSettings.isModified()) {
            xmlBuilder.addAttribute("vwm", viewMediaSettings.getViewMedia());
        }

        if (iconPath != null) {
            xmlBuilder.addAttribute("icp", iconPath);
        }
    }

    /**
     * Restores what addRootTagAttributes wrote, with defaults of mode 1, lastExecMode -1 and false
     * flags; resultSettings is replaced first so the later setters act on the restored mode's
     * settings.
     */
    void restorePropertiesFromState(String rootTag, Attributes atts) throws SAXSupportException {
        super.restorePropertiesFromState(rootTag, atts);
        resultSettings = getSettings(SAXSupport.getIntAttribute(rootTag, atts, "execMode", 1));
        resultSettings.setSaveToInbox(SAXSupport.getBoolAttribute(atts, "saveToInbox", false));
        resultSettings.setFreshExecution(SAXSupport.getBoolAttribute(atts, "fresh", false));
        lastExecMode = SAXSupport.getIntAttribute(rootTag, atts, "lastExecMode", -1);
        rebuildWithNewExecutionFlags = SAXSupport.getBoolAttribute(atts, "rebuild", false);
        isDirty = SAXSupport.getBoolAttribute(atts, "mdf", false);
        curLayoutKey = SAXSupport.getStrAttribute(atts, "curLayout", "");
        resultSettings.setUpdateDSCaches(SAXSupport.getBoolAttribute(atts, "updDSCaches", false));

        if (StringUtils.isNotEmpty(atts.getValue("vwm"))) {
            // Restored view media is marked modified so it is written again and keeps reaching the
            // server in the next delta.
            viewMediaSettings = new WebViewMediaSettingsImpl(null, SAXSupport.getIntAttribute(rootTag, atts, "vwm", 0));
            viewMediaSettings.setModified();
        }

        iconPath = atts.getValue("icp");
    }

    /**
     * Runs only when data exists and the definition holds control group-bys; the three steps run
     * in order and stop at the first that reports a change, since || short-circuits, and any
     * change re-registers the data's units.
     */
    private void addMissingData() {
        if ((data == null) || (getDefinitionImpl().ctlGroupBys == null)) {
            return;
        }
        if (addMissingControlGroupBys() || addEmptyPageBys() || addMissingBodyContent()) {
            data.reRegisterUnist();
        }
    }

    /**
     * For each control group-by unit outside a hidden panel, compares its data instances with its
     * parent's instances; when fewer exist, it adds the unit under each parent that lacks it, for
     * example 3 parents and 2 instances adds one under the remaining parent at that parent's
     * index.
     */
    private boolean addMissingControlGroupBys() {
        boolean result = false;

        for (RWControlGroupByImpl cgBy : (Collection<RWControlGroupByImpl>) getDefinitionImpl().ctlGroupBys.values()) {
            RWUnitDefImpl unit = cgBy.unit;
            if (inHiddenPanel(unit)) {
                continue;
            }

            List parents = data.findUnits(unit.getParent().getKey());
            if (parents == null) {
                // no container, this should never happen.
                continue;
            }

            List units = data.findUnits(unit.getKey());

            // if units.size() == parents.size() then no work to do
            if ((units == null) || (units.size() != parents.size())) {
                boolean noExists = false;
                // With no instances at all, every parent is filled without scanning its children.
                if ((units == null) || units.isEmpty()) {
                    noExists = true;
                }
                for (int sizeParents = parents.size(), iParent = 0; iParent < sizeParents; iParent++) {
                    RWSectionImpl parent = (RWSectionImpl) parents.get(iParent);
                    if (!noExists) {
                        int child_count = parent.getChildCount();
                        boolean found = false;
                        for (int i = 0; i < child_count; i++) {
                            if (parent.getChild(i).getDefinition() == unit) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            continue;
                        }
                    }
                    unit.addMissingData(data, parent, iParent);
                    result = true;
                }
            }

        }
        return result;
    }

    /**
     * Group-by levels 1 through 99 are page-bys; for each page-by section instance with no
     * children, every child from its definition is added, and the scan stops after the first
     * group-by that adds anything.
     */
    private boolean addEmptyPageBys() {
        if (!generateEmptyPageBySection) {
            return false;
        }

        boolean result = false;

        RWGroupBys groupBys = getDefinitionImpl().getGroupBys();

        for (int iGb = 0; groupBys != null && iGb < groupBys.size() && !result; iGb++) {
            RWGroupBy pb = groupBys.get(iGb);
            // It's a pageby
            if ((1 <= pb.getLevel()) && (pb.getLevel() <= 99)) {
                RWSectionDef pageSectionDef = pb.getSection();

                List parents = data.findUnits(pageSectionDef.getParent().getKey());

                if (parents == null) {
                    // no container, this should never happen.
                    continue;
                }

                for (int iParent = 0; iParent < parents.size(); iParent++) {
                    RWSectionImpl parent = (RWSectionImpl) parents.get(iParent);

                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (parent.getChild(i).getDefinition() == pageSectionDef) {
                            RWSectionImpl pageSection = (RWSectionImpl) parent.getChild(i);

                            // only an empty pageby needs its content
                            if (pageSection.getChildCount() == 0) {
                                for (int k = 0; k < pageSectionDef.getChildCount(); k++) {
                                    ((RWUnitDefImpl) pageSectionDef.getChild(k)).addMissingData(data, pageSection, k);
                                    result = true;
                                }
                            }

                        }
                    }

                }

            }
        }
        return result;
    }

    /**
     * Skipped for partial data; a body section is added only when each root child is a level -2
     * section, or the root is empty, and it goes after such a section or first; for example a root
     * holding one level -2 section gets the body at position 1.
     */
    private boolean addMissingBodyContent() {
        boolean result = false;

        if ((resultSettings != null) && resultSettings.isPartialData()) {
            return result;
        }

        RWSectionImpl root = (RWSectionImpl) data.getRoot();

        boolean addBody = true;
        boolean bodySectionFound = false;
        for (int i = 0, sz = root.getChildCount(); i < sz; i++) {
            RWSectionDefImpl defChild = (RWSectionDefImpl) root.getChild(i).getDefinition();

            if (defChild.getGroupByLevel() == -2) {
                bodySectionFound = true;
                continue;
            }

            addBody = false;
            break;
        }

        if (addBody) {
            // Child 1 of the definition's root section is the body section definition.
            RWSectionDefImpl bodySectionDef = (RWSectionDefImpl) definition.getRootSectionImpl().getChildImpl(1);

            RWSectionImpl bodySection = data.newSection(bodySectionDef);

            int bodyPosition = 0;
            if (bodySectionFound) {
                bodyPosition = 1;
            }

            root.add(bodySection, bodyPosition);

            addMissingContent(bodySection);

            result = true;
        }
        
        return result;
    }

    /**
     * Fills a new section from its definition recursively: page-by children (level 1 or more) and
     * children whose level cannot be read are skipped, types 2, 3, 6 and 7 add their own data, and
     * any other child becomes an empty section that is filled in turn.
     */
    private void addMissingContent(RWSectionImpl parent) {
        RWSectionDefImpl parentDef = (RWSectionDefImpl) parent.getDefImpl();

        for (int j = 0, size = parentDef.getChildCount(); j < size; j++) {
            RWSectionDefImpl childDef = (RWSectionDefImpl) parentDef.getChildImpl(j);

            try {
                if (childDef.getGroupByLevel() >= 1) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            if ((childDef.getType() == 2)
                    || (childDef.getType() == 3)
                    || (childDef.getType() == 6)
                    || (childDef.getType() == 7)) {
                childDef.addMissingData(data, parent, 0);
            } else {
                RWSectionImpl childSection = data.newSection(childDef);
                parent.add(childSection);

                addMissingContent(childSection);
            }

        }
    }

    /**
     * Walks up from the unit; it counts as hidden when an on-demand panel stack's current panel is
     * not the child on the path, since unit is moved up with parent on each step.
     */
    private boolean inHiddenPanel(RWUnitDefImpl unit) {
        RWUnitDefImpl parent = unit.getParentImpl();
        while (parent != null) {
            if (parent instanceof RWPanelStackDefImpl) {
                RWPanelStackDefImpl stackDef = (RWPanelStackDefImpl) parent;
                if (stackDef.onDemandPanels() && (stackDef.getCurrentPanel() != unit)) {
                    return true;
                }
            }
            unit = parent;
            parent = unit.getParentImpl();
        }
        return false;
    }

    /**
     * Requires oiHelper to have been created by a populate or state restore.
     */
    String getDefXml() {
        WebXMLBuilder webXMLBuilder = new WebXMLBuilder();
        oiHelper.buildXML(webXMLBuilder);
        return webXMLBuilder.getBuffer().toString();
    }

    WebObjectsFactory getFactory() {
        return this.factory;
    }

    public WebObjectInfoImpl getDependentContainer() {
        return oiHelper;
    }

    RWMessageImpl getRwMessageImpl() {
        return (RWMessageImpl) inboxMessage;
    }

    protected void doFlatState(FlatStateSerializer serializer, int resultFlags, FlatStateTokenizer flatStateTokenizer) {
        doFlatState(serializer, resultFlags, flatStateTokenizer, 0);
    }

    /**
     * One method both writes and reads flat state: with a tokenizer it reads values back in the
     * exact order the serializer writes them, so any field added here must be added in both
     * branches at the same position; the superclass part always comes last.
     */
    protected void doFlatState(FlatStateSerializer serializer, int resultFlags, FlatStateTokenizer flatStateTokenizer,
            int exportFlag) {
        boolean buildState = false;
        if (flatStateTokenizer != null)
            buildState = true;
        String molID;
        if (buildState) {
            // Reading state starts a new message object from the saved message ID, and the state
            // ID read next is applied to it.
            molID = flatStateTokenizer.nextStr();
            inboxMessage = new RWMessageImpl(factory, molID, this);
        } else
            serializer.addStr(getMessageID());

        // RWInstance Serialization
        if (buildState)
            inboxMessage.setStateID(flatStateTokenizer.nextInt());
        else
            serializer.addInt(inboxMessage.getStateID());

        if (buildState)
            this.resultSettings = getSettings(flatStateTokenizer.nextInt());
        else
            serializer.addInt(this.resultSettings.getType());

        if (buildState)
            getResultSettings().setSaveToInbox(flatStateTokenizer.nextBoolean());
        else
            serializer.addBoolean(getResultSettings().getSaveToInbox());

        if (buildState)
            getResultSettings().setFreshExecution(flatStateTokenizer.nextBoolean());
        else
            serializer.addBoolean(resultSettings.getFreshExecution());

        if (buildState)
            lastExecMode = flatStateTokenizer.nextInt();
        else
            serializer.addInt(lastExecMode);

        if (buildState)
            this.rebuildWithNewExecutionFlags = flatStateTokenizer.nextBoolean();
        else
            serializer.addBoolean(rebuildWithNewExecutionFlags);

        // Blank export settings text restores nothing and leaves the current export settings in
        // place.
        if (buildState) {
            String exportSettingsXml = flatStateTokenizer.nextStr();
            if (exportSettingsXml != null && exportSettingsXml.trim().length() > 0) {
                setExportSettingsImpl(RWExportSettingsImpl.newInstance(exportSettingsXml,
                        getWebObjectsFactory().getIServerSession(), this));
            }

        } else {
            serializer.addObject(getExportSettingsImpl(false));
        }

        if (buildState)
            this.isDirty = flatStateTokenizer.nextBoolean();
        else
            serializer.addBoolean(isDirty);

        if (buildState)
            curLayoutKey = flatStateTokenizer.nextStr();
        else
            serializer.addStr(curLayoutKey);

        if (buildState)
            getResultSettings().setUpdateDSCaches(flatStateTokenizer.nextBoolean());
        else
            serializer.addBoolean(resultSettings.getUpdateDSCaches());

        // incremental Fetch
        if (buildState) {
            String ifcmdString = flatStateTokenizer.nextStr();
            if (StringUtils.isNotEmpty(ifcmdString)) {
                incrFetchSettings = new RWIncrementalFetchSettingsImpl(this);
                incrFetchSettings.restoreState(ifcmdString);
            }
        } else {
            serializer.addObject(incrFetchSettings);
        }

        if (buildState) {
            isMultiLayout = flatStateTokenizer.nextInt();
        } else {
            serializer.addInt(isMultiLayout);
        }
        
        //partial CSS Info
        if (buildState) {
        	if (flatStateTokenizer!=null) {
        		resultSettings.restoreParialCSSInfo(flatStateTokenizer);
        	}
        } else {
        	// partial CSS info is not serialized for export flag 2
            if ((exportFlag & 2) == 2) {
                serializer.addStr(null);            	
            } else {
            	resultSettings.serializePartialCSSInfo(serializer);
            }        	
        }

        // support undo
        if (buildState)
            supportsUndo = flatStateTokenizer.nextBoolean();
        else
            serializer.addBoolean(supportsUndo);

        super.doFlatState(serializer, resultFlags, flatStateTokenizer);
    }

    String getStateXmlRootTag() {
        return "rw_instance";
    }

    /**
     * A prompt status of 2 saves only prompts and message, plus export settings for HTML5 VI
     * documents in mode 3; other statuses save the full object info, clearing the existing
     * helper's ID map first.
     */
    void doXMLState(WebXMLBuilder builder, int resultFlags) throws UnsupportedOperationException {

        if (this.status == 2) {
            doPromptsState(builder, resultFlags);
            doMessageState(builder, resultFlags);

            // save the export settings for html5 VI documents in mode 3
            if (this.getExportSettings().getHtml5Vi()
                    && this.resultSettings.getType() == 3) {
                ((RWExportSettingsImpl) this.getExportSettings()).saveXMLState(builder, resultFlags);
            }
        } else {
            if (oiHelper == null) {
                oiHelper = new RWInstanceObjectInfo(this);
            } else {
                oiHelper.clearIdMap();
            }
            oiHelper.doXMLState(builder, resultFlags);
        }

    }

    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl parent, int flags) {

        if (this.getDefinitionImpl() != null) {
            this.getDefinitionImpl().buildStateOis(builder, oiHelper, flags);
        }
    }

    /**
     * Writes the state body in the order the handlers expect: properties, updated keys, definition
     * and page-by tree, message, export settings, abbreviation, format version and incremental
     * fetch.
     */
    void buildStateBody(WebXMLBuilder builder, WebObjectInfoImpl parent, int flags) {
        builder.addBoolAttribute("mdf", isDirty);

        doPropertiesState(builder, flags);

        if (updatedUnits != null) {
            builder.addChild("update_key_collection");
            Iterator<String> iter = updatedUnits.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                // Updated keys are written only when a definition exists, and units of type 111
                // are tagged rw_control_key, a tag both handlers accept on read.
                if (definition != null) {
                    String nodeSign = "rw_node_key";
                    RWUnitDef unit = definition.findUnit(key);
                    if ((unit != null) && (unit.getType() == 111)) {
                        nodeSign = "rw_control_key";
                    }
                    builder.addChild(nodeSign).addText(key);
                    builder.closeElement();
                }
            }
            builder.closeElement();
        }

        if (getDefinitionImpl() != null) {
            this.getDefinitionImpl().buildStateBody(builder, oiHelper, flags);
            this.getDefinitionImpl().getGroupBysImpl().buildPageByTreeState(builder, flags);
        }

        // In mode 2 a populated message is marked accessed before doMessageState runs.
        if ((getExecutionMode() == 2) && (inboxMessage != null)
                && inboxMessage.isPopulated()) {
            messageAccessed = true;
        }
        doMessageState(builder, flags);

        if (getExportSettingsImpl(false) != null)
            builder.addChild("export").addRawXML(getExportSettingsImpl(false).saveState(flags))
                    .closeElements("export", true);

        if (newAbbreviation != null) {
            builder.addChild("new_abbrev").addText(newAbbreviation);
            builder.closeElement();
        }

        builder.addChild("dfmt_ver");
        builder.addAttribute("v", docFormatVersion);
        builder.closeElement();

        if (incrFetchSettings != null) {
            incrFetchSettings.buildStateBody(builder, oiHelper, flags);
        }

    }

    /**
     * Saves property groups only for flags 1 and 2, with state="1" so RWPropertiesHandler reads
     * them back as state; node groups are wrapped in rwn and rwtp while the document group is
     * written bare, and groups that produce no XML are left out.
     */
    private void doPropertiesState(WebXMLBuilder builder, int flags) {
        if ((flags == 2) || (flags == 1)) {

            builder.addChild("rwp").addAttribute("state", "1");

            Iterator<String> iter = propGroupMap.keySet().iterator();
            WebXMLBuilder propsBuilder = new WebXMLBuilder();
            while (iter.hasNext()) {
                String key = iter.next();

                getPropertyGroupListHelper(key).saveXMLState(propsBuilder, flags == 1);

                String props = propsBuilder.getBuffer().toString();
                if (props != null && props.length() > 0) {
                    if (!DUMMY_DOCUMENT_KEY.equals(key)) {
                        builder.addChild("rwn").addAttribute("nk", key);
                        builder.addChild("rwtp");
                    }
                    builder.addRawXML(props);
                    if (!DUMMY_DOCUMENT_KEY.equals(key)) {
                        builder.closeElement();
                        builder.closeElement();
                    }
                }
                propsBuilder.reset();
            }

            builder.closeElements("rwp", true);
        }
    }

    protected AbstractHandler getStateHandler() {
        return new StateHandler();
    }

    public RWMessage getMessage() throws WebObjectsException {
        return getMessage(false);
    }

    public RWMessage getMessage(boolean refresh) throws WebObjectsException {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getMessage", new Object[] { String.valueOf(refresh) });
        try {
            return getMessageObjectImpl(refresh);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getMessage", inboxMessage);
            }
        }
    }

    WebMessageImpl getMessageObject(boolean refresh) throws WebObjectsException {
        return getMessageObjectImpl(refresh);
    }

    /**
     * Marks the message accessed; without refresh it returns the current object, and with refresh
     * an unpopulated message is filled from a message-only populate when the server reports a
     * result or prompt status, or otherwise looked up in the inbox, keeping the current object
     * when that lookup finds nothing.
     */
    RWMessageImpl getMessageObjectImpl(boolean refresh) throws WebObjectsException {
        messageAccessed = true;

        if (refresh == false) {
            return (RWMessageImpl) inboxMessage;
        }

        if (!inboxMessage.isPopulated()) {

            if (isResultOrPromptStatus(getStatusFromServer(this.inboxMessageResultFlags))) {
                populate(134217728, false);
            }

            if (!inboxMessage.isPopulated()) {
                final WebMessageImpl msg = readMessageFromInbox();
                if (msg != null)
                    inboxMessage = msg;
            }
        }

        return (RWMessageImpl) inboxMessage;
    }

    /**
     * May return null when the inbox has no message with this ID.
     */
    private WebMessageImpl readMessageFromInbox() throws WebObjectsException {
        WebMessages messages = factory.getInboxSource().getInboxMessages();

        return ((WebMessagesImpl) messages).getMessageUsingID(inboxMessage.getID());
    }

    /**
     * The new instance shares the message ID but starts with default mode-1 settings.
     */
    CommonDocumentInstanceImpl getAnotherInstance() throws WebObjectsException {
        return new RWInstanceImpl(factory, inboxMessage.getID(), null);
    }

    /**
     * Stores the flags in the inherited field before the superclass computes the temporary mask,
     * then adds drill flag 0x200 in mode 1 when bit 2 is present and drilling is enabled, and
     * 0x8002000 for a modified details formatter; for example 0x2 in mode 1 with drilling becomes
     * 0x202.
     */
    int getTempResultFlags(int resultFlags) {
        this.resultFlags = resultFlags;
        int tempResultFlags = super.getTempResultFlags();

        if (((tempResultFlags & 2) != 0)
                && (getExecutionMode() == 1) && isDrillEnabled()) {
            tempResultFlags |= 0x200;
        }

        if (detailsFormatter != null && detailsFormatter.isModified()) {
            tempResultFlags = tempResultFlags | 0x8002000;
        }

        return tempResultFlags;
    }

    /**
     * Either privilege enables drilling, but the user preference rwDrillOption with value "4"
     * turns it off; a preference read failure is logged and leaves drilling enabled.
     */
    private boolean isDrillEnabled() {
        boolean drillEnabled = getPrivilege(38)
                || getPrivilege(25);

        if (drillEnabled) {
            PreferencesMgr prefMgr = PreferencesMgr.getInstance();
            try {
                if (prefMgr.isConfigured()
                        && "4".equals(prefMgr.getUserPreferences(
                                factory.getIServerSession()).getValue("rwDrillOption"))) {

                    drillEnabled = false;
                }
            } catch (PreferencesException ex) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "isDrillEnabled", "Unable to read drill preferences.");
            }
        }

        return drillEnabled;
    }

    /**
     * Removes from the mask what is already cached; for example 0x303 with data and definition
     * loaded loses 0x302, then bit 1 because 0x80000 is absent, and the resulting 0 becomes the
     * status-only mask 33554432.
     */
    private int optimizeResultFlags(int resultFlags) {
        int opFlags = resultFlags;

        // A transactable definition without transaction elements is discarded first, keeping its
        // changes, so definition and data are null and their bits stay in the mask.
        if (definitionNeedsReplacementForTx(opFlags)) {
            try {
                discardState(true);
            } catch (WebObjectsException e) {
            }
        }

        if (data != null)
            // Don't include data if we already have it
            opFlags &= ~2 & ~0x100 & ~0x200;

        if (getDefinitionImpl() != null && (opFlags & 0x80000) != 0x80000) {
            // Don't include definition if we already have it AND not
            // specifically requested
            opFlags &= ~1;
        }

        // Don't get template properties if already present
        if (documentPropertiesAvailable()) {
            opFlags &= ~0x40;
        }

        if (opFlags == 0) {
            opFlags = 33554432;
        }

        return opFlags;
    }

    /**
     * True when the populated definition is transactable, the flags contain 0x800000 and its
     * transaction element list is null or empty.
     */
    private boolean definitionNeedsReplacementForTx(int resultFlags) {
        RWDefinitionImpl definitionImpl = getDefinitionImpl();
        List txElements;
        boolean replaceDefinition = false;

        if (definitionImpl != null) {
            txElements = definitionImpl.getTransactionElements();

            replaceDefinition = definitionImpl.isTransactable()
                    && ((resultFlags & 0x800000) != 0)
                    && ((txElements == null) || txElements.isEmpty());
        }

        return replaceDefinition;
    }

    /**
     * Fetches only document properties, with mask 64, when none are loaded; the returned group can
     * still be empty if the server sent none.
     */
    public WebPropertyGroup getDocumentProperties() throws WebObjectsException {
        if (!documentPropertiesAvailable()) {
            populate(64, false);
        }
        return getPropertiesInternal(DUMMY_DOCUMENT_KEY);
    }

    /**
     * Document key goes to getDocumentProperties; without a populated definition the group is
     * fetched through the node's helper, and with one only grid/graph units of type 52 are
     * accepted, so an unknown key or another unit type throws IllegalArgumentException.
     */
    public WebPropertyGroup getProperties(String nodeKey) throws WebObjectsException {
        if (DUMMY_DOCUMENT_KEY.equals(nodeKey))
            return getDocumentProperties();

        WebPropertyGroup propGroup = null;
        if (getDefinitionImpl() == null) {
            propGroup = getPropertyGroupListHelper(nodeKey).getPropertyGroup(nodeKey, getMessageID(), this.getStateID(),
                    resultSettings.getTemplatePropertiesFilter());
        } else {
            RWUnitDefImpl unit = getDefinitionImpl().findUnitImpl(nodeKey);
            if (unit != null && unit.getType() == 52) {
                propGroup = ((RWGridGraphDefImpl) unit).getViewInstanceImpl().getTemplatePropertySets();
            } else {
                throw new IllegalArgumentException(
                        "The nodeKey specified does not correspond to a unit of type RWUNIT_GRIDGRAPH");
            }
        }
        return propGroup;
    }

    /**
     * Creates the helper on first access, so this never returns from a null helper.
     */
    WebReportPropertyGroupImpl getPropertiesInternal(String groupKey) {
        RWPropertyGroupHelper helper = getPropertyGroupListHelper(groupKey);
        return helper.getPropertyGroup();
    }

    public void setDocumentProperty(String propertySetName, String propertyName, String value)
            throws WebObjectsException {
        this.setProperty(DUMMY_DOCUMENT_KEY, propertySetName, propertyName, value);
    }

    /**
     * Records the value in the node's helper only; it reaches the server as part of the next delta
     * built by getDeltaXmlBuf.
     */
    public void setProperty(String nodeKey, String propertySetName, String propertyName, String value)
            throws WebObjectsException {
        getPropertyGroupListHelper(nodeKey).setProperty(propertySetName, propertyName, value);
    }

    String getDeltaXml() {
        return getDeltaXmlBuf().toString();
    }

    /**
     * Builds a new delta on each call without clearing anything, in this order: abbreviation (76),
     * node property groups (19), document properties (20), graphs, deferred manipulations, view
     * media and icon path (83).
     */
    StringBuffer getDeltaXmlBuf() {

        RWDelta delta = new RWDelta();

        if (newAbbreviation != null) {
            delta.startDelta(76);
            delta.addChild("abbreviation");
            delta.addRawText(newAbbreviation);
            delta.endDelta();
        }

        addLocalMapManipulations(delta, this.propGroupMap, new PropGroupMapManipulationBuilder());

        getDocumentPropertiesDelta(delta);

        if (getGraphsContainer(false) != null) {
            addLocalMapManipulations(delta, getGraphsContainer(false).getGraphMap(false), getGraphsContainer(false)
                    .getManipulationBuilder());
        }

        if ((rwDeferredManipulator != null) && rwDeferredManipulator.hasChanges()) {
            rwDeferredManipulator.addDelta(delta);
        }

        if ((viewMediaSettings != null) && viewMediaSettings.isModified()) {
            viewMediaSettings.addDelta(delta);
        }

        if (isIconPathModified) {
            addRWObjectManipulation(delta, "icp", iconPath);
        }

        return delta.getBuffer();
    }

    /**
     * Writes one object manipulation with flags 2 whose oi element carries the given attribute
     * plus id 1 and tp 55, then closes oi, in and mi before ending the delta.
     */
    static void addRWObjectManipulation(RWDelta delta, String attrName, String attrValue) {
        delta.startDelta(83);
        delta.addChild("flags").addText(String.valueOf(2))
                .closeElement();

        delta.addChild("mi").addAttribute("rfd", "1");
        delta.addChild("in");
        delta.addChild("oi");
        delta.addAttribute(attrName, attrValue);

        delta.addAttribute("id", "1");
        delta.addAttribute("tp", 55);
        delta.closeElement();
        delta.closeElement();
        delta.closeElement();
        delta.endDelta();
    }

    /**
     * Gathers each modified entry into a scratch delta and, only when that produced output, wraps
     * all of it in a single manipulation using the builder's method, so unchanged maps add
     * nothing.
     */
    private static void addLocalMapManipulations(RWDelta delta, HashMap<String, ?> map, LocalMapManipulationBuilder bldr) {
        if (map != null) {
            Iterator<String> iter = map.keySet().iterator();

            // Build each manip in a separate delta. If any manips are modified,
            // we'll
            // then move them to the main delta within a single manipulation
            RWDelta mapManip = null;
            mapManip = new RWDelta();
            String key;
            while (iter.hasNext()) {
                key = iter.next();

                bldr.considerKey(key);

                if (bldr.checkModified()) {
                    bldr.addManipulation(mapManip);
                }

            }

            if (mapManip.hasDeltas()) {
                delta.startDelta(bldr.getManipulationMethod());
                delta.append(mapManip);
                delta.endDelta();
            }
        }
    }

    /**
     * Document property edits go into one delta of method 20 only when the helper produced XML.
     */
    void getDocumentPropertiesDelta(RWDelta delta) {
        WebXMLBuilder webXMLBuilder = new WebXMLBuilder();
        getPropertyGroupListHelper(DUMMY_DOCUMENT_KEY).generateDocPropertiesDelta(webXMLBuilder);
        if (webXMLBuilder.getBuffer().toString().length() > 0) {
            delta.startDelta(20);
            delta.addRawXML(webXMLBuilder.getBuffer().toString());
            delta.endDelta();
        }
    }

    /**
     * Creates an empty helper on first access, so even read-only lookups add entries that state
     * saving and delta building later iterate over.
     */
    RWPropertyGroupHelper getPropertyGroupListHelper(String nodeKey) {
        RWPropertyGroupHelper propGroupHelper = null;
        propGroupHelper = propGroupMap.get(nodeKey);
        if (propGroupHelper == null) {
            propGroupHelper = new RWPropertyGroupHelper(factory, null);
            propGroupMap.put(nodeKey, propGroupHelper);
        }

        return propGroupHelper;
    }

    /**
     * Unlike getRWManipulator, this creates the manipulator without waiting for the server.
     */
    RWManipulationImpl getRWManipulatorImpl() {
        if (rwManipulator == null) {
            rwManipulator = new RWManipulationImpl(factory, this);
        }
        return rwManipulator;
    }

    /**
     * Drops the cached definition and data and resets status and the local flag, but keeps
     * property groups and the manipulator.
     */
    void flushUserCache() {
        data = null;
        definition = null;
        status = -9483;
        isModified = false;
    }

    /**
     * Makes sure prompts are loaded: when waiting ends in a prompt status they were already built
     * by the poll, a result status asks the server whether prompt answers exist and loads them, a
     * prompt status without a fresh poll fetches prompt XML by stream or with mask 4, and any
     * other status throws listing 1, 2 and the actual status.
     */
    void populatePrompts() throws WebObjectsException {
        boolean getPromptXMLFromPopulate = true;

        if (!isResultStatus()) {
            ensureResults();
            if (isPromptStatus()) {
                getPromptXMLFromPopulate = false;
            }
        }

        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        if (this.isResultStatus()) {
            try {
                StringWrapper promptInfo = new StringWrapper();
                this.isPrompted = EnumTriStateIndicator.mapFromBoolean(docServer.HasPromptAnswerEx(factory
                        .getIServerSession().getSessionID(), getMessageID(), promptInfo,
                        CommonDocumentSourceImpl.getPromptExtParams()));
                if (isPrompted.mapToBoolean()) {
                    populatePrompts(prompts, promptInfo.getString());
                }
            } catch (MSTRWebAPIException mwe) {
                throw new WebObjectsException(mwe);
            }
        } else if (this.isPromptStatus()) {
            if (getPromptXMLFromPopulate) {
                if (this.useSteaming()) {
                    IResultsAsStream resultStream = null;
                    try {
                        resultStream = docServer.GetExecutionResultsAsStream(
                            factory.getIServerSession().getSessionID(),
                            getMessageID(), 134217732, getStateID(), getExtParamsForPrompts());

                        if (resultStream.getContentLength() > 0) {
                            this.isPrompted = EnumTriStateIndicator.YES;
                            try (Reader reader = resultStream.getReader()) {
                                prompts.populate(reader);
                            } catch (IOException e) {
                                Log.logger.logp(Level.SEVERE, CLASSNAME, "populatePrompts", e.getMessage(), e);
                                throw new WebObjectsException(e);
                            }
                        }
                    } catch (MSTRWebAPIException mwe) {
                        throw new WebObjectsException(mwe);
                    } finally {
                        if (resultStream != null)
                            resultStream.releaseConnection();
                    }
                } else {
                    String promptXML = pollForResults(4, false);
                    prompts.populate(promptXML);
                }
            }
        } else {
            String[] data = { String.valueOf(1) + ", "
                    + String.valueOf(2), String.valueOf(status) };

            String errMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147205114, data);

            WebObjectsException ex = new WebObjectsException(errMessage, -2147205114);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populatePrompts", "EXCEPTION", ex);
            throw ex;
        }
    }

    /**
     * Null flags throw IllegalArgumentException; waiting happens only when the status is not yet
     * ready and non-negative, and the status after waiting is passed to validateStatusReady.
     */
    void waitTillIServerReady(int[] expectedStatusReadyFlags) throws WebObjectsException {
        if (expectedStatusReadyFlags == null) {
            throw new IllegalArgumentException("expectedStatusReadyFlags may not be null");
        }
        if (!(isStatusReady(expectedStatusReadyFlags, status)) && (status >= 0)) {
            // Wait for the results from the server, then verify the status

            ensureResults();

            validateStatusReady(expectedStatusReadyFlags, status);
        }
    }

    /**
     * Status-only poll through the non-streaming path, which in synchronous mode loops until
     * keepPolling stops.
     */
    private String ensureResults() throws WebObjectsException {
        return pollForResults(false, true);
    }

    /**
     * Negative slice IDs are rejected; a server error with the listed code sets status 4 and
     * returns null instead of throwing.
     */
    byte[] loadGraph(int format, String graphKey, String destinationKey, String destinationKeyType,
            int sliceID, IntWrapper status) throws WebObjectsException {
        if (sliceID < 0) {
            // ensure that slice ID is valid
            IllegalArgumentException e = new IllegalArgumentException("Invalid sliced window ID");
            Log.logger.logp(Level.WARNING, CLASSNAME, "loadGraph", "EXCEPTION", e);
            throw e;
        }
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        byte[] img;
        try {
            img = docServer.LoadGraph(factory.getIServerSession().getSessionID(), getMessageID(), getStateID(),
                    destinationKeyType, sliceID, destinationKey, format, graphKey, status);
        } catch (MSTRWebAPIException mwe) {
            if (mwe.getErrorCode() == -2147468903) {
                status.setInt(4);
                img = null;
            } else {
                throw new WebObjectsException(mwe);
            }
        }
        return img;
    }

    /**
     * Same checks and error handling as loadGraph, but wraps the single returned array in a
     * one-element outer array, or returns null on the listed error code.
     */
    byte[][] loadGraphData(int format, String graphKey, String destinationKey, String destinationKeyType,
            int sliceID, IntWrapper status) throws WebObjectsException {
        if (sliceID < 0) {
            // ensure that slice ID is valid
            IllegalArgumentException e = new IllegalArgumentException("Invalid sliced window ID");
            Log.logger.logp(Level.WARNING, CLASSNAME, "loadGraph", "EXCEPTION", e);
            throw e;
        }
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        byte[][] img;
        try {
            img = new byte[][] { docServer.LoadGraphData(factory.getIServerSession().getSessionID(), getMessageID(),
                    getStateID(), destinationKeyType, sliceID, destinationKey, format, graphKey, status) };
        } catch (MSTRWebAPIException mwe) {
            if (mwe.getErrorCode() == -2147468903) {
                status.setInt(4);
                img = null;
            } else {
                throw new WebObjectsException(mwe);
            }
        }
        return img;
    }

    /**
     * Streams the graph into the consumer and returns 1 on success, 19 when the consumer received
     * no content and 4 on the listed server error code.
     */
    int loadGraph(int format, String graphKey, String destinationKey, String destinationKeyType, int sliceID,
            IContentConsumer consumer) throws WebObjectsException {
        if (sliceID < 0) {
            // ensure that slice ID is valid
            IllegalArgumentException e = new IllegalArgumentException("Invalid sliced window ID");
            Log.logger.logp(Level.WARNING, CLASSNAME, "loadGraph", "EXCEPTION", e);
            throw e;
        }
        int status = 1;
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        try {
            docServer.LoadGraph(factory.getIServerSession().getSessionID(), getMessageID(), getStateID(),
                    destinationKeyType, sliceID, destinationKey, format, graphKey, consumer);
            if (consumer.getContextLength() <= 0) {
                status = 19;
            }
        } catch (MSTRWebAPIException mwe) {
            if (mwe.getErrorCode() == -2147468903) {
                status = 4;
            } else {
                throw new WebObjectsException(mwe);
            }
        }
        return status;
    }

    /**
     * Creates the graphs container if needed and returns its cached view graph for the key.
     */
    public WebGraph getGraphObject(String graphKey) throws WebObjectsException {
        WebViewGraphImpl cachedGraphImpl = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphObject", "ENTRY", new Object[] { graphKey });
        try {
            RWGraphsContainerImpl graphsContainer = getGraphsContainer(true);

            cachedGraphImpl = graphsContainer.getViewGraphImpl(graphKey);

            return cachedGraphImpl;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getGraphObject", "RETURN", cachedGraphImpl);
        }
    }

    /**
     * Returns the data graph for one slice of the keyed graph, creating the graphs container if
     * needed.
     */
    public WebGraph getGraphObject(String graphKey, int sliceID) throws WebObjectsException {
        WebGraphImpl sliceGraphObject = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphObject", "ENTRY", new Object[] { graphKey,
                    String.valueOf(sliceID) });
        try {
            RWGraphsContainerImpl graphsContainer = getGraphsContainer(true);

            sliceGraphObject = graphsContainer.getDataGraphImpl(graphKey, sliceID);

            return sliceGraphObject;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getGraphObject", "RETURN", sliceGraphObject);
        }
    }

    /**
     * Requests properties for one graph with mask 64 and a hand-built extendable parameter naming
     * the graph's node key plus the report flags.
     */
    String getGraphPropertiesXML(String graphKey) throws WebObjectsException {
        int flags = 64;

        String targetKeyExtParam = "<extendable_parameter>" + "<rw_template_graph_properties>"
                + "<rw_property_group><rw_node_key>" + graphKey + "</rw_node_key></rw_property_group>"
                + "</rw_template_graph_properties>" + getReportExtFlags(false) + "</extendable_parameter>";
        return getResultXMLForFlags(flags, "", targetKeyExtParam, true);
    }

    RWGraphsContainerImpl getGraphsContainer(boolean createIfRequired) {
        if (createIfRequired && graphsContainer == null) {
            graphsContainer = new RWGraphsContainerImpl(this);
        }

        return graphsContainer;
    }

    public int getResultFilterMode() {
        return resultSettings.getResultFilterMode();
    }

    public void setResultFilterMode(int resultFilterMode) {
        resultSettings.setResultFilterMode(resultFilterMode);
    }

    public int getExecutionMode() {
        return resultSettings.getType();
    }

    RWSettings getExecutionModeSettings() {
        return this.resultSettings;
    }

    /**
     * Carries over save-to-inbox, fresh execution and data-set cache updates to the new mode's
     * settings, and partial CSS only when switching to mode 1; lastExecMode is untouched, so the
     * next poll sees the switch.
     */
    public void setExecutionMode(int mode) {
        RWSettings settings = getSettings(mode);
        settings.setSaveToInbox(resultSettings.getSaveToInbox());
        settings.setFreshExecution(resultSettings.getFreshExecution());
        settings.setUpdateDSCaches(resultSettings.getUpdateDSCaches());
        if (mode == 1) {
            settings.setPartialCSS(resultSettings.getPartialCSS());
        }
        resultSettings = (RWSettingsImpl) settings;
    }

    /**
     * Starts incremental fetch again from block 1 when incremental fetch settings exist.
     */
    void resetIncrFetchPosition() {
        if (incrFetchSettings != null) {
            incrFetchSettings.setBlockBegin(1);
        }
    }

    boolean hasIncrFetch() {
        return incrFetchSettings != null;
    }

    /**
     * Requires incremental fetch settings to exist; callers should check hasIncrFetch first.
     */
    void clearIncrFetch() {
        incrFetchSettings.clear();
        incrFetchSettings = null;
    }

    void resetIncrFetch() {
        incrFetchSettings = null;
    }

    void setRebuild() {
        this.rebuildWithNewExecutionFlags = true;
    }

    /**
     * PDF bytes are available only in mode 3, and other modes throw UnsupportedOperationException.
     */
    public byte[] getPDFData() throws WebObjectsException {
        if (this.resultSettings.getType() != 3) {
            throw new UnsupportedOperationException("PDF data cannot be fetched for execution mode = "
                    + this.resultSettings.getType());
        }
        return getExportHelper().getData();
    }

    /**
     * Excel bytes are available only in mode 4, and other modes throw
     * UnsupportedOperationException.
     */
    public byte[] getExcelData() throws WebObjectsException {
        if (this.resultSettings.getType() != 4) {
            throw new UnsupportedOperationException("Excel data cannot be fetched for execution mode = "
                    + this.resultSettings.getType());
        }
        return getExportHelper().getData();
    }

    /**
     * Creates the helper once and sets its format from the current mode on each call, using the
     * same table as getExportFormat; modes other than 3, 4, 7, 10 and 18 throw.
     */
    private RWExportHelperImpl getExportHelper() {
        if (exportHelper == null) {
            exportHelper = new RWExportHelperImpl(factory, this);
        }
        switch (this.resultSettings.getType()) {

            case 3:
                exportHelper.setFormatType(2);
                break;
            case 4:
                exportHelper.setFormatType(1);
                break;
            case 7:
                exportHelper.setFormatType(7);
                break;
            case 10:
                exportHelper.setFormatType(5);
                break;
            case 18:
                exportHelper.setFormatType(18);
                break;
            default:
                throw new UnsupportedOperationException("Exporting is not supported for execution mode = "
                        + this.resultSettings.getType());
        }
        return exportHelper;
    }

    public RWExportSettings getExportSettings() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getExportSettings");
        return getExportSettings(getExecutionMode());
    }

    public RWExportSettings getExportSettings(int exportMode) {
        return getExportSettingsImpl(true, exportMode);
    }

    /**
     * Keeps this field and the result settings pointing at the same export settings.
     */
    void setExportSettingsImpl(RWExportSettingsImpl settings) {
        this.exportSettings = settings;
        resultSettings.setExportSettings(settings);

    }

    /**
     * Data PDF forces mode 3 and unsupported modes fall back to 3; existing settings get their
     * mode updated, new ones are created only when requested, and otherwise null is returned; for
     * example mode 1 without data PDF yields mode-3 settings.
     */
    private RWExportSettingsImpl getExportSettingsImpl(boolean createIfNotPresent, int exportMode) {
        if (isDataPDF())
            exportMode = 3;

        switch (exportMode) {
            case 3:
            case 4:
            case 7:
            case 10:
            case 18:
                break;

            default:
                exportMode = 3;
                break;

        }

        if (this.exportSettings == null) {
            if (createIfNotPresent) {
                exportSettings = RWExportSettingsFactory.getInstance().createNewExportSettingsByExecutionMode(
                        exportMode, factory.getIServerSession(), this);
                resultSettings.setExportSettings(exportSettings);
            }
        } else {
            this.exportSettings.setExecutionMode(exportMode);
        }
        return exportSettings;
    }

    RWExportSettingsImpl getExportSettingsImpl(boolean createIfNotPresent) {
        return getExportSettingsImpl(createIfNotPresent, getExecutionMode());
    }

    /**
     * When the document was prompted, it stays prompted only if another data set, compared by
     * identity, is prompted; removing a data set also resets the incremental fetch position.
     */
    void onRemoveDataSet(RWDataSet ds) {
        if (isPrompted == EnumTriStateIndicator.YES) {
            boolean notifyPromptExist = false;
            RWDataSetsImpl dsi = getDefinitionImpl().getDataSetsImpl();
            for (int i = 0, dsSize = dsi.size(); i < dsSize; i++) {
                if (dsi.getImpl(i) != ds && dsi.getImpl(i).isPrompted()) {
                    notifyPromptExist = true;
                    break;
                }
            }
            isPrompted = EnumTriStateIndicator.mapFromBoolean(notifyPromptExist);
        }

        resetIncrFetchPosition();
    }

    /**
     * Cached once built; while the document has no "Visualization" property set or the lookup
     * throws IllegalArgumentException it stays null, and each call tries again.
     */
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException {
        if (this.visualizationSettings == null) {
            try {
                if (getDocumentProperties() != null) {
                    WebPropertySet propSet = getDocumentProperties().findItemByName("Visualization");
                    if (propSet != null)
                        visualizationSettings = new RWVisualizationSettingsImpl(propSet, this);
                }
            } catch (IllegalArgumentException iae) {
                visualizationSettings = null;
            }
        }
        return visualizationSettings;
    }

    /**
     * Empty string until the object info has been parsed.
     */
    String getAbbreviation() {
        return oiHelper != null ? oiHelper.getAbbreviation() : "";
    }

    /**
     * Records the abbreviation for the delta and state body, and mirrors it into the parsed object
     * info when present.
     */
    void setAbbreviation(String abb) {
        this.newAbbreviation = abb;
        if (oiHelper != null) {
            oiHelper.setAbbreviationInternally(abb);
        }
    }

    /**
     * Loads document properties first so the object info holds view media before it is read; the
     * result is cached.
     */
    public WebViewMediaSettings getViewMediaSettings() throws WebObjectsException {
        if (viewMediaSettings == null) {
            getDocumentProperties();
            viewMediaSettings = (WebViewMediaSettingsImpl) (oiHelper != null ? oiHelper.getViewMediaSettings() : null);
        }

        return viewMediaSettings;
    }

    /**
     * Like getViewMediaSettings, loads document properties first so the object info has the icon
     * path; null stays uncached.
     */
    public String getIconPath() throws WebObjectsException {
        if (iconPath == null) {
            getDocumentProperties();
            iconPath = oiHelper != null ? oiHelper.getIconPath() : null;
        }

        return iconPath;
    }

    /**
     * Marks the path modified when it differs from the cached value or when no value is cached
     * yet.
     */
    public void setIconPath(String iconPath) throws WebObjectsException {
        if (this.iconPath == null || !this.iconPath.equals(iconPath)) {
            this.iconPath = iconPath;
            isIconPathModified = true;
        }
    }

    public RWGridGraphSettings getDefaultGridGraphSettings() {
        return this.getGridGraphSettings(0);
    }

    /**
     * Each view format gets its own settings object, created on first request and reused later;
     * format 0 is the default one.
     */
    public RWGridGraphSettings getGridGraphSettings(int gridGraphViewFormat) {
        RWGridGraphSettings result = null;
        if (gridGraphSettings == null) {
            gridGraphSettings = new TreeMap<Integer, RWGridGraphSettings>();
        }

        Integer key = Integer.valueOf(gridGraphViewFormat);
        if (gridGraphSettings.containsKey(key)) {
            result = gridGraphSettings.get(key);
        } else {
            result = new RWGridGraphSettingsImpl();
            gridGraphSettings.put(key, result);
        }

        return result;
    }

    /**
     * Loads the definition if needed; an unknown key throws IllegalArgumentException, and the unit
     * is assumed to be a grid/graph.
     */
    WebTemplate getTemplate(String unitKey) throws WebObjectsException {
        RWGridGraphDef unit = (RWGridGraphDef) getDefinition().findUnit(unitKey);
        if (unit != null) {
            return unit.getViewInstance().getTemplate();
        } else {
            throw new IllegalArgumentException("Invalid node key " + unitKey);
        }
    }

    @Override
	public void setUnitsFilter(Set unitKeySet) {
    	this.resultSettings.setUnitsFilter(unitKeySet);
	}
	
	@Override
	public void setCurrentPageKey(String pageKey) {
		this.currentPageKey = pageKey;
	}

	@Override
	public void setUnitsFilterProps(Map filterItems, Map filterValues) {
		this.resultSettings.setUnitsFilterProps(filterItems, filterValues);
	}

	@Override
	public void setUpdatedUnitsFilter(Set<String> updatedUnits) {
		this.resultSettings.setUpdatedUnitsFilter(updatedUnits);
	}

	public void setUpdatedObjectsFilter(Set<MojoRWUpdatedObjectsSettings> updatedObjects) {
		this.resultSettings.setUpdatedObjectsFilter(updatedObjects);
	}
	
    /**
     * Reads the version when properties are already loaded, or once on demand when it was never
     * read and loading is allowed; a non-numeric value throws NumberFormatException, which is an
     * IllegalArgumentException, so "3" gives 3 and "abc" gives -1.
     */
    int getDocumentFormatVersion(boolean loadPropertiesIfNeeded) throws IllegalArgumentException {
        if (this.documentPropertiesAvailable() || (this.docFormatVersion == -2 && loadPropertiesIfNeeded)) {
            try {
                WebPropertyGroup docProps = this.getDocumentProperties();
                if (docProps != null) {
                    docFormatVersion = Integer.parseInt(docProps.getItemByName(DOCUMENT_PROPERTIES_PROPSET)
                            .getItemByName(DEFAULTS_VERSION_PROPERTY).getValue());
                } else {
                    this.docFormatVersion = -1;
                }
            } catch (WebObjectsException webObjectsEx) {
                this.docFormatVersion = -1;
            } catch (IllegalArgumentException illegalEx) {
                this.docFormatVersion = -1;
            }
        }
        return docFormatVersion;
    }

    /**
     * A document without document properties may make the write throw IllegalArgumentException,
     * which is ignored; the cached version is set either way.
     */
    void setDocumentFormatVersion(int docFmtVersion) throws IllegalArgumentException, WebObjectsException {
        try {
            setDocumentProperty(DOCUMENT_PROPERTIES_PROPSET, DEFAULTS_VERSION_PROPERTY, String.valueOf(docFmtVersion));
        } catch (IllegalArgumentException ie) {
            // A document may not have Document properties.
        }
        this.docFormatVersion = docFmtVersion;
    }

    /**
     * Returns null when none exists and createIfNotPresent is false.
     */
    RWDeferredManipulationImpl getRWDeferredManipulatorImpl(boolean createIfNotPresent) {
        if ((rwDeferredManipulator == null) && createIfNotPresent) {
            rwDeferredManipulator = new RWDeferredManipulationImpl(factory, this);
        }
        return rwDeferredManipulator;
    }

    public RWSecondaryDataProviderHelper getSecondaryDataProviderHelper() {
        return getSecondaryDataProviderHelperImpl();
    }

    RWSecondaryDataProviderHelperImpl getSecondaryDataProviderHelperImpl() {
        if (sdpHelper == null) {
            sdpHelper = new RWSecondaryDataProviderHelperImpl(this);
        }

        return sdpHelper;
    }

    private static boolean _savingFirstTime = true;

    /**
     * Parses directly when no ID was set; otherwise, if MLDoc.xml in the working directory is
     * absent it parses the server XML and writes a pretty serialized copy there, and if the file
     * exists it parses the file contents instead, lines trimmed and joined with no separator; an
     * empty file parses nothing, and every exception is logged and swallowed.
     */
    private void debugPopulate(String xml) throws WebObjectsException {
        try {
            if (docId == null) {
                populate(xml);
                return;
            }
            File f = new File("MLDoc.xml");
            if (!f.exists()) {
                populate(xml);

                // save the newly created doc.

                if (_savingFirstTime) {
                    _savingFirstTime = false;
                    System.out.println("Saving extras to " + f.getCanonicalPath());
                }

                DOMSupport domUtil = DOMSupport.newInstance();
                xml = domUtil.serialize(domUtil.parse(xml).getDocumentElement(), true);

                FileWriter fw = null;
                try {
                    fw = new FileWriter(f);
                    fw.write(xml);
                } finally {
                    if (fw != null)
                        fw.close();
                }

            } else {
                FileReader editRdr = null;
                BufferedReader editRdrBuff = null;
                String s = "", s2;
                try {
                    editRdr = new FileReader(f);
                    editRdrBuff = new BufferedReader(editRdr);
                    while ((s2 = editRdrBuff.readLine()) != null)
                        s += s2.trim();
                } finally {
                    if (editRdrBuff != null)
                        editRdrBuff.close();
                }

                if (s.length() == 0)
                    return;

                populate(s);
            }
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "debugPopulate", e.getMessage(), e);
        }
    }

    void setId(String newId) {
        this.docId = newId;
    }

    public RWDataSettings getDataSettings() {
        return dataSettings;
    }

    /**
     * Works for any export mode that getExportHelper accepts.
     */
    public byte[] getExportData() throws WebObjectsException {
        return getExportHelper().getData();
    }

    public void sendExportData(IContentConsumer contentConsumer) throws WebObjectsException {
        getExportHelper().sendData(contentConsumer);
    }

    /**
     * Creates settings on first use; from then on hasIncrFetch is true and the parameters join
     * every request.
     */
    public RWIncrementalFetchSettings getIncrementalFetchSettings() {
        if (incrFetchSettings == null) {
            incrFetchSettings = new RWIncrementalFetchSettingsImpl(this);
        }
        return incrFetchSettings;
    }

    RWIncrementalFetchSettingsImpl getIncrementalFetchSettingsValue() {
        return incrFetchSettings;
    }

    /**
     * The server status goes into a local wrapper and is not copied to this instance.
     */
    public String saveDerivedElements(String newSelectorElements, String name, String folderID,
            String description, String promptAnwsers, boolean bwithSelector) throws WebObjectsException,
            WebReportValidationException {

        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();

        String newId = null;
        IntWrapper status = new IntWrapper();

        try {
            newId = docServer.SaveDerivedElements(factory.getIServerSession().getSessionID(), getMessageID(),
                    newSelectorElements, name, folderID, description, promptAnwsers, bwithSelector, status);

        } catch (MSTRWebAPIException mwe) {
            throw new WebObjectsException(mwe);
        }
        return newId;
    }

    /**
     * A null folder sends a null folder ID.
     */
    public String saveAsSegment(WebFolder folder, String name, String description, int execFlags, String extParams)
            throws WebObjectsException {
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();

        String newId = null;

        try {
            newId = docServer.SaveAsSegment(factory.getIServerSession().getSessionID(), getMessageID(),
                    folder != null ? folder.getID() : null, name, description, execFlags, extParams);
        } catch (MSTRWebAPIException mwe) {
            throw new WebObjectsException(mwe);
        }

        return newId;
    }

    /**
     * Runs a full populate when no details are held; the result can still be null if the reply had
     * no rwdts element.
     */
    public RWDocumentDetails getDocumentDetails() throws WebObjectsException {
        if (documentDetails == null) {
            populate(false);
        }
        return documentDetails;
    }

    public RWDetailsFormatter getDetailsFormatter() {
        if (detailsFormatter == null) {
            detailsFormatter = new RWDetailsFormatterImpl();
        }
        return detailsFormatter;
    }

    /**
     * Sets both current and last mode to the same value, so the next poll sees no mode switch.
     */
    void setPreviousExecutionMode(int modePriorToContentManip) {
        resultSettings = getSettings(modePriorToContentManip);
        lastExecMode = modePriorToContentManip;
    }

    void forceApplyChanges() {
        this.forceApplyChanges = true;
    }

    /**
     * Pending manipulator deltas force an apply as well as the explicit flag.
     */
    boolean needForceApplyChanges() {
        return forceApplyChanges || (rwManipulator != null && rwManipulator.hasDeltas());
    }

    /**
     * Loads the definition on first call and caches the answer; parsing also fills the cache at
     * document end.
     */
    public boolean isMultiLayout() throws WebObjectsException {
        if (isMultiLayout == -1) {
            isMultiLayout = this.getDefinition().isMultiLayout() ? 1 : 0;
        }
        return (isMultiLayout == 1);
    }

    /**
     * Uses mode 1 for both rows and columns.
     */
    public void setGridIncrementalFetch(String gridKey, int maxRows, int maxColumns, int rowPosReq, int colPosReq) {
        setGridIncrementalFetch(gridKey, 1, maxRows, maxColumns,
                1, rowPosReq, colPosReq);

    }

    /**
     * The constructor takes the modes after the positions, so the arguments are reordered here.
     */
    public void setGridIncrementalFetch(String gridKey, int rowMode, int maxRows, int maxColumns, int colMode,
            int rowPosReq, int colPosReq) {
        gridIfCommand = new RWGridIfSettingsImpl(gridKey, maxRows, maxColumns, rowPosReq, colPosReq, rowMode, colMode);
    }

    public void clearGridIncrementalFetch() {
        gridIfCommand = null;
    }

    /**
     * The secondary data provider helper is told before the unit's property group is dropped.
     */
    void onRemoveUnit(RWUnitDefImpl unit) {
        getSecondaryDataProviderHelperImpl().beforeRemove(unit);
        propGroupMap.remove(unit.getKey());
    }

    public Set getUpdatedUnits() {
        return this.updatedUnits;
    }

    public void setControlFilter(Set controlFilter) {
        resultSettings.setControlFilter(controlFilter);
    }

    public void setNodesFilter(Set nodesFilter) {
        resultSettings.setNodesFilter(nodesFilter);
    }

    public Set<String> getNodesFilter() {
        return resultSettings.getNodesFilter();
    }

    public void appendNodesFilter(String nodeKey) {
        resultSettings.appendNodesFilter(nodeKey);
    }

    public void includeFilterUnits() {
        resultSettings.includeFilterUnits();
    }

    protected String getPreservedDeltaXml() {
        return preservedDeltaXml;
    }

    protected void clearPreservedDeltaXml() {
        preservedDeltaXml = null;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Non-empty values are parsed as a date and shown in the session locale; text that cannot be
     * parsed is kept as given.
     */
    void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
        if (StringUtils.isNotEmpty(this.lastUpdate)) {
            try {
                Locale locale = this.getFactory().getIServerSession().getLocale();
                this.lastUpdate = FormatUtils.displayDateTime(FormatUtils.parseAnyDate(this.lastUpdate, locale), locale);
            } catch (ParseException e) {
            }
        }
    }

    public void disablePartialCSSForGridGraph(String key) {
        resultSettings.disablePartialCSSForGridGraph(key);
    }
    
    /** Get results in JSON format
     * @param execFlags JSON result flags
     * @param execMode JSON execution mode
     * @return JSON result
	 * @throws WebObjectsException
     */
    public Object getResultsAsJson(int execFlags, int execMode) throws WebObjectsException {

    	IntWrapper statusWrapper = new IntWrapper();
        int tmpResultFlags = execFlags | 0x2000000;
        String extParams = "";

        WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("extendable_parameter");
        resultSettings.addUnitsFilterExtendableParams(xmlBuilder, this);
        resultSettings.addSliceFilterExtendableParams(xmlBuilder);
    	if (execMode == 2) {
    		xmlBuilder.addChild("gateway");
        	xmlBuilder.addText("1");
        	xmlBuilder.closeElement();
        	
	        // <version>1 or 2</version> (1 is default)
        	xmlBuilder.addChild("version");
        	xmlBuilder.addText(this.getGatewayJsonVersion() >= 2 ? "2" : "1");
        	xmlBuilder.closeElement();
        }
        addIncrementalFetchExtParam(xmlBuilder);

        xmlBuilder.closeElement();

        extParams = xmlBuilder.getBuffer().toString();
        
        Object retVal = pollForResults(WebUtils.getDocumentServer(), execMode, tmpResultFlags, extParams, statusWrapper);
        
        status = statusWrapper.getInt();

        if (!isResultStatus()) {
            String errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147205040, new String[] { String.valueOf(status) });
            WebObjectsException ex = new WebObjectsException(errMsg, -2147205040);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "pollAndPopulate", errMsg, ex);
            throw ex;
        }
        
        return retVal;
    }

    /** Get JSON result
     * @param resultFlags Indicate what kind of JSON result
     * must be returned by server.
	 * @return JSON string
	 * @throws WebObjectsException
     */
    public String getResultsAsJson(int resultFlags) throws WebObjectsException {
    	Object retVal = getResultsAsJson(resultFlags, 1); 

        if (retVal instanceof String) {
            return (String) retVal;
        } else {
            throw new WebObjectsException("getResultsAsJSON() returned non-String");
        }
    }

    /**
     * Returns true when the project property is missing, unreadable or "-1", and false for any
     * other value; the answer is cached.
     */
    public boolean isSingleSourceGrid() {
        if (StringUtils.isEmpty(singleSourceGrid)) {
            singleSourceGrid = "-1";
            try {
                WebProjectPropertiesCache cache = WebProjectPropertiesCache.getInstance();
                WebPropertySet set = cache.getPropertySet(factory.getIServerSession(), "AnalyticalEngineProperties");
                if (set != null) {
                    WebProperty p = set.findItemByName("SingleSourceGrid");
                    if (p != null) {
                        String value = p.getValue();
                        if (value != null && !"-1".equals(value)) {
                            singleSourceGrid = value;
                        }
                    }

                }

            } catch (WebObjectsException ex) {
            } catch (IllegalArgumentException ex) {
            }

        }
        return "-1".equals(singleSourceGrid);
    }
    
    public void setSupportsUndo(boolean value) {
        supportsUndo = value;
    }
    
    public boolean getSupportsUndo() {
        return supportsUndo;
    }
    
    @Override
    public String getElementFromGraph(String graphName, String graphTarget, String graphFilter,
    	    						 String locationAttribute, int pointX, int pointY, String promptAnswers)
    	throws WebObjectsException {
        // Uses 0 for both result flags and ID type.
        return getElementFromGraph(graphName, graphTarget, graphFilter, 
        						  locationAttribute, pointX, pointY, 0, 0, 	
        						  promptAnswers);    	
    }

    /**
     * Sends the graph location query straight to the document server and wraps its exceptions.
     */
    @Override
    public String getElementFromGraph(String graphName, String graphTarget, String graphFilter,
    	    				         String locationAttribute, int pointX, int pointY, int resultFlags, 
    	    				         int idType, String promptAnswers) 
		throws WebObjectsException {
    	
        try {
            return WebUtils.getDocumentServer().getElementFromGraph(graphName, graphTarget, graphFilter, 
            										 	 		   locationAttribute, pointX, pointY, 
            										 	 		   resultFlags, idType, promptAnswers);
        } catch (MSTRWebAPIException mwe) {
            throw new WebObjectsException(mwe);
        }
    }

    @Override
    public String saveAsTheme(String parentFolderID, String documentName, String documentDescription,
            int reportSaveAsFlags) throws WebObjectsException, MSTRWebAPIException {

        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        return docServer.SaveAsTheme(factory.getIServerSession().getSessionID(), getMessageID(), parentFolderID, documentName,
                documentDescription, reportSaveAsFlags, 1);
    }
    

	@Override
	public String importImageToDocument(String parentFolderID, String imageName, String imageDescription,
			String fileName, String strImagesize, int intImagetype, long filesize, String keywords, String sourcePath,
			int bkPriority, InputStream inputStream) throws WebObjectsException {
		// Image not tied to a unit: empty unit key and -1 for type, row and column.
		return this.importImageToDocument("", -1, -1, -1, parentFolderID, imageName, imageDescription, fileName, strImagesize, intImagetype, filesize, keywords, sourcePath, bkPriority, inputStream);
	}
	
	@Override
	public String importImageToDocument(String unitKey, int unitType, int rowNumber, int columnNumber,
			String parentFolderID, String imageName, String imageDescription, String fileName, String strImagesize,
			int intImagetype, long filesize, String keywords, String sourcePath, int bkPriority,
			InputStream inputStream) throws WebObjectsException {
        try {
            return WebUtils.getDocumentServer().importImageToDocument(getFactory().getIServerSession().getSessionID(), 
            									getMessageID(), unitKey, unitType, rowNumber, columnNumber, 
            									parentFolderID, imageName, imageDescription, fileName, 
            									strImagesize, intImagetype, filesize, keywords, 
            									sourcePath, bkPriority, inputStream);
        } catch (MSTRWebAPIException mwe) {
            throw new WebObjectsException(mwe);
        }
	}

    @Override
    public String checkImageExist(String imageName) throws WebObjectsException {
        try {
            return WebUtils.getDocumentServer().checkImageExist(getFactory().getIServerSession().getSessionID(), getMessageID(), imageName);
        } catch (MSTRWebAPIException mwe) {
            throw new WebObjectsException(mwe);
        }
    }

    public void setExportCacheID(byte[] exportCacheID) {
        this.exportCacheID = exportCacheID;
    }

    public byte[] getExportCacheID() {
        return this.exportCacheID;
    }
    
    public boolean getIsPVPartialExecution() {
        return this.isPVPartialExec;
    }
    
    public void setIsPVPartialExecution(boolean isPartialExec) {
        this.isPVPartialExec = isPartialExec;
    }

    /**
     * Asks the server for a predicted size of the given object with this session and wraps server
     * exceptions.
     */
    @Override
    public String getMSTRPredictedFileSize(String objectID) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getMSTRPredictedFileSize", "ENTRY",
                    new Object[] { objectID });

        String predictedFileSize = null;

        String retVal = null;

        try {
            IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
            try {
                retVal = docServer.getMSTRPredictedFileSize(factory.getIServerSession().getSessionID(), objectID);
                predictedFileSize = retVal;
            } catch (MSTRWebAPIException mwe) {
                throw new WebObjectsException(mwe);
            }

            return predictedFileSize;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getMSTRPredictedFileSize", predictedFileSize);
        }
    }

    /**
     * Fetches log messages as XML with result mask 0 and the extendable parameter from
     * getLogMessageExtParams, using the normal polling loop; a non-String reply throws.
     */
    public String getLogMessageAsXML() throws WebObjectsException {
        Object obj = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLogMessage", "ENTRY");
        }
        try {
            int resultFlags = 0;
            String extParams = getLogMessageExtParams();
            IntWrapper statusWrapper = new IntWrapper();

            obj = pollForResults(WebUtils.getDocumentServer(), 0, resultFlags, extParams, statusWrapper);

            if (obj instanceof String) {
                return (String) obj;
            } else {
                throw new WebObjectsException("getResultsAsJSON() returned non-String");
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getLogMessage", "RETURN", obj);
            }
        }
    }

    /**
     * Fixed parameter asking for result flags 3 with value 4096.
     */
    private String getLogMessageExtParams() {
        StringBuilder returnValue = new StringBuilder();
        returnValue.append("<extendable_parameter>")
        .append("<result_flags_3>4096</result_flags_3>")
        .append("</extendable_parameter>");
        return returnValue.toString();
    }

	@Override
	public PersonalViewExecutionInfo getPersonalViewExecutionInfo() {
		return pvInfo;
	}
	
	@Override
	public void setPersonalViewExecutionInfo(PersonalViewExecutionInfo info) {
		pvInfo = info;
	}

    @Override
    public void setIsClientAuto(boolean isClientAuto) {
        this.isClientAuto = isClientAuto;
    }

    @Override
    public boolean getIsClientAuto() {
        return this.isClientAuto;
    }
    
    @Override
    public int getGatewayJsonVersion() {
    	return gatewayJsonVersion;
    }
    
    @Override
    public void setGatewayJsonVersion(int jsonVersion) {
    	gatewayJsonVersion = jsonVersion;
    }

    /**
     * Same dirty rule as doSaveAs: isDirty survives only when bit 1 of saveAsFlags is set; the
     * server status is copied to the field.
     */
    @Override
    public String saveAsReport(String folderID, String name, String description) throws WebObjectsException,
            MSTRWebAPIException {
        isDirty = isDirty && (saveAsFlags & 1) > 0;
        IntWrapper status = new IntWrapper();
        String newID = WebUtils.getDocumentServer().SaveAsReport(factory.getIServerSession().getSessionID(),
                getMessageID(), folderID, name, description, saveAsFlags, 1, status, -1);
        this.status = status.getInt();
        return newID;
    }

    @Override
    public int getInboxMsgResultFlags() {
        return inboxMessageResultFlags;
    }

    @Override
    public void setInboxMsgResultFlags(int flags) {
        this.inboxMessageResultFlags = flags;
    }
    
    /**
     * Handles the children of the instance reply: "rwdef" builds a definition only when none is
     * populated, "rwd" builds data only when none exists, and other elements go to property,
     * page-by, export, drill, incremental fetch, details, message and hyperlink handlers; when the
     * "rwd" element or the document ends, parsing of the definition is finished.
     */
    class RWInstanceHandler extends WebAbstractHandler {

        private boolean calledOnParsingEnd;

        public RWInstanceHandler(SAXSupport support, WebObjectInfoImpl ob) {
            super(support, ob);
        }

        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt atts) throws SAXException {
            if (depth == 1) {
                if ("rwdef".equals(localName)) {
                    if (definition == null || definition.isPopulated == false) {
                        // Set the curLayoutKey to the Instance value
                        curLayoutKey = atts.getStrValue("rwcl", curLayoutKey);

                        // The definition is parsed in design mode unless the settings' flags
                        // contain 0x80000.
                        boolean designMode = true;
                        if ((resultSettings.getResultFlags() & 0x80000) > 0) {
                            designMode = false;
                        }

                        definition = new RWDefinitionImpl(RWInstanceImpl.this, designMode);
                        definition.handle(parser, localName, atts);
                    }
                } else if ("rwd".equals(localName)) {
                    if (data == null) {
                        data = new RWDataImpl(RWInstanceImpl.this);
                        data.handle(parser, localName, atts);
                    }
                } else if ("rwp".equals(localName)) {
                    new RWPropertiesHandler(parser, atts);
                } else if ("rwpbt".equals(localName) || "rwpgt".equals(localName)) {
                    // Page-by trees can arrive without a definition, so a non-design definition is
                    // created to hold them.
                    if (definition == null) {
                        definition = new RWDefinitionImpl(RWInstanceImpl.this, false);
                    }
                    definition.getGroupBysImpl().handlePageByTree(parser, _oiMap, localName, atts);
                } else if ("export".equals(localName)) {
                    RWExportSettingsImpl exportSettings = getExportSettingsImpl(true);
                    exportSettings.restoreState(parser, null, localName, null, atts);
                } else if ("dfmt_ver".equals(localName)) {
                    docFormatVersion = atts.getIntValue("v");
                } else if ("dri".equals(localName)) {
                    if (data != null)
                        new RWDrillPathsHandler(parser);
                } else if ("rwifd".equals(localName)) {
                    getIncrementalFetchSettings();
                    incrFetchSettings.hanlde(parser, localName, atts);
                } else if ("rwdts".equals(localName)) {
                    documentDetails = new RWDocumentDetailsImpl(RWInstanceImpl.this);
                    documentDetails.handle(parser, localName, atts);                
                } else if ("msg".equals(localName)) {
                	((RWMessageImpl) inboxMessage).handle(parser, uri, localName, qName, atts);
                } else if ("update_key_collection".equals(localName)) {
                    updatedUnits = new HashSet<String>();
                } else if ("hli".equals(localName)) {
                    if (data != null) {
                        new RWHyperLinksHandler(parser);
                    }
                } else if ("client_auto".equals(localName)) {
                    isClientAuto = true;
                }
            }

        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
            if (depth == 1) {
                // onParsingEnd runs at the end of the data element and is flagged so document end
                // does not run it again; addMissingData fills empty sections right after.
                if ("new_abbrev".equals(localName)) {
                    newAbbreviation = getText();
                } else if ("rwd".equals(localName) && (definition != null)) {
                    definition.onParsingEnd();
                    calledOnParsingEnd = true;
                    // should be called one time only, i.e. either here or at the end of the document
                    addMissingData();
                }

            } else if (depth == 0) {
                // At document end the definition is finished only if the data element did not
                // already do it and the 0x80000 flag is absent; the multi-layout cache is
                // refreshed either way.
                if (!calledOnParsingEnd && (definition != null)
                        && ((resultSettings.getResultFlags() & 0x80000) != 0x80000)) {
                    definition.onParsingEnd();
                }
                if (definition != null)
                    isMultiLayout = definition.isMultiLayout() ? 1 : 0;
            } else if (depth == 2) {
                // Updated keys arrive as depth-2 text elements of either tag, and the set is
                // created if the collection start was not seen.
                if ("rw_node_key".equals(localName) || "rw_control_key".equals(localName)) {
                    if (updatedUnits == null) {
                        updatedUnits = new HashSet<String>();
                    }
                    updatedUnits.add(getText());
                }
            }
        }

    }

    /**
     * Parses drill paths for one grid node: the first instance with a report grid receives the
     * parsed paths, and at end elements the drill maps are copied to the other instances, from
     * index 1 on.
     */
    private class RWDrillPathsHandler extends AbstractHandler {
        private static final String CLASSNAME = "com.ralrerix.web.objects.RWInstanceImpl$RWDrillPathsHandler";

        private RWViewInstanceDataImpl _defaultViewInstance;

        private String nodeKey;

        RWDrillPathsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt atts) throws SAXException, WebObjectsException {
            if ((depth == 1) && "drv".equals(localName)) {
                nodeKey = atts.getStrValue("nk");

                List units = data.findUnits(nodeKey);
                final int unitsSize = units.size();
                for (int i = 0; i < unitsSize; i++) {
                    RWViewInstanceDataImpl vi = (RWViewInstanceDataImpl) ((RWGridGraphObjectImpl) units.get(i)).getValue();
                    if ((vi != null) && (vi.getGridData().getWebReportGrid() != null)) {
                        _defaultViewInstance = vi;
                        new WebReportInstanceHandlers.DrillPathsHandler(_defaultViewInstance, parser,
                                _defaultViewInstance.getGridData(), atts.getIntValue("drpr", 0),
                                nodeKey, atts.getIntValue("trt"), units);

                        return;
                    }
                }
            }
        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException, WebObjectsException {
            List units = data.findUnits(nodeKey);
            final int unitsSize = units.size();
            for (int i = 1; i < unitsSize; i++) {
                RWViewInstanceDataImpl vi = (RWViewInstanceDataImpl) ((RWGridGraphObjectImpl) units.get(i)).getValue();
                if ((vi != null) && (vi.getGridData() != null) && (vi.getGridData().getWebReportGrid() != null)) {
                    ((WebReportGridImpl) vi.getGridData().getWebReportGrid()).setDrillMap(vi.getGridData()
                            .getWebReportGrid().getDrillMap());

                    if (_defaultViewInstance != null) {
                        // Copy the drillmaps from the default grid to this one
                        ((WebGridTitlesImpl) vi
                                .getGridData().getWebReportGrid().getRowTitles()).copyDrillMapsFrom(_defaultViewInstance
                                .getGridData().getWebReportGrid().getRowTitles());
                        ((WebGridTitlesImpl) vi.getGridData().getWebReportGrid().getColumnTitles())
                                .copyDrillMapsFrom(_defaultViewInstance.getGridData().getWebReportGrid()
                                        .getColumnTitles());
                    }
                }
            }

        }

    }

    /**
     * Collects graph hyperlinks for one node: each "hl" holds an object ID, 1-based area indices
     * from "goi" (gaix 3 becomes index 2) and a slice ID from "rwgsi"; index advances at each "hl"
     * end, so child elements attach to the current link.
     */
    private class RWHyperLinksHandler extends AbstractHandler {

        private String nodeKey;

        private List defUnits;

        private List<GraphHyperLink> graphHLList;

        private int index;

        RWHyperLinksHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt atts) throws SAXException {
            if (depth == 1) {
                if ("hlv".equals(localName)) {
                    graphHLList = new ArrayList<GraphHyperLink>();
                    index = 0;
                    this.nodeKey = atts.getStrValue("nk");
                    defUnits = data.findUnits(nodeKey);
                }
            } else if (depth == 2) {
                if ("hl".equals(localName)) {
                    GraphHyperLink graphHL = new GraphHyperLink();
                    graphHL.objectID = atts.getStrValue("oid");
                    graphHLList.add(graphHL);
                }
            } else if (depth == 3) {
                if ("goi".equals(localName)) {
                    graphHLList.get(index).areaIndices.add(Integer.valueOf(atts.getIntValue("gaix") - 1));
                }
            }
        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException, WebObjectsException {
            if (depth == 1) {
                if ("hlv".equals(localName)) {
                    associateHyperLinksToGraphAreas();
                }
            } else if (depth == 2) {
                if ("hl".equals(localName)) {
                    index++;
                }
            } else if (depth == 3) {
                if ("rwgsi".equals(localName)) {
                    graphHLList.get(index).sliceID = Integer.parseInt(getText().trim());
                }
            }
        }

        /**
         * Adds each link's hyperlinks to its listed graph areas, but only on data instances with a
         * report grid whose slice ID matches the link's slice.
         */
        private void associateHyperLinksToGraphAreas() throws WebObjectsException {
            for (int dui = 0; dui < defUnits.size(); dui++) {
                RWGridGraphObjectImpl gridGraphObject = (RWGridGraphObjectImpl) defUnits.get(dui);
                RWViewInstanceDataImpl vi = (RWViewInstanceDataImpl) gridGraphObject.getValue();

                if ((vi != null) && (vi.getGridData().getWebReportGrid() != null)) {
                    WebTemplate template = vi.getTemplate();

                    for (int i = 0; i < graphHLList.size(); i++) {
                        GraphHyperLink graphHL = graphHLList.get(i);
                        if (graphHL.sliceID == gridGraphObject.getSliceID()) {
                            WebHyperLinks hyperLinks = getHyperLinks(graphHL.objectID, template);
                            if (hyperLinks != null) {
                                SimpleList areas = vi.getGraphObject().getGraphAreas();
                                for (int a = 0; a < graphHL.areaIndices.size(); a++) {
                                    WebGraphArea area = (WebGraphArea) areas.item(graphHL.areaIndices.get(a).intValue());
                                    area.addHyperLinks(hyperLinks);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Searches units on one axis: metric units by each metric's ID and other units by their
         * object ID, returning the first match or null.
         */
        private WebHyperLinks getHyperLinksFromAxis(String objectID, WebAxis axis) throws WebObjectsException {
            WebHyperLinks hyperLinks = null;
            for (int a = 0; a < axis.size(); a++) {
                WebTemplateUnit unit = axis.get(a);
                if (unit.getTarget() instanceof WebTemplateMetrics) {
                    WebTemplateMetrics metrics = (WebTemplateMetrics) unit.getTarget();
                    for (int i = 0; i < metrics.size(); i++) {
                        WebTemplateMetric metric = metrics.get(i);
                        if (metric.getMetric().getID().equals(objectID)) {
                            return metric.getHyperLinks();
                        }
                    }
                } else {
                    if (unit.getOI().getID().equals(objectID)) {
                        return unit.getHyperLinks();
                    }
                }
            }
            return hyperLinks;
        }

        /**
         * Rows are searched before columns, so a match on rows wins.
         */
        private WebHyperLinks getHyperLinks(String objectID, WebTemplate template) throws WebObjectsException {
            WebHyperLinks hyperLinks = getHyperLinksFromAxis(objectID, template.getRows());
            if (hyperLinks == null)
                hyperLinks = getHyperLinksFromAxis(objectID, template.getColumns());
            return hyperLinks;
        }

        private class GraphHyperLink {

            public String objectID;

            public int sliceID;

            public List<Integer> areaIndices = new ArrayList<Integer>();
        }

    }

    /**
     * Reads property groups: a "state" attribute marks saved state, as written by
     * doPropertiesState, "rwn" selects the node key, "rwtp" replaces that node's group,
     * "properties_xml" fills the document group and "gpp" passes graph properties to the current
     * node's graph.
     */
    class RWPropertiesHandler extends AbstractHandler {
        String currKey;

        boolean isState = false;

        public RWPropertiesHandler(SAXSupport parser, AttributesXt atts) {
            super(parser);
            isState = atts.getValue("state") != null;
        }

        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt atts) throws Exception {
            if ((depth == 1) && "rwn".equals(localName)) {
                currKey = atts.getStrValue("nk");
            } else if ((depth == 2) && "rwtp".equals(localName)) {
                RWPropertyGroupHelper helper = getPropertyGroupListHelper(currKey);
                helper.setPropertyGroup(null);
                if (isState) {
                    helper.handlePropertiesState(parser, localName, atts);
                } else {
                    helper.handleTemplateProperties(parser, localName, atts);
                }
            } else if ((depth == 1) && "properties_xml".equals(localName)) {
                RWPropertyGroupHelper helper = getPropertyGroupListHelper(DUMMY_DOCUMENT_KEY);
                helper.setPropertyGroup(null);
                if (isState) {
                    helper.handleDocumentPropertiesState(parser, localName, atts);
                } else {
                    helper.handleDocumentPropertiesStart(parser, localName, atts);
                }
            } else if ("gpp".equals(localName)) {
                ((WebViewGraphImpl) getGraphObject(currKey)).handleGraphProperties(parser, localName, atts, null, true);
            }
        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
            if ((depth == 1) && "rwn".equals(localName)) {
                // After each node the key becomes "0" until the next "rwn".
                currKey = "0";
            } else if ((depth == 1) && "properties_xml".equals(localName)) {
                getPropertyGroupListHelper(DUMMY_DOCUMENT_KEY).handleDocumentPropertiesEnd();
            }
        }
    }

    /**
     * Reads the XML state: the rw_instance root restores execution attributes, then status 2 hands
     * the rest to the prompts handler and any other status to the result handler; updated keys are
     * gathered from depth-3 text elements.
     */
    private class StateHandler extends AbstractHandler {
        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt atts) throws SAXException {
            if (depth == 1) {
                if ("rw_instance".equals(localName)) {
                    restorePropertiesFromState(localName, atts);
                    if (atts.getIntValue("status") == 2) {
                        new PromptsStateHandler(parser);
                    } else {
                        new ResStateHandler(parser);
                    }
                }
            } else if (depth == 2) {
                if ("update_key_collection".equals(localName)) {
                    updatedUnits = new HashSet<String>();
                }
            }

        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
            if (depth == 3) {
                if ("rw_node_key".equals(localName) || "rw_control_key".equals(localName)) {
                    if (updatedUnits == null) {
                        updatedUnits = new HashSet<String>();
                    }
                    updatedUnits.add(getText());
                }
            }
        }
    }

    /**
     * Restores result state: an embedded "mi" rebuilds the object info helper, and "msg" goes to
     * the message.
     */
    private class ResStateHandler extends AbstractHandler {

        public ResStateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt atts) throws SAXException {
            if (depth == 1) {
                if ("mi".equals(localName)) {
                    oiHelper = new RWInstanceObjectInfo(RWInstanceImpl.this);
                    oiHelper.getRWInstanceObjectInfoParser().handleEmbeddedMi(parser, atts);
                } else if ("msg".equals(localName)) {
                	((RWMessageImpl) inboxMessage).handle(parser, uri, localName, qName, atts);                
                }
            }

        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
        }

    }

    /**
     * Restores prompt state: prompts and message are delegated, and character data inside
     * "exportSettings" is read as flat state into the export settings.
     */
    private class PromptsStateHandler extends AbstractHandler {

        private String tagName = null;

        public PromptsStateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt atts) throws SAXException {
            tagName = localName;
            if (depth == 1) {
                if ("prompts".equals(localName)) {
                    handlePromptsState(parser, localName, atts);
                } else if ("msg".equals(localName)) {
                	((RWMessageImpl) inboxMessage).handle(parser, uri, localName, qName, atts);                
                }

            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            if ("exportSettings".equals(tagName)) {
                FlatStateTokenizer flatStateTokenizer = new FlatStateTokenizer(new String(ch, start, length));
                ((RWExportSettingsImpl) getExportSettings()).doFlatState(null, 1,
                        flatStateTokenizer);
            } else {
                super.characters(ch, start, length);
            }

        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
        }
    }

    /**
     * Contract for addLocalMapManipulations: considerKey selects an entry, checkModified decides
     * whether it contributes, addManipulation writes it into the scratch delta, and
     * getManipulationMethod names the wrapping manipulation.
     */
    interface LocalMapManipulationBuilder {
        void considerKey(String key);

        boolean checkModified();

        int getManipulationMethod();

        void addManipulation(RWDelta delta);
    }

    /**
     * Turns node property groups into manipulations of method 19; the document key is skipped
     * because getDocumentPropertiesDelta handles it, and each non-empty property delta is preceded
     * by tree type 0 and its node key.
     */
    private class PropGroupMapManipulationBuilder implements LocalMapManipulationBuilder {
        RWPropertyGroupHelper helper = null;

        String key = null;

        public void considerKey(String key) {
            this.key = key;
            helper = getPropertyGroupListHelper(key);
        }

        public boolean checkModified() {
            return !DUMMY_DOCUMENT_KEY.equals(key) && helper.getPropertyGroup() != null;
        }

        public int getManipulationMethod() {
            return 19;
        }

        public void addManipulation(RWDelta delta) {
            RWDelta propDelta = new RWDelta();
            helper.generateDelta(propDelta);
            if (propDelta.hasDeltas()) {
                delta.addValueTag("rw_tree_type", "0");
                delta.addValueTag("rw_node_key", key);
                delta.append(propDelta);
            }
        }
    }
}
