/*
 * Turns pending report manipulations into delta XML, sends it to the report server through
 * IDSSXMLReportServer, and wraps the server's answer in a new report instance. Many manipulation
 * methods follow one sequence. buildPartialDeltaXML opens the vss wrapper and copies in the owner
 * instance's pending delta and any modified graph properties, the method appends its own
 * report_manipulation element, completePartialDeltaXML adds the accept flags and closes the
 * wrapper, and the private applyChanges(String, int) rebuilds the report. The rebuild reply is
 * parsed by DeltaResultHandler into the manipulationType and validationLevel fields, and a nonzero
 * reject code becomes a WebReportValidationException. Other methods write entries into the owner's
 * report delta or the template delta and then call applyChanges(), while drill and refresh use
 * their own server calls; calls that yield a new instance go through setupNewReportInstance.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holds the settings that travel with each server call (accept flags, result window, report
 * properties, graph properties, execution and result flags) together with the last verdict parsed
 * from a rebuild reply. Because the settings are read at call time, a change to any of them
 * affects the next applyChanges, refresh or requiresNewInstance.
 */
class WebReportManipulationImpl extends WebResultSetManipulationImpl implements WebReportManipulation {

    /**
     * The report instance being manipulated: its pending delta, message ID, state ID, style and
     * ext params feed every server call, and the new instance after a call is set up through it.
     * setOwnerReportInstance can replace it.
     */
    private WebReportInstanceImpl myOwnerInstance;
    private boolean acceptSQLManipulation = true; // AcceptSQL - default value is true
    /**
     * Null until the first getReportProperties call; until then each server call sends an empty
     * string in its place, otherwise this object's XML.
     */
    private WebProperties webProperties;
    /**
     * Cache shared by getGraphProperties and getGraphPropertiesForDelta; whichever loads the
     * properties first fills it, and buildPartialDeltaXML sends them only when isModified reports
     * a change.
     */
    private WebGraphPropertiesImpl graphProperties;
    /**
     * Last manipulation type read from a rebuild reply by DeltaResultHandler. It is reset to 0
     * when the reply is empty, unparsable or not a number, and requiresNewInstance treats the
     * value 4 as needing a new instance.
     */
    private int manipulationType;

    private static final int DEFAULT_RESULT_FLAGS = 276824192;

    /**
     * Result window sent with rebuilds and refreshes; while it is null an empty string is sent
     * instead. getResultWindow creates it lazily, while getResultWindowImpl returns it as is.
     */
    private WebResultWindowImpl resultWindow;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportManipulationImpl";

    WebReportManipulationImpl(WebObjectsFactory factory, WebReportInstanceImpl owner) {
        super(factory, owner);
        myOwnerInstance = owner;
        // Both values go through the setters, so their masking applies. 384 is 0x180 and lacks the
        // 0x10000000 bit, so it is stored unchanged; -2147483616 is 0x80000020, which already
        // carries the 0x20 bit that setResultFlags forces on. The owner is also handed to the
        // superclass, which keeps its own ownerInstance.
        setExecutionFlags(384);
        setResultFlags(-2147483616);
    }

    /**
     * Returns the AcceptSQLManipulation property.
     */
    public boolean getAcceptSQLManipulation() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAcceptSQLManipulation", "Property value", String
                    .valueOf(acceptSQLManipulation));
        }
        return acceptSQLManipulation;
    }

    /**
     * Specifies whether SQL-based report manipulations are accepted. The value is sent
     * with every delta as the accept_sql_manipulation flag.
     */
    public void setAcceptSQLManipulation(boolean acceptSQLManipulation) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAcceptSQLManipulation", "Property value", String
                    .valueOf(acceptSQLManipulation));
        }
        this.acceptSQLManipulation = acceptSQLManipulation;
    }

    /**
     * Returns the report properties associated with the report execution.
     */
    public WebProperties getReportProperties() {
        //if not created before, create new one.
        if (webProperties == null) {
            // Lazy creation means this getter does not return null; the same object is kept, so
            // edits made on it are sent with every later rebuild and refresh.
            webProperties = new WebPropertiesImpl(factory);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getReportProperties", "Property value", webProperties);
        }
        return webProperties;
    }

    /**
     * Returns the result window properties.
     */
    public WebResultWindow getResultWindow() {
        //if not created before, create new one.
        if (resultWindow == null) {
            // Created on demand and kept, so settings made on the returned window apply to all
            // later applyChanges and refresh calls; before the first call those calls send an
            // empty window.
            resultWindow = new WebResultWindowImpl(factory);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResultWindow", "Property value", resultWindow);
        }
        return resultWindow;
    }

    /**
     * Unlike getResultWindow this does not create the window, so it returns null until one has
     * been created or set.
     */
    WebResultWindowImpl getResultWindowImpl() {
        return resultWindow;
    }

    /**
     * Replaces the window outright, null included, after which rebuilds send an empty window
     * string.
     */
    void setResultWindow(WebResultWindowImpl resultWindow) {
        this.resultWindow = resultWindow;
    }

    // builds vss, vpr, report_manipulations, and deltas. This is a partial delta as the accept_partial_result, 
    // accept_sql_manipulation are not yet added to the delta.
    private boolean buildPartialDeltaXML(WebXMLBuilder builder) {
        // The three opening elements are left open. completePartialDeltaXML closes them through
        // closeElements on vss, so every caller must pair the two calls and close its own
        // report_manipulation elements in between.
        builder.addChild("vss");
        builder.addChild("vpr");
        builder.addChild("report_manipulations");
        // The owner writes its pending delta entries into the open report_manipulations element
        // and reports whether it wrote any; that answer seeds hasDelta.
        boolean hasDelta = myOwnerInstance.buildDelta(builder);

        // build graph properties delta if needed
        WebGraphPropertiesImpl graphProperties = (WebGraphPropertiesImpl) this.getGraphPropertiesForDelta();
        // A modified graph makes hasDelta true even when the owner wrote nothing; the whole graph
        // properties XML is sent as one manipulation with method code 29.
        if ((graphProperties != null) && graphProperties.isModified()) {
            hasDelta = true;
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(29));
            builder.closeElement();
            builder.addChild("graph_properties_xml");
            builder.addRawXML(graphProperties.getXML(false, true));
            builder.closeElement();
            builder.closeElements("report_manipulation", true);
        }

        return hasDelta;

    }

    // Finish building vss, vpr elements and report_manipulations element.
    void completePartialDeltaXML(WebXMLBuilder builder) {
        // Both flags are written as 1 or 0 from the field values at this moment, so property
        // changes made before the call are captured. Example: acceptPartialResults false and
        // acceptSQLManipulation true give 0 and 1.
        builder.addChild("accept_partial_result");
        builder.addText(acceptPartialResults ? "1" : "0");
        builder.closeElement();

        builder.addChild("accept_sql_manipulation");
        builder.addText(acceptSQLManipulation ? "1" : "0");
        builder.closeElement();

        builder.closeElements("vss", true); // </vss>
    }

    //builds and returns the finished XML
    private String getFullDeltaXML(boolean returnOnlyIfDeltaExists) {
        // Passes no wrapper, so the caller cannot tell whether a manipulation was found.
        // requiresNewInstance and getDeltaXML call this with false and therefore always get the
        // full XML.
        return this.getFullDeltaXML(returnOnlyIfDeltaExists, null);
    }

    //builds and returns the finished XML
    private String getFullDeltaXML(boolean returnOnlyIfDeltaExistsElseEmptyString, BoolWrapper incomeBoolWrapper) {
        // Example: with the first flag true and no owner or graph delta the result is the empty
        // string and the wrapper is left untouched; with the flag false and no delta the full
        // wrapper XML is returned and the wrapper's flag is set to false. Any found delta sets the
        // flag to true.
        String fullXML;
        WebXMLBuilder builder = new WebXMLBuilder();

        boolean hasDelta = buildPartialDeltaXML(builder);
        //return empty string if no delta
        if (returnOnlyIfDeltaExistsElseEmptyString && !hasDelta) {
            fullXML = "";
        } else {
            if (hasDelta && incomeBoolWrapper != null) {
                incomeBoolWrapper.flag = true;
            } else if (!hasDelta && incomeBoolWrapper != null) {
                incomeBoolWrapper.flag = false;
            }
            this.completePartialDeltaXML(builder); // add property specific stuff like accept_partial_result, accept_sql_manipulation and close </vss>
            fullXML = builder.getBuffer().toString();
        }
        return fullXML;
    }

    /**
     * Builds a delta XML string using the current property values and uses it to apply
     * the new specifications to the report, returning the resulting instance.
     * This method throws an instance of
     * <code>WebReportValidationException</code> if the server rejects the delta.
     */
    public WebReportInstance applyChanges() throws WebObjectsException, WebReportValidationException {
        // Starts null so the exit log in finally records null when a call below throws.
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "applyChanges");
            }
            // records whether the delta contains any manipulation
            BoolWrapper manipulationTypeRequiresDelta = new BoolWrapper();

            // Passing true makes an absent delta yield an empty string rather than the bare
            // wrapper. A non-empty result can only come with hasDelta true, so the wrapper's flag
            // is then true and 1 is passed as the manipulation count.
            String deltaXML = getFullDeltaXML(true, manipulationTypeRequiresDelta);

            if (deltaXML == null || deltaXML.length() <= 0) {
                // With nothing pending, applyChangesUsingDeltaXML(null) skips parsing and rebuilds
                // with an empty delta and a manipulation count of 0, so a rebuild still happens
                // and a new instance is still set up.
                retInstance = applyChangesUsingDeltaXML(null);
            } else {
                retInstance = applyChanges(deltaXML, manipulationTypeRequiresDelta.flag ? 1 : 0);
            }
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "applyChanges", retInstance);
            }
        }
    }

    /**
     * Core rebuild shared by every delta path. The int argument reaches setupNewReportInstance as
     * the manipulations count; it shadows the field of the same name, which processResultXML fills
     * from the server reply instead.
     */
    private WebReportInstance applyChanges(String completeDeltaXML, int manipulationType) throws WebObjectsException,
            WebReportValidationException {
        IntWrapper totalElememRetrieved = new IntWrapper();
        StringWrapper messageID = new StringWrapper();
        WebReportInstance rptInstance;
        IDSSXMLReportServer reportServer = WebUtils.getReportServer();
        String newResultsXML;
        try {
            // The 0x800 execution bit is removed for the rebuild and acted on afterwards by
            // saveToInbox. A missing delta, window or properties object is sent as an empty
            // string; messageID and totalElememRetrieved are filled by the call, and an
            // MSTRWebAPIException is wrapped in WebObjectsException.
            newResultsXML = reportServer.ReBuildReportEx(factory.getIServerSession().getSessionID(), myOwnerInstance
                    .getMessageID(), this.getExecutionFlagsForRebuild(), this.getResultFlags(), completeDeltaXML == null ? ""
                    : completeDeltaXML, (resultWindow == null ? "" : resultWindow.getXML()), myOwnerInstance
                    .getExtParamsForRebuild(), myOwnerInstance.getStyleXSL(), webProperties == null ? ""
                    : webProperties.getXML(), myOwnerInstance.getStateID(), messageID,
                    totalElememRetrieved);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }

        // process result xml
        if (newResultsXML != null && newResultsXML.length() > 0) {
            // With throwExceptionOnReject true a nonzero reject code throws
            // WebReportValidationException here, before any new instance is set up. An empty reply
            // skips parsing and leaves the previous manipulationType and validationLevel in place.
            processResultXML(newResultsXML, true);
        }

        // The new instance is set up from the message ID the server returned, with createNewState
        // true, whereas drill and refresh pass false.
        rptInstance = this.setupNewReportInstance(messageID.getString(), manipulationType, true);
        return rptInstance;
    }

    private int getExecutionFlagsForRebuild() {
        // Example: flags 0x980 become 0x180; every other bit passes through unchanged.
        int flags = getExecutionFlags() & ~0x800;
        return flags;
    }

    private void saveToInbox(WebReportInstanceImpl rptInstance) throws WebObjectsException {
        // Runs after each setupNewReportInstance. When bit 0x800 is set, the new instance's
        // message and state IDs are saved, and this call asks the inbox not to replace its oldest
        // message when full.
        if ((getExecutionFlags() & 0x800) > 0) {
            String MessageID = rptInstance.getMessageID();
            int i = rptInstance.getStateID();
            WebInboxSource inboxsource = this.factory.getInboxSource();
            inboxsource.setReplaceOldestIfFull(false);
            inboxsource.saveToInbox(MessageID, i);
        }
    }

    private WebReportInstance applyChangesUsingDeltaXML(String deltaXML) throws WebObjectsException,
            WebReportValidationException {

        // Stays 0 when no XML is given, which is how applyChanges() requests a rebuild with no
        // manipulation.
        int manipulationType = 0;
        String deltaXMLToPass;
        Document aDoc = null;

        if (StringUtils.isNotEmpty(deltaXML)) {
            try {
                // The caller's string is parsed into a DOM so its manipulations can be counted; a
                // parse failure is logged at SEVERE and rethrown as WebObjectsException with error
                // code -2147205070.
                aDoc = getDomSupport().parse(deltaXML);
            } catch (XMLSupportException e) {
                WebObjectsException exception = new WebObjectsException(e.getMessage(), -2147205070);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "applyChangesUsingDeltaXML", "EXCEPTION", exception);
                throw exception;
            }
        }
        if (aDoc == null) {
            deltaXMLToPass = "";
        } else {
            manipulationType = WebUtils.getNumberOfManipulations(aDoc);
            // The serialized DOM, not the caller's original string, is what the server receives.
            deltaXMLToPass = this.getDomSupport().serialize(aDoc);
        }

        return this.applyChanges(deltaXMLToPass, manipulationType);
    }

    /**
     * A null or empty string falls back to applyChanges(), which sends the pending owner and graph
     * delta. A non-empty string is sent on its own through applyChangesUsingDeltaXML; the pending
     * owner delta, graph changes and accept flags are not merged into it.
     */
    public WebReportInstance applyChanges(String deltaXML) throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "applyChanges", new Object[] { deltaXML });
            }
            if (deltaXML == null || deltaXML.length() == 0) {
                retInstance = applyChanges();
            } else {
                retInstance = applyChangesUsingDeltaXML(deltaXML);
            }
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "applyChanges", retInstance);
            }
        }
    }

    private void processResultXML(String resultXML, boolean throwExceptionOnReject) throws WebReportValidationException {
        // An empty reply resets manipulationType and validationLevel to 0 and returns; otherwise
        // the handler writes both fields as it parses.
        DeltaResultHandler resultHandler = new DeltaResultHandler();
        if (StringUtils.isEmpty(resultXML)) {
            manipulationType = 0;
            validationLevel = 0;
            return;
        }
        try {
            WebUtils.parseXML(resultXML, resultHandler);
            // The reject code is checked only after the whole reply has parsed. With the flag
            // false, as in requiresNewInstance, a rejection stays in the handler and only the
            // parsed type and level remain.
            if (throwExceptionOnReject && resultHandler.getErrorCode() != 0) {
                WebReportValidationException exception = new WebReportValidationException(resultHandler.getErrorDescription(),
                        resultHandler.getErrorCode());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processResultXML", "EXCEPTION", exception);
                throw exception;
            }
        } catch (SAXException e) {
            // unparsable result: reset the result state
            manipulationType = 0;
            // A SAXException may come after the handler already set some fields, so both are
            // forced back to 0. The reject check is skipped on this path, so an unparsable reply
            // does not raise WebReportValidationException.
            validationLevel = 0;
        }
    }

    /**
     * SAX handler for the rebuild reply. It writes manipulationType and validationLevel straight
     * into the enclosing object's fields while parsing and keeps the reject code and description
     * for processResultXML to read afterwards; depth is maintained by AbstractHandler.
     */
    private class DeltaResultHandler extends AbstractHandler {
        private boolean inDeltaResult = false;
        private String errorDesc = "";
        private int errorCode = 0;

        String getErrorDescription() {
            return errorDesc;
        }

        int getErrorCode() {
            return errorCode;
        }

        /**
         * Only a depth-1 element named apply_delta_xml_result opens the result. Seeing it resets
         * both outer fields to 0, so a reply that omits manipulation_type or validation_level
         * yields 0 rather than an older value.
         */
        protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attr) throws SAXException {

            if (depth == 1 && "apply_delta_xml_result".equals(localName)) {
                inDeltaResult = true;
                manipulationType = 0;
                validationLevel = 0;
            }
        }

        protected void doEndElement(String nsURI, String localName, String qName) throws SAXException {

            // Values are read only at depth 2 and only after the result element was seen, so
            // same-named elements elsewhere are ignored. Text that fails Integer.parseInt becomes
            // 0; example: manipulation_type text 4 sets manipulationType to 4, while text x sets
            // it to 0.
            if (inDeltaResult && depth == 2) {
                if ("manipulation_type".equals(localName)) {
                    try {
                        manipulationType = Integer.parseInt(getText());
                    } catch (NumberFormatException ex) {
                        manipulationType = 0;
                    }
                } else if ("validation_level".equals(localName)) {
                    try {
                        validationLevel = Integer.parseInt(getText());
                    } catch (NumberFormatException ex) {
                        validationLevel = 0;
                    }
                } else if ("reject_error_code".equals(localName)) {
                    try {
                        errorCode = Integer.parseInt(getText());
                    } catch (NumberFormatException ex) {
                        errorCode = 0;
                    }
                } else if ("reject_error_description".equals(localName)) {
                    // The description is kept as raw text and is used only when the reject code is
                    // nonzero.
                    errorDesc = getText();
                }
            }
        }
    }

    /**
     * Sends the current changes to a rebuild call and reads only the verdict; the returned message
     * ID goes into a discarded wrapper and no instance is set up. As a side effect
     * manipulationType and validationLevel are overwritten from the reply, so getManipulationType
     * afterwards reports this check rather than the last applied change.
     */
    public boolean requiresNewInstance() throws WebObjectsException {
        String resultXML;
        boolean retVal = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "requiresNewInstance");
            }
            // Built with false, so the wrapper and accept flags are sent even when no manipulation
            // is pending.
            String deltaXML = this.getFullDeltaXML(false);

            StringWrapper dummyString = new StringWrapper();

            IntWrapper totalRetrieved = new IntWrapper();
            IDSSXMLReportServer reportServer = WebUtils.getReportServer();
            try {
                // 268435456 is 0x10000000, the bit setExecutionFlags strips from the stored flags,
                // so the configured execution flags play no part here. Result flags, window, style
                // and properties are still sent.
                resultXML = reportServer.ReBuildReportEx(factory.getIServerSession().getSessionID(), myOwnerInstance.getMessageID(),
                        268435456, this.getResultFlags(), deltaXML, (resultWindow == null ? ""
                                : resultWindow.getXML()), myOwnerInstance.getStyleXSL(), (webProperties == null ? "" : webProperties
                                .getXML()), myOwnerInstance.getStateID(), dummyString, totalRetrieved);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }

            try {
                // false keeps a rejection from throwing, so a reject code does not reach the catch
                // below; the verdict comes from manipulationType alone.
                processResultXML(resultXML, false);
            } catch (WebReportValidationException e) {
                // ignore
            }

            // Only manipulation type 4 counts as needing a new instance; the 0 left by an empty or
            // unparsable reply gives false.
            if (manipulationType == 4) {
                retVal = true;
            } else {
                retVal = false;
            }
            return retVal;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "requiresNewInstance", String
                        .valueOf(retVal));
            }
        }
    }

    /**
     * Returns the value from the last reply parsed by applyChanges or requiresNewInstance, 0
     * before any rebuild. Drill and refresh do not update it.
     */
    public int getManipulationType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getManipulationType", "Property value", String
                    .valueOf(manipulationType));
        }
        return manipulationType;
    }

    /**
     * validationLevel is inherited and set by the same parsing as manipulationType, so it changes
     * at the same points.
     */
    public int getValidationLevel() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getValidationLevel", "Property value", String
                    .valueOf(validationLevel));
        }
        return validationLevel;
    }

    /**
     * Get the graph properties in the current state.
     * @return WebGraphProperties
     */
    public WebGraphProperties getGraphProperties() {
        // Unlike getGraphPropertiesForDelta this loads the graph when needed. If reading fails, an
        // empty WebGraphPropertiesImpl with a null second argument is cached, so later calls
        // return that same empty object and do not retry.
        if (graphProperties == null) {
            try {
                graphProperties = (WebGraphPropertiesImpl) myOwnerInstance.getGraphObject().getGraphProperties();
            } catch (WebObjectsException e) {
                graphProperties = new WebGraphPropertiesImpl(factory, null);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphProperties", "Property value", graphProperties);
        }
        return graphProperties;
    }

    /**
     * Get the graph properties only if they are already loaded (do NOT load anything to determine if we need graph delta). 
     * Note: if user call getGraphProperties() the graph properties will be loaded anyway
     */
    private WebGraphProperties getGraphPropertiesForDelta() {
        // A null result is not cached, so each later delta build tries again. A failure to read
        // the properties is only logged at WARNING and yields null, which buildPartialDeltaXML
        // treats as no graph change.
        if (graphProperties == null) {
            if (myOwnerInstance != null) {
                WebGraph gObj = myOwnerInstance.getGraphObjectAsIs(); // this will NOT load/retrieve graph that is not loaded yet
                if (gObj != null) {
                    try {
                        graphProperties = (WebGraphPropertiesImpl) gObj.getGraphProperties();
                    } catch (WebObjectsException e) {
                        Log.logger.logp(Level.WARNING, CLASSNAME, "getGraphPropertiesForDelta", "EXCEPTION", e);
                    }
                }
            }
        }
        return graphProperties;
    }

    /**
     * Creates a new WebPercentToTotalMetric object for the given metric.
     */
    public WebPercentToTotalMetric getNewPercentToTotalMetric(WebMetric targetMetric) throws IllegalArgumentException,
            WebObjectsException {
        // Pair with addPercentToTotalMetric, which builds the delta from the returned object; here
        // the metric is only constructed and bound to the owner instance.
        WebPercentToTotalMetricImpl metric = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getNewPercentToTotalMetric", "ENTRY", targetMetric);
        }
        try {
            metric = new WebPercentToTotalMetricImpl(factory, targetMetric, myOwnerInstance);
            return metric;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getNewPercentToTotalMetric", "RETURN", metric);
            }
        }
    }

    /**
     * Creates a new WebRankMetric object for the given metric.
     */
    public WebRankMetric getNewRankMetric(WebMetric targetMetric) throws IllegalArgumentException, WebObjectsException {
        // Pair with addRankMetric, which reads the ID, sort order, break-by unit and dynamic flag
        // from the returned object.
        WebRankMetricImpl metric = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getNewRankMetric", "ENTRY", targetMetric);
        }
        try {
            metric = new WebRankMetricImpl(factory, targetMetric, myOwnerInstance);
            return metric;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getNewRankMetric", "RETURN", metric);
            }
        }
    }

    /**
     * Creates a new WebTransformationMetric object for the given metric and transformation role.
     */
    public WebTransformationMetric getNewTransformationMetric(WebMetric targetMetric, WebObjectInfo subject)
            throws IllegalArgumentException, WebObjectsException {
        WebTransformationMetricImpl metric = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getNewTransformationMetric", new Object[] { targetMetric, subject });
            }
            IllegalArgumentException ex;
            // Checks run in order: a null role throws before its type is read, then the role must
            // have type 43 and subtype 11009 exactly. Each failure is logged at SEVERE before it
            // is thrown, and no metric is created.
            if (subject == null) {
                ex = new IllegalArgumentException("The transformation role cannot be null.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getNewTransformationMetric", "EXCEPTION", ex);
                throw ex;
            }

            if (subject.getType() != 43
                    || subject.getSubType() != 11009) {
                ex = new IllegalArgumentException("The transformation role does not have the correct type.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getNewTransformationMetric", "EXCEPTION", ex);
                throw ex;
            }

            metric = new WebTransformationMetricImpl(factory, targetMetric, subject, myOwnerInstance);
            return metric;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getNewTransformationMetric", metric);
            }
        }
    }

    /**
     * Applies a new derived metric.
     */
    public WebReportInstance addDerivedMetric(String metricFormula, int position)
            throws WebObjectsException, WebReportValidationException {
        // Delegates with an empty name, which omits the name element, and, through the
        // three-argument form, a null aggregate flag, which omits aggregate_from_base.
        return addDerivedMetric(metricFormula, position, "");
    }

    /**
     * Changes the formula and name of the derived metric at the given position.
     */
    public WebReportInstance changeDerivedMetric(int position, String formula, String name) throws WebObjectsException,
            WebReportValidationException {
        // A null aggregate flag is passed on to setFormula unchanged.
        return changeDerivedMetric(position, formula, name, null);
    }

    /**
     * Edits the template metric locally and then calls applyChanges(), instead of building a
     * manipulation entry as changeDerivedMetricAggFromBase does. It reads the inherited
     * ownerInstance, not myOwnerInstance.
     */
    public WebReportInstance changeDerivedMetric(int position, String formula, String name, Boolean isAggFromBase) throws WebObjectsException,
            WebReportValidationException {
        // Starts as the owner, so the exit log shows the owner if the lookup or the apply throws.
        WebReportInstance retInstance = (WebReportInstance) this.ownerInstance;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "changeDerivedMetric", new Object[] { String.valueOf(position), formula, name });
            }

            WebTemplateMetric ta = null;

            WebTemplate template = this.ownerInstance.getTemplate();
            // The position is used as a template metrics key, not a list index; removeBaseUnit
            // notes that keys start from 1. A metric that is not derived is left unchanged, yet
            // applyChanges still runs and sends any other pending delta.
            ta = (WebTemplateMetric) template.getTemplateMetrics().getItemByKey(position);
            if (ta.isDerived()) {
                ta.setAlias(name);
                ta.setFormula(formula, isAggFromBase);
            }

            retInstance = this.applyChanges();
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "changeDerivedMetric", retInstance);
            }
        }
    }

    /**
     * Fills in a null aggregate flag, so aggregate_from_base is omitted.
     */
    public WebReportInstance addDerivedMetric(String metricFormula, int position, String name) throws WebObjectsException,
            WebReportValidationException {
        return this.addDerivedMetric(metricFormula, position, name, null);
    }

    /**
     * Same entry layout as addDerivedMetric but with method code 18 instead of 17, and the target
     * is identified by unit_position. The name must not be null, since its length is read; an
     * empty name omits the name element.
     */
    public WebReportInstance changeDerivedMetricAggFromBase(String metricFormula, int position, String name, Boolean isAggFromBase)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "changeDerivedMetricAggFromBase", new Object[] { metricFormula, String.valueOf(position),
                        name });
            }

            String deltaXML;
            WebXMLBuilder builder = new WebXMLBuilder();
            // The return value is ignored because the entry below is always added, so the delta is
            // sent whether or not anything else was pending.
            buildPartialDeltaXML(builder);
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(18));
            builder.closeElement();
            builder.addChild("derived_metric_formula");
            builder.addText(metricFormula);
            builder.closeElement();
            // Example: Boolean.TRUE adds aggregate_from_base with the int
            // WebUtils.convertBooleanToInt gives for true; null adds nothing.
            if (isAggFromBase != null) {
                builder.addChild("aggregate_from_base");
                builder.addText(String.valueOf(WebUtils.convertBooleanToInt(isAggFromBase.booleanValue())));
                builder.closeElement();
            }
            builder.addChild("unit_position");
            builder.addText(String.valueOf(position));
            builder.closeElement();
            if (name.length() > 0) {
                builder.addChild("name");
                builder.addText(name);
                builder.closeElement();
            }
            builder.closeElements("report_manipulation", true);
            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            // The count is 1 even when the pending owner or graph delta put further manipulations
            // into the same XML.
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "changeDerivedMetricAggFromBase", retInstance);
            }
        }
    }

    /**
     * Builds one method-17 report_manipulation after any pending delta and applies it at once. A
     * null name throws NullPointerException at name.length().
     */
    public WebReportInstance addDerivedMetric(String metricFormula, int position, String name, Boolean isAggFromBase)
            throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "addDerivedMetric", new Object[] { metricFormula, String.valueOf(position), name });
            }

            String deltaXML;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(17));
            builder.closeElement();
            builder.addChild("derived_metric_formula");
            builder.addText(metricFormula);
            builder.closeElement();
            if (isAggFromBase != null) {
                builder.addChild("aggregate_from_base");
                builder.addText(String.valueOf(WebUtils.convertBooleanToInt(isAggFromBase.booleanValue())));
                builder.closeElement();
            }
            builder.addChild("unit_position");
            builder.addText(String.valueOf(position));
            builder.closeElement();
            if (name.length() > 0) {
                builder.addChild("name");
                builder.addText(name);
                builder.closeElement();
            }
            builder.closeElements("report_manipulation", true);
            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addDerivedMetric", retInstance);
            }
        }
    }

    /**
     * Converts the given metric to a derived metric
     */
    public WebReportInstance convertIntoDerivedMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException,
            WebReportValidationException {
        // Checks run in order: null metric, metric not in the template, metric already derived.
        // Each throws IllegalArgumentException after a SEVERE log, and nothing is sent.
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "convertIntoDerivedMetric", new Object[] { metric });
            }

            if (metric == null) {
                IllegalArgumentException e = new IllegalArgumentException("The metric cannot be null.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "convertIntoDerivedMetric", "EXCEPTION", e);
                throw e;
            }
            WebTemplate template = this.myOwnerInstance.getTemplate();
            WebTemplateMetrics tms = (WebTemplateMetrics) template.getTemplateMetrics();
            WebTemplateMetric theMetric;

            if (!tms.contains(metric)) {
                IllegalArgumentException e = new IllegalArgumentException("The metric does not exist in the template.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "convertIntoDerivedMetric", "EXCEPTION", e);
                throw e;
            }

            // keyOf maps the metric to its template key, and getItemByKey resolves that key back
            // to the template metric whose isDerived flag is tested.
            theMetric = (WebTemplateMetric) tms.getItemByKey(tms.keyOf(metric));
            if (theMetric.isDerived()) {
                IllegalArgumentException e = new IllegalArgumentException("The given metric is already derived.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "convertIntoDerivedMetric", "EXCEPTION", e);
                throw e;
            }

            String deltaXML;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // start building new entry for template delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(19));
            builder.closeElement();
            builder.addChild("metric_id");
            builder.addText(metric.getID());
            builder.closeElement();
            // The previous closeElement closed metric_id; this one closes report_manipulation,
            // which must happen before completePartialDeltaXML adds the accept flags.
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "convertIntoDerivedMetric", retInstance);
            }
        }
    }

    /**
     * Change the graph into a tabular report.
     */
    public WebReportInstance makeTabular() throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "makeTabular", null);
            }

            String deltaXML;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // start building new entry for template delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            // The manipulation carries only its method code 80 and no parameters.
            builder.addText(String.valueOf(80));
            builder.closeElement();

            // close element
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "makeTabular", retInstance);
            }
        }
    }

    /**
     * Add the percent to total metric.
     */
    public WebReportInstance addPercentToTotalMetric(WebPercentToTotalMetric metric) throws IllegalArgumentException, WebObjectsException,
            WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "addPercentToTotalMetric", new Object[] { metric });
            }

            if (metric == null) {
                IllegalArgumentException e = new IllegalArgumentException("Cannot add a null percent to total metric.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "addPercentToTotalMetric", "EXCEPTION", e);
                throw e;
            }

            String deltaXML;
            // The cast requires a WebPercentToTotalMetricImpl, such as the one
            // getNewPercentToTotalMetric returns; any other implementation fails with
            // ClassCastException.
            WebPercentToTotalMetricImpl pctMetric = (WebPercentToTotalMetricImpl) metric;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // start building new entry for percent To Total metric delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(23));
            builder.closeElement();
            builder.addChild("metric_id");
            builder.addText(pctMetric.getID());
            builder.closeElement();
            builder.addChild("axes_bitmap");
            // The axes bitmap is sent as its decimal value.
            builder.addText(String.valueOf(metric.getAxesBitMap()));
            builder.closeElement();
            // Each unit becomes an adjacent unit_id and unit_type pair with no per-unit wrapper,
            // and a null or empty list omits the whole axes_units element. Example: two units give
            // four children inside axes_units.
            SimpleList units = metric.getAxesUnits();
            if (units != null && units.size() > 0) {
                builder.addChild("axes_units");
                for (int i = 0; i < units.size(); i++) {
                    WebObjectInfo oi = (WebObjectInfo) units.item(i);
                    builder.addChild("unit_id");
                    builder.addText(oi.getID());
                    builder.closeElement();
                    builder.addChild("unit_type");
                    builder.addText(String.valueOf(oi.getType()));
                    builder.closeElement();
                }
                builder.closeElement();
            }
            // The same variable is reused for the second list, written the same way into
            // units_collection.
            units = metric.getUnits();
            if (units != null && units.size() > 0) {
                builder.addChild("units_collection");
                for (int i = 0; i < units.size(); i++) {
                    WebObjectInfo oi = (WebObjectInfo) units.item(i);
                    builder.addChild("unit_id");
                    builder.addText(oi.getID());
                    builder.closeElement();
                    builder.addChild("unit_type");
                    builder.addText(String.valueOf(oi.getType()));
                    builder.closeElement();
                }
                builder.closeElement();
            }

            // close element
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addPercentToTotalMetric", retInstance);
            }
        }
    }

    /**
     * This method is used to add a rank metric.
     */
    public WebReportInstance addRankMetric(WebRankMetric metric) throws IllegalArgumentException, WebObjectsException,
            WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "addRankMetric", new Object[] { metric });
            }

            if (metric == null) {
                IllegalArgumentException e = new IllegalArgumentException("Cannot add a null rank metric.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "addRankMetric", "EXCEPTION", e);
                throw e;
            }

            String deltaXML;
            // Cast to WebRankMetricImpl only for its ID; the rank settings are read through the
            // interface.
            WebRankMetricImpl rankMetric = (WebRankMetricImpl) metric;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // start building new entry for rank metric delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(24));
            builder.closeElement();
            builder.addChild("metric_id");
            builder.addText(rankMetric.getID());
            builder.closeElement();
            builder.addChild("is_ascending");
            builder.addText(metric.isAscending() ? "1" : "0");
            builder.closeElement();
            // The break-by unit is optional; without it is_dynamic directly follows is_ascending.
            WebObjectInfo oi = metric.getBreakByUnit();
            if (oi != null) {
                builder.addChild("unit_id");
                builder.addText(oi.getID());
                builder.closeElement();
                builder.addChild("unit_type");
                builder.addText(String.valueOf(oi.getType()));
                builder.closeElement();
            }
            builder.addChild("is_dynamic");
            builder.addText(metric.isDynamic() ? "1" : "0");
            builder.closeElement();

            // close element
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addRankMetric", retInstance);
            }
        }
    }

    /**
     * This method is used to add a transformation metric.
     */
    public WebReportInstance addTransformationMetric(WebTransformationMetric metric) throws IllegalArgumentException,
            WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "addTransformationMetric", new Object[] { metric });
            }

            if (metric == null) {
                IllegalArgumentException e = new IllegalArgumentException("Cannot add a null transformation metric.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "addTransformationMetric", "EXCEPTION", e);
                throw e;
            }

            String deltaXML;
            // Cast as in the other add methods. The transformation role must not be null, since
            // its ID is read for transformation_id.
            WebTransformationMetricImpl transMetric = (WebTransformationMetricImpl) metric;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // start building new entry for transformation metric delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(25));
            builder.closeElement();
            builder.addChild("metric_id");
            builder.addText(transMetric.getID());
            builder.closeElement();
            builder.addChild("transformation_id");
            builder.addText(metric.getTransformationRole().getID());
            builder.closeElement();
            builder.addChild("formula_type");
            builder.addText(String.valueOf(metric.getFormulaType()));
            builder.closeElement();

            // close element
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addTransformationMetric", retInstance);
            }
        }
    }

    /**
     * Gets the delta xml needed to apply the specified changes to a report instance.
     */
    public String getDeltaXML() throws WebObjectsException {
        // Builds the XML applyChanges would send but does not send it. With false the wrapper is
        // returned even when nothing is pending, so the result is not empty.
        String deltaXMLStr = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDeltaXML", "ENTRY");
        }
        try {
            deltaXMLStr = getFullDeltaXML(false);
            return deltaXMLStr;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getDeltaXML", "RETURN", deltaXMLStr);
            }
        }
    }

    /**
     * Removes a base unit that has been used to define the report. If the report need not be valid
     * after the manipulation, the template and working set are updated locally and the removal is
     * only recorded in the report delta. Otherwise the manipulation is sent to the server right away
     * and an instance of WebReportValidationException may be thrown.
     */
    WebReportInstance removeBaseUnit(WebObjectInfo aUnit, boolean rptMustBeValidAfterManipulation) throws IllegalArgumentException,
            WebObjectsException, WebReportValidationException {
        // In the local mode the return is the owner itself rather than a new instance. In the
        // server mode the local template and working set are not edited here; the change arrives
        // through the rebuilt instance.
        String deltaXML;

        if (aUnit == null) {
            IllegalArgumentException e = new IllegalArgumentException("Cannot remove a null base unit.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "removeBaseUnit", "EXCEPTION", e);
            throw e;
        }

        WebWorkingSetImpl workingSet = (WebWorkingSetImpl) myOwnerInstance.getWorkingSet();
        workingSet.getObjectInfoInWorkingSet(aUnit);

        // modify the existing template locally instead of applying the delta right away
        if (!rptMustBeValidAfterManipulation) {
            WebTemplateImpl template = (WebTemplateImpl) this.myOwnerInstance.getTemplate();
            myOwnerInstance.getWorkingSetImpl().removeOi(aUnit);
            // Units of type 4 are handled through the template metrics collection; every other
            // type is handled through the axes.
            if (aUnit.getType() == 4) {
                if (template.hasMetrics()) {
                    WebTemplateMetrics tms = (WebTemplateMetrics) template.getTemplateMetrics();
                    WebTemplateUnit tmpTu = tms.getTemplateUnit();
                    WebElement ele = tmpTu.getCurrentElement();
                    if (ele != null) {
                        String eleSrcID = WebElementHelper.getElementSourceID(ele.getElementID());
                        // The source ID of the metrics unit's current element is compared with the
                        // removed unit's ID; on a match the element status is set to 1.
                        if (eleSrcID.equals(aUnit.getID())) {
                            tmpTu.setCurrentElementStatus(1);
                        }
                    }

                    if (tms.contains(aUnit)) {
                        // keyOf may throw IllegalArgumentException; that is swallowed and leaves
                        // key at -1, and only keys above 0 lead to removal.
                        int key = -1;
                        try {
                            key = tms.keyOf(aUnit);
                        } catch (IllegalArgumentException noSuchKeyException) {
                        }

                        if (key > 0) {
                            WebTemplateMetric aMetric = (WebTemplateMetric) tms.getItemByKey(key); // #key starts from 1
                            ((WebTemplateMetricsImpl) tms).remove(aMetric, true);
                        }
                    }
                }

            } else {
                // Other unit types are removed from the axis named by the template unit's axis
                // index, and only when the template contains them.
                if (template.contains(aUnit)) {
                    WebTemplateUnitImpl aTU = (WebTemplateUnitImpl) template.findObject(aUnit);
                    WebAxis anAxis = (WebAxis) template.getAxis(aTU.getAxisIndex());
                    ((WebAxisImpl) anAxis).removeUnit(aTU);
                }
            }
            WebReportDelta rptDelta = myOwnerInstance.getDelta();
            // The removal is recorded by ID and type in the owner's delta, where
            // buildPartialDeltaXML can pick it up on the next apply.
            rptDelta.appendRemoveBaseUnit(aUnit.getID(), aUnit.getType());
            return this.myOwnerInstance;
        }
        WebXMLBuilder builder = new WebXMLBuilder();
        this.buildPartialDeltaXML(builder);

        // build new entry for (removal of base unit) template delta
        builder.addChild("report_manipulation");
        builder.addChild("report_manipulation_method");
        // Method code 4 with the unit's ID and type. This entry is always sent; the page-by
        // entries below are added only for type 4 units.
        builder.addText(String.valueOf(4));
        builder.closeElement();
        builder.addChild("unit_id");
        builder.addText(aUnit.getID());
        builder.closeElement();
        builder.addChild("unit_type");
        builder.addText(String.valueOf(aUnit.getType()));
        builder.closeElement();

        // close element
        builder.closeElement();

        // When the removed unit is the source of the metrics unit's current element, a method-9
        // entry without an element ID is added, then the current element of every other unit on
        // axes 1 to 3 is re-sent as its own method-9 entry. Example: one row attribute with a
        // current element plus the metrics unit gives one empty entry and one element entry.
        if (aUnit.getType() == 4) {
            WebTemplate template = this.myOwnerInstance.getTemplate();
            if (template.hasMetrics()) {
                WebTemplateUnit tmpTM = template.getTemplateMetrics().getTemplateUnit();
                WebElement ele = tmpTM.getCurrentElement();
                if (ele != null) {
                    String eleSrcID = WebElementHelper.getElementSourceID(ele.getElementID());
                    if (eleSrcID.equals(aUnit.getID())) {
                        // clear the page-by selection of the removed metric
                        builder.addChild("report_manipulation");
                        builder.addChild("report_manipulation_method");
                        builder.addText(String.valueOf(9));
                        builder.closeElement();

                        // close element
                        builder.closeElement();

                        for (int i = 1; i <= 3; i++) {
                            WebAxis workingAxis = template.getAxis(i);
                            for (int j = 0; j < workingAxis.size(); j++) {
                                WebTemplateUnit tu = workingAxis.get(j);
                                if (tu.getUnitType() == 3) {
                                    // skip the metrics unit
                                    continue;
                                }
                                // get the currently selected element, not the requested element
                                WebElement currentEl = (WebElement) tu.getCurrentElement();
                                if (currentEl != null) {
                                    // build current page by selections for xml
                                    builder.addChild("report_manipulation");
                                    builder.addChild("report_manipulation_method");
                                    builder.addText(String.valueOf(9));
                                    builder.closeElement();
                                    builder.addChild("element_id");
                                    builder.addText(currentEl.getElementID());
                                    builder.closeElement();

                                    // close element
                                    builder.closeElement();
                                }
                            }
                        }
                    }

                }
            }
        }

        completePartialDeltaXML(builder);
        deltaXML = builder.getBuffer().toString();

        // Sent with count 1 however many entries were added above.
        return applyChanges(deltaXML, 1);
    }

    /**
     * Applies the style with the specified name to the resulting HTML.
     */
    public WebReportInstance applyStyleByName(String styleName) throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "applyStyleByName", new Object[] { styleName });
            }

            if (styleName == null || styleName.length() == 0) {
                IllegalArgumentException e = new IllegalArgumentException("Style name is null or empty string.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "applyStyleByName", "EXCEPTION", e);
                throw e;
            }

            // A fresh WebReportPropertiesImpl is used only to turn the given name into its
            // localized form, which is then sent as style_name.
            WebReportPropertiesImpl rptProperties = new WebReportPropertiesImpl(factory);
            styleName = rptProperties.getLocalizedStyleName(styleName);
            String deltaXML;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // start building new entry for apply style delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(36));
            builder.closeElement();
            builder.addChild("style_name");
            builder.addText(styleName);
            builder.closeElement();

            // close element
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "applyStyleByName", retInstance);
            }
        }
    }

    /**
     * Applies the style with the specified ID to the resulting HTML.
     */
    public WebReportInstance applyStyleByID(String styleID) throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "applyStyleByID", new Object[] { styleID });
            }

            if (styleID == null || styleID.length() == 0) {
                IllegalArgumentException e = new IllegalArgumentException("Style id is null or empty string.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "applyStyleByID", "EXCEPTION", e);
                throw e;
            }

            String deltaXML;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // start building new entry for apply style delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            // Method code 37 with style_id; no localization step is applied, unlike
            // applyStyleByName.
            builder.addText(String.valueOf(37));
            builder.closeElement();
            builder.addChild("style_id");
            builder.addText(styleID);
            builder.closeElement();

            // close element
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "applyStyleByID", retInstance);
            }
        }
    }

    /**
     * This method turns on or off the display of all the thresholds on a report.
     */
    public WebReportInstance showAllThresholds(boolean showAll) throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "showAllThresholds", new Object[] { String.valueOf(showAll) });
            }

            WebMetric aMetric = null;
            WebXMLBuilder builder = new WebXMLBuilder();
            // The pending delta is built first, and the per-metric entries are appended after it.
            buildPartialDeltaXML(builder);

            WebTemplate template = this.myOwnerInstance.getTemplate();
            WebTemplateMetrics tms = (WebTemplateMetrics) template.getTemplateMetrics();
            // One entry per template metric: code 34 when showing and 35 when hiding. An item
            // whose lookup throws UnsupportedOperationException is skipped. With no metrics only
            // the pending delta goes out, still with count 1. Example: three metrics, one
            // unsupported, give two entries.
            for (int i = 0; i < tms.size(); i++) {
                try {
                    WebTemplateMetric ta = (WebTemplateMetric) tms.get(i);
                    aMetric = ta.getMetric();
                } catch (UnsupportedOperationException e) {
                    continue;
                }

                // build new entry for metric
                builder.addChild("report_manipulation");
                builder.addChild("report_manipulation_method");
                if (showAll) {
                    builder.addText(String.valueOf(34));
                } else {
                    builder.addText(String.valueOf(35));
                }
                builder.closeElement();
                builder.addChild("metric_id");
                builder.addText(aMetric.getID());
                builder.closeElement();

                // close element
                builder.closeElement();
            }

            completePartialDeltaXML(builder);
            retInstance = applyChanges(builder.getBuffer().toString(), 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "showAllThresholds", retInstance);
            }
        }
    }

    /**
     * This method turns on or off the display of all the thresholds on the specified metric.
     */
    public WebReportInstance showAllThresholds(boolean showAll, WebMetric metric) throws IllegalArgumentException, WebObjectsException,
            WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "showAllThresholds", new Object[] { String.valueOf(showAll), metric });
            }

            // Unlike the all-metrics form, the metric is not checked against the template; only
            // its ID is sent.
            if (metric == null) {
                IllegalArgumentException e = new IllegalArgumentException("parameter metric is null.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "showAllThresholds", "EXCEPTION", e);
                throw e;
            }

            String deltaXML;
            WebXMLBuilder builder = new WebXMLBuilder();
            buildPartialDeltaXML(builder);

            // build new entry for template delta
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            if (showAll) {
                builder.addText(String.valueOf(34));
            } else {
                builder.addText(String.valueOf(35));
            }
            builder.closeElement();
            builder.addChild("metric_id");
            builder.addText(metric.getID());
            builder.closeElement();

            // close element
            builder.closeElement();

            completePartialDeltaXML(builder);
            deltaXML = builder.getBuffer().toString();
            retInstance = applyChanges(deltaXML, 1);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "showAllThresholds", retInstance);
            }
        }
    }

    /**
     * Discards the manipulations applied to the report and returns a new instance
     * with the default specifications.
     */
    public WebReportInstance resetChanges() {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "resetChanges");
            }

            // The owner alone creates the instance; no delta from this object is built here.
            retInstance = myOwnerInstance.createInstanceCancelManipulations();
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "resetChanges", retInstance);
            }
        }

    }

    /**
     * Callback for WebReportInstance to set the owner instance.
     * @param ownerReportInstance
     */
    void setOwnerReportInstance(WebReportInstanceImpl ownerReportInstance) {
        // Only myOwnerInstance changes; the inherited ownerInstance read by changeDerivedMetric
        // and refresh keeps its earlier value.
        myOwnerInstance = ownerReportInstance;
    }

    public void setExecutionFlags(int flags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlags", "Property value", String.valueOf(flags));
        }
        // clear out the flag reserved for the validation-only rebuild in requiresNewInstance
        flags &= ~0x10000000;
        // Example: 0x10000180 is stored as 0x180.
        executionFlags = flags;
    }

    public void setResultFlags(int flags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setResultFlags", "Property value", String.valueOf(flags));
        }
        // always set this flag
        flags |= 0x20;
        // Example: 0 is stored as 32 (0x20) and 0x80000020 is stored unchanged; that bit cannot be
        // cleared through this setter.
        resultFlags = flags;
    }

    public WebReportInstance drill(String target, String[] abePath, Map nodePath) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "drill", new Object[] { target, abePath, nodePath });

            }
            // Converts target, path and node map to drill XML, which doDrill sends; no delta from
            // this object goes with it.
            String drillXML = WebDrillPathImpl.getDrillXML(target, abePath, nodePath, null, factory);

            return doDrill(drillXML);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "drill");
            }
        }
    }

    public WebReportInstance filterOnSelections(String[] abePath, Map nodePath) throws WebObjectsException {
        WebReportInstance newInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "filterOnSelections", new Object[] { abePath, nodePath });

            }

            // The selections become drill-path XML, which travels the same doDrill route as a
            // drill.
            String drillPathXML = WebDrillPathImpl.getFilterOnSelectionsXML(abePath, nodePath, null, 0);

            return doDrill(drillPathXML);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "filterOnSelections", newInstance);
            }
        }

    }

    /**
     * Sends the drill XML to the server and sets up the resulting instance.
     *
     * @param drillXML
     * @return the new report instance
     */
    private WebReportInstance doDrill(String drillXML) throws WebObjectsException {
        IDSSXMLReportServer ef = WebUtils.getReportServer();
        StringWrapper vth =  new StringWrapper();
        try {
            // The drill uses the owner's current message and state IDs and returns the new message
            // ID in vth. No reply is parsed, so manipulationType and validationLevel keep their
            // values.
            ef.Drill(this.factory.getIServerSession().getSessionID(), this.myOwnerInstance.getMessageID(), drillXML, 0, this.myOwnerInstance.getStateID(), vth);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        // Count 1 and createNewState false; the 0x800 inbox save still happens through
        // setupNewReportInstance.
        return setupNewReportInstance(vth.getString(), 1, false);
    }

    /**
     * Passes this object's result window and result flags to the owner's setup, then saves the new
     * instance to the inbox when execution bit 0x800 is set.
     */
    private WebReportInstance setupNewReportInstance(String messageID, int actualManipulationsCount, boolean createNewState) throws WebObjectsException {
        WebReportInstanceImpl reportInstance;
        reportInstance = this.myOwnerInstance.setupNewReportInstance(messageID, actualManipulationsCount, createNewState,
                this.resultWindow, this.getResultFlags());
        this.saveToInbox(reportInstance);
        return reportInstance;
    }

    /**
     * Refreshes the report with the given prompt answers and reapplies the pending manipulations.
     */
    public WebReportInstance refresh(String xml) throws WebObjectsException {
        // Answers are given, so the server's stored answers are not fetched. true is passed as
        // rePromptRequested, which ORs 0x1000 into the execution flags for the refresh.
        return this.refresh(true, xml);
    }

    /**
     * Refreshes the report, optionally re-prompting, and reapplies the pending manipulations.
     */
    public WebReportInstance refresh(boolean rePromptRequested) throws WebObjectsException {
        // With no answers given, the answers stored on the server for the owner's message are
        // fetched.
        return this.refresh(rePromptRequested, null);
    }

    private WebReportInstance refresh(boolean rePromptRequested, String newAnswers) throws WebObjectsException {

        WebReportInstanceImpl refreshing_instance = null;
        WebPrompts myPrompts = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "refresh", new Object[] { String.valueOf(rePromptRequested) });
            }

            // vsr holds the prompt answers XML sent with the refresh; it stays empty when there
            // are none.
            String vsr = "";
            IntWrapper vRetrieved = new IntWrapper();

            // *** for refresh configure the prompts
            IDSSXMLReportServer ef = WebUtils.getReportServer();
            if (StringUtils.isEmpty(newAnswers)) {
                try {
                    StringWrapper vPromptAnswersXML = new StringWrapper();
                    // Any exception while fetching stored answers, not only MSTRWebAPIException,
                    // leaves vsr empty and the refresh goes on without answers.
                    if (ef.HasPromptAnswerEx(this.factory.getIServerSession().getSessionID(), this.ownerInstance.getMessageID(),
                            vPromptAnswersXML, WebReportSourceImpl.getPromptAnswerExtParam())) {
                        vsr = vPromptAnswersXML.getString();
                    } else {
                        vsr = "";
                    }
                } catch (Exception emsg) {
                    vsr = "";
                }
                // Only a re-prompt with stored answers builds a prompts object; its XML replaces
                // the raw answers, and its size later becomes promptCountForRefresh.
                if (rePromptRequested && vsr != null && vsr.length() > 0) {
                    // create the prompts
                    myPrompts = WebPromptsImpl.newOpenPromptsObject(this.factory, this.ownerInstance.getMessageObject(false),
                            vsr);
                    vsr = ((WebPromptsImpl) myPrompts).getXML();
                }
            } else {
                vsr = newAnswers;
            }

            // Records whether a delta was found; with true passed below, an empty string is sent
            // when nothing is pending.
            BoolWrapper manipulationTypeRequiresDelta = new BoolWrapper();

            // build the pending manipulation delta (empty if there is none)
            String deltaxml = this.getFullDeltaXML(true, manipulationTypeRequiresDelta);

            // refresh with the prompt answers and the delta
            try {
                // Unlike a rebuild, the stored execution flags go out with the 0x800 bit intact,
                // plus 0x1000 when re-prompting, and an empty string fills the style argument.
                // vRetrieved is filled but not read.
                ef
                        .Refresh(this.factory.getIServerSession().getSessionID(), this.ownerInstance.getMessageID(),
                                rePromptRequested ? this.executionFlags | 0x1000
                                        : this.executionFlags, this.resultFlags, vsr, deltaxml,
                                (this.resultWindow == null ? "" : this.resultWindow.getXML()), "", (this.webProperties == null ? ""
                                        : this.webProperties.getXML()), this.ownerInstance.getStateID(), vRetrieved);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
            // Refresh returns no new message ID, so the owner's current one is reused with
            // createNewState false, and the count is 1 only when a delta was found.
            refreshing_instance = (WebReportInstanceImpl) this.setupNewReportInstance(this.ownerInstance.getMessageID(),
                    manipulationTypeRequiresDelta.flag ? 1 : 0, false);

            // 0 when no prompts object was built, which includes every refresh given explicit
            // answers.
            refreshing_instance.promptCountForRefresh = myPrompts == null ? 0 : myPrompts.size();
            refreshing_instance.isRefreshRepromptCalled = rePromptRequested;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "refresh", refreshing_instance);
            }
        }

        return refreshing_instance;
    }

    /**
     * Used to add a quick list dynamic group on a report, using the derived elements of the
     * given attribute on the template.
     */
    public WebReportInstance addQuickListGroup(String name, String attributeID, int attributeForm, int[] elemOrdinals)
            throws WebObjectsException, WebReportValidationException {

        // The attribute is looked up in the working set by its ID and mapped to its template unit,
        // whose derived elements decide where the new group is placed.
        WebTemplateImpl template = (WebTemplateImpl) this.myOwnerInstance.getTemplate();
        WebTemplateAttribute ta = (WebTemplateAttribute) template.getTemplateUnit(
                (WebAttribute) this.myOwnerInstance.getWorkingSet().getObject(attributeID, 12)).getTarget();
        WebDerivedElements elements = ta.getDerivedElements();
        return this.addQuickListGroup(name, attributeID, attributeForm, elemOrdinals, elements);
    }

    /**
     * Used to add a quick list dynamic group on a report.
     */
    public WebReportInstance addQuickListGroup(String name, String attributeID, int attributeForm, int[] elemOrdinals,
            WebDerivedElements elements) throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger
                        .entering(CLASSNAME, "addQuickListGroup", new Object[] { name, attributeID, String.valueOf(attributeForm),
                                elemOrdinals });
            }

            // Code 77 with function ID -1, so addQuickDE writes no function_type.
            retInstance = addQuickDE(77, name, attributeID,
                    attributeForm, elemOrdinals, -1, elements);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addQuickListGroup", retInstance);
            }
        }
    }

    /**
     * Used to add a quick calculation dynamic group on a report, using the derived elements of the
     * given attribute on the template.
     */
    public WebReportInstance addQuickCalculationGroup(String name, String attributeID, int attributeForm, int[] elemOrdinals,
            int functionID) throws WebObjectsException, WebReportValidationException {
        WebTemplateImpl template = (WebTemplateImpl) this.myOwnerInstance.getTemplate();
        WebTemplateAttribute ta = (WebTemplateAttribute) template.getTemplateUnit(
                (WebAttribute) this.myOwnerInstance.getWorkingSet().getObject(attributeID, 12)).getTarget();
        WebDerivedElements elements = ta.getDerivedElements();
        return this.addQuickCalculationGroup(name, attributeID, attributeForm, elemOrdinals, functionID, elements);
    }

    /**
     * Used to add a quick calculation dynamic group on a report.
     */
    public WebReportInstance addQuickCalculationGroup(String name, String attributeID, int attributeForm, int[] elemOrdinals,
            int functionID, WebDerivedElements elements) throws WebObjectsException, WebReportValidationException {
        WebReportInstance retInstance = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "addQuickCalculationGroup", new Object[] { name, attributeID, String.valueOf(attributeForm),
                        elemOrdinals });
            }

            // Code 78 with the caller's function ID; a negative ID would still omit function_type.
            retInstance = addQuickDE(78, name, attributeID,
                    attributeForm, elemOrdinals, functionID, elements);
            return retInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addQuickCalculationGroup", retInstance);
            }
        }
    }

    /**
     * Writes its entries into the template delta and ends with applyChanges(); it builds no XML of
     * its own.
     */
    private WebReportInstance addQuickDE(int deltatype, String groupName, String attributeID, int attributeForm, int[] elemOrdinals,
            int fID, WebDerivedElements elements) throws WebReportValidationException, WebObjectsException, XMLBuilderException {

        int pos;
        // add a list folder
        WebTemplateImpl template = (WebTemplateImpl) this.myOwnerInstance.getTemplate();
        WebAttribute attr = (WebAttribute) this.myOwnerInstance.getWorkingSet().getObject(attributeID, 12);
        // Example: three derived elements whose last is type 4 give position 3, placing the group
        // before that element; three others give 4; none gives 1.
        pos = elements.size() + 1;

        // if the last derived element is a residue node, the new group goes before it
        if (elements.size() > 0) {
            WebDerivedElement lastNode = (WebDerivedElement) elements.get(elements.size() - 1);
            if (lastNode.getElementType() == 4) {
                --pos;
            }
        }

        WebTemplateDelta delta = (WebTemplateDelta) template.getTemplateDelta();
        delta.startDelta(deltatype);
        delta.addValueTag("position", pos);
        delta.addValueTag("attribute_id", attributeID);
        // A new GUID is generated on each call, so repeating the same group creates a distinct
        // consolidation element.
        delta.addValueTag("consolidation_element_id", GUID_Generator.getGUID());
        delta.addValueTag("name", groupName);
        delta.addValueTag("depth", attributeForm);
        delta.addStr("<element_ordinals_collection>");
        // elemOrdinals must not be null; each ordinal becomes one ordinal tag, and an empty array
        // leaves the collection empty.
        for (int i = 0; i < elemOrdinals.length; ++i) {
            delta.addValueTag("ordinal", elemOrdinals[i]);
        }
        delta.addStr("</element_ordinals_collection>");
        if (fID >= 0) {
            delta.addValueTag("function_type", fID);
        }
        delta.endDelta();

        // elements was read before the group was added, so size 0 means the attribute had no
        // derived elements; a residue element is then added at position 2, after the group at
        // position 1.
        if (elements.size() == 0) {
            // add a residue element
            this.addResidueElement(attr, delta);
        }

        WebReportInstance rptInstance = this.applyChanges();

        return rptInstance;
    }

    private void addResidueElement(WebAttribute attr, WebTemplateDelta delta) throws WebObjectsException {

        // The residue element is a new derived element of type 4, the type addQuickDE looks for
        // when placing groups; its own delta XML is appended inside the type-69 entry.
        WebDerivedElement residueElement = new WebDerivedElementImpl(factory, 4, attr);
        delta.startDelta(69);
        delta.addValueTag("consolidation_element_id", residueElement.getID());
        delta.addValueTag("attribute_id", attr.getID());
        delta.addValueTag("position", 2);
        delta.addStr(((WebDerivedElementImpl) residueElement).getDeltaXml());
        delta.endDelta();
    }

    public WebReportInstance setCurrentPageByElement(String id, int status, boolean applyChanges) throws WebObjectsException,
            WebReportValidationException {
        // Writes a method-9 entry with the element ID and status into the owner's report delta.
        // With applyChanges false it stays in that delta and the owner is returned unchanged.
        WebReportDelta delta = this.myOwnerInstance.getDelta();
        delta.startDelta(9);
        delta.addValueTag("element_id", id);
        delta.addValueTag("element_status", status);
        delta.endDelta();
        return applyChanges ? this.applyChanges() : this.myOwnerInstance;
    }

    /* Adds a shortcut metric. The second function type is only sent when it is not negative;
     * the given object infos are sent as the fprms list.
     */
    public WebReportInstance addShortcutMetric(int functionType, int functionType2, List<WebObjectInfo> transformations) throws WebObjectsException, WebReportValidationException {

        // The entry goes into the template delta and applyChanges() follows at once. fprms is
        // always written, empty when the list is null or empty, and the auxiliary unit_position is
        // fixed at 1. Example: functionType2 of -1 omits function_type_2.
        WebTemplateImpl template = (WebTemplateImpl) this.myOwnerInstance.getTemplate();
        WebTemplateDelta delta = (WebTemplateDelta) template.getTemplateDelta();

        delta.startDelta(94);
        delta.addValueTag("function_type", functionType);

        if (functionType2 >= 0) {
            delta.addValueTag("function_type_2", functionType2);
        }

        delta.addStr("<fprms>");
        if (transformations != null && !transformations.isEmpty()) {
            for (WebObjectInfo anFPRM : transformations) {
                delta.addStr("<fprm>");
                delta.addValueTag("unit_id", anFPRM.getID());
                delta.addValueTag("unit_type", anFPRM.getType());
                delta.addStr("</fprm>");
            }
        }
        delta.addStr("</fprms>");

        delta.addStr("<auxiliary_parameter>");
        delta.addValueTag("unit_position", "1");
        delta.addStr("</auxiliary_parameter>");

        delta.endDelta();
        return this.applyChanges();
    }

    /**
     * Mutable out-parameter for getFullDeltaXML, which reports through flag whether a manipulation
     * was found.
     */
    private static class BoolWrapper {
        boolean flag = false;
    }
}
