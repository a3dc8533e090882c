package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.dataimport.TableAction;
import com.ralrerix.web.tasks.models.MappingColumn;
import com.ralrerix.web.tasks.models.MappingCreator;
import com.ralrerix.web.tasks.models.MappingOperation;
import com.ralrerix.web.tasks.models.MappingRelationship;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * WebReportManipulationImpl is the class implements the WebReportManipulation
 */
class WebReportManipulationImpl extends WebResultSetManipulationImpl implements WebReportManipulation
{
	/**
	 * Report instance whose message ID, state ID, template and working set every rebuild and drill
	 * targets; setupNewReportInstance is delegated to it to build each result instance.
	 */
	private WebReportInstanceImpl myOwnerInstance;

	/**
	 * Written as accept_sql_manipulation (1 or 0) by completePartialDeltaXML and
	 * applyChangeForReplaceObjects; builders that assemble their own envelope by hand write a
	 * fixed 1 instead of reading this field.
	 */
	private boolean acceptSQLManipulation = true;

	/**
	 * Created on the first call to getReportProperties; while it is still null, every rebuild,
	 * refresh and requiresNewInstance call sends an empty string in its place, so properties never
	 * requested are not sent.
	 */
	private WebProperties webProperties;
	/**
	 * Cached graph properties shared by getGraphProperties and getGraphPropertiesForDelta:
	 * whichever fills it first, the other returns that same object from then on.
	 */
	private WebGraphPropertiesImpl graphProperties;

	/**
	 * Set only from the server's result XML, by processResultXML and DeltaResultHandler; it drops
	 * to 0 after an empty or unparsable result and is read by requiresNewInstance, which treats 4
	 * as needing a new instance.
	 */
	private int manipulationType;

	private static final int DEFAULT_RESULT_FLAGS = 276824192;

	/**
	 * Lazily created by getResultWindow; while null, rebuild, refresh and requiresNewInstance send
	 * an empty result-window string, and setupNewReportInstance passes the null on to the owner.
	 */
	private WebResultWindowImpl resultWindow;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportManipulationImpl";

	/**
	 * Passed as the instance flags to setupNewReportInstance by the no-argument applyChanges and
	 * by each builder method that calls the private applyChanges directly.
	 */
	private static final int INCLUDE_ALL_ROWS = -1;

	/**
	 * Extra execution flags sent only by the three-argument private applyChanges; the overload
	 * that also captures the result XML calls ReBuildReportEx without them.
	 */
	private int executionFlagsExtension = 0;

	private static final int behaviorFlag = 0x80;
	/**
	 * Attribute names for the parent and child attribute written on each relationship element by
	 * genRelationDeltaXML.
	 */
	private static final String PAR_ATTR = "parentAttrName";
    private static final String CHILD_ATTR = "childAttrName";
	/**
	 * Element and attribute names for the column list that both genMappingDeltaXML overloads
	 * write: one cln element per MappingColumn inside a single clninfos element.
	 */
	private static final String COLUMN_INFOS = "clninfos";
    private static final String COLUMN = "cln";
    private static final String NAME = "name";
    private static final String DATATYPE = "dt";
    private static final String FORMAT = "fmt";
    private static final String OBJECT_TYPE = "obj";
    private static final String OBJECT_NAME = "objName";
    private static final String FORM_NAME = "formName";

    /**
	 * ctor for WebReportManipulationImpl
	 */
	WebReportManipulationImpl(WebObjectsFactory fact, WebReportInstanceImpl instance)
	{
		// The superclass keeps its own ownerInstance reference, which refresh and
		// changeDerivedMetric use; myOwnerInstance holds the same object typed as
		// WebReportInstanceImpl, and setOwnerReportInstance later rebinds only this copy.
		super(fact, instance);
		myOwnerInstance = instance;
		
        // 384 is 0x180, so the 0x10000000 bit that setExecutionFlags clears is not set here in any
        // case.
        setExecutionFlags(384);

        // -2147483616 is 0x80000020; setResultFlags ORs in 0x20, which this value already carries,
        // so the stored result flags equal the constant.
        setResultFlags(-2147483616);
	}

	/**
	 * @see WebReportManipulation#getAcceptSQLManipulation()
	 */
	public boolean getAcceptSQLManipulation()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getAcceptSQLManipulation", "Property value", String.valueOf(acceptSQLManipulation));
		return acceptSQLManipulation;
	}

	/**
	 * @see WebReportManipulation#setAcceptSQLManipulation(boolean)
	 */
	public void setAcceptSQLManipulation(boolean acceptSQLManipulation)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setAcceptSQLManipulation", "Property value", String.valueOf(acceptSQLManipulation));
		this.acceptSQLManipulation = acceptSQLManipulation;
	}

	/**
	 * @see WebReportManipulation#getReportProperties()
	 */
	public WebProperties getReportProperties()
	{
		if (webProperties == null)
		{
			webProperties = new WebPropertiesImpl(factory);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getReportProperties", "Property value", webProperties);
		return webProperties;
	}

	/**
	 * @see WebReportManipulation#getResultWindow()
	 */
	public WebResultWindow getResultWindow()
	{
		if (resultWindow == null)
		{
			resultWindow = new WebResultWindowImpl(factory);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getResultWindow", "Property value", resultWindow);
		return resultWindow;
	}

	/**
	 * @return WebResultWindowImpl
	 */
	WebResultWindowImpl getResultWindowImpl()
	{
		// Returns the field as is, which stays null until getResultWindow or setResultWindow sets
		// it; unlike getResultWindow it never creates a window.
		return resultWindow;
	}

	/**
	 * Replaces the window that later rebuilds send and that setupNewReportInstance hands to each
	 * new instance; passing null makes rebuilds send an empty window string again.
	 */
	void setResultWindow(WebResultWindowImpl resultWindow)
	{
		this.resultWindow = resultWindow;
	}

	/**
	 * Opens the vss, vpr and report_manipulations tags and adds the pending
	 * manipulations. Returns true if a delta was built.
	 */
	private boolean buildPartialDeltaXML(WebXMLBuilder builder)
	{
		// Leaves vss, vpr and report_manipulations open, so every caller must later call
		// completePartialDeltaXML, which writes the accept flags and closes back to vss, or close
		// them itself.
		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");
		// buildDelta appends the owner instance's pending manipulations, and its return value
		// decides whether there is a delta; the preview-rows manipulation below does not change
		// that result, so preview rows alone do not count as a delta for callers that require one.
		boolean isGoodDelta = myOwnerInstance.buildDelta(builder);
		// Preview rows of -1 or of 1 and above are written as method 189 with the count; 0 and
		// other negative values write nothing here.
		if (isPreviewRowsValid())
		{
			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(189));
			builder.closeElement();
			builder.addChild("preview_rows");
			builder.addText(String.valueOf(previewRows));
			builder.closeElement();
			builder.closeElements("report_manipulation", true);
		}
		WebGraphPropertiesImpl graphPropertiesForDelta = (WebGraphPropertiesImpl) getGraphPropertiesForDelta();
		// Modified graph properties count as a delta on their own, even when buildDelta returned
		// false; their XML is inserted raw inside graph_properties_xml under method 29.
		if (graphPropertiesForDelta != null && graphPropertiesForDelta.isModified())
		{
			isGoodDelta = true;
			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(29));
			builder.closeElement();
			builder.addChild("graph_properties_xml");
			builder.addRawXML(graphPropertiesForDelta.getXML(false, true));
			builder.closeElement();
			builder.closeElements("report_manipulation", true);
		}
		return isGoodDelta;
	}

	/**
	 * Writes accept_partial_result and accept_sql_manipulation as 1 or 0 inside the still-open
	 * report_manipulations, after the manipulations, then closes back to vss; it expects the
	 * builder to be in the state buildPartialDeltaXML leaves it in.
	 */
	void completePartialDeltaXML(WebXMLBuilder builder)
	{
		builder.addChild("accept_partial_result");
		builder.addText(acceptPartialResults ? "1" : "0");
		builder.closeElement();
		builder.addChild("accept_sql_manipulation");
		builder.addText(acceptSQLManipulation ? "1" : "0");
		builder.closeElement();
		builder.closeElements("vss", true);
	}

	private String getFullDeltaXML(boolean mustBeDelta)
	{
		return getFullDeltaXML(mustBeDelta, null);
	}
	
	/**
	 * With mustBeDelta true and no delta, the builder is dropped and an empty string is returned,
	 * leaving isPartial unchanged; otherwise isPartial records whether a delta was found and the
	 * completed envelope is returned. getDeltaXML and requiresNewInstance pass false, so they get
	 * an envelope even when nothing is pending.
	 */
	private String getFullDeltaXML(boolean mustBeDelta, BoolWrapper isPartial)
	{
		WebXMLBuilder builder = new WebXMLBuilder();
		boolean isGoodDelta = buildPartialDeltaXML(builder);
		if (!mustBeDelta || isGoodDelta) // make sure there is a delta
		{
			if (isGoodDelta && isPartial != null)
				isPartial.flag = true;
			else if (!isGoodDelta && isPartial != null)
				isPartial.flag = false;
			completePartialDeltaXML(builder);
			return builder.getBuffer().toString(); // close the delta xml and
													// then get the result.
		}
		return ""; // no delta...
	}

	/**
	 * @see WebReportManipulation#applyChanges()
	 */
	public WebReportInstance applyChanges() throws WebObjectsException, WebReportValidationException
	{
		return applyChanges(INCLUDE_ALL_ROWS);
	}

	/**
	 * @see com.ralrerix.web.objects.WebReportManipulation#applyChanges(int)
	 */
	public WebReportInstance applyChanges(int instanceFlags) throws WebObjectsException, WebReportValidationException
	{
		// Builds the delta from pending state; when it is empty, applyChangesUsingDeltaXML(null)
		// still rebuilds with an empty delta string and a manipulation count of 0, so a call with
		// nothing pending returns a new instance rather than the owner.
		BoolWrapper isDelta = null;
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "applyChanges");			
			isDelta = new BoolWrapper();
			
			String sDeltaXML = getFullDeltaXML(true, isDelta);
			
			// Because mustBeDelta was true, the string is non-empty only when a delta was found,
			// and then isDelta.flag is true, so this branch sends a manipulation count of 1.
			if (sDeltaXML != null && sDeltaXML.length() > 0)
				rc = applyChanges(sDeltaXML, isDelta.flag ? 1 : 0, instanceFlags);
			else
				rc = applyChangesUsingDeltaXML(null, instanceFlags);
		}
		finally
		{ 
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "applyChanges", rc);
		}
		return rc;
	}

	/**
	 * Same route as applyChanges(int), but passes resultXML down to the overloads that copy the
	 * raw server result into it; resultXML is left untouched when the server returns an empty
	 * string.
	 */
	public WebReportInstance applyChanges(int instanceFlags, StringWrapper resultXML) throws WebObjectsException,
			WebReportValidationException
	{
		BoolWrapper isDelta = null;
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "applyChanges");			
			isDelta = new BoolWrapper();
			
			String sDeltaXML = getFullDeltaXML(true, isDelta);
			
			if (sDeltaXML != null && sDeltaXML.length() > 0)
				rc = applyChanges(sDeltaXML, isDelta.flag ? 1 : 0, instanceFlags, resultXML);
			else
				rc = applyChangesUsingDeltaXML(null, instanceFlags, resultXML);
		}
		finally
		{ 
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "applyChanges", rc);
		}
		return rc;
	}
	
	private WebReportInstance applyChanges(String deltaXML, int manipulationCount, int instanceFlags) throws WebObjectsException, WebReportValidationException 
	{
		// Adds the delta to be applied...
		IntWrapper validationLevel = new IntWrapper();
		StringWrapper newInstanceID = new StringWrapper();
		
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();
		String resultsXMLString = "";
		try
		{
			// Rebuilds the owner's message from its current state ID, sending the execution flags
			// without 0x800, the result and extension flags, and empty strings for a null delta,
			// result window or report properties; the new message ID comes back in newInstanceID.
			resultsXMLString = reportServer.ReBuildReportEx(factory.getIServerSession().getSessionID(), myOwnerInstance
					.getMessageID(), getExecutionFlagsForRebuild(), getResultFlags(), getExecutionFlagsExtension(),
					deltaXML == null ? "" : deltaXML, resultWindow == null ? "" : resultWindow.getXML(), myOwnerInstance
							.getExtParamsForRebuild(), myOwnerInstance.getStyleXSL(), webProperties == null ? "" : webProperties
									.getXML(), myOwnerInstance.getStateID(), manipulationCount, newInstanceID, validationLevel);
		}
		catch (MSTRWebAPIException e)
		{
			// Server API failures are wrapped so callers only see WebObjectsException.
			throw new WebObjectsException(e);
		}
		// A non-empty result is parsed with reportException true, so a nonzero reject_error_code
		// raises WebReportValidationException and no new instance is set up.
		if (resultsXMLString != null && resultsXMLString.length() > 0)
		{
			processResultXML(resultsXMLString, true);
		}
		// Rebuilds pass deepCopy true, while doDrill and refresh pass false.
		return setupNewReportInstance(newInstanceID.getString(), instanceFlags, true);
	}

	/**
	 * Differs from the overload above in two ways: it copies the raw result into resultXML before
	 * parsing it, so the caller gets it even when parsing then throws, and it calls
	 * ReBuildReportEx without the execution-flags extension.
	 */
	private WebReportInstance applyChanges(String deltaXML, int manipulationCount, int instanceFlags, StringWrapper resultXML)
			throws WebObjectsException, WebReportValidationException 
	{
		IntWrapper validationLevel = new IntWrapper();
		StringWrapper newInstanceID = new StringWrapper();
		
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();
		String resultsXMLString = "";
		try
		{
			resultsXMLString = reportServer.ReBuildReportEx(factory.getIServerSession().getSessionID(), myOwnerInstance
					.getMessageID(), getExecutionFlagsForRebuild(), getResultFlags(),
					deltaXML == null ? "" : deltaXML, resultWindow == null ? "" : resultWindow.getXML(), myOwnerInstance
							.getExtParamsForRebuild(), myOwnerInstance.getStyleXSL(), webProperties == null ? "" : webProperties
									.getXML(), myOwnerInstance.getStateID(), manipulationCount, newInstanceID, validationLevel);
		}
		catch (MSTRWebAPIException e)
		{
			throw new WebObjectsException(e);
		}
		if (resultsXMLString != null && resultsXMLString.length() > 0)
		{
			resultXML.setString(resultsXMLString);
			processResultXML(resultsXMLString, true);
		}
		return setupNewReportInstance(newInstanceID.getString(), instanceFlags, true);
	}
	
	/**
	 * Clears bit 0x800 for the rebuild call, so 0x980 is sent as 0x180; saveToInbox reads the
	 * unmasked flags and saves the new instance when that bit is set.
	 */
	private int getExecutionFlagsForRebuild()
	{
		return (getExecutionFlags() & (~0x800));
	}
	
	/**
	 * Runs for every instance made through setupNewReportInstance; with bit 0x800 set it saves the
	 * instance's message and state IDs to the inbox, after turning replace-oldest-if-full off.
	 */
	private void saveToInbox(WebReportInstanceImpl inst) throws WebObjectsException
	{
		if ((getExecutionFlags() & 0x800) > 0)
		{
			// save new instances into the inbox to be reused later.
			String newMessageID = inst.getMessageID();
			int newStateID = inst.getStateID();

			WebInboxSource inboxSource = factory.getInboxSource();
			inboxSource.setReplaceOldestIfFull(false);
			inboxSource.saveToInbox(newMessageID, newStateID);
		}
	}
	
	/**
	 * Parsing the caller's XML into a DOM lets WebUtils count its manipulations for the server,
	 * and the document is serialized back for sending; a null or empty string skips both and sends
	 * an empty delta with a count of 0.
	 */
	private WebReportInstance applyChangesUsingDeltaXML(String deltaXML, int instanceFlags) throws WebObjectsException, WebReportValidationException 
	{
		int manipulationCount = 0;
		Document document = null;
		if (StringUtils.isNotEmpty(deltaXML))
		{
			try
			{
				document = getDomSupport().parse(deltaXML);
			}
			catch (XMLSupportException e)
			{
				// Malformed delta XML fails here, before any server call, as WebObjectsException
				// with code -2147205070, logged at SEVERE.
				WebObjectsException wrote = new WebObjectsException(e.getMessage(), -2147205070);
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "applyChangesUsingDeltaXML", "EXCEPTION", wrote);
				throw wrote;
			}
		}
		
		String resultsXMLString;
		if (document == null)
		{
			resultsXMLString = "";
		}
		else 
		{
			// The count passed to the server comes from the parsed document, unlike the builder
			// methods that send a fixed count of 1.
			manipulationCount = WebUtils.getNumberOfManipulations(document);
			resultsXMLString = getDomSupport().serialize(document);
		}
		return applyChanges(resultsXMLString, manipulationCount, instanceFlags);
	}

	/**
	 * Counterpart of the method above that threads resultXML through to the capturing applyChanges
	 * overload; parsing, counting and error handling are the same.
	 */
	private WebReportInstance applyChangesUsingDeltaXML(String deltaXML, int instanceFlags, StringWrapper resultXML)
			throws WebObjectsException, WebReportValidationException 
	{
		int manipulationCount = 0;
		Document document = null;
		if (StringUtils.isNotEmpty(deltaXML))
		{
			try
			{
				document = getDomSupport().parse(deltaXML);
			}
			catch (XMLSupportException e)
			{
				WebObjectsException wrote = new WebObjectsException(e.getMessage(), -2147205070);
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "applyChangesUsingDeltaXML", "EXCEPTION", wrote);
				throw wrote;
			}
		}
		
		String resultsXMLString;
		if (document == null)
		{
			resultsXMLString = "";
		}
		else 
		{
			manipulationCount = WebUtils.getNumberOfManipulations(document);
			resultsXMLString = getDomSupport().serialize(document);
		}
		return applyChanges(resultsXMLString, manipulationCount, instanceFlags, resultXML);
	}

	/**
	 * Caller-supplied XML is sent as given; it is not merged with the owner's pending
	 * manipulations unless the caller built it with buildPartialDeltaXML.
	 */
	public WebReportInstance applyChanges(String deltaXML)
			throws WebObjectsException, WebReportValidationException
	{
		return applyChanges(deltaXML, INCLUDE_ALL_ROWS);
	}
	
	public WebReportInstance applyChanges(String deltaXML, int newInstanceFlags)
			throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "applyChanges", new Object[] { deltaXML });
			// A null or empty string falls back to building the delta from pending state, exactly
			// as applyChanges(int) does.
			if (deltaXML == null || deltaXML.length() == 0)
				rc = applyChanges(newInstanceFlags);
			else
				rc = applyChangesUsingDeltaXML(deltaXML, newInstanceFlags);
		}
		finally
		{ 
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "applyChanges", rc);
		}	
		return rc;
	}

	public WebReportInstance applyChanges(String deltaXML, int newInstanceFlags, StringWrapper resultXML)
			throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "applyChanges", new Object[] { deltaXML });
			// Same dispatch as above, routed to the overloads that also fill resultXML.
			if (deltaXML == null || deltaXML.length() == 0)
				rc = applyChanges(newInstanceFlags, resultXML);
			else
				rc = applyChangesUsingDeltaXML(deltaXML, newInstanceFlags, resultXML);
		}
		finally
		{ 
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "applyChanges", rc);
		}	
		return rc;
	}

	/**
	 * Updates the shared manipulationType and validationLevel fields from the server's result;
	 * with reportException false it never throws, and requiresNewInstance calls it that way.
	 */
	private void processResultXML(String deltaResultXML, boolean reportException) throws WebReportValidationException
	{
		DeltaResultHandler handler = new DeltaResultHandler();
		
		// An empty result resets both fields to 0, so values from an earlier call are not reported
		// for this one.
		if (StringUtils.isEmpty(deltaResultXML)) {
			manipulationType = 0;
			validationLevel = 0;
			return;
		}
		try
		{
			// The handler resets both fields only when it meets apply_delta_xml_result, so a
			// result without that element leaves the values from the previous call in place.
			WebUtils.parseXML(deltaResultXML, handler);
			if (reportException && handler.getErrorCode() != 0)
			{
				WebReportValidationException wrote = new WebReportValidationException(handler.getErrorDescription(), 
																					handler.getErrorCode());
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "processResultXML", "EXCEPTION", wrote);
				throw wrote;
			}
		}
		catch (SAXException e)
		{
			// Unparsable XML is not an error here: both fields drop to 0 and the call carries on,
			// even with reportException true.
			manipulationType = 0;
			validationLevel = 0;
		}
	}

	/**
	 * @see WebReportManipulation#requiresNewInstance()
	 */
	public boolean requiresNewInstance() throws WebObjectsException
	{		
		// Sends the current delta with fixed execution flags 268435456, which is 0x10000000, the
		// bit setExecutionFlags strips from the stored flags, then reads only the resulting
		// manipulation type.
		boolean rc = false;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "requiresNewInstance");
			// mustBeDelta is false, so a full envelope is sent even when nothing is pending.
			String sDeltaXML = getFullDeltaXML(false);			
	
			IntWrapper validationLevel = new IntWrapper();
			StringWrapper newInstanceID = new StringWrapper();
			
			IDSSXMLReportServer reportServer = WebUtils.getReportServer();
	
			// ask the server only whether the delta needs a new instance.
			String resultsXMLString = "";
			try
			{
				// This ReBuildReportEx overload takes no ext params, manipulation count or
				// extension flags, and the new instance ID it fills is not read afterwards.
				resultsXMLString = reportServer.ReBuildReportEx(factory.getIServerSession().getSessionID(), myOwnerInstance
						.getMessageID(), 268435456, getResultFlags(),
						sDeltaXML, resultWindow == null ? "" : resultWindow.getXML(), myOwnerInstance.getStyleXSL(),
						webProperties == null ? "" : webProperties.getXML(), myOwnerInstance.getStateID(), newInstanceID,
						validationLevel);
			}
			catch (MSTRWebAPIException e)
			{
				throw new WebObjectsException(e);
			}
	
			try
			{
				// processResultXML also overwrites manipulationType and validationLevel here, so
				// getManipulationType and getValidationLevel afterwards report this probe's
				// result.
				processResultXML(resultsXMLString, false);
			}
			catch (WebReportValidationException e)
			{
				// suppress the exception here.
			}
			// Type 4 is the only manipulation type that makes this method return true; any other
			// value, including 0 after an empty or unparsable result, gives false.
			if (manipulationType == 4)
			{
				rc = true;
			}
		}
		finally
		{ 
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "requiresNewInstance", String.valueOf(rc));
		}		
		return rc;
	}

	/**
	 * @see WebReportManipulation#getManipulationType()
	 */
	public int getManipulationType()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getManipulationType", "Property value", String.valueOf(manipulationType));
		return manipulationType;
	}

	/**
	  * @see WebReportManipulation#getValidationLevel()
	  */
	public int getValidationLevel()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getValidationLevel", "Property value", String.valueOf(validationLevel));
		return validationLevel;
	}

	/**
	 * @see WebReportManipulation#getGraphProperties()
	 */
	public WebGraphProperties getGraphProperties()
	{
		if (graphProperties == null)
		{
			try
			{
				// The first access asks the owner's graph object; if that throws, an empty
				// WebGraphPropertiesImpl with a null graph is cached instead and returned from
				// then on.
				graphProperties = (WebGraphPropertiesImpl) myOwnerInstance.getGraphObject().getGraphProperties();
			}
			catch (WebObjectsException e)
			{
				graphProperties = new WebGraphPropertiesImpl(factory, null);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getGraphProperties", "Property value", graphProperties);
		return graphProperties;
	}

	/**
	 * Unlike getGraphProperties, this uses getGraphObjectAsIs and caches nothing when there is no
	 * graph or the lookup fails (logged at WARNING), so buildPartialDeltaXML then writes no graph
	 * manipulation.
	 */
	private WebGraphProperties getGraphPropertiesForDelta()
	{
		if (graphProperties == null && myOwnerInstance != null)
		{
			WebGraph graph = myOwnerInstance.getGraphObjectAsIs();
			if (graph != null)
			{
				try
				{
					graphProperties = (WebGraphPropertiesImpl) graph.getGraphProperties();
				}
				catch (WebObjectsException e)
				{					
					Log.logger.logp(Level.WARNING, CLASSNAME,  "getGraphPropertiesForDelta", "EXCEPTION", e);
				}				
			}	
		}
		return graphProperties;
	}

	/**
	 * @see WebReportManipulation#getNewPercentToTotalMetric(WebMetric)
	 */
	public WebPercentToTotalMetric getNewPercentToTotalMetric(WebMetric metric) throws IllegalArgumentException,
			WebObjectsException
	{
		WebPercentToTotalMetricImpl rc = null;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getNewPercentToTotalMetric", "ENTRY", metric);
		try
		{
			// The object is bound to the owner instance; it is added to the report by
			// addPercentToTotalMetric, which writes its ID, axes bitmap and units.
			rc = new WebPercentToTotalMetricImpl(factory, metric, myOwnerInstance);
			return rc;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getNewPercentToTotalMetric", "RETURN", rc);
		}
	}

	/**
	 * @see WebReportManipulation#getNewRankMetric(WebMetric)
	 */
	public WebRankMetric getNewRankMetric(WebMetric metric) throws IllegalArgumentException, WebObjectsException
	{
		WebRankMetricImpl rc = null;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getNewRankMetric", "ENTRY", metric);
		try
		{
			// The rank metric is added to the report by addRankMetric, which writes its ID, order,
			// break-by unit and dynamic flag.
			rc = new WebRankMetricImpl(factory, metric, myOwnerInstance);
			return rc;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getNewRankMetric", "RETURN", rc);
		}
	}

	/**
	 * @see WebReportManipulation#getNewTransformationMetric(WebMetric, WebObjectInfo)
	 */
	public WebTransformationMetric getNewTransformationMetric(WebMetric metric, WebObjectInfo role)
			throws IllegalArgumentException, WebObjectsException
	{
		WebTransformationMetricImpl rc = null;
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "getNewTransformationMetric", new Object[] { metric, role });

			// Role checks run before construction: a null role, or one whose type is not 43 or
			// whose subtype is not 11009, is rejected with IllegalArgumentException logged at
			// SEVERE.
			if (role == null)
			{
				IllegalArgumentException ex = new IllegalArgumentException("The transformation role cannot be null.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "getNewTransformationMetric", "EXCEPTION", ex);
				throw ex;
			}

			if (role.getType() != 43
					|| role.getSubType() != 11009)
			{
				IllegalArgumentException ex = new IllegalArgumentException("The transformation role does not have the correct type.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "getNewTransformationMetric", "EXCEPTION", ex);
				throw ex;
			}

			rc = new WebTransformationMetricImpl(factory, metric, role, myOwnerInstance);
			return rc;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getNewTransformationMetric", rc);
		}
	}

	/**
	 * @see WebReportManipulation#addDerivedMetric(String, int)
	 */
	public WebReportInstance addDerivedMetric(String formula, int elementPosition) throws WebObjectsException,
			WebReportValidationException
	{
		// An empty name means the full addDerivedMetric writes no name element.
		return addDerivedMetric(formula, elementPosition, "");
	}

	public WebReportInstance changeDerivedMetric(int metricKey, String newFormula, String name) throws WebObjectsException, WebReportValidationException {
		// The -1 aggregate and subtotal values and the null raw flag are forwarded to setFormula
		// unchanged.
		return changeDerivedMetric(metricKey, newFormula, name, -1, -1, null);
	}
	public WebReportInstance changeDerivedMetric(int metricKey, String newFormula, String name, int aggFromBase, int subtotalFromBase, Boolean isRaw) throws WebObjectsException, WebReportValidationException {
		return changeDerivedMetric(metricKey, newFormula, name, aggFromBase, subtotalFromBase, isRaw, false, null);
	}
	
	public WebReportInstance changeDerivedMetric(int metricKey, String newFormula, String name, int aggFromBase, int subtotalFromBase, Boolean isRaw, boolean isPT, String formatType) throws WebObjectsException, WebReportValidationException 
	{
		// Edits the template metric in place and then rebuilds; rc starts as the inherited owner
		// instance, so the exit log shows it if lookup or rebuild throws.
		WebReportInstance rc = (WebReportInstance) ownerInstance;
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.objects.WebReportManipulationImpl", "changeDerivedMetric", new Object[] {
						String.valueOf(metricKey), newFormula, name });
			WebTemplateMetric metric = null;
			// verify WebTemplateMetric is derived
			WebTemplateMetrics tmpMetrics = ((WebTemplate)(ownerInstance.getTemplate())).getTemplateMetrics();
			metric = (WebTemplateMetric)tmpMetrics.getItemByKey(metricKey);
			// A metric that is not derived is left unchanged, yet applyChanges still runs and
			// returns a new instance built from whatever else is pending.
			if (metric.isDerived())
			{
				metric.setAlias(name);
				metric.setFormula(newFormula, aggFromBase, subtotalFromBase, isRaw, isPT, formatType);
			}
		
			// The formula change reaches the server only through the owner's pending delta that
			// applyChanges gathers via buildDelta.
			rc = this.applyChanges();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.objects.WebReportManipulationImpl", "changeDerivedMetric", rc);
		}

		return rc;
	}

	public WebReportInstance changeDerivedMetric(int metricKey, String newFormula, String name, Boolean isRaw) throws WebObjectsException, WebReportValidationException
	{
		// isRaw is unboxed, so a null Boolean throws NullPointerException before any change is
		// made.
		return changeDerivedMetric(metricKey, newFormula, name, isRaw.booleanValue() ? 1 : 0, -1, null);
	}
    
    public WebReportInstance changeDerivedMetric(int metricKey, String newFormula, String name, Boolean isRaw, boolean isPT) throws WebObjectsException, WebReportValidationException
    {
        return changeDerivedMetric(metricKey, newFormula, name, isRaw.booleanValue() ? 1 : 0, -1, null, isPT, null);
    }

	public WebReportInstance changeDerivedMetric(String metricID, String newFormula, String name, int aggFromBase, int subtotalFromBase, Boolean isRaw, boolean isPT) throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = (WebReportInstance) ownerInstance;
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "changeDerivedMetric", new Object[] { metricID, newFormula, name });
			// Looks the metric up by ID in the template; a missing metric skips the edit, but the
			// rebuild below still runs.
			WebTemplateMetricImpl metric = (WebTemplateMetricImpl)(((WebTemplateImpl)(myOwnerInstance.getTemplate())).findMetricImpl(metricID));
			if (metric != null)
			{
				// verify WebTemplateMetric is derived
				metric.setDerived(myOwnerInstance.getWorkingSet().isDerivedMetric(metric.getMetric()));
				if (metric.isDerived())
				{
					metric.setAlias(name);
					metric.setFormula(newFormula, aggFromBase, subtotalFromBase, isRaw, isPT, null);
				}
			}
			rc = this.applyChanges();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "changeDerivedMetric", rc);
		}
		return rc;
	}

	/**
	 * @see WebReportManipulation#addDerivedMetric(String, int, String)
	 */
	public WebReportInstance addDerivedMetric(String formula, int position, String name) throws WebObjectsException,
			WebReportValidationException
	{
		// Forwards -1 for aggregate-from-base and subtotal-from-base and null for the raw flag.
		return addDerivedMetric(formula, position, name, -1, -1, null);
	}

	/**
	 * @see WebReportManipulation#changeDerivedMetricAggFromBase(String, int, String, Boolean)
	 */
	public WebReportInstance changeDerivedMetricAggFromBase(String formula, int position, String name,
			Boolean aggregateFromBase) throws WebObjectsException, WebReportValidationException
	{
		return changeDerivedMetricAggFromBase(formula, position, name, aggregateFromBase, null);
	}

	/**
	 * @see WebReportManipulation#changeDerivedMetricAggFromBase(String, int, String, Boolean, Boolean)
	 */
	public WebReportInstance changeDerivedMetricAggFromBase(String formula, int position, String name,
			Boolean aggregateFromBase, Boolean isRaw) throws WebObjectsException, WebReportValidationException
	{
		// Sends method 18 after the pending manipulations; aggregate_from_base is written only
		// when aggregateFromBase is non-null, and name must be non-null because its length is
		// read.
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "changeDerivedMetricAggFromBase", new Object[] { formula,
						String.valueOf(position), name });
			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);
	
			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(18));
			builder.closeElement();
			builder.addChild("derived_metric_formula");
			// A raw formula is inserted as XML and marked with itknstrm set to 1; any other
			// formula goes in as element text.
			if (isRaw != null && isRaw.booleanValue())
			{
				builder.addAttribute("itknstrm", "1");
				builder.addRawXML(formula);
			}
			else
			{
				builder.addText(formula);
			}
			builder.closeElement();
			if (aggregateFromBase != null)
			{
				builder.addChild("aggregate_from_base");
				builder.addText(String.valueOf(WebUtils.convertBooleanToInt(aggregateFromBase.booleanValue())));
				builder.closeElement();
			}
	
			builder.addChild("unit_position");
			builder.addText(String.valueOf(position));
			builder.closeElement();
			// An empty name writes no name element at all.
			if (name.length() > 0)
			{
				builder.addChild("name");
				builder.addText(name);
				builder.closeElement();
			}
	
			builder.closeElements("report_manipulation", true);
	
			completePartialDeltaXML(builder);
	
			// Sends the built envelope straight to the private applyChanges with a manipulation
			// count of 1 and all-rows instance flags, skipping the parse-and-count step of
			// applyChanges(String).
			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addDerivedMetric", rc);
		}
		return rc;
	}

	/**
	 * @see WebReportManipulation#addDerivedMetric(String, int, String, int, int, Boolean)
	 */
	public WebReportInstance addDerivedMetric(String formula, int position, String name, int aggregateFromBase, int subtoralFromBase, Boolean isRaw)
            throws WebObjectsException, WebReportValidationException {
        return addDerivedMetric(formula, position, name, aggregateFromBase, subtoralFromBase, isRaw, false, null);
    }
    
	/**
	 * Method 17 writes formula, aggregate_from_base, metric_format_type, subtotal_from_base and
	 * unit_position in that order, then an optional name and an ispt flag of 1 only when isPT is
	 * true; the int values are written as given, including -1.
	 */
	public WebReportInstance addDerivedMetric(String formula, int position, String name, int aggregateFromBase, int subtoralFromBase, Boolean isRaw, boolean isPT, String formatType)
			throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "addDerivedMetric", new Object[] { formula,
						String.valueOf(position), name });

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(17));
			builder.closeElement();
			builder.addChild("derived_metric_formula");
			if (isRaw != null && isRaw.booleanValue())
			{
				builder.addAttribute("itknstrm", "1");
				builder.addRawXML(formula);
			}
			else
			{
				builder.addText(formula);
			}
			builder.closeElement();
			builder.addChild("aggregate_from_base");
			builder.addText(String.valueOf(aggregateFromBase));
			builder.closeElement();

            builder.addChild("metric_format_type");
            builder.addText(formatType);
            builder.closeElement();

			builder.addChild("subtotal_from_base");
			builder.addText(String.valueOf(subtoralFromBase));
			builder.closeElement();

			builder.addChild("unit_position");
			builder.addText(String.valueOf(position));
			builder.closeElement();
			if (name.length() > 0)
			{
				builder.addChild("name");
				builder.addText(name);
				builder.closeElement();
			}
            if(isPT)
            {
                builder.addValueTag("ispt", "1");
            }
			builder.closeElements("report_manipulation", true);

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addDerivedMetric", rc);
		}
		return rc;
	}

	/**
	 * @see WebReportManipulation#addDerivedMetric(String, int, String, Boolean)
	 */
	public WebReportInstance addDerivedMetric(String formula, int position, String name, Boolean isRaw)
			throws WebObjectsException, WebReportValidationException
	{
		// isRaw is unboxed and converted to 1 or 0 here, so a null Boolean throws
		// NullPointerException.
		return addDerivedMetric(formula, position, name, WebUtils.convertBooleanToInt(isRaw.booleanValue()), -1, null);
	}
    
	/**
	 * @see WebReportManipulation#addDerivedMetric(String, int, String, Boolean, boolean)
	 */
    public WebReportInstance addDerivedMetric(String formula, int position, String name, Boolean isRaw, boolean isPT)
            throws WebObjectsException, WebReportValidationException
    {
        return addDerivedMetric(formula, position, name, WebUtils.convertBooleanToInt(isRaw.booleanValue()), -1, null, isPT, null);
    }

	/**
	 * @see WebReportManipulation#convertIntoDerivedMetric(WebMetric)
	 */
	public WebReportInstance convertIntoDerivedMetric(WebMetric toBeConverted) throws IllegalArgumentException,
			WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "convertIntoDerivedMetric", new Object[] { toBeConverted });

			// Rejects, in order, a null metric, one absent from the template and one already
			// derived, each with a SEVERE-logged IllegalArgumentException, before method 19 names
			// the metric by ID.
			if (toBeConverted == null)
			{
				IllegalArgumentException iae = new IllegalArgumentException("The metric cannot be null.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "convertIntoDerivedMetric", "EXCEPTION", iae);
				throw iae;
			}

			WebTemplateMetrics tmpMetrics = ((WebTemplate) myOwnerInstance.getTemplate()).getTemplateMetrics();
			if (!tmpMetrics.contains(toBeConverted))
			{
				IllegalArgumentException ex = new IllegalArgumentException("The metric does not exist in the template.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "convertIntoDerivedMetric", "EXCEPTION", ex);
				throw ex;
			}
			// The metric's key is looked up first so the derived flag is read from the template's
			// own item rather than from the argument.
			if (tmpMetrics.getItemByKey(tmpMetrics.keyOf(toBeConverted)).isDerived())
			{
				IllegalArgumentException iae = new IllegalArgumentException("The given metric is already derived.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "convertIntoDerivedMetric", "EXCEPTION", iae);
				
				throw iae;
			}

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(19));
			builder.closeElement();
			builder.addChild("metric_id");
			builder.addText(toBeConverted.getID());
			builder.closeElement();

			builder.closeElement(); // report_manipulation

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "convertIntoDerivedMetric", rc);
		}
		return rc;
	}

	public WebReportInstance makeTabular() throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "makeTabular", null);

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			// Method 80 carries no parameters; the pending manipulations precede it in the same
			// request.
			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(80));
			builder.closeElement();

			builder.closeElement(); // report_manipulation

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "makeTabular", rc);
		}
		return rc;
	}	
	
	/**
	 * @see WebReportManipulation#addPercentToTotalMetric(com.ralrerix.web.objects.WebPercentToTotalMetric)
	 */
	public WebReportInstance addPercentToTotalMetric(WebPercentToTotalMetric metric) throws IllegalArgumentException,
			WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;			
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "addPercentToTotalMetric", new Object[] { metric });
			if (metric == null)
			{
				IllegalArgumentException ex = new IllegalArgumentException("Cannot add a null percent to total metric.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "addPercentToTotalMetric", "EXCEPTION", ex);
				throw ex;
			}

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(23));
			builder.closeElement();
			builder.addChild("metric_id");
			// The metric is identified by the ID of its WebPercentToTotalMetricImpl, so any other
			// implementation fails this cast.
			builder.addText(((WebPercentToTotalMetricImpl) metric).getID());
			builder.closeElement();
			builder.addChild("axes_bitmap");
			builder.addText(String.valueOf(metric.getAxesBitMap()));
			builder.closeElement();
			// Each unit adds a unit_id and unit_type pair as siblings, not wrapped per unit, so
			// two axes units give four children of axes_units; a null or empty list leaves out its
			// container element.
			SimpleList axesUnits = metric.getAxesUnits();
			if (axesUnits != null && axesUnits.size() > 0)
			{
				builder.addChild("axes_units");
				for (int i = 0; i < axesUnits.size(); i++)
				{
					WebObjectInfo obj = (WebObjectInfo) axesUnits.item(i);
					builder.addChild("unit_id");
					builder.addText(obj.getID());
					builder.closeElement();
					builder.addChild("unit_type");
					builder.addText(String.valueOf(obj.getType()));
					builder.closeElement();
				}
				builder.closeElement();
			}
			SimpleList units = metric.getUnits();
			if (units != null && units.size() > 0)
			{
				builder.addChild("units_collection");
				for (int i = 0; i < units.size(); i++)
				{
					WebObjectInfo obj = (WebObjectInfo) units.item(i);
					builder.addChild("unit_id");
					builder.addText(obj.getID());
					builder.closeElement();
					builder.addChild("unit_type");
					builder.addText(String.valueOf(obj.getType()));
					builder.closeElement();
				}
				builder.closeElement();
			}
			builder.closeElement();

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addPercentToTotalMetric", rc);
		}
		return rc;
	}

	/**
	 * @see WebReportManipulation#addRankMetric(com.ralrerix.web.objects.WebRankMetric)
	 */
	public WebReportInstance addRankMetric(WebRankMetric metric) throws IllegalArgumentException, WebObjectsException,
			WebReportValidationException
	{
		WebReportInstance rc = null;	
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "addRankMetric", new Object[] { metric });
			if (metric == null)
			{
				IllegalArgumentException ex = new IllegalArgumentException("Cannot add a null rank metric.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "addRankMetric", "EXCEPTION", ex);
				
				throw ex;
			}

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			// Method 24 writes the metric ID, is_ascending as 1 or 0, the optional break-by unit's
			// ID and type, and is_dynamic as 1 or 0; the cast above requires a WebRankMetricImpl.
			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(24));
			builder.closeElement();
			builder.addChild("metric_id");
			builder.addText(((WebRankMetricImpl) metric).getID());
			builder.closeElement();
			builder.addChild("is_ascending");
			builder.addText(metric.isAscending() ? "1" : "0");
			builder.closeElement();
			WebObjectInfo obj = metric.getBreakByUnit();
			// With no break-by unit, unit_id and unit_type are left out entirely.
			if (obj != null)
			{
				builder.addChild("unit_id");
				builder.addText(obj.getID());
				builder.closeElement();
				builder.addChild("unit_type");
				builder.addText(String.valueOf(obj.getType()));
				builder.closeElement();
			}
			builder.addChild("is_dynamic");
			builder.addText(metric.isDynamic() ? "1" : "0");
			builder.closeElement();
			builder.closeElement();

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addRankMetric", rc);
		}
		
		return rc;
	}

	/**
	 * @see WebReportManipulation#addTransformationMetric(com.ralrerix.web.objects.WebTransformationMetric)
	 */
	public WebReportInstance addTransformationMetric(WebTransformationMetric metric)
			throws IllegalArgumentException, WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "addTransformationMetric", new Object[] { metric });
			if (metric == null)
			{
				IllegalArgumentException ex = new IllegalArgumentException("Cannot add a null transformation metric.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "addTransformationMetric", "EXCEPTION", ex);
				throw ex;
			}

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			// Method 25 sends the metric ID, the transformation role's ID and the formula type;
			// the cast requires a WebTransformationMetricImpl.
			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(25));
			builder.closeElement();
			builder.addChild("metric_id");
			builder.addText(((WebTransformationMetricImpl) metric).getID());
			builder.closeElement();
			builder.addChild("transformation_id");
			builder.addText(metric.getTransformationRole().getID());
			builder.closeElement();
			builder.addChild("formula_type");
			builder.addText(String.valueOf(metric.getFormulaType()));
			builder.closeElement();

			builder.closeElement();

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addTransformationMetric", rc);
		}
		
		return rc;
	}

	/**
	 * @see WebReportManipulation#getDeltaXML()
	 */
	public String getDeltaXML() throws WebObjectsException
	{
		String rc = null;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getDeltaXML", "ENTRY");
		try
		{
			// Returns the complete envelope even with nothing pending, since mustBeDelta is false;
			// nothing is sent to the server.
			rc = getFullDeltaXML(false);
			return rc;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getDeltaXML", "RETURN", rc);
		}
	}

	
	/**
	 * Removes a base unit. Without applyImmediately the change is only
	 * recorded locally in the delta.
	 */
	WebReportInstance removeBaseUnit(WebObjectInfo objectInfoWS, boolean applyImmediately)
			throws IllegalArgumentException, WebObjectsException, WebReportValidationException
	{
		// Null is rejected before either mode runs.
		if (objectInfoWS == null)
		{
			IllegalArgumentException ex = new IllegalArgumentException("Cannot remove a null base unit.");
			Log.logger.logp(Level.SEVERE, CLASSNAME,  "removeBaseUnit", "EXCEPTION", ex);
			throw ex;
		}

		((WebWorkingSetImpl) myOwnerInstance.getWorkingSet()).getObjectInfoInWorkingSet(objectInfoWS);

		if (!applyImmediately)
		{
			// Local mode updates the working set and template on the client, records the removal
			// in the owner's delta for the next apply, and returns the same owner instance without
			// calling the server.
			WebTemplateImpl template = (WebTemplateImpl) myOwnerInstance.getTemplate();

			myOwnerInstance.getWorkingSetImpl().removeOi(objectInfoWS);

			// Objects of type 4 are removed from the metrics unit; any other type is removed from
			// the axis that holds its template unit.
			if (objectInfoWS.getType() == 4)
			{// remove the metric here...
				if (template != null && template.hasMetrics())
				{
					WebTemplateMetrics templateMetrics = template.getTemplateMetrics();
					WebTemplateUnit tempUnit = templateMetrics.getTemplateUnit();

					WebElement ele = tempUnit.getCurrentElement();
					// If the metrics unit's current element came from this object, that unit's
					// current element status is set to 1 before the metric is removed.
					if (ele != null
							&& WebElementHelper.getElementSourceID(ele.getElementID()).equals(objectInfoWS.getID()))
					{
						tempUnit.setCurrentElementStatus(1);
					}

					boolean metricFound = templateMetrics.contains(objectInfoWS);

					if (metricFound)
					{
						// keyOf may throw IllegalArgumentException; that is swallowed, leaving -1,
						// and only a key above 0 leads to a removal that also marks the template
						// modified.
						int key = -1;
						try
						{
							key = templateMetrics.keyOf(objectInfoWS);
						}
						catch (IllegalArgumentException e)
						{
						}

						if (key > 0)
						{
							((WebTemplateMetricsImpl) templateMetrics).remove(templateMetrics.getItemByKey(key), true);

							template.isModified = true;
						}
					}
				}
			}
			else
			{
				// A null template, or a unit not in the template, skips this step; the removal is
				// still recorded in the delta below.
				if (template != null && template.contains(objectInfoWS))
				{
					WebTemplateUnitImpl templateUnitWS = (WebTemplateUnitImpl) template
							.findObject(objectInfoWS);
					WebAxisImpl axis = (WebAxisImpl) template.getAxis(templateUnitWS.getAxisIndex());
					axis.removeUnit(templateUnitWS);
				}
			}

			// The delta entry carries only the object's ID and type; the server applies it when
			// the owner's delta is next built.
			myOwnerInstance.getDelta().appendRemoveBaseUnit(objectInfoWS.getID(), objectInfoWS.getType());

			return myOwnerInstance;
		}
		else
		{
			// Immediate mode sends method 4 with the unit's ID and type at once instead of editing
			// the local template.
			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(4));
			builder.closeElement();
			builder.addChild("unit_id");
			builder.addText(objectInfoWS.getID());
			builder.closeElement();
			builder.addChild("unit_type");
			builder.addText(String.valueOf(objectInfoWS.getType()));
			builder.closeElement();

			builder.closeElement();

			// For type 4, when the metrics unit's current element came from this object, a method
			// 9 with no element ID is sent, followed by a method 9 for the current element of
			// every unit of a type other than 3 on axes 1 to 3 that has one.
			if (objectInfoWS.getType() == 4)
			{// remove the metric here...
				WebTemplate template = myOwnerInstance.getTemplate();
				if (template.hasMetrics())
				{
					WebTemplateUnit tempUnit = template.getTemplateMetrics().getTemplateUnit();

					WebElement ele = tempUnit.getCurrentElement();
					if (ele != null
							&& WebElementHelper.getElementSourceID(ele.getElementID()).equals(objectInfoWS.getID()))
					{
						builder.addChild("report_manipulation");
						builder.addChild("report_manipulation_method");
						builder.addText(String.valueOf(9));
						builder.closeElement();
						builder.closeElement();

						int axis;
						for (axis = 1; axis <= 3; axis++)
						{
							WebAxis ax;
							ax = template.getAxis(axis);
							int unit;
							for (unit = 0; unit < ax.size(); unit++)
							{
								WebTemplateUnit unitImpl = ax.get(unit);
								if (unitImpl.getUnitType() != 3)
								{
									ele = unitImpl.getCurrentElement();
									if (ele != null)
									{
										builder.addChild("report_manipulation");
										builder.addChild("report_manipulation_method");
										builder.addText(String.valueOf(9));
										builder.closeElement();
										builder.addChild("element_id");
										builder.addText(ele.getElementID());
										builder.closeElement();
										builder.closeElement();
									}
								}
							}
						}
					}
				}
			}

			completePartialDeltaXML(builder);

			// One request carries the pending manipulations, the removal and any element resets,
			// with a count of 1.
			return applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
	}	

	/**
	 * @see WebReportManipulation#applyStyleByName(String)
	 */
	public WebReportInstance applyStyleByName(String name) throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "applyStyleByName", new Object[] { name });
			if (name == null || name.length() == 0)
			{
				IllegalArgumentException ex = new IllegalArgumentException("Style name is null or empty string.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "applyStyleByName", "EXCEPTION", ex);
				throw ex;
			}

			// The given name is passed through getLocalizedStyleName before it is written as
			// style_name under method 36.
			WebReportPropertiesImpl rptProp = new WebReportPropertiesImpl(factory);
			name = rptProp.getLocalizedStyleName(name);

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			builder.addText(String.valueOf(36));
			builder.closeElement();
			builder.addChild("style_name");
			builder.addText(name);
			builder.closeElement();

			builder.closeElement();

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "applyStyleByName", rc);
		}
		
		return rc;
	}

	/**
	 * @see WebReportManipulation#applyStyleByID(String)
	 */
	public WebReportInstance applyStyleByID(String id) throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "applyStyleByID", new Object[] { id });
			if (id == null || id.length() == 0)
			{
				IllegalArgumentException ex = new IllegalArgumentException("Style id is null or empty string.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "applyStyleByID", "EXCEPTION", ex);
				throw ex;
			}

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");
			// Unlike the name variant, the ID is sent under method 37 exactly as given, with no
			// lookup.
			builder.addText(String.valueOf(37));
			builder.closeElement();
			builder.addChild("style_id");
			builder.addText(id);
			builder.closeElement();

			builder.closeElement();

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "applyStyleByID", rc);
		}
		
		return rc;
	}

	/**
	 * @see WebReportManipulation#showAllThresholds(boolean)
	 */
	public WebReportInstance showAllThresholds(boolean showThresholds) throws WebObjectsException,
			WebReportValidationException
	{
		WebReportInstance rc = null;		
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "showAllThresholds", new Object[] { String.valueOf(showThresholds) });

			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			WebTemplateMetrics metrics = myOwnerInstance.getTemplate().getTemplateMetrics();
			// One manipulation per metric: 34 to show or 35 to hide thresholds; items whose
			// getMetric throws UnsupportedOperationException are skipped, and with no metrics the
			// request still goes out with only the pending manipulations.
			for (int i = 0; i < metrics.size(); i++)
			{
				WebMetric metric = null;
				try
				{
					metric = metrics.get(i).getMetric();
				}
				catch (UnsupportedOperationException e)
				{
					// The item may not be a metric.
					continue;
				}

				builder.addChild("report_manipulation");
				builder.addChild("report_manipulation_method");

				if (showThresholds)
					builder.addText(String.valueOf(34));
				else
					builder.addText(String.valueOf(35));
				builder.closeElement();

				builder.addChild("metric_id");
				builder.addText(metric.getID());
				builder.closeElement();
				builder.closeElement();
			}

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "showAllThresholds", rc);
		}
		
		return rc;
	}

	/**
	 * @see WebReportManipulation#showAllThresholds(boolean, WebMetric)
	 */
	public WebReportInstance showAllThresholds(boolean showThresholds, WebMetric metric)
			throws IllegalArgumentException, WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "showAllThresholds", new Object[] { String.valueOf(showThresholds), metric });
			if (metric == null)
			{
				IllegalArgumentException ex = new IllegalArgumentException("parameter metric is null.");
				Log.logger.logp(Level.SEVERE, CLASSNAME,  "showAllThresholds", "EXCEPTION", ex);
				throw ex;
			}

			// Single-metric form of the loop in the other overload, writing one method 34 or 35
			// for the given metric.
			WebXMLBuilder builder = new WebXMLBuilder();
			buildPartialDeltaXML(builder);

			builder.addChild("report_manipulation");
			builder.addChild("report_manipulation_method");

			if (showThresholds)
				builder.addText(String.valueOf(34));
			else
				builder.addText(String.valueOf(35));
			builder.closeElement();

			builder.addChild("metric_id");
			builder.addText(metric.getID());
			builder.closeElement();
			builder.closeElement();

			completePartialDeltaXML(builder);

			rc = this.applyChanges(builder.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "showAllThresholds", rc);
		}
		return rc;
	}
       
	
	/**
	 * @see WebReportManipulation#resetChanges()
	 */
	public WebReportInstance resetChanges()
	{
		WebReportInstance rc = null;		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "resetChanges");
			// No delta XML or server call is made in this class; the owner instance creates the
			// returned instance.
			rc = myOwnerInstance.createInstanceCancelManipulations();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "resetChanges", rc);
		}		
		return rc;
	}

	void setOwnerReportInstance(WebReportInstanceImpl reportInstance)
	{
		// Rebinds only myOwnerInstance; the inherited ownerInstance, used by refresh and
		// changeDerivedMetric, keeps its earlier value.
		myOwnerInstance = reportInstance;
	}

	/**
	 * @see WebReportManipulation#setExecutionFlags(int)
	 */
	public void setExecutionFlags(int executeFlags)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlags", "Property value", String.valueOf(executeFlags));
		// flag 0x10000000 is always cleared
		executeFlags &= ~0x10000000;

		// For example, 0x10000180 is stored as 0x180; requiresNewInstance sends that bit itself
		// instead of using these flags.
		this.executionFlags = executeFlags;
	}

	/**
	 * @see WebReportManipulation#setPreviewRows(int)
	 */
	public void setPreviewRows(int rows)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setPreviewRows", "Property value", String.valueOf(rows));
		// Stored without checks; the value is tested only when buildPartialDeltaXML runs, which
		// sends -1 or any value of 1 or more and ignores the rest.
		previewRows = rows;
	}

	/**
	 * @see WebReportManipulation#setResultFlags(int)
	 */
	public void setResultFlags(int resultFlags)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setResultFlags", "Property value", String.valueOf(resultFlags));
		// Bit 0x20 is set on every store: passing 0 stores 32, and passing 32 also stores 32.
		resultFlags |= 0x20;

		this.resultFlags = resultFlags;
	}
	
	public WebReportInstance drill(String target, String[] sources, Map absolutePositions) 
	throws WebObjectsException
	{
		WebReportInstance rc = null;
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "drill", new Object[] { target, sources, absolutePositions });			
			
			// WebDrillPathImpl builds the drill XML from the target, sources and positions;
			// doDrill sends it and returns the new instance.
			String drillXML = WebDrillPathImpl.getDrillXML(target, sources, absolutePositions, null, factory);
			rc = doDrill(drillXML);
		}		
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "drill");		
		}
		
		return rc;
	}
	
	public WebReportInstance filterOnSelections (String[] selections, Map absolutePositions) 
	throws WebObjectsException
	{
		WebReportInstance rc = null;
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "filterOnSelections", new Object[] { selections, absolutePositions });
			
			// Selection filters reuse the drill route: the XML comes from getFilterOnSelectionsXML
			// and goes through doDrill.
			String drillXML = WebDrillPathImpl.getFilterOnSelectionsXML(selections, absolutePositions, null, 0);
			return doDrill(drillXML);
		}		
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "filterOnSelections", rc);		
		}
	}
	
	private WebReportInstance doDrill(String drillXML) throws WebObjectsException
	{
		StringWrapper newMessageID = new StringWrapper(); 
        IDSSXMLReportServer reportServer = WebUtils.getReportServer();        
        try 
        {
            // Drill sends only the drill XML against the owner's message and state IDs and returns
            // a new message ID; pending manipulations, execution flags and the result window are
            // not part of this call.
            reportServer.Drill(factory.getIServerSession().getSessionID(),
            				   myOwnerInstance.getMessageID(),
                               drillXML,
                               0,
                               myOwnerInstance.getStateID(),
                               newMessageID);            
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
        
        boolean deepCopy = false;
        // The new instance is set up with instance flags 1 and no deep copy, and is saved to the
        // inbox when execution flag 0x800 is set.
        WebReportInstance newInstance = setupNewReportInstance(newMessageID.getString(), 1, deepCopy);
        return newInstance;
	}
	
	private WebReportInstance setupNewReportInstance(String newMessageID, int instanceFlags, boolean deepCopy) throws WebObjectsException
	{        
		// Every rebuild, drill and refresh ends here: the owner creates the instance from the new
		// message ID with this object's result window and result flags, then saveToInbox may store
		// it.
		WebReportInstanceImpl newInstance = myOwnerInstance.setupNewReportInstance(newMessageID, instanceFlags,
				deepCopy, resultWindow, getResultFlags());
        saveToInbox(newInstance);
        return newInstance;
	}
	
	/**
	 * @see WebReportManipulation#toggleDatasetServerMode(int)
	 */
	public WebReportInstance toggleDatasetServerMode(int datasetMode)
			throws WebObjectsException, WebReportValidationException
	{
		WebXMLBuilder builder = new WebXMLBuilder();
		// Wraps a dsm value under method 173 in a full envelope with the pending manipulations,
		// then goes through applyChanges(String), which parses and counts it.
		builder.addValueTag("dsm", datasetMode);
		return applyChanges(getReportManipulationDeltaXML(173, builder.toString()).getBuffer().toString());
	}

	/**
	 * @see WebReportManipulation#changeEmmaSourceTablesPolicy(Map)
	 */
	public WebReportInstance changeEmmaSourceTablesPolicy(Map<String, Integer> policyMap) throws WebObjectsException, WebReportValidationException {
		WebXMLBuilder builder = new WebXMLBuilder();
		buildPartialDeltaXML(builder);
		
        // Entries whose policy is 8 are skipped; each other entry becomes its own method 116 with
        // the table ID as did and the policy as tp. The comparison unboxes the value, so a null
        // policy throws NullPointerException.
        final int ERT_INVALID = 8;
		for (final Map.Entry<String, Integer> entry : policyMap.entrySet())
		{
            if (ERT_INVALID == entry.getValue()) {
                continue;
            }
			builder.append(getChangeEmmaSourceTablePolicyDeltaXML(entry.getKey(), entry.getValue()));
		}		
		completePartialDeltaXML(builder);
		// If every entry was skipped, the envelope holds only the pending manipulations and is
		// still applied.
		return applyChanges(builder.getBuffer().toString());
	}
	
	private WebXMLBuilder getChangeEmmaSourceTablePolicyDeltaXML(String tableId, int ert)
	{
		// Self-contained fragment closed with closeAll; the caller appends it into its own open
		// report_manipulations.
		final WebXMLBuilder deltaXML = new WebXMLBuilder();
		deltaXML.addChild("report_manipulation");
		deltaXML.addValueTag("report_manipulation_method", 116);
		deltaXML.addChild("stb");
		deltaXML.addAttribute("did", tableId);
		deltaXML.addAttribute("tp", ert);
		deltaXML.closeAll();
		return deltaXML;
	}
	
	/**
	 * @see WebReportManipulation#changeEmmaSourceTablesExecutionAction(Map)
	 */
	public WebReportInstance changeEmmaSourceTablesExecutionAction(Map<String, Integer> policyMap) throws WebObjectsException, WebReportValidationException
	{
	    final int ERT_INVALID = 8;
	    final int ERT_DELTA_EXPORT = 4;
	    final int ERT_FULL_EXPORT = 1;
        
		WebXMLBuilder builder = new WebXMLBuilder();
		buildPartialDeltaXML(builder);
		
		for (final Map.Entry<String, Integer> entry : policyMap.entrySet())
		{
            // an invalid mode maps to delta export, anything else to full export
            int execMode = (ERT_INVALID == entry.getValue()) ? ERT_DELTA_EXPORT : ERT_FULL_EXPORT;
			// For example, a map of A to 8 and B to 2 gives exef 4 for A and exef 1 for B, each as
			// its own method 158, in the map's iteration order.
			builder.append(getChangeEmmaSourceTablesStateExecutionActionDeltaXML(entry.getKey(), execMode));
		}      
		completePartialDeltaXML(builder);
		return applyChanges(builder.getBuffer().toString());
	}
	
	private WebXMLBuilder getChangeEmmaSourceTablesStateExecutionActionDeltaXML(String tableId, int execMode)
	{
		final WebXMLBuilder deltaXML = new WebXMLBuilder();
		deltaXML.addChild("report_manipulation");
		deltaXML.addValueTag("report_manipulation_method", 158);
		deltaXML.addChild("stb");
		deltaXML.addAttribute("did", tableId);
		deltaXML.addAttribute("exef", execMode);
		deltaXML.closeAll();
		return deltaXML;
	}
	
	private WebXMLBuilder getReportManipulationDeltaXML(int method, String rawXML)
	{
		final WebXMLBuilder deltaXML = new WebXMLBuilder();
		// Produces a complete request: the pending manipulations, one report_manipulation with the
		// given method code and the raw XML inserted through addRawXML, then the accept flags.
		buildPartialDeltaXML(deltaXML);
		deltaXML.addChild("report_manipulation");
		deltaXML.addValueTag("report_manipulation_method", method);
		deltaXML.addRawXML(rawXML);
		deltaXML.closeElement();
		completePartialDeltaXML(deltaXML);		
		return deltaXML;
	}
	
	/**
	 * @see WebReportManipulation#refreshEmmaCubeTablesWithExtParam(String)
	 */
	public WebReportInstance refreshEmmaCubeTablesWithExtParam(String infoExtParamsXML) throws WebObjectsException
	{
		// Refreshes without reprompting and with no prompt XML, so existing answers are fetched
		// from the server, and passes the caller's ext params to Refresh.
		return refresh(false, null, infoExtParamsXML);
	}
    
    public WebReportInstance refresh(String promptxml) throws WebObjectsException
    {
        // Reprompt form that supplies its own prompt answers, so HasPromptAnswerEx is not called
        // and the answers are sent as given.
        return refresh(true, promptxml, "");
    }

	/**
	 * @see WebReportManipulation#refresh(boolean)
	 */
	public WebReportInstance refresh(boolean isRefreshRepromptCalled) throws WebObjectsException
	{
		return refresh(isRefreshRepromptCalled, (IntWrapper)null);
	}

	/**
	 * Refreshes the report and reports the server status through the given wrapper.
	 */
	public WebReportInstance refresh(boolean isRefreshRepromptCalled , IntWrapper status) throws WebObjectsException {
		// status is an out value that Refresh fills; refresh(boolean) passes null.
		return refresh(isRefreshRepromptCalled, (String)null, "" , status);
	}

    private WebReportInstance refresh(boolean isRefreshRepromptCalled, String promptAsXML, String infoExtParamsXML) throws WebObjectsException
    {
    	return refresh(isRefreshRepromptCalled, promptAsXML, infoExtParamsXML , null);
    }	

	private WebReportInstance refresh(boolean isRefreshRepromptCalled, String promptAsXML, String infoExtParamsXML , IntWrapper status)
			throws WebObjectsException
	{
		WebReportInstanceImpl rc = null;		
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "refresh", new Object[] { String.valueOf(isRefreshRepromptCalled) });
			String promptAnswers = "";

			IntWrapper validationLevel = new IntWrapper();

			IDSSXMLReportServer reportServer = WebUtils.getReportServer();
			
			WebPrompts prompts = null;
            // Without caller XML, existing answers come from HasPromptAnswerEx; any exception
            // there is swallowed and leaves the answers empty.
            if (StringUtils.isEmpty(promptAsXML))
            {
                StringWrapper answer = new StringWrapper();
                try {
                    if (reportServer.HasPromptAnswerEx(factory.getIServerSession().getSessionID(),
                                                       ownerInstance.getMessageID(),
                                                       answer,
                                                       WebReportSourceImpl.getPromptAnswerExtParam()))
                    {
                        promptAnswers = answer.getString();
                    }
                }
                catch (Exception e)
                {
                    promptAnswers = "";
                }
                // On reprompt with stored answers, they are loaded into an open prompts object and
                // serialized back; that object's size later becomes the new instance's prompt
                // count.
                if (isRefreshRepromptCalled && promptAnswers != null && promptAnswers.length() > 0)
                {
                    prompts = WebPromptsImpl.newOpenPromptsObject(factory, ownerInstance.getMessageObject(false), promptAnswers);
                    promptAnswers = prompts.getXML();
                }
            }
            else
            {
                promptAnswers = promptAsXML;
            }
            
			
            BoolWrapper isDelta = new BoolWrapper();
			// The delta is optional here: with nothing pending it is an empty string and isDelta
			// stays false.
			String sDeltaXML = getFullDeltaXML(true, isDelta);

			// Reprompting adds 0x1000 to the stored execution flags; unlike rebuilds, bit 0x800 is
			// not masked out, and the style argument is an empty string.
			try
			{
				// add the prompt answers and reference to old instance
				reportServer.Refresh(factory.getIServerSession().getSessionID(),
										   	ownerInstance.getMessageID(),
										   	
											isRefreshRepromptCalled? 
											executionFlags | 0x1000
											: executionFlags,
											 
											resultFlags, 
											promptAnswers, 
											sDeltaXML, 
											resultWindow == null ? "" : resultWindow.getXML(), 
											infoExtParamsXML, 
											"",
											webProperties == null ? "" : webProperties.getXML(),
											ownerInstance.getStateID(), 
											validationLevel,
											status);							

			}
			catch (MSTRWebAPIException e)
			{
				throw new WebObjectsException(e);
			}
		
			// Refresh returns no new message ID, so the new instance reuses the owner's; its
			// instance flags are 1 when a delta was sent and 0 otherwise, and it is not deep
			// copied.
			rc = (WebReportInstanceImpl) setupNewReportInstance(ownerInstance.getMessageID() , isDelta.flag? 1 : 0, false);
			// With no reprompt, or no stored answers, no prompts object exists and the count is 0.
			rc.promptCountForRefresh = (prompts == null) ? 0 : prompts.size();
			rc.isRefreshRepromptCalled = isRefreshRepromptCalled;
			return rc;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "refresh", rc);
		}
	}
	
	/**
	 * @see WebReportManipulation#addQuickListGroup(String, String, int, int[])
	 * @deprecated
	 * @see WebReportManipulation#addQuickListGroup(String, String, int, int[], WebDerivedElements)
	 */
	public WebReportInstance addQuickListGroup(String newGroupName, String attributeID, int treeDepth, int[] ordinals)
			throws WebObjectsException, WebReportValidationException
	{
		// need to get the insert position from the WebDerivedElements come from tempate.
		WebTemplateAttribute templAttribute = (WebTemplateAttribute) ((WebTemplateImpl) myOwnerInstance.getTemplate())
				.getTemplateUnit((WebAttribute) myOwnerInstance.getWorkingSet().getObject(attributeID,
						12)).getTarget();

		// The derived elements come from the template attribute found for the working-set object
		// of type 12 with this ID.
		return addQuickListGroup(newGroupName, attributeID, treeDepth, ordinals, templAttribute.getDerivedElements());
	}

	public WebReportInstance addQuickListGroup(String newGroupName, String attributeID, int treeDepth, int[] ordinals,
			WebDerivedElements derivedElements) throws WebObjectsException, WebReportValidationException
	{
		WebReportInstance rc = null;		
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "addQuickListGroup", new Object[] { newGroupName, attributeID,
						String.valueOf(treeDepth), ordinals });
			// Method 77 with -1 as the function type, so addQuickDE writes no function_type
			// element.
			rc = addQuickDE(77, newGroupName, attributeID, treeDepth, ordinals,
					-1, derivedElements);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addQuickListGroup", rc);
		}
		return rc;
	}

	/**
	 * @see WebReportManipulation#addQuickCalculationGroup(String, String, int, int[], int)
	 * @deprecated
	 * @see WebReportManipulation#addQuickCalculationGroup(String, String, int,
	 *      int[], int, WebDerivedElements)
	 * 
	 */
	public WebReportInstance addQuickCalculationGroup(String newGroupName, String attributeID, int treeDepth,
			int[] ordinals, int functionType) throws WebObjectsException, WebReportValidationException
	{
		// need to get the insert position from the WebDerivedElements come from
		// tempate.
		WebTemplateAttribute templAttribute = (WebTemplateAttribute) ((WebTemplateImpl) myOwnerInstance.getTemplate())
				.getTemplateUnit((WebAttribute) myOwnerInstance.getWorkingSet().getObject(attributeID,
						12)).getTarget();

		return addQuickCalculationGroup(newGroupName, attributeID, treeDepth, ordinals, functionType, templAttribute
				.getDerivedElements());
	}

	public WebReportInstance addQuickCalculationGroup(String newGroupName, String attributeID, int treeDepth,
			int[] ordinals, int functionType, WebDerivedElements derivedElements) throws WebObjectsException,
			WebReportValidationException
	{
		WebReportInstance rc = null;		
		
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "addQuickCalculationGroup", new Object[] { newGroupName, attributeID,
						String.valueOf(treeDepth), ordinals });
			// Method 78 passes the caller's function type, which addQuickDE writes only when it is
			// 0 or more.
			rc = addQuickDE(78, newGroupName, attributeID,
					treeDepth, ordinals, functionType, derivedElements);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "addQuickCalculationGroup", rc);
		}
		
		return rc;
	}

	private WebReportInstance addQuickDE(int template_function, String newGroupName, String attributeID, int treeDepth,
			int[] ordinals, int functionType, WebDerivedElements derivedElements) throws WebReportValidationException,
			WebObjectsException, XMLBuilderException
	{

		// Records the group in the template's delta rather than a builder, then calls
		// applyChanges() to rebuild.
		WebTemplateImpl templ = (WebTemplateImpl) myOwnerInstance.getTemplate();
		WebAttribute attribute = (WebAttribute) myOwnerInstance.getWorkingSet().getObject(attributeID,
				12);

		// The new group goes one past the current insert position: an insert position of 3 gives
		// position 4.
		int position = derivedElements.getInsertPosition() + 1;

		WebTemplateDelta delta = templ.getTemplateDelta();

		delta.startDelta(template_function);
		delta.addValueTag("position", position);
		delta.addValueTag("attribute_id", attributeID);
		// A fresh GUID names the consolidation element, so the method 75 entry below refers to the
		// same element.
		String consolId = GUID_Generator.getGUID();

		delta.addValueTag("consolidation_element_id", consolId);
		delta.addValueTag("name", newGroupName);
		delta.addValueTag("depth", treeDepth);
		delta.addStr("<element_ordinals_collection>");
		// Ordinals are written in array order; an empty array gives an empty collection element.
		for (int i = 0; i < ordinals.length; i++)
			delta.addValueTag("ordinal", ordinals[i]);

		delta.addStr("</element_ordinals_collection>");
		if (functionType >= 0)
			delta.addValueTag("function_type", functionType);
		delta.endDelta();

		// for unsorted elements of this attribute subtype, also send the
		// attribute-to-all delta for the new element.
		if (!derivedElements.isSort() && attribute.getSubType() == 3076)
		{
			delta.startDelta(75);
			delta.addValueTag("attribute_id", attributeID);
			delta.addValueTag("consolidation_element_id", consolId);
			delta.addValueTag("atao", 0);
			delta.endDelta();
		}

		if (derivedElements.size() == 0)// this is the first de added, need to
										// append a residue group.
		{
			// The residue group is written as a second method 69 entry in the same template delta.
			addResidueElement(attribute, delta);
		}

		return this.applyChanges();
	}

	private void addResidueElement(WebAttribute attribute, WebTemplateDelta delta) throws WebObjectsException
	{
		// The residue element is created locally with kind 4 and its own ID, and its definition
		// XML follows the position in the delta.
		WebDerivedElement residueElement = new WebDerivedElementImpl(factory,
				4, attribute);

		delta.startDelta(69);
		delta.addValueTag("consolidation_element_id", residueElement.getID());
		delta.addValueTag("attribute_id", attribute.getID());
		delta.addValueTag("position", 2);

		// add the derived element def into the delta
		delta.addStr(((WebDerivedElementImpl) residueElement).getDeltaXml());

		delta.endDelta();
	}

	public WebReportInstance setCurrentPageByElement(String elementIDS, int status, boolean applyToDocument)
			throws WebObjectsException, WebReportValidationException
	{

		WebReportDelta delta = (WebReportDelta) myOwnerInstance.getDelta();
		// Method 9 goes into the owner's report delta; with applyToDocument false nothing is sent
		// and the owner is returned with the change pending for the next apply.
		delta.startDelta(9);
		delta.addValueTag("element_id", elementIDS);
		delta.addValueTag("element_status", status);

		delta.endDelta();

		return applyToDocument ? applyChanges() : myOwnerInstance;
	}

	/**
	 * @see WebReportManipulation#addShortcutMetric(int, int, List)
	 */
	public WebReportInstance addShortcutMetric(int compoundMetricType, int baseMetricFunction, List<WebObjectInfo> baseMetricForms) 
	throws WebObjectsException, WebReportValidationException
	{
		final WebTemplateDelta delta = ((WebTemplateImpl) myOwnerInstance.getTemplate()).getTemplateDelta();
		
		// Method 94 in the template delta; function_type_2 is written only for a base function of
		// 0 or more, and the form-prompt list and auxiliary parameter are always appended.
		delta.startDelta(94);
		
		delta.addValueTag("function_type", compoundMetricType);

		if (baseMetricFunction >= 0)
			delta.addValueTag("function_type_2", baseMetricFunction);	
		
		// Add the Form Prompts Parameters to the Delta
		addFormPrompts(delta, baseMetricForms);

		addAuxiliaryParameter(delta);
	
		delta.endDelta();		
		return applyChanges();
	}
	
	private void addFormPrompts(WebTemplateDelta delta, List<WebObjectInfo> baseMetricForms) 
	{
		// The fprms element is written even for a null or empty list; each form gives one fprm
		// with its unit ID and type.
		delta.addStr("<fprms>"/*form_promts*/);

		if(baseMetricForms != null && !baseMetricForms.isEmpty()) 
		{
			for (final WebObjectInfo elem : baseMetricForms)
			{
				delta.addStr("<fprm>"/*form prompt*/);
				
				delta.addValueTag("unit_id", elem.getID());
				delta.addValueTag("unit_type", elem.getType());

				delta.addStr("</fprm>"/*form prompt*/);	
			}
		}		
		
		delta.addStr("</fprms>"/*form_promts*/);
	}

	private void addAuxiliaryParameter(WebTemplateDelta delta) {

		delta.addStr("<auxiliary_parameter>");
		delta.addValueTag("unit_position", "1");
		delta.addStr("</auxiliary_parameter>");
	}

	public String validateExpression(String xmlsnippet, boolean isNewPrompt, int errorLevel, int baseFormType) 
		throws WebObjectsException {
		// Sends method 122 with the snippet inserted raw, the prompt flag as 1 or 0, the error
		// level and an optional base form type, and returns the server's raw XML; no result is
		// parsed and no instance is created, so manipulationType and validationLevel keep their
		// earlier values.
		WebXMLBuilder builder = new WebXMLBuilder();
		buildPartialDeltaXML(builder);
		// startDelta leaves report_manipulation open; closeElements below closes it after the
		// parameters.
		startDelta(builder, 122);
		builder.addRawXML(xmlsnippet);
		builder.addChild("pm");
		builder.addText(isNewPrompt?"1":"0");
		builder.closeElement();
		builder.addChild("flags");
		builder.addText(String.valueOf(errorLevel));
		builder.closeElement();
		// A base form type of 0 or less writes no base_form_type element.
		if (baseFormType > 0) {
			builder.addChild("base_form_type");
			builder.addText(String.valueOf(baseFormType));
			builder.closeElement();
		}
		builder.closeElements("report_manipulation", true);
		completePartialDeltaXML(builder);
		
		IntWrapper validationLevel = new IntWrapper();
		StringWrapper newInstanceID = new StringWrapper();
		
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();
		String resultsXMLString = "";
		try
		{
			resultsXMLString = reportServer.ReBuildReportEx(factory.getIServerSession().getSessionID(), myOwnerInstance
					.getMessageID(), getExecutionFlagsForRebuild(), getResultFlags(),
					builder.getBuffer().toString(), resultWindow == null ? "" : resultWindow.getXML(), myOwnerInstance
							.getExtParamsForRebuild(), myOwnerInstance.getStyleXSL(), webProperties == null ? "" : webProperties
									.getXML(), myOwnerInstance.getStateID(), newInstanceID, validationLevel);
		}
		catch (MSTRWebAPIException e)
		{
			throw new WebObjectsException(e);
		}
		return resultsXMLString;		
	}
	
	static void startDelta(WebXMLBuilder builder, int method)
	{
		// Opens report_manipulation and writes the method code, leaving the element open for the
		// caller to fill and close.
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", method);
	}

    public WebReportInstance raExpandCollapse(String attributeId, int axisIndex, int elementOrdinal, int treeDepth, boolean expand) 
	throws WebReportValidationException, WebObjectsException	
    {
		WebTemplateDelta delta = ((WebTemplateImpl) myOwnerInstance.getTemplate()).getTemplateDelta();
		// Method 174 expands or collapses a single element ordinal of the attribute at the given
		// depth, with is_expand as 1 or 0.
		delta.startDelta(174);
		delta.addValueTag("attribute_id", attributeId);
		delta.addValueTag("depth", treeDepth);		
		delta.addStr("<element_ordinals_collection>");
		delta.addValueTag("ordinal", elementOrdinal);
		delta.addStr("</element_ordinals_collection>");
		delta.addValueTag("is_expand", expand ? 1 : 0);
		delta.endDelta();
		return applyChanges();		
    }
    
    private static String genRelationDeltaXML(String tableId, List<MappingRelationship> relationships) 
    {
        // Self-contained request with no pending manipulations: method 123 on the table named by
        // stb's tableName, one relationship element per entry.
        final WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("vss");

        xmlBuilder.addChild("vpr");
        
        xmlBuilder.addChild("report_manipulations");

        xmlBuilder.addChild("report_manipulation");
        xmlBuilder.addValueTag("report_manipulation_method", 123);   
        
        xmlBuilder.addChild("stb");
        xmlBuilder.addAttribute("tableName", tableId);

        for(MappingRelationship relationship : relationships) {
        	int type = relationship.getChangeType();
        	xmlBuilder.addChild("relationship");
        	xmlBuilder.addAttribute("tp", type);
        	xmlBuilder.addAttribute(PAR_ATTR, relationship.getParentAttribute());
        	xmlBuilder.addAttribute(CHILD_ATTR, relationship.getChildAttribute());
        	// Change types 1 and 2 also carry the ERT type, relationship_type 3 and status 0; any
        	// other type sends only the type and the two attribute names.
        	if (1 == type || 2 == type)
        	{
        		xmlBuilder.addAttribute("ert", relationship.getErtType());
        		xmlBuilder.addAttribute("relationship_type", 3);
        		xmlBuilder.addAttribute("status", 0);
        	}        		
        	xmlBuilder.closeElement();
        }
        xmlBuilder.closeElement();
        xmlBuilder.closeElement();


        // Only accept_sql_manipulation is written in this request, with no accept_partial_result,
        // then closeAll closes the rest.
        xmlBuilder.addValueTag("accept_sql_manipulation", 1);

        xmlBuilder.closeAll();

        return xmlBuilder.getBuffer().toString();
    }

    
    private static String genMappingDeltaXML(String tableId, List<MappingColumn> columns) 
    {
        // Method 118 for one table: idc with the table name and fg 128, and a clninfos list with
        // one cln per column giving name, data type, format, object type value, object name and
        // form name.
        final WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("vss");

        xmlBuilder.addChild("vpr");
        
        xmlBuilder.addChild("report_manipulations");

        xmlBuilder.addChild("report_manipulation");
        xmlBuilder.addValueTag("report_manipulation_method", 118);
        xmlBuilder.addChild("idc");
        xmlBuilder.addAttribute("tableName", tableId);
        xmlBuilder.addAttribute("fg", 128);
        
        // column infos
        xmlBuilder.addChild(COLUMN_INFOS);   
        for(MappingColumn col : columns) {
        	xmlBuilder.addChild(COLUMN);
        	xmlBuilder.addAttribute(NAME, col.getName());
        	xmlBuilder.addAttribute(DATATYPE, col.getDataType());
        	xmlBuilder.addAttribute(FORMAT, col.getFormatString());
        	xmlBuilder.addAttribute(OBJECT_TYPE, col.getObjectType().value());
        	xmlBuilder.addAttribute(OBJECT_NAME, col.getObjectName());
        	xmlBuilder.addAttribute(FORM_NAME, col.getFormName());
        	xmlBuilder.closeElement();
        }

        xmlBuilder.closeElement();

        xmlBuilder.closeElement();

        xmlBuilder.closeElement();

        xmlBuilder.addValueTag("accept_sql_manipulation", 1);

        xmlBuilder.closeAll();

        
        return xmlBuilder.getBuffer().toString();
    }

	public WebReportInstance customMappingForEmmaSourceTable(String tableId, final MappingCreator creator)
			throws WebObjectsException, WebReportValidationException
	{
		// Sent through applyChanges(String), so the manipulations are counted from the parsed XML;
		// pending manipulations are not included.
		final String deltaXML = genMappingDeltaXML(tableId, creator.getColumns());
		return applyChanges(deltaXML);	
	}
	
	public WebReportInstance editRelationship(String tableId, List<MappingRelationship> relationships) throws WebObjectsException, WebReportValidationException {
		final String deltaXML = genRelationDeltaXML(tableId, relationships);
		return applyChanges(deltaXML);
	}

    private static WebXMLBuilder genCreatePickTableXML(final String tableId, final String XT, final String xtDict, final String tableName,
                                                       final String dtableName, final String namespace, final String dbInstanceDlNa)
    {
        // Two manipulations in one request: method 115 adds the source table, and method 159 maps
        // it to a database table; xtDict must be non-null since isEmpty is called on it, and an
        // empty value leaves out dict.
        final WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("vss");

        xmlBuilder.addChild("vpr");
        
        xmlBuilder.addChild("report_manipulations");
        
        // 1. add the source table entry
        xmlBuilder.addChild("report_manipulation");
        xmlBuilder.addValueTag("report_manipulation_method", 115);
        xmlBuilder.addChild("stb");
        xmlBuilder.addAttribute("did", tableId);
        xmlBuilder.addAttribute("xt", XT);
        if(!xtDict.isEmpty()) {
            xmlBuilder.addAttribute("dict", xtDict);            
        }
        xmlBuilder.closeElement();

        xmlBuilder.closeElement();

        // 2. map to existing database table
        xmlBuilder.addChild("report_manipulation");
        xmlBuilder.addValueTag("report_manipulation_method", 159);        
        
        xmlBuilder.addChild("idc");
        xmlBuilder.addAttribute("tbid", tableId);
        // tbn is written only for a non-null table name; n, dbiid and ns on dtable are written as
        // given.
        if (tableName != null)
			xmlBuilder.addAttribute("tbn", tableName);
        
        // <dtable>
        xmlBuilder.addChild("dtable");
        
        xmlBuilder.addAttribute("n", dtableName);
		xmlBuilder.addAttribute("dbiid", 	    dbInstanceDlNa);
		xmlBuilder.addAttribute("ns", 	    namespace);
  
        xmlBuilder.closeElement();//<dtable>
        xmlBuilder.closeElement();//<idc>
        xmlBuilder.closeElement();
        
       
        //3. System Properties
        xmlBuilder.addValueTag("accept_sql_manipulation", 1);			
        xmlBuilder.closeElement();
        xmlBuilder.addValueTag("accept_partial_result", 1);
        xmlBuilder.closeElement();
       
        xmlBuilder.closeAll();
        
        return xmlBuilder;               
    }
	
	
	public WebReportInstance createPickTable(final String did, final String XT, final String xtDict, final String tableDlName,
			                                 final String dtableDlName, final String namespace, final String dbInstanceId)
			throws WebObjectsException, WebReportValidationException
	{
        final WebXMLBuilder builder = new WebXMLBuilder();
        //<vss>
        this.buildPartialDeltaXML(builder);//<vpr><report_manipulations>
        
        // The pick-table XML from genCreatePickTableXML is appended after the pending
        // manipulations before the envelope is completed.
        final WebXMLBuilder other = genCreatePickTableXML(did, XT, xtDict, tableDlName/*tbn*/, dtableDlName, namespace, dbInstanceId);
        builder.append(other);
        
        //</vss>
        this.completePartialDeltaXML(builder);
        
        //send to rebuild
		return applyChanges(builder.getBuffer().toString());
	}
	
	public WebReportInstance changeMapping(final String tableId, final String tableName, final List <MappingOperation> mappings)
			throws WebObjectsException, WebReportValidationException
	{
		//1. get deltaXML of CHANGE_MAPPINGS
		WebDIChangeMappingsXMLBuilder xmlBuilderDI = new WebDIChangeMappingsXMLBuilder();
		// The mapping operations are turned into XML by WebDIChangeMappingsXMLBuilder and appended
		// inside cube_map under method 119.
		WebXMLBuilder changeMappingsDeltaXML = xmlBuilderDI.buildChangeMappingsDeltaXML(mappings);

        final WebXMLBuilder builder = new WebXMLBuilder();
        
        //<vss>
        this.buildPartialDeltaXML(builder);//<vpr><report_manipulations>

        //<report_manipulation>
        builder.addChild("report_manipulation");
        builder.addValueTag("report_manipulation_method", 119);
                
        // add mappings
        builder.addChild("set_cube_mapping");	        
        // tbid and tableName are written only when non-null.
        addAttributeNoneNullValue(builder, "tbid", tableId);
        addAttributeNoneNullValue(builder, "tableName", tableName);
        
        //<cube_map>
        builder.addChild("cube_map");
        builder.append(changeMappingsDeltaXML);
        builder.closeElement(); //</cube_map>
        
        builder.closeElement();//</set_cube_mapping>
        builder.closeElement();//</report_manipulation>
        
        //</vss>
        this.completePartialDeltaXML(builder);
        
        return applyChanges(builder.toString());
	}
	
	private void addAttributeNoneNullValue(WebXMLBuilder builder , final String attrName , final String value){
		// Skips the attribute when either the builder or the value is null, so callers can pass
		// optional values directly.
		if(builder != null && value != null){
			builder.addAttribute(attrName, value);
		}
	}
	
	public WebReportInstance createSourceTable(final String objectId, String solidName, final String xt, final String xt_dict)
		throws WebObjectsException, WebReportValidationException
	{
	    // Method 115 request without pending manipulations; did and tbn are written only when
	    // non-null, while xt and dict are always written.
	    return applyChanges(genCreateSourceTableXML(objectId, solidName, xt, xt_dict));
	}
	
	public WebReportInstance editFreeFormSQL(String sql, String tableId) 
	    throws WebObjectsException, WebReportValidationException  
	{
	    // Method 109 request carrying the SQL as the text of exp, with tbid only for a non-empty
	    // table ID.
	    return applyChanges(genEditFreeFormSQLXML(sql, tableId));
	}

    private String genCreateSourceTableXML(final String guid, String solidName, final String xt, final String xt_dict)
    {
        final WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("vss");

        builder.addChild("vpr");
        
        builder.addChild("report_manipulations");

        builder.addChild("report_manipulation");
        builder.addValueTag("report_manipulation_method", 115);
        
        builder.addChild("stb");
        if(guid!= null)
        	builder.addAttribute("did", guid);
        
        if(solidName!= null)
        	builder.addAttribute("tbn", solidName);
        
        builder.addAttribute("xt", xt);
        builder.addAttribute("dict", xt_dict);
        builder.closeElement();
        builder.closeElement();

        builder.addValueTag("accept_sql_manipulation", 1);

        builder.closeAll();
        
        return builder.toString();
    }
    
  private String genEditFreeFormSQLXML(String sql,String guid)
  {
            final WebXMLBuilder builder = new WebXMLBuilder();
            builder.addChild("vss");

            builder.addChild("vpr");
            // This request alone puts an empty vdx attribute on vpr.
            builder.addAttribute("vdx", "");
            
            builder.addChild("report_manipulations");

            builder.addChild("report_manipulation");
            builder.addValueTag("report_manipulation_method", 109);

            builder.addChild("exp");
            if (!StringUtils.isEmpty(guid))
                    builder.addAttribute("tbid", guid);
            // addRawText inserts the SQL text as given.
            builder.addRawText(sql);
            builder.closeElement();
            builder.closeElement();

            builder.addChild("accept_sql_manipulation");
            builder.addRawText("1");
            builder.closeElement();
            builder.addChild("accept_partial_result");
            builder.addRawText("1");
            builder.closeAll();

            return builder.toString();
  }	

	public WebReportInstance setDataImportInfo(final String tableId, String datarole, final String oaSourceId, 
			final String  address, final String dimensonName, String filepath, 
			String fileDes, String mimeType, String simpleFileName, String indexofSheet, String fileExt, String hdfsAddress) 
		throws WebObjectsException, WebReportValidationException
	{
	        // Method 159 with at most one import source under idc, chosen by precedence: a
	        // non-empty address writes url, else an HDFS address writes spark, else a data role or
	        // source ID writes oasrc, else a sheet index writes fl. With both address and
	        // hdfsAddress set, only url is sent.
	        final WebXMLBuilder builder = new WebXMLBuilder();
	        builder.addChild("vss");
	        builder.addChild("vpr");
	        builder.addChild("report_manipulations");
	        builder.addChild("report_manipulation");
	 	    //1. add the import definition method
	        builder.addValueTag("report_manipulation_method", 159);
	        //2. add idc tag
	        builder.addChild("idc");
	        builder.addAttribute("tbid", tableId);
			if (StringUtils.isNotEmpty(address))
			{
				// url
				builder.addChild("url");
				builder.addValueTag("address", address);
				if (StringUtils.isNotEmpty(datarole))
				{
					builder.addValueTag("dbrid", datarole);
				}
				if (StringUtils.isNotEmpty(fileExt))
				{
					builder.addValueTag("file_type", fileExt);
				}
				if (StringUtils.isNotEmpty(indexofSheet))
				{
					builder.addValueTag("sheet_index", indexofSheet);
				}
			}
			else if (StringUtils.isNotEmpty(hdfsAddress))
			{
				// hdfs
				builder.addChild("spark");
				builder.addValueTag("address", hdfsAddress);
				if (StringUtils.isNotEmpty(datarole))
				{
					builder.addValueTag("dbrid", datarole);
				}
			}
			else if (StringUtils.isNotEmpty(datarole) || StringUtils.isNotEmpty(oaSourceId))
			{
				builder.addChild("oasrc");
				// dbrid is written even when only oaSourceId is set, holding whatever data role
				// was passed in.
				builder.addAttribute("dbrid", datarole);
				if (StringUtils.isNotEmpty(oaSourceId))
				{
					builder.addAttribute("said", oaSourceId);
				}
				if (StringUtils.isNotEmpty(dimensonName))
				{
					builder.addChild("sinf");
					builder.addAttribute("cn", 5); // Set check name to 5
					builder.addAttribute("un", dimensonName);
					builder.closeElement(); // SINF
				}
				if (StringUtils.isNotEmpty(filepath))
				{
					// File
					builder.addChild("fl");
					builder.addAttribute("address", filepath);
					builder.addAttribute("des", fileDes);
					builder.addAttribute("mimetype", mimeType);
					builder.addAttribute("n", simpleFileName);
					builder.closeElement(); // FILE
				}
			}
			else if (StringUtils.isNotEmpty(indexofSheet))
			{
				builder.addChild("fl");
				// indexofSheet must be numeric here, since it is parsed with Integer.parseInt; in
				// the url branch it is sent as given.
				builder.addValueTag("sheet_index", Integer.parseInt(indexofSheet));
			}
			
	        builder.closeElement();
	        builder.closeElement();
	        builder.closeElement();
	        
	       //3. System Properties
	        builder.addValueTag("accept_sql_manipulation", 1);
	
			// 4. close vss tag
	        builder.closeAll();
	
	        
	    //send to rebuild    
		return applyChanges(builder.toString());
	}
	
	/**
	 * @see WebReportManipulation#syncModel(String, int)
	 */
    public WebReportInstance syncModel(String cubeName, int dsmMode) throws WebObjectsException, WebReportValidationException {
        return syncModel(cubeName, dsmMode, null);
    }
    
	/**
	 * @see WebReportManipulation#syncModel(String, int, List)
	 */
	public WebReportInstance syncModel(String cubeName, int dsmMode, List<TableAction> list)
			throws WebObjectsException, WebReportValidationException {
		// Starts with the pending manipulations, adds method 181 only for a non-empty cube name or
		// table list, and adds method 173 after it for a positive dsmMode; with neither, only the
		// pending manipulations are applied.
		final WebXMLBuilder builder = new WebXMLBuilder();

		// Add the pending manipulations delta xml string
		buildPartialDeltaXML(builder);

		// Generate the sync delta xml for the cube and/or the given tables
		if ((StringUtils.isNotEmpty(cubeName))
				|| (list != null && list.size() > 0)) {
			
			builder.addChild("report_manipulation");
			builder.addValueTag("report_manipulation_method", 181);

			if (StringUtils.isNotEmpty(cubeName)) {
				builder.addValueTag("cube", cubeName);
			}

			// Generate table actions
			if (list != null && list.size() > 0) {

				builder.addChild("ts");
				Iterator<TableAction> itr = list.iterator();

				while (itr.hasNext()) {
					TableAction ta = itr.next();

					// Each table becomes table/stb with did, plus tp, exef and bin (1 or 0) only
					// when the action supplies them.
					builder.addChild("table");
					builder.addChild("stb");
					builder.addAttribute("did", ta.getTableId());

					if (ta.getRefreshType() != null) {
						builder.addAttribute("tp", ta.getRefreshType().value());
					}

					if (ta.getTableAction() != null) {
						builder.addAttribute("exef", ta.getTableAction().value());
					}

					if (ta.getHasFreshData() != null) {
						builder.addAttribute("bin", ta.getHasFreshData().booleanValue() ? 1
								: 0);
					}

					builder.closeElement();
					builder.closeElement();
				}

				builder.closeElement();
			}

			builder.closeElement();
		}

		// For example, dsmMode 2 appends a method 173 with dsm 2; 0 or a negative mode adds
		// nothing.
		if (dsmMode > 0) {
			// Add the DSM manipulation delta xml string after the sync delta xml string
			builder.addChild("report_manipulation");
			builder.addValueTag("report_manipulation_method",
					173);
			builder.addValueTag("dsm", dsmMode);
			builder.closeElement();
		}

		completePartialDeltaXML(builder);

		return applyChanges(builder.toString());
	}
	
	public WebReportInstance editEMMASourceTable(String tableUniqueId, String tableName, 
	        String tableLeft, String tableTop, String tableWidth, String tableHeight, 
	        String refreshPolicy, String importValuePolicy, String importionMode)
	        throws WebObjectsException, WebReportValidationException {
        // Builds its own envelope without pending manipulations: method 116 for name, import mode
        // and geometry, and method 158 for the refresh and import-value policies, each only when
        // one of its inputs is given.
        final WebXMLBuilder builder = new WebXMLBuilder();

        builder.addChild("vss");
        builder.addChild("vpr");
        builder.addChild("report_manipulations");

        if (StringUtils.isNotEmpty(importionMode)
                || StringUtils.isNotEmpty(tableName)
                || StringUtils.isNotEmpty(tableLeft)
                || StringUtils.isNotEmpty(tableTop)
                || StringUtils.isNotEmpty(tableWidth)
                || StringUtils.isNotEmpty(tableHeight))

        {

            builder.addChild("report_manipulation");
            builder.addValueTag("report_manipulation_method",
                    116);

            builder.addChild("stb");
            builder.addAttribute("did", tableUniqueId);

            if (StringUtils.isNotEmpty(tableName))
                builder.addAttribute("n", tableName);

            // importionMode, refreshPolicy and importValuePolicy go through Integer.parseInt, so
            // non-numeric text throws NumberFormatException.
            if (importionMode != null)
                builder.addAttribute("tp", Integer.parseInt(importionMode));

            if (StringUtils.isNotEmpty(tableLeft)
                    || StringUtils.isNotEmpty(tableTop)
                    || StringUtils.isNotEmpty(tableWidth)
                    || StringUtils.isNotEmpty(tableHeight)) {
                // The fmt child is added only when at least one of left, top, width or height is
                // non-empty, and each attribute only for its own non-empty value.
                builder.addChild("fmt");

                if (StringUtils.isNotEmpty(tableLeft))
                    builder.addAttribute("l", tableLeft);

                if (StringUtils.isNotEmpty(tableTop))
                    builder.addAttribute("t", tableTop);

                if (StringUtils.isNotEmpty(tableWidth))
                    builder.addAttribute("w", tableWidth);

                if (StringUtils.isNotEmpty(tableHeight))
                    builder.addAttribute("h", tableHeight);

                builder.closeElement();
            }

            builder.closeElement();
            builder.closeElement();
        }

        if (StringUtils.isNotEmpty(refreshPolicy)
                || StringUtils.isNotEmpty(importValuePolicy)) {
            builder.addChild("report_manipulation");
            builder.addValueTag(
                    "report_manipulation_method",
                    158);
            builder.addChild("stb");
            builder.addAttribute("did", tableUniqueId);

            if (StringUtils.isNotEmpty(refreshPolicy))
                builder.addAttribute("exef", Integer.parseInt(refreshPolicy));

            if (StringUtils.isNotEmpty(importValuePolicy))
                builder.addAttribute("bin", Integer.parseInt(importValuePolicy));
            builder.closeElement();
            builder.closeElement();
        }

        builder.addValueTag("accept_sql_manipulation", 1);

        builder.closeAll();
        return applyChanges(builder.toString());
    }
	
    private int parseIntField(JSONObject payload, String fldName)
    {
        // Returns -1 when the field is absent or not an integer, logging the JSONException at
        // INFO; a stored -1 therefore looks the same as a missing field.
        int val = -1;
        try {
            val = payload.getInt(fldName);
        } catch (JSONException e) {
            Log.logger.logp(Level.INFO, CLASSNAME, "editEMMASourceTables", "JSONException:" + e.getMessage());
        }
        return val;
    }

	@Override
	public WebReportInstance editEMMASourceTables(JSONArray emmaArray)
			throws WebObjectsException, WebReportValidationException
	{
		final WebXMLBuilder builder = new WebXMLBuilder();
		String tableUniqueId;
		int refreshPolicy, tableFragLeft, tableFragTop, tableFragWidth, tableFragHeight;
		
		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");

		try
		{
			// For each table, a refresh policy (exef) takes priority: it yields only method 158
			// and the geometry fields are ignored. Without it, any of fl, ft, fw or fh yields
			// method 116 with an fmt element holding the given values. For example, did a with
			// exef 2 and fl 10 sends only exef 2.
			for (int index = 0; index <emmaArray.length(); index ++)
			{
				JSONObject emmaJSON = emmaArray.getJSONObject(index);
				tableUniqueId = emmaJSON.getString("did");
				refreshPolicy = parseIntField(emmaJSON, "exef");
				tableFragLeft = parseIntField(emmaJSON, "fl");
				tableFragTop = parseIntField(emmaJSON, "ft");
				tableFragWidth = parseIntField(emmaJSON, "fw");
				tableFragHeight = parseIntField(emmaJSON, "fh");
				
				if (refreshPolicy != -1)
				{
					builder.addChild("report_manipulation");
					builder.addValueTag("report_manipulation_method", 158);
					builder.addChild("stb");
					builder.addAttribute("did", tableUniqueId);
					builder.addAttribute("exef", refreshPolicy);
					builder.closeElement();
					builder.closeElement();
					continue;
				}
					
				// An entry with neither a refresh policy nor any geometry field adds nothing to
				// the request.
				if (tableFragLeft != -1 || tableFragTop != -1 || tableFragWidth != -1 || tableFragHeight != -1)
				{
					builder.addChild("report_manipulation");
					builder.addValueTag("report_manipulation_method", 116);
					builder.addChild("stb");
					builder.addAttribute("did", tableUniqueId);
					builder.addChild("fmt");
					if (tableFragLeft != -1)
						builder.addAttribute("l", tableFragLeft);
					if (tableFragTop != -1)
						builder.addAttribute("t", tableFragTop);
					if (tableFragWidth != -1)
						builder.addAttribute("w", tableFragWidth);
					if (tableFragHeight != -1)
						builder.addAttribute("h", tableFragHeight);
					builder.closeElement();
					builder.closeElement();
					builder.closeElement();
					continue;
				}			
			}
		}
		catch (JSONException e)
		{
			// A JSONException, such as a missing did, ends the loop; it is logged at INFO and the
			// manipulations built so far are still applied.
			Log.logger.logp(Level.INFO, CLASSNAME, "editEMMASourceTables", "JSONException:" + e.getMessage());
		}

		builder.addValueTag("accept_sql_manipulation", 1);

		builder.closeAll();
		return applyChanges(builder.toString());
	}
	
    private static String genMappingDeltaXML(List<MappingCreator> mappingCreators) 
    {
        // Multi-table form of the single-table mapping: one method 118 per creator, with the table
        // name taken from the creator; no pending manipulations are included.
        final WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("vss");
        xmlBuilder.addChild("vpr");        
        xmlBuilder.addChild("report_manipulations");

        for(MappingCreator creator : mappingCreators) {
            xmlBuilder.addChild("report_manipulation");
            xmlBuilder.addValueTag("report_manipulation_method", 118);
            xmlBuilder.addChild("idc");
            xmlBuilder.addAttribute("tableName", creator.getTableName());
            xmlBuilder.addAttribute("fg", 128);
            
            // column infos
            xmlBuilder.addChild(COLUMN_INFOS);   
            // getColumns is cast through a raw List to List<MappingColumn>.
            for(MappingColumn col : (List<MappingColumn>) (List) creator.getColumns()) {
                xmlBuilder.addChild(COLUMN);
                xmlBuilder.addAttribute(NAME, col.getName());
                xmlBuilder.addAttribute(DATATYPE, col.getDataType());
                xmlBuilder.addAttribute(FORMAT, col.getFormatString());
                xmlBuilder.addAttribute(OBJECT_TYPE, col.getObjectType().value());
                xmlBuilder.addAttribute(OBJECT_NAME, col.getObjectName());
                xmlBuilder.addAttribute(FORM_NAME, col.getFormName());
                xmlBuilder.closeElement();
            }

            xmlBuilder.closeElement();

            xmlBuilder.closeElement();

            xmlBuilder.closeElement();
        }
        
        xmlBuilder.addValueTag("accept_sql_manipulation", 1);

        xmlBuilder.closeAll();

        return xmlBuilder.getBuffer().toString();
    }
    
    @Override
    public WebReportInstance customMappingForEmmaSourceTables(final List<MappingCreator> mappingCreators)
            throws WebObjectsException, WebReportValidationException {
        return applyChanges(genMappingDeltaXML(mappingCreators));
    }

	@Override
	public WebReportInstance createPushDataTables(List<String> tableNames)
			throws WebObjectsException, WebReportValidationException {
		final WebXMLBuilder builder = new WebXMLBuilder();
		builder.append(genCreatePushDataTablesXML(tableNames));
		return applyChanges(builder.getBuffer().toString());
	}
	private WebXMLBuilder genCreatePushDataTablesXML(List<String> tableNames) 
	{
	    // One method 115 per name, each with a freshly generated GUID as did and fixed xt 288 and
	    // dict 65545; an empty list sends only the accept flag.
	    final WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("vss");

        xmlBuilder.addChild("vpr");
        xmlBuilder.addChild("report_manipulations");
        
        for (int i = 0; i < tableNames.size(); i++) {
        	String tableName = tableNames.get(i);
            xmlBuilder.addChild("report_manipulation");
            xmlBuilder.addValueTag("report_manipulation_method", 115);
            xmlBuilder.addChild("stb");
            xmlBuilder.addAttribute("did", GUID_Generator.getGUID());
            xmlBuilder.addAttribute("n", tableName);
        	xmlBuilder.addAttribute("xt", 288);
            xmlBuilder.addAttribute("dict", 65545);
            xmlBuilder.closeElement();
            xmlBuilder.closeElement();
        }

        xmlBuilder.addValueTag("accept_sql_manipulation", 1);

        xmlBuilder.closeAll();
        return xmlBuilder;
	}
	
	public WebReportInstance clearDiscoverCache(String tableId) throws WebObjectsException, WebReportValidationException
	{
		// Method 186 for one table ID, without pending manipulations.
		final WebXMLBuilder builder = new WebXMLBuilder();
		
		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");
		
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 186);
		
		builder.addChild("stb");
		builder.addAttribute("did", tableId);
		
		builder.closeElement();
		builder.closeElement();
		
		builder.addValueTag("accept_sql_manipulation", 1);

		builder.closeAll();
		
		return applyChanges(builder.toString());
	}

    @Override
    public WebReportInstance applyChangeForReplaceObjects(List<Pair<WebObjectInfo, WebObjectInfo>> objects, int clearAll,
            int clearFilter, int clearTotalFilters) throws WebObjectsException, WebReportValidationException {
        // Method 188 request without pending manipulations: a recon element with the three clear
        // flags, and the replacement pairs as member elements inside mi/manifest_objects.
        WebReportInstance rc = null;
        try {
            final WebXMLBuilder builder = new WebXMLBuilder();

            builder.addChild("vss");
            builder.addChild("vpr");
            builder.addChild("report_manipulations");
            builder.addChild("report_manipulation");
            builder.addChild("report_manipulation_method");
            builder.addText(String.valueOf(188));
            builder.closeElement();
            
            // add recon attributes
            builder.addChild("recon").addAttribute("clr_a", clearAll).addAttribute("clr_f", clearFilter)
                               .addAttribute("clr_fs", clearTotalFilters);
            
            builder.addChild("mi");
            builder.addChild("manifest_objects");
            
            // appendReplaceObjects returns the builder it was given, so child and builder are the
            // same object from here on.
            WebXMLBuilder child = appendReplaceObjects(builder, objects);
            
            child.closeElements("manifest_objects", true);
            child.closeElements("mi", true);
            child.closeElements("recon", true);                       
            child.closeElements("report_manipulation", true);
            
            child.addChild("accept_partial_result");
            child.addText(acceptPartialResults?"1":"0");
            child.closeElement();

            child.addChild("accept_sql_manipulation");
            child.addText(acceptSQLManipulation?"1":"0");
            child.closeElement();
            child.closeElements("report_manipulations", true);
            child.closeElements("vpr", true);
            child.closeElements("vss", true);
            
            
            // Sent with a count of 1 straight to the private applyChanges, so the request is not
            // parsed or counted first.
            return rc = this.applyChanges(child.getBuffer().toString(), 1, INCLUDE_ALL_ROWS);

        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "applyChangeForReplaceObjects", rc);
        }
    }

    private WebXMLBuilder appendReplaceObjects(WebXMLBuilder curBuilder, List<Pair<WebObjectInfo, WebObjectInfo>> objects)
    {
        
        // Each pair becomes member/key with the original's ID and type and a value sibling with
        // the replacement's ID and type, or an empty value when the replacement is null; a null
        // original throws IllegalArgumentException before anything reaches curBuilder.
        WebXMLBuilder child = new WebXMLBuilder();
        for(Pair<WebObjectInfo, WebObjectInfo> pair : objects){
            
            if (pair.getLeft() == null)
                throw new IllegalArgumentException("Replacement pair must contain original object");
            
            WebObjectInfo left = pair.getLeft(), right = pair.getRight();
            
            if (right != null){
                
                child.addChild("member")
                     .addChild("key")
                     .addAttribute("oid", left.getID()).addAttribute("ot", left.getType())
                     .addSibling("value")
                     .addAttribute("oid", right.getID()).addAttribute("ot", right.getType())
                     .closeAll();					
            } else {
                
                child.addChild("member")
                     .addChild("key")
                     .addAttribute("oid", left.getID()).addAttribute("ot", left.getType())
                     .addSibling("value")
                     .closeAll();					
            }
        }
        
        // Members are built in a separate builder whose closeAll calls close only its own
        // elements; the result is then inserted into the caller's builder as raw XML.
        curBuilder.addRawXML(child.toString());
        return curBuilder;
    }

    private boolean isPreviewRowsValid()
    {        
        return previewRows == -1 || previewRows >=1;
    }

    public int getExecutionFlagsExtension()
    {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getExecutionFlagsExtension", "Property value", String.valueOf(executionFlagsExtension));
        return executionFlagsExtension;
    }

    /**
     * Stored as given; only the three-argument private applyChanges sends it to the server.
     */
    public void setExecutionFlagsExtension(int executionFlags)
    {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlagsExtension", "Property value", String.valueOf(executionFlags));
        this.executionFlagsExtension = executionFlags;
    }
	
	/**
	 * Mutable out parameter through which getFullDeltaXML tells its caller whether a delta was
	 * found.
	 */
	private static class BoolWrapper
	{
		boolean flag = false;
	}
	
	/**
	 * SAX handler for the rebuild result: it writes the outer object's manipulationType and
	 * validationLevel directly and keeps the reject code and description for processResultXML to
	 * read.
	 */
	private class DeltaResultHandler extends AbstractHandler
	{
		
		private boolean inDeltaResult = false;
		
		private String errorDesc = "";
		private int errorCode = 0;
		
		DeltaResultHandler()
		{
		}

		String getErrorDescription()
		{
			return errorDesc;
		}
		
		int getErrorCode()
		{
			return errorCode;
		}
		
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException
		{
			// Only an apply_delta_xml_result element at depth 1 switches reading on and resets
			// both outer fields to 0.
			if (depth == 1)
			{
				if ("apply_delta_xml_result".equals(localName))
				{
					inDeltaResult = true;
					manipulationType = 0;
					validationLevel = 0;
				}
			}
		}
		
		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
		{
			if (inDeltaResult)
			{
				// Children are read at depth 2 on their end tag, using the collected text; a
				// non-numeric value becomes 0, and an errorCode of 0 means processResultXML raises
				// nothing.
				if (depth == 2)
				{
					if ("manipulation_type".equals(localName))
					{
						try
						{
							manipulationType = Integer.parseInt(getText());
						}
						catch (NumberFormatException e)
						{
							manipulationType = 0;
						}
					}
					else if ("validation_level".equals(localName))
					{
						try
						{
							validationLevel = Integer.parseInt(getText());
						}
						catch (NumberFormatException e)
						{
							validationLevel = 0;
						}						
					}
					else if ("reject_error_code".equals(localName))
					{
						try
						{
							errorCode = Integer.parseInt(getText());
						}
						catch (NumberFormatException e)
						{
							errorCode = 0;
						}						
					}
					else if ("reject_error_description".equals(localName))
					{
						// The description is kept as raw text and becomes the message of the
						// WebReportValidationException that processResultXML throws.
						errorDesc = getText();
					}
				}
			}
		}
	}
}
