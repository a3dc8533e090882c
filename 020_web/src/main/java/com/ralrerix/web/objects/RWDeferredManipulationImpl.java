/*
 * Records report manipulations on a document instance and either applies each one at once to the
 * loaded definition or queues it while no definition is present. Apart from addTransactionChanges,
 * which always queues, each public entry point packs its arguments into a list of strings (plus an
 * object list for the expression case). It then tests ownerInstance.getDefinitionImpl() to choose
 * between its OnDefinition helper and addAction. processChanges replays queued actions in
 * insertion order: updateDefinition applies them to the definition and keeps only transaction
 * changes, while addDelta writes each one as a tagged entry into the supplied RWDelta. Key
 * contexts are strings joined by KEY_CONTEXT_SEPARATOR in the order tree type, node key, optional
 * control key.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWConditionSelector;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSelectorControl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class RWDeferredManipulationImpl {

	/**
	 * Pending actions in the order they were recorded. It stays null until the first addAction, so
	 * hasChanges and processChanges treat null as empty. After updateDefinition it holds only the
	 * actions the definition could not take.
	 */
	private List<ActionObject> actionList;

	/**
	 * Target of every OnDelta helper. It is only assigned by addDelta, so those helpers must run
	 * from processChanges(true) after addDelta has set it.
	 */
	private RWDelta delta;
	/**
	 * Supplies the object source used to look up attributes and forms, and the session locale used
	 * when parsing transaction changes.
	 */
	private WebObjectsFactory factory;

	/**
	 * Stores the factory and the owning instance; no queue is allocated until an action is
	 * recorded.
	 */
	public RWDeferredManipulationImpl(WebObjectsFactory factory_, RWInstanceImpl ownerInstance_) {
		ownerInstance = ownerInstance_;
		factory = factory_;
	}

	/**
	 * Selects panelKey as the current panel of the panel stack addressed by keyContext. This
	 * happens at once when a definition is loaded, otherwise through a queued SET_CURRENT_PANEL
	 * action.
	 */
	public void setCurrentPanel(String keyContext, String panelKey) {
		List<String> parameters = new ArrayList<String>(2);
		parameters.add(keyContext);
		parameters.add(panelKey);

		if (ownerInstance.getDefinitionImpl() != null)
			setCurrentPanelOnDefinition(parameters);
		else
			addAction(ActionID.SET_CURRENT_PANEL, parameters);
	}

	/**
	 * Resolves the panel stack by the second segment of a composite key context, or by the whole
	 * string when it holds no separator; tree type 1 joined with stack key W7 looks up W7. A
	 * missing unit raises IllegalArgumentException, and a unit that is not a panel stack fails the
	 * cast.
	 */
	private void setCurrentPanelOnDefinition(List<String> parameters) {
		String keyContext = parameters.get(0);
		String panelKey = parameters.get(1);
		String key = keyContext;
		if (keyContext.indexOf(KEY_CONTEXT_SEPARATOR) > -1)
			key = keyContext.split(KEY_CONTEXT_SEPARATOR)[1];

		RWPanelStackDef panelDefImpl = (RWPanelStackDef) ownerInstance.getDefinitionImpl().findUnit(key);
		if (panelDefImpl == null)
			throw new IllegalArgumentException("Could not find panel stack with key: " + key);
		panelDefImpl.setCurrentPanel(panelKey);
	}

	/**
	 * Emits delta code 72 with the tree type taken from the first segment of keyContext and the
	 * panel key, not the stack key, as rw_node_key. Without a separator, split returns the whole
	 * string as its first segment.
	 */
	private void setCurrentPanelOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		String panelKey = parameters.get(1);
		String treeType = keyContext.split(KEY_CONTEXT_SEPARATOR)[0];
		delta.startDelta(72);
		delta.addValueTag("rw_tree_type", treeType);
		delta.addValueTag("rw_node_key", panelKey);
		delta.endDelta();
	}

	/**
	 * Sets the grid or graph display mode; the int is stored as its decimal string so it can sit
	 * in the same parameter list as the key context.
	 */
	public void setDisplayMode(String keyContext, int displayMode) {
		List<String> parameters = new ArrayList<String>(2);
		parameters.add(keyContext);
		parameters.add(String.valueOf(displayMode));

		if (ownerInstance.getDefinitionImpl() != null)
			setDisplayModeOnDefinition(parameters);
		else
			addAction(ActionID.SET_DISPLAY_MODE, parameters);
	}

	/**
	 * Parses the mode back from its string form and sets it on the unit resolved by
	 * getGridGraphFromDef, which throws if the key does not resolve.
	 */
	private void setDisplayModeOnDefinition(List<String> parameters) {
		String keyContext = parameters.get(0);
		int displayMode = Integer.valueOf(parameters.get(1));

		RWGridGraphDefImpl gridGraphDefImpl = getGridGraphFromDef(keyContext);
		gridGraphDefImpl.setDisplayMode(displayMode);
	}

	/**
	 * The mode is written to the delta as the stored string, so no parse is needed; tree type and
	 * node key come from addTreeTypeAndNodeKeyToDelta.
	 */
	private void setDisplayModeOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		String displayMode = parameters.get(1);

		delta.startDelta(32);
		addTreeTypeAndNodeKeyToDelta(keyContext);
		delta.addValueTag("rw_grid_display_mode", displayMode);
		delta.endDelta();
	}

	/**
	 * Parameters are stored in the order key context, unit id, unit type, axis, position. Both
	 * replay helpers read them by those indexes, so the order must not change.
	 */
	public void pivotTemplateUnit(String keyContext, String unitId, int unitType, int axisName, int unitPosition) {
		List<String> parameters = new ArrayList<String>(5);
		parameters.add(keyContext);
		parameters.add(unitId);
		parameters.add(String.valueOf(unitType));
		parameters.add(String.valueOf(axisName));
		parameters.add(String.valueOf(unitPosition));

		if (ownerInstance.getDefinitionImpl() != null)
			pivotOnDefinition(parameters);
		else
			addAction(ActionID.PIVOT, parameters);
	}

	/**
	 * With a non-empty unitId, the object is fetched from the view instance's working set by id
	 * and type and added to the template at the given axis and position. With an empty id, the
	 * metrics unit is placed there instead. WebObjectsException is logged at SEVERE and swallowed,
	 * so the caller gets no signal of failure.
	 */
	private void pivotOnDefinition(List<String> parameters) {
		String keyContext = parameters.get(0);
		String unitId = parameters.get(1);
		int unitType = Integer.parseInt(parameters.get(2));
		int axisName = Integer.parseInt(parameters.get(3));
		int unitPosition = Integer.parseInt(parameters.get(4));

		RWGridGraphDefImpl gridGraphDefImpl = getGridGraphFromDef(keyContext);

		try {
			WebTemplate template = gridGraphDefImpl.getViewInstance().getTemplate();

			if (StringUtils.isNotEmpty(unitId)) {
				template.add(gridGraphDefImpl.getViewInstance().getWorkingSet().getObject(unitId, unitType), axisName,
						unitPosition);
			} else {
				template.addMetrics(axisName, unitPosition);
			}
		} catch (WebObjectsException wobexc) {
			Log.logger.logp(Level.SEVERE, getClass().getName(), "pivotOnDefinition", //$NON-NLS-1$
					"EXCEPTION", wobexc); //$NON-NLS-1$
		}
	}

	/**
	 * Writes delta code 19 holding a nested report_manipulation element with method 7. unit_id and
	 * unit_type are tagged only when non-empty, which lets an empty id express the metrics-only
	 * pivot; axis and position are always tagged.
	 */
	private void pivotOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		String unitId = parameters.get(1);
		String unitType = parameters.get(2);
		String axisName = parameters.get(3);
		String unitPosition = parameters.get(4);

		delta.startDelta(19);
		addTreeTypeAndNodeKeyToDelta(keyContext);
		// addChild opens an element that closeElement must close before endDelta, keeping the
		// nesting balanced.
		delta.addChild("report_manipulation");
		delta.addValueTag("report_manipulation_method", 7);
		if (StringUtils.isNotEmpty(unitId)) {
			delta.addValueTag("unit_id", unitId);
		}
		if (StringUtils.isNotEmpty(unitType)) {
			delta.addValueTag("unit_type", unitType);
		}
		delta.addValueTag("axis_name", axisName);
		delta.addValueTag("unit_position", unitPosition);
		delta.closeElement();
		delta.endDelta();
	}

	/**
	 * Adds a form to an attribute already on the template of the addressed grid or graph;
	 * formIndex_ is kept as a string until replay.
	 */
	public void addAttributeForm(String keyContext, String attributeID, String formID, int formIndex_) {
		List<String> parameters = new ArrayList<String>(4);
		parameters.add(keyContext);
		parameters.add(attributeID);
		parameters.add(formID);
		parameters.add(String.valueOf(formIndex_));

		if (ownerInstance.getDefinitionImpl() != null)
			addAttributeFormOnDefinition(parameters);
		else
			addAction(ActionID.ADD_FORM, parameters);
	}

	/**
	 * Looks up the attribute and the form through the factory's object source, finds the
	 * attribute's template unit and adds the form to that unit's form list. A missing template
	 * unit or template attribute is logged as a SEVERE entry wrapping a new WebObjectsException
	 * rather than thrown. A null form list is skipped silently.
	 */
	private void addAttributeFormOnDefinition(List<String> parameters) {
		String keyContext = parameters.get(0);
		String attributeId = parameters.get(1);
		String formId = parameters.get(2);
		int formIndex = Integer.parseInt(parameters.get(3));

		String methodName = "addAttributeFormOnDefinition"; //$NON-NLS-1$
		String className = getClass().getCanonicalName();

		WebAttribute attribute = null;
		WebAttributeForms forms = null;
		WebObjectSource objSrc = null;
		RWGridGraphDefImpl gridGraphDefImpl = getGridGraphFromDef(keyContext);

		objSrc = factory.getObjectSource();
		try {
			WebTemplate template = gridGraphDefImpl.getViewInstance().getTemplate();

			// get the attribute and form objects
			attribute = (WebAttribute) objSrc.getObject(attributeId, 12, false);
			WebAttributeForm attForm = (WebAttributeForm) objSrc.getObject(formId, 21,
					false);
			WebTemplateUnit templateUnit = template.getTemplateUnit(attribute);
			if (templateUnit != null) {
				WebTemplateAttribute templateAttribute = (WebTemplateAttribute) templateUnit.getTarget();
				if (templateAttribute != null) {
					forms = templateAttribute.getForms();
					// The stored index is passed one lower, so a formIndex of 1 becomes position 0
					// in the form list.
					if (forms != null)
						forms.add(attForm, formIndex - 1);
				} else {
					Log.logger.logp(
							Level.SEVERE,
							className,
							methodName,
							"EXCEPTION", //$NON-NLS-1$
							new WebObjectsException("Unable to find TemplateAttribute for attribute with id " //$NON-NLS-1$
									+ attributeId));
				}
			} else {
				Log.logger.logp(
						Level.SEVERE,
						className,
						methodName,
						"EXCEPTION", //$NON-NLS-1$
						new WebObjectsException("Unable to find template unit for attribute with id " + attributeId)); //$NON-NLS-1$
			}
		} catch (WebObjectsException wobexc) {
			Log.logger.logp(Level.SEVERE, className, methodName, "EXCEPTION", wobexc); //$NON-NLS-1$
        }
	}

	/**
	 * Delta form of the same manipulation: code 19 with report_manipulation method 46, and the
	 * index tagged exactly as given, without the one-down shift used on the definition.
	 */
	private void addAttributeFormOnDelta(List<String> parameters) {
        String keyContext = parameters.get(0);
        String attributeId = parameters.get(1);
        String formId = parameters.get(2);
        String index = parameters.get(3);

        delta.startDelta(19);
        addTreeTypeAndNodeKeyToDelta(keyContext);
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 46);
        delta.addValueTag("attribute_id", attributeId);
        delta.addValueTag("form_id", formId);
        delta.addValueTag("index", index);
        delta.closeElement();
        delta.endDelta();
	}

	/**
	 * Display name and unit type are recorded alongside id and position so the delta replay can
	 * send all four.
	 */
	public void addMetric(String keyContext, String unitDisplayName, String unitId, int unitType, int unitPosition) {
		List<String> parameters = new ArrayList<String>(5);
		parameters.add(keyContext);
		parameters.add(unitDisplayName);
		parameters.add(unitId);
		parameters.add(String.valueOf(unitType));
		parameters.add(String.valueOf(unitPosition));

		if (ownerInstance.getDefinitionImpl() != null)
			addMetricOnDefinition(parameters);
		else
			addAction(ActionID.ADD_METRIC, parameters);
	}

	/**
	 * On the definition, this moves a metric that is already in the template: it finds the metric
	 * by unitId, reads its current position and calls move from there to unitPosition. A metric at
	 * position 3 with unitPosition 1 is moved from 3 to 1. A missing metrics collection or metric
	 * is logged as SEVERE and nothing changes.
	 */
	private void addMetricOnDefinition(List<String> parameters) {
		String keyContext = parameters.get(0);
		String unitDisplayName = parameters.get(1);
		String unitId = parameters.get(2);
		int unitType = Integer.parseInt(parameters.get(3));
		int unitPosition = Integer.parseInt(parameters.get(4));

		String methodName = "addMetricOnDefinition"; //$NON-NLS-1$
		String className = getClass().getCanonicalName();

		RWGridGraphDefImpl gridGraphDefImpl = getGridGraphFromDef(keyContext);

		try {
			WebTemplate template = gridGraphDefImpl.getViewInstance().getTemplate();
			WebTemplateMetrics metrics = template.getTemplateMetrics();
			if (metrics != null) {
				WebTemplateMetric sourceMetric = metrics.getItemById(unitId);
				if (sourceMetric != null) {
					int sourceMetricPostion = sourceMetric.getPosition();
					metrics.move(sourceMetricPostion, unitPosition);
				} else {
					Log.logger.logp(
							Level.SEVERE,
							className,
							methodName,
							"EXCEPTION", //$NON-NLS-1$
							new WebObjectsException("Unable to find template metric with id " + unitId)); //$NON-NLS-1$
				}
			} else {
				Log.logger.logp(Level.SEVERE, className, methodName, "EXCEPTION", //$NON-NLS-1$
						new WebObjectsException("Unable to find template metrics")); //$NON-NLS-1$
			}
		} catch (WebObjectsException wobexc) {
				Log.logger.logp(Level.SEVERE, className, methodName, "EXCEPTION", wobexc); //$NON-NLS-1$
		}
	}

	/**
	 * Delta code 19 with report_manipulation method 2, carrying id, type, position and display
	 * name of the unit.
	 */
	private void addMetricOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		String unitDisplayName = parameters.get(1);
		String unitId = parameters.get(2);
		String unitType = parameters.get(3);
		String unitPosition = parameters.get(4);

        delta.startDelta(19);
        addTreeTypeAndNodeKeyToDelta(keyContext);
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 2);
        delta.addValueTag("unit_id", unitId);
        delta.addValueTag("unit_type", unitType);
        delta.addValueTag("unit_position", unitPosition);
        delta.addValueTag("unit_display_name", unitDisplayName);
        delta.closeElement();
        delta.endDelta();
    }

	/**
	 * Splits keyContext into tree type, node key and control key and stores the three parts
	 * separately. A context with fewer than three segments fails here with an index error before
	 * anything is queued.
	 */
	public void setControlCurrentElementStatusToUnset(String keyContext) {
		List<String> parameters = new ArrayList<String>(3);
		String[] keys = keyContext.split(KEY_CONTEXT_SEPARATOR);
		parameters.add(keys[0]);
		parameters.add(keys[1]);
		parameters.add(keys[2]);

		if (ownerInstance.getDefinitionImpl() != null)
			setControlCurrentElementStatusToUnsetOnDefinition(parameters);
		else
			addAction(ActionID.UNSET_CONTROL, parameters);
	}

	/**
	 * Finds the control by the third stored part and sets its auto sync mode to 1. A control that
	 * is not an RWSelectorControl fails the cast, and a null lookup result makes the call throw
	 * NullPointerException.
	 */
	void setControlCurrentElementStatusToUnsetOnDefinition(List<String> parameters) {
		String controlKey = parameters.get(2);
		RWSelectorControl selectorControl = (RWSelectorControl) ownerInstance.getDefinitionImpl().findControl(controlKey);
		selectorControl.setAutoSyncMode(1);
	}

	/**
	 * startDeltaForControl opens delta code 82 and writes the three key parts; element_status 1 is
	 * added before the delta is closed.
	 */
	private void setControlCurrentElementStatusToUnsetOnDelta(List<String> parameters) {
		startDeltaForControl(parameters, 82);
		delta.addValueTag("element_status", 1);
		delta.endDelta();
	}

	/**
	 * Stores the three key parts followed by onOff and value, so the replay helpers read the flags
	 * at indexes 3 and 4.
	 */
	public void setControlUnsetStatus(String keyContext, int onOff, int value) {
		List<String> parameters = new ArrayList<String>(5);
		String[] keys = keyContext.split(KEY_CONTEXT_SEPARATOR);
		parameters.add(keys[0]);
		parameters.add(keys[1]);
		parameters.add(keys[2]);
		parameters.add(String.valueOf(onOff));
		parameters.add(String.valueOf(value));

		if (ownerInstance.getDefinitionImpl() != null)
			setControlUnsetStatusOnDefinition(parameters);
		else
			addAction(ActionID.CHANGE_UNSET_STATUS, parameters);
	}

	/**
	 * Resolves the selector control by its key, parses both flags and sets them on it.
	 */
	void setControlUnsetStatusOnDefinition(List<String> parameters) {
		String controlKey = parameters.get(2);
		RWSelectorControl selector = (RWSelectorControl) ownerInstance.getDefinitionImpl().findControl(controlKey);
		int onOff = Integer.parseInt(parameters.get(3));
		int value = Integer.parseInt(parameters.get(4));
		selector.setUnsetStatus(onOff, value);
	}

	/**
	 * Parses both flags, opens delta code 96 with the control keys and hands the still-open delta
	 * to RWSelectorControlImpl.setUnsetStatusOnDelta; this method does not call endDelta itself.
	 */
	private void setControlUnsetStatusOnDelta(List<String> parameters) {
		int onOff = Integer.parseInt(parameters.get(3));
		int value = Integer.parseInt(parameters.get(4));
		startDeltaForControl(parameters, 96);
		RWSelectorControlImpl.setUnsetStatusOnDelta(delta, onOff, value);
	}

	/**
	 * The expression cannot be carried as a string, so it goes in a separate object list at index
	 * 0, while value goes into the string parameters at index 3.
	 */
	public void setControlExpression(String keyContext, int value, WebExpression expr) {
		List<String> parameters = new ArrayList<String>(4);
		String[] keys = keyContext.split(KEY_CONTEXT_SEPARATOR);
		parameters.add(keys[0]);
		parameters.add(keys[1]);
		parameters.add(keys[2]);
		parameters.add(String.valueOf(value));

		List<Object> objects = new ArrayList<Object>(1);
		objects.add(expr);

		if (ownerInstance.getDefinitionImpl() != null)
			setControlExpressionOnDefinition(parameters, objects);
		else
			addAction(ActionID.SET_CONTROL_EXPRESSION, parameters, objects);
	}

	/**
	 * Resolves the control by its key as an RWConditionSelector and sets the queued expression on
	 * it.
	 */
	void setControlExpressionOnDefinition(List<String> parameters, List<Object> objects) {
		String controlKey = parameters.get(2);
		RWConditionSelector selector = (RWConditionSelector) ownerInstance.getDefinitionImpl().findControl(controlKey);
		WebExpression expr = (WebExpression) objects.get(0);
		selector.setExpression(expr);
	}

	/**
	 * Opens delta code 99 for the control and passes status and expression to
	 * RWConditionSelectorImpl.setExpressionOnDelta with the delta still open.
	 */
	private void setControlExpressionOnDelta(List<String> parameters, List<Object> objects) {
		int controlStatus = Integer.parseInt(parameters.get(3));
		WebExpression expr = (WebExpression) objects.get(0);
		startDeltaForControl(parameters, 99);
		RWConditionSelectorImpl.setExpressionOnDelta(delta, controlStatus, expr);
	}

	/**
	 * Always queued, even when a definition is loaded. processChanges never applies this action to
	 * a definition, so it is written out only through addDelta.
	 */
	public void addTransactionChanges(String xml) {
		List<String> parameters = new ArrayList<String>(1);
		parameters.add(xml);

		addAction(ActionID.ADD_TRANSACTION_CHANGES, parameters);
	}

	/**
	 * Parses the queued XML into the delta using the number locale of the factory's session. A
	 * SAXException is logged and rethrown as MSTRUncheckedException, which ends the replay loop in
	 * processChanges before any later actions.
	 */
	private void addTransactionChangesOnDelta(List<String> parameters) {
		String xml = parameters.get(0);

		try {
			RWManipulationImpl.addTransactionChangesToDelta(delta, xml, factory.getIServerSession()
					.getNumberWebLocale().getLocale());
		} catch (SAXException e) {
			Log.logger.logp(Level.SEVERE, getClass().getName(), "addTransactionChangesOnDelta", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * delta_Code selects which property of an action selector is set: 105 for available actions
	 * and 107 for subsequent actions.
	 */
	public void setControlActionsOrSubseqActions(String keyContext, int actions, int delta_Code) {
		List<String> parameters = new ArrayList<String>(3);
		parameters.add(keyContext);
		parameters.add(String.valueOf(actions));
		parameters.add(String.valueOf(delta_Code));

		if (ownerInstance.getDefinitionImpl() != null)
			setControlActionsOrSubseqActionsOnDefinition(parameters);
		else
			addAction(ActionID.SET_CONTROL_ACTIONS_OR_SUBSEQUENT_ACTIONS, parameters);
	}

	private void setControlActionsOrSubseqActionsOnDefinition(List<String> parameters) {
		String keyContext = getKeyFromKeyContext(parameters.get(0));
		int actions = Integer.valueOf(parameters.get(1));
		int delta_Code = Integer.valueOf(parameters.get(2));

		RWActionSelectorImpl actionSelector = getActionSelector(keyContext);

		// Codes other than 105 and 107 leave the definition untouched, while the delta replay
		// still emits them as their own delta code.
		switch (delta_Code) {
		case 105:
			actionSelector.setAvailableActions(actions);
			break;
		case 107:
			actionSelector.setSubsequentActions(actions);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks the control up by key through findControlImpl. A null result raises
	 * IllegalArgumentException, and a control of another type fails the cast.
	 */
	private RWActionSelectorImpl getActionSelector(String keyContext) {
		RWActionSelectorImpl actionSelector = (RWActionSelectorImpl) ownerInstance.getDefinitionImpl()
				.findControlImpl(keyContext);
		if (actionSelector == null)
			throw new IllegalArgumentException("Could not find action selector with key: " + keyContext);
		return actionSelector;
	}

	/**
	 * The caller's delta_Code becomes the delta code itself, with the action flags under a single
	 * flags tag.
	 */
	private void setControlActionsOrSubseqActionsOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		int actions = Integer.valueOf(parameters.get(1));
		int delta_Code = Integer.valueOf(parameters.get(2));

		delta.startDelta(delta_Code);
		addTreeTypeAndNodeKeyToDelta(keyContext);
		delta.addValueTag("flags", actions);
		delta.endDelta();
	}

	/**
	 * Sets the confirmation message of an action selector, at once or through a queued action.
	 */
	public void setControlSubsequentDisplayMessage(String keyContext, String message) {
		List<String> parameters = new ArrayList<String>(2);
		parameters.add(keyContext);
		parameters.add(message);

		if (ownerInstance.getDefinitionImpl() != null)
			setControlSubsequentDisplayMessageOnDefinition(parameters);
		else
			addAction(ActionID.SET_CONTROL_SUBSEQUENT_DISPLAY_MESSAGE, parameters);
	}

	/**
	 * Uses the last key segment to find the action selector and stores the message as its confirm
	 * message.
	 */
	private void setControlSubsequentDisplayMessageOnDefinition(List<String> parameters) {
		String keyContext = getKeyFromKeyContext(parameters.get(0));
		String message = parameters.get(1);

		RWActionSelectorImpl actionSelector = getActionSelector(keyContext);
		actionSelector.setConfirmMessage(message);
	}

	/**
	 * Delta code 112 with the message as display_text.
	 */
	private void setControlSubsequentDisplayMessageOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		String message = parameters.get(1);

		delta.startDelta(112);
		addTreeTypeAndNodeKeyToDelta(keyContext);
		delta.addValueTag("display_text", message);
		delta.endDelta();
	}

	/**
	 * Sets the display text of an action selector, at once or through a queued action.
	 */
	public void setControlDisplayText(String keyContext, String message) {
		List<String> parameters = new ArrayList<String>(2);
		parameters.add(keyContext);
		parameters.add(message);

		if (ownerInstance.getDefinitionImpl() != null)
			setControlDisplayTextOnDefinition(parameters);
		else
			addAction(ActionID.SET_CONTROL_DISPLAY_TEXT, parameters);
	}

	/**
	 * Uses the last key segment to find the action selector and sets its display text.
	 */
	private void setControlDisplayTextOnDefinition(List<String> parameters) {
		String keyContext = getKeyFromKeyContext(parameters.get(0));
		String message = parameters.get(1);

		RWActionSelectorImpl actionSelector = getActionSelector(keyContext);
		actionSelector.setDisplayText(message);
	}

	/**
	 * Same display_text tag as the confirm message but under delta code 114, which is what tells
	 * the two apart.
	 */
	private void setControlDisplayTextOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		String message = parameters.get(1);

		delta.startDelta(114);
		addTreeTypeAndNodeKeyToDelta(keyContext);
		delta.addValueTag("display_text", message);
		delta.endDelta();
	}

	/**
	 * Records five strings: key context, action type, object id, object type and object name.
	 */
	public void setControlSubsequentActionObject(String keyContext, int subsequentActionType, String subsequentActionId, int subsequentActionObjectType, String subsequentActionObjectName) {
		List<String> parameters = new ArrayList<String>(4);

		parameters.add(keyContext);
		parameters.add(String.valueOf(subsequentActionType));
		parameters.add(subsequentActionId);
		parameters.add(String.valueOf(subsequentActionObjectType));
		parameters.add(subsequentActionObjectName);

		if (ownerInstance.getDefinitionImpl() != null)
			setControlSubsequentActionObjectOnDefinition(parameters);
		else
			addAction(ActionID.SET_CONTROL_SUBSEQUENT_ACTION_OBJECT, parameters);
	}

	/**
	 * Builds a WebObjectInfoImpl from the id and object type with WebObjectsFactory.getInstance(),
	 * sets its name internally and assigns it to the selector found by the last key segment.
	 */
	private void setControlSubsequentActionObjectOnDefinition(List<String> parameters) {
		String keyContext = getKeyFromKeyContext(parameters.get(0));
		String subsequentActionId = parameters.get(2);
		int subsequentActionObjectType = Integer.valueOf(parameters.get(3));
		String subsequentActionObjectName = parameters.get(4);

		RWActionSelectorImpl actionSelector = getActionSelector(keyContext);
		WebObjectInfoImpl object = new WebObjectInfoImpl(WebObjectsFactory.getInstance(), subsequentActionId,
				subsequentActionObjectType);
		object.setNameInternally(subsequentActionObjectName);
		actionSelector.setSubsequentActionObject(object);
	}

	/**
	 * Delta code 111 tags the action type as rw_control_type and the object id and type as unit_id
	 * and unit_type; the object name is not written.
	 */
	private void setControlSubsequentActionObjectOnDelta(List<String> parameters) {
		String keyContext = parameters.get(0);
		int subsequentActionType = Integer.valueOf(parameters.get(1));
		String subsequentActionId = parameters.get(2);
		int subsequentActionObjectType = Integer.valueOf(parameters.get(3));

		delta.startDelta(111);
		addTreeTypeAndNodeKeyToDelta(keyContext);
		delta.addValueTag("rw_control_type", subsequentActionType);
		delta.addValueTag("unit_id", subsequentActionId);
		delta.addValueTag("unit_type", subsequentActionObjectType);
		delta.endDelta();
	}

	/**
	 * True only when at least one action is queued; an instance that never queued anything has a
	 * null list and reports false.
	 */
	boolean hasChanges() {
		return (actionList != null && actionList.size() > 0);
	}

	/**
	 * Replays the queue against the definition, which must be loaded, since every definition
	 * helper dereferences getDefinitionImpl(). The ADD_TRANSACTION_CHANGES entries it cannot apply
	 * are collected into a fresh list, the old queue is cleared, and that list becomes the new
	 * queue for a later addDelta. If a helper throws, reset is never reached and the whole queue
	 * stays in place.
	 */
	void updateDefinition() {

		List<ActionObject> actionsThatCannotBeAppliedToDefinition = processChanges(false);
		reset();

		actionList = actionsThatCannotBeAppliedToDefinition;
	}

	/**
	 * Empties the queue in place but keeps the list object; a null list stays null.
	 */
	void reset() {
		if (actionList != null)
			actionList.clear();
	}

	/**
	 * Walks the queue in recorded order and dispatches each action to its delta or definition
	 * helper by actionType. In definition mode, ADD_TRANSACTION_CHANGES entries are collected and
	 * returned; in delta mode, the returned list is always empty and addDelta discards it. Returns
	 * null when nothing was ever queued.
	 */
	private List<ActionObject> processChanges(boolean applyToDelta) {
		if (actionList == null)
			return null;
		List<ActionObject> actionsThatCannotBeAppliedToDefinition = new ArrayList<ActionObject>();
		for (ActionObject action : actionList) {
			switch (action.actionType) {
			case SET_CURRENT_PANEL:
				if (applyToDelta)
					setCurrentPanelOnDelta(action.parameters);
				else
					setCurrentPanelOnDefinition(action.parameters);
				break;
			case SET_DISPLAY_MODE:
				if (applyToDelta)
					setDisplayModeOnDelta(action.parameters);
				else
					setDisplayModeOnDefinition(action.parameters);
				break;
			case PIVOT:
				if (applyToDelta)
					pivotOnDelta(action.parameters);
				else
					pivotOnDefinition(action.parameters);
				break;
			case ADD_FORM:
				if (applyToDelta)
					addAttributeFormOnDelta(action.parameters);
				else
					addAttributeFormOnDefinition(action.parameters);
				break;
			case ADD_METRIC:
				if (applyToDelta)
					addMetricOnDelta(action.parameters);
				else
					addMetricOnDefinition(action.parameters);
				break;
			case UNSET_CONTROL:
				if (applyToDelta)
					setControlCurrentElementStatusToUnsetOnDelta(action.parameters);
				else
					setControlCurrentElementStatusToUnsetOnDefinition(action.parameters);
				break;
			case CHANGE_UNSET_STATUS:
				if (applyToDelta)
					setControlUnsetStatusOnDelta(action.parameters);
				else
					setControlUnsetStatusOnDefinition(action.parameters);
				break;
			case SET_CONTROL_EXPRESSION:
				if (applyToDelta)
					setControlExpressionOnDelta(action.parameters, action.objects);
				else
					setControlExpressionOnDefinition(action.parameters, action.objects);
				break;
			case ADD_TRANSACTION_CHANGES:
				if (applyToDelta)
					addTransactionChangesOnDelta(action.parameters);
				else {
					actionsThatCannotBeAppliedToDefinition.add(action);
				}
				break;
			case SET_CONTROL_ACTIONS_OR_SUBSEQUENT_ACTIONS:
				if (applyToDelta)
					setControlActionsOrSubseqActionsOnDelta(action.parameters);
				else
					setControlActionsOrSubseqActionsOnDefinition(action.parameters);
				break;
			case SET_CONTROL_SUBSEQUENT_DISPLAY_MESSAGE:
				if (applyToDelta)
					setControlSubsequentDisplayMessageOnDelta(action.parameters);
				else
					setControlSubsequentDisplayMessageOnDefinition(action.parameters);
				break;
			case SET_CONTROL_DISPLAY_TEXT:
				if (applyToDelta)
					setControlDisplayTextOnDelta(action.parameters);
				else
					setControlDisplayTextOnDefinition(action.parameters);
				break;
			case SET_CONTROL_SUBSEQUENT_ACTION_OBJECT:
				if (applyToDelta)
					setControlSubsequentActionObjectOnDelta(action.parameters);
				else
					setControlSubsequentActionObjectOnDefinition(action.parameters);
				break;
			}
		}

		return actionsThatCannotBeAppliedToDefinition;
	}

	/**
	 * Stores the delta and writes every queued action into it. The queue is not cleared here, so
	 * calling addDelta again without reset or updateDefinition writes the same actions a second
	 * time.
	 */
	void addDelta(RWDelta d_) {
		delta = d_;
		processChanges(true);
	}

	/**
	 * Tags each queued action; processChanges switches on it to pick the replay helper.
	 */
	enum ActionID {
		SET_CURRENT_PANEL, SET_DISPLAY_MODE, PIVOT, ADD_FORM, ADD_METRIC, REMOVE_METRIC, REMOVE_WORKING_SET_OBJECT, UNSET_CONTROL, CHANGE_UNSET_STATUS, SET_CONTROL_EXPRESSION, ADD_TRANSACTION_CHANGES, SET_CONTROL_ACTIONS_OR_SUBSEQUENT_ACTIONS, SET_CONTROL_SUBSEQUENT_DISPLAY_MESSAGE, SET_CONTROL_DISPLAY_TEXT, SET_CONTROL_SUBSEQUENT_ACTION_OBJECT
	}

	/**
	 * One queued manipulation: its kind, its arguments as strings in a fixed order per kind, and
	 * any non-string arguments. The object list is null except for SET_CONTROL_EXPRESSION.
	 */
	private static class ActionObject {
		ActionObject(ActionID actionType_, List<String> parameters_, List<Object> objects_) {
			this.actionType = actionType_;
			this.parameters = parameters_;
			this.objects = objects_;
		}

		private ActionID actionType;
		private List<String> parameters;
		private List<Object> objects;
	}

	private void addAction(ActionID actionType_, List<String> parameters_) {
		addAction(actionType_, parameters_, null);
	}

	/**
	 * Creates the queue lazily on the first recorded action and appends to it, so replay order
	 * matches call order.
	 */
	private void addAction(ActionID actionType_, List<String> parameters_, List<Object> objects_) {
		if (actionList == null)
			actionList = new ArrayList<ActionObject>();
		actionList.add(new ActionObject(actionType_, parameters_, objects_));
	}

	/**
	 * Opens a delta and writes the three stored key parts of a control action, leaving the delta
	 * open for the caller to add its own tags and close it.
	 */
	private void startDeltaForControl(List<String> parameters, int deltaCode) {
		delta.startDelta(deltaCode);
		delta.addValueTag("rw_tree_type", parameters.get(0));
		delta.addValueTag("rw_node_key", parameters.get(1));
		delta.addValueTag("rw_control_key", parameters.get(2));
	}

	/**
	 * Returns the last segment of a key context: the control key for three-part contexts, the node
	 * key for two-part ones, and the whole string when there is no separator. Tree type 1, node K5
	 * and control C2 give C2.
	 */
	private String getKeyFromKeyContext(String keyContext) {
		String[] keys = keyContext.split(KEY_CONTEXT_SEPARATOR);
		return keys[keys.length - 1];
	}

	/**
	 * Writes tree type and node key, plus the control key when the context splits into exactly
	 * three parts. A plain key with no separator is written as tree type 0 with the whole string
	 * as node key. Tree type 1 joined with W3 gives tree type 1, node W3 and no control tag.
	 */
	private void addTreeTypeAndNodeKeyToDelta(String keyContext) {
		String treeType = null;
		String nodeKey = null;
		String controlKey = null;
		if (keyContext.indexOf(KEY_CONTEXT_SEPARATOR) < 0) {
			// plain key without separator: default tree type
			treeType = "0";
			nodeKey = keyContext;
		} else {
			String[] keys = keyContext.split(KEY_CONTEXT_SEPARATOR);
			treeType = keys[0];
			nodeKey = keys[1];
			if (keys.length == 3)
				controlKey = keys[2];
		}

		delta.addValueTag("rw_tree_type", treeType);
		delta.addValueTag("rw_node_key", nodeKey);
		// An empty control key is left out of the delta rather than written as an empty tag.
		if (StringUtils.isNotEmpty(controlKey))
			delta.addValueTag("rw_control_key", controlKey);
	}

	/**
	 * Resolves the grid or graph unit by the second segment of the key context, or by the whole
	 * string when it has no separator. A missing unit raises IllegalArgumentException, and a unit
	 * of another type fails the cast.
	 */
	private RWGridGraphDefImpl getGridGraphFromDef(String keyContext) {
		String key = keyContext;
		if (keyContext.indexOf(KEY_CONTEXT_SEPARATOR) > -1)
			key = keyContext.split(KEY_CONTEXT_SEPARATOR)[1];

		RWGridGraphDefImpl gridGraphDefImpl = (RWGridGraphDefImpl) ownerInstance.getDefinitionImpl().findUnit(key);
		if (gridGraphDefImpl == null)
			throw new IllegalArgumentException("Could not find grid graph with key: " + key);
		return gridGraphDefImpl;
	}

	/**
	 * Separator between tree type, node key and control key inside a key context. String.split
	 * reads it as a regular expression, and as a single non-special character it matches itself
	 * literally.
	 */
	private static final String KEY_CONTEXT_SEPARATOR = "\u001E";

	/**
	 * Owner whose getDefinitionImpl() decides, on each call, whether a manipulation is applied at
	 * once or queued.
	 */
	private RWInstanceImpl ownerInstance;

}
