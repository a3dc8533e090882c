/*
 * Edits a derived element of an attribute through the expression-editing base class. The element,
 * attribute, element lists and working set all come from the parent, cast to
 * DerivedElementBean.Host. Validation branches on element type: list elements need at least one
 * element, calculation elements have their operand count and constant values checked, and type 3
 * uses the base expression validation. When the element source of a list element is initialized,
 * elements already used by derived elements become a NOT-IN-LIST filter. The showAll and
 * availablesSourceType fields are written to and read back from the serialized state.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.webapi.EnumDSSXMLFunction;

public class DerivedElementBeanImpl extends ExpressionBeanImpl implements DerivedElementBean, EnumDSSXMLFunction {
	private static final String CLASSNAME = DerivedElementBeanImpl.class.getName();
	/**
	 * When true, only the current element's own list is excluded from the availables. When false,
	 * the elements of every derived element in the host's list are excluded.
	 */
	private boolean showAll;
	/**
	 * Defaults to 1. startEditing puts a calculation element into edit mode 4 only while this is
	 * 1.
	 */
	private int availablesSourceType = 1;

	public DerivedElementBeanImpl() {
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new DerivedElementEventHandler();
	}

	public int getExpressionBeanType() {
		return 9;
	}

	public void reset() {
		super.reset();
	}

	public boolean isEditable() {
		return getHost().isEditable();
	}

	public WebDerivedElement getElement() {
		return getHost().getCurrentElement();
	}

	public WebAttribute getAttribute() {
		return getHost().getAttribute();
	}

	public boolean getShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public int getAvailablesSourceType() {
		return availablesSourceType;
	}

	public void setAvailablesSourceType(int availablesSourceType) {
		this.availablesSourceType = availablesSourceType;
	}

	public KeyedList getExistingDerovedElements() {
		return getHost().getAllDerivedElements();
	}

	public KeyedList getDerovedElements() {
		return getHost().getElementList();
	}

	/**
	 * Element types other than 1, 2 and 3 leave the result true.
	 */
	public boolean validate() {
		boolean valid = true;
		switch (getElement().getElementType()) {
		case 1:
			valid = validateList();
			break;
		case 2:
			valid = validateCalculation();
			break;
		case 3:
			valid = super.validate();
			break;
		}
		return valid;
	}

	private boolean validateList() {
		boolean valid = true;
		if (this.getElement().getListNode().getElements().isEmpty()) {
			setEmptyListError();
			valid = false;
		}
		return valid;
	}

	/**
	 * The "##" placeholder in descriptor 5699 is replaced by the element's name.
	 */
	protected void setEmptyListError() {
		String message = StringUtils.replaceString(getDescriptor(5699), "##", getElement().getName());
		setValidationErrorInfo(new WebBeanErrorImpl(-2147205020, message));
	}


	/**
	 * The operator node is the first child of the expression root. Binary functions need exactly
	 * two operands and any other function needs at least one. Each constant operand is then
	 * checked as data type 5 under the session locale, and a failed check records an error through
	 * setValidationErrorInfo.
	 */
	private boolean validateCalculation() {
		boolean valid = true;
		WebOperatorNode firstChild = (WebOperatorNode) getElement().getExpression().getRootNode().getChild(0);
		if (isBinary(firstChild)) {
			if (firstChild.getChildCount() != 2) {
				setValidationErrorInfo(new WebBeanErrorImpl(0, getDescriptor(5860)));
				valid = false;
			}
		} else if (firstChild.getChildCount() == 0) {
			setEmptyListError();
			valid = false;
		}
		int childCount = firstChild.getChildCount();
		for (int i = 0; i < childCount; i++) {
			WebNode child = firstChild.getChild(i);
			if (child.getNodeType() == 3
					&& !ValidationHelper.validateValueDataType(((WebConstantNode) child).getValue(), 5, getSessionInfo().getLocale())) {
				setValidationErrorInfo(new WebBeanErrorImpl(0, getDescriptor(0x3ce)));
			}
		}
		return valid;
	}

	/**
	 * The handler's getElemCount uses the same four function codes to cap operands at two.
	 */
	private boolean isBinary(WebOperatorNode node) {
		int function = node.getFunction();
		return function == 1 || function == 2 || function == 3 || function == 4;
	}

	public WebEvent getAcceptListChangesEvent() {
		return getWebEvent(516001);
	}

	/**
	 * Only acts in edit mode 1. List elements, and calculation elements whose availables source
	 * type is 1, switch to edit mode 4. A type-3 element makes the root's single child the active
	 * operator node, or the root itself when the root does not have exactly one child.
	 */
	public void startEditing() {
		if (getExpressionEditMode() != 1) {
			return;
		}
		int elementType = getElement().getElementType(getExpression());
		if (elementType == 1 || (elementType == 2 && getAvailablesSourceType() == 1)) {
			setEditModeImpl(4);
		} else if (elementType == 3) {
			WebNode node = getExpression().getRootNode();
			if (node.getChildCount() == 1) {
				node = node.getChild(0);
			}
			setActiveOperatorNodeKey(node.getKey(), false);
		}
	}

	public WebObjectInfo getActiveObject() {
		return getAttribute();
	}

	/**
	 * The parent component must implement DerivedElementBean.Host, or every host-based getter
	 * fails with a ClassCastException.
	 */
	protected DerivedElementBean.Host getHost() {
		return (DerivedElementBean.Host) getParent();
	}

	WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException {
		return getElement().getExpression();
	}

	/**
	 * Example: with showAll false and two list elements in the host holding A,B and C, the filter
	 * excludes A, B and C. With showAll true, only the current element's own items are excluded.
	 * No filter is added when nothing is collected.
	 */
	void initElementSource(WebAttribute attribute, WebElementSource source) throws UnsupportedOperationException {
		super.initElementSource(attribute, source);
		if (getElement() == null || getElement().getElementType() != 1) {
			return;
		}
		KeyedList elementList = getHost().getElementList();
		WebElements elements = getWebObjectsFactory().getObjectSource().newElements(attribute);
		if (showAll) {
			addToExclude(elements, getElement());
		} else {
			int i = 0;
			for (int size = elementList.size(); i < size; i++) {
				addToExclude(elements, (WebDerivedElement) elementList.get(i));
			}
		}
		if (elements.size() > 0) {
			createNotInListSubexpression(source, elements);
		}
	}

	/**
	 * Builds an operator node from the codes held in opLogicalNot and opNotInList inside the
	 * source filter's expression. A shortcut to the attribute and an elements node holding the
	 * exclusions are then hung under it.
	 */
	private void createNotInListSubexpression(WebElementSource source, WebElements elements) throws IndexOutOfBoundsException,
			UnsupportedOperationException, IllegalArgumentException {
		WebExpression exp = source.getFilter().getExpression();
		int opNotInList = 57;
		byte opLogicalNot = 5;
		WebOperatorNode notNode = exp.createOperatorNode(opLogicalNot, opNotInList);
		exp.createShortcutNode(this.getAttribute(), notNode);
		WebElementsObjectNode elemsObjNode = exp.createElementsObjectNode(this.getAttribute(), notNode);
		elemsObjNode.setElements(elements);
	}

	/**
	 * Copies the ID and display name of each item of a list-type element. Derived elements of
	 * other types contribute nothing.
	 */
	private void addToExclude(WebElements elements, WebDerivedElement element) {
		if (element.getElementType() != 1) {
			return;
		}
		WebElements listElements = element.getListNode().getElements();
		for (int i = 0, size = listElements.size(); i < size; i++) {
			WebElement e = listElements.get(i);
			elements.add(e.getID(), e.getDisplayName());
		}
	}

	public int getDefaultStateLevel() {
		return 2;
	}

	public String saveState() {
		return super.saveState();
	}

	public void saveState(StringBuffer buff, int stateLevel) throws UnsupportedOperationException {
		super.saveState(buff, stateLevel);
	}

	/**
	 * The attribute names written here must match the ones read back in handleStateInfoAttributes.
	 */
	void buildStateInfoAttributes(XMLStateSerializer xsb) throws XMLBuilderException {
		super.buildStateInfoAttributes(xsb);
		xsb.addBoolAttribute("showAll", showAll);
		xsb.addAttribute("ast", availablesSourceType);
	}

	void handleStateInfoAttributes(AttributesXt attributes) throws SAXSupportException {
		super.handleStateInfoAttributes(attributes);
		showAll = attributes.getBoolValue("showAll");
		availablesSourceType = attributes.getIntValue("ast");
	}

	void preSynchronize() {
	}
	
	public boolean isUpdateManagerEnabled()
	{
	    return true;
	}
	
	public WebWorkingSet getWorkingSet() throws WebObjectsException, WebBeanException {
		return getHost().getWorkingSet();
	}
	
}
