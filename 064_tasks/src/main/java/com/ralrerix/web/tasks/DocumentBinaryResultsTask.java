/*
 * Fetches the binary results of a Report Writer document from the document server, and first
 * executes the document when the request has an object ID but no message ID. The constructor
 * registers every request parameter. preCollectData may call Execute and store the new message ID
 * in the request keys, and getStatus, getBinaryResults, sendBinaryResults and sendBinary then read
 * that ID back through msgIDParam. Each of these server calls gets an extendable_parameter XML
 * string that getXMLExtendParam rebuilds from the request every time, joining key collections,
 * slice IDs, target objects, orientation, DPI, client time and the binary flags. The document
 * server handle is looked up once and kept in a field for later calls.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebXMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Task subclass that supplies the document-specific server calls and XML fragments to
 * AbstractResultSetBinaryResultsTask; the TaskParameterMetadata fields are assigned once in the
 * constructor and afterwards only read, each resolving its value from the RequestKeys passed in.
 */
public class DocumentBinaryResultsTask extends AbstractResultSetBinaryResultsTask {
	/**
	 * Returned by getClassName.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.tasks.DocumentBinaryResultsTask";

	private static final String TASK_DESC = "This retrieves the binary results of a previously executed Report Writer Document.";

	private static final String PARAM_NAME_DPI_PARAM = "dpiParam";

	private static final String PARAM_NAME_NODE_KEYS = "nodeKeys";

	private static final String PARAM_NAME_DEF_NODE_KEYS = "definitionNodeKeys";

	private static final String PARAM_NAME_TARGET_OBJECTS = "targetObjects";

	private static final String PARAM_NAME_UPDATE_KEYS = "updateKeys";

	private static final String PARAM_NAME_MAX_BINARY_SIZE = "mbs";

	private static final String PARAM_NAME_ORIENTATION = "orientation";

	private static final String PARAM_NAME_DOC_RESULT_FLAGS = "docResultFlags";

	private static final String PARAM_NAME_OBJECT_TYPE = "objType"; // Object type from EnumDSSXMLObjectTypes

	private static final String PARAM_NAME_REPORT_VIEW_MODE = "reportViewMode"; // Report mode from
																				// EnumWebReportViewMode

	private static final String PARAM_NAME_REPORT_STATE_ID = "reportStateID";

	private static final String PARAM_NAME_CREATION_FLAG = "creationFlags"; // Creation flags from EnumDSSXMLRWEaseCreationFlags

	private static final String PARAM_NAME_ENCRYPT = "encrypt";

	private static final String PARAM_NAME_DEVICE_TOKEN = "deviceToken";

	private static final String PARAM_NAME_MOBILE_APP_ID = "mobileAppId";

	private static final String PARAM_NAME_TOKEN_TYPE = "tokenType";

	/**
	 * Dots-per-inch value; when set it is copied, unparsed, into the dots_per_inch attribute of
	 * rw_template_graph_properties.
	 */
	private TaskParameterMetadata dpiParam;

	private TaskParameterMetadata nodeKeysParam;

	/**
	 * Registered under the same name as defKeysParam, so both read the definitionNodeKeys request
	 * value.
	 */
	private TaskParameterMetadata selectionKeysParam;

	private TaskParameterMetadata defKeysParam;

	private TaskParameterMetadata updateKeysParam;

	private TaskParameterMetadata targetObjectsParam;

	/**
	 * Filled by getDocumentServer; null until the first server call on this instance.
	 */
	private IDSSXMLDocumentServer documentServer;

	/**
	 * Maximum binary size in KB, parsed by getMBS.
	 */
	private TaskParameterMetadata mbsParam;

	private TaskParameterMetadata orientationParam;

	private TaskParameterMetadata docResultFlagsParam;

	private TaskParameterMetadata objTypeParam;

	private TaskParameterMetadata rptViewModeParam;

	private TaskParameterMetadata rptstateIDParam;

	private TaskParameterMetadata creationFlagParam;

	private TaskParameterMetadata encryptParam;
	
	private TaskParameterMetadata deviceTokenParam;

	private TaskParameterMetadata mobileAppIdParam;

	private TaskParameterMetadata tokenTypeParam;

	/**
	 * Registers the parameters with their defaults; mbs and creationFlags have null defaults and
	 * their readers test for null before parsing, while orientation is tested for emptiness.
	 */
	public DocumentBinaryResultsTask() {
		super(TASK_DESC);

		addMessageIDParam(false, null);

		// resultFlags is inherited; its value becomes the resf attribute of binary_flags and the
		// result flags argument of Execute.
		resultFlagsParam = addParameterMetadata("resultFlags",
				"The results flag to be supplied when retrieving data for the Report Writer Document from the Intelligence Server. See EnumDSSXMLBinaryContextFlags for details.",
				false, String.valueOf(2), "int", null);

		// Read by getStatus, which falls back to this same default when the value does not parse.
		docResultFlagsParam = addParameterMetadata("docResultFlags",
				"The document results flag to be supplied when retrieving data for the Report Writer Document from the Intelligence Server. See EnumDSSXMLDocResultFlags for details.",
				false, String.valueOf(100663296), "int", null);

		dpiParam = addParameterMetadata(PARAM_NAME_DPI_PARAM,
				"This is the defines the dots per inch (used for graphs).", false, "",
				"simplestring", null);

		nodeKeysParam = addParameterMetadata(PARAM_NAME_NODE_KEYS,
				"This is a comma seperated list of node keys.", false, "", "simplestring", null);
		selectionKeysParam = addParameterMetadata(PARAM_NAME_DEF_NODE_KEYS,
				"This is a comma seperated list of current selection keys.", false, "",
				"simplestring", null);
		mbsParam = addParameterMetadata(PARAM_NAME_MAX_BINARY_SIZE, "Maximum binary size (KB).", false, null,
				"int", null);

		defKeysParam = addParameterMetadata(PARAM_NAME_DEF_NODE_KEYS, "This is a comma seperated list of def keys.",
				false, "", "simplestring", null);

		updateKeysParam = addParameterMetadata(PARAM_NAME_UPDATE_KEYS,
				"This is a comma seperated list of update rw control keys.", false, "",
				"simplestring", null);

		targetObjectsParam = addParameterMetadata(PARAM_NAME_TARGET_OBJECTS, "List of objects and types", false, "",
				"simplestring", null);

		orientationParam = addParameterMetadata(PARAM_NAME_ORIENTATION, "Document orientation.", false, null,
				"int", null);

		// The default of 55 leaves getExtendedParams idle; only a value of 3 makes Execute receive
		// report_options.
		objTypeParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE,
				"A value from the EnumDSSXMLObjectTypes. Used when converting a report to a document.", false,
				Integer.valueOf(55), "int", null);

		rptViewModeParam = addParameterMetadata(PARAM_NAME_REPORT_VIEW_MODE,
				"A value from the EnumWebReportViewMode. Used when converting a report to a document.", false,
				Integer.valueOf(0), "int", null);

		rptstateIDParam = addParameterMetadata(PARAM_NAME_REPORT_STATE_ID,
				"Used when converting a report to a document.", false, Integer.valueOf(-1), "int", null);

		creationFlagParam = addParameterMetadata(PARAM_NAME_CREATION_FLAG,
				"Creation flags from EnumDSSXMLRWEaseCreationFlags for converting a report to a document.", false, null,
				"int", null);

		// These four feed getMobileProps, which hands their raw values to the server under fixed
		// keys.
		encryptParam = addParameterMetadata(PARAM_NAME_ENCRYPT, "Encrypt the biniary result", false, null);
		deviceTokenParam = addParameterMetadata(PARAM_NAME_DEVICE_TOKEN, "A token to identify the device", false, null);
		mobileAppIdParam = addParameterMetadata(PARAM_NAME_MOBILE_APP_ID, "The mobile app ID", false, null);
		tokenTypeParam = addParameterMetadata(PARAM_NAME_TOKEN_TYPE, "The token type", false, null);

		addObjectIDParam(false, null);

		// Execution flags used only by the Execute call in preCollectData.
		addExecFlagsParam(false, String.valueOf(49156));
	}

	/**
	 * Overload without filter maps, so no target_key gets a defn_filter or data_filter attribute.
	 */
	public static void addSortedTargetKeyCollection(WebXMLBuilder xmlBuilder, SortedSet<String> nodeKeys) {
		addSortedTargetKeyCollection(xmlBuilder, nodeKeys, null, null);
	}

	/**
	 * Appends target_key_collection to the builder with one target_key per key in the set's sorted
	 * order; a key gains defn_filter or data_filter only when the matching map is non-null and
	 * maps that key to a non-empty string. Example: keys {a, b} with defnKeyChgMap {a to f1} give
	 * target_key a with defn_filter f1, then a plain target_key b.
	 */
	public static void addSortedTargetKeyCollection(WebXMLBuilder xmlBuilder, SortedSet<String> nodeKeys,
			Map<String, String> defnKeyChgMap, Map<String, String> dataKeyChgMap) {
		xmlBuilder.addChild("target_key_collection");

		for (String key : nodeKeys) {
			xmlBuilder.addChild("target_key");

			if (defnKeyChgMap != null) {
				if (!StringUtils.isEmpty(defnKeyChgMap.get(key)))
					xmlBuilder.addAttribute("defn_filter", defnKeyChgMap.get(key));
			}

			if (dataKeyChgMap != null)
				if (!StringUtils.isEmpty(dataKeyChgMap.get(key)))
					xmlBuilder.addAttribute("data_filter", dataKeyChgMap.get(key));

			xmlBuilder.addText(key);
			xmlBuilder.closeElement();
		}

		xmlBuilder.closeElement();
	}

	/**
	 * Concatenates the optional fragments in a fixed order: DPI, node keys, def keys, update keys,
	 * slice IDs, target objects, orientation, then time zone. Each getter except the time zone one
	 * returns an empty string when its parameter is unset, and the time zone fragment is always
	 * built.
	 */
	private StringBuilder getCommonExtParams(RequestKeys requestKeys) {
		String dpiParamString = getDPIExtParam(requestKeys);
		// Selection keys are computed but not included in the extendable parameter.
		getSelectionKeysExtParam(requestKeys);
		String nodeKeysParamString = getNodeKeysExtParam(requestKeys);
		String defeKeysParamString = getDefKeysExtParam(requestKeys);
		String updateKeysParamString = getUpdateKeysExtParam(requestKeys);
		String sliceIDParamString = getSliceIDExtParam(requestKeys);
		String targetObjsParamString = getTargetObjsExtParam(requestKeys);
		String orientationParamString = getOrientationParam(requestKeys);

		StringBuilder commonParams = new StringBuilder();
		commonParams.append(dpiParamString).append(nodeKeysParamString).append(defeKeysParamString)
				.append(updateKeysParamString).append(sliceIDParamString).append(targetObjsParamString)
				.append(orientationParamString).append(getTimeZoneParam());

		return commonParams;
	}

	/**
	 * Keeps only the part before ':' of each comma-separated entry and collects those parts in a
	 * TreeSet, so the keys come out sorted and deduplicated. Example: 'b:3,a,b:5' gives the parts
	 * b, a, b, then the set {a, b}, then target_def_collection with target_key a followed by
	 * target_key b.
	 */
	private String getDefKeysExtParam(RequestKeys requestKeys) {
		String defNodeKeysParamValue = defKeysParam.getValue(requestKeys);
		if (StringUtils.isNotEmpty(defNodeKeysParamValue)) {
			SortedSet<String> defNodeKeys = new TreeSet<String>();
			// The comma seperated list of def node keys is converted into a
			// target_def_collection.
			String[] defNodeKeysParamValueSplitOnComma = StringUtils.split(defNodeKeysParamValue, ",");
			for (String s : defNodeKeysParamValueSplitOnComma) {
				String[] nodeKeys = StringUtils.split(s, ":");

				if (nodeKeys.length > 0) {
					// First part is the key for the def key collection.
					defNodeKeys.add(nodeKeys[0]);
				}
			}

			// An empty set yields an empty string rather than an empty collection element.
			if (!defNodeKeys.isEmpty()) {
				WebXMLBuilder builder = new WebXMLBuilder();
				addDefKeyCollection(builder, defNodeKeys);
				return builder.toString();
			}
		}

		return "";
	}

	private void addDefKeyCollection(WebXMLBuilder xmlBuilder, SortedSet<String> nodeKeys) {
		xmlBuilder.addChild("target_def_collection");
		for (String key : nodeKeys) {
			xmlBuilder.addChild("target_key");
			xmlBuilder.addText(key);
			xmlBuilder.closeElement();
		}
		xmlBuilder.closeElement();
	}

	/**
	 * Parses the same way as getDefKeysExtParam, but the keys go into update_key_collection as
	 * rw_control_key elements, again sorted and deduplicated by the TreeSet.
	 */
	private String getUpdateKeysExtParam(RequestKeys requestKeys) {
		String updateNodeKeysParamValue = updateKeysParam.getValue(requestKeys);

		if (StringUtils.isNotEmpty(updateNodeKeysParamValue)) {
			SortedSet<String> updateNodeKeys = new TreeSet<String>();

			// The comma seperated list of update node keys is converted into an
			// update_key_collection.
			String[] updateNodeKeysParamValueSplitOnComma = StringUtils.split(updateNodeKeysParamValue, ",");
			for (String s : updateNodeKeysParamValueSplitOnComma) {
				String[] nodeKeys = StringUtils.split(s, ":");

				if (nodeKeys.length > 0) {
					// First part is the key for the update key collection.
					updateNodeKeys.add(nodeKeys[0]);
				}
			}

			if (!updateNodeKeys.isEmpty()) {
				WebXMLBuilder builder = new WebXMLBuilder();
				addUpdateKeyCollection(builder, updateNodeKeys);
				return builder.toString();
			}
		}

		return "";
	}

	private void addUpdateKeyCollection(WebXMLBuilder xmlBuilder, SortedSet<String> nodeKeys) {
		xmlBuilder.addChild("update_key_collection");
		for (String key : nodeKeys) {
			xmlBuilder.addChild("rw_control_key");
			xmlBuilder.addText(key);
			xmlBuilder.closeElement();
		}
		xmlBuilder.closeElement();
	}

	/**
	 * The orientation text is wrapped in rw_orientation without parsing, even though its parameter
	 * is declared as int.
	 */
	private String getOrientationParam(RequestKeys requestKeys) {
		String orientationParamValue = orientationParam.getValue(requestKeys);

		if (StringUtils.isNotEmpty(orientationParamValue)) {
			XMLBuilder orientationBuilder = new XMLBuilder();
			orientationBuilder.addChild("rw_orientation");
			orientationBuilder.addText(orientationParamValue);
			orientationBuilder.closeElement();
			return orientationBuilder.toString();
		}
		return "";
	}

	private String getDPIExtParam(RequestKeys requestKeys) {
		String dpiParamValue = dpiParam.getValue(requestKeys);
		String dpiExtParamString = "";

		if (StringUtils.isNotEmpty(dpiParamValue)) {
			XMLBuilder dpiBuilder = new XMLBuilder();
			dpiBuilder.addChild("rw_template_graph_properties");
			dpiBuilder.addAttribute("dots_per_inch", dpiParamValue);
			dpiBuilder.closeElement();
			dpiExtParamString = dpiBuilder.toString();
		}

		return dpiExtParamString;
	}

	/**
	 * Unlike getDefKeysExtParam, the shared helper keeps request order and duplicates, because it
	 * writes each entry straight to the builder without a set.
	 */
	private String getNodeKeysExtParam(RequestKeys requestKeys) {
		return getKeysExtParam(requestKeys, nodeKeysParam, "target_key_collection", "target_key");
	}

	private String getSelectionKeysExtParam(RequestKeys requestKeys) {
		return getKeysExtParam(requestKeys, selectionKeysParam, "current_selection_key_collection", "rw_node_key");
	}

	/**
	 * Builds one collection element whose children are named elementName, each holding the text
	 * before ':' of a comma-separated entry. Example: 'k2:4,k1' gives the collection with children
	 * k2 then k1; the slice ID after ':' is dropped here and is handled by getSliceIDExtParam.
	 */
	private String getKeysExtParam(RequestKeys requestKeys, TaskParameterMetadata param, String collection,
			String elementName) {
		String keysParamValue = param.getValue(requestKeys);
		WebXMLBuilder keysExtParam = new WebXMLBuilder();

		if (StringUtils.isNotEmpty(keysParamValue)) {
			// The param is a comma seperated list of keys, the first of which is
			// the key value and the second of which in an optional slice ID
			String[] keysParamValueSplitOnComma = StringUtils.split(keysParamValue, ",");

			if (keysParamValueSplitOnComma.length > 0) {
				keysExtParam.addChild(collection);
				for (int i = 0; i < keysParamValueSplitOnComma.length; i++) {
					// Only the part before ':' is used as the node key.
					String[] k = StringUtils.split(keysParamValueSplitOnComma[i], ":");
					if (k.length > 0) {
						String nodeKey = k[0];

						keysExtParam.addChild(elementName);
						keysExtParam.addText(nodeKey);
						keysExtParam.closeElement();
					}
				}
				keysExtParam.closeElement();
				return keysExtParam.toString();
			}
		}

		return "";
	}

	/**
	 * Emitted only when bit 0x20 of the detail flags is set. The flags must parse as an int, or
	 * Integer.parseInt throws NumberFormatException out of every call that builds the extendable
	 * parameter.
	 */
	private String getSliceIDExtParam(RequestKeys requestKeys) {
		int resultDetailFlags = Integer.parseInt(resultDetailFlagsParam.getValue(requestKeys));
		if ((resultDetailFlags & 0x20) == 0) {
			return "";
		}

		String nodeKeysParamValue = nodeKeysParam.getValue(requestKeys);
		WebXMLBuilder sliceIDExtParam = new WebXMLBuilder();

		if (StringUtils.isNotEmpty(nodeKeysParamValue)) {
			// The param is a comma seperated list of keys, the first of which is
			// the key value and the second of which in an optional slice ID
			String[] nodeKeyValueSplitOnComma = StringUtils.split(nodeKeysParamValue, ",");

			if (nodeKeyValueSplitOnComma.length > 0) {
				sliceIDExtParam.addChild("slice_id_collection");

				for (int i = 0; i < nodeKeyValueSplitOnComma.length; i++) {
					String[] entries = StringUtils.split(nodeKeyValueSplitOnComma[i], ":");
					if (entries.length > 0) {
						String nodeKey = entries[0];
						// An entry without ':' gets slice ID 0. Example: 'k1:7,k2' gives slice_id
						// nk=k1 with text 7 and slice_id nk=k2 with text 0.
						String sliceID = "0";

						if (entries.length > 1) {
							sliceID = entries[1];
						}

						sliceIDExtParam.addChild("slice_id");
						sliceIDExtParam.addAttribute("nk", nodeKey);
						sliceIDExtParam.addText(sliceID);
						sliceIDExtParam.closeElement();
					}
				}

				sliceIDExtParam.closeElement();
				return sliceIDExtParam.toString();
			}
		}

		return "";
	}

	/**
	 * Each record must hold an id and a type; a record without the unit separator makes the second
	 * nextToken throw NoSuchElementException, and any text after a second unit separator is
	 * ignored. Example: id1 U+001F 8 U+001E id2 U+001F 3 gives two oi elements, (id1, 8) and (id2,
	 * 3). With no value, the builder is returned with nothing added.
	 */
	private String getTargetObjsExtParam(RequestKeys requestKeys) {
		String targetObjectsParamValue = targetObjectsParam.getValue(requestKeys);
		XMLBuilder objXMLBuilder = new XMLBuilder();

		if (StringUtils.isNotEmpty(targetObjectsParamValue)) {
			objXMLBuilder.addChild("target_object_collection");

			// Objects are separated by the record separator character, and each
			// object's id and type by the unit separator character.
			StringTokenizer tokenizer = new StringTokenizer(targetObjectsParamValue, "\u001e");

			while (tokenizer.hasMoreTokens()) {
				StringTokenizer oiToken = new StringTokenizer(tokenizer.nextToken(), "\u001f");
				objXMLBuilder.addChild("oi");
				objXMLBuilder.addAttribute("oid", oiToken.nextToken());
				objXMLBuilder.addAttribute("ot", oiToken.nextToken());
				objXMLBuilder.closeElement();
			}

			// closeAll closes the target_object_collection element opened above.
			objXMLBuilder.closeAll();
		}

		return objXMLBuilder.toString();
	}

	/**
	 * Wraps the common fragments and a binary_flags element in extendable_parameter. The flag
	 * values are appended as raw strings inside the quoted attributes, with no escaping. Example:
	 * resultFlags 2 and detail flags 32 give binary_flags resf=2 fg=32, and 32 also turns on the
	 * slice ID fragment.
	 */
	private String getXMLExtendParam(RequestKeys requestKeys) {
		StringBuilder commonParams = getCommonExtParams(requestKeys);
		StringBuilder requestParams = new StringBuilder();
		requestParams.append("<binary_flags resf=\"").append(resultFlagsParam.getValue(requestKeys));
		requestParams.append("\" fg=\"").append(resultDetailFlagsParam.getValue(requestKeys)).append("\" />");

		StringBuilder extParam = new StringBuilder();
		extParam.append("<extendable_parameter>").append(commonParams).append(requestParams)
				.append("</extendable_parameter>");

		return extParam.toString();
	}

	/**
	 * Looks up the document server through the server session singleton on first use and reuses it
	 * afterwards; every server call in this class goes through here.
	 */
	private IDSSXMLDocumentServer getDocumentServer() {
		if (documentServer == null) {
			documentServer = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
		}

		return documentServer;
	}

	/**
	 * Rebuilds the extendable parameter, max binary size and mobile properties on each call;
	 * startRow and endRow pass through unchanged and the fifth argument is always 0.
	 */
	@Override
	protected byte[] getBinaryResults(RequestKeys requestKeys, String sessionID, String messageID, int startRow,
			int endRow, int errorRetries, IntWrapper status) throws MSTRWebAPIException {
		IDSSXMLDocumentServer server = getDocumentServer();
		return server.GetExecutionResultsInBinary(sessionID, messageID, startRow, endRow, 0, getMBS(requestKeys),
				getMobileProps(requestKeys), getXMLExtendParam(requestKeys), status);
	}

	/**
	 * Streaming counterpart of getBinaryResults: it passes the same arguments, but the results go
	 * to the callback instead of being returned.
	 */
	@Override
	protected void sendBinaryResults(RequestKeys requestKeys, String sessionID, String messageID, int startRow,
			int endRow, int errorRetries, IntWrapper status, IContentConsumer callback) throws MSTRWebAPIException {
		IDSSXMLDocumentServer server = getDocumentServer();
		server.SendExecutionResultsInBinary(sessionID, messageID, startRow, endRow, 0, getMBS(requestKeys),
				getMobileProps(requestKeys), getXMLExtendParam(requestKeys), status, callback);
	}

	/**
	 * Runs after the superclass step. If the request has no message ID, it executes the object
	 * named by objectID and stores the returned message ID in the request keys, so getStatus, the
	 * binary result methods and sendBinary all see it.
	 */
	@Override
	protected void preCollectData(TaskRequestContext context, TaskOutput taskOutput)
			throws TaskException, WebObjectsException, MSTRWebAPIException {
		super.preCollectData(context, taskOutput);

		RequestKeys requestKeys = context.getRequestKeys();
		if (StringUtils.isEmpty(msgIDParam.getValue(requestKeys))) {
			WebIServerSession session = context.getWebIServerSession("sessionState", null);
			String sessionID = session.getSessionID();

			StringWrapper status = new StringWrapper();
			IntWrapper errorRetries = new IntWrapper();

			// With the empty default, Execute gets an empty extended parameter unless the object
			// type is 3.
			String extParams = getExtendedParams(requestKeys, "");

			getDocumentServer().Execute(sessionID, objectIDParam.getValue(requestKeys),
					execFlagsParam.getIntValue(requestKeys), resultFlagsParam.getIntValue(requestKeys), null, extParams,
					null, status, errorRetries);

			// Execute reports the new message ID through the StringWrapper.
			String messageID = status.getString();
			requestKeys.add(msgIDParam.getName(), messageID);
		}

	}

	/**
	 * Rethrows superclass TaskExceptions unchanged unless an object ID was supplied and the
	 * message is non-empty. In that case two known messages become TaskInternalException with
	 * codes 4 and 2, each carrying the message ID.
	 */
	@Override
	protected void pollStatus(TaskRequestContext context, TaskOutput taskOutput)
			throws MSTRWebAPIException, TaskException, WebObjectsException {

		try {
			super.pollStatus(context, taskOutput);
		} catch (TaskException e) {
			RequestKeys requestKeys = context.getRequestKeys();

			String message = e.getMessage();

			if (StringUtils.isEmpty(objectIDParam.getValue(requestKeys)) || StringUtils.isEmpty(message)) {
				throw e;
			} else if (message.startsWith("Task exceeded the maximum wait time of ")) {
				// Map the wait-time failure to an internal status code for this message
				throw new TaskInternalException(4, msgIDParam.getValue(requestKeys));
			} else if (message.equals("Task cannot be used with a prompted Report Services document.")) {
				throw new TaskInternalException(2, msgIDParam.getValue(requestKeys));
			} else {
				throw e;
			}
		}
	}

	/**
	 * Sets the X-MSTR-msgID header before delegating, so the response carries the message ID even
	 * when preCollectData created it during this request.
	 */
	@Override
	protected boolean sendBinary(TaskRequestContext context, TaskOutput taskOutput)
			throws TaskException, WebObjectsException, MSTRWebAPIException {
		context.getContainerServices().setHeaderValue("X-MSTR-msgID", msgIDParam.getValue(context.getRequestKeys()));
		return super.sendBinary(context, taskOutput);
	}

	/**
	 * Returns report_options XML only when objType parses to 3, with idt fixed at 1, dmd from the
	 * view mode, stid from the state ID, and rtdf only if creation flags were given. Example: view
	 * mode 0, state ID -1 and no creation flags give report_options idt=1 dmd=0 stid=-1. Any
	 * exception, such as one from a non-numeric value, is swallowed, and the passed-in extParams
	 * is returned unchanged.
	 */
	private String getExtendedParams(RequestKeys requestKeys, String extParams) {
		try {
			String objTypeParamValue = objTypeParam.getValue(requestKeys);

			// Report options are only sent when a report is converted to a document
			if (objTypeParamValue != null && Integer.parseInt(objTypeParamValue) == 3) {
				int requestIDType = 1;
				// The view mode from EnumWebReportViewMode
				int dmd = Integer.parseInt(rptViewModeParam.getValue(requestKeys));
				int statID = Integer.parseInt(rptstateIDParam.getValue(requestKeys));

				XMLBuilder extendableParamBuilder = new XMLBuilder();
				extendableParamBuilder.addChild("report_options");
				extendableParamBuilder.addAttribute("idt", requestIDType);
				extendableParamBuilder.addAttribute("dmd", dmd);
				extendableParamBuilder.addAttribute("stid", statID);

				// We send it only of it was set
				String creationFlagString = creationFlagParam.getValue(requestKeys);
				if (creationFlagString != null) {
					int rf = Integer.parseInt(creationFlagString);
					extendableParamBuilder.addAttribute("rtdf", rf);
				}

				extendableParamBuilder.closeElement();
				extParams = extendableParamBuilder.getBuffer().toString();
			}
		} catch (Exception e) {
		}
		return extParams;
	}

	/**
	 * Queries the message's status with the document result flags and the same extendable
	 * parameter as the binary calls, then returns the int reported through status, which starts at
	 * -1.
	 */
	@Override
	protected int getStatus(RequestKeys requestKeys, String sessionID) throws MSTRWebAPIException {
		// The extendable params are included when querying the execution status.

		IntWrapper status = new IntWrapper(-1);

		int documentResultFlags = 100663296;

		try {
			// A missing or non-numeric value makes parseInt throw NumberFormatException, and the
			// default is kept.
			documentResultFlags = Integer.parseInt(docResultFlagsParam.getValue(requestKeys));
		} catch (NumberFormatException e) {
			// Fall back to the default document result flags.
			documentResultFlags = 100663296;
		}

		getDocumentServer().GetExecutionResultsEx(sessionID, msgIDParam.getValue(requestKeys), documentResultFlags, 0,
				getXMLExtendParam(requestKeys), status);

		return status.getInt();
	}

	@Override
	protected String getClassName() {
		return CLASS_NAME;
	}

	/**
	 * Returns null when no size was supplied or it could not be parsed, and the server call then
	 * receives null.
	 */
	private Integer getMBS(RequestKeys requestKeys) {
		Integer mbs = null;

		try {
			String mbsString = mbsParam.getValue(requestKeys);
			if (mbsString != null) {
				mbs = Integer.parseInt(mbsString);
			}

		} catch (NumberFormatException e) {
			// Default isn't a problem
			mbs = null;
		}

		return mbs;
	}

	/**
	 * Always holds exactly four entries under fixed keys; values are stored as read, so a
	 * parameter without a value stores whatever getValue returns, possibly null, which HashMap
	 * accepts.
	 */
	private HashMap<String, String> getMobileProps(RequestKeys requestKeys) {
		HashMap<String, String> props = new HashMap<String, String>();

		props.put("encrypt", encryptParam.getValue(requestKeys));
		props.put("device_token", deviceTokenParam.getValue(requestKeys));
		props.put("mobile_app_id", mobileAppIdParam.getValue(requestKeys));
		props.put("token_type", tokenTypeParam.getValue(requestKeys));

		return props;
	}
	
	/**
	 * Builds client_time and client_timezone_offset from the time zone of the session returned by
	 * WebObjectsFactory, not from the request. The offset is the raw offset plus a flat hour when
	 * daylight time is in effect and the zone uses it. Example: a raw offset of one hour during
	 * daylight time gives 7,200,000 ms, so client_time is (now + 7,200,000) / 1000 and
	 * client_timezone_offset is -7200; zones east of UTC therefore get negative offsets.
	 */
	private String getTimeZoneParam() {
		XMLBuilder xmlBuilder = new XMLBuilder();
		// Epoch milliseconds count from UTC; adding the offset below shifts them to local
		// wall-clock time.
		long localTime = Calendar.getInstance().getTime().getTime();
		TimeZone tz = WebObjectsFactory.getInstance().getIServerSession().getTimeZone();

		int offset = 0;
		if (tz.inDaylightTime(new Date(localTime)) && tz.useDaylightTime()) {
			offset += 3600 * 1000;
		}
		offset += tz.getRawOffset();
		localTime += offset;
		// we need time in seconds
		XMLBuilder timeXMLBuilder = xmlBuilder.addChild("client_time");

		timeXMLBuilder.addAttribute("tzid", tz.getID());

		// Integer division drops the leftover milliseconds.
		timeXMLBuilder.addText(String.valueOf(localTime / 1000)).closeElement();

		xmlBuilder.addChild("client_timezone_offset").addText(String.valueOf((-offset) / 1000)).closeElement();

		return xmlBuilder.toString();

	}

}
