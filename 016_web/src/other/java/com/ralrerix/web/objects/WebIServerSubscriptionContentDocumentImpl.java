/*
 * Wraps one subscription content whose target is either an RW document (subtype 14081) or an
 * ordinary document, and sends each operation to the matching source: RWSource for RW documents
 * and WebDocumentSource otherwise. The private isRWD check reads the target's subtype and picks
 * the branch in reprompting, instance lookup by message, new instance creation, page-by and
 * multi-layout checks. Export settings are built lazily by getExportSettings and shared by the
 * extendable-parameter writer, the SAX handler that reads them back, node key lookup and the
 * export-mode-to-format mapping. Fields such as msgID, _subscription, iServerFormatType and
 * _clearExportSettings come from the parent class.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.List;

import org.xml.sax.SAXException;

/**
 * This class is used by {@link WebSubscription} to encapsulate data related to a particular content in that subscription
 */
class WebIServerSubscriptionContentDocumentImpl extends WebIServerSubscriptionContentResultSetImpl implements
        WebSubscriptionContentDocument {

    /**
     * Source class name passed to every log record written by this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.objects.WebIServerSubscriptionContentDocumentImpl"; //$NON-NLS-1$
    /**
     * Cached export settings, created on the first getExportSettings call and rebuilt whenever the
     * inherited _clearExportSettings flag is set.
     */
    private RWExportSettingsImpl exportSettings = null;

    /**
     * Set only by the four-argument constructor; the other constructors leave it at 0.
     */
    private int cindex;

    WebIServerSubscriptionContentDocumentImpl(WebObjectsFactory factory, String id, WebSubscription subscription) {
        super(factory, id, subscription);
    }

    WebIServerSubscriptionContentDocumentImpl(WebObjectsFactory factory, WebObjectInfo oi, WebSubscription subscription) {
        super(factory, oi, subscription);
    }

    WebIServerSubscriptionContentDocumentImpl(WebObjectsFactory factory, WebObjectInfo oi, WebSubscription subscription,int cindex) {
        super(factory, oi, subscription);
        this.cindex = cindex;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.objects.WebSubscriptionContentDocument#reprompt()
     */
    public void reprompt() throws WebObjectsException {

        // Both branches replace the stored result set instance with a refreshed one; when there is
        // no current instance, nothing changes.
        if (isRWD()) {

            RWInstance rwInstance = (RWInstance) getResultSetInstance();

            if (rwInstance != null) {
                RWManipulationImpl rwManipulator = (RWManipulationImpl) rwInstance.getRWManipulator();
                // The reprompt bit is OR-ed into the existing flags so the other flags survive;
                // for example 0x1 becomes 0x80000001.
                int flags = rwManipulator.getExecutionFlags();
                // reprompt execution flag
                rwManipulator.setExecutionFlags(flags | 0x80000000);
                // The instance returned by refresh(true) becomes the stored instance, so later
                // calls work on the reprompted result.
                setResultSetInstance((WebResultSetInstanceImpl) rwManipulator.refresh(true));

            }
        } else {
            WebDocumentInstanceImpl docInstance = (WebDocumentInstanceImpl) getResultSetInstance();
            if (docInstance != null) {
                WebDocumentSource docSource = _factory.getDocumentSource();

                // Ordinary documents are refreshed through the document source by message ID
                // rather than through the instance itself.
                String messageID = docInstance.getMessageID();

                setResultSetInstance((WebResultSetInstanceImpl) docSource.refresh(messageID, true));
            }
        }

    }

    /**
     * Returns 55 for both RW and ordinary documents; getContentType is where the two are told
     * apart.
     */
    protected int getTargetType() {
        // document definition object type
        return 55;
    }

    /*
     * see parent class for details
     */
    WebResultSetInstanceImpl getInstanceFromMessage(boolean isReprompt) throws WebObjectsException {
        // Fetches the instance for the inherited msgID from the source that matches the target
        // kind; only ordinary documents get result flag 33554432 on reprompt.
        CommonDocumentInstanceImpl instance = null;

        if (!isRWD()) {
            WebDocumentSource source = _factory.getDocumentSource();
            instance = (CommonDocumentInstanceImpl) source.getInstance(msgID);
            if (isReprompt) {
                instance.setResultFlags(33554432);
            }
        } else {
            RWSource source = _factory.getRWSource();
            instance = (RWInstanceImpl) source.getInstance(msgID);
        }
        return instance;
    }

    /**
     * No-op for RW documents, matching getInstanceFromMessage, which never sets this flag on RW
     * instances.
     */
    void setResultFlagsOnInstanceFromMessage() throws WebObjectsException {
        if (!isRWD()) {
            getResultSetInstance().setResultFlags(33554432);
        }
    }

    /**
     * Checks if this is a RW document content or a report/doc content.
     *
     * @return true if the target is a RW document
     */
    private boolean isRWD() {
        // Starts false, so if the subtype cannot be read the content is treated as an ordinary
        // document.
        boolean isRW = false;
        try {
            // 14081 is the RW document subtype
            isRW = (getTarget().getSubType() == 14081);
        } catch (WebObjectsException e) {
            // really shouldn't happen, but if it does, just log and proceed
            Log.logger.logp(
                            Level.WARNING,
                            CLASS_NAME,
                            "isRWD", //$NON-NLS-1$
                            "Error getting content's object subtype"); //$NON-NLS-1$
        }
        return isRW;
    }

    WebResultSetInstanceImpl getNewResultSetInstance() throws WebObjectsException {

        // The fixed prompt answer is applied only when it is non-empty and the server version
        // check passes.
        String fixedPromptAnswer = getFixedPromptAnswer();
        WebResultSetInstanceImpl newInstance = null;

        if (isRWD()) {
            RWSource source = _factory.getRWSource();
            if (!StringUtils.isEmpty(fixedPromptAnswer) && subPromptHelper.is751ServerVersion(_factory.getIServerSession())) {
                source.setPromptAnswer(fixedPromptAnswer);
            }
            // The finally block resets the prompt answer to an empty string, so a later execution
            // through the same source object does not pick up this answer.
            try {
                // RW instances are created from the target's ID with flag 16, while ordinary
                // documents below use this content's own getID().
                newInstance = (RWInstanceImpl) source.getNewInstance(getTarget().getID(), 16);
            } finally {
                source.setPromptAnswer("");
            }
        } else {
            WebDocumentSource source = _factory.getDocumentSource();

            // The current flags are saved so that the finally block can restore them after they
            // are temporarily set to 131073.
            int flags = source.getExecutionFlags();
            try {
                if (!StringUtils.isEmpty(fixedPromptAnswer) && subPromptHelper.is751ServerVersion(_factory.getIServerSession())) {
                    source.setPromptAnswer(fixedPromptAnswer);
                }
                source.setExecutionFlags(131073);

                newInstance = (CommonDocumentInstanceImpl) source.getNewInstance(getID());
                ((CommonDocumentInstanceImpl) newInstance).setResultFlags(33554432);
            } finally {
                // Restoring the flags and clearing the prompt answer run even when getNewInstance
                // throws.
                source.setExecutionFlags(flags);
                source.setPromptAnswer("");

            }
        }

        return newInstance;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.objects.WebSubscriptionContent#getContentType()
     */
    public int getContentType() {
        // The target is populated lazily; a null target or a population failure surfaces as an
        // MSTRUncheckedException, so callers never see a checked exception.
        int contentType = 0;

        try {
            if (getTarget() == null) {
                throw new MSTRUncheckedException(
                                                 "Content does not refer to a WebObjectInfo - cannot determine whether RW document or ordinary document"); //$NON-NLS-1$
            }

            if (!getTarget().isPopulated()) {
                getTarget().populate();
            }

            // Uses the same subtype test as isRWD, returning 14081 for RW documents and 55 for
            // everything else.
            if (getTarget().getSubType() == 14081) {
                contentType = 14081;
            } else {
                contentType = 55;
            }
        } catch (final WebObjectsException we) {
            throw new MSTRUncheckedException(we);
        }

        // Log property value
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContentType", "Property value", String.valueOf(contentType)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return contentType;
    }

    /*
     * return the default format found from preferences
     */
    int getDefaultFormatFromPreference() {
        // 3 is returned when there is no session, the preferences manager is not configured, the
        // lookup throws, or the preference value is not mapped.
        int value = 3;
        Preferences prefs = null;

        WebIServerSession session = _factory.getIServerSession();

        if (session != null) {
            PreferencesMgr pmgr = PreferencesMgr.getInstance();

            try {
                if (pmgr.isConfigured()) {
                    prefs = pmgr.getUserPreferences(session);
                }
            } catch (PreferencesException e) {
                // The failure is only logged; the method still returns the default of 3.
                Log.logger
                  .logp(Level.WARNING,
                        CLASS_NAME,
                        "getDefaultFormatFromPreference", "Error while obtaining the preference value for default format for documents in history list subscriptions :" + e.getLocalizedMessage()); //$NON-NLS-1$//$NON-NLS-2$
            }
        }

        if (prefs != null) {
            // Reads the scheduledRWDFormat preference, for example "2" gives 8.
            value = mapPreferenceToFormatType(prefs.getValue("scheduledRWDFormat"));
        }

        return value;
    }

    boolean isDefaultFormatSpecifiedInPreference() {
        boolean value = false;

        // for this delivery mode the format always comes from the preference
        if (_subscription.getDeliveryMode().getMode() == 16) {
            value = true;
        } else {
            value = super.isDefaultFormatSpecifiedInPreference();
        }

        return value;
    }

    /**
     * Returns the format type which must be used to represent the RWDocument
     *
     * @param preference-> scheduled RWD format value specified in the preference
     * @return the format type matching the preference value
     */
    private int mapPreferenceToFormatType(String preference) {
        // "1" maps to 4, "2" maps to 8, and anything else, including null (equalsIgnoreCase
        // returns false for null), maps to 3.
        int value;

        if ("1".equalsIgnoreCase(preference)) {
            value = 4;
        }
        else if ("2".equalsIgnoreCase(preference)) {
            value = 8;
        }
        else {
            value = 3;
        }
        return value;
    }

    @Override
    void addExtParameter(WebXMLBuilder xmlBuilder) {
        try {
            // Only RW documents that have a format get an extendable_parameter element; in every
            // other case nothing is written.
            if (getTarget().getSubType() != 14081) {
                return;
            }

            if (getFormat() == null) {
                return;
            }

            RWExportSettingsImpl exportSettings = getExportSettings();
            if (exportSettings != null) {
                // The content format type is converted to the server's format code before the XML
                // is built.
                int format = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(getFormat().getType());
                int _deliveryType = _subscription.getDeliveryMode().getMode();
                // HTML5 view media modes
                boolean _isHtml5Enabled = ((getTarget().getViewMediaSettings().getAvailableModes() & 0x2800) != 0);
                // Splitting is allowed only for delivery modes 1 and 2.
                boolean _splittable = ((_deliveryType == 1) || (_deliveryType == 2));

                // Mode, range and the HTML5 flag are written onto the cached settings object
                // itself before building, so getExportSettings returns these values afterwards.
                exportSettings.setMode(getRWExportMode());
                exportSettings.setRange(getRWRange());
                exportSettings.setHtml5Vi(_isHtml5Enabled);

                // The element opened here and closed two lines below wraps whatever
                // buildExportExtParam writes.
                xmlBuilder.addChild("extendable_parameter");
                RWExportHelperImpl.buildExportExtParam(exportSettings, this._factory, format, xmlBuilder, _splittable);
                xmlBuilder.closeElements("extendable_parameter", true);
            }
        } catch (WebObjectsException e) {
            // ignore, no ext param added
        }
    }

    public RWExportSettingsImpl getExportSettings() {

        // Settings are rebuilt from the inherited iServerFormatType, and the flag is cleared so
        // that the next call reuses the same object.
        if (exportSettings == null || _clearExportSettings) {
            exportSettings = RWExportSettingsFactory.getInstance().createNewExportSettingsByExportFormat(
                                                                                                         iServerFormatType,
                                                                                                         _factory.getIServerSession(),
                                                                                                         null);
            _clearExportSettings = false;
        }

        return exportSettings;
    }

    public List<String> getNodeKeys() {

        // Returns null when no export settings could be created; otherwise the node keys come from
        // the cached settings.
        RWExportSettingsImpl exportSettings = getExportSettings();
        if (exportSettings == null) {
            return null;
        }

        return exportSettings.getNodeKeys();
    }

    void handleExportSettings(SAXSupport parser) {
        // Only extendable_parameter start elements matter; end elements are ignored by the
        // handler.
        new ExportSettingsExtParameterHandler(parser);
    }

    private class ExportSettingsExtParameterHandler extends AbstractHandler {

        ExportSettingsExtParameterHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
                throws SAXException {

            if (localName.equals("extendable_parameter")) {
                // Goes through getExportSettings, so parsing can create the settings if none are
                // cached yet.
                WebIServerSubscriptionContentDocumentImpl.this.getExportSettings().handleExtendableParameters(parser, attributes);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
        }
    }

    @Override
    protected int getFormatModeFromExportSettings() {
        // Export mode 0 maps to 3, modes 1 and 4 map to 2, 2 maps to 5, 3 maps to 6, and any other
        // mode maps to 1.
        int exportMode = getExportSettings().getMode();
        int result;

        switch (exportMode) {
        case 0:
            result = 3;
            break;
        case 1:
            result = 2;
            break;
        case 2:
            result = 5;
            break;
        case 3:
            result = 6;
            break;
        case 4:
            result = 2;
            break;
        default:
            result = 1;
            break;
        }
        return result;
    }

    @Override
    public boolean hasPageBy() throws WebObjectsException {

        // Before the instance is ready the answer is a conservative true; ordinary documents never
        // report page-by.
        final boolean isObjectPopulated = isStatusReady();
        if (!isObjectPopulated) {
            return true;
        }

        if (!isRWD()) {
            return false;
        }

        boolean result = false;
        RWInstance rwInstance = (RWInstance) getResultSetInstance();
        RWDefinition rwDefinition = rwInstance.getDefinition();

        if (rwDefinition != null) {
            RWGroupBys groupBys = rwDefinition.getGroupBys();
            if (groupBys != null) {
                for (int i = 0; i < groupBys.size(); ++i) {
                    RWGroupBy groupBy = groupBys.get(i);
                    // A level-1 group-by counts when its current element is unset or its type is
                    // not 14; for example, a level-1 unit with no current element makes the result
                    // true.
                    if ((groupBy.getLevel() == 1) && (groupBy.getUnit().getElements().getCurrentElement() == null ||
                            groupBy.getUnit().getElements().getCurrentElement().getType() != 14)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    void setDelimiterOnContentFormat() {
        // DO NOTHING. This function is applicable only for Report.
    }

    @Override
    protected boolean isFlashAvailable() throws WebObjectsException {

        RWInstance instance = (RWInstance) getResultSetInstance();
        // With no result set instance, flash is reported as unavailable.
        if (instance == null) {
            return false;
        }

        // check if flash is supported.
        final boolean isObjectPopulated = isStatusReady();
        // A ready instance is checked against its visualization settings first, then its flash
        // view or export properties; an unready one is judged from the target through server
        // capabilities.
        if (isObjectPopulated) {

            // check if definition can be retrieved and its view mode is set to flash
            if (WebIServerSubscriptionContentHelper.isObjectInFlashVisualizationMode(instance
                    .getVisualizationSettings())) {
                return true;
            }

            // check if flash view property mode is set to true
            final WebPropertyGroup documentPropertySet = instance.getDocumentProperties();

            return (WebIServerSubscriptionContentHelper.isRWFlashViewModeEnabled(documentPropertySet) || WebIServerSubscriptionContentHelper
                    .isRWFlashExportModeEnabled(documentPropertySet));
        } else {
            // object is not populated. check if object is supported using server capabilities and if it can be
            // flash-enabled
            return WebIServerSubscriptionContentHelper.isFlashSupported(null, getTarget());
        }
    }

    @Override
    void handleWindowSetting(AttributesXt attrs) throws SAXException {

    }

    public boolean isMultiLayout() throws WebObjectsException {
        // Until the instance is ready, multiple layouts are assumed.
        final boolean isObjectPopulated = isStatusReady();
        if (!isObjectPopulated) {
            // needs to be conservative, return true.
            return true;
        }

        if (!isRWD()) {
            // report's layout is fixed and cannot be customized
            return false;
        }

        boolean result = false;
        RWInstance rwInstance = (RWInstance) getResultSetInstance();
        RWDefinition rwDefinition = rwInstance.getDefinition();

        if (rwDefinition != null) {
            // True only when the definition is marked multi-layout and has more than one layout;
            // with a null definition the result stays false.
            result = rwDefinition.isMultiLayout() && (rwDefinition.getLayoutCount() > 1);
        }
        return result;

    }
}
