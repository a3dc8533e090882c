/*
 * Backs the editor for one derived element whose host bean, reached through getParent, supplies
 * the element, its attribute, the element list and the working set. Validation branches on the
 * element type: type 1 needs a non-empty list node, type 2 checks the operator node under the
 * expression root, and type 3 defers to the inherited expression validation. When availables are
 * fetched for a type 1 element, initElementSource adds a not-in filter that hides elements already
 * used by list elements, narrowed to this element's own members when showAll is set. The showAll
 * flag and the availables source type survive saved state as the XML attributes showAll and ast.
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

public class DerivedElementBeanImpl extends ExpressionBeanImpl implements DerivedElementBean, EnumDSSXMLFunction
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.DerivedElementBeanImpl";
    /**
     * When true, only this element's own list members are excluded from the availables; when
     * false, the members of every list element in the host are excluded.
     */
    private boolean showAll;
    /**
     * Starts at 1; startEditing switches a type 2 element to edit mode 4 only while this is 1.
     */
    private int availablesSourceType;
    /**
     * The event handler sets this before incremental paging; while it is true, initElementSource
     * returns before building the exclusion filter.
     */
    boolean isIncFetching;
    
    public DerivedElementBeanImpl()
    {
        availablesSourceType = 1;
        isIncFetching = false;
    }

    public boolean isIncFetching()
    {
        return isIncFetching;
    }

    public void setIncFetching(boolean isIncFetching)
    {
        this.isIncFetching = isIncFetching;
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return (WebEventHandler)new DerivedElementEventHandler();
    }
    
    public int getExpressionBeanType()
    {
        return 9;
    }
    
    public void reset()
    {
        super.reset();
    }
    
    public boolean isEditable()
    {
        return getHost().isEditable();
    }

    public WebDerivedElement getElement()
    {
        return getHost().getCurrentElement();
    }

    public WebAttribute getAttribute()
    {
        return getHost().getAttribute();
    }
    
    public boolean getShowAll()
    {
        return showAll;
    }
    
    public void setShowAll(boolean showAll)
    {
        this.showAll = showAll;
    }
    
    public int getAvailablesSourceType()
    {
        return availablesSourceType;
    }
    
    public void setAvailablesSourceType(int sourceType)
    {
        availablesSourceType = sourceType;
    }
    
    public KeyedList getExistingDerovedElements()
    {
        // The event handler looks up shortcut targets in this list by unit id.
        return getHost().getAllDerivedElements();
    }
    
    public KeyedList getDerovedElements()
    {
        return getHost().getElementList();
    }

    public boolean validate()
    {
        boolean valid = true;

        // Types other than 1, 2 and 3 match no case and are reported valid.
        switch (getElement().getElementType())
        {
        case 1:
            valid = validateList();
            break;
        case 2:
            valid = validateCalculation();
            break;
        case 3:
            valid = super.validate();
        }
        
        return valid;
    }

    private boolean validateList()
    {
        boolean valid = true;
        // A list node holding no elements fails validation and records the empty-list error.
        if (getElement().getListNode().getElements().isEmpty())
        {
            setEmptyListError();
            valid = false;
        }
        return valid;
    }

    protected void setEmptyListError()
    {
        // Every "##" in descriptor 5699 is replaced with the element name.
        String mess = StringUtils.replaceString(getDescriptor(5699), "##", getElement().getName());
        setValidationErrorInfo(new WebBeanErrorImpl(-2147205020, mess));
    }
    
    private boolean validateCalculation()
    {
        boolean valid = true;
        
        // The operator is the first child of the expression root, and the cast requires that child
        // to be an operator node.
        WebOperatorNode rN = (WebOperatorNode) getExpression().getRootNode().getChild(0);
        
        
        // Functions 1 to 4 (see isBinary) need exactly two arguments, so an operator with function
        // 3 and three children fails with descriptor 5860. Other functions only need at least one
        // argument.
        if (isBinary(rN))
        {
            if (rN.getChildCount() != 2)
            {
                setValidationErrorInfo(new WebBeanErrorImpl(0, getDescriptor(5860)));
                valid = false;
            }
        }
        else
        {
            if (rN.getChildCount() == 0)
            {
                setEmptyListError();
                valid = false;
            }
        }
        
        // Each constant argument is checked against data type 5 in the session locale, and a value
        // that fails records descriptor 974 as the error.
        int argCount = rN.getChildCount();
        for (int i = 0; i < argCount; i++)
        {
            WebNode arg = rN.getChild(i);
            if (arg.getNodeType() == 3)
            {
                WebConstantNode cn = (WebConstantNode) arg;
                if (!ValidationHelper.validateValueDataType(cn.getValue(), 5, getSessionInfo().getLocale()))
                {
                    setValidationErrorInfo(new WebBeanErrorImpl(0, getDescriptor(974)));
                }
            }
        }
        return valid;
    }
    
    private boolean isBinary(WebOperatorNode n)
    {
        int f = n.getFunction();
        return f == 1 || f == 2 || f == 3 || f == 4;
    }

    public WebEvent getAcceptListChangesEvent()
    {
        return getWebEvent(516001);
    }

    public void startEditing()
    {
        // Only edit mode 1 starts editing here; any other mode leaves the editor as it is.
        if (getExpressionEditMode() != 1)
            return;

        // The type is taken against the edited expression, not the stored one.
        int type = getElement().getElementType(getExpression());
        if (type == 1 || (type == 2 && getAvailablesSourceType() == 1))
        {
            setEditModeImpl(4);
        }
        else
        {
            if (type == 3)
            {
                // When the root wraps a single child, that child becomes the active operator node,
                // so editing starts at the operator rather than at the wrapper.
                WebNode nodeToEdit = getExpression().getRootNode();
                if (nodeToEdit.getChildCount() == 1)
                    nodeToEdit = nodeToEdit.getChild(0);
                setActiveOperatorNodeKey(nodeToEdit.getKey(), false);
            }
        }
    }
    
    public WebObjectInfo getActiveObject()
    {
        return getAttribute();
    }
    
    protected DerivedElementBean.Host getHost()
    {
        // The parent bean must implement DerivedElementBean.Host, or this cast fails; every host
        // accessor in this class goes through here.
        return (DerivedElementBean.Host) getParent();
    }


    WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException
    {
        // The stored element expression, which isExpressionChanged compares with the edited one.
        return getElement().getExpression();
    }

    void initElementSource(WebAttribute attribute, WebElementSource elementSource) throws UnsupportedOperationException
    {
        super.initElementSource(attribute, elementSource);

        // Adds flag value 2 and keeps the bits the superclass set.
        elementSource.setFlags(elementSource.getFlags() | 2);
        
        if (isIncFetching())
        {
            return;
        }
        
        // Only a type 1 element gets the not-in filter; with no current element, no filter is
        // added.
        if ((getElement() == null) || getElement().getElementType() != 1)
            return;

        KeyedList elements = getHost().getElementList();

        // Elements already used by list derived elements are filtered out of the availables
        WebElements notIn = getWebObjectsFactory().getObjectSource().newElements(attribute);

        // For example, if the host has two list elements holding A, B and C, then with showAll
        // false notIn gets A, B and C, and with showAll true it gets only the current element's
        // members.
        if (showAll)
        {
            addToExclude(notIn, getElement());
        }
        else
        {
            int count = elements.size();
            for (int i = 0; i < count; i++)
            {
                WebDerivedElement elem = (WebDerivedElement) elements.get(i);
                addToExclude(notIn, elem);
            }
        }

        // When nothing is excluded, the filter is left unchanged.
        if (notIn.size() > 0)
        {
            createNotInListSubexpression(elementSource, notIn);
        }
    }

    private void createNotInListSubexpression(WebElementSource elementSource, WebElements notIn)
            throws IndexOutOfBoundsException, UnsupportedOperationException, IllegalArgumentException
    {
        WebExpression filterExpr = elementSource.getFilter().getExpression();

        // The attribute shortcut and the elements node holding notIn are both created under this
        // new operator node in the element source's filter.
        WebOperatorNode opNode = filterExpr.createOperatorNode(5, 57);

        filterExpr.createShortcutNode(getAttribute(), opNode);
        
        WebElementsObjectNode rawElementsNode = filterExpr.createElementsObjectNode(getAttribute(), opNode);
        rawElementsNode.setElements(notIn);
    }

    /**
     * Recursive attributes have the subtype 3076.
     */
    public boolean isRA()
    {
        WebAttribute attribute = getAttribute();
        // A missing attribute gives false.
        return attribute != null && attribute.getSubType() == 3076;
    }

    /**
     * Collects the same elements the availables filter leaves out: with showAll only those of this
     * element, otherwise those of every list element of the host.
     */
    public KeyedList getExcludeElements()
    {
        // Unlike excludedElements, this works without an attribute and keeps the WebElement
        // objects themselves.
        KeyedList<WebElement> excludes = new KeyedList<WebElement>();
        if (showAll)
        {
            // With showAll set but no current element, the result is empty.
            if (getElement() != null)
                addToExclude(excludes, getElement());
        }
        else
        {
            KeyedList elements = getHost().getElementList();
            int count = elements.size();
            for (int i = 0; i < count; i++)
            {
                addToExclude(excludes, (WebDerivedElement) elements.get(i));
            }
        }
        return excludes;
    }

    /**
     * The elements of getExcludeElements as a WebElements collection of the attribute, or null
     * when there is no attribute.
     */
    public WebElements excludedElements()
    {
        WebAttribute attribute = getAttribute();
        if (attribute == null)
            return null;
        WebElements excluded = getWebObjectsFactory().getObjectSource().newElements(attribute);
        if (showAll)
        {
            if (getElement() != null)
                addToExclude(excluded, getElement());
        }
        else
        {
            KeyedList elements = getHost().getElementList();
            int count = elements.size();
            for (int i = 0; i < count; i++)
            {
                addToExclude(excluded, (WebDerivedElement) elements.get(i));
            }
        }
        return excluded;
    }

    private void addToExclude(KeyedList<WebElement> excludes, WebDerivedElement elem)
    {
        // Elements that are not type 1 add nothing; list members are added in list order.
        if (elem.getElementType() != 1)
            return;

        WebElements elements = elem.getListNode().getElements();
        int count = elements.size();
        for (int i = 0; i < count; i++)
        {
            excludes.add(elements.get(i));
        }
    }

    /**
     * The availables come from a search when a user search pattern is set.
     */
    public boolean fromSearch()
    {
        String pattern = getUserSearchPattern();
        // A null or empty pattern both mean the availables are not from a search.
        return pattern != null && pattern.length() > 0;
    }

    private void addToExclude(WebElements notIn, WebDerivedElement elem)
    {
        if (elem.getElementType() != 1)
            return;

        WebElements elements = elem.getListNode().getElements();
        int count = elements.size();
        for (int i = 0; i < count; i++)
        {
            WebElement el = elements.get(i);
            // Only the id and display name are copied into the target collection.
            notIn.add(el.getID(), el.getDisplayName());
        }
    }

    public int getDefaultStateLevel()
    {
        return 2;
    }

    public String saveState()
    {
        return super.saveState();
    }

    public void saveState(StringBuffer buf, int stateLevel) throws UnsupportedOperationException
    {
        super.saveState(buf, stateLevel);
    }

    void buildStateInfoAttributes(XMLStateSerializer xml) throws XMLBuilderException
    {
        super.buildStateInfoAttributes(xml);
        // These attribute names must match the ones read in handleStateInfoAttributes.
        xml.addBoolAttribute("showAll", showAll);
        xml.addAttribute("ast", availablesSourceType);
    }

    void handleStateInfoAttributes(AttributesXt atts) throws SAXSupportException
    {
        super.handleStateInfoAttributes(atts);
        // Both fields are restored after the inherited attributes, using the names written by
        // buildStateInfoAttributes.
        showAll = atts.getBoolValue("showAll");
        availablesSourceType = atts.getIntValue("ast");
    }

    void preSynchronize()
    {
    }
    
    public boolean isUpdateManagerEnabled()
    {
        return true;
    }
    
	public WebWorkingSet getWorkingSet() throws WebObjectsException, WebBeanException
	{
		return getHost().getWorkingSet();
	}

	public boolean isHostModified()
	{
		return getHost().isModified();
	}

	public void setHostModified(boolean modified)
	{
		// Writes straight to the host; the event handler sets this from isExpressionChanged.
		getHost().setModified(modified);
	}

	public boolean isExpressionChanged() throws WebObjectsException, WebBeanException
    {
	    // The result is false only when both expressions exist and the original's helper reports
	    // them equal; a missing expression on either side counts as changed.
	    WebExpression oe = getOriginalExpression();
	    WebExpression ne = getExpression();
	    if (oe != null && ne != null)
	    {
	        return !oe.getExpressionHelper().compareTo(ne);
	    }
	    return true;
    }

}
