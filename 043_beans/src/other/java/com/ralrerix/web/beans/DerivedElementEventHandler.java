/*
 * Handles events for a DerivedElementBean. Event ids 516001 to 516005 go to the list, show-all,
 * calculation and source-type handlers; all other ids fall through to the expression handler. The
 * list and calculation handlers rebuild the current derived element from a units-string argument
 * and then revalidate the bean. Before toggling show-all, changing the source type, starting a
 * search or moving through incremental-fetch blocks, acceptChanges saves element properties from
 * the event and re-dispatches the element type's accept event.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;

public class DerivedElementEventHandler extends ExpressionEventHandlerImpl implements EnumDerivedElementBeanEvents {
	private static final String CLASSNAME = "com.ralrerix.web.beans.DerivedElementsEventHandler";
	private DerivedElementBean _myBean;
	private boolean changesAccepted;

	public DerivedElementEventHandler() {
	}

	/**
	 * The component must be a DerivedElementBean; every handler here uses the cast reference.
	 */
	public void setWebComponent(WebComponent obj) {
		super.setWebComponent(obj);
		_myBean = (DerivedElementBean) obj;
	}

	protected void initEvents() {
		if (isInitialized()) {
			return;
		}
		// Registers the two event id groups only once per handler, guarded by isInitialized.
		initEvents(262144);
		initEvents(516);
	}

	protected boolean handleEvent(int id) throws WebException, WebObjectsException, WebBeanException {
		boolean handled;
		switch (id) {
		case 516001:
			handled = handleAcceptListChanges();
			break;

		case 516002:
			handled = handleToggleShowAll();
			break;

		case 516003:
			handled = handleAcceptCalculationChanges();
			break;

		case 516004:
			handled = handleSetAvailablesSourceType();
			break;

		case 516005:
			acceptChanges();
			handled = true;
			break;

		default:
			handled = super.handleEvent(id);
			break;
		}
		return handled;
	}

	/**
	 * The bean is synchronized only if the base handling left no validation error.
	 */
	protected boolean handleAcceptAttrFormQual() throws WebBeanException, WebObjectsException, WebException {
		boolean handled = super.handleAcceptAttrFormQual();
		if (_myBean.getValidationErrorInfo() == null) {
			_myBean.synchronize();
		}
		return handled;
	}

	protected boolean handleAcceptAttrElemsQual() throws WebBeanException, WebObjectsException, WebException {
		boolean handled = super.handleAcceptAttrElemsQual();
		if (_myBean.getValidationErrorInfo() == null) {
			_myBean.synchronize();
		}
		return handled;
	}

	/**
	 * Example: stored items [A,B] with units [A,B] leave the list untouched, while units [B,A]
	 * rebuild it. The list node gets expression type 25 for more than one unit and 26 otherwise.
	 * Validation runs whether or not anything changed.
	 */
	protected boolean handleAcceptListChanges() throws WebBeanException, WebObjectsException, WebException {
		boolean result = true;
		WebDerivedElement element = _myBean.getElement();
		if (element.getElementType() != 1) {
			throw new IllegalArgumentException("Wrong derived element type " + element.getElementType());
		}
		UnitInfo units[] = splitUnitsString(_event.getArgumentValue(516001));
		WebElements elements = element.getListNode().getElements();
		if (changed(elements, units)) {
			int expressionType = -1;
			if (units.length > 1) {
				expressionType = 25;
			} else {
				expressionType = 26;
			}
			element.getListNode().setExpressionType(expressionType);
			elements.clear();
			for (int i = 0; i < units.length; i++) {
				elements.add(units[i].id, units[i].name);
			}
		}
		_myBean.validate();
		return result;
	}

	/**
	 * When both arguments are empty, nothing changes. Otherwise the root's first operator node is
	 * cleared, its function is set, and operands are rebuilt in unit order. Type -1 becomes a
	 * constant of data type 5 with blanks removed. Type 1048576 becomes a single-element node of
	 * expression type 26. Type 48 becomes a shortcut to an existing derived element looked up by
	 * unit id. Units of any other type add nothing.
	 */
	protected boolean handleAcceptCalculationChanges() throws WebBeanException, WebObjectsException, WebException {
		boolean result = true;
		WebDerivedElement element = _myBean.getElement();
		if (element.getElementType() != 2) {
			throw new IllegalArgumentException("Wrong derived element type " + element.getElementType());
		}
		String unitsString = _event.getArgumentValue(516001);
		String function = _event.getArgumentValue(516002);
		if (StringUtils.isEmpty(unitsString) && StringUtils.isEmpty(function)) {
			return true;
		}
		int opCode = Integer.parseInt(function);
		UnitInfo units[] = splitUnitsString(unitsString);
		int elemCount = getElemCount(opCode, units.length);
		WebOperatorNode opNode = (WebOperatorNode) element.getExpression().getRootNode().getChild(0);
		opNode.clear();
		opNode.setFunction(Integer.parseInt(function));
		for (int i = 0; i < elemCount; i++) {
			UnitInfo unit = units[i];
			switch (unit.type) {
			case -1:
				String constValue = removeBlanksFromText(unit.name);
				element.getExpression().createConstantNode(constValue, 5, opNode);
				break;

			case 1048576:
				WebElementsObjectNode elemsObjNode = element.getExpression().createElementsObjectNode(_myBean.getAttribute(), opNode);
				elemsObjNode.setExpressionType(26);
				elemsObjNode.getElements().add(unit.id, unit.name);
				break;

			case 48:
				WebObjectInfo shortcutObject = (WebObjectInfo) _myBean.getExistingDerovedElements().get(unit.id);
				element.getExpression().createShortcutNode(shortcutObject, opNode);
				break;
			}
		}
		_myBean.validate();
		return result;
	}

	/**
	 * Example: opCode 3 with five units gives 2 operands; opCode 7 with five units gives 5.
	 */
	private int getElemCount(int opCode, int unitsCount) {
		int elemCount = unitsCount;
		if (opCode == 1 || opCode == 2 || opCode == 3 || opCode == 4) {
			elemCount = Math.min(2, unitsCount);
		}
		return elemCount;
	}

	/**
	 * Only IDs are compared, position by position and only when the sizes match, so a rename with
	 * the same IDs counts as unchanged.
	 */
	private boolean changed(WebElements elements, UnitInfo[] units) throws IndexOutOfBoundsException {
		boolean changed = ((elements.size() != units.length ? true : false));
		if (!changed) {
			for (int i = 0; i < units.length; i++) {
				WebElement element = elements.get(i);
				if (StringUtils.isNotEqual(element.getID(), units[i].id)) {
					return true;
				}
			}
		}
		return changed;
	}

	/**
	 * Pending edits are accepted first so that flipping the flag does not discard them.
	 */
	protected boolean handleToggleShowAll() throws WebBeanException, WebObjectsException, WebException {
		acceptChanges();
		_myBean.setShowAll(!_myBean.getShowAll());
		return true;
	}

	protected boolean handleSetAvailablesSourceType() throws WebBeanException, WebObjectsException, WebException {
		String tyString = _event.getArgumentValue(516003);
		acceptChanges();
		_myBean.setAvailablesSourceType(Integer.parseInt(tyString));
		return true;
	}

	protected boolean handleStartSearch() throws WebBeanException, WebObjectsException, WebException {
		acceptChanges();
		return super.handleStartSearch();
	}

	/**
	 * Checked exceptions from the incremental fetch are swallowed, and the event still reports as
	 * handled.
	 */
	protected boolean handleIncrFetchNext() throws WebBeanException, WebObjectsException, WebException {
		acceptChanges();
		try {
			_eb.getIncrementalFetch().gotoBlock(-1);
		} catch (MSTRCheckedException e) {
		}
		return true;
	}

	protected boolean handleIncrFetchPrev() throws WebBeanException, WebObjectsException, WebException {
		acceptChanges();
		try {
			_eb.getIncrementalFetch().gotoBlock(-2);
		} catch (MSTRCheckedException e) {
		}
		return true;
	}

	protected boolean handleIncrFetchFirst() throws WebBeanException, WebObjectsException, WebException {
		acceptChanges();
		try {
			_eb.getIncrementalFetch().gotoBlock(-3);
		} catch (MSTRCheckedException e) {
		}
		return true;
	}

	protected boolean handleIncrFetchGotoPage() throws WebBeanException, WebObjectsException, WebException {
		acceptChanges();
		try {
			int page = Integer.parseInt(getArgumentValue(262144033));
			_eb.getIncrementalFetch().gotoBlock(page);
		} catch (MSTRCheckedException e) {
		}
		return true;
	}

	/**
	 * The flag is set before the nested processRequest, so a re-entrant call returns early. The
	 * current event is kept in temp and restored afterwards, because processing the accept request
	 * changes it. Type-3 elements are put back into editing afterwards.
	 */
	private void acceptChanges() throws WebException {
		if (changesAccepted || !_myBean.isEditable()) {
			return;
		}
		changesAccepted = true;
		saveProperties(_event);
		int eventId = getAcceptEventId();
		if (eventId > 0) {
			WebEvent temp = _event;
			_keys.setValue(GenericWebEvent.URL_EVENT_NAME, String.valueOf(eventId), 0);
			processRequest(_keys);
			_event = temp;
			if (_myBean.getElement().getElementType() == 3) {
				_myBean.startEditing();
			}
		}
	}

	/**
	 * Aggregation is parsed as an int, and "1" turns on apply-to-all. For the show argument, "1"
	 * shows children and hides the parent, "0" does the reverse, and any other non-empty value
	 * clears both.
	 */
	private void saveProperties(WebEvent event) {
		String aggregation = event.getArgumentValue(516004);
		if (StringUtils.isNotEmpty(aggregation)) {
			_myBean.getElement().setAggregationMode(Integer.parseInt(aggregation));
		}
		String applyToAll = event.getArgumentValue(516005);
		if (StringUtils.isNotEmpty(applyToAll)) {
			_myBean.getElement().setApplyToAllOthers("1".equals(applyToAll));
		}
		String showParentOrChidren = event.getArgumentValue(516006);
		if (StringUtils.isNotEmpty(showParentOrChidren)) {
			_myBean.getElement().setShowChildren("1".equals(showParentOrChidren));
			_myBean.getElement().setShowParent("0".equals(showParentOrChidren));
		}
	}

	/**
	 * Type 1 maps to 516001 and type 2 to 516003. Type 3 maps to 262144016 in edit mode 3,
	 * otherwise to 262144017. Type 4 returns -1, so no request is dispatched, and any other type
	 * throws.
	 */
	private int getAcceptEventId() throws IllegalStateException {
		int eventId = -1;
		int elementType = _myBean.getElement().getElementType(_myBean.getExpression());
		if (elementType == 1) {
			eventId = 516001;
		} else if (elementType == 3) {
			if (_myBean.getExpressionEditMode() == 3) {
				eventId = 262144016;
			} else {
				eventId = 262144017;
			}
		} else if (elementType == 2) {
			eventId = 516003;
		} else if (elementType == 4) {
			// no accept event for this element type
		} else {
			throw new IllegalStateException("Wrong element type " + elementType);
		}
		return eventId;
	}

}
