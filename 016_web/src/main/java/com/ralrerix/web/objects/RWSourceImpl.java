/*
 * Creates and reopens document instances on the server. Each getNewInstance overload resolves an
 * RWSettings object for an execution mode and builds an XML ext param string from export options,
 * selector state and linking selections. All overloads end in one private method, which ORs this
 * source's flags into the execution flags and asks the superclass for a message ID. Fields set
 * through the setters (inbox saving, default answers, fresh, background and resolve-only
 * execution, previous execution mode) are read at each execution, so they must be set before
 * getNewInstance or getInstance is called. Export and RW settings are created lazily and cached on
 * the source. The dashboard import/export and shortcut cache methods pass requests to the document
 * server with the session ID and wrap server API exceptions in WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.objects.rw.Report2RWSettings;
import com.ralrerix.web.objects.rw.Theme2RWSettings;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRDocumentException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Holds per-source execution options and cached settings, so one instance should not be shared
 * between executions that need different options.
 */
class RWSourceImpl extends CommonDocumentSourceImpl implements RWSource {

    /**
     * Settings for execution type 1, resolved once in the constructor and never replaced. Every
     * overload or lookup that takes no mode or settings uses it, as do refresh, schedule and
     * subscription execution.
     */
    private RWSettings DEFAULT_EXECUTION_MODE;

    private boolean saveToInbox = false;

    private boolean useDefaultAnswers = false;

    private boolean freshExecution = false;

    /**
     * Boxed so that null means not yet resolved. getUpdateDSCaches fills it from user preferences
     * on first read, and an earlier setUpdateDSCaches call makes that lookup never happen.
     */
    private Boolean updateDSCaches = null;

    /**
     * -1 means no previous mode was set. In that case getInstanceCommon initializes every instance
     * from its message.
     */
    private int previousExecutionMode = -1;

    private boolean backgroundExecution = false;

    private boolean resolveOnly = false;

    /**
     * Created by the first export-mode call to getExportSettings and reused afterward, even when a
     * later call passes a different export mode. It is also attached to every new instance once it
     * exists.
     */
    private RWExportSettingsImpl exportSettings;

    /**
     * Cached by settings type. A request for another type replaces it and carries the old selector
     * info over.
     */
    private RWSettings rwSettings;

    /**
     * Package-visible. When non-null, getNewInstance(int) executes from it, and it is checked
     * before the theme settings.
     */
    Report2RWSettingsImpl report2RWSettings;

    /**
     * Used by getNewInstance(int) only when report2RWSettings is null.
     */
    Theme2RWSettingsImpl theme2RWSettings;

    @Override
    public void setSaveToInbox(boolean saveToInbox) {
        this.saveToInbox = saveToInbox;
    }

    @Override
    public boolean getSaveToInbox() {
        return saveToInbox;
    }

    @Override
    public void setUpdateDSCaches(boolean updateDSCaches) {
        this.updateDSCaches = updateDSCaches;
    }

    @Override
    public boolean getUpdateDSCaches() {
        // Lazy resolution from the user preference createDSCachesOnRWExecution. A value of "1"
        // gives true, "0" or null gives false, and a PreferencesException leaves the default of
        // true.
        if (updateDSCaches == null) {
            // Assigned before the lookup so the field is non-null even if the lookup throws. After
            // a failure the value stays true and the preference is not read again.
            this.updateDSCaches = true;
            try {
                String pref = PreferencesMgr.getInstance().getUserPreferences(factory.getIServerSession())
                        .getValue("createDSCachesOnRWExecution");
                // Only the exact string "1" counts as enabled; any other value, including null,
                // disables it.
                this.updateDSCaches = "1".equals(pref);
            } catch (PreferencesException e) {
            }
        }
        return updateDSCaches;
    }

    RWSourceImpl(WebObjectsFactory factory) {
        super(factory);
        // The default settings come from the factory's server session at construction time, so
        // later session preference changes do not alter them.
        DEFAULT_EXECUTION_MODE = RWSettingsFactory.getInstance().getSettings(1, factory.getIServerSession());
    }

    @Override
    public RWInstance getInstanceFromState(String state) throws WebObjectsException {

        return (RWInstance) super.getInstanceFromStateImpl(state);
    }

    @Override
    public RWInstance getInstanceFromState(SAXSupport aSAXSupport, String namespaceURI, String localName, String qName, Attributes attributes) throws WebObjectsException {

        return (RWInstance) super.getInstanceFromStateImpl(aSAXSupport, namespaceURI, localName, qName, attributes);
    }

    public RWInstance refresh(String id) throws WebObjectsException {
        // ignoreChanges defaults to false.
        return refresh(id, false);
    }

    public RWInstance refresh(String id, boolean ignoreChanges) throws WebObjectsException {

        // Only freshExecution is added here. Default answers, bypass, background and resolve-only
        // flags are applied only on the getNewInstance path. Example: default flags 0x2 with fresh
        // execution on become 0x3.
        int executionFlags = DEFAULT_EXECUTION_MODE.getExecutionFlags();
        if (freshExecution) {
            executionFlags |= 1;
        }

        return (RWInstance) super.refreshImpl(id, ignoreChanges, executionFlags, DEFAULT_EXECUTION_MODE.getResultFlags());
    }

    @Override
    public RWInstance getInstanceFromSchedule(WebSchedule schedule) throws WebObjectsException {
        // Uses the default settings' flags as they are, without any of this source's execution
        // flags.
        return (RWInstance) super.getInstanceFromScheduleImpl(schedule, DEFAULT_EXECUTION_MODE.getExecutionFlags(), DEFAULT_EXECUTION_MODE.getResultFlags());
    }

    @Override
    public RWInstance getInstanceFromSubscription(WebSubscription subscription, int type) throws WebObjectsException {
        // Settings are looked up fresh for the given type, unlike the one-argument overload, which
        // uses the defaults.
        RWSettings settings = RWSettingsFactory.getInstance().getSettings(type, factory.getIServerSession());
        return getInstanceFromSubscription(subscription, settings);
    }

    @Override
    public RWInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException {
        return (RWInstance) super.getInstanceFromSubscriptionImpl(subscription, DEFAULT_EXECUTION_MODE.getExecutionFlags(), DEFAULT_EXECUTION_MODE.getResultFlags());
    }

    private RWInstance getInstanceFromSubscription(WebSubscription subscription, RWSettings settings) throws WebObjectsException {
        // Passes only the settings' flags; the source's saveToInbox and cache options are not
        // copied into these settings.
        return (RWInstance) super.getInstanceFromSubscriptionImpl(subscription, settings.getExecutionFlags(), settings.getResultFlags());
    }

    @Override
    public RWExportSettings getExportSettings(int executionMode) {

        // Only modes 3, 4, 7 and 18 are accepted; for example, mode 1 throws
        // IllegalArgumentException.
        if (!isExportMode(executionMode)) {
            throw new IllegalArgumentException("Please set a valid execution mode before trying to manipulate export settings");
        }

        // Built only once. If it was first created for mode 3, a later call with mode 4 returns
        // that same object.
        if (exportSettings == null) {
            exportSettings = RWExportSettingsFactory.getInstance().createNewExportSettingsByExecutionMode(executionMode, factory.getIServerSession(), null);
        }
        return exportSettings;
    }

    @Override
    public RWSettings getRWSettings(int rwSettingsType) {
        // Reuses the cached settings when the type matches. Otherwise it builds new ones and keeps
        // the previous selector info, so changing from type 1 to type 2 keeps the selection state.
        if (rwSettings == null || rwSettings.getType() != rwSettingsType) {
            //need to preserve the original selector info and reset it back to the new mode.
            SelectorInfo selectorInfo = null;
            if(rwSettings != null) {
                selectorInfo = rwSettings.getSelectorInfo();
            }
            rwSettings = RWSettingsFactory.getInstance().getSettings(rwSettingsType, factory.getIServerSession());
            if(selectorInfo != null) {
                rwSettings.setSelectorInfo(selectorInfo);
            }
        }
        // Runs on every call, cache hit or not, so saveToInbox and updateDSCaches changes made
        // through the setters reach the returned settings.
        updateRWSettingsFromSource(rwSettings);
        return rwSettings;
    }

    @Override
    public Report2RWSettings getReport2RWSettings() {
        if (report2RWSettings == null) {
            report2RWSettings = new Report2RWSettingsImpl();
        }
        return report2RWSettings;
    }

    @Override
    public Theme2RWSettings getTheme2RWSettings() {
        if (theme2RWSettings == null) {
            theme2RWSettings = new Theme2RWSettingsImpl();
        }
        return theme2RWSettings;
    }

    private boolean isExportMode(int executionMode) {
        // Example: 18 is an export mode while 16 is not. getInstanceCommon uses a narrower set
        // without 18.
        return executionMode == 3
            || executionMode == 4
            || executionMode == 7
            || executionMode == 18;
    }


    /**
     * Returns aditional ext param for the rw get.
     *
     * @param executionMode
     * @param selectorInfo
     * @return String ext param that tells the caller what to extend.
     */
    protected String getExtParam(int executionMode, SelectorInfo selectorInfo) {
        // Elements are appended in a fixed order: the optional vwm flag, then the export or
        // session part, then the selector and linking elements.
        WebXMLBuilder xml = new WebXMLBuilder();

        // Besides reading the flag, this call caches settings for this mode on the source,
        // replacing any cached settings of another type.
        RWSettings settings = getRWSettings(executionMode);
        // converting from VI: add the convert-from-VI action flag
        if ( settings.getConvertFromVI() == 1 ){
              // Writes a vwm element with a fixed numeric text, only when the settings report
              // convert-from-VI as 1.
              xml.addChild("vwm").addText(Integer.toString( 134234149 )).closeElement();
        }


        if (isExportMode(executionMode)) {
            // Called to create exportSettings if it is still null. The next line reads the field
            // directly, so this call must come first.
            getExportSettings(executionMode);
            RWExportHelperImpl.buildExportExtParam(exportSettings, factory, RWInstanceImpl.getExportFormat(executionMode), xml);
        } else {
            // Non-export modes get the session's web server ext param instead. The cast throws
            // ClassCastException if the session is another implementation.
            WebIServerSessionImpl sessionImpl = (WebIServerSessionImpl) factory.getIServerSession();
            sessionImpl.addWebServerExtParam(xml);
        }
        // The sim element and the dossier linking elements are added only when a previous message
        // ID is present. Within sim, the tp, psf and pics attributes are each skipped when empty.
        if (selectorInfo != null && StringUtils.isNotEmpty(selectorInfo.getPreviousMessageID())) {
            XMLBuilder sim = xml.addChild("sim");
            sim.addAttribute("mid", selectorInfo.getPreviousMessageID());
            if (StringUtils.isNotEmpty(selectorInfo.getSelectorMode())) {
                sim.addAttribute("tp", selectorInfo.getSelectorMode());
            }
            if (StringUtils.isNotEmpty(selectorInfo.getPassFilter())) {
                sim.addAttribute("psf", selectorInfo.getPassFilter());
            }
            if (StringUtils.isNotEmpty(selectorInfo.getPassInCanvasSelection())) {
                sim.addAttribute("pics", selectorInfo.getPassInCanvasSelection());
            }
            sim.closeElement();
            // Linking elements are written after sim as siblings, so they too depend on a previous
            // message ID.
            addDossierLinkingParam(selectorInfo, xml);
        }

        return xml.getBuffer().toString();
    }

    /**
     * Adds a target_key element when a target page key is present, then an lnkf element built from
     * the viz selection JSON, if any.
     */
    private void addDossierLinkingParam(SelectorInfo selectorInfo, WebXMLBuilder xml) {
        String targetPageKey = selectorInfo.getTargetPageKey();
        if (StringUtils.isNotEmpty(targetPageKey)) {
            xml.addChild("target_key").addText(targetPageKey).closeElement();
        }

        String vizSelectionJson = selectorInfo.getVizSelection();

        if (StringUtils.isNotEmpty(vizSelectionJson)) {
            try {
                // Expects a JSON object with an optional boolean isBranch and an array sels, e.g.
                // {"isBranch":true,"sels":[...]}. Text that is not a JSON object throws inside the
                // try.
                JsonObject vizSelection = JsonParser.parseString(vizSelectionJson).getAsJsonObject();
                JsonElement element = vizSelection.get("isBranch");
                // A missing or JSON-null isBranch counts as false.
                boolean isBranch = element != null && !element.isJsonNull() && element.getAsBoolean();
                JsonArray vizSels = vizSelection.getAsJsonArray("sels");
                // A non-empty sels array becomes a selection expression whose XML is embedded raw
                // inside lnkf.
                if (vizSels != null && vizSels.size() > 0) {
                    WebExpression webExp = RWManipulationBuilder.buildSelectionExpression(factory, true,
                        isBranch, vizSels);
                    XMLBuilder xmlBuilder = xml.addChild("lnkf").addRawXML(webExp.getXML(true));
                    xmlBuilder.closeElement();
                } else {
                    // With sels missing or empty, writes lnkf containing mi containing in, with no
                    // content. The three closeElement calls close them innermost first.
                    xml.addChild("lnkf");
                    xml.addChild("mi");
                    xml.addChild("in");
                    xml.closeElement();
                    xml.closeElement();
                    xml.closeElement();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Adds no sim element when msgID is null or empty, so appending the result to another ext
     * param leaves it unchanged.
     */
    private String getPrevMsgIDExtParam(String msgID) {
        WebXMLBuilder xml = new WebXMLBuilder();
        if (StringUtils.isNotEmpty(msgID)) {
            xml.addChild("sim").addAttribute("mid", msgID).closeElement();
        }

        return xml.getBuffer().toString();
    }

    @Override
    public RWInstance getNewInstance(String id) throws WebObjectsException {
        // Overloads without a mode run with the type of the default settings built in the
        // constructor.
        return getNewInstance(id, DEFAULT_EXECUTION_MODE.getType());
    }

    @Override
    public RWInstance getNewInstance(String id, boolean promptReEntry) throws WebObjectsException {
        return getNewInstance(id, DEFAULT_EXECUTION_MODE.getType(), promptReEntry);
    }

    @Override
    public RWInstance getNewInstance(String id, boolean promptReEntry, String preAnswers, int bypassFlag) throws WebObjectsException {
        return getNewInstance(id, DEFAULT_EXECUTION_MODE.getType(), promptReEntry, preAnswers, bypassFlag);
    }

    @Override
    public RWInstance getNewInstance(String id, boolean promptReEntry, String prevMsg) throws WebObjectsException {
        return getNewInstance(id, DEFAULT_EXECUTION_MODE.getType(), promptReEntry, prevMsg);
    }

    @Override
    public RWInstance getNewInstance(String id, int executionMode) throws WebObjectsException {
        String extParam = getExtParam(executionMode, null/*selectorInfo*/);
        // These mode-based overloads pass no selector info, so the ext param never carries sim or
        // linking elements from getExtParam.
        return getNewInstance(id, executionMode, extParam, false/*promptReEntry*/, "");
    }

    @Override
    public RWInstance getNewInstance(String id, int executionMode, boolean promptReEntry) throws WebObjectsException {
        String extParam = getExtParam(executionMode, null/*selectorInfo*/);
        return getNewInstance(id, executionMode, extParam, promptReEntry, "");
    }

    private RWInstance getNewInstance(String id, int executionMode, boolean promptReEntry, String preAnswers, int bypassFlag) throws WebObjectsException {
        String extParam = getExtParam(executionMode, null/*selectorInfo*/);
        return getNewInstance(id, executionMode, extParam, promptReEntry, preAnswers, bypassFlag);
    }

    @Override
    public RWInstance getNewInstance(String id, int executionMode, boolean promptReEntry, String prevMsg) throws WebObjectsException {
        String extParam = getExtParam(executionMode, null/*selectorInfo*/);
        return getNewInstance(id, executionMode, extParam, promptReEntry, prevMsg);
    }

    @Override
    public RWInstance getNewInstance(String id, int executionMode, String preAnswers, int bypassFlags) throws WebObjectsException {
        // Settings are built for the mode, but preAnswers is passed directly rather than stored in
        // them.
        RWSettings settings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());
        String extParam = getExtParam(executionMode, null/*selectorInfo*/);
        return getNewInstance(id, settings, extParam, preAnswers, bypassFlags, false/*promptReEntry*/, "");
    }

    @Override
    public RWInstance getNewInstance(String id, int executionMode, String preAnswers, int bypassFlags, String prevMessageId) throws WebObjectsException {
        RWSettings settings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());
        // A null preAnswers keeps the settings' own execution delta. A non-null one is stored
        // first and then read back as the delta passed below.
        if (preAnswers != null) {
            settings.setExecutionDelta(preAnswers);
        }
        String extParam = getExtParam(executionMode, null/*selectorInfo*/);
        // Appends the previous-message sim after the export or session part. getExtParam wrote no
        // sim here, because the selector info is null.
        extParam += getPrevMsgIDExtParam(prevMessageId);
        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), bypassFlags, false/*promptReEntry*/, "");
    }

    /**
     * Builds the same export part as getExtParam, without the vwm flag, the session part or the
     * selector elements. Non-export modes add nothing.
     */
    private String getExportExtParam(int executionMode) {
        if (isExportMode(executionMode)) {
            WebXMLBuilder xml = new WebXMLBuilder();
            getExportSettings(executionMode);
            RWExportHelperImpl.buildExportExtParam(exportSettings, factory, RWInstanceImpl.getExportFormat(executionMode), xml);
            return xml.getBuffer().toString();
        }
        return "";
    }

    @Override
    public RWInstance getNewInstance(int executionMode) throws WebObjectsException {
        // Report settings win over theme settings. ID type 1 executes the report ID and type 2 the
        // message ID; any other type falls through to return null.
        if (report2RWSettings != null) {
            String extParam = Report2RWSettingsImpl.getExtendedParameter(report2RWSettings);
            extParam += getExportExtParam(executionMode);
            switch (report2RWSettings.getIDType()) {

                case 1:
                    return getNewInstance(report2RWSettings.getReportID(), executionMode, extParam, false, "");

                case 2:
                    return getNewInstance(report2RWSettings.getMessageID(), executionMode, extParam, false, "");
            }

        } else if (theme2RWSettings != null) {
            // fixed object ID of the theme view document
            return getNewInstance("8154998B41AE3328BBB70692605904E4", executionMode, Theme2RWSettingsImpl.getExtendedParameter(theme2RWSettings) + getExportExtParam(executionMode), false, "");
        }
        // Reached when neither settings object is set, or when the report ID type is neither 1 nor
        // 2.
        return null;
    }

    @Override
    public RWInstance getNewInstance(String id, RWSettings settings, boolean promptReEntry) throws WebObjectsException {
        // Settings-based overloads take the mode and selector info from the settings, so only
        // these paths can add sim and linking elements. Bypass flags are always 0 here.
        String extParam = getExtParam(settings.getType(), settings.getSelectorInfo());
        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), 0, promptReEntry, "");
    }

    @Override
    public RWInstance getNewInstance(String id, RWSettings settings, boolean promptReEntry, String prevMsg) throws WebObjectsException {
        String extParam = getExtParam(settings.getType(), settings.getSelectorInfo());
        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), 0, promptReEntry, prevMsg);
    }

    @Override
    public RWInstance getNewInstance(String id, RWSettings settings, boolean promptReEntry, String prevMsg, boolean supportPersonalViewExecInfo, int format) throws WebObjectsException {
        String extParam = getExtParam(settings.getType(), settings.getSelectorInfo());
        // Same as above, but also passes supportPersonalViewExecInfo and format through to the
        // central method.
        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), 0, promptReEntry, prevMsg, supportPersonalViewExecInfo, format);
    }

    @Override
    public RWInstance getNewInstance(String id, RWSettings settings, boolean promptReEntry, String prevMsg, boolean supportPersonalViewExecInfo, int format, String[] objIds) throws WebObjectsException {
        String extParam = getExtParam(settings.getType(), settings.getSelectorInfo());
        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), 0, promptReEntry, prevMsg, supportPersonalViewExecInfo, format, objIds);
    }

    @Override
    public RWInstance getNewInstance(String id, RWSettings settings, boolean promptReEntry, String prevMsg, boolean supportPersonalViewExecInfo, int format, String[] objIds, String userId) throws WebObjectsException {
        String extParam = getExtParam(settings.getType(), settings.getSelectorInfo());
        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), 0, promptReEntry, prevMsg, supportPersonalViewExecInfo, format, objIds, userId);
    }

    private RWInstance getNewInstance(String id, RWSettings settings, String extParam, String preAnswers, int bypassFlags, boolean promptReEntry, String prevMsg) throws WebObjectsException {
        // The private chain fills defaults step by step: supportPersonalViewExecInfo false and
        // format 0, then objIds null, then userId null.
        return getNewInstance(id, settings, extParam, preAnswers, bypassFlags, promptReEntry, prevMsg, false, 0);
    }

    private RWInstance getNewInstance(String id, RWSettings settings, String extParam, String preAnswers, int bypassFlags, boolean promptReEntry, String prevMsg, boolean supportPersonalViewExecInfo, int format) throws WebObjectsException {
        return getNewInstance(id, settings, extParam, preAnswers, bypassFlags, promptReEntry, prevMsg, supportPersonalViewExecInfo, format, (String[]) null);
    }

    private RWInstance getNewInstance(String id, RWSettings settings, String extParam, String preAnswers, int bypassFlags, boolean promptReEntry, String prevMsg, boolean supportPersonalViewExecInfo, int format, String[] objIds) throws WebObjectsException {
        return getNewInstance(id, settings, extParam, preAnswers, bypassFlags, promptReEntry, prevMsg, supportPersonalViewExecInfo, format, objIds, null);
    }

    private RWInstance getNewInstance(String id, RWSettings settings, String extParam, String preAnswers, int bypassFlags, boolean promptReEntry, String prevMsg, boolean supportPersonalViewExecInfo, int format, String[] objIds, String userId) throws WebObjectsException {
        // Copies the source's inbox and DS-cache options into the settings before any flags are
        // read.
        updateRWSettingsFromSource(settings);
        int type = settings.getType();
        // Starts from the settings' execution flags and ORs this source's options in. Example:
        // flags 0x2 with default answers and fresh execution on gives 0x2 | 0x400 | 1 = 0x403.
        // Background adds 0x80000 and resolve-only adds 0x20000 the same way. Because only OR is
        // used, none of these can clear a bit the settings already set.
        int updateDSCaches = settings.getExecutionFlags();
        // Extension flags travel separately, as reserve2, to the superclass call.
        int reserve2 = settings.getExecutionFlagsExtension();
        if (useDefaultAnswers) {
            updateDSCaches |= 0x400;
        }
        if (freshExecution) {
            updateDSCaches |= 1;
        }

        if (bypassFlags != 0) {
            updateDSCaches |= bypassFlags;
        }

        if (backgroundExecution) {
            updateDSCaches |= 0x80000;
        }

        if (resolveOnly) {
            updateDSCaches |= 0x20000;
        }

        // Only type 2 settings also get freshExecution copied into the settings object.
        if (type == 2) {
            settings.setFreshExecution(freshExecution);
        }

        // Handed to the superclass call. Afterwards the instance keeps it only when it reports
        // partial execution.
        PersonalViewExecutionInfo peInfo = new PersonalViewExecutionInfo(true);

        // Wraps the server's message ID in an instance bound to the same settings object.
        // getInstanceFromMessageID reapplies the source options to those settings.
        RWInstanceImpl inst = getInstanceFromMessageID(super.getNewInstanceMessageID(id, updateDSCaches, settings.getResultFlags(), extParam, preAnswers, promptReEntry, prevMsg, peInfo, supportPersonalViewExecInfo, format, objIds, reserve2, userId), settings);
        inst.setJobID(getJobID());

        // The requested object ID is stored on the instance, which is built from the message ID
        // alone.
        inst.setId(id);
        
        // Attached whenever the cached export settings exist, including on a non-export run after
        // an earlier export call created them.
        if(exportSettings != null) {
            inst.setExportSettingsImpl(exportSettings);
        }

        if (peInfo.getIsPartialExecution()) {
            inst.setPersonalViewExecutionInfo(peInfo);
        }
        return inst;
    }
    
    

    private RWInstance getNewInstance(String id, int executionMode, String extParam, boolean promptReEntry, String prevMsg) throws WebObjectsException {
        RWSettings settings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());

        // Mode 16 ORs 0x20 into the settings' extension flags; for example, 0x1 becomes 0x21. It
        // then reaches the server as reserve2.
        if (executionMode == 16) {
            int oldReserve2 = settings.getExecutionFlagsExtension();

            oldReserve2 |= 0x20;
            settings.setExecutionFlagsExtension(oldReserve2);
        }

        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), 0, promptReEntry, prevMsg);
    }

    private RWInstance getNewInstance(String id, int executionMode, String extParam, boolean promptReEntry, String prevMsg, int reserve) throws WebObjectsException {
        RWSettings settings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());

        // Replaces the extension flags outright with reserve instead of ORing into them.
        settings.setExecutionFlagsExtension(reserve);

        return getNewInstance(id, settings, extParam, settings.getExecutionDelta(), 0, promptReEntry, "", false, 0, (String[]) null, prevMsg);
    }

    private void updateRWSettingsFromSource(RWSettings settings) {
        // Only these two options are copied. The execution flags kept as fields on the source are
        // applied separately in the central getNewInstance.
        settings.setSaveToInbox(this.saveToInbox);
        settings.setUpdateDSCaches(getUpdateDSCaches());
    }

    @Override
    public RWInstanceImpl getInstanceFromMessageID(String msgID, RWSettings settings) throws WebObjectsException {
        // The instance receives the settings object itself, so the update on the next line is
        // visible through the instance.
        RWInstanceImpl inst = new RWInstanceImpl(factory, msgID, settings);
        updateRWSettingsFromSource(settings);
        return inst;
    }

    @Override
    CommonDocumentInstanceImpl getInstanceFromMessageID(String msgID) throws WebObjectsException {
        // Instances created through this overload use the default settings from the constructor.
        return getInstanceFromMessageID(msgID, DEFAULT_EXECUTION_MODE);
    }

    @Override
    public RWInstance getInstance(String msgID) throws WebObjectsException {
        // msgIDType 0 opens a plain message and 2 a history list message; it is stored through
        // setInboxMsgResultFlags.
        return getInstanceCommon(msgID, 0);
    }

    @Override
    public RWInstance getInstanceFromHistoryList(String msgID) throws WebObjectsException {
        return getInstanceCommon(msgID, 2);
    }

    private RWInstance getInstanceCommon(String msgID, int msgIDType) throws WebObjectsException {
        RWInstanceImpl inst = new RWInstanceImpl(factory, msgID, DEFAULT_EXECUTION_MODE);
        inst.setInboxMsgResultFlags(msgIDType);

        // With a previous mode set, the instance is initialized from its message only for modes 3,
        // 4 or 7. With no previous mode (-1) it always is. exportSettings is null here if no
        // export call came first.
        if (previousExecutionMode != -1) {
            inst.setPreviousExecutionMode(previousExecutionMode);
            if (previousExecutionMode == 3 || (previousExecutionMode == 4) || previousExecutionMode == 7) {
                inst.initializeFromMessage(exportSettings);
            }
        } else {
            inst.initializeFromMessage(exportSettings);
        }

        // Applied after initialization, so the source options apply to whatever settings the
        // instance holds at that point.
        updateRWSettingsFromSource(inst.getExecutionModeSettings());

        return inst;
    }

    @Override
    public void setUseDefaultPromptAnswers(boolean isUseDefault) {
        this.useDefaultAnswers = isUseDefault;
    }

    @Override
    public boolean isUseDefaultPromptAnswers() {
        return useDefaultAnswers;
    }

    @Override
    public void setFreshDocumentExecution(boolean freshExecution) {
        this.freshExecution = freshExecution;
    }

    @Override
    public boolean isFreshDocumentExecution() {
        return freshExecution;
    }

    @Override
    public boolean isBackgroundDocumentExecution() {
        return backgroundExecution;
    }

    @Override
    public void setBackgroundDocumentExecution(boolean background) {
        this.backgroundExecution = background;
    }

    @Override
    public void setExecutionResolveOnly(boolean resolveOnly) {
        this.resolveOnly = resolveOnly;
    }

    @Override
    public boolean isExecutionResolveOnly() {
        return resolveOnly;
    }

    @Override
    public RWIterateSettings createIterateSettings() {
        // Returns a new object on each call; nothing is cached.
        return new RWIterateSettingsImpl();
    }

    @Override
    public void setPreviousExecutionMode(int executionMode) {
        previousExecutionMode = executionMode;
    }

    @Override
    public int getPreviousExecutionMode() {
        return previousExecutionMode;
    }

    /**
     * Import a dashboard to the current active project
     *
     * @param stream
     * @param streamLen
     * @param fileName
     * @return dashboard object id
     * @throws WebObjectsException
     */
    @Override
    public String importDashboard(InputStream stream, long streamLen, String fileName) throws WebObjectsException {
        // The session ID comes from the factory's session, and the document server from the shared
        // class factory.
        WebIServerSession serverSession = factory.getIServerSession();
        try {
            // Out-parameter required by the server call; its value is not read afterward.
            IntWrapper putListener = new IntWrapper();
            IDSSXMLDocumentServer docSession = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
            // Returns the server's result string unchanged.
            return docSession.ImportDashboard(serverSession.getSessionID(), stream, streamLen, fileName, putListener);

        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Get importAsyncDashboard task status and result
     *
     * @param messageID
     * @param resumeKey
     * @param removeCancelledMessage
     * @return Dashboard Object ID in JSON
     * @throws WebObjectsException
     */
    @Override
    public String getImportAsyncDashboardResult(String messageID, String resumeKey, boolean removeCancelledMessage) throws WebObjectsException {
        try {
            WebIServerSession serverSession = factory.getIServerSession();
            IDSSXMLDocumentServer docSession = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();

            // Resume message before checking message status
            if (removeCancelledMessage) {
                // Runs only when removeCancelledMessage is true.
                docSession.ResumeImportAsyncDashboard(serverSession.getSessionID(), messageID, resumeKey);
            }

            // Built with null settings and given mode 18 explicitly. setMaxWait(2000) bounds the
            // wait of the results call below.
            RWInstanceImpl inst = new RWInstanceImpl(factory, messageID, null);
            inst.setExecutionMode(18);
            inst.setMaxWait(2000);

            // The returned XML is discarded. The call comes before getStatus, whose value is then
            // passed to GetExecutionResults.
            inst.getResultsAsXML();

            IntWrapper putStatus = new IntWrapper(inst.getStatus());

            // Returns the server's result string for the message, fetched with a fixed result flag
            // value.
            return docSession.GetExecutionResults(serverSession.getSessionID(), messageID, 134217728, "", putStatus);

        } catch (MSTRDocumentException e) {
            // Document exceptions keep their message and error code; any other server API
            // exception is wrapped whole.
            throw new WebObjectsException(e.getMessage(), e.getErrorCode());
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);

        }
    }

    /**
     * Import a dashboard to a project asynchronously
     *
     * @param stream
     * @param streamLen
     * @param fileName
     * @param targetFolderID
     * @param asyncMode
     * @return a DSSXMLMessageID in JSON format
     * @throws WebObjectsException
     */
    @Override
    public String getImportAsyncDashboardMessageID(InputStream stream, long streamLen, String fileName, String targetFolderID, String asyncMode) throws WebObjectsException {
        WebIServerSession serverSession = factory.getIServerSession();
        try {
            IntWrapper putStatus = new IntWrapper();
            IDSSXMLDocumentServer docSession = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();

            // Returns the server's result string unchanged. putStatus is passed but not read
            // afterward.
            return docSession.ImportAsyncDashboard(serverSession.getSessionID(), stream, streamLen, fileName, targetFolderID, asyncMode, putStatus);

        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);

        }
    }

    /**
     * Export a dashboard
     *
     * @param docID
     * @return byte[]
     * @throws WebObjectsException
     */
    @Override
    public byte[] exportDashboard(String docID) throws WebObjectsException {
        WebIServerSession serverSession = factory.getIServerSession();
        try {
            IntWrapper putStatus = new IntWrapper();
            IDSSXMLDocumentServer docSession = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
            // Returns the server's bytes unchanged; failures are wrapped as WebObjectsException.
            return docSession.ExportDashboard(serverSession.getSessionID(), docID, putStatus);

        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralrerix.web.objects.rw.RWSource#getNewInstance(java.lang.String, com.ralrerix.web.objects.rw.RWSettings)
     */
    @Override
    public RWInstance getNewInstance(String id, RWSettings settings) throws WebObjectsException {
        // promptReEntry is false, so the ext param is built from the settings' type and selector
        // info.
        return getNewInstance(id, settings, /* promptReEntry= */false);
    }

    /**
     * Get the byte array of a Short Cut Cache identified by the cacheID
     *
     * @param shortCutCacheID
     * @return byte[]
     * @throws WebObjectsException
     */
    @Override
    public byte[] getShortcutBinaryCache(String shortCutCacheID) throws WebObjectsException {
        WebIServerSession serverSession = factory.getIServerSession();
        IDSSXMLDocumentServer docSession = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
        // A null or empty cache ID throws IllegalArgumentException before any server call,
        // although the session and server are already looked up.
        if (StringUtils.isEmpty(shortCutCacheID))  {
            throw new IllegalArgumentException("Cache Id cannot be null or empty");
        }
        try {
            // Returns the server's bytes unchanged.
            return docSession.getDossierShortcutCachesInBinary(serverSession.getSessionID(), shortCutCacheID);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Get Short Cut Info JSON string containing the information about the
     * available cache(s) identified by the request comprised of multiple
     * parameters
     *
     * @param requestType
     * @param requestKeys
     * @return see the eight-argument getShortcutCacheInfo
     * @throws WebObjectsException
     */
    @Override
    public String getShortcutCacheInfo(int requestType, String requestKeys) throws WebObjectsException {
        // The overload chain fills each missing argument with null: offset, limit and keyType
        // here, then elementsOffset, selectionKey and finally selectionResolvedKey.
        return getShortcutCacheInfo(requestType, requestKeys, null, null, null);
    }

    @Override
    public String getShortcutCacheInfo(int requestType, String requestKeys, Integer offset, Integer limit, String keyType) throws WebObjectsException {
        return getShortcutCacheInfo(requestType, requestKeys, offset, limit, null, keyType);
    }

    @Override
    public String getShortcutCacheInfo(int requestType, String requestKeys, Integer offset, Integer limit, Integer elementsOffset, String keyType) throws WebObjectsException {
        return getShortcutCacheInfo(requestType, requestKeys, null, offset, limit, elementsOffset, keyType);
    }

    @Override
    public String getShortcutCacheInfo(int requestType, String requestKeys, String selectionKey, Integer offset, Integer limit, Integer elementsOffset, String keyType) throws WebObjectsException {
        return getShortcutCacheInfo(requestType, requestKeys, selectionKey, offset, limit, elementsOffset, keyType, null);
    }

    /**
     * Get Short Cut Info JSON string containing the information about the
     * available cache(s) identified by the request comprised of multiple
     * parameters
     *
     * @param requestType
     * @param requestKeys
     * @param selectionKey
     * @param offset
     * @param limit
     * @param elementsOffset
     * @param keyType
     * @param selectionResolvedKey
     * @return JSON string containing the information about the available
     *         cache(s) identified by the request
     * @throws WebObjectsException
     */
    @Override
    public String getShortcutCacheInfo(int requestType, String requestKeys, String selectionKey, Integer offset, Integer limit, Integer elementsOffset, String keyType, String selectionResolvedKey) throws WebObjectsException {
        WebIServerSession serverSession = factory.getIServerSession();
        IDSSXMLDocumentServer docSession = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
        try {
            // All boxed and string parameters, nulls included, are passed to the server unchanged,
            // and its JSON string is returned as is.
            return docSession.getDossierShortcutCacheInfoJsonResult(serverSession.getSessionID(), requestType, requestKeys, selectionKey, offset, limit, elementsOffset, keyType, selectionResolvedKey);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }
}
