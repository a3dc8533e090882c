/*
 * Editor bean that finds the control and the derived-element status of one unit of the view bean's
 * template. The unit is picked by an id, an object type and a subtype set through the setters.
 * getControl and isUnitHaveDerivedElements both resolve that unit through getUnitObjectInfo, which
 * loads it from the target bean's session object source. When no unit id is set, getControl uses
 * the template's own unit instead. Lookup failures are caught in place, so callers get null or
 * false rather than an exception.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;

class RWActionControlEditorBeanImpl extends AbstractViewBeanParserBean implements RWActionControlEditorBean {
    /**
     * Unit id set by setActiveUnitId; null or empty means the template's own unit in getControl,
     * and no unit at all in getUnitObjectInfo.
     */
    private String _unitID = null;
    /**
     * Object type of the unit, -1 until set; isUnitHaveDerivedElements tests it against 12.
     */
    private int    _unitType = -1;
    private int    _unitSubType = -1;

    private static final String CLASS_NAME =
        RWActionControlEditorBeanImpl.class.getName();

    public void setActiveUnitId(String value) {
        _unitID = value;
    }
    
    /**
     * Fixed status code returned for every instance.
     */
    public int getXMLStatus() {
        return 3;
    }

    public String getActiveUnitId() {
        return _unitID;
    }

    public void doCollectData() {
        // call super's collect data first
        super.doCollectData();
    }

    public boolean isEditor() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }
    
    public void setActiveUnitType(int value) {
        _unitType = value;
    }

    public int getActiveUnitType() {
        return _unitType;
    }

    public void setActiveUnitSubType(int value) {
        _unitSubType = value;
    }

    public int getActiveUnitSubType() {
        return _unitSubType;
    }
    
    /**
     * Returns null when there is no view bean or view instance, or when a checked exception is
     * thrown while reading the template, because that exception is caught and dropped.
     */
    public RWControl getControl(){
        RWControl control = null;
        try {
           ViewBean viewBean = getViewBean();
           if (viewBean != null && viewBean.getViewInstance() != null) {
               WebTemplate template = viewBean.getViewInstance().getTemplate();
               if (StringUtils.isEmpty(_unitID)) {
                   control = template.getTemplateMetrics().getTemplateUnit().getControl();
               }else {
                   // With a unit id set, the unit is loaded through getUnitObjectInfo using the
                   // id, type and subtype, then looked up in the template.
                   control = template.getTemplateUnit(getUnitObjectInfo()).getControl();
              }
           }
       } catch (MSTRCheckedException e) {      
       }
       return control;
    }

    public boolean isUnitHaveDerivedElements() {    	
    	// only attributes (object type 12) can have derived elements
    	if(this.getActiveUnitType() != 12) {
    		return false;
    	}
    		
    	boolean isUnitHasDerivedElements = false;		
		try {
			 ViewBean viewBean = getViewBean();
			 WebObjectInfo targetObject = getUnitObjectInfo();
			 // targetObject is null when there is no target bean or no unit id, so the method then
			 // returns false.
			 if (viewBean != null && targetObject != null) {				
				WebWorkingSet workingSet = viewBean.getViewInstance().getWorkingSet();				
					WebAttribute targetUnit = (WebAttribute) targetObject;	
					// Either source is enough: the working set reports derived elements for the
					// attribute, or the view bean's derived-element list for it is non-null and
					// non-empty.
					if ((workingSet != null && workingSet.hasDerivedElements(targetUnit))
						|| (viewBean.getDerivedElements(targetUnit) != null 
						&& viewBean.getDerivedElements(targetUnit).size() > 0)) {				
							isUnitHasDerivedElements = true;
					}				
			    }
		} catch (WebObjectsException e) {
	
		} catch (IllegalArgumentException ex) {

		}catch (UnsupportedOperationException ex){
			
		} catch(WebBeanException e) {

		}		
		// Each caught exception leaves the flag false, so a failed lookup reads as "no derived
		// elements".
		return isUnitHasDerivedElements;
	}
    
    /**
     * Loads the unit from the target bean's session object source by id, type and subtype, passing
     * false as the last argument. Returns null when the target bean is null or the id is empty.
     */
    private WebObjectInfo getUnitObjectInfo() throws WebObjectsException, IllegalArgumentException {
        RWBean rwBean = (RWBean) getTargetBean();
        WebObjectInfo targetObject = null;
        if (rwBean != null && !StringUtils.isEmpty(_unitID)) {
     	  targetObject = rwBean.getSessionInfo().getFactory().getObjectSource().getObject(_unitID, _unitType, _unitSubType, false);
        }
        return targetObject;
    }
    
    /** 
     * Uses result filter mode 6 when transactions can be executed,
     * otherwise the inherited mode.
     */
    public int getResultFilterMode() {
        if (isFeatureAvailable("execute-transactions")) {
            return 6;
        }
        return super.getResultFilterMode();
    }
}
