package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Event handler of the expression beans (handler type 262144): reads the current event of the
 * request and applies it to the bean's expression, search and incremental fetch.
 */
public class ExpressionEventHandlerImpl extends SysEventHandler
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.ExpressionEventHandlerImpl";

    /** Separator between the units of a units string. */
    private static final String UNIT_SEPARATOR = "\u001f";

    /** Separator between id, type and name of a unit whose id needs the special separator. */
    private static final String ITEM_SPECIAL_SEPARATOR = "\u241d";

    /** Separator between id, type and name of a unit. */
    private static final String ITEM_SEPARATOR = "~";

    /** Data type given to a constant typed by the user. */
    private static final int CONSTANT_DATA_TYPE = 5;

    /**
     * Current event.
     */
    protected WebEvent _event = null;

    /**
     * Request keys of the current request.
     */
    protected RequestKeys _keys = null;

    /**
     * Expression bean this handler is attached to.
     */
    protected ExpressionBean _eb = null;

    public ExpressionEventHandlerImpl()
    {
        super();
        setHandlerType(262144);
    }

    /**
     * Initializes the events of the expression handler type.
     */
    protected void initEvents()
    {
        if (isInitialized())
        {
            return;
        }
        initEvents(262144);
    }

    /**
     * Handles the event of the request addressed to the expression bean; a request without such an
     * event is left to the generic handling.
     */
    public boolean processRequest(RequestKeys keys) throws WebException
    {
        initEvents();
        _keys = keys;
        WebComponent component = getWebComponent();
        _eb = (component instanceof ExpressionBean) ? (ExpressionBean) component : null;
        _event = (keys != null) ? getWebEvent(keys) : null;
        if (_eb == null || _event == null)
        {
            return super.processRequest(keys);
        }
        try
        {
            return handleEvent(_event.getID());
        }
        catch (WebObjectsException e)
        {
            throw new WebException(e);
        }
        catch (WebBeanException e)
        {
            throw new WebException(e);
        }
    }

    /**
     * Runs the handler of the event.
     * @return false for an event this handler does not know
     */
    protected boolean handleEvent(int event) throws WebException, WebObjectsException, WebBeanException
    {
        boolean valid = false;
        switch (event)
        {
            case 262144009:
                valid = handleStartSearch();
                break;
            case 262144015:
                _eb.undoChange();
                valid = true;
                break;
            case 262144016:
                valid = handleAcceptAttrFormQual();
                break;
            case 262144017:
                valid = handleAcceptAttrElemsQual();
                break;
            case 262144023:
                valid = handleApply();
                break;
            case 262144024:
                _eb.resetChanges();
                valid = true;
                break;
            case 262144026:
                valid = handleIncrFetchNext();
                break;
            case 262144027:
                valid = handleIncrFetchPrev();
                break;
            case 262144028:
                valid = handleIncrFetchFirst();
                break;
            case 262144029:
                valid = handleIncrFetchGotoPage();
                break;
            default:
                valid = false;
        }
        return valid;
    }

    /**
     * Value of an argument of the current event.
     */
    protected String getArgumentValue(int argumentId)
    {
        return _event.getArgumentValue(argumentId);
    }

    /**
     * Accepts the attribute form qualification edited on the active operator node: the operator
     * (argument 262144030) and the value (argument 262144014).
     */
    protected boolean handleAcceptAttrFormQual() throws WebBeanException, WebObjectsException, WebException
    {
        WebOperatorNode node = getActiveOperatorNode();
        if (node == null)
        {
            return false;
        }
        String function = getArgumentValue(262144030);
        if (StringUtils.isNotEmpty(function))
        {
            node.setFunction(Integer.parseInt(function));
        }
        String value = getArgumentValue(262144014);
        if (value != null)
        {
            int dataType = CONSTANT_DATA_TYPE;
            for (int i = node.getChildCount() - 1; i >= 0; i--)
            {
                WebNode child = node.getChild(i);
                if (child instanceof WebConstantNode)
                {
                    dataType = child.getDataType();
                    node.removeChild(child);
                }
            }
            _eb.getExpression().createConstantNode(value, dataType, node);
        }
        return _eb.validate();
    }

    /**
     * Accepts the elements selected for the active operator node (argument 262144035, a units
     * string); they replace the elements of its elements node.
     */
    protected boolean handleAcceptAttrElemsQual() throws WebBeanException, WebObjectsException, WebException
    {
        WebOperatorNode node = getActiveOperatorNode();
        if (node == null)
        {
            return false;
        }
        String selected = getArgumentValue(262144035);
        if (selected != null)
        {
            for (int i = 0; i < node.getChildCount(); i++)
            {
                WebNode child = node.getChild(i);
                if (child instanceof WebElementsObjectNode)
                {
                    WebElements elements = ((WebElementsObjectNode) child).getElements();
                    elements.clear();
                    UnitInfo[] infos = splitUnitsString(selected);
                    for (int j = 0; j < infos.length; j++)
                    {
                        elements.add(infos[j].id, infos[j].name);
                    }
                    break;
                }
            }
        }
        return _eb.validate();
    }

    /**
     * Starts an element search with the pattern (argument 262144006) and the match case flag
     * (argument 262144007), from the first block.
     */
    protected boolean handleStartSearch() throws WebBeanException, WebObjectsException, WebException
    {
        _eb.setUserSearchPattern(getArgumentValue(262144006));
        String matchCase = getArgumentValue(262144007);
        _eb.setMatchCase("1".equals(matchCase) || "true".equalsIgnoreCase(matchCase));
        return gotoBlock(-3);
    }

    /**
     * Accepts the changes when the expression is valid; with argument 262144034 set to "1" they
     * are also applied to the host.
     */
    protected boolean handleApply() throws WebBeanException, WebObjectsException, WebException
    {
        boolean valid = _eb.validate();
        if (valid)
        {
            _eb.acceptChange();
            if ("1".equals(getArgumentValue(262144034)))
            {
                _eb.synchronize();
            }
        }
        return valid;
    }

    protected boolean handleIncrFetchNext() throws WebBeanException, WebObjectsException, WebException
    {
        return gotoBlock(-1);
    }

    protected boolean handleIncrFetchPrev() throws WebBeanException, WebObjectsException, WebException
    {
        return gotoBlock(-2);
    }

    protected boolean handleIncrFetchFirst() throws WebBeanException, WebObjectsException, WebException
    {
        return gotoBlock(-3);
    }

    /**
     * Moves to the page given in argument 262144033.
     */
    protected boolean handleIncrFetchGotoPage() throws WebBeanException, WebObjectsException, WebException
    {
        return gotoBlock(Integer.parseInt(getArgumentValue(262144033)));
    }

    private boolean gotoBlock(int block)
    {
        if (_eb.getIncrementalFetch() == null)
        {
            return false;
        }
        try
        {
            _eb.getIncrementalFetch().gotoBlock(block);
        }
        catch (MSTRCheckedException e)
        {
            return false;
        }
        return true;
    }

    private WebOperatorNode getActiveOperatorNode()
    {
        WebNode node = _eb.getExpression().findNode(_eb.getActiveOperatorNodeKey());
        return (node instanceof WebOperatorNode) ? (WebOperatorNode) node : null;
    }

    /**
     * Splits a units string as the transforms write it: units joined by U+001F, each unit being
     * id, display unit type and name joined by "~" (or by U+241D when the id needs it). A unit
     * without a type is a typed constant (type -1) whose name is the value.
     */
    protected UnitInfo[] splitUnitsString(String units)
    {
        List result = new ArrayList();
        if (StringUtils.isNotEmpty(units))
        {
            String[] parts = units.split(UNIT_SEPARATOR, -1);
            for (int i = 0; i < parts.length; i++)
            {
                String unit = parts[i];
                String separator = unit.indexOf(ITEM_SPECIAL_SEPARATOR) >= 0 ? ITEM_SPECIAL_SEPARATOR : ITEM_SEPARATOR;
                int first = unit.indexOf(separator);
                int second = (first >= 0) ? unit.indexOf(separator, first + separator.length()) : -1;
                if (second < 0)
                {
                    result.add(new UnitInfo(null, unit, -1));
                    continue;
                }
                String id = unit.substring(0, first);
                String type = unit.substring(first + separator.length(), second);
                String name = unit.substring(second + separator.length());
                int unitType;
                try
                {
                    unitType = Integer.parseInt(type);
                }
                catch (NumberFormatException e)
                {
                    unitType = -1;
                }
                result.add(new UnitInfo(id, name, unitType));
            }
        }
        return (UnitInfo[]) result.toArray(new UnitInfo[result.size()]);
    }

    /**
     * Removes the blanks (white space) from a typed value.
     */
    protected String removeBlanksFromText(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c))
            {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
