/*
 * Handles threshold-editor web events: it reads each event's arguments and adds, removes, clears,
 * edits, copies, pastes or reorders thresholds in the containers held by the editor bean, and it
 * builds the threshold expressions those thresholds test. processRequest stores the current event
 * in _event and then picks a handler by event ID. Every handler reads its arguments from that
 * field, so a handler only sees the right event after processRequest has set it. Copy and paste
 * share state through the copy container key and copy threshold ID stored on the editor bean. When
 * the event asks for auto-apply, add, remove and clear end by calling handleApply.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.FormatBeanHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ThresholdExpressionBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholdText;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebThresholdsContainer;

import java.util.StringTokenizer;

/**
 * Every handler casts getWebComponent() to ThresholdEditorBean, and copy and paste cast it to
 * ThresholdEditorBeanImpl, so the component must be that type or a ClassCastException is raised.
 */
class ThresholdEditorEventHandler extends AbstractEditorEventHandler {
	private static final String CLASS_NAME = ThresholdEditorEventHandler.class.getName();

	/**
	 * Overwritten on every processRequest call and read by all event-driven handlers, including
	 * the package-visible handleAddShortcutThreshold, which must therefore run after
	 * processRequest has set it.
	 */
	WebEvent _event=null;

	ThresholdEditorEventHandler() {
		super();
		// All event IDs dispatched below share this 111 prefix.
		setHandlerType(111);
	}
	
	public boolean processRequest(RequestKeys keys)  throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processRequest", new Object[] {keys});
		}
		
		boolean success;
		// A request that resolves to no event returns false without reaching any handler.
		_event=getWebEvent(keys);
		if (_event != null) {
			switch (_event.getID()) {
			case 111001:
				success = handleAddThreshold(keys);
				break;

			case 111002:
				success = handleRemoveThreshold(keys);
				break;

			case 111003:
				success = handleClearThresholds(keys);
				break;

			case 111004:
				success = handleAddShortcutThreshold(keys);
				break;
				
			case 111005:
				success = handleEditThreshold(keys);
				break;

			case 111006:
				success = handleCopyThreshold(keys);
				break;

			case 111007:
				success = handlePasteThreshold(keys);
				break;

			case 111008:
				success = handleMoveThreshold(keys);
				break;

			case 111009:
				success = handleAcceptThresholdChanges (keys);
				// Only this event marks the target bean as changed; the auto-apply path through
				// handleApply accepts the changes but leaves that flag alone.
				if (getWebComponent().getTargetBean( ) != null){
					getWebComponent().getTargetBean( ).setChanged(true);
				}
				break;

			case 111010:
				success = handleCancelThresholdChanges(keys);
				break;

			case 111011:
				success = handleAllowToggleThresholds(keys);
				break;

			case 111012:
				success = handleSetEditorThresholdExpression(keys);
				break;
			case 111013:
				success = hanldeSetAutoApply(keys);
				break;
			default:
				// IDs outside 111001–111013 go to the parent handler.
				success = super.processRequest(keys);
				break;
			}
		}
		else {
			success = false;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(success));
		}
		
		return success;
	}

	private boolean hanldeSetAutoApply(RequestKeys keys) {
		boolean success = false;
		// The event is looked up by its fixed ID instead of reading _event, and the flag is read
		// from the raw request value under the argument's name.
		WebEvent event = getWebEvent(111013);
		String autoApplyName = event.getArgumentName(111017);
		// Only "1", in any case, turns auto-apply on; any other value turns it off.
		boolean newAutoApply = keys.getValue(autoApplyName).equalsIgnoreCase("1");
		((ThresholdEditorBean)getWebComponent()).setAutoApply(newAutoApply);
		return success;
	}
	/**
	 * Also used by add, remove and clear when their auto-apply argument is true, so those changes
	 * are committed in the same request.
	 */
	public boolean handleApply(RequestKeys keys) throws WebException {
        return handleAcceptThresholdChanges (keys);
    }
	private boolean handleAddThreshold (final RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleAddThreshold");
		}
		
		boolean success = false;
		try {
			// based on concatenated keys, execute for each object
			final String[] targetContainerKeys = extractConcatenatedKeys(_event.getArgumentValue(111009));
			final String[] targetObjectKeys = extractConcatenatedKeys(_event.getArgumentValue(111008));
			
			// With object keys "a,b" and container keys "c1", there are two passes; the second has
			// no container key and falls back to the editor's default thresholds. With no object
			// keys, one pass runs with a null object ID.
			int numberOfObjects = targetObjectKeys != null ? targetObjectKeys.length : 1;
			
			for (int i = 0; i < numberOfObjects; i++) {
				final String targetObjectContainerKey = targetContainerKeys != null && i < targetContainerKeys.length ? targetContainerKeys[i] : null;
				// get the thresholds of the container
				final WebThresholds thresholds=getThresholdsForObjects(targetObjectContainerKey);

				if (thresholds != null) {
					// Each new threshold gets a fresh GUID as its ID.
					final WebThreshold threshold = thresholds.add(GUID_Generator.getGUID());

					String objectId = null;
					final String objectIdWithType = targetObjectKeys != null ? targetObjectKeys[i] : null;
					WebObjectInfo dataSetObj=null;
					if (objectIdWithType != null) {
						// "objectId~dataSetId" names the dataset the object belongs to
						int index = objectIdWithType.indexOf("~");
						if (index != -1) {
							// The dataset is looked up by the text after the first "~", and the
							// object ID keeps the text before it.
							dataSetObj = ((ThresholdEditorBean)getWebComponent()).
											getAppContext().
												getAppSessionManager().
													getActiveSession().getFactory().getObjectSource().getObject(objectIdWithType.substring(index + 1), 3, false);
							objectId = objectIdWithType.substring(0, index);
						}
						else {
							objectId = objectIdWithType;
						}
					}					
					
					// A null object ID gives a null target, which makes createThresholdExpression
					// throw. The exception is avoided only when the type argument is missing or
					// not numeric, in which case the expression is left empty.
					createThresholdExpression(getTargetForThreshold(objectId), _event, threshold.getExpression(), dataSetObj);
					setThresholdFormat(_event, threshold);
					
					String openEditorRequestParam = _event.getArgumentValue(111015);
					// When the editor is to open, it is bound to this threshold and container and
					// then reset. With several objects, the last threshold added wins.
					if ("1".equals(openEditorRequestParam))
					{
						ThresholdEditorBean thresholdEditor = (ThresholdEditorBean)getWebComponent();
						thresholdEditor.setCurrentContainerKey(targetObjectContainerKey);
						thresholdEditor.setExpressionEditorThresholdID(threshold.getId());
						
						ThresholdExpressionBean expEditor = thresholdEditor.getExpressionEditorBean();
						expEditor.reset();
						expEditor.setExpressionEditMode(2);

					}
				}
				// Auto-apply is checked inside the loop, so with several objects the changes are
				// applied after each threshold is added.
				if(getBooleanValue(_event, 111013, false)){
					handleApply(keys);
				}
			}
			success = true;
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleAddThreshold", "EXCEPTION", we);
			throw we;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleAddThreshold", String.valueOf(success));
			}
		}
		
		return success;
	}

	/**
	 * StringTokenizer skips empty tokens, so "a,,b" gives {"a","b"} and ",," gives an empty array.
	 * A null or empty input gives null.
	 */
	private String[] extractConcatenatedKeys(final String item) {
		String[] objectKeys = null;
		
		if (StringUtils.isEmpty(item)) {
			return objectKeys;
		}
		
		final StringTokenizer st = new StringTokenizer(item, ",");
		objectKeys = new String[st.countTokens()];
		
		for (int i = 0; i < objectKeys.length; i++) {
			objectKeys[i] = st.nextToken();
		}
		
		return objectKeys;
	}

	/**
	 * Returns WebThresholds for targetContainerKey.
	 * @param targetContainerKey null or empty if WebThresholds are taken from 
	 * the ThresholdEditorBean.
	 * @return the WebThresholds
	 */
	private WebThresholds getThresholdsForObjects(String targetContainerKey) {
		if (StringUtils.isNotEmpty(targetContainerKey)) {
			return ((ThresholdEditorBean)getWebComponent()).getThresholdsByKey(targetContainerKey);
		} else {
			// fallback to default thresholds that from the ThresholdEditorBean
			return (((ThresholdEditorBean)getWebComponent()).getThresholds());
		}
	}

	private boolean handleRemoveThreshold (final RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleRemoveThreshold");
		}

		boolean success = false;
		try {
			// The container argument is used whole here, not split into a list as in
			// handleAddThreshold.
			String targetContainerKey = _event.getArgumentValue(111009);
			WebThresholds thresholds = getThresholdsForObjects(targetContainerKey);

			String thresholdID = _event.getArgumentValue(111001);
			// A missing ID or missing thresholds skips the removal but still counts as success.
			if (thresholds != null && StringUtils.isNotEmpty(thresholdID)) {
				thresholds.remove(thresholdID);
			}
			if(getBooleanValue(_event, 111013, false)){
				handleApply(keys);
			}
			success = true;
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleRemoveThreshold", "EXCEPTION", we);
			throw we;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleRemoveThreshold", String.valueOf(success));
			}
		}
	
		return success;
	}

	/**
	 * Applies the scope, text, format and name arguments of the event to the threshold.
	 * @param event  The event with format parameters
	 * @param threshold The target threshold to apply formating to
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException
	 */
	public static void setThresholdFormat(WebEvent event, WebThreshold threshold) throws WebObjectsException, IllegalArgumentException {
		String scopeString = event.getArgumentValue(111016);
		if (StringUtils.isNotEmpty(scopeString)){
			// A non-numeric scope throws NumberFormatException, which is the
			// IllegalArgumentException this method declares.
			threshold.setScope(Integer.parseInt(scopeString));
		}
		String visbililityString = event.getArgumentValue(111003);
		if (StringUtils.isNotEmpty(visbililityString)) {
			int visible = Integer.parseInt(visbililityString);
			// A visibility of -1 stores "0" for Visible, and any other number stores "-1". The
			// casts below require the threshold to be a WebThresholdText.
			if (visible == -1) {
				threshold.getFormat().setValue("FormattingAppearance",
                                                "Visible",
                                                "0");
			} else {
				threshold.getFormat().setValue("FormattingAppearance",
                                                "Visible",
                                                "-1");
			}
			((WebThresholdText)threshold).setTextType(visible);
			((WebThresholdText)threshold).setReplaceText("");
		}

		String replaceText = event.getArgumentValue(111004);
		// An empty replace text clears the text only when the argument is present at all. When it
		// is absent, the existing text is kept.
		if (StringUtils.isNotEmpty(replaceText)) {
			((WebThresholdText)threshold).setReplaceText(replaceText);
		} else if(event.getArgumentValueCount(111004) >0){
			((WebThresholdText)threshold).setReplaceText("");
		}
		
		String format = event.getArgumentValue(111002);
		FormatBeanHelper.updateFormat(threshold.getFormat(), format);

		String thresholdName = event.getArgumentValue(111010);
		// With no name argument, an unnamed threshold is named after its ID; a threshold from
		// handleAddThreshold, for example, gets its GUID as its name.
		if (StringUtils.isNotEmpty(thresholdName)) {
			threshold.setName(thresholdName);
		} else {
			if (StringUtils.isEmpty(threshold.getName())) {
				threshold.setName(threshold.getId());
			}
		}
	}
	
	/**
	 * Creates a threshold expression, filling in the values of the parameters.
	 * @param targetObject  The WebObjectInfo for target metric for the threshold
	 * @param event  The event with expression parameters
	 * @param expression The expression to fill in 
	 * @param dataSetObj If target object exists in a dataset this is the dataset object information.  Otherwise null
	 * @throws WebException
	 * @throws WebObjectsException
	 */
	public static void createThresholdExpression(WebObjectInfo targetObject,
			WebEvent event,
			WebExpression expression,
			WebObjectInfo dataSetObj)
			throws WebException, WebObjectsException {
        int type;
        boolean error = false;
		try {
			String typeString = event.getArgumentValue(111007);
			// A missing or non-numeric type makes the method return early without touching the
			// expression, so no exception reaches the caller for that case.
			if (typeString == null) {
				error = true;
				type = 7;
			} else {
				type = Integer.parseInt(typeString);
			}
		} catch (NumberFormatException e) {
			error = true;
			type = 7;
		}
		
		if (error) {
			return;
		}
		
		// The target is checked only after the type, so a bad type never raises this exception.
		if (targetObject == null) {
			throw new WebException("Illegal argument for target ID");
		}
		String floorValue = event.getArgumentValue(111005);
		String ceilingValue = event.getArgumentValue(111006);
		
		// get the function
		int function = getFunction(type, floorValue, ceilingValue);

		// then create tree
        int operatorKind = 1; // operand1 = shortcutNode; operand2 = constant
		boolean excludeEndPoints = true;
  		
		// Case 2 falls through into case 1 after turning end-point exclusion off, so both share
		// the percent setup; case 5 falls into case 4 in the same way for rank. For percent types
		// the bounds get a "%" suffix, so a floor of "10" becomes "10%".
		switch (type) {
		case 2: 
			excludeEndPoints = false;
		case 1:			
			operatorKind = 3; // percent function(metric)
			if (StringUtils.isNotEmpty(floorValue)){
				floorValue += "%";
			}
			if (StringUtils.isNotEmpty(ceilingValue)){
				ceilingValue += "%";
			}
			break;
		case 5:
			excludeEndPoints = false;
		case 4:
			operatorKind = 2;  // rank function(metric)
			break;
		default:
			break;
		}

		// The operator node is created with expression type 10 and is given the dataset when one
		// was found.
		WebOperatorNode targetNode = createMetricSubexpressionOpAndScNode(expression, 10, targetObject, function, operatorKind, excludeEndPoints, dataSetObj);
		
		// Each non-empty bound becomes a constant child of the operator node, with the floor added
		// before the ceiling.
		if (StringUtils.isNotEmpty(floorValue)) {
			createConstantNode(expression, targetNode, 5, floorValue);
		}
		if (StringUtils.isNotEmpty(ceilingValue)) {
			createConstantNode(expression, targetNode, 5, ceilingValue);
		}
	}

	private WebObjectInfo getTargetForThreshold(String targetObjectId) throws WebException, WebObjectsException {
		if (StringUtils.isEmpty(targetObjectId)) {
			return null;
		}
		
		// An empty ID gives null. Otherwise the object is fetched from the active session's object
		// source with type 4.
		return ((ThresholdEditorBean)getWebComponent()).getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource().getObject(targetObjectId, 4);
	}

	/**
	 * Examples: type 7 with both bounds gives 17; type 1 with both gives 3; type 1 with only a
	 * floor gives getMRPExcludeFunction(1) = 5; type 2 with only a ceiling gives
	 * getMRPTopFunction(2) = 1.
	 */
	private static int getFunction(int type, String floorValue, String ceilingValue) throws WebException {
		int function;
		// type 7 compares the metric value directly
		// we have two values
		if (StringUtils.isNotEmpty(floorValue) && StringUtils.isNotEmpty(ceilingValue)) {
			function = (type == 7) ? 
							17 : 
							3;
		} else if (StringUtils.isNotEmpty(floorValue)) {
			function = (type == 7) ? 
							10 : 
							getMRPExcludeFunction(type);
		} else if (StringUtils.isNotEmpty(ceilingValue)) {
			function = (type == 7) ? 
							11 : 
							getMRPTopFunction(type);
		} else {
			throw new WebException("Floor and Ceiling are empty");
		}
		return (function);
	}

	/**
	 * Types 1 and 4 give 5; every other type, including 2 and 5, gives 4.
	 */
	private static int getMRPExcludeFunction(int type) {
		int function = 4;
		switch (type) {
		case 1:
		case 4:
			function = 5;
			break;
		case 2:
		case 5:
			function = 4;
			break;
		default:
			break;
		}

		return (function);
	}

	/**
	 * Types 1 and 4 give 2; every other type, including 2 and 5, gives 1.
	 */
	private static int getMRPTopFunction(int type) {
		int function = 1;
		switch (type) {
		case 1:
		case 4:
			function = 2;
			break;
		case 2:
		case 5:
			function = 1;
			break;
		default:
			break;
		}		
		return (function);
	}
	
	/**
	 * Reads an event argument as a boolean; "true" and "1" count as true.
	 * @param event the event holding the argument
	 * @param argumentId the argument to read
	 * @param defaultValue returned when the argument is missing
	 * @return boolean value
	 */
	private boolean getBooleanValue(WebEvent event, int argumentId, boolean defaultValue) {		
		String autoApplyArg = event.getArgumentValue(argumentId);
		if (autoApplyArg != null) {
			// Boolean.valueOf ignores case, so "TRUE" counts as true. A present value such as
			// "yes" gives false, not the default.
			return (Boolean.valueOf(autoApplyArg) || "1".equals(autoApplyArg));
		}
		return defaultValue;
	}
	
	/**
	 * Creates the operator node for the metric subexpression and its shortcut operand.
	 * @param expression the expression to create the nodes in
	 * @param expressionType the expression type of the operator node
	 * @param targetObject WebObjectInfo for metric or template unit
	 * @param function the function of the operator node
	 * @param operatorType 2 for rank, 3 for percent, otherwise a plain operator
	 * @param excludeEndPoints whether end points are excluded for rank and percent operators
	 * @param dataSetObj If target object exists in a dataset this is the dataset object information.  Otherwise null
	 * @return node created or amended
	 */
	static WebOperatorNode createMetricSubexpressionOpAndScNode(WebExpression expression, int expressionType, WebObjectInfo targetObject, int function, int operatorType, boolean excludeEndPoints, WebObjectInfo dataSetObj) {
		WebOperatorNode returnNode = null;
		
		// For rank and percent, the expression builds the operator together with its target
		// operand, and the expression type is set afterwards. Otherwise a plain operator gets the
		// expression type directly and a separate shortcut child.
		if (operatorType == 2) {
			returnNode = expression.createMetricRankOperatorNode(targetObject, function, excludeEndPoints);
			returnNode.setExpressionType(expressionType);
		} else if (operatorType == 3) {
			returnNode = expression.createMetricPercentOperatorNode(targetObject, function, excludeEndPoints);
			returnNode.setExpressionType(expressionType);
		} else {
			returnNode = expression.createOperatorNode(expressionType, function);
			// the target becomes the shortcut operand of the operator
			expression.createShortcutNode(targetObject, returnNode);
		}
		
		// The dataset goes on the grandchild when the first child's node type is 4, or on the
		// first child when it is 5. Any other node type leaves it unset.
		if ( dataSetObj != null && returnNode != null && returnNode.getChildCount() > 0 ) {
			WebShortcutNode scNodeToBeUpdated = null;
			switch ( returnNode.getFirstChild().getNodeType() ) {
				case 4:
					scNodeToBeUpdated = (WebShortcutNode) returnNode.getFirstChild().getFirstChild();
					break;
				case 5:
					scNodeToBeUpdated = (WebShortcutNode) returnNode.getFirstChild();
					break;
			}
			if ( scNodeToBeUpdated != null ) {
				scNodeToBeUpdated.setDataSetObj(dataSetObj);
			}
		}
		
		return (returnNode);
	}
	
	private boolean handleClearThresholds (final RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleClearThresholds");
		}
		
		boolean success = false;
		try {
			// based on concatenated keys, execute for each object
			String[] targetObjectKeys = extractConcatenatedKeys(_event.getArgumentValue(111009));
			// The discard flag is read from the raw request value under the argument's name, not
			// from the event's value.
			String discardChangesArg = keys.getValue(_event.getArgumentName(111018));
			WebThresholds thresholds = null;
			ThresholdEditorBean thresholdEditor = (ThresholdEditorBean) getWebComponent();
			// A missing list or an all-empty one such as ",," clears only the editor's default
			// thresholds.
			if (targetObjectKeys == null || (targetObjectKeys.length == 0)) {
				// no container key, use normal thresholds
				thresholds = getThresholdsForObjects(null);
				if (thresholds != null) {
					thresholds.clear();
				}
				
			} else {				
				for (int i = 0; i < targetObjectKeys.length; i++) {
					// Discarding takes a template-metric container, the flag "1" and an RW target.
					// Even then the RW state is discarded, threshold details are included and the
					// copies are cleared only when the template metrics have thresholds.
					if ("1".equals(discardChangesArg) && (thresholdEditor.getContainerFromKey(targetObjectKeys[i]) instanceof WebTemplateMetric)
							&& (thresholdEditor.getTargetBean() instanceof RWBean)) {
						if(thresholdEditor.getTemplateMetrics().hasThresholds()){
							RWBean rw = (RWBean) thresholdEditor.getTargetBean();
							rw.getRWInstance().discardState(true);
							rw.getRWInstance().getGridGraphSettings().setIncludeThresholdDetails(true);
							
							thresholdEditor.clearThresholdCopies();
						}
					}
					else{
						// Outside that case, an RW target of a non-conditional-formatting editor
						// only gets threshold details included.
						if (!thresholdEditor.isConditionalFormatting() && (thresholdEditor.getTargetBean() instanceof RWBean)) {
							RWBean rw = (RWBean) thresholdEditor.getTargetBean();
							rw.getRWInstance().getGridGraphSettings().setIncludeThresholdDetails(true);
						}
					}
					// clear the thresholds of this container
					thresholds = getThresholdsForObjects(targetObjectKeys[i]);
					if (thresholds != null) {
						thresholds.clear();
					}
				}
			}
			if(getBooleanValue(_event, 111013, false)){
				handleApply(keys);
			}
			success = true;
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleClearThresholds", "EXCEPTION", we);
			throw we;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleClearThresholds", String.valueOf(success));
			}
		}
	
		return success;
	}

	/**
	 * Creates a constant node for the given datatype and value.
	 * @param expression the WebExpression to create the node in
	 * @param parentNode the parent of the node to be created.
	 *   Will add as child to parent node unless parentNode is null
	 * @param dataType the DataType of the constant node to be created
	 * @param constantValue the value of the constant node
	 */
	static void createConstantNode(WebExpression expression, WebNode parentNode, int dataType, String constantValue) {
		// Time types 14–16 and the listed constant types get a trimmed value. Type 30 only has
		// surrounding "#" removed, so "#12.5#" becomes "12.5" untrimmed. Any other type passes the
		// value unchanged.
		switch(dataType) {
		case 14:
		case 15:
		case 16:
			expression.createTimeNode(constantValue.trim(), parentNode).setDataType(dataType);
			break;
		case 1:
		case 3:
		case 4:
		case 5:
		case 7:
		case 22:
			expression.createConstantNode(constantValue.trim(), dataType, parentNode);
			break;
		case 30:
			if (constantValue.startsWith("#") && constantValue.endsWith("#")){
				constantValue = constantValue.substring(1, constantValue.length()-1);
			}
			expression.createBigDecimalNode(constantValue, parentNode);
			break;
		default:
			expression.createConstantNode(constantValue, dataType, parentNode);
			break;
		}
	}
	
	boolean handleAddShortcutThreshold(final RequestKeys keys) throws WebException {
		try {
			final String containerKey = _event.getArgumentValue(111009);
			
			final ThresholdEditorBean thresholdEditor = (ThresholdEditorBean) getWebComponent();
			// A null key keeps the editor's current container, and the container is read only
			// after the key is set.
			if (containerKey != null) {
				thresholdEditor.setCurrentContainerKey(containerKey);
			}
			WebThresholdsContainer container = thresholdEditor.getContainer();
			
			WebMetric metric = null;
			// Only a template-metric container with a metric gets a threshold; any other container
			// returns true and adds nothing.
			if (container instanceof WebTemplateMetric) {
    			WebTemplateMetric tmBean = (WebTemplateMetric) container;
    			metric = tmBean.getMetric();
			}
			
			// add a threshold for the metric
			if (metric != null) {
			    WebThresholds thresholds = getThresholdsForObjects(containerKey);
			    if (thresholds != null) {
    				WebThreshold threshold = thresholds.add(GUID_Generator.getGUID());
    
    				createOpenThresholdShortcutExpression(metric, _event, threshold);
    				setThresholdFormat(_event, threshold);
			    }
			}
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleAddShortcutThreshold", "EXCEPTION", we);
			throw we;
		}
		return true;
	}

    private void createOpenThresholdShortcutExpression (WebObjectInfo targetObject,
        WebEvent event,
        WebThreshold threshold)
    throws WebException {

		// The editor is bound to the new threshold and reset first, and the nodes are built in the
		// editor's own expression rather than in threshold.getExpression().
		final ThresholdEditorBean thresholdEditor = (ThresholdEditorBean)getWebComponent();
		thresholdEditor.setExpressionEditorThresholdID(threshold.getId());

		ThresholdExpressionBean expEditor = thresholdEditor.getExpressionEditorBean();
		expEditor.reset();
		
		WebExpression expression = expEditor.getExpression();
		
		// A missing or non-numeric type throws here, and the caller wraps it as a WebException,
		// unlike createThresholdExpression, which returns quietly.
		int type = Integer.parseInt(event.getArgumentValue(111007));
     	int function;
     	int operatorKind = 1;
     	boolean excludeEndPoints = true;
     	
		// For types 1, 2, 4 and 5, the function equals getMRPTopFunction(type); the default of 10
		// matches getFunction for type 7 with only a floor.
		switch (type) {
			case 1:
				function = 2;
				operatorKind = 3; // percent function(metric)
				break;
			case 2:
				function = 1;
				operatorKind = 3; // percent function(metric)
				excludeEndPoints = false;
				break;
			case 4:
				function = 2;
				operatorKind = 2;  // rank function(metric)
				break;
			case 5:
				function = 1;
				operatorKind = 2;  // rank function(metric)
				excludeEndPoints = false;
				break;
			default:
				// shortcut -- do default
				function = 10;
				operatorKind = 1;
				break;
			}	

		int dataType = 10;
	    
        // No constant nodes are added and no dataset is given, so the operator's bounds are left
        // for the expression editor to fill in.
        WebOperatorNode targetNode = createMetricSubexpressionOpAndScNode(
				expression,
				dataType, 
				targetObject, 
				function, 
				operatorKind, 
				excludeEndPoints, 
				null);

        // Makes the new operator the editor's active node.
        expEditor.setActiveOperatorNodeKey(targetNode.getKey(), true);
    }
		
	private boolean handleEditThreshold (final RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleEditThreshold");
		}
		
		boolean success = false;
		try {
			final String containerKey = _event.getArgumentValue(111009);
			final String thresholdID = _event.getArgumentValue(111001);
			// Any failure here, including a threshold that cannot be found, reaches the caller as
			// a WebException from the catch block.
			WebThreshold threshold = getThresholdsForObjects(containerKey).get(thresholdID);
			setThresholdFormat(_event, threshold);
			// an edited threshold is enabled
			threshold.setEnabled(true); 
			success = true;
			return success;
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleEditThreshold", "EXCEPTION", we);
			throw we;
		}
		
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleEditThreshold", String.valueOf(success));
			}
		}
	}

	
	private boolean handleCopyThreshold (final RequestKeys keys) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleCopyThreshold");
		}
		
		boolean success = false;
		try {
			// Copy only records the source keys on the bean; nothing is duplicated until a paste.
			processSourceArguments();
			success = true;
			return success;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleCopyThreshold", String.valueOf(success));
			}
		}
	}

	private void processSourceArguments() {
		final ThresholdEditorBeanImpl thresholdEditor = (ThresholdEditorBeanImpl) getWebComponent();
		final String sourceContainerKey = _event.getArgumentValue(111009);
		final String sourceThresholdID = _event.getArgumentValue(111001);
		if (StringUtils.isNotEmpty(sourceContainerKey) && StringUtils.isNotEmpty(sourceThresholdID)) {
			thresholdEditor.setCopyContainerKey(sourceContainerKey);
			thresholdEditor.setCopyThresholdID(sourceThresholdID);
		}
	}

	private boolean handlePasteThreshold (final RequestKeys keys) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handlePasteThreshold");
		}
		
		// Source arguments carried by the paste event replace the stored copy source; without
		// them, the earlier copy is used.
		processSourceArguments();

		final ThresholdEditorBeanImpl thresholdEditor = (ThresholdEditorBeanImpl) getWebComponent();
		final String sourceContainerKey = thresholdEditor.getCopyContainerKey();
		final String sourceThresholdID = thresholdEditor.getCopyThresholdID();
		String targetContainerKey = _event.getArgumentValue(111014);
		
		// Returns false when nothing has been copied.
		if (StringUtils.isEmpty(sourceContainerKey) || StringUtils.isEmpty(sourceThresholdID)) {
			return false;
		}
		if (StringUtils.isEmpty(targetContainerKey)) {
			// let's paste into the same container the one we copied from
			targetContainerKey = sourceContainerKey;
		}
		
		final WebThresholds sourceThresholds = thresholdEditor.getThresholdsByKey(sourceContainerKey);
		final WebThreshold sourceThreshold = sourceThresholds.get(sourceThresholdID);

		final WebThresholds targetThresholds = thresholdEditor.getThresholdsByKey(targetContainerKey);

		if (sourceThreshold != null && targetThresholds != null) {
			// The pasted threshold gets a new GUID and becomes the editor's current threshold.
			final WebThreshold threshold = targetThresholds.add(GUID_Generator.getGUID(), sourceThreshold);
			thresholdEditor.setCurrentThresholdID(threshold.getId());
			final boolean success = true;
			
			// The copy keys are stored again so that the same source can be pasted repeatedly.
			thresholdEditor.setCopyContainerKey(sourceContainerKey);
			thresholdEditor.setCopyThresholdID(sourceThresholdID);
			return success;
		}
		return false;
	}
	
	private boolean handleMoveThreshold (final RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleMoveThreshold");
		}
		
		boolean success = false;
		try {
			String targetContainerKey = _event.getArgumentValue(111009);
			final WebThresholds thresholds = getThresholdsForObjects(targetContainerKey);

			final String sourceThresholdID = _event.getArgumentValue(111001);
			final String targetThresholdID = _event.getArgumentValue(111011);
			// The source and target IDs are passed to reorder as a pair, source first.
			thresholds.reorder(new String[] {sourceThresholdID, targetThresholdID});
			success = true;
			return success;
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleMoveThreshold", "EXCEPTION", we);
			throw we;
		}
		
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleMoveThreshold", String.valueOf(success));
			}
		}
	}

	private boolean handleAllowToggleThresholds (final RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleAllowToggleThresholds");
		}
		
		boolean success = false;
		try {
			final String arg = _event.getArgumentValue(111012);
			((ThresholdEditorBean)getWebComponent()).setAllowToggleThresholds("-1".equals(arg));
			success = true;
			return success;
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleAllowToggleThresholds", "EXCEPTION", we);
			throw we;
		}
		
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleAllowToggleThresholds", String.valueOf(success));
			}
		}
	}

	private boolean handleSetEditorThresholdExpression(final RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleSetEditorThresholdExpression");
		}
		
		boolean success = false;
		try {
			final String containerKey = _event.getArgumentValue(111009);			
			final ThresholdEditorBean thresholdEditor = (ThresholdEditorBean) getWebComponent();
			if (containerKey != null) {
				thresholdEditor.setCurrentContainerKey(containerKey);
			}
			// The ID is passed as given, even when the argument is missing.
			thresholdEditor.setExpressionEditorThresholdID(_event.getArgumentValue(111001));
			success = true;
			return success;
		}
		catch (Exception e) {
			final WebException we = new WebException(e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSetEditorThresholdExpression", "EXCEPTION", we);
			throw we;
		}
		
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleSetEditorThresholdExpression", String.valueOf(success));
			}
		}
	}

	private boolean handleAcceptThresholdChanges (final RequestKeys keys) throws WebException {
		final ThresholdEditorBean thresholdEditor = (ThresholdEditorBean) getWebComponent();
		// Changes are applied before the view bean, when there is one, is told to redisplay.
		thresholdEditor.applyChanges();
		
		if (thresholdEditor.getViewBean() != null) {
			thresholdEditor.getViewBean().setRedisplay();
		}
		
		return true;
	}

	private boolean handleCancelThresholdChanges (final RequestKeys keys) throws WebException {
		((ThresholdEditorBean) getWebComponent()).resetChanges();
		return true;
    }
}
