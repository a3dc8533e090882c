/*
 * Backs the prompt definition editor: it exposes the underlying prompt definition bean and looks
 * up its tab manager, object selection and prompts container children. It also carries a
 * prompt-bean state flag through flat-state serialization. The flag, set by setPromptBeanOpen, is
 * written after the superclass state and read back in the same order, and on restore it decides
 * which of the definition's prompt beans the container is re-initialized with.
 * isPromptSavedSuccessful reads the request's event values to tell whether a save has completed,
 * and the operator getters turn the definition's expression type into operator lists through
 * ExpressionHelper.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;

class PromptDefinitionAppBeanImpl extends EditableObjectAppBeanImpl implements PromptDefinitionAppBean {
	private static final String CLASS_NAME = PromptDefinitionAppBeanImpl.class.getName();

	private TabManagerBean _tabManagerBean = null;

	private PromptObjectSelectionBeanImpl _objectSelectionBean;

	public PromptDefinitionBean getPromptDefinitionBean() {
		PromptDefinitionBean pdb = (PromptDefinitionBean) getObjectBean();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getPromptDefinitionBean", "Property value", pdb);
		}
		return pdb;
	}

	/**
	 * The child is cached on first lookup; if no TabManagerBean child exists the field stays null,
	 * so each call repeats the search and returns null.
	 */
	public TabManagerBean getTabManager() {
		if (_tabManagerBean == null) {
			_tabManagerBean = (TabManagerBean) getChildByClass(TabManagerBean.class);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTabManager", "Property value", _tabManagerBean);
		}
		return _tabManagerBean;
	}

	/**
	 * Values for currentPromptBeanState, telling doFlatState on restore which of the definition's
	 * prompt beans the prompts container was opened on.
	 */
	static final int NO_PROMPT_BEAN = 0;
	static final int AVAILABLE_LIST = 1;
	static final int DEFAULT_LIST = 2;

	
	private int currentPromptBeanState = NO_PROMPT_BEAN;

	
	/**
	 * Any int is accepted; only AVAILABLE_LIST and DEFAULT_LIST cause a container re-init on
	 * restore, and any other value leaves the container as restored.
	 */
	void setPromptBeanOpen(int value) {
		currentPromptBeanState = value;
	}

	public WebComponent getTargetBean() {
		return getPromptDefinitionBean();
	}

	/**
	 * The child is looked up once and cached; unlike the tab manager lookup, a missing child
	 * raises WebAppRuntimeException instead of returning null.
	 */
	public ObjectSelectionBean getObjectSelectionBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectSelectionBean", "ENTRY");
		}
		try {
			if (_objectSelectionBean == null) {
				_objectSelectionBean = (PromptObjectSelectionBeanImpl) getChildByClass(PromptObjectSelectionBeanImpl.class);
				if (_objectSelectionBean == null) {
					throw new WebAppRuntimeException("Child PromptObjectSelectionBean not found.");
				}
			}
			return _objectSelectionBean;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectSelectionBean", "RETURN",
						_objectSelectionBean);
			}
		}
	}

	public ObjectSelectionBean getObjectSelectionBean(int selectionMode) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectSelectionBean", "ENTRY", String.valueOf(selectionMode));
		}
		try {
			// Called for its side effect of filling _objectSelectionBean or throwing; the mode is
			// written only when it differs from the current one.
			getObjectSelectionBean();
			if (_objectSelectionBean!=null && _objectSelectionBean.getCurrentSelectionMode() != selectionMode) {
			    _objectSelectionBean.setCurrentSelectionMode(selectionMode);
			}
			return _objectSelectionBean;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectSelectionBean", "ENTRY", _objectSelectionBean);
			}
		}
	}

	
	/**
	 * Not cached: each call searches the children again, and the result may be null, which
	 * doFlatState checks before use.
	 */
	public PromptsContainerBean getPromptsContainerBean() {
		PromptsContainerBean retVal = (PromptsContainerBean) getChildByClass(PromptsContainerBean.class);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getPromptsContainerBean", "Property value", retVal);
		}

		return retVal;
	}

	
	@Override
	protected void doFlatState(FlatStateSerializer s, int action, FlatStateTokenizer t) {
		// Writing and restoring must handle fields in the same order: superclass state, then the
		// state int, then the container's own state.
		super.doFlatState(s, action, t);
		// A null tokenizer means state is being written; a non-null one means it is being read
		// back.
		boolean addState = t == null;
		if (addState) {
			s.addInt(currentPromptBeanState);
			PromptsContainerBeanImpl container = (PromptsContainerBeanImpl) getPromptsContainerBean();
			if (container != null) {
				container.doFlatState(s, action, t);
			}
		} else {
			currentPromptBeanState = t.nextInt();
			PromptsContainerBeanImpl container = (PromptsContainerBeanImpl) getPromptsContainerBean();
			if (container != null) {
				container.doFlatState(s, action, t);
				// Runs after the container's own state is restored; a restored value of 2 re-inits
				// it with the default-answer prompt bean, while 0 skips init.
				try {
					if (currentPromptBeanState == AVAILABLE_LIST) {
						container.init(getPromptDefinitionBean().getAvailableListPromptBean());
					} else if (currentPromptBeanState == DEFAULT_LIST) {
						container.init(getPromptDefinitionBean().getDefaultAnswerPromptBean());
					}
				} catch (WebBeanException ex) {
					throw new WebAppRuntimeException(ex);
				}
			}
		}
	}

	/**
	 * Checks that prompt successfully saved.
	 * 
	 * @return True if prompt successfully saved.
	 */
	public boolean isPromptSavedSuccessful() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isPromptSavedSuccessful");
		}
		// Starts false and is only ever set to true, so once any event value qualifies, later
		// values cannot clear it.
		boolean retVal = false;
		for (int i = 0; i < getAppContext().getRequestKeys().getValueCount(GenericWebEvent.URL_EVENT_NAME); i++) {
			String scaseValue = getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME, i);
			if (scaseValue != null && scaseValue.length() > 0) {
				// Non-empty values are parsed as ints, so a non-numeric value throws
				// NumberFormatException out of this method; unmatched values change nothing.
				switch (Integer.parseInt(scaseValue)) {
				case 17004:
					// saved unless an overwrite confirmation or rejection is still pending
					if ((getSaveObjectAsDialogBean().getConfirmOverwriteBean() != null && getSaveObjectAsDialogBean()
							.getConfirmOverwriteBean().isOpen())
							|| (getSaveObjectAsDialogBean().getRejectOverwriteBean() != null && getSaveObjectAsDialogBean()
									.getRejectOverwriteBean().isOpen())) {

					} else {
						retVal = true;
					}
					break;
				case 89002:
					if (!getPromptDefinitionBean().isNew()) {
						retVal = true;
					}
					break;
				default:
					break;
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isPromptSavedSuccessful", String.valueOf(retVal));
		}
		return retVal;
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new PromptDefinitionAppBeanEventHandler();
	}

	public GUIOperator[] getExpressionPromptOperators() {
		return ExpressionHelper.getOperators(mapExpressionTypeToOperatorType(getPromptDefinitionBean()
				.getExpressionPromptExpressionType()), getBeanContext().getMessages());
	}

	public GUIOperator[] getAttributeQualificationInListOperators() {
		// Uses a fixed operator type of 7 instead of going through
		// mapExpressionTypeToOperatorType.
		return ExpressionHelper
				.getOperators(7, getBeanContext().getMessages());
	}

	// Maps a prompt expression type to the operator type used by ExpressionHelper.
	private int mapExpressionTypeToOperatorType(int expressionType) {
		int operatorType;
		// Worked cases: 10 or 12 give 2, 16, 17 or 18 give 1, and any other type, such as 11,
		// gives 0.
		switch (expressionType) {
		case 10:
		case 12:
			operatorType = 2;
			break;
		case 16:
		case 17:
		case 18:
			operatorType = 1;
			break;
		default:
			operatorType = 0;
			break;
		}
		return operatorType;
	}
}
