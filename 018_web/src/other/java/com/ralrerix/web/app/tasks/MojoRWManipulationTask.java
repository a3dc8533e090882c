/*
 * Runs a report manipulation request driven by one JSON "params" argument, which prepareBean
 * parses into a per-thread cache that later steps of the same request read: getStyleName,
 * overrideActualParameters and handleEvent. handleEvent replays the JSON "actions" list into an
 * RWDelta, flushing it early for actions marked nonDelta and sending the rest as one delta XML. It
 * then records partial update and partial retrieval targets on the bean before the base event
 * handling runs. collectData and transformBean switch to a reduced JSON answer carrying only the
 * state ID when "suppressData" is true, and collectData resubmits itself while the result is not
 * yet ready.
 */
package com.ralrerix.web.app.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.config.ArgumentInfo;
import com.ralrerix.web.app.tasks.config.EventInfo;
import com.ralrerix.web.app.transforms.AbstractDocumentTransform;
import com.ralrerix.web.app.utils.AndroidUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.RWDelta;
import com.ralrerix.web.objects.RWManipulationBuilder;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGraphProperty;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MojoRWManipulationTask extends BeanTask implements EnumDSSXMLRWManipulationMethod
{
    private static final String CLASSNAME = "com.ralrerix.web.app.tasks.MojoRWManipulationTask";
	/**
	 * Default, in milliseconds, for the polling frequency parameter; collectData also sleeps for
	 * the polling value before each resubmission.
	 */
	private static final int TASK_PARAM_DEFVALUE_POLLING_FREQUENCY = 100;
	/**
	 * Event ID used for the event that prepareEventRequestKeys prepends when "updateChanges" is
	 * sent.
	 */
	private static final String CHANGES_EVENT_ID = String.valueOf(2048135);
    protected static final String PARAM_NAME_MESSAGE_ID  = "messageID";
    protected static final String PARAM_NAME_STATE_ID = "stateID";
    protected static final String PARAM_NAME_CHANGES = "updateChanges";
    protected static final String PARAM_DESC_CHANGES = "XML String containing the changes to apply to RWD before performing manipulation";
    protected static final String EVENT_ARG_TRANSACTION_STRING = "transactionString";
	private static final String TASK_PARAM_SUPRESS_DATA= "suppressData";
	private static final String TASK_PARAM_RESOLVE_ONLY= "resolveOnly";
	private static final String TASK_PARAM_EXCLUDE_DATA= "excludeData";
	private static final String TASK_PARAM_DISABLE_PU = "disablePU";
	protected static final String EVENT_ARG_SOURCE_PARAMETER = "parameter";
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.MojoRWManipulationTask";
    
    private TaskParameterMetadata messageIDParam;
	private TaskParameterMetadata stateIDParam;
    private TaskParameterMetadata updateChanges;
    private TaskParameterMetadata jsonParam;
    private TaskParameterMetadata onAndroidParam;
    private TaskParameterMetadata supressDataParam;
    private TaskParameterMetadata resolveOnlyParam;
    private TaskParameterMetadata excludeDataParam;
    private TaskParameterMetadata disablePUParam;
    private TaskParameterMetadata noDeltaXMLParam;
    
    /**
     * Built on the first call to getEventsWithChanges and returned unchanged on every later call
     * on this instance.
     */
    private EventInfo[] eventsWithChanges;
    private MojoTemplateActionHandler templateHandler = new MojoTemplateActionHandler();
    /**
     * Parsed "params" JSON for the request on the current thread; set in prepareBean and cleared
     * in processRequest's finally block, so a pooled thread never sees a previous request's
     * actions.
     */
    private static final ThreadLocal<JSONObject> paramsCache = new ThreadLocal<JSONObject>();
    /**
     * A fresh empty map is set for each handleEvent call and removed in its finally block.
     */
    private static ThreadLocal<Map<String, String>> guidMacroMap = new ThreadLocal<Map<String, String>>();
	
	public MojoRWManipulationTask()
	{
			// Polling frequency is optional and defaults to 100.
			addPollingFrequencyParam(false, TASK_PARAM_DEFVALUE_POLLING_FREQUENCY);
			
			this.updateChanges = (TaskParameterMetadata) addParameterMetadata(PARAM_NAME_CHANGES, PARAM_DESC_CHANGES, false, null);
			// Only "params" is required; onAndroid and noDeltaXML default to "false", so
			// getBooleanValue yields false when they are absent.
			this.jsonParam = (TaskParameterMetadata) addParameterMetadata("params","parameters JSON", true, null);
			this.onAndroidParam = (TaskParameterMetadata) addParameterMetadata("onAndroid","a flag inidcation that the task request came from Android device", false, "false");
			this.noDeltaXMLParam = (TaskParameterMetadata) addParameterMetadata("noDeltaXML","an execution flag of this manipulation", false, "false");
			
			setCompressOutput(true);
	}

	/**
	 * Keeps a reference to each parameter whose name matches, as parameters are registered. A
	 * field stays null if no parameter of that name is registered, which the need* helpers check
	 * for.
	 */
	protected void registerParameterMetadata(TaskParameterMetadata param)
	{
		super.registerParameterMetadata(param);
		if (param.getName().equals(PARAM_NAME_MESSAGE_ID)) 
		{
			this.messageIDParam = param;
		}
		if (param.getName().equals(PARAM_NAME_STATE_ID)) 
		{
			this.stateIDParam = param;
		}
		if (param.getName().equals(TASK_PARAM_SUPRESS_DATA)) 
		{
			this.supressDataParam = param;
		}
		if (param.getName().equals(TASK_PARAM_RESOLVE_ONLY)) 
		{
			this.resolveOnlyParam = param;
		}
		if (param.getName().equals(TASK_PARAM_EXCLUDE_DATA)) 
		{
			this.excludeDataParam = param;
		}
		if (param.getName().equals(TASK_PARAM_DISABLE_PU)) 
		{
			this.disablePUParam = param;
		}
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		// Every failure reaches the caller as a TaskException after a warning is logged;
		// IllegalArgumentException keeps its message, and other exceptions are wrapped whole.
		try {
		    super.processRequest(context, output); 
		} catch (TaskException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", e.getMessage());
			throw e;
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", e.getMessage());
			throw new TaskException(e.getMessage(), e);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", e.getMessage());
			throw new TaskException(e);
		} finally {
			// Clears the parsed params even on failure, so the next request on this thread starts
			// without them.
			paramsCache.remove();
		}
	}

	@Override
	protected void prepareBean(BeanTaskRequestContext context) throws TaskException {
		super.prepareBean(context);
		RWBean webBean = (RWBean)context.getWebBean();
		try {
			// Freezes the bean state first, before any flag or ID below is set on it.
			webBean.freezeState();
			RWSetOIVMFlagsAddOn.setVisualizationGridFlags(webBean, true, "50:8790560,51:8790560");
			RequestKeys keys = context.getRequestKeys();
			String params = this.jsonParam.getValue(keys);
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASS_NAME, "prepareBean", "ENTRY", new Object[]{params});
			// A missing or malformed "params" string fails here and is turned into
			// TaskRequestMalformedException by the catch below.
			JSONObject p = new JSONObject(params);
			paramsCache.set(p);
			String messageID = messageIDParam.getValue(context.getRequestKeys());
			// The message ID is set only when one is sent; the state ID and polling frequency
			// below are always set.
			if (StringUtils.isNotEmpty(messageID))
				webBean.setMessageID(messageID);
			webBean.setStateID(this.stateIDParam.getIntValue(context.getRequestKeys()));
			webBean.setPollingFrequency(pollingFreqParam.getIntValue(keys));
			RWSetOIVMFlagsAddOn.optimizeRWBean(webBean, Boolean.TRUE, "50:8790560,51:8790560");
			
			if(this.onAndroidParam.getBooleanValue(keys))
				AndroidUtils.setFlagsForAndroidVisualizations(webBean);

			if(this.disablePUParam.getBooleanValue(keys))
				webBean.disablePartialDisplay();
			
			// Passes the noDeltaXML request flag to the bean; the flag defaults to false.
			webBean.setNoDelatXML(this.noDeltaXMLParam.getBooleanValue(keys));
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "prepareBean", e.getMessage());
			throw taskException(e);
		}
	}
	@Override
	protected void collectData(BeanTaskRequestContext context) throws TaskException {
		try {
			RequestKeys requestKeys = context.getRequestKeys();
			RWBean webBean = (RWBean) context.getWebBean();
			// JSON mode is saved here because suppressing data turns it off, and it is restored
			// after the base data collection.
			boolean jsonMode = webBean.isJsonMode();
			if (needSupressData(requestKeys)) {
				webBean.disablePartialDisplay();
				webBean.setJsonMode(false);
				RWInstance rwInstance;
				try {
					rwInstance = webBean.getRWInstance();
					// Result flags used for the suppressed-data request, which transformBean
					// answers with only the state ID.
					rwInstance.getResultSettings().setResultFlags(167772160);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "collectData",
						"Error while trying to retrieve RWInstance: " + e.getMessage());
					throw new TaskException(e);
				}
			}
			if(needExcludeData(requestKeys))
			{
				try 
				{
					// With excludeData the detail flags are set on the result settings; if the
					// instance cannot be fetched, only a warning is logged and collection goes on.
					webBean.getRWInstance().getResultSettings().setJsonContextDetailFlags(4);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "collectData", e.getMessage());
				}
			}
			super.collectData(context);
			webBean.setJsonMode(jsonMode);
		} catch (TaskInternalException tiex) {
			// The log message below names this code as a result that is not ready yet. The task
			// sleeps for the polling frequency (default 100 ms) and calls collectData again, so a
			// result that is ready after three polls returns through three nested calls.
			if (tiex.getTaskErrorCode().intValue() == -2147468903) {
				int pollingFrequency = this.pollingFreqParam.getIntValue(context.getRequestKeys());
				Log.logger.logp(Level.WARNING, CLASSNAME, "collectData", 
						"Task call would fail due to MSI_INBOX_MSG_RSLT_NOT_READY. Trapping and resubmitting.");
				WebStatsHelper.sleep(pollingFrequency, CLASSNAME, "collectData");
				collectData(context);
			} else if(tiex.getTaskErrorCode().intValue() == -2147466604) {
				// For this code the document error detail is joined with "<br/>" and appended
				// HTML-encoded to the message, with status 500 and the original task error code.
				// With no detail, the original exception is rethrown.
				String errMsg = AbstractDocumentTransform.getErrorMessageFromMSTRDocumentException(tiex.getCause(), "<br/>");
				if (StringUtils.isNotEmpty(errMsg)) {
					TaskException tex = new TaskException(tiex.getMessage() + "<br/>" + HTMLHelper.encode(errMsg), tiex);
					tex.setStatusCode(500);
					tex.setTaskErrorCode(tiex.getTaskErrorCode());
					throw tex;
				} else
					throw tiex;
			} else
				throw tiex;
		}
	}
	
	/**
	 * True only when the parameter is registered, its value is non-empty and it parses as true,
	 * ignoring case: "TRUE" gives true, while "1" or "yes" gives false.
	 */
	private boolean needSupressData(RequestKeys requestKeys)
	{
		boolean needSupress = false;
		if (this.supressDataParam != null)
		{
			String supressValue = this.supressDataParam.getValue(requestKeys);
			if (StringUtils.isNotEmpty(supressValue))
			{
				needSupress = Boolean.parseBoolean(supressValue);
			}
		}
		return needSupress;
	}

	/**
	 * Same rule as needSupressData, applied to the "resolveOnly" parameter.
	 */
	private boolean needResolveOnly(RequestKeys requestKeys)
	{
		boolean needSupress = false;
		if (this.resolveOnlyParam != null)
		{
			String supressValue = this.resolveOnlyParam.getValue(requestKeys);
			if (StringUtils.isNotEmpty(supressValue))
			{
				needSupress = Boolean.parseBoolean(supressValue);
			}
		}
		return needSupress;
	}
	
	/**
	 * Same rule as needSupressData, applied to the "excludeData" parameter.
	 */
	private boolean needExcludeData(RequestKeys requestKeys)
	{
		boolean needExlcude = false;
		if (this.excludeDataParam != null)
		{
			String value = this.excludeDataParam.getValue(requestKeys);
			if (StringUtils.isNotEmpty(value))
			{
				needExlcude = Boolean.parseBoolean(value);
			}
		}
		return needExlcude;
	}
	@Override
	protected void transformBean(BeanTaskRequestContext context, TaskOutput output) throws TaskConfigurationException {
		if (needSupressData(context.getRequestKeys()))
		{
			// For suppressed data the normal transforms are cleared, and the content becomes a
			// JSON block holding only "stid", the instance state ID.
			Transformable xfa = (com.ralrerix.web.beans.Transformable) (context.getWebComponent());
			xfa.clearTransforms();
			context.setContentType("JSON");
			RWBean webBean = (RWBean)context.getWebBean();
			Block temp = BlockFactory.getInstance().newBlock();
			try {
				temp.put("stid", webBean.getRWInstance().getStateID());
				output.getPrimaryContent(true).append(temp);
			} catch (WebBeanException e) {
				throw new TaskConfigurationException(e);
			}
		}
		// The base transform step still runs in both cases.
		super.transformBean(context, output);
	}

    protected void prepareEventRequestKeys(RequestKeys requestkeys, EventInfo[] events) {

		// A non-empty "updateChanges" value puts the changes event ahead of the configured events,
		// so the change XML is applied before the other events are prepared.
		if (StringUtils.isNotEmpty(updateChanges.getValue(requestkeys))) {
			super.prepareEventRequestKeys(requestkeys, this.getEventsWithChanges(events));
		} else 
			super.prepareEventRequestKeys(requestkeys, events);
	}

	@Override
	protected String getStyleName(BeanTaskRequestContext context) throws TaskRequestMalformedException {
		try {
			RWBean webBean = (RWBean)context.getWebBean();
			// JSON mode always uses "JsonRWDStyle"; otherwise the style name must be present at
			// params.style.name, or a JSONException becomes TaskRequestMalformedException.
			return webBean.isJsonMode() ? "JsonRWDStyle" : paramsCache.get().getJSONObject("style").getString("name");
		} catch (JSONException e) {
			throw taskException(e);
		}
	}

	@Override
	protected void overrideActualParameters(BeanTaskRequestContext context, TransformInstance transformInst)
		throws TaskRequestMalformedException
	{
		try {
			// params.style must exist, but its "params" object is optional; without it, or without
			// formal parameters on the transform, nothing is overridden.
			JSONObject styleParams = paramsCache.get().getJSONObject("style").optJSONObject("params");
			if (styleParams == null)
				return;
			FormalParameters formalParams = transformInst.getTransform().getFormalParams();
			if (formalParams == null)
				return;
			Iterator iter = styleParams.keys();
			while(iter.hasNext()) {
				String key = (String)iter.next();
				// Keys that the transform does not declare are skipped. For example, style params
				// {"a":1,"b":2} set only "a" on a transform that declares only "a".
				if (formalParams.containsFormalParameter(key)) {
					formalParams.getFormalParameter(key).setValue(styleParams.get(key));
				}
			}
		} catch (JSONException e) {
			throw taskException(e);
		}
	}
	
	/**
	 * Logs the cause at SEVERE and returns a generic malformed-request exception naming the task
	 * ID; callers throw the result.
	 */
	private TaskRequestMalformedException taskException(Exception ex)
	{
		Log.logger.logp(Level.SEVERE, CLASS_NAME, "setXMLLayoutProperty", "EXCEPTION", ex);
		return new TaskRequestMalformedException("The task '" + getID() + "' could not be completed due to an event handling error.");	
	}
	
	/**
	 * Round-trips through the JSON text to get the Gson object type that RWManipulationBuilder
	 * handler methods take.
	 */
	private JsonObject convertJSON(JSONObject jso)
	{
		JsonParser parser = new JsonParser();
		String str = jso.toString();
		JsonObject ret = parser.parse(str).getAsJsonObject();
		return ret;
	}
	
	protected void handleEvent(BeanTaskRequestContext context) throws TaskException {
		try 
		{
			guidMacroMap.set(new HashMap<String, String>());
			RWBean webBean = (RWBean)context.getWebBean();
			RWDelta d = new RWDelta();
			RequestKeys requestKeys = context.getRequestKeys();
			// The "actions" array is required; if it is missing, the JSONException ends in
			// TaskRequestMalformedException.
			JSONArray acts = paramsCache.get().getJSONArray("actions");
            Method handler;
            String actName;
            JSONObject act;

            if (needResolveOnly(requestKeys)) {
            	try {
            		RWSettings settings = webBean.getRWInstance().getResultSettings();
					// Adds bit 0x20000 to the execution flags, leaving the existing flags set; if
					// the instance cannot be fetched, only a warning is logged.
					settings.setExecutionFlags(settings.getExecutionFlags() | 0x20000);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASSNAME, "handleEvent", e.getMessage());
				}
            }

			if(acts.length() > 0)
			{
				for (int i = 0, icnt = acts.length(); i < icnt; i++) 
				{
					act = acts.getJSONObject(i);
					// A "nonDelta" action first sends and clears the deltas gathered so far, so it
					// runs against an instance that already has the earlier changes.
					if(act.optBoolean("nonDelta"))
						applyDeltas(webBean, d);
					actName = act.getString("act");
					// each action is dispatched to an "<act>Handler" method, first here, then in the builder
					try
					{
						// getDeclaredMethod finds only handlers declared in this class, including
						// private ones. For example, act "saveGraphProperties" resolves to
						// saveGraphPropertiesHandler. An exception thrown inside the handler
						// escapes as InvocationTargetException to the outer catch.
						handler = MojoRWManipulationTask.class.getDeclaredMethod(actName + "Handler", new Class[]{ RWDelta.class, JSONObject.class, RWBean.class});
						handler.invoke(this, new Object[]{d, act, webBean});
					}
					catch(NoSuchMethodException e)
					{
						try
			            {
							// A new builder is made for each action that falls through to it, and
							// it receives the action converted to a Gson object.
							RWManipulationBuilder builder = new RWManipulationBuilder(webBean.getRWInstance());
							Method builderMethod = RWManipulationBuilder.class.getDeclaredMethod(actName + "Handler", new Class[]{RWDelta.class, JsonObject.class, WebObjectsFactory.class });
			            	builderMethod.invoke(builder, new Object[]{d, convertJSON(act), webBean.getSessionInfo().getFactory()});
			            }
			            catch (NoSuchMethodException ex)
			            {
			            	// "updateTemplate" in any letter case goes to the template handler;
			            	// any other unmatched action name fails the whole request.
			            	if ("updateTemplate".equalsIgnoreCase(actName))
			            	{
			            		templateHandler.handleActions(d, act, webBean);
			            	}
			            	else 
			                	throw new TaskException("");
			            }
			            catch (InvocationTargetException ex)
			            {
			            	// The builder handler's own exception becomes the cause, not the
			            	// reflection wrapper.
			            	throw new TaskException(ex.getTargetException());
			            }
			            catch (Exception ex)
			            {
			            	throw new TaskException(ex);
			            }
					}
				}
				// All deltas not flushed by nonDelta actions are sent together once the loop ends;
				// this runs only when the actions array is non-empty.
				String xmlString = d.getXml();
				webBean.getRWInstance().getRWManipulator().addDeltaXML(xmlString);
			}
			

			
	        // Partial update targets are optional, and so are each of nodes, selectors and
	        // objects. Each object entry must carry "id", "type" and "flag".
	        JSONObject pu = paramsCache.get().optJSONObject("partialUpdate");
			if(pu != null)
			{
				JSONArray a = pu.optJSONArray("nodes");
				if(a != null)
				{
					for (int i = 0, icnt = a.length(); i < icnt; i++)
						webBean.addUpdatedNode(a.getString(i));
				}

		        a = pu.optJSONArray("selectors");
				if(a != null)
				{
					for (int i = 0, icnt = a.length(); i < icnt; i++)
					{
						webBean.addUpdatedControlUnit(a.getString(i));
					}
				}

		        a = pu.optJSONArray("objects");
				if(a != null)
				{
					JSONObject o;
					for (int i = 0, icnt = a.length(); i < icnt; i++)
					{
						o = a.getJSONObject(i);
						webBean.addUpdatedObjects(o.getString("id"), o.getInt("type"), o.getInt("flag"));
					}
				}
			}
			
	        // Partial retrieval lists display units to return, plus optional per-key filter
	        // properties.
	        JSONObject pr = paramsCache.get().optJSONObject("partialRetrieval");
			if(pr != null)
			{
				JSONArray a = pr.optJSONArray("nodes");
				if(a != null)
				{
					for (int i = 0, icnt = a.length(); i < icnt; i++)
						webBean.addPartialDisplayUnit(a.getString(i));
				}

				JSONObject props = pr.optJSONObject("filters");
				if(props != null)
				{
					JSONObject o;
					String[] keys = JSONObject.getNames(props);
					for (String key:keys) {
						String defn = "";
						String data = "";
						// A filter value that is not an object is recorded with empty defn and
						// data; an object value must have both "data" and "defn".
						o = props.optJSONObject(key);
						if (o != null) {
							data = o.getString("data");
							defn = o.getString("defn");
						}
						webBean.addPartialDisplayUnitFilterProps(key, defn, data);
					}
				}
			}

			// The base event handling runs only after every manipulation and partial target is
			// recorded.
			super.handleEvent(context);
		} 
		catch (InvocationTargetException e)
		{
			// A TaskException thrown by a handler of this class is rethrown as is; other targets
			// are wrapped.
			Throwable t = e.getTargetException();
			if (t instanceof TaskException)
				throw (TaskException)t;
			throw new TaskException(e);
		} catch (TaskException e) {
			throw e;
		} catch (WebObjectsException e) {
			// Report object errors keep their error code, with an HTML-encoded message and status
			// 500.
			TaskException tex = new TaskException(HTMLHelper.encode(e.getMessage()), e);
			tex.setStatusCode(500);
			tex.setTaskErrorCode(e.getErrorCode());
			throw tex;
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "handleEvent", e.getMessage());
			throw taskException(e);
		} finally {
			guidMacroMap.remove();
		}
    }
    
    /**
     * Does nothing when no deltas are pending. Otherwise it sends them, polls the instance status,
     * and resets the delta so the same changes are not sent again at the end of handleEvent.
     */
    private void applyDeltas(RWBean webBean, RWDelta d) throws WebBeanException, WebObjectsException
    {
		if(d.hasDeltas())
		{
	        RWInstance inst = webBean.getRWInstance();
			String xmlString = d.getXml();
			inst.getRWManipulator().addDeltaXML(xmlString);
			inst.pollStatusOnly();
			d.reset();
		}
    }

    /**
     * Splits the named string by a regular expression; an absent value gives optString's default.
     */
    private String[] splitArray(JSONObject act, String name, String splitExpr) throws TaskException
    {
        return act.optString(name).split(splitExpr);
    }
    
	/**
	 * Builds the event whose "transactionString" argument is read from the request parameter named
	 * "updateChanges".
	 */
	private static EventInfo getChangesEvent()
	{
		EventInfo event = new EventInfo(String.valueOf(CHANGES_EVENT_ID));
		ArgumentInfo arg = new ArgumentInfo(EVENT_ARG_TRANSACTION_STRING);
		arg.setSource(EVENT_ARG_SOURCE_PARAMETER);
		arg.setValue(PARAM_NAME_CHANGES);
		event.addArgumentInfo(arg);
		return event;
	}
	
	private EventInfo[] getEventsWithChanges(EventInfo[] events)
	{
		// The cached array is built from the events passed on the first call only.
		if(eventsWithChanges == null)
		{
			// Index 0 holds the changes event, and the given events shift up by one: two events
			// produce an array of three.
			eventsWithChanges = new EventInfo[events.length + 1];
			eventsWithChanges[0] = getChangesEvent();
			for(int i = 0, icnt = events.length; i < icnt; i++)
				eventsWithChanges[i + 1] = events[i];
		}
		return eventsWithChanges;
	}
    
    private void graphPropertiesManipulations(RWDelta d, WebGraphProperties properties, String absoluteKey)
    {
    	// The delta is always opened and closed, so properties with empty XML still add a delta
    	// with no content.
    	d.startDelta(37);
    	String value = properties.getXML();
    	// With XML present, the delta targets tree type 1 and the given node key, carrying the
    	// full property XML.
    	if (StringUtils.isNotEmpty(value))
    	{
    		d.addValueTag("rw_tree_type", 1);
    		d.addValueTag("rw_node_key", absoluteKey);
    		d.addRawXML(value);
    	}
    	d.endDelta();
    }
	
    /**
     * Applies the given property values to the graph at "nodeKey", then records the whole property
     * set as one delta.
     */
    private void saveGraphPropertiesHandler(RWDelta d, JSONObject json, RWBean webBean) throws Exception
    {
    	JSONObject props = json.getJSONObject("properties");
    	String absoluteKey = json.getString("nodeKey");
    	WebGraphProperties graphProperties = webBean.getRWInstance().getGraphObject(absoluteKey).getGraphProperties();
		
    	WebGraphProperty gp;
    	Iterator iter = props.keys();
    	int controlId, controlType, valueType;
    	String key, tokens[];
    	while(iter.hasNext())
    	{
    		key = (String)iter.next();
    		tokens = key.split("\u001E");
    		controlId = Integer.valueOf(tokens[0]);
    		controlType = Integer.valueOf(tokens[1]);
    		valueType = -1;
    		if(tokens.length == 3)
    		{
    			valueType = Integer.valueOf(tokens[2]);
    		}
    		// Keys that match no graph property are skipped silently.
    		gp = graphProperties.findGraphProperty(controlId, controlType, valueType);
    		if(gp != null)
    			gp.setValue(props.get(key).toString());
    	}
    	graphPropertiesManipulations(d, graphProperties, absoluteKey);
    }

    /**
     * Handled here rather than only by the builder so that the node is also marked as updated.
     */
    public void saveViewFilterLimitHandler(RWDelta d, JSONObject json, RWBean webBean) throws Exception
    {
    	String absoluteKey = json.getString("nodeKey");
		
    	RWManipulationBuilder builder = new RWManipulationBuilder(webBean.getRWInstance());
    	// The builder handler with the same name does the actual manipulation on the converted
    	// JSON.
    	builder.saveViewFilterLimitHandler(d, convertJSON(json), webBean.getSessionInfo().getFactory());
    	webBean.addUpdatedNode(absoluteKey);
    }
}
