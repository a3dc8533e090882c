/*
 * Handles the derived element editor's events for the bean passed to setWebComponent, which is
 * kept as _myBean. Events 516001 to 516005 are handled here: they accept a list, toggle showAll,
 * accept a calculation, set the availables source type, or only accept pending changes; all other
 * events go to the inherited expression handler. Before toggling, searching or paging,
 * acceptChanges replays the accept event that matches the element type, but only once
 * changesAccepted is unset and the host is editable. Accepted attribute qualifications and
 * calculations then push the edited expression to the host through syncExpressionChanges when
 * validation passed and the host counts as modified.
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

public class DerivedElementEventHandler extends ExpressionEventHandlerImpl implements EnumDerivedElementBeanEvents
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.DerivedElementsEventHandler";
    
    public DerivedElementEventHandler()
    {
    }
    
    /**
     * Null until setWebComponent runs; every handler in this class reads it.
     */
    private DerivedElementBean _myBean;
    
    public void setWebComponent(WebComponent webComponent)
    {
        super.setWebComponent(webComponent);
        _myBean = (DerivedElementBean) webComponent;
    }
    
    protected void initEvents()
    {
        // Registers the two event groups only once.
        if (isInitialized())
            return;
        
        initEvents(262144);
        initEvents(516);
    }

    /**
     * Guards acceptChanges so the accept event is replayed at most once per handler instance; once
     * set, this class never clears it.
     */
    private boolean changesAccepted;

    protected boolean handleEvent(int event) throws WebException, WebObjectsException, WebBeanException
    {
        boolean valid = true;
        switch (event)
        {
            case 516001:
                valid = handleAcceptListChanges();
                break;
            case 516002:
                valid = handleToggleShowAll();
                break;
            case 516003:
                valid = handleAcceptCalculationChanges();
                break;
            case 516004:
                valid = handleSetAvailablesSourceType();
                break;
            case 516005:
                acceptChanges();
                valid = true;
                break;
            default:
                valid = super.handleEvent(event);
        }
        return valid;
    }
    
    protected boolean handleAcceptAttrFormQual() throws WebBeanException, WebObjectsException, WebException
    {
        boolean valid = super.handleAcceptAttrFormQual();
        syncExpressionChanges();
        return valid;
    }
    
    protected boolean handleAcceptAttrElemsQual() throws WebBeanException, WebObjectsException, WebException
    {
        boolean valid = super.handleAcceptAttrElemsQual();
        syncExpressionChanges();
        return valid;
    }

    
    protected boolean handleAcceptListChanges() throws WebBeanException, WebObjectsException, WebException
    {
        boolean valid = true;
        
        WebDerivedElement element = _myBean.getElement();
        if (element.getElementType() != 1)
            throw new IllegalArgumentException("Wrong derived element type " + element.getElementType());

        // splitUnitsString turns this argument into UnitInfo entries, each carrying an id and a
        // name.
        String names = _event.getArgumentValue(516001);
                
        UnitInfo[] infos = splitUnitsString(names);

        WebElements elements = element.getListNode().getElements();
        
        // The list is rebuilt only when the ids differ in count or order; for example, ids [a,b]
        // against units [b,a] counts as changed. More than one unit sets expression type 25, and
        // one or none sets 26.
        if (changed(elements, infos))
        {
            if (infos.length > 1)
                element.getListNode().setExpressionType(25);
            else
                element.getListNode().setExpressionType(26);
            
            // The list is cleared and then refilled in the order sent, with each unit's name as
            // its display name.
            elements.clear();
            for (int i = 0; i < infos.length; i++)
            {
                elements.add(infos[i].id, infos[i].name);
            }                
        }
        // Validation runs even when nothing changed, so an empty list still records its error.
        _myBean.validate();
        return valid;
    }

    protected boolean handleAcceptCalculationChanges() throws WebBeanException, WebObjectsException, WebException
    {
        boolean valid = true;
            
        WebDerivedElement element = _myBean.getElement();
        if (element.getElementType() != 2)
            throw new IllegalArgumentException("Wrong derived element type " + element.getElementType());

        String names = _event.getArgumentValue(516001);
        String opName = _event.getArgumentValue(516002);
        
        // When both arguments are empty, there is nothing to apply.
        if (StringUtils.isEmpty(names) && StringUtils.isEmpty(opName))
            return true;
        
        int opCode = Integer.parseInt(opName);
        
        UnitInfo[] infos = splitUnitsString(names);

        // Functions 1 to 4 use only the first two units, so three units with opCode 2 give 2;
        // other functions use every unit.
        int maxColCount = getElemCount(opCode,infos.length);
                
        WebOperatorNode rootNode = (WebOperatorNode) _eb.getExpression().getRootNode().getChild(0);
        // The old arguments are removed before the new function and arguments are written.
        rootNode.clear();
        rootNode.setFunction(Integer.parseInt(opName));
        
        for (int i = 0; i < maxColCount; i++)
        {
            UnitInfo info = infos[i];
            // Unit type -1 becomes a data type 5 constant with blanks removed, 0x30 becomes a
            // shortcut to an existing derived element found by id, and 0x100000 becomes a
            // one-element node of the bean's attribute with expression type 26; other types add
            // nothing.
            switch (info.type)
            {
                case -1:

                    String cleaned = removeBlanksFromText(info.name);
                    _eb.getExpression().createConstantNode(cleaned, 5, rootNode);
                    break;
                
                case 0x30:
                    WebObjectInfo oinfo = (WebObjectInfo) _myBean.getExistingDerovedElements().get(info.id);
                    _eb.getExpression().createShortcutNode(oinfo, rootNode);
                    break;
                
                case 0x100000:
                    WebElementsObjectNode eNode = _eb.getExpression().createElementsObjectNode(_myBean.getAttribute(), rootNode);
                    eNode.setExpressionType(26);
                    eNode.getElements().add(info.id, info.name);
                    break;
            }
        }
        
        _myBean.validate();
        // Sync runs after validate, so a validation error recorded here blocks it.
        syncExpressionChanges();
        
        return valid;
    }

    private void syncExpressionChanges() throws WebObjectsException, WebBeanException
    {
        // Only an unmodified host has its modified flag set from the comparison; a host already
        // marked modified stays so, and synchronize runs only for a modified host.
        if (_myBean.getValidationErrorInfo() == null)
        {
	        if (!_myBean.isHostModified())
	        {
	        	_myBean.setHostModified(_myBean.isExpressionChanged());
	        }
	        if (_myBean.isHostModified())
	        	_myBean.synchronize();
	    }
    }

	private int getElemCount(int opCode, int argCount)
    {
        int maxColCount = argCount;
        if (opCode == 1 ||
            opCode == 2 ||
            opCode == 3 ||
            opCode == 4)
            {
            maxColCount = Math.min(2,argCount);
        }
        return maxColCount;
    }

    private boolean changed(WebElements elements, UnitInfo[] infos) throws IndexOutOfBoundsException
    {
        // When the sizes differ, it counts as a change without comparing ids.
        boolean changed = elements.size() != infos.length;
        
        if (!changed)
        {
            for (int i = 0; i < infos.length; i++)
            {
                WebElement element = elements.get(i);
                changed = StringUtils.isNotEqual(element.getID(), infos[i].id);
                if (changed)
                    break; 
            }
            return changed;
        }
        return changed;
    }

    protected boolean handleToggleShowAll() throws WebBeanException, WebObjectsException, WebException
    {
        acceptChanges();
        // Pending edits are accepted under the old showAll value before the flag flips.
        _myBean.setShowAll(!_myBean.getShowAll());
        return true;
    }

    protected boolean handleSetAvailablesSourceType() throws WebBeanException, WebObjectsException, WebException
    {
        // The argument is read before acceptChanges, which replaces _event while the replayed
        // request runs.
        String st = _event.getArgumentValue(516003);
        acceptChanges();
        _myBean.setAvailablesSourceType(Integer.parseInt(st));
        return true;
    }

    protected boolean handleStartSearch() throws WebBeanException, WebObjectsException, WebException
    {
        acceptChanges();
        return super.handleStartSearch();
    }
    
    protected boolean handleIncrFetchNext() throws WebBeanException, WebObjectsException, WebException
    {
        acceptChanges();
        
        try
        {
            ((DerivedElementBeanImpl) _eb).setIncFetching(true);
            _eb.getIncrementalFetch().gotoBlock(-1);
        }
        catch (MSTRCheckedException e)
        {
        }
        return true;
    }
    
    protected boolean handleIncrFetchPrev() throws WebBeanException, WebObjectsException, WebException
    {
        acceptChanges();

        try 
        {
            ((DerivedElementBeanImpl) _eb).setIncFetching(true);
            _eb.getIncrementalFetch().gotoBlock(-2);
        }
        catch (MSTRCheckedException e)
        {
        }
        return true;
    }
    
    protected boolean handleIncrFetchFirst() throws WebBeanException, WebObjectsException, WebException
    {
        acceptChanges();
        
        try
        {
            ((DerivedElementBeanImpl) _eb).setIncFetching(true);
            _eb.getIncrementalFetch().gotoBlock(-3);
        }
        catch (MSTRCheckedException e)
        {
        }
        return true;
    }
    

    protected boolean handleIncrFetchGotoPage() throws WebBeanException, WebObjectsException, WebException
    {
        acceptChanges();

        try
        {
            int pageNo = Integer.parseInt(getArgumentValue(262144033));
            _eb.getIncrementalFetch().gotoBlock(pageNo);
            ((DerivedElementBeanImpl) _eb).setIncFetching(true);
        }
        catch (MSTRCheckedException e)
        {
        }
        return true;
    }

    private void acceptChanges() throws WebException
    {
        // Skipped when the changes were already accepted by this handler or when the host does not
        // allow edits.
        if (changesAccepted || !_myBean.isEditable())
            return;
            
        changesAccepted = true;

        // Element properties from the current event are stored before the accept event runs.
        saveProperties(_event);

        int eventToAccept = getAcceptEventId();
        if (eventToAccept > 0)
        {                
            WebEvent curEvent = _event;
            // Rewrites the event name in the request keys to the accept id and processes the
            // request again; _event is saved and restored around this so the caller keeps its own
            // event.
            _keys.setValue(GenericWebEvent.URL_EVENT_NAME, String.valueOf(eventToAccept), 0);
            processRequest(_keys);
            _event = curEvent;
            // Type 3 elements re-enter editing after the accept; startEditing acts only in edit
            // mode 1.
            if (_myBean.getElement().getElementType() == 3)
                _myBean.startEditing();
        }
    }
    

    private void saveProperties(WebEvent event)
    {
        String val = event.getArgumentValue(516004);
        
        if (StringUtils.isNotEmpty(val))
        {
            _myBean.getElement().setAggregationMode(Integer.parseInt(val));
        }

        val = event.getArgumentValue(516005);

        if (StringUtils.isNotEmpty(val))
        {
            // Only "1" means true; any other non-empty value sets false.
            _myBean.getElement().setApplyToAllOthers("1".equals(val));
        }

        val = event.getArgumentValue(516006);

        if (StringUtils.isNotEmpty(val))
        {
            // One value drives both flags: "1" shows children only, "0" shows the parent only, and
            // any other non-empty value clears both.
            _myBean.getElement().setShowChildren("1".equals(val));
            _myBean.getElement().setShowParent("0".equals(val));
        }
    }

    private int getAcceptEventId() throws IllegalStateException
    {
        int eventToAccept = -1;
        // Type 1 replays 516001 and type 2 replays 516003. Type 3 picks 262144016 in edit mode 3
        // and 262144017 otherwise, type 4 returns -1 so nothing is replayed, and any other type
        // throws IllegalStateException.
        int type = _myBean.getElement().getElementType(_myBean.getExpression());
        
        if (type == 1)
        {
            eventToAccept = 516001;
        }
        else if (type == 3)
        {
            if (_myBean.getExpressionEditMode() == 3)
            {
                eventToAccept = 262144016;
            }
            else
            {
                eventToAccept = 262144017;
            }
        }
        else if (type == 2)
        {
            eventToAccept = 516003;
        }
        else if (type != 4)
        {
             throw new IllegalStateException("Wrong element type " + type);
        }
        return eventToAccept;
    }
}
