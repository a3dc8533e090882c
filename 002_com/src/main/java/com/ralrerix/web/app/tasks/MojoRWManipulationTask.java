/*
 * Carries out a document-manipulation task whose work is described by a JSON "params" request
 * parameter. prepareBean sets up the bean and caches the parsed JSON in a thread-local.
 * handleEvent then walks the JSON's "actions" array and, for each action, calls the method named
 * after its "act" value plus "Handler". Each handler appends delta XML to one shared RWDelta, acts
 * on the document instance at once, or both. The collected XML reaches the instance's manipulator
 * in one call, or earlier when an action is marked nonDelta, after which the partial-update and
 * partial-retrieval targets are registered on the bean. collectData, getStyleName,
 * overrideActualParameters and transformBean add suppressed-data mode, a retry for not-ready
 * results and style selection from the same cached JSON, which processRequest clears when the
 * request ends.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SerializerParameters;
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
import com.ralrerix.web.objects.RWConditionSelectorHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.RWDelta;
import com.ralrerix.web.objects.RWFormatFactory;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebDrillPathHelper;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionParser;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatHost;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGraphProperty;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebParsedTokenStreamParser;
import com.ralrerix.web.objects.WebPropertyObj;
import com.ralrerix.web.objects.WebPropertySet;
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
import com.ralrerix.webapi.MSTRWebAPIException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MojoRWManipulationTask extends BeanTask implements EnumDSSXMLRWManipulationMethod {
	/**
	 * Source class name for most log calls in this class; collectData's SEVERE log uses CLASS_NAME
	 * instead, which holds the same text as a literal.
	 */
	private static final String CLASSNAME = MojoRWManipulationTask.class.getName();
	/**
	 * Default for the polling-frequency parameter. prepareBean hands that parameter to the bean,
	 * and collectData also sleeps for it before resubmitting a not-ready request.
	 */
	private static final int TASK_PARAM_DEFVALUE_POLLING_FREQUENCY = 100;
	/**
	 * Identifier of the extra event built by getChangesEvent. It joins the event list only when
	 * the updateChanges parameter is non-empty.
	 */
	private static final String CHANGES_EVENT_ID = String.valueOf(2048135);
	/**
	 * The constructor does not create messageID and stateID; registerParameterMetadata picks up
	 * the metadata the base class registers under these names.
	 */
	protected static final String PARAM_NAME_MESSAGE_ID = "messageID";
	protected static final String PARAM_NAME_STATE_ID = "stateID";
	/**
	 * A non-empty value of this request parameter switches prepareEventRequestKeys to the event
	 * list that starts with the changes event.
	 */
	protected static final String PARAM_NAME_CHANGES = "updateChanges";
	protected static final String PARAM_DESC_CHANGES = "XML String containing the changes to apply to RWD before performing manipulation";
	/**
	 * The changes event carries one argument under this name. The argument's source is a request
	 * parameter, and its value is the updateChanges parameter name.
	 */
	protected static final String EVENT_ARG_TRANSACTION_STRING = "transactionString";
	/**
	 * Like messageID and stateID, these two are captured only if the base class registers
	 * parameters with these names, which is why needSupressData checks for null.
	 */
	private static final String TASK_PARAM_SUPRESS_DATA = "suppressData";
	private static final String TASK_PARAM_DISABLE_PU = "disablePU";
	protected static final String EVENT_ARG_SOURCE_PARAMETER = "parameter";
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.MojoRWManipulationTask";

	/**
	 * registerParameterMetadata fills the first two and the last two of these fields, and the
	 * constructor fills the middle three. Any of the captured ones stays null when no parameter of
	 * that name is registered.
	 */
	private TaskParameterMetadata messageIDParam;
	private TaskParameterMetadata stateIDParam;
	private TaskParameterMetadata updateChanges;
	private TaskParameterMetadata jsonParam;
	private TaskParameterMetadata onAndroidParam;
	private TaskParameterMetadata supressDataParam;
	private TaskParameterMetadata disablePUParam;
	/**
	 * Short JSON keys that addNumberFormaterToDelta reads from a number-format request, e.g. "c"
	 * for the category and "ndp" for the decimal places.
	 */
	private static final String PARAM_CATEGORY = "c";
    private static final String PARAM_FORMAT = "f";
    private static final String PARAM_DECIMAL_PLACES = "ndp";
    private static final String PARAM_THOUSAND_SEPARATOR = "nth";
    private static final String PARAM_CURRENCY_SYMBOL = "ncs";
    private static final String PARAM_CURRENCY_POSITION = "ncp";
    private static final String PARAM_NEGATIVE_NUMBERS = "nnn";
    /**
     * Category codes that choose which extra properties addNumberFormaterToDelta writes. Any other
     * code, including the reset code -3, adds only the Category and Format entries or the reset
     * entries.
     */
    private static final int PARAM_CATEGORY_FIXED = 0;
    private static final int PARAM_CATEGORY_CURRENCY = 1;
    private static final int PARAM_CATEGORY_PERCENTAGE = 4;
    private static final int PARAM_CATEGORY_SCIENTIFIC = 6;
    /**
     * Property names written as the n attribute of each pr element inside the FormattingNumber
     * property set.
     */
    private static final String PROPERTY_CATEGORY = "Category";
    private static final String PROPERTY_DECIMALPLACES = "DecimalPlaces";
    private static final String PROPERTY_THOUSANDSEPARATOR = "ThousandSeparator";
    private static final String PROPERTY_CURRENCYSYMBOL = "CurrencySymbol";
    private static final String PROPERTY_CURRENCYPOSITION = "CurrencyPosition";
    private static final String PROPERTY_FORMAT = "Format";

    private static final String PROPERTY_NEGATIVENUMBERS = "NegativeNumbers";

    
	/**
	 * Event list with the changes event at index 0. It is built on the first call to
	 * getEventsWithChanges, and this task instance reuses it for every later request, whatever
	 * events those requests pass.
	 */
	private EventInfo[] eventsWithChanges;
    /**
     * Receives every "updateTemplate" action; this class only forwards the shared delta, the
     * action JSON and the bean to it.
     */
    private MojoTemplateActionHandler templateHandler = new MojoTemplateActionHandler();
	/**
	 * Parsed "params" JSON of the request on the current thread. prepareBean stores it;
	 * handleEvent, getStyleName and overrideActualParameters read it; processRequest removes it in
	 * its finally block so a reused thread never sees an earlier request's actions.
	 */
	private static final ThreadLocal<JSONObject> paramsCache = new ThreadLocal<JSONObject>() {};
	/**
	 * Per-thread map that handleEvent replaces with an empty one before dispatching actions and
	 * removes in its finally block, so it exists only while one request's actions run.
	 */
	private static ThreadLocal<Map<String, String>> guidMacroMap= new ThreadLocal<Map<String,String>>();
	/**
	 * Delegate for "applyDEChanges" actions, constructed with this task.
	 */
	private MojoDEActionHandlers deHandler = new MojoDEActionHandlers(this);

	/**
	 * Separator (U+001F) between the parallel groups of a visualization selector request;
	 * setSelectorElementsHandler splits on it through splitArray.
	 */
	private static final String GROUP_SEPARATOR = "\u001f";
	/**
	 * Separator (U+001E) between the parts of a key context. It also separates the entries of
	 * several packed lists: element IDs, default format types, attribute and form IDs, and graph
	 * property IDs.
	 */
	private static final String KEY_CONTEXT_SEPARATOR = "\u001e";

	/**
	 * Registers four parameters: the optional polling frequency (default 100), the optional
	 * updateChanges XML, the required "params" JSON and the optional onAndroid flag (default
	 * "false"). It also asks for compressed output.
	 */
	public MojoRWManipulationTask() {
		addPollingFrequencyParam(false, TASK_PARAM_DEFVALUE_POLLING_FREQUENCY);
		updateChanges = addParameterMetadata(PARAM_NAME_CHANGES, PARAM_DESC_CHANGES, false, null);
		jsonParam = addParameterMetadata("params", "parameters JSON", true, null);
		onAndroidParam = addParameterMetadata("onAndroid", "a flag inidcation that the task request came from Android device", false, "false");
		setCompressOutput(true);
	}

	/**
	 * Called for each parameter the base class registers. The four name checks are independent: a
	 * parameter with one of these names lands in the matching field, and any other name leaves all
	 * fields unchanged.
	 */
	@Override
	protected void registerParameterMetadata(TaskParameterMetadata taskParameterMetadata) {
		super.registerParameterMetadata(taskParameterMetadata);
		if (taskParameterMetadata.getName().equals(PARAM_NAME_MESSAGE_ID)) {
			messageIDParam = taskParameterMetadata;
		}
		if (taskParameterMetadata.getName().equals(PARAM_NAME_STATE_ID)) {
			stateIDParam = taskParameterMetadata;
		}
		if (taskParameterMetadata.getName().equals(TASK_PARAM_SUPRESS_DATA)) {
			supressDataParam = taskParameterMetadata;
		}
		if (taskParameterMetadata.getName().equals(TASK_PARAM_DISABLE_PU)) {
			disablePUParam = taskParameterMetadata;
		}
	}

	/**
	 * Runs the base request processing. A TaskException passes through unchanged and any other
	 * exception is wrapped in one; in every case the thread's cached params JSON is dropped
	 * afterwards.
	 */
	@Override
	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput) throws TaskException {
		try {
			super.processRequest(taskRequestContext, taskOutput);
		} catch (TaskException taskException) {
			taskException.printStackTrace();
			throw taskException;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new TaskException(exception);
		}  finally {
			// Cleared even when processing fails, so the next request served by this thread starts
			// with no cached JSON.
			paramsCache.remove();
		}
	}

	/**
	 * Sets up the bean after the base class prepares it. It freezes the bean's state, applies
	 * visualization grid flags, parses and caches the "params" JSON, copies the message ID, state
	 * ID and polling frequency, then applies the Android and partial-display options. Any
	 * exception, including malformed JSON, is logged and turned into a
	 * TaskRequestMalformedException.
	 */
	@Override
	protected void prepareBean(BeanTaskRequestContext beanTaskRequestContext) throws TaskException {
		super.prepareBean(beanTaskRequestContext);
		RWBean rwBean = (RWBean) beanTaskRequestContext.getWebBean();
		try {
			rwBean.freezeState();
			RWSetOIVMFlagsAddOn.setVisualizationGridFlags(rwBean, true, "50:8790560,51:8790560");
			RequestKeys requestKeys = beanTaskRequestContext.getRequestKeys();
			String params = jsonParam.getValue(requestKeys);
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "prepareBean", "ENTRY", new Object[]{params});
			}
			// A malformed value throws JSONException here, and the catch below reports it as a
			// malformed request before anything is cached.
			JSONObject jsonObject = new JSONObject(params);
			// Must be cached before handleEvent, getStyleName and overrideActualParameters run,
			// because they reach the JSON only through paramsCache.get().
			paramsCache.set(jsonObject);
			String messageID = messageIDParam.getValue(beanTaskRequestContext.getRequestKeys());
			// An empty or absent message ID leaves whatever message ID the bean already has.
			if (StringUtils.isNotEmpty(messageID)) {
				rwBean.setMessageID(messageID);
			}
			// The state ID is set unconditionally from the parameter's int value.
			rwBean.setStateID(stateIDParam.getIntValue(beanTaskRequestContext.getRequestKeys()));
			rwBean.setPollingFrequency(pollingFreqParam.getIntValue(requestKeys));
			RWSetOIVMFlagsAddOn.optimizeRWBean(rwBean, Boolean.TRUE, "50:8790560,51:8790560");

			// Android-specific visualization flags are applied only when onAndroid parses as true;
			// the parameter defaults to "false".
			boolean onAndroid = this.onAndroidParam.getBooleanValue(requestKeys);
			if (onAndroid) {
				AndroidUtils.setFlagsForAndroidVisualizations(rwBean);
			}
			if (disablePUParam.getBooleanValue(requestKeys)) {
				rwBean.disablePartialDisplay();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			throw taskException(exception);
		}
	}

	/**
	 * Collects data through the base class, optionally in suppressed-data mode. Two server error
	 * codes get special handling: a not-ready result is retried after a sleep, and a document
	 * error gets its detailed message appended.
	 */
	@Override
	protected void collectData(BeanTaskRequestContext beanTaskRequestContext) throws TaskException {
		try {
			RequestKeys requestKeys = beanTaskRequestContext.getRequestKeys();
			RWBean rwBean = (RWBean) beanTaskRequestContext.getWebBean();
			boolean jsonMode = rwBean.isJsonMode();
			// In suppressed-data mode, partial display is turned off, JSON mode is switched off
			// for the collection, and the instance's result flags are replaced with a fixed value,
			// all before the base class runs.
			if (needSupressData(requestKeys)) {
				rwBean.disablePartialDisplay();
				rwBean.setJsonMode(false);
				try {
					rwBean.getRWInstance().getResultSettings().setResultFlags(167772160);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "collectData", "Error while trying to retrieve RWInstance: " + e.getMessage());//$NON-NLS-1$
					throw new TaskException(e);
				}
			}
			super.collectData(beanTaskRequestContext);
			
			// The JSON mode saved above is restored only when super.collectData returns normally.
			// When it throws, the catch blocks below run with the bean still in the mode set
			// above.
			rwBean.setJsonMode(jsonMode);
		} catch (TaskInternalException taskInternalException) {
			// For the code logged as MSI_INBOX_MSG_RSLT_NOT_READY, the method sleeps for the
			// request's polling frequency and calls collectData again. Each attempt repeats the
			// whole method, suppression setup included, for as long as the same code comes back,
			// adding one stack frame per attempt.
			if (taskInternalException.getTaskErrorCode().intValue() == -2147468903) {
				int pollingFrequency = pollingFreqParam.getIntValue(beanTaskRequestContext.getRequestKeys());
				Log.logger.logp(Level.WARNING, CLASSNAME, "collectData", "Task call would fail due to MSI_INBOX_MSG_RSLT_NOT_READY. Trapping and resubmitting.");
				WebStatsHelper.sleep(pollingFrequency, CLASSNAME, "collectData");
				collectData(beanTaskRequestContext);
			} else if (taskInternalException.getTaskErrorCode().intValue() == -2147466604) {
				String errorMessage = AbstractDocumentTransform
						.getErrorMessageFromMSTRDocumentException(taskInternalException.getCause(), "<br/>");
				if (StringUtils.isNotEmpty(errorMessage)) {
					TaskException taskException = new TaskException(
							taskInternalException.getMessage() + "<br/>" + HTMLHelper.encode(errorMessage),
							taskInternalException);
					taskException.setStatusCode(500);
					taskException.setTaskErrorCode(taskInternalException.getTaskErrorCode());
					throw taskException;
				}
				throw taskInternalException;
			} else {
				throw taskInternalException;
			}
		}
	}

	/**
	 * True only when the suppressData parameter is registered, has a non-empty value, and that
	 * value parses as "true" ignoring case. For example, "TRUE" gives true, while "1" or "yes"
	 * give false.
	 */
	private boolean needSupressData(RequestKeys requestKeys) {
		boolean result = false;
		if (supressDataParam != null) {
			String needSuppress = supressDataParam.getValue(requestKeys);
			if (StringUtils.isNotEmpty(needSuppress)) {
				result = Boolean.parseBoolean(needSuppress); 
			}
		}
		return result;
	}

	/**
	 * In suppressed-data mode, the configured transforms are cleared, the content type becomes
	 * JSON, and a block holding the instance state ID under "stid" is appended to the primary
	 * content. The base transformBean still runs afterwards in both modes.
	 */
	@Override
	protected void transformBean(BeanTaskRequestContext context, TaskOutput output) throws TaskConfigurationException {
		if(needSupressData(context.getRequestKeys())){
			((Transformable) context.getWebComponent()).clearTransforms();
			context.setContentType("JSON");
			RWBean rwBean = (RWBean) context.getWebBean();
			Block block = BlockFactory.getInstance().newBlock();
			try {
				block.put("stid", rwBean.getRWInstance().getStateID());
				output.getPrimaryContent(true).append(block);
			} catch (WebBeanException e) {
				throw new TaskConfigurationException(e);
			}
		}
		super.transformBean(context, output);
	}
	/**
	 * When updateChanges carries XML, the base class gets the event list with the changes event at
	 * index 0, so it also prepares that event's transactionString argument. Otherwise the default
	 * events are used as they are.
	 */
	@Override
	protected void prepareEventRequestKeys(RequestKeys requestKeys, EventInfo[] events) {
		String transactionString = updateChanges.getValue(requestKeys);
		if (StringUtils.isNotEmpty(transactionString)) {
			super.prepareEventRequestKeys(requestKeys, getEventsWithChanges(events));
		} else{
			super.prepareEventRequestKeys(requestKeys, events);
		}
	}
	/**
	 * JSON mode always uses the fixed JsonRWDStyle. Otherwise the name comes from
	 * params.style.name, and a missing "style" object or "name" string becomes a malformed-request
	 * exception.
	 */
	@Override
	protected String getStyleName(BeanTaskRequestContext context) throws TaskRequestMalformedException {
		try {
			RWBean rwBean = (RWBean) context.getWebBean();
			if (rwBean.isJsonMode()) {
				return "JsonRWDStyle";
			}
			return paramsCache.get().getJSONObject("style").getString("name");
		} catch (JSONException e) {
			throw taskException(e);
		}
	}
	
	/**
	 * Copies each entry of params.style.params onto the transform's formal parameter of the same
	 * name, ignoring keys with no matching formal parameter. A missing "params" object or missing
	 * formal parameters end the method quietly, but a missing "style" object throws.
	 */
	@Override
	protected void overrideActualParameters(BeanTaskRequestContext context, TransformInstance transformInstance) throws TaskRequestMalformedException {
		try {
			JSONObject styleParamsJSON = paramsCache.get().getJSONObject("style").optJSONObject("params");
			
			if (styleParamsJSON == null) return;
		
			FormalParameters formalParams = transformInstance.getTransform().getFormalParams();
			
			if (formalParams == null) return;
			
			String name;
			
			Iterator<String> iter = styleParamsJSON.keys();
			while (iter.hasNext()) {
				name = iter.next();
				if (formalParams.containsFormalParameter(name)) {
					formalParams.getFormalParameter(name).setValue(styleParamsJSON.get(name));
				}
			}
		} catch (JSONException e) {
			throw taskException(e);
		}
	}
	
	/**
	 * Logs the cause at SEVERE and builds, without throwing, the malformed-request exception used
	 * throughout this class; callers must throw the returned object themselves.
	 */
	private TaskRequestMalformedException taskException(Exception exception) {
		Log.logger.logp(Level.SEVERE, CLASSNAME, "setXMLLayoutProperty", "EXCEPTION", exception);
		return new TaskRequestMalformedException(
				"The task '" + this.getID() + "' could not be completed due to an event handling error: " + exception.getMessage());
	}

	/**
	 * Replays the request's actions into one delta and registers the partial-update and
	 * partial-retrieval targets named in params. Only then does the base class handle the event.
	 */
	@Override
	protected void handleEvent(BeanTaskRequestContext context) throws TaskException {
		try {
			guidMacroMap.set(new HashMap<String, String>());
			RWBean rwBean = (RWBean)context.getWebBean();
			// One delta collects the XML of every action. Handlers only append to it; the one
			// exception is a nonDelta action, which forces a flush through applyDeltas.
			RWDelta rwDelta = new RWDelta();
			JSONArray actions = paramsCache.get().getJSONArray("actions");
			// With an empty actions array, nothing is sent to the manipulator at all. A missing
			// "actions" key throws JSONException and ends as a malformed request.
			if (actions.length() > 0) {
				int actionsLen = actions.length();
				for (int index = 0; index < actionsLen; index++) {
					JSONObject action = actions.getJSONObject(index);
					// A nonDelta action first sends everything queued so far, waits for the status
					// and resets the delta. The action therefore runs against a document that
					// already holds the earlier changes.
					if (action.optBoolean("nonDelta")) {
						applyDeltas(rwBean, rwDelta);
					}
					// each action "act" is dispatched to the private method named "<act>Handler"
					String handlerMethod = action.getString("act") + "Handler";
					// getDeclaredMethod finds handlers of any visibility declared in this class,
					// but only those taking (RWDelta, JSONObject, RWBean); e.g. act "moveUnit"
					// resolves to moveUnitHandler. An unknown act raises NoSuchMethodException,
					// which the generic catch reports as a malformed request.
					Method method = MojoRWManipulationTask.class.getDeclaredMethod(handlerMethod, RWDelta.class, JSONObject.class, RWBean.class);
					// Exceptions thrown inside a handler arrive wrapped in
					// InvocationTargetException; the first catch below unwraps them.
					method.invoke(this, rwDelta, action, rwBean);
				}
				// Whatever was queued since the last flush is sent in one addDeltaXML call. After
				// a flush by the last nonDelta action, the delta may hold no deltas at all.
				String deltaXML = rwDelta.getXml();					
				rwBean.getRWInstance().getRWManipulator().addDeltaXML(deltaXML);
			}
			// Each of nodes, selectors and objects is optional and is skipped when missing, but an
			// entry of the wrong type throws.
			JSONObject partialUpdate = paramsCache.get().optJSONObject("partialUpdate");
			if (partialUpdate != null) {
				JSONArray nodes = partialUpdate.optJSONArray("nodes");
				if (nodes != null) {
					int nodesLen = nodes.length();
					for (int nodeIndex = 0; nodeIndex < nodesLen; nodeIndex++) {
						String nodeKey1 = nodes.getString(nodeIndex);
						rwBean.addUpdatedNode(nodeKey1);
					}
				}
				JSONArray controlUnits = partialUpdate.optJSONArray("selectors");
				if (controlUnits != null) {
					int controlUnitsLen = controlUnits.length();
					for (int controlIndex = 0; controlIndex < controlUnitsLen; controlIndex++) {
						String controlKey = controlUnits.getString(controlIndex);
						rwBean.addUpdatedControlUnit(controlKey);
					}
				}
				JSONArray objects = partialUpdate.optJSONArray("objects");
				if (objects != null) {
					int objectsLen = objects.length();
					for (int objectIndex = 0; objectIndex < objectsLen; objectIndex++) {
						JSONObject object = objects.getJSONObject(objectIndex);
						// Each updated object needs "id", "type" and "flag"; the flag is passed as
						// the object's subtype.
						String objectID = object.getString("id");
						int objectType = object.getInt("type");
						int objectSubType = object.getInt("flag");
						rwBean.addUpdatedObjects(objectID, objectType, objectSubType);
					}
				}
			}
			// partialRetrieval names the units to display. Under "filters" it holds a map from
			// unit key to an object with "defn" as the filter and "data" as the value.
			JSONObject partialRetrieval = paramsCache.get().optJSONObject("partialRetrieval");
			if (partialRetrieval != null) {
				JSONArray nodes = partialRetrieval.optJSONArray("nodes");
				if (nodes != null) {
					int nodesLen = nodes.length();
					for (int nodeIndex = 0; nodeIndex < nodesLen; nodeIndex++) {
						String nodeKey2 = nodes.getString(nodeIndex);
						rwBean.addPartialDisplayUnit(nodeKey2);
					}
				}
				JSONObject filterProps = partialRetrieval.optJSONObject("filters");
				if (filterProps != null) {
					for (String key : JSONObject.getNames(filterProps)) {
						String filter = "";
						String value = "";
						JSONObject filterProp = filterProps.optJSONObject(key);
						// A key whose value is not an object is still registered, with an empty
						// filter and an empty value.
						if (filterProp != null) {
							value = filterProp.getString("data");
							filter = filterProp.getString("defn");
						}
						rwBean.addPartialDisplayUnitFilterProps(key, filter, value);
					}
				}
			}
			// The base class handles the event only after all deltas are queued and the
			// partial-display lists are filled.
			super.handleEvent(context);
		} catch (InvocationTargetException invocationTargetException) {
			Throwable targetException = invocationTargetException.getTargetException();
			// A TaskException thrown by a handler, such as the one setSelectorElementsHandler
			// throws for mismatched list lengths, propagates unchanged. Any other handler failure
			// becomes a malformed-request exception.
			if (targetException instanceof TaskException) {
				throw (TaskException) targetException;
			} else {
				throw taskException(invocationTargetException);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			throw taskException(exception);
		} finally{
			// The per-request map is removed even when an action fails.
			guidMacroMap.remove();
		}
	}

	/**
	 * Sends the queued delta XML, waits for the instance status only, then resets the delta so
	 * handleEvent does not send those deltas a second time. Does nothing when no delta is queued.
	 */
	private void applyDeltas(RWBean rwBean, RWDelta rwDelta) throws WebBeanException, WebObjectsException {
		if (rwDelta.hasDeltas()) {
			RWInstance rwInstance = rwBean.getRWInstance();
			String actionXML = rwDelta.getXml();
			rwInstance.getRWManipulator().addDeltaXML(actionXML);
			rwInstance.pollStatusOnly();
			rwDelta.reset();
		}
	}

	/**
	 * Queues two node-creation deltas: first a node of type 1, subtype 13 under cbKey, then a type
	 * 4 node keyed fgKey under that new node. The second names the first's nodeKey as its parent,
	 * so their order matters.
	 */
	private void addUndoSectionHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(4);
		rwDelta.addValueTag("rw_tree_type", 4);
		rwDelta.addValueTag("rw_node_key_parent", parameters.getString("cbKey"));
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_node_type", 1);
		rwDelta.addValueTag("rw_node_sub_type", 13);
		rwDelta.endDelta();
		rwDelta.startDelta(4);
		rwDelta.addValueTag("rw_tree_type", 4);
		rwDelta.addValueTag("rw_node_key_parent", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_node_key", parameters.getString("fgKey"));
		rwDelta.addValueTag("rw_node_type", 4);
		rwDelta.endDelta();
	}

	/**
	 * The data set ID, type and group-by element source come straight from "did", "t" and "g"; the
	 * inner-join flag is always "1".
	 */
	private void addDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		rwDelta.startDelta(1);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("did"));
		rwDelta.addValueTag("rw_data_set_type", parameters.getInt("t"));
		rwDelta.addValueTag("rw_group_by_element_source", parameters.getInt("g"));
		rwDelta.addValueTag("rw_inner_join", "1");
		rwDelta.endDelta();
	}

	/**
	 * Only the data set ID comes from the request; data set type 3 and flags 1 are fixed.
	 */
	private void removeDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(2);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("did"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("flags", 1);
		rwDelta.endDelta();
	}

	/**
	 * Removes one unit from a data set through manipulation method 4 inside a method 142 delta.
	 * The data set is named by "dsid" when non-empty and by "dsidx" when above zero; both or
	 * neither may be written. The first closeElement ends report_manipulation and the second ends
	 * report_manipulations, so the accept flags sit inside the outer element after the
	 * manipulation.
	 */
	private void removeBaseUnitFromDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(142);

		String dsID = parameters.optString("dsid");
		if(StringUtils.isNotEmpty(dsID)){
			rwDelta.addValueTag("rw_data_set_id", dsID);
		}
		int dsidx = parameters.optInt("dsidx");
		if(dsidx > 0){
			rwDelta.addValueTag("rw_data_set_index", dsidx);
		}
		rwDelta.addChild("report_manipulations");
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", 4);
		rwDelta.addValueTag("unit_id", parameters.getString("unitId"));
		rwDelta.addValueTag("unit_type", parameters.getInt("unitType"));
		rwDelta.closeElement();
		rwDelta.addValueTag("accept_partial_result", 1);
		rwDelta.addValueTag("accept_sql_manipulation", 1);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * Unit type 4 uses manipulation method 2 and no axis; any other type uses method 1 with
	 * axis_name -1. For example, unitType 12 writes method 1, axis -1, unit_position -1 and a null
	 * display name, while unitType 4 writes method 2 and no axis_name.
	 */
	private void addUnitToDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(142);
		String dsID = parameters.optString("dsid");
		if(StringUtils.isNotEmpty(dsID)){
			rwDelta.addValueTag("rw_data_set_id", dsID);
		}
		int dsidx = parameters.optInt("dsidx");
		if(dsidx > 0){
			rwDelta.addValueTag("rw_data_set_index", dsidx);
		}
		rwDelta.addChild("report_manipulations");
		int unitType = parameters.getInt("unitType");
		boolean hasAxis = unitType == 4;
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", hasAxis ? 2 : 1);
		rwDelta.addValueTag("unit_id", parameters.getString("unitId"));
		rwDelta.addValueTag("unit_type", unitType);
		if (!hasAxis) {
			rwDelta.addValueTag("axis_name", -1);
		}
		rwDelta.addValueTag("unit_position", -1);
		rwDelta.addValueTag("unit_display_name", null);
		rwDelta.closeElement();
		rwDelta.addValueTag("accept_partial_result", 1);
		rwDelta.addValueTag("accept_sql_manipulation", 1);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * Shared by the add (47) and remove (49) attribute-form actions. Only 47 reads "unitPos", so
	 * that key is required when adding and ignored when removing.
	 */
	private void modifyAttrForm(RWDelta rwDelta, JSONObject parameters, int actionID) throws Exception {
		rwDelta.startDelta(142);
		String dsID = parameters.optString("dsid");
		if(StringUtils.isNotEmpty(dsID)){
			rwDelta.addValueTag("rw_data_set_id", dsID);
		}
		int dsidx = parameters.optInt("dsidx");
		if(dsidx > 0){
			rwDelta.addValueTag("rw_data_set_index", dsidx);
		}
		rwDelta.addChild("report_manipulations");
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", actionID);
		rwDelta.addValueTag("attribute_id", parameters.getString("unitId"));
		rwDelta.addValueTag("form_id", parameters.getString("attFormId"));
		if (actionID == 47) {
			rwDelta.addValueTag("index", parameters.getInt("unitPos"));
		}
		rwDelta.closeElement();
		rwDelta.addValueTag("accept_partial_result", 1);
		rwDelta.addValueTag("accept_sql_manipulation", 1);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	private void addAttrFormToDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		modifyAttrForm(rwDelta, parameters, 47);
	}

	private void removeAttrFormFromDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		modifyAttrForm(rwDelta, parameters, 49);
	}

	/**
	 * Saves a data set on the instance at once instead of queuing a delta. It therefore runs
	 * before the deltas queued by earlier actions are sent, unless this action carries the
	 * nonDelta flag. The options XML is built in its own RWDelta, with the folder ID only for
	 * unmanaged sets and the save flags from getReportSaveAsFlag.
	 */
	private void datasetSaveAsHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		boolean managed = parameters.getBoolean("managed");
		RWDelta deltaObj = new RWDelta();
		deltaObj.addChild("rsvas_options");
		deltaObj.addChild("rsvas_option");
		deltaObj.addAttribute("dsid", parameters.getString("dsID"));
		if (!managed) {
			deltaObj.addAttribute("fdid", parameters.getString("folderID"));
		}
		deltaObj.addAttribute("fg", getReportSaveAsFlag(parameters, rwBean, managed));
		deltaObj.addAttribute("rptn", parameters.getString("rptName"));
		deltaObj.addAttribute("rptd", parameters.getString("rptDesc"));
		deltaObj.addAttribute("vdx", 0);
		deltaObj.addAttribute("dmd", 1);
		deltaObj.closeElement();
		deltaObj.closeElement();
		RWInstance rwInstance = null;
		try {
			rwInstance = rwBean.getRWInstance();
			rwInstance.saveAsForManagedDataset(parameters.optString("folderID"), parameters.optString("docName"),
					parameters.optString("docDesc"), false, deltaObj.getXml());
		} catch (MSTRWebAPIException msTRWebAPIException) {
			throw new TaskInternalException(msTRWebAPIException);
		} catch (WebBeanException webBeanException) {
			throw new TaskInternalException(webBeanException);
		} catch (WebObjectsException webObjectsException) {
			throw new TaskInternalException(webObjectsException);
		}
	}

	private void convertDatasetToManagedHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(207);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsID"));
		rwDelta.endDelta();	
	}

	/**
	 * Undoes the manipulation identified by "stid" directly on the manipulator, outside the shared
	 * delta, or cancels it when killJob is true. A WebObjectsException becomes a
	 * TaskInternalException.
	 */
	private void undoHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int actionID = parameters.getInt("stid");
		boolean killJob = parameters.optBoolean("killJob");
		try {
			RWInstance rwInstance = rwBean.getRWInstance();
			if(killJob){
				rwInstance.getRWManipulator(false).cancel(actionID);
			}else{
				rwInstance.getRWManipulator(false).undo(actionID);
			}
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		}
	}

	/**
	 * Redoes state "stid" directly on the manipulator; unlike undo, its exceptions propagate
	 * unwrapped.
	 */
	private void redoHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int actionID = parameters.getInt("stid");
		RWInstance rwInstance = rwBean.getRWInstance();
		rwInstance.getRWManipulator(false).redo(actionID);
	}

	/**
	 * Builds the save-as bit mask. The defaults keep both prompts and their answers and no
	 * shortcut metrics. Trace for the defaults with managed true and saveAsOverwrite true: 0x1000
	 * | 4 = 0x1004, | 0x40 = 0x1044, | 0x80000 = 0x81044, | 0x20 = 0x81064, | 0x20000 = 0xA1064.
	 */
	private int getReportSaveAsFlag(JSONObject parameters, RWBean rwBean, boolean managed) throws Exception {
		int reportSaveAsFlag = 0; 
		boolean keepFilterPrompt = parameters.optBoolean("keepFilterPrompt", true);
		boolean keepTemplatePrompt = parameters.optBoolean("keepTemplatePrompt", true);
		boolean keepPrompts = (keepFilterPrompt || keepTemplatePrompt);
		boolean keepPromptAnswers = parameters.optBoolean("keepPromptAnswers", true);
		boolean keepFilterShortcutMetrics = parameters.optBoolean("keepFilterShortcuts", false);
		boolean keepTemplateShortcutMetrics = parameters.optBoolean("keepTemplateShortcuts", false);
		if(3==3){
			// Keeping neither prompt sets no prompt bit and ignores keepPromptAnswers. Otherwise
			// exactly one of the three prompt bits is set.
			if (keepPrompts) {
				if (keepFilterPrompt && !keepTemplatePrompt) {
					reportSaveAsFlag |= 0x2000;
				} else if (!keepFilterPrompt && keepTemplatePrompt) {
					reportSaveAsFlag |= 0x4000;
				} else if (keepFilterPrompt && keepTemplatePrompt) {
					reportSaveAsFlag |= 0x1000;
				}
				if (keepPromptAnswers) {
					reportSaveAsFlag |= 4;
				}
			}
			// 0x40 is the default shortcut bit, cleared whenever either shortcut kind is kept.
			// Keeping both leaves no shortcut bit, template only sets 0x100, and filter only sets
			// 0x200.
			reportSaveAsFlag |= 0x40;
			if (keepFilterShortcutMetrics && keepTemplateShortcutMetrics) {
				reportSaveAsFlag &= ~0x40;
			} else if (!keepFilterShortcutMetrics && keepTemplateShortcutMetrics) {
				reportSaveAsFlag &= ~0x40;
				reportSaveAsFlag |= 0x100;
			} else if (!keepTemplateShortcutMetrics && keepFilterShortcutMetrics) {
				reportSaveAsFlag &= ~0x40;
				reportSaveAsFlag |= 0x200;
			}

			if(managed){
				reportSaveAsFlag |= 0x80000;
			}else{
				reportSaveAsFlag |= 0x100000;
			}
		}
		// "saveAsOverwrite" is required. The warning setting starts as "1" and keeps that value
		// when the project properties are null or the lookup throws WebObjectsException or
		// IllegalArgumentException, so without overwrite such a case sets 0x10000.
		boolean saveAsOverwrite = parameters.getBoolean("saveAsOverwrite");
		String saveAsWarning = "1";
		try {
			WebPropertySet projectProperties = rwBean.getSessionInfo().getFactory().getProjectSource()
					.getProjectProperties("DefaultProjectProperties");
			if (projectProperties != null) {
				saveAsWarning = projectProperties.getItemByName("ReportSaveAs8iWarning").getValue();
			}
		} catch (WebObjectsException | IllegalArgumentException e) {}
		if (saveAsOverwrite) {
			reportSaveAsFlag |= 0x20;
		} else if ("1".equals(saveAsWarning) || "2".equals(saveAsWarning)) {
			reportSaveAsFlag |= 0x10000;
		}
		// 0x20000 is set on every result.
		reportSaveAsFlag |= 0x20000;
		return reportSaveAsFlag;
	}

	private void refreshReportHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(191);
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsID"));
		rwDelta.endDelta();
	}

	/**
	 * Parses the "expr" filter expression, in the simplified XML format, into a new filter object,
	 * then queues it wrapped in <f> as manipulation 39 of a method 142 delta. Unlike the other
	 * data set handlers, "dsidx" is read only when "dsid" is empty. useJson true throws
	 * UnsupportedOperationException, which handleEvent reports as a malformed request.
	 */
	private void setDatasetFilterHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		if(parameters.optBoolean("useJson")){
			throw new UnsupportedOperationException("JSON format is not supported yet.");
		}else{
			String expr = parameters.getString("expr");
			WebObjectsFactory factory = rwBean.getSessionInfo().getFactory();
			WebFilter wf = (WebFilter) factory.getObjectSource().getNewObject(1, 256);
			WebExpressionParser wep = new WebExpressionParser(factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expr, wf);
			wep.parse();
			String filterXml = "<f>" + wf.getXML() + "</f>";

			rwDelta.startDelta(142);
			String dsID = parameters.optString("dsid");
			if(StringUtils.isNotEmpty(dsID)){
				rwDelta.addValueTag("rw_data_set_id", dsID);
			}else{
				int dsidx = parameters.optInt("dsidx");
				if(dsidx > 0){
					rwDelta.addValueTag("rw_data_set_index", dsidx);
				}
			}
			rwDelta.addChild("report_manipulations");
			rwDelta.addChild("report_manipulation");
			rwDelta.addValueTag("report_manipulation_method", 39);
			rwDelta.addRawXML(filterXml);
			rwDelta.closeElement();
			rwDelta.addValueTag("accept_partial_result", 1);
			rwDelta.addValueTag("accept_sql_manipulation", 1);
			rwDelta.closeElement();
			rwDelta.endDelta();
		}
	}

	private void updateTemplateHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		templateHandler.handleActions(rwDelta, parameters, rwBean);
	}

	/**
	 * Adds nothing to the delta. The "retrieveServerJson" action still resolves and succeeds, so
	 * the request goes on with its other actions.
	 */
	private void retrieveServerJsonHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
	}

	/**
	 * Package-private rather than private; getDeclaredMethod finds it either way.
	 */
	void applyDEChangesHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		deHandler.applyChanges(rwDelta, parameters, rwBean);		
	}

	/**
	 * Queues two deltas for the same zoom. First comes a format delta on layout currLayoutKey that
	 * sets ZoomFactor; unit type 1 makes addFormatDelta pick method 7. Then a method 20
	 * document-properties delta carries ZoomFactor and ZoomType.
	 */
	private void setDocZoomHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		WebFormat wf = newFormat(rwBean, 1, 1);
		wf.setValue("RWDocumentProperties", "ZoomFactor", parameters.getString("zoomFactor"));
		addFormatDelta(rwDelta, parameters.getString("currLayoutKey"), 1, wf, 1);
		rwDelta.startDelta(20);
		rwDelta.addChild("properties_xml");
		rwDelta.addChild("prs");
		rwDelta.addAttribute("n", "RWDocumentProperties");
		rwDelta.addChild("pr");
		rwDelta.addAttribute("n", "ZoomFactor");
		rwDelta.addAttribute("v", parameters.getString("zoomFactor"));
		rwDelta.closeElement();
		rwDelta.addChild("pr");
		rwDelta.addAttribute("n", "ZoomType");
		rwDelta.addAttribute("v", parameters.getInt("zoomType"));
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * Writes every property set of "props" into one properties_xml, converting each value with
	 * toString. For example, {"S":{"p":2}} produces <prs n="S"><pr n="p" v="2"/></prs>.
	 */
	private void setDocumentPropertiesHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		JSONObject props = parameters.getJSONObject("props");
		rwDelta.startDelta(20);
		rwDelta.addChild("properties_xml");
		for (String set : JSONObject.getNames(props)) {
			rwDelta.addChild("prs");
			rwDelta.addAttribute("n", set);
			JSONObject type = props.getJSONObject(set);
			for (String prop : JSONObject.getNames(type)) {
				rwDelta.addChild("pr");
				rwDelta.addAttribute("n", prop);
				rwDelta.addAttribute("v", type.get(prop).toString());
				rwDelta.closeElement();
			}
			rwDelta.closeElement();
		}
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * The dots-per-inch value comes from the user's "dpiConversion" preference and is written
	 * exactly as returned.
	 */
	private void graphSelectorHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(75);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("slice_id", parameters.getInt("sliceID"));
		rwDelta.addValueTag("x_coordinate", parameters.getInt("x"));
		rwDelta.addValueTag("y_coordinate", parameters.getInt("y"));
		String dpi = getDpi(rwBean);
		rwDelta.addValueTag("dots_per_inch", dpi);
		rwDelta.endDelta();
	}

	/**
	 * Queues up to three deltas on the selector in keyContext. Method 99 carries the control
	 * expression, and a method 62 format delta sets Include, plus MetricConditionType when
	 * changeQual is true. When unset is true, a method 82 delta also sets the element status to 1.
	 */
	private void setSelectorExpressionHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String keyContext = parameters.getString("keyContext");
		String unitKey = getUnitKey(keyContext);
		String id = parameters.getString("objId");
		int type = parameters.getInt("objType");
		int function = parameters.getInt("expFunction");
		int subType = parameters.getInt("expFunctionType");
		String expConstants = parameters.optString("expConstants");
		String constant2 = parameters.optString("dataType");
		String operator = parameters.optString("fid");
		boolean not = false;
		// Function 158 with include false asks the helper for a negated expression. For any other
		// function, include affects only the format below, not the expression.
		if (function == 158 && !parameters.getBoolean("include")) {
			not = true;
		}
		WebExpression wex = RWConditionSelectorHelper.getControlExpression(rwBean.getSessionInfo().getFactory(), id, type, keyContext, function, subType, expConstants, constant2, operator, not);
		startDelta(rwDelta, 111, keyContext, 99);
		rwDelta.addValueTag("rw_control_type", parameters.getInt("ctlType"));
		String expString = wex.getXML(true);
		rwDelta.addRawXML(expString);
		rwDelta.endDelta();

		WebFormat wf = newFormat(rwBean, 111, 1);
		wf.setValue("FormattingSelector", "Include", parameters.getBoolean("include"));
		if (parameters.optBoolean("changeQual")) {
			wf.setValue("FormattingSelector", "MetricConditionType", parameters.getInt("qt"));
		}
		addFormatDelta(rwDelta, keyContext, 111, wf, 1);
		if (parameters.optBoolean("unset")) {
			startDelta(rwDelta, 111, keyContext, 82);
			rwDelta.addValueTag("element_status", 1);
			rwDelta.endDelta();
		}
	}

	/**
	 * Sets one property, in set "prs" with index "pri" and value "v", through a method 7 delta
	 * with format type 1. nodeKey is split as a key context, so a three-part key also writes a
	 * control key.
	 */
	private void setPropertyHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String key = parameters.getString("nodeKey");
		int pri = parameters.getInt("pri");
		String prs = parameters.getString("prs");
		String value = parameters.getString("v");
		startDelta(rwDelta, 111, key, 7);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_format_type", 1);
		rwDelta.addChild("rwfmt");
		rwDelta.addChild("prs");
		rwDelta.addAttribute("n", prs);
		rwDelta.addChild("pr");
		rwDelta.addAttribute("pri", pri);
		rwDelta.addAttribute("v", value);
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	private void keepOnlyHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String keyContext = parameters.getString("keyContext");
		String expression = buildKeepOnlyExpression(rwBean.getSessionInfo().getFactory(), parameters);
		buildKeepOnlyDeltaXML(rwDelta, parameters, rwBean, keyContext, expression);		
	}

	/**
	 * Writes the tag only for a non-null, non-empty value, so optional line settings are omitted
	 * rather than sent empty.
	 */
	private void localAddValueTag(RWDelta rwDelta, String tag, String value) throws Exception {
		if(value != null && !value.isEmpty()){
			rwDelta.addValueTag(tag, value);
		}
	}
	
	/**
	 * Queues a method 19 delta with one report_manipulation built from optional keys, each skipped
	 * when empty. The manipulation method defaults to 141 and the tree type is always 1. A missing
	 * "tks" gives an empty key context, which becomes an empty node key.
	 */
	private void operateTRFLineHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String strNS_tks = "tks";
		String keyContext = parameters.optString(strNS_tks,"");
		String strTreeType = "1";
		int actionID = 99;
		String strReportManipulationMethod = parameters.optString("rm", "141");
		String strLineMetric = parameters.optString("metricId", "");
		String strDropzone = parameters.optString("dropzoneId", "");
		String strAx = parameters.optString("subAxis", "");
		String strLineType = parameters.optString("lineType", "");
		String strLineLevel = parameters.optString("lineLevel", "");
		String strSea = parameters.optString("seasonality", "");
		String strIncludeBreakby = parameters.optString("includeBreakby", "");
		String strLineLabel = parameters.optString("lineLabel", "");
		String strLineConstant = parameters.optString("lineConstant", "");
		String strLineIndex = parameters.optString("lineIndex", "");
		String strFmt = parameters.optString("format", "");
		String strEnabled = parameters.optString("enabled", "");
		String strMin = parameters.optString("min", "");
		String strMax = parameters.optString("max", "");
		startDelta(rwDelta, actionID, keyContext, 19);
		localAddValueTag(rwDelta, "rw_tree_type", strTreeType);
		rwDelta.addChild("report_manipulation");
		localAddValueTag(rwDelta, "report_manipulation_method", strReportManipulationMethod);
		localAddValueTag(rwDelta, "line_metric", strLineMetric);
		localAddValueTag(rwDelta, "dropzone", strDropzone);
		localAddValueTag(rwDelta, "ax", strAx);
		localAddValueTag(rwDelta, "line_type", strLineType);
		localAddValueTag(rwDelta, "line_level", strLineLevel);
		localAddValueTag(rwDelta, "sea", strSea);
		localAddValueTag(rwDelta, "include_breakby", strIncludeBreakby);
		localAddValueTag(rwDelta, "line_label", strLineLabel);
		localAddValueTag(rwDelta, "line_constant", strLineConstant);
		localAddValueTag(rwDelta, "line_index", strLineIndex);
		localAddValueTag(rwDelta, "fmt", strFmt);
		localAddValueTag(rwDelta, "enabled", strEnabled);
		localAddValueTag(rwDelta, "min", strMin);
		localAddValueTag(rwDelta, "max", strMax);
		rwDelta.closeElement();
		rwDelta.endDelta();
		rwDelta.getXml();
	}
	
	/**
	 * Queues method 49 on the key context, as a unit of type 111, with no_auto_sync 1 and the
	 * expression inside <f>. An empty expression from buildKeepOnlyExpression leaves <f> empty.
	 */
	private void buildKeepOnlyDeltaXML(RWDelta rwDelta, JSONObject parameters, RWBean rwBean, String keyContext, String expression) throws Exception {
		startDelta(rwDelta, 111, keyContext, 49);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("no_auto_sync", 1);
		rwDelta.addChild("f");
		rwDelta.addRawXML(expression);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}
	
	/**
	 * Builds one expression from selectorObjects, an array of objects that each carry keepOnly and
	 * data. A keepOnly group hangs under a root of function 19; otherwise a function 19 node is
	 * created under a root of function 21. With more than one group, each group gets its own AND
	 * node, then an OR node, then one AND node per data entry. That node holds a single element
	 * condition, or several for an array entry. A missing selectorObjects returns "" without
	 * building anything.
	 */
	private String buildKeepOnlyExpression(WebObjectsFactory factory, JSONObject parameters) throws Exception {
		WebExpression wex = factory.getObjectSource().newExpression();
		int nodeType = 14;
		int operatorFunction = 22;
		JSONArray outerJsonArray = parameters.optJSONArray("selectorObjects");
		if (outerJsonArray == null) return "";
		int outerCount = outerJsonArray.length();
		for (int i = 0; i < outerCount; i++) {
			JSONObject jsonOBJ = outerJsonArray.getJSONObject(i);
			boolean keepOnly = jsonOBJ.getBoolean("keepOnly");
			JSONArray dataArray = jsonOBJ.getJSONArray("data");
			int dataArrayCount = dataArray.length();
			WebOperatorNode wexop1 = null;
			if (keepOnly) {
				wexop1 = RWConditionSelectorHelper.getRootOperatorNode(wex, 19);
			} else {
				WebOperatorNode wexop1temp = RWConditionSelectorHelper.getRootOperatorNode(wex, 21);
				wexop1 = wex.createOperatorNode(nodeType, 19, wexop1temp);
			}
			if (outerCount > 1) {
				wexop1 = RWConditionSelectorHelper.getAndOperatorNode(wex, wexop1);
			}
			WebOperatorNode wexopOR = RWConditionSelectorHelper.getOrOperatorNode(wex, wexop1);
			for (int j = 0; j < dataArrayCount; j++) {
				Object o = dataArray.get(j);
				WebOperatorNode wexop2 = RWConditionSelectorHelper.getAndOperatorNode(wex, wexopOR);
				if (o instanceof JSONObject) {
					JSONObject jsonOBJInner = (JSONObject) o;
					addInListSubExpression(factory, wex, nodeType, operatorFunction, wexop2, jsonOBJInner, keepOnly);
				} else {
					JSONArray dataArray2 = (JSONArray) o;
					int dataArray2Count = dataArray2.length();
					for (int k = 0; k < dataArray2Count; k++) {
						JSONObject jsonOBJInner = dataArray2.getJSONObject(k);
						addInListSubExpression(factory, wex, nodeType, operatorFunction, wexop2, jsonOBJInner, keepOnly);
					}
				}
			}
		}
		return wex.getXML(true);
	}
	
	/**
	 * Adds the condition for one selected element under operator. A non-empty eid that contains
	 * neither of the two markers checked here yields an in-list node of function 22 on the short
	 * element ID, plus a null test with flag true outside keep-only mode. Any other eid adds only
	 * a null test with flag false.
	 */
	protected void addInListSubExpression(WebObjectsFactory factory, WebExpression wex, int nodeType, int operatorFunction, WebOperatorNode operator, JSONObject data, boolean keepOnly) throws WebObjectsException, WebBeanException {
		String eid = data.optString("eid");
		String did = data.optString("tid");
		boolean isDe = data.optBoolean("isDe", false);
		String cst = data.optString("n");
		String constant1 = data.optString("v");
		String shortEid = WebElementHelper.toShortElementID(eid);
		if (!(StringUtils.isEmpty(eid)) && !(eid.contains("\\N;")) && !(shortEid.contains("~!@@~~!@@~"))) {
			WebOperatorNode o = wex.createOperatorNode(nodeType, operatorFunction, operator);
			o.setFunction(operatorFunction);
			o.setExpressionType(5);
			RWConditionSelectorHelper.getInListOperatorNode(factory, wex, shortEid, constant1, did, cst,
					12, o, isDe);
			if(!keepOnly){
				RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(factory, wex, operator, did, true);
			}
		} else {
			RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(factory, wex, operator, did, false);
		}
	}

	/**
	 * Variant for "GM" requests: keepOnly comes from the top level, and selectorObjects is an
	 * array of arrays of element objects. More than one group switches the root's function to 20
	 * and gives each group an AND node, with one in-list node per element. With exactly one group
	 * holding exactly one element, that element's condition goes into the root node itself instead
	 * of a child.
	 */
	private String constructExpressionTree(WebObjectsFactory factory, JSONObject parameters) throws Exception {
		WebExpression wex = factory.getObjectSource().newExpression();
		int nodeType = 14;
		int operatorFunction = 22;
		JSONArray outerJsonArray = parameters.optJSONArray("selectorObjects");
		boolean keepOnly = parameters.getBoolean("keepOnly");
		WebOperatorNode wexop1;
		if (keepOnly) {
			wexop1 = RWConditionSelectorHelper.getRootOperatorNode(wex, 19);
		} else {
			WebOperatorNode wexop1temp = RWConditionSelectorHelper.getRootOperatorNode(wex, 21);
			wexop1 = wex.createOperatorNode(nodeType, 19, wexop1temp);
		}
		int outerCount = 0;
		if (outerJsonArray != null) {
			outerCount = outerJsonArray.length();
		}
		if (outerCount > 1) {
			wexop1.setFunction(20);
		}
		int outerC = outerCount;
		for (int i = 0; i < outerC; i++) {
			JSONArray jsonOBJ = outerJsonArray.getJSONArray(i);
			int dataArrayCount = jsonOBJ.length();
			WebOperatorNode wexop = wexop1;
			if (outerCount > 1) wexop = RWConditionSelectorHelper.getAndOperatorNode(wex, wexop1);
			for(int j = 0; j < dataArrayCount; j++){
				WebOperatorNode o;
				// The single-element case reuses wexop1, so the next line overwrites its function
				// with 22.
				if (outerCount == 1 && dataArrayCount == 1) o = wexop1;
				else o = wex.createOperatorNode(nodeType, operatorFunction, wexop);

				o.setFunction(operatorFunction);
				o.setExpressionType(5);
				JSONObject jsonOBJInner= jsonOBJ.getJSONObject(j);
				String eid = jsonOBJInner.optString("eid");
				String did = jsonOBJInner.optString("tid");
				boolean  isDe = jsonOBJInner.optBoolean("isDe", false);
				String cst = jsonOBJInner.optString("n");
				String constant1 = jsonOBJInner.optString("v");
				eid = WebElementHelper.toShortElementID(eid);
				RWConditionSelectorHelper.getInListOperatorNode(factory, wex, eid, constant1, did, cst,
						12, o, isDe);
			}
		}
		return wex.getXML(true);
	}

	/**
	 * Queues a method 99 delta on the selector key context, writing the tree type and the
	 * constructExpressionTree expression as raw XML.
	 */
	private void setSelectorFromGMHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String keyContext = parameters.getString("keyContext");
		String unitKey = getUnitKey(keyContext);
		
		String expression = constructExpressionTree(rwBean.getSessionInfo().getFactory(), parameters);
		startDelta(rwDelta, 111, keyContext, 99);
		rwDelta.addRawXML("<rw_tree_type>1</rw_tree_type>");
		rwDelta.addRawXML(expression);
		rwDelta.endDelta();
	}

	private void updateTransactionHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
	}
	
	/**
	 * Same as keepOnlyHandler, except that the key context comes from "tks" and the expression
	 * from constructExpressionTree.
	 */
	private void keepOnlyGMHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String keyContext = parameters.getString("tks");
		String expression = constructExpressionTree(rwBean.getSessionInfo().getFactory(), parameters);
		buildKeepOnlyDeltaXML(rwDelta, parameters, rwBean, keyContext, expression);		
	}

	/**
	 * Writes all sub-actions of "subActions" into one method 19 delta on nodeKey, treated as unit
	 * type 52 so no control key is added. Sub-action 27 emits a raw manipulation 27, with
	 * axis_name unless axisName is 0. Every other sub-action becomes manipulation 26, built from
	 * its sort fields.
	 */
	private void sortGMHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		JSONArray sortsJSON = parameters.getJSONArray("subActions");
		startDelta(rwDelta, 52, parameters.getString("nodeKey"), 19);
		rwDelta.addValueTag("rw_tree_type", 1);
		int plen = sortsJSON.length();
		for (int pindex = 0; pindex < plen; pindex++) {
			JSONObject sort = sortsJSON.getJSONObject(pindex);
			int actionId = sort.getInt("actionId");
			if(actionId == 27){
				String tempStr = "<report_manipulation><report_manipulation_method>27</report_manipulation_method>";
				int axisName = sort.optInt("axisName");
				if(axisName!=0){
					tempStr+="<axis_name>"+axisName+"</axis_name>";
				}
				tempStr+="</report_manipulation>";
				rwDelta.addRawXML(tempStr);
			}else{
				int sortIndex = sort.getInt("sortIndex");
				int sortType = sort.getInt("sortType");
				int objType = sort.getInt("objType");
				String objID = sort.getString("objID");
				boolean isAscending = sort.getBoolean("ascending");
				int axisIndex = sort.getInt("axisIndex");
				int subtotalsPosition = sort.getInt("subtotalsPosition");
				String desiredSort; 
				String formId = sort.optString("formId");
				rwDelta.addChild("report_manipulation");
				rwDelta.addValueTag("report_manipulation_method", 26);
				rwDelta.addValueTag("axis_name", axisIndex);
				// Sort types are remapped: 1 becomes 4, 2 and 3 both become 2, and 24 stays 24.
				// Any other value writes no sort_type tag; e.g. sortType 3 sends sort_type 2.
				if (sortType == 1) {
					rwDelta.addValueTag("sort_type", 4);
				} else if (sortType == 2) {
					rwDelta.addValueTag("sort_type", 2);
				} else if (sortType == 3) {
					rwDelta.addValueTag("sort_type", 2);
				} else if (sortType == 24) {
					rwDelta.addValueTag("sort_type", 24);
				}
				rwDelta.addValueTag("is_ascending", isAscending ? 1 : 0);
				rwDelta.addValueTag("subtotals_position", subtotalsPosition);
				rwDelta.addValueTag("unit_id", objID);
				rwDelta.addValueTag("unit_type", objType);
				if(!formId.isEmpty()){
					rwDelta.addValueTag("form_id", formId);
				}
				// Only sortType 1 carries an explicit element order, read from eIds; each ID is
				// reduced before it is written.
				if (sortType == 1) {
					JSONArray sortedElements = sort.getJSONArray("eIds");
					rwDelta.addChild("element_ids_collection");
					int rlen = sortedElements.length();
					for (int rindex = 0; rindex < rlen; ++rindex) {
						JSONObject rittemp = sortedElements.getJSONObject(rindex);
						String el =  rittemp.optString("id");
						el = WebElementHelper.reduceElementID(el);						
						// trailing whitespace is protected with an escape marker
						if(el.substring(el.length()-1).equals(" ") || el.substring(el.length()-1).equals("\t") || el.substring(el.length()-1).equals("\n")){
							el += "!@_@!";
						}
						rwDelta.addValueTag("element_id", el);
					}
					rwDelta.closeElement();
				}
				rwDelta.closeElement();
			}
		}
		rwDelta.endDelta();
	}

	private void setSelectorShowAllHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		String keyContext = parameters.getString("keyContext");
		boolean showAllStr = parameters.getBoolean("showAll");
		startDelta(rwDelta, 111, keyContext, 78);
		rwDelta.addValueTag("show_all", showAllStr);
		rwDelta.endDelta();
	}

	private void setSelectorIncludeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String keyContext = parameters.getString("keyContext");
		String unitKey = getUnitKey(keyContext);
		WebFormat wf;
		String ctlKey = parameters.getString("ctlKey");
		wf = newFormat(rwBean, 111, 1);
		wf.setValue("FormattingSelector", "Include", parameters.getBoolean("include"));
		addIncludeDelta(rwDelta, parameters, unitKey, ctlKey);
		addFormatDelta(rwDelta, keyContext, 111, wf, 1);
	}

	private void unsetSelectorHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		startDelta(rwDelta, 111, parameters.getString("keyContext"), 82);
		rwDelta.addValueTag("element_status", 1);
		rwDelta.endDelta();
	}

	/**
	 * In visualization mode, elemList, keyContext and ctlKey are lists joined by GROUP_SEPARATOR
	 * and must have the same number of parts, or a TaskException is thrown. A missing key splits
	 * into one empty part. Outside that mode each key holds a single value. One method 63 delta is
	 * queued per group.
	 */
	private void setSelectorElementsHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		final String[] elemLists;
		final String[] keyContexts;
		final boolean isvis = parameters.optBoolean("isVisualization");
		if(isvis){
			elemLists = splitArray(parameters, "elemList", GROUP_SEPARATOR);
			keyContexts = splitArray(parameters, "keyContext", GROUP_SEPARATOR);
			String[] ctlKeys = splitArray(parameters, "ctlKey", GROUP_SEPARATOR);
			int size = elemLists.length;
			if (size != keyContexts.length) {
				throw new TaskException("The length of keyContext is different from that of elemList");
			}
			if(size != ctlKeys.length){
				throw new TaskException("The length of ctlKey is different from that of elemList");
			}
		} else {
			elemLists = new String[] { parameters.getString("elemList") };
			keyContexts = new String[] { parameters.getString("keyContext") };
			String[] ctlKeys = new String[] {parameters.getString("ctlKey")};
		}
		int len = elemLists.length;
		for (int i = 0; i < len; i++) {
			startDelta(rwDelta, 111, keyContexts[i], 63);
			// include defaults to true; false adds nin "1" to every group.
			if (!parameters.optBoolean("include", true)) {
				rwDelta.addValueTag("nin", "1");
			}
			rwDelta.addChild("element_ids_collection");
			// The element list is HTML-decoded, then split on KEY_CONTEXT_SEPARATOR.
			// StringTokenizer skips empty tokens, so two separators in a row between "a" and "b"
			// still give just two element IDs.
			String decodeIds = HTMLHelper.decode(elemLists[i]);
			StringTokenizer elements = new StringTokenizer(decodeIds, KEY_CONTEXT_SEPARATOR);
			while (elements.hasMoreTokens()) {
				rwDelta.addValueTag("element_id", elements.nextToken());
			}
			rwDelta.closeElement();
			rwDelta.endDelta();
		}
	}

	/**
	 * Same method 32 delta as changeGridDisplayModeHandler, but keyed by "unitKey" and writing the
	 * display mode as an int.
	 */
	private void setGridDisplayModeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(32);
		rwDelta.addValueTag("rw_node_key", parameters.getString("unitKey"));
		rwDelta.addValueTag("rw_grid_display_mode", parameters.getInt("displayMode"));
		rwDelta.endDelta();
	}

	/**
	 * Accepts only section types (below 50) and node types (50 to 99), checked after getUnitType
	 * normalizes the input. It queues method 198 on "unitKey" with the new parent and adds "ast"
	 * only when analysisSectionType is present.
	 */
	private void macroMoveUnitHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int unitType = getUnitType(parameters, "unitType");
		if (!isNode(unitType) && !isSection(unitType)) {
			throw new IllegalArgumentException("Unit type " + unitType + " is not supported by macroMoveUnit");
		}
		startDelta(rwDelta, parameters, unitType, 198, "unitKey", null);
		rwDelta.addValueTag("rw_node_key_parent", parameters.getString("toKey"));
		if (parameters.has("analysisSectionType")) {
			rwDelta.addValueTag("ast", parameters.getInt("analysisSectionType"));
		}
		rwDelta.endDelta();
	}

	/**
	 * Node and section types are keyed by "unitKey" and use method 36 for type 52, method 30
	 * otherwise. Type 111 uses method 30 on the key context, which adds the control key when
	 * present. The index is sent one-based: index 0 becomes 1, and a missing or negative index is
	 * omitted.
	 */
	private void moveUnitHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int unitType = getUnitType(parameters, "unitType");
		if (isNode(unitType) || isSection(unitType)) {
			startDelta(rwDelta, parameters, unitType, unitType == 52 ? 36 : 30, "unitKey", null);
		} else if (unitType == 111) {
			startDelta(rwDelta, unitType, parameters.optString("keyContext"), 30);
		} else {
			throw new IllegalArgumentException("Removing units of type " + unitType + " is not supported by this task");
		}
		rwDelta.addValueTag("rw_node_key_parent", parameters.getString("toKey"));
		int index = parameters.optInt("index", -1);
		if (index > -1) {
			rwDelta.addValueTag("index", index + 1);
		}
		rwDelta.endDelta();
	}

	/**
	 * Removes the layout in unitKey: method 5 with unit type 1.
	 */
	private void removeLayoutHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, parameters, 1, 5, "unitKey", null);
		rwDelta.endDelta();
	}

	private void setCurrentLayoutHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String unitKey = parameters.getString("unitKey");
		rwDelta.startDelta(51);
		rwDelta.addValueTag("rw_node_key", unitKey);
		rwDelta.endDelta();
	}

	/**
	 * Makes the panel in unitKey current: method 72 with unit type 9.
	 */
	private void setCurrentPanelHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, parameters, 9, 72, "unitKey", null);
		rwDelta.endDelta();
	}

	/**
	 * Queues a panel node (type 1, subtype 17) at "index". A non-empty layoutKey becomes the
	 * parent and makes analysisSectionType required; otherwise parentKey is the parent.
	 */
	private void addPanelHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(4);
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("index", parameters.getInt("index"));
		rwDelta.addValueTag("rw_node_type", 1);
		rwDelta.addValueTag("rw_node_sub_type", 17);
		String sectionKey = parameters.optString("layoutKey");
		if (StringUtils.isNotEmpty(sectionKey)) {
			rwDelta.addValueTag("rw_node_key_parent", parameters.getString("layoutKey"));
			rwDelta.addValueTag("ast", parameters.getInt("analysisSectionType"));
		} else {
			rwDelta.addValueTag("rw_node_key_parent", parameters.getString("parentKey"));
		}
		rwDelta.endDelta();
	}

	/**
	 * Same type check as macroMoveUnitHandler; clearTargets selects method 199 instead of the
	 * plain removal method 5.
	 */
	private void removeUnitHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int unitType = getUnitType(parameters, "unitType");
		if (!isNode(unitType) && !isSection(unitType)) {
			throw new IllegalArgumentException("Removing units of type " + unitType + " is not supported by this task");
		}
		startDelta(rwDelta, parameters, unitType, parameters.optBoolean("clearTargets") ? 199 : 5, "unitKey", null);
		rwDelta.endDelta();
	}

	private void removeFieldHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(15);
		rwDelta.addValueTag("rw_tree_type", parameters.getInt("treeType"));
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_field_key", parameters.getString("fieldKey"));
		rwDelta.endDelta();
	}

	/**
	 * Like macroMoveUnitHandler, but with method 205 and a destination key read from "newKey".
	 */
	private void macroCopyUnitHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int unitType = getUnitType(parameters, "unitType");
		if (!isNode(unitType) && !isSection(unitType)) {
			throw new IllegalArgumentException("Unit type"+ unitType +" is not supported by macroCopyUnit");
		}
		startDelta(rwDelta, parameters, unitType, 205, "unitKey", null);
		rwDelta.addValueTag("rw_node_key_dest", parameters.getString("newKey"));
		rwDelta.addValueTag("rw_node_key_parent", parameters.getString("toKey"));
		if (parameters.has("analysisSectionType")) {
			rwDelta.addValueTag("ast", parameters.getInt("analysisSectionType"));
		}
		rwDelta.endDelta();
	}

	/**
	 * Only type 52 can be copied. The check runs after getUnitType normalizes the input, so 114,
	 * 115 and 520 to 529 are accepted too; e.g. 525 / 10 = 52. Any other type throws
	 * IllegalArgumentException.
	 */
	private void copyUnitHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int unitType = getUnitType(parameters, "unitType");
		if (unitType == 52) {
			startDelta(rwDelta, parameters, unitType, 35, "unitKey", null);
			rwDelta.addValueTag("rw_node_key_parent", parameters.getString("toKey"));
			rwDelta.addValueTag("rw_node_key_dest", parameters.getString("newKey"));
			rwDelta.endDelta();
		} else {
			throw new IllegalArgumentException("Copying units of type " + unitType + " is not supported by this task");
		}
	}

	private void removeControlHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(170);
		rwDelta.addValueTag("rw_control_key", parameters.getString("key"));
		rwDelta.endDelta();
	}

	/**
	 * Queues method 171 for a new control under parentKey. nodeKey is optional, and the unit type
	 * and ID are written only when unitType is present and not negative. isUC adds ctp, and a
	 * non-empty targetKeys becomes a target_key_collection.
	 */
	private void addControlHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(171);
		rwDelta.addValueTag("rw_node_key_parent", parameters.getString("parentKey"));
		String nodeKey = parameters.optString("nodeKey");
		if (StringUtils.isNotEmpty(nodeKey)) {
			rwDelta.addValueTag("rw_node_key", nodeKey);
		}
		rwDelta.addValueTag("rw_control_key", parameters.getString("ctlKey"));
		rwDelta.addValueTag("rw_control_type", parameters.getInt("ctlType"));
		rwDelta.addValueTag("rw_group_by_unit_type", parameters.getInt("gpType"));
		if (parameters.optInt("unitType", -1) > -1) {
			rwDelta.addValueTag("unit_type", parameters.getInt("unitType"));
			rwDelta.addValueTag("unit_id", parameters.getString("unitId"));
		}
		boolean toRemove = parameters.optBoolean("isUC");
		if (toRemove) {
			rwDelta.addValueTag("ctp", true);
		}
		JSONArray tgtKeys = parameters.optJSONArray("targetKeys");
		if (tgtKeys != null && tgtKeys.length() > 0) {
			rwDelta.addChild("target_key_collection");
			int tkLen = tgtKeys.length();
			for (int k = 0; k < tkLen; k++) {
				String tgtKey = tgtKeys.getString(k);
				rwDelta.addValueTag("target_key", tgtKey);
			}
			rwDelta.closeElement();
		}
		rwDelta.endDelta();
	}

	/**
	 * The control-target handlers below all address the control through a key context, whose
	 * second part is the node key and whose third part, when present, is the control key. They
	 * differ only in delta method and extra tags.
	 */
	private void removeControlTargetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 155);
		rwDelta.addValueTag("target_key", parameters.getString("tgtKey"));
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.endDelta();
	}

	private void addControlTargetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		// ctp is 1 when isUC is true and 2 otherwise.
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 154);
		rwDelta.addValueTag("target_key", parameters.getString("tgtKey"));
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("ctp", parameters.optBoolean("isUC") ? 1 : 2);
		rwDelta.endDelta();
	}

	private void clearControlTargetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 69);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.endDelta();
	}

	private void addControlTargetDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 127);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("tgtDid"));
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.endDelta();
	}

	private void changeControlElementSourceHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 158);
		rwDelta.addValueTag("rw_control_element_source_option", parameters.optInt("ctlElementSrc", 1));
		rwDelta.endDelta();
	}

	private void removeControlTargetDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 128);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("tgtDid"));
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.endDelta();
	}

	private void clearControlTargetDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 129);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.endDelta();
	}

	private void setControlSourceHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, 111, parameters.optString("keyContext"), 73);
		rwDelta.addValueTag("rw_control_type", "1");
		String unitID = parameters.getString("unitId");
		if (unitID != null) {
			rwDelta.addValueTag("unit_id", unitID);
			rwDelta.addValueTag("unit_type", parameters.getInt("unitType"));
		}
		rwDelta.endDelta();
	}

	/**
	 * Applies up to three independent selector property changes, each in its own try block, so a
	 * missing showAll, allAlias or showTotals key silently skips just that change. The node key is
	 * the middle part of keyContext.
	 */
	private void editSelectorPropsHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws JSONException {
		String keyContext = parameters.getString("keyContext");
		String unitKey = getUnitKey(keyContext);
		String ctrlKey = parameters.getString("ctrlKey");
		int type = -1;
		String tag = "" ;
		String value = "";
		boolean isGBStyle = false;

		try {
			tag = "show_all";
			type = 78;
			value = (parameters.getBoolean("showAll") ? "1" : "0");
			addSelectorPropertyDelta(rwDelta, type, tag, value, unitKey, ctrlKey);
		} catch (Exception e) {}
		
		try {
			tag = "rw_all_alias";
			type = 81;
			value = parameters.getString("allAlias");
			addSelectorPropertyDelta(rwDelta, type, tag, value, unitKey, ctrlKey);
		} catch (Exception e) {}

		// showTotals picks delta type 84 when true and 85 when false; the subtotal value is always
		// -10.
		try {
			tag = "subtotal_type";
			isGBStyle = parameters.getBoolean("showTotals");
			if (isGBStyle) {
				type = 84;
			} else {
				type = 85;
			}
			value = String.valueOf(-10);
			addSelectorPropertyDelta(rwDelta, type, tag, value, unitKey, ctrlKey);
		} catch (Exception e) {}
	}

	/**
	 * Queues one delta of the given type holding a single tag plus the node and control keys.
	 */
	private void addSelectorPropertyDelta(RWDelta rwDelta, int type, String tag, String value, String unitKey, String ctrlKey){
		rwDelta.startDelta(type);
		rwDelta.addValueTag(tag, value);
		rwDelta.addValueTag("rw_node_key", unitKey);
		rwDelta.addValueTag("rw_control_key", ctrlKey);
		rwDelta.endDelta();
	}

	/**
	 * When createNode is true, the container node (type 4) is created first, so the method 11
	 * field delta that follows can reference the same nodeKey.
	 */
	private void addFieldHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		if (parameters.getBoolean("createNode")) {
			rwDelta.startDelta(4);
			rwDelta.addValueTag("rw_tree_type", 1);
			rwDelta.addValueTag("rw_node_type", 4);
			rwDelta.addValueTag("rw_node_key_parent", parameters.getString("nodeKeyParent"));
			rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
			rwDelta.endDelta();
		}
		rwDelta.startDelta(11);
		rwDelta.addValueTag("rw_tree_type", parameters.getInt("treeType"));
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_field_key", parameters.getString("fieldKey"));
		rwDelta.addValueTag("rw_field_type", parameters.getInt("fieldType"));
		rwDelta.addValueTag("rw_field_name", parameters.getString("fieldName"));
		rwDelta.endDelta();
	}

	private void editFieldHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(13);
		rwDelta.addValueTag("rw_tree_type", parameters.getInt("treeType"));
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_field_key", parameters.getString("fieldKey"));
		rwDelta.addValueTag("rw_field_type", parameters.getInt("fieldType"));
		rwDelta.addValueTag("rw_field_name", parameters.getString("fieldName"));
		rwDelta.addValueTag("rw_field_value", parameters.getString("fieldValue"));
		rwDelta.endDelta();
	}

	private void setControlShowAllHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		// Uses the five-argument startDelta with unit type 111 and a non-null control key, so
		// rw_control_key is written from controlKey.
		startDelta(rwDelta, 111, 78, parameters.getString("nodeKey"), parameters.getString("controlKey"));
		rwDelta.addValueTag("show_all", parameters.getBoolean("showAll"));
		rwDelta.endDelta();
	}

	/**
	 * gbUnits, when present, is an array of {key, value} pairs, each queuing its own method 44
	 * delta. Without it, the single gbKey and elemId are required. flags defaults to 0 and is
	 * written only when positive.
	 */
	private void changeDocGroupByHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		JSONArray gbUnits = parameters.optJSONArray("gbUnits");
		int flags = parameters.optInt("flags", 0);
		JSONObject jsonOBJ1 = null;
		String gbKey = null;
		String elemId = null;
		if (gbUnits != null) {
			int len = gbUnits.length();
			for(int i = 0; i < len; i++) {
				jsonOBJ1 = gbUnits.getJSONObject(i);
				gbKey = jsonOBJ1.getString("key");
				elemId = jsonOBJ1.getString("value");
				addGbDelta(rwDelta, flags, gbKey, elemId);
			}
		} else {
			gbKey = parameters.getString("gbKey");
			elemId = parameters.getString("elemId");
			addGbDelta(rwDelta, flags, gbKey, elemId);
		}
	}

	/**
	 * Duplicates the panel into newKey under parentKey, with tree type 3 for both source and
	 * destination; duplicateKey is sent as the panel name.
	 */
	private void duplicatePanelHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(90);
		rwDelta.addValueTag("rw_tree_type", 3);
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_tree_type_dest", 3);
		rwDelta.addValueTag("rw_node_key_parent", parameters.getString("parentKey"));
		rwDelta.addValueTag("rw_node_key_dest", parameters.getString("newKey"));
		rwDelta.addValueTag("rw_panel_name", parameters.getString("duplicateKey"));
		rwDelta.endDelta();
	}

	private void updateDerivedMetricOnDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(41);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("metric_id", parameters.getString("did"));
		rwDelta.addValueTag("name", parameters.getString("name"));
		rwDelta.endDelta();
	}

	/**
	 * Queues manipulation 23 in a method 19 delta. New object IDs come first, then the metric, the
	 * axes bitmap and the optional tags from addPositionAndReplace. The units collection comes
	 * last and is empty when "units" is missing.
	 */
	private void addPercentToTotalMetricHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(19);
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_tree_type", parameters.getInt("treeType"));
		addGUID(rwDelta, parameters);
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", 23);
		rwDelta.addValueTag("metric_id", parameters.getString("metric_id"));
		rwDelta.addValueTag("axes_bitmap", parameters.getInt("axes_bitmap"));
		addPositionAndReplace(rwDelta, parameters);
		rwDelta.addChild("units_collection");
		JSONArray objs = parameters.optJSONArray("units");
		if(objs != null){			
			for (int i = 0; i < objs.length(); i++) {
				JSONObject temp = objs.getJSONObject(i);
				rwDelta.addValueTag("unit_id", temp.getString("id"));
				rwDelta.addValueTag("unit_type", temp.getInt("type"));
			}
		}
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * Writes new_object_ids only when newObjectIds has at least one entry; several create actions
	 * share this.
	 */
	private void addGUID(RWDelta rwDelta, JSONObject parameters) throws Exception {
		JSONArray ids = parameters.optJSONArray("newObjectIds");
		if(ids != null && ids.length() > 0){
			rwDelta.addChild("new_object_ids");
			for(int i = 0; i < ids.length(); i++){
				rwDelta.addValueTag("new_object_id", ids.getString(i));
			}
			rwDelta.closeElement();
		}
	}
	
	private void addDerivedMetricToDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(40);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		
		buildAddEditDMCommonDelta(rwDelta, parameters, rwBean);
		
		addGUID(rwDelta, parameters);
		rwDelta.endDelta();
	}

	private void removeDerivedMetricFromDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(42);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("metric_id", parameters.getString("metricId"));
		rwDelta.endDelta();
	}

	/**
	 * dsid and formId default to null and are written only when non-empty; with a dsid, the data
	 * set type is fixed at 3. "prop" is sent as the types tag.
	 */
	private void editDocUnitPropHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String dsID = parameters.optString("dsid", null);
		String formId = parameters.optString("formId", null);
		rwDelta.startDelta(162);
		if (StringUtils.isNotEmpty(dsID)) {
			rwDelta.addValueTag("rw_data_set_id", dsID);
			rwDelta.addValueTag("rw_data_set_type", 3);
		}
		rwDelta.addValueTag("unit_id", parameters.getString("unitId"));
		rwDelta.addValueTag("unit_type", parameters.getInt("unitType"));
		if (StringUtils.isNotEmpty(formId)) {
			rwDelta.addValueTag("form_id", formId);
		}
		rwDelta.addValueTag("types", parameters.getInt("prop"));
		rwDelta.addValueTag("value", parameters.getString("value"));
		rwDelta.endDelta();
	}

	/**
	 * The format JSON maps property set to property to value. Each value is stored as a string on
	 * a fresh format (id 100, type 1), and generateDeltaBody writes them all into the method 46
	 * delta.
	 */
	private void formatDerivedMetricHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(46);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("metric_id", parameters.getString("mid"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		JSONObject formatPrs = parameters.getJSONObject("format");
		WebFormat format = newFormat(rwBean, 100, 1);
		Iterator<String> iter = formatPrs.keys();
		while (iter.hasNext()) {
			String oKey = iter.next();
			JSONObject innerObj = formatPrs.getJSONObject(oKey);
			Iterator<String> innerIter = innerObj.keys();
			while (innerIter.hasNext()) {
				String oKey2 = innerIter.next();
			 	format.setValue(oKey, oKey2, innerObj.get(oKey2).toString());
			}
		}
		format.generateDeltaBody(rwDelta, false);
		rwDelta.endDelta();
	}

	/**
	 * Same delta as setGridDisplayModeHandler, keyed by "nodeKey" and writing the display mode as
	 * a string.
	 */
	private void changeGridDisplayModeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(32);
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_grid_display_mode", String.valueOf(parameters.getInt("displayMode")));
		rwDelta.endDelta();
	}

	/**
	 * clr_af is always written as "1" or "0", while is_rr appears only when true. Each member
	 * becomes a key element for its source and a value element for its target, and the container
	 * attributes appear only for a non-empty container data set ID. An empty tgtid gives an empty
	 * value element.
	 */
	private void applyReconciliationHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(140);
		rwDelta.addChild("recon");
		rwDelta.addAttribute("clr_af",parameters.optBoolean("clr_af") ? "1" : "0");
		if (parameters.optBoolean("is_rr")) {
			rwDelta.addAttribute("is_rr", "1");
		}
		rwDelta.addChild("mi");
		rwDelta.addChild("manifest_objects");
		JSONArray members = parameters.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.getJSONObject(i);
			rwDelta.addChild("member");
			rwDelta.addChild("key");
			rwDelta.addAttribute("oid", member.getString("srcid"));
			rwDelta.addAttribute("ot", member.getInt("srct"));
			String srcContDid = member.optString("srcContDid");
			String srcContType = member.optString("srcContType");
			if(StringUtils.isNotEmpty(srcContDid)){
				rwDelta.addAttribute("cont_did", srcContDid);
				rwDelta.addAttribute("cont_tp", srcContType);
			}
			rwDelta.closeElement();
			String tgid = member.optString("tgtid");
			int tgType = member.optInt("tgtt");
			String tgtContDid = member.optString("tgtContDid");
			String tgtContType = member.optString("tgtContType");
			rwDelta.addChild("value");
			if (tgid.length() != 0) {
				rwDelta.addAttribute("oid", tgid);
				rwDelta.addAttribute("ot", tgType);
				if(StringUtils.isNotEmpty(tgtContDid)){
					rwDelta.addAttribute("cont_did", tgtContDid);
					rwDelta.addAttribute("cont_tp", tgtContType);
				}
			}
			rwDelta.closeElement();
			rwDelta.closeElement();
		}
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	private void replaceDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(97);
		rwDelta.addValueTag("rw_old_data_set_id", parameters.getString("ods"));
		rwDelta.addValueTag("rw_old_data_set_type", 3);
		rwDelta.addValueTag("rw_new_data_set_id", parameters.getString("nds"));
		rwDelta.addValueTag("rw_new_data_set_type", 3);
		rwDelta.endDelta();
	}

	/**
	 * Shared tail for metric actions. replaceSourceId adds replace tags with source type 4,
	 * useDropzone requires dropzoneId and adds ax when given, and position adds unit_position.
	 */
	private void addPositionAndReplace(RWDelta rwDelta, JSONObject parameters) throws Exception {
		if(parameters.has("replaceSourceId")){
			rwDelta.addValueTag("replace_source", 1);
			rwDelta.addValueTag("source_id", parameters.getString("replaceSourceId"));
			rwDelta.addValueTag("source_type", 4);
		}
		if(parameters.optBoolean("useDropzone")){
			rwDelta.addValueTag("dropzone", parameters.getInt("dropzoneId"));
			if (parameters.has("ax")) {
				rwDelta.addValueTag("ax", parameters.getInt("ax"));
			}
		}
		if(parameters.has("position")){
			rwDelta.addValueTag("unit_position", parameters.getInt("position"));
		}
	}

	/**
	 * Adds (method 115) or updates (method 195) a shortcut metric. An update needs "mid"; an add
	 * takes an optional nodeKey and treeType, the latter only when positive. funcType2 is written
	 * only when positive.
	 */
	private void createAddUpdateShortcutMetric(RWDelta rwDelta, JSONObject parameters, boolean update) throws Exception {
		rwDelta.startDelta(update ? 195 : 115);
		String dsID = parameters.optString("dsid");
		if(StringUtils.isNotEmpty(dsID)){
			rwDelta.addValueTag("rw_data_set_id", dsID);
			rwDelta.addValueTag("rw_data_set_type", 3);
		}
		rwDelta.addValueTag("function_type", parameters.getInt("funcType"));
		int funcType2 = parameters.optInt("funcType2");
		if(funcType2>0){
			rwDelta.addValueTag("function_type_2", funcType2);
		}
		if(update){
			rwDelta.addValueTag("metric_id", parameters.getString("mid"));
		}else{
			String nodeKey = parameters.optString("nodeKey");
			if (StringUtils.isNotEmpty(nodeKey)) {
				rwDelta.addValueTag("rw_node_key", nodeKey);
			}
			int treeType = parameters.optInt("treeType", -1);
			if(treeType > 0){
				rwDelta.addValueTag("rw_tree_type", treeType);
			}
		}
		rwDelta.addChild("fprms");
		JSONArray objs = parameters.optJSONArray("units");
		// Each unit is either an object with id and type or a constant "cst"; an entry with
		// neither produces an empty fprm element.
		if(objs != null){
			for (int i = 0; i < objs.length(); i++) {
				JSONObject temp = objs.getJSONObject(i);
				rwDelta.addChild("fprm");
				if(temp.optString("id").length()!=0){
					rwDelta.addValueTag("unit_id", temp.getString("id"));
					rwDelta.addValueTag("unit_type", temp.getInt("type"));
				}else if(temp.optString("cst").length()!=0){
					rwDelta.addValueTag("cst", temp.optString("cst"));
				}
				rwDelta.closeElement();
			}
		}
		rwDelta.closeElement();
		addGUID(rwDelta, parameters);
		
		// Break-bys, sorts, properties and the position tags all go inside one auxiliary_parameter
		// element, closed just before the delta ends. Entries with "dmy" are written as dmy
		// instead of a unit ID and type.
		rwDelta.addChild("auxiliary_parameter");
		JSONArray breakBy = parameters.optJSONArray("breakBys");
		if(breakBy != null && breakBy.length() > 0){
			rwDelta.addChild("break_by_units");
			for (int i = 0; i < breakBy.length(); i++) {
				JSONObject temp = breakBy.getJSONObject(i);
				String dmy = temp.optString("dmy");
				if(StringUtils.isNotEmpty(dmy)){
					rwDelta.addValueTag("dmy", dmy);
				}else{
					rwDelta.addValueTag("unit_id", temp.getString("id"));
					rwDelta.addValueTag("unit_type", temp.getInt("type"));
				}
			}
			rwDelta.closeElement();
		}
		
		JSONArray sorts = parameters.optJSONArray("sortBys");
		if(sorts != null && sorts.length() > 0){
			rwDelta.addChild("sorts");
			for (int i = 0; i < sorts.length(); i++) {
				JSONObject temp = sorts.getJSONObject(i);
				String dmy = temp.optString("dmy");
				rwDelta.addChild("sort");
				if(StringUtils.isNotEmpty(dmy)){
					rwDelta.addValueTag("dmy", dmy);
				}else{
					rwDelta.addValueTag("unit_id", temp.getString("id"));
					rwDelta.addValueTag("unit_type", temp.getInt("type"));
				}
				rwDelta.closeElement();
			}
			rwDelta.closeElement();
		}
		
		JSONArray ppts = parameters.optJSONArray("prs");
		if(ppts != null && ppts.length() > 0){
			rwDelta.addChild("prs");
			for (int i = 0; i < ppts.length(); i++) {
				JSONObject temp = ppts.getJSONObject(i);
				
				rwDelta.addChild("pr");
				rwDelta.addAttribute("n", temp.getString("n"));
				rwDelta.addAttribute("v", temp.getString("v"));
				rwDelta.closeElement();
			}
			rwDelta.closeElement();
		}
		addPositionAndReplace(rwDelta, parameters);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	private void addShortcutMetricHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		createAddUpdateShortcutMetric(rwDelta, parameters, false);
	}

	private void updateShortcutMetricHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		createAddUpdateShortcutMetric(rwDelta, parameters, true);
	}
	
	private void renameDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(164);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("datasetID"));
		rwDelta.addValueTag("name", parameters.getString("name"));
		rwDelta.endDelta();
	}

	/**
	 * Queues manipulation 116 in a method 142 delta, with an stb element carrying "did" and "n".
	 * Unlike the other 142 actions here, it writes only accept_sql_manipulation.
	 */
	private void renameEmmaSrcTableHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(142);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addChild("report_manipulations");
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", 116);
		rwDelta.addChild("stb");
		rwDelta.addAttribute("did", parameters.getString("did"));
		rwDelta.addAttribute("n", parameters.getString("n"));
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.addValueTag("accept_sql_manipulation",1);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	private void editNodeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(8);
		rwDelta.addValueTag("rw_tree_type", "treeType");
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("datasetId"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.endDelta();
	}

	/**
	 * jsObj maps property set to property to value. FormattingSize/LayoutXML must be an object and
	 * is converted into layout XML; every other value goes through updateRWUnitProperty as a
	 * string.
	 */
	private WebFormat getFormatObjFromJson(RWBean rwBean, JSONObject jsObj, int defaultUnitType, int defaultFormatType) throws Exception {
		WebFormat d = newFormat(rwBean, defaultUnitType, defaultFormatType);
		Iterator<String> iter = jsObj.keys();
		while (iter.hasNext()) {
			String oKey = iter.next();
			JSONObject innerObj = jsObj.getJSONObject(oKey);
			Iterator<String> innerIter = innerObj.keys();
			while (innerIter.hasNext()) {
				String oKey2 = innerIter.next();
				if ("FormattingSize".equals(oKey)  && "LayoutXML".equals(oKey2)) {
					setXMLLayoutProperty(d, oKey, oKey2, innerObj.getJSONObject(oKey2));
				} else{
					updateRWUnitProperty(d, defaultFormatType, defaultUnitType, oKey, oKey2, innerObj.get(oKey2).toString());
				}
			}
		}
		return d;
	}

	/**
	 * getUnitType normalizes the unit type. keyContext is used when non-empty; otherwise unitKey
	 * is required.
	 */
	private void formatHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int unitType = getUnitType(parameters, "unitType");
		int formatType = parameters.getInt("formatType");
		WebFormat format = getFormatObjFromJson(rwBean, parameters.getJSONObject("format"), unitType, formatType);
		String keyContext = parameters.optString("keyContext");
		if(StringUtils.isEmpty(keyContext)){
			keyContext = parameters.getString("unitKey");
		}
		addFormatDelta(rwDelta, keyContext, unitType, format, formatType);
	}
	/**
	 * dssFormatTypes is a KEY_CONTEXT_SEPARATOR-joined list of integers, e.g. "3", separator, "5"
	 * gives two rw_default_format_type tags; a non-numeric part throws NumberFormatException. The
	 * format is built for unit -1 and format type 0 and written after the type list.
	 */
	private void setDefaultFormatHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String dssFormatTypeStr = parameters.getString("dssFormatTypes");
		String[] dssFormatTypeStrs = dssFormatTypeStr.split(KEY_CONTEXT_SEPARATOR);
		JSONObject format = parameters.getJSONObject("format");
		rwDelta.startDelta(208);
		rwDelta.addValueTag("apply_format", true);	
		rwDelta.addChild("rw_default_format_types");
		for(String dssFormatType: dssFormatTypeStrs){	
		    rwDelta.addValueTag("rw_default_format_type", Integer.valueOf(dssFormatType).intValue());	
		}
		rwDelta.closeElement();
		WebFormat wf = getFormatObjFromJson(rwBean, format, -1, 0);
		wf.generateDeltaBody(rwDelta, false);
		rwDelta.endDelta();
	}
	/**
	 * Queues two deltas on nodeKey. Method 52 with unit type 0 creates the layout from the fixed
	 * doid at "index", adding a child panel key and an analysis section type when newPanelKey is
	 * non-empty. Method 51 then makes the same key current.
	 */
	private void addLayoutHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		startDelta(rwDelta, parameters, 0, 52, "nodeKey", null);
		rwDelta.addValueTag("doid", "4802DE4C4C18F434C75BFA84EC8A5E4B");
		rwDelta.addValueTag("index", parameters.getInt("index"));
		rwDelta.addValueTag("import_rwd_options", 1);
		String newKey = parameters.optString("newPanelKey");
		if (StringUtils.isNotEmpty(newKey)) {
			rwDelta.addValueTag("rw_node_key_child", newKey);
			rwDelta.addValueTag("ast", parameters.getInt("analysisSectionType"));
		}
		rwDelta.endDelta();
		startDelta(rwDelta, parameters, 0, 51, "nodeKey", null);
		rwDelta.endDelta();
	}

	/**
	 * Duplicates srcKey into destKey at "index"; a method 51 delta on destKey then makes the copy
	 * current.
	 */
	private void duplLayoutHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(163);
		rwDelta.addValueTag("rw_node_key", parameters.getString("srcKey"));
		rwDelta.addValueTag("rw_node_key_dest", parameters.getString("destKey"));
		rwDelta.addValueTag("name", parameters.getString("name"));
		rwDelta.addValueTag("index", parameters.getInt("index"));
		rwDelta.endDelta();
		rwDelta.startDelta(51);
		rwDelta.addValueTag("rw_node_key", parameters.getString("destKey"));
		rwDelta.endDelta();
	}

	/**
	 * elementList is comma-separated, and an empty list passes null. retainParent 1 sets "ko"
	 * true. getDrillXML fills resultMap with the node key and slice ID, and the slice ID is
	 * written only when non-empty. The request's nodeKey is marked updated for the partial
	 * response, separately from the node key in resultMap.
	 */
	private void gridDrillWithinHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean)  throws Exception {
		String drillPathKey = parameters.getString("drillPathKey");
		String elementList = parameters.optString("elementList");
		int keepOnly = parameters.optInt("retainParent");
		String[] elementsArray = null;
		if (StringUtils.isNotEmpty(elementList)) {
			StringTokenizer eList = new StringTokenizer(elementList, ",");
			int size = eList.countTokens();
			elementsArray = new String[size];
			for (int i = 0; i < elementsArray.length; i++) {
				elementsArray[i] = eList.nextToken();
			}
		}
		Map<String, Object> props = new HashMap();
		props.put("ko", keepOnly == 1);
		Map<String, String> resultMap = new HashMap();
		String result = WebDrillPathHelper.getDrillXML(drillPathKey, elementsArray, props, null, rwBean.getSessionInfo().getFactory(), resultMap);
		rwDelta.startDelta(130);
		rwDelta.addValueTag("rw_node_key", resultMap.get("rw_node_key"));
		if(!StringUtils.isEmpty(resultMap.get("slice_id"))){
			rwDelta.addValueTag("slice_id", resultMap.get("slice_id"));
		}
		rwDelta.addChild("drl");
		rwDelta.addAttribute("dopt", 1);
		rwDelta.addRawXML(result);
		rwDelta.closeElement();
		rwDelta.endDelta();
		rwBean.addUpdatedNode(parameters.getString("nodeKey"));
	}

	/**
	 * Sets the incremental-fetch window on the instance at once instead of queuing a delta. Rows
	 * start at rowPosition for maxRows, and columns start at colPosition for maxColumns.
	 */
	private void gridIncrementalFetchHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String nodeKey = parameters.getString("nodeKey");
		int renderStart = parameters.getInt("rowPosition");
		int rows = parameters.getInt("maxRows");
		int renderStart2 = parameters.getInt("colPosition");
		int cols = parameters.getInt("maxColumns");
		RWInstance rwInstance = rwBean.getRWInstance();
		rwInstance.setGridIncrementalFetch(nodeKey, 1, renderStart, rows, 1, renderStart2, cols);
	}

	private void changeFilteringHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(176);
		int treeType = parameters.optInt("treeType", -1);
		if(treeType > 0){
			rwDelta.addValueTag("rw_tree_type", treeType);
		}
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("flags", parameters.getInt("filterMode"));
		rwDelta.addValueTag("ctp", parameters.optBoolean("isUC") ? 1 : 2);
		rwDelta.endDelta();
	}

	/**
	 * execFlags, when given, is ORed into the instance's current execution flags at once, so this
	 * can add bits but never clear them; e.g. current 0x10 with execFlags 0x2 gives 0x12. The
	 * method 141 delta then carries the fixed element source and join, prm, the required mgo flag
	 * and the non-empty optional fields.
	 */
	private void createDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		RWSettings rwSettings = rwBean.getRWInstance().getResultSettings();
		int flags = rwSettings.getExecutionFlags();
		if(parameters.has("execFlags")){
			rwSettings.setExecutionFlags(flags | parameters.getInt("execFlags"));
		}
		rwDelta.startDelta(141);
		rwDelta.addValueTag("rw_group_by_element_source", 1);
		rwDelta.addValueTag("rw_inner_join", "1");
		rwDelta.addValueTag("rw_prm", parameters.optBoolean("prm") ? "1" : "0");	
		rwDelta.addValueTag("mgo", parameters.getBoolean("mgo") ? "1" : "0");
		String fid = parameters.optString("fid"); 
		if(StringUtils.isNotEmpty(fid)){
			rwDelta.addValueTag("folder_id", fid);
		}
		String dName = parameters.optString("name"); 
		if(StringUtils.isNotEmpty(dName)){
			rwDelta.addValueTag("name", dName);
		}
		String rid = parameters.optString("rid"); 
		if(StringUtils.isNotEmpty(rid)){
			rwDelta.addValueTag("rid", rid);
		}
		String noRowCount = parameters.optString("noRowCount"); 
		if(StringUtils.isNotEmpty(noRowCount)){
			rwDelta.addValueTag("n_rc", noRowCount);
		}
		
		boolean isDockedGraph = parameters.optBoolean("idd", false);
		if(isDockedGraph){
			rwDelta.addValueTag("idd", 1);
		}
		addGUID(rwDelta, parameters);
		rwDelta.endDelta();
	}

	/**
	 * Queues manipulation 120 in a method 19 delta, omitting axis, pos and evFlags when missing
	 * (-1). Each entry of "forms" becomes a base_form_formula with optional n and bft (0 omitted).
	 * Its body is the plain formula text or, in token-stream mode, the parsed token-stream XML.
	 */
	private void addDAToTemplateHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(19);
		int treeType = parameters.optInt("treeType", -1);
		if(treeType > 0){
			rwDelta.addValueTag("rw_tree_type", treeType);
		}
		String nodeKey = parameters.optString("nodeKey");
		if (StringUtils.isNotEmpty(nodeKey)) {
			rwDelta.addValueTag("rw_node_key", nodeKey);
		}
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", 120);
		int axisName = parameters.optInt("axis", -1);
		if(axisName!=-1){
			rwDelta.addValueTag("axis_name", axisName);
		}
		int unitPostion = parameters.optInt("pos", -1);
		if (unitPostion != -1) {
			rwDelta.addValueTag("unit_position", unitPostion);
		}
		rwDelta.addValueTag("name", parameters.getString("name"));
		int evFlags = parameters.optInt("evFlags", -1);
		if (evFlags != -1) {
			rwDelta.addValueTag("ev_flags", evFlags);
		}
		boolean isTokenStream = parameters.optBoolean("isTokenStream");
		rwDelta.addChild("base_form_formulas");
		if (isTokenStream) {
			rwDelta.addAttribute("itknstrm", 1);
		}
		JSONArray baseForms = parameters.getJSONArray("forms");
		for (int index = 0; index < baseForms.length(); ++index) {
			JSONObject baseForm = baseForms.getJSONObject(index);
			String n = baseForm.optString("n");
			String formula = baseForm.getString("formula");
			int bft = baseForm.optInt("bft");
			rwDelta.addChild("base_form_formula");
			if (StringUtils.isNotEmpty(n)) {
				rwDelta.addAttribute("n", n);
			}
			if (bft != 0) {
				rwDelta.addAttribute("bft", bft);
			}
			if (!isTokenStream) {
				rwDelta.addText(formula);
			} else {
				WebParsedTokenStreamParser wptsp = new WebParsedTokenStreamParser(rwBean.getSessionInfo().getFactory(), WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
				wptsp.parse();
				rwDelta.addRawXML(wptsp.getTokenStreamXML());
			}
			rwDelta.closeElement();
		}
		rwDelta.closeElement();
		// The dropzone block defaults position to 0 and gives a replaced source type 12, unlike
		// addPositionAndReplace, which uses 4.
		if(parameters.optBoolean("useDropzone")){
			rwDelta.addChild("auxiliary_parameter");
			rwDelta.addValueTag("unit_position", parameters.optInt("position", 0));
			rwDelta.addValueTag("dropzone", parameters.getInt("dropzoneId"));
			if (parameters.has("ax")) {
				rwDelta.addValueTag("ax", parameters.getInt("ax"));
			}
			if(parameters.has("replaceSourceId")){
				rwDelta.addValueTag("replace_source", 1);
				rwDelta.addValueTag("source_id", parameters.getString("replaceSourceId"));	
				rwDelta.addValueTag("source_type", 12);
			}
			rwDelta.closeElement();
		}
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * Same base-form encoding as addDAToTemplateHandler, but as a method 172 delta on a data set,
	 * with the name and new object IDs after the forms.
	 */
	private void addDAToDatasetHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(172);
		String dsID = parameters.optString("dsid"); 
		if(StringUtils.isNotEmpty(dsID)){
			rwDelta.addValueTag("rw_data_set_id", dsID);
			rwDelta.addValueTag("rw_data_set_type", 3);
		}
		boolean isTokenStream = parameters.optBoolean("isTokenStream");
		rwDelta.addChild("base_form_formulas");
		if (isTokenStream) {
			rwDelta.addAttribute("itknstrm", 1);
		}
		JSONArray baseForms = parameters.getJSONArray("forms");
		for(int index = 0; index < baseForms.length(); index++){
			JSONObject baseForm = baseForms.getJSONObject(index);
			String n = baseForm.optString("n");
			String formula = baseForm.getString("formula");
			int bft = baseForm.optInt("bft");

			rwDelta.addChild("base_form_formula");
			if(StringUtils.isNotEmpty(n)){
				rwDelta.addAttribute("n", n);
			}
			if(bft!=0){
				rwDelta.addAttribute("bft", bft);
			}
			
			if (!isTokenStream) {
				rwDelta.addText(formula);
			} else {
				WebParsedTokenStreamParser wptsp = new WebParsedTokenStreamParser(rwBean.getSessionInfo().getFactory(), WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
				wptsp.parse();
				rwDelta.addRawXML(wptsp.getTokenStreamXML());
			}
			rwDelta.closeElement();
		}
		rwDelta.closeElement();
		rwDelta.addValueTag("name", parameters.getString("name"));
		addGUID(rwDelta, parameters);
		rwDelta.endDelta();
	}

	/**
	 * A non-empty name queues a rename delta (types "1"). Then each form gets its own method 173
	 * delta via generateDAFormUpdateDelta: updates first with operation type 1, then adds with 2,
	 * then deletes with 3. Missing arrays are skipped.
	 */
	private void updateDAHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String attrId = parameters.getString("attrId");
		String dsID = parameters.getString("dsid");
		String name = parameters.optString("name");
		boolean isTokenStream = parameters.optBoolean("isTokenStream");
		JSONArray addForms = parameters.optJSONArray("add");
		JSONArray delForms = parameters.optJSONArray("del");
		JSONArray updateForms = parameters.optJSONArray("update");
		if (StringUtils.isNotEmpty(name)) {
			rwDelta.startDelta(173);
			rwDelta.addValueTag("rw_data_set_id", dsID);
			rwDelta.addValueTag("rw_data_set_type", 3);
			rwDelta.addValueTag("attribute_id", attrId);
			rwDelta.addValueTag("types", "1");
			rwDelta.addValueTag("name", name);
			rwDelta.closeElement();
		}
		for (int i = 0; updateForms != null && i < updateForms.length(); ++i) {
			generateDAFormUpdateDelta(attrId, dsID, isTokenStream, rwDelta, rwBean, updateForms.getJSONObject(i), 1);
		}
		for (int i = 0; addForms != null && i < addForms.length(); ++i) {
			generateDAFormUpdateDelta(attrId, dsID, isTokenStream, rwDelta, rwBean, addForms.getJSONObject(i), 2);
		}
		for (int i = 0; delForms != null && i < delForms.length(); ++i) {
			generateDAFormUpdateDelta(attrId, dsID, isTokenStream, rwDelta, rwBean, delForms.getJSONObject(i), 3);
		}
	}

	private void removeDAFromDSHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(174);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("attribute_id", parameters.getString("attrId"));
		rwDelta.endDelta();
	}

	private void removeNDEFromDSHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(206);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("consolidation_id", parameters.getString("oid"));
		rwDelta.endDelta();
	}

	/**
	 * A non-empty nodeKey selects the "sandbox" path: method 19 with manipulation 17 and an
	 * optional tree type, axis and position, with the manipulation closed after the common body.
	 * Without a nodeKey, the metric is added to data set dsid with method 40.
	 */
	private void addDMHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String nodeKey = parameters.optString("nodeKey");
		boolean isSandbox = StringUtils.isNotEmpty(nodeKey);
		if(!isSandbox){
			rwDelta.startDelta(40);
			rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
			rwDelta.addValueTag("rw_data_set_type", 3);
		}else{
			rwDelta.startDelta(19);
			int treeType = parameters.optInt("treeType", -1);
			if(treeType > 0){
				rwDelta.addValueTag("rw_tree_type", treeType);
			}
			if (StringUtils.isNotEmpty(nodeKey)) {
				rwDelta.addValueTag("rw_node_key", nodeKey);
			}
			rwDelta.addChild("report_manipulation");
			rwDelta.addValueTag("report_manipulation_method", 17);
			int axisName = parameters.optInt("axis", -1);
			if(axisName!=-1){
				rwDelta.addValueTag("axis_name", axisName);
			}
			int unitPostion = parameters.optInt("pos", -1);
			if(unitPostion!=-1){
				rwDelta.addValueTag("unit_position", unitPostion);
			}
		}
		
		buildAddEditDMCommonDelta(rwDelta, parameters, rwBean);
		
		if(isSandbox){
			rwDelta.closeElement();
		}
		rwDelta.endDelta();
	}

	/**
	 * Same two paths as addDMHandler, using method 41 or manipulation 18. In both, the metric ID
	 * from "did" comes before the common body.
	 */
	private void editDMHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String nodeKey = parameters.optString("nodeKey");
		boolean isSandbox = StringUtils.isNotEmpty(nodeKey);
		if(!isSandbox){
			rwDelta.startDelta(41);
			rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
			rwDelta.addValueTag("rw_data_set_type", 3);
		}else{
			rwDelta.startDelta(19);
			int treeType = parameters.optInt("treeType", -1);
			if(treeType > 0){
				rwDelta.addValueTag("rw_tree_type", treeType);
			}
			if (StringUtils.isNotEmpty(nodeKey)) {
				rwDelta.addValueTag("rw_node_key", nodeKey);
			}
			rwDelta.addChild("report_manipulation");
			rwDelta.addValueTag("report_manipulation_method", 18);
		}
		
		rwDelta.addValueTag("metric_id", parameters.getString("did"));
		buildAddEditDMCommonDelta(rwDelta, parameters, rwBean);
		if(isSandbox){
			rwDelta.closeElement();
		}
		rwDelta.endDelta();
	}

	/**
	 * name is optional. The aggregate and subtotal flags are written together, and only when "sfb"
	 * exists, with afb defaulting to -1. formula is required and is sent as text, or as parsed
	 * token-stream XML with itknstrm 1.
	 */
	private void buildAddEditDMCommonDelta(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		String name = parameters.optString("name");
		if(StringUtils.isNotEmpty(name)){
			rwDelta.addValueTag("name", name);
		}
		
		if (parameters.has("sfb")) {
			rwDelta.addValueTag("aggregate_from_base", parameters.optInt("afb", -1));
			rwDelta.addValueTag("subtotal_from_base", parameters.optInt("sfb", -1));
		}
		
		String formulaStr = parameters.getString("formula");
		boolean isTokenStream = parameters.optBoolean("isTokenStream");
		rwDelta.addChild("derived_metric_formula");
		if (!isTokenStream) {
			rwDelta.addText(formulaStr);
		} else {
			rwDelta.addAttribute("itknstrm", 1);
			WebParsedTokenStreamParser wptsp = new WebParsedTokenStreamParser(rwBean.getSessionInfo().getFactory(), WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formulaStr, null);
			wptsp.parse();
			rwDelta.addRawXML(wptsp.getTokenStreamXML());
		}
		rwDelta.closeElement();
	}
	
	/**
	 * Applies the same immediate execution-flag OR as createDatasetHandler, then queues method 200
	 * to set serve mode "dsm" on the data set.
	 */
	private void toggleDatasetServeModeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		RWSettings rwSettings = rwBean.getRWInstance().getResultSettings();
		int flags = rwSettings.getExecutionFlags();
		if(parameters.has("execFlags")){
			rwSettings.setExecutionFlags(flags | parameters.getInt("execFlags"));
		}
		rwDelta.startDelta(200);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("dsm", parameters.getInt("dsm"));
		rwDelta.endDelta();
	}

	/**
	 * Does nothing unless targetKeys has entries. With fos true, CGBKeys must be an array of [key,
	 * isNew] pairs, one per target key in the same order. The deltas associate the targets, set
	 * the control type, associate each CGB and finally set element status 1.
	 */
	private void setVisAsFilterHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String visualizationSourceKey = parameters.getString("sourceKey");
		JSONArray targetKeysJSONArray = parameters.optJSONArray("targetKeys");
		String controlKey = parameters.optString("controlKey");
		final JSONArray cgbKeys = parameters.optJSONArray("CGBKeys");
		String showAll = parameters.optBoolean("showAll", false) ? "1" : "0";
		Boolean fos = parameters.optBoolean("fos", false);
		// Associate the panel/panel selector to manageable node (tgt keys)
		if (targetKeysJSONArray != null && targetKeysJSONArray.length() > 0) {
			associateNodes(rwDelta, visualizationSourceKey, targetKeysJSONArray);
			if (fos) {
				// change control type to enable component as filter
				rwDelta.startDelta(61);
				rwDelta.addValueTag("rw_tree_type", 1);
				rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
				rwDelta.addValueTag("rw_node_type", 3);
				rwDelta.addValueTag("rw_control_type", 6);
				rwDelta.addValueTag("rw_control_key", controlKey);
				rwDelta.addValueTag("show_all", showAll);
				rwDelta.endDelta();

				String[] cgbKeysArray = new String[cgbKeys.length()];
				boolean[] cgbsInTarget = new boolean[cgbKeys.length()];
				for (int i = 0; i < cgbKeys.length(); i++) {
					cgbKeysArray[i] = cgbKeys.getJSONArray(i).getString(0);
					cgbsInTarget[i] = cgbKeys.getJSONArray(i).getBoolean(1);
				}
				associateSelectorToCGBs(rwDelta, visualizationSourceKey, targetKeysJSONArray, cgbKeysArray, cgbsInTarget, controlKey, 6, null);
				rwDelta.startDelta(82);
				rwDelta.addValueTag("rw_tree_type", 1);
				rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
				rwDelta.addValueTag("rw_control_key", controlKey);
				rwDelta.addValueTag("element_status", 1);
				rwDelta.endDelta();
			}
		}
	}

	private void associateNodesHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		String visualizationSourceKey = parameters.getString("nodeKey");
		JSONArray targetKeysJSONArray = parameters.optJSONArray("targetKeys");
		associateNodes(rwDelta, visualizationSourceKey, targetKeysJSONArray);
	}

	/**
	 * Queues method 131 listing every target key as an associated node with category 24; the array
	 * must not be null.
	 */
	private void associateNodes(RWDelta rwDelta, String visualizationSourceKey, JSONArray targetKeysJSONArray) throws JSONException {
		rwDelta.startDelta(131);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
		rwDelta.addChild("rw_associated_nodes");
		int targetKeysJsonSize = targetKeysJSONArray.length();
		for (int i = 0; i < targetKeysJsonSize; i++) {
			rwDelta.addChild("rw_associated_node");
			rwDelta.addAttribute("nk", targetKeysJSONArray.getString(i));
			rwDelta.addAttribute("cat", 24);
			rwDelta.closeElement();
		}
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * newCGB defaults to true; the call uses group-by unit type 6 and no unit ID.
	 */
	private void addVisToFilterHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		String visualizationSourceKey = parameters.getString("parentKey");
		String targetKey = parameters.getString("targetKey");
		String controlKey = parameters.getString("ctrlKey");
		String cgbKey = parameters.getString("cgbKey");
		boolean newCGB = parameters.optBoolean("newCGB", true);
		associateCGB(rwDelta, visualizationSourceKey, targetKey, controlKey, cgbKey, newCGB, 6, null);
	}

	/**
	 * Target i pairs with cgbKeys[i] and cgbsInTarget[i], so both arrays need at least as many
	 * entries as there are targets. A null cgbsInTarget treats every CGB as new, and a null target
	 * array adds nothing.
	 */
	private void associateSelectorToCGBs(RWDelta rwDelta, String visualizationSourceKey, JSONArray targetKeysJSONArray,
			String[] cgbKeys, boolean[] cgbsInTarget, String controlKey, int gpType, String unitId) throws JSONException{
		if (targetKeysJSONArray != null) {
			int targetKeysJsonSize = targetKeysJSONArray.length();
			for (int i = 0; i < targetKeysJsonSize; i++) {
				boolean newCGB = true;
				if (cgbsInTarget != null) {
					newCGB = cgbsInTarget[i];
				}
				associateCGB(rwDelta, visualizationSourceKey, targetKeysJSONArray.getString(i), controlKey, cgbKeys[i], newCGB, gpType, unitId);
			}
		}
	}

	/**
	 * For a new CGB, method 64 creates it with the target as child, and method 94 follows on the
	 * same key. The control is then always pointed at the CGB with method 67. A non-null unitId
	 * adds unit type 12 and the ID to the creation delta.
	 */
	private void associateCGB(RWDelta rwDelta, String visualizationSourceKey, String targetKey, String controlKey,
			String cgbKey, boolean newCGB, int gpType, String unitId) throws JSONException{
		if (newCGB) {
			rwDelta.startDelta(64);
			rwDelta.addValueTag("rw_tree_type", 1);
			rwDelta.addValueTag("rw_node_key", cgbKey);
			rwDelta.addValueTag("rw_node_key_child", targetKey);
			rwDelta.addValueTag("rw_group_by_unit_type", gpType);
			if(unitId!=null){
				rwDelta.addValueTag("unit_type", 12);
				rwDelta.addValueTag("unit_id", unitId);
			}
			rwDelta.endDelta();
			rwDelta.startDelta(94);
			rwDelta.addValueTag("rw_tree_type", 1);
			rwDelta.addValueTag("rw_node_key", cgbKey);
			rwDelta.endDelta();
		}
		rwDelta.startDelta(67);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
		rwDelta.addValueTag("rw_control_key", controlKey);
		rwDelta.addValueTag("target_key", cgbKey);
		rwDelta.endDelta();
	}

	/**
	 * Here CGBKeys holds plain strings, not pairs. The deltas set element status 2 on the control,
	 * apply method 129 to it and remove the old targets. Last, newTargetKeys are associated with
	 * every CGB treated as new, using group-by type 1 and unitId.
	 */
	private void updateSingleUnitControlHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		String visualizationSourceKey = parameters.getString("nodeKey");
		String controlKey = parameters.optString("controlKey");
		JSONArray cgbKeys = parameters.optJSONArray("CGBKeys");
		JSONArray removeTargetKeysJSONArray = parameters.optJSONArray("removeTargetKeys");
		JSONArray newTargetKeysJSONArray = parameters.optJSONArray("newTargetKeys");
		String unitId = parameters.getString("unitId");
		
		String[] cgbKeysArray = new String[cgbKeys.length()];
		for(int i = 0; i < cgbKeys.length(); i++){
			cgbKeysArray[i] = cgbKeys.getString(i);
		}
		rwDelta.startDelta(82);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
		rwDelta.addValueTag("rw_control_key", controlKey);
		rwDelta.addValueTag("element_status", 2);
		rwDelta.endDelta();
		
		rwDelta.startDelta(129);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
		rwDelta.addValueTag("rw_control_key", controlKey);
		rwDelta.endDelta();
		
		// Remove old target keys and rearrange select filter
		removeControlTargets(rwDelta, visualizationSourceKey, removeTargetKeysJSONArray, controlKey);
		associateSelectorToCGBs(rwDelta, visualizationSourceKey, newTargetKeysJSONArray, cgbKeysArray, null, controlKey, 1, unitId);
	}
	/**
	 * A non-empty associatedNodes is detached in one method 132 delta. With a non-empty
	 * controlKey, the CGB targets in cgbNodeKeys ([key, flag] pairs) are removed. The control
	 * itself is then removed with method 70 unless removeControl is false; it defaults to true.
	 */
	private void clearVisAsFilterHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		String visualizationSourceKey = parameters.getString("nodeKey");
		JSONArray associatedNodes = parameters.optJSONArray("associatedNodes");
		JSONArray cgbNodeKeys = parameters.optJSONArray("cgbNodeKeys");
		String controlKey = parameters.optString("controlKey");
		Boolean removeControl = parameters.optBoolean("removeControl", true);
		if (associatedNodes != null && associatedNodes.length() > 0) {
			rwDelta.startDelta(132);
			rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
			rwDelta.addChild("rw_associated_nodes");
			int associatedNodesSize = associatedNodes.length();
			for (int i = 0; i < associatedNodesSize; i++) {
				rwDelta.addChild("rw_associated_node");
				rwDelta.addAttribute("nk", associatedNodes.getString(i));
				rwDelta.addAttribute("cat", 24);
				rwDelta.closeElement();
			}
			rwDelta.closeElement();
			rwDelta.endDelta();
		}
		if (!StringUtils.isEmpty(controlKey)) {
			removeControlTargets(rwDelta, visualizationSourceKey, cgbNodeKeys, controlKey);
			if (removeControl) {
				rwDelta.startDelta(70);
				rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
				rwDelta.addValueTag("rw_control_key", controlKey);
				rwDelta.endDelta();
			}
		}
	}

	private void replaceControlCGBHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		JSONArray oldCGBNodeKeys = parameters.optJSONArray("oldCGBNodeKey");
		JSONArray newCGBNodeKeys = parameters.optJSONArray("newCGBNodeKeys");
		JSONArray targetKeysJSONArray = parameters.optJSONArray("targetKeys");
		String controlKey = parameters.optString("controlKey");
		String visualizationSourceKey = parameters.optString("sourceKey");
		//remove control cgb from the selector
		removeControlTargets(rwDelta, visualizationSourceKey, oldCGBNodeKeys, controlKey);
		// newCGBNodeKeys is required and holds [key, isNew] pairs; removeControlTargets reads
		// "oldCGBNodeKey" as an array of the same shape.
		String[] cgbKeysArray = new String[newCGBNodeKeys.length()];
		boolean[] cgbsInTarget = new boolean[newCGBNodeKeys.length()];
		for (int i = 0; i < newCGBNodeKeys.length(); i++) {
			cgbKeysArray[i] = newCGBNodeKeys.getJSONArray(i).getString(0);
			cgbsInTarget[i] = newCGBNodeKeys.getJSONArray(i).getBoolean(1);
		}
		//associate the new cgb to the selector
		associateSelectorToCGBs(rwDelta, visualizationSourceKey, targetKeysJSONArray, cgbKeysArray, cgbsInTarget, controlKey, 6, null);
	}

	/**
	 * Moves the control from removeCGB to addCGB, starting with method 68 to detach the old
	 * target. For a new CGB, addCGB is created with targetKey as child (64, 94); otherwise method
	 * 66 runs on removeCGB, as removeControlTargets does for a pair flagged true. Method 67 then
	 * attaches addCGB.
	 */
	private void redoFilterAssociationsHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		String controlKey = parameters.getString("controlKey");
		String visualizationSourceKey = parameters.getString("sourceKey");
		String targetKey = parameters.getString("targetKey");
		String removeCGB = parameters.getString("removeCGB");
		String addCGB = parameters.getString("addCGB");
		boolean newCGB = parameters.getBoolean("isNewCGB");
		//remove old target and rearrange CGB
		rwDelta.startDelta(68);
		rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
		rwDelta.addValueTag("rw_control_key", controlKey);
		rwDelta.addValueTag("target_key", removeCGB);
		rwDelta.endDelta();
		if (newCGB) {
			rwDelta.startDelta(64);
			rwDelta.addValueTag("rw_tree_type", 1);
			rwDelta.addValueTag("rw_node_key", addCGB);
			rwDelta.addValueTag("rw_node_key_child", targetKey);
			rwDelta.addValueTag("rw_group_by_unit_type", 6);
			rwDelta.endDelta();
			rwDelta.startDelta(94);
			rwDelta.addValueTag("rw_tree_type", 1);
			rwDelta.addValueTag("rw_node_key", addCGB);
			rwDelta.endDelta();
		} else {
			rwDelta.startDelta(66);
			rwDelta.addValueTag("rw_node_key", removeCGB);
			rwDelta.endDelta();
		}
		rwDelta.startDelta(67);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", visualizationSourceKey);
		rwDelta.addValueTag("rw_control_key", controlKey);
		rwDelta.addValueTag("target_key", addCGB);
		rwDelta.endDelta();
	}
	
	/**
	 * Each entry is a [key, flag] pair. Method 68 removes the key from the control's targets, and
	 * a true flag also queues method 66 on that key. A null array does nothing.
	 */
	private void removeControlTargets(RWDelta rwDelta, String parentKey, JSONArray targetsJSONArray, String controlKey)
			throws JSONException {
		if (targetsJSONArray != null) {
			int length = targetsJSONArray.length();
			for (int i = 0; i < length; i++) {
				JSONArray targetJSONArray = targetsJSONArray.getJSONArray(i);
				rwDelta.startDelta(68);
				rwDelta.addValueTag("rw_node_key", parentKey);
				rwDelta.addValueTag("rw_control_key", controlKey);
				rwDelta.addValueTag("target_key", targetJSONArray.getString(0));
				rwDelta.endDelta();
				boolean isNewCGB = targetJSONArray.getBoolean(1);
				if (isNewCGB) {
					rwDelta.startDelta(66);
					rwDelta.addValueTag("rw_node_key", targetJSONArray.getString(0));
					rwDelta.endDelta();
				}
			}
		}
	}
		
	/**
	 * Builds one expression rooted at an operator node of function 20, where each selection adds a
	 * child with its own function "ft". Each data entry adds an in-list node (function 22) on
	 * object "id" of type "t" (default 12) and subtype "st" (default 3072), filled with the listed
	 * element IDs. The result is queued as method 99 on keyContext.
	 */
	private void multiUnitSelectionHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String keyContext = parameters.getString("keyContext");
		
		WebObjectsFactory factory = rwBean.getSessionInfo().getFactory();
		WebExpression wex = factory.getObjectSource().newExpression();
		WebOperatorNode rootOp = wex.createOperatorNode(14, 20);
		
		JSONArray sels = parameters.getJSONArray("sels");
		
		for(int i = 0; i < sels.length(); i++){
			JSONObject sel = sels.getJSONObject(i);
			JSONArray dataArray = sel.getJSONArray("d");
			
			WebOperatorNode selNode = wex.createOperatorNode(14, sel.getInt("ft"), rootOp);
			
			for(int j = 0; j < dataArray.length(); j++){
				JSONObject data = dataArray.getJSONObject(j);
				String id = data.getString("id");
				int type = data.optInt("t", 12);
				int subType = data.optInt("st", 3072);

				WebElementsObjectNode elements = wex.createElementsInListNode(factory.getObjectSource().getObject(id, type, subType), 22, selNode);
				
				JSONArray eids = data.getJSONArray("elems");
				
				WebElements mwElements = elements.getElements();
				for(int i2 = 0; i2 < eids.length(); i2++){
					String eid = eids.getString(i2);
					WebElementHelper.addToElementsCollection(mwElements, eid);
				}
				
			}
		}
		
		startDelta(rwDelta, 111, keyContext, 99);
		rwDelta.addRawXML(wex.getXML(true));
		rwDelta.endDelta();
		
	}

	/**
	 * srcFormId, tgtAttrId and tgtFormId are parallel lists joined by KEY_CONTEXT_SEPARATOR. The
	 * loop runs over the target attributes, so both form lists need at least as many parts. Every
	 * link shares the source attribute and the unlink flag; e.g. two target attributes produce two
	 * al elements.
	 */
	private void applyAttributeLinkingHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		final String isUnlink = parameters.optBoolean("unlink") ? "1" : "0";
		final String srcAttrId = parameters.getString("srcAttrId");
		final String[] srcFrmIds = parameters.getString("srcFormId").split(KEY_CONTEXT_SEPARATOR);
		final String tgtAttrIds = parameters.getString("tgtAttrId");
		final String tgtFrmIds = parameters.getString("tgtFormId");
		final String[] tgtAttrId = tgtAttrIds.split(KEY_CONTEXT_SEPARATOR);
		final String[] tgtFrmId = tgtFrmIds.split(KEY_CONTEXT_SEPARATOR);
		rwDelta.startDelta(187);
		rwDelta.addChild("als");
		for (int i = 0; i < tgtAttrId.length; i++) {
			rwDelta.addChild("al");
			rwDelta.addAttribute("fg", isUnlink);
			rwDelta.addChild("at");
			rwDelta.addAttribute("atid", srcAttrId);
			rwDelta.addAttribute("frmid", srcFrmIds[i]);
			rwDelta.closeElement();
			rwDelta.addChild("at");
			rwDelta.addAttribute("atid", tgtAttrId[i]);
			rwDelta.addAttribute("frmid", tgtFrmId[i]);
			rwDelta.closeElement();
			rwDelta.closeElement();
		}
		rwDelta.endDelta();
	}

	/**
	 * Deletes table "tbid" through manipulation 117 in a method 142 delta with apc 1.
	 */
	private void deleteEMMATableHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		rwDelta.startDelta(142);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("apc", 1);
		rwDelta.addChild("report_manipulations");
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", 117);
		rwDelta.addChild("ts");
		rwDelta.addChild("stb");
		rwDelta.addAttribute("did", parameters.getString("tbid"));
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.addValueTag("accept_partial_result",1);
		rwDelta.addValueTag("accept_sql_manipulation",1);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * The mapping is inserted as raw XML inside cube_map, and crb is written only when non-empty.
	 */
	private void changeEMMAMappingHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception{
		rwDelta.startDelta(142);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("apc", 1);
		rwDelta.addChild("report_manipulations");
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", 119);
		rwDelta.addValueTag("is_doc_dsm", "1");
		rwDelta.addChild("set_cube_mapping");
		rwDelta.addAttribute("tbid", parameters.getString("tbid"));
		String crbFlag = parameters.optString("crb");
		if(crbFlag != null && StringUtils.isNotEmpty(crbFlag)){
			rwDelta.addAttribute("crb", crbFlag);
		}
		rwDelta.addChild("cube_map");
		rwDelta.addRawXML(parameters.getString("mapping"));
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.closeElement();
		rwDelta.addValueTag("accept_partial_result",1);
		rwDelta.addValueTag("accept_sql_manipulation",1);
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	/**
	 * Converts the "epm" array into nested XML. Within each key's "chn" list, a child with emt 2
	 * becomes a metric reference, emt 1 becomes an element ID with its attribute, and any other
	 * value an empty e element. "v" is optional per entry.
	 */
	private void updateElementsPropertiesMapHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(166);
		JSONArray epmJson = parameters.getJSONArray("epm");
		rwDelta.addChild("epm");
		for(int i = 0; i < epmJson.length(); i++){
			JSONObject jsonOBJ = epmJson.getJSONObject(i);
			rwDelta.addChild("e");
			JSONArray epmkJson = jsonOBJ.getJSONArray("epmk"); 
			rwDelta.addChild("epmk");
			for(int j = 0; j < epmkJson.length(); j++){
				JSONObject oBJ = epmkJson.getJSONObject(j);
				rwDelta.addChild("ob");
				rwDelta.addAttribute("did", oBJ.getJSONObject("ob").getString("did"));
				rwDelta.closeElement();
			}
			rwDelta.closeElement();
			JSONArray epmvJson = jsonOBJ.getJSONArray("epmv"); 
			rwDelta.addChild("epmv");
			for(int j = 0; j < epmvJson.length(); j++){
				JSONObject oBJ = epmvJson.getJSONObject(j);
				rwDelta.addChild("e");
				JSONArray childrenJson = oBJ.getJSONObject("k").getJSONArray("chn");
				rwDelta.addChild("es");
				for(int k = 0; k < childrenJson.length(); k++){
					JSONObject oBJ1 = childrenJson.getJSONObject(k);
					rwDelta.addChild("e");
					int emt = oBJ1.getInt("emt");
					if(emt == 2){
						rwDelta.addAttribute("emt", emt);
						JSONObject mtJson = oBJ1.getJSONObject("mt");
						rwDelta.addChild("mt");
						rwDelta.addAttribute("did", mtJson.getString("did"));
						rwDelta.addAttribute("tp", mtJson.getInt("tp"));
						rwDelta.addAttribute("ql", mtJson.getInt("ql"));
						rwDelta.closeElement();
					}else if(emt == 1){
						rwDelta.addAttribute("ei", oBJ1.getString("ei"));
						JSONObject atJson = oBJ1.getJSONObject("at");
						rwDelta.addChild("at");
						rwDelta.addAttribute("did", atJson.getString("did"));
						rwDelta.closeElement();
					}
					rwDelta.closeElement();
				}
				rwDelta.closeElement();
				if(oBJ.has("v")){
					JSONObject vJson = oBJ.getJSONObject("v");
					rwDelta.addChild("v");
					rwDelta.addAttribute("vv", vJson.getString("vv"));
					rwDelta.closeElement();
				}
				rwDelta.closeElement();
			}
			rwDelta.closeElement();
			rwDelta.closeElement();
		}
		rwDelta.endDelta();
	}

	private void setJoinBehaviorHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(58);
		rwDelta.addValueTag("rw_data_set_id", parameters.getString("dsid"));
		rwDelta.addValueTag("rw_data_set_type", parameters.getInt("dst"));
		rwDelta.addValueTag("rw_prm", parameters.getInt("prm"));
		rwDelta.endDelta();
	}

	/**
	 * flags is written only when positive; the element status is always 3.
	 */
	private void addGbDelta(RWDelta rwDelta, int flags, String gbKey, String elemId) {
		rwDelta.startDelta(44);
		rwDelta.addValueTag("rw_tree_type", 1);
		if (flags > 0) {
			rwDelta.addValueTag("flags", flags);
		}
		rwDelta.addValueTag("rw_node_key", gbKey);
		rwDelta.addValueTag("element_status", 3);
		rwDelta.addValueTag("element_id", elemId);
		rwDelta.endDelta();
	}
	
	/**
	 * Reads the node key from parameters[keyName] and the optional sub key, then delegates to the
	 * five-argument form.
	 */
	private void startDelta(RWDelta rwDelta, JSONObject parameters, int unitType, int deltaMethod, String keyName, String subKey) throws Exception {
		startDelta(rwDelta, unitType, deltaMethod, parameters.getString(keyName), parameters.optString(subKey));
	}

	/**
	 * Always writes the node key. Type 111 with a control key also writes rw_control_key. Any type
	 * of 100 or more, including 111 without a control key, writes the value as rw_field_key
	 * instead; lower types write nothing more.
	 */
	private void  startDelta(RWDelta rwDelta, int unitType, int deltaMethod, String nodeKey, String controlKey){
		rwDelta.startDelta(deltaMethod);
		rwDelta.addValueTag("rw_node_key", nodeKey);
		if (unitType == 111 && controlKey != null) {
			rwDelta.addValueTag("rw_control_key", controlKey);
		} else if (isField(unitType)) {
			rwDelta.addValueTag("rw_field_key", controlKey);
		}
	}

	/**
	 * A key context without the separator is a plain node key. With it, part 0 is ignored, part 1
	 * is the node key, and part 2, if present, is the control key. For example, "x", "K1", "C1"
	 * joined by separators gives node K1 and control C1, while "x" and "K1" give node K1 and no
	 * control key.
	 */
	private String[] startDelta(RWDelta rwDelta, int unitType, String keyContext, int deltaMethod) throws WebObjectsException {
		String controlKey = null;
		String nodeKey = null;
		String[] keyContextArray = keyContext.split(KEY_CONTEXT_SEPARATOR);
		if (keyContextArray.length == 1) {
			nodeKey = keyContext;
		} else {
			nodeKey = keyContextArray[1];
			if (keyContextArray.length > 2) {
				controlKey = keyContextArray[2];
			}
		}
		startDelta(rwDelta, unitType, deltaMethod, nodeKey, controlKey);
		return keyContextArray;
	}

	/**
	 * Ranges used by the unit handlers: fields are 100 and up, nodes 50 to 99, and sections below
	 * 50, negatives included.
	 */
	private boolean isField(int typeCode) {
		return typeCode >= 100;
	}

	private boolean isNode(int unitType) {
		return unitType >= 50 && unitType < 100;
	}

	private boolean isSection(int unitType) {
		return unitType < 50;
	}

	/**
	 * Types above 500 are divided by 10 using integer division, so 521 and 529 both give 52. 114
	 * and 115 map to 52, and everything else is returned unchanged.
	 */
	private int getUnitType(JSONObject parameters, String key) throws JSONException {
		int unitType = parameters.getInt(key);
		if (unitType > 500) {
			unitType /= 10;
		} else if (unitType == 114 || unitType == 115) {
			unitType = 52;
		}
		return unitType;
	}

	/**
	 * The delta method depends on the unit type: 111 gives 62, other types of 100 and up give 17,
	 * and lower types give 7. For example, unitType 1 gives method 7.
	 */
	private void addFormatDelta(RWDelta rwDelta, String keyContext, int unitType, WebFormat format, int formatType) throws WebObjectsException {
		int deltaMethod;
		if (unitType == 111) {
			deltaMethod = 62;
		} else if (isField(unitType)) {
			deltaMethod = 17;
		} else {
			deltaMethod = 7;
		}
		startDelta(rwDelta, unitType, keyContext, deltaMethod);
		rwDelta.addValueTag("rw_format_type", formatType);
		format.generateDeltaBody(rwDelta, false);
		rwDelta.endDelta();
	}

	/**
	 * The host ignores change notifications, so settings on the returned format create no deltas
	 * by themselves; callers write them with generateDeltaBody. The factory is fetched from the
	 * bean's session each time it is requested.
	 */
	private WebFormat newFormat(RWBean rwBean, int id, int type) {
		WebFormatHost wfh = new WebFormatHost() {
			@Override
			public void generateFormatDelta(WebFormat format, WebPropertyObj oldproperties) {
				// we ignore this
			}
			@Override
			public WebObjectsFactory getFactory() {
				return rwBean.getSessionInfo().getFactory();
			}
		};
		WebFormat format = RWFormatFactory.createFormat(id, type, wfh);
		return format;
	}
	/**
	 * Builds a root b element with d from "o", and "go" when present, adds its children
	 * recursively, then serializes the document without declaration or indentation into the
	 * property value. For example, {"o":"h","children":[{"t":"c","k":"K","l":"5"}]} gives a b with
	 * d="h" holding one c element with k="K", l="5" and f="false".
	 */
	private void setXMLLayoutProperty(WebFormat format, String oKey, String oKey2, JSONObject layoutXML) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			WebBeanException wbe = new WebBeanException("DOM parser creation failed.", e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setXMLLayoutProperty", "EXCEPTION", wbe);
			throw wbe;
		}
		Document newDoc = db.newDocument();
		Element broot = newDoc.createElement("b");
		newDoc.appendChild(broot);
		broot.setAttribute("d", layoutXML.get("o").toString());
		if (layoutXML.has("go")) {
			broot.setAttribute("go", Boolean.toString(layoutXML.getBoolean("go")));
		}
		addXmlLayoutChild(newDoc, broot, layoutXML);
		DOMSupport ds = DOMSupport.newInstance();
		SerializerParameters saveS = new SerializerParameters();
		saveS.setSystemId(null);
		saveS.setIndentation(0);
		saveS.setOmitXMLDeclaration(true);
		saveS.setEncoding(null);
		String layoutXMLToString = ds.serialize(newDoc, saveS);
		format.setValue(oKey, oKey2, layoutXMLToString);
	}

	/**
	 * Every box needs a "children" array. A child with t "c" (any case) becomes a c element
	 * carrying key k; any other child becomes a nested b element, which gets no d attribute. Every
	 * child needs "l", and "f" defaults to "false".
	 */
	private void addXmlLayoutChild(Document newDoc, Element element, JSONObject layoutXML) throws Exception {
		JSONArray cs = layoutXML.getJSONArray("children");
		int csL = cs.length();
		for (int i = 0; i < csL; i++) {
			JSONObject cOBJ = cs.getJSONObject(i);
			boolean isU = "c".equalsIgnoreCase(cOBJ.getString("t"));
			Element child = null;
			if (isU) {
				child = newDoc.createElement("c");
				child.setAttribute("k", cOBJ.get("k").toString());
			} else {
				child = newDoc.createElement("b");
				addXmlLayoutChild(newDoc, child, cOBJ);
			}
			child.setAttribute("l", cOBJ.get("l").toString());
			String sb = cOBJ.optString("f", "false");
			child.setAttribute("f", sb.toString());
			element.appendChild(child);
		}
	}
	
	/**
	 * Applies one property, with side effects in a few cases; a null value becomes "". Setting
	 * FormattingAppearance Name on unit type 9 also fills an empty FormattingView Title.
	 * FormattingWidget ClassName and RSLPath go through enableWidget, and IsApp maps "false" (any
	 * case) to "0" and anything else to "-1". Transition "none" only disables transitions, while
	 * any other value enables them and stores it. Setting FillColor in a set that has FillStyle
	 * also sets FillStyle to "0".
	 */
	private void updateRWUnitProperty(WebFormat wf, int formatType, int rwUnitType, String oKey, String oKey2, String v) throws WebBeanException, WebObjectsException {
		if (v == null) {
			v = "";
		}
		if (("FormattingAppearance".equals(oKey)) && ("Name".equals(oKey2))) {
			wf.setValue(oKey, oKey2, v);
			if ((rwUnitType == 9) && (StringUtils.isEmpty(wf.getValue("FormattingView", "Title")))) {
				wf.setValue("FormattingView", "Title", v);
			}
		} else if (oKey.equalsIgnoreCase("FormattingWidget")) {
			if ("ClassName".equals(oKey2)) {
				enableWidget(wf, oKey, oKey2, v);
			} else if ("RSLPath".equals(oKey2)) {
				enableWidget(wf, oKey, oKey2, v);
			} else if ("IsApp".equals(oKey2)) {
				String isApp = (v == null) || ("false".equalsIgnoreCase(v)) ? "0" : "-1";
				wf.setValue(oKey, oKey2, isApp);
			} else {
				wf.setValue(oKey, oKey2, v);
			}
		} else if (oKey.equalsIgnoreCase("FormattingTransitions") && "Transition".equals(oKey2)) {
			if (v.equalsIgnoreCase("none")) {
				wf.setValue("FormattingTransitions", "Enable", "0");
			} else {
				wf.setValue("FormattingTransitions", "Enable", "-1");
				wf.setValue(oKey, oKey2, v);
			}
		} else if (("FillColor".equals(oKey2)) && wf.hasProperty(oKey, "FillStyle")) {
			wf.setValue(oKey, oKey2, v);
			wf.setValue(oKey, "FillStyle", "0");
		} else {
			wf.setValue(oKey, oKey2, v);
		}
	}

	/**
	 * "none" (any case) is stored as empty. A non-empty value enables the widget ("-1"); an empty
	 * one disables it ("0") only when the other of ClassName and RSLPath is also empty. For
	 * example, ClassName "none" with RSLPath "x" clears ClassName and leaves Enable as it was.
	 */
	private void enableWidget(WebFormat wf, String oKey, String oKey2, String v) throws WebObjectsException {
		if(v.equalsIgnoreCase("none")){
			v = "";
		}
		wf.setValue(oKey, oKey2, v);
		if (StringUtils.isEmpty(v)){
			String v2 = null;
			if("RSLPath".equals(oKey2)){
				v2 = wf.getValue(oKey, "ClassName");
			} else{
				v2 = wf.getValue(oKey, "RSLPath");
			}
			if (StringUtils.isEmpty(v2)){
				wf.setValue(oKey, "Enable", "0");
			}
		} else{
			wf.setValue(oKey, "Enable", "-1");
		}
	}

	/**
	 * Returns part 1 of a key context, or the whole string when it has no separator; e.g. "x" and
	 * "K" joined by the separator give "K".
	 */
	private String getUnitKey(String keyContext){
		String unitKey = keyContext;
		if (keyContext.indexOf(KEY_CONTEXT_SEPARATOR) > -1) {
			unitKey = keyContext.split(KEY_CONTEXT_SEPARATOR)[1];
		}
		return unitKey;
	}
	
	/**
	 * The changes event has one argument, transactionString, filled from the updateChanges request
	 * parameter.
	 */
	private static EventInfo getChangesEvent() {
		EventInfo eventInfo = new EventInfo(CHANGES_EVENT_ID);
		ArgumentInfo argumentInfo = new ArgumentInfo(EVENT_ARG_TRANSACTION_STRING);
		argumentInfo.setSource(EVENT_ARG_SOURCE_PARAMETER);
		argumentInfo.setValue(PARAM_NAME_CHANGES);
		eventInfo.addArgumentInfo(argumentInfo);
		return eventInfo;
	}

	/**
	 * Built once: later calls return the cached array even when defaultEvents differs, and every
	 * thread using this task instance shares the field.
	 */
	private EventInfo[] getEventsWithChanges(EventInfo[] defaultEvents) {
		if (eventsWithChanges == null) {
			eventsWithChanges = new EventInfo[defaultEvents.length + 1];
			eventsWithChanges[0] = getChangesEvent();
			for (int i = 0; i < defaultEvents.length; i++) {
				eventsWithChanges[i + 1] = defaultEvents[i];
			}
		}
		return eventsWithChanges;
	}
	
	private void addIncludeDelta(RWDelta rwDelta, JSONObject parameters, String unitKey, String ctlKey) throws WebObjectsException, JSONException{
		rwDelta.startDelta(100);
		rwDelta.addValueTag("rw_node_key", unitKey);
		rwDelta.addValueTag("rw_control_key", ctlKey);
		rwDelta.endDelta();
	}

	/**
	 * A missing key yields "", which splits into one empty part; the delimiter is treated as a
	 * regular expression.
	 */
	private String[] splitArray(JSONObject obj, String key, String delimiter) throws TaskException{
		return obj.optString(key).split(delimiter);
	}
	private String getDpi(RWBean bean) throws WebObjectsException {
		WebObjectsFactory factory= bean.getSessionInfo().getFactory();
		String dpi = factory.getIServerSession().getUserPreferences().getValue("dpiConversion");
		return dpi;
	}
	
	/**
	 * Queues a method 173 form delta with types "2". Its ac mask depends on opType: 1 combines
	 * 0x20 for a name, 4 for a formula and 0x40 for a positive bft; 2 gives 5; 3 gives 2; any
	 * other value gives 0. For example, an update with a name and formula but no bft gives 0x24 =
	 * 36. In token-stream mode, the formula is parsed first and written as raw XML.
	 */
	private void generateDAFormUpdateDelta(String attrId, String dsID, boolean isTokenStream, RWDelta rwDelta, RWBean rwBean, JSONObject form, int opType) throws WebObjectsException {
		rwDelta.startDelta(173);
		rwDelta.addValueTag("rw_data_set_id", dsID);
		rwDelta.addValueTag("rw_data_set_type", 3);
		rwDelta.addValueTag("attribute_id", attrId);
		rwDelta.addValueTag("types", "2");
		String n = form.optString("n");
		String did = form.optString("did");
		String formula = form.optString("formula");
		int bft = form.optInt("bft", -1);
		if (isTokenStream) {
			WebParsedTokenStreamParser wptsp = new WebParsedTokenStreamParser(rwBean.getSessionInfo().getFactory(), WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
			wptsp.parse();
			formula = wptsp.getTokenStreamXML();
		}
		int ac = 0;
		switch (opType) {
		case 1:
			if (StringUtils.isNotEmpty(n)) {
				ac |= 0x20;
			}
			if (StringUtils.isNotEmpty(formula)) {
				ac |= 4;
			}
			if (bft > 0) {
				ac |= 0x40;
			}
			break;
		case 2:
			ac |= 5;
			break;
		case 3:
			ac |= 2;
			break;
		default:
			break;
		}
		rwDelta.addChild("base_form_formula");
		if (StringUtils.isNotEmpty(n)) {
			rwDelta.addAttribute("n", n);
		}
		if (StringUtils.isNotEmpty(did)) {
			rwDelta.addAttribute("frmid", did);
		}
		if (bft > 0) {
			rwDelta.addAttribute("bft", bft);
		}
		if (isTokenStream) {
			rwDelta.addAttribute("itknstrm", "1");
		}
		rwDelta.addAttribute("ac", ac);
		if (StringUtils.isNotEmpty(formula)) {
			if (isTokenStream) {
				rwDelta.addRawXML(formula);
			} else {
				rwDelta.addText(formula);
			}
		}
		rwDelta.closeElement();
		rwDelta.closeElement();
	}
	
	/**
	 * An empty property XML still queues a method 37 delta, with no node key or tree type.
	 */
	private void graphPropertiesManipulations(RWDelta rwDelta, WebGraphProperties properties, String key) {
		rwDelta.startDelta(37);
		String delta = properties.getXML();
		if (StringUtils.isNotEmpty(delta)) {
			rwDelta.addValueTag("rw_tree_type", 1);
			rwDelta.addValueTag("rw_node_key", key);
			rwDelta.addRawXML(delta);
		}
		rwDelta.endDelta();
	}

	/**
	 * Each property key is "type<RS>subtype" or "type<RS>subtype<RS>index", and the two-part form
	 * searches with index -1. Keys that match no property on the node's graph are ignored, and
	 * non-numeric parts throw NumberFormatException. Afterwards, the graph's full property XML is
	 * queued.
	 */
	private void saveGraphPropertiesHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		JSONObject properties = parameters.getJSONObject("properties");
		String key = parameters.getString("nodeKey");
		WebGraphProperties graphProperties = rwBean.getRWInstance().getGraphObject(key).getGraphProperties();
		Iterator<String> iterator = properties.keys();
		while (iterator.hasNext()) {
			String propertyId = iterator.next();
			String[] parameterIds = propertyId.split(KEY_CONTEXT_SEPARATOR);
			int objType = Integer.valueOf(parameterIds[0]);
			int objSubType = Integer.valueOf(parameterIds[1]);
			int valueIndex = -1;
			if (parameterIds.length == 3) valueIndex = Integer.valueOf(parameterIds[2]);
			WebGraphProperty graphProperty = graphProperties.findGraphProperty(objType, objSubType, valueIndex);
			if(graphProperty != null){
				String propertyValue = properties.get(propertyId).toString();
				graphProperty.setValue(propertyValue);
			}
		}
		graphPropertiesManipulations(rwDelta, graphProperties, key);
	}

	/**
	 * Writes a FormattingNumber property set inside tag. The category key "c" defaults to 0, so a
	 * request without it is treated as fixed, and -3 writes two reset entries instead of Category
	 * and Format. For example, c 4 with ndp 2 gives Category 4, Format from "f", DecimalPlaces 2
	 * and NegativeNumbers 0.
	 */
	static void addNumberFormaterToDelta(RWDelta wDelta, JSONObject parameters, String tag) {
		wDelta.addChild(tag);
		wDelta.addChild("prs");
		wDelta.addAttribute("n", "FormattingNumber");
		int category = parameters.optInt(PARAM_CATEGORY);
		if (category == -3) { // Set default
			addSetDefaultToDelta(wDelta, PROPERTY_CATEGORY, 1, 3);
			addSetDefaultToDelta(wDelta, PROPERTY_FORMAT, 6, 8);
		} else {
			addPropertyToDelta(wDelta, PROPERTY_CATEGORY, String.valueOf(category));
			addPropertyToDelta(wDelta, PROPERTY_FORMAT, parameters.optString(PARAM_FORMAT));
		}
		switch (category) {
		case PARAM_CATEGORY_FIXED: // Fixed
			addPropertyToDelta(wDelta, PROPERTY_DECIMALPLACES, String.valueOf(parameters.optInt(PARAM_DECIMAL_PLACES)));
			addPropertyToDelta(wDelta, PROPERTY_THOUSANDSEPARATOR, String.valueOf(parameters.optInt(PARAM_THOUSAND_SEPARATOR)));
			addPropertyToDelta(wDelta, PROPERTY_NEGATIVENUMBERS, String.valueOf(parameters.optInt(PARAM_NEGATIVE_NUMBERS)));
			break;
		case PARAM_CATEGORY_CURRENCY: // Currency
			addPropertyToDelta(wDelta, PROPERTY_DECIMALPLACES, String.valueOf(parameters.optInt(PARAM_DECIMAL_PLACES)));
			addPropertyToDelta(wDelta, PROPERTY_CURRENCYSYMBOL, parameters.optString(PARAM_CURRENCY_SYMBOL));
			addPropertyToDelta(wDelta, PROPERTY_CURRENCYPOSITION, String.valueOf(parameters.optInt(PARAM_CURRENCY_POSITION)));
			addPropertyToDelta(wDelta, PROPERTY_NEGATIVENUMBERS, String.valueOf(parameters.optInt(PARAM_NEGATIVE_NUMBERS)));
			break;
		case PARAM_CATEGORY_PERCENTAGE: // Percentage
			addPropertyToDelta(wDelta, PROPERTY_DECIMALPLACES, String.valueOf(parameters.optInt(PARAM_DECIMAL_PLACES)));
			addPropertyToDelta(wDelta, PROPERTY_NEGATIVENUMBERS, String.valueOf(parameters.optInt(PARAM_NEGATIVE_NUMBERS)));
			break;
		case PARAM_CATEGORY_SCIENTIFIC: // Scientific
			addPropertyToDelta(wDelta, PROPERTY_DECIMALPLACES, String.valueOf(parameters.optInt(PARAM_DECIMAL_PLACES)));
			break;
		}
		// Closing up to and including tag also closes the prs element opened above.
		wDelta.closeElements(tag, true);
	}

	private static void addPropertyToDelta(RWDelta wDelta, String name, String value) {
		wDelta.addChild("pr");
		wDelta.addAttribute("n", name);
		wDelta.addAttribute("v", value);
		wDelta.closeElements("pr", true);
	}
	/**
	 * A reset entry carries the index, the data type and a use-default flag of 1 instead of a
	 * value.
	 */
	private static void addSetDefaultToDelta(RWDelta wDelta, String name, int pri, int dt) {
		wDelta.addChild("pr");
		wDelta.addAttribute("n", "Format");
		wDelta.addAttribute("pri", pri);
		wDelta.addAttribute("dt", dt);
		wDelta.addAttribute("pru", 1);
		wDelta.closeElements("pr", true);
        }
	/**
	 * Queues method 162 with types 6 for the unit. The data set tags appear only when both
	 * datasetId and datasetType are non-empty.
	 */
	private void numberFormatHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		String datasetId = parameters.optString("datasetId");
		String datasetType = parameters.optString("datasetType");
		String unitId = parameters.optString("unitId");
		int unitType = parameters.optInt("unitType");
		rwDelta.startDelta(162);
		if(!datasetId.isEmpty() && !datasetType.isEmpty()){
			rwDelta.addValueTag("rw_data_set_id", datasetId);
			rwDelta.addValueTag("rw_data_set_type", datasetType);
		}
		rwDelta.addValueTag("unit_id", unitId);
		rwDelta.addValueTag("unit_type", unitType);
		rwDelta.addValueTag("types", 6);
		addNumberFormaterToDelta(rwDelta, parameters, "rwfmt");
		rwDelta.endDelta();
	}

	private void setPreferredPaletteHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(196);
		rwDelta.addChild("set_palette");
		rwDelta.addAttribute("pltid", parameters.getString("pltid"));
		rwDelta.closeElement();
		rwDelta.endDelta();
	}

	private void setPreferredThemeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		rwDelta.startDelta(197);
		rwDelta.addChild("set_theme");
		rwDelta.addAttribute("thmid", parameters.getString("thmid"));
		rwDelta.closeElement();
		rwDelta.endDelta();
	}
	
	/**
	 * A value of -1 restores the default, writing pru 1 and v "1"; any other value is sent as
	 * given with pru 0, e.g. 2 gives v "2". The single closeElements call ends pr, prs,
	 * properties_xml and report_manipulation together.
	 */
	private void setAttributesJoinTypeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int value = parameters.getInt("value");
		Boolean restoreDefaultValue = value == -1;
		rwDelta.startDelta(19);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addChild("report_manipulation");
		rwDelta.addValueTag("report_manipulation_method", 38);
		rwDelta.addChild("properties_xml");
		rwDelta.addChild("prs");
		rwDelta.addAttribute("did","A2185AB0DD7C11D29FE500C04F8E7129");
		rwDelta.addAttribute("n","VLDB Select");
		rwDelta.addAttribute("dirty", 1);
		rwDelta.addChild("pr");
		rwDelta.addAttribute("n", "Outer Join To Lookup Table");
		rwDelta.addAttribute("dt", 3);
		rwDelta.addAttribute("pdv", 0);
		rwDelta.addAttribute("pri", 32);
		rwDelta.addAttribute("pru", restoreDefaultValue ? 1 : 0);
		rwDelta.addAttribute("dirty", 1);
		rwDelta.addAttribute("v", restoreDefaultValue ? "1" : parameters.getString("value"));
		
		rwDelta.closeElements("report_manipulation", true);
		rwDelta.endDelta();
	}

	/**
	 * Follows the same value rule as setAttributesJoinTypeHandler. dt is written only when
	 * dataType is zero or more, and closing at properties_xml ends pr, prs and properties_xml.
	 */
	private void setMetricJoinTypeHandler(RWDelta rwDelta, JSONObject parameters, RWBean rwBean) throws Exception {
		int value = parameters.getInt("value");
		Boolean restoreDefaultValue = value == -1;
		rwDelta.startDelta(185);
		rwDelta.addValueTag("rw_tree_type", 1);
		rwDelta.addValueTag("rw_node_key", parameters.getString("nodeKey"));
		rwDelta.addValueTag("unit_id", parameters.getString("unitId"));
		rwDelta.addValueTag("unit_type", parameters.getInt("unitType"));
		rwDelta.addChild("properties_xml");
		rwDelta.addChild("prs");
		rwDelta.addAttribute("did","A2185AB0DD7C11D29FE500C04F8E7129");
		rwDelta.addAttribute("n","VLDB Select");
		rwDelta.addAttribute("dirty", 1);
		rwDelta.addChild("pr");
		rwDelta.addAttribute("n", "Metric Join Type");
		int dataType = parameters.optInt("dataType", -1);
		if(dataType >= 0){
			rwDelta.addAttribute("dt", dataType);
		}
		rwDelta.addAttribute("pru", restoreDefaultValue ? 1 : 0);
		rwDelta.addAttribute("dirty", 1);
		rwDelta.addAttribute("v", restoreDefaultValue ? "1" : parameters.getString("value"));
		rwDelta.closeElements("properties_xml", true);
		rwDelta.endDelta();
	}
}
